// A small stand-in for the gateway server, which cannot be had: it answers the client's requests from a data folder.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class GatewayServer {
	private final HttpServer server;
	private final File dataDir;

	public GatewayServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/gateway", ex -> answer(ex, true));
		server.createContext("/", ex -> answer(ex, false));
	}

	public void start() {
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		GatewayServer s = new GatewayServer(Integer.parseInt(args[0]), new File(args[1]));
		s.start();
		System.out.println("gateway stand-in on 127.0.0.1:" + s.port() + " serving " + args[1]);
	}

	private void answer(HttpExchange ex, boolean gateway) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			if (gateway) {
				gateway(ex, body);
			} else {
				sendFile(ex, inside(dataDir, ex.getRequestURI().getPath()), params(ex, body));
			}
		} catch (RuntimeException e) {
			message(ex, 500, e.toString());
		} finally {
			ex.close();
		}
	}

	private void gateway(HttpExchange ex, byte[] body) throws IOException {
		Map<String, String> p = params(ex, body);
		String type = header(ex, "x-request-type"), url = p.getOrDefault("url", "");
		switch (type) {
		case "15", "26" -> sendFile(ex, inside(new File(dataDir, "files"), path(url)), p);
		case "25" -> images(ex);
		case "23" -> {
			String ec = props(new File(dataDir, "users.properties")).getProperty(p.getOrDefault("name", ""));
			if (ec != null && ec.equals(p.get("ec"))) {
				message(ex, 200, "welcome " + p.get("name"));
			} else {
				message(ex, 401, "unknown user or ec");
			}
		}
		case "10" -> {
			String appId = p.getOrDefault("appid", "");
			File f = inside(new File(dataDir, "apps"), appId + ".properties");
			if (f == null || !f.isFile()) {
				message(ex, 404, "no app " + appId);
				return;
			}
			StringBuilder xml = new StringBuilder("<app><appid>" + esc(appId) + "</appid><appversion>"
					+ esc(p.getOrDefault("appversion", "")) + "</appversion>");
			Properties info = props(f);
			for (String k : info.stringPropertyNames()) {
				xml.append('<').append(k).append('>').append(esc(info.getProperty(k))).append("</").append(k).append('>');
			}
			send(ex, 200, "text/xml", xml.append("</app>").toString().getBytes(StandardCharsets.UTF_8));
		}
		default -> {
			if (type.equals("18") || type.equals("27") || type.equals("11") && !header(ex, "formsubmitid").isEmpty()) {
				File dir = new File(dataDir, "received");
				dir.mkdirs();
				String name = type + "-" + System.nanoTime() + ".txt";
				Files.write(new File(dir, name).toPath(), body);
				message(ex, 200, name);
			} else {
				sendFile(ex, inside(new File(dataDir, "pages"), path(url)), p);
			}
		}
		}
	}

	/** The startup image list: every image in images/, times from its <id>.properties or its file time. */
	private void images(HttpExchange ex) throws IOException {
		StringBuilder xml = new StringBuilder("<images>");
		File[] files = new File(dataDir, "images").listFiles();
		for (File f : files == null ? new File[0] : files) {
			String name = f.getName(), type = URLConnection.guessContentTypeFromName(name);
			if (type == null || !type.startsWith("image")) {
				continue;
			}
			String id = name.replaceFirst("\\.[^.]*$", "");
			Properties side = props(new File(f.getParentFile(), id + ".properties"));
			String mtime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(f.lastModified()));
			xml.append("<image><id>").append(esc(id)).append("</id><starttime>").append(esc(side.getProperty("start", mtime)))
					.append("</starttime><endtime>").append(esc(side.getProperty("end", ""))).append("</endtime><msg>")
					.append(esc(side.getProperty("msg", ""))).append("</msg><url>images/").append(esc(name)).append("</url></image>");
		}
		send(ex, 200, "text/xml", xml.append("</images>").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A page (.xhtml, download tag 1) or any other file (download tag 2); echoes the preview and template it is asked for. */
	private void sendFile(HttpExchange ex, File f, Map<String, String> p) throws IOException {
		if (f == null || !f.isFile()) {
			message(ex, 404, "not found");
			return;
		}
		String template = p.getOrDefault("pagetemplate", ""), preview = p.getOrDefault("filepreview", "");
		boolean page = f.getName().endsWith(".xhtml");
		String type = page ? "application/uixml+xml" : URLConnection.guessContentTypeFromName(f.getName());
		ex.getResponseHeaders().set("downloadtag", page || !template.isEmpty() ? "1" : "2");
		if (!template.isEmpty()) {
			ex.getResponseHeaders().set("pagetemplate", template);
		}
		if (!preview.isEmpty()) {
			ex.getResponseHeaders().set("filepreview", preview);
		}
		send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
	}

	/** The reply format the client reads: <error><code/><message/></error>. */
	private static void message(HttpExchange ex, int code, String text) throws IOException {
		String xml = "<error><code>" + code + "</code><message>" + esc(text) + "</message></error>";
		send(ex, code, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	private static String header(HttpExchange ex, String name) {
		String v = ex.getRequestHeaders().getFirst(name);
		return v == null ? "" : v.trim();
	}

	/** Query and form-encoded body fields. */
	private static Map<String, String> params(HttpExchange ex, byte[] body) {
		Map<String, String> p = new LinkedHashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		for (String s : ((query == null ? "" : query) + "&" + new String(body, StandardCharsets.UTF_8)).split("&")) {
			int eq = s.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(s.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(s.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	/** The path part of a url, relative. */
	private static String path(String url) {
		String path = url.matches("(?i)https?://.*") ? URI.create(url).getPath() : url;
		return path.replaceFirst("^/+", "");
	}

	/** The file at rel under dir, or null when rel would leave dir. */
	private static File inside(File dir, String rel) throws IOException {
		File f = new File(dir, rel).getCanonicalFile();
		return f.toPath().startsWith(dir.getCanonicalFile().toPath()) ? f : null;
	}

	private static Properties props(File f) throws IOException {
		Properties p = new Properties();
		if (f.isFile()) {
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			}
		}
		return p;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
