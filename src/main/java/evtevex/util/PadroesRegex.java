package evtevex.util;

/**
 * Expressões regulares de uso comum
 */
public class PadroesRegex {

    /**
     * Máscara de número, data ou horário: posições (k, d, m, a, h, s ou #) separadas por , . / ou :
     * Ex.: "###.###,##", "dd/mm/aaaa", "hh:mm:ss"
     */
    public static final String MASCARA_NUMERO_DATA_HORARIO = "[kdmahsKDMAHS#]+([,./:][kdmahsKDMAHS#]+)*";

    private PadroesRegex() {
    }
}
