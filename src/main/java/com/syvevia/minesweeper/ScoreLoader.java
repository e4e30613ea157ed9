/*
 * Runs high-score requests on a background thread and reports the outcome through a
 * ScoreLoaderCallback. checkScore, saveScore and loadScores each tag a ScoreObject with an action
 * and start a ScoreWorker. The worker builds a GET request from the object's fields, reads one
 * JSON line, and fills rank and entries into that same object. Its result goes to OnSuccess or
 * OnError, which forward to the callback and clear thr, so hasFinished turns true once the last
 * request ends. The callbacks run on the worker thread, not on the caller's thread.
 */
package com.syvevia.minesweeper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreLoader {

	
	interface ScoreLoaderCallback {
		 void OnSuccess();
		 void OnError();
	}
	
	public interface ScoreWorkerCallback {
		 void ready(boolean state, ScoreObject score);
	}
	
	/**
	 * The worker for the latest request; OnSuccess and OnError set it back to null when that
	 * worker reports.
	 */
	Thread thr = null;
	ScoreObject score = null;
	ScoreLoaderCallback callback = null;
	
	public ScoreLoader(ScoreLoaderCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * False before any request because score is null; true once the current worker has reported,
	 * whether it succeeded or failed.
	 */
	public boolean hasFinished() {
		return thr == null && score != null;
	}
	
	public void checkScore(ScoreObject score) {
		this.score = score;
		this.score.setAction(ScoreObject.ACTION_CHECK);
		thr = new ScoreWorker(this.score, new ScoreLoader.ScoreWorkerCallback() {
			@Override
			public void ready(boolean state, ScoreObject score) {
				if (state) {
					OnSuccess();
				} else {
					OnError();
				}
			}
		});
		thr.start();
	}
	
	public void saveScore(ScoreObject score) {
		this.score = score;
		this.score.setAction(ScoreObject.ACTION_SAVE);
		thr = new ScoreWorker(this.score, new ScoreLoader.ScoreWorkerCallback() {
			@Override
			public void ready(boolean state, ScoreObject score) {
				if (state) {
					OnSuccess();
				} else {
					OnError();
				}
			}
		});
		thr.start();
	}
	
	/**
	 * Builds a list query for a board with time 0, replacing any earlier score object.
	 */
	public void loadScores(int w, int h, int d) {
		score = new ScoreObject(w, h, d, 0);
		score.setAction(ScoreObject.ACTION_LIST);
		thr = new ScoreWorker(score, new ScoreLoader.ScoreWorkerCallback() {
			@Override
			public void ready(boolean state, ScoreObject score) {
				if (state) {
					OnSuccess();
				} else {
					OnError();
				}
			}
		});
		thr.start();
	}
	
	private void OnSuccess() {
		if (callback != null) callback.OnSuccess();
		// Clears thr only if it still refers to this worker, so a newer request started meanwhile
		// is not marked finished.
		if (thr == Thread.currentThread()) thr = null;
	}
	
	private void OnError() {
		if (callback != null) callback.OnError();
		if (thr == Thread.currentThread()) thr = null;
	}
	
	class ScoreWorker extends Thread {
		ScoreObject score = null;
		ScoreWorkerCallback readyCallback = null;
		
		public ScoreWorker(ScoreObject score, ScoreWorkerCallback readyCallback) {
			this.score = score;
			this.readyCallback = readyCallback;
		}
		@Override
		public void run() {
			try {
				
				// Drops entries from earlier responses, so a reused object lists only this
				// response.
				if (score.scores != null) {
					score.scores.clear();
				}
				URL url;

				switch(score.getAction()) {
					case ScoreObject.ACTION_CHECK:
						url = new URL("http://scores.example/minesweeper?a=check&w=" + score.w + "&h=" + score.h + "&d=" + score.d + "&t=" + score.t);
						break;
					case ScoreObject.ACTION_SAVE:
						// Example: w=10, h=10, t=30, d=15 gives (20-30)*15 = -150 for q.
						int tmp = (score.w + score.h);
						tmp -= score.t;
						tmp *= score.d;

						url = new URL("http://scores.example/minesweeper?a=save&w=" + score.w + "&h=" + score.h + "&d=" + score.d + "&t=" + score.t + "&n=" + URLEncoder.encode(String.valueOf(score.n), "UTF-8") + "&q=" + tmp);
						break;
					// Covers ACTION_LIST and any other action value; this query sends no a
					// parameter.
					default:
						url = new URL("http://scores.example/minesweeper?w=" + score.w + "&h=" + score.h + "&d=" + score.d + "&t=" + score.t);
						break;
				}
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());

				String line;
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
					// Only the first line of the response is read, and it is parsed as one JSON
					// object.
					line = reader.readLine();
				}
				if (line == null) throw new IOException("Empty response");
				JSONObject json = new JSONObject(line);

				if (json != null) {

					// Rank is read only for check requests, but a scores array is read for any
					// action. Each entry must hold r, t and n, or a JSONException turns the whole
					// request into a failure.
					if (score.getAction() == ScoreObject.ACTION_CHECK && json.has("rank")) {
						score.r = json.getInt("rank");
					}

					if (json.has("scores")) {
						JSONArray arr = json.getJSONArray("scores");

						if (arr != null) {
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.getJSONObject(i);
								score.addScoreEntry(obj.getInt("r"), obj.getInt("t"), obj.getString("n"));
							}
						}
					}

				}

				// Reports success with the filled object; the return keeps the failure report
				// below from also running.
				if (readyCallback != null) readyCallback.ready(true, score);
				return;
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Reached after any URL, I/O or JSON error, and reports failure with a null score.
			if (readyCallback != null) readyCallback.ready(false, null);
		}
		
	}
}
