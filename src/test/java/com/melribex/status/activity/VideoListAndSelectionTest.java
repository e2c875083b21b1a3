/*
 * Robolectric tests of the launcher's video list and of image selection. The first test writes
 * .mp4 files into the app's video folder and drives delete, play and share on the list rows. The
 * second registers FakeMedia under the media authority so the selection screen reads two written
 * JPEGs, then checks what tapping them adds to the shared selectedImages list and where Done
 * leads.
 */
package com.melribex.status.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.exampleqwe.foldergallery.MyApplication;
import com.melribex.status.R;
import com.melribex.status.data.ImageData;
import com.melribex.status.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoListAndSelectionTest {

    /** Serves MediaStore image rows whose _data paths are set by the test. */
    public static class FakeMedia extends ContentProvider {
        /**
         * Static so each test can set it before registration; query throws if it is still null.
         */
        static String[] paths;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String sort) {
            // Only the _data column is served; projection, selection and sort order are ignored,
            // so every query returns all paths in array order.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            for (String path : paths) cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void idle() {
        // Runs everything queued on the main looper, such as list loads and dialog results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File write(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Any small valid JPEG will do; the content is never checked.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Searches only the rows currently attached to the RecyclerView, matched by the name text.
     */
    private static View row(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.tvVideoName)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void launcherListsPlaysSharesAndDeletesVideos() throws Exception {
        // The folder the launcher lists videos from.
        String dir = FileUtils.getPath(MyApplication.getInstance());
        File first = write(new File(dir, "first.mp4"));
        File second = write(new File(dir, "second.mp4"));
        write(new File(dir, "note.txt"));   // only .mp4 files are listed
        fv_LauncherActivity activity = Robolectric.setupActivity(fv_LauncherActivity.class);
        idle();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rvVideoList);
        // Two rows: the .txt file is skipped.
        assertEquals(2, rv.getChildCount());
        // Delete the row at position 0, so the kept row moves from position 1 to 0.
        File deleted = rv.getChildAdapterPosition(row(rv, "first.mp4")) == 0 ? first : second;
        File kept = deleted == first ? second : first;
        View delRow = row(rv, deleted.getName());

        // Delete asks first: Cancel keeps the file, Delete removes file and row.
        delRow.findViewById(R.id.ivDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idle so any work posted by the dialog runs before the file check.
        idle();
        assertTrue(deleted.exists());
        delRow.findViewById(R.id.ivDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(deleted.exists());
        assertTrue(kept.exists());
        // The deleted row is gone from the list as well as from disk.
        assertEquals(1, rv.getChildCount());
        View keptRow = row(rv, kept.getName());

        // The remaining row, now at position 0, opens the player with its path and new position.
        keptRow.findViewById(R.id.ivVideo).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(fv_VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(kept.getAbsolutePath(), play.getStringExtra(Intent.EXTRA_TEXT));
        // After removal the kept row's adapter position is 0, and that is the value sent.
        assertEquals(0, play.getIntExtra(activity.getString(R.string.video_position_key), -1));

        keptRow.findViewById(R.id.ivShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        // The shared stream is a file URI of the kept video.
        assertEquals(Uri.fromFile(kept), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void selectionAddsTappedImagesWithFolderAndDoneOpensEditor() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File a = write(new File(root, "DCIM/Camera/a.jpg"));
        File b = write(new File(root, "Pictures/b.jpg"));
        // Set before the provider is registered and the activity queries it.
        FakeMedia.paths = new String[]{a.getAbsolutePath(), b.getAbsolutePath()};
        // Registered under the media authority, so the activity's MediaStore queries reach
        // FakeMedia.
        Robolectric.setupContentProvider(FakeMedia.class, "media");

        fv_ImageSelectionActivity activity = Robolectric.setupActivity(fv_ImageSelectionActivity.class);
        idle();
        GridView grid = (GridView) activity.findViewById(R.id.gvImages);
        assertEquals(2, grid.getChildCount());
        // Tapping both cells in order selects both images in that order.
        for (int i = 0; i < 2; i++) grid.performItemClick(grid.getChildAt(i), i, i);

        List<ImageData> selected = MyApplication.getInstance().selectedImages;
        assertEquals(2, selected.size());
        assertEquals(a.getAbsolutePath(), selected.get(0).imagePath);
        // folderName is the name of the image's parent folder.
        assertEquals("Camera", selected.get(0).folderName);
        assertEquals(b.getAbsolutePath(), selected.get(1).imagePath);
        assertEquals("Pictures", selected.get(1).folderName);

        activity.findViewById(R.id.btnDone).performClick();
        assertEquals(fv_ImageEditActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
