package evtevex.laboratorio.resultados;

import evtevex.util.Funcoes;

import java.util.Date;

/**
 * Classe que representa a entidade resultado anterior de um exame.
 * 
 * @category class
 */
public class ResultadoAnterior implements Comparable<ResultadoAnterior> {

    /**
     * Identificador da requisição a que se refere o resultado anterior.
     */
    private Integer requisicao;
    /**
     * Texto com o resultado anterior do exame.
     */
    private String resultado;
    /**
     * Data e hora da digitação do resultado.
     */
    private Date dataHora;


    /**
     * Construtor da classe.
     *
     * @param requisicao Identificador da requisição a que se refere o resultado anterior.
     * @param resultado Texto com o resultado anterior do exame.
     * @param dataHora Data e hora da digitação do resultado.
     */
    public ResultadoAnterior(Integer requisicao, String resultado, Date dataHora) {
        this.requisicao = requisicao;
        this.resultado = resultado;
        this.dataHora = dataHora;
    }


    @Override
    public String toString() {
        StringBuilder bui = new StringBuilder();
        bui.append("Req.: ").append(requisicao);
        bui.append(" Data: ").append(Funcoes.formataData("dd/MM/yyyy HH:mm", dataHora));
        bui.append(" Resultado: ").append(resultado);
        return bui.toString();
    }



    /**
     * Identificador da requisição a que se refere o resultado anterior.
     *
     * @return Identificador da requisição a que se refere o resultado anterior.
     */
    public Integer getRequisicao() {
        return requisicao;
    }

    /**
     * Identificador da requisição a que se refere o resultado anterior.
     *
     * @param requisicao Identificador da requisição a que se refere o resultado anterior.
     */
    public void setRequisicao(Integer requisicao) {
        this.requisicao = requisicao;
    }

    /**
     * Texto com o resultado anterior do exame.
     *
     * @return Texto com o resultado anterior do exame.
     */
    public String getResultado() {
        return resultado;
    }

    /**
     * Texto com o resultado anterior do exame.
     *
     * @param resultado Texto com o resultado anterior do exame.
     */
    public void setResultado(String resultado) {
        this.resultado = resultado;
    }

    /**
     * Data e hora da digitação do resultado.
     *
     * @return Data e hora da digitação do resultado.
     */
    public Date getDataHora() {
        return dataHora;
    }

    /**
     * Data e hora da digitação do resultado.
     *
     * @param dataHora Data e hora da digitação do resultado.
     */
    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
    }

    @Override
    public int compareTo(ResultadoAnterior o) {

        if ((this.getDataHora()!=null) && (o.getDataHora() != null)) {
            return this.getDataHora().compareTo(o.getDataHora());
        }

        return 0;
    }
}
