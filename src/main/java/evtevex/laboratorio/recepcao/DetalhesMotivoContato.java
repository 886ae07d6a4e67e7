/*
 * Plain holder for a contact reason: its code, description and whether an observation is required.
 * The constructor sets all three and each setter replaces one.
 */
package evtevex.laboratorio.recepcao;

public class DetalhesMotivoContato {
    private Integer codigoMotivoContato;
    private String descricaoMotivoContato;
    /**
     * Boxed, so it can be null as passed in; unboxing null throws NullPointerException.
     */
    private Boolean exigeObservacao;
    
    public DetalhesMotivoContato(Integer codigoMotivoContato, String descricaoMotivoContato, Boolean exigeObservacao) {
        super();
        this.codigoMotivoContato = codigoMotivoContato;
        this.descricaoMotivoContato = descricaoMotivoContato;
        this.exigeObservacao = exigeObservacao;
    }
    
    public Integer getCodigoMotivoContato() {
        return codigoMotivoContato;
    }
    public void setCodigoMotivoContato(Integer codigoMotivoContato) {
        this.codigoMotivoContato = codigoMotivoContato;
    }
    public String getDescricaoMotivoContato() {
        return descricaoMotivoContato;
    }
    public void setDescricaoMotivoContato(String descricaoMotivoContato) {
        this.descricaoMotivoContato = descricaoMotivoContato;
    }
    public Boolean getExigeObservacao() {
        return exigeObservacao;
    }
    public void setExigeObservacao(Boolean exigeObservacao) {
        this.exigeObservacao = exigeObservacao;
    }
    
    
}
