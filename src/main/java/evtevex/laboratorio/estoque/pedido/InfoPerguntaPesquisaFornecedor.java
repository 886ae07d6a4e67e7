/*
 * Shows a modal dialog around a Digitacao form, loaded either with instructions or with questions
 * plus data, and collects the typed answer. A setter fills the form, sizes and places the dialog
 * and focuses the first field. Because the dialog is modal, showing it blocks until one of the
 * handlers hides it. A save stores the form's result in digitado, sets salvarPressionado and drops
 * the Digitacao reference, while Fechar or the form's close action clear the flag. The outcome is
 * then read through getSalvarPressionado, getPergunta and getValorInstrucao.
 */
package evtevex.laboratorio.estoque.pedido;

import evtevex.comum.Acesso;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.digitacao.evento.DigitacaoEvento;
import evtevex.laboratorio.digitacao.evento.DigitacaoListener;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

public class InfoPerguntaPesquisaFornecedor extends JDialog implements DisposeListener {

    private JPanel pBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JButton btnFechar = new JButton("Fechar");
    private Digitacao digitacao = new Digitacao();
    /**
     * True only after a save that passed the permission or completeness check; both close paths
     * set it back to false.
     */
    private boolean salvarPressionado = false;
    /**
     * View mode shows the Fechar panel. It skips the Enter binding, the print-checkbox and
     * Cancelar setup, and the first-field focus in the setters.
     */
    private boolean visualizar = false;
    /**
     * Stays empty unless a save succeeds, so getPergunta returns "" after a cancel or close.
     */
    private String digitado = "";
    private String valorInstrucao;
    private JScrollPane scrollPane = new JScrollPane();
    private JPanel panelPergunta = new JPanel(new BorderLayout());

    public InfoPerguntaPesquisaFornecedor(Frame owner, boolean visualizar, String titulo) {
        super(owner, titulo);

        // Only a Laboratorio owner gets this dialog registered as a DisposeListener; the
        // Dialog-owner constructor registers nothing.
        if (owner instanceof Laboratorio)
            ((Laboratorio) owner).addDisposeListener(this);

        this.visualizar = visualizar;

        // A failure in jbInit is shown to the user instead of thrown, and the constructor still
        // returns.
        try {
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
        }
    }

    public InfoPerguntaPesquisaFornecedor(Dialog owner, boolean visualizar, String titulo) {
        super(owner, titulo);

        this.visualizar = visualizar;

        try {
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Must be called before any save, because a save sets digitacao to null; the same holds for
     * setPerguntas.
     */
    public void setInstrucoes(String instrucoes) {
        // The instruction string is wrapped in a Resultado with no data, and the string it yields
        // is loaded. The dialog is then fixed at its preferred size, whereas setPerguntas uses
        // that size as the minimum.
        digitacao.carregarCampos(new Resultado(instrucoes, null).getResultado());
        pack();
        this.setSize(this.getPreferredSize());
        setLocationRelativeTo(getParent());
        valorInstrucao = instrucoes;

        if (!visualizar)
            digitacao.setFocoPrimeiroCampo();
    }

    public void setPerguntas(String perguntas, HashMap<String, Object> dados) {
        digitacao.carregarCampos(perguntas, dados);
        pack();
        this.setMinimumSize(this.getPreferredSize());
        setLocationRelativeTo(getParent());
        valorInstrucao = perguntas;

        if (!visualizar)
            digitacao.setFocoPrimeiroCampo();

        // Revalidate after loading, then pack again so the dialog takes the size of the newly
        // laid-out fields.
        panelPergunta.repaint();
        panelPergunta.revalidate();

        pack();
    }

    public void jbInit() throws Exception {
        // Modal, so setVisible(true) returns only after a handler below hides the dialog.
        setModal(true);
        getContentPane().setLayout(new BorderLayout());
        this.setMinimumSize(new Dimension(300, 200));
        this.setMaximumSize(new Dimension(400, 300));
        this.setPreferredSize(new Dimension(400, 300));
        // The window's close button does nothing; the dialog closes only through Fechar, the
        // form's close action or a successful save.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        ScreenUtil.centralizar(this);
        panelPergunta.setMinimumSize(new Dimension(400, 300));
        getContentPane().add(pBotoes, BorderLayout.SOUTH);
        panelPergunta.add(digitacao, BorderLayout.CENTER);
        scrollPane.setViewportView(panelPergunta);
        getContentPane().add(panelPergunta, BorderLayout.CENTER);

        if (!visualizar) {
            digitacao.exibirCheckBoxImprimir(false);

            // Users with the cancel permission get the form's close button, relabelled Cancelar.
            if (Acesso.getAcesso(NotaFiscalEntrada.getAcessoCancelarPesquisaFornecedor())) {
                digitacao.alterarNomeBotaoFechar("Cancelar");
                digitacao.exibirBotaoFechar(true);
            }

            // The true flag binds Enter on key release, for any focused component inside the form.
            digitacao.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "enter");

            digitacao.getActionMap().put(
                    "enter",
                    new AbstractAction() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Enter clicks a focused button; on any other component it moves focus
                            // to the next field.
                            Component owner = FocusManager.getCurrentManager()
                                    .getFocusOwner();
                            if (owner instanceof JButton) {
                                ((JButton) owner).doClick();
                            } else {
                                digitacao.setFocoProximo();
                            }
                        }
                    });
        }

        pBotoes.add(btnFechar);
        Funcoes.montaEnter(pBotoes);
        btnFechar.setMnemonic('F');
        // The Fechar panel shows only in view mode; in edit mode the form's own buttons close the
        // dialog.
        pBotoes.setVisible(visualizar);

        btnFechar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                salvarPressionado = false;
                setVisible(false);
            }
        });

        digitacao.addDigitacaoListener(new DigitacaoListener() {
            @Override
            public void acaoSalvar(DigitacaoEvento e) {
                // The cancel permission lets a save through even with empty fields; without it,
                // resultadoCompleto(false) must report the form complete.
                if (Acesso.getAcesso(NotaFiscalEntrada.getAcessoCancelarPesquisaFornecedor()) || digitacao.resultadoCompleto(false)) {
                    salvarPressionado = true;
                    if (digitacao != null)
                        digitado = digitacao.getResultado();

                    // From here on digitacao is null, which the componentShown handler checks for.
                    if (digitacao != null)
                        digitacao = null;

                    setVisible(false);
                } else {
                    Funcoes.mensagem(Laboratorio.getInstancia(), "Todos os campos deverão ser preenchidos.",
                            Funcoes.MENSAGEM_AVISO);
                }
            }

            @Override
            public void acaoSalvarParcial(DigitacaoEvento e) {
            }

            @Override
            @Deprecated
            public void acaoRemover(DigitacaoEvento e) {
            }

            @Override
            public void acaoImprimir(DigitacaoEvento e) {
            }

            @Override
            public void acaoFechar(DigitacaoEvento digitacaoEvento) {
                salvarPressionado = false;
                setVisible(false);
            }
        });

        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                // Focuses the first field each time the dialog appears, in view mode too, unless a
                // save already released the form.
                if (digitacao != null) {
                    digitacao.setFocoPrimeiroCampo();
                }
            }
        });
    }

    public boolean getSalvarPressionado() {
        return this.salvarPressionado;
    }

    public String getPergunta() {
        return this.digitado;
    }

    public String getValorInstrucao() {
        return this.valorInstrucao;
    }

}
