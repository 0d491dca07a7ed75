/*
 * Callback set for device events. The before, complete, error and parameter-update notifications
 * each receive an Event holding an operation type, an arbitrary payload and the current activity.
 * Each type carries a fixed numeric request code from 1 to 17, which maps types to and from
 * integers.
 */
package com.braroto.tpvmobile.devices;

import android.app.Activity;

import com.braroto.tpvmobile.models.SkipSerialization;

public interface IDeviceListener {

    void before(Event event);

    void complete(Event event);

    void error(Event event);

    void paramsUpdated(Event event);

    enum EventType {
        INITIALIZATION(1),
        SALE(2),
        REVERSAL(3),
        REFUND(4),
        QUERY(5),
        DUPLICATE(6),
        RECEIPT(7),
        CLOSE_SESSION(8),
        PREAUTHORIZATION(9),
        PREAUTHORIZATION_CONFIRMATION(10),
        PREPAID_CHECK_BALANCE(11),
        PREPAID_RECHARGE(12),
        PREPAID_REVERSAL(13),
        PREPAID_REIMBURSEMENT(14),
        CASH_WIDTHDRAW(15),
        UPDATE_PARAMS(16),
        OPERATIONS_DETAIL(17);

        EventType(int requestType) {
            this.requestType = requestType;
        }

        private final int requestType;

        /**
         * Scans all types in order. An unknown code such as 0 or 18 returns null rather than
         * throwing.
         */
        public static EventType fromValue(int requestType) {
            for (EventType value : EventType.values()) {
                if (value.requestType == requestType) {
                    return value;
                }
            }
            return null;
        }

        public int getRequestType() {
            return requestType;
        }
    }

    class Event {
        private final EventType type;
        private final Object data;
        @SkipSerialization
        private final Activity activity;

        /**
         * The data is typed as Object, so listeners must cast it according to the event type.
         */
        public Event(final EventType type, final Object data, final Activity activity) {
            this.type = type;
            this.data = data;
            this.activity = activity;
        }

        public EventType getType() {
            return type;
        }

        public Object getData() {
            return data;
        }

        public Activity getActivity() {
            return activity;
        }
    }
}
