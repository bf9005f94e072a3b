/*
 * Checks AlertDialogFragment under Robolectric. Each test builds a dialog, shows it on
 * MainActivity's support fragment manager and drains the main looper. The tests cover which views
 * appear for the pieces that were set, what button clicks do (including after the activity is
 * recreated), and whether the window dims behind the dialog. Every dialog uses the tag "alert", so
 * tagged("alert") finds whichever one is showing.
 */
package com.norlavik.behiv;

import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class AlertDialogFragmentTest extends AppTest {

    private AlertDialogFragment show(AlertDialogFragment alert) {
        // The show is only committed; idle runs the commit, so the view exists when the test reads
        // it.
        alert.show(activity.getSupportFragmentManager(), "alert");
        idle();
        return alert;
    }

    private int visibility(AlertDialogFragment alert, int id) {
        return alert.getView().findViewById(id).getVisibility();
    }

    @Test
    public void onlyThePiecesSetAreShownAndTheDividerNeedsBothButtons() {
        start();
        AlertDialogFragment alert = new AlertDialogFragment();
        alert.setTitle("Title");
        alert.addNeutralButton("OK", null);
        show(alert);
        assertEquals(View.VISIBLE, visibility(alert, R.id.title_text_view));
        assertEquals(View.GONE, visibility(alert, R.id.message_text_view));
        assertEquals(View.GONE, visibility(alert, R.id.positive_button));
        assertEquals(View.GONE, visibility(alert, R.id.button_divider));
        // Dismissed so that the second dialog can reuse the "alert" tag alone.
        alert.dismiss();

        alert = new AlertDialogFragment();
        alert.addNeutralButton("No", null);
        alert.addPositiveButton("Yes", null);
        show(alert);
        assertEquals(View.GONE, visibility(alert, R.id.title_text_view));
        // With two buttons the divider appears, while the unset title stays hidden.
        assertEquals(View.VISIBLE, visibility(alert, R.id.button_divider));
    }

    @Test
    public void aButtonPassesItselfToItsListenerAndDismissesWithOrWithoutOne() {
        // Built with a controller instead of start so the test can later recreate the activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // A one-element array lets the anonymous listener record the clicked view.
        final View[] clicked = {null};
        AlertDialogFragment alert = new AlertDialogFragment();
        alert.addPositiveButton("Yes", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clicked[0] = view;
            }
        });
        View positive = show(alert).getView().findViewById(R.id.positive_button);
        positive.performClick();
        idle();
        assertSame(positive, clicked[0]);
        // A null lookup shows the click also dismissed the dialog after calling the listener.
        assertNull(tagged("alert"));

        show(SparkerSingleton.getInstance().alertWithError(activity, "Oops"));
        // After recreation the dialog is rebuilt by the fragment manager, so the message check
        // below shows it survived the restore.
        activity = controller.recreate().get();
        idle();
        assertEquals("Oops", text(tagged("alert").getView(), R.id.message_text_view));
        // The neutral button was added with no listener and still dismisses.
        tagged("alert").getView().findViewById(R.id.neutral_button).performClick();
        idle();
        assertNull(tagged("alert"));
    }

    @Test
    public void dimsFalseClearsTheDim() {
        start();
        AlertDialogFragment alert = new AlertDialogFragment();
        // With dims off, the FLAG_DIM_BEHIND bit in the window flags must be 0; a default dialog
        // below must have the bit set.
        alert.dims = false;
        show(alert);
        assertEquals(0, alert.getDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        AlertDialogFragment dimmed = show(new AlertDialogFragment());
        assertEquals(WindowManager.LayoutParams.FLAG_DIM_BEHIND, dimmed.getDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
