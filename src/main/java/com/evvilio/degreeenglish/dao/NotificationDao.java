/*
 * Downloads notifications from getInforms.do in increments and returns the full list stored
 * locally. The request carries the last fetch time kept by SystemConfigDao, plus the user token
 * when a user is logged in. On a successful, non-empty reply the new items are appended to the
 * table and that time moves to now, so the next call asks only for later items. The other methods
 * update one stored notification or empty the table. Each method opens and closes the database
 * itself.
 */
package com.evvilio.degreeenglish.dao;

import android.text.TextUtils;

import com.ab.db.orm.dao.AbDBDaoImpl;
import com.evvilio.degreeenglish.app.AppApplication;
import com.evvilio.degreeenglish.common.AbViewUtil;
import com.evvilio.degreeenglish.common.HttpCommon;
import com.evvilio.degreeenglish.common.JsonHelper;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.NotificationModel;
import com.evvilio.degreeenglish.model.SystemConfigModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationDao extends AbDBDaoImpl<NotificationModel> {

    public NotificationDao() {
        super(SysConfig.dbHelper);
    }

    public List<NotificationModel> getNotificationModels() {
        SystemConfigDao configDao = new SystemConfigDao();
        // initAndGet supplies the config row whose fetch time drives the incremental query; the
        // next line dereferences it, so it must not be null.
        SystemConfigModel configModel = configDao.initAndGet();
        String urlString = SysConfig.serverUrl + "getInforms.do?Time=" + configModel.getEndGetNotificationTime() + AbViewUtil.appTypeAndVER;
        // With no logged-in user, the request is sent without a Token parameter.
        if (SysConfig.userInfo != null) {
            urlString = urlString + "&Token=" + SysConfig.userInfo.getUserToken();
        }
        String httpString = HttpCommon.doGet(UtilityCommon.urlSign(urlString));
        // The database is opened before parsing so the insert and the final query share one open
        // session, which is closed at the end.
        this.startWritableDatabase(false);
        if (!TextUtils.isEmpty(httpString)) {
            JSONObject jString = JsonHelper.getJson(httpString);
            if (jString != null) {
                MessageModel messageModel = new MessageModel();
                // A missing or non-numeric Status becomes -1 and is handled as an error.
                messageModel.setStatus(jString.optInt("Status", -1));
                messageModel.setMessage(jString.optString("Message"));
                if (messageModel.getStatus() == 0) {
                    JSONArray jsonArray = jString.optJSONArray("Data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        List<NotificationModel> list = new ArrayList<NotificationModel>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            NotificationModel m = new NotificationModel();
                            JSONObject jobject = jsonArray.optJSONObject(i);
                            m.setId(jobject.optString("Id"));
                            m.setTitle(jobject.optString("Title"));
                            m.setLink(jobject.optString("Link"));
                            m.setReaded(jobject.optInt("Readed"));
                            m.setAddTime(UtilityCommon.stringParseDate(jobject.optString("Date")));
                            list.add(m);
                        }
                        // Rows are inserted without clearing the table, so earlier notifications
                        // stay and the table grows with each fetch.
                        this.insertList(list);
                        // The fetch time advances only after the insert and only when Data held at
                        // least one item. An empty reply leaves the time unchanged, so the same
                        // window is requested again next time.
                        configModel.setEndGetNotificationTime(UtilityCommon.getUnixDateTime());
                        configDao.updateTime(configModel);

                    }
                } else {
                    if (!TextUtils.isEmpty(messageModel.getMessage())) {
                        AppApplication.toaskMessage(messageModel.getMessage());
                    }
                }
            }
        }
        // Returns every stored row, including rows from past calls, whether or not this fetch
        // succeeded.
        List<NotificationModel> list = this.queryList();
        this.closeDatabase();
        return list;
    }

    /**
     * Writes the given model back to its stored row; returns true only if update reports more than
     * zero rows affected.
     */
    public boolean updateRead(NotificationModel notificationModel) {
        boolean returnValue = false;
        this.startWritableDatabase(false);
        if (this.update(notificationModel) > 0) {
            returnValue = true;
        }
        this.closeDatabase();
        return returnValue;
    }

    /**
     * Deletes every stored notification; returns false when deleteAll reports no rows, as on an
     * already empty table.
     */
    public boolean clearAll() {
        boolean returnValue = false;
        this.startWritableDatabase(false);
        if (this.deleteAll() > 0) {
            returnValue = true;
        }
        this.closeDatabase();
        return returnValue;
    }
}
