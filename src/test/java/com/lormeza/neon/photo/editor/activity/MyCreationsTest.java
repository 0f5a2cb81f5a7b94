/*
 * Robolectric tests for the saved-creations screens: the tabbed category screen, both image
 * viewers, the multi-select creations list, the share screen and settings. Each test writes small
 * PNGs into the folders that ImageUtils defines and starts an activity. It then clicks views or
 * menu items and checks the intents the shadow records, the files left on disk and the adapter
 * counts. Several classes keep static state: the storage folders, FileProvider roots, the
 * PreferenceStore singleton, MyCreationActivity.selectedPositions and imagePaths. setUp resets
 * that state so each test starts from empty folders whatever order the tests run in.
 */
package com.lormeza.neon.photo.editor.activity;

import static com.lormeza.neon.photo.editor.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.frame.tabs.CategoryFragment;
import app.photo.util.ImageUtils;
import app.prefs.PreferenceStore;

import com.google.android.material.tabs.TabLayout;
import com.lormeza.neon.photo.editor.R;
import com.lormeza.neon.photo.editor.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyCreationsTest {
    private Application app;

    /**
     * Runs before every test, so each one starts from an empty app folder.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // ImageUtils fixes its folders once per class load; this test's storage is made that folder,
        // emptied, and FileProvider (which keeps its roots per authority) and PreferenceStore
        // (a singleton over the first test's context) start afresh.
        ImageUtils.storageDir.mkdirs();
        // After this, Environment.getExternalStorageDirectory() and ImageUtils.storageDir are the
        // same root, so paths built from either one agree.
        ShadowEnvironment.setExternalStorageDirectory(ImageUtils.storageDir.toPath());
        deleteAll(ImageUtils.appDir);
        TestSupport.clearFileProviderRoots();
        PreferenceStore.instance = null;
        // selectedPositions is static, so a selection left by an earlier test would break the
        // exact-list assertion in the long-press test.
        MyCreationActivity.selectedPositions.clear();
    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty directory. listFiles returns
     * null for a plain file or a missing path, which ends the recursion there. A failed delete is
     * ignored.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /**
     * Creates the folder chain and writes a 4x4 ARGB bitmap as a PNG through TestSupport.writePng.
     * It returns the file so tests can check whether it still exists and compare its path with
     * what the screens report.
     */
    private static File png(File folder, String name) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        TestSupport.writePng(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), file);
        return file;
    }

    /**
     * Assumes the most recent dialog is the AlertDialog that asks for delete confirmation. After
     * clicking the positive button it idles the main looper, so work posted by the click has run
     * before the assertions.
     */
    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * A RecyclerView creates view holders only during layout. Measuring at exactly 1080x1920 and
     * laying out makes findViewHolderForAdapterPosition return a holder for every visible row. A
     * position off screen would still return null.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * The share actions wrap their send intent in a chooser. This helper asserts that the next
     * started activity is the chooser and unwraps EXTRA_INTENT. Each call takes one entry off the
     * shadow's queue of started activities.
     */
    private static Intent sharedIntent(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Returns the folder path relative to the root. For example, root /s and folder /s/A/B give
     * "A/B", which lets a folder under storageDir be compared with one under external storage.
     */
    private static String relative(File root, File folder) {
        return root.toPath().relativize(folder.toPath()).toString();
    }

    @Test
    public void tabsListEachFolderOpenShareAndDelete() throws Exception {
        // A bare host activity that only provides a Context for the ImageUtils save methods.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        File[] tabFolders = {ImageUtils.syleViaDir, ImageUtils.dripArtDir, ImageUtils.eldeRoDir};
        String[] saved = {ImageUtils.saveSyleViaPhoto(host, bitmap), ImageUtils.saveDripMakerPhoto(host, bitmap),
                ImageUtils.saveEldeRoPhoto(host, bitmap)};
        // For each save method, the parent of the saved file (relative to external storage) must
        // equal the matching tab folder (relative to storageDir). The files are then deleted so
        // they do not show up in the tab lists checked below.
        for (int i = 0; i < 3; i++) {
            File file = new File(saved[i]);
            assertEquals("the tab reads the folder the save writes",
                    relative(ImageUtils.storageDir, tabFolders[i]),
                    relative(Environment.getExternalStorageDirectory(), file.getParentFile()));
            file.delete();
        }
        // Both files are in the same folder with timestamped names. The tab is expected to list
        // the later name first, as the paths assertion below shows.
        File dpOld = png(ImageUtils.syleViaDir, "DpPhoto-20240101000000.png");
        File dpNew = png(ImageUtils.syleViaDir, "DpPhoto-20240202000000.png");
        File drip = png(ImageUtils.dripArtDir, "DpPhoto-20240303000000.png");

        // isSelectedFrom 1 opens the screen on the second tab, which the tab and pager assertions
        // confirm.
        MyCreationCategory screen = Robolectric.buildActivity(MyCreationCategory.class,
                new Intent(app, MyCreationCategory.class).putExtra("isSelectedFrom", 1)).setup().get();
        idle();
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Bg Changer", tabs.getTabAt(2).getText().toString());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());

        // Fragments are matched by title, so the test does not depend on the order the fragment
        // manager keeps them in.
        CategoryFragment dpTab = null, dripTab = null, bgTab = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof CategoryFragment)) continue;
            CategoryFragment tab = (CategoryFragment) fragment;
            if (tab.title.equals("DP Maker")) dpTab = tab;
            if (tab.title.equals("Drip Art")) dripTab = tab;
            if (tab.title.equals("Bg Changer")) bgTab = tab;
        }
        assertEquals(Arrays.asList(dpNew.getPath(), dpOld.getPath()), dpTab.paths);
        assertEquals(Arrays.asList(drip.getPath()), dripTab.paths);
        // Nothing was written to the Bg Changer folder, so its adapter is empty and its empty view
        // shows. The Drip Art tab has one file, so its empty view is hidden.
        assertEquals(0, bgTab.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, bgTab.emptyView.getVisibility());
        assertEquals(View.GONE, dripTab.emptyView.getVisibility());

        // Row 1 of the DP tab holds dpOld, because the newer file sorts to row 0.
        View dpRow = row(dpTab.recyclerView, 1).itemView;
        dpRow.findViewById(R.id.ivShareImage).performClick();
        Intent send = sharedIntent(screen);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream must be a FileProvider URI under the authority package name +
        // ".provider", not a file URI.
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".provider", dpOld),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Tapping the preview opens the category viewer with the tapped position, the tab title
        // and the tab's whole path list.
        dpRow.findViewById(R.id.gallery_image_preview_item).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(CreationViewerActivityCategory.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("id", -1));
        assertEquals("DP Maker", open.getStringExtra("isFromMain"));
        assertEquals(dpTab.paths, open.getSerializableExtra("arr_list"));

        // Delete first shows a dialog. The file must survive until confirm() clicks the positive
        // button; after that the list empties and the empty view returns.
        row(dripTab.recyclerView, 0).itemView.findViewById(R.id.ivDeleteImage).performClick();
        idle();
        assertTrue("nothing is deleted before the confirmation", drip.exists());
        confirm();
        assertFalse(drip.exists());
        assertEquals(0, dripTab.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, dripTab.emptyView.getVisibility());
    }

    @Test
    public void viewerDeletingTheFirstImageShowsTheNextOne() throws Exception {
        // MyCreationActivity.imagePaths is static and is filled before launch, so the viewer
        // starts on this three-image list.
        File folder = new File(Environment.getExternalStorageDirectory(), "pics");
        File a = png(folder, "a.png"), b = png(folder, "b.png"), c = png(folder, "c.png");
        MyCreationActivity.imagePaths = new ArrayList<>(Arrays.asList(a.getPath(), b.getPath(), c.getPath()));
        CreationViewerActivity viewer = Robolectric.buildActivity(CreationViewerActivity.class,
                new Intent(app, CreationViewerActivity.class).putExtra("id", 0).putExtra("isFromMain", false))
                .setup().get();
        idle();
        ViewPager pager = viewer.findViewById(R.id.pager);

        // Deleting at index 0 removes a. The pager then shows b, which has moved to index 0.
        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        idle();
        confirm();
        assertFalse(a.exists());
        assertEquals(Arrays.asList(b.getPath(), c.getPath()), viewer.imagePaths);
        assertEquals(b.getPath(), viewer.imagePaths.get(pager.getCurrentItem()));

        // Moves to the last item (c, now index 1). After it is deleted the pager falls back to b,
        // and b stays on disk.
        pager.setCurrentItem(1);
        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        confirm();
        assertFalse(c.exists());
        assertEquals(b.getPath(), viewer.imagePaths.get(pager.getCurrentItem()));
        assertTrue(b.exists());
    }

    @Test
    public void tabViewerSharesToAnAppOrAnyAndLeavesToTheTabAfterTheLastDelete() throws Exception {
        File only = png(ImageUtils.dripArtDir, "DpPhoto-20240101000000.png");
        CreationViewerActivityCategory viewer = Robolectric.buildActivity(CreationViewerActivityCategory.class,
                new Intent(app, CreationViewerActivityCategory.class)
                        .putExtra("arr_list", new ArrayList<>(Arrays.asList(only.getPath())))
                        .putExtra("id", 0).putExtra("isFromMain", "Drip Art")).setup().get();
        idle();
        // The action bar title comes from the isFromMain extra.
        assertEquals("Drip Art", viewer.getSupportActionBar().getTitle());
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".provider", only);

        // No package is installed yet, so the direct share shows a toast and starts nothing.
        viewer.findViewById(R.id.imgWhatsAppShare).performClick();
        assertEquals("Please Install Whatsapp", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(viewer).getNextStartedActivity());

        // Registering the package in the shadow package manager lets the same click start a
        // chooser whose send intent targets that package.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        viewer.findViewById(R.id.imgWhatsAppShare).performClick();
        Intent send = sharedIntent(viewer);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The more-share intent carries no package, so any app can handle it. It uses the same
        // URI.
        viewer.findViewById(R.id.imgMoreShare).performClick();
        send = sharedIntent(viewer);
        assertNull(send.getPackage());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Deleting the only image finishes the viewer without starting any activity.
        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        confirm();
        assertFalse(only.exists());
        assertTrue(viewer.isFinishing());
        assertNull("back to the tab, not a new main screen", shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void myCreationSelectsByLongPressThenSharesAndDeletesTheSelection() throws Exception {
        // The folder is built from string resources rather than from ImageUtils, so it checks that
        // the list reads the same location.
        File dp = new File(Environment.getExternalStorageDirectory(),
                app.getString(R.string.folder_name) + "/" + app.getString(R.string.folder_name_dp_maker));
        png(dp, "1.png");
        png(dp, "2.png");
        png(dp, "3.png");
        MyCreationActivity screen = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The adapter is set only after some idling, so the test polls until it exists before
        // counting rows.
        TestSupport.idleUntil(100, 0, 20, () -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        // A copy of the static list, taken before the deletion changes it.
        ArrayList<String> shown = new ArrayList<>(MyCreationActivity.imagePaths);

        // A long press enters selection mode and shows the delete menu item. The following taps
        // and the select button on row 0 must leave exactly position 2 selected.
        row(list, 0).itemView.findViewById(R.id.gallery_image_preview_item).performLongClick();
        assertTrue(screen.deleteMenuItem.isVisible());
        row(list, 2).itemView.findViewById(R.id.gallery_image_preview_item).performClick();
        row(list, 2).itemView.findViewById(R.id.gallery_image_preview_item).performClick();
        row(list, 0).itemView.findViewById(R.id.imgbtn_select).performClick();
        assertEquals(Arrays.asList(2), MyCreationActivity.selectedPositions);

        // Multi-share sends ACTION_SEND_MULTIPLE with one FileProvider URI for each selected row.
        shadowOf(screen).clickMenuItem(R.id.action_Share);
        Intent send = sharedIntent(screen);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Arrays.asList(FileProvider.getUriForFile(app, app.getPackageName() + ".provider",
                new File(shown.get(2)))), streams);

        // Only the selected file is deleted, the list shrinks to two, and the delete item is
        // hidden again.
        shadowOf(screen).clickMenuItem(R.id.action_Detele);
        confirm();
        assertFalse(new File(shown.get(2)).exists());
        assertTrue(new File(shown.get(0)).exists());
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(screen.deleteMenuItem.isVisible());
    }

    @Test
    public void shareScreenSharesAndBackOpensTheTabOfItsSource() throws Exception {
        File picture = png(ImageUtils.eldeRoDir, "DpPhoto-20240101000000.png");
        // isFrom 2 records which tab the image came from. Back must reopen the category screen on
        // that tab.
        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class,
                new Intent(app, ShareImageActivity.class).putExtra("imgPath", picture.getPath()).putExtra("isFrom", 2))
                .setup().get();
        // This share starts its intent directly with a fixed package, not through a chooser.
        share.findViewById(R.id.ivInstagram).performClick();
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".provider", picture),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        share.findViewById(R.id.ivShareMore).performClick();
        assertNull(sharedIntent(share).getPackage());

        share.onBackPressed();
        assertTrue(share.isFinishing());
        Intent back = shadowOf(share).getNextStartedActivity();
        assertEquals(MyCreationCategory.class.getName(), back.getComponent().getClassName());
        // Launching the category screen with the intent that back produced selects tab 2, which
        // ties isFrom to the tab index.
        MyCreationCategory tabs = Robolectric.buildActivity(MyCreationCategory.class, back).setup().get();
        assertEquals(2, ((TabLayout) tabs.findViewById(R.id.tabs)).getSelectedTabPosition());
    }

    @Test
    public void settingsShowsTheVersionStoresTheSwitchAndSendsItsIntents() {
        // The notification switch starts checked. Tapping its row stores "0" in the
        // photo_frame_pref file.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("1.0", settings.versionText.getText().toString());
        assertTrue(settings.notificationSwitch.isChecked());
        settings.findViewById(R.id.llNotification).performClick();
        assertEquals("0", app.getSharedPreferences("photo_frame_pref", 0).getString("PREF_IS_NOTIFICATION_ACTIVE", null));
        // Dropping the singleton makes the second settings screen read the stored value instead of
        // a cached instance.
        PreferenceStore.instance = null;
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(again.notificationSwitch.isChecked());

        settings.findViewById(R.id.llMycreation).performClick();
        assertEquals(MyCreationCategory.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.llShareApp).performClick();
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text must end with the store id of this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + app.getPackageName()));
        settings.findViewById(R.id.llRateUs).performClick();
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.llMoreapps).performClick();
        assertEquals("market", shadowOf(settings).getNextStartedActivity().getData().getScheme());
    }
}
