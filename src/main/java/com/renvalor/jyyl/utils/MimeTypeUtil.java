package com.renvalor.jyyl.utils;

import android.webkit.MimeTypeMap;

public class MimeTypeUtil {
    /** The file extension of a MIME type ("image/png" gives "png"), or the subtype when unknown. */
    public static String getMIME(String mimeType) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (extension != null) {
            return extension;
        }
        return mimeType.substring(mimeType.indexOf('/') + 1);
    }
}
