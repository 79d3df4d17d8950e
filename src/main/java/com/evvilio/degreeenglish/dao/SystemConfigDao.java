/*
 * Keeps a single local settings row, creating it with ID 0 and a zero last notification time on
 * first use. Each method opens and closes the database itself.
 */
package com.evvilio.degreeenglish.dao;

import com.ab.db.orm.dao.AbDBDaoImpl;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.model.SystemConfigModel;

import java.util.List;

/**
 * 显示设置
 */
public class SystemConfigDao extends AbDBDaoImpl<SystemConfigModel> {

	public SystemConfigDao() {
		super(SysConfig.dbHelper);
	}

	/**
	 * 初始化数据，并获取配置信息
	 * 
	 * @return
	 */
	public SystemConfigModel initAndGet() {
		startWritableDatabase(false);
		List<SystemConfigModel> configModels = queryList();
		// When the table is empty, a default row is inserted and the table is read again, so the
		// returned model is the stored row.
		if (configModels == null || configModels.size() <= 0) {
			SystemConfigModel model = new SystemConfigModel();
			model.setId(0);
			model.setEndGetNotificationTime(0);
			insert(model);
			configModels = queryList();
		}
		closeDatabase();
		// Only the first row is returned if more than one exists.
		return configModels.get(0);
	}

	/**
	 * 更新最后一次获取消息时间
	 * 
	 * @param model
	 * @return
	 */
	public boolean updateTime(SystemConfigModel model) {
		startWritableDatabase(false);
		long count = update(model);
		closeDatabase();
		// True means at least one row was updated.
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}
}
