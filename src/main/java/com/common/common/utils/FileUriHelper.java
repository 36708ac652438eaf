package com.common.common.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileUriHelper {

    public static String getFileProviderAuthority(Context context) {
        // E.g. package "com.example.game" gives "com.example.game.fileprovider".
        return context.getPackageName() + ".fileprovider";
    }

    /** The file's Uri (no file provider is declared in this build, so a file Uri). */
    public static Uri getFileUri(Context context, File file) {
        return Uri.fromFile(file);
    }
}
