package com.galleno.imagechooser.listener;

/**
 * 后台任务结果回调
 */
public interface OnTaskResultListener {

    /**
     * @param isSuccess 是否成功
     * @param error     失败信息
     * @param result    结果
     */
    void onResult(boolean isSuccess, String error, Object result);
}
