/*
 * Binds a list of LabelDetail entries to cards as wide as the screen, each showing its imageUrl
 * through Glide after AppHelper.toApiHost rewrites it. Clicks go through the static listener
 * field, which every DealsAdapter instance shares, so whoever set it last receives the clicked
 * adapter position.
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
import com.torraria.maktechserve.makshoppe.model.LabelDetail;
import com.torraria.maktechserve.makshoppe.util.AppHelper;

import java.util.ArrayList;

public final class DealsAdapter extends RecyclerView.Adapter{
    Context context;
    ArrayList<LabelDetail> items;
    static OnDealClickListener listener;

    public DealsAdapter(ArrayList<LabelDetail> items) {
        this.items = items;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // onBindViewHolder reuses this context for Glide. RecyclerView always creates a holder
        // before binding it, so the field is set by then.
        context = parent.getContext();

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.deal_list, parent, false);
        // The item is at least as large as the parent's last measured size, so each deal fills the
        // visible area.
        itemView.setMinimumWidth(parent.getMeasuredWidth());
        itemView.setMinimumHeight(parent.getMeasuredHeight());
        int width = ScreenUtils.getScreenWidth(context);

        CardView cv = (CardView)itemView.findViewById(R.id.cv);
        // -1 is MATCH_PARENT for the height. The width is the screen width in pixels from
        // ScreenUtils, so each card spans one screen.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, -1);
        cv.setLayoutParams(layoutParams);
        cv.setMinimumWidth(width);

        return new DealViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DealViewHolder pvh = (DealViewHolder) holder;
        String finalUrl = AppHelper.toApiHost(items.get(position).imageUrl);
        // DiskCacheStrategy.ALL keeps both the downloaded image and its resized versions on disk,
        // so scrolling back does not download again.
        Glide.with(context).load(finalUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(pvh.imageView);
    }

    @Override
    public final int getItemCount() { return items.size(); }

    public interface OnDealClickListener
    {
        public void onItemClick(int pos);
    }

    public static final class DealViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;

        public DealViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.deals_imageView);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // getAdapterPosition gives the item's current position, or -1 (NO_POSITION) while it
            // is being removed. The static listener must be assigned before the first click.
            listener.onItemClick(getAdapterPosition());
        }
    }
}
