/*
 * Gives each installation one ID: the first call creates a random UUID and stores it in private
 * shared preferences, and every later call returns the stored value.
 */
package br.com.bb.loginbb.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Identificador unico desta instalacao do App, criado uma vez e mantido.
 */
public class Installation {

    private static final String INSTALLATION_NAME = Installation.class.getName();
    private static final String INSTALLATION_ID = "InstallationID";

    /**
     * Synchronized so that two first calls in one process cannot each create and store a different
     * UUID.
     */
    public static synchronized String id(Context context) {

        SharedPreferences settings = context.getSharedPreferences(INSTALLATION_NAME, Context.MODE_PRIVATE);
        // A missing key reads as "". A stored empty value also leads to a new ID.
        String id = settings.getString(INSTALLATION_ID, "");

        if (id.isEmpty()) {

            id = UUID.randomUUID().toString();
            // commit writes synchronously, so the ID is saved before it is returned.
            settings.edit().putString(INSTALLATION_ID, id).commit();
        }

        return id;
    }
}
