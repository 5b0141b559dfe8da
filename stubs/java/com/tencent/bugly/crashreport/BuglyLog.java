// Stand-in for Tencent Bugly's BuglyLog: keeps and uploads nothing.
package com.tencent.bugly.crashreport;

public class BuglyLog {

    public static void setCache(int byteSize) {
    }
}
