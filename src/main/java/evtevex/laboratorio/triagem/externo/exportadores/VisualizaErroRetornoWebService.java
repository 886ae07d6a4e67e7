/*
 * Shows a web-service error in a dialog, with the error XML in an upper panel and the detail XML
 * in a hidden panel that a Detalhes button opens and closes. The static factory picks a
 * constructor by owner type. Both constructors call montaJanela, which builds the window and shows
 * it. Afterwards the caller reads isGerarArquivo to learn whether the cancel button, relabelled
 * Gerar arquivo, was pressed.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class VisualizaErroRetornoWebService extends AbstractDialogoOKCancelar implements ActionListener {

    private javax.swing.JPanel jPanelMensagem = null;
    private javax.swing.JPanel jPanelDetalhes = null;
    private JButton buttonDetalhes = new JButton("Detalhes >>");
    /**
     * Set only by the Gerar arquivo branch of actionPerformed and stays false otherwise.
     */
    private boolean gerarArquivo = false;

    /**
     * Returns null for an owner that is neither a Dialog nor a JFrame. Because montaJanela ends
     * with setVisible(true), the dialog has already been shown by the time this returns.
     */
    public static VisualizaErroRetornoWebService novaInstancia(Object pai, String titulo,
            ProcessaErroRetornoWebServiceLabExterno erroRetornoWebServiceLabExterno,
            boolean habilitarBotaoArquivo, String nomeWebService) {
        if (pai instanceof Dialog) {
            return new VisualizaErroRetornoWebService((Dialog) pai,
                    titulo, erroRetornoWebServiceLabExterno, habilitarBotaoArquivo, nomeWebService);
        } else if (pai instanceof JFrame) {
            return new VisualizaErroRetornoWebService((Frame) pai,
                    titulo, erroRetornoWebServiceLabExterno, habilitarBotaoArquivo, nomeWebService);
        }
        return null;
    }

    /**
     * The boolean arrives as ocultaBotaoArquivo but is used as the visibility of the Gerar arquivo
     * button, so true shows that button.
     */
    private VisualizaErroRetornoWebService(Dialog pai, String titulo,
            ProcessaErroRetornoWebServiceLabExterno erro, boolean ocultaBotaoArquivo,
            String nomeWebService) {
        super(pai, titulo);
        montaJanela(erro, ocultaBotaoArquivo, nomeWebService);
    }

    private VisualizaErroRetornoWebService(Frame pai, String titulo,
            ProcessaErroRetornoWebServiceLabExterno erro, boolean ocultaBotaoArquivo,
            String nomeWebService) {
        super(pai, titulo);
        montaJanela(erro, ocultaBotaoArquivo, nomeWebService);
    }

    private void montaJanela(ProcessaErroRetornoWebServiceLabExterno erroRetornoWebServiceLabExterno,
            boolean habilitarBotaoArquivo, String nomeWebService) {
        // Detalhes is added next to the superclass's buttons, and the superclass cancel button is
        // reused as Gerar arquivo, shown only when the flag allows it.
        super.getPanelBotoesDireita().add(buttonDetalhes);

        super.getBotaoCancelar().setText("Gerar arquivo");
        super.getBotaoCancelar().setVisible(habilitarBotaoArquivo);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 0;
        c.insets = new Insets(1, 1, 1, 0);
        c.fill = GridBagConstraints.WEST;
        jPanelMensagem =
                ComponenteFactory.novoJPanelBorderLayout("Mensagem Recebida do WebService do " + nomeWebService, null, null, new JPanel(), null, null);
        jPanelDetalhes = ComponenteFactory.novoJPanelBorderLayout("Detalhes", null, null, new JPanel(), null, null);
        JTextArea textAreaMensagem = new JTextArea(erroRetornoWebServiceLabExterno.getXmlErro());
        JTextArea textAreaDetalhe = new JTextArea(erroRetornoWebServiceLabExterno.getXmlDetalhe());
        jPanelMensagem.setPreferredSize(new Dimension(595, 135));
        jPanelDetalhes.setPreferredSize(new Dimension(595, 200));
        // textareas somente leitura
        textAreaMensagem.setEditable(false);
        textAreaDetalhe.setEditable(false);
        //adiconado jtextaras no panel
        jPanelMensagem.add(new JScrollPane(textAreaMensagem));
        jPanelDetalhes.add(new JScrollPane(textAreaDetalhe));
        //adicionado o painels no janela.
        super.getPanelCentral().add(jPanelMensagem);
        // The button panel is taken from its place and re-added at the top of a new south panel,
        // with the details panel beneath it. This is why opening the details grows the window
        // downward, under the buttons.
        JPanel panelBotoes = getPanelBotoesDireita();
        super.remove(panelBotoes);
        JPanel panelAux = new JPanel(new BorderLayout());
        getContentPane().add(panelAux, BorderLayout.SOUTH);
        panelAux.add(jPanelDetalhes, BorderLayout.SOUTH);
        panelAux.add(panelBotoes, BorderLayout.NORTH);
        // The details start hidden, matching the Detalhes >> label and the short initial size.
        jPanelDetalhes.setVisible(false);

        buttonDetalhes.addActionListener(this);
        buttonDetalhes.setMnemonic('D');
        buttonCancelar.setMnemonic('G');
        setSize(new Dimension(617, 225));
        ScreenUtil.centralizar(VisualizaErroRetornoWebService.this);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setVisible(true);

    }

    public void actionPerformed(ActionEvent e) {
        // Gerar arquivo sets the flag before acaoCancelar and dispose, so isGerarArquivo is true
        // once the dialog is gone.
        if (e.getSource().equals(buttonCancelar)) {
            gerarArquivo = true;
            acaoCancelar();
            dispose();
        } else if (e.getSource().equals(buttonDetalhes)) {
            // Flips the details panel, then sets the height to 430 pixels when it is shown or 230
            // when it is hidden, and changes the arrow in the button label to match.
            jPanelDetalhes.setVisible(!jPanelDetalhes.isVisible());
            if (jPanelDetalhes.isVisible()) {
                buttonDetalhes.setText("Detalhes <<");
                setSize(new Dimension(617, 430));
            } else {
                buttonDetalhes.setText("Detalhes >>");
                setSize(new Dimension(617, 230));
            }
        } else {
            // Events from any other source go to the superclass handling.
            super.actionPerformed(e);
        }
    }

    public boolean isGerarArquivo() {
        return gerarArquivo;
    }
}
