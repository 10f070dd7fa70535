package tw.com.Drameza.SOAP;

/**
 * Define the callback object.
 *
 */
public interface HttpCallBack {
	/**
	 * Defines the callback to be invoked with an object.
	 * @param obj Returns a object.
	 */
	public void onHttpCallBack(String[] obj);
}
