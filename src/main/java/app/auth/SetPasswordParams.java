package app.auth;

/**
 * Request of SetPasswordRequest (/usercenter/userSetPwdNew.do), written out by SsoUtils.buildRequestXml.
 */
public final class SetPasswordParams {
    private String digestAlg;
    private String nonce;
    private String IDValue;
    private String password;

    public String getDigestAlg() {
        return digestAlg;
    }

    public void setDigestAlg(String digestAlg) {
        this.digestAlg = digestAlg;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getIDValue() {
        return IDValue;
    }

    public void setIDValue(String IDValue) {
        this.IDValue = IDValue;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
