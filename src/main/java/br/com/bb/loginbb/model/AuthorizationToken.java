package br.com.bb.loginbb.model;

import java.util.Set;

/**
 * Token de autenticacao do ussuario no BB.
 */
public class AuthorizationToken {

    /**
     * Plain holder. Both fields start null and are assigned directly.
     */
    public String code;
    public Set<ScopePermission> permissions;

}
