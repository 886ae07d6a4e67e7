/*
 * Holds one cash-register entry together with the user, station, checking-account and requisition
 * data joined to it. PesquisaCaixa.adicionaLancamento fills every field from one query row through
 * the setters and stores the object as the single cell of a table row; calculaTotal later reads
 * back only tipo and valor. Nothing is validated, and unset fields keep Java defaults (0, false,
 * null).
 */
package evtevex.laboratorio.util.caixa;

import java.sql.Timestamp;
import java.util.Date;

public class DadosCaixa {

    private int codigo;
    /**
     * Read by calculaTotal, which counts "C" in any case as a credit and every other value as a
     * debit; a null here makes that equalsIgnoreCase call throw NullPointerException.
     */
    private String tipo;
    /**
     * Full date and time of the entry; the search query's date filters and time filters both apply
     * to this column.
     */
    private Timestamp dataHora;
    /**
     * Added unchanged to whichever total the type selects, so the sign of the value plays no part
     * in choosing credit or debit.
     */
    private double valor;
    /**
     * Filled with ResultSet.getInt, so a SQL NULL arrives as 0, as for the other int fields here.
     */
    private int banco;
    private String agencia;
    private String documento;
    private String obs;
    private String tipoDocumento;
    private String tipoPagamento;
    /**
     * Kept as text to match the quoted user filter in the query, while station and account codes
     * are numeric.
     */
    private String codigoUsuario;
    private String nomeUsuario;
    /**
     * Key used to join the checking account; contaConta and titularConta come from that joined
     * row, whereas conta is the entry's own column.
     */
    private int codigoConta;
    private String contaConta;
    private String titularConta;
    private String numeroCheque;
    /**
     * Date fields receive java.sql.Date values from getDate, a subclass of java.util.Date, and
     * stay null when the column is NULL.
     */
    private Date validadeCartao;
    private String numeroCartao;
    private String operadoraCartao;
    private String conta;
    private Date conciliacao;
    private Date vencimento;
    private int codigoEstacao;
    private String descricaoEstacao;
    private int codigoRequisicao;
    /**
     * Comes from a left join, so an entry with no matching requisition row reads as false because
     * getBoolean turns NULL into false.
     */
    private boolean requisicaoExcluida;

    public boolean isRequisicaoExcluida() {
        return requisicaoExcluida;
    }

    public void setRequisicaoExcluida(boolean requisicaoExcluida) {
        this.requisicaoExcluida = requisicaoExcluida;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public void setDataHora(Timestamp dataHora) {
        this.dataHora = dataHora;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public void setBanco(int banco) {
        this.banco = banco;
    }

    public void setAgencia(String agencia) {
        this.agencia = agencia;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }

    public void setTipoDocumento(String tipoDocumento) {
        this.tipoDocumento = tipoDocumento;
    }

    public void setTipoPagamento(String tipoPagamento) {
        this.tipoPagamento = tipoPagamento;
    }

    public void setCodigoUsuario(String codigo) {
        this.codigoUsuario = codigo;
    }

    public void setNomeUsuario(String nome) {
        this.nomeUsuario = nome;
    }

    public void setCodigoConta(int codigo) {
        this.codigoConta = codigo;
    }

    public void setContaConta(String conta) {
        this.contaConta = conta;
    }

    public void setTitularConta(String titular) {
        this.titularConta = titular;
    }

    public void setNumeroCheque(String numero) {
        this.numeroCheque = numero;
    }

    public void setValidadeCartao(Date validade) {
        this.validadeCartao = validade;
    }

    public void setNumeroCartao(String numero) {
        this.numeroCartao = numero;
    }

    public void setOperadoraCartao(String operadora) {
        this.operadoraCartao = operadora;
    }

    public void setConta(String conta) {
        this.conta = conta;
    }

    public void setConciliacao(Date conciliacao) {
        this.conciliacao = conciliacao;
    }

    public void setVencimento(Date vencimento) {
        this.vencimento = vencimento;
    }

    public void setCodigoEstacao(int codigo) {
        this.codigoEstacao = codigo;
    }

    public void setDescricaoEstacao(String descricao) {
        this.descricaoEstacao = descricao;
    }

    public void setCodigoRequisicao(int codigo) {
        this.codigoRequisicao = codigo;
    }

    public int getCodigo() {
        return codigo;
    }

    public String getTipo() {
        return tipo;
    }

    public Timestamp getDataHora() {
        return dataHora;
    }

    public double getValor() {
        return valor;
    }

    public int getBanco() {
        return banco;
    }

    public String getAgencia() {
        return agencia;
    }

    public String getDocumento() {
        return documento;
    }

    public String getObs() {
        return obs;
    }

    public String getTipoDocumento() {
        return tipoDocumento;
    }

    public String getTipoPagamento() {
        return tipoPagamento;
    }

    public String getCodigoUsuario() {
        return codigoUsuario;
    }

    public String getNomeUsuario() {
        return nomeUsuario;
    }

    public int getCodigoConta(){
        return codigoConta;
    }

    public String getContaConta() {
        return contaConta;
    }

    public String getTitularConta() {
        return titularConta;
    }

    public String getNumeroCheque() {
        return numeroCheque;
    }

    public Date getValidadeCartao() {
        return validadeCartao;
    }

    public String getNumeroCartao() {
        return numeroCartao;
    }

    public String getOperadoraCartao() {
        return operadoraCartao;
    }

    public String getConta() {
        return conta;
    }

    public Date getConciliacao() {
        return conciliacao;
    }

    public Date getVencimento() {
        return vencimento;
    }

    public int getCodigoEstacao() {
        return codigoEstacao;
    }

    public String getDescricaoEstacao() {
        return descricaoEstacao;
    }

    public int getCodigoRequisicao() {
        return codigoRequisicao;
    }
}
