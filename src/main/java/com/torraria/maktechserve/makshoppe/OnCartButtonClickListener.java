/*
 * Adds the product shown in MainActivity to the local cart when its cart button is clicked;
 * merchants of type 0 get only an upgrade notice. The quantity and units come from selectedUnits
 * for a weight-based product, or from selectedQuantity and the product's own units otherwise, and
 * are written onto the product before it is stored. A product already in the cart for that
 * merchant is left as it is; a new one is inserted as a full row with its computed amount. Either
 * way a toast reports the result, and the user goes on to the cart or back.
 */
package com.torraria.maktechserve.makshoppe;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;

import com.torraria.maktechserve.makshoppe.model.ArraysClass;
import com.torraria.maktechserve.makshoppe.util.AppHelper;

import java.math.BigDecimal;

final class OnCartButtonClickListener implements View.OnClickListener {

    /**
     * The same object gets the user's quantity and units set on it before it is stored.
     */
    final ArraysClass product;

    OnCartButtonClickListener(MainActivity mainactivity, ArraysClass arraysclass) {
        mainActivity = mainactivity;
        product = arraysclass;
    }
    public final void onClick(View view) {
        if(MainActivity.merchant.getMerchantType() == 0) {
            AppHelper.showMessageDialog(mainActivity, "Information", mainActivity.getResources().getString(R.string.service_upgrade));
            return;
        }
        boolean flag;
        if(mainActivity.weightBased) {
            // selectedUnits holds a number and a unit separated by a space, for example "250 gms"
            // or "2 kg", so as[1] is the unit.
            String as[] = mainActivity.selectedUnits.split(" ");
            // For example, "250 gms" is stored as 0.25 through double division, and
            // CheckOut.quantityText multiplies it back to 250.
            if(as[1].equals("gms") || as[1].equals("ml")) {
                // gms and ml quantities are stored divided by 1000
                product.setUser_qty(String.valueOf(BigDecimal.valueOf(Double.parseDouble(as[0]) / 1000.0)));
            } else
            {
                // Other units keep the number as typed, so "2 kg" stores 2.
                product.setUser_qty(String.valueOf(as[0]));
            }
            product.setUser_units(as[1]);
        } else
        {
            product.setUser_units(product.getUnits());
            product.setUser_qty(String.valueOf(mainActivity.selectedQuantity));
        }
        // The session is used here only for its context.
        MerchantSession merchantsession = new MerchantSession(view.getContext());
        ArraysClass arraysclass = product;
        CartProductDbHelper cartproductdbhelper = new CartProductDbHelper(merchantsession.context);
        SQLiteDatabase sqlitedatabase = cartproductdbhelper.getWritableDatabase();
        // When a row with this product id and merchant id already exists, nothing is inserted and
        // the stored quantity stays as it was.
        if (cartproductdbhelper.getCartProduct(Integer.parseInt(arraysclass.getId()), arraysclass.getMerchant_id()) != null){
            flag = false;
        }else{
            ContentValues contentvalues = new ContentValues();
            contentvalues.put(cartproductdbhelper.idColumn, arraysclass.getId());
            contentvalues.put(cartproductdbhelper.merchantIdColumn, Integer.valueOf(arraysclass.getMerchant_id()));
            contentvalues.put(cartproductdbhelper.nameColumn, arraysclass.getProduct_name());
            contentvalues.put(cartproductdbhelper.quantityColumn, arraysclass.getUser_qty());
            contentvalues.put(cartproductdbhelper.categoryIdColumn, arraysclass.getCategory_id());
            contentvalues.put(cartproductdbhelper.subcategoryIdColumn, arraysclass.getSub_category_id());
            contentvalues.put(cartproductdbhelper.descriptionColumn, arraysclass.getProdDesc());
            // Price, discount and shipping are stored as floats parsed from the product's strings,
            // so each one must be numeric.
            contentvalues.put(cartproductdbhelper.priceColumn, Float.valueOf(Float.parseFloat(arraysclass.getProduct_price())));
            contentvalues.put(cartproductdbhelper.discountAmountColumn, Float.valueOf(Float.parseFloat(arraysclass.getProd_discount_price())));
            contentvalues.put(cartproductdbhelper.currencyColumn, arraysclass.getCurrency());
            BigDecimal bigdecimal = new BigDecimal(arraysclass.getProduct_price());
            BigDecimal bigdecimal1 = new BigDecimal(arraysclass.getProd_discount_price());
            BigDecimal bigdecimal2 = new BigDecimal(arraysclass.getShipping_chrgs());
            BigDecimal bigdecimal3;
            // Price minus the discount when the discount is positive, plus shipping when that is
            // positive; for example, price 500, discount 50 and shipping 20 give 470.
            if(bigdecimal1.compareTo(BigDecimal.ZERO) > 0)
                bigdecimal3 = bigdecimal.subtract(bigdecimal1);
            else
                bigdecimal3 = new BigDecimal(arraysclass.getProduct_price());
            if(bigdecimal2.compareTo(BigDecimal.ZERO) > 0)
                bigdecimal3 = bigdecimal3.add(bigdecimal2);
            // The stored amount is for one unit: the factor is 1, and the user quantity is not
            // multiplied in.
            contentvalues.put(cartproductdbhelper.amountColumn, Float.valueOf(Float.parseFloat(bigdecimal3.toString()) * 1));
            contentvalues.put(cartproductdbhelper.imageUrlColumn, arraysclass.getProduct_imgurl());
            contentvalues.put(cartproductdbhelper.shippingChargesColumn, Float.valueOf(Float.parseFloat(arraysclass.getShipping_chrgs())));
            contentvalues.put(cartproductdbhelper.colorColumn, arraysclass.getColor());
            contentvalues.put(cartproductdbhelper.sizeColumn, arraysclass.getSize());
            contentvalues.put(cartproductdbhelper.codeColumn, arraysclass.getProduct_code());
            contentvalues.put(cartproductdbhelper.unitsColumn, arraysclass.getUnits());
            contentvalues.put(cartproductdbhelper.userUnitsColumn, arraysclass.getUser_units());
            sqlitedatabase.insert(cartproductdbhelper.tableName, null, contentvalues);
            flag = true;
        }
        // Closing the helper also closes sqlitedatabase.
        cartproductdbhelper.close();
        if(flag)
            Toast.makeText(merchantsession.context, "Product Added to Cart", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(merchantsession.context, "Product exist in Cart", Toast.LENGTH_SHORT).show();
        // cartExists decides between opening the cart through MainActivity.performCartClick and
        // leaving the product screen with Back.
        if(mainActivity.cartExists)
            MainActivity.performCartClick();
        else
            mainActivity.onBackPressed();
    }

    private MainActivity mainActivity;
}
