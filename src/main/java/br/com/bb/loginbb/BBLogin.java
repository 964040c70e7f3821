/*
 * Holds an application-wide Context set by initialize, which AccessToken uses for
 * SharedPreferences.
 */
package br.com.bb.loginbb;

import android.content.Context;

public class BBLogin {

    private static Context context;

    public static void initialize(Context context) {
        BBLogin.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
