// Part of the stand-in for PRDownloader (com.downloader), which no Maven repository serves; see
// PRDownloader.java. One download: a worker thread per start or resume writes the body into the
// file, and the listeners hear of it on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest {

    private static final int RUNNING = 0;
    private static final int PAUSED = 1;
    private static final int ENDED = 2;
    private static final int TIMEOUT_MS = 20000;
    private static final long PROGRESS_INTERVAL_MS = 100;

    private final String mUrl;
    private final File mFile;
    private final Object mTag;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    // Held by the worker while it writes, so a resumed or cancelled download waits for the last one.
    private final Object mFileLock = new Object();

    private OnProgressListener mOnProgressListener;
    private OnPauseListener mOnPauseListener;
    private OnStartOrResumeListener mOnStartOrResumeListener;
    private OnDownloadListener mOnDownloadListener;
    private int mId;
    private int mStatus = RUNNING;
    // Bumped by pause, resume and cancel: a worker whose run is no longer current stops quietly.
    private volatile int mRun;

    DownloadRequest(String url, String dirPath, String fileName, Object tag) {
        mUrl = url;
        mFile = new File(dirPath, fileName);
        mTag = tag;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        mOnProgressListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        mOnPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        mOnStartOrResumeListener = listener;
        return this;
    }

    public synchronized int start(OnDownloadListener listener) {
        mOnDownloadListener = listener;
        mId = PRDownloader.add(this);
        startRun();
        return mId;
    }

    Object getTag() {
        return mTag;
    }

    int getId() {
        return mId;
    }

    synchronized void pause() {
        if (mStatus == RUNNING) {
            mStatus = PAUSED;
            mRun++;
            mMainHandler.post(() -> {
                if (mOnPauseListener != null) {
                    mOnPauseListener.onPause();
                }
            });
        }
    }

    synchronized void resume() {
        if (mStatus == PAUSED) {
            mStatus = RUNNING;
            startRun();
        }
    }

    /** Stops the download and deletes what it wrote. */
    synchronized void cancel() {
        mStatus = ENDED;
        mRun++;
        new Thread(() -> {
            synchronized (mFileLock) {
                mFile.delete();
            }
        }).start();
    }

    private void startRun() {
        final int run = ++mRun;
        new Thread(() -> download(run), "PRDownloader-" + mId).start();
    }

    private void download(int run) {
        synchronized (mFileLock) {
            if (mRun != run) {
                return;
            }
            mMainHandler.post(() -> {
                if (mOnStartOrResumeListener != null) {
                    mOnStartOrResumeListener.onStartOrResume();
                }
            });
            HttpURLConnection connection = null;
            try {
                mFile.getParentFile().mkdirs();
                long done = mFile.length();
                connection = (HttpURLConnection) new URL(mUrl).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                if (done > 0) {
                    connection.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = connection.getResponseCode();
                if (code >= 400) {
                    end(run, code + " " + connection.getResponseMessage());
                    return;
                }
                // A server that ignores the Range header sends the whole body again.
                boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                if (!append) {
                    done = 0;
                }
                String length = connection.getHeaderField("Content-Length");
                long total = length == null ? -1 : done + Long.parseLong(length.trim());
                long lastReport = 0;
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(mFile, append)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while (mRun == run && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        long now = SystemClock.uptimeMillis();
                        if (now - lastReport >= PROGRESS_INTERVAL_MS && mOnProgressListener != null) {
                            lastReport = now;
                            final Progress progress = new Progress(done, total);
                            // Progress of a run that was paused or cancelled meanwhile is dropped.
                            mMainHandler.post(() -> {
                                if (mRun == run) {
                                    mOnProgressListener.onProgress(progress);
                                }
                            });
                        }
                    }
                }
                if (mRun == run) {
                    // A body that ends before the announced length is a failed download.
                    end(run, done < total ? "Stream closed at " + done + " of " + total + " bytes" : null);
                }
            } catch (IOException | RuntimeException e) {
                end(run, e.toString());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /** Completes the download, or fails it with the message, unless it was paused or cancelled. */
    private synchronized void end(int run, final String errorMessage) {
        if (mRun != run) {
            return;
        }
        mStatus = ENDED;
        PRDownloader.remove(mId);
        mMainHandler.post(() -> {
            if (errorMessage == null) {
                mOnDownloadListener.onDownloadComplete();
            } else {
                mOnDownloadListener.onError(new Error(errorMessage));
            }
        });
    }
}
