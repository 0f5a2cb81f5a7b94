/*
 * Robolectric tests for the image picker. A MediaStore provider registered in the test holds two
 * images in one album, and a third file exists only in the status folder on disk. Each test opens
 * the picker with a "NoOfImages" limit and an "isFrom" source, waits until the image adapter
 * exists, and taps rows. It then checks the counter and the order in which picks are copied into
 * MyApplication.imageList. It also checks which activity Done starts, or the OK result it returns,
 * for each source. The images held by the application singleton are cleared before each test and
 * the provider is shut down after it.
 */
package com.peltania.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Eldero.activity.SuitEditorActivity;
import com.application.MyApplication;
import com.lormeza.neon.photo.editor.R;
import com.lormeza.neon.photo.editor.activity.DripEffectActivity;
import com.sylevia.activity.FrameEditorActivity;
import com.sylevia.activity.FrameTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectionActivityTest {

    /**
     * Registered under MediaStore.AUTHORITY, so the picker's media queries reach this provider.
     */
    private MediaStoreProvider mediaStore;
    private String beach1;
    private String beach2;

    @Before
    public void placeImages() throws Exception {
        // Permissions are granted up front so the picker reads storage without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The application object outlives each test, so picks from an earlier test are cleared.
        MyApplication.getInstance().getImages().clear();
        File root = Environment.getExternalStorageDirectory();
        beach1 = addToMediaStore(new File(root, "Pictures/Beach/b1.jpg"), "77", "Beach");
        beach2 = addToMediaStore(new File(root, "Pictures/Beach/b2.jpg"), "77", "Beach");
        // This file is written to disk but not added to the provider, so it shows up only through
        // the status album.
        writeJpeg(new File(root, "WhatsApp/Media/.Statuses/s1.jpg"));
    }

    @After
    public void closeMediaStore() {
        mediaStore.shutdown();
    }

    @Test
    public void listsTheAlbumsAndGoesOnToTheFrameEditor() {
        ImageSelectionActivity picker = open("DP_MAKER", 1).get();

        // The status folder ("-1") sorts before the MediaStore album and is shown first.
        assertEquals(2, picker.albumRecycler.getAdapter().getItemCount());
        assertEquals("Whatsapp Status", albumName(picker, 0));
        assertEquals("Beach", albumName(picker, 1));
        // The picker starts on the first album, the status folder with its one image.
        assertEquals(1, picker.imageAlbumRecycler.getAdapter().getItemCount());

        click(picker.albumRecycler, 1);
        assertEquals(2, picker.imageAlbumRecycler.getAdapter().getItemCount());
        assertEquals(1, picker.selectedRecycler.getAdapter().getItemCount());
        // Newest path first: b2, b1.
        click(picker.imageAlbumRecycler, 1);
        // The counter reads picked/limit.
        assertEquals("1/1", picker.counterView.getText().toString());
        assertEquals(beach1, picker.tempPaths.get(0));

        // Done copies the picked paths into MyApplication.imageList and, for this source, starts
        // the frame editor.
        picker.doneButton.performClick();
        assertEquals(1, MyApplication.imageList.size());
        assertEquals(beach1, MyApplication.imageList.get(0).imagePath);
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(FrameEditorActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void doneGoesBackOrOnByWhereThePickerWasOpenedFrom() {
        // Each source is paired with its destination. A null destination means Done starts nothing
        // and returns RESULT_OK to the caller; every source finishes the picker.
        String[] from = {"MEN_SUIT_EDITOR", "DripMainActivity", "Drip", "DP_MAKER_Editor", "PHOTO_EDITOR"};
        Class<?>[] to = {SuitEditorActivity.class, DripEffectActivity.class, DripEffectActivity.class, null, null};
        for (int i = 0; i < from.length; i++) {
            // Cleared on every pass, because the previous Done filled the shared list.
            MyApplication.getInstance().getImages().clear();
            ImageSelectionActivity picker = open(from[i], 1).get();
            // The default album holds the single status image, and one pick meets the limit of 1.
            click(picker.imageAlbumRecycler, 0);
            picker.doneButton.performClick();

            Intent next = shadowOf(picker).getNextStartedActivity();
            if (to[i] == null) {
                assertNull(next);
                assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            } else {
                assertEquals(from[i], to[i].getName(), next.getComponent().getClassName());
            }
            assertTrue(from[i], picker.isFinishing());
        }
    }

    @Test
    public void doneShortOfTheLimitStays() {
        // Limit 2: after one pick Done shows a toast and the picker stays open. After a second
        // pick the list is in pick order: b2 (row 0), then b1.
        ImageSelectionActivity picker = open("DP_MAKER", 2).get();
        click(picker.albumRecycler, 1);
        click(picker.imageAlbumRecycler, 0);
        assertEquals("1/2", picker.counterView.getText().toString());

        picker.doneButton.performClick();
        assertEquals("Please select image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertFalse(picker.isFinishing());

        click(picker.imageAlbumRecycler, 1);
        picker.doneButton.performClick();
        assertEquals(beach2, MyApplication.imageList.get(0).imagePath);
        assertEquals(beach1, MyApplication.imageList.get(1).imagePath);
        assertEquals(FrameEditorActivity.class.getName(),
                shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds and sets up the picker, then waits until imageAdapter is non-null, because every test
     * uses the adapters as soon as this returns.
     */
    private static ActivityController<ImageSelectionActivity> open(String from, int count) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSelectionActivity.class)
                .putExtra("NoOfImages", count).putExtra("isFrom", from);
        final ActivityController<ImageSelectionActivity> controller =
                Robolectric.buildActivity(ImageSelectionActivity.class, intent).setup();
        FrameTestServer.waitUntil(() -> controller.get().imageAdapter != null);
        return controller;
    }

    /**
     * Writes the file before adding its provider row, so the row points at a real image. Returns
     * the absolute path the picker is expected to report.
     */
    private static String addToMediaStore(File file, String bucketId, String bucketName) throws Exception {
        writeJpeg(file);
        MediaStoreProvider.add(file, bucketId, bucketName);
        return file.getAbsolutePath();
    }

    /**
     * Creates parent folders, then writes a 40x30 bitmap as JPEG at quality 90. try-with-resources
     * closes the stream.
     */
    private static void writeJpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Returns the album label shown in a bound row. This needs the row to have been laid out
     * already.
     */
    private static String albumName(ImageSelectionActivity picker, int position) {
        RecyclerView.ViewHolder holder = picker.albumRecycler.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(R.id.tvAlbumName)).getText().toString();
    }

    /**
     * Idles the main looper first so pending adapter updates bind the rows, and again afterwards
     * so work posted by the click runs before the assertions.
     */
    private static void click(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
