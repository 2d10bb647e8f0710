package com.torraria.maktechserve.makshoppe.model;

/** A deal: its image (label) and its link (detail). */
public class LabelDetail {
    public String label;
    public String detail;
}
