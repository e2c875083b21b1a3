/*
 * Runs on the IntentService worker thread and turns the shared selection into a video in two
 * passes. First each image is decoded and drawn, fitted and centred on black, into a 480-pixel
 * square frame, with image progress reported. Then each frame goes to the jcodec encoder
 * FRAMES_PER_IMAGE times, with video progress reported, and the finished path goes to the
 * receiver. Utils.isVideoCreationRunning is true for the whole run and cleared in finally, even
 * when encoding fails.
 */
package com.melribex.status.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.exampleqwe.foldergallery.MyApplication;
import com.exampleqwe.foldergallery.OnProgressReceiver;
import com.melribex.status.data.ImageData;
import com.melribex.status.util.FileUtils;
import com.melribex.status.util.Log;
import com.melribex.status.util.Utils;

import org.jcodec.api.android.AndroidSequenceEncoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds an mp4 from MyApplication's selected images: each image becomes one square frame,
 * shown for FRAMES_PER_IMAGE frames. Progress goes to the application's OnProgressReceiver.
 */
public class CreateVideoService extends IntentService {
    // Side of the square frame; the encoder needs an even number.
    static final int SIDE = 480;
    /**
     * At 5 frames per second and 5 frames per image, each image stays on screen for one second.
     */
    static final int FPS = 5;
    static final int FRAMES_PER_IMAGE = 5;

    public CreateVideoService() {
        super("CreateVideoService");
    }

    protected void onHandleIntent(Intent intent) {
        Utils.isVideoCreationRunning = true;
        try {
            ArrayList<ImageData> images = MyApplication.getInstance().selectedImages;
            // All frames stay in memory until encoding; each is 480×480×4 = 921,600 bytes, so ten
            // images hold about 9 MB.
            List<Bitmap> frames = new ArrayList<Bitmap>();
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            for (int i = 0; i < images.size(); i++) {
                Bitmap bitmap = BitmapFactory.decodeFile(images.get(i).imagePath);
                Bitmap frame = Bitmap.createBitmap(SIDE, SIDE, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(frame);
                canvas.drawColor(Color.BLACK);
                int[] c = Utils.getCordinate(bitmap, SIDE);
                // The null source rect draws the whole image into the fitted rect from
                // getCordinate.
                canvas.drawBitmap(bitmap, null, new Rect(c[0], c[1], c[2], c[3]), paint);
                // The decoded source is freed at once, since only the drawn frame is kept.
                bitmap.recycle();
                frames.add(frame);
                // Fetched again on each update because a screen may set or clear the receiver
                // while the service runs.
                OnProgressReceiver receiver = MyApplication.getInstance().getOnProgressReceiver();
                if (receiver != null) {
                    // With 4 images the updates are 25, 50, 75 and 100.
                    receiver.onImageProgressFrameUpdate(100.0F * (i + 1) / images.size());
                }
            }

            File out = new File(FileUtils.getPath(this), Utils.getVideoName() + ".mp4");
            AndroidSequenceEncoder encoder = AndroidSequenceEncoder.createSequenceEncoder(out, FPS);
            // For example, 4 images give 20 encoded frames, so each encodeImage call moves video
            // progress on by 5.
            int total = frames.size() * FRAMES_PER_IMAGE;
            int done = 0;
            for (Bitmap frame : frames) {
                for (int j = 0; j < FRAMES_PER_IMAGE; j++) {
                    encoder.encodeImage(frame);
                    done++;
                    OnProgressReceiver receiver = MyApplication.getInstance().getOnProgressReceiver();
                    if (receiver != null) {
                        receiver.onVideoProgressFrameUpdate(100.0F * done / total);
                    }
                }
            }
            // onProgressFinish is reached only after finish returns without an exception.
            encoder.finish();
            Log.d("CreateVideoService", "video saved " + out.getAbsolutePath());

            OnProgressReceiver receiver = MyApplication.getInstance().getOnProgressReceiver();
            if (receiver != null) {
                receiver.onProgressFinish(out.getAbsolutePath());
            }
        } catch (IOException e) {
            // An IOException is only logged, and the receiver gets no finish call.
            Log.e("CreateVideoService", "encode failed " + e);
        } finally {
            Utils.isVideoCreationRunning = false;
        }
    }
}
