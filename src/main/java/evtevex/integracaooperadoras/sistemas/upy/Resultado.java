/*
 * Holds one result line of a performed exam: its description, the value with its unit and
 * reference range, the data type, and a return code and message for that line. Every value is held
 * as a String whether it is numeric or not, and tipoDado tells how to read it. The full
 * constructor and the setters store what they get without any check.
 */
package evtevex.integracaooperadoras.sistemas.upy;

import java.io.Serializable;

/**
 * Resultado de um exame realizado: descrição, valor, unidade, referência e tipo do dado.
 */
public class Resultado implements Serializable {

    private String descricao;
    /**
     * Kept as text whatever its type; read it according to tipoDado.
     */
    private String valor;
    private String unidadeMedida;
    private String valorReferencia;
    private TipoDadoResultado tipoDado;
    private String codigoRetorno;
    private String mensagemRetorno;

    /**
     * Leaves every field null.
     */
    public Resultado() {
    }

    public Resultado(String descricao, String valor, String unidadeMedida, String valorReferencia, TipoDadoResultado tipoDado, String codigoRetorno, String mensagemRetorno) {
        this.descricao = descricao;
        this.valor = valor;
        this.unidadeMedida = unidadeMedida;
        this.valorReferencia = valorReferencia;
        this.tipoDado = tipoDado;
        this.codigoRetorno = codigoRetorno;
        this.mensagemRetorno = mensagemRetorno;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public String getUnidadeMedida() {
        return unidadeMedida;
    }

    public void setUnidadeMedida(String unidadeMedida) {
        this.unidadeMedida = unidadeMedida;
    }

    public String getValorReferencia() {
        return valorReferencia;
    }

    public void setValorReferencia(String valorReferencia) {
        this.valorReferencia = valorReferencia;
    }

    public TipoDadoResultado getTipoDado() {
        return tipoDado;
    }

    public void setTipoDado(TipoDadoResultado tipoDado) {
        this.tipoDado = tipoDado;
    }

    public String getCodigoRetorno() {
        return codigoRetorno;
    }

    public void setCodigoRetorno(String codigoRetorno) {
        this.codigoRetorno = codigoRetorno;
    }

    public String getMensagemRetorno() {
        return mensagemRetorno;
    }

    public void setMensagemRetorno(String mensagemRetorno) {
        this.mensagemRetorno = mensagemRetorno;
    }

}
