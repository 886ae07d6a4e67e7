/*
 * Modal dialog that asks for a material quantity and closes only when the entered text passes
 * Funcoes.isNumeric. novaInstancia chooses the constructor from the owner's type, and jbInit
 * builds a two-row GridBagLayout with the label above the field. The caller preloads the dialog
 * with setQuantidade and setDescricaoMaterial, shows it, then reads the number back through
 * getQuantidade.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SolicitarQtdeMaterial extends JDialog {

    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JPanel panelTopo = new JPanel(new GridBagLayout());
    private JButton buttonSalvar = new JButton("Salvar");
    private TTextField textQuantidade = new TTextField(8, TTextField.DECIMAL, 4);
    private JLabel label = new JLabel("Quantidade");

    /**
     * Returns null for an owner that is neither a Frame nor a Dialog, so callers must check the
     * result.
     */
    public static SolicitarQtdeMaterial novaInstancia(Object pai) {
        if (pai instanceof Frame) {
            return new SolicitarQtdeMaterial((Frame) pai);
        } else if (pai instanceof Dialog) {
            return new SolicitarQtdeMaterial((Dialog) pai);
        } else {
            return null;
        }
    }

    public SolicitarQtdeMaterial(Frame owner) {
        super(owner, "Quantidade");
        try {
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
        }
    }

    public SolicitarQtdeMaterial(Dialog owner) {
        super(owner, "Quantidade");
        try {
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
        }
    }

    private void jbInit() throws Exception {
        setLayout(new BorderLayout());
        setSize(150, 115);
        setLocationRelativeTo(getParent());
        setModal(true);
        setResizable(false);
        // The title-bar close does nothing, so the only exit is Salvar with an accepted quantity.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        add(panelBotoes, BorderLayout.SOUTH);
        add(panelTopo, BorderLayout.CENTER);
        panelBotoes.add(buttonSalvar);
        panelTopo.add(label);
        panelTopo.add(textQuantidade);
        buttonSalvar.setMnemonic('S');
        // One constraints object is changed between adds: both rows sit in column 0, fill
        // horizontally and take all extra width, with the label at row 0 and the field at row 1.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panelTopo.add(label, c);
        c.gridy++;
        // Fixed preferred and minimum sizes keep the field at 100 by 20 px inside its grid cell.
        textQuantidade.setPreferredSize(new Dimension(100, 20));
        textQuantidade.setMinimumSize(new Dimension(100, 20));
        panelTopo.add(textQuantidade, c);
        c.gridy++;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;

        Funcoes.montaEnter(panelTopo);
        Funcoes.montaEnter(panelBotoes);
        // Each showing selects and focuses the field text, so typing replaces the preloaded
        // quantity.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                textQuantidade.selectAll();
                textQuantidade.grabFocus();
            }
        });
        buttonSalvar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Accepted input hides the dialog and releases the blocked caller; rejected input
                // shows an error and keeps focus in the field.
                if (Funcoes.isNumeric(textQuantidade.getText())) {
                    setVisible(false);
                } else {
                    Funcoes.mensagem(SolicitarQtdeMaterial.this, "Quantidade inválida", Funcoes.MENSAGEM_ERRO);
                    textQuantidade.grabFocus();
                }
            }
        });
    }

    public double getQuantidade() {
        // The text is passed through Funcoes.limpaDecimal before parsing; any result that
        // Double.parseDouble rejects throws NumberFormatException.
        return Double.parseDouble(Funcoes.limpaDecimal(textQuantidade.getText()));
    }

    public void setQuantidade(double quantidade) {
        // Formats the number with the field's own decimal mask before display.
        textQuantidade.setText(Funcoes.formataDecimal(textQuantidade.getMaskDecimal(), quantidade));
    }

    public void setDescricaoMaterial(String descricao) {
        // Replaces the whole label text, so repeated calls do not pile up descriptions.
        label.setText("Quantidade para " + descricao);
    }
}
