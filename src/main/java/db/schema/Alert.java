/*
 * Holds one alert row, with every value a string except the integer rcaFlag. The full constructor
 * sets all fields, as getAlerts uses it; the no-arg constructor leaves every string null and
 * rcaFlag 0.
 */
package db.schema;

/** One row of the alert table. */
public class Alert {
	String alertTime, severity, alertValue, threshold, alertMessage, groupId, graphId;
	int rcaFlag;

	public Alert() {
	}

	/**
	 * Argument order matches the column order of getAlerts' query, with rcaFlag last.
	 */
	public Alert(String alertTime, String severity, String alertValue, String threshold, String alertMessage, String groupId, String graphId, int rcaFlag) {
		this.alertTime = alertTime;
		this.severity = severity;
		this.alertValue = alertValue;
		this.threshold = threshold;
		this.alertMessage = alertMessage;
		this.groupId = groupId;
		this.graphId = graphId;
		this.rcaFlag = rcaFlag;
	}

	public String getAlertTime() { return alertTime; }
	public String getSeverity() { return severity; }
	public String getAlertValue() { return alertValue; }
	public String getThreshold() { return threshold; }
	public String getAlert_Message() { return alertMessage; }
	public String getGroupId() { return groupId; }
	public String getGraphId() { return graphId; }
	public int getRcaFlag() { return rcaFlag; }
}
