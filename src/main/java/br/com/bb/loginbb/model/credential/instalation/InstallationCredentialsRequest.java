/*
 * Registers this installation with a remote server and turns the reply into stored
 * InstallationCredentials. execute builds a JSON body from fixed client values, the device name
 * and the installation id, then POSTs it through a new Volley queue. A reply carrying both client
 * fields is saved before onSuccess is called. Any network failure or unreadable reply reaches
 * onError as a BBLoginException with the invalid_app message.
 */
package br.com.bb.loginbb.model.credential.instalation;

import android.content.Context;
import android.util.Log;

import br.com.bb.loginbb.BBConstant;
import br.com.bb.loginbb.R;
import br.com.bb.loginbb.model.BBLoginException;
import br.com.bb.loginbb.support.Installation;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.jaredrummler.android.device.DeviceName;

import org.json.JSONObject;

public class InstallationCredentialsRequest {

    /**
     * Also used as the request tag, so stop can cancel by it.
     */
    private static final String TAG = InstallationCredentialsRequest.class.getSimpleName();

    /**
     * These field names are shared by the request body and the response parsing, so the reply must
     * use the same client_id and client_secret keys.
     */
    private static final String CLIENT_SECRET_ATTR = "client_secret";
    private static final String CLIENT_ID_ATTR = "client_id";
    private static final String DEVICE_NAME_ATTR = "device_name";
    private static final String INSTALLATION_ID_ATTR = "installation_id";
    private static final String PUSH_CODE_ATTR = "push_code";
    /**
     * Fixed values sent unchanged in every registration body.
     */
    private static final String CLIENT_ID_VALUE = "12345";
    private static final String CLIENT_SECRET_VALUE = "654321";
    private static final String PUSH_CODE_VALUE = "987654321";

    private Context mContext;
    private RequestQueue mRequestQueue;
    private AppCredentialsRequestResponseCallback mAppCredentialsRequestResponseCallback;

    /**
     * Package-private, so only code in this package, such as InstallationCredentials.getInstance,
     * can supply one.
     */
    interface AppCredentialsRequestResponseCallback{
        void onSuccess(InstallationCredentials appClientCredentials);
        void onError(BBLoginException exception);
    }

    protected InstallationCredentialsRequest(Context context, AppCredentialsRequestResponseCallback appCredentialsRequestResponseCallback){
        this.mContext = context;
        this.mAppCredentialsRequestResponseCallback = appCredentialsRequestResponseCallback;
    }

    public void execute(){

        // Each call builds a fresh queue whose dispatcher threads keep running until stop is
        // called on it, which both listeners do once a result arrives.
        mRequestQueue = Volley.newRequestQueue(mContext);

        // The path carries its own leading slash and is appended directly to REGISTER_SERVER.
        String url = BBConstant.REGISTER_SERVER + "/v1/client/registration";

        JSONObject obj = new JSONObject();
        // If any put fails, the error is only logged and the request is still sent with the fields
        // added so far.
        try {
            obj.put(CLIENT_ID_ATTR, CLIENT_ID_VALUE);
            obj.put(CLIENT_SECRET_ATTR, CLIENT_SECRET_VALUE);
            obj.put(DEVICE_NAME_ATTR, DeviceName.getDeviceName());
            obj.put(INSTALLATION_ID_ATTR, Installation.id(mContext));
            obj.put(PUSH_CODE_ATTR, PUSH_CODE_VALUE);
        } catch(Exception e){
            Log.e(TAG, "execute: Error while requesting instalation credentials", e);
        }

        // Volley delivers both listeners on the main thread, after execute has already returned.
        JsonObjectRequest registrationRequest = new JsonObjectRequest(Request.Method.POST, url, obj,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Stopping first ends the queue's threads whether parsing succeeds or not.
                        // The request is already complete, so nothing pending is lost.
                        mRequestQueue.stop();
                        try {
                            // Apenas mapeando os parametros do json para o objeto de resposta
                            InstallationCredentials installationCredentials = new InstallationCredentials();
                            // getString throws when a field is missing, which sends control to the
                            // catch with errorCode "-1". For example, a reply containing only
                            // client_id fails here before anything is saved.
                            installationCredentials.setAppClientSecret(response.getString(CLIENT_SECRET_ATTR));
                            installationCredentials.setAppClientId(response.getString(CLIENT_ID_ATTR));

                            // Saving before notifying means a later constructor reads these values
                            // even if the callback throws.
                            installationCredentials.save();

                            // Dispara callback de sucesso passando a resposta da requisição para tratamento a partir da classe de callback
                            mAppCredentialsRequestResponseCallback.onSuccess(installationCredentials);
                        } catch (Exception e) {

                            // Gera exception padrão quando não é possível extrair as credenciais do response
                            BBLoginException exception = new BBLoginException();
                            // "-1" marks failures that have no HTTP status.
                            exception.errorCode = "-1";
                            exception.message = mContext.getResources().getString(R.string.invalid_app);

                            // Aciona callback de erro com a execução padrão
                            mAppCredentialsRequestResponseCallback.onError(exception);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRequestQueue.stop();
                BBLoginException exception = new BBLoginException();

                try{
                    // networkResponse is null for timeouts and connection errors, so the resulting
                    // exception lands in the catch and the code becomes "-1". An HTTP 401 reply
                    // gives "401".
                    exception.errorCode = String.valueOf(error.networkResponse.statusCode);
                }catch(Exception e){
                    exception.errorCode = "-1";
                }
                // Every failure gets the same message, so only errorCode tells them apart.
                exception.message = mContext.getResources().getString(R.string.invalid_app);

                // Repassa o erro acontecido via callback na resposta da requisição para tratamento a partir da classe de callback
                mAppCredentialsRequestResponseCallback.onError(exception);
            }
        });

        // Adiciona a requisição configurada para a fila
        registrationRequest.setTag(TAG);
        // add only queues the request; the listeners run later on completion.
        mRequestQueue.add(registrationRequest);
    }

    public void stop(){
        // Before execute there is no queue, so this does nothing. Afterwards, cancelling by tag
        // keeps the listeners from being delivered, so no callback fires after stop.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(TAG);
            mRequestQueue.stop();
        }
    }

}
