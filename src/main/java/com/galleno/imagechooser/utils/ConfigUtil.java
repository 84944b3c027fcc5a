package com.galleno.imagechooser.utils;

/**
 * 选择图片的配置
 */
public class ConfigUtil {
    // 最多能选择的图片数
    public static int IMAGE_COUNT = 0;
}
