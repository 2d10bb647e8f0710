package com.torraria.maktechserve.makshoppe.model;

/** An advert: its image, how long it shows and the link a tap opens ("" for none). */
public class TitledCount {
    public String imageUrl;
    public int duration;
    public String redirectLink;
}
