/*
 * Stand-in for MoPub's client metadata (see MoPub in stubs/): made by the SDK's initialisation,
 * it holds the device's identifiers. With consent the advertising id is given, else an anonymous
 * id kept for this install.
 */
package com.mopub.common;

import android.content.Context;

import com.jdtech.jmdata.id.Puid;

import java.util.UUID;

public class ClientMetadata {
    private static ClientMetadata instance;
    private final MoPubIdentifier identifier;

    private ClientMetadata(Context context) {
        identifier = new MoPubIdentifier(new AdvertisingId(UUID.randomUUID().toString(), Puid.getPuid(context)));
    }

    public static synchronized ClientMetadata getInstance() {
        return instance;
    }

    static synchronized ClientMetadata getInstance(Context context) {
        if (instance == null) {
            instance = new ClientMetadata(context);
        }
        return instance;
    }

    public MoPubIdentifier getMoPubIdentifier() {
        return identifier;
    }

    public static class MoPubIdentifier {
        private final AdvertisingId advertisingInfo;

        MoPubIdentifier(AdvertisingId advertisingInfo) {
            this.advertisingInfo = advertisingInfo;
        }

        public AdvertisingId getAdvertisingInfo() {
            return advertisingInfo;
        }
    }

    public static class AdvertisingId {
        private final String advertisingId;
        private final String anonymousId;

        AdvertisingId(String advertisingId, String anonymousId) {
            this.advertisingId = advertisingId;
            this.anonymousId = anonymousId;
        }

        public String getIdentifier(boolean consent) {
            return consent ? advertisingId : anonymousId;
        }
    }
}
