// Stand-in for Android-PullToRefresh's PullToRefreshListView (com.handmark.pulltorefresh.library),
// a changed copy whose setFailureLoadBg() is in no published version. The inner ListView has one
// header row (the last-updated label), so item positions start at 1.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private LinearLayout emptyView;
	/** Whether the last row was visible at the previous scroll callback. */
	private boolean lastRowVisible = false;
	/** Row count when pull-up last fired: a relayout at the same end does not fire it again. */
	private int firedTotal = -1;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final ListView list = getRefreshableView();
		list.addHeaderView(headerLabel, null, false);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				boolean atEnd = totalItemCount > list.getHeaderViewsCount()
						&& firstVisibleItem + visibleItemCount >= totalItemCount;
				if (atEnd && (!lastRowVisible || totalItemCount != firedTotal) && pullUp()) {
					firedTotal = totalItemCount;
				}
				lastRowVisible = atEnd;
			}
		});
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/**
	 * Shows an image and a text in place of the list while its adapter is empty; a tap on them
	 * starts a pull-down refresh.
	 */
	public void setFailureLoadBg(int drawable, String text) {
		if (emptyView == null) {
			emptyView = new LinearLayout(getContext());
			emptyView.setOrientation(VERTICAL);
			emptyView.setGravity(Gravity.CENTER);
			emptyView.addView(new ImageView(getContext()));
			emptyView.addView(new TextView(getContext()));
			emptyView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setRefreshing();
				}
			});
			addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			getRefreshableView().setEmptyView(emptyView);
		}
		((ImageView) emptyView.getChildAt(0)).setImageResource(drawable);
		((TextView) emptyView.getChildAt(1)).setText(text);
	}
}
