package br.com.bb.loginbb;

/**
 * Define as configurações de URL para o SDK; o App pode apontá-las para os seus servidores
 */
public class BBConstant {

    public static String REGISTER_SERVER = "https://172.24.40.85:8080";

    /**
     * AccessTokenRequest reads this when execute() runs, so reassign it before that call.
     */
    public static String AUTHENTICATION_SERVER = "https://172.24.40.85:8080";
}
