/*
 * Stand-in for the outside utility library's file helpers.
 */
package Cav.ML.Utility;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;

public class Utils {
	/** The file's lines joined with sep; "" when the file can't be read. */
	public static String ReadFromfile(String path, String sep) {
		try {
			return String.join(sep, Files.readAllLines(Paths.get(path)));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** key/value pairs of the file's "key<sep>value" lines, split at the first sep. */
	public static HashMap<String, String> extractProperties(String path, String sep) throws Exception {
		HashMap<String, String> result = new HashMap<String, String>();
		List<String> lines = Files.readAllLines(Paths.get(path));
		for (String line : lines) {
			int at = line.indexOf(sep);
			if (at > 0)
				result.put(line.substring(0, at).trim(), line.substring(at + sep.length()).trim());
		}
		return result;
	}
}
