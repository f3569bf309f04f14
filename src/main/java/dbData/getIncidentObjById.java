/*
 * Reads every incident row whose id equals the given id and maps the twelve columns to the
 * Incident constructor in order. A SQL error is printed, and any rows read before it are still
 * returned.
 */
package dbData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import db.Constants;
import db.schema.Incident;

/** Loads incidents by id. */
public class getIncidentObjById {
	String dbName, user, passwd;

	public getIncidentObjById(String dbName, String user, String passwd) {
		this.dbName = dbName;
		this.user = user;
		this.passwd = passwd;
	}

	/** The incidents with that id; empty when there is none or the query fails. */
	public ArrayList<Incident> incidentById(String id) {
		// A list rather than a single object, since the query has no uniqueness limit and returns
		// all rows that match.
		ArrayList<Incident> result = new ArrayList<Incident>();
		try (Connection con = Constants.getConnection(dbName, user, passwd);
				PreparedStatement ps = con.prepareStatement("SELECT id, status, server, tier, alert_count, start_time, end_time, root_cause, graph, probable_root_cause, version, ip FROM incident WHERE id = ?")) {
			ps.setString(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					result.add(new Incident(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getInt(5), rs.getString(6), rs.getString(7), rs.getString(8), rs.getString(9), rs.getString(10), rs.getString(11), rs.getString(12)));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
}
