package com.torraria.maktechserve.makshoppe.model;

/** A coupon: its image and its link. */
public class NameValue {
    public String imageUrl;
    public String link;
}
