/*
 * Shows MyApplication's selected images in a grid backed directly by that shared list, so changes
 * to it appear after notifyDataSetChanged. A tap stores the position and opens
 * fv_AddTextAndStickerActivity for a result, and a returned "ImgPath" replaces that image's path.
 * The create button starts CreateVideoService, then opens the progress screen, and the service
 * reads the same shared list.
 */
package com.melribex.status.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.exampleqwe.foldergallery.MyApplication;
import com.melribex.status.R;
import com.melribex.status.service.CreateVideoService;

/**
 * Shows the selected images. A tap opens the text and sticker editor for that image, and
 * "Create video" starts the video service with its progress screen.
 */
public class fv_ImageEditActivity extends AppCompatActivity {
    private static final int REQUEST_EDIT = 1;
    private fv_ImageSelectionActivity.ImageAdapter adapter;
    /**
     * Index of the image being edited; onActivityResult writes the returned path into this slot,
     * so it is set before the editor starts.
     */
    private int editPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fv_activity_image_edit);
        GridView gvSelectedImages = findViewById(R.id.gvSelectedImages);
        adapter = new fv_ImageSelectionActivity.ImageAdapter(this, MyApplication.getInstance().selectedImages);
        gvSelectedImages.setAdapter(adapter);
        gvSelectedImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editPosition = position;
                Intent intent = new Intent(fv_ImageEditActivity.this, fv_AddTextAndStickerActivity.class);
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_EDIT);
            }
        });
        findViewById(R.id.btnCreateVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startService(new Intent(fv_ImageEditActivity.this, CreateVideoService.class));
                startActivity(new Intent(fv_ImageEditActivity.this, fv_ProgressActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            // Only RESULT_OK for this request changes the path; a cancelled edit keeps the image
            // as it was.
            MyApplication.getInstance().selectedImages.get(editPosition).imagePath = data.getStringExtra("ImgPath");
            adapter.notifyDataSetChanged();
        }
    }
}
