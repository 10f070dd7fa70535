package tw.com.elrevik.api;

/** Plays a blood pressure meter: hands its events to the app as the meter's manager does. */
public final class BloodPressureMeter {

	private BloodPressureMeter() {
	}

	private static GoldenBLEDeviceManager manager() {
		return GoldenBLEDeviceManager.getInstance();
	}

	public static void connect(boolean connected, boolean reScan) {
		manager().doConnectStatusChange(connected, reScan);
	}

	public static void battery(int percent) {
		manager().doReceiveBatteryData(percent);
	}

	public static void measure(int sys, int dia, int pulse) {
		manager().doReceiveBloodPressureMeasurementData(new BloodPressure_Data(sys, dia, pulse));
	}
}
