/*
 * Shows coupon images in a RecyclerView, one screen-wide card per NameValue. onCreateViewHolder
 * records the Context that onBindViewHolder later passes to Glide. Each holder forwards taps, with
 * the adapter position, to the static clickListener.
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
import com.torraria.maktechserve.makshoppe.model.NameValue;
import com.torraria.maktechserve.makshoppe.util.AppHelper;

import java.util.ArrayList;

public final class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder>
{
    ArrayList<NameValue> coupons;
    Context context;
    /**
     * Static, so one listener serves every instance; it must be set before any card is tapped.
     */
    static OnCouponClickListener clickListener;

    public CouponAdapter(ArrayList<NameValue> coupons)
    {
        this.coupons = coupons;
    }

    @Override
    public int getItemCount()
    {
        return coupons.size();
    }

    @Override
    public void onBindViewHolder(CouponViewHolder couponViewHolder, final int position)
    {
        // The stored imageUrl is passed through AppHelper.toApiHost before loading.
        Glide.with(context)
                .load(AppHelper.toApiHost(coupons.get(position).imageUrl))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(couponViewHolder.imageView);
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        // The Context is stored here because binding needs it, and RecyclerView always creates a
        // holder before binding it.
        context = viewGroup.getContext();
        View itemView = LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.coupons_list, viewGroup, false);
        int width = ScreenUtils.getScreenWidth(context);

        // The minimum size equals the parent's measured size, so each item fills at least the
        // visible area, while the card is set to the full screen width.
        itemView.setMinimumWidth(viewGroup.getMeasuredWidth());
        itemView.setMinimumHeight(viewGroup.getMeasuredHeight());

        CardView cardView = (CardView) itemView.findViewById(R.id.cv);
        cardView.setLayoutParams(new RelativeLayout.LayoutParams(width,
                                               RelativeLayout.LayoutParams.MATCH_PARENT));
        cardView.setMinimumWidth(width);

        CouponViewHolder holder = new CouponViewHolder(itemView);
        return holder;
    }

    public interface OnCouponClickListener {
        void onCouponClick(int position);
    }

    public static class CouponViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView imageView;

        // item view holder
        public CouponViewHolder(View itemView)
        {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.coupons_imageView);

            // Setup the click listener
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            // getAdapterPosition gives the holder's current position in the adapter, which can be
            // NO_POSITION while an update is pending.
            clickListener.onCouponClick(getAdapterPosition());
        }
    }
}
