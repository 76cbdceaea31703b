package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the maker's billing server (order, validation, check), which cannot be had: a
 * small HTTP server on this machine. An order with the right sign gets "SUCCESS:<purchase id>";
 * a validation with the right sign gets "SUCCESS"; a check gets "SUCCESS" only for a purchase
 * that markPaid was called for, and HTTP 402 otherwise.
 */
public class BillingServer {

	private static final String SECRET = "_solsatra_china_mobile_sms";

	private final HttpServer mServer;
	private final Map<String, Boolean> mPaid = new ConcurrentHashMap<String, Boolean>();
	private final AtomicInteger mNextId = new AtomicInteger(1);

	public BillingServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		mServer.createContext("/order", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> q = query(exchange);
				if (!md5(q.get("contentId") + "_" + q.get("content_price") + SECRET).equals(q.get("sign"))) {
					answer(exchange, 403, "FAILURE");
					return;
				}
				String id = "P" + mNextId.getAndIncrement();
				mPaid.put(id, false);
				answer(exchange, 200, "SUCCESS:" + id);
			}
		});
		mServer.createContext("/valid", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, known(query(exchange)) != null ? 200 : 403, "SUCCESS");
			}
		});
		mServer.createContext("/check", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Boolean paid = known(query(exchange));
				if (paid == null)
					answer(exchange, 403, "FAILURE");
				else if (paid)
					answer(exchange, 200, "SUCCESS");
				else
					answer(exchange, 402, "UNPAID");
			}
		});
		mServer.start();
	}

	/**
	 * Marks a purchase as paid, as the operator's billing would.
	 */
	public void markPaid(String purchaseId) {
		mPaid.replace(purchaseId, true);
	}

	public void stop() {
		mServer.stop(0);
	}

	/**
	 * Whether the signed purchase is paid, or null when it is unknown or its sign is wrong.
	 */
	private Boolean known(Map<String, String> q) {
		String id = q.get("purchase_id");
		if (id == null || !md5(id + SECRET).equals(q.get("sign")))
			return null;
		return mPaid.get(id);
	}

	private static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> result = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return result;
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the server on the given port until the process ends.
	 */
	public static void main(String[] args) throws IOException {
		new BillingServer(Integer.parseInt(args[0]));
	}
}
