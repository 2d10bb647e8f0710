/*
 * Gathers static helpers: a blocking HTTP POST with stream reading, turning server paths into API
 * URLs, totalling an order line, checking form input and showing a message dialog. post and
 * readStream block on network I/O, which Android refuses on the main thread.
 */
package com.torraria.maktechserve.makshoppe.util;

import android.content.Context;
import android.util.Patterns;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torraria.maktechserve.makshoppe.model.ArraysClass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;

public final class AppHelper {
    static final String API_HOST = "http://api.shop.example:32780";

    /**
     * Every line, the last included, gets a trailing newline, so "a\r\nb" reads back as "a\nb\n";
     * bytes are always decoded as UTF-8.
     */
    public static String readStream(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            text.append(line).append('\n');
        }
        reader.close();
        return text.toString();
    }

    /** Posts the body and answers the server's text, or null when it answers other than OK. */
    public static String post(String url, String contentType, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream output = connection.getOutputStream();
            output.write(body.getBytes("UTF-8"));
            output.close();
            // Any status but 200 gives null, even another success such as 201, so callers must
            // handle null.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK ? readStream(connection.getInputStream()) : null;
        } finally {
            connection.disconnect();
        }
    }

    /** A server path such as /images/p1.png becomes a URL on the API host; a full URL stays. */
    public static String toApiHost(String url) {
        if (url == null || url.isEmpty() || url.startsWith("http")) {
            return url;
        }
        // Adds the slash only when missing: "images/p1.png" and "/images/p1.png" both become
        // API_HOST followed by "/images/p1.png".
        return API_HOST + (url.startsWith("/") ? "" : "/") + url;
    }

    /** Price less a positive discount, times the chosen quantity, plus positive shipping charges. */
    public static BigDecimal calculateOrderTotal(ArraysClass product) {
        BigDecimal price = new BigDecimal(product.getProduct_price());
        BigDecimal discount = new BigDecimal(product.getProd_discount_price());
        BigDecimal shipping = new BigDecimal(product.getShipping_chrgs());
        if (discount.compareTo(BigDecimal.ZERO) > 0) {
            price = price.subtract(discount);
        }
        BigDecimal total = price.multiply(new BigDecimal(product.getUser_qty()));
        // Shipping is added once after multiplying, not per unit: price 100, discount 15, quantity
        // 2, shipping 5 gives 175.
        if (shipping.compareTo(BigDecimal.ZERO) > 0) {
            total = total.add(shipping);
        }
        // Rounds half up to two places, so a raw 10.005 becomes 10.01 and 175 becomes 175.00.
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    public static boolean isNotBlank(String text) {
        // Whitespace-only text such as "  " counts as blank.
        return text != null && text.trim().length() > 0;
    }

    public static boolean isValidEmail(String email) {
        // matches() needs the whole string to fit the platform's email pattern, so any extra text
        // after an address fails.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void showMessageDialog(Context context, String title, String message) {
        new MaterialDialog.Builder(context).title(title).content(message).positiveText("Close").show();
    }
}
