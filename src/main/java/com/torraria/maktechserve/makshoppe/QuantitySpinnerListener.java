/*
 * Recomputes the price shown when a quantity is picked from the spinner. The unit price, less any
 * positive discount, is multiplied by the quantity, and the product's shipping charge is added
 * when the shipping flag is positive. The quantity and result are stored on MainActivity as
 * selectedQuantity and subtotal, and AddToCartClickListener later copies selectedQuantity onto the
 * product for checkout.
 */
package com.torraria.maktechserve.makshoppe;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torraria.maktechserve.makshoppe.model.ArraysClass;

import java.math.BigDecimal;

final class QuantitySpinnerListener
    implements android.widget.AdapterView.OnItemSelectedListener
{

    final MainActivity activity;
    final java.math.BigDecimal discount;
    final java.math.BigDecimal price;
    /**
     * Only the sign of this value matters: above zero adds the product's shipping charge once,
     * whatever the quantity.
     */
    final java.math.BigDecimal shippingFlag;
    final Spinner spinner;
    final ArraysClass product;
    final TextView totalView;

    public final void onItemSelected(AdapterView adapterview, View view, int i, long l)
    {
        // Every spinner entry must parse as a decimal, for example "3".
        activity.selectedQuantity = new BigDecimal(spinner.getSelectedItem().toString());
        java.math.BigDecimal bigdecimal;
        if(discount.compareTo(BigDecimal.ZERO) > 0)
            bigdecimal = price.subtract(discount);
        else
            bigdecimal = price;
        activity.subtotal = bigdecimal;
        activity.subtotal = activity.subtotal.multiply(activity.selectedQuantity);
        if(shippingFlag.compareTo(BigDecimal.ZERO) > 0)
            activity.subtotal = activity.subtotal.add(new BigDecimal(product.getShipping_chrgs()));
        // compareTo returning 1 means more than one item; for a single item the total label is
        // hidden, though subtotal is still updated. For example, price 100, discount 10, quantity
        // 3 and shipping 20 give (100 - 10) × 3 + 20 = 290, shown as "290.00".
        if(activity.selectedQuantity.compareTo(BigDecimal.ONE) == 1)
        {
            totalView.setVisibility(View.VISIBLE);
            totalView.setText((new StringBuilder("Total Amount: ")).append(product.getCurrency()).append(" ").append(activity.subtotal.setScale(2)).toString());
        } else
        {
            totalView.setVisibility(View.GONE);
        }
        totalView.setTextColor(activity.getApplicationContext().getResources().getColor(R.color.ColorPrimaryDark));
    }

    public final void onNothingSelected(AdapterView adapterview)
    {
    }

    QuantitySpinnerListener(MainActivity mainactivity, Spinner spinner1, java.math.BigDecimal bigdecimal, java.math.BigDecimal bigdecimal1, java.math.BigDecimal bigdecimal2, ArraysClass arrayscls, TextView textview)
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
