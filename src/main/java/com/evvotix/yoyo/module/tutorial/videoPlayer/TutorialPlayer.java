/*
 * A custom view that plays a tutorial as a sequence of combos parsed from JSON. Each combo is a
 * video clip, measured either by motion repetitions or by elapsed milliseconds. loadTutorial
 * parses the combos, draws divider marks on a horizontal bar and wires a VideoPlayer whose
 * callbacks prepare each combo, update the progress displays and advance to the next combo. Two
 * single-thread scheduled executors tick once a second, one for the 3-2-1 countdown and one for
 * elapsed seconds, and both post messages to a Handler so that view changes run on the handler's
 * thread. The volatile flags playing, motionActive and comboRunning decide which ticks count, and
 * release shuts down both executors and drops every listener.
 */
package com.evvotix.yoyo.module.tutorial.videoPlayer;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.download.DownloadManager2;
import com.evvotix.yoyo.common.control.RoundProgressBar;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class TutorialPlayer extends RelativeLayout implements PlayerControl {

	private final static String LOG_TAG = "TutorialPlayer";
	private static final int MSG_COUNTDOWN = 1;
	private static final int MSG_PROGRESS = 2;
	private VideoPlayer videoPlayer;
	private SurfaceView videoSurface;
	private String videoUrl = "";
	private RelativeLayout controlParent;
	private LinearLayout progressParent;
	private LinearLayout overlayLayout;
	private RoundProgressBar progressBar;
	private TextView motionTitle;
	private TextView timeText;
	private ImageView closeButton;
	private ImageView prevButton;
	private ImageView nextButton;
	private ImageView pauseButton;
	private LayoutInflater inflater;
	private LinearLayout progressFill;

	/**
	 * Used as the folder name when building the video path in play().
	 */
	private volatile int tutorialId;
	private String title;
	/**
	 * Total tutorial duration, the same unit as each combo's elapsedTime. It is the denominator
	 * for the ruler and bar widths and defaults to 1 when the JSON omits it.
	 */
	private volatile int motionsElapsed;
	/**
	 * Whole seconds counted for the current combo, only while motionActive and comboRunning are
	 * both true. It is reset to 0 whenever the combo changes.
	 */
	private volatile int comboElapsed = 0;
	/**
	 * Seconds since the progress timer started, counted on every tick while playing. It is shown
	 * in timeText.
	 */
	private volatile int elapsedSeconds = 0;
	/**
	 * Countdown digit shown before motions start. It is set to 3 in prepareCombo and lowered once
	 * per MSG_COUNTDOWN.
	 */
	private volatile int countdownValue;
	private volatile boolean startNotified = false;
	private volatile boolean playing = false;
	private volatile boolean motionActive = false;
	private volatile boolean comboRunning = false;
	private volatile int currentComboIndex = 0;
	/**
	 * Motion counter reported to motionPlayingListener, kept between 0 and count - 1 by the
	 * prepared and paused callbacks.
	 */
	private volatile int motionCount = 0;
	private ArrayList<Combo> combos = new ArrayList<Combo>();
	/**
	 * Keyed by the combo index as a string, so finishing the same combo twice counts once in
	 * getComboFinishedCnt.
	 */
	private HashMap<String, String> finishedCombos = new HashMap<String, String>();
	/**
	 * The Handler's no-argument constructor binds to the looper of the thread that builds this
	 * view, so both executors' messages are handled there.
	 */
	private PlayerHandler handler = new PlayerHandler(this);
	private ScheduledExecutorService countdownExecutor;
	private ScheduledExecutorService progressExecutor;
	private ActionListener onStartListener;
	private ActionListener closeListener;
	private ActionListener pauseListener;
	private ActionListener prevListener;
	private ActionListener nextListener;
	private ActionListener allComboFinishListener;
	private MotionUpdateListener motionStartListener;
	private MotionUpdateListener motionFinishListener;
	private MotionUpdateListener motionPlayingListener;
	private ComboIndexListener comboStartListener;
	private ComboIndexListener comboFinishListener;

	public TutorialPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates the control layout into this view so the findViewById calls below can resolve
		// its children.
		inflater.inflate(R.layout.control_videoplayer, this);
		controlParent = (RelativeLayout) findViewById(R.id.control_parent);
		closeButton = (ImageView) findViewById(R.id.btn_close);
		prevButton = (ImageView) findViewById(R.id.btn_prev);
		nextButton = (ImageView) findViewById(R.id.btn_next);
		pauseButton = (ImageView) findViewById(R.id.btn_pause);
		progressBar = (RoundProgressBar) findViewById(R.id.circular_progress);
		progressParent = (LinearLayout) findViewById(R.id.circular_progress_parent);
		overlayLayout = (LinearLayout) findViewById(R.id.overlay);
		motionTitle = (TextView) findViewById(R.id.motion_title);
		timeText = (TextView) findViewById(R.id.text_time);
		final Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
				"font/impact.ttf");
		timeText.setTypeface(tf);
	}

	/**
	 * setParams must run first because updateNavButtons and drawRuler read combos. videoSurface
	 * must be found before bindClickListeners attaches a click handler to it, and videoPlayer must
	 * exist before any button can call prepareCombo.
	 */
	public void loadTutorial(JSONObject data) {
		setParams(data);
		updateNavButtons();
		videoSurface = (SurfaceView) findViewById(R.id.video_surface);
		progressFill = (LinearLayout) findViewById(R.id.progressbar);
		drawRuler();
		videoPlayer = new VideoPlayer(videoSurface, new VideoPlayer.PlayerCallback() {

			@Override
			public void onProgress(int pos, int total) {
				onPlaybackProgress(pos, total);
			}

			@Override
			public void onLoading(final int progress) {
				setLoading(progress != 100);
				Logger.verbose(LOG_TAG, "loading: " + progress + "%");
			}

			@Override
			public void onComplete() {
				onComboFinished();
			}

			@Override
			public void onMotionProgress(int progress, int total) {
				Combo combo = getCurrentCombo();
				if (combo != null) {
					onComboProgress(combo, progress, total);
				}
			}

			@Override
			public void onPrepared(final boolean ready) {
				// The overlay is hidden half a second after a successful prepare, and only when
				// ready is true.
				postDelayed(new Runnable() {

					@Override
					public void run() {
						if (overlayLayout != null) {
							if (ready) {
								overlayLayout.setVisibility(View.INVISIBLE);
							}
						}
					}
				}, 500);
				// startNotified makes onStartListener fire once per view, and only while the first
				// combo is current.
				if (currentComboIndex == 0 && onStartListener != null
						&& !startNotified) {
					startNotified = true;
					onStartListener.onAction();
				}
				Combo combo = getCurrentCombo();
				if (motionStartListener != null && combo != null) {
					// For motion combos the current value reduces to getCurrMon() while
					// motionActive and 0 before it. For time combos it is the combo's elapsed
					// milliseconds, paired with elapsedTime as the total.
					motionStartListener.onMotionUpdate(
							combo.type,
							combo.type == ComboType.motion ? (motionActive ? motionCount
									- (motionCount - getCurrMon())
									: 0) : (int) getComboElpaseTime(),
							combo.type == ComboType.motion ? combo.count
									: combo.elapsedTime);
				}
				if (motionActive && combo != null
						&& combo.type == ComboType.motion) {
					motionCount++;
					// keep the counter below the combo's motion count
					if (motionCount + 1 >= combo.count) {
						motionCount = combo.count - 1;
					}
				}
			}

			@Override
			public void onBuffer(int progress) {
			}

			@Override
			public void onResume(int pos) {
				postDelayed(new Runnable() {

					@Override
					public void run() {
						if (overlayLayout != null) {
							overlayLayout.setVisibility(View.INVISIBLE);
						}
					}
				}, 500);

				Logger.verbose(LOG_TAG, "onResume");

			}

			@Override
			public void onStop() {
				Logger.verbose(LOG_TAG, "onStop");
			}

			@Override
			public void onPause() {
				// The overlay is shown while paused. The counter steps back one and is clamped to
				// the range 0..count-1. For example, with count 5 and motionCount 0 it becomes -1,
				// then 0.
				overlayLayout.setVisibility(View.VISIBLE);
				Combo combo = getCurrentCombo();
				if (combo != null) {
					motionCount--;
					if (motionCount + 1 >= combo.count) {
						motionCount = combo.count - 1;
					}
					if (motionCount < 0) {
						motionCount = 0;
					}
				}
			}

			@Override
			public void onSeek(int pos) {
				Logger.verbose(LOG_TAG, "jump to: " + pos);
			}

			@Override
			public void onStart() {
				// The progress timer starts only once, because the executor field stays set until
				// release. Each start then restarts the current combo's countdown and video
				// through prepareCombo.
				playing = true;
				if (progressExecutor == null) {
					startProgressTimer();
				}
				prepareCombo();
			}
		});
		bindClickListeners();
	}

	/**
	 * Reports progress to motionFinishListener; time combos report elapsed ms instead of the
	 * player's values. The first progress after startMotion, while not paused, sets comboRunning,
	 * and from then on the progress timer counts comboElapsed.
	 */
	private synchronized void onComboProgress(Combo combo, int progress,
			int total) {
		if (combos.size() > 0 && motionFinishListener != null) {
			switch (combo.type) {
			case motion:
				motionFinishListener.onMotionUpdate(combo.type, progress, total);
				break;
			case time:
				motionFinishListener.onMotionUpdate(combo.type,
						(int) getComboElpaseTime(), combo.elapsedTime);
				break;
			default:
				break;
			}
		}
		if (motionActive && !videoPlayer.paused) {
			comboRunning = true;
			videoPlayer.setActive(true);
		}
	}

	/**
	 * Drives the circular percent and the horizontal bar. For a motion combo with elapsedTime
	 * 10000 and count 5, secondsPerMotion is 2000; at motion index 2 and pos 500 the percent is
	 * (4000 + 500) * 100 / 10000 = 45. A time combo uses comboElapsed * 1000 instead.
	 */
	synchronized private void onPlaybackProgress(int pos, int total) {
		Combo combo = getCurrentCombo();
		if (combo != null) {
			int progress;
			int elapsed;
			if (motionActive) {
				updateProgressText();
			}
			if (combo.type == ComboType.motion) {
				elapsed = (int) ((videoPlayer.getCurrentMotionIndex()
						* combo.secondsPerMotion + (long) pos) * 100 / combo.elapsedTime);
				setHProgressBar(pos + videoPlayer.getCurrentMotionIndex()
						* combo.secondsPerMotion);
			} else {
				elapsed = (int) (getComboElpaseTime() * 100 / combo.elapsedTime);
				setHProgressBar(getComboElpaseTime());
			}
			progress = elapsed;
			setProgressing(progress);
		}
	}

	synchronized public void setProgressing(int pov) {
		progressBar.setProgress(pov);
	}

	/**
	 * Called when the video completes and when the handler sees a time combo reach its length.
	 */
	synchronized private void onComboFinished() {
		boolean hasNext = false;
		if (getCurrentCombo() != null) {
			finishedCombos.put(currentComboIndex + "", "not empty");
		}
		if (comboFinishListener != null) {
			comboFinishListener.onComboIndex(currentComboIndex);
		}
		currentComboIndex++;
		// hasNext is taken before clamping. With 3 combos at index 2 the index becomes 3, so
		// hasNext is false, and the index is clamped back to 2 so getCurrentCombo still returns
		// the last combo.
		hasNext = currentComboIndex <= combos.size() - 1;
		if (currentComboIndex > combos.size() - 1) {
			currentComboIndex = combos.size() - 1;
		}
		if (currentComboIndex < 0) {
			currentComboIndex = 0;
		}
		comboElapsed = 0;
		Logger.verbose(LOG_TAG, "finish playing an Combo:mCurComboIndex="
				+ currentComboIndex);
		if (hasNext){
			updateNavButtons();
			prepareCombo();
			Logger.verbose(LOG_TAG, "play next Combo");
		}else {
			comboRunning = false;
			playing = false;
			// On the last combo the circle is forced to 100 and the bar to full width, whatever
			// the last progress value was.
			setProgressing(100);
			resetProgressWidth();
			if (allComboFinishListener != null) {
				allComboFinishListener.onAction();
			}
			Logger.verbose(LOG_TAG, "tutorial is end");
		}
	};

	private void bindClickListeners() {
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (closeListener != null) {
					closeListener.onAction();
				}
			}
		});
		pauseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pauseListener != null) {
					pauseListener.onAction();
				}
			}
		});
		// The listener fires before the index moves. The index is clamped at 0, so on the first
		// combo a press restarts that combo.
		prevButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (prevListener != null) {
					prevListener.onAction();
				}
				currentComboIndex--;
				if (currentComboIndex < 0) {
					currentComboIndex = 0;
				}
				comboElapsed = 0;
				updateNavButtons();
				prepareCombo();
			}
		});
		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (nextListener != null) {
					nextListener.onAction();
				}
				// The index is clamped to the last combo; with an empty list it is clamped back to
				// 0.
				currentComboIndex++;
				if (currentComboIndex > combos.size() - 1) {
					currentComboIndex = combos.size() - 1;
				}
				if (currentComboIndex < 0) {
					currentComboIndex = 0;
				}
				comboElapsed = 0;
				updateNavButtons();
				prepareCombo();
			}
		});

		videoSurface.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the video toggles the control overlay between VISIBLE and INVISIBLE.
				if (controlParent.getVisibility() == View.VISIBLE) {
					controlParent.setVisibility(View.INVISIBLE);
				} else {
					controlParent.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Resets the combo to its pre-motion state: motion counting stops, the counter is zeroed and
	 * the gray "3" is shown. Any running countdown executor is cancelled before play() loads the
	 * clip. The countdown itself starts only when startCountdown is called.
	 */
	synchronized private void prepareCombo() {
		motionActive = false;
		comboRunning = false;
		videoPlayer.setActive(false);
		motionCount = 0;
		progressBar.setTextColor(getResources().getColor(R.color.text_color_gray));
		progressBar.setText("3");
		progressBar.setTextVisibility(true);
		progressBar.setTextSize(CommonUtils.dpToPx(24));
		countdownValue = 3;
		if (countdownExecutor != null) {
			countdownExecutor.shutdownNow();
			countdownExecutor = null;
		}
		setMotionProgressText(countdownValue + "");
		if (comboStartListener != null) {
			comboStartListener.onComboIndex(currentComboIndex);
		}
		play();
	}

	@Override
	public synchronized void startCountdown() {
		try {
			Runnable task = new Runnable() {
				@Override
				public void run() {
					// Ticks are skipped while the player is paused, so the countdown holds on its
					// current digit.
					if (!videoPlayer.paused) {
						Message msg = handler.obtainMessage();
						msg.what = MSG_COUNTDOWN;
						handler.sendMessage(msg);
					}
				}

			};
			if (countdownExecutor != null) {
				countdownExecutor.shutdownNow();
				countdownExecutor = null;
			}
			// A new executor replaces any previous one. The first tick comes after one second and
			// then every second.
			countdownExecutor = Executors.newSingleThreadScheduledExecutor();
			countdownExecutor.scheduleAtFixedRate(task, 1, 1,
					TimeUnit.SECONDS);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	@Override
	public synchronized void startMotion() {
		motionActive = true;
		playing = true;
		progressBar.setTextSize(CommonUtils.dpToPx(24));
		setMotionProgressText("1");
	}

	@Override
	public void setOnComboStart(ComboIndexListener listener) {
		comboStartListener = listener;
	}

	@Override
	public void setOnComboFinish(ComboIndexListener listener) {
		comboFinishListener = listener;
	}
	
	@Override
	public void setOnAllComboFinish(ActionListener listener){
		allComboFinishListener = listener;
	};

	private void startProgressTimer() {
		elapsedSeconds = 0;
		Runnable task = new Runnable() {
			@Override
			public void run() {
				// Nothing counts while paused or stopped. comboElapsed counts only once the motion
				// phase is both started and running, but elapsedSeconds counts on every playing
				// tick.
				if (playing) {
					if (motionActive && comboRunning) {
						comboElapsed++;
						Logger.info(LOG_TAG, motionActive
								+ "   mComboEleapseTime=" + comboElapsed);
					}
					updateTimer();
				}
			}
		};
		if (progressExecutor == null) {
			progressExecutor = Executors.newSingleThreadScheduledExecutor();
		}
		progressExecutor.scheduleAtFixedRate(task, 1, 1,
				TimeUnit.SECONDS);
	}

	public void tick() {
		updateTimer();
	}

	/**
	 * Runs on the executor thread. It only posts MSG_PROGRESS; the view work happens in
	 * PlayerHandler.
	 */
	private void updateTimer() {
		elapsedSeconds++;
		Message msg = handler.obtainMessage();
		msg.what = MSG_PROGRESS;
		handler.sendMessage(msg);
	}

	@Override
	public void setParams(JSONObject data) {
		try {
			tutorialId = data.optInt("id");
			title = data.optString("title");
			motionsElapsed = data.optInt("motions_elapsed", 1);
			JSONArray jsonCombos = data.optJSONArray("motions");
			if (jsonCombos != null) {
				int combosCnt = jsonCombos.length();
				for (int i = 0; i < combosCnt; i++) {
					JSONObject motionObj = jsonCombos.optJSONObject(i);
					Combo combo = new Combo();
					combo.motionId = motionObj.optString("m_id");
					combo.motionTitle = motionObj.optString("m_title");
					combo.type = ComboType
							.fromValue((motionObj.optInt("m_type", 1)));
					combo.restTime = motionObj.optInt("m_sleep");
					combo.count = motionObj.optInt("m_cnt");
					combo.elapsedTime = motionObj.optInt("t_elapsed");
					if (combo.type == ComboType.motion) {
						// average duration per motion
						combo.secondsPerMotion = combo.elapsedTime
								/ combo.count;
					}
					combo.videoFile = motionObj.optString("video_file");
					combo.audioFile = motionObj.optString("audio_file");
					int cal = motionObj.optInt("m_cal");
					// Calories are replaced only by positive values, so 0 or a missing m_cal keeps
					// Combo's own default.
					if (cal > 0){
						combo.mCalories = cal;
					}
					combos.add(combo);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	@Override
	public void setTitle(String str) {
		this.title = str;
	}

	@Override
	public void setMotoinTitle(String str) {
		motionTitle.setVisibility(View.INVISIBLE);
		motionTitle.setText(str);
		// Runs after layout so the measured widths exist. It centres the title over the circular
		// progress. For example, with 32dp = 64px, a 200px progress parent and an 80px title: 64 +
		// 100 - 40 = 124px. The title stays hidden until it is placed.
		motionTitle.post(new Runnable() {
			@Override
			public void run() {
				try {
					int width = motionTitle.getMeasuredWidth();
					int leftMargin = CommonUtils.dpToPx(32)
							+ progressParent.getMeasuredWidth() / 2 - width / 2;
					LayoutParams param = (LayoutParams) motionTitle
							.getLayoutParams();
					param.leftMargin = leftMargin;
					motionTitle.setLayoutParams(param);
					motionTitle.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		});
	}

	@Override
	public void setMotionProgressText(String str) {
		progressBar.setText(str);
	}

	@Override
	public void setMotions(ArrayList<Combo> combos) {
		// Replaces the list in place, so references held from getMotions see the new contents.
		this.combos.clear();
		this.combos.addAll(combos);
	}

	@Override
	public void play() {
		Combo combo = getCurrentCombo();
		if (combo != null) {
			// Motion combos loop exactly count times. Time combos loop 999999 times and are ended
			// by the progress handler once their time is up.
			final int loop = combo.type == ComboType.motion ? combo.count
					: 999999;
			// The clip path is rootDir, then "tutorial", the tutorial id and the combo's
			// videoFile, joined with the platform file separator.
			videoUrl = DownloadManager2.rootDir
					+ "tutorial"
					+ File.separator
					+ tutorialId
					+ File.separator
					+ combo.videoFile;
			videoPlayer.prepare();
			videoPlayer.load(videoUrl, loop);
			setMotoinTitle(combo.motionTitle);
			updateProgressText();
		}
	}

	public int getmTutorialID() {
		return tutorialId;
	}

	@Override
	public void stop() {
		videoPlayer.stop();
		comboRunning = false;
		playing = false;
	}

	@Override
	public void pause() {
		if (videoPlayer != null) {
			videoPlayer.pause();
		}
		comboRunning = false;
		playing = false;
		Logger.verbose("TutorialPlayer", "====== pause ======");
	}

	@Override
	public void resume() {
		if (videoPlayer != null) {
			videoPlayer.resume();
		}
		// Setting comboRunning here lets comboElapsed resume counting, provided motionActive is
		// already true.
		comboRunning = true;
		playing = true;
	}

	@Override
	public void release() {
		// Both executors are shut down and nulled, so a later onStart would create a new progress
		// timer.
		videoPlayer.release();
		comboRunning = false;
		playing = false;
		if (countdownExecutor != null) {
			countdownExecutor.shutdownNow();
			countdownExecutor = null;
		}
		if (progressExecutor != null) {
			progressExecutor.shutdownNow();
			progressExecutor = null;
		}
		onStartListener = null;
		closeListener = null;
		pauseListener = null;
		prevListener = null;
		nextListener = null;
		allComboFinishListener = null;
		motionStartListener = null;
		motionFinishListener = null;
		motionPlayingListener = null;
		comboStartListener = null;
		comboFinishListener = null;
	}

	@Override
	public ArrayList<Combo> getMotions() {
		return combos;
	}

	@Override
	public Combo getCurrentCombo() {
		return getComboAt(currentComboIndex);
	}

	/**
	 * Returns null for an empty list or for an index past the end.
	 */
	public Combo getComboAt(int index) {
		return combos.size() > 0 && index < combos.size() ? combos.get(index)
				: null;
	}

	public boolean isFirstCombo() {
		return currentComboIndex == 0;
	}

	public boolean isLastCombo() {
		// True for an empty list as well as on the final index.
		return combos.size() == 0 || combos.size() > 0&&currentComboIndex == combos.size() - 1;
	}

	@Override
	public void setFullScreen(boolean isFull) {
		// The controls are shown when isFull is true and removed from layout (GONE) otherwise.
		controlParent.setVisibility(isFull ? View.VISIBLE : View.GONE);
	}

	@Override
	public int getCurrentEleapseTime() {
		return elapsedSeconds;
	}

	/**
	 * The WeakReference lets the view be collected while messages are still queued; messages that
	 * arrive after that are dropped.
	 */
	private static class PlayerHandler extends Handler {
		private WeakReference<TutorialPlayer> mParent;

		public PlayerHandler(TutorialPlayer parent) {
			mParent = new WeakReference<TutorialPlayer>(parent);
		}

		@Override
		public void handleMessage(Message message) {
			TutorialPlayer parent = mParent.get();
			if (parent == null)
				return;
			switch (message.what) {
			case MSG_PROGRESS:
				Combo combo = parent.getCurrentCombo();
				if (combo != null) {
					if (combo.type == ComboType.time) {
						// A time combo ends once comboElapsed * 1000 reaches elapsedTime. For
						// example, elapsedTime 30000 ends on the 30th counted second. The video is
						// stopped, then the next combo is prepared.
						if (parent.getComboElpaseTime() >= combo.elapsedTime) {
							parent.stop();
							parent.onComboFinished();
						}else if (parent.motionPlayingListener != null) {
							parent.motionPlayingListener.onMotionUpdate(
									ComboType.time,
									(int) parent.getComboElpaseTime(),
									combo.elapsedTime);
						}
					}else if (parent.motionPlayingListener != null) {
						parent.motionPlayingListener.onMotionUpdate(
								ComboType.motion,
								parent.motionCount, combo.count);
					}
				}
				parent.timeText.setText(CommonUtils.formatSeconds(parent
						.getCurrentEleapseTime() + ""));
				break;
			case MSG_COUNTDOWN:
				// Starting from 3, the ticks show 3, 2 and 1 in white. The fourth tick sees 0,
				// cancels the executor and leaves the value at -1.
				if (parent.countdownValue <= 0) {
					if (parent.countdownExecutor != null) {
						parent.countdownExecutor.shutdownNow();
						parent.countdownExecutor = null;
					}
				} else {
					parent.setMotionProgressText(parent.countdownValue + "");
					parent.progressBar.setTextColor(parent.getResources().getColor(R.color.text_color_white));
				}
				parent.countdownValue--;
				break;
			}
		}
	}

	private void setLoading(boolean loading) {
		findViewById(R.id.loading).setVisibility(loading ? VISIBLE : GONE);
		findViewById(R.id.loading_tip).setVisibility(loading ? VISIBLE : GONE);
	}

	private void updateNavButtons() {
		prevButton.setVisibility(currentComboIndex == 0 ? GONE : VISIBLE);
		// With an empty list the test becomes 0 < -1, so the next button is hidden.
		nextButton.setVisibility(currentComboIndex < combos.size() - 1 ? VISIBLE
				: GONE);
	}

	private void updateProgressText(){
		// Only shown while the combo is running, and only for clips with more than 2 motions or
		// longer than 2000 ms. A time combo shows, for example, "12/30″" for 12 seconds of 30000
		// ms.
		if (getCurrentCombo() != null && comboRunning && (videoPlayer.getMotionCount() > 2||getCurrentCombo().elapsedTime>2000)){
			switch(getCurrentCombo().type){
			case motion:
				progressBar
				.setText((videoPlayer.getCurrentMotionIndex() + 1) + "/"
						+ videoPlayer.getMotionCount());
				break;
			case time:
				progressBar.setText(comboElapsed+"/"+getCurrentCombo().elapsedTime/1000+"\u2033");
				break;
			}
		}
	}
	
	public int getCurrMon() {
		return videoPlayer.getCurrentMotionIndex() + 1;
	}

	/**
	 * Draws a 1dp divider at the end of every combo except the last. Each position is the combo's
	 * share of motionsElapsed, applied to the full bar length of the screen width minus 4dp. The
	 * factor of 10000 keeps precision in integer math.
	 */
	private void drawRuler() {
		RelativeLayout rulerLayout = (RelativeLayout) findViewById(R.id.ruler);
		int size = combos.size();
		int length = 0;
		for (int i = 0; i < size; i++) {
			if (size > 0 && i != size - 1) {
				Combo combo = combos.get(i);
				LinearLayout ruler = new LinearLayout(this.getContext());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						CommonUtils.dpToPx(1), LayoutParams.MATCH_PARENT);
				// length carries the previous divider's margin, so each divider sits at the
				// cumulative end of the combos before it.
				params.leftMargin = length
						+ (int) (((long) combo.elapsedTime * 10000 / motionsElapsed)
						* (AppConfig2.getScreenWidth() - CommonUtils.dpToPx(4))/10000);
				ruler.setBackgroundResource(R.color.bg_white);
				rulerLayout.addView(ruler, params);
				Logger.info("makai", "" + params.leftMargin);
				length = params.leftMargin;
			}
		}
	}

	private void setHProgressBar(long ms) {
		int size = combos.size();
		long elp = 0;
		for (int i = 0; i < size; i++) {
			// Sums the durations of all earlier combos, so the bar shows progress through the
			// whole tutorial. For example, with 20000 ms before, ms 10000, motionsElapsed 60000
			// and a 1000px bar: 30000 * 10000 / 60000 = 5000, then 5000 * 1000 / 10000 = 500px.
			if (i < currentComboIndex){
				elp += combos.get(i).elapsedTime;;
			}
		}
		LayoutParams params = (LayoutParams) progressFill.getLayoutParams();
		params.width = (int) ((elp + ms)
				* 10000 / motionsElapsed * (AppConfig2.getScreenWidth() - CommonUtils
				.dpToPx(4)))/10000;
		progressFill.setLayoutParams(params);
	}

	private void resetProgressWidth() {
		LayoutParams params = (LayoutParams) progressFill.getLayoutParams();
		params.width = AppConfig2.getScreenWidth() - CommonUtils.dpToPx(4);
		progressFill.setLayoutParams(params);
	}

	public String getmUrl() {
		return videoUrl;
	}

	@Override
	public void setOnStart(ActionListener listener) {
		this.onStartListener = listener;
	}

	@Override
	public void setOnClickCloseButton(ActionListener listener) {
		this.closeListener = listener;
	}

	@Override
	public void setOnClickPauseButton(ActionListener listener) {
		this.pauseListener = listener;
	}

	@Override
	public void setOnClickPrevButton(ActionListener listener) {
		this.prevListener = listener;
	}

	@Override
	public void setOnClickNextButton(ActionListener listener) {
		this.nextListener = listener;
	}

	@Override
	public void setOnMotionStart(MotionUpdateListener listener) {
		this.motionStartListener = listener;
	}

	@Override
	public void setOnMotionFinish(MotionUpdateListener listener) {
		this.motionFinishListener = listener;
	}

	@Override
	public void setOnMotionPlaying(MotionUpdateListener listener) {
		this.motionPlayingListener = listener;
	}

	/**
	 * Converts counted seconds to milliseconds, the unit used by a combo's elapsedTime.
	 */
	public long getComboElpaseTime() {
		return comboElapsed * 1000;
	}

	public int getComboFinishedCnt() {
		return finishedCombos.size();
	}

}
