/*
 * Reads one incident's alert rows ordered by seq and builds each Alert from the eight columns in
 * constructor order. A SQL error is printed and the rows read so far are returned, so the list can
 * be empty or partial.
 */
package dbData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import db.Constants;
import db.schema.Alert;

/** Loads the alerts of an incident. */
public class getAlerts {
	String dbName, user, passwd;

	public getAlerts(String dbName, String user, String passwd) {
		this.dbName = dbName;
		this.user = user;
		this.passwd = passwd;
	}

	/** The incident's alerts in the order they were stored; empty when the query fails. */
	public ArrayList<Alert> getAlert(String incidentId) {
		ArrayList<Alert> result = new ArrayList<Alert>();
		// try-with-resources closes the connection, statement and result set on both success and
		// error.
		try (Connection con = Constants.getConnection(dbName, user, passwd);
				PreparedStatement ps = con.prepareStatement("SELECT alert_time, severity, alert_value, threshold, alert_message, group_id, graph_id, rca_flag FROM alert WHERE incident_id = ? ORDER BY seq")) {
			ps.setString(1, incidentId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					result.add(new Alert(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7), rs.getInt(8)));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
}
