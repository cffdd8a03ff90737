package com.qihoo.messenger;

import android.os.IBinder;

import com.qihoo.messenger.annotation.Keep;

/**
 * Where a server publishes its binder (set) and a client finds it (get).
 */
@Keep
public interface ChannelRegistry {
    IBinder get();

    boolean set(IBinder service);
}
