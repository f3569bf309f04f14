/*
 * Stand-in for the outside utility library's TimeMorpher.
 */
package Cav.ML.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TimeMorpher {
	/** Millis of date in format; a null format means "MM/dd/yy HH:mm:ss", which reads two- and four-digit years. */
	public static long dateToMillis(String date, String format) throws ParseException {
		return new SimpleDateFormat(format == null ? "MM/dd/yy HH:mm:ss" : format).parse(date).getTime();
	}
}
