/*
 * Stand-in for the outside utility library's hotspot stack-trace bean; no member is called.
 */
package Cav.ML.Utility.plugin.hotspot.asstackTraceDataApiResJson;

public class SampleHotspotdata {
}
