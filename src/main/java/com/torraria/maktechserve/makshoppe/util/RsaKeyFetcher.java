package com.torraria.maktechserve.makshoppe.util;

import org.apache.http.NameValuePair;

import java.io.IOException;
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
            String key = AppHelper.post(url, "application/x-www-form-urlencoded", body.toString());
            return key == null ? "ERROR from " + url : key.trim();
        } catch (IOException e) {
            return "ERROR " + e.getMessage();
        }
    }
}
