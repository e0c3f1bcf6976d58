/*
 * Failure type for the JMS bridge. It carries an optional error code and a wrapped throwable, and
 * that throwable is kept in its own field rather than passed to the superclass. toString renders
 * the code, the wrapped throwable's text (or this exception's own text), and the wrapped stack
 * trace.
 */
package com.melsaro.ws.jms;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MercJMSException extends Exception {
    private static final long serialVersionUID = 1L;
    /**
     * Read by toString, getCause and getTrace. It is not passed to the superclass, so it is
     * reached only through these overrides.
     */
    Throwable parent;
    private String errorCode;

    // constructors
    public MercJMSException(Throwable t) {
        // With this constructor the message and error code both stay null.
        parent = t;
    }

    public MercJMSException(String message) {
        super(message);
    }

    public MercJMSException(String errorCode, String message, Throwable innerException) {
        super(message);
        this.errorCode = errorCode;
        parent = innerException;
    }

    // Methods for return the full error info
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Error Code: ").append(getErrorCode()).append("\r\n");
        if (this.parent == null) {
            // Used only when nothing is wrapped, and gives the class name and message.
            sb.append(super.toString()).append("\r\n");
        } else {
            sb.append(this.parent.toString()).append("\r\n");
        }
        sb.append(this.getTrace());
        return sb.toString();
    }

    public String getMessage() {
        return super.getMessage();
    }

    public Throwable getCause() {
        // When nothing is wrapped, this falls back to the standard cause. That is null unless
        // initCause was called, because no constructor sets it.
        return this.parent == null ? super.getCause() : this.parent;
    }

    private String getTrace() {
        // An exception with no wrapped throwable adds no trace text to toString.
        String stackTrace = "";
        if (this.parent == null) {
            return stackTrace;
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        parent.printStackTrace(pw);
        pw.flush();
        sw.flush();
        stackTrace = sw.toString();
        return stackTrace;
    }

    public String getErrorCode() {
        if (this.errorCode == null) {
            // This placeholder is shown for exceptions built without a code.
            return "[No Error Code]";
        } else {
            return this.errorCode;
        }
    }

}
