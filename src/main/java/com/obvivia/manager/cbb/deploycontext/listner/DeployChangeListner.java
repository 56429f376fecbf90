/*
 * Abstract callback type whose subclasses implement the single no-argument onDeployChanged hook.
 */
package com.obvivia.manager.cbb.deploycontext.listner;

public abstract class DeployChangeListner {
	public abstract void onDeployChanged();
}
