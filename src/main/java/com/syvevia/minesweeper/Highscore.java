/*
 * Callbacks for opening a video by name and for showing or hiding the keyboard.
 */
package com.syvevia.minesweeper;

public interface Highscore {

	public void OpenVideo(String vid);
	public void OpenKeyboard();
	public void CloseKeyboard();
}
