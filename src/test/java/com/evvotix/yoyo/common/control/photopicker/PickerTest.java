/*
 * Robolectric tests for the custom photo gallery. Gallery is registered as the media content
 * provider and answers every query with two albums, Camera and Screenshots, each holding one real
 * JPEG written to the cache directory in setUp. The avatar test picks one photo in crop mode,
 * plays the crop step by writing the output file itself, and expects that cropped path back. The
 * feed test ticks one photo in each album across an album switch and expects both paths back in
 * pick order.
 */
package com.evvotix.yoyo.common.control.photopicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.TestEnv;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /** The device's image index: two albums, one photo in each. */
    public static class Gallery extends ContentProvider {
        /**
         * Set in setUp before the provider is registered, and read on each query.
         */
        static String photo, screenshot;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Selection, arguments and order are ignored, so every query returns both albums.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] album : new String[][]{{"Camera", photo}, {"Screenshots", screenshot}}) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    // The album-name column gets the album, the data column the file path, and any
                    // other requested column the value 1.
                    row[i] = column.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? album[0]
                            : column.equals(MediaStore.Images.Media.DATA) ? album[1] : 1;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes a 40 by 30 JPEG at quality 90, creating parent folders, so the paths exist and
     * decode.
     */
    private static void writeJpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Before
    public void setUp() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/Camera/a.jpg");
        writeJpeg(photo);
        Gallery.photo = photo.getPath();
        File screenshot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/Screenshots/b.jpg");
        writeJpeg(screenshot);
        Gallery.screenshot = screenshot.getPath();
        // Registered under the "media" authority so MediaStore image queries reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
    }

    @Test
    public void theAvatarPickShowsTheGalleryAndReturnsTheCroppedPhoto() throws Exception {
        Intent pick = new Intent("com.evvotix.yoyo.ACTION_PICK").putExtra("max_photos", 1).putExtra("crop", true)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The pick action must resolve to ACCustomGallery through the app's manifest.
        assertEquals(ACCustomGallery.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(pick, 0).activityInfo.name);

        ACCustomGallery gallery = Robolectric.buildActivity(ACCustomGallery.class, pick).setup().get();
        GridView grid = gallery.findViewById(R.id.gridGallery);
        // The grid fills asynchronously, so the test waits for at least two items before using
        // position 1.
        TestEnv.idleUntil(() -> grid.getAdapter().getCount() > 1);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.imgQueue).performClick();

        // In crop mode, tapping the photo starts a crop for result on that photo's file instead of
        // returning at once.
        ShadowActivity.IntentForResult crop = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(new File(Gallery.photo)), crop.intent.getData());
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The test writes the file the crop was told to produce, as a crop app would.
        writeJpeg(cropped);
        shadowOf(gallery).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // Only the cropped file's path is returned, not the original photo.
        assertArrayEquals(new String[]{cropped.getPath()}, shadowOf(gallery).getResultIntent().getStringArrayExtra("photos"));
    }

    @Test
    public void theFeedPickReturnsThePhotosPickedInEachAlbum() throws Exception {
        // Crop is off and up to nine photos may be picked.
        Intent pick = new Intent("com.evvotix.yoyo.ACTION_MULTIPLE_PICK").putExtra("max_photos", 9).putExtra("crop", false);
        ACCustomGallery gallery = Robolectric.buildActivity(ACCustomGallery.class, pick).setup().get();
        GridView grid = gallery.findViewById(R.id.gridGallery);
        TestEnv.idleUntil(() -> grid.getAdapter().getCount() > 2);
        // Ticks the Camera photo at grid position 1.
        TestEnv.click(grid.getAdapter().getView(1, null, grid).findViewById(R.id.imgQueueMultiSelected));

        ListView albums = gallery.findViewById(R.id.folderListView);
        // Selecting Screenshots reloads the grid with that album's single photo at position 0.
        albums.performItemClick(null, 2, 2); // Screenshots
        TestEnv.idleUntil(() -> grid.getAdapter().getCount() == 1);
        TestEnv.click(grid.getAdapter().getView(0, null, grid).findViewById(R.id.imgQueueMultiSelected));
        // Sending returns every tick, including those made in the previous album.
        TestEnv.click(gallery.findViewById(R.id.pick_btn_send));

        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertArrayEquals(new String[]{Gallery.photo, Gallery.screenshot}, shadowOf(gallery).getResultIntent().getStringArrayExtra("photos"));
    }
}
