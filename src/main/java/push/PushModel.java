/*
 * Defines the push operations the SDK drives: the external user id, server sync, subscription and
 * notification state, the push uid and tags.
 */
package push;

/**
 * The push plugin SdkManager drives.
 */
public interface PushModel {

    void setExternalUserId(String userId);

    void syncPushToServer();

    boolean isNotificationEnabled();

    boolean isPushSubscribed();

    String getPushUid();

    void setPushTag(String key, String tag);

    void removeTag(String key);

    void setPushDisabled(boolean disabled);
}
