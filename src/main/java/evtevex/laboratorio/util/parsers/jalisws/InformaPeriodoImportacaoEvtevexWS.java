/*
 * Shows a modal dialog that collects an import filter in one of two modes: a start and end date
 * and time, or a branch plus a requisition code. Each constructor first fills the default period
 * with setPeriodo, then calls montaTela, which builds the form, attaches the listeners and shows
 * the dialog. Because the dialog is modal, the constructor does not return until OK hides it or
 * Cancel disposes it. OK sets isOk only after the selected mode passes validation. The caller then
 * calls isOk(), which saves the period into the local parameters, and reads the entered values
 * through the getters.
 */
package evtevex.laboratorio.util.parsers.jalisws;

import evtevex.comum.ParametrosLocais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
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
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Classe para pesquisa de Importacao via webservice
 */
public class InformaPeriodoImportacaoEvtevexWS extends AbstractDialogoOKCancelar {

    private static final String TITULO = "Importação via Webservice";
    private static final int ALTURA = 270;
    private static final int LARGURA = 360;
    /**
     * Width in characters of the time fields, narrower than the date and integer fields.
     */
    private static final int CARACTERES_TEMPO = 5;
    private static final int CARACTERES_TEXTO = 10;
    /**
     * These four keys are used to read the saved filter in setPeriodo and as element names when
     * isOk writes it, so both sides must keep using the same keys.
     */
    private static final String FILTRO_DATA_INICIAL = "dataInicial";
    private static final String FILTRO_DATA_FINAL = "dataFinal";
    private static final String FILTRO_HORA_INICIAL = "horaInicial";
    private static final String FILTRO_HORA_FINAL = "horaFinal";
    private static final String MSG_VALIDA_FILIAL = "A Filial deve ser informada";
    private TTextField textDataInicial = new TTextField(CARACTERES_TEXTO, TTextField.DATA);
    private TTextField textDataFinal = new TTextField(CARACTERES_TEXTO, TTextField.DATA);
    private TTextField textHoraInicial = new TTextField(CARACTERES_TEMPO, TTextField.HORA);
    private TTextField textHoraFinal = new TTextField(CARACTERES_TEMPO, TTextField.HORA);
    private TTextField textFilial = new TTextField(CARACTERES_TEXTO, TTextField.INTEIRO);
    private TTextField textRequisicao = new TTextField(CARACTERES_TEXTO, TTextField.INTEIRO);
    private JButton buttonFilial = ComponenteFactory.novoJButton(this, true);
    private JButton buttonRequisicao = ComponenteFactory.novoJButton(this, true);
    private JButton buttonDataInicial = ComponenteFactory.novoJButton(this, true);
    private JButton buttonDataFinal = ComponenteFactory.novoJButton(this, true);
    private JCheckBox checkBoxPeriodo = new JCheckBox("Periodo: ");
    private JCheckBox checkBoxRequisicao = new JCheckBox("Requisição: ");
    /**
     * Default period values: setPeriodo fills them, period mode copies them back into the fields,
     * and isOk overwrites them with any non-empty field text.
     */
    private String dataInicial = null;
    private String dataFinal = null;
    private String horaInicial = null;
    private String horaFinal = null;
    /**
     * Becomes true only when OK passes validation; Cancel leaves it false.
     */
    private boolean isOk = false;
    /**
     * Only kept so the caller can read it back through getCodigoLabExterno.
     */
    private int codigoLabExterno;

    /**
     * A parent that is not a Dialog is cast to Frame, so any other type throws ClassCastException.
     * A null parent fails instanceof and goes to the Frame constructor.
     */
    public static InformaPeriodoImportacaoEvtevexWS novaInstancia(Object pai, int codigoLabExterno) {
        return (pai instanceof Dialog) ? new InformaPeriodoImportacaoEvtevexWS((Dialog) pai, codigoLabExterno) :
                new InformaPeriodoImportacaoEvtevexWS((Frame) pai, codigoLabExterno);
    }

    public InformaPeriodoImportacaoEvtevexWS(Dialog pai, int codigoLabExterno) {
        super(pai, TITULO);
        this.codigoLabExterno = codigoLabExterno;

        // Must run before montaTela, because montaTela copies these values into the fields and
        // then blocks on the modal setVisible.
        setPeriodo();

        montaTela();
    }

    public InformaPeriodoImportacaoEvtevexWS(Frame pai, int codigoLabExterno) {
        super(pai, TITULO);

        this.codigoLabExterno = codigoLabExterno;

        setPeriodo();

        montaTela();
    }

    private void montaTela() {
        setSize(new Dimension(LARGURA, ALTURA));
        setResizable(false);
        // Modality is set before setVisible at the end, so that call blocks the constructor until
        // the dialog is hidden or disposed.
        setModal(true);

        definirTamanhoComponentes();

        // Starts in period mode. This runs before adicionarEventos, so selecting checkBoxPeriodo
        // here fires no listener and the date fields keep their default enabled state.
        desabilitarComponentes();

        buttonOK.setText("Importar");

        // Null or empty defaults become "", so a missing saved filter leaves the start fields
        // blank.
        textDataInicial.setText(!Funcoes.textoVazio(dataInicial) ? dataInicial : "");
        textDataFinal.setText(!Funcoes.textoVazio(dataFinal) ? dataFinal : "");
        textHoraInicial.setText(!Funcoes.textoVazio(horaInicial) ? horaInicial : "");
        textHoraFinal.setText(!Funcoes.textoVazio(horaFinal) ? horaFinal : "");

        JPanel panel = getPanelCentral();
        panel.setLayout(new BorderLayout());

        JPanel panelInicial = posicionarComponentes();

        JPanel aux = new JPanel(new BorderLayout());
        aux.add(panelInicial, BorderLayout.NORTH);

        panel.add(aux, BorderLayout.WEST);

        ScreenUtil.centralizar(this);
        ScreenUtil.requisitarFoco(textDataInicial);

        // Listeners are attached only after the initial state is set, so setting up the form
        // triggers none of the mode-switch handlers.
        adicionarEventos();

        // Blocks here until actionPerformed hides the dialog (OK) or disposes it (Cancel).
        setVisible(true);
    }

    private void setPeriodo() {
        // Only the start date and time come from the saved filter text written by isOk. The end
        // date and time always come from the server clock, so a saved end is never restored.
        String periodoFiltro = ParametrosLocais.getParametro("filtroImportacaoEvtevexWS");
        Date dataHoraServidor = Funcoes.getDataHoraServidor();

        // When no filter has been saved, both start values are "" rather than null.
        dataInicial = !Funcoes.textoVazio(periodoFiltro) ? StringUtil.getValor(periodoFiltro, FILTRO_DATA_INICIAL) : "";
        horaInicial = !Funcoes.textoVazio(periodoFiltro) ? StringUtil.getValor(periodoFiltro, FILTRO_HORA_INICIAL) : "";
        dataFinal = Funcoes.formataData(dataHoraServidor);
        horaFinal = Funcoes.formataHora(dataHoraServidor, false);
    }

    /**
     * Fixed preferred and minimum sizes keep GridBagLayout from collapsing the fields and the
     * picker buttons.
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
        // Only the final time field also gets a maximum size.
        textHoraFinal.setMaximumSize(new Dimension(larguraText, alturaPadrao));

        buttonDataInicial.setPreferredSize(new Dimension(larguraButton, alturaPadrao));
        buttonDataInicial.setMinimumSize(new Dimension(larguraButton, alturaPadrao));
        buttonDataFinal.setPreferredSize(new Dimension(larguraButton, alturaPadrao));
        buttonDataFinal.setMinimumSize(new Dimension(larguraButton, alturaPadrao));
        buttonRequisicao.setPreferredSize(new Dimension(larguraButton, alturaPadrao));
        buttonRequisicao.setMinimumSize(new Dimension(larguraButton, alturaPadrao));
        buttonFilial.setPreferredSize(new Dimension(larguraButton, alturaPadrao));
        buttonFilial.setMinimumSize(new Dimension(larguraButton, alturaPadrao));
    }

    private void desabilitarComponentes() {
        textFilial.setEnabled(false);
        textRequisicao.setEnabled(false);
        buttonFilial.setEnabled(false);
        buttonRequisicao.setEnabled(false);

        checkBoxPeriodo.setSelected(true);
    }

    private void adicionarEventos() {
        // Only SELECTED events are handled. When a handler clears the other check box, that box
        // fires a DESELECTED event, which is ignored, so the two handlers never call each other in
        // a loop. Unchecking the active box by hand therefore leaves both modes off and the fields
        // unchanged.
        checkBoxPeriodo.addItemListener(itemEvent -> {
            if(itemEvent.getStateChange()== ItemEvent.SELECTED){
                if (checkBoxRequisicao.isSelected()) {
                    // The box is known to be selected here, so this always clears it. Together
                    // with the other handler, this makes the two boxes behave as exclusive modes.
                    checkBoxRequisicao.setSelected(!checkBoxRequisicao.isSelected());
                }

                // verifica se está marcado para filtrar por data
                // habilita os campos de data, hora, selecao de data
                habilitarDesabilitarComponentesDataHora(true);
                // desabilita os campos de filial e requisição juntamente com o filtro
                habilitarDesabilitarComponentesRequisicao(false);
            }
        });

        checkBoxRequisicao.addItemListener(itemEvent -> {
            if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                if (checkBoxPeriodo.isSelected()) {
                    checkBoxPeriodo.setSelected(!checkBoxPeriodo.isSelected());
                }

                // verifica se está marcado para filtrar por requisição
                // desabilita os campos de data, hora, selecao de data
                habilitarDesabilitarComponentesDataHora(false);
                // habilita os campos de filial e requisicao juntamente com o filtro
                habilitarDesabilitarComponentesRequisicao(true);
            }
        });

        // Pressing Enter in the requisition field only warns when the branch is empty; it does not
        // clear or block anything.
        textRequisicao.addActionListener(actionEvent -> {
            if (Funcoes.textoVazio(textFilial)) {
                Funcoes.mensagem(this, MSG_VALIDA_FILIAL, Funcoes.MENSAGEM_AVISO);
            }
        });
    }

    /**
     * Disabling blanks the fields. Enabling restores the stored defaults rather than what the user
     * typed, so text typed before switching to requisition mode and back is replaced by the values
     * from setPeriodo.
     */
    private void habilitarDesabilitarComponentesDataHora(boolean habilitaComponentes) {
        textDataInicial.setText(habilitaComponentes ? dataInicial : "");
        textDataFinal.setText(habilitaComponentes ? dataFinal : "");
        textDataInicial.setEnabled(habilitaComponentes);
        textDataFinal.setEnabled(habilitaComponentes);

        textHoraInicial.setText(habilitaComponentes ? horaInicial : "");
        textHoraFinal.setText(habilitaComponentes ? horaFinal : "");
        textHoraInicial.setEnabled(habilitaComponentes);
        textHoraFinal.setEnabled(habilitaComponentes);

        buttonDataFinal.setEnabled(habilitaComponentes);
        buttonDataInicial.setEnabled(habilitaComponentes);
    }

    private void habilitarDesabilitarComponentesRequisicao(boolean habilitaComponentes) {
        if (!habilitaComponentes) {
            textFilial.setText("");
            textRequisicao.setText("");
        } else {
            // Enabling always overwrites the branch field with the default branch, discarding any
            // earlier entry.
            textFilial.setText(Variaveis.filialPadrao);
        }

        textFilial.setEnabled(habilitaComponentes);
        textRequisicao.setEnabled(habilitaComponentes);
        buttonFilial.setEnabled(habilitaComponentes);
        buttonRequisicao.setEnabled(habilitaComponentes);
    }

    /**
     * Builds the grid with check boxes in column 0, labels and text fields in column 1, picker
     * buttons in column 2 and times in column 3. The period uses rows 0 to 3. The requisition
     * section uses rows 4 to 7: check box and branch label on row 4, branch field and button on
     * row 5, requisition label on row 6, requisition field and button on row 7.
     */
    private JPanel posicionarComponentes() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c1 = new GridBagConstraints();
        c1.gridx = 0;
        c1.gridy = 0;
        c1.insets = new Insets(1, 1, 0, 0);
        c1.fill = GridBagConstraints.BOTH;
        c1.anchor = GridBagConstraints.SOUTHWEST;
        panel.add(checkBoxPeriodo, c1);
        c1.gridx++;

        panel.add(new JLabel("Data Inicial:"), c1);
        c1.gridx = 3;
        // A left inset of 10 separates the time column from the picker buttons; the insets are
        // reset after each use so later cells are not affected.
        c1.insets = new Insets(1,10,0,0);
        panel.add(new JLabel("Hora Inicial:"), c1);
        c1.insets = new Insets(1,1,0,0);
        c1.gridy++;

        c1.gridx = 1;
        panel.add(textDataInicial, c1);
        c1.gridx++;
        panel.add(buttonDataInicial, c1);
        c1.gridx++;
        c1.insets = new Insets(1,10,0,0);
        panel.add(textHoraInicial, c1);
        c1.insets = new Insets(1,1,0,0);
        c1.gridy++;
        c1.gridx = 1;

        panel.add(new JLabel("Data Final:"), c1);
        c1.gridx = 3;
        c1.insets = new Insets(1,10,0,0);
        panel.add(new JLabel("Hora Final:"), c1);
        // A bottom inset of 15 on row 3 (the end date and time fields) puts a gap between the
        // period section and the requisition section.
        c1.insets = new Insets(1,1,15,0);
        c1.gridy++;

        c1.gridx = 1;
        panel.add(textDataFinal, c1);
        c1.gridx++;
        panel.add(buttonDataFinal, c1);
        c1.gridx++;
        c1.insets = new Insets(1,10,15,0);
        panel.add(textHoraFinal, c1);
        c1.insets = new Insets(1,1,0,0);
        c1.gridy++;
        c1.gridx = 0;

        panel.add(checkBoxRequisicao, c1);
        c1.gridx++;

        panel.add(new JLabel("Cód. Filial:"), c1);
        c1.gridy++;

        panel.add(textFilial, c1);
        c1.gridx++;
        panel.add(buttonFilial, c1);
        c1.gridy++;
        c1.gridx = 1;

        panel.add(new JLabel("Cód. Requisição:"), c1);
        c1.gridy++;

        panel.add(textRequisicao, c1);
        c1.gridx++;
        panel.add(buttonRequisicao, c1);

        return panel;
    }

    public boolean isOk() {
        // Does work only after a confirmed OK. Each further call saves the parameters again.
        if (isOk) {
            XMLStringBuilder xml = new XMLStringBuilder();
            xml.abrir("filtro");

            // Empty fields keep the previous stored values. So confirming in requisition mode,
            // where the date fields are blank, saves the last period again instead of erasing it.
            dataInicial = !Funcoes.textoVazio(textDataInicial.getText()) ? textDataInicial.getText() : dataInicial;
            dataFinal = !Funcoes.textoVazio(textDataFinal.getText()) ? textDataFinal.getText() : dataFinal;
            horaInicial = !Funcoes.textoVazio(textHoraInicial.getText()) ? textHoraInicial.getText(): horaInicial;
            horaFinal = !Funcoes.textoVazio(textHoraFinal.getText()) ? textHoraFinal.getText() : horaFinal;

            xml.escrever(FILTRO_DATA_INICIAL, dataInicial);
            xml.escrever(FILTRO_DATA_FINAL, dataFinal);
            xml.escrever(FILTRO_HORA_INICIAL, horaInicial);
            xml.escrever(FILTRO_HORA_FINAL, horaFinal);

            // An XMLStringBuilderException from closing the element is ignored, and whatever
            // toString yields is still saved.
            try {
                xml.fechar("filtro");
            } catch (XMLStringBuilderException e) {
            }

            // The filter XML is saved and then reloaded, so the next dialog's setPeriodo reads
            // this start date and time.
            ParametrosLocais.setParametro("filtroImportacaoEvtevexWS", xml.toString());
            ParametrosLocais.salvaParametros();
            // recarrega
            ParametrosLocais.carregaParametros();
        }

        return isOk;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonDataInicial) {
            // The text fields sit directly in the JPanel built by posicionarComponentes, so this
            // cast holds for both date buttons.
            Funcoes.mostraData(textDataInicial, buttonDataInicial, (JPanel) textDataInicial.getParent(), true);
        } else if (e.getSource() == buttonDataFinal) {
            Funcoes.mostraData(textDataFinal, buttonDataFinal, (JPanel) textDataFinal.getParent(), true);
        } else if (e.getSource() == buttonFilial) {
            buscaFilial();
        } else if (e.getSource() == buttonRequisicao) {
            buscaRequisicao();
        } else if (e.getSource() == buttonOK) {
            // OK hides the dialog rather than disposing it, so the fields stay readable through
            // the getters after the blocking constructor returns.
            if (preenchimentoValido()) {
                isOk = true;
                setVisible(false);
            }
        } else if (e.getSource() == buttonCancelar) {
            // Cancel disposes the dialog without setting isOk, so isOk() returns false and saves
            // nothing.
            dispose();
        }
    }

    /**
     * When the search returns null the branch field keeps its value; in every case focus moves to
     * it.
     */
    private void buscaFilial() {
        Hashtable resultado = Pesquisas.filial(Laboratorio.getInstancia(), false);
        boolean retorno = false;

        if (resultado != null) {
            textFilial.setText(resultado.get("fil_codigo").toString());
        }
        ScreenUtil.requisitarFoco(textFilial);
    }

    /**
     * The requisition search is limited to the branch currently typed; with no branch it only
     * warns and moves focus to the branch field.
     */
    private void buscaRequisicao() {
        if (!Funcoes.textoVazio(textFilial)) {
            Hashtable resultado = Pesquisas.requisicao(Laboratorio.getInstancia(), textFilial.getText(), true, false,
                    false);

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
     * Period mode is checked first. When neither box is selected, validation passes with no checks
     * at all.
     */
    private boolean preenchimentoValido() {

        if (filtroPeriodoSelecionado()) {
            return preenchimentoValidoPeriodo();
        } else if (filtroRequisicaoSelecionado()) {
            return preenchimentoValidoRequisicao();
        }

        return true;
    }

    private boolean preenchimentoValidoPeriodo() {
        if (Funcoes.textoVazio(textDataInicial.getText())) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Data inicial deve ser informada.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textDataInicial);
            return false;
        }

        if (Funcoes.textoVazio(textDataFinal.getText())) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Data final deve ser informada.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textDataFinal);
            return false;
        }

        // The times are only checked for emptiness; their order is never compared.
        if (Funcoes.textoVazio(textHoraInicial.getText())) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Hora inicial não informada", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textHoraInicial);
            return false;
        }

        if (Funcoes.textoVazio(textHoraFinal.getText())) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Hora final não informada", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textHoraFinal);
            return false;
        }

        // The result of diasPorPeriodo for the two date texts is range-checked below: negative
        // means the end is before the start. A value of 7 passes, while 8 is rejected.
        int intervalo = Funcoes.diasPorPeriodo(textDataInicial.getText(), textDataFinal.getText());

        if (intervalo < 0) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "A data final não pode ser menor que a data inicial.",
                    Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textDataFinal);
            return false;
        }

        if (intervalo > 7) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "O período informado, excede a quantidade máxima de dias "
                            + "permitida para a Importação (7 dias)",
                    Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textDataInicial);
            return false;
        }

        return true;
    }

    /**
     * Emptiness is checked before the database lookup, so the lookup runs only with both codes
     * filled in.
     */
    private boolean preenchimentoValidoRequisicao() {

        if (Funcoes.textoVazio(textFilial.getText())) {
            Funcoes.mensagem(this, "Filial deve ser informada.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textFilial);
            return false;
        }

        if (Funcoes.textoVazio(textRequisicao.getText())) {
            Funcoes.mensagem(this, "Requisição deve ser informada.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textRequisicao);
            return false;
        }

        // Only this mode checks the database: the branch and requisition pair must exist before OK
        // is accepted.
        ImportacaoResultadoEvtevexWSDao dao = new ImportacaoResultadoEvtevexWSDao();

        if (!dao.requisicaoValida(textFilial.getText(), textRequisicao.getText())) {
            Funcoes.mensagem(this, "Código da requisição não encontrado no sistema", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textRequisicao);
            return false;
        }

        return true;
    }

    public boolean filtroPeriodoSelecionado() {
        return checkBoxPeriodo.isSelected();
    }

    public boolean filtroRequisicaoSelecionado() {
        return checkBoxRequisicao.isSelected();
    }

    /**
     * These getters read the live field text, which is empty in requisition mode because switching
     * modes blanks the date fields.
     */
    public String getDataInicial() {
        return textDataInicial.getText();
    }

    public String getDataFinal() {
        return textDataFinal.getText();
    }

    public String getHoraInicial() {
        // A blank start time defaults to 00:00, and a blank end time to 23:59 below, so together
        // they cover whole days.
        return !Funcoes.textoVazio(textHoraInicial.getText()) ? textHoraInicial.getText() : "00:00";
    }

    public String getHoraFinal() {
        return !Funcoes.textoVazio(textHoraFinal.getText()) ? textHoraFinal.getText() : "23:59";
    }

    public String getFilial() {
        return textFilial.getText();
    }

    public String getRequisicao() {
        return textRequisicao.getText();
    }

    public int getCodigoLabExterno() {
        return codigoLabExterno;
    }

}
