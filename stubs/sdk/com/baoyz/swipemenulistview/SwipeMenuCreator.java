/*
 * Stand-in for the SwipeMenuListView library (not served): builds a row's swipe menu.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
