/*
 * Describes one service line in an authorization status reply: the nested procedimento, the
 * codigoRefFabricante, and the requested and authorized value and quantity. Each value is kept as
 * the String received. No number parsing, rounding or range check happens here, so comparing
 * valorSolicitado with valorAutorizado is left to callers. RetornoServicosAutorizadosConsultaIPSM
 * keeps a list of these.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao;

public class RetornoServicoAutorizadoConsultaIPSM {
    /**
     * Stays null until setProcedimento is called, so a chained read such as
     * getProcedimento().getCodigoProcedimento() must check it first.
     */
    private RetornoProcedimentoConsultaIPSM procedimento;
    private String codigoRefFabricante;
    private String valorSolicitado;
    private String quantidadeSolicitada;
    private String valorAutorizado;
    private String quantidadeAutorizada;

    public RetornoProcedimentoConsultaIPSM getProcedimento() {
        return procedimento;
    }

    public void setProcedimento(RetornoProcedimentoConsultaIPSM procedimento) {
        this.procedimento = procedimento;
    }

    public String getCodigoRefFabricante() {
        return codigoRefFabricante;
    }

    public void setCodigoRefFabricante(String codigoRefFabricante) {
        this.codigoRefFabricante = codigoRefFabricante;
    }

    public String getValorSolicitado() {
        return valorSolicitado;
    }

    public void setValorSolicitado(String valorSolicitado) {
        this.valorSolicitado = valorSolicitado;
    }

    public String getQuantidadeSolicitada() {
        return quantidadeSolicitada;
    }

    public void setQuantidadeSolicitada(String quantidadeSolicitada) {
        this.quantidadeSolicitada = quantidadeSolicitada;
    }

    public String getValorAutorizado() {
        return valorAutorizado;
    }

    public void setValorAutorizado(String valorAutorizado) {
        this.valorAutorizado = valorAutorizado;
    }

    public String getQuantidadeAutorizada() {
        return quantidadeAutorizada;
    }

    public void setQuantidadeAutorizada(String quantidadeAutorizada) {
        this.quantidadeAutorizada = quantidadeAutorizada;
    }

}
