package com.zalviza.maparus.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm entity for one media download that can also be passed through a Parcel. Rows are keyed by
 * filePath, so a second download of the same path replaces the first.
 */
public class DownloadMediaContent extends RealmObject implements Parcelable {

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

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public DownloadMediaContent() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. Reordering either side
     * swaps values or misaligns the int and long reads.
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
}
