package com.torraria.maktechserve.makshoppe.util;

/** Builds name=value& pairs of a form body. */
public final class ParamUtils {
    public static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String queryPair(String name, String value) {
        return name + "=" + orEmpty(value) + "&";
    }
}
