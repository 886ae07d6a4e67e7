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
	private TTextField textCodigoPaciente = new TTextField(10, 1);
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
	private TTextField textCodigoMedico = new TTextField(10, 1);
	private JComboBox comboMedico = new JComboBox(ConstantesGerais.ESTADOS);
	private JButton buttonBuscaMedico = ComponenteFactory.novoJButton(this, true);
	private JLabel labelDescricaoMedico = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));

	//Dados adicionais
	private TTextField textQuantidadeExame = new TTextField(4, 1);
	private TTextFieldTelefone textFoneContato = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
	private JCheckBox checkValor = ComponenteFactory.novoJCheckBox("Mostrar valores para todos os convênios", 't', this);
	private JCheckBox checkCarregaExamesAgrupamento = ComponenteFactory.novoJCheckBox("Carregar exames de agrupamento", 'g', this);

	//Informacoes da aprovacao
	private JLabel labelOrcamentoAprovado = new JLabel();
	private TTextField textValidade = new TTextField(20, 4);
	private JTextArea textObservacao = new JTextArea(new TTextAreaDocument(500));
	private JButton buttonBuscaValidade = ComponenteFactory.novoJButton(this, true);
	//informacoes sobre senha
	private final LabelSenhaSolicitada lblSenhaGerada = new LabelSenhaSolicitada();
	private String senhaGerada;

	private JButton buttonAprovadoPor = ComponenteFactory.novoJButton("Responsável pela aprovação", 'P', this);

	//campo de desconto e acrescismo
	private TTextField textAcrescimo = new TTextField(8, 2, 2);
	/**
	 * The selected "%" or "$" is restored from the user's saved settings in the constructors. A
	 * saved value that is neither of these leaves the current choice unchanged.
	 */
	private JComboBox comboAcrescimo = new JComboBox(new String[] { "%", "$" });
	private TTextField textDesconto = new TTextField(8, 2, 2);
	private JComboBox comboDesconto = new JComboBox(new String[] { "%", "$" });

	//Informacoes para pagamento
	private JLabel labelFormaPagamento = new JLabel("Forma de pagamento:");
	private TTextField textFormaPagamento = new TTextField(5, 1);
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
	
}
