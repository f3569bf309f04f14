/*
 * Holds one root-cause metric's legend, filled only through setters, since it has no getters. Any
 * field not set stays null, and timeStampInMillis stays 0.
 */
package Schema;

/** The legend of one root-cause metric. */
public class RcaLegendObj {
	String group, graph, groupId, graphId, vector, value, integrationodeDesc, timeStamp;
	long timeStampInMillis;

	public void setGroup(String group) { this.group = group; }
	public void setGraph(String graph) { this.graph = graph; }
	public void setGroupId(String groupId) { this.groupId = groupId; }
	public void setGraphId(String graphId) { this.graphId = graphId; }
	public void setVector(String vector) { this.vector = vector; }
	public void setValue(String value) { this.value = value; }
	public void setIntegrationodeDesc(String integrationodeDesc) { this.integrationodeDesc = integrationodeDesc; }
	public void setTimeStamp(String timeStamp) { this.timeStamp = timeStamp; }
	public void setTimeStampInMillis(long timeStampInMillis) { this.timeStampInMillis = timeStampInMillis; }
}
