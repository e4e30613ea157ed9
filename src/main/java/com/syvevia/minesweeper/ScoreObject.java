/*
 * Carries one score query or result: the w, h, d and t values (Grid fills these with board size,
 * bomb percent and whole seconds), a rank r, a name n, the action a ScoreWorker should perform,
 * and the entries it parsed. addScoreEntry creates the list lazily, so scores stays null until the
 * first entry.
 */
package com.syvevia.minesweeper;

import java.util.ArrayList;

public class ScoreObject {
	public int w = 0;
	public int h = 0;
	public int d = 0;
	public int t = 0;
	public int r = 0;
	public String n = "";

	static final int ACTION_LIST = 0;
	static final int ACTION_CHECK = 1;
	static final int ACTION_SAVE = 2;

	ArrayList<ScoreEntry> scores = null;

	private int action = ACTION_LIST;
	
	public ScoreObject(int w, int h, int d, int t) {
		this.w = w;
		this.h = h;
		this.d = d;
		this.t = t;
	}
	
	public ScoreObject(int w, int h, int d, int t, String name) {
		this.w = w;
		this.h = h;
		this.d = d;
		this.t = t;
		n = name;
	}
	
	public int getAction() {
		return action;
	}
	
	public void setAction(int action) {
		this.action = action;
	}
	
	/**
	 * Keeps only ASCII letters and digits, for example "ab-c 7!" becomes "abc7".
	 */
	public void cleanName() {
		n = n.replaceAll("[^A-Za-z0-9]", "");
	}
	
	public class ScoreEntry {
		public int time = 0;
		public int rank = 0;
		public String name = "";

		public ScoreEntry(int rank, int time, String name) {
			this.time = time;
			this.rank = rank;
			this.name = name;
		}
	}

	public void addScoreEntry(int rank, int time, String name) {
		if (scores == null) {
			scores = new ArrayList<ScoreEntry>();
		}

		scores.add(new ScoreEntry(rank, time, name));
	}
}
