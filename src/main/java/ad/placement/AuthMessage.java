package ad.placement;

/**
 * An app-level message; AppBase hands it to onAuthEvent.
 */
public class AuthMessage extends AppMessage {

    public AuthMessage() {
    }

    public AuthMessage(int id, Object data) {
        super(id, data);
    }
}
