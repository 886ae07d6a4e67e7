/*
 * Holds the unprefixed element names searched for in the web service response to pull out sample
 * blocks, label text and sample numbers.
 */
package evtevex.service.triagem.externo;

public enum DBCamposRetornoAmostraProcedimentos {

    TAG_AMOSTRAS("Amostras"),
    TAG_CT_AMOSTRA_ETIQUETA_V2("ct_AmostraEtiqueta_v2"),
    TAG_EXAMES("Exames"),
    TAG_ETIQUETA_AMOSTRA("EtiquetaAmostra"),
    TAG_NUMERO_AMOSTRA("NumeroAmostra");
    
    private String tag;
    
    private DBCamposRetornoAmostraProcedimentos(String tag) {
        this.tag = tag;
    };
    
    public String getTag(){
        return tag;
    }
}
