/*
 * Helpers for app update checks. They read the installed version code or name, compare dotted
 * version strings and read the package name and version of a downloaded APK. saveFileLength and
 * hasDownLoad work as a pair through a "fileLength" file in the APK's directory: the first records
 * the APK's byte length, and the second treats the APK as complete when its length matches and its
 * version is newer. A separate helper returns an MD5 hex digest of a string.
 */
package com.velnono.lib.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.velnono.lib.base.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.litepal.util.LogUtil;

/**
 * 检测版本更新 apk包信息
 */
public class VersionUtils {

    static boolean hasversion;


    /**
     * 获取本地app的版本号
     *
     * @param context 上下文对象
     * @return int versionCode：版本号
     */

    public static int getLocalVersion(Context context) {
        // Returns 0 when the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            LogUtil.d("TAG", versionCode + "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getLocalVersionName(Context context) {
        // Returns "" when the package lookup fails, and may return null if the package declares no
        // version name.
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            LogUtil.d("TAG", versionName + "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 版本控制检查
     */
    public static boolean hasNewVersion(String local_version, String remote_version) {

        if (android.text.TextUtils.isEmpty(remote_version) || android.text.TextUtils.isEmpty(local_version)) {
            return false;
        }
        String[] newVersion = remote_version.split("\\.");
        String[] oldVersion = local_version.split("\\.");
        if (oldVersion.length < newVersion.length) {
            return true;
        }
        return compareVersion(newVersion, oldVersion, 0);
    }

    /**
     * Recurses one part at a time and stops at the first unequal part. Reaching the end of
     * newVersion means every compared part was equal, which gives false.
     */
    private static boolean compareVersion(String[] newVersion, String[] oldVersion, int index) {
        if (index >= newVersion.length) {
            return false;
        }
        if (Integer.parseInt(newVersion[index]) > Integer.parseInt(oldVersion[index])) {
            return true;
        } else if (Integer.parseInt(newVersion[index]) < Integer.parseInt(oldVersion[index])) {
            return false;
        } else {
            return compareVersion(newVersion, oldVersion, index + 1);
        }
    }

    /**
     * @return boolean true支持强制升级，false不支持强制升级
     * @param newVersion
     * @param oldVersion
     * @Title: isForcedUpgrade
     * @Description: 是否支持强制升级 版本号的前两位有升高（ x.y.z 中 x 或 y ）
     */

    public static boolean isForcedUpgrade(String newVersion, String oldVersion) {

        if (android.text.TextUtils.isEmpty(newVersion) || android.text.TextUtils.isEmpty(oldVersion)) {
            return false;
        }
        String[] oldV = oldVersion.split("\\.");
        String[] newV = newVersion.split("\\.");
        if (Integer.parseInt(newV[0]) > Integer.parseInt(oldV[0])) {
            return true;
        } else if (Integer.parseInt(newV[0]) == Integer.parseInt(oldV[0])) {
            if (Integer.parseInt(newV[1]) > Integer.parseInt(oldV[1])) {
                return true;
            }
        }
        return false;

    }

    /**
     * @param filepath      文件路径
     * @return String[] filePkg[0]包名 filePkg[1]版本号
     * @Title: GetApkInfo
     * @Description: 获取app包名与版本号
     */
    public static String[] GetApkInfo(String filepath) {
        // Parses the archive without installing it, and returns null when the file cannot be read
        // as a package.
        PackageManager pm = BaseApplication.getContext().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(filepath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            String[] filePkg = new String[]{null, null};
            filePkg[0] = info.applicationInfo.packageName;
            filePkg[1] = info.versionName;
            return filePkg;
        }

        return null;
    }

    /**
     * 将文件大小保存到apk文件同目录
     *
     * @param filepath
     */
    public static void saveFileLength(String filepath) {

        // A missing APK is skipped silently, and write errors are only printed.
        File updateFile = new File(filepath);
        if (!updateFile.exists()) {
            return;
        }

        String dirpath = updateFile.getParent();
        File lengthFile = new File(dirpath, "fileLength");

        FileWriter fw;
        try {
            fw = new FileWriter(lengthFile);
            // The length is stored as decimal text, which hasDownLoad parses back.
            fw.write(String.valueOf(updateFile.length()));
            fw.flush();
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static boolean hasDownLoad(String filepath) {

        File updateFile = new File(filepath);
        if (!updateFile.exists()) {
            return false;
        }

        String dirpath = updateFile.getParent();
        File lengthFile = new File(dirpath, "fileLength");
        if (!lengthFile.exists()) {
            return false;
        }

        // The buffer starts as zeros, so the digits end at the first zero byte found by the loop
        // below.
        byte[] tmp = new byte[50];
        try {
            FileInputStream in = new FileInputStream(lengthFile);
            while (in.read(tmp) != -1) {
                in.read(tmp);
            }
            in.close();
            int i;
            for (i = 0; i < tmp.length; i++) {
                if (tmp[i] == 0) {
                    break;
                }
            }

            long file_length = Long.parseLong(new String(tmp, 0, i));
            // Only a file of the recorded length whose version is newer than the installed one
            // counts as downloaded. Any exception, including a null from GetApkInfo, falls through
            // to false.
            if (file_length == updateFile.length()) {
                String[] filePkg = GetApkInfo(filepath);
                return hasNewVersion(getLocalVersionName(BaseApplication.getContext()), filePkg[1]);
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * @param data
     * @return String
     * @Title: getMD5String
     * @Description: 生成MD5校验码
     */
    public static String getMD5String(String data) {
        // Produces 32 lowercase hex characters; a byte below 16 gets a leading "0" so every byte
        // takes two characters. On an exception it returns "", and a null data throws
        // NullPointerException.
        try {
            // 创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // 计算后获得字节数组,这就是那128位了
            byte[] bytes = messageDigest.digest(data.getBytes("UTF-8"));
            // 把数组每一字节换成16进制连成md5字符串
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            int digital;
            for (byte b : bytes) {
                digital = b & 0xFF;
                if (digital < 16) {
                    builder.append("0");
                }
                builder.append(Integer.toHexString(digital));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void uploadDeviceMsg() {
    }

}
