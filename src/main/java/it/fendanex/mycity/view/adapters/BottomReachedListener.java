/*
 * Single-method callback interface, onBottomReached, which takes no arguments and returns nothing.
 */
package it.fendanex.mycity.view.adapters;

public interface BottomReachedListener {
    void onBottomReached();
}
