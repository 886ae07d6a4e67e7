/*
 * Provides the same modal question dialog as InfoPerguntaExame, but with its own setup routine.
 * The superclass constructor calls that routine, so this version builds the layout, key bindings
 * and listeners in place of the inherited one. Saving stores getResultadoPergunta instead of
 * getResultado, and the incomplete-answer warning is parented to Laboratorio.getInstancia() rather
 * than to this dialog. Sizing, loading and the result getters all come from InfoPerguntaExame.
 */
package evtevex.comum.informacao;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.evento.DigitacaoEvento;
import evtevex.laboratorio.digitacao.evento.DigitacaoListener;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * A classe eh uma copia da InfoPerguntaExame com a alteracao do metodo
 * jbInit(), onde esta o metodo de capturar o resultado da digitacao.
 */
public class InfoPerguntaExameRequisicao extends InfoPerguntaExame {

    public InfoPerguntaExameRequisicao(Dialog owner, boolean visualizar, String titulo) {
        super(owner, visualizar, titulo);
    }

    public InfoPerguntaExameRequisicao(Frame owner, boolean visualizar, String titulo) {
        super(owner, visualizar, titulo);
    }

    /**
     * Runs from the superclass constructor through dynamic dispatch and never calls super.jbInit,
     * so the listeners and Enter binding are registered once, not twice.
     */
    @Override
    public void jbInit() throws Exception {
        setModal(true);
        setLayout(new BorderLayout());
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        ScreenUtil.centralizar(this);

        getContentPane().add(pBotoes, java.awt.BorderLayout.SOUTH);
        getContentPane().add(digitacao, BorderLayout.CENTER);

        // Enter on key release clicks a focused button or moves to the next field, and only in
        // edit mode.
        if (!visualizar) {
            digitacao.exibirCheckBoxImprimir(false);

            digitacao.exibirBotaoFechar(true);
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
        // The Fechar bar is visible only in view mode.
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
                    // Stores the question-form result rather than the full typed result; it is
                    // assigned before validation, so getPergunta returns it even when the save is
                    // rejected.
                    digitado = digitacao.getResultadoPergunta();
                    //AVISA AO USUARIO DE RESULTADO INCOMPLETO
                    if (!digitacao.resultadoCompleto(false)) {
                        salvarPressionado = false;

                        // The warning's parent is the application's Laboratorio instance, not this
                        // dialog.
                        Funcoes.mensagem(Laboratorio.getInstancia(), "Valor do campo " + digitacao.getResultadoDigitacao().getNomeCampoSemResultado() + " não informado.", JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                }

                if (digitacao != null) {
                    // Clearing the panel after a valid save makes isResultadoCompleto return true
                    // and stops componentShown from refocusing.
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
                // The close action counts as not saved and only hides the dialog; it does not
                // dispose of it.
                setVisible(false);
            }
        });

        //primeiro campo recebe o foco
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                if (digitacao != null) {
                    digitacao.setFocoPrimeiroCampo();
                }
            }
        });
    }
}
