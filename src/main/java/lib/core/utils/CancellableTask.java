package lib.core.utils;

/**
 * A task that runs its steps one at a time and can be canceled. A step runs on its own thread while
 * the caller waits on the task's monitor: the wait ends when the step ends, when the task is
 * canceled, or when anyone else notifies the monitor. A wait cut short interrupts the step.
 */
public class CancellableTask {
    private boolean canceled = false;

    public abstract static class TaskStep<T> {
        protected abstract T perform() throws InterruptedException;
    }

    public synchronized void cancel() {
        canceled = true;
        notifyAll();
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }

    /**
     * @return the step's result, or null when the wait was cut short
     */
    public <T> T runStep(final TaskStep<T> step) throws InterruptedException {
        final Object[] result = new Object[1];
        final boolean[] ended = new boolean[]{false};
        final Thread stepThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Object value = null;
                try {
                    value = step.perform();
                } catch (final InterruptedException e) {
                    // cut short by the task
                } finally {
                    synchronized (CancellableTask.this) {
                        result[0] = value;
                        ended[0] = true;
                        CancellableTask.this.notifyAll();
                    }
                }
            }
        });

        synchronized (this) {
            // The step can only report its end once this thread waits and so frees the monitor.
            stepThread.start();
            wait();

            if (!ended[0]) {
                stepThread.interrupt();
                return null;
            }
            @SuppressWarnings("unchecked") final T value = (T) result[0];
            return value;
        }
    }
}
