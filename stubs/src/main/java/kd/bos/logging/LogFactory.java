/*
 * Stand-in for the host platform's LogFactory: logs go to standard error. Leaves out levels,
 * appenders and configuration.
 */
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> owner) {
        return (message, throwable) -> {
            System.err.println("ERROR " + owner.getName() + " " + message + throwable);
        };
    }
}
