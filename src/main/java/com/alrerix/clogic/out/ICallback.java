package com.alrerix.clogic.out;

import android.os.Bundle;

/**
 * The outcome of a request: a result, or a Bundle that tells what went wrong.
 */
public interface ICallback<T> {
    void onPositive(T result);

    void onNegative(Bundle result);
}
