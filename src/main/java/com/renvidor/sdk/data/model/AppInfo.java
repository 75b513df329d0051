/*
 * Mutable holder for app-level settings plus an error code and message; each field has a plain
 * getter and setter with no checks or derived values, so ints left unset read as 0 and references
 * as null.
 */
package com.renvidor.sdk.data.model;

public class AppInfo {

    private String website;
    private String captchaid;
    private String language;
    private int assativeOpen;
    private int enableMultiGuestAccount;
    private int storeStatus;
    private String supportMail; // may be null
    /**
     * Defaults to 0; nothing here links it to errorMessage, so callers decide what each code means
     * and whether the message is set.
     */
    private int errorCode;
    private String errorMessage; // may be null
    private String facebookAppId; //may be null
    private int tpOpen = 0; //default: 0
    /**
     * Stays null until setCzmethods; the setter keeps the caller's array and the getter returns
     * that same array, so editing its elements after either call changes this object.
     */
    private int[] czmethods;


    public int getAssativeOpen() {
        return assativeOpen;
    }

    public String getCaptchaid() {
        return captchaid;
    }

    public int getEnableMultiGuestAccount() {
        return enableMultiGuestAccount;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public int[] getCzmethods() {
        return czmethods;
    }

    public String getLanguage() {
        return language;
    }

    public int getStoreStatus() {
        return storeStatus;
    }

    public String getSupportMail() {
        return supportMail;
    }

    public int getTpOpen() {
        return tpOpen;
    }

    public String getWebsite() {
        return website;
    }

    public void setAssativeOpen(int assativeOpen) {
        this.assativeOpen = assativeOpen;
    }

    public void setCaptchaid(String captchaid) {
        this.captchaid = captchaid;
    }

    public void setCzmethods(int[] czmethods) {
        this.czmethods = czmethods;
    }

    public void setEnableMultiGuestAccount(int enableMultiGuestAccount) {
        this.enableMultiGuestAccount = enableMultiGuestAccount;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setStoreStatus(int storeStatus) {
        this.storeStatus = storeStatus;
    }

    public void setSupportMail(String supportMail) {
        this.supportMail = supportMail;
    }

    /**
     * Any int is accepted; the field's initializer only fixes 0 as the value before this is
     * called.
     */
    public void setTpOpen(int tpOpen) {
        this.tpOpen = tpOpen;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
