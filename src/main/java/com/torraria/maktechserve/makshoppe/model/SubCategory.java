/*
 * Holds one entry of a Merchant's sub_category_details list, with plain getters and setters. Its
 * category_id is an int, while ArraysClass keeps category_id and sub_category_id as strings, so
 * matching the two needs a conversion.
 */
package com.torraria.maktechserve.makshoppe.model;

public class SubCategory {
    private int category_id;
    private String category;
    private int sub_category;
    private int sub_category_count;

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getSub_category() {
        return sub_category;
    }

    public void setSub_category(int sub_category) {
        this.sub_category = sub_category;
    }


    public void setSub_category_count(int sub_category_count) {
        this.sub_category_count = sub_category_count;
    }
}
