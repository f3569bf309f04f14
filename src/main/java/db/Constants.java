package db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/** The PostgreSQL settings that ExecuteQuery uses; the starts that never construct it get the defaults. */
public class Constants {
	public static String dbName = "aiopsdb";
	public static String user = "postgres";
	public static String passwd = "postgres";

	public Constants(String dbName, String user, String passwd) {
		Constants.dbName = dbName;
		Constants.user = user;
		Constants.passwd = passwd;
	}

	public static Connection getConnection(String dbName, String user, String passwd) throws SQLException {
		return DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + dbName, user, passwd);
	}
}
