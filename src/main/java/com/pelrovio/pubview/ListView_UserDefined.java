package com.pelrovio.pubview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 滚到底部自动加载下一页的 ListView：开启底部加载后，最后一行出现在屏幕上时调用 doaction()。
 */
public class ListView_UserDefined extends ListView {

	public interface onFooterRefreshLinstener {
		void doaction();
	}

	private boolean isFooterLoading = false;
	private boolean isAllowDropDown = false;
	private onFooterRefreshLinstener footerListener;
	/** 上一次 onScroll 时最后一行是否可见 */
	private boolean lastRowVisible = false;
	/** 上一次触发 doaction() 时的总行数；同一底部不因重新布局而重复触发 */
	private int firedTotal = -1;

	public ListView_UserDefined(Context context) {
		super(context);
		init();
	}

	public ListView_UserDefined(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ListView_UserDefined(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				boolean atEnd = totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount;
				// 滚动到底（刚变为可见）或底部之后又多了新行时才触发
				if (atEnd && isFooterLoading && footerListener != null
						&& (!lastRowVisible || totalItemCount != firedTotal)) {
					firedTotal = totalItemCount;
					footerListener.doaction();
				}
				lastRowVisible = atEnd;
			}
		});
	}

	public void setIsFooterLoadling(boolean isFooterLoading) {
		this.isFooterLoading = isFooterLoading;
		firedTotal = -1;
	}

	/** 下拉刷新开关（本列表只保存该设置） */
	public void setIsAllowDropDown(boolean isAllowDropDown) {
		this.isAllowDropDown = isAllowDropDown;
	}

	public void setFooterRefreshListener(onFooterRefreshLinstener listener) {
		this.footerListener = listener;
	}
}
