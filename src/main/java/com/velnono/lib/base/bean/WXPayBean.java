/*
 * The fields a WeChat payment needs: app and partner ids, the prepay id, package value, nonce,
 * timestamp and signature, all read-only Strings.
 */
package com.velnono.lib.base.bean;

/** WeChat pay parameters, parsed from PayInfoData's params. */
public class WXPayBean {
    private String appid;
    private String partnerId;
    private String prepayId;
    /**
     * Named packageVal because package is a Java keyword and cannot be a field name.
     */
    private String packageVal;
    private String nonceStr;
    /**
     * A String, not a number, so pass it on as it is.
     */
    private String timestamp;
    /**
     * Must be passed along unchanged with the other fields it was made from.
     */
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageVal() {
        return packageVal;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
