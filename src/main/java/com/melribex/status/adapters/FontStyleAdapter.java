/*
 * Shows each font name in its own typeface and outlines the selected font. The selection is stored
 * in "positionPref" under "posOfFontStyle" and is read again for every bound row. A tap passes the
 * index to the host fv_AddTextAndStickerActivity, stores it and rebinds the whole list, so the
 * outline moves to the tapped row.
 */
package com.melribex.status.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melribex.status.R;
import com.melribex.status.activity.fv_AddTextAndStickerActivity;

public class FontStyleAdapter extends RecyclerView.Adapter<FontStyleAdapter.MyViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private String[] fontStyle;
    public int indexOfFontStyle = 0;
    public SharedPreferences ePref;
    int pos = 0;

    public FontStyleAdapter(Context context, String[] fontStyle) {
        this.context = context;
        this.fontStyle = fontStyle;
        inflater = LayoutInflater.from(context);

        ePref = context.getSharedPreferences("positionPref",
                Context.MODE_PRIVATE);
    }

    @Override
    public int getItemCount() {
        return fontStyle.length;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // A new Typeface is built from the asset path on every bind. Each array entry must name a
        // font file under assets, or createFromAsset throws.
        holder.type = Typeface.createFromAsset(context.getAssets(), fontStyle[position]);
        holder.tvFontStyle.setTypeface(holder.type);

        // The default 0 outlines the first font when nothing is stored. For example, if 3 is
        // stored, only row 3 gets out_line and every other row has its background cleared.
        indexOfFontStyle = ePref.getInt("posOfFontStyle", 0);
        if (indexOfFontStyle == position) {
            holder.tvFontStyle.setBackgroundResource(R.drawable.out_line);

        } else {
            holder.tvFontStyle.setBackgroundResource(0);
        }

        holder.tvFontStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((fv_AddTextAndStickerActivity) context).setFontStyle(position);
                indexOfFontStyle = position;
                SharedPreferences.Editor editor = ePref.edit();
                editor.putInt("posOfFontStyle", indexOfFontStyle);
                editor.commit();
                // Rebinding all rows makes each one reread the stored index, which moves the
                // outline to the tapped row.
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
        // Each position is its own view type, so holders are never shared between rows.
        return position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout_ attributes on the item's root view are not applied.
        return new MyViewHolder(inflater.inflate(R.layout.raw_font_style, null));
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView tvFontStyle;
        Typeface type;

        public MyViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            tvFontStyle = itemView.findViewById(R.id.tvFont);

        }
    }
}
