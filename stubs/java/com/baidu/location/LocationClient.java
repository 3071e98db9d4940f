// Stand-in for the Baidu location SDK's LocationClient: hands on to Android's LocationManager (last known fix of any provider, else its next update) and delivers on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean pending;
	private LocationListener waiting;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			synchronized (LocationClient.this) {
				pending = false;
				if (waiting != null) {
					return;
				}
			}
			Location best = null;
			for (String provider : manager.getAllProviders()) {
				try {
					Location l = manager.getLastKnownLocation(provider);
					if (l != null && (best == null || l.getTime() > best.getTime())) {
						best = l;
					}
				} catch (SecurityException e) {
				}
			}
			if (best != null) {
				deliver(best);
				return;
			}
			// No fix known yet: the first update of any provider is delivered.
			LocationListener listener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					synchronized (LocationClient.this) {
						if (waiting != this) {
							return;
						}
					}
					removeUpdates();
					deliver(location);
				}
			};
			synchronized (LocationClient.this) {
				waiting = listener;
			}
			for (String provider : manager.getAllProviders()) {
				try {
					manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
				} catch (SecurityException e) {
				}
			}
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * The option is stored but never read, so a scan span brings only the one fix from start,
	 * unlike the Baidu SDK, which locates again at that interval.
	 */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		requestLocation();
	}

	public void requestLocation() {
		synchronized (this) {
			if (pending) {
				return;
			}
			pending = true;
		}
		handler.post(locate);
	}

	public void stop() {
		handler.removeCallbacks(locate);
		synchronized (this) {
			pending = false;
		}
		removeUpdates();
	}

	private synchronized void removeUpdates() {
		if (waiting != null) {
			manager.removeUpdates(waiting);
			waiting = null;
		}
	}

	private void deliver(Location location) {
		// The coordinates are Android's WGS-84 values whatever coorType was set, unlike the Baidu
		// SDK, which returns the requested coordinate type.
		BDLocation bd = new BDLocation(location.getLatitude(), location.getLongitude());
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(bd);
		}
	}
}
