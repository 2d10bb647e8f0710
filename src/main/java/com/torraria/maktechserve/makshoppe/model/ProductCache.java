package com.torraria.maktechserve.makshoppe.model;

import java.util.ArrayList;
import java.util.List;

/** Products held between screens: the last fetched category pages, the error of that fetch, the cart shown and the items to check out. */
public class ProductCache {
    public static ArraysClass[][][] pages;
    public static String errorMessage;
    public static List<ArraysClass> productList = new ArrayList<>();
    public static List<ArraysClass> cartItems = new ArrayList<>();

    public static ArraysClass[][] getProductGrid(int index) {
        return pages[index];
    }

    public static void setErrorMessage(String message) {
        errorMessage = message;
    }
}
