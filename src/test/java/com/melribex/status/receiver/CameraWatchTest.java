/*
 * Robolectric tests of the camera watch: CameraStateReceiver records new DCIM/Camera photos in
 * Utils and starts CameraStateService, whose watch thread waits for both cameras and, with three
 * new photos, fills selectedImages and schedules an alarm. The alarm starts CameraHelpingService,
 * which posts notification 307 with a picture of two photos. The Media provider answers both the
 * receiver's lookup by id and the folder and time query. setUp and tearDown reset the static Utils
 * state and stop the watch thread between tests, since each test relies on a clean start.
 */
package com.melribex.status.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.exampleqwe.foldergallery.MyApplication;
import com.melribex.status.activity.fv_ImageEditActivity;
import com.melribex.status.data.ImageData;
import com.melribex.status.util.BitmapCompression;
import com.melribex.status.util.FileUtils;
import com.melribex.status.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** New photos in DCIM/Camera lead to the "Create ... Movie?" notification. */
@RunWith(RobolectricTestRunner.class)
public class CameraWatchTest {

    /** MediaStore stand-in: rows of {id, path, datetaken}, newest first like "date_added DESC". */
    public static class Media extends ContentProvider {
        /**
         * Each row holds the id as a string, the file path and the taken time; photo() inserts at
         * index 0 so the newest comes first.
         */
        final List<Object[]> rows = new ArrayList<>();
        /**
         * Every returned cursor is kept so a test can check that all were closed.
         */
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "datetaken"});
            for (Object[] row : rows) {
                // With no args the query is a lookup by the id in the URI's last segment;
                // otherwise the path must start with args[0] without its % signs and the time must
                // be at least args[1].
                if (args == null ? uri.getLastPathSegment().equals(row[0]) : ((String) row[1])
                        .startsWith(args[0].replace("%", "")) && (Long) row[2] >= Long.parseLong(args[1])) {
                    cursor.addRow(new Object[]{row[1], row[2]});
                }
            }
            cursors.add(cursor);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Context ctx = RuntimeEnvironment.getApplication();
    private ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private Media media;
    private CameraStateService watch;

    @Before
    public void setUp() {
        media = Robolectric.setupContentProvider(Media.class, "media");
        // Resets the static Utils state before each test too; watch is still null here, so no
        // thread is stopped.
        tearDown();
    }

    @After
    public void tearDown() {
        // CameraWatchThread runs until its service is destroyed; stop it so a later test's service is the only one watching.
        if (watch != null) watch.watchThread.stop();
        Utils.FIRST_IMG_TIME = -1;
        Utils.LAST_IMG_TIME = -1;
        Utils.capturedImagePath.clear();
        Utils.isBackCamAvailable = false;
        Utils.isFrontCamAvailable = false;
    }

    @Test
    public void threePhotosPostMovieNotification() throws Exception {
        // Read before the photos so it matches the name the notification uses.
        String name = Utils.getVideoName();
        long t = System.currentTimeMillis();
        // Three photos one millisecond apart; photo() puts the last one first in the rows.
        List<String> paths = Arrays.asList(photo(1, t, Color.RED), photo(2, t + 1, Color.GREEN), photo(3, t + 2, Color.BLUE));
        for (int id = 1; id <= 3; id++) {
            broadcast(id);
            // Every recorded photo starts the watch service again.
            assertEquals(CameraStateService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        }
        startWatch("0", "1");
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        // Waits up to 10 seconds for the watch thread to schedule its alarm.
        idleUntil(10000, () -> alarms.peekNextScheduledAlarm() != null);
        List<String> selected = new ArrayList<>();
        for (ImageData image : MyApplication.getInstance().selectedImages) {
            selected.add(image.folderName + ":" + image.imagePath);
        }
        // Selected in the order taken, all tagged with the Camera folder.
        assertEquals(Arrays.asList("Camera:" + paths.get(0), "Camera:" + paths.get(1), "Camera:" + paths.get(2)), selected);

        // Fires the alarm's pending intent, which starts the helping service.
        alarms.getNextScheduledAlarm().operation.send();
        Intent help = app.getNextStartedService();
        assertEquals(CameraHelpingService.class.getName(), help.getComponent().getClassName());
        // Both services go to the foreground, which takes a notification id other than 0.
        assertNotEquals(0, shadowOf(watch).getLastForegroundNotificationId());
        // The helping service is built from the captured intent, created and started so its
        // onStartCommand runs.
        assertNotEquals(0, shadowOf(Robolectric.buildService(CameraHelpingService.class, help).create().startCommand(0, 1).get())
                .getLastForegroundNotificationId());
        final ShadowNotificationManager notes = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
        // Waits up to 10 seconds for the background work to post notification 307.
        idleUntil(10000, () -> notes.getNotification(307) != null);
        Notification note = notes.getNotification(307);
        assertEquals("Create " + name + " Movie?", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Bitmap picture = note.extras.getParcelable(Notification.EXTRA_PICTURE);
        // Built at 1024x1024; NotificationManager shrinks big pictures to its own limit.
        int w = picture.getWidth();
        assertEquals(w, picture.getHeight());
        // The two newest photos, in query order: blue on the left, green on the right.
        assertColor(Color.BLUE, picture.getPixel(w / 4, w / 2));
        assertColor(Color.GREEN, picture.getPixel(w * 3 / 4, w / 2));
        assertEquals(fv_ImageEditActivity.class.getName(),
                shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
        // The service also creates the tmp folder under the app's path.
        assertTrue(new File(FileUtils.getPath(ctx), "tmp").isDirectory());
    }

    @Test
    public void receiverRecordsEachPhotoOnce() throws Exception {
        String first = photo(1, 5000, Color.RED);
        String second = photo(2, 9000, Color.GREEN);
        broadcast(1);
        // The repeated broadcast for the same photo adds nothing.
        broadcast(1);
        broadcast(2);
        assertEquals(Arrays.asList(first, second), Utils.capturedImagePath);
        // The first and last times come from the datetaken values of the recorded photos.
        assertEquals(5000, Utils.FIRST_IMG_TIME);
        assertEquals(9000, Utils.LAST_IMG_TIME);
        // CAMERA_IMG_PATH holds the folder of the recorded photos.
        assertEquals(new File(first).getParent(), Utils.CAMERA_IMG_PATH);
        // A photo deleted before its broadcast is read records nothing and starts nothing.
        app.clearStartedServices();
        // No row has id 3, so the lookup returns an empty cursor.
        broadcast(3);
        assertEquals(Arrays.asList(first, second), Utils.capturedImagePath);
        assertNull(app.getNextStartedService());
        // Cursors from every query above, empty ones included, must be closed.
        for (Cursor cursor : media.cursors) {
            assertTrue(cursor.isClosed());
        }
        // While a video is being made, the watch is not started.
        app.clearStartedServices();
        Utils.isVideoCreationRunning = true;
        broadcast(2);
        Utils.isVideoCreationRunning = false;
        assertNull(app.getNextStartedService());
    }

    @Test
    public void watchWaitsForBothCamerasAndNeedsThreeNewPhotos() throws Exception {
        long t = System.currentTimeMillis();
        photo(1, t, Color.RED);
        photo(2, t + 1, Color.GREEN);
        photo(3, t + 2, Color.BLUE); // in DCIM/Camera, never broadcast
        photo(4, t - 1, Color.BLACK); // broadcast, but taken before the first one
        broadcast(1);
        broadcast(2);
        broadcast(4);
        // Only one camera is reported, so the watch keeps waiting.
        startWatch("0");
        // A done condition of false makes this a fixed wait of about 1.5 seconds.
        idleUntil(1500, () -> false);
        // Still t: photo 4, taken at t - 1, did not replace the first time, and the wait did not
        // clear it.
        assertEquals(t, Utils.FIRST_IMG_TIME);
        startWatch("1");
        // Once both cameras are available the watch clears the first time back to -1.
        idleUntil(10000, () -> Utils.FIRST_IMG_TIME == -1);
        idleUntil(1000, () -> false);
        // With only photos 1 and 2 recorded, nothing is selected and no alarm is scheduled.
        assertTrue(MyApplication.getInstance().selectedImages.isEmpty());
        assertNull(shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void pictureCropFrameOrderAndTempCleanup() throws Exception {
        Bitmap wide = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        wide.setPixel(100, 0, Color.BLUE);
        wide.setPixel(199, 99, Color.BLUE);
        // A 300x100 bitmap gives a 100x100 square from the middle, so the blue pixels at x 100 and
        // 199 land on the corners.
        Bitmap square = BitmapCompression.getCropSquare(wide);
        assertEquals(100, square.getWidth());
        assertEquals(Color.BLUE, square.getPixel(0, 0));
        assertEquals(Color.BLUE, square.getPixel(99, 99));

        // Ordered by the number after frame_ (1, 2, 10), numerically and regardless of the folder
        // digit.
        assertEquals(Arrays.asList("/9/frame_1", "/1/frame_2", "/0/frame_10"),
                FileUtils.sortByNumberPath(new ArrayList<>(Arrays.asList("/0/frame_10", "/1/frame_2", "/9/frame_1"))));

        File stale = new File(FileUtils.getPath(ctx) + "/tmp/frame_00009.jpg");
        stale.getParentFile().mkdirs();
        assertTrue(stale.createNewFile());
        // Empties tmp but keeps the folder itself.
        FileUtils.deleteTempFile(ctx);
        assertFalse(stale.exists());
        assertTrue(stale.getParentFile().isDirectory());
    }

    /** Writes a 400x300 JPEG of one colour into DCIM/Camera and lists it first. */
    private String photo(int id, long time, int color) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/IMG_" + id + ".jpg");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Inserted at index 0 so queries list the newest photo first.
        media.rows.add(0, new Object[]{String.valueOf(id), file.getAbsolutePath(), time});
        return file.getAbsolutePath();
    }

    private void broadcast(int id) {
        // Calls onReceive directly with a media URI whose last segment is the photo id.
        new CameraStateReceiver().onReceive(ctx, new Intent("android.hardware.action.NEW_PICTURE",
                Uri.parse("content://media/external/images/media/" + id)));
    }

    /** Starts the service once, then reports the given cameras available, as the platform does. */
    private void startWatch(String... cameras) {
        // Built, created and started only once per test; later calls only add cameras.
        if (watch == null) watch = Robolectric.buildService(CameraStateService.class).create().startCommand(0, 1).get();
        for (String id : cameras) {
            shadowOf((CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE))
                    .addCamera(id, ShadowCameraCharacteristics.newCameraCharacteristics());
        }
    }

    private static void idleUntil(long ms, Callable<Boolean> done) throws Exception {
        // done is checked first, then the main looper is idled and the thread sleeps 50 ms, until
        // done or until ms have passed.
        for (long end = System.currentTimeMillis() + ms; !done.call() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            // Compares blue, green and red within 40 each, allowing for JPEG and scaling; alpha is
            // not checked.
            assertEquals(expected >> shift & 255, actual >> shift & 255, 40);
        }
    }
}
