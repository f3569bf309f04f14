package obviRel;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/** File and number helpers of the mail. */
public class HelperMail {
	String mailConfigPath;

	public HelperMail(String mailConfigPath) {
		this.mailConfigPath = mailConfigPath;
	}

	/** Deletes the files in dir that an earlier mail of this incident left there. */
	public void deletefile(String dir, String id) {
		File[] files = new File(dir).listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isFile() && f.getName().startsWith(id))
				f.delete();
		}
	}

	public static String convertLongtoDateString(double millis) {
		return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date((long) millis));
	}

	/** At most two decimals, e.g. 12.3456 gives "12.35". */
	public static String decimalPlaces(double value) {
		return new DecimalFormat("0.##").format(value);
	}

	/** At most three decimals, e.g. 12.3456 gives "12.346". */
	public static String rcaDecimalPlaces(double value) {
		return new DecimalFormat("0.###").format(value);
	}
}
