/*
 * Requests location updates from the GPS and network providers and forwards each fix to a
 * SimpleLocationListener. startLocationing registers one inner listener with every listed
 * provider, but only if at least one provider is enabled; otherwise it reports failure at once.
 * The inner listener tracks which providers the system reports as disabled. When every listed
 * provider is disabled, it stops updates and reports failure.
 */
package com.peldevo.library.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Locale;

public class LocationingMgr {

	/* Inners
	****************************************/
	/*
	 * Listeners
	 * =========
	 */
	public interface SimpleLocationListener {
		public void onNewLocationReceived(Location _location);
		public void onFailedToReceiveLocation();
	}
	
	/*
	 * Locationing
	 * ===========
	 */
	private class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location _location) {
			sysLog.logg("onLocationChanged()");
			// UPDATE
			if(_location != null && listener != null) {
				// log values
				sysLog.logg(String.format(Locale.US, "latitude : %f, longitude : %f", _location.getLatitude(), _location.getLongitude()));
				// inform listener
				listener.onNewLocationReceived(_location);
			}
		}

		@Override
		public void onProviderDisabled(String _provider) {
			sysLog.logg(String.format("onProviderDisabled(%s)", _provider));
			
			// put current provider in the disabled list
			if(!providersDisabled.contains(_provider))
				providersDisabled.add(_provider);
			
			// check if all providers are disabled
			boolean _isEqual = true;
			// Failure needs every listed provider in the disabled list; one provider still enabled
			// keeps updates running.
			for(String p : providers) {
				if(!providersDisabled.contains(p))
					_isEqual = false;
			}
			
			// if all providers disabled
			if(_isEqual && listener != null) {
				// Stopping before notifying clears isLocationing, so the listener can call
				// startLocationing again.
				stopLocationing();
				listener.onFailedToReceiveLocation();
			}
		}

		@Override
		public void onProviderEnabled(String _provider) {
			sysLog.logg(String.format("onProviderEnabled(%s)", _provider));
			// remove it from the disabled list
			providersDisabled.remove(_provider);
		}

		@Override
		public void onStatusChanged(String _provider, int _status, Bundle _extras) {
			sysLog.logg(String.format("onStatusChanged(%s, %d, %s)", _provider, _status, _extras.toString()));
		}
	}
	
	/* Members
	****************************************/
	/*
	 * Locationing
	 * ===========
	 */
	private LocationManager locManager = null;
	private MyLocationListener locListener = null;
	/**
	 * Guards startLocationing so that repeated calls do not register the listener twice.
	 */
	private boolean isLocationing = false;
	private ArrayList<String> providers = null;
	private ArrayList<String> providersDisabled = null;
	
	/*
	 * Misc
	 * ====
	 */
	private SimpleLocationListener listener = null;
	private SysLog sysLog = null;
	
	/* Constructors
	****************************************/
	public LocationingMgr(Context _context, SimpleLocationListener _listener) {
		listener = _listener;
		sysLog = new SysLog(this.toString());
		
		providers = new ArrayList<String>();
		providersDisabled = new ArrayList<String>();
		providers.add(LocationManager.GPS_PROVIDER);
		providers.add(LocationManager.NETWORK_PROVIDER);
		
		locManager = (LocationManager)_context.getSystemService(Context.LOCATION_SERVICE);
		locListener = new MyLocationListener();
	}
	
	/* Public methods
	****************************************/
	/*
	 * Helpers
	 * =======
	 */
	public boolean isAnyProviderEnabled() {
		boolean _ret = false;
		if(locManager != null) {
			for(String _provider : providers) {
				if(locManager.isProviderEnabled(_provider)) {
					_ret = true;
					break;
				}
			}
			
		}
		return _ret;
	}

	/*
	 * Locationing
	 * ===========
	 */
	public void startLocationing() {
		if(locManager != null && !isLocationing) {
			if(isAnyProviderEnabled()) {
				for(String _provider : providers) {
					// Each provider is asked for updates at most every 10000 ms and 10 m of
					// movement; every listed provider is registered, not only the enabled ones.
					locManager.requestLocationUpdates(_provider, 10000, 10, locListener);
				}
				isLocationing = true;
			}
			else {
				sysLog.logg("No locationing provider enabled!!!");
				stopLocationing();
				// Failure is reported inside startLocationing, so the caller's callback runs
				// before this call returns.
				listener.onFailedToReceiveLocation();
			}
		}
	}
	
	public void stopLocationing() {
		if(locManager != null) {
			// One call removes the registration for all providers, because the same listener
			// instance was used for each.
			locManager.removeUpdates(locListener);
			isLocationing = false;
		}
	}
}
