/*
 * Holds a snapshot of a PageNavigator's paging state: save copies the total count, full item list,
 * page index, page items, page count, page size and flags out of the owner, and restore writes the
 * same seven values back.
 */
package unnamed;

import java.util.Vector;

final class SavedState {
    private int savedIndex;
    private Vector savedList;
    private int savedCounter;
    private Vector savedQueue;
    private int savedLimit;
    private int capacity;
    private int flags;

    private final PageNavigator owner;

    public SavedState(PageNavigator owner, int n, int n2, Vector vector) {
        this.owner = owner;
        this.flags = Util.setBit(true, 8, n2);
        this.capacity = n;
        this.savedQueue = vector;
    }

    public final void save() {
        this.savedCounter = owner.getTotalCount();
        this.savedQueue = owner.getAllItems();
        this.savedIndex = owner.getPageIndex();
        this.savedList = owner.getPageItems();
        this.savedLimit = owner.getPageCount();
        this.capacity = owner.getPageSize();
        this.flags = owner.flags;
    }

    public final void restore() {
        owner.setTotalCount(this.savedCounter);
        owner.setAllItems(this.savedQueue);
        owner.setPageIndex(this.savedIndex);
        owner.setPageItems(this.savedList);
        owner.setPageCount(this.savedLimit);
        owner.setPageSize(this.capacity);
        owner.flags = this.flags;
    }

    /**
     * Changes only the stored flags; the owner sees the change on the next restore, and a later
     * save overwrites it.
     */
    public final void clearFlag() {
        this.flags = Util.setBit(false, 1, this.flags);
    }
}
