package com.zalviza.maparus.fragments.chat.pagination

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 *
 * Handler for Paging using rxjava.
 *
 * Responsible for requesting and delivering pages of data of a given [PageData] type.
 *
 * @param startPage optionally:  The starting page number ([DEFAULT_INITIAL_PAGE] by default)
 *
 * @property listener requests the pages and is notified about loading, loaded data and errors
 * @property currentPage saves the current page
 * @property disposable a reference to the current rxJava operation (for cancelling it later)
 * @property lastPageAlreadyLoaded set to 'true' once a loaded page reports no more items, so no more pages are requested.
 * @property isCleared set by [clear]; once set, no more pages are requested.
 *
 */
class PaginationHandler<T : PageData>(
    val startPage: Int = DEFAULT_INITIAL_PAGE,
    private val listener: PaginationHandlerListener<T>
) {
    companion object {
        const val DEFAULT_INITIAL_PAGE = 1
    }

    /**
     * Advances only after a successful page that has more items, so a failed page is requested
     * again on the next call.
     */
    private var currentPage = startPage
    private var lastPageAlreadyLoaded = false
    private var isCleared = false
    private var disposable: Disposable? = null
    private var forceLoad = false

    fun loadNextPage() {
        if (isCleared || lastPageAlreadyLoaded) {
            return
        }

        // Only one request runs at a time. While a request is still running, its disposable is not
        // disposed and the call is ignored.
        if (disposable == null || disposable!!.isDisposed) {
            disposable?.dispose()

            // Results are observed on the main thread, so listeners may set LiveData values
            // directly.
            disposable = listener.requestPage(currentPage)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    listener.onLoadPage(currentPage, forceLoad)
                }.subscribe(
                    {
                        forceLoad = false
                        listener.onPageDataLoaded(currentPage, it)

                        if (!it.hasMoreItems) {
                            lastPageAlreadyLoaded = true
                        } else {
                            currentPage++
                        }
                    },
                    {
                        listener.onErrorLoadPage(currentPage)
                    }
                )

        }
    }

    fun reloadData() {

        // Disposing the running request lets loadNextPage start again from startPage.
        disposable?.dispose()

        currentPage = startPage
        lastPageAlreadyLoaded = false
        forceLoad = true

        loadNextPage()
    }

    fun clear() {
        // This is permanent: loadNextPage and reloadData never request pages after it.
        isCleared = true
        disposable?.dispose()
    }
}
