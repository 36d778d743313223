/*
 * Runs playback tasks one at a time on a single worker thread fed by an unbounded blocking queue.
 * Callers enqueue tasks from any thread. The worker publishes the task it is running in the
 * volatile current field, and the pause, resume, volume and cancel calls read that field once into
 * a local so it cannot change between the check and the call. start must be called once before any
 * task runs, and stop ends the thread.
 */
package com.cymevo.echovoice;

import android.os.IBinder;
import android.speech.tts.TextToSpeech;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

import util.log.Logger;

/**
 * A queue of speech utterances to be played, operating on a
 * separate thread.
 */
class PlaybackQueue {

	private final Thread thread;
	
	/** The currently processed request. Set and released by the processor thread. */
	private volatile PlaybackTask current = null;

	// The queue
	private final LinkedBlockingQueue<PlaybackTask> queue =
			new LinkedBlockingQueue<>();

	/**
	 * Main processing loop. Runs until the worker thread is interrupted.
	 */
	private final class QueueWorker implements Runnable {
		public void run() {
			PlaybackTask item;
			// Each task's run blocks this thread until it returns, so later tasks wait their turn;
			// the loop exits only when take is interrupted.
			while (true) {
				// Get the next item from the queue
				try {
					item = queue.take();
				} catch (InterruptedException ie) {
					return;
				}
				
				current = item;
				item.run();
				current = null;
			}
		}
	}

	/**
	 * Constructor; creates the worker thread for processing queue items.
	 */
	PlaybackQueue() {
		this.thread = new Thread(new QueueWorker(), "TTS.AudioPlaybackThread");
	}

	/**
	 * Accepts null; cancelled tasks are stopped with STOPPED, so their callbacks report a stop
	 * rather than an error.
	 */
	private void cancelTask(PlaybackTask playbackTask) {
		if(playbackTask == null) {
			return;
		}
		playbackTask.stop(TextToSpeech.STOPPED);
	}

	private void clearQueue() {
		queue.clear();
	}

	public void start() {
		thread.start();
	}

	/**
	 * Stops the current speech output and removes all utterances still in the queue.
	 */
	public void clear() {
		// Queued tasks are removed before the running one is stopped, so the worker normally finds
		// nothing left to start.
		clearQueue();
		cancelTask(current);
	}

	/**
	 * True while a task is queued or running; current is cleared only after a task's run returns.
	 */
	public boolean hasPending() {
		return queue.peek() != null || current != null;
	}

	/**
	 * Matches by reference identity; removed tasks are also sent stop(STOPPED) even though they
	 * never started.
	 */
	private void removeByCaller(Object callerIdentity) {
		Iterator<PlaybackTask> iter = queue.iterator();
		while(iter.hasNext()) {
			PlaybackTask task = iter.next();
			if(task.getCallerIdentity() == callerIdentity) {
				iter.remove();
				cancelTask(task);
			}
		}
	}

	/**
	 * Adds an item to the playback queue
	 */
	public void enqueue(PlaybackTask task) {
		try {
			// The queue is unbounded, so put does not wait for space; an interrupt drops the task
			// without notice.
			queue.put(task);
		} catch (InterruptedException ie) {
			return;
		}
	}

	/** Stops speech output and removes any utterances still in the queue for
	 *  the provided calling app. */
	public void cancelForCaller(Object callerIdentity) {
		removeByCaller(callerIdentity);

		// Stop the current speech item if it belongs to the caller.
		final PlaybackTask task = current;
		if (task != null && task.getCallerIdentity() == callerIdentity) {
			cancelTask(task);
		}
	}

	public void pause() {
		Logger.info("[pause]Enter ==== ");
		final PlaybackTask task = current;
		if(task != null) {
			Logger.info("[pause] do pause -----");
			task.pause();
		} else {
			Logger.debug("[pause]@@@@@ nothing to pause ");
		}
		Logger.info("[pause]Exit ==== ");
	}

	public void resume() {
		Logger.info("[resume]Enter ==== ");
		final PlaybackTask task = current;
		if(task != null) {
			Logger.info("[resume] do resume -----");
			task.resume();
		} else {
			Logger.debug("[resume]@@@@@ nothing to reusme ");
		}
		Logger.info("[resume]Exit ==== ");
	}

	public void stop() {
		clearQueue();
		cancelTask(current);
		// The interrupt ends the worker's take; a Thread cannot be started again afterwards.
		thread.interrupt();
	}

	/**
	 * Applies to the running task and to every queued task whose caller identity is the same
	 * object; callerId must be non-null because it is logged.
	 */
	public void scaleVolume(IBinder callerId, float scale) {
		Logger.info("[scaleVolume]Enter:%s", callerId.toString());
		final PlaybackTask task = current;
		if (task != null && task.getCallerIdentity() == callerId) {
			Logger.info("[scaleVolume] do scale:%f",scale);
			task.setVolume(scale);
		}

		for(PlaybackTask item : queue) {
			Logger.info("[scaleVolume]itemCallerId:%s", item.getCallerIdentity());
			if(item.getCallerIdentity() == callerId) {
				item.setVolume(scale);
			}
		}
	}

	/**
	 * Reports false when nothing is running.
	 */
	public boolean isPaused() {
		final PlaybackTask task = current;
		if (task != null) {
			return task.isPaused();
		}
		return false;
	}
}
