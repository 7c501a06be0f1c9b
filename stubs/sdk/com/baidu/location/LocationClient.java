// Stand-in for the Baidu Location SDK class com.baidu.location.LocationClient. The device's position comes from the
// system properties location.latitude, location.longitude, location.city and location.address; without latitude and
// longitude it reports a failed fix (TypeCriteriaException, 0,0), as a device without a fix does.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			BDLocation location = currentLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			// A scan span under 1000 ms asks for a single fix.
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(deliver);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	private static BDLocation currentLocation() {
		String latitude = System.getProperty("location.latitude");
		String longitude = System.getProperty("location.longitude");
		if (latitude == null || longitude == null) {
			return new BDLocation(BDLocation.TypeCriteriaException, 0, 0, 0, null, null);
		}
		// The SDK gives a null city and address unless setIsNeedAddress(true) was set; here they
		// are always filled.
		return new BDLocation(BDLocation.TypeNetWorkLocation, Double.parseDouble(latitude),
				Double.parseDouble(longitude), 30, System.getProperty("location.city"),
				System.getProperty("location.address"));
	}
}
