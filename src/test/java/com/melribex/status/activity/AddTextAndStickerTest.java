/*
 * Robolectric tests of the text and sticker editor that the edit screen opens. The @Before step
 * writes a blue JPEG, adds it to the application's shared selectedImages list, taps it on the edit
 * screen and keeps the intent that tap starts. Each test opens the editor with that intent through
 * open(), which polls settle() until the image has loaded. Helpers pick a sticker through its
 * dialog, send raw touch events and fetch views from dialog list rows. The tests check the saved
 * picture and the returned path, text-dialog checks and remembered choices, and dragging and
 * deleting stickers by touch.
 */
package com.melribex.status.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.exampleqwe.foldergallery.MyApplication;
import com.melribex.status.R;
import com.melribex.status.data.ImageData;
import com.videolib.libffmpeg.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddTextAndStickerTest {
    /**
     * Kept so the save test can hand the editor's result back to this edit screen.
     */
    private fv_ImageEditActivity edit;
    private Intent editIntent;

    /** Selects a blue 200x200 JPEG and taps it on the edit screen. */
    @Before
    public void tapSelectedImage() throws Exception {
        MyApplication app = MyApplication.getInstance();
        Bitmap source = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        File file = new File(app.getExternalFilesDir(null), "source.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ImageData image = new ImageData();
        image.imagePath = file.getPath();
        // selectedImages is application-wide state, so the edit screen built next shows this image
        // at position 0.
        app.selectedImages.add(image);
        edit = Robolectric.buildActivity(fv_ImageEditActivity.class).setup().get();
        GridView grid = (GridView) edit.findViewById(R.id.gvSelectedImages);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // getNextStartedActivity removes the intent from the queue, so it is stored here for reuse
        // by every test.
        editIntent = shadowOf(edit).getNextStartedActivity();
    }

    private fv_AddTextAndStickerActivity open() throws Exception {
        fv_AddTextAndStickerActivity activity = Robolectric.buildActivity(fv_AddTextAndStickerActivity.class, editIntent).setup().get();
        ImageView image = (ImageView) activity.findViewById(R.id.imgEditStickerText);
        // Waits at most 100 rounds, about 7 seconds of sleeps and looper time, for the image to
        // load.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            settle();
        }
        assertNotNull(image.getDrawable());
        return activity;
    }

    /** Gives Glide and AsyncTask threads time, then runs the main looper. */
    private void settle() throws InterruptedException {
        // idleFor only runs the main looper, so the sleep gives background threads real time to
        // post their results.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void pickFirstSticker(Activity activity) throws Exception {
        activity.findViewById(R.id.btnSticker).performClick();
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gvStickerList);
        // No item view is passed; the click only names position 0, the first sticker.
        grid.performItemClick(null, 0, 0);
        settle();
    }

    private void touch(View view, int action, float x, float y) {
        // Down and event times are 0 and coordinates are relative to the view that receives the
        // event.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private View row(Dialog dialog, int list, int position, int item) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // settle before using it.
        return ((RecyclerView) dialog.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.findViewById(item);
    }

    @Test
    public void stickerAndTextAreSavedAndReturnedToTheEditScreen() throws Exception {
        assertEquals(fv_AddTextAndStickerActivity.class.getName(), editIntent.getComponent().getClassName());
        assertEquals(0, editIntent.getIntExtra("position", -1));
        fv_AddTextAndStickerActivity activity = open();
        pickFirstSticker(activity);
        activity.findViewById(R.id.btnText).performClick();
        Dialog text = ShadowDialog.getLatestDialog();
        ((EditText) text.findViewById(R.id.edtText)).setText("Hi");
        text.findViewById(R.id.imgBtnAddTextDone).performClick();
        settle();
        text.findViewById(R.id.imgSave).performClick();
        settle();
        // One sticker child plus one text child.
        assertEquals(2, ((FrameLayout) activity.findViewById(R.id.flSticker)).getChildCount());
        // The frame is drawn on the main thread when Done is tapped, before the save thread runs.
        List<Runnable> saveThread = new ArrayList<>();
        // Queues AsyncTask work in the list instead of running it, so the next lines can show that
        // the frame was drawn synchronously.
        ShadowPausedAsyncTask.overrideExecutor(saveThread::add);
        // Cleared so the assertion below proves this click set it.
        fv_AddTextAndStickerActivity.finalEditedImage = null;
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_save).getActionView().performClick();
        assertNotNull(fv_AddTextAndStickerActivity.finalEditedImage);
        // Runs the queued save work on the test thread; the settle loop below then delivers its
        // main-thread results until the editor finishes.
        saveThread.get(0).run();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            settle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        File saved = new File(result.getStringExtra("ImgPath"));
        assertEquals(FileUtils.TEMP_IMG_DIRECTORY, saved.getParentFile());
        Bitmap out = BitmapFactory.decodeFile(saved.getPath());
        // Trimmed to the image as shown on the screen.
        ImageView image = (ImageView) activity.findViewById(R.id.imgEditStickerText);
        // The drawable bounds mapped through the image matrix give the size of the image as
        // displayed.
        RectF bounds = new RectF(image.getDrawable().getBounds());
        image.getImageMatrix().mapRect(bounds);
        assertEquals(Math.round(bounds.width()), out.getWidth());
        assertEquals(Math.round(bounds.height()), out.getHeight());
        // A brown sticker in the middle of the blue, with black text on it.
        int x = out.getWidth() / 2, y = out.getHeight() / 2, dark = 0;
        // 30 px above the centre must be sticker colour: strong red with limited blue.
        int sticker = out.getPixel(x, y - 30);
        assertTrue(Color.red(sticker) > 100 && Color.blue(sticker) < 130);
        // Near the corner no sticker covers the image, so the blue of the source shows.
        int corner = out.getPixel(5, 5);
        assertTrue(Color.blue(corner) > 200 && Color.red(corner) < 30);
        // Counts dark pixels on a 60 px row through the centre; more than 5 shows text was drawn.
        for (int i = x - 30; i < x + 30; i++) {
            dark += Color.red(out.getPixel(i, y)) < 60 ? 1 : 0;
        }
        assertTrue(dark > 5);

        // Feeds the result back; the edit screen must then replace the selected image's path with
        // the saved file.
        shadowOf(edit).receiveResult(editIntent, Activity.RESULT_OK, result);
        assertEquals(saved.getPath(), MyApplication.getInstance().selectedImages.get(0).imagePath);
    }

    @Test
    public void textDialogNeedsTextAndRemembersFontAndPattern() throws Exception {
        fv_AddTextAndStickerActivity activity = open();
        activity.findViewById(R.id.btnText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView preview = (TextView) dialog.findViewById(R.id.tvMainText);
        dialog.findViewById(R.id.imgBtnAddTextDone).performClick();
        // The empty-text message here is a literal, while the style button below uses a string
        // resource.
        assertEquals("add text first", ShadowToast.getTextOfLatestToast());
        assertEquals("", preview.getText().toString());
        dialog.findViewById(R.id.llTextStyle).performClick();
        assertEquals(activity.getString(R.string.please_add_text_first), ShadowToast.getTextOfLatestToast());
        // The style panel stays closed while there is no text.
        assertEquals(View.GONE, dialog.findViewById(R.id.rlTextStyle).getVisibility());

        ((EditText) dialog.findViewById(R.id.edtText)).setText("Hi");
        dialog.findViewById(R.id.imgBtnAddTextDone).performClick();
        assertEquals("Hi", preview.getText().toString());
        // Each entry holds the button that opens a panel, the panel's list and the view in its
        // rows that is clicked and outlined.
        int[][] choices = {{R.id.llTextStyle, R.id.gvFontstyle, R.id.tvFont}, {R.id.llTextPattern, R.id.gvTextPattern, R.id.imgItem}};
        for (int[] c : choices) {
            dialog.findViewById(c[0]).performClick();
            settle();
            row(dialog, c[1], 2, c[2]).performClick();
            settle();
            // Only the chosen row has a background, row 0 has none.
            assertNotNull(row(dialog, c[1], 2, c[2]).getBackground());
            assertNull(row(dialog, c[1], 0, c[2]).getBackground());
            // Reopening the panel builds a new adapter, which outlines the stored row.
            dialog.findViewById(c[0]).performClick();
            // The first click closes the open panel and the second reopens it.
            dialog.findViewById(c[0]).performClick();
            settle();
            assertNotNull(row(dialog, c[1], 2, c[2]).getBackground());
            assertNull(row(dialog, c[1], 0, c[2]).getBackground());
        }
        // Both choices were made at position 2, so both stored keys hold 2.
        assertEquals(2, activity.ePref.getInt("posOfFontStyle", 0));
        assertEquals(2, activity.ePref.getInt("position", 0));
        // Choosing a pattern sets a shader on the preview text's paint.
        assertNotNull(preview.getPaint().getShader());
    }

    @Test
    public void stickersAreDraggedSelectedAndDeletedByTouch() throws Exception {
        fv_AddTextAndStickerActivity activity = open();
        pickFirstSticker(activity);
        pickFirstSticker(activity);
        FrameLayout flSticker = (FrameLayout) activity.findViewById(R.id.flSticker);
        View second = flSticker.getChildAt(1);
        // Half the width of the sticker bitmap, used to move beyond it and to reach its corner.
        float half = BitmapFactory.decodeStream(activity.getAssets().open("animalstickers/sticker_1.png")).getWidth() / 2f;
        float cx = flSticker.getWidth() / 2f, cy = flSticker.getHeight() / 2f;
        // The second sticker (in edit state) lies on the first: drag it off.
        touch(flSticker, MotionEvent.ACTION_DOWN, cx, cy);
        // Moves by three half-widths, 1.5 sticker widths, so the two stickers no longer overlap.
        touch(flSticker, MotionEvent.ACTION_MOVE, cx + 3 * half, cy);
        touch(flSticker, MotionEvent.ACTION_UP, cx + 3 * half, cy);
        // A tap in the middle puts the first in edit state, so its delete handle removes it.
        touch(flSticker, MotionEvent.ACTION_DOWN, cx, cy);
        touch(flSticker, MotionEvent.ACTION_UP, cx, cy);
        // Half a width up and left of the centre is the first sticker's top-left corner, where its
        // delete handle is expected.
        touch(flSticker, MotionEvent.ACTION_DOWN, cx - half, cy - half);
        assertEquals(1, flSticker.getChildCount());
        // The dragged second sticker is the one left.
        assertSame(second, flSticker.getChildAt(0));
    }
}
