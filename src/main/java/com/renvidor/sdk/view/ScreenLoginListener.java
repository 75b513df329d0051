/*
 * Handed to the login tasks by StarwaveMainView and StarwaveAccountView and tied to that screen.
 * Only a success is passed on, to the game's listener held by LoginManager. Failures stay on
 * screen as toasts so the player can try again. StarwaveAccountView subclasses it to restore the
 * previous user before the toast.
 */
package com.renvidor.sdk.view;

import android.app.Activity;
import android.widget.Toast;

import com.renvidor.sdk.R;
import com.renvidor.sdk.StarwaveListener;
import com.renvidor.sdk.data.model.UserInfo;

import app.core.LoginManager;
import util.StringUtils;

/**
 * A login made on one of the SDK's screens: success goes to LoginManager's listener and closes the
 * screen; a refusal or a network error is told and the screen stays.
 */
class ScreenLoginListener implements StarwaveListener.ILoginListener {

    private final Activity screen;

    ScreenLoginListener(Activity screen) {
        this.screen = screen;
    }

    @Override
    public void loginSuccess(UserInfo userInfo) {
        StarwaveListener.ILoginListener listener = LoginManager.getInstance().getLoginListener();
        // The screen still closes when LoginManager holds no game listener.
        if (listener != null) {
            listener.loginSuccess(userInfo);
        }
        screen.finish();
    }

    @Override
    public void loginFail(UserInfo userInfo) {
        String message = userInfo != null ? userInfo.getErrorMessage() : null;
        // The server's message is preferred; a null userInfo or an empty message falls back to the
        // generic failure text.
        Toast.makeText(screen, StringUtils.isEmpty(message) ? screen.getString(R.string.sw_txt_login_fail) : message,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void loginError() {
        Toast.makeText(screen, R.string.sw_txt_network_error, Toast.LENGTH_SHORT).show();
    }
}
