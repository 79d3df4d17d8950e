/*
 * Passes user account operations to UserInfoDao: login with SIM and device strings, registration,
 * profile updates by update type, password recovery, activation and logout. It also reads the
 * local and logged-in user records. No logic, caching or checks are added here.
 */
package com.evvilio.degreeenglish.biz;

import com.evvilio.degreeenglish.dao.UserInfoDao;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.UserInfoModel;

public class UserInfoBiz
{
	private static UserInfoDao oDao = new UserInfoDao();
	public static boolean userLogin(UserInfoModel userInfoModel,String sim,String device, MessageModel messageModel)
	{
		return oDao.userLogin(userInfoModel,sim,device, messageModel);
	}

	public static boolean userRegister(UserInfoModel userInfoModel)
	{
		return oDao.userRegister(userInfoModel);
	}

	public static boolean userUpdate(UserInfoModel userInfoModel, int updateType, MessageModel messageModel)
	{
		return oDao.userUpdate(userInfoModel,updateType,messageModel);
	}

	/**
	 * getLocalUserInfo and getLoginUserInfo call different DAO methods, getLocalUserInfoModel and
	 * getLoginUserInfoModel respectively.
	 */
	public static UserInfoModel getLocalUserInfo()
	{
		return oDao.getLocalUserInfoModel();
	}

	public static UserInfoModel getLoginUserInfo()
	{
		return oDao.getLoginUserInfoModel();
	}

	public static boolean checkLoginUserInfo()
	{
		return oDao.checkLoginUserInfo();
	}

	/**
	 * Returns nothing, so callers cannot tell from here whether the refresh succeeded.
	 */
	public static void upDateUserInfo()
	{
		oDao.upDateUserInfo();
	}

	public static boolean userOutLogin()
	{


		return oDao.userOutLogin();
	}

	public static boolean userForgetPassword(String userPhone, String checkNum)
	{
		return oDao.userForgetPassword(userPhone,checkNum);
	}

	public static boolean userActivation(String activationCode, MessageModel messageModel)
	{
		return oDao.userActivation(activationCode,messageModel);
	}
}
