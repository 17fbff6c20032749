/*
 * Reads a JSON object of share parameters from the ZIP comment of the installed package file. If
 * there is none, it falls back to clipboard text of the form "JYYL:" followed by Base64 JSON.
 * getPackType and getPackCid read one integer field from that object, and getShareParams hands the
 * whole object to a callback. All three share the cached _jsonobj: the first call that parses a
 * non-empty comment fills it, and later calls answer from it without reopening the file. Clipboard
 * results are never cached.
 */
package com.velnono.lib.base.manager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Base64;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareManager {
    /**
     * Created when the class loads; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static ShareManager _instance = new ShareManager();
    private final String SHARE_PREFIX = "JYYL:";
    /**
     * The parsed ZIP comment, null until a non-empty comment parses as JSON; a comment that fails
     * to parse leaves it null, so each later call reads the file again.
     */
    private JSONObject _jsonobj = null;
    private ShareManager() {
    }
    public static ShareManager getInstance() {
        return _instance;
    }

    /**
     * Returns "packtype" as an int, or 0 when the comment is empty, unreadable, not JSON or lacks
     * the key; for {"packtype":"3"} the result is 3, and getString also returns a numeric JSON
     * value as text.
     */
    public int getPackType(Context ctx) {
        if (_jsonobj != null) {
            try {
                return Integer.parseInt(_jsonobj.getString("packtype"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0;
        }
        String path = ctx.getPackageResourcePath();
        System.out.println("path===" + path);
        File file;
        String comment = "";
        try {
            file = new File(path);
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            ZipStream zipStream = new ZipStream(raf);
            comment = zipStream.getComment();
            raf.close();
            System.out.println("zip comment = " + comment);
        } catch (Exception e) {
            System.out.println( e.toString());
        }
        if (!"".equals(comment)) {
            System.out.println("ZIP注释内容：" + comment);
            try {
                _jsonobj = new JSONObject(comment);
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
            try {
                return Integer.parseInt(_jsonobj.getString("packtype"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0;
        }
        return 0;
    }


    /**
     * Same lookup as getPackType but for the "cid" key; whichever of the two runs first fills the
     * shared cache.
     */
    public int getPackCid(Context ctx) {
        if (_jsonobj != null) {
            try {
                return Integer.parseInt(_jsonobj.getString("cid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0;
        }
        String path = ctx.getPackageResourcePath();
        System.out.println("path===" + path);
        File file;
        String comment = "";
        try {
            file = new File(path);
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            ZipStream zipStream = new ZipStream(raf);
            comment = zipStream.getComment();
            raf.close();
            System.out.println("zip comment = " + comment);
        } catch (Exception e) {
            System.out.println( e.toString());
        }
        if (!"".equals(comment)) {
            System.out.println("ZIP注释内容：" + comment);
            try {
                _jsonobj = new JSONObject(comment);
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
            try {
                return Integer.parseInt(_jsonobj.getString("cid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0;
        }
        return 0;
    }

    public interface IShareParamCallBack {
        void onShareParams(JSONObject value);
    }

    /**
     * Tries the cache, then the ZIP comment, then the clipboard, and with a non-null callback
     * calls it exactly once with the object or null. The cache shortcut needs a callback, so with
     * a null callback the comment is still read and cached, and the method then returns before the
     * clipboard step.
     */
    public void getShareParams(Context ctx, IShareParamCallBack callBack) {
        if (_jsonobj!=null && callBack != null) {
            callBack.onShareParams(_jsonobj);
            return;
        }
        String path = ctx.getPackageResourcePath();
        System.out.println("path===" + path);
        File file;
        String comment = "";
        try {
            file = new File(path);
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            ZipStream zipStream = new ZipStream(raf);
            comment = zipStream.getComment();
            raf.close();
            System.out.println("zip comment = " + comment);
        } catch (Exception e) {
            System.out.println( e.toString());
        }


        if (!"".equals(comment)) {
            System.out.println("ZIP注释内容：" + comment);
            JSONObject data = null;
            try {
                // Fills the shared cache and the local reference in one step, so later calls skip
                // the file.
                data = _jsonobj = new JSONObject(comment);
                if (callBack != null) {
                    callBack.onShareParams(data);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached only when the comment was empty or not valid JSON.
        if (callBack == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager)ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();//获取剪贴板对象
        if (clip != null) {
            ClipData.Item item = clip.getItemAt(0);
            if (item == null || item.getText() == null) {
                callBack.onShareParams(null);
                return;
            }
            String text = item.getText().toString();
            // The text must start with the prefix at index 0; ordinary copied text falls through
            // to a null callback, and only the first clipboard item is checked.
            if (text != "" && text.indexOf(SHARE_PREFIX) == 0) {
                notifyCallback(callBack, text);
                return;
            }
        }
        callBack.onShareParams(null);
    }

    /**
     * Strips the prefix, Base64-decodes the rest as UTF-8 text and parses it as JSON. A Base64 or
     * JSON parse failure delivers null to the callback.
     */
    private void notifyCallback(IShareParamCallBack callBack, String text) {
        if (callBack == null) {
            return;
        }
        String param = text.substring(SHARE_PREFIX.length());
        String decodestr = "";
        try {
            // Invalid Base64 throws IllegalArgumentException and leaves decodestr as "", which
            // then fails the JSON parse and yields null; for example "JYYL:e30=" decodes to "{}",
            // an empty object.
            byte[] decodeData = Base64.decode(param.getBytes("utf-8"), Base64.DEFAULT);
            decodestr = new String(decodeData, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        JSONObject json = null;
        try {
            json = new JSONObject(decodestr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBack.onShareParams(json);
    }

    /**
     * True only when the FLAG_DEBUGGABLE bit is set; any exception while reading the flags gives
     * false.
     */
    public static boolean isDebug(Context ctx) {
        try {
            ApplicationInfo info= ctx.getApplicationInfo();
            if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            }
            return false;
        } catch (Exception ee ) {
        }
        return false;
    }
}
