/*
 * Groups the callback interfaces the SDK reports through, one per feature: generic success/fail,
 * init, login, pay items, payments, rewarded ads and exit. Results of server calls made through
 * ApiClient reach these on the main thread.
 */
package com.renvidor.sdk;

import com.renvidor.sdk.data.model.AdInfo;
import com.renvidor.sdk.data.model.UserInfo;

import java.util.Map;

/**
 * The callbacks the SDK reports its results through.
 */
public class StarwaveListener {

    public interface IBaseListener {
        void success(String res);
        void fail(String msg);
    }

    public interface IInitListener {
        void initSuccess(String res);
        void initFail(String errorMessage);
    }

    public interface ILoginListener {
        void loginSuccess(UserInfo userInfo);
        /**
         * ScreenLoginListener shows loginFail's UserInfo error message or a generic failure text,
         * and treats loginError as a network error.
         */
        void loginFail(UserInfo userInfo);
        void loginError();
    }

    public interface IPayitemListener {
        void configSuccess(Map<String, String> payitems);
        void configFail(String errorMessage);
    }

    public interface IPayListener {
        /**
         * For a verified Play purchase, PurchaseHandler passes the server's order id here;
         * PayErrorReporter uses payError for channels it cannot serve.
         */
        void paySuccess(String message);
        void payFail(String message);
        void payClose(String message);
        void payError(String message);
    }

    public interface IAdListener {
        void adLoadFailed(String errmsg);
        void adLoaded();
        void adShowFailed(String errmsg);
        void adDismissed(AdInfo ad);
        void adReward(AdInfo ad);
        void adNOReady();
        void adVideoStart();
        void adVideoEnd();
    }

    public interface IExitListener {
        void exitSuccess(String res);
        void exitCancel();
    }
}
