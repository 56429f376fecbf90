/*
 * Holds two fixed port numbers that are set once in the static block and only read through the
 * getters.
 */
package com.obvivia.manager.cbb.roa;

/**
 * 该文件定义类ConfigFileUtil
 *
 */
public class ConfigFileUtil {

    private static int mcagentJettyPort;

    private static int sysmgrJettyPort;

    static {
        mcagentJettyPort = 32004;
        sysmgrJettyPort = 32001;
    }

    public static int getMCagentJettyPort() {
        return mcagentJettyPort;
    }

    public static int getSysMgrJettyPort() {
        return sysmgrJettyPort;
    }
}
