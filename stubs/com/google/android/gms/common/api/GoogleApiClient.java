/**
 * Stand-in for Play services' GoogleApiClient (stubs/): there is no service to reach, so
 * connect() succeeds at once. An auto-managed client connects on build() and disconnects when
 * its activity is destroyed.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Map<Api<?>, Object> apis;
    private volatile boolean connected;

    private GoogleApiClient(Map<Api<?>, Object> apis) {
        this.apis = apis;
    }

    /**
     * Marks the client connected at once and calls no connection callbacks, unlike Play services,
     * where connecting is asynchronous.
     */
    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Whether api was added to this client's builder. */
    public boolean hasApi(Api<?> api) {
        return apis.containsKey(api);
    }

    public static class Builder {
        private final Context context;
        private final Map<Api<?>, Object> apis = new HashMap<Api<?>, Object>();
        private Activity autoManageActivity;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** Ties the client to the activity: connected when built, disconnected when it is destroyed. */
        public Builder enableAutoManage(Activity activity, OnConnectionFailedListener l) {
            this.autoManageActivity = activity;
            // The listener is stored but never called, since nothing here can fail to connect.
            this.failedListener = l;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            final GoogleApiClient client = new GoogleApiClient(new HashMap<Api<?>, Object>(apis));
            final Activity activity = autoManageActivity;
            // Play services connects an auto-managed client in onStart and disconnects it in
            // onStop. This stub connects it in build() and disconnects it only when the activity
            // is destroyed.
            if (activity != null) {
                client.connect();
                final Application app = activity.getApplication();
                if (app != null) {
                    app.registerActivityLifecycleCallbacks(new LifecycleAdapter() {
                        @Override
                        public void onActivityDestroyed(Activity a) {
                            if (a == activity) {
                                client.disconnect();
                                app.unregisterActivityLifecycleCallbacks(this);
                            }
                        }
                    });
                }
            }
            return client;
        }
    }

    /** Lifecycle callbacks that do nothing unless overridden. */
    private abstract static class LifecycleAdapter implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity a, Bundle b) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle b) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
        }
    }
}
