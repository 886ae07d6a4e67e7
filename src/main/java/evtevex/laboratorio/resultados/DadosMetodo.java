package evtevex.laboratorio.resultados;

/**
 * Método de uma faixa de idade: código e descrição; a descrição é o texto mostrado na lista.
 */
class DadosMetodo {

    String codigo;
    String descricao;

    public DadosMetodo(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public String toString() {
        return this.descricao;
    }
}
