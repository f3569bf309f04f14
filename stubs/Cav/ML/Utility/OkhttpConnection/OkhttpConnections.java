/*
 * Stand-in for the outside utility library's OkhttpConnections: a GET through okhttp3.
 */
package Cav.ML.Utility.OkhttpConnection;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkhttpConnections {
	public static String sendGetRequest(String url, int connect, int read, int write, Proxy proxy) throws Exception {
		OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(connect, TimeUnit.MILLISECONDS)
				.readTimeout(read, TimeUnit.MILLISECONDS).writeTimeout(write, TimeUnit.MILLISECONDS);
		if (proxy != null)
			builder.proxy(proxy);
		try (Response response = builder.build().newCall(new Request.Builder().url(url).get().build()).execute()) {
			return response.body().string();
		}
	}
}
