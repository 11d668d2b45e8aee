package com.bravotra.sdk;

/**
 * Stand-in for a type of the ad SDK that no registry serves; the game only builds its data holders
 * (AdResponse, AdSettings) against it.
 */
public enum AdType {

}
