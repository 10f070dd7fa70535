/*
 * Holds one listener and relays device events to it: discovery, connection changes, readings of
 * four measurement kinds, and battery level. Subclasses or same-package code call the protected do
 * methods. Each do method forwards its argument unchanged to the matching listener method, on the
 * caller's thread.
 */
package tw.com.elrevik.api;

import android.bluetooth.BluetoothDevice;

public class DeviceManagerCallback {

	private deviceManagerCallback mdeviceManagerCallback;

	/**
	 * Replaces any earlier listener, so only the latest one receives events. This must run before
	 * any do method, because each one dereferences the field.
	 */
	public void registerDeviceManagerCallback(deviceManagerCallback manager) {
		mdeviceManagerCallback = manager;
	}

	public interface deviceManagerCallback {

		public void onDiscoverDevice(BluetoothDevice device);
		public void onConnectStatusChange(boolean connectResult, boolean reScan);

		public void onReceiveWeightMeasurementData(Weight_Data wData);
		public void onReceiveBloodPressureMeasurementData(BloodPressure_Data bData);
		public void onReceiveBloodGlucoseMeasurementData(BloodGlucose_Data gData);
		public void onReceiveTemperatureMeasurementData(Temperature_Data tData);
		public void onReceiveBatteryData(int batteryValue);

	}
	protected void doDiscoverDevice(BluetoothDevice device) {
		mdeviceManagerCallback.onDiscoverDevice(device);
	}

	/**
	 * reScan is passed through as given; this class attaches no meaning to it.
	 */
	protected void doConnectStatusChange(boolean connect_result, boolean reScan) {
		mdeviceManagerCallback.onConnectStatusChange(connect_result, reScan);
	}

	protected void doReceiveBloodPressureMeasurementData(BloodPressure_Data bData) {
		mdeviceManagerCallback.onReceiveBloodPressureMeasurementData(bData);
	}

	protected void doReceiveWeightMeasurementData(Weight_Data wData) {
		mdeviceManagerCallback.onReceiveWeightMeasurementData(wData);
	}

	protected void doReceiveBloodGlucoseMeasurementData(BloodGlucose_Data gData) {
		mdeviceManagerCallback.onReceiveBloodGlucoseMeasurementData(gData);
	}

	protected void doReceiveBatteryData(int level) {
		mdeviceManagerCallback.onReceiveBatteryData(level);
	}

	protected void doReceiveTemperatureMeasurementData(Temperature_Data tData) {
		mdeviceManagerCallback.onReceiveTemperatureMeasurementData(tData);
	}
}
