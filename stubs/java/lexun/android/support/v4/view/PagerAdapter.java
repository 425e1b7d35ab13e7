/*
 * Stand-in for the lexun fork of the support library's PagerAdapter (lexun.android.support.v4.view.PagerAdapter).
 * The fork adds nothing the app calls, so this is the served support-v4 PagerAdapter under the fork's name.
 */
package lexun.android.support.v4.view;

public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
