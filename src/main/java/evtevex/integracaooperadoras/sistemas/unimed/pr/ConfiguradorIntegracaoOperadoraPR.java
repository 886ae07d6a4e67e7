/*
 * Builds and runs a Swing dialog that edits the integration settings for the Unimed PR operator:
 * integrating station, web service address, credentials, Unimed and laboratory codes, CNES, entity
 * name and executing doctor. Either constructor calls montaTela, which lays out the form and
 * installs the lookup listeners through montaListeners. setXML fills the form from a stored
 * configuration string, getXML writes it back in the same nesting, and acaoOk gates the OK button.
 * The station and doctor lookups write their results into labelVEstacao and labelVMedico, and
 * those labels then act as shared state: acaoOk rejects a station whose label reads "Não
 * cadastrado", and getXML saves the doctor label as the doctor's name.
 */
package evtevex.integracaooperadoras.sistemas.unimed.pr;

import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Responsável por construir a UI de configuração da integração da Unimed do PR.
 */
public class ConfiguradorIntegracaoOperadoraPR extends AbstractDialogoOKCancelar {

	/**
	 * Window title passed to the superclass by both constructors.
	 */
	private static String TITULO = "Configurando integração Unimed PR";

	// tags de integração
	public static final String TAG_INTEGRACAO_USUARIO = "usuario";
	/**
	 * These values equal the element names that setXML reads and getXML writes as literal strings,
	 * so renaming one side requires the same change on the other.
	 */
	public static final String TAG_INTEGRACAO_SENHA = "senha";
	public static final String TAG_INTEGRACAO_ENDERECO = "enderecoWebService";
	public static final String TAG_CODIGO_UNIMED = "codigoUnimed";
	public static final String TAG_CODIGO_LABORATORIO = "codigoLaboratorio";
	public static final String TAG_CODIGO_MEDICO = "codigoMedico";
	public static final String TAG_CODIGO_CNES = "cnes";
	public static final String TAG_NOME_MEDICO = "nomeMedico";
	public static final String TAG_CONSELHO_MEDICO = "conselhoMedico";
	public static final String TAG_UF_MEDICO = "ufMedico";
	public static final String TAG_NOME_ENTIDADE = "nomeEntidade";

	// componentes de configuração da integração
	private JLabel labelEstacao = new JLabel("Estação integradora:");
	private JLabel labelWebService = new JLabel("Web Service:");
	private JLabel labelUsuario = new JLabel("Usuário:");
	private JLabel labelSenha = new JLabel("Senha:");
	private JLabel labelCodigo = new JLabel("Código Unimed:");
	private JLabel labelCnes = new JLabel("Código CNES:");
	private JLabel labelCodigoLab = new JLabel("Código do laboratório:");
	private JLabel labelMedico = new JLabel("Médico executor:");
	/**
	 * Shows the doctor's name, "Não cadastrado" or nothing; getXML saves this text as nomeMedico.
	 */
	private JLabel labelVMedico = new JLabel();
	private JLabel labelNomeEntidade = new JLabel("Nome entidade");
	/**
	 * Shows the station description or "Não cadastrado"; acaoOk reads this text to decide whether
	 * the station is valid.
	 */
	private JLabel labelVEstacao = new JLabel();

	private TTextField txtEstacao = new TTextField(10, TTextField.INTEIRO);
	private TTextField txtMedico = new TTextField(10, TTextField.INTEIRO);
	private TTextField txtUsuario = new TTextField(310);
	private TTextField txtSenha = new TTextField(310);
	private TTextField txtWebService = new TTextField(310);
	/**
	 * The Unimed and laboratory code fields are built with 4, and acaoOk rejects either one when
	 * it holds fewer than 4 characters.
	 */
	private TTextField txtCodUnimed = new TTextField(4, TTextField.INTEIRO);
	private TTextField txtCodLab = new TTextField(4, TTextField.INTEIRO);
	private TTextField txtCnes = new TTextField(10, TTextField.INTEIRO);
	private TTextField txtNomeEntidade = new TTextField(32, TTextField.TEXTO);
	private JButton buttonEstacao = new JButton();
	private JButton buttonMedico = new JButton();
	/**
	 * comboConselho lists ConstantesGerais.CONSELHOS, while comboMedico lists
	 * ConstantesGerais.ESTADOS and holds the doctor's UF, saved as ufMedico.
	 */
	private JComboBox comboConselho = new JComboBox(ConstantesGerais.CONSELHOS);
	private JComboBox comboMedico = new JComboBox(ConstantesGerais.ESTADOS);
	private JPanel panelCentral = new JPanel();

	/**
	 * Cria uma nova instância da tela de configuração, dependendo do parâmetro passado será do tipo Dialog ou Frame.
	 * 
	 * @param pai
	 *            tela que chamou este construtor
	 * @return a instância da tela de configuração
	 */
	public static ConfiguradorIntegracaoOperadoraPR novaInstancia(Window pai) {
		// Any parent that is not a Dialog is cast to Frame, so a null parent reaches the Frame
		// constructor, and a Window of neither type throws ClassCastException.
		ConfiguradorIntegracaoOperadoraPR telaConfiguracao = null;
		if (pai instanceof Dialog)
			telaConfiguracao = new ConfiguradorIntegracaoOperadoraPR((Dialog) pai);
		else
			telaConfiguracao = new ConfiguradorIntegracaoOperadoraPR((Frame) pai);
		return telaConfiguracao;
	}

	/**
	 * Cria uma nova instância deste tipo.
	 * 
	 * @param pai
	 *            tela estendida de Dialog
	 */
	public ConfiguradorIntegracaoOperadoraPR(Dialog pai) {
		// The superclass builds the dialog first; montaTela can then add components to it.
		super(pai, TITULO);
		montaTela();
	}

	/**
	 * Cria uma nova instância deste tipo.
	 * 
	 * @param pai
	 *            tela estendida de Frame
	 */
	public ConfiguradorIntegracaoOperadoraPR(Frame pai) {
		super(pai, TITULO);
		montaTela();
	}

	/*
	 * Monta a tela de configuração.
	 */
	private void montaTela() {
		// The fixed size of 490x295 and the disabled resizing fit the column widths below: 125 for
		// the label column plus 345 for the input column is 470.
		setResizable(false);
		setSize(new Dimension(490, 295));
		setLayout(new BorderLayout());
		setIconImage(ImagemUtils.carregaImagemEvtevex("icone64x64.png").getImage());
		panelCentral.setLayout(new GridBagLayout());
		ScreenUtil.centralizar(this);

		// The listeners only touch fields that are already set up at declaration, so they can be
		// installed before the components are placed.
		montaListeners();

		// d3 (125 wide) is the label column, d2 (345) the wide inputs, dc (70) the station field
		// and both combos, and db (20 square) the search buttons.
		Dimension d2 = new Dimension(345, 20);
		Dimension db = new Dimension(20, 20);
		Dimension dc = new Dimension(70, 20);
		Dimension d3 = new Dimension(125, 20);

		// Setting the minimum size along with the preferred size keeps GridBagLayout from
		// shrinking a component to its minimum when the panel lacks room for preferred sizes.
		labelCodigoLab.setPreferredSize(d3);
		labelCodigoLab.setMaximumSize(d3);
		labelCodigoLab.setSize(d3);
		labelCodigoLab.setMinimumSize(d3);
		
		labelCodigo.setPreferredSize(d3);
		labelCodigo.setMaximumSize(d3);
		labelCodigo.setMinimumSize(d3);

		labelCnes.setMinimumSize(d3);
		labelCnes.setPreferredSize(d3);
		labelCnes.setMaximumSize(d3);
		labelCnes.setSize(d3);

		labelNomeEntidade.setMinimumSize(d3);
		labelNomeEntidade.setPreferredSize(d3);
		labelNomeEntidade.setMaximumSize(d3);
		labelNomeEntidade.setSize(d3);

		labelWebService.setMinimumSize(d3);
		labelWebService.setPreferredSize(d3);
		labelWebService.setMaximumSize(d3);
		labelWebService.setSize(d3);

		labelEstacao.setSize(d3);
		labelEstacao.setMinimumSize(d3);
		labelEstacao.setPreferredSize(d3);
		labelEstacao.setMaximumSize(d3);

		labelMedico.setSize(d3);
		labelMedico.setMinimumSize(d3);
		labelMedico.setPreferredSize(d3);
		labelMedico.setMaximumSize(d3);

		labelSenha.setSize(d3);
		labelSenha.setMinimumSize(d3);
		labelSenha.setPreferredSize(d3);
		labelSenha.setMaximumSize(d3);

		labelUsuario.setSize(d3);
		labelUsuario.setMinimumSize(d3);
		labelUsuario.setPreferredSize(d3);
		labelUsuario.setMaximumSize(d3);

		txtEstacao.setPreferredSize(dc);
		txtEstacao.setMinimumSize(dc);
		txtEstacao.setSize(dc);

		txtWebService.setPreferredSize(d2);
		txtWebService.setMinimumSize(d2);
		txtWebService.setSize(d2);

		txtUsuario.setPreferredSize(d2);
		txtUsuario.setMinimumSize(d2);
		txtUsuario.setSize(d2);

		txtSenha.setPreferredSize(d2);
		txtSenha.setMinimumSize(d2);
		txtSenha.setSize(d2);
		
		// The code fields use the wide d2 size, even though acaoOk expects them to hold 4 digits.
		txtCodLab.setSize(d2);
		txtCodLab.setMinimumSize(d2);
		txtCodLab.setPreferredSize(d2);
		
		txtCodUnimed.setSize(d2);
		txtCodUnimed.setMinimumSize(d2);
		txtCodUnimed.setPreferredSize(d2);
		
		txtCnes.setSize(d2);
		txtCnes.setMinimumSize(d2);
		txtCnes.setPreferredSize(d2);
		
		txtNomeEntidade.setSize(d2);
		txtNomeEntidade.setMinimumSize(d2);
		txtNomeEntidade.setPreferredSize(d2);

		buttonEstacao.setPreferredSize(db);
		buttonEstacao.setMinimumSize(db);
		buttonEstacao.setFocusable(false);

		comboMedico.setMinimumSize(dc);
		comboMedico.setSize(dc);
		comboMedico.setPreferredSize(dc);

		comboConselho.setMinimumSize(dc);
		comboConselho.setSize(dc);
		comboConselho.setPreferredSize(dc);

		Funcoes.imagemPesquisa(buttonEstacao);

		// Sized so the station row lines up with the wide rows: 125 + 70 + 20 + 253 = 468, close
		// to 125 + 345 = 470.
		labelVEstacao.setPreferredSize(new Dimension(253, 20));
		labelVEstacao.setMinimumSize(new Dimension(253, 20));
		labelVEstacao.setSize(new Dimension(253, 20));

		// The doctor row adds up to 125 + 70 (council) + 40 (number) + 70 (UF) + 20 (button) + 140
		// (name) = 465.
		labelVMedico.setSize(new Dimension(140, 20));
		labelVMedico.setMinimumSize(new Dimension(140, 20));
		labelVMedico.setPreferredSize(new Dimension(140, 20));

		txtMedico.setSize(new Dimension(40, 20));
		txtMedico.setMinimumSize(new Dimension(40, 20));
		txtMedico.setPreferredSize(new Dimension(40, 20));

		buttonMedico.setSize(new Dimension(20, 20));
		buttonMedico.setPreferredSize(new Dimension(20, 20));
		buttonMedico.setMinimumSize(new Dimension(20, 20));
		Funcoes.imagemPesquisa(buttonMedico);

		// Registers the dialog itself, so UF selection changes reach the actionPerformed it
		// inherits from the superclass.
		comboMedico.addActionListener(this);

		// Puts an empty-titled border around the two value labels.
		ScreenUtil.setBorda(new Component[] { labelVEstacao, labelVMedico }, new TitledBorder(""));

		// The grid has eight columns: the labels sit in column 0, and each wide input starts at
		// column 1 and spans the other 7.
		Integer gridWidth = 7;
		Integer gridWidthI = 1;

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = gridWidthI;
		c.gridheight = 1;
		// Leaves a 1-pixel gap on the left and at the bottom of every cell.
		c.insets = new Insets(0, 1, 1, 0);
		c.gridx = 0;
		c.gridy = 0;
		panelCentral.add(labelEstacao, c);
		c.gridx += 1;
		panelCentral.add(txtEstacao, c);
		c.gridx += 1;
		panelCentral.add(buttonEstacao, c);
		c.gridx += 1;
		c.gridwidth = 5;
		// The description spans columns 3 to 7, filling out the station row to the same eight
		// columns.
		panelCentral.add(labelVEstacao, c);

		c.gridx = 0;
		c.gridy += 1;
		// Every row sets gridx back to 0, moves gridy down, and sets gridwidth back to 1 for its
		// label, because the input of the row before left gridwidth at 7.
		c.gridwidth = gridWidthI;
		panelCentral.add(labelWebService, c);
		c.gridx += 1;
		c.gridwidth = gridWidth;
		panelCentral.add(txtWebService, c);

		c.gridx = 0;
		c.gridy += 1;
		c.gridwidth = gridWidthI;
		panelCentral.add(labelUsuario, c);
		c.gridx += 1;
		c.gridwidth = gridWidth;
		panelCentral.add(txtUsuario, c);

		c.gridx = 0;
		c.gridy += 1;
		c.gridwidth = gridWidthI;
		panelCentral.add(labelSenha, c);
		c.gridx += 1;
		c.gridwidth = gridWidth;
		panelCentral.add(txtSenha, c);

		c.gridx = 0;
		c.gridy += 1;
		c.gridwidth = gridWidthI;
		panelCentral.add(labelCodigo, c);
		c.gridx += 1;
		c.gridwidth = gridWidth;
		panelCentral.add(txtCodUnimed, c);

		c.gridx = 0;
		c.gridy += 1;
		c.gridwidth = gridWidthI;
		panelCentral.add(labelCodigoLab, c);
		c.gridx += 1;
		c.gridwidth = gridWidth;
		panelCentral.add(txtCodLab, c);

		c.gridx = 0;
		c.gridy += 1;
		c.gridwidth = gridWidthI;
		panelCentral.add(labelCnes, c);
		c.gridx += 1;
		c.gridwidth = gridWidth;
		panelCentral.add(txtCnes, c);

		c.gridx = 0;
		c.gridy += 1;
		c.gridwidth = gridWidthI;
		panelCentral.add(labelNomeEntidade, c);
		c.gridx += 1;
		c.gridwidth = gridWidth;
		panelCentral.add(txtNomeEntidade, c);

		// Doctor row layout: label in column 0, council in column 1, number across columns 2 and
		// 3, UF in column 4, search button in column 5 and name in column 6.
		c.gridx = 0;
		c.gridy += 1;
		c.gridwidth = gridWidthI;
		panelCentral.add(labelMedico, c);
		c.gridx += 1;
		panelCentral.add(comboConselho, c);
		c.gridx += 1;
		c.gridwidth = 2;
		panelCentral.add(txtMedico, c);
		c.gridx += 2;
		c.gridwidth = 1;
		panelCentral.add(comboMedico, c);
		c.gridx += 1;
		panelCentral.add(buttonMedico, c);
		c.gridx += 1;
		panelCentral.add(labelVMedico, c);

		// The form goes in the center and the OK/Cancel button panel from the superclass goes at
		// the bottom.
		add(panelCentral, BorderLayout.CENTER);
		add(getPanelBotoesDireita(), BorderLayout.SOUTH);
	}

	private void montaListeners() {
		// A single key adapter and a single focus adapter serve several fields and use the event
		// source to tell them apart.
		KeyAdapter keyAdapter = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// F2 abre a pesquisa do campo em foco
				if (e.getKeyCode() != KeyEvent.VK_F2)
					return;
				// F2 in the station field clears it and opens the station search, while F2 in the
				// doctor number field opens the doctor search.
				if (e.getSource() == txtEstacao)
					pesquisaEstacao();
				else if (e.getSource() == txtMedico)
					buscaMedico();
			}
		};

		FocusAdapter focusAdapter = new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Leaving the station field resolves the typed code. The doctor check runs when
				// the UF combo loses focus; the number field shares this adapter but matches no
				// branch.
				if (e.getSource() == txtEstacao)
					buscaEstacao(txtEstacao.getText());
				if (e.getSource() == comboMedico)
					validaMedico();
			}
		};

		txtMedico.addKeyListener(keyAdapter);
		txtMedico.addFocusListener(focusAdapter);
		comboMedico.addFocusListener(focusAdapter);
		txtEstacao.addKeyListener(keyAdapter);
		txtEstacao.addFocusListener(focusAdapter);
		buttonMedico.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buscaMedico();
			}
		});
		// Unlike pesquisaEstacao, this handler does not clear the fields before searching, but it
		// clears both when the search returns null, so both paths end in the same state.
		buttonEstacao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				EstacaoService estacaoService = new EstacaoService();
				EstacaoVO estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(ConfiguradorIntegracaoOperadoraPR.this, new EstacaoVO(), "Pesquisando estações", true);
				if (estacaoVO != null) {
					// Replaces the typed text with the code of the selected station, which must
					// not be null for toString to work.
					txtEstacao.setText(estacaoVO.getCodigo().toString());
					labelVEstacao.setText(estacaoVO.getDescricao());
				} else {
					txtEstacao.clear();
					labelVEstacao.setText("");
				}
			}
		});
		addWindowListener(new WindowAdapter() {
			/**
			 * Ao ser aberto, coloca o foco no campo de entrada da estação.
			 * 
			 * @param e
			 *            evento de abertura da janela
			 */
			@Override
			public void windowOpened(WindowEvent e) {
				super.windowOpened(e);
				// Puts focus on the station field when the dialog opens, since it is the first
				// field acaoOk checks.
				ScreenUtil.requisitarFoco(txtEstacao);
			}
		});
	}

	/*
	 * Busca o médico conforme dados informados na pesquisa geral de médicos.
	 */
	private void buscaMedico() {
		// Focus goes to the number field before the search opens and again after a hit.
		ScreenUtil.requisitarFoco(txtMedico);

		// The search result needs all four keys below, because a missing key makes get return null
		// and toString then throws.
		Hashtable resultado = Pesquisas.medico(this, true);
		if (resultado != null) {
			// On a non-editable JComboBox, selecting an item that is not in the list leaves the
			// current selection unchanged.
			comboConselho.setSelectedItem(resultado.get("med_conselho").toString());
			txtMedico.setText(resultado.get("med_crm").toString());
			comboMedico.setSelectedItem(resultado.get("med_uf").toString());
			labelVMedico.setText(resultado.get("med_nome").toString());

			ScreenUtil.requisitarFoco(txtMedico);
		}
	}

	/*
	 * Valida se o médico informado existe no sistema; se não existir, o label do médico indica "Não cadastrado".
	 */
	private void validaMedico() {
		// An empty number skips the check completely and leaves the label as it was. Otherwise the
		// label is cleared first, so a missing statement leaves it empty.
		if (!Funcoes.textoVazio(txtMedico)) {
			Statement st = Conexao.getStatement();
			labelVMedico.setText("");
			if (st != null) {
				PreparedStatement ps = null;
				try {
					StringBuilder buf = new StringBuilder();
					buf.append(" select med_nome ");
					buf.append("   from medico ");
					// Looks in the default branch for a doctor matching the council, the
					// registration number (case-insensitive) and the UF from the combos.
					buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
					buf.append("    and med_conselho = ? ");
					buf.append("    and upper(med_crm) = upper(?) ");
					buf.append("    and med_uf = ? ");

					ps = st.getConnection().prepareStatement(buf.toString());
					ps.setString(1, String.valueOf(comboConselho.getSelectedItem()));
					ps.setString(2, txtMedico.getText());
					ps.setString(3, String.valueOf(comboMedico.getSelectedItem()));
					ResultSet rs = ps.executeQuery();
					// The label is set to "Não cadastrado" before reading, so a query with no rows
					// leaves that text; when there are rows, the first name wins.
					labelVMedico.setText("Não cadastrado");
					if (rs.next()) {
						labelVMedico.setText(rs.getString("med_nome"));
					}
					rs.close();
				} catch (SQLException sqlex) {
					// If the error happens before the query runs, the label stays empty; if it
					// happens afterwards, the label keeps "Não cadastrado".
					ErrorLogger.mostraMensagem(this, sqlex.getMessage(), sqlex.getStackTrace());
				} finally {
					if (ps != null) {
						try {
							ps.close();
						} catch (SQLException ignored) {
						}
					}
				}
			}
			// Hands the shared statement back to Conexao whether or not the query ran.
			Conexao.fecharStatement(st);
		}
	}

	/*
	 * Completa a descrição da estação a partir do código informado.
	 * 
	 * @param codigoEstacao
	 *            código da estação
	 */
	private void buscaEstacao(final String codigoEstacao) {
		// For a blank code, both the field and the description are cleared. Otherwise the station
		// is looked up by its code string.
		if (Funcoes.textoVazio(codigoEstacao)) {
			txtEstacao.clear();
			labelVEstacao.setText("");
		} else {
			try {
				EstacaoVO estacaoVO = (EstacaoVO) new EstacaoService().getVO(codigoEstacao);
				if (estacaoVO != null) {
					// On a hit, the field text is normalized to the station's code and its
					// description is shown.
					txtEstacao.setText(estacaoVO.getCodigo().toString());
					labelVEstacao.setText(estacaoVO.getDescricao());
				} else {
					// A miss keeps the typed code and marks the label, and acaoOk will then refuse
					// to accept it.
					labelVEstacao.setText("Não cadastrado");
				}
			} catch (Exception e) {
				// A lookup failure shows an error, clears both fields and puts focus back so a new
				// code can be entered.
				ErrorLogger.mostraMensagem(this, "Estação não identificada", e.getStackTrace());
				txtEstacao.clear();
				labelVEstacao.setText("");
				ScreenUtil.requisitarFoco(txtEstacao);
			}
		}
	}

	/**
	 * Invoca a tela de pesquisa de estações.
	 */
	private void pesquisaEstacao() {
		// The fields are cleared before searching, so cancelling the search leaves them empty.
		txtEstacao.clear();
		labelVEstacao.setText("");
		EstacaoService estacaoService = new EstacaoService();
		EstacaoVO estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(this, new EstacaoVO(), "Pesquisando estações", true);
		if (estacaoVO != null) {
			txtEstacao.setText(estacaoVO.getCodigo().toString());
			labelVEstacao.setText(estacaoVO.getDescricao());
		}
	}

	/**
	 * Verifica se o parâmetro é a configuração da integração referente a Unimed PR ou não.
	 * 
	 * @param xml
	 *            configuração a ser analisada
	 * @return true se o protocolo é da Unimed PR
	 */
	public static boolean isPR(String xml) {
		// Compares the protocolo value with the UNIMEDPR description, with surrounding whitespace
		// trimmed from both. getValor must return a non-null string here, because trim is called
		// on its result.
		return StringUtil.getValor(xml, "protocolo").trim().equals(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.UNIMEDPR.getDescricao().trim());
	}

	/**
	 * Seta o valor interno com base no conteúdo do XML informado.
	 * 
	 * @param xml
	 *            string de configuração
	 */
	public void setXML(String xml) {
		// Blank input, a missing integracaooperadora element or a protocol other than PR leaves
		// the form unchanged. Inside the block, each value only overwrites its field when it is
		// not blank, so a missing element keeps whatever the field already held.
		if (!Funcoes.textoVazio(xml)) {
			xml = StringUtil.getValor(xml, "integracaooperadora");
			if (!Funcoes.textoVazio(xml)) {
				if (!isPR(xml))
					return;

				// The station code is set and then resolved, so the description label is filled as
				// well.
				String aux = StringUtil.getValor(xml, "estacao");
				if (!Funcoes.textoVazio(aux)) {
					txtEstacao.setText(aux);
					buscaEstacao(aux);
				}

				aux = StringUtil.getValor(xml, "senha");
				if (!Funcoes.textoVazio(aux))
					txtSenha.setText(aux);

				aux = StringUtil.getValor(xml, "usuario");
				if (!Funcoes.textoVazio(aux))
					txtUsuario.setText(aux);

				aux = StringUtil.getValor(xml, "enderecoWebService");
				if (!Funcoes.textoVazio(aux))
					txtWebService.setText(aux);

				aux = StringUtil.getValor(xml, "enderecoWebService");
				if (!Funcoes.textoVazio(aux))
					txtWebService.setText(aux);

				aux = StringUtil.getValor(xml, "codigoLaboratorio");
				if (!Funcoes.textoVazio(aux))
					txtCodLab.setText(aux);

				aux = StringUtil.getValor(xml, "codigoUnimed");
				if (!Funcoes.textoVazio(aux))
					txtCodUnimed.setText(aux);

				aux = StringUtil.getValor(xml, "codigoMedico");
				if (!Funcoes.textoVazio(aux))
					txtMedico.setText(aux);

				aux = StringUtil.getValor(xml, "cnes");
				if (!Funcoes.textoVazio(aux))
					txtCnes.setText(aux);

				aux = StringUtil.getValor(xml, "nomeEntidade");
				if (!Funcoes.textoVazio(aux))
					txtNomeEntidade.setText(aux);

				// The saved doctor name is shown first, but validaMedico below replaces it with
				// the database name or "Não cadastrado" whenever a doctor number is present.
				aux = StringUtil.getValor(xml, "nomeMedico");
				if (!Funcoes.textoVazio(aux))
					labelVMedico.setText(aux);

				aux = StringUtil.getValor(xml, "conselhoMedico");
				// A council or UF that is not in a combo's list leaves that combo's previous
				// selection.
				if (!Funcoes.textoVazio(aux))
					comboConselho.setSelectedItem(aux);

				aux = StringUtil.getValor(xml, "ufMedico");
				if (!Funcoes.textoVazio(aux))
					comboMedico.setSelectedItem(aux);

				// Must run after the council, number and UF are restored, because its query reads
				// all three from the form.
				validaMedico();
			}
		}
	}

	/**
	 * Devolve o XML de configuração com base no valor interno.
	 * 
	 * @return string com a configuração
	 */
	public String getXML() {
		// Writes integracaooperadora with integracaounimedpr inside it and protocolo as the first
		// element, which is what setXML and isPR look for. Elements are closed in the reverse
		// order they were opened.
		XMLStringBuilder xml = new XMLStringBuilder();
		try {

			xml.abrir("integracaooperadora");
			xml.abrir("integracaounimedpr");

			xml.escrever("protocolo", FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.UNIMEDPR.getDescricao());
			// The station code and doctor name are written as they are, while the other text
			// fields are trimmed.
			xml.escrever("estacao", txtEstacao.getText());
			xml.escrever("usuario", txtUsuario.getText().trim());
			xml.escrever("senha", txtSenha.getText().trim());
			xml.escrever("enderecoWebService", txtWebService.getText().trim());
			xml.escrever("codigoLaboratorio", txtCodLab.getText().trim());
			xml.escrever("codigoUnimed", txtCodUnimed.getText().trim());
			xml.escrever("cnes", txtCnes.getText().trim());
			xml.escrever("nomeEntidade", txtNomeEntidade.getText().trim());
			xml.escrever("codigoMedico", txtMedico.getText().trim());
			// Taken from the label, so the saved name can be empty or "Não cadastrado" if
			// validation failed.
			xml.escrever("nomeMedico", labelVMedico.getText());
			// Both combos need a selection, because toString is called on getSelectedItem.
			xml.escrever("ufMedico", comboMedico.getSelectedItem().toString());
			xml.escrever("conselhoMedico", comboConselho.getSelectedItem().toString());

			xml.fechar("integracaounimedpr");
			xml.fechar("integracaooperadora");

		} catch (XMLStringBuilderException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível criar o XML de configuração", e.getStackTrace());
			// Callers receive null when the XML could not be built, after the error has already
			// been shown.
			return null;
		}
		return xml.getXML();
	}

	/**
	 * Método verificador do preenchimento correto dos dados.
	 * 
	 * @return true se todos os dados estão correto, false do contrário
	 */
	@Override
	protected boolean acaoOk() {
		// Fields are checked in this order, and the first failure shows a warning, moves focus to
		// that field and returns false. The station fails when it is empty or its label reads "Não
		// cadastrado" (compared ignoring case).
		if (Funcoes.textoVazio(txtEstacao) || labelVEstacao.getText().equalsIgnoreCase("Não cadastrado")) {
			Funcoes.mensagem(this, "A estação integradora deve ser informada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(txtEstacao);
			return false;
		}
		if (Funcoes.textoVazio(txtUsuario)) {
			Funcoes.mensagem(this, "O usuário da operadora de saúde deve ser informada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(txtUsuario);
			return false;
		}
		if (Funcoes.textoVazio(txtSenha)) {
			Funcoes.mensagem(this, "A senha da operadora de saúde deve ser informado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(txtSenha);
			return false;
		}
		if (Funcoes.textoVazio(txtWebService)) {
			Funcoes.mensagem(this, "O endereço do Web Service deve ser informado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(txtWebService);
			return false;
		}
		if (Funcoes.textoVazio(txtCodLab)) {
			Funcoes.mensagem(this, "O código do laboratório deve ser informado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(txtCodLab);
			return false;
		}
		// An empty Unimed code gets its own message; otherwise "123" fails the 4-digit rule and
		// "0123" passes.
		if (Funcoes.textoVazio(txtCodUnimed)) {
			Funcoes.mensagem(this, "O código da unimed deve ser informado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(txtCodUnimed);
			return false;
		} else if (txtCodUnimed.getText().length() < 4) {
			Funcoes.mensagem(this, "O código da unimed deve conter 4 dígitos.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(txtCodUnimed);
			return false;
		} 
		// An empty laboratory code was already caught above, so this only catches short codes such
		// as "12".
		if(txtCodLab.getText().length() < 4) {
			Funcoes.mensagem(this, "O código do laboratório deve conter 4 dígitos.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(txtCodLab);
			return false;
		}
		// Only checks that a doctor number is present; the doctor name label is not consulted
		// here.
		if (Funcoes.textoVazio(txtMedico)) {
			Funcoes.mensagem(this, "O médico deve ser informado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(txtMedico);
			return false;
		}
		if (Funcoes.textoVazio(txtCnes)) {
			Funcoes.mensagem(this, "O código CNES deve ser informado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(txtCnes);
			return false;
		}
		if (Funcoes.textoVazio(txtNomeEntidade)) {
			Funcoes.mensagem(this, "O nome da entidade deve ser informado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(txtNomeEntidade);
			return false;
		}
		// Every check passed, so the superclass can accept the dialog.
		return true;
	}

}
