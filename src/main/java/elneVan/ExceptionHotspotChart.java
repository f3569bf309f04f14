/*
 * Builds a Highcharts pie page. Each slice is a {name, y} object: for exceptions it is the
 * exception class and its count; for hotspots it is the thread name and the first sample's
 * duration. The slice array is inlined as a JSON literal into the page's script. jquery.js and
 * highcharts.js are loaded from mailConfigPath by plain concatenation, so that path has to end
 * with a separator. Titles and the series name switch on the same exception flag.
 */
package elneVan;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import Cav.ML.Utility.plugin.exception.groupExceptionDataApiResJson.SampleExceptionData;
import Cav.ML.Utility.plugin.hotspot.hotspotDataEXApiResJson.SampleHotspotdata;

/** Writes the Highcharts pie page of the exceptions (one slice per class, by count) or of the hotspots (one slice per thread, by duration). */
public class ExceptionHotspotChart {

	/**
	 * The parameters are raw types and their elements are cast, so a wrong element type throws
	 * ClassCastException; exceptions is ignored when exception is false, and hotspots when it is
	 * true.
	 */
	public void makePieChart(File f, List exceptions, HashMap hotspots, String mailConfigPath, boolean exception) throws IOException {
		JsonArray slices = new JsonArray();
		if (exception) {
			for (Object o : exceptions) {
				SampleExceptionData e = (SampleExceptionData) o;
				slices.add(slice(e.getExceptionClassName(), e.getExceptionCount()));
			}
		} else {
			for (Object o : hotspots.entrySet()) {
				Map.Entry<String, ArrayList<SampleHotspotdata>> e = (Map.Entry<String, ArrayList<SampleHotspotdata>>) o;
				// Only the first sample of each thread sets its slice; an empty list throws
				// IndexOutOfBoundsException.
				slices.add(slice(e.getKey(), e.getValue().get(0).getHotspotduration()));
			}
		}
		// FileWriter truncates any existing page at f.
		FileWriter out = new FileWriter(f);
		// slices is written through its toString, e.g. [{"name":"X","y":3}], which the page's
		// JavaScript reads as an array literal.
		out.write("<html><head><style>\n</style>\n<script src=\"" + mailConfigPath + "jquery.js\"></script>\n"
				+ "<script src=\"" + mailConfigPath + "highcharts.js\"></script>\n"
				+ "<script>\n"
				+ "$(document).ready(function() {\n"
				+ "Highcharts.chart('container', {\n"
				+ "chart: { type: 'pie'},\n"
				+ "credits: {enabled:false},\n"
				+ "title: {text: ''},\n"
				+ "plotOptions: {\n"
				+ "pie: {\n"
				+ "animation: false,\n"
				+ "dataLabels: { enabled: true, format: '{point.name}: {point.y}' }\n"
				+ "}\n"
				+ "},\n"
				+ "series: [{name: '" + (exception ? "Exception Count" : "Hotspot Duration(sec)") + "', data: " + slices + "}],\n"
				+ "})\n"
				+ "});\n"
				+ "</script>\n</head>\n<body bgcolor=\"white\">\n"
				+ "<h3>" + (exception ? "Aggregate Exception(s)" : "Hotspot Summary") + "</h3>\n"
				+ "<div id=\"container\"></div>"
				+ "</body>\n</html>");
		out.close();
	}

	static JsonObject slice(String name, Number y) {
		JsonObject slice = new JsonObject();
		slice.addProperty("name", name);
		slice.addProperty("y", y);
		return slice;
	}
}
