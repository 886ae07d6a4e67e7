/*
 * Decodes the numeric flag token of a HumalytePlus5 line into seven flag texts keyed "0" to "6".
 * For each position it picks the normal or the abnormal text from one character of the token's
 * 8-bit binary form.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humalyteplus5;

import java.util.HashMap;
import java.util.Map;

public class FlagsHumalytePlus5 {
	
	private Map<String, String> flags;
	private Map<Integer, String> flagsAbnormal;
	private Map<Integer, String> flagsNormal;
	
	public FlagsHumalytePlus5(String byteFlags) {
		this.flags = new HashMap<>();
		this.flagsAbnormal = new HashMap<>();
		this.flagsNormal = new HashMap<>();
		setAbnormalFlags();
		setNormalFlags();
		int i = 0;
		// Characters are read left to right and the i-th maps to flag i, so only the first seven
		// are used. For example, "64" becomes 01000000, which gives flag 1 "Na+ STD Not Pass" and
		// the normal text everywhere else.
		for(String binaryFlags : byteParaBinario(byteFlags).split("")) {
			if(flagsAbnormal.containsKey(i) || flagsNormal.containsKey(i)) {
				if(binaryFlags.equals("0")) {
					flags.put(String.valueOf(i), flagsNormal.get(i));
				} else {
					flags.put(String.valueOf(i), flagsAbnormal.get(i));
				}
				i++;			
			}						
		}
	}
	
	private String byteParaBinario(String flagByte) {
		// Parses the token as a decimal integer, keeps its low 8 bits and left-pads with zeros to
		// eight digits; a non-numeric token throws NumberFormatException.
		String binaryString = Integer.toBinaryString(Integer.parseInt(flagByte) & 0xFF);
		return String.format("%8s", binaryString).replace(' ', '0');
	}
	
	private void setNormalFlags() {
		flagsNormal.put(6, "Aspiration normal");
		flagsNormal.put(5, "Li+ result");
		flagsNormal.put(4, "pH STD Pass");
		flagsNormal.put(3, "Ca2+ STD Pass");
		flagsNormal.put(2, "CI- STD Pass");
		flagsNormal.put(1, "Na+ STD Pass");
		flagsNormal.put(0, "K+ STD Pass");
	}
	
	private void setAbnormalFlags() {
		flagsAbnormal.put(6, "Aspiration abnormal");
		flagsAbnormal.put(5, "Li+ result");
		flagsAbnormal.put(4, "pH STD Not Pass");
		flagsAbnormal.put(3, "Ca2+ STD Not Pass");
		flagsAbnormal.put(2, "CI- STD Not Pass");
		flagsAbnormal.put(1, "Na+ STD Not Pass");
		flagsAbnormal.put(0, "K+ STD Not Pass");
	}

	public Map<String, String> getFlags() {
		return flags;
	}

}
