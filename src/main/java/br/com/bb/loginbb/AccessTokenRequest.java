/*
 * Exchanges an authorization code for an access token through one Volley POST to the
 * authentication server's token endpoint. The constructor only stores its inputs. execute sends
 * the client credentials, the code and the requested scopes, parses the JSON reply into an
 * AccessToken, stores it as the current token and hands it to the callback. Each listener stops
 * the queue after its single request, and stop() cancels the request if execute has run.
 */
package br.com.bb.loginbb;

import android.content.Context;

import br.com.bb.loginbb.model.AccessToken;
import br.com.bb.loginbb.model.BBLoginException;
import br.com.bb.loginbb.model.ScopePermission;
import br.com.bb.loginbb.model.credential.instalation.InstallationCredentials;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Faz o request da do Access token
 */
class AccessTokenRequest {

    /**
     * Tag set on the request so that stop() can cancel it through cancelAll.
     */
    private static final Object TAG = AccessToken.class.getSimpleName();
    private static final String CLIENT_ID_ATTR = "client_id";
    private static final String CLIENT_SECRET_ATTR = "client_secret";
    private static final String AUTH_CODE = "code";
    private static final String GRANT_TYPE = "grant_type";
    private static final String REDIRECT_ATTR = "redirect_uri";
    private static final String SCOPE_ATTR = "scopes";

    private InstallationCredentials mInstallationCredentials;
    /**
     * Code returned by the login activity, sent as the code parameter with the authorization_code
     * grant.
     */
    private String mAuthorizationToken;
    private AccessTokenRequestResponseCallBack mAccessTokenRequestResponseCallback;
    private RequestQueue mRequestQueue;
    private Context mContext;
    /**
     * Scopes requested by the caller; the token stores the scopes named in the server's reply
     * instead.
     */
    private Set<ScopePermission> mScopePermissions;

    public AccessTokenRequest(Context context, InstallationCredentials installationCredentials,
                              String authorizationToken, Set<ScopePermission> scopePermissions,
                              AccessTokenRequestResponseCallBack accessTokenRequestResponseCallback) {

        this.mInstallationCredentials = installationCredentials;
        this.mAuthorizationToken = authorizationToken;
        this.mAccessTokenRequestResponseCallback = accessTokenRequestResponseCallback;
        this.mContext = context;
        this.mScopePermissions = scopePermissions;
    }

    /**
     * Gerencia a troca do token com o servidor de autenticação
     */
    public void execute() {

        // A new queue is built on each call, and the listeners and stop() act on the one held in
        // mRequestQueue.
        mRequestQueue = Volley.newRequestQueue(mContext);
        String url = BBConstant.AUTHENTICATION_SERVER + "/v1/oauth/token";

        StringRequest accessTokenRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                mRequestQueue.stop();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Calendar calendar = Calendar.getInstance();

                    String token = jsonObject.getString("access_token");
                    // expires_in is counted in seconds from now, so 3600 gives an expiration one
                    // hour after the reply is parsed.
                    calendar.add(Calendar.SECOND, (int) jsonObject.getLong("expires_in"));
                    Date expiration = calendar.getTime();
                    String refreshToken = jsonObject.getString("refresh_token");
                    Set<ScopePermission> scopePermissions = ScopePermission.asSet(jsonObject.getString(SCOPE_ATTR));
                    AccessToken accessToken = new AccessToken(token, refreshToken, expiration, scopePermissions);
                    // Saving goes through BBLogin's context, so BBLogin.initialize must have run
                    // first; if the context is null this line throws, and the catch reports
                    // onError.
                    AccessToken.setCurrentAccessToken(accessToken);
                    mAccessTokenRequestResponseCallback.onSuccess(accessToken);
                } catch (Exception e) {
                    mAccessTokenRequestResponseCallback.onError(new BBLoginException());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network failures and non-2xx HTTP statuses arrive here, and the Volley error
                // detail is not passed on.
                mRequestQueue.stop();
                BBLoginException exception = new BBLoginException();
                mAccessTokenRequestResponseCallback.onError(exception);
            }
        }) {

            @Override
            public String getBodyContentType() {

                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley calls this while it builds the form-encoded body; the scopes go as one
                // space-separated string, e.g. "consulta transacao".
                Map<String, String> params = new HashMap<String, String>();
                params.put(CLIENT_ID_ATTR, mInstallationCredentials.getAppClientId());
                params.put(CLIENT_SECRET_ATTR, mInstallationCredentials.getAppClientSecret());
                params.put(AUTH_CODE, mAuthorizationToken);
                params.put(GRANT_TYPE, "authorization_code");
                params.put(REDIRECT_ATTR, "");
                params.put(SCOPE_ATTR, ScopePermission.asString(mScopePermissions));

                return params;
            }


        };

        accessTokenRequest.setTag(TAG);

        mRequestQueue.add(accessTokenRequest);

    }

    /**
     * Finaliza as operações dessa classe
     */
    public void stop() {

        // The queue is null until execute has run, so calling stop() before execute does nothing.
        if (mRequestQueue != null) {

            mRequestQueue.cancelAll(TAG);
            mRequestQueue.stop();
        }
    }

    /**
     * Receives the outcome of execute; both methods are called from Volley's listeners.
     */
    interface AccessTokenRequestResponseCallBack {

        void onSuccess(AccessToken accessToken);

        void onError(BBLoginException exception);
    }
}
