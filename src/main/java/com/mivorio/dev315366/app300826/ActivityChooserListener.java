package com.mivorio.dev315366.app300826;

/**
 * Told when a share target is chosen; answering true handles the choice itself, so it is not started
 * and not kept in the history.
 */
public interface ActivityChooserListener {
    public abstract boolean onChooseActivity();
}
