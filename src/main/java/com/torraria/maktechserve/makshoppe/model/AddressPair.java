package com.torraria.maktechserve.makshoppe.model;

/** A sale: its image and its link. */
public class AddressPair {
    public String imageUrl;
    public String link;
}
