/*
 * Tests how UserProfile reads a QuickBlox custom object: defaults for missing fields and their
 * write-back, age from a birth date, and the longitude-first location array. It also covers the
 * like-limit cooldown and a Parcel round trip. Each test builds an object with user id 7 and
 * updatedAt 1000 ms and constructs UserProfile directly, without starting the activity.
 */
package com.norlavik.behiv;

import android.location.Location;
import android.os.Parcel;

import com.quickblox.customobjects.model.QBCustomObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    /**
     * The base object for every test; updatedAt 1000 is checked after the parcel round trip.
     */
    private static QBCustomObject object() {
        QBCustomObject object = new QBCustomObject();
        object.setUserId(7);
        object.setUpdatedAt(new Date(1000));
        return object;
    }

    @Test
    public void absentFieldsFallBackAndDefaultsAreWrittenBack() {
        QBCustomObject object = object();
        // A location array with one number is not used; the profile falls back to the London
        // coordinates asserted below.
        object.putArray("location", Arrays.asList(10.75));
        long now = System.currentTimeMillis();

        UserProfile profile = new UserProfile(object);

        assertNull(profile.email);
        assertEquals("", profile.name);
        assertEquals("", profile.bio);
        assertEquals(51.5072, profile.location.getLatitude(), 0);
        assertEquals(0.1275, profile.location.getLongitude(), 0);
        // The default age 18, gender 0 and interested_in 1 are written back into the object, not
        // only held in the profile.
        assertEquals(18, (int) object.getInteger("age"));
        assertEquals(0, (int) object.getInteger("gender"));
        assertEquals(1, (int) object.getInteger("interested_in"));
        // A missing likeLimitLifted defaults to about now; the 5-second margin allows for test run
        // time.
        assertTrue(Math.abs(profile.likeLimitLifted.getTime() - now) < 5000);
    }

    @Test
    public void ageComesFromTheBirthDateElseTheStoredAge() {
        QBCustomObject object = object();
        object.putInteger("age", 44);
        assertEquals(44, new UserProfile(object).age);

        Calendar birthday = Calendar.getInstance();
        // Thirty years back plus seven days puts the 30th birthday a week away, so the age is 29,
        // which also replaces the stored 44.
        birthday.add(Calendar.YEAR, -30);
        birthday.add(Calendar.DAY_OF_YEAR, 7);
        object.putString("dob", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(birthday.getTime()));
        assertEquals(29, new UserProfile(object).age);
        assertEquals(29, (int) object.getInteger("age"));
    }

    @Test
    public void locationIsStoredAndReadLongitudeFirst() {
        QBCustomObject object = object();
        Location oslo = new Location("test");
        oslo.setLatitude(59.91);
        oslo.setLongitude(10.75);
        new UserProfile(object).setLocation(oslo);

        // Coordinates are stored as strings, longitude first, and read back in that same order.
        assertEquals(Arrays.asList("10.75", "59.91"), object.getArray("location"));
        assertEquals(59.91, new UserProfile(object).location.getLatitude(), 0);
    }

    @Test
    public void reachingTheLikeLimitStartsTheCooldownAndResetsTheCount() {
        QBCustomObject object = object();
        // Starting two below the limit, for example 18 with a limit of 20: the first like reaches
        // 19 with no cooldown, the second reaches the limit.
        object.putInteger("liked", AppConfig.likeLimit - 2);
        UserProfile profile = new UserProfile(object);

        profile.increaseLiked();
        assertEquals(AppConfig.likeLimit - 1, (int) object.getInteger("liked"));
        // likeLimitLifted at or before now means no cooldown has started.
        assertTrue(profile.likeLimitLifted.getTime() <= System.currentTimeMillis());

        profile.increaseLiked();
        // At the limit the count resets to 0 and likeLimitLifted moves likeLimitTime seconds
        // ahead, within 5 seconds.
        assertEquals(0, (int) object.getInteger("liked"));
        long ahead = profile.likeLimitLifted.getTime() - System.currentTimeMillis();
        assertTrue(Math.abs(ahead - AppConfig.likeLimitTime * 1000L) < 5000);
    }

    @Test
    public void aParcelKeepsWhatIsWritten() {
        QBCustomObject object = object();
        object.putString("name", "Ann");
        object.putArray("location", Arrays.asList(10.75, 59.91));
        object.putArray("images", Arrays.asList("3"));
        object.putArray("swiped", Arrays.asList("8"));
        object.putInteger("interested_in", 2);
        // setDataPosition(0) rewinds the parcel so CREATOR reads from the start of what was
        // written.
        Parcel parcel = Parcel.obtain();
        new UserProfile(object).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        UserProfile copy = UserProfile.CREATOR.createFromParcel(parcel);

        assertEquals(7, copy.userID);
        assertEquals("Ann", copy.name);
        // Latitude and longitude come back in their proper places even though the array was stored
        // longitude first.
        assertEquals(59.91, copy.location.getLatitude(), 0);
        assertEquals(10.75, copy.location.getLongitude(), 0);
        assertEquals(Arrays.asList("3"), copy.images);
        assertEquals(Arrays.asList("8"), copy.swiped);
        assertEquals(2, copy.interestedIn);
        assertEquals(1000, copy.updatedAt.getTime());
    }
}
