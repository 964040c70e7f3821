package br.com.bb.loginbb;

/**
 * Define as configurações de URL para o SDK
 */
public class BBConstant {

    public static final String REGISTER_SERVER = "http://172.24.40.85:8080";

    public static final String AUTHENTICATION_SERVER = "http://172.24.40.85:8080";
}
