package ad.placement;

/**
 * Task callbacks. A task calls onTaskStart, then onResult or onError, then onTaskComplete once
 * (also on failure, with a status other than 0). The defaults chain so that the method an
 * implementer overrides is reached: onTaskComplete -> onComplete -> onFinish, onResult -> onSuccess.
 */
public interface CorTaskListener<T> {

    default void onTaskStart(CorTaskSign sign) {
    }

    default void onTaskComplete(CorTaskSign sign) {
        onComplete(sign);
    }

    default void onComplete(CorTaskSign sign) {
        onFinish(sign);
    }

    default void onFinish(CorTaskSign sign) {
    }

    default void onResult(T result) {
        onSuccess(result);
    }

    default void onSuccess(T result) {
    }

    default void onError(String message) {
    }

    default void onTaskCancel() {
    }
}
