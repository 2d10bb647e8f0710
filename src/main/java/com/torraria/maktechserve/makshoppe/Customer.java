/*
 * Handles the one-time customer sign-up. When the SMS preferences already hold onboard = 1, it
 * skips its layout and forwards at once. Otherwise it waits for a non-blank mobile number, saves
 * it with the onboard flag in SMS, sets isFirstRun to false in ONETIME, and forwards. CheckOut
 * later sends this stored mobile number with every order.
 */
package com.torraria.maktechserve.makshoppe;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torraria.maktechserve.makshoppe.util.AppHelper;

/**
 * <code>Customer</code> takes the customer's mobile number once, marks the customer onboarded <br/>
 * and the terms done, then opens GetMerchantDetails; an onboarded customer goes straight on
 */
public class Customer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView so a returning customer never sees the form.
        if (getSharedPreferences("SMS", 0).getInt("onboard", 0) == 1) {
            openMerchants();
            return;
        }
        setContentView(R.layout.customer);
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        final EditText mobileInput = (EditText) findViewById(R.id.mobile);
        findViewById(R.id.continue_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = mobileInput.getText().toString().trim();
                if (!AppHelper.isNotBlank(mobile)) {
                    Toast.makeText(Customer.this, "Please enter your mobile number", Toast.LENGTH_SHORT).show();
                    return;
                }
                SharedPreferences.Editor sms = getSharedPreferences("SMS", 0).edit();
                sms.putString("mobile", mobile);
                sms.putInt("onboard", 1);
                // apply writes to disk in the background, but later reads in this process already
                // see the new values.
                sms.apply();
                getSharedPreferences("ONETIME", 0).edit().putBoolean("isFirstRun", false).apply();
                openMerchants();
            }
        });
    }

    private void openMerchants() {
        startActivity(new Intent(this, GetMerchantDetails.class));
        // finish takes this screen off the back stack, so Back from the merchant screen does not
        // return to the form.
        finish();
    }
}
