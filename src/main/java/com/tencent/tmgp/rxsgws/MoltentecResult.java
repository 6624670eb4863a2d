/*
 * Reply sent to the page as JSON. Code 0 means success and 101 means failure.
 */
package com.tencent.tmgp.rxsgws;

class MoltentecResult {
    public int code;
    public String msg;
    public Object data;
}
