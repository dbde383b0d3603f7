/*
 * Speaks workout prompts by playing short raw audio clips through one SoundPool, queuing each
 * prompt onto a single-thread executor shared by all instances so clips play one after another.
 * The sound arrays start out holding resource ids; preloading swaps each entry for the pool's
 * sample id, and getSoundId loads any entry still above maxSoundIds on first use. playSample
 * starts a clip and then sleeps for its paired delay, which is what keeps the next clip from
 * overlapping. announceProgress builds distance and time sentences from number, unit and progress
 * clips, remembering lastKm and lastSeconds between calls.
 */
package com.evvotix.yoyo.common.control.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VoicePrompter implements SoundPool.OnLoadCompleteListener {
    private static Handler mainHandler = new Handler();
    /**
     * Static with one thread, so prompts from every instance run in submission order.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Boundary that tells small pool sample ids apart from large raw resource ids held in the same
     * arrays.
     */
    private static final int maxSoundIds = 40;

    private SoundPool soundPool = new SoundPool(maxSoundIds, AudioManager.STREAM_MUSIC, 0);

    /**
     * The play methods and announceTime address entries by fixed index, so reordering this array
     * changes which clip each event plays.
     */
    private int[] eventSounds = {
            R.raw.girl_start,//开始
            R.raw.girl_pause,//暂停
            R.raw.girl_resume,//继续
            R.raw.girl_20minute,//use 20 minutes
            R.raw.girl_date,
            R.raw.girl_lock_screen,//锁屏
            R.raw.start_match,//开始匹配
            R.raw.success_match,//匹配成功
            R.raw.fail_match,//匹配失败
            R.raw.send_message};//发送消息

    /**
     * Each delay array is parallel to its sound array: entry i is the wait in seconds after clip
     * i, to which playSample adds half a second.
     */
    private int[] eventDelays = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private int[] finishSounds = {
            R.raw.girl_finish_01,
            R.raw.girl_finish_02,
            R.raw.girl_finish_03,
    };
    private int[] finishDelays = {3, 5, 6};

    /**
     * Indexes 0 to 10 are the values zero to ten, so playNumber indexes by value; 11 to 14 are
     * place words reached as unit + 10.
     */
    private int[] numberSounds = {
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
            R.raw.girl_shiwan};

    private int[] numberDelays = {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 1};

    /**
     * playTimeUnits uses indexes 1 to 3 for hour, minute and second; announceProgress picks 0 or 4
     * as the distance unit.
     */
    private int[] unitSounds = {
            R.raw.girl_km,
            R.raw.girl_hour,
            R.raw.girl_minute,
            R.raw.girl_second,
            R.raw.girl_step,
    };
    private int[] unitDelays = {1, 1, 1, 1, 0};

    private int[] progressSounds = {
            R.raw.girl_already_ran,
            R.raw.girl_consume,
            R.raw.girl_last_mile,
            R.raw.girl_comeon,
    };
    private int[] progressDelays = {1, 1, 2, 1};

    private final int loadPriority = 1;

    private final int unitMillis = 1000;

    /**
     * Time of the previous announcement; while it is 0 the segment-time clip is suppressed.
     */
    private long lastSeconds = 0;
    private Context context = null;
    /**
     * Count that floor(progress / unit) must reach before announceProgress speaks again.
     */
    private int lastKm = 1;
    /**
     * Keeps the over-20-minutes prompt in announceTime to one play per instance.
     */
    private boolean timeAnnounced = false;

    /**
     * Leaves context null and preloads nothing; getSoundId then loads clips on demand once
     * setContext supplies a context.
     */
    public VoicePrompter() {

    }

    public VoicePrompter(Context context) {
        this.context = context.getApplicationContext();
        preloadSounds(this.context);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private void unloadAllSounds() {
        eventSounds = unloadSounds(context, eventSounds);
        finishSounds = unloadSounds(context, finishSounds);
        numberSounds = unloadSounds(context, numberSounds);
        unitSounds = unloadSounds(context, unitSounds);
        progressSounds = unloadSounds(context, progressSounds);
    }

    /**
     * Unloads entries below maxSoundIds, which are pool sample ids, and returns null, which
     * unloadAllSounds stores into each field.
     */
    private int[] unloadSounds(Context context, int[] sounds) {
        for (int i = 0; i < sounds.length; i++) {
            if (sounds[i] < maxSoundIds) {
                soundPool.unload(sounds[i]);
            }
        }
        return null;
    }

    /**
     * Replaces each resource id with the sample id from SoundPool.load; loading completes
     * asynchronously and is reported to onLoadComplete.
     */
    private int[] loadSounds(Context context, int[] sounds) {
        int[] newArray = new int[sounds.length];
        for (int i = 0; i < sounds.length; i++) {
            newArray[i] = soundPool.load(context, sounds[i], loadPriority);
        }

        return (newArray.length > 0) ? newArray : sounds;
    }

    private void preloadSounds(Context context) {
        // Runs on the prompt executor, so prompts queued after construction wait until every array
        // holds sample ids.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    eventSounds = loadSounds(VoicePrompter.this.context, eventSounds);
                    finishSounds = loadSounds(VoicePrompter.this.context, finishSounds);
                    numberSounds = loadSounds(VoicePrompter.this.context, numberSounds);
                    unitSounds = loadSounds(VoicePrompter.this.context, unitSounds);
                    progressSounds = loadSounds(VoicePrompter.this.context, progressSounds);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        soundPool.setOnLoadCompleteListener(this);
    }

    /**
     * An entry above maxSoundIds is still a resource id, so it is loaded now and overwritten with
     * the sample id for later calls.
     */
    private int getSoundId(int[] sounds, int index) {
        if (sounds[index] > maxSoundIds) {
            sounds[index] = soundPool.load(context, sounds[index], loadPriority);
            return sounds[index];
        }
        return sounds[index];
    }

    /**
     * Each event method queues one eventSounds clip by fixed index with its paired delay; playback
     * and waiting happen on the executor thread.
     */
    public void playStart() {
        if (executor != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    playSample(getSoundId(eventSounds, 0), eventDelays[0], 999);
                }
            };
            executor.submit(r);
        }
    }

    public void playPause() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                playSample(getSoundId(eventSounds, 1), eventDelays[1], 999);
            }
        };
        executor.submit(r);
    }

    public void playResume() {
        if (executor != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    playSample(getSoundId(eventSounds, 2), eventDelays[2], 999);
                }
            };
            executor.submit(r);
        }
    }

    public void play20Minute() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                playSample(getSoundId(eventSounds, 3), eventDelays[3], 999);
            }
        };
        executor.submit(r);
    }

    public void playLockScreen() {
        if (executor != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    playSample(getSoundId(eventSounds, 5), eventDelays[5], 999);
                }
            };
            executor.submit(r);
        }
    }

    public void playStartMatch() {
        if (executor != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    playSample(getSoundId(eventSounds, 6), eventDelays[6], 999);
                }
            };
            executor.submit(r);
        }
    }

    public void playSuccessMatch() {
        if (executor != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    playSample(getSoundId(eventSounds, 7), eventDelays[7], 999);
                }
            };
            executor.submit(r);
        }
    }

    public void playFailMatch() {
        if (executor != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    playSample(getSoundId(eventSounds, 8), eventDelays[8], 999);
                }
            };
            executor.submit(r);
        }
    }

    public void playSendMessage() {
        if (executor != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    playSample(getSoundId(eventSounds, 9), eventDelays[9], 999);
                }
            };
            executor.submit(r);
        }
    }


    /**
     * Picks one of three finish clips and the delay at the same index, e.g. num 1 waits 5 s plus
     * 0.5 s.
     */
    public void playRandomFinish() {
        if (executor != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    int num = new Random().nextInt(3);
                    playSample(getSoundId(finishSounds, num), finishDelays[num], 999);
                }
            };
            executor.submit(r);
        }
    }

    /**
     * Divisor unitMillis counts one unit per 1000 of the value and speaks unitSounds[4] after the
     * number.
     */
    public void announceMeters(final int meters, long seconds) {
        if (executor != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    announceProgress((double) meters, seconds, unitMillis);
                }
            };
            executor.submit(r);
        }
    }

    /**
     * Divisor 1 counts whole units directly and speaks unitSounds[0] after the number.
     */
    public void announceKilometers(final double meters, long seconds) {
        if (executor != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    announceProgress(meters, seconds, 1);
                }
            };
            executor.submit(r);
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds; 3725 gives {1, 2, 5}.
     */
    private int[] splitDuration(long duration) {
        int[] arr = new int[3];
        arr[0] = (int) (duration) / 3600;
        arr[1] = (int) (duration) / 60 % 60;
        arr[2] = (int) (duration) % 60;
        return arr;
    }

    /**
     * Speaks only when progress is positive, floor(progress / unit) has reached lastKm and the
     * seconds part is non-zero, then sets lastKm to that count plus one. Example: lastKm 1,
     * announceKilometers(2.3, 605) gives km 2 and time {0, 10, 5}, so it speaks and lastKm becomes
     * 3; a later 2.9 stays silent.
     */
    private void announceProgress(double progress, long seconds, int unit) {
        int[] time = splitDuration(seconds);
        int km = (int) Math.floor(progress / unit);
        boolean hasNum = progress > 0;
        if (hasNum && km >= lastKm && time.length > 2 && time[2] > 0) {
            lastKm = ++km;
            for (int i = 0; i < progressSounds.length; i++) {
                // The segment clip at index 2 is dropped for unitMillis calls and before any
                // earlier announcement has set lastSeconds.
                if (i == 2 && ((unit == unitMillis) || lastSeconds < 1)) {
                    continue;
                }
                playSound(getSoundId(progressSounds, i), progressDelays[i]);
                switch (i) {
                    case 0://已经完成
                        playNumber(progress);
                        //单位：步或千米
                        if (unit == unitMillis) {
                            playSound(getSoundId(unitSounds, 4), unitDelays[4]);
                        } else {
                            playSound(getSoundId(unitSounds, 0), unitDelays[0]);
                        }
                        break;
                    case 1://用时
                        playTimeUnits(time);
                        break;
                    case 2://最后一段距离用时
                        playTimeUnits(splitDuration(seconds - lastSeconds));
                }
            }
            // Set only after all clips have played, since each playSound blocks for its delay.
            lastSeconds = seconds;
        }
    }

    /**
     * unit = length - (2 - i) maps i 0, 1, 2 to unitSounds 1, 2, 3; zero parts are skipped, so {0,
     * 10, 5} speaks ten, minute, five, second.
     */
    private void playTimeUnits(int[] time) {
        int unit;
        for (int i = 0; i < time.length; i++) {
            if (time[i] <= 0) {//跳过为0的时间值
                continue;
            }
            unit = (time.length) - (2 - i);
            //读出小时分钟秒
            playNumber(time[i]);
            if (unit >= 0) {
                playSound(getSoundId(unitSounds, unit), unitDelays[unit]);
            }
        }
    }


    /**
     * Values up to 10 index numberSounds after truncation, so 7.8 speaks seven. Larger values go
     * digit by digit, each non-zero digit followed by the place word at unit + 10 with unit = size
     * - (i + 2): 305 speaks three, hundred (index 11), skips 0, then five.
     */
    private void playNumber(double num) {
        if (num <= 10) {
            playSound(getSoundId(numberSounds, (int) num), numberDelays[(int) num]);
        } else {
            Object[] receiver = splitDigits(num);
            int size = receiver.length;
            int unit;
            if (size > 1) {
                for (int i = 0; i < size; i++) {
                    int number = Integer.parseInt((String) (receiver[i]));
                    if (number <= 0) {
                        continue;
                    }
                    unit = size - (i + 2);
                    playSound(getSoundId(numberSounds, number), numberDelays[number]);
                    if (unit >= 0) {
                        playSound(getSoundId(numberSounds, unit + 10), numberDelays[unit + 10]);
                    }
                }
            }
        }
    }

    /**
     * String.valueOf(25.0) is "25.0"; splitting into characters and stopping at the dot gives
     * {"2", "5"}, with empty split pieces dropped.
     */
    private Object[] splitDigits(double num) {
        String doubleStr = String.valueOf(num);
        String[] arr = doubleStr.split("");

        List<String> list = new ArrayList<String>();
        for (String str : arr) {
            if (str.equals(".")) {
                break;
            }
            if (str.length() > 0) {
                list.add(str);
            }
        }
        return list.toArray();
    }

    /**
     * Plays on the caller's thread and blocks it for the clip delay. duration / 60 mod 60: 1260
     * gives 21, which passes the check and plays eventSounds[3] once.
     */
    public void announceTime(long duration) {
        long seconds = duration / 60;
        int minutes = (int) (Math.floor(seconds) % 60);
        //播放20分钟用时后的提示
        if (!timeAnnounced && minutes > 20) {
            timeAnnounced = true;
            playSound(getSoundId(eventSounds, 3), eventDelays[3]);
        }
    }

    /**
     * Only logs the load status and sample id.
     */
    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        Logger.info("onLoadComplete", "onLoadComplete:"+status+"==== sampleid:"+sampleId);
    }

    private void playSound(int sound, long duration) {
        playSample(sound, duration, 0);
    }

    /**
     * Plays only ids 1 to 39 at full volume and normal rate, then sleeps (duration + 0.5) seconds:
     * delay 1 gives 1500 ms, delay 0 gives 500 ms.
     */
    private void playSample(int sound, long duration, int loop) {
        if (soundPool != null && sound > 0 && sound < 40) {
            soundPool.play(sound, 1, 1, loop, 0, 1);
            long millis = (long) (((double) duration + 0.5) * 1000);
            //等待播放结束后再继续
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Unloads after the prompts already queued, then releases the pool 6 seconds later on the main
     * thread.
     */
    public void release() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        soundPool.release();
                    }
                }, 6000);
                unloadAllSounds();
            }
        });
    }
}
