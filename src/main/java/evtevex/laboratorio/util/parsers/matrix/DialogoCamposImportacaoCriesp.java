/*
 * Criesp version of the Matrix import-field selection dialog: both constructors pass a fixed
 * Criesp title, the import fields object and the external lab's exam list up to
 * DialogoCamposImportacaoMatrix, and novaInstancia picks the Frame or Dialog constructor from the
 * parent's runtime type.
 */
package evtevex.laboratorio.util.parsers.matrix;

import evtevex.laboratorio.util.parsers.CamposImportacao;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;

/**
 * <p>Descrição: Diálogo de campos do Criesp.</p>
 */
public class DialogoCamposImportacaoCriesp extends DialogoCamposImportacaoMatrix {

    public DialogoCamposImportacaoCriesp(Frame pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        super(pai, "Seleção de campo de importação do lab. Criesp", camposImportacao, listaExamesDesmLabExterno);
    }

    public DialogoCamposImportacaoCriesp(Dialog pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        super(pai, "Seleção de campo de importação do lab. Criesp", camposImportacao, listaExamesDesmLabExterno);
    }

    public static DialogoCamposImportacaoCriesp novaInstancia(Object pai, Object camposImportacao,
            ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
        // Any other parent type, including null, yields null.
        if (pai instanceof Frame) {
            return new DialogoCamposImportacaoCriesp((Frame) pai, camposImportacao, listaExamesDesmLabExterno);
        } else if (pai instanceof Dialog) {
            return new DialogoCamposImportacaoCriesp((Dialog) pai, camposImportacao, listaExamesDesmLabExterno);
        }
        return null;
    }
}
