/*
 * Saves a live-check result map as JSON text in a fixed file under the external storage root;
 * getLiveControlResultFilePath supplies that path and saveLiveControlResultBaseFile overwrites the
 * file with the map's JSON form.
 */
package com.meldelor.plugin.identityValidator.helper;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class LiveControlHelper {
    //存放真人验证结果的txt文件路径
    public static String getLiveControlResultFilePath(){
        String rootPath = Environment.getExternalStorageDirectory().getPath()+ File.separator;
        //真人验证结果文件
        String imgeFilePath = rootPath+"StartLiveControllActivity_live_control_imgs_file.txt";
        return imgeFilePath;
    }
    /**
     * 真人验证结果转成JSON后保存成文件
     * @param liveControlResultMap 真人验证结果
     * @param dataFilePath 文件位置
     *
     */
    public static void saveLiveControlResultBaseFile(Map<String, Object> liveControlResultMap,String dataFilePath) {
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            // The map is converted before the file is touched, so if conversion throws, any
            // existing file is left as it was.
            JSONObject jsonObject = new JSONObject(liveControlResultMap);
            File dataFile = new File(dataFilePath);
            if( ! dataFile.exists() ){
                dataFile.createNewFile();
            }
            // FileWriter opens without append, so each save replaces the previous result instead
            // of adding another JSON object.
            fw = new FileWriter(dataFile);
            bw = new BufferedWriter(fw);
            bw.write(jsonObject.toString());
            bw.close();
        } catch (Exception e) {
            // Errors are printed and swallowed; callers cannot tell whether the result reached the
            // file.
            e.printStackTrace();
        }finally {
            if(null!=bw){
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(null!=fw){
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
}
