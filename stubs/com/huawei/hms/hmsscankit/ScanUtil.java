/*
 * Stand-in for the scan kit's entry points (com.huawei.hms.hmsscankit, a camera scanner, not
 * rebuilt). startScan asks for the activity result the kit's camera screen would give: a test or a
 * run hands it in, an HmsScan under RESULT. decodeWithBitmap reads codes from a picture for real,
 * with zxing.
 */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ScanUtil {
    public static final String RESULT = "SCAN_RESULT";
    private static final String ACTION_SCAN = "com.huawei.hms.hmsscankit.SCAN";

    public static void startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        // Sends an implicit intent with its own action, unlike the scan kit, whose startScan opens
        // the kit's own camera scanning screen.
        activity.startActivityForResult(new Intent(ACTION_SCAN).putExtra("scanTypes", options.scanTypes), requestCode);
    }

    public static HmsScan[] decodeWithBitmap(Context context, Bitmap bitmap, HmsScanAnalyzerOptions options) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        int known = HmsScan.QRCODE_SCAN_TYPE | HmsScan.DATAMATRIX_SCAN_TYPE;
        if (options.scanTypes != 0 && (options.scanTypes & ~known) == 0) {
            List<BarcodeFormat> formats = new ArrayList<>();
            if ((options.scanTypes & HmsScan.QRCODE_SCAN_TYPE) != 0) formats.add(BarcodeFormat.QR_CODE);
            if ((options.scanTypes & HmsScan.DATAMATRIX_SCAN_TYPE) != 0) formats.add(BarcodeFormat.DATA_MATRIX);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        if (options.photoMode) {
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            // Only QR and Data Matrix get a type here and any other format gets 0, unlike the kit,
            // which gives each format its own type constant.
            int type = result.getBarcodeFormat() == BarcodeFormat.DATA_MATRIX ? HmsScan.DATAMATRIX_SCAN_TYPE
                    : result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? HmsScan.QRCODE_SCAN_TYPE : 0;
            return new HmsScan[]{new HmsScan(type, result.getText())};
        } catch (NotFoundException e) {
            return new HmsScan[0];
        }
    }
}
