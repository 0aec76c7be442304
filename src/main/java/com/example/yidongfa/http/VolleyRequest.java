/*
 * Static helpers that build Volley requests, tag them and add them to the application's shared
 * request queue. Each helper first cancels pending requests carrying the same tag, so repeated
 * calls with one tag keep only the newest request alive. RequestGet and RequestPost attach
 * VolleyInterface's code-checking listener, and RequestPostList attaches the pass-through one.
 * RequestImg loads a bitmap straight into a circular image view.
 */
package com.example.yidongfa.http;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.example.yidongfa.R;
import com.example.yidongfa.application.AppApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Map;

/**
 * 封装好的Volley请求
 */

public class VolleyRequest {

    public static Context context;
    /**
     * Overwritten by each string-request helper, so it refers only to the most recently built
     * request.
     */
    public static StringRequest stringRequest;

    public static void RequestGet(String url,String tag,VolleyInterface vif){
        // Cancelling by tag before adding drops any earlier request with this tag that hasn't
        // finished yet.
        AppApplication.getHttpQueues().cancelAll(tag);
        stringRequest = new StringRequest(Request.Method.GET,url,vif.loadingListener(),vif.errorListener());
        stringRequest.setTag(tag);
        AppApplication.getHttpQueues().add(stringRequest);
    }

    public static void RequestPost(String url, String tag, final Map<String, String> params, VolleyInterface vif) {
        AppApplication.getHttpQueues().cancelAll(tag);
        // getParams returns the caller's map as the POST form body. The map is read when Volley
        // sends the request, so later changes to it by the caller are sent too.
        stringRequest = new StringRequest(Request.Method.POST,url,vif.loadingListener(),vif.errorListener()){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        stringRequest.setTag(tag);
        AppApplication.getHttpQueues().add(stringRequest);
    }

    public static void RequestPostList(String url, String tag, final Map<String, String> params, VolleyInterface vif){
        AppApplication.getHttpQueues().cancelAll(tag);
        // Uses listViewListener, so onMySuccess receives every parsed body, including those with a
        // non-200 code.
        stringRequest = new StringRequest(Request.Method.POST,url,vif.listViewListener(),vif.errorListener()){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        stringRequest.setTag(tag);
        AppApplication.getHttpQueues().add(stringRequest);
    }

    public static void RequestImg(String url, String tag, final CircleImageView imageView){
        AppApplication.getHttpQueues().cancelAll(tag);
        // The 0, 0 size limits ask Volley to decode at full size, and RGB_565 stores 2 bytes per
        // pixel with no alpha. On any failure the view shows the head_shezhi drawable instead.
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                imageView.setImageBitmap(response);
            }
        }, 0, 0, Bitmap.Config.RGB_565,new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                imageView.setImageResource(R.drawable.head_shezhi);
            }
        });
        imageRequest.setTag(tag);
        AppApplication.getHttpQueues().add(imageRequest);
    }
}
