/*
 * Shows cards built from parallel arrays: an image resource, a title, a subtitle and an optional
 * title color for each index. Taps are reported to the listener given at construction. Each bind
 * decodes the image from its raw resource stream on the calling thread. The item count comes from
 * imageResIds, so the other arrays must be at least that long.
 */
package com.calvatix.scorpion.social_android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvatix.scorpion.social_android.R;

import java.io.IOException;
import java.io.InputStream;

public class RecordRecyclerAdapter extends RecyclerView.Adapter<RecordRecyclerAdapter.RecordViewHolder> {

    private int[] imageResIds;
    private String[] titles;
    private String[] subtitles;
    private int[] titleColors;

    private LayoutInflater inflater;

    private Context context;

    /**
     * Required: the click handler calls it without a null check.
     */
    private OnItemActionListener listener;

    public RecordRecyclerAdapter(Context context, int[] imageResIds, String[] titles, String[] subtitles, int[] titleColors, OnItemActionListener listener) {
        this.context = context;
        this.imageResIds = imageResIds;
        this.titles = titles;
        this.titleColors = titleColors;
        this.subtitles = subtitles;
        this.listener = listener;

        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = inflater.inflate(R.layout.record_card_item, parent, false);
        RecordViewHolder viewHolder = new RecordViewHolder(itemView);
        // Holders may be reused here, so each bind overwrites the logo, the texts and the click
        // handler. The title color is overwritten only when titleColors is non-null.
        viewHolder.setIsRecyclable(true);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecordViewHolder holder, int position) {

        Bitmap bitmap = null;
        // openRawResource streams the resource's bytes, and try-with-resources closes the stream
        // after decoding.
        try (InputStream in = context.getResources().openRawResource(imageResIds[position])) {
            // decodeStream returns null for data it cannot decode, and the logo is then cleared.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // Only closing can fail here, once the bitmap has been decoded.
        }
        holder.logo.setImageBitmap(bitmap);

        holder.title.setText(titles[position]);

        // 修改文字颜色
        if (titleColors != null) {
            // When the array is null, the text color is not set here.
            holder.title.setTextColor(titleColors[position]);
        }

        holder.subtitle.setText(subtitles[position]);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is read at tap time, so it can be NO_POSITION for a row that is
                // being removed.
                listener.onItemClick(v, holder.getAdapterPosition());

            }
        });
    }

    @Override
    public int getItemCount() {
        // imageResIds sets the count; titles and subtitles are indexed by the same positions.
        return imageResIds.length;
    }

    class RecordViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView subtitle;
        private ImageView logo;

        public RecordViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title_text);
            subtitle = (TextView) itemView.findViewById(R.id.subtitle_text);
            logo = (ImageView) itemView.findViewById(R.id.logo_image);
        }
    }

    public interface OnItemActionListener {
        void onItemClick(View view, int dataPosition);
    }
}
