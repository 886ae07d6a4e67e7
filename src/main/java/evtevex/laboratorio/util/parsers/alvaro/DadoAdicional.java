package evtevex.laboratorio.util.parsers.alvaro;

import evtevex.util.Funcoes;

/**
 * Dado adicional pedido pelo laboratório externo para um exame (ex.: peso, altura).
 */
public class DadoAdicional {

    private String descricao;
    private String unidade;
    /** Marca de obrigatoriedade vinda do arquivo de exames (coluna AOL2). */
    private String dadoObrigatorioAOL2;

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getUnidade() {
        return unidade;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }

    public void setDadoObrigatorioAOL2(String dadoObrigatorioAOL2) {
        this.dadoObrigatorioAOL2 = dadoObrigatorioAOL2;
    }

    /**
     * Texto mostrado na tabela e usado para comparar dados: "Peso (kg)", ou só a descrição sem
     * unidade.
     */
    @Override
    public String toString() {
        if (Funcoes.textoVazio(unidade)) {
            return descricao == null ? "" : descricao;
        }
        return descricao + " (" + unidade + ")";
    }
}
