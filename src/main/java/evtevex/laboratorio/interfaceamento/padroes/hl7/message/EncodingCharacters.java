/*
 * Holds the four HL7 encoding characters, set once in the constructor and only read afterwards.
 */
package evtevex.laboratorio.interfaceamento.padroes.hl7.message;

public class EncodingCharacters {
	
	private char component;
	private char repetition;
	private char escape;
	private char subcomponent;
	
	/**
	 * All four parameters are char, so swapping the arguments still compiles but changes the
	 * encoding.
	 */
	public EncodingCharacters(char component, char repetition, char escape, char subcomponent) {
		this.component = component;
		this.repetition = repetition;
		this.escape = escape;
		this.subcomponent = subcomponent;
	}
	
	public char getComponent() {
		return component;
	}

	public char getRepetition() {
		return repetition;
	}

	public char getEscape() {
		return escape;
	}

	public char getSubcomponent() {
		return subcomponent;
	}

}
