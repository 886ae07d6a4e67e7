/*
 * Turns single mark characters from a result flag into English descriptions. There is one table
 * per byte position, and the second byte has separate photometric and electrolyte tables. A static
 * block fills all four maps once when the class loads, and the getters only read them. The same
 * character can therefore mean different things depending on which getter the caller picks.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1800;

import java.util.HashMap;
import java.util.Map;

public class MarkSpecifications {
	
	/**
	 * Keys are case-sensitive, so 'L' (low abnormal) and 'l' (low normal) are separate entries.
	 */
	private static Map<Character, String> fistByte = new HashMap<Character, String>();
	private static Map<Character, String> secondBytePhotometric = new HashMap<Character, String>();
	private static Map<Character, String> secondByteElectrolyte = new HashMap<Character, String>();
	private static Map<Character, String> thirdByte = new HashMap<Character, String>();
	
	
	static {
		fistByte.put('C', "Calibration not possible");
		fistByte.put('L', "Low abnormal value limit");
		fistByte.put('H', "High abnormal value limit");
		fistByte.put('l', "Low normal value limit");
		fistByte.put('h', "High normal value limit");
		
		secondBytePhotometric.put('S', "Safety error");
		secondBytePhotometric.put('s', "Insufficient sample");
		secondBytePhotometric.put('r', "Insufficient reagent");
		secondBytePhotometric.put('t', "Insufficient diluted liquid");
		// Four characters share this one description, so the returned text alone cannot tell which
		// of them was set.
		secondBytePhotometric.put('u', "Light absorption limit");
		secondBytePhotometric.put('d', "Light absorption limit");
		secondBytePhotometric.put('U', "Light absorption limit");
		secondBytePhotometric.put('D', "Light absorption limit");
		secondBytePhotometric.put('P', "Prozone");
		secondBytePhotometric.put('*', "Dispersion abnormality");
		secondBytePhotometric.put('n', "Abnormal number of effective points");
		secondBytePhotometric.put('N', "Cell-blank abnormality");
		
		secondByteElectrolyte.put('s', "Insufficient sample");
		secondByteElectrolyte.put('S', "Safety error");
		secondByteElectrolyte.put('u', "Selectivity abnormal");
		secondByteElectrolyte.put('*', "CAL allowable value");
		secondByteElectrolyte.put('B', "Liquid remaining in dilution cup");
		secondByteElectrolyte.put('r', "Insufficient reagent");
		secondByteElectrolyte.put('T', "Abnormal thermistor");
		// Here 'l' means ID error, while in the first-byte table it means low normal limit, so the
		// byte position decides the table.
		secondByteElectrolyte.put('l', "ID error");
		secondByteElectrolyte.put('d', "Dilution times error");
		
		thirdByte.put('R', "Rerun value");
	}
	
	/**
	 * Map lookup on the boxed char; returns null for any character not in the table, such as a
	 * blank.
	 */
	public static String getDescricaoFirstByte(char mark) {
		return fistByte.get(mark);
	}
	
	public static String getDescricaoSecondBytePhotometric(char mark) {
		return secondBytePhotometric.get(mark);
	}
	
	public static String getDescricaoSecondByteElectrolyte(char mark) {
		return secondByteElectrolyte.get(mark);
	}
	
	public static String getDescricaoThirdByte(char mark) {
		return thirdByte.get(mark);
	}

}
