package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.integracao.painelsenhas.LabelSenhaSolicitada;
import evtevex.model.bean.recepcao.OrcamentoBean;
import evtevex.model.bean.recepcao.OrcamentoTaxaBean;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.componentes.ComponenteFactory;
import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.math.RoundingMode;
import java.util.ArrayList;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.informacao.InfoExame;
import evtevex.integracao.painelsenhas.dto.SenhaGeradaDTO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.util.ComponenteUtils;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import evtevex.comum.Conexao;
import evtevex.integracao.painelsenhas.ChamadaPaciente;
import evtevex.integracao.painelsenhas.InformacaoSenha;
import evtevex.integracao.painelsenhas.PainelSenhas;
import evtevex.integracao.painelsenhas.SolicitarFila;
import evtevex.integracao.painelsenhas.dto.FilaTotemDTO;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.ArraysUtil;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.bean.cadastro.exame.LayoutBean;
import evtevex.model.bean.configuracao.UsuarioBean;
import evtevex.model.bean.recepcao.PacienteBean;
import evtevex.model.vo.cadastro.LayoutVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.relatorio.Gerador;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.PacienteService;
import evtevex.service.cadastro.exame.LayoutService;
import evtevex.service.configuracao.UsuarioService;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.comum.Pesquisas;
import evtevex.laboratorio.recepcao.util.SolicitarAcrescimoDesconto;
import evtevex.model.bean.recepcao.OrcamentoConvenioBean;
import evtevex.model.bean.recepcao.OrcamentoConvenioExameBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.cadastro.exame.ExameMatColetaService;
import evtevex.service.recepcao.OrcamentoService;
import evtevex.util.ConvenioUtil;
import java.util.Date;
import java.util.Hashtable;
import evtevex.model.bean.recepcao.OrcamentoLogBean;
import evtevex.model.vo.recepcao.OrcamentoVO;
import evtevex.service.recepcao.OrcamentoLogService;
import java.awt.Frame;
import java.util.HashMap;
import evtevex.laboratorio.recepcao.util.DadosGuiaPorExame;
import evtevex.laboratorio.recepcao.util.PacoteExisteException;
import evtevex.comum.Senha;
import evtevex.model.AbstractThreadBean;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.service.cadastro.MedicoService;
import evtevex.comum.ParametrosLocais;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.impressao.Documento;
import evtevex.laboratorio.impressao.ExameMaterialPagina;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.relatorio.gerador.Relatorio;
import java.util.Map;
import evtevex.util.Comparador;
import java.sql.PreparedStatement;
import evtevex.relatorio.bean.ExameTerceirizadoBean;
import evtevex.servidor.Cliente;
import java.sql.Types;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.service.cadastro.financeiro.FormaPagamentoService;
import evtevex.util.tabela.Registro;
import javax.swing.SwingUtilities;
import java.awt.Font;
import java.awt.Insets;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import evtevex.model.utils.ThreadDaoException;
import java.util.HashSet;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Budget form. The form is its own ActionListener: the buttons, check boxes and menu items built
 * in the field initializers are passed `this` before the constructor body runs.
 */
public class Orcamento extends FrmPadrao implements ActionListener {

	/**
	 * Parsed from a string, so the leading zeros are dropped and the value is 600000. Written as a
	 * long literal with leading zeros it would be read as octal instead.
	 */
	private static final long ACESSO_PAINEL_ATENDIMENTO = Long.parseLong("0000600000");

	// Arredondamento do preço do exame
	private RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();
	/**
	 * Both rounding settings are read once, when the form is built. A later change to the general
	 * parameters only affects forms opened after it.
	 */
	private int CASAS = ParametrosGerais.getCasasPrecoExame();

	//variaveis para apresentacao de mensagens
	private final String TRATAMENTO_PESSOA = Variaveis.tipoFilialPadrao.equals("V") ? "Proprietário " : Variaveis.tipoFilialPadrao.equals("A") ? "Cliente " : "Paciente ";
	/**
	 * Built from TRATAMENTO_PESSOA, which must stay declared above it. Tipo "V" gives "Dados do
	 * proprietário ", "A" gives "Dados do cliente " and anything else gives "Dados do paciente ".
	 * The trailing space comes from TRATAMENTO_PESSOA.
	 */
	private final String DADOS_PACIENTE_CLIENTE_PROPRIETARIO = "Dados do " + TRATAMENTO_PESSOA.toLowerCase();
	private final String TEXTO_TOTAL = "Total";
	private final String TEXTO_ACRESCIMO = "Acréscimo";
	private final String TEXTO_DESCONTO = "Desconto";
	private final String TEXTO_TOTALGERAL = "Total geral",
			TEXTO_TAXAS = "Total taxas";

	private boolean pesquisandoOrcamento = false;

	//texto para colunas bloqueadas
	public static final String TEXTO_NAO_PERMITIDO = "Não permitido";

	// Colunas fixas da tela (Ordem, Código, Nome, Material, [Metodologia], [Valores])
	public static int QTDE_COLUNAS_FIXAS = ParametrosGerais.getPrecoMetodologia() ? 6 : 5;

	//variaveis para uso de configuracoes perzonalizadas para o usuario
	private final String CONFIGURACOES_USUARIO = "Orcamento.selecoes";

	//acesso que impede o salvamento de um orçamento e o restringe apenas a impressão do mesmo
	private final long ACESSO_SALVAR_ORCAMENTO = 200100103L;
	private final long ACESSO_PROIBIR_GERAR_VARIAS_REQUISICOES = 200100104L; //proíbe gerar uma segunda requisição de um orçamento aprovado, a não ser que seja aprovado novamente
	private final long ACESSO_VALIDADE_RETROATIVO = 200100105L; //permite definição de uma data menor que a data atual para a validade
	private final long ACESSO_IMPRIMIR_PROPOSTA = 200100106L;
	private final long ACESSO_ENVIAR_EMAIL_PROPOSTA = 200100107L;
	private final long ACESSO_OCULTAR_VALORES = 200100108L;
	public static final long ACESSO_NAO_UTILIZAR_CONVENIO_BLOQUEADO = 200100109L;

	// Colunas da tabela de exames
	private final int COLUNA_CONTADOR = 0;
	private final int COLUNA_CODIGO = 1;
	private final int COLUNA_DESCRICAO = 2;
	private final int COLUNA_MATERIAL = 3;
	private final int COLUNA_QTDE_EXAME = 4;
	private int COLUNA_METODOLOGIA = 5;

	//cores gerais
	private final Color COR_ACRESCIMO = new Color(50, 130, 50);

	//informacoes sobre mensagem de aprovacao
	private boolean telaPedidoSenha = false;

	//constantes para mensagem de aviso de bloqueio
	private final int MENSAGEM_BLOQUEIO_ORCAMENTO = 1;
	private final int MENSAGEM_BLOQUEIO_REQUISICAO = 2;

	//campos de ordenacao da tabela dinamica de orcamento
	private final String CAMPO_ORDENACAO_INMETRO = "ordenarcolunainmetro";
	private final String CAMPO_EXAME_INMETRO = "colunoisexameinmetro";
	private final String CAMPO_ORDEM_ADICAO = "ordemadicaoexame";

	//componentes da página
	//Inserir exames

	private TTextField textCodigoExame = new TTextField(5);
	private JButton buttonBuscaExame = ComponenteFactory.novoJButton(this, true);
	private JLabel labelDescricaoExame = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
	private JComboBox comboMaterial = new JComboBox();
	private JComboBox comboMetodologia = new JComboBox(); 
	private JButton buttonOK = ComponenteFactory.novoJButton("OK", this);

	//tabela com lista de exames
	private ModeloGridTable modelo = ParametrosGerais.getPrecoMetodologia() ?
			new ModeloGridTable(new String[] { "#", "Código", "Exame", "Material", "Metodologia" }) : 
			new ModeloGridTable(new String[] { "#", "Código", "Exame", "Material" });
	/**
	 * The table is bound to the model chosen above. It has the Metodologia column only when the
	 * general parameter for pricing by methodology is on.
	 */
	private JTable tabela = new JTable(modelo);
	private TabelaRender_ tabelaRender = new TabelaRender_();

	//Dados do orcamento
	private JLabel labelCodigo = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
	private JLabel labelDataHora = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
	private JLabel labelUsuario = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));

	//botoes gerais
	private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
	private JButton buttonEditar = ComponenteFactory.novoJButton("Editar", 'd', this);
	private JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
	private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir \u25BC", 'I', this);
	private JButton buttonRequisicao = ComponenteFactory.novoJButton("Requisição", 'R', this);
	/**
	 * Reuses the panel title, so the label reads e.g. "Dados do paciente ▲". The space before the
	 * arrow comes from TRATAMENTO_PESSOA.
	 */
	private JButton buttonDadosPaciente = ComponenteFactory.novoJButton(DADOS_PACIENTE_CLIENTE_PROPRIETARIO + '\u25B2', 'D', this);
	private JButton buttonAprovacao = ComponenteFactory.novoJButton("Aprovar", 'p', this);
	private JButton buttonOpcoes = ComponenteFactory.novoJButton("Opções \u25BC", 'O', this);

	private JPanel panelCentro = new JPanel(new GridBagLayout());

	//Dados do Paciente
	private JPanel panelDadosPaciente = ComponenteFactory.novoJPanel(new GridBagLayout(), new TitledBorder(DADOS_PACIENTE_CLIENTE_PROPRIETARIO));
	private TTextField textCodigoPaciente = new TTextField(10, TTextField.INTEIRO);
	private JButton buttonBuscaPaciente = ComponenteFactory.novoJButton(this, true);
	private JLabel labelNomePaciente = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
	
	//Campo Animal
	private TTextField textSolicitante = new TTextField(100);
	private TTextField textProprietario = new TTextField(100);
	private TTextFieldTelefone textFone = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
	private TTextField textEmail = new TTextField(100);

	//Dados Medico
	private TTextField textContato = new TTextField(80);
	private JLabel labelMedico = new JLabel("Médico:");
	private JComboBox comboConselho = new JComboBox(ConstantesGerais.CONSELHOS);
	private TTextField textCodigoMedico = new TTextField(10, TTextField.INTEIRO);
	private JComboBox comboMedico = new JComboBox(ConstantesGerais.ESTADOS);
	private JButton buttonBuscaMedico = ComponenteFactory.novoJButton(this, true);
	private JLabel labelDescricaoMedico = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));

	//Dados adicionais
	private TTextField textQuantidadeExame = new TTextField(4, TTextField.INTEIRO);
	private TTextFieldTelefone textFoneContato = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
	private JCheckBox checkValor = ComponenteFactory.novoJCheckBox("Mostrar valores para todos os convênios", 't', this);
	private JCheckBox checkCarregaExamesAgrupamento = ComponenteFactory.novoJCheckBox("Carregar exames de agrupamento", 'g', this);

	//Informacoes da aprovacao
	private JLabel labelOrcamentoAprovado = new JLabel();
	private TTextField textValidade = new TTextField(20, TTextField.DATA);
	private JTextArea textObservacao = new JTextArea(new TTextAreaDocument(500));
	private JButton buttonBuscaValidade = ComponenteFactory.novoJButton(this, true);
	//informacoes sobre senha
	private final LabelSenhaSolicitada lblSenhaGerada = new LabelSenhaSolicitada();
	private String senhaGerada;

	private JButton buttonAprovadoPor = ComponenteFactory.novoJButton("Responsável pela aprovação", 'P', this);

	//campo de desconto e acrescismo
	private TTextField textAcrescimo = new TTextField(8, TTextField.DECIMAL, 2);
	/**
	 * The selected "%" or "$" is restored from the user's saved settings in the constructors. A
	 * saved value that is neither of these leaves the current choice unchanged.
	 */
	private JComboBox comboAcrescimo = new JComboBox(new String[] { "%", "$" });
	private TTextField textDesconto = new TTextField(8, TTextField.DECIMAL, 2);
	private JComboBox comboDesconto = new JComboBox(new String[] { "%", "$" });

	//Informacoes para pagamento
	private JLabel labelFormaPagamento = new JLabel("Forma de pagamento:");
	private TTextField textFormaPagamento = new TTextField(5, TTextField.INTEIRO);
	private JButton buttonBuscaForma = ComponenteFactory.novoJButton(this, true);
	private JLabel labelDescFormaPagamento = new JLabel("");

	//itens do menu para impressão
		private JPopupMenu menuImprimir = new JPopupMenu();

	private JMenuItem menuPadraoOrcamento = ComponenteFactory.novoJMenuItem(null, "Modelo padrão", this);
	private JMenuItem menuPadraoProposta = ComponenteFactory.novoJMenuItem(null, "Modelo padrão", this);
	private JMenuItem menuPadraoEmail = ComponenteFactory.novoJMenuItem(null, "Modelo padrão", this);
	private JMenuItem menuPadraoIdentificacaoColeta = ComponenteFactory.novoJMenuItem(null, "Modelo padrão", this);

		private JMenu menuOrcamento = new JMenu("Orçamento");
		// menus de opções para a impressão de instrucoes de coleta
			private JMenu menuInstrucoesColeta = new JMenu("Instruções de Coleta");
			private JMenu menuIdentificacaoColeta = new JMenu("Identificação de Coleta");

			private JMenuItem menuInstrucoesColetaSelecionado = ComponenteFactory.novoJMenuItem(menuInstrucoesColeta, "Exame Selecionado", this);
			private JMenu menuInstrucoesColetaTodos = ComponenteFactory.novoJMenu(menuInstrucoesColeta, "Todos os Exames", '\0');
			private JMenuItem menuInstrucoesColetaTodosPagina = ComponenteFactory.novoJMenuItem(menuInstrucoesColetaTodos, "Página separada", this);
			private JMenuItem menuInstrucoesColetaTodosAgrupada = ComponenteFactory.novoJMenuItem(menuInstrucoesColetaTodos, "Agrupada", this);

		private JMenu menuProposta = new JMenu("Proposta");

	private JPopupMenu menuDescontoAcrescimo = new JPopupMenu();
	private JMenuItem menuAplicarAcrescimo = ComponenteFactory.novoJMenuItem(menuDescontoAcrescimo, "Acréscimo", this);
	private JMenuItem menuAplicarDesconto = ComponenteFactory.novoJMenuItem(menuDescontoAcrescimo, "Desconto", this);
	private JMenuItem menuRemoverAcrescimo = ComponenteFactory.novoJMenuItem(menuDescontoAcrescimo, "Remover acréscimo", this);
	private JMenuItem menuRemoverDesconto = ComponenteFactory.novoJMenuItem(menuDescontoAcrescimo, "Remover desconto", this);

	private JPopupMenu menuOpcoes = new JPopupMenu();
	private JMenuItem itemHistorico = ComponenteFactory.novoJMenuItem(menuOpcoes, "Histórico", this);
	private JMenuItem itemTaxa = ComponenteFactory.novoJMenuItem(menuOpcoes, "Taxas", this);
	private JMenuItem itemAdicionarConvenio = ComponenteFactory.novoJMenuItem(menuOpcoes, "Adicionar convênio", this);

	private JMenu menuEnviarEmail = new JMenu("Enviar e-mail de proposta");
	/**
	 * The submenu title is TRATAMENTO_PESSOA, so it follows the same "V"/"A"/other rule as the
	 * panel title.
	 */
	private JMenu menuPadraoEmailCliente = new JMenu(TRATAMENTO_PESSOA);
	private JMenu menuPadraoEmailConvenio = new JMenu("Convênio");

	// Painel que contem a pessoa responsavel pela aprovacao do orcamento.
	private JPanel panelAprovadoPor = new JPanel();

	//icone para a opcao de imprimir instrucao de coleta
	private ImageIcon imagemInstrucaoColeta = ImagemUtils.carregaImagemEvtevex("icone_livro.gif");

	//TIPO do orcamento de acordo com o status dele. 
	private int status = 1;
	private boolean isUtilizado = false;

	//Objeto que armazenar os dados do orcamento atual.
	private OrcamentoBean orcamentoSalvo = null;
	/**
	 * Starts as an empty list rather than null, so code that reads the fees before any are loaded
	 * sees no items.
	 */
	private ArrayList<OrcamentoTaxaBean> taxas = new ArrayList<>();
	private OrcamentoBean orcamentoOriginal = null;

	//colunas convenios
	private DadosConvenios[] colunasConvenios = null;

	//informacoes usadas para registro da aprovacao
	private UsuarioVO usuarioAprovacaoAux = null;
	private java.util.Date dataAprovacaoAux = null;
	private boolean orcamentoAprovadoAux = false;

	//prazo de entrega
	private int prazoEntregaExame = 0;

	//informacao se possui requisicao. Utilizado para que nao seja necessario consultar o banco varias vezes
	private boolean possuiRequisicao = false;

	//componentes de Senha
	private JPopupMenu menuSenha = new JPopupMenu();
	private final JMenuItem itemSolicitarAtendimento = new JMenuItem("Solicitar Atendimento");
	private final JMenuItem itemSolicitarFila = new JMenuItem("Solicitar Fila");
	private final JMenuItem itemRepetirUltimaSenha = new JMenuItem("Repetir Última Senha");
	private final JMenuItem itemChamarPacientePorNome = new JMenuItem("Chamar Paciente pelo Nome");

	private JMenuItem itemUtilizarSenha = new JMenuItem();
	private JButton buttonSenha = new JButton("Senha \u25BC");

	//informacoes sobre o medico
	private MedicoVO medicoVO = null;

	private boolean flagDialog = false;
	/**
	 * montaTela runs first so the components exist and are laid out before the saved user choices
	 * are applied to them.
	 */
	public Orcamento() {
		montaTela(false);

		// Atualiza as configuracoes do usuario para a permanência das últimas opções selecionadas
		String xml = ParametrosUsuarios.getValor(CONFIGURACOES_USUARIO);

		// With no saved settings the check boxes and combos keep the defaults from montaTela.
		// Otherwise a check box is selected only when its stored value is exactly "1".
		if (xml != null) {
			checkValor.setSelected(StringUtil.getValor(xml, "mostrarValores").equals("1"));
			checkCarregaExamesAgrupamento.setSelected(StringUtil.getValor(xml, "carregarExamesDesmembrados").equals("1"));
			// This has to run after the saved "mostrarValores" is applied. Users with this access
			// always start with values hidden, whatever they chose last time.
			if(Acesso.getAcesso(ACESSO_OCULTAR_VALORES)){
				checkValor.setSelected(false);
			}
			comboAcrescimo.setSelectedItem(StringUtil.getValor(xml, "comboAcrescimo"));
			comboDesconto.setSelectedItem(StringUtil.getValor(xml, "comboDesconto"));
		}
	}

		// Permite ocultar campos ao montar a tela.
		public Orcamento(boolean ocultarCampos) {
				montaTela(ocultarCampos);

		// Atualiza as configuracoes do usuario para a permanencia das ultimas opcoes selecionadas
		String xml = ParametrosUsuarios.getValor(CONFIGURACOES_USUARIO);

		// Same restore logic as the no-argument constructor. A change to one must be repeated in
		// the other, or the two ways of opening the form will start differently.
		if (xml != null) {
			checkValor.setSelected(StringUtil.getValor(xml, "mostrarValores").equals("1"));
			checkCarregaExamesAgrupamento.setSelected(StringUtil.getValor(xml, "carregarExamesDesmembrados").equals("1"));
			if(Acesso.getAcesso(ACESSO_OCULTAR_VALORES)){
				checkValor.setSelected(false);
			}
			comboAcrescimo.setSelectedItem(StringUtil.getValor(xml, "comboAcrescimo"));
			comboDesconto.setSelectedItem(StringUtil.getValor(xml, "comboDesconto"));
		}
		}
	


    /**
     * Builds the whole budget screen. ocultarCampos is unboxed, so it must not be null. When true,
     * the screen drops the description bar, print menu items, left-hand buttons, Editar and
     * Salvar, the code/date/user header, the validity/payment/observation rows and the patient
     * data button.
     */
    private void montaTela(Boolean ocultarCampos) {
        setName("Orcamento");
        setLayout(new BorderLayout());
        if (!ocultarCampos) {
            Funcoes.criaBarraDescricao(this, "Orçamentos", "Orçamento de exames por convênios",
                    "recepcao/orcamento.jpg");
        } else {
            // Keeps the NORTH slot filled with an empty panel in place of the description bar.
            JPanel p1 = new JPanel();
            p1.setSize(2, 2);
            add(p1, BorderLayout.NORTH);
        }
        // Type "A" places the methodology column at index 5, other types at 4. Both values are
        // assigned here, before configuraColunasModeloInicial runs.
        if (Variaveis.tipoFilialPadrao.equals("A")) {
            QTDE_COLUNAS_FIXAS = ParametrosGerais.getPrecoMetodologia() ? 6 : 5;
            COLUNA_METODOLOGIA = 5;
        } else {
            QTDE_COLUNAS_FIXAS = ParametrosGerais.getPrecoMetodologia() ? 5 : 4;
            COLUNA_METODOLOGIA = 4;
        }
        ComponenteUtils.novaMascaraTelefone(ParametrosGerais.getMascaraFone(), textFone, textFoneContato);
        ScreenUtil.montaSaidaTextArea(textObservacao);
        textObservacao.setName("textObservacao");
        configuraColunasModeloInicial();
        // The approval panel starts hidden.
        panelAprovadoPor.setVisible(false);
        tabela.setDefaultRenderer(Object.class, tabelaRender);
        tabela.setName("tabela");
        menuProposta.setName("menuProposta");
        // The proposal print item needs access 200100106 and filial type "A", and is left out when
        // fields are hidden.
        if (Acesso.getAcesso(200100106L) && Variaveis.tipoFilialPadrao.equals("A") && !ocultarCampos) {
            menuImprimir.add(menuProposta);
        }
        menuOrcamento.setName("menuOrcamento");
        menuInstrucoesColeta.setName("menuInstrucoesColeta");
        if (!ocultarCampos) {
            menuImprimir.add(menuOrcamento);
            menuImprimir.add(menuInstrucoesColeta);
        }
        menuIdentificacaoColeta.setName("menuIdentificacaoColeta");
        // Collection identification printing is offered only for type "A" with fields shown.
        if (Variaveis.tipoFilialPadrao.equals("A") && !ocultarCampos) {
            menuImprimir.add(menuIdentificacaoColeta);

        }
        // Any exception while checking for a fee leaves itemTaxa with its default visibility.
        try {
            itemTaxa.setName("itemTaxa");
            itemTaxa.setVisible(isExisteTaxa());
        } catch (Exception e2) {
        }
        add(panelCentro, BorderLayout.CENTER);
        GridBagConstraints c;
        JPanel panelBotoes = new JPanel(new GridBagLayout());
        panelBotoes.setName("panelBotoes");
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.WEST;
        gc.weightx = 1.0d;
        // The ticket button and the generated-ticket label join the left button group only for
        // users allowed to request tickets. In hidden mode that group is an empty panel either
        // way.
        if (possuiAcessoSolicitarSenhas()) {
            panelBotoes.add(ocultarCampos ? ComponenteFactory.novoJPanelFlowLayout(0, new JPanel())
                    : ComponenteFactory.novoJPanelFlowLayout(0,
                    new Component[]{buttonImprimir, buttonOpcoes, buttonRequisicao, buttonAprovacao, buttonSenha,
                            lblSenhaGerada}), gc);
        } else {
            panelBotoes.add(ocultarCampos ? ComponenteFactory.novoJPanelFlowLayout(0, new JPanel())
                    : ComponenteFactory.novoJPanelFlowLayout(0,
                    new Component[]{buttonImprimir, buttonOpcoes, buttonRequisicao, buttonAprovacao}), gc);
        }
        gc.gridx = 1;
        gc.anchor = GridBagConstraints.EAST;
        // In hidden mode only Novo, Cancelar and Fechar are placed; Editar and Salvar are left off
        // the screen.
        panelBotoes.add(
                ocultarCampos
                        ? ComponenteFactory.novoJPanelFlowLayout(2,
                        new Component[]{buttonNovo, buttonCancelar, buttonFechar})
                        : ComponenteFactory.novoJPanelFlowLayout(2, new Component[]{buttonNovo, buttonEditar,
                        buttonSalvar, buttonCancelar, buttonFechar}),
                gc);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        // Visibility of the save button at this point decides whether the code/date/user header
        // and the validity, payment and observation rows are built. Changing its visibility later
        // does not add them.
        boolean podeSalvar = buttonSalvar.isVisible();
        buttonSalvar.setName("buttonSalvar");
        if (podeSalvar && !ocultarCampos) {
            // The header spans every entry column: six for type "A", five for the rest.
            if (Variaveis.tipoFilialPadrao.equals("A")) {
                c.gridwidth = 6;
            } else {
                c.gridwidth = 5;
            }
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0d;
            JPanel pSalvar = new JPanel(new GridBagLayout());
            panelCentro.add(pSalvar, c);

            gc = new GridBagConstraints();
            gc.gridx = 0;
            gc.gridy = 0;
            gc.anchor = GridBagConstraints.WEST;

            pSalvar.add(new JLabel("Código:"), gc);
            gc.gridx++;
            labelCodigo.setPreferredSize(new Dimension(70, 20));
            labelCodigo.setMaximumSize(labelCodigo.getPreferredSize());
            labelCodigo.setMinimumSize(labelCodigo.getPreferredSize());
            pSalvar.add(labelCodigo, gc);
            gc.gridx++;
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 1.0d;
            pSalvar.add(new JPanel(), gc);
            gc.fill = GridBagConstraints.NONE;
            gc.weightx = 0.0d;
            gc.gridx++;
            pSalvar.add(new JLabel("Data:"), gc);
            gc.gridx++;
            labelDataHora.setPreferredSize(new Dimension(160, 20));
            labelDataHora.setMaximumSize(labelDataHora.getPreferredSize());
            labelDataHora.setMinimumSize(labelDataHora.getPreferredSize());
            pSalvar.add(labelDataHora, gc);
            gc.gridx++;
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 1.0d;
            pSalvar.add(new JPanel(), gc);
            gc.fill = GridBagConstraints.NONE;
            gc.weightx = 0.0d;
            gc.gridx++;
            pSalvar.add(new JLabel("Usuário:"), gc);
            gc.gridx++;
            labelUsuario.setPreferredSize(new Dimension(140, 20));
            labelUsuario.setMaximumSize(labelUsuario.getPreferredSize());
            labelUsuario.setMinimumSize(labelUsuario.getPreferredSize());
            pSalvar.add(labelUsuario, gc);
            gc.fill = GridBagConstraints.NONE;
            gc.weightx = 0.0d;

            c.gridx = 0;
            c.gridy = 1;
        }
        Dimension d;
        // With price per methodology, exam entry uses three rows. Type "A": exam label, then code
        // + search + description spanning columns 0-4, then labels and material (0), quantity
        // (1-2), methodology (3), OK (4). Other types: code (0), search (1), description (2-4),
        // then material (0-2), methodology (3), OK (4).
        if (ParametrosGerais.getPrecoMetodologia()) {
            c.gridwidth = 1;
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0.0D;
            c.weighty = 0.0D;
            panelCentro.add(ComponenteFactory.novoJLabel("Exame", 'x', null, textCodigoExame), c);
            if (Variaveis.tipoFilialPadrao.equals("A")) {
                JPanel panelExame = new JPanel(new GridBagLayout());
                GridBagConstraints bagConstraints = new GridBagConstraints();
                bagConstraints.fill = GridBagConstraints.WEST;
                bagConstraints.anchor = GridBagConstraints.WEST;
                bagConstraints.gridx = 0;
                bagConstraints.gridy = 0;
                bagConstraints.weightx = 0.0d;
                bagConstraints.weighty = 0.0D;

                c.gridy++;
                textCodigoExame.setPreferredSize(d = new Dimension(70, 20));
                textCodigoExame.setName("textCodigoExame");
                textCodigoExame.setMinimumSize(d);
                panelExame.add(textCodigoExame, bagConstraints);
                bagConstraints.gridx++;
                buttonBuscaExame.setPreferredSize(d = new Dimension(20, 20));
                buttonBuscaExame.setName("buttonBuscaExame");
                buttonBuscaExame.setMinimumSize(d);
                panelExame.add(buttonBuscaExame, bagConstraints);
                c.fill = GridBagConstraints.HORIZONTAL;
                c.weightx = 1.0d;
                c.gridwidth = 5;
                bagConstraints.gridx++;
                bagConstraints.fill = GridBagConstraints.HORIZONTAL;
                bagConstraints.weightx = 1.0d;
                labelDescricaoExame.setPreferredSize(d);
                labelDescricaoExame.setMinimumSize(d);
                panelExame.add(labelDescricaoExame, bagConstraints);
                panelCentro.add(panelExame, c);

                c.gridy++;
                c.gridx = 0;
                c.weightx = 0.0d;
                c.gridwidth = 1;
                panelCentro.add(new JLabel("Material"), c);
                c.gridx++;
                panelCentro.add(new JLabel("Qtde"), c);
                c.gridx += 2;
                panelCentro.add(new JLabel("Metodologia"), c);
                c.gridy++;
                c.gridx = 0;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridwidth = 1;
                c.weightx = 1.0d;
                comboMaterial.setPreferredSize(d = new Dimension(20, 20));
                comboMaterial.setName("comboMaterial");
                comboMaterial.setMinimumSize(d);
                panelCentro.add(comboMaterial, c);

                c.gridwidth = 2;
                c.gridx++;
                c.fill = GridBagConstraints.WEST;
                c.weightx = 0.0d;
                textQuantidadeExame.setPreferredSize(new Dimension(70, 20));
                textQuantidadeExame.setName("textQuantidadeExame");
                textQuantidadeExame.setMinimumSize(new Dimension(70, 20));
                panelCentro.add(textQuantidadeExame, c);
                c.gridx += 2;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.weightx = 1.0d;
            } else {
                c.gridy++;
                textCodigoExame.setPreferredSize(d = new Dimension(70, 20));
                textCodigoExame.setMinimumSize(d);
                textCodigoExame.setName("textCodigoExame");
                panelCentro.add(textCodigoExame, c);
                c.gridx++;
                buttonBuscaExame.setPreferredSize(d = new Dimension(20, 20));
                buttonBuscaExame.setName("buttonBuscaExame");
                buttonBuscaExame.setMinimumSize(d);
                panelCentro.add(buttonBuscaExame, c);
                c.gridx++;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.weightx = 1.0d;
                c.gridwidth = 3;
                labelDescricaoExame.setPreferredSize(d);
                labelDescricaoExame.setMinimumSize(d);
                panelCentro.add(labelDescricaoExame, c);

                c.gridy++;
                c.gridx = 0;
                c.weightx = 0.0d;
                c.gridwidth = 1;
                panelCentro.add(new JLabel("Material"), c);
                c.gridx += 3;
                panelCentro.add(new JLabel("Metodologia"), c);
                c.gridy++;
                c.gridx = 0;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridwidth = 3;
                c.weightx = 1.0d;
                comboMaterial.setPreferredSize(d = new Dimension(20, 20));
                comboMaterial.setName("comboMaterial");
                comboMaterial.setMinimumSize(d);
                panelCentro.add(comboMaterial, c);
                c.gridx += 3;
            }
            // Shared by both branches above, which leave c.gridx at 3 so methodology lands in
            // column 3 and OK in column 4.
            c.gridwidth = 1;
            comboMetodologia.setPreferredSize(d = new Dimension(20, 20));
            comboMetodologia.setName("comboMetodologia");
            comboMetodologia.setMinimumSize(d);
            panelCentro.add(comboMetodologia, c);
            c.gridx++;
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0.0d;
            buttonOK.setPreferredSize(d = new Dimension(40, 20));
            buttonOK.setName("buttonOK");
            buttonOK.setMinimumSize(d);
            panelCentro.add(buttonOK, c);
        } else {
            // Without methodology, the labels share the current row and the inputs take the next
            // one. Type "A" uses six columns: code, search, description, material, quantity, OK.
            // Other types use five, with no quantity field.
            if (Variaveis.tipoFilialPadrao.equals("A")) {
                c.gridwidth = 1;
                c.gridx = 0;
                c.fill = GridBagConstraints.NONE;
                c.weightx = 0.0D;
                c.weighty = 0.0D;
                panelCentro.add(ComponenteFactory.novoJLabel("Exame", 'x', null, textCodigoExame), c);
                c.gridx = 3;
                panelCentro.add(new JLabel("Material"), c);
                c.gridx++;
                panelCentro.add(new JLabel("Qtde"), c);
                textCodigoExame.setPreferredSize(new Dimension(70, 20));
                textCodigoExame.setName("textCodigoExame");
                textCodigoExame.setMinimumSize(textCodigoExame.getPreferredSize());
                textCodigoExame.setMaximumSize(textCodigoExame.getPreferredSize());
                c.gridx = 0;
                c.gridy++;
                panelCentro.add(textCodigoExame, c);

                buttonBuscaExame.setPreferredSize(new Dimension(20, 20));
                buttonBuscaExame.setName("buttonBuscaExame");
                buttonBuscaExame.setMinimumSize(buttonBuscaExame.getPreferredSize());
                buttonBuscaExame.setMaximumSize(buttonBuscaExame.getPreferredSize());
                c.gridx++;
                panelCentro.add(buttonBuscaExame, c);
                c.gridx++;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.weightx = 1.0d;
                labelDescricaoExame.setPreferredSize(new Dimension(100, 20));
                labelDescricaoExame.setMinimumSize(new Dimension(100, 20));
                panelCentro.add(labelDescricaoExame, c);
                c.weightx = 0.0d;
                comboMaterial.setPreferredSize(new Dimension(200, 20));
                comboMaterial.setName("comboMaterial");
                comboMaterial.setMaximumSize(comboMaterial.getPreferredSize());
                comboMaterial.setMinimumSize(comboMaterial.getPreferredSize());
                c.gridx++;
                c.fill = GridBagConstraints.NONE;
                c.weightx = 0.0D;
                panelCentro.add(comboMaterial, c);
                textQuantidadeExame.setPreferredSize(new Dimension(70, 20));
                textQuantidadeExame.setName("textQuantidadeExame");
                textQuantidadeExame.setMinimumSize(new Dimension(70, 20));
                c.gridx++;
                c.weightx = 0.0D;
                panelCentro.add(textQuantidadeExame, c);
                buttonOK.setPreferredSize(new Dimension(40, 20));
                buttonOK.setName("buttonOK");
                buttonOK.setMaximumSize(buttonOK.getPreferredSize());
                buttonOK.setMinimumSize(buttonOK.getPreferredSize());
                c.gridx++;
                panelCentro.add(buttonOK, c);
            } else {
                c.gridwidth = 1;
                c.fill = GridBagConstraints.NONE;
                c.weightx = 0.0D;
                c.weighty = 0.0D;
                panelCentro.add(ComponenteFactory.novoJLabel("Exame", 'x', null, textCodigoExame), c);
                c.gridx = 3;
                panelCentro.add(new JLabel("Material"), c);
                textCodigoExame.setPreferredSize(new Dimension(70, 20));
                textCodigoExame.setName("textCodigoExame");
                textCodigoExame.setMinimumSize(textCodigoExame.getPreferredSize());
                textCodigoExame.setMaximumSize(textCodigoExame.getPreferredSize());
                c.gridx = 0;
                c.gridy++;
                panelCentro.add(textCodigoExame, c);

                buttonBuscaExame.setPreferredSize(new Dimension(20, 20));
                buttonBuscaExame.setName("buttonBuscaExame");
                buttonBuscaExame.setMinimumSize(buttonBuscaExame.getPreferredSize());
                buttonBuscaExame.setMaximumSize(buttonBuscaExame.getPreferredSize());
                c.gridx = 1;
                panelCentro.add(buttonBuscaExame, c);
                c.gridx = 2;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.weightx = 1.0d;
                labelDescricaoExame.setPreferredSize(new Dimension(100, 20));
                labelDescricaoExame.setMinimumSize(new Dimension(100, 20));
                panelCentro.add(labelDescricaoExame, c);
                comboMaterial.setPreferredSize(new Dimension(200, 20));
                comboMaterial.setName("comboMaterial");
                comboMaterial.setMaximumSize(comboMaterial.getPreferredSize());
                comboMaterial.setMinimumSize(comboMaterial.getPreferredSize());
                c.gridx = 3;
                c.fill = GridBagConstraints.NONE;
                c.weightx = 0.0D;
                panelCentro.add(comboMaterial, c);
                buttonOK.setPreferredSize(new Dimension(40, 20));
                buttonOK.setName("buttonOK");
                buttonOK.setMaximumSize(buttonOK.getPreferredSize());
                buttonOK.setMinimumSize(buttonOK.getPreferredSize());
                c.gridx = 4;
                panelCentro.add(buttonOK, c);
            }
        }
        comboMaterial.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // JComboBox fires DESELECTED and SELECTED on each change. Filtering on SELECTED
                // loads methodologies once per new material, and only when price per methodology
                // is on.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    if (ParametrosGerais.getPrecoMetodologia()) {
                        buscaMetodologias(textCodigoExame.getText(), (MaterialColetaVO) comboMaterial.getSelectedItem());
                    }
                }
            }
        });
        c.gridy++;
        c.gridx = 0;
        // Six columns only for type "A" without methodology, matching the six-column entry row
        // built above; every other layout uses five.
        if (!ParametrosGerais.getPrecoMetodologia() && Variaveis.tipoFilialPadrao.equals("A")) {
            c.gridwidth = 6;
        } else {
            c.gridwidth = 5;
        }
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0D;
        c.weighty = 1.0D;
        panelCentro.add(new JScrollPane(tabela), c);
        c.gridy++;
        c.weighty = 0.0D;
        c.weightx = 1.0D;
        if (!ParametrosGerais.getPrecoMetodologia() && Variaveis.tipoFilialPadrao.equals("A")) {
            c.gridwidth = 6;
        } else {
            c.gridwidth = 5;
        }
        c.fill = GridBagConstraints.HORIZONTAL;
        textDesconto.setPreferredSize(new Dimension(70, 20));
        textDesconto.setName("textDesconto");
        textDesconto.setMaximumSize(new Dimension(70, 20));
        textDesconto.setMinimumSize(new Dimension(70, 20));
        comboDesconto.setPreferredSize(new Dimension(40, 20));
        comboDesconto.setName("comboDesconto");
        comboDesconto.setMaximumSize(new Dimension(40, 20));
        comboDesconto.setMinimumSize(new Dimension(40, 20));
        textAcrescimo.setPreferredSize(new Dimension(70, 20));
        textAcrescimo.setName("textAcrescimo");
        textAcrescimo.setMaximumSize(new Dimension(70, 20));
        textAcrescimo.setMinimumSize(new Dimension(70, 20));
        comboAcrescimo.setPreferredSize(new Dimension(40, 20));
        comboAcrescimo.setName("comboAcrescimo");
        comboAcrescimo.setMaximumSize(new Dimension(40, 20));
        comboAcrescimo.setMinimumSize(new Dimension(40, 20));
        JPanel p = new JPanel(new BorderLayout()),
                panelAcrescimo = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, 0, 0, new Component[]{
                        new JLabel("Acréscimo:"), textAcrescimo, comboAcrescimo
                }),
                panelDesconto = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, 0, 0, new Component[]{
                        new JLabel("Desconto:"), textDesconto, comboDesconto
                });
        if (!ocultarCampos) {
            p.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, buttonDadosPaciente),
                    BorderLayout.WEST);
        }
        p.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[]{
                    panelAcrescimo, new JLabel("    "), panelDesconto
                }), BorderLayout.EAST);
        panelCentro.add(p, c);
        c.gridy++;
        // The patient data panel gets its grid row now but starts hidden. Its height comes from
        // getAlturaPainelDadosPaciente.
        panelDadosPaciente.setPreferredSize(new Dimension(100, getAlturaPainelDadosPaciente()));
        panelDadosPaciente.setMinimumSize(panelDadosPaciente.getPreferredSize());
        panelDadosPaciente.setVisible(false);
        panelCentro.add(panelDadosPaciente, c);

        /* painel de validade e forma pagamento */
        if (podeSalvar && !ocultarCampos) {
            JPanel panelValidade = new JPanel(new GridBagLayout());
            c.gridy++;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0d;
            panelCentro.add(panelValidade, c);
            GridBagConstraints gv = new GridBagConstraints();
            gv.gridx = 0;
            gv.gridy = 0;
            gv.anchor = GridBagConstraints.WEST;
            gv.weightx = 0.0d;
            gv.fill = GridBagConstraints.NONE;

            textValidade.setPreferredSize(new Dimension(100, 20));
            textValidade.setName("textValidade");
            textValidade.setMinimumSize(textValidade.getPreferredSize());
            textValidade.setMaximumSize(textValidade.getPreferredSize());
            buttonBuscaValidade.setPreferredSize(new Dimension(20, 20));
            buttonBuscaValidade.setName("buttonBuscaValidade");
            buttonBuscaValidade.setMinimumSize(buttonBuscaValidade.getPreferredSize());
            buttonBuscaValidade.setMaximumSize(buttonBuscaValidade.getPreferredSize());

            panelValidade.add(new JLabel("Validade:"), gv);
            gv.gridx++;
            panelValidade.add(textValidade, gv);
            gv.gridx++;
            panelValidade.add(buttonBuscaValidade, gv);
            gv.gridx++;
            gv.weightx = 1d;
            gv.fill = GridBagConstraints.HORIZONTAL;
            panelValidade.add(new JPanel(), gv);
            gv.weightx = 0d;
            gv.fill = GridBagConstraints.NONE;

            textFormaPagamento.setPreferredSize(new Dimension(80, 20));
            textFormaPagamento.setName("textFormaPagamento");
            textFormaPagamento.setMinimumSize(textFormaPagamento.getPreferredSize());

            labelDescFormaPagamento.setPreferredSize(new Dimension(130, 20));
            labelDescFormaPagamento.setMinimumSize(labelDescFormaPagamento.getPreferredSize());

            buttonBuscaForma.setPreferredSize(new Dimension(20, 20));
            buttonBuscaForma.setName("buttonBuscaForma");
            buttonBuscaForma.setMinimumSize(buttonBuscaValidade.getPreferredSize());

            gv.gridx++;
            panelValidade.add(labelFormaPagamento, gv);
            gv.gridx++;
            panelValidade.add(textFormaPagamento, gv);
            gv.gridx++;
            panelValidade.add(buttonBuscaForma, gv);
            gv.weightx = 1.0d;
            gv.fill = GridBagConstraints.HORIZONTAL;
            gv.gridx++;
            panelValidade.add(labelDescFormaPagamento, gv);

            c.gridy++;
            c.gridx = 0;
            panelCentro.add(new JLabel("Observação:"), c);
            c.gridy++;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0d;
            JScrollPane scroll = new JScrollPane(textObservacao);
            scroll.setPreferredSize(new Dimension(100, 60));
            scroll.setMinimumSize(scroll.getPreferredSize());
            panelCentro.add(scroll, c);
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0.0d;
        }
        // aprovacao orcamento
        buttonAprovadoPor.setPreferredSize(new Dimension(200, 20));
        buttonAprovadoPor.setName("buttonAprovadoPor");
        buttonAprovadoPor.setMinimumSize(new Dimension(200, 20));
        panelAprovadoPor.add(labelOrcamentoAprovado);
        panelAprovadoPor.add(buttonAprovadoPor);
        c.gridy++;
        panelCentro.add(panelAprovadoPor, c);
        checkValor.setName("checkValor");

        JPanel panelValorSenha = new JPanel(new GridBagLayout());
        GridBagConstraints gridValorSenha = new GridBagConstraints();
        gridValorSenha.gridx = 0;
        gridValorSenha.gridy = 0;
        gridValorSenha.anchor = GridBagConstraints.WEST;
        gridValorSenha.fill = GridBagConstraints.HORIZONTAL;
        gridValorSenha.weightx = 1;
        panelValorSenha.add(checkValor, gridValorSenha);

        // The "load grouping exams" checkbox is placed, on a second row under checkValor, only for
        // filial types "C" and "V".
        if (Variaveis.tipoFilialPadrao.equals("C") || Variaveis.tipoFilialPadrao.equals("V")) {
            gridValorSenha.gridy++;
            panelValorSenha.add(checkCarregaExamesAgrupamento, gridValorSenha);
            checkCarregaExamesAgrupamento.setName("checkCarregaExamesAgrupamento");
        }

        gridValorSenha.gridx++;
        gridValorSenha.gridy = 0;
        gridValorSenha.anchor = GridBagConstraints.EAST;
        gridValorSenha.fill = GridBagConstraints.VERTICAL;
        gridValorSenha.weightx = 0;
        gridValorSenha.weighty = 1;
        // The ticket label sits in column 1 spanning both rows, so it stays aligned whether or not
        // the second checkbox is present.
        gridValorSenha.gridheight = 2;
        // The generated-ticket label starts hidden.
        lblSenhaGerada.setVisible(false);
        panelValorSenha.add(lblSenhaGerada, gridValorSenha);

        c.gridy++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0d;
        panelCentro.add(panelValorSenha, c);
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0d;

        c.gridy++;
        panelCentro.add(montaPainelLegenda(), c);
        c.gridy++;
        c.gridx = 0;
        c.weighty = 0.0D;
        c.weightx = 1.0d;
        // The button bar always spans six columns, whatever the filial type.
        c.gridwidth = 6;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelCentro.add(panelBotoes, c);
        /* montagem do painel que apresenta dados do paciente */
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.anchor = GridBagConstraints.WEST;
        // The first caption depends on the filial type: "V" shows Animal, "A" shows Empresa, any
        // other shows Paciente.
        panelDadosPaciente
                .add(new JLabel(Variaveis.tipoFilialPadrao.equals("V") ? "Animal:"
                        : (Variaveis.tipoFilialPadrao.equals("A") ? "Empresa:" : "Paciente:")), gc);
        gc.gridx++;
        textCodigoPaciente.setPreferredSize(new Dimension(70, 20));
        textCodigoPaciente.setMaximumSize(textCodigoPaciente.getPreferredSize());
        textCodigoPaciente.setMinimumSize(textCodigoPaciente.getPreferredSize());
        textCodigoPaciente.setName("textCodigoPaciente");
        panelDadosPaciente.add(textCodigoPaciente, gc);
        buttonBuscaPaciente.setPreferredSize(new Dimension(20, 20));
        buttonBuscaPaciente.setMaximumSize(buttonBuscaPaciente.getPreferredSize());
        buttonBuscaPaciente.setMinimumSize(buttonBuscaPaciente.getPreferredSize());
        buttonBuscaPaciente.setName("buttonBuscaPaciente");
        gc.gridx++;
        panelDadosPaciente.add(buttonBuscaPaciente, gc);
        labelNomePaciente.setPreferredSize(new Dimension(100, 20));
        labelNomePaciente.setMinimumSize(labelNomePaciente.getPreferredSize());
        gc.gridx++;
        gc.weightx = 1.0d;
        gc.fill = GridBagConstraints.HORIZONTAL;
        panelDadosPaciente.add(labelNomePaciente, gc);
        gc.gridx = 0;
        gc.gridy++;
        gc.fill = GridBagConstraints.NONE;
        gc.weightx = 0.0d;
        panelDadosPaciente
                .add(new JLabel(Variaveis.tipoFilialPadrao.equals("V") ? "Proprietário:" : "Solicitante:"), gc);
        textSolicitante.setPreferredSize(new Dimension(100, 20));
        textSolicitante.setName("textSolicitante");
        textSolicitante.setMinimumSize(textSolicitante.getPreferredSize());
        textProprietario.setPreferredSize(new Dimension(100, 20));
        textProprietario.setName("textProprietario");
        textProprietario.setMinimumSize(textSolicitante.getPreferredSize());
        gc.gridx++;
        gc.weightx = 1.0d;
        gc.gridwidth = 3;
        gc.fill = GridBagConstraints.HORIZONTAL;


        // For type "V" the first row holds the owner field, and textSolicitante moves to an extra
        // "Nome animal" row. Other types put textSolicitante directly on the Solicitante row.
        if (Variaveis.tipoFilialPadrao.equals("V")) {
            panelDadosPaciente.add(textProprietario, gc);
            gc.gridx = 0;
            gc.gridy++;
            gc.fill = GridBagConstraints.NONE;
            gc.weightx = 0.0d;
            gc.gridwidth = 1;
            panelDadosPaciente.add(new JLabel("Nome animal:"), gc);
            gc.gridx++;
            gc.weightx = 1.0d;
            gc.gridwidth = 3;
            gc.fill = GridBagConstraints.HORIZONTAL;
        }


        panelDadosPaciente.add(textSolicitante, gc);
        gc.gridx = 0;
        gc.anchor = GridBagConstraints.WEST;
        gc.gridy++;
        gc.weightx = 0.0d;
        gc.gridwidth = 1;
        gc.fill = GridBagConstraints.NONE;
        panelDadosPaciente.add(new JLabel("Fone:"), gc);
        gc.gridx++;
        gc.weightx = 1.0d;
        gc.gridwidth = 3;
        gc.fill = GridBagConstraints.HORIZONTAL;
        textFone.setPreferredSize(new Dimension(120, 20));
        textFone.setName("textFone");
        textFone.setMaximumSize(textFone.getPreferredSize());
        textFone.setMinimumSize(textFone.getPreferredSize());
        textEmail.setPreferredSize(new Dimension(200, 20));
        textEmail.setName("textEmail");
        textEmail.setMinimumSize(textEmail.getPreferredSize());
        JPanel pp = new JPanel(new GridBagLayout());
        GridBagConstraints gg = new GridBagConstraints();
        gg.gridx = 0;
        gg.gridy = 0;
        gg.anchor = GridBagConstraints.WEST;
        pp.add(textFone, gg);
        gg.gridx++;
        pp.add(new JLabel("    E-mail:"), gg);
        gg.gridx++;
        gg.fill = GridBagConstraints.HORIZONTAL;
        gg.weightx = 1.0d;
        pp.add(textEmail, gg);
        // A small preferred width lets the GridBag cell stretch this row to the panel width
        // instead of taking it from the children.
        pp.setPreferredSize(new Dimension(100, 20));
        panelDadosPaciente.add(pp, gc);
        gc.gridx = 0;
        gc.anchor = GridBagConstraints.WEST;
        gc.gridy++;
        gc.weightx = 0.0d;
        gc.gridwidth = 1;
        gc.fill = GridBagConstraints.NONE;
        panelDadosPaciente.add(new JLabel("Contato:"), gc);
        gc.gridx++;
        gc.weightx = 1.0d;
        gc.gridwidth = 3;
        gc.fill = GridBagConstraints.HORIZONTAL;
        textFoneContato.setPreferredSize(new Dimension(120, 20));
        textFoneContato.setName("textFoneContato");
        textFoneContato.setMaximumSize(textFoneContato.getPreferredSize());
        textFoneContato.setMinimumSize(textFoneContato.getPreferredSize());
        textContato.setPreferredSize(new Dimension(200, 20));
        textContato.setName("textContato");
        textContato.setMinimumSize(textEmail.getPreferredSize());
        pp = new JPanel(new GridBagLayout());
        gg = new GridBagConstraints();
        gg.gridx = 0;
        gg.gridy = 0;
        gg.anchor = GridBagConstraints.WEST;
        gg.fill = GridBagConstraints.HORIZONTAL;
        gg.weightx = 1.0d;
        pp.add(textContato, gg);
        gg.gridx++;
        gg.fill = GridBagConstraints.NONE;
        gg.weightx = 0.0d;
        pp.add(new JLabel("    Fone:"), gg);
        gg.gridx++;
        pp.add(textFoneContato, gg);
        pp.setPreferredSize(new Dimension(100, 20));
        panelDadosPaciente.add(pp, gc);
        gc.gridx = 0;
        gc.gridy++;
        gc.weightx = 0.0d;
        gc.gridwidth = 1;
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.NONE;
        panelDadosPaciente.add(labelMedico, gc);
        gc.gridx++;
        gc.gridwidth = 4;
        gc.fill = GridBagConstraints.HORIZONTAL;
        JPanel panelMedico = new JPanel(new GridBagLayout());
        panelDadosPaciente.add(panelMedico, gc);
        gg = new GridBagConstraints();
        gg.gridx = 0;
        gg.gridy = 0;
        gg.anchor = GridBagConstraints.WEST;
        gg.fill = GridBagConstraints.NONE;
        comboConselho.setPreferredSize(new Dimension(76, 20));
        comboConselho.setMaximumSize(comboConselho.getPreferredSize());
        comboConselho.setMinimumSize(comboConselho.getPreferredSize());
        comboConselho.setName("comboConselho");
        panelMedico.add(comboConselho, gg);
        gg.gridx++;
        textCodigoMedico.setPreferredSize(new Dimension(70, 20));
        textCodigoMedico.setMaximumSize(textCodigoMedico.getPreferredSize());
        textCodigoMedico.setMinimumSize(textCodigoMedico.getPreferredSize());
        panelMedico.add(textCodigoMedico, gg);
        textCodigoMedico.setName("textCodigoMedico");
        gg.gridx++;
        comboMedico.setPreferredSize(new Dimension(46, 20));
        comboMedico.setMaximumSize(comboMedico.getPreferredSize());
        comboMedico.setMinimumSize(comboMedico.getPreferredSize());
        panelMedico.add(comboMedico, gg);
        comboMedico.setName("comboMedico");
        gg.gridx++;
        buttonBuscaMedico.setPreferredSize(new Dimension(20, 20));
        buttonBuscaMedico.setMaximumSize(buttonBuscaMedico.getPreferredSize());
        buttonBuscaMedico.setMinimumSize(buttonBuscaMedico.getPreferredSize());
        buttonBuscaMedico.setName("buttonBuscaMedico");
        panelMedico.add(buttonBuscaMedico, gg);
        gg.gridx++;
        gg.weightx = 1.0d;
        gg.fill = GridBagConstraints.HORIZONTAL;
        labelDescricaoMedico.setPreferredSize(new Dimension(100, 20));
        labelDescricaoMedico.setMinimumSize(labelDescricaoMedico.getPreferredSize());
        panelMedico.add(labelDescricaoMedico, gg);
        gc.gridx = 0;
        gc.gridy++;
        gc.gridwidth = 4;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0d;
        gc.weighty = 1.0d;
        // Trailing filler takes the leftover vertical space so the rows above stay at the top.
        panelDadosPaciente.add(new JPanel(), gc);
        // The form-wide upper-case setting comes first. The e-mail and exam code overrides that
        // follow are applied after it, so they are the last setting each field receives.
        Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
        textEmail.setUpperCase(false);
        textEmail.setName("textEmail");
        ScreenUtil.setBorda(new Component[]{labelDescFormaPagamento}, new TitledBorder(""));
        boolean acessoOcultar = Acesso.getAcesso(200100108L);
        // Users with access 200100108 do not see the "show values for all agreements" checkbox.
        checkValor.setVisible(!acessoOcultar);
        textCodigoExame.setUpperCase(true);
        setStatus(1);
        textCodigoPaciente.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Unlike the exam code, the patient lookup runs on every focus loss, temporary
                // ones included.
                buscaPaciente();
            }
        });
        textCodigoExame.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Temporary focus loss, such as switching windows or opening a popup, does not
                // trigger the exam lookup. Only a permanent move out of the field does.
                if (!e.isTemporary()) {
                    buscaExame(true);
                }
            }
        });
        textDesconto.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // While telaPedidoSenha is true, leaving the discount field does not recalculate
                // the total.
                if (!telaPedidoSenha) {
                    calcularTotal();
                }
            }
        });
        comboDesconto.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Changing the discount type recalculates immediately and stores the choice in the
                // user's settings.
                calcularTotal();
                gravaConfiguracoesUsuario();
            }
        });
        textQuantidadeExame.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Each focus gain resets the quantity to 1 and selects it, so typing replaces it
                // and an earlier value does not survive re-entering the field.
                textQuantidadeExame.setText("1");
                textQuantidadeExame.selectAll();
            }
        });
        textFormaPagamento.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (!e.isTemporary()) {
                    // Payment method lookup runs on permanent focus loss only, as for the exam
                    // code.
                    buscaFormaPagamento(textFormaPagamento.getText());
                }
            }
        });
        menuDescontoAcrescimo.addPopupMenuListener(new PopupMenuListener() {

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Discount and surcharge actions are enabled only for a selected row above the
                // "Total" row, so the total line itself can never be targeted.
                int linhaTotal = pesquisaPosicaoLinha("Total");
                menuAplicarDesconto.setEnabled(tabela.getSelectedRow() > -1 && tabela.getSelectedRow() < linhaTotal);
                menuRemoverDesconto.setEnabled(tabela.getSelectedRow() > -1 && tabela.getSelectedRow() < linhaTotal);
                menuAplicarAcrescimo.setEnabled(tabela.getSelectedRow() > -1 && tabela.getSelectedRow() < linhaTotal);
                menuRemoverAcrescimo.setEnabled(tabela.getSelectedRow() > -1 && tabela.getSelectedRow() < linhaTotal);
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }
        });
        habilitarPopupAcrescimoDesconto();

        textAcrescimo.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Same rule as for the discount field: no recalculation while telaPedidoSenha is
                // true.
                if (!telaPedidoSenha) {
                    calcularTotal();
                }
            }
        });
        comboAcrescimo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                calcularTotal();
                gravaConfiguracoesUsuario();
            }
        });
        tabela.setName("tabela");
        tabela.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    int pos = pesquisaPosicaoLinha("Total");
                    if (tabela.getRowCount() > 2 && tabela.getSelectedRow() > -1
                            && tabela.getSelectedRow() < pos) {
                        // Removes the selected exam row only while at least one other exam remains
                        // and the selection is above the "Total" row. With exams at rows 0, 1 and
                        // 2 and Total at 3, deleting row 1 moves Total to row 2. The loop below
                        // then rewrites column 0 as "1" and "2" for rows 0 and 1 and stops at i ==
                        // pos - 1, where Total now sits.
                        modelo.removeLine(tabela.getSelectedRow());
                        for (int i = 0; i < tabela.getRowCount(); i++) {
                            if (i == pos - 1) {
                                break;
                            }
                            modelo.setValueAt(String.valueOf(i + 1), i, 0);
                        }
                        calcularTotal();
                    } else if (tabela.getSelectedRow() < pos && tabela.getRowCount() <= 2) {
                        modelo.clear();
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    // Space opens the per-row discount menu only for filial type "A".
                    if (Variaveis.tipoFilialPadrao.equals("A")) {
                        mostrarMenuDesconto(tabela.getSelectedRow());
                    }
                }
            }
        });
        tabela.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The row's ExameMatColetaVO is read from column index getColumnCount(), one past
                // the last visible column, so every row must carry its VO in that slot.
                ExameMatColetaVO vo = tabela.getSelectedRow() >= 0
                        ? (ExameMatColetaVO) modelo.getValueAt(tabela.getSelectedRow(), modelo.getColumnCount())
                        : null;
                // Only a click on column 3 (Material) of a row with non-blank collection
                // instructions opens the instructions dialog.
                if (tabela.getSelectedColumn() == 3 && vo != null && vo.getInstrucoesColeta() != null
                        && !Funcoes.textoVazio(vo.getInstrucoesColeta())) {
                    OrcamentoInstrucoesColeta instrucao = OrcamentoInstrucoesColeta
                            .novaInstancia((Window) getTopLevelAncestor(), vo);
                    instrucao.setVisible(true);
                    // Printing runs only when the dialog reports OK. The dialog is hidden after a
                    // successful print; an SQLException shows the error and skips that
                    // setVisible(false).
                    if (instrucao.isOk()) {
                        try {
                            imprimirInstrucaoColetaSelecionada();
                            instrucao.setVisible(false);
                        } catch (SQLException e1) {
                            ErrorLogger.mostraMensagem(Orcamento.this,
                                    "Erro ao imprimir instruções de coleta.\n" + e1.getMessage(), e1.getStackTrace());
                        }
                    }
                }
            }
        });

        // Ctrl+H, fired on key release, opens exam information. Exam data is filled only when the
        // table has focus and a row above "Total" is selected. The top-level ancestor must be a
        // JFrame for the casts here to succeed.
        ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_MASK, true),
                "TELA_INFORMACAO_EXAME", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        InfoExame info = new InfoExame((JFrame) getTopLevelAncestor());
                        int linhaTotal = pesquisaPosicaoLinha("Total");
                        if (tabela.hasFocus() && tabela.getSelectedRow() > -1 && tabela.getSelectedRow() < linhaTotal) {
                            ExameMatColetaVO vo = (ExameMatColetaVO) modelo.getValueAt(tabela.getSelectedRow(), modelo.getColumnCount());
                            try {
                                DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, vo.getMaterial().getCodigo().intValue());
                                DadosExames dadosExame = ExameUtil.getDadosExame(Variaveis.filialPadrao, vo.getExame().getCodigo(), dadosMaterial);
                                DadosConvenios convenio = null;
                                // More than one agreement column asks the user to pick one, and
                                // cancelling leaves convenio null. Exactly one is used directly;
                                // none leaves it null.
                                if (colunasConvenios.length > 1) {
                                    NovoEscolheConvenio ec = new NovoEscolheConvenio((JFrame) getTopLevelAncestor(), "Selecionando convênio");
                                    ec.setTipo(3);
                                    ec.setConvenios(colunasConvenios);
                                    ec.setVisible(true);
                                    if (ec.getOK() && ec.getPosicaoSelecionada() > -1) {
                                        convenio = colunasConvenios[ec.getPosicaoSelecionada()];
                                    }
                                } else if (colunasConvenios.length == 1) {
                                    convenio = colunasConvenios[0];
                                }
                                // On SQLException the catch below leaves the dialog without exam
                                // data, but it still opens.
                                info.setExame(dadosExame, dadosMaterial, convenio);
                            } catch (SQLException e1) {

                            }
                        }
                        info.setVisible(true);
                    }
                });
        // Toggling either checkbox saves the user's settings at once.
        checkValor.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                gravaConfiguracoesUsuario();
            }
        });
        checkCarregaExamesAgrupamento.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                gravaConfiguracoesUsuario();
            }
        });
        itemHistorico.setName("itemHistorico");
        menuOpcoes.add(itemHistorico);
        menuEnviarEmail.setName("menuEnviarEmail");
        // Sending e-mail needs access 200100107. Types other than "A" get the budget-specific
        // label; type "A" keeps the item's own text.
        if (Acesso.getAcesso(200100107L)) {
            if (!Variaveis.tipoFilialPadrao.equals("A")) {
                menuEnviarEmail.setText("Enviar e-mail de orçamento");
            }
            menuOpcoes.add(menuEnviarEmail);
        }
        comboMedico.setName("comboMedico");
        // The state of the doctor's registration is validated when comboMedico loses focus.
        comboMedico.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                validaMedico(true);
            }
        });
        // The configured default state is preselected only when it is not blank.
        if (!Funcoes.textoVazio(ParametrosGerais.getUfDefault())) {
            comboMedico.setSelectedItem(ParametrosGerais.getUfDefault());
        }
        menuSenha.setName("menuSenha");
        menuSenha.add(itemSolicitarAtendimento);
        itemSolicitarAtendimento.setName("itemSolicitarAtendimento");
        menuSenha.add(itemSolicitarFila);
        itemSolicitarFila.setName("itemSolicitarFila");
        menuSenha.add(itemRepetirUltimaSenha);
        itemRepetirUltimaSenha.setName("itemRepetirUltimaSenha");
        menuSenha.add(itemChamarPacientePorNome);
        itemChamarPacientePorNome.setName("itemChamarPacientePorNome");
        buttonSenha.setName("buttonSenha");
        // The "use ticket" item is removed and re-added on every click. It therefore never appears
        // twice, is always last, and shows only while the current ticket identifier is non-blank,
        // with its text refreshed from getSenha().
        buttonSenha.addActionListener(e -> {
            menuSenha.remove(itemUtilizarSenha);
            if (!Funcoes.textoVazio(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador())) {
                itemUtilizarSenha.setText(getSenha());
                menuSenha.add(itemUtilizarSenha);
            }
            // Coordinates are in the parent's space, so the menu opens just below the button.
            menuSenha.show(buttonSenha.getParent(), buttonSenha.getX(), buttonSenha.getY() + buttonSenha.getHeight());

        });
        itemSolicitarAtendimento.addActionListener(action -> painelSenhaSolicitarAtendimento());
        itemSolicitarAtendimento.setName("itemSolicitarAtendimento");
        itemSolicitarFila.addActionListener(action -> painelSenhaSolicitarFila());
        itemSolicitarFila.setName("itemSolicitarFila");
        itemRepetirUltimaSenha.addActionListener(action -> painelRepetirUltimaSenha());
        itemRepetirUltimaSenha.setName("itemRepetirUltimaSenha");
        itemChamarPacientePorNome.addActionListener(action -> painelChamarPacientePorNome());
        itemChamarPacientePorNome.setName("itemChamarPacientePorNome");
        itemUtilizarSenha.addActionListener(e -> utilizarSenha());
        itemUtilizarSenha.setName("itemUtilizarSenha");
        // When the label reports the ticket removed, removeSenha runs first. The shared ticket DTO
        // is then replaced with an empty one, so later checks of its identifier see no ticket.
        lblSenhaGerada.addSenhaRemovidaListener(() -> {
            removeSenha();
            Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
        });
    }


	private void painelSenhaSolicitarAtendimento() {
		PainelSenhas painelSenhas = new PainelSenhas();
		if (painelSenhas.contemConfiguracao()) {
			SenhaGeradaDTO senha = painelSenhas.solicitarAtendimento(false);
			if (senha == null) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Não há senhas na fila de atendimento.",
						JOptionPane.WARNING_MESSAGE);
				return;
			}

			InformacaoSenha infoSenha = InformacaoSenha.novaInstancia(Laboratorio.getInstancia(), senha);
			if (infoSenha != null) {
				infoSenha.setVisible(true);
				if (infoSenha.getOK()) {
					// Stored only when the user confirms the dialog, so a cancelled call leaves
					// the previous senha in place.
					Variaveis.retornoAtendimentoPainelSenhas = senha;
					utilizarSenha();
				}
			}
		}
	}


	private void painelSenhaSolicitarFila() {
		PainelSenhas painelSenhas = new PainelSenhas();
		if (painelSenhas.contemConfiguracao()) {
			List<FilaTotemDTO> filasTotem = painelSenhas.carregarFilasPorTotem();
			SolicitarFila infoSenha = SolicitarFila.novaInstancia(Laboratorio.getInstancia(), filasTotem);
			if (infoSenha != null) {
				infoSenha.setVisible(true);
				if (infoSenha.getOK()) {
					// Unlike painelSenhaSolicitarAtendimento, this does not store a senha in
					// Variaveis before calling utilizarSenha.
					utilizarSenha();
				}
			}
		}
	}


	private void painelRepetirUltimaSenha() {
		PainelSenhas painelSenhas = new PainelSenhas();
		if (painelSenhas.contemConfiguracao()) {
			// Passing true repeats the last senha. It is only displayed, and never stored or
			// applied to this form.
			SenhaGeradaDTO senha = painelSenhas.solicitarAtendimento(true);
			if (senha == null) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Não há senhas na fila de atendimento.",
						JOptionPane.WARNING_MESSAGE);
				return;
			}

			InformacaoSenha infoSenha = InformacaoSenha.novaInstancia(Laboratorio.getInstancia(), senha);
			if (infoSenha != null) {
				infoSenha.setVisible(true);
			}
		}
	}


	private void painelChamarPacientePorNome() {
		ChamadaPaciente chamadaPaciente = ChamadaPaciente.novaInstancia(Laboratorio.getInstancia());
		if (chamadaPaciente != null && (!Funcoes.textoVazio(labelNomePaciente.getText())
				|| !Funcoes.textoVazio(textSolicitante.getText()))) {
			// The patient name takes precedence over the solicitante. If both are empty, the
			// dialog opens without a name.
			String nomePac = !Funcoes.textoVazio(labelNomePaciente.getText())
					? labelNomePaciente.getText() : textSolicitante.getText();

			chamadaPaciente.setPaciente(nomePac);
		}

		if (chamadaPaciente != null) {
			chamadaPaciente.setVisible(true);
		}
	}


	/**
	 * Reads the shared Variaveis.retornoAtendimentoPainelSenhas, so it shows whatever senha was
	 * last stored there. A null identificador leaves the label as it was.
	 */
	private void utilizarSenha() {
		if (Variaveis.retornoAtendimentoPainelSenhas.getIdentificador() != null) {
			senhaGerada = Variaveis.retornoAtendimentoPainelSenhas.getIdentificador();
			lblSenhaGerada.setPreferredSize(new Dimension(150, 25));
			lblSenhaGerada
					.setSenha(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador());
			lblSenhaGerada
					.setDataRetirada(Variaveis.retornoAtendimentoPainelSenhas.getDataHora());

			lblSenhaGerada.setVisible(true);
			lblSenhaGerada.repaint();
		}
	}


	private void removeSenha() {
		lblSenhaGerada.setVisible(false);
		limpaDadosAtendimento();
		// Resets to an empty DTO, not null, because the methods here call getIdentificador() on it
		// directly.
		Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
	}


	private boolean possuiAcessoSolicitarSenhas() {
		return Acesso.getAcesso(ACESSO_PAINEL_ATENDIMENTO);
	}


	private String getSenha() {
		StringBuilder senha = new StringBuilder("Utilizar Senha: ");
		senha.append(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador());
		return senha.toString();
	}


	private void limpaDadosAtendimento() {
		// Resets only when a non-empty identificador is present.
		if (Variaveis.retornoAtendimentoPainelSenhas.getIdentificador() != null
				&& !Variaveis.retornoAtendimentoPainelSenhas.getIdentificador().isEmpty()) {
			Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
		}
	}


	private int getAlturaPainelDadosPaciente() {
		// Filial types "V" and "C" get the taller panel (130 versus 110). tipoFilialPadrao must
		// not be null.
		if (!Variaveis.tipoFilialPadrao.equals("V")
				&& !Variaveis.tipoFilialPadrao.equals("C")) {
			return 110;
		} else {
			return 130;
		}
	}


	private boolean isExisteTaxa() {
		Statement st = Conexao.getStatement();
		StringBuilder bui = new StringBuilder();
		bui.append("select count(tax_codigo) as quantidade from taxa ");
		bui.append("where fil_codigo = ").append(Variaveis.filialPadrao);

		try {
			ResultSet rs = Conexao.executeQuery(st, bui.toString());
			// True only when the current filial has at least one taxa. A SQL error is shown to the
			// user and the method returns false.
			if (null != rs && rs.next() && rs.getInt("quantidade") > 0) {
				return true;
			}
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
		return false;
	}


	/**
	 * Flags are saved as "1" or "0" and the combos as "%" or "$", under the user parameter
	 * "Orcamento.selecoes". The carregarExamesDesmembrados tag holds the agrupamento checkbox.
	 */
	private void gravaConfiguracoesUsuario() {
		StringBuilder xml = new StringBuilder("<orcamento>");

		xml.append("<mostrarValores>").append(checkValor.isSelected() ? "1" : "0")
				.append("</mostrarValores>");
		xml.append("<carregarExamesDesmembrados>")
				.append(checkCarregaExamesAgrupamento.isSelected() ? "1" : "0")
				.append("</carregarExamesDesmembrados>");
		// Both combos are built with items and a default selection, so getSelectedItem() is not
		// null here.
		xml.append("<comboAcrescimo>").append(comboAcrescimo.getSelectedItem().toString())
				.append("</comboAcrescimo>");
		xml.append("<comboDesconto>").append(comboDesconto.getSelectedItem().toString())
				.append("</comboDesconto>");

		xml.append("</orcamento>");
		ParametrosUsuarios.setValor("Orcamento.selecoes", xml.toString());
	}


	private void mostrarMenuDesconto(int linha) {
		if (linha < -1) {
			return;
		}
		// When the orcamento already has a requisição, the table's popup is removed instead of
		// shown.
		if (!possuiRequisicao) {
			menuDescontoAcrescimo.show(tabela, tabela.getX() / 2, tabela.getRowHeight() * linha);
		} else {
			tabela.setComponentPopupMenu(null);
		}
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonFechar) {
			// Hides both this panel and the dialog that hosts it, if any.
			setVisible(false);
			if (getTopLevelAncestor() instanceof JDialog) {
				getTopLevelAncestor().setVisible(false);
			}
		} else if (e.getSource() == buttonNovo) {
			novo();
		} else if (e.getSource() == buttonDadosPaciente) {
			mostrarOcultarDadosPaciente();
		} else if (e.getSource() == buttonBuscaValidade) {
			Funcoes.mostraData(textValidade, buttonBuscaValidade, (JPanel) textValidade.getParent(),
					true);
		} else if (e.getSource() == buttonBuscaExame) {
			pesquisaExame();
		} else if (e.getSource() == buttonBuscaPaciente) {
			pesquisaPaciente();
		} else if (e.getSource() == buttonCancelar) {
			cancelar();
		} else if (e.getSource() == buttonBuscaForma) {
			pesquisaFormaPagamento();
		} else if (e.getSource() == buttonImprimir) {
			// The print submenus are rebuilt on every click, before the popup is shown, so they
			// reflect the current state.
			abrirMenuImprimirOrcamento();
			abrirMenuImprimirProposta();
			abrirMenuImprimirIdentificacaoColeta();
			validaMenuInstrucaoColeta();
			menuImprimir.show(buttonImprimir.getParent(), buttonImprimir.getX(),
					buttonImprimir.getY() + buttonImprimir.getHeight());
		} else if (e.getSource() == buttonOK) {
			adicionarExame();
		} else if (e.getSource() == buttonRequisicao) {
			criarRequisicao();
		} else if (e.getSource() == menuPadraoOrcamento) {
			imprimir(true, null);
		} else if (e.getSource() == buttonSalvar) {
			try {
				// Any exception from saving is shown to the user instead of propagating out of the
				// event handler.
				salvar(false, true, true, false, false);
			} catch (Exception e2) {
				ErrorLogger.mostraMensagem(this, e2.getMessage(), e2.getStackTrace(),
						"Orcamento (733)");
			}
		} else if (e.getSource() == buttonEditar) {
			editar();
		} else if (e.getSource() == menuRemoverDesconto) {
			removerAcrescimoDescontoExame(true);
		} else if (e.getSource() == menuAplicarDesconto) {
			aplicarAcrescimoDescontoExame(true);
		} else if (e.getSource() == menuRemoverAcrescimo) {
			removerAcrescimoDescontoExame(false);
		} else if (e.getSource() == menuAplicarAcrescimo) {
			aplicarAcrescimoDescontoExame(false);
		} else if (e.getSource() == menuInstrucoesColetaSelecionado) {
			try {
				imprimirInstrucaoColetaSelecionada();
			} catch (SQLException e1) {
				ErrorLogger.mostraMensagem(this,
						"Não foi possível imprimir instruções de coleta.\n" + e1.getMessage(),
						e1.getStackTrace());
			}
		} else if (e.getSource() == menuInstrucoesColetaTodosPagina
				|| e.getSource() == menuInstrucoesColetaTodosAgrupada) {
			try {
				// The same handler serves both items; true selects the grouped layout.
				imprimirTodasInstrucoesColeta(e.getSource() == menuInstrucoesColetaTodosAgrupada);
			} catch (SQLException e1) {
				ErrorLogger.mostraMensagem(this,
						"Não foi possível imprimir instruções de coleta.\n" + e1.getMessage(),
						e1.getStackTrace());
			}
		} else if (e.getSource() == buttonAprovacao) {
			aprovarOrcamento();
		} else if (e.getSource() == menuPadraoProposta) {
			imprimirProposta(true, null);
		} else if (e.getSource() == itemAdicionarConvenio) {
			try {
				adicionarConvenio();
			} catch (SQLException e1) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
						"Não foi possível adicionar o convênio na tabela", e1.getStackTrace());
			}
		} else if (e.getSource() == itemTaxa) {
			apresentarTaxas();
		} else if (e.getSource() == itemHistorico) {
			DialogoHistoricoOrcamento dia = new DialogoHistoricoOrcamento(
					(Window) getTopLevelAncestor(), Variaveis.filialPadrao, labelCodigo.getText());
			dia.setVisible(true);
		} else if (e.getSource() == buttonOpcoes) {
			abrirMenuEnviarEmailProposta();
			menuOpcoes.show(buttonOpcoes.getParent(), buttonOpcoes.getX(),
					buttonOpcoes.getY() + buttonOpcoes.getHeight());
		} else if (e.getSource() == menuPadraoEmail) {
			validarTipoFilial(true, null, false);
		} else if (e.getSource() == buttonAprovadoPor) {
			visualizarAprovadoPor(orcamentoSalvo);
		} else if (e.getSource() == menuPadraoIdentificacaoColeta) {
			imprimirIdentificacaoColeta(true, null);
		} else if (e.getSource() == buttonBuscaMedico) {
			pesquisaMedico();
		}
	}


	/**
	 * Lets the user pick convenios and appends a priced column for each new one. Nothing changes
	 * if the dialog is unavailable or cancelled.
	 */
	private void adicionarConvenio() throws SQLException {
		SelecionaConvenio sc = SelecionaConvenio.novaInstancia(getTopLevelAncestor());
		if (sc != null) {
			sc.setAbrirVazio(true);
			sc.setVisible(true);
			if (sc.getOK()) {
				List<DadosConvenios> convenios = sc.getConvenios();
				ArrayList<DadosConvenios> conveniosTemporaria = new ArrayList<DadosConvenios>();
				// Only convenios whose codigo is not already a column are added. Picking
				// duplicates or existing ones adds nothing for them.
				conveniosTemporaria.addAll(buscarConveniosNaoAdicionados(convenios));
				// colunasConvenios must be extended before inserirColunas and mudarColunas so its
				// indexes stay aligned with the model columns they add.
				colunasConvenios = ArraysUtil.concatenar(colunasConvenios,
						castToArray((conveniosTemporaria)));

				inserirColunas(conveniosTemporaria);

				mudarColunas();

				for (DadosConvenios novosConvenios : conveniosTemporaria) {
					int posicao = -1;
					for (int i = 0; i < colunasConvenios.length; i++) {
						DadosConvenios con = colunasConvenios[i];
						if (con.getCodigo() == novosConvenios.getCodigo()) {
							// The model has QTDE_COLUNAS_FIXAS columns before the first convenio.
							// For example, with 3 fixed columns, the convenio at index 2 is model
							// column 5.
							posicao = i + QTDE_COLUNAS_FIXAS;
							break;
						}
					}
					// If a new convenio's column cannot be located, the method returns at once.
					// Later convenios are skipped and the total is not recalculated.
					if (posicao < 0) {
						return;
					}
					
					// Copies each exam cell of column posicao one column to the right. The loop
					// below overwrites column posicao with a price object, and the exam is then
					// read back from posicao + 1.
					for (int i = 0; i < modelo.getRowCount(); i++) {
						if (modelo.getValueAt(i, posicao) instanceof ExameMatColetaVO) {
							modelo.setValueAt(modelo.getValueAt(i, posicao), i, posicao + 1);
						}
					}
					
					// Only rows above the "Total" row are priced. If that row is not found and the
					// position is zero or negative, no row is priced.
					int diferencaLinhaTotal = pesquisaPosicaoLinha("Total");
					for (int linha = 0; linha < diferencaLinhaTotal; linha++) {
						if(modelo.getValueAt(linha, posicao) instanceof ExameMatColetaVO) {
							// Reads from posicao + 1, where the exam was copied just above,
							// because column posicao is replaced with the price object in this
							// same pass.
							ExameMatColetaVO exame = (ExameMatColetaVO) modelo.getValueAt(linha, posicao + 1);
							DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, exame.getMaterial().getCodigo().intValue());
							DadosExames dadosExame = ExameUtil.getDadosExame(Variaveis.filialPadrao, exame.getExame().getCodigo(), dadosMaterial);
							// The typed quantity must be numeric, or Integer.valueOf throws
							// NumberFormatException. An empty field counts as a quantity of 1.
							if (!Funcoes.textoVazio(textQuantidadeExame.getText())) {
								dadosExame.setQuantidadeExame(Integer.valueOf(textQuantidadeExame.getText()));
							} else {
								dadosExame.setQuantidadeExame(1);
							}
							
							DadosConvenios dados = novosConvenios;
							int preco = 0;

							// The result is a status code, not a price. The displayed value comes
							// from dadosExame.getValor().
							preco = ExameUtil.calculaPrecoExame(Variaveis.filialPadrao, dadosExame, dadosMaterial, dados, checkValor.isSelected(), false, true, null, null, Integer.valueOf(Integer.parseInt(dadosExame.getCodMetodo())), dadosExame.getQuantidadeExame());
							ObjetoTotalExame ob = new ObjetoTotalExame(dadosExame.getValor());
							// Os códigos 1, 6, 7 e 8 indicam exame não permitido para o convênio
							ob.setNaoPermitido(preco == 1 || preco == 6 || preco == 7 || preco == 8);
							modelo.setValueAt(ob, linha, posicao);
						}
					}

					// Runs once per added convenio, after that convenio's column is filled.
					calcularTotal();
				}
			}
		}
	}


	private DadosConvenios[] castToArray(ArrayList<DadosConvenios> conveniosTemporaria) {
		// The array is pre-sized to the list, so toArray fills it in list order.
		return conveniosTemporaria.toArray(new DadosConvenios[conveniosTemporaria.size()]);
	}


	private void inserirColunas(ArrayList<DadosConvenios> conveniosTemporaria) {
		for (DadosConvenios con : conveniosTemporaria) {
			modelo.insertColumn(con.getFantasia());
		}
	}


	private ArrayList<DadosConvenios> buscarConveniosNaoAdicionados(
			List<DadosConvenios> convenios) {
		final ArrayList<DadosConvenios> temp = new ArrayList<DadosConvenios>();
		for (DadosConvenios con : convenios) {
			if (!convenioEstaNaGrid(con)) {
				temp.add(con);
			}
		}
		return temp;
	}


	private boolean convenioEstaNaGrid(DadosConvenios con) {
		boolean achou = false;
		for (DadosConvenios antigos : colunasConvenios) {
			if (antigos.getCodigo() == con.getCodigo()) {
				achou = true;
				break;
			}
		}
		return achou;
	}


	private void apresentarTaxas() {
		AdicionarTaxa t = AdicionarTaxa.novaInstancia(getTopLevelAncestor());
		if (t != null) {

			t.setTaxas(taxas);
			t.setLocationRelativeTo(getTopLevelAncestor());
			t.setVisible(true);
			if (t.getOK()) {
				// Taxas are replaced only on OK, but the total is recalculated either way.
				taxas = t.getTaxas();
			}
			calcularTotal();
		}
	}


    private void abrirMenuImprimirIdentificacaoColeta() {
        // Rebuilt on every opening so the submenu lists the filial's current layouts, with the
        // default model always first.
        menuIdentificacaoColeta.removeAll();
        menuIdentificacaoColeta.add(menuPadraoIdentificacaoColeta);
        try {
            Set layouts = new LayoutService().loadVO(" where fil_codigo = " + Variaveis.filialPadrao);
            if (layouts != null) {
                ArrayList<LayoutVO> array = new ArrayList(layouts);
                // Sorted by description. Elements that are not LayoutVO compare as equal and keep
                // their relative order.
                Collections.sort(array, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        if (o1 instanceof LayoutVO && o2 instanceof LayoutVO) {
                            return ((LayoutVO) o1).getDescricao().compareTo(((LayoutVO) o2).getDescricao());
                        }
                        return 0;
                    }
                });
                for (LayoutVO vo : array) {
                    ItemMenuImpressao menuSel = new ItemMenuImpressao(vo);
                    menuSel.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            imprimirIdentificacaoColeta(false, (ItemMenuImpressao) e.getSource());
                        }
                    });
                    menuIdentificacaoColeta.add(menuSel);
                }
            }
        } catch (Exception ex) {
            // If the layouts cannot be loaded, the whole submenu, default item included, is taken
            // off the print menu.
            menuImprimir.remove(menuIdentificacaoColeta);
        }
    }


    private void imprimirIdentificacaoColeta(boolean usarPadrao, ItemMenuImpressao item) {
        if (!validaCampos(true)) {
            return;
        }

        UsuarioBean usuarioLogado = null;
        try {
            usuarioLogado = (UsuarioBean) new UsuarioService().get(Variaveis.login);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar os dados do usuário logado.\n"
                    + e.getMessage(), e.getStackTrace());
            return;
        }

        // Convenio columns come after the fixed ones. This default is used when the chooser is
        // confirmed without a selection.
        int posicaoConvenio = QTDE_COLUNAS_FIXAS + 1;
        boolean ok = true;
        // The chooser opens only when the grid has more columns than the fixed ones plus one.
        // Cancelling it aborts the print.
        if ((modelo != null) && (modelo.getColumnCount() > QTDE_COLUNAS_FIXAS + 1)) {
            NovoEscolheConvenio ec = new NovoEscolheConvenio((JFrame) getTopLevelAncestor(), "Selecionando convênio");
            ec.setConvenios(colunasConvenios);
            ec.setTipo(NovoEscolheConvenio.TIPO_IMPRIMIR);
            ec.setVisible(true);
            ok = ec.getOK();
            if (ok) {
                if (ec.getPosicaoSelecionada() > -1) {
                    // Example: with 5 fixed columns, selected position 2 reads grid column 7.
                    posicaoConvenio = ec.getPosicaoSelecionada() + QTDE_COLUNAS_FIXAS;
                }
            }
        } else {
            // Without extra columns, the column at the fixed count is used, which maps to
            // colunasConvenios[0].
            posicaoConvenio = QTDE_COLUNAS_FIXAS;
        }

        if (!ok) {
            return;
        }

        try {
            // The budget is saved before printing unless already approved. A failed save stops
            // here.
            if (!orcamentoAprovadoAux) {
                if (!salvar(true, true, false, false, false)) {
                    return;
                }
            }

            FilialBean filial = (FilialBean) new FilialService().get(Variaveis.filialPadrao);
            // With usarPadrao the layout code comes from the general parameters. Otherwise item
            // must not be null.
            LayoutBean layout = (LayoutBean) new LayoutService().get(Variaveis.filialPadrao, usarPadrao ? String.valueOf(ParametrosGerais.getLayCodigo()) : String.valueOf(item.getLayoutVO().getCodigo()));
            if (layout != null) {
                layout.setIdentificacaoColeta(new LayoutService().buscaLayoutIdentificacaoColeta(layout));
            }

            int pos = pesquisaPosicaoLinha("Desconto");
            // These defaults apply only when the row is missing. When it exists, the cell must
            // hold a RetornoDesconto or RetornoAcrescimo, or the cast fails.
            RetornoDesconto desconto = new RetornoDesconto(7);
            if (pos > -1) {
                desconto = (RetornoDesconto) modelo.getValueAt(pos, posicaoConvenio);
            }

            pos = pesquisaPosicaoLinha("Acréscimo");
            RetornoAcrescimo acrescimo = new RetornoAcrescimo();
            if (pos > -1) {
                acrescimo = (RetornoAcrescimo) modelo.getValueAt(pos, posicaoConvenio);
            }

            pos = pesquisaPosicaoLinha("Total taxas");
            BigDecimal totalTaxas = new BigDecimal("0");
            if (pos > -1) {
                // An empty cell counts as zero. Any other value must have a toString that
                // BigDecimal can parse.
                totalTaxas = new BigDecimal(modelo.getValueAt(pos, posicaoConvenio) != null ? modelo.getValueAt(pos, posicaoConvenio).toString() : "0");
            }

            // This may be -1 when there is no Total row. It is passed on unchanged.
            pos = pesquisaPosicaoLinha("Total");

            // The array index is the column minus the fixed count, e.g. default 6 - 5 = 1.
            DadosConvenios convenio = colunasConvenios[posicaoConvenio - QTDE_COLUNAS_FIXAS];
            ModeloGridTable modeloImpressao;

            // A missing layout, or one with no coleta XML, ends the print with only a warning.
            if ((layout == null) || (layout != null && Funcoes.textoVazio(layout.getIdentificacaoColeta()))) {
                Funcoes.mensagem(this, "Modelo de identificação de coleta não definido.", Funcoes.MENSAGEM_AVISO);
                return;
            }

            FormaPagamentoVO formaPagamentoVO = null;
            // A FormaPagamentoVO is built only for a numeric code. Its description is whatever the
            // label currently shows.
            if (!Funcoes.textoVazio(textFormaPagamento) && Funcoes.isNumeric(textFormaPagamento.getText())) {
                formaPagamentoVO = new FormaPagamentoVO();
                formaPagamentoVO.setCodigo(Integer.parseInt(textFormaPagamento.getText()));
                formaPagamentoVO.setDescricao(labelDescFormaPagamento.getText());
            }

            PacienteBean cliente = null;
            // orcamentoSalvo must be set by this point or this line throws.
            if (orcamentoSalvo.getPaciente() != null) {
                cliente = (PacienteBean) new PacienteService().get(Variaveis.filialPadrao, orcamentoSalvo.getPaciente().getCodigo().toString());
            }

            // If no patient is linked, or the lookup returns nothing, the typed requester fields
            // stand in as the client.
            if (cliente == null) {
                cliente = new PacienteBean();
                cliente.setNome(textSolicitante.getText());
                cliente.setFone(textFone.getText());
                cliente.setEmail(textEmail.getText());
                cliente.setNomeContato(textContato.getText());
                cliente.setFoneContato(textFoneContato.getText());
            }

            modeloImpressao = geraModeloIdentificacaoColeta(pos, filial, cliente, convenio, desconto, acrescimo, usuarioLogado, layout, formaPagamentoVO, posicaoConvenio, totalTaxas);
            if (modelo != null) {
                String xml = layout.getIdentificacaoColeta();
                Gerador gerador = new Gerador(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                // Output goes to preview rather than straight to the printer.
                gerador.setPreVisualizar(true);
                gerador.executar(xml, modeloImpressao);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível imprimir a identificação de coleta.\n"
                    + e.getMessage(), e.getStackTrace());
        }
    }


	/**
	 * Builds the collection-label print model with one row per collected material and unit. Each
	 * field in Impressao.CAMPOS_IDENTIFICACAO_COLETA is filled from the filial, client, convenio,
	 * saved budget or proposal totals. filial, desconto, acrescimo, usuarioLogado, cliente and
	 * convenio are read without null checks, so they must be non-null whenever their fields are in
	 * the list.
	 */
	private ModeloGridTable geraModeloIdentificacaoColeta(int pos, FilialBean filial, PacienteBean cliente, DadosConvenios convenio, RetornoDesconto desconto, RetornoAcrescimo acrescimo,
			UsuarioBean usuarioLogado, LayoutBean layout, FormaPagamentoVO formaPagamento, int posicaoColunaConvenio, BigDecimal totalTaxas) throws SQLException {

		
		// The print model is built only for a non-null layout with a non-empty
		// identificacaoColeta. Otherwise a message is shown and null is returned, so callers must
		// handle null.
		if (layout != null && (layout == null || !Funcoes.textoVazio(layout.getIdentificacaoColeta()))) {
			
			DadosProposta proposta = new DadosProposta();
			
			ArrayList<DadosExames> agrupamento = null;
			
			ObjetoTotalExame objetoTotal = null;
			

			// Rows from pos onward are left out even when the grid has more.
			for(int i = 0; i < modelo.getRowCount() && i < pos; i++) {
				// The exam object is read from the cell at index getColumnCount(), one past the
				// header columns, so every row must carry it there.
				ExameMatColetaVO examePai = (ExameMatColetaVO) modelo.getValueAt(i, modelo.getColumnCount());
				// With price per methodology the methodology comes from the grid column, otherwise
				// from the exam itself. Either way it must be non-null, since its code is read
				// below.
				MetodologiaVO metodologia = ParametrosGerais.getPrecoMetodologia() ?  (MetodologiaVO) modelo.getValueAt(i, COLUNA_METODOLOGIA) : examePai.getMetodologia();
				
				objetoTotal = null;
				// The convenio column may hold something other than an ObjetoTotalExame; in that
				// case the exam's own values are used.
				if (modelo.getValueAt(i, posicaoColunaConvenio) != null && modelo.getValueAt(i, posicaoColunaConvenio) instanceof ObjetoTotalExame) {
					objetoTotal = (ObjetoTotalExame) modelo.getValueAt(i, posicaoColunaConvenio);
				}
				
				agrupamento = getAgrupamentoExames(examePai, convenio, metodologia.getCodigo());
				
				DadosMaterial material = ExameUtil.getDadosMaterial(examePai.getFilial().getCodigo().toString(), examePai.getMaterial().getCodigo().intValue());
				
				DadosExames exame = ExameUtil.getDadosExame(examePai.getFilial().getCodigo().toString(), examePai.getExame().getCodigo(), material);
				exame.setCodMetodo(metodologia.getCodigo().toString());
				
				// Only filial type "A" gets a per-unit price. The quantity comes from column 4
				// when numeric, else 1. The unit value is the total split over that quantity with
				// the configured scale and rounding: 100.00 over 3 at two places gives 33.33 under
				// half-up rounding. A numeric 0 in column 4 makes the divide throw
				// ArithmeticException. The total is the convenio column's computed value when
				// present, otherwise what getDadosExame loaded.
				if (Variaveis.tipoFilialPadrao.equals("A")) {
					exame.setQuantidadeExame((modelo.getValueAt(i, 4) != null && Funcoes.isNumeric(modelo.getValueAt(i, 4).toString())) ? Integer.parseInt(modelo.getValueAt(i, 4).toString()) : 1);
				
					if (objetoTotal != null) {
						exame.setValorTotal(objetoTotal.getValorCalculado());
					}
					exame.setValorUnitarioExame(exame.getValorTotal().divide(new BigDecimal(exame.getQuantidadeExame()), ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()));
				}
				
				// A null agrupamento sends the exam to the ungrouped list. Otherwise it is added
				// as a grouped exam, priced from the convenio total when present, else from
				// getValorExame.
				if (agrupamento == null) {
					proposta.adicionaExameNormal(examePai.getFilial().getCodigo().toString(), exame, material, convenio, desconto, orcamentoSalvo.getCodigo());
				} else {
					proposta.adicionaExameAgrupado(examePai, agrupamento, desconto, i, (objetoTotal != null) ? objetoTotal.getValorCalculado() : exame.getValorExame());
				}
				
			}
			
			// agrupa os exames por material coletado, um grupo para cada unidade do exame
			ArrayList<AgrupamentoExames> listaExames = new ArrayList<AgrupamentoExames>();
			ArrayList<DadosExameAgrupadoProposta> agrupados = proposta.getExamesAgrupados();
			ArrayList<DadosExameNormalProposta> listaAux;
			AgrupamentoExames agrupAux;
			// Grouped children are bucketed before the ungrouped exams, so within one key they
			// come first in the list. The sort below orders the groups themselves.
			for (DadosExameAgrupadoProposta exameAgrupado: agrupados) {
				for(DadosExameNormalProposta exameFilho: exameAgrupado.listaExamesFilhos) {
					for(int i = 0; i < exameFilho.getExame().getQuantidadeExame(); i++){
						// The key is the collected-material code plus the unit index. An exam with
						// quantity 3 on material M lands on M_0, M_1 and M_2, and different exams
						// sharing M at the same unit index share one label. An exam with quantity
						// 0 gets no label at all.
						String agrupamentoMaterial = exameFilho.getExame().getCodigoMaterialColetado() + "_" + i;
						// A non-null return is taken as the list of the group already holding this
						// key, and the exam is appended to it. Null means the key is new, so a
						// group is created.
						listaAux = getListaExamesAgrupamentoExame(listaExames, agrupamentoMaterial);
						if(listaAux != null) {
							listaAux.add(exameFilho);
						} else {
							agrupAux = new AgrupamentoExames(agrupamentoMaterial);
							agrupAux.addExame(exameFilho);
							listaExames.add(agrupAux);
						}
					}
				}
			}
			
			for (DadosExameNormalProposta exame: proposta.listaExamesNaoAgrupados){
				for(int i = 0; i < exame.getExame().getQuantidadeExame(); i++){
					String agrupamentoMaterial = exame.getExame().getCodigoMaterialColetado() + "_" + i;
					listaAux = getListaExamesAgrupamentoExame(listaExames, agrupamentoMaterial);
					if(listaAux != null) {
						listaAux.add(exame);
					} else {
						agrupAux = new AgrupamentoExames(agrupamentoMaterial);
						agrupAux.addExame(exame);
						listaExames.add(agrupAux);
					}
				}
			}
			
			
			String codigosExames;
			String descricaoExames;
			String codigoMaterialExame;
			String descricaoMaterialExame;
			String abreviaturaMaterialExame;
			
			ModeloGridTable modeloImpressao = new ModeloGridTable(Impressao.CAMPOS_IDENTIFICACAO_COLETA);

			Object[] linha;
			
			// Sorting after both passes fixes the print order by the ordering of
			// AgrupamentoExames, not by insertion order.
			Collections.sort(listaExames);
	
			for(AgrupamentoExames agrupamentoMaterial: listaExames){
					
				codigosExames = agrupamentoMaterial.getCodigosExamesAgrupamento();
				descricaoExames = agrupamentoMaterial.getDescricaoExamesAgrupamento();
				codigoMaterialExame = agrupamentoMaterial.getCodigoMaterialExamesAgrupamento();
				descricaoMaterialExame = agrupamentoMaterial.getDescricaoMaterialExamesAgrupamento();
				abreviaturaMaterialExame = agrupamentoMaterial.getAbreviaturaMaterialExamesAgrupamento();

					
				// Fields that match no branch below, or that findColumn does not locate, stay null
				// in the row.
				linha = new Object[Impressao.CAMPOS_IDENTIFICACAO_COLETA.length];
					
				for (String s : Impressao.CAMPOS_IDENTIFICACAO_COLETA) {
	
					int col = modeloImpressao.findColumn(s);
					if (col > -1) {
						if (s.equalsIgnoreCase("agrupamentoMaterialExame")) {
							linha[col] = agrupamentoMaterial;
						} else if (s.equalsIgnoreCase("codigoFilial")) {
							linha[col] = filial.getCodigo();
						} else if (s.equalsIgnoreCase("razaoSocialFilial")) {
							linha[col] = filial.getRazaoSocial();
						} else if (s.equalsIgnoreCase("descricaoFilial")) {
							linha[col] = filial.getDescricao();
						} else if (s.equalsIgnoreCase("foneFilial")) {
							linha[col] = filial.getFone();
						} else if (s.equalsIgnoreCase("codigoCidadeFilial")) {
							linha[col] = (filial.getCidade() != null) ? filial.getCidade().getCodigo() : null;
						} else if (s.equalsIgnoreCase("descricaoCidadeFilial")) {
							linha[col] = (filial.getCidade() != null) ? filial.getCidade().getNome() : null;
						} else if (s.equalsIgnoreCase("ufCidadeFilial")) {
							linha[col] = (filial.getCidade() != null) ? filial.getCidade().getUf() : null;
						} else if (s.equalsIgnoreCase("cnpjFilial")) {
							linha[col] = filial.getCnpj();
						} else if (s.equalsIgnoreCase("enderecoFilial")) {
							linha[col] = filial.getEndereco();
						} else if (s.equalsIgnoreCase("complementoFilial")) {
							linha[col] = filial.getComplemento();
						} else if (s.equalsIgnoreCase("codigoBairroFilial")) {
							linha[col] = (filial.getBairro() != null) ? filial.getBairro().getCodigo() : null;
						} else if (s.equalsIgnoreCase("nomeBairroFilial")) {
							linha[col] = (filial.getBairro() != null) ? filial.getBairro().getDescricao() : null;
						} else if (s.equalsIgnoreCase("faxFilial")) {
							linha[col] = filial.getFax();
						} else if (s.equalsIgnoreCase("cepFilial")) {
							linha[col] = filial.getCep();
						} else if (s.equalsIgnoreCase("codigoOrcamento")) {
							// With no saved budget these fields print as an empty string, whereas
							// missing city or neighbourhood data print as null.
							linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getCodigo() : "";
						} else if (s.equalsIgnoreCase("dataHoraOrcamento")) {
							linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getDataHora() : "";
						} else if (s.equalsIgnoreCase("percentualDesconto")) {
							linha[col] = desconto.getPercentual();
						} else if (s.equalsIgnoreCase("valorDesconto")) {
							linha[col] = desconto.getValor();
						} else if (s.equalsIgnoreCase("valorAcrescimo")) {
							linha[col] = acrescimo.getValor();
						} else if (s.equalsIgnoreCase("percentualAcrescimo")) {
							linha[col] = acrescimo.getPercentual();
						} else if (s.equalsIgnoreCase("codigoUsuarioOrcamento")) {
							linha[col] = (orcamentoSalvo != null && orcamentoSalvo.getUsuario() != null) ? orcamentoSalvo.getUsuario().getCodigo() : "";
						} else if (s.equalsIgnoreCase("nomeUsuarioOrcamento")) {
							linha[col] = (orcamentoSalvo != null && orcamentoSalvo.getUsuario() != null) ? orcamentoSalvo.getUsuario().getNome() : "";
						} else if (s.equalsIgnoreCase("assinaturaUsuarioOrcamento")) {
							linha[col] = (orcamentoSalvo != null && orcamentoSalvo.getUsuario() != null) ? orcamentoSalvo.getUsuario().getAssinatura() : "";
						} else if (s.equalsIgnoreCase("codigoUsuarioLogado")) {
							linha[col] = usuarioLogado.getCodigo();
						} else if (s.equalsIgnoreCase("nomeUsuarioLogado")) {
							linha[col] = usuarioLogado.getNome();
						} else if (s.equalsIgnoreCase("assinaturaUsuarioLogado")) {
							linha[col] = usuarioLogado.getAssinatura();
						} else if (s.equalsIgnoreCase("solicitanteOrcamento")) {
							linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getSolicitante() : "";
						} else if (s.equalsIgnoreCase("foneOrcamento")) {
							linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getFone() : "";
						} else if (s.equalsIgnoreCase("emailOrcamento")) {
							linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getEmail() : "";
						} else if (s.equalsIgnoreCase("contatoOrcamento")) {
							linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getContato() : "";
						} else if (s.equalsIgnoreCase("foneContatoOrcamento")) {
							linha[col] = (orcamentoSalvo != null && orcamentoSalvo.getFoneContato() != null) ? orcamentoSalvo.getFoneContato() : "";
						} else if (s.equalsIgnoreCase("validadeOrcamento")) {
							linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getValidade() : "";
						} else if (s.equalsIgnoreCase("observacaoOrcamento")) {
							linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getObservacao() : "";
						} else if (s.equalsIgnoreCase("codigoFormaPagamentoOrcamento")) {
							linha[col] = (formaPagamento != null) ? formaPagamento.getCodigo() : "";
						} else if (s.equalsIgnoreCase("descricaoFormaPagamentoOrcamento")) {
							linha[col] = (formaPagamento != null) ? formaPagamento.getDescricao() : "";
						} else if (s.equalsIgnoreCase("codigoGrupoPrincipal")) {
							// The group and total fields come from the whole proposal, so every
							// label row repeats the same values. Only the exam and material fields
							// differ from row to row.
							linha[col] = proposta.contador;
						} else if (s.equalsIgnoreCase("descricaoGrupoPrincipal")) {
							linha[col] = "";
						} else if (s.equalsIgnoreCase("valorBrutoGrupo")) {
							linha[col] = proposta.getValorBrutoExamesNaoAgrupados();
						} else if (s.equalsIgnoreCase("valorLiquidoGrupo")) {
							linha[col] = proposta.getValorLiquidoExamesNaoAgrupados();
						} else if (s.equalsIgnoreCase("somatorioValorLiquidoGrupos")) {
							linha[col] = proposta.getValorLiquidoTodosGrupos();
						} else if (s.equalsIgnoreCase("prazoEntregaGrupoPrincipal")) {
							linha[col] = proposta.getPrazoEntregaExamesNaoAgrupados();
						} else if (s.equalsIgnoreCase("somatorioValorBrutoGrupos")) {
							linha[col] = proposta.getValorBrutoTodosGrupos();
						}else if (s.equalsIgnoreCase("codigosExames")) {
							linha[col] = codigosExames;
						}else if (s.equalsIgnoreCase("descricoesExames")) {
							linha[col] = descricaoExames;
						}else if (s.equalsIgnoreCase("codigoMaterialExames")) {
							linha[col] = codigoMaterialExame;
						}else if (s.equalsIgnoreCase("descricaoMaterialExames")) {
							linha[col] = descricaoMaterialExame;
						} else if (s.equalsIgnoreCase("abreviaturaMaterialExames")) {
							linha[col] = abreviaturaMaterialExame;
						} else if (s.equalsIgnoreCase("codigoCliente")) {
							linha[col] = cliente.getCodigo();
						} else if (s.equalsIgnoreCase("fantasiaCliente")) {
							linha[col] = cliente.getNome();
						} else if (s.equalsIgnoreCase("razaoSocialCliente")) {
							linha[col] = cliente.getRazaoSocial();
						} else if (s.equalsIgnoreCase("cnpjCliente")) {
							linha[col] = cliente.getCnpj();
						} else if (s.equalsIgnoreCase("ieCliente")) {
							linha[col] = cliente.getIe();
						} else if (s.equalsIgnoreCase("sifCliente")) {
							linha[col] = cliente.getSif();
						} else if (s.equalsIgnoreCase("emailCliente")) {
							linha[col] = cliente.getEmail();
						} else if (s.equalsIgnoreCase("foneCliente")) {
							linha[col] = cliente.getFone();
						} else if (s.equalsIgnoreCase("faxCliente")) {
							linha[col] = cliente.getFax();
						} else if (s.equalsIgnoreCase("observacaoCliente")) {
							linha[col] = cliente.getObservacao();
						} else if (s.equalsIgnoreCase("tipoLogradouroCliente")) {
							linha[col] = cliente.getTipoLogradouro();
						} else if (s.equalsIgnoreCase("enderecoCliente")) {
							linha[col] = cliente.getEndereco();
						} else if (s.equalsIgnoreCase("enderecoCobrancaCliente")) {
							linha[col] = cliente.getEnderecoCobranca();
						} else if (s.equalsIgnoreCase("numeroEnderecoCliente")) {
							linha[col] = cliente.getNumeroEndereco();
						} else if (s.equalsIgnoreCase("numeroEnderecoCobrancaCliente")) {
							linha[col] = cliente.getNumeroEnderecoCobranca();
						} else if (s.equalsIgnoreCase("complementoEnderecoCliente")) {
							linha[col] = cliente.getComplemento();
						} else if (s.equalsIgnoreCase("complementoEnderecoCobrancaCliente")) {
							linha[col] = cliente.getComplementoCobranca();
						} else if (s.equalsIgnoreCase("pontoReferenciaEnderecoCliente")) {
							linha[col] = cliente.getPontoReferencia();
						} else if (s.equalsIgnoreCase("codigoBairroCliente")) {
							linha[col] = (cliente.getBairro() != null) ? cliente.getBairro().getCodigo() : null;
						}  else if (s.equalsIgnoreCase("codigoBairroCobranca")) {
							linha[col] = (cliente.getBairroCobranca() != null) ? cliente.getBairroCobranca().getCodigo() : null;
						} else if (s.equalsIgnoreCase("descricaoBairroCliente")) {
							linha[col] = (cliente.getBairro() != null) ? cliente.getBairro().getDescricao() : null;
						} else if (s.equalsIgnoreCase("descricaoBairroCobrancaCliente")) {
							linha[col] = (cliente.getBairroCobranca() != null) ? cliente.getBairroCobranca().getDescricao() : null;
						} else if (s.equalsIgnoreCase("cepCliente")) {
							linha[col] = cliente.getCep();
						} else if (s.equalsIgnoreCase("cepCobrancaCliente")) {
							linha[col] = cliente.getCepCobranca();
						} else if (s.equalsIgnoreCase("codigoCidadeCliente")) {
							linha[col] = (cliente.getCidade() != null) ? cliente.getCidade().getCodigo() : null;
						} else if (s.equalsIgnoreCase("codigoCidadeCobrancaCliente")) {
							linha[col] = (cliente.getCidadeCobranca() != null) ? cliente.getCidadeCobranca().getCodigo() : null;
						} else if (s.equalsIgnoreCase("ufCidadeCliente")) {
							linha[col] = (cliente.getCidade() != null) ? cliente.getCidade().getUf() : null;
						} else if (s.equalsIgnoreCase("ufCidadeCobrancaCliente")) {
							linha[col] = (cliente.getCidadeCobranca() != null) ? cliente.getCidadeCobranca().getUf() : null;
						} else if (s.equalsIgnoreCase("foneCobrancaCliente")) {
							linha[col] = cliente.getFoneCobranca();
						} else if (s.equalsIgnoreCase("descricaoCidadeCliente")) {
							linha[col] = (cliente.getCidade() != null) ? cliente.getCidade().getNome() : null;
						} else if (s.equalsIgnoreCase("descricaoCidadeCobrancaCliente")) {
							linha[col] = (cliente.getCidadeCobranca() != null) ? cliente.getCidadeCobranca().getNome() : null;
						} else if (s.equalsIgnoreCase("codigoConvenio")) {
							linha[col] = convenio.getCodigo();
						} else if (s.equalsIgnoreCase("tipoPessoaConvenio")) {
							linha[col] = convenio.getTipoPessoaConvenio();
						} else if (s.equalsIgnoreCase("razaoSocialConvenio")) {
							linha[col] = convenio.getRazaoSocial();
						} else if (s.equalsIgnoreCase("fantasiaConvenio")) {
							linha[col] = convenio.getFantasia();
						} else if (s.equalsIgnoreCase("cnpjCpfConvenio")) {
							linha[col] = convenio.getCnpj();
						} else if (s.equalsIgnoreCase("ieConvenio")) {
							linha[col] = convenio.getIeConvenio();
						} else if (s.equalsIgnoreCase("inscricaoMunicipalConvenio")) {
							linha[col] = convenio.getInscricaoMunicipalConvenio();
						} else if (s.equalsIgnoreCase("codigoCidadeConvenio")) {
							linha[col] = convenio.getCodigoCidadeConvenio();
						} else if (s.equalsIgnoreCase("descricaoCidadeConvenio")) {
							linha[col] = convenio.getCidade();
						} else if (s.equalsIgnoreCase("ufCidadeConvenio")) {
							linha[col] = convenio.getUf();
						} else if (s.equalsIgnoreCase("tipoLogradouroConvenio")) {
							linha[col] = convenio.getTipoLogradouroEndereco();
						} else if (s.equalsIgnoreCase("enderecoConvenio")) {
							linha[col] = convenio.getEndereco();
						} else if (s.equalsIgnoreCase("numeroEnderecoConvenio")) {
							linha[col] = convenio.getNumeroEndereco();
						} else if (s.equalsIgnoreCase("complementoEnderecoConvenio")) {
							linha[col] = convenio.getComplementoEnderecoConvenio();
						} else if (s.equalsIgnoreCase("codigoBairroConvenio")) {
							linha[col] = convenio.getCodigoBairroConvenio();
						} else if (s.equalsIgnoreCase("descricaoBairroConvenio")) {
							linha[col] = convenio.getDescricaoBairroConvenio();
						} else if (s.equalsIgnoreCase("cepConvenio")) {
							linha[col] = convenio.getCepConvenio();
						} else if (s.equalsIgnoreCase("foneConvenio")) {
							linha[col] = convenio.getTelefone();
						} else if (s.equalsIgnoreCase("faxConvenio")) {
							linha[col] = convenio.getFaxConvenio();
						} else if (s.equalsIgnoreCase("contatoConvenio")) {
							linha[col] = convenio.getContato();
						} else if (s.equalsIgnoreCase("emailConvenio")) {
							linha[col] = convenio.getEmail();
						} else if (s.equalsIgnoreCase("siteConvenio")) {
							linha[col] = convenio.getSiteConvenio();
						} else if (s.equalsIgnoreCase("observacaoConvenio")) {
							linha[col] = convenio.getObservacao();
						} else if (s.equalsIgnoreCase("codigoCidadeCobrancaConvenio")) {
							linha[col] = convenio.getCodigoCidadeCobrancaConvenio();
						} else if (s.equalsIgnoreCase("descricaoCidadeCobrancaConvenio")) {
							linha[col] = convenio.getDescricaoCidadeCobrancaConvenio();
						} else if (s.equalsIgnoreCase("ufCidadeCobrancaConvenio")) {
							linha[col] = convenio.getUfCidadeCobrancaConvenio();
						} else if (s.equalsIgnoreCase("tipoLogradouroEnderecoCobrancaConvenio")) {
							linha[col] = convenio.getTipoLogradouroEnderecoCobrancaConvenio();
						} else if (s.equalsIgnoreCase("enderecoCobrancaConvenio")) {
							linha[col] = convenio.getEnderecoCobrancaConvenio();
						} else if (s.equalsIgnoreCase("numeroEnderecoCobrancaConvenio")) {
							linha[col] = convenio.getNumeroEnderecoCobrancaConvenio();
						} else if (s.equalsIgnoreCase("complementoEnderecoCobrancaConvenio")) {
							linha[col] = convenio.getComplementoEnderecoCobrancaConvenio();
						} else if (s.equalsIgnoreCase("codigoBairroEnderecoCobrancaConvenio")) {
							linha[col] = convenio.getCodigoBairroEnderecoCobrancaConvenio();
						} else if (s.equalsIgnoreCase("descricaoBairroEnderecoCobrancaConvenio")) {
							linha[col] = convenio.getDescricaoBairroEnderecoCobrancaConvenio();
						} else if (s.equalsIgnoreCase("cepCobrancaConvenio")) {
							linha[col] = convenio.getCepCobrancaConvenio();
						}
					}
				}
				modeloImpressao.addLine(linha);
			}
			return modeloImpressao;
		} else {
			Funcoes.mensagem(this, "Modelo de identificação de coleta não definido.", Funcoes.MENSAGEM_AVISO);
			return null;
		}
	}


	/**
	 * Retorna lista de exames a partir do agrupamento de exame.
	 * Caso um exame não tenha na lista de agrupamentos, é retornado nulo.
	 */
	private ArrayList<DadosExameNormalProposta> getListaExamesAgrupamentoExame(ArrayList<AgrupamentoExames> agrupamentos, String codigoAgrupamento){

		// A null list or an empty code gives null at once. Otherwise the first grouping whose code
		// matches exactly is returned.
		if (agrupamentos == null || Funcoes.textoVazio(codigoAgrupamento)) return null;

		for (AgrupamentoExames agrupamento : agrupamentos){
			if (agrupamento.agrupamento.equals(codigoAgrupamento)){
				return agrupamento.listaExames;
			}
		}

		return null;

	}


	private void visualizarAprovadoPor(OrcamentoBean orcamentoSalvo){

		DialogAprovadoPor aprovadoPor = new DialogAprovadoPor((Window) getTopLevelAncestor());
		aprovadoPor.setTextFieldAprovadoPor(orcamentoSalvo.getAprovadorPor(), false);

		aprovadoPor.setVisible(true);

	}


	private void aprovarOrcamento(){

		// Confirmation is asked only when the quote is not yet linked to a requisition. A linked
		// quote is approved without asking.
		if (!validaCampos(true)){
			return;
		}

		int resp = -1;

		if (!possuiRequisicao)
			resp = Funcoes.mensagem(this, "Deseja aprovar o orçamento?\nApós a aprovação o orçamento não poderá ser modificado.", Funcoes.MENSAGEM_PERGUNTA, false);


		if (possuiRequisicao || resp == JOptionPane.YES_OPTION){
			try {
				FilialVO filial = new FilialVO();
				// A non-numeric filialPadrao throws here and ends in the failure message below.
				filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

				UsuarioService usuarioService = new UsuarioService();
				UsuarioVO usuario = (UsuarioVO) usuarioService.getVO(filial.getCodigo().toString(),
						Variaveis.login);

				// The approver and date are set before salvar, so they are in place while it runs.
				// The approved flag and field lock follow only a successful save.
				usuarioAprovacaoAux = usuario;
				dataAprovacaoAux = new Date();

				if (salvar(true, true, false, true, false)){
					orcamentoAprovadoAux = true;
					controlaCampos(false);
				}

			} catch (Exception e){
				// A failure while undoing the SQL is swallowed, so the message shows the original
				// error.
				try {
					Conexao.anulaSQL();
				} catch (Exception e1) {
				}
				ErrorLogger.mostraMensagem(this, "Não foi possível aprovar o orçamento.\n"+e.getMessage(), e.getStackTrace());
			}
		}

	}


	/**
	 * Zeroes only the requested side in every insurer column of the selected row, including cells
	 * marked naoPermitido. Nothing happens when no row is selected.
	 */
	private void removerAcrescimoDescontoExame(boolean desconto){
		if (tabela.getSelectedRow() > -1){
			int linha = tabela.getSelectedRow();
			for (int i = 0; i < colunasConvenios.length; i++) {
				int coluna = QTDE_COLUNAS_FIXAS+i;
				if (modelo.getValueAt(linha, coluna) instanceof ObjetoTotalExame){
					ObjetoTotalExame ob = (ObjetoTotalExame)modelo.getValueAt(linha, coluna);

					if (desconto){
						ob.setValorDesconto(new BigDecimal(0));
					} else {
						ob.setValorAcrescimo(new BigDecimal(0));
					}
				}
			}
			calcularTotal();
			tabela.repaint();
			tabela.revalidate();
		}
	}


	/**
	 * Applies a discount or surcharge to the selected row in every insurer column not marked
	 * naoPermitido. Setting one side zeroes the other, so a cell never carries both.
	 */
	private void aplicarAcrescimoDescontoExame(boolean desconto){

		if (tabela.getSelectedRow() > -1){
			int linha = tabela.getSelectedRow();

			SolicitarAcrescimoDesconto acreDesc = SolicitarAcrescimoDesconto.novaInstancia(getTopLevelAncestor(), desconto ? "Desconto" : "Acréscimo");
			if(acreDesc != null){
				acreDesc.setVisible(true);
				if (acreDesc.isOK()){
					// Zero, negative or non-numeric input is ignored without a message, but the
					// totals below are still recomputed.
					if (Funcoes.isNumeric(acreDesc.getAcrescimoDesconto()) && (new BigDecimal(acreDesc.getAcrescimoDesconto())).compareTo(BigDecimal.ZERO) > 0){
						for (int i = 0; i < colunasConvenios.length; i++) {
							int coluna = QTDE_COLUNAS_FIXAS+i;
							if (modelo.getValueAt(linha, coluna) instanceof ObjetoTotalExame && (!((ObjetoTotalExame)modelo.getValueAt(linha, coluna)).getNaoPermitido())){

								BigDecimal valor = ((ObjetoTotalExame)modelo.getValueAt(linha, coluna)).getValorTotal();
								String tmp = acreDesc.getAcrescimoDesconto();

								// Converte o percentual informado em valor sobre o total do exame
								if (acreDesc.isPercentual()){
									tmp = Funcoes.formataDecimal(
											valor.multiply(new BigDecimal(tmp).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()))
											.divide(new BigDecimal(100).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame())).doubleValue());
								}

								// The check runs after the percentage is converted, so a
								// percentage above 100 is rejected too. The message appears once
								// per offending column, and that cell is left unchanged.
								if (desconto && (valor.compareTo(new BigDecimal(tmp)) < 0)){
									Funcoes.mensagem(this, "O valor de desconto não pode ultrapassar o valor dos exames.", Funcoes.MENSAGEM_AVISO);
								} else if (desconto){
									((ObjetoTotalExame)modelo.getValueAt(linha, coluna)).setValorDesconto(new BigDecimal(Funcoes.limpaDecimal(tmp)));
									((ObjetoTotalExame)modelo.getValueAt(linha, coluna)).setValorAcrescimo(new BigDecimal(0));
								} else {
									((ObjetoTotalExame)modelo.getValueAt(linha, coluna)).setValorAcrescimo(new BigDecimal(Funcoes.limpaDecimal(tmp)));
									((ObjetoTotalExame)modelo.getValueAt(linha, coluna)).setValorDesconto(new BigDecimal(0));
								}
							}
						}
					} 

				}
			}

			calcularTotal();
			tabela.repaint();
			tabela.revalidate();

		}

	}





	private void editar(){
		try {

			pesquisandoOrcamento = true;
			Hashtable hash = Pesquisas.orcamento(Laboratorio.getInstancia(), false);
			// A null result means the search was closed without a choice, and the form is left as
			// it is.
			if (hash != null){

				OrcamentoBean orcamentoBean = (OrcamentoBean)new OrcamentoService().getBeanManual(Variaveis.filialPadrao, hash.get("orc_codigo").toString());

				editar(orcamentoBean);
			}
		} catch (Exception e){
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		} finally{
			pesquisandoOrcamento = false;
		}
	}


	protected void editar(OrcamentoBean orcamentoBean)  {
		// The flag stays true while the form is being filled and is always cleared in finally.
		// When called from editar(), it is already false again by the time the outer finally runs.
		pesquisandoOrcamento = true;
		try {
			// A null bean shows "not found" and resets the status instead of filling the form.
			if (orcamentoBean != null) {
				orcamentoSalvo = orcamentoBean;

				usuarioAprovacaoAux = orcamentoBean.getUsuarioAprovacao();
				dataAprovacaoAux = orcamentoBean.getDataHoraAprovacao();
				// Either an approving user or an approval date is enough to treat the quote as
				// approved.
				orcamentoAprovadoAux = (orcamentoBean.getUsuarioAprovacao() != null || orcamentoBean.getDataHoraAprovacao() != null);

				labelCodigo.setText(orcamentoBean.getCodigo().toString());
				labelDataHora.setText(Funcoes.formataData("dd/MM/yyyy HH:mm", orcamentoBean.getDataHora()));
				labelUsuario.setText(orcamentoBean.getUsuario().getCodigo());

				textValidade.setText(orcamentoBean.getValidade());

				textObservacao.setText(orcamentoBean.getObservacao());                

				String desconto = "";
				// A positive stored amount wins and switches the combo to "$". Otherwise the
				// percentage is shown with "%".
				if (orcamentoBean.getValorDesconto() != null && orcamentoBean.getValorDesconto() > 0){
					comboDesconto.setSelectedItem("$");
					desconto = Funcoes.formataDecimal(textDesconto.getMaskDecimal(), orcamentoBean.getValorDesconto().doubleValue());
				} else {
					comboDesconto.setSelectedItem("%");
					desconto = Funcoes.formataDecimal(textDesconto.getMaskDecimal(), orcamentoBean.getPercentualDesconto().doubleValue());
				}
				textDesconto.setText(desconto);

				String acrescimo = "";
				if (orcamentoBean.getValorAcrescimo() != null && orcamentoBean.getValorAcrescimo() > 0){
					comboAcrescimo.setSelectedItem("$");
					acrescimo = Funcoes.formataDecimal(textAcrescimo.getMaskDecimal(), orcamentoBean.getValorAcrescimo().doubleValue());
				} else {
					comboAcrescimo.setSelectedItem("%");
					acrescimo = Funcoes.formataDecimal(textAcrescimo.getMaskDecimal(), orcamentoBean.getPercentualAcrescimo() == null ? 0d : orcamentoBean.getPercentualAcrescimo().doubleValue());
				}
				textAcrescimo.setText(acrescimo);

				textCodigoPaciente.setText(orcamentoBean.getPaciente() != null ? String.valueOf(orcamentoBean.getPaciente().getCodigo()) : "");
				labelNomePaciente.setText(orcamentoBean.getPaciente() != null ? orcamentoBean.getPaciente().getNome() : "");

				textSolicitante.setText(orcamentoBean.getSolicitante());
				textProprietario.setText(orcamentoBean.getProprietario());
				textContato.setText(orcamentoBean.getContato());
				textFoneContato.setText(orcamentoBean.getFoneContato());

				textFone.setText(orcamentoBean.getFone());
				textEmail.setText(orcamentoBean.getEmail());

				isUtilizado = orcamentoBean.getUtilizado();

				// The payment method is shown only for filial type "A" and a code above zero.
				if (orcamentoBean.getFormaPagamento() != null && Variaveis.tipoFilialPadrao.equals("A") && orcamentoBean.getFormaPagamento().getCodigo() > 0){
					textFormaPagamento.setText(orcamentoBean.getFormaPagamento().getCodigo().toString());
					labelDescFormaPagamento.setText(orcamentoBean.getFormaPagamento().getDescricao());
				}

				// An empty or null list leaves the current taxas list in place rather than
				// clearing it.
				if (orcamentoBean.getTaxas() != null && orcamentoBean.getTaxas().size() > 0){
					taxas = orcamentoBean.getTaxas();
				}

				ArrayList<OrcamentoConvenioBean> oc = orcamentoBean.getConvenios();

				colunasConvenios = new DadosConvenios[oc.size()];
				for (int i = 0; i < oc.size(); i++) {
					OrcamentoConvenioBean b = oc.get(i);
					colunasConvenios[i] = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, b.getConvenio().getCodigo());
				}

				// This must run after colunasConvenios is filled and before any cell is written at
				// QTDE_COLUNAS_FIXAS + i, since it builds the insurer columns those indexes point
				// to.
				mudarColunas();

				for (int i = 0; i < oc.size(); i++) {
					OrcamentoConvenioBean b = oc.get(i);
					int posicaoConvenio = QTDE_COLUNAS_FIXAS+i;

					ArrayList<OrcamentoConvenioExameBean> exames = b.getExames();
					for (OrcamentoConvenioExameBean exame : exames) {
						// These locals shadow the fields. They start from the global price
						// settings for every exam, and the insurer's own decimal places and
						// rounding replace them when that insurer enables them.
						int CASAS = ParametrosGerais.getCasasPrecoExame();
						RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();

						if (!Funcoes.objectIsNull(colunasConvenios[i]) && colunasConvenios[i].getConvenioUtilizarCasasDecimais()){
							CASAS = colunasConvenios[i].getConvenioCasasPrecoExame();
							ROUND = colunasConvenios[i].getConvenioTipoArredondamentoPrecoRoundingMode();
						}

						// The column passed here is the trailing column that line 385 fills with
						// the exam/material record. Each row array holds the fixed columns, then
						// one column per insurer, then that record, which is how a row for the
						// same exam and material is found again.
						int linhaExame = achaLinhaExame(QTDE_COLUNAS_FIXAS+colunasConvenios.length, exame.getExame().getCodigo(), exame.getMaterial().getCodigo());

						// Only the price is rescaled to the insurer's places. Discount and
						// surcharge are kept at the scale they were stored with.
						ObjetoTotalExame ob = new ObjetoTotalExame(new BigDecimal(exame.getValor().toString()).setScale(CASAS, ROUND));
						ob.setCasasPrecoExame(CASAS);
						ob.setArredondamentoPrecoExame(ROUND);
						ob.setNaoPermitido(exame.getNaoPermitido());
						ob.setValorDesconto(new BigDecimal(exame.getValorDesconto().toString()));
						ob.setValorAcrescimo(new BigDecimal(exame.getValorAcrescimo().toString()));

						// An exam already shown for an earlier insurer gets this insurer's price
						// in the same row. Otherwise a new row is added with this price as its
						// only insurer cell.
						if (linhaExame > -1){
							modelo.setValueAt(ob, linhaExame, posicaoConvenio);
						} else {

							Object[] linha = new Object[QTDE_COLUNAS_FIXAS+colunasConvenios.length+1];

							linha[0] = String.valueOf(modelo.getRowCount()+1);
							linha[1] = exame.getExame().getCodigo();
							linha[2] = exame.getExame().getDescricao();
							// Overriding toString makes the material cell display its
							// abbreviation.
							MaterialColetaVO vo = new MaterialColetaVO(){
								public String toString(){
									return getAbreviatura();
								}
							};
							vo.setCodigo(exame.getMaterial().getCodigo());
							vo.setAbreviatura(exame.getMaterial().getAbreviatura());
							vo.setFilial(exame.getMaterial().getFilial());
							vo.setDescricao(exame.getMaterial().getDescricao());

							linha[3] = vo;

							// Quantity is written only for filial type "A"; otherwise index 4
							// stays null.
							if (Variaveis.tipoFilialPadrao.equals("A")){
								linha[4] = exame.getQuantidadeExame();
							}

							if (ParametrosGerais.getPrecoMetodologia()){
								linha[COLUNA_METODOLOGIA] = exame.getMetodologia();
							}

							ExameMatColetaVO exmColeta = (ExameMatColetaVO) new ExameMatColetaService().getVO(Variaveis.filialPadrao, exame.getExame().getCodigo(), exame.getMaterial().getCodigo().toString());
							linha[linha.length-1] = exmColeta;
							linha[posicaoConvenio] = ob;
							modelo.addLine(linha);
						}
					}
					calcularTotal();
				}

				// Doctor fields are loaded only for filial type "C" and when a CRM is stored.
				if (Variaveis.tipoFilialPadrao.equals("C") && !Funcoes.textoVazio(orcamentoBean.getMedicoCRM())){
					comboConselho.setSelectedItem(orcamentoBean.getMedicoConselho());
					textCodigoMedico.setText(orcamentoBean.getMedicoCRM());
					comboMedico.setSelectedItem(orcamentoBean.getMedicoUF());
					validaMedico(false);
				}

				orcamentoAprovado(orcamentoBean);

				setStatus(3);
				ScreenUtil.requisitarFoco(textCodigoExame);

			} else {
				Funcoes.mensagem(this, "Orçamento não localizado", Funcoes.MENSAGEM_AVISO);
				setStatus(1);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Orcamento:786");
		} finally{
			pesquisandoOrcamento = false;
		}
		// The snapshot is taken outside the first try, so it runs even when loading failed or the
		// bean was null. A failure here is only printed and leaves the previous snapshot.
		try {
			orcamentoOriginal = (OrcamentoBean)getBeanPreenchido(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private boolean verificarRequisicao(boolean mostrarMensagem){

		// Once possuiRequisicao is true, no query is made. This method never sets that flag
		// itself.
		if (possuiRequisicao){
			return true;
		}

		// A quote never saved cannot be linked to a requisition.
		if (orcamentoSalvo == null){
			return false;
		}

		//
		// Verifica se orçamento já existe em alguma requisição
		//
		ArrayList<String> listaRequisicoes = new OrcamentoService().verificaOrcamentoUtilizadoLista(orcamentoSalvo);

		if (listaRequisicoes.size() > 0){

			String msg = "";
			String msgg = "";

			// Plural or singular wording follows the number of requisitions. The access check
			// changes both the article and the message shown.
			if (listaRequisicoes.size() > 1){

				if (Acesso.getAcesso(200100104L)){
					msg = "as requisições: ";
				} else {
					msg = "às requisições: ";
				}

				msgg = "\n já estão associadas";
			} else {
				if (Acesso.getAcesso(200100104L)){
					msg = "a requisiçao: ";
				} else {
					msg = "à requisiçao: ";
				}

				msgg = " já está associada";
			}

			if (mostrarMensagem){

				if (isUtilizado && Acesso.getAcesso(200100104L)){
					// ArrayList text such as "[12, 15]" becomes "12, 15".
					msg = msg + StringUtil.limpaString(listaRequisicoes.toString(), new String[]{"[", "]"})+msgg;
					Funcoes.mensagem(this, "Não é possível criar requisições e alterar o orçamento, pois "+msg+" ao orçamento.", Funcoes.MENSAGEM_AVISO);
				} else {
					msg = msg + StringUtil.limpaString(listaRequisicoes.toString(), new String[]{"[", "]"});
					Funcoes.mensagem(this, "O orçamento não poderá ser modificado, pois já está associado "+msg+".", Funcoes.MENSAGEM_AVISO);
				}
			}

			return true;

		} else {
			return false;
		}


	}




    private void orcamentoAprovado(OrcamentoBean orcamentoBean) {

        // The approval notice appears only when both the date and the user are present. Nothing
        // here hides it again.
        if (orcamentoBean.getDataHoraAprovacao() != null && orcamentoBean.getUsuarioAprovacao() != null) {
            this.labelOrcamentoAprovado.setForeground(Color.RED);
            this.labelOrcamentoAprovado.setText("Orçamento aprovado em " + Funcoes.formataData("dd/MM/yyyy HH:mm:ss", orcamentoBean.getDataHoraAprovacao()) + " pelo usuário " + orcamentoBean.getUsuarioAprovacao());

            if (orcamentoBean.getAprovadorPor() == null) {
                // This assumes the panel has at least a second child, which is hidden when no
                // approver is set.
                panelAprovadoPor.getComponents()[ 1 ].setVisible(false);

            }

            panelAprovadoPor.setVisible(true);
        }
    }




    private boolean salvar(boolean converterParaUpdate, boolean mostrarMensagem, boolean limparDados, boolean aprovar, boolean criarRequisicao) throws Exception {

        if (!validaCampos(mostrarMensagem)) {
            return false;
        }

        // When no bean is returned nothing is written, but the status handling below still runs
        // and true is returned.
        OrcamentoBean bean = ( OrcamentoBean ) getBeanPreenchido(aprovar);
        if (bean != null) {

            // The doctor fields are cleared first so a removed doctor does not leave values in the
            // bean.
            bean.setMedicoConselho(null);
            bean.setMedicoCRM(null);
            bean.setMedicoUF(null);
            if (!Funcoes.objectIsNull(medicoVO)) {
                bean.setMedicoConselho(medicoVO.getConselho());
                bean.setMedicoCRM(medicoVO.getCrm());
                bean.setMedicoUF(medicoVO.getUf());
            }

            try {

                OrcamentoService serviceOrcamento = new OrcamentoService();
                // The second argument is 1 only when status is 3, the same state that makes the
                // log operation "U" below.
                serviceOrcamento.gravaAutoCopiaSemCommit(bean, ( (status == 3) ? 1 : 0 ), Variaveis.filialPadrao, null);

                // gera log operação
                if (orcamentoOriginal != null && !orcamentoOriginal.equals(bean)) {
                    geraLog(bean, ( (status == 3) ? "U" : "I" ));
                    orcamentoOriginal = bean;

                } else if (orcamentoOriginal == null) {
                    orcamentoOriginal = bean;

                }

                // This runs only after both the budget write and its log insert, so the two land
                // in one step. Any exception from either goes to the catch, which calls anulaSQL
                // instead.
                Conexao.arquivaSQL();

                if (status == 2) {
                    Funcoes.mensagem(this, "Orçamento salvo com o código " + String.valueOf(bean.getCodigo()) + ".", Funcoes.MENSAGEM_AVISO);

                }

                // The password is dropped only on a plain save. When saving for a requisition it
                // is kept so the requisition can reuse it.
                if ( !criarRequisicao && !Funcoes.textoVazio(senhaGerada)) {
                    this.removeSenha();
                    senhaGerada = null;

                }

                orcamentoSalvo = bean;
                labelCodigo.setText(String.valueOf(bean.getCodigo()));

                this.orcamentoAprovado(bean);


            } catch (Exception e) {

                try {
                    Conexao.anulaSQL();

                } catch (SQLException e1) {
                    // falha no rollback é ignorada; o erro original é exibido abaixo
                }

                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Orcamento: 597");
                return false;
            }
        }

        // Converting to update sets status 3, so later saves pass 1 to the service and log as "U".
        if ( !converterParaUpdate) {
            if (limparDados) {
                this.limpaCampos();
                setStatus(1);

            }

        } else {
            setStatus(3);
            textCodigoExame.grabFocus();

        }

        habilitarPopupAcrescimoDesconto();
        return true;
    }




    /**
     * With mostrarMensagem false every check is skipped and true is returned.
     */
    private boolean validaCampos(boolean mostrarMensagem) {
        if (mostrarMensagem) {

            if (modelo.getRowCount() <= 0) {
                Funcoes.mensagem(this, "Não há exames no orçamento", Funcoes.MENSAGEM_AVISO);
                return false;
            }

            if (Funcoes.textoVazio(textSolicitante.getText()) && buttonSalvar.isVisible()) {
                Funcoes.mensagem(this, ( Variaveis.tipoFilialPadrao.equals("V") ? "Animal" : "Solicitante" ) + " não informado.", Funcoes.MENSAGEM_AVISO);

                if ( !panelDadosPaciente.isVisible()) {
                    panelDadosPaciente.setVisible(true);
                }

                ScreenUtil.requisitarFoco(textSolicitante);
                return false;
            }

            // An "@" at the first position or no "@" at all is rejected. For example, "@x" fails
            // and "a@" passes.
            if ( !Funcoes.textoVazio(textEmail.getText()) && textEmail.getText().indexOf("@") <= 0 && buttonSalvar.isVisible()) {
                Funcoes.mensagem(this, "Campo e-mail inválido", Funcoes.MENSAGEM_AVISO);

                if ( !panelDadosPaciente.isVisible()) {
                    panelDadosPaciente.setVisible(true);
                }

                ScreenUtil.requisitarFoco(textEmail);
                return false;
            }

            if ( !Funcoes.textoVazio(textValidade.getText()) && !Funcoes.verificaData(textValidade.getText())) {
                Funcoes.mensagem(this, "Campo Validade incorreto", Funcoes.MENSAGEM_AVISO);
                ScreenUtil.requisitarFoco(textValidade);
                return false;
            }

            if ( !Funcoes.textoVazio(textValidade.getText()) && Funcoes.verificaData(textValidade.getText())) {
                // A validity date earlier than today is accepted only for users with access
                // 200100105L. Unparseable dates were already rejected above.
                if (Funcoes.comparaData(textValidade.getText(), Funcoes.formataData(new Date())) < 0 && !Acesso.getAcesso(200100105L)) {
                    Funcoes.mensagem(this, "A data de validade não pode ser anterior ao dia atual", Funcoes.MENSAGEM_AVISO);
                    ScreenUtil.requisitarFoco(textValidade);
                    return false;
                }
            }


            // A pending dialog flag blocks saving without any message.
            if (this.getFlagDialog()) {
                return false;

            }
        }

        return true;
    }




    private void geraLog(OrcamentoBean orcamento, String tipoOperacao) throws Exception {
        if (orcamento != null && tipoOperacao != null) {

            FilialVO filial = new FilialVO();
            // filialPadrao must be numeric. A NumberFormatException here reaches salvar's catch
            // and rolls the save back.
            filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

            UsuarioVO usuario = new UsuarioVO();
            usuario.setFilial(filial);
            usuario.setCodigo(Variaveis.login);

            OrcamentoLogBean log = new OrcamentoLogBean();
            log.setFilial(orcamento.getFilial());
            log.setOrcamento((OrcamentoVO) orcamento.toVO());
            log.setDataHora(new Date());
            log.setOperacao(tipoOperacao);
            log.setUsuario(usuario);
            log.setXml(orcamento.serializar());

            OrcamentoLogService service = new OrcamentoLogService();
            service.insert(log, null, Variaveis.filialPadrao, null);

        }
    }




    private void criarRequisicao() {

        if ( !validaCampos(true)) {
            return;

        }

        // Column of the plan whose prices are used. It defaults to the second plan column (fixed +
        // 1), becomes the first (fixed) when there is a single plan, and becomes fixed + chosen
        // index when picked. For example, 5 fixed columns and index 2 give column 7.
        int posicaoConvenio = QTDE_COLUNAS_FIXAS + 1;
        boolean ok = true;

        if (modelo.getColumnCount() > QTDE_COLUNAS_FIXAS) {
            if (colunasConvenios.length > 1) {

                NovoEscolheConvenio ec = new NovoEscolheConvenio((JFrame) this.getTopLevelAncestor(), "Selecionando convênio");
                ec.setConvenios(colunasConvenios);
                ec.setTipo(NovoEscolheConvenio.TIPO_REQUISICAO);
                ec.setVisible(true);
                ok = ec.getOK();
                if (ok) {
                    if (ec.getPosicaoSelecionada() > -1) {
                        posicaoConvenio = ec.getPosicaoSelecionada() + QTDE_COLUNAS_FIXAS;
                    }
                }

            } else if (colunasConvenios.length == 1) {
                posicaoConvenio = QTDE_COLUNAS_FIXAS;
            }
        }

        int materialSelecionado = -1;
        int qtdeExames = 0;

        if (Variaveis.tipoFilialPadrao.equals("A")) {
            HashMap<Integer, MaterialColetaVO> materiais = new HashMap<Integer, MaterialColetaVO>();

            for (int i = 0; i < modelo.getRowCount(); i++) {
                // The exam VO sits at index getColumnCount(), one past the visible columns. The
                // instanceof check skips rows without one, including null cells.
                if ((modelo.getValueAt(i, modelo.getColumnCount())) instanceof ExameMatColetaVO) {
                    ExameMatColetaVO exame = (ExameMatColetaVO) modelo.getValueAt(i, modelo.getColumnCount());

                    if (exame != null && !materiais.containsKey(exame.getMaterial().getCodigo())) {
                        materiais.put(exame.getMaterial().getCodigo(), exame.getMaterial());
                    }

                    // Column 4 is read as the quantity. A non-numeric value throws here.
                    int qt = Integer.parseInt(modelo.getValueAt(i, 4).toString());
                    qtdeExames += qt;

                }
            }

            // The material picker appears only when exams span more than one material. Cancelling
            // it aborts the whole creation, while a null picker leaves no material selected.
            if (materiais.size() > 1) {

                SelecionarMaterialAlimentos sel = SelecionarMaterialAlimentos.novaInstancia(this.getTopLevelAncestor());
                if (sel != null) {

                    for (Integer i : materiais.keySet()) {
                        sel.adicionaMaterial(materiais.get(i));
                    }

                    sel.setVisible(true);
                    if ( !( ok = sel.getOK() )) {
                        return;
                    }

                    materialSelecionado = sel.getMaterialSelecionado();
                }
            }
        }

        if ( !verificarCadastro(textCodigoPaciente)) {
            return;
        }

        // Several requisitions are built through JanelaRequisicoesOrcamento when the filial is
        // type "A" and the summed quantity exceeds 1, or when a material was picked. Otherwise a
        // single CriarRequisicao_ is opened.
        if ( ( (Variaveis.tipoFilialPadrao.equals("A") && qtdeExames > 1) ) || materialSelecionado > -1) {

            try {

                // The budget is saved as an update first so it has a code before the requisition
                // is created. This is skipped once it is approved.
                if ( !orcamentoAprovadoAux) {
                    this.salvar(true, true, false, false, true);

                }

                // Converts the grid column back to a plan index: 0 for a single plan, 1 by
                // default, or the index chosen in the dialog.
                DadosConvenios dados = colunasConvenios[ posicaoConvenio - QTDE_COLUNAS_FIXAS ];

                HashMap<ExameMatColetaVO, Integer> listaExames = new HashMap<ExameMatColetaVO, Integer>();
                HashMap<ExameMatColetaVO, ObjetoTotalExame> listaValoresExame = new HashMap<ExameMatColetaVO, ObjetoTotalExame>();


                int posTotal = this.pesquisaPosicaoLinha("Total");
                for (int i = 0; i < modelo.getRowCount(); i++) {
                    // Only rows above the "Total" line are exams. If "Total" is not found, no row
                    // is taken.
                    if (i < posTotal) {

                        MaterialColetaVO materialVO = (MaterialColetaVO) modelo.getValueAt(i, 3);

                        // Values are gathered for every exam row, even those the material filter
                        // below leaves out of listaExames. A cell that is not an ObjetoTotalExame
                        // becomes new ObjetoTotalExame(null).
                        listaValoresExame.put(( ( ExameMatColetaVO ) modelo.getValueAt(i, modelo.getColumnCount()) ), ( ( modelo.getValueAt(i, posicaoConvenio) instanceof ObjetoTotalExame ) ? (ObjetoTotalExame) modelo.getValueAt(i, posicaoConvenio) : new ObjetoTotalExame(null) ));

                        if (materialSelecionado > -1 && materialVO != null && materialVO.getCodigo().intValue() != materialSelecionado) {
                            continue;
                        }

                        // Exams are keyed by their VO, so equal keys keep only the last quantity.
                        listaExames.put(( ( ExameMatColetaVO ) modelo.getValueAt(i, modelo.getColumnCount()) ), Integer.parseInt(modelo.getValueAt(i, 4).toString()));
                    }
                }


                OrcamentoBean bean = null;
                try {

                    // On failure the error is shown and the window still opens with a null bean.
                    bean = ( OrcamentoBean ) getBeanPreenchido(false);

                } catch (Exception e) {
                    ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados do orçamento.\n" + e.getMessage(), e.getStackTrace());

                }


                JanelaRequisicoesOrcamento janelaRequisicoes = JanelaRequisicoesOrcamento.novaInstancia(this.getTopLevelAncestor());

                janelaRequisicoes.setConvenioSelecionado(dados);
                janelaRequisicoes.setMaterialSelecionado(materialSelecionado);
                janelaRequisicoes.setOrcamentoBean(bean);
                janelaRequisicoes.setListaValoresExame(listaValoresExame);
                janelaRequisicoes.setListaExames(listaExames);
                janelaRequisicoes.setSenhaGerada(Variaveis.retornoAtendimentoPainelSenhas);

                janelaRequisicoes.setVisible(true);

                this.controlaCampos(false);


            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados na criação das requisições.\n" + e.getMessage(), e.getStackTrace());
            }

        } else {

            try {

                // ok is false only when the plan dialog was cancelled. Then nothing is saved or
                // opened.
                if (ok) {

                    if ( !orcamentoAprovadoAux) {
                        this.salvar(true, true, false, false, true);

                    }

                    CriarRequisicao_ criarRequisicao = new CriarRequisicao_((Frame) this.getTopLevelAncestor());

                    DadosConvenios dados = colunasConvenios[ posicaoConvenio - QTDE_COLUNAS_FIXAS ];
                    criarRequisicao.requisicao.setConvenioOrcamento(String.valueOf(dados.getCodigo()));

                    // A password generated for this budget is handed over to the requisition and
                    // its button is disabled.
                    if ( !Funcoes.textoVazio(senhaGerada)) {
                        criarRequisicao.requisicao.utilizarSenha(Variaveis.retornoAtendimentoPainelSenhas);
                        criarRequisicao.requisicao.desabilitaButtonSenha();
                    }

                    FormaPagamentoVO formaPagamentoVO = null;
                    // The payment method is passed only when its code is numeric. The description
                    // is taken from the label as shown.
                    if ( !Funcoes.textoVazio(textFormaPagamento.getText()) && Funcoes.isNumeric(textFormaPagamento.getText())) {

                        FilialVO filialVO = new FilialVO();
                        filialVO.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
                        formaPagamentoVO = new FormaPagamentoVO();
                        formaPagamentoVO.setCodigo(Integer.parseInt(textFormaPagamento.getText()));
                        formaPagamentoVO.setDescricao(labelDescFormaPagamento.getText());
                        formaPagamentoVO.setFilial(filialVO);
                        criarRequisicao.requisicao.setFormaPagamento(formaPagamentoVO);

                    }

                    if (Funcoes.isNumeric(labelCodigo.getText())) {
                        criarRequisicao.requisicao.setCodigoOrcamento(Integer.parseInt(labelCodigo.getText()));
                    }

                    if (Funcoes.isNumeric(textCodigoPaciente.getText())) {
                        criarRequisicao.requisicao.setPacienteOrcamento(textCodigoPaciente.getText());
                    }

                    if (!Funcoes.objectIsNull(medicoVO)) {
                        criarRequisicao.requisicao.setMedico(medicoVO);
                    }



                    OrcamentoBean bean = null;
                    try {

                        bean = ( OrcamentoBean ) getBeanPreenchido(false);

                    } catch (Exception e) {
                        ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados do orçamento.\n" + e.getMessage(), e.getStackTrace());

                    }

                    if (bean != null && bean.getTaxas() != null && !bean.getTaxas().isEmpty()) {
                        for (OrcamentoTaxaBean o : bean.getTaxas()) {
                            criarRequisicao.requisicao.adicionaTaxaOrcamento(o);
                        }
                    }

                    int posDesconto = this.pesquisaPosicaoLinha("Desconto");
                    if (posDesconto > -1) {
                        if (Funcoes.isNumeric(modelo.getValueAt(posDesconto, posicaoConvenio).toString())) {
                            criarRequisicao.requisicao.setDescontoOrcamento(modelo.getValueAt(posDesconto, posicaoConvenio).toString());
                        }
                    }

                    int posAcrescimo = this.pesquisaPosicaoLinha("Acréscimo");
                    if (posAcrescimo > -1) {
                        if (Funcoes.isNumeric(modelo.getValueAt(posAcrescimo, posicaoConvenio).toString())) {
                            criarRequisicao.requisicao.setAcrescimoOrcamento(modelo.getValueAt(posAcrescimo, posicaoConvenio).toString());
                        }
                    }

                    int posTotal = this.pesquisaPosicaoLinha("Total");
                    BigDecimal desconto = BigDecimal.ZERO;
                    BigDecimal acrescimo = BigDecimal.ZERO;

                    // Summary rows start at "Total", so the loop stops there.
                    for (int i = 0; i < modelo.getRowCount(); i++) {
                        if (i == posTotal) {
                            break;
                        }

                        if (Funcoes.isNumeric(modelo.getValueAt(i, posicaoConvenio).toString())) {

                            ExameMatColetaVO exame = ( ( ExameMatColetaVO ) modelo.getValueAt(i, modelo.getColumnCount()) );

                            if (materialSelecionado > -1 && exame.getMaterial().getCodigo().intValue() != materialSelecionado) {
                                continue;
                            }

                            int coluna = posicaoConvenio;
                            // Discount and surcharge are read from this row's cell only when the
                            // plan's counter percentage is exactly 0 or 100 and the cell holds an
                            // ObjetoTotalExame. Both start at zero before the loop.
                            if ( (dados.getPercentualBalcao() == 0 || dados.getPercentualBalcao() == 100) && modelo.getValueAt(i, coluna) instanceof ObjetoTotalExame) {
                                desconto = ( (ObjetoTotalExame) modelo.getValueAt(i, coluna ) ).getValorDesconto();
                                acrescimo = ((ObjetoTotalExame) modelo.getValueAt(i, coluna)).getValorAcrescimo();
                            }

                            // With pricing by methodology, the methodology comes from the grid
                            // column. Otherwise it comes from the exam's own record.
                            MetodologiaVO metodologia = ParametrosGerais.getPrecoMetodologia() ? ((MetodologiaVO) modelo.getValueAt(i, COLUNA_METODOLOGIA)) : exame.getMetodologia();
                            criarRequisicao.requisicao.adicionaExameOrcamento(exame.getExame().getCodigo(), exame.getExame().getDescricao(), ExameUtil.getDadosMaterial(Variaveis.filialPadrao, exame.getMaterial().getCodigo().intValue()), metodologia, desconto, acrescimo);

                        }
                    }

                    criarRequisicao.setVisible(true);

                    // A non-empty return means a requisition was created, so the waiting-line
                    // password is consumed here.
                    if ( !Funcoes.textoVazio(criarRequisicao.requisicao.getRetornoParaPesquisa())) {
                        this.removeSenha();
                        senhaGerada = null;
                    }

                    if (orcamentoSalvo != null) {
                        // The saved budget is re-checked for use, since the requisition may have
                        // consumed it.
                        this.isUtilizado = ( new OrcamentoService() ).verificaOrcamentoUtilizado(orcamentoSalvo);

                    }

                    this.controlaCampos(false);

                }

            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Orcamento: 608");
            }
        }
    }




    private boolean verificarCadastro(TTextField textCodigoPaciente) {
        // A filled code passes at once. Otherwise the user must search for or register a person,
        // and closing the dialog (-1) counts as cancel.
        if (Funcoes.textoVazio(textCodigoPaciente)) {

            String pessoa = ( TRATAMENTO_PESSOA.toLowerCase() );

            if (Variaveis.tipoFilialPadrao.equals("V")) {
                pessoa = "animal ";
            }

            Object[] botoes = { "Pesquisar " + pessoa,
                    " Cadastrar " + pessoa, "Cancelar" };
            int selecao = JOptionPane.showOptionDialog(this, "Nenhum " + pessoa + "foi informado.\nSelecione a opção desejada:",
                    "Selecione", JOptionPane.DEFAULT_OPTION,
                    JOptionPane.INFORMATION_MESSAGE, null, botoes,
                    botoes[ 0 ]);

            if (selecao == 0) {

                if ( !pesquisaPaciente()) {
                    Funcoes.mensagem(this, "Nenhum " + pessoa + " foi informado.", Funcoes.MENSAGEM_AVISO);
                    ScreenUtil.requisitarFoco(textCodigoPaciente);
                    return false;
                }

            } else if (selecao == 1) {

                if (!cadastrarPaciente()) {
                    Funcoes.mensagem(this, "Nenhum " + pessoa + " foi informado.", Funcoes.MENSAGEM_AVISO);
                    ScreenUtil.requisitarFoco(textCodigoPaciente);
                    return false;
                }

            } else {

                ScreenUtil.requisitarFoco(textCodigoPaciente);
                return false;

            }
        }

        return true;
    }

  
  private BigDecimal verificaValorMinimoRequisicao(
      DadosConvenios convenio, BigDecimal total, int coluna) {
    // A minimum of 0 or less disables the check. Below the minimum, the column is highlighted and
    // the convênio's additional value is returned in place of the total. With minimum 50, a total
    // of 30 returns the additional value, while a total of 60 returns 60 and clears the highlight.
    if ((convenio.getValorMinimoRequisicao() > 0)
        && (total.compareTo(new BigDecimal(convenio.getValorMinimoRequisicao())) < 0)) {
      tabelaRender.pintarColuna(coluna);
      return new BigDecimal(String.valueOf(convenio.getValorAdicionalMinimoRequisicao()));
    } else {
      tabelaRender.removerPinturaColuna(coluna);
      return total;
    }
  }

  
  /**
   * Returns the first row whose column holds an ExameMatColetaVO with the same exam code and
   * material, or -1. Rows without a VO in that column are skipped.
   */
  private int achaLinhaExame(int coluna, String exame, int material) {
    for (int i = 0; i < (modelo.getRowCount()); i++) {
      if ((modelo.getValueAt(i, coluna) != null)
          && (modelo.getValueAt(i, coluna) instanceof ExameMatColetaVO)) {
        ExameMatColetaVO tmp = (ExameMatColetaVO) modelo.getValueAt(i, coluna);
        if (((tmp.getExame().getCodigo().equals(exame))
            && (tmp.getMaterial().getCodigo() == material))) {
          return i;
        }
      }
    }
    return -1;
  }

  
  private void adicionarExame() {
    StringBuilder sqlExecutadaConsultaAgrupamento = new StringBuilder();
    ArrayList<DadosGuiaPorExame> guias = new ArrayList<>();
    
    ArrayList<DadosExames> listaAgrupamento = new ArrayList<>();
    
    boolean adicionar = true;
    
    if (colunasConvenios == null) {
      Funcoes.mensagem(this, "Nenhum convênio foi adicionado ao orçamento", Funcoes.MENSAGEM_ERRO);
      return;
    }
    
    // Filial type "A" requires a quantity that is neither empty nor "0"; other types may leave it
    // empty.
    if (Variaveis.tipoFilialPadrao.equals("A")
        && (Funcoes.textoVazio(textQuantidadeExame)
            || (!Funcoes.textoVazio(textQuantidadeExame)
                && textQuantidadeExame.getText().equals("0")))) {
      Funcoes.mensagem(this, "Informe a quantidade.", Funcoes.MENSAGEM_AVISO);
      ScreenUtil.requisitarFoco(textQuantidadeExame);
      return;
    }
    
    // If any of these three checks fails, nothing is added and no message is shown; the fields are
    // still cleared at the end.
    boolean exameOk =
        !Funcoes.textoVazio(textCodigoExame.getText())
            && !labelDescricaoExame.getText().equals("Não cadastrado");
    boolean materialOk = comboMaterial.getSelectedItem() != null;
    // A methodology is required only when prices depend on methodology.
    boolean metodologiaOk = !ParametrosGerais.getPrecoMetodologia() || comboMetodologia.getSelectedItem() != null;
    
    if (exameOk && materialOk && metodologiaOk) {
      Statement st = Conexao.getStatement();
      
      try {
        ExameMatColetaVO exame =
            (ExameMatColetaVO) new ExameMatColetaService()
                .getVO(
                    Variaveis.filialPadrao,
                    textCodigoExame.getText(),
                    String.valueOf(
                        ((evtevex.model.vo.cadastro.exame.MaterialColetaVO) comboMaterial.getSelectedItem())
                            .getCodigo()));
        
        if (exame != null) {
          listaAgrupamento =
              adicionarExamesAgrupamentoOrcamento(
                  exame.getExame().getCodigo(),
                  exame.getMaterial().getCodigo(),
                  exame.getMaterial().getDescricao(),
                  guias,
                  sqlExecutadaConsultaAgrupamento,
                  null,
                  null,
                  null);
          
          if ((listaAgrupamento != null) && !listaAgrupamento.isEmpty()) {
            for (DadosExames agrupamento : listaAgrupamento) {
              // This index equals linha.length - 1 of new rows, so the duplicate check reads the
              // same cell where the ExameMatColetaVO is stored.
              int coluna = QTDE_COLUNAS_FIXAS + colunasConvenios.length;
              boolean inserido =
                  achaLinhaExame(
                      coluna, agrupamento.getCodigo(), agrupamento.getCodigoMaterialColetado())
                      > -1 ? true : false;
              
              if (!inserido) {
                MaterialColetaVO matTmp =
                    new MaterialColetaVO() {
                      public String toString() {
                        return getAbreviatura();
                      }
                    };
                matTmp.setCodigo((agrupamento.getCodigoMaterialColetado()));
                matTmp.setDescricao(agrupamento.getMaterialColetadoExame());
                matTmp.setAbreviatura(agrupamento.getAbreviaturaMaterialColetadoExame());
                String metodo = agrupamento.getDescMetodo();
                
                // Row layout: QTDE_COLUNAS_FIXAS fixed slots, one slot per convênio, and a last
                // slot for the ExameMatColetaVO. With 5 fixed slots and 3 convênios the array has
                // 9 cells and the VO goes in index 8.
                Object[] linha = new Object[QTDE_COLUNAS_FIXAS + colunasConvenios.length+1];
                int diferencaLinhaTotal = pesquisaPosicaoLinha("Total");
                // Numbered from the Total line's index. With Total at index 3 the new line gets
                // "4" and is inserted at index 3, pushing Total down; a result of 0 or less gives
                // "1".
                linha[0] = String.valueOf((diferencaLinhaTotal > 0 ? diferencaLinhaTotal : 0) + 1);
                linha[1] = agrupamento.getCodigo();
                linha[2] = agrupamento.getDescricao();
                linha[3] = matTmp;
                
                if (Variaveis.tipoFilialPadrao.equals("A")) {
                  linha[4] = textQuantidadeExame.getText();
                }
                
                ExameMatColetaVO exameAgrup =
                    (ExameMatColetaVO) new ExameMatColetaService()
                        .getVO(
                            Variaveis.filialPadrao,
                            agrupamento.getCodigo(),
                            String.valueOf(agrupamento.getCodigoMaterialColetado()));
                
                linha[linha.length-1] = exameAgrup;

                DadosMaterial dadosMaterial =
                    ExameUtil.getDadosMaterial(
                        Variaveis.filialPadrao, agrupamento.getCodigoMaterialColetado());
                
                for (int i = 0; i < colunasConvenios.length; i++) {
                  // A fresh DadosExames per convênio. The shown value is read from it after
                  // calculaPrecoExame, so one shared instance would carry one convênio's data into
                  // the next.
                  DadosExames dadosExame =
                      ExameUtil.getDadosExame(
                          Variaveis.filialPadrao, agrupamento.getCodigo(), dadosMaterial);
                  
                  if (!Funcoes.textoVazio(textQuantidadeExame.getText())) {
                    // A non-numeric quantity throws here and ends in the error dialog; an empty
                    // field prices a quantity of 1.
                    dadosExame.setQuantidadeExame(Integer.valueOf(textQuantidadeExame.getText()));
                  } else {
                    dadosExame.setQuantidadeExame(1);
                  }
                  
                  // Price column for convênio i. With methodology pricing it is 6 + i, since
                  // quantity is at 4 and methodology at 5. Otherwise it is 4 + i, moved to 5 + i
                  // for filial type "A" because index 4 then holds the quantity. With two
                  // convênios and methodology pricing, prices go to 6 and 7 and the
                  // ExameMatColetaVO to 8.
                  int colunaAtual = (ParametrosGerais.getPrecoMetodologia() ? COLUNA_METODOLOGIA: 3) + i + 1;
                  
                  if (Variaveis.tipoFilialPadrao.equals("A")
                      && !ParametrosGerais.getPrecoMetodologia()) {
                    colunaAtual++;
                  }
                  
                  DadosConvenios dados = colunasConvenios[i];
                  int preco = 0;
                  if (ParametrosGerais.getPrecoMetodologia()) {
                    
                    dadosExame.setCodMetodo(agrupamento.getCodMetodo());
                  }
                  preco =
                      ExameUtil.calculaPrecoExame(
                          Variaveis.filialPadrao,
                          dadosExame,
                          dadosMaterial,
                          dados,
                          checkValor.isSelected(),
                          false,
                          true,
                          null,
                          null,
                          Integer.valueOf(Integer.parseInt(dadosExame.getCodMetodo())),
                          dadosExame.getQuantidadeExame());
                  
                  ObjetoTotalExame ob = new ObjetoTotalExame(dadosExame.getValor());
                  ob.setNaoPermitido(
                      (preco == 1) || (preco == 6) || (preco == 7) || (preco == 8));
                  
                  // Decimal places and rounding are set only for convênios that enable them;
                  // otherwise ObjetoTotalExame keeps its own defaults.
                  if (!Funcoes.objectIsNull(dados)
                      && dados.getConvenioUtilizarCasasDecimais()) {
                    ob.setCasasPrecoExame(dados.getConvenioCasasPrecoExame());
                    ob.setArredondamentoPrecoExame(
                        dados.getConvenioTipoArredondamentoPrecoRoundingMode());
                  }
                  
                  linha[colunaAtual] = ob;
                }
                // Inserting at the Total line's position keeps Total last; the line is appended
                // only when no Total line is found.
                int pos = pesquisaPosicaoLinha("Total");
                if (pos > -1) modelo.insertLine(linha, pos);
                else modelo.addLine(linha);
                
                // Totals are recomputed after each inserted line.
                calcularTotal();
              }
            }
          } else {
            int coluna = QTDE_COLUNAS_FIXAS + colunasConvenios.length;
            boolean inserido =
                achaLinhaExame(
                    coluna, exame.getExame().getCodigo(), exame.getMaterial().getCodigo()) > -1
                    ? true
                    : false;
            
            if (!inserido) {
              MaterialColetaVO matTmp =
                  new MaterialColetaVO() {
                    public String toString() {
                      return getAbreviatura();
                    }
                  };
              matTmp.setCodigo((exame.getMaterial().getCodigo()));
              matTmp.setDescricao(exame.getMaterial().getDescricao());
              matTmp.setAbreviatura(exame.getMaterial().getAbreviatura());
              MetodologiaVO metodologia = (MetodologiaVO) comboMetodologia.getSelectedItem();
              
              Object[] linha = new Object[QTDE_COLUNAS_FIXAS + colunasConvenios.length+1];
              int diferencaLinhaTotal = pesquisaPosicaoLinha("Total");
              linha[0] = String.valueOf((diferencaLinhaTotal > 0 ? diferencaLinhaTotal : 0) + 1);
              linha[1] = exame.getExame().getCodigo();
              linha[2] = exame.getExame().getDescricao();
              linha[3] = matTmp;
              
              if (Variaveis.tipoFilialPadrao.equals("A")) {
                linha[4] = textQuantidadeExame.getText();
              }
              
              if (ParametrosGerais.getPrecoMetodologia()) {
                linha[COLUNA_METODOLOGIA] = metodologia;
                exame.setMetodologia(metodologia);
              }
              
              linha[linha.length-1] = exame;
              DadosMaterial dadosMaterial =
                  ExameUtil.getDadosMaterial(
                      Variaveis.filialPadrao, exame.getMaterial().getCodigo().intValue());
              
              for (int i = 0; i < colunasConvenios.length; i++) {
                DadosExames dadosExame =
                    ExameUtil.getDadosExame(
                        Variaveis.filialPadrao, exame.getExame().getCodigo(), dadosMaterial);
                
                if (!Funcoes.textoVazio(textQuantidadeExame.getText())) {
                  dadosExame.setQuantidadeExame(Integer.valueOf(textQuantidadeExame.getText()));
                } else {
                  dadosExame.setQuantidadeExame(1);
                }
                
                // Same column mapping as in the grouped branch above; both must change together.
                int colunaAtual = (ParametrosGerais.getPrecoMetodologia() ? COLUNA_METODOLOGIA : 3) + i + 1;
                
                if (Variaveis.tipoFilialPadrao.equals("A")
                    && !ParametrosGerais.getPrecoMetodologia()) {
                  colunaAtual++;
                }
                
                DadosConvenios dados = colunasConvenios[i];
                int preco = 0;
                if (ParametrosGerais.getPrecoMetodologia()) {
                  
                  dadosExame.setCodMetodo(metodologia.getCodigo().toString());
                }
                preco =
                    ExameUtil.calculaPrecoExame(
                        Variaveis.filialPadrao,
                        dadosExame,
                        dadosMaterial,
                        dados,
                        checkValor.isSelected(),
                        false,
                        true,
                        null,
                        null,
                        Integer.valueOf(Integer.parseInt(dadosExame.getCodMetodo())),
                        dadosExame.getQuantidadeExame());
                
                ObjetoTotalExame ob = new ObjetoTotalExame(dadosExame.getValor());
                ob.setNaoPermitido(
                    (preco == 1) || (preco == 6) || (preco == 7) || (preco == 8));
                
                if (!Funcoes.objectIsNull(dados)
                    && dados.getConvenioUtilizarCasasDecimais()) {
                  ob.setCasasPrecoExame(dados.getConvenioCasasPrecoExame());
                  ob.setArredondamentoPrecoExame(
                      dados.getConvenioTipoArredondamentoPrecoRoundingMode());
                }
                
                linha[colunaAtual] = ob;
              }
              int pos = pesquisaPosicaoLinha("Total");
              if (pos > -1) modelo.insertLine(linha, pos);
              else modelo.addLine(linha);
              
              calcularTotal();
            }
          }
        }
        
      } catch (Exception e) {
        // Any failure, including the number parsing above, is shown as an error dialog. The
        // statement is closed in finally and the input fields are still cleared below.
        ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Orcamento: 521");
      } finally {
        Conexao.fecharStatement(st);
      }
    }
    
    textCodigoExame.clear();
    labelDescricaoExame.setText("");
    textQuantidadeExame.setText("");
    comboMaterial.removeAllItems();
    comboMetodologia.removeAllItems();
    ScreenUtil.requisitarFoco(textCodigoExame);
  }

  
  private ArrayList<DadosExames> adicionarExamesAgrupamentoOrcamento(
      String exame,
      Integer material,
      String descMaterial,
      ArrayList<DadosGuiaPorExame> guiasAgrupadas,
      StringBuilder sqlExecutadaConsultaAgrupamento,
      MetodologiaVO metodologia,
      BigDecimal desconto,
      BigDecimal acrescimo)
          throws SQLException, PacoteExisteException {
    
    ArrayList<DadosExames> listaAgrupamento = new ArrayList<>();
    
    // The grouping lookup runs only for filial type "A" or with checkCarregaExamesAgrupamento
    // ticked. Otherwise the empty list makes the caller add the exam alone.
    if (Variaveis.tipoFilialPadrao.equals("A") || checkCarregaExamesAgrupamento.isSelected()) {
      boolean retorno = false;
      
      Statement st = Conexao.getStatement();
      
      StringBuilder buf =
          new StringBuilder(
              "select a.exa_kodigo, a.mco_kodigo, b.exa_descricao, "
                  + " c.aec_calcularpacote, c.aec_calculapacote, exa_proibido, c.aec_ignorarconvenio ");
      buf.append("from exameagrupaexameconvenio a ");
      buf.append(
          "left join agrupaexameconvenio c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo and a.aec_tipo = c.aec_tipo ");
      buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_kodigo = b.exa_codigo ");
      buf.append("where a.fil_codigo = ");
      buf.append(Variaveis.filialPadrao);
      buf.append(" and a.exa_codigo = '");
      // Single quotes in the exam code are doubled so the value stays inside the SQL literal.
      buf.append(String.valueOf(exame).replace("'", "''"));
      buf.append("' and a.mco_codigo = ");
      buf.append(String.valueOf(material));
      // Filtering on a column of c rejects rows with no agrupaexameconvenio match, so this left
      // join keeps only matched rows of type 'R' with aec_ignorarconvenio true.
      buf.append(" and c.aec_ignorarconvenio = true ");
      buf.append(" and a.aec_tipo = '");
      buf.append("R");
      buf.append("'");
      
      ResultSet rs = Conexao.executeQuery(st, buf.toString());
      retorno = rs.next();
      
      if (!retorno) {
        buf.setLength(0);
        buf.append(
            "select a.exa_kodigo, a.mco_kodigo, b.exa_descricao, c.aec_calcularpacote, c.aec_calculapacote, c.aec_ignorarconvenio, exa_proibido");
        buf.append(" from exameagrupaexameconvenio a ");
        buf.append(
            "left join agrupaexameconvenio c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo and a.aec_tipo = c.aec_tipo ");
        buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_kodigo = b.exa_codigo ");
        buf.append("where a.fil_codigo = ");
        buf.append(Variaveis.filialPadrao);
        buf.append(" and a.exa_codigo = '");
        buf.append(String.valueOf(exame).replace("'", "''"));
        buf.append("' and a.mco_codigo = ");
        buf.append(String.valueOf(material));
        buf.append(" and c.aec_ignorarconvenio = true ");
        buf.append(" and a.aec_tipo = '");
        buf.append("R");
        buf.append("'");
        
        rs = Conexao.executeQuery(st, buf.toString());
        retorno = rs.next();
      }
      
      // When the caller passes a builder, it receives the text of the last query run.
      if (sqlExecutadaConsultaAgrupamento != null) sqlExecutadaConsultaAgrupamento.append(buf);
      
      if (retorno) {
        boolean validouExamesAgrupados = true;
        boolean isValidado =
            validaExamesAgrupados(
                exame,
                material,
                descMaterial,
                guiasAgrupadas,
                rs.getBoolean("aec_calcularpacote"),
                rs.getString("aec_calculapacote"),
                rs.getBoolean("exa_proibido"),
                true);
        // The requested exam is checked with isExamePai true, so a blocked parent shows no
        // message. rs and st are closed here because the shared close below is skipped. The empty
        // list makes the caller add the requested exam by itself.
        if (!isValidado) {
          validouExamesAgrupados = false;
          rs.close();
          Conexao.fecharStatement(st);
          return listaAgrupamento;
        }
        // Every member is validated with messages. The first blocked member stops the loop and
        // leaves the list empty, so the caller falls back to the requested exam alone.
        do {
          isValidado =
              validaExamesAgrupados(
                  rs.getString("exa_kodigo"),
                  rs.getInt("mco_kodigo"),
                  rs.getString("exa_descricao"),
                  guiasAgrupadas,
                  rs.getBoolean("aec_calcularpacote"),
                  rs.getString("aec_calculapacote"),
                  rs.getBoolean("exa_proibido"),
                  false);
          if (!isValidado) {
            validouExamesAgrupados = false;
            break;
          }
        } while (rs.next());
        // beforeFirst rewinds so the rows already walked by validation can be read again. It needs
        // a scrollable ResultSet: on a forward-only one, JDBC throws SQLException, so the
        // statement from Conexao.getStatement must allow scrolling.
        rs.beforeFirst();
        if (rs.next() && validouExamesAgrupados) {
          do {
            ExameUtil.getDadosMaterial(Variaveis.filialPadrao, rs.getInt("mco_kodigo"));
            
            String codExame = rs.getString("exa_kodigo");
            boolean exameProibido = rs.getBoolean("exa_proibido");
            
            DadosExames dadosExame = null;
            
            DadosMaterial dadosMaterial =
                new DadosMaterial(Integer.parseInt(rs.getString("mco_kodigo")), "", false, false);
            
            dadosExame = ExameUtil.getDadosExame(Variaveis.filialPadrao, codExame, dadosMaterial);
            
            listaAgrupamento.add(dadosExame);
          } while (rs.next());
        }
      }
      rs.close();
      
      Conexao.fecharStatement(st);
    }
    
    return listaAgrupamento;
  }

  
  /**
   * Returns false when the exam is prohibited, or prohibited for the material. Messages appear
   * only for members (isExamePai false). The exam check runs first, so at most one message is
   * shown.
   */
  public boolean validaExamesAgrupados(
      String codigoExame,
      Integer material,
      String descricaoMaterial,
      ArrayList<DadosGuiaPorExame> guiasAgrupadas,
      boolean calcularPacote,
      String calculaPacoete,
      boolean exameProibido,
      boolean isExamePai)
          throws SQLException, PacoteExisteException {
    ExameUtil.getDadosMaterial(Variaveis.filialPadrao, material.intValue());
    
    DadosExames dadosExame = null;
    
    DadosMaterial dadosMaterial = new DadosMaterial(material, "", false, false);
    dadosExame =
        ExameUtil.getDadosExame(
            Variaveis.filialPadrao, codigoExame, dadosMaterial);
    
    // primeiro verifica se tem algo bloqueando o calculo do exame
    if (dadosExame.getProibido()) {
      if (!isExamePai)
        Funcoes.mensagem(
            this,
            "Exame " + dadosExame.getCodigo() + " do agrupamento não permitido",
            Funcoes.MENSAGEM_AVISO);
      return false;
    }
    
    if (dadosExame.getMaterialProibido()) {
      if (!isExamePai)
        Funcoes.mensagem(
            this,
            "Exame "
                + dadosExame.getCodigo()
                + " do agrupamento não permitido  para o material informado",
                Funcoes.MENSAGEM_AVISO);

      return false;
    }
   
    return true;
  }


	/**
	 * Calcula o total de valores nas colunas
	 */
	private void calcularTotal() {

		// An empty grid gets no summary rows.
		if (modelo.getRowCount() == 0) {
			return;
		}

		// The row width is the fixed columns plus one per convenio plus one.
		Object[] linha = new Object[QTDE_COLUNAS_FIXAS + colunasConvenios.length + 1];

		// The label in column 2 is the text the later lookups pass to pesquisaPosicaoLinha.
		linha[2] = "Total";

		// Guarda a posição da linha de total. Esta linha não será considerada no cálculo do total da coluna
		int posicaoLinhaTotal = pesquisaPosicaoLinha("Total");

		for (int i = 0; i < colunasConvenios.length; i++) {
			// The first convenio column is 6 with metodologia pricing and 4 without it, or 5 when
			// the default branch type is "A". Column i is that start plus i.
			int colunaAtual = (ParametrosGerais.getPrecoMetodologia() ? COLUNA_METODOLOGIA : 3) + i + 1;

			if (Variaveis.tipoFilialPadrao.equals("A") && !ParametrosGerais.getPrecoMetodologia()) {
				colunaAtual++;
			}

			BigDecimal total = new BigDecimal(0);
			for (int l = 0; l < modelo.getRowCount(); l++) {
				// Rows from the Total row down are summary rows, so the sum stops there. Otherwise
				// a second pass would add the earlier totals to themselves.
				if (posicaoLinhaTotal > -1 && l >= posicaoLinhaTotal) {
					break;
				}

				if (modelo.getValueAt(l, colunaAtual) != null
						&& modelo.getValueAt(l, colunaAtual) instanceof ObjetoTotalExame) {

					ObjetoTotalExame o = (ObjetoTotalExame) modelo.getValueAt(l, colunaAtual);

					if (!o.getNaoPermitido()) {
						// An exam's acréscimo counts only when its own total is positive. Each
						// exam's net value (total − discount + acréscimo) is floored at zero
						// before it is summed.
						BigDecimal acrescimo = (o.getValorTotal().compareTo(BigDecimal.ZERO) > 0) ? o.getValorAcrescimo() : BigDecimal.ZERO;

						total = total.add(o.getValorTotal().subtract(//
								o.getValorDesconto()).add(//
								acrescimo).compareTo(BigDecimal.ZERO) == -1 ? //
								BigDecimal.ZERO : o.getValorTotal().subtract(//
										o.getValorDesconto()).add(//
										acrescimo));//
					}

				}
			}
			DadosConvenios dadosConvenio = colunasConvenios[i];

			int casas = ParametrosGerais.getCasasPrecoExame();
			RoundingMode arredondamentoPreco = ParametrosGerais.getArredondamentoPrecoExame();

			if (!Funcoes.objectIsNull(dadosConvenio) && dadosConvenio.getConvenioUtilizarCasasDecimais()) {
				casas = dadosConvenio.getConvenioCasasPrecoExame();
				arredondamentoPreco = dadosConvenio.getConvenioTipoArredondamentoPrecoRoundingMode();
			}

			// The sum is rounded to two places, raised to the convenio minimum if needed, and
			// rounded again.
			total = verificaValorMinimoRequisicao(dadosConvenio, total.setScale(2, arredondamentoPreco), colunaAtual).setScale(2, arredondamentoPreco);

			int posTotal = -1;
			int posAcrescimo = -1;
			int posDesconto = -1;
			int posTaxa = -1;

			//Adiciona ou altera o valor do Total
			int pos = pesquisaPosicaoLinha("Total");
			if (pos > -1) {
				modelo.setValueAt(Funcoes.formataDecimal(total.setScale(2, arredondamentoPreco).doubleValue()), pos, colunaAtual);
			} else {
				linha[colunaAtual] = Funcoes.formataDecimal(total.setScale(2, arredondamentoPreco).doubleValue());
				modelo.addLine(linha);
				pos = modelo.getRowCount() - 1;
			}
			tabelaRender.setLinhaSubTotal(pos);

			//Se o valor do acrescimo for maior que 0
			if (Funcoes.isNumeric(textAcrescimo.getText()) && Double.parseDouble(Funcoes.limpaDecimal(textAcrescimo.getText())) > 0) {
				RetornoAcrescimo retornoAcrescimo = calculaValorAcrescimo(total, casas, arredondamentoPreco);

				linha = new Object[QTDE_COLUNAS_FIXAS + colunasConvenios.length + 1];
				linha[2] = "Acréscimo";

				//Adiciona ou altera o valor do Acrescimo
				posAcrescimo = pesquisaPosicaoLinha("Acréscimo");
				if (posAcrescimo > -1) {
					modelo.setValueAt(retornoAcrescimo, posAcrescimo, colunaAtual);
				} else {
					linha[colunaAtual] = retornoAcrescimo;

					// New summary rows go before the next row that already exists. This keeps the
					// order Total, Acréscimo, Desconto, Total taxas, Total geral whatever order
					// they appear in.
					pos = pesquisaPosicaoLinha("Desconto");
					if (pos == -1) {
						pos = pesquisaPosicaoLinha("Total taxas");
					}

					if (pos > -1) {
						modelo.insertLine(linha, pos);
					} else {
						modelo.addLine(linha);
					}

					posAcrescimo = pesquisaPosicaoLinha("Acréscimo");
				}

			}

			//Se o valor do desconto for maior que 0
			if (Funcoes.isNumeric(textDesconto.getText()) && Double.parseDouble(Funcoes.limpaDecimal(textDesconto.getText())) > 0) {
				RetornoDesconto retornoDesconto = calculaValorDesconto(total, dadosConvenio);

				linha = new Object[QTDE_COLUNAS_FIXAS + colunasConvenios.length + 1];
				linha[2] = "Desconto";

				/* Adiciona ou altera o valor do Desconto */
				posDesconto = pesquisaPosicaoLinha("Desconto");
				if (posDesconto > -1) {
					modelo.setValueAt(retornoDesconto, posDesconto, colunaAtual);
				} else {
					linha[colunaAtual] = retornoDesconto;

					pos = pesquisaPosicaoLinha("Total taxas");
					if (pos == -1) {
						pos = pesquisaPosicaoLinha("Total geral");
					}

					if (pos > -1) {
						modelo.insertLine(linha, pos);
					} else {
						modelo.addLine(linha);
					}

					posDesconto = pesquisaPosicaoLinha("Desconto");
				}

			}

			BigDecimal totalTaxa = new BigDecimal("0");

			// Soma taxas
			if (null != taxas && !taxas.isEmpty()) {
				for (OrcamentoTaxaBean b : taxas) {
					// Each fee goes through a double before being summed, and the sum is rounded
					// only when formatted for display.
					totalTaxa = totalTaxa.add(new BigDecimal(b.getValor().doubleValue()));
				}
			}

			if (taxas != null && totalTaxa.compareTo(BigDecimal.ZERO) > 0) {
				linha = new Object[QTDE_COLUNAS_FIXAS + colunasConvenios.length + 1];
				linha[2] = "Total taxas";

				posTaxa = pesquisaPosicaoLinha("Total taxas");
				if (posTaxa > -1) {
					modelo.setValueAt(Funcoes.formataDecimal(totalTaxa.doubleValue()), posTaxa, colunaAtual);
				} else {
					linha[colunaAtual] = Funcoes.formataDecimal(totalTaxa.doubleValue());

					pos = pesquisaPosicaoLinha("Total geral");
					if (pos > -1) {
						modelo.insertLine(linha, pos);
					} else {
						modelo.addLine(linha);
					}

					posTaxa = pesquisaPosicaoLinha("Total taxas");
				}
			}

			//Obtem os valores
			RetornoAcrescimo a = null;
			// These casts expect the Acréscimo and Desconto cells of this column to hold the
			// result objects stored above.
			if (posAcrescimo > -1) {
				a = (RetornoAcrescimo) modelo.getValueAt(posAcrescimo, colunaAtual);
			}

			RetornoDesconto d = null;
			if (posDesconto > -1) {
				d = (RetornoDesconto) modelo.getValueAt(posDesconto, colunaAtual);
			}

			//Adiciona ou altera o valor do Total Geral
			if (total.compareTo(BigDecimal.ZERO) == -1) {
				total = BigDecimal.ZERO;
			}

			total = verificaValorMinimoRequisicao(
					dadosConvenio,
					total.add(a != null ? a.getValor() : new BigDecimal(0)).subtract(d != null ? d.getValor() : new BigDecimal(0)).setScale(2,
							arredondamentoPreco), colunaAtual).setScale(2, arredondamentoPreco);

			//Adiciona no valor do total retornado o valor do total das taxas
			if (null != totalTaxa && totalTaxa.compareTo(BigDecimal.ZERO) > 0) {
				total = total.add(totalTaxa);
			}

			// Total geral appears only when an acréscimo, desconto or fee changes the plain total.
			if (posAcrescimo > -1 || posDesconto > -1 || totalTaxa.compareTo(BigDecimal.ZERO) > 0) {
				linha = new Object[QTDE_COLUNAS_FIXAS + colunasConvenios.length + 1];
				linha[2] = "Total geral";

				posTotal = pesquisaPosicaoLinha("Total geral");
				if (posTotal > -1) {
					modelo.setValueAt(Funcoes.formataDecimal(total.setScale(2, arredondamentoPreco).doubleValue()), posTotal, colunaAtual);
				} else {
					linha[colunaAtual] = Funcoes.formataDecimal(total.setScale(2, arredondamentoPreco).doubleValue());
					modelo.addLine(linha);

					posTotal = modelo.getRowCount() - 1;
				}

			}

			// Rows left over from an earlier pass are removed once their value no longer applies.
			// For example, clearing the discount field drops the Desconto row.
			if (posTotal == -1) {
				pos = pesquisaPosicaoLinha("Total geral");
				if (pos > -1) {
					modelo.removeLine(pos);
				}
			}
			if (posDesconto == -1) {
				pos = pesquisaPosicaoLinha("Desconto");
				if (pos > -1) {
					modelo.removeLine(pos);
				}
			}
			if (posAcrescimo == -1) {
				pos = pesquisaPosicaoLinha("Acréscimo");
				if (pos > -1) {
					modelo.removeLine(pos);
				}
			}

			if (totalTaxa.compareTo(BigDecimal.ZERO) <= 0) {
				pos = pesquisaPosicaoLinha("Total taxas");
				if (pos > -1) {
					modelo.removeLine(pos);
				}
			}

			// The positions are looked up again because the removals above can shift rows. The
			// Total row comes first, so setLinhaSubTotal's index is not affected.
			tabelaRender.setLinhaTotal(pesquisaPosicaoLinha("Total geral"));
			tabelaRender.setLinhaAcrescimo(pesquisaPosicaoLinha("Acréscimo"));
			tabelaRender.setLinhaDesconto(pesquisaPosicaoLinha("Desconto"));
			tabelaRender.setLinhaTaxa(pesquisaPosicaoLinha("Total taxas"));
		}
	}


	private RetornoDesconto calculaValorDesconto(BigDecimal valorTotal, DadosConvenios convenio) {

		int casas = ParametrosGerais.getCasasPrecoExame();
		RoundingMode arredondamentoPreco = ParametrosGerais.getArredondamentoPrecoExame();

		if (!Funcoes.objectIsNull(convenio) && convenio.getConvenioUtilizarCasasDecimais()) {
			casas = convenio.getConvenioCasasPrecoExame();
			arredondamentoPreco = convenio.getConvenioTipoArredondamentoPrecoRoundingMode();
		}

		String desconto = "0,00";
		if (Funcoes.isNumeric(textDesconto.getText())) {
			desconto = Funcoes.limpaDecimal(textDesconto.getText());
		}
		// A negative discount returns code 6 with no percentage or value set.
		if (new BigDecimal(desconto).compareTo(new BigDecimal(0)) < 0) {
			Funcoes.mensagem(this, "O desconto não pode ser negativo", JOptionPane.INFORMATION_MESSAGE);

			return new RetornoDesconto(6);
		}

		// This value is used only for the over-100% check, and it is read from the raw field text.
		BigDecimal auxDesconto = new BigDecimal((Funcoes.textoVazio(textDesconto)) ? "0" : textDesconto.getText());
		// A percentage over 100 clears the field and returns a zero discount with code 4.
		if (comboDesconto.getSelectedItem().toString().equals("%") && auxDesconto.compareTo(new BigDecimal("100")) > 0) {
			Funcoes.mensagem(this, "O percentual de desconto ultrapassa 100%.", JOptionPane.WARNING_MESSAGE);

			textDesconto.setText(Funcoes.formataDecimal(textDesconto.getMaskDecimal(), 0.00));
			ScreenUtil.requisitarFoco(textDesconto);

			RetornoDesconto retorno = new RetornoDesconto(4);
			retorno.setPercentual(BigDecimal.ZERO);
			retorno.setValor(BigDecimal.ZERO);

			return retorno;
		}

		// With "$", the percentage is value × 100 / total. A total of zero or less divides by 1.00
		// instead. Example: 15 off 60.00 gives 1500 / 60.00 = 25.00%.
		BigDecimal percentualDesconto = comboDesconto.getSelectedItem().toString().equals("$") ? new BigDecimal(desconto).multiply(new BigDecimal("100"))
				.divide(valorTotal.compareTo(new BigDecimal("0.00")) <= 0 ? new BigDecimal("1.00") : valorTotal, 2, arredondamentoPreco).setScale(2, arredondamentoPreco)
				: new BigDecimal(desconto).setScale(2, arredondamentoPreco);

		// With "%", the value is total × percent / 100, scaled to the price decimals. Example: 10%
		// of 80.00 gives 8.00.
		BigDecimal valorDesconto = comboDesconto.getSelectedItem().toString().equals("%") ? valorTotal.multiply(new BigDecimal(desconto))
				.divide(new BigDecimal(100)).setScale(casas, arredondamentoPreco) : new BigDecimal(desconto).setScale(casas, arredondamentoPreco);

		// A maximum of -1 turns the limit off. The check is skipped while an existing budget is
		// being loaded, so reopening one asks for no authorisation.
		if (convenio.getMaxDesconto() > -1 && convenio.getMaxDesconto() < percentualDesconto.doubleValue() && !pesquisandoOrcamento) {
			if (ParametrosGerais.getContraSenha()) {
				// The countersign is built from the integer part of the percentage, so 25.75% uses
				// 25.
				String senha = ContrassenhaDesconto.gerarSenha("0", String.valueOf(percentualDesconto.intValue()));

				ContrassenhaDesconto.pedirContraSenha(getTopLevelAncestor(), senha);

				final int ok = ContrassenhaDesconto.isOk();
				if (ok == JOptionPane.CANCEL_OPTION) {
					return new RetornoDesconto(1);
				} else if (ok == 0) {
					RetornoDesconto retorno = new RetornoDesconto(2);
					retorno.setPercentual(percentualDesconto);
					retorno.setValor(valorDesconto.setScale(2, arredondamentoPreco));

					return retorno;
				}
			} else {
				// telaPedidoSenha stays true only while the password dialog is open, and both
				// outcomes reset it.
				telaPedidoSenha = true;
				Senha senha = new Senha();
				senha.setLocation(ScreenUtil.getCentralizado(getTopLevelAncestor().getBounds(), senha.getSize()));
				senha.setSaveLogin(false);
				senha.setMensagem("Valor de desconto acima do permitido");
				senha.setVisible(true);
				// On refusal the field is reset to the convenio maximum. The result carries that
				// maximum as its percentage, with no value set.
				if (senha.getRetorno() == 2) {
					Funcoes.mensagem(this, "Valor de desconto não permitido", JOptionPane.WARNING_MESSAGE);

					RetornoDesconto retorno = new RetornoDesconto(5);
					retorno.setPercentual(new BigDecimal(convenio.getMaxDesconto()));

					textDesconto.setText(Funcoes.formataDecimal(convenio.getMaxDesconto()));

					telaPedidoSenha = false;

					return retorno;
				} else {
					telaPedidoSenha = false;
				}
			}
		}

		RetornoDesconto retorno = new RetornoDesconto(4);
		retorno.setPercentual(percentualDesconto);
		retorno.setValor(valorDesconto.setScale(2, arredondamentoPreco));

		return retorno;
	}


	/**
	 * Unlike the discount, the acréscimo has no upper limit and needs no authorisation.
	 */
	private RetornoAcrescimo calculaValorAcrescimo(BigDecimal valorTotal, int casas, RoundingMode arredondamentoPreco) {
		String acrescimo = "0,00";
		if (Funcoes.isNumeric(textAcrescimo.getText())) {
			acrescimo = Funcoes.limpaDecimal(textAcrescimo.getText());
		}
		if (new BigDecimal(acrescimo).compareTo(new BigDecimal(0)) < 0) {
			Funcoes.mensagem(this, "O acréscimo não pode ser negativo", JOptionPane.INFORMATION_MESSAGE);

			// A negative acréscimo returns a result with no percentage or value set.
			return new RetornoAcrescimo();
		}

		BigDecimal percentualAcrescimo = comboAcrescimo.getSelectedItem().toString().equals("$") ? new BigDecimal(acrescimo).multiply(new BigDecimal("100"))
				.divide(valorTotal.compareTo(new BigDecimal("0.00")) <= 0 ? new BigDecimal("1.00") : valorTotal, 2, arredondamentoPreco).setScale(2, arredondamentoPreco)
				: new BigDecimal(acrescimo).setScale(2, arredondamentoPreco);

		BigDecimal valorAcrescimo = comboAcrescimo.getSelectedItem().toString().equals("%") ? valorTotal.multiply(new BigDecimal(acrescimo))
				.divide(new BigDecimal(100)).setScale(casas, arredondamentoPreco) : new BigDecimal(acrescimo).setScale(casas, arredondamentoPreco);

		RetornoAcrescimo retorno = new RetornoAcrescimo();
		retorno.setPercentual(percentualAcrescimo);
		retorno.setValor(valorAcrescimo.setScale(2, arredondamentoPreco));

		return retorno;
	}


	protected AbstractThreadBean getBeanPreenchido() throws Exception {
		return getBeanPreenchido(false);
	}



    /**
     * This method builds the bean from the form fields and from the grid: one
     * OrcamentoConvenioBean per convênio column, each listing every exam row above "Total".
     */
    protected AbstractThreadBean getBeanPreenchido(boolean aprovar) throws Exception {

        OrcamentoBean bean = new OrcamentoBean();

        // A new orçamento has no code yet, so the code is only set when the label shows one.
        if(!Funcoes.textoVazio(labelCodigo.getText())) {
            bean.setCodigo(Integer.parseInt(labelCodigo.getText()));
        }

        String aprovadoPor = null;
        if(aprovar) {

            // Filial type "A" keeps reopening the dialog until an approver is given. Other types
            // accept a single answer, which may be null.
            if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")){
                while(aprovadoPor == null) {

                    DialogAprovadoPor telaAprovadoPor = new DialogAprovadoPor((Window) getTopLevelAncestor());
                    // In status 3 the dialog opens prefilled with the approver held by the bean.
                    if (this.status == 3) {
                        telaAprovadoPor.setTextFieldAprovadoPor(bean.getAprovadorPor());
                    }
                    telaAprovadoPor.visualizar();
                    aprovadoPor = telaAprovadoPor.getTextFieldAprovadoPor();
                }
            }
            else{
                final DialogAprovadoPor telaAprovadoPor = new DialogAprovadoPor((Window) getTopLevelAncestor());
                telaAprovadoPor.visualizar();
                aprovadoPor = telaAprovadoPor.getTextFieldAprovadoPor();
            }

        }
        // The approval fields are always set. When aprovar is false, aprovadoPor stays null and
        // the date and user come from the values kept on the form.
        bean.setAprovadorPor(aprovadoPor);
        bean.setDataHoraAprovacao(this.dataAprovacaoAux);
        bean.setUsuarioAprovacao(this.usuarioAprovacaoAux);
        // The label must follow "dd/MM/yyyy HH:mm" for this conversion to succeed.
        bean.setDataHora(Funcoes.stringToDate("dd/MM/yyyy HH:mm",labelDataHora.getText()));

        UsuarioVO usuario = new UsuarioVO();
        UsuarioService usuarioService = new UsuarioService();
        usuario = (UsuarioVO) usuarioService.getVO(Variaveis.login);
        bean.setUsuario(usuario);

        FilialVO filial = new FilialVO();
        // filialPadrao must hold a numeric code, or parseInt throws and no bean is built.
        filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
        bean.setFilial(filial);

        // Status 3 always carries the code from the label.
        if (status == 3) {
            bean.setCodigo(Integer.parseInt(labelCodigo.getText()));
        }

        bean.setObservacao(textObservacao.getText());
        bean.setValidade(textValidade.getText());

        bean.setContato(textContato.getText());
        bean.setEmail(textEmail.getText());
        bean.setFone(textFone.getText());
        bean.setFoneContato(textFoneContato.getText());
        bean.setSolicitante(textSolicitante.getText());
        bean.setProprietario(textProprietario.getText());

        // The paciente is only loaded when the code is numeric and the search did not mark it as
        // "Não cadastrado".
        if (Funcoes.isNumeric(textCodigoPaciente.getText()) && !labelNomePaciente.getText().equals("Não cadastrado")) {
            PacienteService pacienteService = new PacienteService();
            PacienteVO paciente = (PacienteVO) pacienteService.getVO(Variaveis.filialPadrao, textCodigoPaciente.getText());
            bean.setPaciente(paciente);
        }

        // All four are cleared first, so each of desconto and acréscimo ends up with only the
        // percentage or only the value, as chosen in its combo. A non-numeric field leaves both
        // null.
        bean.setPercentualDesconto(null);
        bean.setValorDesconto(null);
        bean.setPercentualAcrescimo(null);
        bean.setValorAcrescimo(null);
        if (Funcoes.isNumeric(textDesconto.getText())) {
            if (comboDesconto.getSelectedItem().toString().equals("%")) {
                bean.setPercentualDesconto(Double.parseDouble(Funcoes.limpaDecimal(textDesconto.getText())));
            } else {
                bean.setValorDesconto(Double.parseDouble(Funcoes.limpaDecimal(textDesconto.getText())));
            }
        }
        if (Funcoes.isNumeric(textAcrescimo.getText())) {
            if (comboAcrescimo.getSelectedItem().toString().equals("%")) {
                bean.setPercentualAcrescimo(Double.parseDouble(Funcoes.limpaDecimal(textAcrescimo.getText())));
            } else {
                bean.setValorAcrescimo(Double.parseDouble(Funcoes.limpaDecimal(textAcrescimo.getText())));
            }
        }

        // A payment method is attached only for a numeric code. Its description is taken from the
        // label, not reloaded.
        if (!Funcoes.textoVazio(textFormaPagamento.getText()) && Funcoes.isNumeric(textFormaPagamento.getText())) {
            FormaPagamentoVO fpg = new FormaPagamentoVO();
            fpg.setCodigo(Integer.parseInt(textFormaPagamento.getText()));
            fpg.setDescricao(labelDescFormaPagamento.getText());
            fpg.setFilial(bean.getFilial());
            bean.setFormaPagamento(fpg);
        }
        bean.setTaxas(taxas);

        ArrayList<OrcamentoConvenioBean> convenios = new ArrayList<OrcamentoConvenioBean>();
        for (int i=0; i<colunasConvenios.length; i++) {

            DadosConvenios dados = colunasConvenios[i];
            OrcamentoConvenioBean convenioBean = new OrcamentoConvenioBean();

            convenioBean.setFilial(filial);
            convenioBean.setOrcamento((OrcamentoVO) bean.toVO());
            // Exam rows are the rows above the "Total" row. Rows at or below it are summary rows
            // and are never saved as exams.
            int posTotal = pesquisaPosicaoLinha("Total");

            // This is where getBeanPreenchido reads convênio i in the grid. It depends on
            // QTDE_COLUNAS_FIXAS matching the number of fixed columns in the model.
            int posicaoConvenio = i+QTDE_COLUNAS_FIXAS;
            if (posicaoConvenio < 0) {
                throw new Exception("Posição do convênio não localizada [pos:"+String.valueOf(i)+"], [total:"+String.valueOf(posTotal)+"]");
            }
            // The cell holds formatted text, so limpaDecimal runs before parsing the total.
            convenioBean.setValorTotal(Double.parseDouble(Funcoes.limpaDecimal(modelo.getValueAt(posTotal, posicaoConvenio).toString())));
            ConvenioVO con = new ConvenioVO();
            con.setFilial(filial);
            con.setCodigo(dados.getCodigo());
            convenioBean.setConvenio(con);

            //Carrega a lista de exames do convenio
            ArrayList<OrcamentoConvenioExameBean> exames = new ArrayList<OrcamentoConvenioExameBean>();
            for (int l = 0; l < modelo.getRowCount(); l++) {
                if (l < posTotal) {
                    OrcamentoConvenioExameBean convenioExameBean = new OrcamentoConvenioExameBean();
                    convenioExameBean.setFilial(filial);
                    convenioExameBean.setOrcamento((OrcamentoVO) bean.toVO());
                    convenioExameBean.setConvenio(con);
                    convenioExameBean.setOrdemAdicao(l+1);
                    // The exam and material object is kept in the column just past the visible
                    // ones, not in a displayed cell.
                    ExameMatColetaVO dadosExame = (ExameMatColetaVO) modelo.getValueAt(l, modelo.getColumnCount());
                    ExameVO exameVO = dadosExame.getExame();
                    MaterialColetaVO materialVO = dadosExame.getMaterial();

                    exameVO.setFilial(filial);
                    materialVO.setFilial(filial);

                    convenioExameBean.setExame(exameVO);
                    convenioExameBean.setMaterial(materialVO);
                    // Only filial type "A" reads a quantity from column 4. A blank cell there, or
                    // any other filial type, counts as one unit.
                    if (Variaveis.tipoFilialPadrao.equals("A") && !Funcoes.textoVazio(modelo.getValueAt(l, 4).toString())) {
                        convenioExameBean.setQuantidadeExame(Integer.valueOf(modelo.getValueAt(l, 4).toString()));
                    }
                    else{
                        convenioExameBean.setQuantidadeExame(1);
                    }
                    convenioExameBean.setMetodologia(dadosExame.getMetodologia());
                    // Each exam row has one ObjetoTotalExame per convênio column. Its flag and
                    // values are copied as they are in the grid.
                    convenioExameBean.setNaoPermitido(((ObjetoTotalExame)modelo.getValueAt(l, posicaoConvenio)).getNaoPermitido());
                    convenioExameBean.setValor(((ObjetoTotalExame)modelo.getValueAt(l, posicaoConvenio)).getValorTotal().doubleValue());
                    convenioExameBean.setValorDesconto(((ObjetoTotalExame)modelo.getValueAt(l, posicaoConvenio)).getValorDesconto().doubleValue());
                    convenioExameBean.setValorAcrescimo(((ObjetoTotalExame)modelo.getValueAt(l, posicaoConvenio)).getValorAcrescimo().doubleValue());
                    // The unit value is the convênio total divided by the quantity. For example,
                    // 90.00 for 3 units gives 30.00. The quantity is always at least 1 from the
                    // branch above only if column 4 never holds zero.
                    convenioExameBean.setValorUnitarioExame(new BigDecimal(convenioExameBean.getValor().doubleValue() / convenioExameBean.getQuantidadeExame().intValue()));
                    exames.add(convenioExameBean);
                }
            }
            convenioBean.setExames(exames);
            convenios.add(convenioBean);
        }
        bean.setConvenios(convenios);
        return bean;
    }


    /**
     * Pesquisa a posicao da linha de acordo com a descricao exibida na coluna de exame.
     * Posicao de pesquisa inicia pela ultima linha.
     * @param texto valor a ser pesquisado na coluna de exame.
     * 
     * @return Retorna a posicao da linha ou -1 caso nao encontre.
     */
    private int pesquisaPosicaoLinha(String texto) {
        if (modelo.getRowCount() > 1) {
            for (int i=modelo.getRowCount()-1; i<=modelo.getRowCount()-1 && i > -1; i--) {
                if (i > -1) {
                    String descricao = modelo.getValueAt(i, 2) != null ? modelo.getValueAt(i, 2).toString() : "";
                    if (descricao.equalsIgnoreCase(texto)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    
    /**
     * Monta o menu com os modelos de impressao.
     */
    private void abrirMenuImprimirOrcamento() {
        // The submenu is cleared and rebuilt every time, so reopening the popup does not duplicate
        // the layout items.
        menuOrcamento.removeAll();
        menuOrcamento.add(menuPadraoOrcamento);
        try {
            //Carrega os layouts e abre os menus
            java.util.Set layouts = (new LayoutService()).loadVO(" where fil_codigo = "+Variaveis.filialPadrao);
            if (layouts != null) {                
                ArrayList<LayoutVO> array = new ArrayList<LayoutVO>(layouts);
                // Layouts are listed by description in alphabetical order. Items that are not
                // LayoutVO compare as equal.
                java.util.Collections.sort(array, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        if (o1 instanceof LayoutVO && o2 instanceof LayoutVO) {
                            return ((LayoutVO) o1).getDescricao().compareTo(((LayoutVO) o2).getDescricao());
                        }
                        else {
                            return 0;
                        }
                    }
                });
                for (LayoutVO vo : array) {
                    ItemMenuImpressao menuSel = new ItemMenuImpressao(vo);
                    menuSel.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            imprimir(false, (ItemMenuImpressao) e.getSource());
                        }
                    });
                    menuOrcamento.add(menuSel);
                }
            }
        }
        catch (Exception ex) {
            // If the layouts cannot be loaded, the whole Orçamento submenu is taken out of the
            // print popup.
            menuImprimir.remove(menuOrcamento);
        }
    }


    /**
     * Monta o menu com os modelos de impressao.
     */
    private void abrirMenuImprimirProposta() {
        menuProposta.removeAll();
        menuProposta.add(menuPadraoProposta);
        try {
            //Carrega os layouts e abre os menus
            java.util.Set layouts = (new LayoutService()).loadVO(" where fil_codigo = "+Variaveis.filialPadrao);
            if (layouts != null) {
                ArrayList<LayoutVO> array = new ArrayList<LayoutVO>(layouts);
                java.util.Collections.sort(array, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        if (o1 instanceof LayoutVO && o2 instanceof LayoutVO) {
                            return ((LayoutVO) o1).getDescricao().compareTo(((LayoutVO) o2).getDescricao());
                        }
                        else {
                            return 0;
                        }
                    }
                });
                for (LayoutVO vo : array) {
                    ItemMenuImpressao menuSel = new ItemMenuImpressao(vo);
                    menuSel.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            imprimirProposta(false, (ItemMenuImpressao) e.getSource());
                        }
                    });
                    menuProposta.add(menuSel);
                }
            }
        }
        catch (Exception ex) {
            // If the layouts cannot be loaded, the Proposta submenu is taken out of the print
            // popup.
            menuImprimir.remove(menuProposta);
        }
    }


    /**
     * Monta o menu com os modelos de envio de e-mail.
     */
    private void abrirMenuEnviarEmailProposta() {
        // The parent and both child menus are emptied before rebuilding, so repeated openings
        // start from a clean state.
        menuEnviarEmail.removeAll();
        menuPadraoEmailCliente.removeAll();
        menuPadraoEmailConvenio.removeAll();
        menuEnviarEmail.add(menuPadraoEmailCliente);
        menuEnviarEmail.add(menuPadraoEmailConvenio);
        try {
            //Carrega os layouts e abre os menus
            java.util.Set layouts = (new LayoutService()).loadVO(" where fil_codigo = "+Variaveis.filialPadrao);
            if (layouts != null) {
                ArrayList<LayoutVO> array = new ArrayList<LayoutVO>(layouts);
                java.util.Collections.sort(array, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        if (o1 instanceof LayoutVO && o2 instanceof LayoutVO) {
                            return ((LayoutVO) o1).getDescricao().compareTo(((LayoutVO) o2).getDescricao());
                        }
                        else {
                            return 0;
                        }
                    }
                });
                for (LayoutVO vo : array) {
                    ItemMenuImpressao menuSel = new ItemMenuImpressao(vo);
                    menuSel.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            validarTipoFilial(false, (ItemMenuImpressao) e.getSource(), false);
                        }
                    });
                    menuPadraoEmailCliente.add(menuSel);
                }
            }

            ArrayList<LayoutVO> array = new ArrayList<LayoutVO>(layouts);
            java.util.Collections.sort(array, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    if (o1 instanceof LayoutVO && o2 instanceof LayoutVO) {
                        return ((LayoutVO) o1).getDescricao().compareTo(((LayoutVO) o2).getDescricao());
                    }
                    else {
                        return 0;
                    }
                }
            });
            for (LayoutVO vo : array) {
                ItemMenuImpressao menuSel = new ItemMenuImpressao(vo);
                menuSel.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        validarTipoFilial(false, (ItemMenuImpressao) e.getSource(), true);
                    }
                });
                menuPadraoEmailConvenio.add(menuSel);
            }
        }
        catch (Exception ex) {
            menuEnviarEmail.remove(menuEnviarEmail);
        }
    }


    /**
     * Carrega o medico de acordo com o codigo e conselho informados.
     * @param mostraMensagem se sera exibida a mensagem do medico.
     */
    private void validaMedico(boolean mostraMensagem) {
        // An empty code clears the médico fields instead of searching.
        if (!Funcoes.textoVazio(textCodigoMedico)) {

            StringBuilder sql = new StringBuilder();
            // The search matches on filial, conselho, UF (taken from comboMedico, which lists the
            // states) and registration number together.
            sql.append("where fil_codigo = ").append(Variaveis.filialPadrao);
            sql.append(" and med_conselho = '").append(comboConselho.getSelectedItem().toString());
            sql.append("' and med_uf = '").append(comboMedico.getSelectedItem().toString());
            // Apostrofos duplicados para nao quebrar o literal SQL
            sql.append("' and med_crm = '").append(textCodigoMedico.getText().trim().replace("'", "''")).append("'");

            try {
                // Only the first result is used. An empty result throws on the index, which lands
                // in the catch and marks the médico as "Não cadastrado".
                medicoVO = (MedicoVO) (new MedicoService()).loadVO(sql.toString()).toArray()[0];
                labelDescricaoMedico.setText(medicoVO.getNome());

                if (mostraMensagem && !Funcoes.textoVazio(medicoVO.getMensagem())) {
                    // The dialog flag is raised while the médico message is shown and lowered
                    // afterwards.
                    setFlagDialog(true);
                    Funcoes.mensagem(this, medicoVO.getMensagem(), Funcoes.MENSAGEM_AVISO);
                    setFlagDialog(false);
                }
            } catch (Exception e) {
                // On failure the médico is cleared and focus returns to the code field with its
                // text selected, so it can be retyped.
                medicoVO = null;
                labelDescricaoMedico.setText("Não cadastrado");
                textCodigoMedico.selectAll();
                ScreenUtil.requisitarFoco(textCodigoMedico);

                Funcoes.mensagem(this, "Médico não localizado.", Funcoes.MENSAGEM_ERRO);
            }

        } else {
            limpaDadosMedico();
        }
    }


    private void validaMenuInstrucaoColeta() {
        // The value is -1 when no row is selected, and then "Exame Selecionado" stays disabled.
        int row = tabela.getSelectedRow();
        boolean haInstrucoes = false;
        boolean haInstrucoesSelecionado  = false;
        for (int i = 0; i < modelo.getRowCount(); i++) {
            ExameMatColetaVO exame = (ExameMatColetaVO) modelo.getValueAt(i, modelo.getColumnCount());
            if (exame != null) {
	            if (exame.getInstrucoesColeta() != null && !Funcoes.textoVazio(exame.getInstrucoesColeta())) {
	                haInstrucoes = true;
	                if (i == row) {
	                    haInstrucoesSelecionado = true;
	                }
	            }
	            if (haInstrucoes && i > row) {
	                // Se ja identificou que ha pelo menos 1 exame com instrucoes e ja foi verificado o selecionado
	                // nao precisa mais percorrer o restante
	                break;
	            }
            }
        }
        menuInstrucoesColetaTodos.setEnabled(haInstrucoes);
        menuInstrucoesColetaSelecionado.setEnabled(haInstrucoesSelecionado);
    }


    /**
     * Filial type "A" sends the proposal e-mail. Every other type sends the orçamento e-mail, with
     * the same arguments.
     */
    private void validarTipoFilial(boolean usarPadrao, ItemMenuImpressao item, boolean isConvenio){
        if (Variaveis.tipoFilialPadrao.equals("A")){
            enviaEmailProposta(usarPadrao, item, isConvenio);
        }
        else{
            enviaEmailOrcamento(usarPadrao, item, isConvenio);
        }
    }


    /**
     * Prints only the selected row's instructions. Nothing happens if validaCampos fails, no row
     * is selected, or the exam has no instructions.
     */
    private void imprimirInstrucaoColetaSelecionada() throws SQLException {

        if (!validaCampos(true))
            return;

        int row = tabela.getSelectedRow();
        if (row == -1) {
            return;
        }
        // The row's ExameMatColetaVO is read at index getColumnCount(), one past the last visible
        // column, so the model must keep it there. imprimirTodasInstrucoesColeta reads it the same
        // way.
        ExameMatColetaVO exame = (ExameMatColetaVO) modelo.getValueAt(row, modelo.getColumnCount());

        if (exame != null && exame.getInstrucoesColeta() != null && !Funcoes.textoVazio(exame.getInstrucoesColeta())) {
            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder();
            buf.append(" select lay_geral ");
            buf.append("   from layout ");
            buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
            buf.append("    and lay_codigo = ").append(ParametrosGerais.getLayCodigo());
            ResultSet rsLayout = Conexao.executeQuery(st, buf.toString());

            if (rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString("lay_geral"))) {
                String layout = rsLayout.getString("lay_geral");

                evtevex.laboratorio.impressao.Impressao impressao = new evtevex.laboratorio.impressao.Impressao(ParametrosLocais.getParametro("impressoraInstrucaoColeta"));
                Documento doc = new Documento();
                doc.setSempreReposicionarEntrePaginas(true);
                doc.setCabecalhoRodape(layout);
                doc.addResultados(null, new String[]{new Resultado(exame.getInstrucoesColeta()).getResultado()});
                impressao.imprimir(doc);
                impressao = null;
            } else {
                Funcoes.mensagem(null, "Modelo não localizado ou não definido", Funcoes.MENSAGEM_AVISO);
            }

            rsLayout.close();
            st.close();
        }
    }


    /**
     * Prints the collection instructions of every row using the branch's default layout. A missing
     * or empty layout only shows a message.
     */
    private void imprimirTodasInstrucoesColeta(boolean agrupada) throws SQLException {        
        Statement st = Conexao.getStatement();        
        StringBuilder buf = new StringBuilder();
        buf.append(" select lay_geral ");
        buf.append("   from layout ");
        buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append("    and lay_codigo = ").append(ParametrosGerais.getLayCodigo());
        ResultSet rsLayout = Conexao.executeQuery(st, buf.toString());       
        
        if (rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString("lay_geral"))) {            
            Documento doc = new Documento();
            doc.setSempreReposicionarEntrePaginas(true);
            doc.setCabecalhoRodape(rsLayout.getString("lay_geral")); 
            
            ArrayList<String> resultadoInstrucao = new ArrayList<String>();
            ArrayList<ExameMaterialPagina> examePaginaInstrucao = new ArrayList<ExameMaterialPagina>();
            
            evtevex.laboratorio.impressao.Impressao impressao = new evtevex.laboratorio.impressao.Impressao(ParametrosLocais.getParametro("impressoraInstrucaoColeta"));

            for (int i = 0; i < modelo.getRowCount(); i++) {
                ExameMatColetaVO exame = (ExameMatColetaVO) modelo.getValueAt(i, modelo.getColumnCount());
                
                if (exame != null && exame.getInstrucoesColeta() != null && !Funcoes.textoVazio(exame.getInstrucoesColeta())) {
                    // Ungrouped, each exam adds its own instruction, repeats included. Grouped,
                    // identical texts (ignoring case) print once, tagged with the first exam and
                    // material that carried them. The two lists stay parallel.
                    if (!agrupada) {
                        doc.addResultados(null, new String[]{new Resultado(exame.getInstrucoesColeta()).getResultado()});
                    } else {
                        String tmp = new Resultado(exame.getInstrucoesColeta()).getResultado();
                        if (!textoAdicionado(resultadoInstrucao, tmp)) {
                            resultadoInstrucao.add(tmp);
                            examePaginaInstrucao.add(new ExameMaterialPagina(exame.getExame().getCodigo(), exame.getMaterial().getCodigo(), null));
                        }
                    }
                }
            }            
            if (agrupada)
                doc.addResultados(examePaginaInstrucao.toArray(new ExameMaterialPagina[examePaginaInstrucao.size()]), resultadoInstrucao.toArray(new String[resultadoInstrucao.size()]));
            
            // Printed even when no row had instructions, leaving only the layout's header and
            // footer.
            impressao.imprimir(doc);            
            impressao = null;
        } else {
            Funcoes.mensagem(null, "Modelo não localizado ou não definido", Funcoes.MENSAGEM_AVISO);
        }
        
        rsLayout.close();
        st.close();
    }

    
    /**
     * Case-insensitive membership test. A null list counts as not containing the text.
     */
    private boolean textoAdicionado(final ArrayList<String> lista, final String texto) {
        boolean retorno = false;
        
        if (null != lista)
            for (String s : lista)
                if (s.equalsIgnoreCase(texto)) {
                    retorno = true;
                    break;
                }
            
        return retorno;
    }

    
    private void enviaEmailOrcamento(final boolean usarPadrao, final ItemMenuImpressao item, final boolean isConvenio) {
        // An empty e-mail field blocks only the send to the person. The data panel is shown if
        // hidden, so focus can reach the field.
        if (Funcoes.textoVazio(textEmail) && !isConvenio) {
            Funcoes.mensagem(this, "O e-mail do " + TRATAMENTO_PESSOA + " deve ser informado.", Funcoes.MENSAGEM_AVISO);
            if (!textEmail.isShowing())
                mostrarOcultarDadosPaciente();
            
            ScreenUtil.requisitarFoco(textEmail);
            return;
        }

        UsuarioBean usuarioLogado = null;
        try {
            usuarioLogado = (UsuarioBean) new UsuarioService().get(Variaveis.login);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar os dados do usuário logado.\n" + e.getMessage(), e.getStackTrace());
            return;
        }

        int posicaoConvenio = QTDE_COLUNAS_FIXAS + 1;

        // Exibe dialog para selecionar o convênio, quando houver mais de um a ser utilizado.
        boolean ok = true;
        // More than QTDE_COLUNAS_FIXAS + 1 columns means at least two convênio columns, so the
        // user must pick one. With a single convênio, its column is QTDE_COLUNAS_FIXAS. Example: 5
        // fixed columns and 8 in all put convênios at 5, 6 and 7, and position 1 selects column 6.
        if (modelo != null && modelo.getColumnCount() > QTDE_COLUNAS_FIXAS + 1) {
            NovoEscolheConvenio ec = new NovoEscolheConvenio((JFrame) getTopLevelAncestor(), "Selecionando convênio");
            ec.setConvenios(colunasConvenios);
            ec.setTipo(NovoEscolheConvenio.TIPO_ENVIAR);
            ec.setVisible(true);
            ok = ec.getOK();
            // If the dialog confirms with no selection (-1), posicaoConvenio keeps
            // QTDE_COLUNAS_FIXAS + 1, the second convênio column.
            if (ok && ec.getPosicaoSelecionada() > -1)
                posicaoConvenio = ec.getPosicaoSelecionada() + QTDE_COLUNAS_FIXAS;
        } else
            posicaoConvenio = QTDE_COLUNAS_FIXAS;

        // Cancelling the dialog sends nothing and also skips the save below.
        if (!ok)
            return;

        try {
            // An unapproved budget is saved before sending, and a failed save stops the send. Once
            // orcamentoAprovadoAux is set, the save is skipped.
            if (!orcamentoAprovadoAux && !salvar(true, true, false, false, false))
                return;

            FilialBean filial = (FilialBean) new FilialService().get(Variaveis.filialPadrao);
            LayoutBean layout = (LayoutBean) new LayoutService().get(Variaveis.filialPadrao, usarPadrao ? String.valueOf(ParametrosGerais.getLayCodigo()) : String.valueOf(item.getLayoutVO().getCodigo()));

            // pesquisaPosicaoLinha returns -1 when the row is absent, and the default object built
            // here is then passed on. Values are read from the chosen convênio column, so each
            // convênio carries its own discount and surcharge.
            int pos = pesquisaPosicaoLinha("Desconto");
            RetornoDesconto desconto = new RetornoDesconto(7);

            if (pos > -1)
                desconto = (RetornoDesconto) modelo.getValueAt(pos, posicaoConvenio);

            pos = pesquisaPosicaoLinha("Acréscimo");
            RetornoAcrescimo acrescimo = new RetornoAcrescimo();
            if (pos > -1)
                acrescimo = (RetornoAcrescimo) modelo.getValueAt(pos, posicaoConvenio);

            // pos now holds the Total row index, which geraModeloOrcamento receives as its first
            // argument.
            pos = pesquisaPosicaoLinha("Total");

            // Subtracting QTDE_COLUNAS_FIXAS turns the table column into the matching index of
            // colunasConvenios.
            DadosConvenios convenio = colunasConvenios[posicaoConvenio - QTDE_COLUNAS_FIXAS];

            // A layout without an orçamento model stops here, but the budget may already have been
            // saved above.
            if (layout == null || (layout != null && Funcoes.textoVazio(layout.getOrcamento()))) {
                Funcoes.mensagem(this, "Modelo de orçamento não definido.", Funcoes.MENSAGEM_ERRO);
                return;
            }
            
            FormaPagamentoVO formaPagamentoVO = null;
            // The payment method is passed only when the field holds a number, otherwise null. Its
            // description is taken from the label as currently shown.
            if (!Funcoes.textoVazio(textFormaPagamento) && Funcoes.isNumeric(textFormaPagamento.getText())) {
                formaPagamentoVO = new FormaPagamentoVO();
                formaPagamentoVO.setCodigo(Integer.parseInt(textFormaPagamento.getText()));
                formaPagamentoVO.setDescricao(labelDescFormaPagamento.getText());                    
            }

            final ModeloGridTable modeloImpressao = geraModeloOrcamento(pos, convenio, desconto, acrescimo, filial, usuarioLogado, layout, formaPagamentoVO, posicaoConvenio);

            if (modelo != null) {
                String xml = layout.getOrcamento();
                final Relatorio relatorio = new Relatorio(modeloImpressao, null, ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                relatorio.setConfiguracao(xml);
                relatorio.gerarRelatorio();
                
                // The PDF is rendered here on the calling thread, before the send thread starts.
                // Only the send and its log run in the background.
                final byte[] pdf = ImpressaoResultados.imprimirPdf(relatorio, relatorio.getFormatoPagina(), relatorio.getQuantidadePaginas());  
                
                // Screen values are copied into final locals before the thread starts, so the send
                // uses what was on screen at this moment.
                final String codigoPaciente = textCodigoPaciente.getText();
                final String codigoConvenio = "" + convenio.getCodigo();  
                
                final String emailEnviar;
                
                // For a convênio send, the e-mail field check at the top is skipped and the
                // convênio's own e-mail must be filled instead. This check runs after the PDF is
                // already rendered.
                if (!isConvenio) {
                    emailEnviar = textEmail.getText();
                } else {
                    emailEnviar = convenio.getEmail();
                    if (Funcoes.textoVazio(emailEnviar)) {
                        Funcoes.mensagem(this, "Convênio não possui e-mail para envio.", Funcoes.MENSAGEM_AVISO);
                        return;
                    }
                } 
                
                Thread threadEnvio = new Thread() {
                    @Override
                    public void run() {
                        // The thread takes its own Statement and always closes it in finally.
                        Statement st = Conexao.getStatement();

                        try {
                            
                            Map<String, String> mapsStatusEnvio = new HashMap<String, String>();                            
                            // Both e-mail methods log with TipoEmail.PROPOSTA. The returned map
                            // replaces the one created just above.
                            mapsStatusEnvio=  EmailUtil.criaLogEmailProposta(false, filial.getCodigo().toString(), codigoPaciente,
                                                                              codigoConvenio, emailEnviar, pdf, EmailUtil.TipoEmail.PROPOSTA, 
                                                                              st, isConvenio, ParametrosGerais.getTipoIntegracao());
                            
                            // If Conexao.arquivaSQL throws, Conexao.anulaSQL is called and the
                            // status is set to empty, so the user gets an error message with empty
                            // text instead of success.
                            try {
                                Conexao.arquivaSQL();
                            } catch (Exception e) {
                                Conexao.anulaSQL();
                                mapsStatusEnvio.put("status", "");
                            }  
                            
                            // A result map without a "status" key throws here and ends in the
                            // generic failure message below.
                            if (mapsStatusEnvio.get("status").equals("sucesso")) {
                                Funcoes.mensagem(Orcamento.this, "E-mail enviado com sucesso.", Funcoes.MENSAGEM_INFORMACAO);
                            } else {
                                Funcoes.mensagem(Orcamento.this, mapsStatusEnvio.get("status"), Funcoes.MENSAGEM_ERRO);    
                            }
                        } catch (Exception e) {
                            ErrorLogger.mostraMensagem(Orcamento.this, "Não foi possível enviar e-mail do orçamento.\n" + e.getMessage(), null);
                            return;
                        } finally {
                            Conexao.fecharStatement(st);
                        }
                    }
                };
                threadEnvio.start();
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível enviar e-mail da orçamento.\n" + e.getMessage(), null);
        }
    }

    
    /**
     * Same flow as enviaEmailOrcamento, but it uses the layout's proposta model and
     * geraModeloProposta.
     */
    private void enviaEmailProposta(final boolean usarPadrao, final ItemMenuImpressao item, final boolean isConvenio) {
        if (Funcoes.textoVazio(textEmail) && !isConvenio) {
            Funcoes.mensagem(this, "O e-mail do " + TRATAMENTO_PESSOA + " deve ser informado.", Funcoes.MENSAGEM_AVISO);
            if (!textEmail.isShowing())
                mostrarOcultarDadosPaciente();
            
            ScreenUtil.requisitarFoco(textEmail);
            return;
        }

        UsuarioBean usuarioLogado = null;
        try {
            usuarioLogado = (UsuarioBean) new UsuarioService().get(Variaveis.login);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar os dados do usuário logado.\n" + e.getMessage(), e.getStackTrace());
            return;
        }

        int posicaoConvenio = QTDE_COLUNAS_FIXAS + 1;

        // Exibe dialog para selecionar o convênio, quando houver mais de um a ser utilizado.
        boolean ok = true;
        if (modelo != null && modelo.getColumnCount() > QTDE_COLUNAS_FIXAS + 1) {
            NovoEscolheConvenio ec = new NovoEscolheConvenio((JFrame) getTopLevelAncestor(), "Selecionando convênio");
            ec.setConvenios(colunasConvenios);
            ec.setTipo(NovoEscolheConvenio.TIPO_ENVIAR);
            ec.setVisible(true);
            ok = ec.getOK();
            if (ok && ec.getPosicaoSelecionada() > -1)
                posicaoConvenio = ec.getPosicaoSelecionada() + QTDE_COLUNAS_FIXAS;
        } else
            posicaoConvenio = QTDE_COLUNAS_FIXAS;

        if (!ok)
            return;

        try {
            if (!orcamentoAprovadoAux && !salvar(true, true, false, false, false))
                return;

            FilialBean filial = (FilialBean) new FilialService().get(Variaveis.filialPadrao);
            LayoutBean layout = (LayoutBean) new LayoutService().get(Variaveis.filialPadrao, usarPadrao ? String.valueOf(ParametrosGerais.getLayCodigo()) : String.valueOf(item.getLayoutVO().getCodigo()));

            int pos = pesquisaPosicaoLinha("Desconto");
            RetornoDesconto desconto = new RetornoDesconto(7);

            if (pos > -1)
                desconto = (RetornoDesconto) modelo.getValueAt(pos, posicaoConvenio);

            pos = pesquisaPosicaoLinha("Acréscimo");
            RetornoAcrescimo acrescimo = new RetornoAcrescimo();
            if (pos > -1)
                acrescimo = (RetornoAcrescimo) modelo.getValueAt(pos, posicaoConvenio);

            pos = pesquisaPosicaoLinha("Total");

            DadosConvenios convenio = colunasConvenios[posicaoConvenio - QTDE_COLUNAS_FIXAS];

            if (layout == null || (layout != null && Funcoes.textoVazio(layout.getProposta()))) {
                Funcoes.mensagem(this, "Modelo de proposta não definido.", Funcoes.MENSAGEM_ERRO);
                return;
            }

            FormaPagamentoVO formaPagamentoVO = null;
            if (!Funcoes.textoVazio(textFormaPagamento) && Funcoes.isNumeric(textFormaPagamento.getText())) {
                formaPagamentoVO = new FormaPagamentoVO();
                formaPagamentoVO.setCodigo(Integer.parseInt(textFormaPagamento.getText()));
                formaPagamentoVO.setDescricao(labelDescFormaPagamento.getText());                    
            }

            final ModeloGridTable modeloImpressao = geraModeloProposta(pos, convenio, desconto, acrescimo, filial, usuarioLogado, layout, formaPagamentoVO, posicaoConvenio);

            if (modelo != null) {                
                String xml = layout.getProposta();
                
                final Relatorio relatorio = new Relatorio(modeloImpressao, null, ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                relatorio.setConfiguracao(xml);
                relatorio.gerarRelatorio();                
                
                final String codigoPaciente = textCodigoPaciente.getText();
                final String codigoConvenio = "" + convenio.getCodigo();
                
                final String emailEnviar;
                
                //Valida o campo emailEnviar
                
                if (!isConvenio) {
                    emailEnviar = textEmail.getText();
                } else {
                    emailEnviar = convenio.getEmail();
                    if (Funcoes.textoVazio(emailEnviar)) {
                        Funcoes.mensagem(this, "Convênio não possui e-mail para envio.", Funcoes.MENSAGEM_AVISO);
                        return;
                    }
                } 
                
                Thread threadEnvio = new Thread() {
                    @Override
                    public void run() {
                        Statement st = Conexao.getStatement();

                        try {                
                            // Unlike enviaEmailOrcamento, the PDF is rendered inside the
                            // background thread, so a rendering error is reported by the catch
                            // below.
                            byte[] pdf = ImpressaoResultados.imprimirPdf(relatorio, relatorio.getFormatoPagina(), relatorio.getQuantidadePaginas());  
                            Map<String, String> mapsStatusEnvio = new HashMap<String, String>();
                            
                            mapsStatusEnvio=  EmailUtil.criaLogEmailProposta(false, filial.getCodigo().toString(), codigoPaciente,
                                                                              codigoConvenio, emailEnviar, pdf, EmailUtil.TipoEmail.PROPOSTA, 
                                                                              st, isConvenio, ParametrosGerais.getTipoIntegracao());
                                                 
                            try {
                                Conexao.arquivaSQL();
                            } catch (Exception e) {
                                Conexao.anulaSQL();
                                mapsStatusEnvio.put("status", "");
                            }  
                            
                            if (mapsStatusEnvio.get("status").equals("sucesso")) {
                                Funcoes.mensagem(Orcamento.this, "E-mail enviado com sucesso.", Funcoes.MENSAGEM_INFORMACAO);
                            } else {
                                Funcoes.mensagem(Orcamento.this, mapsStatusEnvio.get("status"), Funcoes.MENSAGEM_ERRO);
                            }
                        } catch (Exception e) {
                            ErrorLogger.mostraMensagem(Orcamento.this, "Não foi possível enviar e-mail da proposta.\n" + e.getMessage(), null);
                            return;
                        } finally {
                            Conexao.fecharStatement(st);
                        }
                    }
                };
                threadEnvio.start();
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível enviar e-mail da proposta.\n" + e.getMessage(), null);
        }
    }

	
	private void imprimirProposta(boolean usarPadrao, ItemMenuImpressao item){
		if (!validaCampos(true)) return ;
		UsuarioBean usuarioLogado = null;
		try{
			usuarioLogado = (UsuarioBean) new UsuarioService().get(Variaveis.login);
		}catch(Exception e){
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar os dados do usuário logado.\n" + e.getMessage(), e.getStackTrace());
			return ;
		}
		// Default column when the chooser is confirmed with no selection.
		int posicaoConvenio = QTDE_COLUNAS_FIXAS+1;
		boolean ok = true;
		// The chooser opens only when there is more than one column past the fixed ones. With 5
		// fixed columns, picking position 1 reads column 6. Otherwise the single convênio column
		// at QTDE_COLUNAS_FIXAS is used.
		if (modelo != null && modelo.getColumnCount() > QTDE_COLUNAS_FIXAS+1){
			NovoEscolheConvenio ec = new NovoEscolheConvenio((JFrame) this.getTopLevelAncestor(), "Selecionando convênio");
			ec.setConvenios(colunasConvenios);
			ec.setTipo(NovoEscolheConvenio.TIPO_IMPRIMIR);
			ec.setVisible(true);
			ok = ec.getOK();
			if (ok && ec.getPosicaoSelecionada() > -1) posicaoConvenio = ec.getPosicaoSelecionada()+QTDE_COLUNAS_FIXAS;
		}else{
			posicaoConvenio = QTDE_COLUNAS_FIXAS;
		}
		// Cancelling the chooser aborts printing.
		if (!ok) return ;
		try{
			//Dando alteração em um orçamento, deverá confirmar alterações. Se o orçamento já estiver aprovado esta rotina deve ser ignorada
			if (!orcamentoAprovadoAux){
				// Unsaved changes are saved first, and if saving fails nothing is printed. An
				// approved orçamento is printed as it stands.
				if (!salvar(true, true, false, false, false)) return; 
			}
			FilialBean filial = (FilialBean) new evtevex.service.cadastro.FilialService().get( Variaveis.filialPadrao);
			LayoutBean layout = (LayoutBean) new LayoutService().get(Variaveis.filialPadrao,
					usarPadrao ? String.valueOf(ParametrosGerais.getLayCodigo()) : String.valueOf(item.getLayoutVO().getCodigo()));
			int pos = pesquisaPosicaoLinha("Desconto");
			RetornoDesconto desconto = new RetornoDesconto(7);
			// Without a Desconto or Acréscimo row, the default objects built above are passed on.
			if (pos > -1) desconto = (RetornoDesconto) modelo.getValueAt(pos, posicaoConvenio);
			pos = pesquisaPosicaoLinha("Acréscimo");
			RetornoAcrescimo acrescimo = new RetornoAcrescimo();
			if (pos > -1) acrescimo = (RetornoAcrescimo) modelo.getValueAt(pos, posicaoConvenio);
			// pos now holds the Total row and is passed to geraModeloProposta.
			pos = pesquisaPosicaoLinha("Total");
			DadosConvenios convenio = colunasConvenios[posicaoConvenio-QTDE_COLUNAS_FIXAS];
			if ( layout == null || ( layout != null && Funcoes.textoVazio( layout.getProposta() ) ) ){
				Funcoes.mensagem(this, "Modelo de proposta não definido.", JOptionPane.INFORMATION_MESSAGE);
				return ;
			}
			FormaPagamentoVO formaPagamentoVO = null;
			// The payment method goes to the proposal only when the field holds a number.
			// Otherwise null is passed.
			if ( !Funcoes.textoVazio(textFormaPagamento) && Funcoes.isNumeric(textFormaPagamento.getText()) ){
				formaPagamentoVO = new FormaPagamentoVO();
				formaPagamentoVO.setCodigo( Integer.parseInt( textFormaPagamento.getText() ) );
				formaPagamentoVO.setDescricao( labelDescFormaPagamento.getText() );
			}
			ModeloGridTable modeloImpressao = geraModeloProposta( pos, convenio, desconto, acrescimo, filial, usuarioLogado, layout, formaPagamentoVO, posicaoConvenio);
			if (modelo != null){
				String xml = layout.getProposta();
				Gerador gerador = new Gerador(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
				gerador.setPreVisualizar(true);
				gerador.executar(xml, modeloImpressao);
			}
		}catch(Exception e){
			ErrorLogger.mostraMensagem(this, "Não foi possível imprimir proposta.\n" + e.getMessage(), e.getStackTrace());			
		}
	}

	
	/*
	 * Retorna a quantidade de vezes que a tabela de orçamento sofreu alterações
	 */
	private int getQtdeAlteracoesOrcamento(){
		// With no code there are no log rows, so the database is not queried.
		if ( Funcoes.textoVazio( labelCodigo.getText() ) ) return 0;
		int qt = 0;
		StringBuilder buf = new StringBuilder();
		buf.append( "select count(*) as qtde from orcamentolog " );
		buf.append( " where fil_codigo = " ).append( Variaveis.filialPadrao );
		buf.append( "   and orc_codigo = " ).append( labelCodigo.getText() );
		Statement st = Conexao.getStatement();
		try{
		    ResultSet rs = Conexao.executeQuery(st, buf.toString());
	    	// qt stays 0 when the query fails or returns no row.
	    	if ( rs.next() ) qt = rs.getInt("qtde");
	    	rs.close();
		}catch(Exception e){
			ErrorLogger.mostraMensagem(this, "Não foi possível obter informações de log do orçamento.\n" + e.getMessage(), e.getStackTrace());			
		} finally {
			Conexao.fecharStatement(st);
		}
		return qt;
	}


	/*
	 * Builds the printable budget model from the grid rows: grouped exams first,
	 * then the exams without grouping, one output line per exam.
	 */
	private ModeloGridTable geraModeloOrcamento(int pos, DadosConvenios convenio, RetornoDesconto desconto, RetornoAcrescimo acrescimo, FilialBean filial, UsuarioBean usuarioLogado, LayoutBean layout, FormaPagamentoVO formaPagamento, int posicaoColunaConvenio) throws SQLException {
		// Printing needs a layout whose budget template text is not empty. Otherwise the else
		// branch warns and returns null.
		if (layout != null && (layout == null || !Funcoes.textoVazio(layout.getOrcamento()))) {
			DadosProposta proposta = new DadosProposta();
			// Only the first pos rows are read, capped by the grid's row count.
			for (int i = 0; i < modelo.getRowCount() && i < pos; i++) {
				// The row's ExameMatColetaVO sits at index getColumnCount(), one past the last
				// declared header. The grid must keep it there, since no visible column is read
				// for it.
				ExameMatColetaVO examePai = (ExameMatColetaVO)modelo.getValueAt(i, modelo.getColumnCount());
				// With methodology pricing the methodology is read from grid column
				// COLUNA_METODOLOGIA. Otherwise it comes from the exam row object.
				MetodologiaVO metodologia = ParametrosGerais.getPrecoMetodologia() ? (MetodologiaVO)modelo.getValueAt(i, COLUNA_METODOLOGIA) : examePai.getMetodologia();
				ObjetoTotalExame objetoTotal = null;
				// The cell may hold something other than an ObjetoTotalExame. Then objetoTotal
				// stays null and the row is not added below.
				if (modelo.getValueAt(i, posicaoColunaConvenio) != null && modelo.getValueAt(i, posicaoColunaConvenio) instanceof ObjetoTotalExame) objetoTotal = (ObjetoTotalExame)modelo.getValueAt(i, posicaoColunaConvenio);
				// A null grouping sends the exam to the ungrouped list below. Otherwise it is
				// added as a grouped exam.
				ArrayList<DadosExames> agrupamento = getAgrupamentoExames(examePai, convenio, metodologia.getCodigo());
				DadosMaterial material = ExameUtil.getDadosMaterial(examePai.getFilial().getCodigo().toString(), examePai.getMaterial().getCodigo().intValue());
				DadosExames exame = ExameUtil.getDadosExame(examePai.getFilial().getCodigo().toString(), examePai.getExame().getCodigo(), material);
				exame.setCodMetodo(metodologia.getCodigo().toString());
				// For filial type "A" the quantity comes from column 4 when it is numeric,
				// otherwise 1. Other filial types always get quantity 1 and keep their unit value.
				if (Variaveis.tipoFilialPadrao.equals("A")) {
					exame.setQuantidadeExame(modelo.getValueAt(i, 4) != null && Funcoes.isNumeric(modelo.getValueAt(i, 4).toString()) ? Integer.parseInt(modelo.getValueAt(i, 4).toString()) : 1);
					if (objetoTotal != null) exame.setValorTotal(objetoTotal.getValorCalculado());
					// Unit value is the convenio total over the quantity, with the configured
					// scale and rounding. For example, 100.00 over 3 at two places rounding half
					// up gives 33.33. A "0" in column 4 makes this division throw
					// ArithmeticException.
					exame.setValorUnitarioExame(exame.getValorTotal().divide(new BigDecimal(exame.getQuantidadeExame().intValue()), ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()));
				} else exame.setQuantidadeExame(1);
				// Only rows whose convenio cell holds an ObjetoTotalExame not flagged as not
				// allowed enter the proposal. Every other row is skipped and never printed.
				if (objetoTotal != null && !objetoTotal.getNaoPermitido()) {
					// Ungrouped exams pass orcamentoSalvo.getCodigo(), so orcamentoSalvo must be
					// set before printing whenever a row has no grouping. The print fields below
					// fall back when orcamentoSalvo is null, but this call does not.
					if (agrupamento == null) proposta.adicionaExameNormal(examePai.getFilial().getCodigo().toString(), exame, material, convenio, desconto, orcamentoSalvo.getCodigo());
					else proposta.adicionaExameAgrupado(examePai, agrupamento, desconto, i, objetoTotal != null ? objetoTotal.getValorCalculado() : exame.getValorTotal());
				}
			}
			// "Total geral" is preferred, and "Total" is the fallback label.
			int posicaoLinhaTotal = pesquisaPosicaoLinha("Total geral");
			if (posicaoLinhaTotal < 0) posicaoLinhaTotal = pesquisaPosicaoLinha("Total");
			BigDecimal valorTotalOrcamento = BigDecimal.ZERO;
			// A match at row 0 is treated the same as no match (-1), and the convenio column must
			// be above 0. In either case the budget total stays zero.
			if (posicaoLinhaTotal > 0 && posicaoColunaConvenio > 0) {
				String tmp = modelo.getValueAt(posicaoLinhaTotal, posicaoColunaConvenio).toString();
				// The cell holds Brazilian-formatted text. Thousand dots are removed and the
				// decimal comma becomes a point, so "1.234,56" becomes 1234.56.
				if (Funcoes.isNumeric(tmp)) valorTotalOrcamento = new BigDecimal(tmp.replaceAll("\\.", "").replaceAll(",", "."));
			}
			ModeloGridTable modeloImpressao = new ModeloGridTable(Impressao.CAMPOS_ORCAMENTO);
			// Read once and repeated on every printed line.
			int quantidadeAlteracoes = getQtdeAlteracoesOrcamento();
			ArrayList<DadosExameAgrupadoProposta> agrupados = proposta.getExamesAgrupados();


			for (DadosExameAgrupadoProposta exameAgrupado : agrupados) {
				// Starts from zero for each group, so sums never leak between groups.
				BigDecimal valorTotalExame=new BigDecimal(0);

				for(DadosExameNormalProposta exameFilho : exameAgrupado.listaExamesFilhos){
					valorTotalExame=valorTotalExame.add(exameFilho.getExame().getValorExame());
				}
				// Both percentages apply to the unadjusted sum, not one after the other. A sum of
				// 200 with a 10% discount and a 5% surcharge gives 200 - 20 + 10 = 190. Dividing
				// by 100 is always exact for BigDecimal, so no scale or rounding is given and the
				// scale may grow.
				BigDecimal valorDescontoFilho=valorTotalExame.multiply(desconto.getPercentual()).divide(new BigDecimal(100));
				BigDecimal valorAcrescimoFilho=valorTotalExame.multiply(acrescimo.getPercentual()).divide(new BigDecimal(100));

				valorTotalExame=valorTotalExame.subtract(valorDescontoFilho);
				valorTotalExame=valorTotalExame.add(valorAcrescimoFilho);
				// Becomes true when at least one child in the group is Inmetro-certified. Every
				// line of the group carries the same flag.
				boolean temExameCertificadoInmetro = false;
				for (DadosExameNormalProposta exm : exameAgrupado.listaExamesFilhos) {
					temExameCertificadoInmetro = exm.getExame().isInmetro();
					if (temExameCertificadoInmetro) {
						break;
					} 
				}
				for (DadosExameNormalProposta exameFilho : exameAgrupado.listaExamesFilhos) {
					// One output line is produced per child exam, and the group's and budget's
					// fields are repeated on every line.
					Object[] linha = new Object[Impressao.CAMPOS_ORCAMENTO.length];
					int contador = 0;
					for (String s : Impressao.CAMPOS_ORCAMENTO) {
						// Fields without a column in the print model are skipped. The else-if
						// chain stops at the first name that matches, ignoring case, so moving a
						// branch up can change which value a repeated name receives.
						int col = modeloImpressao.findColumn(s);
						contador++;
						if (col > -1) {
							// The label text must follow "dd/MM/yyyy HH:mm" for the date to parse.
							if (s.equalsIgnoreCase("codigoConvenio")) linha[col] = convenio.getCodigo();
							else if (s.equalsIgnoreCase("quantidadeAlteracoesOrcamento")) linha[col] = quantidadeAlteracoes;
							else if (s.equalsIgnoreCase("descricaoConvenio")) linha[col] = convenio.getRazaoSocial();
							else if (s.equalsIgnoreCase("contatoConvenio")) linha[col] = convenio.getContato();
							else if (s.equalsIgnoreCase("foneConvenio")) linha[col] = convenio.getTelefone();
							else if (s.equalsIgnoreCase("emailConvenio")) linha[col] = convenio.getEmail();
							else if (s.equalsIgnoreCase("cidadeConvenio")) linha[col] = convenio.getCidade();
							else if (s.equalsIgnoreCase("ufConvenio")) linha[col] = convenio.getUf();
							else if (s.equalsIgnoreCase("cnpjCpfConvenio")) linha[col] = convenio.getCnpj();
							else if (s.equalsIgnoreCase("dataOrcamento")) linha[col] = Funcoes.stringToDate("dd/MM/yyyy HH:mm", labelDataHora.getText());
							else if (s.equalsIgnoreCase("codigoOrcamento")) linha[col] = labelCodigo.getText();
							else if (s.equalsIgnoreCase("codigoGrupoPrincipal")) linha[col] = exameAgrupado.posicao;
							else if (s.equalsIgnoreCase("descricaoGrupoPrincipal")) linha[col] = exameAgrupado.examePai.getExame().getDescricao();
							else if (s.equalsIgnoreCase("valorGrupoPrincipal")) linha[col] = exameAgrupado.getValorExamePai();
							else if (s.equalsIgnoreCase("considerarComoExameFilho")) linha[col] = new Boolean(true);
							else if (s.equalsIgnoreCase("codigoGrupoExame")) linha[col] = exameFilho.getExame().getCodigoGrupo();
							else if (s.equalsIgnoreCase("descricaoGrupoExame")) linha[col] = exameFilho.getExame().getDescricaoGrupo();
							else if (s.equalsIgnoreCase("codigoExame")) linha[col] = exameFilho.getExame().getCodigo();
							else if (s.equalsIgnoreCase("descricaoExame")) linha[col] = exameFilho.getExame().getDescricao();
							else if (s.equalsIgnoreCase("codigoMetodologiaExame")) linha[col] = exameFilho.getExame().getCodMetodo();
							else if (s.equalsIgnoreCase("descricaoMetodologiaExame")) linha[col] = exameFilho.getExame().getDescMetodo();
							else if (s.equalsIgnoreCase("valorExame")) linha[col] = exameFilho.getExame().getValor();
							else if (s.equalsIgnoreCase("precoExame")) linha[col] = exameFilho.getExame().getValor();
							else if (s.equalsIgnoreCase("valorTotalExame")) {
								// Without package pricing each child line shows the group's
								// adjusted sum of child values. With package pricing the parent
								// exam's value gets the same adjustments: parent 150, 10% discount
								// and 5% surcharge gives 150 - 15 + 7.5 = 142.5.
								if(!exameFilho.getExame().getCalcularPacoteAgrupamento()){
									linha[col] = valorTotalExame;
								}
								else{
									// The same percentage rule as the child sum, applied to the
									// parent's value.
									BigDecimal valorDesconto=exameAgrupado.getValorExamePai().multiply(desconto.getPercentual()).divide(new BigDecimal(100));
									BigDecimal valorAcrescimo=exameAgrupado.getValorExamePai().multiply(acrescimo.getPercentual()).divide(new BigDecimal(100));
									BigDecimal valorPai=exameAgrupado.getValorExamePai().subtract(valorDesconto);
									valorPai=valorPai.add(valorAcrescimo);
									linha[col] = valorPai;
								}
							}
							else if (s.equalsIgnoreCase("valorBrutoGrupo")) linha[col] = exameAgrupado.getValorBrutoGrupo();
							else if (s.equalsIgnoreCase("valorLiquidoGrupo")) linha[col] = exameAgrupado.getValorLiquidoGrupo();
							else if (s.equalsIgnoreCase("somatorioValorLiquidoGrupos")) linha[col] = proposta.getValorLiquidoTodosGrupos();
							else if (s.equalsIgnoreCase("prazoEntregaGrupoPrincipal")) linha[col] = exameAgrupado.getPrazoEntrega();
							else if (s.equalsIgnoreCase("percentualDesconto")) linha[col] = desconto.getPercentual();
							else if (s.equalsIgnoreCase("fantasiaConvenio")) linha[col] = convenio.getFantasia();
							else if (s.equalsIgnoreCase("valorDesconto")) linha[col] = desconto.getValor();
							else if (s.equalsIgnoreCase("valorAcrescimo")) linha[col] = acrescimo.getValor();
							else if (s.equalsIgnoreCase("percentualAcrescimo")) linha[col] = acrescimo.getPercentual();
							else if (s.equalsIgnoreCase("codigoFilial")) linha[col] = filial.getCodigo();
							else if (s.equalsIgnoreCase("razaoSocialFilial")) linha[col] = filial.getRazaoSocial();
							else if (s.equalsIgnoreCase("descricaoFilial")) linha[col] = filial.getDescricao();
							else if (s.equalsIgnoreCase("foneFilial")) linha[col] = filial.getFone();
							else if (s.equalsIgnoreCase("nomeCidade")) linha[col] = filial.getCidade() == null ? "Não informada" : filial.getCidade().getNome(); 
							else if (s.equalsIgnoreCase("estadoCidade")) linha[col] = filial.getCidade() == null ? "Não informado" : filial.getCidade().getUf();
							else if (s.equalsIgnoreCase("cnpjFilial")) linha[col] = filial.getCnpj();
							else if (s.equalsIgnoreCase("enderecoFilial")) linha[col] = filial.getEndereco();
							else if (s.equalsIgnoreCase("complementoFilial")) linha[col] = filial.getComplemento();
							else if (s.equalsIgnoreCase("nomeBairro")) linha[col] = filial.getBairro() == null ? "Não informado" : filial.getBairro().getDescricao();
							else if (s.equalsIgnoreCase("assinaturaUsuario")) linha[col] = orcamentoSalvo != null && orcamentoSalvo.getUsuario() != null ? orcamentoSalvo.getUsuario().getAssinatura() : "";
							else if (s.equalsIgnoreCase("nomeUsuarioLogado")) linha[col] = usuarioLogado.getNome();
							else if (s.equalsIgnoreCase("assinaturaUsuarioLogado")) linha[col] = usuarioLogado.getAssinatura();
							else if (s.equalsIgnoreCase("dataHoraOrcamento")) linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getDataHora() : "";
							else if (s.equalsIgnoreCase("codigoOrcamento")) linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getCodigo() : "";
							else if (s.equalsIgnoreCase("codigoPaciente")) linha[col] = orcamentoSalvo != null && orcamentoSalvo.getPaciente() != null ? orcamentoSalvo.getPaciente().getCodigo().intValue() : 0;
							else if (s.equalsIgnoreCase("nomePaciente")) linha[col] = orcamentoSalvo != null && orcamentoSalvo.getPaciente() != null ? orcamentoSalvo.getPaciente().getNome() : "";
							else if (s.equalsIgnoreCase("solicitanteOrcamento")) linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getSolicitante() : "";
							else if (s.equalsIgnoreCase("proprietarioOrcamento")) linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getProprietario() : "";
							else if (s.equalsIgnoreCase("animalOrcamento")) linha[col] = orcamentoSalvo != null && orcamentoSalvo.getPaciente() != null ? orcamentoSalvo.getPaciente().getNome() : "";
							else if (s.equalsIgnoreCase("foneOrcamento")) linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getFone() : "";
							else if (s.equalsIgnoreCase("contatoOrcamento")) linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getContato() : "";
							else if (s.equalsIgnoreCase("emailOrcamento")) linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getEmail() : "";
							else if (s.equalsIgnoreCase("validadeOrcamento")) linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getValidade() : "";
							else if (s.equalsIgnoreCase("observacaoOrcamento")) linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getObservacao() : "";
							else if (s.equalsIgnoreCase("faxFilial")) linha[col] = filial.getFax();
							else if (s.equalsIgnoreCase("cepFilial")) linha[col] = filial.getCep();
							else if (s.equalsIgnoreCase("codigoUsuarioLogado")) linha[col] = usuarioLogado.getCodigo();
							else if (s.equalsIgnoreCase("codigoUsuario")) linha[col] = (orcamentoSalvo != null) && (orcamentoSalvo.getUsuario() != null) ? orcamentoSalvo.getUsuario().getCodigo() : "";
							else if (s.equalsIgnoreCase("nomeUsuario")) linha[col] = (orcamentoSalvo != null) && (orcamentoSalvo.getUsuario() != null) ? orcamentoSalvo.getUsuario().getNome() : "";
							else if (s.equalsIgnoreCase("assinaturaUsuario")) linha[col] = (orcamentoSalvo != null) && (orcamentoSalvo.getUsuario() != null) ? orcamentoSalvo.getUsuario().getAssinatura() : "";
							else if (s.equalsIgnoreCase("foneContatoOrcamento")) linha[col] = (orcamentoSalvo != null && orcamentoSalvo.getFoneContato() != null) ? orcamentoSalvo.getFoneContato() : "";
							else if (s.equalsIgnoreCase("materialColetadoExame")) linha[col] = exameFilho.getExame().getMaterialColetadoExame();
							else if (s.equalsIgnoreCase("abreviaturaMaterialColetadoExame")) linha[col] = exameFilho.getExame().getAbreviaturaMaterialColetadoExame();
							else if (s.equalsIgnoreCase("terceirizado")) linha[col] = exameFilho.getExame().getTerceirizado();
							else if (s.equalsIgnoreCase("valorTotalOrcamento")) linha[col] = valorTotalOrcamento;
							else if (s.equalsIgnoreCase("limiteQuantificacaoExame")) linha[col] = exameFilho.getExame().getLimiteQuantificacao();
							else if (s.equalsIgnoreCase("certificadoInmetroExame")) linha[col] = exameFilho.getExame().isInmetro();
							else if (s.equalsIgnoreCase("possuiExameCertificadoInmetro")) linha[col] = temExameCertificadoInmetro;
							else if (s.equalsIgnoreCase("valorUnitarioExame")) {
								// A null quantity fails on unboxing. A quantity of zero or less
								// leaves the field null instead of dividing.
								Integer quantidade = exameFilho.getExame().getQuantidadeExame();
								if (quantidade > 0) {
									linha[col] = exameFilho.getExame().getValor().divide(new BigDecimal(quantidade), ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
								}
							}
							else if (s.equalsIgnoreCase("quantidadeExameOrcamento")) linha[col] = exameFilho.getExame().getQuantidadeExame();
							else if (s.equalsIgnoreCase("codigoFormaPagamento")) linha[col] = formaPagamento != null ? formaPagamento.getCodigo() : "";
							else if (s.equalsIgnoreCase("descricaoFormaPagamento")) linha[col] = formaPagamento != null ? formaPagamento.getDescricao() : "";
							else if (s.equalsIgnoreCase("precoExame")) linha[col] = exameFilho.getExame().getValor();
						}
						
					}
					// The line is added even when some fields were left null.
					modeloImpressao.addLine(linha);
				}
			}

			// Ungrouped exams are printed after every grouped line and share one pseudo-group:
			// code proposta.contador, empty description, zero parent value and
			// considerarComoExameFilho false.
			for (DadosExameNormalProposta exame : proposta.listaExamesNaoAgrupados) {				
				Object[] linha = new Object[Impressao.CAMPOS_ORCAMENTO.length];
				for (String s : Impressao.CAMPOS_ORCAMENTO) {
					int col = modeloImpressao.findColumn(s);
					if (col > -1) {
						if (s.equalsIgnoreCase("codigoConvenio")) linha[col] = convenio.getCodigo();
						else if (s.equalsIgnoreCase("descricaoConvenio")) linha[col] = convenio.getRazaoSocial();
						else if (s.equalsIgnoreCase("contatoConvenio")) linha[col] = convenio.getContato();
						else if (s.equalsIgnoreCase("quantidadeAlteracoesOrcamento")) linha[col] = quantidadeAlteracoes;
						else if (s.equalsIgnoreCase("foneConvenio")) linha[col] = convenio.getTelefone();
						else if (s.equalsIgnoreCase("emailConvenio")) linha[col] = convenio.getEmail();
						else if (s.equalsIgnoreCase("cidadeConvenio")) linha[col] = convenio.getCidade();
						else if (s.equalsIgnoreCase("ufConvenio")) linha[col] = convenio.getUf();
						else if (s.equalsIgnoreCase("cnpjCpfConvenio")) linha[col] = convenio.getCnpj();
						else if (s.equalsIgnoreCase("dataOrcamento")) linha[col] = Funcoes.stringToDate("dd/MM/yyyy HH:mm", labelDataHora.getText());
						else if (s.equalsIgnoreCase("codigoOrcamento")) linha[col] = labelCodigo.getText();
						else if (s.equalsIgnoreCase("codigoGrupoPrincipal")) linha[col] = proposta.contador;
						else if (s.equalsIgnoreCase("descricaoGrupoPrincipal")) linha[col] = "";
						else if (s.equalsIgnoreCase("valorGrupoPrincipal")) linha[col] = new BigDecimal("0");
						else if (s.equalsIgnoreCase("considerarComoExameFilho")) linha[col] = new Boolean(false);
						else if (s.equalsIgnoreCase("codigoGrupoExame")) linha[col] = exame.getExame().getCodigoGrupo();
						else if (s.equalsIgnoreCase("descricaoGrupoExame")) linha[col] = exame.getExame().getDescricaoGrupo();
						else if (s.equalsIgnoreCase("codigoExame")) linha[col] = exame.getExame().getCodigo();
						else if (s.equalsIgnoreCase("descricaoExame")) linha[col] = exame.getExame().getDescricao();
						else if (s.equalsIgnoreCase("codigoMetodologiaExame")) linha[col] = exame.getExame().getCodMetodo();
						else if (s.equalsIgnoreCase("descricaoMetodologiaExame")) linha[col] = exame.getExame().getDescMetodo();
						else if (s.equalsIgnoreCase("valorExame")) linha[col] = exame.getExame().getValor();
						else if (s.equalsIgnoreCase("valorTotalExame")) linha[col] = exame.getExame().getValorTotal();
						else if (s.equalsIgnoreCase("valorBrutoGrupo")) linha[col] = proposta.getValorBrutoExamesNaoAgrupados();
						else if (s.equalsIgnoreCase("valorLiquidoGrupo")) linha[col] = proposta.getValorLiquidoExamesNaoAgrupados();
						else if (s.equalsIgnoreCase("somatorioValorLiquidoGrupos")) linha[col] = proposta.getValorLiquidoTodosGrupos();
						else if (s.equalsIgnoreCase("somatorioValorBrutoGrupos")) linha[col] = proposta.getValorLiquidoTodosGrupos();
						else if (s.equalsIgnoreCase("prazoEntregaGrupoPrincipal")) linha[col] = proposta.getPrazoEntregaExamesNaoAgrupados();
						else if (s.equalsIgnoreCase("percentualDesconto")) linha[col] = desconto.getPercentual();
						else if (s.equalsIgnoreCase("fantasiaConvenio")) linha[col] = convenio.getFantasia();
						else if (s.equalsIgnoreCase("valorDesconto")) linha[col] = desconto.getValor();
						else if (s.equalsIgnoreCase("valorAcrescimo")) linha[col] = acrescimo.getValor();
						else if (s.equalsIgnoreCase("percentualAcrescimo")) linha[col] = acrescimo.getPercentual();
						else if (s.equalsIgnoreCase("codigoFilial")) linha[col] = filial.getCodigo();
						else if (s.equalsIgnoreCase("razaoSocialFilial")) linha[col] = filial.getRazaoSocial();
						else if (s.equalsIgnoreCase("descricaoFilial")) linha[col] = filial.getDescricao();
						else if (s.equalsIgnoreCase("foneFilial")) linha[col] = filial.getFone();
						else if (s.equalsIgnoreCase("nomeCidade")) linha[col] = filial.getCidade() != null ? filial.getCidade().getNome() : "Não informada"; 
						else if (s.equalsIgnoreCase("estadoCidade")) linha[col] = filial.getCidade() != null ? filial.getCidade().getUf() : "Não informado";
						else if (s.equalsIgnoreCase("cnpjFilial")) linha[col] = filial.getCnpj();
						else if (s.equalsIgnoreCase("enderecoFilial")) linha[col] = filial.getEndereco();
						else if (s.equalsIgnoreCase("complementoFilial")) linha[col] = filial.getComplemento();
						else if (s.equalsIgnoreCase("nomeBairro")) linha[col] = filial.getBairro() != null ? filial.getBairro().getDescricao() : "Não informado";
						else if (s.equalsIgnoreCase("assinaturaUsuario")) linha[col] = (orcamentoSalvo != null) && (orcamentoSalvo.getUsuario() != null) ? orcamentoSalvo.getUsuario().getAssinatura() : "";

						else if (s.equalsIgnoreCase("codigoUsuarioLogado")) linha[col] = usuarioLogado.getCodigo();
						else if (s.equalsIgnoreCase("nomeUsuarioLogado")) linha[col] = usuarioLogado.getNome();
						else if (s.equalsIgnoreCase("assinaturaUsuarioLogado")) linha[col] = usuarioLogado.getAssinatura();
						else if (s.equalsIgnoreCase("dataHoraOrcamento")) linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getDataHora() : "";
						else if (s.equalsIgnoreCase("codigoOrcamento")) linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getCodigo() : "";
						else if (s.equalsIgnoreCase("codigoPaciente")) linha[col] = (orcamentoSalvo != null) && (orcamentoSalvo.getPaciente() != null) ? orcamentoSalvo.getPaciente().getCodigo().intValue() : 0;
						else if (s.equalsIgnoreCase("nomePaciente")) linha[col] = (orcamentoSalvo != null) && (orcamentoSalvo.getPaciente() != null) ? orcamentoSalvo.getPaciente().getNome() : "";
						else if (s.equalsIgnoreCase("solicitanteOrcamento")) linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getSolicitante() : "";
						else if (s.equalsIgnoreCase("proprietarioOrcamento")) linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getProprietario() : "";
						else if (s.equalsIgnoreCase("animalOrcamento")) linha[col] = (orcamentoSalvo != null) && (orcamentoSalvo.getPaciente() != null) ? orcamentoSalvo.getPaciente().getNome() : "";

						else if (s.equalsIgnoreCase("foneOrcamento")) linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getFone() : "";
						else if (s.equalsIgnoreCase("contatoOrcamento")) linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getContato() : "";
						else if (s.equalsIgnoreCase("emailOrcamento")) linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getEmail() : "";
						else if (s.equalsIgnoreCase("validadeOrcamento")) linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getValidade() : "";
						else if (s.equalsIgnoreCase("observacaoOrcamento")) linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getObservacao() : "";
						else if (s.equalsIgnoreCase("faxFilial")) linha[col] = filial.getFax();
						else if (s.equalsIgnoreCase("valorTotalOrcamento")) linha[col] = valorTotalOrcamento;
						else if (s.equalsIgnoreCase("cepFilial")) linha[col] = filial.getCep();
						else if (s.equalsIgnoreCase("codigoUsuario")) linha[col] = (orcamentoSalvo != null) && (orcamentoSalvo.getUsuario() != null) ? orcamentoSalvo.getUsuario().getCodigo() : "";
						else if (s.equalsIgnoreCase("nomeUsuario")) linha[col] = (orcamentoSalvo != null) && (orcamentoSalvo.getUsuario() != null) ? orcamentoSalvo.getUsuario().getNome() : "";
						else if (s.equalsIgnoreCase("assinaturaUsuario")) linha[col] = (orcamentoSalvo != null) && (orcamentoSalvo.getUsuario() != null) ? orcamentoSalvo.getUsuario().getAssinatura() : "";
						else if (s.equalsIgnoreCase("foneContatoOrcamento")) linha[col] = (orcamentoSalvo != null) ? orcamentoSalvo.getFoneContato() : "";
						else if (s.equalsIgnoreCase("materialColetadoExame")) linha[col] = exame.getExame().getMaterialColetadoExame();
						else if (s.equalsIgnoreCase("abreviaturaMaterialColetadoExame")) linha[col] = exame.getExame().getAbreviaturaMaterialColetadoExame();
						else if (s.equalsIgnoreCase("terceirizado")) linha[col] = exame.getExame().getTerceirizado();
						else if (s.equalsIgnoreCase("limiteQuantificacaoExame")) linha[col] = exame.getExame().getLimiteQuantificacao();
						else if (s.equalsIgnoreCase("valorUnitarioExame")) {
							// A null quantity fails on unboxing. A quantity of zero or less leaves
							// the field null instead of dividing.
							Integer quantidade = exame.getExame().getQuantidadeExame();
							if (quantidade > 0) {
								linha[col] = exame.getExame().getValor().divide(new BigDecimal(quantidade), ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
							}
						}
						else if (s.equalsIgnoreCase("precoExame")) linha[col] = exame.getExame().getValor();


						else if (s.equalsIgnoreCase("quantidadeExameOrcamento")) linha[col] = exame.getExame().getQuantidadeExame();
						else if (s.equalsIgnoreCase("codigoFormaPagamento")) linha[col] = formaPagamento != null ? formaPagamento.getCodigo() : "";
						else if (s.equalsIgnoreCase("descricaoFormaPagamento")) linha[col] = formaPagamento != null ? formaPagamento.getDescricao() : "";

						
					}
				}
				// The line is added even when some fields were left null.
				modeloImpressao.addLine(linha);
			}
			// Grouped lines come first, then ungrouped ones, each in proposal order.
			return modeloImpressao;
		} else {
			// Callers must handle the null return.
			Funcoes.mensagem(this, "Modelo de orcamento não definido.", Funcoes.MENSAGEM_ERRO);
			return null;
		}
	}


    /**
     * Builds the print model for the proposal from the first pos grid rows. posicaoColunaConvenio
     * is the column holding each row's ObjetoTotalExame and the text of the total row. Returns
     * null when no proposal layout is set.
     */
    @SuppressWarnings({ "unchecked", "unused" })
	private ModeloGridTable geraModeloProposta(int pos, DadosConvenios convenio,
                                               RetornoDesconto desconto, RetornoAcrescimo acrescimo,
                                               FilialBean filial, UsuarioBean usuarioLogado,
                                               LayoutBean layout, FormaPagamentoVO formaPagamento,
                                               int posicaoColunaConvenio) throws SQLException {

        // The proposal is built only when a layout exists and its proposal model text is not
        // empty. Otherwise the user is told and null is returned.
        if (layout != null && (layout == null || !Funcoes.textoVazio(layout.getProposta()))) {
            // Reset on every run, before any group parent is processed in the loop.
            prazoEntregaExame = 0;

            DadosProposta proposta = new DadosProposta();
            // Global price precision and rounding apply unless the convenio has its own
            // decimal-places setting turned on. In that case its places and rounding mode replace
            // both, for unit prices and for the print below.
            int casasDecimais = ParametrosGerais.getCasasPrecoExame();
            RoundingMode arredondamentoPreco = ParametrosGerais.getArredondamentoPrecoExame();
            if (! Funcoes.objectIsNull(convenio)) {
                if (convenio.getConvenioUtilizarCasasDecimais()) {
                    casasDecimais = convenio.getConvenioCasasPrecoExame();
                    arredondamentoPreco = convenio.getConvenioTipoArredondamentoPrecoRoundingMode();
                }
            }
            // Only the first pos rows are turned into exams. Rows from pos onward, such as the
            // total lines searched for below, are never read as exams, and the loop also stops
            // early if the grid has fewer rows than pos.
            for (int i = 0; (i < modelo.getRowCount() && i < pos); i++) {
                // Reads the column at index getColumnCount(), one past the visible columns, where
                // each grid row keeps its ExameMatColetaVO. The cast assumes every row below pos
                // carries one there.
                ExameMatColetaVO        examePai = (ExameMatColetaVO) modelo.getValueAt(i, modelo.getColumnCount());
                MetodologiaVO           metodologia = ParametrosGerais.getPrecoMetodologia() ? (MetodologiaVO) modelo.getValueAt(i, COLUNA_METODOLOGIA) : examePai.getMetodologia();
                ObjetoTotalExame        objetoTotal = null;

                // Only cells holding an ObjetoTotalExame are used as the row total. Any other
                // content leaves objetoTotal null, so the exam keeps its own values.
                if (modelo.getValueAt(i, posicaoColunaConvenio) != null && modelo.getValueAt(i, posicaoColunaConvenio) instanceof ObjetoTotalExame) {
                    objetoTotal = (ObjetoTotalExame) modelo.getValueAt(i, posicaoColunaConvenio);  // Aqui pega o total na linha. O objeto traz o calculo
                    // The row total object is given the global CASAS and ROUND read when the form
                    // was built, not the convenio override computed above.
                    objetoTotal.setCasasPrecoExame(CASAS);
                    objetoTotal.setArredondamentoPrecoExame(ROUND);
                }

                // Se o exame atual possui exame(s) mestres, procura o agrupamento, ou seja, se este exame é mestre e possui outros exames filhos.
                ArrayList<DadosExames> agrupamento = getAgrupamentoExames(examePai, convenio, metodologia.getCodigo());
                // Material and exam data are looked up by the filial of the grid row, not the
                // filial passed in. The methodology chosen for the row then overrides the exam's
                // own.
                DadosMaterial material = ExameUtil.getDadosMaterial(examePai.getFilial().getCodigo().toString(), examePai.getMaterial().getCodigo().intValue());
                DadosExames exame = ExameUtil.getDadosExame(examePai.getFilial().getCodigo().toString(), examePai.getExame().getCodigo(), material);
                exame.setCodMetodo(metodologia.getCodigo().toString());

                if (Variaveis.tipoFilialPadrao.equals("A")) {
                    // Only for filial type "A". Column 4 is read as the quantity, and an empty or
                    // non-numeric cell counts as 1.
                    exame.setQuantidadeExame(modelo.getValueAt(i, 4) != null && Funcoes.isNumeric(modelo.getValueAt(i, 4).toString()) ? Integer.parseInt(modelo.getValueAt(i, 4).toString()) : 1);
                    if (objetoTotal != null) {
                        exame.setValorTotal(objetoTotal.getValorCalculado());
                    }
                    // Unit price is the row total divided by the quantity, at the convenio's or
                    // the global decimal places. Example: total 100.00, quantity 3, 2 places,
                    // HALF_UP gives 33.33. A quantity of 0 makes divide throw ArithmeticException,
                    // and the whole method fails.
                    exame.setValorUnitarioExame(exame.getValorTotal().divide(new BigDecimal(exame.getQuantidadeExame().intValue()), casasDecimais, arredondamentoPreco));
                }

                // No grouping means a stand-alone exam. Otherwise the exam is added as a group
                // parent, valued from the grid row total when there is one, else from the exam's
                // own value.
                if (agrupamento == null) {
                    proposta.adicionaExameNormal(examePai.getFilial().getCodigo().toString(), exame, material, convenio, desconto, orcamentoSalvo.getCodigo());
                } else {

                    // Called only for group parents, after prazoEntregaExame was reset at the
                    // start of this run.
                    getPrazoEntregaExamePai(examePai);
                    // A group's value is the grid row total when present, otherwise the exam's own
                    // value.
                    proposta.adicionaExameAgrupado(examePai, agrupamento, desconto, i, objetoTotal != null ? objetoTotal.getValorCalculado() : exame.getValorExame());
                }
            }

            //--------- pega a linha da tabela que tem o total
            int posicaoLinhaTotal = pesquisaPosicaoLinha("Total geral");
            if (posicaoLinhaTotal < 0) posicaoLinhaTotal = pesquisaPosicaoLinha("Total");

            BigDecimal valorTotalOrcamento = BigDecimal.ZERO;
            // Position 0 is never taken as the total row, and a column index of 0 disables reading
            // the total. In both cases the total stays zero.
            if (posicaoLinhaTotal > 0 && posicaoColunaConvenio > 0) {
                String tmp = modelo.getValueAt(posicaoLinhaTotal, posicaoColunaConvenio).toString();
                // The cell holds Brazilian-formatted text. Thousands dots are removed and the
                // decimal comma becomes a point, so "1.234,56" becomes 1234.56. Non-numeric text
                // leaves the total at zero.
                if (Funcoes.isNumeric(tmp)) valorTotalOrcamento = new BigDecimal(tmp.replaceAll("\\.", "").replaceAll(",", "."));
            }

            //-------- Aqui é montado o Modelo de Impressão

            ModeloGridTable modeloImpressao = new ModeloGridTable(ArraysUtil.concatenar(Impressao.CAMPOS_PROPOSTA, new String[]{"ordenarcolunainmetro", "colunoisexameinmetro", "ordemadicaoexame"}));

            OrcamentoBean b = null;
            int contadorAlteracoes = 0;
            try {
                // The bean is rebuilt from what is on screen, without validation. If this fails
                // the user sees the message, but the print still proceeds with b null, no taxes,
                // zero alterations and empty CPF/CNPJ.
                b = (OrcamentoBean) getBeanPreenchido(false);
                contadorAlteracoes = new OrcamentoService().contadorAlteracoes(b);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados do orçamento.\n" + e.getMessage(), e.getStackTrace());
            }

            // Tax descriptions are joined with commas, in the order the bean returns them. With no
            // taxes the text is empty and the total is zero.
            StringBuilder bufTaxas = new StringBuilder("");
            BigDecimal totalTaxas = new BigDecimal("0");
            if (b != null) {
                for (OrcamentoTaxaBean ot : b.getTaxas()) {
                    // Taxes are summed through double, and the sum is not rounded here. It is
                    // printed as is in totalTaxas.
                    totalTaxas = totalTaxas.add(new BigDecimal(ot.getValor().doubleValue()));
                    if (bufTaxas.length() > 0) {
                        bufTaxas.append(",");
                    }
                    bufTaxas.append(ot.getTaxa().getDescricao());
                }
                if (bufTaxas.toString().trim().endsWith(","))
                    bufTaxas = new StringBuilder(bufTaxas.substring(0, bufTaxas.length() - 1));
            }

            // Grouped exams are printed first, then the non-grouped ones. The final order is
            // decided by the sort call at the end.
            ArrayList<DadosExameAgrupadoProposta> agrupados = proposta.getExamesAgrupados();
            // Finds whether any child of any group is INMETRO, stopping at the first hit. The
            // result is one flag for the whole proposal, copied into every row as
            // possuiExameCertificadoInmetro.
            boolean temExameCertificadoInmetro = false;
            for(DadosExameAgrupadoProposta exm : agrupados) {
                for(DadosExameNormalProposta exm2 : exm.listaExamesFilhos) {
                    temExameCertificadoInmetro = exm2.getExame().isInmetro();
                    if(temExameCertificadoInmetro)
                        break;
                }
                if(temExameCertificadoInmetro)
                    break;
            }

            for (DadosExameAgrupadoProposta e : agrupados) {

                for (DadosExameNormalProposta f : e.listaExamesFilhos) {

                    // One print row per child exam. Group-level values such as group code,
                    // description and totals are repeated on every child row of that group.
                    Object[] linha = new Object[modeloImpressao.getColumnCount()];

                    //----- Aqui preenche o Modelo criado a cima

                    for (String s : Impressao.CAMPOS_PROPOSTA) {
                        // Fields are matched case-insensitively and the first matching branch
                        // wins. A field with no branch leaves its cell null.
                        int col = modeloImpressao.findColumn(s);
                        if (col > -1) {
                            if (s.equalsIgnoreCase("descricoesTaxas")) {
                                linha[col] = bufTaxas.toString();
                            } else if (s.equalsIgnoreCase("totalTaxas")) {
                                linha[col] = totalTaxas;
                            } else if (s.equalsIgnoreCase("codigoConvenio")) {
                                linha[col] = convenio.getCodigo();
                            } else if (s.equalsIgnoreCase("quantidadeAlteracoesOrcamento")) {
                                linha[col] = contadorAlteracoes;
                            } else if (s.equalsIgnoreCase("descricaoConvenio")) {
                                linha[col] = convenio.getRazaoSocial();
                            } else if (s.equalsIgnoreCase("contatoConvenio")) {
                                linha[col] = convenio.getContato();
                            } else if (s.equalsIgnoreCase("foneConvenio")) {
                                linha[col] = convenio.getTelefone();
                            } else if (s.equalsIgnoreCase("emailConvenio")) {
                                linha[col] = convenio.getEmail();
                            } else if (s.equalsIgnoreCase("cidadeConvenio")) {
                                linha[col] = convenio.getCidade();
                            } else if (s.equalsIgnoreCase("ufConvenio")) {
                                linha[col] = convenio.getUf();
                            } else if (s.equalsIgnoreCase("cnpjCpfConvenio")) {
                                linha[col] = convenio.getCnpj();
                            } else if (s.equalsIgnoreCase("dataOrcamento")) {
                                // The date comes from the label text, which must be in the
                                // "dd/MM/yyyy HH:mm" pattern to be parsed.
                                linha[col] = Funcoes.stringToDate("dd/MM/yyyy HH:mm", labelDataHora.getText());
                            } else if (s.equalsIgnoreCase("codigoOrcamento")) {
                                linha[col] = labelCodigo.getText();
                            } else if (s.equalsIgnoreCase("codigoGrupoPrincipal")) {
                                // Group code is the position of the parent exam in the grid, as
                                // passed to adicionaExameAgrupado.
                                linha[col] = e.posicao;
                            } else if (s.equalsIgnoreCase("descricaoGrupoPrincipal")) {
                                linha[col] = e.examePai.getExame().getDescricao();
                            } else if (s.equalsIgnoreCase("valorGrupoPrincipal")) {
                                linha[col] = e.getValorExamePai();
                            } else if (s.equalsIgnoreCase("considerarComoExameFilho")) {
                                linha[col] = new Boolean(true);
                            } else if (s.equalsIgnoreCase("codigoGrupoExame")) {
                                linha[col] = f.getExame().getCodigoGrupo();
                            } else if (s.equalsIgnoreCase("descricaoGrupoExame")) {
                                linha[col] = f.getExame().getDescricaoGrupo();
                            } else if (s.equalsIgnoreCase("codigoExame")) {
                                linha[col] = f.getExame().getCodigo();
                            } else if (s.equalsIgnoreCase("certificadoInmetroExame")) {
                                linha[col] = f.getExame().isInmetro();
                            } else if (s.equalsIgnoreCase("possuiExameCertificadoInmetro")) {
                                linha[col] = temExameCertificadoInmetro;
                            } else if (s.equalsIgnoreCase("descricaoExame")) {
                                linha[col] = f.getExame().getDescricao();
                            } else if (s.equalsIgnoreCase("codigoMetodologiaExame")) {
                                linha[col] = f.getExame().getCodMetodo();
                            } else if (s.equalsIgnoreCase("descricaoMetodologiaExame")) {
                                linha[col] = f.getExame().getDescMetodo();
                            } else if (s.equalsIgnoreCase("valorExame")) {
                                // Printed money is always scaled to 2 places with the price
                                // rounding mode, whatever casasDecimais is.
                                linha[col] = f.getExame().getValor().setScale(2, arredondamentoPreco);
                            } else if (s.equalsIgnoreCase("valorTotalExame")) {
                                linha[col] = f.getExame().getValorTotal().setScale(2, arredondamentoPreco);
                            } else if (s.equalsIgnoreCase("valorBrutoGrupo")) {
                                linha[col] = e.getValorBrutoGrupo();
                            } else if (s.equalsIgnoreCase("valorLiquidoGrupo")) {
                                linha[col] = e.getValorLiquidoGrupo();
                            } else if (s.equalsIgnoreCase("somatorioValorLiquidoGrupos")) {
                                linha[col] = proposta.getValorLiquidoTodosGrupos();
                            } else if (s.equalsIgnoreCase("prazoEntregaGrupoPrincipal")) {
                                linha[col] = getMaiorPrazoEntega(e.getPrazoEntrega());
                            } else if (s.equalsIgnoreCase("percentualDesconto")) {
                                linha[col] = desconto.getPercentual();
                            } else if (s.equalsIgnoreCase("fantasiaConvenio")) {
                                linha[col] = convenio.getFantasia();
                            } else if (s.equalsIgnoreCase("valorDesconto")) {
                                linha[col] = desconto.getValor().setScale(2, arredondamentoPreco);
                            } else if (s.equalsIgnoreCase("valorAcrescimo")) {
                                linha[col] = acrescimo.getValor().setScale(2, arredondamentoPreco);
                            } else if (s.equalsIgnoreCase("percentualAcrescimo")) {
                                linha[col] = acrescimo.getPercentual();
                            } else if (s.equalsIgnoreCase("codigoFilial")) {
                                linha[col] = filial.getCodigo();
                            } else if (s.equalsIgnoreCase("razaoSocialFilial")) {
                                linha[col] = filial.getRazaoSocial();
                            } else if (s.equalsIgnoreCase("descricaoFilial")) {
                                linha[col] = filial.getDescricao();
                            } else if (s.equalsIgnoreCase("foneFilial")) {
                                linha[col] = filial.getFone();
                            } else if (s.equalsIgnoreCase("nomeCidade")) {
                                linha[col] = filial.getCidade().getNome();
                            } else if (s.equalsIgnoreCase("estadoCidade")) {
                                linha[col] = filial.getCidade().getUf();
                            } else if (s.equalsIgnoreCase("cnpjFilial")) {
                                linha[col] = filial.getCnpj();
                            } else if (s.equalsIgnoreCase("enderecoFilial")) {
                                linha[col] = filial.getEndereco();
                            } else if (s.equalsIgnoreCase("complementoFilial")) {
                                linha[col] = filial.getComplemento();
                            } else if (s.equalsIgnoreCase("nomeBairro")) {
                                linha[col] = filial.getBairro() != null ? filial.getBairro().getDescricao() : "";
                            } else if (s.equalsIgnoreCase("assinaturaUsuario")) {
                                // Signature of the user who saved the budget. The logged-in user's
                                // signature is filled separately.
                                linha[col] = orcamentoSalvo != null && orcamentoSalvo.getUsuario() != null ? orcamentoSalvo.getUsuario().getAssinatura() : "";
                            } else if (s.equalsIgnoreCase("nomeUsuarioLogado")) {
                                linha[col] = usuarioLogado.getNome();
                            } else if (s.equalsIgnoreCase("assinaturaUsuarioLogado")) {
                                linha[col] = usuarioLogado.getAssinatura();
                            } else if (s.equalsIgnoreCase("dataHoraOrcamento")) {
                                linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getDataHora() : "";
                            } else if (s.equalsIgnoreCase("codigoOrcamento")) {
                                linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getCodigo() : "";
                            } else if (s.equalsIgnoreCase("codigoPaciente")) {
                                // No saved budget or no patient prints code 0 instead of an empty
                                // text.
                                linha[col] = orcamentoSalvo != null && orcamentoSalvo.getPaciente() != null ? orcamentoSalvo.getPaciente().getCodigo().intValue() : 0;
                            } else if (s.equalsIgnoreCase("cnpjEmpresa")) {
                                String cnpj = "";
                                // CPF and CNPJ come from the bean read off the screen. Most other
                                // budget fields come from orcamentoSalvo.
                                if (b != null && !Funcoes.objectIsNull(b.getPaciente())) {
                                    cnpj = b.getPaciente().getCNPJ();
                                }
                                linha[col] = cnpj;
                            } else if (s.equalsIgnoreCase("cpfPaciente")) {
                                String cpf = "";
                                if (b != null && !Funcoes.objectIsNull(b.getPaciente())) {
                                    cpf = b.getPaciente().getCpf();
                                }
                                linha[col] = cpf;
                            } else if (s.equalsIgnoreCase("nomePaciente")) {
                                linha[col] = orcamentoSalvo != null && orcamentoSalvo.getPaciente() != null ? orcamentoSalvo.getPaciente().getNome() : "";
                            } else if (s.equalsIgnoreCase("solicitanteOrcamento")) {
                                linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getSolicitante() : "";
                            } else if (s.equalsIgnoreCase("proprietarioOrcamento")) {
                                linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getProprietario() : "";
                            } else if (s.equalsIgnoreCase("animalOrcamento")) {
                                linha[col] = orcamentoSalvo != null && orcamentoSalvo.getPaciente() != null ? orcamentoSalvo.getPaciente().getNome() : "";
                            } else if (s.equalsIgnoreCase("foneOrcamento")) {
                                linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getFone() : "";
                            } else if (s.equalsIgnoreCase("contatoOrcamento")) {
                                linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getContato() : "";
                            } else if (s.equalsIgnoreCase("emailOrcamento")) {
                                linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getEmail() : "";
                            } else if (s.equalsIgnoreCase("validadeOrcamento")) {
                                linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getValidade() : "";
                            } else if (s.equalsIgnoreCase("observacaoOrcamento")) {
                                linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getObservacao() : "";
                            } else if (s.equalsIgnoreCase("faxFilial")) {
                                linha[col] = filial.getFax();
                            } else if (s.equalsIgnoreCase("cepFilial")) {
                                linha[col] = filial.getCep();
                            } else if (s.equalsIgnoreCase("codigoUsuarioLogado")) {
                                linha[col] = usuarioLogado.getCodigo();
                            } else if (s.equalsIgnoreCase("codigoUsuario")) {
                                linha[col] = orcamentoSalvo != null && orcamentoSalvo.getUsuario() != null ? orcamentoSalvo.getUsuario().getCodigo() : "";
                            } else if (s.equalsIgnoreCase("nomeUsuario")) {
                                linha[col] = orcamentoSalvo != null && orcamentoSalvo.getUsuario() != null ? orcamentoSalvo.getUsuario().getNome() : "";
                            } else if (s.equalsIgnoreCase("assinaturaUsuario")) {
                                linha[col] = orcamentoSalvo != null && orcamentoSalvo.getUsuario() != null ? orcamentoSalvo.getUsuario().getAssinatura() : "";
                            } else if (s.equalsIgnoreCase("foneContatoOrcamento")) {
                                linha[col] = orcamentoSalvo != null && orcamentoSalvo.getFoneContato() != null ? orcamentoSalvo.getFoneContato() : "";
                            } else if (s.equalsIgnoreCase("materialColetadoExame")) {
                                linha[col] = f.getExame().getMaterialColetadoExame();
                            } else if (s.equalsIgnoreCase("abreviaturaMaterialColetadoExame")) {
                                linha[col] = f.getExame().getAbreviaturaMaterialColetadoExame();
                            } else if (s.equalsIgnoreCase("terceirizado")) {
                                linha[col] = f.getExame().getTerceirizado();
                            } else if (s.equalsIgnoreCase("valorTotalOrcamento")) {
                                linha[col] = valorTotalOrcamento.setScale(2, arredondamentoPreco);
                            } else if (s.equalsIgnoreCase("limiteQuantificacaoExame")) {
                                linha[col] = f.getExame().getLimiteQuantificacao();
                            } else if (s.equalsIgnoreCase("valorUnitarioExame")) {
                                Integer quantidade = f.getExame().getQuantidadeExame();
                                if (quantidade > 0) {
                                    // Unit value is the exam value divided by quantity at
                                    // casasDecimais, then cut to 2 places. Example: 10.00 / 3 at 4
                                    // places HALF_UP gives 3.3333, then 3.33. A quantity of 0 or
                                    // less leaves the cell null. A null quantity throws on
                                    // unboxing.
                                    linha[col] = f.getExame().getValor().divide(new BigDecimal(quantidade), casasDecimais, arredondamentoPreco).setScale(2, arredondamentoPreco);
                                }
                            } else if (s.equalsIgnoreCase("quantidadeExameOrcamento")) {
                                linha[col] = f.getExame().getQuantidadeExame();
                            } else if (s.equalsIgnoreCase("codigoFormaPagamento")) {
                                linha[col] = formaPagamento != null ? formaPagamento.getCodigo() : "";
                            } else if (s.equalsIgnoreCase("descricaoFormaPagamento")) {
                                linha[col] = formaPagamento != null ? formaPagamento.getDescricao() : "";
                            } else if (s.equalsIgnoreCase("descricaoPrazoEntregaExame")) {
                                // Exams without a prazo get the fixed text "9090" instead of null.
                                linha[col] = null != f.getPrazoDias() ? f.getPrazoDias() : "9090";
                            }
                        }

                        // Sort key for the print. The prefix "a" puts INMETRO exams before the "z"
                        // ones, then the key orders by collected material and then by description.
                        // Example: INMETRO, material "Soro", exam "Glicose" gives "ASOROGLICOSE".
                        // A null material or description is concatenated as the text "null".
                        String tmp = (f.getExame().isInmetro() ? "a" : "z") + f.getExame().getMaterialColetadoExame() + f.getExame().getDescricao();
                        linha[modeloImpressao.findColumn("ordenarcolunainmetro")] = tmp.toUpperCase();
                        linha[modeloImpressao.findColumn("colunoisexameinmetro")] = f.getExame().isInmetro();
                        linha[modeloImpressao.findColumn("ordemadicaoexame")] = f.getOrdemAdicaoProposta();
                    }

                    modeloImpressao.addLine(linha);
                }
            }

            // The non-grouped exams are checked only when no grouped exam was INMETRO. Grouped
            // rows have already been added by this point, so they carry the flag as computed from
            // grouped exams alone. Non-grouped rows see the final value.
            if(!temExameCertificadoInmetro) {
                for(DadosExameNormalProposta exm : proposta.listaExamesNaoAgrupados) {
                    temExameCertificadoInmetro = exm.getExame().isInmetro();
                    if(temExameCertificadoInmetro)
                        break;
                }
            }

            // Same field mapping as for child exams, but with values for the non-grouped block in
            // place of group data.
            for (DadosExameNormalProposta e : proposta.listaExamesNaoAgrupados) {
                Object[] linha = new Object[modeloImpressao.getColumnCount()];

                for (String s : Impressao.CAMPOS_PROPOSTA) {
                    int col = modeloImpressao.findColumn(s);
                    if (col > -1) {
                        if (s.equalsIgnoreCase("codigoConvenio")) {
                            linha[col] = convenio.getCodigo();
                        } else if (s.equalsIgnoreCase("descricaoConvenio")) {
                            linha[col] = convenio.getRazaoSocial();
                        } else if (s.equalsIgnoreCase("quantidadeAlteracoesOrcamento")) {
                            linha[col] = contadorAlteracoes;
                        } else if (s.equalsIgnoreCase("contatoConvenio")) {
                            linha[col] = convenio.getContato();
                        } else if (s.equalsIgnoreCase("foneConvenio")) {
                            linha[col] = convenio.getTelefone();
                        } else if (s.equalsIgnoreCase("emailConvenio")) {
                            linha[col] = convenio.getEmail();
                        } else if (s.equalsIgnoreCase("cidadeConvenio")) {
                            linha[col] = convenio.getCidade();
                        } else if (s.equalsIgnoreCase("ufConvenio")) {
                            linha[col] = convenio.getUf();
                        } else if (s.equalsIgnoreCase("cnpjCpfConvenio")) {
                            linha[col] = convenio.getCnpj();
                        } else if (s.equalsIgnoreCase("dataOrcamento")) {
                            linha[col] = Funcoes.stringToDate("dd/MM/yyyy HH:mm", labelDataHora.getText());
                        } else if (s.equalsIgnoreCase("codigoOrcamento")) {
                            linha[col] = labelCodigo.getText();
                        } else if (s.equalsIgnoreCase("codigoGrupoPrincipal")) {
                            // Every non-grouped exam shares proposta.contador as its group code,
                            // so they print as one block.
                            linha[col] = proposta.contador;
                        } else if (s.equalsIgnoreCase("descricaoGrupoPrincipal")) {
                            // Non-grouped rows have no parent, so the parent description is empty,
                            // the value is zero and the row is not marked as a child.
                            linha[col] = "";
                        } else if (s.equalsIgnoreCase("valorGrupoPrincipal")) {
                            linha[col] = new BigDecimal("0");
                        } else if (s.equalsIgnoreCase("considerarComoExameFilho")) {
                            linha[col] = new Boolean(false);
                        } else if (s.equalsIgnoreCase("codigoGrupoExame")) {
                            linha[col] = e.getExame().getCodigoGrupo();
                        } else if (s.equalsIgnoreCase("descricaoGrupoExame")) {
                            linha[col] = e.getExame().getDescricaoGrupo();
                        } else if (s.equalsIgnoreCase("codigoExame")) {
                            linha[col] = e.getExame().getCodigo();
                        } else if (s.equalsIgnoreCase("descricaoExame")) {
                            linha[col] = e.getExame().getDescricao();
                        } else if (s.equalsIgnoreCase("codigoMetodologiaExame")) {
                            linha[col] = e.getExame().getCodMetodo();
                        } else if (s.equalsIgnoreCase("descricaoMetodologiaExame")) {
                            linha[col] = e.getExame().getDescMetodo();
                        } else if (s.equalsIgnoreCase("valorExame")) {
                            linha[col] = e.getExame().getValor().setScale(2, arredondamentoPreco);
                        } else if (s.equalsIgnoreCase("valorTotalExame")) {
                            linha[col] = e.getExame().getValorTotal().setScale(2, arredondamentoPreco);
                        } else if (s.equalsIgnoreCase("certificadoInmetroExame")) {
                            linha[col] = e.getExame().isInmetro();
                        } else if (s.equalsIgnoreCase("possuiExameCertificadoInmetro")) {
                            linha[col] = temExameCertificadoInmetro;
                        } else if (s.equalsIgnoreCase("valorBrutoGrupo")) {
                            // Bruto and liquido values here are totals over all non-grouped exams,
                            // repeated on each of their rows.
                            linha[col] = proposta.getValorBrutoExamesNaoAgrupados();
                        } else if (s.equalsIgnoreCase("valorLiquidoGrupo")) {
                            linha[col] = proposta.getValorLiquidoExamesNaoAgrupados();
                        } else if (s.equalsIgnoreCase("somatorioValorLiquidoGrupos")) {
                            linha[col] = proposta.getValorLiquidoTodosGrupos();
                        } else if (s.equalsIgnoreCase("somatorioValorBrutoGrupos")) {
                            linha[col] = proposta.getValorLiquidoTodosGrupos();
                        } else if (s.equalsIgnoreCase("prazoEntregaGrupoPrincipal")) {
                            // Delivery prazo for the non-grouped block is taken over all
                            // non-grouped exams together.
                            linha[col] = getMaiorPrazoEntega(proposta.getPrazoEntregaExamesNaoAgrupados());
                        } else if (s.equalsIgnoreCase("percentualDesconto")) {
                            linha[col] = desconto.getPercentual();
                        } else if (s.equalsIgnoreCase("fantasiaConvenio")) {
                            linha[col] = convenio.getFantasia();
                        } else if (s.equalsIgnoreCase("valorDesconto")) {
                            linha[col] = desconto.getValor().setScale(2, arredondamentoPreco);
                        } else if (s.equalsIgnoreCase("valorAcrescimo")) {
                            linha[col] = acrescimo.getValor().setScale(2, arredondamentoPreco);
                        } else if (s.equalsIgnoreCase("percentualAcrescimo")) {
                            linha[col] = acrescimo.getPercentual();
                        } else if (s.equalsIgnoreCase("codigoFilial")) {
                            linha[col] = filial.getCodigo();
                        } else if (s.equalsIgnoreCase("razaoSocialFilial")) {
                            linha[col] = filial.getRazaoSocial();
                        } else if (s.equalsIgnoreCase("descricaoFilial")) {
                            linha[col] = filial.getDescricao();
                        } else if (s.equalsIgnoreCase("foneFilial")) {
                            linha[col] = filial.getFone();
                        } else if (s.equalsIgnoreCase("nomeCidade")) {
                            linha[col] = filial.getCidade() != null ? filial.getCidade().getNome() : "";
                        } else if (s.equalsIgnoreCase("estadoCidade")) {
                            linha[col] = filial.getCidade() != null ? filial.getCidade().getUf() : "";
                        } else if (s.equalsIgnoreCase("cnpjFilial")) {
                            linha[col] = filial.getCnpj();
                        } else if (s.equalsIgnoreCase("enderecoFilial")) {
                            linha[col] = filial.getEndereco();
                        } else if (s.equalsIgnoreCase("complementoFilial")) {
                            linha[col] = filial.getComplemento();
                        } else if (s.equalsIgnoreCase("nomeBairro")) {
                            linha[col] = filial.getBairro() != null ? filial.getBairro().getDescricao() : "";
                        } else if (s.equalsIgnoreCase("assinaturaUsuario")) {
                            linha[col] = orcamentoSalvo != null && orcamentoSalvo.getUsuario() != null ? orcamentoSalvo.getUsuario().getAssinatura() : "";
                        } else if (s.equalsIgnoreCase("codigoUsuarioLogado")) {
                            linha[col] = usuarioLogado.getCodigo();
                        } else if (s.equalsIgnoreCase("nomeUsuarioLogado")) {
                            linha[col] = usuarioLogado.getNome();
                        } else if (s.equalsIgnoreCase("assinaturaUsuarioLogado")) {
                            linha[col] = usuarioLogado.getAssinatura();
                        } else if (s.equalsIgnoreCase("dataHoraOrcamento")) {
                            linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getDataHora() : "";
                        } else if (s.equalsIgnoreCase("codigoOrcamento")) {
                            linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getCodigo() : "";
                        } else if (s.equalsIgnoreCase("cnpjEmpresa")) {
                            String cnpj = "";
                            if (b != null && !Funcoes.objectIsNull(b.getPaciente())) {
                                cnpj = b.getPaciente().getCNPJ();
                            }
                            linha[col] = cnpj;
                        } else if (s.equalsIgnoreCase("cpfPaciente")) {
                            String cpf = "";
                            if (b != null && !Funcoes.objectIsNull(b.getPaciente())) {
                                cpf = b.getPaciente().getCpf();
                            }
                            linha[col] = cpf;
                        } else if (s.equalsIgnoreCase("codigoPaciente")) {
                            linha[col] = orcamentoSalvo != null && orcamentoSalvo.getPaciente() != null ? orcamentoSalvo.getPaciente().getCodigo().intValue() : 0;
                        } else if (s.equalsIgnoreCase("nomePaciente")) {
                            linha[col] = orcamentoSalvo != null && orcamentoSalvo.getPaciente() != null ? orcamentoSalvo.getPaciente().getNome() : "";
                        } else if (s.equalsIgnoreCase("solicitanteOrcamento")) {
                            linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getSolicitante() : "";
                        } else if (s.equalsIgnoreCase("proprietarioOrcamento")) {
                            linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getProprietario() : "";
                        } else if (s.equalsIgnoreCase("animalOrcamento")) {
                            linha[col] = orcamentoSalvo != null && orcamentoSalvo.getPaciente() != null ? orcamentoSalvo.getPaciente().getNome() : "";
                        } else if (s.equalsIgnoreCase("foneOrcamento")) {
                            linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getFone() : "";
                        } else if (s.equalsIgnoreCase("contatoOrcamento")) {
                            linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getContato() : "";
                        } else if (s.equalsIgnoreCase("emailOrcamento")) {
                            linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getEmail() : "";
                        } else if (s.equalsIgnoreCase("validadeOrcamento")) {
                            linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getValidade() : "";
                        } else if (s.equalsIgnoreCase("observacaoOrcamento")) {
                            linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getObservacao() : "";
                        } else if (s.equalsIgnoreCase("faxFilial")) {
                            linha[col] = filial.getFax();
                        } else if (s.equalsIgnoreCase("valorTotalOrcamento")) {
                            linha[col] = valorTotalOrcamento.setScale(2, arredondamentoPreco);
                        } else if (s.equalsIgnoreCase("cepFilial")) {
                            linha[col] = filial.getCep();
                        } else if (s.equalsIgnoreCase("codigoUsuario")) {
                            linha[col] = orcamentoSalvo != null && orcamentoSalvo.getUsuario() != null ? orcamentoSalvo.getUsuario().getCodigo() : "";
                        } else if (s.equalsIgnoreCase("nomeUsuario")) {
                            linha[col] = orcamentoSalvo != null && orcamentoSalvo.getUsuario() != null ? orcamentoSalvo.getUsuario().getNome() : "";
                        } else if (s.equalsIgnoreCase("assinaturaUsuario")) {
                            linha[col] = orcamentoSalvo != null && orcamentoSalvo.getUsuario() != null ? orcamentoSalvo.getUsuario().getAssinatura() : "";
                        } else if (s.equalsIgnoreCase("foneContatoOrcamento")) {
                            linha[col] = orcamentoSalvo != null ? orcamentoSalvo.getFoneContato() : "";
                        } else if (s.equalsIgnoreCase("materialColetadoExame")) {
                            linha[col] = e.getExame().getMaterialColetadoExame();
                        } else if (s.equalsIgnoreCase("abreviaturaMaterialColetadoExame")) {
                            linha[col] = e.getExame().getAbreviaturaMaterialColetadoExame();
                        } else if (s.equalsIgnoreCase("terceirizado")) {
                            linha[col] = e.getExame().getTerceirizado();
                        } else if (s.equalsIgnoreCase("limiteQuantificacaoExame")) {
                            linha[col] = e.getExame().getLimiteQuantificacao();
                        } else if (s.equalsIgnoreCase("valorUnitarioExame")) {
                            Integer quantidade = e.getExame().getQuantidadeExame();
                            if (quantidade > 0) {
                                linha[col] = e.getExame().getValor().divide(new BigDecimal(quantidade), casasDecimais, arredondamentoPreco).setScale(2, arredondamentoPreco);
                            }
                        } else if (s.equalsIgnoreCase("quantidadeExameOrcamento")) {
                            linha[col] = e.getExame().getQuantidadeExame();
                        } else if (s.equalsIgnoreCase("codigoFormaPagamento")) {
                            linha[col] = formaPagamento != null ? formaPagamento.getCodigo() : "";
                        } else if (s.equalsIgnoreCase("descricaoFormaPagamento")) {
                            linha[col] = formaPagamento != null ? formaPagamento.getDescricao() : "";
                        } else if (s.equalsIgnoreCase("descricaoPrazoEntregaExame")) {
                            linha[col] = null != e.getPrazoDias() ? e.getPrazoDias() : "9090";
                        }
                    }

                    String tmp = (e.getExame().isInmetro() ? "a" : "z") + e.getExame().getMaterialColetadoExame() + e.getExame().getDescricao();
                    linha[modeloImpressao.findColumn("ordenarcolunainmetro")] = tmp.toUpperCase();
                    linha[modeloImpressao.findColumn("colunoisexameinmetro")] = e.getExame().isInmetro();
                    linha[modeloImpressao.findColumn("ordemadicaoexame")] = e.getOrdemAdicaoProposta();
                }
                modeloImpressao.addLine(linha);
            }

            // Rows are handed to ordenarColunaProposta with the INMETRO flag column and the
            // addition-order column. Callers get the model in that order, not in the order rows
            // were added above.
            ordenarColunaProposta(modeloImpressao.findColumn("colunoisexameinmetro"), modeloImpressao.findColumn("ordemadicaoexame"), modeloImpressao);
            return modeloImpressao;
        } else {
            Funcoes.mensagem(this, "Modelo de proposta não definido.", JOptionPane.INFORMATION_MESSAGE);
        }
        // Reached only when the layout check failed and the message was shown.
        return null;
    }


    /**
     * Rewrites the rows in place: Inmetro rows first, then the others, each group sorted by
     * colOrdem.
     */
    public void ordenarColunaProposta(int colInmetro, int colOrdem, ModeloGridTable modeloImpressao) {
        ArrayList<Object[]> linhas = new ArrayList<>();
        ArrayList<Object[]> linhasInmetro = new ArrayList<>();
        for (int i = 0; i < modeloImpressao.getRowCount(); i++) {
            Object[] modeloLinha = modeloImpressao.getLineValue(i);
            // Every row must hold a Boolean in colInmetro, since unboxing null throws.
            if ((boolean) modeloLinha[colInmetro]) {
                linhasInmetro.add(modeloLinha);
            } else {
                linhas.add(modeloLinha);
            }
        }
        Collections.sort(linhas, new Comparador(colOrdem, 1, false));
        Collections.sort(linhasInmetro, new Comparador(colOrdem, 1, false));

        linhasInmetro.addAll(linhas);

        // The same row arrays are put back into the model's own list, not into a copy.
        modeloImpressao.getLinhas().clear();

        for (int i = 0; i < linhasInmetro.size(); i++) {
            modeloImpressao.getLinhas().add(linhasInmetro.get(i));
        }
    }



    private void getPrazoEntregaExamePai(ExameMatColetaVO examePai) {
        StringBuilder buf = new StringBuilder();
        buf.append(" SELECT prz_dias as dias ");
        buf.append("   FROM prazoentrega ");
        buf.append("  WHERE fil_codigo = ").append(examePai.getFilial().getCodigo());
        buf.append("    AND prz_codigo = ").append(examePai.getPrazoEntrega().getCodigo());
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // If no prazoentrega row matches, the field keeps whatever value it already had.
            if (rs.next()) {
                prazoEntregaExame = rs.getInt("dias");
            }

        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar o prazo de entrega do exame.\n" + e.getMessage(), e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st);
        }
    }


    /**
     * Keeps a running maximum in the field. For example, with the field at 3, passing 5 returns 5
     * and a later 2 still returns 5.
     */
    private Object getMaiorPrazoEntega(int prazoEntrega) {
        if (prazoEntrega > prazoEntregaExame) {
            this.prazoEntregaExame = prazoEntrega;
        }
        return prazoEntregaExame;
    }


    private ArrayList<DadosExames> getAgrupamentoExames(ExameMatColetaVO examePai, DadosConvenios convenio, Integer codigoMetodologia) throws SQLException {

        Statement st = Conexao.getStatement();
        ResultSet rs;

        StringBuilder buf = new StringBuilder();
        buf.append(" SELECT a.exa_kodigo as exame ");
        buf.append("       ,a.mco_kodigo as material ");
        buf.append("       ,c.aec_calcularpacote as calcularpacote ");
        buf.append("   FROM exameagrupaexameconvenio a ");
        buf.append("   LEFT JOIN agrupaexameconvenio c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo and a.aec_tipo = c.aec_tipo ");
        buf.append("   JOIN exames b on a.fil_codigo = b.fil_codigo and a.exa_kodigo = b.exa_codigo ");
        buf.append("  WHERE a.fil_codigo = ").append(examePai.getFilial().getCodigo());
        buf.append("    AND a.exa_codigo = ? ");
        buf.append("    AND a.mco_codigo = ").append(examePai.getMaterial().getCodigo());
        buf.append("    AND a.con_codigo = ").append(convenio.getCodigo());
        buf.append("    AND a.aec_tipo = '").append("R").append("' ");

        // TYPE_SCROLL_INSENSITIVE is what allows the later beforeFirst() call. A forward-only
        // result set would not allow rewinding.
        PreparedStatement ps = st.getConnection().prepareStatement(buf.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        ps.setString(1, String.valueOf(examePai.getExame().getCodigo()));
        rs = ps.executeQuery();

        // Sem agrupamento para o convênio: busca os agrupamentos que ignoram o convênio
        if (!rs.next()) {
            buf.setLength(0);
            buf.append(" SELECT a.exa_kodigo as exame ");
            buf.append("       ,a.mco_kodigo as material ");
            buf.append("       ,c.aec_calcularpacote as calcularpacote ");
            buf.append("   FROM exameagrupaexameconvenio a ");
            buf.append("   LEFT JOIN agrupaexameconvenio c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo and a.aec_tipo = c.aec_tipo ");
            buf.append("   LEFT JOIN exames b on a.fil_codigo = b.fil_codigo and a.exa_kodigo = b.exa_codigo ");
            buf.append("  WHERE a.fil_codigo = ").append(examePai.getFilial().getCodigo());
            buf.append("    AND a.exa_codigo = ? ");
            buf.append("    AND a.mco_codigo = ").append(examePai.getMaterial().getCodigo());
            buf.append("    AND a.aec_tipo = '").append("R").append("' ");
            // The fallback query drops the convênio filter and keeps only rows flagged to ignore
            // the convênio. Its LEFT JOIN on exames also keeps children with no matching exames
            // row, unlike the first query.
            buf.append("    AND c.aec_ignorarconvenio ");
            rs.close();
            ps.close();
            ps = st.getConnection().prepareStatement(buf.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ps.setString(1, String.valueOf(examePai.getExame().getCodigo()));
            rs = ps.executeQuery();
        } else {
            // The probe at the if above consumed the first row, so rewind to read it again in the
            // loop. This needs the scrollable result set requested when preparing the statement.
            rs.beforeFirst();
        }

        ArrayList<DadosExames> listaExames = new ArrayList<>();
        DadosMaterial material;
        DadosExames exame;
        while (rs.next()) {
            try {
                material = ExameUtil.getDadosMaterial(examePai.getFilial().getCodigo().toString(), rs.getInt("material"));
                exame = ExameUtil.getDadosExame(examePai.getFilial().getCodigo().toString(), rs.getString("exame"), material);
                // codigoMetodologia must not be null. Its text form is parsed back to an int for
                // the price calculation.
                exame.setCodMetodo(codigoMetodologia.toString());
                exame.setCalcularPacoteAgrupamento(rs.getBoolean("calcularpacote"));

                ExameUtil.calculaPrecoExame(examePai.getFilial().getCodigo().toString(), exame, material, convenio, checkValor.isSelected(), false, true, null, null,  Integer.parseInt(exame.getCodMetodo()), exame.getQuantidadeExame());


                listaExames.add(exame);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, "Não foi possível buscar os dados dos exames filhos.\n" + e.getMessage(), e.getStackTrace());
                // Any failing child discards the whole list. The caller then gets the same null as
                // when there are no children.
                return null;
            }
        }
        rs.close();
        ps.close();
        Conexao.fecharStatement(st);

        // An empty result is reported as null, not as an empty list.
        if (listaExames.size() == 0)
            return null;

        return listaExames;
    }


	// Imprime o orçamento com o layout padrão ou com o layout do item de menu escolhido
	private void imprimir(boolean usarPadrao, ItemMenuImpressao item) {
		// Validation runs first. On failure, nothing is saved or printed.
		if (!validaCampos(true)) {
			return;
		}

		// This default, one past the fixed columns, remains only when the dialog returns OK
		// without a selection. With a single convenio, the first column after the fixed ones is
		// used.
		int posicaoConvenio = QTDE_COLUNAS_FIXAS + 1;
		boolean ok = true;

		// Se há mais de um convênio, pede para escolher qual imprimir
		if (modelo.getColumnCount() > QTDE_COLUNAS_FIXAS + 1) {
			NovoEscolheConvenio ec = new NovoEscolheConvenio((JFrame)getTopLevelAncestor(), "Selecionando convênio");
			ec.setConvenios(colunasConvenios);
			ec.setTipo(NovoEscolheConvenio.TIPO_IMPRIMIR);
			ec.setVisible(true);
			ok = ec.getOK();

			if (ok && ec.getPosicaoSelecionada() > -1) {
				// A selected index of 0 maps to column QTDE_COLUNAS_FIXAS. Subtracting
				// QTDE_COLUNAS_FIXAS again at the colunasConvenios lookup turns the column back
				// into the same array index.
				posicaoConvenio = ec.getPosicaoSelecionada() + QTDE_COLUNAS_FIXAS;
			}
		} else {
			posicaoConvenio = QTDE_COLUNAS_FIXAS;
		}

		// Cancelling the convenio dialog returns before saving, so nothing is written.
		if (!ok) {
			return;
		}

		try {
			// Grava o orçamento antes de imprimir
			if (!orcamentoAprovadoAux) {
				// Saving happens before any print data is read. It runs only when the budget is
				// not marked approved and the save button is showing.
				if (buttonSalvar.isVisible()) {
					salvar(true, true, true, false, false);
				}
			}

			// Three helper columns are appended after the report fields. Of them, only
			// "ordenarcolunainmetro" is filled here, with the sort key.
			ModeloGridTable modeloImpressao = new ModeloGridTable(ArraysUtil.concatenar(Impressao.CAMPOS_ORCAMENTO, new String[] {"ordenarcolunainmetro", "colunoisexameinmetro", "ordemadicaoexame"}));
			FilialBean filial = (FilialBean) new FilialService().get(Variaveis.filialPadrao);
			LayoutBean layout = (LayoutBean) new LayoutService().get(Variaveis.filialPadrao, usarPadrao ? String.valueOf(ParametrosGerais.getLayCodigo()) : String.valueOf(item.getLayoutVO().getCodigo()));

			// Desconto and acréscimo are read from the chosen convenio column of their summary
			// rows. When a row is missing, the freshly built default objects are used.
			int pos = pesquisaPosicaoLinha("Desconto");
			RetornoDesconto desconto = new RetornoDesconto(7);

			if (pos > -1) {
				desconto = (RetornoDesconto)modelo.getValueAt(pos, posicaoConvenio);
			}

			pos = pesquisaPosicaoLinha("Acréscimo");
			RetornoAcrescimo acrescimo = new RetornoAcrescimo();

			if (pos > -1) {
				acrescimo = (RetornoAcrescimo)modelo.getValueAt(pos, posicaoConvenio);
			}

			// Exam rows are those above the Total row, and the loops bounded by pos skip the
			// summary rows. If there is no Total row, pos is -1 and those loops run zero times,
			// while the sum below still scans every row.
			pos = pesquisaPosicaoLinha("Total");
			StringBuilder referencias = new StringBuilder();

			// Each distinct methodology reference is collected once, preceded by a newline.
			// Duplicates are detected with indexOf, so a reference that is a substring of one
			// already collected is also skipped.
			for (int i = 0; i < modelo.getRowCount() && i < pos; i++) {
				// The exam object is read from the column index equal to getColumnCount(), one
				// past the last counted column.
				ExameMatColetaVO exame = (ExameMatColetaVO)modelo.getValueAt(i, modelo.getColumnCount());

				if (exame != null && exame.getMetodologia() != null && !Funcoes.textoVazio(exame.getMetodologia().getReferencia()) && referencias.indexOf(exame.getMetodologia().getReferencia()) < 0) {
					referencias.append("\n").append(exame.getMetodologia().getReferencia());
				}
			}

			// Recupera o total de alterações do orçamento
			getQtdeAlteracoesOrcamento();
			BigDecimal valorTotal = BigDecimal.ZERO;

			// This sum covers every row, not only those above Total. It counts only cells holding
			// ObjetoTotalExame whose text is not "Não permitido". A decimal comma becomes a point,
			// so "12,50" adds 12.50.
			for (int i = 0; i < modelo.getRowCount(); i++) {
				String total = modelo.getValueAt(i, posicaoConvenio).toString();

				if ((modelo.getValueAt(i, posicaoConvenio) instanceof ObjetoTotalExame) && !total.equals("Não permitido")) {
					valorTotal = valorTotal.add(new BigDecimal(total.contains(",") ? total.replace(",", ".") : total));
				}
			}

			boolean temExameCertificadoInmetro = false;

			// The loop stops at the first Inmetro exam, so the flag is true if any exam row above
			// Total is certified. A null row keeps the previous value.
			for (int i = 0; i < modelo.getRowCount() && i < pos; i++) {
				ExameMatColetaVO exame = (ExameMatColetaVO)modelo.getValueAt(i, modelo.getColumnCount());

				// Verifica se o exame é certificado pelo inmetro
				if (null != exame) {
					temExameCertificadoInmetro = exame.getExame().isInmetro();
				}

				if (temExameCertificadoInmetro) {
					break;
				}
			}

			// Valor total do orçamento
			BigDecimal valorTotalOrcamento = BigDecimal.ZERO;

			for (int i = 0; i < modelo.getRowCount() && i < pos; i++) {
				ExameMatColetaVO exame = (ExameMatColetaVO)modelo.getValueAt(i, modelo.getColumnCount());
				DadosConvenios convenio = colunasConvenios[posicaoConvenio - QTDE_COLUNAS_FIXAS];

				// Recupera informações de Arredondamento
				int casasDecimais = ParametrosGerais.getCasasPrecoExame();
				RoundingMode arredondamentoPreco = ParametrosGerais.getArredondamentoPrecoExame();

				// A convenio flagged to use its own decimals overrides the general price precision
				// and rounding for every value rounded in this row.
				if (!Funcoes.objectIsNull(convenio) && convenio.getConvenioUtilizarCasasDecimais()) {
					casasDecimais = convenio.getConvenioCasasPrecoExame();
					arredondamentoPreco = convenio.getConvenioTipoArredondamentoPrecoRoundingMode();
				}

				// recuperando o Bean do usuario
				UsuarioBean usuarioBean = (UsuarioBean) new evtevex.service.configuracao.UsuarioService().get(labelUsuario.getText());
				// recuperando o Bean do usuario logado
				UsuarioBean usuarioLogado = (UsuarioBean) new evtevex.service.configuracao.UsuarioService().get(Variaveis.login);
				// Monta a forma de pagamento quando o código informado é numérico
				FormaPagamentoVO formaPagamentoVO = null;
				if(!Funcoes.textoVazio(textFormaPagamento) && Funcoes.isNumeric(textFormaPagamento.getText())){
					formaPagamentoVO = new FormaPagamentoVO();
					formaPagamentoVO.setCodigo(Integer.parseInt(textFormaPagamento.getText()));
					formaPagamentoVO.setDescricao(labelDescFormaPagamento.getText());
				}

				OrcamentoBean b = null;

				int contadorAlteracoes = 0;
				try {
					// If loading the bean fails, the message is shown and the loop goes on with b
					// null, so the taxes stay empty and the alteration count stays zero.
					b = (OrcamentoBean) getBeanPreenchido(false);
					contadorAlteracoes = new OrcamentoService().contadorAlteracoes(b);
				} catch (Exception e) {
					ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados do orçamento.\n" + e.getMessage(), e.getStackTrace());
				}

				StringBuilder bufTaxas = new StringBuilder("");
				BigDecimal totalTaxas = new BigDecimal("0");

				// Pega Taxas
				if (b != null) {
					for (OrcamentoTaxaBean ot : b.getTaxas()) {
						// Each tax passes through doubleValue, so the BigDecimal carries the exact
						// binary value of the double. A tax of 0.1 adds
						// 0.1000000000000000055511151231257827021181583404541015625.
						totalTaxas = totalTaxas.add(new BigDecimal(ot.getValor().doubleValue()));
						if (bufTaxas.length() > 0) {
							bufTaxas.append(",");
						}
						bufTaxas.append(ot.getTaxa().getDescricao());
					}

					// Separators are placed only between items, so a trailing comma here can come
					// only from the last tax description itself.
					if (bufTaxas.toString().trim().endsWith(",")) {
						bufTaxas = new StringBuilder(bufTaxas.substring(0, bufTaxas.length() - 1));
					}
				}

				Object[] linha = new Object[modeloImpressao.getColumnCount()];

				for (String s : Impressao.CAMPOS_ORCAMENTO) {
					int col = modeloImpressao.findColumn(s);

					if (col > -1) {
						// Os campos de desconto e acréscimo usam o arredondamento do preço
						if (s.equalsIgnoreCase("descricoesTaxas")) {
							linha[col] = bufTaxas.toString();
						} else if (s.equalsIgnoreCase("totalTaxas")) {
							linha[col] = totalTaxas;
						} else if (s.equalsIgnoreCase("valorDesconto")) {
							// When the discount text is numeric, its value is printed at two
							// places. Otherwise the object itself goes to the report, or "0" when
							// it is null.
							linha[col] = desconto != null && Funcoes.isNumeric(desconto.toString()) ? desconto.getValor().setScale(2, arredondamentoPreco) : (desconto == null ? "0" : desconto);
						} else if (s.equalsIgnoreCase("percentualDesconto")) {
							linha[col] = desconto != null && Funcoes.isNumeric(desconto.toString()) ? desconto.getPercentual() : (desconto == null ? "0" : desconto);
						} else if (s.equalsIgnoreCase("codigoExame")) {
							linha[col] = exame.getExame().getCodigo();
						} else if (s.equalsIgnoreCase("certificadoInmetroExame")) {
							linha[col] = exame.getExame().isInmetro();
						} else if (s.equalsIgnoreCase("possuiExameCertificadoInmetro")) {
							linha[col] = temExameCertificadoInmetro;
						} else if (s.equalsIgnoreCase("descricaoExame")) {
							linha[col] = exame.getExame().getDescricao();
						} else if (s.equalsIgnoreCase("quantidadeAlteracoesOrcamento")) {
							linha[col] = contadorAlteracoes;
						} else if (s.equalsIgnoreCase("materialColetadoExame")) {
							linha[col] = exame.getMaterial().getDescricao();
						} else if (s.equalsIgnoreCase("abreviaturaMaterialColetadoExame")) {
							linha[col] = exame.getMaterial().getAbreviatura();
						} else if (s.equalsIgnoreCase("precoExame")) {
							// This cast, and the one that decides whether the row is printed,
							// require every exam row above Total to hold an ObjetoTotalExame in
							// the chosen column. Otherwise the outer catch ends the print.
							ObjetoTotalExame objetoTotalExame = (ObjetoTotalExame)modelo.getValueAt(i, posicaoConvenio);
							linha[col] = objetoTotalExame.getValorTotal().setScale(2, arredondamentoPreco);
						} else if (s.equalsIgnoreCase("fantasiaConvenio")) {
							linha[col] = convenio.getFantasia();
						} else if (s.equalsIgnoreCase("codigoConvenio")) {
							linha[col] = convenio.getCodigo();
						} else if (s.equalsIgnoreCase("cnpjCpfConvenio")) {
							linha[col] = convenio.getCnpj();
						} else if (s.equalsIgnoreCase("codigoFilial")) {
							linha[col] = filial.getCodigo();
						} else if (s.equalsIgnoreCase("razaoSocialFilial")) {
							linha[col] = filial.getRazaoSocial();
						} else if (s.equalsIgnoreCase("descricaoFilial")) {
							linha[col] = filial.getDescricao();
						} else if (s.equalsIgnoreCase("foneFilial")) {
							linha[col] = filial.getFone();
						} else if (s.equalsIgnoreCase("nomeCidade")) {
							linha[col] = filial.getCidade() != null ? filial.getCidade().getNome() : "";
						} else if (s.equalsIgnoreCase("estadoCidade")) {
							linha[col] = filial.getCidade() != null ? filial.getCidade().getUf() : "";
						} else if (s.equalsIgnoreCase("cnpjFilial")) {
							linha[col] = filial.getCnpj();
						} else if (s.equalsIgnoreCase("enderecoFilial")) {
							linha[col] = filial.getEndereco();
						} else if (s.equalsIgnoreCase("complementoFilial")) {
							linha[col] = filial.getComplemento();
						} else if (s.equalsIgnoreCase("nomeBairro")) {
							linha[col] = filial.getBairro() != null ? filial.getBairro().getDescricao() : "";
						} else if (s.equalsIgnoreCase("faxFilial")) {
							linha[col] = filial.getFax();
						} else if (s.equalsIgnoreCase("cepFilial")) {
							linha[col] = filial.getCep();
						} else if (s.equalsIgnoreCase("codigoUsuario")) {
							linha[col] = usuarioBean != null ? usuarioBean.getCodigo() : Variaveis.login;
						} else if (s.equalsIgnoreCase("nomeUsuario")) {
							linha[col] = usuarioBean != null ? usuarioBean.getNome() : Variaveis.nomeUsuario;
						} else if (s.equalsIgnoreCase("assinaturaUsuario")) {
							linha[col] = usuarioBean != null ? usuarioBean.getAssinatura() : Variaveis.nomeUsuario;
						} else if (s.equalsIgnoreCase("codigoUsuarioLogado")) {
							linha[col] = usuarioLogado != null ? usuarioLogado.getCodigo() : Variaveis.login;
						} else if (s.equalsIgnoreCase("nomeUsuarioLogado")) {
							linha[col] = usuarioLogado != null ? usuarioLogado.getNome() : Variaveis.nomeUsuario;
						} else if (s.equalsIgnoreCase("assinaturaUsuarioLogado")) {
							linha[col] = usuarioLogado != null ? usuarioLogado.getAssinatura() : Variaveis.nomeUsuario;
						} else if (s.equalsIgnoreCase("dataHoraOrcamento")) {
							linha[col] = Funcoes.stringToDate("dd/MM/yyyy HH:mm", labelDataHora.getText());
						} else if (s.equalsIgnoreCase("codigoOrcamento")) {
							linha[col] = Funcoes.isNumeric(labelCodigo.getText()) ? Integer.parseInt(labelCodigo.getText()) : 0;
						} else if (s.equalsIgnoreCase("codigoPaciente")) {
							// The patient code and name are printed only when the code is numeric
							// and the name label is not "Não cadastrado". Otherwise both are
							// empty.
							linha[col] = Funcoes.isNumeric(textCodigoPaciente.getText()) && !labelNomePaciente.getText().equalsIgnoreCase("Não cadastrado") ? textCodigoPaciente.getText() : "";
						} else if (s.equalsIgnoreCase("cpfPaciente")) {
							String cpf = "";
							if(!Funcoes.objectIsNull(b.getPaciente())){
								cpf = b.getPaciente().getCpf();
							}
							linha[col] = cpf;
						} else if (s.equalsIgnoreCase("cnpjEmpresa")) {
							String cnpj = "";
							if(!Funcoes.objectIsNull(b.getPaciente())){
								cnpj = b.getPaciente().getCNPJ();
							}
							linha[col] = cnpj;
						} else if (s.equalsIgnoreCase("nomePaciente")) {
							linha[col] = Funcoes.isNumeric(textCodigoPaciente.getText()) && !labelNomePaciente.getText().equalsIgnoreCase("Não cadastrado") ? labelNomePaciente.getText() : "";
						} else if (s.equalsIgnoreCase("solicitanteOrcamento")) {
							linha[col] = textSolicitante.getText();
						} else if (s.equalsIgnoreCase("proprietarioOrcamento")) {
							linha[col] = textProprietario.getText();
						} else if (s.equalsIgnoreCase("animalOrcamento")) {
							linha[col] = textSolicitante.getText();
						} else if (s.equalsIgnoreCase("foneOrcamento")) {
							linha[col] = textFone.getText();
						} else if (s.equalsIgnoreCase("contatoOrcamento")) {
							linha[col] = textContato.getText();
						} else if (s.equalsIgnoreCase("foneContatoOrcamento")) {
							linha[col] = textFoneContato.getText();
						} else if (s.equalsIgnoreCase("emailOrcamento")) {
							linha[col] = textEmail.getText();
						} else if (s.equalsIgnoreCase("validadeOrcamento")) {
							linha[col] = textValidade.getText();
						} else if (s.equalsIgnoreCase("observacaoOrcamento")) {
							linha[col] = textObservacao.getText();
						} else if (s.equalsIgnoreCase("codigoPrazoEntregaExame")) {
							linha[col] = exame.getPrazoEntrega() != null ? exame.getPrazoEntrega().getCodigo() : "9090";
						} else if (s.equalsIgnoreCase("descricaoPrazoEntregaExame")) {
							linha[col] = exame.getPrazoEntrega() != null  ? exame.getPrazoEntrega().getDescricao() : "9090";
						} else if (s.equalsIgnoreCase("referenciaExame")) {
							linha[col] = exame.getMetodologia().getReferencia();
						} else if(s.equalsIgnoreCase("limiteQuantificacaoExame")){
							linha[col] = exame.getLimiteQuantificacao();
						} else if (s.equalsIgnoreCase("referenciasExames")) {
							linha[col] = referencias.toString();
						} else if (s.equalsIgnoreCase("ambExame")) {
							linha[col] = getCodigoAMBConvenio(filial.getCodigo().toString(), String.valueOf(convenio.getCodigo()), exame.getExame().getCodigo(), exame.getMaterial().getCodigo().toString(), exame.getMetodologia().getCodigo());
						} else if (s.equalsIgnoreCase("valorAcrescimo")) {
							linha[col] = acrescimo != null && Funcoes.isNumeric(acrescimo.toString()) ? (acrescimo.getValor().setScale(2, arredondamentoPreco)) : (acrescimo == null ? "0" : acrescimo.toString());
						} else if (s.equalsIgnoreCase("percentualAcrescimo")) {
							linha[col] = acrescimo != null && Funcoes.isNumeric(acrescimo.toString()) ? acrescimo.getPercentual() : (acrescimo == null ? "0" : acrescimo.toString());
						} else if (s.equalsIgnoreCase("valorDescontoExame")) {
							if (modelo.getValueAt(i, posicaoConvenio) instanceof ObjetoTotalExame) {
								linha[col] = ((ObjetoTotalExame)modelo.getValueAt(i, posicaoConvenio)).getValorDesconto().setScale(2, arredondamentoPreco);
							} else {
								linha[col] = "";
							}
						} else if (s.equalsIgnoreCase("valorAcrescimoExame")) {
							if (modelo.getValueAt(i, posicaoConvenio) instanceof ObjetoTotalExame) {
								linha[col] = ((ObjetoTotalExame)modelo.getValueAt(i, posicaoConvenio)).getValorAcrescimo().setScale(2, arredondamentoPreco);
							} else {
								linha[col] = "";
							}
						} else if (s.equalsIgnoreCase("terceirizado")) {
							ExameTerceirizadoBean exameTerceirizadoBean = new ExameTerceirizadoBean();
							exameTerceirizadoBean.setFilialCodigo(filial != null && filial.getCodigo() != null ? filial.getCodigo().toString() : "");
							exameTerceirizadoBean.setExameCodigo(exame != null && exame.getExame() != null && exame.getExame().getCodigo() != null ? exame.getExame().getCodigo() : "");
							exameTerceirizadoBean.setMaterialColetado(exame != null && exame.getMaterial() != null ? exame.getMaterial().getCodigo().toString() : "");
							exameTerceirizadoBean.setMetodologia(exame != null && exame.getMetodologia() != null && exame.getMetodologia().getCodigo() != null ? exame.getMetodologia().getCodigo().toString() : "");
							linha[col] = new OrcamentoService().consultaTerceirizazao(exameTerceirizadoBean);
						} else if (s.equalsIgnoreCase("valorUnitarioExame") && Variaveis.tipoFilialPadrao.equals("A")) {
							BigDecimal valor = BigDecimal.ZERO;
							// A non-numeric total such as "Não permitido" leaves the unit value at
							// zero.
							if (Funcoes.isNumeric(modelo.getValueAt(i, posicaoConvenio).toString().replaceAll("\\,", "."))) {
								valor = new BigDecimal(modelo.getValueAt(i, posicaoConvenio).toString().replaceAll("\\,", "."));
							}

							Integer quantidade = Integer.valueOf(modelo.getValueAt(i, 4).toString());
							if( quantidade > 0 ) {
								// The unit price is the column total divided by the quantity in
								// column 4, first at the price precision and then at two places.
								// For example, 30,00 over 4 gives 7.50. With a quantity of zero or
								// less the cell stays null.
								linha[col] = valor.divide(new BigDecimal(quantidade), casasDecimais, arredondamentoPreco).setScale(2, arredondamentoPreco);
							}

						} else if (s.equalsIgnoreCase("quantidadeExameOrcamento") && Variaveis.tipoFilialPadrao.equals("A")) {
							linha[col] = Integer.valueOf(modelo.getValueAt(i, 4).toString());
						} else if(s.equalsIgnoreCase("codigoFormaPagamento")){
							linha[col] = formaPagamentoVO != null ? formaPagamentoVO.getCodigo() : "";
						} else if(s.equalsIgnoreCase("descricaoFormaPagamento")){
							linha[col] = formaPagamentoVO != null ? formaPagamentoVO.getDescricao() : "";
						} else if(s.equalsIgnoreCase("codigoMetodologiaExame")){
							linha[col] = exame.getMetodologia().getCodigo();
						} else if(s.equalsIgnoreCase("descricaoMetodologiaExame")){
							linha[col] = exame.getMetodologia().getDescricao();
						} else if(s.equalsIgnoreCase("celularPaciente")) {
							linha[col] = textFone.getText();
						} else if(s.equalsIgnoreCase("passaportePaciente")) {
							String passaporte = "";
							if(!Funcoes.objectIsNull(b.getPaciente())){
								passaporte = b.getPaciente().getPassaporte();
							}
							linha[col] = passaporte;
						}
					}

				}

				// The order total is computed only while it is still zero, so in practice on the
				// first exam row, and every later row reuses it. It starts from the sum of exam
				// totals raised to the convenio's minimum, adds the acréscimo, subtracts the
				// desconto, and is raised to the minimum again. Example: minimum 50, exams 40,
				// acréscimo 5, desconto 10 gives 50 + 5 - 10 = 45, which is raised back to 50.
				if (valorTotal != null && valorTotalOrcamento.doubleValue() == 0) {
					BigDecimal valorMinimo = new BigDecimal(convenio.getValorAdicionalMinimoRequisicao());

					if (valorTotal.doubleValue() < valorMinimo.doubleValue()) {
						valorTotalOrcamento = valorMinimo;
					} else {
						valorTotalOrcamento = valorTotal;
					}

					if (acrescimo != null) {
						valorTotalOrcamento = valorTotalOrcamento.add(acrescimo.getValor());
					}

					if (desconto != null) {
						valorTotalOrcamento = valorTotalOrcamento.subtract(desconto.getValor());
					}

					if (valorTotalOrcamento.doubleValue() < valorMinimo.doubleValue()) {
						valorTotalOrcamento = valorMinimo;
					}
				}

				// Exames não permitidos não entram no relatório
				if (!((ObjetoTotalExame)modelo.getValueAt(i, posicaoConvenio)).getNaoPermitido()) {
					int posicao = modeloImpressao.findColumn("valorTotalOrcamento");
					linha[posicao] = valorTotalOrcamento.setScale(2, arredondamentoPreco);

					// The key puts Inmetro-certified exams ("a") ahead of the others ("z") and
					// keeps grid order inside each group by row index. Compared as text, "a10"
					// precedes "a2", so from ten rows on the order inside a group follows the text
					// of the index.
					String tmp = (exame.getExame().isInmetro() ? "a" : "z") + i;
					linha[modeloImpressao.findColumn("ordenarcolunainmetro")] = tmp;

					// Adiciona a linha
					modeloImpressao.addLine(linha);
				}
			}

			// Printing runs only when a layout exists and its budget template is not empty.
			// Sorting by the Inmetro key happens only in that case.
			if (layout != null && (layout == null || !Funcoes.textoVazio(layout.getOrcamento()))) {
				modeloImpressao.ordenarColunas(modeloImpressao.findColumn("ordenarcolunainmetro"));

				String xml = layout.getOrcamento();
				// The generator uses the general price precision and rounding, not the convenio's.
				Gerador gerador = new Gerador(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
				gerador.setPreVisualizar(true);
				gerador.executar(xml, modeloImpressao);
			} else {
				Funcoes.mensagem(this, "Modelo de orçamento não definido", Funcoes.MENSAGEM_ERRO);
			}
		} catch (Exception e) {
			// Any parse or cast failure while building rows ends here, and no report is shown.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Orcamento: 1183");
		}
	}


    /**
     * Retorna o código AMB do exame na tabela de preço do convênio.
     *
     * @param filial
     * @param codigoConvenio
     * @param codigoExame
     * @param codigoMaterial
     * @param codigoMetodologia
     * @return código AMB, ou vazio se não encontrado
     */
    private String getCodigoAMBConvenio(String filial, String codigoConvenio, String codigoExame, String codigoMaterial, Integer codigoMetodologia) {
        Statement st = Conexao.getStatement();
        PreparedStatement ps = null;
        String retorno = "";
        try {
            StringBuilder buf = new StringBuilder();
            // The two queries bind different numbers of parameters. Binding from i = 1 below must
            // follow the placeholder order of whichever query is built here.
            boolean precoMetodologia = ParametrosGerais.getPrecoMetodologia();
            if (precoMetodologia) {
                // An empty or null methodology AMB code falls back to the general price table's
                // code. If neither detail row matches, the result is null rather than empty.
                buf.append(" select COALESCE(NULLIF(a.dtm_codamb, ''), dtp.dtp_codamb) as dtp_codamb ");
                buf.append("   from convenios b ");
                buf.append("   left join detalhetabelaprecometodologia a on b.fil_codigo = a.fil_codigo and b.tpe_codigo = a.tpe_codigo and a.exa_codigo = ? and a.mco_codigo = ? and a.met_codigo = ?");
                buf.append("   left join detalhetabelapreco dtp on b.fil_codigo = dtp.fil_codigo and b.tpe_codigo = dtp.tpe_codigo and dtp.exa_codigo = ? and dtp.mco_codigo = ?");
                buf.append("  where b.fil_codigo = ?");
                buf.append("    and b.con_codigo = ?");
            } else {
                buf.append(" select a.dtp_codamb ");
                buf.append("   from convenios b ");
                buf.append("   left join detalhetabelapreco a on b.fil_codigo = a.fil_codigo and b.tpe_codigo = a.tpe_codigo ");
                buf.append("    and a.exa_codigo = ? ");
                buf.append("    and a.mco_codigo = ?");
                buf.append("  where a.fil_codigo = ?");
                buf.append("    and b.con_codigo = ?");
            }

            ps = st.getConnection().prepareStatement(buf.toString());
            int i = 1;
            // Placeholders are bound in order: exam and material, then methodology, then exam and
            // material again for the second join, then filial and convênio.
            ps.setString(i++, codigoExame);
            // Codes arrive as text and are trimmed before parsing. A non-numeric code throws, the
            // error is shown, and the method returns an empty string.
            ps.setLong(i++, Long.parseLong(codigoMaterial.trim()));
            if (precoMetodologia) {
                ps.setObject(i++, codigoMetodologia, Types.INTEGER);
                ps.setString(i++, codigoExame);
                ps.setLong(i++, Long.parseLong(codigoMaterial.trim()));
            }
            ps.setLong(i++, Long.parseLong(filial.trim()));
            ps.setLong(i++, Long.parseLong(codigoConvenio.trim()));

            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                // Only the first row is read. A SQL NULL code comes back as null from getString.
                retorno = rs.getString(1);
            }

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Orcamento (1728)");
        } finally {
            // The prepared statement is created from the connection of st. Both are closed here
            // even when the query fails.
            if (ps != null) {
                Conexao.fecharStatement(ps);
            }
            Conexao.fecharStatement(st);
        }

        return retorno;
    }


    private void cancelar() {
        // An approved quote is discarded without asking. Otherwise YES_OPTION from the dialog
        // is taken as confirmation.
        if (orcamentoAprovadoAux
                || Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            limpaCampos();
            setStatus(1);
            // The generated password is dropped together with the screen data, so the next quote
            // cannot reuse it.
            removeSenha();
            senhaGerada = null;
            ScreenUtil.requisitarFoco(buttonNovo);
        }
    }


    private void mostrarOcultarDadosPaciente() {
        panelDadosPaciente.setVisible(!panelDadosPaciente.isVisible());
        // Revalidate is needed so the layout gives space to the panel, or takes it back, after the
        // visibility change.
        panelDadosPaciente.revalidate();
        panelDadosPaciente.repaint();
        // The arrow on the button is ▲ while the panel is hidden and ▼ while it is shown.
        if (!panelDadosPaciente.isVisible()) {
            buttonDadosPaciente.setText(DADOS_PACIENTE_CLIENTE_PROPRIETARIO + '\u25b2');
        } else {
            buttonDadosPaciente.setText(DADOS_PACIENTE_CLIENTE_PROPRIETARIO + '\u25bc');
        }
    }


    private void novo() {
        // Clearing first keeps data from a previous quote out of the new one, even if the
        // selection dialog is cancelled.
        limpaCampos();
        SelecionaConvenio sc = SelecionaConvenio.novaInstancia(getTopLevelAncestor());
        // If no selection dialog is returned, nothing else happens and the status is left
        // unchanged.
        if (sc != null) {
            sc.setVisible(true);
            if (sc.getOK()
                    && sc.getConvenios() != null) {
                labelDataHora.setText(Funcoes.formataData("dd/MM/yyyy HH:mm", new Date()));
                labelUsuario.setText(evtevex.comum.Variaveis.login);
                textDesconto.setText(Funcoes.formataDecimal(0));
                textAcrescimo.setText(Funcoes.formataDecimal(0));

                List<DadosConvenios> convenios = sc.getConvenios();
                // This must be set before mudarColunas, which sizes the column arrays from it.
                colunasConvenios = convenios.toArray(new DadosConvenios[convenios.size()]);

                // Adiciona valor padrão para o campo de validade
                if (ParametrosGerais.getDiasValidadeOrcamento() > 0) {
                    // The default validity is today plus the configured days, for example 15 days
                    // from the current date. No default is set when the parameter is 0 or less.
                    textValidade.setText(Funcoes.formataData("dd/MM/yyyy", Funcoes.somaDias(new Date(), ParametrosGerais.getDiasValidadeOrcamento())));
                }

                //editar os labels das colunas (nome dos convenios)
                mudarColunas();

                setStatus(2);
                ScreenUtil.requisitarFoco(textCodigoExame);
            } else {
                // Cancelling the dialog, or confirming with no convênio list, returns the screen
                // to the idle state.
                limpaCampos();
                setStatus(1);
            }
        }
    }


    private void mudarColunas() {
        String[] nomeColunas = new String[QTDE_COLUNAS_FIXAS + colunasConvenios.length];
        int[] tamanhoColunas = new int[QTDE_COLUNAS_FIXAS + colunasConvenios.length];
        nomeColunas[0] = "#";
        tamanhoColunas[0] = 35;
        nomeColunas[1] = "Código";
        tamanhoColunas[1] = 55;
        nomeColunas[2] = "Exame";
        // With more than five convênios (for example 5 fixed plus 6 convênios, 11 columns), widths
        // are fixed and the table scrolls. Otherwise the columns are stretched and the exam column
        // gets no fixed width.
        if (tamanhoColunas.length > QTDE_COLUNAS_FIXAS + 5) {
            tamanhoColunas[2] = 150;
            tabela.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        } else {
            tamanhoColunas[2] = 0;
            tabela.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        }
        nomeColunas[3] = "Mat.";
        tamanhoColunas[3] = 60;

        // QTDE somente para filial do tipo "A"
        if (Variaveis.tipoFilialPadrao.equals("A")) {
            nomeColunas[4] = "Qtde";
            tamanhoColunas[4] = 55;
        }

        if (ParametrosGerais.getPrecoMetodologia()) {
            nomeColunas[COLUNA_METODOLOGIA] = "Met.";
            tamanhoColunas[COLUNA_METODOLOGIA] = 50;
        }

        for (int i = 0; i < colunasConvenios.length; i++) {
            // Each convênio's trade name becomes its column header, in the order the dialog
            // returned them.
            nomeColunas[i + QTDE_COLUNAS_FIXAS] = colunasConvenios[i].getFantasia();
            tamanhoColunas[i + QTDE_COLUNAS_FIXAS] = 100;
        }
        modelo.setColumnName(nomeColunas);
        modelo.setColumnSize(tamanhoColunas, tabela);
        tabela.revalidate();
        tabela.repaint();
    }


    public static long getModuloAcesso() {
        return 200100100L;
    }


    public void defineAcessos() {
        buttonImprimir.setVisible(Acesso.getAcesso(200100101L));
        // Requisição needs both the permission and a client instance whose station socket reports
        // getSituacaoBloqueio() as true. The null check must stay before the socket call.
        buttonRequisicao.setVisible(Acesso.getAcesso(200100102L) && Cliente.getInstancia() != null && Cliente.getInstancia().getSocketEstacao().getSituacaoBloqueio());
        buttonDadosPaciente.setVisible(Acesso.getAcesso(200100103L));
        // Permission 200100103 shows save, edit, cancel and patient data together.
        buttonSalvar.setVisible(Acesso.getAcesso(200100103L));
        buttonEditar.setVisible(Acesso.getAcesso(200100103L));
        buttonCancelar.setVisible(Acesso.getAcesso(200100103L));
    }


    private void setStatus(int status) {
        this.status = status;
        // Every status change reapplies the enable and visibility rules, with messages allowed.
        controlaCampos(true);
    }


    private void controlaCampos(boolean isMostrarMensagem) {
        controlaCampos(false, isMostrarMensagem);
    }


    private void controlaCampos(boolean isVisualizandoLog, boolean isMostrarMensagem) {

        // Without permission 200100103, Novo stays enabled in every status, except while viewing
        // the log.
        if (Acesso.getAcesso(200100103L)) {
            buttonNovo.setEnabled(status == 1 && !isVisualizandoLog);
        } else {
            buttonNovo.setEnabled(!isVisualizandoLog);
        }
        buttonEditar.setEnabled(status == 1 && !isVisualizandoLog);
        // This is computed before the flags below because most of them depend on it. It may show a
        // message when isMostrarMensagem is true.
        possuiRequisicao = verificarRequisicao(isMostrarMensagem);
        boolean podeHabilitar = status == 2 || status == 3;
        // An approved quote locks every data field, but cancel, print, options and requisição stay
        // available.
        buttonSalvar.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog);
        buttonCancelar.setEnabled(podeHabilitar && !isVisualizandoLog);
        buttonDadosPaciente.setEnabled(podeHabilitar);
        buttonImprimir.setEnabled(podeHabilitar && !isVisualizandoLog);
        // Requisição is blocked for an already used quote only when the user holds permission
        // 200100104.
        buttonRequisicao.setEnabled(podeHabilitar && (!Acesso.getAcesso(200100104L) || !isUtilizado) && !isVisualizandoLog);
        checkValor.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        checkCarregaExamesAgrupamento.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        textCodigoExame.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        textQuantidadeExame.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao); //QTDE
        buttonBuscaExame.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        comboMaterial.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        buttonOK.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        textAcrescimo.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        comboAcrescimo.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        textDesconto.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        comboDesconto.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        textObservacao.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        textValidade.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        buttonBuscaValidade.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        comboMetodologia.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        // forma de pagamento somente para filial do tipo "A"
        textFormaPagamento.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        buttonBuscaForma.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        textFormaPagamento.setVisible(Variaveis.tipoFilialPadrao.equals("A"));
        buttonBuscaForma.setVisible(Variaveis.tipoFilialPadrao.equals("A"));
        labelFormaPagamento.setVisible(Variaveis.tipoFilialPadrao.equals("A"));
        labelDescFormaPagamento.setVisible(Variaveis.tipoFilialPadrao.equals("A"));

        textCodigoPaciente.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        buttonBuscaPaciente.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        textSolicitante.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        textFone.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        textEmail.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        textContato.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        textFoneContato.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        buttonAprovacao.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog);
        buttonOpcoes.setEnabled(podeHabilitar && !isVisualizandoLog);

        itemHistorico.setEnabled(status == 3 && !isVisualizandoLog);
        menuEnviarEmail.setEnabled(podeHabilitar && !isVisualizandoLog);

        // These menu items follow approval only and ignore the status.
        itemTaxa.setEnabled(!orcamentoAprovadoAux);
        itemAdicionarConvenio.setEnabled(!orcamentoAprovadoAux);

        // With a requisição, the table loses its popup. Otherwise the discount/surcharge popup is
        // attached, for filial type "A" only.
        if (possuiRequisicao) {
            tabela.setComponentPopupMenu(null);
        } else {
            habilitarPopupAcrescimoDesconto();
        }

        // médico
        comboConselho.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        textCodigoMedico.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        buttonBuscaMedico.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        comboMedico.setEnabled(podeHabilitar && !orcamentoAprovadoAux && !isVisualizandoLog && !possuiRequisicao);
        // médico somente para filial do tipo "C"
        labelMedico.setVisible(Variaveis.tipoFilialPadrao.equals("C"));
        comboConselho.setVisible(Variaveis.tipoFilialPadrao.equals("C"));
        textCodigoMedico.setVisible(Variaveis.tipoFilialPadrao.equals("C"));
        buttonBuscaMedico.setVisible(Variaveis.tipoFilialPadrao.equals("C"));
        comboMedico.setVisible(Variaveis.tipoFilialPadrao.equals("C"));
        labelDescricaoMedico.setVisible(Variaveis.tipoFilialPadrao.equals("C"));
    }


    private void limpaDadosMedico() {
        comboConselho.setSelectedIndex(0);
        textCodigoMedico.setText("");
        comboMedico.setSelectedIndex(0);
        // A configured default UF replaces the index-0 selection.
        if (!Funcoes.textoVazio(ParametrosGerais.getUfDefault())) {
            comboMedico.setSelectedItem(ParametrosGerais.getUfDefault());
        }
        labelDescricaoMedico.setText("");
        medicoVO = null;
    }


    private void limpaCampos() {
        // Resets everything a loaded or new quote can set, including approval state and convênio
        // columns.
        modelo.clear();
        textCodigoExame.clear();
        labelDescricaoExame.setText("");
        comboMaterial.removeAllItems();
        textDesconto.clear();
        textAcrescimo.clear();
        labelUsuario.setText("");
        labelDataHora.setText("");
        labelCodigo.setText("");
        textObservacao.setText("");
        textValidade.clear();
        textCodigoPaciente.clear();
        labelNomePaciente.setText("");
        textSolicitante.clear();
        textProprietario.clear();
        textFone.clear();
        textFoneContato.clear();
        textEmail.clear();
        textContato.clear();
        textFormaPagamento.clear();
        labelDescFormaPagamento.setText("");
        //Aprovação de orçamentos
        labelOrcamentoAprovado.setText("");
        tabelaRender.removerPinturas();
        panelAprovadoPor.setVisible(false);

        // mudarColunas must not run until novo sets the convênios again, because it reads the
        // array length.
        colunasConvenios = null;

        isUtilizado = false;
        orcamentoSalvo = null;
        textQuantidadeExame.setText("");
        // Assumes the approval panel has at least two child components.
        panelAprovadoPor.getComponents()[1].setVisible(true);

        // Acréscimos/descontos
        taxas.clear();

        // informações da aprovação do orçamento
        usuarioAprovacaoAux = null;
        dataAprovacaoAux = null;
        orcamentoAprovadoAux = false;

        // Cleared before the popup is re-enabled below, so a quote that had a requisição does not
        // leave the table without its menu.
        possuiRequisicao = false;

        habilitarPopupAcrescimoDesconto();

        // Restores the initial column layout after the convênio columns are dropped.
        configuraColunasModeloInicial();
        limpaDadosMedico();
    }


    private void habilitarPopupAcrescimoDesconto() {
        // For other filial types, any popup already on the table is left as it is.
        if (Variaveis.tipoFilialPadrao.equals("A")) {
            tabela.setComponentPopupMenu(menuDescontoAcrescimo);
        }
    }


    /**
     * For branch type "A" both branches add Qtde and Met., whatever the pricing flag. Each name
     * array must have the same length as its width array. Column 2 (Exame) is always given width
     * 0.
     */
    private void configuraColunasModeloInicial() {
        if (ParametrosGerais.getPrecoMetodologia()) {
            if (Variaveis.tipoFilialPadrao.equals("A")) {
                modelo.setColumnName(new String[]{"#", "Código", "Exame", "Mat.", "Qtde", "Met."});
                modelo.setColumnSize(new int[]{35, 55, 0, 50, 55, 50}, tabela);
            } else {
                modelo.setColumnName(new String[]{"#", "Código", "Exame", "Mat.", "Met."});
                modelo.setColumnSize(new int[]{35, 55, 0, 50, 50}, tabela);
            }
        } else {
            if (Variaveis.tipoFilialPadrao.equals("A")) {
                modelo.setColumnName(new String[]{"#", "Código", "Exame", "Mat.", "Qtde", "Met."});
                modelo.setColumnSize(new int[]{35, 55, 0, 50, 55, 50}, tabela);
            } else {
                modelo.setColumnName(new String[]{"#", "Código", "Exame", "Mat."});
                modelo.setColumnSize(new int[]{35, 55, 0, 50}, tabela);
            }
        }
        // Forces the table to lay out and draw the new header and widths.
        tabela.revalidate();
        tabela.repaint();
    }


    @Override
    public void pressioneiF2() {
        if (textValidade.hasFocus()) {
            Funcoes.mostraData(textValidade, buttonBuscaValidade, (JPanel) textValidade.getParent(), true);
        } else if (textCodigoPaciente.hasFocus()) {
            pesquisaPaciente();
        } else if (textCodigoExame.hasFocus()) {
            pesquisaExame();
        } else if (textFormaPagamento.hasFocus()) {
            pesquisaFormaPagamento();
        } else if (textCodigoMedico.hasFocus()) {
            pesquisaMedico();
        }
    }


    private void pesquisaFormaPagamento() {
        try {
            // Cleared before the dialog opens. Cancelling therefore leaves an empty code with "Não
            // cadastrado" shown.
            textFormaPagamento.setText("");
            labelDescFormaPagamento.setText("");
            FormaPagamentoService serviceFormaPagamento = new FormaPagamentoService();
            FormaPagamentoVO forma = (FormaPagamentoVO) serviceFormaPagamento.pesquisaVO(this.getTopLevelAncestor(), new FormaPagamentoVO(), "Pesquisando formas de pagamento", true);

            if (forma != null) {
                textFormaPagamento.setText(String.valueOf(forma.getCodigo()));
                labelDescFormaPagamento.setText(forma.getDescricao());
            } else {
                labelDescFormaPagamento.setText("Não cadastrado");
            }
            // Focus returns to the code field whether or not a form was chosen.
            ScreenUtil.requisitarFoco(textFormaPagamento);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Orcamento:3643");
        }
    }


    /**
     * Null or blank input clears both code and label. An unknown code keeps the typed text and
     * shows "Não cadastrado". On error both are left as they were.
     */
    private void buscaFormaPagamento(String codigo) {
        if (codigo == null || Funcoes.textoVazio(codigo)) {
            textFormaPagamento.clear();
            labelDescFormaPagamento.setText("");
        } else {
            try {
                FormaPagamentoService serviceFormaPagamento = new FormaPagamentoService();
                FormaPagamentoVO forma = (FormaPagamentoVO) serviceFormaPagamento.getVO(Variaveis.filialPadrao, codigo);

                if (forma != null) {
                    textFormaPagamento.setText(String.valueOf(forma.getCodigo()));
                    labelDescFormaPagamento.setText(forma.getDescricao());
                } else {
                    labelDescFormaPagamento.setText("Não cadastrado");
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Orcamento:3666");
            }
        }
    }


    /**
     * Returns true only when a patient was chosen and both fields were set. A missing key throws
     * NullPointerException, which is reported and yields false.
     */
    private boolean pesquisaPaciente() {
        PacienteService pacienteService = new PacienteService();
        String nome = (Variaveis.tipoFilialPadrao.equals("V")) ? "animais" : TRATAMENTO_PESSOA.toLowerCase();
        Hashtable paciente = Pesquisas.paciente(this.getTopLevelAncestor(), Variaveis.filialPadrao, true, true, false, false);
        if (paciente != null) {
            try {
                textCodigoPaciente.setText(paciente.get("pac_codigo").toString());
                labelNomePaciente.setText(paciente.get("pac_nome").toString());
                textCodigoPaciente.grabFocus();
                return true;
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Orcamento: 523");
            }
        }
        return false;
    }


    /**
     * True when the register screen returns a non-empty code. That code is then looked up to fill
     * the contact fields.
     */
    private boolean cadastrarPaciente() {
        // Cadastrar novo paciente, e já buscar o paciente.
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(Laboratorio.getInstancia(), null, null);
        String retorno = tela.abrirTelaCadastroSemPesquisa(Paciente.getModuloAcesso(), "Cadastro de Pacientes");
        if (!Funcoes.textoVazio(retorno)) {
            textCodigoPaciente.setText(retorno);
            buscaPaciente();
            return true;
        }
        return false;
    }


    private void pesquisaExame() {
        ExameMatColetaService serviceExame = new ExameMatColetaService();
        try {
            ExameMatColetaVO exame = (ExameMatColetaVO) serviceExame.pesquisaVOAMBExame(this.getTopLevelAncestor(), new ExameVO(), "Pesquisando Exames", false, true);
            if (exame != null) {
                textCodigoExame.setText(exame.getExame().getCodigo());
                comboMaterial.grabFocus();
                // Passing false skips the default-material selection, since the search result
                // decides the material.
                buscaExame(false);
                // Runs after pending events, so the material picked in the search is selected once
                // buscaExame has filled the combo. It overrides any default.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        posicionaComboMaterial(exame.getMaterial());
                    }
                });
            } else {
                textCodigoExame.grabFocus();
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Orcamento: 661");
        }
    }


    /**
     * Focus moves to the state combo even when the search is cancelled.
     */
    private void pesquisaMedico() {
        Hashtable resultado = Pesquisas.medico(this.getTopLevelAncestor(), true);
        if (!Funcoes.objectIsNull(resultado)) {
            comboConselho.setSelectedItem(resultado.get("med_conselho"));
            textCodigoMedico.setText(resultado.get("med_crm").toString());
            comboMedico.setSelectedItem(resultado.get("med_uf"));
            labelDescricaoMedico.setText(resultado.get("med_nome").toString());
        }
        ScreenUtil.requisitarFoco(comboMedico);
    }


    private void buscaPaciente() {
        if (!Funcoes.textoVazio(textCodigoPaciente.getText())) {
            PacienteService pacienteService = new PacienteService();
            try {
                PacienteBean paciente = (PacienteBean) pacienteService.get(Variaveis.filialPadrao, textCodigoPaciente.getText());
                if (paciente != null) {
                    labelNomePaciente.setText(paciente.getNome());
                    textSolicitante.setText(paciente.getNome());
                    textProprietario.setText(paciente.getProprietario());
                    // Falls back to the cell phone when the phone is null or holds no digit.
                    textFone.setText((Funcoes.objectIsNull(paciente.getFone()) || !Funcoes.temNumero(paciente.getFone())) ? paciente.getCelular() : paciente.getFone());
                    textFoneContato.setText(paciente.getFoneContato());
                    textEmail.setText(paciente.getEmail());
                    textContato.setText(paciente.getNomeContato());
                } else {
                    labelNomePaciente.setText("Não cadastrado");
                    textSolicitante.clear();
                    textProprietario.clear();
                    textFone.clear();
                    textFoneContato.clear();
                    textEmail.clear();
                    textContato.clear();
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Orcamento: 576");
            }
        } else {
            // A blank code clears only the name. The contact fields keep their previous values.
            labelNomePaciente.setText("");
        }
    }


    /**
     * Loads the exam by code for the current branch and refills the material combo. The branch
     * code is concatenated into the SQL and only the exam code is bound. Only the first matching
     * row is read. The combo is emptied before the lookup, so an unknown code leaves it empty.
     */
    private void buscaExame(boolean selecionarMaterial) {
        if (!Funcoes.textoVazio(textCodigoExame.getText())) {
            Statement st = Conexao.getStatement();
            PreparedStatement ps = null;
            try {
                ps = st.getConnection().prepareStatement("select exa_descricao, exa_codigo, fil_codigo from  exames where fil_codigo = " + Variaveis.filialPadrao + " and exa_codigo = ?");
                ps.setString(1, textCodigoExame.getText());
                ResultSet rs = ps.executeQuery();
                Registro vo = null;

                if (rs.next()) {
                    vo = new Registro(rs);
                }

                comboMaterial.removeAllItems();

                if (vo == null) {
                    labelDescricaoExame.setText("Não cadastrado");
                } else {
                    labelDescricaoExame.setText(vo.getString("exa_descricao"));

                    StringBuilder tmp = new StringBuilder("select a.mco_codigo, a.mco_descricao, b.emc_default, ");
                    tmp.append(" a.mco_abreviatura ");
                    tmp.append(" from examematcoleta b ");
                    // The left join keeps link rows with no matching material. Their description
                    // and abbreviation come back null and getInt gives 0 for the code.
                    tmp.append(" left join materialcoleta a on a.fil_codigo = b.fil_codigo and b.mco_codigo = a.mco_codigo ");
                    // Rows flagged emc_proibido are excluded. An exam whose materials are all
                    // prohibited, or that has none, ends with an empty combo and the warning
                    // below.
                    tmp.append(" where b.fil_codigo =" + Variaveis.filialPadrao + " and b.exa_codigo = ? and b.emc_proibido = false");

                    // The first statement must be closed here because ps is reassigned. The
                    // finally block only sees the second one.
                    Conexao.fecharStatement(ps);
                    ps = st.getConnection().prepareStatement(tmp.toString());
                    ps.setString(1, vo.getString("exa_codigo"));
                    rs = ps.executeQuery();

                    ArrayList<MaterialColetaVO> materiais = new ArrayList<MaterialColetaVO>();
                    MaterialColetaVO materialPadrao = null;
                    FilialVO f = new FilialVO();
                    // A non-numeric branch code throws NumberFormatException, which the catch
                    // below reports.
                    f.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
                    while (rs.next()) {
                        MaterialColetaVO v = new MaterialColetaVO();
                        v.setFilial(f);
                        v.setCodigo(rs.getInt("mco_codigo"));
                        v.setDescricao(rs.getString("mco_descricao"));
                        v.setAbreviatura(rs.getString("mco_abreviatura"));
                        materiais.add(v);
                        // If several rows are flagged default, the last one read wins.
                        if (rs.getBoolean("emc_default")) {
                            materialPadrao = v;
                        }
                    }

                    for (MaterialColetaVO m : materiais) {
                        comboMaterial.addItem(m);
                    }

                    if (selecionarMaterial && materialPadrao != null) {
                        posicionaComboMaterial(materialPadrao);
                    }

                    // Reached also when the exam has no material rows at all, not only when all
                    // are prohibited.
                    if (!contemComponentesCombo()) {
                        Funcoes.mensagem(this, "O exame está proibido.", JOptionPane.WARNING_MESSAGE);
                        textCodigoExame.selectAll();
                        ScreenUtil.requisitarFoco(textCodigoExame);
                    }

                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Orcamento: 695");
            } finally {
                if (ps != null) {
                    Conexao.fecharStatement(ps);
                }
                Conexao.fecharStatement(st);
            }
        } else {
            labelDescricaoExame.setText("");
        }
    }


    /**
     * True once at least one material is loaded.
     */
    public boolean contemComponentesCombo() {
        return comboMaterial.getItemCount() > 0;
    }


    /**
     * Unlike buscaExame, this does not empty the combo first, so calling it twice appends
     * duplicates. It uses an inner join, so links without a material row are dropped. It does not
     * filter prohibited materials. A null code is bound as the text "null". Each item's branch
     * comes from the row, not from Variaveis.
     */
    public void carregaMaterialColeta(String codigo, boolean selecionarMaterial) {
        ArrayList<MaterialColetaVO> materiais = new ArrayList<MaterialColetaVO>();
        StringBuilder buf = new StringBuilder();
        buf.append("select a.fil_codigo,");
        buf.append("       a.mco_codigo, ");
        buf.append("       a.emc_default, ");
        buf.append(" \t\t\t m.mco_descricao, ");
        buf.append("\t\t\t m.mco_abreviatura ");
        buf.append(" from examematcoleta a ");
        buf.append(" join materialcoleta m on a.fil_codigo = m.fil_codigo and a.mco_codigo = m.mco_codigo ");
        buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append("  and a.exa_codigo = ? ");

        Statement st = Conexao.getStatement();
        PreparedStatement ps = null;
        MaterialColetaVO materialPadrao = null;
        try {
            ps = st.getConnection().prepareStatement(buf.toString());
            ps.setString(1, String.valueOf(codigo));
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                MaterialColetaVO vo = new MaterialColetaVO();
                vo.setCodigo(rs.getInt("mco_codigo"));
                vo.setAbreviatura(rs.getString("mco_abreviatura"));
                vo.setDescricao(rs.getString("mco_descricao"));
                FilialVO filial = new FilialVO();
                filial.setCodigo(rs.getInt("fil_codigo"));
                vo.setFilial(filial);
                if (rs.getBoolean("emc_default")) {
                    materialPadrao = vo;
                }
                materiais.add(vo);
            }
            rs.close();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados do material.\n" + e.getMessage(), e.getStackTrace());
        } finally {
            if (ps != null) {
                Conexao.fecharStatement(ps);
            }
            Conexao.fecharStatement(st);
        }

        // The combo is filled after the statement is closed. After a failure it gets whatever rows
        // were read before the error.
        for (MaterialColetaVO m : materiais) {
            comboMaterial.addItem(m);
        }

        if (selecionarMaterial && materialPadrao != null) {
            posicionaComboMaterial(materialPadrao);
        }
    }


    /**
     * With a null exam or material it returns without emptying the combo, leaving the previous
     * methodologies listed.
     */
    public void buscaMetodologias(String exame, MaterialColetaVO material) {
        if (exame == null || material == null) {
            return;
        }

        comboMetodologia.removeAllItems();

        HashMap<String, Object> chaves = new HashMap<String, Object>();
        chaves.put("fil_codigo", Variaveis.filialPadrao);
        chaves.put("exa_codigo", exame);
        chaves.put("mco_codigo", material.getCodigo());

        Statement st = Conexao.getStatement();
        PreparedStatement ps = null;
        try {
            StringBuilder b = new StringBuilder("select a.met_codigo, b.met_descricao from examelayoutmetodo a ");
            b.append(" left join metodologia b on a.fil_codigo = b.fil_codigo and a.met_codigo = b.met_codigo ");
            b.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
            b.append("    and a.exa_codigo = ? ");
            b.append("    and a.mco_codigo = ").append(material.getCodigo());
            ps = st.getConnection().prepareStatement(b.toString());
            ps.setString(1, exame);
            ResultSet rs = ps.executeQuery();

            ArrayList<MetodologiaVO> listaAux = new ArrayList<MetodologiaVO>();

            while (rs.next()) {
                MetodologiaVO v = new MetodologiaVO();
                FilialVO f = new FilialVO();
                f.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
                v.setFilial(f);
                v.setCodigo(rs.getInt("met_codigo"));
                v.setDescricao(rs.getString("met_descricao"));
                listaAux.add(v);
            }

            // Ordered by MetodologiaVO's natural ordering, which requires it to be Comparable.
            Collections.sort(listaAux);

            for (MetodologiaVO aux : listaAux) {
                comboMetodologia.addItem(aux);
            }

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar as metodologias.\n" + e.getMessage(), e.getStackTrace());
        } finally {
            if (ps != null) {
                Conexao.fecharStatement(ps);
            }
            Conexao.fecharStatement(st);
        }
    }


    /**
     * Does not empty the combo, so items append to what is there. material must not be null:
     * getCodigo is called before the try, so a null escapes uncaught. The join on m.met_codigo
     * drops material links that have no methodology row.
     */
    public void carregaMetodologias(String exame, MaterialColetaVO material) {
        ArrayList<MetodologiaVO> metodologias = new ArrayList<MetodologiaVO>();
        StringBuilder buf = new StringBuilder();
        buf.append("select a.fil_codigo,");
        buf.append("       a.mco_codigo, ");
        buf.append("       a.met_codigo as padrao, ");
        buf.append("       met.met_codigo, ");
        buf.append("       met.met_descricao ");
        buf.append(" from examematcoleta a ");
        buf.append(" left join examelayoutmetodo m on a.fil_codigo = m.fil_codigo and a.exa_codigo = m.exa_codigo and a.mco_codigo = m.mco_codigo ");
        buf.append(" join metodologia met on a.fil_codigo = met.fil_codigo and m.met_codigo = met.met_codigo ");
        buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append("  and a.exa_codigo = ? ");
        buf.append("  and a.mco_codigo = ").append(material.getCodigo());

        Statement st = Conexao.getStatement();
        PreparedStatement ps = null;
        MetodologiaVO metodologiaPadrao = null;
        try {
            ps = st.getConnection().prepareStatement(buf.toString());
            ps.setString(1, String.valueOf(exame));
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                MetodologiaVO vo = new MetodologiaVO();
                vo.setCodigo(rs.getInt("met_codigo"));
                vo.setDescricao(rs.getString("met_descricao"));

                metodologias.add(vo);
            }
            rs.close();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados do material.\n" + e.getMessage(), e.getStackTrace());
        } finally {
            if (ps != null) {
                Conexao.fecharStatement(ps);
            }
            Conexao.fecharStatement(st);
        }

        for (MetodologiaVO aux : metodologias) {
            comboMetodologia.addItem(aux);
        }
    }


    /**
     * With zero or one item it returns early. A combo model selects the first item added, so a
     * single item is already selected. Codes are compared with equals, not ==, and the branch is
     * ignored. The first match wins, and with no match the selection is unchanged.
     */
    private void posicionaComboMaterial(MaterialColetaVO material) {
        if (material == null || comboMaterial.getItemCount() <= 1) {
            return;
        }
        for (int i = 0; i < comboMaterial.getItemCount(); i++) {
            if (comboMaterial.getItemAt(i) instanceof MaterialColetaVO) {
                if (((MaterialColetaVO) comboMaterial.getItemAt(i)).getCodigo().equals(material.getCodigo())) {
                    comboMaterial.setSelectedIndex(i);
                    break;
                }
            }
        }
    }

	
	
	/**
	 * Legend colours and icon match those used by the table renderer: red for discount,
	 * COR_ACRESCIMO for surcharge, and the book icon for collection instructions.
	 */
	private JPanel montaPainelLegenda(){
		JPanel panelLegenda = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1,1,1,1);
		c.weightx = 0;
		c.weighty = 0;
		
		JPanel pnlCorLegenda = new JPanel();
			    pnlCorLegenda.setPreferredSize(new Dimension(10,10));
			    pnlCorLegenda.setBackground(Color.RED);
			    pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK,1));
		panelLegenda.add(pnlCorLegenda,c);
		
        JLabel lblLegenda = new JLabel("Exame com desconto");
        Font font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
        lblLegenda.setFont(font);
        c.gridx++;
		panelLegenda.add(lblLegenda, c);

		c.gridx++;
		panelLegenda.add(new JLabel("  "), c);
		
		pnlCorLegenda = new JPanel();
	    pnlCorLegenda.setPreferredSize(new Dimension(10,10));
	    pnlCorLegenda.setBackground(COR_ACRESCIMO);
	    pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK,1));
	    c.gridx++;
		panelLegenda.add(pnlCorLegenda, c);
	    
		lblLegenda = new JLabel("Exame com acréscimo");
        font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
        lblLegenda.setFont(font);
        c.gridx++;
		panelLegenda.add(lblLegenda, c);
		
		c.gridx++;
		panelLegenda.add(new JLabel("  "), c);
		
				JLabel labelImagem = new JLabel(imagemInstrucaoColeta);
				c.gridx++;
				panelLegenda.add(labelImagem,c);
				lblLegenda = new JLabel("Exame possui instrução de coleta");
		        font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
		        lblLegenda.setFont(font);
		        c.gridx++;
				panelLegenda.add(lblLegenda, c);
			
        
		// Empty filler with weightx 1 takes up the spare width and keeps the legend items packed
		// on the left.
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelLegenda.add(new JLabel(""), c);
	
		return panelLegenda;
	}

	
	
	//-----------------------------------------------------------------------
	// MONTA FUNDO DA TABELA 
	
	class TabelaRender_ extends DefaultTableCellRenderer {

		private ArrayList<Integer> colunasAdicionais = new ArrayList<Integer>();
		
		/**
		 * -1 means the row does not exist. Real row indices are never negative, so -1 never
		 * matches.
		 */
		private int linhaTotal = -1;
		private int linhaSubTotal = -1;
		private int linhaDesconto = -1;
		private int linhaAcrescimo = -1;
		private int linhaTaxa = -1;
		
		/**
		 * A column is marked at most once. Marking it again does nothing.
		 */
		public void pintarColuna(int coluna) {
			if (colunasAdicionais.indexOf(new Integer(coluna)) < 0) {
				colunasAdicionais.add(new Integer(coluna));
			}
		}

		public void removerPinturas() {
			colunasAdicionais.clear();
		}

		public void removerPinturaColuna(int coluna) {
			int pos = -1;
			if ((pos = colunasAdicionais.indexOf(new Integer(coluna))) > -1) {
				colunasAdicionais.remove(pos);
			}
		}

		public Component getTableCellRendererComponent(JTable table,
													   Object value,
													   boolean isSelected,
													   boolean hasFocus,
													   int row,
													   int column) {
			
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,column);							   	 
			
			// The renderer component is reused for every cell, so the font, icon and alignment are
			// reset on each call. Otherwise a bold font or an icon from one cell would carry over
			// to the next.
			setFont(table.getFont());
			setOpaque(true);
			StringBuilder buf = new StringBuilder();
			buf.append("<html>");
			buf.append("<b>Ctrl + H - informações do exame</b>");
			buf.append(colunasAdicionais.indexOf(new Integer(column)) > -1?"<br><i>Valor mínino não atingido</i>":"");
			int colunaPrimeiroConvenio = QTDE_COLUNAS_FIXAS;		
			// The foreground follows the first convênio column (index QTDE_COLUNAS_FIXAS) of the
			// row: red when its discount is above zero, COR_ACRESCIMO when its surcharge is above
			// zero, black otherwise. Discount wins when both are set.
			if (table.getValueAt(row, colunaPrimeiroConvenio)instanceof ObjetoTotalExame && 
				((ObjetoTotalExame)table.getValueAt(row, colunaPrimeiroConvenio)).getValorDesconto().compareTo(BigDecimal.ZERO)>=1) 
			{	
				setForeground(Color.RED);
			}
			else if (table.getValueAt(row, colunaPrimeiroConvenio)instanceof ObjetoTotalExame && 
					 ((ObjetoTotalExame)table.getValueAt(row, colunaPrimeiroConvenio)).getValorAcrescimo().compareTo(BigDecimal.ZERO)>=1) 
			{	
					setForeground(COR_ACRESCIMO);
			}
			else{
					setForeground(Color.BLACK);
			}
			// Selected cells keep the foreground chosen above and only turn bold on total and
			// subtotal rows. Unselected cells also get the row colours and the highlight of the
			// marked columns.
			if (isSelected) {
				setBackground(UIManager.getColor("Table.selectionBackground"));
				if(row == linhaTotal ||
				   row == linhaSubTotal)
				{
					Font f = getFont();		  
					setFont(new Font(f.getFontName(),Font.BOLD, f.getSize()));
				}			
			} else {
				// Columns marked with pintarColuna (minimum value not reached) get a peach
				// background. The same check adds the matching line to the tooltip.
				setBackground((colunasAdicionais.indexOf(new Integer(column)) > -1)?new Color(255,218,185):table.getBackground());
				if (row == linhaTotal || row == linhaSubTotal) {
					Font f = getFont();		  
					setFont(new Font(f.getFontName(),Font.BOLD, f.getSize()));
					setForeground(Color.BLUE);
				}
				else if(row == linhaDesconto){
					Font f = getFont();		  
					setFont(new Font(f.getFontName(),Font.BOLD, f.getSize()));
					setForeground(Color.RED);
				}
				else if(row == linhaAcrescimo){
					Font f = getFont();		  
					setFont(new Font(f.getFontName(),Font.BOLD, f.getSize()));
					setForeground(COR_ACRESCIMO);
				}
				else if(row == linhaTaxa){
					Font f = getFont();		  
					setFont(new Font(f.getFontName(),Font.BOLD, f.getSize()));
					setForeground(COR_ACRESCIMO);
				}
			}		
			
			// The instruction icon is shown only in column 3, and only when the model value at
			// index getColumnCount() is an ExameMatColetaVO. Any other value clears the icon.
			if (column == 3 && modelo.getValueAt(row,modelo.getColumnCount())instanceof ExameMatColetaVO) {
				ExameMatColetaVO exame = (ExameMatColetaVO)modelo.getValueAt(row,modelo.getColumnCount());				
			    if (exame != null && exame.getInstrucoesColeta() != null && !Funcoes.textoVazio(exame.getInstrucoesColeta())){
			    	setHorizontalTextPosition(JLabel.LEADING);
					setIcon(imagemInstrucaoColeta);
					// The tooltip is restarted here, so for exams with collection instructions the
					// Ctrl + H header and the minimum-value line are dropped.
					buf = new StringBuilder();
					buf.append("<html>");
					buf.append("<b>" + "O exame possui instrução de coleta" + "</b>");
				} 
			    else {
					setHorizontalTextPosition(JLabel.LEFT);
					setIcon(null);
				}
				
				if (exame != null && exame.getMaterial() != null ) {
                    buf.append("<br><i>").append("Clique sobre a imagem para visualizá-la.").append("</i>");
				}
			} 
			else {
				setHorizontalTextPosition(JLabel.LEFT);
				setIcon(null);
			}
			
			// Only reached when the methodology price parameter is on. The cell value must then be
			// a MetodologiaVO or null, otherwise the cast throws ClassCastException.
			if(ParametrosGerais.getPrecoMetodologia() && column == COLUNA_METODOLOGIA) {
				MetodologiaVO metodologia = (MetodologiaVO)value;
				if(metodologia != null){
					setText(metodologia.getCodigo().toString());	
	                setHorizontalAlignment(RIGHT);	
                    buf.append("<br><i>").append(metodologia.toString()).append("</i>");
				} else {
					setHorizontalAlignment(LEFT);	
				}
			} else {
				if( value != null ) {			
					// The tax row is not in this list, so its value still goes into the tooltip.
					if( row != linhaTotal && row != linhaSubTotal && row != linhaAcrescimo && row != linhaDesconto  ) {
                        buf.append("<br><i>").append(value.toString()).append("</i>");
					}
				}
			}
					
			buf.append("</html>");
			// The tooltip is set on the whole table, not on the renderer. Each cell rendered
			// overwrites the one before.
			tabela.setToolTipText(buf.toString());
			
			
			// Convênio value columns, from QTDE_COLUNAS_FIXAS on, are right-aligned. Fixed columns
			// are left-aligned, and this runs after any alignment set above.
			if (column >= QTDE_COLUNAS_FIXAS) {
				setHorizontalAlignment(RIGHT);
			} else {
				setHorizontalAlignment(LEFT);
			}	
			
			return this;
		}

		public int getLinhaTotal() {
			return linhaTotal;
		}

		public void setLinhaTotal(int linhaTotal) {
			this.linhaTotal = linhaTotal;
		}

		public int getLinhaSubTotal() {
			return linhaSubTotal;
		}

		public void setLinhaSubTotal(int linhaSubTotal) {
			this.linhaSubTotal = linhaSubTotal;
		}

		public int getLinhaDesconto() {
			return linhaDesconto;
		}

		public void setLinhaDesconto(int linhaDesconto) {
			this.linhaDesconto = linhaDesconto;
		}

		public int getLinhaAcrescimo() {
			return linhaAcrescimo;
		}

		public void setLinhaAcrescimo(int linhaAcrescimo) {
			this.linhaAcrescimo = linhaAcrescimo;
		}

		public int getLinhaTaxa() {
			return linhaTaxa;
		}

		public void setLinhaTaxa(int linhaTaxa) {
			this.linhaTaxa = linhaTaxa;
		}
		
		
	}

	//FIM DA MONTAGEM DA TABELA
	//-----------------------------------------------------------------------	
	
	
	
	
	//-----------------------------------------------------------------------
	//               * CLASSE QUE ARAMAZENA OS EXAMES DA PROPOSTA *
	//-----------------------------------------------------------------------
	class DadosProposta{
		
		ArrayList<DadosExameNormalProposta> listaExamesNaoAgrupados = new ArrayList<DadosExameNormalProposta>();
		ArrayList<DadosExameAgrupadoProposta> listaExamesAgrupados = new ArrayList<DadosExameAgrupadoProposta>();
		
		int contador = 0;
		
		/**
		 * If the price calculation fails, including a non-numeric method code, the error is shown
		 * and the exam is still added with whatever values it already had.
		 */
		public void adicionaExameNormal(String filial, DadosExames exame, DadosMaterial material, DadosConvenios convenio, RetornoDesconto desconto, Integer codigoOrcamento){

			// ### recalcula o valor do exame para o convênio informado
			try{
				ExameUtil.calculaPrecoExame(	filial, 
						                        exame, 
						                        material, 
						                        convenio, 
						                        checkValor.isSelected(),
						                        false,
						                        true,
						                        null,
						                        null,
						                        Integer.parseInt(exame.getCodMetodo()),
						                        exame.getQuantidadeExame()
						                    );	                    
			}
			catch(Exception e){
				ErrorLogger.mostraMensagem(Orcamento.this, "Não foi possível calcular valor do exame.\n" + e.getMessage(), e.getStackTrace());
			}

			DadosExameNormalProposta aux = new DadosExameNormalProposta(filial, exame,desconto);

			listaExamesNaoAgrupados.add(aux);

	
		}
		
		public void adicionaExameAgrupado(ExameMatColetaVO examePai, ArrayList<DadosExames> listaExamesFilhos, RetornoDesconto desconto, int linha, BigDecimal valorExamePai){
			
			ArrayList<DadosExameNormalProposta> listaAux = new ArrayList<DadosExameNormalProposta>();
			String filial = examePai.getFilial().getCodigo().toString();
			
			for(int i=0;i<listaExamesFilhos.size();i++){
				
				// Filial do tipo "A": a quantidade vem da coluna 4 da linha e o valor unitário
				// do exame filho é o valor total dividido por essa quantidade.
				if ((Variaveis.tipoFilialPadrao.equals("A"))){
					if(modelo.getValueAt(linha,4)!= null && !Funcoes.textoVazio(modelo.getValueAt(linha,4).toString())){
						listaExamesFilhos.get(i).setQuantidadeExame(Integer.parseInt(modelo.getValueAt(linha,4).toString()));
					}else{
						listaExamesFilhos.get(i).setQuantidadeExame(1);
					}
					// The divisor comes from the quantity set just above, so a quantity of 0 in
					// column 4 makes divide throw ArithmeticException. A non-numeric quantity
					// throws NumberFormatException, and neither is caught here. Example: total
					// 90.00, quantity 3, 2 decimal places gives 30.00. The child DadosExames
					// passed in are changed in place.
					listaExamesFilhos.get(i).setValorUnitarioExame(listaExamesFilhos.get(i).getValorTotal().divide(new BigDecimal(listaExamesFilhos.get(i).getQuantidadeExame().intValue()),ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()));
				}
				
				
				listaAux.add(new DadosExameNormalProposta(filial, listaExamesFilhos.get(i),desconto));
			}
			
			// contador numbers the groups in insertion order. The number stays with the group
			// after sorting.
			listaExamesAgrupados.add(new DadosExameAgrupadoProposta(examePai,listaAux,contador++, valorExamePai));
		}
		
		
		/**
		 * Sort key: "a" for Inmetro exams and "z" for the rest, then the material, compared in
		 * upper case. So Inmetro exams come first and letter case is ignored. Collections.sort is
		 * stable, so equal keys keep their insertion order.
		 */
		public void ordenarDados(){
			
			Collections.sort(listaExamesNaoAgrupados, new Comparator() {
				 
				public int compare(Object o1, Object o2) {
					
					if(o1 instanceof DadosExameNormalProposta && o2 instanceof DadosExameNormalProposta ){
						DadosExameNormalProposta principal = (DadosExameNormalProposta)o1;
						DadosExameNormalProposta comparar = (DadosExameNormalProposta)o2;
						
						String tmp = (principal.getExame().isInmetro()?"a":"z")+principal.getExame().getMaterialColetadoExame();
						String tmp2 = (comparar.getExame().isInmetro()?"a":"z")+comparar.getExame().getMaterialColetadoExame();
						
						return tmp.toUpperCase().compareTo(tmp2.toUpperCase());
					}
					
					return 0;
				}
			});
			
			Collections.sort(listaExamesAgrupados, new Comparator() {
				 
				public int compare(Object o1, Object o2) {
					
					if(o1 instanceof DadosExameAgrupadoProposta && o2 instanceof DadosExameAgrupadoProposta ){
						DadosExameAgrupadoProposta principal = (DadosExameAgrupadoProposta)o1;
						DadosExameAgrupadoProposta comparar = (DadosExameAgrupadoProposta)o2;
						
						// Groups are sorted by Inmetro flag, then material description, then exam
						// description. Each group then sorts its own children.
						String tmp = (principal.examePai.getExame().isInmetro()?"a":"z") +principal.examePai.getMaterial().getDescricao()+ principal.examePai.getExame().getDescricao();
						String tmp2 = (comparar.examePai.getExame().isInmetro()?"a":"z")+comparar.examePai.getMaterial().getDescricao()+ comparar.examePai.getExame().getDescricao();
						
						return tmp.toUpperCase().compareTo(tmp2.toUpperCase());
					}
					
					return 0;
				}
			});
			
			for(int i=0;i<listaExamesAgrupados.size();i++){
				listaExamesAgrupados.get(i).ordenarDados();
			}
		}
		
		/**
		 * Sorts in place on every call and returns the live list, not a copy.
		 */
		public ArrayList<DadosExameNormalProposta> getExamesNaoAgrupados(){
			ordenarDados();
			
			return listaExamesNaoAgrupados;
		}
		
		public ArrayList<DadosExameAgrupadoProposta> getExamesAgrupados(){
			ordenarDados();
			return listaExamesAgrupados;
		}
		
		/**
		 * Values are summed at full precision and rounded once at the end. An empty list gives
		 * zero at CASAS places.
		 */
		public BigDecimal getValorBrutoExamesNaoAgrupados(){
			BigDecimal somatorio = BigDecimal.ZERO;
			
			for (DadosExameNormalProposta aux: listaExamesNaoAgrupados){
				somatorio = somatorio.add(aux.getValorBrutoExame());
			}
			
			return somatorio.setScale(CASAS,ROUND);
		}
		
		public BigDecimal getValorLiquidoExamesNaoAgrupados(){
			BigDecimal somatorio = BigDecimal.ZERO;
			
			for (DadosExameNormalProposta aux: listaExamesNaoAgrupados){
				somatorio = somatorio.add(aux.getValorLiquidoExame());
			}
			
			return somatorio.setScale(CASAS,ROUND);
		}
		
		/**
		 * Starts from the already rounded non-grouped total, adds each group and rounds again.
		 */
		public BigDecimal getValorLiquidoTodosGrupos(){
			BigDecimal somatorio = BigDecimal.ZERO;
			
			somatorio = getValorLiquidoExamesNaoAgrupados();
			
			for(DadosExameAgrupadoProposta aux:listaExamesAgrupados){
				somatorio = somatorio.add(aux.getValorLiquidoGrupo());
			}
			
			return somatorio.setScale(CASAS,ROUND);
		}
		
		public BigDecimal getValorBrutoTodosGrupos(){
			BigDecimal somatorio = BigDecimal.ZERO;
			
			somatorio = getValorBrutoExamesNaoAgrupados();
			
			for(DadosExameAgrupadoProposta aux:listaExamesAgrupados){
				somatorio = somatorio.add(aux.getValorBrutoGrupo());
			}
			
			return somatorio.setScale(CASAS,ROUND);
		}
		
		/**
		 * Longest delivery time among the non-grouped exams. 0 when there are none.
		 */
		public int getPrazoEntregaExamesNaoAgrupados(){
			int prazo = 0;
			
			for(DadosExameNormalProposta aux:listaExamesNaoAgrupados){
				prazo = aux.getPrazoEntrega()>prazo?aux.getPrazoEntrega():prazo;
			}
			
			return prazo;
		}
		
	}

	
	//-----------------------------------------------------------------------
	// CLASSE ABAIXO DEFINE UM DIALOG QUE IDENTIFICA O RESPONSÁVEL PELA APROVACAO.
	//-----------------------------------------------------------------------
	class DialogAprovadoPor extends JDialog implements ActionListener{
		
		private JLabel labelAprovadoPor = new JLabel("Aprovado por:");
		private TTextField textFieldAprovadoPor = ComponenteFactory.novoTTextField(100, 3);
		private JButton jButtonAprovadoPor = ComponenteFactory.novoJButton("OK", 'O', this);
		private JButton jButtonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
		
		
		
		public DialogAprovadoPor(Window window){
			super(window, "Responsável pela aprovação");
			
			montaTela();
			
		}
		
		public void visualizar() {
			setVisible(true);
		}
		
		//-----------------------------------------------------------------------
		// MONTA TELA
		//-----------------------------------------------------------------------
		private void montaTela() {
			// Modal, so visualizar blocks the caller until OK or Cancel hides the dialog.
			setModal(true);
			setLocationRelativeTo(Orcamento.this.getTopLevelAncestor());
			setSize(600,98);
			ScreenUtil.centralizar(this);
			setResizable(false);
			setLayout(new GridBagLayout());
			GridBagConstraints bagConstraints= new GridBagConstraints();
			bagConstraints.fill= GridBagConstraints.EAST;
			bagConstraints.anchor = GridBagConstraints.WEST;
			bagConstraints.gridx = 0;
			bagConstraints.gridy = 0;
			bagConstraints.insets= new Insets(0,2,0,2);
			
		    textFieldAprovadoPor.setPreferredSize(new Dimension(100,22));
		    textFieldAprovadoPor.setMinimumSize(new Dimension(100,22));
		    
		    jButtonAprovadoPor.setPreferredSize(new Dimension(40,25));
		    jButtonCancelar.setPreferredSize(new Dimension(75,25));
		    
		    
		    add(labelAprovadoPor,bagConstraints);
		    
		    bagConstraints.insets= new Insets(0,2,0,5);    
		    bagConstraints.gridx++;
		    bagConstraints.weightx = 1;  
		    bagConstraints.gridwidth = 3;
		    bagConstraints.anchor = GridBagConstraints.EAST;
			bagConstraints.fill = GridBagConstraints.HORIZONTAL;
			add(textFieldAprovadoPor,bagConstraints);
			
			bagConstraints.insets= new Insets(0,1,0,0);   
			
			JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			botoes.add(jButtonAprovadoPor);
			botoes.add(jButtonCancelar);
			
			
			bagConstraints.gridy++;
			add(botoes,bagConstraints);
			
			bagConstraints.weightx = 1;
			bagConstraints.weighty = 1;
			bagConstraints.gridwidth = 3;
			bagConstraints.gridx = 0;
			bagConstraints.gridy++;
			bagConstraints.fill = GridBagConstraints.BOTH;
			add(new JLabel(),bagConstraints);
			

			Funcoes.montaEnter((JComponent) getContentPane());
		}
		
		 public void setTextFieldAprovadoPor(String textFieldAprovadoPor) {
			this.textFieldAprovadoPor.setText(textFieldAprovadoPor);
		 }
		 
		 public void setTextFieldAprovadoPor(String textFieldAprovadoPor, boolean editavel) {
				this.textFieldAprovadoPor.setText(textFieldAprovadoPor);
				this.textFieldAprovadoPor.setEditable(editavel);
			 }

		/**
		 * Empty text comes back as null, so callers can test for no approver with a null check.
		 */
		public String getTextFieldAprovadoPor() {
			return Funcoes.textoVazio(this.textFieldAprovadoPor.getText())? null:this.textFieldAprovadoPor.getText();
		}
		
		public void actionPerformed(ActionEvent e){
			
			if(e.getSource().equals(jButtonAprovadoPor)){
				// An empty name is refused only when the field is editable. When read-only, OK
				// closes whatever the field holds.
				if (getTextFieldAprovadoPor() == null && this.textFieldAprovadoPor.isEditable()) {
					Funcoes.mensagem(Laboratorio.getInstancia(), "Informe o nome do responsável.", Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(this.textFieldAprovadoPor);
					return;
				}
				
				setVisible(false);
			}
			else if(e.getSource().equals(jButtonCancelar)){
				// Cancel clears the name only when it is editable. A read-only preset value
				// survives Cancel.
				if (this.textFieldAprovadoPor.isEditable()) setTextFieldAprovadoPor(null);
				setVisible(false);
			}
			
		}
		
	}


    
    class DadosExameAgrupadoProposta implements Comparable{
        
        ExameMatColetaVO examePai = null; 
        ArrayList<DadosExameNormalProposta> listaExamesFilhos = null;
        Integer posicao = -1;
        int prazo = 0;
        BigDecimal valorExamePai = new BigDecimal("0");
        
        public DadosExameAgrupadoProposta(ExameMatColetaVO examePai, ArrayList<DadosExameNormalProposta> listaExamesFilhos, int posicao, BigDecimal valorExamePai){
            this.examePai = examePai;
            this.listaExamesFilhos = listaExamesFilhos;
            this.posicao = posicao;
            this.valorExamePai = valorExamePai;
            
            // The group's term is the largest child term; an empty list leaves it 0.
            for(int i=0;i<listaExamesFilhos.size();i++){
                prazo = (listaExamesFilhos.get(i).prazo > prazo ? listaExamesFilhos.get(i).prazo : prazo);
            }
            // Sorts the caller's list in place, so the list passed in is reordered too.
            ordenarDados();
        }

        public void ordenarDados() {
            Collections.sort(listaExamesFilhos);
        }    

        @Override
        public int compareTo(Object o) {
            if (!(o instanceof DadosExameAgrupadoProposta)) {
                return -1;
            }
            DadosExameAgrupadoProposta aux = (DadosExameAgrupadoProposta) o;           
            // Orders groups by material description joined directly to exam description, with no
            // separator between the two.
            String tmp = (examePai.getMaterial().getDescricao() + examePai.getExame().getDescricao());
            return tmp.compareTo(aux.examePai.getMaterial().getDescricao() + aux.examePai.getExame().getDescricao());
        }
        
        public int getPrazoEntrega() {
            return prazo;
        }
        
        public BigDecimal getValorExamePai() {
            return this.valorExamePai;
        }
        
        /**
         * Sums the children's gross values and rounds once at the end, so per-item fractions are
         * not rounded away before the total. With CASAS 2, 33.333 + 33.333 gives 66.67.
         */
        public BigDecimal getValorBrutoGrupo() {
            BigDecimal somatorio = BigDecimal.ZERO;
            for (DadosExameNormalProposta aux : listaExamesFilhos) {                
                somatorio = somatorio.add(aux.getValorBrutoExame());
            }
            // Same rounding rule as the gross total, applied to the net value of each child.
            return somatorio.setScale(CASAS, ROUND);
        }
        
        public BigDecimal getValorLiquidoGrupo() {
            BigDecimal somatorio = BigDecimal.ZERO;;
            for (DadosExameNormalProposta aux : listaExamesFilhos) {                
                somatorio = somatorio.add(aux.getValorLiquidoExame());
            }
            return somatorio.setScale(CASAS, ROUND);
        }
    }

    
    class DadosExameNormalProposta implements Comparable{
        
        DadosExames exame = null;
        BigDecimal valorLiquidoExame = null;
        BigDecimal valorBrutoExame = null;
        int prazo = 0;
        int ordemAdicaoProposta = 0;
        String prazoDias = "";
        
        /**
         * Gross and net both start as the exam value rounded to CASAS; only the net is then
         * changed by the discount.
         */
        public DadosExameNormalProposta(String filial, DadosExames exame, RetornoDesconto desconto){
           this.exame = exame;                             
           this.valorBrutoExame = exame.getValor().setScale(CASAS, ROUND);
           this.valorLiquidoExame = exame.getValor().setScale(CASAS, ROUND);
           
           // A positive percentage wins over a fixed value; the fixed value applies only when no
           // positive percentage is set. Zero, negative or null discounts leave the net equal to
           // the gross.
           if (desconto != null) {
               if ((desconto.getPercentual() != null) && desconto.getPercentual().compareTo(BigDecimal.ZERO) > 0) {
                    // Net value after a percentage discount. The percentage is rounded to CASAS
                    // first, and the result keeps the product's scale rather than CASAS. Example:
                    // 50.00 at 10% gives 50.00 × 90.00 / 100 = 45.0000. Dividing by 100 always
                    // ends exactly, so it cannot throw for lack of a rounding mode.
                    valorLiquidoExame = (valorLiquidoExame.multiply(new BigDecimal("100").subtract(desconto.getPercentual().setScale(CASAS, ROUND))).divide(new BigDecimal("100")));
                } else if ((desconto.getValor() != null) && desconto.getValor().compareTo(BigDecimal.ZERO) > 0) {
                    valorLiquidoExame = valorLiquidoExame.subtract(desconto.getValor());                    
                }
            }
           
           // Reads the add order using the outer label's text as the budget code, so the label
           // must hold that code before any item is built. The order stays 0 when no row matches.
           ordemAdicaoProposta = buscaOrdemAdicaoExame(filial, exame, labelCodigo.getText());           
           // Without a delivery-term code, or when no row matches, prazo stays 0 and prazoDias
           // stays empty. A SQL error is only shown to the user, and the item is still built with
           // those defaults.
           if (exame.getCodPrazo() != null) {
               StringBuilder buf = new StringBuilder();
               buf.append(" SELECT prz_dias as dias,  prz_descricao ");
               buf.append("   FROM prazoentrega ");
               buf.append("  WHERE fil_codigo = ? ");
               buf.append("    AND prz_codigo = ? ");
               Statement st = Conexao.getStatement();
               PreparedStatement ps = null;
               try {                   
                   ps = st.getConnection().prepareStatement(buf.toString());
                   ps.setString(1, filial);
                   ps.setObject(2, exame.getCodPrazo());
                   ResultSet rs = ps.executeQuery();
                   if (rs.next()) {
                       prazo = rs.getInt("dias");
                       prazoDias = rs.getString("prz_descricao");                       
                   }
               } catch (SQLException e) {
                   ErrorLogger.mostraMensagem(Orcamento.this, "Não foi possível buscar o prazo de entrega do exame.\n" + e.getMessage(), e.getStackTrace());
               } finally {
                   fecharPreparedStatement(ps);
                   Conexao.fecharStatement(st);
               }               
           }                 
        }
        
        private int buscaOrdemAdicaoExame(String filial,  DadosExames exame, String codigoOrcamento) {
            int ordemAdicao = 0;
            StringBuilder buf = new StringBuilder();
            buf.append(" SELECT oce_ordemadicao ");
            buf.append("  FROM orcamentoconvenioexame ");
            buf.append("  WHERE fil_codigo = ? ");
            buf.append("   AND orc_codigo = ? ");
            buf.append("   AND exa_codigo = ? ");
            buf.append("   AND mco_codigo = ? ");
            Statement st = Conexao.getStatement();
            PreparedStatement ps = null;
            try {
                ps = st.getConnection().prepareStatement(buf.toString());
                ps.setString(1, filial);
                ps.setString(2, codigoOrcamento);
                ps.setObject(3, exame.getCodigo());
                ps.setInt(4, exame.getCodigoMaterialColetado());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    ordemAdicao = rs.getInt("oce_ordemadicao");
                }
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(Orcamento.this, e.getMessage(), e.getStackTrace());               
            } finally {
                fecharPreparedStatement(ps);
                Conexao.fecharStatement(st);
            }
            return ordemAdicao;
        }
        
        @Override
        public int compareTo(Object o) {
            if (!(o instanceof DadosExameNormalProposta)) {
                return -1;
            }
            DadosExameNormalProposta aux = (DadosExameNormalProposta) o;           
            // Items sort by collected material joined to description, with no separator.
            String tmp = (exame.getMaterialColetadoExame() + exame.getDescricao());
            return tmp.compareTo(aux.getExame().getMaterialColetadoExame() + aux.getExame().getDescricao());
        }
        
        public DadosExames getExame() {
            return this.exame;
        }   
        
        public int getPrazoEntrega() {
            return prazo;
        }
        
        public BigDecimal getValorBrutoExame() {
            return this.valorBrutoExame;
        }
        
        public BigDecimal getValorLiquidoExame() {
            return this.valorLiquidoExame;
        }
        
        public String getPrazoDias() {
            return this.prazoDias;
        }

        public int getOrdemAdicaoProposta() {
            return this.ordemAdicaoProposta;
        }
    }

    
    class DialogoHistoricoOrcamento extends JDialog implements ActionListener {
        
        private static final int COLUNA_DATA_HORA = 0;
        private static final int COLUNA_USUARIO = 1;
        private static final int COLUNA_OBJETO = 2;        
        private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        /**
         * Only two columns are shown, but each row carries a third value, the log bean itself, at
         * COLUNA_OBJETO. visualizarHistorico reads it back from there.
         */
        private ModeloGridTable modeloHistorico = new ModeloGridTable(new String[] {"Data/Hora", "Usuário"});
        private JTable tableHistorico = new JTable(modeloHistorico);
        private JScrollPane scrollHistorico = new JScrollPane((tableHistorico));        
        private JButton buttonVisualizar = new JButton("Visualizar");
        private JButton buttonCancelar = new JButton("Cancelar");
        private OrcamentoService orcamentoService = new OrcamentoService();
        private OrcamentoLogService orcamentoLogService = new OrcamentoLogService();
        private Window owner = null;
        
        public DialogoHistoricoOrcamento(Window owner, String codigoFilial, String codigoOrcamento) {
            super(owner, "Selecione o histórico");
            this.owner = owner;
            // The logs are loaded in the constructor because, once shown, a modal dialog blocks
            // the caller until it closes. Showing the dialog is left to whoever creates it.
            setModal(true);
            montaTela();
            setLocationRelativeTo(owner);               
            buscaLogs(codigoFilial, codigoOrcamento);
        }           
        
        private void montaTela() {
            setSize(300, 300);
            setResizable(false);           
            setLayout(new BorderLayout());            
            add(scrollHistorico, BorderLayout.CENTER);
            add(panelBotoes, BorderLayout.SOUTH);
            modeloHistorico.setColumnSize(new int[] {130, 0}, tableHistorico);
            buttonVisualizar.setMnemonic('V');
            buttonVisualizar.addActionListener(this);
            panelBotoes.add(buttonVisualizar);
            buttonCancelar.setMnemonic('C');
            buttonCancelar.addActionListener(this);
            panelBotoes.add(buttonCancelar);            
            // Tratando a seleção da tabela. 
            tableHistorico.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    controlaCampos();
                }
            });
        }
        
        private void controlaCampos() {
            int row = tableHistorico.getSelectedRow();
            // Visualizar is enabled only while a row is selected.
            buttonVisualizar.setEnabled(row >= 0);
        }
        
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == buttonVisualizar) {
                visualizarHistorico();
            } else if (e.getSource() == buttonCancelar) {
                setVisible(false);
            }            
        }
        
        private void visualizarHistorico() {
            int row = tableHistorico.getSelectedRow();
            if (row < 0) {
                return;
            }
            final JDialog dialogVisualizar = new JDialog(this);
            // The form's setVisible is overridden so that closing the form hides its host dialog
            // instead. A call with true does nothing here, so only the dialog controls when it is
            // shown.
            Orcamento orcamento = new Orcamento() {
                
                @Override
                public void setVisible(boolean isVisible) {
                    if (!isVisible) {
                        dialogVisualizar.setVisible(false);
                    }                    
                }                            
            };
            dialogVisualizar.setContentPane(orcamento);
            dialogVisualizar.setSize(650, 550);
            dialogVisualizar.setResizable(false);
            dialogVisualizar.setLocationRelativeTo(owner);
            OrcamentoLogBean orcamentoLog = (OrcamentoLogBean) modeloHistorico.getValueAt(row, COLUNA_OBJETO);
            if (orcamentoLog != null) {
                try {
                    // The historical budget is rebuilt from the log's XML. The window opens only
                    // if that gives a bean, and any failure while loading is shown as a message.
                    OrcamentoBean orcamentoBean = OrcamentoBean.desserializar(orcamentoLog.getXml());
                    if (orcamentoBean != null) {
                        orcamento.editar(orcamentoBean);
                        orcamento.controlaCampos(true);
                        dialogVisualizar.setTitle("Histórico de Alteração - Orçamento " + orcamentoLog.getOrcamento().getCodigo() + " - " + Funcoes.formataData("dd/MM/yyyy HH:mm", orcamentoLog.getDataHora()));
                        dialogVisualizar.setVisible(true);
                    }
                } catch (Exception e) {
                    ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados do orçamento.\n" + e.getMessage(), e.getStackTrace());
                }
            }                        
        }        
        
        private void buscaLogs(String codigoFilial, String codigoOrcamento) {
            HashMap<String, Object> chaves = new HashMap<String, Object>();
            chaves.put("fil_codigo", codigoFilial);
            chaves.put("orc_codigo", codigoOrcamento);
            try {
                ArrayList<OrcamentoLogBean> listaLogs = orcamentoLogService.getBeans(chaves);
                preencheDadosLogs(listaLogs);
            } catch (ThreadDaoException e) {
               ErrorLogger.mostraMensagem(this, "Não foi possível carregar logs.\n" + e.getMessage(), e.getStackTrace()); 
            }
        }

        private void preencheDadosLogs(ArrayList<OrcamentoLogBean> listaLogs) {
            modeloHistorico.clear();
            if (listaLogs != null) {
                // Shows the logs in the reverse of OrcamentoLogBean's natural order. Null entries
                // are skipped.
                Collections.sort(listaLogs);               
                Collections.reverse(listaLogs);
                for (int i=0; i<listaLogs.size(); i++) {
                    OrcamentoLogBean aux = listaLogs.get(i);                    
                    if (aux != null) {
                        modeloHistorico.addLine(new Object[] {Funcoes.formataData("dd/MM/yyyy HH:mm", aux.getDataHora()), aux.getUsuario().getCodigo(), aux});
                    }                    
                }
            }
        }
    }

            
    class AgrupamentoExames implements Comparable {
            
        String agrupamento = null;
        ArrayList<DadosExameNormalProposta> listaExames = null;
        Comparator<DadosExameNormalProposta> comparador = new Comparator<DadosExameNormalProposta>() {

                @Override
                public int compare(DadosExameNormalProposta o1, DadosExameNormalProposta o2) {
                    // The ordering parameters are read on every comparison, so a change takes
                    // effect on the next sort. "A" orders by exam code, then collected-material
                    // code, and ignores the sector option.
                    if (ParametrosGerais.getOrdemComprovante().equals("A")) {
                        int comparacao = o1.getExame().getCodigo().compareTo(o2.getExame().getCodigo());
                        if (comparacao == 0) {
                            return new Integer(o1.getExame().getCodigoMaterialColetado()).compareTo(new Integer(o2.getExame().getCodigoMaterialColetado()));
                        } else {
                            return comparacao;
                        }
                    } else {
                        // For any mode other than "A", the sector can be an optional first key
                        // ahead of the mode's own keys.
                        if (ParametrosGerais.getOrdenarSetor()) {
                            int comparacao = o1.getExame().getCodigoSetor().compareTo(o2.getExame().getCodigoSetor());
                            if (comparacao != 0) {
                                return comparacao;
                            }
                        }
                        if (ParametrosGerais.getOrdemComprovante().equals("C")) {
                            int comparacao = (new Integer((o1.getExame()).getOrdem()).compareTo(new Integer((o2.getExame()).getOrdem())));
                            if (comparacao == 0) {
                                comparacao = o1.getExame().getCodigo().compareTo(o2.getExame().getCodigo());
                                if (comparacao == 0) {
                                    return (new Integer(o1.getExame().getCodigoMaterialColetado()).compareTo(new Integer(o2.getExame().getCodigoMaterialColetado())));
                                } else {
                                    return comparacao;
                                }
                            } else {
                                return comparacao;
                            }
                        } else if (ParametrosGerais.getOrdemComprovante().equals("P")) {
                            int comparacao = (new Integer((o1.getExame()).getPagina()).compareTo(new Integer((o2.getExame()).getPagina())));
                            if (comparacao == 0) {
                                comparacao = (new Integer((o1.getExame()).getOrdem()).compareTo(new Integer((o2.getExame()).getOrdem())));
                                if (comparacao == 0) {
                                    comparacao = o1.getExame().getCodigo().compareTo(o2.getExame().getCodigo());
                                    if (comparacao == 0) {
                                        return (new Integer(o1.getExame().getCodigoMaterialColetado()).compareTo(new Integer(o2.getExame().getCodigoMaterialColetado())));
                                    } else {
                                        return comparacao;
                                    }
                                } else {
                                    return comparacao;
                                }
                            } else {
                                return comparacao;
                            }
                        }
                        // Any other mode compares as equal after the sector. Collections.sort is
                        // stable, so those items keep the order they were added in.
                        return 0;
                    }
                }				
        };
            
        public AgrupamentoExames(String agrupamento) {
            this.agrupamento = agrupamento;
            listaExames = new ArrayList<DadosExameNormalProposta>();                
        }            
            
        public void addExame(DadosExameNormalProposta exame) {
            listaExames.add(exame);
        }
        
        public ArrayList<DadosExameNormalProposta> getListaExames() {
            if (listaExames == null) {
                return null;
            } else {
                // Sorts the stored list in place on every call, so callers always get it ordered
                // by the current parameters.
                Collections.sort(listaExames, comparador);
                return listaExames;
            }    
        }
        
        public int compareTo(Object o) {
            // Groups are ordered by their grouping text; comparing with anything else throws
            // ClassCastException.
            return agrupamento.compareTo(((AgrupamentoExames) o).agrupamento);
        }
        
        /**
         * Joins the exam codes with ", " in the comparator's order.
         */
        public String getCodigosExamesAgrupamento() {
            StringBuilder buf = new StringBuilder();
            for (DadosExameNormalProposta exame : getListaExames()) {
                if (!Funcoes.textoVazio(buf.toString())) {
                    buf.append(", ");
                }
                buf.append(exame.getExame().getCodigo());                
            }
            return buf.toString();
        }
        
        public String getDescricaoExamesAgrupamento() {
            StringBuilder buf = new StringBuilder();
            for (DadosExameNormalProposta exame : getListaExames()) {
                if (!Funcoes.textoVazio(buf.toString())) {
                    buf.append(", ");
                }
                buf.append(exame.getExame().getDescricao());                
            }
            return buf.toString();
        }
        
        /**
         * Lists each collected-material code once, in the position where it first appears in the
         * sorted list.
         */
        public String getCodigoMaterialExamesAgrupamento() {
            StringBuilder buf = new StringBuilder();
            Set<Integer> codigos = new HashSet<Integer>();
            for (DadosExameNormalProposta exame : getListaExames()) {
                if (!codigos.contains(exame.getExame().getCodigoMaterialColetado())) { 
                    if (!Funcoes.textoVazio(buf.toString())) {
                        buf.append(", ");
                    }
                    buf.append(exame.getExame().getCodigoMaterialColetado());    
                    codigos.add(exame.getExame().getCodigoMaterialColetado());
                }
            }
            return buf.toString();
        }
        
        /**
         * Lists each material description once, in order of first appearance.
         */
        public String getDescricaoMaterialExamesAgrupamento() {
            StringBuilder buf = new StringBuilder();
            Set<String> descricoes = new HashSet<String>();
            for (DadosExameNormalProposta exame : getListaExames()) {
                if (!descricoes.contains(exame.getExame().getMaterialColetadoExame())) {
                    if (!Funcoes.textoVazio(buf.toString())) {
                        buf.append(", ");
                    }
                    buf.append(exame.getExame().getMaterialColetadoExame());
                    descricoes.add(exame.getExame().getMaterialColetadoExame());
                }
            }
            return buf.toString();
        }
        
        /**
         * Lists each material abbreviation once, in order of first appearance.
         */
        public String getAbreviaturaMaterialExamesAgrupamento() {
            StringBuilder buf = new StringBuilder();
            Set<String> descricoes = new HashSet<String>();
            for (DadosExameNormalProposta exame : getListaExames()) {
                if (!descricoes.contains(exame.getExame().getAbreviaturaMaterialColetadoExame())) {
                    if (!Funcoes.textoVazio(buf.toString())) {
                        buf.append(", ");
                    }
                    buf.append(exame.getExame().getAbreviaturaMaterialColetadoExame());
                    descricoes.add(exame.getExame().getAbreviaturaMaterialColetadoExame());
                }
            }
            return buf.toString();
        }
    }

    
    
     private void setFlagDialog(boolean b) {
        flagDialog = b;
    }


    /**
     * Errors on close are ignored so that the following close of the Statement in the same finally
     * still runs.
     */
    private void fecharPreparedStatement(PreparedStatement ps) {
        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException e) {
                // ignorado ao liberar recursos
            }
        }
    }


    private boolean getFlagDialog() {
        return flagDialog;
    }
}
