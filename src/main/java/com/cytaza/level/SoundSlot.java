package com.cytaza.level;

import com.badlogic.gdx.audio.Sound;

final class SoundSlot {
    Sound sound;
    int id;
    boolean playing;
    boolean started;
    int position;

    SoundSlot(final Sound sound, final int id) {
        this.sound = sound;
        this.id = id;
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
        // playing is cleared only by stop(). A sound that has finished is not replayed until
        // stop() is called.
        if (!this.playing) {
            this.sound.play();
            this.playing = true;
            this.started = true;
            this.position = 0;
        }
    }
}
