/*
 * Keeps the known users, the current user id and the guest ids in one shared UserStore and
 * persists them to shared preferences. restore loads the three values and remembers the context.
 * addUser and selectUser change the in-memory state, then save writes all of it back with a
 * synchronous commit. LoginManager uses getCurrentUser to decide whether a saved session exists.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvidor.sdk.data.model.UserInfo;
import com.renvidor.sdk.utils.SPUtil;

import util.JsonUtil;
import util.StringUtils;

import java.util.ArrayList;

public class UserStore {

    private static volatile UserStore instance;

    private String currentUserId;
    private ArrayList<UserInfo> users;

    private ArrayList<String> guestIds;
    private Context context;

    private UserStore() {

    }

    /**
     * The fields start as an empty id and empty lists, so lookups work before restore.
     */
    public static UserStore getInstance() {
        if (instance == null) {
            synchronized (UserStore.class) {
                if (instance == null) {
                    instance = new UserStore();
                    instance.currentUserId = "";
                    instance.users = new ArrayList<>();
                    instance.guestIds = new ArrayList<>();
                }
            }
        }
        return instance;
    }

    private void save() {
        // If restore has not run, the SDK's activity supplies the context.
        if (context == null) {
            context = SdkManager.getInstance().activity;
        }

        SharedPreferences.Editor editor = SPUtil.getPreferenceEdit(context);

        // An empty current id leaves the stored sw_curuser value untouched instead of clearing it.
        if (!StringUtils.isEmpty(currentUserId)) {
            editor.putString("sw_curuser", currentUserId);
        }

        // Empty lists are written as empty strings, which restore treats as absent.
        if (users.size() > 0) {
            editor.putString("sw_userlist", JsonUtil.toJson(users));
        } else {
            editor.putString("sw_userlist", "");
        }

        if (guestIds.size() > 0) {
            editor.putString("sw_guestuserlist", JsonUtil.toJson(guestIds));
        } else {
            editor.putString("sw_guestuserlist", "");
        }

        editor.commit();
    }

    /**
     * Matches on user id and replaces every match, appending only when none is found; getUserId
     * must not return null.
     */
    private void upsertUser(UserInfo info) {
        boolean found = false;
        for (int i = 0; i < users.size(); i++) {
            if (info.getUserId().equals(users.get(i).getUserId())) {
                users.set(i, info);
                found = true;
            }
        }
        if (!found) {
            users.add(info);
        }
    }

    /**
     * A guest login adds the id to the guest list, and a non-guest login of a former guest removes
     * it. In both cases the user becomes current and everything is saved.
     */
    public void addUser(UserInfo info, boolean isGuest) {
        if (isGuest) {
            addGuest(info.getUserId());
        } else if (isGuest(info.getUserId())) {
            removeGuest(info.getUserId());
        }
        selectUser(info);
    }

    public UserInfo findUser(String id) {
        // A null or empty id returns null, which is what getCurrentUser gives while no user is
        // selected.
        if (users.size() > 0 && !TextUtils.isEmpty(id)) {
            for (UserInfo userInfo : users) {
                if (id.equals(userInfo.getUserId())) {
                    return userInfo;
                }
            }
        }

        return null;
    }

    public UserInfo getUserAt(int index) {
        if (index >= 0 && index < users.size()) {
            return users.get(index);
        }
        return null;
    }

    public void setCurrentUserId(String userId) {
        this.currentUserId = userId;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public UserInfo getCurrentUser() {
        return findUser(currentUserId);
    }

    /**
     * Returns the live list, so changes made by callers alter the store but are persisted only by
     * the next save.
     */
    public ArrayList<UserInfo> getUsers() {
        return users;
    }

    private void addGuest(String id) {
        // The guard keeps each id at most once, so the single removal in removeGuest clears it
        // fully.
        if (!guestIds.contains(id)) {
            guestIds.add(id);
        }
    }

    private void removeGuest(String id) {
        if (guestIds.contains(id)) {
            guestIds.remove(id);
        }
    }

    public int getGuestCount() {
        return guestIds.size();
    }

    public boolean isGuest(String id) {
        return guestIds.contains(id);
    }

    /**
     * The id is set and the list updated before save, so save writes both.
     */
    public void selectUser(UserInfo info) {
        setCurrentUserId(info.getUserId());

        upsertUser(info);
        save();
    }

    /**
     * Call this before any save so the intended context is used. Stored lists replace the
     * in-memory ones wholesale; missing or empty values keep the current ones.
     */
    public void restore(Context context) {
        this.context = context;

        String userString = SPUtil.getString(context, "sw_curuser", "");
        if (!StringUtils.isEmpty(userString)) {
            setCurrentUserId(userString);
        }

        String guestuserString = SPUtil.getString(context, "sw_guestuserlist", "");
        if (!StringUtils.isEmpty(guestuserString)) {
            guestIds = new Gson().fromJson(guestuserString, new TypeToken<ArrayList<String>>() {
            }.getType());
        }

        String userList = SPUtil.getString(context, "sw_userlist", "");
        if (!StringUtils.isEmpty(userList)) {
            users = new Gson().fromJson(userList, new TypeToken<ArrayList<UserInfo>>() {
            }.getType());
        }
    }

}
