/*
 * Adds raw JSON reporting, a session id, login and logout to the public reporter and its
 * lifecycle; EventReporterSession throws AlreadyLoggedInException when a login processor is
 * already present.
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IEventReporter;

public interface IEventReporterSession extends IEventReporter, SessionLifecycle
{
    public void reportJson(String eventJson) throws IEventReporter.EventReportException;

    public String getSessionId();

    public void login(long userInitTimestamp, String userId) throws AlreadyLoggedInException;

    public void logout() throws IEventReporter.EventReportException;
    
    public class AlreadyLoggedInException extends Exception {

        public AlreadyLoggedInException (String message) {
            super(message);
        }

        private static final long serialVersionUID = 1L;
    }
}
