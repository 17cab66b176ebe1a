// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services base).
// The Play services it would reach are the stand-ins in stubs/, so a connection always succeeds:
// connect() marks the client connecting and, on the next turn of the main looper, connected, then
// calls every ConnectionCallbacks.onConnected(null). disconnect() drops the connection without
// callbacks. With enableAutoManage the client connects when the activity starts and disconnects
// when it stops (an androidx or a support-library activity). Builder.addApi only records the APIs.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class GoogleApiClient {
    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks = new CopyOnWriteArrayList<>();
    private final List<OnConnectionFailedListener> connectionFailedListeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    GoogleApiClient(Builder builder) {
        this.context = builder.context;
        connectionCallbacks.addAll(builder.connectionCallbacks);
        connectionFailedListeners.addAll(builder.connectionFailedListeners);
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connected || connecting) return;
        connecting = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) return;
                connecting = false;
                connected = true;
                for (ConnectionCallbacks callbacks : connectionCallbacks) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
        connectionCallbacks.remove(listener);
    }

    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        connectionFailedListeners.remove(listener);
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api<?>> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> connectionFailedListeners = new ArrayList<>();
        private FragmentActivity autoManageActivity;
        private android.support.v4.app.FragmentActivity supportAutoManageActivity;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            apis.add(api);
            return this;
        }

        public <O extends Api.ApiOptions.HasOptions> Builder addApi(Api<O> api, O options) {
            apis.add(api);
            return this;
        }

        /**
         * The library rejects a null listener here with NullPointerException; this stub stores it,
         * and the null then fails later, inside connect's callback loop.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            connectionCallbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            connectionFailedListeners.add(listener);
            return this;
        }

        /** Signs in with the device's default account; there is none to pick here, so nothing changes. */
        public Builder useDefaultAccount() {
            return this;
        }

        /**
         * The library lets an activity auto-manage only one client per client id (0 for this
         * overload) and throws IllegalStateException on a second; this stub registers any number.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener unresolvedConnectionFailedListener) {
            autoManageActivity = activity;
            if (unresolvedConnectionFailedListener != null) {
                connectionFailedListeners.add(unresolvedConnectionFailedListener);
            }
            return this;
        }

        /** The same for a support-library activity (the older layer's screens); clientId is not used here. */
        public Builder enableAutoManage(android.support.v4.app.FragmentActivity activity, int clientId,
                OnConnectionFailedListener unresolvedConnectionFailedListener) {
            supportAutoManageActivity = activity;
            if (unresolvedConnectionFailedListener != null) {
                connectionFailedListeners.add(unresolvedConnectionFailedListener);
            }
            return this;
        }

        /**
         * The library's build() throws IllegalArgumentException when addApi was never called; this
         * stub builds a client with no API.
         */
        public GoogleApiClient build() {
            final GoogleApiClient client = new GoogleApiClient(this) {
            };
            if (autoManageActivity != null) {
                // An observer added late is first brought up to the current state, so a started
                // activity connects at once.
                autoManageActivity.getLifecycle().addObserver(new LifecycleEventObserver() {
                    @Override
                    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                        if (event == Lifecycle.Event.ON_START) {
                            client.connect();
                        } else if (event == Lifecycle.Event.ON_STOP) {
                            client.disconnect();
                        }
                    }
                });
            }
            if (supportAutoManageActivity != null) {
                supportAutoManageActivity.getLifecycle().addObserver(new android.arch.lifecycle.GenericLifecycleObserver() {
                    @Override
                    public void onStateChanged(android.arch.lifecycle.LifecycleOwner source,
                            android.arch.lifecycle.Lifecycle.Event event) {
                        if (event == android.arch.lifecycle.Lifecycle.Event.ON_START) {
                            client.connect();
                        } else if (event == android.arch.lifecycle.Lifecycle.Event.ON_STOP) {
                            client.disconnect();
                        }
                    }
                });
            }
            return client;
        }
    }
}
