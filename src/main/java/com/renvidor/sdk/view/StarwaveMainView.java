/*
 * A login screen with two paths. Email and password are checked for emptiness and passed to
 * EmailLoginTask with a ScreenLoginListener. The guest button delegates to
 * LoginManager.loginWithGeneratedAccount. Both paths pass true as the last argument.
 */
package com.renvidor.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.renvidor.sdk.R;

import app.core.LoginManager;
import task.EmailLoginTask;

/**
 * Login screen: email and password through EmailLoginTask, or a generated guest account.
 */
public class StarwaveMainView extends Activity {

    private EditText emailView;
    private EditText passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sw_main_view);
        emailView = findViewById(R.id.sw_email);
        passwordView = findViewById(R.id.sw_password);
        findViewById(R.id.sw_login).setOnClickListener(v -> login());
        findViewById(R.id.sw_guest).setOnClickListener(v ->
                LoginManager.getInstance().loginWithGeneratedAccount(this, true));
    }

    private void login() {
        // Only the email is trimmed; the password is used exactly as typed, so spaces count.
        String email = emailView.getText().toString().trim();
        String password = passwordView.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.sw_txt_empty_field, Toast.LENGTH_SHORT).show();
            return;
        }

        // The task gets email, password and an empty third value, in that order.
        new EmailLoginTask(this, new ScreenLoginListener(this), true).execute(email, password, "");
    }
}
