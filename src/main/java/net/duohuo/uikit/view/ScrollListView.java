/*
 * A ListView with over-scroll turned off in both constructors that works like the grid version. It
 * reports changes in the first child's top after each draw and converts edge drags into a progress
 * value. Here the release callbacks return a boolean, and true consumes the UP event so the
 * ListView never handles it.
 */
package net.duohuo.uikit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Toast;

public class ScrollListView extends ListView{

	public static final String logTag = "ScrollListView";
	
	OnFristViewTopChangeListener onFristViewTopChangeListener;
	
	public interface OnFristViewTopChangeListener {
		public void onTopChange(int top, int lastTop);
	}

	public void setOnFristViewTopChangeListener(
			OnFristViewTopChangeListener onFristViewTopChangeListener) {
		this.onFristViewTopChangeListener = onFristViewTopChangeListener;
	}
	
	
	OnUpdateViewListener onUpdateViewListener;



	public void setOnUpdateViewListener(
			OnUpdateViewListener onUpdateViewListener) {
		this.onUpdateViewListener = onUpdateViewListener;
	}

	/**
	 * The previous first-child top, compared after every draw and passed to the listener as
	 * lastTop.
	 */
	int lastFristTop;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getChildAt(0) != null) {
			int top = getChildAt(0).getTop();
			if (lastFristTop != top) {
				onFristViewTopChange(top);
				lastFristTop = top;
			}
		}
	}
	

	/**
	 * 当【the first view】的top距离改变时
	 * 
	 * @param top
	 */
	public void onFristViewTopChange(int top) {
		if (onFristViewTopChangeListener != null) {
			onFristViewTopChangeListener.onTopChange(top, lastFristTop);
		}

	}
	
	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ScrollListView(Context context) {
		super(context);
		init();
	}

	@SuppressLint("NewApi") 
	public void init(){
		setOverScrollMode(OVER_SCROLL_NEVER);
	}
	
	Toast toast;
	
	/**
	 * At the top means the first row sits flush with the top padding; an empty list also counts as
	 * being at the top.
	 */
	public boolean isTop(){
		return getFirstVisiblePosition()==0&&(getChildCount()==0||getChildAt(0).getTop()==getPaddingTop());
	}
	
	/**
	 * Compares only positions, so any visible part of the last row counts as the bottom.
	 */
	public boolean isBottom(){
		return getLastVisiblePosition()==getCount()-1;
	}
	float starty = 0;
	boolean hasdown = false;
	float lastupprocess = 0;
	float lastbottomprocess = 0;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			hasdown = true;
			// The start is recorded only at an edge; a drag that begins mid-list keeps the old
			// starty until a MOVE arrives without a DOWN.
			if(isTop()||isBottom()){
				starty = event.getY();
			}
			
			break;
		case MotionEvent.ACTION_UP:
			hasdown = false;
			if(isTop()||lastupprocess>0){
				float movey = event.getY()-starty;
				// The reset comes after onTopUp, which stores the release progress, so a later
				// release elsewhere is not taken for a top release.
				boolean consumed = onTopUp(moveToProcess(movey));
				lastupprocess = 0;
				// When the listener consumes the release, super.onTouchEvent is skipped for this
				// UP.
				if(consumed){
					return true;
				}
			}else if(isBottom()||lastbottomprocess>0){
				float movey = -(event.getY()-starty);
				boolean consumed = onBottomUp(moveToProcess(movey));
				lastbottomprocess = 0;
				if(consumed){
					return true;
				}
			}
			
			break;
		case MotionEvent.ACTION_MOVE:
			
			if(!hasdown){
				starty = event.getY();
				hasdown = true;
			}
			if(isTop()){
				float movey = event.getY()-starty;
				if(movey>0){					
					onUpdateTop(moveToProcess(movey));
					// Returning true keeps the ListView from scrolling while the top pull is
					// shown; the bottom drag below still falls through to super.
					return true;
				}	
			}else if(isBottom()){
				float movey = -(event.getY()-starty);
				if(movey>0){					
					onUpdaetBottom(moveToProcess(movey));
				}					
			}
			break;
		}
		return super.onTouchEvent(event);
	}
	
	public float moveToProcess(float movey){
		// For example, width 1080 and a 270px drag give 270 / 540 = 0.5; 1.0 means a pull of half
		// the width.
		return movey/((float)getWidth()/2);
	}
	
	public void onUpdateTop(float process){
		lastupprocess = process;
		if(onUpdateViewListener!=null){
			onUpdateViewListener.onUpdateTop( process);
		}
	}
	
	public void onUpdaetBottom(float process){
		lastbottomprocess = process;
		if(onUpdateViewListener!=null){
			onUpdateViewListener.onUpdaetBottom(process);
		}
	}
	
	/**
	 * With no listener it returns false, so the UP still reaches the ListView.
	 */
	public boolean onTopUp(float process){
		lastupprocess = process;
		if(onUpdateViewListener!=null){
			return onUpdateViewListener.onTopUp( process);
		}
		return false;
	}
	
	public boolean onBottomUp(float process){
		lastbottomprocess = process;
		
		if(onUpdateViewListener!=null){
			return onUpdateViewListener.onBottomUp( process);
		}
		return false;
	}
	public interface OnUpdateViewListener{
		void onUpdateTop(float process);
		void onUpdaetBottom(float process);
		boolean onTopUp(float process);
		boolean onBottomUp(float process);
	}
}
