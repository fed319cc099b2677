// Stand-in for the Velviza API server and Google's OAuth token URL, neither of which can be
// reached here: a small working replacement on 127.0.0.1, on the JDK's HTTP server. It keeps users,
// firms, expense reports, expenses and card accounts in memory, seeded from standin-seed.json, and
// computes each reply from the request and that store. start() points the app at it through
// HTTPHandler's server address setting.
package com.velviza.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velviza.httpmanager.HTTPHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ApiStandIn {

	/** Wrong passwords in a row that lock an account. */
	private static final int LOCK_AFTER = 3;

	/** Request parameters that are never copied into a stored record. */
	private static final List<String> CONTROL = Arrays.asList("a", "sessionKey", "id", "expenseId", "userId", "firmId", "objectId");

	private final HttpServer server;
	private final JSONObject seed;
	private final Map<String, JSONObject> sessions = new HashMap<>();
	private final Map<String, JSONObject> googleTokens = new HashMap<>();
	private final Map<String, Integer> failures = new HashMap<>();
	private int nextId = 1000;

	private ApiStandIn(JSONObject seed) throws IOException {
		this.seed = seed;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a stand-in with a fresh store and points HTTPHandler at it. */
	public static ApiStandIn start() throws IOException, JSONException {
		try (InputStream in = ApiStandIn.class.getResourceAsStream("/standin-seed.json")) {
			ApiStandIn standIn = new ApiStandIn(new JSONObject(new String(readAll(in), StandardCharsets.UTF_8)));
			System.setProperty(HTTPHandler.SERVER_PROPERTY, "http://127.0.0.1:" + standIn.server.getAddress().getPort());
			return standIn;
		}
	}

	/** Stops answering; the app's requests still go to this (now closed) address. */
	public void stop() {
		server.stop(0);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int read; (read = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}

	/** A reply other than 200: its status and body. */
	private static class Refusal extends RuntimeException {
		final int status;
		final JSONObject body;

		Refusal(int status, String code, String hint) {
			this.status = status;
			body = new JSONObject();
			try {
				body.put("responseCode", code).put("hint", hint);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String reply;
		try {
			Map<String, String> params = new HashMap<>();
			parse(exchange.getRequestURI().getRawQuery(), params);
			parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
			String path = exchange.getRequestURI().getPath();
			String action = params.getOrDefault("a", "");
			if (path.equals("/o/oauth2/token")) {
				reply = token(params).toString();
			} else if (path.equals("/app/loginservlet") && action.equals("login")) {
				reply = login(params).toString();
			} else {
				JSONObject session = sessions.get(params.getOrDefault("sessionKey", ""));
				if (session == null) {
					throw new Refusal(401, "401", "Invalid session");
				}
				JSONObject user = find("users", "userId", session.getString("userId"));
				JSONObject result;
				if (path.equals("/app/dao/v6/expensereports")) {
					result = expenseReports(action, params, user, session.getString("firmId"));
				} else if (path.equals("/app/dao/v6/approvalflows")) {
					result = approval(action, params, session.getString("firmId"));
				} else {
					throw new Refusal(404, "404", "Unknown call " + path);
				}
				result.put("userSettings", new JSONObject().put("dateFormat", user.getString("dateFormat"))
						.put("currencyCode", user.getString("currencyCode")).put("employeeEmailid", user.getString("email")));
				reply = result.toString();
			}
		} catch (Refusal refusal) {
			status = refusal.status;
			reply = refusal.body.toString();
		} catch (JSONException | RuntimeException e) {
			status = 500;
			reply = "{\"responseCode\":\"500\",\"hint\":" + JSONObject.quote(String.valueOf(e)) + "}";
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void parse(String form, Map<String, String> params) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int equals = pair.indexOf('=');
			String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
			params.put(name, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
		}
	}

	private JSONObject find(String collection, String key, String value) throws JSONException {
		JSONArray rows = seed.getJSONArray(collection);
		for (int index = 0; index < rows.length(); index++) {
			if (rows.getJSONObject(index).optString(key).equalsIgnoreCase(value)) {
				return rows.getJSONObject(index);
			}
		}
		return null;
	}

	/**
	 * Any code equal to a user's googleCode is accepted, with no check of grant_type, client_id,
	 * client_secret or redirect_uri, which Google's token endpoint requires; a code can also be
	 * exchanged again here, while Google accepts an authorization code only once.
	 */
	private JSONObject token(Map<String, String> params) throws JSONException {
		JSONObject user = find("users", "googleCode", params.getOrDefault("code", ""));
		if (user == null || params.getOrDefault("code", "").isEmpty()) {
			// The error body carries responseCode and hint, whereas Google's token endpoint,
			// following OAuth 2.0, reports errors in error and error_description fields.
			throw new Refusal(400, "invalid_grant", "Unknown authorization code");
		}
		String accessToken = "ya29." + UUID.randomUUID();
		// Tokens kept here never expire, though the reply gives 3600 seconds, after which a Google
		// access token stops working.
		googleTokens.put(accessToken, user);
		return new JSONObject().put("access_token", accessToken).put("token_type", "Bearer").put("expires_in", 3600);
	}

	private JSONObject login(Map<String, String> params) throws JSONException {
		JSONObject reply = new JSONObject();
		JSONObject responseObject = new JSONObject().put("firmList", new JSONArray());
		reply.put("responseObject", responseObject);
		String email = params.getOrDefault("emailId", "").toLowerCase(Locale.ROOT);
		JSONObject user;
		String googleToken = params.getOrDefault("googleAccessToken", "");
		if (!googleToken.isEmpty()) {
			user = googleTokens.get(googleToken);
		} else {
			user = find("users", "email", email);
			int failed = failures.getOrDefault(email, 0);
			if (user != null && failed < LOCK_AFTER && !user.getString("password").equals(params.get("password"))) {
				failures.put(email, ++failed);
				if (failed < LOCK_AFTER) {
					user = null;
				}
			}
			if (user != null && failed >= LOCK_AFTER) {
				return reply.put("responseCode", "105").put("responseObject", responseObject.put("hint", "Account is locked"));
			}
			if (user != null) {
				failures.remove(email);
			}
		}
		if (user == null) {
			return reply.put("responseCode", "100").put("responseObject", responseObject.put("hint", "Username/ password is invalid"));
		}
		JSONArray firms = user.getJSONArray("firms");
		String firmId = params.getOrDefault("firmId", "");
		if (firmId.isEmpty() && firms.length() == 1) {
			firmId = firms.getString(0);
		} else if (firmId.isEmpty() && firms.length() > 1) {
			for (int index = 0; index < firms.length(); index++) {
				responseObject.getJSONArray("firmList").put(find("firms", "firmId", firms.getString(index)));
			}
			return reply.put("responseCode", "0");
		} else if (!firmId.isEmpty() && !firms.toString().contains("\"" + firmId + "\"")) {
			return reply.put("responseCode", "100").put("responseObject", responseObject.put("hint", "You are not a member of this firm"));
		}
		reply.put("responseCode", "0");
		responseObject.put("userId", user.getString("userId"));
		if (!firmId.isEmpty()) {
			String sessionKey = UUID.randomUUID().toString();
			sessions.put(sessionKey, new JSONObject().put("userId", user.getString("userId")).put("firmId", firmId));
			responseObject.put("authenticationKey", sessionKey).put("firmId", firmId);
		}
		return reply;
	}

	private JSONObject expenseReports(String action, Map<String, String> params, JSONObject user, String firmId) throws JSONException {
		String userId = user.getString("userId");
		switch (action) {
			case "getAllMyAccounts":
				return page(select("accounts", "userId", userId, null), params);
			case "getAll":
			case "getAllExpense":
				String status = params.getOrDefault("objectStatus", "");
				if (status.isEmpty()) {
					status = params.getOrDefault("expenseReportStatusId", "");
				}
				return page(reports(params, firmId, userId, status), params);
			case "getAllBySearchId":
				JSONObject view = find("views", "reportId", params.getOrDefault("reportId", ""));
				if (view == null) {
					throw new Refusal(404, "404", "Unknown view");
				}
				return page(reports(params, firmId, userId, view.getString("status")), params);
			case "getAllBySearchText":
				String text = params.getOrDefault("searchText", "").toLowerCase(Locale.ROOT);
				List<JSONObject> found = new ArrayList<>();
				for (JSONObject report : reports(params, firmId, userId, "")) {
					if ((report.optString("name") + " " + report.optString("expenseReportNumber")).toLowerCase(Locale.ROOT).contains(text)) {
						found.add(report);
					}
				}
				return page(found, params);
			case "getAllByAdvancedSearch":
				List<JSONObject> matching = new ArrayList<>();
				for (JSONObject report : reports(params, firmId, userId, "")) {
					boolean matches = true;
					for (Map.Entry<String, String> criterion : params.entrySet()) {
						if (report.has(criterion.getKey()) && !criterion.getValue().isEmpty()) {
							matches &= report.getString(criterion.getKey()).toLowerCase(Locale.ROOT)
									.contains(criterion.getValue().toLowerCase(Locale.ROOT));
						}
					}
					if (matches) {
						matching.add(report);
					}
				}
				return page(matching, params);
			case "save":
				JSONObject report = copy(params, new JSONObject().put("status", "Draft").put("creationDate", LocalDate.now().toString()));
				String id = String.valueOf(nextId++);
				report.put("id", id).put("expenseReportNumber", String.format(Locale.ROOT, "ER-%04d", Integer.parseInt(id)))
						.put("userId", userId).put("firmId", firmId);
				seed.getJSONArray("reports").put(report);
				return new JSONObject().put("responseCode", "0").put("id", id).put("data", report);
			case "update":
				return saved(copy(params, report(params.get("id"), firmId)));
			case "delete":
				remove("reports", report(params.get("id"), firmId));
				return new JSONObject().put("responseCode", "0").put("id", params.get("id"));
			case "createExpense":
				report(params.get("reportId"), firmId);
				JSONObject expense = copy(params, new JSONObject()).put("expenseId", String.valueOf(nextId++));
				seed.getJSONArray("expenses").put(expense);
				return new JSONObject().put("responseCode", "0").put("expenseId", expense.getString("expenseId")).put("data", expense);
			case "updateExpense":
				return saved(copy(params, expense(params.get("expenseId"), firmId)));
			case "deleteExpense":
				remove("expenses", expense(params.get("expenseId"), firmId));
				return new JSONObject().put("responseCode", "0").put("expenseId", params.get("expenseId"));
			default:
				throw new Refusal(404, "404", "Unknown action " + action);
		}
	}

	/** Submit takes a Draft or Rejected report to Submitted; approve and reject take a Submitted one. */
	private JSONObject approval(String action, Map<String, String> params, String firmId) throws JSONException {
		JSONObject report = report(params.get("id"), firmId);
		String status = report.getString("status");
		boolean allowed;
		String next;
		if (action.equals("submitForApproval")) {
			allowed = status.equals("Draft") || status.equals("Rejected");
			next = "Submitted";
		} else if (action.equals("approve") || action.equals("reject")) {
			allowed = status.equals("Submitted");
			next = action.equals("approve") ? "Approved" : "Rejected";
		} else {
			throw new Refusal(404, "404", "Unknown action " + action);
		}
		if (!allowed) {
			throw new Refusal(409, "409", "A " + status + " report can't be " + next.toLowerCase(Locale.ROOT));
		}
		return saved(report.put("status", next));
	}

	private static JSONObject saved(JSONObject record) throws JSONException {
		return new JSONObject().put("responseCode", "0").put("data", record);
	}

	private static JSONObject copy(Map<String, String> params, JSONObject record) throws JSONException {
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (!CONTROL.contains(param.getKey())) {
				record.put(param.getKey(), param.getValue());
			}
		}
		return record;
	}

	private JSONObject report(String id, String firmId) throws JSONException {
		JSONObject report = find("reports", "id", id == null ? "" : id);
		if (report == null || !report.getString("firmId").equals(firmId)) {
			throw new Refusal(404, "404", "No expense report " + id);
		}
		return report;
	}

	private JSONObject expense(String expenseId, String firmId) throws JSONException {
		JSONObject expense = find("expenses", "expenseId", expenseId == null ? "" : expenseId);
		if (expense == null) {
			throw new Refusal(404, "404", "No expense " + expenseId);
		}
		report(expense.getString("reportId"), firmId);
		return expense;
	}

	private void remove(String collection, JSONObject record) throws JSONException {
		JSONArray rows = seed.getJSONArray(collection);
		for (int index = 0; index < rows.length(); index++) {
			if (rows.get(index) == record) {
				rows.remove(index);
				return;
			}
		}
	}

	private List<JSONObject> select(String collection, String key, String value, String firmId) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		JSONArray all = seed.getJSONArray(collection);
		for (int index = 0; index < all.length(); index++) {
			JSONObject row = all.getJSONObject(index);
			if (row.getString(key).equals(value) && (firmId == null || row.getString("firmId").equals(firmId))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * The firm's reports of employeeId (when the caller sets one, else of the signed-in user),
	 * with the given status (any when empty), in sortColumn / sortDir order.
	 */
	private List<JSONObject> reports(Map<String, String> params, String firmId, String userId, String status) throws JSONException {
		String employeeId = params.getOrDefault("employeeId", "");
		List<JSONObject> rows = select("reports", "userId", employeeId.isEmpty() ? userId : employeeId, firmId);
		if (!status.isEmpty()) {
			rows.removeIf(report -> !report.optString("status").equalsIgnoreCase(status));
		}
		String column = params.getOrDefault("sortColumn", "").replace(".sortable", "");
		final String sortColumn = column.isEmpty() ? "expenseReportNumber" : column;
		String direction = params.getOrDefault("sortDir", params.getOrDefault("sSortDir_0", "asc"));
		final int sign = "desc".equalsIgnoreCase(direction) ? -1 : 1;
		rows.sort((left, right) -> sign * left.optString(sortColumn).compareTo(right.optString(sortColumn)));
		return rows;
	}

	private static JSONObject page(List<JSONObject> rows, Map<String, String> params) throws JSONException {
		int start = Integer.parseInt(params.getOrDefault("startIndex", "0"));
		int count = Integer.parseInt(params.getOrDefault("numRecords", "50"));
		JSONArray data = new JSONArray();
		for (int index = start; index < rows.size() && index < start + count; index++) {
			data.put(rows.get(index));
		}
		return new JSONObject().put("responseCode", "0").put("totalRecords", rows.size()).put("data", data);
	}
}
