/*
 * Holds one selectable school as a code and a display name, set and read through plain getters and
 * setters.
 */
package com.evvilio.degreeenglish.model;

/**
 * 注册时可选的学校。
 */
public class ChooseSchoolModel {
	private String companyCode;
	private String companyName;

	public String getCompanyCode() {
		return companyCode;
	}

	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

}
