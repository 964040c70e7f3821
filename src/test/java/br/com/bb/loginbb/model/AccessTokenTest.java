/*
 * Checks that the current access token is saved and cleared. setUp initializes BBLogin and sets a
 * token that expires in a minute. One test drops the cached static instance and reads the token
 * again, so the values must come back from what was saved. The other test checks what delete
 * leaves behind.
 */
package br.com.bb.loginbb.model;

import static org.junit.Assert.assertEquals;

import br.com.bb.loginbb.BBLogin;
import br.com.bb.loginbb.StubServerTest;

import java.util.Date;
import java.util.EnumSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccessTokenTest {

    /**
     * Date equality compares milliseconds, so the expiration has to survive storage exactly.
     */
    private final Date expiration = new Date(System.currentTimeMillis() + 60000);

    @Before
    public void setUp() {
        BBLogin.initialize(RuntimeEnvironment.getApplication());
        AccessToken.setCurrentAccessToken(new AccessToken("token", "refresh", expiration, EnumSet.of(ScopePermission.consulta)));
    }

    @Test
    public void storedTokenSurvivesAFreshLoad() throws Exception {
        // Setting the static "instance" to null through reflection forces getCurrentAccessToken to
        // build a new object.
        StubServerTest.forget(AccessToken.class, "instance");

        AccessToken loaded = AccessToken.getCurrentAccessToken();

        assertEquals("token", loaded.getToken());
        assertEquals("refresh", loaded.getRefreshToken());
        assertEquals(expiration, loaded.getExpires());
        assertEquals(EnumSet.of(ScopePermission.consulta), loaded.getScopePermissions());
    }

    @Test
    public void deleteForgetsTheToken() {
        AccessToken.delete();

        AccessToken loaded = AccessToken.getCurrentAccessToken();

        // After delete the getter returns an empty token, not null: blank strings and an expiry at
        // epoch 0.
        assertEquals("", loaded.getToken());
        assertEquals("", loaded.getRefreshToken());
        assertEquals(0, loaded.getExpires().getTime());
    }
}
