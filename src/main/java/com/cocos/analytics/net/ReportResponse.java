/*
 * Posts analytics logs to the configured report URL and keeps helpers for network checks, hashing
 * and session bookkeeping. postLog Base64-encodes a body, prefixes a SHA-1-based signature, POSTs
 * it and parses the reply into a ReportResponse; the reply's status code drives isOk and
 * isValidRequest. Session state lives in StoreEngine under two keys. createSession writes
 * session_id and stamps pause_time through saveSessionTime, and isSessionExpired compares that
 * stamp with the current time.
 */
package com.cocos.analytics.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportResponse {
    private int statusCode = 0;

    /**
     * Throws JSONException if the text is not JSON or lacks an integer status. Only codes 101 to
     * 104 are logged; any other code, including unknown ones, is accepted without a message.
     */
    public ReportResponse(String rawStr) throws JSONException {
        JSONObject jsonObj = new JSONObject(rawStr);
        statusCode = jsonObj.getInt("status");

        String errMsg = "";
        switch (statusCode) {
            case 0:
                // OK
                break;
            case 101:
                errMsg = "missing appID";
                break;
            case 102:
                errMsg = "app not exist";
                break;
            case 103:
                errMsg = "app sign error";
                break;
            case 104:
                errMsg = "json format invalid";
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(errMsg)) {
            LogUtil.error("response failed: " + errMsg);
        }
    }

    static String sha1(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(str.getBytes());
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF maps a negative byte into 0 to 255, and the zero pad keeps two
                // digits per byte. For example, byte 0x0A gives "0a" rather than "a", so the
                // 20-byte digest becomes 40 hex characters.
                String n = Integer.toHexString(digest[i] & 0xFF);
                if (n.length() < 2) {
                    sb.append(0);
                }
                sb.append(n);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Checks whether the network is available.
     *
     * @param context The current context.
     * @return boolean Whether the network is available.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            LogUtil.error("context is null");
            return false;
        }
        // Returns true only when INTERNET and ACCESS_NETWORK_STATE are both granted, the
        // connectivity service exists and the active network reports available. Every other path
        // returns false, and a missing permission is logged by name.
        if (hasPermission(context, "android.permission.INTERNET")) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return false;
            } else {
                if (hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                    NetworkInfo info = connectivity.getActiveNetworkInfo();
                    if (info != null && info.isAvailable()) {
                        return true;
                    } else {
                        LogUtil.warn("Network is not available.");
                    }
                } else {
                    LogUtil.error(
                            "android.permission.ACCESS_NETWORK_STATE"
                                    + " permission should be added into AndroidManifest.xml.");
                    return false;
                }
            }
        } else {
            LogUtil.error(
                    "android.permission.INTERNET"
                            + " permission should be added into AndroidManifest.xml.");
            return false;
        }

        return false;
    }

    static boolean hasPermission(Context context, String permission) {
        // A null context or an empty permission name counts as not granted.
        if ((context == null) || (permission.equals(""))) {
            LogUtil.warn("Incorrect permission");
            return false;
        }
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        int result = pm.checkPermission(permission, packageName);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public static ReportResponse postLog(String body) {
        LogUtil.debug("post log: " + body);

        try {
            URL url = new URL(Config.getReportUrl());
            HttpURLConnection uc = (HttpURLConnection) url.openConnection();
            uc.setRequestMethod("POST");
            uc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            // Waits up to 10 s to connect and 5 s on reads. A timeout raises an exception that is
            // caught below, and the method returns null.
            uc.setReadTimeout(5000);
            uc.setConnectTimeout(10000);
            uc.setDoOutput(true);
            uc.connect();

            DataOutputStream dos = new DataOutputStream(uc.getOutputStream());
            // Base64.DEFAULT inserts line breaks into long output.
            String encData = Base64.encodeToString(body.getBytes(), Base64.DEFAULT);
            // The posted body is the first 32 of the 40 hex characters of SHA-1 over the encoded
            // data followed by the sign secret, with the encoded data appended directly after
            // them.
            String sign = sha1(encData + Config.getSignSecret()).substring(0, 32) + encData;
            dos.writeBytes(sign);
            dos.flush();
            dos.close();

            int resCode = uc.getResponseCode();
            // Only HTTP 200 is parsed, with lines joined without separators. Any other status, an
            // I/O failure or an unparsable reply returns null, so callers must check for null.
            if (HttpURLConnection.HTTP_OK == resCode) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(uc.getInputStream(), "UTF-8"));
                StringBuilder sbdr = new StringBuilder();
                String readLine = null;
                while ((readLine = reader.readLine()) != null) {
                    sbdr.append(readLine);
                }
                reader.close();

                return new ReportResponse(sbdr.toString());
            } else {
                LogUtil.error("response code = " + resCode);
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return null;
    }

    /**
     * 判断session是否已过期
     * 若当前时间距离存储的pause_time大于1小时，则认为该session已过期
     *
     * @param context 上下文
     */
    public static boolean isSessionExpired(Context context) {
        // Times are whole seconds. A stored 0 means no pause time was ever saved and never counts
        // as expired. For example, pause_time 1000 and now 4601 gives 3601 > 3600, so the session
        // is expired; now 4600 gives exactly 3600, so it is still live.
        long curTime = System.currentTimeMillis() / 1000;
        StoreEngine storeEng = new StoreEngine(context);
        long lastSaveTime = storeEng.getLong("pause_time", 0);

        if (0 != lastSaveTime) {
            if ((curTime - lastSaveTime) > 3600) {
                return true;
            }
        }

        return false;
    }

    /**
     * 生成当前会话ID并存储
     *
     * @param context 上下文
     */
    public static String createSession(Context context) {
        // The session ID is the MD5 hex of the device ID joined with the session seed. Saving the
        // time right after stamps pause_time, so the new session is not seen as expired.
        String deviceId = DeviceInfo.getDeviceId(context) + DeviceInfo.getSessionSeed();
        String sessionId = md5(deviceId);
        StoreEngine storeEng = new StoreEngine(context);
        storeEng.putString("session_id", sessionId);

        saveSessionTime(context);
        return sessionId;
    }

    private static String md5(String rawStr) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(rawStr.getBytes());
            byte[] digest = md.digest();
            StringBuilder sbdr = new StringBuilder();
            for (byte b : digest) {
                // Uses the same two-digit hex rendering as sha1, giving 32 characters for the
                // 16-byte digest.
                int cur = b & 0xff;
                if (cur < 0x10) {
                    sbdr.append("0");
                }
                sbdr.append(Integer.toHexString(cur));
            }
            return sbdr.toString();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return "";
    }

    /**
     * 存储会话时间
     *
     * @param context 上下文
     */
    public static void saveSessionTime(Context context) {
        StoreEngine storeEng = new StoreEngine(context);
        storeEng.putLong("pause_time", System.currentTimeMillis() / 1000);
    }

    public boolean isOk() {
        return statusCode == 0;
    }

    /**
     * Unlike isOk, unknown nonzero codes still count as valid here; only the four known rejection
     * codes make a request invalid.
     */
    public boolean isValidRequest() {
        switch (statusCode) {
            case 101:
            case 102:
            case 103:
            case 104:
                return false;
            default:
                return true;
        }
    }
}
