package com.torraria.maktechserve.makshoppe.util;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/** Posts the payment's access code and order id to the key URL and returns the public key it answers. */
public final class RsaKeyFetcher {
    public static String fetchRsaKey(String url, List<NameValuePair> params) {
        try {
            StringBuilder body = new StringBuilder();
            for (NameValuePair pair : params) {
                body.append(ParamUtils.queryPair(pair.getName(), URLEncoder.encode(ParamUtils.orEmpty(pair.getValue()), "UTF-8")));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream output = connection.getOutputStream();
            output.write(body.toString().getBytes("UTF-8"));
            output.close();
            String key = connection.getResponseCode() == HttpURLConnection.HTTP_OK
                    ? AppHelper.readStream(connection.getInputStream()).trim() : "ERROR " + connection.getResponseCode();
            connection.disconnect();
            return key;
        } catch (IOException e) {
            return "ERROR " + e.getMessage();
        }
    }
}
