/*
 * Shows a record's photos as plain ImageViews, each 100dp tall, with an add cell after them.
 * updateData replaces the images and the read-only flag. getItemCount decides whether the add cell
 * exists, and onBindViewHolder chooses between photo and add cell by comparing the position with
 * the image count. Taps and the empty-list event go to the listener.
 */
package com.lormevio.accounting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.data.ImageUploader;
import com.lormevio.accounting.db.UserImages;
import com.lormevio.accounting.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of a loan or owed record, followed by an add cell while fewer than four are shown and the
 * list is not read-only.
 */
public class LoanImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callbacks to the host. Only onImageClick has to be implemented; the other two default to
     * doing nothing.
     */
    public interface LoanImageListener {
        void onImageClick(int position);

        /** The add cell was tapped (only shown when the grid is editable). */
        default void onAddPhotoClick() {
        }

        /** The adapter was given an empty list. */
        default void onImageListCleared() {
        }
    }

    private static final int MAX_IMAGE_COUNT = 4;

    private final Context context;
    private final LoanImageListener listener;
    /**
     * The adapter's own list, refilled on each updateData, so later adds or removes on the
     * caller's list don't show until the next call.
     */
    private final List<UserImages> images = new ArrayList<>();
    private boolean readOnly;

    public LoanImageAdapter(Context context, LoanImageListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The list must not be null, since addAll would throw. The cleared callback runs after the
     * refresh on every call with an empty list, not only when photos were removed.
     */
    public void updateData(List<UserImages> list, boolean readOnly) {
        images.clear();
        images.addAll(list);
        this.readOnly = readOnly;
        notifyDataSetChanged();
        if (images.isEmpty()) {
            listener.onImageListCleared();
        }
    }

    @Override
    public int getItemCount() {
        // Example: 2 images while editable gives 3 items, with the add cell at position 2. 4
        // images gives 4 items and no add cell. Read-only never adds the cell.
        return images.size() + (readOnly || images.size() >= MAX_IMAGE_COUNT ? 0 : 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // The width fills the column and the height is 100dp converted to pixels.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dip2px(context, 100)));
        // RecyclerView.ViewHolder is abstract, so an empty subclass wraps the view; there is only
        // one view type.
        return new RecyclerView.ViewHolder(imageView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ImageView imageView = (ImageView) holder.itemView;
        // Positions below the image count are photos; the one position past the end is the add
        // cell.
        if (position < images.size()) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageUploader.loadImage(context, images.get(position).getImageUrl()).placeholder(R.drawable.ic_image_holder).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured when this view was bound.
                    listener.onImageClick(position);
                }
            });
        } else {
            // Stops a photo load still pending on a recycled view, so it can't replace the add
            // icon later.
            Picasso.with(context).cancelRequest(imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(android.R.drawable.ic_input_add);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddPhotoClick();
                }
            });
        }
    }
}
