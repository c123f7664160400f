/*
 * Receives exceptions from RNExceptionHandler instead of leaving them pending there.
 */
package optional.rn;

public interface ExceptionListener {
    void onException(Exception e);
}
