package br.com.bb.loginbb.model;

/**
 * Resultado do Login no aplicativo
 */
public class LoginResult {

    /**
     * This has no fields. On the shown path the token is already stored through AccessToken when
     * this is built.
     */
    public LoginResult() {
    }

}
