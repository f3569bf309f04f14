package sorter;

import java.util.Comparator;

import elneVan.NodeObj;

/** Orders nodes by their weightage, lowest first. */
public class SortOnWeightage implements Comparator<NodeObj> {
	public int compare(NodeObj a, NodeObj b) {
		return Double.compare(a.getWeightage(), b.getWeightage());
	}
}
