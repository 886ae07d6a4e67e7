/*
 * Supplies the import field selection dialog for Evtevex WS by passing every argument unchanged to
 * DialogoCamposImportacaoSelecionavel. Two constructors use a fixed title, and the other two let
 * the caller supply one.
 */
package evtevex.laboratorio.util.parsers.jalisws;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.DialogoCamposImportacaoSelecionavel;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;

/**
 * Dialog for choosing import fields for Evtevex WS. It only adds a default title to the selectable
 * base dialog.
 */
public class DialogoCamposImportacaoEvtevexWS extends DialogoCamposImportacaoSelecionavel {

    /**
     * Chooses the constructor by parent type and returns null for any other parent, including
     * null, so callers must check the result before showing the dialog.
     */
    public static DialogoCamposImportacaoEvtevexWS novaInstancia(Object pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        if (pai instanceof Frame) {
            return new DialogoCamposImportacaoEvtevexWS(((Frame)pai), camposImportacao, listaExamesDesmLabExterno);
        } else if (pai instanceof Dialog) {
            return new DialogoCamposImportacaoEvtevexWS(((Dialog)pai), camposImportacao, listaExamesDesmLabExterno);
        }
        return null;
    }

    public DialogoCamposImportacaoEvtevexWS(Frame pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        super(pai, "Seleção de campo de importação do Evtevex WS", camposImportacao, listaExamesDesmLabExterno);
    }

    public DialogoCamposImportacaoEvtevexWS(Dialog pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        super(pai, "Seleção de campo de importação do Evtevex WS", camposImportacao, listaExamesDesmLabExterno);
    }

    /**
     * Used when a caller needs a title other than the fixed one.
     */
    public DialogoCamposImportacaoEvtevexWS(Frame pai, String titulo, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        super(pai, titulo, camposImportacao, listaExamesDesmLabExterno);
    }

    public DialogoCamposImportacaoEvtevexWS(Dialog pai, String titulo, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        super(pai, titulo, camposImportacao, listaExamesDesmLabExterno);
    }
}
