/*
 * Shows a dialog that edits and stores one IPM Saúde integration setup: the integrating station,
 * the lab's CNES code, the integration key, the web service address, four report flags, and the
 * professional who releases results. The factory picks a constructor by parent type, and both
 * constructors run montarTela, which sizes the fields, wires the listeners, loads the CBO list and
 * lays out the panels. setXML fills the fields from a saved XML string that carries the IPM Saúde
 * protocol, getXML writes them back, and acaoOk checks them when OK is pressed. Three paths look
 * up the station: focus loss, F2 and the search button. Each one writes labelVlrEstacao, and
 * acaoOk later reads that label's text.
 */
package evtevex.integracaooperadoras.sistemas.ipmsaude;

import evtevex.comum.CBOS;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.service.cadastro.auxiliares.EstacaoService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldCPF;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Configurador para convenios IPM.
 */
public class ConfiguradorIntegracaoOperadoraIPMSaude extends AbstractDialogoOKCancelar {

    /**
     * Tag names for the stored configuration. setXML and getXML use the same strings as literals
     * rather than these constants, so a renamed tag must be changed in all three places.
     */
    public static final String TAG_INTEGRACAO_CNES = "cnes";
    public static final String TAG_INTEGRACAO_CHAVE = "chave";
    public static final String TAG_INTEGRACAO_WEBSERVICE = "enderecoWebService";

    public static final String TAG_INTEGRACAO_CODIGO = "codigo";
    public static final String TAG_INTEGRACAO_NOME = "nome";
    public static final String TAG_INTEGRACAO_CPF = "cpf";
    public static final String TAG_INTEGRACAO_CNS = "cns";

    public static final String TAG_INTEGRACAO_CONSELHO = "conselho";
    public static final String TAG_INTEGRACAO_CONSELHO_NUMERO = "numero";
    public static final String TAG_INTEGRACAO_CONSELHO_ESTADO = "estado";
    public static final String TAG_INTEGRACAO_CBOS = "cbos";
    public static final String TAG_INTEGRACAO_SEXO = "sexo";

    /**
     * Spelled "envia" rather than "enviar". Reads and writes must use exactly this spelling, or
     * saved values come back unselected.
     */
    public static final String TAG_INTEGRACAO_ENVIAR_CABECALHO_LAUDO = "enviaCabecalhoLaudo";
    public static final String TAG_INTEGRACAO_ENVIAR_LAUDO_EM_IMAGEM = "enviarLaudoEmImagem";
    public static final String TAG_INTEGRACAO_ENVIAR_LAUDO_VERSAO_2 = "enviarLaudoVersao2";
    public static final String TAG_INTEGRACAO_ENVIAR_LAUDO_RODAPE = "enviarRodapeLaudo";

    /**
     * Title passed to the parent dialog by both constructors.
     */
    private static String TITULO = "Configurando IPM Saúde";

    private JLabel labelEstacao     = new JLabel("Estação integradora:");
    private JLabel labelCNES        = new JLabel("CNES do Laboratório:");
    private JLabel labelChave       = new JLabel("Chave de Integração:");
    private JLabel labelWebService  = new JLabel("Web Service:");

    private JLabel labelCodigo = new JLabel("Código:");
    private JLabel labelNome = new JLabel("Nome:");
    private JLabel labelCPF = new JLabel("CPF:");
    private JLabel labelCNS = new JLabel("CNS:");

    private JLabel labelConselho = new JLabel("Conselho:");
    private JLabel labelCBOS = new JLabel("CBO-S:");
    private JLabel labelSexo = new JLabel("Sexo:");

    /**
     * Shows the description of the looked-up station, or "Não cadastrado" when the code is
     * unknown. acaoOk treats that exact text as a missing station, so this label also acts as
     * validation state.
     */
    private JLabel labelVlrEstacao = new JLabel();

    private TTextField txtEstacao       = new TTextField(10, TTextField.INTEIRO);
    private TTextField txtCNES          = new TTextField(7, TTextField.INTEIRO);
    private TTextField txtChave         = new TTextField(30);
    private TTextField txtWebService    = new TTextField(350);

    private TTextField txtCodigo = new TTextField(20, TTextField.INTEIRO);
    private TTextField txtNome = new TTextField(80);
    /**
     * CPF field. Its text can hold dots and a dash, which getXML and acaoOk strip before using the
     * digits.
     */
    private TTextField txtCPF = new TTextFieldCPF(14);
    private TTextField txtCNS = new TTextField(15);
    private TTextField txtCRM = new TTextField(10);

    /**
     * Conselho and estado are picked from fixed lists. setXML can only select values that appear
     * in those lists, because setSelectedItem on a non-editable JComboBox ignores an item the
     * model lacks.
     */
    private JComboBox comboConselho = new JComboBox(ConstantesGerais.CONSELHOS);
    private JComboBox comboEstado = new JComboBox(ConstantesGerais.ESTADOS);
    /**
     * Starts empty and is filled in montarTela. The stored value is the CBO description, not a
     * code.
     */
    private JComboBox comboCBOS = new JComboBox();
    /**
     * The labels shown differ from the stored values: getXML writes "M" or "F", and setXML maps
     * them back.
     */
    private JComboBox comboSexo = new JComboBox(new String[]{"Masculino", "Feminino"});

    private JCheckBox enviarCabecalhoLaudo  = new JCheckBox("Enviar cabeçalho do laudo");
    private JCheckBox enviarLaudoEmImagem   = new JCheckBox("Enviar laudo em imagem");
    private JCheckBox enviarLaudoVersao2    = new JCheckBox("Enviar laudo usando versão 2");
    private JCheckBox enviarRodapeLaudo     = new JCheckBox("Enviar rodapé do laudo");

    private JButton buttonEstacao = new JButton();

    /**
     * Bordered panel that holds the professional's fields. It is added to the central panel before
     * montarTela fills it.
     */
    private JPanel panelProfissional = ComponenteFactory.novoJPanel(new GridBagLayout(), new TitledBorder("Profissional liberador dos resultados"));

    /**
     * A Dialog parent gets the Dialog constructor. Any other Window is cast to Frame, so a Window
     * that is neither throws ClassCastException. A null parent fails instanceof and reaches the
     * Frame constructor as null.
     */
    public static ConfiguradorIntegracaoOperadoraIPMSaude novaInstancia(final Window pai, final int codigoConvenio) {
        if (pai instanceof Dialog) {
            return new ConfiguradorIntegracaoOperadoraIPMSaude((Dialog) pai, codigoConvenio);
        } else {
            return new ConfiguradorIntegracaoOperadoraIPMSaude((Frame) pai, codigoConvenio);
        }
    }

    /**
     * The two constructors differ only in the parent type handed to the superclass.
     */
    public ConfiguradorIntegracaoOperadoraIPMSaude(final Dialog pai, final int codigoConvenio) {
        super(pai, TITULO);
        this.montarTela();
    }

    public ConfiguradorIntegracaoOperadoraIPMSaude(final Frame pai, final int codigoConvenio) {
        super(pai, TITULO);
        this.montarTela();
    }

    private void montarTela() {
        this.setResizable(false);
        // The size is fixed before centering because ScreenUtil.centralizar works from the
        // window's current size. Centering first would place the dialog by its old size.
        this.setSize(new Dimension(500, 420));
        ScreenUtil.centralizar(this);

        // Ajusta tamanho campos
        this.txtEstacao.setPreferredSize(new Dimension(80, 20));
        this.txtEstacao.setMinimumSize(txtEstacao.getPreferredSize());
        this.txtCodigo.setPreferredSize(new Dimension(100, 20));
        this.txtCodigo.setMinimumSize(txtCodigo.getPreferredSize());
        this.txtCPF.setPreferredSize(new Dimension(150, 20));
        this.txtCPF.setMinimumSize(txtCPF.getPreferredSize());
        this.txtCRM.setPreferredSize(new Dimension(130, 20));
        this.txtCRM.setMinimumSize(txtCRM.getPreferredSize());
        this.buttonEstacao.setPreferredSize(new Dimension(20, 20));
        this.buttonEstacao.setSize(buttonEstacao.getPreferredSize());
        this.buttonEstacao.setMinimumSize(buttonEstacao.getPreferredSize());
        this.buttonEstacao.setMaximumSize(buttonEstacao.getPreferredSize());
        this.buttonEstacao.setFocusable(false);
        Funcoes.imagemPesquisa(buttonEstacao);
        // A preferred width of 1 keeps the label from sizing to its text. With horizontal fill and
        // weight 1 in the first row, it stretches over the remaining width, so a long description
        // does not widen the row.
        this.labelVlrEstacao.setPreferredSize(new Dimension(1, 20));
        this.labelVlrEstacao.setMinimumSize(labelVlrEstacao.getPreferredSize());
        ScreenUtil.setBorda(new Component[]{labelVlrEstacao}, new TitledBorder(""));
        this.comboConselho.setPreferredSize(new Dimension(85, 20));
        this.comboConselho.setMinimumSize(comboConselho.getPreferredSize());
        this.comboEstado.setPreferredSize(new Dimension(85, 20));
        this.comboEstado.setMinimumSize(comboEstado.getPreferredSize());
        this.comboCBOS.setPreferredSize(new Dimension(302, 20));
        this.comboCBOS.setMinimumSize(comboCBOS.getPreferredSize());
        this.comboSexo.setPreferredSize(new Dimension(150, 20));
        this.comboSexo.setMinimumSize(comboSexo.getPreferredSize());

        // Listeners go on the fields now. Layout comes later and does not affect them.
        this.montaListeners();

        // Carrega os CBOs
        CBOS.CBO[] cbos = CBOS.getCBOS(null);
        // Sorting by description keeps the combo alphabetical. It also decides which entry sits at
        // index 0, the one selected by default.
        Arrays.sort(cbos, (cbo1, cbo2) -> cbo1.descricao.compareTo(cbo2.descricao));
        // JComboBox.addItem selects the first item added to an empty model, so after this loop the
        // alphabetically first description is selected unless setXML picks another.
        for (CBOS.CBO cbo : cbos) {
            comboCBOS.addItem(cbo.descricao);
        }
        // Default state when none is stored. "SP" must be an entry of ConstantesGerais.ESTADOS, or
        // the selection stays on the first state.
        comboEstado.setSelectedItem("SP");

        // Sends the cursor to the station field, the first field acaoOk checks.
        ScreenUtil.requisitarFoco(txtEstacao);

        // Small nested panels that keep CPF with CNS, and conselho with its number and state, on
        // single lines inside panelProfissional.
        JPanel panelCPF = new JPanel(new GridBagLayout());
        JPanel panelConselho = new JPanel(new GridBagLayout());

        // ---------------------------- //
        // Monta o panel da janela

        this.getPanelCentral().setLayout(new GridBagLayout());
        // One GridBagConstraints object is reused for every panel below. Each add keeps whatever
        // the previous add left, so each block sets only the fields that change, and moving an add
        // changes what it inherits.
        GridBagConstraints c = new GridBagConstraints();

        // Primeira linha
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 0, 0);
        c.weightx = 0d;
        c.weighty = 0d;
        this.getPanelCentral().add(labelEstacao, c);
        c.gridx++;
        this.getPanelCentral().add(txtEstacao, c);
        c.gridx++;
        this.getPanelCentral().add(buttonEstacao, c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx++;
        c.weightx = 1d;
        // Fourth column of the first row. With weight 1, this column takes any extra width.
        this.getPanelCentral().add(labelVlrEstacao, c);

        // Segunda linha
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0d;
        this.getPanelCentral().add(labelCNES, c);
        c.gridx++;
        // A span of 3 covers the columns used by the station field, the search button and the
        // description label, so the field can widen to the row's end.
        c.gridwidth = 3;
        c.weightx = 1d;
        this.getPanelCentral().add(txtCNES, c);

        // Terceira linha
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0d;
        this.getPanelCentral().add(labelChave, c);
        c.gridx++;
        c.gridwidth = 3;
        c.weightx = 1d;
        this.getPanelCentral().add(txtChave, c);

        // Quarta linha
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0d;
        this.getPanelCentral().add(labelWebService, c);
        c.gridx++;
        c.gridwidth = 3;
        c.weightx = 1d;
        this.getPanelCentral().add(txtWebService, c);

        // Quinta linha
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy++;
        // A span of 4 lets the professional panel and the checkboxes below it cover every column
        // of the first row.
        c.gridwidth = 4;
        this.getPanelCentral().add(panelProfissional, c);

        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 4;
        this.getPanelCentral().add(enviarCabecalhoLaudo, c);

        c.gridy++;
        this.getPanelCentral().add(enviarRodapeLaudo, c);

        c.gridy++;
        this.getPanelCentral().add(enviarLaudoEmImagem, c);

        c.gridy++;
        this.getPanelCentral().add(enviarLaudoVersao2, c);

        // Monta panel do profissional liberador
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 0;
        c.weightx = 0d;
        panelProfissional.add(labelCodigo, c);
        c.fill = GridBagConstraints.NONE;
        c.gridx++;
        c.gridwidth = 1;
        panelProfissional.add(txtCodigo, c);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy++;
        c.gridx = 0;
        panelProfissional.add(labelNome, c);
        c.gridx++;
        c.weightx = 1d;
        panelProfissional.add(txtNome, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0d;
        panelProfissional.add(labelCPF, c);
        // Zero insets before the nested panel, because its inner components carry their own
        // insets; keeping both would shift the CPF line off the alignment of the other rows. The
        // usual insets come back right after.
        c.insets = new Insets(0, 0, 0, 0);
        c.gridx++;
        panelProfissional.add(panelCPF, c);
        c.insets = new Insets(1, 1, 0, 0);

        c.gridx = 0;
        c.gridy++;
        panelProfissional.add(labelConselho, c);
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(0, 0, 0, 0);
        c.gridx++;
        panelProfissional.add(panelConselho, c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(1, 1, 0, 0);

        c.gridx = 0;
        c.gridy++;
        panelProfissional.add(labelCBOS, c);
        c.fill = GridBagConstraints.NONE;
        c.gridx++;
        c.gridwidth = 1;
        panelProfissional.add(comboCBOS, c);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy++;
        panelProfissional.add(labelSexo, c);
        c.fill = GridBagConstraints.NONE;
        c.gridx++;
        c.gridwidth = 1;
        panelProfissional.add(comboSexo, c);

        // The nested panels are filled after being added to panelProfissional, which Swing allows.
        // The constraints still hold values from the sexo row, such as fill NONE, until they are
        // changed here.
        c.gridx = 0;
        c.gridy = 0;
        panelCPF.add(txtCPF, c);
        c.gridx++;
        panelCPF.add(labelCNS, c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx++;
        c.weightx = 1d;
        panelCPF.add(txtCNS, c);

        // gridy is still 0 from the CPF panel, so the conselho combo, its number and the state
        // share one row.
        c.gridx = 0;
        c.weightx = 0d;
        panelConselho.add(comboConselho, c);
        c.gridx++;
        panelConselho.add(txtCRM, c);
        c.gridx++;
        panelConselho.add(comboEstado, c);
    }

    private void montaListeners() {
        // Ouvinte de teclas
        KeyAdapter keyAdapter = new KeyAdapter() {
            // F2 opens the station search only from the station field. The key listener is not
            // attached to any other field.
            public void keyPressed(KeyEvent e) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_F2:
                        if (e.getSource() == txtEstacao) {
                            pesquisaEstacao();
                        }
                        break;
                }
            }
        };

        // Ouvinte de foco
        FocusAdapter focusAdapter = new FocusAdapter() {
            // Leaving the station field looks up what was typed, so a code that was typed but not
            // searched still gets its description or "Não cadastrado" before OK.
            public void focusLost(FocusEvent e) {
                if (e.getSource() == txtEstacao) {
                    buscaEstacao(txtEstacao.getText());
                }
            }

            // Selecting the whole CPF on focus lets new typing replace the old value instead of
            // adding to it.
            @Override
            public void focusGained(FocusEvent e) {
                if (e.getSource() == txtCPF) {
                    txtCPF.selectAll();
                }
            }
        };

        this.txtEstacao.addKeyListener(keyAdapter);

        this.txtEstacao.addFocusListener(focusAdapter);
        this.txtCPF.addFocusListener(focusAdapter);

        // Pesquisa estação
        this.buttonEstacao.addActionListener(e -> {
            EstacaoService estacaoService = new EstacaoService();
            EstacaoVO estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(this, new EstacaoVO(), "Pesquisando estações", true);
            if (estacaoVO != null) {
                txtEstacao.setText(estacaoVO.getCodigo().toString());
                labelVlrEstacao.setText(estacaoVO.getDescricao());
            } else {
                txtEstacao.clear();
                labelVlrEstacao.setText("");
            }
        });
    }

    /**
     * Resolves a station code into the field and label. Empty input clears both. A found station
     * rewrites the field with the stored code and shows its description. A missing one keeps the
     * typed code and shows "Não cadastrado", which acaoOk rejects. An exception shows the error,
     * clears both and puts focus back on the field.
     */
    private void buscaEstacao(String codigoEstacao) {
        if (Funcoes.textoVazio(codigoEstacao)) {
            this.txtEstacao.clear();
            this.labelVlrEstacao.setText("");
            return;
        }

        try {
            // getVO receives the raw text, so a code that can't be parsed or looked up ends in the
            // catch block below rather than in the null branch.
            EstacaoVO estacaoVO = (EstacaoVO) new EstacaoService().getVO(codigoEstacao);
            if (estacaoVO != null) {
                this.txtEstacao.setText(estacaoVO.getCodigo().toString());
                this.labelVlrEstacao.setText(estacaoVO.getDescricao());
            } else {
                labelVlrEstacao.setText("Não cadastrado");
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Estação não identificada", e.getStackTrace());
            this.txtEstacao.clear();
            this.labelVlrEstacao.setText("");
            ScreenUtil.requisitarFoco(txtEstacao);
        }
    }

    /**
     * Runs on F2. It clears the station first, so cancelling the search leaves both the code and
     * the description empty.
     */
    private void pesquisaEstacao() {
        txtEstacao.clear();
        labelVlrEstacao.setText("");

        EstacaoService estacaoService = new EstacaoService();
        EstacaoVO estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(this, new EstacaoVO(), "Pesquisando estações", true);
        if (estacaoVO != null) {
            this.txtEstacao.setText(estacaoVO.getCodigo().toString());
            this.labelVlrEstacao.setText(estacaoVO.getDescricao());
        }
    }

    /**
     * Fills the dialog from a stored configuration. Nothing changes unless the text is non-empty
     * and its protocolo tag names IPM Saúde. Inside, a tag that is missing or empty leaves its
     * field at the current value, so defaults such as state SP survive partial XML.
     */
    public void setXML(String xml) {
        // Descompacta a estrutura
        if (!Funcoes.textoVazio(xml) && isIPMSaude(xml)) {
            // Descompacta o xml
            xml = StringUtil.getValor(xml, "integracaooperadora");
            if (!Funcoes.textoVazio(xml)) {
                String aux = "";

                aux = StringUtil.getValor(xml, "estacao");
                if (!Funcoes.textoVazio(aux)) {
                    // The text is set before the lookup, so the code stays visible even when
                    // buscaEstacao finds nothing and shows "Não cadastrado".
                    this.txtEstacao.setText(aux);
                    this.buscaEstacao(aux);
                }

                aux = StringUtil.getValor(xml, "cnes");
                if (!Funcoes.textoVazio(aux)) {
                    this.txtCNES.setText(aux);
                }
                aux = StringUtil.getValor(xml, "chave");
                if (!Funcoes.textoVazio(aux)) {
                    this.txtChave.setText(aux);
                }
                aux = StringUtil.getValor(xml, "enderecoWebService");
                if (!Funcoes.textoVazio(aux)) {
                    this.txtWebService.setText(aux);
                }
                aux = StringUtil.getValor(xml, "enviaCabecalhoLaudo");
                if (!Funcoes.textoVazio(aux)) {
                    // Only the exact string "True" checks a box. For example, "true" or "1" clears
                    // it, matching the "True" and "False" values getXML writes.
                    this.enviarCabecalhoLaudo.setSelected(aux.equals("True"));
                }
                aux = StringUtil.getValor(xml, "enviarLaudoEmImagem");
                if (!Funcoes.textoVazio(aux)) {
                    this.enviarLaudoEmImagem.setSelected(aux.equals("True"));
                }
                aux = StringUtil.getValor(xml, "enviarLaudoVersao2");
                if (!Funcoes.textoVazio(aux)) {
                    this.enviarLaudoVersao2.setSelected(aux.equals("True"));
                }
                aux = StringUtil.getValor(xml, "enviarRodapeLaudo");
                if (!Funcoes.textoVazio(aux)) {
                    this.enviarRodapeLaudo.setSelected(aux.equals("True"));
                }
                aux = StringUtil.getValor(xml, "codigo");
                if (!Funcoes.textoVazio(aux)) {
                    this.txtCodigo.setText(aux);
                }
                aux = StringUtil.getValor(xml, "nome");
                if (!Funcoes.textoVazio(aux)) {
                    this.txtNome.setText(aux);
                }
                aux = StringUtil.getValor(xml, "cpf");
                if (!Funcoes.textoVazio(aux)) {
                    this.txtCPF.setText(aux);
                }
                aux = StringUtil.getValor(xml, "cns");
                if (!Funcoes.textoVazio(aux)) {
                    this.txtCNS.setText(aux);
                }
                aux = StringUtil.getValor(xml, "conselho");
                if (!Funcoes.textoVazio(aux)) {
                    // A stored conselho, state or CBO that is not in its list is ignored by
                    // setSelectedItem, and the earlier selection stays.
                    this.comboConselho.setSelectedItem(aux);
                }
                aux = StringUtil.getValor(xml, "numero");
                if (!Funcoes.textoVazio(aux)) {
                    this.txtCRM.setText(aux);
                }
                aux = StringUtil.getValor(xml, "estado");
                if (!Funcoes.textoVazio(aux)) {
                    this.comboEstado.setSelectedItem(aux);
                }
                aux = StringUtil.getValor(xml, "cbos");
                if (!Funcoes.textoVazio(aux)) {
                    this.comboCBOS.setSelectedItem(aux);
                }
                aux = StringUtil.getValor(xml, "sexo");
                if (!Funcoes.textoVazio(aux)) {
                    // Feminino is the fallback: any non-empty value without an "M" selects it. For
                    // example, "F" gives Feminino and "M" gives Masculino.
                    this.comboSexo.setSelectedItem("Feminino");
                    if (aux.contains("M")) {
                        this.comboSexo.setSelectedItem("Masculino");
                    }
                }
            }
        }
    }

    /**
     * Writes every field under integracaooperadora, empty ones included, plus the protocolo tag
     * that setXML and isIPMSaude check. If the builder fails, it shows the error and returns null
     * instead of partial XML.
     */
    public String getXML() {
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            xml.abrir("integracaooperadora");

            xml.escrever("protocolo", FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.IPMSAUDE.getDescricao());
            // The station code is written untrimmed, unlike the text fields below.
            xml.escrever("estacao", txtEstacao.getText());
            xml.escrever("cnes", txtCNES.getText().trim());
            xml.escrever("chave", txtChave.getText().trim());
            xml.escrever("enderecoWebService", txtWebService.getText().trim());
            xml.escrever("enviaCabecalhoLaudo", enviarCabecalhoLaudo.isSelected() ? "True" : "False");
            xml.escrever("enviarRodapeLaudo", enviarRodapeLaudo.isSelected() ? "True" : "False");
            xml.escrever("enviarLaudoEmImagem", enviarLaudoEmImagem.isSelected() ? "True" : "False");
            xml.escrever("enviarLaudoVersao2", enviarLaudoVersao2.isSelected() ? "True" : "False");
            xml.escrever("codigo", txtCodigo.getText().trim());
            xml.escrever("nome", txtNome.getText().trim());
            // Only the digits of a masked CPF are stored. For example, "123.456.789-01" becomes
            // "12345678901".
            xml.escrever("cpf", txtCPF.getText().trim().replace(".", "").replace("-", ""));
            xml.escrever("cns", txtCNS.getText().trim());
            xml.escrever("conselho", comboConselho.getSelectedItem().toString().trim());
            xml.escrever("numero", txtCRM.getText().trim());
            xml.escrever("estado", comboEstado.getSelectedItem().toString().trim());
            xml.escrever("cbos", comboCBOS.getSelectedItem().toString().trim());
            // Maps the label back to one letter. Any label without "Masculino" is written as "F".
            xml.escrever("sexo", comboSexo.getSelectedItem().toString().contains("Masculino") ? "M" : "F");

            xml.fechar("integracaooperadora");
        } catch (XMLStringBuilderException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível criar o XML de configuração", e.getStackTrace());
            return null;
        }
        return xml.getXML();
    }

    /**
     * True when the protocolo tag equals the IPM Saúde description, the same value getXML writes,
     * so XML from getXML always passes. setXML checks for empty text before calling this.
     */
    public static boolean isIPMSaude(final String xml) {
        return StringUtil.getValor(xml, "protocolo").equals(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.IPMSAUDE.getDescricao());
    }

    /**
     * Checks the required fields in screen order. At the first failure it shows a warning, moves
     * focus to that field and returns false. It returns true only when every check passes.
     * Conselho, state and sexo come from fixed lists and are not checked here.
     */
    @Override
    protected boolean acaoOk() {
        // A station code is not enough on its own: if the last lookup showed "Não cadastrado", the
        // code is rejected like an empty one.
        if (Funcoes.textoVazio(this.txtEstacao) || labelVlrEstacao.getText().equalsIgnoreCase("Não cadastrado")) {
            Funcoes.mensagem(this, "A estação integradora deve ser informada.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(txtEstacao);
            return false;
        }
        if (Funcoes.textoVazio(this.txtCNES)) {
            Funcoes.mensagem(this, "O código CNES do laboratório deve ser informado.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(txtCNES);
            return false;
        }
        if (Funcoes.textoVazio(this.txtChave)) {
            Funcoes.mensagem(this, "A chave de integração deve ser informada.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(txtChave);
            return false;
        }
        if (Funcoes.textoVazio(this.txtWebService)) {
            Funcoes.mensagem(this, "O endereço de Web Service deve ser informado.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(txtWebService);
            return false;
        }

        if (Funcoes.textoVazio(this.txtCodigo)) {
            Funcoes.mensagem(this, "O código do profissional liberador dos resultados deve ser informado.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(txtCodigo);
            return false;
        }
        if (Funcoes.textoVazio(this.txtNome)) {
            Funcoes.mensagem(this, "O nome do profissional liberador dos resultados deve ser informado.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(txtNome);
            return false;
        }
        // The mask characters are stripped before the empty check, so a field holding only
        // punctuation, such as "..-", counts as empty.
        if (Funcoes.textoVazio(this.txtCPF.getText().trim().replace(".", "").replace("-", ""))) {
            Funcoes.mensagem(this, "O CPF do profissional liberador dos resultados deve ser informado.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(txtCPF);
            return false;
        }
        if (Funcoes.textoVazio(this.txtCNS)) {
            Funcoes.mensagem(this, "O CNS do profissional liberador dos resultados deve ser informado.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(txtCNS);
            return false;
        }
        if (Funcoes.textoVazio(this.txtCRM)) {
            Funcoes.mensagem(this, "O código do conselho do profissional liberador dos resultados deve ser informado.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(txtCRM);
            return false;
        }
        // Only a negative index counts as no CBO chosen. The list has no blank entry, so index 0
        // is the first description in alphabetical order and is a valid choice.
        if (comboCBOS.getSelectedIndex() < 0) {
            Funcoes.mensagem(this, "O CBO do profissional liberador dos resultados deve ser informado.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(comboCBOS);
            return false;
        }

        return true;
    }
}
