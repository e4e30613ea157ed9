/*
 * Runs a minesweeper board whose cells sit in offset columns, so each cell has up to six
 * neighbours. reset builds the cells, scatters bombs, links neighbours, counts adjacent bombs,
 * then opens a starting area. open_field turns a tap into a flag toggle or a reveal, depending on
 * the effective mode. Reveals flood outward through the shared tstack and per-cell checked marks,
 * which resetChecks must clear first. The game is won when blocks_left reaches zero and lost when
 * a bomb opens. save and load write and rebuild the state as ints plus one bit-packed byte per
 * cell.
 */
package com.syvevia.minesweeper;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Stack;

class Grid {

	/**
	 * Pixel spacing between cell centers; createGridWithPositions shifts even columns down by half
	 * of SY (27) relative to odd ones.
	 */
	public static final int SX = 46;
	public static final int SY = 54;
	
	/**
	 * MODE_DIG reveals cells and MODE_FLG toggles flags; getRealMode swaps the two while
	 * mode_temp_override is set.
	 */
	public static final int MODE_DIG = 0;
	public static final int MODE_FLG = 1;

    public int size_x = 10;
    public int size_y = 10;
    public int bombs = 0;
    /**
     * The bomb density in percent given to reset; it is kept so game_full can record it in the
     * score.
     */
    public int bombs_percent = 0;

    public int bombs_left = 0;
    /**
     * Count of bomb-free cells still closed; reveal_single calls game_full once it drops to zero.
     */
    public int blocks_left = 0;
    public GridItem[][] grid = null;
    public boolean game_over  = false;
    public boolean game_full  = false;
    public ScoreObject current_score = null;
    
    /**
     * Elapsed time, which nothing in this class advances; game_full truncates it to whole seconds
     * for the score.
     */
    public float second_counter = 0;
    
    TextureRegion region_block = null;
    TextureRegion region_bomb = null;
    TextureRegion region_bomb_ok = null;
    TextureRegion region_flag_no = null;
    TextureRegion region_flag = null;
    /**
     * Indexed by bombs_around, so it covers counts 0 to 6.
     */
    TextureRegion region_neigh[] = new TextureRegion[7];
    
    public int mode = MODE_FLG;
	public boolean mode_temp_override = false;
    
    Vector2 tmpvec = new Vector2();


    Random rnd = new Random();
    
    /**
     * Work stack for the flood reveal; resetChecks empties it.
     */
    Stack<GridItem> tstack = new Stack<GridItem>();

    private Highscore highscore = null;
    
    public Grid() {
    	
    }

    /**
     * Cuts 64x64 tiles from one sheet: row 0 holds the closed block and then the number tiles 0 to
     * 6, row 1 holds the bomb and flag variants. Call it before render, which draws these regions.
     */
    public void setTexture(Texture texture, Highscore hs) {
		 region_block = new TextureRegion(texture, 0, 0, 64, 64);
		 region_bomb = new TextureRegion(texture, 0, 64, 64, 64);
		 region_bomb_ok = new TextureRegion(texture, 128, 64, 64, 64);
		 region_flag_no = new TextureRegion(texture, 256, 64, 64, 64);
		 region_flag = new TextureRegion(texture, 64, 64, 64, 64);

		 for(int i=0;i<7;i++) {
			 region_neigh[i] = new TextureRegion(texture, (i + 1) * 64, 0, 64, 64);
		 }

		 highscore = hs;
	}
    
    /**
     * The header order must match load exactly. Cells go out column by column, one byte each: bit
     * 1 is bomb, bit 2 is flag, bit 4 is open. Neighbour counts are not written, because load
     * recomputes them.
     */
    public void save(DataOutputStream stream)  throws IOException {
    	stream.writeInt(size_x);
    	stream.writeInt(size_y);
    	stream.writeInt(bombs);
    	stream.writeInt(bombs_percent);
    	stream.writeInt(bombs_left);
    	stream.writeInt(blocks_left);
    	stream.writeBoolean(game_over);
    	stream.writeBoolean(game_full);
    	stream.writeFloat(second_counter);
    	stream.writeInt(mode);
    	
    	for(int x=0; x < size_x; x++) {
    		for(int y=0; y < size_y; y++) {
    			GridItem item = grid[x][y];
    			byte val = 0;
    			if (item.has_bomb) val |= 1;
    			if (item.has_flag) val |= 2;
    			if (item.has_open) val |= 4;
    			stream.writeByte(val);
    		}
    	}
    }
    
    public void load(DataInputStream stream)  throws IOException {
    	size_x = stream.readInt();
    	size_y = stream.readInt();
    	bombs = stream.readInt();
    	bombs_percent = stream.readInt();
    	bombs_left = stream.readInt();
    	blocks_left = stream.readInt();
    	game_over = stream.readBoolean();
    	game_full = stream.readBoolean();
    	second_counter = stream.readFloat();
    	mode = stream.readInt();
    	
    	// Runs before the cell bytes are read, because it allocates fresh items for the bits to be
    	// set on.
    	createGridWithPositions();

    	for(int x=0; x < size_x; x++) {
    		for(int y=0; y < size_y; y++) {
    			byte val = stream.readByte();
    			GridItem item = grid[x][y];
    			if ((val & 1) == 1) item.has_bomb = true;
    			if ((val & 2) == 2) item.has_flag = true;
    			if ((val & 4) == 4) item.has_open = true;
    		}
    	}

    	// Rebuilds the neighbour links and the bomb and flag counts from the restored bits.
    	fix_neighbours();
    }
    
    /**
     * Compares squared distances (len2), so no square root is taken. Only the estimate and its six
     * neighbours are tried, so the result is the true nearest cell only when the estimate is
     * already close.
     */
    public GridItem getNearest(GridItem estimated, int x, int y) {
    	//picks whichever of the estimated item and its neighbours is closest to (x, y)
    	if (estimated == null) {
    		return null;
    	}
    	
    	tmpvec.set(x, y);
    	float distance = estimated.center.tmp().sub(tmpvec).len2();
    	GridItem tmp_nearest = estimated;
    	
    	for(int i = 0; i < 6; i++) {
    		GridItem t = estimated.neighbours[i];
    		if (t == null) continue;
    		float tdist = t.center.tmp().sub(tmpvec).len2();
    		if (tdist < distance) {
    			distance = tdist;
    			tmp_nearest = t;
    		}
    	}
    	
    	return tmp_nearest;
    }
    
    /**
     * Example: x=0 gives ty=27 and screen_x=0, x=1 gives ty=0 and screen_x=46, x=2 gives ty=27 and
     * screen_x=92. So cell (1,2) is centered at (46,108).
     */
    private void createGridWithPositions() {
    	grid = new GridItem[size_x][size_y];

        int tx = 0;
        int ty = 0;

        for(int x=0; x < size_x; x++) {
            if (x % 2 == 0) {
                ty += 27;
            } else {
                ty -= 27;
            }
            int screen_x = tx + (x * SX);
            for(int y=0; y < size_y; y++) {
            	int screen_y = ty + (y * SY);
            	GridItem item = new GridItem();
                item.grid_x = x;
                item.grid_y = y;
                item.center.x = screen_x;
                item.center.y = screen_y;
                grid[x][y] = item;
            }
        }
    }
    
    /**
     * anz_bombs must not exceed size_x*size_y, because the loop only ends once that many distinct
     * cells hold bombs; repeated draws are skipped.
     */
    private void placeRandomBombs(int anz_bombs) {
    	while(anz_bombs > 0) {
            int tx = rnd.nextInt(size_x);
            int ty = rnd.nextInt(size_y);
            if(grid[tx][ty].has_bomb) continue;
            grid[tx][ty].has_bomb = true;
            anz_bombs--;
        }
    }
    
    /**
     * Returns the pixel center of the first opened cell, or the board center if none was opened.
     */
    public Vector2 reset(int size_x, int size_y, int bombs) {
    	current_score = null;
    	game_over = false;
    	game_full = false;
        this.size_x = size_x;
        this.size_y = size_y;
        int t = size_x * size_y;
        bombs_percent = bombs;
        // The bomb count is truncated. For example, 10x10 at 15 gives 100/100*15 = 15 bombs and 85
        // blocks_left, while 9x9 at 15 gives 12.15, so 12 bombs.
        this.bombs = (int)(t / 100.0F * bombs);
        blocks_left = t;
        blocks_left -= this.bombs;
        bombs_left = this.bombs;
        second_counter = 0;
        mode = MODE_FLG;

        createGridWithPositions();
        placeRandomBombs(this.bombs);
        fix_neighbours();
        // New items start with checked set, and reveal skips checked cells, so this must run
        // before the first reveal.
        resetChecks();

        boolean revealed = false;

        Vector2 start_pos = new Vector2((size_x * SX) / 2 , (size_y * SY) / 2);


        int t_count = 0;
        // Tries up to 300 random cells for one with no bomb and no bomb neighbours, so the first
        // reveal floods an area instead of opening a single number.
        while(revealed || t_count < 300) {
            int tx = rnd.nextInt(size_x);
            int ty = rnd.nextInt(size_y);
            GridItem item = grid[tx][ty];
            if(!item.has_bomb && item.bombs_around <= 0) {
                reveal(item);
                start_pos.set(item.center);

                revealed = true;
                break;
            }
            t_count++;
        }

        // Fallback scan, column by column: it opens the first bomb-free cell even if it borders
        // bombs.
        if (!revealed) {
            for (int x = 0; x < size_x; x++) {
                for (int y = 0; y < size_y; y++) {
                    GridItem item = get(x, y);
                    if (item == null) continue;
                    if (!item.has_bomb) {
                        reveal(item);
                        start_pos.set(item.center);
                        revealed = true;
                    }

                    if (revealed) {
                        break;
                    }
                }

                if (revealed) {
                    break;
                }
            }
        }

        return start_pos;
    }
    
    /**
     * Opens every cell; render then switches to the end-of-game tiles.
     */
    public void game_over() {
    	game_over = true;
    	for(int x=0;x<size_x;x++) {
    		for(int y=0;y<size_y;y++) {
    			grid[x][y].has_open = true;
    		}
    	}    	
    }
    
    public boolean isRunning() {
    	return !game_full && !game_over;
    }
    
    /**
     * Sets flags to match the bombs exactly, then records a score from the board size, density and
     * whole seconds.
     */
    public void game_full() {
    	game_full = true;
    	for(int x=0;x<size_x;x++) {
    		for(int y=0;y<size_y;y++) {
    			grid[x][y].has_flag = grid[x][y].has_bomb;
    		}
    	}
    	
    	current_score = new ScoreObject(size_x, size_y, bombs_percent, (int)second_counter);
    }
    
    /**
     * Depth-first flood. Cells already checked are skipped, so callers run resetChecks first.
     * Opening a bomb ends the game before the flood starts.
     */
    private void reveal(GridItem item) {
        if(item.has_bomb) {
            item.has_open = true;
            game_over();
        }
            
        tstack.push(item);
        
        while(!tstack.empty()) {
        	GridItem item1 = tstack.pop();
        	if (item1.checked) continue;
        	reveal_single(item1);
        }
    }
    
    
    /**
     * blocks_left drops only the first time a cell opens. Numbered cells stop the spread, and zero
     * cells push their unchecked, unflagged, bomb-free neighbours. A cell may be pushed twice, and
     * the checked test in reveal drops the repeat.
     */
    private void reveal_single(GridItem item) {
        if(!item.has_open)
        {
            blocks_left--;
            item.has_open = true;
        }
        // Checked after every open, so the win fires as soon as the last safe cell opens.
        if(blocks_left <= 0) game_full();

        item.checked = true;

        if (item.bombs_around > 0) return;

        for(int i = 0; i < 6; i++) {
        	GridItem t = item.neighbours[i];
        	if (t == null || t.checked || t.has_bomb || t.has_flag) continue;
        	tstack.push(t);
        }
    }
    
    private void resetChecks() {
    	for(int gx=0; gx < size_x; gx++) {
    		for(int gy=0; gy < size_y; gy++) {
    			grid[gx][gy].checked = false;
    		}
    	}
    	tstack.clear();
    }
    
    /**
     * Does nothing if the cell is already flagged, so bombs_left and the neighbours' flags_around
     * stay in step for the chord check in open_field.
     */
    private void setFlag(GridItem item) {
        if (item.has_flag) return;
        item.has_flag = true;
        bombs_left--;

        for(int i=0;i<6;i++) {
        	if (item.neighbours[i] != null) item.neighbours[i].flags_around++;
        }
    }
    
    private void remFlag(GridItem item) {
        if (!item.has_flag) return;
        item.has_flag = false;
        bombs_left++;

        for(int i=0;i<6;i++) {
            if (item.neighbours[i] != null) item.neighbours[i].flags_around--;
        }
    }
    
    /**
     * Examples: mode FLG with the override gives DIG, and mode DIG with the override gives FLG.
     */
    public int getRealMode() {
    	if (mode != MODE_DIG) {
    		return (mode_temp_override) ? MODE_DIG : MODE_FLG;
    	}
    	return (mode_temp_override) ? MODE_FLG : MODE_DIG;
    }
    
    /**
     * Returns 1 for a flag toggle, 0 when a reveal ran, and -1 when nothing happened. Nothing
     * happens for an out-of-range cell, a flagged cell in dig mode, or an open cell that is blank
     * or has a flag count unequal to its bomb count.
     */
    public int open_field(int x, int y) {
        GridItem item = get(x, y);
        if (item == null) return -1;
        

        if (getRealMode() == MODE_FLG) {
        	if (!item.has_open) {
        		if(item.has_flag) {
        			remFlag(item);
        		} else {
        			setFlag(item);
        		}
        		return 1;
        	} else {
        		if(item.bombs_around <= 0) return -1;
        		// Chord: on an open cell showing 2 with exactly 2 flagged neighbours, every other
        		// closed, unflagged neighbour is revealed.
        		if(item.bombs_around == item.flags_around) {
        			resetChecks();
        			for(int i = 0; i < 6; i++) {
        				if(item.neighbours[i] != null && !item.neighbours[i].has_open && !item.neighbours[i].has_flag) {
        					reveal(item.neighbours[i]);
        				}
        			}
        			return 0;
        		} 
        	}
            
        }
        else
        {
            if(item.has_flag) return -1;
            resetChecks();
            reveal(item);
            return 0;
        }
        
        return -1;
    }
    
    /**
     * Even columns sit 27 pixels lower, so their side neighbours are at rows y and y+1, and odd
     * columns use y-1 and y. It recounts bombs_around and flags_around from scratch, so it must
     * run after the bombs are placed.
     */
    private void fix_neighbours() {
    	 for(int x=0; x < size_x; x++) {
             for(int y=0; y < size_y; y++) {
                 GridItem item = grid[x][y];
                 
                 if (x % 2 == 0) {
                	 item.neighbours[0] = get(x-1,y+0); //left
                	 item.neighbours[1] = get(x-1,y+1); //leftbottom
                	 item.neighbours[2] = get(x+0,y-1); //top
                	 item.neighbours[3] = get(x+0,y+1); //bottom
                	 item.neighbours[4] = get(x+1,y+0); //right
                	 item.neighbours[5] = get(x+1,y+1); //rightbottom
                 } else {
                	 item.neighbours[0] = get(x-1,y+0); //left
                	 item.neighbours[1] = get(x-1,y-1); //lefttop
                	 item.neighbours[2] = get(x+0,y-1); //top
                	 item.neighbours[3] = get(x+0,y+1); //bottom
                	 item.neighbours[4] = get(x+1,y+0); //right
                	 item.neighbours[5] = get(x+1,y-1); //righttop
                 }
                 
                 item.bombs_around = 0;
                 item.flags_around = 0;

                 for(int i = 0; i < 6; i++) {
                     if (item.neighbours[i] != null && item.neighbours[i].has_bomb) {
                         item.bombs_around++;
                     }
                     if (item.neighbours[i] != null&& item.neighbours[i].has_flag) {
                         item.flags_around++;
                     }
                 }
             }
    	 }
    }
    
    /**
     * Returns null outside the board; neighbour linking relies on this for edge cells.
     */
    public GridItem get(int x, int y) {
    	if(x < 0 || y < 0 || x >= size_x || y >= size_y) return null;
    	return grid[x][y];
    }
    
	/**
	 * Draws only cells whose center lies inside the given rectangle. Each 64x64 tile is centered
	 * on its cell at scale 1, with no rotation. After the game ends, a flagged bomb shows bomb_ok,
	 * a flag without a bomb shows flag_no, and an empty cell shows tile 0.
	 */
	public void render(SpriteBatch batch, float min_x, float min_y, float width, float height) {
		Rectangle r = new Rectangle(min_x, min_y, width, height);
		for(int y=0;y<size_y;y++) {
			for(int x=0;x<size_x;x++) {
				GridItem item = grid[x][y];

				if (!r.contains(item.center.x, item.center.y)) continue;
				
				if (game_over || game_full) {
					TextureRegion drawme;
					if (item.has_bomb) {
						drawme = region_bomb;
						if (item.has_flag) {
							drawme = region_bomb_ok;
						}
					} else if (item.has_flag) {
						drawme = region_flag_no;
					} else {
						drawme = region_neigh[0];
					}
					
					batch.draw(drawme, item.center.x - 32, item.center.y - 32, 32, 32, 64, 64, 1, 1, 0);
				} else {
					if (item.has_open) {
						if (item.has_bomb) {
							batch.draw(region_bomb, item.center.x - 32, item.center.y - 32, 32, 32, 64, 64, 1, 1, 0);
						} else {
							batch.draw(region_neigh[item.bombs_around], item.center.x - 32, item.center.y - 32, 32, 32, 64, 64, 1, 1, 0);
						}
					} else if (item.has_flag) {
						batch.draw(region_flag, item.center.x - 32, item.center.y - 32, 32, 32, 64, 64, 1, 1, 0);
					} else {
						batch.draw(region_block, item.center.x - 32, item.center.y - 32, 32, 32, 64, 64, 1, 1, 0);
					}
				}
				
				
			}
		}
	}
    
}
