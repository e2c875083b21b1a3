package com.melribex.status.adapters;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melribex.status.R;
import com.melribex.status.view.ResizableImageView;

public class StickerAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] stickers;
    Context context;
    ImageView img_editing;

    public StickerAdapter(Context context, String[] stickers) {
        this.context = context;
        this.stickers = stickers;

    }

    @Override
    public int getCount() {
        return stickers.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the asset-relative path string, not a loaded image.
        return stickers[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {


        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated only when no recycled view is passed in. A reused view keeps its
        // layout and just gets a new image.
        if (view == null) {

            view = inflater.inflate(R.layout.raw_sticker_item, null);
        }

        // The field holds only the view bound last, because every call overwrites it.
        img_editing = view.findViewById(R.id.imgEditing);

        Log.d("Size", stickers[i]);
        Glide.with(context).load(Uri.parse("file:///android_asset/" + stickers[i]))
                .into(img_editing);

        System.gc();


        return view;
    }


    public class ViewHolder {
        ResizableImageView img_gallery;
    }
}
