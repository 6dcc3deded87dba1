/*
 * Shows a pickable color list built from the "colourNameValue" intent extra. Tapping a row marks
 * it, returns that color's value to the caller as the string extra "value" with RESULT_OK, and
 * closes the screen. The list is set once in initView, and initData loads nothing.
 */
package com.pelvarex.card.app.ui.template.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.base.MyBaseActivity;
import com.pelvarex.card.app.ui.template.edit.adapter.TemplateEditColorAdapter;
import com.pelvarex.card.app.utils.GsonUtil;

public class TemplateBgColorActivity extends MyBaseActivity {

    private TemplateEditColorAdapter mColorAdapter;
    private RecyclerView mRecyclerView;
    private Intent intent;
    private String colourNameValue;


    @Override
    public void initView(Bundle savedInstanceState) {
        createActionBar().setTitleContent(getString(R.string.device_manage_item_color)).setLeftBack();
        intent = getIntent();
        colourNameValue = intent.getStringExtra("colourNameValue");
        mColorAdapter = new TemplateEditColorAdapter();
        mRecyclerView = findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // setList replaces the empty list the adapter was created with, so rows bind from the
        // parsed colors.
        mColorAdapter.setList(GsonUtil.getColorList(colourNameValue));
        mRecyclerView.setAdapter(mColorAdapter);
        mColorAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The mark is set just before finish, so it only shows for the moment the screen
                // is closing.
                mColorAdapter.setPosition(position);
                Intent intent = new Intent();
                // Appending "" turns the int color value into its decimal text, which is the form
                // the caller receives.
                intent.putExtra("value", mColorAdapter.getData().get(position).value + "");
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    @Override
    public int setContentLayoutId() {
        return R.layout.popup_bg_layout;
    }

    @Override
    public void initData() {
    }

}
