/*
 * Wraps one location client so callers get a location fix through a callback, and keeps the latest
 * fix in a cache. The constructor configures and starts the client. getLocation(callback) restarts
 * it and either answers at once from the cache or queues the callback. The registered listener
 * hands each fix to every queued callback, empties the queue, stores the fix and stops the client,
 * so each queued callback fires only once.
 */
package net.duohuo.uikit.util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.duohuo.dhroid.ioc.Ioc;

public class LocationCmp {

	LocationClient locationClient;
	/**
	 * Pending one-shot callbacks, guarded by the list's own monitor, which both the listener and
	 * getLocation take.
	 */
	List<BDLocationListener> callbacks = new ArrayList<BDLocationListener>();
	
	BDLocation location ;

	public LocationCmp() {
		locationClient = new LocationClient(Ioc.getApplicationContext());
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceivePoi(BDLocation location) {
				
				synchronized (callbacks) {
					for (BDLocationListener bdLocationListener : callbacks) {
						bdLocationListener.onReceivePoi(location);
					}
					callbacks.clear();
				}
				LocationCmp.this.location = location;
				// Stopping after each fix means the 30-second scan span does not keep repeating;
				// the next getLocation or requestLocattion call starts the client again.
				locationClient.stop();
			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				synchronized (callbacks) {
					for (BDLocationListener bdLocationListener : callbacks) {
						bdLocationListener.onReceiveLocation(location);
					}
					callbacks.clear();
				}
				LocationCmp.this.location = location;
				locationClient.stop();
				
			}
		});
		
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("gcj02");
		option.setScanSpan(30 * 1000);// 设置定时定位的时间间隔。单位毫秒

		option.setAddrType("all");
		locationClient.setLocOption(option);
		locationClient.requestLocation();
		// starts the client and requests a location right away
		getLocation(null);
	}

	public BDLocation getLocation(){
		return location;
	}
	public void getLocation(BDLocationListener callback) {
		requestLocattion();
		if (callback != null) {
			if(null != location){
				// A cached fix is delivered at once on the caller's thread. The request sent above
				// still goes out and refreshes the cache later.
				callback.onReceiveLocation(location);
			}else{
				synchronized (callbacks) {
					if (callback != null) {
						callbacks.add(callback);
					}
				}
			}
		}
		
	}

	public void requestLocattion(){
		locationClient.start();
		locationClient.requestLocation();
	}
}
