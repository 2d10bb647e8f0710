/*
 * Drives a one-merchant shop screen: onCreate turns the merchant JSON from the intent into tab
 * titles, drawer rows, payment modes and a set of SharedPreferences keys, then wires up the tab
 * pager, the navigation drawer and two hidden buttons. Overlay screens (search results, cart,
 * product detail, order list, single order, order details) are added to and removed from one
 * LinearLayout. A group of boolean flags records which overlay is showing, so onBackPressed and
 * the drawer can unwind them. The blocking HTTP helpers share the status field and fill lists
 * parsed from JSON, and static members let other classes open a product or the cart through
 * openProductView and performCartClick.
 */
package com.torraria.maktechserve.makshoppe;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torraria.maktechserve.makshoppe.model.ArraysClass;
import com.torraria.maktechserve.makshoppe.model.Merchant;
import com.torraria.maktechserve.makshoppe.model.Order;
import com.torraria.maktechserve.makshoppe.model.OrderSummary;
import com.torraria.maktechserve.makshoppe.model.PriceItem;
import com.torraria.maktechserve.makshoppe.model.ProductSearch;
import com.torraria.maktechserve.makshoppe.model.SubCategory;
import com.torraria.maktechserve.makshoppe.util.AppHelper;
import com.torraria.maktechserve.makshoppe.util.AppState;
import com.torraria.maktechserve.makshoppe.util.MultipartRequest;
import com.torraria.maktechserve.makshoppe.util.PhoneUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ColorChooserDialog's callback, so a picked color arrives in onColorSelected. Most
 * state sits in instance fields that the click handlers, AsyncTasks and parse methods read and
 * write in turn.
 */
public class MainActivity extends AppCompatActivity implements ColorChooserDialog.ColorSelectionCallback {
    /**
     * Index of the last color picked. It is static and goes to the next ColorChooserDialog as its
     * "preselect" argument; it starts at -1.
     */
    static int preselectedColor = -1;
    /**
     * Merchant decoded from the "MyMerchant" extra in onCreate. Every request URL, the preference
     * keys and the toolbar title read it, so it must be set before any of them run.
     */
    static Merchant merchant;
    /**
     * Product that the hidden product button's handler renders. openProductView sets it just
     * before the click, and parseProductImages also reads it.
     */
    static ArraysClass selectedProduct;
    /**
     * The two hidden buttons are static so the static helpers below can trigger their instance
     * handlers. onCreate assigns them, so the helpers can only work after onCreate has run.
     */
    static Button cartButton;
    static Button productViewButton;
    /**
     * Menu saved by onCreateOptionsMenu; the cart button's handler looks up the cart item in it.
     */
    static Menu optionsMenu;
    /**
     * A single row that parseProductSearch resizes to one slot per search hit.
     */
    static ArraysClass[][] productGrid = new ArraysClass[1][];
    /**
     * Unit labels filled by parseUnits. Because they are static, one successful load serves every
     * later product view in the process.
     */
    static ArrayList<String> kgUnits = new ArrayList<>();
    static ArrayList<String> otherUnits = new ArrayList<>();
    /**
     * Holds fetchUnits' last return value. Only 1 counts as loaded; any other value makes the
     * product handler fetch again.
     */
    static int unitsLoaded = 0;
    /**
     * Goes through the hidden cart button, so the cart opens via onOptionsItemSelected exactly as
     * if the toolbar action had been tapped.
     */
    static public void performCartClick(){
        cartButton.performClick();
    }
    /**
     * The product is stored first because the button's handler reads selectedProduct; the click
     * then renders it inside this activity.
     */
    static public void openProductView(ArraysClass product) {
        selectedProduct = product;
        productViewButton.performClick();
    }
    View listView;
    RecyclerView.Adapter adapter;
    RecyclerView recyclerView;
    RecyclerView mainRecycler;
    RecyclerView.LayoutManager mainLayoutManager;
    RecyclerView.Adapter mainAdapter;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    ShareActionProvider shareProvider;
    ArrayList<Merchant> merchants = new ArrayList<>();
    String legalName = "Example Company";
    String contactEmail = "contact@company.example";
    String logoUrl = "";
    int categoryCount = 0;
    int currentTab = 0;
    /**
     * Result of the last network helper: 1 for HTTP 200 with a body that parsed, 0 for another
     * response code or a body that failed to parse, 2 for an IOException.
     */
    int status = 0;
    /**
     * These flags record which overlay is in layoutMain. onBackPressed tests them in the order
     * product detail, search, cart, order screens.
     */
    boolean searchActive = false;
    boolean cartShown = false;
    boolean productDetailShown = false;
    boolean orderListShown = false;
    boolean orderViewShown = false;
    boolean orderDetailsShown = false;
    /**
     * Reset to 0.00 each time the cart is opened from the menu.
     */
    BigDecimal cartTotal = new BigDecimal("0.00");
    boolean loggedIn = false;
    int counter = 0;
    ArrayList<Order> orders = new ArrayList<>();
    ArrayList<OrderSummary> orderItems = new ArrayList<>();
    ArrayList<OrderSummary> selectedOrderItems = new ArrayList<>();
    EditText fromDateInput;
    EditText toDateInput;
    EditText orderNoInput;
    TextView titleView;
    ProgressDialog searchProgress;
    RecyclerView orderRecycler;
    OrderListAdapter orderListAdapter;
    TextView statusText;
    TextView rateMessageView;
    String[] paymentModes;
    String androidId;
    View ordersView;
    View orderView;
    View orderDetailsView;
    TableLayout itemsTable;
    TableRow tableRow;
    TextView itemNameView;
    TextView itemQuantityView;
    TextView itemAmountView;
    String gidStatus;
    ViewGroup contentView;
    View productView;
    BigDecimal subtotal;
    BigDecimal shippingTotal;
    String selectedUnits;
    ImageView productImageView;
    LinearLayout carouselView;
    Toolbar toolbar;                              // Declaring the Toolbar Object
    ViewPager viewPager;
    TabPagerAdapter tabPagerAdapter;
    SlidingTabLayout slidingTabs;
    CharSequence pageTitles[];
    ArrayList<ProductSearch> searchResults;
    LinearLayout layoutMain;
    View searchLayout;
    RecyclerView productSearchRecycler;
    RecyclerView.Adapter productSearchAdapter;
    final int pageLimit = 90;
    String senderId = "YOUR_SENDER_ID";
    ArrayList<PriceItem> priceItems = new ArrayList<>();
    ArrayList<String> productImages = new ArrayList<>();
    String searchQuery = "";
    boolean unitsReady = false;
    boolean weightBased = false;
    boolean openedFromIntent = false;
    BigDecimal selectedQuantity = BigDecimal.ONE;
    boolean cartExists = false;
    String rating = "0.0";
    int dateFilterMode;

    // searchType 1 searches by date range, anything else by order number
    void fetchOrders(int searchType) {
        // Both URLs carry the merchant id and the mobile number saved under "SMS" ("0" when none
        // is saved). The user's text passes through Uri.encode, so a slash or space can't split
        // the path.
        HttpURLConnection conn = null;
        try {
            String mobile = getApplicationContext().getSharedPreferences("SMS", MODE_PRIVATE).getString("mobile", "0");
            String urlString;
            if (searchType == 1) {
                urlString = "http://api.shop.example:32780/shop/api/customers/search/datewise/mid/" + merchant.getMid()
                        + "/mob/" + mobile
                        + "/fromdt/" + Uri.encode(fromDateInput.getText().toString())
                        + "/todt/" + Uri.encode(toDateInput.getText().toString());
            } else {
                urlString = "http://api.shop.example:32780/shop/api/customers/search/order/mid/" + merchant.getMid()
                        + "/mob/" + mobile
                        + "/orderno/" + Uri.encode(orderNoInput.getText().toString());
            }
            // The 10 s read and 15 s connect timeouts limit how long this call blocks its thread.
            conn = (HttpURLConnection) new URL(urlString).openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            // status becomes 1 before parsing so that parseOrders can lower it to 0 if the body is
            // malformed; the caller then sees 0 even though the reply was HTTP 200.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                status = 1;
                parseOrders(AppHelper.readStream(conn.getInputStream()));
            } else {
                status = 0;
            }
        } catch (IOException e) {
            status = 2;
        } finally {
            // Disconnecting in finally releases the connection on success, on a non-200 reply and
            // on an IOException alike.
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Posts the rating as a JSON line with the merchant id and the saved mobile number, then
     * reports the outcome in a dialog. The request blocks, so the caller waits for the server
     * before the dialog appears.
     */
    void submitRating(String rating) {
        int submitted = 0;
        try {
            String mobile = getApplicationContext().getSharedPreferences("SMS", MODE_PRIVATE).getString("mobile", "0");
            Gson gson = new Gson();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("mid", merchant.getMid());
            jsonObject.addProperty("rating", Float.parseFloat(rating));
            jsonObject.addProperty("customer_id", mobile);
            String ratingJson = gson.toJson(jsonObject);
            MultipartRequest multipart = new MultipartRequest("http://api.shop.example:32780/shop/api/rating/merchant", "UTF-8");
            multipart.writeLine(ratingJson);
            submitted = 0;
            // The rating counts as accepted if any response line parses as JSON with status true.
            // Lines that aren't JSON are skipped, and an IOException leaves submitted at 0.
            for (String line : multipart.finish()) {
                try {
                    if (new JSONObject(line).getBoolean("status")) {
                        submitted = 1;
                    }
                } catch (JSONException e) {
                }
            }
        } catch (IOException e) {
        }
        // submitted is either 0 or 1, so exactly one of the two messages is shown.
        String message = submitted == 1 ? "Thank you for submiting rating, we value your opinion"
                : "Unable to submit rating to server, please try after some time...";
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .content(message)
                .positiveText("Close")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .build();
        // A touch outside the dialog doesn't dismiss it, so the user has to read the result.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * True only when the adapter has items and the last one is completely on screen, e.g. 10 items
     * with position 9 fully visible. The method returns -1 when no item is completely visible, and
     * the cast requires a LinearLayoutManager.
     */
    static boolean isLastItemVisible(RecyclerView view) {
        if (view.getAdapter().getItemCount() != 0) {
            int lastVisible = ((LinearLayoutManager) view.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            if (lastVisible != -1 && lastVisible == view.getAdapter().getItemCount() - 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the single-order view with the detail screen for orders[position]: header fields,
     * an item table with stock marks, and a back button that calls onBackPressed, whose
     * orderDetailsShown branch brings orderView back.
     */
    void showOrderDetails(int position) {
        layoutMain.removeView(orderView);
        orderViewShown = false;
        orderDetailsShown = true;
        orderDetailsView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.order_details, null);
        LinearLayout.LayoutParams detailsLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        orderDetailsView.setLayoutParams(detailsLayout);
        itemsTable = (TableLayout) orderDetailsView.findViewById(R.id.maintable);
        // The list is rebuilt on each call from the flat orderItems by matching the order id, so
        // only the chosen order's lines reach populateOrderItems, still in their server order.
        selectedOrderItems.clear();
        int index = 0;
        for (int i = 0; i < orderItems.size(); i++) {
            if (orderItems.get(i).orderId == orders.get(position).orderId) {
                selectedOrderItems.add(index, orderItems.get(i));
                index++;
            }
        }
        int screenWidth = ScreenUtils.getScreenWidth(getApplicationContext());
        LinearLayout detailsContainer = (LinearLayout) orderDetailsView.findViewById(R.id.LinearLayout01);
        // The container is given the full screen width so the table spans it.
        detailsContainer.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, FrameLayout.LayoutParams.MATCH_PARENT));
        detailsContainer.setPadding(10, 10, 10, 10);
        Order order = orders.get(position);
        ((TextView) orderDetailsView.findViewById(R.id.merchant_name))
                .setText(Html.fromHtml(String.valueOf("Merchant Name: <b>" + order.merchantName + "</b>")));
        ((TextView) orderDetailsView.findViewById(R.id.order_id))
                .setText(Html.fromHtml(String.valueOf("Order ID/Txn Ref.No: <b>" + order.orderId + "</b> / <b>" + order.referenceNo + "</b>")));
        TextView orderDate = (TextView) orderDetailsView.findViewById(R.id.order_date);
        try {
            // The stored dates are Timestamps; String.valueOf gives "yyyy-MM-dd HH:mm:ss.f…" and
            // parse reads the leading part. The output pattern puts a literal & between date and
            // time, so split yields [date, time]. KK is the 0–11 hour, so 14:05 shows as 02:05 PM.
            DateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String[] dateParts = new SimpleDateFormat("dd-MMM-yyyy '&' KK:mm a")
                    .format(sourceFormat.parse(String.valueOf(order.orderDate))).split("&");
            orderDate.setText(Html.fromHtml(String.valueOf("Order Date: <b>" + dateParts[0] + "</b> Time <b>" + dateParts[1] + "</b>")));
        } catch (ParseException e) {
            // A null timestamp becomes the text "null", which fails to parse and is shown as it is
            // here.
            orderDate.setText(Html.fromHtml(String.valueOf("Order Date: <b>" + order.orderDate + "</b>")));
        }
        TextView deliveryDate = (TextView) orderDetailsView.findViewById(R.id.exp_deldate);
        try {
            // Same conversion as the order date, applied to the expected delivery timestamp.
            DateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String[] dateParts = new SimpleDateFormat("dd-MMM-yyyy '&' KK:mm a")
                    .format(sourceFormat.parse(String.valueOf(order.expectedDelivery))).split("&");
            deliveryDate.setText(Html.fromHtml(String.valueOf("Exp.Delivery Date: <b>" + dateParts[0] + "</b> Time <b>" + dateParts[1] + "</b>")));
        } catch (ParseException e) {
            deliveryDate.setText(Html.fromHtml(String.valueOf("Exp.Delivery Date: <b>" + order.expectedDelivery + "</b>")));
        }
        ((TextView) orderDetailsView.findViewById(R.id.cust_mobno))
                .setText(Html.fromHtml(String.valueOf("Customer Contact No: <b>+" + order.customerId + "</b>")));
        TextView deliveryTo = (TextView) orderDetailsView.findViewById(R.id.delivery_to);
        TextView deliveryAddress = (TextView) orderDetailsView.findViewById(R.id.delivery_address);
        TextView deliveryPincode = (TextView) orderDetailsView.findViewById(R.id.delivery_pincode);
        View deliveryDivider = orderDetailsView.findViewById(R.id.viewdel);
        // Delivery rows are only touched for the two known payment modes
        boolean knownMode = true;
        // substring(6) cuts the six characters of "COD - ", so "COD - Pickup @Shop" shows as
        // "Pickup @Shop". The PG branch cuts ten characters in the same way. Both need the prefix
        // at the very start of the mode string.
        if (order.paymentMode.contains("COD")) {
            ((TextView) orderDetailsView.findViewById(R.id.paymentmode))
                    .setText(Html.fromHtml(String.valueOf("Payment & Delivery Mode: <b>COD</b> - <b>" + order.paymentMode.substring(6) + "</b>")));
        } else if (order.paymentMode.contains("PG Paid")) {
            ((TextView) orderDetailsView.findViewById(R.id.paymentmode))
                    .setText(Html.fromHtml(String.valueOf("Payment & Delivery Mode: <b>PG Paid</b> - <b>" + order.paymentMode.substring(10) + "</b>")));
        } else {
            knownMode = false;
        }
        if (knownMode) {
            // A mode containing "Delivery" shows the shipping name, address and pincode. For
            // example, "COD - Pickup @Shop" has no "Delivery", so the three rows and the divider
            // are hidden.
            if (order.paymentMode.contains("Delivery")) {
                deliveryTo.setVisibility(View.VISIBLE);
                deliveryAddress.setVisibility(View.VISIBLE);
                deliveryPincode.setVisibility(View.VISIBLE);
                deliveryDivider.setVisibility(View.VISIBLE);
                deliveryTo.setText(Html.fromHtml(String.valueOf("Delivery Details: <br>Customer Name: <b>" + order.shippingTo + "</b>")));
                deliveryAddress.setText(Html.fromHtml(String.valueOf("Address: <b>" + order.shippingAddress + "</b>")));
                deliveryPincode.setText(Html.fromHtml(String.valueOf("Pincode: <b>" + order.shippingPincode + "</b>")));
            } else {
                deliveryTo.setVisibility(View.GONE);
                deliveryAddress.setVisibility(View.GONE);
                deliveryPincode.setVisibility(View.GONE);
                deliveryDivider.setVisibility(View.GONE);
            }
        }
        ((TextView) orderDetailsView.findViewById(R.id.billed_amt))
                .setText(Html.fromHtml(String.valueOf("Order Value: <b>" + order.baseCurrency + " " + order.billedAmount + "</b>")));
        ((TextView) orderDetailsView.findViewById(R.id.final_billed_item_count))
                .setText(Html.fromHtml(String.valueOf("Final Billed Item Count: <b>" + order.finalItemCount + "</b>")));
        ((TextView) orderDetailsView.findViewById(R.id.final_billed_amt))
                .setText(Html.fromHtml(String.valueOf("Final Billed Value: <b>" + order.baseCurrency + " " + order.finalBilledAmount + "</b>")));
        // The first row is a single centered title. The second holds the four column headings in
        // the same order as the four cells populateOrderItems adds per item: name, quantity,
        // amount, stock.
        tableRow = new TableRow(this);
        TextView header = new TextView(this);
        header.setText(R.string.str_vod_itemdtls);
        header.setTextSize(12.0F);
        header.setTextColor(Color.BLACK);
        header.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        header.setGravity(Gravity.CENTER);
        tableRow.addView(header);
        tableRow.setGravity(Gravity.CENTER);
        itemsTable.addView(tableRow);
        tableRow = new TableRow(this);
        TableLayout.LayoutParams headerLayout = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        headerLayout.setMargins(0, 0, 2, 0);
        tableRow.setLayoutParams(headerLayout);
        TextView itemsLabel = new TextView(this);
        itemsLabel.setText(R.string.str_vod_items);
        itemsLabel.setTextColor(Color.GRAY);
        itemsLabel.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        tableRow.addView(itemsLabel);
        TextView quantityLabel = new TextView(this);
        quantityLabel.setText(R.string.str_vod_qty);
        quantityLabel.setTextColor(Color.GRAY);
        quantityLabel.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        tableRow.addView(quantityLabel);
        TextView amountLabel = new TextView(this);
        amountLabel.setText(R.string.str_vod_amt);
        amountLabel.setTextColor(Color.GRAY);
        amountLabel.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        amountLabel.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        tableRow.addView(amountLabel);
        TextView stockLabel = new TextView(this);
        stockLabel.setText(R.string.str_vod_stock);
        stockLabel.setTextColor(Color.GRAY);
        stockLabel.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        stockLabel.setTypeface(null, Typeface.BOLD);
        tableRow.addView(stockLabel);
        itemsTable.addView(tableRow, new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        // Must run after itemsTable is found and the heading rows are in place, since it appends
        // its rows below them.
        populateOrderItems();
        TextView orderStatus = (TextView) orderDetailsView.findViewById(R.id.order_stats);
        TextView merchantComments = (TextView) orderDetailsView.findViewById(R.id.merc_comments);
        Button backButton = (Button) orderDetailsView.findViewById(R.id.btnback);
        orderStatus.setText(Html.fromHtml(String.valueOf("Order Status: <b>" + order.orderStatus + "</b>")));
        merchantComments.setText(Html.fromHtml(String.valueOf("Merchant Comments: <b>" + order.merchantComments + "</b>")));
        // The screen joins layoutMain only after every field and row is filled in.
        layoutMain.addView(orderDetailsView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Sends the push token with the saved mobile number and the device's ANDROID_ID; mid is always
     * sent as 0. If any response line reports status true, gid "Y" is saved in "muserextras",
     * which onCreate reads to decide whether to register again. Failures are silent and leave gid
     * unchanged.
     */
    private void registerServerKey(String apiKey) {
        String url = "http://api.shop.example:32780/shop/api/merchant/serverkey";

        SharedPreferences gcmPreferences = getApplicationContext().getSharedPreferences("SMS", MODE_PRIVATE);
        String mobile = gcmPreferences.getString("mobile", "0");
        Gson gson = new Gson();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("mid", 0);
        jsonObject.addProperty("api", apiKey);
        jsonObject.addProperty("mob", mobile);
        jsonObject.addProperty("uid", androidId);


        String order = gson.toJson(jsonObject);
        try {
            MultipartRequest multipart = new MultipartRequest(url, "UTF-8");
            multipart.writeLine(order);
            List<String> response = multipart.finish();

            for (String line : response) {
                try {
                    JSONObject jObject = new JSONObject(line);
                    if (jObject.getBoolean("status")) {
                        SharedPreferences gcmPref = getApplicationContext().getSharedPreferences("muserextras", MODE_PRIVATE);
                        SharedPreferences.Editor editor = gcmPref.edit();
                        editor.putString("gid", "Y");
                        editor.apply();
                    }
                } catch (JSONException e) {
                }
            }
        } catch(IOException e) {
        }
    }

    // Returns 1 on success, 0 on a server error and 2 on a network failure
    private int fetchProducts(String query){
        URL url;
        HttpURLConnection conn = null;

        try {
            url = new URL(query);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            int responseCode=conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                String serverResponse = AppHelper.readStream(conn.getInputStream());
                // status becomes 1 before parsing; parseProductSearch lowers it to 0 on a bad
                // body. So an HTTP 200 with malformed JSON still returns 0, and the search task
                // shows its error dialog.
                status = 1;
                parseProductSearch(serverResponse);
            }
            else{
                status = 0;
            }
        } catch (IOException e1) {
            status = 2;
        } finally {
            if (conn != null) conn.disconnect();
        }
        return status;
    }

    /**
     * Reads the token saved under "firebase_token" (null when none is stored) and passes it to
     * registerServerKey. The calling thread blocks until that request ends.
     */
    private void updateFirebaseToken(){
        Log.d("test","Updating FB Token");
        String token = PhoneUtils.getPreference(getApplicationContext(), "firebase_token",null);
        Log.d("test","getting token");
        registerServerKey(token);
    }

    /**
     * Shows the image in a dialog at full screen width and half the screen height, after passing
     * its URL through AppHelper.toApiHost. PhotoViewAttacher adds pinch and double-tap zoom to the
     * ImageView.
     */
    void showZoomImage(String imageUrl) {
        View zoomView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.zoom_image, null);
        ImageView zoomImage = (ImageView) zoomView.findViewById(R.id.imageZoom);
        ImageButton closeButton = (ImageButton) zoomView.findViewById(R.id.closezoomimgbtn);
        Glide.with(getApplicationContext()).load(AppHelper.toApiHost(imageUrl)).diskCacheStrategy(DiskCacheStrategy.ALL).into(zoomImage);
        zoomImage.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(getApplicationContext()),
                ScreenUtils.getScreenHeight(getApplicationContext()) / 2));
        new PhotoViewAttacher(zoomImage).update();
        final MaterialDialog dialog = new MaterialDialog.Builder(this).customView(zoomView, true).build();
        // Only the close button dismisses the dialog; a touch outside it doesn't.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Appends one table row per selected item: name, formatted quantity, currency plus amount, and
     * a stock checkbox the user can't change. It reuses the tableRow and item view fields, so
     * after the loop they point at the last row built.
     */
    final void populateOrderItems() {

        for (int i = 0; i<selectedOrderItems.size();i++) {
            tableRow = new TableRow(this);
            tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT));
            TableLayout.LayoutParams rowLayout = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
            rowLayout.setMargins(0,2,0,2);
            tableRow.setLayoutParams(rowLayout);
            itemNameView =new TextView(MainActivity.this);
            itemNameView.setText(selectedOrderItems.get(i).productName);
            itemNameView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT));
            itemNameView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            tableRow.addView(itemNameView);
            itemQuantityView =new TextView(MainActivity.this);
            // Quantities in gms or ml are multiplied by 1000 for display, e.g. 0.250 becomes
            // 250.000 and setScale(0) prints "250 gms". setScale without a rounding mode requires
            // a whole result and throws ArithmeticException otherwise.
            if ((selectedOrderItems.get(i).units.equals("gms")) || (selectedOrderItems.get(i).units.equals("ml"))) {
                BigDecimal quantity = selectedOrderItems.get(i).quantity.multiply(new BigDecimal("1000"));
                itemQuantityView.setText(String.valueOf(quantity.setScale(0) + " " + selectedOrderItems.get(i).units.toLowerCase()));
            } else {
                // Pieces print as a bare whole number, e.g. 3.00 gives "3". Any other unit drops
                // trailing zeros and appends the unit in lower case, e.g. 1.500 with "KG" gives
                // "1.5 kg".
                if (selectedOrderItems.get(i).units.toLowerCase().equals("piece")) {
                    itemQuantityView.setText(String.valueOf(selectedOrderItems.get(i).quantity.setScale(0)));
                } else {
                    itemQuantityView.setText(String.valueOf(selectedOrderItems.get(i).quantity.stripTrailingZeros().toPlainString() + " " + selectedOrderItems.get(i).units.toLowerCase()));
                }
            }
            itemQuantityView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT));
            itemQuantityView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            tableRow.addView(itemQuantityView);
            itemAmountView =new TextView(MainActivity.this);
            // setScale(2) pads the amount to two decimals, e.g. 45.5 prints as 45.50.
            itemAmountView.setText(String.valueOf(selectedOrderItems.get(i).currency+" "+selectedOrderItems.get(i).totalAmount.setScale(2)));
            itemAmountView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT));
            itemAmountView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            tableRow.addView(itemAmountView);
            CheckBox checkBox =new CheckBox(MainActivity.this);
            checkBox.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT));
            checkBox.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            // Exactly "N" marks the item out of stock: the box is unchecked and drawn with ic_x.
            // Any other value gives a checked box. Clicks are disabled, so the box only shows
            // state.
            if (selectedOrderItems.get(i).inStock.equals("N")) {
                checkBox.setChecked(false);
                checkBox.setButtonDrawable(ContextCompat.getDrawable(this,R.drawable.ic_x));
            } else {
                checkBox.setChecked(true);
            }
            checkBox.setClickable(false);
            tableRow.addView(checkBox);
            itemsTable.addView(tableRow, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
            tableRow.setClickable(true);
            tableRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    TableRow row = (TableRow) v;
                    boolean isChecked = ((CheckBox)row.getChildAt(3)).isChecked();
                }
            });
        }
    }

    /**
     * Turns the search response array into ProductSearch wrappers in searchResults, one per array
     * entry at the same index. Each call starts from a new list.
     */
    private void parseProductSearch(String jsonString) {
        searchResults = new ArrayList<>();
        try {
            JSONArray json = new JSONArray(jsonString);
            ArraysClass display;
            // productGrid[0] is resized to the result count and filled with blank ArraysClass
            // objects; the filled-in copies go only into searchResults.
            productGrid[0] = new ArraysClass[json.length()];
            for (int x = 0; x < json.length(); x++) {
                JSONObject obj = json.getJSONObject(x);
                display = new ArraysClass();
                productGrid[0][x] = new ArraysClass();
                display.setMerchant_id(obj.getInt("merchant_id"));
                display.setPgNo(0);
                display.setCategory(obj.getString("category"));
                display.setCategory_id(obj.getString("category_id"));
                display.setId(obj.getString("id"));
                display.setProduct_imgurl(AppHelper.toApiHost(obj.getString("image")));
                display.setCurrency(obj.getString("currency"));
                display.setProdDesc(obj.getString("product_desc"));
                // Prices and shipping charges arrive as strings and are rounded to two places with
                // HALF_UP, e.g. "12.345" becomes "12.35", then stored back as text.
                display.setProd_discount_price(new BigDecimal(obj.getString("product_discount_price")).setScale(2, RoundingMode.HALF_UP).toString());
                display.setProduct_name(obj.getString("product_name"));
                display.setProduct_price((new BigDecimal(obj.getString("product_price"))).setScale(2, RoundingMode.HALF_UP).toString());
                display.setSub_category(obj.getString("sub_category"));
                display.setSub_category_id(obj.getString("sub_category_id"));
                display.setColor(obj.getString("color"));
                display.setSize(obj.getString("size"));
                display.setShipping_chrgs((new BigDecimal(obj.getString("shipping_charges"))).setScale(2, RoundingMode.HALF_UP).toString());
                display.setStock_qty(String.valueOf(obj.getInt("stock_quantity")));
                display.setProduct_code(String.valueOf(obj.getString("product_code")));
                display.setUnits(String.valueOf(obj.getString("units")));
                display.setUser_units("");
                ProductSearch product = new ProductSearch();
                product.setData(display);
                searchResults.add(x,product);
            }
        } catch (JSONException | NumberFormatException e) {
            // A missing key or a non-numeric price stops the loop. Hits read so far stay in
            // searchResults, but status 0 sends the task to its error dialog.
            status = 0;
        }
    }

    /**
     * Adds each order to orders and each of its line items to the flat orderItems list;
     * showOrderDetails later regroups the items by order id.
     */
    final void parseOrders(String jsonString) {
        try {
            JSONArray json = new JSONArray(jsonString);
            Order display;
            for (int x = 0; x < json.length(); x++) {
                JSONObject obj = json.getJSONObject(x);
                display = new Order();
                display.orderId = obj.getInt("order_id");
                display.merchantId = obj.getInt("merchant_id");
                String dateString = obj.getString("order_date");
                // ts stays null when the date can't be parsed, so the order still loads and
                // showOrderDetails shows the raw value.
                Timestamp ts = null;
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                    // Z reads an offset such as +0530; one written +05:30 loses its colon first
                    Date date = sdf.parse(dateString.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2"));
                    ts = new Timestamp ((date.getTime()));
                } catch (ParseException e) {
                }
                display.orderDate = ts;

                // Building the BigDecimal from the string keeps the exact decimal the server sent.
                // A non-numeric value throws NumberFormatException, which the outer handler
                // catches.
                display.billedAmount = new BigDecimal(obj.getString("billed_amt"));
                display.itemCount= obj.getInt("no_of_billed_item");
                display.customerId = obj.getString("customer_id");
                display.shippingAddress = obj.getString("shipping_address");
                display.shippingTo = obj.getString("shipping_to");
                display.shippingPincode=obj.getInt("shipping_pincode");
                display.billedAddress = obj.getString("billed_address");
                display.billedTo = obj.getString("billed_to");
                display.billedPincode=obj.getInt("billed_pincode");
                display.referenceNo = obj.getString("order_reference_no");
                display.orderStatus = obj.getString("order_status");
                display.paymentMode = obj.getString("payment_mode");
                display.merchantComments = obj.getString("merchant_comments");
                display.merchantName = obj.getString("merchant_name");
                display.baseCurrency = obj.getString("base_currency");
                display.finalBilledAmount = new BigDecimal(obj.getString("final_billed_amt"));
                display.finalItemCount = obj.getInt("final_billed_item_count");
                dateString = obj.getString("expected_deliveryDt");
                ts = null;
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                    // Z reads an offset such as +0530; one written +05:30 loses its colon first
                    Date date = sdf.parse(dateString.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2"));
                    ts = new Timestamp ((date.getTime()));
                } catch (ParseException e) {
                }
                display.expectedDelivery=ts;

                JSONArray items = obj.getJSONArray("orderitems");
                for (int y = 0; y < items.length(); y++) {
                    JSONObject objO = items.getJSONObject(y);
                    OrderSummary displayO = new OrderSummary();
                    displayO.itemId=objO.getInt("item_id");
                    displayO.orderId=objO.getInt("order_id");
                    displayO.productId=objO.getInt("product_id");
                    displayO.productCode=objO.getString("product_code");
                    displayO.productName=objO.getString("product_name");
                    displayO.quantity=new BigDecimal(objO.getString("quantity"));
                    displayO.units=objO.getString("units");
                    displayO.unitPrice=new BigDecimal(objO.getString("product_price"));
                    displayO.discountPrice=new BigDecimal(objO.getString("discount_price"));
                    displayO.shippingCharges=new BigDecimal(objO.getString("shipping_charges"));
                    displayO.totalAmount=new BigDecimal(objO.getString("item_billed_amount"));
                    displayO.currency=objO.getString("currency");
                    displayO.inStock=objO.getString("inStock");
                    // Inserting at index y puts this order's items at the front of orderItems,
                    // ahead of the items of orders read earlier. Items within one order keep their
                    // server order, which is all that the id filter in showOrderDetails relies on.
                    orderItems.add(y,displayO);
                }
                // Orders keep the array's order; the back-press branch that closes the order list
                // clears both lists.
                orders.add(x,display);
            }
        } catch (JSONException | NumberFormatException e) {
            // An answer that can't be read whole shows no orders
            orders.clear();
            orderItems.clear();
            // status 0 tells the caller that the body was unusable even though the reply was HTTP
            // 200.
            status = 0;
        }
    }

    /**
     * Each unit row becomes a PriceItem in priceItems and a label "quantity type": in kgUnits when
     * unit_id is "KG", otherwise in otherUnits. For example, measure_quantity "0.5" with type "kg"
     * gives "0.5 kg". The product view's units spinner lists kgUnits for KG products and
     * otherUnits for the rest.
     */
    private void parseUnits(String jsonString) {
        try {
            JSONArray json = new JSONArray(jsonString);
            PriceItem display;
            int counterKg = 0;
            int counterOthers = 0;
            for (int x = 0; x < json.length(); x++) {
                JSONObject obj = json.getJSONObject(x);
                display = new PriceItem();
                display.productId= obj.getInt("id");
                display.unitId= obj.getString("unit_id");
                display.measureQuantity= new BigDecimal(obj.getString("measure_quantity"));
                display.measureType = obj.getString("measure_type");
                if (obj.getString("unit_id").equals("KG")) {
                    kgUnits.add(counterKg, (new BigDecimal(obj.getString("measure_quantity")) + " " + obj.getString("measure_type")));
                    counterKg++;
                } else {
                    otherUnits.add(counterOthers, (new BigDecimal(obj.getString("measure_quantity")) + " " + obj.getString("measure_type")));
                    counterOthers++;
                }
                priceItems.add(x,display);
            }
            // Reached only when every row parsed. The product handler then replaces unitsLoaded
            // with fetchUnits' return value anyway.
            unitsLoaded = 1;
        } catch (JSONException | NumberFormatException e) {
            status = 0;
        }
    }

    /**
     * Applies the chosen color to the action bar and the tab strip, sends the darker shade to the
     * status bar, and remembers the index for the next chooser.
     */
    @Override
    public final void onColorSelected(int index, int color, int darker) {
        preselectedColor = index;
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        slidingTabs.setBackgroundColor(color);
        // Window status and navigation bar colors exist only from API 21, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(darker);
            getWindow().setNavigationBarColor(color);
        }

    }

    /**
     * Rebuilds productImages from the extra image URLs, then appends the selected product's main
     * image last. A product with no extra images leaves the list empty, and a parse error keeps
     * whatever was added before it.
     */
    final void parseProductImages(String jsonString) {
        try {
            JSONArray json = new JSONArray(jsonString);
            productImages.clear();
            for (int x = 0; x < json.length(); x++) {
                JSONObject obj = json.getJSONObject(x);
                productImages.add(x, obj.getString("image_url"));
            }
            if (productImages.size() > 0) {
                // Reads selectedProduct, so this must run while a product is selected.
                productImages.add(selectedProduct.getProduct_imgurl());
            }
        } catch (JSONException e) {
        }
    }

    /**
     * GETs the full list of units of measure and returns the final status: e.g. 200 with valid
     * JSON gives 1, a 500 gives 0, no network gives 2. status becomes 1 before parsing so that
     * parseUnits can lower it.
     */
    final int fetchUnits() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL("http://api.shop.example:32780/shop/api/merchant/unitsmeasure/all")
                    .openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                status = 1;
                parseUnits(AppHelper.readStream(conn.getInputStream()));
            } else {
                status = 0;
            }
        } catch (IOException e) {
            status = 2;
        } finally {
            if (conn != null) conn.disconnect();
        }
        return status;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Unwinds one level. The first flag that is set decides which overlay is removed, in the order
     * product detail, search, cart, order screens; with none set, the activity finishes.
     */
    @Override
    public void onBackPressed() {

        // An "EXIT" extra drops the static merchant and product and the merchant list before
        // finishing.
        if(getIntent().getBooleanExtra("EXIT", false)){
            merchant=null;
            merchants.clear();
            selectedProduct=null;
            finish();
        }

        if (productDetailShown) {
            // The other overlays are removed as well; removeView on a view that isn't a child of
            // layoutMain does nothing.
            layoutMain = (LinearLayout) findViewById(R.id.layout_main);
            layoutMain.removeView(productView);
            layoutMain.removeView(searchLayout);
            layoutMain.removeView(ordersView);
            layoutMain.removeView(orderDetailsView);
            layoutMain.removeView(orderView);
            productDetailShown = false;
            // A product opened from search results returns to the result list. One opened from an
            // intent or a tab brings the tabs back.
            if(!openedFromIntent&&searchActive) {
                layoutMain.addView(searchLayout);
            }else{
                slidingTabs.setVisibility(View.VISIBLE);
            }
            openedFromIntent = false;
        } else if (searchActive) {
            layoutMain = (LinearLayout) findViewById(R.id.layout_main);
            layoutMain.removeView(searchLayout);
            layoutMain.removeView(ordersView);
            layoutMain.removeView(orderDetailsView);
            layoutMain.removeView(orderView);
            slidingTabs.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(0);
            searchActive = false;
            productDetailShown = false;
            // Leaving search also drops the hits, so a stale list can't be reopened.
            if (!searchResults.isEmpty()) searchResults.clear();
        } else if (cartShown) {
            layoutMain = (LinearLayout) findViewById(R.id.layout_main);
            layoutMain.removeView(listView);
            layoutMain.removeView(ordersView);
            layoutMain.removeView(orderDetailsView);
            layoutMain.removeView(orderView);
            slidingTabs.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(0);
            cartShown = false;
        } else if (orderListShown) {
            layoutMain = (LinearLayout) findViewById(R.id.layout_main);
            // Order screens step back one at a time, details → single order → list → tabs. Each
            // step swaps the current view for the previous one and moves the flags with it.
            if(orderViewShown) {
                layoutMain.removeView(orderView);
                orderViewShown = false;
                orderDetailsShown = false;
                layoutMain.addView(ordersView);
            } else if (orderDetailsShown) {
                layoutMain.removeView(orderDetailsView);
                orderDetailsShown = false;
                layoutMain.addView(orderView);
                orderViewShown = true;
            } else {
                // Leaving the list drops all fetched orders and items, so the next opening starts
                // empty.
                layoutMain.removeView(ordersView);
                orderListShown = false;
                orderItems.clear();
                orders.clear();
                selectedOrderItems.clear();
                slidingTabs.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(0);
            }
        } else {
            finish();
            super.onBackPressed();
        }

    }

    /**
     * Builds the whole screen from the intent's merchant, then registers for push when needed and,
     * if the intent names a category and product, opens them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        contentView = (ViewGroup) findViewById(android.R.id.content);
        AppState.productGrids.clear();
        // permitAll relaxes the thread policy, so the blocking HTTP calls reached from click
        // handlers, such as fetchUnits, don't raise StrictMode violations on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Gson gson = new Gson();
        String jsonMyObject;
        String pscatg;
        String psptype;

        jsonMyObject = getIntent().getStringExtra("MyMerchant");
        pscatg = getIntent().getStringExtra("pscatg");
        psptype = getIntent().getStringExtra("psptype");

        // Gson rebuilds the Merchant from the "MyMerchant" JSON extra. The rest of onCreate
        // dereferences merchant, so the extra must be present.
        merchant = gson.fromJson(jsonMyObject,Merchant.class);

        Bundle bundle = new Bundle();
        bundle.setClassLoader(MainActivity.class.getClassLoader());
        ArraysClass pdata = null;
        if (getIntent().getExtras() != null) {
            // Optional product to open right away; it is used only together with the pscatg and
            // psptype extras below.
            pdata = (ArraysClass)getIntent().getSerializableExtra("pdata");
        }
        legalName = merchant.getLegalname();
        contactEmail = merchant.getEmail();
        logoUrl = merchant.getImage_url();

        // Tab titles are "Home" followed by each category, so three categories give four titles
        // and a categoryCount of 4.
        int length = merchant.getCategories().length;
        if (length > 0) {
            categoryCount = length + 1;
            pageTitles = new String[categoryCount];
            pageTitles[0]=String.valueOf("Home");
            for(int i = 0; i < length; ++i){
                pageTitles[i+1]=merchant.getCategories()[i];
            }
        } else{
            pageTitles = new String[1];
            pageTitles[0]=String.valueOf("Home");
        }

        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("Merchant", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The "Merchant" preference file is wiped and rewritten for this merchant: MID, MNAME,
        // HOME_CATEGORY, CATEGORY_SIZE, and CATEGORY_i / CATEGORYID_i pairs indexed from 0.
        editor.clear();
        editor.putInt("MID",merchant.getMid());
        editor.putString("MNAME",merchant.getDisplayname());
        editor.putString("HOME_CATEGORY",merchant.getHome_category());
        editor.putInt("CATEGORY_SIZE",merchant.getCategories().length);
        // One page per category plus the Home page.
        AppState.pageNumber=merchant.getCategories().length+1;
        for (int count = 0; count < merchant.getCategories().length; count++) {
            editor.putString("CATEGORY_"+String.valueOf(count),merchant.getCategories()[count]);
            editor.putInt("CATEGORYID_"+String.valueOf(count),merchant.getCategory_id()[count]);
        }

        int subCategoryCount = 0;
        int subIndex = 0;

        // For each category, its sub-categories are numbered from 0 under SUB_<category>_<n>, and
        // their count is stored as <category>_SUBSECTION_COUNT. For example, two sub-categories of
        // "Fruit" give SUB_Fruit_0, SUB_Fruit_1 and Fruit_SUBSECTION_COUNT 2.
        for (int count = 0; count < length; count++) {
            String catName = merchant.getCategories()[count];
            subIndex = 0;
            for (int iter = 0;iter < merchant.getSub_category_details().size();iter++) {
                if (((SubCategory) merchant.getSub_category_details().get(iter)).getCategory().equals(catName)) {
                    editor.putInt("SUB_"+catName+"_"+subIndex,((SubCategory) merchant.getSub_category_details().get(iter)).getSub_category());
                    subCategoryCount++;
                    subIndex++;
                }
            }
            editor.putInt(catName+"_SUBSECTION_COUNT",subCategoryCount);
            subCategoryCount = 0;
        }

        // apply writes asynchronously; the values are readable from this SharedPreferences object
        // at once.
        editor.apply();

        // Payment options follow a fixed order of COD delivery, pickup, then card payment, each
        // only if enabled. paymentModes stays null when none is enabled.
        List<String> paymentOptions = new ArrayList<>();
        if (merchant.isCod_enabled()) paymentOptions.add("COD - Delivery @Address");
        if (merchant.isPickup_enabled()) paymentOptions.add("COD - Pickup @Shop");
        if (merchant.isPg_enabled()) paymentOptions.add("Pay by Credit/Debit Card, NetBanking, Wallets");
        if (paymentOptions.size() > 0) {
            paymentModes = new String[paymentOptions.size()];
        }

        for (int count = 0; count < paymentOptions.size(); count++) {
            paymentModes[count]=paymentOptions.get(count);
        }

        toolbar = (Toolbar) findViewById(R.id.tool_bar);

        setSupportActionBar(toolbar);

        // The adapter gets the titles and the page count; the pager and the tab strip both read
        // from it.
        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),  pageTitles, categoryCount);

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setCurrentItem(currentTab);
        viewPager.setAdapter(tabPagerAdapter);

        slidingTabs = (SlidingTabLayout) findViewById(R.id.tabs);
        slidingTabs.setDistributeEvenly(false);

        // Setting Custom Color for the Scroll bar indicator of the Tab View
        slidingTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(MainActivity.this,R.color.tabsScrollColor);
            }
        });
        // The strip binds to the pager after the colorizer is set, so the indicator uses
        // tabsScrollColor from the start.
        slidingTabs.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                tabPagerAdapter.notifyDataSetChanged();
                tabPagerAdapter.getItem(position).isVisible();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mainRecycler = (RecyclerView) findViewById(R.id.RecyclerView); // Assigning the RecyclerView Object to the xml View


        mainRecycler.setHasFixedSize(true);                            // Letting the system know that the list objects are of fixed size

        mainAdapter = new NavigationAdapter(pageTitles,legalName,contactEmail,logoUrl,MainActivity.this);

        mainRecycler.setAdapter(mainAdapter);                              // Setting the adapter to RecyclerView

        // Reports true only for a completed single tap, so the drawer listener below reacts to
        // taps and lets drags scroll the list.
        final GestureDetector gestureDetector = new GestureDetector(MainActivity.this, new GestureDetector.SimpleOnGestureListener() {

            @Override public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

        });


        mainRecycler.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                View child = rv.findChildViewUnder(e.getX(), e.getY());

                if(child!=null && gestureDetector.onTouchEvent(e)) {
                    drawerLayout.closeDrawers();

                    // Row 0 is the drawer header, rows 1 to pageTitles.length map to tabs 0
                    // upward, and later rows go to orders. With four titles, for example, row 3
                    // opens tab 2 and row 5 starts OrderHistoryTask.
                    int position = rv.getChildPosition(child);
                    if (position == 0) {
                        // Opens a mail chooser addressed to the merchant's contact email with a
                        // fixed BCC and the subject "Queries".
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{contactEmail});
                        intent.putExtra(Intent.EXTRA_BCC, new String[]{"support@shop.example"});
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Queries");
                        intent.putExtra(Intent.EXTRA_TEXT, "");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        rv.getContext().startActivity(Intent.createChooser(intent, "Send mail..."));
                    } else if (position > pageTitles.length) {
                        // Entries after the categories open the orders
                        if (!orderListShown) {
                            new OrderHistoryTask(MainActivity.this).execute();
                        }
                    } else {
                        // Choosing a tab closes every overlay and clears all their flags before
                        // the pager switches.
                        layoutMain = (LinearLayout) findViewById(R.id.layout_main);
                        layoutMain.removeView(searchLayout);
                        searchActive = false;
                        layoutMain.removeView(listView);
                        cartShown = false;
                        layoutMain.removeView(productView);
                        productDetailShown = false;
                        layoutMain.removeView(ordersView);
                        layoutMain.removeView(orderView);
                        layoutMain.removeView(orderDetailsView);
                        orderListShown = false;
                        orderViewShown = false;
                        orderDetailsShown = false;
                        slidingTabs.setVisibility(View.VISIBLE);
                        viewPager.setCurrentItem(position - 1);
                    }
                    // Returning true consumes the tap, so the drawer row gets no further touch
                    // handling.
                    return true;
                }

                return false;

            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        });

        mainLayoutManager = new LinearLayoutManager(this);                 // Creating a layout Manager

        mainRecycler.setLayoutManager(mainLayoutManager);                  // Setting the layout Manager

        drawerLayout = (DrawerLayout) findViewById(R.id.DrawerLayout); // Drawer object Assigned to the view
        drawerToggle = new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.openDrawer,R.string.closeDrawer){
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
            };


        drawerLayout.setDrawerListener(drawerToggle); // Drawer Listener set to the Drawer toggle
        // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
        drawerToggle.syncState();                   // Finally we set the drawer toggle sync State


        productViewButton = (Button) findViewById(R.id.btn_pview);
        productViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Reads the product that openProductView stored just before the click.
                final ArraysClass product = selectedProduct;

                // KG and LITRE products are sold by measure: the units spinner replaces the count
                // spinner. The unit list is fetched on the UI thread the first time, which the
                // thread policy set in onCreate allows.
                if (product.getUnits().equals("KG") || product.getUnits().equals("LITRE")) {
                    selectedUnits = product.getUnits();
                    weightBased = true;

                    if (unitsLoaded != 1) {
                        unitsLoaded = fetchUnits();
                    }

                } else {
                    weightBased = false;
                }

                final BigDecimal discountPrice;
                final BigDecimal price;
                final BigDecimal shippingCharges;
                layoutMain = (LinearLayout) findViewById(R.id.layout_main);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                productView = inflater.inflate(R.layout.product_view,null);
                TextView prodName = (TextView) productView.findViewById(R.id.prodName);
                prodName.setText(Html.fromHtml(String.valueOf("Product: " + "<b>"+ product.getProduct_name() + "</b>")));
                price = new BigDecimal(product.getProduct_price());
                discountPrice = new BigDecimal(product.getProd_discount_price());
                // A positive discount is an amount off the price. For example, a price of 100.00
                // with a discount of 15.00 shows 100.00 struck through and a sale price of 85.00.
                if (discountPrice.compareTo(BigDecimal.ZERO) > 0) {
                    TextView prodPrice = (TextView) productView.findViewById(R.id.prodPrice);
                    prodPrice.setText(Html.fromHtml(String.valueOf("Original Price: " + "<b>" + product.getCurrency() + " " + product.getProduct_price() + "</b>")));
                    prodPrice.setPaintFlags(prodPrice.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
                    TextView discPrice = (TextView) productView.findViewById(R.id.discPrice);
                    discPrice.setText(Html.fromHtml(String.valueOf("Sale Price: "+ "<b>" + product.getCurrency() + " " + price.subtract(discountPrice)+"</b>")));
                    discPrice.setTextColor(getApplicationContext().getResources().getColor(R.color.ColorPrimaryDark));
                } else{
                    TextView prodPrice = (TextView) productView.findViewById(R.id.prodPrice);
                    prodPrice.setText(Html.fromHtml(String.valueOf("Product Price: " +  "<b>" + product.getCurrency() + " " + product.getProduct_price() + "</b>")));
                    TextView discPrice = (TextView) productView.findViewById(R.id.discPrice);
                    discPrice.setVisibility(TextView.GONE);
                }
                TextView prodDesc = (TextView) productView.findViewById(R.id.prodDesc);
                String description = "Product Code: " + product.getProduct_code() + " - " + product.getProdDesc();
                prodDesc.setText(String.valueOf(description));
                TextView shippingChrgs = (TextView) productView.findViewById(R.id.shippingChrgs);
                shippingCharges = new BigDecimal(product.getShipping_chrgs());
                // Shipping, color and size rows appear only when they have a value; otherwise they
                // are hidden.
                if (shippingCharges.compareTo(BigDecimal.ZERO) > 0) {
                    shippingChrgs.setText(Html.fromHtml(String.valueOf("Shipping Charges: " + "<b>" + product.getCurrency() + " " + product.getShipping_chrgs() + "</b>")));
                } else{
                    shippingChrgs.setVisibility(TextView.GONE);
                }
                TextView color = (TextView) productView.findViewById(R.id.color);
                if (!product.getColor().isEmpty()) {
                    color.setText(Html.fromHtml(String.valueOf("Color: " + "<b>"+ product.getColor() + "</b>")));
                } else {
                    color.setVisibility(TextView.GONE);
                }
                TextView size = (TextView) productView.findViewById(R.id.size);
                if (!product.getSize().isEmpty()) {
                    size.setText(Html.fromHtml(String.valueOf("Size: " +  "<b>" + product.getSize() + "</b>")));
                } else{
                    size.setVisibility(TextView.GONE);
                }
                final  TextView item_amount = (TextView) productView.findViewById(R.id.item_amt);
                productImageView = (ImageView) productView.findViewById(R.id.prodImage);

                Glide.with(getApplicationContext()).load(AppHelper.toApiHost(product.getProduct_imgurl())).diskCacheStrategy(DiskCacheStrategy.ALL).into(productImageView);

                RelativeLayout.LayoutParams imageLP = new RelativeLayout.LayoutParams(
                        ScreenUtils.getScreenWidth(getApplicationContext()),
                        ScreenUtils.getScreenHeight(getApplicationContext()) / 2);
                productImageView.setLayoutParams(imageLP);
                // The tag keeps the raw URL so the click handler can pass it to showZoomImage.
                productImageView.setTag(R.id.prodImage,product.getProduct_imgurl());
                productImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showZoomImage(productImageView.getTag(R.id.prodImage).toString());
                    }
                });

                carouselView = (LinearLayout) productView.findViewById(R.id.carousel_pv);
                Integer.parseInt(product.getId());
                // Starts loading the extra images for the carousel in the background.
                new CallGetProductImages(MainActivity.this).execute(new Void[]{null, null, null});

                // Count-based products can be bought in quantities of 1 to 10.
                final String[] quantity = new String[]{"1","2","3","4","5","6","7","8","9","10"};
                final LinearLayout quantityLayout = (LinearLayout) productView.findViewById(R.id.qtylayout);
                Spinner quantitySpinner = (Spinner) productView.findViewById(R.id.qty_spinner);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this,
                        android.R.layout.simple_spinner_item, quantity);

                quantitySpinner.setAdapter(adapter);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                quantitySpinner.setOnItemSelectedListener(new QuantitySpinnerListener(MainActivity.this, quantitySpinner, discountPrice, price, shippingCharges, product, item_amount));

                TextView selectQty = (TextView) productView.findViewById(R.id.qty_tv);
                TextView selectQtyU = (TextView) productView.findViewById(R.id.qty_units_tv);
                selectQty.setText(Html.fromHtml(String.valueOf("<b>Select Quantity</b>")));
                selectQtyU.setText(Html.fromHtml(String.valueOf("<b>Select Quantity</b>")));

                final LinearLayout unitsLayout = (LinearLayout) productView.findViewById(R.id.unitslayout);
                Spinner unitsSpinner = (Spinner) productView.findViewById(R.id.units_spinner);
                ArrayAdapter<String> unitsAdapter;
                // KG products list kgUnits; LITRE and any other product list otherUnits, though
                // the units layout is shown only for weight-based ones.
                if (product.getUnits().equals("KG")) {
                    unitsAdapter = new ArrayAdapter<String>(MainActivity.this,
                            android.R.layout.simple_spinner_item, kgUnits);
                } else {
                    unitsAdapter = new ArrayAdapter<String>(MainActivity.this,
                            android.R.layout.simple_spinner_item, otherUnits);
                }
                unitsSpinner.setAdapter(unitsAdapter);
                unitsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                unitsSpinner.setOnItemSelectedListener(new UnitSpinnerListener(MainActivity.this, unitsSpinner, discountPrice, price, shippingCharges, product, item_amount));

                if (weightBased == true) {
                    quantityLayout.setVisibility(LinearLayout.GONE);
                    unitsLayout.setVisibility(LinearLayout.VISIBLE);
                } else {
                    quantityLayout.setVisibility(LinearLayout.VISIBLE);
                    unitsLayout.setVisibility(LinearLayout.GONE);
                }

                productView.findViewById(R.id.errmsg);
                final Button cart_btn = (Button)productView.findViewById(R.id.addtocartbtn);
                Button buy_btn=(Button)productView.findViewById(R.id.btnBuy);

                buy_btn.setOnClickListener(new AddToCartClickListener(MainActivity.this, cart_btn, product));

                // The cart button's label shows whether the cart database already holds this
                // product for this merchant. The product id must parse as an int.
                MerchantSession merchantSession = new MerchantSession(getApplicationContext());
                int productId = Integer.parseInt(product.getId());
                int merchantId = product.getMerchant_id();
                boolean inCart = new CartProductDbHelper(merchantSession.context).getCartProduct(productId, merchantId) != null;
                cart_btn.setText(inCart ? R.string.str_added2Cart : R.string.str_add2Cart);

                TextView powered = (TextView) findViewById(R.id.poweredby);
                powered.setVisibility(TextView.GONE);
                // The product view replaces the search list in layoutMain and hides the tabs;
                // productDetailShown lets back press undo both.
                layoutMain.removeView(searchLayout);
                layoutMain.addView(productView);
                slidingTabs.setVisibility(View.GONE);
                productDetailShown = true;

                cart_btn.setOnClickListener(new OnCartButtonClickListener(MainActivity.this, product));

            }
        });

        cartButton = (Button) findViewById(R.id.btn_cart);
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Needs optionsMenu from onCreateOptionsMenu. The cart item is looked up there and
                // handled like a toolbar tap.
                onOptionsItemSelected(optionsMenu.findItem(R.id.action_cart));
            }
        });

        // The default "X" means no registration has succeeded yet; registerServerKey stores "Y" on
        // success.
        SharedPreferences gcmPreferences = getApplicationContext().getSharedPreferences("muserextras", MODE_PRIVATE);
        gidStatus = gcmPreferences.getString("gid", "X");

        // The device's ANDROID_ID is sent as the uid in registerServerKey.
        androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        SharedPreferences smsPreference = getApplicationContext().getSharedPreferences("SMS", MODE_PRIVATE);
        smsPreference.getString("mobile", "0");

        if (PhoneUtils.getPreference(getApplicationContext(), "fb_tkn_refreshed","N").
                equalsIgnoreCase("Y")) {
            PhoneUtils.getPreference(getApplicationContext(), "firebase_token",null);
            }

        // A refreshed push token is sent to the server again.
        if (PhoneUtils.getPreference(getApplicationContext(), "fb_tkn_refreshed","N").
                equalsIgnoreCase("Y")) {
            updateFirebaseToken();
        }

        // 0 is Play services' success code. A recoverable problem shows Play services' own error
        // dialog; anything else shows a toast and finishes.
        int googleAPI = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        boolean isAvailable;
        if (googleAPI != 0) {
            if (GooglePlayServicesUtil.isUserRecoverableError(googleAPI)) {
                GooglePlayServicesUtil.getErrorDialog(googleAPI, this, 0).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "This device doesn't support Play services, Order Notification will not be received", Toast.LENGTH_LONG).show();
                finish();
            }
            isAvailable = false;
        } else {
            isAvailable = true;
        }
        if (isAvailable) {
            // status still holds its initial 0 here, so when Play services are available the token
            // is sent on every creation, not only while gid is "X".
            if (gidStatus.equals("X") || status == 0) {
                updateFirebaseToken();
            }
        }

        // A non-empty pscatg and psptype pair opens a given tab. Type "01" selects tab 0 (Home);
        // any other type selects the matching category's tab, one past its index. A pdata product
        // then opens over that tab with openedFromIntent set, so back press returns to the tabs.
        if ((pscatg != null && !pscatg.isEmpty()) && (psptype != null && !psptype.isEmpty())) {
            if (!psptype.equals("01")) {
                for (int x=0;x < merchant.getCategories().length;x++) {
                    if (merchant.getCategories()[x].equals(pscatg)) {
                        int loc = x+1;
                        viewPager.setCurrentItem(loc);
                        if (pdata != null) {
                            openedFromIntent = true;
                            openProductView(pdata);
                        }
                        break;
                    }
                }
            } else {
                viewPager.setCurrentItem(0);
                if (pdata != null ) {
                    openedFromIntent = true;
                    openProductView(pdata);
                }
            }
        }
    }

    /**
     * Sets the toolbar title, wires the search field and the share provider, shows either Login or
     * Logout, and saves the menu for the cart button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        getSupportActionBar().setTitle(merchant.getDisplayname());
        getSupportActionBar().setSubtitle(null);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);


        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.query_search_hint_products));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Clears and collapses the search field, then runs the product search with the
                // submitted text. Returning true tells SearchView the query was handled, so it
                // does not perform its default search action.
                searchView.setQuery("", false);
                searchView.setIconified(true);
                searchItem.collapseActionView();
                searchView.onActionViewCollapsed();
                new productsearch().execute(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // No live filtering; only a submitted query starts a search.
                return true;
            }
        });

        // Fetch and store ShareActionProvider
        shareProvider = (ShareActionProvider)MenuItemCompat.getActionProvider(menu.findItem(R.id.action_share));

        // The "Loggedin" flag in "msStat" decides which of the two items is visible; exactly one
        // of them ends up shown.
        loggedIn=getApplicationContext().getSharedPreferences("msStat", MODE_PRIVATE).getBoolean("Loggedin", false);
        if (loggedIn) menu.findItem(R.id.action_logout).setVisible(true);
        if (loggedIn) menu.findItem(R.id.action_login).setVisible(false);
        if (!loggedIn) menu.findItem(R.id.action_logout).setVisible(false);
        if (!loggedIn) menu.findItem(R.id.action_login).setVisible(true);

        // Saved so that the cart button can find the cart item later.
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Closes the cart database helper, drops the merchant list and the static product, and clears
     * Glide's memory and disk caches on the threads each one needs.
     */
    @Override
    public void onDestroy() {
        CartProductDbHelper cartProductDb = new CartProductDbHelper(getApplicationContext());
        cartProductDb.close();
        merchants.clear();
        selectedProduct=null;
        // This method must be called from the UI thread
        Glide.get(getApplicationContext()).clearMemory();
        AsyncTask.execute(new Runnable() {        // This method must be called from a background thread
            @Override
            public void run() {
                Glide.get(getApplicationContext()).clearDiskCache();
            }
        });
        super.onDestroy();
    }

    /**
     * Every branch returns true, including ids it doesn't handle, so no item is passed on to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_cart) {
            // Tapping the cart while it is shown does nothing. Otherwise the total is reset to
            // 0.00 before CallGetCartItemImage starts.
            if (!cartShown) {
                cartTotal = new BigDecimal("0.00");
                new CallGetCartItemImage(MainActivity.this).execute();
            }

            return true;
        }

        if (id == R.id.action_wishlist) {
            return true;
        }
        if (id == R.id.action_login) {
            LayoutInflater li = LayoutInflater.from(this);
            // Inflating with contentView as parent but not attached gives the login layout proper
            // layout params.
            View promptsView = li.inflate(R.layout.login, contentView, false);

            MaterialDialog  dialogBuilder = new MaterialDialog.Builder(this)
                    .customView(promptsView, true).build();

            dialogBuilder.show();

            final EditText login = (EditText) promptsView.findViewById(R.id.loginEmail);
            final EditText password = (EditText) promptsView.findViewById(R.id.loginPassword);
            Button loginBtn=(Button) promptsView.findViewById(R.id.btnLogin);
            loginBtn.setOnClickListener(new OnLoginButtonClickListener(this, login, password, promptsView));

            ImageButton closeDialog = (ImageButton) promptsView.findViewById(R.id.closebtn);
            closeDialog.setOnClickListener(new OnCloseButtonClickListener(this, dialogBuilder));
            Button signUp = (Button) promptsView .findViewById(R.id.btnSignUp);
            signUp.setOnClickListener(new OnSignUpButtonClickListener(this, dialogBuilder));

            return true;
        }
        if (id == R.id.action_share) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey, try out Shop Hub, your own marketplace");
            shareIntent.setType("text/plain");
            // Sets a plain-text share intent on the provider that onCreateOptionsMenu fetched.
            shareProvider.setShareIntent(shareIntent);

            return true;
        }
        if (id == R.id.action_rateapp) {
            LayoutInflater li = LayoutInflater.from(this);
            View promptsView = li.inflate(R.layout.rating_bar, null);
            TextView merchantNameTV = (TextView) promptsView.findViewById(R.id.merchantNameTV);
            ImageView merchantImage = (ImageView) promptsView.findViewById(R.id.merchant_imv);
            RatingBar ratingBar = (RatingBar) promptsView.findViewById(R.id.ratingBar);
            rateMessageView=(TextView) promptsView.findViewById(R.id.rateMessage);
            Button submit=(Button) promptsView.findViewById(R.id.ratingSubmtbtn);

            Glide.with(getApplicationContext()).load(AppHelper.toApiHost(merchant.getImage_url())).diskCacheStrategy(DiskCacheStrategy.ALL).into(merchantImage);
            merchantNameTV.setText(merchant.getDisplayname());
            // Each opening of the dialog starts again from a rating of "0.0".
            this.rating = "0.0";

            MaterialDialog dialogBuilder = new MaterialDialog.Builder(this)
                    .customView(promptsView, true).build();
            dialogBuilder.setCanceledOnTouchOutside(false);
            dialogBuilder.show();

            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                public void onRatingChanged(RatingBar ratingBar, float rating,
                                            boolean fromUser) {
                    // Hands the change to RatingChangeListener first, then labels the number of
                    // stars.
                    new RatingChangeListener(MainActivity.this).onRatingChanged(ratingBar, rating, fromUser);

                    rateMessageView.setText(String.valueOf(rating));


                    // The float rating is truncated, so 3.5 stars shows "Good" and anything below
                    // 1 clears the text.
                    switch ((int) ratingBar.getRating()) {
                        case 1:
                            rateMessageView.setText("Very bad");
                            break;
                        case 2:
                            rateMessageView.setText("Need some improvement");
                            break;
                        case 3:
                            rateMessageView.setText("Good");
                            break;
                        case 4:
                            rateMessageView.setText("Great");
                            break;
                        case 5:
                            rateMessageView.setText("Awesome. I love it");
                            break;
                        default:
                            rateMessageView.setText("");
                    }
                }
            });

            submit.setOnClickListener(new OnRatingSubmitButtonClickListener(this, dialogBuilder));
            return true;
        }
        if (id == R.id.action_colorchooser) {
            ColorChooserDialog colorChooser = new ColorChooserDialog();
            Bundle bundle = new Bundle();
            // Passes the last picked index so the chooser can mark it.
            bundle.putInt("preselect", preselectedColor);
            colorChooser.setArguments(bundle);
            colorChooser.show(getSupportFragmentManager(), "COLOR_SELECTOR");
            return true;
        }
        if (id == R.id.action_logout) {
            // Logout clears the flag, then starts a new instance with the same merchant extra and
            // finishes this one, so the menu is rebuilt with Login showing.
            SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("msStat", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("Loggedin", false);
            editor.apply();
            loggedIn = getApplicationContext().getSharedPreferences("msStat", MODE_PRIVATE).getBoolean("Loggedin", false);
            Intent in = new Intent(MainActivity.this, MainActivity.class);
            in.putExtra("MyMerchant", getIntent().getStringExtra("MyMerchant"));
            startActivity(in);
            finish();
        }
        return true;
    }

    /**
     * Runs a product-name search off the UI thread. onPreExecute closes overlays and shows a
     * progress dialog, doInBackground calls fetchProducts, and onPostExecute shows the results, a
     * "no items" dialog, or an error dialog that finishes the activity.
     */
    class productsearch extends AsyncTask<String, Integer, String> implements Serializable {

        private productsearch() {
        }

        @Override
        protected String doInBackground(String... params) {
            String query = params[0];
            String retVal = "0";
            // The query passes through Uri.encode because it becomes a path segment.
            String urlString = "http://api.shop.example:32780/shop/api/product/mid/"+ merchant.getMid()+"/prodname/"+Uri.encode(query);
            retVal = String.valueOf(fetchProducts(urlString));
            return retVal;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            searchProgress.dismiss();
            // "1" is fetchProducts' success status; 0 and 2 both fall to the error branch.
            if ("1".equals(result)) {
                if (searchResults.size() > 0) {
                    slidingTabs.setVisibility(View.GONE);

                    TextView powered = (TextView) findViewById(R.id.poweredby);
                    powered.setVisibility(TextView.GONE);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    layoutMain = (LinearLayout) findViewById(R.id.layout_main);
                    // Inflated against contentView for its layout params, then added to
                    // layoutMain.
                    searchLayout = inflater.inflate(R.layout.product_search, contentView, false);
                    productSearchRecycler = (RecyclerView) searchLayout.findViewById(R.id.productsearch_recycler_view);
                    layoutMain.addView(searchLayout);

                    //Creating a layout Manager
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.VERTICAL, false);
                    productSearchRecycler.setLayoutManager(mLayoutManager);
                    productSearchRecycler.addItemDecoration(new DividerItemDecoration(MainActivity.this));

                    // The adapter receives the merchant in a list; the current merchant is
                    // appended on each successful search.
                    merchants.add(merchant);
                    productSearchAdapter = new ProductSearchAdapter(MainActivity.this, searchResults,merchants);
                    productSearchRecycler.setAdapter(productSearchAdapter);
                    searchActive = true;

                    productSearchRecycler.addOnItemTouchListener(new ItemClickTouchListener(getApplicationContext(),
                            new ItemClickTouchListener.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    // Opens the tapped hit through the same hidden-button path
                                    // that tabs use.
                                    openProductView(searchResults.get(position).getData());
                                }
                            }));

                } else {
                    searchActive = false;
                    new MaterialDialog.Builder(MainActivity.this)
                            .title("Search")
                            .content("No items found...")
                            .negativeText("Close")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    // productSearchRecycler is non-null only once some earlier
                                    // search has inflated a result layout.
                                    if (productSearchRecycler != null) {
                                        layoutMain = (LinearLayout) findViewById(R.id.layout_main);
                                        layoutMain.removeView(searchLayout);
                                    }
                                    slidingTabs.setVisibility(View.VISIBLE);
                                    // Setting the adapter again rebuilds the tab pages, and the
                                    // pager returns to the tab saved in currentTab.
                                    viewPager = (ViewPager) findViewById(R.id.pager);
                                    viewPager.setCurrentItem(currentTab);
                                    viewPager.setAdapter(tabPagerAdapter);
                                }
                            })
                            .build()
                            .show();

                }
            } else {
                new MaterialDialog.Builder(MainActivity.this)
                        .title("ERROR")
                        .content("Unable to communicate with Server at this point of time please try after sometime...")
                        .negativeText("Close")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                MainActivity.this.finish();
                            }
                        })
                        .build()
                        .show();
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request. Every open overlay is removed and its flag
            // cleared, so the new results or dialog appear over the tabs alone.
            if (cartShown) {
                layoutMain.removeView(listView);
                slidingTabs.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(0);
                cartShown = false;
            }
            if (orderListShown || orderViewShown || orderDetailsShown) {
                layoutMain.removeView(ordersView);
                layoutMain.removeView(orderView);
                layoutMain.removeView(orderDetailsView);
                orderListShown = false;
                orderViewShown = false;
                orderDetailsShown = false;
            }
            if (searchActive) {
                layoutMain.removeView(searchLayout);
                searchActive = false;
            }
            if (productDetailShown) {
                layoutMain.removeView(productView);
                productDetailShown = false;
            }
            searchProgress = new ProgressDialog(MainActivity.this);
            searchProgress.setIndeterminate(false);
            searchProgress.setMessage("Retrieving products...please wait");
            searchProgress.setCanceledOnTouchOutside(false);
            searchProgress.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }
}
