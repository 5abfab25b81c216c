/*
 * Static gateway to the default Realm database, to be used after init has set its configuration.
 * Save methods wrap their writes in transactions and mostly replace or upsert by primary key.
 * Several entities are kept as single rows: the child list and the selected child under key 1, and
 * one analysis report at a time. Read methods query the default instance and return live Realm
 * objects, or null when nothing matches. signOut wipes the stored account data classes in one
 * transaction, and a Gson deserializer turns JSON string arrays into RealmString lists for
 * storage.
 */
package com.zalviza.maparus.database;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.zalviza.maparus.database.model.Account;
import com.zalviza.maparus.database.model.Token;
import com.zalviza.maparus.enumerable.AnalysisPeriod;
import com.zalviza.maparus.model.DownloadMediaContent;
import com.zalviza.maparus.network.model.response.acitvity.ActivityDayResponse;
import com.zalviza.maparus.network.model.response.acitvity.Competencies;
import com.zalviza.maparus.network.model.response.acitvity.FoodActivity;
import com.zalviza.maparus.network.model.response.analysis.AnalysisCompetence;
import com.zalviza.maparus.network.model.response.analysis.AnalysisNegative;
import com.zalviza.maparus.network.model.response.analysis.AnalysisPositive;
import com.zalviza.maparus.network.model.response.analysis.AnalysisReportResponse;
import com.zalviza.maparus.network.model.response.child.Child;
import com.zalviza.maparus.network.model.response.child.ChildListResponse;
import com.zalviza.maparus.network.model.response.child.CurrentChild;
import com.zalviza.maparus.network.model.response.child.Staff;
import com.zalviza.maparus.network.model.response.contacts.ContactGroup;
import com.zalviza.maparus.network.model.response.contacts.ContactsResponse;
import com.zalviza.maparus.network.model.response.contacts.MemberContactGroup;
import com.zalviza.maparus.network.model.response.message.MessageResponse;
import com.zalviza.maparus.network.model.response.photo.PhotoActivity;
import com.zalviza.maparus.network.model.response.photo.PhotoGallery;
import com.zalviza.maparus.network.model.response.threads.MemberChat;
import com.zalviza.maparus.network.model.response.threads.RealmString;
import com.zalviza.maparus.network.model.response.threads.ThreadItem;
import com.zalviza.maparus.network.model.response.threads.ThreadsResponse;
import com.zalviza.maparus.utils.DateTimeUtils;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class RealmHelper {


    private RealmHelper() {
    }

    public static void init(Context context) {
        Realm.init(context);
        // A schema change deletes the whole database instead of migrating it, so stored data, the
        // token included, is lost on such an upgrade.
        RealmConfiguration config = new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build();
        Realm.setDefaultConfiguration(config);
    }

    public static void saveToken(Token token) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Upserts by the token's primary key, so saving again replaces the stored token rather
        // than adding a second one.
        realm.copyToRealmOrUpdate(token);
        realm.commitTransaction();


    }


    public static Token getToken() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Token> results = realm.where(Token.class).findAll();
        // Returns null on an empty table and otherwise the first stored token.
        if (results.size() == 0) return null;
        return realm.where(Token.class).findFirst();
    }


    public static void saveAccount(Account account) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    public static Account getAccount() {
        Realm realm = Realm.getDefaultInstance();
        // findFirst returns null when no account is stored.
        return realm.where(Account.class).findFirst();
    }

    public static void saveChildList(ChildListResponse items) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Old lists are removed and the new one is stored under id 1, so at most one list exists.
        realm.delete(ChildListResponse.class);
        items.setId(1);
        realm.copyToRealmOrUpdate(items);
        realm.commitTransaction();
        // Keeps the current selection if there is one; otherwise it picks the first child of the
        // new list. A list with a count of 0 or no children leaves the selection null.
        Child selectedChild = getSelectedChild();
        if (selectedChild == null && items.getCount() > 0) {
            RealmList<Child> children = items.getChildren();
            if (children.size() > 0) {
                selectedChild = children.first();
            }
        }
        // Called even when the selection is null, in which case it stores a CurrentChild with no
        // child.
        updateCurrentChild(selectedChild);
    }

    public static Child getSelectedChild() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<CurrentChild> currentChild = realm.where(CurrentChild.class).findAll();
        if (currentChild.size() > 0) {
            // The selection lives in the single CurrentChild row; an empty table means nothing is
            // selected.
            return currentChild.first().getCurrentChild();
        } else {
            return null;
        }
    }

    public static long getSelectedChildPK() {
        Child selectedChild = getSelectedChild();
        // -1 signals that no child is selected.
        return selectedChild != null ? selectedChild.getId() : -1;
    }

    public static void updateCurrentChild(Child child) {
        Realm realm = Realm.getDefaultInstance();
        CurrentChild currentChild = new CurrentChild();
        realm.beginTransaction();
        // Clearing the table first keeps exactly one CurrentChild row, keyed 1.
        realm.delete(CurrentChild.class);
        currentChild.setPrimaryKey(1);
        currentChild.setCurrentChild(child);
        realm.copyToRealmOrUpdate(currentChild);
        realm.commitTransaction();
    }


    public static List<Child> getChildren() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Child> children = realm.where(Child.class).findAll();
        // Sorted by id ascending; the result is live and reflects later writes.
        return children.sort("id");
    }

    /**
     * The key is the date printed with DATE_PATTERN, an underscore, then the id, so each child and
     * day pair gets its own cached entry. For example, id 42 gives a key ending in "_42".
     */
    public static String getPrimaryKeyActivity(long id, DateTime dateTime) {
        return String.format("%s_%d",
                DateTimeFormat.forPattern(DateTimeUtils.DATE_PATTERN).print(dateTime), id);
    }

    public static ActivityDayResponse getActivityDay(long id, DateTime dateTime) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<ActivityDayResponse> query = realm.where(ActivityDayResponse.class);
        query.equalTo("primaryKey", getPrimaryKeyActivity(id, dateTime));
        RealmResults<ActivityDayResponse> results = query.findAll();
        // Null means that day has not been cached yet.
        if (results.size() > 0) {
            return results.first();
        } else {
            return null;
        }
    }

    public static void saveActivityDayResponse(ActivityDayResponse activityDayResponse, long id, DateTime dateTime) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // The key is derived before the upsert, so fetching the same child and day again replaces
        // the cached entry.
        activityDayResponse.setPrimaryKey(getPrimaryKeyActivity(id, dateTime));
        realm.copyToRealmOrUpdate(activityDayResponse);
        realm.commitTransaction();
    }

    public static List<Competencies> getCompetencies(long id, DateTime dateTime, boolean positive) {
        ActivityDayResponse activityDayResponse = getActivityDay(id, dateTime);
        String typeId = positive ? "POSITIVE" : "NEGATIVE";
        // Needs the day to be cached, because getActivityDay returns null otherwise. It filters
        // the day's competencies by type_id: POSITIVE when positive is true, NEGATIVE otherwise.
        return activityDayResponse.getCompetencies().where().equalTo("type_id", typeId).findAll();
    }

    public static List<PhotoActivity> getPhotoActivity(Date date) {
        Realm realm = Realm.getDefaultInstance();
        // Matches the exact stored Date value, not a calendar day.
        return realm.where(PhotoActivity.class).equalTo("date", date).findAll();
    }

    public static PhotoActivity getPhotoActivity(String photo) {
        // Returns the first activity with this photo value, or null.
        return Realm.getDefaultInstance().where(PhotoActivity.class).equalTo("photo", photo).findFirst();
    }

    public static void signOut() {
        Realm realm = Realm.getDefaultInstance();
        // Each listed class is cleared inside one transaction. A newly stored class must be added
        // to this list to be removed on sign-out.
        realm.beginTransaction();
        realm.delete(Account.class);
        realm.delete(Token.class);
        realm.delete(ActivityDayResponse.class);
        realm.delete(PhotoActivity.class);
        realm.delete(FoodActivity.class);
        realm.delete(Competencies.class);
        realm.delete(Child.class);
        realm.delete(ChildListResponse.class);
        realm.delete(ContactGroup.class);
        realm.delete(ContactsResponse.class);
        realm.delete(MemberContactGroup.class);
        realm.delete(MessageResponse.class);
        realm.delete(MemberChat.class);
        realm.delete(RealmString.class);
        realm.delete(ThreadItem.class);
        realm.delete(ThreadsResponse.class);
        realm.delete(PhotoGallery.class);
        realm.delete(CurrentChild.class);
        realm.delete(Staff.class);
        realm.delete(AnalysisReportResponse.class);
        realm.delete(AnalysisCompetence.class);
        realm.delete(AnalysisPositive.class);
        realm.delete(AnalysisNegative.class);
        realm.commitTransaction();
    }

    public static int getCountNewMessage() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<ThreadItem> threadItems = realm.where(ThreadItem.class).findAll();
        if (threadItems.size() > 0) {
            // Total of newMsgCount over all threads; for example, threads with 2 and 3 unread give
            // 5. An empty table gives 0.
            return threadItems.sum("newMsgCount").intValue();
        } else return 0;
    }

    public static RealmResults<ThreadItem> getThreadItems() {
        Realm realm = Realm.getDefaultInstance();
        // Newest updateAt first.
        return realm.where(ThreadItem.class).sort("updateAt", Sort.DESCENDING).findAll();
    }

    public static ThreadItem getThreadItemByID(long id) {
        return Realm.getDefaultInstance().where(ThreadItem.class).equalTo("id", id).findFirst();
    }

    public static ContactsResponse getContactGroup() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<ContactsResponse> contactsResponses = realm.where(ContactsResponse.class).findAll();
        if (contactsResponses.size() > 0) {
            return contactsResponses.first();

        } else return null;
    }

    /**
     * Turns a JSON array of strings into a list of RealmString wrappers, reading each element with
     * getAsString. A value that is not an array makes getAsJsonArray throw IllegalStateException.
     */
    public static class RealmStringDeserializer implements JsonDeserializer<RealmList<RealmString>> {
        @Override
        public RealmList<RealmString> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            RealmList<RealmString> realmList = new RealmList<>();
            JsonArray jsonArray = json.getAsJsonArray();
            for (JsonElement element : jsonArray) {
                realmList.add(new RealmString(element.getAsString()));
            }
            return realmList;
        }
    }

    /**
     * A null or empty list does nothing. The stored gallery is replaced by the list, as
     * PhotoGallery has no key to update entries by.
     */
    public static void savePhotoItemGallery(List<PhotoGallery> items) {
        if (items != null && items.size() > 0) {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            realm.delete(PhotoGallery.class);
            realm.copyToRealm(items);
            realm.commitTransaction();
        }
    }

    public static List<PhotoGallery> getGalleryPhotos() {
        Realm realm = Realm.getDefaultInstance();
        // Oldest date first.
        return realm.where(PhotoGallery.class).sort("date", Sort.ASCENDING).findAll();
    }

    public static void clearPhotoGallery() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(PhotoGallery.class);
        realm.commitTransaction();
    }

    public static List<DownloadMediaContent> getMediaContent(long threadID) {
        Realm realm = Realm.getDefaultInstance();
        // All download records for the thread id; empty when there are none.
        return realm.where(DownloadMediaContent.class).equalTo("threadID", threadID).findAll();
    }

    public static void saveAnalysisReport(AnalysisReportResponse response, AnalysisPeriod period) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Every stored report is removed first, so only the last saved period is cached, and
        // getAnalysisReportResponse returns null for any other period.
        realm.delete(AnalysisReportResponse.class);
        // The period's day value becomes the report key, which getAnalysisReportResponse queries
        // by.
        response.setPrimaryKey(period.getDayValue());

        RealmList<AnalysisCompetence> competencies = response.getCompetencies();
        if (competencies != null) {
            for (AnalysisCompetence competence : competencies) {
                RealmList<AnalysisPositive> positives = competence.getPositives();
                if (positives != null) {
                    for (int i = 0; i < positives.size(); i++) {
                        AnalysisPositive analysisPositive = positives.get(i);
                        // The key is built from the list position and the competence id, with a
                        // separator so that no two pairs share it. It must be set before
                        // copyToRealmOrUpdate, which needs keys on the nested objects.
                        analysisPositive.setPrimaryKey(i + "_" + competence.getId());
                    }
                }

                // Negatives use the same position and competence id keys as positives; they are a
                // separate class, so the two sets do not clash. For example, the third negative of
                // competence 7 gets the key 2_7.
                RealmList<AnalysisNegative> negatives = competence.getNegatives();
                if (negatives != null) {
                    for (int i = 0; i < negatives.size(); i++) {
                        AnalysisNegative analysisNegative = negatives.get(i);
                        analysisNegative.setPrimaryKey(i + "_" + competence.getId());
                    }
                }
            }
        }

        // Upserts the report together with its competencies and their keyed positives and
        // negatives.
        realm.copyToRealmOrUpdate(response);
        realm.commitTransaction();

    }

    public static AnalysisReportResponse getAnalysisReportResponse(AnalysisPeriod period) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<AnalysisReportResponse> response = realm.where(AnalysisReportResponse.class).equalTo("primaryKey", period.getDayValue()).findAll();
        return response.size() > 0 ? response.first() : null;
    }

    public static AnalysisCompetence getAnalysisCompetence(String id) {
        Realm realm = Realm.getDefaultInstance();
        // Looks up a competence by its string id across the stored reports; returns null when it
        // is absent.
        RealmResults<AnalysisCompetence> competence = realm.where(AnalysisCompetence.class).equalTo("id", id).findAll();
        return competence.size() > 0 ? competence.first() : null;
    }
}
