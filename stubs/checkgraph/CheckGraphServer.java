/*
 * Stand-in for the monitoring server's check-graph API (a server that can't be had here). It answers
 * GET /checkgraph?testRun=&startTime=&endTime=&groupId=&graphId=&vector= (the CheckGraphAPI template
 * of rcaConfig/APIFile.conf) from a samples file
 *   {"<groupId>_<graphId>": {"<vector>": [{"PacketTime":"MM/dd/yy HH:mm:ss","graphValue":n}, ...]}}
 * with the samples of that vector between startTime and endTime ("MM/dd/yyyy HH:mm:ss") as
 *   {"data":[{"Samples":[...]}]}
 * Start: java -cp target/classes:target/lib/* checkgraph.CheckGraphServer <port> <samples file>
 */
package checkgraph;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

public class CheckGraphServer {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
		System.out.println("check-graph stand-in on 127.0.0.1:" + args[0]);
	}

	public static HttpServer start(int port, String samplesFile) throws IOException {
		JsonObject samples = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(samplesFile)), StandardCharsets.UTF_8)).getAsJsonObject();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/checkgraph", exchange -> {
			byte[] body = answer(samples, exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	static String answer(JsonObject samples, String query) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2 && !kv[1].isEmpty())
				params.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		for (String name : new String[] { "testRun", "startTime", "endTime", "groupId", "graphId", "vector" })
			if (!params.containsKey(name))
				return "ERROR: Inputs are not valid";
		JsonObject graph = samples.getAsJsonObject(params.get("groupId") + "_" + params.get("graphId"));
		if (graph == null || !graph.has(params.get("vector")))
			return "ERROR: No matching graphs found based on vector pattern";
		try {
			Date from = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(params.get("startTime"));
			Date to = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(params.get("endTime"));
			JsonArray inRange = new JsonArray();
			for (JsonElement sample : graph.getAsJsonArray(params.get("vector"))) {
				Date at = new SimpleDateFormat("MM/dd/yy HH:mm:ss").parse(sample.getAsJsonObject().get("PacketTime").getAsString());
				if (!at.before(from) && !at.after(to))
					inRange.add(sample);
			}
			JsonObject data = new JsonObject();
			data.add("Samples", inRange);
			JsonArray all = new JsonArray();
			all.add(data);
			JsonObject result = new JsonObject();
			result.add("data", all);
			return result.toString();
		} catch (java.text.ParseException e) {
			return "ERROR: Inputs are not valid";
		}
	}
}
