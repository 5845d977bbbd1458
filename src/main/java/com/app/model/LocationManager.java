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
		this.callback = callback;
		try {
			if (client == null) {
				client = new LocationClient(this.context);
			}
			if (client.b()) {
				return;
			}
			
			LocationClientOption option = new LocationClientOption();
			option.a(true);
			option.b("all");
			option.a("bd09ll");
			
			final int fiveMinutes = 5 * 60 * 1000;
			option.a(fiveMinutes);
			client.setLocOption(option);
			client.registerLocationListener(this);
			client.c();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void a(BDLocation l) {
		if (l != null) {
			double[] loc = new double[2];
			loc[0] = l.a();
			loc[1] = l.b();
			// Double.MIN_VALUE in both coordinates marks a failed fix
			if (loc[0] != Double.MIN_VALUE || loc[1] != Double.MIN_VALUE) {
				callback.dataCallback(loc);
				AppConfig2.getInstance().setLocation(loc);
			}
		}
	}

	@Override
	public void b(BDLocation l) {
		l.d();
	}
}
