/*
 * Retained fragment that holds the five models used by the main screens, so their downloads, busy
 * flags and registered observers outlive the activity being recreated. Each getter returns the
 * single instance created with the fragment.
 */
package com.zalviza.maparus.fragments.worker;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zalviza.maparus.model.ActivityModel;
import com.zalviza.maparus.model.AnalysisReportModel;
import com.zalviza.maparus.model.ChatModel;
import com.zalviza.maparus.model.GalleryModel;
import com.zalviza.maparus.model.ProgressItemsModel;

public class MainWorker extends Fragment {

    private ActivityModel mActivityModel = new ActivityModel();
    private ChatModel mChatModel = new ChatModel();
    private GalleryModel mGalleryModel = new GalleryModel();
    private ProgressItemsModel mProgressItemsModel = new ProgressItemsModel();
    private AnalysisReportModel mAnalysisReportModel = new AnalysisReportModel();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    public ActivityModel getActivityModel() {
        return mActivityModel;
    }

    /**
     * Clears the paging cursor each time the model is fetched, so a download started afterwards
     * sends a null cursor instead of continuing from where an earlier screen stopped.
     */
    public ChatModel getChatModel() {
        mChatModel.setNext(null);
        return mChatModel;
    }

    public GalleryModel getGalleryModel() {
        return mGalleryModel;
    }

    public ProgressItemsModel getProgressItemsModel() {
        return mProgressItemsModel;
    }

    public AnalysisReportModel getAnalysisReportModel() {
        return mAnalysisReportModel;
    }
}
