/*
 * Stand-in for the outside utility library's SampleData: one sample of a metric vector.
 */
package Cav.ML.Utility.fetch.resJson;

public class SampleData {
	String timeStampStr;
	double graphVal;

	public String getTimeStampStr() {
		return timeStampStr;
	}

	public double getGraphVal() {
		return graphVal;
	}
}
