/*
 * Declares the device-kind enum; main has an empty body.
 */
package tw.com.elrevik.api;

public class DeviceType {
	public static void main(String[] args) {
		
	}
	
	public enum deviceType {
		WEIGHT_SCALE,
		BLOOD_PRESSURE,
		BLOOD_GLUCOSE,
		TEMPERATURE,
		ALL,
		NONE
	};


}
