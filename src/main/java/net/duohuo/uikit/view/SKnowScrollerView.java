/*
 * A ScrollView that forwards every scroll change to a listener and reports when scrolling has
 * settled after the finger lifts. It detects that settling by polling the scroll offset until two
 * samples match.
 */
package net.duohuo.uikit.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class SKnowScrollerView  extends ScrollView{

	public SKnowScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		
	}
	public SKnowScrollerView(Context context) {
		super(context);
		init();
	}

	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Fires after super for every offset change, flings included.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(null!=onScrollListtener){
			onScrollListtener.onScroll(l, t, oldl, oldt);
		}
	}

	private int lastY = 0;
	private int touchEventId = -9983761;
	
	/**
	 * After ACTION_UP, getScrollY() is sampled every 5 ms. When two samples match, onScrollStop
	 * fires; otherwise another check is posted and lastY moves to the new sample.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			View scroller=(View)msg.obj;
			if(msg.what==touchEventId){
				if(lastY==scroller.getScrollY()){
					if(null!=onScrollListtener){
						// Reports this view's own offsets; onTouchEvent always posts this view as
						// the scroller.
						onScrollListtener.onScrollStop(getScrollX(), getScrollY());
					}
				}else{
					handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 5);
					lastY=scroller.getScrollY();
				}
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(ev.getAction()==MotionEvent.ACTION_UP){
			// Each release starts a new polling chain; calling super keeps normal scrolling and
			// flinging.
			handler.sendMessageDelayed(handler.obtainMessage(touchEventId, this), 5);
		}
		return super.onTouchEvent(ev);
	}
	
	OnScrollListtener onScrollListtener;
	
	public OnScrollListtener getOnScrollListtener() {
		return onScrollListtener;
	}

	public void setOnScrollListtener(OnScrollListtener onScrollListtener) {
		this.onScrollListtener = onScrollListtener;
	}

	public interface OnScrollListtener{
		void onScrollStop(int x,int y);
		void onScroll(int l, int t, int oldl, int oldt);
	}
}
