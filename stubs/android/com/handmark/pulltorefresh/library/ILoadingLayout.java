// Stand-in for Android-PullToRefresh's ILoadingLayout (com.handmark.pulltorefresh.library):
// only the "last updated" label the app sets.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
