// Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library), a
// changed copy of the library with no registry package. No pull gesture or animation: a refresh is
// started by setRefreshing() (pull-down) or by the subclass when the list reaches its end (pull-up).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * BOTH by default: pulling up at the end of the list is what the app's board screens expect
	 * out of the box.
	 */
	protected Mode mode = Mode.BOTH;
	protected boolean refreshing = false;
	protected OnRefreshListener2<T> listener;
	/** Header row text: shows the last-updated label. */
	protected final TextView headerLabel;
	private final T refreshableView;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headerLabel = new TextView(context);
		headerLabel.setTextSize(11);
		headerLabel.setPadding(0, 4, 0, 4);
		headerLabel.setGravity(Gravity.CENTER);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/** Starts a pull-down refresh unless one is running. */
	public void setRefreshing() {
		if (!refreshing) {
			refreshing = true;
			if (listener != null) {
				listener.onPullDownToRefresh(this);
			}
		}
	}

	/** Starts a pull-up refresh when the mode allows it and none is running; true if started. */
	protected boolean pullUp() {
		if (refreshing || listener == null || mode == Mode.PULL_FROM_START) {
			return false;
		}
		refreshing = true;
		listener.onPullUpToRefresh(this);
		return true;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				headerLabel.setText(label);
			}
		};
	}
}
