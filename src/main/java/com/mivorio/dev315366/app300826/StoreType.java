/*
 * Lists the supported app stores, each paired with a numeric code.
 */
package com.mivorio.dev315366.app300826;

public enum StoreType
{
    GOOGLE_PLAY (0),
    AMAZON_APP_STORE (1),
    SAMSUNG_APP_STORE (2);

    private final int storeCode;

    StoreType(int storeCode)
    {
        this.storeCode = storeCode;
    }

    public static StoreType getDefaultStore()
    {
        // Picks the first store whose code is zero and falls back to Google Play; with the codes
        // as declared, the result is Google Play.
        return (StoreType.GOOGLE_PLAY.storeCode == 0) ? StoreType.GOOGLE_PLAY :
                (StoreType.AMAZON_APP_STORE.storeCode == 0) ? StoreType.AMAZON_APP_STORE :
                        (StoreType.SAMSUNG_APP_STORE.storeCode == 0) ? StoreType.SAMSUNG_APP_STORE :
                                StoreType.GOOGLE_PLAY;
    }
};
