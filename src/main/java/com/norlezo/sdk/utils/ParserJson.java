/*
 * Converts between server JSON and SDK objects: one method turns a user-info JSON string into a
 * DataUserInfo, the other serialises a parameter map into a JSON string.
 */
package com.norlezo.sdk.utils;

import android.text.TextUtils;

import com.norlezo.sdk.model.DataUserInfo;
import com.norlezo.sdk.utils.DataConfig.UserInfoKey;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserJson {

    private static String TAG = "ParserJson";

    /**
     * Never returns null: fields are filled only when all five keys exist and the uid is
     * non-empty, otherwise the object stays cleared.
     */
    public static DataUserInfo parserUserJson(String userInfoString) {
        DataUserInfo userInfo = new DataUserInfo();
        userInfo.clear();
        try {
            JSONObject userJson = new JSONObject(userInfoString);

            // getString throws for any missing key, so every field must be present before any is
            // copied.
            String uid = userJson.getString(UserInfoKey.UID);
            String token = userJson.getString(UserInfoKey.TOKEN);
            String user_name = userJson.getString(UserInfoKey.USERNAME);
            String avatar = userJson.getString(UserInfoKey.AVATAR);
            String phone_num = userJson.getString(UserInfoKey.PHONE_NUM);

            if (!TextUtils.isEmpty(uid)) {
                userInfo.userName = user_name;
                userInfo.uid = uid;
                userInfo.token = token;
                userInfo.avatar = avatar;
                userInfo.phoneNum = phone_num;
                if (!TextUtils.isEmpty(userInfo.phoneNum)) {
                    userInfo.isBindPhone = true;
                }
            }
        } catch (Exception e) {
            // Null input and malformed JSON also land here.
            userInfo.clear();
        }
        return userInfo;
    }

    public static String parseMapJSON(Map<String, Object> params) {

        JSONObject jsonObject = new JSONObject();

        Set<String> keyset = params.keySet();

        for (String key : keyset) {
            try {
                // In org.json a null value removes the key, so such entries are left out; a value
                // the object rejects, such as a non-finite number, is logged and skipped.
                jsonObject.put(key, params.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObject.toString();
    }
}
