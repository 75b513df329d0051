package com.tradplus.ads.base.bean;

/**
 * Stand-in for TradPlus's TPAdInfo: which ad unit, scene and source an ad came from, and its eCPM.
 */
public class TPAdInfo {

    public String tpAdUnitId;
    public String adSourceName;
    public String sceneId;
    public String ecpm;

    public TPAdInfo(String tpAdUnitId, String adSourceName, String sceneId, String ecpm) {
        this.tpAdUnitId = tpAdUnitId;
        this.adSourceName = adSourceName;
        this.sceneId = sceneId;
        this.ecpm = ecpm;
    }

    @Override
    public String toString() {
        return "TPAdInfo{tpAdUnitId=" + tpAdUnitId + ", adSourceName=" + adSourceName
                + ", sceneId=" + sceneId + ", ecpm=" + ecpm + "}";
    }
}
