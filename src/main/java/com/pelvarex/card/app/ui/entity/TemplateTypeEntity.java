package com.pelvarex.card.app.ui.entity;

import com.pelvarex.card.app.network.bean.TemplateTypeBean;

/**
 * A template type as the older type call answers it: the same fields as {@link TemplateTypeBean}.
 */
public class TemplateTypeEntity extends TemplateTypeBean {
}
