/*
 * Edits the settings of one operator integration in a dialog and converts them to and from an XML
 * string. setXML checks the saved string's protocolo tag against the SINOS protocol description,
 * then copies each tag into its text field; getXML writes the fields back under the same tags. The
 * station code is tied to a lookup that fills a description label, whose Não cadastrado text
 * acaoOk treats as an unknown station. Both constructors create the components before building the
 * layout and listeners.
 */
package evtevex.integracaooperadoras.sistemas.unimed.sinos;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.service.cadastro.auxiliares.EstacaoService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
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

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.border.TitledBorder;

public class ConfiguradorIntegracaoOperadoraUnimedValeDosSinos extends AbstractDialogoOKCancelar {

    /**
     * Tag names shared by setXML and getXML; renaming one makes previously saved settings
     * unreadable for that field.
     */
    public static final String TAG_ENDERECO_WEBSERVICE = "enderecoWebService";

    public static final String TAG_OPERADORA_ORIGEM = "operadoraOrigem";

    public static final String TAG_PRESTADOR_ORIGEM = "prestadorOrigem";

    public static final String TAG_SISTEMA_ORIGEM = "sistemaOrigem";

    public static final String TAG_LOGIN = "login";

    public static final String TAG_SENHA = "senha";

    private static final String TITULO = "Configurando integração Unimed Vale Dos Sinos";

    private JLabel labelEstacao;

    private JLabel labelWebService;

    private JLabel labelOperadora;

    private JLabel labelPrestador;

    private JLabel labelSistema;

    private JLabel labelUsuario;

    private JLabel labelSenha;

    private JLabel labelVlrEstacao;

    private TTextField txtEstacao;

    private TTextField txtEndWebService;

    private TTextField txtOperadora;

    private TTextField txtPrestador;

    private TTextField txtSistema;

    private TTextField txtUsuario;

    private TTextField txtSenha;

    private JButton buttonEstacao;

    /**
     * XML de configuração.
     */
    private String xml;

    /**
     * Chooses the constructor by the parent's runtime type: a Dialog parent uses the Dialog
     * constructor, and any other Window, or null, is cast to Frame.
     */
    public static ConfiguradorIntegracaoOperadoraUnimedValeDosSinos novaInstancia(Window pai) {
	if (pai instanceof Dialog)
	    return new ConfiguradorIntegracaoOperadoraUnimedValeDosSinos((Dialog) pai);

	return new ConfiguradorIntegracaoOperadoraUnimedValeDosSinos((Frame) pai);
    }

    /**
     * Construtor da classe.
     *
     * @param pai
     */
    public ConfiguradorIntegracaoOperadoraUnimedValeDosSinos(Dialog pai) {
	// Components are created before montarTela lays them out and attaches listeners, which
	// dereference every field.
	super(pai, TITULO);
	inicializarVariavelMembro();
	montarTela();
    }

    /**
     * Construtor da classe.
     *
     * @param pai
     */
    public ConfiguradorIntegracaoOperadoraUnimedValeDosSinos(Frame pai) {
	super(pai, TITULO);
	inicializarVariavelMembro();
	montarTela();
    }

    private void inicializarVariavelMembro() {
	labelEstacao = new JLabel("Estação integradora:");
	labelWebService = new JLabel("Link web services:");
	labelOperadora = new JLabel("Operadora origem:");
	labelPrestador = new JLabel("Prestador origem:");
	labelSistema = new JLabel("Sistema origem:");
	labelUsuario = new JLabel("Usuário:");
	labelSenha = new JLabel("Senha:");
	labelVlrEstacao = new JLabel();
	txtEstacao = new TTextField(10, TTextField.INTEIRO);
	txtEndWebService = new TTextField(200, TTextField.TEXTO);
	txtOperadora = new TTextField(100);
	txtPrestador = new TTextField(100);
	txtSistema = new TTextField(100);
	txtUsuario = new TTextField(100);
	txtSenha = new TTextField(100);
	buttonEstacao = new JButton();
    }

    private void montarTela() {
	setResizable(false);
	setSize(new Dimension(500, 250));
	ScreenUtil.centralizar(this);
	getPanelCentral().setLayout(new GridBagLayout());
	GridBagConstraints c = new GridBagConstraints();

	// Preferred and minimum sizes are both fixed because GridBagLayout falls back to minimum size
	// when the dialog is too narrow, which would otherwise squeeze the code field and button.
	txtEstacao.setPreferredSize(new Dimension(80, 20));
	txtEstacao.setMinimumSize(new Dimension(80, 20));
	buttonEstacao.setPreferredSize(new Dimension(20, 20));
	buttonEstacao.setMinimumSize(new Dimension(20, 20));
	buttonEstacao.setFocusable(false);
	Funcoes.imagemPesquisa(buttonEstacao);

	labelVlrEstacao.setPreferredSize(new Dimension(250, 20));
	labelVlrEstacao.setMinimumSize(new Dimension(250, 20));
	ScreenUtil.setBorda(new Component[] { labelVlrEstacao }, new TitledBorder(""));

	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.NONE;
	c.gridheight = 1;
	c.gridwidth = 1;
	c.gridx = 0;
	c.gridy = 0;
	c.insets = new Insets(1, 0, 0, 0);
	c.weightx = 0;
	c.weighty = 0;

	getPanelCentral().add(labelEstacao, c);
	c.gridx++;
	getPanelCentral().add(txtEstacao, c);
	c.gridx++;
	getPanelCentral().add(buttonEstacao, c);
	c.gridx++;
	// Fill switches to HORIZONTAL here and is never reset, so the description label and every
	// field in the rows below stretch across their cells.
	c.fill = GridBagConstraints.HORIZONTAL;
	getPanelCentral().add(labelVlrEstacao, c);
	c.gridy++;
	c.gridx = 0;
	getPanelCentral().add(labelWebService, c);
	c.gridx++;
	// gridwidth stays 4 for all later rows: each field starts at column 1 and spans the columns
	// used by the code field, button and description in row 0.
	c.gridwidth = 4;
	getPanelCentral().add(txtEndWebService, c);
	c.gridy++;
	c.gridx = 0;
	getPanelCentral().add(labelOperadora, c);
	c.gridx++;
	getPanelCentral().add(txtOperadora, c);
	c.gridy++;
	c.gridx = 0;
	getPanelCentral().add(labelPrestador, c);
	c.gridx++;
	getPanelCentral().add(txtPrestador, c);
	c.gridy++;
	c.gridx = 0;
	getPanelCentral().add(labelSistema, c);
	c.gridx++;
	getPanelCentral().add(txtSistema, c);
	c.gridy++;
	c.gridx = 0;
	getPanelCentral().add(labelUsuario, c);
	c.gridx++;
	getPanelCentral().add(txtUsuario, c);
	c.gridy++;
	c.gridx = 0;
	getPanelCentral().add(labelSenha, c);
	c.gridx++;
	getPanelCentral().add(txtSenha, c);

	montaListeners();

	ScreenUtil.requisitarFoco(txtEstacao);
    }

    private void montaListeners() {
	// keyPressed fires for any key, digits included, so typing in the station field opens the
	// search dialog through pesquisaEstacao, which first clears the field.
	KeyAdapter keyAdapter = new KeyAdapter() {
	    @Override
	    public void keyPressed(KeyEvent e) {
		if (e.getSource() == txtEstacao) {
		    pesquisaEstacao();
		}
	    }
	};
	// Leaving the field resolves whatever code was typed, so a code entered by hand still gets its
	// description.
	FocusAdapter focusAdapter = new FocusAdapter() {
	    @Override
	    public void focusLost(FocusEvent e) {
		if (e.getSource() == txtEstacao) {
		    buscaEstacao(txtEstacao.getText());
		}
	    }
	};
	txtEstacao.addKeyListener(keyAdapter);
	txtEstacao.addFocusListener(focusAdapter);
	// Button search: a selected station fills code and description; cancelling (null result)
	// empties both, unlike buscaEstacao, which keeps the typed code when nothing is found.
	buttonEstacao.addActionListener(e -> {
	    EstacaoService estacaoService = new EstacaoService();
	    EstacaoVO estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(this, new EstacaoVO(), "Pesquisando estações",
		 true);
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
     * Empty text clears code and label; a found station rewrites the code from the record and
     * shows its description; no record keeps the typed code and shows Não cadastrado, which acaoOk
     * rejects; an exception shows the error, clears both and refocuses the field.
     */
    private void buscaEstacao(String codigoEstacao) {
	if (Funcoes.textoVazio(codigoEstacao)) {
	    txtEstacao.clear();
	    labelVlrEstacao.setText("");
	    return;
	}
	try {
	    EstacaoService estacaoService = new EstacaoService();
	    EstacaoVO estacaoVO = (EstacaoVO) estacaoService.getVO(codigoEstacao);
	    if (estacaoVO != null) {
	        txtEstacao.setText(estacaoVO.getCodigo().toString());
	        labelVlrEstacao.setText(estacaoVO.getDescricao());
	    } else {
	        labelVlrEstacao.setText("Não cadastrado");
	    }
	} catch (Exception e) {
	    ErrorLogger.mostraMensagem(this, "Estação não identificada", e.getStackTrace());
	    txtEstacao.clear();
	    labelVlrEstacao.setText("");
	    ScreenUtil.requisitarFoco(txtEstacao);
	}
    }

    /**
     * Clears before searching so a cancelled search leaves both the code and description empty
     * rather than stale.
     */
    private void pesquisaEstacao() {
	txtEstacao.clear();
	labelVlrEstacao.setText("");
	EstacaoService estacaoService = new EstacaoService();
	EstacaoVO estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(this, new EstacaoVO(), "Pesquisando estações",
	 true);
	if (estacaoVO != null) {
	    txtEstacao.setText(estacaoVO.getCodigo().toString());
	    labelVlrEstacao.setText(estacaoVO.getDescricao());
	}
    }

    /**
     * Seta o XML com os dados iniciais de configuração.
     *
     * @param xml
     */
    public void setXML(String xml) {
	// Stored before the check because isValeDosSinos reads this field, not the parameter.
	this.xml = xml;
	// Verifica se o XML realmente é da Vale Dos Sinos.
	if (!Funcoes.textoVazio(xml) && isValeDosSinos()) {
	    // From here xml is only the content of the integracaooperadora element; an empty result
	    // skips every field.
	    xml = StringUtil.getValor(xml, "integracaooperadora");
	    if (!Funcoes.textoVazio(xml)) {
	        String aux;
	        aux = StringUtil.getValor(xml, "estacao");
	        if (!Funcoes.textoVazio(aux)) {
	            txtEstacao.setText(aux);
	            // Looks the code up so the description label is filled as well, and an unknown
	            // code shows Não cadastrado.
	            buscaEstacao(aux);
	        }
	        // setTextoCampo leaves a field untouched when its tag value is empty, so blank saved
	        // values do not erase anything already in the field.
	        setTextoCampo(xml, TAG_LOGIN, txtUsuario);
	        setTextoCampo(xml, TAG_SENHA, txtSenha);
	        setTextoCampo(xml, TAG_OPERADORA_ORIGEM, txtOperadora);
	        setTextoCampo(xml, TAG_PRESTADOR_ORIGEM, txtPrestador);
	        setTextoCampo(xml, TAG_SISTEMA_ORIGEM, txtSistema);
	        setTextoCampo(xml, TAG_ENDERECO_WEBSERVICE, txtEndWebService);
	        setTextoCampo(xml, TAG_LOGIN, txtUsuario);
	        setTextoCampo(xml, TAG_LOGIN, txtUsuario);
	    }
	}
    }

    private void setTextoCampo(String xml, String tag, TTextField campo) {
	String aux = StringUtil.getValor(xml, tag);
	if (!Funcoes.textoVazio(aux)) {
	    campo.setText(aux);
	}
    }

    /**
     * True only when the protocolo tag of the stored xml equals the SINOS protocol description
     * exactly, including case.
     */
    private boolean isValeDosSinos() {
	return StringUtil.getValor(xml, "protocolo").equals(
	    FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.SINOS.getDescricao());
    }

    /**
     * Retorna o XML criado a partir das informações.
     *
     * @return
     */
    public String getXML() {
	// Output is one integracaooperadora element whose protocolo child is the SINOS description, so
	// a string produced here passes isValeDosSinos when given back to setXML. Field texts are
	// written as they are, empty ones included; on a builder failure the error is shown and null
	// is returned.
	XMLStringBuilder xmlTemp = new XMLStringBuilder();
	try {
	    xmlTemp.abrir("integracaooperadora");
	    xmlTemp.escrever("protocolo", FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.SINOS.getDescricao());
	    xmlTemp.escrever("estacao", txtEstacao.getText());
	    xmlTemp.escrever(TAG_ENDERECO_WEBSERVICE, txtEndWebService.getText());
	    xmlTemp.escrever(TAG_OPERADORA_ORIGEM, txtOperadora.getText());
	    xmlTemp.escrever(TAG_PRESTADOR_ORIGEM, txtPrestador.getText());
	    xmlTemp.escrever(TAG_SISTEMA_ORIGEM, txtSistema.getText());
	    xmlTemp.escrever(TAG_LOGIN, txtUsuario.getText());
	    xmlTemp.escrever(TAG_SENHA, txtSenha.getText());
	    xmlTemp.fechar("integracaooperadora");
	} catch (XMLStringBuilderException e) {
	    ErrorLogger.mostraMensagem(this, "Não foi possível criar o XML de configuração.", e.getStackTrace());
	    return null;
	}

	return xmlTemp.getXML();
    }

    @Override
    protected boolean acaoOk() {
	// The station must be filled and its label must not read Não cadastrado. The remaining fields
	// are then checked in a fixed order, usuário, senha, sistema, prestador, operadora and
	// endereço; the first empty one gets a warning and focus and the method returns false, so only
	// one message appears per attempt.
	if (!Funcoes.textoVazio(txtEstacao) && !labelVlrEstacao.getText().equalsIgnoreCase("Não cadastrado")) {
	    if (Funcoes.textoVazio(txtUsuario)) {
	        Funcoes.mensagem(this, "O usuário de login deve ser informado.", JOptionPane.WARNING_MESSAGE);
	        ScreenUtil.requisitarFoco(txtUsuario);
	        return false;
	    }
	    if (Funcoes.textoVazio(txtSenha)) {
	        Funcoes.mensagem(this, "A senha de login deve ser informada.", JOptionPane.WARNING_MESSAGE);
	        ScreenUtil.requisitarFoco(txtSenha);
	        return false;
	    }
	    if (Funcoes.textoVazio(txtSistema)) {
	        Funcoes.mensagem(this, "O sistema de origem deve ser informado.", JOptionPane.WARNING_MESSAGE);
	        ScreenUtil.requisitarFoco(txtSistema);
	        return false;
	    }
	    if (Funcoes.textoVazio(txtPrestador)) {
	        Funcoes.mensagem(this, "O prestador de origem deve ser informado.", JOptionPane.WARNING_MESSAGE);
	        ScreenUtil.requisitarFoco(txtPrestador);
	        return false;
	    }
	    if (Funcoes.textoVazio(txtOperadora)) {
	        Funcoes.mensagem(this, "A operadora origem deve ser informada.", JOptionPane.WARNING_MESSAGE);
	        ScreenUtil.requisitarFoco(txtOperadora);
	        return false;
	    }
	    if (Funcoes.textoVazio(txtEndWebService)) {
	        Funcoes.mensagem(this, "Endereço web service deve ser informada.", JOptionPane.WARNING_MESSAGE);
	        ScreenUtil.requisitarFoco(txtEndWebService);
	        return false;
	    }

	    return true;
	}
	// Reached when the station is empty or unknown, before any other field is checked.
	Funcoes.mensagem(this, "A estação integradora deve ser informada.", JOptionPane.WARNING_MESSAGE);
	ScreenUtil.requisitarFoco(txtEstacao);
	return false;
    }
}
