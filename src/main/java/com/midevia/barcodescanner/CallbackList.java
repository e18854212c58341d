/*
 * Stores items in registration order and passes each one to a visitor callback.
 */
package com.midevia.barcodescanner;

import java.util.ArrayList;
import java.util.List;

class CallbackList<L> {
    private List<L> items = new ArrayList<L>();

    public void add(L listener){
        items.add(listener);
    }
    // Iterates over a snapshot copy of the registered items
    public void dispatch(Listener<L> listener){
        // Copying means onItem may add items mid-loop without a ConcurrentModificationException;
        // those additions are visited from the next dispatch on.
        for(L item : new ArrayList<L>(items))
            listener.onItem(item);
    }

    public static interface Listener<L>{
        public void onItem(L item);
    }
}
