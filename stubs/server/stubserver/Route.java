/* Backend replacement (stand-in for the app's server, not shipped): one API call handler. */
package stubserver;

public interface Route {
    /** The result becomes "data" of a {"code":"000000"} reply; a {@link Raw} is sent as is. */
    Object handle(Request req) throws ApiException;
}
