/*
 * Shows the progress of a video build and opens the player when it ends. While resumed, the
 * activity registers itself with the application as the progress receiver. Image and video frame
 * callbacks are mapped onto one 0–100 scale and posted to the UI thread. There, changeBgColor
 * animates from the last shown value to the new one, and each animation frame updates the
 * percentage text, the wave color and the loader fill. onProgressFinish passes the output path to
 * the video play activity.
 */
package com.melribex.status.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.exampleqwe.foldergallery.MyApplication;
import com.exampleqwe.foldergallery.OnProgressReceiver;
import com.melribex.status.R;
import com.melribex.status.service.CreateVideoService;
import com.melribex.status.util.ActivityAnimUtil;
import com.melribex.status.view.CircularFillableLoaders;

public class fv_ProgressActivity extends AppCompatActivity implements OnProgressReceiver {
    /**
     * HSV forms of startColor and endColor, filled by init.
     */
    final float[] from = new float[3];
    final float[] hsv = new float[3];
    /**
     * True while no progress animation runs. changeBgColor starts a new animation only then, so
     * updates that arrive during a 300 ms animation are dropped.
     */
    boolean isComplate = true;
    /**
     * Start value of the next animation. It advances only when an animation is actually started,
     * so a dropped update never moves it.
     */
    float lastProg = 0.0F;
    final float[] to = new float[3];
    private MyApplication application;
    private CircularFillableLoaders circularProgress;
    private int curIndex;
    private int endColor;
    private TextView gProgress;
    private int id;
    private String newPath;
    private int startColor;

    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fv_activity_progress);
        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.application = MyApplication.getInstance();
        bindView();
        init();
    }

    private void bindView() {
        this.circularProgress = findViewById(R.id.circularProgress);
        this.gProgress = findViewById(R.id.tvProgress);
    }

    private void init() {
        this.startColor = getResources().getColor(R.color.red_material);
        this.endColor = getResources().getColor(R.color.m_green_accent);
        Color.colorToHSV(this.startColor, this.from);
        Color.colorToHSV(this.endColor, this.to);
    }

    protected void onResume() {
        super.onResume();
        // Progress callbacks reach this activity only between onResume and onStop.
        this.application.setOnProgressReceiver(this);
    }

    protected void onStop() {
        super.onStop();
        this.application.setOnProgressReceiver(null);
        // If the service is still running when the activity stops, the activity finishes itself.
        if (MyApplication.isMyServiceRunning(this, CreateVideoService.class)) {
            finish();
        }
    }

    public void onBackPressed() {
        finish();
    }

    public void onProgressFinish(String path) {
        // Stored in a field because ProgressFinishRunnable reads it later on the UI thread.
        this.newPath = path;
        runOnUiThread(new ProgressFinishRunnable());
    }

    private void loadVideoPlayActivity(String path) {
        Intent mIntent = new Intent(this, fv_VideoPlayActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.putExtra(Intent.EXTRA_TEXT, path);
        ActivityAnimUtil.startActivitySafely(this.circularProgress, mIntent);
    }

    /**
     * Interpolates each ARGB channel linearly, and the int cast truncates toward zero. For
     * example, start red 200, end red 100 and fraction 0.25 give (100 − 200) × 0.25 = −25, so the
     * red channel is 175.
     */
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        int startA = Color.alpha(startValue);
        int startR = Color.red(startValue);
        int startG = Color.green(startValue);
        int startB = Color.blue(startValue);
        return Color.argb(startA + (int) ((Color.alpha(endValue) - startA) * fraction), (int) ((Color.red(endValue) - startR) * fraction) + startR, (int) ((Color.green(endValue) - startG) * fraction) + startG, (int) ((Color.blue(endValue) - startB) * fraction) + startB);
    }

    private synchronized void changeBgColor(float progress) {
        Log.e("progress", "progress__" + progress);
        if (this.isComplate) {
            // Runs on the UI thread, because both callers post it through runOnUiThread.
            ValueAnimator animate = ValueAnimator.ofFloat(this.lastProg, progress);
            animate.setDuration(300);
            animate.setInterpolator(new LinearInterpolator());
            animate.addUpdateListener(new ProgressUpdateListener());
            animate.addListener(new ProgressAnimatorListener());
            animate.start();
            this.lastProg = progress;
        }
    }

    // Image frames fill the first quarter of the overall progress, video frames the rest.
    public void onImageProgressFrameUpdate(final float progress) {
        if (this.circularProgress != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Image progress covers 0–25 of the overall scale, so 60 becomes 15.
                    changeBgColor((25.0F * progress) / 100.0F);
                }
            });
        }
    }

    public void onVideoProgressFrameUpdate(final float progress) {
        if (this.circularProgress != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Video progress covers 25–100, so 40 becomes 25 + 30 = 55.
                    changeBgColor(25.0F + (75.0F * progress) / 100.0F);
                }
            });
        }
    }

    class ProgressAnimatorListener implements Animator.AnimatorListener {
        ProgressAnimatorListener() {
        }

        public void onAnimationStart(Animator animator) {
            isComplate = false;
        }

        public void onAnimationEnd(Animator animator) {
            isComplate = true;
        }

        public void onAnimationCancel(Animator animator) {
            isComplate = true;
        }

        public void onAnimationRepeat(Animator animator) {
        }
    }

    class ProgressFinishRunnable implements Runnable {
        ProgressFinishRunnable() {
        }

        public void run() {
            curIndex = 101;
            loadVideoPlayActivity(newPath);
        }
    }

    class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        ProgressUpdateListener() {
        }

        public void onAnimationUpdate(ValueAnimator animation) {
            // Interpolates the HSV components by the animated value, taken as a percentage.
            hsv[0] = (Float) animation.getAnimatedValue() * (to[0] - from[0]) / 100.0F + from[0];
            hsv[1] = (Float) animation.getAnimatedValue() * (to[1] - from[1]) / 100.0F + from[1];
            hsv[2] = (Float) animation.getAnimatedValue() * (to[2] - from[2]) / 100.0F + from[2];
            float f = (Float) animation.getAnimatedValue();
            // The zero-padded width of 5 includes the decimal point, so 7.5 is shown as "07.50%".
            gProgress.setText(String.format("Processing Video %05.2f%%", f));
            // The animated value is divided by 100 to give evaluate its 0–1 fraction.
            circularProgress.setWaveColor(evaluate((Float) animation.getAnimatedValue() / 100.0F, startColor, endColor));
            // Truncated to an int, so 54.9 fills the loader to 54.
            circularProgress.setProgress((int) f);
        }
    }
}
