/*
 * Immutable value holding one tenant's name, product type, install language, OSS user name and
 * product version. Its compare string is the formatted toString, which TenantHolder uses both to
 * sort tenants and to build its compare text.
 */
package com.obvivia.manager.cbb.deploycontext.holder;

public class Tenant implements Comparable<Tenant> {

	private String tenantName;

	private String productType;

	private String instLanguage;

	private String ossUserName;

	private String productVersion;

	public Tenant(String tenantname, String producttype, String instlanguage, String ossUserName, String productVersion) {
		this.tenantName = tenantname;
		this.productType = producttype;
		this.instLanguage = instlanguage;
		this.ossUserName = ossUserName;
		this.productVersion=productVersion;
	}

	@Override
	public String toString() {
		return String.format("tenantname=%s, producttype=%s, language=%s, ossusername=%s, prodcutversion=%s", this.getTenantName(), this.getProductType(), this.getInstallLanguage(),
				this.getOSSUserName(), this.getProductVersion());
	}

	public String toCompareString() {
		return toString();
	}

	public String getTenantName() {
		return tenantName;
	}

	public String getProductType() {
		return productType;
	}

	public String getInstallLanguage() {
		return instLanguage;
	}

	public String getOSSUserName() {
		return ossUserName;
	}

	public String getProductVersion() {
		return productVersion;
	}

	@Override
	public int compareTo(Tenant o) {
		return this.toCompareString().compareTo(o.toCompareString());
	}
}
