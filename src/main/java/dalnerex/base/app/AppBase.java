/*
 * Serves as the application base: on create it stores itself as the shared instance, initialises
 * Prefs and a package-derived number, builds the component, registers with EventBus and for
 * default-network changes, then lets subclasses declare modules and services before an
 * AppOpenManager is created. Module configs from getModuleConfigs are handed to the component's
 * ModuleRegistry, which builds each one either right away or on its first getModule. Messages
 * posted through EventBus reach handleGlobalMessage on the main thread. There a sign-in success
 * message starts Firebase Google sign-in, and other auth or navigation messages go to the subclass
 * hooks. Subscription state and a launch time are kept in Prefs.
 */
package dalnerex.base.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import com.AppOpenManager;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ad.placement.AppComponent;
import ad.placement.AppMessage;
import ad.placement.AuthMessage;
import io.reactivex.Observable;
import ultra.vpn.ss.fre.R;
import ad.placement.ModuleConfig;
import ad.placement.NavigationMessage;
import ad.placement.Prefs;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class AppBase extends Application {

    /**
     * Set at the start of onCreate, so getInstance returns null until Application.onCreate has
     * run.
     */
    public static AppBase instance;
    public Context appContext;
    /**
     * Written from the ConnectivityManager callback thread and read from others, hence volatile;
     * stays false until the first capabilities callback arrives.
     */
    public volatile boolean connected;
    public boolean ready = false;
    public AppComponent component;
    public AppOpenManager appOpenManager;
    /**
     * Filled by computePackageHash during initApp and stays 0 before that.
     */
    public int packageHash = 0;

    public static AppBase getInstance() {
        synchronized (AppBase.class) {
            return instance;
        }
    }

    /**
     * On success it only reads the current user and discards it; a failed task is ignored.
     */
    private void handleSignInTask(FirebaseAuth auth, Task task) {
        if (task.isSuccessful()) {
            auth.getCurrentUser();
        }
    }

    public void initApp() {
        // Prefs is initialised before anything else so later startup steps and modules can read
        // it.
        Prefs.getInstance(this).init();
        this.computePackageHash();
    }

    public void recordLaunchTime() {
        Prefs.put("F_R", System.currentTimeMillis());
    }

    public void postCode(int code) {
        // The id travels in an AuthMessage, so handleGlobalMessage passes it to onAuthEvent unless
        // it equals msg_sign_in_success, which instead starts Google sign-in with the message
        // data.
        AppMessage event = new AuthMessage();
        event.setId(code);
        EventBus.getDefault().post(event);
    }

    public void postDelayed(int code, long delayMillis) {

        final int msgId = code;
        // Observable.timer emits one value after the delay on RxJava's computation scheduler; the
        // post happens in onNext, and the MAIN thread mode of handleGlobalMessage moves delivery
        // back to the main thread.
        Observable.timer(delayMillis, TimeUnit.MILLISECONDS).subscribe(new Observer<Long>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Long aLong) {
                AppMessage event = new AuthMessage();
                event.setId(msgId);
                EventBus.getDefault().post(event);

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    public void postEvent(AppMessage event) {
        EventBus.getDefault().post(event);
    }

    public void setSubscribed(boolean on) {

        Prefs.put("SUBS_ON", on);
    }

    public abstract void onNavigationEvent(NavigationMessage message);
    public abstract void onAuthEvent(AuthMessage message);
    public AppComponent createComponent() {
        return new AppComponent(this);
    }

    public void onConfigUpdated() {
    }

    public final void signInWithGoogle(String idToken) {
        // Only the ID token is supplied and the access token argument is null; the result comes
        // back through SignInCompleteListener and onSignInComplete to handleSignInTask.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        final FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signInWithCredential(credential).addOnCompleteListener(new SignInCompleteListener(this, auth));
    }

    final protected void onSignInComplete(FirebaseAuth auth, Task task) {
        this.handleSignInTask(auth, task);
    }

    public AppOpenManager getAppOpenManager() {
        return appOpenManager;
    }


    /**
     * EventBus also delivers every AppMessage here on a background thread, and the body does
     * nothing with it.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void handleBackgroundMessage(AppMessage event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGlobalMessage(AppMessage event) {

        // A sign-in success message must carry the ID token as String data or the cast fails;
        // AppMessage types other than these two are dropped.
        if (event instanceof AuthMessage) {
            if (event.getId() == R.id.msg_sign_in_success) {
                this.signInWithGoogle((String) event.getData());
            } else {
                this.onAuthEvent ((AuthMessage) event);
            }
        } else if (event instanceof NavigationMessage) {
            this.onNavigationEvent ((NavigationMessage) event);
        }

    }

    public Context getAppContext() {
        return appContext;
    }

    public ModuleRegistry getModuleRegistry() {
        return component.getModuleRegistry();
    }

    public abstract ArrayList<ModuleConfig> getModuleConfigs();

    public int getPackageHash() {
        return this.packageHash;
    }

    public AppModule getModule(String name) {
        return getModuleRegistry().getModule(name);
    }

    /**
     * Final so subclasses react through onConfigUpdated, which runs after the framework has
     * handled the change.
     */
    @Override
    final public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onConfigUpdated();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Any exception from startup is printed and swallowed, so the app keeps running with
        // whatever steps finished; for example if setupModules throws, no modules are loaded and
        // appOpenManager stays null.
        try {
            AppBase.instance = this;
            this.initApp();
            this.initialize();
            this.onInitialized();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void setupModules() throws Exception;

    public abstract void setupServices() throws Exception;

    public void initialize() throws Exception {

        // The component must exist before loadAllModules reads its registry, and registering with
        // EventBus before modules load lets messages they post reach this object.
        this.component = this.createComponent();
        EventBus.getDefault().register(this);
        this.registerNetworkCallback();
        this.setupModules();
        this.loadAllModules();
        this.setupServices();
        this.appOpenManager = new AppOpenManager(this);
    }

    public void onInitialized() {
    }

    public final void registerNetworkCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        // registerDefaultNetworkCallback needs API 24; below that no callback is registered and
        // connected keeps its initial false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager.NetworkCallback callBack = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {

                    super.onAvailable(network);
                }

                @Override
                public void onBlockedStatusChanged(Network network, boolean blocked) {

                    super.onBlockedStatusChanged(network, blocked);
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {

                    // connected changes only here, following whether the default network is validated.
                    AppBase.this.setConnected (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));

                    super.onCapabilitiesChanged(network, networkCapabilities);
                }

                @Override
                public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {

                    super.onLinkPropertiesChanged(network, linkProperties);

                }

                @Override
                public void onLosing(Network network, int maxMsToLive) {

                    super.onLosing(network, maxMsToLive);
                }

                @Override
                public void onLost(Network network) {

                    super.onLost(network);
                }

                @Override
                public void onUnavailable() {

                    super.onUnavailable();
                }
            };

            connectivityManager.registerDefaultNetworkCallback(callBack);
        }

    }

    public final void computePackageHash() {
        String packageName = this.getPackageName();
        // hashCode may be negative, so the result lies in -49..49; for example a hash of 1234
        // gives 34 and -1234 gives -34.
        this.packageHash = packageName.hashCode() % 50;
    }

    public final void loadAllModules() throws Exception {
        ModuleRegistry main = this.getModuleRegistry();
        ArrayList<ModuleConfig> listConfigs = this.getModuleConfigs();
        // A null list means no modules; each config is registered under its own name, and
        // putModule builds it at once unless it is lazy.
        if(listConfigs == null) return;
        for (ModuleConfig config : listConfigs) {
            main.putModule(config.getName(), config);
        }
    }


    public boolean isReady() {
        return ready;
    }

    public boolean isConnected () {
        return this.connected;
    }

    /**
     * Returns the value it stores so it can be used inline; the network callback is its only
     * caller.
     */
    private boolean setConnected(boolean status) {
        this.connected = status;
        return status;
    }
    public boolean isSubscribed() {
        // Defaults to false when setSubscribed has never stored a value.
        return Prefs.getBoolean("SUBS_ON", false);
    }


}
