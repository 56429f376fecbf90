/*
 * Covers list paging, page argument checks, stage ordering, package path lookup, Base64 and JSON
 * helpers, and Response serialisation. The tests share no state. Only
 * readsPackagePathsAndConvertsText writes a file, through TestDeployEnv.ipmc, before StageUtils
 * reads it back.
 */
package com.obvivia.manager.cbb.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.manager.cbb.TestDeployEnv;
import com.obvivia.manager.cbb.commonutil.SYSCommonUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class PageAndStageUtilsTest {
    @Test
    void pagesLists() {
        List<Integer> items = IntStream.range(0, 45).boxed().collect(Collectors.toList());
        // There are 45 items at 20 per page, which gives ceil(45 / 20) = 3 pages. The requested
        // page 9 is brought down to 3, and page 3 holds items 40 to 44.
        PaginationData<Integer> last = PageUtil.page(items, 20, 9);
        assertEquals(3, last.getPageNo());
        assertEquals(3, last.getTotalPage());
        assertEquals(List.of(40, 41, 42, 43, 44), last.getData());
        // A zero size with a negative page still yields a single item, [0].
        assertEquals(List.of(0), PageUtil.page(items, 0, -1).getData());
        // An empty list yields null data, not an empty list.
        assertNull(PageUtil.page(List.of(), 20, 1).getData());
        assertEquals(0, PageUtil.countTotalPage(-5, 10));

        assertTrue(PageUtil.checkParam(10, 1));
        // A size of 101 is refused while 10 passes, and page 0 is refused.
        assertFalse(PageUtil.checkParam(101, 1));
        assertFalse(PageUtil.checkParam(20, 0));
        assertArrayEquals(new int[] {3, 20}, PageUtil.getVaildPagination(45, 5, 25));
        assertArrayEquals(new int[] {1, 45}, PageUtil.getVaildPagination(45, 0, 40));
        assertEquals(0, TableUtil.getPageHaveData(45, 0, 20));
        assertEquals(1, TableUtil.getPageHaveData(0, 4, 20));
    }

    @Test
    void ordersStageTypes() {
        // A TreeSet of enums sorts by declaration order and drops the second BETA, so the test
        // expects ALPHA before BETA.
        assertEquals(List.of(StageType.ALPHA, StageType.BETA),
            List.copyOf(new TreeSet<>(List.of(StageType.BETA, StageType.ALPHA, StageType.BETA))));
    }

    @Test
    void readsPackagePathsAndConvertsText() throws IOException {
        // Writes the package's metadata.properties under the IPMC area, where getPackagePath reads
        // packagePath. A package with no such file gives an empty string.
        TestDeployEnv.ipmc("var/package/pkgA/metadata.properties", "packagePath=/repo/pkgA-1.0.zip\n");
        assertEquals("/repo/pkgA-1.0.zip", StageUtils.getPackagePath("pkgA"));
        assertEquals("", StageUtils.getPackagePath("pkgNone"));
        // The template path is var/package/<id>/package/deploy_template/<name>.json under the IPMC
        // path.
        assertEquals(SYSCommonUtils.getIPMCPath("var/package/pkgA/package/deploy_template/std.json"),
            StageUtils.getDeployTemplatePath("pkgA", "std"));

        // The non-ASCII é checks that UTF-8 bytes survive the Base64 round trip.
        String encoded = StageUtils.encodeBase64String("héllo".getBytes(StandardCharsets.UTF_8));
        assertEquals("héllo", StageUtils.decodeBase64String(encoded.getBytes(StandardCharsets.UTF_8)));
        // The unknown field is ignored when reading, so writing back gives only the version.
        PackageInfo info = StageUtils.fromJson("{\"version\":\"3.1\",\"unknown\":true}", PackageInfo.class);
        assertEquals("{\"version\":\"3.1\"}", StageUtils.jaxbToString(info));
    }

    @Test
    void buildsResponses() {
        // Fields are written in the order result, message, entity, detail, and null values are
        // written out rather than omitted.
        assertEquals("{\"result\":\"OK\",\"message\":null,\"entity\":null,\"detail\":null}", Response.ok().toString());
        Response error = Response.error("bad", "why").getResponse(List.of(1));
        assertEquals("ERROR", error.getResult());
        assertEquals("{\"result\":\"ERROR\",\"message\":\"bad\",\"entity\":[1],\"detail\":\"why\"}", error.toString());
        assertEquals("m", Response.ok("m").getMessage());
    }
}
