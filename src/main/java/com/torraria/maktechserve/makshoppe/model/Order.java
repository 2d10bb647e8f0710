/*
 * Holds one order's header as public fields with no accessors or checks. OrderListAdapter shows
 * the reference number, order date, billed amount with base currency, item count, merchant name
 * and customerId; a null orderDate shows as an empty date.
 */
package com.torraria.maktechserve.makshoppe.model;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class Order {
    public int orderId;
    public int merchantId;
    public Timestamp orderDate;
    public BigDecimal billedAmount;
    public int itemCount;
    public String customerId;
    public String shippingAddress;
    public String shippingTo;
    public int shippingPincode;
    public String billedAddress;
    public String billedTo;
    public int billedPincode;
    public String referenceNo;
    public String orderStatus;
    public String paymentMode;
    public String merchantComments;
    public String merchantName;
    public String baseCurrency;
    public BigDecimal finalBilledAmount;
    public int finalItemCount;
    public Timestamp expectedDelivery;
}
