/*
 * Lets the user edit the MKSaude integration settings in an OK/Cancel dialog and converts them to
 * and from XML. The settings are an integrating station, an origin operator and provider, a login
 * user and password, a web service address, and two yes/no flags. Values pass through the string
 * grid model `modelo`. setXML parses XML into model rows and then copies them into the fields.
 * acaoOk validates the fields and replaces the model with one row, and getXML writes the model
 * back out. The station code is resolved through EstacaoService so that its description appears
 * beside it.
 */
package evtevex.integracaooperadoras.sistemas.mksaude;

import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.service.cadastro.auxiliares.EstacaoService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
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

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ConfiguradorIntegracaoOperadoraMKSaude extends AbstractDialogoOKCancelar {

	private JLabel labelEstacaoIntegradora = new JLabel("Estação integradora:");
	private TTextField fieldCodEstacaoIntegradora = new TTextField(20);
	private JButton buttonEstacaoIntegradora = new JButton();
	private JLabel labelDescEstacaoIntegradora = new JLabel();

	private JLabel labelOperadoraOrigem = new JLabel(CamposConfiguracao.OPERADORA_ORIGEM.toString().concat(":"));
	private TTextField fieldOperadoraOrigem = new TTextField(100);

	private JLabel labelPrestadorOrigem = new JLabel(CamposConfiguracao.PRESTADOR_ORIGEM.toString().concat(":"));
	private TTextField fieldPrestadorOrigem = new TTextField(100);

	private JLabel labelUsuarioLogin = new JLabel(CamposConfiguracao.USUARIO.toString().concat(":"));
	private TTextField fieldUsuarioLogin = new TTextField(100);

	private JLabel labelSenhaLogin = new JLabel(CamposConfiguracao.SENHA.toString().concat(":"));
	private TTextField fieldSenhaLogin = new TTextField(100);

	private JLabel labelWebService = new JLabel(CamposConfiguracao.WEB_SERVICE.toString().concat(":"));
	private TTextField fieldWebService = new TTextField(200);

	private JPanel panelCentral = new JPanel();
	
	private JCheckBox checkEnviarResultadoSemNumeroGuia = new JCheckBox(CamposConfiguracao.ENVIAR_RESULTADO_SEM_NUMERO_GUIA.toString());
	
	private JCheckBox checkRemoverZerosIniciais = new JCheckBox(CamposConfiguracao.ZERO_INICIAIS_BENEFICIARIO.toString());

	/**
	 * Column indexes into modelo. They must match the order of the model's header array, where the
	 * password comes before the user, unlike the enum. Every addLine call builds its array in this
	 * same order.
	 */
	private static final int COLUNA_OPERADORA_ORIGEM = 0;
	private static final int COLUNA_PRESTADOR_ORIGEM = 1;
	private static final int COLUNA_SENHA = 2;
	private static final int COLUNA_USUARIO = 3;
	private static final int COLUNA_WEB_SERVICE = 4;
	private static final int COLUNA_ESTACAO_INTEGRADORA = 5;
	private static final int COLUNA_ENVIAR_RESULTADO_SEM_GUIA = 6;
	private static final int COLUNA_CONSIDERAR_ZEROS_BENEFICIARIO = 7;

	private EstacaoService estacaoService;

	/**
	 * Each row holds eight strings, with the two flags stored as "true" or "false". acaoOk leaves
	 * exactly one row, while setXML appends one row per element it reads.
	 */
	private ModeloGridTable modelo = new ModeloGridTable(new String[] {
			CamposConfiguracao.OPERADORA_ORIGEM.descricao, 
			CamposConfiguracao.PRESTADOR_ORIGEM.descricao,
			CamposConfiguracao.SENHA.descricao, 
			CamposConfiguracao.USUARIO.descricao, 
			CamposConfiguracao.WEB_SERVICE.descricao, 
			CamposConfiguracao.ESTACAO_INTEGRADORA.descricao,
			CamposConfiguracao.ENVIAR_RESULTADO_SEM_NUMERO_GUIA.descricao,
			CamposConfiguracao.ZERO_INICIAIS_BENEFICIARIO.descricao
	});

	/**
	 * Name of the enclosing element: setXML splits on it and getXML opens and closes it.
	 */
	public  static final String TAG_EXAME_INTEGRACOES_INTEGRACAO_MKSAÚDE = "mkSaude";
	
	/**
	 * Each constant pairs the text used for labels, checkbox captions and column headers with the
	 * XML element name used for that setting. Changing a tag stops setXML from finding values
	 * saved under the old name.
	 */
	enum CamposConfiguracao {
		OPERADORA_ORIGEM("Operadora Origem", "operadoraOrigem"),
		PRESTADOR_ORIGEM("Prestador Origem", "prestadorOrigem"),
		USUARIO("Usuario (login)", "usuario"), 
		SENHA("Senha (login)", "senha"),
		WEB_SERVICE("Web Service", "webService"),
		ESTACAO_INTEGRADORA("Estação integradora", "estacao"),
		ENVIAR_RESULTADO_SEM_NUMERO_GUIA("Enviar resultados dos procedimentos sem o Nº da Guia", "enviarSemGuiaOperadora"),
		ZERO_INICIAIS_BENEFICIARIO("Considerar os zeros iniciais do cartão do beneficiário.", "considerarZerosBeneficiario");
		
		private String descricao;
		private String tag;
		
		private CamposConfiguracao(String descricao, String tag) {
			this.descricao = descricao;
			this.tag = tag;
		}
		
		public String toString() {
			return descricao;
		}
		
		public String getTag() {
			return tag;
		}
	}
	
	public ConfiguradorIntegracaoOperadoraMKSaude(Dialog pai, String titulo) {
		super(pai, titulo);
		montaTela();
	}
	
	public ConfiguradorIntegracaoOperadoraMKSaude(Frame pai, String titulo) {
		super(pai, titulo);
		montaTela();
	}
	
	/**
	 * The service is created first because the listeners and preencheCampos use it. The size is
	 * fixed before centralizar so centring uses the final 520x230 size. Components are sized
	 * before they are added to the grid.
	 */
	private void montaTela() {
		
		estacaoService = new EstacaoService();
		
		setSize(new Dimension(520, 230));
		setResizable(false);
		
		setLayout(new BorderLayout());
		panelCentral.setLayout(new GridBagLayout());
		ScreenUtil.centralizar(this);

		dimensionarLabels();
		dimensionarTexts();
		dimensionarBotoes();
		
		ScreenUtil.setBorda(new Component[] {labelDescEstacaoIntegradora}, new TitledBorder(""));
		
		adicionarComponentes();
		adicionarAcoes();
	}

	private void dimensionarLabels() {
		
		// Every caption label is pinned to 125x20 so column 0 has one width. The description label
		// takes 253 px, so the station row is 125 + 100 + 20 + 253 = 498 px wide.
		Dimension d = new Dimension(125, 20);
		labelEstacaoIntegradora.setPreferredSize(d);
		labelEstacaoIntegradora.setMaximumSize(d);
		labelEstacaoIntegradora.setSize(d);
		labelEstacaoIntegradora.setMinimumSize(d);

		Dimension dve = new Dimension(253, 20);
		labelDescEstacaoIntegradora.setPreferredSize(dve);
		labelDescEstacaoIntegradora.setMaximumSize(dve);
		labelDescEstacaoIntegradora.setSize(dve);
		labelDescEstacaoIntegradora.setMinimumSize(dve);

		labelOperadoraOrigem.setPreferredSize(d);
		labelOperadoraOrigem.setSize(d);
		labelOperadoraOrigem.setMinimumSize(d);
		labelOperadoraOrigem.setMaximumSize(d);

		labelPrestadorOrigem.setPreferredSize(d);
		labelPrestadorOrigem.setSize(d);
		labelPrestadorOrigem.setMinimumSize(d);
		labelPrestadorOrigem.setMaximumSize(d);
		
		labelUsuarioLogin.setPreferredSize(d);
		labelUsuarioLogin.setSize(d);
		labelUsuarioLogin.setMinimumSize(d);
		labelUsuarioLogin.setMaximumSize(d);
		
		labelSenhaLogin.setPreferredSize(d);
		labelSenhaLogin.setSize(d);
		labelSenhaLogin.setMinimumSize(d);
		labelSenhaLogin.setMaximumSize(d);
		
		labelWebService.setPreferredSize(d);
		labelWebService.setSize(d);
		labelWebService.setMinimumSize(d);
		labelWebService.setMaximumSize(d);
	}

	private void dimensionarTexts() {

		Dimension de = new Dimension(100, 20);
		fieldCodEstacaoIntegradora.setPreferredSize(de);
		fieldCodEstacaoIntegradora.setMinimumSize(de);
		fieldCodEstacaoIntegradora.setSize(de);
		
		// Text fields are 375 px wide, and 125 + 375 = 500 px, which lines up with the 498 px
		// station row inside the 520 px dialog.
		Dimension dt = new Dimension(375, 20);
		fieldOperadoraOrigem.setPreferredSize(dt);
		fieldOperadoraOrigem.setSize(dt);
		fieldOperadoraOrigem.setMinimumSize(dt);

		fieldPrestadorOrigem.setPreferredSize(dt);
		fieldPrestadorOrigem.setSize(dt);
		fieldPrestadorOrigem.setMinimumSize(dt);

		fieldUsuarioLogin.setPreferredSize(dt);
		fieldUsuarioLogin.setSize(dt);
		fieldUsuarioLogin.setMinimumSize(dt); 

		fieldSenhaLogin.setPreferredSize(dt);
		fieldSenhaLogin.setSize(dt);
		fieldSenhaLogin.setMinimumSize(dt);

		fieldWebService.setPreferredSize(dt);
		fieldWebService.setSize(dt);
		fieldWebService.setMinimumSize(dt);
	}

	private void dimensionarBotoes() {

		Dimension db = new Dimension(20, 20);
		buttonEstacaoIntegradora.setPreferredSize(db);
		buttonEstacaoIntegradora.setMinimumSize(db);
		// A non-focusable button does not take focus from the code field when clicked, so the
		// field's focus-lost lookup does not fire on the click.
		buttonEstacaoIntegradora.setFocusable(false);
		Funcoes.imagemPesquisa(buttonEstacaoIntegradora);
	}

	private void adicionarComponentes() {

		// In the station row, the description starts at column 3 and spans 5 columns, so it covers
		// columns 3 to 7. Text fields start at column 1 with width 7, which covers the same
		// columns 1 to 7.
		Integer gridWidth = 7, gridWidthI = 1;

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = gridWidthI;
		c.gridheight = 1;
		c.insets = new Insets(0, 1, 1, 0);

		c.gridy = 0;

		c.gridx = 0;
		panelCentral.add(labelEstacaoIntegradora, c);
		c.gridx++;
		panelCentral.add(fieldCodEstacaoIntegradora, c);
		c.gridx++;
		panelCentral.add(buttonEstacaoIntegradora, c);
		c.gridx++;
		c.gridwidth = 5;
		panelCentral.add(labelDescEstacaoIntegradora, c);
		
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = gridWidthI;
		panelCentral.add(labelOperadoraOrigem, c);
		c.gridx++;
		c.gridwidth = gridWidth;
		panelCentral.add(fieldOperadoraOrigem, c);
		
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = gridWidthI;
		panelCentral.add(labelPrestadorOrigem, c);
		c.gridx++;
		c.gridwidth = gridWidth;
		panelCentral.add(fieldPrestadorOrigem, c);
		
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = gridWidthI;
		panelCentral.add(labelUsuarioLogin, c);
		c.gridx++;
		c.gridwidth = gridWidth;
		panelCentral.add(fieldUsuarioLogin, c);
		
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = gridWidthI;
		panelCentral.add(labelSenhaLogin, c);
		c.gridx++;
		c.gridwidth = gridWidth;
		panelCentral.add(fieldSenhaLogin, c);

		c.gridx = 0;
		c.gridy++;
		c.gridwidth = gridWidthI;
		panelCentral.add(labelWebService, c);
		c.gridx++;
		c.gridwidth = gridWidth;
		panelCentral.add(fieldWebService, c);
		
		c.gridy++;
		// The checkboxes sit at column 1 under the text fields and keep the width of 7 set for the
		// last field.
		c.gridx = gridWidthI;
		panelCentral.add(checkEnviarResultadoSemNumeroGuia, c);
		
		c.gridy++;
		c.gridx = gridWidthI;
		panelCentral.add(checkRemoverZerosIniciais, c);
		
		add(panelCentral, BorderLayout.CENTER);
		add(getPanelBotoesDireita(), BorderLayout.SOUTH);
	}
	
	private void adicionarAcoes() {

		buttonEstacaoIntegradora.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				pesquisaEstacao();
			}
		});
		
		// Pressing F2 in the code field opens the same station search as the button.
		fieldCodEstacaoIntegradora.addKeyListener(new KeyAdapter() {
			
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					try {
						pesquisaEstacao();
					} catch (Exception ex) {
						ErrorLogger.mostraMensagem(ConfiguradorIntegracaoOperadoraMKSaude.this, ex.getMessage(),
								ex.getStackTrace());
					}
				}
			}
		});
		
		// If the code is blank, the description is cleared. If the lookup result is null,
		// preencheEstacao throws NullPointerException, which also clears the description. Any
		// other exception is shown to the user.
		fieldCodEstacaoIntegradora.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {

				try {
					try {
						if (!Funcoes.textoVazio(fieldCodEstacaoIntegradora)) {
							preencheEstacao();
						} else {
							labelDescEstacaoIntegradora.setText("");
						}
					} catch (NullPointerException nullException) {
						labelDescEstacaoIntegradora.setText("");
					}
				} catch (Exception ex) {
					ErrorLogger.mostraMensagem(ConfiguradorIntegracaoOperadoraMKSaude.this, ex.getMessage(),
							ex.getStackTrace());
				}
			}
		});
	}
	
	/**
	 * The model changes only when every required field has text. It is then cleared and refilled
	 * with one row, so earlier rows from setXML are dropped. Returns false without changing the
	 * model when a field is blank.
	 */
	@Override
	protected boolean acaoOk() {
		
		if (camposPreenchidos()) { 
			
			modelo.clear();
			
			String estacaoIntegradora = fieldCodEstacaoIntegradora.getText();
			String operadoraOrigem = fieldOperadoraOrigem.getText();
			String prestadorOrigem = fieldPrestadorOrigem.getText();
			String usuarioLogin = fieldUsuarioLogin.getText();
			String senhaLogin = fieldSenhaLogin.getText();
			String webService = fieldWebService.getText();
			// Flags are stored as the strings "true" and "false" because preencheCampos checks
			// them with equals("true").
			String enviarResultadoSemNumeroGuia = checkEnviarResultadoSemNumeroGuia.isSelected()? "true" : "false";
			String considerarZerosBeneficiario = checkRemoverZerosIniciais.isSelected()? "true" : "false";
			
			// The values are placed in column order, with the password before the user.
			modelo.addLine(new String[] { operadoraOrigem, prestadorOrigem, senhaLogin, usuarioLogin, webService, estacaoIntegradora, enviarResultadoSemNumeroGuia, considerarZerosBeneficiario });
			return true;
		}
		
		return false;
	}
	
	/**
	 * Checks the six text fields. The && stops at the first blank one, and a single warning is
	 * shown in any case. The checkboxes are not validated.
	 */
	private boolean camposPreenchidos() {
		
		boolean preenchidos = !Funcoes.textoVazio(fieldCodEstacaoIntegradora) &&
								!Funcoes.textoVazio(fieldOperadoraOrigem) &&
								!Funcoes.textoVazio(fieldPrestadorOrigem) &&
								!Funcoes.textoVazio(fieldSenhaLogin) &&
								!Funcoes.textoVazio(fieldUsuarioLogin) && 
								!Funcoes.textoVazio(fieldWebService);
					
		if (!preenchidos) {
			Funcoes.mensagem(this, "Todos os campos são de preenchimento obrigatório", Funcoes.MENSAGEM_AVISO);
		}
		
		return preenchidos;
	}
	
	/**
	 * Blank input returns early and leaves the model and the fields unchanged. Otherwise, one row
	 * is appended for each mkSaude element, without clearing existing rows, before the fields are
	 * refreshed.
	 */
	public void setXML(String xmlConfig) {

		if (Funcoes.textoVazio(xmlConfig))
			return;

		String[] lines = StringUtil.getValores(xmlConfig, TAG_EXAME_INTEGRACOES_INTEGRACAO_MKSAÚDE);
		
		for (String line : lines) {
			String operadoraOrigem = StringUtil.getValor(line, CamposConfiguracao.OPERADORA_ORIGEM.getTag());
			String prestadorOrigem = StringUtil.getValor(line, CamposConfiguracao.PRESTADOR_ORIGEM.getTag());
			String usuarioLogin = StringUtil.getValor(line, CamposConfiguracao.USUARIO.getTag());
			String senhaLogin = StringUtil.getValor(line, CamposConfiguracao.SENHA.getTag());
			String webService = StringUtil.getValor(line, CamposConfiguracao.WEB_SERVICE.getTag());
			String estacao = StringUtil.getValor(line, CamposConfiguracao.ESTACAO_INTEGRADORA.getTag());
			String enviarResultadoSemNumeroGuia = StringUtil.getValor(line, CamposConfiguracao.ENVIAR_RESULTADO_SEM_NUMERO_GUIA.getTag());
			String considerarZerosBeneficiario = StringUtil.getValor(line, CamposConfiguracao.ZERO_INICIAIS_BENEFICIARIO.getTag());
						
			modelo.addLine(new String[] { operadoraOrigem, prestadorOrigem, senhaLogin, usuarioLogin, webService, estacao, enviarResultadoSemNumeroGuia, considerarZerosBeneficiario });
		}

		preencheCampos();
	}
	
	/**
	 * Rows are read from last to first, and each row overwrites every field. With two rows, the
	 * fields end up showing row 0.
	 */
	private void preencheCampos() {

		try {
			for (int i = modelo.getRowCount() - 1; i >= 0; i--) {
				
				// If a cell is null, toString throws here and the outer catch reports it, so the
				// remaining fields of that pass are not set.
				fieldCodEstacaoIntegradora.setText(modelo.getValueAt(i, COLUNA_ESTACAO_INTEGRADORA).toString());
				
				// When the station lookup yields nothing usable, the NullPointerException is
				// ignored and the description label keeps its previous text.
				try {
					if (!Funcoes.textoVazio(fieldCodEstacaoIntegradora)) {
						String descEstacao = ((EstacaoVO)estacaoService.getVO(Variaveis.filialPadrao, fieldCodEstacaoIntegradora.getText())).getDescricao();
						labelDescEstacaoIntegradora.setText(descEstacao);
					}
				} catch (NullPointerException e) {
				}
				
				fieldOperadoraOrigem.setText(modelo.getValueAt(i, COLUNA_OPERADORA_ORIGEM).toString());
				
				fieldPrestadorOrigem.setText(modelo.getValueAt(i, COLUNA_PRESTADOR_ORIGEM).toString());
				
				fieldSenhaLogin.setText(modelo.getValueAt(i, COLUNA_SENHA).toString());
				
				fieldUsuarioLogin.setText(modelo.getValueAt(i, COLUNA_USUARIO).toString());
				
				fieldWebService.setText(modelo.getValueAt(i, COLUNA_WEB_SERVICE).toString());
				
				// A box is ticked only for the exact string "true"; any other value, including
				// "TRUE" or an empty string, leaves it unticked.
				boolean enviarResultadosSemNumeroGuia = modelo.getValueAt(i, COLUNA_ENVIAR_RESULTADO_SEM_GUIA).toString().equals("true");
				boolean considerarZerosBeneficiario = modelo.getValueAt(i, COLUNA_CONSIDERAR_ZEROS_BENEFICIARIO).toString().equals("true");
				checkEnviarResultadoSemNumeroGuia.setSelected(enviarResultadosSemNumeroGuia);
				checkRemoverZerosIniciais.setSelected(considerarZerosBeneficiario);
			}
			
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
	}
	
	/**
	 * Writes one enclosing element, and within it eight elements per model row, going from the
	 * last row to the first. An empty model produces only the opening and closing tags. If the
	 * builder fails, an error message is shown and whatever the builder holds is still returned.
	 */
	public String getXML() {

		XMLStringBuilder xml = new XMLStringBuilder();
		
		try {
			xml.abrir(TAG_EXAME_INTEGRACOES_INTEGRACAO_MKSAÚDE);
			
			for (int i = modelo.getRowCount() - 1; i >= 0; i--) {
	
				// Here the station element is written first, even though it is column 5 in the
				// model.
				xml.escrever(CamposConfiguracao.ESTACAO_INTEGRADORA.tag, modelo.getValueAt(i, COLUNA_ESTACAO_INTEGRADORA).toString());
				xml.escrever(CamposConfiguracao.OPERADORA_ORIGEM.tag, modelo.getValueAt(i, COLUNA_OPERADORA_ORIGEM).toString());
				xml.escrever(CamposConfiguracao.PRESTADOR_ORIGEM.tag, modelo.getValueAt(i, COLUNA_PRESTADOR_ORIGEM).toString());
				xml.escrever(CamposConfiguracao.SENHA.tag, modelo.getValueAt(i, COLUNA_SENHA).toString());
				xml.escrever(CamposConfiguracao.USUARIO.tag, modelo.getValueAt(i, COLUNA_USUARIO).toString());
				xml.escrever(CamposConfiguracao.WEB_SERVICE.tag, modelo.getValueAt(i, COLUNA_WEB_SERVICE).toString());
				xml.escrever(CamposConfiguracao.ENVIAR_RESULTADO_SEM_NUMERO_GUIA.tag, modelo.getValueAt(i, COLUNA_ENVIAR_RESULTADO_SEM_GUIA).toString());
				xml.escrever(CamposConfiguracao.ZERO_INICIAIS_BENEFICIARIO.tag, modelo.getValueAt(i, COLUNA_CONSIDERAR_ZEROS_BENEFICIARIO).toString());
				
			}
			
			xml.fechar(TAG_EXAME_INTEGRACOES_INTEGRACAO_MKSAÚDE);
			
		} catch (XMLStringBuilderException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível montar o XML de configuração.\n" + e.getMessage(), e.getStackTrace());
		}
		
		return xml.getXML();
	}

	private void pesquisaEstacao() {
		
		// If the search returns null, the fields stay unchanged. Otherwise, the chosen station
		// fills the code and description directly, with no further lookup.
		EstacaoVO estacaoVO = (EstacaoVO)estacaoService.pesquisaVO(this, new EstacaoVO(), "Pesquisando estações", true);
		
		if (estacaoVO != null) {
			fieldCodEstacaoIntegradora.setText(estacaoVO.getCodigo().toString());
			labelDescEstacaoIntegradora.setText(estacaoVO.getDescricao());
		}
	}

	private void preencheEstacao() throws Exception {
		
		// Looks up the code under Variaveis.filialPadrao. If the lookup returns null, the next
		// line throws NullPointerException, which the focus listener catches.
		EstacaoVO estacao = (EstacaoVO)estacaoService.getVO(Variaveis.filialPadrao, fieldCodEstacaoIntegradora.getText());
		labelDescEstacaoIntegradora.setText(estacao.getDescricao());
	}

	public static ConfiguradorIntegracaoOperadoraMKSaude novaInstancia(Window parent) {
		
		String titulo = "Configurando MKSaúde";
		
		// A Dialog parent uses the Dialog constructor and any other value is cast to Frame. A null
		// parent reaches the Frame constructor, while a Window that is neither a Dialog nor a
		// Frame throws ClassCastException.
		return parent instanceof Dialog?
				new ConfiguradorIntegracaoOperadoraMKSaude((Dialog)parent, titulo):
					new ConfiguradorIntegracaoOperadoraMKSaude((Frame)parent, titulo);
	}
}
