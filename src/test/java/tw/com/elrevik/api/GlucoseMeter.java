package tw.com.elrevik.api;

/** Hands a reading to the app as the meter manager does, through its callback. */
public final class GlucoseMeter {

	private GlucoseMeter() {
	}

	public static void measure(int glucose, int cholesterol) {
		GoldenBLEDeviceManager.getInstance().doReceiveBloodGlucoseMeasurementData(new BloodGlucose_Data(glucose, cholesterol));
	}
}
