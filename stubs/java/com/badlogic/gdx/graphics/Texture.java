// Stand-in for libGDX's Texture: opens its image, so a missing asset fails as on a device, and keeps it; draws nothing.
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.files.FileHandle;

public class Texture {
	public enum TextureFilter {
		Linear, MipMapLinearLinear
	}

	final byte[] image;
	TextureFilter minFilter;
	TextureFilter magFilter;

	public Texture(FileHandle file, boolean useMipMaps) {
		image = file.readBytes();
	}

	public void setFilter(TextureFilter minFilter, TextureFilter magFilter) {
		this.minFilter = minFilter;
		this.magFilter = magFilter;
	}
}
