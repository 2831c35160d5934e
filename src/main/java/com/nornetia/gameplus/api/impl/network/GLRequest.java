/*
 * Wraps one SDK HTTP call as a Runnable: run() performs a GET or form POST through HttpConnecter,
 * checks the response, parses it as JSON, then calls onSuccess or onFailure, which subclasses
 * override. GamePlus and GLUserInvoker hand instances to GLRequestExecutor.doAsync; the hooks run
 * on whatever thread executes run().
 */
package com.nornetia.gameplus.api.impl.network;

import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.network.HttpConnecter;
import com.nornetia.gameplus.util.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * SDK内部网络请求封装
 *
 */
public class GLRequest implements Runnable {

    public final static String GET = "get";

    public final static String POST = "post";

    private String uri;

    private String method = GET;

    private List<NameValuePair> formparams = new ArrayList<NameValuePair>();
    
    private List<File> attachments = new ArrayList<File>();

    public GLRequest(String uri, String method, ArrayList<NameValuePair> formparams) {
        this.uri = uri;
        this.method = method;
        this.formparams = formparams;
    }

    public GLRequest(String uri, String method, ArrayList<NameValuePair> formparams, ArrayList<File> attachments) {
        this.uri = uri;
        this.method = method;
        this.formparams = formparams;
        this.attachments = attachments;
    }

    /**
     * 默认为GET方式
     * @param uri 请求的url地址
     */
    public GLRequest(String uri) {
        // GET with no form parameters; attachments keeps its empty default list.
        this(uri, GET, null);
    }

    protected void onSuccess(Map<?, ?> data) {
        /*抽象服务器请求成功的后续处理*/
    }

    protected void onFailure(Map<?, ?> data) {
        /*抽象服务器请求失败的后续处理*/
    }

    public void run() {
        String json = null;
        try {
            if (method.equals(GET)) {
                json = HttpConnecter.get(uri);
            } else if (method.equals(POST)) {
            	// No attachments means a plain form POST; any file switches to the upload variant
            	// of HttpConnecter.post.
            	if(attachments.size() ==0){
            		json = HttpConnecter.post(uri, formparams);
            	}else{
            		json = HttpConnecter.post(uri, formparams,attachments);
            	}
            }
        } catch (IOException e) {
            LogDebugger.exception(e.getMessage(), e);
            onFailure(null);
            return;
        }
        // A method other than GET or POST also leaves json null and fails here.
        if (json == null) {
            LogDebugger.exception("response data is null.");
            onFailure(null);
            return;
        }
        // A JSON array or any text not wrapped in braces fails here with null data.
        if (!(json.startsWith("{") && json.endsWith("}"))) {
            LogDebugger.exception("response data is not json format.");
            onFailure(null);
            return;
        }
        Map<?, ?> data = JsonUtils.bindDataToModel(json);
        if (data == null) {
            onFailure(data);
            return;
        } else {
            // Success means a code starting with "100": "100" and "1001" pass, while "200" goes to
            // onFailure with the parsed map.
            String code = (String) data.get("code");
            if (!code.startsWith("100")) {
                onFailure(data);
                return;
            }
            onSuccess(data);
        }
    }

}
