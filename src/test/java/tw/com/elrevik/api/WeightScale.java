package tw.com.elrevik.api;

import java.lang.reflect.Field;

/**
 * A weight scale seen through the device manager: it connects, and sends a reading worked out
 * from the user data the app gave the manager, as the scale does.
 */
public final class WeightScale {

	private WeightScale() {
	}

	public static void connect(boolean connected) {
		GoldenBLEDeviceManager.getInstance().doConnectStatusChange(connected, false);
	}

	/** Steps on the scale: BMI from the height the app set, the rest as given. */
	public static void weigh(double kg, double fat, double water, double muscle, double bone, double bmr, double impedance) {
		double m = userData("mHeight").doubleValue() / 100;
		double bmi = m > 0 ? kg / (m * m) : 0;
		GoldenBLEDeviceManager.getInstance().doReceiveWeightMeasurementData(
				new Weight_Data(fat, kg, bmi, muscle, bone, water, bmr, impedance));
	}

	/** A value the app handed to setUserData: mHeight, mAge or mGender. */
	public static Number userData(String name) {
		try {
			Field f = GoldenBLEDeviceManager.class.getDeclaredField(name);
			f.setAccessible(true);
			return (Number) f.get(GoldenBLEDeviceManager.getInstance());
		}
		catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
