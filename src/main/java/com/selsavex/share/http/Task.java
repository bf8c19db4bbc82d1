package com.selsavex.share.http;

import com.selsavex.share.obj.ShareModel;

import java.util.HashMap;

/**
 * 一次网络请求
 * taskHttpTpye: 2 为 POST(表单提交 taskParam), 其他为 GET
 */
public class Task {
    public int taskHttpTpye;
    public String taskUrl;
    public HashMap<String, String> taskParam;
    public ShareModel shareModel;
    public boolean isRequestSuccess;
}
