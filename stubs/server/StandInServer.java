// Stand-in for the app's server, which can't be had here: accounts, voice files, message queues,
// share and close/foreign modes, phone verification (its SMS gateway prints the code on the
// console), the push relay, the status check and the DB-copy reports. In memory, voice files on
// disk under the folder it is given. Run: java stubs/server/StandInServer.java <port> <folder>
// While <folder>/notice.json exists ({"en":{"title","body","button"},"ko":…,"ja":…}) the server is
// under maintenance: its API refuses requests and the status check answers that notice. While
// <folder>/init.json exists (a JSON object of strings), its keys replace theirs in every init answer.
// What it keeps is appended, a line a record, to files in the folder: sms-outbox.txt, pushes.txt
// (rid, chkcode), reports.txt, markings.txt, errorlog.txt, dbcp.txt.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
	static final String ROOT = "/cec/kst/votok/";
	/** The country whose users must verify their phone number. */
	static final String VERIFIED_COUNTRY = "kr";
	static final long ASK_WAIT_MS = 60_000;

	public static class Account {
		public String authkey, rid = "", country = "", stopr = "", stopg = "";
		public boolean withdrawn;
		final Map<String, String> settings = new HashMap<>();
	}

	final HttpServer http;
	final File dir;
	final SecureRandom random = new SecureRandom();
	/** Init data "autoSendRate": 1 in N chance that the app sends its last message again; "" = never. */
	public volatile String autoSendRate;

	public final Map<String, Account> accounts = new LinkedHashMap<>();
	public final Map<String, List<Map<String, String>>> queues = new HashMap<>();
	/** Queued messages already handed out in an answer; only these can be confirmed. */
	final Set<Map<String, String>> handedOut = Collections.newSetFromMap(new IdentityHashMap<>());
	/** Conversation title to true while it goes on. */
	public final Map<String, Boolean> conversations = new HashMap<>();
	/** Device id to its verified phone number; phone verification comes before registering. */
	public final Map<String, String> phones = new HashMap<>();
	final Map<String, String[]> phoneTasks = new HashMap<>();
	int lastTask;
	final Map<String, Long> lastAsk = new HashMap<>();

	public StandInServer(int port, File dir, String autoSendRate) throws IOException {
		this.dir = dir;
		this.autoSendRate = autoSendRate;
		new File(dir, "voicedata").mkdirs();
		File err = new File(dir, "playerror.3gp");
		if (!err.isFile()) Files.write(err.toPath(), "voice file not found".getBytes(StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		StandInServer s = new StandInServer(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "server-data"), "3");
		System.out.println("stand-in server at " + s.url());
	}

	void handle(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] out;
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
			Map<String, byte[]> files = new HashMap<>();
			Map<String, String> f = readBody(ex, files);
			Object answer;
			synchronized (this) {
				answer = route(path, query, f, files);
			}
			out = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
		} catch (Refused r) {
			status = r.status;
			out = r.getMessage().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static class Refused extends RuntimeException {
		final int status;

		Refused(int status, String why) {
			super(why);
			this.status = status;
		}
	}

	Object route(String path, Map<String, String> q, Map<String, String> f, Map<String, byte[]> files) throws Exception {
		if (path.startsWith(ROOT + "voicedata/")) {
			File file = new File(new File(dir, "voicedata"), path.substring((ROOT + "voicedata/").length()));
			if (path.contains("..") || !file.isFile()) throw new Refused(404, "no such file");
			return Files.readAllBytes(file.toPath());
		}
		if (path.equals(ROOT + "playerror.3gp")) return Files.readAllBytes(new File(dir, "playerror.3gp").toPath());
		// The share link: the shared copy's name with '/', '_' and '.' written as x, y and z.
		if (path.equals("/") && q.containsKey("vdt")) return route(ROOT + "voicedata/" + q.get("vdt").replace('x', '/').replace('y', '_').replace('z', '.'), q, f, files);
		if (path.equals("/android/index.php")) {
			File notice = new File(dir, "notice.json");
			return notice.isFile() ? "notice\t" + new String(Files.readAllBytes(notice.toPath()), StandardCharsets.UTF_8) : "";
		}
		if (path.startsWith("/dbcpresult")) {
			keep("dbcp.txt", q.getOrDefault("result", "").replaceAll("\\s", ""));
			return "";
		}
		if (path.equals("/c2dm/index.php") && "sendgcm".equals(q.get("mode"))) {
			keep("pushes.txt", f.getOrDefault("rid", "") + "\t" + f.getOrDefault("chkcode", ""));
			return "";
		}
		String mode = q.getOrDefault("mode", "");
		if (path.equals(ROOT + "index_united.php") && new File(dir, "notice.json").isFile()) throw new Refused(503, "under maintenance");
		if (path.equals(ROOT + "index_united.php")) {
			if (mode.equals("init")) return register(f);
			return united(mode, caller(f), f, files, q);
		}
		if (path.equals(ROOT + "phone_auth.php")) return phone(mode, f.getOrDefault("deviceId", ""), f);
		throw new Refused(404, "unknown request");
	}

	String caller(Map<String, String> f) {
		String id = f.getOrDefault("deviceId", "");
		Account a = accounts.get(id);
		if (a == null || !a.authkey.equals(f.get("authkey"))) throw new Refused(403, "unknown account");
		return id;
	}

	String register(Map<String, String> f) throws IOException {
		String id = f.getOrDefault("deviceId", ""), key = f.getOrDefault("authkey", "");
		Map<String, String> r = new LinkedHashMap<>();
		Account a = accounts.get(id);
		if (!id.matches("[0-9a-f]{32}") || !key.matches("[0-9a-f]{32}") || (a != null && a.withdrawn)) {
			r.put("result", "300");
			return json(r);
		}
		if (a != null && !a.authkey.equals(key)) {
			r.put("result", "400");
			return json(r);
		}
		boolean created = a == null;
		if (created) {
			a = new Account();
			a.authkey = key;
			accounts.put(id, a);
		}
		a.rid = f.getOrDefault("registrationId", "");
		a.country = f.getOrDefault("country", "");
		r.put("result", "200");
		r.put("version", f.getOrDefault("version", ""));
		r.put("deviceId", id);
		r.put("phoneAuthed", phones.containsKey(id) || !VERIFIED_COUNTRY.equals(a.country) ? "1" : "0");
		r.put("geoCountryFrom", a.country);
		r.put("accountCreated", created ? "1" : "0");
		r.put("connectionclose", "");
		r.put("c2dmserverlist", url() + "/c2dm/index.php?mode=getauthkey");
		r.put("gcmMultiList", "");
		r.put("autoSendRate", autoSendRate);
		r.put("stoprStatus", a.stopr);
		r.put("gaikoku", a.stopg);
		r.put("useGlobalMode", "1");
		r.put("adWallHeight", "28");
		r.put("SamplingRate", "22050");
		r.put("EncodingBitRate", "48000");
		r.put("specificSQ", "");
		r.put("lineAdOnTop", "");
		r.put("autoagreeshare", a.settings.getOrDefault("autoagreeshare", ""));
		r.put("freelanguage", a.settings.getOrDefault("freelanguage", ""));
		r.put("sizeOfErrorVoiceFile", String.valueOf(new File(dir, "playerror.3gp").length()));
		r.put("gcmUpdateRate", "3");
		r.put("settingUseELog", "1");
		r.put("doLastForceBojung", "");
		r.put("selfMediation", "");
		r.put("dontUseTurnAllYetToDone", "");
		r.put("dontUseIsSessionHasYetAsCheck", "");
		File init = new File(dir, "init.json");
		if (init.isFile()) r.putAll(strings(new String(Files.readAllBytes(init.toPath()), StandardCharsets.UTF_8)));
		return json(r);
	}

	Object united(String mode, String me, Map<String, String> f, Map<String, byte[]> files, Map<String, String> q) throws Exception {
		Account acc = accounts.get(me);
		Map<String, String> r = new LinkedHashMap<>();
		switch (mode) {
			case "voicefileupload": {
				byte[] voice = files.get("uploadedfile");
				if (voice == null) throw new Refused(400, "no file");
				if ("1".equals(q.get("sharing"))) {
					// No x, y or z of its own, so that the share link names it back.
					String shared = "share/" + md5(me + f.getOrDefault("path", "") + System.nanoTime()) + ".3gp";
					store(shared, voice);
					r.put("filename", shared);
					return json(r);
				}
				String name = new SimpleDateFormat("yyyyMMdd/HH").format(new Date()) + "/voc_" + md5(me + System.nanoTime() + voice.length) + ".3gp";
				store(name, voice);
				r.put("filename", name);
				return json(r);
			}
			case "sendmessage":
				return sendMessage(me, f);
			case "get_secure_safe_msg": {
				List<Map<String, String>> queue = queueOf(me);
				for (String pair : f.getOrDefault("rdcList", "").split("_")) {
					for (Iterator<Map<String, String>> it = queue.iterator(); it.hasNext(); ) {
						Map<String, String> m = it.next();
						String mark = m.get("date").isEmpty() ? m.get("message") : m.get("date");
						if (handedOut.contains(m) && pair.equals(m.get("sender") + "," + mark)) {
							it.remove();
							handedOut.remove(m);
						}
					}
				}
				StringBuilder list = new StringBuilder("[");
				for (Map<String, String> m : queue) list.append(list.length() > 1 ? "," : "").append(json(m));
				handedOut.addAll(queue);
				return "{\"receiveList\":" + list + "]}";
			}
			case "stopr":
				acc.stopr = f.getOrDefault("value", "");
				r.put("value", acc.stopr);
				return json(r);
			case "stopg":
				acc.stopg = f.getOrDefault("value", "");
				r.put("value", acc.stopg);
				return json(r);
			case "booleansetting":
				acc.settings.put(f.getOrDefault("key", ""), f.getOrDefault("value", ""));
				r.put("value", f.getOrDefault("value", ""));
				return json(r);
			case "saygoodbye": {
				String title = f.getOrDefault("sesstitle", "");
				String partner = partner(title, me);
				conversations.put(title, false);
				queueOf(partner).add(message("REMOVETALK", me, "", "0", ""));
				r.put("result", "200");
				return json(r);
			}
			case "agreeshare":
			case "requestshare": {
				String title = f.getOrDefault("sesstitle", "");
				if (!Boolean.TRUE.equals(conversations.get(title))) {
					r.put("result", "300");
					return json(r);
				}
				queueOf(partner(title, me)).add(message(mode.equals("agreeshare") ? "AGREESHARE" : "REQUESTSHARE", me, "", "0", ""));
				r.put("result", "200");
				return json(r);
			}
			case "reporting":
				keep("reports.txt", me + "\t" + f.getOrDefault("value", ""));
				return "";
			case "marking":
				keep("markings.txt", f.getOrDefault("markingData", ""));
				return "";
			case "advancederrorlog": {
				List<String> lines = new ArrayList<>();
				for (String line : f.getOrDefault("log", "").split("\n")) if (!line.isEmpty()) lines.add(line);
				for (String line : lines) keep("errorlog.txt", line);
				return String.join(",", lines);
			}
			case "updaterid":
				acc.rid = f.getOrDefault("registrationId", "");
				return "";
			case "submittaltoi": {
				for (Map.Entry<String, Account> e : accounts.entrySet())
					if (e.getValue() == acc || (phones.containsKey(me) && phones.get(me).equals(phones.get(e.getKey())))) e.getValue().withdrawn = true;
				return "{\"done\":true}";
			}
			default:
				throw new Refused(404, "unknown mode");
		}
	}

	String sendMessage(String me, Map<String, String> f) throws Exception {
		String modeName = f.getOrDefault("modeName", ""), file = f.getOrDefault("message", "");
		if (!new File(new File(dir, "voicedata"), file).isFile() || file.contains("..")) throw new Refused(404, "no such voice file");
		String to;
		boolean first = !modeName.equals("replyMode");
		if (first) {
			List<String> candidates = new ArrayList<>();
			for (Map.Entry<String, Account> e : accounts.entrySet()) {
				Account a = e.getValue();
				boolean sameLanguage = a.country.equals(f.getOrDefault("myLanguage", ""));
				if (!e.getKey().equals(me) && !a.withdrawn && !"1".equals(a.stopr)
						&& (sameLanguage || ("1".equals(a.stopg) && "1".equals(f.get("forignable")))))
					candidates.add(e.getKey());
			}
			String fixed = f.getOrDefault("fixedNewMessageTarget", "");
			if (candidates.contains(fixed)) to = fixed;
			else if (candidates.isEmpty()) throw new Refused(404, "no receiver");
			else to = candidates.get(random.nextInt(candidates.size()));
			conversations.put(title(me, to), true);
		} else {
			to = f.getOrDefault("to", "");
			Account a = accounts.get(to);
			if (a == null || a.withdrawn || !Boolean.TRUE.equals(conversations.get(title(me, to)))) throw new Refused(404, "no receiver");
		}
		String date = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date());
		String encoded = URLEncoder.encode(file, "UTF-8");
		queueOf(to).add(message(encoded, me, date, first ? "1" : "0", accounts.get(me).settings.getOrDefault("autoagreeshare", "")));
		Map<String, String> r = new LinkedHashMap<>();
		r.put("message", encoded);
		r.put("userTo", to);
		r.put("sentTime", date);
		r.put("rid", accounts.get(to).rid);
		r.put("version", f.getOrDefault("version", ""));
		return json(r);
	}

	String phone(String mode, String me, Map<String, String> f) throws IOException {
		Map<String, Object> r = new LinkedHashMap<>();
		switch (mode) {
			case "authcnt":
				r.put("cnt", phones.containsKey(me) ? 1 : 0);
				r.put("frm", f.getOrDefault("frm", ""));
				r.put("kor", VERIFIED_COUNTRY);
				return json(r);
			case "asknumber": {
				String number = f.getOrDefault("phonenumber", "").replaceAll("[- ]", "");
				r.put("task", -1);
				Long last = lastAsk.get(me);
				long now = System.currentTimeMillis();
				if (!number.matches("01[016789][0-9]{7,8}")) r.put("err", "type");
				else if (phones.containsKey(me)) r.put("err", "authed");
				else if (last != null && now - last < ASK_WAIT_MS) {
					r.put("err", "period");
					r.put("time", (ASK_WAIT_MS - (now - last) + 999) / 1000);
				} else {
					String code = String.format("%06d", random.nextInt(1_000_000));
					try {
						keep("sms-outbox.txt", number + "\t" + code);
					} catch (IOException gatewayDown) {
						r.put("err", "sendfail");
						return json(r);
					}
					System.out.println("SMS to " + number + ": " + code);
					lastAsk.put(me, now);
					int task = ++lastTask;
					phoneTasks.put(String.valueOf(task), new String[] {me, number, code});
					r.put("task", task);
				}
				return json(r);
			}
			case "validate": {
				String[] task = phoneTasks.get(f.getOrDefault("task", ""));
				boolean ok = task != null && task[0].equals(me) && task[2].equals(f.get("input"));
				if (ok) {
					phones.put(me, task[1]);
					phoneTasks.remove(f.get("task"));
				}
				r.put("auth", ok);
				return json(r);
			}
			default:
				throw new Refused(404, "unknown mode");
		}
	}

	List<Map<String, String>> queueOf(String id) {
		return queues.computeIfAbsent(id, k -> Collections.synchronizedList(new ArrayList<>()));
	}

	static Map<String, String> message(String message, String sender, String date, String firstmsg, String autoagreeshare) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("message", message);
		m.put("sender", sender);
		m.put("date", date);
		m.put("firstmsg", firstmsg);
		m.put("autoagreeshare", autoagreeshare);
		return m;
	}

	/** The two ids sorted and joined, as the app makes it. */
	static String title(String a, String b) {
		return a.compareTo(b) < 0 ? a + b : b + a;
	}

	static String partner(String title, String me) {
		if (title.length() != 64 || !title.contains(me)) throw new Refused(404, "no such conversation");
		return title.startsWith(me) ? title.substring(32) : title.substring(0, 32);
	}

	/** Appends one record, a line, to that file in the folder. */
	void keep(String file, String line) throws IOException {
		try (FileWriter out = new FileWriter(new File(dir, file), StandardCharsets.UTF_8, true)) {
			out.write(line + "\n");
		}
	}

	void store(String name, byte[] bytes) throws IOException {
		File file = new File(new File(dir, "voicedata"), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
		return sb.toString();
	}

	static String json(Map<String, ?> m) {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, ?> e : m.entrySet()) {
			if (sb.length() > 1) sb.append(',');
			sb.append(quote(e.getKey())).append(':');
			Object v = e.getValue();
			sb.append(v instanceof String ? quote((String) v) : String.valueOf(v));
		}
		return sb.append('}').toString();
	}

	/** The keys and values of a JSON object of strings. */
	static Map<String, String> strings(String json) {
		Map<String, String> m = new LinkedHashMap<>();
		Matcher s = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		while (s.find()) {
			String key = unquote(s.group(1));
			if (s.find()) m.put(key, unquote(s.group(1)));
		}
		return m;
	}

	static String unquote(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				c = s.charAt(++i);
				if (c == 'u') {
					c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
					i += 4;
				} else if ("bfnrt".indexOf(c) >= 0) c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
			}
			sb.append(c);
		}
		return sb.toString();
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.append('"').toString();
	}

	static Map<String, String> parseForm(String raw) throws IOException {
		Map<String, String> m = new HashMap<>();
		if (raw == null || raw.isEmpty()) return m;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return m;
	}

	/** Form fields of a urlencoded or multipart body; multipart file parts go into files. */
	static Map<String, String> readBody(HttpExchange ex, Map<String, byte[]> files) throws IOException {
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			in.transferTo(bos);
			body = bos.toByteArray();
		}
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (!type.startsWith("multipart/form-data")) return parseForm(new String(body, StandardCharsets.UTF_8));
		Map<String, String> fields = new HashMap<>();
		byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, boundary, 0);
		while (at >= 0) {
			int headStart = at + boundary.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			int next = indexOf(body, boundary, headStart);
			if (headEnd < 0 || next < 0) break;
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=")) files.put(name, content);
			else fields.put(name, new String(content, StandardCharsets.UTF_8));
			at = next;
		}
		return fields;
	}

	static int indexOf(byte[] data, byte[] part, int from) {
		outer:
		for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
			return i;
		}
		return -1;
	}
}
