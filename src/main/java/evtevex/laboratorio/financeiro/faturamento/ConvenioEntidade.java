package evtevex.laboratorio.financeiro.faturamento;

/**
 * Auxiliar no Faturamento. Guarda informação de padronização de Convenio/Entidade.
 * 
 */

class ConvenioEntidade {

    public int codigoConvenio;

    public int codigoEntidade;

    /**
     * A plain pair of codes with public mutable fields and no validation.
     */
    public ConvenioEntidade(int codigoConvenio, int codigoEntidade) {
        this.codigoConvenio = codigoConvenio;
        this.codigoEntidade = codigoEntidade;
    }

}
