package br.com.bb.loginbb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.com.bb.loginbb.model.AccessToken;
import br.com.bb.loginbb.model.credential.instalation.InstallationCredentials;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import loginserver.LoginServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base dos testes que falam com o servidor substituto; os campos estaticos do SDK sobrevivem entre
 * testes do mesmo sandbox e por isso sao esquecidos antes de cada um.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {

    protected LoginServerStub server;
    private HttpServer emptyServer;

    @Before
    public void startServer() throws Exception {
        // The SDK singletons would otherwise keep credentials and tokens from a server of an
        // earlier test, since the port changes each run.
        forget(InstallationCredentials.class, "mInstance");
        forget(AccessToken.class, "instance");
        server = new LoginServerStub();
        // Every HttpsURLConnection must trust the stub's own certificate, or each call to it fails
        // the TLS handshake.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.sslContext().getSocketFactory());
        // Both addresses are set before initialize runs.
        BBConstant.REGISTER_SERVER = server.url();
        BBConstant.AUTHENTICATION_SERVER = server.url();
        BBLogin.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
        if (emptyServer != null) {
            emptyServer.stop(0);
        }
    }

    /** Sobe um servidor que responde 200 com um JSON vazio a tudo e devolve o seu endereco. */
    protected String emptyServer() throws Exception {
        // Port 0 takes a free port, which is read back below.
        emptyServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        emptyServer.createContext("/", exchange -> {
            // The length 2 must match the two bytes written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        emptyServer.start();
        return "http://127.0.0.1:" + emptyServer.getAddress().getPort();
    }

    public static void forget(Class<?> owner, String staticField) throws Exception {
        Field field = owner.getDeclaredField(staticField);
        field.setAccessible(true);
        // The null target works only for static fields, and a renamed field throws
        // NoSuchFieldException.
        field.set(null, null);
    }

    /** Roda a fila principal ate que as respostas do Volley cheguem. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after ten seconds. The main looper is idled on each pass because the answers
        // are delivered on it.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
