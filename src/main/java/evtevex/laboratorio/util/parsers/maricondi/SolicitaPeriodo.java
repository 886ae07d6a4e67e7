/*
 * Modal dialog that collects the filter for a webservice import: either a date range or a branch
 * code plus a requisition code, chosen with two checkboxes that the listeners keep mutually
 * exclusive. The constructors prefill the dates from the saved "filtroImportacaoDBWS" parameter,
 * then montaTela builds the grid and calls listener to wire the checkbox and F2 handlers. Pressing
 * OK validates the active mode, sets isOk and hides the dialog. The caller then calls isOk(),
 * which writes the dates back to the local parameters, and reads the chosen values through the
 * getters.
 */
package evtevex.laboratorio.util.parsers.maricondi;

import evtevex.comum.ParametrosLocais;
import evtevex.comum.Pesquisas;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *  Título: SolicitaPeriodo
 *  Descrição: mostra um JDialog onde é solicitado o filtro da importação via WS
 */
public class SolicitaPeriodo extends AbstractDialogoOKCancelar
{
    private JLabel labelDataInicial = new JLabel("Data Inicial:");
    private JLabel labelDataFinal = new JLabel("Data Final:");
    private JLabel labelFilial = new JLabel("Cód. Filial:");
    private JLabel labelRequisicao = new JLabel("Cód. Requisição:");

    private TTextField textDataInicial = new TTextField(10, TTextField.DATA);
    private TTextField textDataFinal = new TTextField(10, TTextField.DATA);
    private TTextField textFilial = new TTextField(10, TTextField.INTEIRO);
    private TTextField textRequisicao = new TTextField(10, TTextField.INTEIRO);

    private JButton buttonDataInicial = ComponenteFactory.novoJButton(this, true);
    private JButton buttonDataFinal = ComponenteFactory.novoJButton(this, true);

    private JCheckBox checkBoxPeriodo = new JCheckBox("Periodo: ");
    private JCheckBox checkBoxRequisicao = new JCheckBox("Requisição: ");

    private JButton buttonRequisicao = ComponenteFactory.novoJButton(this, true);
    private JButton buttonFilial = ComponenteFactory.novoJButton(this, true);

    /**
     * Set only after OK passes validation; isOk() reads it to decide whether to persist the filter
     * and what to return.
     */
    private boolean isOk = false;

    /**
     * Remembered period dates: restored into the fields when the period box is checked again, and
     * used in the saved filter whenever the matching field is empty.
     */
    private String dataInicial = null;
    private String dataFinal = null;
    
    /**
     * Picks the constructor by the runtime type of pai: a Dialog goes to the Dialog constructor,
     * anything else is cast to Frame, so pai must be a Dialog or a Frame or the cast fails.
     */
    public static SolicitaPeriodo novaInstancia(Object pai)
    {
        if (pai instanceof Dialog) {
            return new SolicitaPeriodo((Dialog) pai, "Importação via Webservice");
        } else {
            return new SolicitaPeriodo((Frame) pai, "Importação via Webservice");
        }
    }
    
    public SolicitaPeriodo(Dialog pai, String titulo)
    {
        super(pai, titulo);
        // The start date is read from the dataFinal entry of the saved filter and the end date is
        // today, so a last saved end on the 10th opened on the 12th shows 10 to 12; with no saved
        // value both stay null and the fields are left blank.
        String valor = ParametrosLocais.getParametro("filtroImportacaoDBWS");
        if (!Funcoes.textoVazio(valor)) {
            dataInicial = StringUtil.getValor(valor, "dataFinal");
            dataFinal = Funcoes.formataData(new Date());
        }
        // Renamed before montaTela so the dialog opens with the import wording.
        buttonOK.setText("Importar");
        montaTela();
    }
    
    public SolicitaPeriodo(Frame pai, String titulo)
    {
        super(pai, titulo);
        // Same prefill as the Dialog constructor; the two must be changed together.
        String valor = ParametrosLocais.getParametro("filtroImportacaoDBWS");
        if ( !Funcoes.textoVazio(valor) ) {
            dataInicial = StringUtil.getValor(valor, "dataFinal");
            dataFinal = Funcoes.formataData(new Date());
        }
        buttonOK.setText("Importar");
        montaTela();
    }

    private void montaTela()
    {
        setSize(new Dimension(250, 290));
        setResizable(false);
        setModal(true);

        JPanel panel = getPanelCentral();

        panel.setLayout(new BorderLayout());

        textDataInicial.setPreferredSize(new Dimension(100, 20));
        textDataInicial.setMinimumSize(new Dimension(100, 20));
        textDataFinal.setPreferredSize(new Dimension(100, 20));
        textDataFinal.setMinimumSize(new Dimension(100, 20));

        buttonDataInicial.setPreferredSize(new Dimension(20, 20));
        buttonDataInicial.setMinimumSize(new Dimension(20, 20));
        buttonDataFinal.setPreferredSize(new Dimension(20, 20));
        buttonDataFinal.setMinimumSize(new Dimension(20, 20));

        buttonRequisicao.setPreferredSize(new Dimension(20, 20));
        buttonRequisicao.setMinimumSize(new Dimension(20, 20));
        buttonFilial.setPreferredSize(new Dimension(20, 20));
        buttonFilial.setMinimumSize(new Dimension(20, 20));

        // Period mode is the starting state, so the branch and requisition controls begin
        // disabled; afterwards the checkbox listeners keep the enabled states in step.
        checkBoxPeriodo.setSelected(true);
        textFilial.setEnabled(false);
        textRequisicao.setEnabled(false);
        buttonFilial.setEnabled(false);
        buttonRequisicao.setEnabled(false);


        // Column 0 holds only the checkboxes, column 1 the labels and text fields, and column 2
        // the lookup buttons; each field sits one row below its label, giving rows 0–3 for the
        // period and rows 4–7 for the requisition.
        JPanel panelInicial = new JPanel(new GridBagLayout());
        GridBagConstraints c1 = new GridBagConstraints();
        c1.gridx = 0;
        c1.gridy = 0;
        c1.insets = new Insets(1, 1, 0, 0);
        c1.fill = GridBagConstraints.BOTH;
        c1.anchor = GridBagConstraints.SOUTHWEST;

        panelInicial.add(checkBoxPeriodo, c1);
        c1.gridx++;
        panelInicial.add(labelDataInicial, c1);
        c1.gridy++;

        if (!Funcoes.textoVazio(dataInicial)) {
            textDataInicial.setText(dataInicial);
        }

        if (!Funcoes.textoVazio(dataFinal)) {
            textDataFinal.setText(dataFinal);
        }

        panelInicial.add(textDataInicial, c1);
        c1.gridx++;
        panelInicial.add(buttonDataInicial, c1);
        c1.gridy++;
        c1.gridx = 1;
        panelInicial.add(labelDataFinal, c1);
        c1.gridy++;
        panelInicial.add(textDataFinal, c1);
        c1.gridx++;
        panelInicial.add(buttonDataFinal, c1);
        c1.gridy++;
        c1.gridx = 0;
        panelInicial.add(checkBoxRequisicao, c1);
        c1.gridx++;
        panelInicial.add(labelFilial, c1);
        c1.gridy++;
        panelInicial.add(textFilial, c1);
        c1.gridx++;
        panelInicial.add(buttonFilial, c1);
        c1.gridy++;
        c1.gridx = 1;
        panelInicial.add(labelRequisicao, c1);
        c1.gridy++;
        panelInicial.add(textRequisicao, c1);
        c1.gridx++;
        panelInicial.add(buttonRequisicao, c1);
        c1.gridx = 0;
        c1.gridy++;
        c1.gridx = 0;


        // Placing the grid at NORTH of a panel that sits at WEST keeps it at its preferred size in
        // the top-left corner instead of stretching it over the fixed 250x290 dialog.
        JPanel aux = new JPanel(new BorderLayout());
        aux.add(panelInicial, BorderLayout.NORTH);

        panel.add(aux, BorderLayout.WEST);

        ScreenUtil.centralizar(this);
        ScreenUtil.requisitarFoco(textDataInicial);

        // Listeners are added only after the initial setSelected(true), so that first selection
        // does not run the handler that restores dates and clears fields.
        listener();
    }

    private void listener()
    {
        // Only the SELECTED transition acts; unchecking a box by clicking it again changes nothing
        // else, so both boxes can end up unchecked, and OK then asks the user to choose.
        checkBoxPeriodo.addItemListener(new ItemListener()
            {
                @Override
                public void itemStateChanged(ItemEvent e)
                {
                    if ( e.getStateChange() == ItemEvent.SELECTED) {
                        if (checkBoxRequisicao.isSelected()) {
                            // The boxes are not grouped, so exclusivity is kept here; unchecking
                            // the other box fires its listener only with DESELECTED, which that
                            // listener ignores.
                            checkBoxRequisicao.setSelected(!checkBoxRequisicao.isSelected());
                        }
                        // Puts back the remembered dates, which may differ from what the user last
                        // typed, and clears the requisition inputs.
                        textDataInicial.setText(dataInicial);
                        textDataFinal.setText(dataFinal);
                        textFilial.setText("");
                        textRequisicao.setText("");

                        textFilial.setEnabled(false);
                        textRequisicao.setEnabled(false);
                        buttonFilial.setEnabled(false);
                        buttonRequisicao.setEnabled(false);

                        textDataInicial.setEnabled(true);
                        textDataFinal.setEnabled(true);
                        buttonDataFinal.setEnabled(true);
                        buttonDataInicial.setEnabled(true);
                    }
                }
            });

        checkBoxRequisicao.addItemListener(new ItemListener()
            {
                @Override
                public void itemStateChanged(ItemEvent e)
                {
                    if ( e.getStateChange() == ItemEvent.SELECTED) {
                        if (checkBoxPeriodo.isSelected()) {
                            checkBoxPeriodo.setSelected(!checkBoxPeriodo.isSelected());
                        }
                        // The date fields are emptied, so in this mode getDataInicial and
                        // getDataFinal return empty text, while the remembered date fields keep
                        // their values.
                        textDataInicial.setText("");
                        textDataFinal.setText("");

                        textFilial.setEnabled(true);
                        textRequisicao.setEnabled(true);
                        buttonFilial.setEnabled(true);
                        buttonRequisicao.setEnabled(true);

                        textDataInicial.setEnabled(false);
                        textDataFinal.setEnabled(false);
                        buttonDataFinal.setEnabled(false);
                        buttonDataInicial.setEnabled(false);
                    }
                }
            });

        // F2 opens the same branch lookup as the button; any other key goes to the default
        // handling.
        textFilial.addKeyListener(new KeyAdapter()
            {
                @Override
                public void keyPressed(KeyEvent e)
                {
                    if ( e.getKeyCode() == KeyEvent.VK_F2) {
                        buscaFilial();
                    } else {
                        super.keyPressed(e);
                    }
                }
            });

        textRequisicao.addKeyListener(new KeyAdapter()
            {
                @Override
                public void keyPressed(KeyEvent e)
                {
                    if ( e.getKeyCode() == KeyEvent.VK_F2) {
                        buscaRequisicao();
                    } else {
                        super.keyPressed(e);
                    }
                }
            });
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Routes by event source; any source not matched here is passed on to the base dialog.
        if (e.getSource() == buttonDataInicial) {
            // The field's parent is panelInicial, a JPanel, so the cast holds as long as the field
            // stays in that panel.
            Funcoes.mostraData(textDataInicial, buttonDataInicial, (JPanel) textDataInicial.getParent(), true);
        } else if (e.getSource() == buttonDataFinal) {
            Funcoes.mostraData(textDataFinal, buttonDataFinal, (JPanel) textDataFinal.getParent(), true);
        } else if (e.getSource() == buttonFilial) {
            buscaFilial();
        } else if (e.getSource() == buttonRequisicao) {
            buscaRequisicao();
        } else if (e.getSource() == buttonOK) {

            // Checks run in order and stop at the first failure: each one shows a warning, moves
            // focus to the offending field and returns, leaving the dialog open with isOk still
            // false.
            if ( isPeriodoSelecionado()){
                if (Funcoes.textoVazio(textDataInicial.getText())) {
                    Funcoes.mensagem(this, "Data inicial deve ser informada.", Funcoes.MENSAGEM_AVISO);
                    ScreenUtil.requisitarFoco(textDataInicial);
                    return;
                } else if (Funcoes.textoVazio(textDataFinal.getText())) {
                    Funcoes.mensagem(this, "Data final deve ser informada.", Funcoes.MENSAGEM_AVISO);
                    ScreenUtil.requisitarFoco(textDataFinal);
                    return;
                } else {
                    // Accepts only a result from 0 to 7: below 0 means the end comes before the
                    // start, and above 7 exceeds the limit, so an 8 from the 1st to the 9th is
                    // refused.
                    int intervalo = Funcoes.diasPorPeriodo(textDataInicial.getText(), textDataFinal.getText());
                    if (intervalo < 0) {
                        Funcoes.mensagem(this, "A data final não pode ser menor que a data inicial.", Funcoes.MENSAGEM_AVISO);
                        ScreenUtil.requisitarFoco(textDataFinal);
                        return;
                    } else if (intervalo > 7) {
                        Funcoes.mensagem(this, "A consulta de resultados deve ter um período máximo de 7 dias", Funcoes.MENSAGEM_AVISO);
                        ScreenUtil.requisitarFoco(textDataInicial);
                        return;
                    }
                }
            } else if (isRequisicaoSelecionado()){
                if (Funcoes.textoVazio(textFilial.getText())) {
                    Funcoes.mensagem(this, "Filial deve ser informada.", Funcoes.MENSAGEM_AVISO);
                    ScreenUtil.requisitarFoco(textFilial);
                    return;
                } else if (Funcoes.textoVazio(textRequisicao.getText())) {
                    Funcoes.mensagem(this, "Requisição deve ser informada.", Funcoes.MENSAGEM_AVISO);
                    ScreenUtil.requisitarFoco(textRequisicao);
                    return;
                }
            } else {
                Funcoes.mensagem(this, "Selecione o período ou a requisição.", Funcoes.MENSAGEM_AVISO);
                return;
            }
            
            // Set before hiding because hiding the modal dialog returns control to the caller,
            // which then checks isOk().
            isOk = true;
            setVisible(false);
        } else {
            super.actionPerformed(e);
        }
    }
    
    /**
     * A requisition lookup needs a branch: the branch text is passed to Pesquisas.requisicao, and
     * a non-null result fills the field from "req_codigo". With no branch, a warning is shown and
     * focus moves back to the branch field.
     */
    private void buscaRequisicao()
    {
        if ( !Funcoes.textoVazio(textFilial)) {
            Hashtable resultado = Pesquisas.requisicao(Laboratorio.getInstancia(), textFilial.getText(), true,false, false);
            if (resultado != null) {
                textRequisicao.setText(resultado.get("req_codigo").toString());            
            }
            ScreenUtil.requisitarFoco(textRequisicao);
        } else {
            Funcoes.mensagem(this, "Filial deve ser informada.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textFilial);
        }
    }

    /**
     * Opens the branch lookup; a non-null result fills the field from "fil_codigo", and a null
     * result leaves the field unchanged.
     */
    private void buscaFilial()
    {
        Hashtable resultado = Pesquisas.filial(Laboratorio.getInstancia(), false);
        boolean retorno = false;
        if (resultado != null) {
            textFilial.setText(resultado.get("fil_codigo").toString());
        }
        ScreenUtil.requisitarFoco(textFilial);
    }

    /**
     * When OK was accepted, each call rebuilds a "filtro" XML with the two dates and saves it as
     * the parameter the constructors read. An empty field falls back to the remembered date, so
     * after a requisition import the saved dates stay as they were.
     */
    public boolean isOk()
    {
        if (isOk) {
            XMLStringBuilder xml = new XMLStringBuilder();
            xml.abrir("filtro");
            if (!Funcoes.textoVazio(textDataInicial.getText())) {
                dataInicial = textDataInicial.getText();
            }
            if (!Funcoes.textoVazio(textDataFinal.getText())) {
                dataFinal = textDataFinal.getText();
            }
            xml.escrever("dataInicial", dataInicial);
            xml.escrever("dataFinal", dataFinal);
            try {
            xml.fechar("filtro");
            } catch ( XMLStringBuilderException e){
                
            }
            
            // Saved and then reloaded at once, so later reads of the local parameters see the
            // values just written.
            ParametrosLocais.setParametro("filtroImportacaoDBWS", xml.toString());
            ParametrosLocais.salvaParametros();
            ParametrosLocais.carregaParametros();
        }
        return isOk;
    }

    /**
     * Returns the live field text, not the remembered date, so it reflects the last edit and is
     * empty in requisition mode.
     */
    public String getDataInicial()
    {
        return textDataInicial.getText();
    }

    public String getDataFinal()
    {
        return textDataFinal.getText();
    }

    public boolean isPeriodoSelecionado()
    {
        return checkBoxPeriodo.isSelected();
    }
    
    public boolean isRequisicaoSelecionado()
    {
        return checkBoxRequisicao.isSelected();
    }

    /**
     * Meaningful only when isRequisicaoSelecionado() is true; in period mode the field is cleared.
     */
    public String getFiltroRequisicao()
    {
        return textRequisicao.getText();
    }
    
    
    
    public String getFiltroFilial()
    {
        return textFilial.getText();
    }
}
