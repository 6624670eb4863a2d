/*
 * Carries the order message delivered to PayNotifier.onPaySuccess.
 */
package com.norlezo.sdk.model;

/**
 * 支付成功后的订单信息.
 *
 */
public class PaymentInfo {
    /**
     * 订单信息.
     */
    public String msg;

    public PaymentInfo(String msg) {
        this.msg = msg;
    }
}
