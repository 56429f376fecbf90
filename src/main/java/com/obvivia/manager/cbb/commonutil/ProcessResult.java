/*
 * Mutable holder for a return code and two output strings.
 */
package com.obvivia.manager.cbb.commonutil;

public class ProcessResult {
    /**
     * Stays -1 until setReturnValue is called; both outputs start as empty strings, not null.
     */
    private int returnValue = -1;

    private String stdOutputString = "";

    private String errOutputString = "";

    public int getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(int retValue) {
        this.returnValue = retValue;
    }

    public String getStdOutputString() {
        return stdOutputString;
    }

    public void setStdOutputString(String stdOutputString) {
        this.stdOutputString = stdOutputString;
    }

    public String getErrOutputString() {
        return errOutputString;
    }

    public void setErrOutputString(String errOutputString) {
        this.errOutputString = errOutputString;
    }

}
