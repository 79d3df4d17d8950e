/*
 * Carries version information as a plain object with no table annotations: a version code and
 * name, description, download URL, activation and market strings, a skip flag, and license and FAQ
 * text. Each getter returns its field unchanged, and each setter overwrites it.
 */
package com.evvilio.degreeenglish.model;

public class SystemVersionModel {
	
	/**
	 * The field and its accessors use the spelling lincense, so callers must use getLincense and
	 * setLincense.
	 */
	private String lincense; 
	private String faq;
	private int versionCode;
	/**
	 * Held as an int rather than a boolean. The code puts no limit on its values, and it reads 0
	 * until set.
	 */
	private int isSkip;
	private String versionName;
	private String versionDesc;
	private String versionDownUrl;
	private String versionActivation;
	private String versionMarket;
	
	
	public String getLincense() {
		return lincense;
	}

	public void setLincense(String lincense) {
		this.lincense = lincense;
	}

	public String getFaq() {
		return faq;
	}

	public void setFaq(String faq) {
		this.faq = faq;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionMarket() {
		return versionMarket;
	}

	public void setVersionMarket(String versionMarket) {
		this.versionMarket = versionMarket;
	}

	public String getVersionActivation() {
		return versionActivation;
	}

	public void setVersionActivation(String versionActivation) {
		this.versionActivation = versionActivation;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getIsSkip() {
		return isSkip;
	}

	public void setIsSkip(int isSkip) {
		this.isSkip = isSkip;
	}

	public String getVersionDesc() {
		return versionDesc;
	}

	public void setVersionDesc(String versionDesc) {
		this.versionDesc = versionDesc;
	}

	public String getVersionDownUrl() {
		return versionDownUrl;
	}

	public void setVersionDownUrl(String versionDownUrl) {
		this.versionDownUrl = versionDownUrl;
	}
}
