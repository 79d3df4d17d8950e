/*
 * Fetches the ad list from the server's getAds.do endpoint and turns each JSON item into an
 * AdsInfoModel. The local table follows the download: a non-empty result replaces every stored
 * row, while a failed, empty or error reply returns the rows already stored. The URL is signed by
 * UtilityCommon.urlSign before HttpCommon.doGet sends it. The database is opened and closed within
 * the one call.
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
import com.evvilio.degreeenglish.model.AdsInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsInfoDao extends AbDBDaoImpl<AdsInfoModel> {

    /**
     * Uses the shared database helper held in SysConfig.dbHelper.
     */
    public AdsInfoDao() {
        super(SysConfig.dbHelper);
    }

    public List<AdsInfoModel> getAdsInfoModels() {
        List<AdsInfoModel> returnValue = null;
        String urlString = SysConfig.serverUrl + "getAds.do?Time=" + AbViewUtil.appTypeAndVER;
        String httpString = HttpCommon.doGet(UtilityCommon.urlSign(urlString));
        if (!TextUtils.isEmpty(httpString)) {
            JSONObject jString = JsonHelper.getJson(httpString);
            if (jString != null) {
                // A missing or non-numeric Status reads as -1, so it counts as an error, not as
                // success (0).
                int status = jString.optInt("Status", -1);
                String message = jString.optString("Message");
                if (status == 0) {
                    JSONArray jArray = jString.optJSONArray("Data");
                    // returnValue stays null when Data is absent or empty, which sends control to
                    // the cached-rows branch below.
                    if (jArray != null && jArray.length() > 0) {
                        returnValue = new ArrayList<AdsInfoModel>();
                        for (int i = 0; i < jArray.length(); i++) {
                            AdsInfoModel m = new AdsInfoModel();
                            JSONObject jObject = jArray.optJSONObject(i);
                            // Entries that are not JSON objects are skipped, so the list can be
                            // shorter than the array.
                            if (jObject != null) {
                                m.setAdsID(jObject.optString("Id"));
                                m.setAdsTitle(jObject.optString("Title"));
                                m.setAdsContent(jObject.optString("Content"));
                                m.setAdsImageUrl(jObject.optString("Image"));
                                m.setAdsLink(jObject.optString("Link"));
                                m.setAdsAddTime(UtilityCommon.stringParseDate(jObject.optString("Date")));
                                returnValue.add(m);
                            }
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(message)) {
                        AppApplication.toaskMessage(message);
                    }
                }
            }
        }
        // Cache fresh results locally; otherwise fall back to the cached ones
        this.startWritableDatabase(false);
        if (returnValue != null && returnValue.size() > 0) {
            // deleteAll runs before insertList so the table holds only the latest download, with
            // no stale ads mixed in.
            this.deleteAll();
            this.insertList(returnValue);

        } else {
            // The stored rows replace the null or empty result, so an offline call still returns
            // the last saved ads.
            returnValue = this.queryList();
        }
        this.closeDatabase();
        return returnValue;
    }


}
