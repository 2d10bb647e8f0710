/*
 * Recomputes the price shown when a weight or volume option is picked. The option text, an amount
 * and a unit separated by a space, is stored as MainActivity.selectedUnits. The amount is divided
 * by 1000 for gms or ml and multiplied by the discounted price, and shipping is added when the
 * flag is positive. The result goes into MainActivity.subtotal and the total label.
 * AddToCartClickListener later splits the same selectedUnits the same way to set the product's
 * quantity and units.
 */
package com.torraria.maktechserve.makshoppe;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torraria.maktechserve.makshoppe.model.ArraysClass;

import java.math.BigDecimal;
import java.math.RoundingMode;

final class UnitSpinnerListener
    implements android.widget.AdapterView.OnItemSelectedListener
{
    final Spinner spinner;
    final MainActivity activity;
    final java.math.BigDecimal discount;
    final java.math.BigDecimal price;
    final java.math.BigDecimal shippingFlag;
    final ArraysClass product;
    final TextView totalView;

    public final void onItemSelected(AdapterView adapterview, View view, int i, long l)
    {
        activity.selectedUnits = spinner.getSelectedItem().toString();
        String as[] = activity.selectedUnits.split(" ");
        java.math.BigDecimal bigdecimal;
        // The discount is an amount subtracted from the price, not a percentage, and applies only
        // when above zero.
        if(discount.compareTo(BigDecimal.ZERO) > 0)
            bigdecimal = price.subtract(discount);
        else
            bigdecimal = price;
        activity.subtotal = bigdecimal;
        java.math.BigDecimal bigdecimal1;
        // Gram and millilitre quantities are priced per thousand
        if(as[1].equals("gms") || as[1].equals("ml"))
        {
            BigDecimal bigdecimal3 = new BigDecimal("1000");
            // divide without a MathContext needs an exact quotient, which any decimal divided by
            // 1000 has; "250 gms" gives 0.25.
            bigdecimal1 = (new BigDecimal(as[0])).divide(bigdecimal3);
        } else
        {
            bigdecimal1 = new BigDecimal(as[0]);
        }
        // Example: price 400, no discount, "250 gms" gives 400 × 0.25 = 100. With shipping 30 and
        // a positive flag, subtotal becomes 130, shown as "130.00".
        activity.subtotal = activity.subtotal.multiply(bigdecimal1);
        if(shippingFlag.compareTo(BigDecimal.ZERO) > 0)
        {
            java.math.BigDecimal bigdecimal2 = activity.subtotal;
            BigDecimal bigdecimal4 = new BigDecimal(product.getShipping_chrgs());
            activity.subtotal = bigdecimal2.add(bigdecimal4);
        }
        // Unlike the quantity listener, the total is shown for every selection, rounded to cents.
        totalView.setText((new StringBuilder("Total Amount: ")).append(product.getCurrency()).append(" ").append(activity.subtotal.setScale(2, RoundingMode.HALF_UP)).toString());
        totalView.setTextColor(activity.getApplicationContext().getResources().getColor(R.color.ColorPrimaryDark));
    }

    public final void onNothingSelected(AdapterView adapterview)
    {
    }

    UnitSpinnerListener(MainActivity mainactivity, Spinner spinner1, java.math.BigDecimal bigdecimal, java.math.BigDecimal bigdecimal1, java.math.BigDecimal bigdecimal2, ArraysClass arrayscls, TextView textview)
    {
        super();
        this.activity = mainactivity;
        this.spinner = spinner1;
        this.discount = bigdecimal;
        this.price = bigdecimal1;
        this.shippingFlag = bigdecimal2;
        this.product = arrayscls;
        this.totalView = textview;
    }
}
