// Stand-in for the spinnerwheel library's OnWheelScrollListener (antistatic.spinnerwheel), which
// is not served from Maven Central. Only the members the app calls.
package antistatic.spinnerwheel;

/**
 * Told when a wheel starts and stops moving; getCurrentItem() holds the landed item on finish.
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
