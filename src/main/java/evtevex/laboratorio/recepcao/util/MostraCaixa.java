/*
 * Shows a Caixa panel in a modal 720x440 dialog with OK and Cancelar buttons, and reports which
 * one closed it. OK marks every payment in the Caixa's modeloListaAnteriores as adicionado.
 * Cancelar calls Conexao.anulaSQL, drops the payments that are neither adicionado nor salvo, and
 * clears the Caixa's reversed payments. Callers show the dialog and, once it is hidden, read
 * isOK().
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.comum.Conexao;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.Pagamento;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class MostraCaixa extends JDialog implements DisposeListener {
    private Caixa caixa;
    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JButton buttonOK = new JButton("OK");
    private JButton buttonCancelar = new JButton("Cancelar");
    /**
     * Starts false and becomes true only through OK. Cancelar sets it back to false, so a dialog
     * reused after OK and then Cancelar reports false.
     */
    private boolean isOK = false;

    public MostraCaixa(Frame owner, Caixa caixa) {
        super(owner, "Caixa");
        // Registers for dispose notices only when the owner is a Laboratorio; any other Frame is
        // used only as the parent.
        if (owner instanceof Laboratorio) {
            ((Laboratorio)owner).addDisposeListener(this);
        }
        this.caixa = caixa;
        montaTela();
    }

    private void montaTela() {
        caixa.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(caixa, BorderLayout.CENTER);
        getContentPane().add(panelBotoes, BorderLayout.SOUTH);
        setSize(720, 440);
        // Because the dialog is modal, the caller's setVisible(true) blocks until the dialog is
        // hidden.
        setModal(true);
        setLocationRelativeTo(getParent());
        panelBotoes.add(buttonOK);
        panelBotoes.add(buttonCancelar);
        buttonOK.setMnemonic('O');
        buttonCancelar.setMnemonic('C');
        buttonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                validarPagamentosAdicionados();
                setVisible(false);
                isOK = true;
            }
        });
        buttonCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // If anulaSQL throws, the remaining steps are skipped: no payments are removed,
                // the dialog stays open and isOK keeps its value.
                try {
                    Conexao.anulaSQL();
                    removerPagamentosAdicionados();
                    caixa.limparPagamentosEstornados();
                    setVisible(false);
                    caixa.setOK(false);
                    isOK = false;
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    public boolean isOK() {
        return isOK;
    }

    private void validarPagamentosAdicionados() {
        Pagamento pagamento;
        for(int i = 0; i < caixa.modeloListaAnteriores.getSize(); i++) {
            pagamento = (Pagamento) caixa.modeloListaAnteriores.getElementAt(i);
            pagamento.adicionado = true;
        }
    }

    /**
     * Remove da lista os pagamentos que não foram confirmados nem salvos.
     */
    private void  removerPagamentosAdicionados() {
        Pagamento pagamento;
        // Walks backwards so that removing an element does not shift the indices still to be
        // visited. For example, with A (salvo), B (neither flag) and C (adicionado), only B is
        // removed.
        for(int i = caixa.modeloListaAnteriores.getSize() - 1; i >= 0; i--) {
            pagamento = (Pagamento) caixa.modeloListaAnteriores.getElementAt(i);
            if (!pagamento.adicionado && !pagamento.salvo) {
                caixa.modeloListaAnteriores.removeElement(pagamento);
            }
        }
    }
}
