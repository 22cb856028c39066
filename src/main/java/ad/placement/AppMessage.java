package ad.placement;

/**
 * A bus message: an R.id message id and an optional payload. getWhat and getMsgId read the
 * same id as getId; setWhat sets it.
 */
public class AppMessage {

    private int id;
    private Object data;

    public AppMessage() {
    }

    public AppMessage(int id, Object data) {
        this.id = id;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public int getWhat() {
        return id;
    }

    public int getMsgId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setWhat(int id) {
        this.id = id;
    }

    public Object getData() {
        return data;
    }
}
