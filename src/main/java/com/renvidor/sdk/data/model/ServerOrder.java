/*
 * Mutable holder for order data with an error code and message, goods id, order id, price, unit
 * and czmethod, each read and written through a plain getter and setter.
 */
package com.renvidor.sdk.data.model;

public class ServerOrder {

    /**
     * A single String here, while AppInfo keeps czmethods as an int array; no conversion between
     * the two exists in these classes.
     */
    private String czmethod;
    private int errorCode;
    private String errorMessage;
    private String goodsId;
    private String orderId;
    /**
     * Defaults to 0.0f and, as a float, holds values like 0.99 only approximately.
     */
    private float price;
    private String unit;

    public String getCzmethod() {
        return czmethod;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getOrderId() {
        return orderId;
    }

    public float getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public void setCzmethod(String czmethod) {
        this.czmethod = czmethod;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
