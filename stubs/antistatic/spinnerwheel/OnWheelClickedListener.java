// Stand-in for the spinnerwheel library's OnWheelClickedListener (antistatic.spinnerwheel), which
// is not served from Maven Central. Only the members the app calls.
package antistatic.spinnerwheel;

/**
 * Told when an item of an enabled wheel is tapped: the current item or another one.
 */
public interface OnWheelClickedListener {

    void onItemClicked(AbstractWheel wheel, int itemIndex);

    void onItemCurrentClicked(AbstractWheel wheel, int itemIndex);
}
