/*
 * Captures the outcome of a mic operation (error result, sequence number, type and index) at
 * construction. When run, it passes all four values unchanged to MicManager.finishMicOperation,
 * which lets that call be deferred.
 */
package com.ralnedor.circle.room.manager;

class MicManagerFinishOperationTask implements Runnable {
    final MicManager micManager;
    final int errResult;
    final long seqNo;
    final int type;
    final int index;

    MicManagerFinishOperationTask(MicManager micManager, int errResult, long seqNo, int type, int index) {
        this.micManager = micManager;
        this.errResult = errResult;
        this.seqNo = seqNo;
        this.type = type;
        this.index = index;
    }

    @Override
    public void run() {
        MicManager.finishMicOperation(micManager, errResult, seqNo, type, index);
    }
}
