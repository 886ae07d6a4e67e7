/*
 * Builds a Swing dialog that edits an external lab's protocol settings and turns them into XML
 * wrapped in a saomarcos tag. setXML fills the fields from stored XML, and getXML writes them
 * back. acaoOk checks the required fields before the dialog is confirmed. When no key is stored,
 * or the stored expiry date has passed, acaoOk calls getChave, which sends the current getXML
 * output to ConexaoSaoMarcos to get a new token. The expiry date read by setXML is kept in the
 * data field, and isTokeValido compares it with today's date. So setXML should run before acaoOk
 * if a stored key is to be kept.
 */
package evtevex.laboratorio.util.parsers.saomarcos;

import evtevex.laboratorio.util.impressao.exame.externo.saoMarcos.ConexaoSaoMarcos;
import evtevex.laboratorio.util.parsers.AbstractConfiguradorProtocolo;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.laboratorio.cadastro.layout.TiposImpressao;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ConfiguradorProtocoloSaoMarcos extends AbstractConfiguradorProtocolo {

    /**
     * The integer-typed field made here is replaced in iniciar by a text-typed one before anything
     * is added to the panel.
     */
    protected JTextField textChave = new TTextField(100, TTextField.INTEIRO);
    protected JTextField textSenha = new TTextField(16, TTextField.TEXTO);
    /**
     * Never placed on the panel. setXML fills it and getXML writes its text back as validadeChave,
     * so a loaded expiry date survives a load-and-save round trip.
     */
    protected JTextField textDataValidade = new TTextField(8, TTextField.DATA);
    protected JTextField textEndWebService = new TTextField(100, TTextField.TEXTO);
    protected JCheckBox checkEnviaLoteUsandoWebService = new JCheckBox("Enviar lote utilizando WebService");
    protected JCheckBox checkEnvioAutomatico = new JCheckBox("Enviar automaticamente pela tela de requisição");
    public static final String TAG_MODELO_GRAFICO = "modeloGrafico";
    public static final String TAG_MODELO_TERMICO = "modeloTermico";
    /**
     * Compared without regard to case in getTipoImpressao; any other stored value counts as
     * graphic printing.
     */
    public static final String TERMICA = "T";
    public static final String GRAFICA = "G";
    public static final String TIPO_IMPRESSAO = "tipoImpressao";
    /**
     * Expiry date text from the last setXML call; isTokeValido and getDataValidade both read it.
     */
    private String data;
    private ButtonConfigLayoutSaoMarcos buttonConfigurarLayout = new ButtonConfigLayoutSaoMarcos(this, "Configurar layout", TiposImpressao.GRAFICA, TiposImpressao.TERMICA);

    public ConfiguradorProtocoloSaoMarcos(Dialog pai, String titulo, String codigoLaboratorio, String filial) {
        super(pai, titulo, codigoLaboratorio, filial);
        iniciar();
    }

    public ConfiguradorProtocoloSaoMarcos(Frame pai, String titulo, String codigoLaboratorio, String filial) {
        super(pai, titulo, codigoLaboratorio, filial);
        iniciar();
    }

    /**
     * Returns null when pai is neither a Frame nor a Dialog, so callers must check the result.
     */
    public static AbstractConfiguradorProtocolo novaInstancia(Object pai, String codigoLaboratorio, String filial) {
        AbstractConfiguradorProtocolo configuradorProtocolo = null;
        if (pai instanceof Frame) {
            configuradorProtocolo = new ConfiguradorProtocoloSaoMarcos((Frame) pai, "Laboratório São Marcos", codigoLaboratorio, filial);
        } else if (pai instanceof Dialog) {
            configuradorProtocolo = new ConfiguradorProtocoloSaoMarcos((Dialog) pai, "Laboratório São Marcos", codigoLaboratorio, filial);
        }
        return configuradorProtocolo;
    }

    @Override
    public String getXML() {
        // The output is also the request body getChave sends for a token, so the field values at
        // call time are the credentials used. The two checkboxes are written as the strings "true"
        // or "false".
        String xmlEtiqueta = buttonConfigurarLayout.getXmlConfiguracao();
        XMLStringBuilder xml = new XMLStringBuilder();
        xml.escrever("chave", textChave.getText());
        xml.escrever("validadeChave", textDataValidade.getText());
        xml.escrever("codigo", textCodigo.getText());
        xml.escrever("lote", textLote.getText());
        xml.escrever("senha", textSenha.getText());
        xml.escrever("enderecoWebService", textEndWebService.getText());
        xml.escrever("enviarLoteWebService", enviarLoteUsandoWebService());
        xml.escrever("envioAutomatico", enviarAutomaticoRequisicao());
        xml.escrever(TIPO_IMPRESSAO, buttonConfigurarLayout.getTipoImpressaoSelecionado().getCodigo());
        xml.escrever("modelo", xmlEtiqueta);
        StringBuilder buf = new StringBuilder();
        buf.append(StringUtil.getTag("saomarcos", xml.getXML()));
        return buf.toString();
    }

    private String enviarAutomaticoRequisicao() {
        return checkEnvioAutomatico.isSelected() ? "true" : "false";
    }

    private String enviarLoteUsandoWebService() {
        return checkEnviaLoteUsandoWebService.isSelected() ? "true" : "false";
    }

    /**
     * Gives today's date when a stored date exists and has expired; otherwise it gives the stored
     * value unchanged, even if that value is empty or null.
     */
    private String getDataValidade() {
        if (!Funcoes.textoVazio(this.data) && !isTokeValido()) {
            return getNewDate();
        }
        return this.data;
    }

    /**
     * Counts the key as valid when Funcoes.comparaData returns zero or more for the stored date
     * against today's date, both as dd/MM/yyyy text.
     */
    private boolean isTokeValido() {
        return Funcoes.comparaData(this.data, getNewDate()) >= 0;
    }

    public String getNewDate() {
        return Funcoes.formataData("dd/MM/yyyy", new Date());
    }

    @Override
    public void setXML(String xml, boolean verificarMaiorLote) {
        if (existeXml(xml)) {
            xml = StringUtil.getValor(xml, "saomarcos");
            this.data = StringUtil.getValor(xml, "validadeChave");
            textLote.setText(StringUtil.getValor(xml, "lote"));
            textCodigo.setText(StringUtil.getValor(xml, "codigo"));
            textChave.setText(StringUtil.getValor(xml, "chave"));
            textDataValidade.setText(StringUtil.getValor(xml, "validadeChave"));
            textSenha.setText(StringUtil.getValor(xml, "senha"));
            textEndWebService.setText(StringUtil.getValor(xml, "enderecoWebService"));
            checkEnvioAutomatico.setSelected(extrairEnvioAutomaticoRequisicao(xml));
            TiposImpressao tipoImpressao = getTipoImpressao(xml);
            buttonConfigurarLayout.setTipoImpressaoSelecionado(tipoImpressao);
            buttonConfigurarLayout.setXmlConfiguracao(StringUtil.getValor(xml, "modelo"));
        }
    }

    /**
     * Only "T", in any case, selects thermal printing; a missing or unknown value falls back to
     * graphic.
     */
    private TiposImpressao getTipoImpressao(String xml) {
        TiposImpressao tipoImpressao;
        String tipoImpressao1 = StringUtil.getValor(xml, TIPO_IMPRESSAO);
        if (tipoImpressao1.equalsIgnoreCase(TERMICA)) {
            tipoImpressao = TiposImpressao.TERMICA;
        } else {
            tipoImpressao = TiposImpressao.GRAFICA;
        }
        return tipoImpressao;
    }

    /**
     * Called by both constructors after the superclass is set up. It fills a grid with labels in
     * column 0 on rows 0 to 4, and their fields in column 1 on the same rows, each spanning three
     * columns. The two checkboxes go on rows 5 and 6, spanning four columns, and the layout button
     * sits right-aligned at row 7, column 3.
     */
    protected void iniciar() {
        this.setPreferredSize(new Dimension(350, 280));
        this.setSize(new Dimension(340, 270));
        this.getPanelCentral().setPreferredSize(new Dimension(300, 300));
        this.getPanelCentral().setSize(new Dimension(300, 300));
        this.getPanelCentral().setLayout(new GridBagLayout());
        this.getPanelCentral().setBorder(BorderFactory.createTitledBorder("Configuração de Protocolo"));
        GridBagConstraints cons = new GridBagConstraints();
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.insets = new Insets(0, 0, 1, 0);
        cons.gridx = 0;
        cons.gridy = 0;
        JLabel lblChave = ComponenteFactory.novoJLabel("Chave:", new Dimension(85, 20));
        lblChave.setMinimumSize(new Dimension(85, 20));
        this.getPanelCentral().add(lblChave, cons);
        cons.gridy++;
        JLabel lblLote = ComponenteFactory.novoJLabel("Lote:", new Dimension(85, 20));
        lblLote.setMinimumSize(new Dimension(85, 20));
        this.getPanelCentral().add(lblLote, cons);
        cons.gridy++;
        JLabel lblCodigo = ComponenteFactory.novoJLabel("Código:", new Dimension(85, 20));
        lblCodigo.setMinimumSize(new Dimension(85, 20));
        this.getPanelCentral().add(lblCodigo, cons);
        cons.gridy++;
        JLabel lblSenha = ComponenteFactory.novoJLabel("Senha:", new Dimension(85, 20));
        lblSenha.setMinimumSize(new Dimension(85, 20));
        this.getPanelCentral().add(lblSenha, cons);
        cons.gridx = 0;
        cons.gridy++;
        JLabel lblService = ComponenteFactory.novoJLabel("Web Services:", new Dimension(100, 20));
        lblService.setMinimumSize(new Dimension(100, 20));
        this.getPanelCentral().add(lblService, cons);
        cons.gridy = 0;
        cons.gridx++;
        cons.gridwidth = 3;
        // Disabled, so the user cannot type a key; its text only comes from setXML or from a token
        // fetched in acaoOk.
        textChave = new TTextField(100, TTextField.TEXTO);
        textChave.setPreferredSize(new Dimension(150, 20));
        textChave.setMinimumSize(new Dimension(150, 20));
        textChave.setEnabled(false);
        this.getPanelCentral().add(textChave, cons);
        cons.gridy++;
        textLote.setPreferredSize(new Dimension(200, 20));
        textLote.setMinimumSize(new Dimension(200, 20));
        this.getPanelCentral().add(textLote, cons);
        cons.gridy++;
        // Replaces the inherited code field with a six-character text field before it is laid out.
        textCodigo = new TTextField(6, TTextField.TEXTO);
        textCodigo.setPreferredSize(new Dimension(200, 20));
        textCodigo.setMinimumSize(new Dimension(200, 20));
        this.getPanelCentral().add(textCodigo, cons);
        textSenha.setHorizontalAlignment(SwingConstants.RIGHT);
        cons.gridy++;
        textSenha.setPreferredSize(new Dimension(200, 20));
        textSenha.setMinimumSize(new Dimension(200, 20));
        this.getPanelCentral().add(textSenha, cons);
        cons.gridy++;
        textEndWebService.setPreferredSize(new Dimension(200, 20));
        textEndWebService.setMinimumSize(new Dimension(200, 20));
        textEndWebService.setHorizontalAlignment(SwingConstants.RIGHT);
        this.getPanelCentral().add(textEndWebService, cons);
        cons.gridx = 0;
        cons.gridy++;
        cons.gridwidth = 4;
        getPanelCentral().add(checkEnviaLoteUsandoWebService, cons);
        cons.gridy++;
        getPanelCentral().add(checkEnvioAutomatico, cons);
        cons.gridy++;
        cons.gridx = 3;
        cons.gridwidth = 1;
        cons.fill = GridBagConstraints.NONE;
        cons.anchor = GridBagConstraints.EAST;
        buttonConfigurarLayout.setPreferredSize(new Dimension(152, 25));
        buttonConfigurarLayout.setMinimumSize(new Dimension(152, 25));
        buttonConfigurarLayout.setHorizontalAlignment(SwingConstants.CENTER);
        buttonConfigurarLayout.addActionListener(this);
        buttonConfigurarLayout.setMnemonic('L');
        this.getPanelCentral().add(buttonConfigurarLayout, cons);
        // O envio automatico exige o envio do lote via WebService
        checkEnvioAutomatico.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (checkEnvioAutomatico.isSelected()) {
                    checkEnviaLoteUsandoWebService.setSelected(true);
                }
            }
        });
        // Ticked and locked so the user cannot untick it, which means acaoOk's password and web
        // service address checks run whenever the user confirms.
        checkEnviaLoteUsandoWebService.setSelected(true);
        checkEnviaLoteUsandoWebService.setEnabled(false);
        this.textChave.setHorizontalAlignment(SwingConstants.RIGHT);
        this.pack();
        ScreenUtil.centralizar(this);
        ScreenUtil.requisitarFoco(textChave);
    }

    @Override
    public boolean acaoOk() {
        if (checkEnviaLoteUsandoWebService.isSelected()) {
            if (Funcoes.textoVazio(textSenha.getText())) {
                Funcoes.mensagem(this, "Informe o campo senha.", Funcoes.MENSAGEM_AVISO);
                ScreenUtil.requisitarFoco(textSenha);
                return false;
            }
            if (Funcoes.textoVazio(textEndWebService.getText())) {
                Funcoes.mensagem(this, "Informe o campo web services.", Funcoes.MENSAGEM_AVISO);
                ScreenUtil.requisitarFoco(textEndWebService);
                return false;
            }
        }
        if (Funcoes.textoVazio(textCodigo.getText())) {
            Funcoes.mensagem(this, "Não foi especificado um código válido", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textCodigo);
            return false;
        }

        // Obtem uma nova chave quando nao ha chave ou ela expirou
        if (Funcoes.textoVazio(textChave) || !isTokeValido()) {
            String token = getChave();
            if (Funcoes.textoVazio(token)) {
                return false;
            }
            textChave.setText(token);
        }
        return true;
    }

    /**
     * Sends the full current getXML output, including any old key, to ConexaoSaoMarcos.getToken.
     * It returns an empty string when retornoValido rejects the reply, and acaoOk treats that as
     * failure.
     */
    private String getChave() {
        ConexaoSaoMarcos conexao = new ConexaoSaoMarcos();
        String retorno = conexao.getToken(getXML());
        if (conexao.retornoValido(retorno)) {
            return retorno;
        }
        return "";
    }


    /**
     * True for any character other than an opening or closing brace.
     */
    private boolean ignoraChaves(String caracter) {
        return !caracter.equals("{") && !caracter.equals("}");
    }

    /**
     * False when the enviarLoteWebService tag is missing or blank; otherwise the value comes from
     * StringUtil.getBoolean.
     */
    private boolean extrairEnviarViaWebService(String xml) {
        boolean valor = false;
        if (possuiTag(xml, "enviarLoteWebService")) {
            valor = StringUtil.getBoolean(xml, "enviarLoteWebService");
        }
        return valor;
    }

    private boolean extrairEnvioAutomaticoRequisicao(String xml) {
        boolean valor = false;
        if (possuiTag(xml, "envioAutomatico")) {
            valor = StringUtil.getBoolean(xml, "envioAutomatico");
        }
        return valor;
    }

    /**
     * The tag content is trimmed before its length is checked, so a tag holding only whitespace
     * counts as absent.
     */
    private boolean possuiTag(String xml, String tag) {
        return StringUtil.getValor(xml, tag).trim().length() > 0;
    }

    private boolean existeXml(String xml) {
        return xml != null;
    }
}
