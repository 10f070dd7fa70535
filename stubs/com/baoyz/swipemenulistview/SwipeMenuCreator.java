/*
 * Stand-in for the swipe-menu list's menu factory: fills a row's SwipeMenu when the row is
 * swiped.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
