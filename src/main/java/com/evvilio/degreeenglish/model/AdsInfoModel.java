/*
 * Holds one advertisement record mapped to the AdsInfo table. The ID, title, content, link and
 * image URL fields each carry a @Column naming their column, while the add time is a plain field.
 * Callers fill it through the setters and read it back through the getters, and no method checks
 * or converts any value.
 */
package com.evvilio.degreeenglish.model;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Table;

import java.util.Date;

/**
 * 广告信息
 */
@Table(name = "AdsInfo")
public class AdsInfoModel {
	@Column(name = "adsID")
	private String adsID;

	@Column(name = "adsTitle")
	private String adsTitle;

	@Column(name = "adsContent")
	private String adsContent;

	@Column(name = "adsLink")
	private String adsLink;

	@Column(name = "adsImageUrl")
	private String adsImageUrl;

	private Date adsAddTime;

	public String getAdsID() {
		return adsID;
	}

	public void setAdsID(String adsID) {
		this.adsID = adsID;
	}

	public String getAdsTitle() {
		return adsTitle;
	}

	public void setAdsTitle(String adsTitle) {
		this.adsTitle = adsTitle;
	}

	public String getAdsContent() {
		return adsContent;
	}

	public void setAdsContent(String adsContent) {
		this.adsContent = adsContent;
	}

	public String getAdsLink() {
		return adsLink;
	}

	public void setAdsLink(String adsLink) {
		this.adsLink = adsLink;
	}

	public String getAdsImageUrl() {
		return adsImageUrl;
	}

	public void setAdsImageUrl(String adsImageUrl) {
		this.adsImageUrl = adsImageUrl;
	}

	public Date getAdsAddTime() {
		return adsAddTime;
	}

	public void setAdsAddTime(Date adsAddTime) {
		this.adsAddTime = adsAddTime;
	}

}
