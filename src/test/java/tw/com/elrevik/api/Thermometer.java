/*
 * Test helper that plays a thermometer by calling the do… methods of the shared
 * GoldenBLEDeviceManager singleton that the meter's callbacks would call, so tests can connect it,
 * report battery and send readings.
 */
package tw.com.elrevik.api;

/** Plays a thermometer through the meter manager's callback, as the meter SDK would. */
public final class Thermometer {

	public static final int EAR = 9, FOREHEAD = 2;

	private Thermometer() {
	}

	public static void connect() {
		// Always reports a connection, with reScan false.
		GoldenBLEDeviceManager.getInstance().doConnectStatusChange(true, false);
	}

	public static void battery(int level) {
		GoldenBLEDeviceManager.getInstance().doReceiveBatteryData(level);
	}

	/**
	 * Packs one reading into a Temperature_Data; location takes a value such as EAR or FOREHEAD,
	 * and count is passed on unchanged.
	 */
	public static void measure(float celsius, int location, int count) {
		Temperature_Data data = new Temperature_Data();
		data.setTemperature(celsius);
		data.setLocation(location);
		data.setCount(count);
		GoldenBLEDeviceManager.getInstance().doReceiveTemperatureMeasurementData(data);
	}
}
