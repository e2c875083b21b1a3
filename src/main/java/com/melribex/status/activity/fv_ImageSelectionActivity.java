/*
 * Queries MediaStore for every image file path, newest first, and shows them in a grid. Each tap
 * appends that image to MyApplication's shared selection, so tapping one image twice adds it
 * twice, and a toast shows the running count. Done opens fv_ImageEditActivity, which works on that
 * same list and reuses ImageAdapter.
 */
package com.melribex.status.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.exampleqwe.foldergallery.MyApplication;
import com.melribex.status.R;
import com.melribex.status.data.ImageData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's images. A tap adds one to the selection, and Done opens the editor.
 */
public class fv_ImageSelectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fv_activity_image_selection);
        final ArrayList<ImageData> images = new ArrayList<>();
        // Only the DATA column is projected, so column index 0 below is the file path.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageData imageData = new ImageData();
                imageData.imagePath = cursor.getString(0);
                // The last part of the parent directory, so /sdcard/DCIM/Camera/a.jpg gives
                // "Camera".
                imageData.folderName = new File(imageData.imagePath).getParentFile().getName();
                images.add(imageData);
            }
            // When the query returns null the loop is skipped and the grid stays empty.
            cursor.close();
        }
        GridView gvImages = findViewById(R.id.gvImages);
        gvImages.setAdapter(new ImageAdapter(this, images));
        gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index the local list in query order, so the tapped cell's image is the
                // one added.
                MyApplication.getInstance().addSelectedImage(images.get(position));
                Toast.makeText(fv_ImageSelectionActivity.this,
                        MyApplication.getInstance().selectedImages.size() + " selected", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(fv_ImageSelectionActivity.this, fv_ImageEditActivity.class));
            }
        });
    }

    /**
     * Shows each image as a square-ish grid cell.
     */
    public static class ImageAdapter extends ArrayAdapter<ImageData> {
        /**
         * Passes 0 as the resource id because getView builds its own ImageView and never inflates
         * a layout.
         */
        public ImageAdapter(Context context, List<ImageData> images) {
            super(context, 0, images);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as it is; only newly built cells get the layout params and
            // scale type.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(getContext());
                // Cells fill the column width and are 240 pixels tall whatever that width is, with
                // CENTER_CROP filling the cell.
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // Glide loads the file at imagePath into the cell, including recycled cells that
            // showed another image.
            Glide.with(getContext()).load(getItem(position).imagePath).into(imageView);
            return imageView;
        }
    }
}
