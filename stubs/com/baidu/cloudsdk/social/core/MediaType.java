// Stand-in for Baidu's social-share SDK, which no registry serves: only what BDSharePlugin uses.
package com.baidu.cloudsdk.social.core;

/** The platforms a share can go to. */
public enum MediaType {
    BAIDU, SINAWEIBO, QQWEIBO, RENREN, KAIXIN
}
