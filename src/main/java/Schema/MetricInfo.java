/*
 * Holds one metric's fields as strings, filled by Gson and by the setters. getMultiInstanceKeyList
 * never returns null; it gives a new empty list when the JSON set the list to null. An
 * integrationodeDesc starting with "GB" is what ConsolidatedGraph treats as an integration point.
 */
package Schema;

import java.util.ArrayList;

/** One metric of a v2 probable root cause, read by Gson from its "data" map. */
public class MetricInfo {
	String group, graph, groupId, graphId, vector, timeStamp, value, integrationodeDesc;
	ArrayList<String> multiInstanceKeyList = new ArrayList<String>();

	public String getGroup() { return group; }
	public String getGraph() { return graph; }
	public String getGroupId() { return groupId; }
	public String getGraphId() { return graphId; }
	public String getVector() { return vector; }
	public String getTimeStamp() { return timeStamp; }
	public String getValue() { return value; }
	public String getIntegrationodeDesc() { return integrationodeDesc; }
	public ArrayList<String> getMultiInstanceKeyList() { return multiInstanceKeyList == null ? new ArrayList<String>() : multiInstanceKeyList; }
	public void setGroupId(String groupId) { this.groupId = groupId; }
	public void setGraphId(String graphId) { this.graphId = graphId; }
	public void setTimeStamp(String timeStamp) { this.timeStamp = timeStamp; }
	public void setValue(String value) { this.value = value; }
	public void setVector(String vector) { this.vector = vector; }
}
