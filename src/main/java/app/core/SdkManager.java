/*
 * Holds the SDK-wide session as a singleton: the init state, the app id and key, the server app
 * info, login state, the push plugin, the loading HUD and the float window. init sends the request
 * whose SdkInitListener sets initialized and starts billing, and login routes results through
 * loginCallback, which records the user and syncs analytics, purchases and push. pay, reportRole
 * and showFloatWindow act only once those flags are set, and clearSession or the exit dialog tears
 * the session down so that init runs again.
 */
package app.core;

import api.RoleReporter;
import api.InitRequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvidor.sdk.R;
import com.renvidor.sdk.StarwaveApplication;
import com.renvidor.sdk.StarwaveListener;
import com.renvidor.sdk.data.model.AppInfo;
import com.renvidor.sdk.data.model.OrderInfo;
import com.renvidor.sdk.data.model.RoleInfo;
import com.renvidor.sdk.data.model.UserInfo;
import com.renvidor.sdk.push.OneSignalPushModelImpl;
import com.renvidor.sdk.view.StarwaveAccountView;

import widget.FloatWindow;

import push.PushModel;

import util.AppSettings;
import util.DeviceInfo;
import util.Logger;
import util.ReviewFallback;
import util.StringUtils;

import java.util.Map;

public class SdkManager {

    private static volatile SdkManager instance;

    private PushModel plugin;

    /**
     * Package-private so that SdkInitListener can set it on success; clearSession resets it.
     */
    boolean initialized;

    private boolean loggedIn;

    /**
     * The logged-in user id, set in loginSuccess.
     */
    private String userId;

    private String appId;

    private String appKey;

    /**
     * A bit set read by hasPermission; bit n answers index n.
     */
    private int permissionFlags;

    public Activity activity;

    private Map<String, Object> extras;

    private StarwaveListener.ILoginListener loginListener;

    private RoleInfo roleInfo;

    private AppInfo appInfo;

    /**
     * Bound to the main looper, so posted work always runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private KProgressHUD loadingHud;

    /**
     * Created on the first login when assistive mode is enabled, and destroyed and nulled by
     * clearSession.
     */
    private FloatWindow floatWindow;

    public void onExitPrepare() { }

    public void onExitCancel() { }

    public void onAttachContext(Context context) { }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    private SdkManager() { }

    public void dismissLoading() {
        if(loadingHud != null && loadingHud.isShowing()) {
            loadingHud.dismiss();
        }
    }

    public void showFloatWindow() {
        if(initialized && activity != null && floatWindow != null) {
            floatWindow.show();
        }
    }

    public void hideFloatWindow() {
        if(floatWindow != null) {
            floatWindow.hide();
        }
    }

    /**
     * The store is disabled only when the app info reports status 2; with no app info yet the
     * answer is false.
     */
    public boolean isStoreEnabled() {
        if(appInfo != null) {
            return appInfo.getStoreStatus() != 2;
        }
        return false;
    }

    /**
     * Needs both the assistive flag at 1 and the store status not equal to 2.
     */
    public boolean isAssistiveEnabled() {
        if(appInfo != null) {
            return appInfo.getAssativeOpen() == 1 && appInfo.getStoreStatus() != 2;
        }
        return false;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isPluginAvailable() {
        if(plugin != null) {
            return plugin.isNotificationEnabled();
        }
        return false;
    }

    public boolean isPluginLoggedIn() {
        if(plugin != null) {
            return plugin.isPushSubscribed();
        }
        return false;
    }

    /**
     * Unlike the other checks, this returns true while no app info has been loaded. With app info,
     * it needs a store status other than 2 and a non-empty support mail.
     */
    public boolean isSupportMailEnabled() {
        if(appInfo != null) {
            return appInfo.getStoreStatus() != 2 &&
                    !StringUtils.isEmpty(appInfo.getSupportMail());
        }else {
            return true;
        }
    }

    /**
     * The login manager and float window are released only after a successful init. Billing,
     * analytics and the image cache are cleared in every case, and the next init runs in full.
     */
    public void clearSession() {
        if(initialized) {
            LoginManager.getInstance().release();
            if(floatWindow != null) {
                floatWindow.destroy();
                floatWindow = null;
            }
        }
        PurchaseManager.getInstance().release();
        RewardAdManager.getInstance().release();

        if(ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }

        loadingHud = null;
        initialized = false;
    }

    public void openAccountView() {
        Intent intent = new Intent(activity, StarwaveAccountView.class);
        activity.startActivity(intent);
    }

    /**
     * Attaches the window to the current activity, while showFloatWindow only shows it; both
     * require init and an existing window.
     */
    public void showFloatWindowOn() {
        if(initialized && activity != null && floatWindow != null) {
            floatWindow.attach(activity);
        }
    }

    public static SdkManager getInstance() {
        if(instance == null) {
            synchronized (SdkManager.class) {
                if(instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public String getPluginPushUid() {
        if(plugin != null) {
            return plugin.getPushUid();
        }
        return "";
    }

    public String getAppKey() {
        return appKey;
    }

    public void setPermissionFlags(int flags) {
        permissionFlags = flags;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Falls back to the stored activity when the given one is null or finishing. A fresh HUD
     * replaces the previous one, which is dismissed first.
     */
    public void showLoading(Activity activity) {
        // For example, a null argument with a stored activity that is not finishing shows the HUD
        // on the stored one; if both are unusable, nothing is shown.
        if(activity == null || activity.isFinishing()) {
            if(this.activity != null && !this.activity.isFinishing()) {
                activity = this.activity;
            }else {
                activity = null;
            }
        }

        if(activity != null) {
            dismissLoading();
            showInitLoading(activity);
            loadingHud.show();
        }
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    // Tests the bit at the given index of the permission flags.
    public boolean hasPermission(int index) {
        // Limited to 0 to 31 because the flags are a 32-bit int. Shift binds tighter than &, so
        // with flags 5 (binary 101) index 2 gives (5 >> 2) & 1 = 1, which is true, and index 1
        // gives 0, which is false.
        if(index >= 0 && index < 32) {
            return (permissionFlags >> index & 1) == 1;
        }else {
            return false;
        }
    }

    /**
     * Posting means the runnable runs later even when the caller is already on the main thread.
     */
    public void runOnMain(Runnable runnable) {
        if(mainHandler != null) {
            mainHandler.post(runnable);
        }else {
            Activity activity = this.activity;
            if(activity != null) {
                activity.runOnUiThread(runnable);
            }
        }
    }

    /**
     * Forwards the event with the current user id, which is null until the first successful login.
     */
    public void trackEvent(String eventId, String jsonString) {
        RewardAdManager.getInstance().updateUser(userId, eventId, jsonString);
    }

    public void runDelayed(Runnable runnable, long delayMillis) {
        Handler handler = mainHandler != null ? mainHandler : new Handler();
        handler.postDelayed(runnable, delayMillis);
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    public void setPluginEnabled(boolean enabled) {
        if(plugin != null) {
            plugin.setPushDisabled(!enabled);
        }
    }

    public void setPluginUserData(String key, String value) {
        if(plugin != null) {
            plugin.setPushTag(key, value);
        }
    }

    public void removePluginTag(String key) {
        if(plugin != null) {
            plugin.removeTag(key);
        }
    }

    /**
     * Only builds the HUD; showLoading calls show on it. It is non-cancellable, so it stays until
     * dismissLoading.
     */
    private void showInitLoading(Context context) {
        loadingHud = KProgressHUD.create(context)
                .setCancellable(false)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(context.getString(R.string.sw_txt_loading_tip));
    }

    public void login(Context context, StarwaveListener.ILoginListener listener) {
        loginListener = listener;
        LoginManager.getInstance().login(context, loginCallback);
    }

    private final StarwaveListener.ILoginListener loginCallback = new StarwaveListener.ILoginListener() {
        @Override
        public void loginError() {
            if (loginListener != null) {
                loginListener.loginError();
            }
        }

        @Override
        public void loginFail(UserInfo userInfo) {
            if(loginListener != null) {
                loginListener.loginFail(userInfo);
            }
        }

        @Override
        public void loginSuccess(UserInfo userInfo) {
            if(userInfo != null) {
                // userChanged is worked out before userId is overwritten. The first login always
                // counts as a change because userId starts null.
                String newUserId = userInfo.getUserId();
                boolean userChanged = userId == null || !userId.equals(newUserId);

                userId = newUserId;
                loggedIn = true;

                // The window is created once per session; later logins reuse it until clearSession
                // destroys it.
                if(isAssistiveEnabled() && floatWindow == null) {
                    floatWindow = new FloatWindow(activity);
                }

                // The cast requires the host application to be a StarwaveApplication; AppsFlyer
                // and Firebase get the user id only when the application enables them.
                StarwaveApplication application = (StarwaveApplication) activity.getApplication();
                if(application != null) {
                    if(application.isAppsFlyerEnable()) {
                        AppsFlyerLib.getInstance().setCustomerUserId(userId);
                    }
                    if(application.isFirebaseEnable()) {
                        FirebaseAnalytics.getInstance(activity).setUserId(userId);
                        FirebaseCrashlytics.getInstance().setUserId(userId);
                    }
                }

                if(loginListener != null) {
                    loginListener.loginSuccess(userInfo);
                }

                // Restoring on a user change delivers purchases that the new account already owns.
                if(userChanged) {
                    PurchaseManager.getInstance().restorePurchases();
                }

                if(plugin != null) {
                    // The push plugin gets the external id only when it is non-empty, but it syncs
                    // to the server on every user change.
                    if(userChanged) {
                        if(!StringUtils.isEmpty(userId)) {
                            plugin.setExternalUserId(userId);
                        }
                        plugin.syncPushToServer();
                    }
                }
            }
        }
    };

    /**
     * Outside an initialized, logged-in session the call returns without telling the pay listener
     * anything.
     */
    public void pay(Context context, OrderInfo orderInfo, StarwaveListener.IPayListener payListener) {
        if(initialized && loggedIn) {
            PurchaseManager.getInstance().startPay(context, orderInfo, payListener);
        }
    }

    /**
     * The role is stored only when it is actually reported, so getRoleInfo keeps the last role
     * reported in a valid session.
     */
    public void reportRole(Context context, RoleInfo roleInfo) {
        if(initialized && loggedIn && roleInfo != null) {
            this.roleInfo = roleInfo;

            RoleReporter roleReporter = new RoleReporter(context);
            roleReporter.report(
                    roleInfo.getRoleId(),
                    roleInfo.getRoleName(),
                    roleInfo.getZoneId(),
                    roleInfo.getZoneName(),
                    roleInfo.getRoleLevel(),
                    roleInfo.getRoleVipLevel()
            );
        }
    }

    public void init(Context context,
                     String appId,
                     String appKey,
                     StarwaveListener.IInitListener initListener,
                     StarwaveListener.IPayitemListener payitemListener,
                     StarwaveListener.IAdListener adListener) {
        // A repeat call after success just reports success again, until clearSession. Init can be
        // retried after a failure, because initialized stays false.
        if(initialized) {
            if(initListener != null){
                initListener.initSuccess("");
            }
            return;
        }

        // Init fails only when both the app id and the key are empty; for example, app id "x" with
        // an empty key passes. A context that is not an Activity fails at the cast below.
        if(context == null ||
                (StringUtils.isEmpty(appId) && StringUtils.isEmpty(appKey))) {
            if(initListener != null) {
                initListener.initFail("context is null or appid / appkey is empty");
            }
            return;
        }

        activity = (Activity) context;
        this.appId = appId;
        this.appKey = appKey;
        showInitLoading(context);
        AppSettings.init(DeviceInfo.get(activity));
        // initialized is set only when SdkInitListener receives success, so calls before then
        // still go through the full init path.
        InitRequest initRequest = new InitRequest(activity, new SdkInitListener(this, initListener, payitemListener));
        initRequest.execute();

        // The push plugin is created at most once and survives clearSession, so a later init
        // reuses it.
        if(plugin == null) {
            StarwaveApplication application = (StarwaveApplication) activity.getApplication();
            if(application != null && application.isOneSignalEnable()) {
                plugin = new OneSignalPushModelImpl(context);
            }
        }

        RewardAdManager.getInstance().setup(activity, adListener);
    }

    /**
     * Confirming reports exitSuccess before clearSession runs; cancelling calls the onExitCancel
     * hook and then exitCancel.
     */
    public void exit(Context context, String title, String message, StarwaveListener.IExitListener exitListener) {
        onExitPrepare();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog dialog = builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.sw_txt_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (exitListener != null) {
                            exitListener.exitSuccess("");
                        }
                        clearSession();
                    }
                })
                .setNegativeButton(R.string.sw_txt_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onExitCancel();
                        if (exitListener != null) {
                            exitListener.exitCancel();
                        }
                    }
                }).create();
        dialog.show();
    }

    /**
     * When the review info request fails, ReviewFallback opens instead. The result of the launched
     * review flow is only logged, so the caller never learns whether a review was shown.
     */
    public void requestReview(Activity activity) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> task = manager.requestReviewFlow();

        task.addOnCompleteListener(completedTask -> {
            if(task.isSuccessful()) {
                Logger.debug("requestReviewFlow successful");
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> launchTask = manager.launchReviewFlow(activity, reviewInfo);
                launchTask.addOnCompleteListener(finishedTask -> {
                    Logger.debug("launchReviewFlow finished");
                });
            }else {
                Logger.warn("requestReviewFlow failed");
                ReviewFallback.open(activity);
            }
        });
    }

}
