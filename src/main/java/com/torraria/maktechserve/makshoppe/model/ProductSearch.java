/*
 * Wraps one product record; ProductSearchAdapter unwraps it with getData per row.
 */
package com.torraria.maktechserve.makshoppe.model;

public class ProductSearch {
    private ArraysClass data;

    public ArraysClass getData() {
        return data;
    }

    public void setData(ArraysClass data) {
        this.data = data;
    }
}
