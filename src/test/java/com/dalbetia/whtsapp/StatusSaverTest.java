/*
 * Checks the status saver screens under Robolectric against real files on external storage.
 * Statuses are written under "WhatsApp/Media/.Statuses", and saved copies are expected under the
 * app's address_file string followed by "Status Saver". Each test reaches the hub through the main
 * screen's tile, usually with storage permission already granted. It then reads the hub's static
 * tab layout, pager and fragments to find the list rows. The three tabs are videos, photos and
 * saved, and rows are fetched only after idling so they are bound. Saving, deleting, sharing and
 * selecting are judged by the files left on disk, the drawable tag on each download button and the
 * intents started.
 */
package com.dalbetia.whtsapp;

import static com.lormeza.neon.photo.editor.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.HelpAdapter;
import app.gallery.holder.MediaItemHolder;
import app.gallery.holder.SavedMediaItemHolder;

import com.dalbetia.whtsapp.activity.WhtsappHelpActivity;
import com.dalbetia.whtsapp.activity.WhtsappStatusMainActivity;
import com.dalbetia.whtsapp.activity.WhtsappVideoPlayerActivity;
import com.dalbetia.whtsapp.fragments.FragmentWhtsappSaved;
import com.dalbetia.whtsapp.fragments.FragmentWhtsappVideo;
import com.dalbetia.whtsapp.fragments.StatusTabFragment;
import com.lormeza.neon.photo.editor.R;
import com.lormeza.neon.photo.editor.TestSupport;
import com.lormeza.neon.photo.editor.activity.ActivityMainScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StatusSaverTest {
    private Application app;
    private File statuses;
    private File saved;

    @Before
    public void setUp() throws Exception {
        TestSupport.clearFileProviderRoots();
        app = RuntimeEnvironment.getApplication();
        statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        // Expected destination of saved copies; several tests build the exact copy path from it.
        saved = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.address_file) + "/Status Saver");
    }

    /**
     * Writes the file name as its contents, so a copy can be matched to its source by its bytes.
     * The given modification time sets the newest-first order the tabs must follow.
     */
    private static File write(File folder, String name, long modified) throws IOException {
        // Creates missing parent folders. One test passes a folder's parent and name, so a plain
        // file takes the place of that folder.
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        file.setLastModified(modified);
        return file;
    }

    /** The main screen's WhatsApp tile opens the hub, built here with the intent it sent. */
    private WhtsappStatusMainActivity openHub() {
        ActivityMainScreen main = Robolectric.buildActivity(ActivityMainScreen.class).setup().get();
        main.findViewById(R.id.clWpSaver).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WhtsappStatusMainActivity.class.getName(), next.getComponent().getClassName());
        WhtsappStatusMainActivity hub = Robolectric.buildActivity(WhtsappStatusMainActivity.class, next).setup().get();
        // Idles so the tabs, fragments and their lists are attached before the caller reads them.
        idle();
        return hub;
    }

    private WhtsappStatusMainActivity openHubWithPermission() {
        // Granting both permissions before the hub is built should spare it from requesting them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return openHub();
    }

    private static <H> H holder(RecyclerView list, int position) {
        // Idles first so any pending layout has bound the row. The unchecked cast means a holder
        // of the wrong type fails only where the caller assigns it.
        idle();
        @SuppressWarnings("unchecked")
        H holder = (H) list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is laid out", holder);
        return holder;
    }

    private static MediaItemHolder cell(RecyclerView list, int position) {
        return holder(list, position);
    }

    private static void confirmDialog() {
        // Always acts on the latest dialog, so call it straight after the click that opened the
        // confirmation.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles after confirming so work queued by the click has finished before files are
        // checked.
        idle();
    }

    private static String tabTitle(WhtsappStatusMainActivity hub, int i) {
        // Titles live in each tab's custom view, not in the tab's own text.
        return ((TextView) WhtsappStatusMainActivity.tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tvTabTitle)).getText().toString();
    }

    private static String path(StatusTabFragment<?> tab, int i) {
        // Compares by file name only, so tests need not build absolute paths.
        return new File(tab.items.get(i).getSourcePath()).getName();
    }

    @Test
    public void hubAsksForStorageAndBuildsTheTabsOnceGranted() throws Exception {
        write(statuses, "clip.mp4", 1000);
        WhtsappStatusMainActivity hub = openHub();
        String[] asked = shadowOf(hub).getLastRequestedPermission().requestedPermissions;
        // Without a grant the hub asks for storage, write permission first, and keeps its tabs
        // hidden.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        assertEquals(View.GONE, WhtsappStatusMainActivity.tabLayout.getVisibility());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Feeds the recorded request code back with a granted result, the way the system would
        // answer.
        hub.onRequestPermissionsResult(shadowOf(hub).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // After the grant the same hub must build all three tabs without reopening.
        assertEquals(3, WhtsappStatusMainActivity.tabLayout.getTabCount());
    }

    @Test
    public void tabsListTheStatusesByKindNewestFirst() throws Exception {
        write(statuses, "old.mp4", 1000);
        // The upper-case extension must still count as a video, and at 5000 it sorts ahead of
        // old.mp4 at 1000.
        write(statuses, "new.MP4", 5000);
        write(statuses, "pic.jpg", 2000);
        // .nomedia must appear in neither tab, so only two videos and one photo are listed.
        write(statuses, ".nomedia", 3000);
        WhtsappStatusMainActivity hub = openHubWithPermission();

        assertEquals(3, WhtsappStatusMainActivity.tabLayout.getTabCount());
        assertEquals(hub.getString(R.string.videos), tabTitle(hub, 0));
        assertEquals(hub.getString(R.string.photos), tabTitle(hub, 1));
        assertEquals(hub.getString(R.string.save), tabTitle(hub, 2));

        StatusTabFragment<?> videos = WhtsappStatusMainActivity.videoFragment;
        StatusTabFragment<?> photos = WhtsappStatusMainActivity.imageFragment;
        assertEquals(2, videos.recyclerView.getAdapter().getItemCount());
        assertEquals("new.MP4", path(videos, 0));
        assertEquals("old.mp4", path(videos, 1));
        assertEquals(1, photos.recyclerView.getAdapter().getItemCount());
        assertEquals("pic.jpg", path(photos, 0));
    }

    @Test
    public void saveCopiesIntoTheSavedFolderShareSendsItAndSavedListsIt() throws Exception {
        write(statuses, "pic.jpg", 1000);
        WhtsappStatusMainActivity hub = openHubWithPermission();
        RecyclerView photos = WhtsappStatusMainActivity.imageFragment.recyclerView;

        MediaItemHolder cell = cell(photos, 0);
        // Saving copies the file unchanged into the saved folder; the row's button then carries
        // the delete drawable as its tag.
        cell.downloadImage.performClick();
        File copy = new File(saved, "pic.jpg");
        assertTrue(copy.exists());
        assertEquals("pic.jpg", new String(Files.readAllBytes(copy.toPath())));
        // The cell is fetched again because the save rebinds the row.
        assertEquals(R.drawable.ic_delete, cell(photos, 0).downloadImage.getTag());

        cell(photos, 0).shareImage.performClick();
        Intent chooser = shadowOf(hub).getNextStartedActivity();
        // Sharing opens a chooser that wraps an ACTION_SEND with an image type and a stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        WhtsappStatusMainActivity.viewPager.setCurrentItem(2);
        idle();
        assertEquals(1, FragmentWhtsappSaved.mediaAdapter.getItemCount());
        assertEquals(copy.getAbsolutePath(), FragmentWhtsappSaved.mediaItems.get(0).getSourcePath());
        // Once a copy exists, the saved tab lists it and hides its help list.
        assertEquals(View.GONE, WhtsappStatusMainActivity.savedFragment.helpRecyclerView.getVisibility());
    }

    @Test
    public void deleteRemovesTheSavedCopyAfterConfirming() throws Exception {
        File source = write(statuses, "clip.mp4", 1000);
        // A copy already in the saved folder makes the row start in delete mode.
        File copy = write(saved, "clip.mp4", 1000);
        openHubWithPermission();
        RecyclerView videos = WhtsappStatusMainActivity.videoFragment.recyclerView;

        MediaItemHolder cell = cell(videos, 0);
        assertEquals(R.drawable.ic_delete, cell.downloadImage.getTag());
        cell.downloadImage.performClick();
        assertTrue("nothing is deleted before confirming", copy.exists());
        confirmDialog();
        assertFalse(copy.exists());
        // Only the saved copy goes; the status it came from stays.
        assertTrue(source.exists());
        assertEquals(R.drawable.icon_download_thumb, cell(videos, 0).downloadImage.getTag());
    }

    @Test
    public void longPressSelectsAndFurtherTapsAddToTheSelection() throws Exception {
        write(statuses, "a.mp4", 3000);
        write(statuses, "b.mp4", 2000);
        write(statuses, "c.mp4", 1000);
        WhtsappStatusMainActivity hub = openHubWithPermission();
        RecyclerView videos = WhtsappStatusMainActivity.videoFragment.recyclerView;

        // A long press starts the action mode with one item selected.
        assertTrue(cell(videos, 0).thumbImage.performLongClick());
        assertNotNull(FragmentWhtsappVideo.actionMode);
        assertEquals("1 " + hub.getString(R.string.selected), FragmentWhtsappVideo.actionMode.getTitle().toString());
        MediaItemHolder second = cell(videos, 1);
        // Every other row switches from its action buttons to its selection layout.
        assertEquals(View.VISIBLE, second.selectionLayout.getVisibility());
        assertEquals(View.GONE, second.actionLayout.getVisibility());

        second.overlayImage.performClick();
        // Tapping either the overlay or the selection layout adds a row, bringing the count to
        // three.
        cell(videos, 2).selectionLayout.performClick();
        assertEquals("3 " + hub.getString(R.string.selected), FragmentWhtsappVideo.actionMode.getTitle().toString());
        // While selecting, a tap must not open the player.
        assertEquals("no player opens while selecting", null, shadowOf(hub).getNextStartedActivity());

        FragmentWhtsappVideo.actionMode.finish();
        // Finishing the mode must clear the static reference and bring back each row's action
        // buttons.
        assertNull(FragmentWhtsappVideo.actionMode);
        assertEquals(View.VISIBLE, cell(videos, 1).actionLayout.getVisibility());
    }

    @Test
    public void savedActionModeSelectsAllSharesAndDeletesTheSelection() throws Exception {
        // The newer a.jpg (2000) sorts to row 0, ahead of b.mp4 (1000).
        File first = write(saved, "a.jpg", 2000);
        File second = write(saved, "b.mp4", 1000);
        WhtsappStatusMainActivity hub = openHubWithPermission();
        WhtsappStatusMainActivity.viewPager.setCurrentItem(2);
        RecyclerView list = WhtsappStatusMainActivity.savedFragment.mediaRecyclerView;
        assertEquals(2, list.getAdapter().getItemCount());

        ((SavedMediaItemHolder) holder(list, 0)).thumbImage.performLongClick();
        FragmentWhtsappSaved.actionMode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        assertEquals(2, FragmentWhtsappSaved.mediaAdapter.getSelectedCount());
        FragmentWhtsappSaved.actionMode.getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent share = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // Sharing all selected files sends ACTION_SEND_MULTIPLE with both streams, then closes the
        // mode.
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertNull("sharing closes the bar", FragmentWhtsappSaved.actionMode);

        ((SavedMediaItemHolder) holder(list, 1)).thumbImage.performLongClick();
        FragmentWhtsappSaved.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        confirmDialog();
        // Deletion waits for confirmation and removes only the selected file and its row.
        assertFalse(second.exists());
        assertTrue("only the selection is deleted", first.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertNull(FragmentWhtsappSaved.actionMode);
    }

    @Test
    public void emptySavedTabShowsHelpAndItsMenuOpensWhatsAppOrTheFourHelpCards() throws Exception {
        // Nothing is written to the saved folder, so the saved tab finds no folder at all.
        WhtsappStatusMainActivity hub = openHubWithPermission();
        WhtsappStatusMainActivity.viewPager.setCurrentItem(2);
        idle();
        RecyclerView help = WhtsappStatusMainActivity.savedFragment.helpRecyclerView;
        assertEquals("a missing saved folder shows the help", View.VISIBLE, help.getVisibility());
        assertEquals(4, help.getAdapter().getItemCount());

        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        // Registers a launcher activity for com.whatsapp so the menu's launch intent can resolve
        // to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, launcher);
        shadowOf(hub).clickMenuItem(R.id.action_whtsapp);
        assertEquals("com.whatsapp", shadowOf(hub).getNextStartedActivity().getComponent().getPackageName());

        shadowOf(hub).clickMenuItem(R.id.action_help);
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(WhtsappHelpActivity.class.getName(), next.getComponent().getClassName());
        WhtsappHelpActivity helpScreen = Robolectric.buildActivity(WhtsappHelpActivity.class, next).setup().get();
        RecyclerView cards = helpScreen.findViewById(R.id.rv_helps);
        int[] titles = {R.string.whtsapp_help1, R.string.whtsapp_help2, R.string.whtsapp_help3, R.string.whtsapp_help4};
        assertEquals(4, cards.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            // Each card is scrolled into view first, since only laid-out rows have holders.
            cards.scrollToPosition(i);
            HelpAdapter.HelpViewHolder card = holder(cards, i);
            assertEquals(helpScreen.getString(titles[i]), card.tvHelp.getText().toString());
        }
        cards.scrollToPosition(0);
        HelpAdapter.HelpViewHolder card = holder(cards, 0);
        // The card's picture arrives after binding, so the test waits for a drawable to appear.
        TestSupport.idleUntil(50, 0, 50, () -> card.ivHelp.getDrawable() != null);
        assertNotNull("the card shows its picture", card.ivHelp.getDrawable());
    }

    @Test
    public void viewerPagesSavesDeletesSharesAndSetsTheCurrentItemAsStatus() throws Exception {
        write(statuses, "first.jpg", 2000);
        write(statuses, "second.jpg", 1000);
        WhtsappStatusMainActivity hub = openHubWithPermission();
        RecyclerView photos = WhtsappStatusMainActivity.imageFragment.recyclerView;
        // Tapping a photo thumbnail opens WhtsappVideoPlayerActivity, despite the name, for images
        // too.
        cell(photos, 0).thumbImage.performClick();
        Intent open = shadowOf(hub).getNextStartedActivity();
        assertEquals(WhtsappVideoPlayerActivity.class.getName(), open.getComponent().getClassName());

        WhtsappVideoPlayerActivity viewer = Robolectric.buildActivity(WhtsappVideoPlayerActivity.class, open).setup().get();
        // Paging to 1 must move currentFile to second.jpg (1000), which sorts after first.jpg
        // (2000).
        viewer.recyclerView.scrollToPosition(1);
        idle();
        assertEquals("second.jpg", viewer.currentFile.getName());
        TextView label = viewer.findViewById(R.id.txtDelete);
        assertEquals(viewer.getString(R.string.download), label.getText().toString());

        // Saving in the viewer copies only the current file and relabels the button from download
        // to delete.
        viewer.findViewById(R.id.imgDelete).performClick();
        File copy = new File(saved, "second.jpg");
        assertTrue(copy.exists());
        assertFalse(new File(saved, "first.jpg").exists());
        assertEquals(viewer.getString(R.string.delete), label.getText().toString());

        viewer.findViewById(R.id.imgShareStatus).performClick();
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        // Setting as status targets the com.whatsapp package and carries the file as a stream.
        viewer.findViewById(R.id.imgSetStatus).performClick();
        Intent status = shadowOf(viewer).getNextStartedActivity();
        assertEquals("com.whatsapp", status.getPackage());
        assertNotNull(status.getParcelableExtra(Intent.EXTRA_STREAM));

        // With the copy saved, the same button now deletes it after confirmation.
        viewer.findViewById(R.id.imgDelete).performClick();
        confirmDialog();
        assertFalse(copy.exists());
        assertTrue(viewer.isFinishing());
        // The viewer finishes with -1, the value of Activity.RESULT_OK.
        assertEquals(-1, shadowOf(viewer).getResultCode());
    }

    @Test
    public void savedTabListsEachFileOnceWhenTheHubOpensAgain() throws Exception {
        write(saved, "a.jpg", 1000);
        openHubWithPermission();
        assertEquals(1, FragmentWhtsappSaved.mediaAdapter.getItemCount());
        // Opening the hub again must not add the saved file to the static list a second time.
        openHubWithPermission();
        assertEquals(1, FragmentWhtsappSaved.mediaAdapter.getItemCount());

        // A new saved page made primary before its view exists has nothing to reload yet.
        new FragmentWhtsappSaved().setUserVisibleHint(true);
        assertEquals(1, FragmentWhtsappSaved.mediaItems.size());
    }

    @Test
    public void aVideoStatusWhoseSavedFolderCannotBeMade() throws Exception {
        write(statuses, "clip.mp4", 1000);
        // A plain file takes the saved folder's name, so that folder can never be created.
        write(saved.getParentFile(), saved.getName(), 1000);
        WhtsappStatusMainActivity hub = openHubWithPermission();
        RecyclerView videos = WhtsappStatusMainActivity.videoFragment.recyclerView;
        cell(videos, 0).downloadImage.performClick();
        // The download fails with a toast, and the button keeps its download drawable.
        assertEquals(hub.getString(R.string.download_files_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_download_thumb, cell(videos, 0).downloadImage.getTag());

        cell(videos, 0).thumbImage.performClick();
        WhtsappVideoPlayerActivity viewer = Robolectric.buildActivity(WhtsappVideoPlayerActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        // The viewer must still set up its pages even though the saved folder is unusable.
        assertNotNull("the pages are set up", viewer.recyclerView.getAdapter());
        TextView label = viewer.findViewById(R.id.txtDelete);
        assertEquals(viewer.getString(R.string.download), label.getText().toString());

        viewer.findViewById(R.id.imgSetStatus).performClick();
        assertEquals("video/*", shadowOf(viewer).getNextStartedActivity().getType());

        viewer.findViewById(R.id.imgDelete).performClick();
        // Saving from the viewer fails the same way, and the label stays at download.
        assertEquals(viewer.getString(R.string.download_files_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(viewer.getString(R.string.download), label.getText().toString());
    }
}
