package app.auth;

/**
 * Request of BalanceQuery (/query/queryBalanceAvailableNew.do), written out by SsoUtils.beanToMap/toXmlRequest.
 */
public final class BalanceQueryParams {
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
