/*
 * Runs a liveness check and reports its outcome to the rest of the app by broadcast. onCreate
 * builds a StartLiveSDK from the launching intent's extras and fills the ResourceUtils singleton
 * with colours and sound and face resource maps. It then calls startSDK on a plain thread after a
 * 100 ms pause. onActivityResult hands the returned intent to an AsyncTask. The task saves the p1
 * to p3 extras to a file on success, broadcasts a map of success, msg and file path to this app's
 * package, and finishes the activity.
 */
package com.meldelor.plugin.identityValidator.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;

import com.brarario.huiyuelivejar.ResourceUtils;
import com.brarario.huiyuelivejar.StartLiveSDK;
import com.meldelor.plugin.identityValidator.helper.LiveControlHelper;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class StartLiveControllActivity extends Activity {
    public static final String LIVE_CONTROL_IMGS_FILE="StartLiveControllActivity_live_control_imgs_file.txt";
    private final String TAG= StartLiveControllActivity.class.getName();


    /**
     * Holds the result code of the most recent onActivityResult call.
     */
    private int resultCode;
    private StartLiveSDK startLiveSDK;
    private LiveControlResultAsyncTask asyncTask;
    private StartLiveControlThread startLiveControlThread;
    private Context context;

    /**
     * Set to true on the first broadcast and never set back to false in this class, so one
     * activity instance sends at most one result broadcast.
     */
    private boolean isSending=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context=this;
        Intent i=getIntent();
        String cpid=i.getStringExtra("cpid");
        String md5num=i.getStringExtra("md5num");
        // cameraType falls back to 1 when the extra is absent; order and threshold are null when
        // their extras are absent, and are passed to StartLiveSDK.get as they are.
        int cameraType=i.getIntExtra("cameraType",1);
        int order[]=i.getIntArrayExtra("order");
        float[] threshold=i.getFloatArrayExtra("threshold");
        startLiveSDK = StartLiveSDK.get(this, cpid, md5num, cameraType,order,threshold, UZResourcesIDFinder.getResDrawableID("identity_verify_shape"));

        // Each key maps to a raw resource id found by name through UZResourcesIDFinder; the keys
        // are used exactly as written here.
        Map<String, Integer> musicMap = new HashMap<String, Integer>();
        musicMap.put("diantou", UZResourcesIDFinder.getResRawID("mo_identity_verify_diantou"));
        musicMap.put("leftrightyaotou", UZResourcesIDFinder.getResRawID("mo_identity_verify_leftrightyaotou"));
        musicMap.put("lianzhiyukuangnei", UZResourcesIDFinder.getResRawID("mo_identity_verify_lianzhiyukuangnei"));
        musicMap.put("guangxian", UZResourcesIDFinder.getResRawID("mo_identity_verify_guangxian"));
        musicMap.put("openclosemouth", UZResourcesIDFinder.getResRawID("mo_identity_verify_openclosemouth"));
        musicMap.put("toubaizheng",  UZResourcesIDFinder.getResRawID("mo_identity_verify_toubaizheng"));
        musicMap.put("updownhead",UZResourcesIDFinder.getResRawID("mo_identity_verify_updownhead"));
        musicMap.put("yangtou",UZResourcesIDFinder.getResRawID("mo_identity_verify_yangtou"));
        musicMap.put("youyaotou",UZResourcesIDFinder.getResRawID("mo_identity_verify_youyaotou"));
        musicMap.put("zhayan",UZResourcesIDFinder.getResRawID("mo_identity_verify_zhayan"));
        musicMap.put("zuoyaotou",UZResourcesIDFinder.getResRawID("mo_identity_verify_zuoyaotou"));

        Map<String, Integer> faceMap = new HashMap<String, Integer>();
        faceMap.put("authen_blink100",UZResourcesIDFinder.getResRawID("mo_identity_verify_authen_blink100"));
        faceMap.put("authen_detect100",UZResourcesIDFinder.getResRawID("mo_identity_verify_authen_detect100"));
        faceMap.put("faceaam",UZResourcesIDFinder.getResRawID("mo_identity_verify_faceaam"));

        // ResourceUtils is filled before the detection thread is started below, so startSDK runs
        // only after the colours and both maps are in place.
        ResourceUtils.get().setBgColor(Color.BLACK); // 设置背景色
        ResourceUtils.get().setHintbgColor(Color.BLACK); // 设置提示区背景色
        ResourceUtils.get().setFaceMap(faceMap);
        ResourceUtils.get().setMusicMap(musicMap);


        // startSDK is called off the main thread, so onCreate returns without waiting for it.
        startLiveControlThread=new StartLiveControlThread(startLiveSDK);
        new Thread(startLiveControlThread).start();

    }
    private class StartLiveControlThread implements Runnable{
        private StartLiveSDK startLiveSDK;

        public StartLiveControlThread(StartLiveSDK startLiveSDK){
            this.startLiveSDK=startLiveSDK;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(100);      // 稍作延迟后再启动活体检测
            } catch (InterruptedException e) {
                // An interruption only prints the trace; startSDK is still called afterwards.
                e.printStackTrace();
            }

            this.startLiveSDK.startSDK();
        }
    }


    /**
     * Reads the outcome from the returned intent's extras; result, p1, p2 and p3 are read in the
     * task below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.resultCode=resultCode;
        // A task still running for an earlier result is cancelled, and its onPostExecute then
        // skips the broadcast because isCancelled is true, so only the newest result is reported.
        if (this.asyncTask!=null){
            this.asyncTask.cancel(true);
        }
        this.asyncTask=new LiveControlResultAsyncTask(requestCode,this.resultCode,data);
        Map<String,Object> params=new HashMap<String,Object>();
        this.asyncTask.execute(params);
    }
    /**
     * Turns the returned intent into a map with the keys success, msg and
     * liveControlResultFilePath; the file is written in doInBackground, off the main thread.
     */
    private class LiveControlResultAsyncTask extends AsyncTask<Map<String,Object>,Integer,Map<String,Object>>{
        private Intent liveControlResultIntent;
        private int mResultCode;
        private int mRequestCode;

        public LiveControlResultAsyncTask(int requestCode,int resultCode,Intent liveControlResultIntent){
            this.liveControlResultIntent=liveControlResultIntent;
            this.mRequestCode=requestCode;
            this.mResultCode=resultCode;
        }

        @Override
        protected Map<String, Object> doInBackground(Map<String, Object>... params) {
            Map<String,Object> result=new HashMap<String,Object>();
            // These defaults are returned unchanged when the result code is not 200 or the result
            // extra is null or empty; for example, a result code of 0 gives success=false,
            // msg=null and liveControlResultFilePath=null.
            Boolean success=false;
            String msg=null;
            String resultFilePath=null;
            if(this.mResultCode == 200){
                String liveResult=liveControlResultIntent.getStringExtra("result");	// 检测返回码
                if(liveResult!=null && !"".equals(liveResult)){  //liveResult不为空
                    if("1000".equals(liveResult)){  //返回码为1000，即认证完成
                        success=true;
                        String p1=liveControlResultIntent.getStringExtra("p1");
                        String p2=liveControlResultIntent.getStringExtra("p2");
                        String p3=liveControlResultIntent.getStringExtra("p3");

                        Map<String,Object> liveResultMap=new HashMap<String,Object>();
                        liveResultMap.put("p1",p1);
                        liveResultMap.put("p2",p2);
                        liveResultMap.put("p3",p3);
                        //保存活体检测结果到文件
                        resultFilePath=LiveControlHelper.getLiveControlResultFilePath();
                        // The file path is only set on this branch, so every failure result
                        // carries a null path.
                        LiveControlHelper.saveLiveControlResultBaseFile(liveResultMap,resultFilePath);

                    } else if("1003".equals(liveResult)){
                        msg="识别不通过";
                    }else if("1008".equals(liveResult)){
                        msg="姿势不规范";
                    }else{
                        msg="识别不通过";
                    }
                }
            }
            result.put("success",success);
            result.put("msg",msg);
            result.put("liveControlResultFilePath",resultFilePath);
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> stringObjectMap) {
            // A cancelled task neither broadcasts nor finishes the activity; the newer task does
            // both.
            if(!isCancelled()){
                Intent intent = new Intent();
                // The cast holds because the map is a HashMap, which is Serializable; its values
                // are a Boolean, Strings or null.
                intent.putExtra("resultMap",(Serializable)stringObjectMap);
                intent.setAction("com.meldelor.plugin.identityValidator.activity.onLiveControlReciever");
                // Setting the package limits delivery to receivers inside this app.
                intent.setPackage(StartLiveControllActivity.this.getPackageName());
                if(!isSending){
                    isSending=true;
                    StartLiveControllActivity.this.sendBroadcast(intent);
                }
                // The activity finishes even when isSending has already blocked the broadcast.
                StartLiveControllActivity.this.finish();
            }
        }
    }



    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
