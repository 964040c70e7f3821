/*
 * Lists the permission scopes and converts sets of them to and from a space-separated text form,
 * and from an integer bit mask.
 */
package br.com.bb.loginbb.model;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public enum ScopePermission {

    consulta(1),
    transacao(2);

    /**
     * The bit value of each scope: consulta is 1 and transacao is 2, so a mask of 3 holds both.
     */
    private final int number;

    private ScopePermission(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public static String asString(Set<ScopePermission> scopePermissionSet) {

        String result = "";

        for (ScopePermission scopePermission : scopePermissionSet) {

            // Each name gets a trailing space and the result is trimmed; an empty set gives an
            // empty string, and the order follows the set's iteration.
            result = result.concat(scopePermission.toString() + " ");
        }

        result = result.trim();
        return result;
    }

    public static Set<ScopePermission> asSet(String scopePermission) {

        HashSet<ScopePermission> scopePermissionHashSet = new HashSet<ScopePermission>();

        // Tokens are split on whitespace; each must match a constant name exactly, others are
        // skipped, and duplicates collapse.
        StringTokenizer tokenizer = new StringTokenizer(scopePermission);

        while (tokenizer.hasMoreTokens()) {

            String scope = tokenizer.nextToken();

            for (int i = 0; i < values().length; i++) {

                if (scope.equals(values()[i].toString())) {

                    scopePermissionHashSet.add(values()[i]);
                }
            }
        }

        return scopePermissionHashSet;
    }

    /**
     * Converte uma mascara de bits nas permissoes correspondentes.
     */
    public static Set<ScopePermission> asString(int scope) {

        HashSet<ScopePermission> scopePermissionHashSet = new HashSet<ScopePermission>();

        for (int i = 0; i < values().length; i++) {

            // With mask 2, 2 & 1 is 0 so consulta is left out, while 2 & 2 is 2 so transacao is
            // kept.
            if ((scope & values()[i].getNumber()) == values()[i].getNumber()) {

                scopePermissionHashSet.add(values()[i]);
            }

        }

        return scopePermissionHashSet;
    }
}
