/*
 * Modal search dialog that loads records through an AbstractThreadService and lets the user pick
 * one or several of them. Callers register searchable fields with adicionaCampo, which maps each
 * bean property to a database column through the bean's annotations, and may set a base filter, a
 * sort column and a registration screen before showing the dialog. When the dialog is shown,
 * configTable builds one column per registered field, and executarConsulta sends getConsulta's
 * where clause to the service and fills each row through popularCampos. The top filter queries the
 * database again, while the bottom Localizar field only hides rows already loaded. After the
 * dialog closes, selecionouRegistro and getRegistroSelecionado(s) map the selected rows back to
 * beans by their position in the result set.
 */
package evtevex.comum.pesquisa;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.AcaoNaoConformidade;
import evtevex.laboratorio.cadastro.Ala;
import evtevex.laboratorio.cadastro.Bairro;
import evtevex.laboratorio.cadastro.BanhoMaria;
import evtevex.laboratorio.cadastro.CategoriaProduto;
import evtevex.laboratorio.cadastro.CelulaEstoque;
import evtevex.laboratorio.cadastro.CentroCusto;
import evtevex.laboratorio.cadastro.Cid10;
import evtevex.laboratorio.cadastro.Cidade;
import evtevex.laboratorio.cadastro.Coleta;
import evtevex.laboratorio.cadastro.Convenio;
import evtevex.laboratorio.cadastro.Destino;
import evtevex.laboratorio.cadastro.EmbalagemRecebida;
import evtevex.laboratorio.cadastro.Entidade;
import evtevex.laboratorio.cadastro.Especialidade;
import evtevex.laboratorio.cadastro.Especie;
import evtevex.laboratorio.cadastro.Estante;
import evtevex.laboratorio.cadastro.Exame;
import evtevex.laboratorio.cadastro.Feriado;
import evtevex.laboratorio.cadastro.Filial;
import evtevex.laboratorio.cadastro.FormaPagamento;
import evtevex.laboratorio.cadastro.Geladeira;
import evtevex.laboratorio.cadastro.Grupo;
import evtevex.laboratorio.cadastro.Historico;
import evtevex.laboratorio.cadastro.IdentificadorLamina;
import evtevex.laboratorio.cadastro.Interface;
import evtevex.laboratorio.cadastro.Material;
import evtevex.laboratorio.cadastro.MaterialColeta;
import evtevex.laboratorio.cadastro.Medicamento;
import evtevex.laboratorio.cadastro.Medico;
import evtevex.laboratorio.cadastro.Metodologia;
import evtevex.laboratorio.cadastro.MotivoCancelamento;
import evtevex.laboratorio.cadastro.Origem;
import evtevex.laboratorio.cadastro.OrigemNaoConformidade;
import evtevex.laboratorio.cadastro.Pais;
import evtevex.laboratorio.cadastro.PlanoConta;
import evtevex.laboratorio.cadastro.PrazoEntrega;
import evtevex.laboratorio.cadastro.Principios;
import evtevex.laboratorio.cadastro.Prioridade;
import evtevex.laboratorio.cadastro.ProcedenciaNaoConformidade;
import evtevex.laboratorio.cadastro.Recipiente;
import evtevex.laboratorio.cadastro.Rota;
import evtevex.laboratorio.cadastro.Series;
import evtevex.laboratorio.cadastro.Servico;
import evtevex.laboratorio.cadastro.Setor;
import evtevex.laboratorio.cadastro.Situacao;
import evtevex.laboratorio.cadastro.TabelaPreco;
import evtevex.laboratorio.cadastro.Taxa;
import evtevex.laboratorio.cadastro.TermoConsentimento;
import evtevex.laboratorio.cadastro.TipoMaterial;
import evtevex.laboratorio.cadastro.TipoMaterialColeta;
import evtevex.laboratorio.cadastro.UnidadeMedida;
import evtevex.laboratorio.cadastro.agrupamento.AgrupaFaturamento;
import evtevex.laboratorio.cadastro.agrupamento.AgrupaRequisicao;
import evtevex.laboratorio.cadastro.agrupamento.AgrupaSituacao;
import evtevex.laboratorio.cadastro.layout.Layout;
import evtevex.laboratorio.configuracao.TipoUsuario;
import evtevex.laboratorio.configuracao.Usuario;
import evtevex.laboratorio.financeiro.contas.Agencia;
import evtevex.laboratorio.financeiro.contas.Banco;
import evtevex.laboratorio.financeiro.contas.Conta;
import evtevex.laboratorio.financeiro.contas.HistoricoPadrao;
import evtevex.laboratorio.financeiro.lancamentos.ReceberPagar;
import evtevex.laboratorio.qualidade.naoconformidade.AbrirNaoConformidade;
import evtevex.laboratorio.recepcao.Paciente;
import evtevex.laboratorio.recepcao.Requisicao;
import evtevex.laboratorio.triagem.soroteca.SolicitarTubo;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TableUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

/**
 * Classe com implementação da tela de pesquisa.
 *
 */
public class FrmPesquisaService extends JDialog implements ActionListener, DisposeListener {

	/**
	 * Uses a null layout, so its children keep the absolute bounds set in reposicionar, which runs
	 * on every resize.
	 */
	JPanel painelFiltro = new JPanel(null);
	JPanel painelLocalizar = new JPanel(new GridBagLayout());
	JLabel lblFiltro = new JLabel("Filtro:");
	JLabel lblQue = new JLabel("que");
	JLabel lblLocalizar = new JLabel("Localizar:");
	JComboBox comboCampos = new JComboBox();
	/**
	 * Item order must match the constants INICIE_COM to SEJA_IGUAL, because getConsulta switches
	 * on the selected index and setFiltroInicial selects by it.
	 */
	JComboBox comboFiltro = new JComboBox(new String[] { "inicie com", "termine com", "contenha", "seja igual a" });
	JFormattedTextField txtFiltro = new JFormattedTextField();
	/**
	 * Takes txtFiltro's place in the filter panel while a TIPO_BOOLEAN field is selected; the
	 * "Sim" choice becomes true in the query and anything else becomes false.
	 */
	JComboBox comboTextoFiltro = ComponenteFactory.novoJComboBox(new String[] {"Sim", "Não"});
	JTextField txtLocalizar = new JTextField();
	DefaultTableModel modelo;
	JTable table;
	JScrollPane scroll;
	JButton btnFiltrar = new JButton("Filtrar");
	JButton btnSelecionar = new JButton("Selecionar");
	JButton btnCancelar = new JButton("Cancelar");
	JButton btnCadastrar = new JButton("Cadastrar");
	/**
	 * Compared against column headers, which are the field descriptions, by modelo.findColumn; an
	 * unmatched name makes the sort fall back to column 0.
	 */
	private String colunaOrdenacao = "";
	/**
	 * -1 means no registration screen; this value keeps the Cadastrar button hidden and makes
	 * getTelaCadastro return null.
	 */
	private long moduloCadPadrao = -1;
	private String tituloTela = "";
	private String filial = Variaveis.filialPadrao;
	/**
	 * Base SQL condition without the "where" keyword; getConsulta prefixes it with " where " and
	 * adds the user's condition after " and ".
	 */
	private String filtro;
	/**
	 * Values for the ? placeholders in filtro. When non-empty, executarConsulta calls the loadVO
	 * overload that takes parameters.
	 */
	private Object[] valoresFiltro = {};
	/**
	 * Becomes true only when the dialog is closed through Selecionar, so the getters return null
	 * after Cancelar or a window close.
	 */
	private boolean selecionou = false;
	/**
	 * When true the query runs as soon as the dialog is shown and focus goes to Localizar;
	 * otherwise focus stays on the filter field.
	 */
	private boolean executarAoAbrir = true;
	private ArrayList<InfoListener> listenerList = new ArrayList<InfoListener>();

	public static final int INICIE_COM = 0;
	public static final int TERMINE_COM = 1;
	public static final int CONTENHA = 2;
	public static final int SEJA_IGUAL = 3;

	// Tipos de campos disponíveis para pesquisa
	public static final int TIPO_STRING = 0;
	public static final int TIPO_NUMERO = 1;
	public static final int TIPO_DATA = 2;
	public static final int TIPO_HORA = 3;
	public static final int TIPO_DATA_HORA = 4;
	public static final int TIPO_BOOLEAN = 5;

	/**
	 * Must be set through setService before the dialog is shown, because executarConsulta calls it
	 * without checking.
	 */
	private AbstractThreadService service = null;
	/**
	 * Last query result. Row i of the model was built from the i-th element of this set's
	 * iteration, which is how selections are mapped back to beans.
	 */
	private Set beansFiltrados = null;
	/**
	 * Prototype bean whose declared fields adicionaCampo inspects to find database column names.
	 */
	private AbstractThreadVO bean = null;

	/**
	 * Picks the constructor that matches the owner type; any other owner, including null, gives
	 * null.
	 */
	public static FrmPesquisaService novaInstancia(Object pai, String titulo, AbstractThreadVO bean) {
		if (pai instanceof Frame)
			return new FrmPesquisaService((Frame)pai, titulo, bean);
		else if (pai instanceof Dialog)
			return new FrmPesquisaService((Dialog)pai, titulo, bean);

		return null;
	}

	public void setColunaOrdenacao(String colunaOrdenacao) {
		this.colunaOrdenacao = colunaOrdenacao;
	}

	/**
	 * When the owner is the Laboratorio main frame, the dialog registers itself as a dispose
	 * listener there before building its components.
	 */
	public FrmPesquisaService(Frame frame, String titulo, AbstractThreadVO bean) {
		super(frame, titulo,true);

		// bean must be stored before iniciar, and before any call to adicionaCampo, which reads
		// its class.
		this.bean = bean;

		if (frame instanceof Laboratorio)
			((Laboratorio)frame).addDisposeListener(this);

		iniciar();
		setLocationRelativeTo(frame);
	}

	/**
	 * Same as the Frame constructor, except that no dispose listener is registered with a Dialog
	 * owner.
	 */
	public FrmPesquisaService(Dialog dialog, String titulo, AbstractThreadVO bean) {
		super(dialog, titulo,true);

		this.bean = bean;

		iniciar();
		setLocationRelativeTo(dialog);
	}

	/**
	 * Método para setar a tela de cadastro padrão deste formulário.
	 *
	 * @param modulo Acesso ao cadastro a ser chamado.
	 * @param titulo Título da tela de cadastro.
	 * @param filial Filial usada na tela de cadastro.
	 */
	public void setTelaCadastro(long modulo, String titulo, String filial) {
		// Only records the screen. The Cadastrar button's visibility is decided in componentShown,
		// so this call must come before the dialog is shown.
		this.moduloCadPadrao = modulo;
		this.tituloTela = titulo;
		this.filial = filial;
	}

	/**
	 * Método para setar a tela de cadastro padrão deste formulário.
	 *
	 * @param modulo Acesso ao cadastro a ser chamado.
	 * @param titulo Título da tela de cadastro.
	 */
	public void setTelaCadastro(long modulo, String titulo) {
		// Uses the default branch from Variaveis as the filial passed to a Paciente screen.
		setTelaCadastro(modulo, titulo, Variaveis.filialPadrao);
	}

	/**
	 * Método para remover todos os campos que podem ser listados para consulta.
	 *
	 */
	public void removerCampos() {
		// Columns come from comboCampos when the dialog is shown, so clearing after showing leaves
		// the table out of step with the combo.
		comboCampos.removeAllItems();
	}

	/**
	 * Método para setar o service que acessará os dados do banco.
	 *
	 * @param service Classe service do pojo.
	 */
	public void setService(AbstractThreadService service) {
		this.service = service;
	}

	/**
	 * Método para recuperar o bean que faz referência.
	 *
	 * @return Bean setado no construtor da classe.
	 */
	public AbstractThreadVO getBean() {
		return bean;
	}

	/**
	 * Método para adiconar um campo que poderá ser listado para pesquisa.
	 *
	 * @param nomeCampo Nome do campo no bean.
	 * @param descricaoCampo Descrição do campo que aparecerá na tela.
	 * @param tipoCampo Tipo do campo (string, data, etc).
	 * @param mascara Máscara de formatação dos campos.
	 * @param opcao Padrão de texto (inicie com, termine com, contenha, seja igual a).
	 * @param tamanho Tamanho do campo.
	 */
	public void adicionaCampo(String nomeCampo, String descricaoCampo, int tipoCampo, String mascara, int opcao, int tamanho) {
		// Stays empty if no declared field of the bean matches, so a property without a
		// DataBaseField annotation gets an empty column name.
		String nomeCampoBanco = "";
		Field[] fields;
		// verifica se este campo loopa por outro bean e preenche o nomeCampoBanco
		boolean pesquisarSubTabela = nomeCampo.indexOf(".") > 0;

		// Only fields declared on the bean's own class are searched, not inherited ones.
		fields = bean.getClass().getDeclaredFields();
		// For a dotted path such as "x.y", x is looked up on the bean and y on x's type; a leading
		// dot (index 0) is treated as a plain name.
		String nomeCampoPesquisar = (pesquisarSubTabela ? nomeCampo.substring(0, nomeCampo.indexOf(".")) : nomeCampo);
		String subCampoPesquisar = (pesquisarSubTabela ? nomeCampo.substring(nomeCampo.indexOf(".") + 1) : "");

		for (Field f : fields) {
			f.setAccessible(true);
			// A matching field is used only if it has a DataBaseField annotation; for a dotted
			// path it also needs a DataBaseForeignKey annotation to reach the related class.
			if (f.getName().equals(nomeCampoPesquisar) && f.isAnnotationPresent(DataBaseField.class)) {
				if (pesquisarSubTabela && f.isAnnotationPresent(DataBaseForeignKey.class)) {
					if (f.getType() != null && f.getType().getClass().getFields() != null) {
						try {
							// The related class's DataBaseTable value becomes the prefix, so "x.y"
							// resolves to "<table>.<column of y>". Any exception is swallowed and
							// leaves whatever nomeCampoBanco held at that point.
							nomeCampoBanco = Class.forName(f.getType().getName()).getAnnotation(DataBaseTable.class).value() + ".";
							Class clazz = Class.forName(f.getType().getName());
							Field[] fields2 = clazz.getDeclaredFields();
							for (Field f2 : fields2) {
								f2.setAccessible(true);
								if (f2.getName().equals(subCampoPesquisar) && f2.isAnnotationPresent(DataBaseField.class)) {
									nomeCampoBanco = nomeCampoBanco + f2.getAnnotation(DataBaseField.class).value();
								}
							}
						} catch (Exception ex) {}
					}
				}
				else
					nomeCampoBanco = f.getAnnotation(DataBaseField.class).value();
			}
		}

		CamposPesquisaService campo = new CamposPesquisaService(nomeCampo, nomeCampoBanco);
		campo.setDescricaoCampo(descricaoCampo);
		// The two patient name columns each name the other as their auxiliary column, which
		// getConsulta ORs in for type 8 fields.
		if (nomeCampoBanco.equalsIgnoreCase("paciente.pac_nome"))
			campo.setCampoAuxPesquisa("pac_nomesocial");
		else if (nomeCampoBanco.equalsIgnoreCase("paciente.pac_nomesocial"))
			campo.setCampoAuxPesquisa("pac_nome");
		campo.setTipo(tipoCampo);
		campo.setMascara(mascara);
		campo.setOpcao(opcao);
		campo.setTamanho(tamanho);

		// Date and time types replace any mask given by the caller; date-time fields get only the
		// date mask, matching the cast to date in getConsulta.
		if (tipoCampo == TIPO_DATA)
			campo.setMascara("##/##/####");
		else if (tipoCampo == TIPO_HORA)
			campo.setMascara("##:##");
		else if (tipoCampo == TIPO_DATA_HORA)
			campo.setMascara("##/##/####");

		// Adding an item can fire comboCampos' action listener, which installs the field's mask on
		// txtFiltro.
		comboCampos.addItem(campo);
	}

	/**
	 * Método para setar o filtro inicial.
	 *
	 * @param descricaoCampo Descrição do campo.
	 * @param opcao Tipo de consulta (INICIE_COM, TERMINE_COM, CONTENHA, SEJA_IGUAL).
	 */
	public void setFiltroInicial(String descricaoCampo, int opcao) {
		// Selects the first field whose description matches exactly; if none matches, the current
		// selection is kept.
		for (int i = 0; i < comboCampos.getItemCount(); i++)
			if (((CamposPesquisaService)comboCampos.getItemAt(i)).getDescricaoCampo().equals(descricaoCampo)) {
				comboCampos.setSelectedIndex(i);
				break;
			}
		// opcao must be 0 to 3, the item count of comboFiltro, or the combo throws.
		comboFiltro.setSelectedIndex(opcao);
	}

	/**
	 * Método para recuperar o bean que está selecionao.
	 *
	 * @return BeanCadastro selecionado na tabela.
	 */
	public AbstractThreadVO getRegistroSelecionado() {
		// Converts the view row to a model row, then indexes the result set. This works because
		// executarConsulta added model rows in the set's iteration order.
		if (selecionou && table.getSelectedRow() > -1 && beansFiltrados != null && !beansFiltrados.isEmpty())
			return (AbstractThreadVO)beansFiltrados.toArray()[table.convertRowIndexToModel(table.getSelectedRow())];
		return null;
	}

	/**
	 * Método para recuperar os beans selecionados.
	 *
	 * @return Retorna um set dos beans selecionados na tabela.
	 */
	public Set getRegistrosSelecionados() {
		// Returns a new HashSet, so the order of the selected beans is not kept; null when nothing
		// was confirmed.
		if (selecionou && table.getSelectedRowCount() > 0 && beansFiltrados != null && !beansFiltrados.isEmpty()) {
			Set<Object> beans = new HashSet<Object>();

			int[] sel = table.getSelectedRows();
			// Calls toArray once per selected row, each time in the same iteration order as the
			// model rows.
			for (int i : sel)
				beans.add(beansFiltrados.toArray()[table.convertRowIndexToModel(i)]);

			return beans;
		}
		return null;
	}

	/**
	 * Método para setar o filtro para a Select da solicitação dos dados.
	 *
	 * @param filtro Filtro inicial para consulta.
	 */
	public void setFiltro(String filtro) {
		// Does not clear valoresFiltro, so placeholders set earlier by the varargs overload remain
		// in use.
		this.filtro = filtro;
	}

	/**
	 * Filtro com ?: os valores vão ao banco como parâmetros, na ordem (service.loadVO com valores).
	 */
	public void setFiltro(String filtro, Object... valores) {
		setFiltro(filtro);
		// Values are bound in order to the ? marks in filtro, including any text added later by
		// addFiltro.
		valoresFiltro = valores;
	}

	/**
	 * Método para adicionar ao filtro para a Select da solicitação dos dados.
	 *
	 * @param filtro Filtro inicial para consulta.
	 */
	public void addFiltro(String filtro) {
		// Needs a prior setFiltro. If filtro is still null, concatenation produces text that
		// starts with "null".
		this.filtro = this.filtro + filtro;
	}

	/**
	 * Método para verificar se o registro foi selecionado pelo usuário. Chamado na classe pai da pesquisa.
	 *
	 * @return "true" se o usuário selecionou um registro ou "false".
	 */
	public boolean selecionouRegistro() {
		return selecionou;
	}

	/**
	 * Método para setar se deve executar a pesquisa logo que a tela abrir.
	 *
	 */
	public void setExecutarAoAbrir(boolean b) {
		this.executarAoAbrir = b;
	}

	/**
	 * Método que captura os eventos dos botões (cancelar, filtrar, selecionar e cadastrar).
	 *
	 * @param e Evento capturado.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			Object o = e.getSource();

			if (o == btnFiltrar)
				executarConsulta();
			else if (o == btnSelecionar || o == btnCancelar) {
				// Selecionar and Cancelar both close the dialog; only the source decides whether
				// the selection is reported afterwards.
				selecionou = (o == btnSelecionar);
				this.dispose();
			} else if (o == btnCadastrar)
				abrirTelaCadastro();
		} catch (Exception ex) {
			// Any exception from the actions is shown to the user instead of propagating to the
			// event thread.
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "FrmPesquisaService (291)");
		}
	}

	/**
	 * Cria coluna da tabela.
	 */
	private void configTable() {

		// Rebuilt on each show with one column per registered field, titled by its description.
		// Cells are read-only.
		modelo = new DefaultTableModel(new Object[][] {}, getNomeColunas()) {
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}

			// Reports the class of the first non-null value in the column, so the row sorter
			// compares numbers and dates by value, not as text. Example: with column values null,
			// 5 and 7, Integer is returned; an all-null or empty column gives Object.
			@Override
			public Class getColumnClass(int column) {
				Class returnValue = Object.class;
				if ((getRowCount() > 0) && (column >= 0) && (column < getColumnCount())) {
					if (getValueAt(0, column) == null) {
						for (int i = 0;i < getRowCount();i++)
							if (getValueAt(i, column) != null) {
								returnValue = getValueAt(i, column).getClass();
								break;
							}
					} else
						returnValue = getValueAt(0, column).getClass();
				}
				return returnValue;
			}
		};

		// cria o nome das colunas na tabela
		table = new JTable(modelo);
		table.setName("table");
		
		// Sorting can take a while on large results, so the wait cursor is shown while the sort
		// keys are applied.
		RowSorter<TableModel> sorterTable = new TableRowSorter<TableModel>(table.getModel()) {
			@Override
			public void setSortKeys(List<? extends SortKey> sortKeys) {
				FrmPesquisaService.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				super.setSortKeys(sortKeys);
				FrmPesquisaService.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}

		};

		table.setRowSorter(sorterTable);

		// adiciona as colunas na tabela
		scroll.setViewportView(table);

		// Each column is fixed to its computed width by setting min, max and preferred to the same
		// value, so the user cannot resize it.
		int[] tamCols = calculaTamanhoColunas();
		for (int i = 0;i < tamCols.length;i++) {
			table.getColumnModel().getColumn(i).setWidth(tamCols[i]);
			table.getColumnModel().getColumn(i).setMaxWidth(tamCols[i]);
			table.getColumnModel().getColumn(i).setMinWidth(tamCols[i]);
			table.getColumnModel().getColumn(i).setPreferredWidth(tamCols[i]);
		}

		// A double click confirms the selection exactly as the Selecionar button does.
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					btnSelecionar.doClick();
			}
		});
		// Enter or Space confirms, and Tab sends focus back to the Localizar field.
		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE)
					btnSelecionar.doClick();
				else if (e.getKeyCode() == KeyEvent.VK_TAB)
					txtLocalizar.requestFocus();
			}
		});
		// Removes JTable's default Enter binding, which moves to the next row, so Enter only
		// confirms through the key listener above.
		InputMap tableInputMap = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		tableInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "none");
	}

	/**
	 * Retorna nome das colunas.
	 *
	 * @return String[] contendo as colunas.
	 */
	private String[] getNomeColunas() {
		// The column order equals the combo order; executarConsulta and popularCampos depend on
		// this when filling row cells by index.
		String[] colunas = new String[comboCampos.getItemCount()];
		for (int i = 0;i < comboCampos.getItemCount();i++) {
			CamposPesquisaService c = (CamposPesquisaService)comboCampos.getItemAt(i);
			colunas[i] = c.getDescricaoCampo();
		}
		return colunas;
	}

	/**
	 * Faz toda a configuração da tela. Cria os painéis e componentes. Acerta o layout dos
	 * componentes e painéis. Adiciona os listeners necessários e chama todas as opções para
	 * que a tela esteja pronta para uso.
	 *
	 */
	private void iniciar() {
		// These listeners put focus on the proper field each time the dialog window regains focus;
		// see ListenerHierarquia.
		txtLocalizar.addHierarchyListener(new ListenerHierarquia());
		txtFiltro.addHierarchyListener(new ListenerHierarquia());

		scroll = new JScrollPane();
		JPanel pane = new JPanel(new BorderLayout());

		setContentPane(pane);

		// Hidden until componentShown checks the module access, so a dialog without a registration
		// screen never shows it.
		btnCadastrar.setVisible(false);

		// Não perde valor quando perde o foco
		txtFiltro.setFocusLostBehavior(JFormattedTextField.PERSIST);

		pane.setLayout(new BorderLayout());

		pane.add(painelFiltro, BorderLayout.NORTH);
		pane.add(scroll, BorderLayout.CENTER);
		pane.add(painelLocalizar, BorderLayout.SOUTH);

		// F3 is bound on key release at the content pane, so it works from any focused child.
		pane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F3,0,true),"F3_PRESSIONADO");
		pane.getActionMap().put("F3_PRESSIONADO",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				abrirTelaCadastro();
				txtFiltro.grabFocus();
			}
		});

		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				reposicionar();
			}
			public void componentShown(ComponentEvent e) {

				// Columns are built here rather than in the constructor, because callers add
				// fields after construction and before showing the dialog.
				configTable();

				// exibe o botão de cadastro conforme o acesso e o tipo de integração
				btnCadastrar.setVisible(moduloCadPadrao != -1 && Acesso.getAcesso(moduloCadPadrao) && (moduloCadPadrao == Paciente.getModuloAcesso() || (!ParametrosGerais.getTipoIntegracao().equals("F") && (!ParametrosGerais.getTipoIntegracao().equals("W")))));
				if (moduloCadPadrao != -1)
					table.setToolTipText("F3 - Abrir tela de cadastro");

				if (executarAoAbrir)
					executarConsulta();
				else
					txtFiltro.requestFocus();
			}
		});

		// Ctrl+I chama as informações da requisição selecionada
		ScreenUtil.addActionMap(pane, KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK, true), "INFOREQUISICAO", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				fireChamadaInfo();
			}
		});

		comboCampos.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The guard skips events fired while items are removed and the combo is empty.
				if (comboCampos.getItemCount() > 0) {
					CamposPesquisaService c = (CamposPesquisaService)comboCampos.getSelectedItem();
					// Boolean fields swap the text field for the Sim/Não combo, which sits at the
					// same bounds; reposicionar gives both controls the same position.
					if (c.getTipo() == TIPO_BOOLEAN) {
						painelFiltro.remove(txtFiltro);
						painelFiltro.add(comboTextoFiltro);
						painelFiltro.revalidate();
					} else {
						// Puts the text field back only if the boolean combo is currently in the
						// panel, so repeated non-boolean selections do not add it twice.
						if (ArraysUtil.contem(painelFiltro.getComponents(), comboTextoFiltro)) {
							painelFiltro.remove(comboTextoFiltro);
							painelFiltro.add(txtFiltro);
							painelFiltro.repaint();
						}

						// Each field brings its own default comparison, set when it was added.
						comboFiltro.setSelectedIndex(c.getOpcao());
						// Text that holds only the empty placeholders of a known mask is cleared,
						// with the formatter removed first. Otherwise the new mask would receive
						// the old mask's separators as input.
						if (!Funcoes.textoVazio(txtFiltro) && (txtFiltro.getText().equalsIgnoreCase("  /  /    ")
							|| txtFiltro.getText().equalsIgnoreCase("  :  ")
							|| txtFiltro.getText().equalsIgnoreCase("  .  .   - ")
							|| txtFiltro.getText().equalsIgnoreCase(" .  .  .  - ")
							|| txtFiltro.getText().equalsIgnoreCase("   .   .   -  ")
							|| txtFiltro.getText().equalsIgnoreCase("  .   .   /    -  ")
							|| txtFiltro.getText().equalsIgnoreCase(""))) {
							txtFiltro.setFormatterFactory(null);
							txtFiltro.setValue("");
						}

						// An invalid mask pattern raises ParseException, which is ignored, so
						// txtFiltro keeps its previous formatter.
						try {
							if (!Funcoes.textoVazio(c.getMascara()))
								txtFiltro.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter(c.getMascara())));
							else
								txtFiltro.setFormatterFactory(new DefaultFormatterFactory());
						} catch (ParseException ex) {}
					}
				}
			}
		});

		painelFiltro.add(lblFiltro);
		painelFiltro.add(comboCampos);
		painelFiltro.add(lblQue);
		painelFiltro.add(comboFiltro);
		painelFiltro.add(txtFiltro);
		painelFiltro.add(btnFiltrar);

		// Monta painel Localizar
		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = 0;
		cons.gridy = 0;
		cons.fill = GridBagConstraints.NONE;
		cons.anchor = GridBagConstraints.WEST;
		painelLocalizar.add(lblLocalizar, cons);
		cons.gridx = 1;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weightx = 2;
		txtLocalizar.setPreferredSize(new Dimension(100, 22));
		txtLocalizar.setMinimumSize(new Dimension(100, 22));
		painelLocalizar.add(txtLocalizar, cons);
		cons.gridx = 2;
		btnSelecionar.setPreferredSize(new Dimension(100, 22));
		btnSelecionar.setPreferredSize(new Dimension(100, 22));
		btnSelecionar.setName("btnSelecionar");
		cons.fill = GridBagConstraints.NONE;
		cons.weightx = 0;
		cons.insets = new Insets(1, 1, 1, 1);
		painelLocalizar.add(btnSelecionar, cons);
		cons.gridx = 3;
		btnCancelar.setPreferredSize(new Dimension(100, 22));
		btnCancelar.setPreferredSize(new Dimension(100, 22));
		painelLocalizar.add(btnCancelar, cons);
		cons.gridx = 4;
		btnCadastrar.setPreferredSize(new Dimension(100, 22));
		btnCadastrar.setPreferredSize(new Dimension(100, 22));
		painelLocalizar.add(btnCadastrar, cons);

		lblLocalizar.setDisplayedMnemonic('L');
		lblLocalizar.setLabelFor(txtLocalizar);

		btnFiltrar.addActionListener(this);
		btnFiltrar.setMnemonic('F');

		btnSelecionar.addActionListener(this);
		btnSelecionar.setMnemonic('n');

		btnCancelar.addActionListener(this);
		btnCancelar.setMnemonic('C');

		btnCadastrar.setMnemonic('t');
		btnCadastrar.addActionListener(this);

		// monta navegacao por ENTER nos painéis
		Funcoes.montaEnter(painelFiltro);
		Funcoes.montaEnter(painelLocalizar);

		// Every insert or removal in Localizar re-filters the loaded rows at once, without a new
		// query.
		txtLocalizar.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				localizar(txtLocalizar.getText());
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				localizar(txtLocalizar.getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});

		// Any key with no row selected selects the first row. Up and Down then move the selection
		// one row within bounds and move focus to the table.
		txtLocalizar.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (table.getRowCount() > 0) {
					int row = table.getSelectedRow();
					if (row < 0)
						table.setRowSelectionInterval(0, 0);
					else if (row < table.getRowCount() - 1 && e.getKeyCode() == KeyEvent.VK_DOWN) {
						table.setRowSelectionInterval(row + 1, row + 1);
						table.grabFocus();
						TableUtil.scrollToVisible(table, row);
					} else if (row > 0 && e.getKeyCode() == KeyEvent.VK_UP) {
						table.setRowSelectionInterval(row - 1, row - 1);
						table.grabFocus();
						TableUtil.scrollToVisible(table, row);
					}
				}
			}
		});

		// Component names give each control a stable identifier that can be looked up by name.
		setName("FrmPesquisaService");
		txtLocalizar.setName("txtLocalizar");
		btnCadastrar.setName("btnCadastrar");
		txtFiltro.setName("txtFiltro");
		comboCampos.setName("comboCampos");
		comboFiltro.setName("comboFiltro");
		btnFiltrar.setName("btnFiltrar");
		btnCancelar.setName("btnCancelar");

		setSize(new Dimension(600, 300));
		setModal(true);

		// Sets the filter panel's initial bounds before the first resize event arrives.
		reposicionar();
	}

	/**
	 * Abre a tela de cadastro do campo que está sendo pesquisado.
	 *
	 */
	private void abrirTelaCadastro() {
		FrmCadPadrao cadPadrao = null;

		// A missing access right or an unmapped module does nothing, with no message.
		if (temAcesso() && ((cadPadrao = getTelaCadastro()) != null))
			try {
				// The registration dialog receives the selected search field and the current
				// filter text.
				DialogoCadastroService dc = new DialogoCadastroService(this, tituloTela, cadPadrao, (CamposPesquisaService)comboCampos.getSelectedItem(), txtFiltro.getText());
				dc.setVisible(true);

				// After the registration dialog closes, a value returned by it is written into the
				// filter and searched for, using the field whose column equals the returned column
				// name, with or without an "a." prefix.
				if (txtFiltro.isEnabled()) {
					if (!Funcoes.textoVazio(cadPadrao.getRetornoParaPesquisa()) && !Funcoes.textoVazio(cadPadrao.getCampoRetornoParaPesquisa())) {
						for (int i = 0;i < comboCampos.getItemCount();i++) {
							if (comboCampos.getItemAt(i) instanceof CamposPesquisaService) {
								CamposPesquisaService aux = (CamposPesquisaService)comboCampos.getItemAt(i);
								// Without a matching field, the selected field is left as it is,
								// and the returned value is still searched in it.
								if (aux.getNomeCampoBanco().equalsIgnoreCase(cadPadrao.getCampoRetornoParaPesquisa()) || aux.getNomeCampoBanco().equalsIgnoreCase("a." + cadPadrao.getCampoRetornoParaPesquisa())) {
									comboCampos.setSelectedIndex(i);
									break;
								}
							}
						}

						txtFiltro.setText(cadPadrao.getRetornoParaPesquisa());
						btnFiltrar.doClick();
					}
					// When the resulting table has exactly one row, that record is selected and
					// the dialog closes.
					if (modelo.getRowCount() == 1)
						btnSelecionar.doClick();
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "FrmPesquisaService (487)");
			}
	}


	/**
	 * Abre a tela de cadastro e retorna o valor selecionado.
	 *
	 * @param acesso Acesso ao cadastro a ser chamado.
	 * @param titulo Título da tela de cadastro.
	 * @return Valor de retorno do cadastro ou null.
	 */
	public String abrirTelaCadastroSemPesquisa(long acesso, String titulo) {
		// A positive access code with an empty title returns null without opening anything.
		if (acesso > 0 && Funcoes.textoVazio(titulo)) {
			return null;
		}

		// Overwrites this dialog's registration settings, including the branch, which goes back to
		// the default.
		setTelaCadastro(acesso, titulo);

		FrmCadPadrao cadPadrao = null;
		String codigoPaciente = null;

		if (Acesso.getAcesso(acesso) && ((cadPadrao = getTelaCadastro()) != null)) {
			try {
				// Owned by the main Laboratorio frame and opened without a search field or initial
				// text.
				DialogoCadastroService dc = new DialogoCadastroService(Laboratorio.getInstancia(), titulo, cadPadrao, null, null);
				dc.setVisible(true);

			} catch (Exception e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),"Não foi possível abrir a tela de cadastro.\n"+e.getMessage(),e.getStackTrace());
			}
		}

		// The screen's returned value, or null when access was denied or the module has no mapped
		// screen.
		return (cadPadrao!=null ? cadPadrao.getRetornoParaPesquisa() : null);
	}

	/**
	 * Recupera a classe que está sendo utilizada para a pesquisa.
	 *
	 */
	private FrmCadPadrao getTelaCadastro() {
		// Compares moduloCadPadrao with each screen's access code and creates a new instance of
		// the first one that matches; null if none does. Paciente and Requisicao are built with
		// the default branch type, and Paciente also receives the filial set through
		// setTelaCadastro.
		if (moduloCadPadrao == Cidade.getModuloAcesso())
			return new Cidade();
		else if (moduloCadPadrao == Filial.getModuloAcesso())
			return new Filial();
		else if (moduloCadPadrao == Bairro.getModuloAcesso())
			return new Bairro();
		else if (moduloCadPadrao == Ala.getModuloAcesso())
			return new Ala();
		else if (moduloCadPadrao == Grupo.getModuloAcesso())
			return new Grupo();
		else if (moduloCadPadrao == MaterialColeta.getModuloAcesso())
			return new MaterialColeta();
		else if (moduloCadPadrao == Metodologia.getModuloAcesso())
			return new Metodologia();
		else if (moduloCadPadrao == Principios.getModuloAcesso())
			return new Principios();
		else if (moduloCadPadrao == Prioridade.getModuloAcesso())
			return new Prioridade();
		else if (moduloCadPadrao == Recipiente.getModuloAcesso())
			return new Recipiente();
		else if (moduloCadPadrao == Situacao.getModuloAcesso())
			return new Situacao();
		else if (moduloCadPadrao == TabelaPreco.getModuloAcesso())
			return new TabelaPreco();
		else if (moduloCadPadrao == TipoMaterial.getModuloAcesso())
			return new TipoMaterial();
		else if (moduloCadPadrao == UnidadeMedida.getModuloAcesso())
			return new UnidadeMedida();
		else if (moduloCadPadrao == Especialidade.getModuloAcesso())
			return new Especialidade();
		else if (moduloCadPadrao == Historico.getModuloAcesso())
			return new Historico();
		else if (moduloCadPadrao == Medicamento.getModuloAcesso())
			return new Medicamento();
		else if (moduloCadPadrao == PrazoEntrega.getModuloAcesso())
			return new PrazoEntrega();
		else if (moduloCadPadrao == Coleta.getModuloAcesso())
			return new Coleta();
		else if (moduloCadPadrao == Destino.getModuloAcesso())
			return new Destino();
		else if (moduloCadPadrao == Feriado.getModuloAcesso())
			return new Feriado();
		else if (moduloCadPadrao == Setor.getModuloAcesso())
			return new Setor();
		else if (moduloCadPadrao == Interface.getModuloAcesso())
			return new Interface();
		else if (moduloCadPadrao == Usuario.getModuloAcesso())
			return new Usuario();
		else if (moduloCadPadrao == Material.getModuloAcesso())
			return new Material();
		else if (moduloCadPadrao == Layout.getModuloAcesso())
			return new Layout();
		else if (moduloCadPadrao == Cid10.getModuloAcesso())
			return new Cid10();
		else if (moduloCadPadrao == Medico.getModuloAcesso())
			return new Medico();
		else if (moduloCadPadrao == Convenio.getModuloAcesso())
			return new Convenio();
		else if (moduloCadPadrao == Exame.getModuloAcesso())
			return new Exame();
		else if (moduloCadPadrao == TipoUsuario.getModuloAcesso())
			return new TipoUsuario();
		else if (moduloCadPadrao == Paciente.getModuloAcesso()) {
			Paciente p = new Paciente(Variaveis.tipoFilialPadrao);
			p.setFilial(filial);
			return p;
		} else if (moduloCadPadrao == Requisicao.getModuloAcesso())
			return new Requisicao(Variaveis.tipoFilialPadrao);
		else if (moduloCadPadrao == Banco.getModuloAcesso())
			return new Banco();
		else if (moduloCadPadrao == Agencia.getModuloAcesso())
			return new Agencia();
		else if (moduloCadPadrao == HistoricoPadrao.getModuloAcesso())
			return new HistoricoPadrao();
		else if (moduloCadPadrao == Conta.getModuloAcesso())
			return new Conta();
		else if (moduloCadPadrao == PlanoConta.getModuloAcesso())
			return new PlanoConta();
		else if (moduloCadPadrao == AgrupaFaturamento.getModuloAcesso())
			return new AgrupaFaturamento();
		else if (moduloCadPadrao == AgrupaRequisicao.getModuloAcesso())
			return new AgrupaRequisicao();
		else if (moduloCadPadrao == AgrupaSituacao.getModuloAcesso())
			return new AgrupaSituacao();
		else if (moduloCadPadrao == ReceberPagar.getModuloAcesso())
			return new ReceberPagar();
		else if (moduloCadPadrao == Especie.getModuloAcesso())
			return new Especie();
		else if (moduloCadPadrao == CentroCusto.getModuloAcesso())
			return new CentroCusto();
		else if (moduloCadPadrao == FormaPagamento.getModuloAcesso())
			return new FormaPagamento();
		else if (moduloCadPadrao == Origem.getModuloAcesso())
			return new Origem();
		else if (moduloCadPadrao == Series.getModuloAcesso())
			return new Series();
		else if (moduloCadPadrao == Servico.getModuloAcesso())
			return new Servico();
		else if (moduloCadPadrao == EmbalagemRecebida.getModuloAcesso())
			return new EmbalagemRecebida();
		else if (moduloCadPadrao == Estante.getModuloAcesso())
			return new Estante();
		else if (moduloCadPadrao == Geladeira.getModuloAcesso())
			return new Geladeira();
		else if (moduloCadPadrao == Entidade.getModuloAcesso(3))
			return new Entidade(Entidade.COLETADOR);
		else if (moduloCadPadrao == Entidade.getModuloAcesso(5))
			return new Entidade(Entidade.FISCAL);
		else if (moduloCadPadrao == Entidade.getModuloAcesso(1))
			return new Entidade(Entidade.FORNECEDOR);
		else if (moduloCadPadrao == Entidade.getModuloAcesso(2))
			return new Entidade(Entidade.FUNCIONARIO);
		else if (moduloCadPadrao == Entidade.getModuloAcesso(4))
			return new Entidade(Entidade.REPRESENTANTE);
		else if (moduloCadPadrao == Entidade.getModuloAcesso(6))
			return new Entidade(Entidade.RESPONSAVEL);
		else if (moduloCadPadrao == Entidade.getModuloAcesso(7))
			return new Entidade(Entidade.EMPRESA);
		else if (moduloCadPadrao == Rota.getModuloAcesso())
			return new Rota();
		else if (moduloCadPadrao == CelulaEstoque.getModuloAcesso())
			return new CelulaEstoque();
		else if (moduloCadPadrao == SolicitarTubo.getModuloAcesso())
			return new SolicitarTubo();
		else if (moduloCadPadrao == MotivoCancelamento.getModuloAcesso())
			return new MotivoCancelamento();
		else if (moduloCadPadrao == TipoMaterialColeta.getModuloAcesso()) {
			return new TipoMaterialColeta();
		}else if (moduloCadPadrao == IdentificadorLamina.getModuloAcesso())
			return new IdentificadorLamina();
		else if (moduloCadPadrao == BanhoMaria.getModuloAcesso())
			return new BanhoMaria();
		else if (moduloCadPadrao == ProcedenciaNaoConformidade.getModuloAcesso())
			return new ProcedenciaNaoConformidade();
		else if (moduloCadPadrao == AcaoNaoConformidade.getModuloAcesso())
			return new AcaoNaoConformidade();
		else if (moduloCadPadrao == AbrirNaoConformidade.getModuloAcesso())
			return new AbrirNaoConformidade();
		else if (moduloCadPadrao == Pais.getModuloAcesso()) {
			return new Pais();
		}else if (moduloCadPadrao == Taxa.getModuloAcesso())
			return new Taxa();
		else if (moduloCadPadrao == TermoConsentimento.getModuloAcesso()) {
			return new TermoConsentimento();
		}else if (moduloCadPadrao == OrigemNaoConformidade.getModuloAcesso())
			return new OrigemNaoConformidade();
		else if (moduloCadPadrao == CategoriaProduto.getModuloAcesso())
			return new CategoriaProduto();
		return null;
	}

	/**
	 * Verifica se o usuário tem acesso a tela de cadastro.
	 *
	 */
	private boolean temAcesso() {
		// Depends on moduloCadPadrao, so it reflects the last setTelaCadastro call.
		return Acesso.getAcesso(moduloCadPadrao);
	}

	/**
	 * Método para filtrar os dados na tabela.
	 *
	 * @param valor Valor a ser filtrado.
	 */
	private void localizar(String valor) {
		// An empty value removes the filter and shows all loaded rows again.
		if (Funcoes.textoVazio(valor))
			((TableRowSorter)table.getRowSorter()).setRowFilter(null);
		else
			((TableRowSorter)table.getRowSorter()).setRowFilter(RowFilter.regexFilter("(?i)" + Pattern.quote(valor)));
	}

	/**
	 * Método para reposicionar os componentes na tela do formulário. Faz o cálculo de redimensionamento
	 * dos componentes que devem ter seu tamanho reajustado.
	 *
	 */
	private void reposicionar() {
		// Control positions are fixed; only the filter field and the Filtrar button follow the
		// content width.
		Dimension d = getContentPane().getSize();

		painelFiltro.setPreferredSize(new Dimension(10, 33));
		painelLocalizar.setPreferredSize(new Dimension(10, 33));

		lblFiltro.setBounds(5, 5, 40, 22);
		comboCampos.setBounds(45, 5, 100, 22);
		lblQue.setBounds(149, 5, 30, 22);
		comboFiltro.setBounds(177, 5, 120, 22);
		// The field takes the width left between x=300 and the button. Example: a 600-pixel-wide
		// content pane gives a 203-pixel field and places the button at x=505.
		txtFiltro.setBounds(300, 5, d.width - 397, 23);
		comboTextoFiltro.setBounds(300, 5, d.width - 397, 23);
		btnFiltrar.setBounds(d.width - 95, 5, 90, 22);
	}

	/**
	 * Após a montagem do filtro, método que executa a consulta e captura os dados montando a tabela
	 * apresentada ao usuário.
	 *
	 */
	private void executarConsulta() {
		try {
			((TableRowSorter)table.getRowSorter()).setRowFilter(null);
			txtLocalizar.setText("");
			String consulta = getConsulta();
			// When getConsulta returns "" (a validation error that was already reported), no query
			// runs, and beansFiltrados keeps its previous contents, which are then loaded into the
			// table again.
			if (!Funcoes.textoVazio(consulta))
				beansFiltrados = valoresFiltro.length > 0 ? service.loadVO(consulta, valoresFiltro) : service.loadVO(consulta);

			// Removing row 0 repeatedly empties the model before new rows are added.
			while (modelo.getRowCount() > 0)
				modelo.removeRow(0);

			if (beansFiltrados != null && beansFiltrados.size() > 0) {
				Iterator it = beansFiltrados.iterator();
				while (it.hasNext()) {
					Object[] linha = new Object[comboCampos.getItemCount()];
					AbstractThreadVO vo = (AbstractThreadVO)it.next();

					// Each cell is read from the bean by the field's bean path, in combo order, so
					// cell i belongs to column i.
					for (int i = 0;i < linha.length;i++) {
						CamposPesquisaService c = (CamposPesquisaService)comboCampos.getItemAt(i);
						String nome = c.getNomeCampoBean();
						linha[i] = popularCampos(vo, nome);
					}

					if (linha != null && linha.length > 0) {
						modelo.addRow(linha);
					}
				}

				// Sorts by the chosen column, then by every column before it as tie-breakers.
				// Example: if colunaOrdenacao is the header of column 2, the keys are 2, 0, 1, all
				// ascending.
				if (modelo.findColumn(colunaOrdenacao) > -1) {
					ArrayList<RowSorter.SortKey> listaKey = new ArrayList<RowSorter.SortKey>();
					listaKey.add(new RowSorter.SortKey(modelo.findColumn(colunaOrdenacao), SortOrder.ASCENDING));

					for (int i = 0;i < modelo.findColumn(colunaOrdenacao);i++)
						listaKey.add(new RowSorter.SortKey(i, SortOrder.ASCENDING));

					table.getRowSorter().setSortKeys(listaKey);
				} else {
					ArrayList<RowSorter.SortKey> listaKey = new ArrayList<RowSorter.SortKey>();
					listaKey.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
					table.getRowSorter().setSortKeys(listaKey);
				}

				// Autoresize is turned off so the computed widths hold and a horizontal scroll bar
				// appears when the columns are wider than the view.
				table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

				int[] tamCols = calculaTamanhoColunas();
				for (int i = 0;i < tamCols.length;i++) {
					table.getColumnModel().getColumn(i).setWidth(tamCols[i]);
					table.getColumnModel().getColumn(i).setMaxWidth(tamCols[i]);
					table.getColumnModel().getColumn(i).setMinWidth(tamCols[i]);
					table.getColumnModel().getColumn(i).setPreferredWidth(tamCols[i]);
				}
			}

			// With results, the first row is selected and focus goes to Localizar for keyboard
			// narrowing. Without results, the filter text is selected for retyping.
			if (table.getRowCount() > 0) {
				table.setRowSelectionInterval(0, 0);
				txtLocalizar.grabFocus();
			} else {
				txtFiltro.grabFocus();
				txtFiltro.selectAll();
				txtLocalizar.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "FrmPesquisaService (659)");
		}
	}

	/**
	 * Método para popular os dados na tabela.
	 *
	 * @param beanVO Bean de onde o valor é lido.
	 * @param campo Nome do campo.
	 */
	private Object popularCampos(AbstractThreadVO beanVO, String campo) throws IllegalAccessException {
		// For each declared field, the getter is found by comparing "get" plus the capitalised
		// field name with the method names, ignoring case.
		Field[] fields = beanVO.getClass().getDeclaredFields();
		Method[] metodos = beanVO.getClass().getDeclaredMethods();
		for (Field f : fields) {
			f.setAccessible(true);
			StringBuilder nomeMetodo = new StringBuilder();
			nomeMetodo.append("get");
			nomeMetodo.append(f.getName().substring(0, 1).toUpperCase());
			nomeMetodo.append(f.getName().substring(1));
			Method metodo = null;
			for (Method m : metodos) {
				m.setAccessible(true);
				if (m.getName().equalsIgnoreCase(nomeMetodo.toString())) {
					metodo = m;
					break;
				}
			}
			// A dotted path is followed only through foreign-key fields that are not null. Null
			// related objects are skipped, so their cells stay null.
			if (f.isAnnotationPresent(DataBaseForeignKey.class) && campo.indexOf(".") > -1) {
				if (f.get(beanVO) == null)
					continue;
				Class clazz = f.get(beanVO).getClass();
				DataBaseTable table = (DataBaseTable)clazz.getAnnotation(DataBaseTable.class);
				// The path prefix is compared with the related object's table annotation, not with
				// the field name. On a match, the getter's result is searched again with the rest
				// of the path. Example: "t.c" goes into the object whose table is "t" and reads
				// field "c".
				if (table.value().equalsIgnoreCase(campo.substring(0, campo.indexOf(".")))) {
					try {
						if (metodo != null)
							return popularCampos((AbstractThreadVO)metodo.invoke(beanVO), campo.substring(campo.indexOf(".") + 1, campo.length()));
					} catch (IllegalArgumentException e) {
						// If the getter call fails, the stack trace is printed and the search
						// continues with the following checks and fields.
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}
			// A plain name is matched against the field name ignoring case, and the raw field
			// value is returned.
			if (f.getName().equalsIgnoreCase(campo))
				return f.get(beanVO);
		}
		// null when no field matches the name or path; the cell is then shown empty.
		return null;
	}

	/**
	 * Método para calcular o tamanho necessário para mostrar o conteúdo das colunas.
	 *
	 * @return Vetor com o tamanho em pixels de cada coluna.
	 */
	public int[] calculaTamanhoColunas() {
		// Returns an empty array before the table exists, so the loops that size columns do
		// nothing.
		if (table != null) {
			FontMetrics met = table.getFontMetrics(table.getFont());
			int[] tamCols = new int[modelo.getColumnCount()];

			for (int i = 0;i < tamCols.length;i++) {
				// The width is the largest of the header text plus 18 and each cell text plus 10
				// pixels, with null cells counted as 15. Example: a 60-pixel header (78) and a
				// 100-pixel value (110) give 110.
				int tamanho = met.stringWidth(modelo.getColumnName(i)) + 18;
				for (int j = 0;j < modelo.getDataVector().size();j++) {
					int tmp = 15;

					if (met != null && modelo.getDataVector().get(j).get(i) != null)
						tmp = met.stringWidth(modelo.getDataVector().get(j).get(i).toString()) + 10;

					if (tmp > tamanho)
						tamanho = tmp;
				}
				tamCols[i] = tamanho;
			}
			return tamCols;
		}
		return new int[0];
	}

	/**
	 * Método para montar a consulta a ser feita no banco.
	 * Tipo 6 compara sem pontos e traços; tipo 8 pesquisa também no campo auxiliar.
	 *
	 * @return String com consulta SQL para ser enviada a um AbstractThreadService.
	 */
	private String getConsulta() {
		// Returns only the where clause, starting with " where ", or "" when there is neither a
		// base filter nor a user condition.
		StringBuffer bui = new StringBuffer("");
		String esq;
		String dir;

		if (filtro != null && filtro.length() > 0)
			bui.append(" where " + filtro);

		CamposPesquisaService campo = (CamposPesquisaService)comboCampos.getSelectedItem();
		// A user condition is added when text was typed, or always for boolean fields, which take
		// their value from the Sim/Não combo.
		if (!Funcoes.textoVazio(txtFiltro.getText()) || (campo != null && campo.getTipo() == TIPO_BOOLEAN)) {
			boolean continuar = true;

			// Numbers, dates and times are checked first. On an invalid value the user is told and
			// "" is returned, which stops executarConsulta from querying.
			if (campo.getTipo() == TIPO_NUMERO)
				continuar = Funcoes.isNumeric(txtFiltro.getText().trim());
			else if (campo.getTipo() == TIPO_DATA || campo.getTipo() == TIPO_DATA_HORA)
				continuar = Funcoes.verificaData(txtFiltro.getText().trim());
			else if (campo.getTipo() == TIPO_HORA)
				continuar = Funcoes.verificaHora(txtFiltro.getText().trim());

			if (!continuar) {
				Funcoes.mensagem(this, "Valor incorreto para pesquisa", Funcoes.MENSAGEM_ERRO);
				return "";
			}

			// Joined to the base filter with "and", otherwise it starts the clause.
			bui.append((filtro != null && filtro.length() > 0 ? " and " : " where "));

			// Text-like types compare upper-cased and passed through to_ascii. Type 8 opens a
			// parenthesis closed after its OR; type 6 drops dots and dashes from the column.
			// Date-time columns are cast to date.
			if (campo.getTipo() == TIPO_STRING)
				bui.append("upper(to_ascii(" + campo.getNomeCampoBanco() + ")) ");
			else if (campo.getTipo() == 8)
				bui.append("( upper(to_ascii(" + campo.getNomeCampoBanco() + ")) ");
			else if (campo.getTipo() == 6)
				bui.append("upper(to_ascii(replace(replace(" + campo.getNomeCampoBanco() +", '.', ''), '-', ''))) ");
			else if (campo.getTipo() == TIPO_DATA_HORA)
				bui.append("cast(" + campo.getNomeCampoBanco() + " as date) ");
			else
				bui.append(campo.getNomeCampoBanco());

			esq = "";
			dir = "";

			// Operators depend on type. Type 6 builds LIKE or = with the same dot and dash removal
			// applied to the typed value. Numbers use >=, <= or = for the four options, booleans
			// use =, and other types compare quoted values the same way.
			if (campo.getTipo() != TIPO_STRING && campo.getTipo() != 8) {
				if (campo.getTipo() == 6) {
					switch (comboFiltro.getSelectedIndex()) {
						case INICIE_COM:
							esq = " like upper(to_ascii(replace(replace(" + "'";
							dir = "%'" + ", '.', ''), '-', '')))" + " ";
							break;
						case TERMINE_COM:
							esq = " like upper(to_ascii(replace(replace(" + "'%";
							dir = "'" + ", '.', ''), '-', '')))" + " ";
							break;
						case CONTENHA:
							esq = " like upper(to_ascii(replace(replace(" + "'%";
							dir = "%'" + ", '.', ''), '-', '')))" + " ";
							break;
						case SEJA_IGUAL:
							esq = " =" + " upper(to_ascii(replace(replace(" + "'";
							dir = "'" + ", '.', ''), '-', '')))" + " ";
							break;
					}
				} else if (campo.getTipo() == TIPO_NUMERO) {
					switch (comboFiltro.getSelectedIndex()) {
						case INICIE_COM:
							esq = " >= ";
							break;
						case TERMINE_COM:
							esq = " <= ";
							break;
						case CONTENHA:
							esq = " = ";
							break;
						case SEJA_IGUAL:
							esq = " = ";
					}
				} else if (campo.getTipo() == TIPO_BOOLEAN)
					esq = " = ";
				else {
					switch (comboFiltro.getSelectedIndex()) {
						case INICIE_COM:
							esq = " >= '";
							dir = "'";
							break;
						case TERMINE_COM:
							esq = " <= '";
							dir = "'";
							break;
						case CONTENHA:
							esq = " = '";
							dir = "'";
							break;
						case SEJA_IGUAL:
							esq = " = '";
							dir = "'";
					}
				}
			} else {
				// String and type 8 fields use LIKE with % placed as the option requires. Example:
				// CONTENHA on column a.nome gives "upper(to_ascii(a.nome))  like
				// upper(to_ascii('%" + value + "%'))".
				switch (comboFiltro.getSelectedIndex()) {
					case INICIE_COM:
						esq = " like upper(to_ascii('";
						dir = "%'))";
						break;
					case TERMINE_COM:
						esq = " like upper(to_ascii('%";
						dir = "'))";
						break;
					case CONTENHA:
						esq = " like upper(to_ascii('%";
						dir = "%'))";
						break;
					case SEJA_IGUAL:
						esq = " = upper(to_ascii('";
						dir = "'))";
						break;

				}
			}

			if (campo.getTipo() == TIPO_HORA && Funcoes.verificaHora(txtFiltro.getText())){
				bui.append(esq + StringUtil.textoDB(txtFiltro.getText()) + dir);
			}else if (campo.getTipo() == TIPO_BOOLEAN){
				// The Sim/Não choice is written as the SQL literal true or false, since boolean
				// fields have no typed text.
				bui.append(esq + (comboTextoFiltro.getSelectedItem().toString().equalsIgnoreCase("sim")? "true" : "false") + dir);
			}else if (campo.getTipo() == TIPO_STRING || campo.getTipo() == 6) {
				// With a mask, the unfilled tail of the mask is cut off by limpaMascara;
				// otherwise only surrounding spaces are removed.
				if (!Funcoes.textoVazio(campo.getMascara())) {
					// Example: a date-like mask with "12/  /    " typed is cut to "12", so LIKE
					// '12%' matches even though the rest was not filled in.
					bui.append(esq + StringUtil.textoDB(limpaMascara(txtFiltro.getText())) + dir);
				} else
					bui.append(esq + StringUtil.textoDB(txtFiltro.getText().trim()) + dir);
			}else if (campo.getTipo() == 8){
				// The same value is compared with the main column and, after OR, with the
				// auxiliary column. The final ")" closes the parenthesis opened above.
				String valor = !Funcoes.textoVazio(campo.getMascara()) ? limpaMascara(txtFiltro.getText()) : txtFiltro.getText().trim();
				bui.append(esq + StringUtil.textoDB(valor) + dir);
				bui.append(" OR ").append("upper(to_ascii(").append(campo.getCampoAuxPesquisa()).append("))");
				bui.append(esq).append(StringUtil.textoDB(valor)).append(dir).append(")");
			}else if (campo.getTipo() == TIPO_DATA || campo.getTipo() == TIPO_DATA_HORA){
				// The typed dd/MM/yyyy date is rewritten as MM/dd/yyyy inside the quotes.
				if (Funcoes.verificaData(txtFiltro.getText()))
					bui.append(esq + Funcoes.formataData("MM/dd/yyyy", StringUtil.textoDB(txtFiltro.getText())) + dir);
			}else {
				String valor = txtFiltro.getText();
				if (campo.getTipo() == TIPO_NUMERO)
					valor = Funcoes.limpaDecimal(valor);

				bui.append(esq + StringUtil.textoDB(valor) + dir);
			}
		}

		return bui.toString();
	}

	/**
	 * Método que limpa a mascara do texto para ser utilizado na pesquisa.
	 * @param texto Texto com máscara.
	 * @return Texto até o primeiro separador seguido de espaço.
	 */
	private String limpaMascara(String texto) {
		// Stops at the first separator that is followed by a space, meaning an unfilled mask
		// position, and returns the text before it. Text with no such separator is returned whole.
		for (int i = 0;i < texto.length();i++)
			if ((texto.charAt(i) == '.' ||
			     texto.charAt(i) == ',' ||
			     texto.charAt(i) == ';' ||
			     texto.charAt(i) == ':' ||
			     texto.charAt(i) == '/' ||
			     texto.charAt(i) == '-') && i + 1 < texto.length() && texto.charAt(i + 1) == ' ')
				return texto.substring(0, i);
		return texto;
	}

	public void addInfoListener(InfoListener l) {
		listenerList.add(l);
	}

	public void removeInfoListener(InfoListener l) {
		listenerList.remove(l);
	}

	public void removeAllInfoListener() {
		listenerList.clear();
	}

	public void fireChamadaInfo() {
		int requisicao = -1;

		// The request number is read from the column whose header is exactly "Requisição", in the
		// selected row converted to its model index.
		if (modelo != null && table.getSelectedRow() > -1) {
			int coluna = modelo.findColumn("Requisição");
			int linha = table.convertRowIndexToModel(table.getSelectedRow());
			if (coluna > -1 && modelo.getValueAt(linha, coluna) != null && Funcoes.isNumeric(modelo.getValueAt(linha, coluna).toString()))
				requisicao = Integer.parseInt(modelo.getValueAt(linha, coluna).toString());
		}

		// Nothing is sent without a selection, without that column, or when its value is not
		// numeric.
		if (requisicao < 0)
			return;

		for (int i = 0;i < listenerList.size();i++)
			listenerList.get(i).chamadaInfo(requisicao);
	}

	/**
	 * Each time a component becomes visible, a focus listener is added to its window. When the
	 * window regains focus, Localizar is focused if the query runs on open, and the filter field
	 * is always focused; the dialog also becomes the global focus cycle root.
	 */
	class ListenerHierarquia implements HierarchyListener {
		public void hierarchyChanged(HierarchyEvent e) {
			final JComponent comp = (JComponent)e.getComponent();
			// Acts only when the change is to the SHOWING state and the component is now showing,
			// not on other hierarchy events.
			if (comp.isShowing() && (e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
				Window window = SwingUtilities.getWindowAncestor(comp);
				window.addWindowFocusListener(new WindowAdapter() {
					public void windowGainedFocus(WindowEvent e) {
						if (executarAoAbrir && comp == txtLocalizar)
							comp.requestFocusInWindow();
						else if (comp == txtFiltro) {
							comp.requestFocusInWindow();
							KeyboardFocusManager.getCurrentKeyboardFocusManager().setGlobalCurrentFocusCycleRoot(FrmPesquisaService.this);
						}
					}
				});
			}
		}
	}
}
