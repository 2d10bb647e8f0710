package com.torraria.maktechserve.makshoppe.model;

/** A deal: its image and its link. */
public class LabelDetail {
    public String imageUrl;
    public String link;
}
