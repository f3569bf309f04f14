/*
 * Stand-in for the outside utility library's aggregate exception bean, read by Gson.
 */
package Cav.ML.Utility.plugin.exception.groupExceptionDataApiResJson;

public class SampleExceptionData {
	String serverName, exceptionClassName, throwingClassName, throwingMethodName;
	long exceptionCount;

	public String getServerName() {
		return serverName;
	}

	public String getExceptionClassName() {
		return exceptionClassName;
	}

	public String getThrowingClassName() {
		return throwingClassName;
	}

	public String getThrowingMethodName() {
		return throwingMethodName;
	}

	public long getExceptionCount() {
		return exceptionCount;
	}
}
