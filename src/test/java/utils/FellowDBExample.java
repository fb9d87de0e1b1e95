/*
 * Walks FellowDBUtil through one registrant's session: sync server data, read points, look up
 * events by QR code and six-digit code, record an attendance offline, then mark it submitted. Each
 * step reads what the step before stored, so the order of calls matters. The static builders make
 * field values follow from their arguments, so tests can predict what comes back.
 */
package utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import obj.AttendanceObj;
import obj.EventDetailObj;
import obj.PointObj;
import obj.RegistrantObj;

/**
 * The library's start, as a caller uses it: run with mvn -B test -Dtest=FellowDBExample.
 * Its builders fill the data objects that the tests pass in too.
 */
@RunWith(RobolectricTestRunner.class)
public class FellowDBExample {

    static RegistrantObj registrant(int regId) {
        RegistrantObj reg = new RegistrantObj();
        reg.setRegId(regId);
        return reg;
    }

    /**
     * Every field except the ids and the cycle name is fixed, and the college code and name follow
     * the id, so collegeId 3 gives "C3" and "College 3".
     */
    static PointObj point(int regId, int collegeId, String cycleName) {
        PointObj point = new PointObj();
        point.setRegId(regId);
        point.setPassivePoint(12.5);
        point.setNonPassivePoint(30);
        point.setCollegeId(collegeId);
        point.setCollegeCode("C" + collegeId);
        point.setCollegeNameEng("College " + collegeId);
        point.setSpecialtyId(1);
        point.setSpecialtyCode("S1");
        point.setSpecialtyNameEng("Surgery");
        point.setSpecialtyNameChi("外科");
        point.setCmeCycleId(2);
        point.setCycleName(cycleName);
        // A multiple of 1000 ms, so it survives the seconds-only stored date format unchanged.
        point.setCycleUpdatedDate(new Date(1700000000000L));
        return point;
    }

    /**
     * Everything derives from sectionId, so section 123 gives eventId 1230, event code "E123",
     * section code "S123" and short name "P123".
     */
    static EventDetailObj event(int sectionId, String programmeName) {
        EventDetailObj event = new EventDetailObj();
        event.setEventId(sectionId * 10);
        event.setSectionId(sectionId);
        event.setEventCode("E" + sectionId);
        event.setSectionCode("S" + sectionId);
        event.setProgrammeName(programmeName);
        event.setProgrammeShortName("P" + sectionId);
        event.setProgrammeNameChn("課程");
        event.setProgrammeDesc("Description");
        event.setProgrammeDescChn("說明");
        event.setEventDate(new Date(1700000000000L));
        event.setStartTime(new Date(1700003600000L));
        event.setEndTime(new Date(1700007200000L));
        event.setVenueName("Hall");
        event.setVenueDesc("Main hall");
        event.setSectionObjective("Objective");
        event.setEventWetherHavPointMsg("2 points");
        event.setCollageScoreStatusJSON("{\"3\":1}");
        return event;
    }

    /**
     * Uses the same "E" and "S" codes as event(), so attendance rows line up with their events;
     * createdDate copies attendDate, and collegeId is always 3.
     */
    static AttendanceObj attendance(int attendId, int sectionId, int regId, Date attendDate) {
        AttendanceObj attendance = new AttendanceObj();
        attendance.setAttendId(attendId);
        attendance.setSectionId(sectionId);
        attendance.setCollegeId(3);
        attendance.setRegId(regId);
        attendance.setAttendRoleId(1);
        attendance.setAttendDate(attendDate);
        attendance.setAttendStatus(1);
        attendance.setCreatedDate(attendDate);
        attendance.setEventCode("E" + sectionId);
        attendance.setSection_code("S" + sectionId);
        attendance.setAttend_hr("2");
        attendance.setRemark("");
        attendance.setEvent_role("Participant");
        attendance.setProgrammeName("Programme " + sectionId);
        return attendance;
    }

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        RegistrantObj reg = registrant(42);
        // Opens the database file for registrant 42, whose name comes from
        // AppInfo.FellowDatabaseName.
        FellowDBUtil db = new FellowDBUtil(context, reg.getRegId());

        // Stores two point rows, events for sections 123 and 456, and one synced attendance for
        // section 456.
        db.doSync(db.getWritableDatabase(), reg,
                new ArrayList<>(Arrays.asList(point(42, 3, "2023-2025"), point(42, 7, "2020-2022"))),
                new ArrayList<>(Arrays.asList(event(123, "Airway workshop"), event(456, "Trauma update"))),
                new ArrayList<>(Arrays.asList(attendance(9001, 456, 42, new Date(1700000000000L)))));

        for (PointObj point : db.getPointList())
            System.out.println("points " + point.getCycleName() + " " + point.getCollegeCode() + ": passive " + point.getPassivePoint() + ", non-passive " + point.getNonPassivePoint());
        System.out.println("college ids: " + db.getCollegeIds());

        // The second part, 123, names a synced section with no attendance yet, so the status is
        // AttendanceValid.
        Object[] scan = db.ScanQRCode("CME 123 2024", reg);
        System.out.println("ScanQRCode: status " + scan[0] + ", " + ((EventDetailObj) scan[1]).getProgrammeName());
        // Reads as section 456, which the synced attendance already covers for registrant 42, so
        // the status is AttendanceDuplicated.
        Object[] six = db.CheckSixDigit("000456", reg);
        System.out.println("CheckSixDigit: status " + six[0] + ", " + ((EventDetailObj) six[1]).getProgrammeName());

        // Attendance id 0 records section 123 as not yet submitted, which is why the offline list
        // below shows this row.
        System.out.println("addLocalAttendance: " + db.addLocalAttendance(0, attendance(0, 123, 42, new Date())));
        for (AttendanceObj a : db.getOfflineAttendanceList())
            System.out.println("offline: section " + a.getSectionId() + " " + a.getProgrammeName() + ", created " + a.getCreatedDate());

        // Must come after the offline rows are read, since it empties that list; afterwards every
        // attendance row reports submit status 1.
        db.updateDatabaseToSubmitted();
        for (AttendanceObj a : db.getAttendanceList())
            System.out.println("attendance: section " + a.getSectionId() + " " + a.getProgrammeName() + ", submit status " + a.getSubmitStatus());
    }
}
