package org.melrevia.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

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

        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);

            String line;
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream(), charset));
            BufferedReader stdError = new BufferedReader(new InputStreamReader(process.getErrorStream(), charset));
            // Standard error is drained on a thread of its own, so a command that fills the error
            // pipe before it ends standard output does not block.
            CompletableFuture<String> errors = CompletableFuture.supplyAsync(
                    () -> stdError.lines().collect(Collectors.joining()), task -> new Thread(task).start());

            // readLine strips line breaks, so output lines are joined without separators: "a\nb"
            // becomes "ab".
            while (Objects.nonNull(line = stdInput.readLine())) {
                writer.write(line);
            }

            // Standard error is appended only after standard output reaches end of stream.
            writer.write(errors.join());
        } catch (IOException e) {
            // A failed read, such as an unknown charset, leaves no command running with open pipes.
            if (Objects.nonNull(process)) {
                process.destroy();
            }
            throw new RuntimeException(e);
        }
        return writer.toString();
    }
}
