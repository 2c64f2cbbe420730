/*
 * Guards the native recognizer with a licence check and loads its data from a raw resource.
 * initRecognizer chooses a path by app key length: keys of 26 or more characters go straight to
 * initNative. Shorter keys are checked against cached server auth info, which is fetched
 * synchronously when missing or invalid and refreshed in the background otherwise. verifyAuthInfo
 * checks that JSON and stores its secret, which initNative then receives as the key. initialized
 * and authResult are static, so their values are shared across instances until releaseRecognizer.
 */
package com.pelrofen.businesscertificatesdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;

import org.json.JSONObject;

public abstract class ISBaseSDK {
    /**
     * Static, so once any instance initializes successfully, later initRecognizer calls skip all
     * work and return the stored authResult.
     */
    private static boolean initialized = false;
    public static final int AUTH_SUCCESS = 0;
    public static final int ERROR_APP_KEY = -1;
    public static final int ERROR_APP_INFO = -2;
    public static final int ERROR_EXPIRED = -3;
    public static final int ERROR_NOT_RECOGNIZABLE = -101;//not recognizable;
    public static final int ERROR_NO_TEXT = -102;
    public static final int ERROR_UNSUPPORT_CARD = -103;
    public static final int ERROR_OTHER = -104;
    /**
     * Result of the last completed initRecognizer check. A null appKey returns early and leaves
     * this value unchanged.
     */
    private static int authResult = AUTH_SUCCESS;
    /**
     * Overwritten by each verifyAuthInfo call with the JSON secret. On the short-key path it is
     * the key passed to initNative.
     */
    private String secret = "";

    abstract int initNative(Context ctx, FileDescriptor fd, long offset, long length, String appKey);

    abstract void destroyNative();

    /**
     * init recognizer; once it has succeeded, later calls return the stored result
     *
     * @param ctx
     * @param rawResId the raw resource id handed to the native library
     * @param appKey
     * @return AUTH_SUCCESS if init succeeded
     * ERROR_APP_KEY if the appKey is null
     * ERROR_APP_INFO if the stored secret does not match the app signature
     * ERROR_EXPIRED if the licence is expired
     * ERROR_OTHER if other error.
     */
    public int initRecognizer(final Application ctx, final int rawResId, final String appKey) {
        // A failed result does not set initialized, so a later call repeats the full check.
        if (!initialized) {
            if (appKey == null) {
                return ERROR_APP_KEY;
            }
            int authResult;
            // Keys shorter than 26 characters take the server-checked path; longer ones go
            // directly to the native library.
            if (appKey.length() < 26) {
                final String packageName = ctx.getPackageName();
                final SharedPreferences sp = ctx.getSharedPreferences("ISBaseSDK", 0);
                final String signature = getSignature(ctx, packageName);
                final String authInfo = sp.getString("AUTHINFO", null);
                // Missing or empty cached info counts as expired, which forces a synchronous
                // server request.
                boolean expired = true;
                if (!TextUtils.isEmpty(authInfo)) {
                    expired = (verifyAuthInfo(authInfo, signature) != AUTH_SUCCESS);
                }
                if (expired) {
                    authResult = reportUsage(ctx, packageName, appKey, signature, sp);
                } else {
                    // The cached info verified, so init proceeds at once and the server report
                    // runs on its own thread. Its reply refreshes the stored AUTHINFO for later
                    // calls.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            reportUsage(ctx, packageName, appKey, signature, sp);
                        }
                    }).start();
                    authResult = AUTH_SUCCESS;
                }
                if (authResult == AUTH_SUCCESS) {
                    // Passes the secret set by the preceding verifyAuthInfo call, not the app key.
                    initFromRawResource(ctx, rawResId, this.secret);
                }
            } else {
                authResult = initFromRawResource(ctx, rawResId, appKey);
            }
            ISBaseSDK.authResult = authResult;
            if (authResult == AUTH_SUCCESS) {
                ISBaseSDK.initialized = true;
            }
        }
        return ISBaseSDK.authResult;
    }

    private int initFromRawResource(final Application ctx, final int rawResId, final String appKey) {
        // The descriptor covers the package file, so the start offset and length locate the
        // resource's bytes within it.
        final AssetFileDescriptor afd = ctx.getResources().openRawResourceFd(rawResId);
        try {
            return initNative(ctx, afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), appKey);
        } finally {
            try {
                afd.close();
            } catch (final IOException e) {
                //ignore
            }
        }
    }


    /**
     * Returns AUTH_SUCCESS, the JSON error code, ERROR_APP_INFO, ERROR_EXPIRED, or ERROR_OTHER if
     * parsing throws. Missing fields fall back to the opt defaults: no error field gives 0, which
     * is success, but no deadLine gives 0, which is always expired.
     */
    private int verifyAuthInfo(final String authInfo, final String packageSignature) {
        try {
            final JSONObject jo = new JSONObject(authInfo);
            final int error = jo.optInt("error");
            final String secret = jo.optString("secret");
            final long deadLine = jo.optLong("deadLine");
            // Stored before any check, so even info that is rejected replaces the secret.
            this.secret = secret;
            // Converted to seconds, so deadLine is compared as a Unix time in seconds.
            final long currentTime = System.currentTimeMillis() / 1000;
            if (error != AUTH_SUCCESS) {
                return error;
            }
            if (!TextUtils.isEmpty(secret)) {
                // The secret has its colons removed and is upper-cased to match the signature's
                // hex format, e.g. "ab:cd" becomes "ABCD". An empty secret skips this check, and a
                // null signature never matches a non-empty secret.
                if (!TextUtils.equals(packageSignature, secret.replace(":", "").toUpperCase())) {
                    return ERROR_APP_INFO;
                }
            }
            if (currentTime > deadLine) {
                return ERROR_EXPIRED;
            }
            return AUTH_SUCCESS;
        } catch (final Exception e) {
            e.printStackTrace();
            return ERROR_OTHER;
        }
    }

    /**
     * POSTs the package name, device id and app key as "key:value" lines. On HTTP 200 the body is
     * cached as AUTHINFO before it is verified, so the next init reuses it. Any other status, or
     * any exception, yields ERROR_OTHER.
     */
    private int reportUsage(final Context ctx, final String packageName, final String appKey, final String signature, final SharedPreferences sp) {
        HttpURLConnection urlConnection = null;
        try {
            final String postData = "app_id:" + packageName + "\ndevice_id:" + getDeviceId(ctx, sp) + "\napp_key:" + appKey;
            final URL url = new URL("https://auth-server.example/bcr/BCRSDK_Update_Usage_2?app_key=" + appKey + "&app_id=" + packageName);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            final OutputStream os = urlConnection.getOutputStream();
            os.write(postData.getBytes());
            final int code = urlConnection.getResponseCode();
            if (code == 200) {
                final String authInfo = readStream(urlConnection.getInputStream());
                sp.edit().putString("AUTHINFO", authInfo).commit();
                return verifyAuthInfo(authInfo, signature);
            }
            return ERROR_OTHER;
        } catch (final UnknownHostException e) {
            // no network: falls through to ERROR_OTHER
        } catch (final Exception e) {
            e.printStackTrace();
            return ERROR_OTHER;
        } finally {
            // Runs on every exit, including the returns inside the try and catch blocks.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return ERROR_OTHER;
    }

    /**
     * Returns the cached DEVICEID if there is one. Otherwise it tries, in order, the telephony id,
     * a system property read by reflection, ANDROID_ID, and finally the current time in
     * milliseconds.
     */
    private String getDeviceId(final Context ctx, final SharedPreferences sp) {
        String deviceId = sp.getString("DEVICEID", null);
        if (deviceId != null) {
            return deviceId;
        }
        final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            deviceId = tm.getDeviceId();
        } catch(final Exception e) {
            e.printStackTrace();
        }
        boolean useSerial = TextUtils.isEmpty(deviceId);
        if (!useSerial) {
            // ids with more than ten '0' chars are treated as invalid
            int zeroCount = 0;
            for (final char ch : deviceId.toCharArray()) {
                if (ch == '0') {
                    zeroCount++;
                }
            }
            useSerial = zeroCount > 10;
        }
        if (useSerial) {
            try {
                final Class<?> sysPropsClass = Class.forName("android.os.SystemProperties");
                final Method method = sysPropsClass.getMethod("get", String.class);
                deviceId = (String) method.invoke(sysPropsClass, "ro.serialno");
            } catch(final Exception e) {
                //ignore
            }
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = System.currentTimeMillis() + "";
        }
        // Caches the chosen id, so later calls return the same value even when it was time-based.
        sp.edit().putString("DEVICEID", deviceId).commit();
        return deviceId;
    }

    /**
     * Hashes only the first signing certificate. Returns null if there is none or if the lookup
     * throws.
     */
    private String getSignature(final Context ctx, final String packageName) {
        try {
            final PackageManager pm = ctx.getPackageManager();
            final PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            final Signature[] ss = pi.signatures;
            if (ss.length == 0) {
                return null;
            }
            final Signature s = ss[0];
            return md5Hex(s.toByteArray());
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Produces uppercase hex with two characters per byte, so a 16-byte MD5 digest gives 32
     * characters.
     */
    private String md5Hex(final byte[] source) {
        try {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(source);
            final byte[] encryption = md.digest();
            final char[] hex = {
                    '0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
            final StringBuilder buff = new StringBuilder();
            for (final byte c : encryption) {
                // Masking after the shift removes sign extension. Byte 0xA5 is -91: -91 >> 4 is
                // -6, and -6 & 0x0f is 10, giving 'A'. Then -91 & 0x0f is 5, giving '5'.
                buff.append(hex[(c >> 4) & 0x0f]);
                buff.append(hex[c & 0x0f]);
            }
            return buff.toString();
        } catch (final Exception e) {
            // digest unavailable: return null below
        }
        return null;
    }

    /**
     * Appends "\n" after every line, including the last, whatever line endings the body used.
     */
    private static String readStream(final InputStream is) throws IOException {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        final StringBuffer sb = new StringBuffer();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line + "\n");
        }
        return sb.toString();
    }

    /**
     * Frees the native recognizer and clears initialized, so the next initRecognizer call repeats
     * the licence check; until then the stored authResult is kept.
     */
    public void releaseRecognizer() {
        destroyNative();
        initialized = false;
    }
}
