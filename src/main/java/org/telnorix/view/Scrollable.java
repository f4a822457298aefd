/*
 * Maps a group and child list position to an indicator label and scroll position.
 */
package org.telnorix.view;

public interface Scrollable {
    String getIndicatorForPosition(final int childposition,
            final int groupposition);
    
    int getScrollPosition(final int childposition, final int groupposition);
}
