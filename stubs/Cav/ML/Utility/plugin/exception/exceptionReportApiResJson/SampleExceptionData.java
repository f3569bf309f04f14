/*
 * Stand-in for the outside utility library's individual exception bean, read by Gson.
 */
package Cav.ML.Utility.plugin.exception.exceptionReportApiResJson;

public class SampleExceptionData {
	String tierName, serverName, appName, backendId, timeStamp, exceptionClassName, message, throwingClassName, throwingMethodName;

	public String getTierName() {
		return tierName;
	}

	public String getServerName() {
		return serverName;
	}

	public String getAppName() {
		return appName;
	}

	public String getBackendId() {
		return backendId;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public String getExceptionClassName() {
		return exceptionClassName;
	}

	public String getMessage() {
		return message;
	}

	public String getThrowingClassName() {
		return throwingClassName;
	}

	public String getThrowingMethodName() {
		return throwingMethodName;
	}
}
