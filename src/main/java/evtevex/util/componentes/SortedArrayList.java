/*
 * Keeps Object[] rows ordered on one column through addSorted. The inherited add methods do not
 * sort.
 */
package evtevex.util.componentes;

import java.util.ArrayList;
import java.util.Comparator;

public class SortedArrayList extends ArrayList {
    Comparator comp;

    public SortedArrayList(Comparator c) {
        comp = c;
    }

    public void addSorted(Object[] object, int col) {
        // Arrays use identity equals, so only re-adding the same array instance is ignored.
        if (!contains(object)) {
            for (int i = 0; i < this.size(); i++) {
                // Inserts before the first row that compares equal or greater: keys 1 and 3 plus a
                // new 2 give 1, 2, 3. Ties go ahead of existing equal keys.
                if (comp.compare(object[col], ((Object[]) this.get(i))[col]) <= 0) {
                    this.add(i, object);
                    object = null;
                    break;
                }
            }
            if (object != null) {
                this.add(object);
            }
        } else {
            return;
        }
    }
}
