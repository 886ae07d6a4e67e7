/*
 * Decodes the XI-921 flag field, a decimal number whose low eight bits carry status bits, into a
 * map from positions "0" to "6" to a normal or an abnormal text.
 */
package evtevex.laboratorio.interfaceamento.interfaces.xi921;

import java.util.HashMap;
import java.util.Map;

public class FlagsXi921 {
	
	private Map<String, String> flags = new HashMap<>();
	private Map<Integer, String> flagsAbnormal = new HashMap<>();
	private Map<Integer, String> flagsNormal = new HashMap<>();
	
	
	public FlagsXi921(String byteFlags) {
		
		setAbnormalFlags();
		setNormalFlags();
		
		// The counter advances only on characters that have an entry, so the leftmost seven binary
		// digits fill entries 0 to 6 and the eighth is skipped. "64" gives "01000000", so entry 1
		// reads "Na+ STD Not Pass" and every other entry reads as normal.
		int i = 0;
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
		// Non-numeric input throws NumberFormatException, values above 255 keep only their low
		// byte, and padding to eight digits keeps the leading zeros.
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
