package com.veltevio.util;

/**
 * Marks the game's bridge to the game platform; MessageHandler implements it.
 */
public interface Configuration {
}
