/*
 * Tests how the installation registers with the server for client credentials and which error
 * reaches the callback when registration fails. The callback keeps whichever of the credentials or
 * the error arrives, and await runs the main looper until one of them is set.
 */
package br.com.bb.loginbb.model.credential.instalation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import br.com.bb.loginbb.BBConstant;
import br.com.bb.loginbb.R;
import br.com.bb.loginbb.StubServerTest;
import br.com.bb.loginbb.model.BBLoginException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class InstallationCredentialsTest extends StubServerTest {

    private InstallationCredentials credentials;
    private BBLoginException error;

    /**
     * Records the outcome in the fields. The tests then check which field got set.
     */
    private final InstallationCredentials.AppCredentialsCallback callback = new InstallationCredentials.AppCredentialsCallback() {
        @Override
        public void onSuccess(InstallationCredentials appClientCredentials) {
            credentials = appClientCredentials;
        }

        @Override
        public void onError(BBLoginException exception) {
            error = exception;
        }
    };

    @Test
    public void registersOnceThenAnswersFromStoredCredentials() throws Exception {
        InstallationCredentials.getInstance(callback);
        await(() -> credentials != null || error != null);

        String clientId = credentials.getAppClientId();
        assertFalse(clientId.isEmpty());
        // A new instance built with no arguments reads the same ID and secret, so they were kept
        // in storage.
        assertEquals(clientId, new InstallationCredentials().getAppClientId());
        assertEquals(credentials.getAppClientSecret(), new InstallationCredentials().getAppClientSecret());

        // With the server down and the singleton forgotten, the second call can only answer from
        // stored credentials. It does so before returning, as no await follows.
        server.stop();
        forget(InstallationCredentials.class, "mInstance");
        credentials = null;
        InstallationCredentials.getInstance(callback);

        assertEquals(clientId, credentials.getAppClientId());
    }

    @Test
    public void refusalGivesTheHttpCode() throws Exception {
        // The server answers 404 for this path, and the error code is that HTTP status as a
        // string.
        BBConstant.REGISTER_SERVER = server.url() + "/unknown";

        assertRegistrationError("404");
    }

    @Test
    public void answerWithoutCredentialsGivesMinusOne() throws Exception {
        // A 200 reply of "{}" carries no credentials and gives code "-1".
        BBConstant.REGISTER_SERVER = emptyServer();

        assertRegistrationError("-1");
    }

    private void assertRegistrationError(String errorCode) throws Exception {
        InstallationCredentials.getInstance(callback);
        await(() -> credentials != null || error != null);

        assertEquals(errorCode, error.errorCode);
        // Both kinds of failure share the invalid_app message.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_app), error.message);
    }
}
