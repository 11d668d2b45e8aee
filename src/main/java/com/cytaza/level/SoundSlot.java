package com.cytaza.level;

import com.badlogic.gdx.audio.Sound;

final class SoundSlot {
    Sound sound;
    int lengthMs;
    boolean playing;
    boolean started;
    int position;

    SoundSlot(final Sound sound, final int lengthMs) {
        this.sound = sound;
        this.lengthMs = lengthMs;
        this.playing = false;
        this.started = false;
        this.position = 0;
    }

    /**
     * Errors from stopping are ignored, and the state is reset either way.
     */
    final void stop() {
        try {
            this.sound.stop();
        } catch (Exception ex) {}
        this.playing = false;
        this.started = false;
        this.position = 0;
    }

    final void play() {
        // playing is cleared by stop(), or by LevelScreen once position passes the clip length in
        // lengthMs. Until then the sound is not replayed.
        if (!this.playing) {
            this.sound.play();
            this.playing = true;
            this.started = true;
            this.position = 0;
        }
    }
}
