package com.pellalix.channelagent;

/**
 * The payment answer sent to the game as JSON by Accessor.MaiCallBack.
 */
public class MaiData {

    private String orderId;
    private boolean paid;

    public void SetOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void SetPaid(boolean paid) {
        this.paid = paid;
    }
}
