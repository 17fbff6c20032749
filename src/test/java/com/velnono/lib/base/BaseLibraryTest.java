/*
 * Runs Robolectric tests of the base library's helpers, using the Robolectric application as the
 * Context throughout. The tests cover the saved-account store and per-user settings in
 * GlobalConfig, NotifyCenter's listener dispatch, SingleClickUtil's click throttle, and the
 * number, time and version formatters. They also check ShareManager's share parameters, read first
 * from the clipboard and then from the APK's zip comment, and BitmapUtil's album lookup against a
 * fake media provider. GlobalConfig and ShareManager are singletons, so their state outlives a
 * single call. The share test therefore wipes ShareManager's cached object by reflection before
 * and after it runs.
 */
package com.velnono.lib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Base64;

import com.velnono.lib.base.bean.LoginPhoneData;
import com.velnono.lib.base.config.GlobalConfig;
import com.velnono.lib.base.manager.ShareManager;
import com.velnono.lib.base.utils.BitmapUtil;
import com.velnono.lib.base.utils.CalculateUtils;
import com.velnono.lib.base.utils.NotifyCenter;
import com.velnono.lib.base.utils.SingleClickUtil;
import com.velnono.lib.base.utils.TimeUtils;
import com.velnono.lib.base.utils.VersionUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BaseLibraryTest {
    /**
     * The one Context passed to every helper; GlobalConfig keeps its values against it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a successful login reply for one user: access token "a"+id and nickname "n"+id. For
     * example, account(1) carries nickname "n1", which the upsert test rewrites to "renamed".
     */
    private static String account(int userId) {
        return "{\"code\":0,\"data\":{\"tokenInfo\":{\"access_token\":\"a" + userId
                + "\"},\"userInfo\":{\"userId\":" + userId + ",\"nickname\":\"n" + userId + "\"}}}";
    }

    @Test
    public void savedAccountsAreUpsertedByUserIdAndTheCurrentOneIsMarked() {
        GlobalConfig config = GlobalConfig.getInstance();
        // No account has been saved yet, so the current login reads as the empty string.
        assertEquals("", config.getUserInfo(app));
        config.setUserInfo(app, account(1));
        config.setUserInfo(app, account(2));
        // Saving userId 1 again must replace its entry rather than add one. The next lines expect
        // two entries, with entry 0 carrying the new nickname and being the only one marked
        // current.
        config.setUserInfo(app, account(1).replace("n1", "renamed"));

        List<LoginPhoneData> all = config.getAllUserInfo(app);
        assertEquals(2, all.size());
        assertEquals("renamed", all.get(0).getData().getUserInfo().getNickname());
        assertTrue(all.get(0).getData().getUserInfo().isFirst());
        assertFalse(all.get(1).getData().getUserInfo().isFirst());
        all.clear(); // callers clear and refill the list they get

        // Removes by userId, so only user 1's entry remains.
        config.removeUser(app, 2);
        assertEquals(1, config.getAllUserInfo(app).size());
        // Clearing the current login empties getUserInfo but keeps the saved list; the remaining
        // entry is then no longer marked current.
        config.clearUserInfo(app);
        assertEquals("", config.getUserInfo(app));
        assertFalse(config.getAllUserInfo(app).get(0).getData().getUserInfo().isFirst());
    }

    @Test
    public void flagsStartTrueUntilSetAndPerUserValuesStartEmpty() {
        GlobalConfig config = GlobalConfig.getInstance();
        // All three flags read true before their setters run; each setter takes no value and turns
        // its flag off.
        assertTrue(config.getFirst(app) && config.getFirstBind(app) && config.isFirstBindInvite(app));
        config.setFirst(app);
        config.setFirstBind(app);
        config.setFirstBindInvite(app);
        assertFalse(config.getFirst(app) || config.getFirstBind(app) || config.isFirstBindInvite(app));

        assertEquals("", config.getSearch(app, 7));
        // The value contains separator-like characters, and the next line checks that it is stored
        // for user 7 only: user 8 still reads "".
        config.setSearch(app, 7, "a;~;,");
        assertEquals("", config.getSearch(app, 8));
        assertEquals(0, config.getNotifyID(app, 7));
        config.setNotifyID(app, 7, 3);
        assertEquals(3, config.getNotifyID(app, 7));
        // Reads 0 until setShowAdTime stores the current time, which isToday then accepts.
        assertEquals(0, config.getShowAdTime(app));
        config.setShowAdTime(app);
        assertTrue(TimeUtils.isToday(config.getShowAdTime(app)));
        config.setYoung(app, true);
        assertTrue(config.getYoung(app));
    }

    @Test
    public void notifyCenterDeliversToEveryListenerOfTheKeyUntilRemoved() {
        List<String> heard = new ArrayList<>();
        // The first callback records data and type, the second only data, so the expected list
        // shows which listener ran for which call.
        NotifyCenter.CallBack first = (data, type) -> heard.add("first " + data + " " + type);
        NotifyCenter.CallBack second = (data, type) -> heard.add("second " + data);
        NotifyCenter center = new NotifyCenter();
        center.addListen("K", first);
        center.addListen("K", second);
        // Registered under another key, so notifying "K" must not call it twice; the expected list
        // holds one "second x".
        center.addListen("OTHER", second);
        center.notify("K", "x", 1);
        // After removal, only the second listener hears "y".
        center.removeListen("K", first);
        center.notify("K", "y", 0);
        assertEquals(List.of("first x 1", "second x", "second y"), heard);
    }

    @Test
    public void singleClickLetsOneClickThroughPerInterval() throws InterruptedException {
        // Waits first so that any click recorded earlier falls outside the throttle window. The
        // test then expects true, an immediate false, and true again after 500 ms.
        Thread.sleep(500);
        assertTrue(SingleClickUtil.isFastClick());
        assertFalse(SingleClickUtil.isFastClick());
        Thread.sleep(500);
        assertTrue(SingleClickUtil.isFastClick());
    }

    @Test
    public void numbersAndTimesAreFormatted() {
        assertEquals("9999", CalculateUtils.getPeopleNum(9999));
        // 12000 gives "1.2万". The next line's 19999 gives "1.9万", not "2.0万", so getPeopleNum cuts
        // the second decimal instead of rounding it.
        assertEquals("1.2万", CalculateUtils.getPeopleNum(12000));
        assertEquals("1.9万", CalculateUtils.getPeopleNum(19999));
        assertEquals("1.23M", CalculateUtils.getMoneyDown(1230000));
        assertEquals("1.15K", CalculateUtils.getMoneyDown(1150));
        // Unlike getPeopleNum, 12500 here gives "1.3万", so the 1.25 is rounded up.
        assertEquals("1.3万", CalculateUtils.getNumForW(12500));
        Locale locale = Locale.getDefault();
        // German locale makes getSerialize use a decimal comma (1500 gives "1,5k"). The finally
        // block restores the default so later tests keep their own locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("1,5k", CalculateUtils.getSerialize(1500));
        } finally {
            Locale.setDefault(locale);
        }

        // 3725999 ms is 62 minutes and 5.999 s. The result "62:05" shows that minutes are not
        // carried into hours and that leftover milliseconds are dropped.
        assertEquals("62:05", TimeUtils.millisecondToMinute(3725999));
        // Takes seconds: 125 s is 2 minutes 5 s, padded to "02:05".
        assertEquals("02:05", TimeUtils.getTime(125));
        assertTrue(TimeUtils.isToday(System.currentTimeMillis()));
        assertFalse(TimeUtils.isToday(System.currentTimeMillis() - 86_400_000L * 366));
    }

    @Test
    public void versionsCompareSegmentBySegmentAsNumbers() {
        // Segments compare as numbers, so 10 beats 9; a plain string comparison would rank "1.9.0"
        // higher.
        assertTrue(VersionUtils.hasNewVersion("1.9.0", "1.10.0"));
        assertFalse(VersionUtils.hasNewVersion("1.0.0", "1.0.0"));
        assertFalse(VersionUtils.hasNewVersion("2.0.0", "1.9.9"));
        // An empty remote version never counts as newer.
        assertFalse(VersionUtils.hasNewVersion("1.0.0", ""));
    }

    @Test
    public void shareParamsComeFromTheClipboardAndThenFromTheApkComment() throws Exception {
        // Clears ShareManager's cached parameters so this test reads the clipboard and APK instead
        // of an earlier result. The same field is cleared again at the end.
        Field cache = ShareManager.class.getDeclaredField("_jsonobj");
        cache.setAccessible(true);
        cache.set(ShareManager.getInstance(), null);
        JSONObject[] got = new JSONObject[1];

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard payload is the prefix "JYYL:" followed by Base64 of the JSON, with NO_WRAP
        // so no line break sits inside it.
        String encoded = Base64.encodeToString("{\"shareid\":\"AB1001\"}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "JYYL:" + encoded));
        ShareManager.getInstance().getShareParams(app, value -> got[0] = value);
        assertEquals("AB1001", got[0].getString("shareid"));

        // Text without the prefix reports null to the callback.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "no share here"));
        ShareManager.getInstance().getShareParams(app, value -> got[0] = value);
        assertNull(got[0]);
        // A null callback must be accepted without an exception.
        ShareManager.getInstance().getShareParams(app, null);
        // got is made non-null first, so the null asserted below proves the callback ran with null
        // for a prefixed payload that is not valid JSON.
        got[0] = new JSONObject();
        clipboard.setPrimaryClip(ClipData.newPlainText("", "JYYL:x"));
        ShareManager.getInstance().getShareParams(app, value -> got[0] = value);
        assertNull(got[0]);

        // A temporary zip stands in for the installed APK. Its archive comment carries the share
        // JSON that ShareManager reads once the clipboard has nothing.
        File apk = File.createTempFile("app", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(1);
            zip.setComment("{\"packtype\":\"3\",\"shareid\":\"AB1002\"}");
        }
        // Only the APK path is overridden; every other call reaches the real application.
        Context withApk = new ContextWrapper(app) {
            @Override
            public String getPackageResourcePath() {
                return apk.getPath();
            }
        };
        ShareManager.getInstance().getShareParams(withApk, value -> got[0] = value);
        assertEquals("AB1002", got[0].getString("shareid"));
        // Asked through the plain app context, which has no test APK, the pack type still comes
        // back as 3 because the value read from the zip comment stays cached.
        assertEquals(3, ShareManager.getInstance().getPackType(app)); // cached from now on
        cache.set(ShareManager.getInstance(), null);
    }

    /** MediaStore's images, with no picture of the asked name. */
    public static class Media extends ContentProvider {
        /**
         * An empty cursor with only an _id column, returned for every query so the test can check
         * afterwards that the caller closed it.
         */
        final Cursor rows = new MatrixCursor(new String[] {"_id"});

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void lookingUpAnAlbumPictureClosesItsQuery() {
        // Registering under the "media" authority routes the app's MediaStore queries to this
        // provider.
        Media media = Robolectric.buildContentProvider(Media.class).create("media").get();
        // No row matches the file name, so the lookup returns an empty result. The next line
        // requires the cursor to be closed even on that path.
        assertTrue(BitmapUtil.getImageFile(app, "shot.jpg").isEmpty());
        assertTrue(media.rows.isClosed());
    }
}
