package evtevex.laboratorio.util.parsers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Resultado da importação de cadastros ou modelos de exames do laboratório de apoio: os
 * documentos recebidos (um por exame), a quantidade, a data/hora do download e o erro, se houve.
 */
public class RetornoImportacaoCadastroModelos {

    private List<String> retorno = new ArrayList<String>();

    private int quantidade;

    private Date datahora;

    private boolean apenasAtualizados;

    private boolean erro;

    private String mensagem;

    /**
     * Devolve a própria lista; os documentos são adicionados por ela.
     */
    public List<String> getRetorno() {
        return retorno;
    }

    public int getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(int quantidade) {
        this.quantidade = quantidade;
    }

    public Date getDatahora() {
        return datahora;
    }

    public void setDatahora(Date datahora) {
        this.datahora = datahora;
    }

    public void setApenasAtualizados(boolean apenasAtualizados) {
        this.apenasAtualizados = apenasAtualizados;
    }

    public boolean isErro() {
        return erro;
    }

    public void setErro(boolean erro) {
        this.erro = erro;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }
}
