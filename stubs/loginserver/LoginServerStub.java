/*
 * Stand-in for the registration and token server that the library talks to, for the tests and
 * the example only: a sign-in service is not rebuilt here. It runs on the JDK's HTTPS server on
 * 127.0.0.1 with a free port and a certificate of its own made by the JDK's keytool, hands out new
 * credentials and tokens and keeps them in memory.
 */
package loginserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginServerStub {

    private static final long EXPIRES_IN_SECONDS = 3600;
    private static final char[] STORE_PASSWORD = "loginserver".toCharArray();
    private static SSLContext sslContext;

    private final HttpsServer server;
    private final Map<String, String> clientSecrets = new ConcurrentHashMap<>();

    public LoginServerStub() throws IOException, GeneralSecurityException, InterruptedException {
        if (sslContext == null) {
            sslContext = selfSigned();
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/v1/client/registration", this::register);
        server.createContext("/v1/oauth/token", this::token);
        server.start();
    }

    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Contexto TLS que confia no certificado deste servidor, para o cliente. */
    public SSLContext sslContext() {
        return sslContext;
    }

    public void stop() {
        server.stop(0);
    }

    /** Registra a instalacao e devolve credenciais novas para ela. */
    private void register(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(read(exchange));
            if (!"POST".equals(exchange.getRequestMethod()) || request.optString("installation_id").isEmpty()) {
                answer(exchange, 400, new JSONObject().put("error", "invalid_request"));
                return;
            }
            String clientId = UUID.randomUUID().toString();
            String clientSecret = UUID.randomUUID().toString();
            clientSecrets.put(clientId, clientSecret);
            answer(exchange, 200, new JSONObject().put("client_id", clientId).put("client_secret", clientSecret));
        } catch (JSONException e) {
            answer(exchange, 400, null);
        }
    }

    /** Troca o codigo de autorizacao de um cliente registrado por um token de acesso. */
    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : read(exchange).split("&")) {
            String[] field = pair.split("=", 2);
            form.put(URLDecoder.decode(field[0], "UTF-8"), field.length > 1 ? URLDecoder.decode(field[1], "UTF-8") : "");
        }
        String secret = clientSecrets.get(form.getOrDefault("client_id", ""));
        String code = form.getOrDefault("code", "");
        try {
            if (secret == null || !secret.equals(form.get("client_secret"))
                    || !"authorization_code".equals(form.get("grant_type")) || code.isEmpty()) {
                answer(exchange, 400, new JSONObject().put("error", "invalid_grant"));
                return;
            }
            answer(exchange, 200, new JSONObject()
                    .put("access_token", UUID.randomUUID().toString())
                    .put("refresh_token", UUID.randomUUID().toString())
                    .put("expires_in", EXPIRES_IN_SECONDS)
                    .put("scopes", form.getOrDefault("scopes", "")));
        } catch (JSONException e) {
            answer(exchange, 500, null);
        }
    }

    /** Gera com o keytool do JDK um certificado proprio para 127.0.0.1 e o contexto TLS que o usa e confia nele. */
    private static SSLContext selfSigned() throws IOException, GeneralSecurityException, InterruptedException {
        Path dir = Files.createTempDirectory("loginserver");
        Path file = dir.resolve("loginserver.p12");
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "loginserver", "-keyalg", "RSA", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=IP:127.0.0.1", "-storetype", "PKCS12", "-keystore", file.toString(),
                "-storepass", new String(STORE_PASSWORD)).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            store.load(in, STORE_PASSWORD);
        }
        Files.delete(file);
        Files.delete(dir);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, STORE_PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    private static String read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = (body == null ? "{}" : body.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
