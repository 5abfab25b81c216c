/*
 * Runs media downloads as an Android service: each start command carries a DownloadMediaContent
 * under one of four extra keys from Const, which selects start, cancel, resume or pause. A start
 * spawns a thread that checks the battery, asks the server for the file size and checks free disk
 * space, then hands the item to PRDownloader, writing to a timestamped file in the media folder.
 * The PRDownloader listeners update the item's progress field and drop it from the two in-progress
 * sets. On completion they also store the item in Realm and register the file with the media
 * store. They report to the single callback that clients set through the local binder.
 */
package com.zalviza.maparus.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Binder;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Priority;
import com.downloader.Progress;
import com.zalviza.maparus.R;
import com.zalviza.maparus.model.DownloadMediaContent;
import com.zalviza.maparus.utils.Const;
import com.zalviza.maparus.utils.DownloadUtils;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DownloadMediaContentService extends Service {

    private static final String TAG = DownloadMediaContentService.class.getCanonicalName();

    private static final int MAX_THREAD_COUNT = 3;

    /**
     * Receiver of every report, and null until setCallback is called; each report is skipped while
     * it is null. onPrepared and the early onError calls run on the worker thread started by
     * tryDownload.
     */
    private DownloadPrepare callback;

    /**
     * Static, so other classes can see which items are in flight without binding, and synchronized
     * because worker threads and listeners add to it and remove from it. Removal on cancel uses an
     * object read from the intent, so it only matches if DownloadMediaContent's equals and
     * hashCode treat that object as the same item.
     */
    public static Set<DownloadMediaContent> currentDownloadQueue = Collections.synchronizedSet(new HashSet<>());

    /**
     * Guard against starting one item twice: download() returns at once when add reports the item
     * is already present. Matching relies on the same equals and hashCode as the queue.
     */
    private Set<DownloadMediaContent> currentDownloading = Collections.synchronizedSet(new HashSet<>());
    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        // Clients bind to reach the service object through LocalBinder, then call setCallback and
        // tryDownload on it directly.
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The keys are checked in a fixed order and only the first one found is acted on; an
        // intent with none of them does nothing.
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey(Const.DOWNLOAD_CONTENT)) {
                // tryDownload returns at once, because the checks and the download run on a new
                // thread.
                tryDownload(intent.getParcelableExtra(Const.DOWNLOAD_CONTENT));
            } else if (intent.getExtras().containsKey(Const.CANCEL_CONTENT)) {
                DownloadMediaContent cancelContent = intent.getParcelableExtra(Const.CANCEL_CONTENT);
                // Cancel goes by tag, and download() tags each request with its URL, so any
                // request carrying this URL is cancelled.
                PRDownloader.cancel(cancelContent.getUrl());
                // The status is set on the object read from the intent, and that same object is
                // what the callback receives.
                cancelContent.setProgress(Const.DOWNLOAD_STATUS_READY);
                currentDownloadQueue.remove(cancelContent);
                currentDownloading.remove(cancelContent);

                if (callback != null) {
                    callback.onProgressUpdate(cancelContent);
                }
            } else if (intent.getExtras().containsKey(Const.RESUME_CONTENT)) {
                DownloadMediaContent resumeContent = intent.getParcelableExtra(Const.RESUME_CONTENT);
                // Resume and pause go by the id that download() stored with setDownloadID, so the
                // item in the intent must carry that id. Neither branch changes the two sets.
                PRDownloader.resume(resumeContent.getDownloadID());
                resumeContent.setProgress(Const.DOWNLOAD_STATUS_RESUME);

                if (callback != null) {
                    callback.onProgressUpdate(resumeContent);
                }
            } else if (intent.getExtras().containsKey(Const.PAUSE_CONTENT)) {
                DownloadMediaContent pauseContent = intent.getParcelableExtra(Const.PAUSE_CONTENT);
                PRDownloader.pause(pauseContent.getDownloadID());
                pauseContent.setProgress(Const.DOWNLOAD_STATUS_PAUSED);

                if (callback != null) {
                    callback.onProgressUpdate(pauseContent);
                }
            }
        }

        // Asks the system to recreate the service if it is killed; such a restart can deliver a
        // null intent, which the check above ignores.
        return START_STICKY;
    }

    /**
     * Each call starts its own thread, so several items can be checked at once. Every failed check
     * reports a one-element set through onError and stops, and nothing enters the in-progress sets
     * before download().
     */
    public void tryDownload(final DownloadMediaContent downloadContent) {

        final Thread downloadFileThread = new Thread(() -> {

            // The battery check comes first; it fails in power-save mode or when the charge is at
            // or below MIN_BATTERY_LEVEL percent.
            if (!DownloadUtils.isBatteryFine()) {
                if (callback != null) {
                    Set<DownloadMediaContent> downloadList = new HashSet<>();
                    downloadList.add(downloadContent);
                    callback.onError(downloadList, DownloadPrepare.ERROR.BATTERY_LOW, getString(R.string.low_battery));
                }

                return;
            }

            // A blocking HTTP request on this worker thread. Any failure, and any response without
            // a usable length, yields a value of 0 or below, which leads to GET_FILE_SIZE_ERROR.
            int remoteFileSize = DownloadUtils.getRemoteFileSize(downloadContent.getUrl());
            if (remoteFileSize > 0) {
                downloadContent.setFileSize(remoteFileSize);
                // Free space must exceed the file size plus the reserve in Const. For example, a
                // 500,000,000-byte file needs more than 1,524,000,000 bytes free.
                if (!DownloadUtils.isDiskFine(remoteFileSize)) {
                    if (callback != null) {
                        Set<DownloadMediaContent> downloadList = new HashSet<>();
                        downloadList.add(downloadContent);

                        callback.onError(downloadList, DownloadPrepare.ERROR.DISK_SPACE_NOT_ENOUGH, getString(R.string.low_disk_space));
                    }

                    return;
                }

                if (callback != null) {
                    Set<DownloadMediaContent> downloadList = new HashSet<>();
                    downloadList.add(downloadContent);

                    // onPrepared fires before download() runs, so it is sent even when download()
                    // then skips a duplicate or cannot create the file.
                    callback.onPrepared(downloadList);
                }

                download(downloadContent);
            } else if (callback != null) {
                Set<DownloadMediaContent> downloadList = new HashSet<>();
                downloadList.add(downloadContent);

                callback.onError(downloadList, DownloadPrepare.ERROR.GET_FILE_SIZE_ERROR, "error obtain remote file size");
            }
        });

        downloadFileThread.start();
    }

    /**
     * Runs on the worker thread started by tryDownload.
     */
    private void download(final DownloadMediaContent downloadContent) {
        // Set.add returns false for an item already in progress, so a second request for the same
        // item is ignored.
        if (!currentDownloading.add(downloadContent)) {
            return;
        }

        currentDownloadQueue.add(downloadContent);

        String dirPath = DownloadUtils.getMediaFolderPath().getAbsolutePath();

        String fileName;
        // The extension is whatever follows the last dot of the URL's last path segment, so
        // ".../clip.mov?v=2" becomes "<millis>.mov". A segment with no dot gets ".mp4". The leading
        // slash is needed because getAbsolutePath() ends without a separator.
        String urlName = Uri.parse(downloadContent.getUrl()).getLastPathSegment();
        if (urlName != null && urlName.contains(".")) {
            String[] urlArray = urlName.split("\\.");
            fileName = "/" + System.currentTimeMillis() + "." + urlArray[urlArray.length - 1];
        } else
            fileName = "/" + System.currentTimeMillis() + ".mp4";

        final File file = new File(dirPath + fileName);

        // An existing file with this name is kept and passed to PRDownloader as it is.
        if (!file.exists()) {
            try {
                boolean isFileCreated = file.createNewFile();
                if (!isFileCreated) {
                    if (callback != null) {
                        Set<DownloadMediaContent> downloadList = new HashSet<>();
                        downloadList.add(downloadContent);

                        callback.onError(downloadList, DownloadPrepare.ERROR.ERROR_CREATE_FILE, "can't create new file into storage");
                    }

                    return;
                }
            } catch (IOException e) {
                Log.e(TAG, "create new file", e);
            }
        }

        String downloadURL = downloadContent.getUrl();
        // PRDownloader takes the folder and the file name separately. The id it returns is what
        // the pause and resume commands use.
        int downloadId = PRDownloader.download(downloadURL, dirPath, fileName)
                .setTag(downloadURL)
                .setPriority(Priority.HIGH)
                .build()
                .setOnProgressListener(new OnProgressListener() {
                    // The last percent reported, starting at 0, so repeated events with the same
                    // percent trigger no callback.
                    private int prevPercent;

                    @Override
                    public void onProgress(Progress progress) {
                        // Events with an unknown total or no bytes yet are skipped, which also
                        // avoids a division by zero.
                        if (progress.totalBytes > 0 && progress.currentBytes > 0) {
                            // Integer percent. For 5,000 of 20,000 bytes: 5000 * 100 / 20000 = 25.
                            final int progressPercentage = (int) (progress.currentBytes * 100 / progress.totalBytes);
                            // The cap at 99 means progress reads 100 only after
                            // onDownloadComplete, which also stores the path and saves the item.
                            if (prevPercent != progressPercentage && progressPercentage <= 99) {
                                downloadContent.setProgress(progressPercentage);
                                prevPercent = progressPercentage;

                                if (DownloadMediaContentService.this.callback != null) {
                                    DownloadMediaContentService.this.callback.onProgressUpdate(downloadContent);
                                }
                            }
                        }
                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {
                        Log.e("sggoo", "paused");
                    }
                })
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        Log.e("stre", "start & resume");
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // The path and status 100 are set before the Realm write, so the stored
                        // record holds both.
                        downloadContent.setFilePath(file.getAbsolutePath());
                        downloadContent.setProgress(Const.DOWNLOAD_STATUS_DOWNLOADED);
                        currentDownloadQueue.remove(downloadContent);
                        currentDownloading.remove(downloadContent);

                        // A Realm instance is opened for this one write and closed after commit.
                        // insert stores a copy, so later changes to downloadContent do not reach
                        // the database.
                        final Realm realm = Realm.getDefaultInstance();
                        realm.beginTransaction();
                        realm.insert(downloadContent);
                        realm.commitTransaction();
                        realm.close();

                        // Registers the file with the media library so gallery apps can list it.
                        DownloadMediaContentService.this.addVideo(new File(downloadContent.getFilePath()));

                        if (DownloadMediaContentService.this.callback != null) {
                            DownloadMediaContentService.this.callback.onProgressUpdate(downloadContent);
                        }
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        // On failure the item returns to ready and leaves both sets, so a later
                        // tryDownload can start it again.
                        downloadContent.setProgress(Const.DOWNLOAD_STATUS_READY);
                        currentDownloadQueue.remove(downloadContent);
                        currentDownloading.remove(downloadContent);

                        if (DownloadMediaContentService.this.callback != null) {
                            Set<DownloadMediaContent> downloadList = new HashSet<>();
                            downloadList.add(downloadContent);

                            DownloadMediaContentService.this.callback.onError(downloadList, DownloadPrepare.ERROR.DOWNLOADING_ERROR, error.getServerErrorMessage());
                        }
                    }
                });
        // The id is stored only after start() returns; the pause and resume commands read it from
        // the item.
        downloadContent.setDownloadID(downloadId);
    }

    /**
     * Always labels the entry video/mp4, whatever the file's extension; before Android 10 the file
     * name is the title.
     */
    public void addVideo(File addedFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // MediaStore refuses a file path (DATA) from Android 10 on: the scanner adds the file.
            MediaScannerConnection.scanFile(this, new String[]{addedFile.getAbsolutePath()}, new String[]{"video/mp4"}, null);
            return;
        }
        // Before Android 10, a row is inserted with the file path given directly.
        ContentValues addVideoValues = new ContentValues(3);
        addVideoValues.put(MediaStore.Video.Media.TITLE, addedFile.getName());
        addVideoValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        addVideoValues.put(MediaStore.Video.Media.DATA, addedFile.getAbsolutePath());

        getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, addVideoValues);
    }

    /**
     * Cancels and clears the sets like the cancel intent does, but leaves the item's progress
     * unchanged and sends no callback.
     */
    public void cancelRequest(DownloadMediaContent downloadContent) {
        // Downloads are tagged with their URL
        PRDownloader.cancel(downloadContent.getUrl());
        currentDownloadQueue.remove(downloadContent);
        currentDownloading.remove(downloadContent);
    }

    /**
     * Hands out the service object itself, so it only works for clients in the same process.
     */
    public class LocalBinder extends Binder {
        public DownloadMediaContentService getServiceObj() {
            return DownloadMediaContentService.this;
        }
    }

    /**
     * Every call in this service passes a set holding exactly one item.
     */
    public interface DownloadPrepare extends Serializable {
        void onPrepared(Set<DownloadMediaContent> downloadContent);

        void onError(Set<DownloadMediaContent> downloadContent, ERROR errorReason, String errorMsg);

        void onProgressUpdate(DownloadMediaContent downloadContent);

        /**
         * Of these, GET_FILE_SIZE_ERROR, DOWNLOADING_ERROR, DISK_SPACE_NOT_ENOUGH,
         * ERROR_CREATE_FILE and BATTERY_LOW are raised in this service.
         */
        enum ERROR {
            GET_FILE_SIZE_ERROR,
            DOWNLOADING_ERROR,
            DISK_SPACE_NOT_ENOUGH,
            DISK_SPACE_NOT_ENOUGH_FOR_SMALLER,
            DISK_SPACE_NOT_ENOUGH_FOR_ALL,
            ERROR_CREATE_FILE,
            SETTINGS_NOT_ALLOW,
            BATTERY_LOW
        }
    }

    /**
     * Replaces any earlier callback; passing null stops all reports.
     */
    public void setCallback(DownloadPrepare callback) {
        this.callback = callback;
    }
}
