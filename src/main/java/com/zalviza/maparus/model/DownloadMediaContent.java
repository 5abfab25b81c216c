/*
 * Holds one media download as a Realm-stored record keyed by file path. It links a thread and
 * message to a source url, a download id, a byte size and a progress value. It can be passed
 * between Android components as a Parcelable, and two instances count as equal when their urls
 * match.
 */
package com.zalviza.maparus.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Objects;

public class DownloadMediaContent extends RealmObject implements Parcelable {

    /**
     * Realm primary key, so no two stored downloads may share a file path.
     */
    @PrimaryKey
    public String filePath;
    public long threadID;
    public long messageID;
    public int progress;
    public long fileSize;
    public int downloadID;
    public String url;


    public static final Creator<DownloadMediaContent> CREATOR = new Creator<DownloadMediaContent>() {
        @Override
        public DownloadMediaContent createFromParcel(Parcel in) {
            return new DownloadMediaContent(in);
        }

        @Override
        public DownloadMediaContent[] newArray(int size) {
            return new DownloadMediaContent[size];
        }
    };

    public DownloadMediaContent() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: threadID, messageID, progress,
     * fileSize, downloadID, url, filePath. Changing one side without the other shifts every later
     * field.
     */
    protected DownloadMediaContent(Parcel in) {
        threadID = in.readLong();
        messageID = in.readLong();
        progress = in.readInt();
        fileSize = in.readLong();
        downloadID = in.readInt();
        url = in.readString();
        filePath = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(threadID);
        dest.writeLong(messageID);
        dest.writeInt(progress);
        dest.writeLong(fileSize);
        dest.writeInt(downloadID);
        dest.writeString(url);
        dest.writeString(filePath);
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getDownloadID() {
        return downloadID;
    }

    public void setDownloadID(int downloadID) {
        this.downloadID = downloadID;
    }

    /**
     * Equal by url, so a copy carried by an intent finds the download it names.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof DownloadMediaContent && Objects.equals(url, ((DownloadMediaContent) o).url);
    }

    @Override
    public int hashCode() {
        // Hashes only url so it agrees with equals; a null url hashes to 0, and all such objects
        // are equal to each other.
        return Objects.hashCode(url);
    }
}
