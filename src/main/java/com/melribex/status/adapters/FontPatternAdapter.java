/*
 * Shows a row of pattern images and outlines the chosen one. The chosen index is stored in the
 * "positionPref" preferences under "position", and onBindViewHolder reads it for every row. A tap
 * tells the host activity to apply the pattern, stores the tapped index and rebinds all rows, so
 * only the stored index is outlined. The Context must be an fv_AddTextAndStickerActivity, because
 * the tap handler casts it.
 */
package com.melribex.status.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melribex.status.R;
import com.melribex.status.activity.fv_AddTextAndStickerActivity;

public class FontPatternAdapter extends RecyclerView.Adapter<FontPatternAdapter.MyViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private int[] imgPattern;
    public SharedPreferences ePref;
    int pos = 0;
    public int row_index = 0;
    public FontPatternAdapter(Context context, int[] imgPattern) {
        this.context = context;
        this.imgPattern = imgPattern;
        inflater = LayoutInflater.from(context);

        // FontStyleAdapter uses the same preference file with a different key, so the two
        // selections do not overwrite each other.
        ePref = context.getSharedPreferences("positionPref",
                Context.MODE_PRIVATE);


    }

    @Override
    public int getItemCount() {
        return imgPattern.length;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.ivPattern.setImageResource(imgPattern[position]);
        // Read again on every bind, so the stored value decides the outline, not the field. With
        // nothing stored, the default 0 outlines the first pattern.
        row_index = ePref.getInt("position",0);
        if (row_index == position) {
            holder.ivPattern.setBackgroundResource(R.drawable.out_line);
        } else {
            holder.ivPattern.setBackgroundResource(0);
        }

        holder.ivPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((fv_AddTextAndStickerActivity) context).setPattern(position);
                row_index = position;
                SharedPreferences.Editor editor = ePref.edit();
                editor.putInt("position", row_index);
                // Stored before the rebind below, so every rebound row reads the new index. commit
                // writes synchronously on the calling thread.
                editor.commit();
                // Rebinds every row so the old outline is cleared and the new one is drawn.
                notifyDataSetChanged();

            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView only reuses a holder for the same
        // row.
        return position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.raw_font_pattern, null));
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public ImageView ivPattern;

        public MyViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            ivPattern = itemView.findViewById(R.id.imgItem);
        }
    }
}
