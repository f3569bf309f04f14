/*
 * Holds one incident. Every string field starts as "", so an object built by the no-arg
 * constructor, or by Gson from JSON that lacks a field, yields "" rather than null. The full
 * constructor can still store null. graph holds the node-to-children JSON that ConsolidatedGraph
 * parses, and probableRootCause holds the v2 metrics JSON. getRoot and getRootCause both return
 * rootCause.
 */
package db.schema;

/** One row of the incident table; also read by Gson from the incidentRca and responseRca entries. */
public class Incident {
	String id = "", status = "", server = "", tier = "", startTime = "", endTime = "", rootCause = "", graph = "", probableRootCause = "", version = "", ip = "";
	int alertCount;

	public Incident() {
	}

	/**
	 * alertCount sits between tier and startTime, the same position as alert_count in
	 * getIncidentObjById's column list.
	 */
	public Incident(String id, String status, String server, String tier, int alertCount, String startTime, String endTime, String rootCause, String graph, String probableRootCause, String version, String ip) {
		this.id = id;
		this.status = status;
		this.server = server;
		this.tier = tier;
		this.alertCount = alertCount;
		this.startTime = startTime;
		this.endTime = endTime;
		this.rootCause = rootCause;
		this.graph = graph;
		this.probableRootCause = probableRootCause;
		this.version = version;
		this.ip = ip;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getStatus() { return status; }
	public String getServer() { return server; }
	public String getTier() { return tier; }
	public int getAlertCount() { return alertCount; }
	public String getStartTime() { return startTime; }
	public String getEndTime() { return endTime; }
	public String getRoot() { return rootCause; }
	public String getRootCause() { return rootCause; }
	public String getGraph() { return graph; }
	public String getProbableRootCause() { return probableRootCause; }
	public String getVersion() { return version; }
	public String getIp() { return ip; }
}
