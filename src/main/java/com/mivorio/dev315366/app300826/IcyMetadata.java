/*
 * Holds a stream title and station name, both empty by default.
 */
package com.mivorio.dev315366.app300826;

final class IcyMetadata
{
    String streamTitle = "";
    String stationName = "";
}
