/*
 * Stand-in for the hsbp module's SWCDbUtil: runs the given SQL as it is on the host's database,
 * which here is one in-memory H2 database whatever the route. Leaves out parameters and batches.
 */
package kd.swc.hsbp.common.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.exception.KDException;

public class SWCDbUtil {

    public static void execute(String route, String sql) {
        try (Statement statement = DB.getConnection().createStatement()) {
            statement.execute(sql);
        } catch (SQLException e) {
            throw new KDException(e.getMessage(), e);
        }
    }

    public static DataSet queryDataSet(String algoKey, String route, String sql) {
        try (Statement statement = DB.getConnection().createStatement();
            ResultSet resultSet = statement.executeQuery(sql)) {
            int rows = 0;
            while (resultSet.next()) {
                rows++;
            }
            return new DataSet(rows);
        } catch (SQLException e) {
            throw new KDException(e.getMessage(), e);
        }
    }
}
