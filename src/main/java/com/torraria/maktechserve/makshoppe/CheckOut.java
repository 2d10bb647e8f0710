/*
 * onCreate builds the order summary from the intent extras and adds one radio button per payment
 * and delivery mode, with ids starting at 1 so that the checked id maps back into deliveryModes.
 * placeOrder checks the form, builds a JSON order from the stored merchant id and mobile number
 * plus each item, and passes it to PlaceOrderTask, which posts it on a worker thread. The reply
 * decides the next step: a reply carrying access_code goes to WebViewActivity and comes back
 * through onActivityResult; any other reply clears the items from the cart database and shows a
 * closing dialog. placedOrder keeps the reply so that an unfinished payment can name the order.
 */
package com.torraria.maktechserve.makshoppe;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torraria.maktechserve.makshoppe.model.ArraysClass;
import com.torraria.maktechserve.makshoppe.model.ProductCache;
import com.torraria.maktechserve.makshoppe.util.AppHelper;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>CheckOut</code> places an order for one product (mode 0, the "product" extra) or for the cart
 * (mode 1, ProductCache.cartItems): it shows the items and total in the base currency, takes the
 * delivery details and one of the merchant's payment and delivery modes, and posts the order. A card
 * payment goes on to WebViewActivity; a cash order is confirmed and leaves the merchant's cart.
 */
public class CheckOut extends AppCompatActivity {
    /**
     * Request code that ties onActivityResult to the WebViewActivity payment.
     */
    static final int PAYMENT_REQUEST = 1;
    /**
     * The items being ordered: one product in mode 0, or a copy of ProductCache.cartItems in any
     * other mode.
     */
    List<ArraysClass> items = new ArrayList<>();
    String baseCurrency;
    String[] deliveryModes;
    /**
     * Sum of calculateOrderTotal over items, computed once in onCreate.
     */
    BigDecimal total = BigDecimal.ZERO;
    TextView statusView;
    /**
     * The server's reply to the order post; it is set before the payment screen opens and read in
     * onActivityResult.
     */
    JSONObject placedOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("Checkout");
        setSupportActionBar(toolbar);
        baseCurrency = getIntent().getStringExtra("bscurr");
        deliveryModes = getIntent().getStringArrayExtra("delmodes");
        // A missing mode extra defaults to 0, the single-product case; any other value takes the
        // cart.
        if (getIntent().getIntExtra("mode", 0) == 0) {
            items.add((ArraysClass) getIntent().getSerializableExtra("product"));
        } else {
            items.addAll(ProductCache.cartItems);
        }
        StringBuilder lines = new StringBuilder();
        for (ArraysClass item : items) {
            // Each summary line is the product name, the quantity from quantityText and the item
            // amount in the base currency, for example Rice x 250 gms: INR followed by that
            // amount.
            BigDecimal amount = AppHelper.calculateOrderTotal(item);
            total = total.add(amount);
            lines.append(item.getProduct_name()).append(" x ").append(quantityText(item))
                    .append(": ").append(baseCurrency).append(" ").append(amount).append('\n');
        }
        ((TextView) findViewById(R.id.checkout_items)).setText(lines.toString().trim());
        ((TextView) findViewById(R.id.checkout_total)).setText("Total: " + baseCurrency + " " + total.setScale(2));
        RadioGroup modes = (RadioGroup) findViewById(R.id.delivery_modes);
        // A null modes array leaves the group empty; ids run from 1 to n, so id k maps to
        // deliveryModes[k - 1] in placeOrder.
        for (int i = 0; deliveryModes != null && i < deliveryModes.length; i++) {
            RadioButton mode = new RadioButton(this);
            mode.setId(i + 1);
            mode.setText(deliveryModes[i]);
            modes.addView(mode);
        }
        // Preselects the first mode, the one with id 1.
        modes.check(1);
        statusView = (TextView) findViewById(R.id.checkout_status);
        findViewById(R.id.place_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeOrder();
            }
        });
    }

    /** gms and ml are kept in thousands: 0.25 shows as 250 gms; pieces show bare. */
    static String quantityText(ArraysClass item) {
        // Units are matched exactly for gms and ml but case-insensitively for piece; for example,
        // 0.25 gms gives "250 gms", 2.50 kg gives "2.5 kg" and 3 Piece gives "3", and
        // toPlainString keeps 500 from showing as 5E+2.
        String units = item.getUser_units();
        BigDecimal quantity = new BigDecimal(item.getUser_qty());
        if (units.equals("gms") || units.equals("ml")) {
            return quantity.multiply(new BigDecimal("1000")).stripTrailingZeros().toPlainString() + " " + units;
        }
        return quantity.stripTrailingZeros().toPlainString() + (units.equalsIgnoreCase("piece") ? "" : " " + units);
    }

    String field(int id) {
        // Returns the trimmed text of an EditText; the id must name an EditText in the checkout
        // layout.
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    void placeOrder() {
        RadioGroup modes = (RadioGroup) findViewById(R.id.delivery_modes);
        int chosen = modes.getCheckedRadioButtonId();
        // getCheckedRadioButtonId returns -1 when nothing is checked, which this check below 1
        // catches.
        if (chosen < 1) {
            statusView.setText("Please choose a payment and delivery mode");
            return;
        }
        String mode = deliveryModes[chosen - 1];
        // A mode whose name contains Pickup needs only a name; any other mode also needs an
        // address and a pincode.
        boolean delivery = !mode.contains("Pickup");
        if (!AppHelper.isNotBlank(field(R.id.delivery_name))
                || (delivery && (!AppHelper.isNotBlank(field(R.id.delivery_address)) || !AppHelper.isNotBlank(field(R.id.delivery_pincode))))) {
            statusView.setText("Please fill the delivery details");
            return;
        }
        try {
            JSONObject order = new JSONObject();
            // The merchant id and the mobile number come from shared preferences; the mobile is
            // the one Customer saved, and "0" is sent when none is stored.
            order.put("mid", getSharedPreferences("Merchant", 0).getInt("MID", 0));
            order.put("mobile", getSharedPreferences("SMS", 0).getString("mobile", "0"));
            order.put("payment_mode", mode);
            order.put("shipping_to", field(R.id.delivery_name));
            order.put("shipping_address", field(R.id.delivery_address));
            // An empty pincode, which a Pickup mode allows, is sent as 0.
            order.put("shipping_pincode", field(R.id.delivery_pincode).isEmpty() ? 0 : Integer.parseInt(field(R.id.delivery_pincode)));
            order.put("base_currency", baseCurrency);
            JSONArray lines = new JSONArray();
            for (ArraysClass item : items) {
                JSONObject line = new JSONObject();
                line.put("product_id", Integer.parseInt(item.getId()));
                line.put("product_code", item.getProduct_code());
                line.put("product_name", item.getProduct_name());
                line.put("quantity", item.getUser_qty());
                line.put("units", item.getUser_units());
                line.put("product_price", item.getProduct_price());
                line.put("discount_price", item.getProd_discount_price());
                line.put("shipping_charges", item.getShipping_chrgs());
                // The billed amount is sent as BigDecimal text so its digits are kept exactly.
                line.put("item_billed_amount", AppHelper.calculateOrderTotal(item).toString());
                line.put("currency", item.getCurrency());
                lines.put(line);
            }
            order.put("items", lines);
            statusView.setText("Placing your order...");
            // The JSON body goes to the task as its single argument.
            new PlaceOrderTask().execute(order.toString());
        } catch (JSONException e) {
            statusView.setText("Unable to place the order");
        }
    }

    final class PlaceOrderTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... body) {
            try {
                // A null answer, an I/O error and a reply that is not a JSON object all come back
                // as null.
                String answer = AppHelper.post("http://api.shop.example:32780/shop/api/customers/order", "application/json", body[0]);
                return answer == null ? null : new JSONObject(answer);
            } catch (IOException | JSONException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject answer) {
            // null stands for every failure in doInBackground, so one message covers them all.
            if (answer == null) {
                statusView.setText("Unable to communicate with Server at this point of time please try after sometime...");
                return;
            }
            placedOrder = answer;
            statusView.setText("");
            // A reply with access_code starts a card payment; these eight fields go to
            // WebViewActivity as string extras, and optString gives "" for any field the reply
            // lacks.
            if (answer.has("access_code")) {
                Intent payment = new Intent(CheckOut.this, WebViewActivity.class);
                for (String key : new String[]{"access_code", "merchant_id", "order_id", "rsa_key_url", "redirect_url", "cancel_url", "amount", "currency"}) {
                    payment.putExtra(key, answer.optString(key));
                }
                startActivityForResult(payment, PAYMENT_REQUEST);
                return;
            }
            // An order without a card payment counts as placed right away, so each ordered item
            // leaves the local cart; in the card branch the items stay.
            CartProductDbHelper cart = new CartProductDbHelper(getApplicationContext());
            for (ArraysClass item : items) {
                cart.removeProduct(Integer.parseInt(item.getId()), item.getMerchant_id());
            }
            showResult("Order Placed", "Your order no. " + answer.optString("order_id") + " (Ref. "
                    + answer.optString("order_reference_no") + ") has been placed.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything other than RESULT_OK with a PG_RESPONSE extra counts as unpaid; a completed
        // payment shows no dialog here.
        if (requestCode == PAYMENT_REQUEST && (resultCode != RESULT_OK || data == null || data.getStringExtra("PG_RESPONSE") == null)) {
            showResult("Payment", "The payment was not completed. Your order no. " + placedOrder.optString("order_id") + " stays unpaid.");
        }
    }

    /**
     * The dialog cannot be cancelled, so Close is the only way out, and it finishes the activity.
     */
    void showResult(String title, String message) {
        new MaterialDialog.Builder(this).title(title).content(message).positiveText("Close")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        finish();
                    }
                }).cancelable(false).show();
    }
}
