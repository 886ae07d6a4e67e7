/*
 * Shows a modal-style OK/Cancel dialog that lists batches and lets the user choose one. The caller
 * first fills the list with setLotes. After the dialog, getLoteSelecionado returns the chosen
 * batch, or null if nothing was chosen. acaoOk refuses OK while no row is selected.
 */
package evtevex.laboratorio.util.parsers.pardini;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.vo.cadastro.exame.LabExternoLotePardiniVO;
import evtevex.util.Funcoes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class SelecionarLoteEnviado extends AbstractDialogoOKCancelar {
    /**
     * The list model is raw, but setLotes is the only method that adds to it, so every element is
     * a LabExternoLotePardiniVO. That is why the cast in getLoteSelecionado holds.
     */
    private DefaultListModel model;
    private JList list;

    public SelecionarLoteEnviado() {
        // The main Laboratorio window is the dialog's owner, and the dialog is also centered on
        // it.
        super(Laboratorio.getInstancia(), "Selecionar lote");
        model = new DefaultListModel();
        list = new JList(model);
        getPanelCentral().setLayout(new BorderLayout());
        getPanelCentral().add(new JScrollPane(list), BorderLayout.CENTER);
        setSize(new Dimension(590, 350));
        setLocationRelativeTo(Laboratorio.getInstancia());
    }

    /**
     * Clears the model before adding, so each call replaces the earlier batches. Passing null
     * throws NullPointerException from the loop. Each row shows the VO's toString, because the
     * list uses the default renderer.
     */
    public void setLotes(ArrayList<LabExternoLotePardiniVO> lotes) {
        model.clear();
        for(LabExternoLotePardiniVO vo : lotes) {
            model.addElement(vo);
        }
    }

    public LabExternoLotePardiniVO getLoteSelecionado() {
        // Returns null when no row is selected.
        return (LabExternoLotePardiniVO) list.getSelectedValue();
    }

    @Override
    public boolean acaoOk() {
        // When nothing is selected, this warns and returns false. Otherwise it returns the
        // inherited ok field as it stands.
        if(list.getSelectedValue() == null) {
            Funcoes.mensagem(this, "Selecione um lote para importação", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return ok;
    }
}
