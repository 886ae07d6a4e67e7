/*
 * Mutable record for one exam on a request. The code is fixed in the constructor and every other
 * value is set later through setters. Two derived checks read the stored state: isLancado tests
 * the situation code against five fixed letters, and isRelacionado tests whether an SFranco-side
 * code is present.
 */
package evtevex.laboratorio.util.parsers.sf.resultado;

import java.util.Date;

public class Exame {

    private String codigo;
    private String situacao;
    private Integer codigoMaterial;
    /**
     * Code of this exam on the SFranco side; Requisicao.getExameByCodigoNoSFranco looks exams up
     * by this value.
     */
    private String codigoNoSFranco;
    private Date dataLayout;
    private boolean salvaParcial;
    private Date dataMaterial;
    private Integer codigoMetodo;
    private String formato;
    private String formatoTexto;
    private Integer codigoLayout;

    public Integer getCodigoLayout() {
        return codigoLayout;
    }

    public void setCodigoLayout(Integer codigoLayout) {
        this.codigoLayout = codigoLayout;
    }

    public String getFormatoTexto() {
        return formatoTexto;
    }

    public void setFormatoTexto(String formatoTexto) {
        this.formatoTexto = formatoTexto;
    }

    public Integer getCodigoMetodo() {
        return codigoMetodo;
    }

    public void setCodigoMetodo(Integer codigoMetodo) {
        this.codigoMetodo = codigoMetodo;
    }

    public Date getDataMaterial() {
        return dataMaterial;
    }

    public void setDataMaterial(Date dataMaterial) {
        this.dataMaterial = dataMaterial;
    }

    public boolean isSalvaParcial() {
        return salvaParcial;
    }

    public void setSalvaParcial(boolean salvaParcial) {
        this.salvaParcial = salvaParcial;
    }

    public Date getDataLayout() {
        return dataLayout;
    }

    public void setDataLayout(Date dataLayout) {
        this.dataLayout = dataLayout;
    }

    public String getCodigoNoSFranco() {
        return codigoNoSFranco;
    }

    public void setCodigoNoSFranco(String codigoNoSFranco) {
        this.codigoNoSFranco = codigoNoSFranco;
    }

    public Integer getCodigoMaterial() {
        return codigoMaterial;
    }

    public void setCodigoMaterial(Integer codigoMaterial) {
        this.codigoMaterial = codigoMaterial;
    }

    public Exame(String codigo) {
        this.codigo = codigo;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getFormato() {
        return formato;
    }

    public void setFormato(String formatacao) {
        this.formato = formatacao;
    }

    /**
     * Gives true only when situacao is exactly one of L, C, I, E or O, compared case-sensitively.
     * Null or any other value gives false, for example "l" or "A".
     */
    public boolean isLancado(){
        return situacao != null &&
                (situacao.equals("L") || situacao.equals("C") ||
                        situacao.equals("I") || situacao.equals("E") || situacao.equals("O"));
    }

    /**
     * Because of trim(), a whitespace-only code counts as not related. For example, "  " gives
     * false and "12" gives true.
     */
    public boolean isRelacionado(){
        return codigoNoSFranco != null && codigoNoSFranco.trim().length() > 0;
    }
}
