/*
 * Stand-in for the maker's analytics library, which is not to be had here. It keeps the calls
 * that VGENExcelerator makes and sends nothing anywhere.
 */
package com.obretec.analyticsreporter;

/**
 * Stand-in analytics reporter: a {@code Runnable} whose {@code run()} reports nothing.
 */
public class AnalyticsReporter implements Runnable {

    /**
     * Creates a reporter for one event of an application.
     *
     * @param applicationName   the application's name
     * @param version           the application's version
     * @param event             the event to report
     */
    public AnalyticsReporter(String applicationName, String version, String event) {
    }

    /**
     * Sends nothing.
     */
    @Override
    public void run() {
    }
}
