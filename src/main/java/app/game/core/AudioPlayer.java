/*
 * Holds one sound resource in memory and plays it through a media player built from those bytes.
 * The constructor reads the resource, load builds and prefetches the player, and playOnce or
 * playLoop starts it. The player reference is static, so only one sound is held at a time, and
 * stopPlayer or release act on whichever instance loaded last. Each instance listens to its own
 * player and closes it when a single play ends.
 */
package app.game.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class AudioPlayer implements PlayerListener {
	private byte[] data;
	public static Player player;
	private int mediaType;
	private boolean looping;
	private VolumeControl volumeControl;

	public AudioPlayer(String fileName) throws IOException {
		mediaType = 1;
		InputStream inputStream = "".getClass().getResourceAsStream(
				"/" + fileName + ".b");
		// The first byte of the resource picks the format used by load (0 WAV, 1 MIDI, 2 AMR, 3
		// MPEG); the rest is audio data.
		mediaType = inputStream.read();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = inputStream.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		data = bytes.toByteArray();
		inputStream.close();
	}

	public final boolean load() throws Exception {
		// A fresh stream over the kept bytes lets the same instance be loaded again after its
		// player was closed.
		ByteArrayInputStream bytesStream = new ByteArrayInputStream(data);
		switch (mediaType) {
		case 0:
			player = Manager.createPlayer(bytesStream, "audio/x-wav");
			break;

		case 1:
			player = Manager.createPlayer(bytesStream, "audio/midi");
			break;

		case 2:
			player = Manager.createPlayer(bytesStream, "audio/amr");
			break;

		case 3:
			player = Manager.createPlayer(bytesStream, "audio/mpeg");
			break;

		}
		player.addPlayerListener(this);
		// Realizing and prefetching here leaves the resources ready for start in playOnce or
		// playLoop.
		player.realize();
		player.prefetch();
		// The old control belonged to the previous player, so it is cleared before applyVolume
		// fetches one from the new player.
		volumeControl = null;
		applyVolume();
		return true;
	}

	public static void stopPlayer() throws Exception {
		if (player == null)
			return;
		player.stop();
		player.deallocate();
		player.close();
		player = null;
	}

	public final boolean playLoop() throws Exception {
		looping = true;
		player.setLoopCount(10000);
		player.start();
		return true;
	}

	public final boolean playOnce() throws Exception {
		looping = false;
		player.setLoopCount(1);
		player.start();
		return true;
	}

	public final void playerUpdate(Player source, String event, Object eventData) {
		// Looping sounds ignore end of media; a single play closes the shared player and nulls it.
		if (event == PlayerListener.END_OF_MEDIA && !looping)
			try {
				stopPlayer();
			} catch (Exception exception) {
			}
	}

	public final void applyVolume() {
		try {
			if (volumeControl == null)
				volumeControl = (VolumeControl) player.getControl("VolumeControl");
			// GameCanvas.volume goes straight to setLevel, whose scale is 0 to 100.
			if (volumeControl != null)
				volumeControl.setLevel(GameCanvas.volume);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public final void release() {
		try {
			// With data dropped, load cannot be called again on this instance.
			data = null;
			volumeControl = null;
			if (player != null) {
				player.stop();
				player.deallocate();
				player.close();
				player = null;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
