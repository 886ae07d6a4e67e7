/*
 * Swing form that inserts and edits registry entries of seven kinds: supplier, employee,
 * collector, representative, inspector, responsible person and company. The kind is fixed by the
 * constructor argument. montaTela places fields at fixed pixel coordinates and adds the rows for
 * that kind; controlaCampos enables them by the inherited status, which is 2 while inserting, 3
 * while editing and 1 after a save. Saving runs salvar, then validaCampos, then getBeanPreenchido,
 * then the EntidadeService write. Loading runs pesquisar or setBean, then preencherCampos. The
 * letter from getTipo scopes both searches and duplicate-document checks. Focus listeners look up
 * city, neighbourhood, CEP and duplicate CPF/CNPJ as the user types, while senhaWeb, entidadeAux
 * and gravou carry state between these steps.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.EntidadeBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.cadastro.EntidadeService;
import evtevex.service.cadastro.auxiliares.BairroService;
import evtevex.service.cadastro.auxiliares.CidadeService;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.ArraysUtil;
import evtevex.util.CEP;
import evtevex.util.ComponenteUtils;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.ValidaDoc;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JOptionPane;

/**
 * Cadastro de entidades
 */
public class Entidade extends FrmCadPadraoBean implements ActionListener {

	/**
	 * Kind codes 1 to 7. Besides choosing titles and layout, each is used as tipo - 1 to index
	 * auxAcessos, and getTipo maps it to the one-letter type stored on the bean.
	 */
	public static final int FORNECEDOR = 1;
	public static final int FUNCIONARIO = 2;
	public static final int COLETADOR = 3;
	public static final int REPRESENTANTE = 4;
	public static final int FISCAL = 5;
	public static final int RESPONSAVEL = 6;
	public static final int EMPRESA = 7;

	/**
	 * Permission codes checked in controlaCampos to decide whether the web-password button is
	 * shown for inspectors and responsible persons.
	 */
	private static final long ACESSO_WEB_FISCAL = 104400104;
	private static final long ACESSO_WEB_RESPONSAVEL = 104500104;

	/**
	 * Per-kind offset added to the base access codes in defineAcessos and getModuloAcesso. Its
	 * seven entries cover kinds 1 to 7; any other kind makes tipo - 1 fall outside the array and
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static long auxAcessos[] = { 0, 100000, 200000, 300000, 400000,
			500000, 600000 };

	/**
	 * Set once in the constructor and read by nearly every method to pick layout, fields sent to
	 * the bean and the type letter.
	 */
	private int tipoCadastro = FORNECEDOR;

	/**
	 * Web password held in memory between the password dialog, preencherCampos and salvar. It is
	 * reset to empty by limparCampos and only reaches the bean for FISCAL and RESPONSAVEL.
	 */
	private String senhaWeb = "";

	// auxiliares
	private String codigo = "";
	CidadeService cidadeService = new CidadeService();
	BairroService bairroService = new BairroService();

	// labels
	JLabel labelCodigo = new JLabel("Código:");
	JLabel labelPessoa = new JLabel("Pessoa:");
	JLabel labelRazao = new JLabel("Razão social:");
	JLabel labelFantasia = new JLabel("Fantasia:");
	JLabel labelCNPJ = new JLabel("CNPJ:");
	JLabel labelIE = new JLabel("Insc.Estadual:");
	JLabel labelCidade = new JLabel("Cidade:");
	JLabel labelEndereco = new JLabel("Endereço:");
	JLabel labelNumeroEndereco = new JLabel("Nr.:");
	JLabel labelComplemento = new JLabel("Complemento:");
	JLabel labelBairro = new JLabel("Bairro:");
	JLabel labelCEP = new JLabel("CEP:");
	JLabel labelFone = new JLabel("Fone:");
	JLabel labelFax = new JLabel("Fax:");
	JLabel labelEmail = new JLabel("E-mail:");
	JLabel labelSite = new JLabel("Site:");
	JLabel labelContato = new JLabel("Contato:");
	JLabel labelFoneContato = new JLabel("Fone:");
	JLabel labelDataHoraCadastro = new JLabel();
	JLabel labelCelular = new JLabel("Celular:");
	JLabel labelDataNascimento = new JLabel("Data Nasc.:");
	JLabel labelCargo = new JLabel("Cargo:");
	JLabel labelTipoFornecedor = new JLabel("Tipo:");
	JLabel labelObservacao = new JLabel("Observação:");
	JLabel labelIntegracao = new JLabel("Integração:");

	// texts
	TTextField textCodigo = new TTextField(5, TTextField.INTEIRO);
	TTextField textRazaoSocial = new TTextField(150);
	TTextField textFantasia = new TTextField(100);
	TTextField textCnpj = new TTextField(18, TTextField.CNPJ);
	TTextField textCpf = new TTextField(14, TTextField.CPF);
	TTextField textInscEstadual = new TTextField(20);
	TTextField textCodCidade = new TTextField(5, TTextField.INTEIRO);
	JButton buttonBuscaCidade = ComponenteFactory.novoJButton(this, true);
	TTextField textDescCidade = new TTextField();
	TTextField textEndereco = new TTextField(100);
	TTextField textNumeroEndereco = new TTextField(15);
	TTextField textComplemento = new TTextField(80);
	TTextField textCodBairro = new TTextField(5);
	JButton buttonBuscaBairro = ComponenteFactory.novoJButton(this, true);
	TTextField textDescBairro = new TTextField();
	TTextField textCep = new TTextField(9, TTextField.CEP);
	TTextFieldTelefone textFone = new TTextFieldTelefone(20, ParametrosGerais
			.getMascaraFone());
	TTextFieldTelefone textFax = new TTextFieldTelefone(20, ParametrosGerais
			.getMascaraFone());
	TTextField textContato = new TTextField(100);
	TTextFieldTelefone textFoneContato = new TTextFieldTelefone(20,
			ParametrosGerais.getMascaraFone());
	TTextField textEmail = new TTextField(100);
	TTextField textSite = new TTextField(100);
	TTextFieldTelefone textCelular = new TTextFieldTelefone(20,
			ParametrosGerais.getMascaraFone());
	TTextField textDataNascimento = new TTextField(10, TTextField.DATA);
	TTextField textCargo = new TTextField(80);
	TTextField textIntegracao = new TTextField(10);

	JButton buttonBuscaData = ComponenteFactory.novoJButton(this, true);
	JButton buttonSenhaWeb = ComponenteFactory.novoJButton("Senha web", this);

	JButton buttonHistoricoPesquisaFornecedor = ComponenteFactory.novoJButton("Histórico de Pesquisa", this);
	
	JButton bBuscaCep = ComponenteFactory.novoJButton(this, true);

	/**
	 * Record last returned by pesquisar. The supplier history button and existeNotaFiscalEntrada
	 * read it and do nothing, or return false, while it is null.
	 */
	EntidadeBean entidadeAux;

	// text areas
	private JTextArea txtAreaObs = new JTextArea(
			new TTextAreaDocument(1000));
	/**
	 * Created in montaTela only for FORNECEDOR and null for every other kind, which is why
	 * controlaCampos touches it only for suppliers.
	 */
	private JScrollPane scrollObs;

	// combos
	JComboBox comboPessoa = ComponenteFactory.novoJComboBox(new String[] {
			Tipos.tipoPessoa("F"), Tipos.tipoPessoa("J") }, this, null);
	JComboBox comboTipoFornecedor = ComponenteFactory.novoJComboBox(
			new String[] { "", Tipos.getTipoFornecedor("P"),
					Tipos.getTipoFornecedor("S"),
					Tipos.getTipoFornecedor("A"),
					Tipos.getTipoFornecedor("E")
					 }, this, null);
	JComboBox comboTipoLogradouro = new JComboBox<String>(
			Tipos.arrayTiposLogradouro);
	
	JCheckBox checkInativo = new JCheckBox("Inativo");
	
	/**
	 * Fields kept by limparCampos(true) when an inspector or responsible person is saved and the
	 * user chooses to register another one with the same address and contact data.
	 */
	private final Component[] naoLimpar = { textCodCidade, textDescCidade,
			textEndereco, textComplemento, textCodBairro, textDescBairro,
			textFone, textCep, textFax, textContato, textFoneContato, textEmail };
	
	/**
	 * Code of the last saved record as text, handed to a caller through getRetornoParaPesquisa
	 * together with the column name from getCampoRetornoParaPesquisa.
	 */
	private String retornoParaPesquisa = "";
	
	/**
	 * Set by salvar(boolean) only after the write succeeds. salvar() reads it to decide whether to
	 * clear the form or leave it as it is so the user can correct it.
	 */
	private boolean gravou = false;
	
	/**
	 * Instancia nova janela de Entidade
	 */
	public Entidade(int tipo) {
		this.tipoCadastro = tipo;

		// Each kind sets its titles and icon and preselects the person type: index 0 (individual)
		// for people, index 1 (legal entity) for suppliers, companies and any unlisted kind.
		switch (tipoCadastro) {
		case FUNCIONARIO:
			super.setLabelDescricao("Cadastro de funcionários");
			super.setLabelFormulario("Cadastro de funcionários");
			super.setIcone(ImagemUtils
					.carregaImagemEvtevex("cadastros/cad_funcionario.jpg"));
			comboPessoa.setSelectedIndex(0);
			break;
		case COLETADOR:
			super.setLabelDescricao("Cadastro de coletadores, captadores de amostras");
			super.setLabelFormulario("Cadastro de coletadores");
			super.setIcone(ImagemUtils
					.carregaImagemEvtevex("cadastros/cad_coletador.jpg"));
			comboPessoa.setSelectedIndex(0);
			break;
		case REPRESENTANTE:
			super.setLabelDescricao("Cadastro de representantes do laboratório");
			super.setLabelFormulario("Cadastro de representantes");
			super.setIcone(ImagemUtils
					.carregaImagemEvtevex("cadastros/cad_representante.jpg"));
			comboPessoa.setSelectedIndex(0);
			break;
		case FISCAL:
			super.setLabelDescricao("Cadastro de fiscais do solicitante");
			super.setLabelFormulario("Cadastro de fiscais");
			super.setIcone(ImagemUtils
					.carregaImagemEvtevex("cadastros/cad_fiscal.jpg"));
			comboPessoa.setSelectedIndex(0);
			break;
		case RESPONSAVEL:
			super.setLabelDescricao("Cadastro de responsáveis do solicitante");
			super.setLabelFormulario("Cadastro de responsáveis");
			super.setIcone(ImagemUtils
					.carregaImagemEvtevex("cadastros/cad_responsavel.jpg"));
			comboPessoa.setSelectedIndex(0);
			break;
		case EMPRESA:
			super.setLabelDescricao("Cadastro de empresas do laboratório");
			super.setLabelFormulario("Cadastro de empresas");
			super.setIcone(ImagemUtils
					.carregaImagemEvtevex("cadastros/cad_fornecedor.jpg"));
			comboPessoa.setSelectedIndex(1);
			break;
		default:
			super.setLabelDescricao("Cadastro de fornecedores de material, equipamentos para o laboratório");
			super.setLabelFormulario("Cadastro de fornecedores");
			super.setIcone(ImagemUtils
					.carregaImagemEvtevex("cadastros/cad_fornecedor.jpg"));
			comboPessoa.setSelectedIndex(1);
			break;
		}

		// Layout must exist before controlaCampos runs, and service must be set before any
		// listener added in montaTela can call it.
		montaTela();
		this.service = new EntidadeService();
		controlaCampos();
		
		// F2 on the CEP field runs the postal-code lookup, which fills logradouro type, street,
		// city and neighbourhood in one step.
		textCep.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					CEP.buscarCEP(comboTipoLogradouro, textCep, textEndereco, textCodCidade, textDescCidade,
							textCodBairro, textDescBairro, Entidade.this);
				}
			}
		});
		
		textCep.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				
			}

			@Override
			public void focusLost(FocusEvent e) {
				// Validation runs only when focus moves to a sibling in the same panel. Leaving
				// the window or clicking a control outside the panel does not pull focus back to
				// an invalid CEP.
				if (!Funcoes.textoVazio(textCep) && e.getOppositeComponent() != null
						&& e.getOppositeComponent().getParent() == textCep.getParent()) {
					boolean validaCEP = CEP.cepValido(textCep); 
					if (!validaCEP) {
						ScreenUtil.requisitarFoco(textCep);
					}	
				}
			}
		});
	}

	/**
	 * Monta tela Entidade de acordo com o seu tipo
	 */
	private void montaTela() {

		this.setName("Entidade");

		// Vertical shifts for the optional rows. diferenca adds 20 px for kinds that show the
		// mobile and birth-date row; diferencaBotao adds another 20 px for kinds that also show
		// the job-title row. For example, COLETADOR has 20 and 0, so the contact row sits at y 188
		// + 20 = 208. FUNCIONARIO has 20 and 20, so the Inativo box sits at 268 + 20 + 20 = 308.
		int diferenca = 0;
		int diferencaBotao = 0;
		if (tipoCadastro != FORNECEDOR && tipoCadastro != EMPRESA) {
			diferenca = 20;
		}
		if (tipoCadastro == FISCAL || tipoCadastro == FUNCIONARIO || tipoCadastro == RESPONSAVEL) {
			diferencaBotao = 20;
		}
		painelCentral.setLayout(null);

		labelRazao.setDisplayedMnemonic('o');
		labelRazao.setLabelFor(textRazaoSocial);

		labelCodigo.setBounds(new Rectangle(5, 7, 88, 20));
		labelPessoa.setBounds(190, 7, 50, 20);
		labelDataHoraCadastro.setBounds(new Rectangle(369, 7, 130, 20));

		labelRazao.setBounds(new Rectangle(5, 28, 88, 20));
		labelFantasia.setBounds(new Rectangle(5, 48, 95, 20));
		labelCNPJ.setBounds(new Rectangle(5, 68, 58, 20));
		labelIE.setBounds(new Rectangle(339, 68, 95, 20));
		labelCidade.setBounds(new Rectangle(5, 88, 54, 20));
		labelEndereco.setBounds(new Rectangle(5, 108, 80, 20));
		labelNumeroEndereco.setBounds(new Rectangle(407, 108, 50, 20));
		labelComplemento.setBounds(new Rectangle(5, 128, 96, 20));
		labelBairro.setBounds(new Rectangle(5, 148, 48, 20));
		labelCEP.setBounds(new Rectangle(342, 148, 38, 20));
		labelFone.setBounds(new Rectangle(5, 168, 48, 20));
		labelFax.setBounds(new Rectangle(344, 168, 36, 20));

		// The mobile/birth-date labels and the supplier-type/observation labels go into different
		// rows; each kind gets at most one of the two groups.
		if (tipoCadastro != FORNECEDOR && tipoCadastro != EMPRESA) {
			labelCelular.setBounds(new Rectangle(5, 188, 48, 20));
			labelDataNascimento.setBounds(new Rectangle(300, 188, 110, 20));
		} else if (tipoCadastro == FORNECEDOR) {
			labelTipoFornecedor.setBounds(new Rectangle(5, 248 + diferenca, 88,
					20));
			labelObservacao.setBounds(new Rectangle(5, 268
					+ diferenca, 88, 20));
		}
				
		labelContato.setBounds(new Rectangle(5, 188 + diferenca, 58, 20));
		labelFoneContato.setBounds(new Rectangle(335, 188 + diferenca, 58, 20));
		labelEmail.setBounds(new Rectangle(5, 208 + diferenca, 60, 20));
		labelSite.setBounds(new Rectangle(5, 228 + diferenca, 35, 20));
		// Cargo, Integração and the supplier-type label share the same y position. montaTela adds
		// only the one that belongs to the current kind to the panel.
		labelCargo.setBounds(new Rectangle(5, 248 + diferenca, 60, 20));

		labelIntegracao.setBounds(new Rectangle(5, 248 + diferenca, 80, 20));

		textCodigo.setBounds(new Rectangle(99, 7, 69, 20));
		textCodigo.setName("textCodigo");
		
		comboPessoa.setBounds(240, 7, 90, 20);
		comboPessoa.setName("comboPessoa");

		textRazaoSocial.setBounds(new Rectangle(99, 28, 400, 20));
		textRazaoSocial.setName("textRazaoSocial");
		textFantasia.setBounds(new Rectangle(99, 48, 400, 20));
		textFantasia.setName("textFantasia");

		textCnpj.setBounds(new Rectangle(99, 68, 180, 20));
		textCnpj.setName("textCnpj");

		// CPF and CNPJ fields share the same bounds, and the comboPessoa handler in
		// actionPerformed keeps only one of them visible at a time.
		textCpf.setBounds(new Rectangle(99, 68, 180, 20));
		textCpf.setName("textCpf");

		textInscEstadual.setBounds(new Rectangle(370, 68, 129, 20));
		textInscEstadual.setName("textInscEstadual");
		
		textCodCidade.setBounds(new Rectangle(99, 88, 69, 20));
		textCodCidade.setName("textCodCidade");
		
		buttonBuscaCidade.setBounds(new Rectangle(169, 88, 20, 20));
		buttonBuscaCidade.setName("buttonBuscaCidade");
		
		textDescCidade.setEditable(false);
		textDescCidade.setName("textDescCidade");
		textDescCidade.setFocusable(false);
		textDescCidade.setBounds(new Rectangle(190, 88, 309, 20));
		
		comboTipoLogradouro.setBounds(new Rectangle(99, 108, 105, 19));
		comboTipoLogradouro.setName("comboTipoLogradouro");
		
		textEndereco.setBounds(new Rectangle(205, 108, 200, 20));
		textEndereco.setName("textEndereco");

		textNumeroEndereco.setBounds(new Rectangle(430, 108, 69, 20));
		textNumeroEndereco.setName("textNumeroEndereco");

		textComplemento.setBounds(new Rectangle(99, 128, 400, 20));
		textComplemento.setName("textComplemento");

		textCodBairro.setBounds(new Rectangle(99, 148, 69, 20));
		textCodBairro.setName("textCodBairro");

		buttonBuscaBairro.setBounds(new Rectangle(169, 148, 20, 20));
		buttonBuscaBairro.setName("buttonBuscaBairro");

		// Neighbourhood description is display-only; it is filled by the lookups and read by
		// validaCampos to detect "Não cadastrado".
		textDescBairro.setBounds(new Rectangle(190, 148, 137, 20));
		textDescBairro.setName("textDescBairro");
		textDescBairro.setEnabled(false);
		textDescBairro.setEditable(false);
		textDescBairro.setFocusable(false);

		textCep.setBounds(new Rectangle(372, 148, 105, 20));
		textCep.setName("textCep");
		
		bBuscaCep.setBounds(new Rectangle(478, 148, 20, 20));
		bBuscaCep.setName("bBuscaCep");
		
		textFone.setBounds(new Rectangle(99, 168, 116, 20));
		textFone.setName("textFone");

		textFax.setBounds(new Rectangle(372, 168, 127, 20));
		textFax.setName("textFax");

		textCelular.setName("textCelular");
		textDataNascimento.setName("textDataNascimento");
		buttonBuscaData.setName("buttonBuscaData");

		if (tipoCadastro != FORNECEDOR && tipoCadastro != EMPRESA) {
			textCelular.setBounds(99, 188, 116, 20);

			textDataNascimento.setBounds(372, 188, 107, 20);
			buttonBuscaData.setBounds(479, 188, 20, 20);

		} else if (tipoCadastro == FORNECEDOR) {
			comboTipoFornecedor.setBounds(new Rectangle(99, 248
					+ diferenca, 150, 19));

			// The observation area is wrapped in a scroll pane only for suppliers. It is the sole
			// place scrollObs is created.
			scrollObs = new JScrollPane(txtAreaObs);
			scrollObs.setBounds(new Rectangle(99, 268 + diferenca, 400, 40));
		}
		
		comboTipoFornecedor.setName("comboTipoFornecedor");
		txtAreaObs.setName("txtAreaObs");
		
		textContato.setBounds(new Rectangle(99, 188 + diferenca, 230, 20));
		textContato.setName("textContato");

		textFoneContato.setBounds(new Rectangle(372, 188 + diferenca, 127, 20));
		textFoneContato.setName("textFoneContato");

		textEmail.setBounds(new Rectangle(99, 208 + diferenca, 400, 20));
		textEmail.setName("textEmail");
		
		textSite.setBounds(new Rectangle(99, 228 + diferenca, 400, 20));
		textSite.setName("textSite");

		textCargo.setBounds(new Rectangle(99, 248 + diferenca, 400, 20));
		textCargo.setName("textCargo");

		textIntegracao.setBounds(new Rectangle(99, 248 + diferenca, 100, 20));
		textIntegracao.setName("textIntegracao");
				
		// Suppliers place Inativo below the 40 px observation area (y 268 to 308). Other kinds
		// place it at 268 plus the row shifts.
		if (tipoCadastro == FORNECEDOR) {
			checkInativo.setBounds(new Rectangle(99, 308 + diferenca	+ diferencaBotao, 200, 20));
		} else {
			checkInativo.setBounds(new Rectangle(99, 268 + diferenca	+ diferencaBotao, 200, 20));
		}
		
		buttonHistoricoPesquisaFornecedor.setName("buttonHistoricoPesquisaFornecedor");
		// For suppliers both shifts are 0, so the history button ends at y 308 on the same row as
		// Inativo, to its right.
		buttonHistoricoPesquisaFornecedor.setBounds(new Rectangle(299, 308 + diferenca + diferencaBotao, 200, 20));
		
		buttonHistoricoPesquisaFornecedor.setMnemonic('h');
		
		buttonSenhaWeb.setName("buttonSenhaWeb");
		// For FISCAL and RESPONSAVEL both shifts are 20, so the button sits at y 288, one row
		// below the job-title field at 268.
		buttonSenhaWeb.setBounds(new Rectangle(379, 248 + diferenca
				+ diferencaBotao, 120, 20));
		buttonSenhaWeb.setMnemonic('w');

		
		painelCentral.add(labelDataHoraCadastro);
		painelCentral.add(labelCodigo);
		painelCentral.add(labelPessoa);
		painelCentral.add(labelRazao);
		painelCentral.add(labelFantasia);
		painelCentral.add(labelCNPJ);
		painelCentral.add(labelIE);
		painelCentral.add(labelCidade);
		painelCentral.add(labelEndereco);
		painelCentral.add(labelComplemento);
		painelCentral.add(labelBairro);
		painelCentral.add(labelCEP);
		painelCentral.add(labelFone);
		painelCentral.add(labelFax);
		painelCentral.add(labelEmail);
		painelCentral.add(labelSite);
		painelCentral.add(labelContato);
		painelCentral.add(textCodigo);
		painelCentral.add(comboPessoa);
		painelCentral.add(textRazaoSocial);
		painelCentral.add(textFantasia);
		painelCentral.add(textCnpj);
		painelCentral.add(textCpf);
		painelCentral.add(textInscEstadual);
		painelCentral.add(textCodCidade);
		painelCentral.add(buttonBuscaCidade);
		painelCentral.add(textDescCidade);
		painelCentral.add(comboTipoLogradouro);
		painelCentral.add(textEndereco);
		painelCentral.add(labelNumeroEndereco);
		painelCentral.add(textNumeroEndereco);
		painelCentral.add(textComplemento);
		painelCentral.add(textCodBairro);
		painelCentral.add(buttonBuscaBairro);
		painelCentral.add(bBuscaCep);
		painelCentral.add(textDescBairro);
		painelCentral.add(textCep);
		painelCentral.add(textFone);
		painelCentral.add(textFax);
		painelCentral.add(textContato);
		painelCentral.add(textEmail);
		painelCentral.add(textSite);
		
		
		// Only components added here are on screen. Fields created but not added for the current
		// kind keep their bounds but stay invisible to the user.
		if (tipoCadastro == FORNECEDOR) {
			painelCentral.add(labelTipoFornecedor);
			painelCentral.add(comboTipoFornecedor);
			painelCentral.add(labelObservacao);
			painelCentral.add(scrollObs);
			painelCentral.add(buttonHistoricoPesquisaFornecedor);
		}
				
		painelCentral.add(textFoneContato);
		painelCentral.add(labelFoneContato);

		
		if (tipoCadastro == FISCAL || tipoCadastro == RESPONSAVEL) {
			painelCentral.add(buttonSenhaWeb);
		}
		if (tipoCadastro != FORNECEDOR && tipoCadastro != EMPRESA) {
			painelCentral.add(labelCelular);
			painelCentral.add(labelDataNascimento);
			painelCentral.add(textCelular);
			painelCentral.add(textDataNascimento);
			painelCentral.add(buttonBuscaData);
		}

		if (tipoCadastro == FISCAL || tipoCadastro == FUNCIONARIO || tipoCadastro == RESPONSAVEL) {
			painelCentral.add(labelCargo);
			painelCentral.add(textCargo);
		}

		if (tipoCadastro == EMPRESA) {
			painelCentral.add(labelIntegracao);
			painelCentral.add(textIntegracao);
		}
		
		painelCentral.add(checkInativo);
		
		ComponenteUtils.novaMascaraTelefone(ParametrosGerais.getMascaraFone(), textFone, textFax,
				textFoneContato, textCelular);

		labelDataHoraCadastro.setBorder(BorderFactory.createTitledBorder(""));
		// General upper-case setting applies to all fields first. E-mail and site are then
		// switched back to mixed case, while the neighbourhood code is always upper case.
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
		textEmail.setUpperCase(false);
		textSite.setUpperCase(false);

		textCodBairro.setUpperCase(true);
		
		txtAreaObs.setWrapStyleWord(true);
		txtAreaObs.setLineWrap(true);
		
		txtAreaObs.setWrapStyleWord(true);
		txtAreaObs.setLineWrap(true);
		ScreenUtil.montaSaidaTextArea(txtAreaObs);
		
		// A lookup does not run when focus goes to a button, so clicking the search button next to
		// the field opens the search dialog instead of looking up the half-typed code.
		textCodCidade.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent evt) {
				if (!(evt.getOppositeComponent() instanceof JButton)) {
					try {
						// On an unknown code the description becomes "Não cadastrado", which
						// validaCampos later rejects.
						buscaDadosCidade();
					} catch (Exception e) {
						ErrorLogger.mostraMensagem(Entidade.this, e.getMessage(), e.getStackTrace(), "Entidade (229)");
					}
				}
			}
		});
		
		textCodBairro.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent evt) {
				if (!(evt.getOppositeComponent() instanceof JButton)) {
					try {
						buscaDadosBairro();
					} catch (Exception e) {
						ErrorLogger.mostraMensagem(Entidade.this, e.getMessage(), e.getStackTrace(), "Entidade (239)");
					}
				}
			}
		});
		
		textRazaoSocial.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent evt) {
				// Trade name is copied from the company name only when it is still empty, then
				// selected so typing replaces it.
				if (Funcoes.textoVazio(textFantasia.getText()) && !Funcoes.textoVazio(textRazaoSocial.getText())) {
					textFantasia.setText(textRazaoSocial.getText());
					textFantasia.selectAll();
				}
			}
		});
	     
		textCnpj.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent evt) {
				// Duplicate check runs only while inserting (status 2) and only for a document
				// that passes ValidaDoc. The search is limited to the default branch and the
				// current type letter, so the same CNPJ can exist under another kind.
				if (getStatus() == 2 && !Funcoes.textoVazio(textCnpj.getText())
						&& ValidaDoc.checkDoc(textCnpj.getText(), 7)) {
					EntidadeBean bean = ((EntidadeService) service).localizarPeloDocumento(
							Variaveis.filialPadrao, textCnpj.getText(), getTipo());
					if (bean != null) {
						int opcao = Funcoes.mensagem(Entidade.this, "CNPJ já cadastrado com o código " + String.valueOf(bean.getCodigo()) + "\n(" 
								+ bean.getFantasia() + ")" + "\nDeseja alterar o CNPJ digitado?" + "\nClique [Sim] para alterar o CNPJ e clique [Não] "
								+ "para localizar o CNPJ já cadastrado", Funcoes.MENSAGEM_PERGUNTA);
						// The typed CNPJ is cleared on either answer. NO_OPTION ([Não]) discards
						// the new record and opens the existing one in edit mode (status 3). Any
						// other answer returns focus so another CNPJ can be typed.
						textCnpj.clear();
						if (opcao == JOptionPane.NO_OPTION) {
							limparCampos();
							setStatus(3);
							controlaCampos();
							preencherCampos(bean);
						} else {
							ScreenUtil.requisitarFoco(textCnpj);
						}
					}
				}
			}
		});
		
		textCpf.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent evt) {
				// Same duplicate flow as the CNPJ listener, applied to the CPF field of
				// individuals.
				if (Entidade.this.getStatus() == 2 && !Funcoes.textoVazio(textCpf.getText())
						&& ValidaDoc.checkDoc(textCpf.getText(), 8)) {
					EntidadeBean bean = ((EntidadeService) service).localizarPeloDocumento(
							Variaveis.filialPadrao, textCpf.getText(), getTipo());
					if (bean != null) {
						int opcao = Funcoes.mensagem(Entidade.this, "CPF já cadastrado com o código " + String.valueOf(bean.getCodigo()) + "\n(" 
								+ bean.getFantasia() + ")" + "\nDeseja alterar o CPF digitado?" + "\nClique [Sim] para alterar o CPF e clique [Não] "
								+ "para localizar o CPF já cadastrado", Funcoes.MENSAGEM_PERGUNTA);
						textCpf.clear();
						if (opcao == JOptionPane.NO_OPTION) {
							limparCampos();
							setStatus(3);
							controlaCampos();
							preencherCampos(bean);
						} else {
							ScreenUtil.requisitarFoco(textCpf);
						}
					}
				}
			}
		});
	}

	@Override
	public void salvar() {
		// Every new record (status 2) with no web password gets one generated, whatever the type.
		// getBeanPreenchido only stores it for FISCAL and RESPONSAVEL. On edits (status 3) the
		// user is asked first, and YES_OPTION ([Sim]) generates it.
		if (Funcoes.textoVazio(senhaWeb) && getStatus() == 2) {
			senhaWeb = Funcoes.gerarSenhaWeb();
		} else if ((tipoCadastro == FISCAL || tipoCadastro == RESPONSAVEL)
				&& Funcoes.textoVazio(senhaWeb)
				&& getStatus() == 3
				&& Funcoes
						.mensagem(
								this,
								"A senha web não foi definida, deseja gerar uma senha automática?",
								Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			senhaWeb = Funcoes.gerarSenhaWeb();
		}

		// salvar(false) leaves the form filled so this method can decide how to clear it
		// afterwards.
		if (validaCampos()) {
			salvar(false);
			if (!gravou) {
				return;
			}
			boolean continuarCadastrando = false;
			// The offer to reuse data is made only after an insert of an inspector or responsible
			// person. limparCampos(true) keeps the naoLimpar fields and the status stays 2, so the
			// next save is another insert. senhaWeb is emptied, so that insert gets a fresh
			// password.
			if (getStatus() == 2) {
				if (tipoCadastro == FISCAL || tipoCadastro == RESPONSAVEL) {
					continuarCadastrando = Funcoes.mensagem(this, "Deseja adicionar um novo cadastro utilizando os dados anteriores?",
							Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION;	
				}
			}
			if (continuarCadastrando) {
				limparCampos(true);
				controlaCampos();
				ScreenUtil.requisitarFoco(textRazaoSocial);
			} else {
				limparCampos();
				setStatus(1);
				controlaCampos();
			}
		}
	}
	
	@Override
	public void salvar(boolean limparCampos) {
		// Reset first so any validation failure, null bean or exception leaves gravou false for
		// salvar().
		gravou = false;
		if (validaCampos()) {
			AbstractThreadBean bean = getBeanPreenchido();
			if (bean != null) {
				try {
					// The operation flag is 0 for an insert (status 2) and 1 otherwise. The record
					// is also copied to the branches listed by getCopiaFiliais.
					service.gravaAutoCopiaSemCommit(bean, getStatus() == 2 ? 0 : 1,
							Variaveis.filialPadrao, getCopiaFiliais());
					retornoParaPesquisa = ((EntidadeBean) bean).getCodigo().toString();
					Conexao.arquivaSQL();
					gravou = true;
					if (limparCampos) {
						limparCampos();
						setStatus(1);
						controlaCampos();
					}
				} catch (Exception e) {
					// Any exception from the write or the steps after it is only shown to the
					// user; the form keeps its data and gravou stays false.
					ErrorLogger.mostraMensagem(getTopLevelAncestor(), e.getMessage(), e.getStackTrace(), "FrmCadPadraoBean:86");
				}
			}
		}
	}

	@Override
	protected void controlaCampos() {
		// Registration timestamp is shown only while editing, since preencherCampos fills it from
		// a stored record.
		labelDataHoraCadastro.setVisible(getStatus() == 3);
		// Only TTextField children of the panel are toggled here. Combos, buttons and the
		// observation area are handled one by one below.
		for (Component c : painelCentral.getComponents()) {
			if (c instanceof TTextField) {
				((TTextField) c).setEnabled(getStatus() == 3 || getStatus() == 2);
			}
		}

		comboPessoa.setEnabled(getStatus() == 3 || getStatus() == 2);
		comboTipoLogradouro.setEnabled(getStatus() == 3 || getStatus() == 2);

		if (tipoCadastro == FORNECEDOR) {
			comboTipoFornecedor.setEnabled(getStatus() == 3 || getStatus() == 2);
			txtAreaObs.setEnabled(getStatus() == 3 || getStatus() == 2);
			scrollObs.setEnabled(getStatus() == 3 || getStatus() == 2);
		}

		buttonBuscaBairro.setEnabled(getStatus() == 3 || getStatus() == 2);
		bBuscaCep.setEnabled(getStatus() == 3 || getStatus() == 2);
		buttonBuscaCidade.setEnabled(getStatus() == 3 || getStatus() == 2);
		
		buttonSenhaWeb.setEnabled(getStatus() == 3 || getStatus() == 2);
		buttonBuscaData.setEnabled(getStatus() == 3 || getStatus() == 2);
		
		// History is available only while editing a searched supplier that has entry invoices.
		// This issues a query on every call while entidadeAux is set.
		buttonHistoricoPesquisaFornecedor.setEnabled(existeNotaFiscalEntrada() && getStatus() == 3);
		
		textCodigo.setEnabled(false);
		// Inativo can only be changed on existing records; new ones start active because
		// limparCampos unchecks it.
		checkInativo.setEnabled(getStatus() == 3);
		
		buttonSenhaWeb.setVisible((tipoCadastro == FISCAL && Acesso.getAcesso(ACESSO_WEB_FISCAL))
				|| (tipoCadastro == RESPONSAVEL && Acesso.getAcesso(ACESSO_WEB_RESPONSAVEL)));
	}

	@Override
	protected AbstractThreadBean getBeanPreenchido() {
		EntidadeBean bean = new EntidadeBean();

		FilialVO filial = new FilialVO();
		// Default branch is kept as text and must parse as an integer here.
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

		if (getStatus() == 3) {
			// Code is parsed only when editing. New records leave it unset for the service to
			// assign.
			bean.setCodigo(Integer.parseInt(textCodigo.getText()));
		}
		BairroVO bairro = new BairroVO();
		bairro.setCodigo(textCodBairro.getText());
		CidadeVO cidade = new CidadeVO();
		// parseInt relies on validaCampos having already rejected an empty city code before this
		// method is reached.
		cidade.setCodigo(Integer.parseInt(textCodCidade.getText()));

		bean.setFilial(filial);
		bean.setBairro(bairro);
		bean.setCidade(cidade);
		
		bean.setCep(textCep.getText());
		if (getStatus() == 3) {
			bean.setCodigo(Integer.parseInt(textCodigo.getText()));
		}
		bean.setComplemento(textComplemento.getText());

		// Whichever document field is visible supplies cpfCnpj, so the person-type combo decides
		// between CPF and CNPJ.
		if (textCnpj.isVisible()) {
			bean.setCpfCnpj(textCnpj.getText());
		} else {
			bean.setCpfCnpj(textCpf.getText());
		}

		bean.setEmail(textEmail.getText());
		bean.setEndereco(textEndereco.getText());
		bean.setNumeroEndereco(textNumeroEndereco.getText());
		// Combo shows the description; Tipos.tipoLogradouro converts it to the stored code, and
		// preencherCampos converts it back with tipoLogradouroDescricao.
		bean.setTipoLogradrouroEndereco(Tipos.tipoLogradouro(comboTipoLogradouro.getSelectedItem().toString()));
		
		bean.setFantasia(textFantasia.getText());
		bean.setFax(textFax.getText());
		bean.setFone(textFone.getText());
		bean.setFoneContato(textFoneContato.getText());
		bean.setNomeContato(textContato.getText());
		bean.setRazaoSocial(textRazaoSocial.getText());
		bean.setRgIE(textInscEstadual.getText());
		bean.setSite(textSite.getText());
		bean.setTipo(getTipo());
		// Stored as "F" when the combo shows the individual description and "J" otherwise.
		bean.setTipoPessoa(comboPessoa.getSelectedItem().toString().equals(
				Tipos.tipoPessoa("F")) ? "F" : "J");

		if (tipoCadastro == FISCAL || tipoCadastro == RESPONSAVEL) {
			if (senhaWeb == null)
				senhaWeb = "";
			bean.setSenhaWeb(senhaWeb);
		}

		if (tipoCadastro != FORNECEDOR && tipoCadastro != EMPRESA) {
			// An invalid or empty birth date is saved as null instead of failing; validaCampos has
			// already rejected a non-empty invalid date.
			bean.setDataNascimento(Funcoes.verificaData(textDataNascimento.getText()) ? 
					Funcoes.stringToDate(textDataNascimento.getText()) : null);
			bean.setCelular(textCelular.getText());
		}

		if (tipoCadastro == FORNECEDOR) {
			bean.setTipoFornecedor(Tipos.tipoFornecedor(comboTipoFornecedor
					.getSelectedItem().toString()));
			
			bean.setObservacao(txtAreaObs.getText());
			ScreenUtil.posicionaTextoTopo(txtAreaObs);
		}

		if (tipoCadastro == FISCAL || tipoCadastro == FUNCIONARIO || tipoCadastro == RESPONSAVEL) {
			bean.setCargo(textCargo.getText());
		}

		if (tipoCadastro == EMPRESA) {
			// Integration code is wrapped in a soc tag, e.g. "123" becomes "<soc>123</soc>";
			// preencherCampos reads it back with StringUtil.getValor(..., "soc").
			bean.setIntegracao("<soc>" + textIntegracao.getText() + "</soc>");
		}
		
		// Registration timestamp is set only on insert, so edits keep the stored value.
		if (getStatus() == 2) {
			bean.setDataHoraCadastro(new Date());
		}
		
		bean.setInativo(checkInativo.isSelected());
		
		return bean;
	}

	@Override
	protected String getCopiaFiliais() {
		return ParametrosGerais.getCopiaEntidade();
	}

	@Override
	protected void limparCampos() {
		limparCampos(false);
	}
	
	/**
	 * Limpa os campos; ao continuar cadastrando, mantém os campos de naoLimpar
	 */
	protected void limparCampos(boolean cadastrando) {

		for (Component c : painelCentral.getComponents()) {
			if (c instanceof TTextField) {
				// With cadastrando false every text field is cleared, including the code. With
				// true, fields listed in naoLimpar are kept.
				if (!cadastrando || cadastrando && !ArraysUtil.contem(naoLimpar, c)) {
					((TTextField) c).clear();
				}
			}
		}

		// These are reset in both modes; the person and logradouro combos keep their selection.
		txtAreaObs.setText("");
		comboTipoFornecedor.setSelectedIndex(0);
		senhaWeb = "";
		checkInativo.setSelected(false);
	}

	@Override
	protected AbstractThreadBean pesquisar() {

		try {
			// Search dialog is titled with the kind, e.g. "Pesquisando Fiscal", and filtered by
			// both the kind number and its type letter.
			AbstractThreadVO vo = ((EntidadeService) service).pesquisaVO(
					getTopLevelAncestor(), new EntidadeVO(),
					"Pesquisando " + getDescricaoTipoTela(), tipoCadastro,
					getTipo(), false, true);
			
			// A null VO means the dialog was cancelled; null is returned and entidadeAux keeps its
			// previous value.
			if (vo == null) {
				return null;
			}
			
			EntidadeBean entidadeBean = (EntidadeBean) service.voToBean((EntidadeVO) vo, EntidadeBean.class);
			entidadeAux = entidadeBean;
			return entidadeBean;

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Entidade:95");
		}
		return null;
	}

	/**
	 * Código do tipo de entidade conforme o tipo de cadastro
	 * 
	 * @return String
	 */
	private String getTipo() {
		return tipoCadastro == FORNECEDOR ? "F"
				: tipoCadastro == FUNCIONARIO ? "U"
						: tipoCadastro == COLETADOR ? "C"
								: tipoCadastro == FISCAL ? "I"
										: tipoCadastro == RESPONSAVEL ? "P"
												: tipoCadastro == EMPRESA ? "E" : "R";
	}

	/**
	 * Entry point for other screens to open a given record in a given status; a null bean leaves
	 * the form untouched.
	 */
	public void setBean(int status, EntidadeBean bean) {
		if (bean != null) {
			setStatus(status);
			controlaCampos();
			preencherCampos(bean);
		}
	}

	@Override
	protected void preencherCampos(AbstractThreadBean bean) {
		EntidadeBean entidadeBean = (EntidadeBean) bean;

		if (entidadeBean.getCodigo() != null) {
			textCodigo.setText(Integer.toString(entidadeBean.getCodigo()));
		}
		
		// Keeps the loaded code as text in the codigo field.
		codigo = textCodigo.getText();

		if (entidadeBean.getBairro() != null) {
			textCodBairro.setText(entidadeBean.getBairro().getCodigo());
			textDescBairro.setText(entidadeBean.getBairro().getDescricao());
		}
		if (entidadeBean.getCidade() != null) {
			textCodCidade.setText(String.valueOf(entidadeBean.getCidade()
					.getCodigo()));
			// City is shown as name plus state, e.g. "Campinas (SP)", the same format the city
			// lookups write.
			textDescCidade.setText(entidadeBean.getCidade().getNome() + " ("
					+ entidadeBean.getCidade().getUf() + ")");
		}

		textCep.setText(entidadeBean.getCep());
		textComplemento.setText(entidadeBean.getComplemento());
		// The person type is set before the document text. The combo's action handler clears both
		// document fields and swaps which one is visible, so the document is then written into
		// whichever field is now shown.
		comboPessoa.setSelectedItem(Tipos.tipoPessoa(entidadeBean.getTipoPessoa()));

		if (textCnpj.isVisible()) {
			textCnpj.setText(entidadeBean.getCpfCnpj());
		} else {
			textCpf.setText(entidadeBean.getCpfCnpj());
		}

		textEmail.setText(entidadeBean.getEmail());
		textEndereco.setText(entidadeBean.getEndereco());
		textNumeroEndereco.setText(entidadeBean.getNumeroEndereco());
		comboTipoLogradouro.setSelectedItem(Tipos.tipoLogradouroDescricao(entidadeBean.getTipoLogradrouroEndereco()));
		
		textFantasia.setText(entidadeBean.getFantasia());
		textFax.setText(entidadeBean.getFax());
		textFone.setText(entidadeBean.getFone());
		textFoneContato.setText(entidadeBean.getFoneContato());
		textContato.setText(entidadeBean.getNomeContato());
		textRazaoSocial.setText(entidadeBean.getRazaoSocial());
		textInscEstadual.setText(entidadeBean.getRgIE());
		textSite.setText(entidadeBean.getSite());

		textCargo.setText(entidadeBean.getCargo());

		if (tipoCadastro == EMPRESA && entidadeBean.getIntegracao() != null) {
			textIntegracao.setText(StringUtil.getValor(entidadeBean
					.getIntegracao(), "soc"));
		}

		labelDataHoraCadastro.setText(Funcoes.formataData(
				"dd/MM/yyyy HH:mm", entidadeBean.getDataHoraCadastro()));
		
		if (tipoCadastro != FORNECEDOR && tipoCadastro != EMPRESA) {
			textCelular.setText(entidadeBean.getCelular());
			textDataNascimento.setText(entidadeBean.getDataNascimento() != null ? 
					Funcoes.formataData(entidadeBean.getDataNascimento()) : "");
		}

		if (tipoCadastro == FORNECEDOR) {
			comboTipoFornecedor.setSelectedItem(Tipos
					.getTipoFornecedor(entidadeBean.getTipoFornecedor()));

			txtAreaObs.setText(entidadeBean.getObservacao());
		}

		// Taking the stored password lets salvar skip generating a new one when the record already
		// has it.
		senhaWeb = entidadeBean.getSenhaWeb();

		checkInativo.setSelected(entidadeBean.getInativo());
		
		// Focus goes to the person-type combo when it is shown, otherwise to the company name.
		if (comboPessoa.isVisible()) {
			comboPessoa.grabFocus();
		} else {
			textRazaoSocial.grabFocus();
		}
	}

	@Override
	public boolean validaCampos() {
		// Checks run in screen order and stop at the first failure, which shows a warning and
		// moves focus to the offending field. Empty CPF, CNPJ, birth date and CEP pass; only
		// non-empty values are validated.
		if (Funcoes.textoVazio(textRazaoSocial.getText())) {
			Funcoes.mensagem(this, "Campo razão social não informado", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textRazaoSocial);			
			return false;
		}
		if (Funcoes.textoVazio(textFantasia.getText())) {
			Funcoes.mensagem(this, "Campo fantasia não informado", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textFantasia);
			return false;
		}
		// Only the document field matching the chosen person type is checked.
		if (comboPessoa.getSelectedItem().toString().equals(Tipos.tipoPessoa("F"))
				&& !Funcoes.textoVazio(textCpf.getText()) && !ValidaDoc.checkDoc(textCpf.getText(), 8)) {
			Funcoes.mensagem(this, "Campo CPF inválido", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textCpf);
			return false;
		}
		if (comboPessoa.getSelectedItem().toString().equals(Tipos.tipoPessoa("J"))
				&& !Funcoes.textoVazio(textCnpj.getText()) && !ValidaDoc.checkDoc(textCnpj.getText(), ValidaDoc.CNPJ)) {
			Funcoes.mensagem(this, "Campo CNPJ inválido", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textCnpj);
			return false;
		}
		// "Não cadastrado" is the marker written by buscaDadosCidade for an unknown code, so a
		// typed but missing city is reported before the empty check.
		if (!Funcoes.textoVazio(textCodCidade.getText())
				&& textDescCidade.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Cidade não localizada", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textCodCidade);
			return false;
		}
		if (Funcoes.textoVazio(textCodCidade.getText())) {
			Funcoes.mensagem(this, "Campo cidade não informado", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textCodCidade);
			return false;
		}
		// Same marker check for the neighbourhood, written by buscaDadosBairro.
		if (!Funcoes.textoVazio(textCodBairro.getText())
				&& textDescBairro.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Bairro não localizado", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textCodBairro);
			return false;
		}
		if (Funcoes.textoVazio(textCodBairro.getText())) {
			Funcoes.mensagem(this, "Campo bairro não informado", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textCodBairro);
			return false;
		}

		if (!Funcoes.textoVazio(textDataNascimento.getText()) && !Funcoes.verificaData(textDataNascimento.getText())) {
			Funcoes.mensagem(this, "Campo data de nascimento incorreto", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textDataNascimento);
			return false;
		}
		
		if (!Funcoes.textoVazio(textCep) && !CEP.tamanhoDoCepCorreto(textCep)) {
			Funcoes.mensagem(this, "CEP Inválido", Funcoes.MENSAGEM_ERRO);
			textCep.grabFocus();
			return false;
		}

		return true;
	}

	/**
	 * Singular name of the kind, used only in the search dialog title.
	 */
	private String getDescricaoTipoTela() {
		String retorno = "";
		switch (tipoCadastro) {
		case FUNCIONARIO:
			retorno = "Funcionário";
			break;
		case COLETADOR:
			retorno = "Coletador";
			break;
		case REPRESENTANTE:
			retorno = "Representante";
			break;
		case FISCAL:
			retorno = "Fiscal";
			break;
		case RESPONSAVEL:
			retorno = "Responsável";
			break;
			case EMPRESA:
				retorno = "Empresa";
				break;
		default:
			retorno = "Fornecedor";
			break;

		}
		return retorno;
	}

	@Override
	public void defineAcessos() {
		int tipo = tipoCadastro;
		// Codes are the kind's offset plus a fixed base. For COLETADOR (3), auxAcessos[2] =
		// 200000, so insert is 104200101, edit 104200102, delete 104200103 and module access
		// 104200100.
		long inserir = auxAcessos[tipo - 1] + 104000101;
		long editar = auxAcessos[tipo - 1] + 104000102;
		long excluir = auxAcessos[tipo - 1] + 104000103;
		this.setModuloAcesso(getModuloAcesso(tipo));
		this.setModuloInsere(inserir);
		this.setModuloEdita(editar);
		this.setModuloApaga(excluir);
	}

	/**
	 * Static so other code can get a kind's module access code without opening the form.
	 */
	public static long getModuloAcesso(int tipo) {
		return auxAcessos[tipo - 1] + 104000100;
	}

	@Override
	public void novo() {
		super.novo();
		if (comboPessoa.isVisible()) {
			ScreenUtil.requisitarFoco(comboPessoa);
		} else {
			ScreenUtil.requisitarFoco(textRazaoSocial);
		}
	}

	@Override
	public void editar() {
		super.editar();
		if (textRazaoSocial.isEnabled()) {
			ScreenUtil.requisitarFoco(textRazaoSocial);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonBuscaBairro) {
			buscaBairro();
		} else if (e.getSource() == buttonBuscaCidade) {
			buscaCidade();
		} else if (e.getSource() == buttonBuscaData) {
			Funcoes.mostraData(textDataNascimento, buttonBuscaData, painelCentral, true);
		} else if (e.getSource() == buttonSenhaWeb) {
			senhaWeb();	
		} else if (e.getSource() == bBuscaCep) {
			// The lookup may move focus while filling fields, so focus is returned to the CEP
			// field afterwards.
			CEP.buscarCEP(comboTipoLogradouro, textCep, textEndereco, textCodCidade, textDescCidade, textCodBairro,
					textDescBairro, this);
			ScreenUtil.requisitarFoco(textCep);
		} else if (e.getSource() == comboPessoa) {
			// Both documents are cleared on every person-type change, so a CNPJ never stays in a
			// hidden field and gets saved as a CPF. The labels switch between CPF/RG and CNPJ/IE.
			textCnpj.clear();
			textCpf.clear();
			if (comboPessoa.getSelectedItem().toString().equals(Tipos.tipoPessoa("F"))) {
				labelCNPJ.setText("CPF:");
				labelIE.setText("RG:");
				textCpf.setVisible(true);
				textCnpj.setVisible(false);
			} else {
				labelCNPJ.setText("CNPJ:");
				labelIE.setText("IE:");
				textCpf.setVisible(false);
				textCnpj.setVisible(true);
			}
		} else if (e.getSource() == buttonHistoricoPesquisaFornecedor) {
			mostraHistoricoPesquisaFornecedor();
		}
	}

	private void mostraHistoricoPesquisaFornecedor() {
		if (entidadeAux == null) return;
		VisualizarPesquisaFornecedor visualizaHistorico = new VisualizarPesquisaFornecedor(Laboratorio.getInstancia(),
				entidadeAux);
		visualizaHistorico.setVisible(true);
	}
	
	private boolean existeNotaFiscalEntrada() {
		if (entidadeAux == null) return false;
		// A lookup error is shown and the method returns false, which keeps the history button
		// disabled.
		NotaFiscalService serviceNota = new NotaFiscalService();
		ArrayList<Object[]> listaNotas = null;
		try {
			listaNotas = serviceNota.buscaNotasFiscaisCadastroFornecedor(Variaveis.filialPadrao,
						entidadeAux.getCodigo().toString(), entidadeAux.getTipo(), 
						Conexao.getStatement(), false);
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar notas fiscais do fornecedor." 
					+ e.getMessage(), e.getStackTrace());
		}
		return listaNotas != null && listaNotas.size() > 0;
	}
	
	private void senhaWeb() {
		// A missing password is generated before the dialog opens, so the dialog always shows a
		// value. The field changes only when the user presses save; it reaches the database on the
		// next salvar. If no dialog instance is returned, the current password is only displayed.
		SenhaWeb senha = SenhaWeb
				.novaInstancia(getTopLevelAncestor(), true);

		if (Funcoes.textoVazio(senhaWeb)) {
			senhaWeb = Funcoes.gerarSenhaWeb();
		}

		if (senha != null) {
			senha.setSenha(senhaWeb);
			senha.setVisible(true);
			if (senha.getSalvarPressionado()) {
				senhaWeb = senha.getSenha();
			}
			senha = null;
		} else {
			Funcoes.mensagem(getTopLevelAncestor(), "Senha web:" + senhaWeb,
					Funcoes.MENSAGEM_COMUM);
		}
	}
	
	private void buscaBairro() {
		BairroVO bairroVO = new BairroVO();
		bairroVO = (BairroVO) bairroService.pesquisaVO(
				getTopLevelAncestor(), bairroVO,
				"Pesquisando bairro", true);
		// A null VO means the search was cancelled, and the code and description stay as they
		// were.
		if (bairroVO != null) {
			textCodBairro.setText(String
					.valueOf(bairroVO.getCodigo()));
			textDescBairro.setText(bairroVO
					.getDescricao());
		}
	}

	private void buscaCidade() {
		CidadeVO cidadeVO = new CidadeVO();
		cidadeVO = (CidadeVO) cidadeService.pesquisaVO(
				getTopLevelAncestor(), cidadeVO,
				"Pesquisando cidade", true);
		if (cidadeVO != null) {
			textCodCidade.setText(String.valueOf(cidadeVO
					.getCodigo()));
			textDescCidade
					.setText(cidadeVO.getNome() + " ("
							+ cidadeVO.getUf() + ")");
		}
	}

	private void buscaDadosCidade() throws Exception {
		// An empty code does nothing. A found city rewrites the code as returned and shows "name
		// (UF)"; an unknown one gets "Não cadastrado".
		if (!Funcoes.textoVazio(textCodCidade.getText())) {
			CidadeVO cidadeVO = (CidadeVO) cidadeService
					.getVO(textCodCidade.getText());
			if (cidadeVO != null) {
				textCodCidade.setText(String
						.valueOf(cidadeVO.getCodigo()));
				textDescCidade.setText(cidadeVO.getNome()
						+ " (" + cidadeVO.getUf() + ")");
			} else {
				textDescCidade.setText("Não cadastrado");
			}
		}
	}
	
	private void buscaDadosBairro() throws Exception {
		// Same as buscaDadosCidade for the neighbourhood, whose code is text rather than an
		// integer.
		if (!Funcoes.textoVazio(textCodBairro.getText())) {
			BairroVO bairroVO = (BairroVO) bairroService
					.getVO(textCodBairro.getText());
			if (bairroVO != null) {
				textCodBairro.setText(String
						.valueOf(bairroVO.getCodigo()));
				textDescBairro.setText(bairroVO.getDescricao());
			} else {
				textDescBairro.setText("Não cadastrado");
			}
		}
	}
	
	/**
	 * Método pressionada F2 (pressioneiF2)
	 */
	@Override
	public void pressioneiF2() {
		// F2 opens the search for whichever lookup field has focus. F2 on the CEP field is handled
		// by its own key listener in the constructor.
		if (textCodBairro.hasFocus()) {
			buscaBairro();
		} else if (textCodCidade.hasFocus()) {
			buscaCidade();
		} else if (textDataNascimento.hasFocus()) {
			Funcoes.mostraData(textDataNascimento, buttonBuscaData, painelCentral, true);
		}
	}
	
	@Override
	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}
	
	@Override
	public String getCampoRetornoParaPesquisa() {
		// Column name paired with getRetornoParaPesquisa so a calling search can locate the saved
		// record.
		return "ent_codigo";
	}
}
