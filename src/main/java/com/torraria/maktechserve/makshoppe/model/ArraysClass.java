/*
 * Holds one product record with mostly string fields and a getter and setter per field that store
 * and return values unchanged. Price, discount, shipping and chosen quantity stay text until
 * ProductSearchAdapter or AppHelper.calculateOrderTotal parse them with BigDecimal, so there they
 * must hold plain decimal numbers. It is Serializable and every field is a primitive or a String,
 * so the whole object serializes with no extra work.
 */
package com.torraria.maktechserve.makshoppe.model;

import java.io.Serializable;

public class ArraysClass implements Serializable {
    /**
     * Compared with == against Merchant.getMid() to find the merchant's name; an unset value is 0.
     */
    private int merchant_id;
    private int pgNo;
    private String category;
    private String category_id;
    private String id;
    /**
     * Passed straight to Glide as the image source in search rows.
     */
    private String product_imgurl;
    /**
     * Printed before prices with one space between them.
     */
    private String currency;
    private String prodDesc;
    /**
     * An amount taken off product_price, not the reduced price; only a value above zero counts, so
     * "0" or a negative value leaves the full price.
     */
    private String prod_discount_price;
    private String product_name;
    /**
     * The base of every total: with price 100, discount 15, user_qty 2 and shipping 5,
     * calculateOrderTotal gives 175.00.
     */
    private String product_price;
    private String sub_category;
    private String sub_category_id;
    private String color;
    private String size;
    /**
     * Added once per order line, after the quantity multiply, and only when positive.
     */
    private String shipping_chrgs;
    private String stock_qty;
    private String product_code;
    private String units;
    private String user_units;
    /**
     * The quantity the user chose; it multiplies the discounted price and may be fractional, since
     * BigDecimal parses it.
     */
    private String user_qty;
    private String product_type;

    public int getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(int merchant_id) {
        this.merchant_id = merchant_id;
    }


    public void setPgNo(int pgNo) {
        this.pgNo = pgNo;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProduct_imgurl() {
        return product_imgurl;
    }

    public void setProduct_imgurl(String product_imgurl) {
        this.product_imgurl = product_imgurl;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getProdDesc() {
        return prodDesc;
    }

    public void setProdDesc(String prodDesc) {
        this.prodDesc = prodDesc;
    }

    public String getProd_discount_price() {
        return prod_discount_price;
    }

    public void setProd_discount_price(String prod_discount_price) {
        this.prod_discount_price = prod_discount_price;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_price() {
        return product_price;
    }

    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public String getSub_category() {
        return sub_category;
    }

    public void setSub_category(String sub_category) {
        this.sub_category = sub_category;
    }

    public String getSub_category_id() {
        return sub_category_id;
    }

    public void setSub_category_id(String sub_category_id) {
        this.sub_category_id = sub_category_id;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getShipping_chrgs() {
        return shipping_chrgs;
    }

    public void setShipping_chrgs(String shipping_chrgs) {
        this.shipping_chrgs = shipping_chrgs;
    }


    public void setStock_qty(String stock_qty) {
        this.stock_qty = stock_qty;
    }

    public String getProduct_code() {
        return product_code;
    }

    public void setProduct_code(String product_code) {
        this.product_code = product_code;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getUser_units() {
        return user_units;
    }

    public void setUser_units(String user_units) {
        this.user_units = user_units;
    }

    public String getUser_qty() {
        return user_qty;
    }

    public void setUser_qty(String user_qty) {
        this.user_qty = user_qty;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }
}
