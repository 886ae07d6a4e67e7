/*
 * Pending tab for the CM 200 that replaces the result-fetch action. When the first port's listener
 * is the CM 200 InterfaceListener, one of two paths runs, chosen by its configuration. One asks
 * for results of every listed requisition by ID, after the user confirms. The other opens a modal
 * dialog to pick a start and end date and time, and asks for results in that period. The dialog
 * stores its dates and an ok flag, which the caller reads after setVisible returns. This works
 * because the dialog is modal and blocks until it hides itself.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cm200;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class AbaPendente extends AbaDefaultPendentes {

    public AbaPendente(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
    }

    @Override
    protected void acaoBotaoResultado() {

        // Only the first port configuration is checked, so the list must not be empty. Any other
        // listener type makes the button do nothing.
        if (getConfiguracoesPorta().get(0).getInterfacementoListener() instanceof InterfaceListener) {

            InterfaceListener ial = (InterfaceListener) getConfiguracoesPorta().get(0).getInterfacementoListener();

            // With individual search on, every row is sent by ID and no period is asked for.
            if (ial.getConfiguracao().getBuscarResultadosIndividuais()) {
               if (tabelaExames.getRowCount() > 0) {
                   if (Funcoes.mensagem(null, "Confirma busca de resultados?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                       List<String> requisicoes = new ArrayList<String>();
                       // Every row in the table is included, whatever is selected.
                       for (int row = 0; row < tabelaExames.getRowCount(); row++) {
                           String req_codigo = (String) tabelaExames.getValueAt(row,getColIndice("Código"));
                           String rec_codigo = (String) tabelaExames.getValueAt(row,getColIndice("Tubo"));
                           rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
                           // The ID keeps the branch prefix and appends the zero-padded tube. For
                           // example, code "0112345" with tube "3" and 2 tube digits gives
                           // "011234503".
                           req_codigo += rec_codigo;
                           requisicoes.add(req_codigo);
                       }
                       ial.buscarResultadosIndividuais(requisicoes);
                   }
               }
            } else {
                // setVisible blocks here because the dialog is modal, so isOk and the dates are
                // final when it returns.
                TelaBuscaResultado telaBuscaResultado = new TelaBuscaResultado(this);
                telaBuscaResultado.setVisible(true);
                if (telaBuscaResultado.isOk())
                    ial.buscarResultados(telaBuscaResultado.getInicio(),telaBuscaResultado.getFim());
            }
        }

    }

    /**
     * Modal period picker. It is hidden, not disposed, by OK and Cancel so that its results can
     * still be read.
     */
    private class TelaBuscaResultado extends JDialog implements ActionListener {

        /**
         * inicio and fim are set only when OK is pressed with valid fields, and stay null
         * otherwise.
         */
        private Date inicio;
        private Date fim;
        private boolean ok = false;

        private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        private JPanel panelCentro = new JPanel(new GridBagLayout());

        private JButton buttonOk = ComponenteFactory.novoJButton("OK", this);
        private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", this);

        /**
         * Small buttons that open a date picker for the text field next to them.
         */
        private JButton buttonDataIni = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
        private JButton buttonDataFin = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);

        private TTextField textDataIni = new TTextField(10, TTextField.DATA);
        private TTextField textDataFin = new TTextField(10, TTextField.DATA);

        private TTextField textHoraIni = new TTextField(5, TTextField.HORA);
        private TTextField textHoraFin = new TTextField(5, TTextField.HORA);

        /**
         * The layout is a two-row grid, start and end, each row holding a label, a date field, a
         * picker button, an hour label and an hour field.
         */
        public TelaBuscaResultado(JPanel pai) {
            setTitle("Solicitar Resultado");
            setLayout(new BorderLayout());
            setLocationRelativeTo(pai);
            setModal(true);

            buttonOk.setMnemonic('K');
            buttonCancelar.setMnemonic('C');

            panelBotoes.add(buttonOk);
            panelBotoes.add(buttonCancelar);

            textDataIni.setPreferredSize(new Dimension(100, 20));
            textDataFin.setPreferredSize(new Dimension(100, 20));
            textHoraIni.setPreferredSize(new Dimension(80, 20));
            textHoraFin.setPreferredSize(new Dimension(80, 20));

            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(1, 1, 1, 1);

            c.gridx = 0;
            c.gridy = 0;
            panelCentro.add(new JLabel("Início:"), c);
            c.gridx = 1;
            c.gridy = 0;
            panelCentro.add(textDataIni, c);
            c.gridx = 2;
            c.gridy = 0;
            panelCentro.add(buttonDataIni, c);
            c.gridx = 3;
            c.gridy = 0;
            panelCentro.add(new JLabel("hora:"), c);
            c.gridx = 4;
            c.gridy = 0;
            panelCentro.add(textHoraIni, c);

            c.gridx = 0;
            c.gridy = 1;
            panelCentro.add(new JLabel("Fim:"), c);
            c.gridx = 1;
            c.gridy = 1;
            panelCentro.add(textDataFin, c);
            c.gridx = 2;
            c.gridy = 1;
            panelCentro.add(buttonDataFin, c);
            c.gridx = 3;
            c.gridy = 1;
            panelCentro.add(new JLabel("hora:"), c);
            c.gridx = 4;
            c.gridy = 1;
            panelCentro.add(textHoraFin, c);

            add(panelCentro, BorderLayout.CENTER);
            add(panelBotoes, BorderLayout.SOUTH);

            Funcoes.montaEnter(panelCentro);
            Funcoes.montaEnter(panelBotoes);

            // F2 opens the picker for whichever date field has focus. It does nothing when focus
            // is on an hour field.
            ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true), "F2", new AbstractAction() {

                public void actionPerformed(ActionEvent e) {
                    if (textDataIni.hasFocus())
                        Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel) buttonDataIni.getParent(),true);
                    else if (textDataFin.hasFocus())
                        Funcoes.mostraData(textDataFin, buttonDataFin, (JPanel) buttonDataFin.getParent(),true);
                }
            });

            // The period defaults to the whole of the current day, from 00:00 to 23:59.
            String dataAtual = Funcoes.formataData(new Date());
            textDataIni.setText(dataAtual);
            textDataFin.setText(dataAtual);
            textHoraIni.setText("00:00");
            textHoraFin.setText("23:59");

            pack();
        }

        public Date getInicio() {
            return inicio;
        }

        public Date getFim() {
            return fim;
        }

        public boolean isOk() {
            return ok;
        }

        public void actionPerformed(ActionEvent e) {

            Object o = e.getSource();

            if (o == buttonOk) {

                // All four fields must be valid. The start and end are not compared with each
                // other here.
                if (Funcoes.verificaData(textDataIni.getText()) &&
                    Funcoes.verificaData(textDataFin.getText()) &&
                    Funcoes.verificaHora(textHoraIni.getText()) &&
                    Funcoes.verificaHora(textHoraFin.getText())) {

                    // Date and hour are joined into one string and parsed with the pattern
                    // "dd/MM/yyyy HH:mm".
                    inicio = Funcoes.getData("dd/MM/yyyy HH:mm", textDataIni.getText() + " " + textHoraIni.getText());
                    fim = Funcoes.getData("dd/MM/yyyy HH:mm", textDataFin.getText() + " " + textHoraFin.getText());
                    ok = true;
                } else {
                    // An invalid period clears ok and shows a warning. The dialog still closes
                    // below, so the caller does not search and the user must open it again.
                    ok = false;
                    Funcoes.mensagem(this, "Período inválido", JOptionPane.WARNING_MESSAGE);
                }

                setVisible(false);

            } else if (o == buttonDataIni) {

                Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel) buttonDataIni.getParent(),true);

            } else if (o == buttonDataFin) {

                Funcoes.mostraData(textDataFin, buttonDataFin, (JPanel) buttonDataFin.getParent(),true);

            } else if (o == buttonCancelar) {

                // Cancel leaves inicio and fim as they were and reports no selection through ok.
                ok = false;
                setVisible(false);

            }
        }
    }
}
