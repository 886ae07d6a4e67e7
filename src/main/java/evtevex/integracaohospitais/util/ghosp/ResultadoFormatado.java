/*
 * Holds the four text parts of one formatted result, named like the descricao, variavel,
 * valorresultado and unidade item tags of the exam association XML, with plain getters and
 * setters; every field starts null and nothing is validated.
 */
package evtevex.integracaohospitais.util.ghosp;

public class ResultadoFormatado {

    private String descricao;
    private String variavel;
    private String valorresultado;
    private String unidade;

    public ResultadoFormatado() {
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getVariavel() {
        return variavel;
    }

    public void setVariavel(String variavel) {
        this.variavel = variavel;
    }

    public String getValorresultado() {
        return valorresultado;
    }

    public void setValorresultado(String valorresultado) {
        this.valorresultado = valorresultado;
    }

    public String getUnidade() {
        return unidade;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }
}
