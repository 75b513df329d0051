/*
 * Holds one ad's id, scene id, eCPM text and state code, all fixed by the constructor since the
 * class has no setters.
 */
package com.renvidor.sdk.data.model;

/**
 *  广告信息
 */
public class AdInfo {

    /**
     * Codes for adState: -1 and -2 mark load and show failures, 0 is not ready, and 1 to 6 cover
     * loaded, shown, video start and end, reward and dismissal.
     */
    public interface SdkAdState {
        int AD_STATE_LOAD_FAIL = -1;
        int AD_STATE_NO_READY = 0;
        int AD_STATE_LOADED = 1;

        int AD_STATE_SHOWED = 2;

        int AD_STATE_VIDEO_START = 3;
        int AD_STATE_VIDEO_END = 4;

        //激励广告
        int AD_STATE_EARN_REWARD = 5;
        int AD_STATE_DIMISS = 6;

        int AD_STATE_SHOW_FAIL = -2;
    }

    private String adid;
    private String sceneId;
    private String ecpm;

    private int adState;

    public AdInfo(String adid, String sceneId, String ecpm, int adState) {
        this.adid = adid;
        this.sceneId = sceneId;
        this.ecpm = ecpm;
        this.adState = adState;
    }

    public int getAdState() {
        return adState;
    }

    public String getAdid() {
        return adid;
    }

    public String getEcpm() {
        return ecpm;
    }

    public String getSceneId() {
        return sceneId;
    }
}
