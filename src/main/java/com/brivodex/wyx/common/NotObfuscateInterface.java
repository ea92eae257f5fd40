package com.brivodex.wyx.common;

/**
 * description：不混淆接口
 * <br/>
 */
public interface NotObfuscateInterface {
}
