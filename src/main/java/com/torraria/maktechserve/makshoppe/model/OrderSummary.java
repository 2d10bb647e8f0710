/*
 * Holds one line of an order as public fields; quantity is a BigDecimal like the money amounts, so
 * fractional quantities fit, and inStock is text.
 */
package com.torraria.maktechserve.makshoppe.model;

import java.math.BigDecimal;

public class OrderSummary {
    public int itemId;
    public int orderId;
    public int productId;
    public String productCode;
    public String productName;
    public BigDecimal quantity;
    public String units;
    public BigDecimal unitPrice;
    public BigDecimal discountPrice;
    public BigDecimal shippingCharges;
    public BigDecimal totalAmount;
    public String currency;
    public String inStock;
}
