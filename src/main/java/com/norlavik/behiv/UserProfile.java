/*
 * Builds an in-memory profile from a QuickBlox custom object, filling in defaults when fields are
 * missing or cannot be parsed. Each setter and add method then updates the Java field and writes
 * the same value back into the object under its record key. Nothing in this class saves the
 * object, so a caller has to persist it after changes. Profiles also cross Android component
 * boundaries as a Parcelable, and writeToParcel and the private Parcel constructor must share one
 * field order.
 */
package com.norlavik.behiv;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.quickblox.customobjects.model.QBCustomObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * This class represents the user profile. It holds user data and allows to set other properties,
 * writing them into the underlying QuickBlox custom object.
 */
public class UserProfile implements Parcelable {
    /**
     * Backing record that every setter writes through to, so it must be set before any setter
     * runs.
     */
    QBCustomObject object;
    int userID;
    String email;
    String name;
    String bio;
    Location location;
    ArrayList<String> images;
    int age;
    ArrayList<String> matched;
    /**
     * The swipe-related lists hold user IDs as strings, matching how they are stored in the record
     * arrays.
     */
    private ArrayList<String> usersLiked;
    ArrayList<String> swiped;
    int gender;
    int interestedIn;
    int liked;
    Date updatedAt;
    Date likeLimitLifted;

    /**
     * Initializes a UserProfile object and retrieves data from a QBCustomObject
     * @param object the QuickBlox custom object holding the profile data
     */
    public UserProfile(QBCustomObject object) {
        // Assigned first because the fallback branches below call setters that write into this
        // object.
        this.object = object;
        this.userID = object.getUserId();
        this.email = !object.getString("email").equals("null") ? object.getString("email") : null;
        this.name = !object.getString("name").equals("null") ? object.getString("name") : "";
        this.bio = !object.getString("bio").equals("null") ? object.getString("bio") : "";
        this.location = new Location("QB");
        try {
            // The array is stored as longitude then latitude, so ["10.5", "59.9"] gives longitude
            // 10.5 and latitude 59.9. A missing array, a short list or an unparsable number drops
            // to the fixed fallback coordinates.
            List<String> locationList = (List<String>)object.getArray("location");
            this.location.setLatitude(Double.parseDouble(locationList.get(1)));
            this.location.setLongitude(Double.parseDouble(locationList.get(0)));
        } catch (Exception e) {
            this.location.setLatitude(51.5072);
            this.location.setLongitude(0.1275);

        }
        
        if (object.getArray("images") != null) {
            this.images = (ArrayList<String>) object.getArray("images");
        } else {
            this.images = new ArrayList<>();
        }
        Date dob=null;
        try {
            // Age comes from dob when it is present and parses; otherwise the stored age is used,
            // then 18.
            dob = object.getDate("dob", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"));
            if(dob != null) {
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dob);
                int originalYear = calendar.get(Calendar.YEAR);

                int age = currentYear - originalYear;

                // The birthday is counted in this year's calendar, so leap days don't shift it
                calendar.set(Calendar.YEAR, currentYear);
                // Example: a birth year 24 years back with the birthday on day 200, checked on day
                // 150, gives 24 and then 23, because 150 < 200.
                int originalDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                int currentDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

                // if original date hasn't been reached yet this year, decrement age
                if (currentDayOfYear < originalDayOfYear) {
                    age--;
                }

                this.setAge(age);
            }
        } catch (Exception e) {
            // A parse failure leaves dob null, so the age fallback below runs; likeLimitLifted is
            // assigned again further down.
            this.likeLimitLifted = new Date();
        }
        // Reached both when dob is absent and when it failed to parse.
        if(dob==null){
            try {
                this.age = object.getInteger("age");
            } catch (Exception e) {
                this.setAge(18);
            }
        }

        // Missing arrays become empty lists, so addToMatched, addToLiked and addToSwiped can
        // append straight away.
        if (object.getArray("matched") != null) {
            this.matched = (ArrayList<String>) object.getArray("matched");
        } else {
            this.matched = new ArrayList<>();
        }

        if (object.getArray("users_liked") != null) {
            this.usersLiked = (ArrayList<String>) object.getArray("users_liked");
        } else {
            this.usersLiked = new ArrayList<>();
        }
        
        if (object.getArray("swiped") != null) {
            this.swiped = (ArrayList<String>) object.getArray("swiped");
        } else {
            this.swiped = new ArrayList<>();
        }
        try {
            this.gender = object.getInteger("gender");
        } catch (Exception e) {
            // Defaults go through setters, so gender 0 and interested_in 1 are also written into
            // the record; liked's default stays local only.
            this.setGender(0);
        }
        try {
            this.interestedIn = object.getInteger("interested_in");
        } catch (Exception e) {
            this.setInterestedIn(1);
        }
        try {
            this.liked = object.getInteger("liked");
        } catch (Exception e) {
            this.liked = 0;
        }
        try {
            this.likeLimitLifted = object.getDate("likeLimitLifted", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"));
        } catch (Exception e) {
            this.likeLimitLifted = new Date();

        }
        // getDate can return null without throwing, so a missing value ends up with the current
        // time just like a parse error.
        if(likeLimitLifted==null){
            this.likeLimitLifted = new Date();
        }
        this.updatedAt = object.getUpdatedAt();
    }

    public void setEmail(String email) {
        this.email = email;
        this.object.putString("email", email);
    }

    public void setAge(int age) {
        this.age = age;
        this.object.putInteger("age", age);
    }

    public void setBio(String bio) {
        this.bio = bio;
        this.object.putString("bio", bio);
    }

    public void setGender(int gender) {
        this.gender = gender;
        this.object.putInteger("gender", gender);
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
        this.object.putArray("images", images);
    }

    public void setInterestedIn(int interestedIn) {
        this.interestedIn = interestedIn;
        this.object.putInteger("interested_in", interestedIn);
    }

    /**
     * Counts a like, and once the count reaches AppConfig.likeLimit it sets likeLimitLifted to now
     * plus likeLimitTime seconds and resets the count to 0. If the limit were 3, the third call
     * stores liked as 0, not 3.
     */
    public void increaseLiked() {
        this.liked++;
        if(this.liked>=AppConfig.likeLimit){
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.SECOND, AppConfig.likeLimitTime);
            this.setLikeLimit(cal.getTime());
            this.liked = 0;
        }
        this.object.putInteger("liked", liked);
    }

    public void setLikeLimit(Date likeLimitLifted) {
        this.likeLimitLifted = likeLimitLifted;
        this.object.putDate("likeLimitLifted", likeLimitLifted);
    }

    public void setLocation(Location location) {
        this.location = location;

        // Written as longitude then latitude Doubles, the same order the constructor reads back.
        List locationArray = new ArrayList();
        locationArray.add(location.getLongitude());
        locationArray.add(location.getLatitude());
        this.object.putArray("location", locationArray);
    }

    public void addToMatched(String userID) {
        this.matched.add(userID);
        this.object.putArray("matched", matched);
    }

    public ArrayList<String> getUsersLiked() {
        return usersLiked;
    }

    public void addToLiked(String userID) {
        this.usersLiked.add(userID);
        this.object.putArray("users_liked", usersLiked);
    }

    /**
     * Removes only the first matching ID; the array is written back even when the ID was absent.
     */
    public void removeFromLiked(String userID) {
        if(this.usersLiked.contains(userID)) {
            this.usersLiked.remove(userID);
        }
        this.object.putArray("users_liked", usersLiked);
    }

    public void setName(String name) {
        this.name = name;
        this.object.putString("name", name);
    }

    public void addToSwiped(String userID){
        this.swiped.add(userID);
        this.object.putArray("swiped", swiped);
    }

    public void setUserID(int userID){
        this.userID = userID;
        this.object.setUserId(userID);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the private Parcel constructor exactly. updatedAt must be
        // non-null, or getTime throws.
        dest.writeInt(this.userID);
        dest.writeString(this.email);
        dest.writeString(this.name);
        dest.writeString(this.bio);
        // The location is flattened to a two-element Double list, longitude first.
        dest.writeList(Arrays.asList(location.getLongitude(), location.getLatitude()));
        dest.writeList(this.images);
        dest.writeInt(this.age);
        dest.writeList(this.matched);
        dest.writeList(this.swiped);
        dest.writeInt(this.gender);
        dest.writeInt(this.interestedIn);
        dest.writeInt(this.liked);
        dest.writeLong(this.updatedAt.getTime());
    }

    public static final Parcelable.Creator<UserProfile> CREATOR = new Parcelable.Creator<UserProfile>() {
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel wrote them. The custom object, usersLiked and
     * likeLimitLifted are not in the parcel and remain unset.
     */
    private UserProfile(Parcel in) {
        userID = in.readInt();
        email = in.readString();
        name = in.readString();
        bio = in.readString();
        List loc = new ArrayList();
        in.readList(loc, null);
        location = new Location("QB");
        // The list elements come back as Double because writeToParcel stored boxed doubles.
        location.setLongitude((Double)loc.get(0));
        location.setLatitude((Double)loc.get(1));
        images = new ArrayList<String>();
        in.readList(this.images, null);
        age = in.readInt();
        matched = new ArrayList<String>();
        in.readList(this.matched, null);
        swiped = new ArrayList<String>();
        in.readList(this.swiped, null);
        gender = in.readInt();
        interestedIn = in.readInt();
        liked = in.readInt();
        updatedAt = new Date(in.readLong());
    }
}
