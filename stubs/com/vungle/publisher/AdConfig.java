package com.vungle.publisher;

/**
 * Stand-in for the Vungle ad service (see VunglePub): the options of one playAd, which the game
 * leaves at null. It has no members, since none is called.
 */
public class AdConfig {
}
