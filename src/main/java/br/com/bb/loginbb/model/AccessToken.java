/*
 * Keeps the current access token in memory and mirrors it in a private SharedPreferences file
 * reached through BBLogin's context. getCurrentAccessToken loads it from the file on first use,
 * setCurrentAccessToken replaces the instance and writes it, and delete clears both.
 * BBLogin.initialize must run before any of these methods touches storage.
 */
package br.com.bb.loginbb.model;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.bb.loginbb.BBLogin;

import java.util.Date;
import java.util.Set;

/**
 * Representa o Token de acesso do App.
 */
public class AccessToken {

    private static final String ACCESS_TOKEN_CREDENTIALS = "AccessToken";
    private static final String CLIENT_ID = "CLIENT_ID";
    private static final String TOKEN = "Token";
    private static final String EXPIRATION = "Expiration";
    private static final String SCOPE = "Scope";
    private static final String REFRESH_TOKEN = "RefreshToken";
    /**
     * The cached current token; it is null until loaded or set, and null again after delete.
     */
    private static AccessToken instance;
    private String mToken;
    private String mRefreshToken;
    private Date mExpiration;
    private Set<ScopePermission> mScopePermissions;

    public static AccessToken getCurrentAccessToken() {

        if (instance == null) {

            // If nothing was saved, load still builds a token from the defaults, with no scopes
            // and an expiration at the epoch, so this method never returns null.
            instance = load();
        }

        return instance;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {

        instance = accessToken;

        save(accessToken);
    }

    private static void save(AccessToken accessToken) {

        // getExpires must not be null here, because its time in milliseconds is what gets stored.
        SharedPreferences settings = BBLogin.getContext().getSharedPreferences(ACCESS_TOKEN_CREDENTIALS, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        editor.putString(REFRESH_TOKEN, accessToken.getRefreshToken());
        editor.putString(TOKEN, accessToken.getToken());
        editor.putLong(EXPIRATION, accessToken.getExpires().getTime());
        editor.putString(SCOPE, ScopePermission.asString(accessToken.getScopePermissions()));
        // commit writes synchronously, so the file is updated before setCurrentAccessToken
        // returns.
        editor.commit();
    }

    private static AccessToken load() {

        SharedPreferences settings = BBLogin.getContext().getSharedPreferences(ACCESS_TOKEN_CREDENTIALS, Context.MODE_PRIVATE);
        String token = settings.getString(TOKEN, "");
        // A missing expiration defaults to 0 ms, which is the epoch.
        Date expiration = new Date(settings.getLong(EXPIRATION, 0));
        Set<ScopePermission> scopePermissions = ScopePermission.asSet(settings.getString(SCOPE, ""));
        String refreshToken = settings.getString(REFRESH_TOKEN, "");

        return new AccessToken(token, refreshToken, expiration, scopePermissions);
    }

    public static void delete() {

        instance = null;

        // Clears every key in this preferences file, not only the token.
        BBLogin.getContext().getSharedPreferences(ACCESS_TOKEN_CREDENTIALS, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public AccessToken(String token, String refreshToken, Date expiration, Set<ScopePermission> scopePermissions) {

        this.mToken = token;
        this.mExpiration = expiration;
        this.mScopePermissions = scopePermissions;
        this.mRefreshToken = refreshToken;
    }

    public String getToken() {
        return mToken;
    }

    public Date getExpires() {
        return mExpiration;
    }

    public Set<ScopePermission> getScopePermissions() {
        return mScopePermissions;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }
}
