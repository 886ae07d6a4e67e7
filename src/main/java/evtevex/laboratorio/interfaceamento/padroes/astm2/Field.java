/*
 * Holds one record field as an array of component strings, plus a list of further Field values
 * that repeat it. A field counts as repeated only once addToRepetition has added at least one
 * entry.
 */
package evtevex.laboratorio.interfaceamento.padroes.astm2;

import java.util.ArrayList;
import java.util.List;

public class Field {

	private String[] components;
	
	private List<Field> repetition;
	
	public Field(String... components) {
		this.components = components;
		this.repetition = new ArrayList<Field>();
	}
	
	public String[] getComponents() {
		return components;
	}
	
	/**
	 * A null array, or an index at or past the end, yields null instead of an exception.
	 */
	public String getComponent(int index) {
		if (components == null || index >= components.length) {
			return null;
		}
		return components[index];
	}
	
	public String getFirstComponent() {
		return (components != null && components.length > 0) ? this.components[0] : null;

	}
	
	public void addToRepetition(Field field) {
		this.repetition.add(field);
	}
	
	public List<Field> getComponentsRepetition() {
		return this.repetition;
	}
	
	public boolean isRepetition() {
		return !this.repetition.isEmpty();
	}
	
	/**
	 * A null argument becomes a single empty-string component, so getFirstComponent then returns a
	 * non-null value.
	 */
	public static Field valueOf(Object o) {
		return new Field(o == null ? "" : o.toString());
	}

}
