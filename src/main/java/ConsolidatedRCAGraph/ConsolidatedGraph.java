/*
 * Merges the RCA graphs of a set of incidents into one node-to-children map, keeping each child
 * once per node, and for version "v2" also merges their probable-root-cause metrics into one
 * "data" object. The merged incident goes to MakeHTML. MakeHTML draws it to the page f after the
 * anomalous chart and the server list have been appended to the mail body br. Integration-point
 * nodes, those starting with "GB", are passed to makeConsolidated, and the page sizes it returns
 * become the result. noLink builds up across calls on the same object and is read afterwards
 * through mailStatus.
 */
package ConsolidatedRCAGraph;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONException;

import db.schema.Incident;
import elneVan.MakeHTML;
import obviRel.ImageHTMLAppend;

/** Draws the RCA graphs of several incidents merged into one page. */
public class ConsolidatedGraph {
	/** Each drawn page and its size as "width--height". */
	public static HashMap<File, String> Graphattr = new HashMap<File, String>();

	/**
	 * Connection settings and page location, passed through unchanged to MakeHTML; id also becomes
	 * the id of the merged incident.
	 */
	String dbName, user, passwd, htmlFilePath, id, mailConfigPath, version;
	File f;
	boolean serverLevel;
	/**
	 * Starts true and can only turn false inside TBasedConsolidated; it is never reset, so a later
	 * call on the same object keeps an earlier false.
	 */
	boolean noLink = true;

	public ConsolidatedGraph(String dbName, String user, String passwd, File f, String htmlFilePath, String id, boolean serverLevel, String mailConfigPath, String version) {
		this.dbName = dbName;
		this.user = user;
		this.passwd = passwd;
		this.f = f;
		this.htmlFilePath = htmlFilePath;
		this.id = id;
		this.serverLevel = serverLevel;
		this.mailConfigPath = mailConfigPath;
		this.version = version;
	}

	/**
	 * Merges the incidents' graphs (and, for v2, their probable root-cause metrics) into the page f,
	 * appends to br the anomalous chart and the incidents' servers, and hands their integration-point nodes on to makeConsolidated(nodes, integ, j).
	 */
	public HashMap<File, String> TBasedConsolidated(HashSet<Incident> incidents, String integ, StringBuilder br, int j) throws IOException, JSONException, InterruptedException, NoSuchFieldException, ParseException, IllegalAccessException {
		// graph maps each node to the union of its children over all incidents; probable and data
		// build the merged v2 root cause.
		JsonObject graph = new JsonObject();
		JsonObject probable = new JsonObject();
		JsonObject data = new JsonObject();
		ArrayList<String> servers = new ArrayList<String>();
		for (Incident inc : incidents) {
			servers.add(inc.getServer());
			// Each incident's graph must parse as a JSON object of node to child array, otherwise
			// parsing or getAsJsonArray throws.
			for (Map.Entry<String, JsonElement> node : JsonParser.parseString(inc.getGraph()).getAsJsonObject().entrySet()) {
				if (!graph.has(node.getKey()))
					graph.add(node.getKey(), new JsonArray());
				// Children already added by an earlier incident are skipped, e.g. A:[B] and then
				// A:[B,C] merge into A:[B,C].
				for (JsonElement child : node.getValue().getAsJsonArray())
					if (!graph.get(node.getKey()).getAsJsonArray().contains(child))
						graph.get(node.getKey()).getAsJsonArray().add(child);
				// Stays true only while every node seen so far, in every incident, has an empty
				// child list.
				noLink = noLink && node.getValue().getAsJsonArray().size() == 0;
			}
			if (version.equals("v2")) {
				// JsonObject.add replaces an existing key, so a metric key shared by two incidents
				// keeps the value of the one iterated last; startTime and endTime also come from
				// that one, and which one is last depends on the HashSet's iteration order.
				JsonObject prob = JsonParser.parseString(inc.getProbableRootCause()).getAsJsonObject();
				for (Map.Entry<String, JsonElement> metric : prob.get("data").getAsJsonObject().entrySet())
					data.add(metric.getKey(), metric.getValue());
				probable.add("startTime", prob.get("startTime"));
				probable.add("endTime", prob.get("endTime"));
			}
		}
		// Added in every version, so outside v2 probable is just {"data":{}}.
		probable.add("data", data);
		// Servers are joined with commas; with no incidents the graph is "{}" and the server
		// string is "".
		Incident merged = new Incident(id, "", String.join(",", servers), "", 0, "", "", "", graph.toString(), probable.toString(), version, "");
		MakeHTML mk = new MakeHTML(dbName, user, passwd, htmlFilePath, id, merged, br, "", new ArrayList<>(), serverLevel, mailConfigPath, version, new HashMap<>());
		HashMap<String, HashSet<String>> serverList = new HashMap<String, HashSet<String>>();
		// Keyed by incident id, so two incidents with the same id keep only the later entry; a
		// comma-separated server string becomes separate entries.
		for (Incident inc : incidents)
			serverList.put(inc.getId(), new HashSet<String>(Arrays.asList(inc.getServer().split(","))));
		// These appends come before the graph is drawn, so the anomalous chart and server list
		// precede anything MakeHTML adds later to br.
		ImageHTMLAppend.makeAnomalousImage(br);
		mk.makeList(br, serverList);
		ArrayList<String> integrationNodes = new ArrayList<String>();
		if (version.equals("v2")) {
			mk.graphData(merged.getGraph(), merged.getProbableRootCause());
			mk.graphPlotV2(f);
			// In v2 the integration nodes are the metrics' descriptions, not keys of the merged
			// graph.
			mk.getMetricMap().values().forEach(m -> {
				if (m.getIntegrationodeDesc().startsWith("GB"))
					integrationNodes.add(m.getIntegrationodeDesc());
			});
		} else {
			mk.graphData(merged.getGraph());
			mk.graphPlot(f, new HashMap<String, String>());
			for (String node : graph.keySet())
				if (node.startsWith("GB"))
					integrationNodes.add(node);
		}
		// With no GB node nothing further is drawn and the result is an empty map.
		if (integrationNodes.size() > 0)
			return mk.makeConsolidated(integrationNodes, integ, j);
		return new HashMap<File, String>();
	}

	/** True when the drawn page has no link, so the mail goes to the alternate list. */
	public boolean mailStatus() {
		return noLink;
	}
}
