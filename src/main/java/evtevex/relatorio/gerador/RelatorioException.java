package evtevex.relatorio.gerador;

/**
 * Erro de validação ou de geração de um relatório; a mensagem é mostrada ao usuário.
 */
public class RelatorioException extends Exception {

    private static final long serialVersionUID = 1L;

    public RelatorioException(String mensagem) {
        super(mensagem);
    }
}
