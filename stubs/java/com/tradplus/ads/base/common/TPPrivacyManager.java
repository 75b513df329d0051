package com.tradplus.ads.base.common;

/**
 * Stand-in for TradPlus's TPPrivacyManager: holds the listener type for the region check.
 */
public class TPPrivacyManager {

    public interface OnPrivacyRegionListener {

        void onSuccess(boolean isEEACountry, boolean isUSRegion, boolean isCaliforniaRegion);

        void onFailed();
    }
}
