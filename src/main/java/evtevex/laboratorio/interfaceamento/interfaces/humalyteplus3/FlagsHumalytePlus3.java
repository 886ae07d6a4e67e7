/*
 * Decodes the analyzer's flag byte into seven flag texts keyed "0" to "6". For each position it
 * picks the normal or abnormal text from two fixed tables, which are filled before the decoding
 * loop reads them.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humalyteplus3;

import java.util.HashMap;
import java.util.Map;

public class FlagsHumalytePlus3 {

    private Map<String, String> flags = new HashMap<>();
    private Map<Integer, String> flagsAbnormal = new HashMap<>();
    private Map<Integer, String> flagsNormal = new HashMap<>();

    public FlagsHumalytePlus3(String byteFlags) {
        setAbnormalFlags();
        setNormalFlags();
        int i = 0;
        // Bits are read left to right, so flag 0 (K+) comes from the highest bit and flag 6 from
        // bit 1. After seven matches i is 7, which is in neither table, so the lowest bit is
        // ignored. For example, "128" gives "10000000": flag 0 is "K+ STD Not Pass" and the rest
        // are normal.
        for (String binaryFlags : byteParaBinario(byteFlags).split("")) {
            if (flagsAbnormal.containsKey(i) || flagsNormal.containsKey(i)) {
                if (binaryFlags.equals("0")) {
                    this.flags.put(String.valueOf(i), flagsNormal.get(i));
                } else {
                    this.flags.put(String.valueOf(i), flagsAbnormal.get(i));
                }
                i++;
            }
        }
    }

    private String byteParaBinario(String flagByte) {
        // The value is parsed as decimal and masked to its low 8 bits, so 256 becomes 0 and -1
        // becomes 255. Non-numeric text throws NumberFormatException, and zero padding keeps
        // exactly eight characters.
        String binaryString = Integer.toBinaryString(Integer.parseInt(flagByte) & 0xFF);
        return String.format("%8s", binaryString).replace(' ', '0');
    }

    private void setNormalFlags() {
        this.flagsNormal.put(6, "Aspiration normal");
        this.flagsNormal.put(5, "Li+ result");
        this.flagsNormal.put(4, "pH STD Pass");
        this.flagsNormal.put(3, "Ca2+ STD Pass");
        this.flagsNormal.put(2, "CI- STD Pass");
        this.flagsNormal.put(1, "Na+ STD Pass");
        this.flagsNormal.put(0, "K+ STD Pass");
    }

    private void setAbnormalFlags() {
        this.flagsAbnormal.put(6, "Aspiration abnormal");
        this.flagsAbnormal.put(5, "Li+ result");
        this.flagsAbnormal.put(4, "pH STD Not Pass");
        this.flagsAbnormal.put(3, "Ca2+ STD Not Pass");
        this.flagsAbnormal.put(2, "CI- STD Not Pass");
        this.flagsAbnormal.put(1, "Na+ STD Not Pass");
        this.flagsAbnormal.put(0, "K+ STD Not Pass");
    }

    public Map<String, String> getFlags() {
        return flags;
    }
}
