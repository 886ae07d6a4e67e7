package evtevex.comum.padroes;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.relatorio.Editor;
import evtevex.util.CheckItemFiltro;
import evtevex.util.CheckItemFiltroArray;
import evtevex.util.DialogoFonte;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.componentes.FiltroFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

/**
 * Formulario para desenvolver rotinas gerenciamento<br>
 * <b>Esta classe é a base para implementar todas as rotinas<br>
 * utilizadas para tratamento dos dados de gráficos.<br></b>
 */

public abstract class FrmGraficoPadrao extends FrmPadrao implements
		ActionListener,ConsultarGraficoListener {

	//paineis e componentes

	private JPanel panelEsquerdo = new JPanel(new GridBagLayout());
	protected JPanel panelCentro = new JPanel();
	private JPanel panelBotoes = new JPanel(new BorderLayout());
	private JPanel panelBotoesE = new JPanel(new FlowLayout());
	private JPanel panelBotoesD = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this, null, null, true);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null, true);
	private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", 'C', this, null, null, true);
	private JButton buttonOcultar = ComponenteFactory.novoJButton("Ocultar filtro", 'O', this, null, null, true);
	protected JButton buttonConfigurar = ComponenteFactory.novoJButton("Configurar", 'C', this, null, null, true);
	protected JButton buttonLegenda = ComponenteFactory.novoJButton("Legenda", 'g', this, null, null, true);
	/**
	 * Filters are keyed by name and kept in insertion order, which sets both their vertical order
	 * in the filter panel and the order of variable names given to the editor. Putting an existing
	 * name again replaces the component but keeps its first position.
	 */
	private LinkedHashMap<String,Component> componentes = new LinkedHashMap<String, Component>();
	/**
	 * Each listener here is run on its own new thread when Consultar is clicked.
	 */
	private ArrayList<ConsultarGraficoListener> consultarList = new ArrayList<ConsultarGraficoListener>();
	private GridBagConstraints constraints = new GridBagConstraints();
	protected JTabbedPane panelAbas = new JTabbedPane();

	protected final int ABA_GRAFICO = 0;
	protected final int ABA_RELATORIO = 1;

	//constantes

	private final String FONTE_LEGENDA = "graficos.fontelegenda";
	/**
	 * Preferred width of the filter panel at start, and the width it is restored to whenever the
	 * filter is shown again.
	 */
	private static final int LARGURA_FILTRO = 210;
	private final int FILTRO_MOSTRANDO = 1;
	private final int FILTRO_OCULTO = 2;
	/**
	 * Toggled only by the Ocultar button, between FILTRO_MOSTRANDO and FILTRO_OCULTO.
	 */
	private int situacaoFiltro = FILTRO_MOSTRANDO;
	/**
	 * Used as rel_codigo in relatoriosistema; while it stays -1, Configurar does nothing.
	 */
	private long codigoAcesso = -1;
	/**
	 * Stays null unless setCamposConfigurador is called, and then the editor gets no database
	 * fields.
	 */
	private String[] campos;
	/**
	 * Extra variable names offered to the editor after the filter names; duplicates are kept.
	 */
	private ArrayList<String> variaveis = new ArrayList<String>();

	/**
	 * Construtor da classe
	 */

	public FrmGraficoPadrao() {
		// A failure while building the layout is shown to the user instead of thrown, so the form
		// is still created.
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null,ex.getMessage(),ex.getStackTrace(),"FrmGraficoPadrao");
		}
	}


	/**
	 * Rotina para criação do formulario<br>
	 * <b>As modificações no formulario<br>
	 * devem ser implementadas neste metodo.<br></b>
	 * @throws Exception
	 */

	private void jbInit() throws Exception {
		// The superclass constructor runs first and sets a null layout; this replaces it with
		// BorderLayout.
		setLayout(new BorderLayout());
		add(panelBotoes, BorderLayout.SOUTH);
		add(panelEsquerdo, BorderLayout.WEST);
		add(panelCentro, BorderLayout.CENTER);
		panelBotoes.add(panelBotoesE, BorderLayout.WEST);
		panelBotoes.add(panelBotoesD, BorderLayout.EAST);
		panelBotoesD.add(buttonNovo);
		panelBotoesD.add(buttonFechar);
		panelBotoesE.add(buttonOcultar);
		panelBotoesE.add(buttonConfigurar);
		panelBotoesE.add(buttonLegenda);
		// Hidden until setModuloConfigurar finds access for the given module.
		buttonConfigurar.setVisible(false);
		panelEsquerdo.setBorder(new TitledBorder("Filtro"));
		// Under BorderLayout.WEST only the width is honoured; the height stretches to fill the
		// form.
		panelEsquerdo.setPreferredSize(new Dimension(LARGURA_FILTRO,100));
		panelCentro.setBorder(ScreenUtil.criarBordaVazia());
	}

	/**
	 * Método para obter o modulo de acesso
	 * @return Long
	 */

	public static long getModuloAcesso() {
		// -1 means no access module. Being static, a subclass can only hide this with its own
		// static method, not override it.
		return -1;
	}

	/**
	 * Método para habilitar o botão consultar
	 * @param b boolean
	 */

	protected void habilitaBotaoConsultar(boolean b) {
		buttonConsultar.setEnabled(b);
	}

	/**
	 * Método para informar o código do relatório usado
	 * ao configurar e salvar o modelo
	 * @param acesso long
	 */
	
	protected void setModuloAcesso(long acesso) {
		codigoAcesso = acesso;
	}
	
	/**
	 * Método para informar o modulo de acesso que deve ser verificado para mostrar o botão
	 * configurar
	 * @param acesso long
	 */
	
	protected void setModuloConfigurar(long acesso) {
		// Visibility is decided once, when this is called.
		buttonConfigurar.setVisible(Acesso.getAcesso(acesso));
	}
	
	/**
	 * Método para informar os campos para montar na configuração do relatório
	 * @param campos String[]
	 */
	
	protected void setCamposConfigurador(String[] campos) {
		this.campos = campos;
	}
	
	/**
	 * Método para incluir uma barra contendo o título<br>
	 * e a descrição do relatório
	 * @param titulo String
	 * @param descricao String
	 * @param imagem String
	 */

	protected void montaBarraDescricao(String titulo, String descricao, String imagem) {
		Funcoes.criaBarraDescricao(this,titulo,descricao,imagem);
	}

	/**
	 * <p>Este metodo adiciona um componente que permite<br>
	 * o usuario escolher itens cadastrados para filtro.
	 * <p><i>Este botão irá montar uma janela com<br>
	 * itens possíveis para que o usuario<br>
	 * possa realizar a seleção dos itens.</i>
	 * <p><b>Atenção:</b> a variavel "colunas" deve ser
	 * um array de String com 2 valores separados por ",".
	 * <br>Ex.:<br><code>
	 * String[] colunas = {"codigo,codigo","descricao,descricao"};
	 * </code>
	 * @param nome String
	 * @param titulo String
	 * @param tabela String
	 * @param filtro String
	 * @param colunaHint int
	 * @param campos String[]
	 * @param colunas String[]
	 * @param tamanhoColunas int[]
	 */

	protected void adicionaItemFiltro(String nome, String titulo, String tabela,
									  String filtro, int colunaHint,
									  String[] campos, String[] colunas,
									  int[] tamanhoColunas) {
		componentes.put(nome,FiltroFactory.filtroItens(titulo,filtro,tabela,campos,colunas,tamanhoColunas,colunaHint));
	}

	/**<i>Este metodo permite especificar as colunas que aparecem no Popup</i>
	 * @param nome String
	 * @param titulo String
	 * @param tabela String
	 * @param filtro String
	 * @param colunaHint int
	 * @param campos String[]
	 * @param colunas String[]
	 * @param tamanhoColunas int[]
	 * @param executarAoAbrir boolean
	 * @param colunasSelecionaveis int[]
	 */

	protected void adicionaItemFiltroAvancado(String nome, String titulo,
			String tabela, String filtro, int colunaHint, String[] campos,
			String[] colunas, int[] tamanhoColunas, boolean executarAoAbrir,
			int[] colunasSelecionaveis) {
				
		// colunaHint is passed twice: as the hint column and again in the position where the
		// ten-argument overload passes colunaOrdenacao.
		componentes.put(
			nome,
			FiltroFactory.filtroItens(
				titulo,
				filtro,
				tabela,
				campos,
				colunas,
				tamanhoColunas,
				colunaHint,
				colunasSelecionaveis,
				colunaHint,
				false,
				true,
				executarAoAbrir));
	}

	/**
	 * * <i>Este metodo retorna os itens selecionados em todas
	 *  as colunas do popup avançado</i>
	 * @param nome String
	 * @return Object[]
	 */

	protected Object[] getSelecionadosFiltroAvancado(String nome) {
		// Returns null, never an empty array, when the name is unknown, the filter is unchecked or
		// nothing is selected. A registered component must be a CheckItemFiltro or the cast throws
		// ClassCastException.
		Component c = componentes.get(nome);
		Object[] selecionados;
		if (c != null && ((CheckItemFiltro)c).isSelected() &&
			((CheckItemFiltro)c).getSelecionadosAvancado() != null &&
			((CheckItemFiltro)c).getSelecionadosAvancado().length > 0) {
			selecionados = ((CheckItemFiltro)c).getSelecionadosAvancado();
			if(selecionados != null && selecionados.length > 0) {
				return selecionados;
			}
		}
		return null;
	}

	/**
	 * <i>Este metodo retorna os itens selecionados em uma
	 *  coluna do popup avançado</i>
	 * @param nome String
	 * @param coluna int
	 * @return String[]
	 */

	protected String[] getSelecionadosFiltroAvancado(String nome, int coluna) {
		Component c = componentes.get(nome);
		String[] selecionados;
		if (c != null && ((CheckItemFiltro)c).isSelected() &&
			((CheckItemFiltro)c).getSelecionadosAvancado(coluna) != null &&
			((CheckItemFiltro)c).getSelecionadosAvancado(coluna).length > 0) {
			selecionados = ((CheckItemFiltro)c).getSelecionadosAvancado(coluna);
			if(selecionados != null && selecionados.length > 0) {
				return selecionados;
			}
		}
		return null;
	}

	/**
	 * Este metodo adiciona um filtro a partir de um array<br>
	 * de dados pre definido.
	 * @param nomeFiltro String
	 * @param titulo String
	 * @param arrayDados String[]
	 * @param campos String[]
	 */

	protected void adicionaItemFiltro(String nomeFiltro, String titulo,
									  String[] arrayDados, String[] campos) {
		componentes.put(nomeFiltro,FiltroFactory.filtroItens(titulo,arrayDados,campos));
	}

	/**
	 * <p>Este metodo adiciona um componente que permite<br>
	 * o usuario escolher itens cadastrados para filtro.<br>
	 * Porem é possivel definir quais colunas da tabela sejam<br>
	 * mostradas na tabela que é carregada para escolher os itens<br>
	 * desejados pelo usuario.
	 * <p><i>Este botão irá montar uma janela com<br>
	 * itens possíveis para que o usuario<br>
	 * possa realizar a seleção dos itens.</i>
	 * <p><b>Atenção:</b> a variavel "colunas" deve ser
	 * um array de String com 2 valores separados por ",".
	 * <br>Ex.:<br><code>
	 * String[] colunas = {"codigo,codigo","descricao,descricao"};
	 * </code>
	 * @param nome String
	 * @param titulo String
	 * @param tabela String
	 * @param filtro String
	 * @param colunaHint int
	 * @param campos String[]
	 * @param colunas String[]
	 * @param tamanhoColunas int[]
	 * @param colunasSelecionaveis int[]
	 * @param colunaOrdenacao int
	 */

	protected void adicionaItemFiltro(String nome, String titulo,
									  String tabela, String filtro,
									  int colunaHint,String[] campos,
									  String[] colunas, int[] tamanhoColunas,
									  int[] colunasSelecionaveis, int colunaOrdenacao) {
		componentes.put(nome,FiltroFactory.filtroItens(titulo,filtro,
													   tabela,campos,colunas,
													   tamanhoColunas,
													   colunaHint,
													   colunasSelecionaveis,
													   colunaOrdenacao));
	}

	/**
	 * <p>Este metodo adiciona um componente que permite<br>
	 * o usuario escolher itens cadastrados para filtro.<br>
	 * Porem é possivel definir quais colunas da tabela sejam<br>
	 * mostradas na tabela que é carregada para escolher os itens<br>
	 * desejados pelo usuario.
	 * <p><i>Este botão irá montar uma janela com<br>
	 * itens possíveis para que o usuario<br>
	 * possa realizar a seleção dos itens.</i>
	 * <p><b>Atenção:</b> a variavel "colunas" deve ser
	 * um array de String com 2 valores separados por ",".
	 * <br>Ex.:<br><code>
	 * String[] colunas = {"codigo,codigo","descricao,descricao"};
	 * </code>
	 * @param nome String
	 * @param titulo String
	 * @param tabela String
	 * @param filtro String
	 * @param colunaHint int
	 * @param campos String[]
	 * @param colunas String[]
	 * @param tamanhoColunas int[]
	 * @param colunasSelecionaveis int[]
	 */

	protected void adicionaItemFiltro(String nome, String titulo,
									  String tabela, String filtro,
									  int colunaHint,String[] campos,
									  String[] colunas, int[] tamanhoColunas,
									  int[] colunasSelecionaveis) {
		componentes.put(nome,FiltroFactory.filtroItens(titulo,filtro,
													   tabela,campos,colunas,
													   tamanhoColunas,colunaHint,
													   colunasSelecionaveis));
	}

	/**
	 * Este metodo adiciona um combo de itens ao formulario
	 * @param nome String
	 * @param titulo String
	 * @param itens Object[]
	 * @param selecaoInicial int
	 * @param tamanhoPopup int
	 */

	protected void adicionaFiltroComboPopupWidth(String nome, String titulo,Object[] itens,int selecaoInicial, int tamanhoPopup) {
		componentes.put(nome,FiltroFactory.filtroComboPopupWidth(titulo,selecaoInicial,tamanhoPopup,itens));
	}

	/**
	 * Este metodo adiciona um componente com valores de data
	 * @param nome String
	 * @param titulo String
	 */

	protected void adicionaFiltroData(String nome, String titulo) {
		componentes.put(nome,FiltroFactory.filtroData(titulo));
	}

	/**
	 * Este metodo adiciona um componente com valores de hora
	 * @param nome String
	 * @param titulo String
	 */

	protected void adicionaFiltroHora(String nome, String titulo) {
		componentes.put(nome,FiltroFactory.filtroHora(titulo));
	}

	/**
	 * Este metodo adiciona um componente com uma checkbox<br>
	 * para que o usuario possa definir as opções de um relatorio<br>
	 * a serem usadas ou nao.
	 * @param nome String
	 * @param titulo String
	 * @param selecionado boolean
	 */

	protected void adicionaFiltroCheck(String nome, String titulo, boolean selecionado) {
		// Preferred, minimum and maximum sizes are all 100x16, so the row keeps a height of 16
		// whatever the grid offers.
		JPanel p = FiltroFactory.filtroCheck(titulo,selecionado);
		p.setPreferredSize(new Dimension(100, 16));
		p.setMinimumSize(new Dimension(100, 16));
		p.setMaximumSize(new Dimension(100, 16));
		componentes.put(nome,p);
	}

	/**
	 * Este metodo retorna se a checkbox de um filtro está selecionada
	 * @param nome String
	 * @return boolean
	 */
	protected boolean getFiltroCheck(String nome) {
		// Reads the first JCheckBox inside the panel; false when the name is unknown or the panel
		// has no checkbox.
		Component c = componentes.get(nome);
		JPanel p = (JPanel) c;
		if(p != null) {
			for(int i = 0; i < p.getComponentCount(); i++) {
				if(p.getComponent(i) instanceof JCheckBox) {
					return ((JCheckBox)p.getComponent(i)).isSelected();
				}
			}
		}
		return false;
	}

	protected void adicionaFiltroTexto(String nome, String titulo, int qtdeCaracteres) {
		componentes.put(nome, FiltroFactory.filtroTexto(titulo,qtdeCaracteres));
	}

	/**
	 * Este metodo adiciona um campo de tratamento númerico.
	 *
	 */

	protected void adicionaFiltroNumero(String nome, String titulo, int qtdeCaracteres) {
		componentes.put(nome,FiltroFactory.filtroNumero(titulo,qtdeCaracteres));
	}

	/**
	 * Este metodo adiciona um combo de itens ao formulario.
	 */
	protected void adicionaFiltroCombo(String nome, String titulo, Object[] itens, int selecaoInicial) {
		componentes.put(nome,FiltroFactory.filtroCombo(titulo,selecaoInicial,itens));
	}

	/**
	 * Adds a name with no component; it only reaches the editor's variable list.
	 */
	protected void adicionaNomeVariavel(String nome) {
		variaveis.add(nome);
	}

	/**
	 * Este metodo retorna os itens selecionados em uma<br>
	 * coluna do popup de um componente do formulario
	 * @param nome String
	 * @param coluna int
	 * @return String[]
	 */

	protected String[] getSelecionadosFiltro(String nome, int coluna) {
		// Same null contract as getSelecionadosFiltroAvancado: null when unknown, unchecked or
		// empty.
		Component c = componentes.get(nome);
		String[] selecionados;
		if (c != null && ((CheckItemFiltro)c).isSelected() &&
			((CheckItemFiltro)c).getSelecionados(coluna) != null &&
			((CheckItemFiltro)c).getSelecionados(coluna).length > 0) {
			selecionados = ((CheckItemFiltro)c).getSelecionados(coluna);
			if(selecionados != null && selecionados.length > 0) {
				return selecionados;
			}
		}
		return null;
	}

	/**
	 * * <i>Este metodo retorna os itens selecionados na
	 *  primeira coluna de um filtro passado por array</i>
	 * @param nome String
	 * @return String[]
	 */

	protected String[] getSelecionadosFiltroArray(String nome) {
		// Reads only column 0, and the component must come from the array overload of
		// adicionaItemFiltro.
		Component c = componentes.get(nome);
		String[] selecionados;
		if (c != null && ((CheckItemFiltroArray)c).isSelected() &&
			((CheckItemFiltroArray)c).getSelecionados(0) != null &&
			((CheckItemFiltroArray)c).getSelecionados(0).length > 0) {
			selecionados = ((CheckItemFiltroArray)c).getSelecionados(0);
			if(selecionados != null && selecionados.length > 0) {
				return selecionados;
			}
		}
		return null;
	}

	/**
	 * Método para obter o indice do item do JComboBox
	 * @param nome String
	 * @return int
	 */

	protected int getFiltroComboIndice(String nome) {
		// -1 for an unknown name or a panel without a combo, the same value a combo gives with no
		// selection.
		Component c = componentes.get(nome);
		JPanel p = (JPanel) c;
		if(null != p) {
			for(int i = 0; i < p.getComponentCount(); i++) {
				if(p.getComponent(i) instanceof JComboBox) {
					return ((JComboBox)p.getComponent(i)).getSelectedIndex();
				}
			}
		}
		return -1;
	}

	/**
	 * Método para obter a data
	 * @param nome String
	 * @return String
	 */

	protected String getFiltroData(String nome) {
		// Dates and hours come back as the raw field text, with no parsing.
		return getFiltroTexto(nome);
	}

	/**
	 * Método para obter a hora
	 * @param nome String
	 * @return String
	 */

	protected String getFiltroHora(String nome) {
		return getFiltroTexto(nome);
	}

	/**
	 * Método para obter o valor digitado em
	 * campos de texto
	 * @param nome String
	 * @return String
	 */

	protected String getFiltroTexto(String nome) {
		// The name must be registered, since the panel is used without a null check. Returns ""
		// when the panel holds no TTextField.
		Component c = componentes.get(nome);
		JPanel p = (JPanel) c;
		for(int i=0; i< p.getComponentCount(); i++) {
			if(p.getComponent(i) instanceof TTextField) {
				return ((TTextField)p.getComponent(i)).getText();
			}
		}
		return "";
	}

	/**
	 * Método para obter o valor digitado em
	 * campos de numeros
	 * @param nome String
	 * @return String
	 */

	protected String getFiltroNumero(String nome) {
		Component c = componentes.get(nome);
		JPanel p = (JPanel) c;
		for(int i=0; i< p.getComponentCount(); i++) {
			if(p.getComponent(i) instanceof TTextField) {
				return ((TTextField)p.getComponent(i)).getText();
			}
		}
		return "";
	}

	/**
	 * Método para obter o valor de um JComboBox
	 * @param nome String
	 * @return Object
	 */

	protected Object getFiltroCombo(String nome) {
		// Returns "" rather than null when the panel holds no JComboBox.
		Component c = componentes.get(nome);
		JPanel p = (JPanel) c;
		for(int i=0; i< p.getComponentCount(); i++) {
			if(p.getComponent(i) instanceof JComboBox) {
				return ((JComboBox)p.getComponent(i)).getSelectedItem();
			}
		}
		return "";
	}

	/**
	 * Monta o formulário com os componentes
	 */

	protected void montaTela() {
		// Must run after every adiciona call; filters added later are not placed. One column, one
		// row per filter in map order.
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 1;
		for(Component c : componentes.values()) {
			panelEsquerdo.add(c,constraints);
			constraints.gridy++;
		}
		// The Consultar button sits right-aligned at its own size under the last filter.
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.weightx = 0;
		// This is the constraints' own Insets object, so top = 4 also applies to the filler panel
		// added after the button.
		Insets in = constraints.insets;
		in.top = 4;
		constraints.insets = in;
		buttonConsultar.setPreferredSize(new Dimension(100, 20));
		buttonConsultar.setMinimumSize(new Dimension(100, 20));
		panelEsquerdo.add(buttonConsultar,constraints);
		constraints.gridy++;
		// The filler takes all extra height, which keeps the filters and the button at the top.
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1;
		constraints.weighty = 1;
		panelEsquerdo.add(new JPanel(),constraints);
	}

	/**
	 * <p>Metodo que adiciona um objeto para ouvir<br>
	 * os eventos de consulta do formulario.<br>
	 * @param l ConsultarGraficoListener
	 */

	public void adicionaConsultaListener(ConsultarGraficoListener l) {
		// A listener added twice is run twice per consultation.
		consultarList.add(l);
	}

	/**
	 * <p>Metodo que remove um objeto para ouvir<br>
	 * os eventos de consulta do formulario.<br>
	 * @param l ConsultarGraficoListener
	 */

	public void removeRelatorioListener(ConsultarGraficoListener l) {
		consultarList.remove(l);
	}
	
	/**
	 * Ao clicar em novo faça o que desejar
	 */
	
	public abstract void novo();

	/**
	 * <p>Classe que captura os eventos do formulario<br>
	 * Garante que o botão fechar sempre feche o<br>
	 * formulario.<br>
	 * <br><b>Para qualquer substituição deste<br>
	 * metodo ele deve ser chamado no formulario<br>
	 * que o estende.</b><br>
	 * @param e ActionEvent
	 */

	public void actionPerformed(ActionEvent e) {
		// A subclass overriding this must call it so Novo, Fechar, Consultar, Ocultar, Configurar
		// and Legenda keep working.
		if (e.getSource() == buttonNovo) {
			novo();
		}else if(e.getSource() == buttonFechar) {
			setVisible(false);
		}else if(e.getSource() == buttonConsultar) {
			// The click returns at once and the listeners run at the same time, each followed by
			// its own repaint of panelCentro, in no fixed order.
			for(ConsultarGraficoListener i : consultarList) {
				new Thread() {
					public void run() {
						i.consultarGrafico();
						panelCentro.repaint();
					}
				}.start();
			}
		}else if(e.getSource() == buttonOcultar) {
			// Width is stepped by one pixel with a single revalidate at the end. Hiding from 210
			// runs i = 210..1, so the final width is 1, not 0. Showing runs 0..210, always ending
			// at LARGURA_FILTRO.
			new Thread() {
				public void run() {
					if(situacaoFiltro == FILTRO_MOSTRANDO) {
						for(int i = (int) panelEsquerdo.getPreferredSize().getWidth(); i > 0; i--) {
							panelEsquerdo.setPreferredSize(new Dimension(i, (int) panelEsquerdo.getPreferredSize().getHeight()));
						}
						buttonOcultar.setText("Mostrar filtro");
						situacaoFiltro = FILTRO_OCULTO;
					}else {
						for(int i = 0; i<=LARGURA_FILTRO; i++) {
							panelEsquerdo.setPreferredSize(new Dimension(i, (int) panelEsquerdo.getPreferredSize().getHeight()));
						}
						buttonOcultar.setText("Ocultar filtro");
						situacaoFiltro = FILTRO_MOSTRANDO;
					}
					panelCentro.revalidate();
				}
			}.start();
		}else if(e.getSource() == buttonConfigurar) {
			configurarRelatorio();
		}else if(e.getSource() == buttonLegenda) {
			// The font is saved to the user parameters only when the dialog ends with ok().
			DialogoFonte df = new DialogoFonte((JFrame)getTopLevelAncestor(),"Fonte da legenda",true);
			if(null != df) {
				df.setFonte(getFonteLegenda());
				df.setVisible(true);
				if(df.ok()) {
					ParametrosUsuarios.setValor(FONTE_LEGENDA, fonteParaXML(df.getFonte()));
				}
				df = null;
			}
		}
	}

	/**
	 * Método para pra obter a fonte para a legenda
	 * @return Font
	 */

	protected Font getFonteLegenda() {
		// Falls back to the panel font at 8 points when no font has been saved.
		Font retorno = getFont().deriveFont(8f);
		String xml = ParametrosUsuarios.getValor(FONTE_LEGENDA);
		if(!Funcoes.textoVazio(xml)) {
			retorno = xmlParaFonte(xml);
		}
		return retorno;
	}

	/**
	 * Método para converter uma fonte para XML
	 * @param fonte Font
	 * @return String
	 */

	private String fonteParaXML(Font fonte) {
		// For example, Dialog, size 10, bold gives
		// <fonte><nome>Dialog</nome><tamanho>10</tamanho><estilo>1</estilo></fonte>; estilo is the
		// Font style constant (PLAIN 0, BOLD 1, ITALIC 2).
		StringBuilder b = new StringBuilder("<fonte>");
		b.append("<nome>").append(fonte.getName()).append("</nome>");
		b.append("<tamanho>").append(fonte.getSize()).append("</tamanho>");
		b.append("<estilo>").append(fonte.getStyle()).append("</estilo>");
		b.append("</fonte>");
		return b.toString();
	}

	/**
	 * Método para converter um XML para fonte
	 * @param xml String
	 * @return Font
	 */

	private Font xmlParaFonte(String xml) {
		// Reads back the three tags written by fonteParaXML; note that the Font constructor takes
		// the style before the size.
		Font retorno = getFont().deriveFont(8f);
		if(!Funcoes.textoVazio(xml)) {
			String nome = StringUtil.getValor(xml, "nome");
			int tamanho = StringUtil.getInt(xml, "tamanho");
			int estilo = StringUtil.getInt(xml, "estilo");
			retorno = new Font(nome, estilo, tamanho);
		}
		return retorno;
	}

	/**
	 * Método para configurar o relatório
	 */

	private void configurarRelatorio() {
		if(codigoAcesso == -1) return;
		// The statement is closed in the finally block whether saving succeeds or not.
		Statement st = Conexao.getStatement();
		try {
			String modelo = carregarXMLModelo();
			Editor editor = new Editor((JFrame)getTopLevelAncestor(),
										  "Configurando relatório",true);
			if(campos != null) {
				editor.setCamposDoBanco(campos);
			}
			if(!Funcoes.textoVazio(modelo)) {
				editor.setAtributos(modelo);
			}
			// Size is filters plus extra names, with the filter names first. For example, 3
			// filters and 2 variables give 5 names, the variables at indexes 3 and 4.
			String[] nomesVariaveis = new String[componentes.size() + variaveis.size()];
			int i = 0;
			for(String c : componentes.keySet()) {
				nomesVariaveis[i++] = c;
			}
			for(String c : variaveis) {
				nomesVariaveis[i++] = c;
			}
			editor.setVariaveis(nomesVariaveis);
			editor.setVisible(true);
			if (editor.ok()) {
				try {
					// Conexao.arquivaSQL runs only after the save and the integration log both
					// finish; any exception in between goes to Conexao.anulaSQL instead.
					salvarAtributos(st, codigoAcesso, getAtributosEditor(editor.getAtributos()));
					Conexao.arquivaSQL();
				}catch(Exception ex) {
					try {
						// An exception while undoing or showing the message is ignored.
						Conexao.anulaSQL();
						ErrorLogger.mostraMensagem(this,
												   ex.getMessage(),
												   ex.getStackTrace(),
												   "FrmRelPadrao");
					}catch(Exception e){
					}
				}
			}
		}catch(Exception ex) {
			ErrorLogger.mostraMensagem(this,
									   ex.getMessage(),
									   ex.getStackTrace(),
									   "FrmRelPadrao");
		}finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Método para salvar os atributos do relatório
	 * no banco de dados e registrar o comando para
	 * as filiais de integração
	 * @param st Statement
	 * @param acesso long
	 * @param atributos String
	 * @throws SQLException
	 */

	protected void salvarAtributos(Statement st, long acesso, String atributos) throws SQLException {
		// The select decides between update and insert, so each code keeps a single row.
		StringBuilder buf = new StringBuilder();
		buf.delete(0, buf.length());
		buf.append("select rel_codigo from relatoriosistema where rel_codigo = ");
		buf.append(acesso);
		ResultSet rs = Conexao.executeQuery(st,buf.toString());
		buf.delete(0, buf.length());
		if(rs.next()) {
			buf.append("update relatoriosistema set rel_xml = '");
			buf.append(atributos);
			buf.append("' where rel_codigo = ");
			buf.append(acesso);
		}else {
			buf.append("insert into relatoriosistema(rel_codigo, rel_xml) values (");
			buf.append(acesso);
			buf.append(", '");
			buf.append(atributos);
			buf.append("')");
		}
		// The exact statement run on the default branch is then logged for every other integration
		// branch.
		Conexao.execute(Variaveis.filialPadrao, st, buf.toString());
		String[] filiaisIntegracao = IntegracaoUtil.filiaisParaIntegrar(st);
		for(String filial : filiaisIntegracao) {
			// The default branch is skipped because the statement was already run there.
			if(!filial.equals(Variaveis.filialPadrao)) {
				IntegracaoUtil.insereComandoLog(st,Variaveis.filialPadrao,filial, buf.toString());
			}
		}
	}

	/**
	 * Método para obter os atributos do editor
	 * em string.
	 * @param atributos String
	 * @return String
	 */

	protected String getAtributosEditor(String atributos) {
		// Whatever is returned is placed between single quotes in salvarAtributos.
		return StringUtil.textoDB(atributos);
	}

	/**
	 * Método para carregar o modelo do XML para
	 * mostrar no editor
	 * @return String
	 * @throws SQLException
	 */

	protected String carregarXMLModelo() throws SQLException {
		// Uses its own statement and closes it even if the query throws. Returns "" when no row
		// exists; getString gives null for an SQL NULL rel_xml.
		Statement st = Conexao.getStatement();
		try {
			StringBuilder buf = new StringBuilder("select rel_xml from relatoriosistema where rel_codigo = ");
			buf.append(codigoAcesso);
			ResultSet rs = Conexao.executeQuery(st,buf.toString());
			String modelo = "";
			if(rs.next()) {
				modelo = rs.getString("rel_xml");
			}
			return modelo;
		}finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Método para obter o painel dos botões
	 * à esquerda
	 * @return JPanel
	 */

	public JPanel getPanelBotoesEsquerdo() {
		// Lets other code add buttons next to Ocultar, Configurar and Legenda.
		return panelBotoesE;
	}
}
