/*
 * Shows a four-tab merchant pager built from a merchant list passed in as JSON, plus a toolbar
 * search that looks up products by name. A search submit runs the productsearch task, which
 * fetches results over HTTP GET in loadProducts and turns the JSON array into productSearchArray
 * in parseProducts. On success, onPostExecute hides the tabs and adds a result list to mainLayout.
 * Tapping a result opens MainActivity for the merchant whose id matches the product. The fields
 * searchShown, productsearchview and mainLayout track whether results are on screen, so that a new
 * search or the back button can remove them and bring the tabs back. onCreate must have run first,
 * because the search path uses merchantArray and tabs.
 */
package com.torraria.maktechserve.makshoppe;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torraria.maktechserve.makshoppe.model.ArraysClass;
import com.torraria.maktechserve.makshoppe.model.Merchant;
import com.torraria.maktechserve.makshoppe.model.ProductSearch;
import com.torraria.maktechserve.makshoppe.util.AppHelper;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;

public class MultiMerchant extends AppCompatActivity {

    Toolbar toolbar;
    ShareActionProvider mShareActionProvider;
    SlidingTabLayout tabs;
    ViewPager pager;
    HomePagerAdapter adapter;
    /**
     * Passed to HomePagerAdapter together with Numboftabs, so the title count and the tab count
     * should stay equal (four each).
     */
    CharSequence Titles[]={"Merchants", "Deals", "Sale", "Coupons"};
    int Numboftabs =4;
    ProgressDialog progressDialog;
    /**
     * Has exactly one slot, which parseProducts replaces with an array sized to the number of
     * products in each response.
     */
    ArraysClass[][] productsArray = new ArraysClass[1][];
    /**
     * Null until the first search and rebuilt by every parseProducts call; both onPostExecute and
     * the result click handler read it.
     */
    ArrayList<ProductSearch> productSearchArray ;
    /**
     * Filled from the intent JSON in onCreate and scanned by merchant id when a search result is
     * tapped.
     */
    ArrayList<Merchant> merchantArray ;
    LinearLayout mainLayout;
    View productsearchview;
    RecyclerView.Adapter productadapter;
    RecyclerView productrecyclerview;
    /**
     * True only while the search result view is attached to mainLayout; it gates the removal done
     * on a new search and on back.
     */
    boolean searchShown =false;
    int currentPage = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu items for use in the action bar
        MenuInflater menuInflater = getMenuInflater();
        // The menu resource must define action_search_products and action_share, since findItem
        // returns null for a missing id and the calls below would fail.
        menuInflater.inflate(R.menu.menu_makshoppe, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.action_search_products);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Takes the searchable configuration declared for this activity's own component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.query_search_hint_products));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String query) {
                // Consumes each keystroke without acting, so a search starts only on submit.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is cleared and the search view collapsed before the search starts, so
                // the action bar returns to normal while results load.
                searchView.setQuery("", false);
                searchView.setIconified(true);
                searchItem.collapseActionView();
                searchView.onActionViewCollapsed();
                // An earlier result view is removed first, so repeated searches do not stack
                // several result lists inside mainLayout.
                if (searchShown == true) {
                    mainLayout = (LinearLayout) findViewById(R.id.layout_mm_main);

                    mainLayout.removeView(productsearchview);
                    tabs.setVisibility(View.VISIBLE);
                    searchShown = false;
                }
                // Each submit creates a new task, because an AsyncTask instance can be executed
                // only once.
                new productsearch().execute(query);
                return true;
            }
        });

        // Get the ShareActionProvider
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.action_share));
        return true;
    }

    /**
     * Method for Activity, when back button click on hardware on device
     */
    public void onBackPressed() {
        // While results are shown, back closes them and returns to the first tab instead of
        // leaving the activity.
        if (searchShown == true) {
            mainLayout = (LinearLayout) findViewById(R.id.layout_mm_main);
            mainLayout.removeView(productsearchview);
            tabs.setVisibility(View.VISIBLE);
            pager.setCurrentItem(0);
            searchShown = false;
        }
        else {
            super.onBackPressed();
            // finishAffinity also finishes the activities below this one that share its task
            // affinity.
            finishAffinity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_merchant);
        // Creating The Toolbar and setting it as the Toolbar for the activity
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // The MyMerchant extra holds a JSON array of Merchant; if the extra is absent, Gson
        // returns null and merchantArray stays null.
        String mymerchants = getIntent().getStringExtra("MyMerchant");
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds an ArrayList of
        // Merchant rather than a list of raw maps.
        Type merchantList = new TypeToken<ArrayList<Merchant>>(){}.getType();
        merchantArray = new Gson().fromJson(mymerchants, merchantList);

        // Creating the HomePagerAdapter and passing the tab titles and the number of tabs
        adapter =  new HomePagerAdapter(getSupportFragmentManager(),Titles,Numboftabs);

        // Assigning ViewPager View and setting the adapter
        pager = (ViewPager) findViewById(R.id.merchantpager);
        pager.setCurrentItem(currentPage);
        pager.setAdapter(adapter);


        // Assiging the Sliding Tab Layout View
        tabs = (SlidingTabLayout) findViewById(R.id.merchanttabs);
        // False lets each tab keep its own width and scroll horizontally, instead of sharing the
        // strip's width equally.
        tabs.setDistributeEvenly(false);


        // Setting Custom Color for the Scroll bar indicator of the Tab View
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // The same indicator color is returned for every position.
                return getResources().getColor(R.color.tabsScrollColor);
            }
        });


        // Setting the ViewPager For the SlidingTabsLayout
        tabs.setViewPager(pager);
        // SlidingTabLayout has already installed its own listener through setOnPageChangeListener;
        // addOnPageChangeListener registers this one as well, so both receive page events.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Records the selected page and asks the adapter to refresh its pages.
                currentPage = i;
                adapter.notifyDataSetChanged();
                adapter.getItem(i).isVisible();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * Method activity needs to be ended
     */
    public void onDestroy() {
        // Glide requires the memory cache to be cleared on the main thread and the disk cache on a
        // background thread, hence the split through AsyncTask.execute.
        Glide.get(getApplicationContext()).clearMemory();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Glide.get(getApplicationContext()).clearDiskCache();
            }
        });
        super.onDestroy();
    }

    /**
     * Handles a selected options menu item; the share item sets the share intent.
     * @param item Selected menu item
     * @return Always true
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            // The plain-text share intent is set on the provider only when the share item itself
            // is selected.
            case R.id.action_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey, try out ShopSpot, your own marketplace");
                sendIntent.setType("text/plain");
                mShareActionProvider.setShareIntent(sendIntent);

                break;
        }
        return true;
    }


    /**
     * Takes the query string as input, uses no progress values, and returns loadProducts' result
     * code as a string.
     */
    class productsearch extends AsyncTask<String ,Integer ,String> implements Serializable {
        @Override
        protected String doInBackground(String... query) {
            String rqsQuery1 = query[0];
            String apiUrl = "http://api.shopspot.example:32780/shopspot/api/product/mid/0/prodname/";
            // The query is URI-encoded and appended as the last path segment; for example, "red
            // shoes" is sent as "red%20shoes".
            int loadnum =loadProducts(apiUrl+Uri.encode(String.valueOf(rqsQuery1)));
            return String.valueOf(loadnum);
        }

        @Override
        protected void onPostExecute(String rslt) {
            super.onPostExecute(rslt);
            // The dialog shown in onPreExecute is dismissed before any outcome is handled.
            progressDialog.dismiss();
            // "1" comes only from a complete parse; "0" (non-200 status or bad data) and "2"
            // (IOException) both fall to the error dialog.
            if ("1".equals(rslt)) {
                // An empty JSON array still parses as "1" but yields no items, so the "no items"
                // dialog is shown.
                if (productSearchArray.size() > 0) {
                    // SlidingTabLayout's setVisibility override also hides the attached pager, so
                    // the results take the tab area's place.
                    tabs.setVisibility(View.GONE);
                    TextView poweredby = (TextView)findViewById(R.id.poweredby);
                    poweredby.setVisibility(View.GONE);
                    LayoutInflater productSearchinflater = (LayoutInflater)getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    mainLayout = (LinearLayout) findViewById(R.id.layout_mm_main);
                    // Inflated without a parent; mainLayout supplies the layout params when the
                    // view is added below.
                    productsearchview = productSearchinflater.inflate(R.layout.product_search, null);
                    productrecyclerview = (RecyclerView) productsearchview.findViewById(R.id.productsearch_recycler_view);


                    // Appended as the last child of mainLayout; later removal uses this same
                    // productsearchview reference.
                    mainLayout.addView(productsearchview);
                    productrecyclerview.setLayoutManager( new LinearLayoutManager(MultiMerchant.this, LinearLayoutManager.VERTICAL, false));
                    productrecyclerview.addItemDecoration(new DividerItemDecoration(MultiMerchant.this));
                    productadapter = new ProductSearchAdapter(MultiMerchant.this, productSearchArray, merchantArray);
                    productrecyclerview.setAdapter(productadapter);
                    searchShown = true;
                    productrecyclerview.addOnItemTouchListener(new ItemClickTouchListener(MultiMerchant.this, new ItemClickTouchListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Linear scan for the first merchant whose mid equals the product's
                            // merchant_id; break stops after opening it, and if no merchant
                            // matches, the tap does nothing.
                            for(int i = 0; i< merchantArray.size(); i++)
                            {
                                if(productSearchArray.get(position).getData().getMerchant_id() == merchantArray.get(i).getMid())
                                {
                                    Intent viewProductIntent = new Intent(MultiMerchant.this, MainActivity.class);
                                    // MainActivity receives the single matched merchant as JSON
                                    // under the same key this activity reads its merchant list
                                    // from.
                                    viewProductIntent.putExtra("MyMerchant", new Gson().toJson(merchantArray.get(i)));
                                    viewProductIntent.putExtra("pscatg", productSearchArray.get(position).getData().getCategory());
                                    viewProductIntent.putExtra("psptype", productSearchArray.get(position).getData().getProduct_type());
                                    Bundle prodData = new Bundle();
                                    // The product record is passed whole, as a Serializable extra,
                                    // next to its category and product type.
                                    prodData.putSerializable("pdata", productSearchArray.get(position).getData());
                                    viewProductIntent.putExtras(prodData);
                                    startActivity(viewProductIntent);
                                    break;
                                }
                            }
                        }
                    }));
                } else {
                    // No view was added, so searchShown stays false and the tabs remain visible.
                    searchShown = false;
                    new MaterialDialog.Builder(MultiMerchant.this)
                            .title("Search")
                            .content("No items found...")
                            .negativeText("Close")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public final void onNegative(MaterialDialog dialog) {
                                }
                            }).build().show();
                }
            } else {
                new MaterialDialog.Builder(MultiMerchant.this)
                        .title("ERROR")
                        .content("Unable to communicate with Server at this point of time please try after sometime...")
                        .negativeText("Close")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public final void onNegative(MaterialDialog dialog) {
                                // Closing the error dialog ends the whole activity, not only the
                                // dialog.
                                finish();
                            }
                        }).build().show();
            }
        }

        @Override
        protected void onPreExecute() {
            // A new dialog is created for each task and stored in the shared field that
            // onPostExecute dismisses.
            progressDialog = new ProgressDialog(MultiMerchant.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMessage("Retrieving products...please wait");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }

    private int loadProducts(String apiurl) {
        // 2 is what remains when an IOException skips every later assignment; onPostExecute treats
        // it like any other non-1 code.
        int rtn = 2;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(apiurl);
            connection = (HttpURLConnection) url.openConnection();
            // Timeouts are in milliseconds: 10 seconds for reads and 15 seconds to connect.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            int response = connection.getResponseCode();
            // The body is read and parsed only on HTTP 200; any other status returns 0 without
            // reading it.
            if (response == HttpURLConnection.HTTP_OK) {
                String jsonString = AppHelper.readStream(connection.getInputStream());
                rtn = parseProducts(jsonString);
            } else {
                rtn = 0;
            }
        } catch (IOException e) {
        } finally {
            // Runs on success and on exceptions alike, so the connection is always released.
            if (connection != null) connection.disconnect();
        }
        return rtn;
    }

    // Returns 1 when every product was read, 0 when the answer could not be read
    private int parseProducts(String data) {
        // A fresh list is created before parsing, so when parsing fails partway it holds the
        // products read so far while the method returns 0.
        productSearchArray = new ArrayList<ProductSearch>();
        try {
            org.json.JSONArray productsArrray = new org.json.JSONArray(data);
            // Sized to the element count of the response; each slot receives an empty ArraysClass
            // in the loop.
            productsArray[0] = new ArraysClass[productsArrray.length()];
            for (int i = 0; i < productsArrray.length(); i++) {
                org.json.JSONObject productInfo = productsArrray.getJSONObject(i);
                ArraysClass product = new ArraysClass();
                ArraysClass[] cProductObj = new ArraysClass[1];
                ArraysClass product1 = new ArraysClass();
                cProductObj[0] = product1;
                productsArray[0][i] = cProductObj[0];
                // getInt and getString throw JSONException when a field is missing or of the wrong
                // type, so one bad object makes the whole call return 0.
                product.setMerchant_id(productInfo.getInt("merchant_id"));
                // Search results always carry page number 0.
                product.setPgNo(0);
                product.setCategory(productInfo.getString("category"));
                product.setCategory_id(productInfo.getString("category_id"));
                product.setId(productInfo.getString("id"));
                // The raw image value goes through AppHelper.toApiHost before it is stored as the
                // image URL.
                String imgUrl = AppHelper.toApiHost(productInfo.getString("image"));
                product.setProduct_imgurl(imgUrl);
                product.setCurrency(productInfo.getString("currency"));
                product.setProdDesc(productInfo.getString("product_desc"));
                String prodDiscPrice = productInfo.getString("product_discount_price");
                // Prices are rounded to two decimals with HALF_UP, for example "12.345" becomes
                // "12.35" and "7" becomes "7.00"; a non-numeric string throws
                // NumberFormatException, which is caught below.
                product.setProd_discount_price(new BigDecimal(prodDiscPrice).setScale(2, RoundingMode.HALF_UP).toString());
                product.setProduct_name(productInfo.getString("product_name"));
                String prod_price = productInfo.getString("product_price");
                BigDecimal product_price = new BigDecimal(prod_price);
                product.setProduct_price(product_price.setScale(2, RoundingMode.HALF_UP).toString());
                product.setSub_category(productInfo.getString("sub_category"));
                product.setSub_category_id(productInfo.getString("sub_category_id"));
                product.setColor(productInfo.getString("color"));
                product.setSize(productInfo.getString("size"));
                String shippingchrgs = productInfo.getString("shipping_charges");
                BigDecimal charges = new BigDecimal(shippingchrgs);
                charges = charges.setScale(2, RoundingMode.HALF_UP);
                product.setShipping_chrgs(charges.toString());
                // Stock must be an integer in the JSON; it is stored as its decimal string.
                product.setStock_qty(String.valueOf(productInfo.getInt("stock_quantity")));
                String productCode = String.valueOf(productInfo.getString("product_code"));
                product.setProduct_code(productCode);
                String units = String.valueOf(productInfo.getString("units"));
                String user_units = "";
                product.setUnits(units);
                // User units always start as an empty string here.
                product.setUser_units(user_units);
                String product_type = String.valueOf(productInfo.getString("product_type"));
                product.setProduct_type(product_type);
                ProductSearch data1 = new ProductSearch();
                data1.setData(product);
                // Adding at index i is the same as appending, because the list grows by one
                // element in step with i.
                productSearchArray.add(i, data1);
            }
            return 1;
        } catch (JSONException | NumberFormatException e) {
            return 0;
        }
    }
}
