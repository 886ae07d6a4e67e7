/*
 * Static lookup tables turn a single mark character into an English description, chosen by the
 * byte position the mark came from. The second position has two tables, one for photometric and
 * one for electrolyte results, so callers must pick the right one. The maps are filled once in the
 * static block and only read afterwards.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1200v2;

import java.util.HashMap;
import java.util.Map;

public class MarkSpecifications {
    
    /**
     * Keys are case-sensitive, so 'L' and 'l' give different texts.
     */
    private static Map<Character, String> fistByte = new HashMap<Character, String>();
    private static Map<Character, String> secondBytePhotometric = new HashMap<Character, String>();    
    private static Map<Character, String> secondByteElectrolyte = new HashMap<Character, String>();
    private static Map<Character, String> thirdByte = new HashMap<Character, String>();
    private static final String LIGHT_ABSORPTION_LIMIT = "Light absorption limit";
    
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
	// Four marks share one description, so the text alone cannot tell them apart.
	secondBytePhotometric.put('u', LIGHT_ABSORPTION_LIMIT); //Review Absorção fraca
	secondBytePhotometric.put('d', LIGHT_ABSORPTION_LIMIT); //Review Absorção forte
	secondBytePhotometric.put('U', LIGHT_ABSORPTION_LIMIT); //Review Abnormal al Reading
	secondBytePhotometric.put('D', LIGHT_ABSORPTION_LIMIT); //Review Abnormal al Reading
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
	// 'l' means something else in the first-byte table; each position's table is independent.
	secondByteElectrolyte.put('l', "ID error");
	secondByteElectrolyte.put('d', "Dilution times error");
	
	thirdByte.put('R', "Rerun value");	
    }

    /**
     * Returns null for any character not in the table, and the same holds for the other three
     * lookups.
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
