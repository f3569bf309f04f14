/*
 * Gson reads hotspot_details into nested maps: each "tier>server" key maps to its threads, and
 * each thread maps to its list of hotspot samples.
 */
package Schema;

import java.util.ArrayList;
import java.util.HashMap;

import Cav.ML.Utility.plugin.hotspot.hotspotDataEXApiResJson.SampleHotspotdata;

/** {"hotspot_details":{"tier>server":{thread:[...]}}} */
public class StatsHotspotSummary {
	HashMap<String, HashMap<String, ArrayList<SampleHotspotdata>>> hotspot_details;

	public HashMap<String, HashMap<String, ArrayList<SampleHotspotdata>>> getHotspot_details() { return hotspot_details; }
}
