package com.ralnedor.foundation.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StateMachineTest {

    private JSONObject previous;
    private JSONObject changed;

    /**
     * Records the previous and changed values and sets the state from mode: 0 gives 10, anything
     * else gives 20.
     */
    private final StateMachine machine = new StateMachine(null) {
        @Override
        protected void onValuesChanged(int state, JSONObject values, JSONObject previousValues, JSONObject changedValues) {
            previous = previousValues;
            changed = changedValues;
            if (changedValues.has("mode")) {
                setState(values.optInt("mode") == 0 ? 10 : 20);
            }
        }
    };

    @Test
    public void aNewKeyIsChangedWithNoPreviousValue() {
        machine.edit().put("mode", 1).apply();
        assertEquals(1, changed.optInt("mode"));
        // A key that was absent before is absent from the previous values too.
        assertFalse(previous.has("mode"));
        assertEquals(20, machine.getState());
    }

    @Test
    public void anEqualValueIsNotAChangeAndADifferentOneKeepsThePrevious() {
        machine.edit().put("mode", 1).put("user", 5L).apply();
        machine.edit().put("mode", 1).put("user", 6L).apply();
        // mode stays 1, so it is left out of the changes, setState is not called and the state
        // stays at 20 from the first apply.
        assertFalse(changed.has("mode"));
        assertEquals(6L, changed.optLong("user"));
        assertEquals(5L, previous.optLong("user"));
        assertTrue(machine.getState() == 20);
    }
}
