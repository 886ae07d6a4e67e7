/*
 * Holds fixed lookup tables for the Advia 120 link, all filled once in the static initializer when
 * the class is first initialized. There are four tables: chemistry numbers grouped by panel,
 * chemistry number to exam field name, chemistry number to flag label, and two-letter error code
 * to description. The combined group sets are built by merging the per-panel sets. The getters
 * hand out the same HashMap instances the initializer filled, so every caller shares them, and a
 * change made through one getter is seen by all later callers.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120serial;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Constantes {

    /**
     * Keys are chemistry numbers and values are lower-case field names; a number with no entry,
     * such as 72 or 921, gives null from get.
     */
    private static final Map<Integer, String> examesByChemistryNumber = new HashMap<>();
    /**
     * Keyed by the two-letter code alone, independent of chemistry numbers; String keys make
     * lookups case-sensitive.
     */
    private static final Map<String, String> flagsErrorByCode = new HashMap<>();
    /**
     * Each group name maps to its own HashSet; the combined groups hold copies of the members, not
     * views of the smaller sets.
     */
    private static final Map<String, Set<Integer>> chemistryNumbersByGroup = new HashMap<>();
    /**
     * Its keys never overlap the exam keys, so a number resolves to an exam name or a flag label,
     * not both.
     */
    private static final Map<Integer, String> flagsByChemistryNumber = new HashMap<>();

    // **** Constantes ****
    public static final int CHEMISTRY_NUMBER_CBC = 2, CHEMISTRY_NUMBER_DIF = 20, CHEMISTRY_NUMBER_RETIC = 911, CHEMISTRY_NUMBER_IMAGE = 250;

    /**
     * These strings are the keys of chemistryNumbersByGroup; the combined names join panel names
     * with hyphens, and the last one ends in RET rather than RETIC.
     */
    public static final String GROUP_CBC = "CBC", GROUP_DIF = "DIF", GROUP_RETIC = "RETIC", GROUP_CBC_DIF = "CBC-DIF", GROUP_CBC_DIF_RETIC = "CBC-DIF-RET";

    // **** Init inicio ****
    static {
        // The CBC set holds 22 numbers, including the flag numbers 36 to 41 and 76 to 78.
        Set<Integer> chemistryNumbersCbc = new HashSet<>();
        chemistryNumbersCbc.add(1);
        chemistryNumbersCbc.add(CHEMISTRY_NUMBER_CBC);
        chemistryNumbersCbc.add(3);
        chemistryNumbersCbc.add(4);
        chemistryNumbersCbc.add(5);
        chemistryNumbersCbc.add(6);
        chemistryNumbersCbc.add(7);
        chemistryNumbersCbc.add(51);
        chemistryNumbersCbc.add(72);
        chemistryNumbersCbc.add(8);
        chemistryNumbersCbc.add(9);
        chemistryNumbersCbc.add(10);
        chemistryNumbersCbc.add(11);
        chemistryNumbersCbc.add(36);
        chemistryNumbersCbc.add(37);
        chemistryNumbersCbc.add(38);
        chemistryNumbersCbc.add(39);
        chemistryNumbersCbc.add(40);
        chemistryNumbersCbc.add(41);
        chemistryNumbersCbc.add(77);
        chemistryNumbersCbc.add(78);
        chemistryNumbersCbc.add(76);

        Set<Integer> chemistryNumbersDif = new HashSet<>();
        // Number 1, the leucocyte entry, is also in the CBC set, so the two panels share it; this
        // set holds 19 numbers.
        chemistryNumbersDif.add(1);
        chemistryNumbersDif.add(CHEMISTRY_NUMBER_DIF);
        chemistryNumbersDif.add(21);
        chemistryNumbersDif.add(22);
        chemistryNumbersDif.add(23);
        chemistryNumbersDif.add(24);
        chemistryNumbersDif.add(25);
        chemistryNumbersDif.add(14);
        chemistryNumbersDif.add(15);
        chemistryNumbersDif.add(16);
        chemistryNumbersDif.add(17);
        chemistryNumbersDif.add(18);
        chemistryNumbersDif.add(19);
        chemistryNumbersDif.add(81);
        chemistryNumbersDif.add(79);
        chemistryNumbersDif.add(75);
        chemistryNumbersDif.add(42);
        chemistryNumbersDif.add(43);
        chemistryNumbersDif.add(44);
        
        Set<Integer> chemistryNumbersRetic = new HashSet<>();
        // The five retic numbers overlap neither CBC nor DIF.
        chemistryNumbersRetic.add(910);
        chemistryNumbersRetic.add(CHEMISTRY_NUMBER_RETIC);
        chemistryNumbersRetic.add(921);
        chemistryNumbersRetic.add(922);
        chemistryNumbersRetic.add(912);
        
        Set<Integer> chemistryNumbersCbcDif = new HashSet<>();
        // Because 1 is in both sources, the union holds 22 + 19 - 1 = 40 numbers.
        chemistryNumbersCbcDif.addAll(chemistryNumbersCbc);
        chemistryNumbersCbcDif.addAll(chemistryNumbersDif);

        Set<Integer> chemistryNumbersCbcDifRetic = new HashSet<>();
        // Adding the five retic numbers, which overlap nothing, gives 45.
        chemistryNumbersCbcDifRetic.addAll(chemistryNumbersCbc);
        chemistryNumbersCbcDifRetic.addAll(chemistryNumbersDif);
        chemistryNumbersCbcDifRetic.addAll(chemistryNumbersRetic);
        
        // Lookups must use these exact GROUP_ strings as keys.
        chemistryNumbersByGroup.put(GROUP_CBC, chemistryNumbersCbc);
        chemistryNumbersByGroup.put(GROUP_DIF, chemistryNumbersDif);
        chemistryNumbersByGroup.put(GROUP_RETIC, chemistryNumbersRetic);
        chemistryNumbersByGroup.put(GROUP_CBC_DIF, chemistryNumbersCbcDif);
        chemistryNumbersByGroup.put(GROUP_CBC_DIF_RETIC, chemistryNumbersCbcDifRetic);

        examesByChemistryNumber.put(1, "leucocitos");
        examesByChemistryNumber.put(CHEMISTRY_NUMBER_CBC, "hemacias");
        examesByChemistryNumber.put(3, "hgb");
        examesByChemistryNumber.put(4, "hct");
        examesByChemistryNumber.put(5, "vcm");
        examesByChemistryNumber.put(6, "hcm");
        examesByChemistryNumber.put(7, "mchc");
        examesByChemistryNumber.put(51, "chcm");
        examesByChemistryNumber.put(8, "rdw");
        examesByChemistryNumber.put(9, "hdw");
        examesByChemistryNumber.put(10, "plaquetas");
        examesByChemistryNumber.put(11, "vpm");

        // Percentages use 20 to 25 and absolute counts 14 to 19, listing the cell types in the
        // same order, so the DIF constant 20 is the segmented percentage.
        examesByChemistryNumber.put(20, "segmentados_percentual");
        examesByChemistryNumber.put(21, "linfocitos_tipicos_percentual");
        examesByChemistryNumber.put(22, "monocitos_percentual");
        examesByChemistryNumber.put(23, "eosinofilos_percentual");
        examesByChemistryNumber.put(24, "basofilos_percentual");
        examesByChemistryNumber.put(25, "naocorada_percentual");
        examesByChemistryNumber.put(14, "segmentados_contagem");
        examesByChemistryNumber.put(15, "linfocitos_tipicos_contagem");
        examesByChemistryNumber.put(16, "monocitos_contagem");
        examesByChemistryNumber.put(17, "eosinofilos_contagem");
        examesByChemistryNumber.put(18, "basofilos_contagem");
        examesByChemistryNumber.put(19, "naocorada_contagem");
        // Only 910 and 911 of the five retic numbers get exam names.
        examesByChemistryNumber.put(910, "reticulocitos_percentual");
        examesByChemistryNumber.put(911, "reticulocitos_contagem");        
        
        // Key 250 equals CHEMISTRY_NUMBER_IMAGE but is written as a literal.
        examesByChemistryNumber.put(250, "advia_histograma");
            
        // All 15 flag numbers come from the CBC set (36 to 41, 76 to 78) or the DIF set (42 to 44,
        // 75, 79, 81).
        flagsByChemistryNumber.put(36, "ANISO");
        flagsByChemistryNumber.put(37, "MICRO");
        flagsByChemistryNumber.put(38, "MACRO");
        flagsByChemistryNumber.put(39, "HC-VAR");
        flagsByChemistryNumber.put(40, "HYPO");
        flagsByChemistryNumber.put(41, "HYPER");
        flagsByChemistryNumber.put(77, "RBCF");
        flagsByChemistryNumber.put(78, "RBCG");
        flagsByChemistryNumber.put(76, "LPLT");
        flagsByChemistryNumber.put(81, "PLTCKM");
        flagsByChemistryNumber.put(79, "NRBC");
        flagsByChemistryNumber.put(75, "IG");
        flagsByChemistryNumber.put(42, "LS");
        flagsByChemistryNumber.put(43, "ATYP");
        flagsByChemistryNumber.put(44, "BLAST");

        // Each entry maps a two-letter code to an English description of the error.
        flagsErrorByCode.put("BC", "Baso Count Suspect");
        flagsErrorByCode.put("BR", "Baso Irregular Flow Rate");
        flagsErrorByCode.put("VB", "No Valley");
        flagsErrorByCode.put("NB", "Baso Noise");
        flagsErrorByCode.put("BS", "Baso Saturation");
        flagsErrorByCode.put("TB", "Baso Temperature Out of Range");
        flagsErrorByCode.put("CC", "Comparison Error MCHC/CHCM");
        flagsErrorByCode.put("WR", "Comparison Error WBCB/WBCP");
        flagsErrorByCode.put("HR", "Hgb Irregular Flow Rate");
        flagsErrorByCode.put("PH", "Hgb Power Low");
        flagsErrorByCode.put("PL", "Lase Power Low");
        flagsErrorByCode.put("MO", "Myeloperoxidase Deficiency");
        flagsErrorByCode.put("RB", "Nucleated Red Blood Cells");
        flagsErrorByCode.put("XR", "Peros Irregular Flow Rate");
        flagsErrorByCode.put("VX", "Perox No Valley");
        flagsErrorByCode.put("NX", "Perox Noise");
        flagsErrorByCode.put("PX", "Perox Power Low");
        flagsErrorByCode.put("XS", "Perox Saturation");
        flagsErrorByCode.put("TX", "Perox Temperature Out of Range");
        flagsErrorByCode.put("NW", "Platelet Clumps");
        flagsErrorByCode.put("NT", "Platelet Noise");
        flagsErrorByCode.put("OT", "Platelet Origin Noise");
        flagsErrorByCode.put("RR", "RBC Irregular Flow Rate");
        flagsErrorByCode.put("CT", "Retic - Pit Interference");
        flagsErrorByCode.put("CA", "Retic Abs Dist Abnorm");
        flagsErrorByCode.put("RF", "Retic Absorption Flatness");
        flagsErrorByCode.put("FC", "Retic Fit Suspect");
        flagsErrorByCode.put("CR", "Retic Irregular Flow Rate");
        flagsErrorByCode.put("NO", "Retic Noise origin");
        flagsErrorByCode.put("CL", "Retic RBC Count Low");
        flagsErrorByCode.put("CS", "Retic Saturation Cells");
        flagsErrorByCode.put("SE", "Retic Slope Error");
        flagsErrorByCode.put("WS", "WBC Substitution");
    }

    // **** Init fim ****
    // **** Get's inicio ****
    public static Map<String, String> getFlagsErrorByCode() {
        return flagsErrorByCode;
    }

    public static Map<String, Set<Integer>> getChemistryNumbersByGroup() {
        return chemistryNumbersByGroup;
    }

    public static Map<Integer, String> getFlagsByChemistryNumber() {
        return flagsByChemistryNumber;
    }

    public static Map<Integer, String> getExamesByChemistryNumber() {
        return examesByChemistryNumber;
    }

}
