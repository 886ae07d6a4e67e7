/*
 * Holds fixed lookup tables that are built once in the static initializer when the class is first
 * loaded. Integer chemistry numbers are sorted into named groups. Each number resolves to an exam
 * key, to a flag mnemonic, or to neither, and never to both, because the two tables share no keys.
 * A separate table turns two-letter error codes into English descriptions. The getters hand out
 * the live maps, so every caller reads the same shared tables and sees any change another caller
 * makes.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Constantes {

    /**
     * Maps a two-letter error code to its English description; a code not listed gives null from
     * get.
     */
    private static final Map<String, String> flagsErrorByCode = new HashMap<>();
    /**
     * Maps a group name (one of the GROUP_ constants) to the set of chemistry numbers in that
     * group; the two combined groups hold their own sets, filled by addAll, not views of the base
     * sets.
     */
    private static final Map<String, Set<Integer>> chemistryNumbersByGroup = new HashMap<>();
    /**
     * Maps a chemistry number to the exam key its result is stored under; numbers that appear only
     * in a group set, such as 72, 912, 921 and 922, have no entry here.
     */
    private static final Map<Integer, String> examesByChemistryNumber = new HashMap<>();
    /**
     * Maps a chemistry number to a flag mnemonic; every key here also appears in the CBC or DIF
     * group set.
     */
    private static final Map<Integer, String> flagsByChemistryNumber = new HashMap<>();

    /**
     * Each of these values is also a key in examesByChemistryNumber: 2 gives hemacias, 20 gives
     * segmentados_percentual, 911 gives reticulocitos_contagem and 250 gives advia_histograma,
     * though 250 is in no group set.
     */
    public static final int CHEMISTRY_NUMBER_CBC = 2;
    public static final int CHEMISTRY_NUMBER_DIF = 20;
    public static final int CHEMISTRY_NUMBER_RETIC = 911;
    public static final int CHEMISTRY_NUMBER_IMAGE = 250;

    /**
     * These are the only keys of chemistryNumbersByGroup; the lookup is case-sensitive, so any
     * other spelling gives null.
     */
    public static final String GROUP_CBC = "CBC";
    public static final String GROUP_DIF = "DIF";
    public static final String GROUP_RETIC = "RETIC";
    public static final String GROUP_CBC_DIF = "CBC-DIF";
    public static final String GROUP_CBC_DIF_RETIC = "CBC-DIF-RET";


    static {
        // A HashSet ignores duplicates and keeps no order, so the order of the add calls below has
        // no effect.
        Set<Integer> chemistryNumbersCbc = new HashSet<>();

        //Contagem
        chemistryNumbersCbc.add(1); //Contagem Leucócitos
        chemistryNumbersCbc.add(2); //Contagem Hemácias
        chemistryNumbersCbc.add(3); //Dosagem Hemoglobina
        chemistryNumbersCbc.add(4); //Dosagem Hematócrito
        //Índices Hematimétricos
        chemistryNumbersCbc.add(5); //Volume celular médio de Hemácias
        chemistryNumbersCbc.add(6); //Hemoglobina celular média
        chemistryNumbersCbc.add(7); //Concentração média de hemoglobina em Hemácias
        // 51 is a separate key from 7 even though both carry the same description; in
        // examesByChemistryNumber, 7 maps to mchc and 51 maps to chcm.
        chemistryNumbersCbc.add(51);//Concentração média de hemoglobina em Hemácias
        //Amplitudes de Distribuição Eritrocitária
        chemistryNumbersCbc.add(8); //RDW
        chemistryNumbersCbc.add(9); //HDW
        //Parâmetros Plaquetários
        chemistryNumbersCbc.add(10); //Contagem de plaquetas
        chemistryNumbersCbc.add(11); //Volume plaquetário médio

        //Outros parâmetros observados
        //Observações morfológicas de Hemácias
        chemistryNumbersCbc.add(36); //Anisocitose
        chemistryNumbersCbc.add(37); //Microcitose
        chemistryNumbersCbc.add(38); //Macrocitose
        chemistryNumbersCbc.add(39); //Variação de hipocromia/hipercromia celular
        chemistryNumbersCbc.add(40); //Hipocromia
        chemistryNumbersCbc.add(41); //Hipercromia
        //Observações morfológicas de plaquetas
        chemistryNumbersCbc.add(77); //Fragmentos de Hemácias
        chemistryNumbersCbc.add(78); //Hemácias muito grandes
        chemistryNumbersCbc.add(76); //Plaquetas grandes

        //Alarmes CBC
        chemistryNumbersCbc.add(72); //Efeito doador + receptor

        // Number 1 is in this set and also in the CBC set; the DIF group holds 19 numbers in all.
        Set<Integer> chemistryNumbersDif = new HashSet<>();

        //Contagem diferencial de células brancas
        chemistryNumbersDif.add(1); //Contagem Leucócitos
        chemistryNumbersDif.add(20); //Segmentados - percentual
        chemistryNumbersDif.add(21); //Linfócitos Típicos - percentual
        chemistryNumbersDif.add(22); //Monócitos - percentual
        chemistryNumbersDif.add(23); //Eosinófilos - percentual
        chemistryNumbersDif.add(24); //Basófilos - percentual
        chemistryNumbersDif.add(25); //N-Coradas - percentual
        //Contagens absolutas
        chemistryNumbersDif.add(14); //Segmentados - contagem
        chemistryNumbersDif.add(15); //Linfócitos Típicos - contagem
        chemistryNumbersDif.add(16); //Monócitos - contagem
        chemistryNumbersDif.add(17); //Eosinófilos - contagem
        chemistryNumbersDif.add(18); //Basófilos - contagem
        chemistryNumbersDif.add(19); //N-Coradas - contagem

        //Alarmes DIF
        chemistryNumbersDif.add(81); //Plaquetas em clumps
        chemistryNumbersDif.add(79); //Nucleadas
        chemistryNumbersDif.add(75); //OIG
        chemistryNumbersDif.add(42); //Linfócitos suspeitos
        chemistryNumbersDif.add(43); //Atípicos
        chemistryNumbersDif.add(44); //Blastos

        // The RETIC set holds 5 numbers in the 900 range, none of them shared with CBC or DIF.
        Set<Integer> chemistryNumbersRetic = new HashSet<>();

        //Contagem
        chemistryNumbersRetic.add(910); //Reticulócitos percentual
        chemistryNumbersRetic.add(911); //Reticulócitos contagem

        //Índices Reticulocitários
        chemistryNumbersRetic.add(921); //Maturidade celular reticulocitária
        chemistryNumbersRetic.add(922); //Fração reticulócitos imaturos

        //Imagem de amostra total e gráfico de dispersão retic
        chemistryNumbersRetic.add(912); //Image

        // Union of CBC (22 numbers) and DIF (19 numbers); the shared number 1 is counted once,
        // giving 40.
        Set<Integer> chemistryNumbersCbcDif = new HashSet<>();
        chemistryNumbersCbcDif.addAll(chemistryNumbersCbc);
        chemistryNumbersCbcDif.addAll(chemistryNumbersDif);

        // Adds the 5 RETIC numbers to the same union, giving 45; because the sets are copied, a
        // later change to a base set does not reach the combined ones.
        Set<Integer> chemistryNumbersCbcDifRetic = new HashSet<>();
        chemistryNumbersCbcDifRetic.addAll(chemistryNumbersCbc);
        chemistryNumbersCbcDifRetic.addAll(chemistryNumbersDif);
        chemistryNumbersCbcDifRetic.addAll(chemistryNumbersRetic);

        // The base sets are stored as the same objects, so changing the set returned for GROUP_CBC
        // changes that group but not GROUP_CBC_DIF or GROUP_CBC_DIF_RETIC.
        chemistryNumbersByGroup.put(GROUP_CBC, chemistryNumbersCbc);
        chemistryNumbersByGroup.put(GROUP_DIF, chemistryNumbersDif);
        chemistryNumbersByGroup.put(GROUP_RETIC, chemistryNumbersRetic);
        chemistryNumbersByGroup.put(GROUP_CBC_DIF, chemistryNumbersCbcDif);
        chemistryNumbersByGroup.put(GROUP_CBC_DIF_RETIC, chemistryNumbersCbcDifRetic);

//********************************************************************************************************************************************************
        //CBC
//********************************************************************************************************************************************************
        examesByChemistryNumber.put(1, "leucocitos");
        // The CBC block registers 12 exam keys; the morphology numbers 36 to 41 and 76 to 78 from
        // the CBC set go to flagsByChemistryNumber instead.
        examesByChemistryNumber.put(2, "hemacias");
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

//********************************************************************************************************************************************************
        //DIF
//********************************************************************************************************************************************************
        examesByChemistryNumber.put(20, "segmentados_percentual");
        // Each cell type gets two keys, one for its percentage (20 to 25) with the suffix
        // _percentual and one for its absolute count (14 to 19) with the suffix _contagem.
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

//********************************************************************************************************************************************************
        //RETIC
//********************************************************************************************************************************************************
        examesByChemistryNumber.put(910, "reticulocitos_percentual");
        // Only the percentage and the count from the RETIC set get exam keys; 921, 922 and 912 do
        // not.
        examesByChemistryNumber.put(911, "reticulocitos_contagem");

//********************************************************************************************************************************************************
        //IMAGEM
//********************************************************************************************************************************************************
        examesByChemistryNumber.put(250, "advia_histograma");

//********************************************************************************************************************************************************
        //FLAGS
//********************************************************************************************************************************************************
        flagsByChemistryNumber.put(36, "ANISO");
        // These cover the morphology numbers of the CBC set and the alarm numbers of the DIF set;
        // 72 is in the CBC set but has no mnemonic.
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

        /*
         * Mapeamento de codigos de erro com seus significados
         */
        flagsErrorByCode.put("BC", "Baso Count Suspect");
        // The keys are upper-case letters and the lookup is case-sensitive, so a code that differs
        // only in case finds no description.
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

    /**
     * Returns the live static map rather than a copy; a put or remove by any caller changes the
     * table for the whole program.
     */
    public static Map<String, String> getFlagsErrorByCode() {
        return Constantes.flagsErrorByCode;
    }

    /**
     * The sets inside are live as well, so calling add on a group's set changes what that group
     * contains from then on.
     */
    public static Map<String, Set<Integer>> getChemistryNumbersByGroup() {
        return Constantes.chemistryNumbersByGroup;
    }

    /**
     * Returns the live map; its keys never overlap with those of examesByChemistryNumber, so a
     * number found here is a flag and not an exam.
     */
    public static Map<Integer, String> getFlagsByChemistryNumber() {
        return Constantes.flagsByChemistryNumber;
    }

    /**
     * Returns the live map; get gives null for any chemistry number without an exam key, including
     * 72 and the RETIC indices.
     */
    public static Map<Integer, String> getExamesByChemistryNumber() {
        return Constantes.examesByChemistryNumber;
    }
}
