/*
 * Carries one event section that doSync stores and that ScanQRCode and CheckSixDigit return as the
 * second element of their result when a section is found. A code's number is compared with
 * sectionId, so "X 123 Y" finds the event with sectionId 123 even though its eventId is 1230.
 */
package obj;

import java.util.Date;

public class EventDetailObj {

    private int eventId;
    /**
     * ScanQRCode reads this id from the second space-separated part of its code, and CheckSixDigit
     * reads it from the whole code. So "X 123 Y" and "000123" both find section 123, and leading
     * zeros do not matter.
     */
    private int sectionId;
    private String eventCode;
    private String sectionCode;
    /**
     * Must not be null: a doSync given an event with a null name fails and leaves points, events
     * and attendance as they were before that sync.
     */
    private String programmeName;
    private String programmeShortName;
    private String programmeNameChn;
    private String programmeDesc;
    private String programmeDescChn;
    /**
     * Dates are written in AppInfo.DBDateTimeFormat, which keeps whole seconds, so a Date read
     * back equals the one passed in only when it carries no milliseconds.
     */
    private Date eventDate;
    private Date startTime;
    private Date endTime;
    private String venueName;
    private String venueDesc;
    private String sectionObjective;
    /**
     * Kept in the column event_hav_point_msg.
     */
    private String eventWetherHavPointMsg;
    /**
     * Stored as given, and reads back null for events kept in a database upgraded from version 2,
     * whose tb_event had no column for it.
     */
    private String collageScoreStatusJSON;

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public String getEventCode() {
        return eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public String getSectionCode() {
        return sectionCode;
    }

    public void setSectionCode(String sectionCode) {
        this.sectionCode = sectionCode;
    }

    public String getProgrammeName() {
        return programmeName;
    }

    public void setProgrammeName(String programmeName) {
        this.programmeName = programmeName;
    }

    public String getProgrammeShortName() {
        return programmeShortName;
    }

    public void setProgrammeShortName(String programmeShortName) {
        this.programmeShortName = programmeShortName;
    }

    public String getProgrammeNameChn() {
        return programmeNameChn;
    }

    public void setProgrammeNameChn(String programmeNameChn) {
        this.programmeNameChn = programmeNameChn;
    }

    public String getProgrammeDesc() {
        return programmeDesc;
    }

    public void setProgrammeDesc(String programmeDesc) {
        this.programmeDesc = programmeDesc;
    }

    public String getProgrammeDescChn() {
        return programmeDescChn;
    }

    public void setProgrammeDescChn(String programmeDescChn) {
        this.programmeDescChn = programmeDescChn;
    }

    public Date getEventDate() {
        return eventDate;
    }

    public void setEventDate(Date eventDate) {
        this.eventDate = eventDate;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getVenueName() {
        return venueName;
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    public String getVenueDesc() {
        return venueDesc;
    }

    public void setVenueDesc(String venueDesc) {
        this.venueDesc = venueDesc;
    }

    public String getSectionObjective() {
        return sectionObjective;
    }

    public void setSectionObjective(String sectionObjective) {
        this.sectionObjective = sectionObjective;
    }

    public String getEventWetherHavPointMsg() {
        return eventWetherHavPointMsg;
    }

    public void setEventWetherHavPointMsg(String eventWetherHavPointMsg) {
        this.eventWetherHavPointMsg = eventWetherHavPointMsg;
    }

    public String getCollageScoreStatusJSON() {
        return collageScoreStatusJSON;
    }

    public void setCollageScoreStatusJSON(String collageScoreStatusJSON) {
        this.collageScoreStatusJSON = collageScoreStatusJSON;
    }

}
