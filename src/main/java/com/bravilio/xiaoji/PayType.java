/*
 * Integer codes for two payment channels: Alipay is 1, WX is 2.
 */
package com.bravilio.xiaoji;

public class PayType {
    public static final int Alipay = 1;
    public static final int WX = 2;
}
