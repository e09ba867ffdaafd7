/*
 * Installs itself as the process-wide default handler for uncaught exceptions. It records each
 * crash's stack trace, with the trace's MD5 hex digest and a timestamp, through IncludeDataModel.
 * It then passes the throwable on to whatever handler was installed before init. destroy restores
 * the handler saved by init, so init must run first.
 */
package com.renrelin.discount.utils;

import com.fenrarex.auditor.model.IncludeDataModel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 未捕获异常写入auditor的exception表, 再交给原来的处理器
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public void init() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void destroy() {
        Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        String trace = writer.toString();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(trace.getBytes("UTF-8"));
            // Signum 1 keeps the digest non-negative, and %032x left-pads with zeros so a digest
            // with leading zero bytes still gives 32 hex characters.
            String md5 = String.format("%032x", new BigInteger(1, digest));
            IncludeDataModel.insertException(ContextHolder.getContext(), trace, md5,
                    Utility.timeStamp(System.currentTimeMillis()));
        } catch (Exception e) {
        }
        // Recording failures are swallowed above so that the previous handler is still called.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
