package com.ralnevan.ww.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.activity.RalnevanActivity;
import com.ralnevan.ww.android.AuthManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's login screen (layout ralnevan_login): username, password and a login button. The
 * login ends when the server has let the player in or failed, or with back; refused credentials
 * can be typed again.
 */
public class LoginActivity extends RalnevanActivity {
    private AuthManager auth;
    private EditText password;
    private Button login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        auth = Ralnevan.__private.getAuthManager();
        if (isFinishing()) {
            return;
        }
        if (!auth.attach(this)) {
            // Re-created after the process died: the login that opened it is gone.
            finish();
            return;
        }
        setContentView(Ralnevan.__private.getLayoutId("ralnevan_login"));
        final EditText username = (EditText) findViewById(Ralnevan.__private.getViewId("UsernameEditText"));
        password = (EditText) findViewById(Ralnevan.__private.getViewId("PasswordEditText"));
        login = (Button) findViewById(Ralnevan.__private.getViewId("LoginButton"));
        @SuppressWarnings("unchecked")
        final Map<String, String> params = (HashMap<String, String>) getIntent().getSerializableExtra("params");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login.setEnabled(false);
                login.setText(Ralnevan.__private.getStringId("logging_in"));
                auth.sendCredentials(username.getText().toString(), password.getText().toString(),
                        params == null ? new HashMap<String, String>() : params);
            }
        });
    }

    /** The platform refused the credentials: says so at the password and lets the player try again. */
    public void showRefused() {
        login.setEnabled(true);
        login.setText(Ralnevan.__private.getStringId("log_in"));
        password.setError(getString(Ralnevan.__private.getStringId("login_refused")));
    }

    @Override
    public void onBackPressed() {
        auth.cancel();
        super.onBackPressed();
    }

    /** Closed before the login ended (offline, or by the system): the login is cancelled. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            auth.cancel();
        }
    }
}
