package com.tubang.tbcommon.base.entity;

import java.io.Serializable;

/**
 * The server's answer without data: {"code":200,"message":"…","enMsg":"…"}; code 200 is success.
 */
public class BaseEntity implements Serializable {
    public static final int SUCCESS_CODE = 200;

    public int code;
    public String message;
    public String enMsg;

    public boolean isReqSuccess() {
        return code == SUCCESS_CODE;
    }
}
