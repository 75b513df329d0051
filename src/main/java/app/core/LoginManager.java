/*
 * Drives sign-in through one shared LoginManager. login checks its inputs and the SDK state,
 * stores the caller's listener, then picks one of three paths: resume the saved current user with
 * a UserSessionTask, open the main view when the store is enabled, or sign in with a generated
 * account. The stored listener field is where results are delivered. The generated-account
 * callbacks read it only when they fire, so a later login call redirects their pending results.
 */
package app.core;

import task.UserSessionTask;
import task.EmailLoginTask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renvidor.sdk.StarwaveListener;
import com.renvidor.sdk.data.model.UserInfo;
import com.renvidor.sdk.view.StarwaveMainView;

import dialog.CredentialsDialog;
import util.StringUtils;

public class LoginManager {

    private StarwaveListener.ILoginListener loginListener;

    private static volatile LoginManager instance;

    private LoginManager() {

    }

    /**
     * Double-checked locking on the volatile field creates the single LoginManager lazily.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public StarwaveListener.ILoginListener getLoginListener() {
        return loginListener;
    }

    public void login(Context context, StarwaveListener.ILoginListener loginListener) {
        // A missing context or listener returns without any callback.
        if (loginListener == null || context == null) {
            return;
        }

        // If setup has not finished, the caller gets loginError and the stored listener stays
        // unchanged.
        if (!SdkManager.getInstance().isInitialized()) {
            loginListener.loginError();
            return;
        }

        // Stored before branching, because UserSessionTask receives it through getLoginListener
        // and the generated-account callbacks read this field.
        this.loginListener = loginListener;

        // UserStore returns a current user only when the saved id is found in its list; an empty
        // id gives null and falls through.
        if (UserStore.getInstance().getCurrentUser() != null) {
            UserSessionTask task = new UserSessionTask(context, getInstance().getLoginListener(), false);
            task.execute();
        } else if (SdkManager.getInstance().isStoreEnabled()) {
            openMainView(context);
        } else {
            this.loginWithGeneratedAccount(context, false);
        }
    }

    public void openMainView(Context context) {
        Intent intent = new Intent(context, StarwaveMainView.class);
        context.startActivity(intent);
    }

    public void loginWithGeneratedAccount(Context context, boolean finishAfterLogin) {
        // The username is one letter plus nine more characters, then @, the app id and .com, which
        // gives a ten-character local part. A new pair is generated on every call, including each
        // retry.
        String username = StringUtils.randomLetters(1, false) + StringUtils.randomString(9, false) + "@" + SdkManager.getInstance().getAppId() + ".com";
        String password = StringUtils.randomString(6, true);

        // context is cast to Activity here and in the callbacks, so callers must pass an Activity.
        SdkManager.getInstance().showLoading((Activity) context);

        EmailLoginTask task = new EmailLoginTask(context, new StarwaveListener.ILoginListener() {
            @Override
            public void loginError() {
                SdkManager.getInstance().dismissLoading();

                if (loginListener != null) {
                    loginListener.loginError();
                }
            }

            @Override
            public void loginSuccess(UserInfo userInfo) {
                SdkManager.getInstance().dismissLoading();

                // The dialog prefers the SDK's activity and falls back to context when that one is
                // absent or finishing. If both are finishing, no dialog is shown, but the listener
                // is still called.
                Activity activity = SdkManager.getInstance().activity;
                if (activity == null || activity.isFinishing()) {
                    if (context != null && !((Activity) context).isFinishing()) {
                        activity = (Activity) context;
                    } else {
                        activity = null;
                    }
                }

                if (activity != null) {
                    CredentialsDialog dialog = new CredentialsDialog(activity);
                    dialog.setCredentials(username, password);
                    dialog.show();
                }

                if (loginListener != null) {
                    loginListener.loginSuccess(userInfo);
                }

                // The context activity is closed only after the listener has been told of the
                // success.
                if (finishAfterLogin) {
                    closeActivity(context);
                }
            }

            @Override
            public void loginFail(UserInfo userInfo) {
                SdkManager.getInstance().dismissLoading();

                // Error code 28 retries with freshly generated credentials. Any other failure is
                // passed on to loginListener.
                if (userInfo != null && userInfo.getErrorCode() == 28) {
                    loginWithGeneratedAccount(context, finishAfterLogin);
                } else if (loginListener != null) {
                    loginListener.loginFail(userInfo);
                }
            }
        }, false);
        task.execute(username, password, "isguest");
    }

    /**
     * A null context is ignored; any other context is finished as an Activity.
     */
    public void closeActivity(Context context) {
        if (context != null) {
            ((Activity) context).finish();
        }
    }

    public void release() {
    }

}
