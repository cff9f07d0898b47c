package app.auth;

/**
 * Request of the pay SDK's SMS code (Constants.URL_SEND_SMS, without a code) and of its check
 * (Constants.URL_VALIDATE_SMS), written out by SsoUtils.beanToMap/toXmlRequest.
 */
public final class VerifyRequest {
    private String digestAlg;
    private String nonce;
    private String phoneNo;
    private String verifyCode;
    private String sign;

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

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
