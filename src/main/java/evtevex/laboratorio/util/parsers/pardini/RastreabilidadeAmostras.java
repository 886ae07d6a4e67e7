/*
 * Modal 300 by 350 dialog showing a table in a scroll pane that fills the central panel, with the
 * Cancel button hidden; the model starts with no rows or columns.
 */
package evtevex.laboratorio.util.parsers.pardini;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class RastreabilidadeAmostras extends AbstractDialogoOKCancelar {

    private DefaultTableModel modelo = new DefaultTableModel();
    private JTable tabela = new JTable(modelo);
    private JScrollPane scroll = new JScrollPane(tabela);


    public RastreabilidadeAmostras(Dialog pai, String titulo){
        super(pai,titulo);

        setModal(true);

        getBotaoCancelar().setVisible(false);
        setSize(new Dimension(300,350));
        getPanelCentral().setLayout(new BorderLayout());
        getPanelCentral().add(scroll,BorderLayout.CENTER);
    }

    /**
     * True whenever the model holds any row, whether or not a row is actually selected.
     */
    private boolean linhaSelecionada(){
        return modelo.getRowCount() > 0;
    }
}
