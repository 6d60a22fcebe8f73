/*
 * Receives unpack events: onStart per module, onFinish when all modules are done, and onError with
 * the failure.
 */
package com.ralnedor.foundation.init;

import java.io.File;

public interface UnpackCallback {

    /**
     * 开始解压
     */
    void onStart();

    /**
     * 完成
     */
    void onFinish(File file);

    /**
     * 出现错误
     */
    void onError(CustomException e);
}
