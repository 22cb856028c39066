package ad.placement;

/**
 * Told once when a native ad card is first shown.
 */
public interface CardEventCallback {
    void onCardShown(AdSlot slot);
}
