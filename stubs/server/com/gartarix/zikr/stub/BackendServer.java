/*
 * Stand-in for the app's JSON backend: the web service behind every URL string in
 * src/main/res/values/urls.xml, which can't be had. It does the backend's work in memory
 * (accounts, pictures and their files, reviews, comments, reports, friendships, blocking, search,
 * notifications, settings) and answers each request in the shape that its parser in
 * com.gartarix.zikr.parser reads. Plain JDK, no other packages.
 *
 * It is a small HTTP/1.1 server on a ServerSocket rather than com.sun.net.httpserver, because the
 * app puts characters into URLs that the JDK server refuses with 400 before any handler runs
 * (raw "|" in GetAllUsersByID and PeopleYouMayKnow, raw spaces in typed e-mail addresses).
 *
 * Run: java stubs/server/com/gartarix/zikr/stub/BackendServer.java [port]   (default 8089)
 * Tests: BackendServer server = BackendServer.start(8089); ... server.stop();
 */
package com.gartarix.zikr.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

	public static final int DEFAULT_PORT = 8089;

	/** Report categories of GetMasterAbuseReport; ID is the position from 1. "Other" takes a text. */
	private static final List<String> ABUSE = List.of("Nudity or sexual content", "Violence",
			"Harassment or hate speech", "Spam", "Other");

	// Notification TypeID values, as GcmIntentService.GCMNotificationEvent names them.
	private static final int T_IMAGE = 1, T_COMMENT = 2, T_FRIEND_REQUEST = 5, T_REVIEW = 6,
			T_NEW_FRIEND = 7, T_COMMENT_FOLLOWUP = 8;

	private final ServerSocket socket;
	private final String base;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "backend-stand-in");
		t.setDaemon(true);
		return t;
	});
	private final Thread acceptor;

	// State, guarded by this.
	private final Map<Integer, User> users = new LinkedHashMap<>();
	private final Map<Integer, Picture> pictures = new LinkedHashMap<>();
	private final Map<Integer, Comment> comments = new LinkedHashMap<>();
	private final List<Notif> notifs = new ArrayList<>();
	private final List<Report> reports = new ArrayList<>();
	private final Set<String> friends = new HashSet<>();          // pair(a, b)
	private final Map<String, Integer> requests = new HashMap<>(); // "from>to" -> receiver's notification id
	private final Set<String> blocks = new HashSet<>();           // "blocker>blocked"
	private final Map<String, byte[]> files = new HashMap<>();    // name under /images/ -> bytes
	private int userSeq, pictureSeq, commentSeq, notifSeq, orderSeq, fileSeq;

	static final class User {
		int id;
		String first = "", last = "", email = "", pwd = "", phone = "", dob = "", gender = "", fbId = "",
				photo = "", bio = "", link = "", token = "";
		/** GetUserSetting's Response fields after ID and UserID, with their JSON types. */
		final Map<String, Object> settings = new LinkedHashMap<>();
		{
			for (String k : List.of("PushNotification", "Magazine", "FriendsMagazine", "FriendsZikr", "FriendsReview",
					"PrivateMsg", "FriendRequest"))
				settings.put(k, true);
			settings.put("Zikr", 2);
			settings.put("Reviews", 2);
			settings.put("ProfileView", 2); // 1 friends only, 2 everyone
			settings.put("SaveImg", false);
			settings.put("ReceiveMsg", 1);
			for (String k : List.of("FacebookShare", "TwitterShare", "TumblrShare"))
				settings.put(k, false);
		}

		int profileView() { return (Integer) settings.get("ProfileView"); }
	}

	static final class Picture {
		int id, owner, magazine;
		String caption = "", desc = "", path, thumb;
		boolean isPublic, deleted;
		long created;
		final Set<Integer> sharedWith = new HashSet<>();
		final Map<Integer, Integer> reviews = new LinkedHashMap<>(); // reviewer -> 1 red, 2 yellow, 3 green
	}

	record Comment(int id, int picture, int user, String text, long created) {}

	record Report(int user, int picture, int abuseId, String text) {}

	static final class Notif {
		int id, to, type, image, order;
		String verb;
		long time;
		boolean read;
		final List<Integer> actors = new ArrayList<>(); // latest last
	}

	private record Reply(int code, String type, byte[] body) {}

	/** Request parameters (query string and form fields) and uploaded files. */
	private record Req(Map<String, String> p, Map<String, byte[]> files) {
		String s(String k) { return p.getOrDefault(k, "").trim(); }
		int i(String k) { return Integer.parseInt(s(k)); }
		boolean b(String k) { return Boolean.parseBoolean(s(k)); }
		int page() { return Math.max(1, i("PageNumber")); }
		int size() { return Math.max(1, i("PageSize")); }
	}

	// ------------------------------------------------------------------ lifecycle

	private BackendServer(int port) throws IOException {
		socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		base = "http://localhost:" + socket.getLocalPort() + "/";
		acceptor = new Thread(this::acceptLoop, "backend-stand-in-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Starts a fresh server with empty state on localhost:port. */
	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port);
	}

	/** Frees the port before it returns (the socket is released when the accept call ends). */
	public void stop() {
		try {
			socket.close();
			acceptor.join(5000);
		} catch (IOException ignored) {
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("Backend stand-in listening on " + server.base);
		server.acceptor.join();
	}

	// ------------------------------------------------------------------ HTTP

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				Socket s = socket.accept();
				pool.execute(() -> serve(s));
			} catch (IOException | RuntimeException e) {
				// closed by stop(), or the pool was shut down
			}
		}
	}

	private void serve(Socket s) {
		try (s; InputStream in = new BufferedInputStream(s.getInputStream()); OutputStream out = s.getOutputStream()) {
			String line = readLine(in);
			// A request line without a space gets no answer, only the closed socket, where
			// HTTP/1.1 servers answer 400 Bad Request.
			if (line == null || line.indexOf(' ') < 0)
				return;
			Map<String, String> headers = new HashMap<>();
			for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
				int c = h.indexOf(':');
				if (c > 0)
					headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
			}
			// The target is everything between the method and " HTTP/", so unencoded spaces survive.
			int sp = line.indexOf(' '), end = line.lastIndexOf(" HTTP/");
			String target = line.substring(sp + 1, end > sp ? end : line.length());
			if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(ISO_8859_1));
				out.flush();
			}
			// The method is never read, so GET, POST and HEAD get the same answer, and HEAD gets a
			// body too, which HTTP/1.1 leaves out for HEAD.
			Reply r = dispatch(target, headers.getOrDefault("content-type", ""), readBody(in, headers));
			String status = r.code == 200 ? "200 OK" : r.code == 404 ? "404 Not Found" : "400 Bad Request";
			// Each connection carries one exchange and is then closed, where HTTP/1.1 lets a
			// client send further requests on it by default; the reply also has no Date header,
			// which HTTP/1.1 origin servers with a clock send.
			out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + r.type + "\r\nContent-Length: " + r.body.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
			out.write(r.body);
			out.flush();
		} catch (IOException | RuntimeException ignored) {
			// a broken request or connection: the socket is closed
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				b.write(c);
		return c == -1 && b.size() == 0 ? null : b.toString(UTF_8);
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		// When both headers come, Content-Length is used here, while HTTP/1.1 has
		// Transfer-Encoding win and the length be ignored.
		if (headers.containsKey("content-length"))
			return in.readNBytes(Integer.parseInt(headers.get("content-length")));
		if (!"chunked".equalsIgnoreCase(headers.get("transfer-encoding")))
			return new byte[0];
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in))
			b.write(in.readNBytes(n));
		while (!readLine(in).isEmpty()) ; // trailer
		return b.toByteArray();
	}

	private Reply dispatch(String target, String contentType, byte[] body) {
		int q = target.indexOf('?');
		String path = (q < 0 ? target : target.substring(0, q)).replaceFirst("^/+", "");
		Req req = new Req(new HashMap<>(), new HashMap<>());
		parseQuery(q < 0 ? "" : target.substring(q + 1), req.p);
		if (contentType.startsWith("multipart/form-data"))
			parseMultipart(body, contentType, req.p, req.files);
		else if (contentType.startsWith("application/x-www-form-urlencoded"))
			parseQuery(new String(body, UTF_8), req.p);
		try {
			synchronized (this) {
				return route(path, req);
			}
		} catch (RuntimeException e) {
			return json(400, obj("Status", 0, "Response", "Bad request: " + e));
		}
	}

	private static void parseQuery(String query, Map<String, String> into) {
		for (String kv : query.split("&")) {
			if (kv.isEmpty())
				continue;
			int e = kv.indexOf('=');
			into.put(decode(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : decode(kv.substring(e + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s; // a stray "%" is kept as written
		}
	}

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?"),
			PART_NAME = Pattern.compile("(?<!file)name=\"([^\"]*)\""), FILE_NAME = Pattern.compile("filename=\"");

	/** multipart/form-data as android-async-http 1.4.4 and the app's upload services send it. */
	private static void parseMultipart(byte[] body, String contentType, Map<String, String> fields,
			Map<String, byte[]> files) {
		Matcher m = BOUNDARY.matcher(contentType);
		if (!m.find())
			return;
		byte[] delimiter = ("\r\n--" + m.group(1).trim()).getBytes(ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(ISO_8859_1);
		int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
		while (pos >= 0) {
			int start = pos + delimiter.length - 2; // just after "--boundary"
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break; // closing delimiter
			int headEnd = indexOf(body, blank, start);
			int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
			if (next < 0)
				break;
			String head = new String(body, start, headEnd - start, UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
			Matcher name = PART_NAME.matcher(head);
			if (name.find()) {
				if (FILE_NAME.matcher(head).find())
					files.put(name.group(1), data);
				else
					fields.put(name.group(1), new String(data, UTF_8));
			}
			pos = next + 2;
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------ routing

	private Reply route(String path, Req r) {
		if (path.startsWith("images/")) {
			byte[] b = files.get(path.substring("images/".length()));
			return b == null ? notFound() : new Reply(200, imageType(b), b);
		}
		if (path.equals("Terms") || path.equals("Policy"))
			return new Reply(200, "text/html; charset=utf-8", htmlPage(path).getBytes(UTF_8));
		Object answer = switch (path) {
			// accounts
			case "CheckUserExist" -> checkUserExist(r);
			case "checkPhoneNumberExist" -> shortAccount(byPhone(r.s("Phone")));
			case "Registration" -> register(r);
			case "UserLogin" -> login(r);
			case "ForgotPassword" -> {
				User u = byEmail(r.s("Email"));
				yield u == null ? status(0, "No account with this e-mail")
						: status(1, "Password reset link sent to " + u.email);
			}
			case "UserLogout" -> {
				User u = users.get(r.i("UserID"));
				if (u != null)
					u.token = "";
				yield status(u == null ? 0 : 1, u == null ? "Unknown user" : "Logged out");
			}
			case "GetUserProfile" -> profile(r.i("ProfileID"), r.i("UserID"));
			case "EditProfile" -> editProfile(r);
			case "GetUserSetting" -> {
				User u = users.get(r.i("UserID"));
				yield u == null ? status(0, "Unknown user") : obj("Status", 1, "Response", settings(u));
			}
			case "UpdatePrivacySetting", "UpdateNotificationSetting" -> updateSettings(r);
			// pictures
			case "UploadImage" -> upload(r);
			case "GetAllLobbyImages" -> {
				int viewer = r.i("UserID");
				yield page(newest(pictures.values()).stream().filter(x -> canSee(viewer, x))
						.map(x -> pictureJson(x, viewer, false)).collect(Collectors.toList()), r);
			}
			case "GetUserImageList" -> userImages(r);
			case "GetImageDetailByID" -> imageDetail(r.i("UserID"), r.i("ImageID"));
			case "SetImageReview" -> review(r.i("UserID"), r.i("ImageID"), r.i("ReviewID"));
			case "GetImageReviewList" -> reviewList(r);
			case "GetImageComment" -> commentList(r);
			case "AddComment" -> addComment(r.i("UserID"), r.i("ImageID"), r.s("Comment"));
			case "DeleteComment" -> deleteComment(r.i("UserID"), r.i("CommentID"));
			case "MakeProfilePicture" -> {
				User u = users.get(r.i("UserID"));
				Picture x = pictures.get(r.i("ImageID"));
				boolean ok = u != null && x != null && !x.deleted && x.owner == u.id;
				if (ok)
					u.photo = x.path;
				yield ok ? status(1, "Profile picture set") : status(0, "Not your picture");
			}
			case "DeleteImage" -> {
				Picture x = pictures.get(r.i("ImageID"));
				boolean ok = x != null && !x.deleted && x.owner == r.i("UserID");
				if (ok)
					x.deleted = true;
				yield ok ? status(1, "Picture deleted") : status(0, "Not your picture");
			}
			case "GetMasterAbuseReport" -> {
				List<Object> l = new ArrayList<>();
				for (int i = 0; i < ABUSE.size(); i++)
					l.add(obj("ID", i + 1, "Descript", ABUSE.get(i)));
				yield l;
			}
			case "ReportPicture" -> report(r);
			// people
			case "GetUserFriends" -> {
				int id = r.i("UserID");
				yield obj("Status", users.containsKey(id) ? 1 : 0, "Response", page(byName(users.values().stream()
						.filter(u -> isFriend(id, u.id))).stream().map(this::personJson).collect(Collectors.toList()), r));
			}
			case "SendFriendRequest" -> sendRequest(r.i("UserID"), r.i("FriendID"));
			case "AcceptFriendRequest" -> accept(r.i("UserID"), r.i("FriendID"));
			case "RejectFriendRequest" -> {
				Integer n = requests.remove(r.i("FriendID") + ">" + r.i("UserID"));
				if (n != null)
					notifs.removeIf(x -> x.id == n);
				yield n == null ? status(0, "No such request") : status(1, "Request rejected");
			}
			case "UnFriend" -> {
				int id = r.i("UserID"), removed = 0;
				for (int other : ids(r.s("FriendIDs")))
					if (friends.remove(pair(id, other)))
						removed++;
				yield removed > 0 ? status(1, "Unfriended " + removed) : status(0, "Not friends");
			}
			case "BlockUnblockUser" -> block(r.i("UserID"), r.i("BlockUserID"), r.b("IsBlock"));
			case "SearchUser" -> search(r);
			case "PeopleYouMayKnow" -> peopleYouMayKnow(r);
			case "GetAllUsersByID" -> obj("Status", 1, "Response", ids(r.s("UserIDs")).stream()
					.filter(users::containsKey).map(id -> personJson(users.get(id))).collect(Collectors.toList()));
			// notifications
			case "GetUserNotificationList" -> notificationList(r);
			case "GetNotificationCount" -> {
				int id = r.i("UserID");
				boolean read = r.b("IsRead");
				yield status(users.containsKey(id) ? 1 : 0,
						String.valueOf(notifs.stream().filter(n -> n.to == id && n.read == read).count()));
			}
			default -> null;
		};
		return answer == null ? notFound() : json(200, answer);
	}

	// ------------------------------------------------------------------ accounts

	private User byEmail(String email) {
		return email.isEmpty() ? null
				: users.values().stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
	}

	private User byPhone(String phone) {
		return phone.isEmpty() ? null
				: users.values().stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
	}

	private User byFacebook(String fbId) {
		return fbId.isEmpty() ? null
				: users.values().stream().filter(u -> u.fbId.equals(fbId)).findFirst().orElse(null);
	}

	/** CheckUserExistParser's flat object. */
	private static Map<String, Object> shortAccount(User u) {
		return obj("Status", u == null ? 0 : 1, "ID", u == null ? 0 : u.id, "Email", u == null ? "" : u.email,
				"FacebookID", u == null ? "" : u.fbId, "IsActive", u != null, "IsDeleted", false);
	}

	/** CheckUserExistParser's and RegistrationParser's flat object, for the account's own user. */
	private static Map<String, Object> account(User u) {
		Map<String, Object> m = shortAccount(u);
		m.putAll(obj("FirstName", u.first, "LastName", u.last, "Phone", u.phone, "DOB", u.dob, "Gender", u.gender,
				"Type", type(u), "PhotoPath", u.photo));
		return m;
	}

	private static int type(User u) {
		return u.fbId.isEmpty() ? 1 : 2; // 1 e-mail sign-up, 2 Facebook
	}

	/** By Facebook id when one is given, else (or failing that) by e-mail; a Facebook id is linked. */
	private Object checkUserExist(Req r) {
		String fb = r.s("FacebookID");
		User u = byFacebook(fb);
		if (u == null)
			u = byEmail(r.s("Email"));
		if (u != null && !fb.isEmpty() && u.fbId.isEmpty())
			u.fbId = fb;
		if (u != null && !r.s("DeviceToken").isEmpty())
			u.token = r.s("DeviceToken");
		return shortAccount(u);
	}

	private Object register(Req r) {
		String email = r.s("Email"), phone = r.s("Phone"), fb = r.s("FacebookID");
		if (email.isEmpty() || r.s("Pwd").isEmpty() || byEmail(email) != null || byPhone(phone) != null
				|| byFacebook(fb) != null)
			return obj("Status", 0, "ID", 0, "Email", email, "FacebookID", fb);
		User u = new User();
		u.id = ++userSeq;
		u.first = r.s("FirstName");
		u.last = r.s("LastName");
		u.email = email;
		u.pwd = r.p.get("Pwd");
		u.phone = phone;
		u.dob = r.s("DOB");
		u.gender = r.s("Gender");
		u.fbId = fb;
		u.token = r.s("DeviceToken");
		u.photo = r.s("PhotoPath").equals("null") ? "" : r.s("PhotoPath");
		users.put(u.id, u);
		return account(u);
	}

	private Object login(Req r) {
		User u = byEmail(r.s("Email"));
		if (u == null || !u.pwd.equals(r.p.getOrDefault("Pwd", "")))
			return shortAccount(null);
		if (!r.s("DeviceToken").isEmpty())
			u.token = r.s("DeviceToken");
		return account(u);
	}

	/** GetUserProfileParser's flat object; an unknown id answers as a blocked profile. */
	private Object profile(int profileId, int viewer) {
		User u = users.get(profileId);
		boolean self = profileId == viewer, known = u != null;
		if (!known) {
			u = new User();
			u.id = profileId;
		}
		return obj("ID", u.id, "FirstName", u.first, "LastName", u.last, "Email", self ? u.email : "",
				"Phone", self ? u.phone : "", "DOB", self ? u.dob : "", "Gender", u.gender, "Type", type(u),
				"FacebookID", u.fbId, "IsActive", known, "IsBlock", !known || !self && blocked(viewer, profileId),
				"IsFriend", isFriend(viewer, profileId),
				"IsFriendRequestSent", requests.containsKey(viewer + ">" + profileId),
				"IsFriendRequestReceived", requests.containsKey(profileId + ">" + viewer),
				"ProfileViewble", u.profileView(), "ReceivePrivateMsg", u.settings.get("ReceiveMsg"),
				"PhotoPath", u.photo, "Bio", u.bio, "ProfileLink", u.link);
	}

	/** Multipart (with Photopath) or url-encoded POST; answers Status and msg as strings. */
	private Object editProfile(Req r) {
		User u = users.get(r.i("UserID"));
		String pwd = r.p.getOrDefault("Pwd", ""), email = r.s("Email"), phone = r.s("Phone");
		if (u == null)
			return obj("Status", "0", "msg", "Unknown user");
		if (!pwd.isEmpty() && !u.pwd.equals(r.p.getOrDefault("OldPwd", "")))
			return obj("Status", "2", "msg", "Old password is not valid.");
		User other = byEmail(email);
		if (other != null && other != u)
			return obj("Status", "3", "msg", "E-mail already exists.");
		other = byPhone(phone);
		if (other != null && other != u)
			return obj("Status", "4", "msg", "Telephone number already exists.");
		if (!r.s("FirstName").isEmpty())
			u.first = r.s("FirstName");
		if (!r.s("LastName").isEmpty())
			u.last = r.s("LastName");
		if (!email.isEmpty())
			u.email = email;
		if (!pwd.isEmpty())
			u.pwd = pwd;
		u.phone = phone;
		u.gender = r.s("Gender");
		u.dob = r.s("Dateofbirth");
		u.bio = r.s("Bio");
		u.link = r.s("Link");
		byte[] photo = r.files.get("Photopath");
		if (photo != null && photo.length > 0)
			u.photo = store("profile_" + u.id + "_" + ++fileSeq + ".jpg", photo);
		return obj("Status", "1", "msg", "Saved", "PhotoPath", u.photo);
	}

	private static Map<String, Object> settings(User u) {
		Map<String, Object> m = obj("ID", u.id, "UserID", u.id);
		m.putAll(u.settings);
		return m;
	}

	/** Both setting URLs send some of the setting names; each is stored with its own type. */
	private Object updateSettings(Req r) {
		User u = users.get(r.i("UserID"));
		if (u == null)
			return List.of();
		for (Map.Entry<String, Object> e : u.settings.entrySet()) {
			String v = r.p.get(e.getKey());
			if (v != null)
				e.setValue(e.getValue() instanceof Boolean ? (Object) Boolean.parseBoolean(v.trim())
						: (Object) Integer.parseInt(v.trim()));
		}
		return List.of(settings(u));
	}

	// ------------------------------------------------------------------ pictures

	private String store(String name, byte[] bytes) {
		files.put(name, bytes);
		return base + "images/" + name;
	}

	/** The app's upload services send Desc and Friendids URL-encoded inside the multipart body. */
	private Object upload(Req r) {
		User u = users.get(r.i("UserID"));
		byte[] data = r.files.get("ImageData");
		if (u == null || data == null || data.length == 0)
			return obj("Status", "0", "Response", "A user and an ImageData file are needed");
		Picture x = new Picture();
		x.id = ++pictureSeq;
		x.owner = u.id;
		x.caption = decode(r.s("Caption"));
		x.desc = decode(r.s("Desc"));
		x.magazine = r.s("Magazineid").matches("\\d+") ? r.i("Magazineid") : 0;
		x.isPublic = !r.s("IsPublic").equalsIgnoreCase("false");
		x.created = System.currentTimeMillis();
		for (int f : ids(decode(r.s("Friendids"))))
			if (isFriend(u.id, f))
				x.sharedWith.add(f);
		x.path = store(x.id + ".jpg", data);
		x.thumb = store(x.id + "_thumb.jpg", thumbnail(data));
		pictures.put(x.id, x);
		Collection<Integer> told = x.isPublic ? friendIds(u.id) : x.sharedWith;
		for (int to : told)
			notify(to, T_IMAGE, u.id, x.id, x.isPublic ? "posted a new picture" : "shared a picture with you");
		return obj("Status", "1", "Response", obj("ID", x.id, "ImagePath", x.path, "ImageThumbPath", x.thumb));
	}

	/** Public pictures, one's own, and those shared with one, unless either side blocked the other. */
	private boolean mayView(int viewer, Picture x) {
		return !blocked(viewer, x.owner) && (x.isPublic || x.owner == viewer || x.sharedWith.contains(viewer));
	}

	private boolean canSee(int viewer, Picture x) {
		return !x.deleted && mayView(viewer, x);
	}

	private static List<Picture> newest(Collection<Picture> pics) {
		List<Picture> l = new ArrayList<>(pics);
		Collections.reverse(l);
		return l;
	}

	/** One picture for LobbyImageParser, GetUserImagesParser and GetImageDetailByIDParser. */
	private Map<String, Object> pictureJson(Picture x, int viewer, boolean detail) {
		User o = users.get(x.owner);
		Integer mine = x.reviews.get(viewer);
		return obj("ID", x.id, "UserID", x.owner, "FirstName", o.first, "LastName", o.last, "PhotoPath", o.photo,
				"Message", x.caption, "Caption", x.caption, "Descript", x.desc, "MagazineID", x.magazine,
				"strCreateDate", ago(x.created), "ImagePath", x.path, "ImageThumbPath", x.thumb,
				"IsPublic", x.isPublic, "IsActive", !x.deleted, "IsDeleted", x.deleted,
				"TotalComment", comments.values().stream().filter(c -> c.picture == x.id).count(),
				"TotalReview1", reviewCount(x, 1), "TotalReview2", reviewCount(x, 2), "TotalReview3", reviewCount(x, 3),
				"TotalLikes", x.reviews.size(), "IsZikr", mine != null, "IsImgLike", mine != null,
				detail ? "isReviewedByMe" : "IsReviewedByMe", mine != null, "ReviewID", mine == null ? 0 : mine,
				"IsReviewable", viewer != x.owner && canSee(viewer, x), "PushNotificationType", 0,
				"IsFriend", isFriend(viewer, x.owner), "ProfileViewable", o.profileView(),
				"IsAlreadyReported", reports.stream().anyMatch(p -> p.user == viewer && p.picture == x.id));
	}

	private static long reviewCount(Picture x, int kind) {
		return x.reviews.values().stream().filter(k -> k == kind).count();
	}

	private Object userImages(Req r) {
		int owner = r.i("ProfileID"), viewer = r.i("UserID");
		User o = users.get(owner);
		if (o == null || !profileOpen(viewer, o))
			return List.of();
		return page(newest(pictures.values()).stream().filter(x -> x.owner == owner && canSee(viewer, x))
				.map(x -> pictureJson(x, viewer, false)).collect(Collectors.toList()), r);
	}

	private boolean profileOpen(int viewer, User u) {
		return viewer == u.id || !blocked(viewer, u.id)
				&& (u.profileView() == 2 || u.profileView() == 1 && isFriend(viewer, u.id));
	}

	/** A deleted picture still answers, with IsDeleted true, so the screen can say it is gone. */
	private Object imageDetail(int viewer, int imageId) {
		Picture x = pictures.get(imageId);
		if (x == null || !mayView(viewer, x))
			return status(0, "No such picture");
		return obj("Status", 1, "Response", pictureJson(x, viewer, true));
	}

	private Object review(int viewer, int imageId, int kind) {
		Picture x = pictures.get(imageId);
		if (x == null || !canSee(viewer, x) || x.owner == viewer || kind < 1 || kind > 3)
			return status(0, "This picture can't be reviewed");
		if (x.reviews.containsKey(viewer))
			return status(0, "Already reviewed");
		x.reviews.put(viewer, kind);
		notify(x.owner, T_REVIEW, viewer, x.id, "reviewed your picture");
		return status(1, "Review saved");
	}

	/** The reviewers of one's own picture: Review 0 lists all, 1 to 3 one kind. */
	private Object reviewList(Req r) {
		int viewer = r.i("UserID"), kind = r.i("Review");
		Picture x = pictures.get(r.i("ImageID"));
		if (x == null || x.owner != viewer)
			return List.of();
		List<Map.Entry<Integer, Integer>> l = new ArrayList<>(x.reviews.entrySet());
		Collections.reverse(l);
		return page(l.stream().filter(e -> kind == 0 || e.getValue() == kind).map(e -> {
			User u = users.get(e.getKey());
			return obj("ID", u.id, "FirstName", u.first, "LastName", u.last, "Phone", "", "DOB", "",
					"Gender", u.gender, "Status", 1, "IsActive", true, "PhotoPath", u.photo,
					"IsFriend", isFriend(viewer, u.id), "ProfileViewble", u.profileView(),
					"ReceivePrivateMsg", u.settings.get("ReceiveMsg"), "Review", e.getValue());
		}).collect(Collectors.toList()), r);
	}

	private Map<String, Object> commentJson(Comment c, int viewer) {
		User w = users.get(c.user);
		int owner = pictures.get(c.picture).owner;
		return obj("ID", c.id, "UserID", c.user, "ImgGalleryID", c.picture, "Descipt", c.text, "IsActive", true,
				"IsDeleted", false, "FirstName", w.first, "LastName", w.last, "PhotoPath", w.photo, "OwnerID", owner,
				"IsDeletable", viewer == c.user || viewer == owner,
				"CreateDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(c.created)),
				"strCreateDate", ago(c.created));
	}

	private Object commentList(Req r) {
		int viewer = r.i("UserID"), imageId = r.i("ImageID");
		Picture x = pictures.get(imageId);
		if (x == null || !canSee(viewer, x))
			return List.of();
		List<Comment> l = comments.values().stream().filter(c -> c.picture == imageId).collect(Collectors.toList());
		Collections.reverse(l);
		return page(l.stream().map(c -> commentJson(c, viewer)).collect(Collectors.toList()), r);
	}

	private Object addComment(int userId, int imageId, String text) {
		Picture x = pictures.get(imageId);
		if (!users.containsKey(userId) || x == null || !canSee(userId, x) || text.isEmpty())
			return status(0, "Can't comment on this picture");
		Set<Integer> earlier = comments.values().stream().filter(c -> c.picture == imageId).map(c -> c.user)
				.collect(Collectors.toCollection(LinkedHashSet::new));
		Comment c = new Comment(++commentSeq, imageId, userId, text, System.currentTimeMillis());
		comments.put(c.id, c);
		notify(x.owner, T_COMMENT, userId, x.id, "commented on your picture");
		for (int to : earlier)
			if (to != x.owner && canSee(to, x))
				notify(to, T_COMMENT_FOLLOWUP, userId, x.id, "also commented on a picture you commented on");
		return obj("Status", 1, "Response", commentJson(c, userId));
	}

	private Object deleteComment(int userId, int commentId) {
		Comment c = comments.get(commentId);
		if (c == null || c.user != userId && pictures.get(c.picture).owner != userId)
			return status(0, "Not your comment");
		comments.remove(commentId);
		return status(1, "Comment deleted");
	}

	private Object report(Req r) {
		int userId = r.i("UserID"), abuseId = r.i("AbuseID");
		Picture x = pictures.get(r.i("ImageID"));
		String text = r.s("Comment");
		if (x == null || !canSee(userId, x) || x.owner == userId || abuseId < 1 || abuseId > ABUSE.size()
				|| ABUSE.get(abuseId - 1).equals("Other") && text.isEmpty())
			return status(0, "Can't report this picture");
		if (reports.stream().anyMatch(p -> p.user == userId && p.picture == x.id))
			return status(0, "Already reported");
		reports.add(new Report(userId, x.id, abuseId, text));
		return status(1, "Reported");
	}

	// ------------------------------------------------------------------ people

	private static String pair(int a, int b) {
		return Math.min(a, b) + "-" + Math.max(a, b);
	}

	private boolean isFriend(int a, int b) {
		return friends.contains(pair(a, b));
	}

	private boolean blocked(int a, int b) {
		return blocks.contains(a + ">" + b) || blocks.contains(b + ">" + a);
	}

	private List<Integer> friendIds(int id) {
		return users.keySet().stream().filter(f -> isFriend(id, f)).collect(Collectors.toList());
	}

	private static List<Integer> ids(String joined) {
		return Arrays.stream(joined.split("\\|")).map(String::trim).filter(s -> s.matches("\\d+"))
				.map(Integer::valueOf).distinct().collect(Collectors.toList());
	}

	private static List<User> byName(java.util.stream.Stream<User> s) {
		return s.sorted(Comparator.comparing((User u) -> (u.first + " " + u.last).toLowerCase(Locale.ROOT))
				.thenComparingInt(u -> u.id)).collect(Collectors.toList());
	}

	/** GetUserFriendListParser's and GetAlluserIDsParser's row. */
	private Map<String, Object> personJson(User u) {
		return obj("ID", u.id, "FirstName", u.first, "LastName", u.last, "PhotoPath", u.photo);
	}

	/** SearchUserParser's row, with the friend flags as seen by the viewer. */
	private Map<String, Object> searchJson(User u, int viewer) {
		return obj("ID", u.id, "FirstName", u.first, "LastName", u.last, "Email", "", "Type", type(u),
				"IsFriend", isFriend(viewer, u.id), "IsFriendRequestSent", requests.containsKey(viewer + ">" + u.id),
				"IsFriendRequestReceived", requests.containsKey(u.id + ">" + viewer), "PhotoPath", u.photo,
				"ProfileViewble", u.profileView());
	}

	private Object sendRequest(int from, int to) {
		if (from == to || !users.containsKey(from) || !users.containsKey(to) || blocked(from, to) || isFriend(from, to)
				|| requests.containsKey(from + ">" + to))
			return status(0, "Request not possible");
		if (requests.containsKey(to + ">" + from))
			return accept(from, to); // the other side asked first
		requests.put(from + ">" + to, notify(to, T_FRIEND_REQUEST, from, 0, "wants to be your friend").id);
		return status(1, "Request sent");
	}

	/** The receiver's request notification becomes a new-friend one, and the sender is told. */
	private Object accept(int me, int requester) {
		Integer n = requests.remove(requester + ">" + me);
		if (n == null)
			return status(0, "No such request");
		friends.add(pair(me, requester));
		for (Notif x : notifs)
			if (x.id == n) {
				x.type = T_NEW_FRIEND;
				x.verb = "is now your friend";
			}
		notify(requester, T_NEW_FRIEND, me, 0, "accepted your friend request");
		return status(1, "Request accepted");
	}

	private Object block(int me, int other, boolean block) {
		if (me == other || !users.containsKey(me) || !users.containsKey(other))
			return status(0, "Unknown user");
		if (!block)
			return status(blocks.remove(me + ">" + other) ? 1 : 0, "Unblocked");
		blocks.add(me + ">" + other);
		friends.remove(pair(me, other));
		for (String key : List.of(me + ">" + other, other + ">" + me)) {
			Integer n = requests.remove(key);
			notifs.removeIf(x -> n != null && x.id == n);
		}
		return status(1, "Blocked");
	}

	/** By e-mail (exact) when one is given, else by a part of the full name. */
	private Object search(Req r) {
		int viewer = r.i("UserID");
		String text = r.s("SearchText").toLowerCase(Locale.ROOT), email = r.s("Email");
		List<User> l = byName(users.values().stream().filter(u -> u.id != viewer && !blocked(viewer, u.id))
				.filter(u -> !email.isEmpty() ? u.email.equalsIgnoreCase(email)
						: !text.isEmpty() && (u.first + " " + u.last).toLowerCase(Locale.ROOT).contains(text)));
		return obj("Status", 1, "Response",
				page(l.stream().map(u -> searchJson(u, viewer)).collect(Collectors.toList()), r));
	}

	/** Not yet friends: Facebook friends first, then by friends in common, then pending requests. */
	private Object peopleYouMayKnow(Req r) {
		int viewer = r.i("UserID");
		Set<String> fb = new HashSet<>(Arrays.asList(r.s("FacebookIDs").split("\\|")));
		fb.remove("");
		List<Integer> mine = friendIds(viewer);
		Map<User, Integer> score = new HashMap<>();
		for (User u : users.values()) {
			if (u.id == viewer || isFriend(viewer, u.id) || blocked(viewer, u.id))
				continue;
			long common = mine.stream().filter(f -> isFriend(f, u.id)).count();
			boolean pending = requests.containsKey(viewer + ">" + u.id) || requests.containsKey(u.id + ">" + viewer);
			int s = (fb.contains(u.fbId) ? 100000 : 0) + (int) common * 2 + (pending ? 1 : 0);
			if (s > 0)
				score.put(u, s);
		}
		List<User> l = new ArrayList<>(score.keySet());
		l.sort(Comparator.comparing((User u) -> -score.get(u)).thenComparingInt(u -> u.id));
		return obj("Status", 1, "Response",
				page(l.stream().map(u -> searchJson(u, viewer)).collect(Collectors.toList()), r));
	}

	// ------------------------------------------------------------------ notifications

	/**
	 * Comments and reviews on one picture gather into the recipient's unread notification of that
	 * kind; everything else is a new notification. Nothing is sent to oneself.
	 */
	private Notif notify(int to, int type, int actor, int image, String verb) {
		Notif n = null;
		if (to == actor)
			return new Notif();
		if (type == T_COMMENT || type == T_REVIEW || type == T_COMMENT_FOLLOWUP)
			n = notifs.stream().filter(x -> x.to == to && x.type == type && x.image == image && !x.read)
					.findFirst().orElse(null);
		if (n == null) {
			n = new Notif();
			n.id = ++notifSeq;
			n.to = to;
			n.type = type;
			n.image = image;
			n.verb = verb;
			notifs.add(n);
		}
		n.actors.remove((Integer) actor);
		n.actors.add(actor);
		n.time = System.currentTimeMillis();
		n.order = ++orderSeq;
		return n;
	}

	/** A name as InterativeTextView links it: "First\u00a0Last^id" (no break inside the word). */
	private String tag(int id) {
		User u = users.get(id);
		String name = (u.first + " " + u.last).replaceAll("[\\^|]", "").trim().replaceAll("\\s+", "\u00a0");
		return (name.isEmpty() ? "Someone" : name) + "^" + id;
	}

	private String text(Notif n) {
		List<Integer> others = new ArrayList<>(n.actors.subList(0, n.actors.size() - 1));
		Collections.reverse(others);
		String s = tag(n.actors.get(n.actors.size() - 1));
		if (others.size() == 1)
			s += " and " + tag(others.get(0));
		else if (others.size() > 1)
			s += " and " + others.size() + "\u00a0others^"
					+ others.stream().map(String::valueOf).collect(Collectors.joining("|"));
		return s + " " + n.verb;
	}

	/** Newest first; the page handed out is marked read afterwards. */
	private Object notificationList(Req r) {
		int id = r.i("UserID");
		List<Notif> l = notifs.stream().filter(n -> n.to == id).sorted(Comparator.comparingInt((Notif n) -> -n.order))
				.collect(Collectors.toList());
		List<Notif> shown = page(l, r);
		List<Object> out = new ArrayList<>();
		for (Notif n : shown) {
			int actor = n.actors.get(n.actors.size() - 1);
			Picture x = pictures.get(n.image);
			out.add(obj("NotifID", n.id, "UserID", actor, "ImgID", n.image, "TypeID", n.type, "Descript", text(n),
					"strCreateDate", ago(n.time), "IsRead", n.read,
					"imgPath", x != null && !x.deleted ? x.thumb : users.get(actor).photo));
		}
		shown.forEach(n -> n.read = true);
		return out;
	}

	// ------------------------------------------------------------------ helpers

	/** Pages are numbered from 1, as every caller starts them. */
	private static <T> List<T> page(List<T> all, Req r) {
		int from = (r.page() - 1) * r.size();
		return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + r.size())));
	}

	private static Map<String, Object> status(int status, String response) {
		return obj("Status", status, "Response", response);
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String ago(long time) {
		long s = (System.currentTimeMillis() - time) / 1000;
		if (s < 60)
			return "just now";
		if (s < 3600)
			return s / 60 + " min ago";
		if (s < 86400)
			return s / 3600 + (s < 7200 ? " hour ago" : " hours ago");
		if (s < 7 * 86400)
			return s / 86400 + (s < 2 * 86400 ? " day ago" : " days ago");
		return new SimpleDateFormat("MMM d, yyyy", Locale.US).format(new Date(time));
	}

	private static Reply json(int code, Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return new Reply(code, "application/json; charset=utf-8", b.toString().getBytes(UTF_8));
	}

	private static Reply notFound() {
		return new Reply(404, "text/plain; charset=utf-8", "Not found".getBytes(UTF_8));
	}

	private static void write(StringBuilder b, Object o) {
		if (o == null || o instanceof Number || o instanceof Boolean) {
			b.append(o);
		} else if (o instanceof Map<?, ?> m) {
			String sep = "{";
			for (Map.Entry<?, ?> e : m.entrySet()) {
				b.append(sep);
				write(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
				sep = ",";
			}
			b.append(m.isEmpty() ? "{}" : "}");
		} else if (o instanceof Collection<?> c) {
			String sep = "[";
			for (Object e : c) {
				b.append(sep);
				write(b, e);
				sep = ",";
			}
			b.append(c.isEmpty() ? "[]" : "]");
		} else {
			b.append('"');
			for (char ch : o.toString().toCharArray()) {
				if (ch == '"' || ch == '\\')
					b.append('\\').append(ch);
				else if (ch < 0x20)
					b.append(String.format("\\u%04x", (int) ch));
				else
					b.append(ch);
			}
			b.append('"');
		}
	}

	private static String imageType(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P')
			return "image/png";
		if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F')
			return "image/gif";
		return "image/jpeg";
	}

	/** A JPEG at most 240 pixels on its longer side; bytes that aren't a readable image stay as they are. */
	private static byte[] thumbnail(byte[] data) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
			if (src == null)
				return data;
			double k = Math.min(1.0, 240.0 / Math.max(src.getWidth(), src.getHeight()));
			int w = Math.max(1, (int) Math.round(src.getWidth() * k)), h = Math.max(1, (int) Math.round(src.getHeight() * k));
			BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = t.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, w, h);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(src, 0, 0, w, h, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(t, "jpg", out);
			return out.toByteArray();
		} catch (IOException | RuntimeException | LinkageError e) {
			return data;
		}
	}

	private static String htmlPage(String which) {
		boolean terms = which.equals("Terms");
		String title = terms ? "Terms and Conditions" : "Privacy Policy";
		String body = terms
				? "<p>You may share only pictures that you have the right to share. Public pictures can be seen and "
						+ "reviewed by every member; pictures shared with selected friends only by them.</p>"
						+ "<p>Members can report a picture. Pictures that break these terms may be removed.</p>"
						+ "<p>You can delete your pictures and comments, and comments on your pictures, at any time.</p>"
				: "<p>We keep the details you give us (name, e-mail, telephone, date of birth, photo, bio, link), "
						+ "your pictures, reviews, comments, friends and settings, to run the service.</p>"
						+ "<p>Your e-mail, telephone and date of birth are shown to nobody else. Who sees your profile "
						+ "pictures is set in the privacy settings: friends only or everyone.</p>";
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
				+ body + "</body></html>";
	}
}
