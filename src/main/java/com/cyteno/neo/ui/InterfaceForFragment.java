package com.cyteno.neo.ui;

/**
 * A fragment that redraws itself from the current data when asked.
 */
public interface InterfaceForFragment {

    void updateFragment();
}
