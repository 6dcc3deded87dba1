package com.pelvarex.card.app.base;

import com.tubang.tbcommon.base.entity.CommonEntity;

/**
 * The answer of the app-update check.
 */
public class ResponseModel<T> extends CommonEntity<T> {
}
