// Stand-in for Apache HttpCore's org.apache.http.HttpException (android-all has no such class; the
// httpcore jar would also duplicate android-all's org.apache.http.params classes).
package org.apache.http;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
