// Stand-in for the swipyrefreshlayout library's SwipyRefreshLayoutDirection
// (com.omadahealth.github.swipyrefreshlayout.library), which is not served from Maven Central.
package com.omadahealth.github.swipyrefreshlayout.library;

/**
 * Where a SwipyRefreshLayout takes a pull from, and where a pull came from.
 */
public enum SwipyRefreshLayoutDirection {
    TOP,
    BOTTOM,
    BOTH
}
