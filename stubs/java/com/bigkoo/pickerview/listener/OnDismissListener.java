// Stand-in for the picker library's dismiss callback; o is the picker that closed.
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
