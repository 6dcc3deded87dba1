package com.pelvarex.card.app.ui.meeting.mvp;

import android.content.Context;

import com.pelvarex.card.app.network.bean.TemplateTypeBean;

import java.util.List;

/**
 * A screen that shows the template types.
 */
public interface MeetingTemplateView {
    Context getContexts();

    void showMsg(String msg);

    void getMeetingTemplateTypeSuccess(List<TemplateTypeBean> data);
}
