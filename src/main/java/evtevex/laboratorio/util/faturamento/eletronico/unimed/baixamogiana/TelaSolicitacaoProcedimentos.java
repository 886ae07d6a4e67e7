/*
 * Lets the user choose how to identify the patient for a procedure request: a typed Token, a via
 * number filled from the card-reading dialog, or no information. The three radio buttons are not
 * in a ButtonGroup; each listener deselects the other two, resets their fields and sets whether OK
 * ("Executar") is enabled. Token mode enables OK while the token field has text, via mode only
 * after a successful card read, and no-information mode at once. Callers read the outcome through
 * getToken, getNumVia, getTrilhas and isNaoEnviarInformacoes.
 */
package evtevex.laboratorio.util.faturamento.eletronico.unimed.baixamogiana;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TelaSolicitacaoProcedimentos extends AbstractDialogoOKCancelar {
    private static final String TITULO = "Solicitação de procedimentos";
    private static final int ALTURA = 260;
    private static final int LARGURA = 490;
    private static final int PADDING = 10;

    /**
     * Opção por Token
     */
    private TTextField textToken = new TTextField(100, TTextField.TEXTO);

    /**
     * Opção por número da via
     */
    private TTextField textNumVia = new TTextField(25, TTextField.TEXTO);

    /**
     * Seleção via opção por Token
     */
    private JRadioButton radioToken = new JRadioButton("Token:");

    /**
     * Seleção via opção por número da via
     */
    private JRadioButton radioVia = new JRadioButton("Via nº:");

    /**
     * Seleção via opção de não enviar informações
     */
    private JRadioButton radioNaoEnviarInformacao = new JRadioButton("Não enviar informação");

    /**
     * Botão de execução da leitura da carteirinha do paciente quando
     * a opção por "via" estiver selecionada
     */
    private JButton botaoLeituraCartao = ComponenteFactory.novoJButton("Ler carteirinha do paciente", this);
    /**
     * Wraps the message label so it can sit in the grid with extra height.
     */
    private JPanel panelMensagem = new JPanel(new BorderLayout());

    /**
     * Mensagens exibidas ao usuário
     */
    private JLabel labelMensagem = new JLabel("", SwingConstants.CENTER);

    /**
     * Empty until a card read succeeds; then it refers to the card dialog's own list of track 1
     * and track 2.
     */
    List<String> trilhas = new ArrayList<>();

    /**
     * Any owner that is not a Frame is cast to Dialog, so the owner must be one of the two.
     */
    public static TelaSolicitacaoProcedimentos novaInstancia(Object owner) {
        return owner instanceof Frame ? new TelaSolicitacaoProcedimentos((Frame) owner)
                                      : new TelaSolicitacaoProcedimentos((Dialog) owner);
    }

    /**
     * Unlike the Dialog-owned constructor, this one sets DO_NOTHING_ON_CLOSE.
     */
    private TelaSolicitacaoProcedimentos(Frame owner) {
        super(owner, TITULO);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        montaTela();
        setLocationRelativeTo(owner);
    }

    private TelaSolicitacaoProcedimentos(Dialog owner) {
        super(owner, TITULO);
        montaTela();
        setLocationRelativeTo(owner);
    }

    /**
     * Grid rows: token radio and field, via radio with via field and card button, no-information
     * radio, then the message panel across the width. Starts in via mode with the token field and
     * OK disabled.
     */
    private void montaTela() {
        setSize(new Dimension(LARGURA, ALTURA));
        setIconImage(ImagemUtils.carregaImagemEvtevex("icone64x64.png").getImage());
        setResizable(false);

        JPanel panelCentral = getPanelCentral();

        panelCentral.setLayout(new GridBagLayout());
        panelCentral.setBorder(BorderFactory.createTitledBorder(
                "Informe um Token ou os dados da carteirinha do paciente"));

        panelCentral.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(1, PADDING, 0, PADDING);
        panelCentral.add(radioToken, c);

        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(1, PADDING, 0, PADDING);
        c.weightx = 1;
        panelCentral.add(textToken, c);

        c.gridx = 0;
        c.gridy++;
        c.weightx = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(PADDING, PADDING, 0, PADDING);
        panelCentral.add(radioVia, c);

        // The gap spaces the via field from the button, which in CENTER takes the remaining width.
        BorderLayout layoutAux = new BorderLayout();
        layoutAux.setHgap(PADDING);
        JPanel panelAux = new JPanel(layoutAux);
        panelAux.add(textNumVia, BorderLayout.LINE_START);
        panelAux.add(botaoLeituraCartao, BorderLayout.CENTER);

        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.insets = new Insets(PADDING, PADDING, 0, PADDING);
        panelCentral.add(panelAux, c);

        c.gridx = 0;
        c.gridy++;
        c.weightx = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(PADDING, PADDING, 0, PADDING);
        panelCentral.add(radioNaoEnviarInformacao, c);

        labelMensagem.setMaximumSize(new Dimension(320, 10));
        labelMensagem.setPreferredSize(new Dimension(320, 10));
        Font fonteMensagem = new Font(labelMensagem.getFont().getFontName(), Font.BOLD, labelMensagem.getFont().getSize());
        labelMensagem.setFont(fonteMensagem);

        panelMensagem.add(labelMensagem, BorderLayout.CENTER);
        c.gridx = 0;
        c.gridy++;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The extra height leaves room for the two-line HTML message shown after a card read.
        c.ipady = 40;
        c.weightx = 0;
        c.gridwidth = 3;
        c.insets = new Insets(PADDING, PADDING, 0, PADDING);
        panelCentral.add(panelMensagem, c);

        getBotaoOK().setText("Executar");
        getBotaoOK().setEnabled(false);
        radioVia.setSelected(true);
        textToken.setEnabled(false);
        textToken.setToolTipText("Paciente deve fornecer o Token gerado no aplicativo da Unimed");
        textNumVia.setToolTipText("Número da via informado na Carteirinha do paciente");
        botaoLeituraCartao.setToolTipText("Clique aqui, em seguida passe a carteirinha no leitor magnético");
        // Not editable, so the via number can only come from the card dialog.
        textNumVia.setEditable(false);
        adicionarAcoes();
    }

    private void adicionarAcoes() {
        radioToken.addActionListener(event -> {
            // The isSelected check makes a click that deselects this button change nothing.
            if (radioToken.isSelected()) {
                textToken.setEnabled(true);
                textToken.requestFocus();
                labelMensagem.setText("O Token perde a validade após 30 minutos");
                botaoLeituraCartao.setEnabled(false);
                radioVia.setSelected(false);
                radioNaoEnviarInformacao.setSelected(false);
                textNumVia.setText("");
                textNumVia.setEnabled(false);
                // OK waits for the token document listener to see text.
                buttonOK.setEnabled(false);
            }
        });

        radioVia.addActionListener(event -> {
            if (radioVia.isSelected()) {
                textNumVia.setEnabled(true);
                botaoLeituraCartao.setEnabled(true);
                radioNaoEnviarInformacao.setSelected(false);
                textNumVia.requestFocus();
                labelMensagem.setText("");
                radioToken.setSelected(false);
                textToken.setText("");
                textToken.setEnabled(false);
                // OK waits for a successful card read in actionPerformed.
                buttonOK.setEnabled(false);
            }
        });

        radioNaoEnviarInformacao.addActionListener(event -> {
            if (radioNaoEnviarInformacao.isSelected()){
                textNumVia.setText("");
                textNumVia.setEnabled(false);
                botaoLeituraCartao.setEnabled(false);
                labelMensagem.setText("");
                radioToken.setSelected(false);
                radioVia.setSelected(false);
                textToken.setText("");
                textToken.setEnabled(false);
                // Must follow textToken.setText("") above, which fires the token document listener
                // and may disable OK.
                buttonOK.setEnabled(true);
            }
        });

        // Each of the three document events re-evaluates OK from whether Funcoes.textoVazio
        // reports the token field empty.
        textToken.getDocument().addDocumentListener(new DocumentListener() {
            @Override public void insertUpdate(DocumentEvent e) { getBotaoOK().setEnabled(!Funcoes.textoVazio(textToken)); }
            @Override public void removeUpdate(DocumentEvent e) { getBotaoOK().setEnabled(!Funcoes.textoVazio(textToken)); }
            @Override public void changedUpdate(DocumentEvent e) {
                getBotaoOK().setEnabled(!Funcoes.textoVazio(textToken));
            }
        });
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The card dialog is modal, so setVisible blocks until it closes and its results can be
        // read right after.
        if (e.getSource().equals(botaoLeituraCartao)) {
            TelaLeituraCarteirinha telaCarteirinha = new TelaLeituraCarteirinha(this);
            telaCarteirinha.setVisible(true);
            // A successful read yields two tracks and a non-empty via; size() > 1 already implies
            // non-empty.
            if (!telaCarteirinha.getTrilhas().isEmpty()
                && telaCarteirinha.getTrilhas().size() > 1
                && !Funcoes.textoVazio(telaCarteirinha.getVia())) {
                // Takes the dialog's list itself rather than a copy.
                trilhas = telaCarteirinha.getTrilhas();
                textNumVia.setText(telaCarteirinha.getVia());
                textNumVia.requestFocusInWindow();
                getBotaoOK().setEnabled(true);
                // HTML lets the label show the success text and track 1 on two lines.
                labelMensagem.setText( "<html>Leitura efetuada com sucesso!<br/>" +  telaCarteirinha.getTrilhas().get(0) + "</html>");
            }
        } else if (e.getSource().equals(getBotaoCancelar())) {
            System.out.println("[DEBUG] Botão 'Cancelar' pressionado.");
            // Runs the superclass cancel handling, then closes the dialog.
            acaoCancelar();
            dispose(); // <- Garante que a janela feche
        } else {
            // Other sources, such as OK, go to the superclass.
            super.actionPerformed(e);
        }
    }

    /**
     * Returns the field's text whatever mode is selected; choosing via or no-information mode
     * clears it.
     */
    public String getToken() {
        return textToken.getText();
    }

    /**
     * Empty unless a card read succeeded; choosing token or no-information mode clears it.
     */
    public String getNumVia() {
        return textNumVia.getText();
    }

    public boolean isNaoEnviarInformacoes() {
        return radioNaoEnviarInformacao.isSelected();
    }

    /**
     * Empty until a card read succeeds; switching modes does not clear it.
     */
    public List<String> getTrilhas() {
        return trilhas;
    }
}
