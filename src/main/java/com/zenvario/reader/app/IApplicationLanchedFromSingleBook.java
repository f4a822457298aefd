/*
 * Extends the first-launch callback with handling of the Intent that opens a single book.
 */
package com.zenvario.reader.app;

import android.content.Intent;

public interface IApplicationLanchedFromSingleBook extends IApplicationLanched {
    public abstract void onLanchedFromSingleBook(Intent intent);
}
