package com.obdatra.game.lib;

/**
 * Empty base class for ads.
 */

public abstract class AdBase {
	
}
