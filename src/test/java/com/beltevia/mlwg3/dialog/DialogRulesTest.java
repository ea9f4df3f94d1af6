/*
 * Drives the dialog classes inside a Robolectric activity and records what they report through one
 * shared callback: results collects every onResult value in order, and cancels counts onCancel
 * calls. The show helper attaches that callback, shows the dialog and drains the main looper, so
 * the dialog's view exists before tap or pick touches it. Both records build up over a whole test,
 * so later assertions index results by the order in which dialogs ended with OK.
 */
package com.beltevia.mlwg3.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.beltevia.mlwg3.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The dialog toolkit's contract: OK hands on a result, cancel and back confirm; choice rules. */
@RunWith(RobolectricTestRunner.class)
public class DialogRulesTest {
    private FragmentActivity activity;
    /**
     * Shared by every dialog shown in one test; a null result still takes a slot, so
     * results.get(1) is the second OK even when the first OK gave null.
     */
    private final List<Object> results = new ArrayList<Object>();
    private int cancels;
    private final DialogCallback callback = new DialogCallback() {
        @Override public void onCancel() { cancels++; }
        @Override public void onResult(Object result) { results.add(result); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Returns the same dialog, typed as given, so a caller can write tap(show(...)); idling the
     * looper commits the fragment transaction and inflates the view.
     */
    private <T extends MessageDialog> T show(T dialog) {
        dialog.setListener(callback);
        dialog.show(activity.getSupportFragmentManager(), "d");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Clicks the view with that id inside the dialog, then idles the looper so the click's posted
     * work, such as closing and calling the callback, has run before the next check.
     */
    private void tap(MessageDialog d, int id) {
        d.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private OptionDialog options(boolean multi) {
        OptionDialog d = new OptionDialog();
        d.multiSelect = multi;
        d.cancelHidden = false;
        d.setItems(Arrays.asList(new OptionItem(1, "Name", false, null), new OptionItem(2, "Date", false, null),
                new OptionItem(3, "Size", false, null)));
        return show(d);
    }

    private void pick(OptionDialog d, int row) {
        // Calls the list's item click path with position and id both set to row; getChildAt needs
        // the rows laid out, which show's looper idle ensures.
        d.listView.performItemClick(d.listView.getChildAt(row), row, row);
    }

    private List<Integer> ids(Object result) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Object o : (List<?>) result) {
            ids.add(((OptionItem) o).itemId);
        }
        return ids;
    }

    @Test
    public void messageDialogsHandOnOkAndConfirmCancelAndBack() {
        MessageDialog warning = show(MessageDialog.createWarning(R.string.do_you_want_to_cancel_transfer, R.string.warning));
        assertEquals(android.view.View.GONE, warning.getView().findViewById(R.id.dlg_cancel).getVisibility());
        tap(warning, R.id.dlg_ok);
        assertEquals(Arrays.asList((Object) null), results);

        MessageDialog question = MessageDialog.createInfo(R.string.upgrade_available, R.string.firmware_update);
        question.cancelHidden = false;
        tap(show(question), R.id.dlg_cancel);
        question = MessageDialog.createInfo(R.string.upgrade_available, R.string.firmware_update);
        // Calling onCancel directly takes the back-key path, which skips the cancel button; both
        // paths count, so cancels is 2 while results still holds only the warning's null.
        show(question).onCancel(question.getDialog());
        assertEquals(2, cancels);
        assertEquals(1, results.size());

        SingleInputDialog input = new SingleInputDialog();
        input.text = "Holiday";
        show(input);
        tap(input, R.id.dlg_ok);
        assertEquals("Holiday", results.get(1));
    }

    @Test
    public void singleChoiceKeepsExactlyOneAndMultiChoiceToggles() {
        OptionDialog single = options(false);
        assertTrue(single.items.get(0).checked);
        // Picking the third row twice leaves it checked, because in single choice a repeat pick
        // does not clear the only checked item; the first row lost its check to the first pick.
        pick(single, 2);
        pick(single, 2);
        assertFalse(single.items.get(0).checked);
        tap(single, R.id.dlg_ok);
        assertEquals(Arrays.asList(3), ids(results.get(0)));

        OptionDialog multi = options(true);
        // The result [2, 3] after one pick on each row shows that row 0 began checked and was
        // toggled off, while rows 1 and 2 were toggled on.
        pick(multi, 0);
        pick(multi, 1);
        pick(multi, 2);
        tap(multi, R.id.dlg_ok);
        assertEquals(Arrays.asList(2, 3), ids(results.get(1)));
        // Cancel on a fresh multi-choice dialog is this test's first cancel; results keeps its two
        // entries.
        tap(options(true), R.id.dlg_cancel);
        assertEquals(1, cancels);
    }
}
