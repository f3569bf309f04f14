package Schema;

import java.util.ArrayList;

import Cav.ML.Utility.plugin.exception.exceptionReportApiResJson.SampleExceptionData;

/** {"exception_details":[...]}: the individual exceptions of one exception class. */
public class SecondExceptionAPISummary {
	ArrayList<SampleExceptionData> exception_details;

	public ArrayList<SampleExceptionData> getException_details() { return exception_details; }
}
