/*
 * Stand-in for the PayUmoney payment SDK (not served): an error the flow may report in a
 * ResultModel instead of a TransactionResponse. The stand-in flow never reports one.
 */
package com.payumoney.core.response;

public class PayumoneyError {

    private final String transactionResponse;

    public PayumoneyError(String transactionResponse) {
        this.transactionResponse = transactionResponse;
    }

    public String getTransactionResponse() {
        return transactionResponse;
    }
}
