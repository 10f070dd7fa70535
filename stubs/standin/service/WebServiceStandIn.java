/*
 * Stand-in for the app's SOAP web service (the *.asmx services under /WebService/), keeping its
 * data in memory only: members with their plan, settings, photo and push tokens, measurement
 * records, subscriptions and news. Nothing outlives the process and no mail is sent.
 *
 * It answers SOAP 1.2 POSTs the way the .NET service does, routing on the body's method element
 * (and on the .asmx file name where two services share a method name), and serves the stored
 * profile photos by GET under /WebService/Photo/. The app reaches it with its URLs unchanged
 * through the JVM proxy settings: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT for http://
 * and -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT+1 for https://. On PORT+1 it answers a
 * proxy's CONNECT and serves the tunnel over TLS with the key pair in target/standin-tls.p12
 * (made by the build, certificate for service.example), which the client is to trust.
 */
package standin.service;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Each SOAP 1.2 POST has its method element's children read into Args, where a missing name reads
 * as "". The synchronized call dispatches on the method name and returns the Result value plus
 * name, value pairs, and response fills in every element SIBLINGS lists, sending unlisted ones
 * empty. Any exception, an unknown method included, becomes a 500 soap:Receiver fault. Members,
 * relations, news, photos and temps are only touched under the instance lock. A single nextId
 * counter numbers members, plans, records, news items and temporary photos alike. A GET only
 * serves a stored photo.
 */
public class WebServiceStandIn implements HttpHandler {

	private static final String SOAP_NS = "http://www.w3.org/2003/05/soap-envelope";
	private static final String PHOTO_PATH = "/WebService/Photo/";
	private static final String KEYSTORE = "target/standin-tls.p12";
	private static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();

	// Record types, numbered as the news feed numbers them
	private static final int BP = 0, GLUCOSE = 1, WEIGHT = 2, TEMPERATURE = 3;

	// Subscription states of a follower toward a member
	private static final int PENDING = 0, SUBSCRIBED = 1, SKIPPED = 2, CANCELLED = 3, BLOCKED = 5;

	private static final String[] SETTING_KEYS = { "SetBloodPressure", "SetGlucose", "SetWeight", "SetHeight", "SetTemperature", "SetPower", "SetRemind", "SetTarget", "SetPublish" };
	private static final String[] SETTING_DEFAULTS = { "0", "0", "0", "0", "0", "1", "1", "1", "1" };

	// The plan fields the app reads back, under their request names, with their defaults
	private static final String[] PLAN_KEYS = { "age", "gender", "height", "FtWeight", "TgWeight", "BloodType", "MenstrualCycle", "startDate", "BloodID" };
	private static final String[] PLAN_DEFAULTS = { "0", "0", "0", "0", "0", "", "", "", "0" };

	// The elements each method's response carries after <Method>Result, always all of them
	private static final Map<String, String[]> SIBLINGS = new HashMap<String, String[]>();

	static {
		SIBLINGS.put("CreateNewUserV3", new String[] { "serverPlanId", "UserId", "TempPhotoPath", "Message" });
		SIBLINGS.put("CheckUserExist", new String[] { "Message" });
		SIBLINGS.put("CheckUserExistByUsername", new String[] { "Message" });
		SIBLINGS.put("GetUserInfo", new String[] { "UserId", "Username", "FirstName", "DisplayName", "isMale", "Mail", "imgProfileUrl", "imgProfileFile", "birthday", "add_secCode" });
		SIBLINGS.put("UpdateUser", new String[] { "Message" });
		SIBLINGS.put("UpdatePassword", new String[] { "Message" });
		SIBLINGS.put("GetMemberPlanType2_V2", new String[] { "memberPlan" });
		SIBLINGS.put("UpdateMemberPlanType2_V3", new String[] { "serverPlanId" });
		SIBLINGS.put("GetUserSettingV2", new String[] { "jsonUserSetData" });
		SIBLINGS.put("AddRecord", new String[] { "serverId" });
		SIBLINGS.put("AddRecordType2", new String[] { "serverId" });
		SIBLINGS.put("UploadMeasureDataType2_V2", new String[] { "serverId" });
		SIBLINGS.put("GetBloodRecord", new String[] { "jsonBlood" });
		SIBLINGS.put("GetSugarRecordType2", new String[] { "jsonSugar" });
		SIBLINGS.put("GetWeightRecordType2", new String[] { "jsonWeight" });
		SIBLINGS.put("GetTemperatureRecord", new String[] { "jsonTemperature" });
		SIBLINGS.put("GetFriendForSubscription", new String[] { "jsonFriends" });
		SIBLINGS.put("GetConfirmListForSubscription", new String[] { "jsonConfirmList" });
		SIBLINGS.put("GetFriendProfileListForSubscription", new String[] { "jsonFriendProfileList" });
		SIBLINGS.put("GetNewsForSubscription", new String[] { "jsonRecords", "NextLoadingId" });
		SIBLINGS.put("GetAllNewsForSubscription", new String[] { "jsonRecords", "NextLoadingId" });
		SIBLINGS.put("NewsForSubscriptionCount", new String[] { "Count" });
	}

	/** Request parameters (or a stored record); a missing name reads as "". */
	private static class Args extends HashMap<String, String> {
		@Override
		public String get(Object key) {
			String value = super.get(key);
			return value == null ? "" : value;
		}
	}

	private static class Member {
		int id, planId, photoVersion, seenNewsId;
		String account, password, updated;
		boolean activated, male;
		String firstName = "", displayName = "", cell = "", mail = "", birthday = "", addSec = "", photoFile = "";
		Map<String, String> plan = new HashMap<String, String>();
		Map<String, String> settings = new HashMap<String, String>();
		Map<String, String> tokens = new HashMap<String, String>(); // by service name
		List<List<Args>> records = new ArrayList<List<Args>>();
	}

	private static class Relation {
		Member follower, target;
		int status;
		String updated;
	}

	private static class News {
		int id, type;
		Member owner;
		String recordId, created;
	}

	private final HttpServer server;
	private final HttpsServer secureServer; // the same service over TLS, reached through tunnels
	private final ServerSocket tunnels; // takes CONNECT requests on the port after server's
	private final Map<String, Member> members = new LinkedHashMap<String, Member>(); // by lower-case account
	private final Map<String, Relation> relations = new LinkedHashMap<String, Relation>();
	private final List<News> news = new ArrayList<News>();
	private final Map<String, byte[]> photos = new HashMap<String, byte[]>(); // published photo files
	private final Map<String, byte[]> temps = new HashMap<String, byte[]>(); // uploaded, not yet used
	private int nextId = 1;

	private WebServiceStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		secureServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		secureServer.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
		secureServer.createContext("/", this);
		tunnels = new ServerSocket(getPort() + 1, 50, InetAddress.getLoopbackAddress());
	}

	private static SSLContext tlsContext() throws IOException {
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, KEYSTORE_PASSWORD);
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, KEYSTORE_PASSWORD);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), null, null);
			return context;
		}
		catch (GeneralSecurityException e) {
			throw new IOException("Cannot use the key pair in " + KEYSTORE, e);
		}
	}

	/** Answers each CONNECT with 200 and relays the tunnel's bytes to and from secureServer. */
	private void acceptTunnels() {
		while (true) {
			final Socket client;
			try {
				client = tunnels.accept();
			}
			catch (IOException e) {
				return; // closed by stop()
			}
			daemon(new Runnable() {
				public void run() {
					try {
						InputStream in = client.getInputStream();
						for (int c, tail = 0; tail != 0x0d0a0d0a; tail = tail << 8 | c) { // skip the request head
							if ((c = in.read()) < 0) {
								throw new IOException("CONNECT request cut off");
							}
						}
						client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
						Socket service = new Socket(InetAddress.getLoopbackAddress(), secureServer.getAddress().getPort());
						client.setTcpNoDelay(true); // relayed handshake records go on at once
						service.setTcpNoDelay(true);
						relay(service.getInputStream(), client.getOutputStream(), client, service);
						relay(in, service.getOutputStream(), client, service);
					}
					catch (IOException e) {
						close(client);
					}
				}
			});
		}
	}

	private static void relay(final InputStream from, final OutputStream to, final Socket... ends) {
		daemon(new Runnable() {
			public void run() {
				try {
					byte[] chunk = new byte[8192];
					for (int n; (n = from.read(chunk)) >= 0; ) {
						to.write(chunk, 0, n);
					}
				}
				catch (IOException e) {
					// the other side closed
				}
				close(ends);
			}
		});
	}

	private static void close(Closeable... sockets) {
		for (Closeable socket : sockets) {
			try {
				socket.close();
			}
			catch (IOException e) {
				// already closed
			}
		}
	}

	private static void daemon(Runnable work) {
		Thread thread = new Thread(work, "WebServiceStandIn tunnel");
		thread.setDaemon(true);
		thread.start();
	}

	public static WebServiceStandIn start(int port) {
		try {
			WebServiceStandIn service = new WebServiceStandIn(port);
			service.server.start();
			service.secureServer.start();
			daemon(new Runnable() {
				public void run() {
					service.acceptTunnels();
				}
			});
			return service;
		}
		catch (IOException e) {
			throw new IllegalStateException("Cannot listen on port " + port, e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		secureServer.stop(0);
		close(tunnels);
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		WebServiceStandIn service = start(port);
		System.out.println("Web service stand-in listening on 127.0.0.1:" + service.getPort() + " and " + (service.getPort() + 1)
				+ " (use them as the HTTP and the HTTPS proxy for service.example)");
	}

	/** Holds a member; one not activated is refused at login with "4". */
	public synchronized void addMember(String account, String password, boolean activated) {
		newMember(account, password, activated);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int code = 200;
		String type = "application/soap+xml; charset=utf-8";
		byte[] body;
		if ("GET".equals(exchange.getRequestMethod())) {
			body = path.startsWith(PHOTO_PATH) ? photo(path.substring(PHOTO_PATH.length())) : null;
			if (body != null) {
				type = "image/jpeg";
			}
			else {
				code = 404;
				type = "text/plain; charset=utf-8";
				body = "Not found".getBytes(StandardCharsets.UTF_8);
			}
		}
		else {
			String method = "";
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
				Element call = firstElement(firstElement(envelope, "Body"), null);
				method = call.getLocalName();
				Args p = new Args();
				for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n.getNodeType() == Node.ELEMENT_NODE) {
						p.put(n.getLocalName(), n.getTextContent());
					}
				}
				String service = path.substring(path.lastIndexOf('/') + 1).replace(".asmx", "");
				String host = exchange.getRequestHeaders().getFirst("Host");
				body = response(method, call(service, method, p, host == null ? "service.example" : host));
			}
			catch (Exception e) {
				code = 500;
				body = fault(method + ": " + e.getMessage());
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * Runs one web method. The answer is the Result value followed by name, value pairs for the
	 * response's other elements; those not given are sent empty.
	 */
	private synchronized String[] call(String service, String method, Args p, String host) {
		switch (method) {
			// members
			case "CreateNewUserV3":
				return createUser(p);
			case "CheckUserExist":
			case "CheckUserExistByUsername":
				return find(p.get("Username")) == null ? new String[] { "0" } : new String[] { "50", "Message", "The account already exists" };
			case "LoginByCustomerV2": {
				Member m = find(p.get("userAccount"));
				return new String[] { m == null ? "5" : !m.password.equals(p.get("password")) ? "2" : !m.activated ? "4" : "0" };
			}
			case "GetUserInfo":
				return userInfo(p, host);
			case "UpdateUser":
				return updateUser(p);
			case "UpdatePassword": {
				Member m = find(p.get("Username"));
				if (m == null || !m.password.equals(p.get("OldPassword"))) {
					return new String[] { m == null ? "5" : "2", "Message", "Wrong account or password" };
				}
				if (p.get("NewPassword").isEmpty()) {
					return new String[] { "1", "Message", "The new password is empty" };
				}
				m.password = p.get("NewPassword");
				return new String[] { "0" };
			}
			case "UploadProfileImageToTemp": {
				byte[] pic = decode(p.get("pic"));
				if (pic.length == 0) {
					return new String[] { "" };
				}
				String tempPath = "Temp/" + nextId++ + ".jpg";
				temps.put(tempPath, pic);
				return new String[] { tempPath };
			}
			case "SendVerificationEmail":
				return new String[] { find(p.get("userAccount")) == null ? "5" : "0" };
			case "SendEmailToResetPasswordV2":
				return new String[] { findByMail(p.get("email")) == null ? "5" : "0" };
			case "GetMemberPlanType2_V2": {
				Member m = find(p.get("userAccount"));
				if (m == null || !m.password.equals(p.get("password"))) {
					return new String[] { m == null ? "5" : "2" };
				}
				return new String[] { "0", "memberPlan", planXml(m) };
			}
			case "UpdateMemberPlanType2_V3": {
				Member m = find(p.get("Username"));
				if (m == null || !m.password.equals(p.get("Password"))) {
					return new String[] { m == null ? "5" : "2" };
				}
				copy(p, m.plan, PLAN_KEYS);
				return new String[] { "0", "serverPlanId", String.valueOf(m.planId) };
			}
			case "GetUserSettingV2": {
				Member m = auth(p.get("id"), p.get("password"));
				if (m == null) {
					return new String[] { "2" };
				}
				Object[] kv = new Object[SETTING_KEYS.length * 2 + 2];
				for (int i = 0; i < SETTING_KEYS.length; i++) {
					kv[i * 2] = SETTING_KEYS[i];
					kv[i * 2 + 1] = m.settings.get(SETTING_KEYS[i]);
				}
				String token = m.tokens.get("2".equals(p.get("device").trim()) ? "AndroidPNDeviceToken" : "AndroidDeviceToken");
				kv[kv.length - 2] = "token";
				kv[kv.length - 1] = token == null ? "" : token;
				return new String[] { "0", "jsonUserSetData", "[" + obj(kv) + "]" };
			}
			case "SetUserSettingV3": {
				Member m = auth(p.get("id"), p.get("password"));
				if (m == null) {
					return new String[] { "2" };
				}
				copy(p, m.settings, SETTING_KEYS);
				return new String[] { "0" };
			}
			case "UpdateToken_V2": {
				Member m = auth(p.get("id"), p.get("password"));
				if (m == null) {
					return new String[] { "2" };
				}
				// A device's token belongs to the member who registered it last on that service
				for (Member other : members.values()) {
					if (p.get("token").equals(other.tokens.get(service))) {
						other.tokens.remove(service);
					}
				}
				m.tokens.put(service, p.get("token"));
				return new String[] { "0" };
			}
			case "DeleteToken": {
				Member m = auth(p.get("id"), p.get("password"));
				if (m == null) {
					return new String[] { "2" };
				}
				if (p.get("token").equals(m.tokens.get(service))) {
					m.tokens.remove(service);
				}
				return new String[] { "0" };
			}

			// records
			case "AddRecord":
				return addRecord(service.equals("BloodPreasure") ? BP : service.equals("Temperature") ? TEMPERATURE : unknown(service, method), p);
			case "AddRecordType2":
				return addRecord(GLUCOSE, p);
			case "UploadMeasureDataType2_V2":
				return addRecord(WEIGHT, p);
			case "GetBloodRecord":
				return getRecords(BP, p, "jsonBlood");
			case "GetSugarRecordType2":
				return getRecords(GLUCOSE, p, "jsonSugar");
			case "GetWeightRecordType2":
				return getRecords(WEIGHT, p, "jsonWeight");
			case "GetTemperatureRecord":
				return getRecords(TEMPERATURE, p, "jsonTemperature");
			case "DeleteRecord":
				if (service.equals("BloodPreasure")) {
					return deleteRecord(BP, p, p.get("bPServerId"));
				}
				if (service.equals("BloodSugar")) {
					return deleteRecord(GLUCOSE, p, p.get("bSServerId"));
				}
				return deleteRecord(service.equals("Temperature") ? TEMPERATURE : unknown(service, method), p, p.get("TServerId"));
			case "DeleteRecordType2":
				return deleteRecord(WEIGHT, p, p.get("MServerId"));

			// subscriptions and news
			case "GetFriendForSubscription":
				return searchFriends(p, host);
			case "RequestFriendForSubscription":
				return requestFriend(p);
			case "GetConfirmListForSubscription":
			case "GetFriendProfileListForSubscription":
				return relationList(method.equals("GetConfirmListForSubscription"), p, host);
			case "CheckForSubscription":
				return checkFriend(p);
			case "AddNewsForSubscription":
				return addNews(p);
			case "GetNewsForSubscription":
			case "GetAllNewsForSubscription":
				return getNews(method.equals("GetAllNewsForSubscription"), p);
			case "NewsForSubscriptionCount": {
				Member m = auth(p.get("Account"), p.get("password"));
				if (m == null) {
					return new String[] { "2" };
				}
				int count = 0;
				for (News n : news) {
					if (n.id > m.seenNewsId && status(m, n.owner) == SUBSCRIBED) {
						count++;
					}
				}
				return new String[] { "0", "Count", String.valueOf(count) };
			}
			default:
				unknown(service, method);
				return null;
		}
	}

	// ---- members

	private Member newMember(String account, String password, boolean activated) {
		Member m = new Member();
		m.id = nextId++;
		m.planId = nextId++;
		m.account = account;
		m.password = password;
		m.activated = activated;
		m.updated = now();
		for (int i = 0; i < PLAN_KEYS.length; i++) {
			m.plan.put(PLAN_KEYS[i], PLAN_DEFAULTS[i]);
		}
		for (int i = 0; i < SETTING_KEYS.length; i++) {
			m.settings.put(SETTING_KEYS[i], SETTING_DEFAULTS[i]);
		}
		for (int i = 0; i < 4; i++) {
			m.records.add(new ArrayList<Args>());
		}
		members.put(account.toLowerCase(Locale.ROOT), m);
		return m;
	}

	private String[] createUser(Args p) {
		if (find(p.get("Username")) != null) {
			return new String[] { "50", "Message", "The account already exists" };
		}
		Member m = newMember(p.get("Username"), p.get("Password"), true);
		m.firstName = p.get("FirstName");
		m.displayName = p.get("DisplayName");
		m.male = bool(p.get("isMale"));
		m.cell = p.get("Cell");
		m.mail = p.get("Mail");
		m.birthday = p.get("Birthday");
		m.addSec = p.get("Add_secCode");
		copy(p, m.plan, PLAN_KEYS);
		m.plan.put("gender", m.male ? "1" : "0");
		copy(p, m.settings, SETTING_KEYS);
		setPhoto(m, decode(p.get("pic")));
		return new String[] { "0", "serverPlanId", String.valueOf(m.planId), "UserId", String.valueOf(m.id), "TempPhotoPath", m.photoFile };
	}

	private String[] userInfo(Args p, String host) {
		Member m = find(p.get("userAccount"));
		if (m == null || !m.password.equals(p.get("password"))) {
			return new String[] { m == null ? "5" : "2" };
		}
		return new String[] { "0", "UserId", String.valueOf(m.id), "Username", m.account, "FirstName", m.firstName, "DisplayName", m.displayName,
				"isMale", m.male ? "true" : "false", "Mail", m.mail, "imgProfileUrl", "http://" + host + PHOTO_PATH, "imgProfileFile", m.photoFile,
				"birthday", m.birthday, "add_secCode", m.addSec };
	}

	private String[] updateUser(Args p) {
		Member m = find(p.get("Username"));
		if (m == null || !m.password.equals(p.get("oldPwd"))) {
			return new String[] { m == null ? "5" : "2", "Message", "Wrong account or password" };
		}
		m.firstName = p.get("FirstName");
		m.displayName = p.get("DisplayName");
		m.male = bool(p.get("isMale"));
		m.cell = p.get("Cell");
		m.mail = p.get("Mail");
		m.birthday = p.get("Birthday");
		m.addSec = p.get("Add_sec");
		if (!p.get("Password").isEmpty()) {
			m.password = p.get("Password");
		}
		byte[] pic = temps.get(p.get("TempPhoto"));
		if (pic != null) {
			setPhoto(m, pic);
		}
		m.updated = now();
		return new String[] { "0" };
	}

	private String planXml(Member m) {
		StringBuilder sb = new StringBuilder("<MemberPlan>");
		tag(sb, "MemberPlanId", String.valueOf(m.planId));
		tag(sb, "Age", m.plan.get("age"));
		tag(sb, "Gender", m.plan.get("gender"));
		tag(sb, "Height", m.plan.get("height"));
		tag(sb, "FtWeight", m.plan.get("FtWeight"));
		tag(sb, "TgWeight", m.plan.get("TgWeight"));
		tag(sb, "BloodType", m.plan.get("BloodType"));
		tag(sb, "MenstrualCycle", m.plan.get("MenstrualCycle"));
		tag(sb, "StartDate", m.plan.get("startDate"));
		tag(sb, "BloodID", m.plan.get("BloodID"));
		return sb.append("</MemberPlan>").toString();
	}

	private void setPhoto(Member m, byte[] pic) {
		if (pic.length == 0 || Arrays.equals(pic, photos.get(m.photoFile))) {
			return;
		}
		photos.remove(m.photoFile);
		m.photoFile = m.id + "_" + ++m.photoVersion + ".jpg";
		photos.put(m.photoFile, pic);
		m.updated = now();
	}

	private synchronized byte[] photo(String file) {
		return photos.get(file);
	}

	private String photoUrl(Member m, String host) {
		return m.photoFile.isEmpty() ? "" : "http://" + host + PHOTO_PATH + m.photoFile;
	}

	private Member find(String account) {
		return members.get(account.toLowerCase(Locale.ROOT));
	}

	private Member findByMail(String mail) {
		for (Member m : members.values()) {
			if (m.account.equalsIgnoreCase(mail) || m.mail.equalsIgnoreCase(mail)) {
				return m;
			}
		}
		return null;
	}

	/** The member with this account and password, or null. */
	private Member auth(String account, String password) {
		Member m = find(account);
		return m != null && m.password.equals(password) ? m : null;
	}

	// ---- records

	private String[] addRecord(int type, Args p) {
		Member m = auth(p.get("id"), p.get("password"));
		if (m == null) {
			return new String[] { "2" };
		}
		Args record = new Args();
		record.putAll(p);
		record.remove("id");
		record.remove("password");
		record.put("serverId", String.valueOf(nextId++));
		m.records.get(type).add(record);
		return new String[] { "0", "serverId", record.get("serverId") };
	}

	/** The member's records whose server ids are not in the comma-separated strId. */
	private String[] getRecords(int type, Args p, String name) {
		Member m = auth(p.get("userAccount"), p.get("password"));
		if (m == null) {
			return new String[] { "1" };
		}
		Set<String> known = new HashSet<String>();
		for (String id : p.get("strId").split(",")) {
			known.add(id.trim());
		}
		List<String> items = new ArrayList<String>();
		for (Args r : m.records.get(type)) {
			if (!known.contains(r.get("serverId"))) {
				items.add(historyJson(type, r, m));
			}
		}
		return new String[] { "0", name, "[" + String.join(",", items) + "]" };
	}

	private String[] deleteRecord(int type, Args p, String serverId) {
		Member m = auth(p.get("id"), p.get("password"));
		if (m == null) {
			return new String[] { "2" };
		}
		Args record = record(m, type, serverId);
		if (record == null) {
			return new String[] { "1" };
		}
		m.records.get(type).remove(record);
		for (int i = news.size() - 1; i >= 0; i--) {
			News n = news.get(i);
			if (n.owner == m && n.type == type && n.recordId.equals(serverId)) {
				news.remove(i);
			}
		}
		return new String[] { "0" };
	}

	private Args record(Member m, int type, String serverId) {
		for (Args r : m.records.get(type)) {
			if (r.get("serverId").equals(serverId.trim())) {
				return r;
			}
		}
		return null;
	}

	/** A record as the history lists read it: times as yyyy/MM/dd HH:mm:ss, fat and water as fractions. */
	private static String historyJson(int type, Args r, Member m) {
		switch (type) {
			case BP:
				return obj("BloodPressureID", r.get("serverId"), "RecordTime", slashTime(r.get("recordTime")), "Systolic", r.get("systolic"),
						"Diastolic", r.get("diastolic"), "Pulse", r.get("pulse"));
			case GLUCOSE:
				return obj("BloodSugarID", r.get("serverId"), "RecordTime", slashTime(r.get("recordTime")), "MeasureType", r.get("MeasureType"),
						"BSType#", r.get("typeId"), "Consistency", r.get("consistency"), "Cholesterol", r.get("Cholesterol"));
			case WEIGHT:
				return obj("MeasurementId", r.get("serverId"), "CreateDate", slashTime(r.get("measureDate")), "Weight", r.get("weight"),
						"BodyFat", fraction(r.get("bodyFat")), "BMI", bmi(m, r.get("weight")), "TotalBodyWater", fraction(r.get("TotalBodyWater")),
						"SoftLeanMass", r.get("SoftLeanMass"), "RateOfBone", r.get("RateOfBone"), "BasalMetabolism", r.get("BasalMetabolism"),
						"VisceralFat", r.get("VisceralFat"), "PhysicalAge", r.get("PhysicalAge"));
			default:
				return obj("TemperatureID", r.get("serverId"), "RecordTime", slashTime(r.get("recordTime")), "Degrees", r.get("Degrees"),
						"MeasureType", r.get("MeasureType"));
		}
	}

	/** A record as the news feed reads it: a one-element array, times as yyyy-MM-dd HH:mm:ss. */
	private static String newsJson(int type, Args r, Member m) {
		switch (type) {
			case BP:
				return "[" + obj("RecordTime", spaceTime(r.get("recordTime")), "Systolic", r.get("systolic"), "Diastolic", r.get("diastolic"),
						"Pulse", r.get("pulse"), "BPMemo", r.get("memo")) + "]";
			case GLUCOSE:
				return "[" + obj("RecordTime", spaceTime(r.get("recordTime")), "BSMeasureType", r.get("MeasureType"), "Consistency", r.get("consistency"),
						"Cholesterol", r.get("Cholesterol"), "BPType#", r.get("typeId"), "BSMemo", r.get("memo")) + "]";
			case WEIGHT:
				return "[" + obj("RecordTime", spaceTime(r.get("measureDate")), "Weight", r.get("weight"), "BodyFat", fraction(r.get("bodyFat")),
						"TotalBodyWater", fraction(r.get("TotalBodyWater")), "BMI", bmi(m, r.get("weight")), "Waistline", r.get("waistline"),
						"Buttocks", r.get("buttocks"), "VisceralFat", r.get("VisceralFat"), "BasalMetabolism", r.get("BasalMetabolism"),
						"RateOfBone", r.get("RateOfBone"), "PhysicalAge", r.get("PhysicalAge"), "SoftLeanMass", r.get("SoftLeanMass")) + "]";
			default:
				return "[" + obj("RecordTime", spaceTime(r.get("recordTime")), "Degrees", r.get("Degrees"), "MeasureType", r.get("MeasureType"),
						"MeasureUnit", r.get("MeasureUnit"), "TMemo", r.get("memo")) + "]";
		}
	}

	/** BMI from the weight and the plan's height in cm, one decimal; "0" without both. */
	private static String bmi(Member m, String weight) {
		try {
			double w = Double.parseDouble(weight.trim());
			double h = Double.parseDouble(m.plan.get("height").trim()) / 100;
			return w > 0 && h > 0 ? String.format(Locale.US, "%.1f", w / (h * h)) : "0";
		}
		catch (NumberFormatException e) {
			return "0";
		}
	}

	/** A percentage as the fraction the app reads back: "22.3" becomes "0.223". */
	private static String fraction(String percent) {
		try {
			return new BigDecimal(percent.trim()).movePointLeft(2).toPlainString();
		}
		catch (NumberFormatException e) {
			return percent;
		}
	}

	// ---- subscriptions and news

	private int status(Member follower, Member target) {
		Relation r = relations.get(follower.id + ">" + target.id);
		return r == null ? -1 : r.status;
	}

	private void setStatus(Member follower, Member target, int status) {
		Relation r = relations.get(follower.id + ">" + target.id);
		if (r == null) {
			r = new Relation();
			r.follower = follower;
			r.target = target;
			relations.put(follower.id + ">" + target.id, r);
		}
		r.status = status;
		r.updated = now();
	}

	/** Other members whose account (searchType 0), name (1) or nickname (2) contains searchStr, a page at a time. */
	private String[] searchFriends(Args p, String host) {
		Member me = auth(p.get("userAccount"), p.get("password"));
		if (me == null) {
			return new String[] { "2" };
		}
		String type = p.get("searchType").trim();
		String text = p.get("searchStr").trim().toLowerCase(Locale.ROOT);
		List<Member> found = new ArrayList<Member>();
		for (Member m : members.values()) {
			String field = type.equals("1") ? m.firstName : type.equals("2") ? m.displayName : m.account;
			if (m != me && !text.isEmpty() && field.toLowerCase(Locale.ROOT).contains(text)) {
				found.add(m);
			}
		}
		int size = Math.max(1, number(p.get("topN"), 15));
		int from = (Math.max(1, number(p.get("pageIndex"), 1)) - 1) * size;
		List<String> items = new ArrayList<String>();
		for (int i = from; i < Math.min(found.size(), from + size); i++) {
			Member m = found.get(i);
			int status = status(me, m);
			items.add(obj("Account", m.account, "Name", m.firstName, "NickName", m.displayName, "Photo", photoUrl(m, host),
					"Status", status == PENDING || status == SUBSCRIBED || status == BLOCKED ? status : -1));
		}
		String code = found.isEmpty() ? "3" : from + size >= found.size() ? "4" : "0";
		return new String[] { code, "jsonFriends", "[" + String.join(",", items) + "]" };
	}

	/** action 0 asks to subscribe to friendAccount, action 3 withdraws the request or the subscription. */
	private String[] requestFriend(Args p) {
		Member me = auth(p.get("userAccount"), p.get("password"));
		if (me == null) {
			return new String[] { "2" };
		}
		Member friend = find(p.get("friendAccount"));
		if (friend == null || friend == me) {
			return new String[] { "1" };
		}
		int status = status(me, friend);
		String action = p.get("action").trim();
		if (action.equals("0")) {
			if (status == BLOCKED) {
				return new String[] { "3" };
			}
			if (status != PENDING && status != SUBSCRIBED) {
				setStatus(me, friend, PENDING);
			}
			return new String[] { "0" };
		}
		if (action.equals("3")) {
			if (status != PENDING && status != SUBSCRIBED) {
				return new String[] { "3" };
			}
			setStatus(me, friend, CANCELLED);
			return new String[] { "0" };
		}
		return new String[] { "1" };
	}

	/**
	 * The caller answers friendAccount's subscription: 1 accepts a request or unblocks, 2 skips a
	 * request, 5 blocks. "3" when the state no longer allows it.
	 */
	private String[] checkFriend(Args p) {
		Member me = auth(p.get("userAccount"), p.get("password"));
		if (me == null) {
			return new String[] { "2" };
		}
		Member follower = find(p.get("friendAccount"));
		int status = follower == null ? -1 : status(follower, me);
		int action = number(p.get("action"), -1);
		boolean allowed = action == SUBSCRIBED ? status == PENDING || status == BLOCKED
				: action == SKIPPED ? status == PENDING
				: action == BLOCKED && (status == PENDING || status == SUBSCRIBED);
		if (!allowed) {
			return new String[] { "3" };
		}
		setStatus(follower, me, action);
		return new String[] { "0" };
	}

	/**
	 * Who follows or asks to follow the caller (confirm list), or whom the caller follows or asks
	 * to follow (profile list), changed at or after LastUpdated.
	 */
	private String[] relationList(boolean toMe, Args p, String host) {
		Member me = auth(p.get("userAccount"), p.get("password"));
		if (me == null) {
			return new String[] { "2" };
		}
		String since = spaceTime(p.get("LastUpdated"));
		List<String> items = new ArrayList<String>();
		for (Relation r : relations.values()) {
			Member other = toMe ? r.follower : r.target;
			String updated = r.updated.compareTo(other.updated) >= 0 ? r.updated : other.updated;
			if ((toMe ? r.target : r.follower) == me && updated.compareTo(since) >= 0) {
				items.add(obj("Account", other.account, "Name", other.firstName, "NickName", other.displayName, "Photo", photoUrl(other, host),
						"Status", toMe ? (Object) r.status : String.valueOf(r.status), "Lastupdate", updated));
			}
		}
		return new String[] { "0", toMe ? "jsonConfirmList" : "jsonFriendProfileList", "[" + String.join(",", items) + "]" };
	}

	/** Publishes the caller's record RecordID of Type (0 blood pressure, 1 glucose, 2 weight, 3 temperature). */
	private String[] addNews(Args p) {
		Member m = auth(p.get("Account"), p.get("password"));
		if (m == null) {
			return new String[] { "2" };
		}
		int type = number(p.get("Type"), -1);
		if (type < BP || type > TEMPERATURE || record(m, type, p.get("RecordID")) == null) {
			return new String[] { "1" };
		}
		News n = new News();
		n.id = nextId++;
		n.owner = m;
		n.type = type;
		n.recordId = p.get("RecordID").trim();
		n.created = p.get("CreateDate").isEmpty() ? now() : spaceTime(p.get("CreateDate"));
		news.add(n);
		return new String[] { "0" };
	}

	/**
	 * One page of news, newest first: one friend's (or the caller's own), or everyone the caller
	 * subscribes to plus the caller's own. LoadingId 0 starts a listing at the newest item; the
	 * NextLoadingId answered keeps later pages on that same listing. "3" no news at all, "4" no
	 * more pages.
	 */
	private String[] getNews(boolean all, Args p) {
		Member me = auth(p.get("Account"), p.get("password"));
		if (me == null) {
			return new String[] { "2" };
		}
		Member friend = all ? null : find(p.get("friendAccount"));
		int loadingId = number(p.get("LoadingId"), 0);
		if (loadingId <= 0) {
			loadingId = nextId - 1;
		}
		List<News> list = new ArrayList<News>();
		for (int i = news.size() - 1; i >= 0; i--) {
			News n = news.get(i);
			boolean visible = n.owner == me || status(me, n.owner) == SUBSCRIBED;
			if (n.id <= loadingId && visible && (all || n.owner == friend)) {
				list.add(n);
			}
		}
		int size = Math.max(1, number(p.get("topN"), 8));
		int page = Math.max(1, number(p.get("pageIndex"), 1));
		List<String> items = new ArrayList<String>();
		for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
			News n = list.get(i);
			items.add(obj("Type", n.type, "FriendAccount", n.owner.account, "RecordID", n.recordId, "LastUpdated", n.created,
					"jsonRecordsDetails", newsJson(n.type, record(n.owner, n.type, n.recordId), n.owner)));
		}
		String code = !items.isEmpty() ? "0" : page == 1 ? "3" : "4";
		if (all && page == 1) {
			me.seenNewsId = Math.max(me.seenNewsId, loadingId);
		}
		return new String[] { code, "jsonRecords", "[" + String.join(",", items) + "]", "NextLoadingId", String.valueOf(loadingId) };
	}

	// ---- utilities

	private static int unknown(String service, String method) {
		throw new IllegalArgumentException("Unknown web method " + method + " on " + service + ".asmx");
	}

	private static void copy(Args from, Map<String, String> to, String[] keys) {
		for (String key : keys) {
			if (from.containsKey(key)) {
				to.put(key, from.get(key));
			}
		}
	}

	private static boolean bool(String value) {
		return value.trim().equalsIgnoreCase("true") || value.trim().equals("1");
	}

	private static int number(String value, int fallback) {
		try {
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static byte[] decode(String base64) {
		return base64.trim().isEmpty() ? new byte[0] : Base64.getMimeDecoder().decode(base64);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** "2013-06-17T09:36:00" as "2013/06/17 09:36:00". */
	private static String slashTime(String time) {
		if (time.length() <= 11) {
			return time;
		}
		return time.substring(0, 4) + "/" + time.substring(5, 7) + "/" + time.substring(8, 10) + " " + time.substring(11);
	}

	/** "2013-06-17T09:36:00" as "2013-06-17 09:36:00". */
	private static String spaceTime(String time) {
		return time.trim().replace('T', ' ');
	}

	private static Element firstElement(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("No " + (localName == null ? "method" : localName) + " element");
	}

	/** A JSON object from name, value pairs: Integer values as numbers, the rest as strings. */
	private static String obj(Object... pairs) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(jsonString(pairs[i].toString())).append(':');
			sb.append(pairs[i + 1] instanceof Integer ? pairs[i + 1].toString() : jsonString(String.valueOf(pairs[i + 1])));
		}
		return sb.append('}').toString();
	}

	private static String jsonString(String text) {
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '"':
					sb.append("\\\"");
					break;
				case '\\':
					sb.append("\\\\");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '\t':
					sb.append("\\t");
					break;
				default:
					if (c < 0x20 || c == '\u2028' || c == '\u2029') {
						sb.append(String.format("\\u%04x", (int) c));
					}
					else {
						sb.append(c);
					}
			}
		}
		return sb.append('"').toString();
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\r", "&#13;");
	}

	private static void tag(StringBuilder sb, String name, String value) {
		sb.append('<').append(name).append('>').append(xml(value)).append("</").append(name).append('>');
	}

	/** The .NET SOAP 1.2 response: Result first, then every element the method answers. */
	private static byte[] response(String method, String[] answer) {
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 1; i + 1 < answer.length; i += 2) {
			values.put(answer[i], answer[i + 1]);
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(SOAP_NS).append("\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
		sb.append("<soap:Body><").append(method).append("Response xmlns=\"http://tempuri.org/\">");
		tag(sb, method + "Result", answer[0]);
		String[] siblings = SIBLINGS.get(method);
		for (int i = 0; siblings != null && i < siblings.length; i++) {
			String value = values.get(siblings[i]);
			tag(sb, siblings[i], value == null ? "" : value);
		}
		sb.append("</").append(method).append("Response></soap:Body></soap:Envelope>");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] fault(String reason) {
		String text = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body><soap:Fault>"
				+ "<soap:Code><soap:Value>soap:Receiver</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">" + xml(reason)
				+ "</soap:Text></soap:Reason></soap:Fault></soap:Body></soap:Envelope>";
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
