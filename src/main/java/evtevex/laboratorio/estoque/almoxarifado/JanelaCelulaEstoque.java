/*
 * A modal dialog that lets the user pick one stock cell of the default branch
 * (`Variaveis.filialPadrao`) from a combo box, then reports the pick after it closes. The
 * constructor loads the cells first, because that step creates `comboCelulas`, and only then lays
 * out the screen. Pressing OK stores the selected item in `retorno` and hides the dialog. Because
 * the dialog is modal, a caller's `setVisible(true)` returns only after that, and the caller then
 * reads the pick through `getOk`.
 */
package evtevex.laboratorio.estoque.almoxarifado;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.service.estoque.CelulaEstoqueService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

class JanelaCelulaEstoque
extends JDialog implements ActionListener {
    JLabel labelCelulas = new JLabel("Selecione a célula de estoque");
    JButton buttonOk = new JButton("Ok");

    /**
     * Stays null until `carregaCelulasEstoque` builds it, so nothing may touch it before that
     * call.
     */
    JComboBox comboCelulas = null;

    /**
     * Null unless OK was pressed, or when the combo had nothing to select.
     */
    CelulaEstoqueVO retorno = null;


    public JanelaCelulaEstoque(Window owner) {
        super(owner);

        setModal(true);
        setTitle("Células de estoque");
        setResizable(false);
        setSize(new Dimension(300, 110));

        // This must come before `montaTela`, which calls methods on `comboCelulas` and would throw
        // `NullPointerException` if it still held null.
        carregaCelulasEstoque();
        montaTela();

        Funcoes.montaEnter((JComponent) getContentPane());

        ScreenUtil.centralizar(this);

        ScreenUtil.requisitarFoco(comboCelulas);
    }
    private void montaTela() {
        JPanel panel = (JPanel) getContentPane();
        panel.setLayout(new BorderLayout());

        buttonOk.setMnemonic('O');

        JPanel panelBotao = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelBotao.add(buttonOk);

        // The preferred width is tiny on purpose: the `GridBag` cell uses HORIZONTAL fill with
        // `weightx` 1, so the combo is stretched to the dialog's width.
        comboCelulas.setPreferredSize(new Dimension(20, 20));
        comboCelulas.setMinimumSize(new Dimension(20, 20));

        JPanel panelCentral = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1D;
        c.weighty = 0D;

        panelCentral.add(labelCelulas, c);
        c.gridy++;
        panelCentral.add(comboCelulas, c);

        panel.add(panelCentral, BorderLayout.CENTER);
        panel.add(panelBotao, BorderLayout.SOUTH);

        buttonOk.addActionListener(this);
    }
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonOk) {
            // When the combo is empty (the load failed or the branch has no cells),
            // `getSelectedItem` gives null, so `getOk` returns null even after OK.
            retorno = (CelulaEstoqueVO) comboCelulas.getSelectedItem();
            setVisible(false);
        }
    }
    public CelulaEstoqueVO getOk() {
        return retorno;
    }

    /**
     * A `ThreadDaoException` is reported to the user and then swallowed, so the dialog still
     * opens, just with an empty combo.
     */
    private void carregaCelulasEstoque() {
        ArrayList<CelulaEstoqueVO> celulas = null;

        try {
            celulas = new CelulaEstoqueService().getTodasCelulasFilialVO(Variaveis.filialPadrao);
        } catch (ThreadDaoException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                    "Não foi possível carregar dados das células de estoque.\n" + e.getMessage(),
                    e.getStackTrace());
        }

        if (celulas != null) {
            comboCelulas = new JComboBox(celulas.toArray());
        } else {
            comboCelulas = new JComboBox();
        }
    }
}
