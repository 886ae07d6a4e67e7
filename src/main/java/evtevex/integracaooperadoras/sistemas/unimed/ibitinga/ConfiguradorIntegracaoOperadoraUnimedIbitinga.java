/*
 * A Swing OK/Cancel dialog that edits the settings of an IBI-protocol operator integration: the
 * integrating station, the FTP login and password, the laboratory code, the FTP address and
 * folder, and a local folder. A caller creates it with novaInstancia, which builds the layout and
 * wires the listeners. The caller may fill it from a saved string with setXML and read the result
 * back with getXML. Both methods use the same tag constants, so a string written by getXML can be
 * fed back into setXML. Station codes are resolved through EstacaoService, either by code when the
 * field loses focus or through a search dialog opened by F2 or the button. acaoOk accepts only
 * when every field is filled and the station resolved.
 */
package evtevex.integracaooperadoras.sistemas.unimed.ibitinga;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.service.cadastro.auxiliares.EstacaoService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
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

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Built only through novaInstancia, since both constructors are private and each ends by calling
 * montaTela.
 */
class ConfiguradorIntegracaoOperadoraUnimedIbitinga extends AbstractDialogoOKCancelar {

	// Identificadores do XML
	public static final String TAG_LOGIN 		= "login";
	/**
	 * getXML writes these tag names and setXML reads them, as it does TAG_LOGIN above. Renaming
	 * one makes saved configurations stop loading that field.
	 */
	public static final String TAG_SENHA 		= "senha";
	public static final String TAG_CODIGO_LABORATORIO = "codigoLaboratorio";
	public static final String TAG_FTP 			= "enderecoFtp";
	public static final String TAG_FTP_PASTA 	= "pastaFtp";
	public static final String TAG_LOCAL_PASTA 	= "pastaLocal";

	/**
	 * setXML and buscaDiretorio set an empty regex on the folder fields around their setText calls
	 * and restore this one afterwards. The path they insert is then not checked against it, while
	 * typed input still is.
	 */
	private static final String REGEX_PASTA 	= "[a-zA-Z0-9./-\\_\\-]+";
	private static final String REGEX_SENHA		= "[0-9A-Za-z\\_\\-\\!\\@\\#\\$\\%\\&]+";

	/**
	 * Holds the raw string last passed to setXML, before it is narrowed to the integracaooperadora
	 * content.
	 */
	private String xml = null;

	private JLabel labelUsuario				= new JLabel("Usuário do FTP:");
	private JLabel labelSenha				= new JLabel("Senha do FTP:");
	private JLabel labelCodigoLaboratorio	= new JLabel("Código do Laboratório:");
	private JLabel labelEstacao				= new JLabel("Estação integradora:");
	private JLabel labelVlrEstacao			= new JLabel();
	private JLabel labelFtp 				= new JLabel("Endereço do FTP:");
	private JLabel labelFtpPasta 			= new JLabel("Pasta do FTP:");
	private JLabel labelLocalPasta			= new JLabel("Pasta Local:");

	private TTextField textFtp				= new TTextField(200, "[a-zA-Z0-9./-:]+");
	private TTextField textUsuario			= new TTextField(15, "[a-zA-Z0-9]+");
	private TTextField textSenha			= new TTextField(15, REGEX_SENHA);
	private TTextField textCodigoLaboratorio= new TTextField(18, TTextField.INTEIRO);
	private TTextField textEstacao			= new TTextField(10, TTextField.INTEIRO);
	private TTextField textFtpPasta			= new TTextField(200, REGEX_PASTA); 
	private TTextField textLocalPasta		= new TTextField(200, REGEX_PASTA);

	/**
	 * Opens a directory chooser that fills textLocalPasta, which is otherwise not editable.
	 */
	private JButton buttonComandoExportacao = ComponenteFactory.novoJButton("...", 'P', this);
	/**
	 * Opens the same station search that F2 opens in textEstacao.
	 */
	private JButton buttonEstacao = new JButton();

	private JPanel panelFTP				= new JPanel();

	private TitledBorder titledBorderFTP	= new TitledBorder("Configurações FTP");

	/**
	 * Cria e retorna uma nova instância desta janela
	 * 
	 * @param pai A janela pai, pra poder centralizar.
	 * @return uma nova instância desta janela
	 */
	public static ConfiguradorIntegracaoOperadoraUnimedIbitinga novaInstancia(Window pai) {

		// A null parent fails this instanceof test and reaches the JFrame cast, which accepts
		// null. Any Window that is neither a Dialog nor a JFrame makes that cast throw
		// ClassCastException.
		if (pai instanceof Dialog) {
			return new ConfiguradorIntegracaoOperadoraUnimedIbitinga((Dialog) pai);
		}

		return new ConfiguradorIntegracaoOperadoraUnimedIbitinga((JFrame) pai);
	}

	/**
	 * Este construtor está "privado", pois só será usado internamente.
	 * Para instanciar o objeto, usa-se o método estático 
	 * <code>novaInstancia</code>.
	 * 
	 * @param pai
	 */
	private ConfiguradorIntegracaoOperadoraUnimedIbitinga(Dialog pai) {

		super(pai, "Configurando Unimed Ibitinga");

		montaTela();
	}

	private ConfiguradorIntegracaoOperadoraUnimedIbitinga(JFrame pai) {

		super(pai, "Configurando Unimed Ibitinga");

		montaTela();
	}

	/**
	 * Passa o XML, já pegando o valor dos campos e ja voltando para o campo de XML.
	 * Se o xml for null, não faz nada.
	 * 
	 * @param xml
	 */
	public void setXML(String xml) {

		this.xml = xml;

		// Fields are filled only when the protocolo value matches the IBI description. Any other
		// or empty string leaves every field as it was.
		if (!Funcoes.textoVazio(xml) 
				&& StringUtil.getValor(xml, "protocolo").equals(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.IBI.getDescricao())) {

			// Narrows to the root element's content so the tags below are read from inside it,
			// matching the layout getXML writes.
			xml = StringUtil.getValor(xml, "integracaooperadora");

			if (!Funcoes.textoVazio(xml)) {

				// The station is resolved first, so its description label shows the looked-up name
				// or "Não cadastrado".
				String aux = StringUtil.getValor(xml, "estacao");

				if (!Funcoes.textoVazio(aux)) {
					
					textEstacao.setText(aux);
					buscaEstacao(aux);
				}

				// getXML writes login, password, FTP address and FTP folder as CDATA, so
				// limpaCdata unwraps them here. The laboratory code and local folder are written
				// as plain text and read without it.
				aux = StringUtil.limpaCdata(StringUtil.getValor(xml, ConfiguradorIntegracaoOperadoraUnimedIbitinga.TAG_LOGIN));

				if (!Funcoes.textoVazio(aux)) {

					textUsuario.setText(aux);	
				}

				aux = StringUtil.limpaCdata(StringUtil.getValor(xml, ConfiguradorIntegracaoOperadoraUnimedIbitinga.TAG_SENHA));

				if (!Funcoes.textoVazio(aux)) {

					textSenha.setText(aux);	
				}

				aux = StringUtil.getValor(xml, ConfiguradorIntegracaoOperadoraUnimedIbitinga.TAG_CODIGO_LABORATORIO);

				if (!Funcoes.textoVazio(xml)) {
					textCodigoLaboratorio.setText(aux);
				}

				aux = StringUtil.limpaCdata(StringUtil.getValor(xml, ConfiguradorIntegracaoOperadoraUnimedIbitinga.TAG_FTP));

				if (!Funcoes.textoVazio(xml)) {
					textFtp.setText(aux);
				}

				aux = StringUtil.limpaCdata(StringUtil.getValor(xml, ConfiguradorIntegracaoOperadoraUnimedIbitinga.TAG_FTP_PASTA));

				if (!Funcoes.textoVazio(xml)) {
					((TTextField.TDocument) textFtpPasta.getDocument()).setRegex("");
					textFtpPasta.setText(aux);
					((TTextField.TDocument) textFtpPasta.getDocument()).setRegex(REGEX_PASTA);
				}

				aux = StringUtil.getValor(xml, ConfiguradorIntegracaoOperadoraUnimedIbitinga.TAG_LOCAL_PASTA);

				if (!Funcoes.textoVazio(xml)) {
					((TTextField.TDocument) textLocalPasta.getDocument()).setRegex("");
					textLocalPasta.setText(aux);
					((TTextField.TDocument) textLocalPasta.getDocument()).setRegex(REGEX_PASTA);
				}
			}
		}
	}

	private void montaListeners() {

		KeyAdapter keyAdapter = new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				
				// Every key other than F2 is ignored.
				if (e.getKeyCode() != KeyEvent.VK_F2) {
					return;
				}

				if (e.getSource() == textEstacao) {
					pesquisaEstacao();
				}
			}
		};

		FocusAdapter focusAdapter = new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {

				if (e.getSource() == textEstacao) {
					// Leaving the field resolves the typed code. On success the text is rewritten
					// with the code the service returns.
					buscaEstacao(textEstacao.getText());
				}
			}
		}; 

		textEstacao.addKeyListener(keyAdapter);
		textEstacao.addFocusListener(focusAdapter);
		
		buttonEstacao.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				EstacaoService estacaoService = new EstacaoService();
				// Opens a modal search. A cancelled search (null) clears both the code and the
				// description, so no stale name stays beside an empty code.
				EstacaoVO estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(ConfiguradorIntegracaoOperadoraUnimedIbitinga.this, new EstacaoVO(), "Pesquisando estações", true);
				
				if(estacaoVO!=null){
					textEstacao.setText( estacaoVO.getCodigo().toString());
					labelVlrEstacao.setText(estacaoVO.getDescricao());
				}else{
					textEstacao.clear();
					labelVlrEstacao.setText("");
				}
				
			}
		});

		buttonComandoExportacao.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				if (e.getSource() == buttonComandoExportacao) {
					buscaDiretorio(textLocalPasta);
				}
			}
		});
	}

	private void buscaDiretorio(TTextField text) {

		// Only directories can be chosen. If the chooser is cancelled, the field keeps its current
		// text.
		JFileChooser chooser = ComponenteFactory.novoJFileChooser("Selecione um Diretório");
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {

			((TTextField.TDocument) textLocalPasta.getDocument()).setRegex("");
			text.setText(chooser.getSelectedFile().getAbsolutePath());
			((TTextField.TDocument) textLocalPasta.getDocument()).setRegex(REGEX_PASTA);
		}
	}

	private void buscaEstacao(String codigoEstacao) {

		// An empty code clears the description too, so acaoOk will then report the station as
		// missing.
		if(Funcoes.textoVazio(codigoEstacao)) {

			textEstacao.clear();
			labelVlrEstacao.setText("");
			return;
		}

		try {

			// An unknown code yields null and leaves the typed code with "Não cadastrado" in the
			// label, which acaoOk rejects. A lookup exception instead clears both and returns
			// focus to the field.
			EstacaoVO estacaoVO = (EstacaoVO) new EstacaoService().getVO(codigoEstacao);

			if (estacaoVO != null) {

				textEstacao.setText(estacaoVO.getCodigo().toString());
				labelVlrEstacao.setText(estacaoVO.getDescricao());
			} 
			else {
				labelVlrEstacao.setText("Não cadastrado");
			}
		} 
		catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Estação não identificada", e.getStackTrace());
			textEstacao.clear();
			labelVlrEstacao.setText("");
			ScreenUtil.requisitarFoco(textEstacao);
		}
	}

	/**
	 * Same behaviour as the station button's handler, reached through F2 in textEstacao.
	 */
	private void pesquisaEstacao() {
		EstacaoService estacaoService = new EstacaoService();
		EstacaoVO estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(this, new EstacaoVO(), "Pesquisando estações", true);
		if(estacaoVO!=null){
			textEstacao.setText( estacaoVO.getCodigo().toString());
			labelVlrEstacao.setText(estacaoVO.getDescricao());
		}else{
			textEstacao.clear();
			labelVlrEstacao.setText("");
		}
	}

	/**
	 * Devolve o XML de configuracao armazenado nos campos da tela
	 * 
	 * @return O XML de configurações referente aos campos desta tela.
	 */
	public String getXML() {
		XMLStringBuilder xml = new XMLStringBuilder();

		xml.abrir("integracaooperadora");

		// protocolo is written inside the root element, and setXML reads it from the whole string,
		// so the check there finds it.
		xml.escrever("protocolo", FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.IBI.getDescricao());
		xml.escrever("estacao", textEstacao.getText());
		xml.escreverCData(TAG_LOGIN, textUsuario.getText());
		xml.escreverCData(TAG_SENHA, textSenha.getText());
		xml.escrever(TAG_CODIGO_LABORATORIO, textCodigoLaboratorio.getText());
		xml.escreverCData(TAG_FTP, textFtp.getText());
		xml.escreverCData(TAG_FTP_PASTA, textFtpPasta.getText());
		xml.escrever(TAG_LOCAL_PASTA, textLocalPasta.getText());

		try {
			// If closing fails, the user sees an error and the method returns null, so callers
			// must handle a null result.
			xml.fechar("integracaooperadora");

		} catch (XMLStringBuilderException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível"
					+ "criar o XML de configuração", e.getStackTrace());
			return null;
		}

		return xml.getXML();
	}

	/**
	 * Gera os componentes visuais para serem colocados.
	 */
	private void montaTela() {

		this.setResizable(false);
		// Fixed 450x230 size, and centering happens after the size is set so the computed position
		// uses it.
		this.setSize(new Dimension(450, 230));
		ScreenUtil.centralizar(this);

		getPanelCentral().setLayout(new GridBagLayout());

		// Column 0 holds the seven labels in rows 0 to 6. The loop below advances gridy once per
		// label.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor 	= GridBagConstraints.WEST;
		c.fill 		= GridBagConstraints.NONE;
		c.gridheight= 1;
		c.gridwidth = 1;
		c.gridx 	= 0;
		c.gridy 	= 0;
		c.insets	= new Insets(1, 1, 0, 1);
		c.weightx	= 0;
		c.weighty	= 0;

		// Primeira coluna (labels dos campos)
		this.getPanelCentral().add(labelEstacao, c);

		c.gridy++; this.getPanelCentral().add(labelCodigoLaboratorio, c);
		c.gridy++; this.getPanelCentral().add(labelUsuario, c);
		c.gridy++; this.getPanelCentral().add(labelSenha, c);
		c.gridy++; this.getPanelCentral().add(labelFtp, c);
		c.gridy++; this.getPanelCentral().add(labelFtpPasta, c);
		c.gridy++; this.getPanelCentral().add(labelLocalPasta, c);

		// Segunda coluna (componentes dos campos)
		c.gridy 	= 0;		//volta pro início
		c.gridx		= 1;		//segunda coluna
		c.weightx	= 0;
		c.fill 		= GridBagConstraints.NONE;

		textEstacao.setPreferredSize(new Dimension(80, 20));
		textEstacao.setMinimumSize(new Dimension(80, 20));
		this.getPanelCentral().add(textEstacao, c);
		c.gridx++;
		buttonEstacao.setPreferredSize(new Dimension(20, 20));
		buttonEstacao.setMinimumSize(new Dimension(20, 20));
		Funcoes.imagemPesquisa(buttonEstacao);
		buttonEstacao.setFocusable(false);
		this.getPanelCentral().add(buttonEstacao, c);
		c.gridx++;
		c.fill 		= GridBagConstraints.HORIZONTAL;
		c.weightx 	= 1;
		labelVlrEstacao.setPreferredSize(new Dimension(20,20));
		labelVlrEstacao.setMinimumSize(new Dimension(20,20));
		ScreenUtil.setBorda(new Component[] {labelVlrEstacao}, new TitledBorder(""));
		this.getPanelCentral().add(labelVlrEstacao, c);
		c.gridy++;

		c.gridx 	= 1;
		c.weightx 	= 1;
		// From here each field row starts at column 1 and spans three columns, lining up under the
		// station row.
		c.gridwidth = 3;

		c.fill 		= GridBagConstraints.HORIZONTAL;
		textCodigoLaboratorio.setPreferredSize(new Dimension(20, 20));
		textCodigoLaboratorio.setMinimumSize(new Dimension(20, 20));
		this.getPanelCentral().add(textCodigoLaboratorio, c);
		c.gridy++;

		textUsuario.setPreferredSize(new Dimension(20, 20));
		textUsuario.setMinimumSize(new Dimension(20, 20));
		panelFTP.add(textUsuario, c);
		this.getPanelCentral().add(textUsuario, c);
		c.gridy++;

		textSenha.setPreferredSize(new Dimension(20, 20));
		textSenha.setMinimumSize(new Dimension(20, 20));
		this.getPanelCentral().add(textSenha, c);
		c.gridy++;

		textFtp.setPreferredSize(new Dimension(20, 20));
		textFtp.setMinimumSize(new Dimension(20, 20));
		this.getPanelCentral().add(textFtp, c);
		c.gridy++;

		textFtpPasta.setPreferredSize(new Dimension(20, 20));
		textFtpPasta.setMinimumSize(new Dimension(20, 20));
		this.getPanelCentral().add(textFtpPasta, c);
		c.gridy++;

		// The local folder keeps a fixed 260-pixel width so its chooser button can sit in the next
		// column, anchored east.
		c.fill 		= GridBagConstraints.NONE;
		textLocalPasta.setPreferredSize(new Dimension(260, 20));
		textLocalPasta.setMinimumSize(new Dimension(260, 20));
		this.getPanelCentral().add(textLocalPasta, c);
		c.gridx++;
		c.anchor	= GridBagConstraints.EAST;
		buttonComandoExportacao.setPreferredSize(new Dimension(20, 20));
		buttonComandoExportacao.setMinimumSize(new Dimension(20, 20));
		this.getPanelCentral().add(buttonComandoExportacao, c);
		c.gridy++;

		// An empty label in a final row takes all extra vertical space (weighty 1), keeping the
		// field rows packed at the top.
		c.fill 		= GridBagConstraints.BOTH;
		c.weighty 	= 1;

		this.getPanelCentral().add(new JLabel(), c);

		// Listeners are attached only after every component exists, since they refer to those
		// fields.
		montaListeners();

		ScreenUtil.requisitarFoco(textEstacao);
		
		// Nao permitir edicao
		textLocalPasta.setEditable(false);
	}

	@Override
	protected boolean acaoOk() {
		// Checks run in screen order. The first failure shows a warning, focuses that field and
		// returns false. The station also fails when the label holds "Não cadastrado", the text
		// buscaEstacao writes for an unknown code.
		if(Funcoes.textoVazio(textEstacao) || labelVlrEstacao.getText().equalsIgnoreCase("Não cadastrado")) {
			Funcoes.mensagem(this, "A estação integradora deve ser informada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textEstacao);
			return false;
		}
		if(Funcoes.textoVazio(textUsuario)) {
			Funcoes.mensagem(this, "O usuário de login deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textUsuario);
			return false;
		}
		if(Funcoes.textoVazio(textSenha)) {
			Funcoes.mensagem(this, "A senha de login deve ser informada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textSenha);
			return false;
		}
		if(Funcoes.textoVazio(textCodigoLaboratorio)) {
			Funcoes.mensagem(this, "O código do laboratório deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigoLaboratorio);
			return false;
		}
		if(Funcoes.textoVazio(textFtp)) {
			Funcoes.mensagem(this, "O endereço do FTP deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textFtp);
			return false;
		}
		if(Funcoes.textoVazio(textFtpPasta)) {
			Funcoes.mensagem(this, "A pasta destino do FTP deve ser informada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textFtpPasta);
			return false;
		}
		if(Funcoes.textoVazio(textLocalPasta)) {
			Funcoes.mensagem(this, "A pasta temporária deve ser informada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textLocalPasta);
			return false;
		}

		return true;
	}
}
