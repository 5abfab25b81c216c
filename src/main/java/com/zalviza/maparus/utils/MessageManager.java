/*
 * Tracks which chat messages are selected, and how many of them the current account sent versus
 * received. It turns those counts into the enabled flags of MessageAction. onMessageSelect toggles
 * one message and then recomputes the flags, and the selected ids feed the forward requests built
 * through RestClient. A single lazily created instance holds this state for the whole app until
 * clearAllMessages resets it.
 */
package com.zalviza.maparus.utils;

import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.network.RestClient;
import com.zalviza.maparus.network.model.response.new_htread.NewThreadsResponse;

import java.util.HashSet;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class MessageManager {

    private static MessageManager manager;

    private HashSet<Long> selectedMessages = new HashSet<>();

    private int incomingMessageCount = 0;
    private int outgoingMessageCount = 0;

    private MessageManager(){}

    public static MessageManager getInstance(){
        if (manager == null){
            manager = new MessageManager();
        }

        return manager;
    }

    /**
     * Resets the ids and counts but not the MessageAction flags, which keep their last values
     * until the next checkActions.
     */
    public void clearAllMessages(){
        selectedMessages.clear();
        incomingMessageCount = 0;
        outgoingMessageCount = 0;
    }

    public void addMessage(long id, long senderId){
        // The id must not already be selected: a repeated id would be counted twice while the set
        // keeps a single entry. onMessageSelect only adds absent ids.
        selectedMessages.add(id);

        // The sender is compared with the logged-in account id, which is read from Realm on each
        // call.
        if (senderId == RealmHelper.getAccount().getId()){
            outgoingMessageCount++;
        } else {
            incomingMessageCount++;
        }
    }

    private void deleteMessage(long id, long senderId){
        selectedMessages.remove(id);

        if (senderId == RealmHelper.getAccount().getId()){
            outgoingMessageCount--;
        } else {
            incomingMessageCount--;
        }
    }

    public int getSelectedCount() {
        return selectedMessages.size();
    }

    /**
     * Neither forward method clears the selection.
     */
    public Call<ResponseBody> forwardMessages(long newThreadId) {
        return RestClient.getInstance().forwardMessages(newThreadId, selectedMessages);
    }

    public Call<NewThreadsResponse> forwardToNewThread(List<Long> userIds) {
        return RestClient.getInstance().forwardToNewThread(userIds, selectedMessages);
    }

    public void onMessageSelect(long messageId, long messageSender, boolean canPrivateReply) {
        if (selectedMessages.contains(messageId)){
            deleteMessage(messageId, messageSender);
        } else {
            addMessage(messageId, messageSender);
        }

        checkActions(canPrivateReply);
    }

    /**
     * Returns an arbitrary member when several are selected, since HashSet has no order, and -1
     * when none is selected.
     */
    public long getSelectedMessageId(){
        for (Long selectedMessage : selectedMessages) {
            return selectedMessage;
        }

        return -1;
    }

    public boolean isSelected(long messageId){
        return selectedMessages.contains(messageId);
    }

    /**
     * With 2 outgoing and 0 incoming selected, only DELETE is on. With 1 incoming only and the
     * flag true, QUOTE and PRIVATE_REPLY are on.
     */
    private void checkActions(boolean isInitialThreadMessage) {

        MessageAction.DELETE.setEnable(outgoingMessageCount > 0 && incomingMessageCount == 0);

        MessageAction.EDIT.setEnable(outgoingMessageCount == 1 && incomingMessageCount == 0);

        MessageAction.QUOTE.setEnable(selectedMessages.size() == 1);

        MessageAction.PRIVATE_REPLY.setEnable(isInitialThreadMessage && outgoingMessageCount == 0 && incomingMessageCount == 1);

    }

    /**
     * Returns the internal set itself, so changes made by the caller bypass the counts.
     */
    public HashSet<Long> getSelectedMessages() {
        return selectedMessages;
    }
}
