/*
 * Turns Volley string responses into JSON callbacks for a subclass that implements onMySuccess and
 * onMyError. VolleyRequest asks an instance for a response listener through loadingListener or
 * listViewListener, and for a failure listener through errorListener, then attaches both to a
 * request. Every listener hides LoadingDialog before anything else, so the dialog closes whatever
 * the outcome. loadingListener routes on the body's code field, while listViewListener passes any
 * parseable body straight through. The listeners live in static fields, so the last assignment
 * from any instance replaces them for all instances.
 */
package com.example.yidongfa.http;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.yidongfa.R;
import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.ui.LoginActivity;
import com.example.yidongfa.utils.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用以实现Volley框架的回调方法的接口类
 */

public abstract class VolleyInterface {

    private Context mContext;
    /**
     * Static, so it holds whichever listener was assigned last by any instance, whether through
     * the constructor or through loadingListener or listViewListener.
     */
    public static Response.Listener<String> mListener;
    public static Response.ErrorListener mErrorListener ;

    /**
     * The listeners passed here only fill the static fields. The factory methods below build new
     * listeners and overwrite those fields, so VolleyRequest never sends the ones given here.
     */
    public VolleyInterface(Context context,Response.Listener<String> listener
            ,Response.ErrorListener errorListener){
        this.mContext = context;
        this.mListener = listener;
        this.mErrorListener = errorListener;

    }

    /**
     * In loadingListener this runs only for code 200. In listViewListener it runs for every body
     * that parses as JSON, whatever its code.
     */
    public abstract void onMySuccess(JSONObject result);

    /**
     * Receives a ParseError when the body can't be parsed, or the network error forwarded by
     * errorListener.
     */
    public abstract void onMyError(VolleyError error);

    /**
     * Each call builds a fresh listener. Code 200 goes to onMySuccess, and 400 opens LoginActivity
     * with an expired-login toast. Any other code only toasts the server's msg and calls neither
     * callback; for example {"code":500,"msg":"busy"} shows "busy" and nothing else.
     */
    public Response.Listener<String> loadingListener(){
        mListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response",response);
                // Hiding the dialog before parsing means it also closes when the JSON is
                // malformed.
                LoadingDialog.hide();
                try {
                    JSONObject mJSONObject= new JSONObject(response);
                    // getInt throws JSONException when code is absent or not numeric, which sends
                    // control to the catch and onMyError.
                    if (mJSONObject.getInt("code")==200){
                        onMySuccess(mJSONObject);
                    }
                    else if (mJSONObject.getInt("code")==400){
                        Intent intent = new Intent(AppApplication.getInstance(), LoginActivity.class);
                        // The start comes from the application context rather than an Activity, so
                        // NEW_TASK is required to launch LoginActivity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppApplication.getInstance().startActivity(intent);
                        Toast.makeText(AppApplication.getInstance(),"登录状态已过期，请重新登录",Toast.LENGTH_SHORT).show();
                    }
                    else Toast.makeText(AppApplication.getInstance(),mJSONObject.getString("msg"),Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    // A body that is not JSON, or lacks code or msg, is a failure for the caller.
                    e.printStackTrace();
                    onMyError(new ParseError(e));
                }
            }
        };
        return mListener;
    }

    /**
     * Does no code check, so the subclass must read code or msg itself. Only a body that isn't
     * JSON reaches onMyError.
     */
    public Response.Listener<String> listViewListener(){
        mListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response",response);
                LoadingDialog.hide();
                try {
                    JSONObject mJSONObject= new JSONObject(response);
                    onMySuccess(mJSONObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onMyError(new ParseError(e));
                }
            }
        };
        return mListener;
    }

    /**
     * Shows the generic network toast first and then forwards the Volley error to onMyError, so
     * the subclass shouldn't show its own network message too.
     */
    public Response.ErrorListener errorListener(){
        mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.hide();
                Toast.makeText(AppApplication.getInstance(), R.string.error_network,Toast.LENGTH_SHORT).show();
                onMyError(error);
            }
        };
        return mErrorListener;
    }

}
