/*
 * Runs the example activity end to end under Robolectric, against the HTTPS server that
 * StubServerTest starts before each test. launchLogin builds the activity and waits until it has
 * either started the login activity for a result or written a status, then returns that intent.
 * answer plays the login app's part by delivering a result Intent back to the activity. Each test
 * then checks the text the callback wrote, and in the approved case also checks the stored access
 * token.
 */
package br.com.bb.loginbb.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import br.com.bb.loginbb.BBConstant;
import br.com.bb.loginbb.R;
import br.com.bb.loginbb.StubServerTest;
import br.com.bb.loginbb.model.AccessToken;
import br.com.bb.loginbb.model.BBLoginException;
import br.com.bb.loginbb.model.ScopePermission;
import br.com.bb.loginbb.model.credential.instalation.InstallationCredentials;

import java.util.Date;
import java.util.EnumSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Roda o App de exemplo contra o servidor substituto; o App de login responde pelo Robolectric.
 */
public class LoginExampleTest extends StubServerTest {

    private LoginExampleActivity activity;

    private Intent launchLogin() throws Exception {
        // setup() drives the activity through onCreate, so registration and the launch begin here.
        activity = Robolectric.buildActivity(LoginExampleActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The launch waits on registration over the network, so the intent is not there at once. A
        // failed registration writes an error status instead of launching, hence the second
        // condition.
        await(() -> shadow.peekNextStartedActivityForResult() != null || activity.status().length() > 0);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // The result is null when only a status was written, as in
        // failedRegistrationReachesTheCallback.
        return started == null ? null : started.intent;
    }

    private void answer(Intent login, int resultCode, String authorizationToken, String extra) {
        // One value fills both SCOPE_PERMISSION and ACCESS_TOKEN, so one argument serves as the
        // granted scope or as the error text. With code 7 and "recusado" the status reads "Erro 7:
        // recusado".
        Intent data = new Intent()
                .putExtra("AUTHORIZATION_TOKEN", authorizationToken)
                .putExtra("SCOPE_PERMISSION", extra)
                .putExtra("ACCESS_TOKEN", extra);
        // receiveResult goes through onActivityResult, and from there through the callback
        // manager.
        shadowOf(activity).receiveResult(login, resultCode, data);
    }

    @Test
    public void launchStartsTheLoginAppWithClientIdAndScopes() throws Exception {
        Intent login = launchLogin();

        assertEquals("br.com.bb.android", login.getComponent().getPackageName());
        assertEquals("br.com.bb.android.oauth2.OAuthLoginActivity", login.getComponent().getClassName());
        // This is a one-element array so that the anonymous callback can write to it.
        String[] clientId = new String[1];
        // Credentials were stored during the launch, so onSuccess runs before getInstance returns.
        // That is why the assertion below needs no await.
        InstallationCredentials.getInstance(new InstallationCredentials.AppCredentialsCallback() {
            @Override
            public void onSuccess(InstallationCredentials credentials) {
                clientId[0] = credentials.getAppClientId();
            }

            @Override
            public void onError(BBLoginException exception) {
            }
        });
        assertEquals(clientId[0], login.getStringExtra("CLIENT_ID"));
        // The activity requested consulta and transacao, which are all the enum's values.
        assertEquals(EnumSet.allOf(ScopePermission.class), ScopePermission.asSet(login.getStringExtra("SCOPE_PERMISSION")));
    }

    @Test
    public void approvedLoginKeepsTheTokenFromTheServer() throws Exception {
        // Two scopes were requested but only consulta is granted, and the stored token must carry
        // just that one.
        answer(launchLogin(), Activity.RESULT_OK, "code-1", "consulta");
        // The code-for-token exchange answers asynchronously through the main looper.
        await(() -> activity.status().length() > 0);
        System.out.println("LoginExampleActivity: " + activity.status());

        AccessToken token = AccessToken.getCurrentAccessToken();
        assertEquals("Login concluido: " + token.getToken(), activity.status().toString());
        assertFalse(token.getToken().isEmpty());
        assertFalse(token.getRefreshToken().isEmpty());
        assertEquals(EnumSet.of(ScopePermission.consulta), token.getScopePermissions());
        assertTrue(token.getExpires().after(new Date()));
    }

    @Test
    public void otherResultsReachTheCallback() throws Exception {
        // One login intent is reused for several results in a row.
        Intent login = launchLogin();

        // A cancel and an unknown code are reported without waiting, so these assertions need no
        // await.
        answer(login, Activity.RESULT_CANCELED, null, null);
        assertEquals("Login cancelado", activity.status().toString());

        answer(login, 7, null, "recusado");
        assertEquals("Erro 7: recusado", activity.status().toString());

        // An empty authorization token ends in an error whose code is null.
        answer(login, Activity.RESULT_OK, "", "consulta");
        await(() -> activity.status().toString().startsWith("Erro null"));

        // The status is reset to the cancel text first. Otherwise the next await would pass at
        // once on the previous "Erro null".
        answer(login, Activity.RESULT_CANCELED, null, null);
        // This server answers 200 with "{}", a reply that has no tokens, which is also expected to
        // give a null-code error.
        BBConstant.AUTHENTICATION_SERVER = emptyServer();
        answer(login, Activity.RESULT_OK, "code-2", "consulta");
        await(() -> activity.status().toString().startsWith("Erro null"));
    }

    @Test
    public void failedRegistrationReachesTheCallback() throws Exception {
        // The unknown path makes registration fail. At this level the callback sees -3, whereas
        // InstallationCredentials itself reports "404".
        BBConstant.REGISTER_SERVER = server.url() + "/unknown";

        launchLogin();

        assertEquals("Erro -3: " + activity.getString(R.string.invalid_app), activity.status().toString());
    }
}
