/*
 * Builds and starts a logcat process in time format, adding a -b option for any buffer other than
 * "main"; for "events" the arguments are logcat -v time -b events.
 */
package app.logcat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LogcatCommands {

    public static List<String> buildLogcatArguments(String bufferName) {
        List<String> commands = new ArrayList<>(Arrays.asList("logcat", "-v", "time"));
        if (!bufferName.equals("main")) {
            commands.add("-b");
            commands.add(bufferName);
        }
        return commands;
    }

    public static Process startLogcat(String bufferName) throws IOException {
        return new ProcessBuilder(buildLogcatArguments(bufferName)).start();
    }

}
