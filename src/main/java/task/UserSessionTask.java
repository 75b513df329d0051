/*
 * Posts "session" with no parameters of its own and, through the shared LoginTask flow, makes the
 * returned user the current one in UserStore.
 */
package task;

import android.content.Context;

import app.core.UserStore;

import com.renvidor.sdk.StarwaveListener;
import com.renvidor.sdk.data.model.UserInfo;

/**
 * Resumes UserStore's current user with its token (ApiClient sends both); the server's fresh copy
 * of the user becomes the current one.
 */
public class UserSessionTask extends LoginTask {

    public UserSessionTask(Context context, StarwaveListener.ILoginListener listener, boolean showLoading) {
        super(context, listener, showLoading);
    }

    public void execute() {
        send("session");
    }

    @Override
    void remember(UserInfo user) {
        // This uses selectUser rather than addUser, so the returned copy replaces the current user
        // instead of being added to the remembered list.
        UserStore.getInstance().selectUser(user);
    }
}
