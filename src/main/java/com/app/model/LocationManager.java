/*
 * Starts periodic location updates through the Baidu LocationClient. Each usable fix is forwarded
 * as a latitude-longitude pair to the caller's callback and then stored in RuntimeData.
 * startLocation must run first, because it sets the callback that onReceiveLocation uses.
 */
package com.app.model;

import android.content.Context;

import com.app.controller.DataCallback;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationManager implements BDLocationListener {
	public LocationClient client = null;
	private Context context = null;
	private DataCallback<double[]> callback = null;
	
	public LocationManager(Context context) {
		this.context = context;
	}
	
	public void startLocation(DataCallback<double[]> callback) {
		// The callback is replaced on every call, even when the client is already running, so
		// later fixes go to the newest caller.
		this.callback = callback;
		try {
			if (client == null) {
				client = new LocationClient(this.context);
			}
			if (client.isStarted()) {
				return;
			}
			
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setAddrType("all");
			option.setCoorType("bd09ll");
			
			// 5 * 60 * 1000 = 300000 ms, so fixes repeat about every five minutes.
			final int fiveMinutes = 5 * 60 * 1000;
			option.setScanSpan(fiveMinutes);
			client.setLocOption(option);
			client.registerLocationListener(this);
			client.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			double[] loc = new double[2];
			loc[0] = location.getLatitude();
			loc[1] = location.getLongitude();
			// Double.MIN_VALUE in both coordinates marks a failed fix
			if (loc[0] != Double.MIN_VALUE || loc[1] != Double.MIN_VALUE) {
				callback.dataCallback(loc);
				RuntimeData.getInstance().setLocation(loc);
			}
		}
	}

	@Override
	public void onReceivePoi(BDLocation location) {
		location.getLocType();
	}
}
