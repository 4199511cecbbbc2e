/*
 * Persists configuration history rows and per-device working copies of programs through JDBC at
 * the URL in Shared.database. Every public method opens a fresh connection, which creates both
 * tables if absent, runs one statement and then closes the connection. The methods are static
 * synchronized on the class, so only one runs at a time across all devices. Objects are stored as
 * serialized text in CLOB columns and deserialized on read.
 */
package art.servers.rtzserver.controller;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.colors.controller.RTZ32.information.RTZ32_Information_Program;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Persistent_Configuration;
import art.servers.Shared;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

/**
 * Persistencia del histórico de configuraciones y de las copias de trabajo de los programas
 */
public class Controller_RTZ32_Database {

	private static Connection getConnection() throws Exception {
		// The table DDL runs on every call so the tables exist whatever state the database is in;
		// callers own the returned connection and must close it.
		Connection connection = DriverManager.getConnection(Shared.database);
		// crear las tablas en el primer uso
		connection.createStatement().execute("CREATE TABLE IF NOT EXISTS configurations (id IDENTITY PRIMARY KEY, device VARCHAR(255), datetime TIMESTAMP, username VARCHAR(255), action VARCHAR(1024), operation VARCHAR(255), distribution VARCHAR(255), description VARCHAR(1024), configuration CLOB)");
		// The composite key allows one working copy per device and program name.
		connection.createStatement().execute("CREATE TABLE IF NOT EXISTS programs (device VARCHAR(255), program VARCHAR(255), content CLOB, PRIMARY KEY (device, program))");
		return connection;
	}

	/**
	 * Añade un registro al histórico de configuraciones
	 */
	public static synchronized void addConfiguration(RTZ32_Persistent_Configuration configuration) throws Exception {
		try (Connection connection = getConnection();
			PreparedStatement statement = connection.prepareStatement("INSERT INTO configurations (device, datetime, username, action, operation, distribution, description, configuration) VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
			statement.setString(1, configuration.device);
			// configuration.datetime must be set; a null date throws before anything is inserted.
			statement.setTimestamp(2, new Timestamp(configuration.datetime.getTime()));
			statement.setString(3, configuration.username);
			statement.setString(4, configuration.action);
			statement.setString(5, configuration.operation);
			statement.setString(6, configuration.distribution);
			statement.setString(7, configuration.description);
			statement.setString(8, Serialization.serialize(configuration.configuration));
			statement.executeUpdate();
		}
	}

	/**
	 * Guarda o sustituye la copia de trabajo de un programa
	 */
	public static synchronized void addProgram(RTZ32_Information_Program program) throws Exception {
		try (Connection connection = getConnection();
			PreparedStatement statement = connection.prepareStatement("MERGE INTO programs (device, program, content) KEY (device, program) VALUES (?, ?, ?)")) {
			statement.setString(1, program.device);
			statement.setString(2, program.program);
			statement.setString(3, Serialization.serialize(program));
			statement.executeUpdate();
		}
	}

	/**
	 * @return la copia de trabajo del programa, o null si no hay
	 */
	public static synchronized RTZ32_Information_Program getProgram(String device, String program) throws Exception {
		try (Connection connection = getConnection();
			PreparedStatement statement = connection.prepareStatement("SELECT content FROM programs WHERE device = ? AND program = ?")) {
			statement.setString(1, device);
			statement.setString(2, program);
			// The result set is closed along with its statement when the try block ends.
			ResultSet result = statement.executeQuery();
			// The primary key allows at most one row, so only the first is read; no row gives
			// null.
			return result.next() ? Serialization.deserialize(result.getString(1), RTZ32_Information_Program.class) : null;
		}
	}

	/**
	 * @return true si se borró la copia de trabajo
	 */
	public static synchronized boolean deleteProgram(String device, String program) throws Exception {
		try (Connection connection = getConnection();
			PreparedStatement statement = connection.prepareStatement("DELETE FROM programs WHERE device = ? AND program = ?")) {
			statement.setString(1, device);
			statement.setString(2, program);
			// False means no copy existed for that device and program.
			return statement.executeUpdate() > 0;
		}
	}
}
