/*
 * Pages a child's photo list from the REST client by acting as the listener of its own
 * PaginationHandler. Each loaded page clears the loading flags, then replaces or extends the
 * cached list, saves it through RealmHelper and publishes whether more pages exist. pageData turns
 * the cached list into week groups running from Monday 00:00 to Sunday 23:59:59. requestPage reads
 * childPK each time a page is requested, so it should be set before reloadData or loadNext is
 * called.
 */
package com.zalviza.maparus.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.zalviza.maparus.database.RealmHelper
import com.zalviza.maparus.fragments.chat.pagination.PaginationHandler
import com.zalviza.maparus.fragments.chat.pagination.PaginationHandlerListener
import com.zalviza.maparus.network.RestClient
import com.zalviza.maparus.network.model.response.gallery.PhotoGroupWeek
import com.zalviza.maparus.network.model.response.gallery.PhotoListResponse
import com.zalviza.maparus.network.model.response.photo.PhotoGallery

import io.reactivex.Single

import org.joda.time.DateTime
import org.joda.time.DateTimeConstants

class GalleryViewModel : ViewModel(),
    PaginationHandlerListener<PhotoListResponse> {
    // region Pagination Listener

    override fun onLoadPage(page: Int, force: Boolean) {
        isSwipeRefreshing.value = force
        isImagesLoading.value = true
    }

    override fun onErrorLoadPage(page: Int) {
        isSwipeRefreshing.value = false
        isImagesLoading.value = false
    }

    override fun onPageDataLoaded(page: Int, items: PhotoListResponse) {
        // Update loading listeners
        isSwipeRefreshing.value = false
        isImagesLoading.value = false
        // Cache data

        data.value = when (page) {
            // The start page (1 by default) replaces the list, so a reload drops older photos; any
            // later page is appended, e.g. 20 cached items plus a 20-item page gives 40.
            paginationHandler.startPage -> {
                items.photoItems ?: listOf()
            }
            else -> {
                (data.value ?: listOf()) + (items.photoItems ?: listOf())
            }
        }

        // The whole accumulated list is saved each time, not just the new page.
        RealmHelper.savePhotoItemGallery(data.value ?: emptyList())
        // Advice if should load more

        hasMoreItems.value = items.hasMoreItems
    }

    // region Pagination
    fun reloadData() {
        paginationHandler.reloadData()
    }

    fun loadNext() {
        paginationHandler.loadNextPage()
    }
    // endregion
    override fun requestPage(page: Int): Single<PhotoListResponse> {
        return RestClient.getInstance().getPhotoList(childPK, page)
    }
    // endregion
    var childPK = 0L
    val isImagesLoading = MutableLiveData<Boolean>()
    val isSwipeRefreshing = MutableLiveData<Boolean>()
    val hasMoreItems = MutableLiveData<Boolean>()
    private val data = MutableLiveData<List<PhotoGallery>>()

    /**
     * The handler keeps the page counter, so reloadData restarts from startPage.
     */
    private val paginationHandler = PaginationHandler(listener = this)

    val pageData: LiveData<List<PhotoGroupWeek>> = Transformations.map(data) { rawData ->
        // Group by week
        val nested = rawData?.groupBy {
            val date = DateTime(it.date)
            // The Monday key groups photos by week; groupBy keeps keys in first-seen order, so
            // weeks follow the order of the items.
            calcPreviousMonday(date)
        }?.toList()
        val list = nested ?: listOf()
        list.map { pair ->
            PhotoGroupWeek(
                pair.first,
                calcNextSunday(pair.first),
                pair.second
            )
        }
    }

    private fun calcNextSunday(d: DateTime): DateTime {
        // withDayOfWeek(SUNDAY) moves forward within the same Monday-based week, e.g. Monday 00:00
        // becomes that Sunday 23:59:59; millis stay zero from the Monday key.
        return d.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).withDayOfWeek(DateTimeConstants.SUNDAY)
    }

    private fun calcPreviousMonday(d: DateTime): DateTime {
        // withDayOfWeek(MONDAY) stays inside the same Monday-to-Sunday week, e.g. a Wednesday 15:30
        // photo maps to that Monday at 00:00.
        return d.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0).withDayOfWeek(DateTimeConstants.MONDAY)
    }
}
