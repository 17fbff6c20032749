/*
 * Request body for signing in with a mobile number or email plus a captcha. It also carries a
 * client type and an optional invitation code. The fields can only be set, never read back.
 */
package com.velnono.lib.base.bean;

/** Body of server/auth/login/account; only the mobile or the email is set. */
public class LoginPhoneBean {
    private String clientType;
    private String invitationCode;
    /**
     * Only one of mobile and email is filled; the other stays null.
     */
    private String mobile;
    private String email;
    private String captcha;

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }
}
