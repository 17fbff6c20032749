/*
 * Request body for a social sign-in. It carries the client type, an optional invitation code and
 * the code returned by the social platform; the fields are only set, never read back.
 */
package com.velnono.lib.base.bean;

/** Body of server/auth/login/social. */
public class LoginWXBean {
    private String clientType;
    private String invitationCode;
    /**
     * The sign-in code from the social platform.
     */
    private String code;

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
