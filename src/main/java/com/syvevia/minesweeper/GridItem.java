/*
 * Holds one cell's screen center, its bomb, open and flag state, its neighbour counts and six
 * neighbour links, all filled in by Grid.
 */
package com.syvevia.minesweeper;

import com.badlogic.gdx.math.Vector2;

class GridItem {

    public Vector2 center = new Vector2();
    public boolean has_bomb = false;
    public boolean has_open = false;
    public boolean has_flag = false;
    public int bombs_around = 0;
    public int flags_around = 0;
    public boolean checked = true;
    public int grid_x = 0;
    public int grid_y = 0;
    
    GridItem neighbours[] = new GridItem[6];

    public GridItem() {
    	for(int i=0;i<6;i++) {
    		neighbours[i] = null;
    	}
    }
}
