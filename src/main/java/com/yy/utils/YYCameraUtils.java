/*
 * Switches a Camera's flash between torch and off, or forces torch on, by editing its parameters,
 * applying them and restarting preview. Exposure compensation is set to -1 while the torch is on
 * and 0 when it is off.
 */
package com.yy.utils;

import android.hardware.Camera;

public class YYCameraUtils {

    /**
     * 开关闪光灯
     */
    public static int flashSwitch(Camera camera) {
        // Result codes: 1 when the torch is turned on, 2 when it is turned off, 0 when the camera
        // is null or setParameters throws.
        int flag = 0;
        if (null != camera) {
            // 设置手电筒参数
            Camera.Parameters p = camera.getParameters();
            // 调整手电筒打开/关闭
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(p.getFlashMode())) {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                // 曝光补偿
                p.setExposureCompensation(0);
                flag = 2;
            } else {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                // 曝光补偿
                p.setExposureCompensation(-1);
                flag = 1;
            }

            try {
                camera.setParameters(p);
            } catch (Exception e) {
                e.printStackTrace();
                flag = 0;
            }
            // Preview restarts even when applying the parameters failed.
            camera.startPreview();
        }

        return flag;
    }
    /**
     * 开闪光灯
     */
    public static boolean flashOn(Camera camera) {
        boolean flag = false;
        if(null!= camera) {
            // 设置手电筒参数
            Camera.Parameters p = camera.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            // 曝光补偿
            p.setExposureCompensation(-1);
            // Set before applying so that only a thrown exception turns the result false.
            flag = true;
            try {
                camera.setParameters(p);
            } catch (Exception e) {
                e.printStackTrace();
                flag = false;
            }
            camera.startPreview();
        }
        return flag;
    }
}
