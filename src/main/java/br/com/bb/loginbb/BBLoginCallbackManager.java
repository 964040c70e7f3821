/*
 * Runs the login flow. It fetches the installation credentials, launches a login activity in
 * another app, and turns the result passed to onActivityResult into callback calls. An OK result
 * is exchanged for an access token through AccessTokenRequest before onSuccess runs. The activity,
 * credentials and request code are static and shared by all instances, and registerCallback must
 * run before any result arrives.
 */
package br.com.bb.loginbb;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import br.com.bb.loginbb.model.AccessToken;
import br.com.bb.loginbb.model.BBLoginException;
import br.com.bb.loginbb.model.LoginResult;
import br.com.bb.loginbb.model.ScopePermission;
import br.com.bb.loginbb.model.credential.instalation.InstallationCredentials;

import java.util.Random;
import java.util.Set;

public class BBLoginCallbackManager {

    private static Activity mActivity;
    private static InstallationCredentials installationCredentials;
    private BBLoginCallback mBBLoginCallback;

    /**
     * A random code from 0 to 2999 is drawn on each launch, and onActivityResult ignores any
     * result whose code differs.
     */
    private static int REQUEST_CODE;
    private static final String TAG = BBLoginCallbackManager.class.getSimpleName();
    private static final String INTENT_ARG_CLIENT_ID = "CLIENT_ID";
    private static final String INTENT_ARG_AUTHORIZATION_TOKEN = "AUTHORIZATION_TOKEN";
    private static final String INTENT_ARG_SCOPE_PERMISSION = "SCOPE_PERMISSION";
    /**
     * The same key is used to write the error message in launchLoginIntent and to read it for
     * results that are neither OK nor cancelled.
     */
    private static final String INTENT_ARG_ERROR_MESSAGE = "ACCESS_TOKEN";
    /**
     * Sends a credential failure through the error branch of onActivityResult, because it matches
     * neither RESULT_OK (-1) nor RESULT_CANCELED (0).
     */
    private static final int ERROR = -3;


    /**
     * @param activity The activity to start login Intent from.
     * @param scopePermission The PERMISSION SCOPE asked by the client.
     */
    public void launchLoginIntent(Activity activity, Set<ScopePermission> scopePermission) {

        // Credentials arrive asynchronously, so the activity is started only from onSuccess, after
        // the shared credentials are stored for the later token exchange.
        InstallationCredentials.getInstance(new InstallationCredentials.AppCredentialsCallback() {
            @Override
            public void onSuccess(InstallationCredentials installationCredentials) {

                BBLoginCallbackManager.installationCredentials = installationCredentials;
                Intent intent = new Intent();
                // Targets an activity in another installed app by its explicit package and class
                // name.
                ComponentName componentName =
                        new ComponentName("br.com.bb.android", "br.com.bb.android.oauth2.OAuthLoginActivity");
                intent.setComponent(componentName);
                intent.putExtra(INTENT_ARG_CLIENT_ID,installationCredentials.getAppClientId());
                intent.putExtra(INTENT_ARG_SCOPE_PERMISSION, ScopePermission.asString(scopePermission));
                Random rand = new Random();
                REQUEST_CODE = rand.nextInt(3000);
                mActivity = activity;
                mActivity.startActivityForResult(intent, REQUEST_CODE);
            }

            @Override
            public void onError(BBLoginException exception) {
                //trata erro do request para o servidor
                Random rand = new Random();
                // A fresh code is drawn and passed straight back, so the request-code check passes
                // and the error branch reports "-3" with the exception's message.
                REQUEST_CODE = rand.nextInt(3000);

                Intent intent = new Intent();
                intent.putExtra(INTENT_ARG_ERROR_MESSAGE, exception.message);

                BBLoginCallbackManager.this.onActivityResult(REQUEST_CODE, ERROR, intent);
            }
        });
    }

    /**
     * Registra o callback de resultado de login
     *
     * @param mBBLoginCallback The {@link BBLoginCallback} to collect login results
     */
    public void registerCallback(BBLoginCallback mBBLoginCallback) {

        this.mBBLoginCallback = mBBLoginCallback;
    }

    /**
     * Confirma se recebe o resultado da transacao de login, tanto canceladas como sucesso.
     *
     * @param requestCode The request code that was used to launch the activity
     * @param resultCode The result of the activity
     * @param data The returned data from the activity
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");

        // Results with other request codes are ignored, so the host can forward every result here.
        if (requestCode == REQUEST_CODE) {

            if (resultCode == Activity.RESULT_OK) {

                // An OK result needs data carrying the code and the scopes; the scope names are
                // split on spaces and unknown names are dropped.
                String authorizationToken = data.getStringExtra(INTENT_ARG_AUTHORIZATION_TOKEN);
                String scopePermission = data.getStringExtra(INTENT_ARG_SCOPE_PERMISSION);
                Set<ScopePermission> scopePermissionSet = ScopePermission.asSet(scopePermission);

                // Uses the activity and credentials stored by the most recent launch; the result
                // arrives later on the registered callback.
                AccessTokenRequest accessTokenRequest = new AccessTokenRequest(mActivity, installationCredentials, authorizationToken, scopePermissionSet, new AccessTokenRequest.AccessTokenRequestResponseCallBack() {
                    @Override
                    public void onSuccess(AccessToken accessToken) {

                        // The token is not placed in the LoginResult; callers read it through
                        // AccessToken.getCurrentAccessToken.
                        mBBLoginCallback.onSuccess(new LoginResult());
                    }

                    @Override
                    public void onError(BBLoginException exception) {

                        mBBLoginCallback.onError(exception);
                    }
                });

                accessTokenRequest.execute();

            } else if (resultCode == Activity.RESULT_CANCELED) {

                mBBLoginCallback.onCancel();

            } else {

                // Any other result code, including -3 from the credential path, becomes an error
                // whose errorCode is that code as text.
                BBLoginException exception = new BBLoginException();
                exception.errorCode = String.valueOf(resultCode);
                exception.message = data.getStringExtra(INTENT_ARG_ERROR_MESSAGE);

                mBBLoginCallback.onError(exception);
            }
        }
    }
}
