/*
 * Loads short MP3 clips from the app's assets into a SoundPool and plays them by their position in
 * soundIds. Each load method first throws away the previous pool and its ids and builds a new pool
 * sized to the clips it will load, so only one set is loaded at a time. playSound ignores
 * positions past the end of the list. release frees the pool and drops the context, assets and id
 * list.
 */
package com.evvotix.yoyo.common.control.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.evvotix.yoyo.common.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SoundPoolPlayer implements SoundPool.OnLoadCompleteListener
{
    private SoundPool soundPool = null;
    private Context context = null;
    private AssetManager assets = null;
    private List<Integer> soundIds = null;
    /**
     * Every asset path is relative to this folder.
     */
    private String basePath= "videoSource" + File.separator;

    public SoundPoolPlayer(Context context) {
        this.context = context;
        assets = this.context.getAssets();
        soundIds = new ArrayList<Integer>();
    }

    /**
     * The size becomes the pool's maximum number of streams that can play at once.
     */
    private void resetPool(int size) {
        releasePool();
        soundPool = new SoundPool(size, AudioManager.STREAM_MUSIC, 0);
        soundIds.clear();
    }

    // Loads the digit sounds 1 to 100, followed by the time sound
    public void loadDefaultSounds() throws IOException {
        // After this call index i from 0 to 99 plays digit clip i + 1, and index 100 plays the
        // time clip.
        resetPool(101);
        if(assets != null && soundIds.size() < 101) {
            for(int i=1; i<=100; ++i){
                soundIds.add(loadSound("digital"+File.separator+""+i+".mp3"));
            }
            soundIds.add(loadSound("actions"+File.separator+"time_second.mp3"));
        }
    }

    public void loadDigitSounds(int count) throws IOException {
        resetPool(count);
        // Right after resetPool the list is empty, so the check only skips loading when count is
        // 0.
        if(assets != null && count != soundIds.size()) {
            for(int i=1; i<=count; ++i){
                soundIds.add(loadSound("digital"+File.separator+""+i+".mp3"));
            }
        }
    }

    public void loadTimeSound() throws IOException {
        // The time clip becomes index 0.
        resetPool(1);
        if(assets != null) {
            soundIds.add(loadSound("actions"+File.separator+"time_second.mp3"));
        }
    }

    /**
     * The descriptor is closed in finally once load has returned the sample id.
     */
    private int loadSound(String soundName) throws IOException {
        AssetFileDescriptor afd = assets.openFd(basePath+soundName);
        try {
            return soundPool.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 0);
        } finally {
            afd.close();
        }
    }

    public void playSound(int index)
    {
        Logger.error("play", "the count of audio is "+soundIds.size()+";       frome  setOnMotionStart    actions value is"+File.separator+index);
        // The index is a position in soundIds, not a SoundPool id; plays once at full volume and
        // normal rate.
        if(soundPool != null && index < soundIds.size()){

            soundPool.play(soundIds.get(index), 1.f, 1.f, 1, 0, 1.f);

        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) { }

    private void unloadAll() {
        for(int i=0; i<soundIds.size(); ++i) {
            soundPool.unload(soundIds.get(i));
        }
    }

    /**
     * On the first resetPool the list is still empty, so unloadAll does not touch the
     * not-yet-created pool.
     */
    private void releasePool() {
        unloadAll();
        if(soundPool != null) {
            soundPool.release();
        }
    }

    /**
     * Clears and nulls the id list after releasing the pool.
     */
    public void release() {
        releasePool();
        context = null;
        if(assets != null) {
            assets = null;
        }
        if(soundIds != null){
            soundIds.clear();
            soundIds = null;
        }
    }
}
