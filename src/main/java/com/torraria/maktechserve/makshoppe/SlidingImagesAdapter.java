/*
 * Feeds the marketing image pager: each page is an inflated layout whose image is loaded with
 * Glide from the item's address and sized to the screen width. The page view itself is the key
 * returned to the pager, so isViewFromObject compares it directly and destroyItem removes it.
 * Tapping an image opens its redirect link in a viewing app when the link is not empty; pager
 * state is neither saved nor restored.
 */
package com.torraria.maktechserve.makshoppe;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torraria.maktechserve.makshoppe.model.TitledCount;
import com.torraria.maktechserve.makshoppe.util.AppHelper;

import java.util.ArrayList;

/**
 * <code>SlidingImagesAdapter</code> Adapter controls the ViewPager used to show the marketing images <br/>
 * configures inflater, bind contents and display the image; a click opens the image's link
 */
public class SlidingImagesAdapter extends PagerAdapter {


    private ArrayList<TitledCount> items;
    private LayoutInflater inflater;
    private Context context;
    public SlidingImagesAdapter(Context context, ArrayList<TitledCount> items) {
        this.context = context;
        this.items=items;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so it can be removed from the
        // container directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup imageContainer, final int position) {
        View view = inflater.inflate(R.layout.slidingimages, imageContainer, false);

        assert view != null;
        final ImageView marketingImage = (ImageView) view.findViewById(R.id.slideimage);

        // Height comes from ViewUtils.getColumnWidth for the container with a factor of 1.0; width
        // is the full screen width.
        int screenHeight = ViewUtils.getColumnWidth(imageContainer, 1.0F);
        int screenWidth = ScreenUtils.getScreenWidth(context);
        Glide.with(context).load(AppHelper.toApiHost(this.items.get(position).imageUrl)).diskCacheStrategy(DiskCacheStrategy.ALL).into(marketingImage);
        marketingImage.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight));

        // The page is added to the container here, as PagerAdapter requires, before its view is
        // returned as the key.
        imageContainer.addView(view, 0);

        marketingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty link makes the tap do nothing; otherwise the link is handed to any app
                // that can view it.
                if(items.get(position).redirectLink.length() > 0 ) {
                    Uri marketingLink = Uri.parse(items.get(position).redirectLink);
                    Intent intent = new Intent(Intent.ACTION_VIEW, marketingLink);
                    context.startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check works because instantiateItem returns the page view itself as its key.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null gives the pager no adapter state, matching the empty restoreState.
        return null;
    }
}
