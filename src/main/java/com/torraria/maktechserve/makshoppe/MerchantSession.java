/*
 * Reads the stored merchant id from key MID in the private Merchant preferences, defaulting to 0
 * when absent.
 */
package com.torraria.maktechserve.makshoppe;

import android.content.Context;
import android.content.SharedPreferences;

public final class MerchantSession
{
    int merchantId = 0;
    Context context;

    MerchantSession(Context con)
    {
        context = con;
        SharedPreferences sharedPrefs = context.getSharedPreferences("Merchant", 0);
        merchantId = sharedPrefs.getInt("MID", 0);
    }
}
