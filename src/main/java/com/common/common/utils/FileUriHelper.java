package com.common.common.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileUriHelper {

    public static String getFileProviderAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    /** A content Uri under the app's file provider authority. */
    public static Uri getFileUri(Context context, File file) {
        return new Uri.Builder().scheme("content").authority(getFileProviderAuthority(context))
                .path(file.getAbsolutePath()).build();
    }
}
