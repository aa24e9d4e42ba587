/*
 * Connects an Egret native game runtime to a channel-specific platform layer and runs the startup
 * screens. Singleton() picks the concrete subclass named in the manifest meta-data or in a string
 * resource, and falls back to DefaultChannel. onCreate configures the window and runtime, reads
 * package info from assets to build the entry URL, registers the JavaScript-callable interfaces
 * and starts the splash sequence. Splash images change once a second; when they run out, the game
 * view and a progress overlay are added, and the engine's "running" state completes the bar and
 * removes both overlays. Calls from the game such as Login or Mai go to the subclass, whose
 * results return through the final *CallBack methods.
 */
package com.pellalix.channelagent;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pellalix.Bean.PackageInfo;
import com.pellalix.IActivityListener;
import com.pellalix.MainActivity;
import com.pellalix.lib.R;
import com.pellalix.nativeaccess.DeviceTool;
import com.pellalix.nativeaccess.LocalNotification.LocalNotificationAdapter;
import com.pellalix.nativeaccess.SoundTool;
import com.pellalix.utility.Debugger;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the channel behaviour through the abstract hooks and may override the empty
 * lifecycle and event hooks. The final *CallBack methods and all window, splash and loading
 * handling stay in this class.
 */
public abstract class Accessor extends IActivityListener {

    private static final int SENSOR_ANGLE = 10;
    public static final String appError = "error";
    public static final String appState = "state";
    public static final String errorJSCorrupted = "stopRunning";
    public static final String errorLoadFailed = "load";
    public static final String stateEngineRunning = "running";
    public static final String stateEngineStarted = "starting";

    /**
     * Created lazily by Singleton() and cleared by release(); every registered interface calls
     * Singleton(), so they reach whichever instance is current.
     */
    private static Accessor s_Singleton = null;
    private EgretNativeAndroid nativeAndroid;
    private PackageInfo packageInfo;
    protected PlatInfo platInfo = new PlatInfo();
    /**
     * Safe-area inset in pixels; it stays 0 until the window insets report a non-zero cutout
     * inset, and the game reads it through the "liuhai" interface.
     */
    private int cutoutInset = 0;
    /**
     * Stays true unless a configured class was instantiated; the "Init" interface only sends
     * device data to the game when this is false.
     */
    private static Boolean isDefaultChannel = true;

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public EgretNativeAndroid getNative() {
        return nativeAndroid;
    }

    /**
     * Lookup order is manifest meta-data "agent_class", then a string resource "agent_class", then
     * DefaultChannel. The named class is built reflectively with its no-arg constructor. Any
     * exception, such as a missing class or a failed cast, is logged and ends in the
     * DefaultChannel fallback. Example: no meta-data and a resource naming a subclass gives that
     * subclass and sets isDefaultChannel to false.
     */
    public static Accessor Singleton() {
        if (s_Singleton == null) {
            try {
                ApplicationInfo info = getApplicationInfo(MainActivity.Get());
                String agentImpl = null;
                if(info != null && info.metaData != null) {
                    agentImpl = info.metaData.getString("agent_class");
                }
                if(agentImpl == null || agentImpl.isEmpty() ){
                    if(MainActivity.Get()!=null&&MainActivity.Get().getResources()!=null)
                    {
                        String pkname= MainActivity.Get().getPackageName();
                        // getIdentifier returns 0 when no string resource of that name exists, so
                        // the lookup is skipped.
                        int id= MainActivity.Get().getResources().getIdentifier("agent_class","string",pkname);
                        if (id!=0){
                            agentImpl= MainActivity.Get().getResources().getString(id);
                        }
                    }
                }
                if(agentImpl != null && !agentImpl.isEmpty()) {
                    Class<?> agtClass = Class.forName(agentImpl);
                    if(agtClass != null) {
                        s_Singleton = (Accessor) agtClass.newInstance();
                    }
                }
                // Runs only if no exception was thrown above; otherwise isDefaultChannel keeps its
                // earlier value.
                isDefaultChannel = s_Singleton == null;
            }catch (Exception ex){
                Debugger.LogE(ex.toString());
            }
            if(s_Singleton == null){
                s_Singleton = new DefaultChannel();
            }
        }
        return s_Singleton;
    }

    /**
     * After this, the next Singleton() call repeats the whole lookup and creates a new instance.
     */
    public static void release(){
        s_Singleton = null;
    }

    /**
     * Returns null instead of throwing. A null context causes a NullPointerException, which is a
     * RuntimeException and is caught; an unknown package name is also caught.
     */
    public static ApplicationInfo getApplicationInfo(Context context) {

        PackageManager packageManager;
        String packageName;
        try {
            packageManager = context.getPackageManager();
            packageName = context.getPackageName();
            if(packageManager == null || packageName == null) {
                return null;
            }
        } catch (RuntimeException e) {
            return null;
        }
        try {
            return packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return null;
    }

    /**
     * Serializes the login result with Gson and calls the game on a new thread; the other
     * callbacks call it on the caller's thread.
     */
    public final void LoginCallBack(final LoginData data) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                nativeAndroid.callExternalInterface("LoginCallBack", gson.toJson(data));
            }
        }).start();
    }

    public final void LogoutCallBack(String data){
        nativeAndroid.callExternalInterface("LogoutCallBack", data);
    }

    /**
     * Serialized with the same Gson instance; the other callbacks pass their string through
     * unchanged.
     */
    public final void MaiCallBack(MaiData data) {
        nativeAndroid.callExternalInterface("MaiCallBack", gson.toJson(data));
    }

    public  final void InitCallBack(String data) {
        nativeAndroid.callExternalInterface("InitCallBack",data);
    }

    public  final void onMessage(String data) {
        nativeAndroid.callExternalInterface("onMessage", data);
    }

    private Gson gson = new Gson();

    public abstract void Init();

    public abstract void Login();

    public abstract void Logout();

    /**
     * Called by subclasses' own code paths; the interfaces registered here never call it.
     */
    public abstract void Charge(String productId, String productName, int count);

    public abstract  String AgentId();

    public void OnBehaviourTrigger(String data) {}

    /**
     * Receives the request that the "Mai" interface parsed from the game's JSON.
     */
    public abstract void Mai(MaiRequest data);

    public void FacebookActive(String data) {}

    /**
     * First user info received after each Login; Login resets it so the crash-report user id is
     * set once per login.
     */
    private UserInfo gameUser = null;

    public final void GetUserInfo() {
    }

    /**
     * Called for every "OnUserInfoGet" message, not only the first.
     */
    public abstract void OnUserInfoGet(UserInfo data);

    public void ConnectPlatGM() {}

    public void BehaviourTriggerParam(String name, String param[]) {}

    public void GetPlatInfoNotify(String name, boolean is) {}

    @Override
    public void onStop() {}

    /**
     * Only onStart calls the parent; the other lifecycle overrides are empty hooks for subclasses.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume(){}

    @Override
    public void onPause(){}

    /**
     * Empty hook, separate from the no-arg onCreate below, which does the setup.
     */
    public void onCreate(Bundle savedInstanceState) {}

    @Override
    public void onRestart() {}

    @Override
    public void onDestroy() {}

    @Override
    public void onNewIntent(Intent intent) {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {};

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    /**
     * Fires doChangeSplash every second; stopSplash cancels it and hideLoadingView cancels it and
     * sets it to null.
     */
    private Timer timer = new Timer();
    /**
     * Drives progress ticks every 150 ms and then the single delayed enterGame call; enterGame
     * cancels it.
     */
    private Timer loadingTimer = new Timer();
    private ImageView launchScreenImageView = null ;
    private RelativeLayout loadingLayout;
    private FrameLayout rootLayout = null;
    private ImageView progressBar;
    private TextView textView;
    /**
     * Position in the game/deploy asset listing of the next file to examine for a splash image.
     */
    private Integer index = 0;
    /**
     * Splash image on screen; it is recycled when replaced and in enterGame.
     */
    private Bitmap splashBitmap;
    private TimerTask task;
    private TimerTask loadingTask;

    /**
     * Order matters: window setup, runtime config and interface registration happen before
     * initialize, and the root layout must exist before showLoadingView adds views to it. Either
     * early return leaves rootLayout null and shows no splash.
     */
    public void onCreate() {

        nativeAndroid = new EgretNativeAndroid(MainActivity.Get());

        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(MainActivity.Get(), "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        // Lets the content lay out behind the status and navigation bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            View v = MainActivity.Get().getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P)
        {
            // Short-edges mode lets the window extend into the cutout area, which makes the inset
            // below matter.
            WindowManager.LayoutParams lp = MainActivity.Get().getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager
                    .LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            MainActivity.Get().getWindow().setAttributes(lp);

        // Remember the first non-zero safe inset of the display cutout for the game
        MainActivity.Get().getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // The inset is only worked out while it is still 0, so later inset dispatches
                // leave it alone. The checks inside the loop do not use the rect, so each pass
                // picks the same first positive inset in the order top, bottom, left, right.
                // Example: top 0, bottom 0, left 84 gives 84. An empty rect list leaves 0, so the
                // next dispatch tries again.
                if(cutoutInset == 0) {
                    DisplayCutout displayCutout = insets.getDisplayCutout();

                    if (displayCutout != null) {
                        List<Rect> rects = displayCutout.getBoundingRects();
                        if ((rects == null) || (rects.size() == 0)) {
                        } else {
                            for (Rect re : rects) {
                                if (displayCutout.getSafeInsetTop() > 0) {
                                    cutoutInset = displayCutout.getSafeInsetTop();
                                    continue;
                                }
                                if (displayCutout.getSafeInsetBottom() > 0) {
                                    cutoutInset = displayCutout.getSafeInsetBottom();
                                    continue;
                                }
                                if (displayCutout.getSafeInsetLeft() > 0) {
                                    cutoutInset = displayCutout.getSafeInsetLeft();
                                    continue;
                                }
                                if (displayCutout.getSafeInsetRight() > 0) {
                                    cutoutInset = displayCutout.getSafeInsetRight();
                                    continue;
                                }
                            }
                        }
                    }
                }
                return insets;
            }
        });
    }

        // Keeps the display from sleeping while the game runs.
        MainActivity.Get().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 60;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 5;
        nativeAndroid.config.immersiveMode=true;
        nativeAndroid.config.useCutout=true;
        setExternalInterfaces();
        AssetManager assets = MainActivity.Get().getResources().getAssets();
        // Fallback platform id and asset version, used when the package info asset cannot be read.
        String spid="dev";
        String asset="7111015";
        try {
            // The JSON file's lines are joined with no separator. Only IOException is caught, so a
            // missing file keeps the fallback values.
            InputStreamReader inputReader = new InputStreamReader( assets.open("game/resource/PackageInfo.txt") );
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line="";
            String result="";
            while((line = bufReader.readLine()) != null)
                result += line;
            inputReader.close();
            bufReader.close();
            PackageInfo info=gson.fromJson(result,PackageInfo.class);
            spid=info.getSpid();
            asset=info.getAsset();
        }catch (IOException ex){
            ex.printStackTrace();
        }

        // The entry URL carries the platform id twice, the asset version and the device UUID; if
        // initialize fails, a toast is shown and no views are created.
        if (!nativeAndroid.initialize("https://cls.game-server.example/" + spid + "/entry.php?plat=" + spid + "&v=" + asset + "&d=1110&device="+ DeviceTool.getUUID(MainActivity.Get()))) {
            Toast.makeText(MainActivity.Get(), "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
        // Full-screen container that first holds the splash image, and later the game view beneath
        // it and the loading overlay above it.
        FrameLayout root = new FrameLayout(MainActivity.Get());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        MainActivity.Get().addContentView (root,params);
        this.rootLayout = root;
        showLoadingView();
    }

    private void setExternalInterfaces() {

        // "@onError" and "@onJSError" both log the message and report it to Bugly as a caught
        // exception.
        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("LHSJ","Get @onJSError: "+message);
                CrashReport.postCatchedException(new Throwable(message));
            }
        });
        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("LHSJ","Get @onJSError: "+message);
                CrashReport.postCatchedException(new Throwable(message));
            }
        });
        // Expects JSON like {"state":"running"}; only "running" acts. Malformed JSON or a missing
        // key throws JSONException, which is printed and ignored.
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    JSONObject report = new JSONObject(message);
                    String state = report.getString(appState);
                    switch (state) {
                        case stateEngineStarted:

                            break;
                        case stateEngineRunning:
                            hideLoadingView();
                            break;
                        case appError:
                            break;
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
        nativeAndroid.setExternalInterface("Init", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                if (!isDefaultChannel) {
                    // The device UUID and IMEI are sent to the game as a brace-wrapped string
                    // built by concatenation, before the subclass's Init runs.
                    nativeAndroid.callExternalInterface("setListener", "{device:" + DeviceTool.getUUID() + ",IMEI:" + DeviceTool.getIMEI(MainActivity.Get()) + "}");
                }
                Singleton().Init();
            }
        });
        nativeAndroid.setExternalInterface("Login", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Cleared so the next "OnUserInfoGet" sets gameUser and the crash-report user id
                // again.
                gameUser = null;
                Singleton().Login();
            }
        });
        nativeAndroid.setExternalInterface("Logout", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Singleton().Logout();
            }
        });
        nativeAndroid.setExternalInterface("OnBehaviourTrigger", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Singleton().OnBehaviourTrigger(message);
            }
        });
        nativeAndroid.setExternalInterface("Mai", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                MaiRequest req= gson.fromJson(message, MaiRequest.class);
                Singleton().Mai(req);
            }
        });
        nativeAndroid.setExternalInterface("FacebookActive", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The message has the form "command:argument" and is split only at the first
                // colon, so the argument may contain colons. Example: "copy:a:b" copies "a:b".
                // Whatever the command, the full message is still passed to FacebookActive.
                String [] parts = message.split(":", 2);
                if(parts[0].equals("copy")){
                    ClipboardManager clip = (ClipboardManager) MainActivity.Get().getSystemService((Context.CLIPBOARD_SERVICE));
                    clip.setText(parts[1]);
                }
                if(parts[0].equals("openUrl")){
                    Uri uri = Uri.parse(parts[1]);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    MainActivity.Get().startActivity(intent);
                }
                Singleton().FacebookActive(message);
            }
        });
        nativeAndroid.setExternalInterface ("liuhai", new INativePlayer.INativeInterface() {
            @Override
            public void callback (String message) {
               // Replies with the inset as a decimal string, which is "0" if no cutout inset has
               // been recorded yet.
               nativeAndroid.callExternalInterface("setLiuHai",""+cutoutInset);
            }
        });

        nativeAndroid.setExternalInterface("OnUserInfoGet", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

                Log.d("OnUserInfoGet", message);
                UserInfo data = gson.fromJson(message, UserInfo.class);
                // Only the first info after Login is kept. The crash-report user id becomes
                // accountId_zoneId, e.g. account 1001 in zone 3 gives "1001_3".
                if (gameUser == null) {
                    gameUser = data;
                    CrashReport.setUserId(gameUser.getAccountId() + "_" + gameUser.getZoneId());
                }
                Singleton().OnUserInfoGet(data);
            }
        });

        nativeAndroid.setExternalInterface("onNativePush", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Each message is wrapped in its own init/add/finish sequence on the notification
                // adapter.
                LocalNotificationAdapter.init();
                LocalNotificationAdapter.add( message );
                LocalNotificationAdapter.finish();
            }
        });

        nativeAndroid.setExternalInterface("playSound", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {
                JsonParser parser = new JsonParser();
                JsonObject json = parser.parse(message).getAsJsonObject();
                // Operation names map to codes 0 to 4; an unknown name leaves -1, and the second
                // switch then does nothing.
                int operation = -1;
                switch (json.get("SoundOperation").getAsString()) {
                    case "play":
                        operation = 0;
                        break;
                    case "stop":
                        operation = 1;
                        break;
                    case "resume":
                        operation = 2;
                        break;
                    case "setRate":
                        operation = 3;
                        break;
                    case "release":
                        operation = 4;
                        break;
                    default:
                    break;
                }
                switch (operation) {
                    case 0:
                        String soundSrc = json.get("SoundSrc").getAsString();
                        float soundRate = json.get("SoundRate").getAsFloat();
                        // An empty source is ignored, and a rate of 0 is treated as normal speed
                        // 1.0.
                        if (soundSrc == null || soundSrc.isEmpty()) {
                            return;
                        }
                        if (soundRate == 0.0f) {
                            soundRate = 1.f;
                        }
                        SoundTool.getInstance().playSound(soundSrc, soundRate);

                        break;
                    case 1:
                        SoundTool.getInstance().stop();
                        break;
                    case 2:
                        int streamId = json.get("SoundStreamID").getAsInt();
                        // Stream id 0 is treated as "no stream" and ignored.
                        if (streamId == 0) {
                            return;
                        }
                        SoundTool.getInstance().resumeSound(streamId);

                        break;
                    case 3:
                        streamId = json.get("SoundStreamID").getAsInt();
                        soundRate = json.get("SoundRate").getAsFloat();
                        // A rate change needs both a non-zero stream id and a non-zero rate.
                        if (streamId == 0 || soundRate == 0) {
                            return;
                        }
                        SoundTool.getInstance().setSoundRate(streamId, soundRate);
                        break;
                    case 4:
                        SoundTool.getInstance().releaseAfterCheckpoint();
                        break;
                    default:
                        break;
                }
            }
        });
    }
    /**
     * The loading overlay is inflated here but not attached; stopSplash attaches it later. The
     * first splash is shown at once, then doChangeSplash runs every 1000 ms on the UI thread,
     * since the Timer fires on its own thread.
     */
    private void showLoadingView()
    {
        try {
            setLoadingText();
        } catch (IOException e) {
            e.printStackTrace();
        }
        launchScreenImageView = new ImageView( MainActivity.Get() );
        launchScreenImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT );
        rootLayout.addView(launchScreenImageView, params);
        doChangeSplash();
        task = new TimerTask() {
            @Override
            public void run() {
                MainActivity.Get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doChangeSplash();
                    }
                });
            }
        };
        timer.schedule(task,1000,1000);

    }

    private void setLoadingText() throws IOException {
        LayoutInflater layoutInflater =  LayoutInflater.from( MainActivity.Get() );
        // Inflated with no parent; rootLayout.addView attaches it in stopSplash.
        loadingLayout = (RelativeLayout) layoutInflater.inflate(R.layout.activity_laoding, null);
        progressBar= loadingLayout.findViewById(R.id.progressBar);
        textView=loadingLayout.findViewById(R.id.textView);
        textView.setText("0 %");
        // Progress is shown by scaling the bar horizontally from 0 to 1, and the label is kept in
        // step.
        progressBar.setScaleX(0);
    }

    /**
     * Each tick adds 0.01 to the scale, capped at 0.8, so at 150 ms per tick the bar reaches 80 %
     * after about 80 ticks, roughly 12 seconds. Only hideLoadingView sets scale 1, which makes
     * later ticks return at once. Example: scale 0.8 shows "80 %".
     */
    private void  doChangeProgress(){
        if (progressBar.getScaleX()==1){
            return;
        }
        float i=progressBar.getScaleX()+0.01f;
        if (i >= 0.8f){
            i=0.8f;
        }
        textView.setText((int)(i*100)+" %");
        progressBar.setScaleX(i);
    }

    private void doChangeSplash(){
        try {
            // A tick posted before stopSplash cancelled the timer may still come: nothing is left to show.
            String [] files = MainActivity.Get().getAssets().list("game/deploy");
            // This is also the case after stopSplash when a tick was queued late.
            if (index >= files.length) {
                return;
            }
            String fileName=files[index];
            // Skips asset names without "splash", in listing order, and ends the sequence if none
            // are left. Example: [a.js, splash1.png, splash2.png]: the first call skips a.js and
            // shows splash1; the next tick shows splash2, moves index to 3 and calls stopSplash.
            while (fileName.indexOf("splash")==-1)
            {
                index++;
                if (index >=files.length){
                    stopSplash();
                    return;
                }
                fileName=files[index];
            }

                InputStream stream=MainActivity.Get().getAssets().open("game/deploy/"+fileName);
                // The previous bitmap is recycled before the next one is decoded, so only one
                // splash bitmap is held at a time.
                if (splashBitmap!=null){
                    splashBitmap.recycle();
                }
                splashBitmap=BitmapFactory.decodeStream(stream);
                launchScreenImageView.setImageBitmap(splashBitmap);
            index++;
            stream.close();
            if (index >=files.length){
                stopSplash();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Ends the splash timer. It inserts the runtime's view at index 0 so it sits beneath the
     * splash image, adds the overlay on top, and starts progress ticks at once, every 150 ms. The
     * last splash image stays as the background until enterGame removes it.
     */
    private void stopSplash(){
        task.cancel();
        timer.cancel();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT );
        rootLayout.addView(nativeAndroid.getRootFrameLayout(),0, params);
        rootLayout.addView( loadingLayout );
        loadingTask = new TimerTask() {
            @Override
            public void run() {
                MainActivity.Get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doChangeProgress();
                    }
                });
            }
        };
        loadingTimer.schedule(loadingTask,0,150);
    }

    private void hideLoadingView() {
        // Running may come while the splashes still show, before stopSplash has added the game's view.
        if (loadingLayout.getParent() == null) {
            stopSplash();
        }
        // After this the splash timer and its task are dropped; the overlay's progress ticks
        // continue on loadingTimer.
        timer.cancel();
        loadingTask = null;
        timer = null;
        task = null;
        // Completing the bar also sets scale 1, so doChangeProgress stops moving it; enterGame
        // follows 500 ms later on the UI thread.
        textView.setText("100 %");
        progressBar.setScaleX(1);
        loadingTask = new TimerTask() {
            @Override
            public void run() {
                MainActivity.Get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        enterGame();
                    }
                });
            }
        };
        loadingTimer.schedule(loadingTask, 500);
    }

    /**
     * Cancelling loadingTimer stops any remaining progress ticks. Removing the overlay and splash
     * view leaves only the game's view in rootLayout, and the splash bitmap is freed.
     */
    private void enterGame(){
        loadingTimer.cancel();
        loadingTimer = null;
        loadingTask = null;
        rootLayout.removeView(loadingLayout);
        loadingLayout = null;
        rootLayout.removeView(launchScreenImageView);
        launchScreenImageView.setImageDrawable(null);
        launchScreenImageView = null;
        splashBitmap.recycle();
        splashBitmap = null;
    }

    /**
     * Built on the first back press and reused; each press creates and shows a new dialog from it.
     */
    private AlertDialog.Builder builder;
    @Override
    public void onBackPressed() {
        if(builder == null) {
            builder = new AlertDialog.Builder(MainActivity.Get())
                    .setTitle("是否退出游戏").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // Confirming stops the game, finishes the notification adapter and
                            // ends the process; the negative button only dismisses the dialog.
                            nativeAndroid.exitGame();
                            LocalNotificationAdapter.finish();
                            System.exit(0);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    });
        }
        builder.create().show();
    }

}
