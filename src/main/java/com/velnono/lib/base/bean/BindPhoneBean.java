/*
 * Request body for moving an account to a new mobile number. It carries the new number with its
 * captcha and the old number with its captcha. Only newMobile can be read back; the others are
 * only set.
 */
package com.velnono.lib.base.bean;

/** Body of server/user/mobile/bind. */
public class BindPhoneBean {
    /**
     * The one readable field, so the new number can be used again after the request.
     */
    private String newMobile;
    private String newCaptcha;
    private String oldMobile;
    private String oldCaptcha;

    public String getNewMobile() {
        return newMobile;
    }

    public void setNewMobile(String newMobile) {
        this.newMobile = newMobile;
    }

    public void setNewCaptcha(String newCaptcha) {
        this.newCaptcha = newCaptcha;
    }

    public void setOldMobile(String oldMobile) {
        this.oldMobile = oldMobile;
    }

    public void setOldCaptcha(String oldCaptcha) {
        this.oldCaptcha = oldCaptcha;
    }
}
