/*
 * Shows sale images as full-screen-width cards in a RecyclerView and passes a tapped card's
 * position to a listener. onCreateViewHolder inflates a card and records the parent's context,
 * which onBindViewHolder then uses to load the item's image with Glide. Each holder listens to its
 * own card and forwards clicks to the static listener, which all adapter instances share.
 */
package com.torraria.maktechserve.makshoppe;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torraria.maktechserve.makshoppe.model.AddressPair;
import com.torraria.maktechserve.makshoppe.util.AppHelper;

import java.util.ArrayList;

/**
 * <code>SaleListAdapter</code> binds the sale images to the cards of a RecyclerView <br/>
 * and reports clicks on a card to the listener
 */
public final class SaleListAdapter extends RecyclerView.Adapter {
    ArrayList<AddressPair> items;
    /**
     * Set in onCreateViewHolder, which the RecyclerView calls before any bind, so onBindViewHolder
     * can rely on it.
     */
    Context context;

    public static final class SaleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView saleImage;

        public SaleViewHolder(final View itemView) {
            super(itemView);
            this.saleImage = (ImageView) itemView.findViewById(R.id.sale_imageView);
            // The whole card is the click target, not just the image.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
               // getAdapterPosition gives the holder's current position, or NO_POSITION (-1) while
               // the item is being removed or the list is pending a layout.
               listener.onItemClick((getAdapterPosition()));
        }
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must not be null, since its size is read directly.
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder saleViewHolder, int position) {
        SaleViewHolder viewHolder = (SaleViewHolder) saleViewHolder;
        // The stored image path is rewritten by AppHelper.toApiHost; Glide keeps the image in its
        // disk cache for later binds.
        Glide.with(context).load(AppHelper.toApiHost(this.items.get(position).imageUrl)).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewHolder.saleImage);
    }

    public SaleListAdapter(final ArrayList<AddressPair> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        context = viewGroup.getContext();
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sale_list, viewGroup, false);
        // The minimum size copies the parent's measured size, which is zero until the parent has
        // been measured.
        rowView.setMinimumWidth(viewGroup.getMeasuredWidth());
        rowView.setMinimumHeight(viewGroup.getMeasuredHeight());

        int screenWidth = ScreenUtils.getScreenWidth(context);
        int imageHeight = RelativeLayout.LayoutParams.FILL_PARENT;

        CardView cv = (CardView) rowView.findViewById(R.id.cv);
        // The card gets the full screen width and fills its parent's height, so each card spans
        // one screen.
        RelativeLayout.LayoutParams cardParams =  new RelativeLayout.LayoutParams(screenWidth, imageHeight);
        cv.setLayoutParams(cardParams);
        cv.setMinimumWidth(screenWidth);

        SaleViewHolder viewHolder = new SaleViewHolder(rowView);
        return viewHolder;
    }

    public interface OnItemClickListener {

        void onItemClick(int position);
    }

    /**
     * Static, so one listener serves every adapter instance; it must be set before the first card
     * is tapped.
     */
    static OnItemClickListener listener;
}
