// Stand-in for a play-services sign-in coordinator: the callback it reports to.
package gmsinternal;

public final class SignInCoordinator {
    public interface Callback {
        void onSignInFailed(gmscommon.ConnectionOutcome outcome);
    }

    public final Callback callback;

    public SignInCoordinator(Callback callback) {
        this.callback = callback;
    }
}
