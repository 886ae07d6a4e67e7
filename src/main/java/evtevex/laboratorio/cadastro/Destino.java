/*
 * Swing registration form, built on FrmCadPadrao, for creating, editing and deleting "destino"
 * records of the current filial, including address, printing, web access, commission, delivery
 * hours, linked taxas and blocks on automatic notices. A status held by the base form drives the
 * screen: novo sets 2, editar sets 3, and cancelling, saving or failures return to 1, while
 * controlaCampos enables the inputs only in status 2 or 3. Leaving the code field runs a SQL
 * lookup that fills every field and the taxa grid. salvar validates, copies the fields into the
 * shared DestinoBean and inserts or updates it through DestinoService, then writes the delivery
 * hours and optional web export on the same Statement. It ends with Conexao.arquivaSQL, or
 * Conexao.anulaSQL if any step throws.
 */
package evtevex.laboratorio.cadastro;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.model.bean.cadastro.DestinoBean;
import evtevex.model.bean.cadastro.TaxaBean;
import evtevex.model.bean.cadastro.TaxaDestinoBean;
import evtevex.model.vo.cadastro.Cid10VO;
import evtevex.model.vo.cadastro.DestinoVO;
import evtevex.model.vo.cadastro.TaxaDestinoVO;
import evtevex.model.vo.cadastro.TaxaVO;
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.relatorio.Editor;
import evtevex.service.cadastro.DestinoService;
import evtevex.service.cadastro.TaxaDestinoService;
import evtevex.service.cadastro.TaxaService;
import evtevex.util.ArraysUtil;
import evtevex.util.CEP;
import evtevex.util.ComponenteUtils;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.InsetsUIResource;

/**
 * Also acts as the ActionListener for its own buttons and popup menu items; actionPerformed picks
 * the handler by comparing the event source with each component.
 */
public class Destino extends FrmCadPadrao implements ActionListener {
	private JLabel labelCodigo;
	private TTextField txtCodigo;
	private TTextField txtDescricao;
	private JLabel labelDescricao;
	private JLabel labelCidade;
	private TTextField txtCidade;
	private JButton buttonBuscaCidade;
	private JButton buttonBuscaBairro;
	private TTextField txtDescCidade;
	private JLabel labelEndereco;
	private TTextField txtEndereco;
	private JLabel labelComplemento;
	private TTextField txtComplemento;
	private JLabel labelBairro;
	private TTextField txtCodBairro;
	private TTextField txtDescBairro;
	private JLabel labelCEP;
	private TTextField txtCEP;
	private JLabel labelFone;
	private TTextFieldTelefone txtFone;

	private JPanel panelImpressao;
	private JCheckBox chkImpressao;
	private JLabel labelImpressora;
	private JComboBox comboImpressora;

	private JLabel labelComissao;
	private TTextField txtComissao;

	private JLabel labelDescontoProducao;

	private JLabel jPercComis;
	private TTextField txtDescontoProducao;

	private TitledBorder tbComissDesc;

	/**
	 * Both hour fields use the HORA input type with five characters. They are read and written
	 * only when the destino table has both des_horasaida and des_horasaidasabado columns, checked
	 * at load and at save time.
	 */
	private TTextField textHoraSaida					= new TTextField(5, TTextField.HORA);
	private TTextField textHoraSaidaSabado		= new TTextField(5, TTextField.HORA);

	private JLabel		 jPercDesc;
	private JPanel		 panelDescontoComissao;

	/**
	 * Placed on screen only when Variaveis.tipoFilialPadrao equals "A", but its value is still
	 * loaded, cleared by nothing and saved with the bean in every case.
	 */
	private JCheckBox		checkPRP										= new JCheckBox("Solicitar PRP");

	private JCheckBox		checkComplemento						= new JCheckBox("Solicitar complemento do destino na requisição");
	/**
	 * Its enabled state tracks checkPermitirConexao, not the form status; the checkbox listener,
	 * the record load and controlaCampos all copy that checkbox's selection onto it.
	 */
	private JButton		buttonSenhaWeb							= ComponenteFactory.novoJButton("Senha web", '\0', this);

	private JCheckBox		checkWeb										= new JCheckBox("Enviar resultados para web");

	private JButton		bBuscaCep										= ComponenteFactory.novoJButton(this, true);

	/**
	 * Reacts at once to a click, so the password button becomes usable as soon as web viewing is
	 * allowed, without waiting for controlaCampos.
	 */
	private JCheckBox		checkPermitirConexao				= ComponenteFactory.novoJCheckBox("Permitir visualização de resultados na web", new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			buttonSenhaWeb.setEnabled(checkPermitirConexao.isSelected());
		}
	});

	private JPanel		panelWeb												= ComponenteFactory.novoJPanel(new GridBagLayout(), null);

	/**
	 * Opens the popup menu below itself; the two items either edit the protocol layout or copy it
	 * from another destino.
	 */
	private JButton	   buttonProtocolo								   = ComponenteFactory.novoJButton("Protocolo", 'o', this);

	private JPopupMenu  menu												= new JPopupMenu();
	private JMenuItem   itemAlterar										   = ComponenteFactory.novoJMenuItem(menu, "Novo/Alterar", 'l', this);
	private JMenuItem   itemCopiar										    = ComponenteFactory.novoJMenuItem(menu, "Copiar protocolo", '\0', this);

	/**
	 * Protocol text and web password have no visible field: they are loaded from des_protocolo and
	 * des_senhaweb, changed only through the Editor and SenhaWeb dialogs or copiarProtocolo, saved
	 * with the bean, and reset to "" by limparCampos.
	 */
	String protocolo = "";
	String				senhaWeb												= "";

	/**
	 * Set to the saved code only after insert or update and the export step succeed; the base form
	 * reads it through getRetornoParaPesquisa together with the column name from
	 * getCampoRetornoParaPesquisa.
	 */
	private String		retornoParaPesquisa							= "";

	/**
	 * Read once when the form is built; it decides whether the Push panel is added and shown.
	 */
	private boolean	 isBaseAlimentos								   = Variaveis.tipoFilialPadrao.equals("A");

	private JTabbedPane abasInferior 											= new JTabbedPane();
	private JPanel panelTaxas = new JPanel();
	private JPanel panelSMSEmail = new JPanel();

	private JLabel jLabelCodTaxa = new JLabel("Código");
	private JLabel jLabelDescTaxa = new JLabel();
	private JLabel labelHoraSaida = new JLabel("Dias úteis:");
	private JLabel labelHoraSaidaSabado = new JLabel("Dias não úteis:");
	private TTextField textFieldCodTaxa = new TTextField(9, TTextField.INTEIRO);
	private JButton buttonPesqTaxa								= ComponenteFactory.novoJButton(this, true);
	private JLabel				jLabelVlrDescTaxa								= new JLabel();
	private JButton 		buttonAddTaxa 										= ComponenteFactory.novoJButton("OK", 'O', this);
	/**
	 * Each row holds four values: code, description and the editable "Automática" flag as visible
	 * columns, plus the TaxaVO at index 3, which getTaxaDestinoVOsModelo and taxaJaAdicionada read
	 * back.
	 */
	private ModeloGridTable modeloGridTable = null;
	private JTable table= null;
	private JScrollPane scroll=null;

	/**
	 * Taxa picked by lookup or search and waiting for the OK button. It becomes null after it is
	 * added or when a lookup finds nothing, and a new empty TaxaVO after limparCampos;
	 * addicionarTaxa accepts it only when its code is not null.
	 */
	private TaxaVO					taxaVO										= new TaxaVO();
	private TaxaBean					taxaBean										= new TaxaBean();
	private TaxaService				  serviceTaxa								  = new TaxaService();
	private Set<TaxaDestinoVO> taxaDestinoVOs = new HashSet<>();
	private TaxaDestinoVO taxaDestinoVO = new TaxaDestinoVO();
	/**
	 * One bean reused by every save: salvar overwrites all its fields each time, and
	 * getTaxaDestinoVOsModelo takes the destino code from this field, not from a local variable.
	 */
	private DestinoBean destinoBean = new DestinoBean();
	private  DestinoService  destinoService = new DestinoService();
	private  TaxaDestinoService  serviceTaxaDestino = new TaxaDestinoService();

	// Bloqueios de envios automáticos (SMS, e-mail, Push e WhatsApp)
	private JPanel				panelSMS													= new JPanel(new GridBagLayout());
	private JPanel				panelEmail													= new JPanel(new GridBagLayout());
	private JPanel				panelPush													= new JPanel(new GridBagLayout());
	private JPanel				panelWhatsApp												= new JPanel(new GridBagLayout());

	/**
	 * Each of these eight checkboxes maps to one des_bloquear... column, loaded in the code
	 * field's focus handler and saved in salvar; all are cleared by limparCampos.
	 */
	private JCheckBox checkBloquearSMSResultadoPronto 				= new JCheckBox("Não enviar SMS de aviso de resultado pronto");
	private JCheckBox checkBloquearSMSRecoleta 						= new JCheckBox("Não enviar SMS de aviso de recoleta");
	private JCheckBox checkBloquearEmailResultadoPronto 				= new JCheckBox("Não enviar e-mail de aviso de resultado pronto");
	private JCheckBox checkBloquearEmailRecoleta 						= new JCheckBox("Não enviar e-mail de aviso de recoleta");
	private JCheckBox checkBloquearPushResultadoPronto 				= new JCheckBox("Não enviar Push de aviso de resultado pronto");
	private JCheckBox checkBloquearPushRecoleta 						= new JCheckBox("Não enviar Push de aviso de recoleta");
	private JCheckBox checkBloquearWhatsAppResultadoPronto 			= new JCheckBox("Não enviar WhatsApp de aviso de resultado pronto");
	private JCheckBox checkBloquearWhatsAppRecoleta 					= new JCheckBox("Não enviar WhatsApp de aviso de recoleta");


	@Override
	public void defineAcessos() {
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0100700001"));
		setModuloEdita(Long.parseLong("0100700002"));
		setModuloApaga(Long.parseLong("0100700003"));
	}

	/**
	 * Errors from jbInit are shown through ErrorLogger rather than thrown, so the form is still
	 * created. Case handling is applied after the components exist; the code and bairro fields are
	 * forced to upper case regardless of the global parameter.
	 */
	public Destino() {
		super();
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Destino");
		}
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
		txtCodigo.setUpperCase(true);
		txtCodBairro.setUpperCase(true);
	}

	/**
	 * Builds the whole screen: absolute bounds on painelCentral for the main fields, a tabbed pane
	 * for printing, web, commission, taxas and automatic notices, the printer list, and every key
	 * and focus listener that performs lookups.
	 */
	public void jbInit() throws Exception {
		setName("Destino");
		configuraTitulo();
		// Both tab panels get bounds here, but once added to the JTabbedPane their size comes from
		// the tabbed pane.
		abasInferior.setBounds(new Rectangle(5, 173, 493, 300));
		abasInferior.setName("abasInferior");
		panelTaxas.setBounds(new Rectangle(5, 156, 493, 75));
		panelSMSEmail.setBounds(new Rectangle(5, 156, 493, 75));
		labelCodigo = new JLabel();
		txtCodigo = new TTextField(5);
		txtCodigo.setName("txtCodigo");
		txtDescricao = new TTextField(80);
		txtDescricao.setName("txtDescricao");
		labelDescricao = new JLabel();
		labelCidade = new JLabel();
		// City code accepts only integers here, and the focus handler below checks again for
		// digits before using it in a query.
		txtCidade = new TTextField(5, TTextField.INTEIRO);
		txtCidade.setName("txtCidade");
		buttonBuscaCidade = new JButton();
		buttonBuscaCidade.setName("jButton1");
		buttonBuscaBairro = new JButton();
		buttonBuscaBairro.setName("jButton2");
		txtDescCidade = new TTextField(80);
		txtDescBairro = new TTextField(80);
		labelEndereco = new JLabel();
		txtEndereco = new TTextField(80);
		txtEndereco.setName("txtEndereco");
		labelComplemento = new JLabel();
		txtComplemento = new TTextField(50);
		txtComplemento.setName("txtComplemento");
		labelBairro = new JLabel();
		txtCodBairro = new TTextField(5);
		txtCodBairro.setName("txtCodBairro");
		labelCEP = new JLabel();
		txtCEP = new TTextField(9, TTextField.CEP);
		txtCEP.setName("txtCEP");
		labelFone = new JLabel();
		// The phone field's mask comes from ParametrosGerais and is applied again by
		// ComponenteUtils.novaMascaraTelefone further down.
		txtFone = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
		txtFone.setName("txtFone");


		labelComissao = new JLabel();
		jPercComis = new JLabel("%");
		txtComissao = new TTextField(6, TTextField.DECIMAL);
		txtComissao.setName("txtComissao");
		labelDescontoProducao = new JLabel();
		jPercDesc = new JLabel("%");
		txtDescontoProducao = new TTextField(6, TTextField.DECIMAL);
		txtDescontoProducao.setName("txtDescontoProducao");
		panelDescontoComissao = new JPanel(new GridBagLayout());

		// Null layout: the label, combo and checkbox are placed by the explicit bounds that
		// follow.
		panelImpressao = new JPanel();
		comboImpressora = new JComboBox<>();
		comboImpressora.setName("comboImpressora");
		chkImpressao = new JCheckBox("Não imprimir laudos para este destino");
		chkImpressao.setName("chkImpressao");
		chkImpressao.setMnemonic('N');
		labelImpressora = new JLabel("Impressora padrão:");
		labelImpressora.setDisplayedMnemonic('p');
		labelImpressora.setLabelFor(comboImpressora);

		chkImpressao.setBounds(126, 28, 300, 20);
		chkImpressao.setName("chkImpressao");

		// Editable so a printer name not found on this machine can still be typed or shown when a
		// stored name is selected on load.
		comboImpressora.setEditable(true);
		comboImpressora.setBounds(new Rectangle(130, 5, 355, 20));

		labelImpressora.setBounds(new Rectangle(7, 5, 130, 14));

		panelImpressao.setLayout(null);
		panelImpressao.add(labelImpressora);
		panelImpressao.add(comboImpressora);
		panelImpressao.add(chkImpressao);
		chkImpressao.setName("chkImpressao");

		ComponenteUtils.novaMascaraTelefone(ParametrosGerais.getMascaraFone(), txtFone);

		labelCodigo.setDisplayedMnemonic('D');
		labelCodigo.setLabelFor(txtCodigo);
		labelCodigo.setText("Código:");
		labelCodigo.setBounds(new Rectangle(5, 9, 55, 14));
		txtCodigo.setText("");
		txtCodigo.setBounds(new Rectangle(97, 7, 69, 20));
		txtDescricao.setBounds(new Rectangle(97, 28, 400, 20));
		txtDescricao.setText("");
		labelDescricao.setBounds(new Rectangle(5, 30, 63, 14));
		labelDescricao.setText("Descrição:");
		labelDescricao.setLabelFor(txtDescricao);
		labelDescricao.setDisplayedMnemonic('R');
		labelCidade.setText("Cidade:");
		labelCidade.setBounds(new Rectangle(5, 51, 63, 14));
		txtCidade.setText("");
		txtCidade.setBounds(new Rectangle(97, 49, 69, 20));
		buttonBuscaCidade.setBounds(new Rectangle(167, 49, 20, 20));
		buttonBuscaCidade.setFocusable(false);
		buttonBuscaCidade.setText("");
		Funcoes.imagemPesquisa(buttonBuscaCidade);
		txtDescCidade.setText("");
		txtDescCidade.setEditable(false);
		txtDescCidade.setFocusable(false);
		txtDescCidade.setBounds(new Rectangle(188, 49, 309, 20));
		labelEndereco.setText("Endereço:");
		labelEndereco.setBounds(new Rectangle(5, 72, 63, 14));
		txtEndereco.setText("");
		txtEndereco.setBounds(new Rectangle(97, 70, 400, 20));
		labelComplemento.setText("Complemento:");
		labelComplemento.setBounds(new Rectangle(5, 93, 92, 14));
		txtComplemento.setText("");
		txtComplemento.setBounds(new Rectangle(97, 91, 400, 19));
		labelBairro.setText("Bairro:");
		labelBairro.setBounds(new Rectangle(5, 114, 63, 14));
		txtCodBairro.setText("");
		txtCodBairro.setBounds(new Rectangle(97, 112, 69, 20));
		buttonBuscaBairro.setBounds(new Rectangle(167, 112, 20, 20));
		buttonBuscaBairro.setFocusable(false);
		buttonBuscaBairro.setText("");
		Funcoes.imagemPesquisa(buttonBuscaBairro);
		txtDescBairro.setText("");
		txtDescBairro.setEditable(false);
		txtDescBairro.setFocusable(false);
		txtDescBairro.setBounds(new Rectangle(188, 112, 130, 20));
		labelCEP.setBounds(new Rectangle(350, 114, 35, 14));
		labelCEP.setText("CEP:");
		txtCEP.setBounds(new Rectangle(381, 112, 93, 20));
		txtCEP.setText("");
		bBuscaCep.setBounds(new Rectangle(476, 112, 20, 20));
		bBuscaCep.setFocusable(false);
		bBuscaCep.setText("");
		Funcoes.imagemPesquisa(bBuscaCep);
		labelFone.setBounds(new Rectangle(5, 135, 63, 14));
		labelFone.setText("Fone:");
		txtFone.setBounds(new Rectangle(97, 133, 116, 20));
		// clear() is used for the phone field here and in limparCampos rather than setText("").
		txtFone.clear();

		// Null-layout group titled with the delivery hours; holds the workday and non-workday hour
		// fields side by side.
		final JPanel panelHoras = new JPanel(null);
		panelHoras.setBounds(new Rectangle(2, 155, 498, 45));
		panelHoras.setBorder(new TitledBorder("Horário de entrega"));

		labelHoraSaida.setBounds(new Rectangle(8, 18, 100, 20));
		textHoraSaida.setBounds(new Rectangle(80, 18, 100, 20));
		panelHoras.add(labelHoraSaida);
		panelHoras.add(textHoraSaida);
		textHoraSaida.setName("textHoraSaida");

		labelHoraSaidaSabado.setBounds(new Rectangle(240, 18, 100, 20));
		textHoraSaidaSabado.setBounds(new Rectangle(340, 18, 100, 20));
		panelHoras.add(labelHoraSaidaSabado);
		panelHoras.add(textHoraSaidaSabado);
		textHoraSaidaSabado.setName("textHoraSaidaSabado");

		checkWeb.setMnemonic('w');

		buttonProtocolo.setBounds(new Rectangle(400, 528, 100, 25));
		buttonProtocolo.setName("buttonProtocolo");

		checkPRP.setBounds(350, 200, 116, 20);
		checkPRP.setName("checkPRP");

		checkComplemento.setBounds(30, 200, 302, 20);
		checkComplemento.setName("checkComplemento");

		// Bounds are set, but the panel ends up in the "Comissão/Desconto" tab: Swing removes a
		// component from its previous parent when it is added to another container.
		panelDescontoComissao.setBounds(new Rectangle(5, 325, 493, 70));

		// Row one is label, field, "%" label and a filler; the filler takes the extra width
		// (weightx 1) so the row stays packed to the left.
		final GridBagConstraints bagLayoutComissaoDesconto = new GridBagConstraints();
		bagLayoutComissaoDesconto.gridx = 0;
		bagLayoutComissaoDesconto.gridy = 0;
		bagLayoutComissaoDesconto.weightx = 0.0;
		bagLayoutComissaoDesconto.weighty = 0.0;
		bagLayoutComissaoDesconto.anchor = GridBagConstraints.WEST;
		bagLayoutComissaoDesconto.insets = new Insets(1, 0, 0, 1);
		bagLayoutComissaoDesconto.fill = GridBagConstraints.NONE;

		// linha 1
		labelComissao.setText("Comissão:");
		panelDescontoComissao.add(labelComissao, bagLayoutComissaoDesconto);
		txtComissao.setPreferredSize(new Dimension(55, 20));
		txtComissao.setMinimumSize(new Dimension(55, 20));
		txtComissao.setText("");
		txtComissao.setName("txtComissao");

		bagLayoutComissaoDesconto.gridx += 1;
		panelDescontoComissao.add(txtComissao, bagLayoutComissaoDesconto);

		bagLayoutComissaoDesconto.gridx += 1;
		jPercComis.setPreferredSize(new Dimension(30, 14));
		jPercComis.setMinimumSize(new Dimension(30, 14));
		panelDescontoComissao.add(jPercComis, bagLayoutComissaoDesconto);

		bagLayoutComissaoDesconto.weightx = 1.0;
		bagLayoutComissaoDesconto.fill = GridBagConstraints.HORIZONTAL;
		// Empty label used only as a horizontal spacer.
		panelDescontoComissao.add(new JLabel(), bagLayoutComissaoDesconto);

		// Weight and fill go back to their defaults so the second row's components keep their
		// preferred sizes.
		bagLayoutComissaoDesconto.weightx = 0.0;
		bagLayoutComissaoDesconto.fill = GridBagConstraints.NONE;

		// linha 2
		labelDescontoProducao.setText("Desconto de produção:");
		bagLayoutComissaoDesconto.gridx = 0;
		bagLayoutComissaoDesconto.gridy += 1;
		panelDescontoComissao.add(labelDescontoProducao, bagLayoutComissaoDesconto);
		txtDescontoProducao.setPreferredSize(new Dimension(55, 20));
		txtDescontoProducao.setMinimumSize(new Dimension(55, 20));
		txtDescontoProducao.setText("");

		bagLayoutComissaoDesconto.gridx += 1;
		panelDescontoComissao.add(txtDescontoProducao, bagLayoutComissaoDesconto);

		jPercDesc.setPreferredSize(new Dimension(30, 14));
		bagLayoutComissaoDesconto.gridx += 1;
		panelDescontoComissao.add(jPercDesc, bagLayoutComissaoDesconto);

		// A last filler across three columns takes all remaining width and height, keeping the two
		// rows at the top left of the tab.
		bagLayoutComissaoDesconto.gridy += 1;
		bagLayoutComissaoDesconto.weightx = 1.0;
		bagLayoutComissaoDesconto.weighty = 1.0;
		bagLayoutComissaoDesconto.gridwidth = 3;
		bagLayoutComissaoDesconto.fill = GridBagConstraints.BOTH;
		panelDescontoComissao.add(new JLabel(), bagLayoutComissaoDesconto);

		panelWeb.setBounds(new Rectangle(5, 248, 493, 75));

		// Row 0 holds the send-results checkbox; row 1 holds the allow-viewing checkbox with the
		// password button to its right, anchored east.
		final GridBagConstraints c = new GridBagConstraints();
		c.weightx = 2.0;
		c.anchor = GridBagConstraints.WEST;
		panelWeb.add(checkWeb, c);
		checkWeb.setName("checkWeb");

		c.gridy = 1;
		c.weightx = 1.0;
		panelWeb.add(checkPermitirConexao, c);
		checkPermitirConexao.setName("checkPermitirConexao");

		c.anchor = GridBagConstraints.EAST;
		c.gridx = 1;
		panelWeb.add(buttonSenhaWeb, c);
		buttonSenhaWeb.setName("buttonSenhaWeb");

		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridy++;
		c.gridx = 0;
		c.fill = GridBagConstraints.BOTH;
		// Filler on row 2 absorbs extra space so the controls stay at the top of the tab.
		panelWeb.add(new JLabel(), c);

		// panelSMSEmail keeps the JPanel default flow layout, so each 490-pixel-wide group wraps
		// onto its own line; the Push group is left out entirely when isBaseAlimentos is true.
		panelSMSEmail.add(panelSMS);
		panelSMSEmail.add(panelEmail);
		if (!isBaseAlimentos)
			panelSMSEmail.add(panelPush);
		panelSMSEmail.add(panelWhatsApp);

		// Each group uses the same pattern: two checkboxes in column 0, one per row, stretched
		// horizontally.
		GridBagConstraints gb = new GridBagConstraints();
		gb.gridx = 0;
		gb.gridy = 0;
		gb.fill = GridBagConstraints.HORIZONTAL;
		gb.weightx = 1.0;
		panelSMS.add(checkBloquearSMSResultadoPronto, gb);
		gb.gridy++;
		panelSMS.add(checkBloquearSMSRecoleta, gb);

		panelSMS.setBorder(new TitledBorder("SMS"));
		panelSMS.setPreferredSize(new Dimension(490, 62));
		panelSMS.setVisible(true);

		gb = new GridBagConstraints();
		gb.gridx = 0;
		gb.gridy = 0;
		gb.fill = GridBagConstraints.HORIZONTAL;
		gb.weightx = 1.0;
		panelEmail.add(checkBloquearEmailResultadoPronto, gb);
		gb.gridy++;
		panelEmail.add(checkBloquearEmailRecoleta, gb);

		panelEmail.setBorder(new TitledBorder("E-mail"));
		panelEmail.setPreferredSize(new Dimension(490, 62));
		panelEmail.setVisible(true);

		gb = new GridBagConstraints();
		gb.gridx = 0;
		gb.gridy = 0;
		gb.fill = GridBagConstraints.HORIZONTAL;
		gb.weightx = 1.0;
		panelPush.add(checkBloquearPushResultadoPronto, gb);
		gb.gridy++;
		panelPush.add(checkBloquearPushRecoleta, gb);

		panelPush.setBorder(new TitledBorder("Push"));
		panelPush.setPreferredSize(new Dimension(490, 62));
		// Also hidden when isBaseAlimentos, matching its omission from panelSMSEmail above.
		panelPush.setVisible(!isBaseAlimentos);

		gb = new GridBagConstraints();
		gb.gridx = 0;
		gb.gridy = 0;
		gb.fill = GridBagConstraints.HORIZONTAL;
		gb.weightx = 1.0;
		panelWhatsApp.add(checkBloquearWhatsAppResultadoPronto, gb);
		gb.gridy++;
		panelWhatsApp.add(checkBloquearWhatsAppRecoleta, gb);

		panelWhatsApp.setBorder(new TitledBorder("WhatsApp"));
		panelWhatsApp.setPreferredSize(new Dimension(490, 62));
		panelWhatsApp.setVisible(true);

		panelTaxas.setLayout(new GridBagLayout());
		final GridBagConstraints layoutTaxa = new GridBagConstraints();
		layoutTaxa.fill = 13;
		layoutTaxa.anchor = GridBagConstraints.WEST;
		layoutTaxa.gridx = 0;
		layoutTaxa.gridy = 0;
		layoutTaxa.weightx = 0.0;
		layoutTaxa.weighty = 0.0;
		layoutTaxa.insets = new Insets(1, 0, 0, 1);

		// linha 1
		panelTaxas.add(jLabelCodTaxa, layoutTaxa);
		layoutTaxa.gridx += 2;
		panelTaxas.add(jLabelDescTaxa, layoutTaxa);

		// linha 2
		layoutTaxa.gridx = 0;
		layoutTaxa.gridy += 1;
		// Zero right inset so the code field sits flush against the search button that follows.
		layoutTaxa.insets = new InsetsUIResource(1, 0, 0, 0);
		textFieldCodTaxa.setPreferredSize(new Dimension(80,20));
		textFieldCodTaxa.setMinimumSize(new Dimension(80,20));
		panelTaxas.add(textFieldCodTaxa, layoutTaxa);
		textFieldCodTaxa.setName("textFieldCodTaxa");

		layoutTaxa.insets = new InsetsUIResource(1, 0, 0, 1);
		layoutTaxa.gridx += 1;
		buttonPesqTaxa.setPreferredSize(new Dimension(20,20));
		buttonPesqTaxa.setName("buttonPesqTaxa");
		buttonPesqTaxa.setMinimumSize(new Dimension(20,20));
		panelTaxas.add(buttonPesqTaxa, layoutTaxa);

		// The description label alone gets horizontal weight, so it absorbs width changes between
		// the search and OK buttons.
		layoutTaxa.gridx += 1;
		jLabelVlrDescTaxa.setPreferredSize(new Dimension(20, 20));
		jLabelVlrDescTaxa.setMinimumSize(new Dimension(20, 20));
		jLabelVlrDescTaxa.setBorder(new TitledBorder(""));
		layoutTaxa.weightx = 1.0;
		layoutTaxa.fill = GridBagConstraints.HORIZONTAL;
		panelTaxas.add(jLabelVlrDescTaxa, layoutTaxa);

		layoutTaxa.gridx += 1;
		buttonAddTaxa.setPreferredSize(new Dimension(40,20));
		buttonAddTaxa.setMinimumSize(new Dimension(40,20));
		layoutTaxa.weightx = 0.0;
		layoutTaxa.fill = 13;
		panelTaxas.add(buttonAddTaxa, layoutTaxa);
		buttonAddTaxa.setName("buttonAddTaxa");


		// Only the "Automática" column is editable, and its Boolean class makes JTable draw it as
		// a checkbox; the arrays cover just the three declared columns, not the TaxaVO kept at
		// index 3.
		modeloGridTable=new ModeloGridTable(new String[]{"Código","Descrição","Automática"}){
			@Override
			public Class<?> getColumnClass(int columnIndex){
				final Class[] valores={Integer.class,String.class,Boolean.class};
				return valores[columnIndex];
			}
			@Override
			public boolean isCellEditable(int rowIndex,int columnIndex){
				final boolean[] valores={false,false,true};
				return valores[columnIndex];
			}
		};
		table=new JTable(modeloGridTable);
		table.setName("table");
		modeloGridTable.setColumnSize(new int[]{72,0,70},table);
		scroll=new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(100,100));
		scroll.setMinimumSize(new Dimension(100,100));

		// The scroll pane spans the four columns of the rows above and takes all extra space in
		// the tab.
		layoutTaxa.weightx = 1;
		layoutTaxa.weighty = 1.0;
		layoutTaxa.gridy += 1;
		layoutTaxa.gridx = 0;
		layoutTaxa.gridwidth = 4;
		layoutTaxa.fill = GridBagConstraints.BOTH;
		panelTaxas.add(scroll, layoutTaxa);

		painelCentral.add(panelHoras, null);
		painelCentral.add(labelDescricao, null);
		painelCentral.add(labelCodigo, null);
		painelCentral.add(labelFone, null);
		painelCentral.add(labelBairro, null);
		painelCentral.add(labelComplemento, null);
		painelCentral.add(labelEndereco, null);
		painelCentral.add(labelCidade, null);
		painelCentral.add(txtFone, null);
		painelCentral.add(txtCodBairro, null);
		painelCentral.add(buttonBuscaBairro, null);
		painelCentral.add(txtDescBairro, null);
		painelCentral.add(txtComplemento, null);
		painelCentral.add(txtEndereco, null);
		painelCentral.add(txtCidade, null);
		painelCentral.add(txtDescricao, null);
		painelCentral.add(txtCodigo, null);
		painelCentral.add(buttonBuscaCidade, null);
		painelCentral.add(txtDescCidade, null);
		painelCentral.add(labelCEP);
		painelCentral.add(txtCEP);
		painelCentral.add(bBuscaCep);
		painelCentral.add(checkComplemento);
		// Same "A" test as isBaseAlimentos: the PRP checkbox appears only for that filial type.
		if (Variaveis.tipoFilialPadrao.equals("A"))
			painelCentral.add(checkPRP);
		painelCentral.add(panelDescontoComissao);
		painelCentral.add(buttonProtocolo);

		// Null-layout holder so the tabbed pane can be positioned with bounds inside
		// painelCentral.
		final JPanel panelAbas = new JPanel(null);
		abasInferior.setPreferredSize(new Dimension(498, 318));
		abasInferior.setName("abasInferior");
		panelAbas.setBounds(new Rectangle(1, 50, 500, 500));
		abasInferior.add(panelImpressao, "Impressão");
		abasInferior.add(panelWeb, "Internet");
		abasInferior.add(panelDescontoComissao,"Comissão/Desconto");
		abasInferior.add(panelTaxas,"Taxas");
		abasInferior.add(panelSMSEmail,"Envios automáticos");
		panelAbas.add(abasInferior);
		painelCentral.add(panelAbas);

		// First entry is always "Impressora local", followed by each print service that accepts
		// Printable output; limparCampos selects index 0, which is therefore this local entry.
		comboImpressora.removeAllItems();
		final PrintService[] printService =
				PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PRINTABLE,
						null);
		comboImpressora.addItem("Impressora local");
		for (int i = 0; i < printService.length; i++) {
			comboImpressora.addItem(printService[i].getName());
		}
		// Run once the components exist so their initial enabled state follows the starting
		// status.
		controlaCampos();

		// F2 in the taxa code field triggers the same search as the button.
		textFieldCodTaxa.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonPesqTaxa.doClick();
				}
			}
		});
		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					final int row=((JTable)e.getSource()).getSelectedRow();
					// Delete acts only on a selected row. A yes counts as confirmation, as
					// in cancelar and excluir.
					if (row>=0){
					final int resp=Funcoes.mensagem(painelCentral,"Deseja remover a taxa da composição ?",
							Funcoes.MENSAGEM_PERGUNTA);
					if (resp==JOptionPane.YES_OPTION){
						// Sorted again after removal to keep the grid ordered by code.
						modeloGridTable.removeLine(row);
						ordenarTabelaTaxa();
						}
					}
				}
			}
		});

		// An empty code only clears the description label and leaves taxaVO as it was. A found
		// taxa rewrites the code field with the stored code; when none is found taxaVO becomes
		// null, which makes a later OK show "Informe a taxa.".
		textFieldCodTaxa.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					jLabelVlrDescTaxa.setText("");
					if (!Funcoes.textoVazio(textFieldCodTaxa.getText())) {
						taxaVO = (TaxaVO) serviceTaxa.getVO(Variaveis.filialPadrao, textFieldCodTaxa.getText());
						// Se existir o código digitado, colocar o código e descrição
						if (taxaVO != null) {
							textFieldCodTaxa.setText(taxaVO.getCodigo().toString());
							jLabelVlrDescTaxa.setText(taxaVO.getDescricao());
						} else {
							jLabelVlrDescTaxa.setText("Não cadastrado");
							textFieldCodTaxa.selectAll();
						}
					}
				} catch (Exception e1) {
					Funcoes.mensagem(painelCentral, "Não foi possível consultar setor.", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});
		// The two search buttons and pressioneiF2 run the same lookups.
		buttonBuscaCidade.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buscaCidade();
			}
		});
		buttonBuscaBairro.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buscaBairro();
			}
		});

		// Button and F2 both call CEP.buscarCEP, which receives the address, city and bairro
		// fields together with this form.
		bBuscaCep.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				CEP.buscarCEP(null, txtCEP, txtEndereco, txtCidade, txtDescCidade, txtCodBairro, txtDescBairro,
						Destino.this);
			}
		});

		txtCEP.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					CEP.buscarCEP(null, txtCEP, txtEndereco, txtCidade, txtDescCidade, txtCodBairro, txtDescBairro,
							Destino.this);
				}
			}
		});

		// The check runs only when focus moves to a component with the same parent as txtCEP, so
		// leaving the form area, e.g. for a toolbar button, never pulls focus back; an empty CEP
		// is never checked.
		txtCEP.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				if (!Funcoes.textoVazio(txtCEP) && e.getOppositeComponent() != null
						&& e.getOppositeComponent().getParent() == txtCEP.getParent()) {
					final boolean validaCEP = CEP.cepValido(txtCEP);
					if (!validaCEP)
						ScreenUtil.requisitarFoco(txtCEP);
				}
			}
		});

		// An empty field leaves the description unchanged. The code is placed unquoted in the SQL,
		// so anything other than digits is rejected first; e.g. "12a" shows "Não cadastrado"
		// without querying, while "12" shows "name (UF)" or "Não cadastrado". A SQLException
		// resets the form to status 1.
		txtCidade.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (txtCidade.getText().trim().length() > 0) {
					final String codigoCidade = txtCidade.getText().trim();
					if (!codigoCidade.matches("\\d+")) {
						txtDescCidade.setText("Não cadastrado");
						return;
					}
					final Statement st = Conexao.getStatement();
					if (st != null) {
						try {
							ResultSet rs =
									Conexao.executeQuery(st,
											"select cid_nome, cid_uf from cidades where fil_codigo = "
													+ Variaveis.filialPadrao + " and cid_codigo=" + codigoCidade);
							if (rs.next())
								txtDescCidade.setText(rs.getString("cid_nome") + " (" + rs.getString("cid_uf") + ")");
							else
								txtDescCidade.setText("Não cadastrado");
						} catch (SQLException sqlex) {
							Funcoes.mensagem(Destino.this, "Situação inesperada.\nMensagem apresentada:", Funcoes.MENSAGEM_INFORMACAO);
							setStatus(1);
							controlaCampos();
						}
					}
				}
			}
		});
		// Bairro codes are compared case-insensitively with upper() on both sides, using the
		// escaped text of the field; an empty code clears the description instead of querying.
		txtCodBairro.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (txtCodBairro.getText().trim().length() > 0) {
					final Statement st = Conexao.getStatement();
					if (st != null) {
						try {
							ResultSet rs =
									Conexao
											.executeQuery(st,
													"select bai_descricao from bairro where fil_codigo = "
															+ Variaveis.filialPadrao + " and upper(bai_codigo)=upper("
															+ txtCodBairro.getTextDBEscape() + ")");
							if (rs.next())
								txtDescBairro.setText(rs.getString("bai_descricao"));
							else
								txtDescBairro.setText("Não cadastrado");
						} catch (SQLException sqlex) {
							Funcoes.mensagem(Destino.this, "Situação inesperada.\nMensagem apresentada:", Funcoes.MENSAGEM_INFORMACAO);
							setStatus(1);
							controlaCampos();
						}
					}
				} else
					txtDescBairro.setText("");
			}
		});
		// Loads the destino typed in the code field when focus leaves it, filling every field and
		// the taxa grid. Nothing happens for an empty code or when no Statement is available.
		txtCodigo.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (txtCodigo.getText().trim().length() > 0) {
					final Statement st = Conexao.getStatement();
					try {
						if (st != null) {
							// Both hour columns must exist; otherwise they are left out of the
							// select and the hour fields are not touched.
							final boolean isExisteHoraSaida = DBUtil.campoExiste(st, "destino", "des_horasaida") && DBUtil.campoExiste(st, "destino", "des_horasaidasabado");
							final StringBuilder buf = new StringBuilder("select a.des_descricao, a.cid_codigo, a.des_cep, a.des_endereco, a.des_cep, ");
							buf.append(" a.des_complemento, a.des_fone, b.cid_nome, b.cid_uf, c.bai_descricao, a.bai_codigo, a.des_impressora, a.des_solicitarcomplemento, ");
							buf.append(" a.des_naoimprimir, a.des_enviarweb, a.des_protocolo, a.des_conectarweb, a.des_senhaweb, a.des_solicitarprp, a.des_comissao , a.des_descontoproducao, ");
							buf.append(" a.des_bloquearsmsexamepronto, a.des_bloquearsmsrecoleta, a.des_bloquearemailexamepronto, a.des_bloquearemailrecoleta, ");
							buf.append(" a.des_bloquearpushexamepronto, a.des_bloquearpushrecoleta, des_bloquearwhatsappexamepronto, des_bloquearwhatsapprecoleta ");
							if(isExisteHoraSaida) {
								buf.append(", a.des_horasaida, a.des_horasaidasabado ");
							}
							buf.append(" from destino a ");
							buf.append("left join cidades b on a.fil_codigo = b.fil_codigo and a.cid_codigo=b.cid_codigo ");
							buf.append(" left  join bairro c on a.fil_codigo = c.fil_codigo and upper(a.bai_codigo)=upper(c.bai_codigo) ");
							buf.append(" where a.fil_codigo = ");
							buf.append(Variaveis.filialPadrao);
							buf.append(" and upper(a.des_codigo)=upper(");
							buf.append(txtCodigo.getTextDBEscape());
							buf.append(") ");
							final ResultSet rs = Conexao.executeQuery(st, buf.toString());
							// Reads one matching row only; codes are matched case-insensitively
							// within the current filial.
							if (rs.next()) {
								// Typing an existing code while creating (status 2) turns the form
								// into editing that record (status 3), so salvar will update
								// instead of insert.
								if (getStatus() == 2)
									setStatus(3);
								txtDescricao.setText(rs.getString("des_descricao"));
								txtCidade.setText(rs.getString("cid_codigo"));
								if (!DBUtil.campoNull(rs.getString("cid_nome")))
									txtDescCidade.setText(rs.getString("cid_nome") + " (" + rs.getString("cid_uf") + ")");
								txtEndereco.setText(rs.getString("des_endereco"));
								txtComplemento.setText(rs.getString("des_complemento"));
								txtCodBairro.setText(rs.getString("bai_codigo"));
								txtDescBairro.setText(rs.getString("bai_descricao"));
								txtCEP.setText(rs.getString("des_cep"));
								txtFone.setText(rs.getString("des_fone"));
								checkWeb.setSelected(rs.getBoolean("des_enviarweb"));
								comboImpressora.setSelectedItem(rs.getString("des_impressora"));
								chkImpressao.setSelected(rs.getBoolean("des_naoimprimir"));
								checkPermitirConexao.setSelected(rs.getBoolean("des_conectarweb"));
								checkPRP.setSelected(rs.getBoolean("des_solicitarprp"));
								checkComplemento.setSelected(rs.getBoolean("des_solicitarcomplemento"));
								protocolo = rs.getString("des_protocolo");
								senhaWeb = rs.getString("des_senhaweb");
								// A NULL column leaves the field empty; otherwise the double is
								// formatted with the field's own decimal mask.
								txtComissao.setText(rs.getString("des_comissao")==null? "" : Funcoes.formataDecimal(txtComissao.getMaskDecimal(),rs.getDouble("des_comissao")));
								txtDescontoProducao.setText(rs.getString("des_descontoproducao")==null? "" : Funcoes.formataDecimal(txtDescontoProducao.getMaskDecimal(),rs.getDouble("des_descontoproducao")));
								checkBloquearEmailRecoleta.setSelected(rs.getBoolean("des_bloquearemailrecoleta"));
								checkBloquearEmailResultadoPronto.setSelected(rs.getBoolean("des_bloquearemailexamepronto"));
								checkBloquearSMSRecoleta.setSelected(rs.getBoolean("des_bloquearsmsrecoleta"));
								checkBloquearSMSResultadoPronto.setSelected(rs.getBoolean("des_bloquearsmsexamepronto"));
								checkBloquearPushRecoleta.setSelected(rs.getBoolean("des_bloquearpushrecoleta"));
								checkBloquearPushResultadoPronto.setSelected(rs.getBoolean("des_bloquearpushexamepronto"));
								checkBloquearWhatsAppResultadoPronto.setSelected(rs.getBoolean("des_bloquearwhatsappexamepronto"));
								checkBloquearWhatsAppRecoleta.setSelected(rs.getBoolean("des_bloquearwhatsapprecoleta"));

								if(isExisteHoraSaida) {
									textHoraSaida.setText(rs.getString("des_horasaida"));
									textHoraSaidaSabado.setText(rs.getString("des_horasaidasabado"));
								}

								buttonSenhaWeb.setEnabled(checkPermitirConexao.isSelected());
								// The code is locked after a successful load so the key of the
								// record being edited cannot change.
								txtCodigo.setEnabled(false);

								try {
									// Taxa links come from TaxaDestinoService; each row also
									// stores the TaxaVO at index 3 so it can be written back on
									// save. A failure here is reported but keeps the fields
									// already loaded.
									Set<TaxaDestinoBean> taxaDestinoBeans = serviceTaxaDestino.load(" where des_codigo = " + StringUtil.textoDBEscape(txtCodigo.getText()) + " and fil_codigo = " + Variaveis.filialPadrao);
									for (TaxaDestinoBean taxaDestinoBean : taxaDestinoBeans) {
										modeloGridTable.addLine(new Object[]{taxaDestinoBean.getTaxa().getCodigo(),taxaDestinoBean.getTaxa().getDescricao(), taxaDestinoBean.getAutomatica(),taxaDestinoBean.getTaxa()});
									}
									ordenarTabelaTaxa();
								} catch (Exception ex) {
									ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Erro ao buscar a lista de taxas do registro de destino.", ex.getStackTrace());
								}
							} else {
								// An unknown code only matters while editing: the form returns to
								// status 1. In status 2 the code is simply treated as new.
								if (getStatus() == 3) {
									Funcoes.mensagem(Destino.this, "Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
									setStatus(1);
									controlaCampos();
								}
							}
						}
						// The Statement is closed on the normal path; a SQLException skips this
						// and goes to the error dialog.
						if (st != null)
							st.close();
					} catch (SQLException sqlex) {
						ErrorLogger.mostraMensagem(Destino.this, sqlex.getMessage(), sqlex.getStackTrace(), "Destino");
					}
				}
			}
		});
	}

	/**
	 * Title and description change with the filial type; only "A" gets the modalidades wording.
	 */
	private void configuraTitulo() {
		final boolean isBaseAlimentos = Variaveis.tipoFilialPadrao.equals("A");
		if (isBaseAlimentos) {
			setLabelDescricao("Cadastro de modalidades da requisição");
			setLabelFormulario("Cadastro de modalidades");
		} else {
			setLabelDescricao("Cadastro de destino de exames");
			setLabelFormulario("Cadastro de destinos");
		}
		setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_destino.jpg"));
	}

	/**
	 * Opens the destino search and writes the chosen code into txtCodigo; returns false when the
	 * search returns null. The record itself is loaded later by txtCodigo's focus-lost handler.
	 */
	private boolean pesquisar() {
		final Hashtable resultado = Pesquisas.destino(getTopLevelAncestor(), false);
		final boolean retorno = resultado != null;
		if (retorno)
			txtCodigo.setText(resultado.get("des_codigo").toString());
		txtCodigo.requestFocus();
		return retorno;
	}

	@Override
	public void cancelar() {
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}

	@Override
	public void editar() {
		txtCodigo.setDocument(new TTextField().criaDocument(5, TTextField.TEXTO));
		txtCodigo.setUpperCase(true);
		limparCampos();
		if (pesquisar()) {
			setStatus(3);
			controlaCampos();
			txtCodigo.grabFocus();
		}
	}

	@Override
	public void excluir() {
		limparCampos();
		if (pesquisar()) {
			if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
				// Status goes back to 1 before the delete, so the inputs are already disabled
				// while the database work runs.
				setStatus(1);
				controlaCampos();
				try {
					final Statement statement = Conexao.getStatement();
					if (statement != null){
						Map<String, Object> chaves = new  HashMap<>();
						chaves.put("des_codigo", txtCodigo.getText());
						chaves.put("fil_codigo", Variaveis.filialPadrao);
						DestinoBean destinoBean = (DestinoBean) destinoService.getBean(chaves);
						destinoBean.setTaxaDestinoVOsModelo(getTaxaDestinoVOsModelo());
						destinoService.delete(destinoBean, destinoBean.getCodigo(), Variaveis.filialPadrao, ParametrosGerais.getCopiaDestino());

						final String[] comando = { "codigoBase", Variaveis.codigoBaseWeb, "codigoDestino", txtCodigo.getText() };
						if (Variaveis.exportarWebFilial)
							DBUtil.insereExportaWeb(statement, "destinos", "D", ParametrosGerais.getCopiaDestino(), comando);
						Conexao.arquivaSQL();
					}
				} catch (Exception ex) {
					try {
						Conexao.anulaSQL();
						Funcoes.mensagem(this, "Ocorreu uma situação inesperada ao efetuar a operação no banco de dados", JOptionPane.INFORMATION_MESSAGE);
					} catch (Exception e) {
					}
				}
			}
		}
		limparCampos();
	}

	@Override
	public void fechar() {
		if (getStatus() == 1 || Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			setVisible(false);
		}
	}

	@Override
	public void novo() {
		txtCodigo.setDocument(new TTextField().criaDocument(5, TTextField.CODIGO));
		txtCodigo.setUpperCase(true);
		limparCampos();
		setStatus(2);
		controlaCampos();
		txtCidade.setText(String.valueOf(ParametrosGerais.getCidCodigo()));
		txtCodigo.grabFocus();
	}

	@Override
	public void salvar() {
		if (validaCampos()) {
			final Statement statement = Conexao.getStatement();
			if (statement != null) {
				try {
					// A new record with no password always gets a generated one; an edited record
					// gets one only if web viewing is allowed and the user accepts the offer.
					// Other cases keep senhaWeb as it is, possibly empty.
					if (Funcoes.textoVazio(senhaWeb) && getStatus() == 2) {
						senhaWeb = Funcoes.gerarSenhaWeb();
					} else if (checkPermitirConexao.isSelected() && Funcoes.textoVazio(senhaWeb) && getStatus() == 3) {
						if (Funcoes.mensagem(this, "A senha web não foi definida, deseja gerar uma senha automática?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
							senhaWeb = Funcoes.gerarSenhaWeb();
					}
					FilialVO filial = new FilialVO();
					filial.setCodigo(Integer.valueOf(Variaveis.filialPadrao));
					Cid10VO cid10vo = new Cid10VO();
					cid10vo.setCodigo(txtCidade.getText());
					BairroVO bairroVO = new BairroVO();
					bairroVO.setCodigo(txtCodBairro.getText());
					destinoBean.setBairro(bairroVO);
					destinoBean.setCep(txtCEP.getText());
					destinoBean.setCid(cid10vo);
					destinoBean.setCodigo(txtCodigo.getText());
					// An empty commission or production discount is stored as 0; otherwise
					// limpaDecimal turns the masked text into a string that Double can parse.
					destinoBean.setComissao(Double.valueOf(!Funcoes.textoVazio(txtComissao.getText()) ? Funcoes.limpaDecimal(txtComissao.getText()):"0"));
					destinoBean.setComplemento(txtComplemento.getText());
					destinoBean.setConectarWeb(checkPermitirConexao.isSelected());
					destinoBean.setDescontoProducao(Double.parseDouble(!Funcoes.textoVazio(txtDescontoProducao.getText())? Funcoes.limpaDecimal(txtDescontoProducao.getText()):"0"));
					destinoBean.setDescricao(txtDescricao.getText());
					destinoBean.setEnderecoDestino(txtEndereco.getText());
					destinoBean.setEnviarWeb(checkWeb.isSelected());
					destinoBean.setFilial(filial);
					destinoBean.setFoneDestino(txtFone.getText());
					// An editable combo may return null when nothing is selected; that case is
					// stored as an empty printer name.
					destinoBean.setImpressoraDestino(comboImpressora.getSelectedItem() != null ? comboImpressora.getSelectedItem().toString() : "");
					destinoBean.setNaoImprimir(chkImpressao.isSelected());
					destinoBean.setProtocolo(protocolo);
					destinoBean.setSenhaWeb(senhaWeb);
					destinoBean.setSolicitarComplemento(checkComplemento.isSelected());
					destinoBean.setSolicitarPrp(checkPRP.isSelected());
					// Must come after setCodigo: getTaxaDestinoVOsModelo reads the code from this
					// same bean field for every taxa link it builds.
					destinoBean.setTaxaDestinoVOsModelo(getTaxaDestinoVOsModelo());
					destinoBean.setBloquearEmailExamePronto(checkBloquearEmailResultadoPronto.isSelected());
					destinoBean.setBloquearEmailRecoleta(checkBloquearEmailRecoleta.isSelected());
					destinoBean.setBloquearSMSExamePronto(checkBloquearSMSResultadoPronto.isSelected());
					destinoBean.setBloquearSMSRecoleta(checkBloquearSMSRecoleta.isSelected());
					destinoBean.setBloquearPushExamePronto(checkBloquearPushResultadoPronto.isSelected());
					destinoBean.setBloquearPushRecoleta(checkBloquearPushRecoleta.isSelected());
					destinoBean.setBloquearWhatsAppExamePronto(checkBloquearWhatsAppResultadoPronto.isSelected());
					destinoBean.setBloquearWhatsAppRecoleta(checkBloquearWhatsAppRecoleta.isSelected());
					// Status 2 inserts and status 3 updates; both pass the code, filial and the
					// getCopiaDestino parameter to the service.
					if (getStatus() == 2) {
						destinoService.insert(destinoBean, txtCodigo.getText(), Variaveis.filialPadrao,
								ParametrosGerais.getCopiaDestino());
					}

					if (getStatus() == 3) {
						destinoService.update(destinoBean, txtCodigo.getText(), Variaveis.filialPadrao,
								ParametrosGerais.getCopiaDestino());
					}

					Util.gravaAlteracaoDestino(statement, txtCodigo.getText());

					// Alternating key/value pairs for the web export row; the code is taken from
					// getTextDB and "ativadoDestino" is the text "true" or "false".
					final String[] comando =
							{ "codigoBase",
									Variaveis.codigoBaseWeb,
									"codigoDestino",
									txtCodigo.getTextDB(),
									"descricaoDestino",
									txtDescricao.getText(),
									"senhaDestino",
									senhaWeb,
									"ativadoDestino",
									(checkPermitirConexao.isSelected() ? "true" : "false") };
					// Export type is "I" for a new record and "A" for an edit, and is queued only
					// when Variaveis.exportarWebFilial is set.
					if (Variaveis.exportarWebFilial)
						DBUtil.insereExportaWeb(statement, "destinos", getStatus() == 2 ? "I" : "A", ParametrosGerais
								.getCopiaDestino(), comando);

					retornoParaPesquisa = txtCodigo.getText();
					// The hours are saved with a separate update, and only when both columns exist
					// in this database.
					if (DBUtil.campoExiste(statement, "destino", "des_horasaida") && DBUtil.campoExiste(statement, "destino", "des_horasaidasabado")) {
						atualizaHoraSaida(statement, destinoBean.getFilial().getCodigo().toString(), destinoBean.getCodigo(), textHoraSaida.getText(), textHoraSaidaSabado.getText());
					}
					// Reached only when every write above succeeded; any exception goes to the
					// catch, which calls Conexao.anulaSQL instead.
					Conexao.arquivaSQL();
				} catch (Exception ex) {
					try {
						Conexao.anulaSQL();
						ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Destino");
					} catch (Exception e) {
					}
				}
				limparCampos();
				setStatus(1);
				controlaCampos();
			}
		}
	}

	/**
	 * Sets both hour columns of one destino with a single update; an empty code skips the update.
	 * An empty hour appends Java's null text, producing SQL NULL: with "" and "18:00" the
	 * statement sets des_horasaida = null and des_horasaidasabado to the escaped "18:00".
	 */
	private void atualizaHoraSaida(final Statement statement, final String filialPadrao, final String codigoDestino, final String horaSaida, final String horaSaidaSabado) throws SQLException {
		if (!Funcoes.textoVazio(codigoDestino)) {
			StringBuilder buf = new StringBuilder();
			buf.append("update destino set ");
			buf.append(" des_horasaida = ").append(!Funcoes.textoVazio(horaSaida) ? StringUtil.textoDBEscape(horaSaida) : null);
			buf.append(" ,des_horasaidasabado = ").append(!Funcoes.textoVazio(horaSaidaSabado) ? StringUtil.textoDBEscape(horaSaidaSabado) : null);
			buf.append(" where fil_codigo = ").append(filialPadrao);
			buf.append("   and des_codigo = ").append(StringUtil.textoDBEscape(codigoDestino)).append(" ");

			// Runs on the Statement passed by salvar so it falls under the same arquivaSQL or
			// anulaSQL as the other writes.
			Conexao.executeUpdate(filialPadrao, statement, buf.toString());
		}
	}

	/**
	 * Every input is enabled only in status 2 or 3; the password button follows the web checkbox
	 * instead, and the taxa code field is made non-editable rather than disabled.
	 */
	private void controlaCampos() {
		txtCodigo.setEnabled(getStatus() == 3 || getStatus() == 2);
		txtDescricao.setEnabled(getStatus() == 3 || getStatus() == 2);
		txtCidade.setEnabled(getStatus() == 3 || getStatus() == 2);
		txtEndereco.setEnabled(getStatus() == 3 || getStatus() == 2);
		txtComplemento.setEnabled(getStatus() == 3 || getStatus() == 2);
		txtCodBairro.setEnabled(getStatus() == 3 || getStatus() == 2);
		txtCEP.setEnabled(getStatus() == 3 || getStatus() == 2);
		txtFone.setEnabled(getStatus() == 3 || getStatus() == 2);
		txtComissao.setEnabled(getStatus() == 3 || getStatus() == 2);
		txtDescontoProducao.setEnabled(getStatus() == 3 || getStatus() == 2);
		buttonBuscaCidade.setEnabled(getStatus() == 3 || getStatus() == 2);
		buttonBuscaBairro.setEnabled(getStatus() == 3 || getStatus() == 2);
		bBuscaCep.setEnabled(getStatus() == 3 || getStatus() == 2);
		comboImpressora.setEnabled(getStatus() == 3 || getStatus() == 2);
		chkImpressao.setEnabled(getStatus() == 3 || getStatus() == 2);
		checkWeb.setEnabled(getStatus() == 3 || getStatus() == 2);
		checkPermitirConexao.setEnabled(getStatus() == 3 || getStatus() == 2);
		checkPRP.setEnabled(getStatus() == 3 || getStatus() == 2);
		checkComplemento.setEnabled(getStatus() == 3 || getStatus() == 2);
		buttonSenhaWeb.setEnabled(checkPermitirConexao.isSelected());
		buttonProtocolo.setEnabled(getStatus() == 3 || getStatus() == 2);
		textFieldCodTaxa.setEditable(getStatus() == 3 || getStatus() == 2);
		buttonAddTaxa.setEnabled(getStatus() == 3 || getStatus() == 2);
		buttonPesqTaxa.setEnabled(getStatus() == 3 || getStatus() == 2);
		textHoraSaida.setEnabled(getStatus() == 3 || getStatus() == 2);
		checkBloquearEmailRecoleta.setEnabled(getStatus() == 3 || getStatus() == 2);
		checkBloquearEmailResultadoPronto.setEnabled(getStatus() == 3 || getStatus() == 2);
		checkBloquearSMSRecoleta.setEnabled(getStatus() == 3 || getStatus() == 2);
		checkBloquearSMSResultadoPronto.setEnabled(getStatus() == 3 || getStatus() == 2);
		checkBloquearPushRecoleta.setEnabled(getStatus() == 3 || getStatus() == 2);
		checkBloquearPushResultadoPronto.setEnabled(getStatus() == 3 || getStatus() == 2);
		checkBloquearWhatsAppResultadoPronto.setEnabled(getStatus() == 3 || getStatus() == 2);
		checkBloquearWhatsAppRecoleta.setEnabled(getStatus() == 3 || getStatus() == 2);
	}

	/**
	 * Converts the grid rows into TaxaDestinoVO objects for the service, one per row, all sharing
	 * the same FilialVO and DestinoVO. The taxa comes from index 3 and the automatic flag from
	 * column 2; an empty grid yields an empty set.
	 */
	private Set<TaxaDestinoVO> getTaxaDestinoVOsModelo(){
		final Set<TaxaDestinoVO> destinoVOs = new HashSet<>();
		final FilialVO filial = new FilialVO();
		final DestinoVO destinoVO = new DestinoVO();
		destinoVO.setCodigo(destinoBean.getCodigo());
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		for (int i = 0; i < modeloGridTable.getRowCount(); i++) {
			final TaxaDestinoVO taxaDestinoVO = new TaxaDestinoVO();
			taxaDestinoVO.setFilial(filial);
			taxaDestinoVO.setDestinoVO(destinoVO);
			taxaDestinoVO.setTaxa((TaxaVO) modeloGridTable.getValueAt(i, 3));
			taxaDestinoVO.setAutomatica((Boolean) modeloGridTable.getValueAt(i, 2));
			destinoVOs.add(taxaDestinoVO);
		}
		return destinoVOs;
	}
	/**
	 * Adds the pending taxa as a non-automatic row, then clears the selection and input, re-sorts
	 * and returns focus for the next code. Without a taxa that has a code, only a warning is
	 * shown. Duplicates are filtered earlier, in actionPerformed.
	 */
	private void addicionarTaxa() {
		if (taxaVO != null && taxaVO.getCodigo() != null) {
			modeloGridTable.addLine(new Object[]{taxaVO.getCodigo(), taxaVO.getDescricao(), false, taxaVO});
			taxaVO = null;
			jLabelVlrDescTaxa.setText("");
			textFieldCodTaxa.clear();
			ordenarTabelaTaxa();
			ScreenUtil.requisitarFoco(textFieldCodTaxa);
		} else {
			Funcoes.mensagem(getTopLevelAncestor(), "Informe a taxa.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textFieldCodTaxa);
		}
	}
	/**
	 * Sorts by the "Código" column while keeping the current sort direction, so repeated calls do
	 * not flip the order.
	 */
	private void ordenarTabelaTaxa() {
		modeloGridTable.ordenarColunaSemTrocarSentido(modeloGridTable.findColumn("Código"));
	}

	/**
	 * A cancelled search returns null, which clears taxaVO, selects the typed code and shows "Não
	 * cadastrado".
	 */
	private void pesquisarTaxa() {
		taxaVO = (TaxaVO) serviceTaxa.pesquisaVO(getTopLevelAncestor(), new TaxaVO(), "Pesquisando taxas", true);
		if(taxaVO !=null){
			textFieldCodTaxa.setText(taxaVO.getCodigo().toString());
			jLabelVlrDescTaxa.setText(taxaVO.getDescricao());
		} else{
			textFieldCodTaxa.selectAll();
			jLabelVlrDescTaxa.setText("Não cadastrado");
		}
	}
	/**
	 * Resets the inputs, in-memory protocol and password, taxa grid and pending taxa; the printer
	 * combo goes back to its first entry when the list is not empty.
	 */
	private void limparCampos() {
		textHoraSaida.clear();
		textHoraSaidaSabado.clear();
		txtCodigo.setText("");
		txtDescricao.setText("");
		txtCidade.setText("");
		txtDescCidade.setText("");
		txtEndereco.setText("");
		txtComplemento.setText("");
		txtCodBairro.setText("");
		txtDescBairro.setText("");
		txtCEP.setText("");
		txtFone.clear();
		checkComplemento.setSelected(false);
		chkImpressao.setSelected(false);
		checkPermitirConexao.setSelected(false);
		protocolo = "";
		senhaWeb = "";
		txtComissao.setText("");
		txtDescontoProducao.setText("");
		modeloGridTable.clear();
		jLabelVlrDescTaxa.setText("");
		textFieldCodTaxa.clear();
		taxaVO = new TaxaVO();
		checkBloquearEmailRecoleta.setSelected(false);
		checkBloquearEmailResultadoPronto.setSelected(false);
		checkBloquearSMSRecoleta.setSelected(false);
		checkBloquearSMSResultadoPronto.setSelected(false);
		checkBloquearPushRecoleta.setSelected(false);
		checkBloquearPushResultadoPronto.setSelected(false);
		checkBloquearWhatsAppResultadoPronto.setSelected(false);
		checkBloquearWhatsAppRecoleta.setSelected(false);

		if (comboImpressora.getItemCount() > 0) {
			comboImpressora.setSelectedIndex(0);
		}
	}

	@Override
	public boolean validaCampos() {
		if (getStatus() == 2) {
			final Statement st = Conexao.getStatement();
			try {
				ResultSet rs = null;
				try {
					rs = Conexao.executeQuery(st, "select des_codigo from destino where fil_codigo = "
							+ Variaveis.filialPadrao + " and upper(des_codigo)=upper(" + txtCodigo.getTextDBEscape().trim()
							+ ")");
					if (rs != null && !DBUtil.resultIsEmpty(rs)) {
						Funcoes.mensagem(this, "Destino já cadastrado", JOptionPane.INFORMATION_MESSAGE);
						txtCodigo.grabFocus();
						return false;
					}
				} finally {
					if (rs != null)
						rs.close();
				}
			} catch (SQLException sqlex) {
				Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:" + sqlex.getMessage(),
						JOptionPane.INFORMATION_MESSAGE);
				txtCodigo.grabFocus();
				return false;
			}
		}
		// Relies on the descriptions filled by the focus lookups: an empty description or the text
		// "Não cadastrado", compared ignoring case, counts as not informed.
		if (Funcoes.textoVazio(txtDescCidade.getText()) || Funcoes.textoVazio(txtCidade) || txtDescCidade.getText().equalsIgnoreCase("Não cadastrado")) {
			Funcoes.mensagem(this, "Informe a cidade.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(txtCidade);
			return false;
		} else if (Funcoes.textoVazio(txtDescBairro.getText()) || Funcoes.textoVazio(txtCodBairro) || txtDescBairro.getText().equalsIgnoreCase("Não cadastrado")) {
			Funcoes.mensagem(this, "Informe um bairro.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(txtCodBairro);
			return false;
		}
		if (txtCodigo.getText().trim().length() == 0) {
			Funcoes.mensagem(this, "Campo código não informado", JOptionPane.INFORMATION_MESSAGE);
			txtCodigo.grabFocus();
			return false;
		}
		if (txtDescricao.getText().trim().length() == 0) {
			Funcoes.mensagem(this, "Campo descrição não informado", JOptionPane.INFORMATION_MESSAGE);
			txtDescricao.selectAll();
			txtDescricao.grabFocus();
			return false;
		}
		if (txtCidade.getText().trim().length() == 0) {
			Funcoes.mensagem(this, "Campo cidade não informado", JOptionPane.INFORMATION_MESSAGE);
			txtCidade.selectAll();
			txtCidade.grabFocus();
			return false;
		}
		if (Funcoes.textoVazio(txtCodBairro.getText())) {
			Funcoes.mensagem(this, "Campo bairro não informado", JOptionPane.INFORMATION_MESSAGE);
			txtCodBairro.selectAll();
			txtCodBairro.grabFocus();
			return false;
		}
		if (txtCidade.getText().trim().length() > 0) {
			if (txtDescCidade.getText().equals("Não cadastrado")) {
				Funcoes.mensagem(this, "Cidade não localizada", JOptionPane.INFORMATION_MESSAGE);
				txtCidade.selectAll();
				txtCidade.grabFocus();
				return false;
			}
		}
		if (txtCodBairro.getText().trim().length() > 0) {
			if (txtDescBairro.getText().equals("Não cadastrado")) {
				Funcoes.mensagem(this, "Bairro não localizado", JOptionPane.INFORMATION_MESSAGE);
				txtCodBairro.selectAll();
				txtCodBairro.grabFocus();
				return false;
			}

		}
		// The limit is inclusive: 100.00 passes, 100.01 fails. Only values above 100 are rejected.
		if (txtComissao.getText().trim().length() > 0){
			if (Double.parseDouble(Funcoes.limpaDecimal(txtComissao.getText())) > 100.00) {
				Funcoes.mensagem(this, "Campo comissão com valor incorreto", JOptionPane.INFORMATION_MESSAGE);
				txtComissao.selectAll();
				txtComissao.grabFocus();
				return false;
			}
		}
		if (txtDescontoProducao.getText().trim().length() > 0) {
			if (Double.parseDouble(Funcoes.limpaDecimal(txtDescontoProducao.getText())) > 100.00) {
				Funcoes.mensagem(this, "Campo comissão com valor incorreto", JOptionPane.INFORMATION_MESSAGE);
				txtDescontoProducao.selectAll();
				txtDescontoProducao.grabFocus();
				return false;
			}
		}
		// An empty CEP is allowed; a filled one must pass CEP.tamanhoDoCepCorreto.
		if (!Funcoes.textoVazio(txtCEP) && !CEP.tamanhoDoCepCorreto(txtCEP)) {
			Funcoes.mensagem(this, "CEP Inválido", JOptionPane.INFORMATION_MESSAGE);
			txtCEP.grabFocus();
			return false;
		}
		return true;
	}

	/**
	 * Writes the picked city code and returns focus to the field, so its description is looked up
	 * by the focus-lost handler when the field is left.
	 */
	private void buscaCidade() {
		final Hashtable resultado = Pesquisas.cidade(getTopLevelAncestor(), true);
		if (resultado != null)
			txtCidade.setText(resultado.get("cid_codigo").toString());
		txtCidade.requestFocus();
	}

	/**
	 * Same flow as buscaCidade, for the bairro code and its description.
	 */
	private void buscaBairro() {
		final Hashtable resultado = Pesquisas.bairro(getTopLevelAncestor(), true);
		if (resultado != null)
			txtCodBairro.setText(resultado.get("bai_codigo").toString());
		txtCodBairro.requestFocus();
	}

	@Override
	public void pressioneiF2() {
		if (txtCidade.hasFocus())
			buscaCidade();
		else if (txtCodBairro.hasFocus())
			buscaBairro();
	}

	/**
	 * Static so the module code is available without building the form; defineAcessos also uses
	 * it.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0100700000");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonProtocolo)
			menu.show(painelCentral, buttonProtocolo.getX(), buttonProtocolo.getY() + buttonProtocolo.getHeight());
		else if (e.getSource() == itemAlterar)
			configurarProtocolo();
		else if (e.getSource() == itemCopiar)
			copiarProtocolo();
		else if (e.getSource() == buttonSenhaWeb)
			mostrarSenhaWeb();
		if(e.getSource().equals(buttonPesqTaxa)){
			pesquisarTaxa();
		} else if(e.getSource().equals(buttonAddTaxa)){
			// A taxa already in the grid is refused, and the input is cleared without adding
			// anything.
			if (taxaJaAdicionada()) {
				Funcoes.mensagem(getTopLevelAncestor(), "Taxa já foi informada", JOptionPane.WARNING_MESSAGE);
				jLabelVlrDescTaxa.setText("");
				textFieldCodTaxa.clear();
				ScreenUtil.requisitarFoco(textFieldCodTaxa);
				return;
			}
			addicionarTaxa();
		}
	}

	/**
	 * Compares the pending taxa's code with the TaxaVO at index 3 of each row using equals. A null
	 * or codeless pending taxa never counts as a duplicate, so addicionarTaxa then shows its own
	 * warning.
	 */
	private boolean taxaJaAdicionada() {
		for (int i = 0; i < modeloGridTable.getRowCount(); i++) {
			final TaxaVO tVO = (TaxaVO) modeloGridTable.getValueAt(i, 3);
			if (tVO != null && taxaVO != null && taxaVO.getCodigo() != null
					&& tVO.getCodigo().equals(taxaVO.getCodigo())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The dialog's owner is the top-level window, frame or dialog. A new password replaces
	 * senhaWeb only when the dialog reports that save was pressed, and it reaches the database
	 * only on the next salvar.
	 */
	private void mostrarSenhaWeb() {
		SenhaWeb senha = null;
		if (getTopLevelAncestor() instanceof JFrame)
			senha = new SenhaWeb((JFrame) getTopLevelAncestor(), true);
		else
			senha = new SenhaWeb((JDialog) getTopLevelAncestor(), true);
		senha.setSenha(senhaWeb);
		senha.setVisible(true);
		if (senha.getSalvarPressionado())
			senhaWeb = senha.getSenha();
		senha = null;
	}

	/**
	 * Copies the protocol text of another destino, chosen through the search, into the form's
	 * in-memory protocolo; an empty or missing protocol leaves the current one unchanged. It is
	 * stored only on salvar, and the Statement is closed in finally.
	 */
	private void copiarProtocolo() {
		final Hashtable resultado = Pesquisas.destino(getTopLevelAncestor(), false);
		if (resultado != null) {
			final String codigo = resultado.get("des_codigo").toString();
			final Statement st = Conexao.getStatement();
			try {
				final StringBuilder bui = new StringBuilder("select des_protocolo from destino where ");
				bui.append("fil_codigo = ").append(Variaveis.filialPadrao);
				bui.append(" and des_codigo = ").append(StringUtil.textoDBEscape(codigo));
				final ResultSet rs = Conexao.executeQuery(st, bui);
				if (rs.next() && !Funcoes.textoVazio(rs.getString("des_protocolo")))
					protocolo =  rs.getString("des_protocolo");
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(getTopLevelAncestor(), e.getMessage(), e.getStackTrace(), "Destino (645)");
			}finally {
				Conexao.fecharStatement(st);
			}
		}
	}

	/**
	 * Opens the layout editor with the current protocol. The available fields are the destino
	 * protocol fields plus the filial's questions, when there are any. Only a confirmed edit
	 * replaces protocolo, which is stored on the next salvar.
	 */
	private void configurarProtocolo() {
		Editor relatorio = null;
		if (getTopLevelAncestor() instanceof JFrame)
			relatorio = new Editor((JFrame) getTopLevelAncestor(), "Configurando protocolo", true);
		else
			relatorio = new Editor((Dialog) getTopLevelAncestor(), "Configurando protocolo", true);
		if (!Funcoes.textoVazio(protocolo))
			relatorio.setAtributos(protocolo);
		String[] perguntasFilial = RecepcaoUtil.getPerguntasFilial(Variaveis.filialPadrao);
		String[] camposBanco = Impressao.getCamposProtocoloDestino();
		if (perguntasFilial.length > 0)
			camposBanco = ArraysUtil.concatenar(camposBanco, perguntasFilial);
		relatorio.setCamposDoBanco(camposBanco);
		relatorio.setVisible(true);
		if (relatorio.ok())
			protocolo = relatorio.getAtributos();
		relatorio = null;
	}

	@Override
	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}

	@Override
	public String getCampoRetornoParaPesquisa() {
		return "des_codigo";
	}
}
