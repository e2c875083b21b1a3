/*
 * Plays one video file whose path comes from the starting intent's EXTRA_TEXT, with a
 * MediaController anchored to the VideoView, and starts playback right away in onCreate.
 */
package com.melribex.status.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.melribex.status.R;

/**
 * Plays the video whose path is passed under Intent.EXTRA_TEXT.
 */
public class fv_VideoPlayActivity extends AppCompatActivity {
    private VideoView videoView;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fv_activity_video_play);
        String path = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        this.videoView = findViewById(R.id.videoView);
        this.videoView.setVideoPath(path);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(this.videoView);
        this.videoView.setMediaController(mediaController);
        // Playback starts with no user action; the controller offers pause and seeking.
        this.videoView.start();
    }
}
