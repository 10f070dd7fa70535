/*
 * Mutable holder for one body-composition reading of eight double values, each stored as given and
 * exposed through a getter and setter. Nothing is computed here, including BMI.
 */
package tw.com.elrevik.api;

public class Weight_Data {

	double _strpbf;
	double _strweight;
	double _strbmi;
	double _strmuscle;
	double _strbone;
	double _strbodywater;
	double _strbasalmetabolism;
	double _strimpedance;

	public Weight_Data() {
	}

	/**
	 * All eight parameters are doubles, so swapping two arguments compiles without error. The
	 * order is pbf, weight, bmi, muscle, bone, bodywater, basalmetabolism, impedance.
	 */
	public Weight_Data(double strpbf, double strweight, double strbmi,
			double muscle, double bone, double bodywater,
			double basalmetabolism, double impedance) {
		_strpbf = strpbf;
		_strweight = strweight;
		_strbmi = strbmi;
		_strmuscle = muscle;
		_strbone = bone;
		_strbodywater = bodywater;
		_strbasalmetabolism = basalmetabolism;
		_strimpedance = impedance;
	}

	public double getImpedance() {
		return _strimpedance;
	}

	public void setImpedance(double impedance) {
		_strimpedance = impedance;
	}

	public double getPBF() {
		return _strpbf;
	}

	public void setPBF(double PBF) {
		_strpbf = PBF;
	}

	public double getWeight() {
		return _strweight;
	}

	public void setWeight(double weight) {
		_strweight = weight;
	}

	public double getBMI() {
		return _strbmi;
	}

	public void setBMI(double bmi) {
		_strbmi = bmi;
	}

	/**
	 * Returns the value stored as muscle; the accessor name differs from the field and parameter
	 * names.
	 */
	public double getMuscleMassRatio() {
		return _strmuscle;
	}

	public void setMuscleMassRatio(double muscle) {
		_strmuscle = muscle;
	}

	/**
	 * Returns the value stored as bone by the constructor or the setter.
	 */
	public double getBoneDensity() {
		return _strbone;
	}

	public void setBoneDensity(double bone) {
		_strbone = bone;
	}

	public double getBodyWaterRatio() {
		return _strbodywater;
	}

	public void setBodyWaterRatio(double bodywater) {
		_strbodywater = bodywater;
	}

	public double getBasalMetabolism() {
		return _strbasalmetabolism;
	}

	public void setBasalMetabolism(double basalmetabolism) {
		_strbasalmetabolism = basalmetabolism;
	}
}
