/*
 * Checks MakeHTML's graph layout and its line-chart legend. graphData gets a JSON map from node to
 * child nodes and must return the nodes in order, place them on rows and count links and in-edges.
 * rcaMakeLineChartV2 must give one legend entry per data item, read through Gson's field names.
 */
package elneVan;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import Schema.RcaLegendObj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

/** The graph layout of graphData and the legend of rcaMakeLineChartV2. */
public class MakeHTMLTest {

	@Test
	public void graphDataPlacesEachLevelBelowItsParents() throws Exception {
		MakeHTML mh = new MakeHTML("aiopsdb", "postgres", "postgres", "", "L1");
		assertEquals(Arrays.asList("A", "B", "C", "D"), mh.graphData("{\"A\":[\"B\",\"C\"],\"B\":[\"D\"],\"C\":[\"D\"],\"D\":[]}"));
		HashMap<String, NodeObj> byId = new HashMap<>();
		for (NodeObj n : mh.nodes)
			byId.put(n.getId(), n);
		// Rows are 60 apart starting at 20. D has two parents yet lands on a single row at 140,
		// one below B and C.
		assertEquals(20.0, byId.get("A").gety(), 0);
		assertEquals(80.0, byId.get("B").gety(), 0);
		assertEquals(80.0, byId.get("C").gety(), 0);
		assertEquals(140.0, byId.get("D").gety(), 0);
		assertEquals(1, byId.get("A").getLabel());
		// The labels match each node's place in the returned list: A is 1 and D is 4.
		assertEquals(4, byId.get("D").getLabel());
		// Nodes on one row sit 80 apart.
		assertEquals(80.0, byId.get("C").getx() - byId.get("B").getx(), 0);
		// Four links for A-B, A-C, B-D and C-D, two of which end at D.
		assertEquals(4, mh.links.size());
		assertEquals(2, byId.get("D").getInEdges());
		// A key that is part of another key's name is no link to it.
		MakeHTML sub = new MakeHTML("aiopsdb", "postgres", "postgres", "", "L3");
		sub.graphData("{\"A\":[\"AB\"],\"AB\":[]}");
		// The node id is the assert message, so a failure names the node.
		for (NodeObj n : sub.nodes)
			assertEquals(n.getId(), n.getId().equals("AB") ? 1 : 0, n.getInEdges());
	}

	@Test
	public void lineChartLegendHasOneEntryPerMetricWithMillis() throws Exception {
		// Two data items in different groups, both inside the start and end window.
		String probable = "{\"startTime\": \"12/23/2026 10:00:00\", \"endTime\": \"12/23/2026 10:12:00\", \"data\": {"
				+ "\"1\": {\"group\": \"Server Stats\", \"graph\": \"CPU Utilization\", \"groupId\": \"20\", \"graphId\": \"3\", \"vector\": \"AppTier>Server2\", \"timeStamp\": \"12/23/2026 10:10:00\", \"value\": \"88.4567\", \"integrationodeDesc\": \"NA\"},"
				+ "\"2\": {\"group\": \"Business Transactions\", \"graph\": \"Response Time\", \"groupId\": \"10\", \"graphId\": \"1\", \"vector\": \"AppTier>Server2>Checkout\", \"timeStamp\": \"12/23/2026 10:11:00\", \"value\": \"640\", \"integrationodeDesc\": \"NA\"}}}";
		ArrayList<RcaLegendObj> legend = new MakeHTML("aiopsdb", "postgres", "postgres", "", "L2").rcaMakeLineChartV2(probable);
		assertEquals(2, legend.size());
		HashMap<String, JsonObject> byGraph = new HashMap<>();
		for (RcaLegendObj o : legend) {
			// Going through Gson's tree tests the serialized field names rather than getters.
			JsonObject j = new Gson().toJsonTree(o).getAsJsonObject();
			byGraph.put(j.get("graph").getAsString(), j);
		}
		SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		// timeStampInMillis must equal the item's timeStamp parsed with MM/dd/yyyy HH:mm:ss in the
		// default time zone.
		assertEquals(fmt.parse("12/23/2026 10:10:00").getTime(), byGraph.get("CPU Utilization").get("timeStampInMillis").getAsLong());
		assertEquals(fmt.parse("12/23/2026 10:11:00").getTime(), byGraph.get("Response Time").get("timeStampInMillis").getAsLong());
		assertEquals("AppTier>Server2>Checkout", byGraph.get("Response Time").get("vector").getAsString());
		// 88.4567 must come out as three decimals.
		assertEquals("88.457", byGraph.get("CPU Utilization").get("value").getAsString());
	}
}
