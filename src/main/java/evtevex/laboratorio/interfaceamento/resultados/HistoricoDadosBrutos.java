/*
 * Holds one saved raw-data entry for the date list: who saved it, when, and the branch,
 * requisition, exam, material and eda_codigo keys that buscaExames uses to reload it.
 * EditarDadosBrutos creates these from database rows or right after an insert and keeps them in
 * modeloDatas, where RenderDadosBrutos draws them. Each field is set once, in the constructor.
 */
package evtevex.laboratorio.interfaceamento.resultados;

import evtevex.util.Funcoes;

class HistoricoDadosBrutos {

    private String usuario;
    private java.util.Date data;
    /**
     * Worked out once from data when the object is built, so it is not recalculated later.
     */
    private String hora;
    private String filial;
    private String requisicao;
    private String exame;
    private String material;
    /**
     * The eda_codigo is kept as text; buscaExames turns it back into a number with
     * literalNumerico.
     */
    private String codigo;

    public HistoricoDadosBrutos(String usuario, java.util.Date data, String filial, String requisicao, String exame, String material, String codigo) {
        this.usuario = usuario;
        this.data = data;
        this.hora = Funcoes.formataHora(data, true);
        this.filial = filial;
        this.requisicao = requisicao;
        this.exame = exame;
        this.material = material;
        this.codigo = codigo;
    }

    /**
     * @return the usuario
     */
    public String getUsuario() {
        return usuario;
    }

    /**
     * @return the data
     */
    public java.util.Date getData() {
        return data;
    }

    /**
     * @return the hora
     */
    public String getHora() {
        return hora;
    }

    /**
     * @return the filial
     */
    public String getFilial() {
        return filial;
    }

    /**
     * @return the requisicao
     */
    public String getRequisicao() {
        return requisicao;
    }

    /**
     * @return the exame
     */
    public String getExame() {
        return exame;
    }

    /**
     * @return the material
     */
    public String getMaterial() {
        return material;
    }

    /**
     * @return the codigo
     */
    public String getCodigo() {
        return codigo;
    }
}
