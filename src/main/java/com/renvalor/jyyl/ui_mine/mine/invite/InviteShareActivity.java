/*
 * Builds a share card showing today's date, the invite code from the "code" extra, the user's
 * nickname and round avatar from stored login info, and a QR code drawn from the "url" extra. For
 * sharing, the card view llContent is captured from its drawing cache. The image is sent to WeChat
 * as a chat or timeline image message, or written to storage by ScreenGraspUtils once storage
 * permission is granted. Before sending, changeColor flattens the capture onto white so
 * transparent areas do not come out dark. regToWx creates the WeChat API and registers a broadcast
 * receiver that onDestroy unregisters.
 */
package com.renvalor.jyyl.ui_mine.mine.invite;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.velnono.lib.base.bean.LoginPhoneData;
import com.velnono.lib.base.config.GlobalConfig;
import com.velnono.lib.base.utils.IsInstallApp;
import com.velnono.lib.base.utils.ScreenGraspUtils;
import com.velnono.lib.base.utils.SingleClickUtil;
import com.velnono.lib.base.utils.TimeUtils;
import com.velnono.lib.base.utils.ToastUtil;
import com.velnono.lib.base.utils.ViewUtils;
import com.velnono.lib.base.utils.ZXingUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.base.BaseViewActivity;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class InviteShareActivity extends BaseViewActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivSure;
    private TextView tvRight;
    private TextView tvTime;
    private TextView tvCode;
    private ImageView ivHead;
    private TextView tvName;
    private ImageView ivQrcode;
    private LinearLayout llWx;
    private LinearLayout llFriend;
    private LinearLayout llDown;
    private RelativeLayout rlCode;
    private LinearLayout llContent;

    private IWXAPI api;
    private String url;
    private String code;
    private ScreenGraspUtils screenGraspUtils;
    private BroadcastReceiver wxReceiver;

    @Override
    protected int setCreateView() {
        return R.layout.activity_invite_share;
    }

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        ivSure = findViewById(R.id.iv_sure);
        tvRight = findViewById(R.id.tv_right);
        tvTime = findViewById(R.id.tv_time);
        tvCode = findViewById(R.id.tv_code);
        ivHead = findViewById(R.id.iv_head);
        tvName = findViewById(R.id.tv_name);
        ivQrcode = findViewById(R.id.iv_qrcode);
        llWx = findViewById(R.id.ll_wx);
        llFriend = findViewById(R.id.ll_friend);
        llDown = findViewById(R.id.ll_down);
        rlCode = findViewById(R.id.rl_code);
        llContent = findViewById(R.id.ll_content);

        ViewUtils.setCornerRadiusShape(rlCode, Color.WHITE,
                getResources().getDimension(R.dimen.dp_6));

        screenGraspUtils = new ScreenGraspUtils(this, llContent);
    }

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        code = getIntent().getStringExtra("code");

        ivBack.setImageResource(R.mipmap.icon_back_white);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setText("分享页");
        // The issue date is the viewing time, formatted by TimeUtils.getForYMD, not a value from
        // the server.
        tvTime.setText("颁发日期：" + TimeUtils.getForYMD(System.currentTimeMillis()));
        tvCode.setText("邀请码：" + code);

        regToWx();

        String userInfo = GlobalConfig.getInstance().getUserInfo(this);
        // Name and avatar come from the login response JSON stored in GlobalConfig, parsed again
        // on each open.
        LoginPhoneData loginPhoneData = new Gson().fromJson(userInfo, LoginPhoneData.class);
        tvName.setText(loginPhoneData.getData().getUserInfo().getNickname());

        // CenterCrop fills the square first, then circleCrop cuts it round, so avatars of any
        // aspect ratio become a filled circle.
        RequestOptions options = new RequestOptions()
                .transform(new CenterCrop())
                .circleCrop(); //圆形

        Glide.with(this)
                .load(loginPhoneData.getData().getUserInfo().getAvatar())
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade(300))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivHead);

        // Posting defers the work until after layout; in initData the view is not yet measured, so
        // its width and height would still be 0 and the QR bitmap could not be sized.
        ivQrcode.post(() -> {
            Bitmap bitmap = ZXingUtils.createQRImage(url, ivQrcode.getWidth(), ivQrcode.getHeight());
            ivQrcode.setImageBitmap(bitmap);
        });
    }

    @Override
    protected void initListener() {
        ivBack.setOnClickListener(this);
        llWx.setOnClickListener(this);
        llFriend.setOnClickListener(this);
        llDown.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (!SingleClickUtil.isFastClick()) {
            return;
        }

        if (view.getId() == R.id.iv_back) {//返回
            finish();
        } else if (view.getId() == R.id.ll_wx || view.getId() == R.id.ll_friend) {//微信分享
            // Sharing goes ahead if either check finds WeChat, and the toast appears only when
            // both fail.
            if (!api.isWXAppInstalled() && !IsInstallApp.isWeixinAvilible(InviteShareActivity.this)) {
                ToastUtil.showToast("您未安装相关应用");
            } else {
                llContent.setDrawingCacheEnabled(true);
                llContent.buildDrawingCache();
                // The capture is the whole card view; if getDrawingCache returns null, changeColor
                // returns null and nothing is sent.
                Bitmap imageBitmap = llContent.getDrawingCache();

                Bitmap transBitmap = changeColor(imageBitmap);
                if (transBitmap != null) {
                    WXImageObject imageObject = new WXImageObject(transBitmap);
                    WXMediaMessage mediaMessage = new WXMediaMessage();
                    mediaMessage.mediaObject = imageObject;
                    // The thumbnail is a 150x150 copy, and bmpToByteArray recycles it once
                    // compressed, while the full image is kept for the message.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(transBitmap,
                            150, 150, true);
                    mediaMessage.thumbData = bmpToByteArray(thumbBmp, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds gives each request its own transaction
                    // string.
                    req.transaction = "img" + System.currentTimeMillis();
                    req.message = mediaMessage;
                    if (view.getId() == R.id.ll_wx) {
                        req.scene = SendMessageToWX.Req.WXSceneSession;//分享类型设置,微信好友
                    } else {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;//分享类型设置,朋友圈
                    }

                    api.sendReq(req);
                }
            }
        } else if (view.getId() == R.id.ll_down) {//保存图片
            // The save runs only when every requested permission is granted; a partial grant shows
            // a failure toast.
            XXPermissions.with(InviteShareActivity.this).permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    if (all) {
                        llContent.setDrawingCacheEnabled(true);
                        llContent.buildDrawingCache();
                        Bitmap bitmap = llContent.getDrawingCache();
                        if (bitmap != null) {
                            screenGraspUtils.saveImage(bitmap, "share");
                        }
                    } else {
                        ToastUtil.showToast("获取权限失败");
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    if (never) {
                        ToastUtil.showToast("被永久拒绝权限，请前往手动开启存储权限");
                        // After a permanent denial the user is sent to the system permission page,
                        // since asking again would not show a prompt.
                        XXPermissions.startPermissionActivity(InviteShareActivity.this, permissions);
                    } else {
                        ToastUtil.showToast("写入存储权限失败");
                    }
                }
            });
        }
    }

    /**
     * Copies every pixel row by row into oldPx at index y*W+x, maps each through getMixtureWhite,
     * and builds an opaque ARGB_8888 bitmap of the same size; a 100x50 input fills two arrays of
     * 5000 ints each.
     */
    public static Bitmap changeColor(Bitmap oldBitmap) {
        if (oldBitmap == null) {
            return null;
        }
        int W = oldBitmap.getWidth();
        int H = oldBitmap.getHeight();
        int[] oldPx = new int[W * H];
        int[] newPx = new int[W * H];
        int i = 0;
        // 1.得到图片的像素数组
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int color = oldBitmap.getPixel(x, y);
                oldPx[i] = color;
                i++;
            }
        }
        // 2.去色处理 :得到了需要去色的像素数组
        i = 0;
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int color = oldPx[i];
                // 图片处理
                color = getMixtureWhite(color);

                newPx[i] = color;
                i++;
            }
        }
        // 3.将像素数组绘制为bitmap对象
        Bitmap newBitmap = Bitmap.createBitmap(newPx, W, H, Bitmap.Config.ARGB_8888);

        return newBitmap;
    }

    /**
     * 白色和透明处理
     *
     * @param color
     * @return
     */
    private static int getMixtureWhite(int color) {
        // Each channel is blended over white by its alpha, and Color.rgb gives a fully opaque
        // result, so no transparency reaches the share image.
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        red = getSingleMixtureWhite(red, alpha);
        green = getSingleMixtureWhite(green, alpha);
        blue = getSingleMixtureWhite(blue, alpha);
        return Color.rgb(red, green, blue);
    }

    private static int getSingleMixtureWhite(int color, int alpha) {
        // Alpha blend over white in integer math: channel 200 at alpha 128 gives 200*128/255=100,
        // plus 127, so 227; alpha 0 gives 255 and alpha 255 leaves the channel unchanged.
        int newColor =  color * alpha / 255 + 255 - alpha;
        return newColor > 255 ? 255 : newColor;
    }

    /**
     * 图片转字节数组
     *
     * @param bmp
     * @param needRecycle
     * @return
     */
    public byte[] bmpToByteArray(final Bitmap bmp,
                                 final boolean needRecycle) {
        // PNG is lossless, so the quality value of 100 has no effect; the bytes are already in the
        // stream, so recycling before toByteArray does not lose them.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void regToWx() {
        // The API object is created and registered under the same app id, and every later share
        // call goes through this api field.
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", true);
        // 将该app注册到微信
        api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
        wxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        // The receiver is registered here and must be removed by onDestroy, so regToWx runs once
        // per instance from initData.
        registerReceiver(wxReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in regToWx so the receiver is not left registered after the
        // activity is gone.
        unregisterReceiver(wxReceiver);
    }
}
