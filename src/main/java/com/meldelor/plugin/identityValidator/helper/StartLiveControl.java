/*
 * Validates liveness-check settings and starts the StartLiveSDK flow on an activity, and builds
 * the arrays of head and face actions that flow asks for. getActionOrders builds action arrays
 * from FaceEngineConstants in the form startLiveControl accepts as orders. startLiveControl checks
 * that its arguments are present, that there are at most three orders and that there are exactly
 * five thresholds; only then does it call StartLiveSDK.get and startSDK. The result is an
 * ErrorInfo code, and an empty string means the SDK was started.
 */
package com.meldelor.plugin.identityValidator.helper;

import android.app.Activity;

import com.apicloud.app.R;
import com.brarario.huiyuelivejar.StartLiveSDK;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class StartLiveControl {
    private  Activity context;
    /**
     * Shared by all calls and created lazily with a time-based seed, so later calls continue the
     * same sequence instead of reseeding.
     */
    private static Random random = null;

    public StartLiveControl(Activity context) {
        this.context = context;
    }

    /**
     *
     * @param orders 活体检测动作数组[FaceEngineConstants]
     * @param threshold 阈值，必须有5个
     * @param cameraType 摄像头类型
     * @param isForcedUpdate 未使用
     * @return 空字符串表示已启动，否则为ErrorInfo中的错误码
     */
    public String startLiveControl(int[] orders,float[] threshold,String cpid,String md5num,int cameraType, boolean isForcedUpdate) {
        String code = "";
        // Null arrays or a blank cpid or md5num give EL1001; blank means null, empty or only
        // whitespace, as StringUtils.isBlank defines it.
        if(orders == null || threshold == null || StringUtils.isBlank(cpid) || StringUtils.isBlank(md5num)){
            code = ErrorInfo.EL1001;
        }else {
            // An empty orders array passes this check; only more than three actions is rejected,
            // with EL1006.
            if (orders.length > 3) {
                code = ErrorInfo.EL1006;
            } else if (threshold.length != 5) {
                code = ErrorInfo.EL1001;
            } else {
                // The SDK is only created and started when every check passes, and it receives the
                // drawable resource identity_verify_shape.
                StartLiveSDK startLiveSDK = StartLiveSDK.get(context, cpid, md5num, cameraType, orders, threshold,R.drawable.identity_verify_shape);
                startLiveSDK.startSDK();
            }
        }
        return code;
    }

    /**
     * 随机生成指定长度不重复的随机数
     * @param size 动作个数
     * @param isRandom 是否随机选取动作
     * @return 动作数组
     */
   public static int[] getActionOrders(int size,Boolean isRandom){
        // A set, so each drawn action appears once; each draw also removes the chosen entry from
        // actionArray, so no action is drawn twice.
        Set<Integer> orders = new HashSet<Integer>();
        // A negative size throws here before either branch runs.
        int[] orderArray = new int[size];
        if(isRandom){
            List<Integer> actionArray = new ArrayList<Integer>();
            actionArray.add(FaceEngineConstants.ORDER_BLINK);
            actionArray.add(FaceEngineConstants.ORDER_HEAD_FRONTSHAKE);
            actionArray.add(FaceEngineConstants.ORDER_HEAD_LEFTSHAKE);
            actionArray.add(FaceEngineConstants.ORDER_HEAD_NODSHAKE);
            actionArray.add(FaceEngineConstants.ORDER_HEAD_RIGHTSHAKE);
            actionArray.add(FaceEngineConstants.ORDER_HEAD_YAW);
            actionArray.add(FaceEngineConstants.ORDER_OPEN_MOUTH);
            if(random == null){
                random = new Random(System.currentTimeMillis());
            }
            //先空转几次随机数
            for(int i=0;i<10;i++){
                random.nextInt(actionArray.size());
            }
            // Exactly three actions are drawn from the seven whatever size is: with size 2 only
            // two of them reach the array, with size 5 positions 3 and 4 stay 0.
            while(orders.size()<3){
                int index = random.nextInt(actionArray.size());
                int value = actionArray.get(index);
                orders.add(value);
                actionArray.remove(index);
            }
            int index = 0;
            // Fills from the set's iteration order, not the order the actions were drawn in.
            for(int i:orders){
                if(index >= orderArray.length){
                    break;
                }
                orderArray[index++] = i;
            }
        }else{
            // Fixed sequence nod shake, front shake, open mouth, cut to size: size 2 gives {18,
            // 15}; a size outside 1 to 3 leaves every slot 0, and a null isRandom fails on
            // unboxing at the branch above.
            if(size > 0 && size <= 3){
                if(size >= 1){
                    orderArray[0] = FaceEngineConstants.ORDER_HEAD_NODSHAKE;
                }
                if(size >= 2){
                    orderArray[1] = FaceEngineConstants.ORDER_HEAD_FRONTSHAKE;
                }
                if(size >= 3){
                    orderArray[2] = FaceEngineConstants.ORDER_OPEN_MOUTH;
                }
            }
        }
        return orderArray;
    }
}
