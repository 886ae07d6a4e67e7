/*
 * Mutable holder for a TipoAtendimentoSave and two strings, set and read through plain accessors
 * with no checks. DadosExamesSave refers to it through its dadosAdicionais field.
 */
package evtevex.laboratorio.util.faturamento.eletronico.save;

public class DadosAdicionaisSave {

    private TipoAtendimentoSave tipoAtendimento;
    private String codigoAtendimento;
    private String centroCusto;

    public TipoAtendimentoSave getTipoAtendimento() {
        return tipoAtendimento;
    }

    public void setTipoAtendimento(TipoAtendimentoSave tipoAtendimento) {
        this.tipoAtendimento = tipoAtendimento;
    }

    public String getCodigoAtendimento() {
        return codigoAtendimento;
    }

    public void setCodigoAtendimento(String codigoAtendimento) {
        this.codigoAtendimento = codigoAtendimento;
    }

    public String getCentroCusto() {
        return centroCusto;
    }

    public void setCentroCusto(String centroCusto) {
        this.centroCusto = centroCusto;
    }
}
