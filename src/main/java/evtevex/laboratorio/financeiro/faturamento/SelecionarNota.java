/*
 * Builds an OK/Cancel dialog that shows requisitions in a five-column table (insurer, invoice,
 * date, requisition, patient) under a prompt asking the user to pick the requisition the invoice
 * refers to. Callers get it through novaInstancia, which picks the constructor matching the
 * owner's window type, and both constructors then run montaTela to lay out the central panel.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

class SelecionarNota extends AbstractDialogoOKCancelar
{
    private ModeloGridTable modeloRequisicoes = new ModeloGridTable(new String[]
    {
            "Convênio", "Fatura", "Data", "Requisição", "Paciente"
    });
    private JTable table = new JTable(modeloRequisicoes);
    public SelecionarNota(Dialog pai, String titulo)
    {
        super(pai, titulo);
        montaTela(pai);
    }
    public SelecionarNota(Frame pai, String titulo)
    {
        super(pai, titulo);
        montaTela(pai);
    }
    /**
     * Any Dialog, JDialog included, or any Frame, JFrame included, gets a dialog; any other
     * component, or null, makes this return null, so callers must check the result.
     */
    public static SelecionarNota novaInstancia(Component owner)
    {
        if (owner instanceof Frame)
            return new SelecionarNota((Frame) owner, "Selecionar nota");
        else if (owner instanceof Dialog)
            return new SelecionarNota((Dialog) owner, "Selecionar nota");
        return null;
    }
    private void montaTela(Component owner)
    {
        setSize(new Dimension(510, 350));
        setLocationRelativeTo(owner);
        JPanel panel = getPanelCentral();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // Label superior
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(new JLabel("Selecione a requisição referente a nota"), c);

        // Tabela de dados
        c.gridy++;
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(100, 100));
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        panel.add(scroll, c);

        modeloRequisicoes.setColumnSize(new int[]
        {
                100, 80, 80, 80, 0
        }, table);

        ScreenUtil.requisitarFoco(table);
    }
}
