/*
 * Fetches the image URLs of MainActivity.selectedProduct from the shop API on a worker thread and,
 * when there are any, fills MainActivity's carouselView with one 100 by 100 thumbnail per image.
 * The outcome is kept in mainActivity.status: 1 when the response is 200 and parseProductImages
 * leaves at least one entry in productImages, 0 for any other response code or an empty list, and
 * 2 for an I/O failure. onPostExecute acts only on status 1. Touching, hovering over or clicking a
 * thumbnail loads that image into productImageView through Glide and tags that view with the
 * image's URL.
 */
package com.torraria.maktechserve.makshoppe;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torraria.maktechserve.makshoppe.util.AppHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

final class CallGetProductImages extends AsyncTask {

    private MainActivity mainActivity;

    CallGetProductImages(MainActivity mainactivity) {
        mainActivity = mainactivity;
    }
    protected final Object doInBackground(Object aobj[]) {
        MainActivity mainactivity = mainActivity;
        // The product id must parse as an int; it becomes the last path segment of the request, so
        // id 42 ends the path in /images/42.
        int i = Integer.parseInt(MainActivity.selectedProduct.getId());
        HttpURLConnection httpurlconnection = null;
        try {
            httpurlconnection = (HttpURLConnection)(new URL((new StringBuilder("http://api.shop.example:32780/shop/api/product/images/")).append(i).toString())).openConnection();
            // Times are in milliseconds, 10 s to read and 15 s to connect; a timeout raises an
            // IOException and so gives status 2.
            httpurlconnection.setReadTimeout(10000);
            httpurlconnection.setConnectTimeout(15000);
            httpurlconnection.setRequestMethod("GET");
            httpurlconnection.setDoInput(true);
            httpurlconnection.connect();
            if(httpurlconnection.getResponseCode() == 200) {
                // parseProductImages fills productImages from the body, and the list's size then
                // decides between status 1 and 0.
                mainactivity.parseProductImages(AppHelper.readStream(httpurlconnection.getInputStream()));
                if(mainactivity.productImages.size() > 0)
                    mainactivity.status = 1;
                else
                    mainactivity.status = 0;
            } else
            {
                mainactivity.status = 0;
            }
        }
        catch(IOException ioexception)
        {
            mainactivity.status = 2;
        }
        finally
        {
            // Runs on every path, including the IOException one, so the connection is always
            // released.
            if (httpurlconnection != null) httpurlconnection.disconnect();
        }
        // Sent back as text so onPostExecute can compare it with "1".
        return String.valueOf(mainActivity.status);
    }

    protected final void onPostExecute(Object obj) {
        View aview[];
        if(((String)obj).equals("1")) {
            aview = new View[mainActivity.productImages.size()];
            LayoutInflater layoutinflater = LayoutInflater.from(mainActivity.getApplicationContext());
            for (int i = 0; i < mainActivity.productImages.size(); i++) {
                // Passing carouselView with false gives the row the parent's layout parameters
                // without attaching it; addView at the end of the loop attaches it.
                aview[i] = layoutinflater.inflate(R.layout.prod_image_viewmore, mainActivity.carouselView, false);
                ImageView imageview = (ImageView) aview[i].findViewById(R.id.imageScrolls);
                imageview.setPadding(7, 7, 7, 7);

                Glide.with(mainActivity.getApplicationContext()).load(AppHelper.toApiHost(mainActivity.productImages.get(i)))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageview);

                imageview.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
                // The view id is the image's index, and each listener uses it to look up the URL
                // in productImages; the same index is also stored as a tag.
                imageview.setId(i);
                imageview.setTag(R.id.imageScrolls, Integer.valueOf(i));

                // Returning false lets the event go on to the click handling, so a tap loads the
                // image on touch and again on click.
                imageview.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent m) {
                        Glide.with(mainActivity.getApplicationContext()).load(AppHelper.toApiHost(mainActivity.productImages.get(v.getId())))
                                .diskCacheStrategy(DiskCacheStrategy.ALL).into(mainActivity.productImageView);
                        // The URL of the image now on show is kept as a tag on productImageView
                        // under prodImage.
                        mainActivity.productImageView.setTag(R.id.prodImage, mainActivity.productImages.get(v.getId()));
                        return false;
                    }
                });

                imageview.setOnHoverListener(new View.OnHoverListener() {
                    @Override
                    public boolean onHover(View v, MotionEvent m) {
                        Glide.with(mainActivity.getApplicationContext()).load(AppHelper.toApiHost(mainActivity.productImages.get(v.getId())))
                                .diskCacheStrategy(DiskCacheStrategy.ALL).into(mainActivity.productImageView);
                        mainActivity.productImageView.setTag(R.id.prodImage, mainActivity.productImages.get(v.getId()));
                        return false;
                    }
                });

                imageview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Glide.with(mainActivity.getApplicationContext()).load(AppHelper.toApiHost(mainActivity.productImages.get(v.getId())))
                                .diskCacheStrategy(DiskCacheStrategy.ALL).into(mainActivity.productImageView);
                        mainActivity.productImageView.setTag(R.id.prodImage, mainActivity.productImages.get(v.getId()));
                    }
                });
                mainActivity.carouselView.addView(aview[i]);
            }

        }
    }
}
