/*
 * Callbacks receiving log entries as LogInfo and error details as ErrorInfo.
 */
package com.braroto.tpvmobile;

import com.braroto.tpvmobile.connection.LogInfo;
import com.braroto.tpvmobile.error.ErrorInfo;

public interface ILogListener {

    void log(final LogInfo logInfo);

    void error(final ErrorInfo errorInfo);
}
