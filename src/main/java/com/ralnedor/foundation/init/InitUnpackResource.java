/*
 * Reads a JSON manifest from the app assets, passes it through ParseInfo's version and sign
 * checks, and turns its "modules" object into InfoBean entries. For each entry it copies the zip
 * asset to "<privateRoot>/<dest>temp.zip", then a Runnable unzips it into "<privateRoot>/<dest>"
 * and deletes the zip. Called from the main thread, the Runnables go to GlobalThreadQueue;
 * otherwise they run inline. The shared pendingModules counter is set to the module count and
 * counted down per success, and UnpackCallback.onFinish fires when it reaches zero. Progress and
 * finish notices are also posted to a main-looper Handler.
 */
package com.ralnedor.foundation.init;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ralnedor.foundation.Foundation;
import com.ralnedor.foundation.R;
import com.ralnedor.foundation.io.Path;
import com.ralnedor.foundation.thread.GlobalThreadQueue;
import com.ralnedor.foundation.utils.FileUtils;
import com.ralnedor.foundation.utils.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InitUnpackResource implements Handler.Callback {

    private String rootPath = null;  // 文件存放绝对路径

    private Handler handler;

    private Application application;

    private boolean unpacking;
    private boolean finished;

    /**
     * 构造方法
     */
    public InitUnpackResource(Application application){
        this.application = application;
        // Path.getPrivateRoot has no trailing separator, so every path built below inserts
        // File.separator itself.
        rootPath = Path.getPrivateRoot();
        unpacking = false;
        finished = false;
        // Bound to the main looper, so messages posted from worker threads are delivered on the
        // main thread.
        handler = new Handler(Looper.getMainLooper(), this);
    }


    /**
     * Builds the same name as unpackAll's copy step: for name "web" it yields rootPath +
     * "/webtemp.zip". An empty name throws NullPointerException, and a missing zip throws
     * CustomException carrying the unpack_003 text.
     */
    String zipPathFor(String name) throws CustomException {
        if (TextUtils.isEmpty(name)) {
            throw new NullPointerException();
        }
        final String zipPath = rootPath + File.separator + name + "temp.zip";
        if (!new File(zipPath).exists()) {
            throw new CustomException(Foundation.getInstance().getContext().getResources().getString(R.string.unpack_003));
        }
        return zipPath;
    }

    /**
     * An empty module returns rootPath without creating anything. Otherwise "/web" and "web" both
     * become rootPath + "/web"; the directory is created if absent, and the unpack_002 error is
     * thrown if the path still is not a directory, for example when a plain file has that name.
     */
    String resolveDirectory(String module) throws CustomException {
        String dest;
        if (TextUtils.isEmpty(module)) {
            dest = rootPath;
        } else {
            if (module.startsWith(File.separator)) {
                dest = rootPath.concat(module);
            } else {
                dest = rootPath.concat(File.separator).concat(module);
            }
            if (!new File(dest).exists()) {
                new File(dest).mkdirs();
            }
            if (!new File(dest).isDirectory()) {
                throw new CustomException(Foundation.getInstance().getContext().getResources().getString(R.string.unpack_002));
            }
        }
        return dest;
    }

    void unpackModule(final String name, final String module)
            throws CustomException {
        postProgress(Foundation.getInstance().getContext().getResources().getString(R.string.unpack_000));
        try {
            FileUtils.unzip(zipPathFor(name), resolveDirectory(module));
            // The second resolveDirectory call returns the same path as the first, since the
            // directory now exists.
            postFile(new File(resolveDirectory(module)));
        } catch (IOException e) {
            e.printStackTrace();
            throw new CustomException(Foundation.getInstance().getContext().getResources().getString(R.string.unpack_005));
        }
    }

    /**
     * Set to the full module count before any Runnable starts; reaching zero is the only trigger
     * for onFinish.
     */
    int pendingModules;  // 尚未解压完成的模块数

    /**
     * 解压入口
     * @param info 文件路径
     * @param callback 回调
     */
    public void unpackAll(String info, final UnpackCallback callback){
        JSONObject rootObj;

        try {
            InputStream is = application.getAssets().open(info);
            String data = IOUtils.readStreamAs(is, null);
            rootObj = new JSONObject(data);
        } catch (IOException e) {
            CustomException customException = new CustomException(e);
            callback.onError(customException);
            return;
        } catch (JSONException e) {
            CustomException customException = new CustomException(e);
            callback.onError(customException);
            return;
        }

        // A failed check reports a CustomException carrying only its error code, with no message.
        ParseInfo parseInfo = ParseInfo.getInstance();
        if (!parseInfo.checkVersion(rootObj)){
            callback.onError(new CustomException(CustomException.ERRCODE_DIFVERSION));
            return;
        }
        if (!parseInfo.checkSign(rootObj)){
            callback.onError(new CustomException(CustomException.ERRCODE_ILEAGSIGN));
            return;
        }

        final List<InfoBean> infoBeans = parseInfo.parseModules(rootObj);
        // With an empty module list the loop never runs, so neither onStart nor onFinish is
        // called.
        pendingModules = infoBeans.size();

        for (int i = 0; i < infoBeans.size(); i++) {
            final InfoBean bean = infoBeans.get(i);
            // For dest "web", targetDir is rootPath + "/web" and zipPath is rootPath +
            // "/webtemp.zip", which zipPathFor rebuilds from the same dest.
            final String targetDir = rootPath + File.separator + bean.getDest();
            final String zipPath = targetDir + "temp.zip";
            if (!new File(targetDir).exists()) {
                new File(targetDir).mkdirs();
            }
            try {
                FileUtils.writeStreamToFile(application.getAssets().open(bean.getSrc()), zipPath);
            } catch (IOException e) {
                CustomException customException = new CustomException(e);
                // Returns without scheduling the remaining modules; Runnables already dispatched
                // for earlier modules keep running.
                callback.onError(customException);
                return;
            }
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onStart();
                        // dest is passed as both the zip name and the target module, so the zip
                        // copied above is unpacked into targetDir.
                        unpackModule(bean.getDest(), bean.getDest());
                        FileUtils.deleteRecursively(new File(zipPath));
                        pendingModules--;
                        if (pendingModules == 0) {
                            // Receives the targetDir of whichever module finished last, not a
                            // shared parent directory.
                            callback.onFinish(new File(targetDir));
                        }
                    } catch (CustomException e) {
                        callback.onError(e);
                        e.getMessage();
                    }
                }
            };
            // Offloads the copy-then-unzip work when called on the main thread; on any other
            // thread every module is unpacked synchronously, in list order.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                GlobalThreadQueue.getInstance().execute(action);
            } else {
                action.run();
            }
        }

    }


    private static final int OPCODE_PROGRESS = 0;
    private static final int OPCODE_FINISH = 1;
    private static final int OPCODE_ERROR = 2;

    private void postProgress(String msg) {
        handler.obtainMessage(OPCODE_PROGRESS, msg).sendToTarget();
    }

    private void postFile(File file) {
        handler.obtainMessage(OPCODE_FINISH, file).sendToTarget();
    }

    private void postError(CustomException e) {
        handler.obtainMessage(OPCODE_ERROR, e).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message message) {
        // Every message value falls into default and is reported as handled without further
        // action.
        switch (message.what) {
            default:
                return true;
        }
    }
}
