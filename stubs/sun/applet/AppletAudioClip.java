// Stand-in for sun.applet.AppletAudioClip: an AudioClip played through javax.sound.sampled.
package sun.applet;

import java.applet.AudioClip;
import java.io.IOException;
import java.net.URL;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AppletAudioClip implements AudioClip {

	private final URL _URL;
	private Clip _Clip;

	public AppletAudioClip(URL url) {
		_URL = url;
	}

	public synchronized void play() {
		Clip clip = open();
		if (clip != null) {
			clip.setFramePosition(0);
			clip.start();
		}
	}

	public synchronized void loop() {
		Clip clip = open();
		if (clip != null)
			clip.loop(Clip.LOOP_CONTINUOUSLY);
	}

	public synchronized void stop() {
		if (_Clip != null)
			_Clip.stop();
	}

	/**
	 * The clip, opened on first use and again after it has stopped; null (reported on stderr)
	 * when the sound cannot be read or there is no audio line.
	 */
	private Clip open() {
		if (_Clip != null && _Clip.isOpen())
			return _Clip;
		_Clip = null;
		try (AudioInputStream in = AudioSystem.getAudioInputStream(_URL)) {
			Clip clip = AudioSystem.getClip();
			clip.open(in);
			// The line is given back once the sound ends or is stopped.
			clip.addLineListener(e -> {
				if (e.getType() == LineEvent.Type.STOP)
					e.getLine().close();
			});
			_Clip = clip;
		} catch (UnsupportedAudioFileException | IOException e) {
			System.err.println("AppletAudioClip: cannot read " + _URL + ": " + e.getMessage());
		} catch (LineUnavailableException | IllegalArgumentException e) {
			System.err.println("AppletAudioClip: no audio line to play " + _URL + ": " + e.getMessage());
		}
		return _Clip;
	}
}
