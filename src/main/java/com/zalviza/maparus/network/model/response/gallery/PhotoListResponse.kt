/*
 * Gson fills photoItems from "results"; a page claims more items whenever its list is non-empty,
 * so paging stops only on an empty or missing list.
 */
package com.zalviza.maparus.network.model.response.gallery

import com.google.gson.annotations.SerializedName
import com.zalviza.maparus.fragments.chat.pagination.PageData
import com.zalviza.maparus.network.model.response.photo.PhotoGallery

class PhotoListResponse(
    @SerializedName("results") val photoItems: List<PhotoGallery>? = null
) : PageData {
    override val hasMoreItems: Boolean
        get() = this.photoItems?.isNotEmpty() ?: false
}
