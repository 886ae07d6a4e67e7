/*
 * A Swing dialog that edits the S-Line integration settings and converts them to and from an XML
 * string. The constructors build the screen: fixed sizes, a grid layout and listeners. setXML
 * fills the fields from a stored configuration, and getXML writes the current values back out. The
 * station code field and its description label work as a pair: typing, F2, focus loss or the
 * search button each look up the station and update both. acaoOk accepts the dialog only when
 * every field is filled and the station was found.
 */
package evtevex.integracaooperadoras.sistemas.sline;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.service.cadastro.auxiliares.EstacaoService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Interface de configuração para integração com o sistema S-LINE.
 * <p>
 * <br><b>Categoria:</b> Interface
 * <br><b>Dependentes:</b> {@link EstacaoVO},{@link EstacaoService}, {@link XMLStringBuilder}, {@link StringUtil}, {@link TituloDocumento}
 */

public class ConfiguradorIntegracaoOperadoraSLine extends AbstractDialogoOKCancelar {

    /**
     * Shown by acaoOk as a warning whenever its validation fails.
     */
    private static final String MENSAGEM_CAMPOS_NAO_PREENCHIDOS = "Todos os campos são de preenchimento obrigatório!";
    private static final String TITULO = "Configurando integração SLine";
    /**
     * getXML nests the settings in this element inside integracaooperadora. setXML instead reads
     * each value by tag name straight from the integracaooperadora content.
     */
    private static final String TAG_INTEGRACAO_SLINE = "integracaosline";

    /**
     * getXML writes these tag names through the constants, but setXML reads the same names as
     * string literals, so renaming one here must be matched there.
     */
    public static final String TAG_INTEGRACAO_ENDERECO = "endereco";
    public static final String TAG_INTEGRACAO_CHAVE = "chave";
    public static final String TAG_INTEGRACAO_SENHA = "senha";
    public static final String TAG_INTEGRACAO_NUMERO_REGISTRO = "numeroRegistro";
    public static final String TAG_INTEGRACAO_TITULO_DOCUMENTO = "tituloDocumento";


    private JLabel labelEstacao = new JLabel("Estação integradora:"),
            labelLinkWebService = new JLabel("Link Web Service:"),
            labelChaveLaboratorio = new JLabel("Chave Laboratório:"),
            labelSenhaLaboratorio = new JLabel("Senha Laboratório:"),
            labelNumRegistroOperadora = new JLabel("Nº Reg. Operadora:"),
            labelTituloDocumento = new JLabel("Título Documento");

    /**
     * Holds every TituloDocumento constant in declaration order. getXML stores the selected
     * constant's getConteudoTag value, and setXML maps it back with valueOfConteudoTag.
     */
    private JComboBox<TituloDocumento> comboTituloDocumento = new JComboBox<>(TituloDocumento.values());

    /**
     * Shows the description of the station whose code is in txtEstacao, or the text "Não
     * cadastrado" after a failed lookup. acaoOk checks for that text.
     */
    private JLabel labelVEstacao = new JLabel();

    private TTextField txtEstacao = new TTextField(10, TTextField.INTEIRO);
    private TTextField txtLinkWebService = new TTextField(310);
    private TTextField txtChaveLaboratorio = new TTextField(310);
    private TTextField txtSenhalaboratorio = new TTextField(310);
    private TTextField txtNumRegistroOperadora = new TTextField(50, TTextField.INTEIRO);

    private JButton buttonEstacao = new JButton();
    private JPanel panelCentral = new JPanel();

    /**
     * Picks the constructor by the runtime type of the parent. Any Window that is not a Dialog is
     * cast to Frame, and a null parent also takes the Frame branch.
     */
    public static ConfiguradorIntegracaoOperadoraSLine novaInstancia(Window pai) {
        if (pai instanceof Dialog) {
            return new ConfiguradorIntegracaoOperadoraSLine((Dialog) pai);
        } else {
            return new ConfiguradorIntegracaoOperadoraSLine((Frame) pai);
        }
    }

    public ConfiguradorIntegracaoOperadoraSLine(Dialog pai) {
        super(pai, TITULO);
        montaTela();
    }

    public ConfiguradorIntegracaoOperadoraSLine(Frame pai) {
        super(pai, TITULO);
        montaTela();
    }

    /**
     * Monta a tela
     */
    private void montaTela() {
        // Components are sized before they are added to the grid, so GridBagLayout uses the fixed
        // sizes. Listeners are attached last, once every component exists.
        setResizable(false);
        setSize(new Dimension(490, 200));
        setLayout(new BorderLayout());
        setIconImage(ImagemUtils.carregaImagemEvtevex("icone64x64.png").getImage());
        panelCentral.setLayout(new GridBagLayout());
        ScreenUtil.centralizar(this);
        dimensionarLabels();
        dimensionarTexts();
        dimensionarComboBox();
        dimensionarButtons();
        ScreenUtil.setBorda(new Component[]{labelVEstacao}, new TitledBorder(""));

        adicionarComponentes();
        adicionarListeners();
    }

    /**
     * Dimensiona os labels
     */
    private void dimensionarLabels() {

        // All six captions get the same 125x20 size so the left column lines up. Setting the
        // preferred, minimum and maximum sizes together pins that size under GridBagLayout.
        Dimension d = new Dimension(125, 20);
        labelChaveLaboratorio.setPreferredSize(d);
        labelChaveLaboratorio.setMaximumSize(d);
        labelChaveLaboratorio.setSize(d);
        labelChaveLaboratorio.setMinimumSize(d);
        labelEstacao.setPreferredSize(d);
        labelEstacao.setMaximumSize(d);
        labelEstacao.setSize(d);
        labelEstacao.setMinimumSize(d);
        labelLinkWebService.setPreferredSize(d);
        labelLinkWebService.setMaximumSize(d);
        labelLinkWebService.setSize(d);
        labelLinkWebService.setMinimumSize(d);
        labelNumRegistroOperadora.setPreferredSize(d);
        labelNumRegistroOperadora.setMaximumSize(d);
        labelNumRegistroOperadora.setSize(d);
        labelNumRegistroOperadora.setMinimumSize(d);
        labelSenhaLaboratorio.setPreferredSize(d);
        labelSenhaLaboratorio.setMaximumSize(d);
        labelSenhaLaboratorio.setSize(d);
        labelSenhaLaboratorio.setMinimumSize(d);
        labelTituloDocumento.setPreferredSize(d);
        labelTituloDocumento.setMaximumSize(d);
        labelTituloDocumento.setSize(d);
        labelTituloDocumento.setMinimumSize(d);

        // The description box is 253 wide; with the 70-wide code field and the 20-wide button, the
        // station row spans roughly the 345 width of the other inputs.
        Dimension dve = new Dimension(253, 20);
        labelVEstacao.setPreferredSize(dve);
        labelVEstacao.setMaximumSize(dve);
        labelVEstacao.setSize(dve);
        labelVEstacao.setMinimumSize(dve);
    }

    /**
     * Dimensiona os campos text
     */
    private void dimensionarTexts() {
        Dimension de = new Dimension(70, 20);
        txtEstacao.setPreferredSize(de);
        txtEstacao.setMinimumSize(de);
        txtEstacao.setSize(de);

        // The text inputs share the 345x20 size used by the combo box, so every row ends at the
        // same edge.
        Dimension dt = new Dimension(345, 20);
        txtChaveLaboratorio.setSize(dt);
        txtChaveLaboratorio.setMinimumSize(dt);
        txtChaveLaboratorio.setPreferredSize(dt);
        txtLinkWebService.setSize(dt);
        txtLinkWebService.setMinimumSize(dt);
        txtLinkWebService.setPreferredSize(dt);
        txtNumRegistroOperadora.setSize(dt);
        txtNumRegistroOperadora.setMinimumSize(dt);
        txtNumRegistroOperadora.setPreferredSize(dt);
        txtSenhalaboratorio.setSize(dt);
        txtSenhalaboratorio.setMinimumSize(dt);
        txtSenhalaboratorio.setPreferredSize(dt);
    }

    /**
     * Dimensiona os botoes
     */
    private void dimensionarButtons() {
        Dimension db = new Dimension(20, 20);
        buttonEstacao.setPreferredSize(db);
        buttonEstacao.setMinimumSize(db);
        // The button cannot take focus, so tabbing out of the station field does not land on it;
        // leaving the field still fires the focus-lost lookup.
        buttonEstacao.setFocusable(false);
        Funcoes.imagemPesquisa(buttonEstacao);
    }

    /**
     * Dimensiona os combos box
     */
    private void dimensionarComboBox() {
        Dimension dcb = new Dimension(345, 20);
        comboTituloDocumento.setPreferredSize(dcb);
        comboTituloDocumento.setMinimumSize(dcb);
        comboTituloDocumento.setMaximumSize(dcb);
        comboTituloDocumento.setSize(dcb);
    }

    /**
     * Adiciona os componentes no panel central.
     */
    private void adicionarComponentes() {

        // The grid uses column 0 for captions. In the station row, columns 1–2 hold the field and
        // button and the description spans 5 columns from column 3. Every other row's input spans
        // 7 columns from column 1.
        Integer gridWidth = 7;
        Integer gridWidthI = 1;
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = gridWidthI;
        c.gridheight = 1;
        c.insets = new Insets(0, 1, 1, 0);

        // Estacao
        c.gridx = 0;
        c.gridy = 0;
        panelCentral.add(labelEstacao, c);
        c.gridx++;
        panelCentral.add(txtEstacao, c);
        c.gridx++;
        panelCentral.add(buttonEstacao, c);
        c.gridx++;
        c.gridwidth = 5;
        panelCentral.add(labelVEstacao, c);

        // Link WebService
        c.gridx = 0;
        c.gridy++;
        // gridwidth is reset to 1 because the previous row left it at 5 or 7, which would
        // otherwise stretch this caption.
        c.gridwidth = gridWidthI;
        panelCentral.add(labelLinkWebService, c);
        c.gridx++;
        c.gridwidth = gridWidth;
        panelCentral.add(txtLinkWebService, c);

        // Chave Laboratorio
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = gridWidthI;
        panelCentral.add(labelChaveLaboratorio, c);
        c.gridx++;
        c.gridwidth = gridWidth;
        panelCentral.add(txtChaveLaboratorio, c);

        // Senha Laboratorio
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = gridWidthI;
        panelCentral.add(labelSenhaLaboratorio, c);
        c.gridx++;
        c.gridwidth = gridWidth;
        panelCentral.add(txtSenhalaboratorio, c);

        // Numero Registro
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = gridWidthI;
        panelCentral.add(labelNumRegistroOperadora, c);
        c.gridx++;
        c.gridwidth = gridWidth;
        panelCentral.add(txtNumRegistroOperadora, c);

        // Titulo do Documento
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = gridWidthI;
        panelCentral.add(labelTituloDocumento, c);
        c.gridx++;
        c.gridwidth = gridWidth;
        panelCentral.add(comboTituloDocumento, c);

        this.add(panelCentral, BorderLayout.CENTER);
        // The OK/Cancel button panel comes from AbstractDialogoOKCancelar and sits below the
        // fields.
        this.add(getPanelBotoesDireita(), BorderLayout.SOUTH);

    }

    /**
     * Adiciona os listeners da tela
     */
    private void adicionarListeners() {
        KeyAdapter keyAdapter = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {

                // Only F2 starts the station search; every other key passes through untouched.
                if (e.getKeyCode() != KeyEvent.VK_F2) {
                    return;
                }

                if (e.getSource() == txtEstacao) {
                    pesquisarEstacao();
                }

            }
        };

        FocusAdapter focusAdapter = new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {

                // Runs on every focus loss, so clearing the field and tabbing away also clears the
                // description, through the empty-text branch of buscarEstacao.
                if (e.getSource() == txtEstacao) {
                    buscarEstacao(txtEstacao.getText());
                }

            }
        };

        txtEstacao.addKeyListener(keyAdapter);
        txtEstacao.addFocusListener(focusAdapter);
        buttonEstacao.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // If the search is cancelled (null result), both the field and the label are
                // cleared. pesquisarEstacao reaches the same end by clearing before it searches.
                EstacaoService estacaoService = new EstacaoService();
                EstacaoVO estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(ConfiguradorIntegracaoOperadoraSLine.this,
                        new EstacaoVO(), "Pesquisando estações", true);

                if (estacaoVO != null) {
                    txtEstacao.setText(estacaoVO.getCodigo().toString());
                    labelVEstacao.setText(estacaoVO.getDescricao());
                } else {
                    txtEstacao.clear();
                    labelVEstacao.setText("");
                }

            }
        });

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                super.windowOpened(e);
                // Puts the cursor in the station field when the dialog first opens.
                ScreenUtil.requisitarFoco(txtEstacao);
            }
        });


    }

    /**
     * Limpa o campo da estação e chama a tela de seleção das estações
     */
    private void pesquisarEstacao() {
        // The field and label are cleared first, so a cancelled search leaves both empty instead
        // of showing a stale pair.
        txtEstacao.clear();
        labelVEstacao.setText("");

        EstacaoService estacaoService = new EstacaoService();
        EstacaoVO estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(this, new EstacaoVO(),
                "Pesquisando estações", true);

        if (estacaoVO != null) {
            txtEstacao.setText(estacaoVO.getCodigo().toString());
            labelVEstacao.setText(estacaoVO.getDescricao());
        }
    }

    /**
     * Busca uma estação pelo código digitado
     *
     * @param codigoEstacao Código da estação
     */
    private void buscarEstacao(String codigoEstacao) {

        // An empty code clears both controls and skips the service call entirely.
        if (Funcoes.textoVazio(codigoEstacao)) {
            txtEstacao.clear();
            labelVEstacao.setText("");
            return;
        }

        try {
            EstacaoVO estacaoVO = (EstacaoVO) (new EstacaoService()).getVO(codigoEstacao);

            // On success the field is rewritten with the stored code, keeping it in step with the
            // description. If nothing is found, the typed code stays and the label reads "Não
            // cadastrado", which makes acaoOk refuse. For example, typing 99 for a missing station
            // leaves "99" next to "Não cadastrado".
            if (estacaoVO != null) {
                txtEstacao.setText(estacaoVO.getCodigo().toString());
                labelVEstacao.setText(estacaoVO.getDescricao());
            } else {
                labelVEstacao.setText("Não cadastrado");
            }

        } catch (Exception e) {
            // Any lookup failure shows the stack trace, clears both controls and returns the
            // cursor to the code field so the user can retype.
            ErrorLogger.mostraMensagem(this, "Erro ao buscar estação.", e.getStackTrace());
            txtEstacao.clear();
            labelVEstacao.setText("");
            ScreenUtil.requisitarFoco(txtEstacao);
        }

    }

    /**
     * Verifica se é para o S-Line
     *
     * @param xml a string xml
     * @return true se o protocolo for S-Line
     */
    private boolean isSLine(String xml) {
        // True only when the protocolo tag equals the SLINE protocol description, so a stored
        // configuration of another protocol is ignored by setXML.
        return StringUtil.getValor(xml, "protocolo").equals(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.SLINE.getDescricao());
    }

    /**
     * Recebe uma string XML, e, seta os campos com os valores do XML
     *
     * @param xml String em formato XML
     */
    public void setXML(String xml) {

        if (!Funcoes.textoVazio(xml)) {

            // Narrows the XML to the content of integracaooperadora. Nothing is changed when the
            // input is empty, lacks that element, or belongs to another protocol.
            xml = StringUtil.getValor(xml, "integracaooperadora");
            if (!Funcoes.textoVazio(xml) && isSLine(xml)) {

                String aux = StringUtil.getValor(xml, "estacao");
                // The station is set only when present, and buscarEstacao then fills its
                // description; an absent tag keeps whatever is in the field.
                if (!Funcoes.textoVazio(aux)) {
                    txtEstacao.setText(aux);
                    buscarEstacao(aux);
                }

                aux = StringUtil.getValor(xml, "senha");
                // A missing tag sets the field to an empty string, so values shown earlier are
                // overwritten rather than kept.
                txtSenhalaboratorio.setText(!Funcoes.textoVazio(aux) ? aux : "");

                aux = StringUtil.getValor(xml, "chave");
                txtChaveLaboratorio.setText(!Funcoes.textoVazio(aux) ? aux : "");

                aux = StringUtil.getValor(xml, "endereco");
                txtLinkWebService.setText(!Funcoes.textoVazio(aux) ? aux : "");

                aux = StringUtil.getValor(xml, "numeroRegistro");
                txtNumRegistroOperadora.setText(!Funcoes.textoVazio(aux) ? aux : "");

                aux = StringUtil.getValor(xml, "tituloDocumento");
                // The title is changed only when the tag is present; otherwise the current
                // selection stays, which is the first constant on a new dialog.
                if (!Funcoes.textoVazio(aux)) {
                    comboTituloDocumento.setSelectedItem(TituloDocumento.valueOfConteudoTag(aux));
                }
            }
        }
    }

    /**
     * Monta e retorna a string XML com todas as informações necessárias para criar um objeto de comunicação com o sistema S-Line
     *
     * @return String em formato XML
     */
    public String getXML() {

        // Builds integracaooperadora > integracaosline with protocolo, estacao, endereco, chave,
        // senha, numeroRegistro and tituloDocumento. The station text is written as typed, while
        // the other text fields are trimmed.
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            xml.abrir("integracaooperadora");
            xml.abrir(TAG_INTEGRACAO_SLINE);
            xml.escrever("protocolo", FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.SLINE.getDescricao());
            xml.escrever("estacao", txtEstacao.getText());
            xml.escrever(TAG_INTEGRACAO_ENDERECO, txtLinkWebService.getText().trim());
            xml.escrever(TAG_INTEGRACAO_CHAVE, txtChaveLaboratorio.getText().trim());
            xml.escrever(TAG_INTEGRACAO_SENHA, txtSenhalaboratorio.getText().trim());
            xml.escrever(TAG_INTEGRACAO_NUMERO_REGISTRO, txtNumRegistroOperadora.getText().trim());
            TituloDocumento tituloDocumento = (TituloDocumento) comboTituloDocumento.getSelectedItem();
            xml.escrever(TAG_INTEGRACAO_TITULO_DOCUMENTO, tituloDocumento.getConteudoTag());
            xml.fechar(TAG_INTEGRACAO_SLINE);
            xml.fechar("integracaooperadora");
        } catch (XMLStringBuilderException e) {
            // On a builder failure the error is shown and null is returned instead of partial XML.
            ErrorLogger.mostraMensagem(this, "Erro ao criar o XML de configuração.", e.getStackTrace());
            return null;
        }

        return xml.getXML();
    }

    @Override
    protected boolean acaoOk() {

        // Returns true to accept the dialog. The station must be non-empty and its label must not
        // read "Não cadastrado" (compared ignoring case). The key, address, registration number
        // and password must be non-empty, and a title must be selected (index -1 means none). A
        // false result shows the warning and keeps the dialog open.
        boolean camposPreenchidos = !Funcoes.textoVazio(txtEstacao)
                && !labelVEstacao.getText().equalsIgnoreCase("Não cadastrado")
                && !Funcoes.textoVazio(txtChaveLaboratorio)
                && !Funcoes.textoVazio(txtLinkWebService)
                && !Funcoes.textoVazio(txtNumRegistroOperadora)
                && !Funcoes.textoVazio(txtSenhalaboratorio)
                && comboTituloDocumento.getSelectedIndex() > -1;

        if (!camposPreenchidos) {
            Funcoes.mensagem(this, MENSAGEM_CAMPOS_NAO_PREENCHIDOS, Funcoes.MENSAGEM_AVISO);
        }

        return camposPreenchidos;
    }

}
