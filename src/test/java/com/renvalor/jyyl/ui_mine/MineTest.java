package com.renvalor.jyyl.ui_mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.renvalor.jyyl.AppTest;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.ui_commen.AgreementActivity;
import com.renvalor.jyyl.ui_mine.mine.AboutActivity;
import com.renvalor.jyyl.ui_mine.mine.HelpAndFeedbackActivity;
import com.renvalor.jyyl.ui_mine.mine.ScanActivity;
import com.renvalor.jyyl.ui_mine.mine.invite.InviteActivity;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MineTest extends AppTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void helpAndAboutPagesShowAndAboutOpensEachAgreement() {
        signIn("13800000001");
        HelpAndFeedbackActivity help = Robolectric.buildActivity(HelpAndFeedbackActivity.class).setup().get();
        assertEquals("帮助与反馈", text(help, R.id.tv_title));
        tap(help.findViewById(R.id.iv_back));
        assertTrue(help.isFinishing());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("10001", text(about, R.id.tv_uid));
        int[] rows = {R.id.ll_agreement_one, R.id.ll_agreement_two, R.id.ll_agreement_five, R.id.ll_agreement_six};
        int[] types = {0, 1, 3, 2};
        for (int i = 0; i < rows.length; i++) {
            tap(about.findViewById(rows[i]));
            Intent document = shadowOf(about).getNextStartedActivity();
            assertEquals(AgreementActivity.class.getName(), document.getComponent().getClassName());
            assertEquals(types[i], document.getIntExtra("type", 0));
        }
    }

    /** Hands in what the camera would give for the scan the screen asked for. */
    private void scanned(ScanActivity scan, String text) {
        ShadowActivity.IntentForResult request = shadowOf(scan).getNextStartedActivityForResult();
        shadowOf(scan).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(ScanUtil.RESULT, new HmsScan(HmsScan.QRCODE_SCAN_TYPE, text)));
    }

    @Test
    public void scanningAnInviteLinkOpensTheInviteCentreWithItsCode() {
        signIn("13800000001");
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scanned(scan, "https://api.app.example/share?code=AB1002");
        Intent invite = shadowOf(scan).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("AB1002", invite.getStringExtra("invite"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aScannedLoginKeyIsConfirmedWithTheServerAndAnEmptyScanIsRefused() throws Exception {
        signIn("13800000001");
        ScanActivity empty = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scanned(empty, "");
        tap(empty.findViewById(R.id.tv_sure));
        assertEquals("暂未扫描出内容", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scanned(scan, "login-key-1");
        assertEquals("剧友10001", text(scan, R.id.tv_name));
        tap(scan.findViewById(R.id.tv_sure));
        waitUntil(scan::isFinishing);
        assertTrue(api("server/auth/qrcode/scan?key=login-key-1", null).contains("\"code\":40702"));
    }
}
