/*
 * Holds shared static constants and mutable status text for data-access code.
 */
package com.base.balibrary.dao;

public abstract class BaseDao {
    public static final String BASE_URL = "";
    public static String strError = "无数据";
    public static String status = "";
}
