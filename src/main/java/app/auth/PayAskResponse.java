package app.auth;

import java.io.Serializable;

/**
 * Reply of the pay ask (/pay/ask-for.html), filled by SsoUtils.populateFromMap and handed to the
 * pay type screen.
 */
public final class PayAskResponse implements Serializable {
    private String orderId;
    private String phoneNo;
    private String passid;
    private String email;
    private String nickname;
    private String isPasswdExsit;
    private String isPasswdRequired;
    private String totalCount;
    private String canUseCount;
    private String toUseCount;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getPassid() {
        return passid;
    }

    public void setPassid(String passid) {
        this.passid = passid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIsPasswdExsit() {
        return isPasswdExsit;
    }

    public void setIsPasswdExsit(String isPasswdExsit) {
        this.isPasswdExsit = isPasswdExsit;
    }

    public String getIsPasswdRequired() {
        return isPasswdRequired;
    }

    public void setIsPasswdRequired(String isPasswdRequired) {
        this.isPasswdRequired = isPasswdRequired;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getCanUseCount() {
        return canUseCount;
    }

    public void setCanUseCount(String canUseCount) {
        this.canUseCount = canUseCount;
    }

    public String getToUseCount() {
        return toUseCount;
    }

    public void setToUseCount(String toUseCount) {
        this.toUseCount = toUseCount;
    }
}
