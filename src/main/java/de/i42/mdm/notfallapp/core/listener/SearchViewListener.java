package de.i42.mdm.notfallapp.core.listener;

/**
 * Tells whether a search is active.
 */
public interface SearchViewListener {

    boolean isSearching();
}
