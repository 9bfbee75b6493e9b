package app.ui;

/**
 * Connection-failure callback with an empty handler, so a failure causes no reaction here.
 */
public final class NoOpCallback implements v0.ConnectionFailureListener {
    @Override public final void onConnectionFailed(u0.ConnectionStatus status) { }
}
