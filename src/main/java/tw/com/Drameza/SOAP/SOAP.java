/*
 * Wraps the operations of a set of SOAP 1.2 web services in static methods, one per remote
 * operation. Each method builds a request, calls the service synchronously over HTTP and hands the
 * outcome to an HttpCallBack as a String array. The service methods share one path: put the
 * arguments into a SoapObject under the shared namespace and wrap it in a .NET-style envelope.
 * They then post it with a SOAPAction of namespace plus method name and a Connection: close
 * header, and read named properties out of the reply body. The class keeps no mutable state, so
 * calls are independent, but each one blocks its thread until the network call ends. Network and
 * parse failures are mostly reported through the callback as a default result code rather than
 * thrown, and the subscription, token, V2/V3 settings, CreateNewUserV3 and member-plan calls put
 * the remote method name first in the array.
 */
package tw.com.Drameza.SOAP;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stateless holder of static calls. NAMESPACE prefixes every request element and every SOAPAction,
 * and HTTP_TIMEOUT is the text result code returned when no usable reply was read. Every service
 * method blocks on network I/O, so callers have to run these methods off the Android main thread,
 * where network access is refused.
 */
public class SOAP {

	// Namespace
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String HTTP_NAMESPACE = "http://service.example/";

	// URL
	private static final String Measurement_URL = "https://service.example/WebService/Measurement.asmx";
	/**
	 * Endpoint for loginByDietitians, loginByCustomer and sendEmailToResetPassword. Each URL
	 * constant is one .asmx service, so the same remote method name sent to two of these endpoints
	 * reaches two different operations.
	 */
	private static final String Authenticate_URL = "https://service.example/WebService/Authenticate.asmx";
	/**
	 * Used by the profile, registration, existence-check, password, verification-email and
	 * temporary-image calls.
	 */
	private static final String MemberRegister_URL = "https://service.example/WebService/MemberRegister.asmx";
	/**
	 * Holds the same address as Measurement_URL. Only uploadMeasure reads this spelling, while
	 * getUserSetting, setUserSetting, addWeightRecord, deleteWeightRecord and the V2/V3 settings
	 * calls read the other one. Editing one constant without the other would split measurement
	 * traffic across two hosts.
	 */
	private static final String MEASUREMENT_URL = "https://service.example/WebService/Measurement.asmx";
	/**
	 * Target of the large registration calls, createNewUser2 and createNewUserV3, which also carry
	 * a photo as base64.
	 */
	private static final String MemberRegister2_URL = "https://service.example/WebService/MemberRegister2.asmx";
	/**
	 * Shared by addBPRecord and deleteBPRecord.
	 */
	private static final String BloodPressure_URL = "https://service.example/WebService/BloodPreasure.asmx";
	/**
	 * Shared by addGlucoseRecord and deleteGlucoseRecord.
	 */
	private static final String BloodSugar_URL = "https://service.example/WebService/BloodSugar.asmx";
	/**
	 * Receives the key records from addUserKey and addUserKeyV3.
	 */
	private static final String SP_URL = "https://service.example/WebService/SP.asmx";
	/**
	 * Read-only history endpoint used by getNewUserKey and the four get*Record methods.
	 */
	private static final String HistoryRecord_URL = "https://service.example/WebService/HistoryRecord.asmx";
	/**
	 * Shared by addTempRecord and deleteTempRecord; its AddRecord and DeleteRecord operations are
	 * distinct from the blood-pressure ones with the same names.
	 */
	private static final String Temperature_URL = "https://service.example/WebService/Temperature.asmx";
	/**
	 * Only uploadSportV2 posts here.
	 */
	private static final String SPORT_URL = "https://service.example/WebService/Sport.asmx";
	/**
	 * Used by getMemberPlan and updateMemberPlan.
	 */
	private static final String Plan_URL = "https://service.example/WebService/Plan.asmx";
	/**
	 * Hosts UpdateToken_V2 and DeleteToken for updateGcmToken_V2 and deleteGcmToken. The token
	 * methods built on AndroidPN_URL send identical requests, so the URL alone decides which
	 * registry is touched.
	 */
	private static final String AndroidGcm_URL = "https://service.example/WebService/AndroidDeviceToken.asmx";
	/**
	 * Hosts the same two operation names as AndroidGcm_URL, for updatePNToken_V2 and
	 * deletePNToken.
	 */
	private static final String AndroidPN_URL = "https://service.example/WebService/AndroidPNDeviceToken.asmx";
	/**
	 * Endpoint for all the friend and news subscription calls, which all report '-1' in the result
	 * slot when an exception occurs.
	 */
	private static final String Subscription_URL = "https://service.example/WebService/Subscription.asmx";

	// TimeOut
	private static final String HTTP_TIMEOUT = "99999";

	// Log Tag
	private static final String TAG = SOAP.class.getSimpleName();

	/**
	 * Calls LoginByDietitians on the authentication service and passes {result, userAccount,
	 * password} to the callback, echoing the credentials back with the result. A null response, an
	 * IOException or an XmlPullParserException puts HTTP_TIMEOUT in element 0. A SOAP fault is
	 * thrown by getResponse as a SoapFault, which ksoap2 derives from IOException, so it takes the
	 * same path. Any other exception, such as a failed cast or property lookup, propagates to the
	 * caller and no callback is made.
	 */
	public static void loginByDietitians(HttpCallBack httpCallBack, String userAccount, String password, String customerId) {

		// 調用的方法名稱
		String methodName = "LoginByDietitians";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		// Connection: close asks the server to drop the connection after this reply, so each call
		// opens its own connection instead of reusing a kept-alive one.
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		// Property names are the remote parameter names and must match them exactly, case
		// included. The values are written as text elements inside the method element.
		request.addProperty("userAccount", userAccount);
		request.addProperty("password", password);
		request.addProperty("customerId", customerId);

		envelope.bodyOut = request;
		// dotNet = true makes ksoap2 write the parameters in the method's namespace, which ASP.NET
		// services need in order to bind them. setOutputSoapObject also assigns bodyOut, so the
		// request becomes the body either way.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(Authenticate_URL);

		// debug must stay true: ksoap2 keeps responseDump only in debug mode, and the log line
		// after the call reads it.
		transport.debug = true;
		// This declaration is written at the head of the outgoing request text.
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");

		// transport.call blocks until the reply is read and parsed into envelope.bodyIn. The
		// SOAPAction passed is the namespace followed by the method name.
		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			// Logs only the action string, not the request body.
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				// Reached only when getResponse returned non-null, which ksoap2 does when the body
				// holds at least one property. The cast assumes the body is a SoapObject.
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				// The return value's property name is the remote method name plus 'Result', the
				// ASP.NET convention. Out parameters appear beside it under their own names.
				final String LoginByDietitiansResult = response.getProperty("LoginByDietitiansResult").toString();
				Log.i("LoginByDietitiansResult", LoginByDietitiansResult);
				// Callers read this array by position: index 0 is the server result, and 1 and 2
				// are the credentials exactly as passed in.
				httpCallBack.onHttpCallBack(new String[] { LoginByDietitiansResult, userAccount, password });
			}
			else {
				// getResponse gave null because the reply body had no properties. This is reported
				// the same way as a network failure.
				httpCallBack.onHttpCallBack(new String[] { HTTP_TIMEOUT, userAccount, password });
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			// The credentials are still echoed on failure, so the array always has three elements
			// in every path that calls back.
			httpCallBack.onHttpCallBack(new String[] { HTTP_TIMEOUT, userAccount, password });
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
			httpCallBack.onHttpCallBack(new String[] { HTTP_TIMEOUT, userAccount, password });
		}
	}

	/**
	 * Fetches the profile for the given credentials from the member service. It calls back from
	 * finally, so every exit from the try sends one reply of twelve strings: result, UserId,
	 * Username, FirstName, DisplayName, gender flag, Cell, Mail, imgProfileUrl, imgProfileFile,
	 * birthday and add_secCode. The result defaults to HTTP_TIMEOUT and every other field to empty
	 * text, so a failed call yields HTTP_TIMEOUT followed by eleven empty strings.
	 */
	public static void getUserInfo(HttpCallBack httpCallBack, String userAccount, String password) {

		// 調用的方法名稱
		String methodName = "GetUserInfo";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("userAccount", userAccount);
		request.addProperty("password", password);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(MemberRegister_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");

		// 設定預設結果
		final String defaultResult = HTTP_TIMEOUT;
		// Defaults are assigned before the call so finally can always build the reply. A failure
		// part-way through the property reads keeps the fields already read and leaves the later
		// ones empty. For example, a missing Mail property returns the server result, UserId,
		// names and gender, but an empty Mail, image pair, birthday and add_secCode.
		String GetUserInfoResult = defaultResult;
		String UserId = "";
		String Username = "";
		String FirstName = "";
		String DisplayName = "";
		String isMale = "";
		String Cell = "";
		String Mail = "";
		String imgProfileUrl = "";
		String imgProfileFile = "";
		String Birthday = "";
		String add_secCode = "";

		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				GetUserInfoResult = response.getProperty("GetUserInfoResult").toString();
				UserId = response.getProperty("UserId").toString();
				Username = response.getProperty("Username").toString();
				FirstName = response.getProperty("FirstName").toString();
				DisplayName = response.getProperty("DisplayName").toString();
				isMale = response.getProperty("isMale").toString();
				// Gender arrives as boolean text. Only the exact string 'true' maps to '1'; any
				// other text, 'True' included, maps to '0'.
				if (isMale.equals("true")) {
					isMale = "1"; // 男
				}
				else {
					isMale = "0"; // 女
				}
				// Cell is not read from the reply and is always returned empty.
				Cell = "";
				Mail = response.getProperty("Mail").toString();
				imgProfileUrl = response.getProperty("imgProfileUrl").toString();
				imgProfileFile = response.getProperty("imgProfileFile").toString();
				// Read from the lower-case property 'birthday'; lookups are by exact name, so
				// 'Birthday' would not match.
				Birthday = response.getProperty("birthday").toString();
				add_secCode = response.getProperty("add_secCode").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			// This branch also catches unchecked errors such as a ClassCastException on bodyIn or
			// a failed property lookup. The finally reply therefore still goes out with whatever
			// was read before the failure.
			e.printStackTrace();
		}
		finally {
			// Inserting a field anywhere but the end would shift every later index that receivers
			// depend on.
			httpCallBack.onHttpCallBack(new String[] { GetUserInfoResult, UserId, Username, FirstName, DisplayName, isMale, Cell, Mail, imgProfileUrl, imgProfileFile, Birthday, add_secCode });
		}

	}

	/**
	 * Reads the user's setting record from the measurement service. The callback gets {result,
	 * jsonUserSetData}, or HTTP_TIMEOUT and an empty string when nothing usable came back. The
	 * JSON is passed on as raw property text; nothing here parses or validates it.
	 */
	public static void getUserSetting(HttpCallBack httpCallBack, String id, String password) {
		// 調用的方法名稱
		String methodName = "GetUserSetting";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("id", id);
		request.addProperty("password", password);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(Measurement_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");

		// 設定預設結果
		final String defaultResult = HTTP_TIMEOUT;
		// Local name drops the 'Result' suffix, but the remote property read below is
		// GetUserSettingResult.
		String GetUserSetting = defaultResult;
		String jsonUserSetData = "";

		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				// The result and the JSON are separate properties. If the second lookup throws,
				// the reply still carries the real result with empty JSON.
				GetUserSetting = response.getProperty("GetUserSettingResult").toString();
				jsonUserSetData = response.getProperty("jsonUserSetData").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Two elements in every path, because the call is inside finally.
			httpCallBack.onHttpCallBack(new String[] { GetUserSetting, jsonUserSetData });
		}
	}

	/**
	 * Saves eight integer settings together with the credentials, using 'id' as the account
	 * parameter name. It replies {result}, with HTTP_TIMEOUT when the call failed or the body was
	 * empty. The integers are sent unchanged; no range or value check happens on the client side.
	 */
	public static void setUserSetting(HttpCallBack httpCallBack, String id, String password, int SetBloodPressure, int SetGlucose, int SetWeight, int SetHeight, int SetTemperature, int SetPower, int SetRemind, int SetTarget) {
		// 調用的方法名稱
		String methodName = "SetUserSetting";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("id", id);
		request.addProperty("password", password);
		// Each setting goes out as an integer element whose name is fixed by the service.
		request.addProperty("SetBloodPressure", SetBloodPressure); // 血壓
		request.addProperty("SetGlucose", SetGlucose); // 血糖
		request.addProperty("SetWeight", SetWeight); // 體重
		request.addProperty("SetHeight", SetHeight); // 身高
		request.addProperty("SetTemperature", SetTemperature); // 體溫
		request.addProperty("SetPower", SetPower);
		request.addProperty("SetRemind", SetRemind); // 記得量囉
		request.addProperty("SetTarget", SetTarget); // 達成目標會通知我

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(Measurement_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");

		// 設定預設結果
		final String defaultResult = HTTP_TIMEOUT;
		// Stays HTTP_TIMEOUT unless the SetUserSettingResult property is read successfully.
		String SetUserSettingResult = defaultResult;

		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				SetUserSettingResult = response.getProperty("SetUserSettingResult").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Single-element reply with either the server result or HTTP_TIMEOUT.
			httpCallBack.onHttpCallBack(new String[] { SetUserSettingResult });
		}
	}

	/**
	 * Registers a user through CreateNewUser_V2, sending the same profile fields as createNewUser
	 * plus customerId, and replies {result, UserId, Message}. Its defaults are empty strings, not
	 * HTTP_TIMEOUT, so after a network failure or an empty reply element 0 is ''.
	 * XmlPullParserException and unchecked errors are handled by the general Exception branch, and
	 * the reply is always sent from finally.
	 */
	public static void createNewUser_V2(HttpCallBack httpCallBack, String Username, String FirstName, String DisplayName, boolean isMale, boolean isAgreement, String Cell, String Mail, String Password, String TempPhoto, String Birthday, String Add_secCode, String code, String customerId) {

		// 調用的方法名稱
		String methodName = "CreateNewUser_V2";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("Username", Username);
		request.addProperty("FirstName", FirstName);
		request.addProperty("DisplayName", DisplayName);
		// isMale and isAgreement go out as boolean values, while getUserInfo receives gender back
		// as text.
		request.addProperty("isMale", isMale);
		request.addProperty("isAgreement", isAgreement);
		request.addProperty("Cell", Cell);
		request.addProperty("Mail", Mail);
		request.addProperty("Password", Password);
		request.addProperty("TempPhoto", TempPhoto);
		request.addProperty("Birthday", Birthday);
		request.addProperty("Add_secCode", Add_secCode);
		request.addProperty("code", code);
		request.addProperty("customerId", customerId);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(MemberRegister_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");

		// 設定預設結果
		String createNewUser_v2Result = "";
		String userId = "";
		String message = "";

		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				createNewUser_v2Result = response.getProperty("CreateNewUser_V2Result").toString();
				userId = response.getProperty("UserId").toString();
				message = response.getProperty("Message").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Receivers must treat '' in element 0 as failure here, because this method never
			// produces HTTP_TIMEOUT.
			httpCallBack.onHttpCallBack(new String[] { createNewUser_v2Result, userId, message });
		}
	}

	/**
	 * Updates profile fields, sending both Password and oldPwd, and replies {UpdateUserResult,
	 * Message}, both empty on failure. IOException is caught explicitly; everything else, parse
	 * errors included, falls into the generic catch, and finally always sends the two-element
	 * reply.
	 */
	public static void updateUser(HttpCallBack httpCallBack, String Username, String FirstName, String DisplayName, boolean isMale, String Cell, String Mail, String Password, String TempPhoto, String oldPwd, String Birthday, String Add_sec) {

		// 調用的方法名稱
		String methodName = "UpdateUser";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("Username", Username);
		request.addProperty("FirstName", FirstName);
		request.addProperty("DisplayName", DisplayName);
		request.addProperty("isMale", isMale);
		request.addProperty("Cell", Cell);
		request.addProperty("Mail", Mail);
		request.addProperty("Password", Password);
		request.addProperty("TempPhoto", TempPhoto);
		request.addProperty("oldPwd", oldPwd);
		request.addProperty("Birthday", Birthday);
		// The remote parameter here is 'Add_sec', not the 'Add_secCode' used by the create calls;
		// the name must match this operation.
		request.addProperty("Add_sec", Add_sec);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(MemberRegister_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");

		// 設定預設結果
		String updateUserResult = "";
		String message = "";

		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				updateUserResult = response.getProperty("UpdateUserResult").toString();
				message = response.getProperty("Message").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Empty strings mean the call did not succeed or the properties were never read.
			httpCallBack.onHttpCallBack(new String[] { updateUserResult, message });
		}
	}

	/**
	 * Uploads raw image bytes with a file name through UploadProfileImageToTemp and replies
	 * {result}. The byte array is written into the envelope as base64 text under 'pic'. Any
	 * failure, including an empty reply or a serialization error, leaves HTTP_TIMEOUT.
	 */
	public static void uploadProfileImageToTemp(HttpCallBack httpCallBack, byte[] pic, String fileName) {
		// 調用的方法名稱
		String methodName = "UploadProfileImageToTemp";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// Must be registered before the request is written, because ksoap2 has no default
		// serializer for byte arrays. Without it, writing the pic property would throw, and this
		// method would end in the HTTP_TIMEOUT reply.
		new MarshalBase64().register(envelope);

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("fileName", fileName);
		// The array is read when the envelope is written during call, so changing its contents
		// from another thread before the call completes would change what is sent.
		request.addProperty("pic", pic);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(MemberRegister_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");

		// 設定預設結果
		String defaultResult = HTTP_TIMEOUT;
		String strResult = defaultResult;

		try {
			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				// The temporary-upload result is returned as text; interpreting it is left to the
				// receiver.
				strResult = response.getProperty("UploadProfileImageToTempResult").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { strResult });
		}
	}

	/**
	 * Sends one device key record to the SP service and replies {AddUserKeyResult}. Only
	 * IOException and XmlPullParserException produce the {HTTP_TIMEOUT} reply. When getResponse
	 * returns null no callback is made, and other exceptions propagate to the caller, so a caller
	 * that only waits for the callback would wait indefinitely in those cases.
	 */
	public static void addUserKey(HttpCallBack httpCallBack, String userAccount, String password, String DeviceId, String UserKey, String userName, int ActionMode) {
		// 調用的方法名稱
		String methodName = "AddUserKey";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("DeviceId", DeviceId);
		request.addProperty("UserKey", UserKey);
		request.addProperty("UserName", userName);
		request.addProperty("ActionMode", ActionMode);
		request.addProperty("userAccount", userAccount);
		request.addProperty("password", password);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(SP_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");

		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				final String AddUserKeyResult = response.getProperty("AddUserKeyResult").toString();
				// The only callback on the success path; it sits inside the non-null check rather
				// than in a finally block.
				httpCallBack.onHttpCallBack(new String[] { AddUserKeyResult });
			}
		}
		catch (IOException e) {
			// SoapFault, thrown from getResponse, is an IOException subtype, so a server fault
			// lands here as well.
			e.printStackTrace();
			httpCallBack.onHttpCallBack(new String[] { HTTP_TIMEOUT });
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
			httpCallBack.onHttpCallBack(new String[] { HTTP_TIMEOUT });
		}
	}

	/**
	 * Packs one cloud-key record into a single-element JSON array and sends its text as the string
	 * parameter jsonCloudKeyData, with the credentials as separate parameters. The reply and
	 * failure paths match addUserKey: {AddUserKeyV3Result} or {HTTP_TIMEOUT}, no callback on an
	 * empty body, and other exceptions propagate.
	 */
	public static void addUserKeyV3(HttpCallBack httpCallBack, String userAccount, String password, String DeviceId, String DeviceSN, String UserKey, byte[] PasswordForApp, String LastUpdated, String userName, int ActionMode) {
		// 調用的方法名稱
		String methodName = "AddUserKeyV3";

		// Computed once and reused as the SOAPAction in the call below; the request element uses
		// NAMESPACE and methodName separately.
		String urlForSoapAction = NAMESPACE + methodName;
		HttpTransportSE transport = new HttpTransportSE(SP_URL);
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");

		// 反轉位元組順序後轉成數值，再減去 2^32
		byte[] byteBuffer = { PasswordForApp[3], PasswordForApp[2], PasswordForApp[1], PasswordForApp[0] };
		// Each byte is formatted as two hex digits; Formatter adds 256 to a negative byte, so
		// (byte) 0xFF prints 'ff'. The eight digits are parsed as one number in 0..4294967295, and
		// 2^32 is then subtracted, giving a value in -4294967296..-1. For example, bytes {0x10,
		// 0x27, 0x00, 0x00} reverse to 00 00 27 10, parse to 10000, and yield 10000 - 4294967296 =
		// -4294957296.
		long passwordForApp_uint = Long.parseLong(String.format("%02x", byteBuffer[0]) + String.format("%02x", byteBuffer[1]) + String.format("%02x", byteBuffer[2]) + String.format("%02x", byteBuffer[3]), 16) - 4294967296L;

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("userAccount", userAccount);
		request.addProperty("password", password);
		// 設置 Json
		JSONArray jsonArrayBuffer = new JSONArray();
		// The keys become the JSON field names. userName goes out as 'userAccount2', and 'Others'
		// is always an empty string.
		JSONObject jsonObjectBuffer = new JSONObject();
		try {
			jsonObjectBuffer.put("userAccount", userAccount);
			jsonObjectBuffer.put("DeviceId", DeviceId);
			jsonObjectBuffer.put("DeviceSN", DeviceSN);
			jsonObjectBuffer.put("UserKey", UserKey);
			// Stored as a long, so the JSON text carries it as a plain, negative integer.
			jsonObjectBuffer.put("PasswordForApp", passwordForApp_uint);
			jsonObjectBuffer.put("LastUpdated", LastUpdated);
			jsonObjectBuffer.put("userAccount2", userName);
			jsonObjectBuffer.put("Others", "");
			jsonObjectBuffer.put("ActionMode", ActionMode);
			jsonArrayBuffer.put(jsonObjectBuffer);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		// The service receives the JSON as one string parameter, so it is escaped inside the XML
		// rather than sent as structured elements.
		request.addProperty("jsonCloudKeyData", jsonArrayBuffer.toString());

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		try {
			// 調用 WebService
			transport.call(urlForSoapAction, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				final String AddUserKeyV3Result = response.getProperty("AddUserKeyV3Result").toString();
				httpCallBack.onHttpCallBack(new String[] { AddUserKeyV3Result });
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			httpCallBack.onHttpCallBack(new String[] { HTTP_TIMEOUT });
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
			httpCallBack.onHttpCallBack(new String[] { HTTP_TIMEOUT });
		}
	}

	/**
	 * Calls GetNewUserKey on the history service with the credentials and LastUpdated, and replies
	 * {GetNewUserKeyResult, jsonCloudKeyData}, the JSON as raw text. The two caught exception
	 * types reply {HTTP_TIMEOUT, ''}. An empty body sends no callback, and other exceptions
	 * propagate.
	 */
	public static void getNewUserKey(HttpCallBack httpCallBack, String userAccount, String password, String LastUpdated) {
		// 調用的方法名稱
		String methodName = "GetNewUserKey";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("userAccount", userAccount);
		request.addProperty("password", password);
		request.addProperty("LastUpdated", LastUpdated);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(HistoryRecord_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");

		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				final String GetNewUserKeyResult = response.getProperty("GetNewUserKeyResult").toString();
				final String jsonCloudKeyData = response.getProperty("jsonCloudKeyData").toString();
				// Both elements come from the reply; if the second lookup throws, no callback is
				// made, because only the two checked exception types are caught.
				httpCallBack.onHttpCallBack(new String[] { GetNewUserKeyResult, jsonCloudKeyData });
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			// An empty string stands in for the JSON so receivers can always index element 1.
			httpCallBack.onHttpCallBack(new String[] { HTTP_TIMEOUT, "" });
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
			httpCallBack.onHttpCallBack(new String[] { HTTP_TIMEOUT, "" });
		}
	}

	/**
	 * Posts one blood-pressure reading (systolic, diastolic and pulse as integers, plus typeID and
	 * memo) to AddRecord on the blood-pressure service. It replies {AddRecordResult, serverId}, or
	 * {HTTP_TIMEOUT, ''} when the call, the reply or a property read fails. serverId comes back as
	 * text, so a receiver that later needs the int for deleteBPRecord must parse it.
	 */
	public static void addBPRecord(HttpCallBack httpCallBack, String id, String password, String recordTime, int systolic, int diastolic, int pulse, int typeID, String memo) {
		// 調用的方法名稱
		String methodName = "AddRecord";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		new MarshalFloat().register(envelope);

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("id", id);
		request.addProperty("password", password);
		request.addProperty("recordTime", recordTime);
		// Integers are sent unchecked, so out-of-range readings reach the service unchanged.
		request.addProperty("systolic", systolic);
		request.addProperty("diastolic", diastolic);
		request.addProperty("pulse", pulse);
		request.addProperty("typeID", typeID);
		request.addProperty("memo", memo);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(BloodPressure_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");

		// 設定預設結果
		final String defaultResult = HTTP_TIMEOUT;
		// Result and serverId keep these defaults unless both properties are read; a failure after
		// the first read returns the real result with an empty serverId.
		String AddRecordResult = defaultResult;
		String serverId = "";

		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				AddRecordResult = response.getProperty("AddRecordResult").toString();
				serverId = response.getProperty("serverId").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Always sent from finally, so every exit from the try produces exactly this
			// two-element reply.
			httpCallBack.onHttpCallBack(new String[] { AddRecordResult, serverId });
		}
	}

	/**
	 * Posts a glucose reading through AddRecordType2 on the blood-sugar service, sending
	 * consistency, Cholesterol, MeasureType, TypeId and memo as given. The reply shape is
	 * {AddRecordType2Result, serverId}, falling back to {HTTP_TIMEOUT, ''}.
	 */
	public static void addGlucoseRecord(HttpCallBack httpCallBack, String id, String password, String recordTime, int consistency, int Cholesterol, int MeasureType, int TypeId, String memo) {
		// 調用的方法名稱
		String methodName = "AddRecordType2";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		new MarshalFloat().register(envelope);

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("id", id);
		request.addProperty("password", password);
		request.addProperty("recordTime", recordTime);
		request.addProperty("consistency", consistency);
		request.addProperty("Cholesterol", Cholesterol);
		request.addProperty("MeasureType", MeasureType);
		// The Java parameter TypeId is sent under lower-case 'typeId'; remote names are
		// case-sensitive.
		request.addProperty("typeId", TypeId);
		request.addProperty("memo", memo);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(BloodSugar_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");

		// 設定預設結果
		final String defaultResult = HTTP_TIMEOUT;
		String AddRecordType2Result = defaultResult;
		String serverId = "";

		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				AddRecordType2Result = response.getProperty("AddRecordType2Result").toString();
				serverId = response.getProperty("serverId").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { AddRecordType2Result, serverId });
		}
	}

	/**
	 * Uploads one body-composition measurement through UploadMeasureDataType2_V2: weight, body
	 * fat, waistline, buttocks and seven further float metrics, with the measure date and
	 * LastUpdated as strings. It replies {result, serverId}, defaulting to {HTTP_TIMEOUT, ''} when
	 * anything fails.
	 */
	public static void addWeightRecord(HttpCallBack httpCallBack, String id, String password, String MeasureDate, float Weight, float BodyFat, float Waistline, float Buttocks, String LastUpdated, float VisceralFat, float BasalMetabolism, float RateOfBone, float PhysicalAge, float SoftLeanMass, float TotalBodyWater, float
			Impedance) {
		// 調用的方法名稱
		String methodName = "UploadMeasureDataType2_V2";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// Required here because every metric is a Java float. MarshalFloat is what lets ksoap2
		// write Float properties; without it serialization would throw and the reply would fall
		// back to HTTP_TIMEOUT.
		new MarshalFloat().register(envelope);

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("id", id);
		request.addProperty("password", password);
		// The first measures use camel-case remote names ('measureDate', 'weight', 'bodyFat'),
		// while the later metrics keep capitalised names; each must match the service exactly.
		request.addProperty("measureDate", MeasureDate);
		request.addProperty("weight", Weight);
		request.addProperty("bodyFat", BodyFat);
		request.addProperty("waistline", Waistline);
		request.addProperty("buttocks", Buttocks);
		request.addProperty("LastUpdated", LastUpdated);
		request.addProperty("VisceralFat", VisceralFat); // 內臟脂肪
		request.addProperty("BasalMetabolism", BasalMetabolism); // 基礎代謝率
		request.addProperty("RateOfBone", RateOfBone); // 骨質率
		request.addProperty("PhysicalAge", PhysicalAge); // 身體年齡
		request.addProperty("SoftLeanMass", SoftLeanMass); // 軟瘦組織量
		request.addProperty("TotalBodyWater", TotalBodyWater); // 身體總水量
		request.addProperty("Impedance", Impedance); // 阻抗

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(Measurement_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");

		// 設定預設結果
		final String defaultResult = HTTP_TIMEOUT;
		String UploadMeasureDataType2_V2Result = defaultResult;
		String serverId = "";

		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				UploadMeasureDataType2_V2Result = response.getProperty("UploadMeasureDataType2_V2Result").toString();
				// serverId is read after the result, so a missing serverId still returns the real
				// result with an empty id.
				serverId = response.getProperty("serverId").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { UploadMeasureDataType2_V2Result, serverId });
		}
	}

	/**
	 * Posts a temperature reading to AddRecord on the temperature service. That remote name is
	 * shared with addBPRecord, so only the endpoint decides which service stores it. The reply is
	 * {AddRecordResult, serverId}, or {HTTP_TIMEOUT, ''} on failure.
	 */
	public static void addTempRecord(HttpCallBack httpCallBack, String id, String password, String RecordTime, float Degrees, int MeasureType, int MeasureUnit, String Memo) {
		// 調用的方法名稱
		String methodName = "AddRecord";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// Needed because Degrees is a Java float; MeasureType and MeasureUnit are ints and are
		// written without it.
		new MarshalFloat().register(envelope);

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("id", id);
		request.addProperty("password", password);
		request.addProperty("recordTime", RecordTime);
		// For example, 36.6f goes out as a float element, and MeasureUnit is an integer code sent
		// unchanged.
		request.addProperty("Degrees", Degrees);
		request.addProperty("MeasureType", MeasureType);
		request.addProperty("MeasureUnit", MeasureUnit);
		request.addProperty("memo", Memo);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(Temperature_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");

		// 設定預設結果
		final String defaultResult = HTTP_TIMEOUT;
		String AddRecordResult = defaultResult;
		String serverId = "";

		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				AddRecordResult = response.getProperty("AddRecordResult").toString();
				serverId = response.getProperty("serverId").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { AddRecordResult, serverId });
		}
	}

	/**
	 * Reads blood-pressure history from GetBloodRecord on the history service, passing strId
	 * unchanged. It replies {result, JSON text}, defaulting to {HTTP_TIMEOUT, ''}, and the reply
	 * is always sent from finally.
	 */
	public static void getBPRecord(HttpCallBack httpCallBack, String userAccount, String password, String strId) {
		// 調用的方法名稱
		String methodName = "GetBloodRecord";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		new MarshalFloat().register(envelope);

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("userAccount", userAccount);
		request.addProperty("password", password);
		request.addProperty("strId", strId);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(HistoryRecord_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");

		// 設定預設結果
		final String defaultResult = HTTP_TIMEOUT;
		String GetBloodRecordResult = defaultResult;
		String jsonBloodData = "";

		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				GetBloodRecordResult = response.getProperty("GetBloodRecordResult").toString();
				// The out property is named 'jsonBlood'; only the local variable carries the Data
				// suffix.
				jsonBloodData = response.getProperty("jsonBlood").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { GetBloodRecordResult, jsonBloodData });
		}
	}

	/**
	 * Same flow as getBPRecord, but it calls GetSugarRecordType2 and returns {result, jsonSugar
	 * text}.
	 */
	public static void getGlucoseRecord(HttpCallBack httpCallBack, String userAccount, String password, String strId) {
		// 調用的方法名稱
		String methodName = "GetSugarRecordType2";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		new MarshalFloat().register(envelope);

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("userAccount", userAccount);
		request.addProperty("password", password);
		request.addProperty("strId", strId);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(HistoryRecord_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");

		// 設定預設結果
		final String defaultResult = HTTP_TIMEOUT;
		String GetSugarRecordType2Result = defaultResult;
		String jsonSugarData = "";

		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				GetSugarRecordType2Result = response.getProperty("GetSugarRecordType2Result").toString();
				// The JSON is returned verbatim; an empty string here means the read did not
				// happen.
				jsonSugarData = response.getProperty("jsonSugar").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { GetSugarRecordType2Result, jsonSugarData });
		}
	}

	/**
	 * Reads body-measurement history through GetWeightRecordType2 and returns {result, jsonWeight
	 * text}, or {HTTP_TIMEOUT, ''} on failure.
	 */
	public static void getWeightRecord(HttpCallBack httpCallBack, String userAccount, String password, String strId) {
		// 調用的方法名稱
		String methodName = "GetWeightRecordType2";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		new MarshalFloat().register(envelope);

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("userAccount", userAccount);
		request.addProperty("password", password);
		request.addProperty("strId", strId);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(HistoryRecord_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");

		// 設定預設結果
		final String defaultResult = HTTP_TIMEOUT;
		String GetWeightRecordType2Result = defaultResult;
		String jsonWeightData = "";

		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				GetWeightRecordType2Result = response.getProperty("GetWeightRecordType2Result").toString();
				// Property 'jsonWeight' carries the records; no parsing happens here.
				jsonWeightData = response.getProperty("jsonWeight").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { GetWeightRecordType2Result, jsonWeightData });
		}
	}

	/**
	 * Temperature history via GetTemperatureRecord; the reply is {result, jsonTemperature text},
	 * with the same defaults as the other history reads.
	 */
	public static void getTempRecord(HttpCallBack httpCallBack, String userAccount, String password, String strId) {
		// 調用的方法名稱
		String methodName = "GetTemperatureRecord";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		new MarshalFloat().register(envelope);

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("userAccount", userAccount);
		request.addProperty("password", password);
		request.addProperty("strId", strId);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(HistoryRecord_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");

		// 設定預設結果
		final String defaultResult = HTTP_TIMEOUT;
		String GetTemperatureRecordResult = defaultResult;
		String jsonTemperatureData = "";

		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				GetTemperatureRecordResult = response.getProperty("GetTemperatureRecordResult").toString();
				// If this lookup throws, the real result stays in element 0 while the JSON stays
				// empty.
				jsonTemperatureData = response.getProperty("jsonTemperature").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { GetTemperatureRecordResult, jsonTemperatureData });
		}
	}

	/**
	 * Deletes a blood-pressure record by its integer server id through DeleteRecord on the
	 * blood-pressure service, and replies {DeleteRecordResult} or {HTTP_TIMEOUT}. Three delete
	 * methods share the remote name DeleteRecord; they differ only by endpoint and by the id
	 * parameter name (bPServerId, bSServerId, TServerId).
	 */
	public static void deleteBPRecord(HttpCallBack httpCallBack, String id, String password, int bPServerId) {
		// 調用的方法名稱
		String methodName = "DeleteRecord";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		new MarshalFloat().register(envelope);

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("id", id);
		request.addProperty("password", password);
		// The id must be sent under exactly 'bPServerId' for this operation.
		request.addProperty("bPServerId", bPServerId);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(BloodPressure_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");

		// 設定預設結果
		final String defaultResult = HTTP_TIMEOUT;
		String DeleteRecordResult = defaultResult;

		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				DeleteRecordResult = response.getProperty("DeleteRecordResult").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e("123", e.toString());
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { DeleteRecordResult });
		}
	}

	/**
	 * Deletes a glucose record through DeleteRecord on the blood-sugar endpoint, sending the id as
	 * 'bSServerId'. The reply is {result} or {HTTP_TIMEOUT}.
	 */
	public static void deleteGlucoseRecord(HttpCallBack httpCallBack, String id, String password, int bSServerId) {
		// 調用的方法名稱
		String methodName = "DeleteRecord";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		new MarshalFloat().register(envelope);

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("id", id);
		request.addProperty("password", password);
		// The remote parameter name differs from the blood-pressure and temperature deletes even
		// though the method name is the same.
		request.addProperty("bSServerId", bSServerId);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(BloodSugar_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");

		// 設定預設結果
		final String defaultResult = HTTP_TIMEOUT;
		String DeleteRecordResult = defaultResult;

		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				DeleteRecordResult = response.getProperty("DeleteRecordResult").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { DeleteRecordResult });
		}
	}

	/**
	 * Deletes a body-measurement record through DeleteRecordType2 on the measurement service. The
	 * reply is a single result or HTTP_TIMEOUT.
	 */
	public static void deleteWeightRecord(HttpCallBack httpCallBack, String id, String password, int mServerId) {
		// 調用的方法名稱
		String methodName = "DeleteRecordType2";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		new MarshalFloat().register(envelope);

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("id", id);
		request.addProperty("password", password);
		// The Java parameter mServerId goes out under upper-case 'MServerId'.
		request.addProperty("MServerId", mServerId);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(Measurement_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");

		// 設定預設結果
		final String defaultResult = HTTP_TIMEOUT;
		String DeleteRecordType2Result = defaultResult;

		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				DeleteRecordType2Result = response.getProperty("DeleteRecordType2Result").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { DeleteRecordType2Result });
		}
	}

	/**
	 * Deletes a temperature record through DeleteRecord on the temperature endpoint and replies
	 * {result} or {HTTP_TIMEOUT}.
	 */
	public static void deleteTempRecord(HttpCallBack httpCallBack, String id, String password, int tServerId) {
		// 調用的方法名稱
		String methodName = "DeleteRecord";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		new MarshalFloat().register(envelope);

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("id", id);
		request.addProperty("password", password);
		// Sent as 'TServerId'; the capital T is part of the remote name.
		request.addProperty("TServerId", tServerId);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(Temperature_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");

		// 設定預設結果
		final String defaultResult = HTTP_TIMEOUT;
		String DeleteRecordResult = defaultResult;

		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				DeleteRecordResult = response.getProperty("DeleteRecordResult").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { DeleteRecordResult });
		}
	}

	/**
	 * Uploads an activity summary (minutes, record time, distance, steps, calories) through
	 * UploadSportV2 and replies {UploadSportV2Result, serverId}. Several remote fields are fixed
	 * rather than taken from the caller: sportType, an empty memo, autoMeasure 'Y' and sportId 0.
	 * The two caught exception types give {HTTP_TIMEOUT, ''}, an empty body gives no callback, and
	 * other exceptions propagate.
	 */
	public static void uploadSportV2(HttpCallBack httpCallBack, String id, String password, int sportMinutes, String recordTime, int distance, int footSteps, int calorie) {
		// 調用的方法名稱
		String methodName = "UploadSportV2";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		new MarshalFloat().register(envelope);

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("id", id);
		request.addProperty("password", password);
		// The sport type is the constant 420 for every upload; callers cannot choose another type
		// through this method.
		request.addProperty("sportType", 420);
		request.addProperty("sportMinutes", sportMinutes);
		request.addProperty("recordTime", recordTime);
		request.addProperty("memo", "");
		request.addProperty("distance", distance);
		request.addProperty("footSteps", footSteps);
		request.addProperty("calorie", calorie);
		// Every upload is marked with 'Y', and the sportId of 0 below is sent unchanged each time.
		request.addProperty("autoMeasure", "Y");
		request.addProperty("sportId", 0);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(SPORT_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");

		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				final String UploadSportV2Result = response.getProperty("UploadSportV2Result").toString();
				final String serverId = response.getProperty("serverId").toString();
				// Both values are read before the callback, so a failed serverId lookup skips the
				// callback entirely.
				httpCallBack.onHttpCallBack(new String[] { UploadSportV2Result, serverId });
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			// Two elements, matching the success shape, so receivers can always index 1.
			httpCallBack.onHttpCallBack(new String[] { HTTP_TIMEOUT, "" });
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
			httpCallBack.onHttpCallBack(new String[] { HTTP_TIMEOUT, "" });
		}
	}

	/**
	 * Minimal weight upload: it sends the date, weight and body fat to UploadMeasure on
	 * MEASUREMENT_URL, with waistline and buttocks fixed at 0. It replies {UploadMeasureResult} on
	 * success and {HTTP_TIMEOUT} for the two caught exception types; an empty body sends nothing.
	 */
	public static void uploadMeasure(HttpCallBack httpCallBack, String id, String password, String MeasureDate, float Weight, float BodyFat) {
		// 調用的方法名稱
		String methodName = "UploadMeasure";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// Needed because Weight and BodyFat are Java floats.
		new MarshalFloat().register(envelope);

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("id", id);
		request.addProperty("password", password);
		request.addProperty("measureDate", MeasureDate);
		request.addProperty("weight", Weight);
		request.addProperty("bodyFat", BodyFat);
		// These zeros are Java ints, so waistline and buttocks go out as integers while weight and
		// bodyFat go out as floats.
		request.addProperty("waistline", 0);
		request.addProperty("buttocks", 0);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(MEASUREMENT_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");

		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				// Only the result property is read; this operation returns no server id.
				final String UploadMeasureDataResult = response.getProperty("UploadMeasureResult").toString();
				httpCallBack.onHttpCallBack(new String[] { UploadMeasureDataResult });
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			httpCallBack.onHttpCallBack(new String[] { HTTP_TIMEOUT });
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
			httpCallBack.onHttpCallBack(new String[] { HTTP_TIMEOUT });
		}
	}

	/**
	 * Logs in through LoginByCustomerV2 on the authentication service and replies {result} only.
	 * Unlike loginByDietitians it does not echo the credentials. It always calls back from
	 * finally, with HTTP_TIMEOUT for any exception or an empty reply.
	 */
	public static void loginByCustomer(HttpCallBack httpCallBack, String userAccount, String password, String customerId) {

		// 調用的方法名稱
		String methodName = "LoginByCustomerV2";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		new MarshalFloat().register(envelope);

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("userAccount", userAccount);
		request.addProperty("password", password);
		request.addProperty("customerId", customerId);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(Authenticate_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");

		// 設定預設結果
		final String defaultResult = HTTP_TIMEOUT;
		String LoginByCustomerV2Result = defaultResult;

		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				LoginByCustomerV2Result = response.getProperty("LoginByCustomerV2Result").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// One element in every path, holding the server result or HTTP_TIMEOUT.
			httpCallBack.onHttpCallBack(new String[] { LoginByCustomerV2Result });
		}
	}

	/**
	 * Calls SendEmailToResetPasswordV2 with the email, customerId and an integer Language, and
	 * replies {result} or {HTTP_TIMEOUT}. No password or account credential is sent.
	 */
	public static void sendEmailToResetPassword(HttpCallBack httpCallBack, String email, String customerId, int Language) {

		// 使用者忘記密碼

		// 調用的方法名稱
		String methodName = "SendEmailToResetPasswordV2";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		new MarshalFloat().register(envelope);

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("email", email);
		request.addProperty("customerId", customerId);
		// Language is an int code sent as given; nothing here checks its range.
		request.addProperty("Language", Language);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(Authenticate_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");

		// 設定預設結果
		final String defaultResult = HTTP_TIMEOUT;
		String SendEmailToResetPasswordV2Result = defaultResult;

		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				SendEmailToResetPasswordV2Result = response.getProperty("SendEmailToResetPasswordV2Result").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { SendEmailToResetPasswordV2Result });
		}
	}

	/**
	 * Calls SendVerificationEmail on the member service with only the account and replies
	 * {result}, defaulting to HTTP_TIMEOUT.
	 */
	public static void sendVerificationEmail(HttpCallBack httpCallBack, String userAccount) {
		// 調用的方法名稱
		String methodName = "SendVerificationEmail";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		new MarshalFloat().register(envelope);

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		// The single parameter is named 'userAccount', as in the login calls.
		request.addProperty("userAccount", userAccount);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(MemberRegister_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");

		// 設定預設結果
		final String defaultResult = HTTP_TIMEOUT;
		String SendVerificationEmailResult = defaultResult;

		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				SendVerificationEmailResult = response.getProperty("SendVerificationEmailResult").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { SendVerificationEmailResult });
		}
	}

	/**
	 * Registers a user together with an initial plan, meal and forbidden time windows, settings
	 * flags and a profile photo in one CreateNewUser call on MemberRegister2_URL. It replies
	 * {CreateNewUserResult, serverPlanId, UserId, TempPhotoPath, Message}, with HTTP_TIMEOUT and
	 * empty strings as defaults. createNewUser sends a much smaller request under the same remote
	 * name to MemberRegister_URL; the URL decides which operation runs.
	 */
	public static void createNewUser2(HttpCallBack httpCallBack, String Username, String FirstName, String Birthday, String code, byte[] TempPhoto, String fileName, String DisplayName, boolean isMale, boolean isAgreement, String Cell, String Mail, String Password, String Add_secCode, int memberPlanId, int age, float height,
			String startDate, String endDate, float FtWeight, float TgWeight, float FtBodyFat, float TgBodyFat, float FtWaistline, float TgWaistline, float FtButtocks, float TgButtocks, int sportCount, int sportOneMin, String breakfristST, String breakfristET, String lunchST, String lunchET, String dinnerST,
			String dinnerET, String forbiddenST1, String forbiddenET1, String forbiddenST2, String forbiddenET2, int activity, int reducingCalorie, String BloodType, String MenstrualCycle, int SetBloodPressure, int SetGlucose, int SetWeight, int SetHeight, int SetTemperature, int SetPower, int SetRemind,
			int SetTarget) {

		// NEW User Register

		// 調用的方法名稱
		String methodName = "CreateNewUser";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// Registered because the photo travels as a byte array under 'pic'. Float values in this
		// request are turned into text, so no float marshaller is needed.
		new MarshalBase64().register(envelope);

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("Username", Username);
		request.addProperty("FirstName", FirstName);
		request.addProperty("Birthday", Birthday);
		request.addProperty("code", code);
		request.addProperty("DisplayName", DisplayName);
		request.addProperty("isMale", isMale);
		request.addProperty("isAgreement", isAgreement);
		request.addProperty("Cell", Cell);
		request.addProperty("Mail", Mail);
		request.addProperty("Password", Password);
		request.addProperty("Add_secCode", Add_secCode);

		request.addProperty("memberPlanId", memberPlanId);
		request.addProperty("age", age);
		// Height and every Ft/Tg body value are sent as String.valueOf text rather than floats.
		// For example, height 170.5f goes out as '170.5' and FtWeight 60f as '60.0'.
		request.addProperty("height", String.valueOf(height));

		request.addProperty("BloodType", BloodType);
		request.addProperty("MenstrualCycle", MenstrualCycle);

		request.addProperty("startDate", startDate);
		request.addProperty("endDate", endDate);

		request.addProperty("FtWeight", String.valueOf(FtWeight));
		request.addProperty("TgWeight", String.valueOf(TgWeight));

		request.addProperty("FtBodyFat", String.valueOf(FtBodyFat));
		request.addProperty("TgBodyFat", String.valueOf(TgBodyFat));
		request.addProperty("FtWaistline", String.valueOf(FtWaistline));
		request.addProperty("TgWaistline", String.valueOf(TgWaistline));
		request.addProperty("FtButtocks", String.valueOf(FtButtocks));
		request.addProperty("TgButtocks", String.valueOf(TgButtocks));

		request.addProperty("sportCount", sportCount);
		request.addProperty("sportOneMin", sportOneMin);

		// The breakfrist, lunch and dinner start and end strings, and the two forbidden windows,
		// are sent exactly as given; no time parsing or ordering check happens here.
		request.addProperty("breakfristST", breakfristST);
		request.addProperty("breakfristET", breakfristET);
		request.addProperty("lunchST", lunchST);
		request.addProperty("lunchET", lunchET);
		request.addProperty("dinnerST", dinnerST);
		request.addProperty("dinnerET", dinnerET);

		request.addProperty("forbiddenST1", forbiddenST1);
		request.addProperty("forbiddenET1", forbiddenET1);
		request.addProperty("forbiddenST2", forbiddenST2);
		request.addProperty("forbiddenET2", forbiddenET2);

		request.addProperty("activity", activity);
		request.addProperty("reducingCalorie", reducingCalorie);

		// 設定資料
		request.addProperty("SetBloodPressure", SetBloodPressure);
		request.addProperty("SetGlucose", SetGlucose);
		request.addProperty("SetWeight", SetWeight);
		request.addProperty("SetHeight", SetHeight);
		request.addProperty("SetTemperature", SetTemperature);
		request.addProperty("SetPower", SetPower);
		request.addProperty("SetRemind", SetRemind);
		request.addProperty("SetTarget", SetTarget);

		request.addProperty("fileName", fileName);
		// The photo bytes go out base64-encoded under 'pic', paired with fileName, the same pair
		// uploadProfileImageToTemp sends on its own.
		request.addProperty("pic", TempPhoto);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(MemberRegister2_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");

		// 設定預設結果
		String defaultResult = HTTP_TIMEOUT;
		String strResult = defaultResult;
		String strServerPlanId = "";
		String strUserId = "";
		String strTempPhotoPath = "";
		String strMessage = "";

		try {
			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				// The five properties are read in order; a failure part-way leaves the later
				// elements empty while keeping those already read.
				strResult = response.getProperty("CreateNewUserResult").toString();
				strServerPlanId = response.getProperty("serverPlanId").toString();
				strUserId = response.getProperty("UserId").toString();
				strTempPhotoPath = response.getProperty("TempPhotoPath").toString();
				strMessage = response.getProperty("Message").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// No method name prefix here, unlike createNewUserV3, whose reply starts with
			// 'CreateNewUserV3'.
			httpCallBack.onHttpCallBack(new String[] { strResult, strServerPlanId, strUserId, strTempPhotoPath, strMessage });
		}
	}

	/**
	 * Changes the password through UpdatePassword with Username, OldPassword and NewPassword, and
	 * replies {result, Message} or {HTTP_TIMEOUT, ''}. The reply is always sent from finally.
	 */
	public static void updatePassword(HttpCallBack httpCallBack, String Username, String OldPassword, String NewPassword) {
		// 調用的方法名稱
		String methodName = "UpdatePassword";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		new MarshalFloat().register(envelope);

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("Username", Username);
		request.addProperty("OldPassword", OldPassword);
		request.addProperty("NewPassword", NewPassword);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(MemberRegister_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");

		// 設定預設結果
		final String defaultResult = HTTP_TIMEOUT;
		String strResult = defaultResult;
		String strData = "";

		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				strResult = response.getProperty("UpdatePasswordResult").toString();
				// Message comes back as element 1; the local name strData is used for it here and
				// in the two existence checks.
				strData = response.getProperty("Message").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { strResult, strData });
		}
	}

	/**
	 * Asks the member service whether Username exists and replies {CheckUserExistByUsernameResult,
	 * Message}. The result code is passed through for the receiver to interpret.
	 */
	public static void checkUserExistByUsername(HttpCallBack httpCallBack, String Username) {
		// 調用的方法名稱
		String methodName = "CheckUserExistByUsername";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		new MarshalFloat().register(envelope);

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("Username", Username);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(MemberRegister_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");

		// 設定預設結果
		final String defaultResult = HTTP_TIMEOUT;
		String strResult = defaultResult;
		String strData = "";

		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				strResult = response.getProperty("CheckUserExistByUsernameResult").toString();
				strData = response.getProperty("Message").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { strResult, strData });
		}
	}

	/**
	 * Existence check keyed by Username, FirstName, Birthday and code. It has the same {result,
	 * Message} reply and HTTP_TIMEOUT default as the username-only check.
	 */
	public static void checkUserExist(HttpCallBack httpCallBack, String Username, String FirstName, String Birthday, String code) {
		// 調用的方法名稱
		String methodName = "CheckUserExist";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		new MarshalFloat().register(envelope);

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("Username", Username);
		request.addProperty("FirstName", FirstName);
		request.addProperty("Birthday", Birthday);
		request.addProperty("code", code);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(MemberRegister_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");

		// 設定預設結果
		final String defaultResult = HTTP_TIMEOUT;
		String strResult = defaultResult;
		String strData = "";

		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				strResult = response.getProperty("CheckUserExistResult").toString();
				strData = response.getProperty("Message").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { strResult, strData });
		}
	}

	/**
	 * Registers a user through CreateNewUser on MemberRegister_URL with profile fields only, and
	 * replies {result, UserId, Message}, defaulting to HTTP_TIMEOUT. It sends the same fields as
	 * createNewUser_V2 minus customerId, and unlike that method its failure result is HTTP_TIMEOUT
	 * rather than ''.
	 */
	public static void createNewUser(HttpCallBack httpCallBack, String Username, String FirstName, String DisplayName, boolean isMale, boolean isAgreement, String Cell, String Mail, String Password, String TempPhoto, String Birthday, String Add_secCode, String code) {
		// 調用的方法名稱
		String methodName = "CreateNewUser";

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		new MarshalFloat().register(envelope);

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("Username", Username);
		request.addProperty("FirstName", FirstName);
		request.addProperty("DisplayName", DisplayName);
		request.addProperty("isMale", isMale);
		request.addProperty("isAgreement", isAgreement);
		request.addProperty("Cell", Cell);
		request.addProperty("Mail", Mail);
		request.addProperty("Password", Password);
		// TempPhoto is a String here, not bytes, so no base64 marshaller is involved.
		request.addProperty("TempPhoto", TempPhoto);
		request.addProperty("Birthday", Birthday);
		request.addProperty("Add_secCode", Add_secCode);
		request.addProperty("code", code);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE transport = new HttpTransportSE(MemberRegister_URL);

		transport.debug = true;
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");

		// 設定預設結果
		final String defaultResult = HTTP_TIMEOUT;
		String strResult = defaultResult;
		String strUserId = "";
		String strData = "";

		try {

			// 調用 WebService
			transport.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i("requestDump", NAMESPACE + methodName);
			Log.i("responseDump", transport.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				strResult = response.getProperty("CreateNewUserResult").toString();
				strUserId = response.getProperty("UserId").toString();
				strData = response.getProperty("Message").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { strResult, strUserId, strData });
		}
	}

	// 將 byte 陣列轉成 16 進制字串
	public static String byteArray2String(byte[] bArray) {
		// Returns null, not an empty string, for a null or zero-length array, so callers that
		// print the result must handle null.
		if (bArray == null || bArray.length <= 0) {
			return null;
		}
		// The capacity is only an initial size; each byte appends three characters, so the builder
		// grows as needed.
		StringBuilder sb = new StringBuilder(bArray.length);
		for (byte b : bArray) {
			// Each byte becomes two upper-case hex digits and a space, and negative bytes print as
			// their unsigned value: {0x0A, (byte) 0xFF} becomes '0A FF '.
			sb.append(String.format("%02X ", b));
		}
		// The result starts with the array's default toString, which shows its type and identity
		// hash rather than its contents, then a newline, then the hex text.
		return (bArray.toString() + "\n" + sb.toString());
	}

	/**
	 * Subscription calls share a reply convention. Element 0 is the remote method name and element
	 * 1 the result. The literal '99999' (the same text as HTTP_TIMEOUT, but written separately)
	 * means the call returned an empty body, and '-1' means any exception was thrown. This call
	 * passes LastUpdated and adds the raw jsonFriendProfileList text as element 2.
	 */
	public static void getFriendProfileListForSubscription(HttpCallBack httpCallBack, String userAccount, String password, String LastUpdated) {
		// 調用的方法名稱
		final String methodName = "GetFriendProfileListForSubscription";

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE httpTransportSE = new HttpTransportSE(Subscription_URL);
		httpTransportSE.debug = true;
		httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("userAccount", userAccount);
		request.addProperty("password", password);
		request.addProperty("LastUpdated", LastUpdated);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 設定預設結果
		String strResult = "99999";
		String strJsonData = "";

		try {

			// 調用 WebService
			httpTransportSE.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i(TAG, "requestDump: " + NAMESPACE + methodName);
			Log.i(TAG, "responseDump: " + httpTransportSE.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i(TAG, "getPropertyCount: " + response.getPropertyCount());
				// methodName is final and reused for the request, the SOAPAction, this lookup and
				// reply element 0. Here the lookup is 'GetFriendProfileListForSubscriptionResult'.
				strResult = response.getProperty(methodName + "Result").toString();
				strJsonData = response.getProperty("jsonFriendProfileList").toString();
			}
		}
		catch (Exception e) {
			// This overwrites any result already read. An exception while reading the JSON
			// property therefore reports '-1' with empty JSON, even though the real result had
			// been read.
			strResult = "-1";
			e.printStackTrace();
		}
		finally {
			// Receivers can dispatch on element 0 because the method name travels with the data.
			httpCallBack.onHttpCallBack(new String[] { methodName, strResult, strJsonData });
		}
	}

	/**
	 * Calls RequestFriendForSubscription with friendAccount, an integer action, CreateDate and
	 * LastUpdated. It replies {methodName, result, friendAccount, action, position}. position is
	 * never sent to the server; it is echoed back unchanged so the receiver can match the reply to
	 * the item it came from.
	 */
	public static void requestFriendForSubscription(HttpCallBack httpCallBack, String userAccount, String password, String friendAccount, int action, String CreateDate, String LastUpdated, final int position) {
		// 調用的方法名稱
		final String methodName = "RequestFriendForSubscription";

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE httpTransportSE = new HttpTransportSE(Subscription_URL);
		httpTransportSE.debug = true;
		httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("userAccount", userAccount);
		request.addProperty("password", password);
		request.addProperty("friendAccount", friendAccount);
		request.addProperty("action", action);
		request.addProperty("CreateDate", CreateDate);
		request.addProperty("LastUpdated", LastUpdated);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 設定預設結果
		String strResult = "99999";

		try {

			// 調用 WebService
			httpTransportSE.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i(TAG, "requestDump: " + NAMESPACE + methodName);
			Log.i(TAG, "responseDump: " + httpTransportSE.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i(TAG, "getPropertyCount: " + response.getPropertyCount());
				strResult = response.getProperty(methodName + "Result").toString();
			}
		}
		catch (Exception e) {
			strResult = "-1";
			e.printStackTrace();
		}
		finally {
			// Ints become text by concatenation: action 2 and position 5 turn into '2' and '5'.
			httpCallBack.onHttpCallBack(new String[] { methodName, strResult, friendAccount, action + "", position + "" });
		}
	}

	/**
	 * Searches through GetFriendForSubscription by searchType and searchStr, paged by topN and
	 * pageIndex. It replies {methodName, result, jsonFriends text, searchStr, pageIndex}. Echoing
	 * the query and page lets the receiver tell which search and page each reply belongs to.
	 */
	public static void getFriendForSubscription(HttpCallBack httpCallBack, String userAccount, String password, int searchType, String searchStr, int topN, int pageIndex) {
		// 調用的方法名稱
		final String methodName = "GetFriendForSubscription";

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE httpTransportSE = new HttpTransportSE(Subscription_URL);
		httpTransportSE.debug = true;
		httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("userAccount", userAccount);
		request.addProperty("password", password);
		request.addProperty("searchType", searchType);
		request.addProperty("searchStr", searchStr);
		request.addProperty("topN", topN);
		request.addProperty("pageIndex", pageIndex);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 設定預設結果
		String strResult = "99999";
		String strJsonData = "";

		try {

			// 調用 WebService
			httpTransportSE.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i(TAG, "requestDump: " + NAMESPACE + methodName);
			Log.i(TAG, "responseDump: " + httpTransportSE.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i(TAG, "getPropertyCount: " + response.getPropertyCount());
				strResult = response.getProperty(methodName + "Result").toString();
				strJsonData = response.getProperty("jsonFriends").toString();
			}
		}
		catch (Exception e) {
			strResult = "-1";
			e.printStackTrace();
		}
		finally {
			// The echoed pageIndex is text, for example page 3 becomes '3', and searchStr is
			// returned exactly as passed, null included.
			httpCallBack.onHttpCallBack(new String[] { methodName, strResult, strJsonData, searchStr, pageIndex + "" });
		}
	}

	/**
	 * Fetches the confirmation list through GetConfirmListForSubscription with LastUpdated and
	 * replies {methodName, result, jsonConfirmList text}. '99999' and '-1' keep the meanings
	 * shared by the subscription calls.
	 */
	public static void getConfirmListForSubscription(HttpCallBack httpCallBack, String userAccount, String password, String LastUpdated) {
		// 調用的方法名稱
		final String methodName = "GetConfirmListForSubscription";

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE httpTransportSE = new HttpTransportSE(Subscription_URL);
		httpTransportSE.debug = true;
		httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("userAccount", userAccount);
		request.addProperty("password", password);
		request.addProperty("LastUpdated", LastUpdated);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 設定預設結果
		String strResult = "99999";
		String strJsonData = "";

		try {

			// 調用 WebService
			httpTransportSE.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i(TAG, "requestDump: " + NAMESPACE + methodName);
			Log.i(TAG, "responseDump: " + httpTransportSE.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i(TAG, "getPropertyCount: " + response.getPropertyCount());
				strResult = response.getProperty(methodName + "Result").toString();
				strJsonData = response.getProperty("jsonConfirmList").toString();
			}
		}
		catch (Exception e) {
			strResult = "-1";
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { methodName, strResult, strJsonData });
		}
	}

	/**
	 * Calls CheckForSubscription for friendAccount with an action code and LastUpdated, and
	 * replies {methodName, result, friendAccount, action}. The inputs are echoed as in
	 * requestFriendForSubscription but without a position.
	 */
	public static void checkForSubscription(HttpCallBack httpCallBack, String userAccount, String password, String friendAccount, int action, String LastUpdated) {
		// 調用的方法名稱
		final String methodName = "CheckForSubscription";

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE httpTransportSE = new HttpTransportSE(Subscription_URL);
		httpTransportSE.debug = true;
		httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("userAccount", userAccount);
		request.addProperty("password", password);
		request.addProperty("friendAccount", friendAccount);
		request.addProperty("action", action);
		request.addProperty("LastUpdated", LastUpdated);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 設定預設結果
		String strResult = "99999";

		try {

			// 調用 WebService
			httpTransportSE.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i(TAG, "requestDump: " + NAMESPACE + methodName);
			Log.i(TAG, "responseDump: " + httpTransportSE.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i(TAG, "getPropertyCount: " + response.getPropertyCount());
				strResult = response.getProperty(methodName + "Result").toString();
			}
		}
		catch (Exception e) {
			strResult = "-1";
			e.printStackTrace();
		}
		finally {
			// action is echoed as text so receivers can branch on it without keeping their own
			// copy.
			httpCallBack.onHttpCallBack(new String[] { methodName, strResult, friendAccount, action + "" });
		}
	}

	/**
	 * Pages one friend's news through GetNewsForSubscription, sending topN, pageIndex and
	 * LoadingId. It replies {methodName, result, jsonRecords text, NextLoadingId}. NextLoadingId
	 * arrives as text, so a caller passing it back as LoadingId has to parse it to int first.
	 */
	public static void getNewsForSubscription(HttpCallBack httpCallBack, String Account, String password, String friendAccount, int topN, int pageIndex, int LoadingId) {
		// 調用的方法名稱
		final String methodName = "GetNewsForSubscription";

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE httpTransportSE = new HttpTransportSE(Subscription_URL);
		httpTransportSE.debug = true;
		httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		// This operation takes 'Account' rather than 'userAccount'.
		request.addProperty("Account", Account);
		request.addProperty("password", password);
		request.addProperty("friendAccount", friendAccount);
		request.addProperty("topN", topN);
		request.addProperty("pageIndex", pageIndex);
		request.addProperty("LoadingId", LoadingId);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 設定預設結果
		String strResult = "99999";
		String strJsonData = "";
		String strNextLoadingId = "";

		try {

			// 調用 WebService
			httpTransportSE.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i(TAG, "requestDump: " + NAMESPACE + methodName);
			Log.i(TAG, "responseDump: " + httpTransportSE.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i(TAG, "getPropertyCount: " + response.getPropertyCount());
				strResult = response.getProperty(methodName + "Result").toString();
				strJsonData = response.getProperty("jsonRecords").toString();
				// Read last, so if it is missing the reply carries '-1' with the JSON already
				// filled in.
				strNextLoadingId = response.getProperty("NextLoadingId").toString();
			}
		}
		catch (Exception e) {
			strResult = "-1";
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { methodName, strResult, strJsonData, strNextLoadingId });
		}
	}

	/**
	 * Same paging flow as getNewsForSubscription without a friendAccount, calling
	 * GetAllNewsForSubscription. It replies {methodName, result, jsonRecords text, NextLoadingId}.
	 */
	public static void getAllNewsForSubscription(HttpCallBack httpCallBack, String Account, String password, int topN, int pageIndex, int LoadingId) {
		// 調用的方法名稱
		final String methodName = "GetAllNewsForSubscription";

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE httpTransportSE = new HttpTransportSE(Subscription_URL);
		httpTransportSE.debug = true;
		httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("Account", Account);
		request.addProperty("password", password);
		request.addProperty("topN", topN);
		request.addProperty("pageIndex", pageIndex);
		request.addProperty("LoadingId", LoadingId);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 設定預設結果
		String strResult = "99999";
		String strJsonData = "";
		String strNextLoadingId = "";

		try {

			// 調用 WebService
			httpTransportSE.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i(TAG, "requestDump: " + NAMESPACE + methodName);
			Log.i(TAG, "responseDump: " + httpTransportSE.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i(TAG, "getPropertyCount: " + response.getPropertyCount());
				strResult = response.getProperty(methodName + "Result").toString();
				strJsonData = response.getProperty("jsonRecords").toString();
				strNextLoadingId = response.getProperty("NextLoadingId").toString();
			}
		}
		catch (Exception e) {
			strResult = "-1";
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { methodName, strResult, strJsonData, strNextLoadingId });
		}
	}

	/**
	 * Asks NewsForSubscriptionCount for a count, given Account, password and LastUpdated. It
	 * replies {methodName, result, Count}, with Count as text and empty when it was not read.
	 */
	public static void newsForSubscriptionCount(HttpCallBack httpCallBack, String Account, String password, String LastUpdated) {
		// 調用的方法名稱
		final String methodName = "NewsForSubscriptionCount";

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE httpTransportSE = new HttpTransportSE(Subscription_URL);
		httpTransportSE.debug = true;
		httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("Account", Account);
		request.addProperty("password", password);
		request.addProperty("LastUpdated", LastUpdated);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 設定預設結果
		String strResult = "99999";
		String strCount = "";

		try {

			// 調用 WebService
			httpTransportSE.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i(TAG, "requestDump: " + NAMESPACE + methodName);
			Log.i(TAG, "responseDump: " + httpTransportSE.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i(TAG, "getPropertyCount: " + response.getPropertyCount());
				strResult = response.getProperty(methodName + "Result").toString();
				// The count is not converted to a number here; receivers parse it.
				strCount = response.getProperty("Count").toString();
			}
		}
		catch (Exception e) {
			strResult = "-1";
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { methodName, strResult, strCount });
		}
	}

	/**
	 * Posts a news entry with RecordID, an integer Type and CreateDate through
	 * AddNewsForSubscription, and replies {methodName, result} with the shared '99999'/'-1' codes.
	 */
	public static void addNewsForSubscription(HttpCallBack httpCallBack, String Account, String password, String RecordID, int Type, String CreateDate) {
		// 調用的方法名稱
		final String methodName = "AddNewsForSubscription";

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE httpTransportSE = new HttpTransportSE(Subscription_URL);
		httpTransportSE.debug = true;
		httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("Account", Account);
		request.addProperty("password", password);
		request.addProperty("RecordID", RecordID);
		request.addProperty("Type", Type);
		request.addProperty("CreateDate", CreateDate);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 設定預設結果
		String strResult = "99999";

		try {

			// 調用 WebService
			httpTransportSE.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i(TAG, "requestDump: " + NAMESPACE + methodName);
			Log.i(TAG, "responseDump: " + httpTransportSE.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i(TAG, "getPropertyCount: " + response.getPropertyCount());
				strResult = response.getProperty(methodName + "Result").toString();
			}
		}
		catch (Exception e) {
			strResult = "-1";
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { methodName, strResult });
		}
	}

	/**
	 * Reads settings from the measurement service with a device code. Like getUserSetting it
	 * returns jsonUserSetData raw, but in the {methodName, result, json} layout, with '99999' for
	 * an empty body and '-1' for any exception.
	 */
	public static void getUserSettingV2(HttpCallBack httpCallBack, String id, String password, int device) {
		// 調用的方法名稱
		final String methodName = "GetUserSettingV2";

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE httpTransportSE = new HttpTransportSE(Measurement_URL);
		httpTransportSE.debug = true;
		httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("id", id);
		request.addProperty("password", password);
		request.addProperty("device", device);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 設定預設結果
		String strResult = "99999";
		String strJsonData = "";

		try {

			// 調用 WebService
			httpTransportSE.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i(TAG, "requestDump: " + NAMESPACE + methodName);
			Log.i(TAG, "responseDump: " + httpTransportSE.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i(TAG, "getPropertyCount: " + response.getPropertyCount());
				strResult = response.getProperty(methodName + "Result").toString();
				strJsonData = response.getProperty("jsonUserSetData").toString();
			}
		}
		catch (Exception e) {
			strResult = "-1";
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { methodName, strResult, strJsonData });
		}
	}

	/**
	 * Saves the settings together with SetPublish, device, push token, language and app bundle id
	 * through SetUserSettingV2, and replies {methodName, result}. Unlike the subscription calls,
	 * exceptions do not set '-1': every failure, as well as an empty body, leaves '99999'.
	 */
	public static void setUserSettingV2(final HttpCallBack httpCallBack, String userAccount, String password, int setbp, int setglucose, int setweight, int setheight, int settemp, int setpower, int setremind, int settarget, int setPublish, int device, final String token, String language, String appBundleID) {

		// 調用的方法名稱
		final String methodName = "SetUserSettingV2";

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE httpTransportSE = new HttpTransportSE(Measurement_URL);
		httpTransportSE.debug = true;
		httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		// The account goes out under 'id', as in setUserSetting.
		request.addProperty("id", userAccount);
		request.addProperty("password", password);
		request.addProperty("SetBloodPressure", setbp); // 血壓
		request.addProperty("SetGlucose", setglucose); // 血糖
		request.addProperty("SetWeight", setweight); // 體重
		request.addProperty("SetHeight", setheight); // 身高
		request.addProperty("SetTemperature", settemp); // 體溫
		request.addProperty("SetPower", setpower);
		request.addProperty("SetRemind", setremind); // 是否記得量
		request.addProperty("SetTarget", settarget); // 是否通知達成目標
		request.addProperty("SetPublish", setPublish);
		request.addProperty("device", device);
		request.addProperty("token", token);
		request.addProperty("language", language);
		request.addProperty("appBundleID", appBundleID);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 設定預設結果
		String strResult = "99999";

		try {

			// 調用 WebService
			httpTransportSE.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i(TAG, "requestDump: " + NAMESPACE + methodName);
			Log.i(TAG, "responseDump: " + httpTransportSE.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				strResult = response.getProperty(methodName + "Result").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Element 0 is always 'SetUserSettingV2', so receivers can share one callback with
			// setUserSettingV3.
			httpCallBack.onHttpCallBack(new String[] { methodName, strResult });
		}
	}

	/**
	 * Same request as setUserSettingV2 without device, token, language and bundle id, sent as
	 * SetUserSettingV3. Failures also leave '99999', never '-1'.
	 */
	public static void setUserSettingV3(HttpCallBack httpCallBack, String userAccount, String password, int setbp, int setglucose, int setweight, int setheight, int settemp, int setpower, int setremind, int settarget, int setPublish) {

		// 調用的方法名稱
		final String methodName = "SetUserSettingV3";

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE httpTransportSE = new HttpTransportSE(Measurement_URL);
		httpTransportSE.debug = true;
		httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("id", userAccount);
		request.addProperty("password", password);
		request.addProperty("SetBloodPressure", setbp); // 血壓
		request.addProperty("SetGlucose", setglucose); // 血糖
		request.addProperty("SetWeight", setweight); // 體重
		request.addProperty("SetHeight", setheight); // 身高
		request.addProperty("SetTemperature", settemp); // 體溫
		request.addProperty("SetPower", setpower);
		request.addProperty("SetRemind", setremind); // 是否記得量
		request.addProperty("SetTarget", settarget); // 是否通知達成目標
		request.addProperty("SetPublish", setPublish);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 設定預設結果
		String strResult = "99999";

		try {

			// 調用 WebService
			httpTransportSE.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i(TAG, "requestDump: " + NAMESPACE + methodName);
			Log.i(TAG, "responseDump: " + httpTransportSE.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				strResult = response.getProperty(methodName + "Result").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { methodName, strResult });
		}
	}

	/**
	 * Registers a push token and language with UpdateToken_V2 on the GCM token service, and
	 * replies {methodName, result} with the '99999'/'-1' codes. updatePNToken_V2 sends the same
	 * request to AndroidPN_URL, so element 0 alone cannot tell the two replies apart.
	 */
	public static void updateGcmToken_V2(HttpCallBack httpCallBack, String id, String password, String token, String language) {
		// 調用的方法名稱
		final String methodName = "UpdateToken_V2";

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE httpTransportSE = new HttpTransportSE(AndroidGcm_URL);
		httpTransportSE.debug = true;
		httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("id", id);
		request.addProperty("password", password);
		request.addProperty("token", token);
		request.addProperty("language", language);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 設定預設結果
		String strResult = "99999";

		try {

			// 調用 WebService
			httpTransportSE.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);

			Log.i(TAG, "requestDump: " + NAMESPACE + methodName);
			Log.i(TAG, "responseDump: " + httpTransportSE.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i(TAG, "getPropertyCount: " + response.getPropertyCount());
				strResult = response.getProperty(methodName + "Result").toString();
			}
		}
		catch (Exception e) {
			strResult = "-1";
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { methodName, strResult });
		}
	}

	/**
	 * Removes a token through DeleteToken on the GCM token service. The reply {methodName, result}
	 * is identical in shape and name to deletePNToken's.
	 */
	public static void deleteGcmToken(HttpCallBack httpCallBack, String id, String password, String token) {
		// 調用的方法名稱
		final String methodName = "DeleteToken";

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE httpTransportSE = new HttpTransportSE(AndroidGcm_URL);
		httpTransportSE.debug = true;
		httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("id", id);
		request.addProperty("password", password);
		request.addProperty("token", token);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 設定預設結果
		String strResult = "99999";

		try {

			// 調用 WebService
			httpTransportSE.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i(TAG, "requestDump: " + NAMESPACE + methodName);
			Log.i(TAG, "responseDump: " + httpTransportSE.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i(TAG, "getPropertyCount: " + response.getPropertyCount());
				strResult = response.getProperty(methodName + "Result").toString();
			}
		}
		catch (Exception e) {
			strResult = "-1";
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { methodName, strResult });
		}
	}

	/**
	 * Same request as updateGcmToken_V2, sent to AndroidPN_URL; only the endpoint differs.
	 */
	public static void updatePNToken_V2(HttpCallBack httpCallBack, String id, String password, String token, String language) {
		// 調用的方法名稱
		final String methodName = "UpdateToken_V2";

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE httpTransportSE = new HttpTransportSE(AndroidPN_URL);
		httpTransportSE.debug = true;
		httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("id", id);
		request.addProperty("password", password);
		request.addProperty("token", token);
		request.addProperty("language", language);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 設定預設結果
		String strResult = "99999";

		try {

			// 調用 WebService
			httpTransportSE.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);

			Log.i(TAG, "requestDump: " + NAMESPACE + methodName);
			Log.i(TAG, "responseDump: " + httpTransportSE.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i(TAG, "getPropertyCount: " + response.getPropertyCount());
				strResult = response.getProperty(methodName + "Result").toString();
			}
		}
		catch (Exception e) {
			strResult = "-1";
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { methodName, strResult });
		}
	}

	/**
	 * Counterpart of deleteGcmToken for AndroidPN_URL, with the same 'DeleteToken' name in element
	 * 0.
	 */
	public static void deletePNToken(HttpCallBack httpCallBack, String id, String password, String token) {
		// 調用的方法名稱
		final String methodName = "DeleteToken";

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE httpTransportSE = new HttpTransportSE(AndroidPN_URL);
		httpTransportSE.debug = true;
		httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("id", id);
		request.addProperty("password", password);
		request.addProperty("token", token);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 設定預設結果
		String strResult = "99999";

		try {

			// 調用 WebService
			httpTransportSE.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i(TAG, "requestDump: " + NAMESPACE + methodName);
			Log.i(TAG, "responseDump: " + httpTransportSE.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i(TAG, "getPropertyCount: " + response.getPropertyCount());
				strResult = response.getProperty(methodName + "Result").toString();
			}
		}
		catch (Exception e) {
			strResult = "-1";
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { methodName, strResult });
		}
	}

	/**
	 * Sends the createNewUser2 request plus BloodID and Language as CreateNewUserV3. The reply
	 * adds the method name in front: {methodName, result, serverPlanId, UserId, TempPhotoPath,
	 * Message}. Failures keep HTTP_TIMEOUT in the result slot rather than '-1'.
	 */
	public static void createNewUserV3(HttpCallBack httpCallBack, String Username, String FirstName, String Birthday, String code, byte[] TempPhoto, String fileName, String DisplayName, boolean isMale, boolean isAgreement, String Cell, String Mail, String Password, String Add_secCode, int memberPlanId, int age, float height,
			String startDate, String endDate, float FtWeight, float TgWeight, float FtBodyFat, float TgBodyFat, float FtWaistline, float TgWaistline, float FtButtocks, float TgButtocks, int sportCount, int sportOneMin, String breakfristST, String breakfristET, String lunchST, String lunchET, String dinnerST,
			String dinnerET, String forbiddenST1, String forbiddenET1, String forbiddenST2, String forbiddenET2, int activity, int reducingCalorie, String BloodType, String MenstrualCycle, int SetBloodPressure, int SetGlucose, int SetWeight, int SetHeight, int SetTemperature, int SetPower, int SetRemind,
			int SetTarget, int BloodID, int Language) {

		// 調用的方法名稱
		final String methodName = "CreateNewUserV3";

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE httpTransportSE = new HttpTransportSE(MemberRegister2_URL);
		httpTransportSE.debug = true;
		httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		new MarshalBase64().register(envelope);

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("Username", Username);
		request.addProperty("FirstName", FirstName);
		request.addProperty("Birthday", Birthday);
		request.addProperty("code", code);
		request.addProperty("DisplayName", DisplayName);
		request.addProperty("isMale", isMale);
		request.addProperty("isAgreement", isAgreement);
		request.addProperty("Cell", Cell);
		request.addProperty("Mail", Mail);
		request.addProperty("Password", Password);
		request.addProperty("Add_secCode", Add_secCode);

		request.addProperty("memberPlanId", memberPlanId);
		request.addProperty("age", age);
		// Floats become decimal text through String.valueOf, so FtWeight 72.25f is sent as
		// '72.25'.
		request.addProperty("height", String.valueOf(height));

		request.addProperty("BloodType", BloodType);
		request.addProperty("MenstrualCycle", MenstrualCycle);

		request.addProperty("startDate", startDate);
		request.addProperty("endDate", endDate);

		request.addProperty("FtWeight", String.valueOf(FtWeight));
		request.addProperty("TgWeight", String.valueOf(TgWeight));

		request.addProperty("FtBodyFat", String.valueOf(FtBodyFat));
		request.addProperty("TgBodyFat", String.valueOf(TgBodyFat));
		request.addProperty("FtWaistline", String.valueOf(FtWaistline));
		request.addProperty("TgWaistline", String.valueOf(TgWaistline));
		request.addProperty("FtButtocks", String.valueOf(FtButtocks));
		request.addProperty("TgButtocks", String.valueOf(TgButtocks));

		request.addProperty("sportCount", sportCount);
		request.addProperty("sportOneMin", sportOneMin);

		request.addProperty("breakfristST", breakfristST);
		request.addProperty("breakfristET", breakfristET);
		request.addProperty("lunchST", lunchST);
		request.addProperty("lunchET", lunchET);
		request.addProperty("dinnerST", dinnerST);
		request.addProperty("dinnerET", dinnerET);

		request.addProperty("forbiddenST1", forbiddenST1);
		request.addProperty("forbiddenET1", forbiddenET1);
		request.addProperty("forbiddenST2", forbiddenST2);
		request.addProperty("forbiddenET2", forbiddenET2);

		request.addProperty("activity", activity);
		request.addProperty("reducingCalorie", reducingCalorie);

		// 設定資料
		request.addProperty("SetBloodPressure", SetBloodPressure);
		request.addProperty("SetGlucose", SetGlucose);
		request.addProperty("SetWeight", SetWeight);
		request.addProperty("SetHeight", SetHeight);
		request.addProperty("SetTemperature", SetTemperature);
		request.addProperty("SetPower", SetPower);
		request.addProperty("SetRemind", SetRemind);
		request.addProperty("SetTarget", SetTarget);

		request.addProperty("fileName", fileName);
		// The photo bytes need the MarshalBase64 registration above; without it, writing 'pic'
		// would throw and the reply would keep HTTP_TIMEOUT.
		request.addProperty("pic", TempPhoto);

		request.addProperty("BloodID", BloodID);
		request.addProperty("Language", Language);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 設定預設結果
		String strResult = HTTP_TIMEOUT;
		String strServerPlanId = "";
		String strUserId = "";
		String strTempPhotoPath = "";
		String strMessage = "";

		try {
			// 調用 WebService
			httpTransportSE.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i(TAG, "requestDump: " + NAMESPACE + methodName);
			Log.i(TAG, "responseDump: " + httpTransportSE.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				strResult = response.getProperty(methodName + "Result").toString();
				strServerPlanId = response.getProperty("serverPlanId").toString();
				strUserId = response.getProperty("UserId").toString();
				strTempPhotoPath = response.getProperty("TempPhotoPath").toString();
				strMessage = response.getProperty("Message").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Six elements in every path, since the reply is sent from finally.
			httpCallBack.onHttpCallBack(new String[] { methodName, strResult, strServerPlanId, strUserId, strTempPhotoPath, strMessage });
		}
	}

	/**
	 * Fetches the member plan through GetMemberPlanType2_V2 and receives it as an XML string in
	 * the memberPlan out property. That string is parsed with SAX and ten plan fields are
	 * flattened into text. The reply is {methodName, result, age, gender, height, FtWeight,
	 * TgWeight, memberPlanId, BloodType, MenstrualCycle, startDate, BloodID}. Every default is
	 * empty, so a failed call returns the method name followed by eleven empty strings.
	 */
	public static void getMemberPlan(HttpCallBack httpCallBack, String username, String password) {
		// 調用的方法名稱
		final String methodName = "GetMemberPlanType2_V2";

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE httpTransportSE = new HttpTransportSE(Plan_URL);
		httpTransportSE.debug = true;
		httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		new MarshalFloat().register(envelope);

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("userAccount", username);
		request.addProperty("password", password);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		// implicitTypes leaves xsi:type attributes off the written elements. It is set before the
		// call, which is when the envelope is written.
		envelope.implicitTypes = true;

		// 設定預設結果
		String strResult = "";
		String strAge = "";
		String strGender = "";
		String strHeight = "";
		String strFtWeight = "";
		String strTgWeight = "";
		String strMemberPlanId = "";
		String strBloodType = "";
		String strMc = "";
		String strPlanStartDate = "";
		String strBloodID = "";

		try {
			// 調用 WebService
			httpTransportSE.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i(TAG, "requestDump: " + NAMESPACE + methodName);
			Log.i(TAG, "responseDump: " + httpTransportSE.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				strResult = response.getProperty(methodName + "Result").toString();
				// memberPlan is XML text nested inside the SOAP reply, hence the second parse
				// below.
				String memberPlan = response.getProperty("memberPlan").toString();

				// 以 SAX 解析會員計畫的 XML
				SAXParserFactory factory = SAXParserFactory.newInstance();
				try {
					// Turning off external general and parameter entities keeps the parser from
					// resolving outside resources referenced by the plan XML. If a feature is
					// unsupported, the exception is only logged and parsing continues with the
					// factory's defaults.
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				// Parser configuration and SAX errors are caught just below, so element 1 keeps
				// the server result while the plan fields stay empty. An IOException from parse
				// goes to the outer catch with the same effect.
				try {
					// The string is parsed in memory through a StringReader. SAXContentHandler
					// collects values that are read back through getMemberPlanDataTable after
					// parse returns.
					InputSource source = new InputSource(new StringReader(memberPlan));
					SAXParser saxParse = factory.newSAXParser();
					SAXContentHandler handler = new SAXContentHandler();
					saxParse.parse(source, handler);
					strAge = String.valueOf(handler.getMemberPlanDataTable().getAge());
					// A boolean gender maps to '1' for true and '0' for false, the same encoding
					// getUserInfo produces.
					if (handler.getMemberPlanDataTable().getGender()) {
						strGender = "1";
					}
					else {
						strGender = "0";
					}
					strHeight = String.valueOf(handler.getMemberPlanDataTable().getHeight());
					strFtWeight = String.valueOf(handler.getMemberPlanDataTable().getFtWeight());
					strTgWeight = String.valueOf(handler.getMemberPlanDataTable().getTgWeight());
					strMemberPlanId = String.valueOf(handler.getMemberPlanDataTable().getMemberPlanId());
					strBloodType = String.valueOf(handler.getMemberPlanDataTable().getBloodType());
					strMc = String.valueOf(handler.getMemberPlanDataTable().getMenstrualCycle());
					strPlanStartDate = String.valueOf(handler.getMemberPlanDataTable().getStartDate());
					strBloodID = String.valueOf(handler.getMemberPlanDataTable().getBloodID());
					Log.i(TAG, "strAge = " + strAge);
					Log.i(TAG, "strGender = " + strGender);
					Log.i(TAG, "strHeight = " + strHeight);
					Log.i(TAG, "strFtWeight = " + strFtWeight);
					Log.i(TAG, "strTgWeight = " + strTgWeight);
					Log.i(TAG, "strMemberPlanId = " + strMemberPlanId);
					Log.i(TAG, "strBloodType = " + strBloodType);
					Log.i(TAG, "strMc = " + strMc);
					Log.i(TAG, "strPlanStartDate = " + strPlanStartDate);
					Log.i(TAG, "strBloodID = " + strBloodID);
				}
				catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
				catch (SAXException e) {
					e.printStackTrace();
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			httpCallBack.onHttpCallBack(new String[] { methodName, strResult, strAge, strGender, strHeight, strFtWeight, strTgWeight, strMemberPlanId, strBloodType, strMc, strPlanStartDate, strBloodID });
		}
	}

	/**
	 * Sends a full plan update through UpdateMemberPlanType2_V3 and replies {methodName, result,
	 * serverPlanId}; result and plan id stay empty when nothing usable came back. Unlike the
	 * registration calls, the body and height values here go out as real floats, which is why
	 * MarshalFloat is registered. IOException and every other exception are caught, and the reply
	 * is always sent from finally.
	 */
	public static void updateMemberPlan(HttpCallBack httpCallBack, String username, String password, int memberPlanId, int age, boolean gender, float height, String startDate, String endDate, float FtWeight, float TgWeight, float FtBodyFat, float TgBodyFat, float FtWaistline, float TgWaistline, float FtButtocks, float TgButtocks,
			int sportCount, int sportOneMin, String breakfristST, String breakfristET, String lunchST, String lunchET, String dinnerST, String dinnerET, String forbiddenST1, String forbiddenET1, String forbiddenST2, String forbiddenET2, int activity, int reducingCalorie, String BloodType, String MenstrualCycle,
			int BloodID, int Language) {

		// 調用的方法名稱
		final String methodName = "UpdateMemberPlanType2_V3";

		// 創建 HttpTransportSE 對象，傳遞 WebService 的 URL
		HttpTransportSE httpTransportSE = new HttpTransportSE(Plan_URL);
		httpTransportSE.debug = true;
		httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");

		// 創建 SoapSerializationEnvelope 對象，同時指定 Soap 版本號
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		// 設定 header
		ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
		headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));

		new MarshalFloat().register(envelope);

		// 設置 SOAP 請求變量
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("Username", username);
		request.addProperty("Password", password);
		request.addProperty("memberPlanId", memberPlanId);
		request.addProperty("age", age);
		// The boolean is converted to an int: true sends 1, false sends 0.
		request.addProperty("gender", gender ? 1 : 0);
		// Height and the Ft/Tg values are Float properties, which depend on the MarshalFloat
		// registration above.
		request.addProperty("height", height);
		request.addProperty("startDate", startDate);
		request.addProperty("endDate", endDate);
		request.addProperty("FtWeight", FtWeight);
		request.addProperty("TgWeight", TgWeight);
		request.addProperty("FtBodyFat", FtBodyFat);
		request.addProperty("TgBodyFat", TgBodyFat);
		request.addProperty("FtWaistline", FtWaistline);
		request.addProperty("TgWaistline", TgWaistline);
		request.addProperty("FtButtocks", FtButtocks);
		request.addProperty("TgButtocks", TgButtocks);
		request.addProperty("sportCount", sportCount);
		request.addProperty("sportOneMin", sportOneMin);
		request.addProperty("breakfristST", breakfristST);
		request.addProperty("breakfristET", breakfristET);
		request.addProperty("lunchST", lunchST);
		request.addProperty("lunchET", lunchET);
		request.addProperty("dinnerST", dinnerST);
		request.addProperty("dinnerET", dinnerET);
		request.addProperty("forbiddenST1", forbiddenST1);
		request.addProperty("forbiddenET1", forbiddenET1);
		request.addProperty("forbiddenST2", forbiddenST2);
		request.addProperty("forbiddenET2", forbiddenET2);
		request.addProperty("activity", activity);
		request.addProperty("reducingCalorie", reducingCalorie);
		request.addProperty("BloodType", BloodType);
		request.addProperty("MenstrualCycle", MenstrualCycle);
		request.addProperty("BloodID", BloodID);
		request.addProperty("Language", Language);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		// As in getMemberPlan, the elements are written without xsi:type attributes.
		envelope.implicitTypes = true;

		// 設定預設結果
		String strResult = "";
		String planId = "";

		try {
			// 調用 WebService
			httpTransportSE.call(NAMESPACE + methodName, envelope, headerPropertyArrayList);
			Log.i(TAG, "requestDump: " + NAMESPACE + methodName);
			Log.i(TAG, "responseDump: " + httpTransportSE.responseDump);

			// 獲得返回的結果
			if (envelope.getResponse() != null) {
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.i("getPropertyCount", String.valueOf(response.getPropertyCount()));
				// The result property is 'UpdateMemberPlanType2_V3Result', derived from
				// methodName, and serverPlanId is read right after it.
				strResult = response.getProperty(methodName + "Result").toString();
				planId = response.getProperty("serverPlanId").toString();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// An empty element 1 marks a failed update, since this method never sets HTTP_TIMEOUT
			// or '-1'.
			httpCallBack.onHttpCallBack(new String[] { methodName, strResult, planId });
		}
	}
}
