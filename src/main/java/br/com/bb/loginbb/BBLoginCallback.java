/*
 * Receives a login outcome: success with a result, cancellation, or an error.
 */
package br.com.bb.loginbb;

import br.com.bb.loginbb.model.BBLoginException;
import br.com.bb.loginbb.model.LoginResult;

public interface BBLoginCallback {
    void onSuccess(LoginResult loginResult);
    void onCancel();
    void onError(BBLoginException exception);
}
