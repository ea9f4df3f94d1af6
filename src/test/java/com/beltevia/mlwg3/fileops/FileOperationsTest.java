/*
 * Runs the app's real activity under Robolectric and exercises folder creation, renaming,
 * deleting, copying, moving, opening and the share password, checking each result on disk. Every
 * test makes a fresh folder, named from nanoTime, on the share and one with the same name on the
 * phone's storage, then acts through explorer fragments, dialogs and FileActionManager. Dialogs
 * are found by their fragment tag and answered through their ok, cancel or list views. Transfers
 * run off the main thread, so the tests poll with waitFor, which also idles the main looper so
 * posted UI work runs between checks.
 */
package com.beltevia.mlwg3.fileops;

import static com.beltevia.mlwg3.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.text.InputType;

import com.beltevia.mlwg3.MainActivity;
import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.dialog.MessageDialog;
import com.beltevia.mlwg3.dialog.OptionDialog;
import com.beltevia.mlwg3.explorer.FileExplorerFragment;
import com.beltevia.mlwg3.explorer.FileTransferFragment;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.DeviceType;
import com.beltevia.mlwg3.view.BaseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * File operations run through the app against the drive stand-in: folders,
 * renames, deletes and copies land on the stand-in's share folder and the phone's storage.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {
    /**
     * new File(String) throws NullPointerException if the drive.share property is not set, so
     * every test fails in construction rather than writing elsewhere.
     */
    private final File share = new File(System.getProperty("drive.share"));
    private MainActivity activity;
    private File driveDir;
    private File phoneDir;

    @Before
    public void startApp() throws Exception {
        // Granted before the activity is built, because setup() runs the whole create-to-resume
        // sequence at once.
        grantStorage();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drive URIs used by every test only resolve once the settings know a network and list
        // the USB storage as checked.
        waitFor("the drive", () -> BackupSettings.getInstance().getNetwork() != null
                && BackupSettings.findStorageByType(DeviceType.USB).checked);
        // The same unique name is used on both sides, and the mkdirs assertions fail if a folder
        // by that name already exists.
        String name = "fo" + System.nanoTime();
        driveDir = new File(share, name);
        assertTrue(driveDir.mkdirs());
        // The phone's storage as the app's settings know it (they outlive one test's environment).
        phoneDir = new File(BackupSettings.findStorageByType(DeviceType.OFFLINE).uri.getPath(), name);
        assertTrue(phoneDir.mkdirs());
        // The phone's storage reports 1 GB free, so copies to it pass the space check.
        ShadowStatFs.registerStats(phoneDir, 1 << 18, 1 << 18, 1 << 18);
    }

    @After
    public void endTransfers() {
        // A question left open would hold the transfer thread for the next test.
        if (currentDialog("Overwrite.Dialog") != null) {
            // Cancelling answers the pending question so the worker can finish, and the wait below
            // can then see it stop.
            cancel("Overwrite.Dialog");
        }
        waitForTransfers();
    }

    private void waitForTransfers() {
        // Polls the manager's running flag, which stays true while any queued transfer is still in
        // progress.
        waitFor("the transfers", () -> !FileActionManager.getInstance().running);
    }

    // ---- create folder ----------------------------------------------------------------------

    @Test
    public void createFolderOnTheDriveRefusesEmptyInvalidAndTakenNames() throws Exception {
        assertTrue(new File(driveDir, "Albums").mkdir());
        FileExplorerFragment explorer = openExplorer(driveUri(driveDir, ""));
        waitFor("the listing", () -> titles(explorer).contains("Albums"));

        // The new-folder button is matched by the simple class name of its click listener inside
        // the fragment's right-hand navigation area.
        click(button(explorer, "NewFolderClickListener"));
        // After each refusal below the name prompt is still present under the same tag, which is
        // what lets the next submit find it.
        submit("MessageDialog", "");
        assertMessage("MessageDialogEmpty", R.string.file_name_is_empty);
        submit("MessageDialog", "a*b");
        assertMessage("MessageDialogEmpty", R.string.file_name_is_invalid);
        // The name differs from the existing "Albums" only in case and is still refused; the
        // refusal arrives asynchronously, in a dialog under the prompt's own tag, so it is
        // recognised by its message text.
        submit("MessageDialog", "albums");
        waitFor("the clash", () -> message("MessageDialog") != null
                && string(R.string.cannot_create_exsting_file).equals(message("MessageDialog")));
        ok("MessageDialog");
        submit("MessageDialog", "Trips");
        waitFor("the new folder", () -> titles(explorer).contains("Trips"));
        assertTrue(new File(driveDir, "Trips").isDirectory());
        // Exactly two entries, "Albums" and "Trips", show that none of the refused names left
        // anything behind.
        assertEquals(2, driveDir.list().length);
    }

    @Test
    public void createFolderOnThePhone() throws Exception {
        // The folder starts empty, so there is no listing to wait for before pressing the button.
        FileExplorerFragment explorer = openExplorer(phoneUri(""));
        click(button(explorer, "NewFolderClickListener"));
        submit("MessageDialog", "Scans");
        waitFor("the new folder", () -> titles(explorer).contains("Scans"));
        assertTrue(new File(phoneDir, "Scans").isDirectory());
    }

    // ---- rename -----------------------------------------------------------------------------

    @Test
    public void renameOnTheDriveRefusesUnchangedEmptyAndInvalidNames() throws Exception {
        // write returns the bytes it wrote, kept here to compare with the renamed file's content.
        byte[] data = write(new File(driveDir, "notes.txt"), 1000);
        BaseFragment info = openInfo(driveUri(driveDir, "notes.txt"));
        click(info.getView().findViewById(R.id.button_rename));
        EditText input = input("RenameDialog");
        // The rename prompt opens filled with the current name.
        assertEquals("notes.txt", input.getText().toString());
        // A change of case only is treated as the same name and refused.
        submit("RenameDialog", "NOTES.TXT");
        assertMessage("MessageDialogEmpty", R.string.please_use_a_different_name);
        submit("RenameDialog", "");
        assertMessage("MessageDialogEmpty", R.string.new_name_could_not_be_empty);
        submit("RenameDialog", "a|b.txt");
        assertMessage("MessageDialogEmpty", R.string.file_name_is_invalid);
        submit("RenameDialog", "todo.txt");
        File renamed = new File(driveDir, "todo.txt");
        // The rename on the drive completes asynchronously, so the new name is polled for.
        waitFor("the rename", renamed::exists);
        assertFalse(new File(driveDir, "notes.txt").exists());
        assertArrayEquals(data, Files.readAllBytes(renamed.toPath()));
    }

    @Test
    public void renameAFolderOnThePhone() throws Exception {
        assertTrue(new File(phoneDir, "old").mkdir());
        write(new File(phoneDir, "old/a.bin"), 10);
        // Folder URIs in these tests end with a slash, as here.
        BaseFragment info = openInfo(phoneUri("old/"));
        click(info.getView().findViewById(R.id.button_rename));
        submit("RenameDialog", "new");
        // Waiting for the child under the new name proves that the folder's contents moved with
        // it.
        waitFor("the rename", () -> new File(phoneDir, "new/a.bin").exists());
        assertFalse(new File(phoneDir, "old").exists());
    }

    // ---- delete -----------------------------------------------------------------------------

    @Test
    public void deleteSelectedFilesAndFoldersOnTheDrive() throws Exception {
        write(new File(driveDir, "a.txt"), 10);
        assertTrue(new File(driveDir, "sub/deeper").mkdirs());
        write(new File(driveDir, "sub/deeper/b.txt"), 10);
        write(new File(driveDir, "keep.txt"), 10);
        FileExplorerFragment explorer = openExplorer(driveUri(driveDir, ""));
        // Three entries are expected: a.txt, sub and keep.txt.
        waitFor("the listing", () -> titles(explorer).size() == 3);
        // Turns on selection mode so that the row clicks below select rows instead of opening
        // them.
        click(button(explorer, "SelectionOnClickListener"));
        clickRow(activity, explorer, "a.txt");
        clickRow(activity, explorer, "sub");
        // The delete button lives in the activity's footer, not in the fragment's view.
        click(footerButton("DeleteClickListener"));
        assertEquals(string(R.string.are_you_sure_to_delete), message("MessageDialog.delete"));
        ok("MessageDialog.delete");
        // Waiting for "sub" to disappear requires the nested deeper/b.txt to be removed too.
        waitFor("the delete", () -> !new File(driveDir, "sub").exists());
        assertFalse(new File(driveDir, "a.txt").exists());
        assertTrue(new File(driveDir, "keep.txt").exists());
        // The listing refreshes to show only keep.txt.
        waitFor("the listing", () -> titles(explorer).size() == 1);
    }

    @Test
    public void deleteAPhoneFileFromItsDetailsAndDeclineAnother() throws Exception {
        File doomed = new File(phoneDir, "doomed.txt");
        write(doomed, 10);
        click(infoAction(openInfo(phoneUri("doomed.txt")), "FileInfoDeleteActionListener"));
        cancel("MessageDialog.delete");
        assertTrue(doomed.exists());
        // After the cancel the details page is still on top, so the same page is asked a second
        // time.
        click(infoAction(top(activity), "FileInfoDeleteActionListener"));
        ok("MessageDialog.delete");
        waitFor("the delete", () -> !doomed.exists());
    }

    // ---- copy and the overwrite choice ------------------------------------------------------

    @Test
    public void copyPhoneToDriveThroughThePickerWithTheOverwriteChoice() throws Exception {
        byte[] first = write(new File(phoneDir, "photo.jpg"), 300000);
        FileExplorerFragment explorer = openExplorer(phoneUri(""));
        waitFor("the listing", () -> titles(explorer).contains("photo.jpg"));
        click(button(explorer, "SelectionOnClickListener"));
        clickRow(activity, explorer, "photo.jpg");
        // The copy action opens a folder picker, which becomes the top fragment.
        click(footerButton("CopyClickListener"));
        FileExplorerFragment picker = (FileExplorerFragment) top(activity);
        // The picker starts from the list of storages, where the drive appears under its localized
        // name.
        waitFor("the storages", () -> titles(picker).contains(string(R.string.usb_drive)));
        clickRow(activity, picker, string(R.string.usb_drive));
        FileExplorerFragment drive = (FileExplorerFragment) top(activity);
        waitFor("the drive listing", () -> titles(drive).contains(driveDir.getName()));
        clickRow(activity, drive, driveDir.getName());
        // Confirming pastes into the folder currently shown in the picker, here driveDir.
        confirmPicker();
        File target = new File(driveDir, "photo.jpg");
        waitForTransfers();
        assertArrayEquals(first, Files.readAllBytes(target.toPath()));

        // The same copy again: skipping keeps the drive's file, overwriting replaces it.
        byte[] second = write(new File(phoneDir, "photo.jpg"), 5000);
        paste(driveUri(driveDir, ""), TransferMode.COPY, phoneUri("photo.jpg"));
        // Row 2 skips: the drive keeps the first 300000 bytes even though the phone's file now
        // holds 5000 different ones.
        choose("Overwrite.Dialog", 2);
        waitForTransfers();
        assertArrayEquals(first, Files.readAllBytes(target.toPath()));
        paste(driveUri(driveDir, ""), TransferMode.COPY, phoneUri("photo.jpg"));
        // Row 0 overwrites: the drive's file becomes the 5000-byte second version.
        choose("Overwrite.Dialog", 0);
        waitForTransfers();
        assertArrayEquals(second, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void moveAFolderFromTheDriveToThePhone() throws Exception {
        assertTrue(new File(driveDir, "trip/day2").mkdirs());
        byte[] a = write(new File(driveDir, "trip/a.jpg"), 70000);
        byte[] b = write(new File(driveDir, "trip/day2/b.mp4"), 130000);
        // A move of the whole folder, with a nested subfolder, from the drive to the phone.
        paste(phoneUri(""), TransferMode.MOVE, driveUri(driveDir, "trip/"));
        waitForTransfers();
        assertArrayEquals(a, Files.readAllBytes(new File(phoneDir, "trip/a.jpg").toPath()));
        assertArrayEquals(b, Files.readAllBytes(new File(phoneDir, "trip/day2/b.mp4").toPath()));
        // The source tree, including day2, is gone after the move.
        assertFalse(new File(driveDir, "trip").exists());
    }

    @Test
    public void copyWithinTheDriveOverwritesAllAndWithinThePhone() throws Exception {
        assertTrue(new File(driveDir, "dst").mkdir());
        byte[] a = write(new File(driveDir, "a.doc"), 4000);
        byte[] b = write(new File(driveDir, "b.doc"), 8000);
        write(new File(driveDir, "dst/a.doc"), 1);
        write(new File(driveDir, "dst/b.doc"), 1);
        paste(driveUri(driveDir, "dst/"), TransferMode.COPY, driveUri(driveDir, "a.doc"), driveUri(driveDir, "b.doc"));
        // Row 1 is chosen once and both clashing files are replaced, so a single answer covers
        // every clash in this copy.
        choose("Overwrite.Dialog", 1);
        waitForTransfers();
        assertArrayEquals(a, Files.readAllBytes(new File(driveDir, "dst/a.doc").toPath()));
        assertArrayEquals(b, Files.readAllBytes(new File(driveDir, "dst/b.doc").toPath()));
        assertTrue(new File(driveDir, "a.doc").exists());

        assertTrue(new File(phoneDir, "in").mkdir());
        byte[] c = write(new File(phoneDir, "c.txt"), 3000);
        // A copy within the phone's storage with no clash, so no question is asked.
        paste(phoneUri("in/"), TransferMode.COPY, phoneUri("c.txt"));
        waitForTransfers();
        assertArrayEquals(c, Files.readAllBytes(new File(phoneDir, "in/c.txt").toPath()));
    }

    @Test
    public void aFolderCannotBeCopiedIntoItselfOrItsOwnFolder() throws Exception {
        assertTrue(new File(driveDir, "box/inner").mkdirs());
        // Copying box into its own child box/inner is refused at once: paste idles the looper, so
        // the message is already showing without any wait.
        paste(driveUri(driveDir, "box/inner/"), TransferMode.COPY, driveUri(driveDir, "box/"));
        assertEquals(string(R.string.cannot_copy_to_target), message("MessageDialog"));
        ok("MessageDialog");
        // Moving box into driveDir, the folder that already holds it, is refused the same way, and
        // no transfer is started.
        paste(driveUri(driveDir, ""), TransferMode.MOVE, driveUri(driveDir, "box/"));
        assertEquals(string(R.string.cannot_copy_to_target), message("MessageDialog"));
        assertFalse(FileActionManager.getInstance().running);
        ok("MessageDialog");
        // A sibling folder whose name only begins with the source's name is not inside it.
        byte[] notes = write(new File(driveDir, "notes"), 50);
        assertTrue(new File(driveDir, "notes2").mkdir());
        // Were the check a plain string prefix test, ".../notes2" would look as if it lay under
        // ".../notes" and be refused; here the 50-byte file must be copied into notes2.
        paste(driveUri(driveDir, "notes2/"), TransferMode.COPY, driveUri(driveDir, "notes"));
        waitForTransfers();
        assertArrayEquals(notes, Files.readAllBytes(new File(driveDir, "notes2/notes").toPath()));
    }

    // Overwriting waits until the source is open: a source gone meanwhile leaves the phone's file.
    @Test
    public void anOverwriteWhoseSourceIsGoneKeepsThePhonesFile() throws Exception {
        byte[] kept = write(new File(phoneDir, "gone.bin"), 100);
        write(new File(driveDir, "gone.bin"), 200);
        // The phone already holds a 100-byte gone.bin and the drive has a 200-byte one, so the
        // worker asks before copying.
        paste(phoneUri(""), TransferMode.COPY, driveUri(driveDir, "gone.bin"));
        waitFor("the question", () -> currentDialog("Overwrite.Dialog") != null);
        assertTrue(new File(driveDir, "gone.bin").delete());
        choose("Overwrite.Dialog", 0);
        waitForTransfers();
        // The phone's file still holds its 100 original bytes after the overwrite answer.
        assertArrayEquals(kept, Files.readAllBytes(new File(phoneDir, "gone.bin").toPath()));
    }

    // ---- transfers page ---------------------------------------------------------------------

    @Test
    public void transfersPageShowsTheQueueAndTheStripCancels() throws Exception {
        write(new File(driveDir, "one.bin"), 100);
        write(new File(driveDir, "two.bin"), 100);
        // A 1-byte file of the same name on the phone makes the worker stop on the overwrite
        // question for one.bin.
        write(new File(phoneDir, "one.bin"), 1);
        FileExplorerFragment explorer = openExplorer(phoneUri(""));
        paste(phoneUri(""), TransferMode.COPY, driveUri(driveDir, "one.bin"), driveUri(driveDir, "two.bin"));
        // The worker waits on the overwrite question for one.bin; the strip shows the transfer.
        waitFor("the question", () -> currentDialog("Overwrite.Dialog") != null);
        // The transfer strip is located by its own class name within the explorer's view.
        View strip = find(explorer.getView(), "TransferBar");
        click(strip);
        BaseFragment page = top(activity);
        assertTrue(page instanceof FileTransferFragment);
        ListView list = (ListView) page.getView().findViewById(R.id.list_view);
        int items = FileActionManager.getInstance().getCompletedItems().size();
        // The page lists one row per entry that getCompletedItems returns.
        assertEquals(items, list.getAdapter().getCount());
        // The running item is the last of the list: "n/n(progress)", going to the phone folder.
        String status = ((TextView) page.getView().findViewById(R.id.label_status)).getText().toString();
        assertTrue(status, status.startsWith(items + "/" + items + "("));
        String target = ((TextView) page.getView().findViewById(R.id.label_target)).getText().toString();
        assertTrue(target, target.contains(phoneDir.getName()));
        page.goBack();
        idle();
        // The strip's cross asks, and a yes cancels: two.bin is not copied after one.bin is skipped.
        click(((ViewGroup) find(explorer.getView(), "TransferBar")).getChildAt(1));
        ok("MessageDialog");
        // Skipping releases the waiting worker; because the transfer was cancelled, two.bin is
        // then not copied at all.
        choose("Overwrite.Dialog", 2);
        waitForTransfers();
        assertFalse(new File(phoneDir, "two.bin").exists());
        // A length of 1 byte shows that one.bin kept the phone's original content.
        assertEquals(1, new File(phoneDir, "one.bin").length());
        List<TransferState> done = FileActionManager.getInstance().getCompletedItems();
        // The cancelled transfer still ends as DONE in the completed list.
        assertEquals(TransferStatus.DONE, done.get(done.size() - 1).status);
    }

    @Test
    public void aTransfersRowCancelDropsTheWaitingCopyAndStopsTheRunningOne() throws Exception {
        write(new File(phoneDir, "one.bin"), 100);
        write(new File(phoneDir, "two.bin"), 100);
        write(new File(driveDir, "one.bin"), 1);
        FileExplorerFragment explorer = openExplorer(driveUri(driveDir, ""));
        // Two separate pastes queue two transfers; the first stops on the question, while the
        // second waits behind it.
        paste(driveUri(driveDir, ""), TransferMode.COPY, phoneUri("one.bin"));
        paste(driveUri(driveDir, ""), TransferMode.COPY, phoneUri("two.bin"));
        waitFor("the question", () -> currentDialog("Overwrite.Dialog") != null);
        click(find(explorer.getView(), "TransferBar"));
        ListView list = (ListView) top(activity).getView().findViewById(R.id.list_view);
        // The running transfer is second to last in the list and the waiting one is last, so count
        // - 2 and count - 1 index them.
        int running = list.getAdapter().getCount() - 2;
        // Cancelling the waiting copy needs no confirmation; only the running one asks, which the
        // ok below answers.
        click(list.getAdapter().getView(running + 1, null, list).findViewById(R.id.list_item_cancel));
        click(list.getAdapter().getView(running, null, list).findViewById(R.id.list_item_cancel));
        ok("MessageDialog");
        // Overwrite is chosen after the cancel, yet the drive's one.bin ends below the source's
        // 100 bytes, so the cancelled copy did not complete.
        choose("Overwrite.Dialog", 0);
        waitForTransfers();
        assertFalse(new File(driveDir, "two.bin").exists());
        assertTrue(new File(driveDir, "one.bin").length() < 100);
    }

    // ---- open-download cancel (FileActionManager.open) ---------------------------------------

    @Test
    public void cancellingTheOpenDownloadOpensNothing() throws Exception {
        write(new File(driveDir, "report.pdf"), 200000);
        FileExplorerFragment explorer = openExplorer(driveUri(driveDir, ""));
        // Opening a drive file downloads it to the app cache behind a progress dialog before any
        // viewer is started.
        FileActionManager.getInstance().openInFragment(driveUri(driveDir, "report.pdf"), explorer, ActionType.OPEN);
        idle();
        click(currentDialog("ProgressDialog").getView().findViewById(R.id.dlg_cancel));
        waitFor("the dialog to close", () -> currentDialog("ProgressDialog") == null);
        // A cancelled download leaves no file of that name in the cache and starts no activity.
        assertFalse(new File(BackupSettings.getAppCachePath(), "report.pdf").exists());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        // A file gone from the share opens nothing and leaves no empty copy to open next time.
        FileActionManager.getInstance().openInFragment(driveUri(driveDir, "gone.pdf"), explorer, ActionType.OPEN);
        idle();
        waitFor("the dialog to close", () -> currentDialog("ProgressDialog") == null);
        assertFalse(new File(BackupSettings.getAppCachePath(), "gone.pdf").exists());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    // ---- share password ---------------------------------------------------------------------

    @Test
    public void aPasswordProtectedShareAsksUntilThePasswordIsRight() throws Exception {
        write(new File(driveDir, "secret.txt"), 10);
        // Sets the share's password through the control connection; the finally block clears it
        // again so that later tests are not prompted.
        drive("set share_password=\"s3cret\"");
        try {
            FileExplorerFragment explorer = openExplorer(driveUri(driveDir, ""));
            waitFor("the prompt", () -> currentDialog("SingleInputDialog") != null);
            MessageDialog first = currentDialog("SingleInputDialog");
            assertEquals(string(R.string.please_enter_password_to_access_mlw), message("SingleInputDialog"));
            // The prompt's input type carries the password variation flag, so typed text is
            // masked.
            assertTrue((input("SingleInputDialog").getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0);
            submit("SingleInputDialog", "wrong");
            waitFor("the second prompt", () -> currentDialog("SingleInputDialog") != null
                    && currentDialog("SingleInputDialog") != first);
            submit("SingleInputDialog", "s3cret");
            waitFor("the listing", () -> titles(explorer).contains("secret.txt"));
        } finally {
            if (currentDialog("SingleInputDialog") != null) {
                cancel("SingleInputDialog");
            }
            drive("set share_password=\"\"");
        }
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** A device-side control of the drive stand-in (TCP 5190). */
    private static void drive(String command) throws Exception {
        // Each command opens its own connection and sends a single write of its UTF-8 text.
        try (Socket socket = new Socket("127.0.0.2", 5190)) {
            socket.getOutputStream().write(("wi-drivec=127.0.0.1 " + command).getBytes("UTF-8"));
            socket.setSoTimeout(10000);
            // The reply must bring at least one byte within the 10-second read timeout; a timeout
            // throws SocketTimeoutException and fails the calling test.
            assertTrue(socket.getInputStream().read(new byte[4096]) > 0);
        }
    }

    private Uri phoneUri(String path) {
        // Appends the path to the folder's file URI as text, so an empty path yields the folder
        // itself with a trailing slash.
        return Uri.parse(Uri.fromFile(phoneDir) + "/" + path);
    }

    /**
     * Queues a transfer without the picker UI: mode is a TransferMode constant and sources are
     * added to the item's URI list in the order given. It reads manager.pendingItem right after
     * startCopy, so startCopy must set it, and goBack must run before paste so that the paste
     * happens from the originating page.
     */
    private void paste(Uri destination, int mode, Uri... sources) {
        TransferState item = new TransferState();
        item.mode = mode;
        for (Uri source : sources) {
            item.getUris().add(source);
        }
        FileActionManager manager = FileActionManager.getInstance();
        manager.startCopy(item, top(activity));
        // What the picker's OK does: back to the page that started the copy, then paste there.
        manager.pendingItem.uri = destination;
        top(activity).goBack();
        idle();
        manager.paste();
        idle();
    }

    private FileExplorerFragment openExplorer(Uri uri) {
        // The explorer is pushed onto the current top page, and idle() lets the fragment
        // transaction commit before it is returned.
        FileExplorerFragment explorer = new FileExplorerFragment(uri, 1);
        top(activity).navigateTo(explorer);
        idle();
        return explorer;
    }

    private BaseFragment openInfo(Uri uri) {
        // showFileInfo pushes the details page, which is why the new top is returned.
        FileActionManager.showFileInfo(uri, top(activity));
        idle();
        return top(activity);
    }

    private void confirmPicker() {
        click(activity.findViewById(R.id.picker_button_confirm));
    }

    /**
     * Idling first commits pending fragment transactions; isAdded excludes dialogs that have been
     * removed but can still be found by tag. Anything that is not a MessageDialog counts as
     * absent.
     */
    private MessageDialog currentDialog(String tag) {
        idle();
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f instanceof MessageDialog && f.isAdded() ? (MessageDialog) f : null;
    }

    private String message(String tag) {
        MessageDialog dialog = currentDialog(tag);
        // Returns null when no dialog is showing, so waitFor conditions can call it before the
        // dialog appears.
        return dialog == null ? null : ((TextView) dialog.getView().findViewById(R.id.dlg_message)).getText().toString();
    }

    /**
     * Checks the text and then dismisses the dialog, so the next step sees the dialog underneath.
     */
    private void assertMessage(String tag, int res) {
        assertEquals(string(res), message(tag));
        ok(tag);
    }

    private EditText input(String tag) {
        MessageDialog dialog = currentDialog(tag);
        assertNotNull(tag, dialog);
        return (EditText) dialog.getView().findViewById(R.id.dlg_input);
    }

    private void submit(String tag, String text) {
        input(tag).setText(text);
        ok(tag);
    }

    private void ok(String tag) {
        MessageDialog dialog = currentDialog(tag);
        assertNotNull(tag, dialog);
        click(dialog.getView().findViewById(R.id.dlg_ok));
    }

    private void cancel(String tag) {
        MessageDialog dialog = currentDialog(tag);
        assertNotNull(tag, dialog);
        click(dialog.getView().findViewById(R.id.dlg_cancel));
    }

    /** Picks option row index in an option dialog and confirms it. */
    private void choose(String tag, int row) {
        // The option dialog can be raised from the transfer thread, so it is waited for before the
        // row is clicked.
        waitFor(tag, () -> currentDialog(tag) != null);
        OptionDialog dialog = (OptionDialog) currentDialog(tag);
        ListView list = (ListView) dialog.getView().findViewById(R.id.dlg_list);
        // The row index is passed as both position and id; the ok below is what confirms the
        // choice.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ok(tag);
    }

    private View button(BaseFragment fragment, String listener) {
        // The search is limited to the fragment's right-hand navigation container.
        return find(fragment.getView().findViewById(R.id.ll_nav_right), listener);
    }

    private View footerButton(String listener) {
        return find(activity.findViewById(R.id.view_footer), listener);
    }

    private View infoAction(BaseFragment info, String listener) {
        View found = find(info.getView(), listener);
        // Some pages keep their actions in the activity footer instead of their own view, hence
        // the fallback.
        return found != null ? found : footerButton(listener);
    }

    /** The first view under root whose click listener, or whose own class, has this simple name. */
    private static View find(View root, String name) {
        if (root == null) {
            return null;
        }
        View.OnClickListener l = shadowOf(root).getOnClickListener();
        if (root.getClass().getSimpleName().equals(name)
                || (l != null && l.getClass().getSimpleName().equals(name))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String string(int res) {
        return activity.getString(res);
    }

    private static void waitFor(String what, Callable<Boolean> condition) {
        // Thirty seconds of wall-clock time. Each round advances the main looper by 20 ms of
        // scheduler time and then checks the condition, so a condition that becomes true in the
        // last round still passes.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                // A real sleep gives background threads time to make progress between rounds.
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            // Rethrown unchanged so the timeout message or a failed assertion inside the condition
            // is not wrapped; any other exception is wrapped as a test failure.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
