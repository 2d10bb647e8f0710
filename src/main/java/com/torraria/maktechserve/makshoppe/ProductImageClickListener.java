package com.torraria.maktechserve.makshoppe;

import android.view.View;

final class ProductImageClickListener implements android.view.View.OnClickListener
{

    final MainActivity activity;

    public final void onClick(View view)
    {
        // The image key is read from the view tag stored under R.id.prodImage. A missing tag
        // becomes the text "null".
        String s = String.valueOf(view.getTag(R.id.prodImage));
        activity.showZoomImage(s);
    }

    ProductImageClickListener(MainActivity mainactivity)
    {
        super();
        activity = mainactivity;
    }
}
