/*
 * Builds the account list from UserStore's remembered users when created. Picking a user makes it
 * current at once and runs a UserSessionTask; if that fails, the previous current user id is put
 * back. The other-login button opens the main login screen through LoginManager and closes this
 * one.
 */
package com.renvidor.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renvidor.sdk.R;
import com.renvidor.sdk.data.model.UserInfo;

import app.core.LoginManager;
import app.core.UserStore;
import task.UserSessionTask;
import util.StringUtils;

/**
 * Account screen: one button per remembered user to switch to, and a way to log in another.
 */
public class StarwaveAccountView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sw_account_view);
        LinearLayout list = findViewById(R.id.sw_user_list);
        for (UserInfo user : UserStore.getInstance().getUsers()) {
            Button button = new Button(this);
            String name = user.getShowName();
            // Users with an empty show name are listed by their user id.
            button.setText(StringUtils.isEmpty(name) ? user.getUserId() : name);
            button.setOnClickListener(v -> switchTo(user));
            list.addView(button);
        }
        findViewById(R.id.sw_other_login).setOnClickListener(v -> {
            LoginManager.getInstance().openMainView(this);
            finish();
        });
    }

    private void switchTo(UserInfo user) {
        // Kept so a failed session check can restore the user who was current before.
        String previousId = UserStore.getInstance().getCurrentUserId();
        // The current user is set before the task runs, so any server call it makes through
        // ApiClient.post carries this user's id and token.
        UserStore.getInstance().setCurrentUserId(user.getUserId());

        // Success uses the inherited loginSuccess, which notifies the game and closes this screen;
        // only the failure paths are overridden.
        new UserSessionTask(this, new ScreenLoginListener(this) {
            @Override
            public void loginFail(UserInfo userInfo) {
                // The previous user is restored before the failure toast, so the switch does not
                // stick.
                UserStore.getInstance().setCurrentUserId(previousId);
                super.loginFail(userInfo);
            }

            @Override
            public void loginError() {
                UserStore.getInstance().setCurrentUserId(previousId);
                super.loginError();
            }
        }, true).execute();
    }
}
