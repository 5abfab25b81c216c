/*
 * Holds one thread's paged messages for the chat screen. PaginationHandler drives loading and
 * calls back here, and requestPage fetches each page from RestClient. The callbacks update the
 * loading flag and the item list. Pages after the start page are appended to what is shown, while
 * the start page replaces it.
 */
package com.zalviza.maparus.fragments.chat

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.zalviza.maparus.fragments.chat.pagination.PaginationHandler
import com.zalviza.maparus.fragments.chat.pagination.PaginationHandlerListener
import com.zalviza.maparus.network.RestClient
import com.zalviza.maparus.network.model.response.message.MessageListResponse

import io.reactivex.Single

class ChatViewModel(private val threadId: Long) : ViewModel(), PaginationHandlerListener<MessageListResponse> {

    val scrollDown = SingleLiveEvent<Unit>()
    val isMessagesLoading = MutableLiveData<Boolean>()
    val items = MutableLiveData<List<ChatItem>>()
    /**
     * Set by reload and consumed by the next loaded page, which then fires scrollDown once.
     */
    private var shouldScrollDown = false
    private val paginationHandler = PaginationHandler<MessageListResponse>(PaginationHandler.DEFAULT_INITIAL_PAGE, this)

    fun loadNextPage(){
        paginationHandler.loadNextPage()
    }

    fun reload(shouldScrollDown: Boolean) {
        this.shouldScrollDown = shouldScrollDown
        paginationHandler.reloadData()
    }

    override fun onCleared() {
        super.onCleared()
        paginationHandler.clear()
    }

    override fun onLoadPage(page: Int, force: Boolean) {
        isMessagesLoading.value = true
    }

    override fun onErrorLoadPage(page: Int) {
        isMessagesLoading.value = false
    }

    override fun onPageDataLoaded(page: Int, items: MessageListResponse) {
        isMessagesLoading.value = false
        val newItems = mutableListOf<ChatItem>()
        // Loading the start page, as after reload, discards the old list.
        if (paginationHandler.startPage != page) {
            // Keep already loaded messages, dropping the old "load next" marker
            newItems.addAll(this.items.value.orEmpty().filter { it !is ChatItem.LoadNextItem })
        }
        // A null results list adds nothing, and the marker goes last only when the response says
        // more items exist, e.g. 20 messages followed by one LoadNextItem.
        items.results?.map { ChatItem.MessageItem(it) }?.let { newItems.addAll(it) }
        if (items.hasMoreItems) {
            newItems.add(ChatItem.LoadNextItem)
        }
        this.items.value = newItems
        if (shouldScrollDown) {
            shouldScrollDown = false
            scrollDown.call()
        }
    }

    override fun requestPage(page: Int): Single<MessageListResponse> {
        return RestClient.getInstance().getMessages(threadId, page)
    }
}
