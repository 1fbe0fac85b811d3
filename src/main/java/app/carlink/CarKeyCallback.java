package app.carlink;

/**
 * The registry an OplusSdkProcessor reports to (ProcessorManager).
 */
public interface CarKeyCallback {
}
