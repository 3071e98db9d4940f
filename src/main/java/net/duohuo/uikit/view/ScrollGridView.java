/*
 * A staggered grid that reports changes in its first child's top after each draw. It also turns
 * vertical drags at the top or bottom edge into a progress value for a listener. onTouchEvent
 * keeps the drag start and the last progress in fields shared with the update and release
 * callbacks. A release picks the top or bottom callback from the current edge or the last
 * progress, then clears that progress.
 */
package net.duohuo.uikit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import com.etsy.android.grid.StaggeredGridView;

public class ScrollGridView extends StaggeredGridView{

	public static final String logTag = "ScrollListView";
	
	OnFristViewTopChangeListener onFristViewTopChangeListener;

	Toast toast;
	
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
	 * The previous top of the first child; onDraw passes the new and old tops to the listener
	 * before storing the new one.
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
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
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
	
	public ScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi") 
	public void init(){
		setOverScrollMode(OVER_SCROLL_NEVER);
	}
	
	
	
	public boolean isTop(){
		// A grid with no child on screen counts as at the top.
		return getFirstVisiblePosition()==0&&(getChildCount()==0||getChildAt(0).getTop()==getPaddingTop());
	}
	
	/**
	 * True whenever the last item is at least partly visible; its bottom edge is not checked.
	 */
	public boolean isBottom(){
		return getLastVisiblePosition()==getCount()-1;
	}
	/**
	 * The drag is measured from here. It is set on DOWN only when at an edge, or on the first MOVE
	 * seen without a DOWN.
	 */
	float starty = 0;
	boolean hasdown = false;
	/**
	 * A positive value at UP makes the release count as a top release even if the grid has moved
	 * off the top.
	 */
	float lastupprocess = 0;
	float lastbottomprocess = 0;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			hasdown = true;
			if(isTop()||isBottom()){
				starty = event.getY();
			}
			
			break;
		case MotionEvent.ACTION_UP:
			hasdown = false;
			// Top is checked first, so in a grid that is both at the top and at the bottom, the
			// release goes to onTopUp.
			if(isTop()||lastupprocess>0){
				float movey = event.getY()-starty;

				onTopUp(moveToProcess(movey));
				lastupprocess = 0;
			}else if(isBottom()||lastbottomprocess>0){
				// Dragging at the bottom moves the finger upward, so the sign is flipped to make
				// the progress positive.
				float movey = -(event.getY()-starty);
				
				onBottomUp(moveToProcess(movey));
				lastbottomprocess = 0;
			}
			
			break;
		case MotionEvent.ACTION_MOVE:
			
			if(!hasdown){
				starty = event.getY();
				hasdown = true;
			}
			if(isTop()){
				float movey = event.getY()-starty;
				// Only a downward pull at the top is consumed; a bottom drag still reaches super,
				// so the grid keeps scrolling.
				if(movey>0){					
					onUpdateTop(moveToProcess(movey));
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
		// Progress is the drag over half the width: at width 720, a 180px drag gives 180 / 360 =
		// 0.5. It is not clamped and goes negative when the drag is reversed.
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
			onUpdateViewListener.updaetBottom(process);
		}
	}
	
	public void onTopUp(float process){
		lastupprocess = process;
		if(onUpdateViewListener!=null){
			onUpdateViewListener.onTopUp( process);
		}
	}
	
	public void onBottomUp(float process){
		lastbottomprocess = process;
		if(onUpdateViewListener!=null){
			onUpdateViewListener.onBottomUp( process);
		}
	}
	public interface OnUpdateViewListener{
		void onUpdateTop(float process);
		void updaetBottom(float process);
		void onTopUp(float process);
		void onBottomUp(float process);
	}

	protected void setSelectionInt(int position) {
		throw new AbstractMethodError();
	}

}
