/*
 * Holds the settings read from a rede XML element (empresa, laboratorio and a numeric lote)
 * alongside a fixed set of numeric tag constants. The constructor parses the XML once, and the
 * setters can change the values afterwards.
 */
package evtevex.laboratorio.util.parsers.rede;

import evtevex.util.StringUtil;

class ConfiguracaoProtocoloRede {

    /**
     * Nineteen int constants numbered 0 to 18 with no gaps or repeats, so each number identifies
     * exactly one tag.
     */
    public static final int TAG_REGISTRO = 0;
    public static final int TAG_ID_PAC = 1;
    public static final int TAG_MNM_EXA = 2;
    public static final int TAG_N_RECIP = 3;
    public static final int TAG_COMPLEMENTO_EXA = 4;
    public static final int TAG_SUB_EXA = 5;
    public static final int TAG_STATUS = 6;
    public static final int TAG_SEQ = 7;
    public static final int TAG_RESULT_EXA = 8;
    public static final int TAG_SEQ_COMENT_EXA = 9;
    public static final int TAG_COMENT_EXA = 10;
    public static final int TAG_N_VIS_PAC = 11;
    public static final int TAG_DATA_CADAS_EXA = 12;
    public static final int TAG_NORMAL_EXA = 13;
    public static final int TAG_STATUS_MET = 14;
    public static final int TAG_SEQ_MET = 15;
    public static final int TAG_METODO_EXA = 16;
    public static final int TAG_N_RECIP_TITAN = 17;
    public static final int TAG_QTD_ANTIBIO = 18;
    public static final String TAG_REDE = "rede";
    public static final String TAG_EMPRESA = "empresa";
    public static final String TAG_LABORATORIO = "laboratorio";
    public static final String TAG_LOTE = "lote";
    private String empresa;
    private String laboratorio;
    private int lote;

    public ConfiguracaoProtocoloRede(String xml) {
        setXML(xml);
    }

    /**
     * A null XML leaves empresa and laboratorio null and lote at 0. Otherwise the content of the
     * rede element is extracted first, so all three values are looked up only inside it. lote
     * comes from StringUtil.getInt, whose result for a missing or non-numeric value sets its
     * default.
     */
    private void setXML(String xml) {
        if (xml != null) {
            xml = StringUtil.getValor(xml, TAG_REDE);
            empresa = StringUtil.getValor(xml, TAG_EMPRESA);
            laboratorio = StringUtil.getValor(xml, TAG_LABORATORIO);
            lote = StringUtil.getInt(xml, TAG_LOTE);
        }
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getLaboratorio() {
        return laboratorio;
    }

    public void setLaboratorio(String laboratorio) {
        this.laboratorio = laboratorio;
    }

    public int getLote() {
        return lote;
    }

    public void setLote(int lote) {
        this.lote = lote;
    }
}
