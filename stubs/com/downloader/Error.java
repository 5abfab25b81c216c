// Part of the stand-in for PRDownloader (com.downloader), which no Maven repository serves; see
// PRDownloader.java.
package com.downloader;

public class Error {

    private final String mServerErrorMessage;

    public Error(String serverErrorMessage) {
        mServerErrorMessage = serverErrorMessage;
    }

    public String getServerErrorMessage() {
        return mServerErrorMessage;
    }
}
