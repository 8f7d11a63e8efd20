package com.zalvovan;

/** Stand-in for the platform SDK's PC sign-in front; the game only keeps a listener of this type. */
public class ZalvovanPC {
    public interface AuthenticateListener {
    }
}
