package com.evvivo.h1h.model;

/**
 * Unlike the other models, this one does not extend Base.
 */
public class UploadImageInfo {

    public String id;//数据库保存的ID号

}
