/*
 * Stand-in for the outside utility library's hotspot bean, read by Gson.
 */
package Cav.ML.Utility.plugin.hotspot.hotspotDataEXApiResJson;

public class SampleHotspotdata {
	String threadid, tierName, serverName, appName, hotspotstarttimestamp, threadstate;
	double hotspotduration;
	int threadpriority, threadstackdepth;

	public String getThreadid() {
		return threadid;
	}

	public String getTierName() {
		return tierName;
	}

	public String getServerName() {
		return serverName;
	}

	public String getAppName() {
		return appName;
	}

	public String getHotspotstarttimestamp() {
		return hotspotstarttimestamp;
	}

	public double getHotspotduration() {
		return hotspotduration;
	}

	public String getThreadstate() {
		return threadstate;
	}

	public int getThreadpriority() {
		return threadpriority;
	}

	public int getThreadstackdepth() {
		return threadstackdepth;
	}
}
