package app.auth;

/**
 * Request of PasswordVerifier (/user/verifyNewPasswd.do), written out by SsoUtils.buildRequestXml.
 */
public final class VerifyPasswordRequest {
    private String password;
    private String passid;
    private String nonce;
    private String digestAlg;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassid() {
        return passid;
    }

    public void setPassid(String passid) {
        this.passid = passid;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getDigestAlg() {
        return digestAlg;
    }

    public void setDigestAlg(String digestAlg) {
        this.digestAlg = digestAlg;
    }
}
