// Part of the stand-in for PRDownloader (com.downloader), which no Maven repository serves; see
// PRDownloader.java.
package com.downloader;

public class DownloadRequestBuilder {

    private final String mUrl;
    private final String mDirPath;
    private final String mFileName;
    private Object mTag;

    DownloadRequestBuilder(String url, String dirPath, String fileName) {
        mUrl = url;
        mDirPath = dirPath;
        mFileName = fileName;
    }

    public DownloadRequestBuilder setTag(Object tag) {
        mTag = tag;
        return this;
    }

    /** Every download starts at once on its own thread, so the priority orders nothing. */
    public DownloadRequestBuilder setPriority(Priority priority) {
        return this;
    }

    public DownloadRequest build() {
        return new DownloadRequest(mUrl, mDirPath, mFileName, mTag);
    }
}
