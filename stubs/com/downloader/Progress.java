// Part of the stand-in for PRDownloader (com.downloader), which no Maven repository serves; see
// PRDownloader.java.
package com.downloader;

public class Progress {

    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
