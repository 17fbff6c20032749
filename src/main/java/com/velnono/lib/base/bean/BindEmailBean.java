/*
 * Request body for moving an account to a new email. It carries the new address with its captcha
 * and the old address with its captcha. Only newEmail can be read back; the other fields are set
 * for sending.
 */
package com.velnono.lib.base.bean;

/** Body of server/user/email/bind. */
public class BindEmailBean {
    /**
     * The one readable field, so the new address can be used again after the request.
     */
    private String newEmail;
    private String newCaptcha;
    private String oldEmail;
    private String oldCaptcha;

    public String getNewEmail() {
        return newEmail;
    }

    public void setNewEmail(String newEmail) {
        this.newEmail = newEmail;
    }

    public void setNewCaptcha(String newCaptcha) {
        this.newCaptcha = newCaptcha;
    }

    public void setOldEmail(String oldEmail) {
        this.oldEmail = oldEmail;
    }

    public void setOldCaptcha(String oldCaptcha) {
        this.oldCaptcha = oldCaptcha;
    }
}
