/*
 * Checks FellowDBUtil against real SQLite under Robolectric, one behaviour per test:
 * per-registrant files, sync replacement and rollback, point and college reads, code lookups,
 * offline attendance and version tracking. Each test expects to start from an empty database for
 * registrant 42. It fills that database through doSync or addLocalAttendance and reads it back
 * mostly through the public getters, so the assertions pin what a caller sees.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static utils.FellowDBExample.attendance;
import static utils.FellowDBExample.event;
import static utils.FellowDBExample.point;
import static utils.FellowDBExample.registrant;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import obj.AppInfo;
import obj.AttendanceObj;
import obj.EventDetailObj;
import obj.PointObj;
import obj.RegistrantObj;

@RunWith(RobolectricTestRunner.class)
public class FellowDBUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final RegistrantObj reg = registrant(42);
    /**
     * Uses the same id as reg, so attendance checked for reg is the data this instance holds.
     */
    private final FellowDBUtil db = new FellowDBUtil(context, 42);

    private static final Date EARLIER = new Date(1700000000000L);
    /**
     * LATER is 90,000,000 ms (25 hours) after EARLIER, which lets the ordering tests tell newest
     * from oldest; neither value carries milliseconds.
     */
    private static final Date LATER = new Date(1700090000000L);

    /**
     * Returns a mutable ArrayList because doSync takes ArrayList parameters.
     */
    @SafeVarargs
    private static <T> ArrayList<T> list(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private void sync(ArrayList<PointObj> points, ArrayList<EventDetailObj> events, ArrayList<AttendanceObj> attendance) {
        db.doSync(db.getWritableDatabase(), reg, points, events, attendance);
    }

    /**
     * Passes empty point and attendance lists, so this sync also clears any points stored earlier.
     */
    private void syncEvents(EventDetailObj... events) {
        sync(list(), list(events), list());
    }

    private List<Integer> sections(List<AttendanceObj> attendance) {
        List<Integer> sections = new ArrayList<>();
        for (AttendanceObj a : attendance)
            sections.add(a.getSectionId());
        return sections;
    }

    @Test
    public void eachRegistrantHasItsOwnDatabase() {
        sync(list(point(42, 3, "2023")), list(event(123, "Workshop")), list());
        // Opens the file for registrant 43, which must see none of registrant 42's points or
        // events.
        FellowDBUtil other = new FellowDBUtil(context, 43);
        assertTrue(other.getPointList().isEmpty());
        assertEquals(FellowDBUtil.AttendanceEventNotFound, other.ScanQRCode("X 123 Y", registrant(43))[0]);
        // Opening the other file leaves registrant 42's data in place.
        assertEquals("3", db.getCollegeIds());
    }

    @Test
    public void doSyncReplacesDataKeepsOfflineRowsAndRollsBackOnABadEvent() {
        sync(list(point(42, 3, "2023")), list(event(123, "Workshop")), list(attendance(1, 123, 42, EARLIER)));
        // An offline row for a section the server does not send, showing that such a row outlives
        // the next sync.
        db.addLocalAttendance(0, attendance(0, 200, 42, EARLIER));
        AttendanceObj broken = attendance(3, 789, 42, EARLIER);
        broken.setEventCode(null);
        // This sync replaces points, events and synced attendance; the row with a null event code
        // is dropped alone and does not stop the rest from committing.
        sync(list(point(42, 7, "2024")), list(event(456, "Update")), list(attendance(2, 456, 42, LATER), broken));

        assertEquals("7", db.getCollegeIds());
        assertEquals(FellowDBUtil.AttendanceEventNotFound, db.ScanQRCode("X 123 Y", reg)[0]);
        // Section 456 (LATER) comes before the kept offline section 200 (EARLIER), while the old
        // synced section 123 and the broken 789 are gone.
        assertEquals(Arrays.asList(456, 200), sections(db.getAttendanceList()));
        assertEquals(1, db.getAttendanceList().get(0).getSubmitStatus());
        assertEquals(Arrays.asList(200), sections(db.getOfflineAttendanceList()));

        // a NOT NULL event field left null rolls the whole sync back
        sync(list(point(42, 9, "2025")), list(event(999, null)), list());
        // Still 7, because the failed sync wrote none of its points.
        assertEquals("7", db.getCollegeIds());
        assertEquals(FellowDBUtil.AttendanceDuplicated, db.CheckSixDigit("456", reg)[0]);
        assertEquals(FellowDBUtil.AttendanceEventNotFound, db.CheckSixDigit("999", reg)[0]);
    }

    @Test
    public void getPointListReadsBackFieldsNewestCycleFirst() {
        assertTrue(db.getPointList().isEmpty());
        // The older cycle is stored first, yet getPointList returns the newer one at index 0.
        sync(list(point(42, 3, "2020-2022"), point(42, 7, "2023-2025")), list(), list());
        List<PointObj> points = db.getPointList();
        assertEquals(2, points.size());
        PointObj first = points.get(0);
        assertEquals("2023-2025", first.getCycleName());
        assertEquals(42, first.getRegId());
        assertEquals(12.5, first.getPassivePoint(), 0);
        assertEquals(30, first.getNonPassivePoint(), 0);
        assertEquals(7, first.getCollegeId());
        assertEquals("C7", first.getCollegeCode());
        assertEquals("College 7", first.getCollegeNameEng());
        assertEquals(1, first.getSpecialtyId());
        assertEquals("S1", first.getSpecialtyCode());
        assertEquals("Surgery", first.getSpecialtyNameEng());
        assertEquals("外科", first.getSpecialtyNameChi());
        assertEquals(2, first.getCmeCycleId());
        // The stored cycle date comes back equal to the Date passed in, to the millisecond.
        assertEquals(EARLIER, first.getCycleUpdatedDate());
        assertEquals("2020-2022", points.get(1).getCycleName());
    }

    @Test
    public void getCollegeIdsJoinsDistinctIds() {
        assertEquals("", db.getCollegeIds());
        // College 3 appears twice but is listed once.
        sync(list(point(42, 3, "2020"), point(42, 7, "2021"), point(42, 3, "2022")), list(), list());
        assertEquals("3,7", db.getCollegeIds());
    }

    @Test
    public void scanQRCodeFindsTheSectionInTheSecondPart() {
        syncEvents(event(123, "Workshop"));
        // The section comes from the second space-separated part, so "X 123 Y" finds section 123
        // and returns its full event at index 1.
        Object[] valid = db.ScanQRCode("X 123 Y", reg);
        assertEquals(FellowDBUtil.AttendanceValid, valid[0]);
        EventDetailObj event = (EventDetailObj) valid[1];
        assertEquals(1230, event.getEventId());
        assertEquals("E123", event.getEventCode());
        assertEquals("S123", event.getSectionCode());
        assertEquals("Workshop", event.getProgrammeName());
        assertEquals("P123", event.getProgrammeShortName());
        assertEquals("課程", event.getProgrammeNameChn());
        assertEquals("說明", event.getProgrammeDescChn());
        assertEquals(new Date(1700003600000L), event.getStartTime());
        assertEquals("Main hall", event.getVenueDesc());
        assertEquals("2 points", event.getEventWetherHavPointMsg());
        assertEquals("{\"3\":1}", event.getCollageScoreStatusJSON());

        // Two parts are not enough even though 123 is a synced section, and an unknown section
        // gives the same status.
        assertEquals(FellowDBUtil.AttendanceEventNotFound, db.ScanQRCode("X 123", reg)[0]);
        assertEquals(FellowDBUtil.AttendanceEventNotFound, db.ScanQRCode("X 124 Y", reg)[0]);
        // A non-numeric section part makes ScanQRCode return null instead of a status array, so a
        // caller has to check for null before indexing.
        assertNull(db.ScanQRCode("X abc Y", reg));

        db.addLocalAttendance(0, attendance(0, 123, 42, EARLIER));
        // Once registrant 42 has attendance for section 123, the scan reports a duplicate, but
        // registrant 43 can still scan that section.
        assertEquals(FellowDBUtil.AttendanceDuplicated, db.ScanQRCode("X 123 Y", reg)[0]);
        assertEquals(FellowDBUtil.AttendanceValid, db.ScanQRCode("X 123 Y", registrant(43))[0]);
    }

    @Test
    public void checkSixDigitReadsTheWholeCodeAsSection() {
        syncEvents(event(123, "Workshop"));
        // Leading zeros are dropped, so "000123" reads as section 123.
        Object[] found = db.CheckSixDigit("000123", reg);
        assertEquals(FellowDBUtil.AttendanceValid, found[0]);
        assertEquals("Workshop", ((EventDetailObj) found[1]).getProgrammeName());
        // Unlike the null from ScanQRCode, an empty or null code yields a status array holding
        // AttendanceEventNotFound.
        assertEquals(FellowDBUtil.AttendanceEventNotFound, db.CheckSixDigit("", reg)[0]);
        assertEquals(FellowDBUtil.AttendanceEventNotFound, db.CheckSixDigit(null, reg)[0]);
    }

    @Test
    public void addLocalAttendanceInsertsUpdatesOrRefuses() {
        assertEquals(FellowDBUtil.OfflineInserted, db.addLocalAttendance(0, attendance(0, 123, 42, EARLIER)));
        // Inserting with a nonzero id also returns OfflineInserted, but that row is not listed as
        // offline.
        assertEquals(FellowDBUtil.OfflineInserted, db.addLocalAttendance(77, attendance(0, 124, 42, EARLIER)));
        assertEquals(Arrays.asList(123), sections(db.getOfflineAttendanceList()));

        // A second id-0 row for section 123 is refused.
        assertEquals(FellowDBUtil.OfflineDuplicate, db.addLocalAttendance(0, attendance(0, 123, 42, EARLIER)));
        // A nonzero id for an offline section is written into the existing row, which stays in the
        // offline list with attendId 55.
        assertEquals(FellowDBUtil.OfflineUpdated, db.addLocalAttendance(55, attendance(0, 123, 42, EARLIER)));
        assertEquals(55, db.getOfflineAttendanceList().get(0).getAttendId());
        // Once the row has an id, another id for the same section is refused too.
        assertEquals(FellowDBUtil.OfflineDuplicate, db.addLocalAttendance(66, attendance(0, 123, 42, EARLIER)));

        AttendanceObj broken = attendance(0, 125, 42, EARLIER);
        broken.setEventCode(null);
        // The failed insert adds nothing, so only sections 123 and 124 remain.
        assertEquals(FellowDBUtil.OfflineError, db.addLocalAttendance(0, broken));
        assertEquals(2, db.getAttendanceList().size());
    }

    @Test
    public void getAttendanceListGivesOneRowPerSectionNewestFirst() {
        // Two rows share section 123, so three synced rows yield two sections, with 456 first
        // because its date is LATER.
        sync(list(), list(), list(attendance(1, 123, 42, EARLIER), attendance(2, 123, 42, EARLIER), attendance(3, 456, 42, LATER)));
        List<AttendanceObj> attendance = db.getAttendanceList();
        assertEquals(Arrays.asList(456, 123), sections(attendance));
        AttendanceObj newest = attendance.get(0);
        assertEquals(3, newest.getAttendId());
        assertEquals(LATER, newest.getAttendDate());
        assertEquals(LATER, newest.getCreatedDate());
        assertEquals("E456", newest.getEventCode());
        assertEquals("S456", newest.getSection_code());
        assertEquals("Programme 456", newest.getProgrammeName());
        assertEquals("Participant", newest.getEvent_role());

        db.addLocalAttendance(0, attendance(0, 789, 42, EARLIER));
        // The locally added section 789 is expected third, and it reads back with a created date.
        assertNotNull(db.getAttendanceList().get(2).getCreatedDate());
    }

    @Test
    public void updateDatabaseToSubmittedEmptiesTheOfflineList() {
        db.addLocalAttendance(0, attendance(0, 123, 42, EARLIER));
        db.addLocalAttendance(0, attendance(0, 124, 42, EARLIER));
        assertEquals(2, db.getOfflineAttendanceList().size());
        // Both id-0 rows leave the offline list, and the newest attendance row reports submit
        // status 1.
        db.updateDatabaseToSubmitted();
        assertTrue(db.getOfflineAttendanceList().isEmpty());
        assertEquals(1, db.getAttendanceList().get(0).getSubmitStatus());
    }

    @Test
    public void refreshDBDropsOnlyAttendance() {
        sync(list(point(42, 3, "2023")), list(event(123, "Workshop")), list(attendance(1, 123, 42, EARLIER)));
        db.refreshDB(false);
        assertEquals(1, db.getAttendanceList().size());
        // refreshDB(false) kept the synced row; true clears attendance while points and events
        // survive, so scanning section 123 is valid again rather than a duplicate.
        db.refreshDB(true);
        assertTrue(db.getAttendanceList().isEmpty());
        assertEquals("3", db.getCollegeIds());
        assertEquals(FellowDBUtil.AttendanceValid, db.ScanQRCode("X 123 Y", reg)[0]);
    }

    @Test
    public void getUpdateDBVersionTellsWhenTheVersionIsNew() {
        // A new database reports true and a second call reports false, so the first call records
        // AppInfo.DB_version.
        assertTrue(db.getUpdateDBVersion());
        assertFalse(db.getUpdateDBVersion());
        // A stored version other than AppInfo.DB_version counts as new again and is overwritten,
        // and an emptied table is treated the same way.
        db.getWritableDatabase().execSQL("UPDATE tb_db_version SET version_number = ?", new Object[]{"0"});
        assertTrue(db.getUpdateDBVersion());
        assertFalse(db.getUpdateDBVersion());
        db.getWritableDatabase().execSQL("DELETE FROM tb_db_version");
        assertTrue(db.getUpdateDBVersion());
        assertFalse(db.getUpdateDBVersion());
    }

    @Test
    public void upgradeFromVersion2AddsTheScoreStatusColumn() {
        // Builds, outside FellowDBUtil, the very file db will open, using the same name pattern
        // with "42" for the id.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(AppInfo.FellowDatabaseName.replace("{reg_id}", "42")), null);
        // This old tb_event has no column for the college score status JSON.
        old.execSQL("CREATE TABLE tb_event (event_id INT, section_id INT, event_code NVARCHAR, section_code NVARCHAR, programme_name NVARCHAR,"
                + " programme_short_name NVARCHAR, programme_name_chn NVARCHAR, programme_desc NVARCHAR, programme_desc_chn NVARCHAR, event_date DATETIME,"
                + " start_time DATETIME, end_time DATETIME, venue_name NVARCHAR, venue_desc NVARCHAR, section_objective NVARCHAR, event_hav_point_msg NVARCHAR)");
        old.execSQL("INSERT INTO tb_event VALUES (1, 123, 'E', 'S', 'Workshop', 'W', 'W', 'D', 'D',"
                + " '2024-01-01 09:00:00', '2024-01-01 09:00:00', '2024-01-01 10:00:00', 'Hall', 'Hall', 'O', '')");
        // Stores 2 as the file's SQLite user version, so db sees an older schema when it opens the
        // file.
        old.setVersion(2);
        // Closed before db opens the same file.
        old.close();

        Object[] found = db.ScanQRCode("X 123 Y", reg);
        assertEquals(FellowDBUtil.AttendanceValid, found[0]);
        // The row written before the upgrade is still found, and its new field reads null.
        assertNull(((EventDetailObj) found[1]).getCollageScoreStatusJSON());
    }
}
