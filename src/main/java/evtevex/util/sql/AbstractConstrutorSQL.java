/*
 * Base for SQL builders that keeps a table name with field and value lists.
 */
package evtevex.util.sql;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public abstract class AbstractConstrutorSQL implements ConstrutorSQL {

	protected String tabela;
	protected List<String> campos = new ArrayList<String>();
	protected List<String> valores = new ArrayList<String>();

	protected String concatenar(List<String> strings) {

		StringBuilder bui = new StringBuilder();

		for (ListIterator<String> itr = strings.listIterator(); itr.hasNext();) {
			// hasPrevious is false before the first next(), so [a, b] gives "a, b" and an empty
			// list gives "".
			if (itr.hasPrevious())
				bui.append(", ");
			bui.append(itr.next());
		}

		return bui.toString();
	}
}
