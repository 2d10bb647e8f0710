/*
 * Makes any view it is attached to behave like the back key, by forwarding every click to
 * MainActivity.onBackPressed.
 */
package com.torraria.maktechserve.makshoppe;

import android.view.View;

final class BackButtonListener implements android.view.View.OnClickListener
{

    final MainActivity activity;

    public final void onClick(View view)
    {
        activity.onBackPressed();
    }

    BackButtonListener(MainActivity mainactivity)
    {
        super();
        this.activity = mainactivity;
    }
}
