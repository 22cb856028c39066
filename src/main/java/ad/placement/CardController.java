package ad.placement;

/**
 * Controls a native ad card; the placements return none by default.
 */
public interface CardController {
}
