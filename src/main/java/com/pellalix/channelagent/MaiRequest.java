/*
 * Has no setters, so values come only from the parsed message; a key absent from it leaves its
 * field at 0 or null.
 */
package com.pellalix.channelagent;

/**
 * The game's Mai (buy) message, parsed by gson.
 */
public class MaiRequest {

    private double moneyAmount;
    private String productName;
    private String orderId;
    private String currencyName;

    public double GetMoneyAmount() {
        return moneyAmount;
    }

    public String GetProductName() {
        return productName;
    }

    public String GetOrderId() {
        return orderId;
    }

    public String GetCurrencyName() {
        return currencyName;
    }
}
