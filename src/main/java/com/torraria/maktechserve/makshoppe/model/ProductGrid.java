package com.torraria.maktechserve.makshoppe.model;

/** One tab page's fetched products, cached so that a revisit does not fetch again. */
public class ProductGrid {
    public int pageIndex;
    public ArraysClass[][] grid;
    public int pageCount;
}
