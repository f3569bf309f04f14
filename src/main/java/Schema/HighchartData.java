package Schema;

import java.util.ArrayList;

/** One Highcharts series, written by Gson. */
public class HighchartData {
	String name;
	ArrayList<Outlier> data;

	public void setName(String name) { this.name = name; }
	public void setData(ArrayList<Outlier> data) { this.data = data; }
}
