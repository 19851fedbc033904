/*
 * Shows place categories grouped under headings and returns the one the user taps. loadTypes
 * fetches the groups from PublishDataManager on an io thread and flattens them into one list for
 * SelectTypeAdapter, which highlights the id chosen earlier as read from preferences. A tap saves
 * the category's id and display name under the user_select_type_id keys and returns its classify
 * name in the "name" extra with RESULT_OK.
 */
package com.velrivex.youyu.app.publishimage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.app.publishimage.PublishDataManager;
import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.adapter.SelectTypeAdapter;
import com.velrivex.youyu.app.publishimage.bean.ClassGroupBean;
import com.velrivex.youyu.app.publishimage.bean.ClassTypeBean;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.MyToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Reached through ARouter under this path; SearchPlaceActivity clears the preference keys this
 * screen writes before it opens FindNewPlaceActivity.
 */
@Route(path = "/publishImage/SelectTypeActivity")
public class SelectTypeActivity extends AppCompatActivity {

    private RecyclerView typeRecycler;
    private SelectTypeAdapter typeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_type);
        typeRecycler = findViewById(R.id.rvSelect);
        setupToolbar();
        typeAdapter = new SelectTypeAdapter(this);
        // Highlights the id saved by the last pick, or none when the key is missing or empty.
        typeAdapter.setSelectedKey(PreferenceUtils.getString2(this, "user_select_type_id", ""));
        typeRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        typeRecycler.setAdapter(typeAdapter);
        typeAdapter.setOnItemClickListener(new SelectTypeAdapter.TypeClickListener() {
            @Override
            public void onClick(ClassTypeBean item) {
                // A null item is ignored; null fields are stored as empty strings, so the
                // preferences and the result extra never hold null.
                if (item != null) {
                    PreferenceUtils.putString2(SelectTypeActivity.this, "user_select_type_id", item.getObjId() == null ? "" : item.getObjId());
                    PreferenceUtils.putString2(SelectTypeActivity.this, "user_select_type_id_one", item.getDisplayName() == null ? "" : item.getDisplayName());
                    Intent intent = new Intent();
                    intent.putExtra("name", item.getClassifyName() == null ? "" : item.getClassifyName());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        loadTypes();
    }

    private void setupToolbar() {
        MyToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setupToolbar(this, "选择分类", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadTypes() {
        Flowable.create(new FlowableOnSubscribe<List<ClassGroupBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<ClassGroupBean>> e) throws Exception {
                List<ClassGroupBean> beans = PublishDataManager.getPlaceClassifies();
                e.onNext(beans);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ClassGroupBean>>() {


                    @Override
                    public void accept(List<ClassGroupBean> classGroupBeans) throws Exception {
                        // A null or empty response shows the "no data" toast and leaves the list
                        // as it was.
                        if (classGroupBeans != null && classGroupBeans.size() > 0) {
                            // 合并各分组的分类，每组第一项显示分组标题
                            List<ClassTypeBean> tempList = new ArrayList<>();
                            for (int i = 0; i < classGroupBeans.size(); i++) {
                                List<ClassTypeBean> classTypeBeans = classGroupBeans.get(i).getClassTypes();
                                // For groups of 3 and 2 types, the list has 5 rows, and rows 0 and
                                // 3 show their group's classify name as a title.
                                for (int j = 0; j < classTypeBeans.size(); j++) {
                                    if (j == 0) {
                                        classTypeBeans.get(j).setShowTitle(true);
                                        classTypeBeans.get(j).setOneTitle(classGroupBeans.get(i).getClassType().getClassifyName());
                                    } else {
                                        classTypeBeans.get(j).setShowTitle(false);
                                    }
                                }
                                tempList.addAll(classTypeBeans);
                            }
                            typeAdapter.setTypes(tempList);
                            typeAdapter.notifyDataSetChanged();
                        } else {
                            // 显示错误
                            ToastUtil.showShort(SelectTypeActivity.this, "未获取到数据");
                        }

                    }
                }, new Consumer<Throwable>() {


                    @Override

                    public void accept(Throwable t1) throws Exception {
                        // A failed fetch shows the same toast as an empty result.
                        ToastUtil.showShort(SelectTypeActivity.this, "未获取到数据");
                    }
                }, new Action() {


                    @Override

                    public void run() throws Exception {

                    }
                });
    }

}
