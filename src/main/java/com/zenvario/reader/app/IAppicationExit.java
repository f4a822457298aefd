/*
 * Contract for setting and querying whether exiting the application is supported.
 */
package com.zenvario.reader.app;

public interface IAppicationExit {
    public void setExit(boolean support);
    public boolean isSupportExit();
}
