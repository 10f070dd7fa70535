/*
 * Stand-in for the Bluetooth meter SDK's device manager. No meter is reached: it keeps the
 * listener, the user data and the device types the app sets. A reading reaches the app as the
 * SDK delivers one, through the do* methods inherited from DeviceManagerCallback, called on
 * the main thread by code in this package.
 */
package tw.com.elrevik.api;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

import java.util.EnumSet;

public class GoldenBLEDeviceManager extends DeviceManagerCallback {

	private static final String TAG = "GoldenBLEDeviceManager";

	private static GoldenBLEDeviceManager sInstance;

	private double mHeight;
	private int mAge;
	private int mGender;
	private final EnumSet<DeviceType.deviceType> mScanTypes = EnumSet.noneOf(DeviceType.deviceType.class);

	public static synchronized GoldenBLEDeviceManager getInstance() {
		if (sInstance == null) {
			sInstance = new GoldenBLEDeviceManager();
		}
		return sInstance;
	}

	public void Initial(Context context, DeviceManagerCallback.deviceManagerCallback callback) {
		registerDeviceManagerCallback(callback);
	}

	public void setUserData(double height, int age, int gender) {
		mHeight = height;
		mAge = age;
		mGender = gender;
	}

	public boolean isOpenBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public void addScanDeviceType(DeviceType.deviceType type) {
		mScanTypes.add(type);
	}

	public void scanLeDevice(boolean enable) {
		Log.i(TAG, "scanLeDevice(" + enable + ") for " + mScanTypes);
	}

	public void disconnectLeDevice(boolean reScan) {
		Log.i(TAG, "disconnectLeDevice(" + reScan + ")");
	}
}
