/*
 * Holds an ordered list of account ids that is parsed from a comma-separated string, and tells
 * Swing ChangeListeners after each change made by add, remove or swap. toString joins the ids back
 * with commas, so its output has the same form the constructor parses. The read methods get, size
 * and contains fire no events.
 */
package biz.brarorex.pcng.client.uit.accounts;

import biz.brarorex.pcng.util.NumberUtils;

import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class AccountIdListModel {
    private final EventListenerList _listenerList = new EventListenerList();

    private final List<Long> _accountIds;

    public AccountIdListModel(String accounts) {
        // add, remove and swap change this list in place, so the list returned here has to accept
        // changes.
        _accountIds = NumberUtils.splitStringToLongList(accounts, ',');
    }

    public Long get(int index) {
        return _accountIds.get(index);
    }

    public int size() {
        return _accountIds.size();
    }

    public void add(Long l) {
        _accountIds.add(l);

        fireChangeEvent();
    }

    public void remove(Long l) {
        // The Long parameter selects List.remove(Object), which drops only the first equal id. The
        // event fires even when the id was not in the list.
        _accountIds.remove(l);

        fireChangeEvent();
    }

    public boolean contains(Long l) {
        return _accountIds.contains(l);
    }

    /**
     * Exchanges the positions of the first occurrences of a and b. For example, [3, 5, 7] with
     * swap(3, 7) becomes [7, 5, 3]. If either id is absent, nothing changes and no event fires.
     */
    public void swap(Long a, Long b) {
        int aindex = _accountIds.indexOf(a);
        int bindex = _accountIds.indexOf(b);

        if (aindex < 0 || bindex < 0) {
            return;
        }

        Long tmp = _accountIds.get(aindex);
        _accountIds.set(aindex, _accountIds.get(bindex));
        _accountIds.set(bindex, tmp);

        fireChangeEvent();
    }

    public void addChangeListener(ChangeListener l) {
        _listenerList.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        _listenerList.remove(ChangeListener.class, l);
    }

    public void removeAllChangeListeners() {
        // getListeners returns an array copy, so removing listeners inside this loop does not
        // disturb the iteration.
        for (ChangeListener o : _listenerList.getListeners(ChangeListener.class)) {
            _listenerList.remove(ChangeListener.class, o);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < _accountIds.size(); i++) {
            if (i != 0) {
                builder.append(',');
            }

            builder.append(_accountIds.get(i).toString());
        }

        return builder.toString();
    }

    private void fireChangeEvent() {
        // Notify all listeners that have registered interest for
        // notification on this event type.
        // Guaranteed to return a non-null array
        Object[] ll = _listenerList.getListeners(ChangeListener.class);

        // Process the listeners last to first
        for (int i = ll.length - 1; i >= 0; i--) {
            ((ChangeListener) ll[i]).stateChanged(new ChangeEvent(this));
        }
    }
}
