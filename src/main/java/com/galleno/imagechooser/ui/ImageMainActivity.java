/*
 * Lets the user pick a photo folder and hands the chosen image paths back to whoever started this
 * screen. The caller's limit goes into the shared static ConfigUtil.IMAGE_COUNT, and reload runs
 * an ImageLoadTask whose listener fills the folder grid or shows the failed state. Tapping a
 * folder opens ImageListActivity with that folder's title and paths under request code
 * ACTIVITY_MARK. When that screen returns RESULT_OK with "image_address", the same path list is
 * passed on in a new Intent and this activity finishes.
 */
package com.galleno.imagechooser.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.babaybus.android.fw.base.BaseActionBarActivity;
import com.babaybus.android.fw.helper.Helper;
import com.babaybus.android.fw.helper.NavigationHelper;
import com.galleno.imagechooser.R;
import com.galleno.imagechooser.listener.OnTaskResultListener;
import com.galleno.imagechooser.model.ImageGroup;
import com.galleno.imagechooser.task.ImageLoadTask;
import com.galleno.imagechooser.ui.adapter.ImageGroupAdapter;
import com.galleno.imagechooser.utils.ConfigUtil;
import com.galleno.imagechooser.utils.TaskUtil;
import com.galleno.imagechooser.widget.LoadingLayout;

import java.util.ArrayList;

/**
 * 图片选择主界面
 */
public class ImageMainActivity extends BaseActionBarActivity implements
        AdapterView.OnItemClickListener {
    // 跳转到图片列表
    private static final int ACTIVITY_MARK = 1;
    // 状态加载layout
    private LoadingLayout mLoadingLayout = null;
    // 分组gridview
    private GridView mGroupImagesGv = null;
    // 分组适配器
    private ImageGroupAdapter mGroupAdapter = null;
    // 获取数据任务
    private ImageLoadTask mLoadTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_image_main);
        // Initialization View Data
        initializationData();
    }

    @Override
    protected void getParams_2() {
        // The limit is stored in a static, so it applies to every class that reads
        // ConfigUtil.IMAGE_COUNT, not just this instance; with no "image_count_status" extra it is
        // reset to 0, and with a null intent it keeps its previous value.
        Intent intent = getIntent();
        if (Helper.isNotNull(intent)) {
            int max = 0;
            if (intent.hasExtra("image_count_status")) {
                max = intent.getIntExtra("image_count_status", 0);
            }
            ConfigUtil.IMAGE_COUNT = max;
        }
    }

    @Override
    protected void initActionBar() {
        setTitleAsUpAndSwipeBackEnable(R.string.text_image_ui);
    }

    @Override
    protected void initViews() {
        // 初始化界面
        mLoadingLayout = ((LoadingLayout) findViewById(R.id.loading_layout_main));
        mGroupImagesGv = ((GridView) findViewById(R.id.images_gv));
    }

    @Override
    protected void reload() {
        // The loading state is shown even when a load is already running, and the running task's
        // callback later hides it.
        mLoadingLayout.showLoading(true);
        // A new task is built only when none exists or the last one is no longer RUNNING, because
        // an AsyncTask instance can be executed only once. A finished or pending task is replaced,
        // while a running one is left alone, so repeated reloads never start two loads.
        if (mLoadTask == null || mLoadTask.getStatus() != AsyncTask.Status.RUNNING) {
            mLoadTask = new ImageLoadTask(this, new OnTaskResultListener() {

                @Override
                public void onResult(boolean isSuccess, String error, Object result) {
                    // Loading is hidden before either branch, so the result is always followed by
                    // the grid or by the failed message.
                    mLoadingLayout.showLoading(false);
                    // 返回数据正常，设置adapter
                    if (isSuccess && result != null &&
                            result instanceof ArrayList<?>) {
                        // The instanceof check only proves an ArrayList; its element type is not
                        // checked here, so the result is trusted to hold ImageGroup items.
                        setImageAdapter((ArrayList<ImageGroup>) result);
                    } else {
                        // 返回数据不正常
                        mLoadingLayout.showFailed(getString(R.string.loaded_fail));
                    }
                }
            });
            TaskUtil.execute(mLoadTask);
        }
    }

    /**
     * 设置adapter显示结果
     * @param data 分组图片数据
     */
    private void setImageAdapter(ArrayList<ImageGroup> data) {
        // 结果为空
        if (data == null || data.size() == 0) {
            // An empty or null result shows the empty message, but an adapter is still built and
            // installed below, so mGroupAdapter is never left null for onItemClick once a load has
            // succeeded.
            mLoadingLayout.showEmpty(getString(R.string.no_images));
        }
        mGroupAdapter = new ImageGroupAdapter(this, data,  mGroupImagesGv);
        mGroupImagesGv.setAdapter(mGroupAdapter);
        mGroupImagesGv.setOnItemClickListener(this);
    }


    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.
     * AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 获取选中的某个组
        ImageGroup imageGroup = mGroupAdapter.getItem(position);
        // A null group at this position does nothing, so the tap is ignored.
        if (imageGroup != null) {
            // 该组下面的图片
            ArrayList<String> childList = imageGroup.getImages();
            Bundle bundle = new Bundle();
            bundle.putString("extra_title",
                    imageGroup.getDirName());
            bundle.putStringArrayList("extra_images",
                    childList);
            // The title and path list travel in the Bundle, and ACTIVITY_MARK is the request code
            // that onActivityResult checks when the list screen returns.
            NavigationHelper.slideActivityForResult(this, ImageListActivity.class,
                    bundle, ACTIVITY_MARK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is passed back only when all three hold: request code ACTIVITY_MARK, RESULT_OK,
        // and an "image_address" extra; otherwise this screen stays open.
        super.onActivityResult(requestCode, resultCode, data);
        // 从图片列表返回
        if (Activity.RESULT_OK == resultCode &&
                ACTIVITY_MARK == requestCode) {
            // 结果加入返回
            if (Helper.isNotNull(data) && data.hasExtra("image_address")) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("image_address",
                        data.getStringArrayListExtra("image_address"));
                NavigationHelper.finish(this, Activity.RESULT_OK,
                        intent);
            }
        }
    }


    @Override
    public void onGlobalErrorClick() {
    }

    @Override
    public void onGlobalNoDataClick() {
    }

    @Override
    protected void doBack(int keyCode, KeyEvent event) {
        // Back finishes with RESULT_OK but no Intent, so the caller gets success with no
        // "image_address" data.
        NavigationHelper.finish(this, Activity.RESULT_OK, null);
    }

    @Override
    protected void setResultForSwipeBack(Activity act) {
    }

}
