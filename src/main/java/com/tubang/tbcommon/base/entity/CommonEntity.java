package com.tubang.tbcommon.base.entity;

/**
 * The server's answer with its data.
 */
public class CommonEntity<T> extends BaseEntity {
    public T data;
}
