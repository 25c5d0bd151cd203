package lib.core.utils;

public final class CommonUtils {
    private CommonUtils() {
    }

    public static boolean isEmpty(final String string) {
        return string == null || string.isEmpty();
    }

    /**
     * Null-safe equals: two nulls are equal.
     */
    public static boolean areEqual(final Object first, final Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Waits until the monitor, which the caller holds, is notified. An interrupt ends the wait and
     * stays set on the thread.
     */
    public static void waitOn(final Object monitor) {
        try {
            monitor.wait();
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
