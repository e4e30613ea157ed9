// Stand-in for libGDX's Matrix4: an empty holder, since the renderer stand-in draws nothing.
package com.badlogic.gdx.math;

public class Matrix4 {
}
