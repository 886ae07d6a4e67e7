/*
 * Swing dialog that edits the UPY operator-integration settings, which are kept as an XML
 * fragment. setXML copies each tag inside the integracaooperadora element into its text field, and
 * getXML writes every field back under that element, together with the UPY protocol description.
 * The station code is checked against EstacaoService when the field loses focus, on F2 or through
 * the search button. Its description, or the "Não cadastrado" marker, is shown in labelVlrEstacao,
 * and acaoOk reads that label to reject unknown stations. Instances come from novaInstancia, and
 * both constructors build the screen before returning.
 */
package evtevex.integracaooperadoras.sistemas.upy;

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
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.border.TitledBorder;

class ConfiguradorIntegracaoOperadoraUpy extends AbstractDialogoOKCancelar {
	
	public static final String TAG_CODIGO_LABORATORIO = "codigoLaboratorio";
	public static final String TAG_LOGIN 		= "login";
	public static final String TAG_SENHA 		= "senha";
	public static final String TAG_LOGIN_AUTENTICACAO 			= "loginAutenticacao";
	/**
	 * Both setXML and getXML use this constant, so a saved value is read back under the same tag
	 * name.
	 */
	public static final String TAG_SENHA_AUTENTICACAO 			= "senhaAutenticação";
	public static final String TAG_WEB_SERVICE 					= "webservice";
	
	private String xml = null;
	private JLabel labelEstacao = new JLabel("Estação integradora:");
	private JLabel labelUsuario = new JLabel("Usuário (login):");
	private JLabel labelSenha = new JLabel("Senha (login):");
	private TTextField textUsuarioAutenticacao = new TTextField(15);
	private TTextField textSenhaAutenticacao = new TTextField(15);
	private TTextField textWebService = new TTextField(100);
	private JLabel labelUsuarioAutenticacao = new JLabel("Usuário autenticação:");
	private JLabel labelSenhaAutenticacao = new JLabel("Senha autenticação:");
	private JLabel labelWebService = new JLabel("Web Service:");
	private JLabel labelCodigoLaboratorio = new JLabel("CNPJ do laboratório:");
	private JLabel labelVlrEstacao = new JLabel();
	private TTextField textUsuario = new TTextField(15);
	private TTextField textSenha = new TTextField(15);
	private TTextField textCodigoLaboratorio = new TTextField(18, TTextField.CNPJ);
	private TTextField textEstacao = new TTextField(10, TTextField.INTEIRO);
	private JButton buttonEstacao = new JButton();

	/**
	 * Picks the constructor by parent type; any Window that is not a Dialog is cast to JFrame, so
	 * another kind of window fails with ClassCastException.
	 */
	public static ConfiguradorIntegracaoOperadoraUpy novaInstancia(Window pai){
		return pai instanceof Dialog
				? new ConfiguradorIntegracaoOperadoraUpy((Dialog) pai)
				: new ConfiguradorIntegracaoOperadoraUpy((JFrame) pai);
	}

	private ConfiguradorIntegracaoOperadoraUpy(Dialog pai) {
		super(pai, "Configurando UPY" );
		montaTela();
	}
	
	private ConfiguradorIntegracaoOperadoraUpy(JFrame pai){
		super(pai, "Configurando UPY");
		montaTela();
	}

	/**
	 * Only the tags inside integracaooperadora are read. A tag that is empty or absent leaves its
	 * field as it was, so calling this twice can mix values from both calls.
	 */
	public void setXML(String xml){
		this.xml = xml;
		if(!Funcoes.textoVazio(xml)){
			// Reassigns only the parameter; the field set above keeps the full string as received.
			xml = StringUtil.getValor(xml, "integracaooperadora");
			if(!Funcoes.textoVazio(xml)){
				String aux = StringUtil.getValor(xml, "estacao");
				if(!Funcoes.textoVazio(aux)){
					textEstacao.setText(aux);
					// Resolves the loaded code at once, so the description label is filled (or
					// marked as not registered) before the user sees the dialog.
					buscaEstacao(aux);
				}
				aux = StringUtil.getValor(xml, TAG_LOGIN);
				if(!Funcoes.textoVazio(aux)){
					textUsuario.setText(aux);
				}
				aux = StringUtil.getValor(xml, TAG_SENHA);
				if(!Funcoes.textoVazio(aux)){
					textSenha.setText(aux);
				}
				aux = StringUtil.getValor(xml, TAG_LOGIN_AUTENTICACAO);
				if(!Funcoes.textoVazio(aux)){
					textUsuarioAutenticacao.setText(aux);
				}
				aux = StringUtil.getValor(xml, TAG_WEB_SERVICE);
				if(!Funcoes.textoVazio(aux)){
					textWebService.setText(aux);
				}
				aux = StringUtil.getValor(xml, TAG_SENHA_AUTENTICACAO);
				if(!Funcoes.textoVazio(aux)){
					textSenhaAutenticacao.setText(aux);
				}
				aux = StringUtil.getValor(xml, TAG_CODIGO_LABORATORIO);
				if(!Funcoes.textoVazio(aux)){
					textCodigoLaboratorio.setText(aux);
				}
			}
		}
	}
	
	/**
	 * Wires three ways to set the station: F2 and the button open the search dialog, and losing
	 * focus resolves whatever code was typed.
	 */
	private void montaListeners(){
		KeyAdapter keyAdapter = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Every key other than F2 is ignored, so normal typing in the field is not
				// intercepted.
				if(e.getKeyCode() != KeyEvent.VK_F2){
					return;
				}
				if(e.getSource() == textEstacao){
					pesquisaEstacao();
				}
			}
		};
		FocusAdapter focusAdapter = new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if(e.getSource() == textEstacao){
					buscaEstacao(textEstacao.getText());
				}
			}
		};		
		textEstacao.addKeyListener(keyAdapter);
		textEstacao.addFocusListener(focusAdapter);
		// Same steps as pesquisaEstacao: a cancelled search clears both the code and its
		// description.
		buttonEstacao.addActionListener(e -> {
			EstacaoService estacaoService = new EstacaoService();
			EstacaoVO estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(this,new EstacaoVO(), "Pesquisando estações", true);
			if(estacaoVO != null){
				textEstacao.setText(estacaoVO.getCodigo().toString());
				labelVlrEstacao.setText(estacaoVO.getDescricao());
			}else{
				textEstacao.clear();
				labelVlrEstacao.setText("");
			}
		});
	}
	
	/**
	 * Empty input clears the field and the label. A found station rewrites the field with the code
	 * from the record and shows its description. A missing one leaves the typed code and sets the
	 * marker text. A lookup error shows the error, clears the field and refocuses it.
	 */
	private void buscaEstacao(String codigoEstacao){
		if(Funcoes.textoVazio(codigoEstacao)){
			textEstacao.clear();
			labelVlrEstacao.setText("");
			return;
		}
		try{
			EstacaoVO estacaoVO = (EstacaoVO) new EstacaoService().getVO(codigoEstacao);
			if(estacaoVO != null){
				textEstacao.setText(estacaoVO.getCodigo().toString());
				labelVlrEstacao.setText(estacaoVO.getDescricao());
			}else{
				// acaoOk compares against this exact text, so both places must change together.
				labelVlrEstacao.setText("Não cadastrado");
			}
		}catch(Exception e){
			ErrorLogger.mostraMensagem(this, "Estação não identificada", e.getStackTrace());
			textEstacao.clear();
			labelVlrEstacao.setText("");
			ScreenUtil.requisitarFoco(textEstacao);
		}
	}
	
	private void pesquisaEstacao(){
		EstacaoService estacaoService = new EstacaoService();
		EstacaoVO estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(this,new EstacaoVO(), "Pesquisando estações", true);
		if(estacaoVO != null){
			textEstacao.setText(estacaoVO.getCodigo().toString());
			labelVlrEstacao.setText(estacaoVO.getDescricao());
		}else{
			textEstacao.clear();
			labelVlrEstacao.setText("");
		}
	}

	/**
	 * Every field is written even when empty, using the same tag names setXML reads ("estacao" is
	 * a literal in both). Returns null if closing the element fails, so callers must handle a null
	 * result.
	 */
	public String getXML(){
		XMLStringBuilder xml = new XMLStringBuilder();
		xml.abrir("integracaooperadora");
		xml.escrever("protocolo", FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.UPY.getDescricao());
		xml.escrever("estacao", textEstacao.getText());
		xml.escrever(TAG_LOGIN, textUsuario.getText());
		xml.escrever(TAG_SENHA, textSenha.getText());
		xml.escrever(TAG_LOGIN_AUTENTICACAO, textUsuarioAutenticacao.getText());
		xml.escrever(TAG_SENHA_AUTENTICACAO, textSenhaAutenticacao.getText());
		xml.escrever(TAG_CODIGO_LABORATORIO, textCodigoLaboratorio.getText());
		xml.escrever(TAG_WEB_SERVICE, textWebService.getText());
		try{
			xml.fechar("integracaooperadora");
		}catch(XMLStringBuilderException e){
			ErrorLogger.mostraMensagem(this, "Não foi possível criar o XML de configuração", e.getStackTrace());
			return null;
		}
		return xml.getXML();
	}
	
	/**
	 * Column 0 holds the seven labels, rows 0 to 6. Row 0 puts the station field, search button
	 * and description in columns 1 to 3, and rows 1 to 6 put one text field each across those
	 * three columns.
	 */
	private void montaTela(){
		setResizable(false);
        setSize(new Dimension(450, 230));
		ScreenUtil.centralizar(this);
		getPanelCentral().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		getPanelCentral().add(labelEstacao, c);
		c.gridy++;
		getPanelCentral().add(labelWebService, c);
		c.gridy++;
		getPanelCentral().add(labelUsuario, c);
		c.gridy++;
		getPanelCentral().add(labelSenha, c);
		c.gridy++;
		getPanelCentral().add(labelUsuarioAutenticacao, c);
		c.gridy++;
		getPanelCentral().add(labelSenhaAutenticacao, c);
		c.gridy++;
		getPanelCentral().add(labelCodigoLaboratorio, c);
		c.gridy=0;
		c.gridx = 1;
		// Station field and button keep their fixed 80×20 and 20×20 sizes; only the description
		// label next to them takes the extra width.
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		textEstacao.setPreferredSize(new Dimension(80, 20));
		textEstacao.setMinimumSize(new Dimension(80, 20));
		getPanelCentral().add(textEstacao, c);
		c.gridx++;
		buttonEstacao.setPreferredSize(new Dimension(20, 20));
		buttonEstacao.setMinimumSize(new Dimension(20, 20));
		Funcoes.imagemPesquisa(buttonEstacao);
		buttonEstacao.setFocusable(false);
		getPanelCentral().add(buttonEstacao, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		labelVlrEstacao.setPreferredSize(new Dimension(20, 20));
		labelVlrEstacao.setMinimumSize(new Dimension(20, 20));
		ScreenUtil.setBorda(new Component[]{labelVlrEstacao}, new TitledBorder(""));
		getPanelCentral().add(labelVlrEstacao, c);
		c.gridy++;
		c.gridx = 1;
		c.weightx = 1;
		// Spanning three columns lines each field up with the full width of the station row above.
		c.gridwidth = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		textWebService.setPreferredSize(new Dimension(20, 20));
		textWebService.setMinimumSize(new Dimension(20, 20));
		getPanelCentral().add(textWebService, c);
		c.gridy++;
		textUsuario.setPreferredSize(new Dimension(20, 20));
		textUsuario.setMinimumSize(new Dimension(20, 20));
		getPanelCentral().add(textUsuario, c);
		c.gridy++;
		textSenha.setPreferredSize(new Dimension(20, 20));
		textSenha.setMinimumSize(new Dimension(20, 20));
		getPanelCentral().add(textSenha, c);
		c.gridy++;
		textUsuarioAutenticacao.setPreferredSize(new Dimension(20, 20));
		textUsuarioAutenticacao.setMinimumSize(new Dimension(20, 20));
		getPanelCentral().add(textUsuarioAutenticacao, c);
		c.gridy++;
		textSenhaAutenticacao.setPreferredSize(new Dimension(20, 20));
		textSenhaAutenticacao.setMinimumSize(new Dimension(20, 20));
		getPanelCentral().add(textSenhaAutenticacao, c);
		c.gridy++;
		textCodigoLaboratorio.setPreferredSize(new Dimension(20, 20));
		textCodigoLaboratorio.setMinimumSize(new Dimension(20, 20));
		getPanelCentral().add(textCodigoLaboratorio, c);
		c.gridy++;
		// Empty label in row 7 with vertical weight takes all spare height, keeping the rows
		// packed at the top of the 230-pixel dialog.
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1;
		getPanelCentral().add(new JLabel(), c);
		// Listeners are attached after the components are built.
		montaListeners();
		ScreenUtil.requisitarFoco(textEstacao);
	}
	
	/**
	 * Checks run in a fixed order that differs from screen order (web service comes after the
	 * authentication fields). The first failure shows a warning, moves focus to that field and
	 * returns false; true only when all seven fields are filled.
	 */
	@Override
	protected boolean acaoOk(){
		// A station whose description shows the "Não cadastrado" marker (case ignored) counts as
		// missing, just like an empty code.
		if(Funcoes.textoVazio(textEstacao)
		|| labelVlrEstacao.getText().equalsIgnoreCase("Não cadastrado")){
			Funcoes.mensagem(this, "A estação integradora deve ser informada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textEstacao);
			return false;
		}
		if(Funcoes.textoVazio(textUsuario)){
			Funcoes.mensagem(this, "O usuário de login deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textUsuario);
			return false;
		}
		if(Funcoes.textoVazio(textSenha)){
			Funcoes.mensagem(this, "A senha de login deve ser informada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textSenha);
			return false;
		}
		if(Funcoes.textoVazio(textUsuarioAutenticacao)){
			Funcoes.mensagem(this, "O usuário autenticação deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textUsuarioAutenticacao);
			return false;
		}
		if(Funcoes.textoVazio(textSenhaAutenticacao)){
			Funcoes.mensagem(this, "A senha autenticação deve ser informada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textSenhaAutenticacao);
			return false;
		}
		if(Funcoes.textoVazio(textWebService)){
			Funcoes.mensagem(this, "O Web Service deve ser informada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textWebService);
			return false;
		}
		if(Funcoes.textoVazio(textCodigoLaboratorio)){
			Funcoes.mensagem(this, "O CNPJ do laboratório deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigoLaboratorio);
			return false;
		}
		return true;
	}
}
