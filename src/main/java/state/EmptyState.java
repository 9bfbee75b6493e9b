package state;

/**
 * The state with no parent: ParcelableState.EMPTY_STATE.
 */
public final class EmptyState extends ParcelableState {
}
