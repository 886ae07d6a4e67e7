/*
 * Modal dialog that asks for an initial and final date and hour before results are imported. It is
 * built with the labels, text fields and calendar buttons laid out in a grid. The initial date and
 * hour are prefilled from the user's last saved filter. The "Importar" button stays disabled until
 * all four fields hold text. Pressing it checks the day span between the two dates; only a span of
 * 0 to 6 days sets isOk and hides the dialog. Because the dialog is modal, the caller reads isOk()
 * and the four getters after setVisible returns.
 */
package evtevex.laboratorio.util.parsers.indlab.resultado;

import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Tela utilizada para capturar o período informado a partir ao qual serão importados os resultados
 */
public class InformaPeriodoImportacaoIndLab extends AbstractDialogoOKCancelar {
    /**
     * Title shared by both constructors and passed to the superclass.
     */
    private static final String TITULO = "Importação via Arquivo";

    private JLabel labelDataInicial = new JLabel("Data Inicial:");
    private JLabel labelDataFinal = new JLabel("Data Final:");
    private JLabel labelHoraInicial = new JLabel("Hora Inicial:");
    private JLabel labelHoraFinal = new JLabel("Hora Final:");
    /**
     * Date fields use width 10 with TTextField.DATA, and hour fields use width 5 with
     * TTextField.HORA; the getters return their raw text.
     */
    private TTextField textDataInicial = new TTextField(10, TTextField.DATA);
    private TTextField textDataFinal = new TTextField(10, TTextField.DATA);
    private TTextField textHoraInicial = new TTextField(5, TTextField.HORA);
    private TTextField textHoraFinal = new TTextField(5, TTextField.HORA);
    
    /**
     * actionPerformed compares event sources with these two buttons to decide which date field the
     * date picker fills.
     */
    private JButton buttonDataInicial = ComponenteFactory.novoJButton(this, true);
    private JButton buttonDataFinal = ComponenteFactory.novoJButton(this, true);

    private int codigoLabExterno;
    /**
     * Set to true only when OK passes preenchimentoValido; it stays false if the dialog is closed
     * or cancelled.
     */
    private boolean isOk = false;

    /**
     * Picks the constructor by the runtime type of pai; anything that is not a Dialog is cast to
     * Frame, so pai must be one of the two or the cast fails.
     */
    public static InformaPeriodoImportacaoIndLab novaInstancia(Object pai, int codLabExterno) {
        return pai instanceof Dialog ? new InformaPeriodoImportacaoIndLab((Dialog) pai, codLabExterno)
                : new InformaPeriodoImportacaoIndLab((Frame) pai, codLabExterno);
    }

    /**
     * Both constructors differ only in the owner type; codigoLabExterno must be assigned before
     * construirTela runs.
     */
    public InformaPeriodoImportacaoIndLab(Dialog pai, int codigoLabExterno) {
        super(pai, TITULO);
        this.codigoLabExterno = codigoLabExterno;
        construirTela();
    }

    public InformaPeriodoImportacaoIndLab(Frame pai, int codigoLabExterno) {
        super(pai, TITULO);
        this.codigoLabExterno = codigoLabExterno;
        construirTela();
    }

    /**
     * Order matters: setPeriodo fills fields before adicionarListener registers the document
     * listeners, so prefilling does not update the button. That is why the button is disabled
     * explicitly, even when the initial date and hour were restored.
     */
    private void construirTela() {
        setSize(new Dimension(250, 190));
        setResizable(false);
        setModal(true);
        definirTamanhoComponentes();

        // alterar o texto do botão
        buttonOK.setText("Importar");
        buttonOK.setToolTipText("Informar período inicial e final para habilitar");

        JPanel panel = getPanelCentral();
        panel.setLayout(new BorderLayout());
        panel.add(posicionarComponentes(), BorderLayout.CENTER);
        setPeriodo();
        buttonOK.setEnabled(false);

        adicionarListener();

        ScreenUtil.centralizar(this);

        // When the initial date was restored from the last filter, focus skips to the final date,
        // the next field the user still has to type.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                if (Funcoes.textoVazio(textDataInicial)) {
                    textDataInicial.requestFocus();
                } else {
                    textDataFinal.requestFocus();
                }
            }
        });

    }

    /**
     * Reads the stored user parameter and takes its dataFinal and horaFinal entries as the new
     * initial date and hour. A new import then starts where the previous filter ended. With no
     * stored filter, the fields are left untouched and stay blank.
     */
    private void setPeriodo() {
        final String ultimoFiltro = ParametrosUsuarios.getValor("ImportarResultadosIndlab.ultimoFiltro");
        if (!Funcoes.textoVazio(ultimoFiltro)) {
            final String ultimaDataFinal = StringUtil.getValor(ultimoFiltro, "dataFinal");
            final String ultimaHoraFinal = StringUtil.getValor(ultimoFiltro, "horaFinal");
            textDataInicial.setText(Funcoes.textoVazio(ultimaDataFinal) ? "" : ultimaDataFinal);
            textHoraInicial.setText(Funcoes.textoVazio(ultimaHoraFinal) ? "" : ultimaHoraFinal);
        }
    }

    private void adicionarListener() {
        textDataFinal.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                buttonOK.setEnabled(todosPreenchidos());
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                buttonOK.setEnabled(todosPreenchidos());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                buttonOK.setEnabled(todosPreenchidos());
            }
        });
        
        textDataInicial.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                buttonOK.setEnabled(todosPreenchidos());
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                buttonOK.setEnabled(todosPreenchidos());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                buttonOK.setEnabled(todosPreenchidos());
            }
        });
        
        textHoraInicial.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                buttonOK.setEnabled(todosPreenchidos());
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                buttonOK.setEnabled(todosPreenchidos());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                buttonOK.setEnabled(todosPreenchidos());
            }
        });
        
        textHoraFinal.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                buttonOK.setEnabled(todosPreenchidos());
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                buttonOK.setEnabled(todosPreenchidos());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                buttonOK.setEnabled(todosPreenchidos());
            }
        });
        
        textDataInicial.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    // F2 anchors the picker to the central panel, while the button path in
                    // actionPerformed anchors it to the text field's parent.
                    Funcoes.mostraData(textDataInicial, buttonDataInicial, getPanelCentral(), true);
                }
            }
        });
        
        textDataFinal.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    Funcoes.mostraData(textDataFinal, buttonDataFinal, getPanelCentral(), true);
                }
            }
        });
    }

    /**
     * Fields get 100x20 and calendar buttons 20x20. The minimum size is set to the same value so
     * GridBagLayout does not shrink them when the 250x190 window is too small for preferred sizes.
     */
    private void definirTamanhoComponentes() {
        int alturaPadrao = 20;
        int larguraText = 100;
        int larguraButton = 20;
        textDataInicial.setPreferredSize(new Dimension(larguraText, alturaPadrao));
        textDataInicial.setMinimumSize(new Dimension(larguraText, alturaPadrao));
        textHoraInicial.setPreferredSize(new Dimension(larguraText, alturaPadrao));
        textHoraInicial.setMinimumSize(new Dimension(larguraText, alturaPadrao));
        textDataFinal.setPreferredSize(new Dimension(larguraText, alturaPadrao));
        textDataFinal.setMinimumSize(new Dimension(larguraText, alturaPadrao));
        textHoraFinal.setPreferredSize(new Dimension(larguraText, alturaPadrao));
        textHoraFinal.setMinimumSize(new Dimension(larguraText, alturaPadrao));
        buttonDataInicial.setPreferredSize(new Dimension(larguraButton, alturaPadrao));
        buttonDataInicial.setMinimumSize(new Dimension(larguraButton, alturaPadrao));
        buttonDataFinal.setPreferredSize(new Dimension(larguraButton, alturaPadrao));
        buttonDataFinal.setMinimumSize(new Dimension(larguraButton, alturaPadrao));
    }

    /**
     * Grid layout: row 0 holds the initial labels, row 1 the initial date, picker button and hour,
     * row 2 the final labels, and row 3 the final fields. Column 1 is the date, column 2 its
     * button, and column 4 the hour, which gets a left inset of 10.
     */
    private JPanel posicionarComponentes() {
        JPanel panelInicial = new JPanel(new GridBagLayout());
        GridBagConstraints c1 = new GridBagConstraints();

        // Linha
        c1.gridx = 0;
        c1.gridy = 0;
        c1.insets = new Insets(1, 1, 0, 0);
        c1.fill = GridBagConstraints.BOTH;
        c1.anchor = GridBagConstraints.SOUTHWEST;

        // Data inicial
        c1.gridx++;
        panelInicial.add(labelDataInicial, c1);
        c1.insets = new Insets(0, 10, 0, 0);
        // Jumping to column 4 lines the hour label up above the hour field, which reaches column 4
        // as 2 plus 2 on the next row.
        c1.gridx += 3;
        panelInicial.add(labelHoraInicial, c1);
        
        c1.insets = new Insets(1, 1, 0, 0);
        c1.gridy++;
        c1.gridx = 1;
        panelInicial.add(textDataInicial, c1);
        c1.gridx++;
        panelInicial.add(buttonDataInicial, c1);
        c1.insets = new Insets(0, 10, 0, 0);
        c1.gridx += 2;
        panelInicial.add(textHoraInicial, c1);
        
        c1.insets = new Insets(1, 1, 0, 0);
        c1.gridy++;
        c1.gridx = 1;
        panelInicial.add(labelDataFinal, c1);
        c1.insets = new Insets(0, 10, 0, 0);
        c1.gridx += 3;
        panelInicial.add(labelHoraFinal, c1);
        
        c1.insets = new Insets(1, 1, 0, 0);
        c1.gridy++;
        c1.gridx = 1;
        panelInicial.add(textDataFinal, c1);
        c1.gridx++;
        panelInicial.add(buttonDataFinal, c1);
        c1.insets = new Insets(0, 10, 0, 0);
        c1.gridx += 2;
        panelInicial.add(textHoraFinal, c1);

        c1.insets = new Insets(1, 1, 0, 0);
        // Linha
        c1.gridx = 0;
        c1.gridy++;
        return panelInicial;
    }

    /**
     * OK hides the dialog only after validation succeeds; a failed check leaves it open with a
     * warning. Sources other than the two calendar buttons and OK go to the superclass handler.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonDataInicial) {
            Funcoes.mostraData(textDataInicial, buttonDataInicial, (JPanel) textDataInicial.getParent(), true);
        } else if (e.getSource() == buttonDataFinal) {
            Funcoes.mostraData(textDataFinal, buttonDataFinal, (JPanel) textDataFinal.getParent(), true);
        } else if (e.getSource() == buttonOK) {
            if (preenchimentoValido()) {
                this.isOk = true;
                setVisible(false);
            }
        } else {
            super.actionPerformed(e);
        }
    }

    /**
     * Identica se o preenchiemnto atual é válido
     * 
     * @return true or false
     */
    private boolean preenchimentoValido() {
        // The checks treat the result as the day count from initial to final date; hours are not
        // part of this validation. Initial day 1 and final day 7 give 6, which is accepted; final
        // day 8 gives 7, which is rejected as over the 7-day limit.
        final int intervalo = Funcoes.diasPorPeriodo(textDataInicial.getText(), textDataFinal.getText());
        if (intervalo < 0) {
            Funcoes.mensagem(this, "A data final não pode ser menor que a data inicial.", JOptionPane.WARNING_MESSAGE);
            // Focus goes to the field the user most likely needs to change: the final date when it
            // precedes the start, and the initial date when the span is too long.
            ScreenUtil.requisitarFoco(textDataFinal);
            return false;
        } else if (intervalo > 6) {
            Funcoes.mensagem(this, "O período informado excede a quantidade máxima de dias permitidos para" +
                    " a importação de resultados (7 dias).\"", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(textDataInicial);
            return false;
        }
        return true;
    }

    public boolean isOk() {
        return isOk;
    }

    /**
     * Checks only that each field is non-empty, not that its text is a valid date or hour; range
     * checks happen later in preenchimentoValido.
     */
    private boolean todosPreenchidos() {
        return !(Funcoes.textoVazio(textDataFinal) || Funcoes.textoVazio(textDataInicial) ||
                Funcoes.textoVazio(textHoraFinal) || Funcoes.textoVazio(textHoraInicial));
    }

    /**
     * These return the field text as typed and are meaningful to callers only after isOk() returns
     * true.
     */
    public String getDataInicial() {
        return textDataInicial.getText();
    }

    public String getDataFinal() {
        return textDataFinal.getText();
    }

    public String getHoraInicial() {
        return textHoraInicial.getText();
    }

    public String getHoraFinal() {
        return textHoraFinal.getText();
    }

}
