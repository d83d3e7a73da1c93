/*
 * Static fields shared across the process for a response's result flag, codes, messages and total
 * page count; isperfect starts as "0".
 */
package com.garrirel.http;

public class HttpMsg {
    public static String  isperfect="0";
    public static  Boolean result;
    public static  String result_msg;
    public static int response_code;
    public static String response_msg;
    public static String result_code;
    public static int totalPage;

}
