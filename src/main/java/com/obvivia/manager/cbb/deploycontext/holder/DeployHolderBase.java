/*
 * Base of the deployment sub-holders: each keeps the DeployContextHolder it was built with and
 * supplies the compare string DeployContextImpl compares on reload.
 */
package com.obvivia.manager.cbb.deploycontext.holder;

abstract class DeployHolderBase {
    private DeployContextHolder deployContextHolder;

    public DeployHolderBase(DeployContextHolder holder) {
        this.deployContextHolder = holder;
    }

    public DeployContextHolder getDeployContextHolder() {
        return this.deployContextHolder;
    }

    protected abstract String getCompareString();
}
