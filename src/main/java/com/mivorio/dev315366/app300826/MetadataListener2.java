package com.mivorio.dev315366.app300826;

public interface MetadataListener2
{
    void onMetadataReceived(String streamTitle, String stationName);
}
