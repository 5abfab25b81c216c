package com.zalviza.maparus.fragments.chat.pagination

import io.reactivex.Single

// region Pagination listeners
interface PaginationHandlerListener<T : PageData> {
    /**
     * Will be called when the request to load a page begins.
     */
    fun onLoadPage(page: Int, force: Boolean)

    /**
     * Called when loading the given page failed.
     */
    fun onErrorLoadPage(page: Int)

    /**
     * Called when the given page was loaded, with its items.
     */
    fun onPageDataLoaded(page: Int, items: T)

    /**
     * Method to get the rxJava Single for the given page request.
     *
     */
    fun requestPage(page: Int): Single<T>
}
// endregion
