/*
 * Models chat list rows as either a message, keyed by its id, or a single load-more marker with
 * the fixed id -10.
 */
package com.zalviza.maparus.fragments.chat

import com.zalviza.maparus.network.model.response.message.MessageResponse

sealed class ChatItem {
    abstract val itemId: Long

    data class MessageItem(val message: MessageResponse) : ChatItem() {
        override val itemId: Long
            get() = message.id
    }
    object LoadNextItem : ChatItem() {
        override val itemId: Long
            get() = -10
    }
}
