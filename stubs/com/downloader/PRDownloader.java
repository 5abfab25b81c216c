// Stand-in for PRDownloader (com.downloader), a download library that no Maven repository serves.
// It downloads a URL into a folder and file over HTTP on a background thread, resumes a paused
// download with a Range request, and reports start, progress, pause, completion and errors to the
// listeners on the main thread. Requests are addressed by the id that start() returns, or
// cancelled by their tag.
package com.downloader;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PRDownloader {

    private static final AtomicInteger sNextId = new AtomicInteger(1);
    private static final Map<Integer, DownloadRequest> sRequests = new ConcurrentHashMap<>();

    private PRDownloader() {
    }

    public static void initialize(Context context) {
        // Nothing to set up: each request opens its own connection and thread.
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static void pause(int downloadId) {
        DownloadRequest request = sRequests.get(downloadId);
        if (request != null) {
            request.pause();
        }
    }

    public static void resume(int downloadId) {
        DownloadRequest request = sRequests.get(downloadId);
        if (request != null) {
            request.resume();
        }
    }

    public static void cancel(Object tag) {
        for (DownloadRequest request : sRequests.values()) {
            if (tag != null && tag.equals(request.getTag())) {
                sRequests.remove(request.getId());
                request.cancel();
            }
        }
    }

    static int add(DownloadRequest request) {
        int id = sNextId.getAndIncrement();
        sRequests.put(id, request);
        return id;
    }

    static void remove(int downloadId) {
        sRequests.remove(downloadId);
    }
}
