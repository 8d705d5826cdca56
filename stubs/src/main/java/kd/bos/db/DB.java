/*
 * Stand-in for the host platform's database access: one in-memory H2 database for the JVM,
 * whatever the route. On opening it creates the view KSQL_USERTABLES(KSQL_TABNAME) over the names
 * of its tables and runs the schema script that the app ships (schema.sql), as the host creates an
 * app's tables on deployment. Leaves out routes, sharding and SQL dialect translation.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import kd.bos.exception.KDException;

public class DB {

    private static Connection connection;

    public static synchronized Connection getConnection() {
        if (connection == null) {
            try {
                connection = DriverManager.getConnection("jdbc:h2:mem:swc;DB_CLOSE_DELAY=-1");
                try (Statement statement = connection.createStatement()) {
                    statement.execute("CREATE VIEW KSQL_USERTABLES(KSQL_TABNAME) AS SELECT TABLE_NAME FROM "
                        + "INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_TYPE = 'BASE TABLE'");
                    statement.execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
                }
            } catch (SQLException e) {
                throw new KDException("database could not be opened", e);
            }
        }
        return connection;
    }
}
