package db.psql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import db.Constants;

/** Reads the exception and hotspot details of an incident, with the settings of Constants. */
public class ExecuteQuery {

	/** The aggregate JSON of the incident's tier, of exceptions when exception is true, else of hotspots; "" when none. */
	public static String fetchAggregateDetails(String id, String tier, boolean exception) {
		return fetch("SELECT details FROM aggregate_details WHERE incident_id = ? AND tier = ? AND exception = ?", id, tier, exception);
	}

	/** The individual JSON of one exception class on one server; "" when none. */
	public static String fetchDetailedDetails(String id, String tier, String server, String exceptionClass, String key, boolean exception) {
		return fetch("SELECT details FROM individual_details WHERE incident_id = ? AND tier = ? AND server = ? AND exception_class = ? AND extra_key = ? AND exception = ?", id, tier, server, exceptionClass, key, exception);
	}

	/** 1 when the individual details of that exception class are stored, else 0. */
	public static int checkindividualResponsefromDB(String id, String tier, String server, String exceptionClass, String key, boolean exception) {
		return fetchDetailedDetails(id, tier, server, exceptionClass, key, exception).equals("") ? 0 : 1;
	}

	static String fetch(String sql, Object... values) {
		try (Connection con = Constants.getConnection(Constants.dbName, Constants.user, Constants.passwd);
				PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() && rs.getString(1) != null ? rs.getString(1) : "";
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return "";
		}
	}
}
