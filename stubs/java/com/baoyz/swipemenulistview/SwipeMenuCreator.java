// Stand-in for the swipe-menu library's menu factory: fills a row's menu when it opens.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
