/*
 * Writes messages to the wrapped PrintStream, joining the given parts with single spaces; log adds
 * a fixed prefix and logResults does not.
 */
package org.jenkinsci.plugins.prismacloud;

import java.io.PrintStream;

import org.apache.commons.lang.StringUtils;

public class Logger implements interfaces.Logger {

    PrintStream logger;

    public Logger(PrintStream logger)
    {
        this.logger = logger;
    }

    @Override
    public void log(String... message) {
        // Example: log("scan", "done") prints "[PRISMACLOUD] scan done".
        logger.println(String.format("[PRISMACLOUD] %s", StringUtils.join(message, " ")));
    }

    public void logResults(String... message) {
        logger.println(StringUtils.join(message, " "));
    }

}
