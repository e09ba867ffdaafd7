/* Backend replacement (stand-in for the app's server, not shipped): an error reply {"code","msg"}. */
package stubserver;

public class ApiException extends Exception {
    public final String code;

    public ApiException(String code, String msg) {
        super(msg);
        this.code = code;
    }
}
