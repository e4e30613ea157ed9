/*
 * Supplies the file streams used to load and save a game; either may throw FileNotFoundException.
 */
package com.syvevia.minesweeper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public interface SaveGame {
	FileInputStream load() throws FileNotFoundException;
	FileOutputStream save() throws FileNotFoundException;
}
