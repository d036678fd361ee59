package com.mivorio.dev315366.app300826;

final class StreamInfo
{
    String streamTitle = "";
    String stationName = "";
}
