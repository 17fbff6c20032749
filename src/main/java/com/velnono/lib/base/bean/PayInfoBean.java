/*
 * Request body for starting a payment. The caller sets the package id and the three type strings,
 * then sends the object; the class has only setters.
 */
package com.velnono.lib.base.bean;

/** Body of server/recharge/pay. */
public class PayInfoBean {
    /**
     * Stays at the int default 0 if setId is never called.
     */
    private int id;
    private String rechargeType;
    private String platformType;
    private String payType;

    public void setId(int id) {
        this.id = id;
    }

    public void setRechargeType(String rechargeType) {
        this.rechargeType = rechargeType;
    }

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
