package com.renvidor.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renvidor.sdk.R;
import com.renvidor.sdk.StarwaveListener;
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
        String previousId = UserStore.getInstance().getCurrentUserId();
        UserStore.getInstance().setCurrentUserId(user.getUserId());

        new UserSessionTask(this, new StarwaveListener.ILoginListener() {
            @Override
            public void loginSuccess(UserInfo userInfo) {
                StarwaveListener.ILoginListener listener = LoginManager.getInstance().getLoginListener();
                if (listener != null) {
                    listener.loginSuccess(userInfo);
                }
                finish();
            }

            @Override
            public void loginFail(UserInfo userInfo) {
                UserStore.getInstance().setCurrentUserId(previousId);
                String message = userInfo != null ? userInfo.getErrorMessage() : null;
                Toast.makeText(StarwaveAccountView.this,
                        StringUtils.isEmpty(message) ? getString(R.string.sw_txt_login_fail) : message,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void loginError() {
                UserStore.getInstance().setCurrentUserId(previousId);
                Toast.makeText(StarwaveAccountView.this, R.string.sw_txt_network_error, Toast.LENGTH_SHORT).show();
            }
        }, true).execute();
    }
}
