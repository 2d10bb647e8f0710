/*
 * Holds a merchant's profile, payment and pickup flags, category arrays and sub-category list,
 * with a plain getter and setter per field and no checks. Unset ints read 0, booleans false and
 * references null. ProductSearchAdapter reads mid and displayname to put the merchant's name under
 * each found product.
 */
package com.torraria.maktechserve.makshoppe.model;

import java.util.List;

public class Merchant {
    /**
     * Compared with == to ArraysClass merchant_id; since an unset mid is 0, a product whose
     * merchant_id is also 0 would match a merchant never given an id.
     */
    private int mid;
    /**
     * Shown as is under each matching product in search rows.
     */
    private String displayname;
    private String legalname;
    private String email;
    private String currency;
    private String image_url;
    private String tag;
    private String location;
    private String rating;
    private String base_currency;
    private String home_category;
    /**
     * Stays false until set, as do pickup_enabled and pg_enabled.
     */
    private boolean cod_enabled;
    private boolean pickup_enabled;
    private boolean pg_enabled;
    private int merchantType;
    private String[] categories;
    private int[] category_id;
    private List<SubCategory> sub_category_details;

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public String getLegalname() {
        return legalname;
    }

    public void setLegalname(String legalname) {
        this.legalname = legalname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getBase_currency() {
        return base_currency;
    }

    public void setBase_currency(String base_currency) {
        this.base_currency = base_currency;
    }

    public String getHome_category() {
        return home_category;
    }

    public void setHome_category(String home_category) {
        this.home_category = home_category;
    }

    public boolean isCod_enabled() {
        return cod_enabled;
    }

    public void setCod_enabled(boolean cod_enabled) {
        this.cod_enabled = cod_enabled;
    }

    public boolean isPickup_enabled() {
        return pickup_enabled;
    }

    public void setPickup_enabled(boolean pickup_enabled) {
        this.pickup_enabled = pickup_enabled;
    }

    public boolean isPg_enabled() {
        return pg_enabled;
    }

    public void setPg_enabled(boolean pg_enabled) {
        this.pg_enabled = pg_enabled;
    }

    public int getMerchantType() {
        return merchantType;
    }

    public void setMerchantType(int merchantType) {
        this.merchantType = merchantType;
    }

    /**
     * Returns the stored array itself, not a copy, so changes a caller makes to its elements
     * change this merchant too.
     */
    public String[] getCategories() {
        return categories;
    }

    /**
     * Keeps the caller's array by reference; later changes to it show through getCategories.
     */
    public void setCategories(String[] categories) {
        this.categories = categories;
    }

    /**
     * Same sharing as getCategories: the stored int array is handed out directly.
     */
    public int[] getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int[] category_id) {
        this.category_id = category_id;
    }

    /**
     * Returns the stored list itself; adding to or removing from it changes this merchant's
     * sub-categories.
     */
    public List<SubCategory> getSub_category_details() {
        return sub_category_details;
    }

    public void setSub_category_details(List<SubCategory> sub_category_details) {
        this.sub_category_details = sub_category_details;
    }
}
