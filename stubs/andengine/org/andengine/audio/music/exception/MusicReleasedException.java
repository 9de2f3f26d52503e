// Stand-in for the AndEngine engine: thrown when released music is used.
package org.andengine.audio.music.exception;

public class MusicReleasedException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
