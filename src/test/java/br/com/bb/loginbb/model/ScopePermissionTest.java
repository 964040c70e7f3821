/*
 * Pins down how scope sets convert to and from their string form, and how they are read from a bit
 * mask.
 */
package br.com.bb.loginbb.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.EnumSet;
import java.util.Set;

import org.junit.Test;

public class ScopePermissionTest {

    @Test
    public void convertsScopesBothWays() {
        Set<ScopePermission> scopes = EnumSet.allOf(ScopePermission.class);

        assertEquals(scopes, ScopePermission.asSet(ScopePermission.asString(scopes)));
    }

    @Test
    public void skipsUnknownNames() {
        // "admin" is unknown and "Consulta" differs in case from consulta, so both are dropped
        // without error.
        assertEquals(EnumSet.of(ScopePermission.transacao), ScopePermission.asSet("admin transacao Consulta"));
    }

    @Test
    public void readsEachBitOfTheMask() {
        // In the mask, 2 is transacao and 3 is both, so 1 is consulta. A mask of 4 sets no known
        // bit and gives an empty set.
        assertEquals(EnumSet.of(ScopePermission.transacao), ScopePermission.asString(2));
        assertEquals(EnumSet.allOf(ScopePermission.class), ScopePermission.asString(3));
        assertTrue(ScopePermission.asString(4).isEmpty());
    }
}
