/*
 * Shows a list of image URLs in zoomable image views. Each bind starts an AsyncTask that downloads
 * the bitmap through Picasso on a worker thread, then shows it on the main thread, or shows a
 * failure toast if nothing came back. Once an image is shown, tapping it starts a second task,
 * AsyncSave, which writes that bitmap to the gallery through ImageUtil and toasts the outcome.
 * Both tasks reach the screen through the Context held by the adapter.
 */
package com.calvatix.scorpion.social_android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.github.oliveiradev.image_zoom.lib.widget.ImageZoom;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.util.ImageUtil;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.PhotoListViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<String> imageUrls;

    public PhotoListAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(PhotoListViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public PhotoListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public PhotoListAdapter.PhotoListViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.simple_image_item, parent, false);
        PhotoListAdapter.PhotoListViewHolder viewHolder = new PhotoListAdapter.PhotoListViewHolder(itemView);
        // Non-recyclable holders are kept out of the shared pool, so they are not handed to other
        // positions for reuse.
        viewHolder.setIsRecyclable(false);
        return viewHolder;
    }

    /**
     * Loads the item's image in the background; tapping a loaded image saves it.
     * @param holder ViewHolder
     * @param position item position
     */
    public void bindItem(final PhotoListViewHolder holder, int position) {

        // Taken from the holder, not from the position argument; it selects the URL at the end of
        // bindItem.
        final int adapterPosition = holder.getAdapterPosition();

        AsyncTask<String, Void, Bitmap> loadImageTask = new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                return loadBitmap(params);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showBitmap(bitmap);
            }

            protected Bitmap loadBitmap(String... urls) {

                Bitmap bitmap = null;

                try {
                    // get() blocks until the download finishes, which is why it runs in
                    // doInBackground. An IOException leaves the result null.
                    bitmap = Picasso.with(context).load(urls[0]).get();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return bitmap;
            }

            // Runs from onPostExecute on the main thread, so touching the views here is allowed.
            protected void showBitmap(final Bitmap bitmap) {

                if (bitmap != null) {

                    holder.image.setImageBitmap(bitmap);
                    // The click listener is attached only after a successful load, so taps before
                    // that do nothing here.
                    holder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap starts a fresh task, because an AsyncTask instance can run
                            // only once.
                            new AsyncSave().execute(bitmap);
                        }
                    });
                } else {
                    // A null bitmap ends here, whether it came from an IOException or from another
                    // null result.
                    Toast.makeText(context, "图片加载失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Starts the download; this URL is the single argument, read as urls[0].
        loadImageTask.execute(imageUrls.get(adapterPosition));

    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    class PhotoListViewHolder extends RecyclerView.ViewHolder {

        private ImageZoom image;

        public PhotoListViewHolder(View itemView) {
            super(itemView);
            image = (ImageZoom) itemView.findViewById(R.id.simple_image_view);
        }
    }

    /**
     * Saves on a worker thread and reports on the main thread; the result string carries the
     * message that is shown.
     */
    private class AsyncSave extends AsyncTask<Bitmap, Void, String> {
        @Override
        protected String doInBackground(Bitmap[] params) {
            return saveBitmap(params);
        }

        @Override
        protected void onPostExecute(String s) {
            showResult(s);
        }

        protected String saveBitmap(Bitmap... params) {

            // Always replaced by one of the two messages below.
            String result = "";

            Bitmap bitmap = params[0];

            // The boolean from ImageUtil chooses between the success message and the failure
            // message.
            if (ImageUtil.saveImageToGallery(context, bitmap)) {
                result = "图片已自动保存至系统相册";
            } else {
                result = "图片保存失败";
            }

            return result;
        }

        protected void showResult(String result) {
            Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
        }
    }
}
