/*
 * Carries one page of messages decoded by Gson. Through PageData it reports whether a further page
 * exists, and it judges that from the next link alone.
 */
package com.zalviza.maparus.network.model.response.message;

import com.google.gson.annotations.SerializedName;
import com.zalviza.maparus.fragments.chat.pagination.PageData;

import java.util.List;

/**
 * A page of a thread's messages from GET /api/posts/messages/. A next link means another page.
 */
public class MessageListResponse implements PageData {
    @SerializedName("next")
    private String next;
    @SerializedName("results")
    private List<MessageResponse> results;

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public List<MessageResponse> getResults() {
        return results;
    }

    public void setResults(List<MessageResponse> results) {
        this.results = results;
    }

    @Override
    public boolean getHasMoreItems() {
        // The result does not depend on results, so an empty page that still has a next link
        // reports more items; only a null or missing next ends paging.
        return next != null;
    }
}
