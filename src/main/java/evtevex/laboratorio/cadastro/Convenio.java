/*
 * Swing form for registering a health-plan agreement on top of FrmCadPadraoBean. It has five tabs
 * of fields and a row of buttons that open helper dialogs. pesquisar and preencherCampos load a
 * ConvenioBean into the fields, and read contacts, supported agreements and discounts straight
 * from their tables. getBeanPreenchido rebuilds the bean from the fields. Dialog results stay in
 * instance fields until salvar, which writes the bean and the dependent tables once for each
 * filial of the copy parameter. It then calls Conexao.arquivaSQL, or Conexao.anulaSQL when
 * anything fails. Dependent sets still null were never opened in this session, and their rows are
 * left as they are.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.comum.pesquisa.FrmPesquisa;
import evtevex.integracaohospitais.util.AbstractConfiguradorConveniosIntegracaoHospital;
import evtevex.integracaohospitais.util.FabricaConfiguradorConveniosIntegracaoHospital;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.laboratorio.cadastro.configuracaoConvenio.ConfiguracaoCotaUnidadeSaude;
import evtevex.laboratorio.util.faturamento.eletronico.ConfigWebServicesTiss;
import evtevex.laboratorio.util.faturamento.eletronico.FabricaFaturaEletronica;
import evtevex.laboratorio.util.faturamento.eletronico.FaturamentoEletronico;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.convenio.ConvenioBean;
import evtevex.model.bean.cadastro.convenio.ConvenioCotaExameBean;
import evtevex.model.bean.cadastro.convenio.ConvenioCotaExameSituacaoBean;
import evtevex.model.bean.cadastro.convenio.ConvenioCotaUnidadeSaudeBean;
import evtevex.model.dao.cadastro.ConvenioDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ColetaVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.DestinoVO;
import evtevex.model.vo.cadastro.LayoutVO;
import evtevex.model.vo.cadastro.PrioridadeVO;
import evtevex.model.vo.cadastro.RotaVO;
import evtevex.model.vo.cadastro.TabelaPrecoExameVO;
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * Cadastro de convênios. Os dados do convênio vão pela ConvenioBean; contatos, convênios apoiados e
 * descontos por tipo de usuário são gravados aqui, nas tabelas deles, para cada filial da cópia.
 */
public class Convenio extends FrmCadPadraoBean {

	// lido pelo diálogo de convênios apoiados
	static TTextField txtCodigo = new TTextField(5, TTextField.INTEIRO);

	private TTextField textFantasia = new TTextField(60);
	private TTextField textRazao = new TTextField(100);
	/**
	 * Index 0 is saved as tipo pessoa J and index 1 as F. preencherCampos selects index 1 only for
	 * F (any case), so any other stored value shows as Jurídica.
	 */
	private JComboBox comboTipoPessoa = new JComboBox(new String[] { "Jurídica", "Física" });
	private TTextField textCnpjCpf = new TTextField(18);
	private TTextField textInscrEstadual = new TTextField(20, TTextField.DOCUMENTO);
	private TTextField textInscrMunicipal = new TTextField(20, TTextField.DOCUMENTO);
	private TTextField textContato = new TTextField(60);
	private TTextField textFone = new TTextField(20, TTextField.TELEFONE);
	private TTextField textFax = new TTextField(20, TTextField.TELEFONE);
	private TTextField textSite = new TTextField(100);
	private TTextField textEmail1 = new TTextField(100, TTextField.EMAIL);
	private TTextField textEmail2 = new TTextField(100, TTextField.EMAIL);
	private TTextField textMascaraCarteira = new TTextField(40);
	private TTextField textDiasValidade = new TTextField(5, TTextField.INTEIRO);
	private TTextField textSenhaWeb = new TTextField(20);
	private JCheckBox checkProibido = new JCheckBox("Proibido");
	private JCheckBox checkProibidoWeb = new JCheckBox("Proibido na web");
	/**
	 * The constructor makes this field read-only. Its text comes from getFiliaisProibidas, is
	 * saved back through setFiliaisProibidas and is exposed by gettextFieldFilialBloqueada. The
	 * button beside it opens BloqueioFiliais.
	 */
	private TTextField textFieldFilialBloqueada = new TTextField(200);
	private JButton buttonFiliaisBloqueadas = new JButton("...");
	private JTextArea textObservacao = new JTextArea(3, 40);

	/**
	 * Each CampoChave pairs a code field with a lookup in the named table, filtered by the default
	 * filial. The arguments are the table, the code column, the description column and the search
	 * title, used in both the search dialog and the description query.
	 */
	private CampoChave chavePrioridade = new CampoChave("prioridade", "pri_codigo", "pri_descricao", "Pesquisando prioridades");
	private CampoChave chaveDestino = new CampoChave("destino", "des_codigo", "des_descricao", "Pesquisando destinos");
	private CampoChave chaveColeta = new CampoChave("coletas", "col_codigo", "col_descricao", "Pesquisando coletas");
	private CampoChave chaveRota = new CampoChave("rota", "rot_codigo", "rot_descricao", "Pesquisando rotas");
	private CampoChave chaveTabelaPreco = new CampoChave("tabelaprecoexames", "tpe_codigo", "tpe_descricao", "Pesquisando tabelas de preço");
	private CampoChave chaveLayout = new CampoChave("layout", "lay_codigo", "lay_descricao", "Pesquisando modelos");
	private CampoChave chaveCelulaEstoque = new CampoChave("celulaestoque", "cel_codigo", "cel_descricao", "Pesquisando células de estoque");

	private TTextField textTipoLogradouro = new TTextField(20);
	private TTextField textEndereco = new TTextField(100);
	private TTextField textNumero = new TTextField(10);
	private TTextField textComplemento = new TTextField(60);
	private TTextField textCep = new TTextField(9, TTextField.CEP);
	/**
	 * The main and billing addresses use separate CampoChave instances over the same tables,
	 * because each instance owns its own text field, button and label.
	 */
	private CampoChave chaveBairro = new CampoChave("bairro", "bai_codigo", "bai_descricao", "Pesquisando bairros");
	private CampoChave chaveCidade = new CampoChave("cidades", "cid_codigo", "cid_nome", "Pesquisando cidades");
	private TTextField textTipoLogradouroCobranca = new TTextField(20);
	private TTextField textEnderecoCobranca = new TTextField(100);
	private TTextField textNumeroCobranca = new TTextField(10);
	private TTextField textComplementoCobranca = new TTextField(60);
	private TTextField textCepCobranca = new TTextField(9, TTextField.CEP);
	private CampoChave chaveBairroCobranca = new CampoChave("bairro", "bai_codigo", "bai_descricao", "Pesquisando bairros");
	private CampoChave chaveCidadeCobranca = new CampoChave("cidades", "cid_codigo", "cid_nome", "Pesquisando cidades");

	private TTextField textViasFatura = new TTextField(3, TTextField.INTEIRO);
	private TTextField textNumeroExames = new TTextField(5, TTextField.INTEIRO);
	private TTextField textExamesGuia = new TTextField(5, TTextField.INTEIRO);
	private TTextField textMora = new TTextField(10, TTextField.DECIMAL);
	private TTextField textMulta = new TTextField(10, TTextField.DECIMAL);
	private TTextField textAcrescimo = new TTextField(10, TTextField.DECIMAL);
	private TTextField textBonus = new TTextField(10, TTextField.DECIMAL);
	/**
	 * CH and film values keep four decimal places. setDecimal reads that precision back from the
	 * field mask through casas.
	 */
	private TTextField textValorCh = new TTextField(10, TTextField.DECIMAL, 4);
	private TTextField textValorFilme = new TTextField(10, TTextField.DECIMAL, 4);
	private TTextField textPercentualPagamento = new TTextField(10, TTextField.DECIMAL);
	private TTextField textPercentualPagamentoMaterial = new TTextField(10, TTextField.DECIMAL);
	private TTextField textMinimoRequisicao = new TTextField(10, TTextField.DECIMAL);
	private TTextField textAdicionalMinimoRequisicao = new TTextField(10, TTextField.DECIMAL);
	private TTextField textDescontoPorte = new TTextField(10, TTextField.DECIMAL);
	private TTextField textDescontoUco = new TTextField(10, TTextField.DECIMAL);
	private TTextField textAcrescimoPorte = new TTextField(10, TTextField.DECIMAL);
	private TTextField textAcrescimoUco = new TTextField(10, TTextField.DECIMAL);
	private JCheckBox checkFaturarFaltaMaterial = new JCheckBox("Faturar falta de material");
	private JCheckBox checkFaturarFilial = new JCheckBox("Faturar por filial");
	private JCheckBox checkCobraExame = new JCheckBox("Cobrar exame");
	private JCheckBox checkCobrarMaterial = new JCheckBox("Cobrar material");
	private JCheckBox checkImprimirBloqueto = new JCheckBox("Imprimir bloqueto");
	private JCheckBox checkDescontoExameUsuario = new JCheckBox("Desconto por exame");
	private JCheckBox checkFaturaAgrupada = new JCheckBox("Fatura agrupada");
	private JCheckBox checkMudarDataFatura = new JCheckBox("Mudar data da fatura");
	private JCheckBox checkPrecoDiferenciado = new JCheckBox("Preços diferenciados");
	private JCheckBox checkFaturarRecoleta = new JCheckBox("Faturar recoleta");
	private JCheckBox checkCnpjIntegralImposto = new JCheckBox("CNPJ integral no imposto");
	private JCheckBox checkAgrupaAmbGuia = new JCheckBox("Agrupar AMB na guia");
	private JCheckBox checkPerguntaPercentualBalcao = new JCheckBox("Perguntar percentual no balcão");
	/**
	 * Each ComboCodigo lists fixed codes from Tipos. The overridden descricao only calls a static
	 * Tipos method, which matters because the ComboCodigo constructor calls it while the combo is
	 * still being built.
	 */
	private ComboCodigo comboTipoPgto = new ComboCodigo(new String[] { Tipos.TIPO_PGTO_CONVENIO_DIARIO, Tipos.TIPO_PGTO_CONVENIO_SEMANAL,
			Tipos.TIPO_PGTO_CONVENIO_QUINZENAL, Tipos.TIPO_PGTO_CONVENIO_MENSAL, Tipos.TIPO_PGTO_CONVENIO_BIMESTRAL, Tipos.TIPO_PGTO_CONVENIO_TRIMESTRAL }) {
		String descricao(String codigo) {
			return Tipos.tipoPagamentoConvenio(codigo);
		}
	};
	private ComboCodigo comboTipoCalculoFatura = new ComboCodigo(new String[] { Tipos.TIPO_CALCULO_FATURA_TABELA, Tipos.TIPO_CALCULO_FATURA_REQUISICAO }) {
		String descricao(String codigo) {
			return Tipos.tipoCalculoFatura(codigo);
		}
	};
	private ComboCodigo comboTipoCalculoCh = new ComboCodigo(new String[] { Tipos.TIPO_CALCULO_CH_MULTIPLICA, Tipos.TIPO_CALCULO_CH_DIVIDE }) {
		String descricao(String codigo) {
			return Tipos.tipoCalculoCH(codigo);
		}
	};
	private ComboCodigo comboOrdemFatura = new ComboCodigo(new String[] { Tipos.TIPO_ORDEM_FATURA_REQUISICAO, Tipos.TIPO_ORDEM_FATURA_DATA_REQUISICAO,
			Tipos.TIPO_ORDEM_FATURA_DATA_FATURA, Tipos.TIPO_ORDEM_FATURA_NOME_PACIENTE, Tipos.TIPO_ORDEM_FATURA_GUIA_REQUISICAO, Tipos.TIPO_ORDEM_FATURA_CRM_MEDICO,
			Tipos.TIPO_ORDEM_FATURA_NOME_MEDICO, Tipos.TIPO_ORDEM_FATURA_DATA_REQUISICAO_GUIA_EXAME, Tipos.TIPO_ORDEM_FATURA_MATRICULA,
			Tipos.TIPO_ORDEM_FATURA_DESTINO_REQUISICAO, Tipos.TIPO_ORDEM_FATURA_DATA_REQUISICAO_NOME_PACIENTE, Tipos.TIPO_SETOR_FATURA_CODIGO_REQUISICAO,
			Tipos.TIPO_ORDEM_FATURA_CONVENIO_ALA_CODIGO_REQUISICAO, Tipos.TIPO_ORDEM_FATURA_EMPRESA_CODIGO_REQUISICAO, Tipos.TIPO_ORDEM_FATURA_EMPRESA_NOME_PACIENTE }) {
		String descricao(String codigo) {
			return Tipos.tipoOrdemFatura(codigo);
		}
	};
	private ComboCodigo comboTitularDependente = new ComboCodigo(new String[] { Tipos.CONVENIO_TITULAR, Tipos.CONVENIO_DEPENDENTE }) {
		String descricao(String codigo) {
			return Tipos.tipoTitularDependente(codigo);
		}
	};

	// política do convênio e suas cotas
	private ComboCodigo comboTipoPolitica = new ComboCodigo(new String[] { Tipos.TIPO_POLITICA_NENHUMA, Tipos.TIPO_POLITICA_COTA, Tipos.TIPO_POLITICA_COTA_EXAME,
			Tipos.TIPO_POLITICA_COTA_MAXIMA_EXAME, Tipos.TIPO_POLITICA_ADIANTAMENTO, Tipos.TIPO_POLITICA_CREDITO, Tipos.TIPO_POLITICA_UNIDADE_SAUDE }) {
		String descricao(String codigo) {
			return Tipos.tipoPolitica(codigo);
		}
	};
	private ComboCodigo comboBloqueioPolitica = new ComboCodigo(new String[] { Tipos.TIPO_BLOQUEIO_NENHUM, Tipos.TIPO_BLOQUEIO_AVISAR, Tipos.TIPO_BLOQUEIO_PROIBIR }) {
		String descricao(String codigo) {
			return Tipos.tipoBloqueio(codigo);
		}
	};
	private ComboCodigo comboZerarPolitica = new ComboCodigo(new String[] { Tipos.TIPO_ZERAR_POLITICA_MES_ATUAL, Tipos.TIPO_ZERAR_POLITICA_DATA_ULTIMA_FATURA }) {
		String descricao(String codigo) {
			return Tipos.tipoPeriodo(codigo);
		}
	};
	private TTextField textValorCota = new TTextField(10, TTextField.DECIMAL);
	private TTextField textValorCredito = new TTextField(10, TTextField.DECIMAL);
	private JButton buttonCotaExame = new JButton("Cotas por exame");
	private JButton buttonCotaUnidadeSaude = new JButton("Cotas por unidade de saúde");

	/**
	 * The constructor adds an empty string first, then the protocols from the factory. Only a
	 * ProtocoloIntegracaoHospital selection counts as chosen in abreIntegracaoHospital and
	 * getBeanPreenchido.
	 */
	private JComboBox comboIntegracaoHospital = new JComboBox();
	private JButton buttonIntegracaoHospital = new JButton("Configurar");
	/**
	 * Items are the protocol names from FabricaFaturaEletronica, read back as Strings. A blank
	 * selection means no electronic billing, and getBeanPreenchido then sends null for its XML.
	 */
	private JComboBox comboFaturaEletronica = new JComboBox(FabricaFaturaEletronica.getProtocolos());
	private JButton buttonFaturaEletronica = new JButton("Configurar");

	private JCheckBox checkLabApoio = new JCheckBox("Laboratório de apoio");
	private JCheckBox checkApoiado = new JCheckBox("Apoiado");
	private JCheckBox checkApoioSemEtiqueta = new JCheckBox("Apoio sem etiqueta");
	private JCheckBox checkBloquearLaudoApoio = new JCheckBox("Bloquear laudo do apoio");
	private JCheckBox checkSolicitarCaixaApoio = new JCheckBox("Solicitar caixa do apoio");
	private JCheckBox checkIncluirMedicoApoiado = new JCheckBox("Incluir médico do apoiado");
	private JCheckBox checkImportarConvenioApoio = new JCheckBox("Importar convênio do apoio");
	private JCheckBox checkNaoEditarLaudoApoio = new JCheckBox("Não editar laudo do apoio");
	private TTextField textApoioDias = new TTextField(5, TTextField.INTEIRO);
	// caixas recebidas por dia da semana (con_qtderecebimentocaixa)
	private static final String[] TAGS_DIAS_CAIXA = { "segunda", "terca", "quarta", "quinta", "sexta", "sabado", "domingo" };
	/**
	 * Parallel to TAGS_DIAS_CAIXA: index i of both arrays is the same weekday. preencherCampos and
	 * getBeanPreenchido walk the two arrays together by index.
	 */
	private ObjetoDiasCaixa[] diasCaixa = { new ObjetoDiasCaixa("Segunda"), new ObjetoDiasCaixa("Terça"), new ObjetoDiasCaixa("Quarta"),
			new ObjetoDiasCaixa("Quinta"), new ObjetoDiasCaixa("Sexta"), new ObjetoDiasCaixa("Sábado"), new ObjetoDiasCaixa("Domingo") };

	private JButton buttonContatos = new JButton("Contatos");
	private JButton buttonApoiados = new JButton("Convênios apoiados");
	private JButton buttonDescontos = new JButton("Descontos por tipo de usuário");
	private JButton buttonImpressoes = new JButton("Impressões");
	private JButton buttonExigencias = new JButton("Exigências");
	private JButton buttonReajuste = new JButton("Reajuste");
	private JButton buttonImportar = new JButton("Importar matrículas");
	private JButton buttonPrecos = new JButton("Preços diferenciados");
	private JButton buttonWebServicesTiss = new JButton("WebServices TISS");
	private JButton buttonFiliaisFatura = new JButton("Filiais para faturar");

	/**
	 * Bean last loaded by preencherCampos. When editing, getBeanPreenchido writes onto this same
	 * instance, so properties the form never shows keep their loaded values. It also gives the
	 * start and end positions to the import wizard.
	 */
	private ConvenioBean beanAtual = null;
	/**
	 * The VO chosen in pesquisar, handed to the filial-blocking dialog each time it opens.
	 * limparCampos replaces it with a fresh ConvenioVO.
	 */
	private ConvenioVO convenioVO = new ConvenioVO();
	/**
	 * Created on first use by abreFiliaisBloqueadas and reused after that.
	 */
	private BloqueioFiliais bloqueioFiliais = null;
	/**
	 * Contacts, supported agreements and discounts are reloaded with every record and always
	 * rewritten on save. An empty collection here therefore deletes those rows in every filial
	 * that is saved.
	 */
	private ArrayList<ContatoConvenio> contatos = new ArrayList<ContatoConvenio>();
	private ArrayList<ConvenioApoiado> apoiados = new ArrayList<ConvenioApoiado>();
	/**
	 * Key is the user type; value is the percentage as text with two decimals, as
	 * carregaDependentes formats it.
	 */
	private HashMap<DadosTipoUsuario, String> descontos = new HashMap<DadosTipoUsuario, String>();
	/**
	 * Text returned by the Reajuste dialog, put into the bean unchanged.
	 */
	private String reajuste = null;
	/**
	 * Print flags by position: 0 comprovante, 1 anexo, 2 capa, 3 recibo, 4 protocolo, 5 etiqueta
	 * de coleta, 6 etiqueta de triagem, 7 termo de consentimento. abreImpressoes, preencherCampos
	 * and getBeanPreenchido all use this order.
	 */
	private boolean[] impressoes = new boolean[8];
	/**
	 * Requirement flags by position: 0 material, 1 validade da guia, 2 código da guia, 3 validade
	 * da carteira, 4 nome do plano, 5 unidade de saúde. abreExigencias, preencherCampos and
	 * getBeanPreenchido use the same order.
	 */
	private boolean[] exigencias = new boolean[6];
	// null enquanto o diálogo não foi aberto: a tabela fica como está
	private Set<ConvenioCotaExameBean> cotasExame = null;
	/**
	 * Filled together with cotasExame. gravaDependentes reads it only when cotasExame is not null,
	 * and sends an empty set in its place when this one is null.
	 */
	private Set<ConvenioCotaExameSituacaoBean> cotasSituacao = null;
	/**
	 * Read from ConvenioDao the first time abreCotaUnidadeSaude runs. It is saved only when not
	 * null.
	 */
	private Set<ConvenioCotaUnidadeSaudeBean> cotasUnidadeSaude = null;
	/**
	 * Filled by carregaPrecos the first time abrePrecos runs. When not null, gravaDependentes
	 * replaces every conveniospreco row of the agreement and stamps each row with the table code
	 * on screen at save time.
	 */
	private ArrayList<DadosPrecoExame> precos = null;
	/**
	 * XML from the hospital integration configurator. getBeanPreenchido keeps it only while the
	 * combo holds a protocol.
	 */
	private String integracaoHospital = null;
	/**
	 * XML from the electronic billing configurator. The protocol name sits under its protocolo
	 * tag, and preencherCampos uses that tag to select the combo.
	 */
	private String faturaEletronica = null;
	// null enquanto o diálogo não foi aberto: colunas e tabela ficam como estão
	private Map<String, String> configTiss = null;
	/**
	 * Loaded by abreFiliaisFatura. filialfatura is rewritten only when this is not null, the same
	 * rule as configTiss.
	 */
	private List<FiliaisConvenios> filiaisFatura = null;

	/**
	 * Code of the last saved agreement as text, returned by getRetornoParaPesquisa. It stays empty
	 * until a save succeeds.
	 */
	private String retornoParaPesquisa = "";

	/**
	 * Builds the five tabs and the bottom button row. All field initializers, acaoBotoes included,
	 * have already run when this body starts, so the listener is not null when it is attached.
	 */
	public Convenio() {
		super();
		setName("Convenio");
		setLabelDescricao("Cadastro de convênios");
		setLabelFormulario("Cadastro de convênios");
		setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_convenio.jpg"));

		// service is inherited from FrmCadPadraoBean; salvar and excluir cast it back to
		// ConvenioService.
		service = new ConvenioService();
		txtCodigo.setName("txtCodigo");
		textFieldFilialBloqueada.setEditable(false);
		textObservacao.setLineWrap(true);

		JTabbedPane abas = new JTabbedPane();
		abas.addTab("Geral", montaGeral());
		abas.addTab("Endereço", montaEndereco());
		abas.addTab("Faturamento", montaFaturamento());
		abas.addTab("Política", montaPolitica());
		abas.addTab("Apoio", montaApoio());

		JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		// Only these nine buttons go in the bottom row. The filial-blocking button and the five in
		// the next loop are placed inside the tabs by the monta methods; here they only get the
		// shared listener.
		for (JButton b : new JButton[] { buttonContatos, buttonApoiados, buttonDescontos, buttonImpressoes, buttonExigencias, buttonReajuste, buttonPrecos, buttonWebServicesTiss, buttonImportar }) {
			b.setMargin(new Insets(2, 4, 2, 4));
			b.addActionListener(acaoBotoes);
			panelBotoes.add(b);
		}
		buttonFiliaisBloqueadas.setMargin(new Insets(0, 0, 0, 0));
		buttonFiliaisBloqueadas.addActionListener(acaoBotoes);
		for (JButton b : new JButton[] { buttonCotaExame, buttonCotaUnidadeSaude, buttonIntegracaoHospital, buttonFiliaisFatura, buttonFaturaEletronica }) {
			b.setMargin(new Insets(2, 4, 2, 4));
			b.addActionListener(acaoBotoes);
		}
		// The empty first item allows an agreement with no hospital integration.
		comboIntegracaoHospital.addItem("");
		for (ProtocoloIntegracaoHospital p : FabricaConfiguradorConveniosIntegracaoHospital.getProtocolos()) {
			comboIntegracaoHospital.addItem(p);
		}

		// Layout: the code row on top, the tabs taking all spare space below it, and the button
		// row last, stretched across.
		painelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 1);
		painelCentral.add(new JLabel("Código:"), c);
		c.gridx++;
		txtCodigo.setPreferredSize(new Dimension(60, 20));
		painelCentral.add(txtCodigo, c);
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 2;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		painelCentral.add(abas, c);
		c.gridy++;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(panelBotoes, c);

		// Runs after all tabs and buttons are in place. controlaCampos then sets the enabled state
		// for the inherited status.
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
		controlaCampos();
	}

	/**
	 * One listener for every extra button, dispatching on the event source by identity. Each
	 * dialog gets the current in-memory values, which are replaced only when the dialog reports
	 * OK, so cancelling changes nothing. Nothing reaches the database until salvar.
	 */
	private ActionListener acaoBotoes = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			Object o = e.getSource();
			if (o == buttonFiliaisBloqueadas) {
				abreFiliaisBloqueadas();
			} else if (o == buttonContatos) {
				ContatosConvenio d = ContatosConvenio.novaInstancia(getTopLevelAncestor());
				d.setContatos(contatos);
				d.setVisible(true);
				if (d.getOK()) {
					contatos = d.getContatos();
				}
			} else if (o == buttonApoiados) {
				ConveniosApoiado d = ConveniosApoiado.novaInstancia(getTopLevelAncestor());
				d.setConveniosApoiado(apoiados);
				d.setVisible(true);
				if (d.getOK()) {
					apoiados = d.getConveniosApoiado();
				}
			} else if (o == buttonDescontos) {
				TiposUsuarioConvenio d = TiposUsuarioConvenio.novaInstancia(getTopLevelAncestor());
				// The discount dialog is fed one entry at a time from the map. On OK, its
				// getPercentuais result replaces the whole map.
				for (Map.Entry<DadosTipoUsuario, String> desconto : descontos.entrySet()) {
					d.adicionaPercentual(desconto.getValue(), desconto.getKey());
				}
				d.setVisible(true);
				if (d.getOK()) {
					descontos = d.getPercentuais();
				}
			} else if (o == buttonImpressoes) {
				abreImpressoes();
			} else if (o == buttonExigencias) {
				abreExigencias();
			} else if (o == buttonReajuste) {
				Reajuste d = Reajuste.novaInstancia(getTopLevelAncestor());
				d.setPercentuais(reajuste);
				d.setVisible(true);
				if (d.getOK()) {
					reajuste = d.getPercentuais();
				}
			} else if (o == buttonPrecos) {
				abrePrecos();
			} else if (o == buttonCotaExame) {
				abreCotaExame();
			} else if (o == buttonCotaUnidadeSaude) {
				abreCotaUnidadeSaude();
			} else if (o == buttonIntegracaoHospital) {
				abreIntegracaoHospital();
			} else if (o == buttonFaturaEletronica) {
				abreFaturaEletronica();
			} else if (o == buttonWebServicesTiss) {
				abreWebServicesTiss();
			} else if (o == buttonFiliaisFatura) {
				abreFiliaisFatura();
			} else if (o == buttonImportar) {
				// importa as matrículas do arquivo para o convênio gravado
				WizFileConvenio d = WizFileConvenio.novaInstancia(getTopLevelAncestor());
				// Integer.parseInt on the code field needs a saved agreement. controlaCampos
				// provides that by enabling this button only in status 3.
				d.setFilial(Integer.parseInt(Variaveis.filialPadrao));
				d.setConvenio(Integer.parseInt(txtCodigo.getText().trim()));
				// Positions come from the loaded bean. -1 is passed when no bean is loaded or the
				// position is null.
				d.setPos(beanAtual != null && beanAtual.getPosicaoInicial() != null ? beanAtual.getPosicaoInicial() : -1,
						beanAtual != null && beanAtual.getPosicaoFinal() != null ? beanAtual.getPosicaoFinal() : -1);
				d.setVisible(true);
			}
		}
	};

	private void abreFiliaisBloqueadas() {
		// The dialog is built only once. On every opening it gets the current convenioVO and
		// rebuilds its table from it.
		if (bloqueioFiliais == null) {
			bloqueioFiliais = new BloqueioFiliais().novaInstancia(getTopLevelAncestor());
			bloqueioFiliais.setTelaconvenio(this);
		}
		bloqueioFiliais.setConvenioVO(convenioVO);
		bloqueioFiliais.montarTabelaComDados();
		bloqueioFiliais.setVisible(true);
	}

	/**
	 * Loads the eight flags into the dialog in index order. On OK it rebuilds the array in that
	 * same order.
	 */
	private void abreImpressoes() {
		Impressoes d = Impressoes.novaInstancia(getTopLevelAncestor());
		d.setComprovante(impressoes[0]);
		d.setAnexo(impressoes[1]);
		d.setCapa(impressoes[2]);
		d.setRecibo(impressoes[3]);
		d.setProtocolo(impressoes[4]);
		d.setEtiquetaColeta(impressoes[5]);
		d.setEtiquetaTriagem(impressoes[6]);
		d.setTermoConsentimento(impressoes[7]);
		d.setVisible(true);
		if (d.getOK()) {
			impressoes = new boolean[] { d.getComprovante(), d.getAnexo(), d.getCapa(), d.getRecibo(), d.getProtocolo(), d.getEtiquetaColeta(),
					d.getEtiquetaTriagem(), d.getTermoConsentimento() };
		}
	}

	private void abreExigencias() {
		Exigencias d = Exigencias.novaInstacia(getTopLevelAncestor());
		d.setObrigaMaterial(exigencias[0]);
		d.setObrigaValidadeGuia(exigencias[1]);
		d.setObrigaCodigoGuia(exigencias[2]);
		d.setObrigaValidadeCarteira(exigencias[3]);
		d.setObrigaNomePlano(exigencias[4]);
		d.setObrigaUnidadeSaude(exigencias[5]);
		d.setVisible(true);
		// This dialog reports confirmation through ok(), not getOK(). Only then is the array
		// rebuilt.
		if (d.ok()) {
			exigencias = new boolean[] { d.getObrigaMaterial(), d.getObrigaValidadeGuia(), d.getObrigaCodigoGuia(), d.getObrigaValidadeCarteira(),
					d.getObrigaNomePlano(), d.getObrigaUnidadeSaude() };
		}
	}

	/**
	 * Code of the record on screen, or null when the code field is blank. Several dialogs use this
	 * null to refuse to open or to start empty.
	 */
	private Integer codigoAtual() {
		return Funcoes.textoVazio(txtCodigo.getText()) ? null : Integer.valueOf(txtCodigo.getText().trim());
	}

	/**
	 * Cotas mínimas/máximas por exame e situações do convênio gravado, conforme a política escolhida.
	 */
	private void abreCotaExame() {
		String politica = comboTipoPolitica.getCodigo();
		// Order of the checks: an unsaved agreement gets the save warning even when the policy is
		// also wrong.
		if (codigoAtual() == null) {
			Funcoes.mensagem(this, "Grave o convênio antes de configurar as cotas.", JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Only the two per-exam policies open the dialog; for example, TIPO_POLITICA_COTA is
		// refused here.
		if (!Tipos.TIPO_POLITICA_COTA_EXAME.equals(politica) && !Tipos.TIPO_POLITICA_COTA_MAXIMA_EXAME.equals(politica)) {
			Funcoes.mensagem(this, "A política do convênio deve ser cota mínima ou máxima por exame.", JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			// Passes the sets held so far, which are null before the first opening, and the
			// escaped policy code. On OK both sets are replaced together, so gravaDependentes
			// always gets a matching pair.
			ConfiguradorCotaMaximaExames d = ConfiguradorCotaMaximaExames.getInstancia((Window) getTopLevelAncestor(), codigoAtual(),
					Integer.valueOf(Variaveis.filialPadrao), cotasExame, cotasSituacao, StringUtil.textoDBEscape(politica));
			d.setVisible(true);
			if (d.getOK()) {
				cotasExame = d.getListaCota();
				cotasSituacao = d.getListaCotaSituacao();
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Convenio.abreCotaExame");
		}
	}

	private void abreCotaUnidadeSaude() {
		Integer codigo = codigoAtual();
		if (codigo == null) {
			Funcoes.mensagem(this, "Grave o convênio antes de configurar as cotas.", JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			// Database rows are read only while nothing has been edited in this session. After the
			// first OK, the edited set is shown again instead.
			Set<ConvenioCotaUnidadeSaudeBean> atuais = cotasUnidadeSaude;
			if (atuais == null) {
				atuais = new ConvenioDao().getCotaUnidadeSaude(Integer.valueOf(Variaveis.filialPadrao), codigo);
			}
			Integer filial = Integer.valueOf(Variaveis.filialPadrao);
			String titulo = "Cotas por unidade de saúde";
			// The dialog constructor depends on the type of the owning window. A Dialog ancestor
			// uses the Dialog overload; anything else is cast to Frame.
			ConfiguracaoCotaUnidadeSaude d = getTopLevelAncestor() instanceof Dialog
					? new ConfiguracaoCotaUnidadeSaude((Dialog) getTopLevelAncestor(), titulo, filial, codigo, atuais)
					: new ConfiguracaoCotaUnidadeSaude((Frame) getTopLevelAncestor(), titulo, filial, codigo, atuais);
			d.setVisible(true);
			if (d.getOK()) {
				cotasUnidadeSaude = d.getConvenioCotaUnidadeSaudeBean();
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Convenio.abreCotaUnidadeSaude");
		}
	}

	/**
	 * Preços diferenciados por exame e material (conveniospreco): CBHPM com portes e UCO da tabela, AMB só com valor.
	 */
	private void abrePrecos() {
		// A table is required because the choice of dialog depends on that table's CBHPM flag.
		if (chaveTabelaPreco.getCodigo() == null) {
			Funcoes.mensagem(this, "Informe a tabela de preços do convênio.", JOptionPane.WARNING_MESSAGE);
			return;
		}
		int tabela = Integer.parseInt(chaveTabelaPreco.getCodigo());
		PreparedStatement ps = null;
		try {
			// Prices load once per record. Later openings reuse the edited list, so reopening
			// shows changes not yet saved.
			if (precos == null) {
				precos = carregaPrecos(codigoAtual());
			}
			boolean cbhpm = false;
			double uco = 0;
			ps = Conexao.getPreparedStatement("select tpe_tipocbhpm, tpe_uco from tabelaprecoexames where fil_codigo = ? and tpe_codigo = ?");
			ps.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
			ps.setInt(2, tabela);
			ResultSet rs = ps.executeQuery();
			// When the table row is missing, cbhpm stays false and uco stays 0, so the AMB dialog
			// opens.
			if (rs.next()) {
				cbhpm = rs.getBoolean("tpe_tipocbhpm");
				uco = rs.getDouble("tpe_uco");
			}
			// Closed here before ps is reused. The finally block then closes whichever statement
			// ps holds last.
			Conexao.fecharStatement(ps);
			if (cbhpm) {
				ArrayList<PorteTabelaCBHPM> portes = new ArrayList<PorteTabelaCBHPM>();
				// Ports come sorted by tpp_porte and go to the dialog together with the table code
				// and the UCO value.
				ps = Conexao.getPreparedStatement("select tpp_porte, tpp_valor from tabelaprecoexamesporte where fil_codigo = ? and tpe_codigo = ? order by tpp_porte");
				ps.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
				ps.setInt(2, tabela);
				rs = ps.executeQuery();
				while (rs.next()) {
					portes.add(new PorteTabelaCBHPM(rs.getString("tpp_porte"), rs.getDouble("tpp_valor")));
				}
				AlterarPrecosCBHPMConvenio d = AlterarPrecosCBHPMConvenio.novaInstancia(getTopLevelAncestor());
				d.setPortes(tabela, portes);
				d.setValorUCO(uco);
				d.setExames(precos);
				d.setVisible(true);
				if (d.getOK()) {
					precos = d.getExames();
				}
			} else {
				AlterarPrecosAMBConvenio d = AlterarPrecosAMBConvenio.novaInstancia(getTopLevelAncestor());
				d.setExames(precos);
				d.setVisible(true);
				if (d.getOK()) {
					precos = d.getExames();
				}
			}
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Convenio.abrePrecos");
		} finally {
			Conexao.fecharStatement(ps);
		}
	}

	/**
	 * Reads the saved prices for the default filial, ordered by exam and then material. A null
	 * code returns an empty list without running a query.
	 */
	private ArrayList<DadosPrecoExame> carregaPrecos(Integer codigo) throws SQLException {
		ArrayList<DadosPrecoExame> lista = new ArrayList<DadosPrecoExame>();
		if (codigo == null) {
			return lista;
		}
		// Left join: a price whose exam has no row in exames still loads, and nulo gives it an
		// empty description.
		PreparedStatement ps = Conexao.getPreparedStatement("select a.exa_codigo, e.exa_descricao, a.mco_codigo, a.cpr_valor, a.cpr_percentual, a.tpe_codigo, a.tpp_porte "
				+ " from conveniospreco a left join exames e on e.fil_codigo = a.fil_codigo and e.exa_codigo = a.exa_codigo "
				+ " where a.fil_codigo = ? and a.con_codigo = ? order by a.exa_codigo, a.mco_codigo");
		try {
			ps.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
			ps.setInt(2, codigo);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				// One ExameUtil lookup per row turns mco_codigo into a DadosMaterial.
				DadosMaterial material = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, rs.getInt("mco_codigo"));
				lista.add(new DadosPrecoExame(rs.getString("exa_codigo"), nulo(rs.getString("exa_descricao")), material, rs.getDouble("cpr_valor"),
						rs.getDouble("cpr_percentual"), rs.getString("tpp_porte"), rs.getInt("tpe_codigo")));
			}
		} finally {
			Conexao.fecharStatement(ps);
		}
		return lista;
	}

	/**
	 * Configurador do protocolo de integração com hospital; o XML que ele devolve vai para con_integracaohospital.
	 */
	private void abreIntegracaoHospital() {
		// The empty first item is a String, so this instanceof check is what rejects the
		// no-protocol choice.
		if (!(comboIntegracaoHospital.getSelectedItem() instanceof ProtocoloIntegracaoHospital)) {
			Funcoes.mensagem(this, "Escolha o protocolo da integração.", JOptionPane.WARNING_MESSAGE);
			return;
		}
		ProtocoloIntegracaoHospital protocolo = (ProtocoloIntegracaoHospital) comboIntegracaoHospital.getSelectedItem();
		// The stored XML goes to the configurator only when the protocol recorded inside it is the
		// selected one, compared by identity. After switching protocol, the configurator starts
		// from null.
		String xml = protocolo == protocoloGravado(integracaoHospital) ? integracaoHospital : null;
		AbstractConfiguradorConveniosIntegracaoHospital d = FabricaConfiguradorConveniosIntegracaoHospital.novoConfigurador(getTopLevelAncestor(), protocolo, xml);
		// The factory can return null; then nothing changes.
		if (d == null) {
			return;
		}
		d.setVisible(true);
		if (d.getOK()) {
			integracaoHospital = d.getXmlIntegracaoHospital();
		}
	}

	/**
	 * Configurador do protocolo do faturamento eletrônico; o XML que ele devolve vai para con_faturaeletronica.
	 */
	private void abreFaturaEletronica() {
		String protocolo = (String) comboFaturaEletronica.getSelectedItem();
		if (Funcoes.textoVazio(protocolo)) {
			Funcoes.mensagem(this, "Escolha o protocolo do faturamento eletrônico.", JOptionPane.WARNING_MESSAGE);
			return;
		}
		FaturamentoEletronico fat = FabricaFaturaEletronica.novoFaturamentoEletronico(protocolo);
		// Same rule as the hospital integration: the stored XML is offered only when its protocolo
		// tag names the selected protocol, compared with equals.
		String xml = protocolo.equals(StringUtil.getValor(faturaEletronica, "protocolo")) ? faturaEletronica : null;
		// Whatever configurar returns replaces faturaEletronica. There is no OK check at this
		// point.
		faturaEletronica = fat.configurar(frameDono(), xml);
	}

	/**
	 * Finds the owning JFrame for configurar. It starts at the top-level ancestor and follows
	 * getOwner through windows that are not JFrames. For example, a form inside a JDialog owned by
	 * the main JFrame gives that JFrame. A non-window ancestor, or a chain that ends without a
	 * JFrame, gives null.
	 */
	private JFrame frameDono() {
		Component c = getTopLevelAncestor();
		while (c instanceof Window && !(c instanceof JFrame)) {
			c = ((Window) c).getOwner();
		}
		return c instanceof JFrame ? (JFrame) c : null;
	}

	/**
	 * Elegibilidade, solicitação de procedimentos e status da autorização TISS (colunas con_*tiss e XMLs de configuração).
	 */
	private void abreWebServicesTiss() {
		try {
			Map<String, String> config = configTiss;
			// Settings are read once per record: from the database for a saved agreement, or an
			// empty map otherwise. Later openings reuse the map kept after the last OK.
			if (config == null) {
				config = codigoAtual() == null ? new HashMap<String, String>()
						: new ConvenioDao().getConfigWebServicesTiss(Integer.valueOf(Variaveis.filialPadrao), codigoAtual());
			}
			// o diálogo altera o mapa mesmo ao cancelar: vai uma cópia
			Map<String, String> copia = new HashMap<String, String>(config);
			ConfigWebServicesTiss d = ConfigWebServicesTiss.novaInstancia(getTopLevelAncestor(), false, false, copia);
			// The copy becomes the kept map only on OK. A null dialog counts as a cancel.
			if (d != null && d.isOk()) {
				configTiss = copia;
			}
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Convenio.abreWebServicesTiss");
		}
	}

	/**
	 * Filial/convênio faturados junto com este convênio (filialfatura).
	 */
	private void abreFiliaisFatura() {
		try {
			// Loaded once per record; an unsaved agreement starts with an empty list.
			if (filiaisFatura == null) {
				filiaisFatura = carregaFiliaisFatura(codigoAtual());
			}
			PesquisaFaturaPorFilial d = PesquisaFaturaPorFilial.novaInstancia(getTopLevelAncestor());
			// The dialog gets the current code as text, empty when the agreement is unsaved.
			d.setCodigoConvenioAtual(codigoAtual() == null ? "" : codigoAtual().toString());
			d.adicionaFiliais(filiaisFatura);
			d.setVisible(true);
			if (d.getOK()) {
				filiaisFatura = d.getFiliais();
			}
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Convenio.abreFiliaisFatura");
		}
	}

	/**
	 * Codes are kept as text from columns 1 and 3. The left joins give empty names, through nulo,
	 * when the filial or agreement row is missing.
	 */
	private List<FiliaisConvenios> carregaFiliaisFatura(Integer codigo) throws SQLException {
		List<FiliaisConvenios> lista = new ArrayList<FiliaisConvenios>();
		if (codigo == null) {
			return lista;
		}
		PreparedStatement ps = Conexao.getPreparedStatement("select f.fil_codfat, p.fil_descricao, f.con_codfat, c.con_fantasia from filialfatura f "
				+ " left join filiais_postocoleta p on p.fil_codigo = f.fil_codfat "
				+ " left join convenios c on c.fil_codigo = f.fil_codfat and c.con_codigo = f.con_codfat "
				+ " where f.fil_codigo = ? and f.con_codigo = ? order by f.fil_codfat, f.con_codfat");
		try {
			ps.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
			ps.setInt(2, codigo);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				lista.add(new FiliaisConvenios(rs.getString(1), nulo(rs.getString(2)), rs.getString(3), nulo(rs.getString(4))));
			}
		} finally {
			Conexao.fecharStatement(ps);
		}
		return lista;
	}

	/**
	 * Maps the protocol name found under TAG_CONVENIO_PROTOCOLO in the stored XML to a
	 * ProtocoloIntegracaoHospital. Blank XML gives null, and the combo then stays on its empty
	 * item.
	 */
	private static ProtocoloIntegracaoHospital protocoloGravado(String xml) {
		if (Funcoes.textoVazio(xml)) {
			return null;
		}
		return ProtocoloIntegracaoHospital.getProtocoloNome(StringUtil.getValor(xml, AbstractConfiguradorConveniosIntegracaoHospital.TAG_CONVENIO_PROTOCOLO));
	}

	public TTextField gettextFieldFilialBloqueada() {
		return textFieldFilialBloqueada;
	}

	private JPanel montaGeral() {
		Grade g = new Grade();
		g.linha("Fantasia:", textFantasia);
		g.linha("Razão social:", textRazao);
		g.linha("Pessoa:", comboTipoPessoa, new JLabel("CNPJ/CPF:"), textCnpjCpf);
		g.linha("Inscr. estadual:", textInscrEstadual, new JLabel("Inscr. municipal:"), textInscrMunicipal);
		g.linha("Contato:", textContato);
		g.linha("Fone:", textFone, new JLabel("Fax:"), textFax);
		g.linha("Site:", textSite);
		g.linha("E-mail:", textEmail1);
		g.linha("E-mail 2:", textEmail2);
		g.linha("Prioridade:", chavePrioridade.panel());
		g.linha("Destino:", chaveDestino.panel());
		g.linha("Coleta:", chaveColeta.panel());
		g.linha("Rota:", chaveRota.panel());
		g.linha("Tabela de preços:", chaveTabelaPreco.panel());
		g.linha("Modelo:", chaveLayout.panel());
		g.linha("Máscara carteira:", textMascaraCarteira, new JLabel("Dias validade:"), textDiasValidade);
		g.linha("Senha web:", textSenhaWeb, checkProibido, checkProibidoWeb);
		// The blocked-filial field and its button share one flow panel. Grade therefore treats
		// them as a single component and stretches the pair across the row.
		JPanel bloqueio = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		textFieldFilialBloqueada.setPreferredSize(new Dimension(300, 20));
		buttonFiliaisBloqueadas.setPreferredSize(new Dimension(20, 20));
		bloqueio.add(textFieldFilialBloqueada);
		bloqueio.add(buttonFiliaisBloqueadas);
		g.linha("Filiais proibidas:", bloqueio);
		// The text area sits in a scroll pane. limpa does not clear a JTextArea, so limparCampos
		// clears it directly.
		g.linha("Observação:", new JScrollPane(textObservacao));
		return g.fim();
	}

	private JPanel montaEndereco() {
		Grade g = new Grade();
		g.linha("Logradouro:", textTipoLogradouro, new JLabel("Número:"), textNumero);
		g.linha("Endereço:", textEndereco);
		g.linha("Complemento:", textComplemento, new JLabel("CEP:"), textCep);
		g.linha("Bairro:", chaveBairro.panel());
		g.linha("Cidade:", chaveCidade.panel());
		// A row whose only component is a JLabel is not stretched, so it works as a section
		// heading.
		g.linha(" ", new JLabel("Endereço de cobrança"));
		g.linha("Logradouro:", textTipoLogradouroCobranca, new JLabel("Número:"), textNumeroCobranca);
		g.linha("Endereço:", textEnderecoCobranca);
		g.linha("Complemento:", textComplementoCobranca, new JLabel("CEP:"), textCepCobranca);
		g.linha("Bairro:", chaveBairroCobranca.panel());
		g.linha("Cidade:", chaveCidadeCobranca.panel());
		return g.fim();
	}

	private JPanel montaFaturamento() {
		Grade g = new Grade();
		g.linha("Vias da fatura:", textViasFatura, new JLabel("Exames por fatura:"), textNumeroExames);
		// The two empty labels make this a multi-component row. The field then gets the 160-pixel
		// width of its column instead of stretching across like a lone component.
		g.linha("Exames por guia:", textExamesGuia, new JLabel(""), new JLabel(""));
		g.linha("Mora (%):", textMora, new JLabel("Multa (%):"), textMulta);
		g.linha("Acréscimo (%):", textAcrescimo, new JLabel("Bônus (%):"), textBonus);
		g.linha("Valor CH:", textValorCh, new JLabel("Valor filme:"), textValorFilme);
		g.linha("% pagamento:", textPercentualPagamento, new JLabel("% pagamento material:"), textPercentualPagamentoMaterial);
		g.linha("Mínimo requisição:", textMinimoRequisicao, new JLabel("Adicional mínimo:"), textAdicionalMinimoRequisicao);
		g.linha("Desconto porte:", textDescontoPorte, new JLabel("Desconto UCO:"), textDescontoUco);
		g.linha("Acréscimo porte:", textAcrescimoPorte, new JLabel("Acréscimo UCO:"), textAcrescimoUco);
		// buttonFiliaisFatura sits beside the per-filial billing checkbox, not in the bottom row.
		g.linha(" ", checkFaturarFaltaMaterial, checkFaturarFilial, buttonFiliaisFatura);
		g.linha(" ", checkCobraExame, checkCobrarMaterial);
		g.linha(" ", checkImprimirBloqueto, checkDescontoExameUsuario);
		g.linha(" ", checkFaturaAgrupada, checkMudarDataFatura);
		g.linha(" ", checkPrecoDiferenciado, checkFaturarRecoleta);
		g.linha(" ", checkCnpjIntegralImposto, checkAgrupaAmbGuia);
		g.linha(" ", checkPerguntaPercentualBalcao);
		g.linha("Pagamento:", comboTipoPgto, new JLabel("Cálculo da fatura:"), comboTipoCalculoFatura);
		g.linha("Cálculo do CH:", comboTipoCalculoCh, new JLabel("Ordem da fatura:"), comboOrdemFatura);
		g.linha("Titular/dependente:", comboTitularDependente, new JLabel(""), new JLabel(""));
		g.linha("Fatura eletrônica:", comboFaturaEletronica, buttonFaturaEletronica, new JLabel(""));
		return g.fim();
	}

	private JPanel montaApoio() {
		Grade g = new Grade();
		g.linha(" ", checkLabApoio, checkApoiado);
		g.linha(" ", checkApoioSemEtiqueta, checkBloquearLaudoApoio);
		g.linha(" ", checkSolicitarCaixaApoio, checkIncluirMedicoApoiado);
		g.linha(" ", checkImportarConvenioApoio, checkNaoEditarLaudoApoio);
		g.linha("Dias do apoio:", textApoioDias);
		g.linha("Célula de estoque:", chaveCelulaEstoque.panel());
		JPanel integracao = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		integracao.add(comboIntegracaoHospital);
		integracao.add(buttonIntegracaoHospital);
		g.linha("Integração hospital:", integracao);
		g.linha(" ", new JLabel("Recebimento de caixas"));
		// Each ObjetoDiasCaixa gets its own row, Monday first, in diasCaixa order.
		for (ObjetoDiasCaixa dia : diasCaixa) {
			g.linha(" ", dia);
		}
		return g.fim();
	}

	private JPanel montaPolitica() {
		Grade g = new Grade();
		g.linha("Política:", comboTipoPolitica, new JLabel("Bloqueio:"), comboBloqueioPolitica);
		g.linha("Zerar em:", comboZerarPolitica, new JLabel(""), new JLabel(""));
		g.linha("Valor da cota:", textValorCota, new JLabel("Valor do crédito:"), textValorCredito);
		g.linha(" ", buttonCotaExame, buttonCotaUnidadeSaude);
		return g.fim();
	}

	@Override
	public void defineAcessos() {
		// Permission codes for access, insert, edit and delete. The access code comes from a
		// static method, so it can be read without building the form.
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0101700301"));
		setModuloEdita(Long.parseLong("0101700302"));
		setModuloApaga(Long.parseLong("0101700303"));
	}

	public static long getModuloAcesso() {
		return Long.parseLong("0101700300");
	}

	@Override
	protected void controlaCampos() {
		// Status 2 is a new record and status 3 an edit of a loaded one, as salvar and
		// getBeanPreenchido treat them. Only these two enable the fields.
		boolean editando = getStatus() == 2 || getStatus() == 3;
		txtCodigo.setEnabled(false);
		habilita(this, editando);
		// habilita enables every TTextField inside painelCentral, txtCodigo included, so the code
		// field is disabled again here. The code is never typed by hand.
		txtCodigo.setEnabled(false);
		// Import needs a saved code, so this button follows status 3 only. It is set after
		// habilita, which would otherwise have decided it.
		buttonImportar.setEnabled(getStatus() == 3);
	}

	/**
	 * Walks the component tree, and the branch order matters. ObjetoDiasCaixa is toggled as a
	 * whole before the generic Container branch. Input components and non-standard buttons follow
	 * the editing flag. Other containers are entered, except painelBotoes, whose standard buttons
	 * the base class manages. Labels are left alone.
	 */
	private void habilita(java.awt.Container container, boolean editando) {
		for (Component comp : container.getComponents()) {
			if (comp instanceof ObjetoDiasCaixa) {
				comp.setEnabled(editando);
			} else if (comp instanceof TTextField || comp instanceof JCheckBox || comp instanceof JComboBox || comp instanceof JTextArea
					|| (comp instanceof JButton && !isBotaoPadrao(comp))) {
				comp.setEnabled(editando);
			} else if (comp instanceof java.awt.Container && comp != painelBotoes) {
				habilita((java.awt.Container) comp, editando);
			}
		}
	}

	private boolean isBotaoPadrao(Component comp) {
		// The inherited standard buttons, which habilita leaves to the base class.
		return comp == botaoNovo || comp == botaoEditar || comp == botaoSalvar || comp == botaoCancelar || comp == botaoExcluir || comp == botaoFechar;
	}

	@Override
	protected void limparCampos() {
		// Resets the fields and all in-memory state. The next record starts with null lazy sets,
		// which leave their tables untouched, and empty dependent lists.
		limpa(painelCentral);
		// limpa does not reset plain JComboBoxes or the text area, so they are reset here one by
		// one.
		comboTipoPessoa.setSelectedIndex(0);
		textObservacao.setText("");
		beanAtual = null;
		convenioVO = new ConvenioVO();
		if (bloqueioFiliais != null) {
			bloqueioFiliais.limparVariaveis();
		}
		contatos = new ArrayList<ContatoConvenio>();
		apoiados = new ArrayList<ConvenioApoiado>();
		descontos = new HashMap<DadosTipoUsuario, String>();
		reajuste = null;
		impressoes = new boolean[8];
		exigencias = new boolean[6];
		comboIntegracaoHospital.setSelectedIndex(0);
		cotasExame = null;
		cotasSituacao = null;
		cotasUnidadeSaude = null;
		precos = null;
		integracaoHospital = null;
		comboFaturaEletronica.setSelectedIndex(0);
		faturaEletronica = null;
		configTiss = null;
		filiaisFatura = null;
	}

	/**
	 * Branch order matters: ComboCodigo is a Container through JComboBox, so it must be matched
	 * before the generic branch or it would only be walked into. Labels named descricaoChave are
	 * the CampoChave descriptions, and their text is emptied. Other JComboBoxes and JTextAreas
	 * match none of the specific branches and are only walked into.
	 */
	private void limpa(java.awt.Container container) {
		for (Component comp : container.getComponents()) {
			if (comp instanceof ObjetoDiasCaixa) {
				((ObjetoDiasCaixa) comp).limpar();
			} else if (comp instanceof ComboCodigo) {
				((ComboCodigo) comp).setSelectedIndex(0);
			} else if (comp instanceof TTextField) {
				((TTextField) comp).clear();
			} else if (comp instanceof JCheckBox) {
				((JCheckBox) comp).setSelected(false);
			} else if (comp instanceof JLabel && ((JLabel) comp).getName() != null && ((JLabel) comp).getName().equals("descricaoChave")) {
				((JLabel) comp).setText("");
			} else if (comp instanceof java.awt.Container) {
				limpa((java.awt.Container) comp);
			}
		}
	}

	@Override
	protected AbstractThreadBean pesquisar() {
		try {
			// Opens the service search dialog. A null result ends here with null and leaves the
			// form as it was.
			AbstractThreadVO vo = service.pesquisaVO(getTopLevelAncestor(), new ConvenioVO(), "Pesquisando convênios", false);
			if (vo == null) {
				return null;
			}
			// The chosen VO is kept for the filial-blocking dialog, then converted to a
			// ConvenioBean for preencherCampos.
			convenioVO = (ConvenioVO) vo;
			return service.voToBean(vo, ConvenioBean.class);
		} catch (Exception e) {
			// Any error is shown and handled like an empty search.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Convenio.pesquisar");
			return null;
		}
	}

	@Override
	protected void preencherCampos(AbstractThreadBean bean) {
		ConvenioBean b = (ConvenioBean) bean;
		beanAtual = b;
		txtCodigo.setText(b.getCodigo() == null ? "" : b.getCodigo().toString());
		textFantasia.setText(b.getFantasia());
		textRazao.setText(b.getRazaoSocial());
		comboTipoPessoa.setSelectedIndex("F".equalsIgnoreCase(b.getTipoPessoa()) ? 1 : 0);
		textCnpjCpf.setText(b.getCnpjCpf());
		textInscrEstadual.setText(b.getInscrEstadual());
		textInscrMunicipal.setText(b.getInscrMunicipal());
		textContato.setText(b.getContato());
		textFone.setText(b.getFone());
		textFax.setText(b.getFax());
		textSite.setText(b.getSite());
		textEmail1.setText(b.getEmail1());
		textEmail2.setText(b.getEmail2());
		textMascaraCarteira.setText(b.getMascaraCarteira());
		// setInteiro and setDecimal show null as an empty field. Decimals use the number of places
		// in the field's mask.
		setInteiro(textDiasValidade, b.getDiasValidade());
		textSenhaWeb.setText(b.getSenhaWeb());
		checkProibido.setSelected(sim(b.isProibido()));
		checkProibidoWeb.setSelected(sim(b.isProibidoWeb()));
		textFieldFilialBloqueada.setText(b.getFiliaisProibidas());
		textObservacao.setText(b.getObservacao());
		// Each setCodigo also runs the description query, so filling the form runs one select for
		// every key field.
		chavePrioridade.setCodigo(b.getPrioridade() == null ? null : b.getPrioridade().getCodigo());
		chaveDestino.setCodigo(b.getDestino() == null ? null : b.getDestino().getCodigo());
		chaveColeta.setCodigo(b.getColeta() == null ? null : b.getColeta().getCodigo());
		chaveRota.setCodigo(b.getRota() == null ? null : b.getRota().getCodigo());
		chaveTabelaPreco.setCodigo(b.getTabelaPrecoExame() == null ? null : b.getTabelaPrecoExame().getCodigo());
		chaveLayout.setCodigo(b.getLayout() == null ? null : b.getLayout().getCodigo());

		textTipoLogradouro.setText(b.getTipoLogradouro());
		textEndereco.setText(b.getEndereco());
		textNumero.setText(b.getNumeroEndereco());
		textComplemento.setText(b.getComplemento());
		textCep.setText(b.getCep());
		chaveBairro.setCodigo(b.getBairro() == null ? null : b.getBairro().getCodigo());
		chaveCidade.setCodigo(b.getCidade() == null ? null : b.getCidade().getCodigo());
		textTipoLogradouroCobranca.setText(b.getTipoLogradouroCobranca());
		textEnderecoCobranca.setText(b.getEndCobranca());
		textNumeroCobranca.setText(b.getNumeroEnderecoCobranca());
		textComplementoCobranca.setText(b.getComplCobranca());
		textCepCobranca.setText(b.getCepCobranca());
		chaveBairroCobranca.setCodigo(b.getBairroCobranca() == null ? null : b.getBairroCobranca().getCodigo());
		chaveCidadeCobranca.setCodigo(b.getCidadeCobranca() == null ? null : b.getCidadeCobranca().getCodigo());

		setInteiro(textViasFatura, b.getViasFatura());
		setInteiro(textNumeroExames, b.getNumeroExames());
		setInteiro(textExamesGuia, b.getExamesGuia());
		setDecimal(textMora, b.getMora());
		setDecimal(textMulta, b.getMulta());
		setDecimal(textAcrescimo, b.getAcrescimo());
		setDecimal(textBonus, b.getBonus());
		setDecimal(textValorCh, b.getValorCh());
		setDecimal(textValorFilme, b.getValorFilme());
		setDecimal(textPercentualPagamento, b.getPercentualPagamento());
		setDecimal(textPercentualPagamentoMaterial, b.getPercentualPagamentoMaterial());
		setDecimal(textMinimoRequisicao, b.getMinimoRequisicao());
		setDecimal(textAdicionalMinimoRequisicao, b.getAdicionalMinimoRequisicao());
		setDecimal(textDescontoPorte, b.getDescontoPorte());
		setDecimal(textDescontoUco, b.getDescontoUco());
		setDecimal(textAcrescimoPorte, b.getAcrescimoPorte());
		setDecimal(textAcrescimoUco, b.getAcrescimoUco());
		checkFaturarFaltaMaterial.setSelected(sim(b.isFaturarFaltaMaterial()));
		checkFaturarFilial.setSelected(sim(b.isFaturarFilial()));
		checkCobraExame.setSelected(sim(b.isCobraExame()));
		checkCobrarMaterial.setSelected(sim(b.isCobrarMaterial()));
		checkImprimirBloqueto.setSelected(sim(b.isImprimirBloqueto()));
		checkDescontoExameUsuario.setSelected(sim(b.isDescontoExameUsuario()));
		checkFaturaAgrupada.setSelected(sim(b.getFaturaAgrupada()));
		checkMudarDataFatura.setSelected(sim(b.isMudarDataFatura()));
		checkPrecoDiferenciado.setSelected(sim(b.isPrecoDiferenciado()));
		checkFaturarRecoleta.setSelected(sim(b.isFaturarRecoleta()));
		checkCnpjIntegralImposto.setSelected(sim(b.isCnpjIntegralImposto()));
		checkAgrupaAmbGuia.setSelected(sim(b.isAgrupaAmbGuia()));
		checkPerguntaPercentualBalcao.setSelected(sim(b.isPerguntaPercentualBalcao()));
		comboTipoPgto.setCodigo(b.getTipoPgto());
		comboTipoCalculoFatura.setCodigo(b.getTipoCalculoFatura());
		comboTipoCalculoCh.setCodigo(b.getTipoCalculoCh());
		comboOrdemFatura.setCodigo(b.getOrdemFatura());
		comboTitularDependente.setCodigo(b.getTitularDependente());
		comboTipoPolitica.setCodigo(b.getTipoPolitica());
		comboBloqueioPolitica.setCodigo(b.getBloqueioPolitica());
		comboZerarPolitica.setCodigo(b.getZerarPolitica());
		setDecimal(textValorCota, b.getValorCota());
		setDecimal(textValorCredito, b.getValorCredito());
		integracaoHospital = b.getIntegracaoHospital();
		faturaEletronica = b.getFaturaEletronica();
		// Selects the protocol named inside the stored XML. A name missing from the list leaves
		// the current selection, because a non-editable JComboBox ignores items it does not
		// contain.
		comboFaturaEletronica.setSelectedItem(StringUtil.getValor(faturaEletronica, "protocolo"));
		ProtocoloIntegracaoHospital protocolo = protocoloGravado(integracaoHospital);
		// A null protocol, from missing XML or an unknown name, selects the empty first item.
		if (protocolo != null) {
			comboIntegracaoHospital.setSelectedItem(protocolo);
		} else {
			comboIntegracaoHospital.setSelectedIndex(0);
		}
		// Each weekday is cleared, then set from the value under its tag when that value is
		// numeric. For example, 3 under segunda sets Monday to 3; a missing or non-numeric tag
		// leaves the day cleared.
		for (int i = 0; i < diasCaixa.length; i++) {
			String qtde = b.getQuantidadeRecebimentoCaixa() == null ? null : StringUtil.getValor(b.getQuantidadeRecebimentoCaixa(), TAGS_DIAS_CAIXA[i]);
			diasCaixa[i].limpar();
			if (qtde != null && Funcoes.isNumeric(qtde.trim())) {
				diasCaixa[i].setQuantidade(Integer.parseInt(qtde.trim()));
			}
		}

		checkLabApoio.setSelected(sim(b.isLabApoio()));
		checkApoiado.setSelected(sim(b.isApoiado()));
		checkApoioSemEtiqueta.setSelected(sim(b.isApoioSemEtiqueta()));
		checkBloquearLaudoApoio.setSelected(sim(b.isBloquearLaudoApoio()));
		checkSolicitarCaixaApoio.setSelected(sim(b.isSolicitarCaixaApoio()));
		checkIncluirMedicoApoiado.setSelected(sim(b.isIncluirMedicoApoiado()));
		checkImportarConvenioApoio.setSelected(sim(b.isImportarConvenioApoio()));
		checkNaoEditarLaudoApoio.setSelected(sim(b.isNaoEditarLaudoApoio()));
		setInteiro(textApoioDias, b.getApoioDias());
		chaveCelulaEstoque.setCodigo(b.getCelulaEstoque() == null ? null : b.getCelulaEstoque().getCodigo());

		reajuste = b.getReajuste();
		// The array order must match abreImpressoes and getBeanPreenchido; the same holds for
		// exigencias below.
		impressoes = new boolean[] { sim(b.isImprimirComprovante()), sim(b.isImprimirAnexo()), sim(b.isImprimirCapa()), sim(b.isImprimirRecibo()),
				sim(b.isImprimirProtocolo()), sim(b.getImprimirEtiquetaColeta()), sim(b.getImprimirEtiquetaTriagem()),
				sim(b.getImprimirTermoConsentimento()) };
		exigencias = new boolean[] { sim(b.isInformaMaterial()), sim(b.isValidadeGuia()), sim(b.isCodigoGuia()), sim(b.isExigeValidadeCarteira()),
				sim(b.isExigeNomePlano()), sim(b.isExigeUnidadeSaude()) };

		// Dependent lists load last, from the default filial, by the code just shown.
		carregaDependentes(b.getCodigo());
	}

	@Override
	protected AbstractThreadBean getBeanPreenchido() {
		// When editing, the loaded bean is reused, so values this form does not show survive the
		// save. A new record starts from an empty bean.
		ConvenioBean b = getStatus() == 3 && beanAtual != null ? beanAtual : new ConvenioBean();
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		b.setFilial(filial);
		// Edits take the code from the field. New records get the logged-in user instead; salvar
		// gives them a code later.
		if (getStatus() == 3) {
			b.setCodigo(Integer.parseInt(txtCodigo.getText().trim()));
		} else {
			UsuarioVO usuario = new UsuarioVO();
			usuario.setCodigo(Variaveis.login);
			b.setUsuario(usuario);
		}
		// texto trims the text and turns blank text into null, so empty fields are saved as null,
		// not as empty strings.
		b.setFantasia(texto(textFantasia.getText()));
		b.setRazaoSocial(texto(textRazao.getText()));
		b.setTipoPessoa(comboTipoPessoa.getSelectedIndex() == 1 ? "F" : "J");
		b.setCnpjCpf(texto(textCnpjCpf.getText()));
		b.setInscrEstadual(texto(textInscrEstadual.getText()));
		b.setInscrMunicipal(texto(textInscrMunicipal.getText()));
		b.setContato(texto(textContato.getText()));
		b.setFone(texto(textFone.getText()));
		b.setFax(texto(textFax.getText()));
		b.setSite(texto(textSite.getText()));
		b.setEmail1(texto(textEmail1.getText()));
		b.setEmail2(texto(textEmail2.getText()));
		b.setMascaraCarteira(texto(textMascaraCarteira.getText()));
		b.setDiasValidade(inteiro(textDiasValidade));
		b.setSenhaWeb(texto(textSenhaWeb.getText()));
		b.setProibido(checkProibido.isSelected());
		b.setProibidoWeb(checkProibidoWeb.isSelected());
		b.setFiliaisProibidas(texto(textFieldFilialBloqueada.getText()));
		b.setObservacao(texto(textObservacao.getText()));

		// Key fields become VOs that hold only the code, or null when blank. Prioridade, rota,
		// tabela, layout, cidade and célula parse the code to Integer; destino, coleta and bairro
		// keep it as text.
		PrioridadeVO prioridade = null;
		if (chavePrioridade.getCodigo() != null) {
			prioridade = new PrioridadeVO();
			prioridade.setCodigo(Integer.valueOf(chavePrioridade.getCodigo()));
		}
		b.setPrioridade(prioridade);
		DestinoVO destino = null;
		if (chaveDestino.getCodigo() != null) {
			destino = new DestinoVO();
			destino.setCodigo(chaveDestino.getCodigo());
		}
		b.setDestino(destino);
		ColetaVO coleta = null;
		if (chaveColeta.getCodigo() != null) {
			coleta = new ColetaVO();
			coleta.setCodigo(chaveColeta.getCodigo());
		}
		b.setColeta(coleta);
		RotaVO rota = null;
		if (chaveRota.getCodigo() != null) {
			rota = new RotaVO();
			rota.setCodigo(Integer.valueOf(chaveRota.getCodigo()));
		}
		b.setRota(rota);
		TabelaPrecoExameVO tabela = null;
		if (chaveTabelaPreco.getCodigo() != null) {
			tabela = new TabelaPrecoExameVO();
			tabela.setCodigo(Integer.valueOf(chaveTabelaPreco.getCodigo()));
		}
		b.setTabelaPrecoExame(tabela);
		LayoutVO layout = null;
		if (chaveLayout.getCodigo() != null) {
			layout = new LayoutVO();
			layout.setCodigo(Integer.valueOf(chaveLayout.getCodigo()));
		}
		b.setLayout(layout);

		b.setTipoLogradouro(texto(textTipoLogradouro.getText()));
		b.setEndereco(texto(textEndereco.getText()));
		b.setNumeroEndereco(texto(textNumero.getText()));
		b.setComplemento(texto(textComplemento.getText()));
		b.setCep(texto(textCep.getText()));
		b.setBairro(bairro(chaveBairro));
		b.setCidade(cidade(chaveCidade));
		b.setTipoLogradouroCobranca(texto(textTipoLogradouroCobranca.getText()));
		b.setEndCobranca(texto(textEnderecoCobranca.getText()));
		b.setNumeroEnderecoCobranca(texto(textNumeroCobranca.getText()));
		b.setComplCobranca(texto(textComplementoCobranca.getText()));
		b.setCepCobranca(texto(textCepCobranca.getText()));
		b.setBairroCobranca(bairro(chaveBairroCobranca));
		b.setCidadeCobranca(cidade(chaveCidadeCobranca));

		b.setViasFatura(inteiro(textViasFatura));
		b.setNumeroExames(inteiro(textNumeroExames));
		b.setExamesGuia(inteiro(textExamesGuia));
		b.setMora(decimal(textMora));
		b.setMulta(decimal(textMulta));
		b.setAcrescimo(decimal(textAcrescimo));
		b.setBonus(decimal(textBonus));
		// sem valor, o CH vai zero: o preço dos exames lê sempre um CH (na divisão, zero vale 1)
		b.setValorCh(Funcoes.textoVazio(textValorCh.getText()) ? 0.0 : decimal(textValorCh));
		b.setValorFilme(decimal(textValorFilme));
		b.setPercentualPagamento(decimal(textPercentualPagamento));
		b.setPercentualPagamentoMaterial(decimal(textPercentualPagamentoMaterial));
		b.setMinimoRequisicao(decimal(textMinimoRequisicao));
		b.setAdicionalMinimoRequisicao(decimal(textAdicionalMinimoRequisicao));
		b.setDescontoPorte(decimal(textDescontoPorte));
		b.setDescontoUco(decimal(textDescontoUco));
		b.setAcrescimoPorte(decimal(textAcrescimoPorte));
		b.setAcrescimoUco(decimal(textAcrescimoUco));
		b.setFaturarFaltaMaterial(checkFaturarFaltaMaterial.isSelected());
		b.setFaturarFilial(checkFaturarFilial.isSelected());
		b.setCobraExame(checkCobraExame.isSelected());
		b.setCobrarMaterial(checkCobrarMaterial.isSelected());
		b.setImprimirBloqueto(checkImprimirBloqueto.isSelected());
		b.setDescontoExameUsuario(checkDescontoExameUsuario.isSelected());
		b.setFaturaAgrupada(checkFaturaAgrupada.isSelected());
		b.setMudarDataFatura(checkMudarDataFatura.isSelected());
		b.setPrecoDiferenciado(checkPrecoDiferenciado.isSelected());
		b.setFaturarRecoleta(checkFaturarRecoleta.isSelected());
		b.setCnpjIntegralImposto(checkCnpjIntegralImposto.isSelected());
		b.setAgrupaAmbGuia(checkAgrupaAmbGuia.isSelected());
		b.setPerguntaPercentualBalcao(checkPerguntaPercentualBalcao.isSelected());
		b.setTipoPgto(comboTipoPgto.getCodigo());
		b.setTipoCalculoFatura(comboTipoCalculoFatura.getCodigo());
		b.setTipoCalculoCh(comboTipoCalculoCh.getCodigo());
		b.setOrdemFatura(comboOrdemFatura.getCodigo());
		b.setTitularDependente(comboTitularDependente.getCodigo());
		b.setTipoPolitica(comboTipoPolitica.getCodigo());
		b.setBloqueioPolitica(comboBloqueioPolitica.getCodigo());
		b.setZerarPolitica(comboZerarPolitica.getCodigo());
		b.setValorCota(decimal(textValorCota));
		b.setValorCredito(decimal(textValorCredito));
		// The stored XML is kept only while a protocol is selected. Choosing the empty item drops
		// it on save.
		b.setIntegracaoHospital(comboIntegracaoHospital.getSelectedItem() instanceof ProtocoloIntegracaoHospital ? integracaoHospital : null);
		b.setFaturaEletronica(Funcoes.textoVazio((String) comboFaturaEletronica.getSelectedItem()) ? null : faturaEletronica);
		// Only days with a positive quantity produce a tag, in Monday-to-Sunday order. For
		// example, Monday 2 and Friday 1 give the segunda tag holding 2 followed by the sexta tag
		// holding 1. No day set gives null.
		StringBuilder caixas = new StringBuilder();
		for (int i = 0; i < diasCaixa.length; i++) {
			if (diasCaixa[i].getQuantidade() > 0) {
				caixas.append(StringUtil.getTag(TAGS_DIAS_CAIXA[i], String.valueOf(diasCaixa[i].getQuantidade())));
			}
		}
		b.setQuantidadeRecebimentoCaixa(caixas.length() == 0 ? null : caixas.toString());

		b.setLabApoio(checkLabApoio.isSelected());
		b.setApoiado(checkApoiado.isSelected());
		b.setApoioSemEtiqueta(checkApoioSemEtiqueta.isSelected());
		b.setBloquearLaudoApoio(checkBloquearLaudoApoio.isSelected());
		b.setSolicitarCaixaApoio(checkSolicitarCaixaApoio.isSelected());
		b.setIncluirMedicoApoiado(checkIncluirMedicoApoiado.isSelected());
		b.setImportarConvenioApoio(checkImportarConvenioApoio.isSelected());
		b.setNaoEditarLaudoApoio(checkNaoEditarLaudoApoio.isSelected());
		b.setApoioDias(inteiro(textApoioDias));
		CelulaEstoqueVO celula = null;
		if (chaveCelulaEstoque.getCodigo() != null) {
			celula = new CelulaEstoqueVO();
			celula.setCodigo(Integer.valueOf(chaveCelulaEstoque.getCodigo()));
		}
		b.setCelulaEstoque(celula);

		b.setReajuste(reajuste);
		b.setImprimirComprovante(impressoes[0]);
		b.setImprimirAnexo(impressoes[1]);
		b.setImprimirCapa(impressoes[2]);
		b.setImprimirRecibo(impressoes[3]);
		b.setImprimirProtocolo(impressoes[4]);
		b.setImprimirEtiquetaColeta(impressoes[5]);
		b.setImprimirEtiquetaTriagem(impressoes[6]);
		b.setImprimirTermoConsentimento(impressoes[7]);
		b.setInformaMaterial(exigencias[0]);
		b.setValidadeGuia(exigencias[1]);
		b.setCodigoGuia(exigencias[2]);
		b.setExigeValidadeCarteira(exigencias[3]);
		b.setExigeNomePlano(exigencias[4]);
		b.setExigeUnidadeSaude(exigencias[5]);
		return b;
	}

	@Override
	protected String getCopiaFiliais() {
		return ParametrosGerais.getCopiaConvenio();
	}

	/**
	 * As operações próprias do ConvenioService com auto-cópia não gravam; o convênio vai direto ao
	 * dao em cada filial da cópia, junto com as tabelas dependentes.
	 */
	@Override
	public void salvar(boolean limparCampos) {
		if (!validaCampos()) {
			return;
		}
		ConvenioBean bean = (ConvenioBean) getBeanPreenchido();
		ConvenioDao dao = new ConvenioDao();
		try {
			// The code is fetched once, before the loop, so every filial gets the agreement under
			// the same code.
			if (getStatus() == 2) {
				bean.setCodigo(dao.getProximoCodigo(bean));
			}
			for (String filial : getFiliais()) {
				// The same bean is reused for every filial; only its filial code changes between
				// iterations.
				bean.getFilial().setCodigo(Integer.parseInt(filial));
				if (getStatus() == 2) {
					((ConvenioService) service).insert(bean, filial);
				} else {
					dao.update(bean, filial);
				}
				// Dependents are rewritten in each filial right after the agreement itself.
				gravaDependentes(filial, bean.getCodigo());
			}
			// Reached only when every filial succeeded. Any exception skips it and runs
			// Conexao.anulaSQL in the catch instead.
			Conexao.arquivaSQL();
			retornoParaPesquisa = bean.getCodigo().toString();
			// With limparCampos the form returns to status 1, and controlaCampos disables the
			// fields again.
			if (limparCampos) {
				limparCampos();
				setStatus(1);
				controlaCampos();
			}
		} catch (Exception e) {
			// A failure of anulaSQL itself is ignored; the first error is the one shown.
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {
			}
			ErrorLogger.mostraMensagem(getTopLevelAncestor(), e.getMessage(), e.getStackTrace());
		}
	}

	@Override
	public void excluir() {
		// Deletion always starts with a fresh search, whatever is on screen. The form is cleared
		// at the end whether the user confirms or not.
		limparCampos();
		AbstractThreadBean bean = pesquisar();
		if (bean == null) {
			return;
		}
		preencherCampos(bean);
		if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			try {
				Integer codigo = ((ConvenioBean) bean).getCodigo();
				// Dependent tables are emptied before the agreement row, all for the default
				// filial only. arquivaSQL runs once at the end; any failure runs anulaSQL instead.
				for (String tabela : new String[] { "convenioscontatos", "convenioapoiado", "conveniodesconto", "conveniospreco", "conveniocotaexame",
						"conveniocotaexamesituacao", "conveniounidadesaude", "filialfatura" }) {
					executa("delete from " + tabela + " where fil_codigo = ? and con_codigo = ?", Integer.valueOf(Variaveis.filialPadrao), codigo);
				}
				((ConvenioService) service).delete(bean, Variaveis.filialPadrao);
				Conexao.arquivaSQL();
			} catch (Exception e) {
				try {
					Conexao.anulaSQL();
				} catch (SQLException e1) {
				}
				ErrorLogger.mostraMensagem(getTopLevelAncestor(), e.getMessage(), e.getStackTrace(), "Convenio.excluir");
			}
		}
		limparCampos();
	}

	/**
	 * Filiais da cópia do convênio (parâmetro geral), sempre com a filial padrão.
	 */
	private ArrayList<String> getFiliais() {
		ArrayList<String> filiais = new ArrayList<String>();
		String copia = getCopiaFiliais();
		if (copia != null) {
			// The copy parameter holds a comma-separated list under the filiais tag. Entries are
			// trimmed, blanks are skipped and duplicates dropped. For example, 1, 3,1 with default
			// filial 2 gives [1, 3, 2].
			for (String f : StringUtil.getValor(copia, "filiais").split(",")) {
				if (!Funcoes.textoVazio(f) && !filiais.contains(f.trim())) {
					filiais.add(f.trim());
				}
			}
		}
		// The default filial is added last when absent, so even a null parameter gives one filial.
		if (!filiais.contains(Variaveis.filialPadrao)) {
			filiais.add(Variaveis.filialPadrao);
		}
		return filiais;
	}

	private void carregaDependentes(Integer codigo) {
		// The three collections are reset first. A null code or a failed query then leaves them
		// empty or partly filled, never holding the previous record's data.
		contatos = new ArrayList<ContatoConvenio>();
		apoiados = new ArrayList<ConvenioApoiado>();
		descontos = new HashMap<DadosTipoUsuario, String>();
		if (codigo == null) {
			return;
		}
		PreparedStatement ps = null;
		try {
			ps = Conexao.getPreparedStatement("select coc_nome, coc_fone, coc_celular, coc_cargo, coc_email from convenioscontatos "
					+ " where fil_codigo = ? and con_codigo = ? order by coc_codigo");
			ps.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
			ps.setInt(2, codigo);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				contatos.add(new ContatoConvenio(nulo(rs.getString(1)), nulo(rs.getString(2)), nulo(rs.getString(3)), nulo(rs.getString(4)), nulo(rs.getString(5))));
			}
			Conexao.fecharStatement(ps);

			// Left join: a supported agreement whose support agreement has no convenios row still
			// loads, with an empty name.
			ps = Conexao.getPreparedStatement("select a.cap_convenioapoiado, a.cap_convenioapoio, c.con_fantasia from convenioapoiado a "
					+ " left join convenios c on c.fil_codigo = a.fil_codigo and c.con_codigo = a.cap_convenioapoio "
					+ " where a.fil_codigo = ? and a.con_codigo = ?");
			ps.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
			ps.setInt(2, codigo);
			rs = ps.executeQuery();
			while (rs.next()) {
				apoiados.add(new ConvenioApoiado(nulo(rs.getString(1)), nulo(rs.getString(2)), nulo(rs.getString(3))));
			}
			Conexao.fecharStatement(ps);

			// Inner join: a discount whose user type has no tipousuario row is not loaded, and so
			// it is deleted on the next save.
			ps = Conexao.getPreparedStatement("select d.tpu_codigo, t.tpu_descricao, d.cde_desconto from conveniodesconto d "
					+ " join tipousuario t on t.tpu_codigo = d.tpu_codigo where d.fil_codigo = ? and d.con_codigo = ?");
			ps.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
			ps.setInt(2, codigo);
			rs = ps.executeQuery();
			while (rs.next()) {
				// Stored as text with two decimals. gravaDependentes turns it back into a number
				// through limpaDecimal.
				descontos.put(new DadosTipoUsuario(rs.getString(1), rs.getString(2)), Funcoes.formataDecimal(rs.getDouble(3), 2));
			}
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados do convênio.\n" + e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(ps);
		}
	}

	/**
	 * Regrava contatos, convênios apoiados e descontos do convênio na filial.
	 */
	private void gravaDependentes(String filial, Integer codigo) throws SQLException {
		Integer fil = Integer.valueOf(filial);
		executa("delete from convenioscontatos where fil_codigo = ? and con_codigo = ?", fil, codigo);
		// Contacts are renumbered 1, 2, 3 and so on in list order on each save, so coc_codigo does
		// not keep earlier values.
		int sequencia = 1;
		for (ContatoConvenio c : contatos) {
			executa("insert into convenioscontatos (fil_codigo, con_codigo, coc_codigo, coc_nome, coc_fone, coc_celular, coc_cargo, coc_email) "
					+ " values (?, ?, ?, ?, ?, ?, ?, ?)", fil, codigo, sequencia++, c.nome, c.fone, c.celular, c.cargo, c.email);
		}
		executa("delete from convenioapoiado where fil_codigo = ? and con_codigo = ?", fil, codigo);
		for (ConvenioApoiado a : apoiados) {
			// Codes are held as text and parsed here. A non-numeric code throws, and salvar
			// catches it and calls anulaSQL.
			executa("insert into convenioapoiado (fil_codigo, con_codigo, cap_convenioapoiado, cap_convenioapoio) values (?, ?, ?, ?)", fil, codigo,
					Integer.valueOf(a.apoiado.trim()), Integer.valueOf(a.apoio.trim()));
		}
		executa("delete from conveniodesconto where fil_codigo = ? and con_codigo = ?", fil, codigo);
		for (Map.Entry<DadosTipoUsuario, String> d : descontos.entrySet()) {
			executa("insert into conveniodesconto (fil_codigo, con_codigo, tpu_codigo, cde_desconto) values (?, ?, ?, ?)", fil, codigo,
					Integer.valueOf(d.getKey().getCodigo()), Double.valueOf(Funcoes.limpaDecimal(d.getValue())));
		}
		ConvenioDao dao = new ConvenioDao();
		// The DAO writes the cota sets. A null situação set is sent as an empty one, so the exam
		// cotas can still be written.
		if (cotasExame != null) {
			dao.gravaCotaExame(fil, codigo, cotasExame, cotasSituacao == null ? new HashSet<ConvenioCotaExameSituacaoBean>() : cotasSituacao);
		}
		if (cotasUnidadeSaude != null) {
			dao.gravaCotaUnidadeSaude(fil, codigo, cotasUnidadeSaude);
		}
		if (precos != null) {
			executa("delete from conveniospreco where fil_codigo = ? and con_codigo = ?", fil, codigo);
			// Every price row gets the table code on screen at save time, even rows edited while
			// another table was chosen. A blank porte is saved as null.
			Integer tabela = chaveTabelaPreco.getCodigo() == null ? null : Integer.valueOf(chaveTabelaPreco.getCodigo());
			for (DadosPrecoExame p : precos) {
				executa("insert into conveniospreco (fil_codigo, con_codigo, exa_codigo, mco_codigo, cpr_valor, cpr_percentual, tpe_codigo, tpp_porte) "
						+ " values (?, ?, ?, ?, ?, ?, ?, ?)", fil, codigo, p.getCodigoExame(), p.getMaterial().getCodigo(), p.getValor(), p.getPercentual(), tabela,
						Funcoes.textoVazio(p.getPorte()) ? null : p.getPorte());
			}
		}
		if (configTiss != null) {
			dao.gravaConfigWebServicesTiss(fil, codigo, configTiss);
		}
		if (filiaisFatura != null) {
			executa("delete from filialfatura where fil_codigo = ? and con_codigo = ?", fil, codigo);
			for (FiliaisConvenios f : filiaisFatura) {
				executa("insert into filialfatura (fil_codigo, con_codigo, fil_codfat, con_codfat) values (?, ?, ?, ?)", fil, codigo,
						Integer.valueOf(f.codigoFilial.trim()), Integer.valueOf(f.codigoConvenio.trim()));
			}
		}
	}

	/**
	 * Binds the values in order to the ? placeholders with setObject, runs the update, and closes
	 * the statement even when the update throws.
	 */
	private void executa(String sql, Object... valores) throws SQLException {
		PreparedStatement ps = Conexao.getPreparedStatement(sql);
		try {
			for (int i = 0; i < valores.length; i++) {
				ps.setObject(i + 1, valores[i]);
			}
			ps.executeUpdate();
		} finally {
			Conexao.fecharStatement(ps);
		}
	}

	@Override
	public boolean validaCampos() {
		// Only fantasia and razão social are required. Each failure shows a warning, moves focus
		// to the field and stops at that first failure.
		if (Funcoes.textoVazio(textFantasia.getText())) {
			Funcoes.mensagem(this, "O nome fantasia deve ser preenchido.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textFantasia);
			return false;
		}
		if (Funcoes.textoVazio(textRazao.getText())) {
			Funcoes.mensagem(this, "A razão social deve ser preenchida.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textRazao);
			return false;
		}
		return true;
	}

	@Override
	public void novo() {
		// Focus moves to fantasia after the base class has changed the status.
		super.novo();
		ScreenUtil.requisitarFoco(textFantasia);
	}

	@Override
	public void editar() {
		super.editar();
		ScreenUtil.requisitarFoco(textFantasia);
	}

	@Override
	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}

	@Override
	public String getCampoRetornoParaPesquisa() {
		// Column name paired with the value from getRetornoParaPesquisa.
		return "con_codigo";
	}

	/**
	 * A null Boolean counts as false.
	 */
	private static boolean sim(Boolean b) {
		return b != null && b;
	}

	/**
	 * Turns a null column value into an empty string for the dialog rows.
	 */
	private static String nulo(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Blank text gives null; anything else is trimmed.
	 */
	private static String texto(String s) {
		return Funcoes.textoVazio(s) ? null : s.trim();
	}

	/**
	 * Blank gives null; otherwise the trimmed text is parsed, and non-numeric text throws
	 * NumberFormatException.
	 */
	private static Integer inteiro(TTextField t) {
		return Funcoes.textoVazio(t.getText()) ? null : Integer.valueOf(t.getText().trim());
	}

	/**
	 * Blank gives null; otherwise the trimmed text goes through Funcoes.limpaDecimal before
	 * Double.valueOf.
	 */
	private static Double decimal(TTextField t) {
		return Funcoes.textoVazio(t.getText()) ? null : Double.valueOf(Funcoes.limpaDecimal(t.getText().trim()));
	}

	private static void setInteiro(TTextField t, Integer valor) {
		t.setText(valor == null ? "" : valor.toString());
	}

	private static void setDecimal(TTextField t, Double valor) {
		t.setText(valor == null ? "" : Funcoes.formataDecimal(valor, casas(t)));
	}

	/**
	 * Decimal places from the field's mask: the digits after the first dot, or 2 when there is no
	 * mask or no dot. For example, a mask 0.0000 has its dot at index 1 and length 6, giving 6 - 1
	 * - 1 = 4.
	 */
	private static int casas(TTextField t) {
		String mascara = t.getMaskDecimal();
		int ponto = mascara == null ? -1 : mascara.indexOf('.');
		return ponto < 0 ? 2 : mascara.length() - ponto - 1;
	}

	/**
	 * Bairro keeps the code as text, while cidade below parses it to Integer. Both return null for
	 * a blank key.
	 */
	private static BairroVO bairro(CampoChave chave) {
		if (chave.getCodigo() == null) {
			return null;
		}
		BairroVO vo = new BairroVO();
		vo.setCodigo(chave.getCodigo());
		return vo;
	}

	private static CidadeVO cidade(CampoChave chave) {
		if (chave.getCodigo() == null) {
			return null;
		}
		CidadeVO vo = new CidadeVO();
		vo.setCodigo(Integer.valueOf(chave.getCodigo()));
		return vo;
	}

	/**
	 * Combo de um campo codificado: a primeira linha, vazia, é o código nulo; as descrições vêm de Tipos.
	 * Onde o programa lê o código nulo como o primeiro código (Tipos dá a ambos a mesma descrição), não há
	 * linha vazia: o campo grava um código, como o cálculo do preço e a fatura esperam.
	 */
	private abstract static class ComboCodigo extends JComboBox {
		private final String[] codigos;
		/**
		 * 0 when there is no empty row, 1 when row 0 is the empty one. The combo index minus vazio
		 * gives the position in codigos.
		 */
		private final int vazio;

		ComboCodigo(String[] codigos) {
			this.codigos = codigos;
			// descricao is called here, while the combo is still being built. The anonymous
			// subclasses only call static Tipos methods, so they need no state of their own at
			// this point.
			vazio = descricao(null).equals(descricao(codigos[0])) ? 0 : 1;
			if (vazio == 1) {
				addItem("");
			}
			for (String codigo : codigos) {
				addItem(descricao(codigo));
			}
		}

		abstract String descricao(String codigo);

		String getCodigo() {
			// For example, with vazio 1, index 0 gives null and index 3 gives codigos[2]; with
			// vazio 0, index 0 gives codigos[0].
			return getSelectedIndex() < vazio ? null : codigos[getSelectedIndex() - vazio];
		}

		void setCodigo(String codigo) {
			// Resets to row 0 first. An unknown or null code then shows the empty row, or the
			// first code when vazio is 0. Matching trims the code and ignores case.
			setSelectedIndex(0);
			for (int i = 0; codigo != null && i < codigos.length; i++) {
				if (codigos[i].equalsIgnoreCase(codigo.trim())) {
					setSelectedIndex(i + vazio);
				}
			}
		}
	}

	/**
	 * Grade de rótulos e campos das abas.
	 */
	private static class Grade {
		JPanel panel = new JPanel(new GridBagLayout());
		/**
		 * One constraints object is reused for every add. GridBagLayout copies it on add, so later
		 * changes do not move components already placed.
		 */
		GridBagConstraints c = new GridBagConstraints();

		Grade() {
			c.gridy = 0;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(1, 2, 1, 2);
		}

		/**
		 * The label goes in column 0 and the components from column 1 onward. gridx, gridwidth and
		 * fill are reset first, because the previous row left them changed.
		 */
		void linha(String rotulo, Component... componentes) {
			c.gridx = 0;
			c.gridwidth = 1;
			c.fill = GridBagConstraints.NONE;
			panel.add(new JLabel(rotulo), c);
			for (int i = 0; i < componentes.length; i++) {
				c.gridx++;
				Component comp = componentes[i];
				if (comp instanceof TTextField) {
					// Text fields get 400 pixels when alone or 160 beside others. Their minimum
					// size is set equal to it, so they keep that width when the panel is narrower
					// than preferred.
					comp.setPreferredSize(new Dimension(componentes.length == 1 ? 400 : 160, 20));
					comp.setMinimumSize(comp.getPreferredSize());
				}
				// um componente sozinho ocupa a linha toda
				c.gridwidth = componentes.length == 1 ? 3 : 1;
				// A lone non-label component stretches across; labels and side-by-side components
				// keep their own size.
				c.fill = componentes.length == 1 && !(comp instanceof JLabel) ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
				panel.add(comp, c);
			}
			c.gridy++;
		}

		JPanel fim() {
			// Adds an empty panel holding all the weight at column 4, on the row after the last
			// one. This pushes the real rows to the top-left corner instead of leaving them
			// centred.
			c.gridx = 4;
			c.weightx = 1;
			c.weighty = 1;
			c.gridwidth = 1;
			c.fill = GridBagConstraints.BOTH;
			panel.add(new JPanel(), c);
			return panel;
		}
	}

	/**
	 * Código de uma tabela da filial, com pesquisa e descrição.
	 */
	private class CampoChave {
		/**
		 * Table and column names come from the constructor and are joined into the SQL text of
		 * pesquisa and buscaDescricao.
		 */
		private final String tabela, campoCodigo, campoDescricao, titulo;
		private TTextField textCodigo = new TTextField(10);
		private JButton botao = new JButton("...");
		private JLabel descricao = new JLabel();

		CampoChave(String tabela, String campoCodigo, String campoDescricao, String titulo) {
			this.tabela = tabela;
			this.campoCodigo = campoCodigo;
			this.campoDescricao = campoDescricao;
			this.titulo = titulo;
			// The name marks this label for limpa, which empties only labels called
			// descricaoChave.
			descricao.setName("descricaoChave");
			botao.setMargin(new Insets(0, 0, 0, 0));
			botao.setFocusable(false);
			botao.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					pesquisa();
				}
			});
			textCodigo.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					// Temporary focus losses, such as switching to another window, do not run the
					// lookup; moving to another field does.
					if (!e.isTemporary()) {
						buscaDescricao();
					}
				}
			});
		}

		/**
		 * Builds a new panel with this key's field, button and label on each call. A component has
		 * only one parent, so each key's panel is built once, by its monta method.
		 */
		JPanel panel() {
			JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
			textCodigo.setPreferredSize(new Dimension(60, 20));
			botao.setPreferredSize(new Dimension(20, 20));
			p.add(textCodigo);
			p.add(botao);
			p.add(descricao);
			return p;
		}

		String getCodigo() {
			return Funcoes.textoVazio(textCodigo.getText()) ? null : textCodigo.getText().trim();
		}

		/**
		 * Accepts any object, such as an Integer from the bean or a value from the search record,
		 * and shows its toString. The description is refreshed at once.
		 */
		void setCodigo(Object codigo) {
			textCodigo.setText(codigo == null ? "" : codigo.toString());
			buscaDescricao();
		}

		private void pesquisa() {
			FrmPesquisa p = FrmPesquisa.novaInstancia(getTopLevelAncestor(), titulo);
			if (p != null) {
				// The search lists code and description from the key's table, limited to the
				// default filial, filtered and ordered by description from the start.
				p.setSql("select " + campoCodigo + ", " + campoDescricao + " from " + tabela);
				p.removerCampos();
				p.adicionaCampo(campoCodigo, "Código", 1, "", 3);
				p.adicionaCampo(campoDescricao, "Descrição", 0, "", 2);
				p.setFiltroInicial("Descrição", 2);
				p.setOrdem("Descrição");
				p.setFiltro("fil_codigo = " + Integer.parseInt(Variaveis.filialPadrao));
				p.setVisible(true);
				// A chosen record sets the code through setCodigo, which also refreshes the
				// description. Focus returns to the code field whether or not a record was chosen.
				if (p.selecionouRegistro()) {
					Hashtable registro = p.getRegistroSelecionado();
					setCodigo(registro.get(campoCodigo));
				}
			}
			ScreenUtil.requisitarFoco(textCodigo);
		}

		private void buscaDescricao() {
			// The description is cleared first, so a blank code ends with an empty label.
			descricao.setText("");
			if (getCodigo() == null) {
				return;
			}
			PreparedStatement ps = null;
			try {
				// The code column is cast to text with PostgreSQL's ::text, so the typed code is
				// compared as a string whether the column is numeric or text. For example, 7
				// matches a numeric code 7, but 07 does not.
				ps = Conexao.getPreparedStatement("select " + campoDescricao + " from " + tabela + " where fil_codigo = ? and " + campoCodigo + "::text = ?");
				ps.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
				ps.setString(2, getCodigo());
				ResultSet rs = ps.executeQuery();
				// A code with no row shows Não cadastrado but stays in the field, and
				// getBeanPreenchido still saves it.
				descricao.setText(rs.next() ? rs.getString(1) : "Não cadastrado");
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(Convenio.this, e.getMessage(), e.getStackTrace(), "Convenio.buscaDescricao");
			} finally {
				Conexao.fecharStatement(ps);
			}
		}
	}
}
