package app.auth;

/**
 * Request of the password-free limit query (/query/queryFreeLimit.do) of SetNoPasswordPayActivity,
 * written out by SsoUtils.beanToMap/toXmlRequest.
 */
public final class FreeLimitQueryRequest {
    private String digestAlg;
    private String IDValue;
    private String nonce;
    private String sign;

    public String getDigestAlg() {
        return digestAlg;
    }

    public void setDigestAlg(String digestAlg) {
        this.digestAlg = digestAlg;
    }

    public String getIDValue() {
        return IDValue;
    }

    public void setIDValue(String IDValue) {
        this.IDValue = IDValue;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
