/*
 * Carries one attendance row between the caller and FellowDBUtil: doSync and addLocalAttendance
 * take these in, while getAttendanceList and getOfflineAttendanceList build them from stored rows.
 * It holds no logic, so every rule about the fields comes from how FellowDBUtil stores and reads
 * them.
 */
package obj;

import java.util.Date;

public class AttendanceObj {

    private int attendId;
    /**
     * Attendance is keyed by section: getAttendanceList returns one row per section, newest
     * attendDate first, and a registrant who already has a row for a section gets
     * AttendanceDuplicated when scanning that section again.
     */
    private int sectionId;
    private int collegeId;
    /**
     * The duplicate check is per registrant, so a row for registrant 42 does not block registrant
     * 43 on the same section.
     */
    private int regId;
    private int attendRoleId;
    private Date attendDate;
    private int attendStatus;
    private Date createdDate;
    /**
     * Reads back as 1 for rows that came through doSync, and for local rows after
     * updateDatabaseToSubmitted.
     */
    private int submitStatus;
    /**
     * Stored in a NOT NULL column: a null value makes addLocalAttendance return OfflineError, and
     * within doSync only that row is dropped while the rest of the sync commits.
     */
    private String eventCode;
    private String section_code;
    private String attend_hr;
    private String remark;
    private String event_role;
    private String programmeName;

    public int getAttendId() {
        return attendId;
    }

    public void setAttendId(int attendId) {
        this.attendId = attendId;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public int getCollegeId() {
        return collegeId;
    }

    public void setCollegeId(int collegeId) {
        this.collegeId = collegeId;
    }

    public int getRegId() {
        return regId;
    }

    public void setRegId(int regId) {
        this.regId = regId;
    }

    public int getAttendRoleId() {
        return attendRoleId;
    }

    public void setAttendRoleId(int attendRoleId) {
        this.attendRoleId = attendRoleId;
    }

    public Date getAttendDate() {
        return attendDate;
    }

    public void setAttendDate(Date attendDate) {
        this.attendDate = attendDate;
    }

    public int getAttendStatus() {
        return attendStatus;
    }

    public void setAttendStatus(int attendStatus) {
        this.attendStatus = attendStatus;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public int getSubmitStatus() {
        return submitStatus;
    }

    public void setSubmitStatus(int submitStatus) {
        this.submitStatus = submitStatus;
    }

    public String getEventCode() {
        return eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public String getSection_code() {
        return section_code;
    }

    public void setSection_code(String section_code) {
        this.section_code = section_code;
    }

    public String getAttend_hr() {
        return attend_hr;
    }

    public void setAttend_hr(String attend_hr) {
        this.attend_hr = attend_hr;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getEvent_role() {
        return event_role;
    }

    public void setEvent_role(String event_role) {
        this.event_role = event_role;
    }

    public String getProgrammeName() {
        return programmeName;
    }

    public void setProgrammeName(String programmeName) {
        this.programmeName = programmeName;
    }

}
