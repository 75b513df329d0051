/*
 * Implements PushModel on the OneSignal SDK: it forwards the external user id, tags and the
 * push-disable flag to OneSignal, reads permission and subscription state from its device state,
 * and sends the push uid and token to the server through PushApi. The upload runs either when
 * syncPushToServer is called on an enabled, subscribed device, or from the subscription observer
 * when the device turns from unsubscribed to subscribed.
 */
package com.renvidor.sdk.push;

import api.PushApi;

import android.content.Context;

import push.PushModel;

import com.onesignal.OSPermissionObserver;
import com.onesignal.OSPermissionStateChanges;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import util.Logger;
import util.StringUtils;

public class OneSignalPushModelImpl implements
        PushModel,
        OSPermissionObserver,
        OSSubscriptionObserver {

    private Context context;

    public OneSignalPushModelImpl(Context context){
        this.context = context;
        // Registers this instance as a permission and subscription observer, so each new instance
        // adds another pair of registrations and receives its own callbacks.
        OneSignal.addPermissionObserver(this);
        OneSignal.addSubscriptionObserver( this );
    }

    @Override
    public void setExternalUserId(String userId) {
        OneSignal.setExternalUserId(userId);
    }

    @Override
    public void syncPushToServer() {
        // 仅在通知已开启且已订阅时同步
        if (!isNotificationEnabled() || !isPushSubscribed()) {
            return;
        }

        String pushUid = getPushUid();
        String pushToken = getPushToken();
        // A subscribed device can still lack a uid or token; in that case nothing is uploaded.
        if (StringUtils.isEmpty(pushUid) || StringUtils.isEmpty(pushToken)) {
            return;
        }

        new PushApi(context).uploadPushToken(pushUid, pushToken);
    }

    @Override
    public boolean isNotificationEnabled() {
        return OneSignal.getDeviceState().areNotificationsEnabled();
    }

    @Override
    public boolean isPushSubscribed() {
        return OneSignal.getDeviceState().isSubscribed();
    }

    /**
     * Unlike syncPushToServer, this checks only that uid and token are non-empty, not the
     * permission or subscription state, since its caller passes values taken from a new
     * subscription state.
     */
    public void saveUidAndToken(String pushUid, String pushToken) {
        // uid和token不能为空
        if (StringUtils.isEmpty(pushUid) || StringUtils.isEmpty(pushToken)) {
            return;
        }

        //push事件通知到服务端
        new PushApi(context).uploadPushToken(pushUid, pushToken);
    }

    public String getPushToken() {
        return OneSignal.getDeviceState().getPushToken();
    }

    @Override
    public String getPushUid() {
        return OneSignal.getDeviceState().getUserId();
    }

    //-------------------------------tag && noti
    @Override
    public void setPushTag(String key, String tag) {
        OneSignal.sendTag(key, tag);
    }

    @Override
    public void removeTag(String key) {
        OneSignal.deleteTag(key);
    }

    @Override
    public void setPushDisabled(boolean disabled) {
        OneSignal.disablePush(disabled);
    }


    //------------------------------观察者 onesignal内部定义
    @Override
    public void onOSPermissionChanged(OSPermissionStateChanges stateChanges) {
        Logger.debug("onOSPermissionChanged:" + stateChanges.getTo().areNotificationsEnabled());
    }

    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        // Reads both sides of the change; only a false-to-true switch of isSubscribed uploads, so
        // a token change while already subscribed, or an unsubscribe, sends nothing here.
        boolean pushFrom = stateChanges.getFrom().isSubscribed();
        boolean pushTo = stateChanges.getTo().isSubscribed();
        String pushUid = stateChanges.getTo().getUserId();
        String pushToken = stateChanges.getTo().getPushToken();

        Logger.debug("pushSubscribed:" + pushTo);
        Logger.debug("pushUid:" + pushUid);
        Logger.debug("pushToken:" + pushToken);

        //当用户订阅时才将uid和token关联
        if (!pushFrom && pushTo) {
            saveUidAndToken(pushUid, pushToken);
        }
    }
}
