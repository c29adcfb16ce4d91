// Stand-in for HMS's order look-up result, which no registry serves: the fields that it signs, and its sign.
package com.huawei.hms.support.api.pay;

public class OrderResult {
    public int returnCode;
    public String requestId;
    public String orderID;
    public String sign;

    public int getReturnCode() {
        return returnCode;
    }
}
