/*
 * Builds the tier section of an incident mail from a responseRca object whose keys are transaction
 * names and whose values are Incident JSON. getTierJSON has to run first: it fills transactions,
 * affectedServers and graphAttr, which the other methods only read. It also sets the static
 * changeAddress, which all instances share, so a later call overwrites the result of an earlier
 * one. Calling getTierJSON again on one instance adds to these maps and numbers the pages from 1
 * again.
 */
package renveRix;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import Cav.ML.Utility.fetch.resJson.SampleData;
import ConsolidatedRCAGraph.ConsolidatedGraph;
import Schema.Testrun;
import db.schema.Incident;
import obviRel.DataCollect;
import obviRel.TriggerMail;

/**
 * The tier part of a tier incident's mail: one graph page per impacted transaction of its
 * responseRca, the servers and transactions it names, and their samples around the alert.
 */
public class TierRCAMainJSON {
	/** True when no page of the mail has a link, so the mail goes to the alternate list. */
	public static boolean changeAddress = false;

	/**
	 * The database credentials, serverLevel and version go unchanged to each ConsolidatedGraph.
	 * alertTime must match MM/dd/yyyy HH:mm:ss or getAnomalousData throws.
	 */
	String color, dbName, user, passwd, alertTime, version;
	boolean serverLevel;
	HashMap<String, HashMap<String, HashMap<String, ArrayList<SampleData>>>> metricMapCache;
	/**
	 * Keeps responseRca's entry order, which sets the numbering in impactedTxns and the order in
	 * impactedTxnsval.
	 */
	LinkedHashMap<String, Incident> transactions = new LinkedHashMap<String, Incident>();
	/**
	 * Servers come from splitting the incident's server string on commas without trimming, so "S1,
	 * S2" gives "S1" and " S2".
	 */
	HashMap<String, HashSet<String>> affectedServers = new HashMap<String, HashSet<String>>();
	HashMap<File, String> graphAttr = new HashMap<File, String>();

	public TierRCAMainJSON(String color, String dbName, String user, String passwd, boolean serverLevel, String alertTime, String version, HashMap<String, HashMap<String, HashMap<String, ArrayList<SampleData>>>> metricMapCache) {
		this.color = color;
		this.dbName = dbName;
		this.user = user;
		this.passwd = passwd;
		this.serverLevel = serverLevel;
		this.alertTime = alertTime;
		this.version = version;
		this.metricMapCache = metricMapCache;
	}

	/**
	 * Malformed text throws from the parser, and valid JSON that is not an object throws from
	 * getAsJsonObject.
	 */
	public int getTierJSON(String responseRca, String htmlFilePath, String id, StringBuilder br, String mailConfigPath) throws Exception {
		return getTierJSON(JsonParser.parseString(responseRca).getAsJsonObject(), htmlFilePath, id, br, mailConfigPath);
	}

	/** Draws <id>GraphTier<i>.html for the i-th transaction of responseRca and returns their count. */
	public int getTierJSON(JsonObject responseRca, String htmlFilePath, String id, StringBuilder br, String mailConfigPath) throws Exception {
		int i = 0;
		boolean noLink = true;
		for (Map.Entry<String, JsonElement> entry : responseRca.entrySet()) {
			Incident inc = new Gson().fromJson(entry.getValue(), Incident.class);
			transactions.put(entry.getKey(), inc);
			affectedServers.put(entry.getKey(), new HashSet<String>(Arrays.asList(inc.getServer().split(","))));
			// Pages are numbered from 1 in entry order, so the second transaction of id 1004
			// writes <htmlFilePath>1004GraphTier2.html. The same i goes to TBasedConsolidated.
			File page = new File(htmlFilePath + id + "GraphTier" + (++i) + ".html");
			ConsolidatedGraph graph = new ConsolidatedGraph(dbName, user, passwd, page, htmlFilePath, id, serverLevel, mailConfigPath, version);
			graphAttr.putAll(graph.TBasedConsolidated(new HashSet<Incident>(Arrays.asList(inc)), "integrationfromTier", new StringBuilder(), i));
			// The page's own attribute is read from the static ConsolidatedGraph.Graphattr after
			// TBasedConsolidated has run. It replaces any entry for page that putAll brought in.
			graphAttr.put(page, ConsolidatedGraph.Graphattr.get(page));
			// Because && short-circuits, mailStatus is not called on later graphs once one has
			// returned false. An empty responseRca leaves noLink true and returns 0.
			noLink = noLink && graph.mailStatus();
		}
		changeAddress = noLink;
		return i;
	}

	/** Each impacted transaction and its servers. */
	public HashMap<String, HashSet<String>> getAffectedServers() {
		return affectedServers;
	}

	/**
	 * Appends to br and returns that same builder.
	 */
	public StringBuilder impactedTxns(StringBuilder br) {
		br.append("<p><b>Impacted Transactions :</b><br>");
		int i = 1;
		// The list is numbered from 1. < and > are escaped so generic-looking names show as text
		// in the mail HTML.
		for (String txn : transactions.keySet())
			br.append((i++) + ". " + txn.replace("<", "&lt;").replace(">", "&gt;") + "<br>");
		return br.append("</p>");
	}

	public List<String> impactedTxnsval() {
		return new ArrayList<String>(transactions.keySet());
	}

	/** The samples of "<server>><transaction>" from 10 minutes before to 2 minutes after the alert, by that vector. */
	public HashMap<String, JsonArray> getAnomalousData() throws Exception {
		HashMap<String, JsonArray> result = new HashMap<String, JsonArray>();
		// Example window: an alert at 12/23/2026 10:10:00 asks for samples from 10:00:00 to
		// 10:12:00.
		Date alert = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(alertTime);
		Date from = new Date(alert.getTime() - 10 * 60 * 1000);
		Date to = new Date(alert.getTime() + 2 * 60 * 1000);
		for (Map.Entry<String, Incident> txn : transactions.entrySet()) {
			String machine = "", testrun = "";
			// The entry used is one whose key ends with the incident's ip. If several match, the
			// last in iteration order wins. If none matches, machine and testrun stay "".
			for (Map.Entry<String, Testrun> entry : TriggerMail.testConf.entrySet()) {
				if (entry.getKey().endsWith(txn.getValue().getIp())) {
					machine = entry.getKey();
					testrun = entry.getValue().getTestrun();
				}
			}
			for (String server : affectedServers.get(txn.getKey())) {
				String vector = server + ">" + txn.getKey();
				try {
					JsonArray samples = new JsonArray();
					String json = DataCollect.runApi(from, to, vector, TriggerMail.metricId, machine, "", testrun);
					// Only the Samples of the last element of data are kept, and an empty data
					// array stores an empty array. Any failure for one vector is printed and that
					// vector is left out, so the other servers still get their data.
					for (JsonElement data : JsonParser.parseString(json).getAsJsonObject().get("data").getAsJsonArray())
						samples = data.getAsJsonObject().get("Samples").getAsJsonArray();
					result.put(vector, samples);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public HashMap<File, String> GraphAttr() {
		return graphAttr;
	}
}
