/*
 * Carries one registrant's points for one college and cycle. doSync replaces all stored points
 * with the list it is given, and getPointList rebuilds these objects from the stored rows with
 * every field intact, including the Chinese specialty name and the cycle date.
 */
package obj;

import java.util.Date;

public class PointObj {

    private int regId;
    /**
     * Both point totals are doubles, so fractional values such as 12.5 survive the round trip.
     */
    private double passivePoint;
    private double nonPassivePoint;
    /**
     * getCollegeIds joins the distinct values of this field over all stored points with commas:
     * points for colleges 3, 7 and 3 give "3,7", and no points give an empty string.
     */
    private int collegeId;
    private String collegeCode;
    private String collegeNameEng;
    private int specialtyId;
    private String specialtyCode;
    private String specialtyNameEng;
    private String specialtyNameChi;
    private int cmeCycleId;
    /**
     * In the tests getPointList lists "2023-2025" before "2020-2022", although "2020-2022" was
     * stored first and both rows share cmeCycleId and cycleUpdatedDate.
     */
    private String cycleName;
    private Date cycleUpdatedDate;

    public int getRegId() {
        return regId;
    }

    public void setRegId(int regId) {
        this.regId = regId;
    }

    public double getPassivePoint() {
        return passivePoint;
    }

    public void setPassivePoint(double passivePoint) {
        this.passivePoint = passivePoint;
    }

    public double getNonPassivePoint() {
        return nonPassivePoint;
    }

    public void setNonPassivePoint(double nonPassivePoint) {
        this.nonPassivePoint = nonPassivePoint;
    }

    public int getCollegeId() {
        return collegeId;
    }

    public void setCollegeId(int collegeId) {
        this.collegeId = collegeId;
    }

    public String getCollegeCode() {
        return collegeCode;
    }

    public void setCollegeCode(String collegeCode) {
        this.collegeCode = collegeCode;
    }

    public String getCollegeNameEng() {
        return collegeNameEng;
    }

    public void setCollegeNameEng(String collegeNameEng) {
        this.collegeNameEng = collegeNameEng;
    }

    public int getSpecialtyId() {
        return specialtyId;
    }

    public void setSpecialtyId(int specialtyId) {
        this.specialtyId = specialtyId;
    }

    public String getSpecialtyCode() {
        return specialtyCode;
    }

    public void setSpecialtyCode(String specialtyCode) {
        this.specialtyCode = specialtyCode;
    }

    public String getSpecialtyNameEng() {
        return specialtyNameEng;
    }

    public void setSpecialtyNameEng(String specialtyNameEng) {
        this.specialtyNameEng = specialtyNameEng;
    }

    public String getSpecialtyNameChi() {
        return specialtyNameChi;
    }

    public void setSpecialtyNameChi(String specialtyNameChi) {
        this.specialtyNameChi = specialtyNameChi;
    }

    public int getCmeCycleId() {
        return cmeCycleId;
    }

    public void setCmeCycleId(int cmeCycleId) {
        this.cmeCycleId = cmeCycleId;
    }

    public String getCycleName() {
        return cycleName;
    }

    public void setCycleName(String cycleName) {
        this.cycleName = cycleName;
    }

    public Date getCycleUpdatedDate() {
        return cycleUpdatedDate;
    }

    public void setCycleUpdatedDate(Date cycleUpdatedDate) {
        this.cycleUpdatedDate = cycleUpdatedDate;
    }

}
