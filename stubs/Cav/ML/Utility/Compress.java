/*
 * Stand-in for the outside utility library's Compress: the cache file text is Base64 of GZIP of a
 * Java-serialised object.
 */
package Cav.ML.Utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

public class Compress {
	public static Object deserializeObjectFromString(String text) throws IOException, ClassNotFoundException {
		byte[] zipped = Base64.getMimeDecoder().decode(text.trim());
		try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(zipped)))) {
			return in.readObject();
		}
	}
}
