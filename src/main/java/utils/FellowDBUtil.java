/*
 * Keeps a per-registrant SQLite store of points, events and attendance, so QR codes and six-digit
 * codes can be checked against events offline and attendance can be recorded locally for later
 * submission. doSync rebuilds the point, event and attendance tables from downloaded lists,
 * keeping attendance rows whose submit_status is 0. The lookups and addLocalAttendance read and
 * write those tables, and they check sqlite_master first because onCreate creates nothing.
 * getOfflineAttendanceList returns the rows with submit_status 0, and updateDatabaseToSubmitted
 * sets all of them to 1. Most methods open their own database handle and close it before
 * returning.
 */
package utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.util.ArrayList;

import obj.AppInfo;
import obj.AttendanceObj;
import obj.EventDetailObj;
import obj.PointObj;
import obj.RegistrantObj;

/**
 * Extends SQLiteOpenHelper only for file naming and versioning. onCreate is empty, so each table
 * appears only when doSync, addLocalAttendance or getUpdateDBVersion first creates it.
 */
public class FellowDBUtil extends SQLiteOpenHelper{


    /**
     * File-name template whose "{reg_id}" placeholder the constructor fills in.
     */
    private static String DATABASE_NAME = AppInfo.FellowDatabaseName;


    /**
     * Attendance check codes. ScanQRCode and CheckSixDigit return one of these as element 0 of
     * their result array.
     */
    public final static int AttendanceValid = 10;
    public final static int AttendanceDuplicated = -10;
    public final static int AttendanceEventNotFound = -11;

    /**
     * Results returned by addLocalAttendance. Positive values mean a row was written, negative
     * values mean nothing was written.
     */
    public final static int OfflineUpdated = 20;
    public final static int OfflineInserted = 21;
    public final static int OfflineError = -20;
    public final static int OfflineDuplicate = -21;
    public final static int SysError = -99;

    /**
     * Raising this above 3 calls onUpgrade with the new number, and onUpgrade only handles the
     * step from 2 to 3.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * Each registrant gets a separate database file, because the regId replaces "{reg_id}" in the
     * name. With regId 42 the file name has "42" where the placeholder was.
     */
    public FellowDBUtil(Context context,int regId) {
        super(context, DATABASE_NAME.replace("{reg_id}",String.valueOf(regId)), null, DATABASE_VERSION);
    }

    /**
     * Left empty on purpose: every reader checks that its table exists before querying, and the
     * writers create tables on demand.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
    }

    /**
     * Migrates existing files in place without dropping data. Tables that doSync rebuilds later
     * already have the new column in their CREATE statement.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the exact step from 2 to 3 is handled. Any other pair of versions leaves the schema
        // as it is.
        if(oldVersion == 2 && newVersion == 3)
        {
            // tb_event may be missing if no sync has run yet. ALTER TABLE on a missing table would
            // throw, and the next doSync creates it with the column anyway.
            if(isTableExists(db,"tb_event"))
            {
                if(!isFieldExist(db,"tb_event","collage_score_status_json"))
                    db.execSQL("ALTER TABLE tb_event ADD COLUMN collage_score_status_json NVARCHAR NULL");

            }
        }
    }

    /**
     * Reuses the caller's handle when it is given one, which matters inside onUpgrade. Opening a
     * second readable database there would reenter the helper while it is still opening.
     */
    public boolean isTableExists(SQLiteDatabase db,String tableName)
    {
        SQLiteDatabase readDb = db;
        if(db == null)
            readDb = this.getReadableDatabase();


        // The table name is bound as a parameter. Any row means the table exists.
        Cursor cursor =  readDb.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name=?", new String[] {tableName});
        boolean isTableExists = false;
        if(cursor.moveToNext())
        {
            isTableExists = true;
        }
        cursor.close();
        // only close a database opened here
        if(db == null)
            readDb.close();

        return isTableExists;
    }

    /**
     * Expects an existing, open handle and a table that has at least one column, because the loop
     * reads the first row before checking it.
     */
    public boolean isFieldExist(SQLiteDatabase db,String table,String field)
    {
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        cursor.moveToFirst();
        boolean fieldExist = false;
        do
        {

            // The loop keeps scanning after a match. The result is true if any column name equals
            // field exactly, and the comparison is case-sensitive.
            if(cursor.getString(1).equals(field))
            {
                fieldExist =  true;
            }

        }while (cursor.moveToNext());
        cursor.close();
        return  fieldExist;
    }

    /**
     * Replaces the local tables with server data using a copy-then-rename pattern: each table is
     * built as *_tmp, filled, and then renamed over the live table. Readers therefore never see a
     * half-filled table. Returns true only when the whole transaction commits. The reg argument is
     * not read.
     */
    public boolean doSync(SQLiteDatabase db, RegistrantObj reg, ArrayList<PointObj> pointList, ArrayList<EventDetailObj> eventList,ArrayList<AttendanceObj> attendanceList) {
        boolean synced = false;
        // i counts the statements run, for debug logging, so the log shows how far the sync got
        // before a failure.
        int i = 0;
        Log.d("debug","iii" + i++);
        // All three table swaps share one transaction. If any step throws,
        // setTransactionSuccessful is never reached and endTransaction rolls back every drop and
        // rename, leaving the previous tables in place, and false is returned. The database passed
        // in is closed in finally, so the caller cannot use it after this returns.
        db.beginTransaction();
        try {
            //table point
            if(pointList.size() > 0) {
                // This block runs only for a non-empty list, so an empty download keeps the
                // previous tb_point. The leftover temp table is dropped first so that CREATE IF
                // NOT EXISTS always starts from an empty table.
                db.execSQL("DROP TABLE IF EXISTS " + "tb_point_tmp" + ";");
                String tableCreate = "CREATE TABLE IF NOT EXISTS tb_point_tmp (reg_id INT NOT NULL, "+
                        " passive_point DECIMAL(9,2) NOT NULL, "+
                        " non_passive_point DECIMAL(9,2) NOT NULL, "+
                        " college_id INT NOT NULL, "+
                        " college_code NVARCHAR(50) NOT NULL, "+
                        " college_name_eng NVARCHAR(100) NOT NULL, "+
                        " specialty_id INT NOT NULL, "+
                        " specialty_code NVARCHAR(10) NOT NULL, "+
                        " specialty_name_eng NVARCHAR(100) NOT NULL, "+
                        " specialty_name_chi NVARCHAR(100) NOT NULL, "+
                        " cme_cycle_id INT NOT NULL, "+
                        " cycle_name NVARCHAR(20) NOT NULL,"+
                        " cycle_updated_date DATETIME NOT NULL);";
                db.execSQL(tableCreate);


                // Values are bound in column order, 13 per row, matching the CREATE statement.
                // Reordering either side would put values into the wrong columns.
                for (PointObj point : pointList) {

                    String query = "INSERT INTO tb_point_tmp VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
                    // The date is stored as text in AppInfo.DBDateTimeFormat. getPointList parses
                    // it back with the same format, so the two must stay in step. A null date
                    // throws here and aborts the whole sync.
                    db.execSQL(query, new Object[]{point.getRegId(), point.getPassivePoint(), point.getNonPassivePoint(), point.getCollegeId(), point.getCollegeCode(), point.getCollegeNameEng(), point.getSpecialtyId(), point.getSpecialtyCode(), point.getSpecialtyNameEng(), point.getSpecialtyNameChi(), point.getCmeCycleId(), point.getCycleName(), AppInfo.DBDateTimeFormat.format(point.getCycleUpdatedDate())});
                    Log.d("debug","iii" + i++);
                }

                // The old table is dropped only after the temp table is fully filled. A failure
                // before this point leaves the live tb_point untouched even before the rollback.
                db.execSQL("DROP TABLE IF EXISTS " + "tb_point" + ";");
                String query = "ALTER TABLE tb_point_tmp RENAME TO tb_point;";
                db.execSQL(query);
            }

            //table event
            if(eventList.size() > 0) {

                // Like the point block, this is skipped for an empty list, which keeps the
                // previous tb_event. The column list includes collage_score_status_json, so a
                // freshly synced table matches what onUpgrade adds.
                db.execSQL("DROP TABLE IF EXISTS " + "tb_event_tmp" + ";");
                String eventTableCreate = "CREATE TABLE IF NOT EXISTS tb_event_tmp (event_id INT NOT NULL, " +
                        " section_id INT NOT NULL, " +
                        " event_code NVARCHAR(20) NOT NULL, " +
                        " section_code NVARCHAR(20) NOT NULL," +
                        " programme_name NVARCHAR(500) NOT NULL," +
                        " programme_short_name NVARCHAR(50) NOT NULL," +
                        " programme_name_chn NVARCHAR(200) NOT NULL," +
                        " programme_desc NVARCHAR(1000) NOT NULL," +
                        " programme_desc_chn NVARCHAR(1000) NOT NULL, " +
                        " event_date DATETIME NOT NULL," +
                        " start_time DATETIME NOT NULL," +
                        " end_time DATETIME NOT NULL," +
                        " venue_name NVARCHAR(100) NOT NULL," +
                        " venue_desc NVARCHAR(1000) NOT NULL," +
                        " section_objective NVARCHAR(1000) NOT NULL," +
                        "event_hav_point_msg NVARCHAR(1000) NULL," +
                        "collage_score_status_json NVARCHAR NULL);";
                db.execSQL(eventTableCreate);


                // 17 values are bound per row. Null event and section codes and a null point
                // message become empty strings, because the first two columns are NOT NULL.
                for (EventDetailObj event : eventList) {

                    String query = "INSERT INTO tb_event_tmp VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?);";
                    db.execSQL(query, new Object[]{event.getEventId(),
                            event.getSectionId(),
                            ( event.getEventCode()  == null?"":event.getEventCode()),
                            ( event.getSectionCode() == null ? "" : event.getSectionCode()),
                            event.getProgrammeName(),
                            event.getProgrammeShortName(),
                            event.getProgrammeNameChn(),
                            event.getProgrammeDesc(),
                            event.getProgrammeDescChn(),
                            AppInfo.DBDateTimeFormat.format(event.getEventDate()),
                            AppInfo.DBDateTimeFormat.format(event.getStartTime()),
                            AppInfo.DBDateTimeFormat.format(event.getEndTime()),
                            event.getVenueName(),
                            event.getVenueDesc(),
                            event.getSectionObjective(),

                            (event.getEventWetherHavPointMsg() == null?"":event.getEventWetherHavPointMsg()),
                            event.getCollageScoreStatusJSON()




                    });
                    Log.d("debug","iii" + i++);
                }

                // After this rename, ScanQRCode and CheckSixDigit look sections up in the new
                // tb_event.
                db.execSQL("DROP TABLE IF EXISTS " + "tb_event" + ";");
                String tableQuery = "ALTER TABLE tb_event_tmp RENAME TO tb_event;";
                db.execSQL(tableQuery);
            }

            //table attendance
            if(attendanceList.size()>=0){
                // The condition size() >= 0 holds for every list, including an empty one. This
                // block therefore always rebuilds tb_attendance, even when the server sent no
                // rows.
                db.execSQL("DROP TABLE IF EXISTS " + "tb_attendance_tmp" + ";");
                String tbAttendance = "CREATE TABLE IF NOT EXISTS tb_attendance_tmp (attend_id INT NOT NULL, " +
                        " section_id INT NOT NULL, " +
                        " college_id INT NOT NULL, " +
                        " reg_id INT NOT NULL, " +
                        " attend_role_id INT NOT NULL, " +
                        " attend_date DATETIME NOT NULL, " +
                        " attend_status INT NOT NULL, " +
                        " created_date DATETIME NOT NULL, "+
                        " submit_status INT NOT NULL,"+
                        " event_code NVARCHAR(20) NOT NULL,"+
                        " section_code NVARCHAR(20) NOT NULL,"+
                        " attend_hr NVARCHAR(20), "+
                        " remark NVARCHAR(1000), "+
                        " event_role NVARCHAR(20), "+
                        " programme_name NVARCHAR(500) NOT NULL);";
                db.execSQL(tbAttendance);
                // Each row gets its own try/catch, so a row that fails, for example through a null
                // date or a null in a NOT NULL column, is logged and skipped. The rest of the sync
                // still commits.
                for(AttendanceObj attendance : attendanceList)
                {
                    // Server rows are written with submit_status 1, marking them as already
                    // submitted, so getOfflineAttendanceList never returns them.
                    try {
                        String aQuery = "INSERT INTO tb_attendance_tmp VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,?,?,?);";
                        db.execSQL(aQuery, new Object[]{attendance.getAttendId(),
                                attendance.getSectionId(),
                                attendance.getCollegeId(),
                                attendance.getRegId(),
                                attendance.getAttendRoleId(),
                                AppInfo.DBDateTimeFormat.format(attendance.getAttendDate()),
                                attendance.getAttendStatus(),
                                AppInfo.DBDateTimeFormat.format(attendance.getCreatedDate()),
                                1,//submit status
                                attendance.getEventCode(),
                                attendance.getSection_code(),
                                attendance.getAttend_hr(),
                                attendance.getRemark(),
                                attendance.getEvent_role(),
                                attendance.getProgrammeName()
                        });
                        Log.d("debug","iii" + i++);
                    }
                    catch (Exception ex)
                    {
                        Log.d("debug","eeeeeeeeee" + i++);
                        Log.d("debug","eeeeeeeeee" + attendance);
                        ex.printStackTrace();
                    }
                }

                //check Table Exist
                Cursor attendCursor =  db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='tb_attendance'", null);
                // On the first sync there is no tb_attendance, so there are no unsubmitted rows to
                // carry over.
                boolean isTableExists =  attendCursor.moveToNext();
                attendCursor.close();
                if(isTableExists)
                {
                    //keep the unsubmitted rows (submit status = 0)
                    String oldQuery = "INSERT INTO tb_attendance_tmp SELECT * FROM tb_attendance WHERE submit_status = ?;";
                    // SELECT * copies by position, so tb_attendance and tb_attendance_tmp must
                    // keep the same 15 columns in the same order. Without this copy, attendance
                    // recorded offline and not yet submitted would be lost by the drop below.
                    db.execSQL(oldQuery, new Object[]{0});
                }

                // The old table can be dropped now because its unsubmitted rows were already
                // copied into the temp table.
                String rmTableQuery = "DROP TABLE IF EXISTS " + "tb_attendance" + ";";
                db.execSQL(rmTableQuery);
                String attendTableQuery = "ALTER TABLE tb_attendance_tmp RENAME TO tb_attendance;";
                db.execSQL(attendTableQuery);


                Log.d("debug","iii" + i++);
            }
            // Marks the transaction to commit. Reaching this line is the only way synced becomes
            // true.
            db.setTransactionSuccessful();
            synced = true;
        } catch (Exception ex) {
            // Logs how many statements ran before the failure. endTransaction in finally then
            // rolls every table back.
            Log.d("debug","iii" + i);
            ex.printStackTrace();
        } finally {
            Log.d("debug","close now");
            db.endTransaction();
            db.close();
        }
        return synced;
    }

    /**
     * Returns an empty list when tb_point does not exist yet. It opens and closes its own database
     * handle.
     */
    public ArrayList<PointObj> getPointList() {

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<PointObj> pointList = new ArrayList<>();

        //check Table Exist
        Cursor cursor =  db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='tb_point'", null);
        boolean isTableExists =  cursor.moveToNext();
        cursor.close();
        if(isTableExists) {
            // cycle_name is text, so the descending order is by string comparison, not by any date
            // the name might contain.
            String query = "SELECT * FROM tb_point ORDER BY cycle_name DESC";
            Cursor c = db.rawQuery(query, null);
            try {
                // Rows are built one by one. If a date fails to parse, the loop stops at that row
                // and the caller gets the rows already added.
                while (c.moveToNext()) {
                    PointObj point = new PointObj();
                    point.setRegId(c.getInt(c.getColumnIndex("reg_id")));
                    point.setPassivePoint(c.getDouble(c.getColumnIndex("passive_point")));
                    point.setNonPassivePoint(c.getDouble(c.getColumnIndex("non_passive_point")));
                    point.setCollegeId(c.getInt(c.getColumnIndex("college_id")));
                    point.setCollegeCode(c.getString(c.getColumnIndex("college_code")));
                    point.setCollegeNameEng(c.getString(c.getColumnIndex("college_name_eng")));
                    point.setSpecialtyId(c.getInt(c.getColumnIndex("specialty_id")));
                    point.setSpecialtyCode(c.getString(c.getColumnIndex("specialty_code")));
                    point.setSpecialtyNameEng(c.getString(c.getColumnIndex("specialty_name_eng")));
                    point.setSpecialtyNameChi(c.getString(c.getColumnIndex("specialty_name_chi")));
                    point.setCmeCycleId(c.getInt(c.getColumnIndex("cme_cycle_id")));
                    point.setCycleName(c.getString(c.getColumnIndex("cycle_name")));
                    // Parses the text that doSync wrote with the same AppInfo.DBDateTimeFormat.
                    point.setCycleUpdatedDate(AppInfo.DBDateTimeFormat.parse(c.getString(c.getColumnIndex("cycle_updated_date"))));

                    pointList.add(point);
                }
            } catch (Exception ex) {
                // Any error is only logged. The method still returns the partial list, and the
                // cursor is closed in finally.
                ex.printStackTrace();
            } finally {
                c.close();
            }
        }
        db.close();
        return pointList;
    }

    /**
     * Returns {statusCode, event}. The status is AttendanceValid or AttendanceDuplicated with the
     * matching event, or AttendanceEventNotFound with null. It returns null instead if the code
     * throws first, for example when qrCode is null or its second token is not an integer.
     */
    public Object[] ScanQRCode(String qrCode, RegistrantObj reg) {

        SQLiteDatabase db = this.getReadableDatabase();
        EventDetailObj event = null;

        Object[] obj=null;

        try {

            // The code must have at least three space-separated tokens, and the second one is the
            // section id. For "A 123 B" the tokens are ["A","123","B"], so sectionId is 123. A
            // code with two or fewer tokens goes straight to not-found.
            String[] qrCodeItems = qrCode.split(" ");
            if (qrCodeItems.length > 2) {
                    // A NumberFormatException here skips the not-found fallback and leaves obj
                    // null.
                    int sectionId = Integer.parseInt(qrCodeItems[1]);

                    //check Table Exist
                    Cursor cursor =  db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='tb_event'", null);
                    // Without tb_event, no sync has run, so event stays null and the result is
                    // not-found.
                    boolean isTableExists =  cursor.moveToNext();
                    cursor.close();
                    if(isTableExists) {
                        // Only the first matching row is read if several rows share a section id.
                        String queryEvent = "SELECT * FROM tb_event WHERE section_id = ?";
                        Cursor cEvent = db.rawQuery(queryEvent, new String[]{String.valueOf(sectionId)});

                        // Dates are parsed from the stored text. A parse failure throws, and the
                        // method then returns null.
                        if(cEvent.moveToNext()) {
                            event = new EventDetailObj();
                            event.setEventId(cEvent.getInt(cEvent.getColumnIndex("event_id")));
                            event.setSectionId(cEvent.getInt(cEvent.getColumnIndex("section_id")));
                            event.setEventCode(cEvent.getString(cEvent.getColumnIndex("event_code")));
                            event.setSectionCode(cEvent.getString(cEvent.getColumnIndex("section_code")));
                            event.setProgrammeName(cEvent.getString(cEvent.getColumnIndex("programme_name")));
                            event.setProgrammeNameChn(cEvent.getString(cEvent.getColumnIndex("programme_name_chn")));
                            event.setProgrammeDesc(cEvent.getString(cEvent.getColumnIndex("programme_desc")));
                            event.setProgrammeDescChn(cEvent.getString(cEvent.getColumnIndex("programme_desc_chn")));
                            event.setProgrammeShortName(cEvent.getString(cEvent.getColumnIndex("programme_short_name")));
                            event.setEventDate(AppInfo.DBDateTimeFormat.parse(cEvent.getString(cEvent.getColumnIndex("event_date"))));
                            event.setStartTime(AppInfo.DBDateTimeFormat.parse(cEvent.getString(cEvent.getColumnIndex("start_time"))));
                            event.setEndTime(AppInfo.DBDateTimeFormat.parse(cEvent.getString(cEvent.getColumnIndex("end_time"))));
                            event.setVenueDesc(cEvent.getString(cEvent.getColumnIndex("venue_desc")));
                            event.setVenueName(cEvent.getString(cEvent.getColumnIndex("venue_name")));

                            event.setEventWetherHavPointMsg(cEvent.getString(cEvent.getColumnIndex("event_hav_point_msg")));
                            event.setCollageScoreStatusJSON(cEvent.getString(cEvent.getColumnIndex("collage_score_status_json")));


                        }
                        cEvent.close();
                    }
                    // The duplicate check looks for any attendance row with this section and the
                    // caller's reg id, whether submitted or not.
                    if (event != null) {

                        Cursor attendCursor =  db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='tb_attendance'", null);
                        boolean isAttendTableExist =  attendCursor.moveToNext();
                        attendCursor.close();
                        if(isAttendTableExist) {

                            String queryAttend = "SELECT * FROM tb_attendance WHERE section_id = ? AND reg_id = ?";
                            // reg must not be null here. Its id is bound as text, which SQLite
                            // compares correctly against the INT column.
                            Cursor cAttend = db.rawQuery(queryAttend, new String[]{String.valueOf(sectionId), String.valueOf(reg.getRegId())});
                            if (cAttend.moveToNext()) {
                                obj = new Object[]{AttendanceDuplicated, event};
                            } else {
                                obj = new Object[]{AttendanceValid, event};
                            }

                            cAttend.close();
                        }else{
                            // If no attendance table exists, nothing has been recorded, so the
                            // scan counts as valid.
                            obj = new Object[]{AttendanceValid, event};
                        }
                    }
            }
            // Reached for a missing tb_event, an unknown section, or a code with too few tokens.
            // The event is then always null.
            if (obj==null) {
                obj = new Object[]{AttendanceEventNotFound, event};
            }

        } catch (Exception ex) {
            // The exception is only logged. The database is still closed in finally.
            ex.printStackTrace();
        }finally {
            db.close();
        }
        return obj;
    }


    /**
     * Same lookup and result shape as ScanQRCode, but the whole code is the section id. "000123"
     * parses to 123. Null or empty input gives not-found, and non-numeric input makes the method
     * return null.
     */
    public Object[] CheckSixDigit(String sixDigitCode, RegistrantObj reg) {

        SQLiteDatabase db = this.getReadableDatabase();
        EventDetailObj event = null;

        Object[] obj=null;

        try {

                // Null or empty input skips the lookup and falls through to the not-found result.
                if (sixDigitCode != null && !sixDigitCode.isEmpty()) {
                    // Leading zeros are dropped by the parse, so the match is on the numeric
                    // section id.
                    int sectionId = Integer.parseInt(sixDigitCode);

                    //check Table Exist
                    Cursor cursor =  db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='tb_event'", null);
                    boolean isTableExists =  cursor.moveToNext();
                    cursor.close();
                    if(isTableExists) {
                        String queryEvent = "SELECT * FROM tb_event WHERE section_id = ?";
                        Cursor cEvent = db.rawQuery(queryEvent, new String[]{String.valueOf(sectionId)});

                        if(cEvent.moveToNext()) {
                            event = new EventDetailObj();
                            event.setEventId(cEvent.getInt(cEvent.getColumnIndex("event_id")));
                            event.setSectionId(cEvent.getInt(cEvent.getColumnIndex("section_id")));
                            event.setEventCode(cEvent.getString(cEvent.getColumnIndex("event_code")));
                            event.setSectionCode(cEvent.getString(cEvent.getColumnIndex("section_code")));
                            event.setProgrammeName(cEvent.getString(cEvent.getColumnIndex("programme_name")));
                            event.setProgrammeNameChn(cEvent.getString(cEvent.getColumnIndex("programme_name_chn")));
                            event.setProgrammeDesc(cEvent.getString(cEvent.getColumnIndex("programme_desc")));
                            event.setProgrammeDescChn(cEvent.getString(cEvent.getColumnIndex("programme_desc_chn")));
                            event.setProgrammeShortName(cEvent.getString(cEvent.getColumnIndex("programme_short_name")));
                            event.setEventDate(AppInfo.DBDateTimeFormat.parse(cEvent.getString(cEvent.getColumnIndex("event_date"))));
                            event.setStartTime(AppInfo.DBDateTimeFormat.parse(cEvent.getString(cEvent.getColumnIndex("start_time"))));
                            event.setEndTime(AppInfo.DBDateTimeFormat.parse(cEvent.getString(cEvent.getColumnIndex("end_time"))));
                            event.setVenueDesc(cEvent.getString(cEvent.getColumnIndex("venue_desc")));
                            event.setVenueName(cEvent.getString(cEvent.getColumnIndex("venue_name")));

                            event.setEventWetherHavPointMsg(cEvent.getString(cEvent.getColumnIndex("event_hav_point_msg")));
                            event.setCollageScoreStatusJSON(cEvent.getString(cEvent.getColumnIndex("collage_score_status_json")));
                        }
                        cEvent.close();
                    }
                    // Same duplicate rule as ScanQRCode: any existing row for this section and reg
                    // id makes the result AttendanceDuplicated.
                    if (event != null) {

                        Cursor attendCursor =  db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='tb_attendance'", null);
                        boolean isAttendTableExist =  attendCursor.moveToNext();
                        attendCursor.close();
                        if(isAttendTableExist) {

                            String queryAttend = "SELECT * FROM tb_attendance WHERE section_id = ? AND reg_id = ?";
                            Cursor cAttend = db.rawQuery(queryAttend, new String[]{String.valueOf(sectionId), String.valueOf(reg.getRegId())});
                            if (cAttend.moveToNext()) {
                                obj = new Object[]{AttendanceDuplicated, event};
                            } else {
                                obj = new Object[]{AttendanceValid, event};
                            }

                            cAttend.close();
                        }else{
                            obj = new Object[]{AttendanceValid, event};
                        }
                    }
            }
            // Used when no event row matched, or when the code was empty.
            if (obj==null) {
                obj = new Object[]{AttendanceEventNotFound, event};
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }finally {
            db.close();
        }
        return obj;
    }



    /**
     * Returns the distinct college ids from tb_point joined by commas, for example "3,7". Returns
     * an empty string when the table is missing or has no rows.
     */
    public String getCollegeIds(){
       String collegeIds="";
        SQLiteDatabase db = getReadableDatabase();

        //check Table Exist
        Cursor cursor =  db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='tb_point'", null);
        boolean isTableExists =  cursor.moveToNext();
        cursor.close();
        if(isTableExists) {
            // DISTINCT keeps a college that appears in several cycles from being listed more than
            // once.
            String query = "SELECT DISTINCT college_id FROM tb_point";
            Cursor c = db.rawQuery(query, null);
            while (c.moveToNext()) {
                // Every id is prefixed with a comma, so after two rows the string is ",3,7".
                collegeIds = collegeIds + "," + c.getInt(c.getColumnIndex("college_id"));
            }
            c.close();
        }
        db.close();

        // Strips the single leading comma, turning ",3,7" into "3,7". An empty string stays empty.
        if(collegeIds.length()>0){
            collegeIds = collegeIds.substring(1);
        }

        return collegeIds;

    }



    /**
     * With cleanAttend true, all local attendance is removed, including rows not yet submitted.
     * With false, only the writable database is opened.
     */
    public void refreshDB(boolean cleanAttend)
    {
        SQLiteDatabase db = getWritableDatabase();
        // Later reads see no table, and addLocalAttendance recreates it on the next insert.
        if(cleanAttend)
            db.execSQL("DROP TABLE IF EXISTS "+"tb_attendance"+";");

    }

    /**
     * Opens the writable database, because the check may create tb_db_version or insert into it.
     * It returns the handle open.
     */
    public boolean getUpdateDBVersion()
    {
        SQLiteDatabase db = getWritableDatabase();
        return getUpdateDBVersion(db);
    }

    /**
     * Returns true when AppInfo.DB_version is recorded for the first time or differs from the
     * stored one. Each change appends a row, so the table keeps every version seen.
     */
    private boolean getUpdateDBVersion(SQLiteDatabase db)
    {
        String query;
        boolean updateVersion = false;
        //check Table Exist
        Cursor cursor =  db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='tb_db_version';", null);
        boolean isTableExists =  cursor.moveToNext();
        cursor.close();
        // On the first call the table is created and seeded with the current version, which counts
        // as an update.
        if(!isTableExists) {
            query = "CREATE TABLE IF NOT EXISTS tb_db_version (version_number NVARCHAR(20) NOT NULL);";
            db.execSQL(query);
            query = "INSERT INTO tb_db_version (version_number) VALUES (?);";
            db.execSQL(query, new String[] {AppInfo.DB_version});
            updateVersion = true;
        } else {
            // version_number is text, so it is ordered as a number: "10" sorts above "9".
            query = "SELECT version_number FROM tb_db_version ORDER BY CAST(version_number AS INTEGER) DESC;";
            // Only the first row is read, which is the highest version number stored.
            Cursor c = db.rawQuery(query, null);
            if (c.moveToNext()) {
                String currentDbVersion = c.getString(c.getColumnIndex("version_number"));
                c.close();
                // Any difference counts as an update, whether higher or lower. If "3" is stored
                // and AppInfo.DB_version is "4", a row "4" is added and the method returns true.
                // Calling again then returns false.
                if (!currentDbVersion.equals(AppInfo.DB_version)) {
                    query = "INSERT INTO tb_db_version (version_number) VALUES (?);";
                    db.execSQL(query, new String[] {AppInfo.DB_version});
                    updateVersion = true;
                }
            } else {
                // The table exists but is empty, so the current version is recorded and the method
                // reports an update.
                query = "INSERT INTO tb_db_version (version_number) VALUES (?);";
                db.execSQL(query, new String[]{AppInfo.DB_version});
                updateVersion = true;
            }
        }

        return updateVersion;
    }

    /**
     * Records one attendance locally inside a transaction and returns one of the Offline* codes. A
     * row already stored for this section and reg id is never inserted again. If its attend_id is
     * 0 and newAttendId is positive, that id is updated instead.
     */
    public int addLocalAttendance(int newAttendId, AttendanceObj attendance) {
        SQLiteDatabase db = getWritableDatabase();

        // Stays OfflineError if anything throws. The catch block is empty and endTransaction rolls
        // back, so nothing is written.
        int result=OfflineError;
        try {
            //transaction
            db.beginTransaction();
            // -1 means no matching row was found. An existing row has attend_id 0 or above, so the
            // two cases cannot be confused.
            int attendId = -1;
            //check Table Exist
            Cursor cursor =  db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='tb_attendance';", null);
            boolean isTableExists =  cursor.moveToNext();
            cursor.close();
            if (isTableExists) {
                String query = "SELECT * FROM tb_attendance WHERE section_id = ? AND reg_id = ?";
                // Only the first matching row's attend_id is used.
                Cursor c = db.rawQuery(query, new String[]{String.valueOf(attendance.getSectionId()), String.valueOf(attendance.getRegId())});
                if (c.moveToNext()) {
                    attendId = c.getInt(c.getColumnIndex("attend_id"));
                }
                c.close();

            }
            //update or insert
            if(attendId >= 0)
            {
                //update new Id to local db
                if(newAttendId > 0 && attendId == 0)
                {
                    // Gives an offline row, stored with id 0, the id it received later. For
                    // example, a row stored with attend_id 0 and called again with newAttendId 55
                    // becomes 55. The submit_status is left unchanged.
                    String queryAttend = "UPDATE tb_attendance SET attend_id = ? WHERE section_id = ? AND reg_id = ?";
                    db.execSQL(queryAttend,new String[]{String.valueOf(newAttendId),String.valueOf(attendance.getSectionId()),String.valueOf(attendance.getRegId())});
                    db.setTransactionSuccessful();
                    result=OfflineUpdated;
                }
                else
                {
                    // Covers a row that already has an id, and a row with id 0 when newAttendId is
                    // 0 or less. Nothing is written, and the transaction ends without success.
                    result=OfflineDuplicate;
                }
            }
            else {
                // Creates the table on demand with the same 15 columns, in the same order, that
                // doSync uses. The INSERT ... SELECT * in doSync relies on that order.
                String queryAttend = "CREATE TABLE IF NOT EXISTS tb_attendance (attend_id INT NOT NULL, section_id INT NOT NULL, college_id INT NOT NULL, reg_id INT NOT NULL, attend_role_id INT NOT NULL, attend_date DATETIME NOT NULL, attend_status INT NOT NULL, created_date DATETIME NOT NULL, "+
                        " submit_status INT NOT NULL," +
                        " event_code NVARCHAR(20) NOT NULL," +
                        " section_code NVARCHAR(20) NOT NULL," +
                        " attend_hr NVARCHAR(20), "+
                        " remark NVARCHAR(1000), "+
                        " event_role NVARCHAR(20), "+
                        " programme_name NVARCHAR(500) NOT NULL" +
                        ");";
                db.execSQL(queryAttend);
                // created_date is set by SQLite to the local time on the device, not taken from
                // the object. attend_id comes from attendance.getAttendId(), not from newAttendId.
                String queryInsert = "INSERT INTO tb_attendance (attend_id, section_id,college_id,reg_id,attend_role_id,attend_date,attend_status,created_date,submit_status,event_code,section_code,attend_hr,remark,event_role,programme_name) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, DATETIME('now', 'localtime'), ?, ?, ?, ? , ?,?,?);";
                // A positive newAttendId marks the row as submitted (1). Otherwise it is 0, so
                // getOfflineAttendanceList returns it and doSync keeps it.
                int status = 0;
                if(newAttendId > 0)
                    status = 1;
                // Every value is bound as a string, and SQLite converts them for the INT columns.
                // A null attend date throws here and gives OfflineError.
                db.execSQL(queryInsert, new String[]{String.valueOf(attendance.getAttendId()), String.valueOf(attendance.getSectionId()), String.valueOf(attendance.getCollegeId()),
                        String.valueOf(attendance.getRegId()), String.valueOf(attendance.getAttendRoleId()), AppInfo.DBDateTimeFormat.format(attendance.getAttendDate()), String.valueOf(attendance.getAttendStatus()),
                        String.valueOf(status), attendance.getEventCode(), attendance.getSection_code(),
                        attendance.getAttend_hr(), attendance.getRemark(),
                        attendance.getEvent_role(),
                        attendance.getProgrammeName()
                });
                db.setTransactionSuccessful();
                result=OfflineInserted;
            }
        }
        catch (Exception ex)
        {

        }
        finally {
            // Commits only if setTransactionSuccessful was called. Otherwise the update or insert
            // is rolled back.
            db.endTransaction();
            db.close();
        }
        return result;
    }


    /**
     * Returns an empty list when tb_attendance is missing. A ParseException ends the read early
     * and returns the rows built so far.
     */
    public ArrayList<AttendanceObj> getAttendanceList(){

        ArrayList<AttendanceObj> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {

        //check Table Exist
            Cursor cursor =  db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='tb_attendance'", null);
            boolean isTableExists =  cursor.moveToNext();
            cursor.close();
            if(isTableExists) {
                // GROUP BY section_id gives one row per section, so several records for the same
                // section appear once. Dates are ordered by their stored text.
                String query = "SELECT * FROM tb_attendance GROUP BY section_id ORDER BY attend_date DESC";
                Cursor c = db.rawQuery(query, null);
                while (c.moveToNext()) {
                    AttendanceObj obj = new AttendanceObj();
                    obj.setAttendId(c.getInt(c.getColumnIndex("attend_id")));
                    obj.setEventCode(c.getString(c.getColumnIndex("event_code")));
                    obj.setSection_code(c.getString(c.getColumnIndex("section_code")));
                    obj.setSectionId(c.getInt(c.getColumnIndex("section_id")));
                    obj.setCollegeId(c.getInt(c.getColumnIndex("college_id")));
                    obj.setRegId(c.getInt(c.getColumnIndex("reg_id")));
                    obj.setAttendRoleId(c.getInt(c.getColumnIndex("attend_role_id")));
                    // Dates are parsed with the same format that doSync and addLocalAttendance use
                    // to write them.
                    obj.setAttendDate(AppInfo.DBDateTimeFormat.parse(c.getString(c.getColumnIndex("attend_date"))));
                    obj.setAttendStatus(c.getInt(c.getColumnIndex("attend_status")));
                    obj.setCreatedDate(AppInfo.DBDateTimeFormat.parse(c.getString(c.getColumnIndex("created_date"))));
                    obj.setSubmitStatus(c.getInt(c.getColumnIndex("submit_status")));
                    obj.setProgrammeName(c.getString(c.getColumnIndex("programme_name")));
                    obj.setAttend_hr(c.getString(c.getColumnIndex("attend_hr")));
                    obj.setRemark(c.getString(c.getColumnIndex("remark")));
                    obj.setEvent_role(c.getString(c.getColumnIndex("event_role")));
                    list.add(obj);
                }
                c.close();
            }
            // This close is reached only when no ParseException is thrown.
            db.close();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Marks every pending row (submit_status 0) as submitted. After this, getOfflineAttendanceList
     * returns nothing until new offline rows are added.
     */
    public void updateDatabaseToSubmitted(){
        SQLiteDatabase db = getWritableDatabase();

        try {

            //transaction
            db.beginTransaction();
            //check Table Exist
            Cursor cursor =  db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='tb_attendance'", null);
            boolean isAttendTableExists =  cursor.moveToNext();
            cursor.close();
            if (isAttendTableExists) {
                //update query
                String queryAttend = "UPDATE tb_attendance SET submit_status = ? WHERE submit_status = ?";
                // The update is conditional, so rows that are already 1 are left alone.
                db.execSQL(queryAttend,new Object[]{1,0});
            }
            // Also runs when the table is missing, and commits an empty transaction.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            db.endTransaction();
            db.close();
        }

    }

    /**
     * Returns the rows still waiting for submission, meaning rows with submit_status 0. These come
     * from addLocalAttendance with newAttendId 0 or less, or were kept by doSync.
     */
    public ArrayList<AttendanceObj> getOfflineAttendanceList() {

        ArrayList<AttendanceObj> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {

            //check Table Exist
            Cursor cursor =  db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='tb_attendance'", null);
            boolean isTableExists =  cursor.moveToNext();
            cursor.close();
            if(isTableExists) {
                // Matches exactly the rows that updateDatabaseToSubmitted later sets to 1.
                String query = "SELECT * FROM tb_attendance WHERE submit_status = ?";
                // The 0 is bound as the string "0", which SQLite compares as a number against the
                // INT column.
                Cursor c = db.rawQuery(query, new String[]{String.valueOf(0)});
                while (c.moveToNext()) {
                    AttendanceObj obj = new AttendanceObj();
                    obj.setAttendId(c.getInt(c.getColumnIndex("attend_id")));
                    obj.setEventCode(c.getString(c.getColumnIndex("event_code")));
                    obj.setSectionId(c.getInt(c.getColumnIndex("section_id")));

                    obj.setCollegeId(c.getInt(c.getColumnIndex("college_id")));
                    obj.setRegId(c.getInt(c.getColumnIndex("reg_id")));
                    obj.setAttendRoleId(c.getInt(c.getColumnIndex("attend_role_id")));
                    obj.setAttendDate(AppInfo.DBDateTimeFormat.parse(c.getString(c.getColumnIndex("attend_date"))));
                    obj.setAttendStatus(c.getInt(c.getColumnIndex("attend_status")));
                    obj.setCreatedDate(AppInfo.DBDateTimeFormat.parse(c.getString(c.getColumnIndex("created_date"))));
                    obj.setSubmitStatus(c.getInt(c.getColumnIndex("submit_status")));
                    obj.setProgrammeName(c.getString(c.getColumnIndex("programme_name")));
                    obj.setAttend_hr(c.getString(c.getColumnIndex("attend_hr")));
                    obj.setRemark(c.getString(c.getColumnIndex("remark")));
                    obj.setEvent_role(c.getString(c.getColumnIndex("event_role")));
                    list.add(obj);
                }
                c.close();
            }

        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return list;
    }



}
