package com.mivorio.dev315366.app300826;

import java.util.List;

public interface PlaylistsListener
{
    public abstract void onListsLoaded(List list, List list1);
}
