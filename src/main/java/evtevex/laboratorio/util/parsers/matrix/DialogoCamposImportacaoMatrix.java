package evtevex.laboratorio.util.parsers.matrix;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.DialogoCamposImportacaoSelecionavel;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;

/**
 * <p>Descrição: Diálogo de campos do Matrix.</p>
 */
public class DialogoCamposImportacaoMatrix extends DialogoCamposImportacaoSelecionavel {

    /**
     * Returns null when pai is neither a Frame nor a Dialog. No title is passed, so the default
     * Matrix title is used.
     */
    public static DialogoCamposImportacaoMatrix novaInstancia(Object pai, Object camposImportacao,
            ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        if (pai instanceof Frame) {
            return new DialogoCamposImportacaoMatrix((Frame) pai, camposImportacao, listaExamesDesmLabExterno);
        } else if (pai instanceof Dialog) {
            return new DialogoCamposImportacaoMatrix((Dialog) pai, camposImportacao, listaExamesDesmLabExterno);
        }
        return null;
    }

    /**
     * @param pai Frame pai.
     * @param titulo Título do diálogo.
     * @param camposImportacao Objeto com campos importação.
     */
    public DialogoCamposImportacaoMatrix(Frame pai, String titulo, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        // The titled constructors let subclasses, such as the Criesp dialog, set their own title.
        super(pai, titulo, camposImportacao, listaExamesDesmLabExterno);
    }

    /**
     * @param pai Dialog pai.
     * @param titulo Título do diálogo.
     * @param camposImportacao Objeto com campos importação.
     */
    public DialogoCamposImportacaoMatrix(Dialog pai, String titulo, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        super(pai, titulo, camposImportacao, listaExamesDesmLabExterno);
    }

    /**
     * @param pai Frame pai.
     * @param camposImportacao Objeto com campos importação.
     */
    public DialogoCamposImportacaoMatrix(Frame pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        // The default title is used when the caller gives none.
        super(pai, "Seleção de campo de importação do lab. Matrix", camposImportacao, listaExamesDesmLabExterno);
    }

    /**
     * @param pai Dialog pai.
     * @param camposImportacao Objeto com campos importação.
     */
    public DialogoCamposImportacaoMatrix(Dialog pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        super(pai, "Seleção de campo de importação do lab. Matrix", camposImportacao, listaExamesDesmLabExterno);
    }
}
