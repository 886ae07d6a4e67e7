/*
 * Keeps an ordered, growable list of Field values that can be iterated. get returns null for an
 * index past the end, and exists builds on that same check.
 */
package evtevex.laboratorio.interfaceamento.padroes.astm2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FieldList implements Iterable<Field> {

	private List<Field> fields;
	
	public FieldList(Field... fields) {
		this.fields = new ArrayList<Field>();
		for (Field field : fields) {
			this.fields.add(field);
		}
	}
	
	public void add(Field field) {
		this.fields.add(field);
	}
	
	public Field get(int index) {
		if (index >= this.fields.size()) {
			return null;
		}
		return this.fields.get(index);
	}
	
	public boolean exists(int index) {
		return get(index) != null;
	}
	
	/**
	 * Returns the backing list itself, so changes made through it change this object.
	 */
	public List<Field> getList() {
		return this.fields;
	}

	@Override
	public Iterator<Field> iterator() {
		return this.fields.iterator();
	}
	
}
