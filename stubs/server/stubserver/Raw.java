/* Backend replacement (stand-in for the app's server, not shipped): a reply sent as is (HTML, PNG). */
package stubserver;

public class Raw {
    public final String contentType;
    public final byte[] body;

    public Raw(String contentType, byte[] body) {
        this.contentType = contentType;
        this.body = body;
    }
}
