/*
 * Marker interface that adds no members to the media event listener contract.
 */
package com.mivorio.dev315366.app300826;

public  interface Playable  extends MediaEventListener
{
}
