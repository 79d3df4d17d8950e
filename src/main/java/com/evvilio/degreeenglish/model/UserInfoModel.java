/*
 * User record mapped to the UserInfo table by ORM annotations. It holds the token, login name,
 * password, nickname, email, recommend code, sponsor, activation and login flags, and card price.
 * UtilityCommon.checkServerMessageStatus copies the login name from SysConfig.userInfo into
 * lastLoginName before clearing the user.
 */
package com.evvilio.degreeenglish.model;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;

/**
 * 用户信息，登录后存入数据库。
 */
@Table(name = "UserInfo")
public class UserInfoModel {
	/**
	 * Integer primary key in column ID. It has no getter or setter here.
	 */
	@Column(name = "ID", type = "INTEGER")
	@Id
	private int id;

	@Column(name = "userToken")
	private String userToken;

	@Column(name = "loginName")
	private String loginName;

	@Column(name = "passWord")
	private String passWord;

	@Column(name = "nickName")
	private String nickName;

	@Column(name = "userEmail")
	private String userEmail;

	@Column(name = "recommendCode")
	private String recommendCode;

	@Column(name = "sponsor")
	private String sponsor;

	/**
	 * Both flags are INTEGER columns, and a new object has 0 in each.
	 */
	@Column(name = "isActived", type = "INTEGER")
	private int isActived; // 1 已激活

	/**
	 * isLogin has a setter but no getter in this class.
	 */
	@Column(name = "isLogin", type = "INTEGER")
	private int isLogin; // 1 已登录

	/**
	 * Card price is a whole-number INTEGER column, unlike the double prices in OrderInfoModel.
	 */
	@Column(name = "cardPrice", type = "INTEGER")
	private int cardPrice;

	/**
	 * Without a Column annotation this field is not among the mapped columns.
	 */
	private String security; // 短信验证码，不存库

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getRecommendCode() {
		return recommendCode;
	}

	public void setRecommendCode(String recommendCode) {
		this.recommendCode = recommendCode;
	}

	public String getSponsor() {
		return sponsor;
	}

	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}

	public int getIsActived() {
		return isActived;
	}

	public void setIsActived(int isActived) {
		this.isActived = isActived;
	}

	public void setIsLogin(int isLogin) {
		this.isLogin = isLogin;
	}

	public int getCardPrice() {
		return cardPrice;
	}

	public void setCardPrice(int cardPrice) {
		this.cardPrice = cardPrice;
	}

	public String getSecurity() {
		return security;
	}

	public void setSecurity(String security) {
		this.security = security;
	}

}
