/*
 * Lists saved videos, each with a thumbnail, a file name, and share and delete actions. Each row
 * binds one VideoData from mVideoDatas, which is the caller's own list, so deletes made here
 * change that list too. Tapping a thumbnail opens fv_VideoPlayActivity with the path and row
 * index. Share hands the file to a system chooser. Delete asks for confirmation, removes the
 * entry, deletes its file and rebinds the list.
 */
package com.melribex.status.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melribex.status.R;
import com.melribex.status.activity.fv_VideoPlayActivity;
import com.melribex.status.data.VideoData;
import com.melribex.status.util.ActivityAnimUtil;
import com.videolib.libffmpeg.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.MyViewHolder> {

    private Context mContext;
    public ArrayList<VideoData> mVideoDatas;

    public VideoListAdapter(final Context context, final ArrayList<VideoData> videoData) {
        mVideoDatas = videoData;
        mContext = context;

    }

    @Override
    public int getItemCount() {
        return mVideoDatas.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int pos) {
        // Glide loads the preview straight from the video's full path.
        Glide.with(mContext).load(mVideoDatas.get(pos).videoFullPath)
        .into(holder.ivVideo);

        // The shown name is videoName plus ".mp4", so "clip1" is shown as "clip1.mp4".
        holder.tvVideoName.setText(mVideoDatas.get(pos).videoName + ".mp4");
        holder.ivVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, fv_VideoPlayActivity.class);
                // NEW_TASK lets the start work even when mContext is not an Activity. CLEAR_TOP
                // closes any activities above an existing player instance in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The player gets a marker saying it was opened from the album, the full path, and
                // the row index under a key read from string resources.
                intent.putExtra("KEY", "FromVideoAlbum");
                intent.putExtra(Intent.EXTRA_TEXT, mVideoDatas.get(pos).videoFullPath);
                intent.putExtra(mContext.getResources().getString(R.string.video_position_key), pos);
                ActivityAnimUtil.startActivitySafely(view, intent);
            }
        });
        holder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(mVideoDatas.get(pos).videoFullPath);
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, mVideoDatas.get(pos).videoName);
                shareIntent.putExtra(Intent.EXTRA_TITLE, mVideoDatas.get(pos).videoName);
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                mContext.startActivity(Intent.createChooser(shareIntent, "Share Video"));
            }
        });
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.delete_video_);
                builder.setMessage("2131755059" + mVideoDatas.get(pos).videoName + ".mp4 ?");
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // remove(pos) drops the entry and also returns it, so its path is the file
                        // that gets deleted. For example, with three videos and pos 1, the second
                        // file is deleted and the former third entry becomes index 1.
                        FileUtils.deleteFile(new File(mVideoDatas.remove(pos).videoFullPath));
                        // Every row is rebound because each click listener captured its pos at
                        // bind time. Without a full rebind, rows after the removed one would act
                        // on the wrong entry or go past the end of the list.
                        notifyDataSetChanged();
                    }
                });
                // A null listener just closes the dialog.
                builder.setNegativeButton("Cancel", null);
                builder.show();


            }
        });
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching keeps the layout params of the item
        // layout.
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(
                R.layout.gv_list_item_published_video, parent, false));
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {


        ImageView ivVideo;
        ImageButton ibtnPlay;
        TextView tvVideoName;
        ImageView ivDelete;
        ImageView ivShare;

        public MyViewHolder(View v) {
            super(v);
            ivVideo = v.findViewById(R.id.ivVideo);
            ibtnPlay = v.findViewById(R.id.ibtnPlay);
            tvVideoName = v.findViewById(R.id.tvVideoName);
            ivDelete = v.findViewById(R.id.ivDelete);
            ivShare = v.findViewById(R.id.ivShare);

        }
    }
}
