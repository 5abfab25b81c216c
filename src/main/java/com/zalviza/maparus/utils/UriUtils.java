/*
 * Supplies the public Downloads folder, content or file Uris for handing a file to other apps, and
 * intents preset to grant read and write access to the Uris they carry.
 */
package com.zalviza.maparus.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;

public class UriUtils {

    public static File getBaseDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    public static Uri getFileUri(Context context, File file){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return FileProvider.getUriForFile(context, context.getPackageName(), file);
        } else {
            return Uri.fromFile(file);
        }
    }

    public static Intent getBaseIntent(String type){
        Intent intent = new Intent(type);
        // The grant flags take effect only for Uris placed in the intent's data or clip data.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        return intent;
    }

    public static Intent getBaseIntent(){
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        return intent;
    }
}
