/*
 * Queues and plays spoken run prompts from raw audio resources through one KeepMediaPlay. Each
 * prompt method empties the queue, adds clip ids and calls play, which starts only the head of the
 * queue. When that clip completes, the player's callback calls play again, so the queue drains one
 * clip at a time. Real-time announcements turn distance and elapsed time into digit and unit
 * clips. Background music shares the same player, so any prompt replaces it.
 */
package com.wq.runlibrary.run.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import com.wq.runlibrary.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class RunPlayer {

	Context mAppContext = null;

	// 播放Raw文件夹中资源需要用的资源处理对象
	private AssetManager assetManager = null;

	private LinkedList<Integer> broadList = null;

	private boolean playFlag = false;

	// 动作序列激活掉 onCompletion 中
	private int currentCallBackType = 1;

	//功能
	private int[] funcSource = new int[]{
			R.raw.girl_start,
			R.raw.girl_pause,
			R.raw.girl_resume,
			R.raw.girl_20minute,
			R.raw.girl_date,
			R.raw.girl_lock_screen,
			R.raw.start_match,
			R.raw.success_match,
			R.raw.fail_match,
			R.raw.send_message,
			R.raw.run_clearance,
			R.raw.run_unlock
	};

	//完成
	private int[] runComplete = new int[]{
			R.raw.girl_finish_01,
			R.raw.girl_finish_02,
			R.raw.girl_finish_03
	};

	//数字
	private int[] digital = new int[]{
			R.raw.girl_zero,
			R.raw.girl_one,
			R.raw.girl_two,
			R.raw.girl_three,
			R.raw.girl_four,
			R.raw.girl_five,
			R.raw.girl_six,
			R.raw.girl_seven,
			R.raw.girl_eight,
			R.raw.girl_nine,
			R.raw.girl_ten,
			R.raw.girl_hundred,
			R.raw.girl_thousand,
			R.raw.girl_wan,
			R.raw.girl_shiwan
	};
	//单位
	private int[] company = new int[]{
			R.raw.girl_km,
			R.raw.girl_hour,
			R.raw.girl_minute,
			R.raw.girl_second,
			R.raw.girl_step,
	};

	private int[] actioned = new int[]{
			R.raw.girl_already_ran,
			R.raw.girl_consume,
			R.raw.girl_last_mile,
			R.raw.girl_comeon
	};

	// 时间段，里程定位
	private long latelyTime = 0;
	private final int mileage = 1;// minimun mileage
	/**
	 * Next whole distance unit at which a real-time announcement is due; it starts at 1 and moves
	 * to one past the unit just announced.
	 */
	private int playSysFlag = 1;
	private boolean play20Min = false;

	// 播放背景音乐使用
	private KeepMediaPlay musicControl = null;

	public RunPlayer(Context context) {
		this(context, null);
	}

	public RunPlayer(Context context, RunPlayICallBack mCallBack) {
		this.mAppContext = context;
		init();
	}

	/**
	 * Shares the prompt player, so a later prompt resets it and ends the music. The descriptor is
	 * closed right away because playAsync has already prepared the clip synchronously.
	 */
	public void backGroudMusic(int resId){
		AssetFileDescriptor fd = getAssetFdWithRaw(resId);
		musicControl.playAsync(fd.getFileDescriptor(), fd.getStartOffset(),
				fd.getLength());
		musicControl.setLoop(true);
		closeFd(fd);
	}

	private void closeFd(AssetFileDescriptor fd) {
		try {
			fd.close();
		} catch (IOException e) {
		}
	}

	/**
	 * 实时跑步播报
	 */
	public void RealTimeBoroadcastOut(double distance, long totalTime) {
		realTimeBoroadcast(distance, totalTime, 1);
	}

	/**
	 * 初始化语音操作的相关对象
	 */
	private void init() {
		musicControl = new KeepMediaPlay();
		musicControl.setVolume(0.5f);
		assetManager = mAppContext.getAssets();
		broadList = new LinkedList<Integer>();

		musicControl.setICallBackLister(new ICallBackLister() {
			@Override
			public void onCompletion(MediaPlayer mp, int position) {
				onCompletions(mp, position);
			}

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
			}

			@Override
			public boolean onError(MediaPlayer mp, int what, int position) {
				return false;
			}

			@Override
			public void doneAllMotions() {

			}
		});
	}

	/**
	 * 从 Raw 目录下读取音频文件
	 */
	private AssetFileDescriptor getAssetFdWithRaw(int resid) {
		AssetFileDescriptor afd = mAppContext.getResources().openRawResourceFd(
				resid);
		return afd;
	}

	public void onDestroy() {
		mAppContext = null;
		if (assetManager != null) {
			assetManager = null;
		}
		if (broadList != null) {
			broadList.clear();
			broadList = null;
		}
		if (musicControl != null) {
			musicControl.onDestroy();
		}
	}

	// 将秒数拆分为时、分、秒
	private int[] getTimeInt(long times) {
		// Example: 3725 seconds gives [1, 2, 5], that is 1 hour, 2 minutes and 5 seconds.
		int[] ints = new int[3];
		ints[0] = (int) times / (60 * 60);
		ints[1] = (int) times / 60 % 60;
		ints[2] = (int) times % 60;
		return ints;
	}

	/**
	 * 比赛开始录音
	 */
	public void Start() {
		playFunc(0);
	}

	/**
	 * 暂停
	 */
	public void Pause() {
		playFunc(1);
	}

	/**
	 * 继续
	 */
	public void RePause() {
		playFunc(2);
	}

	/**
	 * 被请求
	 */
	public void BeDated() {
		playFunc(4);
	}

	/**
	 * 屏幕锁定
	 */
	public void ScreenLock() {
		playFunc(5);
	}

	/**
	 * 匹配中
	 */
	public void StartMatch() {
		playFunc(6);
	}

	/**
	 * 匹配成功
	 */
	public void SuccessMatch() {
		playFunc(7);
	}

	/**
	 * 匹配失败
	 */
	public void FaildMatch() {
		playFunc(8);
	}

	/**
	 * 发送消息
	 */
	public void SendMessage(){
		playFunc(9);
	}

	/**
	 * 清关
	 */
	public void RunACheckpointll() {
		playFunc(10);
	}

	/**
	 * 开启了
	 */
	public void RunUnlock() {
		playFunc(11);
	}

	/**
	 * 完成
	 */
	public void Done() {
		clearList();
		int length = 3;
		Random random = new Random();
		int i = random.nextInt(length);
		broadList.add(runComplete[i]);
		play();
	}

	private void onCompletions(MediaPlayer mp, int position) {
		switch (currentCallBackType) {
			default:
				break;
		}
		// Calling play on each completion is what chains the queue, since every finished clip
		// starts the next one.
		play();
	}

	/**
	 * 从列表中读取 resid，进行播放，循环
	 */
	private void play() {
		// Starts one clip per call, and the rest wait for the completion callback; an empty queue
		// or a set playFlag makes this do nothing, which ends the chain.
		if (musicControl != null && !playFlag && broadList.size() > 0) {
			int localsource = broadList.poll();
			AssetFileDescriptor fd = getAssetFdWithRaw(localsource);
			musicControl.playAsync(fd.getFileDescriptor(), fd.getStartOffset(),
					fd.getLength());
			closeFd(fd);
		}
	}

	/**
	 * 暂停播报
	 */
	private void pause() {
		playFlag = true;
	}

	/**
	 * 清除播放列表中的内容
	 */
	private void clearList() {
		// Emptying the queue lets a new prompt replace anything still waiting, and playFlag ends
		// false so that play can run afterwards.
		playFlag = true;
		broadList.clear();
		playFlag = false;
	}

	/**
	 * 停止播放
	 */
	private void stop() {
		clearList();
		musicControl.stop();
	}

	private void realTimeBoroadcast(double distance, long totalTime,
									int playLongId) {
		int[] timeInt = getTimeInt(totalTime);
		// RealTimeBoroadcastOut passes playLongId 1, so currentRun is the whole units covered.
		// Example: distance 2.3 with playSysFlag 2 gives 2, so it announces and sets playSysFlag
		// to 3, and nothing more is said until 3.0.
		int currentRun = (int) Math.floor(distance / playLongId);
		if (distance > 0 && currentRun >= playSysFlag) {
			// Announces only when the seconds part of totalTime is above zero; otherwise
			// playSysFlag stays unchanged and a later call can announce.
			if (timeInt.length > 2 && timeInt[2] > 0) {
				clearList();
				this.playSysFlag = currentRun + 1;
				for (int i = 0; i < actioned.length; i++) {
					//第三个文件是播时间差
					if (i==2&&latelyTime<1){
						continue;
					}
					int action = actioned[i];
					broadList.add(action);
					switch (i) {
						case 0:
							getCommSound(distance);
							broadList.add(company[0]);
							break;
						case 1:
							getSecond(timeInt);
							break;
						case 2:
							getSecond(getTimeInt(totalTime-latelyTime));
							break;
						default:
							break;
					}
				}
				latelyTime = totalTime;
				play();
			}

		}
	}

	/**
	 * For the [hours, minutes, seconds] array, t works out to k + 1, which picks company[1], [2]
	 * or [3]. Zero parts are dropped entirely: [0, 5, 12] queues 5 and company[2], then 12 and
	 * company[3].
	 */
	private void getSecond(int[] timeInt) {
		for (int k = 0; k < timeInt.length; k++) {
			if (timeInt[k] > 0) {
				int t = timeInt.length - (2 - k);
				getCommSound(timeInt[k]);
				if (t >= 0) {
					broadList.add(company[t]);
				}
			}
		}
	}

	// 将数字按位拆分，把数字和位数单位的语音加入播放列表
	private void getCommSound(double num) {
		// Values up to 10 map straight to one clip by truncation, so 2.3 queues digital[2]. Larger
		// values are spoken digit by digit, each nonzero digit followed by digital[10 + place],
		// where place is its power of ten above the units digit. So 12 gives digital[1],
		// digital[10], digital[2], and 305 gives digital[3], digital[11], digital[5], with the
		// zero skipped.
		if (num <= 10) {
			broadList.add(digital[(int) num]);
		} else {
			Object[] values = getKmArr(num);
			int len = values.length;
			if (len > 1) {
				for (int j = 0; j < len; j++) {
					int digit = Integer.parseInt((String) values[j]);
					if (digit > 0) {
						int temp = len - (2 + j);
						broadList.add(digital[digit]);
						if (temp >= 0) {
							broadList.add(digital[temp + 10]);
						}
					}
				}
			}
		}
	}

	// 取小数点前的各位数字
	private Object[] getKmArr(double km) {
		// Splits into single characters and stops at the decimal point, keeping only the integer
		// digits: 305.7 yields "3", "0", "5". Empty pieces from the split are dropped.
		String[] arr = String.valueOf(km).split("");
		List<String> digits = new ArrayList<String>();
		for (String ch : arr) {
			if (ch.equals(".")) {
				break;
			} else {
				if (ch.length() > 0) {
					digits.add(ch);
				}
			}
		}
		return digits.toArray();
	}

	public void Play20(long rjtimes) {
		// Integer division makes this the minute within the hour; 1500 gives 25, which triggers
		// the prompt, and play20Min keeps it to once.
		int Timelength = (int) (Math.floor(rjtimes / 60) % 60);
		if (!play20Min && Timelength >= 20) {
			play20Min = true;
			playFunc(3);
		}

	}

	/**
	 * Indexes funcSource; the prompt methods pass 0 to 11 in its declared order, and only Play20
	 * uses 3.
	 */
	private void playFunc(int source) {
		clearList();
		broadList.add(funcSource[source]);
		play();
	}
}
