package ad.placement;

/**
 * Describes one finished task run: its name, its status (0 = success) and where its data came
 * from ("local" = the device, "net" = the network).
 */
public class CorTaskSign {

    private final String taskName;
    private final int status;
    private final String source;

    public CorTaskSign(String taskName, int status, String source) {
        this.taskName = taskName;
        this.status = status;
        this.source = source;
    }

    public String getTaskName() {
        return taskName;
    }

    public int getStatus() {
        return status;
    }

    public String getSource() {
        return source;
    }
}
