/*
 * Mutable account record with login name, email, token data, status and error fields;
 * getBindStatus derives a bind status from status, and getShowName uses that to choose between
 * loginName and email for display.
 */
package com.renvidor.sdk.data.model;

public class UserInfo {

    private String email;
    private int errorCode;
    private String errorMessage;
    private int formalBind;
    private String loginName;
    private String resetPwdToken;
    private String sign;
    /**
     * Only the value 2 changes behaviour in this class: getBindStatus maps it to 3, and every
     * other value, including the default 0, to 0.
     */
    private int status;
    private String token;
    private String tokenExpire;
    private String userId;
    private int tpOpen = 0; //default: 0

    /**
     * Reads only status, not formalBind, and returns just 0 or 3: status 2 gives 3, while 0, 1 or
     * any other value gives 0.
     */
    public int getBindStatus() {
        if (status == 2) {
            return 3;
        }

        return 0;
    }

    public String getEmail() {
        return email;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getFormalBind() {
        return formalBind;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getResetPwdToken() {
        return resetPwdToken;
    }

    public String getSign() {
        return sign;
    }

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public String getTokenExpire() {
        return tokenExpire;
    }

    public int getTpOpen() {
        return tpOpen;
    }

    public String getUserId() {
        return userId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setFormalBind(int formalBind) {
        this.formalBind = formalBind;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setResetPwdToken(String resetPwdToken) {
        this.resetPwdToken = resetPwdToken;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenExpire(String tokenExpire) {
        this.tokenExpire = tokenExpire;
    }

    public void setTpOpen(int tpOpen) {
        this.tpOpen = tpOpen;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Because getBindStatus yields only 0 or 3, the result is loginName when status is not 2 and
     * email when it is; for example status 2 returns the email, status 1 the login name, and
     * either may be null if never set.
     */
    public String getShowName() {
        int currentBindStatus = getBindStatus();
        String showName = "";
        if (currentBindStatus == 0) {
            showName = loginName;
        } else if (currentBindStatus == 1) {

        } else if (currentBindStatus == 2) {

        } else if (currentBindStatus == 3) {
            showName = email;
        }
        return showName;
    }
}
