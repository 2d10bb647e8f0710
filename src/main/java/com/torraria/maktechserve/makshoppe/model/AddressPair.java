package com.torraria.maktechserve.makshoppe.model;

/** A sale: its image (street) and its link (city). */
public class AddressPair {
    public String street;
    public String city;
}
