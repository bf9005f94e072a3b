/*
 * Draws the swipe deck from SparkerSingleton's cardProfiles list, showing only its first profile
 * in the card frame. Nope and Like both go through swipe, which applies the like-limit gate,
 * records a like as a contact, removes the top profile and offers Rewind. Rewind restores the
 * previous profile once per swipe, behind a subscription check when AppConfig says so. The deck
 * changes in the singleton and reaches the screen only through notifyDataSetChanged, which makes
 * the data-set observer rebuild the card frame. showMatchScreen runs when a match is reported; it
 * loads the matched profile and offers a video call through MainActivity.
 */
package com.norlavik.behiv;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.customobjects.QBCustomObjects;
import com.quickblox.customobjects.model.QBCustomObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

/**
 * The deck screen: the top card of SparkerSingleton's deck with Nope, Like and Rewind, and a
 * button to the user's own profile.
 */
public class SwipeFragment extends Fragment {

    /**
     * Public so that code outside this fragment can call notifyDataSetChanged when the shared deck
     * changes.
     */
    public ArrayAdapter<UserProfile> adapter;
    private ImageButton profileButton;
    private Button rewindButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_swipe, container, false);

        // The card frame shows the adapter's first item, redrawn whenever the deck changes
        final FrameLayout cardFrame = (FrameLayout) view.findViewById(R.id.card_frame);

        // The layout id is 0 because getView below inflates card_profile itself. ArrayAdapter
        // keeps this exact list, so changes the singleton makes to cardProfiles appear after the
        // next notifyDataSetChanged.
        adapter = new ArrayAdapter<UserProfile>(getActivity(), 0, SparkerSingleton.getInstance().cardProfiles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new card is inflated on every call and convertView is not reused; only one
                // card is ever on screen.
                View card = LayoutInflater.from(getContext()).inflate(R.layout.card_profile, parent, false);
                UserProfile profile = getItem(position);
                ((TextView) card.findViewById(R.id.card_name)).setText(profile.name + ", " + profile.age);
                // Profiles without images keep the layout's own image. Otherwise the first image
                // id is turned into a private URL, and the placeholder shows until it loads.
                if (profile.images.size() > 0) {
                    Picasso.with(getContext()).load(SparkerSingleton.getInstance().getPrivateURLForID(profile.images.get(0))).placeholder(R.drawable.placeholder).into((ImageView) card.findViewById(R.id.card_image));
                }
                return card;
            }
        };
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Clearing first keeps at most one card in the frame; for an empty deck the frame
                // is simply left empty.
                cardFrame.removeAllViews();
                if (!adapter.isEmpty()) {
                    cardFrame.addView(adapter.getView(0, null, cardFrame));
                }
            }
        });
        // Runs the observer once now, so the top card appears as soon as the view is built.
        adapter.notifyDataSetChanged();

        Button nopeButton = (Button) view.findViewById(R.id.nope_button);
        nopeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipe(false);
            }
        });

        Button likeButton = (Button) view.findViewById(R.id.like_button);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipe(true);
            }
        });

        rewindButton = (Button) view.findViewById(R.id.rewind_button);
        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When rewind is premium and there is no subscription, the upgrade dialog opens
                // and the deck is left unchanged.
                if (AppConfig.rewindIsPremium && !isSubscribed()) {
                    showUpgradeDialog();
                    return;
                }
                SparkerSingleton.getInstance().restorePreviousProfile();
                adapter.notifyDataSetChanged();
                // Hidden after one use; swipe shows it again, so rewind can undo only the most
                // recent swipe.
                rewindButton.setVisibility(View.GONE);
            }
        });

        profileButton = (ImageButton) view.findViewById(R.id.profile_button);
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.layout, new EditProfileFragment());
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        // Called here so the profile button shows the user's first image as soon as the view
        // exists.
        resaveLocalProfilePicture();

        return view;
    }

    /**
     * While the like limit is in force a swipe shows the upsell instead, unless subscribed.
     */
    private void swipe(boolean like) {
        // With no cards left, both buttons do nothing, and the like-limit check is not reached.
        if (adapter.isEmpty()) {
            return;
        }
        UserProfile currentUser = SparkerSingleton.getInstance().currentUserProfile;
        // The limit applies while likeLimitLifted is still in the future. If it is set to
        // tomorrow, every swipe opens the upgrade dialog; if it was yesterday, swiping goes ahead.
        // Nope is gated too, since both buttons share this path.
        if (AppConfig.shouldLimitLikes && currentUser.likeLimitLifted.after(new Date()) && !isSubscribed()) {
            showUpgradeDialog();
            return;
        }
        if (like) {
            // The liked user is taken from item 0, the card on screen, before removeProfile takes
            // it off the deck.
            SparkerSingleton.getInstance().addToContactList(adapter.getItem(0).userID);
        }
        SparkerSingleton.getInstance().removeProfile(true);
        if (AppConfig.rewindEnabled) {
            // Shown only when rewind is enabled; otherwise it stays as the layout or the last
            // rewind left it.
            rewindButton.setVisibility(View.VISIBLE);
        }
    }

    private boolean isSubscribed() {
        // Assumes the host is MainActivity and that its billing processor exists; the product id
        // comes from the iap_id string.
        return ((MainActivity) getActivity()).bp.isSubscribed(getString(R.string.iap_id));
    }

    private void showUpgradeDialog() {
        new UpgradeDialogFragment().show(getFragmentManager(), "upgrade_dialog");
    }

    public void showMatchScreen(int userID) {
        QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();
        requestBuilder.eq("user_id", userID);

        QBCustomObjects.getObjects("profile", requestBuilder).performAsync(new QBEntityCallback<ArrayList<QBCustomObject>>() {
            @Override
            public void onSuccess(ArrayList<QBCustomObject> qbCustomObjects, Bundle bundle) {
                // The reply can arrive after this fragment has left the screen; without the
                // isAdded check, getFragmentManager and getActivity would have no host to use.
                if (qbCustomObjects.size() == 0 || !isAdded()) {
                    return;
                }
                final UserProfile matchedProfile = new UserProfile(qbCustomObjects.get(0));

                AlertDialogFragment alert = new AlertDialogFragment();
                alert.setCancelable(true);
                alert.setTitle("It's a match!");
                alert.setMessage("You and " + matchedProfile.name + " like each other.");
                alert.addNeutralButton("Keep Swiping", null);
                // The Video Call button exists only when calling is enabled; otherwise the dialog
                // offers Keep Swiping alone.
                if (AppConfig.callingEnabled) {
                    alert.addPositiveButton("Video Call", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((MainActivity) getActivity()).showCallScreen(matchedProfile, false);
                        }
                    });
                }
                // Tagged match_dialog so it can be found by tag in the fragment manager.
                alert.show(getFragmentManager(), "match_dialog");
            }

            @Override
            public void onError(QBResponseException e) {
                Log.d("SparkerDebug", "Error loading matched profile");
            }
        });
    }

    /**
     * Logging out pops the back stack through this screen, so there may be no profile.
     */
    public void resaveLocalProfilePicture() {
        UserProfile currentUser = SparkerSingleton.getInstance().currentUserProfile;
        if (currentUser != null && currentUser.images.size() > 0) {
            // The image is loaded into profileButton, so this must run after onCreateView has
            // assigned it.
            Picasso.with(getContext()).load(SparkerSingleton.getInstance().getPrivateURLForID(currentUser.images.get(0))).placeholder(R.drawable.placeholder).into(profileButton);
        }
    }
}
