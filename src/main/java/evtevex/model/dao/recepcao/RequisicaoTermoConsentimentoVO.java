package evtevex.model.dao.recepcao;

/**
 * Plain data holder with no validation. Unset int codes read as 0 and an unset codigoDestino reads
 * as null, so 0 cannot be told apart from never set.
 */
public class RequisicaoTermoConsentimentoVO {
    
    private int codigoFilial;
    private int codigoConvenio;
    private String codigoDestino;

    /**
     * @return the codigoFilial
     */
    public int getCodigoFilial() {
        return codigoFilial;
    }

    /**
     * @param codigoFilial the codigoFilial to set
     */
    public void setCodigoFilial(int codigoFilial) {
        this.codigoFilial = codigoFilial;
    }

    /**
     * @return the codigoConvenio
     */
    public int getCodigoConvenio() {
        return codigoConvenio;
    }

    /**
     * @param codigoConvenio the codigoConvenio to set
     */
    public void setCodigoConvenio(int codigoConvenio) {
        this.codigoConvenio = codigoConvenio;
    }

    /**
     * @return the codigoDestino
     */
    public String getCodigoDestino() {
        return codigoDestino;
    }

    /**
     * @param codigoDestino the codigoDestino to set
     */
    public void setCodigoDestino(String codigoDestino) {
        this.codigoDestino = codigoDestino;
    }
    
    
    
}
