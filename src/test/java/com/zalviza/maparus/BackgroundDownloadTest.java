/*
 * Runs DownloadMediaContentService under Robolectric against a local stub backend, through start,
 * pause, resume, cancel, server failure, tiny and dotless files, the attachment endpoint, and the
 * battery and storage checks. setUp signs in, picks the first .mp4 in the selected child's photo
 * list, sets the battery to 80 and binds the service with a callback. That callback appends each
 * progress value or error reason to mReports. Tests poll with TestHost.waitFor on those reports
 * and on Realm records, and read the newest report from the list's tail.
 */
package com.zalviza.maparus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;

import com.google.gson.JsonParser;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.fragments.main.SignedInParent;
import com.zalviza.maparus.model.DownloadMediaContent;
import com.zalviza.maparus.network.RestClient;
import com.zalviza.maparus.network.model.response.photo.PhotoGallery;
import com.zalviza.maparus.service.DownloadMediaContentService;
import com.zalviza.maparus.service.DownloadMediaContentService.DownloadPrepare;
import com.zalviza.maparus.utils.Const;
import com.zalviza.maparus.utils.DownloadUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import backend.StubBackend;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class BackgroundDownloadTest {

    private StubBackend mBackend;
    private DownloadMediaContentService mService;
    /**
     * Holds the first .mp4 link in the selected child's gallery; each download test fetches it
     * unless it replaces the url.
     */
    private String mVideo;
    /** What the service reported: progress values, and errors as "ERROR". */
    private final List<Object> mReports = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        mBackend = TestHost.start();
        SignedInParent.signIn();
        // Takes the first page, page 1, blocking. If it holds no .mp4, findFirst().get() throws
        // and setUp fails.
        mVideo = RestClient.getInstance().getPhotoList(RealmHelper.getSelectedChildPK(), 1).blockingGet().getPhotoItems()
                .stream().map(PhotoGallery::getPhoto).filter(url -> url.endsWith(".mp4")).findFirst().get();
        Context app = RuntimeEnvironment.getApplication();
        // Sets the battery to 80 percent, which is meant to pass the battery check until a test
        // lowers it.
        battery(80);
        // As ChatFragment joins it: bound, with its callback.
        mService = Robolectric.buildService(DownloadMediaContentService.class).create().get();
        ((DownloadMediaContentService.LocalBinder) mService.onBind(new Intent(app, DownloadMediaContentService.class)))
                .getServiceObj().setCallback(new DownloadPrepare() {
                    @Override
                    public void onPrepared(Set<DownloadMediaContent> downloadContent) {
                    }

                    @Override
                    public void onError(Set<DownloadMediaContent> downloadContent, ERROR errorReason, String errorMsg) {
                        mReports.add(errorReason);
                    }

                    @Override
                    public void onProgressUpdate(DownloadMediaContent downloadContent) {
                        // Progress numbers and status constants share one list, so a status such
                        // as DOWNLOAD_STATUS_PAUSED is found by equality with the Const value.
                        mReports.add(downloadContent.progress);
                    }
                });
    }

    @After
    public void tearDown() {
        TestHost.stop(mBackend);
    }

    private static void battery(int percent) {
        BatteryManager battery = (BatteryManager) RuntimeEnvironment.getApplication().getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent);
    }

    /**
     * Builds a ready request for the video under the given thread id; the same id is what
     * RealmHelper.getMediaContent looks up afterwards.
     */
    private DownloadMediaContent content(long threadID) {
        DownloadMediaContent content = new DownloadMediaContent();
        content.threadID = threadID;
        content.url = mVideo;
        content.progress = Const.DOWNLOAD_STATUS_READY;
        return content;
    }

    private void command(String extra, DownloadMediaContent content) {
        // Sends the action the way the service receives pause, resume and cancel: as an intent
        // extra keyed by the command, with flags 0 and start id 1.
        mService.onStartCommand(new Intent().putExtra(extra, content), 0, 1);
    }

    private boolean progressing() {
        // Becomes true once any report is an integer from 0 up to 99, that is, a download has
        // reported partial progress.
        return mReports.stream().anyMatch(r -> r instanceof Integer && (int) r >= 0 && (int) r < 100);
    }

    @Test
    public void downloadReportsProgressPausesResumesCompletesIntoRealmAndCancels() throws Exception {
        DownloadMediaContent content = content(7);
        mService.tryDownload(content);
        // Waits until the video download has reported partial progress.
        TestHost.waitFor(this::progressing);

        // A progress report on its way when the pause comes is not heard after it. (The worker
        // times its reports by the looper's clock here.)
        SystemClock.sleep(250);
        // SystemClock.sleep above moves Robolectric's simulated clock, and Thread.sleep lets real
        // time pass for the transfer; together they bring a report due just as the pause arrives.
        Thread.sleep(250);
        command(Const.PAUSE_CONTENT, content);
        // The newest report right after the pause must be the paused status, so no late progress
        // value follows it.
        assertEquals(Const.DOWNLOAD_STATUS_PAUSED, mReports.get(mReports.size() - 1));
        // Paused, it stays unfinished for well longer than the rest of the video takes to come.
        int[] ticks = {0};
        // The counter makes waitFor succeed only on its 61st poll, a span in which the paused
        // download must not finish.
        TestHost.waitFor(() -> ++ticks[0] > 60);
        // No Realm record for thread 7 means the paused download has not been stored as finished.
        assertTrue(RealmHelper.getMediaContent(7).isEmpty());
        assertEquals(Const.DOWNLOAD_STATUS_PAUSED, mReports.get(mReports.size() - 1));

        command(Const.RESUME_CONTENT, content);
        TestHost.waitFor(() -> !RealmHelper.getMediaContent(7).isEmpty());
        DownloadMediaContent stored = RealmHelper.getMediaContent(7).get(0);
        File file = new File(stored.getFilePath());
        // The finished file lies directly in the media folder, and its recorded size equals its
        // bytes on disk.
        assertEquals(DownloadUtils.getMediaFolderPath(), file.getParentFile());
        assertEquals(Const.DOWNLOAD_STATUS_DOWNLOADED, stored.progress);
        assertEquals(stored.fileSize, file.length());
        // Bytes 4 to 11 of an MP4 hold the ftyp box type and brand, so this checks the file starts
        // as the real video and not as an error body.
        assertEquals("ftypisom", new String(Files.readAllBytes(file.toPath()), 4, 8, "ISO-8859-1"));
        // Robolectric records every path given to MediaScannerConnection.scanFile, so the finished
        // file must have been handed to the scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));

        // A cancelled download leaves neither a file nor a record.
        mReports.clear();
        DownloadMediaContent cancelled = content(8);
        mService.tryDownload(cancelled);
        TestHost.waitFor(this::progressing);
        SystemClock.sleep(250);
        Thread.sleep(250);
        command(Const.CANCEL_CONTENT, cancelled);
        // After a cancel, the newest report must be the ready status.
        assertEquals(Const.DOWNLOAD_STATUS_READY, mReports.get(mReports.size() - 1));
        // One file left means only thread 7's finished video remains and the cancelled partial
        // file was removed.
        TestHost.waitFor(() -> DownloadUtils.getMediaFolderPath().listFiles().length == 1);
        assertTrue(RealmHelper.getMediaContent(8).isEmpty());
        assertEquals(Const.DOWNLOAD_STATUS_READY, mReports.get(mReports.size() - 1));
    }

    @Test
    public void aDownloadCutShortByTheServerIsAnError() {
        mService.tryDownload(content(10));
        TestHost.waitFor(this::progressing);
        // Stops the stub mid-transfer, after progress was already reported, so the connection
        // breaks.
        mBackend.stop();
        TestHost.waitFor(() -> mReports.contains(DownloadPrepare.ERROR.DOWNLOADING_ERROR));
        // A download that failed part-way must leave no Realm record.
        assertTrue(RealmHelper.getMediaContent(10).isEmpty());
    }

    @Test
    public void aFileUnderAHundredBytesCompletes() {
        DownloadMediaContent content = content(9);
        // Points at a stub file of 13 bytes, checked below, which must still reach completion.
        content.url = mBackend.url() + "media/posts/5_menu.pdf";
        mService.tryDownload(content);
        TestHost.waitFor(() -> !RealmHelper.getMediaContent(9).isEmpty());
        assertEquals(13, new File(RealmHelper.getMediaContent(9).get(0).getFilePath()).length());
    }

    @Test
    public void aFileWithNoDotInItsNameLandsInTheMediaFolder() throws Exception {
        // Its link's only dots are in the server's address.
        String sent = RestClient.getInstance().sendFile(101, "", MultipartBody.Part.createFormData("attachment", "notes",
                RequestBody.create(MediaType.parse("text/plain"), "my notes"))).execute().body().string();
        DownloadMediaContent content = content(11);
        // The upload's JSON reply gives the attachment link, whose file name has no extension. The
        // text "my notes" is 8 bytes, which the length check below expects.
        content.url = JsonParser.parseString(sent).getAsJsonObject().get("attachment").getAsString();
        mService.tryDownload(content);
        TestHost.waitFor(() -> !RealmHelper.getMediaContent(11).isEmpty());
        File file = new File(RealmHelper.getMediaContent(11).get(0).getFilePath());
        assertEquals(DownloadUtils.getMediaFolderPath(), file.getParentFile());
        assertEquals(8, file.length());
    }

    @Test
    public void thePostsApiFetchesAnAttachmentByItsName() throws Exception {
        ResponseBody[] body = {null};
        // The one-element array lets the anonymous callback hand the body back to the polling
        // test.
        RestClient.getInstance().downloadFile("5_menu.pdf", new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                body[0] = response.body();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
        TestHost.waitFor(() -> body[0] != null);
        // The stub answers with a text naming the file, which shows that the request reached it by
        // that name.
        assertEquals("file menu.pdf", body[0].string());
    }

    @Test
    public void aLowBatteryOrDiskIsReportedAndNothingIsFetched() throws Exception {
        // At exactly the minimum level the service must refuse and report BATTERY_LOW.
        battery(Const.MIN_BATTERY_LEVEL);
        mService.tryDownload(content(7));
        TestHost.waitFor(() -> !mReports.isEmpty());
        assertEquals(DownloadPrepare.ERROR.BATTERY_LOW, mReports.get(0));
        // Zero files in the media folder show that nothing was fetched.
        assertEquals(0, DownloadUtils.getMediaFolderPath().listFiles().length);

        battery(80);
        // Storage where no media folder can be made: no free space to be had.
        File blocked = File.createTempFile("storage", "");
        // createTempFile makes a plain file, so no directory can be made beneath this storage
        // root.
        ShadowEnvironment.setExternalStorageDirectory(blocked.toPath());
        mService.tryDownload(content(7));
        // Waits for a second report, the one after the earlier battery error.
        TestHost.waitFor(() -> mReports.size() == 2);
        assertEquals(DownloadPrepare.ERROR.DISK_SPACE_NOT_ENOUGH, mReports.get(1));
        assertFalse(DownloadUtils.getMediaFolderPath().exists());
        assertTrue(RealmHelper.getMediaContent(7).isEmpty());
    }
}
