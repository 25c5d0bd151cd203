package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * Writes the stack trace of an uncaught exception to a file in the given directory, then hands the
 * exception on to the handler that was the default before this one.
 */
public class CustomizedExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final String directory;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CustomizedExceptionHandler(final String directory) {
        this.directory = directory;
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(final Thread t, final Throwable e) {
        try (Writer writer = new FileWriter(new File(directory, "stacktrace-" + System.currentTimeMillis() + ".txt"))) {
            e.printStackTrace(new PrintWriter(writer));
        } catch (final IOException ignored) {
            // the directory can't be written: nothing more to do here
        }

        if (previousHandler != null) {
            previousHandler.uncaughtException(t, e);
        }
    }
}
