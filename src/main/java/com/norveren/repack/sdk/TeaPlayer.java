/*
 * Callback interface with one method, play, which takes a string named local.
 */
package com.norveren.repack.sdk;

public interface TeaPlayer {
    void play(String local);
}
