/*
 * Stand-in for LibVLC's video player callback (org.videolan.libvlc), which no registry serves.
 * Written for this project from its callers.
 */
package org.videolan.libvlc;

public interface IVideoPlayer {
	/** Size of the frames drawn into the attached surface. */
	void setSurfaceSize(int width, int height, int visible_width, int visible_height,
			int sar_num, int sar_den);
}
