package com.ixnodor.agent.app.mobile.events;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** A random id for this install, made once and kept in preferences ("ixnodor_device"). */
public class DeviceUuidFactory {
    private final UUID uuid;

    public DeviceUuidFactory(Context context) {
        SharedPreferences sp = context.getSharedPreferences("ixnodor_device", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("device_id", id).commit();
        }
        uuid = UUID.fromString(id);
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
