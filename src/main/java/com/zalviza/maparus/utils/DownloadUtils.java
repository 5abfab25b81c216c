/*
 * Gives the download service its preconditions and its target: a media folder under the DCIM
 * directory of external storage, free-space checks against that folder, a remote size lookup over
 * HTTP, and a battery check. The service calls isBatteryFine, then getRemoteFileSize, then
 * isDiskFine, then getMediaFolderPath.
 */
package com.zalviza.maparus.utils;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.zalviza.maparus.app.App;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DownloadUtils {

    public static final String TAG = DownloadUtils.class.getCanonicalName();    
    
    public static File getMediaFolderPath(){
        // Called for every space check and every download; mkdirs also creates any missing parent
        // folders.
        String dirPath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM +
                "/Mapa.pyc/";
        File dirFile = new File(dirPath);
        if (!dirFile.exists()){
            dirFile.mkdirs();
        }
        
        return dirFile;
    }

    public static boolean isDiskFine(long fileSize) {
        // A long is added to a double here. For example, a 10-byte file needs more than
        // 1,024,000,010 bytes free. A -1 from getFreeSizeOnDisk always fails the check.
        return getFreeSizeOnDisk() > Const.MIN_DISK_FREE_SPACE + fileSize;
    }

    public static boolean isFreeDiskSpaceExist(){
        return getFreeSizeOnDisk() > Const.MIN_DISK_FREE_SPACE;
    }

    public static synchronized long getFreeSizeOnDisk(){
        File path = DownloadUtils.getMediaFolderPath();

        // Returns -1 only when the folder is missing and mkdirs fails again, after
        // getMediaFolderPath has already tried to create it.
        if (!path.exists() && !path.isDirectory() && !path.mkdirs()){
            return -1;
        }

        // getFreeSpace returns 0 when the path does not name a readable partition.
        return path.getFreeSpace();
    }

    public static int getRemoteFileSize(String url){
        int fileSize = -1;
        HttpURLConnection connection = null;

        try {
            if (TextUtils.isEmpty(url)){
                return -1;
            }

            URL requestedUrl = new URL(url);

            // An https URL is cast to HttpsURLConnection. A URL of a scheme other than http or
            // https throws ClassCastException on the cast, which the catch below turns into -1.
            if (url.startsWith("https")) {
                connection = (HttpsURLConnection) requestedUrl.openConnection();
            } else {
                connection = (HttpURLConnection) requestedUrl.openConnection();
            }

            // Sends the default GET. getContentLength is -1 when the server gives no length, or
            // when the length exceeds Integer.MAX_VALUE.
            connection.connect();

            fileSize = connection.getContentLength();

            if (fileSize > 0){
                connection.getInputStream().close();
            }

        } catch (Exception exception){
            Log.e(TAG, "error get remote file size", exception);
            fileSize = -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return fileSize;
    }

    public static boolean isBatteryFine(){
        PowerManager powerManager = (PowerManager) App.getContext().getSystemService(Context.POWER_SERVICE);
        // Power-save mode is checked only from Lollipop on; a null manager or an older system
        // counts as good.
        boolean isPowerSaveLevelGood = !(powerManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && powerManager.isPowerSaveMode());

        boolean isBatteryChargeLevelGood = true;
        if (powerManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            BatteryManager batteryManager = (BatteryManager) App.getContext().getSystemService(Context.BATTERY_SERVICE);
            if (batteryManager != null){
                int batteryChargeLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                // The charge must be strictly above the minimum, so 5 percent fails and 6 passes.
                isBatteryChargeLevelGood = batteryChargeLevel > Const.MIN_BATTERY_LEVEL;
            }
        }

        return isPowerSaveLevelGood && isBatteryChargeLevelGood;
    }
}
