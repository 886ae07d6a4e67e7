/*
 * Swing panel where an operator checks lab lots by scanning tube labels or typing requisition
 * codes into the tube field. Each scanned label is parsed into a DescritorCodigoEtiqueta, every
 * lot holding its requisition is loaded into the lot table, and the tube is flagged as read inside
 * nested models: a lot Registro holds a "requisicoes" list, each requisition holds an exam model,
 * and each exam holds collection and triage label models. Selection events cascade from lots to
 * requisitions, exams and labels, while marcarExamesRequisicoesOk recomputes the TUBOS_OK flags
 * that the shared cell renderer turns into colours. salvarLote writes every read tube in one
 * transaction committed by Conexao.arquivaSQL and moves the labels from etqLidas to etqConferidas.
 * The panel also receives the shipping box, marks missing material or recollection, and prints
 * labels and maps, with the flags conferindoLote, loteSalvo and caixaRecebida deciding which
 * buttons habilitarDesabilitarBotoes enables.
 */
package evtevex.laboratorio.triagem.apoio;

import evtevex.apoio.util.Util;
import evtevex.comum.Acesso;
import evtevex.comum.AdicionaMensagem;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.recepcao.util.SolicitarMotivoRecoleta;
import evtevex.laboratorio.triagem.apoio.util.ConferenciaDeLotesCarregaLoteUtil;
import evtevex.laboratorio.triagem.apoio.util.ConferenciaDeLotesUtil;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.laboratorio.util.PushUtil;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.SMSUtil;
import evtevex.laboratorio.util.TipoPush;
import evtevex.laboratorio.util.TipoWhatsapp;
import evtevex.laboratorio.util.WhatsAppUtil;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.ImprimirEtiquetasColetaTriagem;
import evtevex.laboratorio.util.interfaceamento.ExportarInterface;
import evtevex.model.bean.estoque.EstoqueManualBean;
import evtevex.model.bean.estoque.EstoqueManualMaterialBean;
import evtevex.model.bean.estoque.TransfEstoqueBean;
import evtevex.model.bean.estoque.TransfEstoqueMaterialBean;
import evtevex.model.bean.triagem.MaterialIdentificadoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVOAux;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.EstoqueManualVO;
import evtevex.service.cadastro.FilialService;
import evtevex.service.estoque.CelulaEstoqueService;
import evtevex.service.estoque.EstoqueManualService;
import evtevex.service.estoque.TransfEstoqueService;
import evtevex.service.recepcao.ExameRequisicaoRecipienteService;
import evtevex.service.triagem.LoteFilialService;
import evtevex.service.triagem.MaterialIdentificadoService;
import evtevex.util.ArraysUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.Legenda;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.JOptionPane;

/**
 * The panel is its own action, key, selection and focus listener, and iniciar installs it as the
 * Object.class renderer on all five tables, so every cell passes through
 * getTableCellRendererComponent below.
 */
public class ConferenciaDeLotes extends JPanel implements ActionListener,
		KeyListener, ListSelectionListener, FocusListener, TableCellRenderer {

	/**
	 * Background for rows whose tubes are read, saved or complete; the renderer uses it only when
	 * the row is not triaged.
	 */
	public final static Color COR_LIDO = new Color(180, 255, 180);
	/**
	 * Background for triaged rows; the renderer tries it first and falls back to COR_LIDO.
	 */
	public final static Color COR_TRIADO = new Color(130, 235, 255);
	/**
	 * User parameter key holding the "receive automatically" checkbox; written when the box is
	 * toggled and read back in setCheckAutomatico.
	 */
	private final static String RECEBER_AUTOMATICO = "ConferenciaDeLotes.receberAutomatico";

	/**
	 * Values of referenciaImpressao; focusGained sets it from the table that last took focus, and
	 * the print menu acts on requisitions or exams accordingly.
	 */
	private static final int IMPR_REQ = 0;
	private static final int IMPR_EXA = 1;

	/**
	 * Label kind passed to imprimirRequisicoes and imprimirExames; triage printing passes 2 to
	 * ImprimirEtiquetasColetaTriagem.imprimir and filters tubes, collection printing passes 1 and
	 * prints every tube.
	 */
	private static final int ETQ_TRIAGEM = 0;
	private static final int ETQ_COLETA = 1;

	private static final int CODIGO_LOTE = 0;
	private static final int CODIGO_CONVENIO = 1;
	/**
	 * Registro keys: IMPR_INCOMPLETO and REIMPRIMIR hold the user's ticks from the print dialogs,
	 * TUBO_LIDO marks a tube read since the last save, TUBO_CONFERIDO a tube already saved,
	 * TUBO_TRIADO a triage label printed, and TUBOS_OK the aggregate computed by
	 * marcarExamesRequisicoesOk.
	 */
	private static final String IMPR_INCOMPLETO = "imprimirIncompleto";
	private static final String REIMPRIMIR = "reimprimir";
	private static final String TUBO_LIDO = "tuboLido";
	private static final String TUBO_CONFERIDO = "tuboConferido";
	private static final String TUBO_TRIADO = "tuboTriado";
	private static final String TUBOS_OK = "tubosOk";
	/**
	 * Keys under which a requisition stores its exam model and an exam stores its collection and
	 * triage label models.
	 */
	private static final String MODELO_EXAMES = "modelo_exames";
	private static final String MODELO_COLETA = "modelo_coleta";
	private static final String MODELO_TRIAGEM = "modelo_triagem";

	/**
	 * Column keys of the collection and triage label models; COD_COLETA is compared with a label's
	 * tube code to find which exam a scanned tube belongs to.
	 */
	private static final String COD_COLETA = "cod_coleta";
	private static final String DES_COLETA = "des_coleta";
	private static final String COD_TRIAGEM = "cod_triagem";
	private static final String DES_TRIAGEM = "des_triagem";

	/**
	 * Border for unfocused tables and for the renderer label; focusLost restores it after
	 * bordaSelecionada.
	 */
	private static Border bordaSimples = BorderFactory
			.createEmptyBorder(1, 1, 1, 1);
	private static Border bordaSelecionada = UIManager
			.getBorder("Table.focusCellHighlightBorder");
	/**
	 * One label serves as the renderer for every table and every instance, so each call must set
	 * text, colours, icon, tooltip and alignment again or the last cell's values leak into the
	 * next.
	 */
	private final static JLabel labelRenderer = new JLabel();

	static {
		labelRenderer.setOpaque(true);
		labelRenderer.setBorder(bordaSimples);
	}

	/**
	 * Placeholder models shown when no single requisition or exam is selected; the tables switch
	 * to each record's own nested model via setModel. Column order matters: the renderer and
	 * redimensionarColunas refer to column 1 as the material and column 3 as the situation.
	 */
	private ModeloResultSet modeloExa = new ModeloResultSet("Código",
			"exa_codigo", "Mat.", "mco_abreviatura", "Exame", "exa_descricao",
			"Sit", "exr_situacao");

	private ModeloResultSet modeloCol = new ModeloResultSet("Código",
			COD_COLETA, "Descrição", DES_COLETA);

	private ModeloResultSet modeloTri = new ModeloResultSet("Código",
			"cod_triagem", "Descrição", DES_TRIAGEM);

	/**
	 * Loaded lots; each Registro carries its requisitions under "requisicoes", read by the
	 * renderer, the save and the flag recomputation.
	 */
	private ModeloResultSet modeloLote = new ModeloResultSet("Lote",
			"lot_codigo", "Convênio", "con_fantasia", "Data", "lot_datahora");

	/**
	 * Requisitions of the selected lot, filled by carregarRequisicoesPorLote from that lot's
	 * "requisicoes" list.
	 */
	private ModeloResultSet modeloReq = new ModeloResultSet("Código",
			"req_codigo", "Paciente", "pac_nome");

	/**
	 * Receives requisitions conferred while their lot is being loaded from a scan;
	 * atualizarModeloLote copies their exam models into the matching lot requisitions, and
	 * limparModelos merges them into modeloReq before clearing.
	 */
	private ModeloResultSet modeloReqOutro = new ModeloResultSet("Código",
			"req_codigo", "Paciente", "pac_nome");

	/**
	 * Integer-only field for scanned labels and typed requisition codes; keyReleased acts on
	 * Enter.
	 */
	private JTextField textTubo = new TTextField(12,TTextField.INTEIRO);

	private JTable tableLotes = ComponenteFactory.novoJTable(modeloLote, this);

	private JTable tableRequisicoes = ComponenteFactory.novoJTable(modeloReq,
			this);

	private JTable tableExames = ComponenteFactory.novoJTable(modeloExa, this);
	private JTable tableColeta = ComponenteFactory.novoJTable(modeloCol, this);
	/**
	 * Triage labels are only displayed; iniciar disables row selection on this table and the
	 * collection table.
	 */
	private JTable tableTriagem = ComponenteFactory.novoJTable(modeloTri);
	private JButton buttonOpcoes = ComponenteFactory.novoJButton("Opções", 'O',
			this, null, null, false);
	private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N',
			this, null, null);
	private JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S',
			this, null, null);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C',
			this, null, null);
	private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I',
			this, null, null);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F',
			this, null, null);
	/**
	 * When selected, scanning a tube also receives the material of exams whose situation is T, R
	 * or F; visible only with the receive access right.
	 */
	private JCheckBox checkAutomatico = ComponenteFactory.novoJCheckBox(
			"Receber material automático", this);

	/**
	 * Shown only when the selected requisition's lot has a box label; see controlaCamposCaixa.
	 */
	private JPanel panelCaixa = ComponenteFactory.novoJPanel(
			new GridBagLayout(), new TitledBorder("Caixa"));
	private JLabel labelCaixa = new JLabel("Caixa recebida");
	private JButton buttonCaixa = ComponenteFactory.novoJButton(
			"Receber caixa", this);
	private JButton buttonFiltrar = ComponenteFactory.novoJButton("Filtrar",
			this, null, null);

	/**
	 * Print popup with two submenus: one acts on every row of the reference table and one on the
	 * selected rows; atualizarTextoBotaoImprimir renames them.
	 */
	private JPopupMenu menuImprimir = new JPopupMenu();
	private JMenuItem subImprimirTodos = ComponenteFactory.novoJMenu(
			menuImprimir, "Imprimir Todos", '\0');
	private JMenuItem subImprimir = ComponenteFactory.novoJMenu(menuImprimir,
			"", '\0');
	private JMenuItem itemImprimirTodosColeta = ComponenteFactory
			.novoJMenuItem(subImprimirTodos, "Etiqueta coleta", this);
	private JMenuItem itemImprimirTodosTriagem = ComponenteFactory
			.novoJMenuItem(subImprimirTodos, "Etiqueta triagem", this);

	private JMenuItem itemImprimirTodosMapa = ComponenteFactory
			.novoJMenuItem(subImprimirTodos, "Mapa", this);

	private JMenuItem itemImprimirColeta = ComponenteFactory.novoJMenuItem(
			subImprimir, "Etiqueta coleta", this);
	private JMenuItem itemImprimirTriagem = ComponenteFactory.novoJMenuItem(
			subImprimir, "Etiqueta triagem", this);
	private JMenuItem itemImprimirMapa = ComponenteFactory.novoJMenuItem(
			subImprimir, "Mapa", this);
	/**
	 * Options popup; habilitarOpcoes shows each item according to access rights and the selected
	 * exam's situation.
	 */
	private JPopupMenu menuOpcoes = new JPopupMenu();
	private JMenuItem itemReceberMaterial = ComponenteFactory.novoJMenuItem(
			menuOpcoes, "Receber material", this);
	private JMenuItem itemMarcarMaterialFaltante = ComponenteFactory
			.novoJMenuItem(menuOpcoes, "Marcar como material faltante", this);
	private JMenuItem itemMarcarRecoleta = ComponenteFactory.novoJMenuItem(
			menuOpcoes, "Marcar como recoleta", this);

	/**
	 * Recreated on every filter request with the current lot model and both label lists.
	 */
	private ConferenciaDeLotesFiltroLote dialogFiltro;

	private Legenda panelLegenda = new Legenda(10);
	private ImageIcon imagemCongelado = ImagemUtils
			.carregaImagemEvtevex("congelado.gif");

	/**
	 * etqLidas holds labels read since the last save and etqConferidas those already saved;
	 * salvarLote moves the first into the second after a successful commit, and limparModelos
	 * empties both.
	 */
	private ArrayList<DescritorCodigoEtiqueta> etqLidas = new ArrayList<DescritorCodigoEtiqueta>();
	private ArrayList<DescritorCodigoEtiqueta> etqConferidas = new ArrayList<DescritorCodigoEtiqueta>();

	private String codigoConvenio;
	/**
	 * Built by pesquisarLote from branch, agreement and lot codes; limpaCampos resets it to empty.
	 */
	private String codigoLoteSelecionado = "";
	private int referenciaImpressao = IMPR_REQ;
	/**
	 * Requisition table used by requisition printing; focusGained assigns it only from
	 * tableRequisicoes, so focusing the exam table keeps the previous value.
	 */
	private JTable tableReqImpressao = tableRequisicoes;

	/**
	 * Access rights read once in iniciar; they gate the checkbox and the options menu items.
	 */
	private boolean acessoMarcarMaterialFaltante;
	private boolean acessoReceberMaterial;
	private boolean acessoMarcarRecoleta;
	/**
	 * True while a lot check is in progress; enables the tube field and Save and lets typed digits
	 * jump into the tube field.
	 */
	private boolean conferindoLote = false;
	/**
	 * True after a save or when the selected requisition's lot is already triaged; together with
	 * empty etqLidas it enables Print.
	 */
	private boolean loteSalvo;
	/**
	 * Fasting-display state passed to the lot loader and material receiving; reset to false and
	 * empty after each handled label.
	 */
	private boolean isExibiuJejum = false;
	private String tempoJejum = "";
	/**
	 * False while the lot's box still awaits receipt; salvarLote then asks whether to receive it.
	 */
	private boolean caixaRecebida = false;
	private String etiquetaCaixaRecebida = null;
	
	private LoteFilialService loteFilialService = new LoteFilialService();
	private ExameRequisicaoRecipienteService exameRequisicaoRecipienteService = new ExameRequisicaoRecipienteService();
 
	public ConferenciaDeLotes() {
		iniciar();
	}

	public static long getModuloAcesso() {
		return 300500300L;

	}

	/**
	 * Colours a cell from its row's flags. Triaged rows get COR_TRIADO; otherwise a row is painted
	 * COR_LIDO when its TUBOS_OK is set or, in the collection table, when the tube is read or
	 * conferred. A lot row is also COR_LIDO when every requisition in it is complete.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// Null cells become empty text so toString below cannot fail.
		value = (value == null) ? "" : value;
		labelRenderer.setText(value.toString());
		if (table != null) {
			labelRenderer.setFont(table.getFont());
			final ModeloResultSet mod = (ModeloResultSet) table.getModel();
			final Registro reg = mod.getRegistro(row);

			// Starts with the triage colour and switches to COR_LIDO only when the row is not
			// triaged, so triage wins when both apply.
			Color corTmp = COR_TRIADO;

			boolean ok = isNotNull(reg) && reg.getBoolean(TUBO_TRIADO);

			if (!ok) {
				ok = isNotNull(reg)
						&& ((table == tableColeta && (reg.getBoolean(TUBO_CONFERIDO) || reg
								.getBoolean(TUBO_LIDO)))
								|| reg.getBoolean(TUBOS_OK));

				corTmp = COR_LIDO;
			}

			if (table == tableLotes && row > -1) {
				List<Registro> requisicoes = (List<Registro>) reg
						.getValor("requisicoes");

				// allMatch is true for an empty list, so a lot with no requisitions is painted as
				// read.
				if (requisicoes.stream().allMatch(
						requisicao -> requisicao.getBoolean(TUBOS_OK))) {
					ok = true;
					corTmp = COR_LIDO;
				}
			}

			// Urgent requisitions and exams get red text, darkened by 40 when selected so it stays
			// readable on the selection colour.
			Color fore = isSelected ? table.getSelectionForeground()
					: table.getForeground();

			if (table == tableRequisicoes && reg.getBoolean("req_urgente")) {
				fore = isSelected ? ScreenUtil.escurecerCor(Color.RED, 40)
						: Color.RED;
			}

			if (table == tableExames && reg.getBoolean("exr_urgente")) {
				fore = isSelected ? ScreenUtil.escurecerCor(Color.RED, 40)
						: Color.RED;
			}

			// Selected rows keep their status colour darkened by 30 instead of the table's
			// selection colour; for example a selected triaged row gets COR_TRIADO darkened by 30,
			// and an unflagged one the plain selection background.
			final Color back = isSelected ? (ok ? ScreenUtil.escurecerCor(
					corTmp, 30) : table.getSelectionBackground())
					: (ok ? corTmp : table.getBackground());

			// In the exam table every column except the description is centred, and the situation
			// column gets a tooltip spelling out the code through Tipos.tipoSituacaoExame.
			if (table == tableExames && column != 2) {
				if (column == 3) {
					labelRenderer.setToolTipText(Tipos
							.tipoSituacaoExame(value.toString()));
				}
				labelRenderer.setHorizontalAlignment(SwingConstants.CENTER);
			} else {
				labelRenderer.setToolTipText(table.getToolTipText());
				// Outside the exam table only the first column is centred; exam descriptions stay
				// left-aligned.
				labelRenderer
						.setHorizontalAlignment((table == tableExames || column != 0) ? SwingConstants.LEFT
								: SwingConstants.CENTER);
			}

			// The material column shows a frozen icon before the text when the exam needs frozen
			// material; otherwise the icon is cleared because the label is shared.
			if (table == tableExames && column == 1
					&& reg.getBoolean("emc_materialcongelado")) {
				labelRenderer
						.setHorizontalTextPosition(SwingConstants.LEADING);
				labelRenderer.setIcon(imagemCongelado);
			} else {
				labelRenderer.setIcon(null);
			}

			labelRenderer.setBackground(back);
			labelRenderer.setForeground(fore);
		}

		return labelRenderer;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			Object o = e.getSource();
			// Closing empties the parent container and hides the panel.
			if (o == buttonFechar) {
				if (getParent() != null) {
					getParent().removeAll();
				}
				setVisible(false);
			} else if (o == buttonNovo) {
				// Clears the screen and starts a new check; Options is disabled after
				// habilitarDesabilitarBotoes because that method would enable it while
				// conferindoLote is true.
				limpaCampos();
				conferindoLote = true;
				loteSalvo = false;
				habilitarDesabilitarBotoes();
				buttonOpcoes.setEnabled(false);
				revalidate();
				repaint();
				ScreenUtil.requisitarFoco(textTubo);
			} else if (o == buttonCancelar) {
				// Cancel asks for confirmation only when some exam already has TUBOS_OK; otherwise
				// it clears at once.
				if (verificaMateriaisRecebidos()) {
					limpaCampos();
					habilitarDesabilitarBotoes();
					revalidate();
					repaint();
					ScreenUtil.requisitarFoco(textTubo);
				}
			} else if (o == buttonSalvar) {
				// Saves directly only when every requisition of every loaded lot is complete;
				// otherwise only YES_OPTION proceeds.
				String mensagem = "O lote não está completamente conferido. Deseja salvar?";
				if (todasRequisicoesCompletas()
						|| Funcoes.mensagem(this, mensagem, Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
					salvarLote();
			} else if (e.getSource() == buttonImprimir) {
				// Opens the popup just above the button: its y is the button's y minus the popup
				// height minus one pixel.
				menuImprimir.show(buttonImprimir.getParent(), buttonImprimir
						.getX(), buttonImprimir.getY()
						- menuImprimir.getPreferredSize().height - 1);
			} else if (e.getSource() == buttonOpcoes) {
				menuOpcoes.show(buttonOpcoes.getParent(), buttonOpcoes.getX(),
						buttonOpcoes.getY() - menuOpcoes.getPreferredSize().height
								- 1);
			} else if (e.getSource() == buttonFiltrar) {
				// The filter dialog gets the live lot model and label lists; once iniciar returns,
				// Save is disabled and Print follows whether any label is already saved.
				dialogFiltro = new ConferenciaDeLotesFiltroLote(modeloLote, etqConferidas, etqLidas, checkAutomatico.isSelected());
				dialogFiltro.iniciar();
				controlarBotoesSemEdicaoRelizada(!etqConferidas.isEmpty());
			} else if (e.getSource() == itemMarcarMaterialFaltante) {
				marcarMaterialFaltante();
			} else if (e.getSource() == itemMarcarRecoleta) {
				marcarRecoleta();
			} else if (e.getSource() == itemReceberMaterial) {
				receberMaterial();
			} else if (e.getSource() == itemImprimirTriagem
					|| e.getSource() == itemImprimirColeta) {
				// Print items act on the selected rows of the last focused table: requisitions
				// when referenciaImpressao is IMPR_REQ, exams when IMPR_EXA.
				if (referenciaImpressao == IMPR_REQ) {
					imprimirRequisicoes(tableReqImpressao.getSelectedRows(),
							e.getSource() == itemImprimirTriagem ? ETQ_TRIAGEM
									: ETQ_COLETA);
				} else if (referenciaImpressao == IMPR_EXA) {
					imprimirExames(tableExames.getSelectedRows(),
							e.getSource() == itemImprimirTriagem ? ETQ_TRIAGEM
									: ETQ_COLETA);
				}
			} else if (e.getSource() == itemImprimirTodosTriagem
					|| e.getSource() == itemImprimirTodosColeta) {
				if (referenciaImpressao == IMPR_REQ) {
					// "Print all" passes an index array built from the row count instead of the
					// selection.
					imprimirRequisicoes(ArraysUtil.getArrayIndexado(
							tableReqImpressao.getRowCount()),
							e.getSource() == itemImprimirTodosTriagem ? ETQ_TRIAGEM
									: ETQ_COLETA);
				} else if (referenciaImpressao == IMPR_EXA) {
					imprimirExames(ArraysUtil.getArrayIndexado(tableExames
							.getRowCount()),
							e.getSource() == itemImprimirTodosTriagem ? ETQ_TRIAGEM
									: ETQ_COLETA);
				}
			} else if (e.getSource() == itemImprimirMapa) {
				this.imprimirMapa();
			} else if (e.getSource() == itemImprimirTodosMapa) {
				this.imprimirTodosMapa();
			} else if (e.getSource() == checkAutomatico) {
				// The preference is stored later on the event thread through ParametrosUsuarios.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						ParametrosUsuarios.setValor(RECEBER_AUTOMATICO,
								String.valueOf(checkAutomatico.isSelected()));
						ParametrosUsuarios.salvarParametros(true);
					}
				});
			} else if (e.getSource() == buttonCaixa) {
				validaEtiquetaMaterial();
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ConferenciaLote: 259");

		}
	}

	/**
	 * Marks the selected exam's material as missing in the database, then mirrors it in memory as
	 * situation F with the fasting interval cleared. fireTableDataChanged drops the JTable
	 * selection, so the row is selected again.
	 */
	private void marcarMaterialFaltante() {
		final int row = tableExames.getSelectedRow();
		final ModeloResultSet mod = (ModeloResultSet) tableExames.getModel();
		final Registro reg = mod.getRegistro(row);

		if (isNotNull(reg)) {
			marcarMaterialFaltante(reg);

			reg.setValor("exr_situacao", "F");
			reg.setValor("exr_intervalojejum", "");

			mod.fireTableDataChanged();
			tableExames.setRowSelectionInterval(row, row);
		}
	}

	/**
	 * Marks the selected exam for recollection through the overload, which asks for a reason, then
	 * sets situation R in memory and restores the row selection lost by fireTableDataChanged.
	 */
	private void marcarRecoleta() {
		final int row = tableExames.getSelectedRow();
		final ModeloResultSet mod = (ModeloResultSet) tableExames.getModel();
		final Registro reg = mod.getRegistro(row);

		if (isNotNull(reg)) {
			marcarRecoleta(reg);

			reg.setValor("exr_situacao", "R");

			mod.fireTableDataChanged();
			tableExames.setRowSelectionInterval(row, row);
		}
	}

	/**
	 * Receives the selected exam's material as if its tube were scanned: the service returns the
	 * tube label for branch, requisition, exam and material, and only a label of the configured
	 * full length goes to adicionarEtiqueta, with receiving on and the label not added as a new
	 * reading.
	 */
	private void receberMaterial() throws SQLException {
		
		final int row = tableExames.getSelectedRow();
		final ModeloResultSet mod = (ModeloResultSet) tableExames.getModel();
		final Registro reg = mod.getRegistro(row);
		
		String codigoEtiqueta = exameRequisicaoRecipienteService.retornaCodigoEtiqueta(
				reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"));
		
		int tamanhoCompleto = validaTamanhoTubo();
		
		if (verificaTamanhoTubo(codigoEtiqueta, tamanhoCompleto)) {
			adicionarEtiqueta(codigoEtiqueta, true, false);
			isExibiuJejum = false;
			tempoJejum = "";
			mod.fireTableDataChanged();
		}
		
		conferindoLote = true;
		habilitarDesabilitarBotoes();
	}

	/**
	 * Prints maps without a selection: in requisition mode one map per requisition in modeloReq,
	 * each failure shown and the loop continued; in exam mode only the map of the selected
	 * requisition.
	 */
	private void imprimirTodosMapa() {
		if (referenciaImpressao == IMPR_REQ) {
			for (Registro registro : modeloReq.getRegistros()) {
				String codigoFilial = registro.getString("fil_codigo");
				String codigoRequisicao = registro.getString("req_codigo");

				try {
					Impressao.imprimirMapa(codigoFilial, codigoRequisicao, true);
				} catch (Exception ex) {
					Funcoes.mensagem(this, "Erro ao imprimir o mapa", Funcoes.MENSAGEM_ERRO);
				}
			}
		} else if (referenciaImpressao == IMPR_EXA) {
			String codigoFilial = modeloReq.getRegistro(
					tableRequisicoes.getSelectedRow()).getString("fil_codigo");
			String codigoRequisicao = modeloReq.getRegistro(
					tableRequisicoes.getSelectedRow()).getString("req_codigo");
			try {
				Impressao.imprimirMapa(codigoFilial, codigoRequisicao, true);
			} catch (Exception ex) {
				Funcoes.mensagem(this, "Erro ao imprimir o mapa", Funcoes.MENSAGEM_ERRO);
			}
		}
	}

	/**
	 * Prints maps for the selection. In exam mode it builds two parallel arrays from the selected
	 * exam rows of the selected requisition, exam codes and material codes resolved by
	 * ExameUtil.getDadosMaterial, so index k of both refers to the same row. Any failure stops the
	 * whole print with one message.
	 */
	private void imprimirMapa() {
		try {
			if (referenciaImpressao == IMPR_REQ) {
				for (int linha : tableRequisicoes.getSelectedRows()) {
					String codigoFilial = modeloReq.getRegistro(linha)
							.getString("fil_codigo");
					String codigoRequisicao = modeloReq.getRegistro(linha)
							.getString("req_codigo");

					Impressao.imprimirMapa(codigoFilial, codigoRequisicao,
							true);
				}
			} else if (referenciaImpressao == IMPR_EXA) {
				String codigoFilial = modeloReq.getRegistro(
						tableRequisicoes.getSelectedRow()).getString(
						"fil_codigo");
				String codigoRequisicao = modeloReq.getRegistro(
						tableRequisicoes.getSelectedRow()).getString(
						"req_codigo");

				String[] exame = new String[0];
				int[] material = new int[0];

				for (int linha : tableExames.getSelectedRows()) {
					int codigoMaterial = ((ModeloResultSet) modeloReq
							.getRegistro(tableRequisicoes.getSelectedRow())
							.getValor(MODELO_EXAMES)).getRegistro(linha).getInt(
							"mco_codigo");

					exame = ArraysUtil
							.concatenar(
									exame,
									new String[] { ((ModeloResultSet) modeloReq
											.getRegistro(
													tableRequisicoes
															.getSelectedRow())
											.getValor(MODELO_EXAMES))
											.getRegistro(linha).getString(
													"exa_codigo") });

					material = ArraysUtil.concatenar(
							material,
							new int[] { ExameUtil.getDadosMaterial(
									codigoFilial, codigoMaterial).getCodigo() });
				}

				Impressao.imprimirMapa(codigoFilial, codigoRequisicao, exame,
						material, true, false, -1);
			}
		} catch (Exception ex) {
			Funcoes.mensagem(this, "Erro ao imprimir o mapa", Funcoes.MENSAGEM_ERRO);
		}
	}

	/**
	 * Receives the lot's shipping box. The box label must resolve to an identified material not
	 * yet returned; it gets today's return date and the current user, and the answer to
	 * "reusable?" decides between writing it off from stock and transferring it to the station's
	 * default cell.
	 */
	private void validaEtiquetaMaterial() {
		if (etiquetaCaixaRecebida != null) {
			MaterialIdentificadoBean matIdent = buscarDadosEtiqueta(etiquetaCaixaRecebida);
			if (matIdent != null) {
				matIdent.setDataRetorno(new Date());
				UsuarioVO usuario = new UsuarioVO();
				usuario.setCodigo(Variaveis.login);

				matIdent.setUsuarioRetorno(usuario);

				int resp = Funcoes.mensagem(this,
						"O material é reutilizável?",
						Funcoes.MENSAGEM_PERGUNTA, true);

				// All writes here use the no-commit variants so the material update and the stock
				// movement are committed together by arquivaSQL or undone together by anulaSQL.
				try {
					// Atualiza o material
					new MaterialIdentificadoService().gravaAutoCopiaSemCommit(
							matIdent, 1,
							Variaveis.filialPadrao, null);

					FilialVO filial = new FilialVO();
					filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

					// Any answer other than NO_OPTION takes the transfer branch.
					if (resp == JOptionPane.NO_OPTION) { // Inutilizados
						EstoqueManualBean estoqueManual = new EstoqueManualBean();
						estoqueManual.setFilial(filial);
						estoqueManual.setDataHora(new Date());
						estoqueManual
								.setObservacao("Materiais inutilizados pelo recebimento de caixa - CONFERENCIA DE LOTE.");
						estoqueManual.setUsuario(usuario);

						// Write-off line: one unit of the box material, taken from the material's
						// own cell, with operation type N.
						EstoqueManualMaterialBean mat = new EstoqueManualMaterialBean();
						mat.setFilial(filial);
						mat.setCelula(matIdent.getCelula());
						mat.setEstoqueManual((EstoqueManualVO) estoqueManual
								.toVO());
						mat.setMaterial(matIdent.getMaterial());
						mat.setQuantidade(1.0);
						mat.setTipoOperacao("N");

						ArrayList<EstoqueManualMaterialBean> listaMat = new ArrayList<EstoqueManualMaterialBean>();
						listaMat.add(mat);
						estoqueManual.setMateriais(listaMat);

						new EstoqueManualService()
								.gravaAutoCopiaSemCommit(estoqueManual,
										0,
										Variaveis.filialPadrao, null, null);
					} else { // Transferencia de estoque
						// Transfer from the material's current cell to the station's default cell,
						// origin R, one unit; conciliaTransferencia runs after the transfer is
						// written.
						TransfEstoqueBean transf = new TransfEstoqueBean();
						transf.setFilial(filial);
						transf.setCelulaOrigem(matIdent.getCelula());
						transf.setCelulaDestino(pegaCelulaPadraoEstacao());
						transf.setDataHora(new Date());
						transf.setOrigem("R");
						transf.setUsuario(usuario);

						TransfEstoqueMaterialBean auxMat = new TransfEstoqueMaterialBean();
						auxMat.setFilial(filial);
						auxMat.setMaterial(matIdent.getMaterial());
						auxMat.setQuantidade(1.0);

						ArrayList<TransfEstoqueMaterialBean> listaMat = new ArrayList<TransfEstoqueMaterialBean>();
						listaMat.add(auxMat);
						transf.setMateriais(listaMat);

						new TransfEstoqueService().gravaAutoCopiaSemCommit(
								transf, 0,
								Variaveis.filialPadrao, null);
						new TransfEstoqueService().conciliaTransferencia(transf);
					}

					// The button is disabled and caixaRecebida set only after the commit, so a
					// failure leaves the box receivable again.
					Conexao.arquivaSQL();

					// Desabilita o botao de recebimento da caixa.
					buttonCaixa.setEnabled(false);
					caixaRecebida = true;
				} catch (Exception ex) {
					try {
						Conexao.anulaSQL();
					} catch (Exception e) {
					}
					ErrorLogger.mostraMensagem(this, ex.getMessage(), ex
							.getStackTrace());
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private boolean verificaMateriaisRecebidos() {
		for (int i = 0; i < modeloReq.getRowCount(); i++) {
			final Registro reg = modeloReq.getRegistro(i);
			final ModeloResultSet modExa = (ModeloResultSet) reg
					.getValor(MODELO_EXAMES);
			if (isNotNull(modExa)) {
				for (final Registro exa : modExa.getRegistros()) {
					if (exa.getBoolean(TUBOS_OK)) {
						return Funcoes.mensagem(
								this,
								"As informações alteradas serão perdidas, Deseja continuar?",
								Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Resets the screen. limparModelos runs first because it walks the nested models of modeloReq
	 * and modeloReqOutro, which the flat limpar calls below would otherwise empty before their
	 * exam and label models are cleared.
	 */
	private void limpaCampos() {
		isExibiuJejum = false;
		tempoJejum = "";

		limparModelos();
		
		panelCaixa.setVisible(false);
		conferindoLote = false;
		loteSalvo = false;
		caixaRecebida = false;
		buttonOpcoes.setEnabled(false);
		buttonFiltrar.setEnabled(false);
		checkAutomatico.setEnabled(false);
		modeloLote.limpar();
		modeloReq.limpar();
		modeloExa.limpar();
		modeloCol.limpar();
		modeloTri.limpar();
		modeloReqOutro.limpar();
		textTubo.setText("");

		// Reloads the checkbox from the saved preference after the reset.
		setCheckAutomatico();

		codigoLoteSelecionado = "";
	}

	/**
	 * A scanned code counts as a full label only when its length exactly equals the configured
	 * total.
	 */
	private boolean verificaTamanhoTubo(String codigoEtiqueta, int tamanhoCompleto) {
		return codigoEtiqueta.length() == tamanhoCompleto;
	}
	
	/**
	 * Full label length is the sum of the branch, requisition and tube digit parameters; for
	 * example 2 + 7 + 2 gives 11 characters.
	 */
	private int validaTamanhoTubo() {
		return ParametrosGerais.getDigitosTuboFilial()
				+ ParametrosGerais.getDigitosTuboRequisicao()
				+ ParametrosGerais.getDigitosTuboTubo();
	}

	/**
	 * Returns null after showing the error if the station's default cell cannot be loaded.
	 */
	private CelulaEstoqueVO pegaCelulaPadraoEstacao() {
		try {
			return (CelulaEstoqueVO) new CelulaEstoqueService()
					.getCelulaPadraoEstacao(Variaveis.filialPadrao).toVO();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			return null;
		}
	}

	/**
	 * Busca os dados da etiqueta. verifica se a etiqueta foi recebida. verifica
	 * se a etiqueta existe. Retorna objeto MaterialIdentificadoBean com os
	 * dados do service.
	 * 
	 * @param etiqueta
	 * @return Objeto com os dados do service. || null em caso erros ou não encontrado
	 */
	private MaterialIdentificadoBean buscarDadosEtiqueta(String etiqueta) {
		// Splits the label by fixed widths into branch, cell and material code; if the widths were
		// 2, 3 and 5, a 10-character label would split at positions 2 and 5. A blank label returns
		// null silently, a wrong length warns, and a material with a return date warns and returns
		// null.
		MaterialIdentificadoBean matBean = null;
		if (etiqueta != null && !Funcoes.textoVazio(etiqueta)) {
			int qtdeFilial = MaterialIdentificadoBean.QTDE_CARAC_FILIAL;
			int qtdeCelula = MaterialIdentificadoBean.QTDE_CARAC_CELULA;
			int qtdeMaterial = MaterialIdentificadoBean.QTDE_CARAC_MATERIAL;
			if (etiqueta.length() == qtdeFilial + qtdeCelula + qtdeMaterial) {
				String filial = etiqueta.substring(0, qtdeFilial);
				String celula = etiqueta.substring(qtdeFilial, qtdeFilial
						+ qtdeCelula);
				String codigo = etiqueta.substring(qtdeFilial + qtdeCelula,
						qtdeFilial + qtdeCelula + qtdeMaterial);

				try {
					matBean = (MaterialIdentificadoBean) new MaterialIdentificadoService()
							.getBean(filial, celula, codigo);
					if (matBean == null || matBean.getDataRetorno() == null) {
						return matBean; // Encontrou o material
					} else {
						Funcoes
								.mensagem(this, "A etiqueta já foi recebida.",
										Funcoes.MENSAGEM_AVISO);
						return null; // A etiqueta ja foi recebida.
					}
				} catch (ThreadDaoException e) {
					ErrorLogger.mostraMensagem(this,
							"Erro ao carregar dados da etiqueta. - "
									+ e.getMessage(), e.getStackTrace());
				}
			} else
				Funcoes.mensagem(this, "Etiqueta incorreta.",
						Funcoes.MENSAGEM_AVISO);
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void keyReleased(KeyEvent e) {
		Object o = e.getSource();
		if (o == textTubo && e.getKeyCode() == KeyEvent.VK_ENTER) {
			final String tmp = textTubo.getText();
			int tamanhoCompleto = validaTamanhoTubo();
			if (verificaTamanhoTubo(tmp, tamanhoCompleto)) {
				
				adicionarEtiqueta(tmp, checkAutomatico.isSelected(), true);
				
				isExibiuJejum = false;
				tempoJejum = "";
				conferindoLote = true;
				habilitarDesabilitarBotoes();
			} else if (tmp.length() <= ParametrosGerais.getDigitosTuboRequisicao() && tmp.length() > 0) {
				selecionarExamesRequisicao(Variaveis.filialPadrao, StringUtil.removeZerosEsquerda(tmp), checkAutomatico.isSelected());
			} else if (tmp.length() > tamanhoCompleto || (tmp.length() > ParametrosGerais.getDigitosTuboRequisicao() && tmp.length() < tamanhoCompleto)) {
				Funcoes.mensagem(this, "O código \"" + tmp
						+ "\" não é válido", Funcoes.MENSAGEM_ERRO);
			}
			
			// The field is cleared and refocused after every Enter, whatever the outcome.
			textTubo.setText("");
			tableRequisicoes.repaint();
			tableExames.repaint();
			tableColeta.repaint();

			ScreenUtil.requisitarFoco(textTubo);
		} else if (o == tableRequisicoes && e.getKeyCode() == KeyEvent.VK_RIGHT) {
			ScreenUtil.requisitarFoco(tableExames);
		} else if (o == tableExames && e.getKeyCode() == KeyEvent.VK_LEFT) {
			ScreenUtil.requisitarFoco(tableRequisicoes);
		} else if (conferindoLote && o != textTubo
				&& Character.isDigit(e.getKeyChar())
				&& (!e.isAltDown() || !e.isControlDown() || !e.isShiftDown())) {
			textTubo.setText(String.valueOf(e.getKeyChar()));
			ScreenUtil.requisitarFoco(textTubo);
		} else if (e.getKeyCode() == KeyEvent.VK_F2 && conferindoLote) {
			loteSalvo = false;
			habilitarDesabilitarBotoes();
			revalidate();
			repaint();

			dialogFiltro = new ConferenciaDeLotesFiltroLote(modeloLote, etqConferidas, etqLidas, checkAutomatico.isSelected());
			dialogFiltro.iniciar();
		} else if (e.getKeyCode() == KeyEvent.VK_ENTER && conferindoLote
				&& modeloReq.getRegistros().size() > 0) {
			salvarLote();
		}
	}

	@Override
	public void focusGained(FocusEvent e) {
		final Object o = e.getSource();
		if (o == tableRequisicoes || o == tableExames) {
			final JTable table = (JTable) o;
			table.setBorder(bordaSelecionada);
			tableReqImpressao = (o == tableExames ? tableReqImpressao
					: (JTable) o);
			referenciaImpressao = (o == tableRequisicoes ? IMPR_REQ : IMPR_EXA);

			if (o == tableRequisicoes) {
				final ListSelectionModel model = table.getSelectionModel();
				valueChanged(new ListSelectionEvent(model, model
						.getMinSelectionIndex(), model.getMaxSelectionIndex(),
						false));
			}

			atualizarTextoBotaoImprimir(table);
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		final Object o = e.getSource();
		if (o == tableRequisicoes || o == tableExames) {
			final JTable table = (JTable) o;
			table.setBorder(bordaSimples);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		Object o = e.getSource();
		if (o == tableLotes.getSelectionModel()
				&& tableLotes.getSelectedRowCount() == 1) {
			carregarRequisicoesPorLote(tableLotes
					.getValueAt(tableLotes.getSelectedRow(), 0).toString());
			buttonOpcoes.setEnabled(true);
		}

		if (o == tableRequisicoes.getSelectionModel()) {
			final JTable tableTemp = tableRequisicoes;
			carregaExamePorRequisicao();
			atualizarTextoBotaoImprimir(tableTemp);
		} else if (o == tableExames.getSelectionModel()) {
			carregarEtiquetasPorExame();
			atualizarTextoBotaoImprimir(tableExames);
		}
	}

	@SuppressWarnings("unchecked")
	public void carregaExamePorRequisicao() {
		final JTable tableTemp = tableRequisicoes;
		final ModeloResultSet modTemp = (ModeloResultSet) tableTemp.getModel();
		if (tableTemp.getSelectedRowCount() > 1) {
			tableExames.setModel(modeloExa);
			tableColeta.setModel(modeloCol);
			tableTriagem.setModel(modeloTri);
			redimensionarColunas();
		} else {
			try {
				Registro reg = (tableTemp.getSelectedRow() < 0) ? modTemp
						.getRegistro(0) : modTemp.getRegistro(tableTemp
						.getSelectedRow());
				ModeloResultSet mrs;
				if (reg == null
						|| (mrs = (ModeloResultSet) reg.getValor(MODELO_EXAMES)) == null) {
					tableExames.setModel(modeloExa);
					tableColeta.setModel(modeloCol);
					tableTriagem.setModel(modeloTri);
					redimensionarColunas();
				} else {
					loteSalvo = reg.getBoolean("lot_triagem");
					
					controlaCamposCaixa(reg.getString("lot_caixaapoio"), reg.getDate("lot_datarecebeucaixa"), reg.getString("usr_codrecebeucaixa"));					

					this.etiquetaCaixaRecebida = reg.getString("lot_caixaapoio");

					// setModel rebuilds the table columns, so redimensionarColunas must follow it
					// to restore the widths; the first exam is then selected.
					tableExames.setModel(mrs);
					redimensionarColunas();
					if (mrs.getRowCount() > 0) {
						tableExames.setRowSelectionInterval(0, 0);
					}
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e
						.getStackTrace());
			}
		}
	}

	/**
	 * Shows the collection and triage labels of the selected exam, or of the first when none is
	 * selected; several selected exams show the placeholders. The options menu is then refreshed
	 * for the selected exam.
	 */
	public void carregarEtiquetasPorExame() {
		final ModeloResultSet modExa = (ModeloResultSet) tableExames.getModel();
		if (modExa != null) {
			if (tableExames.getSelectedRowCount() > 1) {
				tableColeta.setModel(modeloCol);
				tableTriagem.setModel(modeloTri);
			} else {
				Registro reg = (tableExames.getSelectedRow() < 0) ? modExa
						.getRegistro(0) : modExa.getRegistro(tableExames
						.getSelectedRow());
				if (reg != null) {
					ModeloResultSet mrs;
					if ((mrs = (ModeloResultSet) reg.getValor(MODELO_COLETA)) != null) {
						tableColeta.setModel(mrs);
						if (isNotNull(reg)
								&& (mrs = (ModeloResultSet) reg
										.getValor(MODELO_TRIAGEM)) != null) {
							tableTriagem.setModel(mrs);
						}
					} else {
						tableColeta.setModel(modeloCol);
						tableTriagem.setModel(modeloTri);
					}
					redimensionarColunas();

					habilitarOpcoes(modExa
							.getRegistro(tableExames.getSelectedRow()));
				}
			}
		}
	}

	/**
	 * Carrega as requisições por lote.
	 * 
	 * @param codigoDozeDigitos
	 * @return <code>true</code> se há um lote selecionado, e
	 *         <code>false</code> caso contrario
	 */
	@SuppressWarnings("unchecked")
	private boolean carregarRequisicoesPorLote(String codigoDozeDigitos) {
		// Every level below lots is cleared before reloading so no requisition of the previous lot
		// remains.
		modeloReq.limpar();
		modeloReqOutro.limpar();
		modeloExa.limpar();
		modeloTri.limpar();
		modeloCol.limpar();
		
		// Without a selected lot the first lot's requisitions are shown.
		if (tableLotes.getSelectedRow() >= 0) {
			modeloReq.addRegistros((List<Registro>) modeloLote.getRegistro(tableLotes.
					getSelectedRow()).getValor("requisicoes"));
			carregaExamePorRequisicao();
			carregarEtiquetasPorExame();
		} else {
			modeloReq.addRegistros((List<Registro>) modeloLote.getRegistro(0)
					.getValor("requisicoes"));
			carregaExamePorRequisicao();
			carregarEtiquetasPorExame();
		}

		if (tableRequisicoes.getRowCount() > 0) {
			tableRequisicoes.setRowSelectionInterval(0, 0);
		}

		return (tableLotes.getSelectedRow() >= 0) ? true : false;
	}
	
	/**
	 * True when some exam of a shown requisition is marked missing (F) and has a collection label
	 * with the scanned tube code, which lets an already read tube be read again to receive that
	 * material. The match compares tube codes only.
	 */
	private boolean possuiMaterialParaReceber(DescritorCodigoEtiqueta dce) {
		List<Registro> requisicoes = modeloReq.getRegistros();
		for(Registro requisicao : requisicoes) {
			ModeloResultSet modExa;
			if((modExa = (ModeloResultSet) requisicao.getValor(MODELO_EXAMES)) != null) {
				for(Registro exa : modExa.getRegistros()) {
					ModeloResultSet modCol;
					if((modCol = (ModeloResultSet) exa
							.getValor(MODELO_COLETA)) != null) {
						for(Registro col : modCol.getRegistros()) {
							if(exa.getString("exr_situacao").equals("F") && col.getString(COD_COLETA).
									equals(dce.getTubo())){
								return true;
							}
						}
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * Seleciona a requisição e seus respectivos exames
	 * 
	 * @param etiqueta
	 * @param isReceberMaterial
	 * @param adicionaEtiqueta 
	 */
	private void adicionarEtiqueta(String etiqueta, boolean isReceberMaterial, boolean adicionaEtiqueta) {
		DescritorCodigoEtiqueta dce = DescritorCodigoEtiqueta
				.getDescritor(etiqueta);
		if (dce == null) {
			Funcoes.mensagem(this, "A etiqueta \"" + etiqueta
					+ "\" não é válida", Funcoes.MENSAGEM_ERRO);
			return;
		}

		if (!contemCadastro(dce)) {
			Funcoes.mensagem(this, "A etiqueta \"" + etiqueta
					+ "\" não está cadastrada",
					Funcoes.MENSAGEM_ERRO);
			return;
		}
		
		if(etqConferidas.contains(dce) && !isReceberMaterial) {
			Funcoes.mensagem(this, "A etiqueta \"" + etiqueta
					+ "\" já foi conferida",
					Funcoes.MENSAGEM_AVISO);
			return;
		}	
		
		if(etqLidas.contains(dce)) {
			if(!possuiMaterialParaReceber(dce)) {
				Funcoes.mensagem(this, "A etiqueta \"" + etiqueta
						+ "\" já foi adicionada",
						Funcoes.MENSAGEM_AVISO);
				return;
			}
		} else if(etqLidas.contains(dce) && isReceberMaterial){
			etqLidas.remove(dce);
		}	


		String requisicao = dce.requisicao;

		// A requisition not on screen whose label is already conferred in the database belongs to
		// another lot's check and is refused.
		if (!modeloReq.contemValor("req_codigo", requisicao)
				&& ConferenciaDeLotesUtil.etiquetaJaConferida(dce)) {
			Funcoes.mensagem(this, "A etiqueta \"" + etiqueta
					+ "\" já foi conferida em outro lote.", Funcoes.MENSAGEM_AVISO);
			return;
		}

		JTable tabela = tableRequisicoes;
		ModeloResultSet modelo = modeloReq;

		// Loads every lot containing the requisition; a lot is added once, compared by lot_codigo,
		// so scanning a second tube of the same lot adds no row.
		if (!modeloReq.contemValor("req_codigo", requisicao)) {
			List<DescritorCodigoLote> lotes = getLoteRequisicao(dce.filial,
					requisicao);

			if (lotes.isEmpty()) {
				Funcoes
						.mensagem(
								Laboratorio.getInstancia(),
								"A requisição \""
										+ requisicao
										+ "\" não faz parte de um lote, e não será adicionada.",
								Funcoes.MENSAGEM_AVISO);
				return;
			}

			for (DescritorCodigoLote lote : lotes) {
				ConferenciaDeLotesCarregaLoteUtil util = new ConferenciaDeLotesCarregaLoteUtil(loteFilialService, checkAutomatico.isSelected());
				
				String tubo = dce.getTubo();
				if(!adicionaEtiqueta) {
					requisicao = null;
					tubo = null;
				}
			
				Registro loteRegistro = util
						.carregarLote(lote.getCodigoLote(), etqConferidas, isExibiuJejum, tempoJejum, etiqueta, Arrays.asList(dce.getTubo()));

				if (loteRegistro != null
						&& !modeloLote.getRegistros().stream().anyMatch(
								a -> a.getString("lot_codigo").equals(
										loteRegistro.getString("lot_codigo")))) {
					modeloLote.addRegistro(loteRegistro);
				}
			}
			
			modeloLote.fireTableDataChanged();
			// Requisitions of freshly loaded lots are conferred in modeloReqOutro;
			// marcarExamesRequisicoesOk then copies their exam models into the lots.
			modelo = modeloReqOutro;
			modeloLote.fireTableDataChanged();
			
			// Selecting the first lot fires valueChanged, which fills modeloReq from that lot.
			if (tableLotes.getSelectedRow() < 0 && tableLotes.getRowCount() > 0) {
				tableLotes.setRowSelectionInterval(0, 0);
			}
			
			this.revalidate();
			this.repaint();
		}
		
		// The same one-label list is used for the requisition and for each grouped guide, so the
		// tube is searched in all of them.
		ArrayList<DescritorCodigoEtiqueta> tmp = new ArrayList<DescritorCodigoEtiqueta>();
		tmp.add(dce);
		etqLidas.add(dce);
		
		confereRequisicao(dce.filial, requisicao, tabela, modelo, tmp, isReceberMaterial);
		Integer[] guias = null;

		try {
			// When guides are grouped, globally or for the external lab, every guide of the
			// requisition is conferred with this label.
			if (isAgrupaMultiguias(dce)) {
				guias = RecepcaoUtil.verificaMultiGuias(dce.filial, requisicao);

				if (contemMultiguias(guias))
					for (int i = 0; i < guias.length; i++)
						confereRequisicao(dce.filial, String.valueOf(guias[i]),
								tabela, modelo, tmp, isReceberMaterial);
			}

			// Returns either the grouped guides or just the requisition itself, which is then
			// conferred again with the same label.
			guias = verificaAgrupaMultiguias(dce.filial, requisicao);
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}

		if (guias != null) {
			for (int i = 0; i < guias.length; i++)
				confereRequisicao(dce.filial, String.valueOf(guias[i]), tabela,
						modelo, tmp, isReceberMaterial);
		}

		ScreenUtil.requisitarFoco(tabela);
		marcarExamesRequisicoesOk(modelo);

		loteSalvo = false;
	}

	/**
	 * True only for a non-null, non-empty guide array.
	 */
	private boolean contemMultiguias(Integer[] guias) {
		return guias != null && guias.length > 0;
	}

	private boolean isAgrupaMultiguias(DescritorCodigoEtiqueta dce)
			throws SQLException {
		return ParametrosGerais.isAgruparGuiasInterface()
				|| DBUtil.requisicaoAgrupaMultiguiasLabExterno(Conexao
						.getStatement(), dce.filial, dce.requisicao);
	}

	/**
	 * Returns the partner-lab guides when grouping applies, otherwise a one-element array with the
	 * requisition parsed as an integer; for example requisition "123" without grouping gives
	 * {123}.
	 */
	private Integer[] verificaAgrupaMultiguias(String filial, String requisicao)
			throws SQLException {
		// PRA VALIDAR SE A GUIA É DE LABORATORIO PARCEIRO
		Integer[] multiguias = null;

		multiguias = RecepcaoUtil.verificaMultiGuias(filial, requisicao, true);

		boolean agruparMultiguias = isAgruparMultiguias(filial, multiguias);
		if (!agruparMultiguias)
			multiguias = new Integer[] { Integer.parseInt(requisicao) };
		return multiguias;
	}

	private boolean isAgruparMultiguias(String filial, Integer[] multiguias)
			throws SQLException {
		return ParametrosGerais.isAgruparGuiasInterface()
				|| DBUtil.requisicaoAgrupaMultiguiasLabExterno(Conexao
						.getStatement(), filial, multiguias);
	}

	/**
	 * Adds the requisition to the given model when absent, selects its row only if that index
	 * exists in the shown table (the model may be modeloReqOutro, which no table shows), and flags
	 * the label tubes in it.
	 */
	private void confereRequisicao(String filial, String requisicao,
			JTable tabela, final ModeloResultSet modelo,
			final ArrayList<DescritorCodigoEtiqueta> tmp, boolean isReceberMaterial) {
		if (!modelo.contemValor("req_codigo", requisicao)) {
			adicionarRequisicao(modelo, filial, requisicao);
			modelo.fireTableDataChanged();
		}

		final int indice = modelo.getIndice("req_codigo", requisicao);
		if (indice > -1 && tabela.getRowCount() - 1 >= indice) {
			tabela.setRowSelectionInterval(indice, indice);
		}
		conferirEtiquetas(tmp, modelo.getRegistro(indice), isReceberMaterial);
	}

	/**
	 * Selects every lot row whose code is in the list and the requisition row if present; returns
	 * true only when the requisition is already in the requisition table. Selecting lot rows also
	 * triggers the lot reload in valueChanged.
	 */
	public boolean loteJaAdicionado(List<DescritorCodigoLote> lote,
			String requisicao) {
		for (int i = 0; i < tableLotes.getRowCount(); i++) {
			for (DescritorCodigoLote descritorCodigoLote : lote) {
				if (tableLotes.getValueAt(i, 0).equals(
						descritorCodigoLote.getCodigoLote())) {
					tableLotes.setRowSelectionInterval(i, i);
				}
			}
		}

		for (int i = 0; i < tableRequisicoes.getRowCount(); i++) {
			if (tableRequisicoes.getValueAt(i, 0).equals(requisicao)) {
				tableRequisicoes.setRowSelectionInterval(i, i);
				return true;
			}
		}

		return false;
	}

	@SuppressWarnings("deprecation")
	private void selecionarExamesRequisicao(String filial, String requisicao, boolean isReceberMaterial) {
		List tubos = getTubosRequisicao(filial, requisicao);
		
		boolean todosConferidos = tubos.stream().allMatch(
				a -> (boolean) ((Object[]) a)[1] == true);

		if (tubos.isEmpty()) {
			Funcoes
					.mensagem(
							this,
							"A requisição \"" + requisicao
									+ "\" não contém etiquetas cadastradas",
							Funcoes.MENSAGEM_ERRO);
		} else if (todosConferidos) {
			if (modeloReq.contemValor("req_codigo", requisicao)) {
				Funcoes
						.mensagem(
								this,
								"A requisição \""
										+ requisicao
										+ "\" já está completamente conferida",
								Funcoes.MENSAGEM_AVISO);
			} else {
				Funcoes
						.mensagem(
								this,
								"A requisição \""
										+ requisicao
										+ "\" já está completamente conferida em outro lote",
								Funcoes.MENSAGEM_AVISO);
			}

		} else {
			List conf = getTubosRequisicaoConf(filial, requisicao);

			DialogoExamesRequisicao der = DialogoExamesRequisicao
					.novaInstancia(getTopLevelAncestor(), requisicao, conf);

			List<DescritorCodigoLote> lotes = getLoteRequisicao(filial,
					requisicao);
			if (der != null) {
				der.setVisible(true);

				// On confirmation a requisition not on screen has its lots loaded for the chosen
				// tubes; one already shown instead gets descriptors for every loaded lot
				// containing it, which makes the list non-empty for verificarTubosSelecionados.
				if (der.ok()) {
					JTable tabela = tableRequisicoes;
					ModeloResultSet modelo = modeloReq;
					List<String> tubosSelecionados = new ArrayList<String>();

					if (!modeloReq.contemValor("req_codigo", requisicao)) {

						lotes = getLoteRequisicao(filial, requisicao);
						if (lotes.isEmpty()) {
							Funcoes.mensagem(this,
									"Requisição não faz parte de um lote.",
									Funcoes.MENSAGEM_AVISO);
							return;
						}

						for (DescritorCodigoLote lote : lotes) {
							
							tubosSelecionados = getTubosSelecionados(der);
							
							ConferenciaDeLotesCarregaLoteUtil util = new ConferenciaDeLotesCarregaLoteUtil(loteFilialService, checkAutomatico.isSelected());

							Registro loteRegistro = null;
	
							loteRegistro = util.carregarLote(
											lote.getCodigoLote(), etqConferidas,
											isExibiuJejum, tempoJejum, requisicao, tubosSelecionados);

							if (loteRegistro != null
									&& !loteJaAdicionado(lotes, requisicao)) {
								modelo = modeloReqOutro;
								modeloLote.addRegistro(loteRegistro);
								modeloLote.fireTableDataChanged();
							}

							
						}
					} else {
						final List<Registro> loteFiltrado = modeloLote.getRegistros().stream().filter(
								a -> ((List<Registro>) a.getValor("requisicoes")).stream().
								anyMatch(r -> r.getString("req_codigo").equalsIgnoreCase(requisicao))
								).collect(Collectors.toList());
						
						for(Registro l : loteFiltrado) {
							lotes.add(new DescritorCodigoLote(filial, l.getString("lot_codigo"), codigoConvenio));
						}
						
						tubosSelecionados = getTubosSelecionados(der);
					}

					final int indice = modelo.getIndice("req_codigo", requisicao);
					if (indice > -1)
						tabela.setRowSelectionInterval(indice, indice);

					final ArrayList<DescritorCodigoEtiqueta> etqs = verificarTubosSelecionados(
							der, lotes, requisicao);

					confereRequisicao(filial, requisicao, tabela, modelo, etqs,
							isReceberMaterial);
					marcarExamesRequisicoesOk(modelo);
					loteSalvo = false;
					
					// When something was saved or chosen, Save is enabled only if tubes were
					// chosen.
					if(!etqConferidas.isEmpty() || !tubosSelecionados.isEmpty()) {
						controlarBotoesSemEdicaoRelizada(!etqConferidas.isEmpty());
						buttonSalvar.setEnabled(!tubosSelecionados.isEmpty());
					}
				}
			}
		}
	}

	/**
	 * Copies the dialog's chosen tubes into a new list.
	 */
	private List<String> getTubosSelecionados(DialogoExamesRequisicao der) {
		List<String> tubosSelecionados = new ArrayList<String>();

		der.getSelecionados().forEach(tubo -> tubosSelecionados.add(tubo));

		return tubosSelecionados;
	}

	/**
	 * Builds a label for each chosen tube using the default branch and records it as read; with no
	 * lot for the requisition nothing is built. When nothing was built, Print follows whether any
	 * label is still pending in etqLidas.
	 */
	private ArrayList<DescritorCodigoEtiqueta> verificarTubosSelecionados(
			DialogoExamesRequisicao der, List<DescritorCodigoLote> lotes,
			String requisicao) {
		ArrayList<DescritorCodigoEtiqueta> etqs = new ArrayList<DescritorCodigoEtiqueta>();

		for (String tubo : der.getSelecionados()) {
			if (!lotes.isEmpty()) {
				DescritorCodigoEtiqueta dce = ConferenciaDeLotesUtil
						.getEtiqueta(Variaveis.filialPadrao, requisicao, tubo);

				etqLidas.add(dce);
				etqs.add(dce);
			}
		}

		if (etqs.isEmpty()) {
			controlarBotoesSemEdicaoRelizada(!etqLidas.isEmpty());
		}

		return etqs;
	}

	@SuppressWarnings("unchecked")
	private void conferirEtiquetas(List<DescritorCodigoEtiqueta> etqs,
			Registro regReq, boolean isReceberMaterial) {
		boolean contemTubo;

		ConferenciaDeLotesCarregaLoteUtil util = new ConferenciaDeLotesCarregaLoteUtil(loteFilialService, checkAutomatico.isSelected());
		
		if (isNotNull(regReq)) {
			ModeloResultSet modCol;
			ModeloResultSet modExa = (ModeloResultSet) regReq
					.getValor(MODELO_EXAMES);
			if (isNotNull(modExa)) {
				for (final Registro exa : modExa.getRegistros()) {
					contemTubo = false;
					if ((modCol = (ModeloResultSet) exa
							.getValor(MODELO_COLETA)) != null) {
						for (Registro col : modCol.getRegistros()) {
							if (contemTubo(etqs, col.getString(COD_COLETA))) {
								contemTubo = true;
								col.setValor(TUBO_LIDO, Boolean.TRUE);
							}
						}
					}
					if (contemTubo && isMateriaNaoRecebido(exa) && isReceberMaterial) {
						util.receberMaterial(exa, isExibiuJejum, tempoJejum);
						exa.setValor("exr_situacao", "");
					}
				}
				// The options menu is refreshed because a received exam's situation has changed.
				this.habilitarOpcoes(modExa.getRegistro(tableExames.getSelectedRow()));
			}
		}
	}

	/**
	 * Situations T, R and F, compared ignoring case, are the ones whose material can still be
	 * received.
	 */
	private boolean isMateriaNaoRecebido(Registro exa) {
		return exa.getString("exr_situacao").equalsIgnoreCase("T")
				|| exa.getString("exr_situacao").equalsIgnoreCase("R")
				|| exa.getString("exr_situacao").equalsIgnoreCase("F");
	}

	private boolean isNotNull(Object obj) {
		return obj != null;
	}

	/**
	 * Tube codes are compared ignoring case.
	 */
	private boolean contemTubo(List<DescritorCodigoEtiqueta> etqs, String tubo) {
		for (DescritorCodigoEtiqueta dce : etqs) {
			if (dce.getTubo().equalsIgnoreCase(tubo)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Loads the requisition with its exams and labels from the database into the given model,
	 * passing the placeholder models as templates and the saved labels so they can be marked; on
	 * failure the statement is closed, the error shown, and nothing is added.
	 */
	private void adicionarRequisicao(final ModeloResultSet modReq,
			String filial, String requisicao) {
		Statement st = Conexao.getStatement();
		String SQL = "";

		if ((st != null) && (modReq != null)) {
			try {
				Registro reg = ConferenciaDeLotesUtil
						.carregaRequisicaoEtiqueta(st, filial, requisicao,
								modeloExa, etqConferidas, modeloCol, modeloTri);
				modReq.addRegistro(reg);
				modReq.fireTableDataChanged();
			} catch (Exception e) {
				Conexao.fecharStatement(st);
				ErrorLogger.mostraMensagem(this, e.getMessage(), e
						.getStackTrace(),  "ConferenciaLote: 630");
			}
		}
	}

	/**
	 * Any lookup error counts as not registered, so the label is refused after the error message.
	 */
	private boolean contemCadastro(DescritorCodigoEtiqueta dce) {
		try {
			return ConferenciaDeLotesUtil.contemCadastro(dce);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), 
					"ConferenciaDeLotes: 1298");
			return false;
		}
	}

	/**
	 * Returns null on lookup failure after showing the error.
	 */
	private List<DescritorCodigoLote> getLoteRequisicao(String filial,
			String requisicao) {
		try {
			return ConferenciaDeLotesUtil.getLoteRequisicao(filial, requisicao);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),
					"ConferenciaDeLotes: 1319");
			return null;
		}
	}

	/**
	 * Returns an empty list when no statement is available or the query fails.
	 */
	private List getTubosRequisicao(String filial, String requisicao) {
		List<Object[]> tubos = new ArrayList<Object[]>();
		
		Statement st = Conexao.getStatement();
		String SQL = "";
		if (st != null) {
			try {
				HashMap<Integer, StringBuilder> tmp = new HashMap<Integer, StringBuilder>();
				tubos = ConferenciaDeLotesUtil.getTubos(filial, requisicao, st, SQL);	
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: "
						+ SQL, e.getStackTrace(), "ConferenciaDeLotes: 1334");
			}
		}

		return tubos;
	}

	/**
	 * Builds the flat list the tube dialog expects: for each tube three entries, namely the tube
	 * code, its exam text (closed with "</html>" when it opens with HTML), and whether the tube is
	 * already read here or saved in the database. Two tubes give six entries; tube order follows
	 * HashMap iteration and is not sorted.
	 */
	private List getTubosRequisicaoConf(String filial, String requisicao) {
		ArrayList tubos = new ArrayList();

		Statement st = Conexao.getStatement();
		String SQL = "";
		if (st != null) {
			try {
				HashMap<Integer, StringBuilder> tmp = new HashMap<Integer, StringBuilder>();
				ArrayList<DescritorCodigoEtiqueta> conferidas = new ArrayList<DescritorCodigoEtiqueta>();
				List<String> confCodigo = ConferenciaDeLotesUtil.getTuboDeConferidas(filial, requisicao, st);

				confCodigo.forEach(conf -> conferidas.add(ConferenciaDeLotesUtil.
						getEtiqueta(filial, requisicao, conf)));

				tmp = ConferenciaDeLotesUtil.getExameDeConferidas(filial, requisicao, st, SQL);	
				for (Integer tubo : tmp.keySet()) {
					DescritorCodigoEtiqueta dce = ConferenciaDeLotesUtil.getEtiqueta(filial, requisicao, tubo.toString());					
					StringBuilder exa = tmp.get(tubo);
					exa.append(exa.indexOf("<html>") > -1 ? "</html>" : "");

					tubos.add(tubo.toString());
					tubos.add(exa.toString());
					tubos.add((etqLidas.contains(dce) || conferidas.contains(dce)));
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: "
						+ SQL, e.getStackTrace(), "ConferenciaDeLotes: 1334");
			}
		}
		return tubos;
	}

	/**
	 * Print menu texts follow the focused table and use the plural when more than one row is
	 * selected.
	 */
	private void atualizarTextoBotaoImprimir(JTable table) {
		if (table == tableRequisicoes) {
			subImprimirTodos.setText("Imprimir Todas as Requisições");
			subImprimir
					.setText(table.getSelectedRowCount() > 1 ? "Imprimir Requisições"
							: "Imprimir Requisição");
		} else if (table == tableExames) {
			subImprimirTodos.setText("Imprimir Todos os Exames");
			subImprimir
					.setText(table.getSelectedRowCount() > 1 ? "Imprimir Exames"
							: "Imprimir Exame");
		}
	}

	/**
	 * Derives the button states from the check flags. Print needs a saved check with no pending
	 * reads; Close needs no check in progress or a saved one; Cancel needs an unsaved check in
	 * progress. A selected lot or requisition then enables Options and refreshes its items.
	 */
	private void habilitarDesabilitarBotoes() {
		textTubo.setEnabled(conferindoLote);
		buttonNovo.setEnabled(!conferindoLote);
		buttonSalvar.setEnabled(conferindoLote);
		buttonImprimir.setEnabled(loteSalvo && etqLidas.isEmpty());
		buttonOpcoes.setEnabled(conferindoLote);
		buttonFechar.setEnabled(!conferindoLote || loteSalvo);
		buttonCancelar.setEnabled((conferindoLote && !loteSalvo));
		buttonFiltrar.setEnabled(conferindoLote);
		checkAutomatico.setEnabled(conferindoLote);

		if (tableLotes.getSelectedRow() >= 0
				|| tableRequisicoes.getSelectedRow() >= 0) {
			habilitarOpcoes(modeloLote.getRegistro(tableLotes
					.getSelectedRow()));
			buttonOpcoes.setEnabled(true);
		}
	}

	/**
	 * Used after a filter or tube dialog that changed nothing: scanning and New stay available,
	 * Save is disabled, and Print depends on the caller's flag.
	 */
	private void controlarBotoesSemEdicaoRelizada(boolean temEtqConferida) {
		textTubo.setEnabled(true);
		buttonNovo.setEnabled(true);
		buttonSalvar.setEnabled(false);
		buttonImprimir.setEnabled(temEtqConferida);
	}

	/**
	 * Limpa os modelos das requisicoes, exames e etiquetas e as listas de
	 * etiquetas lidas e conferidas
	 */
	@SuppressWarnings("unchecked")
	private void limparModelos() {		
		for (Registro reg : modeloReqOutro.getRegistros()) {
			modeloReq.addRegistro(reg);
		}
		
		for (Registro reg : modeloReq.getRegistros()) {
			ModeloResultSet exa = (ModeloResultSet) reg
					.getValor(MODELO_EXAMES);
			if (exa != null) {
				ModeloResultSet mod;
				for (Registro tmp : exa.getRegistros()) {
					if ((mod = (ModeloResultSet) tmp.getValor(MODELO_COLETA)) != null) {
						mod.limpar();
					}
					if ((mod = (ModeloResultSet) tmp.getValor(MODELO_TRIAGEM)) != null) {
						mod.limpar();
					}
				}
				exa.limpar();
			}
		}
		
		modeloReq.limpar();
		modeloReqOutro.limpar();
		
		etqConferidas.clear();
		etqLidas.clear();
	}

	/**
	 * Marca na requisicao que o material nao foi enviado
	 * 
	 * @param reg
	 */
	private void marcarMaterialFaltante(Registro reg) {
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		String SQL = "";

		if ((st != null) && isNotNull(reg)) {

			try {
				ConferenciaDeLotesUtil.updateRequisicaoFaltaMaterial(st, reg);

				if (exportarParaWeb()) {
					// Sends situation F with empty collection date and time, as name/value pairs.
					alterarExameRequisicaoWeb(st, reg,
							"situacaoExameRequisicao", "F",
							"dataColetaExameRequisicao", "",
							"horaColetaExameRequisicao", "");
				}

				ExportaFiliais.gravaRequisicao(Integer
						.parseInt(Variaveis.filialPadrao), Integer.parseInt(reg
						.getString("req_codigo")), reg.getString("exa_codigo"),
						reg.getInt("mco_codigo"), "U", "U", st);

				Util.gravaAlteracaoExameRequisicaoParaApoio(st,
						Variaveis.filialPadrao,
						reg.getString("req_codigo"),
						reg.getString("exa_codigo"),
						reg.getString("mco_codigo"));
				Conexao.arquivaSQL();
			} catch (Exception e) {
				anularSQL();
				Conexao.fecharStatement(st);
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: "
						+ SQL, e.getStackTrace(), "ConferenciaLote: 835");
			} finally {
				DBUtil.fecharStatement(st, st2);
			}
		}
	}

	/**
	 * Marca na requisicao que o material precisa ser recoletado
	 * 
	 * @param reg
	 */
	private void marcarRecoleta(Registro reg) {
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		String SQL = "";

		if ((st != null) && isNotNull(reg)) {
			try {
				String motivo = "";
				SolicitarMotivoRecoleta recoleta = SolicitarMotivoRecoleta.novaInstancia(
						this.getTopLevelAncestor(), false, Variaveis.filialPadrao);
				recoleta.setVisible(true);
				
				if(recoleta.getOK()) {
					motivo = recoleta.getDescricaoMotivo();
				} else {
					return;
				}
				
				SQL = ConferenciaDeLotesUtil.updateRequisicaoRecoleta(reg, st, motivo);

				if (exportarParaWeb()) {
					alterarExameRequisicaoWeb(st, reg,
							"situacaoExameRequisicao", "R",
							"dataColetaExameRequisicao", "",
							"horaColetaExameRequisicao", "");
				}

				ExportaFiliais.gravaRequisicao(Integer
						.parseInt(Variaveis.filialPadrao), Integer.parseInt(reg
						.getString("req_codigo")), reg.getString("exa_codigo"),
						reg.getInt("mco_codigo"), "U", "U", st);

				Util.gravaAlteracaoExameRequisicaoParaApoio(st,
						Variaveis.filialPadrao,
						reg.getString("req_codigo"),
						reg.getString("exa_codigo"),
						reg.getString("mco_codigo"));

				try {
					// Each notice is skipped when its block check returns true for the
					// requisition.
					if(!SMSUtil.isBloquearSMSRecoleta(Variaveis.filialPadrao, reg.getString("req_codigo"), st2)) {
						SMSUtil.criaLogSmsComDadosRequisicao(Variaveis.filialPadrao, reg.getString("req_codigo"), 
								ExportaSMS.TipoSMS.RECOLETA, st, st2,
								ParametrosGerais.getTipoIntegracao(), 
								ParametrosGerais.getDigitosTuboFilial(), 
								ParametrosGerais.getDigitosTuboRequisicao(), 
								ParametrosGerais.isOcultarApenasFaturamento(), 
								false, ParametrosGerais.getConferencia());
					}
				} catch (Exception e){ }
				
				try {
					if(!EmailUtil.isBloquearEmailRecoleta(Variaveis.filialPadrao, reg.getString("req_codigo"), st2)) {
						EmailUtil.criaLogEmail(Variaveis.filialPadrao, reg.getString("req_codigo"), null, 
								EmailUtil.TipoEmail.RECOLETA, st,
								ParametrosGerais.getTipoIntegracao(), 
								ParametrosGerais.getDigitosTuboFilial(),
								ParametrosGerais.getDigitosTuboRequisicao(), 
								Variaveis.codigoBaseWeb,
								Variaveis.login,
								Variaveis.tipoFilialPadrao);
					}					
				} catch (Exception e){ }
				
				try {
					if(!PushUtil.isBloquearPushRecoleta(Variaveis.filialPadrao, reg.getString("req_codigo"), st2)) {
						PushUtil.criaLogPushComDadosRequisicao(Variaveis.filialPadrao, 
								reg.getString("req_codigo"), TipoPush.RECOLETA, st, st2, 
								ParametrosGerais.getDigitosTuboFilial(), 
								ParametrosGerais.getDigitosTuboRequisicao(), 
								ParametrosGerais.getTipoIntegracao(),
								ParametrosGerais.getConferencia());
					}					
				} catch (Exception e) { }

				enviarMensagemWhatsappRecoleta(reg, st, st2);

				Conexao.arquivaSQL();
			} catch (Exception e) {
				anularSQL();
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: "
						+ SQL, e.getStackTrace(), "ConferenciaLote: 835");
			} finally {
				Conexao.fecharStatement(st, st2);
			}
		}
	}

	/**
	 * Queues the recollection WhatsApp notice unless blocked; errors are swallowed so they do not
	 * affect the caller's transaction.
	 */
	private void enviarMensagemWhatsappRecoleta(Registro reg, Statement st, Statement st2) {
		try {
			if(!WhatsAppUtil.isBloquearWhatsappRecoleta(Variaveis.filialPadrao, reg.getString("req_codigo"), st2)) {
				WhatsAppUtil.criaLogWhatsappComDadosRequisicao(Variaveis.filialPadrao, 
						reg.getString("req_codigo"), TipoWhatsapp.RECOLETA, st, st2, 
						ParametrosGerais.getConferencia(),
						ParametrosGerais.getDigitosTuboFilial(),
						ParametrosGerais.getDigitosTuboRequisicao(),
						ParametrosGerais.getTipoIntegracao(),
						Variaveis.codigoBaseWeb);
			}					
		} catch (Exception e) { }
	}
	
	// Cria o dialogo de mensagem conforme a janela pai
	private AdicionaMensagem novoAdicionaMensagem() {
		// Returns null when the panel is not inside a Frame or Dialog.
		Container pai = this.getTopLevelAncestor();
		if (pai instanceof Frame)
			return new AdicionaMensagem((Frame) pai);
		else if (pai instanceof Dialog)
			return new AdicionaMensagem((Dialog) pai);
		return null;
	}

	/**
	 * Desfaz as alterações se o sistema dar erro de gravação.
	 */
	private void anularSQL() {
		// A failed rollback is reported, not rethrown, so callers continue to their own error
		// message.
		try {
			Conexao.anulaSQL();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ConferenciaLote: 907");
		}
	}

	/**
	 * Altera o ''exameRequisicao'' na web
	 * 
	 * @param st
	 * @param reg
	 * @param campos
	 *            os campos a serem alterados
	 * @throws Exception
	 */
	private void alterarExameRequisicaoWeb(Statement st, Registro reg,
			String... campos) throws Exception {
		String baseWeb = getBaseWeb();
		if (baseWeb != null) {
			ArrayList<String> tmp = new ArrayList<String>();
			tmp.add("codigoRequisicao");
			tmp.add(IntegracaoUtil.formataCodigoRequisicao(reg
					.getString("fil_codigo"), reg.getString("req_codigo"), st));

			tmp.add("codigoBase");
			tmp.add(baseWeb);

			tmp.add("codigoExameRequisicao");
			tmp.add(reg.getString("exa_codigo"));

			tmp.add("materialExameRequisicao");
			tmp.add(reg.getString("mco_codigo"));

			tmp.add("dataEnvioExameRequisicao");
			tmp.add("current_timestamp");

			for (String campo : campos) {
				tmp.add(campo);
			}

			DBUtil.insereExportaWeb(reg.getString("fil_codigo"), st,
					"requisicaoexame", "A", true, tmp
							.toArray(new String[tmp.size()]));
		}
	}

	/**
	 * Returns null when no statement is available or the lookup fails.
	 */
	private String getBaseWeb() {
		Statement st = Conexao.getStatement();
		String SQL = "";

		if (st != null) {
			try {
				return ConferenciaDeLotesUtil.getBaseWeb(st, SQL);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: "
						+ SQL, e.getStackTrace(), "ConferenciaLote: 957");
				return null;
			}
		} else
			return null;
	}

	/**
	 * Obtem se exporta para o WEB ou não. Return <code>true</code> se a Filial
	 * exporta para o WEB, e <code>False</code> caso contrário
	 */
	private boolean exportarParaWeb() throws SQLException {
		// The statement is closed before the result is checked; without loaded branch data the
		// answer is false.
		Statement st = Conexao.getStatement();
		FilialService filService = new FilialService();
		FilialVOAux filialVO = filService.getDadosExportaBaseWeb(st, Variaveis.filialPadrao);
		Conexao.fecharStatement(st);
		
		if(Funcoes.carregouVO(filialVO)) {
			return Funcoes.isExportarBaseWeb(filialVO);
		}
		return false;
	}

	/**
	 * Habilita a opções de marcar material faltante/recoleta e recebido de
	 * acordo com o acesso do usuário e a situação do exame
	 * 
	 * @param reg
	 */
	private void habilitarOpcoes(Registro reg) {
		// Shows the receive item for exams in F, T or R and the missing and recollection items for
		// exams with an empty situation, each only with the matching access right; for example "F"
		// shows only receive. A null record leaves the items unchanged.
		if (isNotNull(reg)) {
			String s = reg.getString("exr_situacao").trim();
			boolean semResultado = s.length() == 0;
			itemReceberMaterial.setVisible(acessoReceberMaterial
					&& (s.equalsIgnoreCase("F") || s.equalsIgnoreCase("T") || s
							.equalsIgnoreCase("R")));
			itemMarcarMaterialFaltante.setVisible(acessoMarcarMaterialFaltante
					&& semResultado);
			itemMarcarRecoleta.setVisible(acessoMarcarRecoleta
					&& semResultado);
		}
	}

	/**
	 * Verifica se o exame já foi impresso e lido
	 */
	@SuppressWarnings("unchecked")
	private void atualizarExamesTriados(int[] rows) {
		Statement st = Conexao.getStatement();
		String SQL = "";
		if (st != null) {
			try {
				boolean tuboTriado;
				ModeloResultSet modExa;
				int[] rowsReq = tableRequisicoes.getSelectedRows();
				int[] rowsExa = tableExames.getSelectedRows();
				StringBuilder bui = new StringBuilder();

				for (Registro req : modeloReq.getRegistros(rows)) {
					if ((modExa = (ModeloResultSet) req
							.getValor(MODELO_EXAMES)) != null) {
						SQL = ConferenciaDeLotesUtil
								.buscaExameTriagem(st, bui, req, modExa);
						tuboTriado = true;
						for (Registro exa : modExa.getRegistros()) {
							if (!exa.getBoolean(TUBO_TRIADO)) {
								tuboTriado = false;
								break;
							}
						}
						req.setValor(TUBO_TRIADO, tuboTriado);
						tableRequisicoes.repaint();
						tableExames.repaint();
						tableColeta.repaint();
						tableTriagem.repaint();
						if (rowsReq != null) {
							for (int[] inter : ArraysUtil.getIntervalos(rowsReq)) {
								tableRequisicoes.addRowSelectionInterval(
										inter[0], inter[1]);
							}
							if (rowsReq.length == 1) {
								for (int[] inter : ArraysUtil.getIntervalos(rowsExa)) {
									tableExames.addRowSelectionInterval(inter[0],
											inter[1]);
								}
							}
						}

					}
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: "
						+ SQL, e.getStackTrace(), "ConferenciaLote: 1052");
			}
		}
	}

	/**
	 * Avisa quais requisicoes/exames estao incompletos e ja impressos
	 * 
	 * @param rows
	 *            num das linhas a imprimir
	 * @param tipo
	 *            se ira imprimir triagem ou coleta
	 */
	private void imprimirRequisicoes(int[] rows, int tipo) {
		// Aviso de requisicoes incompletas -> Deseja imprimir? [sim]
		// [nao]
		String chaveImp = "campoImprimir";
		List<Registro> list;

		if (tipo == ETQ_TRIAGEM
				&& (list = getRequisicoesIncompletas(rows)) != null) {
			ModeloResultSet mod = new ModeloResultSet("Código", "req_codigo",
					"Nome", "pac_nome", "Imprimir", chaveImp);
			mod.addRegistros(list);
			mod.setColunaEditavel(chaveImp);

			DialogoRequisicaoIncompleta dri;
			if ((dri = DialogoRequisicaoIncompleta.novaInstancia(
					getTopLevelAncestor(), "Requisições incompletas")) != null) {
				dri.setModelo(mod);
				dri
						.addLinhaDescricao("As requisicões listadas abaixo estão incompletas.");
				dri.addLinhaDescricao(" ");
				dri.addLinhaDescricao("Marque as que deseja imprimir.");
				dri.centralizar();

				dri.setVisible(true);

				// A cancelled dialog leaves every flag false, so nothing incomplete is printed.
				for (Registro reg : mod.getRegistros()) {
					reg.setValor(IMPR_INCOMPLETO, dri.ok()
							&& reg.getBoolean(chaveImp));
				}
			}
		}

		if (tipo == ETQ_TRIAGEM
				&& (list = getRequisicoesJaTriadas(rows)) != null) {
			ModeloResultSet mod = new ModeloResultSet("Código", "req_codigo",
					"Nome", "pac_nome", "Imprimir", chaveImp);
			mod.addRegistros(list);
			mod.setColunaEditavel(chaveImp);

			DialogoRequisicaoIncompleta dri;
			if ((dri = DialogoRequisicaoIncompleta.novaInstancia(
					getTopLevelAncestor(), "Requisições já triados")) != null) {
				dri.setModelo(mod);
				dri
						.addLinhaDescricao("As requisições listadas abaixo contêm etiquetas de triagem já impressas.");
				dri.addLinhaDescricao(" ");
				dri.addLinhaDescricao("Marque as que deseja reimprimir.");
				dri.centralizar();

				dri.setVisible(true);

				for (Registro reg : mod.getRegistros()) {
					reg.setValor(REIMPRIMIR, dri.ok()
							&& reg.getBoolean(chaveImp));
				}
			}
		}
		ArrayList<String> exames = new ArrayList<String>();
		ArrayList<Integer> materiais = new ArrayList<Integer>();
		ModeloResultSet modCol;
		ModeloResultSet modExa;
		try {
			for (Registro reg : ((ModeloResultSet) tableReqImpressao
					.getModel()).getRegistros(rows)) {
				exames.clear();
				materiais.clear();
				if (tipo == ETQ_TRIAGEM && !reg.getBoolean(TUBOS_OK)
						&& !reg.getBoolean(IMPR_INCOMPLETO)) {
					continue;
				}
				if ((modExa = (ModeloResultSet) reg.getValor(MODELO_EXAMES)) != null) {
					for (Registro regExa : modExa.getRegistros()) {
						modCol = (ModeloResultSet) regExa
								.getValor(MODELO_COLETA);
						for (Registro regCol : modCol.getRegistros()) {
							if (tipo != ETQ_TRIAGEM
									|| (regCol.getBoolean(TUBO_CONFERIDO) && (!regCol
											.getBoolean(TUBO_TRIADO) || regCol
											.getBoolean(REIMPRIMIR)))) {
								// Each exam and material pair is collected once per requisition
								// even if several tubes qualify; for example two tubes of exam A
								// with material 3 add A/3 only once.
								if (IntStream.range(0, exames.size()).noneMatch(k -> exames.get(k)
										.equals(regExa.getString("exa_codigo"))
										&& materiais.get(k).intValue() == regExa.getInt("mco_codigo"))) {
									exames.add(regExa.getString("exa_codigo"));
									materiais.add(new Integer(regExa
											.getInt("mco_codigo")));
								}
							}
						}
					}
				}

				// Imprime o que tem pra imprimir
				if (exames.size() > 0) {
					if (tipo == ETQ_TRIAGEM) {
						ImprimirEtiquetasColetaTriagem.imprimir(
								Variaveis.filialPadrao,
								reg.getString("req_codigo"), exames
										.toArray(new String[exames.size()]),
								getInteiros(materiais), reg
										.getBoolean(REIMPRIMIR),
								Variaveis.login,
								2,
								false);
					} else {
						ImprimirEtiquetasColetaTriagem.imprimir(
								Variaveis.filialPadrao,
								reg.getString("req_codigo"), exames
										.toArray(new String[exames.size()]),
								getInteiros(materiais), true, Variaveis.login,
								1, false);
					}
					// Each requisition's print is committed on its own, so an error later on rolls
					// back only the requisition in progress.
					Conexao.arquivaSQL();
				}
			}
			atualizarExamesTriados(rows);
		} catch (Exception e) {
			anularSQL();
			ErrorLogger.mostraMensagem(this, e.getMessage(), e
					.getStackTrace(), "ConferenciaLote: 1145");
		}
	}

	/**
	 * Unboxes the list into an int array in the same order.
	 */
	private int[] getInteiros(ArrayList<Integer> lista) {
		int[] ints = new int[lista.size()];
		for (int i = 0; i < lista.size(); i++) {
			ints[i] = lista.get(i).intValue();
		}
		return ints;
	}

	/**
	 * Avisa quais exames estão incompletos e ja impressos
	 * 
	 * @param rows
	 *            num das linhas a imprimir
	 * @param tipo
	 *            se ira imprimir triagem ou coleta
	 */
	@SuppressWarnings("unchecked")
	private void imprimirExames(int[] rows, int tipo) {
		// Aviso de exames incompletos -> Deseja imprimir? [sim]
		// [nao]
		String chaveImp = "campoImprimir";
		List<Registro> list;

		if (tipo == ETQ_TRIAGEM && (list = getExamesIncompletos(rows)) != null) {
			ModeloResultSet mod = new ModeloResultSet("Código", "exa_codigo",
					"Nome", "exa_descricao");
			mod.addRegistros(list);
			mod.setColunaEditavel(chaveImp);

			DialogoRequisicaoIncompleta dri;
			if ((dri = DialogoRequisicaoIncompleta.novaInstancia(
					getTopLevelAncestor(), "Exames incompletos")) != null) {
				dri.setModelo(mod);
				dri
						.addLinhaDescricao("Os exames listados abaixo estão incompletos e não serão impressos.");
				dri.setConfirmacaoImpressao(false);
				dri.centralizar();
				dri.setVisible(true);
			}
		}

		if (tipo == ETQ_TRIAGEM && (list = getExamesJaTriados(rows)) != null) {
			ModeloResultSet mod = new ModeloResultSet("Código", "exa_codigo",
					"Nome", "exa_descricao", "Reimprimir", chaveImp);
			mod.addRegistros(list);
			mod.setColunaEditavel(chaveImp);

			DialogoRequisicaoIncompleta dri;
			if ((dri = DialogoRequisicaoIncompleta.novaInstancia(
					getTopLevelAncestor(), "Exames já triados")) != null) {
				dri.setModelo(mod);
				dri
						.addLinhaDescricao("As etiquetas de triagem dos exames listados abaixo já foram impressas.");
				dri.addLinhaDescricao(" ");
				dri.addLinhaDescricao("Marque os que deseja reimprimir.");
				dri.centralizar();

				dri.setVisible(true);

				for (final Registro reg : mod.getRegistros()) {
					reg.setValor(REIMPRIMIR, dri.ok()
							&& reg.getBoolean(chaveImp));
				}
			}
		}

		Registro regReq = ((ModeloResultSet) tableReqImpressao.getModel())
				.getRegistro(tableReqImpressao.getSelectedRow());
		if (isNotNull(regReq)) {
			try {
				ModeloResultSet modCol;
				ModeloResultSet modExa = (ModeloResultSet) tableExames
						.getModel();
				ArrayList<String> exames = new ArrayList<String>();
				ArrayList<Integer> materiais = new ArrayList<Integer>();
				for (Registro reg : modExa.getRegistros(rows)) {
					modCol = (ModeloResultSet) reg.getValor(MODELO_COLETA);
					// Verifica se pode imprimir o exame
					for (final Registro regCol : modCol.getRegistros()) {
						if (tipo != ETQ_TRIAGEM
								|| (regCol.getBoolean(TUBO_CONFERIDO) && (!reg
										.getBoolean(TUBO_TRIADO) || reg
										.getBoolean(REIMPRIMIR)))) {
							exames.add(reg.getString("exa_codigo"));
							materiais.add(new Integer(reg.getInt("mco_codigo")));
						}
					}
				}
				// imprimir tubo.
				if (tipo == ETQ_TRIAGEM) {
					ImprimirEtiquetasColetaTriagem
							.imprimir(Variaveis.filialPadrao, regReq
									.getString("req_codigo"), exames
									.toArray(new String[exames.size()]),
									getInteiros(materiais), true,
									Variaveis.login,
									2,
									false);
				} else {
					ImprimirEtiquetasColetaTriagem
							.imprimir(Variaveis.filialPadrao, regReq
									.getString("req_codigo"), exames
									.toArray(new String[exames.size()]),
									getInteiros(materiais), true,
									Variaveis.login,
									1,
									false);
				}
				// arquivar sql
				Conexao.arquivaSQL();
				atualizarExamesTriados(rows);
			} catch (Exception e) {
				anularSQL();
				ErrorLogger.mostraMensagem(this, e.getMessage(), e
						.getStackTrace(), "ConferenciaLote: 1236");
			}
		}
	}

	/**
	 * Retorna a lista de requisicoes incompletas, retorna
	 * ''null'' se nao existirem requisicoes incompletas
	 * 
	 * @param rows
	 *            linhas a verificar
	 * @return lista de requisicoes incompletas, <code>null</code> se nao
	 *         existirem requisicoes incompletas
	 */
	@SuppressWarnings("unchecked")
	private List<Registro> getRequisicoesIncompletas(int[] rows) {
		// Returns null rather than an empty list when every requisition is complete, which lets
		// the caller skip the dialog.
		List<Registro> list = null;
		Registro reg;
		for (int i : rows) {
			reg = modeloReq.getRegistro(i);
			if (isNotNull(reg) && !reg.getBoolean(TUBOS_OK)) {
				if (list == null) {
					list = new ArrayList<Registro>();
				}
				list.add(reg);
			}
		}
		return list;
	}

	/**
	 * Verifica se todas as requisições foram conferidas.
	 */
	@SuppressWarnings("unchecked")
	private boolean todasRequisicoesCompletas() {
		for (Registro lote : modeloLote.getRegistros()) {
			for (Registro reg : (List<Registro>) lote.getValor("requisicoes")) {
				if (!reg.getBoolean(TUBOS_OK)) {
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * Retorna a lista de requisicoes ja impressas
	 * 
	 * @param rows
	 *            rows linhas a verificar
	 * @return lista de requisicoes triadas, <code>null</code> se nenhuma
	 *         requisicao foi triada
	 */
	@SuppressWarnings("unchecked")
	private List<Registro> getRequisicoesJaTriadas(int[] rows) {
		List<Registro> list = null;
		Registro reg;
		ModeloResultSet modExa;
		for (int i : rows) {
			boolean triado = false;
			reg = modeloReq.getRegistro(i);
			if (isNotNull(reg)
					&& (modExa = (ModeloResultSet) reg.getValor(MODELO_EXAMES)) != null) {
				int j = 0;
				Registro r;
				while (!triado && j < modExa.getRowCount()) {
					r = modExa.getRegistro(j);
					triado = isNotNull(r) && r.getBoolean(TUBO_TRIADO);
					j++;
				}
				if (triado) {
					if (list == null) {
						list = new ArrayList<Registro>();
					}
					list.add(reg);
				}
			}
		}
		return list;
	}

	/**
	 * Retorna a lista de exames incompletos selecionados
	 * 
	 * @param rows
	 * @return lista de exames incompletos
	 */
	private List<Registro> getExamesIncompletos(int[] rows) {
		List<Registro> list = null;
		Registro reg;

		ModeloResultSet modExa = (ModeloResultSet) tableExames.getModel();
		for (int i : rows) {
			reg = modExa.getRegistro(i);
			if (isNotNull(reg) && !reg.getBoolean(TUBOS_OK)) {
				if (list == null) {
					list = new ArrayList<Registro>();
				}
				list.add(reg);
			}
		}
		return list;
	}

	/**
	 * Retorna a lista de exames ja triados
	 * 
	 * @param rows
	 *            numero das linhas a verificar
	 * @return lista de exames ja triados
	 */
	private List<Registro> getExamesJaTriados(int[] rows) {
		List<Registro> list = null;
		Registro reg;
		ModeloResultSet modExa = (ModeloResultSet) tableExames.getModel();
		for (int i : rows) {
			reg = modExa.getRegistro(i);
			if (isNotNull(reg) && reg.getBoolean(TUBO_TRIADO)) {
				if (list == null) {
					list = new ArrayList<Registro>();
				}
				list.add(reg);
			}
		}
		return list;
	}

	/**
	 * Returns empty text when no statement is available, when the descriptor is null, or on error.
	 */
	private String getDescricaoConvenio(DescritorCodigoLote dcl, String tipoBase) {
		Statement st = Conexao.getStatement();
		if (st != null && dcl != null) {
			try {
				return ConferenciaDeLotesUtil.getDescricaoConvenio(dcl, tipoBase);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ConferenciaLote: 1376");
				return "";
			}
		} else
			return "";
	}

	/**
	 * Salva as alterações de materiais recebidos
	 */
	@SuppressWarnings("unchecked")
	private void salvarLote() {
		Statement st = Conexao.getStatement();
		final List<Object[]> tubosAlterados = new ArrayList<Object[]>();
		String SQL = "";
		if (st != null) {
			try {
				if(!caixaRecebida) {
					int resp = Funcoes.mensagem(this, "A caixa não foi recebida para o lote, deseja confirmar o recebimento?", 
							Funcoes.MENSAGEM_PERGUNTA);
					
					if(resp == JOptionPane.YES_OPTION) {
						// doClick runs the box-receiving handler synchronously, before any write
						// of this save, so its own arquivaSQL or anulaSQL touches none of them.
						// The question is asked once per save.
						buttonCaixa.doClick();
					}
				}

				// Every loaded lot is saved, not just the selected one.
				for (Registro lote : modeloLote.getRegistros()) {
					StringBuilder bui = new StringBuilder();

					List<Registro> registros = (List<Registro>) lote
							.getValor("requisicoes");
					
					for (Registro req : registros) {

						SQL = ConferenciaDeLotesUtil.updateRequisicaoComUsuario(st, req);

						ModeloResultSet modExa;
						if ((modExa = (ModeloResultSet) req
								.getValor(MODELO_EXAMES)) != null) {
							for (Registro exa : modExa.getRegistros()) {
								if (exa.getBoolean(TUBO_LIDO)) {
									SQL = ConferenciaDeLotesUtil
											.updateExameRequisicaoTriagem(st,
													req, exa);

									ModeloResultSet modCol;
									if ((modCol = (ModeloResultSet) exa
											.getValor(MODELO_COLETA)) != null) {
										for (Registro col : modCol
												.getRegistros()) {
											if (col.getBoolean(TUBO_LIDO)) {
												SQL = ConferenciaDeLotesUtil
														.updateRequisicaoExameRecipienteTriagem(
																st, req, exa,
																col);

												// The previous saved value is kept so that a failure
												// can restore exactly what each tube had before.
												tubosAlterados.add(new Object[] { col,
														col.getValor(TUBO_CONFERIDO) });
												col.setValor(
														TUBO_CONFERIDO,
														Boolean.TRUE);
												col.setValor(TUBO_LIDO,
														Boolean.FALSE);
											}
										}
									}
								}
							}
						}

						// Verifica se a interface esta ativada.
						if (ParametrosGerais.getExportarInterface() == 0) {
							ExportarInterface.criaInterface(req
									.getString("fil_codigo"), req
									.getString("req_codigo"), "requisicao");
						}
					}

					Map<String, Boolean> requisicoesConferidas = verificarRequisicoesConferidas(registros);

					if (!requisicoesConferidas.containsValue(Boolean.FALSE)) {

						DescritorCodigoLote dcl = new DescritorCodigoLote(
								lote.getString("fil_codigo"), lote
										.getString("lot_codigo"), lote
										.getString("con_codigo"));
						SQL = ConferenciaDeLotesUtil.updateLoteApoioTriagem(st, dcl);

					}

				}
				Conexao.arquivaSQL();
				// The read labels move to the saved list only after arquivaSQL succeeds.
				etqConferidas.addAll(etqLidas);
				etqLidas.clear();

				loteSalvo = true;
				habilitarDesabilitarBotoes();
				buttonSalvar.setEnabled(false);
				buttonNovo.setEnabled(true);

				conferindoLote = false;
				buttonFiltrar.setEnabled(false);
			} catch (Exception e) {
				anularSQL();
				// After a rollback the in-memory tubes are put back as read with their earlier
				// saved value, so the user can save again.
				for (Object[] tubo : tubosAlterados) {
					((Registro) tubo[0]).setValor(TUBO_CONFERIDO, tubo[1]);
					((Registro) tubo[0]).setValor(TUBO_LIDO, Boolean.TRUE);
				}
				ErrorLogger.mostraMensagem(this, e.getMessage()
						+ "\nSQL: " + SQL, e.getStackTrace(), "ConferenciaLote: 1307");
			}
		}
	}

	/**
	 * Records only failures: a requisition appears, mapped to FALSE, when some exam has a tube not
	 * yet saved. Complete requisitions are absent, so callers must test containsValue(FALSE), not
	 * the map size. An exam with no collection labels counts as saved.
	 */
	private Map<String, Boolean> verificarRequisicoesConferidas(List<Registro> registros) {
		Map<String, Boolean> requisicoesConferidas = new HashMap<>();

		for (Registro requisicao : registros) {
			ModeloResultSet modExa;

			if ((modExa = (ModeloResultSet) requisicao
					.getValor(MODELO_EXAMES)) != null) {
				Map<String, Boolean> examesConferidos = new HashMap<>();

				for (Registro exa : modExa.getRegistros()) {
					ModeloResultSet modCol;

					if ((modCol = (ModeloResultSet) exa
							.getValor(MODELO_COLETA)) != null) {

						boolean exaConf = modCol
								.getRegistros()
								.stream()
								.allMatch(
										col -> col.getValor(TUBO_CONFERIDO)
												.equals(Boolean.TRUE));

						examesConferidos.put(exa.getString("exa_codigo"),
								exaConf);
					}
				}

				if (examesConferidos.containsValue(Boolean.FALSE)) {
					requisicoesConferidas.put(requisicao.getString("req_codigo"), Boolean.FALSE);
				}
			}
		}

		return requisicoesConferidas;
	}

	/**
	 * Marca os exames que tiveram todas as etiquetas lidas, e as requisicoes
	 * e lotes cujos exames já possuem todas as etiquetas.
	 */
	@SuppressWarnings("unchecked")
	private void marcarExamesRequisicoesOk(ModeloResultSet modeloReqAtualizado) {
		atualizarModeloLote(modeloReqAtualizado);

		for (Registro lote : modeloLote.getRegistros()) {
			Boolean loteOk = true;
			List<Registro> modReq;
			if ((modReq = (List<Registro>) lote.getValor("requisicoes")) != null) {
				ModeloResultSet modCol, modExa;

				for (Registro req : modReq) {
					if ((modExa = (ModeloResultSet) req
							.getValor(MODELO_EXAMES)) != null) {
						Boolean reqOk = true;
						Boolean exaLido, exaOk;

						for (Registro exa : modExa.getRegistros()) {
							if ((modCol = (ModeloResultSet) exa
									.getValor(MODELO_COLETA)) != null) {
								exaLido = false;
								exaOk = true;

								for (Registro col : modCol.getRegistros()) {
									if (!col.getBoolean(TUBO_LIDO)
											&& !col.getBoolean(TUBO_CONFERIDO)
											&& !col.getBoolean(TUBOS_OK)) {
										exaOk = false;
									}
									if (col.getBoolean(TUBO_LIDO)) {
										exaLido = true;
									}

								}
								exa.setValor(TUBOS_OK, exaOk);
								exa.setValor(TUBO_LIDO, exaLido);
								if (!exaOk) {
									reqOk = false;
								}
							}
						}
						if (!reqOk) {
							loteOk = false;
						}
						req.setValor(TUBOS_OK, reqOk);
					}
				}

				lote.setValor(TUBOS_OK, loteOk);

				modeloLote.fireTableDataChanged();
				this.revalidate();
				this.repaint();
			}
		}
	}

	/**
	 * Atualiza o modelo de lotes de acordo com as modificações do modelo de requisições.
	 * @param modeloReqAtualizado
	 */
	@SuppressWarnings("unchecked")
	private void atualizarModeloLote(ModeloResultSet modeloReqAtualizado) {
		// Replaces the exam model of each lot requisition whose branch and requisition codes match
		// a record of the given model, so flags set in modeloReqOutro reach the lots.
		List<Registro> modReq = new ArrayList<Registro>();

		for (Registro lote : modeloLote.getRegistros()) {
			if ((modReq = (List<Registro>) lote.getValor("requisicoes")) != null) {
				for (Registro req : modReq) {

					for (Registro reqAtualizada : modeloReqAtualizado.getRegistros()) {
						if (req.getString("fil_codigo").equals(reqAtualizada.getString("fil_codigo")) &&
								req.getString("req_codigo").equals(reqAtualizada.getString("req_codigo"))) {
							req.setValor("modelo_exames", reqAtualizada.getValor("modelo_exames"));
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the layout: a bottom bar with the box panel and the buttons, and a grid with the tube
	 * field on top, lots on the left spanning two rows, requisitions over exams in the middle,
	 * collection over triage labels on the right, and the legend at the bottom. Access rights, the
	 * checkbox and the button states are set last.
	 */
	private void iniciar() {
		this.setLayout(new BorderLayout());

		Funcoes
				.criaBarraDescricao(this, "Conferência de Lotes",
						"Conferência de Lotes",
						"triagem/conferencia_lotes_apoio.jpg");

		JPanel panel = new JPanel(new BorderLayout());
		add(panel, BorderLayout.SOUTH);
		panel.add(panelCaixa, BorderLayout.NORTH);

		JPanel aux;
		panel.add(aux = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3)),
				BorderLayout.WEST);
		aux.add(buttonFiltrar);
		aux.add(buttonOpcoes);
		aux.add(checkAutomatico);

		panel.add(aux = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 2)),
				BorderLayout.EAST);
		aux.add(buttonNovo);
		aux.add(buttonSalvar);
		aux.add(buttonCancelar);
		aux.add(buttonImprimir);
		aux.add(buttonFechar);

		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = 0;
		cons.anchor = GridBagConstraints.WEST;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weightx = 1;
		panelCaixa.add(labelCaixa, cons);

		cons.gridx++;
		cons.anchor = GridBagConstraints.EAST;
		cons.fill = GridBagConstraints.NONE;
		cons.weightx = 0;
		panelCaixa.add(buttonCaixa, cons);
		panelCaixa.setVisible(false);

		add(panel = new JPanel(new GridBagLayout()), BorderLayout.CENTER);

		cons = new GridBagConstraints();

		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weightx = 1;
		cons.gridy = 0;
		cons.gridx = 0;
		cons.gridwidth = 3;
		cons.weighty = 0;
		panel.add(aux = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 0)), cons);
		panel
				.add(aux = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1)),
						cons);

		final JLabel labelTubo = ComponenteFactory.novoJLabel("Tubo:",
				new Dimension(50, 20));
		aux.add(labelTubo);
		aux.add(textTubo);
		labelTubo.setLabelFor(textTubo);
		labelTubo.setDisplayedMnemonic('T');
		textTubo.addKeyListener(this);
		textTubo.setPreferredSize(new Dimension(120, 20));

		cons.fill = GridBagConstraints.BOTH;
		cons.insets = new Insets(0, 0, 0, 0);
		cons.weighty = 1;

		cons.weightx = .4;
		cons.gridwidth = 1;
		cons.gridheight = 2;
		cons.gridy++;
		cons.gridx = 0;
		panel.add(aux = new JPanel(new BorderLayout()), cons);

		tableLotes.setDefaultRenderer(Object.class, this);
		tableLotes.addFocusListener(ConferenciaDeLotes.this);
		tableLotes.addKeyListener(ConferenciaDeLotes.this);
		tableLotes.getTableHeader().setResizingAllowed(true);
		aux.add(novoJPanel(tableLotes, "Lotes"), BorderLayout.CENTER);

		cons.gridx = 1;
		cons.weightx = .8;
		cons.gridheight = 1;
		panel.add(aux = new JPanel(new BorderLayout()), cons);

		tableRequisicoes.setDefaultRenderer(Object.class, this);
		tableRequisicoes.addFocusListener(ConferenciaDeLotes.this);
		tableRequisicoes.addKeyListener(ConferenciaDeLotes.this);
		aux.add(novoJPanel(tableRequisicoes, "Requisições"),
				BorderLayout.CENTER);

		cons.gridx = 1;
		cons.gridy = 2;
		tableExames.setDefaultRenderer(Object.class, this);
		tableExames.addFocusListener(ConferenciaDeLotes.this);
		tableExames.addKeyListener(ConferenciaDeLotes.this);

		panel.add(novoJPanel(tableExames, "Exames"), cons);

		cons.weightx = .4;
		cons.gridx = 2;
		cons.gridy = 1;
		cons.gridheight = 1;
		tableColeta.setRowSelectionAllowed(false);
		tableColeta.setDefaultRenderer(Object.class, this);
		tableColeta.addKeyListener(ConferenciaDeLotes.this);
		panel.add(novoJPanel(tableColeta, "Etiquetas Coleta"), cons);

		cons.gridy++;
		tableTriagem.setRowSelectionAllowed(false);
		tableTriagem.setDefaultRenderer(Object.class, this);
		tableTriagem.addKeyListener(ConferenciaDeLotes.this);
		panel.add(novoJPanel(tableTriagem, "Etiquetas Triagem"), cons);

		panelLegenda.addItem(COR_LIDO, "Tubo identificado");
		panelLegenda.addItem(COR_TRIADO, "Tubo triado");
		panelLegenda.addItem(Color.RED, "Urgente");

		cons.gridy++;
		cons.gridx = 0;
		cons.gridheight = 1;
		cons.gridwidth = 4;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weighty = 0;
		cons.weightx = 1;
		panel.add(panelLegenda.getPanel(), cons);

		acessoMarcarMaterialFaltante = Acesso
				.getAcesso(300500301L);
		acessoReceberMaterial = Acesso
				.getAcesso(300500302L);
		acessoMarcarRecoleta = Acesso
				.getAcesso(300500303L);

		// The checkbox is hidden without the receive right, and setCheckAutomatico reads that
		// visibility, so the order of these two calls matters.
		checkAutomatico.setVisible(acessoReceberMaterial);
		setCheckAutomatico();

		buttonOpcoes.addKeyListener(this);
		buttonNovo.addKeyListener(this);
		buttonSalvar.addKeyListener(this);
		buttonCancelar.addKeyListener(this);
		buttonImprimir.addKeyListener(this);
		buttonFechar.addKeyListener(this);

		// Options items stay hidden until habilitarOpcoes sees an exam.
		itemReceberMaterial.setVisible(false);
		itemMarcarMaterialFaltante.setVisible(false);
		itemMarcarRecoleta.setVisible(false);

		habilitarDesabilitarBotoes();
		configurarTeclas();
		redimensionarColunas();
		ScreenUtil.requisitarFoco(textTubo);
	}

	/**
	 * A hidden checkbox is forced off whatever the saved preference says.
	 */
	private void setCheckAutomatico() {
		if (checkAutomatico.isVisible()) {
			checkAutomatico.setSelected(StringUtil.getBoolean(ParametrosUsuarios.
					getValor(RECEBER_AUTOMATICO)));
		} else {
			checkAutomatico.setSelected(false);
		}
	}

	/**
	 * Wraps a table in a scroll pane inside a panel with a titled border.
	 */
	private JPanel novoJPanel(JTable tabela, String titulo) {
		JPanel panel = ComponenteFactory.novoJPanel(new BorderLayout(),
				BorderFactory.createTitledBorder(titulo));
		panel.add(new JScrollPane(tabela, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Enter on the panel clicks the focused button, if any.
	 */
	private void configurarTeclas() {
		ScreenUtil.addActionMap(this, KeyStroke
				.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "enter",
				new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						Component owner = FocusManager.getCurrentManager()
								.getFocusOwner();

						if (owner instanceof JButton) {
							((JButton) owner).doClick();
						}
					}
				}
		);
	}

	/**
	 * Fixes the code and status column widths; it must run after every setModel because the table
	 * rebuilds its columns then.
	 */
	private void redimensionarColunas() {
		this.tableRequisicoes.getColumnModel().getColumn(0)
		.setMaxWidth(60);
		this.tableRequisicoes.getColumnModel().getColumn(0)
				.setMinWidth(60);

		this.tableExames.getColumnModel().getColumn(0).setMaxWidth(50);
		this.tableExames.getColumnModel().getColumn(1).setMaxWidth(50);
		this.tableExames.getColumnModel().getColumn(3).setMaxWidth(20);

		this.tableColeta.getColumnModel().getColumn(0).setMaxWidth(45);
		this.tableColeta.getColumnModel().getColumn(0).setMinWidth(45);

		this.tableTriagem.getColumnModel().getColumn(0).setMaxWidth(45);
		this.tableTriagem.getColumnModel().getColumn(0).setMinWidth(45);

	}

	@SuppressWarnings("rawtypes")
	private void pesquisarLote() {
		Hashtable resultado = null;

		if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
			String codigoConvenio2 = "";
			if (null != codigoConvenio) {
				codigoConvenio2 = codigoConvenio;
			}
			resultado = Pesquisas.loteApoioAlimentos(
					this.getTopLevelAncestor(), false, codigoConvenio2);
		} else {
			resultado = Pesquisas.loteapoio(this.getTopLevelAncestor(), false);
		}
		if (resultado != null) {
			StringBuilder bui = new StringBuilder();
			bui.append(StringUtil.preencheString(Variaveis.filialPadrao,
					2, '0', 1));
			bui.append(StringUtil.preencheString(resultado.get("con_codigo")
					.toString(), 4, '0', 1));

			bui.append(StringUtil.preencheString(resultado.get("lot_codigo")
					.toString(), 9, '0', 1));
			codigoLoteSelecionado = bui.toString();
		}
	}

	/**
	 * Controla a visibilidade e elementos da caixa
	 * 
	 * @param caixa
	 */
	private void controlaCamposCaixa(String caixa, Date dataRecebimentoCaixa, String usuarioRecebimentoCaixa) {
		if(caixa != null && !Funcoes.textoVazio(caixa)) {
			caixaRecebida = dataRecebimentoCaixa != null;
		} else {
			caixaRecebida = true;
		}
		
		panelCaixa.setVisible(caixa != null && !Funcoes.textoVazio(caixa));
		
		buttonCaixa.setVisible(!caixaRecebida);
		
		if(!caixaRecebida) {
			labelCaixa.setText("Caixa enviada: " + caixa);
		} else {
			labelCaixa.setText("Caixa " + caixa + " recebida em " + Funcoes.formataData("dd/MM/yyyy HH:mm", dataRecebimentoCaixa) +
					" por " + usuarioRecebimentoCaixa);
		}
	}
	
	/**
	 * All key handling happens in keyReleased; the press and typed callbacks do nothing.
	 */
	@SuppressWarnings("deprecation")
	@Deprecated
	@Override
	public void keyPressed(KeyEvent e) {
	}

	@SuppressWarnings("deprecation")
	@Deprecated
	@Override
	public void keyTyped(KeyEvent e) {
	}

	
}
