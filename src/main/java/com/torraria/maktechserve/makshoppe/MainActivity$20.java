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

final class MainActivity$20 extends AsyncTask {

    private MainActivity mainActivity;

    MainActivity$20(MainActivity mainactivity) {
        mainActivity = mainactivity;
    }
    protected final Object doInBackground(Object aobj[]) {
        MainActivity mainactivity = mainActivity;
        int i = Integer.parseInt(MainActivity.currentProduct.getId());
        try {
            HttpURLConnection httpurlconnection = (HttpURLConnection)(new URL((new StringBuilder("http://api.shop.example:32780/shop/api/product/images/")).append(i).toString())).openConnection();
            httpurlconnection.setReadTimeout(10000);
            httpurlconnection.setConnectTimeout(15000);
            httpurlconnection.setRequestMethod("GET");
            httpurlconnection.setDoInput(true);
            httpurlconnection.connect();
            if(httpurlconnection.getResponseCode() == 200) {
                mainactivity.setImageUrls(AppHelper.readStream(httpurlconnection.getInputStream()));
                if(mainactivity.imageUrls.size() > 0)
                    mainactivity.imageStatus = 1;
                else
                    mainactivity.imageStatus = 0;
            } else
            {
                mainactivity.imageStatus = 0;
            }
            httpurlconnection.disconnect();
        }
        catch(IOException ioexception)
        {
            mainactivity.imageStatus = 2;
        }
        return String.valueOf(mainActivity.imageStatus);
    }

    protected final void onPostExecute(Object obj) {
        View aview[];
        if(((String)obj).equals("1")) {
            aview = new View[mainActivity.imageUrls.size()];
            LayoutInflater layoutinflater = LayoutInflater.from(mainActivity.getApplicationContext());
            for (int i = 0; i < mainActivity.imageUrls.size(); i++) {
                aview[i] = layoutinflater.inflate(R.layout.prod_image_viewmore, mainActivity.imageContainer, false);
                ImageView imageview = (ImageView) aview[i].findViewById(R.id.imageScrolls);
                imageview.setPadding(7, 7, 7, 7);

                Glide.with(mainActivity.getApplicationContext()).load(AppHelper.toApiHost(mainActivity.imageUrls.get(i)))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageview);

                imageview.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
                imageview.setId(i);
                imageview.setTag(R.id.imageScrolls, Integer.valueOf(i));

                imageview.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent m) {
                        Glide.with(mainActivity.getApplicationContext()).load(AppHelper.toApiHost(mainActivity.imageUrls.get(v.getId())))
                                .diskCacheStrategy(DiskCacheStrategy.ALL).into(mainActivity.mainImage);
                        mainActivity.mainImage.setTag(R.id.prodImage, mainActivity.imageUrls.get(v.getId()));
                        return false;
                    }
                });

                imageview.setOnHoverListener(new View.OnHoverListener() {
                    @Override
                    public boolean onHover(View v, MotionEvent m) {
                        Glide.with(mainActivity.getApplicationContext()).load(AppHelper.toApiHost(mainActivity.imageUrls.get(v.getId())))
                                .diskCacheStrategy(DiskCacheStrategy.ALL).into(mainActivity.mainImage);
                        mainActivity.mainImage.setTag(R.id.prodImage, mainActivity.imageUrls.get(v.getId()));
                        return false;
                    }
                });

                imageview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Glide.with(mainActivity.getApplicationContext()).load(AppHelper.toApiHost(mainActivity.imageUrls.get(v.getId())))
                                .diskCacheStrategy(DiskCacheStrategy.ALL).into(mainActivity.mainImage);
                        mainActivity.mainImage.setTag(R.id.prodImage, mainActivity.imageUrls.get(v.getId()));
                    }
                });
                mainActivity.imageContainer.addView(aview[i]);
            }

        }
    }
}
