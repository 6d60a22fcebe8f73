/*
 * Base class that keeps a keyed set of values and lets subclasses derive a numeric state from each
 * batch of changes. Callers build a batch with edit().put(...) and end it with apply() or
 * commitWithState(). The synchronized commit merges the batch into the stored values, works out
 * which keys changed and what they held before, and hands all of it to onValuesChanged. Only while
 * that callback runs may the subclass call setState, which posts onStateChanged to the listener
 * when the state differs.
 */
package com.ralnedor.foundation.utils;

import com.ralnedor.foundation.thread.GlobalThreadQueue;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StateMachine {
    OnStateChangedListener listener;
    /**
     * Every value committed so far, in first-insertion order.
     */
    private LinkedHashMap<String, Object> values = new LinkedHashMap();
    private int state = 0;
    private String name;
    private boolean updating = false;
    /**
     * changedValues, previousValues and stateValues are non-null only while commit runs; setState
     * reads them then.
     */
    JSONObject changedValues;
    JSONObject previousValues;
    JSONObject stateValues;

    public StateMachine(OnStateChangedListener listener) {
        this(listener, (String)null);
    }

    public StateMachine(OnStateChangedListener listener, String name) {
        this.name = name;
        this.listener = listener;
    }

    public final StateMachine setListener(OnStateChangedListener listener){
        this.listener = listener;
        return this;
    }

    public final int getState() {
        return this.state;
    }

    public final StateMachineEditor edit() {
        return new StateMachineEditor();
    }

    /**
     * Example: with count=3 stored, a batch of count=3 and name=x sends changedValues {name:x} and
     * an empty previousValues; a later count=4 sends changedValues {count:4} and previousValues
     * {count:3}.
     */
    private synchronized void commit(int state, LinkedHashMap<String, Object> values) {
        this.changedValues = new JSONObject();
        this.previousValues = new JSONObject();
        Entry value;
        String key;
        for(Iterator it = values.entrySet().iterator(); it.hasNext(); ) {
            value = (Entry)it.next();
            boolean equals = false;
            key = (String)value.getKey();
            Object obj = value.getValue();
            if(this.values.containsKey(key)) {
                Object lastValue = this.values.get(key);
                // Same-class Comparable values are equal when compareTo gives 0; otherwise equals
                // is used only when both are non-null, so a null new value counts as a change.
                if(obj instanceof Comparable && obj.getClass() == lastValue.getClass()) {
                    try {
                        equals = ((Comparable)obj).compareTo(lastValue) == 0;
                    } catch (Throwable e) {

                    }
                } else if(lastValue != null && obj != null) {
                    equals = obj.equals(lastValue);
                }
                if(!equals) {
                    try {
                        // The stored value is updated before the JSON puts, so it stays even when
                        // a JSONException skips the change report.
                        this.values.put(key, obj);
                        this.changedValues.put(key, obj);
                        this.previousValues.put(key, lastValue);

                    } catch (JSONException e) {
                        ;
                    }
                }
            } else {
                try {
                    this.values.put(key, obj);
                    this.changedValues.put(key, obj);
                } catch (JSONException e) {
                    ;
                }
            }
        }

        // A snapshot of all stored values, not just this batch.
        this.stateValues = new JSONObject();
        Iterator it2 = this.values.entrySet().iterator();

        while(it2.hasNext()) {
            Entry item = (Entry)it2.next();

            try {
                this.stateValues.put((String)item.getKey(), item.getValue());
            } catch (JSONException e) {
                ;
            }
        }

        try {
            // A state below -1 is passed on as -1, the value apply() uses when no state is
            // requested.
            if(state < -1) {
                state = -1;
            }

            this.updating = true;
            this.onValuesChanged(state, this.stateValues, this.previousValues, this.changedValues);
        } finally {
            this.updating = false;
            this.stateValues = null;
            this.changedValues = null;
            this.previousValues = null;
        }

    }

    /**
     * Ignored for negative states and outside onValuesChanged. A call from that callback gets
     * through the lock because Java monitors are reentrant; another thread waits until commit ends
     * and then finds updating false.
     */
    protected final synchronized void setState(final int state) {
        if(state >= 0 && updating) {
            final int oldState = this.state;
            this.state = state;

            // Captured now because commit sets these fields to null once onValuesChanged returns.
            final JSONObject changed = this.changedValues;
            final JSONObject previous = this.previousValues;
            final JSONObject stateValuesSnapshot = this.stateValues;
            if(this.listener != null && oldState != state) {
                GlobalThreadQueue.getInstance().post(new Runnable() {
                    public void run() {
                        if(StateMachine.this.listener != null) {
                            StateMachine.this.listener.onStateChanged(StateMachine.this, state, oldState, stateValuesSnapshot, previous, changed);
                        }

                    }
                });
            }

        }
    }

    protected abstract void onValuesChanged(int state, JSONObject values, JSONObject previousValues, JSONObject changedValues);

    public class StateMachineEditor {
        private LinkedHashMap<String, Object> values = new LinkedHashMap();

        private StateMachineEditor() {
            ;
        }

        /**
         * A repeated key keeps its last value; committing doesn't clear this map, so committing
         * twice resends the same batch.
         */
        public final StateMachineEditor put(String key, Object value) {
            this.values.put(key, value);
            return this;
        }

        public final void apply() {
            this.commitWithState(-1); // -1: no explicit state requested
        }

        public final void commitWithState(int state) {
            StateMachine.this.commit(state, this.values);
        }
    }

    public interface OnStateChangedListener {
        void onStateChanged(StateMachine machine, int newState, int oldState, JSONObject values, JSONObject previousValues, JSONObject changedValues);
    }
}
