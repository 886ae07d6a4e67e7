/*
 * Shows a modal dialog that hosts a Digitacao field panel, so a user can answer or just view the
 * questions for an exam. Callers load content with setInstrucoes or setPerguntas before showing
 * it. Since the dialog is modal, setVisible(true) blocks until the Fechar button or a Digitacao
 * save or close action hides it. After that, getSalvarPressionado and getPergunta report the
 * outcome. The visualizar flag, fixed at construction, switches between an editable form with
 * Enter navigation and a read-only view that shows only the Fechar button.
 */
package evtevex.comum.informacao;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.digitacao.componente.ComponenteDigitacao;
import evtevex.laboratorio.digitacao.evento.DigitacaoEvento;
import evtevex.laboratorio.digitacao.evento.DigitacaoListener;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class InfoPerguntaExame extends JDialog implements DisposeListener {

    protected JPanel pBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    protected JButton btnFechar = new JButton("Fechar");

    /**
     * Set to null after a save that passes the completeness check, so each later use in this class
     * checks it for null first.
     */
    protected Digitacao digitacao = new Digitacao();
    /**
     * Becomes true only when a save passes the completeness check; Fechar, the panel's close
     * action and a failed save all leave it false.
     */
    protected boolean salvarPressionado = false;
    protected boolean visualizar = false;

    /**
     * Kept across calls and written only by contemResposta, so a value captured by an earlier
     * setPerguntas call stays in place until it is overwritten.
     */
    protected String xmlPergunta = "";
    /**
     * Assigned on every save attempt before completeness is checked, so an incomplete answer is
     * still stored here even though the dialog stays open.
     */
    protected String digitado = "";

    public InfoPerguntaExame(Frame owner, boolean visualizar, String titulo) {
        super(owner, titulo);

        // Only the Frame constructor registers with Laboratorio for dispose notification; dialogs
        // owned by a Dialog are not registered.
        if (owner instanceof Laboratorio) {
            ((Laboratorio) owner).addDisposeListener(this);
        }

        this.visualizar = visualizar;

        try {
            // jbInit is public and called from the constructor, so a subclass override runs
            // instead of this one before the subclass body executes. A failure is shown to the
            // user, and the dialog is still built.
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
        }
    }

    public InfoPerguntaExame(Dialog owner, boolean visualizar, String titulo) {
        super(owner, titulo);

        this.visualizar = visualizar;

        try {
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
        }
    }

    public void setInstrucoes(String instrucoes, HashMap<String, Object> dados) {
        // Wraps the instructions and data in a Resultado and loads its rendered result, then sizes
        // the dialog to its preferred size and centres it on the owner.
        digitacao.carregarCampos((new Resultado(instrucoes, dados)).getResultado());
        pack();
        setSize(getPreferredSize());
        setLocationRelativeTo(getParent());

        if (!visualizar) {
            digitacao.setFocoPrimeiroCampo();
        }
    }

    /**
     * Hides the panel's own close button, then loads the questions; the flag !visualizar is passed
     * through, so loading depends on whether the dialog is editable.
     */
    public void setPerguntas(String perguntas, HashMap<String, Object> dados) {
        digitacao.exibirBotaoFechar(false);
        digitacao.carregarCampos(perguntas, dados, null, null, null, null, !visualizar, 1, null, null);

        if (visualizar) {
            // In view mode, contemResposta hides empty answer fields; when it returns non-empty
            // text, the panel is reloaded from that text and the print checkbox is hidden.
            if (!Funcoes.textoVazio(contemResposta(digitacao.getResultadoDigitacao()))) {
                digitacao.carregarCampos(xmlPergunta, dados, null, null, null, null, !visualizar, 1, null, null);
                //exibe as respostas apenas
                digitacao.exibirCheckBoxImprimir(false);
            }
        }

        pack();
        setSize(getPreferredSize());
        setLocationRelativeTo(getParent());

        if (!visualizar) {
            digitacao.setFocoPrimeiroCampo();
        }
    }

    /**
     * Scans the loaded components, hides each ComponenteDigitacao reporting vazio(), and records
     * the Resultado's text whenever at least one is hidden. If nothing is hidden, it returns the
     * earlier xmlPergunta, which is "" on first use.
     */
    private String contemResposta(Resultado resultado) {
        if (resultado != null) {
            for (Component d : resultado.getComponentes()) {
                if (d instanceof ComponenteDigitacao) {
                    if (((ComponenteDigitacao) d).vazio()) {
                        d.setVisible(false);

                        xmlPergunta = resultado.getResultado();
                    }
                }
            }
        }
        return xmlPergunta;
    }

    public void jbInit() throws Exception {
        setModal(true);
        setLayout(new BorderLayout());
        // The window's close button does nothing, so the dialog can only be dismissed through
        // Fechar or the Digitacao actions, each of which sets salvarPressionado.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        ScreenUtil.centralizar(this);

        getContentPane().add(pBotoes, java.awt.BorderLayout.SOUTH);
        getContentPane().add(digitacao, BorderLayout.CENTER);

        if (!visualizar) {
            digitacao.exibirCheckBoxImprimir(false);

            digitacao.exibirBotaoFechar(true);
            // Bound to the Enter key release while focus is anywhere inside the panel: a focused
            // button is clicked, and otherwise focus moves to the next field.
            digitacao.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "enter");
            digitacao.getActionMap().put("enter", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Component owner = FocusManager.getCurrentManager().getFocusOwner();
                    if (owner instanceof JButton) {
                        ((JButton) owner).doClick();
                    } else {
                        digitacao.setFocoProximo();
                    }
                }
            });
        }

        //MONTA BOTOES
        pBotoes.add(btnFechar);

        Funcoes.montaEnter(pBotoes);
        btnFechar.setMnemonic('F');
        // The bottom button bar is shown only in view mode; in edit mode the panel's own close
        // button takes its place.
        pBotoes.setVisible(visualizar);

        btnFechar.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                salvarPressionado = false;
                setVisible(false);
            }
        });

        digitacao.addDigitacaoListener(new DigitacaoListener() {

            @Override
            public void acaoSalvar(DigitacaoEvento e) {
                salvarPressionado = true;

                if (digitacao != null) {
                    // Captures the typed result before validation, then checks completeness; when
                    // a field is missing, the flag is reset, the missing field is named in a
                    // warning, and the dialog stays open for correction.
                    digitado = digitacao.getResultado();
                    //AVISA AO USUARIO DE RESULTADO INCOMPLETO
                    if (!digitacao.resultadoCompleto(false)) {
                        salvarPressionado = false;

                        Funcoes.mensagem(InfoPerguntaExame.this, "Valor do campo " + digitacao.getResultadoDigitacao().getNomeCampoSemResultado() + " não informado.", JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                }

                if (digitacao != null) {
                    // Dropping the panel reference marks the answer as accepted, so
                    // isResultadoCompleto returns true and componentShown skips focusing.
                    digitacao = null;
                }
                setVisible(false);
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

        //primeiro campo recebe o foco
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                // Each time the dialog is shown, focus goes to the first field unless a successful
                // save has already cleared the panel.
                if (digitacao != null) {
                    digitacao.setFocoPrimeiroCampo();
                }
            }
        });
    }

    public boolean getSalvarPressionado() {
        return salvarPressionado;
    }

    public void setExame(String codigo, String descricao) {
        // Appends to the current title, so repeated calls pile up: "Perguntas" with codigo "GLI"
        // and descricao "Glicose" becomes "Perguntas - [GLI] Glicose".
        setTitle(getTitle() + " - [" + codigo + "] " + descricao);
    }

    public String getPergunta() {
        return digitado;
    }

    public boolean isResultadoCompleto() {
        // A null panel means a save already passed validation, so it counts as complete.
        if (digitacao == null) {
            return true;
        }
        return digitacao.resultadoCompleto(false);
    }
}
