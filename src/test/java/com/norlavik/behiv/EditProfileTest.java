/*
 * Drives the profile editor end to end: each test signs up a user and stores a profile with the
 * given image ids. It then logs in and opens the editor from the profile button, and acts on the
 * bio field, the save button and the image grid. Results are checked in three places: the current
 * profile held by SparkerSingleton, the server copy read through stored(), and the uploaded files
 * in LocalServer.files. Image slots and action-sheet entries are reached by view position, so
 * these tests depend on the grid and sheet keeping their child order.
 */
package com.norlavik.behiv;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.quickblox.auth.QBAuth;
import com.quickblox.core.server.LocalServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditProfileTest extends AppTest {

    /**
     * Id of the signed-up user, set by openEditor; a test that never calls openEditor leaves it at
     * 0.
     */
    private int me;

    /**
     * Sets up the state every test starts from, with the images stored on the profile before login
     * so the editor's grid opens already filled from them. The assertion fails at once if the
     * profile button leads anywhere but the editor.
     */
    private View openEditor(String... images) {
        me = signUp("me@behiv.test");
        // Gender 0, interested in 1, aged 30, at London coordinates; calling with no image ids
        // still stores an empty images list.
        profile(me, "Me", 0, 1, 30, 51.5, 0.12).putArray("images", Arrays.asList(images));
        login("me@behiv.test");
        click(R.id.profile_button);
        assertTrue(shown() instanceof EditProfileFragment);
        return shown().getView();
    }

    /**
     * Each grid cell is a container whose second child is the slot's button, and the index counts
     * cells from 0, so index 1 is the second photo position.
     */
    private ImageButton slot(View editor, int index) {
        return (ImageButton) ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.profile_images_grid_layout)).getChildAt(index)).getChildAt(1);
    }

    /**
     * Clicks the index-th child of the dialog fragment found by tag. The action sheet is tagged
     * "actionSheet", and the first filled slot's sheet is found under "0".
     */
    private void choose(String sheetTag, int index) {
        ((ViewGroup) tagged(sheetTag).getView()).getChildAt(index).performClick();
        // Lets the work posted by the click run before the caller's next assertion.
        idle();
    }

    @Test
    public void savingTheBioUploadsItAndCloses() {
        View editor = openEditor();
        // Confirms the editor is on screen before the bio is typed.
        assertEquals("About Me", text(editor, R.id.bio_heading_label));
        ((TextView) editor.findViewById(R.id.bio_edit_text)).setText("Likes hiking");

        click(R.id.save_button);

        // The new bio must reach the server copy, not just the text field.
        assertEquals("Likes hiking", stored(me).getString("bio"));
        assertTrue(shown() instanceof SwipeFragment);
    }

    @Test
    public void aFailedUploadShowsTheErrorAndStays() {
        View editor = openEditor("5");
        // With the session deleted, the save request that follows fails, so the error path is
        // taken.
        perform(QBAuth.deleteSession());

        click(R.id.save_button);

        assertEquals("There was an error saving your profile.", text(tagged("error_dialog").getView(), R.id.message_text_view));
        // On failure the editor stays open instead of moving on to the swipe deck.
        assertTrue(shown() instanceof EditProfileFragment);
        // In the removal test, the first entry of this sheet removes the photo. Here, after the
        // failed save, the local list still holds "5" afterwards.
        slot(editor, 0).performClick();
        idle();
        choose("0", 0);
        assertEquals(Arrays.asList("5"), SparkerSingleton.getInstance().currentUserProfile.images);
    }

    @Test
    public void aCameraPhotoIsCroppedUploadedAndShown() throws Exception {
        View editor = openEditor();
        slot(editor, 0).performClick();
        idle();
        // Tapping an empty slot first asks for storage-read permission. Granting storage and
        // camera lets the sheet choice that follows go ahead.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        // Entry 0 of the action sheet starts the camera; entry 1, used below, returns a chosen
        // file in the result's data.
        choose("actionSheet", 0);
        assertTrue(activity.mShowingCamera);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is expected to write to the EXTRA_OUTPUT path, so the test writes an 800x600
        // JPEG there itself before returning RESULT_OK.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result intent is empty, so the image has to come from the output file named in the
        // request.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        idle();

        List<String> images = SparkerSingleton.getInstance().currentUserProfile.images;
        assertEquals(1, images.size());
        // The profile's image entry is the numeric key under which the file was stored on the
        // server.
        assertTrue(LocalServer.files.containsKey(Integer.parseInt(images.get(0))));
        assertEquals(images, stored(me).getArray("images"));
        assertFalse(activity.mShowingCamera);
        // A filled slot switches to the cross icon.
        assertEquals(R.drawable.icon_cross, shadowOf(slot(editor, 0).getDrawable()).getCreatedFromResId());

        slot(editor, 1).performClick();
        idle();
        choose("actionSheet", 1);
        // The returned uri names a file that does not exist, and the list read above still has one
        // entry afterwards.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///none.jpg")));
        idle();
        assertEquals(1, images.size());
    }

    @Test
    public void removingAPhotoUploadsTheProfileAndDeletesTheFile() {
        // The file is put on the server before the editor opens, so slot 0 starts filled with its
        // id.
        int file = LocalServer.nextId();
        LocalServer.files.put(file, new byte[]{1});
        View editor = openEditor("" + file);
        assertEquals(R.drawable.icon_cross, shadowOf(slot(editor, 0).getDrawable()).getCreatedFromResId());
        slot(editor, 0).performClick();
        idle();

        // Picking the first entry of slot 0's sheet removes the photo.
        choose("0", 0);

        assertTrue(SparkerSingleton.getInstance().currentUserProfile.images.isEmpty());
        assertTrue(stored(me).getArray("images").isEmpty());
        // Removal clears both profile copies and deletes the server file, and the slot goes back
        // to the plus icon.
        assertFalse(LocalServer.files.containsKey(file));
        assertEquals(R.drawable.icon_plus, shadowOf(slot(editor, 0).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withNoProfileTheEditorLogsOut() {
        openEditor();
        // The editor is popped first, so the next profile-button click starts again with the
        // profile cleared.
        activity.getSupportFragmentManager().popBackStack();
        idle();
        SparkerSingleton.getInstance().currentUserProfile = null;

        click(R.id.profile_button);

        // With no profile to edit, the app lands on login with nothing left on the back stack.
        assertTrue(shown() instanceof EmailLoginFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
