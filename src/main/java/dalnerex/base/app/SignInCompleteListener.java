/*
 * Forwards completion of a Firebase sign-in task to the app's onSignInComplete, together with the
 * FirebaseAuth instance captured when sign-in began.
 */
package dalnerex.base.app;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

public final class SignInCompleteListener implements OnCompleteListener {
    public final AppBase app;
    public final FirebaseAuth auth;
    public SignInCompleteListener(AppBase app, FirebaseAuth auth) {
        this.app = app;
        this.auth = auth;
    }

    @Override
    public final void onComplete( Task task) {
        app.onSignInComplete(auth, task);
    }
}
