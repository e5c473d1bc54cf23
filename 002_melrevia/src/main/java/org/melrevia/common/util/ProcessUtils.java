package org.melrevia.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Objects;

public final class ProcessUtils {

    /**
     * execute a command through {@link Runtime#exec(String[])} method
     *
     * @param command  the command, passed as a single element
     * @param charset  character encoding
     * @return command execute result
     */
    public static String execute(String command, String charset) {
        // The whole string is the program name; it is not split on spaces, so arguments need the
        // array form.
        return execute(new String[] {command}, charset);
    }

    /**
     * execute command line through {@link Runtime#exec(String[])} method;
     * standard output is followed by standard error in the result
     *
     * @param command  each command element
     * @param charset  character encoding
     * @return command execute result
     */
    public static String execute(String[] command, String charset) {
        Writer writer = new StringWriter();

        try {
            Process process = Runtime.getRuntime().exec(command);

            String line;
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream(), charset));
            BufferedReader stdError = new BufferedReader(new InputStreamReader(process.getErrorStream(), charset));

            // readLine strips line breaks, so output lines are joined without separators: "a\nb"
            // becomes "ab".
            while (Objects.nonNull(line = stdInput.readLine())) {
                writer.write(line);
            }

            // Standard error is read only after standard output reaches end of stream.
            while (Objects.nonNull(line = stdError.readLine())) {
                writer.write(line);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return writer.toString();
    }
}
