package elneVan;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;

import ConsolidatedRCAGraph.ConsolidatedGraph;
import db.schema.Incident;
import dbData.getIncidentObjById;
import renveRix.IncidentRCAnomalous;

/** Draws the pages of the integration points (GB nodes) of a graph from their own incidents. */
public class IPRcaDb {
	String htmlPath, id, mailconfigpath, version;

	public IPRcaDb(String htmlPath, String id, String mailconfigpath, String version) {
		this.htmlPath = htmlPath;
		this.id = id;
		this.mailconfigpath = mailconfigpath;
		this.version = version;
	}

	/**
	 * Loads the incident GB<id> of each node "GB<id>##<description>" and writes, for "integration",
	 * the pages ConsolidSer (all merged), serverCons and DummyLine (the first one); for
	 * "integrationfromTier" with index j, serverCons j and DummyLine j (the first one), and
	 * ConsolidTierTxn j i z, serverCons j i z and DummyLine j i z for the z-th one, up to 4.
	 * Returns the pages' sizes.
	 */
	public HashMap<File, String> getIPRCAData(ArrayList<String> nodes, String dbName, String user, String password, String integ, int j, StringBuilder br, boolean serverlevel) throws IOException, JSONException, InterruptedException, NoSuchFieldException, ParseException, IllegalAccessException {
		ArrayList<Incident> incidents = new ArrayList<Incident>();
		for (String node : nodes)
			incidents.addAll(new getIncidentObjById(dbName, user, password).incidentById(node.split("##")[0]));
		ArrayList<File> pages = new ArrayList<File>();
		if (incidents.isEmpty())
			return new HashMap<File, String>();
		if (integ.equals("integration")) {
			pages.add(graph(dbName, user, password, new HashSet<Incident>(incidents), "ConsolidSer", br));
			pages.add(graph(dbName, user, password, new HashSet<Incident>(incidents.subList(0, 1)), "serverCons", br));
			lineChart(incidents.get(0), "DummyLine", br);
		} else if (integ.equals("integrationfromTier")) {
			pages.add(graph(dbName, user, password, new HashSet<Incident>(incidents.subList(0, 1)), "serverCons" + j, br));
			lineChart(incidents.get(0), "DummyLine" + j, br);
			for (int z = 1; z <= Math.min(4, incidents.size()); z++) {
				HashSet<Incident> one = new HashSet<Incident>(incidents.subList(z - 1, z));
				pages.add(graph(dbName, user, password, one, "ConsolidTierTxn" + j + "i" + z, br));
				pages.add(graph(dbName, user, password, one, "serverCons" + j + "i" + z, br));
				lineChart(incidents.get(z - 1), "DummyLine" + j + "i" + z, br);
			}
		}
		HashMap<File, String> param = new HashMap<File, String>();
		for (File page : pages)
			param.put(page, ConsolidatedGraph.Graphattr.get(page));
		return param;
	}

	File graph(String dbName, String user, String password, HashSet<Incident> incidents, String page, StringBuilder br) throws IOException, JSONException, InterruptedException, NoSuchFieldException, ParseException, IllegalAccessException {
		File f = new File(htmlPath + id + page + ".html");
		new ConsolidatedGraph(dbName, user, password, f, htmlPath, id, false, mailconfigpath, version).TBasedConsolidated(incidents, "", new StringBuilder(), 0);
		return f;
	}

	void lineChart(Incident inc, String page, StringBuilder br) throws IOException, JSONException, InterruptedException, NoSuchFieldException, ParseException, IllegalAccessException {
		File f = new File(htmlPath + id + page + ".html");
		if (version.equals("v2")) {
			try {
				new IncidentRCAnomalous().makeConsolidatedAnomalous(new HashSet<Incident>(Arrays.asList(inc)), f, new HashMap<>(), inc, mailconfigpath);
			} catch (ClassNotFoundException e) {
				throw new IOException(e);
			}
		} else
			new MakeHTML(br, inc, false, mailconfigpath, version, new HashMap<>()).makeLineChart(f, inc, mailconfigpath);
	}
}
