/*
 * Receives the outcome of the SDK init request for SdkManager. On success it marks the manager
 * initialized, restores the stored user, reports success with an empty string, and only then posts
 * PurchaseManager setup to the main thread with the item listener. On failure it logs the message
 * and forwards it.
 */
package app.core;

import com.renvidor.sdk.StarwaveListener;

import util.Logger;

class SdkInitListener implements StarwaveListener.IInitListener {

    final StarwaveListener.IPayitemListener itemListener;
    final StarwaveListener.IInitListener initListener;
    final SdkManager sdkManager;

    SdkInitListener(SdkManager sdkManager,
                    StarwaveListener.IInitListener initListener,
                    StarwaveListener.IPayitemListener itemListener) {
        this.sdkManager = sdkManager;
        this.initListener = initListener;
        this.itemListener = itemListener;
    }

    @Override
    public void initSuccess(String res) {
        sdkManager.initialized = true;
        UserStore.getInstance().restore(sdkManager.activity);

        if(initListener != null) {
            initListener.initSuccess("");
        }

        // Billing setup is posted instead of run inline, so it happens on the main thread after
        // the caller has already been told init succeeded.
        sdkManager.runOnMain(new Runnable() {
            @Override
            public void run() {
                PurchaseManager.getInstance().init(sdkManager.activity, itemListener);
            }
        });
    }

    @Override
    public void initFail(String errorMessage) {
        Logger.error(errorMessage);
        if(initListener != null) {
            initListener.initFail(errorMessage);
        }
    }

}
