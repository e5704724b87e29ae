/*
 * Inherits all Unity hosting and ad behavior from UnityPlayerNativeActivity without changes.
 */
package com.obdatra.game.mobile.racing.car;

public class UnityPlayerActivity extends UnityPlayerNativeActivity
{
}
