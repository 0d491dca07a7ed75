package com.ralbevio.sdk.station;

/**
 * SDK结果
 */
public class SDKResult {
    public static final int Success = 0;
    public static final int Fail = -1;
    public static final int InvalidParameters = -2;
    public static final int TimeOut = -3;

    public static class Printer {
        public static final int Fail = -1001;
        public static final int Busy = -1004;
        public static final int PaperOut = -1005;
        public static final int WrongPackage = -1006;
        public static final int Fault = -1007;
        public static final int TooHot = -1008;
        public static final int UnFinished = -1009;
        public static final int NoDevice = -1010;
        public static final int OtherError = -1999;
    }
}
