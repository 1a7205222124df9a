/*
 * Switches views inside a FrameLayout used as a stack, where the last child is the visible one.
 * andView pushes a view, return_back pops back to the one below, and ChangeTab replaces the whole
 * stack. Each call reloads the enter and exit animations from resources into the two fields.
 */
package com.pelrovio.util.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.pelrovio.activity.R;

public class View_Change_util {
	
	
private static View_Change_util view_Change_util_instant = null;
	
	private View_Change_util(){}; 
	
	public  static View_Change_util getInstance(){
		synchronized (View_Change_util.class) {
			if(view_Change_util_instant==null)
				view_Change_util_instant =new View_Change_util(); 
		}
		return view_Change_util_instant;
	} 
	
	/**
	 * These hold only the animations loaded by the most recent call.
	 */
	private Animation myanimationlive = null;
	private Animation myanimationdie = null;
	
	/**
	 * add a view on top of the current one
	 * @param myselfContext
	 * @param fatherlayout
	 * @param childview_new
	 */
	public void andView(Context myselfContext, FrameLayout fatherlayout,
			View childview_new) {
		
		myanimationlive = AnimationUtils.loadAnimation(myselfContext, R.anim.view_animation_live);
		myanimationdie = AnimationUtils.loadAnimation(myselfContext, R.anim.view_animation_die);
		
		// Needs at least one child; the old view is only hidden, not removed, so return_back can
		// show it again.
		View oldView = fatherlayout.getChildAt(fatherlayout.getChildCount() - 1); 

		oldView.setVisibility(View.GONE);
		oldView.startAnimation(myanimationdie);
		childview_new.startAnimation(myanimationlive);
		childview_new.setVisibility(View.VISIBLE);
		fatherlayout.addView(childview_new);

	}
	
	
	/**
	 * return for last view
	 * @param myselfContext
	 * @param fatherlayout 
	 */
	public void return_back(Context myselfContext,FrameLayout fatherlayout){
		
		myanimationlive = AnimationUtils.loadAnimation(myselfContext, R.anim.view_animation_live);
		myanimationdie = AnimationUtils.loadAnimation(myselfContext, R.anim.view_animation_die);
		
		// Needs at least two children: after the top one is removed, the new last child is made
		// visible.
		View oldView = fatherlayout.getChildAt(fatherlayout.getChildCount() - 1);  
		oldView.startAnimation(myanimationdie); 
		oldView.setVisibility(View.GONE);
		fatherlayout.removeView(oldView);
		View viewcontent = fatherlayout.getChildAt(fatherlayout.getChildCount() - 1);
		viewcontent.startAnimation(myanimationlive);
		viewcontent.setVisibility(View.VISIBLE); 
	}
	
	
	
	
	/**
	 * change tab
	 * @param myselfContext
	 * @param fatherlayout
	 * @param childview_new
	 */
	public void ChangeTab(Context myselfContext, FrameLayout fatherlayout,
			View childview_new) {
		
		// Tab changes use their own pair of animations.
		myanimationlive = AnimationUtils.loadAnimation(myselfContext, R.anim.tab_animation_live);
		myanimationdie = AnimationUtils.loadAnimation(myselfContext, R.anim.tab_animation_die); 
		
		View oldView = fatherlayout.getChildAt(fatherlayout.getChildCount() - 1);
		
		childview_new.startAnimation(myanimationlive);
		oldView.startAnimation(myanimationdie); 
		// Removing all children drops any views pushed with andView, so the new tab becomes the
		// only child.
		fatherlayout.removeAllViews();
		fatherlayout.addView(childview_new);	

	}
}
