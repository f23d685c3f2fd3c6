/*
 * Lists the five outcomes a CallbackListener can receive. Each constant overrides toString to
 * return its own name, which is the same text the default enum toString would give.
 */
package com.dalvovo.ekycvideouploading;

public enum CallbackValue {
    EXITED {
        @Override
        public String toString() {
            return "EXITED";
        }
    },
    INTERRUPTED {
        @Override
        public String toString() {
            return "INTERRUPTED";
        }
    },
    EXPIRED {
        @Override
        public String toString() {
            return "EXPIRED";
        }
    },
    FINISHED {
        @Override
        public String toString() {
            return "FINISHED";
        }
    },

    ERROR {
        @Override
        public String toString() {
            return "ERROR";
        }
    }
}
