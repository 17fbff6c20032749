/*
 * Robolectric tests of the invite centre and the invite poster. The first signs in a second
 * account to bind to the main user's code, then walks InviteActivity through the masked code, the
 * parent-code dialog, copying, sharing and the invitee list. The second builds InviteShareActivity
 * from the server's invite info, decodes its QR bitmap with ZXing and checks WeChat sharing and
 * gallery saving. Results are read from toasts, the clipboard, started Intents and the content
 * resolver.
 */
package com.renvalor.jyyl.ui_mine.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renvalor.jyyl.AppTest;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.WeChatApp;
import com.renvalor.jyyl.ui_mine.mine.invite.InviteActivity;
import com.renvalor.jyyl.ui_mine.mine.invite.InviteListActivity;
import com.renvalor.jyyl.ui_mine.mine.invite.InviteShareActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.velnono.lib.base.bean.InviteData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class InviteTest extends AppTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void inviteCentreShowsCodesCopiesBindsAParentCodeAndListsInvitees() throws Exception {
        signIn("13800000009");
        // Binding AB1001 makes this account a direct invitee of 13800000001, whose code AB1001 is
        // shown further down, which gives the count of 1 checked below.
        api("server/invite/bind", "{\"invitationCode\":\"AB1001\"}");
        signIn("13800000001");
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        waitUntil(() -> "补填邀请码".equals(text(invite, R.id.tv_invite_input)));
        // Until the user fills in a parent code, their own code is masked and copying it is
        // refused with a toast.
        assertEquals("********", text(invite, R.id.tv_invite_code));
        assertEquals("1", text(invite, R.id.tv_invite_num));
        assertEquals("0", text(invite, R.id.tv_invite_two_num));
        tap(invite.findViewById(R.id.tv_copy));
        assertEquals("填写上级邀请码后解锁对应功能", ShadowToast.getTextOfLatestToast());

        tap(invite.findViewById(R.id.ll_invite_input));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with an empty field only shows a prompt toast; the dialog stays for a second
        // try.
        tap(dialog.findViewById(R.id.tv_sure));
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_code)).setText("AB1002");
        tap(dialog.findViewById(R.id.tv_sure));
        // A non-empty code closes the dialog at once; the page then reloads, revealing the user's
        // own code and showing the parent code on the input row.
        assertFalse(dialog.isShowing());
        waitUntil(() -> "AB1001".equals(text(invite, R.id.tv_invite_code)));
        assertEquals("AB1002", text(invite, R.id.tv_invite_input));

        tap(invite.findViewById(R.id.tv_copy));
        assertEquals("邀请码已复制到粘贴板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item holds the unmasked code.
        assertEquals("AB1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tap(invite.findViewById(R.id.tv_invite));
        Intent share = shadowOf(invite).getNextStartedActivity();
        assertEquals(InviteShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("AB1001", share.getStringExtra("code"));
        // The share URL carries the code as its query parameter, in the same form the scan tests
        // feed ScanActivity.
        assertEquals("https://api.app.example/share?code=AB1001", share.getStringExtra("url"));

        tap(invite.findViewById(R.id.ll_invite));
        InviteListActivity list = Robolectric.buildActivity(InviteListActivity.class, shadowOf(invite).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_data);
        // Both the item count and a laid-out holder are waited for, because the holder lookup
        // returns null until layout.
        waitUntil(() -> rows.getAdapter().getItemCount() == 1 && rows.findViewHolderForAdapterPosition(0) != null);
        TextView name = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name);
        assertEquals("剧友10003", name.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // real PNG encoding: WeChat refuses thumbnails over 64 KB
    public void invitePosterHoldsTheInviteLinkQrAndSharesToWeChatAndSavesToTheGallery() throws Exception {
        signIn("13800000001");
        WeChatApp.install(app);
        InviteData.DataBean info = new Gson().fromJson(api("server/invite/info", null), InviteData.class).getData();
        // The Intent carries the same url and code extras that InviteActivity puts on the share
        // Intent, with the values taken from the server's invite info.
        Intent intent = new Intent(app, InviteShareActivity.class).putExtra("url", info.getQrCode()).putExtra("code", info.getUserInvitationCode());
        InviteShareActivity poster = Robolectric.buildActivity(InviteShareActivity.class, intent).setup().get();
        ImageView qr = poster.findViewById(R.id.iv_qrcode);
        // The QR bitmap is set after the screen is built, so the drawable is polled for.
        waitUntil(() -> qr.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // getPixels fills the array row by row with ARGB ints, using the bitmap width as the row
        // stride, which is the layout RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns the pixels into black and white and QRCodeReader reads back the
        // encoded text, which must be the invite link itself.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals(info.getQrCode(), link);
        assertEquals("邀请码：AB1001", text(poster, R.id.tv_code));
        assertEquals("剧友10001", text(poster, R.id.tv_name));

        tap(poster.findViewById(R.id.ll_wx));
        // The start to WeChat is recorded on the application's shadow, not on the poster activity.
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals(WeChatApp.PACKAGE, toWeChat.getComponent().getPackageName());
        // The request is rebuilt from the Intent's extras to check the scene and that an image,
        // not a link, is shared.
        SendMessageToWX.Req chat = new SendMessageToWX.Req(toWeChat.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        assertTrue(chat.message.mediaObject instanceof WXImageObject);
        tap(poster.findViewById(R.id.ll_friend));
        // The friends-circle row sends the same kind of request to the timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, new SendMessageToWX.Req(shadowOf(app).getNextStartedActivity().getExtras()).scene);

        tap(poster.findViewById(R.id.ll_down));
        // Without the storage permission saving is refused with a toast and nothing is inserted.
        assertEquals("写入存储权限失败", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        tap(poster.findViewById(R.id.ll_down));
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        // After the grant the first insert goes to the shared external images collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
    }
}
