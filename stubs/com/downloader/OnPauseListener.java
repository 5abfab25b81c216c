// Part of the stand-in for PRDownloader (com.downloader), which no Maven repository serves; see
// PRDownloader.java.
package com.downloader;

public interface OnPauseListener {

    void onPause();
}
