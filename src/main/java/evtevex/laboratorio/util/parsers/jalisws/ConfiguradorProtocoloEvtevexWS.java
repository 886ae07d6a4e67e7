/*
 * Builds the settings form for the Evtevex WS protocol on top of ConfiguradorProtocoloAlvaro,
 * reusing several inherited text fields and checkboxes and adding a LIS tube code field and two
 * import options. iniciar creates the new components, then lays out the rows by passing one
 * GridBagConstraints through montaCampos, montaCheckbox and montaCampoLis, each of which moves it
 * down. setXML fills the form from a saved evtevexWS block, acaoOk validates the form before it is
 * accepted, and getXML writes the form back to that block. actionPerformed keeps the tube code
 * field and the two import checkboxes consistent and passes other events to the superclass.
 */
package evtevex.laboratorio.util.parsers.jalisws;

import evtevex.laboratorio.util.parsers.AbstractConfiguradorProtocolo;
import evtevex.laboratorio.util.parsers.alvaro.ConfiguradorProtocoloAlvaro;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Settings dialog for the Evtevex WS protocol. It reads and writes its settings as XML tags wrapped
 * in a single <evtevexWS> element.
 */
public class ConfiguradorProtocoloEvtevexWS extends ConfiguradorProtocoloAlvaro implements ActionListener {
    /**
     * Literal values that getXML and pegaValorCheckbox write into the boolean tags.
     */
    private static final String TRUE = "true",
            FALSE = "false";

    /**
     * Tag names shared by setXML for reading and getXML for writing, so changing one changes which
     * stored value is found.
     */
    public static final String TAG_ENDERECO_WS = "enderecoWebService",
            CODIGO = "codigo",
            CHAVE = "chave",
            LOTE = "lote",
            PROCESSAR_ENTER = "processarEnter",
            ENVIAR_TUBO_LIS = "enviarTuboLis",
            TAG_ENVIO_AUTOMATICO = "envioAutomatico",
            TAG_IMPORTAR_LAYOUT_LAUDO = "importarLayoutLaudo",
            TAG_IMPORTAR_RESULTADO_PDF = "importarResultadoPdf",
            CODIGO_TUBO_LIS = "codigoTuboLis",
            ENVIAR_MEDICO = "enviarMedico",
            TAG_ENVIAR_WS = "enviarLoteWebService";

    /**
     * Holds the LIS tube code; it is enabled only while checkEnviarTuboLis is selected.
     */
    protected JTextField textCodTuboLis;
    /**
     * actionPerformed keeps checkImportarLaudo and checkImportarPdf mutually exclusive.
     */
    protected JCheckBox checkEnviarTuboLis,
            checkImportarLaudo,
            checkImportarPdf;

    /**
     * Picks the constructor that matches the parent window type. Any other parent, including null,
     * yields null, so callers must check the result.
     */
    public static AbstractConfiguradorProtocolo novaInstancia(Object pai, String codigoLaboratorio, String filial) {
        if (pai instanceof Frame) {
            return new ConfiguradorProtocoloEvtevexWS(((Frame)pai), "Evtevex WS", codigoLaboratorio, filial);
        } else if (pai instanceof Dialog) {
            return new ConfiguradorProtocoloEvtevexWS(((Dialog)pai), "Evtevex WS", codigoLaboratorio, filial);
        }
        return null;
    }

    public ConfiguradorProtocoloEvtevexWS(Frame pai, String titulo, String codigoLaboratorio, String filial) {
        super(pai, titulo, codigoLaboratorio, filial);
    }

    public ConfiguradorProtocoloEvtevexWS(Dialog pai, String titulo, String codigoLaboratorio, String filial) {
        super(pai, titulo, codigoLaboratorio, filial);
    }


    @Override
    protected void iniciar() {
        // These components are created before the layout helpers run, because montaCheckbox and
        // montaCampoLis add and size them.
        textCodTuboLis = new TTextField(2, TTextField.INTEIRO);
        checkEnviarTuboLis = new JCheckBox("Enviar código do tubo LIS");
        checkImportarLaudo = new JCheckBox("Importar laudo original (XML)");
        checkImportarPdf = new JCheckBox("Importar resultado PDF");

        getPanelCentral().setLayout(new GridBagLayout());
        getPanelCentral().setBorder(BorderFactory.createTitledBorder("Configuração de Protocolo"));
        // The three helpers share this constraints object in this order, and each one advances
        // gridy, so reordering the calls reorders the rows.
        GridBagConstraints cons = iniciaGridBag();
        montaCampos(cons);
        montaCheckbox(cons);
        montaCampoLis(cons);

        // The fixed size set after pack replaces the packed size.
        pack();
        setSize(new Dimension(350, 360));
        ScreenUtil.centralizar(this);
        // textEndWebService is only created inside montaCampos, so this focus request must come
        // after the layout calls.
        ScreenUtil.requisitarFoco(textEndWebService);
        // Listeners are attached last, once every component they touch exists.
        checkEnviarTuboLis.addActionListener(this);
        checkImportarLaudo.addActionListener(this);
        checkImportarPdf.addActionListener(this);
    }

    private GridBagConstraints iniciaGridBag() {
        GridBagConstraints cons = new GridBagConstraints();
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.insets = new Insets(1, 1, 1, 1);
        cons.gridx = 0;
        cons.gridy = 0;
        cons.weightx = 0.5;
        cons.weighty = 0.5;
        cons.gridwidth = 1;
        cons.gridheight = 1;
        return cons;
    }

    /**
     * Adds four label and field rows: web service address, code, key and lot. textCodigo and
     * textLote are not created here; they are only sized and placed, and the method leaves gridx
     * at 1.
     */
    private JLabel montaCampos(GridBagConstraints cons) {
        JLabel lblWebService = ComponenteFactory.novoJLabel("Web Service:", new Dimension(95, 25));
        lblWebService.setMinimumSize(new Dimension(95, 25));
        getPanelCentral().add(lblWebService, cons);
        cons.gridx = 1;
        textEndWebService = new TTextField(100, TTextField.TEXTO);
        textEndWebService.setPreferredSize(new Dimension(150, 25));
        textEndWebService.setMinimumSize(new Dimension(150, 25));
        getPanelCentral().add(textEndWebService, cons);

        cons.gridx = 0;
        cons.gridy++;
        JLabel lblCodigo = ComponenteFactory.novoJLabel("Código:", new Dimension(95, 25));
        lblCodigo.setMinimumSize(new Dimension(95, 25));
        getPanelCentral().add(lblCodigo, cons);
        cons.gridx = 1;
        textCodigo.setPreferredSize(new Dimension(200, 25));
        textCodigo.setMinimumSize(new Dimension(200, 25));
        getPanelCentral().add(textCodigo, cons);

        cons.gridx = 0;
        cons.gridy++;
        JLabel lblChave = ComponenteFactory.novoJLabel("Chave:", new Dimension(95, 25));
        lblChave.setMinimumSize(new Dimension(95, 25));
        getPanelCentral().add(lblChave, cons);
        cons.gridx = 1;
        textChave = new TTextField(16, TTextField.TEXTO);
        textChave.setPreferredSize(new Dimension(150, 25));
        textChave.setMinimumSize(new Dimension(150, 25));
        getPanelCentral().add(textChave, cons);

        cons.gridx = 0;
        cons.gridy++;
        JLabel lblLote = ComponenteFactory.novoJLabel("Lote:", new Dimension(95, 25));
        lblLote.setMinimumSize(new Dimension(100, 25));
        getPanelCentral().add(lblLote, cons);
        cons.gridx = 1;
        textLote.setPreferredSize(new Dimension(200, 25));
        textLote.setMinimumSize(new Dimension(200, 25));
        getPanelCentral().add(textLote, cons);
        return lblLote;
    }

    /**
     * Resets to column 0 and spans both columns so each checkbox takes a full row. gridwidth stays
     * 2 until montaCampoLis sets it back.
     */
    private void montaCheckbox(GridBagConstraints cons) {
        cons.gridx = 0;
        cons.gridy++;
        cons.gridwidth = 2;
        getPanelCentral().add(checkEnterNoResultado, cons);
        cons.gridy++;
        cons.gridwidth = 2;
        getPanelCentral().add(checkEnviarTuboLis, cons);
        cons.gridy++;
        getPanelCentral().add(checkEnvioAutomatico, cons);
        cons.gridy++;
        getPanelCentral().add(checkImportarLaudo, cons);
        cons.gridy++;
        getPanelCentral().add(checkImportarPdf, cons);
    }

    /**
     * gridx is still 0 from montaCheckbox, so the label starts the row and the field goes in the
     * second column.
     */
    private void montaCampoLis(GridBagConstraints cons) {
        cons.gridy++;
        cons.gridwidth = 1;
        JLabel lblCodLIS = ComponenteFactory.novoJLabel("Código LIS:", new Dimension(100, 25));
        getPanelCentral().add(lblCodLIS, cons);
        cons.gridx = 1;
        textCodTuboLis.setPreferredSize(new Dimension(200, 25));
        textCodTuboLis.setMinimumSize(new Dimension(200, 25));
        getPanelCentral().add(textCodTuboLis, cons);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        // Selecting the tube checkbox enables the code field and clearing it disables the field,
        // but its text is kept.
        if (o == checkEnviarTuboLis) {
            textCodTuboLis.setEnabled(checkEnviarTuboLis.isSelected());
        } else if (o == checkImportarLaudo) {
            checkImportarPdf.setSelected(false);
        } else if (o == checkImportarPdf){
            checkImportarLaudo.setSelected(false);
        } else {
            // Events from any other component go to the superclass handler.
            super.actionPerformed(e);
        }
    }

    @Override
    public void setXML(String xml, boolean verificarMaiorLote) {
        // A null xml leaves the form unchanged.
        if (xml != null) {
            // Narrows the text to the contents of the evtevexWS element before the inner tags are
            // read.
            xml = StringUtil.getValor(xml, "evtevexWS");
            textLote.setText(StringUtil.getValor(xml, LOTE));
            textCodigo.setText(StringUtil.getValor(xml, CODIGO));
            textChave.setText(StringUtil.getValor(xml, CHAVE));
            // agente, senha, enderecoResultado, importarListaXls and enviarUrgente are loaded into
            // inherited components here, although getXML does not write these tags.
            textAgente.setText(StringUtil.getValor(xml, "agente"));
            textSenha.setText(StringUtil.getValor(xml, "senha"));
            textEndWebService.setText(StringUtil.getValor(xml, TAG_ENDERECO_WS));
            textEndResultado.setText(StringUtil.getValor(xml, "enderecoResultado"));
            // Each boolean tag counts as unselected when its value is blank; only a non-blank
            // value is passed to StringUtil.getBoolean.
            checkEnviaLoteUsandoWebService.setSelected(StringUtil.getValor(xml, TAG_ENVIAR_WS).trim().length() > 0 && StringUtil.getBoolean(xml, TAG_ENVIAR_WS));
            checkEnterNoResultado.setSelected(StringUtil.getValor(xml, PROCESSAR_ENTER).trim().length() > 0 && StringUtil.getBoolean(xml, PROCESSAR_ENTER));
            checkEnvioAutomatico.setSelected(StringUtil.getValor(xml, TAG_ENVIO_AUTOMATICO).trim().length() > 0 && StringUtil.getBoolean(xml, TAG_ENVIO_AUTOMATICO));
            checkImportarXls.setSelected(StringUtil.getValor(xml, "importarListaXls").trim().length() > 0 && StringUtil.getBoolean(xml, "importarListaXls"));
            checkUrgente.setSelected(StringUtil.getValor(xml, "enviarUrgente").trim().length() > 0 && StringUtil.getBoolean(xml, "enviarUrgente"));
            // Unlike the other flags, a blank or absent enviarTuboLis makes the checkbox selected,
            // so a block without this tag turns tube code sending on.
            checkEnviarTuboLis.setSelected(StringUtil.getValor(xml, ENVIAR_TUBO_LIS).trim().length() > 0 ? StringUtil.getBoolean(xml, ENVIAR_TUBO_LIS) : true);
            checkImportarLaudo.setSelected(StringUtil.getValor(xml, TAG_IMPORTAR_LAYOUT_LAUDO).trim().length() > 0 && StringUtil.getBoolean(xml, TAG_IMPORTAR_LAYOUT_LAUDO));
            checkImportarPdf.setSelected(StringUtil.getValor(xml, TAG_IMPORTAR_RESULTADO_PDF).trim().length() > 0 && StringUtil.getBoolean(xml, TAG_IMPORTAR_RESULTADO_PDF));
            textCodTuboLis.setText(StringUtil.getValor(xml, CODIGO_TUBO_LIS));
            // The field state is synced here because setSelected does not fire the ActionListener
            // that normally does this.
            textCodTuboLis.setEnabled(checkEnviarTuboLis.isSelected());
        }
    }

    @Override
    public boolean acaoOk() {
        // The web service address is required only when sending the lot by web service is
        // selected. This check runs first and returns at once.
        if (checkEnviaLoteUsandoWebService.isSelected() && Funcoes.textoVazio(textEndWebService.getText())) {
            Funcoes.mensagem(this, "Informe o campo web services.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(textEndWebService);
            return false;
        }
        // The key is checked before the code, so only the first failing field gets the warning and
        // the focus.
        if (Funcoes.textoVazio(textChave.getText())) {
            Funcoes.mensagem(this, "Não foi especificado uma chave válida", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(textChave);
        } else if (!textCodigo.getText().matches("\\d+")) {
            Funcoes.mensagem(this, "Não foi especificado um código válido", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(textCodigo);
        } else {
            return true;
        }
        // Reached after either warning, so the dialog is not accepted.
        return false;
    }

    @Override
    public String getXML() {
        // The tags are written in a fixed order, but setXML looks each one up by name, so the
        // order does not matter when reading.
        StringBuilder bui = new StringBuilder("<evtevexWS>");
        bui.append(StringUtil.getTag(TAG_ENDERECO_WS, textEndWebService.getText()));
        bui.append(StringUtil.getTag(LOTE, textLote.getText()));
        bui.append(StringUtil.getTag(CODIGO, textCodigo.getText()));
        bui.append(StringUtil.getTag(CHAVE, textChave.getText()));
        // enviarMedico and enviarLoteWebService are always written as true, whatever the form
        // shows.
        bui.append(StringUtil.getTag(ENVIAR_MEDICO, TRUE));
        bui.append(pegaValorCheckbox(TAG_ENVIO_AUTOMATICO, checkEnvioAutomatico));
        bui.append(pegaValorCheckbox(PROCESSAR_ENTER, checkEnterNoResultado));
        bui.append(pegaValorCheckbox(ENVIAR_TUBO_LIS, checkEnviarTuboLis));
        bui.append(pegaValorCheckbox(TAG_IMPORTAR_LAYOUT_LAUDO, checkImportarLaudo));
        bui.append(pegaValorCheckbox(TAG_IMPORTAR_RESULTADO_PDF, checkImportarPdf));
        bui.append(StringUtil.getTag(TAG_ENVIAR_WS, TRUE));
        bui.append(StringUtil.getTag(CODIGO_TUBO_LIS, textCodTuboLis.getText()));
        return bui.append("</evtevexWS>").toString();
    }

    /**
     * Writes a checkbox state as a tag holding "true" or "false".
     */
    private String pegaValorCheckbox(String tag, JCheckBox checkbox) {
        return StringUtil.getTag(tag, checkbox.isSelected() ? TRUE : FALSE);
    }
}
