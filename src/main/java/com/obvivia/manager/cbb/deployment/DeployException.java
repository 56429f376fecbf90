/*
 * Checked exception for deploy-file failures; AppVersionJson throws it when the file content is
 * null or empty.
 */
package com.obvivia.manager.cbb.deployment;

/**
 * app-version 文件内部异常
 */
public class DeployException extends Exception {
    private static final long serialVersionUID = -5432155420079324601L;

    /**
     * Passes an empty message rather than null.
     */
    public DeployException() {
        super("");
    }

    public DeployException(String message) {
        super(message);
    }

    public DeployException(Throwable cause) {
        super(cause);
    }
}
