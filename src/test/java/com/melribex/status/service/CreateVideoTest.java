/*
 * Robolectric tests of making a video from the image editor through to the player. The first test
 * writes three JPEGs into MyApplication's selected list and presses Create Video. It then runs
 * CreateVideoService synchronously behind a wrapper around the progress screen's receiver, and
 * follows the finished path into fv_VideoPlayActivity. The second test feeds progress values
 * straight into fv_ProgressActivity and reads back its text and the colour its loader draws.
 */
package com.melribex.status.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.exampleqwe.foldergallery.MyApplication;
import com.exampleqwe.foldergallery.OnProgressReceiver;
import com.melribex.status.R;
import com.melribex.status.activity.fv_ImageEditActivity;
import com.melribex.status.activity.fv_ProgressActivity;
import com.melribex.status.activity.fv_VideoPlayActivity;
import com.melribex.status.data.ImageData;
import com.melribex.status.util.FileUtils;
import com.melribex.status.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CreateVideoTest {
    private MyApplication app;

    @Before
    public void setUp() {
        app = MyApplication.getInstance();
        // The flag is static, so a value left by an earlier test would carry over; it is cleared
        // before each test.
        Utils.isVideoCreationRunning = false;
    }

    /** Create video starts the service and progress screen; the finish opens the player. */
    @Test
    public void createVideoShowsProgressAndPlaysIt() throws Exception {
        // There are landscape, portrait and square images, each filled with a colour derived from
        // its size.
        int[][] sizes = {{320, 240}, {240, 320}, {200, 200}};
        for (int[] s : sizes) {
            Bitmap b = Bitmap.createBitmap(s[0], s[1], Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.rgb(s[0], s[1], 90));
            File f = new File(app.getCacheDir(), "img" + s[0] + "x" + s[1] + ".jpg");
            FileOutputStream out = new FileOutputStream(f);
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            ImageData d = new ImageData();
            d.imagePath = f.getPath();
            app.selectedImages.add(d);
        }
        fv_ImageEditActivity edit = Robolectric.setupActivity(fv_ImageEditActivity.class);
        edit.findViewById(R.id.btnCreateVideo).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CreateVideoService.class.getName(), service.getComponent().getClassName());
        Intent screen = shadowOf(edit).getNextStartedActivity();
        assertEquals(fv_ProgressActivity.class.getName(), screen.getComponent().getClassName());

        fv_ProgressActivity progress = Robolectric.buildActivity(fv_ProgressActivity.class, screen).setup().get();
        // Building the progress activity must register it as the application's receiver. The
        // wrapper below records each callback and then forwards it, so the real screen still
        // updates.
        final OnProgressReceiver target = app.getOnProgressReceiver();
        assertSame(progress, target);
        final float[] last = {-1, -1};
        final String[] finish = new String[1];
        final boolean[] running = {true};
        app.setOnProgressReceiver(new OnProgressReceiver() {
            public void onImageProgressFrameUpdate(float p) {
                last[0] = p;
                // running stays true only if the flag was set at every callback, so the service
                // must count as running for the whole job.
                running[0] &= Utils.isVideoCreationRunning;
                target.onImageProgressFrameUpdate(p);
            }

            public void onVideoProgressFrameUpdate(float p) {
                // Video progress may start only after image progress has reached 100.
                assertEquals(100, last[0], 0.001);
                last[1] = p;
                running[0] &= Utils.isVideoCreationRunning;
                target.onVideoProgressFrameUpdate(p);
            }

            public void onProgressFinish(String path) {
                finish[0] = path;
                running[0] &= Utils.isVideoCreationRunning;
                target.onProgressFinish(path);
            }
        });
        // onHandleIntent runs on the test thread, so every callback has happened by the time it
        // returns.
        Robolectric.buildService(CreateVideoService.class, service).create().get().onHandleIntent(service);

        assertEquals(100, last[1], 0.001);
        assertTrue(running[0]);
        assertFalse(Utils.isVideoCreationRunning);
        File video = new File(finish[0]);
        assertTrue(video.isFile() && video.getName().endsWith(".mp4"));
        assertEquals(new File(FileUtils.getPath(app)).getCanonicalPath(), video.getParentFile().getCanonicalPath());
        byte[] head = new byte[8];
        FileInputStream in = new FileInputStream(video);
        in.read(head);
        in.close();
        // An MP4 file begins with a box whose bytes 4 to 7 name its type, ftyp.
        assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));

        // Idling the main looper runs what the progress screen posted on finish, which must start
        // the player with the path in EXTRA_TEXT.
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(progress).getNextStartedActivity();
        assertEquals(fv_VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(finish[0], play.getStringExtra(Intent.EXTRA_TEXT));
        fv_VideoPlayActivity player = Robolectric.buildActivity(fv_VideoPlayActivity.class, play).setup().get();
        assertEquals(finish[0], shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());
    }

    /** Images fill the first quarter, video the rest: text, level and wave colour after the animation. */
    @Test
    public void progressSplitsImageAndVideoParts() {
        fv_ProgressActivity progress = Robolectric.buildActivity(fv_ProgressActivity.class).setup().get();
        TextView text = (TextView) progress.findViewById(R.id.tvProgress);
        View loader = progress.findViewById(R.id.circularProgress);

        // Image progress of 100 counts as 25% of the whole job; the 400 ms idle lets the loader's
        // animation reach its end value before drawing.
        progress.onImageProgressFrameUpdate(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("Processing Video 25.00%", text.getText().toString());
        assertLevel(loader, 25, Color.rgb(183, 107, 70));

        // Video progress fills the remaining 75%: 25 + 40 * 0.75 = 55.
        progress.onVideoProgressFrameUpdate(40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("Processing Video 55.00%", text.getText().toString());
        // red_material F44336 to m_green_accent 00E676 at 0.55, each channel truncated
        assertLevel(loader, 55, Color.rgb(110, 156, 89));
    }

    // The loader's centre column is the wave colour just below the level and grey just above it.
    private void assertLevel(View loader, int level, int color) {
        int w = loader.getWidth();
        int h = loader.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        loader.draw(new Canvas(bitmap));
        // Rows count from the top, so the level is measured up from the bottom. With h = 200 and
        // level 25, y = 200 - 50 = 150, so rows 152 and 147 are sampled. Colours are compared as
        // hex strings so that a failure prints readable values.
        int y = h - h * level / 100;
        assertEquals(Integer.toHexString(color), Integer.toHexString(bitmap.getPixel(w / 2, y + 2)));
        assertEquals(Integer.toHexString(Color.LTGRAY), Integer.toHexString(bitmap.getPixel(w / 2, y - 3)));
    }
}
