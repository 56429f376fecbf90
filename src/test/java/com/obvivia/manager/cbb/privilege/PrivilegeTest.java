/*
 * Checks the two PrivilegeHolder implementations and the static helpers in Utils, passing the
 * caller's teams in the x-user-team header of a TestRequest. The common holder allows a caller
 * whose teams include the resource owner or system. The admin holder rejects a caller from the
 * owner's team who lacks system. Denials throw ServiceException, and the tests compare its id.
 * paramCheck4Modify checks a new owner against the role ids returned by the stubbed role-page
 * endpoint.
 */
package com.obvivia.manager.cbb.privilege;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.obvivia.manager.cbb.TestHttpsServer;
import com.obvivia.manager.cbb.TestRequest;
import com.obvivia.manager.cbb.privilege.impl.AdminPrivilegeHolder;
import com.obvivia.manager.cbb.privilege.impl.CommonPrivilegeHolder;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

class PrivilegeTest {
    private static final TestHttpsServer IR = TestHttpsServer.ir();

    private final PrivilegeHolder common = new CommonPrivilegeHolder();

    private final PrivilegeHolder admin = new AdminPrivilegeHolder();

    @Test
    void checksOwnerTeamsOnResources() throws ServiceException {
        // The team header is comma-separated, and a match on any listed team is enough.
        common.doPrivilege(teams("teamB,teamA"), owned("teamA"));
        // A caller in system passes whatever the owner is.
        common.doPrivilege(teams("system"), owned("teamX"));
        assertEquals("access_denied",
            assertThrows(ServiceException.class, () -> common.doPrivilege(teams("teamB"), owned("teamA"))).getId());
        assertEquals("resource.not.valid",
            assertThrows(ServiceException.class, () -> common.doPrivilege(teams("system"), null)).getId());

        admin.doPrivilege(teams("teamA,system"), owned("teamA"));
        assertEquals("access_denied",
            assertThrows(ServiceException.class, () -> admin.doPrivilege(teams("teamA"), owned("teamA"))).getId());
    }

    @Test
    void checksNewOwnersAgainstUamRoles() throws ServiceException {
        IR.on("GET", "/rest/plat/uam/v1/roles/page/page", 200, "{\"data\":[{\"id\":1,\"name\":\"admin\"},{\"id\":7,\"name\":\"ops\"}]}");
        // A system caller may assign an owner that is a role id in the reply, such as 7, or system
        // itself; 9 is not a listed id, so it is refused.
        common.paramCheck4Modify(teams("system"), "7");
        common.paramCheck4Modify(teams("system"), "system");
        assertEquals("bad.param.kick.out",
            assertThrows(ServiceException.class, () -> common.paramCheck4Modify(teams("system"), "9")).getId());
        // A caller without system may only keep its own team as owner, and a request with no team
        // header is refused.
        common.paramCheck4Modify(teams("teamA"), "teamA");
        assertEquals("bad.param.kick.out",
            assertThrows(ServiceException.class, () -> common.paramCheck4Modify(teams("teamA"), "teamB")).getId());
        assertEquals("bad.param.kick.out",
            assertThrows(ServiceException.class, () -> common.paramCheck4Modify(TestRequest.of(), "teamB")).getId());
    }

    @Test
    void buildsOwnerFiltersAndParsesQueryFilters() {
        Set<String> owners = new LinkedHashSet<>(List.of("teamA", "teamB"));
        // Duplicate teams collapse to a single entry.
        assertEquals(owners, Utils.getOwnerSetSplitBy("teamA,teamB,teamA"));
        // Each owner adds one "owner = ?" term, and the terms are joined with "or" inside
        // brackets. The two-argument form qualifies the column with the given alias.
        assertEquals("(owner = ?or owner = ?)", Utils.generateOwnerConditionSql(owners));
        assertEquals("(t.owner = ?or t.owner = ?)", Utils.generateOwnerConditionSql("t", owners));
        // The owner values are placed in front of the existing parameters.
        assertArrayEquals(new Object[] {"teamA", "teamB", 5}, Utils.rebuildParam4SQL(owners, new Object[] {5}));
        assertArrayEquals(new Object[] {"a", "b", "c"}, Utils.rebuildArray(new Object[] {"a"}, "b", "c"));

        // Values are URL-decoded, and only name and owner survive, so both "bad" and "k=v" are
        // left out.
        assertEquals(Map.of("name", "a b", "owner", "x"), Utils.getFilterParamMap("name=a%20b;owner=x;bad;k=v"));
        assertEquals(Map.of("owner", "teamA,teamB", "name", "n"),
            Utils.getFilterParamMap(Utils.rebuildFilterParam("owner=x;name=n", "teamA,teamB")));
        assertEquals("name=n", Utils.rebuildFilterParam("owner=x;name=n", "system"));
        // An encoded ";" and "=" inside a value stay part of that value after decoding, so they
        // cannot add a second owner filter.
        assertEquals(Map.of("name", "a;owner=system", "owner", "teamA"),
            Utils.getFilterParamMap(Utils.rebuildFilterParam("owner=x;name=a%3Bowner%3Dsystem", "teamA")));
        // Spaces are encoded as "+", as in form encoding.
        assertEquals("name=a+b", Utils.encodeFiltersByWesite("name=a b"));
        assertEquals(Set.of("teamA", "system"), Utils.getUserTeamFromHttpRequest(teams("teamA,system")));
    }

    private static HttpServletRequest teams(String teams) {
        return TestRequest.of("x-user-team", teams);
    }

    private static PrivilegeObj owned(String owner) {
        return new PrivilegeObj() {
            @Override
            public String getOwner() {
                return owner;
            }
        };
    }
}
