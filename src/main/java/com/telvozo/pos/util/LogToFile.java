/*
 * Appends a timestamped level and message line plus the stack trace to kitchen.log in the working
 * directory; synchronized so concurrent entries don't interleave, and a failed write only prints
 * to standard error.
 */
package com.telvozo.pos.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class LogToFile {

    public static synchronized void log(String level, String message, Exception ex) {
        try (PrintWriter out = new PrintWriter(new FileWriter("kitchen.log", true))) {
            out.println(new Date() + " " + level + " " + (message == null ? "" : message));
            ex.printStackTrace(out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
