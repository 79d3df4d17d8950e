package com.evvilio.degreeenglish.common;

import com.evvilio.degreeenglish.model.SystemConfigModel;
import com.evvilio.degreeenglish.model.SystemVersionModel;
import com.evvilio.degreeenglish.model.UserInfoModel;

/**
 * 全局配置与运行时状态
 */
public class SysConfig {

	/**
	 * 服务器地址,以"/"结尾;AppApplication启动时从R.string.server_url读取
	 */
	public static String serverUrl;

	/**
	 * 应用类型
	 */
	public static int appType = 1;

	/**
	 * ORM数据库,AppApplication启动时创建
	 */
	public static DBSDHelper dbHelper;

	/**
	 * 当前登录用户,null表示未登录
	 */
	public static UserInfoModel userInfo;

	/**
	 * 用户设置(内存对象)
	 */
	public static SystemConfigModel configModel = new SystemConfigModel();

	/**
	 * 服务器版本信息
	 */
	public static SystemVersionModel versionModel;

	/**
	 * 被迫重新登录前的登录名
	 */
	public static String lastLoginName = "";
}
