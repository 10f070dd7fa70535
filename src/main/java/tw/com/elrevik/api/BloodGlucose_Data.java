/*
 * Mutable holder for a glucose reading: glucose and cholesterol integers plus a unit code, each
 * exposed through a getter and setter.
 */
package tw.com.elrevik.api;

public class BloodGlucose_Data {

	int _strglu;
	int _strchol;
	int _unit;

	public BloodGlucose_Data() {
	}

	/**
	 * The unit stays 0 until setUNIT is called.
	 */
	public BloodGlucose_Data(int strglu, int strchol) {
		_strglu = strglu;
		_strchol = strchol;
	}

	public int getUNIT() {
		return _unit;
	}

	public void setUNIT(int UNIT) {
		_unit = UNIT;
	}

	public int getGLU() {
		return _strglu;
	}

	public void setGLU(int GLU) {
		_strglu = GLU;
	}

	public int getCHOL() {
		return _strchol;
	}

	public void setCHOL(int chol) {
		_strchol = chol;
	}
}
