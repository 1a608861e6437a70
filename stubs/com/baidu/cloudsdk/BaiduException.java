// Stand-in for Baidu's social-share SDK, which no registry serves: only what BDSharePlugin uses.
package com.baidu.cloudsdk;

public class BaiduException extends Exception {
    public BaiduException(String message) {
        super(message);
    }
}
