/*
 * Package-private extension of ExameMatrix that carries a result's situation, dates, method,
 * layout and format data alongside the inherited fields. Apart from plain accessors it derives two
 * things: getResultados turns the inherited field list into a code-to-result map, and isLancado
 * classifies the situation code.
 */
package evtevex.laboratorio.util.parsers.matrix;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class Exame extends ExameMatrix {

    /**
     * codigo has no setter, so only the constructor sets it; the no-argument constructor leaves it
     * null.
     */
    private String codigo, situacao;
    private Integer codigoMaterial;
    //data do layout
    private Date dataLayout;
    //data do material
    private Date dataMaterial;
    private Integer codigoMetodo;

    private String formato, formatoTexto;

    //Código do layout
    private Integer codigoLayout;
    private boolean salvaParcial;

    public Map<String, Object> getResultados() {
        // Builds a new map on each call, keyed by each CampoMatrix code; if two fields share a
        // code, the later one in getCampos order overwrites the earlier one.
        Map<String, Object> resultados = new HashMap<String, Object>();
        for (CampoMatrix campo : getCampos()) {
            resultados.put(campo.getCodigo(), campo.getResultado());
        }
        return resultados;
    }

    public boolean isSalvaParcial() {
        return salvaParcial;
    }

    public void setSalvarParcial(boolean salvarParcial) {
        this.salvaParcial = salvarParcial;
    }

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

    public Date getDataLayout() {
        return dataLayout;
    }

    public void setDataLayout(Date dataLayout) {
        this.dataLayout = dataLayout;
    }
    private Date dataResultado, dataLiberacao;
    private String operadorLiberou;

    public Exame() {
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

    public Date getDataResultado() {
        return dataResultado;
    }

    public void setDataResultado(Date dataResultado) {
        this.dataResultado = dataResultado;
    }

    public Date getDataLiberacao() {
        return dataLiberacao;
    }

    public void setDataLiberacao(Date dataLiberacao) {
        this.dataLiberacao = dataLiberacao;
    }

    public String getOperadorLiberou() {
        return operadorLiberou;
    }

    public void setOperadorLiberou(String operadorLiberou) {
        this.operadorLiberou = operadorLiberou;
    }

    /**
     * @return True se a situação do exame for L, C, I, E ou O
     */
    public boolean isLancado() {
        // A null situation gives false; the match is exact and case-sensitive, so "l" or "L " also
        // gives false.
        return (situacao != null && (situacao.equals("L") || situacao.equals("C") || situacao.equals("I")
                || situacao.equals("E") || situacao.equals("O")));
    }
}
