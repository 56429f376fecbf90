/*
 * With APP_CONF_FILE unset, test-proc-1 has no IR address and an empty local port, and
 * IRHttpClientUtil.get throws OSSException instead of sending.
 */
package com.obvivia.manager.cbb.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obvivia.manager.cbb.deployment.AppVersionUtil;
import com.obvivia.manager.cbb.exception.OSSException;

import org.junit.jupiter.api.Test;

/**
 * NCE mode with APP_CONF_FILE unset: no IR address is known.
 */
class IRHttpClientUtilNoConfTest {
    @Test
    void noIrAddressIsALoggedFailure() {
        assertNull(AppVersionUtil.getInstance().getProcessIRAddress("test-proc-1"));
        assertEquals("", AppVersionUtil.getInstance().getLocalProcessLocalPort("test-proc-1"));
        assertThrows(OSSException.class, () -> IRHttpClientUtil.get("/rest/plat/test", null));
    }
}
