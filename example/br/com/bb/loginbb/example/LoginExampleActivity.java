/*
 * Starts a sign-in as soon as the activity is created and shows the outcome as plain text.
 * onCreate makes a bare TextView the whole screen, initializes BBLogin, registers one callback on
 * the callback manager and asks that manager to launch the login intent. The login app's answer
 * comes back through onActivityResult, which passes it to the same manager, so one of the three
 * callback methods writes its message into the TextView. status() exposes that text.
 */
package br.com.bb.loginbb.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import br.com.bb.loginbb.BBLogin;
import br.com.bb.loginbb.BBLoginCallback;
import br.com.bb.loginbb.BBLoginCallbackManager;
import br.com.bb.loginbb.model.AccessToken;
import br.com.bb.loginbb.model.BBLoginException;
import br.com.bb.loginbb.model.LoginResult;
import br.com.bb.loginbb.model.ScopePermission;

import java.util.EnumSet;

/**
 * Exemplo de App que usa o SDK: pede o login ao abrir e mostra o resultado.
 */
public class LoginExampleActivity extends Activity {

    /**
     * Built with the activity. The same instance must both register the callback and receive the
     * forwarded results.
     */
    private final BBLoginCallbackManager mCallbackManager = new BBLoginCallbackManager();
    private TextView mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStatus = new TextView(this);
        setContentView(mStatus);

        BBLogin.initialize(getApplicationContext());

        mCallbackManager.registerCallback(new BBLoginCallback() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The text comes from the stored current token, not from loginResult. The tests
                // compare it with AccessToken.getCurrentAccessToken().
                mStatus.setText("Login concluido: " + AccessToken.getCurrentAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                mStatus.setText("Login cancelado");
            }

            @Override
            public void onError(BBLoginException exception) {
                // The code and message arrive as set by the SDK. The tests see "Erro 7: recusado"
                // for an unknown result code, "Erro -3: …" when registration fails, and a null
                // code when the token exchange fails.
                mStatus.setText("Erro " + exception.errorCode + ": " + exception.message);
            }
        });

        // These two scopes are every value of ScopePermission, so the login intent carries the
        // full set.
        mCallbackManager.launchLoginIntent(this, EnumSet.of(ScopePermission.consulta, ScopePermission.transacao));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the login activity reach the registered callback through this call, after
        // super has run.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty until a callback has run, which lets the tests poll it to learn whether an outcome has
     * arrived.
     */
    public CharSequence status() {
        return mStatus.getText();
    }
}
