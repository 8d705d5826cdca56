/*
 * Stand-in for the host platform's Log: only the error call the code makes.
 */
package kd.bos.logging;

public interface Log {

    void error(String message, Throwable throwable);
}
