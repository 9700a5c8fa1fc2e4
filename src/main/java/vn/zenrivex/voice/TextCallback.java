/*
 * Receives the list of text segments chosen for one read.
 */
package vn.zenrivex.voice;

import java.util.List;

public interface TextCallback {
    void onTextsReady(List texts);
}
