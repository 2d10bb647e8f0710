/*
 * Handles a tap that sends one product to checkout. Merchants of type 0 only get the upgrade
 * message. If the merchant already has cart rows, the tap is passed to the add-to-cart button
 * instead. Otherwise the chosen amount and units are written onto the product, which is handed to
 * CheckOut. It reads and writes MainActivity state (merchant, weightBased, selectedUnits,
 * selectedQuantity, paymentModes, cartExists) and leaves the loaded cart rows in
 * ProductCache.productList.
 */
package com.torraria.maktechserve.makshoppe;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.torraria.maktechserve.makshoppe.model.ArraysClass;
import com.torraria.maktechserve.makshoppe.model.ProductCache;
import com.torraria.maktechserve.makshoppe.util.AppHelper;

import java.math.BigDecimal;

final class AddToCartClickListener implements android.view.View.OnClickListener
{

    final MainActivity activity;
    final Button addToCartButton;
    final ArraysClass product;

    public final void onClick(View view)
    {
        Intent intent;
        // Merchant type 0 stops here with the upgrade dialog, before the cart database is opened
        // or the product is changed.
        if(MainActivity.merchant.getMerchantType() == 0)
        {
            AppHelper.showMessageDialog(activity, "Information", activity.getResources().getString(R.string.service_upgrade));
            return;
        }
        // The merchant id comes from the private "Merchant" preferences, with 0 used when none is
        // stored. The cart rows for that id replace ProductCache.productList, and the helper is
        // closed right after the read.
        SharedPreferences sharedpreferences = activity.getApplicationContext().getSharedPreferences("Merchant", 0);
        int i = sharedpreferences.getInt("MID", 0);
        CartProductDbHelper cartProductDbHelper = new CartProductDbHelper(activity.getApplicationContext());
        ProductCache.productList = cartProductDbHelper.getProductsByMerchant(i);
        cartProductDbHelper.close();
        // When any cart row exists, the item is not sent to checkout. cartExists is set first,
        // then the add-to-cart button's own click handler is run through performClick.
        if(ProductCache.productList.size() > 0)
        {
            Toast.makeText(activity.getApplicationContext(), "Cart Exists, Adding selected item to Cart", Toast.LENGTH_SHORT).show();
            activity.cartExists = true;
            addToCartButton.performClick();
            return;
        }
        if(activity.weightBased)
        {
            // selectedUnits must hold an amount and a unit separated by a space, because as[1] is
            // read directly. For example, "2 kg" gives qty "2" and units "kg".
            String as[] = activity.selectedUnits.split(" ");
            String s;
            if(as[1].equals("gms") || as[1].equals("ml"))
            {
                double d = 1000D;
                // Grams and millilitres are sent in thousands, e.g. "250 gms" becomes "0.25" and
                // "100 gms" becomes "0.1".
                s = String.valueOf(BigDecimal.valueOf(Double.parseDouble(as[0]) / d));
            } else
            {
                s = String.valueOf(as[0]);
            }
            product.setUser_qty(s);
            product.setUser_units(as[1]);
        } else
        {
            // Count-based products keep their catalogue units and take the spinner's quantity as
            // text, so selectedQuantity 3 becomes user_qty "3".
            product.setUser_units(product.getUnits());
            product.setUser_qty(String.valueOf(activity.selectedQuantity));
        }
        // CheckOut receives the base currency, the payment modes, mode 0 and the serialized
        // product. onBackPressed then leaves the current page after the new activity is started.
        intent = new Intent(activity, CheckOut.class);
        intent.putExtra("bscurr", MainActivity.merchant.getBase_currency());
        intent.putExtra("delmodes", activity.paymentModes);
        intent.putExtra("mode", 0);
        Bundle bundle = new Bundle();
        bundle.putSerializable("product", product);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.onBackPressed();
    }

    AddToCartClickListener(MainActivity mainactivity, Button button, ArraysClass arrayscls)
    {
        super();
        this.activity = mainactivity;
        this.addToCartButton = button;
        this.product = arrayscls;
    }
}
