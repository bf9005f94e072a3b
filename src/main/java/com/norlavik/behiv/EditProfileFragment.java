/*
 * Lets the signed-in user edit the bio and the photo grid of the profile held in
 * SparkerSingleton's currentUserProfile. onCreateView pairs each grid cell's image view and button
 * by index into gridImageViews and imageButtons, and refreshImages fills them from the profile's
 * list of image IDs. Tapping a filled cell offers removal through deleteImage. Tapping an empty
 * cell offers camera or gallery; onActivityResult sends the pick to the cropper, uploads the crop
 * to QuickBlox content and appends the new file ID. Each change edits the shared profile first,
 * uploads the whole profile, and puts the list back if that upload fails.
 */
package com.norlavik.behiv;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.quickblox.content.QBContent;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBProgressCallback;
import com.quickblox.core.exception.QBResponseException;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class EditProfileFragment extends Fragment {

    /**
     * Set in onAttach only when the host is a MainActivity, so it may be null; the upload success
     * path checks it before use.
     */
    private MainActivity mActivity;

    /**
     * Cell buttons in grid order; index i matches gridImageViews index i and image i of the
     * profile.
     */
    private ArrayList<SquareImageButton> imageButtons = new ArrayList<SquareImageButton>();

    /**
     * The file URI the camera writes into. Non-null means the last pick came from the camera, and
     * the gallery branch clears it so onActivityResult can tell the two sources apart.
     */
    private Uri outputFileURI;

    /**
     * One request code for both camera and gallery intents, so both results arrive in the same
     * branch of onActivityResult.
     */
    private int PICK_IMAGE_REQUEST = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);

        // Without a loaded profile nothing on this screen can be filled, so the user is logged out
        // and the bare inflated view is returned.
        if (SparkerSingleton.getInstance().currentUserProfile == null) {

            ((MainActivity)getActivity()).logout();
        }
        else {

            // Find and populate the images

            GridLayout imagesGridLayout = (GridLayout) view.findViewById(R.id.profile_images_grid_layout);

            // Each grid child must be a RelativeLayout with the image view at child 0 and the
            // button at child 1; any other layout shape throws ClassCastException here.
            for (int i = 0; i < imagesGridLayout.getChildCount(); i++) {

                SquareImageView imageView = (SquareImageView) ((RelativeLayout) imagesGridLayout.getChildAt(i)).getChildAt(0);
                SquareImageButton imageButton = (SquareImageButton) ((RelativeLayout) imagesGridLayout.getChildAt(i)).getChildAt(1);

                // Every button shares one listener, which tells the cells apart by the string tag
                // on the button.
                imageButton.setOnClickListener(imageViewClickListener);

                imageButtons.add(imageButton);
                gridImageViews.add(imageView);
            }

            // Must run after both lists are filled, since refreshImages walks gridImageViews by
            // index and reads imageButtons at the same index.
            refreshImages();

            // Set the heading
            TextView bioHeading = (TextView) view.findViewById(R.id.bio_heading_label);
            bioHeading.setText("About "+SparkerSingleton.getInstance().currentUserProfile.name);

            // Set the bio

            final EditText bioEditText = (EditText) view.findViewById(R.id.bio_edit_text);
            bioEditText.setText(SparkerSingleton.getInstance().currentUserProfile.bio);

            // Setup the cancel button

            Button cancelButton = (Button) view.findViewById(R.id.cancel_button);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaves without writing the bio; photo changes were uploaded as they
                    // happened, so they are not undone here.
                    getFragmentManager().popBackStack();
                }
            });

            // Setup the save button

            final Button saveButton = (Button) view.findViewById(R.id.save_button);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final KProgressHUD progressHUD = KProgressHUD.create(getActivity())
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .show();

                    // The bio is written into the shared profile before the upload and stays there
                    // whatever the upload result.
                    SparkerSingleton.getInstance().currentUserProfile.setBio(bioEditText.getText().toString());

                    SparkerSingleton.getInstance().uploadCurrentUserProfile(new OnProfileUploadComplete() {

                        @Override
                        public void onProfileUploadComplete(Boolean error) {

                            progressHUD.dismiss();

                            // On failure the screen stays open so the user can try again; on
                            // success it pops back to the previous screen.
                            if (error) {

                                AlertDialogFragment alert = SparkerSingleton.getInstance().alertWithError(getActivity(), "There was an error saving your profile.");
                                alert.show(getFragmentManager(), "error_dialog");
                            }
                            else {

                                getFragmentManager().popBackStack();
                            }
                        }
                    });
                }
            });
        }

        return view;
    }

    /**
     * Asks for at most one missing permission per call, in the order read storage, write storage,
     * camera, all with request code 0. Once all three are granted the call does nothing.
     */
    private void requestPermissions() {
        // Check for the external storage permission
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // If we don't have permission so prompt the user
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    0);
        }
        else if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // If we don't have permission so prompt the user
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        }
        else if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // If we don't have permission so prompt the user
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CAMERA},
                    0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each result leads to a fresh check, so the chain ends only when a call finds no
        // permission missing.
        requestPermissions(); // Call again to loop through each needed permission
    }

    /**
     * Removes one image ID from the profile and uploads the profile. Only after the server accepts
     * the shorter list is the stored file deleted, so a failed upload never leaves the profile
     * pointing at a deleted file.
     */
    private void deleteImage(final String imageID) {

        final KProgressHUD progressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .show();

        // Remove the image, then upload the profile

        ArrayList<String> images = SparkerSingleton.getInstance().currentUserProfile.images;
        // The position is kept so a failed upload can put the ID back in its slot; removing "42"
        // from ["17","42","58"] records 1, and the restore inserts at index 1.
        final int position = images.indexOf(imageID);

        // remove(Object) drops only the first match. The list is the profile's own list, so the
        // change is visible before setImages is called.
        images.remove(imageID);

        SparkerSingleton.getInstance().currentUserProfile.setImages(images);

        SparkerSingleton.getInstance().uploadCurrentUserProfile(new OnProfileUploadComplete() {
            @Override
            public void onProfileUploadComplete(Boolean error) {

                progressHUD.dismiss();

                // The ID string is parsed back to the integer file ID for the delete call, which
                // runs after the grid is redrawn.
                if (!error) {

                    // Update image

                    EditProfileFragment.this.refreshImages();

                    // Delete the image from QB too, without a result callback

                    QBContent.deleteFile(Integer.parseInt(imageID)).performAsync(null);
                }
                else {

                    // The server still has the image, so it goes back in its place
                    images.add(position, imageID);
                    SparkerSingleton.getInstance().currentUserProfile.setImages(images);

                    AlertDialogFragment alert = SparkerSingleton.getInstance().alertWithError(getActivity(), "There was an error deleting your picture, please try again.");
                    alert.show(getFragmentManager(), "error_dialog");
                }
            }
        });
    }

    /**
     * Handles the sheet shown for an empty cell. Index 0 is Take Photo and any other index is
     * Photo Library, matching the titles set in imageViewClickListener.
     */
    private ActionSheet.ActionSheetListener newListener = new ActionSheet.ActionSheetListener() {
        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

        }

        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, int index) {

            if (index == 0) {

                // Build the intent.
                Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File outputDir = EditProfileFragment.this.getContext().getExternalCacheDir(); // context being the Activity pointer
                File outputFile;

                try {

                    ((MainActivity)EditProfileFragment.this.getActivity()).mShowingCamera = true;

                    // The temp file in the external cache gives the camera a place to write the
                    // full image. If it cannot be made, no camera starts and the catch clears the
                    // flag set just above.
                    outputFile = File.createTempFile("tempphoto", ".jpg", outputDir);

                    outputFileURI = Uri.fromFile(outputFile);

                    takePicture.putExtra(MediaStore.EXTRA_OUTPUT, outputFileURI);

                    // Bring up the camera to take a photo
                    startActivityForResult(takePicture, PICK_IMAGE_REQUEST);

                } catch (IOException e) {

                    ((MainActivity)EditProfileFragment.this.getActivity()).mShowingCamera = false;

                    e.printStackTrace();
                }
            }
            else {

                ((MainActivity)EditProfileFragment.this.getActivity()).mShowingCamera = true;

                // A camera file from an earlier photo must not stand in for the picked image
                outputFileURI = null;

                // ACTION_GET_CONTENT with an image MIME type lets any picker return a content URI
                // in the result intent's data.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);

                // Bring up gallery to select a photo
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
            }
        }
    };

    /**
     * Handles the sheet for a filled cell. Its only extra button is Remove Photo, and the cell
     * position travels as the sheet's string tag.
     */
    private ActionSheet.ActionSheetListener existingListener = new ActionSheet.ActionSheetListener() {
        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

        }

        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, int index) {

            int position = Integer.parseInt(actionSheet.getTag());

            // The ID is read from the list when the button is pressed, so the position must still
            // be in range at that time.
            EditProfileFragment.this.deleteImage(SparkerSingleton.getInstance().currentUserProfile.images.get(position));
        }
    };

    /**
     * Chooses the sheet by comparing the cell's tag with the number of images: with two images,
     * cells 0 and 1 offer removal and cell 2 onward offer adding.
     */
    private View.OnClickListener imageViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The tag must be a String holding a decimal index; a missing or non-numeric tag
            // throws here.
            int position = Integer.parseInt((String)view.getTag());

            if (position < SparkerSingleton.getInstance().currentUserProfile.images.size()) {

                Log.d("SparkerDebug", "Clicked existing image");

                ActionSheet.createBuilder(getContext(), EditProfileFragment.this.getFragmentManager())
                        .setCancelButtonTitle("Cancel")
                        .setOtherButtonTitles("Remove Photo")
                        .setCancelableOnTouchOutside(true)
                        .setListener(existingListener)
                        .setTag(""+position)
                        .show();
            }
            else {

                // Permission prompts start before the sheet is shown, and the sheet does not wait
                // for the answers.
                requestPermissions();

                Log.d("SparkerDebug", "Clicked blank image");

                ActionSheet.createBuilder(getContext(), EditProfileFragment.this.getFragmentManager())
                        .setCancelButtonTitle("Cancel")
                        .setOtherButtonTitles("Take Photo", "Photo Library")
                        .setCancelableOnTouchOutside(true)
                        .setListener(newListener)
                        .show();
            }
        }
    };

    /**
     * Image views in grid order, filled in onCreateView and read by refreshImages.
     */
    ArrayList<SquareImageView> gridImageViews = new ArrayList<SquareImageView>();

    /**
     * Handles three cases. A camera or gallery pick is sent on to the cropper. A crop result is
     * uploaded and added to the profile. Anything else, including a cancel, clears the camera
     * flag.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)   {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {

            Uri selectedImageURI = null;

            // The camera branch ran, so the image is in that file and the result intent is not
            // read.
            if (outputFileURI != null) {

                selectedImageURI = outputFileURI;

                ((MainActivity)this.getActivity()).mShowingCamera = true;

                // Crops to a fixed aspect ratio and scales the result to fit inside 500 by 500.
                // The result comes back to this fragment under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(selectedImageURI)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setFixAspectRatio(true)
                        .setRequestedSize(500, 500, CropImageView.RequestSizeOptions.RESIZE_INSIDE)
                        .start(this.getContext(), this);
            }
            else if (data != null && data.getData() != null)
            {
                // Gallery case: the picked content URI arrives in the result data. If neither
                // source gives a URI, nothing happens and the flag is left as it was.
                selectedImageURI = data.getData();

                CropImage.activity(selectedImageURI)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setFixAspectRatio(true)
                        .setRequestedSize(500, 500, CropImageView.RequestSizeOptions.RESIZE_INSIDE)
                        .start(this.getContext(), this);

                ((MainActivity)this.getActivity()).mShowingCamera = true;
            }
        }
        else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            final Uri imageUri = result.getUri();

            // A bar from 0 to 100, fed by the upload's progress callback. Auto-dismiss is off so
            // it stays up until the profile upload has finished as well.
            final KProgressHUD uploadProgressHUD = KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.BAR_DETERMINATE)
                    .setMaxProgress(100)
                    .setAutoDismiss(false)
                    .show();

            ((MainActivity)getActivity()).mShowingCamera = false;

            // The cropper gives a file URI, so its path is turned into a File for the upload.
            File file = new File(imageUri.getPath());

            // The returned QBFile's ID is what the profile stores; the boolean and empty string go
            // straight to QBContent's upload.
            QBContent.uploadFileTask(file, true, "", new QBProgressCallback() {
                @Override
                public void onProgressUpdate(int progress) {

                    uploadProgressHUD.setProgress(progress);
                }
            }).performAsync(new QBEntityCallback<QBFile>() {
                @Override
                public void onSuccess(QBFile qbFile, Bundle bundle) {

                    ArrayList<String> images = SparkerSingleton.getInstance().currentUserProfile.images;

                    // The new ID goes to the end of the list, so it fills the first empty cell on
                    // refresh; with three images it lands at index 3.
                    images.add(qbFile.getId().toString());

                    SparkerSingleton.getInstance().currentUserProfile.setImages(images);

                    // The activity may be gone or destroyed by the time the upload returns, so the
                    // swipe fragment is told only when the activity and its swipeFragment both
                    // exist.
                    if (mActivity != null && !mActivity.isDestroyed && mActivity.swipeFragment != null) {

                        mActivity.swipeFragment.resaveLocalProfilePicture();
                    }

                    SparkerSingleton.getInstance().uploadCurrentUserProfile(new OnProfileUploadComplete() {
                        @Override
                        public void onProfileUploadComplete(Boolean error) {

                            uploadProgressHUD.dismiss();

                            if (error) {

                                // The file stays uploaded, but its ID is taken back out of the
                                // profile so the local list matches the server again.
                                images.remove(qbFile.getId().toString());
                                SparkerSingleton.getInstance().currentUserProfile.setImages(images);

                                AlertDialogFragment alert = SparkerSingleton.getInstance().alertWithError(getActivity(), "There was an error uploading your picture, please try again.");
                                alert.show(getFragmentManager(), "error_dialog");

                                Log.d("SparkerDebug", "Error uploading current user profile!");
                            }
                            else {

                                // Update views

                                EditProfileFragment.this.refreshImages();
                            }
                        }
                    });
                }

                @Override
                public void onError(QBResponseException e) {

                    AlertDialogFragment alert = SparkerSingleton.getInstance().alertWithError(getActivity(), "There was an error uploading your picture, please try again.");
                    alert.show(getFragmentManager(), "error_dialog");
                    // A failed file upload never touched the profile list, so only the alert and
                    // the dismissal are needed.
                    uploadProgressHUD.dismiss();
                }
            });
        }
        else {

            ((MainActivity)getActivity()).mShowingCamera = false;
            Log.d("SparkerDebug", "Something went wrong picking image!");
        }
    }

    /**
     * Draws every cell from the profile's image IDs by index. Cell i shows image i with a cross
     * button when that image exists, else an empty view with a plus button. With six cells and two
     * images, cells 0–1 load images and cells 2–5 go blank; IDs beyond the cell count are not
     * shown.
     */
    private void refreshImages() {

        ArrayList<String> userImages = SparkerSingleton.getInstance().currentUserProfile.images;

        int imageViewCount = gridImageViews.size();

        for (int i = 0; i < imageViewCount; i++) {

            SquareImageView imageView = gridImageViews.get(i);

            if (userImages.size() > i) {

                // Picasso loads from the URL built for the ID and shows the placeholder while it
                // loads.
                Picasso.with(getContext())
                        .load(SparkerSingleton.getInstance().getPrivateURLForID(userImages.get(i)))
                        .placeholder(R.drawable.placeholder)
                        .into(imageView);

                // Change button image

                imageButtons.get(i).setImageResource(R.drawable.icon_cross);
            }
            else {

                // Clearing the drawable keeps a cell from still showing a photo that was just
                // removed.
                imageView.setImageDrawable(null);

                // Change button image

                imageButtons.get(i).setImageResource(R.drawable.icon_plus);
            }
        }
    }

    /**
     * Both overloads accept only a MainActivity host, so under any other host mActivity stays
     * null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity)
            mActivity = (MainActivity)context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity)
            mActivity = (MainActivity)activity;
    }
}
