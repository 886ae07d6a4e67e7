/*
 * Static lookup tables that turn a single mark character into an English description, with one
 * table for each character position of a mark and two alternative tables for the second position,
 * one for photometric and one for electrolyte tests. The maps are filled once in the static
 * initializer and afterwards only read through the four getters. Each getter returns null for a
 * character it does not map. Keys are case-sensitive, so 'L' and 'l' are distinct marks.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1200;

import java.util.HashMap;
import java.util.Map;

public class MarkSpecifications {

	private static Map<Character, String> fistByte = new HashMap<Character, String>();
	private static Map<Character, String> secondBytePhotometric = new HashMap<Character, String>();
	private static Map<Character, String> secondByteElectrolyte = new HashMap<Character, String>();
	private static Map<Character, String> thirdByte = new HashMap<Character, String>();
	static {
		//1 byte
		fistByte.put('C', "Calibration not possible");
		fistByte.put('L', "Low abnormal value limit");
		fistByte.put('H', "High abnormal value limit");
		fistByte.put('l', "Low normal value limit");
		fistByte.put('h', "High normal value limit");

		//2 byte photometric
		secondBytePhotometric.put('S', "Safety error");
		secondBytePhotometric.put('s', "Insufficient sample");
		secondBytePhotometric.put('r', "Insufficient reagent");
		secondBytePhotometric.put('t', "Insufficient diluted liquid");
		// Four different characters share this one description, so a description cannot be mapped
		// back to a single mark.
		secondBytePhotometric.put('u', "Light absorption limit");
		secondBytePhotometric.put('d', "Light absorption limit");
		secondBytePhotometric.put('U', "Light absorption limit");
		secondBytePhotometric.put('D', "Light absorption limit");
		secondBytePhotometric.put('P', "Prozone");
		secondBytePhotometric.put('*', "Dispersion abnormality");
		secondBytePhotometric.put('n', "Abnormal number of effective points");
		secondBytePhotometric.put('N', "Cell-blank abnormality");

		//2 byte electrolyte
		secondByteElectrolyte.put('s', "Insufficient sample");
		secondByteElectrolyte.put('S', "Safety error");
		secondByteElectrolyte.put('u', "Selectivity abnormal");
		secondByteElectrolyte.put('*', "CAL allowable value");
		secondByteElectrolyte.put('B', "Liquid remaining in dilution cup");
		secondByteElectrolyte.put('r', "Insufficient reagent");
		secondByteElectrolyte.put('T', "Abnormal thermistor");
		// The same character means something else in another table: 'l' here is an ID error, while
		// in the first-position table it is a low normal limit.
		secondByteElectrolyte.put('l', "ID error");
		secondByteElectrolyte.put('d', "Dilution times error");

		//3 byte
		thirdByte.put('R', "Rerun value");
	}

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
