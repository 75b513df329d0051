/*
 * Mutable order record: the constructors fill uid, server id, cpOrderId, two goods ids, price and
 * extra data, while orderId, purchaseData and purchaseCode stay null until their setters run;
 * every other access is a plain getter or setter with no checks.
 */
package com.renvidor.sdk.data.model;

/*
* 订单信息
 */
public class OrderInfo {
    private String uid; //订单拥有者
    private String serverId;
    private String purchaseData;
    private String purchaseCode;

    private String orderId;

    private String cpOrderId;
    private String gameGoodsId;
    private String googleGoodsId;
    /**
     * Held as a float, so a price such as 0.99 is stored as the nearest float value rather than
     * exactly.
     */
    private float goodsPrice;
    private String goodsPriceUnit;
    private String extData;

    /**
     * Argument order differs from field order: cpOrderId comes third and extData last, and since
     * most parameters are Strings, swapped arguments still compile.
     */
    public OrderInfo(String uid, String serverId, String cpOrderId, String gameGoodsId, String googleGoodsId, float goodsPrice, String extData) {
        this.uid = uid;
        this.serverId = serverId;
        this.cpOrderId = cpOrderId;
        this.gameGoodsId = gameGoodsId;
        this.googleGoodsId = googleGoodsId;
        this.goodsPrice = goodsPrice;
        this.extData = extData;
        // The seven-argument form always sets the unit to "USD"; use the eight-argument
        // constructor to pass any other currency unit.
        goodsPriceUnit = "USD";
    }

    public OrderInfo(String uid, String serverId, String cpOrderId, String gameGoodsId, String googleGoodsId, float goodsPrice, String extData, String goodsPriceUnit) {
        this.uid = uid;
        this.serverId = serverId;
        this.cpOrderId = cpOrderId;
        this.gameGoodsId = gameGoodsId;
        this.googleGoodsId = googleGoodsId;
        this.goodsPrice = goodsPrice;
        this.extData = extData;
        // The unit is taken as given, with no default, so a null argument leaves the unit null.
        this.goodsPriceUnit = goodsPriceUnit;
    }

    /**
     * Leaves every field at its Java default: strings null, price 0.0f, and goodsPriceUnit null
     * rather than the "USD" the seven-argument constructor sets.
     */
    public OrderInfo() {
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getExtData() {
        return extData;
    }

    public String getGameGoodsId() {
        return gameGoodsId;
    }

    public float getGoodsPrice() {
        return goodsPrice;
    }

    public String getGoodsPriceUnit() {
        return goodsPriceUnit;
    }

    public String getGoogleGoodsId() {
        return googleGoodsId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseCode() {
        return purchaseCode;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getServerId() {
        return serverId;
    }

    public String getUid() {
        return uid;
    }


    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public void setGameGoodsId(String gameGoodsId) {
        this.gameGoodsId = gameGoodsId;
    }

    public void setGoodsPrice(float goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public void setGoodsPriceUnit(String goodsPriceUnit) {
        this.goodsPriceUnit = goodsPriceUnit;
    }

    public void setGoogleGoodsId(String googleGoodsId) {
        this.googleGoodsId = googleGoodsId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPurchaseCode(String purchaseCode) {
        this.purchaseCode = purchaseCode;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
