package com.torraria.maktechserve.makshoppe.util;

import com.torraria.maktechserve.makshoppe.model.ProductGrid;

import java.util.ArrayList;

/** The tab pages fetched for the open merchant, and the size of the category page grid. */
public final class AppState {
    public static ArrayList<ProductGrid> productGrids = new ArrayList<>();
    // Tabs of the open merchant: Home plus one per category
    public static int pageNumber = 1;
    // Most sub-category rows one category page holds
    public static int pageSize = 50;
}
