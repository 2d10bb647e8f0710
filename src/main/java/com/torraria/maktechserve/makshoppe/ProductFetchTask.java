/*
 * Downloads the products of one category on a background thread, with one request per
 * sub-category, and hands them to a listener. doInBackground reads the category, its id, the
 * merchant id and the sub-category ids from the Merchant preferences and builds one URL for each
 * sub-category. fetchUrls requests them in order, and parseProducts fills
 * productSet[page][sub-category] with ArraysClass objects. onPostExecute runs on the main thread,
 * stores the grid in ProductCache and passes it with the last error message to resultListener,
 * which must be assigned before execute.
 */
package com.torraria.maktechserve.makshoppe;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import com.torraria.maktechserve.makshoppe.model.ArraysClass;
import com.torraria.maktechserve.makshoppe.model.ProductCache;
import com.torraria.maktechserve.makshoppe.util.AppHelper;
import com.torraria.maktechserve.makshoppe.util.AppState;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;

public final class  ProductFetchTask extends AsyncTask {

    // Response result listener
    public ResponseListener resultListener = null;

    /**
     * AppState sizes the first two dimensions. The page index is categoryPosition and the second
     * index is the sub-category number, so both must stay below those sizes. An index past them
     * throws inside parseProducts, which catches it and sets errorMessage.
     */
    ArraysClass productSet[][][] = new ArraysClass[AppState.pageNumber][AppState.pageSize][];
    /**
     * Holds only the most recent error: a later failure overwrites an earlier one, and a later
     * success does not clear it.
     */
    String errorMessage = null;             // Error message, if any
    public int subsectionCount = 0;         // Number of sub-categories within this category
    int merchantId = 0;
    /**
     * Stays null when the category has no sub-categories. fetchUrls then loops zero times and
     * never reads it.
     */
    String urls[] = null;
    Context context;
    ProgressDialog progressDialog;          // Pop-up dialog
    int categoryPosition;                   // In which category we are fetching products
    int currentIndex;                       // Index of the sub-category being fetched

    ProductFetchTask(View rootView, int position) {
        super();
        this.context = rootView.getContext();
        progressDialog = new ProgressDialog(context);
        categoryPosition = position;
    }

    /**
     * i is the page index for every reply, and j is the number of sub-category URLs to request.
     * currentIndex is a field so that parseProducts can see it.
     */
    private void fetchUrls(int i, int j) {
        HttpURLConnection con = null;
        try {
            // Fetch products from server for each different loaded url
            currentIndex = 0;
            while (currentIndex < j)
            {
                // An empty URL skips the request and leaves that sub-category's slot null.
                if (!urls[currentIndex].equals("")) {
                    URL url = new URL(AppHelper.toApiHost(urls[currentIndex]));

                    con = (HttpURLConnection) url.openConnection();
                    con.setReadTimeout(10000);
                    con.setConnectTimeout(15000);
                    con.setRequestMethod("GET");
                    con.setDoInput(true);
                    con.connect();

                    // Any status other than 200 records an error, but the loop still moves on to
                    // the next sub-category.
                    if (con.getResponseCode() == 200) {
                        //Getstream and parse products
                        InputStream is = con.getInputStream();
                        parseProducts(AppHelper.readStream(is), i, currentIndex);
                    } else {
                        errorMessage = "[JE001] - Server Error";
                    }

                    con.disconnect();
                }

                currentIndex++;
            }
        } catch (IOException e) {
            // An IOException ends the loop, so the sub-categories after the failing one are not
            // fetched, and their slots stay null.
            errorMessage = "[IE001] - Server Error";
        } finally {
            if (con != null) con.disconnect();
        }
    }

    /**
     * The row for the given page and sub-category is sized to the number of products in the reply.
     * An empty JSON array gives a zero-length row, not null.
     */
    private void parseProducts(String response, int pageIndex, int subCategoryIndex)
    {
        try {
            org.json.JSONArray jsonProducts = new org.json.JSONArray(response); // Parse response

            // Initialize product manager
            productSet[pageIndex][currentIndex] = new ArraysClass[jsonProducts.length()];
            int productCount = jsonProducts.length();

            // Store all products in a pool
            for (int i = 0; i < productCount; i++) {

                // Read product data
                org.json.JSONObject product = jsonProducts.getJSONObject(i);
                productSet[pageIndex][subCategoryIndex][i] = new ArraysClass();
                productSet[pageIndex][subCategoryIndex][i].setMerchant_id(merchantId);
                productSet[pageIndex][subCategoryIndex][i].setPgNo(pageIndex);
                productSet[pageIndex][subCategoryIndex][i].setCategory(product.getString("category"));
                productSet[pageIndex][subCategoryIndex][i].setCategory_id(product.getString("category_id"));
                productSet[pageIndex][subCategoryIndex][i].setId(product.getString("id"));
                productSet[pageIndex][subCategoryIndex][i].setProduct_imgurl(AppHelper.toApiHost(product.getString("image")));
                productSet[pageIndex][subCategoryIndex][i].setCurrency(product.getString("currency"));
                productSet[pageIndex][subCategoryIndex][i].setProdDesc(product.getString("product_desc"));
                // Amounts are rounded half-up to two decimals: "12.345" becomes "12.35" and "5"
                // becomes "5.00". A value that is not a number throws NumberFormatException, which
                // the catch below handles.
                productSet[pageIndex][subCategoryIndex][i].setProd_discount_price(new BigDecimal(product.getString("product_discount_price")).setScale(2, RoundingMode.HALF_UP).toString());
                productSet[pageIndex][subCategoryIndex][i].setProduct_name(product.getString("product_name"));
                productSet[pageIndex][subCategoryIndex][i].setProduct_price(new BigDecimal(product.getString("product_price")).setScale(2, RoundingMode.HALF_UP).toString());
                productSet[pageIndex][subCategoryIndex][i].setSub_category(product.getString("sub_category"));
                productSet[pageIndex][subCategoryIndex][i].setSub_category_id(product.getString("sub_category_id"));
                productSet[pageIndex][subCategoryIndex][i].setColor(product.getString("color"));
                productSet[pageIndex][subCategoryIndex][i].setSize(product.getString("size"));
                productSet[pageIndex][subCategoryIndex][i].setShipping_chrgs(new BigDecimal(product.getString("shipping_charges")).setScale(2, RoundingMode.HALF_UP).toString());
                productSet[pageIndex][subCategoryIndex][i].setStock_qty(String.valueOf(product.getInt("stock_quantity")));
                productSet[pageIndex][subCategoryIndex][i].setProduct_code(String.valueOf(product.getString("product_code")));
                productSet[pageIndex][subCategoryIndex][i].setUnits(String.valueOf(product.getString("units")));
                // User units start empty for every fetched product.
                productSet[pageIndex][subCategoryIndex][i].setUser_units("");

            }
        }
        catch(Exception e) {
            // Any exception keeps the products read so far. The rest of that row stays null, and
            // only the error message records the failure.
            errorMessage = "Error Occured [Server's JSON response might be invalid]!";
        }
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // Get shared preference
        SharedPreferences merchantInfo = context.getSharedPreferences("Merchant", Context.MODE_PRIVATE);

        // Get category and its id
        String category = merchantInfo.getString("CATEGORY_"+ (categoryPosition - 1), null);
        // Preference keys are zero-based while categoryPosition is one higher, so position 3 reads
        // CATEGORY_2 and CATEGORYID_2. A missing category gives null, and the string concatenation
        // then looks up the key null_SUBSECTION_COUNT.
        int categoryId = merchantInfo.getInt("CATEGORYID_"+ (categoryPosition - 1), 0);
        merchantId = merchantInfo.getInt("MID", 0);

        // Get sub-category count
        subsectionCount = merchantInfo.getInt(category + "_SUBSECTION_COUNT", 0);
        if (subsectionCount > 0) urls = new String[subsectionCount];

        // Add different urls
        for (int count = 0; count < subsectionCount; count++) {
            int subcategoryId = merchantInfo.getInt("SUB_" + category + "_" + count, 0);

            // The path segments mid, cat and subcat carry the merchant, category and sub-category
            // ids in that order. For example, merchant 7, category 12 and sub-category 30 end in
            // mid/7/cat/12/subcat/30.
            urls[count] = "http://api.shop.example:32780/shop/api/product/mid/" + merchantId + "/cat/"+categoryId + "/subcat/"+subcategoryId;
        }

        // Fetch products
        fetchUrls(categoryPosition, subsectionCount);

        return null;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected final void onPostExecute(Object o) {
        // Hide progress dialog, if visible
        progressDialog.dismiss();

        // Keep result temporarily in a cache
        try {
            // The cache is written before the listener runs, so the listener can already read
            // ProductCache.pages. The empty catch swallows any failure, including the
            // NullPointerException thrown when resultListener was never set.
            ProductCache.pages = productSet;
            ProductCache.setErrorMessage(errorMessage);

            // Send products to the listener
            resultListener.onResponse(categoryPosition, productSet, errorMessage, subsectionCount);
        }
        catch (Exception e) {}
    }
}
