/*
 * Holds one int table for each of three enums, indexed by a constant's ordinal and giving a fixed
 * case number from 1 up. A switch over one of these enums reads its case from the table.
 */
package com.mivorio.dev315366.app300826;

// Ordinal lookup tables for switch statements over enums
final class SwitchMappings
{

    /**
     * Sized from the enum's current constants; a constant that is not listed keeps 0 and so
     * matches no case.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app300826$PlaylistStatus = new int[PlaylistStatus.values().length];
    /**
     * Assigned in the static block, after the PlaylistStatus entries are filled.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app300826$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app300826$RepeatMode;

    static 
    {
        try
        {
            // Each entry has its own try, so one constant missing at run time fails only its own
            // case, not class loading.
            $SwitchMap$com$mivorio$dev315366$app300826$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored)
        {
        }

        try
        {
            // ERROR_LOADING maps to 2 wherever its ordinal falls, so case numbers do not depend on
            // the enum's declaration order.
            $SwitchMap$com$mivorio$dev315366$app300826$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored)
        {
        }

        try
        {
            $SwitchMap$com$mivorio$dev315366$app300826$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored)
        {
        }

        // The array must exist before the entries below are written into it.
        $SwitchMap$com$mivorio$dev315366$app300826$PlaybackState = new int[PlaybackState.values().length];

        try
        {
            $SwitchMap$com$mivorio$dev315366$app300826$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored)
        {
        }

        try
        {
            $SwitchMap$com$mivorio$dev315366$app300826$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored)
        {
        }

        try
        {
            $SwitchMap$com$mivorio$dev315366$app300826$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored)
        {
        }

        try
        {
            $SwitchMap$com$mivorio$dev315366$app300826$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError ignored)
        {
        }

        // Same pattern for RepeatMode: OFF, ONE_TRACK and ALL_TRACKS become cases 1, 2 and 3.
        $SwitchMap$com$mivorio$dev315366$app300826$RepeatMode = new int[RepeatMode.values().length];

        try
        {
            $SwitchMap$com$mivorio$dev315366$app300826$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored)
        {
        }

        try
        {
            $SwitchMap$com$mivorio$dev315366$app300826$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored)
        {
        }

        try
        {
            $SwitchMap$com$mivorio$dev315366$app300826$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored)
        {
        }
    }
}
