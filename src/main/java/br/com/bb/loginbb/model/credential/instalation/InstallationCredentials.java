/*
 * Keeps an app client id and secret for this installation, read from private SharedPreferences
 * when constructed and written back by save. getInstance gives a shared instance to a callback. If
 * either stored value is empty, it first runs an InstallationCredentialsRequest, whose success
 * replaces the shared instance with the newly saved credentials. Otherwise it answers straight
 * away.
 */
package br.com.bb.loginbb.model.credential.instalation;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.bb.loginbb.BBLogin;
import br.com.bb.loginbb.model.BBLoginException;

public class InstallationCredentials {

    /**
     * Serves as both the preferences file name and the prefix of both keys, so the keys look like
     * the class name followed by ".ClientID" or ".ClientSecret".
     */
    private static final String APP_CLIENT_CREDENTIALS_NAME = InstallationCredentials.class.getName();
    private static final String APP_CLIENT_ID = APP_CLIENT_CREDENTIALS_NAME + ".ClientID";
    private static final String APP_CLIENT_SECRET = APP_CLIENT_CREDENTIALS_NAME + ".ClientSecret";


    private String mAppClientId;
    private String mAppClientSecret;

    /**
     * Created lazily by getInstance and replaced after a successful registration.
     */
    private static InstallationCredentials mInstance = null;

    public interface AppCredentialsCallback {
        void onSuccess(InstallationCredentials appClientCredentials);
        void onError(BBLoginException exception);
    }

    /**
     * When credentials are already present, the callback fires before getInstance returns.
     * Otherwise it fires later, from the request's network response. Each call that finds missing
     * credentials starts its own request.
     */
    public static void getInstance(final AppCredentialsCallback callback) {
        if (mInstance == null) {
            mInstance = new InstallationCredentials();
        }

        // On a first run neither key is stored, so the constructor's defaults leave isInitialized
        // false and registration runs.
        if(!mInstance.isInitialized()) {
            InstallationCredentialsRequest installationCredentialsRequest = new InstallationCredentialsRequest(BBLogin.getContext(), new InstallationCredentialsRequest.AppCredentialsRequestResponseCallback() {

                @Override
                public void onSuccess(InstallationCredentials appClientCredentials) {
                    // Swapping in the saved object means later calls take the else branch and skip
                    // the network.
                    mInstance = appClientCredentials;
                    callback.onSuccess(appClientCredentials);
                }

                @Override
                public void onError(BBLoginException exception) {
                    callback.onError(exception);
                }
            });

            installationCredentialsRequest.execute();
        } else {
            callback.onSuccess(mInstance);
        }

    }

    /**
     * Protected so the request class in this package can build one. Each missing key falls back to
     * the empty default, so a fresh install yields an uninitialized object rather than nulls.
     */
    protected InstallationCredentials() {
        final SharedPreferences settings = BBLogin.getContext().getSharedPreferences(APP_CLIENT_CREDENTIALS_NAME, Context.MODE_PRIVATE);

        String clientId = settings.getString(APP_CLIENT_ID, "");
        String clientSecret = settings.getString(APP_CLIENT_SECRET,"");

        setAppClientId(clientId);
        setAppClientSecret(clientSecret);
    }

    public String getAppClientId() {
        return mAppClientId;
    }

    public void setAppClientId(final String appClientId) {
        this.mAppClientId = appClientId;
    }

    public String getAppClientSecret() {
        return mAppClientSecret;
    }

    public void setAppClientSecret(String appClientSecret) {
        this.mAppClientSecret = appClientSecret;
    }

    public void save(){
        final SharedPreferences settings = BBLogin.getContext().getSharedPreferences(APP_CLIENT_CREDENTIALS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        editor.putString(APP_CLIENT_ID, mAppClientId);
        editor.putString(APP_CLIENT_SECRET, mAppClientSecret);

        // commit writes synchronously, so the values are on disk before save returns.
        editor.commit();
    }

    public boolean isInitialized(){
        // Both values must be non-empty. A null passed to either setter makes this throw
        // NullPointerException.
        return !mAppClientId.isEmpty() && !mAppClientSecret.isEmpty();
    }

}
