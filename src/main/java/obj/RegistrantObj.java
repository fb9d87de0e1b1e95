/*
 * Carries only the registrant id that attendance checks compare against.
 */
package obj;

public class RegistrantObj {

    private int regId;

    public int getRegId() {
        return regId;
    }

    public void setRegId(int regId) {
        this.regId = regId;
    }

}
