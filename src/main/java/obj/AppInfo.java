/*
 * Holds the shared constants that tie FellowDBUtil to its data: the per-registrant file name
 * pattern, the stored date format and the recorded data version.
 */
package obj;

import java.text.SimpleDateFormat;

public class AppInfo {

    // One database file per registrant: FellowDBUtil replaces "{reg_id}" by the registrant id.
    public static final String FellowDatabaseName = "fellow_{reg_id}.db";

    // The form in which dates are stored, the same that SQLite's DATETIME() writes.
    public static final SimpleDateFormat DBDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // The data version that FellowDBUtil.getUpdateDBVersion records in tb_db_version.
    public static final String DB_version = "1";
}
