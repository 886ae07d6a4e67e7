/*
 * Specializes the generic selectable import-field dialog for the Cerba lab by supplying a fixed
 * title. Every constructor forwards its arguments unchanged to
 * DialogoCamposImportacaoSelecionavel, which does all the work. novaInstancia picks the Frame or
 * Dialog constructor from the parent's runtime type.
 */
package evtevex.laboratorio.util.parsers.cerba;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.DialogoCamposImportacaoSelecionavel;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;

public class DialogoCamposImportacaoCerba extends DialogoCamposImportacaoSelecionavel {

    /**
     * Returns null when pai is neither a Frame nor a Dialog, including null; camposImportacao and
     * the external-lab exam list are passed through as given.
     */
    public static DialogoCamposImportacaoCerba novaInstancia(Object pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno){
        if (pai instanceof Frame){
            return new DialogoCamposImportacaoCerba((Frame)pai, camposImportacao, listaExamesDesmLabExterno);
        } else if (pai instanceof Dialog){
            return new DialogoCamposImportacaoCerba((Dialog)pai, camposImportacao, listaExamesDesmLabExterno);
        } else {
            return null;
        }
    }

    public DialogoCamposImportacaoCerba(Frame parent, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno){
        super(parent, "Seleção de campo de importação do lab. Cerba", camposImportacao, listaExamesDesmLabExterno);
    }

    public DialogoCamposImportacaoCerba(Dialog parent, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno){
        super(parent, "Seleção de campo de importação do lab. Cerba", camposImportacao, listaExamesDesmLabExterno);
    }

    /**
     * These overloads let a caller replace the default Cerba title.
     */
    public DialogoCamposImportacaoCerba(Frame parent, String titulo, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno){
        super(parent, titulo, camposImportacao, listaExamesDesmLabExterno);
    }

    public DialogoCamposImportacaoCerba(Dialog parent, String titulo, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno){
        super(parent, titulo, camposImportacao, listaExamesDesmLabExterno);
    }
}
