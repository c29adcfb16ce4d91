// Stand-in for HMS's pay result, which no registry serves: the fields that a paid answer signs, and its sign.
package com.huawei.hms.support.api.pay;

public class PayResultInfo {
    public int returnCode;
    public String requestId;
    public String orderID;
    public String sign;

    public int getReturnCode() {
        return returnCode;
    }
}
