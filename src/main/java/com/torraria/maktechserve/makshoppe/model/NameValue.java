package com.torraria.maktechserve.makshoppe.model;

/** A coupon: its image (key) and its link (value). */
public class NameValue {
    public String key;
    public String value;
}
