/*
 * Stand-in for the PayUmoney payment SDK (not served): the payment parameters the app builds
 * before starting the flow (PayUmoneyFlowManager.startPayUMoneyFlow). Only the setters the app
 * calls; the values travel to the stand-in flow as a map.
 */
package com.payumoney.core;

import java.util.HashMap;

public class PayUmoneySdkInitializer {

    public static class PaymentParam {

        private final HashMap<String, String> params;

        private PaymentParam(HashMap<String, String> params) {
            this.params = params;
        }

        public void setMerchantHash(String hash) {
            params.put("hash", hash);
        }

        public HashMap<String, String> getParams() {
            return params;
        }

        public static class Builder {

            private final HashMap<String, String> params = new HashMap<>();

            private Builder put(String key, String value) {
                params.put(key, value);
                return this;
            }

            public Builder setAmount(String amount) { return put("amount", amount); }

            public Builder setTxnId(String txnId) { return put("txnid", txnId); }

            public Builder setPhone(String phone) { return put("phone", phone); }

            public Builder setProductName(String productName) { return put("productinfo", productName); }

            public Builder setFirstName(String firstName) { return put("firstname", firstName); }

            public Builder setEmail(String email) { return put("email", email); }

            public Builder setsUrl(String successUrl) { return put("surl", successUrl); }

            public Builder setfUrl(String failureUrl) { return put("furl", failureUrl); }

            public Builder setKey(String key) { return put("key", key); }

            public Builder setMerchantId(String merchantId) { return put("merchantId", merchantId); }

            public PaymentParam build() {
                return new PaymentParam(new HashMap<>(params));
            }
        }
    }
}
