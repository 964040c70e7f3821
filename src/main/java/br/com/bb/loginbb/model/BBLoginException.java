package br.com.bb.loginbb.model;

/**
 * Representa as possiveis exceções do SDK
 */
public class BBLoginException {

    /**
     * Both fields are optional. Several paths create this with neither one set.
     */
    public String errorCode;
    public String message;
}
