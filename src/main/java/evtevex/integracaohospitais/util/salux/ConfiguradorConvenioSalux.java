/*
 * Shows a dialog that edits one hospital integration setup, kept as a tagged text string. The
 * setup holds an integrating station, two web service addresses, a login, a password and a list of
 * plan IDs. Construction builds the layout first, then carregarDados parses the incoming string
 * into the fields and the table, then carregarEventos wires the listeners. The station code is
 * resolved through EstacaoService, and the description label's text is what validaCampos later
 * checks. getXmlIntegracaoHospital writes the fields back out with the same tag constants that
 * carregarDados reads, so the two must stay in step.
 */
package evtevex.integracaohospitais.util.salux;

import evtevex.integracaohospitais.util.AbstractConfiguradorConveniosIntegracaoHospital;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.service.cadastro.auxiliares.EstacaoService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

public class ConfiguradorConvenioSalux extends AbstractConfiguradorConveniosIntegracaoHospital{
	
	/**
	 * Passed by novaInstancia to whichever constructor matches the parent window.
	 */
	private static final String TITULO = "Configurando integração SALUX";
	/**
	 * Integer-only station code. Its text is looked up by buscaEstacao and written under
	 * TAG_ESTACAOINTEGRADORA.
	 */
	private TTextField textEstacao = new TTextField(10, TTextField.INTEIRO);
	/**
	 * Shows the resolved station description. Its text also acts as state: validaCampos rejects
	 * the dialog while it reads "Não cadastrado".
	 */
	private JLabel lblEstacaoDescricao = new JLabel();
	private JLabel labelEstacao = new JLabel("Estação integradora:");
	private JButton buttonPesquisa = new JButton();
	private JLabel labelWebService = new JLabel("WebService Cadastro:");
	private TTextField textWebService = new TTextField();
	private JLabel labelWebServiceSadt = new JLabel("WebService SADT:");
	private TTextField textWebServiceSadt = new TTextField();
	private TTextField textLogin = new TTextField();
	private JLabel labelLogin = new JLabel("Login:");
	private TTextField textSenha = new TTextField();
	private JLabel labelSenha = new JLabel("Senha:");
	/**
	 * One-column model where each row holds a plan ID as a String. Rows come from the loaded
	 * string or from adicionarPlanoSaude, and getXmlIntegracaoHospital casts column 0 back to
	 * String.
	 */
	private ModeloGridTable modelo = new ModeloGridTable(new String[]{"ID Plano"});
	private JTable tableConvenio = new JTable(modelo);
	private JScrollPane scrollConvenio = new JScrollPane(tableConvenio);
	/**
	 * Adds the typed plan ID to the table. Its events reach actionPerformed, which calls
	 * adicionarPlanoSaude.
	 */
	private JButton buttonOkConv = ComponenteFactory.novoJButton("OK", 'O', this);
	private JLabel lblIdPlanoHospital = new JLabel("ID Plano Hospital:");
	private TTextField textId = new TTextField(3, TTextField.INTEIRO);
	
	/**
	 * These tag names are used both when reading (carregarDados) and when writing
	 * (getXmlIntegracaoHospital). Renaming one changes both sides, but strings saved earlier keep
	 * the old name.
	 */
	public static final String TAG_ESTACAOINTEGRADORA = "estacaoIntegradora";
	public static final String TAG_WEBSERVICECADASTRO = "webServiceCadastro";
	public static final String TAG_WEBSERVICESADT = "webServiceSADT";
	public static final String TAG_LOGIN = "login";
	public static final String TAG_SENHA = "senha";
	public static final String TAG_CONVENIOS = "convenios";
	public static final String TAG_CONVENIO = "convenio";
	public static final String TAG_PLANOSAUDE = "planoSaude";
	public static final String TAG_IDPLANO = "idPlano";
	
	private String codigoConvenio;
	
	/**
	 * Picks the constructor by parent type. Any other parent, null included, yields null, so
	 * callers must check the result.
	 */
	public static AbstractConfiguradorConveniosIntegracaoHospital novaInstancia(Object pai, String xmlIntegracaoHospital) {
		if (pai instanceof Frame) {
			return new ConfiguradorConvenioSalux((Frame)pai, TITULO, xmlIntegracaoHospital);
		} else if (pai instanceof Dialog) {
			return new ConfiguradorConvenioSalux((Dialog)pai, TITULO, xmlIntegracaoHospital);
		}
		return null;
	}
	
	public ConfiguradorConvenioSalux(Frame pai, String titulo, String xmlIntegracaoHospital){
		super(pai, titulo, xmlIntegracaoHospital);
		// Set before montaTela because carregarDados, called from montaTela, reads this field.
		this.xmlIntegracaoHospital = xmlIntegracaoHospital;
		montaTela();
	}
	
	public ConfiguradorConvenioSalux(Dialog pai, String titulo, String xmlIntegracaoHospital){
		super(pai, titulo, xmlIntegracaoHospital);
		this.xmlIntegracaoHospital = xmlIntegracaoHospital;
		montaTela();
	}
	
	/**
	 * Order matters here: the components are laid out first, then carregarDados fills them, and
	 * only then are the listeners attached. Loading therefore does not fire the station focus
	 * listener.
	 */
	private void montaTela(){
		JPanel panelPrincipal = getPanelCentral();
		JPanel panelNorte = new JPanel();
		JPanel panelSul = new JPanel(new BorderLayout());
		panelNorte.setLayout(new GridBagLayout());
		Funcoes.imagemPesquisa(buttonPesquisa);
		setUsuarioPodeCancelar(false);
		setIconImage(ImagemUtils.carregaImagemEvtevex("icone16x16.png").getImage());
		ScreenUtil.setBorda(new Component[]{lblEstacaoDescricao}, new TitledBorder(""));
		Funcoes.montaEnter(panelPrincipal);
		
		// Long text boxes are 390 wide and the short code boxes 70, all 20 high to match the
		// 550x320 window.
		Dimension tamanhoCaixaTexto = new Dimension(390, 20);
		Dimension tamanhoBotao = new Dimension(30, 20);
		Dimension tamanhoCaixaTextoMenor = new Dimension(70, 20);
		
		textEstacao.setMinimumSize(tamanhoCaixaTextoMenor);
		textEstacao.setPreferredSize(tamanhoCaixaTextoMenor);
		lblEstacaoDescricao.setMinimumSize(new Dimension(287, 20));
		lblEstacaoDescricao.setPreferredSize(new Dimension(287, 20));
		textWebService.setMinimumSize(tamanhoCaixaTexto);
		textWebService.setPreferredSize(tamanhoCaixaTexto);
		textWebServiceSadt.setMinimumSize(tamanhoCaixaTexto);
		textWebServiceSadt.setPreferredSize(tamanhoCaixaTexto);
		textLogin.setMinimumSize(tamanhoCaixaTexto);
		textLogin.setPreferredSize(tamanhoCaixaTexto);
		textSenha.setMinimumSize(tamanhoCaixaTexto);
		textSenha.setPreferredSize(tamanhoCaixaTexto);
		textId.setPreferredSize(tamanhoCaixaTextoMenor);
		textId.setMinimumSize(tamanhoCaixaTextoMenor);
		buttonPesquisa.setMinimumSize(tamanhoBotao);
		buttonPesquisa.setPreferredSize(tamanhoBotao);
		buttonOkConv.setMinimumSize(new Dimension(40, 20));
		buttonOkConv.setPreferredSize(new Dimension(40, 20));
		panelNorte.setSize(new Dimension(550, 320));
		
		modelo.setColumnSize(new int[] {0}, tableConvenio);
		
		// Rows in panelNorte: row 0 has the station label, code, search button and description.
		// Rows 1 to 4 have a label in column 0 and a field starting at column 1. Row 5 has the
		// plan ID field and its OK button.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0; 
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0;
		c.gridwidth = 1;
		c.insets = new Insets(1, 1, 0, 0);
		labelEstacao.setDisplayedMnemonic('o');
		labelEstacao.setLabelFor(textEstacao);
		panelNorte.add(labelEstacao, c);
		c.gridx++;
		panelNorte.add(textEstacao, c);
		c.gridx++;
		panelNorte.add(buttonPesquisa, c);
		c.gridx++;
		c.gridwidth = 1;
		panelNorte.add(lblEstacaoDescricao, c);
		
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		panelNorte.add(labelWebService, c);
		c.gridx++;
		c.gridwidth = 8;
		panelNorte.add(textWebService, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		panelNorte.add(labelWebServiceSadt, c);
		c.gridx++;
		c.gridwidth = 8;
		panelNorte.add(textWebServiceSadt, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		panelNorte.add(labelLogin, c);
		c.gridx++;
		c.gridwidth = 8;
		panelNorte.add(textLogin, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		panelNorte.add(labelSenha, c);
		c.gridx++;
		c.gridwidth = 9;
		panelNorte.add(textSenha, c);
		
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		panelNorte.add(lblIdPlanoHospital, c);
		c.gridx++;
		c.gridwidth = 8;
		panelNorte.add(textId, c);
		
		c.gridx++;
		c.gridwidth = 2;
		panelNorte.add(buttonOkConv, c);
		
		panelPrincipal.setLayout(new BorderLayout());
		
		panelPrincipal.add(panelNorte, BorderLayout.NORTH);
		panelSul.add(scrollConvenio, BorderLayout.CENTER);
		
		panelPrincipal.add(panelSul, BorderLayout.CENTER);
		
		// The fixed window size is applied before centralizing, so the centering uses the final
		// size.
		setSize(new Dimension(550, 320));
		ScreenUtil.centralizar(this);
		ScreenUtil.requisitarFoco(textEstacao);
		
		buttonOkConv.addActionListener(this);
		
		carregarDados();
		carregarEventos();
	}
	
	private void carregarEventos(){
		// Clears the code and description before reading the search result, so closing the search
		// without a choice leaves the station empty.
		buttonPesquisa.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				EstacaoService estacaoService = new EstacaoService();
				EstacaoVO estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(ConfiguradorConvenioSalux.this, new EstacaoVO(), "Pesquisando estações", true);
				textEstacao.clear();
				lblEstacaoDescricao.setText("");
				if (estacaoVO != null) {
					textEstacao.setText(estacaoVO.getCodigo().toString());
					lblEstacaoDescricao.setText(estacaoVO.getDescricao());
				}
			}
		});
		
		// Only non-blank text is looked up. Leaving the field blank keeps the current description.
		textEstacao.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e) {
				if (!Funcoes.textoVazio(textEstacao.getText())) {
					buscaEstacao(textEstacao.getText());
				}
			};
		});
		
		// Delete removes a row only after the user confirms. getSelectedRow gives the lowest
		// selected index, so one row goes per key press.
		tableConvenio.addKeyListener(new KeyAdapter(){
			
			public void keyPressed(KeyEvent e) {
				if (tableConvenio.getSelectedRow() > -1 && e.getKeyCode() == KeyEvent.VK_DELETE){
					int confirmacao = Funcoes.mensagem(ConfiguradorConvenioSalux.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA);
					if (confirmacao == JOptionPane.OK_OPTION){
						int posicao = tableConvenio.getSelectedRow();
						modelo.removeLine(posicao);
					}
				}
			}
		});
		
		// F2 opens the same station search as the button, through pesquisaEstacao.
		textEstacao.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {

				if (e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisaEstacao();
				}

			}
		});
	}
	
	/**
	 * Does nothing when the string is empty. Each tag is read on its own, and empty values are
	 * skipped, so those fields stay blank. For example, a convenios block with two planoSaude
	 * entries whose idPlano values are 12 and 40 yields the rows "12" and "40".
	 */
	private void carregarDados(){
		if (!Funcoes.textoVazio(xmlIntegracaoHospital)){
			String estacao = StringUtil.getValor(xmlIntegracaoHospital, TAG_ESTACAOINTEGRADORA);
			String webService = StringUtil.getValor(xmlIntegracaoHospital, TAG_WEBSERVICECADASTRO);
			String webServiceSadt = StringUtil.getValor(xmlIntegracaoHospital, TAG_WEBSERVICESADT);
			String login = StringUtil.getValor(xmlIntegracaoHospital, TAG_LOGIN);
			String senha = StringUtil.getValor(xmlIntegracaoHospital, TAG_SENHA);
			String convenios = StringUtil.getValor(xmlIntegracaoHospital, TAG_CONVENIOS);
			String[] planoSaude = StringUtil.getValores(convenios, TAG_PLANOSAUDE);
			
			if (!Funcoes.textoVazio(estacao)) {
				textEstacao.setText(estacao);
				// Resolves the description; an unknown code leaves "Não cadastrado", which blocks
				// OK until it is changed.
				buscaEstacao(estacao);
			}
			if (!Funcoes.textoVazio(webService)) {
				textWebService.setText(webService);
			}
			if (!Funcoes.textoVazio(webServiceSadt)) {
				textWebServiceSadt.setText(webServiceSadt);
			}
			if (!Funcoes.textoVazio(login)) {
				textLogin.setText(login);
			}
			if (!Funcoes.textoVazio(senha)) {
				textSenha.setText(senha);
			}
			// Unlike adicionarPlanoSaude, loading does not skip duplicate IDs; each planoSaude
			// entry becomes a row.
			for (String plano : planoSaude){
				String plan = StringUtil.getValor(plano, TAG_IDPLANO);
				modelo.addLine(new String[]{plan});
			}
		}
	}

	/**
	 * Routes events by source. buttonOK and buttonCancelar are inherited, while buttonOkConv and
	 * buttonPesquisa are this dialog's own buttons.
	 */
	public void actionPerformed(ActionEvent e) {
				
		// ok becomes true only when validation passes; otherwise the dialog stays open with focus
		// on the first bad field.
		if (e.getSource() == buttonOK && validaCampos()) {
			ok = true;
			dispose();
		}
		
		if (e.getSource() == buttonPesquisa) {
			EstacaoService estacaoService = new EstacaoService();
			EstacaoVO estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(this, new EstacaoVO(), "Pesquisando estações", true);
			textEstacao.clear();
			lblEstacaoDescricao.setText("");
			if (estacaoVO != null) {
				textEstacao.setText(estacaoVO.getCodigo().toString());
				lblEstacaoDescricao.setText(estacaoVO.getDescricao());
			}			
		}
		
		if (e.getSource() == buttonCancelar) {
			dispose();
		}
		if (e.getSource() == buttonOkConv){
			adicionarPlanoSaude();
		}
	}
	
	/***
	 * Adiciona um plano de saude, ignorando ID ja presente na tabela
	 */
	private void adicionarPlanoSaude(){
		// The duplicate check compares the exact text. If "7" is already a row, typing "7" adds
		// nothing, but "07" is added as a new row.
		if (!Funcoes.textoVazio(textId)) {
			boolean encontrado = false;
			for (int i = 0; i < modelo.getRowCount(); i++) {
				String idPlano = (String)modelo.getValueAt(i, 0);
				if (idPlano.equals(textId.getText())) {
					encontrado = true;
					break;
				}
			}
			if (!encontrado) {
				modelo.addLine(new Object[] { textId.getText() });
			}
			// The field is cleared and refocused even when the ID was a duplicate, ready for the
			// next entry.
			textId.clear();
			ScreenUtil.requisitarFoco(textId);
		}
	}
	
	/**
	 * Clears first, then opens the search. A cancelled search leaves both the code and the
	 * description empty.
	 */
	private void pesquisaEstacao() {

		textEstacao.clear();
		lblEstacaoDescricao.setText("");

		EstacaoService estacaoService = new EstacaoService();
		EstacaoVO estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(this, new EstacaoVO(), "Pesquisando estações", true);
		if (estacaoVO != null) {
			textEstacao.setText(estacaoVO.getCodigo().toString());
			lblEstacaoDescricao.setText(estacaoVO.getDescricao());
		}
	}

	/**
	 * Blank input clears both fields. A found station writes the code back from the VO and moves
	 * focus to the cadastro web service. A missing one sets the "Não cadastrado" marker and keeps
	 * focus on the code. An exception shows the error and clears the station.
	 */
	private void buscaEstacao(String codigoEstacao){

		if (Funcoes.textoVazio(codigoEstacao)) {
			textEstacao.clear();
			lblEstacaoDescricao.setText("");
			return;
		}

		try {
			EstacaoVO estacaoVO = (EstacaoVO) new EstacaoService().getVO(codigoEstacao);
			if (estacaoVO != null) {
				textEstacao.setText(estacaoVO.getCodigo().toString());
				lblEstacaoDescricao.setText(estacaoVO.getDescricao());
				ScreenUtil.requisitarFoco(textWebService);
			} else {
				lblEstacaoDescricao.setText("Não cadastrado");
				ScreenUtil.requisitarFoco(textEstacao);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Erro ao buscar estação.", e.getStackTrace());
			textEstacao.clear();
			lblEstacaoDescricao.setText("");
			ScreenUtil.requisitarFoco(textEstacao);
		}
	}
	
	/**
	 * Checks in a fixed order: station, login, password, cadastro web service, then SADT web
	 * service. It stops at the first failure with a warning and focus on that field. An empty plan
	 * table is accepted.
	 */
	private boolean validaCampos(){
		// A typed code that resolved to nothing still has text, so the marker label is checked as
		// well.
		if (Funcoes.textoVazio(textEstacao.getText()) || lblEstacaoDescricao.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "A estação integradora deve ser informada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textEstacao);
			return false;
		}
		if (Funcoes.textoVazio(textLogin.getText())){
			Funcoes.mensagem(this, "O Login de acesso do Laboratório deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textLogin);
			return false;
		}
		if (Funcoes.textoVazio(textSenha.getText())){
			Funcoes.mensagem(this, "A Senha de acesso do Laboratório deve ser informada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textSenha);
			return false;
		}
		if (Funcoes.textoVazio(textWebService.getText())){
			Funcoes.mensagem(this, "O endereço do WebService Cadastros deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textWebService);
			return false;
		}
		if (Funcoes.textoVazio(textWebServiceSadt.getText())){
			Funcoes.mensagem(this, "O endereço do WebService SADT deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textWebServiceSadt);
			return false;
		}
		return true;
	}
	
	/**
	 * Always returns 0, so getXmlIntegracaoHospital always takes its building branch.
	 */
	public Integer getCodigoConvenio() {
		return 0;
	}
	
	/**
	 * Builds the string with each field's text appended as typed. The elements come in this order:
	 * protocol, station, both web services, login, an empty convenio, password, then one
	 * planoSaude per table row in row order. Two rows, "12" and "40", give two planoSaude elements
	 * holding those idPlano values.
	 */
	@Override
	public String getXmlIntegracaoHospital() {
		if (getCodigoConvenio() != null) {
			StringBuilder buf = new StringBuilder();
			buf.append("<").append("xmlconveniohospital").append(">");
			// The protocol name comes from the enum constant, which identifies this integration
			// when the string is read elsewhere.
			buf.append("<").append("protocolo").append(">").append(ProtocoloIntegracaoHospital.SALUX.getNome()).append("</")
					.append("protocolo").append(">");
			buf.append("<").append(TAG_ESTACAOINTEGRADORA).append(">").append(textEstacao.getText()).append("</").append(TAG_ESTACAOINTEGRADORA)
					.append(">");
			buf.append("<").append(TAG_WEBSERVICECADASTRO).append(">").append(textWebService.getText()).append("</").append(TAG_WEBSERVICECADASTRO)
					.append(">");
			buf.append("<").append(TAG_WEBSERVICESADT).append(">").append(textWebServiceSadt.getText()).append("</").append(TAG_WEBSERVICESADT).append(">");
			buf.append("<").append(TAG_LOGIN).append(">").append(textLogin.getText()).append("</").append(TAG_LOGIN).append(">");
			// The convenio element is always written with no content.
			buf.append("<").append(TAG_CONVENIO).append(">").append("").append("</").append(TAG_CONVENIO).append(">");
			buf.append("<").append(TAG_SENHA).append(">").append(textSenha.getText()).append("</").append(TAG_SENHA).append(">");
			buf.append("<").append(TAG_CONVENIOS).append(">");
			for (int i = 0; i < modelo.getRowCount(); i++) {
				String codigoPlano = (String)modelo.getValueAt(i, 0);
				buf.append("<").append(TAG_PLANOSAUDE).append(">");
				buf.append("<").append(TAG_IDPLANO).append(">").append(codigoPlano).append("</").append(TAG_IDPLANO).append(">");
				buf.append("</").append(TAG_PLANOSAUDE).append(">");
			}
			buf.append("</").append(TAG_CONVENIOS).append(">");
			buf.append("</").append("xmlconveniohospital").append(">");
			return buf.toString();
		}
		return null;
	}
	
	/**
	 * @param codigoConvenio The codigoConvenio to set.
	 */
	public void setCodigoConvenio(String codigoConvenio) {
		this.codigoConvenio = codigoConvenio;
	}	
}
