/*
 * Tests package metadata lookups and package checks against canned replies from a stub server. The
 * static block registers GET replies for four package ids before any test runs. SoftwareMeta and
 * PackageUtils fetch those replies through the pkginfo path, while the third test works only on
 * DeployEnvUTO in memory. app1 and app2 are of type app, lib1 is of type common with no packages,
 * and gone has a null entity.
 */
package com.obvivia.manager.cbb.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.obvivia.manager.cbb.TestHttpsServer;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class PackageUtilsTest {
    private static final TestHttpsServer IR = TestHttpsServer.ir();

    private static final String PKGINFO = "/rest/plat/repo/v1/main/pkginfo/";

    static {
        // app1's entity also carries a field, extra, that the other replies lack; a meta read from
        // it still compares equal to a second fetch.
        IR.on("GET", PKGINFO + "app1", 200, "{\"entity\":{\"name\":\"app1\",\"type\":\"app\",\"packages\":{\"version\":\"1.0\"},\"extra\":1}}");
        IR.on("GET", PKGINFO + "app2", 200, "{\"entity\":{\"name\":\"app2\",\"type\":\"app\",\"packages\":{\"version\":\"2.0\"}}}");
        IR.on("GET", PKGINFO + "lib1", 200, "{\"entity\":{\"name\":\"lib1\",\"type\":\"common\"}}");
        IR.on("GET", PKGINFO + "gone", 200, "{\"entity\":null}");
    }

    @Test
    void readsPackageMetadataOverIr() throws ServiceException {
        SoftwareMeta meta = SoftwareMeta.getSoftwareMetaByPkgId("app1");
        assertEquals("app1", meta.getName());
        assertEquals("1.0", meta.getPackages().getVersion());
        assertEquals("app", meta.getType());
        // Each lookup sends the query string flag=query.
        assertEquals("flag=query", IR.calls(PKGINFO + "app1").get(0).query);
        // Metas compare by content: two fetches of app1 are equal, while app1 and app2 differ.
        assertEquals(meta, SoftwareMeta.getSoftwareMetaByPkgId("app1"));
        assertFalse(meta.equals(SoftwareMeta.getSoftwareMetaByPkgId("app2")));
        assertEquals(SoftwareMeta.getSoftwareMetaByPkgId("lib1"), SoftwareMeta.getSoftwareMetaByPkgId("lib1"));
        // An id with no registered reply fails with a ServiceException whose id is
        // network.exception.
        assertEquals("network.exception",
            assertThrows(ServiceException.class, () -> SoftwareMeta.getSoftwareMetaByPkgId("unknown")).getId());
    }

    @Test
    void checksSelectedPackages() throws ServiceException {
        // null means the selection passed: both packages are of type app.
        assertNull(PackageUtils.checkSelectPackages(new String[] {"app1", "app2"}));
        // Mixing an app package with a common one returns this error key instead of null.
        assertEquals("sw.deploy.env.pkg.have.more.mainpkg", PackageUtils.checkSelectPackages(new String[] {"app1", "lib1"}));
        // A package whose entity is null makes the check return that package's id.
        assertEquals("gone", PackageUtils.checkSelectPackages(new String[] {"gone"}));
        assertEquals(Set.of("app", "common"), PackageUtils.getSelectPackageType(List.of("app1", "lib1")));
        assertEquals(5, PackageUtils.getPkgIdFromPath("c-1.0.zip"));
        assertEquals(0, PackageUtils.getPkgIdFromPath("abc"));
    }

    @Test
    void checksDeployEnvironments() {
        DeployEnvUTO env = new DeployEnvUTO();
        // The duplicate entry is dropped by removeDupPkg, so three entries become two.
        env.setPkgs(new String[] {"repo-x-app-1.0.zip", "repo-x-app-1.0.zip", "repo-y-lib-2.1.3.tar.gz"});
        env.removeDupPkg();
        assertEquals(2, env.getPkgs().length);
        // setPkgIds rewrites each entry: "repo-x-app-1.0.zip" becomes "app-1.0" and
        // "repo-y-lib-2.1.3.tar.gz" becomes "lib-2.1.3".
        env.setPkgIds();
        assertEquals(Set.of("app-1.0", "lib-2.1.3"), Set.of(env.getPkgs()));
        assertFalse(env.judgeMorePkgSize());
        // An array one longer than MAX_PKG_SIZE, filled with nulls, is enough to trip the size
        // check.
        env.setPkgs(new String[DeployEnvUTO.MAX_PKG_SIZE + 1]);
        assertTrue(env.judgeMorePkgSize());

        env.setConfig(new ConfigInfo[] {config("k1"), config("k2")});
        assertFalse(env.checkConfigKeyDup());
        assertFalse(env.checkConfigSize());
        env.setConfig(new ConfigInfo[] {config("k1"), config("k1")});
        assertTrue(env.checkConfigKeyDup());
        // A fresh DeployEnvUTO returns an empty config array, not null.
        assertArrayEquals(new ConfigInfo[0], new DeployEnvUTO().getConfig());
    }

    private static ConfigInfo config(String key) {
        ConfigInfo info = new ConfigInfo();
        info.setOpKey(key);
        return info;
    }
}
