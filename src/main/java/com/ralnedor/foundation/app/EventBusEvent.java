/*
 * A plain message object carrying an int code plus optional object, int and long payloads,
 * compared by value.
 */
package com.ralnedor.foundation.app;

public class EventBusEvent {

    public int what;
    public Object obj;
    public int arg1;
    public long arg2;

    public EventBusEvent() {

    }

    public EventBusEvent(int what) {
        this.what = what;

    }

    public EventBusEvent(int what, int arg1) {
        this.what = what;
        this.arg1 = arg1;
    }

    public EventBusEvent(int what, long arg2) {
        this.what = what;
        this.arg2 = arg2;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        EventBusEvent event = (EventBusEvent) super.clone();
        event.what = this.what;
        event.obj = this.obj;
        event.arg1 = this.arg1;
        event.arg2 = this.arg2;
        return event;
    }

    @Override
    public boolean equals(Object o) {
        // The exact-class check means a subclass instance, such as FoundationEvents, never equals
        // a base EventBusEvent with the same fields. obj is compared with equals when both are
        // non-null and counts as a match when both are null; if only one side is null, the events
        // are not equal.
        if (o != null && getClass() == o.getClass()) {
            EventBusEvent emp = (EventBusEvent) o;
            if (this.what == emp.what
                    && this.arg1 == emp.arg1
                    && this.arg2 == emp.arg2) {
                if (this.obj != null && emp.obj != null) {
                    return this.obj.equals(emp.obj);
                } else {
                    if (this.obj == null && emp.obj == null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // For example, new EventBusEvent(3, 7) prints
        // "EventBusEvent,what=3,obj=null,arg1=7,arg2=0".
        return String.format("%s,what=%d,obj=%s,arg1=%d,arg2=%d",
                getClass().getSimpleName(),
                this.what,
                this.obj != null ? this.obj.toString() : "null",
                this.arg1,
                this.arg2);
    }
}
