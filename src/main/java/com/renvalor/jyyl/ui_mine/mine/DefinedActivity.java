/*
 * Hosts a camera scanning view from the HMS Scan Kit inside a frame layout and hands the first
 * decoded code back to the caller. onCreate builds a RemoteView limited to a square box centred on
 * the screen, registers a result callback and adds the view to the frame; onStart, onResume,
 * onPause, onStop and onDestroy each forward to the view so the camera follows the activity's
 * state. A second path decodes a picture returned under REQUEST_CODE_PHOTO. Both paths put the
 * HmsScan under SCAN_RESULT, set RESULT_OK and finish.
 */
package com.renvalor.jyyl.ui_mine.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.hmsscankit.OnLightVisibleCallBack;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.renvalor.jyyl.R;

import java.io.IOException;

/**
 * 自定义界面示例
 *
 */
public class DefinedActivity extends AppCompatActivity {
    private static final String TAG = "DefinedActivity";

    /**
     * Request code that onActivityResult checks before treating the returned intent as a picked
     * image to decode.
     */
    public static final int REQUEST_CODE_PHOTO = 0X1113;

    /**
     * Extra key under which the decoded HmsScan object is returned to the caller in the result
     * intent.
     */
    public static final String SCAN_RESULT = "scanResult";

    private Button btAdd;

    // 相机预览区域的宽（单位：dp）
    final int SCAN_FRAME_SIZE = 240;
    private FrameLayout frameLayout;

    private RemoteView remoteView;

    private RecyclerView rvData;

    int mScreenHeight;

    int mScreenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ademo);

        btAdd = findViewById(R.id.bt_add);
        frameLayout = findViewById(R.id.rim);
        rvData = findViewById(R.id.rv_data);

        float scale = getResources().getDisplayMetrics().density;
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
        Rect rect = new Rect();
        // The box is SCAN_FRAME_SIZE dp turned into pixels and centred; e.g. density 3 on a
        // 1080x2340 screen gives 720 px, so left 180, right 900, top 810, bottom 1530.
        rect.left = mScreenWidth / 2 - (int) (SCAN_FRAME_SIZE * scale) / 2;
        rect.right = mScreenWidth / 2 + (int) (SCAN_FRAME_SIZE * scale) / 2;
        rect.top = mScreenHeight / 2 - (int) (SCAN_FRAME_SIZE * scale) / 2;
        rect.bottom = mScreenHeight / 2 + (int) (SCAN_FRAME_SIZE * scale) / 2;
        remoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(8191).build();
        remoteView.setOnLightVisibleCallback(new OnLightVisibleCallBack() {
            @Override
            public void onVisibleChanged(boolean visible) {
                System.out.println("====>" );
            }
        });
        // 监听扫码结果回调
        remoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                // Only the first result counts, and only if its original value is non-empty;
                // otherwise nothing is returned and the activity stays open.
                if (result != null && result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
                    Intent intent = new Intent();
                    intent.putExtra(SCAN_RESULT, result[0]);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // 加载生命周期回调
        remoteView.onCreate(savedInstanceState);
        // 设置布局参数以在布局中添加SDK提供的扫描相机界面
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT makes the scanner fill the frame, while the bounding box set on the builder
        // limits the area used for reading codes.
        frameLayout.addView(remoteView, params);
    }

    @Override
    protected void onStart() {
        super.onStart();
        remoteView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        remoteView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        remoteView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        remoteView.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        remoteView.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 解析从相册选取的图片中的码
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PHOTO) {
            try {
                // Loads the picked image from the Uri in the returned intent; an IOException from
                // loading or decoding is only printed, and the activity stays open.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());

                // Photo mode tells the decoder it is working on a still image rather than on live
                // camera frames.
                HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(this, bitmap, new HmsScanAnalyzerOptions.Creator()
                        .setPhotoMode(true)
                        .create());

                // Same acceptance rule as the live callback: first result only, and only with a
                // non-empty original value.
                if (hmsScans != null && hmsScans.length > 0 && hmsScans[0] != null && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {
                    Intent intent = new Intent();
                    intent.putExtra(SCAN_RESULT, hmsScans[0]);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
