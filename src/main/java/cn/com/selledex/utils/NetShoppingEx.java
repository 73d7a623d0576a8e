package cn.com.selledex.utils;

import java.io.Serializable;

/**
 * The online-shopping channel of a PayInfo; it carries no request fields yet.
 */
public class NetShoppingEx implements Serializable {

    public NetShoppingEx() {
    }
}
