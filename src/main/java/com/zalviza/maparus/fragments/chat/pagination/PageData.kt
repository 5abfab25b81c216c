package com.zalviza.maparus.fragments.chat.pagination

/**
 * A data type holding a Paged Content, with the minimum information needed to build paging upon it.
 */
interface PageData {
    /**
     * When false, PaginationHandler stops requesting pages until reloadData is called.
     */
    val hasMoreItems: Boolean
}
