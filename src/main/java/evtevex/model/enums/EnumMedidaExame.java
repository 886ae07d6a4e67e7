/*
 * Catalogues units of measure under string codes: getEnum decodes a code, getCodigo encodes it
 * back, and toString produces "code - description" labels. Codes 01 to 09 have two digits and
 * codes 010 to 061 have three, so callers must send the exact padded form. VAZIO is the empty
 * fallback and the only constant whose label is blank.
 */
package evtevex.model.enums;

public enum EnumMedidaExame {

    /**
     * Placeholder for absent or unrecognised codes; getEnum returns it and toString prints it as
     * "".
     */
    VAZIO("",""),
    AMPOLA("01","Ampola"),
    BILHOES_UNIDADES_INTERNACIONAIS("02","Bilhões de Unidades Internacionais"),
    BISNAGA("03","Bisnaga"),
    BOLSA("04","Bolsa"),
    CAIXA("05","Caixa"),
    CAPSULA("06","Cápsula"),
    CARPULE("07","Carpule"),
    COMPRIMIDO("08","Comprimido"),
    DOSE("09","Dose"),
    /**
     * The code width changes here: DRAGEA is "010", not "10", and every later constant keeps the
     * three-digit form.
     */
    DRAGEA("010","Drágea"),
    ENVELOPE("011","Envelope"),
    FLACONETE("012","Flaconete"),
    FRASCO("013","Frasco"),
    FRASCO_AMPOLA("014","Frasco Ampola"),
    GALAO("015","Galão"),
    GLOBULO("016","Glóbulo"),
    GOTAS("017","Gotas"),
    GRAMA("018","Grama"),
    LITRO("019","Litro"),
    MICROGRAMAS("020","Microgramas"),
    MILHOES_UNIDADES_INTERNACIONAIS("021","Milhões de Unidades Internacionais"),
    MILIGRAMA("022","Miligrama"),
    MILILITRO("023","Mililitro"),
    OVULO("024","Óvulo"),
    PASTILHA("025","Pastilha"),
    LATA("026","Lata"),
    PEROLA("027","Pérola"),
    PILULA("028","Pílula"),
    POTE("029","Pote"),
    QUILOGRAMA("030","Quilograma"),
    SERINGA("031","Seringa"),
    SUPOSITORIO("032","Supositório"),
    TABLETE("033","Tablete"),
    TUBETE("034","Tubete"),
    TUBO("035","Tubo"),
    UNIDADE("036","Unidade"),
    UNIDADE_INTERNACIONAL("037","Unidade Internacional"),
    CENTIMETRO("038","Centímetro"),
    CONJUNTO("039","Conjunto"),
    KIT("040","Kit"),
    MACO("041","Maço"),
    METRO("042","Metro"),
    PACOTE("043","Pacote"),
    PECA("044","Peça"),
    ROLO("045","Rolo"),
    GRAY("046","Gray"),
    CENTGRAY("047","Centgray"),
    PAR("048","Par"),
    ADESIVO_TRANSERMICO("049","Adesivo Transdérmico"),
    EFEV_COMPRIMIDO_EFERVECENTE("050","EFEV Comprimido Efervecente"),
    MST_COMPRIMIDO_MASTIGAVEL("051","MST Comprimido Mastigável"),
    SACHE("052","Sache"),
    METRO_ABREVIADO("053","M"),
    METRO_QUADRADO_ABREVIADO("054","M²"),
    METRO_CUBICO_ABREVIADO("055","M³"),
    MG_PESO("056","MG/peso"),
    MG_METRO_QUADRADO_ABREVIADO("057","MG/M²"),
    CAL("058","CAL"),
    UI_METRO_QUADRADO_ABREVIADO("059","UI/M²"),
    UI_ML("060","UI/ML"),
    CENTIMETRO_CUBICO_ABREVIADO("061","CM³");

    /**
     * getEnum does not read this field; it matches literal strings in its switch, so the switch
     * and the constant list must be kept in step by hand.
     */
    private String codigo;
    private String descricao;

    EnumMedidaExame(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Matches the exact string, so "010" returns DRAGEA while "10" or " 010" returns VAZIO, and
     * "01" returns AMPOLA while "1" returns VAZIO. A null argument throws NullPointerException, as
     * any switch on a null String does. A new constant needs a matching case here, or its code
     * will decode to VAZIO.
     */
    public static EnumMedidaExame getEnum(String medidaExame) {
        switch (medidaExame) {
            case "01": return AMPOLA;
            case "02": return BILHOES_UNIDADES_INTERNACIONAIS;
            case "03": return BISNAGA;
            case "04": return BOLSA;
            case "05": return CAIXA;
            case "06": return CAPSULA;
            case "07": return CARPULE;
            case "08": return COMPRIMIDO;
            case "09": return DOSE;
            case "010": return DRAGEA;
            case "011": return ENVELOPE;
            case "012": return FLACONETE;
            case "013": return FRASCO;
            case "014": return FRASCO_AMPOLA;
            case "015": return GALAO;
            case "016": return GLOBULO;
            case "017": return GOTAS;
            case "018": return GRAMA;
            case "019": return LITRO;
            case "020": return MICROGRAMAS;
            case "021": return MILHOES_UNIDADES_INTERNACIONAIS;
            case "022": return MILIGRAMA;
            case "023": return MILILITRO;
            case "024": return OVULO;
            case "025": return PASTILHA;
            case "026": return LATA;
            case "027": return PEROLA;
            case "028": return PILULA;
            case "029": return POTE;
            case "030": return QUILOGRAMA;
            case "031": return SERINGA;
            case "032": return SUPOSITORIO;
            case "033": return TABLETE;
            case "034": return TUBETE;
            case "035": return TUBO;
            case "036": return UNIDADE;
            case "037": return UNIDADE_INTERNACIONAL;
            case "038": return CENTIMETRO;
            case "039": return CONJUNTO;
            case "040": return KIT;
            case "041": return MACO;
            case "042": return METRO;
            case "043": return PACOTE;
            case "044": return PECA;
            case "045": return ROLO;
            case "046": return GRAY;
            case "047": return CENTGRAY;
            case "048": return PAR;
            case "049": return ADESIVO_TRANSERMICO;
            case "050": return EFEV_COMPRIMIDO_EFERVECENTE;
            case "051": return MST_COMPRIMIDO_MASTIGAVEL;
            case "052": return SACHE;
            case "053": return METRO_ABREVIADO;
            case "054": return METRO_QUADRADO_ABREVIADO;
            case "055": return METRO_CUBICO_ABREVIADO;
            case "056": return MG_PESO;
            case "057": return MG_METRO_QUADRADO_ABREVIADO;
            case "058": return CAL;
            case "059": return UI_METRO_QUADRADO_ABREVIADO;
            case "060": return UI_ML;
            case "061": return CENTIMETRO_CUBICO_ABREVIADO;
            // Anything not listed above lands here, including "" and "062".
            default: return VAZIO;
        }
    }

    /**
     * Returns the code exactly as declared, with leading zeros, so getEnum(x.getCodigo()) gives
     * back x for every constant, VAZIO included.
     */
    public String getCodigo() {
        return codigo;
    }

    @Override
    public String toString() {
        // Without this check VAZIO would print as " - ".
        if (this.codigo.isEmpty()) return "";
        // For example, AMPOLA gives "01 - Ampola" and KIT gives "040 - Kit".
        return codigo.concat(" - ").concat(this.descricao);
    }

}
