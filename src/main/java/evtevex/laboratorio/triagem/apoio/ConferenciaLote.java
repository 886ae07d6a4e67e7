/*
 * Swing panel for checking in a lot of requisitions. The user types or searches a lot code, and
 * carregarLote validates it against the database and loads a three-level tree: requisitions, then
 * their exams, then each exam's collection and triage tubes, stored as nested ModeloResultSet
 * objects under MODELO_EXAMES, MODELO_COLETA and MODELO_TRIAGEM. Each tube label typed into
 * textTubo is checked and marked TUBO_LIDO in that tree, and marcarExamesRequisicoesOk recomputes
 * the TUBOS_OK flags that drive the display and the save prompt. Requisitions reached from other
 * lots go into a second table, and their lots are collected in outrosLotes. Saving stamps triage
 * dates for the read tubes and flags every touched lot as triaged; only then is printing enabled.
 * The write paths call Conexao.arquivaSQL on success and Conexao.anulaSQL on failure.
 */
package evtevex.laboratorio.triagem.apoio;

import evtevex.apoio.util.Util;
import evtevex.comum.Acesso;
import evtevex.comum.AdicionaMensagem;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.recepcao.util.SolicitarJejum;
import evtevex.laboratorio.recepcao.util.SolicitarMotivoRecoleta;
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
import evtevex.util.Legenda;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.FocusManager;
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
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JOptionPane;

/**
 * The same instance listens to its buttons, menu items, key presses, table selections and table
 * focus, so every handler starts by comparing the event source with the fields.
 */
public class ConferenciaLote extends JPanel implements ActionListener, KeyListener,
		ListSelectionListener, FocusListener {
	/**
	 * Key under which the checkAutomatico state is kept in ParametrosUsuarios; iniciar reads it
	 * and every click on the checkbox writes it back.
	 */
	private static final String RECEBER_AUTOMATICO = "ConferenciaLote.receberAutomatico";
	/**
	 * Values of referenciaImpressao: they tell the print actions whether the row indices refer to
	 * a requisition table (tableReqImpressao) or to tableExames.
	 */
	private static final int IMPR_REQ = 0;
	private static final int IMPR_EXA = 1;
	/**
	 * Label type passed to imprimirRequisicoes and imprimirExames; only ETQ_TRIAGEM triggers the
	 * incomplete and already-triaged dialogs and the conferred-tube filter, while ETQ_COLETA takes
	 * every tube.
	 */
	private static final int ETQ_TRIAGEM = 0;
	private static final int ETQ_COLETA = 1;
	/**
	 * Transient boolean keys that the print dialogs write into the listed records: IMPR_INCOMPLETO
	 * lets an incomplete requisition be printed anyway, REIMPRIMIR allows already triaged labels
	 * again.
	 */
	private static final String IMPR_INCOMPLETO = "imprimirIncompleto";
	private static final String REIMPRIMIR = "reimprimir";
	/**
	 * Flag keys kept in Registro objects: TUBO_LIDO means read in this session and not yet saved,
	 * TUBO_CONFERIDO means a triage date exists in the database, TUBO_TRIADO means a triage label
	 * was printed, and TUBOS_OK means every tube is read or conferred.
	 */
	public static final String TUBO_LIDO = "tuboLido";
	public static final String TUBO_CONFERIDO = "tuboConferido";
	public static final String TUBO_TRIADO = "tuboTriado";
	public static final String TUBOS_OK = "tubosOk";
	/**
	 * Keys under which a Registro holds its child models: a requisition holds its exams, and an
	 * exam holds its collection tubes and its triage tubes.
	 */
	private static final String MODELO_EXAMES = "modelo_exames";
	private static final String MODELO_COLETA = "modelo_coleta";
	private static final String MODELO_TRIAGEM = "modelo_triagem";
	/**
	 * These strings are used both as column aliases in the SQL of adicionarRequisicao and as keys
	 * in the tube records, so the query aliases and these constants must stay identical.
	 */
	private static final String COD_COLETA = "cod_coleta";
	private static final String DES_COLETA = "des_coleta";
	private static final String COD_TRIAGEM = "cod_triagem";
	private static final String DES_TRIAGEM = "des_triagem";
	/**
	 * Swapped in focusGained and focusLost so that only the requisition or exam table that
	 * currently has focus shows the highlight border.
	 */
	private static Border bordaSimples = BorderFactory.createEmptyBorder(1, 1, 1, 1);
	private static Border bordaSelecionada = UIManager.getBorder("Table.focusCellHighlightBorder");
	
	public static final Color COR_LIDO = new Color(180, 255, 180);
	public static final Color COR_TRIADO = new Color(130, 235, 255);
	/**
	 * Static empty prototypes: they are shown while several rows are selected, and
	 * adicionarRequisicao clones them so each requisition and exam gets its own child model. Being
	 * static, they are shared by every instance of this panel.
	 */
	private static final ModeloResultSet modeloExa = new ModeloResultSet("Código", "exa_codigo",
			"Mat.", "mco_abreviatura", "Exame", "exa_descricao", "Sit", "exr_situacao");
	private static final ModeloResultSet modeloCol = new ModeloResultSet("Código", COD_COLETA,
			"Descrição", DES_COLETA);
	private static final ModeloResultSet modeloTri = new ModeloResultSet("Código", COD_TRIAGEM,
			"Descrição", DES_TRIAGEM);
	
	/**
	 * modeloReq holds the requisitions of the lot being checked; modeloReqOutro holds requisitions
	 * reached by labels that belong to other lots. Both share the same two columns.
	 */
	private ModeloResultSet modeloReq = new ModeloResultSet("Código", "req_codigo", "Paciente",
			"pac_nome");
	private ModeloResultSet modeloReqOutro = new ModeloResultSet("Código", "req_codigo", "Paciente",
			"pac_nome");
	/**
	 * Both fields take integers only; textLote stays locked while a lot is being checked, and
	 * textTubo is enabled only then.
	 */
	private JTextField textLote = new TTextField(20, TTextField.INTEIRO);
	private JTextField textTubo = new TTextField(12, TTextField.INTEIRO);
	private JLabel labelConvenio = new JLabel();
	private JTable tableRequisicoes = ComponenteFactory.novoJTable(modeloReq, this);
	private JTable tableReqOutroLote = ComponenteFactory.novoJTable(modeloReqOutro, this);
	private JTable tableExames = ComponenteFactory.novoJTable(modeloExa, this);
	private JTable tableColeta = ComponenteFactory.novoJTable(modeloCol, this);
	private JTable tableTriagem = ComponenteFactory.novoJTable(modeloTri);
	private JButton buttonOpcoes = ComponenteFactory
			.novoJButton("Opções ▼", 'O', this, null, null, false);
	private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this, null, null);
	private JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this, null, null);
	private JButton buttonImprimir = ComponenteFactory
			.novoJButton("Imprimir", 'I', this, null, null);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);
	private JButton buttonBuscaLote = ComponenteFactory.novoJButton(this, true);
	private JCheckBox checkAutomatico = ComponenteFactory.novoJCheckBox(
			"Receber material automático", this);
	private JPanel panelOutroLote;
	/**
	 * Shown only when the loaded lot has a box label; controlaCamposCaixa fills the label text and
	 * decides whether the receive button is offered.
	 */
	private JPanel panelCaixa = ComponenteFactory.novoJPanel(new GridBagLayout(), new TitledBorder(
			"Caixa"));
	private JLabel labelCaixa = new JLabel("Caixa recebida");
	private JButton buttonCaixa = ComponenteFactory.novoJButton("Receber caixa", this);
	/**
	 * The single-selection submenu starts with an empty caption; atualizarTextoBotaoImprimir
	 * renames both submenus to match the table that has focus and how many rows are selected.
	 */
	private JPopupMenu menuImprimir = new JPopupMenu();
	private JMenuItem subImprimirTodos = ComponenteFactory.novoJMenu(menuImprimir,
			"Imprimir Todos", (char) 0);
	private JMenuItem subImprimir = ComponenteFactory.novoJMenu(menuImprimir, "", (char) 0);
	private JMenuItem itemImprimirTodosColeta = ComponenteFactory.novoJMenuItem(subImprimirTodos,
			"Etiqueta coleta", this);
	private JMenuItem itemImprimirTodosTriagem = ComponenteFactory.novoJMenuItem(subImprimirTodos,
			"Etiqueta triagem", this);
	private JMenuItem itemImprimirTodosMapa = ComponenteFactory.novoJMenuItem(subImprimirTodos,
			"Mapa", this);
	private JMenuItem itemImprimirColeta = ComponenteFactory.novoJMenuItem(subImprimir,
			"Etiqueta coleta", this);
	private JMenuItem itemImprimirTriagem = ComponenteFactory.novoJMenuItem(subImprimir,
			"Etiqueta triagem", this);
	private JMenuItem itemImprimirMapa = ComponenteFactory.novoJMenuItem(subImprimir, "Mapa", this);
	/**
	 * Item visibility inside this menu is set per selected exam by habilitarOpcoes, which combines
	 * the user's access flags with the exam's exr_situacao.
	 */
	private JPopupMenu menuOpcoes = new JPopupMenu();
	private JMenuItem itemAdicionarMensagem = ComponenteFactory.novoJMenuItem(menuOpcoes,
			"Adicionar mensagem", this);
	private JMenuItem itemReceberMaterial = ComponenteFactory.novoJMenuItem(menuOpcoes,
			"Receber material", this);
	private JMenuItem itemMarcarMaterialFaltante = ComponenteFactory.novoJMenuItem(menuOpcoes,
			"Marcar como material faltante", this);
	private JMenuItem itemMarcarRecoleta = ComponenteFactory.novoJMenuItem(menuOpcoes,
			"Marcar como recoleta", this);
	private Legenda panelLegenda = new Legenda(10);
	/**
	 * etqLidas holds labels read in this session and not yet saved; etqConferidas holds labels
	 * that already had a triage date when loaded, plus those saved here. Both are used to reject
	 * duplicate reads, and salvarLote moves the first into the second.
	 */
	private ArrayList<DescritorCodigoEtiqueta> etqLidas = new ArrayList<DescritorCodigoEtiqueta>();
	private ArrayList<DescritorCodigoEtiqueta> etqConferidas = new ArrayList<DescritorCodigoEtiqueta>();
	/**
	 * codigoLote is the lot loaded last by carregarLote; outrosLotes collects the lots of
	 * requisitions reached from other lots, and salvarLote adds codigoLote to it before flagging
	 * every entry as triaged.
	 */
	private DescritorCodigoLote codigoLote;
	private ArrayList<DescritorCodigoLote> outrosLotes = new ArrayList<DescritorCodigoLote>();
	/**
	 * Both are updated in focusGained: tableReqImpressao keeps the requisition table that last had
	 * focus, even after the focus moves to tableExames, so exam printing still knows which
	 * requisition is selected.
	 */
	private int referenciaImpressao = IMPR_REQ;
	private JTable tableReqImpressao = tableRequisicoes;
	/**
	 * Loaded once in iniciar from Acesso; they gate the visibility of the Opções menu items and of
	 * checkAutomatico.
	 */
	private boolean acessoMarcarMaterialFaltante;
	private boolean acessoReceberMaterial;
	private boolean acessoMarcarRecoleta;
	/**
	 * conferindoLote becomes true once a lot loads and drives the enabled state of the fields;
	 * loteSalvo is true when the lot is triaged in the database with no pending reads, which is
	 * the condition for printing.
	 */
	private boolean conferindoLote;
	private boolean loteSalvo;
	/**
	 * Cache for the fasting interval: receberMaterial asks only once per scanned label, so several
	 * exams received from one tube share one answer. Callers reset both fields after each label.
	 */
	private boolean isExibiuJejum = false;
	private String tempoJejum = "";
	/**
	 * caixaRecebida is set by controlaCamposCaixa; etiquetaCaixaRecebida keeps the box label of
	 * the loaded lot for the Receber caixa action.
	 */
	private boolean caixaRecebida = false;
	private String etiquetaCaixaRecebida = null;
	private LoteFilialService loteFilialService = new LoteFilialService();
	private ExameRequisicaoRecipienteService exameRequisicaoRecipienteService = new ExameRequisicaoRecipienteService();
	
	/**
	 * Construtor da classe.
	 */
	public ConferenciaLote() {
		iniciar();
	}
	
	/**
	 * Retorna o código do módulo de acesso da tela.
	 * 
	 * @return código do módulo de acesso.
	 */
	public static long getModuloAcesso() {
		return 300400300L;
	}
	
	/**
	 * Dispatches every button, menu item and checkbox action. Any exception that escapes a branch
	 * ends in the outer catch and is shown through ErrorLogger instead of reaching the Swing event
	 * thread.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			Object o = e.getSource();
			if (o == buttonBuscaLote) {
				pesquisarLote();
			} else if (o == buttonFechar) {
				// Closing empties the parent container and hides this panel.
				if (getParent() != null) {
					getParent().removeAll();
				}
				setVisible(false);
			} else if (o == buttonNovo) {
				// Asks for confirmation only when some exam of the current lot already has
				// TUBOS_OK, because clearing the models discards the reads that have not been
				// saved.
				if (!verificaMateriaisRecebidos()) {
					return;
				}
				limpaCampos();
				habilitarDesabilitarBotoes();
				revalidate();
				repaint();
				ScreenUtil.requisitarFoco(textLote);
			} else if (o == buttonSalvar) {
				String mensagem = "O lote não está completamente conferido. Deseja salvar?";
				// The question is asked only when some requisition of modeloReq is incomplete;
				// requisitions in the other-lot table are not part of this test.
				if (!todasRequisicoesCompletas()
						&& (Funcoes.mensagem(this, mensagem, Funcoes.MENSAGEM_PERGUNTA) != JOptionPane.YES_OPTION)) {
					return;
				}
				salvarLote();
			} else if (o == buttonImprimir) {
				// Opens the menu just above the button: the y position is the button's y minus the
				// menu height minus one pixel.
				menuImprimir.show(buttonImprimir.getParent(), buttonImprimir.getX(), buttonImprimir
						.getY() - menuImprimir.getPreferredSize().height - 1);
			} else if (o == buttonOpcoes) {
				menuOpcoes.show(buttonOpcoes.getParent(), buttonOpcoes.getX(), buttonOpcoes.getY()
						- menuOpcoes.getPreferredSize().height - 1);
			} else if (o == itemMarcarMaterialFaltante) {
				// The database is updated first; the in-memory record then gets situation F and an
				// empty fasting value so the renderer and habilitarOpcoes see the change at once.
				// The row is selected again because fireTableDataChanged clears the JTable
				// selection.
				int row = tableExames.getSelectedRow();
				ModeloResultSet mod = (ModeloResultSet) tableExames.getModel();
				Registro reg = mod.getRegistro(row);
				if (RenderConferenciaLote.isNotNull(reg)) {
					marcarMaterialFaltante(reg);
					reg.setValor("exr_situacao", "F");
					reg.setValor("exr_intervalojejum", "");
					mod.fireTableDataChanged();
					tableExames.setRowSelectionInterval(row, row);
				}
			} else if (o == itemMarcarRecoleta) {
				// Same pattern as the missing-material branch, with situation R; marcarRecoleta
				// may leave the database unchanged when its dialog is cancelled, but the record is
				// still set here.
				int row = tableExames.getSelectedRow();
				ModeloResultSet mod = (ModeloResultSet) tableExames.getModel();
				Registro reg = mod.getRegistro(row);
				if (RenderConferenciaLote.isNotNull(reg)) {
					marcarRecoleta(reg);
					reg.setValor("exr_situacao", "R");
					mod.fireTableDataChanged();
					tableExames.setRowSelectionInterval(row, row);
				}
			} else if (o == itemReceberMaterial) {
				int row = tableExames.getSelectedRow();
				ModeloResultSet mod = (ModeloResultSet) tableExames.getModel();
				Registro reg = mod.getRegistro(row);
				
				// Receiving material by hand rebuilds the full label from the selected exam's keys
				// through the service, then runs the same path as a scanned label with
				// isReceberMaterial true, so an already read label is accepted again.
				String codigoEtiqueta = this.exameRequisicaoRecipienteService.retornaCodigoEtiqueta(
						reg.getString("fil_codigo"),
						reg.getString("req_codigo"),
						reg.getString("exa_codigo"),
						reg.getString("mco_codigo"));
				// Only a label whose length equals the configured full tube length is processed;
				// anything else is ignored without a message.
				int tamanhoCompleto = validaTamanhoTubo();
				if (verificaTamanhoTubo(codigoEtiqueta, tamanhoCompleto)) {
					adicionarEtiqueta(codigoEtiqueta, true);
					isExibiuJejum = false;
					tempoJejum = "";
					mod.fireTableDataChanged();
				}
				habilitarDesabilitarBotoes();
			} else if (o == itemAdicionarMensagem) {
				adicionarMensagem();
			} else if ((o == itemImprimirTriagem) || (o == itemImprimirColeta)) {
				// The single-selection items print the selected rows of either the focused
				// requisition table or tableExames, depending on which had focus last.
				if (referenciaImpressao == IMPR_REQ) {
					imprimirRequisicoes(tableReqImpressao.getSelectedRows(), ((o == itemImprimirTriagem) ? ETQ_TRIAGEM
							: ETQ_COLETA));
				} else if (referenciaImpressao == IMPR_EXA) {
					imprimirExames(tableExames.getSelectedRows(), ((o == itemImprimirTriagem) ? ETQ_TRIAGEM
							: ETQ_COLETA));
				}
			} else if ((o == itemImprimirTodosTriagem) || (o == itemImprimirTodosColeta)) {
				if (referenciaImpressao == IMPR_REQ) {
					// Print-all passes an index array built from the row count instead of the
					// selected rows, so the same print methods handle both cases.
					imprimirRequisicoes(ArraysUtil.getArrayIndexado(tableReqImpressao
							.getRowCount()), ((o == itemImprimirTodosTriagem) ? ETQ_TRIAGEM
							: ETQ_COLETA));
				} else if (referenciaImpressao == IMPR_EXA) {
					imprimirExames(ArraysUtil.getArrayIndexado(tableExames.getRowCount()),
							((o == itemImprimirTodosTriagem) ? ETQ_TRIAGEM : ETQ_COLETA));
				}
			} else if (o == itemImprimirMapa) {
				try {
					if (referenciaImpressao == IMPR_REQ) {
						// In requisition mode each selected row of tableRequisicoes gets a full
						// map; the other-lot table is not read here.
						for (int linha : tableRequisicoes.getSelectedRows()) {
							String codigoFilial = modeloReq.getRegistro(linha)
									.getString("fil_codigo");
							String codigoRequisicao = modeloReq.getRegistro(linha).getString(
									"req_codigo");
							Impressao.imprimirMapa(codigoFilial, codigoRequisicao, true);
						}
					} else if (referenciaImpressao == IMPR_EXA) {
						// In exam mode the map is limited to the selected exams of the single
						// selected requisition; each exam code is paired with the material code
						// resolved through ExameUtil.getDadosMaterial, and both arrays grow by one
						// element per selected exam.
						String codigoFilial = modeloReq.getRegistro(
								tableRequisicoes.getSelectedRow()).getString("fil_codigo");
						String codigoRequisicao = modeloReq.getRegistro(
								tableRequisicoes.getSelectedRow()).getString("req_codigo");
						String[] exame = new String[] {};
						int[] material = new int[] {};
						for (int linha : tableExames.getSelectedRows()) {
							int codigoMaterial = ((ModeloResultSet) modeloReq.getRegistro(
									tableRequisicoes.getSelectedRow()).getValor(MODELO_EXAMES))
									.getRegistro(linha).getInt("mco_codigo");
							exame = ArraysUtil
									.concatenar(exame,
											new String[] { ((ModeloResultSet) modeloReq
													.getRegistro(tableRequisicoes.getSelectedRow())
													.getValor(MODELO_EXAMES)).getRegistro(linha)
													.getString("exa_codigo") });
							material = ArraysUtil.concatenar(material,
									new int[] { ExameUtil.getDadosMaterial(codigoFilial,
											codigoMaterial).getCodigo() });
						}
						Impressao.imprimirMapa(codigoFilial, codigoRequisicao, exame, material,
								true, false, -1);
					}
				} catch (Exception ex) {
					Funcoes.mensagem(this, "Não foi possível imprimir o mapa", Funcoes.MENSAGEM_ERRO);
				}
			} else if (o == itemImprimirTodosMapa) {
				if (referenciaImpressao == IMPR_REQ) {
					// Prints the full map of every requisition in modeloReq; a failure on one
					// requisition shows a message, and the loop goes on with the next.
					for (Registro registro : modeloReq.getRegistros()) {
						String codigoFilial = registro.getString("fil_codigo");
						String codigoRequisicao = registro.getString("req_codigo");
						try {
							Impressao.imprimirMapa(codigoFilial, codigoRequisicao, true);
						} catch (Exception ex) {
							Funcoes.mensagem(this, "Não foi possível imprimir o mapa", Funcoes.MENSAGEM_ERRO);
						}
					}
				} else if (referenciaImpressao == IMPR_EXA) {
					String codigoFilial = modeloReq.getRegistro(tableRequisicoes.getSelectedRow())
							.getString("fil_codigo");
					String codigoRequisicao = modeloReq.getRegistro(
							tableRequisicoes.getSelectedRow()).getString("req_codigo");
					try {
						Impressao.imprimirMapa(codigoFilial, codigoRequisicao, true);
					} catch (Exception ex) {
						Funcoes.mensagem(this, "Não foi possível imprimir o mapa", Funcoes.MENSAGEM_ERRO);
					}
				}
			} else if (o == checkAutomatico) {
				// The preference is saved after the current event has finished, with the checkbox
				// state read when the task runs.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						ParametrosUsuarios.setValor(RECEBER_AUTOMATICO,
								String.valueOf(checkAutomatico.isSelected()));
						ParametrosUsuarios.salvarParametros(true);
					}
				});
			} else if (o == buttonCaixa) {
				// Box receipt: the stored box label is resolved to a material record, which is
				// stamped with the return date and user. Depending on the answer, one unit is
				// either written off as a manual stock entry or transferred to the station's
				// default stock cell.
				if (etiquetaCaixaRecebida != null) {
					MaterialIdentificadoBean matIdent = buscarDadosEtiqueta(etiquetaCaixaRecebida);
					if (matIdent != null) {
						matIdent.setDataRetorno(new Date());
						UsuarioVO usuario = new UsuarioVO();
						usuario.setCodigo(Variaveis.login);
						matIdent.setUsuarioRetorno(usuario);
						
						// The answer is read only as NO_OPTION or anything else; any other answer,
						// including closing the dialog, takes the transfer path.
						int resp = Funcoes.mensagem(this, "O material é reutilizável?",
								Funcoes.MENSAGEM_PERGUNTA, true);
						
						try {
							new MaterialIdentificadoService().gravaAutoCopiaSemCommit(matIdent, 1,
									Variaveis.filialPadrao, null);
							
							FilialVO filial = new FilialVO();
							// Integer.parseInt throws when filialPadrao is not numeric; the catch
							// below then undoes the pending SQL and shows the error.
							filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
							
							if (resp == JOptionPane.NO_OPTION) {
								
								EstoqueManualBean estoqueManual = new EstoqueManualBean();
								
								estoqueManual.setFilial(filial);
								estoqueManual.setDataHora(new Date());
								// Not reusable: one unit of the material is entered in a manual
								// stock movement with operation type N from the material's own
								// cell.
								estoqueManual
										.setObservacao("Materiais inutilizados pelo recebimento de caixa - CONFERENCIA DE LOTE.");
								estoqueManual.setUsuario(usuario);
								EstoqueManualMaterialBean mat = new EstoqueManualMaterialBean();
								mat.setFilial(filial);
								mat.setCelula(matIdent.getCelula());
								mat.setEstoqueManual((EstoqueManualVO) estoqueManual.toVO());
								mat.setMaterial(matIdent.getMaterial());
								mat.setQuantidade(1.00d);
								mat.setTipoOperacao("N");
								
								ArrayList<EstoqueManualMaterialBean> listaMat = new ArrayList<EstoqueManualMaterialBean>();
								listaMat.add(mat);
								
								estoqueManual.setMateriais(listaMat);
								
								new EstoqueManualService().gravaAutoCopiaSemCommit(estoqueManual, 0,
										Variaveis.filialPadrao, null, null);
							} else {
								// Reusable: one unit moves from the material's cell to the
								// station's default cell, and the transfer is conciliated right
								// after it is recorded.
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
								auxMat.setQuantidade(1.00d);
								
								ArrayList<TransfEstoqueMaterialBean> listaMat = new ArrayList<TransfEstoqueMaterialBean>();
								listaMat.add(auxMat);
								
								transf.setMateriais(listaMat);
																
								new TransfEstoqueService().gravaAutoCopiaSemCommit(transf, 0, Variaveis.filialPadrao, null);
								
								new TransfEstoqueService().conciliaTransferencia(transf);
							}
							
							Conexao.arquivaSQL();
							// Disabling the button marks the box as received in this session;
							// salvarLote checks for this disabled state to decide whether to write
							// the lot's box receipt columns.
							buttonCaixa.setEnabled(false);
						} catch (Exception ex) {
							// A failure while undoing the SQL is ignored so that the original
							// error is the one shown to the user.
							try {
								Conexao.anulaSQL();
							} catch (Exception e1) {
							}
							ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
						}
					}
				}
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),
					"ConferenciaLote: 259");
		}
	}
	
	/**
	 * Returns true without asking when no exam of the current lot has TUBOS_OK; otherwise the
	 * answer to the first question decides. Requisitions from other lots are not inspected.
	 */
	private boolean verificaMateriaisRecebidos() {
		for (int i = 0; i < modeloReq.getRowCount(); i++) {
			Registro reg = modeloReq.getRegistro(i);
			ModeloResultSet modExa = (ModeloResultSet) reg.getValor(ConferenciaLote.MODELO_EXAMES);
			if (RenderConferenciaLote.isNotNull(modExa)) {
				for (Registro exa : modExa.getRegistros()) {
					if (exa.getBoolean(ConferenciaLote.TUBOS_OK)) {
						return (Funcoes.mensagem(this,
								"As informações alteradas serão perdidas, Deseja continuar?",
								Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION);
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Resets the panel for a new lot; codigoLote and etiquetaCaixaRecebida keep their values until
	 * the next lot loads, and pesquisarLote still reads the convênio from codigoLote.
	 */
	private void limpaCampos() {
		isExibiuJejum = false;
		tempoJejum = "";
		limparModelos();
		textLote.setText("");
		labelConvenio.setText("");
		panelOutroLote.setVisible(false);
		panelCaixa.setVisible(false);
		outrosLotes.clear();
		conferindoLote = false;
		loteSalvo = false;
		caixaRecebida = false;
		buttonOpcoes.setEnabled(false);
	}
	
	/**
	 * Exact length match against validaTamanhoTubo; a null label throws NullPointerException.
	 */
	private boolean verificaTamanhoTubo(String codigoEtiqueta, int tamanhoCompleto) {
		return codigoEtiqueta.length() == tamanhoCompleto;
	}
	
	/**
	 * Accepts only the ASCII digits 0 to 9. An empty string returns true, and in keyReleased an
	 * empty code then matches none of the length branches, so pressing Enter on an empty field
	 * just clears and refocuses it.
	 */
	private boolean somenteDigitos(String texto) {
		for (int i = 0; i < texto.length(); i++) {
			char c = texto.charAt(i);
			if ( (c < '0') || (c > '9')) {
				return false;
			}
		}
		return true;
	}
	
	private int validaTamanhoTubo() {
		// Full label length is the sum of the three configured widths; with 2, 6 and 3 digits a
		// complete tube label has 11 characters.
		return ParametrosGerais.getDigitosTuboFilial()
				+ ParametrosGerais.getDigitosTuboRequisicao()
				+ ParametrosGerais.getDigitosTuboTubo();
	}
	
	/**
	 * On any failure the error is shown and null is returned, which the box transfer then uses as
	 * its destination cell.
	 */
	private CelulaEstoqueVO pegaCelulaPadraoEstacao() {
		try {
			return (CelulaEstoqueVO) new CelulaEstoqueService().getCelulaPadraoEstacao(
					Variaveis.filialPadrao).toVO();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			return null;
		}
	}
	
	private MaterialIdentificadoBean buscarDadosEtiqueta(String etiqueta) {
		// Splits a box label by fixed widths taken from MaterialIdentificadoBean: filial, then
		// cell, then material code. With widths 2, 3 and 5 the label must have 10 characters,
		// split as positions 0–1, 2–4 and 5–9.
		if ( (etiqueta == null) || Funcoes.textoVazio(etiqueta)) {
			return null;
		}
		
		int qtdeFilial = MaterialIdentificadoBean.QTDE_CARAC_FILIAL;
		int qtdeCelula = MaterialIdentificadoBean.QTDE_CARAC_CELULA;
		int qtdeMaterial = MaterialIdentificadoBean.QTDE_CARAC_MATERIAL;
		
		if (etiqueta.length() != (qtdeFilial + qtdeCelula + qtdeMaterial)) {
			Funcoes.mensagem(this, "Etiqueta incorreta.", Funcoes.MENSAGEM_AVISO);
			return null;
		}
		
		String filial = etiqueta.substring(0, qtdeFilial);
		String celula = etiqueta.substring(qtdeFilial, qtdeFilial + qtdeCelula);
		String codigo = etiqueta.substring(qtdeFilial + qtdeCelula, qtdeFilial + qtdeCelula
				+ qtdeMaterial);
		
		MaterialIdentificadoBean matBean = null;
		try {
			matBean = (MaterialIdentificadoBean) new MaterialIdentificadoService().getBean(filial,
					celula, codigo);
		} catch (ThreadDaoException e) {
			ErrorLogger
					.mostraMensagem(this,
							"Não foi possível carregar dados da etiqueta. - " + e.getMessage(), e
									.getStackTrace());
			return null;
		}
		
		// A label whose material already has a return date is refused, so a box cannot be received
		// twice; a label not found returns null without a message.
		if ( (matBean != null) && (matBean.getDataRetorno() != null)) {
			Funcoes.mensagem(this, "A etiqueta já foi recebida.", Funcoes.MENSAGEM_AVISO);
			return null;
		}
		
		return matBean;
	}
	
	public void keyPressed(KeyEvent e) {
	}
	
	public void keyReleased(KeyEvent e) {
		Object o = e.getSource();
		// Enter on the lot field loads the lot; on failure the field is cleared and keeps focus,
		// and on success focus moves to the tube field. F2 opens the lot search.
		if (o == textLote) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				conferindoLote = carregarLote(textLote.getText());
				if (conferindoLote) {
					habilitarDesabilitarBotoes();
				} else {
					textLote.setText("");
				}
				ScreenUtil.requisitarFoco(conferindoLote ? textTubo : textLote);
			} else if (e.getKeyCode() == KeyEvent.VK_F2) {
				pesquisarLote();
			}
		} else if (o == textTubo) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				String tmp = textTubo.getText();
				int tamanhoCompleto = validaTamanhoTubo();
				
				// Routing by length, using filial 2, requisition 6 and tube 3 digits (full length
				// 11): exactly 11 digits is a tube label; 1 to 6 digits is a requisition number,
				// whose leading zeros are removed before the tube chooser opens; 7 to 10, or more
				// than 11, is rejected.
				if ( !somenteDigitos(tmp)) {
					Funcoes.mensagem(this, "O código \"" + tmp + "\" não é válido", Funcoes.MENSAGEM_ERRO);
				} else if (verificaTamanhoTubo(tmp, tamanhoCompleto)) {
					adicionarEtiqueta(tmp, checkAutomatico.isSelected());
					isExibiuJejum = false;
					tempoJejum = "";
				} else if ( (tmp.length() <= ParametrosGerais.getDigitosTuboRequisicao())
						&& (tmp.length() > 0)) {
					selecionarExamesRequisicao(codigoLote.getCodigoFilial(), StringUtil
							.removeZerosEsquerda(tmp), checkAutomatico.isSelected());
				} else if ( (tmp.length() > tamanhoCompleto)
						|| ( (tmp.length() > ParametrosGerais.getDigitosTuboRequisicao()) && (tmp
								.length() < tamanhoCompleto))) {
					Funcoes.mensagem(this, "O código \"" + tmp + "\" não é válido", Funcoes.MENSAGEM_ERRO);
				}
				// The tube field is always cleared and refocused, whatever the branch, so the next
				// scan starts clean.
				textTubo.setText("");
				tableRequisicoes.repaint();
				tableReqOutroLote.repaint();
				tableExames.repaint();
				tableColeta.repaint();
				
				ScreenUtil.requisitarFoco(textTubo);
				habilitarDesabilitarBotoes();
			}
		} else if ( (o == tableRequisicoes) && (e.getKeyCode() == KeyEvent.VK_RIGHT)) {
			ScreenUtil.requisitarFoco(tableExames);
		} else if ( (o == tableExames) && (e.getKeyCode() == KeyEvent.VK_LEFT)) {
			ScreenUtil.requisitarFoco(tableRequisicoes);
		} else if (conferindoLote && (o != textTubo)) {
			if (Character.isDigit(e.getKeyChar())
					&& !( (e.isAltDown() && e.isControlDown()) && e.isShiftDown())) {
				textTubo.setText(String.valueOf(e.getKeyChar()));
				ScreenUtil.requisitarFoco(textTubo);
			}
		}
	}
	
	public void keyTyped(KeyEvent e) {
	}
	
	/**
	 * Keeps only one requisition table with a selection, shows the focus border, and records which
	 * table the print menu must act on.
	 */
	public void focusGained(FocusEvent e) {
		Object o = e.getSource();
		if ( (o == tableRequisicoes) || (o == tableReqOutroLote) || (o == tableExames)) {
			if ( (o == tableRequisicoes) || (o == tableReqOutroLote)) {
				(o == tableRequisicoes ? tableReqOutroLote : tableRequisicoes).clearSelection();
			}
			JTable table = (JTable) o;
			table.setBorder(bordaSelecionada);
			// Focus on tableExames keeps the previous requisition table, so exam printing still
			// refers to the requisition model that filled the exam table.
			tableReqImpressao = o == tableExames ? tableReqImpressao : (JTable) o;
			referenciaImpressao = (o == tableRequisicoes || o == tableReqOutroLote) ? IMPR_REQ
					: IMPR_EXA;
			if (o == tableRequisicoes || o == tableReqOutroLote) {
				// A synthetic selection event reloads the exam table from the table that just got
				// focus, even though its selection did not change.
				ListSelectionModel model = table.getSelectionModel();
				valueChanged(new ListSelectionEvent(model, model.getMinSelectionIndex(), model
						.getMaxSelectionIndex(), false));
			}
			atualizarTextoBotaoImprimir(table);
		}
	}
	
	public void focusLost(FocusEvent e) {
		Object o = e.getSource();
		if ( (o == tableRequisicoes) || (o == tableReqOutroLote) || (o == tableExames)) {
			JTable table = (JTable) o;
			table.setBorder(bordaSimples);
		}
	}
	
	/**
	 * Selection changes cascade down the tree: a requisition row loads its exam model, and the
	 * first exam is selected, which in turn loads its collection and triage tube models.
	 */
	public void valueChanged(ListSelectionEvent e) {
		Object o = e.getSource();
		if ( (o == tableRequisicoes.getSelectionModel())
				|| (o == tableReqOutroLote.getSelectionModel())) {
			JTable tableTemp = o == tableRequisicoes.getSelectionModel() ? tableRequisicoes
					: tableReqOutroLote;
			ModeloResultSet modTemp = (ModeloResultSet) tableTemp.getModel();
			// With several requisitions selected the detail tables show the empty static
			// prototypes, because no single exam list applies.
			if (tableTemp.getSelectedRowCount() > 1) {
				tableExames.setModel(modeloExa);
				tableColeta.setModel(modeloCol);
				tableTriagem.setModel(modeloTri);
			} else {
				Registro reg;
				ModeloResultSet mrs;
				if ( (reg = modTemp.getRegistro(tableTemp.getSelectedRow())) != null
						&& ( (mrs = (ModeloResultSet) reg.getValor(MODELO_EXAMES)) != null)) {
					tableExames.setModel(mrs);
					if (mrs.getRowCount() > 0) {
						tableExames.setRowSelectionInterval(0, 0);
					}
				}
			}
			atualizarTextoBotaoImprimir(tableTemp);
		} else if (o == tableExames.getSelectionModel()) {
			ModeloResultSet modExa = (ModeloResultSet) tableExames.getModel();
			if (modExa != null) {
				// The same rule one level down: several selected exams empty the tube tables,
				// while a single exam shows its own collection and triage models.
				if (tableExames.getSelectedRowCount() > 1) {
					tableColeta.setModel(modeloCol);
					tableTriagem.setModel(modeloTri);
				} else {
					Registro reg;
					ModeloResultSet mrs;
					if ( (reg = modExa.getRegistro(tableExames.getSelectedRow())) != null
							&& ( (mrs = (ModeloResultSet) reg.getValor(MODELO_COLETA)) != null)) {
						tableColeta.setModel(mrs);
						if (RenderConferenciaLote.isNotNull(reg)
								&& ( (mrs = (ModeloResultSet) reg.getValor(MODELO_TRIAGEM)) != null)) {
							tableTriagem.setModel(mrs);
						}
					}
				}
				habilitarOpcoes(modExa.getRegistro(tableExames.getSelectedRow()));
			}
			atualizarTextoBotaoImprimir(tableExames);
			// setModel rebuilds the table's columns when automatic column creation is on, which is
			// the JTable default, so the fixed column widths are applied again.
			redimensionarColunas();
		}
	}
	
	/**
	 * Builds the lot descriptor from the typed text and delegates; the descriptor decides whether
	 * the text is a valid lot code.
	 */
	private boolean carregarLote(String codigoDozeDigitos) {
		return carregarLote(new DescritorCodigoLote(codigoDozeDigitos), codigoDozeDigitos);
	}
	
	/**
	 * Validation order matters: empty field, malformed code, unknown filial, food-type lot, lot
	 * not registered, no requisitions, no tube records. Each check fails with its own message and
	 * returns false. codigoLote is assigned before the database checks, so it stays set even when
	 * a later check fails.
	 */
	private boolean carregarLote(DescritorCodigoLote codigoLote, String lote) {
		if (Funcoes.textoVazio(textLote)) {
			return false;
		} else if ( !codigoLote.isValido()) {
			Funcoes.mensagem(this, "O lote \"" + lote + "\" não é válido", Funcoes.MENSAGEM_ERRO);
			return false;
		}
		this.codigoLote = codigoLote;
		Statement st = Conexao.getStatement();
		SplashMensagem splash = SplashMensagem.getInstancia(this);
		String SQL = "";
		if (st != null) {
			try {
				String tipoBase = "";
				StringBuilder bui = new StringBuilder();
				bui.append("select fil_tipobase from filiais_postocoleta");
				bui.append(" where fil_codigo = ").append(codigoLote.getCodigoFilial());
				
				ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());
				if (res.next()) {
					tipoBase = res.getString("fil_tipobase");
				} else {
					// A missing filial row is thrown as an exception, so the catch below shows its
					// message together with the SQL text.
					throw new Exception("Filial não encontrada");
				}
				
				// A lot whose filial base type is A is refused unless the station's own filial
				// type is also A.
				if ( !Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")
						&& tipoBase.equalsIgnoreCase("A")) {
					Funcoes.mensagem(this, "O lote \"" + lote + "\" é do tipo Alimentos",
							Funcoes.MENSAGEM_ERRO);
					return false;
				}
				
				if ( !loteCadastrado(codigoLote, tipoBase)) {
					Funcoes.mensagem(this, "O lote \"" + lote + "\" não está cadastrado",
							Funcoes.MENSAGEM_ERRO);
					return false;
				} else if ( !loteContemRequisicoes(codigoLote, tipoBase)) {
					Funcoes.mensagem(this, "O lote \"" + lote
							+ "\" não contém requisições cadastradas", Funcoes.MENSAGEM_ERRO);
					return false;
				} else if ( !loteContemEtiquetas(codigoLote, tipoBase)) {
					Funcoes.mensagem(this, "O lote \"" + lote
							+ "\" não contém etiquetas cadastradas", Funcoes.MENSAGEM_ERRO);
					return false;
				}

				// Requisitions removed from the lot only produce a warning; loading continues with
				// the remaining ones.
				ArrayList<String> requisicoesExcluidas = 
					loteFilialService.getRequisicoesExcluidasLote(codigoLote, tipoBase);
				if(requisicoesExcluidas != null){
					Funcoes.mensagem(this, "Algumas requisições do lote foram excluídas." + 
							"\nCódigos: " + StringUtil.implode(requisicoesExcluidas, ", ") + 
							".", Funcoes.MENSAGEM_AVISO);
				}
				
				splash.mostrar("Selecionando requisições do lote, aguarde...");
				
				bui.setLength(0);
				bui.append("select a.req_codigo, b.lot_triagem, b.lot_caixaapoio, b.usr_codrecebeucaixa, b.lot_datarecebeucaixa from loteapoiorequisicao a ");
				bui.append("left join loteapoio b ");
				bui.append("on a.fil_codigo = b.fil_codigo ");
				bui.append("and a.lot_id = b.lot_id ");
				bui.append("where a.fil_codigo = ").append(codigoLote.getCodigoFilial());
				bui.append(" and b.con_codigo = ").append(codigoLote.getCodigoConvenio());
				bui.append(" and b.lot_codigo = ").append(codigoLote.getCodigoLote());
				
				res = Conexao.executeQuery(st, SQL = bui.toString());
				
				// The lot columns (triage flag, box label, box receipt) repeat on every row, so
				// they are read once from the first row; each row then loads one requisition into
				// modeloReq.
				if (res.next()) {
					loteSalvo = res.getBoolean("lot_triagem");
					controlaCamposCaixa(res.getString("lot_caixaapoio"), res
							.getDate("lot_datarecebeucaixa"), res.getString("usr_codrecebeucaixa"));
					etiquetaCaixaRecebida = res.getString("lot_caixaapoio");
					do {
						adicionarRequisicao(modeloReq, codigoLote.getCodigoFilial(), res
								.getString("req_codigo"));
					} while (res.next());
				}
				
				for (Registro req : modeloReq.getRegistros()) {
					boolean tubosOk = true;
					ModeloResultSet modExa = (ModeloResultSet) req.getValor(MODELO_EXAMES);
					fim: {
						if (modExa != null) {
							for (Registro exa : modExa.getRegistros()) {
								if ( !exa.getBoolean(TUBOS_OK)) {
									tubosOk = false;
									break fim;
								}
							}
						}
					}
					req.setValor(TUBOS_OK, tubosOk);
				}
				// Derives the TUBOS_OK flags of every exam and requisition from the tube flags
				// that adicionarRequisicao loaded.
				marcarExamesRequisicoesOk(modeloReq);
				splash.apagar();
				// The lot counts as loaded only if at least one requisition reached the table; the
				// first row is selected so its exams appear at once.
				if (tableRequisicoes.getRowCount() > 0) {
					tableRequisicoes.setRowSelectionInterval(0, 0);
					labelConvenio.setText(getDescricaoConvenio(codigoLote, tipoBase));
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				splash.apagar();
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(),
						"ConferenciaLote: 429");
			}
		}
		return false;
	}
	
	@SuppressWarnings({ "unchecked", "null" })
	private void adicionarEtiqueta(String etiqueta, boolean isReceberMaterial) {
		DescritorCodigoEtiqueta dce = DescritorCodigoEtiqueta.getDescritor(etiqueta);
		if (dce == null) {
			Funcoes.mensagem(this, "A etiqueta \"" + etiqueta + "\" não é válida", Funcoes.MENSAGEM_ERRO);
			return;
		} else if ( !contemCadastro(dce)) {
			Funcoes.mensagem(this, "A etiqueta \"" + etiqueta + "\" não está cadastrada",
					Funcoes.MENSAGEM_ERRO);
			return;
		} else if (etqConferidas.contains(dce) && !isReceberMaterial) {
			Funcoes.mensagem(this, "A etiqueta \"" + etiqueta + "\" já foi conferida", Funcoes.MENSAGEM_AVISO);
			return;
		} else if (etqLidas.contains(dce) && !isReceberMaterial) {
			Funcoes.mensagem(this, "A etiqueta \"" + etiqueta + "\" já foi adicionada", Funcoes.MENSAGEM_AVISO);
			return;
		} else if (etqLidas.contains(dce) && isReceberMaterial) {
			etqLidas.remove(dce);
		}
		
		// The other-lot triage check runs only for requisitions outside the current lot; labels of
		// this lot that were already conferred are caught by the etqConferidas check above.
		if ( !modeloReq.contemValor("req_codigo", dce.requisicao) && etiquetaJaConferida(dce)) {
			Funcoes.mensagem(this, "A etiqueta \"" + etiqueta + "\" já foi conferida em outro lote.", Funcoes.MENSAGEM_AVISO);
			return;
		}
		
		JTable tabela = tableRequisicoes;
		ModeloResultSet modelo = modeloReq;
		// A label of a requisition outside the lot goes to the other-lot table, and its lot is
		// remembered so salvarLote also flags it as triaged. A requisition that belongs to no lot
		// is refused.
		if ( !modeloReq.contemValor("req_codigo", dce.requisicao)) {
			// Requisição não pertence ao lote em conferência
			DescritorCodigoLote lote = getLoteRequisicao(dce.filial, dce.requisicao);
			if (lote == null) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "A requisição \"" + dce.requisicao
						+ "\" não faz parte de um lote, e não será adicionada.", Funcoes.MENSAGEM_AVISO);
				return;
			}
			
			if ( !outrosLotes.contains(lote)) {
				outrosLotes.add(lote);
			}
			
			tabela = tableReqOutroLote;
			modelo = modeloReqOutro;
			if ( !panelOutroLote.isVisible()) {
				panelOutroLote.setVisible(true);
				revalidate();
				repaint();
			}
		}

		// A one-element list is used so conferirEtiquetas, which also serves multi-tube selection,
		// handles a single scan the same way.
		ArrayList<DescritorCodigoEtiqueta> tmp = new ArrayList<DescritorCodigoEtiqueta>();
		tmp.add(dce);
		etqLidas.add(dce);

		confereRequisicao(dce.filial, dce.requisicao, tabela, modelo, tmp, isReceberMaterial);
		
		Integer[] guias = null;
		try {
			// When guides are grouped, the linked guides are conferred with the same label.
			// Matching in conferirEtiquetas is by tube code only, so a tube with the same code in
			// each guide is marked as read too.
			if (isAgrupaMultiguias(dce)) {
				guias = RecepcaoUtil.verificaMultiGuias(dce.filial, dce.requisicao);
				if (contemMultiguias(guias)) {
					for (int i = 0; i < guias.length; i++) {
						confereRequisicao(dce.filial, String.valueOf(guias[i]), tabela, modelo, tmp, isReceberMaterial);
					}
				}
			}

			// verificaAgrupaMultiguias returns either the grouped guides or just this requisition,
			// so the requisition may be conferred a second time. That pass finds its tubes already
			// marked and the received exams' situation already cleared, so no receipt is repeated.
			guias = verificaAgrupaMultiguias(dce.filial, dce.requisicao);
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
		if (guias != null) {
			for (int i = 0; i < guias.length; i++) {
				confereRequisicao(dce.filial, String.valueOf(guias[i]), tabela, modelo, tmp, isReceberMaterial);
			}
		}
		
		ScreenUtil.requisitarFoco(tabela);
		marcarExamesRequisicoesOk(modelo);
		// Any new read makes the lot unsaved again, which disables printing until the next save.
		loteSalvo = false;
	}
	
	private boolean contemMultiguias(Integer[] guias) {
		// A null or empty array means there are no linked guides.
		return guias == null ? false : guias.length > 0;
	}
	
	private boolean isAgrupaMultiguias(DescritorCodigoEtiqueta dce) throws SQLException {
		// Grouping applies when the global interface parameter is on or when DBUtil reports it for
		// this requisition.
		return ParametrosGerais.isAgruparGuiasInterface()
				|| DBUtil.requisicaoAgrupaMultiguiasLabExterno(Conexao.getStatement(), dce.filial,
						dce.requisicao);
	}
	
	private Integer[] verificaAgrupaMultiguias(String filial, String requisicao)
			throws SQLException {
		Integer[] multiguias = null;
		// When grouping does not apply, the result is a single-element array with the requisition
		// itself, parsed as an int, so callers always get something to iterate.
		multiguias = RecepcaoUtil.verificaMultiGuias(filial, requisicao, true);
		boolean agruparMultiguias = isAgruparMultiguias(filial, multiguias);
		if (!agruparMultiguias) {
			multiguias = new Integer[] { Integer.parseInt(requisicao) };
		}
		return multiguias;
	}
	
	private boolean isAgruparMultiguias(String filial, Integer[] multiguias) throws SQLException {
		return ParametrosGerais.isAgruparGuiasInterface()
				|| DBUtil.requisicaoAgrupaMultiguiasLabExterno(Conexao.getStatement(), filial,
						multiguias);
	}
	
	/**
	 * Loads the requisition into the given model on first use, selects its row, and marks the
	 * matching tubes. If the requisition could not be loaded the index stays -1, and
	 * conferirEtiquetas checks the record it receives with isNotNull.
	 */
	private void confereRequisicao(String filial, String requisicao, JTable tabela, ModeloResultSet modelo, ArrayList<DescritorCodigoEtiqueta> tmp, boolean isReceberMaterial) {
		if (!modelo.contemValor("req_codigo", requisicao)) {
			adicionarRequisicao(modelo, filial, requisicao);
			modelo.fireTableDataChanged();
		}
		int indice = modelo.getIndice("req_codigo", requisicao);
		if (indice > -1) {
			tabela.setRowSelectionInterval(indice, indice);
		}
		conferirEtiquetas(tmp, modelo.getRegistro(indice), isReceberMaterial);
	}
	
	@SuppressWarnings({ "null" })
	private void selecionarExamesRequisicao(String filial, String requisicao,
			boolean isReceberMaterial) {
		List conferidos = getTubosRequisicao(filial, requisicao);
		boolean todosConferidos = true;
		for (int i = 2; i < conferidos.size() && todosConferidos; i += 3) {
			if ( !(Boolean) conferidos.get(i)) {
				todosConferidos = false;
			}
		}
		if (conferidos.isEmpty()) {
			Funcoes.mensagem(this, "A requisição \"" + requisicao
					+ "\" não contém etiquetas cadastradas", Funcoes.MENSAGEM_ERRO);
		} else if (todosConferidos) {
			if (modeloReq.contemValor("req_codigo", requisicao)) {
				Funcoes
						.mensagem(this, "A requisição \"" + requisicao
								+ "\" já está completamente conferida", Funcoes.MENSAGEM_AVISO);
			} else {
				Funcoes
						.mensagem(this, "A requisição \"" + requisicao
								+ "\" já está completamente conferida em outro lote", Funcoes.MENSAGEM_AVISO);
			}
		} else {
			// The chooser lists the requisition's tubes; only when it is confirmed are the chosen
			// tubes turned into labels, recorded as read and conferred like scanned labels.
			DialogoExamesRequisicao der = DialogoExamesRequisicao.novaInstancia(getTopLevelAncestor(), requisicao, conferidos);
			if (der != null) {
				der.setVisible(true);
				if (der.ok()) {
					JTable tabela = tableRequisicoes;
					ModeloResultSet modelo = modeloReq;
					DescritorCodigoLote lote = codigoLote;
					// As in adicionarEtiqueta, a requisition outside the current lot is placed in
					// the other-lot table and its lot is recorded for saving; one that belongs to
					// no lot stops here.
					if ( !modeloReq.contemValor("req_codigo", requisicao)) {
						lote = getLoteRequisicao(filial, requisicao);
						if (lote == null) {
							Funcoes.mensagem(this, "Requisição não faz parte de um lote.", Funcoes.MENSAGEM_AVISO);
							return;
						}
						
						if ( !outrosLotes.contains(lote)) {
							outrosLotes.add(lote);
						}
						tabela = tableReqOutroLote;
						modelo = modeloReqOutro;
						
						if ( !modelo.contemValor("req_codigo", requisicao) && (lote != null)) {
							adicionarRequisicao(modelo, lote.getCodigoFilial(), requisicao);
							modelo.fireTableDataChanged();
						}
						if ( !panelOutroLote.isVisible()) {
							panelOutroLote.setVisible(true);
							revalidate();
							repaint();
						}
					}
					int indice = modelo.getIndice("req_codigo", requisicao);
					if (indice > -1) {
						tabela.setRowSelectionInterval(indice, indice);
					}
					ArrayList<DescritorCodigoEtiqueta> etqs = new ArrayList<DescritorCodigoEtiqueta>();
					for (String tubo : der.getSelecionados()) {
						if (lote != null) {
							DescritorCodigoEtiqueta dce = getEtiqueta(lote.getCodigoFilial(), requisicao, tubo);
							etqLidas.add(dce);
							etqs.add(dce);
						}
					}
					conferirEtiquetas(etqs, modelo.getRegistro(indice), isReceberMaterial);
					marcarExamesRequisicoesOk(modelo);
					loteSalvo = false;
				}
			}
		}
	}
	
	/**
	 * For every exam of the requisition, marks as read each collection tube whose code matches one
	 * of the labels. When receiving is enabled and a matched exam's situation is T, R or F, the
	 * material is received in the database and the situation is cleared in memory to match.
	 */
	private void conferirEtiquetas(List<DescritorCodigoEtiqueta> etqs, Registro regReq, boolean isReceberMaterial) {
		if (RenderConferenciaLote.isNotNull(regReq)) {
			ModeloResultSet modExa = (ModeloResultSet) regReq.getValor(MODELO_EXAMES);
			if (RenderConferenciaLote.isNotNull(modExa)) {
				for (Registro exa : modExa.getRegistros()) {
					boolean contemTubo = false;
					ModeloResultSet modCol = (ModeloResultSet) exa.getValor(MODELO_COLETA);
					if (RenderConferenciaLote.isNotNull(modCol)) {
						for (Registro col : modCol.getRegistros()) {
							if (contemTubo(etqs, col.getString(COD_COLETA))) {
								contemTubo = true;
								col.setValor(TUBO_LIDO, Boolean.TRUE);
							}
						}
					}
					
					if (contemTubo && isMateriaNaoRecebido(exa) && isReceberMaterial) {
						receberMaterial(exa);
						exa.setValor("exr_situacao", "");
					}
				}
				// Refreshes the Opções menu for the exam currently selected in tableExames, since
				// receiving may have changed its situation.
				habilitarOpcoes(modExa.getRegistro(tableExames.getSelectedRow()));
			}
		}
	}

	private boolean isMateriaNaoRecebido(Registro exa) {
		// Situations T, R and F count as material not received, compared without regard to case;
		// they match the situations under which habilitarOpcoes shows the receive item.
		return exa.getString("exr_situacao").equalsIgnoreCase("T") 
				|| exa.getString("exr_situacao").equalsIgnoreCase("R") 
				|| exa.getString("exr_situacao").equalsIgnoreCase("F");
	}

	/**
	 * Plain string comparison of tube codes, so both sides must use the same form, including zero
	 * padding; filial and requisition are not compared.
	 */
	private boolean contemTubo(List<DescritorCodigoEtiqueta> etqs, String tubo) {
		for (DescritorCodigoEtiqueta dce : etqs) {
			if (dce.getTubo().equalsIgnoreCase(tubo)) {
				return true;
			}
		}
		return false;
	}
	
	@SuppressWarnings({ "unchecked", "null" })
	private void adicionarRequisicao(ModeloResultSet modReq, String filial, String requisicao) {
		Statement st = Conexao.getStatement();
		String SQL = "";
		if ( (st != null) && (modReq != null)) {
			try {
				StringBuilder bui = new StringBuilder("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, b.des_codigo, ");
				bui.append(" a.err_datatriagem, c.pac_nome, d.exa_descricao, l.mco_abreviatura, b.con_codigo, coalesce(b.req_urgente, false) as req_urgente, ");
				// The collection code prefers rec_kodigo and falls back to rec_codigo; salvarLote
				// filters with the same coalesce when it stamps the tube.
				bui.append(" coalesce(a.rec_kodigo, a.rec_codigo) as ").append(COD_COLETA).append(
						", f.rec_descricao as ").append(DES_COLETA).append(",");
				bui.append(" h.rec_codigo as ").append(COD_TRIAGEM).append(", h.rec_descricao as ")
						.append(DES_TRIAGEM).append(",");
				bui
						.append(" i.exr_situacao, i.exr_intervalojejum, i.exr_dataetqtriagem, j.prz_codigo, j.emc_solicitarjejum, coalesce(i.exr_urgente, false) as exr_urgente, coalesce(j.emc_materialcongelado, false) as emc_materialcongelado ");
				bui.append(" from examerequisicao i ");
				bui.append(" left join examerequisicaorecipiente a ");
				bui
						.append(" on a.fil_codigo = i.fil_codigo and a.req_codigo = i.req_codigo and a.exa_codigo = i.exa_codigo and a.mco_codigo = i.mco_codigo");
				bui.append(" left join requisicao b ");
				bui.append(" on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo");
				bui.append(" left join paciente c ");
				bui.append(" on b.fil_codigo = c.fil_codigo and b.pac_codigo = c.pac_codigo");
				bui.append(" left join exames d ");
				bui.append(" on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo");
				bui.append(" left join recipcoleta e ");
				bui
						.append(" on a.fil_codigo = e.fil_codigo and a.rec_codigo = e.rec_codigo and a.exa_codigo = e.exa_codigo and a.mco_codigo = e.mco_codigo");
				bui.append(" left join recipientes f ");
				bui.append(" on e.fil_codigo = f.fil_codigo and e.rec_codigo = f.rec_codigo");
				bui.append(" left join reciptriagem g ");
				bui
						.append(" on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo");
				bui.append(" left join recipientes h ");
				bui.append(" on g.fil_codigo = h.fil_codigo and g.rec_codigo = h.rec_codigo");
				bui.append(" left join examematcoleta j ");
				bui
						.append(" on a.fil_codigo = j.fil_codigo and a.exa_codigo = j.exa_codigo and a.mco_codigo = j.mco_codigo");
				bui.append(" left join materialcoleta l ");
				bui.append(" on a.fil_codigo = l.fil_codigo and a.mco_codigo = l.mco_codigo");
				bui.append(" where a.fil_codigo = ").append(filial);
				bui.append(" and a.req_codigo = ").append(requisicao);
				bui.append(" and i.exr_excluido = false and b.req_excluida = false ");
				bui.append(" order by d.exa_codigo, f.rec_codigo, h.rec_codigo");
				
				ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());
				if (res.first()) {
					Registro reg = new Registro();
					reg.setValor("fil_codigo", res.getString("fil_codigo"));
					reg.setValor("req_codigo", res.getString("req_codigo"));
					reg.setValor("pac_nome", res.getString("pac_nome"));
					reg.setValor("req_urgente", res.getBoolean("req_urgente"));
					ArrayList listExa = new ArrayList();
					ArrayList listCol = new ArrayList();
					ArrayList listTri = new ArrayList();
					ModeloResultSet modExa = (ModeloResultSet) modeloExa.clone(), modCol = null, modTri = null;
					do {
						// Tubes that already have a triage date are added to etqConferidas here;
						// this is how the duplicate check in adicionarEtiqueta learns what the
						// database already holds.
						DescritorCodigoEtiqueta dce = getEtiqueta(res.getString("fil_codigo"), res
								.getString("req_codigo"), res.getString(COD_COLETA));
						if ( (dce != null) && (res.getObject("err_datatriagem") != null)
								&& ! ( etqConferidas.contains(dce))) {
							etqConferidas.add(dce);
						}
						
						// An exam is identified by its exam code joined to its material code; a
						// new key starts a new exam record, with fresh collection and triage
						// models.
						Object obj = res.getString("exa_codigo") + res.getString("mco_codigo");
						if ( !listExa.contains(obj)) {
							Registro tmp = new Registro();
							tmp.setValor("fil_codigo", res.getString("fil_codigo"));
							tmp.setValor("exa_codigo", res.getString("exa_codigo"));
							// mco_codigo is stored with getObject, so the equals comparison in
							// atualizarExamesTriados compares values of the type the driver
							// returns.
							tmp.setValor("mco_codigo", res.getObject("mco_codigo"));
							tmp.setValor("mco_abreviatura", res.getString("mco_abreviatura"));
							tmp.setValor("exa_descricao", res.getString("exa_descricao"));
							tmp.setValor("exr_situacao", res.getString("exr_situacao"));
							tmp.setValor("exr_intervalojejum", res.getString("exr_intervalojejum"));
							
							tmp.setValor(MODELO_COLETA, modCol = (ModeloResultSet) modeloCol
									.clone());
							tmp.setValor(MODELO_TRIAGEM, modTri = (ModeloResultSet) modeloTri
									.clone());
							tmp.setValor("req_codigo", res.getString("req_codigo"));
							tmp.setValor("prz_codigo", res.getString("prz_codigo"));
							tmp.setValor("con_codigo", res.getString("con_codigo"));
							
							tmp
									.setValor("emc_solicitarjejum", res
											.getBoolean("emc_solicitarjejum"));
							tmp.setValor("codigoDestino", res.getString("des_codigo"));
							tmp.setValor("exr_urgente", res.getBoolean("exr_urgente"));
							tmp.setValor("emc_materialcongelado", res
									.getBoolean("emc_materialcongelado"));
							
							modExa.addRegistro(tmp);
							listExa.add(obj);
							// The tube lists are cleared when a new exam starts, so tube
							// de-duplication applies within one exam only.
							listCol.clear();
							listTri.clear();
						}
						obj = res.getString(COD_COLETA);
						if ( (obj != null) && ! ( listCol.contains(obj)) && (modCol != null)) {
							Registro tmp = new Registro();
							tmp.setValor(COD_COLETA, obj);
							tmp.setValor(DES_COLETA, res.getString(DES_COLETA));
							// TUBO_CONFERIDO comes from the tube's own triage date, while
							// TUBO_TRIADO on triage tubes comes from the exam-level date of the
							// printed triage label.
							tmp.setValor(TUBO_CONFERIDO, res.getObject("err_datatriagem") != null);
							modCol.addRegistro(tmp);
							listCol.add(obj);
						}
						obj = res.getString(COD_TRIAGEM);
						if ( (obj != null) && ! ( listTri.contains(obj)) && (modTri != null)) {
							Registro tmp = new Registro();
							tmp.setValor(COD_TRIAGEM, obj);
							tmp.setValor(DES_TRIAGEM, res.getString(DES_TRIAGEM));
							tmp.setValor(TUBO_TRIADO, res.getObject("exr_dataetqtriagem") != null);
							modTri.addRegistro(tmp);
							listTri.add(obj);
						}
					} while (res.next());
					reg.setValor(MODELO_EXAMES, modExa);
					modReq.addRegistro(reg);
					modReq.fireTableDataChanged();
				}
			} catch (Exception e) {
				// On failure the statement is closed and the requisition is not added to the
				// model.
				Conexao.fecharStatement(st);
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(),
						"ConferenciaLote: 630");
			}
		}
	}
	
	/**
	 * Rebuilds a full label by padding filial, requisition and tube with '0' to their configured
	 * tube widths, then parsing it. The result can be null when the descriptor rejects the text.
	 */
	private DescritorCodigoEtiqueta getEtiqueta(String filial, String requisicao, String tubo) {
		StringBuilder bui = new StringBuilder(StringUtil.preencheString(filial, ParametrosGerais
				.getDigitosTuboFilial(), '0', 1));
		bui.append(StringUtil.preencheString(requisicao, ParametrosGerais
				.getDigitosTuboRequisicao(), '0', 1));
		bui.append(StringUtil.preencheString(tubo, ParametrosGerais.getDigitosTuboTubo(), '0', 1));
		return DescritorCodigoEtiqueta.getDescritor(bui.toString());
	}
	
	/**
	 * True when a loteapoio row matches filial, convênio and lot number; a database error shows
	 * the SQL and counts as not registered.
	 */
	private boolean loteCadastrado(DescritorCodigoLote dcl, String tipoBase) {
		Statement st = Conexao.getStatement();
		String SQL = "";
		if (st != null) {
			try {
				StringBuilder bui = new StringBuilder(
						"select fil_codigo from loteapoio where fil_codigo = ");
				bui.append(dcl.getCodigoFilial());
				bui.append(" and con_codigo = ").append(dcl.getCodigoConvenio());
				bui.append(" and lot_codigo = ").append(dcl.getCodigoLote());
				return Conexao.executeQuery(st, SQL = bui.toString()).first();
			} catch (Exception e) {
				Conexao.fecharStatement(st);
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(),
						"ConferenciaLote: 807");
			}
		}
		return false;
	}
	
	/**
	 * True when at least one requisition is linked to the lot.
	 */
	private boolean loteContemRequisicoes(DescritorCodigoLote dcl, String tipoBase) {
		Statement st = Conexao.getStatement();
		String SQL = "";
		if (st != null) {
			try {
				StringBuilder bui = new StringBuilder("select a.req_codigo from loteapoiorequisicao a ");
				bui.append("left join loteapoio b ");
				bui.append("on a.fil_codigo = b.fil_codigo ");
				bui.append("and a.lot_id = b.lot_id ");
				bui.append("where a.fil_codigo = ").append(dcl.getCodigoFilial());
				bui.append(" and b.con_codigo = ").append(dcl.getCodigoConvenio());
				bui.append(" and b.lot_codigo = ").append(dcl.getCodigoLote());
				
				return Conexao.executeQuery(st, SQL = bui.toString()).first();
			} catch (Exception e) {
				Conexao.fecharStatement(st);
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(),
						"ConferenciaLote: 804");
			}
		}
		return false;
	}
	
	/**
	 * True when some linked requisition has a tube record whose exam is not excluded.
	 */
	private boolean loteContemEtiquetas(DescritorCodigoLote dcl, String tipoBase) {
		Statement st = Conexao.getStatement();
		String SQL = "";
		if (st != null) {
			try {
				StringBuilder bui = new StringBuilder("select a.rec_codigo from examerequisicaorecipiente a ");
				bui.append("left join loteapoiorequisicao b ");
				bui.append("on a.fil_codigo = b.fil_codigo ");
				bui.append("and a.req_codigo = b.req_codigo ");
				bui.append("left join examerequisicao c ");
				bui.append("on a.fil_codigo = c.fil_codigo ");
				bui.append("and a.req_codigo = c.req_codigo ");
				bui.append("and a.exa_codigo = c.exa_codigo ");
				bui.append("and a.mco_codigo = c.mco_codigo ");
				bui.append("left join loteapoio d ");
				bui.append("on a.fil_codigo = b.fil_codigo ");
				bui.append("and b.lot_id = d.lot_id ");
				bui.append("where b.fil_codigo = ").append(dcl.getCodigoFilial());
				bui.append(" and d.con_codigo = ").append(dcl.getCodigoConvenio());
				bui.append(" and d.lot_codigo = ").append(dcl.getCodigoLote());
				bui.append(" and c.exr_excluido = false ");
				
				return Conexao.executeQuery(st, SQL = bui.toString()).first();
			} catch (Exception e) {
				Conexao.fecharStatement(st);
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(),
						"ConferenciaLote: 826");
			}
		}
		return false;
	}
	
	/**
	 * A label is registered when a non-excluded exam of the requisition has a tube whose
	 * rec_codigo or rec_kodigo equals the tube part of the label.
	 */
	private boolean contemCadastro(DescritorCodigoEtiqueta dce) {
		Statement st = Conexao.getStatement();
		String SQL = "";
		if (st != null) {
			try {
				StringBuilder bui = new StringBuilder("select a.fil_codigo from examerequisicaorecipiente a ");
				bui.append("left join examerequisicao c ");
				bui.append("on a.fil_codigo = c.fil_codigo ");
				bui.append("and a.req_codigo = c.req_codigo ");
				bui.append("and a.exa_codigo = c.exa_codigo ");
				bui.append("and a.mco_codigo = c.mco_codigo ");
				bui.append("where a.fil_codigo = ").append(dce.getFilial());
				bui.append(" and a.req_codigo = ").append(dce.getRequisicao());
				bui.append(" and (a.rec_codigo = ").append(dce.getTubo()).append(
						" or a.rec_kodigo = ").append(dce.getTubo()).append(") ");
				bui.append(" and c.exr_excluido = false ");
				
				return Conexao.executeQuery(st, SQL = bui.toString()).first();
			} catch (Exception e) {
				Conexao.fecharStatement(st);
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(),
						"ConferenciaLote: 693");
			}
		}
		return false;
	}
	
	/**
	 * True only when a matching row exists and its triage date is set; this query compares
	 * rec_codigo alone.
	 */
	private boolean etiquetaJaConferida(DescritorCodigoEtiqueta dce) {
		Statement st = Conexao.getStatement();
		String SQL = "";
		if (st != null) {
			try {
				StringBuilder bui = new StringBuilder("select (a.err_datatriagem is not null) as conferido from examerequisicaorecipiente a ");
				bui.append("left join examerequisicao c ");
				bui.append("on a.fil_codigo = c.fil_codigo ");
				bui.append("and a.req_codigo = c.req_codigo ");
				bui.append("and a.exa_codigo = c.exa_codigo ");
				bui.append("and a.mco_codigo = c.mco_codigo ");
				bui.append("where a.fil_codigo = ").append(dce.filial);
				bui.append(" and a.req_codigo = ").append(dce.requisicao);
				bui.append(" and a.rec_codigo = ").append(dce.tubo);
				bui.append(" and c.exr_excluido = false ");
				
				ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());
				return res.first() && res.getBoolean("conferido");
			} catch (Exception e) {
				Conexao.fecharStatement(st);
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(),
						"ConferenciaLote: 791");
			}
		}
		return false;
	}
	
	/**
	 * Looks up the lot of a requisition from the first linking row; the filial passed in is reused
	 * in the descriptor, and null means not linked or a database error.
	 */
	private DescritorCodigoLote getLoteRequisicao(String filial, String requisicao) {
		Statement st = Conexao.getStatement();
		String SQL = "";
		if (st != null) {
			try {
				StringBuilder bui = new StringBuilder();
				bui.append("select b.pac_codigo, b.con_codigo, b.lot_codigo, c.fil_tipobase from loteapoiorequisicao a ");
				bui.append("left join loteapoio b ");
				bui.append("on a.fil_codigo = b.fil_codigo ");
				bui.append("and a.lot_id = b.lot_id ");
				bui.append("left join filiais_postocoleta c ");
				bui.append("on a.fil_codigo = c.fil_codigo ");
				bui.append("where a.fil_codigo = ").append(filial);
				bui.append(" and a.req_codigo = ").append(requisicao);
				ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());
				
				if (res.next()) {
					String codigoConvenio = res.getString("con_codigo");
					return new DescritorCodigoLote(filial, res.getString("lot_codigo"),
							codigoConvenio);
				}
			} catch (Exception e) {
				Conexao.fecharStatement(st);
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(),
						"ConferenciaLote: 817");
			}
		}
		return null;
	}
	
	@SuppressWarnings( { "unchecked", "null" })
	private List getTubosRequisicao(String filial, String requisicao) {
		ArrayList tubos = new ArrayList();
		Statement st = Conexao.getStatement();
		String SQL = "";
		if (st != null) {
			try {
				HashMap<Integer, StringBuilder> tmp = new HashMap<Integer, StringBuilder>();
				ArrayList<DescritorCodigoEtiqueta> conferidas = new ArrayList<DescritorCodigoEtiqueta>();
				
				StringBuilder bui = new StringBuilder("select distinct a.rec_codigo, (a.err_datatriagem is not null) as conferido ");
				bui.append("from examerequisicaorecipiente a ");
				bui.append("left join examerequisicao c ");
				bui.append("on a.fil_codigo = c.fil_codigo ");
				bui.append("and a.req_codigo = c.req_codigo ");
				bui.append("and a.exa_codigo = c.exa_codigo ");
				bui.append("and a.mco_codigo = c.mco_codigo ");
				bui.append("where a.fil_codigo = ").append(filial);
				bui.append(" and c.req_codigo = ").append(requisicao);
				
				ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());
				while (res.next()) {
					if (res.getBoolean("conferido")) {
						conferidas.add(getEtiqueta(filial, requisicao, res.getString("rec_codigo")));
					}
				}
				
				bui.delete(0, bui.length());
				bui.append("select coalesce(a.rec_kodigo, a.rec_codigo) as rec_codigo, b.exa_descricao, c.mco_abreviatura ");
				bui.append("from examerequisicaorecipiente a ");
				bui.append("left join exames b ");
				bui.append("on a.fil_codigo = b.fil_codigo ");
				bui.append("and a.exa_codigo = b.exa_codigo ");
				bui.append("left join materialcoleta c ");
				bui.append("on a.fil_codigo = c.fil_codigo ");
				bui.append("and a.mco_codigo = c.mco_codigo ");
				bui.append("left join examerequisicao d ");
				bui.append("on a.fil_codigo = d.fil_codigo ");
				bui.append("and a.req_codigo = d.req_codigo ");
				bui.append("and a.exa_codigo = d.exa_codigo ");
				bui.append("and a.mco_codigo = d.mco_codigo ");
				bui.append("where a.fil_codigo = ").append(filial);
				bui.append(" and a.req_codigo = ").append(requisicao);
				bui.append(" and d.exr_excluido = false ");
				
				res = Conexao.executeQuery(st, SQL = bui.toString());
				while (res.next()) {
					// getInt returns 0 for a NULL column under JDBC, so tube codes are numeric and
					// a missing code groups under 0.
					Integer tubo = res.getInt("rec_codigo");
					StringBuilder exa = tmp.get(tubo);
					// The first exam of a tube is plain text; a second one turns the text into
					// HTML lines. Example: a tube with exams A and B in material SG becomes
					// <html>A (SG)<br>B (SG)</html>.
					if (exa == null) {
						tmp.put(tubo, exa = new StringBuilder());
					} else {
						if (exa.indexOf("<html>") == -1) {
							exa.insert(0, "<html>");
						}
						exa.append("<br>");
					}
					exa.append(res.getString("exa_descricao")).append(" (");
					exa.append(res.getString("mco_abreviatura")).append(")");
				}
				// HashMap iteration order decides the order of the tubes in the list, not the tube
				// code.
				for (Integer tubo : tmp.keySet()) {
					DescritorCodigoEtiqueta dce = getEtiqueta(filial, requisicao, tubo.toString());
					StringBuilder exa = (tmp.get(tubo));
					if (exa.indexOf("<html>") > -1) {
						exa.append("</html>");
					}
					tubos.add(tubo.toString());
					tubos.add(exa.toString());
					tubos.add(Boolean.valueOf(etqLidas.contains(dce) || conferidas.contains(dce)));
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(),
						"ConferenciaLote: 733");
			}
		}
		return tubos;
	}
	
	/**
	 * Sets the submenu captions for the table that has focus; the single-selection caption
	 * switches to the plural when more than one row is selected.
	 */
	private void atualizarTextoBotaoImprimir(JTable table) {
		if (table == tableRequisicoes) {
			subImprimirTodos.setText("Imprimir Todas as Requisições");
			subImprimir
					.setText(table.getSelectedRowCount() > 1 ? "Imprimir Requisições" : "Imprimir Requisição");
		} else if (table == tableReqOutroLote) {
			subImprimirTodos.setText("Imp. Todas Req. de Outro Lote");
			subImprimir.setText("Imp. Req. de Outro Lote");
		} else if (table == tableExames) {
			if (tableReqImpressao == tableReqOutroLote) {
				subImprimirTodos.setText("Imp. Todos os Exames de Outro Lote");
				subImprimir
						.setText(table.getSelectedRowCount() > 1 ? "Imprimir Exames de Outro Lote" : "Imprimir Exame de Outro Lote");
			} else {
				subImprimirTodos.setText("Imprimir Todos os Exames");
				subImprimir.setText(table.getSelectedRowCount() > 1 ? "Imprimir Exames" : "Imprimir Exame");
			}
		}
	}
	
	/**
	 * While a lot is open the lot field and search are locked; Salvar needs at least one unsaved
	 * read, and Imprimir needs a saved lot with no pending reads.
	 */
	private void habilitarDesabilitarBotoes() {
		textLote.setEnabled( !conferindoLote);
		textLote.setEditable( !conferindoLote);
		textLote.setOpaque( !conferindoLote);
		buttonBuscaLote.setEnabled( !conferindoLote);
		textTubo.setEnabled(conferindoLote);
		
		buttonNovo.setEnabled(conferindoLote);
		buttonSalvar.setEnabled(conferindoLote && (etqLidas.size() > 0));
		buttonImprimir.setEnabled(loteSalvo && (etqLidas.size() == 0));
		buttonOpcoes.setEnabled(conferindoLote);
	}
	
	private void limparModelos() {
		// Other-lot records are first appended to modeloReq so the single loop below also empties
		// their nested models; both top-level models are then cleared.
		for (Registro reg : modeloReqOutro.getRegistros()) {
			modeloReq.addRegistro(reg);
		}
		for (Registro reg : modeloReq.getRegistros()) {
			ModeloResultSet exa = (ModeloResultSet) reg.getValor(MODELO_EXAMES);
			if (exa != null) {
				for (Registro tmp : exa.getRegistros()) {
					ModeloResultSet mod;
					if ( (mod = (ModeloResultSet) tmp.getValor(MODELO_COLETA)) != null) {
						mod.limpar();
					}
					if ( (mod = (ModeloResultSet) tmp.getValor(MODELO_TRIAGEM)) != null) {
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
	 * Marks the exam as missing material. The situation change is logged, the exam row is updated
	 * with the material date, user, expected delivery and fasting cleared, and the change is
	 * optionally exported to the web base, to the filiais copy and to the apoio queue. All of this
	 * is then archived as one unit.
	 */
	private void marcarMaterialFaltante(Registro reg) {
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		String SQL = "";
		if ( (st != null) && RenderConferenciaLote.isNotNull(reg)) {
			fim: {
				try {
					// The UPDATE filters by the station's filialPadrao, not by the record's
					// fil_codigo, so it targets exams of the station's own filial.
					StringBuilder bui = new StringBuilder("update examerequisicao set exr_situacao = '");
					bui.append("F");
					bui.append("', exr_datamaterial = null, usr_codmaterial = null, exr_dataentregaprev = null, exr_intervalojejum = null where fil_codigo = ");
					bui.append(Variaveis.filialPadrao);
					bui.append(" and req_codigo = ").append(reg.getString("req_codigo"));
					bui.append(" and exa_codigo = '").append(reg.getString("exa_codigo"));
					bui.append("' and mco_codigo = ").append(reg.getString("mco_codigo"));
					
					DBUtil.gravaLogSituacaoExameRequisicao(st, Variaveis.filialPadrao, reg
							.getString("req_codigo"), reg.getString("exa_codigo"), reg
							.getString("mco_codigo"), "F", false);
					
					Conexao.execute(Variaveis.filialPadrao, st, SQL = bui.toString());
					
					if (exportarParaWeb()) {
						alterarExameRequisicaoWeb(st, reg, "situacaoExameRequisicao",
								"F", "dataColetaExameRequisicao", "",
								"horaColetaExameRequisicao", "");
					}
					
					ExportaFiliais.gravaRequisicao(Integer.parseInt(Variaveis.filialPadrao),
							Integer.parseInt(reg.getString("req_codigo")),
							reg.getString("exa_codigo"), reg.getInt("mco_codigo"),
							"U", "U", st);
					Util.gravaAlteracaoExameRequisicaoParaApoio(st, Variaveis.filialPadrao,
							reg.getString("req_codigo"), reg.getString("exa_codigo"), reg
									.getString("mco_codigo"));
					
					Conexao.arquivaSQL();
				} catch (Exception e) {
					anularSQL();
					Conexao.fecharStatement(st);
					ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e
							.getStackTrace(), "ConferenciaLote: 835");
					break fim;
				} finally {
					// Both statements are closed whatever the outcome.
					DBUtil.fecharStatement(st, st2);
				}
			}
		}
	}
	
	/**
	 * Marks the exam for recollection after asking for a motive; cancelling the dialog leaves
	 * through the labelled block before any SQL runs, and the finally block still closes both
	 * statements.
	 */
	private void marcarRecoleta(Registro reg) {
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		String SQL = "";
		if ( (st != null) && RenderConferenciaLote.isNotNull(reg)) {
			fim: {
				try {
					String motivo = "";
					SolicitarMotivoRecoleta recoleta = SolicitarMotivoRecoleta
							.novaInstancia(getTopLevelAncestor(), false, Variaveis.filialPadrao);
					recoleta.setVisible(true);
					if (recoleta.getOK()) {
						motivo = recoleta.getDescricaoMotivo();
					} else {
						break fim;
					}
					
					StringBuilder bui = new StringBuilder("update examerequisicao set exr_situacao = '");
					bui.append("R");
					// The recollection date is written in MM/dd/yyyy HH:mm; the login and motive
					// go through StringUtil.textoDB before being placed in quotes.
					bui.append("', exr_datarecoleta = '").append(
							Funcoes.formataData("MM/dd/yyyy HH:mm", new Date())).append("', ");
					bui.append(" usr_codrecoleta = '")
							.append(StringUtil.textoDB(Variaveis.login)).append(
									"', ");
					bui.append(" exr_motivorecoleta = '").append(
							StringUtil.textoDB(motivo)).append("' ");
					bui.append(" where fil_codigo = ");
					bui.append(Variaveis.filialPadrao);
					bui.append(" and req_codigo = ").append(reg.getString("req_codigo"));
					bui.append(" and exa_codigo = '").append(reg.getString("exa_codigo"));
					bui.append("' and mco_codigo = ").append(reg.getString("mco_codigo"));
					
					DBUtil.gravaLogSituacaoExameRequisicao(st, Variaveis.filialPadrao, reg
							.getString("req_codigo"), reg.getString("exa_codigo"), reg
							.getString("mco_codigo"), "R", false);
					
					Conexao.execute(Variaveis.filialPadrao, st, SQL = bui.toString());
					
					if (exportarParaWeb()) {
						alterarExameRequisicaoWeb(st, reg, "situacaoExameRequisicao",
								"R", "dataColetaExameRequisicao", "",
								"horaColetaExameRequisicao", "");
					}
					
					ExportaFiliais.gravaRequisicao(Integer.parseInt(Variaveis.filialPadrao),
							Integer.parseInt(reg.getString("req_codigo")),
							reg.getString("exa_codigo"), reg.getInt("mco_codigo"),
							"U", "U", st);
					Util.gravaAlteracaoExameRequisicaoParaApoio(st, Variaveis.filialPadrao,
							reg.getString("req_codigo"), reg.getString("exa_codigo"), reg
									.getString("mco_codigo"));
					
					// Each notification (SMS, e-mail, push and the WhatsAppUtil message) is
					// checked against its own block flag and wrapped in its own try, so a failing
					// notification never prevents the recollection from being archived.
					try {
						if ( !SMSUtil.isBloquearSMSRecoleta(Variaveis.filialPadrao, reg
								.getString("req_codigo"), st2)) {
							SMSUtil.criaLogSmsComDadosRequisicao(Variaveis.filialPadrao, reg
									.getString("req_codigo"), ExportaSMS.TipoSMS.RECOLETA, st, st2, ParametrosGerais
									.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(),
									ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais
											.isOcultarApenasFaturamento(), false, ParametrosGerais
											.getConferencia());
						}
					} catch (Exception e) {
					}
					
					try {
						if ( !EmailUtil.isBloquearEmailRecoleta(Variaveis.filialPadrao, reg
								.getString("req_codigo"), st2)) {
							EmailUtil.criaLogEmail(Variaveis.filialPadrao, reg
									.getString("req_codigo"), null, EmailUtil.TipoEmail.RECOLETA, st, ParametrosGerais
									.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(),
									ParametrosGerais.getDigitosTuboRequisicao(),
									Variaveis.codigoBaseWeb, Variaveis.login, Variaveis.tipoFilialPadrao);
						}
					} catch (Exception e) {
					}

					try {
						if ( !PushUtil.isBloquearPushRecoleta(Variaveis.filialPadrao, reg
								.getString("req_codigo"), st2)) {
							PushUtil.criaLogPushComDadosRequisicao(Variaveis.filialPadrao, reg
									.getString("req_codigo"), TipoPush.RECOLETA, st, st2, ParametrosGerais
									.getDigitosTuboFilial(), ParametrosGerais
									.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getConferencia());
						}
					} catch (Exception e) {
					}

					enviarMensagemWhatsappRecoleta(reg, st, st2);

					Conexao.arquivaSQL();
				} catch (Exception e) {
					anularSQL();
					ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e
							.getStackTrace(), "ConferenciaLote: 835");
					break fim;
				} finally {
					Conexao.fecharStatement(st, st2);
				}
			}
		}
	}
	
	/**
	 * Same pattern as the other recollection notifications: the block flag is read through st2,
	 * and any failure is ignored.
	 */
	private void enviarMensagemWhatsappRecoleta(Registro reg, Statement st, Statement st2) {
		try {
			if ( !WhatsAppUtil.isBloquearWhatsappRecoleta(Variaveis.filialPadrao, reg
					.getString("req_codigo"), st2)) {
				WhatsAppUtil.criaLogWhatsappComDadosRequisicao(Variaveis.filialPadrao, reg
						.getString("req_codigo"), TipoWhatsapp.RECOLETA, st, st2,
						ParametrosGerais.getConferencia(), ParametrosGerais.getDigitosTuboFilial(),
						ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais
								.getTipoIntegracao(), Variaveis.codigoBaseWeb);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * The dialog needs a Frame or Dialog owner; null is returned when the panel's top-level
	 * ancestor is neither, for example before it is displayed, and adicionarMensagem then does
	 * nothing.
	 */
	private AdicionaMensagem novoAdicionaMensagem() {
		Container pai = getTopLevelAncestor();
		if (pai instanceof Frame) {
			return new AdicionaMensagem((Frame) pai);
		} else if (pai instanceof Dialog) {
			return new AdicionaMensagem((Dialog) pai);
		} else {
			return null;
		}
	}
	
	/**
	 * Saves a message for the convênio of the loaded lot, only when the dialog is confirmed with
	 * non-empty text. codigoLote is set at that point, because the Opções menu is enabled only
	 * while a lot is open.
	 */
	private void adicionarMensagem() {
		Statement st = Conexao.getStatement();
		AdicionaMensagem msg = novoAdicionaMensagem();
		if ( (msg != null) && (st != null)) {
			try {
				msg.setVisible(true);
				if (msg.isOK() && !Funcoes.textoVazio(msg.getMensagem())) {
					SalvaDados salvar = new SalvaDados("conveniomensagem", SalvaDados.INSERT);
					salvar.adicionaCampo("fil_codigo", 2, false,
							true, Variaveis.filialPadrao);
					salvar.adicionaCampo("con_codigo", 2, false,
							true, codigoLote.getCodigoConvenio());
					salvar.adicionaCampo("cme_mensagem", 0, true, false,
							StringUtil.textoDB(msg.getMensagem()));
					salvar.adicionaCampo("cme_titulo", 0, true, false,
							StringUtil.textoDB(msg.getTitulo()));
					salvar.adicionaCampo("usr_codigo", 0, true, false,
							StringUtil.textoDB(Variaveis.login));
					salvar.adicionaCampo("cme_data", 5, true, false, 0);
					salvar.adicionaCampo("cme_exportado", 4, true, false, "false");
					DBUtil.gravaAutoCopia(st, salvar, "fil_codigo", ParametrosGerais
							.getCopiaConvenio());
					Conexao.arquivaSQL();
				}
			} catch (Exception ex) {
				anularSQL();
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),
						"ConferenciaLote: 1143");
			}
		}
	}
	
	/**
	 * Receives the exam's material: it computes the expected delivery date, gets the fasting
	 * interval when the exam requires one, and sets the situation to empty with the material
	 * timestamp and user. It then logs and exports the change like the other situation updates and
	 * archives it.
	 */
	private void receberMaterial(Registro reg) {
		Statement st = Conexao.getStatement();
		String SQL = "";
		String jejum = "";
		if (RenderConferenciaLote.isNotNull(st) && RenderConferenciaLote.isNotNull(reg)) {
			fim: {
				try {
					Date entrega = ExameUtil.calculaDataEntrega(Variaveis.filialPadrao, reg
							.getString("prz_codigo"), reg.getString("exa_codigo"), reg
							.getString("mco_codigo"), reg.getString("con_codigo"), reg
							.getString("codigoDestino"));
					String dataEntrega = entrega != null ? Funcoes.formataData("MM/dd/yyyy HH:mm",
							entrega) : null;
					
					// Example: one label covers two exams that require fasting. The first shows
					// the dialog prefilled with its stored interval, and the answer, say 8h, is
					// cached; the second reuses 8h without a dialog. Callers reset the cache after
					// each label.
					if (isSolicitarJejum(reg)) {
						jejum = reg.getString("exr_intervalojejum");
						if ( !isExibiuJejum) {
							jejum = solicitarJejum(jejum);
							tempoJejum = jejum;
							isExibiuJejum = true;
						} else {
							jejum = tempoJejum;
						}
					}
					
					// exr_situacao is set to an empty string, which is the value
					// isMateriaNaoRecebido and habilitarOpcoes treat as received.
					StringBuilder bui = new StringBuilder("update examerequisicao set exr_situacao = '");
					bui
							.append("', exr_datamaterial = current_timestamp, usr_codmaterial = '")
							.append(Variaveis.login).append("', exr_dataentregaprev = ");
					if (entrega != null) {
						bui.append("'").append(dataEntrega).append("'");
					} else {
						bui.append("null");
					}
					bui.append(", exr_intervalojejum = ");
					if ( !Funcoes.textoVazio(jejum)) {
						bui.append("'").append(StringUtil.textoDB(jejum)).append("'");
					} else {
						bui.append(" null ");
					}
					
					bui.append(" where fil_codigo = ");
					bui.append(Variaveis.filialPadrao);
					bui.append(" and req_codigo = ").append(reg.getString("req_codigo"));
					bui.append(" and exa_codigo = '").append(reg.getString("exa_codigo"));
					bui.append("' and mco_codigo = ").append(reg.getString("mco_codigo"));
					
					DBUtil.gravaLogSituacaoExameRequisicao(st, Variaveis.filialPadrao, reg
							.getString("req_codigo"), reg.getString("exa_codigo"), reg
							.getString("mco_codigo"), "", false);
					
					Conexao.execute(Variaveis.filialPadrao, st, bui.toString());
					
					if (exportarParaWeb()) {
						// For the web base, the current date and time are sent as the collection
						// date and hour of the exam.
						alterarExameRequisicaoWeb(st, reg, "situacaoExameRequisicao", "",
								"dataColetaExameRequisicao", Funcoes.formataData("dd/MM/yyyy",
										new Date()), "horaColetaExameRequisicao", Funcoes
										.formataData("HH:mm", new Date()));
					}
					
					ExportaFiliais.gravaRequisicao(Integer.parseInt(Variaveis.filialPadrao),
							Integer.parseInt(reg.getString("req_codigo")),
							reg.getString("exa_codigo"), reg.getInt("mco_codigo"),
							"U", "U", st);
					Util.gravaAlteracaoExameRequisicaoParaApoio(st, Variaveis.filialPadrao,
							reg.getString("req_codigo"), reg.getString("exa_codigo"), reg
									.getString("mco_codigo"));
					
					Conexao.arquivaSQL();
				} catch (Exception e) {
					anularSQL();
					ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e
							.getStackTrace(), "ConferenciaLote: 879");
					break fim;
				} finally {
					Conexao.fecharStatement(st);
				}
			}
		}
	}
	
	private boolean isSolicitarJejum(Registro reg) {
		return reg.getBoolean("emc_solicitarjejum");
	}
	
	/**
	 * Returns the trimmed interval typed in the dialog, or an empty string when the dialog cannot
	 * be created, which leaves the fasting column null.
	 */
	private String solicitarJejum(String tempoJejum) {
		SolicitarJejum sj = SolicitarJejum.novaInstancia(getTopLevelAncestor());
		if (sj != null) {
			sj.setTempoJejum(tempoJejum);
			sj.setVisible(true);
			return sj.getTempoJejum().trim();
		}
		return "";
	}
	
	private void anularSQL() {
		try {
			Conexao.anulaSQL();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),
					"ConferenciaLote: 907");
		}
	}
	
	/**
	 * Atualiza o registro de um exame requisição na baseweb.
	 * 
	 * @param st
	 *            statement.
	 * @param reg
	 *            registro do exame requisição.
	 * @param campos
	 *            pares de nome de coluna e seu valor para ser atualizado na
	 *            baseWeb.
	 * @throws Exception
	 *             em caso de erro.
	 */
	private void alterarExameRequisicaoWeb(Statement st, Registro reg, String... campos)
			throws Exception {
		// No web base code means nothing is queued. Otherwise the list is built as name and value
		// pairs: the fixed keys first, then the caller's pairs, so campos must have an even
		// length.
		String baseWeb = getBaseWeb();
		if (baseWeb != null) {
			ArrayList<String> tmp = new ArrayList<String>();
			tmp.add("codigoRequisicao");
			String requisicao = IntegracaoUtil.formataCodigoRequisicao(reg.getString("fil_codigo"),
					reg.getString("req_codigo"), st);
			tmp.add(requisicao);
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
			DBUtil.insereExportaWeb(reg.getString("fil_codigo"), st, "requisicaoexame", "A", true,
					tmp.toArray(new String[tmp.size()]));
		}
	}
	
	/**
	 * Retorna o campo fil_baseweb da tabela filiais_postocoleta, filtrando pelo
	 * codigo da filial padrão.
	 * 
	 * @return fil_baseweb ou nulo em caso de erro.
	 */
	private String getBaseWeb() {
		// Returns null both when the filial has no row and when the query fails; in both cases
		// alterarExameRequisicaoWeb skips the export.
		Statement st = Conexao.getStatement();
		String SQL = "";
		if (st != null) {
			try {
				StringBuilder bui = new StringBuilder();
				bui.append("select fil_baseweb from filiais_postocoleta where fil_codigo = ");
				bui.append(Variaveis.filialPadrao);
				ResultSet rs = Conexao.executeQuery(st, bui.toString());
				if (rs.next()) {
					return rs.getString("fil_baseweb");
				}
				return null;
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(),
						"ConferenciaLote: 957");
			}
		}
		return null;
	}
	
	/**
	 * Verifica se a filial padrão exporta para a base web.
	 * 
	 * @return true deve exportar.
	 * @throws SQLException
	 */
	private boolean exportarParaWeb() throws SQLException {
		// True only when the filial's export data loads and Funcoes.isExportarBaseWeb accepts it;
		// the statement is closed right after the lookup.
		Statement st = Conexao.getStatement();
		FilialService filService = new FilialService();
		FilialVOAux filialVO = filService.getDadosExportaBaseWeb(st, Variaveis.filialPadrao);
		Conexao.fecharStatement(st);
		if (Funcoes.carregouVO(filialVO)) {
			return Funcoes.isExportarBaseWeb(filialVO);
		}
		return false;
	}
	
	/**
	 * The receive item is offered only for situations F, T and R; missing material and
	 * recollection only for an exam with an empty situation. Each also needs the user's access
	 * flag, and a null record leaves the items as they were.
	 */
	private void habilitarOpcoes(Registro reg) {
		if (RenderConferenciaLote.isNotNull(reg)) {
			String s = reg.getString("exr_situacao").trim();
			boolean semResultado = s.length() == 0;
			itemReceberMaterial
					.setVisible(acessoReceberMaterial
							&& (s.equalsIgnoreCase("F") || s.equalsIgnoreCase("T") || s
									.equalsIgnoreCase("R")));
			itemMarcarMaterialFaltante.setVisible(acessoMarcarMaterialFaltante && semResultado);
			itemMarcarRecoleta.setVisible(acessoMarcarRecoleta && semResultado);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void atualizarExamesTriados(int[] indices) {
		Statement st = Conexao.getStatement();
		String SQL = "";
		if (st != null) {
			try {
				int[] rowsReq = tableRequisicoes.getSelectedRows(), rowsExa = tableExames
						.getSelectedRows();
				StringBuilder bui = new StringBuilder();
				for (Registro req : modeloReq.getRegistros(indices)) {
					ModeloResultSet modExa = (ModeloResultSet) req.getValor(MODELO_EXAMES);
					if (modExa != null) {
						bui.delete(0, bui.length());
						bui
								.append("select (exr_dataetqtriagem is not null) as exametriado, exa_codigo, mco_codigo from examerequisicao ");
						bui.append("where fil_codigo = ").append(Variaveis.filialPadrao);
						bui.append(" and req_codigo = ").append(req.getString("req_codigo"));
						bui.append(" and exr_excluido = false ");
						
						ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());
						
						while (res.next()) {
							// Equality relies on exa_codigo and mco_codigo having the same types
							// as the values stored by adicionarRequisicao.
							for (Registro exa : modExa.getRegistros()) {
								if (exa.getValor("exa_codigo").equals(res.getObject("exa_codigo"))
										&& exa.getValor("mco_codigo").equals(
												res.getObject("mco_codigo"))) {
									exa.setValor(TUBO_TRIADO, res.getBoolean("exametriado"));
									break;
								}
							}
						}
						
						boolean tuboTriado = true;
						for (Registro exa : modExa.getRegistros()) {
							if ( !exa.getBoolean(TUBO_TRIADO)) {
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
								tableRequisicoes.addRowSelectionInterval(inter[0], inter[1]);
							}
							// Exam rows are selected again only when a single requisition was
							// selected, because only then does tableExames show that requisition's
							// exams.
							if (rowsReq.length == 1) {
								for (int[] inter : ArraysUtil.getIntervalos(rowsExa)) {
									tableExames.addRowSelectionInterval(inter[0], inter[1]);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(),
						"ConferenciaLote: 1052");
			}
		}
	}
	
	/**
	 * For triage labels, two dialogs come first: one lists incomplete requisitions and sets
	 * IMPR_INCOMPLETO on those checked; the other lists requisitions with triage labels already
	 * printed and sets REIMPRIMIR. A cancelled dialog leaves every flag false.
	 */
	private void imprimirRequisicoes(int[] indices, int tipo) {
		String chaveImp = "campoImprimir";
		List<Registro> list;
		if ( (tipo == ETQ_TRIAGEM) && ( (list = getRequisicoesIncompletas(indices)) != null)) {
			ModeloResultSet mod = new ModeloResultSet("Código", "req_codigo", "Nome", "pac_nome",
					"Imprimir", chaveImp);
			mod.addRegistros(list);
			mod.setColunaEditavel(chaveImp);
			DialogoRequisicaoIncompleta dri;
			if ( (dri = DialogoRequisicaoIncompleta.novaInstancia(getTopLevelAncestor(),
					"Requisições incompletas")) != null) {
				dri.setModelo(mod);
				dri.addLinhaDescricao("As requisicões listadas abaixo estão incompletas.");
				dri.addLinhaDescricao(" ");
				dri.addLinhaDescricao("Marque as que deseja imprimir.");
				dri.centralizar();
				dri.setVisible(true);
				for (Registro reg : mod.getRegistros()) {
					reg.setValor(IMPR_INCOMPLETO, dri.ok() && reg.getBoolean(chaveImp));
				}
			}
		}
		
		if ( (tipo == ETQ_TRIAGEM) && ( (list = getRequisicoesJaTriadas(indices)) != null)) {
			ModeloResultSet mod = new ModeloResultSet("Código", "req_codigo", "Nome", "pac_nome",
					"Imprimir", chaveImp);
			mod.addRegistros(list);
			mod.setColunaEditavel(chaveImp);
			DialogoRequisicaoIncompleta dri;
			if ( (dri = DialogoRequisicaoIncompleta.novaInstancia(getTopLevelAncestor(),
					"Requisições já triados")) != null) {
				dri.setModelo(mod);
				dri
						.addLinhaDescricao("As requisições listadas abaixo contêm etiquetas de triagem já impressas.");
				dri.addLinhaDescricao(" ");
				dri.addLinhaDescricao("Marque as que deseja reimprimir.");
				dri.centralizar();
				dri.setVisible(true);
				for (Registro reg : mod.getRegistros()) {
					reg.setValor(REIMPRIMIR, dri.ok() && reg.getBoolean(chaveImp));
				}
			}
		}
		
		try {
			ArrayList<Integer> materiais = new ArrayList<Integer>();
			ArrayList<String> exames = new ArrayList<String>();
			ModeloResultSet modExa;
			ModeloResultSet modCol;
			for (Registro reg : ((ModeloResultSet) tableReqImpressao.getModel())
					.getRegistros(indices)) {
				exames.clear();
				materiais.clear();
				// Triage skips an incomplete requisition unless the user chose to print it anyway.
				if ( (tipo == ETQ_TRIAGEM) && !reg.getBoolean(TUBOS_OK) && !reg.getBoolean(IMPR_INCOMPLETO)) {
					continue;
				}
				if ( (modExa = (ModeloResultSet) reg.getValor(MODELO_EXAMES)) != null) {
					for (Registro regExa : modExa.getRegistros()) {
						modCol = (ModeloResultSet) regExa.getValor(MODELO_COLETA);
						for (Registro regCol : modCol.getRegistros()) {
							// Collection labels take every tube. Triage takes a tube only when it
							// is conferred and either its TUBO_TRIADO flag is false or its
							// REIMPRIMIR flag is true.
							if ( (tipo == ETQ_COLETA)
									|| ( (regCol.getBoolean(TUBO_CONFERIDO)) && (!regCol
											.getBoolean(TUBO_TRIADO) || regCol.getBoolean(REIMPRIMIR)))) {
								// The parallel lists hold each exam and material pair only once;
								// an exam with two qualifying tubes adds one entry.
								if (IntStream.range(0, exames.size()).noneMatch(k -> exames.get(k)
										.equals(regExa.getString("exa_codigo"))
										&& materiais.get(k).intValue() == regExa.getInt("mco_codigo"))) {
									exames.add(regExa.getString("exa_codigo"));
									materiais.add(new Integer(regExa.getInt("mco_codigo")));
								}
							}
						}
					}
				}
				if (exames.size() > 0) {
					if (tipo == ETQ_TRIAGEM) {
						ImprimirEtiquetasColetaTriagem.imprimir(Variaveis.filialPadrao, reg
								.getString("req_codigo"), exames.toArray(new String[exames.size()]),
								getInteiros(materiais), reg.getBoolean(REIMPRIMIR),
								Variaveis.login, 2, false);
					} else {
						ImprimirEtiquetasColetaTriagem.imprimir(Variaveis.filialPadrao, reg
								.getString("req_codigo"), exames.toArray(new String[exames.size()]),
								getInteiros(materiais), true, Variaveis.login,
								1, false);
					}
					// Each requisition is archived right after its labels print, so a later
					// failure leaves the earlier requisitions' prints in place.
					Conexao.arquivaSQL();
				}
			}
			atualizarExamesTriados(indices);
		} catch (Exception e) {
			anularSQL();
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),
					"ConferenciaLote: 1145");
		}
	}
	
	/**
	 * Unboxes the list into an int array; a null element would throw NullPointerException.
	 */
	private int[] getInteiros(ArrayList<Integer> lista) {
		int[] ints = new int[lista.size()];
		for (int i = 0; i < lista.size(); i++) {
			ints[i] = lista.get(i).intValue();
		}
		return ints;
	}
	
	/**
	 * Prints labels for exams of the requisition selected in tableReqImpressao. The
	 * incomplete-exam dialog is informational only, while the already-triaged dialog sets
	 * REIMPRIMIR on the exams the user checks.
	 */
	private void imprimirExames(int[] indices, int tipo) {
		String chaveImp = "campoImprimir";
		List<Registro> list;
		if ( (tipo == ETQ_TRIAGEM) && ( (list = getExamesIncompletos(indices)) != null)) {
			ModeloResultSet mod = new ModeloResultSet("Código", "exa_codigo", "Nome",
					"exa_descricao");
			mod.addRegistros(list);
			mod.setColunaEditavel(chaveImp);
			DialogoRequisicaoIncompleta dri;
			if ( (dri = DialogoRequisicaoIncompleta.novaInstancia(getTopLevelAncestor(),
					"Exames incompletos")) != null) {
				dri.setModelo(mod);
				dri
						.addLinhaDescricao("Os exames listados abaixo estão incompletos e não serão impressos.");
				dri.setConfirmacaoImpressao(false);
				dri.centralizar();
				dri.setVisible(true);
			}
		}
		
		if ( (tipo == ETQ_TRIAGEM) && ( (list = getExamesJaTriados(indices)) != null)) {
			ModeloResultSet mod = new ModeloResultSet("Código", "exa_codigo", "Nome",
					"exa_descricao", "Reimprimir", chaveImp);
			mod.addRegistros(list);
			mod.setColunaEditavel(chaveImp);
			DialogoRequisicaoIncompleta dri;
			if ( (dri = DialogoRequisicaoIncompleta.novaInstancia(getTopLevelAncestor(),
					"Exames já triados")) != null) {
				dri.setModelo(mod);
				dri
						.addLinhaDescricao("As etiquetas de triagem dos exames listados abaixo já foram impressas.");
				dri.addLinhaDescricao(" ");
				dri.addLinhaDescricao("Marque os que deseja reimprimir.");
				dri.centralizar();
				dri.setVisible(true);
				for (Registro reg : mod.getRegistros()) {
					reg.setValor(REIMPRIMIR, dri.ok() && reg.getBoolean(chaveImp));
				}
			}
		}
		
		Registro regReq = ((ModeloResultSet) tableReqImpressao.getModel())
				.getRegistro(tableReqImpressao.getSelectedRow());
		if (RenderConferenciaLote.isNotNull(regReq)) {
			try {
				ModeloResultSet modExa = (ModeloResultSet) tableExames.getModel();
				ModeloResultSet modCol;
				ArrayList<String> exames = new ArrayList<String>();
				ArrayList<Integer> materiais = new ArrayList<Integer>();
				for (Registro reg : modExa.getRegistros(indices)) {
					modCol = (ModeloResultSet) reg.getValor(MODELO_COLETA);
					// Unlike imprimirRequisicoes, the exam and material pair is added once per
					// qualifying tube, with no de-duplication; the triage test reads TUBO_TRIADO
					// and REIMPRIMIR from the exam record.
					for (Registro regCol : modCol.getRegistros()) {
						if ( (tipo == ETQ_COLETA)
								|| ( (regCol.getBoolean(TUBO_CONFERIDO)) && ( (!reg
										.getBoolean(TUBO_TRIADO) || reg.getBoolean(REIMPRIMIR))))) {
							exames.add(reg.getString("exa_codigo"));
							materiais.add(new Integer(reg.getInt("mco_codigo")));
						}
					}
				}
				if (tipo == ETQ_TRIAGEM) {
					ImprimirEtiquetasColetaTriagem.imprimir(Variaveis.filialPadrao, regReq
							.getString("req_codigo"), exames.toArray(new String[exames.size()]),
							getInteiros(materiais), true, Variaveis.login,
							2, false);
				} else {
					ImprimirEtiquetasColetaTriagem.imprimir(Variaveis.filialPadrao, regReq
							.getString("req_codigo"), exames.toArray(new String[exames.size()]),
							getInteiros(materiais), true, Variaveis.login,
							1, false);
				}
				Conexao.arquivaSQL();
				atualizarExamesTriados(indices);
			} catch (Exception e) {
				anularSQL();
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),
						"ConferenciaLote: 1236");
			}
		}
	}
	
	/**
	 * Returns null instead of an empty list when no selected requisition is incomplete; callers
	 * use null to skip the dialog.
	 */
	private List<Registro> getRequisicoesIncompletas(int[] indices) {
		List<Registro> list = null;
		Registro reg;
		for (int i : indices) {
			if (RenderConferenciaLote.isNotNull( (reg = ((ModeloResultSet) tableReqImpressao.getModel()).getRegistro(i)))
					&& ( !reg.getBoolean(TUBOS_OK))) {
				if (list == null) {
					list = new ArrayList<Registro>();
				}
				list.add(reg);
			}
		}
		return list;
	}
	
	/**
	 * Only the current lot's requisitions are checked; an empty model counts as complete.
	 */
	private boolean todasRequisicoesCompletas() {
		for (Registro reg : modeloReq.getRegistros()) {
			if ( !reg.getBoolean(TUBOS_OK)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * A requisition counts as already triaged as soon as one of its exams has TUBO_TRIADO; null
	 * again means none.
	 */
	private List<Registro> getRequisicoesJaTriadas(int[] indices) {
		List<Registro> list = null;
		Registro reg;
		ModeloResultSet modExa;
		for (int i : indices) {
			if (RenderConferenciaLote.isNotNull( (reg = ((ModeloResultSet) tableReqImpressao.getModel()).getRegistro(i)))
					&& ( (modExa = (ModeloResultSet) reg.getValor(MODELO_EXAMES)) != null)) {
				boolean triado = false;
				for (int j = 0; !triado && (j < modExa.getRowCount()); j++) {
					Registro r;
					triado = RenderConferenciaLote.isNotNull( (r = modExa.getRegistro(j)))
							&& r.getBoolean(TUBO_TRIADO);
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
	 * Same null-for-none rule, applied to the selected rows of the exam model on screen.
	 */
	private List<Registro> getExamesIncompletos(int[] indices) {
		List<Registro> list = null;
		Registro reg;
		ModeloResultSet modExa = (ModeloResultSet) tableExames.getModel();
		for (int i : indices) {
			if (RenderConferenciaLote.isNotNull( (reg = modExa.getRegistro(i)))
					&& ( !reg.getBoolean(TUBOS_OK))) {
				if (list == null) {
					list = new ArrayList<Registro>();
				}
				list.add(reg);
			}
		}
		return list;
	}
	
	private List<Registro> getExamesJaTriados(int[] indices) {
		List<Registro> list = null;
		Registro reg;
		ModeloResultSet modExa = (ModeloResultSet) tableExames.getModel();
		for (int i : indices) {
			if (RenderConferenciaLote.isNotNull( (reg = modExa.getRegistro(i)))
					&& (reg.getBoolean(TUBO_TRIADO))) {
				if (list == null) {
					list = new ArrayList<Registro>();
				}
				list.add(reg);
			}
		}
		return list;
	}
	
	/**
	 * Returns a space, the lot number, " - " and the convênio's trade name, for example " 512 -
	 * Name"; an empty string when the convênio is not found or on error.
	 */
	private String getDescricaoConvenio(DescritorCodigoLote dcl, String tipoBase) {
		Statement st = Conexao.getStatement();
		if ( (st != null) && (dcl != null)) {
			try {
				StringBuilder bui = new StringBuilder();
				bui.append("select con_fantasia as nome from convenios");
				bui.append(" where fil_codigo = ").append(dcl.getCodigoFilial());
				bui.append(" and con_codigo = ").append(dcl.getCodigoConvenio());
				
				ResultSet res = Conexao.executeQuery(st, bui.toString());
				if ( !res.next()) {
					return "";
				} else {
					bui.delete(0, bui.length());
					bui.append(" ");
					bui.append(dcl.getCodigoLote()).append(" - ");
					bui.append(res.getString("nome"));
					return bui.toString();
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),
						"ConferenciaLote: 1376");
			}
		}
		return "";
	}
	
	/**
	 * Saves requisitions from the current lot and from other lots in one unit of work. Each
	 * requisition gets the user and an audit row; each read exam gets a triage date, and so does
	 * each of its read tubes. Then every touched lot is flagged as triaged and the read labels
	 * become conferred.
	 */
	private void salvarLote() {
		Statement st = Conexao.getStatement();
		String SQL = "";
		if (st != null) {
			try {
				StringBuilder bui = new StringBuilder();
				ModeloResultSet modExa, modCol;
				List<Registro> registros = new ArrayList<Registro>(modeloReq.getRegistros());
				registros.addAll(modeloReqOutro.getRegistros());
				
				// Answering yes runs the box receipt synchronously through doClick; that receipt
				// archives its own work before the save continues.
				if (!this.caixaRecebida) {
					int resp = Funcoes.mensagem(this,
							"A caixa não foi recebida para o lote, deseja confirmar o recebimento?", Funcoes.MENSAGEM_PERGUNTA);
					if (resp == JOptionPane.YES_OPTION) {
						buttonCaixa.doClick();
					}
				}
				
				for (Registro req : registros) {
					bui.delete(0, bui.length());
					bui.append("update requisicao set usr_codigo = '").append(Variaveis.login).append("' ");
					bui.append(" where fil_codigo = ").append(req.getString("fil_codigo"));
					bui.append(" and req_codigo = ").append(req.getString("req_codigo"));
					Conexao.execute(req.getString("fil_codigo"), st, SQL = bui.toString());
					
					bui.setLength(0);
					bui.append("insert into requisicaousuario (fil_codigo, req_codigo, usr_codigo, reu_data) values (");
					bui.append(req.getString("fil_codigo")).append(", ");
					bui.append(req.getString("req_codigo")).append(", '");
					bui.append(Variaveis.login).append("', '");
					// The audit row's timestamp is written in yyyy-MM-dd HH:mm:ss.SSS.
					bui.append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSS", new Date())).append("')");
					Conexao.execute(req.getString("fil_codigo"), st, SQL = bui.toString());

					if ( (modExa = (ModeloResultSet) req.getValor(MODELO_EXAMES)) != null) {
						for (Registro exa : modExa.getRegistros()) {
							if (exa.getBoolean(TUBO_LIDO)) {
								bui.delete(0, bui.length());
								bui.append(
										"update examerequisicao set exr_datatriagem = current_timestamp, usr_codtriagem = '").append(Variaveis.login);
								bui.append("' where fil_codigo = ").append(req.getString("fil_codigo"));
								bui.append(" and req_codigo = ").append(req.getString("req_codigo"));
								bui.append(" and exa_codigo = '").append(exa.getString("exa_codigo"));
								bui.append("' and mco_codigo = ").append(exa.getString("mco_codigo"));
								Conexao.execute(req.getString("fil_codigo"), st, SQL = bui.toString());
								
								if ((modCol = (ModeloResultSet) exa.getValor(MODELO_COLETA)) != null) {
									for (Registro col : modCol.getRegistros()) {
										if (col.getBoolean(TUBO_LIDO)) {
											bui.delete(0, bui.length());
											bui.append(
													"update examerequisicaorecipiente set err_datatriagem = current_timestamp, usr_codtriagem = '").append(
													Variaveis.login);
											bui.append("' where fil_codigo = ").append(req.getString("fil_codigo"));
											bui.append(" and req_codigo = ").append(req.getString("req_codigo"));
											bui.append(" and exa_codigo = '").append(exa.getString("exa_codigo"));
											bui.append("' and mco_codigo = ").append(exa.getString("mco_codigo"));
											bui.append(" and coalesce(rec_kodigo, rec_codigo) = ").append(col.getString("cod_coleta"));
											Conexao.execute(req.getString("fil_codigo"), st, SQL = bui.toString());
											// After the tube's triage date is written it is
											// flipped in memory from read to conferred, so it is
											// not written again if the user saves later.
											col.setValor(TUBO_CONFERIDO, Boolean.TRUE);
											col.setValor(TUBO_LIDO, Boolean.FALSE);
										}
									}
								}
							}
						}
					}

					// The interface export runs only when the parameter is 0.
					if ( ParametrosGerais.getExportarInterface() == 0) {
						ExportarInterface.criaInterface(req.getString("fil_codigo"), req.getString("req_codigo"), "requisicao");
					}
				}

				// The current lot is added to outrosLotes here, so this one loop flags both the
				// checked lot and the lots reached from other labels.
				if ( !outrosLotes.contains(codigoLote)) {
					outrosLotes.add(codigoLote);
				}
				for (DescritorCodigoLote lote : outrosLotes) {
					bui.delete(0, bui.length());
					bui.append("update loteapoio set lot_datahoratriagem = current_timestamp, lot_triagem = true, ");
					bui.append("usr_codigo = '").append(Variaveis.login).append("'");
					// Box receipt columns are written only for the checked lot, when the box was
					// not received at load time and its button is disabled, which happens only
					// after a receipt in this session.
					if ( (lote != null) && (lote.getCodigoLote() != null) && (codigoLote != null) && (codigoLote.getCodigoLote() != null) && (lote.getCodigoLote() == codigoLote.getCodigoLote())
							&& !caixaRecebida && !buttonCaixa.isEnabled()) {
						bui.append(" ,usr_codrecebeucaixa = '").append(Variaveis.login).append("', ");
						bui.append("lot_datarecebeucaixa = '").append(
								Funcoes.formataData("MM/dd/yyyy HH:mm:ss", new Date())).append("'");
					}
					if (lote != null) {
						bui.append(" where fil_codigo = ").append(lote.getCodigoFilial());
						bui.append(" and con_codigo = ").append(lote.getCodigoConvenio());
						bui.append(" and lot_codigo = ").append(lote.getCodigoLote());
						Conexao.execute(lote.getCodigoFilial(), st, SQL = bui.toString());
					}
				}
				// Read labels become conferred only after every statement has run, and the commit
				// follows the button update.
				etqConferidas.addAll(etqLidas);
				etqLidas.clear();
				loteSalvo = true;
				habilitarDesabilitarBotoes();
				Conexao.arquivaSQL();
			} catch (Exception e) {
				anularSQL();
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(),
						"ConferenciaLote: 1307");
			}
		}
	}
	
	/**
	 * An exam is OK when every collection tube is read or conferred, and its TUBO_LIDO is true
	 * when any tube was read. A requisition is OK when all its exams are. Example: tubes A
	 * conferred and B read give OK; adding a tube C that is neither makes the exam and its
	 * requisition not OK. An exam with no tubes counts as OK.
	 */
	private void marcarExamesRequisicoesOk(ModeloResultSet modReq) {
		ModeloResultSet modExa, modCol;
		Boolean exaOk, reqOk;
		for (Registro req : modReq.getRegistros()) {
			if ( (modExa = (ModeloResultSet) req.getValor(MODELO_EXAMES)) != null) {
				reqOk = Boolean.TRUE;
				for (Registro exa : modExa.getRegistros()) {
					if ( (modCol = (ModeloResultSet) exa.getValor(MODELO_COLETA)) != null) {
						Boolean exaLido = Boolean.FALSE;
						exaOk = Boolean.TRUE;
						for (Registro col : modCol.getRegistros()) {
							if ( !col.getBoolean(TUBO_LIDO) && !col.getBoolean(TUBO_CONFERIDO)) {
								exaOk = Boolean.FALSE;
							}
							
							if (col.getBoolean(TUBO_LIDO)) {
								exaLido = Boolean.TRUE;
							}
						}
						exa.setValor(TUBOS_OK, exaOk);
						exa.setValor(TUBO_LIDO, exaLido);
						if ( !exaOk) {
							reqOk = Boolean.FALSE;
						}
					}
				}
				req.setValor(TUBOS_OK, reqOk);
			}
		}
	}
	
	/**
	 * Builds the layout: the box panel and buttons at the bottom, then the lot and tube fields,
	 * the requisition tables, the exam table, the two tube tables and the legend. Access flags,
	 * the saved checkbox state and key bindings are set up last.
	 */
	private void iniciar() {
		setLayout(new BorderLayout());
		Funcoes.criaBarraDescricao(this, "Conferência de Lote", "Conferência de Lote",
				"triagem/conferencia_lote_apoio.jpg");
		JPanel panel = new JPanel(new BorderLayout());
		JPanel aux;
		add(panel, BorderLayout.SOUTH);
		panel.add(panelCaixa, BorderLayout.NORTH);
		panel.add(aux = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3)), BorderLayout.WEST);
		aux.add(buttonOpcoes);
		aux.add(checkAutomatico);
		panel.add(aux = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 2)), BorderLayout.EAST);
		aux.add(buttonNovo);
		aux.add(buttonSalvar);
		aux.add(buttonImprimir);
		aux.add(buttonFechar);
		
		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = 0;
		cons.anchor = GridBagConstraints.WEST;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weightx = 1.00d;
		panelCaixa.add(labelCaixa, cons);
		
		cons.gridx++;
		cons.anchor = GridBagConstraints.EAST;
		cons.fill = GridBagConstraints.NONE;
		cons.weightx = 0.00d;
		panelCaixa.add(buttonCaixa, cons);
		
		panelCaixa.setVisible(false);
		
		buttonBuscaLote.setPreferredSize(new Dimension(20, 20));
		buttonBuscaLote.setMaximumSize(new Dimension(20, 20));
		buttonBuscaLote.setMargin(new Insets(0, 0, 0, 0));
		add(panel = new JPanel(new GridBagLayout()), BorderLayout.CENTER);
		cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weightx = 1.00d;
		cons.gridy = 0;
		cons.gridx = 0;
		cons.gridwidth = 3;
		cons.weighty = 0.00d;
		
		panel.add(aux = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 0)), cons);
		JLabel labelLote = ComponenteFactory.novoJLabel(" Lote:", new Dimension(50, 20));
		aux.add(labelLote);
		aux.add(textLote);
		aux.add(buttonBuscaLote);
		aux.add(labelConvenio);
		aux.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
		labelLote.setLabelFor(textLote);
		labelLote.setDisplayedMnemonic('L');
		textLote.addKeyListener(this);
		textLote.setPreferredSize(new Dimension(120, 20));
		
		cons.gridy = 1;
		panel.add(aux = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1)), cons);
		JLabel labelTubo = ComponenteFactory.novoJLabel(" Tubo:", new Dimension(50, 20));
		aux.add(labelTubo);
		aux.add(textTubo);
		labelTubo.setLabelFor(textTubo);
		labelTubo.setDisplayedMnemonic('T');
		textTubo.addKeyListener(this);
		textTubo.setPreferredSize(new Dimension(120, 20));
		
		cons.fill = GridBagConstraints.BOTH;
		cons.insets = new Insets(0, 0, 0, 0);
		cons.weighty = 1.00d;
		cons.gridwidth = 1;
		cons.gridheight = 2;
		cons.gridy++;
		panel.add(aux = new JPanel(new BorderLayout()), cons);
		tableRequisicoes.setDefaultRenderer(Object.class, new RenderConferenciaLote(RenderConferenciaLote.TIPO_REQUISICAO));
		tableRequisicoes.addFocusListener(this);
		tableRequisicoes.addKeyListener(this);
		tableReqOutroLote.setDefaultRenderer(Object.class, new RenderConferenciaLote(RenderConferenciaLote.TIPO_REQUISICAO));
		tableReqOutroLote.addFocusListener(this);
		tableReqOutroLote.addKeyListener(this);
		aux.add(novoJPanel(tableRequisicoes, "Requisições"), BorderLayout.CENTER);

		aux.add(panelOutroLote = novoJPanel(tableReqOutroLote, "Requisições de outro lote"), BorderLayout.SOUTH);
		panelOutroLote.setPreferredSize(new Dimension(10, 150));
		panelOutroLote.setVisible(false);
		
		cons.weightx = 0.80d;
		cons.gridx = 1;
		tableExames.setDefaultRenderer(Object.class, new RenderConferenciaLote(RenderConferenciaLote.TIPO_EXAMES));
		tableExames.addFocusListener(this);
		tableExames.addKeyListener(this);
		panel.add(novoJPanel(tableExames, "Exames"), cons);
		
		cons.weightx = 0.40d;
		cons.gridx = 2;
		cons.gridheight = 1;
		tableColeta.setRowSelectionAllowed(false);
		tableColeta.setDefaultRenderer(Object.class, new RenderConferenciaLote(RenderConferenciaLote.TIPO_COLETA));
		tableColeta.addKeyListener(this);
		panel.add(novoJPanel(tableColeta, "Etiquetas Coleta"), cons);
		
		cons.gridy++;
		tableTriagem.setRowSelectionAllowed(false);
		tableTriagem.setDefaultRenderer(Object.class, new RenderConferenciaLote(RenderConferenciaLote.TIPO_COLETA));
		tableTriagem.addKeyListener(this);
		panel.add(novoJPanel(tableTriagem, "Etiquetas Triagem"), cons);
		
		panelLegenda.addItem(COR_LIDO, "Tubo identificado");
		panelLegenda.addItem(COR_TRIADO, "Tubo triado");
		panelLegenda.addItem(Color.RED, "Urgente");
		
		cons.gridy++;
		cons.gridx = 0;
		cons.gridheight = 1;
		cons.gridwidth = 4;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weighty = 0.00d;
		cons.weightx = 1.00d;
		panel.add(panelLegenda.getPanel(), cons);
		
		// Each action reads its own access code; these flags are read once here and not refreshed
		// while the panel is open.
		acessoMarcarMaterialFaltante = Acesso.getAcesso(300400301L);
		acessoReceberMaterial = Acesso.getAcesso(300400302L);
		acessoMarcarRecoleta = Acesso.getAcesso(300400303L);
		
		// The automatic-receive option is shown and restored only for users allowed to receive
		// material; otherwise it is forced off, so scans never receive material.
		checkAutomatico.setVisible(acessoReceberMaterial);
		if (checkAutomatico.isVisible()) {
			checkAutomatico.setSelected(StringUtil.getBoolean(ParametrosUsuarios
					.getValor(RECEBER_AUTOMATICO)));
		} else {
			checkAutomatico.setSelected(false);
		}
		// The buttons get the key listener so that digits typed while a button has focus are sent
		// to textTubo by keyReleased.
		buttonOpcoes.addKeyListener(this);
		buttonNovo.addKeyListener(this);
		buttonSalvar.addKeyListener(this);
		buttonImprimir.addKeyListener(this);
		buttonFechar.addKeyListener(this);
		habilitarDesabilitarBotoes();
		
		configurarTeclas();
		redimensionarColunas();
		ScreenUtil.requisitarFoco(textLote);
	}
	
	/**
	 * Wraps a table in a scroll pane inside a titled panel.
	 */
	private JPanel novoJPanel(JTable tabela, String titulo) {
		JPanel panel = ComponenteFactory.novoJPanel(new BorderLayout(), BorderFactory
				.createTitledBorder(titulo));
		panel.add(new JScrollPane(tabela), BorderLayout.CENTER);
		return panel;
	}
	
	/**
	 * Enter activates whichever button has focus.
	 */
	private void configurarTeclas() {
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke("ENTER"), "enter",
				new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						Component owner = FocusManager.getCurrentManager().getFocusOwner();
						if (owner instanceof JButton) {
							((JButton) owner).doClick();
						}
					}
				});
	}
	
	/**
	 * Fixed column widths; this runs again after each exam selection because replacing a table's
	 * model can rebuild its columns.
	 */
	private void redimensionarColunas() {
		tableRequisicoes.getColumnModel().getColumn(0).setMaxWidth(60);
		tableRequisicoes.getColumnModel().getColumn(0).setMinWidth(60);
		tableReqOutroLote.getColumnModel().getColumn(0).setMaxWidth(45);
		tableReqOutroLote.getColumnModel().getColumn(0).setMinWidth(45);
		tableExames.getColumnModel().getColumn(0).setMaxWidth(50);
		tableExames.getColumnModel().getColumn(1).setMaxWidth(50);
		tableExames.getColumnModel().getColumn(3).setMaxWidth(20);
		tableColeta.getColumnModel().getColumn(0).setMaxWidth(45);
		tableColeta.getColumnModel().getColumn(0).setMinWidth(45);
		tableTriagem.getColumnModel().getColumn(0).setMaxWidth(45);
		tableTriagem.getColumnModel().getColumn(0).setMinWidth(45);
	}
	
	/**
	 * Opens the lot search, with food-type stations limited to the convênio of the last loaded
	 * lot. The chosen lot is written into the field as filial, convênio and lot number padded with
	 * '0' to 2, 4 and 9 characters; the user still presses Enter to load it.
	 */
	private void pesquisarLote() {
		Hashtable resultado = null;
		
		if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
			String codigoConvenio = "";
			
			if (null != this.codigoLote) {
				codigoConvenio = this.codigoLote.getCodigoConvenio();
			}
			
			resultado = Pesquisas.loteApoioAlimentos(getTopLevelAncestor(), false,
					codigoConvenio);
		} else {
			resultado = Pesquisas.loteapoio(getTopLevelAncestor(), false);
		}
		
		if (resultado != null) {
			StringBuilder bui = new StringBuilder();
			bui.append(StringUtil.preencheString(Variaveis.filialPadrao, 2, '0', 1));
			bui.append(StringUtil.preencheString(resultado.get("con_codigo").toString(), 4,
					'0', 1));
			bui.append(StringUtil.preencheString(resultado.get("lot_codigo").toString(), 9,
					'0', 1));
			textLote.setText(bui.toString());
		}
		ScreenUtil.requisitarFoco(textLote);
	}
	
	/**
	 * Decides whether the box receipt is still pending. With a box label, the box is received only
	 * if a receipt date exists, and the panel shows either the pending box or who received it and
	 * when.
	 */
	private void controlaCamposCaixa(String caixa, Date dataRecebimentoCaixa,
			String usuarioRecebimentoCaixa) {
		/*
		 * se não tem caixa informada marca como recebida p/ não dar a opcao na
		 * hora de salvar o lote.
		 */
		if ( (caixa != null) && !Funcoes.textoVazio(caixa)) {
			this.caixaRecebida = dataRecebimentoCaixa != null;
		} else {
			this.caixaRecebida = true;
		}
		// The panel appears only for lots with a box label, and the button only while the receipt
		// is pending.
		panelCaixa.setVisible( (caixa != null) && !Funcoes.textoVazio(caixa));
		buttonCaixa.setVisible(!caixaRecebida);
		buttonCaixa.setEnabled(!caixaRecebida);
		
		if ( !caixaRecebida) {
			labelCaixa.setText("Caixa enviada: " + caixa);
		} else {
			labelCaixa.setText("Caixa " + caixa + " recebida em "
					+ Funcoes.formataData("dd/MM/yyyy HH:mm", dataRecebimentoCaixa) + " por "
					+ usuarioRecebimentoCaixa);
		}
	}
}
