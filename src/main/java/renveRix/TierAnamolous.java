/*
 * Draws a Highcharts spline page from a map of series name to sample array and writes the whole
 * HTML to f in one write. Each sample's graphValue becomes a point on a log2 scale. The x axis
 * categories are the PacketTime values, taken at each index from the first series that reaches it.
 * Scripts load from mailConfigPath + "jquery.js", so the path needs its trailing separator.
 */
package renveRix;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import Schema.HighchartData;
import Schema.Marker;
import Schema.Outlier;

/** Writes the spline page of a tier incident: one series per impacted transaction. */
public class TierAnamolous {

	/**
	 * Series follow checkData's HashMap iteration order, not insertion order. An empty map gives a
	 * page with no series and categories [].
	 */
	public void lineChart(HashMap<String, JsonArray> checkData, File f, String mailConfigPath) throws IOException {
		ArrayList<String> xValues = new ArrayList<String>();
		ArrayList<HighchartData> actualData = new ArrayList<HighchartData>();
		for (Map.Entry<String, JsonArray> series : checkData.entrySet()) {
			ArrayList<Outlier> yValues = new ArrayList<Outlier>();
			for (JsonElement sample : series.getValue()) {
				Outlier out = new Outlier();
				// The value plotted is log2(v + 2): graphValue 0 plots as 1, 6 as 3 and 640 as
				// about 9.33.
				out.setY(Math.log(sample.getAsJsonObject().get("graphValue").getAsDouble() + 2) / Math.log(2));
				out.setMarker(new Marker());
				yValues.add(out);
				// A series adds x categories only past the longest series seen so far. After a
				// 5-sample series, one of 3 adds nothing and one of 7 adds its last two times.
				if (yValues.size() > xValues.size())
					xValues.add(sample.getAsJsonObject().get("PacketTime").toString());
			}
			HighchartData highcData = new HighchartData();
			highcData.setName(series.getKey());
			highcData.setData(yValues);
			actualData.add(highcData);
		}
		FileWriter outLine = new FileWriter(f);
		// xValues prints as [a, b], and PacketTime through toString keeps its JSON quotes, so each
		// category is a JS string. For a 17-character time the label takes the five characters
		// from index 9, otherwise from index 11: "12/23/2026 10:10:00" shows "10:10".
		outLine.write("<html><head><style>\n</style>\n<script src=\"" + mailConfigPath + "jquery.js\"></script>\n"
				+ "<script src=\"" + mailConfigPath + "highcharts.js\"></script>\n"
				+ "<script>\n"
				+ "$(document).ready(function() {\n"
				+ "Highcharts.chart('container', {\n"
				+ "chart: { plotAreaWidth: 300,\n plotAreaHeight: 200, type: 'spline'},\n"
				+ "credits: {enabled:false},\n"
				+ "title: {text: ''},\n"
				+ "yAxis: {title: {text: ''},labels:{enabled:false}},\n"
				+ "legend: { enabled:true,\n"
				+ "layout: 'horizontal',\n"
				+ "align: 'left',\n"
				+ "itemStyle: { fontSize: '16px' },},\n"
				+ "xAxis: {categories: " + xValues + ", labels: {\n"
				+ "formatter: function () {\n"
				+ "if(this.value.toString().length == 17) {\n"
				+ "return this.value.toString().substring(9, 14);\n"
				+ "} else {\n"
				+ "return this.value.toString().substring(11, 16);\n"
				+ "}\n"
				+ "},\n style: {\"color\": \"black\", \"fontSize\": \"13px\"}\n},\n},\n"
				+ "plotOptions: {\n"
				+ "spline: {\n"
				+ "animation: false\n"
				+ "}\n"
				+ "},\n"
				+ "series: " + new Gson().toJson(actualData) + ",\n"
				+ "})\n"
				+ "});\n"
				+ "</script>\n</head>\n<body bgcolor=\"white\">\n"
				+ "<h3>Anomalous Transactions</h3>\n"
				+ "<div id=\"container\"></div>"
				+ "</body>\n</html>");
		outLine.close();
	}
}
