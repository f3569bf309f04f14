/*
 * Gson reads exception_details into nested maps: each "tier>server" key maps to its exception
 * keys, and each of those maps to its list of samples.
 */
package Schema;

import java.util.ArrayList;
import java.util.HashMap;

import Cav.ML.Utility.plugin.exception.groupExceptionDataApiResJson.SampleExceptionData;

/** {"exception_details":{"tier>server":{key:[...]}}} */
public class StatsExceptionSummary {
	HashMap<String, HashMap<String, ArrayList<SampleExceptionData>>> exception_details;

	public HashMap<String, HashMap<String, ArrayList<SampleExceptionData>>> getException_details() { return exception_details; }
}
