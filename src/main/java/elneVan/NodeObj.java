/*
 * Holds one graph node: its id, its outgoing links as a JSON array, edge counts, layout position,
 * level and weightage. Everything is set through setters; reflexive and topo have no getters.
 * compareTo orders nodes by topo alone, so sorting a node list puts it in ascending topo order.
 * Two nodes with equal topo compare as 0 even when their ids differ, while equals is not
 * overridden.
 */
package elneVan;

import org.json.JSONArray;

/** One node of an RCA graph, with its layout; nodes compare by their topological order. */
public class NodeObj implements Comparable<NodeObj> {
	int label, inEdges, totalEdges, topo, level;
	String id;
	JSONArray linkTo;
	boolean reflexive;
	double x, y, weightage;

	public int getLabel() { return label; }
	public void setLabel(int label) { this.label = label; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public JSONArray getlinkTo() { return linkTo; }
	public void setlinkTo(JSONArray linkTo) { this.linkTo = linkTo; }
	public int getInEdges() { return inEdges; }
	public void setinEdges(int inEdges) { this.inEdges = inEdges; }
	public int getTotalEdges() { return totalEdges; }
	public void settotalEdges(int totalEdges) { this.totalEdges = totalEdges; }
	public void setreflexive(boolean reflexive) { this.reflexive = reflexive; }
	public double getx() { return x; }
	public void setx(double x) { this.x = x; }
	public double gety() { return y; }
	public void sety(double y) { this.y = y; }
	public void setTopo(int topo) { this.topo = topo; }
	public int getLevel() { return level; }
	public void setLevel(int level) { this.level = level; }
	public double getWeightage() { return weightage; }
	public void setWeightage(double weightage) { this.weightage = weightage; }

	/**
	 * Integer.compare gives the sign without subtracting, so extreme topo values cannot overflow.
	 */
	public int compareTo(NodeObj other) {
		return Integer.compare(topo, other.topo);
	}
}
