package evtevex.laboratorio.util.parsers.solucaov2;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.db2.DialogoCamposImportacaoDB;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;

/**
 * DialogoCamposImportacaoSolucao
 *
 * @see evtevex.laboratorio.util.parsers.db2.DialogoCamposImportacaoDB
 */
public class DialogoCamposImportacaoSolucao extends DialogoCamposImportacaoDB {

    /**
     * Cria uma nova instância
     *
     * @param pai Janela do tipo Object pai de DialogoCamposImportacao
     * @param camposImportacao Representação do objeto de importação do vínculo
     * @param listaExamesDesmLabExterno Representação dos exames desmembrados do
     * laboratórios externo
     * @return Uma nova instância de DialogoCamposImportacao
     */
    public static DialogoCamposImportacaoSolucao novaInstancia(Object pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        // Chooses the constructor that matches the parent window type. A parent that is neither a
        // Frame nor a Dialog, including null, yields null, so callers must check the result before
        // showing the dialog.
        if (pai instanceof Frame) {
            return new DialogoCamposImportacaoSolucao((Frame) pai, camposImportacao, listaExamesDesmLabExterno);
        } else if (pai instanceof Dialog) {
            return new DialogoCamposImportacaoSolucao((Dialog) pai, camposImportacao, listaExamesDesmLabExterno);
        }
        return null;
    }

    /**
     * Cosntrutor principal de DialogoCamposImportacao
     *
     * @param pai Janela pai do tipo Frame
     * @param camposImportacao Representação do objeto de importação do vínculo
     * @param listaExamesDesmLabExterno Representação dos exames desmembrados do
     * laboratórios externo
     */
    public DialogoCamposImportacaoSolucao(Frame pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        // Uses the fixed Solução title. The import object and the list of split external exams are
        // passed to the parent class as given.
        super(pai, "Seleção de campo de importação do lab. Solução", camposImportacao, listaExamesDesmLabExterno);
    }

    /**
     * Cosntrutor principal de DialogoCamposImportacao
     *
     * @param pai Janela pai do tipo Dialog
     * @param camposImportacao Representação do objeto de importação do vínculo
     * @param listaExamesDesmLabExterno Representação dos exames desmembrados do
     * laboratórios externo
     */
    public DialogoCamposImportacaoSolucao(Dialog pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        // Same as the Frame version but owned by a Dialog, with the same fixed Solução title and
        // the same arguments passed through.
        super(pai, "Seleção de campo de importação do lab. Solução", camposImportacao, listaExamesDesmLabExterno);
    }

    /**
     * Cosntrutor principal de DialogoCamposImportacao
     *
     * @param pai Janela pai do tipo Frame
     * @param titulo Título da janela
     * @param camposImportacao Representação do objeto de importação do vínculo
     * @param listaExamesDesmLabExterno Representação dos exames desmembrados do
     * laboratórios externo
     */
    public DialogoCamposImportacaoSolucao(Frame pai, String titulo, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        // Lets the caller choose the window title. The other arguments are passed to the parent
        // class unchanged.
        super(pai, titulo, camposImportacao, listaExamesDesmLabExterno);
    }

    /**
     * Cosntrutor principal de DialogoCamposImportacao
     *
     * @param pai Janela pai do tipo Dialog
     * @param titulo Título da janela
     * @param camposImportacao Representação do objeto de importação do vínculo
     * @param listaExamesDesmLabExterno Representação dos exames desmembrados do
     * laboratórios externo
     */
    public DialogoCamposImportacaoSolucao(Dialog pai, String titulo, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        // Dialog-owned version of the titled constructor. The other arguments are passed through
        // unchanged.
        super(pai, titulo, camposImportacao, listaExamesDesmLabExterno);
    }

}
