/*
 * Contract for byte storage of images by name: save, load, exists.
 */
package com.obdatra.game.lib;

/**
 * 图片存储类 接口
 */
public interface ImageStorage
{
	public void save(String path, byte[] data);

	public byte[] load(String path);

	public boolean exists(String path);
}
