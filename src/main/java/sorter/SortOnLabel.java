package sorter;

import java.util.Comparator;

import elneVan.NodeObj;

/** Orders nodes by their label number. */
public class SortOnLabel implements Comparator<NodeObj> {
	public int compare(NodeObj a, NodeObj b) {
		return Integer.compare(a.getLabel(), b.getLabel());
	}
}
