package com.pelvarex.card.app.ui.meeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.pelvarex.card.app.R;
import com.pelvarex.card.app.base.MyBaseActivity;
import com.pelvarex.card.app.ui.meeting.entity.TemplateEntity;
import com.pelvarex.card.app.utils.StringUtil;

import java.util.List;

/**
 * How to write an Excel file for the import: the rules that the import follows, and the columns
 * that the chosen template wants (one per text of the template, in its order).
 */
public class ImportExplainActivity extends MyBaseActivity {

    public static void start(Context context, TemplateEntity template) {
        context.startActivity(new Intent(context, ImportExplainActivity.class).putExtra("template", template));
    }

    @Override
    public int setContentLayoutId() {
        return R.layout.activity_import_explain;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        createActionBar().setLeftBack().setTitleContent(getString(R.string.import_explain_title));
    }

    @Override
    public void initData() {
        TemplateEntity template = (TemplateEntity) getIntent().getSerializableExtra("template");
        List<String> texts = StringUtil.getTextCount(template == null ? null : template.blocks);
        StringBuilder columns = new StringBuilder();
        for (int i = 0; i < texts.size(); i++) {
            if (i > 0) columns.append('\n');
            // columns A, B, … (a template has far fewer than 26 texts)
            String hint = TextUtils.isEmpty(texts.get(i)) ? getString(R.string.str_template_default_text, String.valueOf(i + 1)) : texts.get(i);
            columns.append((char) ('A' + i)).append(": ").append(hint);
        }
        ((TextView) findViewById(R.id.mTvExplainColumns)).setText(texts.isEmpty() ? getString(R.string.import_explain_no_text) : columns);
    }
}
