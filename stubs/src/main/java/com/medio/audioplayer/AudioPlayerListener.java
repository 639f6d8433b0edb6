// Replacement for the com.medio audioplayer library (not served by any registry): told when a clip ends.
package com.medio.audioplayer;

public interface AudioPlayerListener {
	void setOnEndListener();
}
