/*
 * Reports results back to the JavaScript side of a module context and moves text data through
 * fixed files in external storage. Both callback overloads build one JSON object from success, msg
 * and any extra map entries, then hand it to success. If building or delivering that object
 * throws, they send it through error together with a second object that holds the numeric code.
 * The file methods work as a set: getImgeFilePath gives a fixed path, saveImageFileByBase64
 * overwrites a file with a string, and readTXTFile reads a file back as one joined string.
 */
package com.meldelor.plugin.identityValidator.helper;

import android.os.Environment;
import android.util.Log;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * identityValidator模块回调公共方法类<br>
 *
 */
public class IdentityValidatorAndroidPluginHelper {
    /**
     * Log tag used for every error this class logs.
     */
    private static final String TAG = IdentityValidatorAndroidPluginHelper.class.getSimpleName();
    
    /**
     * 执行回调<br>
     * 此方法会自动把paramMap里面的属性和值加入到返回数据里面，不删除callBackId对应的JS回调方法
     * @param moduleContext 模块上下文
     * @param code 错误码，出错时写入错误数据
     * @param msg 返回的消息<br>
     * @param success 结果类型，是成功还是失败<br>
     * @param paramMap 其它的参数，例如path或者其它自定义的参数等，可以为空
     */
    public static void callback(UZModuleContext moduleContext, int code, 
            String msg, boolean success, Map<String, Object> paramMap) {
        // Built before the try so the catch block can reuse it, keeping any entries already added.
        JSONObject result = new JSONObject();
        
        try {
            result.put("success", success);
            result.put("msg", msg);
            
            // Extra entries are written after success and msg, so a map key named success or msg
            // replaces those values.
            if (paramMap != null && paramMap.size() > 0) {
                for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
            
            moduleContext.success(result, false);
        } catch (Exception e) {
            // Some exceptions carry no message; toString then gives at least the class name for
            // the log and the msg field.
            String errorMsg = e.getMessage();
            
            if (errorMsg == null) {
                errorMsg = e.toString();
            }
            
            JSONObject errorResult = new JSONObject();
            
            Log.e(TAG, errorMsg);
            
            try {
                // Overwrites success and msg in the partly filled result; entries copied from
                // paramMap before the failure stay in it.
                result.put("success", false);
                result.put("msg", errorMsg);
                // The code argument is only used here, on the failure path; errorResult takes the
                // raw message, which may be null, unlike result.
                errorResult.put("code", code);
                errorResult.put("msg", e.getMessage());
            } catch (JSONException e1) {
                Log.e(TAG, e.getMessage());
            }

            // The false flag matches the success call, so the JS callback stays registered
            // whichever path is taken.
            moduleContext.error(result, errorResult, false);
        }
    }

    /**
     * 执行回调<br>
     * 此方法会自动把paramMap里面的属性和值加入到返回数据里面，并根据toDelete决定是否删除callBackId对应的JS回调方法
     * @param moduleContext 模块上下文
     * @param code 错误码，出错时写入错误数据
     * @param msg 返回的消息<br>
     * @param success 结果类型，是成功还是失败<br>
     * @param paramMap 其它的参数，例如path或者其它自定义的参数等，可以为空
     * @param toDelete true删除<br>false不删除
     */
    public static void callback(UZModuleContext moduleContext, int code, 
            String msg, boolean success, Map<String, Object> paramMap, boolean toDelete) {
        // Same steps as the overload above; toDelete is the only difference and is passed to both
        // success and error.
        JSONObject result = new JSONObject();
        
        try {
            result.put("success", success);
            result.put("msg", msg);
            
            if (paramMap != null && paramMap.size() > 0) {
                for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
            
            moduleContext.success(result, toDelete);
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            
            if (errorMsg == null) {
                errorMsg = e.toString();
            }
            
            JSONObject errorResult = new JSONObject();
            
            Log.e(TAG, errorMsg);
            
            try {
                result.put("success", false);
                result.put("msg", errorMsg);
                errorResult.put("code", code);
                errorResult.put("msg", e.getMessage());
            } catch (JSONException e1) {
                Log.e(TAG, e.getMessage());
            }

            moduleContext.error(result, errorResult, toDelete);
        }
    }


    //存放图像数据的txt文件路径
    public static String getImgeFilePath(){
        // Fixed file name under the external storage root, so every call returns the same path and
        // each save replaces the last one.
        String rootPath = Environment.getExternalStorageDirectory().getPath()+File.separator;
        //图像数据文件
        String imgeFilePath = rootPath+"com_meldelor_plugin_identityValidator_module_IdentityValidatorAndroidUZModule_IMG.txt";
        return imgeFilePath;
    }

    /**
     * 把图像的base64字符串写入文本文件
     * @param strImg 图像数据
     * @param dataFilePath 文件位置
     *
     */
    public static void saveImageFileByBase64(String strImg,String dataFilePath) {
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            File dataFile = new File(dataFilePath);
            if(!dataFile.exists()){
                dataFile.createNewFile();
            }
            // FileWriter without append mode truncates the file, so the string replaces any
            // earlier content rather than adding to it.
            fw = new FileWriter(dataFile);
            bw = new BufferedWriter(fw);
            bw.write(strImg);
            bw.close();
        } catch (Exception e) {
            // Failures are only printed; the caller gets no signal that the file was not written.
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

    /**
     * 读取TXT文件,并转换成String
     * @param path 文件位置
     * @return 文件内容，文件不存在或读取失败时为null
     */
    public static String readTXTFile(String path){
        String content = null;//记录文件内容
        FileReader fr = null;
        BufferedReader br = null;
        // A null or empty path returns null without touching the file system, the same result as a
        // missing file.
        if(path == null || path.equals("")){
            return content;
        }
        StringBuffer strBuff = new StringBuffer();
        try {
            File file = new File(path);//创建File对象
            if(file.exists()){
                fr = new FileReader(file);//定义文件流
                br = new BufferedReader(fr);//文件读取流
                String line = "";
                // readLine strips line terminators, so lines are joined with nothing between them:
                // a file holding ab, a newline and cd yields abcd.
                while((line = br.readLine()) != null){
                    strBuff.append(line);
                }
                br.close();
                content = strBuff.toString();
                content = content.replaceAll("\r\n","");
            }
        } catch (Exception e) {
            // On a read error content has not yet been assigned, so the method returns null, not a
            // partial string.
            e.printStackTrace();
        }finally {
            if(fr != null){
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(br != null){
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }
    
}
