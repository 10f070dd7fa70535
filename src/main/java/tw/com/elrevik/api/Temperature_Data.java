/*
 * Mutable holder for a temperature reading with a location code and a count, each exposed through
 * a getter and setter.
 */
package tw.com.elrevik.api;

public class Temperature_Data {

	float _strtemperature;
	int _strlocation;
	int _strCount;

	public Temperature_Data() {
	}

	/**
	 * The int temperature widens to float, so new Temperature_Data(36, 1, 2) stores 36.0;
	 * fractional values need setTemperature.
	 */
	public Temperature_Data(int temperature, int location, int count) {
		_strtemperature = temperature;
		_strlocation = location;
		_strCount = count;
	}

	public int getCount() {
		return _strCount;
	}

	public void setCount(int count) {
		_strCount = count;
	}

	public float getTemperature() {
		return _strtemperature;
	}

	public void setTemperature(float temperature) {
		_strtemperature = temperature;
	}
	
	public int getLocation() {
		return _strlocation;
	}

	public void setLocation(int location) {
		_strlocation = location;
	}
}
