/*
 * Payment outcome callback that SDKMgr.pay registers with Dispatcher before the pay page opens.
 */
package com.norlezo.sdk.notifier;

import com.norlezo.sdk.model.PaymentInfo;

public interface PayNotifier {
    void onPaySuccess(PaymentInfo paymentInfo);

    void onPayFail(String msg);

    void onPayCancel();

}
