/*
 * A modal dialog lets the user pick a branch (filial) and an agreement (convênio) through search
 * windows, then shows that agreement's registration data, requirement flags, layout model, price
 * table, norms and observations, all read-only. The search buttons or F2 lead to buscaConvenio,
 * which loads a DadosConvenios through ConvenioUtil and passes it to setDados. setDados clears
 * every field with limpaCampos, fills the labels, and then calls buscaModelo and buscaTabela,
 * which fetch descriptions filtered by the branch. Both constructors build the screen once through
 * jbInit and montaTela. The branch field and its button are laid out only when the general
 * integration type is not "N"; otherwise getCodigoFilial falls back to the default branch.
 */
package evtevex.comum.informacao;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

/**
 * The dialog listens to its own buttons and to key presses in the code and branch fields. When it
 * is owned by a Laboratorio frame, it also registers with that frame as a dispose listener.
 */
public class InfoConvenio extends JDialog implements DisposeListener, ActionListener, KeyListener {
	/**
	 * This and NAO are the texts shown for every yes/no flag that setDados fills.
	 */
	public static final String SIM = "Sim";

	public static final String NAO = "N\u00e3o";

	/**
	 * This is the dialog's own layout. The last block of montaTela calls setConstraints on it
	 * directly before adding the bottom panel.
	 */
	GridBagLayout grid = new GridBagLayout();

	/**
	 * The dialog-level panels share this constraints object, so gridwidth, fill and insets set for
	 * one panel carry over to the next ones unless they are reassigned.
	 */
	GridBagConstraints constraints = new GridBagConstraints();

	/**
	 * A single border instance is handed to ScreenUtil.setBorda for all the value labels of the
	 * top panel.
	 */
	private TitledBorder borda = new TitledBorder("");

	private JButton buttonFechar = new JButton("Fechar");

	private JButton buttonBusca = ComponenteFactory.novoJButton(this, null,
			new Dimension(20, 20), true, true);
	private JButton buttonFilial = ComponenteFactory.novoJButton(this, null,
			new Dimension(20, 20), true, true);

	/**
	 * The branch code is typed here as an integer field. When it is empty, getCodigoFilial uses
	 * the default branch.
	 */
	private TTextField textFilial = new TTextField(5, TTextField.INTEIRO);

	/**
	 * The field is made non-editable in montaTela, so its text only changes when buscaConvenio
	 * writes the code of the agreement picked in the search.
	 */
	private TTextField textCodigo = new TTextField(5, TTextField.INTEIRO);

	private JTextArea textNorma = new JTextArea();

	private JTextArea textObservacao = new JTextArea(new TTextAreaDocument(2000));

	private JScrollPane scrollNorma = new JScrollPane(textNorma);

	private JScrollPane scrollObservacao = new JScrollPane(textObservacao);

	private JTabbedPane aba = new JTabbedPane();

	private JLabel labelFilial = ComponenteFactory.novoJLabel("Filial",
			'f', null, null, this);

	private JLabel labelExigeMatricula = new JLabel("Matr\u00edcula obrigat\u00f3ria:");

	private JLabel labelDescExigeMatricula = new JLabel();

	private JLabel labelExigeValidadeGuia = new JLabel("Validade da guia:");

	private JLabel labelDescExigeValidadeGuia = new JLabel();

	private JLabel labelExigeGuia = new JLabel("Nr. de guia obrigat\u00f3rio:");

	private JLabel labelDescExigeGuia = new JLabel();

	private JLabel labelExigeValidadeCarteira = new JLabel("Validade da carteira:");

	private JLabel labelDescExigeValidadeCarteira = new JLabel();

	private JLabel labelExigePlano = new JLabel("Plano obrigat\u00f3rio:");

	private JLabel labelDescExigePlano = new JLabel();

	private JLabel labelExigeUnidadeSaude = new JLabel("Unidade de sa\u00fade:");

	private JLabel labelDescExigeUnidadeSaude = new JLabel();

	private JLabel labelConvenioProibido = new JLabel("Conv\u00eanio proibido:");

	private JLabel labelDescConvenioProibido = new JLabel();

	private JLabel labelConvenioApoio = new JLabel("Considerar como conv\u00eanio apoio:");

	private JLabel labelDescConvenioApoio = new JLabel();

	private JLabel labelCodigo = new JLabel("C\u00f3digo");

	private JLabel labelDescConvenio = new JLabel();

	private JLabel labelRazao = new JLabel("Raz\u00e3o:");

	private JLabel labelDescRazao = new JLabel();

	private JLabel labelDescFantazia = new JLabel();

	private JLabel labelCNPJ = new JLabel("CNPJ");

	private JLabel labelDescCNPJ = new JLabel();

	private JLabel labelCidade = new JLabel(" Cidade:");

	private JLabel labelDescCidade = new JLabel();

	private JLabel labelEndereco = new JLabel("Endere\u00e7o:");

	private JLabel labelDescEndereco = new JLabel();

	private JLabel labelFone = new JLabel("Fone:");

	private JLabel labelDescFone = new JLabel();

	private JLabel labelContato = new JLabel("Contato:");

	private JLabel labelDescContato = new JLabel();

	private JLabel labelModelo = new JLabel("Modelo:");

	private JLabel labelDescModelo = new JLabel();

	private JLabel labelCodigoModelo = new JLabel();

	private JLabel labelValidade = new JLabel("Validade:");

	private JLabel labelDescValidade = new JLabel();

	private JLabel labelDescExigencias = new JLabel();

	private JLabel labelExamesPermitidos = new JLabel("Nr. Ex. permitidos:");

	private JLabel labelDescPermitidos = new JLabel();

	private JLabel labelTabela = new JLabel("Tabela:");

	private JLabel labelDescTabela = new JLabel();

	private JLabel labelCodigoTabela = new JLabel();

	private JLabel labelTipoCalculo = new JLabel("Tipo c\u00e1lculo do CH:");

	private JLabel labelDescTipoCalculo = new JLabel();

	private JLabel labelValorCH = new JLabel("Valor CH:");

	private JLabel labelDescValorCH = new JLabel();

	private JLabel labelPercPagBalcao = new JLabel("% balc\u00e3o:");

	private JLabel labelDescPercPagBalcao = new JLabel();
	
	private JLabel labelHospital = new JLabel("Integra\u00e7\u00e3o Hosp.:");
	
	private JLabel labelDescHospital = new JLabel();
	
	private JLabel labelFatEletronico = new JLabel("Fat. Eletr\u00f4nico:");
	
	private JLabel labelDescFatEletronico = new JLabel();
	
	/**
	 * The top panel holds the code, name, CNPJ, address, contact, model and table rows.
	 * Funcoes.montaEnter is applied to it so that ENTER moves between its fields.
	 */
	JPanel panelCodigo = new JPanel(new GridBagLayout());

	private JPanel panelBotaoB = ComponenteFactory.novoJPanelFlowLayout(
			FlowLayout.RIGHT, buttonFechar);

	private JPanel panelBotao = ComponenteFactory.novoJPanelBorderLayout(null,
			null, null, null, panelBotaoB);

	public static final String CHAVE_INPUTMAP = "TELA_INFORMACAO_CONVENIO";

	/**
	 * This constructor is used for dialog owners, including through novaInstancia. Unlike the
	 * JFrame constructor, it neither registers a dispose listener nor requests initial focus.
	 */
	public InfoConvenio(Dialog owner) {
		super(owner);

		try {
			jbInit();
		} catch (Exception ex) {
			// A failure while building the screen is shown to the user instead of being thrown, so
			// the dialog may still be returned partly built.
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
		}
	}

	/**
	 * M\u00e9todo factory para a classe. Recebe um objeto gen\u00e9rico como
	 * par\u00e2metro
	 * 
	 * @param owner
	 *            Deve ser {@link javax.swing.JDialog}
	 * @return Inst\u00e2ncia de {@link InfoConvenio}, se owner
	 *         for {@link javax.swing.JDialog}
	 */
	public static InfoConvenio novaInstancia(Object owner) {
		// Only JDialog owners produce an instance. A JFrame or any other object, including null,
		// yields null, even though a JFrame constructor exists.
		if (owner instanceof JDialog) {
			return new InfoConvenio((JDialog) owner);
		} else {
			return null;
		}
	}

	/**
	 * When the owner is a Laboratorio, the dialog is added to the frame's dispose listeners before
	 * the screen is built. Focus is requested only after jbInit, once the fields exist.
	 */
	public InfoConvenio(JFrame owner) {
		super(owner);

		if (owner instanceof Laboratorio) {
			((Laboratorio) owner).addDisposeListener(this);
		}
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
		}

		// Focus starts on the branch field when it reports itself visible, and on the code field
		// otherwise, so that F2 at once searches the field that has focus.
		ScreenUtil.requisitarFoco(textFilial.isVisible() ? textFilial : textCodigo);
	}

	/**
	 * The access-module value is parsed from a fixed string on every call. Leading zeros disappear
	 * in the parse, and nothing is cached.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0000300000");
	}

	/**
	 * Setting the size comes before centering, so any centering based on the dialog's dimensions
	 * sees the final 675x465. Being modal, the dialog blocks its caller's setVisible(true) until
	 * it is hidden.
	 */
	public void jbInit() throws Exception {
		this.setTitle("Informa\u00e7\u00f5es de Conv\u00eanios");
		this.setLayout(grid);
		this.setSize(new Dimension(675, 465));
		ScreenUtil.centralizar(this);
		this.setModal(true);
		this.setResizable(false);

		((JPanel) getContentPane()).setBorder(ScreenUtil.criarBordaVazia());

		montaTela();

	}

	/**
	 * A null result from the search, such as a cancelled search, leaves the screen unchanged.
	 * Otherwise the chosen code is written to the field and the full data is loaded for the branch
	 * from getCodigoFilial, so an empty branch field means the default branch.
	 */
	private void buscaConvenio() {
		/*
		 * Pesquisa <conv\u00eanio>
		 */
		Hashtable<String, Object> resultado = Pesquisas.convenio(this,
				getCodigoFilial(), false, false);
		if (resultado != null) {
			this.textCodigo.setText(resultado.get("con_codigo").toString());

			int codigoConvenio = Integer.parseInt(resultado
					.get("con_codigo").toString());
			try {
				// SQL errors while loading the agreement are shown in a message, and setDados is
				// then skipped, so the fields keep their previous values.
				DadosConvenios conv = ConvenioUtil.getDadosConvenios(this.getCodigoFilial(), codigoConvenio);
				setDados(conv, this.getCodigoFilial());
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			}
		}
	}

	/**
	 * The chosen branch code is only written into the field here. Validation happens later, when
	 * the field loses focus through buscaDadosFilial. Focus goes back to the branch field whether
	 * or not something was picked.
	 */
	private void buscaFilial() {
		Hashtable<String, Object> resultado = Pesquisas.filial(this, false);
		boolean retorno = false;
		if (resultado != null) {
			this.textFilial.setText(resultado.get("fil_codigo").toString());
		}

		ScreenUtil.requisitarFoco(this.textFilial);
	}

	/**
	 * Valida o c\u00f3digo da filial
	 */
	private void buscaDadosFilial() {
		// An empty branch is accepted, and focus moves on to the code field. getCodigoFilial later
		// uses the default branch for it.
		if (!Funcoes.textoVazio(this.textFilial.getText())) {
			// The description starts as the "not registered" text. If the query throws, it keeps
			// that text, so the user sees both the error and the "branch not found" message.
			String descricao = "N\u00e3o cadastrado";
			try {
				descricao = DBUtil.getDescricao("fil_codigo", "fil_descricao",
						this.textFilial.getText(), "filiais_postocoleta", true);
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "InfoConvenio (574)");
			}

			// When the lookup yields the same "not registered" text, the branch is rejected and
			// focus returns to the field. The typed value is not cleared.
			if (descricao.equals("N\u00e3o cadastrado")) {
				Funcoes.mensagem(this, "Filial n\u00e3o localizada",
						Funcoes.MENSAGEM_ERRO);
				ScreenUtil.requisitarFoco(this.textFilial);
			}
		} else {
			ScreenUtil.requisitarFoco(this.textCodigo);
		}
	}

	/**
	 * Negative codes skip the lookup entirely, and the labels keep whatever limpaCampos left in
	 * them. The branch is parsed as a long before it goes into the filter. For example, filial "
	 * 12 " and code 3 produce "fil_codigo = 12 and lay_codigo = 3".
	 */
	public void buscaModelo(int codigoModelo, String filial) {
		if (codigoModelo > -1) {
			try {
				StringBuilder buf = new StringBuilder("fil_codigo = ");
				buf.append(Long.parseLong(filial.trim()));
				buf.append(" and lay_codigo = ");
				buf.append(codigoModelo);
				this.labelDescModelo.setText(DBUtil.getDescricao(
						"select lay_descricao from layout", buf.toString(),
						"lay_descricao"));
				this.labelCodigoModelo.setText(String.valueOf(codigoModelo));
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			} catch (NumberFormatException e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			}
		}
	}
	
	/**
	 * The typed text is returned as it is, untrimmed. buscaModelo and buscaTabela trim it
	 * themselves before parsing.
	 */
	private String getCodigoFilial() {
		if (Funcoes.textoVazio(textFilial.getText())) {
			return Variaveis.filialPadrao;
		} else {
			return textFilial.getText();
		}
	}

	/**
	 * This works like buscaModelo, but against the price-table data: with filial "7" and table 15,
	 * the filter becomes "fil_codigo = 7 and tpe_codigo = 15". Negative codes leave both table
	 * labels empty.
	 */
	public void buscaTabela(int codigoTabela, String filial) {
		if (codigoTabela > -1) {
			try {
				StringBuilder buf = new StringBuilder("fil_codigo = ");
				buf.append(Long.parseLong(filial.trim()));
				buf.append(" and tpe_codigo = ");
				buf.append(codigoTabela);
				this.labelDescTabela.setText(DBUtil.getDescricao(
						"select tpe_descricao from tabelaprecoexames", buf
								.toString(), "tpe_descricao"));
				this.labelCodigoTabela.setText(String.valueOf(codigoTabela));
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			} catch (NumberFormatException e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			}
		}
	}

	/**
	 * Preenche informa\u00e7\u00f5es sobre o conv\u00eanio informado
	 * 
	 * @param dados
	 *            Dados do conv\u00eanio
	 */
	public void setDados(DadosConvenios dados, String filial) {
		// Null data or an empty branch returns before limpaCampos, so the previously shown
		// agreement stays on screen.
		if (dados == null || Funcoes.textoVazio(filial)) {
			return;
		}

		// Clearing first matters because buscaModelo and buscaTabela leave their labels untouched
		// for negative codes. Without this step, a previous agreement's model or table would
		// remain visible.
		limpaCampos();
		labelDescConvenio.setText(dados.getFantasia());
		labelDescRazao.setText(dados.getRazaoSocial());
		labelDescCNPJ.setText(dados.getCnpj());
		labelDescCidade.setText(dados.getCidade());
		labelDescFone.setText(dados.getTelefone());
		labelDescContato.setText(dados.getContato());
		// For example, 30 days of guide validity is shown as "30 dia(s)".
		labelDescValidade.setText(String.valueOf(dados
				.getDiasValidadeGuia())
				+ " dia(s)");
		labelDescPermitidos.setText(String.valueOf(dados
				.getExamesPorGuia()));
		// Only "M", in either case, shows "Multiplicar". Every other value, including an empty
		// one, shows "Dividir".
		labelDescTipoCalculo.setText(dados.getTipoCalculo()
				.equalsIgnoreCase("M") ? "Multiplicar" : "Dividir");
		labelDescPercPagBalcao.setText(String.valueOf(dados
				.getPercentualBalcao()));
		labelDescValorCH.setText(String.valueOf(dados.getCH()));
		labelDescExigeGuia.setText(dados.getExigeCodigoGuia() ? SIM
				: NAO);
		labelDescExigeMatricula.setText(dados.getExigeMatricula() ? SIM
				: NAO);
		// The prohibition flag appears as red text in the bottom panel rather than as yes/no. An
		// empty string hides it.
		labelDescConvenioProibido
				.setText(dados.getProibido() ? "Conv\u00eanio n\u00e3o permitido para cadastro"
						: "");
		labelDescExigePlano.setText(dados.isObrigaNomePlano() ? SIM
				: NAO);
		labelDescExigeUnidadeSaude.setText(dados.isObrigaUnidadeSaude() ? SIM
				: NAO);
		labelDescExigeValidadeCarteira
				.setText(dados.isObrigaValidadeCarteira() ? SIM
						: NAO);
		labelDescExigeValidadeGuia.setText(dados.getValidadeGuia() ? SIM
				: NAO);
		textObservacao.setText(dados.getObservacao());
		textNorma.setText(dados.getNorma());
		// Without a street number, only the street is shown. With one, the text is type, street
		// and number, for example "Rua", "Brasil" and "100" become "Rua Brasil, 100".
		labelDescEndereco
				.setText(Funcoes.textoVazio(dados.getNumeroEndereco()) ? dados
						.getEndereco()
						: dados.getTipoLogradouroEndereco()
								+ " "
								+ dados.getEndereco()
								+ ", "
								+ dados.getNumeroEndereco());
		labelDescConvenioApoio.setText(dados.getApoio() ? SIM
				: NAO);
		// Hospital integration and electronic billing are shown as "Sim" whenever their stored
		// text is not empty, whatever that text contains.
		labelDescHospital.setText(!Funcoes.textoVazio(dados.getHospital()) ? SIM : NAO);
		labelDescFatEletronico.setText(!Funcoes.textoVazio(dados.getFatEletronico()) ? SIM : NAO);
		// The model and table descriptions need separate queries, filtered by the branch given
		// here rather than by the branch field.
		buscaModelo(dados.getCodigoLayout(), filial);
		buscaTabela(dados.getTabela(), filial);
	}

	/**
	 * Every value label and both text areas are reset, but the code and branch fields are not.
	 * Users of the class can call it directly to blank the screen.
	 */
	public void limpaCampos() {
		this.labelDescConvenio.setText("");
		this.labelDescRazao.setText("");
		this.labelDescCNPJ.setText("");
		this.labelDescCidade.setText("");
		this.labelDescFone.setText("");
		this.labelDescContato.setText("");
		this.labelDescValidade.setText("");
		this.labelDescPermitidos.setText("");
		this.labelDescTipoCalculo.setText("");
		this.labelDescPercPagBalcao.setText("");
		this.labelDescValorCH.setText("");
		this.labelDescExigeGuia.setText("");
		this.labelDescExigeMatricula.setText("");
		this.labelDescConvenioProibido.setText("");
		this.labelDescExigePlano.setText("");
		this.labelDescExigeUnidadeSaude.setText("");
		this.labelDescExigeValidadeCarteira.setText("");
		this.labelDescExigeValidadeGuia.setText("");
		this.labelDescEndereco.setText("");
		this.labelDescConvenioApoio.setText("");
		this.labelDescHospital.setText("");
		this.labelDescFatEletronico.setText("");
		this.textObservacao.setText("");
		this.textNorma.setText("");
		this.labelDescModelo.setText("");
		this.labelCodigoModelo.setText("");
		this.labelDescTabela.setText("");
		this.labelCodigoTabela.setText("");
	}

	/**
	 * An empty or null branch is ignored, so the current field value stays.
	 */
	public void setFilial(String filial) {
		if (!Funcoes.textoVazio(filial))
			this.textFilial.setText(filial);
	}

	/**
	 * F2 searches according to which field has focus: the code field opens the agreement search,
	 * and the branch field opens the branch search. Other keys are ignored.
	 */
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_F2) {
			if (this.textCodigo.hasFocus()) {
				buscaConvenio();
			} else if (this.textFilial.hasFocus()) {
				this.buscaFilial();
			}
		}
	}

	/**
	 * Close only hides the dialog, so a caller can reuse the instance and its last loaded data.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.buttonFechar) {
			setVisible(false);
		} else if (e.getSource() == this.buttonBusca) {
			buscaConvenio();
		} else if (e.getSource() == this.buttonFilial) {
			buscaFilial();
		}

	}

	public void montaTela() {

		/* Adiciona Tooltips aos componentes */
		this.textCodigo
				.setToolTipText("F2 - Pesquisar conv\u00eanio");
		this.labelDescValidade
				.setToolTipText("Dias a serem considerados no c\u00e1lculo do prazo de validade da guia");

		/* Adição de KeyListener aos campos para pesquisa */
		this.textCodigo.addKeyListener(this);
		this.textFilial.addKeyListener(this);

		/* Permite a navega\u00e7\u00e3o por ENTER */
		Funcoes.montaEnter(panelCodigo);
		// Validation is skipped for temporary focus loss and when focus moves to a button.
		// Clicking the branch or search button therefore opens its window without first raising
		// the "branch not found" message.
		textFilial.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (!e.isTemporary()
						&& !(e.getOppositeComponent() instanceof JButton)) {
					buscaDadosFilial();
				}
			}
		});
		// Each time the dialog is shown with an empty branch field, the default branch is filled
		// in, so validation and searches start from it.
		this.addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				if (Funcoes.textoVazio(InfoConvenio.this.textFilial.getText()) && InfoConvenio.this.textFilial.isVisible())
					InfoConvenio.this.setFilial(Variaveis.filialPadrao);
			}
		});
		this.buttonFechar.addActionListener(this);
		this.buttonFechar.setMnemonic('F');
		// Only the search can set the agreement code. Norms and observations are display-only, and
		// norms wrap on word boundaries.
		this.textCodigo.setEditable(false);
		this.textNorma.setEditable(false);
		this.textObservacao.setEditable(false);
		this.textNorma.setWrapStyleWord(true);
		this.textNorma.setLineWrap(true);
		this.textFilial.setPreferredSize(new Dimension(60, 20));
		this.textFilial.setMinimumSize(new Dimension(60, 20));
		this.textCodigo.setPreferredSize(new Dimension(60, 20));
		this.textCodigo.setMinimumSize(new Dimension(60, 20));
		this.labelDescCNPJ.setPreferredSize(new Dimension(20, 20));
		this.labelDescCNPJ.setMinimumSize(new Dimension(20, 20));
		this.labelDescConvenio.setPreferredSize(new Dimension(20, 20));
		this.labelDescConvenio.setMinimumSize(new Dimension(20, 20));
		this.labelDescRazao.setPreferredSize(new Dimension(20, 20));
		this.labelDescRazao.setMinimumSize(new Dimension(20, 20));
		this.labelDescFantazia.setPreferredSize(new Dimension(20, 20));
		this.labelDescFantazia.setMinimumSize(new Dimension(20, 20));
		this.labelDescEndereco.setPreferredSize(new Dimension(20, 20));
		this.labelDescEndereco.setMinimumSize(new Dimension(20, 20));
		this.labelDescCidade.setPreferredSize(new Dimension(20, 20));
		this.labelDescCidade.setMinimumSize(new Dimension(20, 20));
		this.labelDescFone.setPreferredSize(new Dimension(20, 20));
		this.labelDescFone.setMinimumSize(new Dimension(20, 20));
		this.labelDescContato.setPreferredSize(new Dimension(20, 20));
		this.labelDescContato.setMinimumSize(new Dimension(20, 20));
		this.labelDescModelo.setPreferredSize(new Dimension(20, 20));
		this.labelDescModelo.setMinimumSize(new Dimension(20, 20));
		this.labelDescConvenioProibido.setForeground(Color.red);
		this.scrollNorma.setBounds(new Rectangle(124, 20, 400, 145));

		ScreenUtil.setBorda(new Component[] { this.labelDescConvenio,
				this.labelDescRazao, this.labelDescFantazia,
				this.labelDescEndereco, this.labelDescCidade,
				this.labelDescFone, this.labelDescContato,
				this.labelDescModelo, this.labelDescCNPJ,
				this.labelDescTabela, this.labelCodigoTabela,
				this.labelCodigoModelo }, borda);

		// Any integration type other than "N" adds the branch label, field and button as two extra
		// columns. Every later column position and span in the top panel shifts by two to match.
		boolean integrar = !ParametrosGerais.getTipoIntegracao().equals("N");
		GridBagConstraints c = new GridBagConstraints();

		/* Primeira Linha */
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;

		// With integration, the code label moves to column 2, past the branch field and its
		// button.
		if (integrar) {
			this.panelCodigo.add(this.labelFilial, c);
			c.gridx = 2;
		}

		this.panelCodigo.add(this.labelCodigo, c);

		// The CNPJ label lands three columns after the code label, over the CNPJ value placed
		// after the search button and the name label in the row below.
		c.gridx += 3;
		this.panelCodigo.add(this.labelCNPJ, c);

		/* Segunda Linha */
		c.gridx = 0;
		c.gridy = 1;
		if (integrar) {
			this.textFilial.setPreferredSize(new Dimension(65, 20));
			this.textFilial.setMinimumSize(new Dimension(65, 20));
			this.panelCodigo.add(this.textFilial, c);
			c.gridx++;
			this.panelCodigo.add(this.buttonFilial, c);
			c.gridx++;
		}

		this.textCodigo.setPreferredSize(new Dimension(65, 20));
		this.textCodigo.setMinimumSize(new Dimension(65, 20));
		this.panelCodigo.add(this.textCodigo, c);

		c.gridx++;
		this.buttonBusca.setPreferredSize(new Dimension(20, 20));
		this.buttonBusca.setMinimumSize(new Dimension(20, 20));
		this.buttonBusca.setMaximumSize(new Dimension(20, 20));
		this.panelCodigo.add(this.buttonBusca, c);

		// The agreement name is the only stretching cell in the second row, so it takes any extra
		// width.
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		this.panelCodigo.add(this.labelDescConvenio, c);

		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 0, 0, 0);
		this.labelDescCNPJ.setPreferredSize(new Dimension(200, 20));
		this.labelDescCNPJ.setMinimumSize(new Dimension(200, 20));
		this.panelCodigo.add(this.labelDescCNPJ, c);

		/* Terceira Linha */
		c.gridx = 0;
		c.gridy++;
		this.panelCodigo.add(this.labelRazao, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The company name spans from column 1 to the end of the row: 5 columns with the branch
		// columns, 3 without.
		c.gridwidth = integrar ? 5 : 3;
		this.labelDescRazao.setPreferredSize(new Dimension(100, 20));
		this.panelCodigo.add(this.labelDescRazao, c);

		/* Quarta Linha */
		c.gridx = 0;
		c.gridy++;
		this.panelCodigo.add(this.labelEndereco, c);

		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		// The address spans all middle columns, and the city panel takes the last column, anchored
		// right.
		c.gridwidth = integrar ? 4 : 2;
		this.labelDescEndereco.setPreferredSize(new Dimension(80, 20));
		this.panelCodigo.add(this.labelDescEndereco, c);

		// The next cell starts just after the span set above, so these two expressions have to
		// stay equal.
		c.gridx += integrar ? 4 : 2;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.weightx = 0;
		this.labelDescCidade.setPreferredSize(new Dimension(150, 20));
		JPanel p = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, 0, 0, new Component[] {this.labelCidade, this.labelDescCidade});
		this.panelCodigo.add(p, c);

		/* Quinta Linha */
		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.anchor = GridBagConstraints.WEST;
		this.panelCodigo.add(this.labelContato, c);

		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		// The contact field and the phone panel use the same spans as the address and city row,
		// which keeps the right-hand panels aligned.
		c.gridwidth = integrar ? 4 : 2;
		this.labelDescEndereco.setPreferredSize(new Dimension(80, 20));
		this.panelCodigo.add(this.labelDescContato, c);

		// Fones do contato
		c.gridx += integrar ? 4 : 2;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.weightx = 0;
		this.labelDescFone.setPreferredSize(new Dimension(150, 20));
		p = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, 0, 0, new Component[] { this.labelFone, this.labelDescFone });
		this.panelCodigo.add(p, c);

		/* Sexta Linha */
		// Modelo
		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.anchor = GridBagConstraints.WEST;
		this.panelCodigo.add(this.labelModelo, c);

		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		// Only the model description is placed in the panel. The model code label receives a size
		// but is not added to it.
		c.gridwidth = integrar ? 4 : 2;
		this.labelCodigoModelo.setPreferredSize(new Dimension(40, 20));
		this.labelDescModelo.setPreferredSize(new Dimension(250, 20));
		p = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, 0, 0, new Component[] { this.labelDescModelo });
		this.panelCodigo.add(p, c);

		// Tabela
		c.gridx += integrar ? 4 : 2;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.weightx = 0;
		this.labelCodigoTabela.setPreferredSize(new Dimension(40, 20));
		this.labelDescTabela.setPreferredSize(new Dimension(150, 20));
		p = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, 0, 0, new Component[] { this.labelTabela, this.labelDescTabela });
		this.panelCodigo.add(p, c);

		// The top panel spans two dialog columns and stretches horizontally. Later dialog rows
		// reuse this gridwidth and fill.
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1;
		constraints.gridwidth = 2;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		this.add(panelCodigo, constraints);

		JPanel panelExigencias = new JPanel(new GridBagLayout());
		GridBagConstraints cons = new GridBagConstraints();
		constraints.gridx = 0;
		// Dialog rows 0, 7, 8 and 10 only need to increase. GridBagLayout gives empty rows in
		// between no height.
		constraints.gridy = 7;
		Insets ioriginal = constraints.insets;
		// The 2-pixel top and bottom insets stay on the shared constraints, so the tabs and the
		// bottom panel get them as well.
		constraints.insets = new Insets(2, ioriginal.left, 2, ioriginal.right);
		this.add(panelExigencias, constraints);
		panelExigencias.setBorder(new CompoundBorder(
				new TitledBorder(""),
				BorderFactory.createEmptyBorder(5, 2, 5, 2)));

		/* Primeira Coluna */
		cons.gridy = 0;
		cons.gridx = 0;
		cons.anchor = GridBagConstraints.WEST;
		this.labelExigeValidadeGuia.setPreferredSize(new Dimension(110, 15));
		panelExigencias.add(labelExigeValidadeGuia, cons);

		cons.gridx++;
		cons.anchor = GridBagConstraints.WEST;
		cons.insets = new Insets(0, 0, 0, 2);
		this.labelDescExigeValidadeGuia.setPreferredSize(new Dimension(70, 15));
		panelExigencias.add(labelDescExigeValidadeGuia, cons);

		cons.gridy++;
		cons.gridx = 0;
		cons.weightx = 0;
		this.labelExigePlano.setPreferredSize(new Dimension(112, 15));
		panelExigencias.add(labelExigePlano, cons);
		cons.gridy = 1;
		cons.gridx++;
		this.labelDescExigePlano.setPreferredSize(new Dimension(60, 15));
		panelExigencias.add(labelDescExigePlano, cons);

		/* Segunda Coluna */
		cons.gridy = 0;
		cons.gridx++;
		panelExigencias.add(labelExigeUnidadeSaude, cons);
		cons.gridx++;
		cons.weightx = 1;
		this.labelDescExigeUnidadeSaude.setPreferredSize(new Dimension(60, 15));
		panelExigencias.add(labelDescExigeUnidadeSaude, cons);
		cons.gridy = 1;
		cons.gridx = 2;
		panelExigencias.add(labelExigeValidadeCarteira, cons);
		cons.gridx++;
		this.labelDescExigeValidadeCarteira.setPreferredSize(new Dimension(60,
				15));
		panelExigencias.add(labelDescExigeValidadeCarteira, cons);

		/* Terceira Coluna */
		cons.gridy = 0;
		cons.gridx++;
		panelExigencias.add(labelExigeGuia, cons);
		cons.gridx++;
		this.labelDescExigeGuia.setPreferredSize(new Dimension(80, 15));
		panelExigencias.add(labelDescExigeGuia, cons);
		cons.gridy = 1;
		cons.gridx = 4;
		panelExigencias.add(labelExigeMatricula, cons);
		cons.gridx = 5;
		cons.weightx = 1;
		cons.anchor = GridBagConstraints.WEST;
		this.labelDescExigeMatricula.setPreferredSize(new Dimension(60, 15));
		panelExigencias.add(labelDescExigeMatricula, cons);
		
		// Rows 2 to 4 reuse the same six columns for billing, hospital, CH value, validity,
		// counter percentage, calculation type and permitted exams.
		cons.gridy = 2;
		cons.gridx = 0;
		cons.weightx = 0;
		this.labelFatEletronico.setPreferredSize(new Dimension(100, 15));
		panelExigencias.add(labelFatEletronico, cons);
		cons.gridx = 1;
		this.labelDescFatEletronico.setPreferredSize(new Dimension(60, 15));
		this.labelDescFatEletronico.setMinimumSize(new Dimension(60, 15));
		panelExigencias.add(labelDescFatEletronico, cons);
		cons.gridx++;
		this.labelHospital.setPreferredSize(new Dimension(120,15));
		panelExigencias.add(labelHospital, cons);
		cons.gridx++;
		this.labelDescHospital.setPreferredSize(new Dimension(60,15));
		panelExigencias.add(labelDescHospital, cons);
		
		cons.gridx++;
		this.labelValorCH.setPreferredSize(new Dimension(60,15));
		panelExigencias.add(labelValorCH, cons);
		cons.gridx++;
		this.labelDescValorCH.setPreferredSize(new Dimension(60,15));
		panelExigencias.add(labelDescValorCH, cons);
				
		cons.gridy++;
		cons.gridx = 0;
		this.labelValidade.setPreferredSize(new Dimension(100, 15));
		panelExigencias.add(labelValidade, cons);
		cons.gridy = 3;
		cons.gridx = 1;
		this.labelDescValidade.setPreferredSize(new Dimension(60, 15));
		panelExigencias.add(labelDescValidade, cons);
		cons.gridx++;
		this.labelPercPagBalcao.setPreferredSize(new Dimension(119, 15));
		panelExigencias.add(labelPercPagBalcao, cons);
		cons.gridx++;
		cons.weightx = 1;
		this.labelDescPercPagBalcao.setPreferredSize(new Dimension(60, 15));
		panelExigencias.add(labelDescPercPagBalcao, cons);
		cons.gridx++;
		cons.weightx = 0;
		panelExigencias.add(labelTipoCalculo, cons);
		cons.gridx++;
		cons.weightx = 1;
		this.labelDescTipoCalculo.setPreferredSize(new Dimension(70, 15));
		panelExigencias.add(labelDescTipoCalculo, cons);

		cons.gridy++;
		cons.gridx = 0;
		panelExigencias.add(labelExamesPermitidos, cons);
		cons.gridx++;
		this.labelDescPermitidos.setPreferredSize(new Dimension(60, 15));
		panelExigencias.add(labelDescPermitidos, cons);

		constraints.gridx = 0;
		constraints.gridy = 8;
		// The zero preferred width lets the horizontal fill set the tab width, while the height is
		// fixed at 160.
		this.aba.setPreferredSize(new Dimension(0, 160));
		this.aba.setMinimumSize(new Dimension(0, 160));
		this.aba.add(this.scrollNorma, "Normas");
		this.aba.add(this.scrollObservacao, "Observa\u00e7\u00e3o");
		this.aba.setMnemonicAt(0, KeyEvent.VK_N);
		this.aba.setMnemonicAt(1, KeyEvent.VK_O);
		this.add(aba, constraints);
		// Alt+N and Alt+O are also registered through ScreenUtil.addActionMap with actions that
		// select the Norms (index 0) and Observation (index 1) tabs.
		ScreenUtil.addActionMap(this.aba, KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.ALT_MASK), "ALT_N", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				aba.setSelectedIndex(0);
			}
		});
		ScreenUtil.addActionMap(this.aba, KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.ALT_MASK), "ALT_O", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				aba.setSelectedIndex(1);
			}
		});
		// The prohibition text sits at the left of the bottom row and the close button at the
		// right, so a prohibited agreement is flagged next to Close.
		final JPanel panelProibido = new JPanel(new BorderLayout());
		panelProibido.add(this.labelDescConvenioProibido, BorderLayout.WEST);
		final JPanel panelBotaoA = new JPanel(new BorderLayout());
		panelBotaoA.add(panelBotao, BorderLayout.EAST);
		panelBotaoA.add(panelProibido, BorderLayout.CENTER);
		constraints.gridx = 0;
		constraints.gridy = 10;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		// weighty 1 makes this last row take any leftover vertical space, keeping the panels above
		// at their preferred heights.
		constraints.weighty = 1;
		grid.setConstraints(panelBotaoA, constraints);
		add(panelBotaoA);
	}

	/**
	 * Only keyPressed is needed, for F2. The other KeyListener methods are empty.
	 */
	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

}
