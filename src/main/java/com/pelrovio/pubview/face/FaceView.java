/*
 * Builds an emoji picker panel: a ViewPager of grids, each showing up to 23 faces from one of two
 * Expressions sets plus a delete key, with a row of dots marking the current page. Choosing a face
 * passes its name to the FaceSelectLinster, and the delete key sends a DEL key press to the
 * focused view. Both buttons switch the active set and call initViewPager, which refills the
 * shared gridViews list that mPagerAdapter reads. setVisiable shows or hides the panel's parent
 * and swaps it with the soft keyboard.
 */
package com.pelrovio.pubview.face;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.pelrovio.activity.R;
import com.example.androidwidgetlibrary.face.Expressions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceView {
	/**
	 * With the delete key each page has up to 24 cells; page-to-name lookups multiply by this
	 * count.
	 */
	private final int onePageFacesNum = 23;// 一页要显示的个数
	Activity act;
	FaceSelectLinster listener;
	ViewPager mViewPager;
	// 表情主界面布局
	View mainView;
	// 表情界面翻页layout
	LinearLayout mipagerControl;
	// 默认和精典指示按钮
	Button defaul, jingdian;
	// pagerview 需要的数据员
	ArrayList<GridView> gridViews = new ArrayList<GridView>();
	// 表情的所有的id
	int[] expressionImgs;
	// 表情的文件名
	String[] expressionImgNames;

	public FaceView(Activity act, FaceSelectLinster listener) {
		this.act = act;
		this.listener = listener;
		mainView = act.getLayoutInflater().inflate(R.layout.pub_faceview, null);
		initView();
	}

	private void initView() {
		mViewPager = (ViewPager) mainView.findViewById(R.id.faceview_viewpager);
		mipagerControl = (LinearLayout) mainView
				.findViewById(R.id.faceview_pagecontrol);
		defaul = (Button) mainView.findViewById(R.id.faceview_default);
		jingdian = (Button) mainView.findViewById(R.id.faceview_jingdian);

		expressionImgs = Expressions.expressionImgs1;
		expressionImgNames = Expressions.expressionImgNames1;
		defaul.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				expressionImgs = Expressions.expressionImgs1;
				expressionImgNames = Expressions.expressionImgNames1;
				initViewPager();
				// The chosen set's button turns deep_gray and the other black_deep.
				defaul.setBackgroundColor(act.getResources().getColor(
						R.color.deep_gray));
				jingdian.setBackgroundColor(act.getResources().getColor(
						R.color.black_deep));
			}
		});
		jingdian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				expressionImgs = Expressions.expressionImgs2;
				expressionImgNames = Expressions.expressionImgNames2;
				initViewPager();
				defaul.setBackgroundColor(act.getResources().getColor(
						R.color.black_deep));
				jingdian.setBackgroundColor(act.getResources().getColor(
						R.color.deep_gray));
			}
		});

		initViewPager();
	}

	private void initViewPager() {
		gridViews.clear();
		final int pagesize;
		// Page count is the ceiling of faces over 23: 50 faces give 50/23 = 2 with remainder 4, so
		// 3 pages.
		if (expressionImgs.length % onePageFacesNum == 0)
			pagesize = expressionImgs.length / onePageFacesNum;
		else
			pagesize = expressionImgs.length / onePageFacesNum + 1;

		LayoutInflater inflater = LayoutInflater.from(act);
		initViewNavigation(pagesize);
		for (int j = 0; j < pagesize; j++) {
			final List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
			// 最后一页不足onePageFacesNum个，只显示剩下的图片
			
			
			int currentFacesMax;
			// 判断最后一页是不是剩下的不足onePageFacesNum个
			if ((expressionImgs.length / onePageFacesNum - j) > 0) {
				// Pages below the number of full pages get 23 faces; with 50 faces pages 0 and 1
				// pass (2-0 and 2-1 are above 0) and page 2 takes 50 - 2*23 = 4.
				currentFacesMax = onePageFacesNum;
			} else {
				currentFacesMax = (expressionImgs.length - j * onePageFacesNum);
			}
			for (int i = 0; i < currentFacesMax; i++) {
				final Map<String, Object> listItem_01 = new HashMap<String, Object>();
				listItem_01.put("image", expressionImgs[j * onePageFacesNum + i]);
				listItems.add(listItem_01);
			}
			Map<String, Object> listItem_02 = new HashMap<String, Object>();
			// The delete key is the last cell on every page, which the click handler detects by
			// position.
			listItem_02.put("image", R.drawable.del_btn_nor);// 将删除键也加到list里
			listItems.add(listItem_02);
			// 生成适配器，这里表情插入到imageView里
			final SimpleAdapter simpleAdapter = new SimpleAdapter(act,
					listItems, R.layout.singleexpression,
					new String[] { "image" }, new int[] { R.id.image });
			final GridView gView = (GridView) inflater.inflate(
					R.layout.gridview, null);
			gView.setAdapter(simpleAdapter);
			// A final copy per grid so each listener keeps its own page index.
			final int currentPage = j;
			gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 最后一项是删除键
					if (position == parent.getCount() - 1) {
						// KEYCODE_DEL on the focused view makes a text field erase as with the
						// hardware key; nothing happens when no view has focus.
						View focusView = act.getCurrentFocus();
						if (focusView != null) {
							focusView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
									KeyEvent.KEYCODE_DEL));
						}
					} else {
						// Maps the cell back into the whole set: page 1, cell 3 gives name index
						// 23 + 3 = 26.
						listener.onSelectItem(expressionImgNames[currentPage
								* onePageFacesNum + position]);
					}
				}
			});
			gridViews.add(gView);
			// Assigning the adapter again makes the pager query gridViews anew, so after the last
			// pass it holds every page of the current set.
			mViewPager.setAdapter(mPagerAdapter);
			mViewPager.setOnPageChangeListener(new PagerChangeListener());
		}

	}

	class PagerChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Dots and pages come from the same pagesize, so dot i marks page i.
			for (int i = 0; i < mipagerControl.getChildCount(); i++) {
				ImageView hotSpot = (ImageView) mipagerControl.getChildAt(i);
				if (i == position) {
					hotSpot.setImageResource(R.drawable.point_green_p);
				} else {
					hotSpot.setImageResource(R.drawable.point_green);
				}
			}
		}
	}

	/**
	 * 做页卡的显示
	 * 
	 * @param pagesize
	 */
	private void initViewNavigation(int pagesize) {
		// Old dots are removed so a set with fewer pages keeps no extra ones.
		mipagerControl.removeAllViews();
		for (int i = 0; i < pagesize; i++) {

			ImageView image = new ImageView(act);
			if (i == 0) {
				image.setImageResource(R.drawable.point_green_p);
			} else {
				image.setImageResource(R.drawable.point_green);
			}
			image.setPadding(10, 0, 10, 0);
			mipagerControl.addView(image);
		}
	}

	/**
	 * 控制是否显示
	 * 
	 * @param Visiable
	 */
	public void setVisiable(int Visiable, View editText) {
		// Visibility goes to the parent container; with no parent only the keyboard changes.
		if (mainView.getParent() != null) {
			((View) mainView.getParent()).setVisibility(Visiable);
		}
		InputMethodManager imm = (InputMethodManager) act
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding the panel brings up the keyboard for editText; showing the panel hides the
		// keyboard.
		if (Visiable == View.GONE) {

			imm.showSoftInput(editText, 0);
		} else {
			imm.hideSoftInputFromWindow(editText.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}


	public View getContentView() {
		return mainView;
	}
	
	public interface FaceSelectLinster {
		/**
		 * select static image
		 * 
		 * @param text
		 *            the select image local string
		 */
		public void onSelectItem(String text);
	}

	PagerAdapter mPagerAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public int getCount() {
			return gridViews.size();

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(gridViews.get(position));
			return gridViews.get(position);

		}

		@Override
		public int getItemPosition(Object object) {

			// POSITION_NONE makes the pager treat every page as changed when it rechecks
			// positions, so grids from a replaced set are dropped.
			return PagerAdapter.POSITION_NONE;
		}
	};


}
