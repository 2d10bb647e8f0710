/*
 * Holds a product id with a unit id, measure quantity and type.
 */
package com.torraria.maktechserve.makshoppe.model;

import java.math.BigDecimal;

public class PriceItem {
    public int productId;
    public String unitId;
    public BigDecimal measureQuantity;
    public String measureType;
}
