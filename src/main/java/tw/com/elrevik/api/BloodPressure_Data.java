/*
 * Mutable holder for one blood-pressure reading: systolic, diastolic and pulse integers, with a
 * getter and setter for each.
 */
package tw.com.elrevik.api;

public class BloodPressure_Data {

	int _strsbp;
	int _strdbp;
	int _strpulse;

	/**
	 * All three values stay 0 until they are set.
	 */
	public BloodPressure_Data() {
	}

	public BloodPressure_Data(int strsbp, int strdbp, int strpulse) {
		_strsbp = strsbp;
		_strdbp = strdbp;
		_strpulse = strpulse;
	}

	public int getSBP() {
		return _strsbp;
	}

	public void setSBP(int sbp) {
		_strsbp = sbp;
	}

	public int getDBP() {
		return _strdbp;
	}

	public void setDBP(int dbp) {
		_strdbp = dbp;
	}

	public int getPulse() {
		return _strpulse;
	}

	public void setPulse(int pulse) {
		_strpulse = pulse;
	}
}
