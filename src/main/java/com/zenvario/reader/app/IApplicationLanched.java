/*
 * Callback contract for one-time initialization on the application's first launch.
 */
package com.zenvario.reader.app;

public interface IApplicationLanched {
    public abstract void onInitOnFirstLanched();
}
