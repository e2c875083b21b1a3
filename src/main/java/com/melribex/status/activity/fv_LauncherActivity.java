/*
 * Start screen: when the daily alert preference is on, it schedules both alarm receivers' one-time
 * timers. On every resume it rebuilds the list from the .mp4 files in the app folder, so a video
 * finished while away shows on return. The create button opens image selection.
 */
package com.melribex.status.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melribex.status.R;
import com.melribex.status.adapters.VideoListAdapter;
import com.melribex.status.data.VideoData;
import com.melribex.status.receiver.AlarmManagerBroadcastReceiver;
import com.melribex.status.receiver.AlarmManagerBroadcastReceiverEve;
import com.melribex.status.util.EPreferences;
import com.melribex.status.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Start screen: schedules the daily reminders, lists the saved videos and leads to image
 * selection.
 */
public class fv_LauncherActivity extends AppCompatActivity {
    private RecyclerView rvVideoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fv_activity_launcher);
        // A preference never written counts as on, so a fresh install schedules both alarms.
        if (EPreferences.getInstance(this).getBoolean("pref_key_daily_alert", true)) {
            new AlarmManagerBroadcastReceiver().setOnetimeTimer(this);
            new AlarmManagerBroadcastReceiverEve().setOnetimeTimer(this);
        }
        rvVideoList = findViewById(R.id.rvVideoList);
        rvVideoList.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.btnCreate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(fv_LauncherActivity.this, fv_ImageSelectionActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<VideoData> videos = new ArrayList<>();
        // listFiles returns null when the folder cannot be listed, which leaves the list empty
        // instead of failing.
        File[] files = new File(FileUtils.getPath(this)).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".mp4")) {
                    VideoData videoData = new VideoData();
                    // Drops the four characters of ".mp4", so "Video_3.mp4" is shown as "Video_3".
                    videoData.videoName = file.getName().substring(0, file.getName().length() - 4);
                    videoData.videoFullPath = file.getAbsolutePath();
                    videos.add(videoData);
                }
            }
        }
        // A new adapter on each resume, so added and deleted files are reflected.
        rvVideoList.setAdapter(new VideoListAdapter(this, videos));
    }
}
