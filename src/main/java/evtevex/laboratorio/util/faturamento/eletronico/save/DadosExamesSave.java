/*
 * Mutable record of one exam entry: request and completion date-times as strings, user, procedure
 * code, quantity, an identifier string and a provider code, plus a nested DadosAdicionaisSave.
 * Values are stored exactly as given through the setters, with no checks or conversions, and each
 * stays null until set.
 */
package evtevex.laboratorio.util.faturamento.eletronico.save;

public class DadosExamesSave {

    /**
     * May be null until set; a caller that reads its fields must set it first.
     */
    private DadosAdicionaisSave dadosAdicionais;
    /**
     * Kept as text, so this class imposes no date format; the producer and the consumer must agree
     * on one.
     */
    private String dataHoraSolicitacao;
    private String dataHoraRealizacao;
    private String codigoUsuario;
    private String codigoTuss;
    /**
     * Boxed Integer, so an unset quantity is null, and unboxing it into an int throws
     * NullPointerException.
     */
    private Integer quantidadeExames;
    private String sequencialLis;
    private String codigoPrestador;

    public DadosAdicionaisSave getDadosAdicionais() {
        return dadosAdicionais;
    }

    public void setDadosAdicionais( DadosAdicionaisSave dadosAdicionais ) {
        this.dadosAdicionais = dadosAdicionais;
    }

    public String getDataHoraSolicitacao() {
        return dataHoraSolicitacao;
    }

    public void setDataHoraSolicitacao( String dataHoraSolicitacao ) {
        this.dataHoraSolicitacao = dataHoraSolicitacao;
    }

    public String getDataHoraRealizacao() {
        return dataHoraRealizacao;
    }

    public void setDataHoraRealizacao(String dataHoraRealizacao) {
        this.dataHoraRealizacao = dataHoraRealizacao;
    }

    public String getCodigoUsuario() {
        return codigoUsuario;
    }

    public void setCodigoUsuario(String codigoUsuario) {
        this.codigoUsuario = codigoUsuario;
    }

    public String getCodigoTuss() {
        return codigoTuss;
    }

    public void setCodigoTuss(String codigoTuss) {
        this.codigoTuss = codigoTuss;
    }

    public Integer getQuantidadeExames() {
        return quantidadeExames;
    }

    public void setQuantidadeExames(Integer quantidadeExames) {
        this.quantidadeExames = quantidadeExames;
    }

    public String getSequencialLis() {
        return sequencialLis;
    }

    public void setSequencialLis(String sequencialLis) {
        this.sequencialLis = sequencialLis;
    }

    public String getCodigoPrestador() {
        return codigoPrestador;
    }

    public void setCodigoPrestador(String codigoPrestador) {
        this.codigoPrestador = codigoPrestador;
    }

}
