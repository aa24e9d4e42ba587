/*
 * Plays game audio on two paths. Names containing "http" go to a SoundPool that loads a local file
 * and plays it once loading completes. Other names are asset paths for one MediaPlayer, which
 * either loops them or chains the two mainBG tracks. getInstance lazily makes one shared instance
 * whose constructor runs initSound. soundMap lets repeated names replay without reloading, and
 * soundRates carries each requested rate until its load finishes. bgTrack is shared by setMedia
 * and the completion listener to decide what plays next.
 */
package com.pellalix.nativeaccess;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.pellalix.MainActivity;

import java.io.IOException;
import java.util.HashMap;

public class SoundTool {

    private static SoundTool s_Singleton = null;

    public SoundTool() {
        initSound();
    }

    public static SoundTool getInstance() {
        if (null == s_Singleton) {
            s_Singleton = new SoundTool();
        }
        return s_Singleton;
    }

    /**
     * Sample id to requested playback rate, kept only between load and load completion.
     */
    private HashMap<Integer, Float> soundRates = new HashMap<Integer, Float>();
    private SoundPool soundPool;
    /**
     * Sound name to sample id from soundPool.load. The ids belong to the current pool, which is
     * why releaseAfterCheckpoint clears this map.
     */
    private HashMap<String, Integer> soundMap = new HashMap<String, Integer>();
    private MediaPlayer mediaPlayer;
    /**
     * 0 before any track, 1 while mainBG plays, 2 while mainBG2 plays, 3 for a looping track.
     */
    private int bgTrack = 0;
    private String bg2Name = "game/resource/PackageInfo.txt";
    private AudioAttributes attr;

    private void initSound(){
        attr = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
        // At most three pool sounds play at once.
        soundPool = new SoundPool.Builder().setAudioAttributes(attr).setMaxStreams(3).build();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {//sampleId 加载音频资源的id,status 加载状态 0表示成功
                // 加载完成后按记录的速率立即播放
                Float rate = soundRates.get(sampleId);
                // The entry is removed once played, so soundRates holds only loads still pending.
                soundRates.remove(sampleId);
                // A NaN rate plays at normal speed 1. The load status argument is not checked.
                soundPool.play(sampleId, 0.7f, 0.7f, 0, 0, rate.isNaN() ? 1 : rate);
            }
        });
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
            @Override
            public void onPrepared(MediaPlayer mp){
                // Playback starts here, after prepareAsync in setMedia finishes.
                mp.start();
            }
        });
        mediaPlayer.setVolume(0.3f,0.3f);

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // reset returns the player to idle, which setDataSource in setMedia requires.
                mediaPlayer.reset();
                // mainBG and mainBG2 alternate. bgTrack is set to 2 after setMedia returns,
                // overriding the 1 that setMedia assigns because "mainBG2" contains "mainBG".
                if(bgTrack == 1)
                {
                    SoundTool.getInstance().setMedia("resource/audio/mainBG2.mp3");
                    bgTrack = 2;
                }else if(bgTrack == 2)
                {
                    // This call sets bgTrack back to 1, so the order runs 1, 2, 1, 2 and so on.
                    // bgTrack 3 does nothing here.
                    SoundTool.getInstance().setMedia("resource/audio/mainBG.mp3");
                }
            }
        });
    }
    /**
     * 播放声音
     *
     * @param soundName
     * @param rate
     */
    public void playSound(String soundName,  Float rate) {
        // release() nulls both players, so this rebuilds them before use.
        if(attr==null|| soundPool == null){
            initSound();
        }
        Integer poolID = soundMap.get(soundName);
        // A name matching nowhere else, with no "http", is treated as an asset path for the
        // MediaPlayer.
        if(soundName.indexOf("http") !=-1)
        {

            if (poolID != null) {
                // A cached id plays immediately, with rate passed as given.
                soundPool.play(poolID.intValue(), 0.7f, 0.7f, 0, 0, rate);
                return;
            }
            String strUrl = "games/" + soundName.replace("://", "/").replace("?", "#/");
            String path = MainActivity.Get().getFilesDir() + "/" + strUrl;
            // load returns the id at once and finishes asynchronously, so the rate is recorded for
            // the load listener to use.
            int soundId = soundPool.load(path, 1);
            soundRates.put(soundId, rate);
            soundMap.put(soundName, soundId);
        }
        else{
            setMedia(soundName);
        }

    }

    /**
     * 播放背景音
     * "resource/audio/mainBG.mp3"
     *  "resource/audio/mainBG2.mp3"
     * @param bgPath
     */
    private void setMedia(String bgPath)
    {

        // Pausing and resetting first lets a new source replace one that is still playing.
        mediaPlayer.pause();
        mediaPlayer.reset();

        if(bgPath.indexOf("mainBG") !=-1)
        {
            bgTrack = 1;
            // mainBG tracks play once so the completion listener can chain them. Every other track
            // loops with bgTrack 3 and never reaches that chain.
            mediaPlayer.setLooping(false);
            // Both branches prefix "game/", so "resource/audio/mainBG.mp3" opens the asset
            // "game/resource/audio/mainBG.mp3".
            bgPath = "game/" + bgPath;
        }
        else
        {
            bgTrack = 3;
            mediaPlayer.setLooping(true);
            bgPath = "game/" + bgPath;
        }
        try {
            AssetFileDescriptor fileDescriptor = MainActivity.Get().getResources().getAssets().openFd(bgPath);
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),fileDescriptor.getLength());
            // prepareAsync returns before preparation ends, and onPrepared then starts playback.
            mediaPlayer.prepareAsync();
            fileDescriptor.close();
        } catch (IOException e) {
            // A missing asset leaves the player reset with no source, so nothing plays.
            e.printStackTrace();
        }

    }


    public void pauseSound(int streamID) {
        soundPool.pause(streamID);
    }

    public void resumeSound(int streamID) {
        soundPool.resume(streamID);
    }
    public void setSoundRate(int streamID,float rate) {
        soundPool.setRate(streamID,rate);
    }

    /**
     * soundMap is cleared because its ids refer to the released pool.
     */
    public void releaseAfterCheckpoint(){
        soundPool.release();
        soundMap.clear();
        mediaPlayer.release();
        // Builds a new pool and also a new MediaPlayer in place of the released one.
        initSound();
    }
    /**
     * After this, playSound is the only method that rebuilds the players through initSound.
     */
    public void release(){
        soundPool.release();
        soundPool = null;
        mediaPlayer.release();
        mediaPlayer = null;
    }


    public void pause(){
        // autoPause pauses every active pool stream, and autoResume in resume() restarts those
        // streams.
        soundPool.autoPause();
        mediaPlayer.pause();

    }
    public void stop(){
        soundPool.autoPause();
        // Paused, not stopped, so that resume() can start it again.
        mediaPlayer.pause();

    }



    public void resume(){
        soundPool.autoResume();
        mediaPlayer.start();

    }
}
