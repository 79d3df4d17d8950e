/*
 * Keeps the signed-in user's account in sync between a remote HTTP service and a local ORM table.
 * Every network method builds a query URL from SysConfig.serverUrl plus the
 * AbViewUtil.appTypeAndVER suffix, signs it with UtilityCommon.urlSign, fetches it, and reads a
 * JSON envelope whose Status 0 means success and whose Message goes into a MessageModel. A
 * successful login or registration replaces whatever rows the table held with one new row and
 * reloads SysConfig.userInfo from it. userUpdate, userOutLogin and userActivation then read that
 * shared object for the token and write its changes back to the table. Each database access is
 * wrapped in startWritableDatabase and closeDatabase.
 */
package com.evvilio.degreeenglish.dao;

import android.text.TextUtils;

import com.ab.db.orm.dao.AbDBDaoImpl;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvilio.degreeenglish.app.AppApplication;
import com.evvilio.degreeenglish.common.AbViewUtil;
import com.evvilio.degreeenglish.common.HttpCommon;
import com.evvilio.degreeenglish.common.JsonHelper;
import com.evvilio.degreeenglish.common.LogUtils;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.UserInfoModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserInfoDao extends AbDBDaoImpl<UserInfoModel> {

    public UserInfoDao() {
        // Every instance works through the shared SysConfig.dbHelper.
        super(SysConfig.dbHelper);
    }

    /**
     * Blocking login whose result is written into the caller's messageModel: the server Status and
     * Message, or Status 9999 when Data is missing or has no Token. Returns true only when the
     * account was stored and reloaded. A null or empty response leaves messageModel untouched and
     * returns false.
     */
    public boolean userLogin(UserInfoModel userInfoModel, String simSerialNumber, String androidID, MessageModel messageModel) {
        boolean isLogin = false;
        // The password is sent as the MD5 of the plain password followed by the constant suffix,
        // so "abc" is hashed as "abcmt111". sim and device go in unencoded, and the device model
        // has its spaces removed before encoding.
        String serviceUrl = SysConfig.serverUrl + "doLogin.do?loginname=" + UtilityCommon.urlEncode(userInfoModel.getLoginName())
                + "&password=" + UtilityCommon.md5(userInfoModel.getPassWord() + "mt111") + "&security=" + UtilityCommon.urlEncode(userInfoModel.getSecurity()) + "&sim=" + simSerialNumber
                + "&device=" + androidID + AbViewUtil.appTypeAndVER + "&model=" + UtilityCommon.urlEncode(UtilityCommon.getDeviceNO().replace(" ", ""));
        // Signing runs after every parameter has been appended, so it receives the finished URL.
        serviceUrl = UtilityCommon.urlSign(serviceUrl);
        String serviceResult = HttpCommon.doGet(serviceUrl);
        if (!TextUtils.isEmpty(serviceResult)) {
            JSONObject oJson = JsonHelper.getJson(serviceResult);
            if (oJson != null) {
                // A missing Status reads as -1, so a body without one counts as failure.
                messageModel.setStatus(oJson.optInt("Status", -1));
                messageModel.setMessage(oJson.optString("Message"));
                if (messageModel.getStatus() == 0) {
                    JSONObject joo = oJson.optJSONObject("Data");
                    // jsonToUserInfoModel returns null for a missing Data object or an empty
                    // Token, and that case is reported as 9999 even though the server returned 0.
                    UserInfoModel um = jsonToUserInfoModel(joo);
                    if (um == null) {
                        messageModel.setStatus(9999);
                        messageModel.setMessage("数据有误！");
                    } else {
                        // jsonToUserInfoModel sets neither login name nor password, so both are
                        // copied from the request. isLogin 1 marks the row that
                        // getLoginUserInfoModel looks for, and the stored password is what
                        // checkLoginUserInfo later logs in with.
                        um.setIsLogin(1);
                        um.setLoginName(userInfoModel.getLoginName());
                        um.setPassWord(userInfoModel.getPassWord());
                        // The previous row is replaced, then read back, so SysConfig.userInfo
                        // holds the database copy rather than um.
                        updateUserInfoByDB(um);
                        SysConfig.userInfo = getLoginUserInfoModel();
                        isLogin = true;
                    }
                }
            }
        }
        return isLogin;
    }

    /**
     * Sends the login name as mobile unencoded, the password url-encoded, and the recommend code
     * and sponsor as recommendcode and activation. A successful result is stored exactly as in
     * userLogin. The MessageModel is built here, and its message is only shown as a toast, so
     * callers get just the boolean.
     */
    public boolean userRegister(UserInfoModel userInfoModel) {
        boolean isLogin = false;
        MessageModel messageModel = null;
        String serviceUrl = SysConfig.serverUrl + "doRegister.do?mobile=" + userInfoModel.getLoginName()
                + "&password=" + UtilityCommon.urlEncode(userInfoModel.getPassWord()) + "&security=" + UtilityCommon.urlEncode(userInfoModel.getSecurity())
                + "&recommendcode=" + UtilityCommon.urlEncode(userInfoModel.getRecommendCode()) + "&activation=" + UtilityCommon.urlEncode(userInfoModel.getSponsor())
                + AbViewUtil.appTypeAndVER;
        serviceUrl = UtilityCommon.urlSign(serviceUrl);
        String serviceResult = HttpCommon.doGet(serviceUrl);
        if (!TextUtils.isEmpty(serviceResult)) {
            JSONObject oJson = JsonHelper.getJson(serviceResult);
            if (oJson != null) {
                messageModel = new MessageModel();
                messageModel.setStatus(oJson.optInt("Status", -1));
                messageModel.setMessage(oJson.optString("Message"));
                if (messageModel.getStatus() == 0) {
                    JSONObject joo = oJson.optJSONObject("Data");
                    UserInfoModel um = jsonToUserInfoModel(joo);
                    if (um == null) {
                        messageModel.setStatus(9999);
                        messageModel.setMessage("数据有误！");
                    } else {
                        um.setIsLogin(1);
                        um.setLoginName(userInfoModel.getLoginName());
                        um.setPassWord(userInfoModel.getPassWord());
                        updateUserInfoByDB(um);
                        SysConfig.userInfo = getLoginUserInfoModel();
                        isLogin = true;
                    }
                }
            }
        }
        // messageModel stays null when the response is empty or not JSON, so no toast appears in
        // that case. The 9999 message is toasted like any server message.
        if (messageModel != null && !TextUtils.isEmpty(messageModel.getMessage()))
            AppApplication.toaskMessage(messageModel.getMessage());
        return isLogin;
    }

    /**
     * 更新用户信息
     *
     * @param updateType    1修改昵称 2修改邮箱 3修改密码 4修改用户名
     */
    public boolean userUpdate(UserInfoModel userInfoModel, int updateType, MessageModel messageModel) {
        // SysConfig.userInfo must be non-null because its token starts the URL.
        boolean isUpdate = false;
        String serviceUrl = SysConfig.serverUrl + "doMyInfo.do?Token=" + SysConfig.userInfo.getUserToken()
                + AbViewUtil.appTypeAndVER;
        // An updateType outside 1 to 4 adds no Mode, but the request is still sent, and a Status 0
        // reply rewrites the stored user without changes.
        switch (updateType) {
            case 1:
                serviceUrl += "&Mode=changename&name=" + UtilityCommon.urlEncode(userInfoModel.getNickName());
                break;
            case 2:
                serviceUrl += "&Mode=changeemail&email=" + UtilityCommon.urlEncode(userInfoModel.getUserEmail());
                break;
            case 3:
                // For a password change the old password is read from getPassWord and the new one
                // from getRecommendCode. Both are sent url-encoded, together with security.
                serviceUrl += "&Mode=changepass&opassword=" + UtilityCommon.urlEncode(userInfoModel.getPassWord())
                        + "&npassword=" + UtilityCommon.urlEncode(userInfoModel.getRecommendCode())
                        + "&security=" + UtilityCommon.urlEncode(userInfoModel.getSecurity());
                break;
            case 4:
                // The new mobile number is taken from getLoginName and sent unencoded, along with
                // the current password.
                serviceUrl += "&Mode=changemobile&opassword=" + UtilityCommon.urlEncode(userInfoModel.getPassWord())
                        + "&mobile=" + userInfoModel.getLoginName()
                        + "&security=" + UtilityCommon.urlEncode(userInfoModel.getSecurity());
                break;
        }
        serviceUrl = UtilityCommon.urlSign(serviceUrl);
        String serviceResult = HttpCommon.doGet(serviceUrl);
        if (!TextUtils.isEmpty(serviceResult)) {
            JSONObject oJson = JsonHelper.getJson(serviceResult);
            if (oJson != null) {
                messageModel.setStatus(oJson.optInt("Status", -1));
                messageModel.setMessage(oJson.optString("Message"));
                // The cached user changes only after Status 0, and only the one field that belongs
                // to the chosen mode is copied from the request.
                if (messageModel.getStatus() == 0) {
                    isUpdate = true;
                    switch (updateType) {
                        case 1:
                            SysConfig.userInfo.setNickName(userInfoModel.getNickName());
                            break;
                        case 2:
                            SysConfig.userInfo.setUserEmail(userInfoModel.getUserEmail());
                            break;
                        case 3:
                            // A password change logs the user out locally and clears the stored
                            // password. Afterwards getLoginUserInfoModel and checkLoginUserInfo
                            // find no logged-in row.
                            SysConfig.userInfo.setIsLogin(0);
                            SysConfig.userInfo.setPassWord("");
                            break;
                        case 4:
                            SysConfig.userInfo.setLoginName(userInfoModel.getLoginName());
                            break;
                    }
                    // The modified shared object is written back so that later reads of the table
                    // see the change.
                    startWritableDatabase(false);
                    update(SysConfig.userInfo);
                    closeDatabase();
                }
            }
        }
        return isUpdate;
    }

    /**
     * 退出账号
     */
    public boolean userOutLogin() {
        // Logs out locally without any server call. The in-memory flag is cleared even when update
        // affects no row, and the result is true only when at least one row changed.
        startWritableDatabase(false);
        SysConfig.userInfo.setIsLogin(0);
        boolean result = update(SysConfig.userInfo) > 0;
        closeDatabase();
        return result;
    }

    /**
     * Missing keys become "" or 0 through the opt getters. The method returns null for a null
     * object or an empty Token, which callers treat as bad data.
     */
    public UserInfoModel jsonToUserInfoModel(JSONObject joo) {
        UserInfoModel um = null;
        if (joo != null) {
            um = new UserInfoModel();
            um.setUserToken(joo.optString("Token"));
            um.setNickName(joo.optString("UserName"));
            um.setUserEmail(joo.optString("Email"));
            um.setRecommendCode(joo.optString("RecommendCode"));
            um.setSponsor(joo.optString("Sponsor"));
            um.setIsActived(joo.optInt("IsActive"));
            um.setCardPrice(joo.optInt("CardPrice"));
            if (TextUtils.isEmpty(um.getUserToken())) {
                um = null;
            }
        }
        return um;
    }

    public void updateUserInfoByDB(UserInfoModel userInfoModel) {
        startWritableDatabase(false);
        // Deleting everything before the insert leaves exactly one user row in the table.
        deleteAll();
        insert(userInfoModel);
        closeDatabase();
    }

    /**
     * Returns the first stored row whatever its login flag, or null when the table is empty.
     */
    public UserInfoModel getLocalUserInfoModel() {
        UserInfoModel um = null;
        startWritableDatabase(false);
        List<UserInfoModel> ulm = queryList();
        closeDatabase();
        if (ulm != null && ulm.size() > 0)
            um = ulm.get(0);
        return um;
    }

    public UserInfoModel getLoginUserInfoModel() {
        UserInfoModel um = null;
        startWritableDatabase(false);
        // Matches only rows whose isLogin is "1", so after a logout or a password change this
        // returns null.
        List<UserInfoModel> ulm = queryList("isLogin=?", new String[]{"1"});
        closeDatabase();
        if (ulm != null && ulm.size() > 0)
            um = ulm.get(0);
        return um;
    }

    /**
     * 使用本地已登录的用户重新向服务器登录
     */
    public boolean checkLoginUserInfo() {
        // Logs in again with the stored name and password, with security, sim and device left
        // empty. No request is made when nobody is logged in, and server messages are dropped
        // because the MessageModel is local.
        boolean isLogin = false;
        UserInfoModel um = getLoginUserInfoModel();
        if (um != null) {
            MessageModel messageModel = new MessageModel();
            um.setSecurity("");
            isLogin = userLogin(um, "", "", messageModel);
        }
        return isLogin;
    }

    /**
     * 刷新用户信息
     */
    private void upDateUser(final UserInfoModel userInfoModel, String simSerialNumber, String androidID, final MessageModel messageModel) {
        // Builds the same login URL as userLogin but sends it through the Volley queue as an
        // asynchronous POST. The method returns at once, and the error listener does nothing.
        String serviceUrl = SysConfig.serverUrl + "doLogin.do?loginname=" + UtilityCommon.urlEncode(userInfoModel.getLoginName())
                + "&password=" + UtilityCommon.md5(userInfoModel.getPassWord() + "mt111") + "&security=" + UtilityCommon.urlEncode(userInfoModel.getSecurity()) + "&sim=" + simSerialNumber
                + "&device=" + androidID + AbViewUtil.appTypeAndVER + "&model=" + UtilityCommon.urlEncode(UtilityCommon.getDeviceNO().replace(" ", ""));
        serviceUrl = UtilityCommon.urlSign(serviceUrl);
        // Only the endpoint is logged, not the signed query string.
        LogUtils.logDebug("volly的接口地址" + SysConfig.serverUrl + "doLogin.do");

        StringRequest request = new StringRequest(Request.Method.POST, serviceUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String serviceResult) {
                // Only the response length is logged, 0 for null.
                LogUtils.logDebug("volly的接口访问结果" + (serviceResult == null ? 0 : serviceResult.length()));
                if (!TextUtils.isEmpty(serviceResult)) {
                    JSONObject oJson = JsonHelper.getJson(serviceResult);
                    if (oJson != null) {
                        messageModel.setStatus(oJson.optInt("Status", -1));
                        messageModel.setMessage(oJson.optString("Message"));
                        if (messageModel.getStatus() == 0) {
                            JSONObject joo = oJson.optJSONObject("Data");
                            UserInfoModel um = jsonToUserInfoModel(joo);
                            if (um == null) {
                                messageModel.setStatus(9999);
                                messageModel.setMessage("数据有误！");
                            } else {
                                um.setIsLogin(1);
                                um.setLoginName(userInfoModel.getLoginName());
                                um.setPassWord(userInfoModel.getPassWord());
                                updateUserInfoByDB(um);
                                // This runs in the response callback, and SysConfig.userInfo is
                                // replaced by a freshly loaded object, so references taken earlier
                                // keep the old values.
                                SysConfig.userInfo = getLoginUserInfoModel();
                            }
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Every value travels in the URL query, so the POST body parameters are empty.
                return new HashMap<String, String>();
            }
        };
        // Because pending requests with the same tag are cancelled before this one is added, only
        // the latest refresh stays queued.
        request.setTag("userDate");
        AppApplication.getHttpQueues().cancelAll("userDate");
        AppApplication.getHttpQueues().add(request);
    }

    /**
     * Non-blocking counterpart of checkLoginUserInfo. The stored row and SysConfig.userInfo change
     * later, when the response arrives, and nothing is sent if nobody is logged in.
     */
    public void upDateUserInfo() {
        UserInfoModel um = getLoginUserInfoModel();
        if (um != null) {
            MessageModel messageModel = new MessageModel();
            um.setSecurity("");
            upDateUser(um, "", "", messageModel);
        }
    }

    /**
     * 忘记密码
     */
    public boolean userForgetPassword(String userPhone, String checkNum) {
        // Sends the phone and check code unencoded and returns true on Status 0. Any other status
        // toasts the server message if there is one, and an empty or unparsable response returns
        // false without a message.
        boolean isSubmit = false;
        String serviceUrl = SysConfig.serverUrl + "doForgot.do?loginname=" + userPhone
                + "&security=" + checkNum
                + AbViewUtil.appTypeAndVER;
        serviceUrl = UtilityCommon.urlSign(serviceUrl);
        String serviceResult = HttpCommon.doGet(serviceUrl);
        if (!TextUtils.isEmpty(serviceResult)) {
            JSONObject oJson = JsonHelper.getJson(serviceResult);
            if (oJson != null) {
                MessageModel messageModel = new MessageModel();
                messageModel.setStatus(oJson.optInt("Status", -1));
                messageModel.setMessage(oJson.optString("Message"));
                if (messageModel.getStatus() == 0)
                    isSubmit = true;
                else if (!TextUtils.isEmpty(messageModel.getMessage()))
                    AppApplication.toaskMessage(messageModel.getMessage());

            }
        }
        return isSubmit;
    }

    public boolean userActivation(String activationCode, MessageModel messageModel) {
        boolean isActivation = false;
        // Needs SysConfig.userInfo for the token, and the activation code is appended unencoded.
        // On Status 0 the cached user is marked activated and saved.
        String serviceUrl = SysConfig.serverUrl + "doActivtion.do?Token=" + SysConfig.userInfo.getUserToken()
                + "&Activation=" + activationCode
                + AbViewUtil.appTypeAndVER;
        serviceUrl = UtilityCommon.urlSign(serviceUrl);
        String serviceResult = HttpCommon.doGet(serviceUrl);
        if (!TextUtils.isEmpty(serviceResult)) {
            JSONObject oJson = JsonHelper.getJson(serviceResult);
            if (oJson != null) {
                messageModel.setStatus(oJson.optInt("Status", -1));
                messageModel.setMessage(oJson.optString("Message"));
                if (messageModel.getStatus() == 0) {
                    isActivation = true;
                    SysConfig.userInfo.setIsActived(1);
                    startWritableDatabase(false);
                    update(SysConfig.userInfo);
                    closeDatabase();
                }
            }
        }
        return isActivation;
    }

}
