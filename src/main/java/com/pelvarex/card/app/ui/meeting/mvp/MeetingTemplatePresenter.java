/*
 * Fetches the template types and passes the list to the view, or the error's message to showMsg.
 * The request is composed with RxSchedulers.io_main and passes through ApiController.judgeListData
 * before the CommonObserver sees it. Each call sends a fresh request.
 */
package com.pelvarex.card.app.ui.meeting.mvp;

import com.pelvarex.card.app.listener.ObserverOnNextListener;
import com.pelvarex.card.app.network.ApiController;
import com.pelvarex.card.app.network.RxSchedulers;
import com.pelvarex.card.app.network.bean.TemplateTypeBean;
import com.pelvarex.card.app.network.observer.CommonObserver;

import java.util.List;

/**
 * Loads the template types for its view; a failure is shown as a message.
 */
public class MeetingTemplatePresenter {
    private final MeetingTemplateView view;

    public MeetingTemplatePresenter(MeetingTemplateView view) {
        this.view = view;
    }

    public void getMeetingTemplateTypeList() {
        ApiController.getService().getTemplateType()
                .compose(RxSchedulers.io_main())
                .flatMap(ApiController.judgeListData())
                .subscribe(new CommonObserver<>(new ObserverOnNextListener<List<TemplateTypeBean>>() {
                    @Override
                    public void onNext(List<TemplateTypeBean> list) {
                        // The list goes to the view unchanged; choosing or filtering is left to
                        // the screen.
                        view.getMeetingTemplateTypeSuccess(list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showMsg(e.getMessage());
                    }
                }));
    }
}
