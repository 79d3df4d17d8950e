/*
 * Loads notifications, preferring the list cached in DataCatch under "NotificationInfo-list" and
 * querying the DAO only when that cache is empty. It also turns models into maps for list binding,
 * and it clears all notifications through the DAO, dropping the cache when that succeeds.
 */
package com.evvilio.degreeenglish.biz;

import com.evvilio.degreeenglish.common.DataCatch;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.dao.NotificationDao;
import com.evvilio.degreeenglish.model.NotificationModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationBiz
{
	private static NotificationDao oDao = new NotificationDao();
	private static String TAG = "NotificationInfo";

	public static List<NotificationModel> getNotificationModels()
	{
		String catchName = TAG + "-list";
		List<NotificationModel> dataList = DataCatch.getCatch(catchName);
		if (dataList == null || dataList.size() <= 0)
		{
			dataList = oDao.getNotificationModels();
			if (dataList != null && dataList.size() > 0)
			{
				DataCatch.addCatch(catchName, dataList);
			}
			else
			{
				// The placeholder list is never cached, so each call keeps asking the DAO until it
				// returns real entries.
				dataList = new ArrayList<NotificationModel>();
				NotificationModel model = new NotificationModel();
				model.setTitle("暂无相关通知");
				model.setLink("");
				dataList.add(model);
			}
		}
		return dataList;
	}

	public static List<HashMap<String, Object>> getNotificationHashMaps(List<NotificationModel> dataList)
	{
		// Returns null, not an empty list, when the input is null or empty; each map has the keys
		// "id", "nttitle", "ntlink" and "addtime".
		List<HashMap<String, Object>> bindList = null;
		if (dataList != null && dataList.size() > 0)
		{
			bindList = new ArrayList<HashMap<String, Object>>();
			for (NotificationModel model : dataList)
			{
				HashMap<String, Object> oHashMap = new HashMap<String, Object>();
				oHashMap.put("id", model.getId());
				oHashMap.put("nttitle", model.getTitle());
				oHashMap.put("ntlink", model.getLink());
				oHashMap.put("addtime", UtilityCommon.dataFormt(model.getAddTime()));
				bindList.add(oHashMap);
			}
		}
		return bindList;
	}

	public static boolean updateRead(NotificationModel notificationModel)
	{
		// Goes straight to the DAO and leaves the cached list untouched.
		return oDao.updateRead(notificationModel);
	}

	public static boolean clearAll()
	{
		boolean resulst = oDao.clearAll();
		if (resulst)
		{
			// Dropping the cache makes the next getNotificationModels call reload from the DAO; if
			// clearing fails, the cached list stays.
			DataCatch.removeCatch(TAG + "-list");
		}
		return resulst;

	}
}
