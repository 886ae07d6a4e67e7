/*
 * Runs a Swing screen for checking a lot of requisitions: a typed or searched lot code is
 * validated against the database, and each requisition is loaded into nested ModeloResultSet
 * models (requisition, exams, collection and triage tubes) that the tables show by swapping models
 * on selection. Scanned tube labels or typed requisition numbers mark collection tubes as read,
 * may receive pending material and can pull in requisitions from other lots. The label lists, the
 * lot descriptor, the other-lot list and several flags are shared by all handlers. A lot must load
 * before scanning; Conferir writes triage timestamps, marks the touched lots triaged and commits,
 * which enables printing.
 */
package evtevex.laboratorio.triagem.apoio.conferencialote;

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
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.recepcao.util.SolicitarJejum;
import evtevex.laboratorio.recepcao.util.SolicitarMotivoRecoleta;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoLote;
import evtevex.laboratorio.triagem.apoio.DialogoExamesRequisicao;
import evtevex.laboratorio.triagem.apoio.DialogoRequisicaoIncompleta;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.SMSUtil;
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
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.EstoqueManualVO;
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

import javax.swing.AbstractAction;
import javax.swing.Action;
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
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.JOptionPane;

public class ConferenciaLote
	extends JPanel
	implements ActionListener, KeyListener, ListSelectionListener, FocusListener, TableCellRenderer
{
	/**
	 * Background for rows whose tubes are read, already conferred or complete; the renderer later
	 * compares the computed background against this exact instance to pick the thin empty border.
	 */
	public final static Color COR_LIDO	 = new Color( 180, 255, 180); //cor verde
	/**
	 * Background for rows marked triaged; it wins over COR_LIDO because the renderer tests the
	 * triaged flag first.
	 */
	public final static Color COR_TRIADO= new Color( 130, 235, 255); //azul bebe
	/**
	 * Key in the per-user parameters that stores the automatic-receive checkbox as the text of a
	 * boolean; iniciar reads it and a checkbox change writes it.
	 */
	private static final String RECEBER_AUTOMATICO = "ConferenciaLote.receberAutomatico";

	
	/**
	 * Values of referenciaImpressao: they decide whether the print menu acts on rows of a
	 * requisition table or on rows of the exam table; focusGained sets them from the table that
	 * last got focus.
	 */
	private static final int IMPR_REQ	 = 0;
	private static final int IMPR_EXA	 = 1;

	/**
	 * Label kind passed to the print methods; in the calls to ImprimirEtiquetasColetaTriagem
	 * triage becomes mode 2 and collection mode 1, and only triage runs the incomplete and
	 * already-triaged dialogs.
	 */
	private static final int ETQ_TRIAGEM= 0;
	private static final int ETQ_COLETA = 1;

	/**
	 * Keys written into requisition or exam rows by the print dialogs: IMPR_INCOMPLETO lets an
	 * incomplete requisition print anyway, REIMPRIMIR allows reprinting labels already triaged.
	 * Both values stay in the row after printing.
	 */
	private static final String IMPR_INCOMPLETO 		= "imprimirIncompleto";
	private static final String REIMPRIMIR					= "reimprimir";

	/**
	 * Flag keys kept in the Registro rows. TUBO_LIDO means scanned in this session and not saved
	 * yet, TUBO_CONFERIDO that the tube already has a triage date in the database, TUBO_TRIADO
	 * that the triage label date is set, and TUBOS_OK, computed by marcarExamesRequisicoesOk, that
	 * every tube below the row is read or conferred.
	 */
	private static final String TUBO_LIDO			 	= "tuboLido";
	private static final String TUBO_CONFERIDO	= "tuboConferido";
	private static final String TUBO_TRIADO			= "tuboTriado";
	private static final String TUBOS_OK				= "tubosOk";
	/**
	 * Keys under which a row stores its child model: a requisition row holds its exam model, and
	 * an exam row holds its collection-tube and triage-tube models.
	 */
	private static final String MODELO_EXAMES		= "modelo_exames";
	private static final String MODELO_COLETA		= "modelo_coleta";
	private static final String MODELO_TRIAGEM	= "modelo_triagem";
	/**
	 * Column aliases produced by the query in adicionarRequisicao and reused as column keys of the
	 * static collection and triage templates, so both places must keep the same spelling.
	 */
	private static final String COD_COLETA			= "cod_coleta";
	private static final String DES_COLETA			= "des_coleta";
	private static final String COD_TRIAGEM			= "cod_triagem";
	private static final String DES_TRIAGEM			= "des_triagem";

	/**
	 * bordaSimples is the empty one-pixel border for unfocused tables and for selected or read
	 * cells; bordaSelecionada marks whichever requisition or exam table has focus.
	 */
	private static Border bordaSimples					= BorderFactory.createEmptyBorder(1, 1, 1, 1);
	private static Border bordaSelecionada			= UIManager.getBorder("Table.focusCellHighlightBorder");

	/**
	 * One label renders every cell of every table that uses this panel as renderer, so each
	 * property it carries (text, colors, border, icon, alignment) has to be set again on every
	 * call or the previous cell's value shows through.
	 */
	private static final JLabel labelRenderer	= new JLabel();
	/**
	 * Empty static templates for the exam, collection and triage tables. They are shown when
	 * several rows are selected, cloned once per requisition and per exam in adicionarRequisicao,
	 * and shared by every instance of this panel because they are static.
	 */
	private static final ModeloResultSet modeloExa;
	private static final ModeloResultSet modeloCol;
	private static final ModeloResultSet modeloTri;

	/**
	 * Requisitions of the loaded lot; each row carries its nested exam model under MODELO_EXAMES.
	 */
	private ModeloResultSet modeloReq		 = new ModeloResultSet(
			"Código"		, "req_codigo"
		, "Paciente"	, "pac_nome"
	);
	/**
	 * Requisitions reached by scanning labels that belong to another lot; filled by
	 * adicionarEtiqueta and selecionarExamesRequisicao and saved together with the main model.
	 */
	private ModeloResultSet modeloReqOutro= new ModeloResultSet(
			"Código"		, "req_codigo"
		, "Paciente"	, "pac_nome"
	);

	/**
	 * Lot code field, read on Enter by keyReleased and disabled while a lot is being checked.
	 */
	private JTextField textLote					= new TTextField(20, TTextField.INTEIRO);
	/**
	 * Receives either a full tube label or a requisition number; keyReleased tells them apart by
	 * length.
	 */
	private JTextField textTubo					= new TTextField(12, TTextField.INTEIRO);

	private JLabel labelConvenio				= new JLabel();

	/**
	 * iniciar sets this panel as renderer for all five tables and registers it for focus events on
	 * the two requisition tables and the exam table, which drive the print target and the
	 * highlight border.
	 */
	private JTable tableRequisicoes			= ComponenteFactory.novoJTable(modeloReq, this, new int[0]);
	private JTable tableReqOutroLote    = ComponenteFactory.novoJTable(modeloReqOutro, this, new int[0]);
	private JTable tableExames					= ComponenteFactory.novoJTable(modeloExa, this, new int[0]);
	private JTable tableColeta					= ComponenteFactory.novoJTable(modeloCol, this, new int[0]);
	private JTable tableTriagem					= ComponenteFactory.novoJTable(modeloTri);

	private JButton buttonOpcoes			 	= ComponenteFactory.novoJButton(
    "Opções"  , 'O', this, null, null, false
	);
	private JButton buttonNovo				 	= ComponenteFactory.novoJButton(
	  "Novo"    , 'N', this, null, null
	);
	private JButton buttonSalvar				= ComponenteFactory.novoJButton(
	  "Conferir", 'C', this, null, null
	);
	private JButton buttonImprimir			= ComponenteFactory.novoJButton(
	  "Imprimir", 'I', this, null, null
	);
	private JButton buttonFechar				= ComponenteFactory.novoJButton(
	  "Fechar"  , 'F', this, null, null
	);
	/**
	 * Small search button next to the lot field; it runs pesquisarLote, which only fills the field
	 * and leaves loading to Enter.
	 */
	private JButton buttonBuscaLote = ComponenteFactory.novoJButton(this, true);

	/**
	 * When selected, scanned labels also receive the material of matched exams whose situation is
	 * T, R or F; iniciar hides it and forces it off without the receive permission.
	 */
	private JCheckBox checkAutomatico = ComponenteFactory.novoJCheckBox("Receber material automático" ,this);

	/**
	 * Second requisition table, hidden until a label or requisition from another lot is added and
	 * hidden again by limpaCampos.
	 */
	private JPanel panelOutroLote;
	/**
	 * Box area, shown only when the loaded lot has a box label; controlaCamposCaixa fills its text
	 * and button state.
	 */
	private JPanel panelCaixa				= ComponenteFactory.novoJPanel(new GridBagLayout()		, new TitledBorder("Caixa"));
	private JLabel labelCaixa	 			= new JLabel("Caixa recebida");
	private JButton buttonCaixa	 		= ComponenteFactory.novoJButton("Receber caixa", this);

	/**
	 * Print popup with two submenus: the first acts on every row of the current print target, the
	 * second on the selected rows; atualizarTextoBotaoImprimir renames both to match the focused
	 * table.
	 */
	private JPopupMenu menuImprimir			= new JPopupMenu();
	private JMenuItem subImprimirTodos	= ComponenteFactory.novoJMenu(menuImprimir, "Imprimir Todos"	, '\0');
	private JMenuItem subImprimir				= ComponenteFactory.novoJMenu(menuImprimir, ""								, '\0');
	private JMenuItem itemImprimirTodosColeta	   = ComponenteFactory.novoJMenuItem(subImprimirTodos, "Etiqueta coleta"	, this);
	private JMenuItem itemImprimirTodosTriagem   = ComponenteFactory.novoJMenuItem(subImprimirTodos, "Etiqueta triagem"	, this);
	private JMenuItem itemImprimirTodosMapa			 = ComponenteFactory.novoJMenuItem(subImprimirTodos, "Mapa"						, this);
	private JMenuItem itemImprimirColeta				 = ComponenteFactory.novoJMenuItem(subImprimir		 , "Etiqueta coleta"	, this);
	private JMenuItem itemImprimirTriagem				 = ComponenteFactory.novoJMenuItem(subImprimir			 , "Etiqueta triagem" , this);
	private JMenuItem itemImprimirMapa					 = ComponenteFactory.novoJMenuItem(subImprimir		 , "Mapa"							, this);

	/**
	 * Options popup for the selected exam; habilitarOpcoes shows each item only when the exam's
	 * situation and the user's permission allow it.
	 */
	private JPopupMenu menuOpcoes					 	 = new JPopupMenu();
	private JMenuItem itemAdicionarMensagem	 = ComponenteFactory.novoJMenuItem(menuOpcoes, "Adicionar mensagem" , this);
	private JMenuItem itemReceberMaterial	 	 = ComponenteFactory.novoJMenuItem(menuOpcoes, "Receber material" , this);
	private JMenuItem itemMarcarMaterialFaltante = ComponenteFactory.novoJMenuItem(menuOpcoes, "Marcar como material faltante" , this);
	private JMenuItem itemMarcarRecoleta	 	 	 = ComponenteFactory.novoJMenuItem(menuOpcoes, "Marcar como recoleta", this);

	/**
	 * Color legend shown under the tables with the same colors the renderer uses.
	 */
	private Legenda panelLegenda			= new Legenda(10);
	private ImageIcon imagemCongelado  = ImagemUtils.carregaImagemEvtevex("congelado.gif");

	/**
	 * Labels scanned in this session and not saved yet; Conferir is enabled only while this list
	 * has entries, and salvarLote moves its contents into etqConferidas.
	 */
	private ArrayList<DescritorCodigoEtiqueta> etqLidas		 = new ArrayList<DescritorCodigoEtiqueta>();
	/**
	 * Labels whose tube already has a triage date, collected while rows load and extended by each
	 * save; adicionarEtiqueta refuses rescans found here unless material is being received.
	 */
	private ArrayList<DescritorCodigoEtiqueta> etqConferidas = new ArrayList<DescritorCodigoEtiqueta>();

	/**
	 * Lot being checked, set by carregarLote once the code is valid; its branch code is used for
	 * typed requisition numbers and its convenio for messages and the lot search.
	 */
	private DescritorCodigoLote codigoLote;
	/**
	 * Other lots touched by scanned labels, without repeats; salvarLote adds the current lot and
	 * marks each of them as triaged.
	 */
	private ArrayList<DescritorCodigoLote> outrosLotes = new ArrayList<DescritorCodigoLote>();

	/**
	 * Current print target; focusing the exam table keeps tableReqImpressao on the last
	 * requisition table so exam printing can still find the selected requisition.
	 */
	private int referenciaImpressao	 = IMPR_REQ;
	private JTable tableReqImpressao = tableRequisicoes;

	/**
	 * Permissions read once in iniciar; they gate the options menu items and the automatic-receive
	 * checkbox.
	 */
	private boolean acessoMarcarMaterialFaltante;
	private boolean acessoReceberMaterial;
	private boolean acessoMarcarRecoleta;
	/**
	 * conferindoLote is true between a successful load and Novo and drives field and button
	 * enabling; loteSalvo is true when the lot was already triaged at load or was just saved, and
	 * printing needs it.
	 */
	private boolean conferindoLote;
	private boolean loteSalvo;
	/**
	 * Fasting interval asked once per scan: the first exam that needs it opens the dialog and the
	 * answer is reused for the other exams received by the same scan until the flag is reset.
	 */
	private boolean isExibiuJejum				= false;
	private String tempoJejum						= "";
	/**
	 * caixaRecebida is true when the lot has no box or the box already has a receipt date;
	 * etiquetaCaixaRecebida is the lot's box label that the box button parses.
	 */
	private boolean caixaRecebida				= false;
	private String etiquetaCaixaRecebida = null;

	
	
	/**
	 * Services used for lot lookups, label codes and the exam updates behind receiving material.
	 */
	private LoteFilialService loteFilialService   										 = new LoteFilialService();
	private ExameRequisicaoRecipienteService exameRequisicaoReceipienteService = new ExameRequisicaoRecipienteService();
	private ConferenciaLoteService service 														 = new ConferenciaLoteService();																										
	
	
	static {
		// Opaque so the background color chosen for each cell is actually painted.
		labelRenderer.setOpaque(true);
		
		// Column order matters: the renderer and redimensionarColunas address exam columns by
		// index, with 1 as material, 2 as description and 3 as situation.
		modeloExa = new ModeloResultSet(
				"Código", "exa_codigo"
			, "Mat."	, "mco_abreviatura"
			, "Exame"	, "exa_descricao"
			, "Sit"		, "exr_situacao"
		);
		modeloCol = new ModeloResultSet(
				"Código"	   , "cod_coleta"
			, "Descrição"  , "des_coleta"
		);
		modeloTri = new ModeloResultSet(
				"Código"	   , "cod_triagem"
			, "Descrição"  , "des_triagem"
		);
	}

	/**
	 * Builds the whole layout and reads permissions; no lot is loaded until a code is entered.
	 */
	public ConferenciaLote() {
		iniciar();
	}

	/**
	 * Access module code of this screen, returned as a fixed number.
	 */
	public static long getModuloAcesso() {
		return 300400300;
	}

	// retorna as celulas da tabela renderizadas
	public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
	{
		// Renders every cell with the shared label. Triaged rows get COR_TRIADO; otherwise the
		// collection table turns green for read or conferred tubes and any table turns green for
		// TUBOS_OK. For example an exam row with TUBOS_OK true and not triaged shows COR_LIDO, and
		// when selected that color darkened by 30. Urgent requisitions and exams are drawn in red,
		// darkened by 40 when selected. Null values show as empty text.
		value = (value == null) ? "" : value;
		labelRenderer.setText( value.toString() );
		if(table != null)
		{
			labelRenderer.setFont( table.getFont() );
			labelRenderer.setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 1, UIManager.getColor("Table.gridColor") ) );

			// Every table here uses ModeloResultSet, so the cast and the row lookup take the flags
			// straight from the row's Registro.
			ModeloResultSet mod = (ModeloResultSet) table.getModel();
			Registro reg = mod.getRegistro( row );

			Color corTmp = COR_TRIADO;
			boolean ok = isNotNull( reg) && reg.getBoolean(TUBO_TRIADO);
			if(!ok)
			{
				ok = isNotNull( reg) && (((table == tableColeta) && (reg.getBoolean(TUBO_CONFERIDO) || reg.getBoolean(TUBO_LIDO)))
						 || reg.getBoolean( TUBOS_OK ));
				corTmp = COR_LIDO;
			}

			Color fore = isSelected ? table.getSelectionForeground() : table.getForeground();

			if ( table == tableRequisicoes && reg.getBoolean( "req_urgente" ) )
				fore = isSelected ? ScreenUtil.escurecerCor( Color.RED, 40 ) : Color.RED;
			if ( table == tableExames && reg.getBoolean( "exr_urgente" ) )
				fore = isSelected ? ScreenUtil.escurecerCor( Color.RED, 40 ) : Color.RED;

			Color back = isSelected
							   ? (ok ? ScreenUtil.escurecerCor(corTmp, 30) : table.getSelectionBackground())
							   : (ok ? corTmp : table.getBackground());

			// Outside the exam table column 0 is centered and the rest left-aligned with the table
			// tooltip; in the exam table the description column is left-aligned with the table
			// tooltip, while the other columns are centered and the situation column shows the
			// readable situation text from Tipos.
			if (table != tableExames || column == 2)
			{
				labelRenderer.setToolTipText(table.getToolTipText());
				labelRenderer.setHorizontalAlignment((table != tableExames && column == 0) ? JLabel.CENTER : JLabel.LEFT);
			}
			else
			{
				if(column == 3) {
					labelRenderer.setToolTipText(Tipos.tipoSituacaoExame(value.toString()));
				}
				labelRenderer.setHorizontalAlignment(JLabel.CENTER);
			}

			// The material column shows the frozen-material icon when the exam's material is
			// flagged as frozen; the icon is cleared otherwise because the label is shared.
			if(table == tableExames && column == 1 && reg.getBoolean("emc_materialcongelado")) {
				labelRenderer.setHorizontalTextPosition(JLabel.LEADING);
				labelRenderer.setIcon(imagemCongelado);
			}
			else {
				labelRenderer.setIcon(null);
			}

			// Read cells and selected cells drop the grid border set above; the identity test
			// works because an unselected read row receives this very color instance.
			if(back == COR_LIDO || isSelected) {
				labelRenderer.setBorder( bordaSimples );
			}
			labelRenderer.setBackground( back );
			labelRenderer.setForeground( fore );
		}
		return labelRenderer;
	}

	/**
	 * Dispatches every button, menu item and the checkbox by comparing the event source; any
	 * exception not handled inside a branch is reported by the outer catch instead of reaching
	 * Swing.
	 */
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			Object o = e.getSource();
			if(o == buttonBuscaLote) {
				pesquisarLote();
			}
			else if(o == buttonFechar) {
				// Closing empties the parent container and hides the panel rather than disposing a
				// window.
				if ( getParent() != null )
						getParent().removeAll();
				setVisible( false );
			}
			else if(o == buttonNovo) {
				// Novo asks for confirmation only when some exam of the main lot is complete;
				// otherwise it clears at once and returns focus to the lot field.
				if(verificaMateriaisRecebidos()) {
					limpaCampos();
					habilitarDesabilitarBotoes();
					revalidate();
					repaint();
					ScreenUtil.requisitarFoco(textLote);					
				}
			}
			else if(o == buttonSalvar) {
				// Saving an incomplete lot needs an explicit YES; a complete lot saves without
				// asking.
				String mensagem = "O lote não está completamente conferido. Deseja marcar como conferido?";
				if(todasRequisicoesCompletas() || Funcoes.mensagem(this, mensagem, Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
					salvarLote();
				}
			}
			else if(o == buttonImprimir) {
				// Opens the popup above the button: its y is the button's y minus the menu height
				// minus one pixel, so the menu's bottom edge sits just over the button.
				menuImprimir.show( buttonImprimir.getParent(), buttonImprimir.getX(), (buttonImprimir.getY() - menuImprimir.getPreferredSize().height) - 1 );
			}
			else if(o == buttonOpcoes) {
				menuOpcoes.show( buttonOpcoes.getParent(), buttonOpcoes.getX(), (buttonOpcoes.getY() - menuOpcoes.getPreferredSize().height) - 1 );
			}
			else if(o == itemMarcarMaterialFaltante) {
				// Marks the selected exam as missing material in the database, mirrors the
				// situation and the cleared fasting interval in the row, then reselects the row
				// because refreshing the model drops the selection.
				int row = tableExames.getSelectedRow();
				ModeloResultSet mod = (ModeloResultSet)tableExames.getModel();
				Registro reg = mod.getRegistro( row );
				if(isNotNull( reg)) {
					marcarMaterialFaltante(reg);
					reg.setValor( "exr_situacao", "F" );
					reg.setValor( "exr_intervalojejum", "" );
					mod.fireTableDataChanged();
					tableExames.setRowSelectionInterval(row, row);
				}				
			}
			else if(o == itemMarcarRecoleta) {
				// marcarRecoleta changes the row's situation itself and only when the reason
				// dialog is confirmed; the reselection keeps the options menu pointing at the same
				// exam.
				int row = tableExames.getSelectedRow();
				ModeloResultSet mod = (ModeloResultSet)tableExames.getModel();
				Registro reg = mod.getRegistro( row );
				if(isNotNull( reg)) {
					marcarRecoleta(reg);
					mod.fireTableDataChanged();
					tableExames.setRowSelectionInterval(row, row);
				}
			}
			else if(o == itemReceberMaterial) {
				// Receives material for the selected exam by looking up its label code and running
				// it through adicionarEtiqueta with the receive flag, which skips the already-read
				// and already-conferred refusals. The code must have exactly the configured full
				// length, otherwise nothing is received.
				int row = tableExames.getSelectedRow();
				ModeloResultSet mod = (ModeloResultSet)tableExames.getModel();
				Registro reg = mod.getRegistro( row );

				String codigoEtiqueta = exameRequisicaoReceipienteService.retornaCodigoEtiqueta(reg.getString("fil_codigo"),reg.getString( "req_codigo"), reg.getString( "exa_codigo" ), reg.getString( "mco_codigo" ));

				int tamanhoCompleto = validaTamanhoTubo();
				if(verificaTamanhoTubo(codigoEtiqueta, tamanhoCompleto)) {
					adicionarEtiqueta(codigoEtiqueta, true);
					// Resetting the fasting flags after the scan makes the next scan ask again.
					isExibiuJejum = false;
					tempoJejum="";
					mod.fireTableDataChanged();
				}

				habilitarDesabilitarBotoes();
			}
			else if(o == itemAdicionarMensagem) {
				adicionarMensagem();
			}
			else if(o == itemImprimirTriagem || o == itemImprimirColeta) {
				// Prints labels for the selected rows of the current print target; the menu item
				// chosen decides triage or collection.
				if ( referenciaImpressao == IMPR_REQ )
					imprimirRequisicoes( tableReqImpressao.getSelectedRows(), o == itemImprimirTriagem ? ETQ_TRIAGEM : ETQ_COLETA );
				else if ( referenciaImpressao == IMPR_EXA )
					imprimirExames( tableExames.getSelectedRows(), o == itemImprimirTriagem ? ETQ_TRIAGEM : ETQ_COLETA );
			}
			else {
				if ( o == itemImprimirTodosTriagem || o == itemImprimirTodosColeta ) {
					if ( referenciaImpressao == IMPR_REQ )
						imprimirRequisicoes( ArraysUtil.getArrayIndexado( tableReqImpressao.getRowCount() ), o == itemImprimirTodosTriagem ? ETQ_TRIAGEM : ETQ_COLETA );
					else if ( referenciaImpressao == IMPR_EXA )
						imprimirExames( ArraysUtil.getArrayIndexado( tableExames.getRowCount() ), o == itemImprimirTodosTriagem ? ETQ_TRIAGEM : ETQ_COLETA );
				}
				else {
					if ( o == itemImprimirMapa ) {
						try {
							// For requisitions, one map per selected row of the main requisition
							// table; for exams, one map for the selected requisition restricted to
							// the selected exams, with their exam codes and material codes
							// gathered into parallel arrays in row order.
							if ( referenciaImpressao == IMPR_REQ ) {
								for ( int linha : tableRequisicoes.getSelectedRows() ) {
									String codigoFilial	  = modeloReq.getRegistro( linha ).getString( "fil_codigo" );
									String codigoRequisicao = modeloReq.getRegistro( linha ).getString( "req_codigo" );
									Impressao.imprimirMapa( codigoFilial, codigoRequisicao, true );
								}
							}
							else if ( referenciaImpressao == IMPR_EXA ) {
								String codigoFilial	  = modeloReq.getRegistro( tableRequisicoes.getSelectedRow() ).getString( "fil_codigo" );
								String codigoRequisicao = modeloReq.getRegistro( tableRequisicoes.getSelectedRow() ).getString( "req_codigo" );
								String[] exame = new String[0];
								int[] material = new int[0];
								for ( int linha : tableExames.getSelectedRows() ) {
									int codigoMaterial = ((ModeloResultSet) modeloReq.getRegistro( tableRequisicoes.getSelectedRow() ).getValor( "modelo_exames" ))
										.getRegistro( linha ).getInt( "mco_codigo" );
									exame = ArraysUtil.concatenar( exame, new String[]{((ModeloResultSet) modeloReq.getRegistro( tableRequisicoes.getSelectedRow() ).getValor( "modelo_exames" ))
										.getRegistro( linha ).getString( "exa_codigo" )} );
									// The material code of the row is passed through
									// ExameUtil.getDadosMaterial before it goes into the material
									// array.
									material = ArraysUtil.concatenar( material, new int[]{ExameUtil.getDadosMaterial( codigoFilial, codigoMaterial ).getCodigo()} );
								}
								Impressao.imprimirMapa( codigoFilial, codigoRequisicao, exame, material, true, false, -1 );
							}
						} catch (Exception ex) {
							Funcoes.mensagem( this, "Erro ao imprimir o mapa", Funcoes.MENSAGEM_ERRO );
						}
					}
					else if ( o == itemImprimirTodosMapa ) {
						// Printing all maps walks every requisition of the main model and reports
						// each failure without stopping; in exam mode it prints the whole map of
						// the selected requisition.
						if ( referenciaImpressao == IMPR_REQ ) {
							for ( Registro registro : modeloReq.getRegistros() ) {
								String codigoFilial	   = registro.getString( "fil_codigo" );
								String codigoRequisicao = registro.getString( "req_codigo" );
								try {
									Impressao.imprimirMapa( codigoFilial, codigoRequisicao, true );
								} catch (Exception ex) {
									Funcoes.mensagem( this, "Erro ao imprimir o mapa", Funcoes.MENSAGEM_ERRO );
								}
							}
						}
						else if ( referenciaImpressao == IMPR_EXA ) {
							String codigoFilial	= modeloReq.getRegistro( tableRequisicoes.getSelectedRow() ).getString( "fil_codigo" );
							String codigoRequisicao = modeloReq.getRegistro( tableRequisicoes.getSelectedRow() ).getString( "req_codigo" );
							try {
								Impressao.imprimirMapa( codigoFilial, codigoRequisicao, true );
							} catch (Exception ex) {
								Funcoes.mensagem( this, "Erro ao imprimir o mapa", Funcoes.MENSAGEM_ERRO );
							}
						}
					}
					else if(o == checkAutomatico) {
						// The preference is written later on the event thread with the checkbox
						// state at that moment.
						SwingUtilities.invokeLater( new Runnable() {
							public void run() {
								ParametrosUsuarios.setValor( RECEBER_AUTOMATICO, String.valueOf( checkAutomatico.isSelected() ) );
								ParametrosUsuarios.salvarParametros( true );
							}
						});
					}
					else if(o == buttonCaixa) {
						// Receiving the box: parses the lot's box label, stamps return date and
						// user, then asks whether the material is reusable. Not reusable books a
						// manual stock movement of one unit with operation N from the material's
						// cell; any other answer transfers one unit from that cell to the
						// station's default cell and reconciles the transfer. All writes commit
						// together, and a failure rolls back and leaves the button enabled.
						if(etiquetaCaixaRecebida!=null){
							MaterialIdentificadoBean matIdent = buscarDadosEtiqueta(etiquetaCaixaRecebida);
							if(matIdent != null) {
								matIdent.setDataRetorno(new Date());
								UsuarioVO usuario = new UsuarioVO();
								usuario.setCodigo(Variaveis.login);
								matIdent.setUsuarioRetorno(usuario);

								int resp = Funcoes.mensagem(this, "O material é reutilizável?", Funcoes.MENSAGEM_PERGUNTA, true);
								try {
									new MaterialIdentificadoService().gravaAutoCopiaSemCommit(matIdent, 1, Variaveis.filialPadrao, null);
									FilialVO filial = new FilialVO();
									filial.setCodigo( Integer.parseInt(Variaveis.filialPadrao));
									if(resp == JOptionPane.NO_OPTION) {
										EstoqueManualBean estoqueManual = new EstoqueManualBean();
										estoqueManual.setFilial(filial);
										estoqueManual.setDataHora( new Date());
										estoqueManual.setObservacao("Materiais inutilizados pelo recebimento de caixa - "
											+ "CONFERENCIA DE LOTE.");
										estoqueManual.setUsuario(usuario);

										EstoqueManualMaterialBean mat = new EstoqueManualMaterialBean();
										mat.setFilial(filial);
										mat.setCelula(matIdent.getCelula());
										mat.setEstoqueManual((EstoqueManualVO) estoqueManual.toVO());
										mat.setMaterial(matIdent.getMaterial());
										mat.setQuantidade(1.0d);
										mat.setTipoOperacao("N");
										ArrayList<EstoqueManualMaterialBean> listaMat = new ArrayList<EstoqueManualMaterialBean>();
										listaMat.add(mat);
										estoqueManual.setMateriais(listaMat);
										new EstoqueManualService().gravaAutoCopiaSemCommit(estoqueManual, 0, Variaveis.filialPadrao, null, null);
									}
									else {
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
										auxMat.setQuantidade(1.0d);
										ArrayList<TransfEstoqueMaterialBean> listaMat = new ArrayList<TransfEstoqueMaterialBean>();
										listaMat.add(auxMat);
										transf.setMateriais(listaMat);
										new TransfEstoqueService().gravaAutoCopiaSemCommit(transf, 0, Variaveis.filialPadrao, null);
										new TransfEstoqueService().conciliaTransferencia(transf);
									}
									Conexao.arquivaSQL();
									// Disabling the button is what salvarLote later reads to
									// record the box receipt on the lot.
									buttonCaixa.setEnabled(false);
								} catch (Exception ex) {
									try { Conexao.anulaSQL(); } catch(Exception ex2) {}
									ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
								}
							}
						}
					}
				}
			}
		} catch(Exception ex) {
			ErrorLogger.mostraMensagem( this, ex.getMessage(), ex.getStackTrace(), "ConferenciaLote: 259" );
		}
	}

	/**
	 * Returns true without asking when no exam of the main model is complete; the first complete
	 * exam found triggers one confirmation whose answer is returned. Requisitions from other lots
	 * are not examined.
	 */
	private boolean verificaMateriaisRecebidos() {
		for (int i = 0; i<modeloReq.getRowCount(); i++) {
			Registro reg = modeloReq.getRegistro(i);
			ModeloResultSet modExa = (ModeloResultSet) reg.getValor(MODELO_EXAMES);
			if(isNotNull(modExa)) {
				for (Registro exa : modExa.getRegistros()) {
					if(exa.getBoolean(TUBOS_OK)) {
						return Funcoes.mensagem(this, "As informações alteradas serão perdidas, Deseja continuar?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Resets the session: nested models and label lists are emptied, both side panels hidden and
	 * the flags cleared. codigoLote is kept, so a later lot search still filters by its convenio.
	 */
	private void limpaCampos() {
		isExibiuJejum = false;
		tempoJejum = "";
		limparModelos();
		textLote.setText("");
		labelConvenio.setText("");
		panelOutroLote.setVisible(false);
		panelCaixa.setVisible( false);
		conferindoLote = false;
		loteSalvo = false;
		caixaRecebida= false;
		outrosLotes.clear();
		buttonOpcoes.setEnabled(false);
	}

	/**
	 * A tube label counts only with exactly the configured full length; shorter numeric input is
	 * treated as a requisition number by keyReleased.
	 */
	private boolean verificaTamanhoTubo(String codigoEtiqueta, int tamanhoCompleto) {
		return codigoEtiqueta.length() == tamanhoCompleto;
	}

	/**
	 * Full label length is the sum of the configured branch, requisition and tube digit counts;
	 * with 2, 7 and 3 digits a label has 12 characters.
	 */
	private int validaTamanhoTubo() {
		return ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
	}

	/**
	 * Looks up the station's default stock cell; on error it reports and returns null, which then
	 * becomes the transfer destination.
	 */
	private CelulaEstoqueVO pegaCelulaPadraoEstacao() {
		try {
			return (CelulaEstoqueVO)new CelulaEstoqueService().getCelulaPadraoEstacao(Variaveis.filialPadrao).toVO();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
		return null;
	}

	/**
	 * Splits a box label into branch, cell and material parts by the fixed widths in
	 * MaterialIdentificadoBean and loads that record. Returns null for an empty label, a wrong
	 * length, a label already returned or a load error, warning the user in each case except the
	 * empty one.
	 */
	private MaterialIdentificadoBean buscarDadosEtiqueta(String etiqueta) {
		if(etiqueta!=null && !Funcoes.textoVazio(etiqueta)){
			int qtdeFilial 	 = MaterialIdentificadoBean.QTDE_CARAC_FILIAL;
			int qtdeCelula   = MaterialIdentificadoBean.QTDE_CARAC_CELULA;
			int qtdeMaterial = MaterialIdentificadoBean.QTDE_CARAC_MATERIAL;

			// Example: with widths 2, 3 and 6 the label must have 11 characters, and the parts are
			// characters 0 to 1, 2 to 4 and 5 to 10.
			if(etiqueta.length()==qtdeFilial+qtdeCelula+qtdeMaterial) {
				String filial	 = etiqueta.substring(0, qtdeFilial);
				String celula  = etiqueta.substring(qtdeFilial, qtdeFilial+qtdeCelula);
				String codigo	 = etiqueta.substring(qtdeFilial+qtdeCelula, qtdeFilial+qtdeCelula+qtdeMaterial);

				MaterialIdentificadoBean matBean = null;
				try {
					matBean = (MaterialIdentificadoBean) new MaterialIdentificadoService().getBean(filial, celula, codigo);
					if(matBean != null && matBean.getDataRetorno() != null) {
						Funcoes.mensagem(this, "A etiqueta já foi recebida.", Funcoes.MENSAGEM_AVISO);
						return null;
					}
					return matBean;
				} catch (ThreadDaoException e) {
					ErrorLogger.mostraMensagem(this, "Erro ao carregar dados da etiqueta. - " +e.getMessage(), e.getStackTrace());
					return null;
				}
			}
			else {
				Funcoes.mensagem(this, "Etiqueta incorreta.", Funcoes.MENSAGEM_AVISO);
				return null;
			}
		}
		return null;
	}

	/**
	 * Keyboard driver of the screen. Enter in the lot field loads the lot behind a splash message
	 * and moves focus to the tube field on success or clears the lot field on failure; F2 opens
	 * the lot search. Enter in the tube field classifies the input, and digits typed on other
	 * components start a new tube code.
	 */
	public void keyReleased( KeyEvent e )
	{
		Object o = e.getSource();
		if(o == textLote)
		{
			if(e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				SplashMensagem splash = SplashMensagem.getInstancia(this);
				try
				{
					splash.mostrar("Selecionando requisições do lote, aguarde...");
					conferindoLote = carregarLote(textLote.getText());
					if(conferindoLote) {
						habilitarDesabilitarBotoes();
					}
					else {
						textLote.setText("");
					}
				}
				finally
				{
					splash.apagar();
					// Focus moves in finally so it happens even if loading throws.
					ScreenUtil.requisitarFoco(conferindoLote ? textTubo : textLote);
				}
			}
			else if(e.getKeyCode() == KeyEvent.VK_F2) {
				pesquisarLote();
			}
		}
		else if(o == textTubo)
		{
			if(e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				// Classification of the tube input, with 7 requisition digits and a 12-character
				// label as example: 12 characters scan a label; 1 to 7 digits such as 0045 open
				// the tube dialog for requisition 45 after stripping leading zeros; 8 to 11
				// characters, more than 12, or non-digits give an error; empty input only
				// refreshes.
				String tmp = textTubo.getText();
				int tamanhoCompleto = validaTamanhoTubo();
				if(verificaTamanhoTubo(tmp, tamanhoCompleto)) {
					adicionarEtiqueta(tmp, checkAutomatico.isSelected());
					isExibiuJejum = false;
					tempoJejum="";
				}
				else if(tmp.length() <= ParametrosGerais.getDigitosTuboRequisicao() && tmp.length() > 0 && isNumero(tmp)) {
					// Typed requisition numbers are looked up in the loaded lot's branch.
					selecionarExamesRequisicao(codigoLote.getCodigoFilial(), StringUtil.removeZerosEsquerda(tmp), checkAutomatico.isSelected());
				}
				else if(tmp.length() > tamanhoCompleto
						|| (tmp.length() > ParametrosGerais.getDigitosTuboRequisicao() && tmp.length() < tamanhoCompleto)
						|| (tmp.length() > 0 && !isNumero(tmp))) {
					Funcoes.mensagem(this, "O código \""+tmp+"\" não é válido", Funcoes.MENSAGEM_ERRO);
				}
				// The field is cleared and every table repainted because scanning changes row
				// flags in place without model events; buttons are refreshed since etqLidas may
				// have grown.
				textTubo.setText("");
				tableRequisicoes.repaint();
				tableReqOutroLote.repaint();
				tableExames.repaint();
				tableColeta.repaint();
				ScreenUtil.requisitarFoco(textTubo);

				habilitarDesabilitarBotoes();
			}
		}
		else if(o == tableRequisicoes && e.getKeyCode() == KeyEvent.VK_RIGHT) {
			// Right and left arrows move focus between the requisition and exam tables.
			ScreenUtil.requisitarFoco(tableExames);
		}
		else if(o == tableExames && e.getKeyCode() == KeyEvent.VK_LEFT) {
			ScreenUtil.requisitarFoco(tableRequisicoes);
		}
		else if(conferindoLote && o != textTubo && Character.isDigit(e.getKeyChar()))
		{
			// A digit typed on another component while a lot is loaded starts a new code in the
			// tube field, unless Alt, Ctrl and Shift are all held.
			if(!(e.isAltDown() && e.isControlDown() && e.isShiftDown()))
			{
				textTubo.setText( String.valueOf(e.getKeyChar()) );
				ScreenUtil.requisitarFoco(textTubo);
			}
		}
	}

	/**
	 * Only one of the two requisition tables keeps a selection at a time. The focused table gets
	 * the highlight border and becomes the print target, and for requisition tables a synthetic
	 * selection event reloads the exam table from that table's current selection, since the other
	 * table may have been shown last.
	 */
	public void focusGained(FocusEvent e)
	{
		Object o = e.getSource();
		if(o == tableRequisicoes || o == tableReqOutroLote || o == tableExames)
		{
			if(o == tableRequisicoes || o == tableReqOutroLote) {
				(o == tableRequisicoes ? tableReqOutroLote : tableRequisicoes).clearSelection();
			}
			JTable table = (JTable)o;
			table.setBorder(bordaSelecionada);
			// marca ultima tabele pra impressao
			tableReqImpressao = o == tableExames ? tableReqImpressao : (JTable)o;
			referenciaImpressao = o == tableRequisicoes || o == tableReqOutroLote ? IMPR_REQ : IMPR_EXA;
			if(o == tableRequisicoes || o == tableReqOutroLote) {
				ListSelectionModel model = table.getSelectionModel();
				valueChanged(new ListSelectionEvent(model, model.getMinSelectionIndex(), model.getMaxSelectionIndex(), false));
			}
			atualizarTextoBotaoImprimir(table);
		}
	}

	public void focusLost(FocusEvent e)
	{
		Object o = e.getSource();
		if(o == tableRequisicoes || o == tableReqOutroLote || o == tableExames)
		{
			JTable table = (JTable)o;
			table.setBorder(bordaSimples);
		}
	}

	/**
	 * Propagates selection down the tree by swapping models. One requisition selected shows its
	 * exam model and selects the first exam, which in turn fires the exam branch; several selected
	 * show the empty templates. One exam selected shows its collection model and, when that
	 * exists, its triage model; the options menu is refreshed and column widths are reapplied
	 * after the models change.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		Object o = e.getSource();
		if(o == tableRequisicoes.getSelectionModel() || o == tableReqOutroLote.getSelectionModel())
		{
			JTable tableTemp = o == tableRequisicoes.getSelectionModel() ? tableRequisicoes : tableReqOutroLote;
			ModeloResultSet modTemp = (ModeloResultSet)tableTemp.getModel();
			ModeloResultSet mrs = null;
			Registro reg = null;
			if(tableTemp.getSelectedRowCount() > 1)
			{
				tableExames.setModel(modeloExa);
				tableColeta.setModel(modeloCol);
				tableTriagem.setModel(modeloTri);
			}
			else if((reg = modTemp.getRegistro(tableTemp.getSelectedRow())) != null)
			{
				// A requisition without an exam model leaves the exam table as it was.
				if((mrs = (ModeloResultSet)reg.getValor(MODELO_EXAMES)) != null)
				{
					tableExames.setModel(mrs);
					if(mrs.getRowCount()>0)
						tableExames.setRowSelectionInterval(0,0);
				}
			}
			atualizarTextoBotaoImprimir(tableTemp);
		}
		else if(o == tableExames.getSelectionModel())
		{
			ModeloResultSet modExa = (ModeloResultSet)tableExames.getModel();
			if(modExa != null)
			{
				ModeloResultSet mrs = null;
				Registro reg = null;
				if(tableExames.getSelectedRowCount() > 1)
				{
					tableColeta.setModel(modeloCol);
					tableTriagem.setModel(modeloTri);
				}
				else
				{
					if((reg = modExa.getRegistro(tableExames.getSelectedRow())) != null)
					{
						if((mrs = (ModeloResultSet)reg.getValor(MODELO_COLETA)) != null)
						{
							tableColeta.setModel(mrs);
							if(isNotNull( reg ) && (mrs = (ModeloResultSet)reg.getValor(MODELO_TRIAGEM)) != null)
							{
								tableTriagem.setModel(mrs);
							}
						}
					}
				}
				habilitarOpcoes(modExa.getRegistro( tableExames.getSelectedRow() ));
			}

			atualizarTextoBotaoImprimir(tableExames);
			redimensionarColunas();
		}
	}

	/**
	 * Entry from the lot field: the text is parsed into a lot descriptor and also kept for the
	 * messages.
	 */
	private boolean carregarLote(String codigoDozeDigitos)
	{
		return carregarLote(new DescritorCodigoLote(codigoDozeDigitos), codigoDozeDigitos);
	}

	/**
	 * Validates and loads a lot, returning whether checking can start. Checks in order: field not
	 * empty, code valid, branch found, food-type lot only at a food-type station, lot registered,
	 * with requisitions, with non-excluded labels. Excluded requisitions only warn. Any exception
	 * is shown with the last SQL and returns false.
	 */
	private boolean carregarLote(DescritorCodigoLote codigoLote, String lote)
	{
		if(Funcoes.textoVazio(textLote))
			return false;
		if(!codigoLote.isValido()) {
			Funcoes.mensagem(this, "O lote \""+lote+"\" não é válido", Funcoes.MENSAGEM_ERRO);
			return false;
		}
		// Stored before the database checks, so even a code rejected below becomes the current lot
		// descriptor.
		this.codigoLote = codigoLote;

		Statement st = Conexao.getStatement();
        String SQL	 = "";
		if(st != null)
		{
			try
			{
				String tipoBase = "";
				StringBuilder bui = new StringBuilder();
				// The lot's branch type decides whether this station may open it; a missing branch
				// throws and ends in the catch.
				bui.append("select fil_tipobase from filiais_postocoleta").append(" where fil_codigo = ").append(codigoLote.getCodigoFilial());
				ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());
				if(res.next()) {
					tipoBase = res.getString("fil_tipobase");
				}
				else {
					throw new Exception("Filial não encontrada");
				}

				// Example: a lot whose branch type is A is refused unless this station's own
				// branch type is also A.
				if(!Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")
					&& tipoBase.equalsIgnoreCase("A"))
				{
					Funcoes.mensagem(this, "O lote \""+lote+"\" é do tipo Alimentos", Funcoes.MENSAGEM_ERRO);
					return false;
				}
				
				if(!loteCadastrado(codigoLote, tipoBase)) {
					Funcoes.mensagem(this, "O lote \""+lote+"\" não está cadastrado", Funcoes.MENSAGEM_ERRO);
					return false;
				}				
				else if(!loteContemRequisicoes(codigoLote, tipoBase))
				{
					Funcoes.mensagem(this, "O lote \""+lote+"\" não contém requisições cadastradas", Funcoes.MENSAGEM_ERRO);
					return false;
				}
				else if(!loteContemEtiquetas(codigoLote, tipoBase))
				{
					Funcoes.mensagem(this, "O lote \""+lote+"\" não contém etiquetas cadastradas", Funcoes.MENSAGEM_ERRO);
					return false;
				}
				
				//Verifica requisicoes excluidas do lote
				ArrayList<String> requisicoesExcluidas = loteFilialService.getRequisicoesExcluidasLote(codigoLote, tipoBase);
				if(requisicoesExcluidas!= null) {
					Funcoes.mensagem(this, "Algumas requisições do lote foram excluídas.\nCódigos: "+StringUtil.implode(requisicoesExcluidas, ", ")+".",Funcoes.MENSAGEM_AVISO);
				}
				
				
				bui.setLength(0);
				bui.append("select a.req_codigo, b.lot_triagem, b.lot_caixaapoio, b.usr_codrecebeucaixa, b.lot_datarecebeucaixa from loteapoiorequisicao a ");
				bui.append("left join loteapoio b on a.fil_codigo = b.fil_codigo and a.lot_id = b.lot_id ");
				bui.append("where a.fil_codigo = ").append( codigoLote.getCodigoFilial());
				bui.append(" and b.con_codigo = ").append( codigoLote.getCodigoConvenio());
				bui.append(" and b.lot_codigo = ").append( codigoLote.getCodigoLote());

				res = Conexao.executeQuery(st, SQL = bui.toString());
				// The first row carries the lot-level data (already triaged, box label and
				// receipt), read once; the do-while then adds each requisition of the lot with its
				// exams and tubes.
				if(res.next())
				{
					loteSalvo = res.getBoolean("lot_triagem");
					controlaCamposCaixa( res.getString("lot_caixaapoio"), res.getDate("lot_datarecebeucaixa"), res.getString("usr_codrecebeucaixa") );
					etiquetaCaixaRecebida= res.getString("lot_caixaapoio");
					do {
						adicionarRequisicao(modeloReq, codigoLote.getCodigoFilial(), res.getString("req_codigo"));
					} while(res.next());
				}
				// A requisition starts as complete only if every exam already has TUBOS_OK;
				// marcarExamesRequisicoesOk then recomputes exam and requisition flags from the
				// tube flags.
				for (Registro req : modeloReq.getRegistros()) {
					boolean tubosOk = true;
					ModeloResultSet modExa = (ModeloResultSet)req.getValor( MODELO_EXAMES );
					if(modExa != null) {
						for (Registro exa : modExa.getRegistros()) {
							if(!exa.getBoolean( TUBOS_OK )) {
								tubosOk = false;
								break;
							}
						}
					}
					req.setValor( TUBOS_OK, tubosOk );
				}
				marcarExamesRequisicoesOk(modeloReq);
				// Selecting the first row fires valueChanged so the exam table shows it; a lot
				// with no loadable requisitions fails here.
				if(tableRequisicoes.getRowCount() > 0)
					tableRequisicoes.setRowSelectionInterval(0, 0);
				else
					return false;
				
				labelConvenio.setText(getDescricaoConvenio(codigoLote, tipoBase));
			}
			catch(Exception e)
			{
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "ConferenciaLote: 429");
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Handles one scanned label. Checks in order: the code parses, the label exists, it is not a
	 * rescan of a conferred or already read label unless receiving material, and it was not
	 * conferred in another lot. The requisition then goes to the main table if it belongs to the
	 * loaded lot, to the other-lot table if some lot holds it, or is refused. Finally the tube is
	 * marked read in that requisition and in linked guides.
	 */
	private void adicionarEtiqueta(String etiqueta, boolean isReceberMaterial)
	{
		ModeloResultSet mod;
		DescritorCodigoEtiqueta dce = DescritorCodigoEtiqueta.getDescritor(etiqueta);
		if(dce == null) {
			Funcoes.mensagem(this, "A etiqueta \""+etiqueta+"\" não é válida", Funcoes.MENSAGEM_ERRO);
			return;
		}
		else if(!contemCadastro( dce )) {
			Funcoes.mensagem(this, "A etiqueta \""+etiqueta+"\" não está cadastrada", Funcoes.MENSAGEM_ERRO);
			return;
		}
		else if(etqConferidas.contains( dce ) && !isReceberMaterial)
		{
			Funcoes.mensagem(this, "A etiqueta \""+etiqueta+"\" já foi conferida", Funcoes.MENSAGEM_AVISO);
			return;
		}
		else if(etqLidas.contains( dce ) && !isReceberMaterial)
		{
			Funcoes.mensagem(this, "A etiqueta \""+etiqueta+"\" já foi adicionada", Funcoes.MENSAGEM_AVISO);
			return;
		} else if(etqLidas.contains( dce ) && isReceberMaterial) {
			etqLidas.remove(dce);
		}
		//Se a requisicao nao esta na tabela principal, e a etiqueta lida já foi conferida
		if(!modeloReq.contemValor("req_codigo", dce.requisicao) && etiquetaJaConferida( dce ))
		{
			// Only labels of requisitions outside the main table are checked against the database
			// here; rescans inside the loaded lot were handled by the list checks above.
			Funcoes.mensagem(this, "A etiqueta \""+etiqueta+"\" já foi conferida em outro lote.", Funcoes.MENSAGEM_AVISO);
			return;
		}

		JTable tabela = tableRequisicoes;
		mod = modeloReq;
		DescritorCodigoLote lote = null;
		// getLoteRequisicao runs only when the requisition is not in the main table, so a non-null
		// lote means the other-lot table.
		if(modeloReq.contemValor("req_codigo", dce.requisicao) || (lote = getLoteRequisicao(dce.filial, dce.requisicao)) != null)
		{
			if(lote != null) {
				if(!outrosLotes.contains( lote )) {
					outrosLotes.add(lote);
				}
				tabela = tableReqOutroLote;
				mod = modeloReqOutro;
				if(!panelOutroLote.isVisible()) {
					panelOutroLote.setVisible( true );
					revalidate();
					repaint();
				}
			}
		}
		else {
			Funcoes.mensagem(Laboratorio.getInstancia(), "A requisição \""+dce.requisicao+"\" não faz parte de um lote, e não será adicionada.", Funcoes.MENSAGEM_AVISO);
			return;
		}

		// The label enters etqLidas before marking, and the same one-label list is applied to
		// every related requisition; since conferirEtiquetas matches on tube code only, the tube
		// with that code is marked in each of them.
		if(lote != null || lote == null && modeloReq.contemValor("req_codigo", dce.requisicao)) {
			ArrayList<DescritorCodigoEtiqueta> tmp = new ArrayList<DescritorCodigoEtiqueta>();
			tmp.add( dce );
			etqLidas.add(dce);		
			confereRequisicao(dce.filial, dce.requisicao, tabela, mod, tmp,isReceberMaterial);
			Integer[] guias = null;
			try {
				// With guide grouping enabled for the interface or the external lab, every guide
				// linked to the requisition is marked too.
				if(isAgrupaMultiguias(dce)) {
					guias = RecepcaoUtil.verificaMultiGuias(dce.filial, dce.requisicao);		//agrupa multiguias
					if(contemMultiguias(guias)) {
						for (int i = 0; i < 	guias.length; i++) {
							confereRequisicao(dce.filial, String.valueOf(guias[i]), tabela, mod, tmp, isReceberMaterial);
						}
					}
				}
				// verificaAgrupaMultiguias returns the linked guides when grouping applies and
				// otherwise just the scanned requisition, so that requisition is marked a second
				// time, which sets the same flags again.
				guias = verificaAgrupaMultiguias(dce.filial, dce.requisicao);
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem( this, e.getMessage(), e.getStackTrace() );
			}
			if(guias != null) {
				for (int i = 0; i < 	guias.length; i++) {
					confereRequisicao(dce.filial, String.valueOf(guias[i]), tabela, mod, tmp, isReceberMaterial);
				}
			}
			
			ScreenUtil.requisitarFoco(tabela);
			marcarExamesRequisicoesOk(mod);
			// Printing stays disabled until this new reading is saved.
			loteSalvo = false;
		}
	}

	/**
	 * Null or empty means the requisition has no linked guides.
	 */
	private boolean contemMultiguias( Integer[] guias ) {
		return guias != null && guias.length > 0;
	}

	/**
	 * Grouping applies when the global interface parameter is on or the requisition's external lab
	 * groups guides.
	 */
	private boolean isAgrupaMultiguias(DescritorCodigoEtiqueta dce) throws SQLException {
		return ParametrosGerais.isAgruparGuiasInterface()
									 || DBUtil.requisicaoAgrupaMultiguiasLabExterno(Conexao.getStatement(), dce.filial, dce.requisicao);
	}
	
	/**
	 * Returns the linked guides when they may be grouped, otherwise a one-element array with the
	 * requisition itself; for example requisition 0042 without grouping gives {42}.
	 */
	private Integer[] verificaAgrupaMultiguias(String filial, String requisicao) throws SQLException {
		Integer[] multiguias	=	null;
		multiguias = RecepcaoUtil.verificaMultiGuias( filial, requisicao, true);
		boolean agruparMultiguias = isAgruparMultiguias(filial, multiguias);
		if(!agruparMultiguias) {
			multiguias = new Integer[]{Integer.parseInt(requisicao)};
		}
		return multiguias;
	}
	
	private boolean isAgruparMultiguias( String filial, Integer[] multiguias )	throws SQLException {
		return ParametrosGerais.isAgruparGuiasInterface()
									 || DBUtil.requisicaoAgrupaMultiguiasLabExterno( Conexao.getStatement(), filial, multiguias );
	}

	/**
	 * Ensures the requisition row exists in the given model, selects it and marks the scanned
	 * tubes on it; when the row still cannot be found nothing is selected.
	 */
	private void confereRequisicao( String filial, String requisicao
																,	JTable tabela, ModeloResultSet modelo
																, ArrayList<DescritorCodigoEtiqueta> tmp 
																,	boolean isReceberMaterial){
		if(!modelo.contemValor("req_codigo", requisicao)) {
			adicionarRequisicao(modelo, filial, requisicao);
			modelo.fireTableDataChanged();
		}
		int indice = modelo.getIndice("req_codigo", requisicao);
		if(indice > -1) {
			tabela.setRowSelectionInterval(indice, indice);
		}	
		conferirEtiquetas(tmp, modelo.getRegistro( indice ), isReceberMaterial);
	}

	/**
	 * Handles a typed requisition number: lists its tubes, refuses when there are none or all are
	 * done, otherwise lets the user pick tubes in a dialog and marks them as read in the main or
	 * other-lot table, adding the requisition and its lot when needed.
	 */
	private void selecionarExamesRequisicao(String filial, String requisicao, boolean isReceberMaterial)
	{
		List conferidos = getTubosRequisicao(filial, requisicao);
		boolean todosConferidos = true;
		// The list holds triples of tube, exam text and done flag, so the flags sit at indexes 2,
		// 5, 8 and so on; for example [3, Glicose, true, 5, Ureia, false] is not fully done.
		for (int i = 2; i < conferidos.size() && todosConferidos; i += 3)
		{
			if(!(Boolean)conferidos.get(i))
				todosConferidos = false;
		}
		if(conferidos.isEmpty()) {
			Funcoes.mensagem(this, "A requisição \""+requisicao+"\" não contém etiquetas cadastradas", Funcoes.MENSAGEM_ERRO);
		}
		else if(todosConferidos)
		{
			if(modeloReq.contemValor("req_codigo", requisicao)) {
				Funcoes.mensagem(this, "A requisição \""+requisicao+"\" já está completamente conferida", Funcoes.MENSAGEM_AVISO);
			}
			else {
				Funcoes.mensagem(this, "A requisição \""+requisicao+"\" já está completamente conferida em outro lote", Funcoes.MENSAGEM_AVISO);
			}
		}
		else
		{
			DialogoExamesRequisicao der = DialogoExamesRequisicao.novaInstancia(getTopLevelAncestor(), requisicao, conferidos);
			if(der != null)
			{
				der.setVisible(true);
				if(der.ok())
				{
					JTable tabela = tableRequisicoes;
					ModeloResultSet modelo = modeloReq;
					DescritorCodigoLote lote = codigoLote;
					// A requisition outside the loaded lot goes to the other-lot table under its
					// own lot; one that belongs to no lot is refused.
					if(!modeloReq.contemValor("req_codigo", requisicao))
					{
						lote = getLoteRequisicao(filial, requisicao);
						if(lote == null) {
							Funcoes.mensagem(this, "Requisição não faz parte de um lote.", Funcoes.MENSAGEM_AVISO);
							return;
						}
						if(!outrosLotes.contains( lote )) {
							outrosLotes.add(lote);
						}
						tabela = tableReqOutroLote;
						modelo = modeloReqOutro;
						if(!modelo.contemValor("req_codigo", requisicao) && lote != null)
						{
							adicionarRequisicao(modelo, lote.getCodigoFilial(), requisicao);
							modelo.fireTableDataChanged();
						}
						if(!panelOutroLote.isVisible()) {
							panelOutroLote.setVisible( true );
							revalidate();
							repaint();
						}
					}
					int indice = modelo.getIndice("req_codigo", requisicao);
					if(indice > -1) {
						tabela.setRowSelectionInterval(indice, indice);
					}
					ArrayList<DescritorCodigoEtiqueta> etqs = new ArrayList<DescritorCodigoEtiqueta>();
					// Labels for the chosen tubes are rebuilt with the lot's branch and recorded
					// as read before marking.
					for (String tubo : der.getSelecionados())
					{
						if(lote != null)
						{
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
	 * Marks collection rows whose code matches a scanned tube as read. An exam with at least one
	 * matched tube and a pending situation (T, R or F) receives its material when requested, and
	 * its situation is cleared in memory. The options menu is then refreshed for the exam row at
	 * the exam table's selected index.
	 */
	private void conferirEtiquetas(List<DescritorCodigoEtiqueta> etqs, Registro regReq, boolean isReceberMaterial) {
		if(isNotNull( regReq))
		{
			ModeloResultSet modExa = (ModeloResultSet)regReq.getValor(MODELO_EXAMES);
			if(isNotNull( modExa ))
			{
				ModeloResultSet modCol;
				for (Registro exa : modExa.getRegistros())
				{
					boolean contemTubo = false;
					modCol = (ModeloResultSet)exa.getValor(MODELO_COLETA);
					if(isNotNull( modCol ))
					{
						for (Registro col : modCol.getRegistros())
						{
							if(contemTubo( etqs, col.getString(COD_COLETA) ))
							{
								contemTubo = true;
								col.setValor(TUBO_LIDO, Boolean.TRUE);
							}
						}
					}
					if(contemTubo && isMateriaNaoRecebido(exa) && isReceberMaterial){
						receberMaterial(exa);
						exa.setValor("exr_situacao", "");
					}
				}
				habilitarOpcoes( modExa.getRegistro( tableExames.getSelectedRow() ) );
			}
		}
	}
	
	/**
	 * Situations T, R and F, in any case, count as material not yet received; habilitarOpcoes uses
	 * the same three to show the receive item.
	 */
	private boolean isMateriaNaoRecebido(Registro exa) {
		return exa.getString("exr_situacao").equalsIgnoreCase("T") || exa.getString("exr_situacao").equalsIgnoreCase("R") || exa.getString("exr_situacao").equalsIgnoreCase("F");
	}

	private boolean isNotNull(Object obj) {
		return(obj!=null);
	}

	/**
	 * Accepts only ASCII digits; null or empty text is not a number.
	 */
	private boolean isNumero(String texto) {
		if(texto == null || texto.length() == 0)
			return false;
		for (int i = 0; i < texto.length(); i++) {
			char c = texto.charAt(i);
			if(c < '0' || c > '9')
				return false;
		}
		return true;
	}

	/**
	 * Compares the tube part as text ignoring case, so both sides must carry the same form of the
	 * code, including any leading zeros, to match.
	 */
	private boolean contemTubo(List<DescritorCodigoEtiqueta> etqs, String tubo)
	{
		for (DescritorCodigoEtiqueta dce : etqs)
		{
			if(dce.getTubo().equalsIgnoreCase(tubo))
				return true;
		}
		return false;
	}

	/**
	 * Loads one requisition with a single query and appends it to the given model. Rows come
	 * ordered by exam and tube codes; a new exam row with fresh collection and triage clones
	 * starts whenever the exam and material pair changes, and tubes of later rows attach to the
	 * latest clones. Labels with a triage date are added to etqConferidas. No rows means nothing
	 * is added.
	 */
	private void adicionarRequisicao(ModeloResultSet modReq, String filial, String requisicao)
	{
		Statement st = Conexao.getStatement();
        String SQL	 = "";
		if(st != null && modReq != null)
		{
			try
			{
				// The collection code prefers rec_kodigo over rec_codigo, and null urgency and
				// frozen flags become false.
				StringBuilder bui = new StringBuilder(
						 "select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, b.des_codigo, "
					+ " a.err_datatriagem, c.pac_nome, d.exa_descricao, l.mco_abreviatura, b.con_codigo, coalesce(b.req_urgente, false) as req_urgente, "+
					" coalesce(a.rec_kodigo, a.rec_codigo) as "+COD_COLETA+", f.rec_descricao as "+DES_COLETA+","
					+ " h.rec_codigo as "	+ COD_TRIAGEM	 + ", h.rec_descricao as "	+DES_TRIAGEM+","
					+ " i.exr_situacao, i.exr_intervalojejum, i.exr_dataetqtriagem, j.prz_codigo, j.emc_solicitarjejum, coalesce(i.exr_urgente, false) as exr_urgente, coalesce(j.emc_materialcongelado, false) as emc_materialcongelado ");
				bui.append(" from examerequisicao i ");
				bui.append(" left join examerequisicaorecipiente a on a.fil_codigo = i.fil_codigo and a.req_codigo = i.req_codigo and a.exa_codigo = i.exa_codigo and a.mco_codigo = i.mco_codigo");
				bui.append(" left join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo");
				bui.append(" left join paciente c on b.fil_codigo = c.fil_codigo and b.pac_codigo = c.pac_codigo");
				bui.append(" left join exames d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo");
				bui.append(" left join recipcoleta e on a.fil_codigo = e.fil_codigo and a.rec_codigo = e.rec_codigo and a.exa_codigo = e.exa_codigo and a.mco_codigo = e.mco_codigo");
				bui.append(" left join recipientes f on e.fil_codigo = f.fil_codigo and e.rec_codigo = f.rec_codigo");
				bui.append(" left join reciptriagem g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo");
				bui.append(" left join recipientes h on g.fil_codigo = h.fil_codigo and g.rec_codigo = h.rec_codigo");
				bui.append(" left join examematcoleta j on a.fil_codigo = j.fil_codigo and a.exa_codigo = j.exa_codigo and a.mco_codigo = j.mco_codigo");
				bui.append(" left join materialcoleta l on a.fil_codigo = l.fil_codigo and a.mco_codigo = l.mco_codigo");
				bui.append(" where a.fil_codigo = ").append( filial);
				bui.append(" and a.req_codigo = ").append(requisicao);
				bui.append(" and i.exr_excluido = false and b.req_excluida = false ");
				bui.append(" order by d.exa_codigo, f.rec_codigo, h.rec_codigo");

				ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());
				if(res.first())
				{
					Registro reg = new Registro();
					reg.setValor( "fil_codigo", res.getString( "fil_codigo" ) );
					reg.setValor( "req_codigo", res.getString( "req_codigo" ) );
					reg.setValor( "pac_nome"  , res.getString( "pac_nome"   ) );
					reg.setValor( "req_urgente", res.getBoolean( "req_urgente" ) );

					ArrayList listExa = new ArrayList();
					ArrayList listCol = new ArrayList();
					ArrayList listTri = new ArrayList();
					// Each requisition gets its own clone so flags set on one never show on
					// another.
					ModeloResultSet modExa = (ModeloResultSet)modeloExa.clone();
					ModeloResultSet modCol = null;
					ModeloResultSet modTri = null;

					DescritorCodigoEtiqueta dce;
					Registro tmp;

					Object obj;
					do
					{
						dce = getEtiqueta( res.getString( "fil_codigo" )
						                 , res.getString( "req_codigo" )
						                 , res.getString( COD_COLETA ) );
						if(dce != null && res.getObject( "err_datatriagem" ) != null && !etqConferidas.contains( dce ))
						{
							etqConferidas.add(dce);
						}
						// Exam key is the exam code followed by the material code, for example GLI
						// and 1 give GLI1.
						obj = res.getString( "exa_codigo" )+res.getString( "mco_codigo" );
						if(!listExa.contains(obj))
						{
							tmp = new Registro();
							tmp.setValor( "fil_codigo", res.getString( "fil_codigo" ) );
							tmp.setValor( "exa_codigo", res.getString( "exa_codigo") );
							tmp.setValor( "mco_codigo", res.getObject( "mco_codigo") );
							tmp.setValor( "mco_abreviatura"	, res.getString( "mco_abreviatura" ) );
							tmp.setValor( "exa_descricao"	, res.getString( "exa_descricao" ) );
							tmp.setValor( "exr_situacao", res.getString( "exr_situacao" ) );
							tmp.setValor( "exr_intervalojejum", res.getString( "exr_intervalojejum" ) );
							tmp.setValor( MODELO_COLETA, (modCol = (ModeloResultSet)modeloCol.clone()) );
							tmp.setValor( MODELO_TRIAGEM, (modTri = (ModeloResultSet)modeloTri.clone()) );
							tmp.setValor( "req_codigo", res.getString( "req_codigo" ) );
							tmp.setValor( "prz_codigo", res.getString( "prz_codigo" ) );
							tmp.setValor( "con_codigo", res.getString( "con_codigo" ) );
							tmp.setValor( "emc_solicitarjejum", res.getBoolean( "emc_solicitarjejum" ) );
							tmp.setValor( "codigoDestino", res.getString( "des_codigo" ) );
							tmp.setValor( "exr_urgente", res.getBoolean( "exr_urgente" ) );
							tmp.setValor( "emc_materialcongelado", res.getBoolean( "emc_materialcongelado" ) );
							modExa.addRegistro( tmp );
							listExa.add(obj);
							// Tube lists restart with each exam so duplicate tube codes are
							// filtered per exam.
							listCol.clear();
							listTri.clear();
						}

						if((obj = res.getString( COD_COLETA )) != null && !listCol.contains(obj) && modCol != null)
						{
							tmp = new Registro();
							tmp.setValor( COD_COLETA, obj);
							tmp.setValor( DES_COLETA, res.getString( DES_COLETA ));
							// A collection tube counts as conferred when its row already has a
							// triage date.
							tmp.setValor( TUBO_CONFERIDO, res.getObject( "err_datatriagem" ) != null );
							modCol.addRegistro(tmp);
							listCol.add(obj);
						}
						if((obj = res.getString( COD_TRIAGEM )) != null && !listTri.contains(obj) && modTri != null)
						{
							tmp = new Registro();
							tmp.setValor( COD_TRIAGEM, obj);
							tmp.setValor( DES_TRIAGEM, res.getString( DES_TRIAGEM ));
							// Triage rows take the exam-level label date, so all triage tubes of
							// one exam share the flag.
							tmp.setValor( TUBO_TRIADO, res.getObject( "exr_dataetqtriagem" ) != null );
							modTri.addRegistro(tmp);
							listTri.add(obj);
						}

					} while(res.next());
					reg.setValor( MODELO_EXAMES, modExa );
					modReq.addRegistro( reg );
					modReq.fireTableDataChanged();
				}
			}
			catch(Exception e)
			{
				// On failure the statement is closed and the model is left without this
				// requisition.
				Conexao.fecharStatement(st);
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "ConferenciaLote: 630");
			}
		}
	}

	/**
	 * Builds a label descriptor by padding branch, requisition and tube with '0' to the configured
	 * widths; with widths 2, 7 and 3 the code has 12 characters, the same length keyReleased
	 * accepts.
	 */
	private DescritorCodigoEtiqueta getEtiqueta(String filial, String requisicao, String tubo) {
		StringBuilder bui = new StringBuilder(StringUtil.preencheString(filial, ParametrosGerais.getDigitosTuboFilial(), '0', 1));
		bui.append(StringUtil.preencheString(requisicao, ParametrosGerais.getDigitosTuboRequisicao(), '0', 1));
		bui.append(StringUtil.preencheString(tubo, ParametrosGerais.getDigitosTuboTubo(), '0', 1));
		return DescritorCodigoEtiqueta.getDescritor(bui.toString());
	}

	/**
	 * True when some loteapoio row matches the lot's branch, convenio and lot code; errors count
	 * as false.
	 */
	private boolean loteCadastrado(DescritorCodigoLote dcl, String tipoBase)
	{
		Statement st = Conexao.getStatement();
        String SQL	 = "";
		if(st != null)
		{
			try
			{
				StringBuilder bui = new StringBuilder("select fil_codigo from loteapoio where fil_codigo = ");
				bui.append( dcl.getCodigoFilial());
				bui.append( " and con_codigo = ").append( dcl.getCodigoConvenio());
				bui.append( " and lot_codigo = ").append( dcl.getCodigoLote());
				return Conexao.executeQuery( st, SQL = bui.toString()).first();
			}
			catch(Exception e)
			{
				Conexao.fecharStatement(st);
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "ConferenciaLote: 807");
				return false;
			}
		}
		return false;
	}

	/**
	 * True when the lot has at least one requisition row; errors count as false.
	 */
	private boolean loteContemRequisicoes(DescritorCodigoLote dcl, String tipoBase)
	{
		Statement st = Conexao.getStatement();
        String SQL	 = "";
		if(st != null)
		{
			try
			{
				StringBuilder bui = new StringBuilder("select a.req_codigo from loteapoiorequisicao a ");
				bui.append("left join loteapoio b on a.fil_codigo = b.fil_codigo and a.lot_id = b.lot_id ");
				bui.append("where a.fil_codigo = ").append( dcl.getCodigoFilial());
				bui.append(" and b.con_codigo = ").append( dcl.getCodigoConvenio());
				bui.append(" and b.lot_codigo = ").append(dcl.getCodigoLote());

				return Conexao.executeQuery(st, SQL = bui.toString()).first();
			}
			catch(Exception e)
			{
                Conexao.fecharStatement(st);
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "ConferenciaLote: 804");
				return false;
			}
		}
		return false;
	}

	/**
	 * True when the lot has at least one label whose exam is not excluded.
	 */
	private boolean loteContemEtiquetas(DescritorCodigoLote dcl, String tipoBase)
	{
		Statement st = Conexao.getStatement();
        String SQL	 = "";
		if(st != null)
		{
			try
			{
				StringBuilder bui = new StringBuilder("select a.rec_codigo from examerequisicaorecipiente a ");
				bui.append("left join loteapoiorequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
				bui.append("left join examerequisicao c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
				bui.append("left join loteapoio d on a.fil_codigo = b.fil_codigo and b.lot_id = d.lot_id ");
				bui.append("where b.fil_codigo = ").append( dcl.getCodigoFilial());
				bui.append(" and d.con_codigo = ").append( dcl.getCodigoConvenio());
				bui.append(" and d.lot_codigo = ").append( dcl.getCodigoLote());
				bui.append(" and c.exr_excluido = false ");
				return Conexao.executeQuery(st, SQL = bui.toString()).first();
			}
			catch(Exception e)
			{
                Conexao.fecharStatement(st);
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "ConferenciaLote: 826");
				return false;
			}
		}
		return false;
	}

	/**
	 * True when the branch and requisition have a non-excluded label whose tube matches either
	 * rec_codigo or rec_kodigo.
	 */
	private boolean contemCadastro(DescritorCodigoEtiqueta dce)
	{
		Statement st = Conexao.getStatement();
        String SQL	 = "";
		if(st != null)
		{
			try
			{
				StringBuilder bui = new StringBuilder("select a.fil_codigo from examerequisicaorecipiente a ");
				bui.append("left join examerequisicao c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
				bui.append("where a.fil_codigo = ").append( dce.getFilial());
				bui.append(" and a.req_codigo = ").append(dce.getRequisicao());
				bui.append(" and (a.rec_codigo = ").append(dce.getTubo()).append( " or a.rec_kodigo = ").append(dce.getTubo()).append( ") ");
				bui.append(" and c.exr_excluido = false ");
				return Conexao.executeQuery(st, SQL = bui.toString()).first();
			}
			catch(Exception e)
			{
                Conexao.fecharStatement(st);
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "ConferenciaLote: 693");
				return false;
			}
		}
		return false;
	}

	/**
	 * True when the first matching tube row, matched on rec_codigo only, already has a triage
	 * date; no row or an error gives false.
	 */
	private boolean etiquetaJaConferida(DescritorCodigoEtiqueta dce)
	{
		Statement st = Conexao.getStatement();
        String SQL	 = "";
		if(st != null)
		{
			try
			{
				StringBuilder bui = new StringBuilder("select (a.err_datatriagem is not null) as conferido from examerequisicaorecipiente a ");
				bui.append("left join examerequisicao c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
				bui.append("where a.fil_codigo = ").append( dce.filial);
				bui.append(" and a.req_codigo = ").append( dce.requisicao);
				bui.append(" and a.rec_codigo = ").append( dce.tubo);
				bui.append(" and c.exr_excluido = false ");
				ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());
				return (res.first() && res.getBoolean("conferido"));
			}
			catch(Exception e)
			{
                Conexao.fecharStatement(st);
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "ConferenciaLote: 791");
				return false;
			}
		}
		return false;
	}

	/**
	 * Returns the lot of the first lot row found for the requisition, or null when it is in no lot
	 * or the query fails.
	 */
	private DescritorCodigoLote getLoteRequisicao(String filial, String requisicao)
	{
		Statement st = Conexao.getStatement();
        String SQL	 = "";
		if(st != null)
		{
			try
			{
				StringBuilder bui = new StringBuilder();
				bui.append("select b.pac_codigo, b.con_codigo, b.lot_codigo, c.fil_tipobase from loteapoiorequisicao a ");
				bui.append("left join loteapoio b on a.fil_codigo = b.fil_codigo and a.lot_id = b.lot_id ");
				bui.append("left join filiais_postocoleta c on a.fil_codigo = c.fil_codigo ");
				bui.append("where a.fil_codigo = ").append( filial);
				bui.append(" and a.req_codigo = ").append( requisicao);

				ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());
				if(!res.next())
					return null;

				String codigoConvenio = res.getString("con_codigo");
				return new DescritorCodigoLote(filial, res.getString("lot_codigo"), codigoConvenio);
			}
			catch(Exception e)
			{
                Conexao.fecharStatement(st);
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "ConferenciaLote: 817");
				return null;
			}
		}
		return null;
	}

	// retorna, ordenadamente em ternas, os tubos de uma requisicao, o(s) exame(s) vinculado ao tubo, e se o tubo ja foi conferido
	private List getTubosRequisicao(String filial, String requisicao)
	{
		// A non-numeric branch or requisition returns an empty list without querying, which the
		// caller reports as no labels.
		ArrayList tubos = new ArrayList();
		if(!isNumero(filial) || !isNumero(requisicao))
			return tubos;
		Statement st = Conexao.getStatement();
        String SQL	 = "";
		if(st != null)
		{
			try
			{
				HashMap<Integer, StringBuilder> tmp = new HashMap<Integer, StringBuilder>();
				ArrayList<DescritorCodigoEtiqueta> conferidas = new ArrayList<DescritorCodigoEtiqueta>();
				// First pass: labels of this requisition whose tube already has a triage date.
				StringBuilder bui = new StringBuilder("select distinct a.rec_codigo, (a.err_datatriagem is not null) as conferido ");
				bui.append("from examerequisicaorecipiente a ");
				bui.append("left join examerequisicao c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
				bui.append("where a.fil_codigo = ").append( filial);
				bui.append(" and c.req_codigo = ").append(requisicao);
				ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());
				while (res.next())
				{
					if(res.getBoolean("conferido"))
					{
						conferidas.add(getEtiqueta(filial, requisicao, res.getString("rec_codigo")));
					}
				}
				bui.delete(0, bui.length());
				// Second pass: exam text per tube. The first exam is plain text; a second one adds
				// an html prefix and a line break, so a tube with Glicose (SG) and Ureia (SG)
				// becomes <html>Glicose (SG)<br>Ureia (SG)</html>.
				bui.append("select coalesce(a.rec_kodigo, a.rec_codigo) as rec_codigo, b.exa_descricao, c.mco_abreviatura ");
				bui.append("from examerequisicaorecipiente a ");
				bui.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
				bui.append("left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo ");
				bui.append("left join examerequisicao d on a.fil_codigo = d.fil_codigo and a.req_codigo = d.req_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
				bui.append("where a.fil_codigo = ").append( filial);
				bui.append(" and a.req_codigo = ").append( requisicao);
				bui.append(" and d.exr_excluido = false ");

				res = Conexao.executeQuery(st, SQL = bui.toString());
				Integer tubo;
				StringBuilder exa;
				while(res.next())
				{
					// Tube codes are read as integers, dropping leading zeros, and getEtiqueta
					// pads them again when labels are rebuilt.
					tubo = res.getInt("rec_codigo");
					exa = tmp.get( tubo );
					if(exa == null) {
						tmp.put( tubo, (exa = new StringBuilder()) );
					}
					else
					{
						if(exa.indexOf("<html>") == -1) {
							exa.insert(0, "<html>");
						}
						exa.append("<br>");
					}
					exa.append( res.getString("exa_descricao")).append(" (");
					exa.append(res.getString("mco_abreviatura")).append(")");
				}

				DescritorCodigoEtiqueta dce;
				// Triples follow the map's key order, not the query order; a tube counts as done
				// when read in this session or already conferred.
				for (Integer tubo2 : tmp.keySet())
				{
					dce = getEtiqueta(filial, requisicao, tubo2.toString());
					exa = tmp.get(tubo2);
					if(exa.indexOf("<html>") > -1) {
						exa.append("</html>");
					}
					tubos.add(tubo2.toString());
					tubos.add(exa.toString());
					tubos.add((etqLidas.contains( dce ) || conferidas.contains( dce )));
				}
			}
			catch(Exception e)
			{
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "ConferenciaLote: 733");
			}
		}
		return tubos;
	}

	/**
	 * Renames the two print submenus for the focused table; for exams the wording also depends on
	 * whether the last requisition table was the other-lot one, and singular or plural follows the
	 * selection count.
	 */
	private void atualizarTextoBotaoImprimir(JTable table)
	{
		if(table == tableRequisicoes)
		{
			subImprimirTodos.setText("Imprimir Todas as Requisições");
			subImprimir.setText(table.getSelectedRowCount() > 1 ? "Imprimir Requisições" : "Imprimir Requisição");
		}
		else if(table == tableReqOutroLote)
		{
			subImprimirTodos.setText("Imp. Todas Req. de Outro Lote");
			subImprimir.setText("Imp. Req. de Outro Lote");
		}
		else if(table == tableExames)
		{
			if(tableReqImpressao == tableReqOutroLote)
			{
				subImprimirTodos.setText("Imp. Todos os Exames de Outro Lote");
				subImprimir.setText(table.getSelectedRowCount() > 1 ? "Imprimir Exames de Outro Lote" : "Imprimir Exame de Outro Lote");
			}
			else
			{
				subImprimirTodos.setText("Imprimir Todos os Exames");
				subImprimir.setText(table.getSelectedRowCount() > 1 ? "Imprimir Exames" : "Imprimir Exame");
			}
		}
	}

	/**
	 * Lot field and search are usable only before a lot is loaded, the tube field, Novo and
	 * options only after. Conferir needs at least one unsaved read label; Imprimir needs a saved
	 * lot with none pending, so scanning a tube after saving disables printing again.
	 */
	private void habilitarDesabilitarBotoes()
	{
		textLote.setEnabled(!conferindoLote);
		textLote.setEditable(!conferindoLote);
		textLote.setOpaque(!conferindoLote);
		buttonBuscaLote.setEnabled( !conferindoLote );
		textTubo.setEnabled(conferindoLote);
		buttonNovo.setEnabled(conferindoLote);
		buttonSalvar.setEnabled(conferindoLote && etqLidas.size() > 0);
		buttonImprimir.setEnabled(loteSalvo && etqLidas.size() == 0);
		buttonOpcoes.setEnabled(conferindoLote);
	}

	/**
	 * Other-lot rows are appended to the main model first so one loop clears the nested models of
	 * both; then both models and both label lists are emptied.
	 */
	private void limparModelos()
	{
		for (Registro reg : modeloReqOutro.getRegistros())
		{
			modeloReq.addRegistro(reg);
		}
		ModeloResultSet exa;
		ModeloResultSet mod;
		for (Registro reg : modeloReq.getRegistros())
		{
			exa = (ModeloResultSet)reg.getValor(MODELO_EXAMES);
			if(exa != null)
			{
				for (Registro tmp : exa.getRegistros())
				{
					mod = (ModeloResultSet)tmp.getValor(MODELO_COLETA);
					if(mod != null)
						mod.limpar();
					mod = (ModeloResultSet)tmp.getValor(MODELO_TRIAGEM);
					if(mod != null)
						mod.limpar();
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
	 * Sets the exam to F and clears material date, user, forecast delivery and fasting interval,
	 * for the station's own branch. Order: log the situation, update, update the web copy, export
	 * to branches and to the support lab, then commit. Any failure rolls back, closes the
	 * statement and reports the SQL.
	 */
	private void marcarMaterialFaltante( Registro reg ) {
		Statement st = Conexao.getStatement();
		String SQL = "";
		if(st != null && isNotNull( reg )) {
			try {
				StringBuilder bui = new StringBuilder();
				bui.append("update examerequisicao set exr_situacao = '").append("F");
				bui.append("', exr_datamaterial = null, usr_codmaterial = null, exr_dataentregaprev = null, exr_intervalojejum = null where fil_codigo = ");
				bui.append( Variaveis.filialPadrao );
				bui.append(" and req_codigo = ").append( reg.getString( "req_codigo" ));
				bui.append(" and exa_codigo = '").append( reg.getString( "exa_codigo" ));
				bui.append("' and mco_codigo = ").append( reg.getString( "mco_codigo" ));
		
				DBUtil.gravaLogSituacaoExameRequisicao( st, Variaveis.filialPadrao
																							, reg.getString( "req_codigo" )
																							, reg.getString("exa_codigo")
																							, reg.getString("mco_codigo")
																							, "F"
																							, false );
				
				Conexao.execute(Variaveis.filialPadrao, st, SQL = bui.toString());
				
				service.alterarExameRequisicaoWeb(st, reg,  "situacaoExameRequisicao", "F"
																				 , "dataColetaExameRequisicao", "","horaColetaExameRequisicao", "");
				ExportaFiliais.gravaRequisicao( Integer.parseInt(Variaveis.filialPadrao), 
																				Integer.parseInt(reg.getString("req_codigo")), 
																				reg.getString("exa_codigo"), 
																				reg.getInt("mco_codigo"), 
																				"U", "U", st );
				Util.gravaAlteracaoExameRequisicaoParaApoio(st, Variaveis.filialPadrao, reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"));
										
				Conexao.arquivaSQL();
				
			} catch (Exception e) {
				anularSQL();
				Conexao.fecharStatement( st );
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "ConferenciaLote: 835");
			} finally {
				DBUtil.fecharStatement( st );
			}
		}
	}
	
	
	/**
	 * Asks for a recollection reason and, only if confirmed, sets the exam to R with date, user
	 * and reason, logs, updates the web and export copies, then queues SMS, e-mail and WhatsApp
	 * notices before one commit. SMS or e-mail errors roll everything back; WhatsApp errors are
	 * only printed.
	 */
	private void marcarRecoleta( Registro reg ) {
		Statement st	= Conexao.getStatement();
		Statement st2	= Conexao.getStatement();
		String sql		 	= "";
		StringBuilder bui = new StringBuilder();
		if(st != null && isNotNull( reg ))
		{
			try
			{
				String motivo = "";
				SolicitarMotivoRecoleta recoleta = SolicitarMotivoRecoleta.novaInstancia(getTopLevelAncestor(), false, Variaveis.filialPadrao);
				recoleta.setVisible( true );
				if(recoleta.getOK())
				{
					motivo = recoleta.getDescricaoMotivo();
					
					// The date goes in month-first format with minutes; text values pass through
					// StringUtil.textoDB before being placed in the statement.
					bui.append( "update examerequisicao set exr_situacao = '" ).append("R")
							.append( "', exr_datarecoleta = '" ).append( Funcoes.formataData( "MM/dd/yyyy HH:mm", new Date() ) ).append( "', " );
					bui.append(" usr_codrecoleta = '").append(StringUtil.textoDB( Variaveis.login)).append("', ");
					bui.append(" exr_motivorecoleta = '").append(StringUtil.textoDB(motivo)).append( "' " );
					bui.append(" where fil_codigo = ").append( Variaveis.filialPadrao );
					bui.append(" and req_codigo = ").append( reg.getString("req_codigo"));
					bui.append(" and exa_codigo = '").append( reg.getString("exa_codigo"));
					bui.append("' and mco_codigo = ").append( reg.getString("mco_codigo"));

					DBUtil.gravaLogSituacaoExameRequisicao( st, Variaveis.filialPadrao
																								, reg.getString("req_codigo")
																								, reg.getString("exa_codigo")
																								, reg.getString("mco_codigo")
																								, "R"
																								, false );

					Conexao.execute(Variaveis.filialPadrao, st, bui.toString());
					
					service.alterarExameRequisicaoWeb(st, reg, "situacaoExameRequisicao", "R"
																	, "dataColetaExameRequisicao", "", "horaColetaExameRequisicao", "");
					ExportaFiliais.gravaRequisicao( Integer.parseInt(Variaveis.filialPadrao), 
																					Integer.parseInt(reg.getString("req_codigo")), 
																					reg.getString("exa_codigo"), 
																					reg.getInt("mco_codigo"), 
																					"U", "U", st );
					// The row is updated in memory before the commit, so the table shows R as soon
					// as the handler refreshes.
					reg.setValor( "exr_situacao", "R" );
					Util.gravaAlteracaoExameRequisicaoParaApoio(st, Variaveis.filialPadrao, reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"));

					enviarMensagemSmsRecoleta( reg, st, st2 );
					enviarMensagemEmailRecoleta( reg, st, st2 );
					enviarMensagemWhatsappRecoleta( reg, st, st2 );

					Conexao.arquivaSQL();
				}
			}
			catch(Exception e)
			{
				anularSQL();
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + sql, e.getStackTrace(), "ConferenciaLote: 835");
			}
			finally
			{
				Conexao.fecharStatement(st, st2);
			}
		}
	}
	
	
	/**
	 * Queues the recollection SMS unless SMS for this requisition's recollection is blocked; st2
	 * serves the check, st and st2 the log.
	 */
	private void enviarMensagemSmsRecoleta(Registro reg, Statement st, Statement st2) throws Exception {
		if( ! SMSUtil.isBloquearSMSRecoleta( Variaveis.filialPadrao, reg.getString( "req_codigo" ), st2 )) {

			SMSUtil.criaLogSmsComDadosRequisicao( Variaveis.filialPadrao
																									, reg.getString( "req_codigo" )
																									, ExportaSMS.TipoSMS.RECOLETA
																									, st
																									, st2
																									, ParametrosGerais.getTipoIntegracao()
																									,	ParametrosGerais.getDigitosTuboFilial()
																									, ParametrosGerais.getDigitosTuboRequisicao()
																									, ParametrosGerais.isOcultarApenasFaturamento()
																									, false
																									, ParametrosGerais.getConferencia() );
		}
	}
	
	/**
	 * Same pattern for e-mail: skipped when blocked, otherwise an e-mail log entry is created with
	 * the station's login and branch type.
	 */
	private void enviarMensagemEmailRecoleta(Registro reg, Statement st, Statement st2) throws Exception {
		if( ! EmailUtil.isBloquearEmailRecoleta( Variaveis.filialPadrao, reg.getString( "req_codigo" ), st2 )) {
			EmailUtil.criaLogEmail( Variaveis.filialPadrao
														, reg.getString( "req_codigo" )
														, null
														, EmailUtil.TipoEmail.RECOLETA
														, st
														, ParametrosGerais.getTipoIntegracao()
														, ParametrosGerais.getDigitosTuboFilial()
														, ParametrosGerais.getDigitosTuboRequisicao()
														, Variaveis.codigoBaseWeb
														, Variaveis.login
														, Variaveis.tipoFilialPadrao );
		}
	}

	/**
	 * Same pattern for WhatsApp, but exceptions are caught here so they never abort the
	 * recollection.
	 */
	private void enviarMensagemWhatsappRecoleta(Registro reg, Statement st, Statement st2) {
		try{
			if( ! WhatsAppUtil.isBloquearWhatsappRecoleta( Variaveis.filialPadrao, reg.getString( "req_codigo" ), st2 )){
				WhatsAppUtil.criaLogWhatsappComDadosRequisicao( Variaveis.filialPadrao
																											, reg.getString( "req_codigo" )
																											, TipoWhatsapp.RECOLETA
																											, st
																											, st2
																											, ParametrosGerais.getConferencia()
																											, ParametrosGerais.getDigitosTuboFilial()
																											, ParametrosGerais.getDigitosTuboRequisicao()
																											, ParametrosGerais.getTipoIntegracao()
																											, Variaveis.codigoBaseWeb );
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The message dialog needs a Frame or Dialog owner; inside any other top-level container it
	 * returns null and no message can be added.
	 */
	private AdicionaMensagem novoAdicionaMensagem() {
		Container pai =getTopLevelAncestor();
		if(pai instanceof Frame) {
											return new AdicionaMensagem( (Frame)pai );
		}
		if(pai instanceof Dialog) {
											return new AdicionaMensagem( (Dialog)pai );
		}
		return null;
	}
	
	/**
	 * Inserts a message for the lot's convenio under the station's branch, with the current user
	 * and date, marked as not exported, through the auto-copy helper; a cancelled dialog or blank
	 * message writes nothing.
	 */
	private void adicionarMensagem() {
		Statement st = Conexao.getStatement();
		AdicionaMensagem msg = novoAdicionaMensagem();
		if(msg != null && st != null) {
			
			try {
				msg.setVisible( true );
				if(msg.isOK() && !Funcoes.textoVazio( msg.getMensagem() )) {
					
					SalvaDados salvar = new SalvaDados("conveniomensagem",SalvaDados.INSERT);
					salvar.adicionaCampo( "fil_codigo", 2, false, true, Variaveis.filialPadrao );
					salvar.adicionaCampo( "con_codigo", 2, false, true, codigoLote.getCodigoConvenio());
					salvar.adicionaCampo( "cme_mensagem", 0, true, false, StringUtil.textoDB( msg.getMensagem()) );
					salvar.adicionaCampo( "cme_titulo", 0, true, false, StringUtil.textoDB( msg.getTitulo()) );
					salvar.adicionaCampo( "usr_codigo", 0, true, false, StringUtil.textoDB( Variaveis.login ) );
					salvar.adicionaCampo( "cme_data", 5, true, false, 0 );
					salvar.adicionaCampo( "cme_exportado", 4, true, false, "false" );
					DBUtil.gravaAutoCopia(st, salvar, "fil_codigo", ParametrosGerais.getCopiaConvenio());
					
					Conexao.arquivaSQL();
				}
			}
			catch(Exception ex) {
				anularSQL();
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ConferenciaLote: 1143");
			}
		}
	}
	
	/**
	 * Receives one exam's material through the service. Exams that ask for fasting get an
	 * interval: the first such exam in a scan opens the dialog prefilled with its stored interval
	 * and the answer is kept; later exams in the same scan reuse it. Errors are reported and the
	 * scan continues. Callers reset the flags after adicionarEtiqueta and in limpaCampos; the
	 * requisition-number path does not, so its answer is reused until one of those resets.
	 */
	private void receberMaterial(Registro reg) {
		if(isNotNull( reg )) {
			try {
				String jejum = "";
				if(isSolicitarJejum( reg )) {
					jejum = reg.getString("exr_intervalojejum");
					if(!isExibiuJejum){
						jejum = solicitarJejum( jejum );
						tempoJejum = jejum;
						isExibiuJejum = true;
					} else {
						jejum = tempoJejum;
					}
				}			
				service.receberMaterial(jejum, reg);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ConferenciaLote: 879");
			}
		}
	}
	
	private boolean isSolicitarJejum(Registro reg) {
		return reg.getBoolean("emc_solicitarjejum");
	}

	/**
	 * Returns the trimmed interval from the dialog, or empty text when the dialog cannot be
	 * created.
	 */
	private String solicitarJejum( String tempoJejum ) {
		SolicitarJejum sj = SolicitarJejum.novaInstancia( getTopLevelAncestor() );
		if(sj != null) {
			sj.setTempoJejum( tempoJejum );
			sj.setVisible( true );
			return sj.getTempoJejum().trim();
		}
		return "";
	}
	
	
	/**
	 * Rolls back the pending SQL, reporting a failure of the rollback itself.
	 */
	private void anularSQL() {
		try { Conexao.anulaSQL(); }
		catch (Exception ex2) {
			ErrorLogger.mostraMensagem(this, ex2.getMessage(), ex2.getStackTrace(), "ConferenciaLote: 907");
		}
	}
	
	/**
	 * Receive appears for situations F, T or R, missing material and recollection only for a blank
	 * situation, each also needing its permission; for example situation T with all permissions
	 * shows only receive. A null row leaves the menu as it is.
	 */
	private void habilitarOpcoes(Registro reg) {
		if (isNotNull(reg)) {
			String s = reg.getString("exr_situacao").trim();
			boolean semResultado = s.length() == 0;
			itemReceberMaterial.setVisible(acessoReceberMaterial && (s.equalsIgnoreCase("F") || s.equalsIgnoreCase("T") || s.equalsIgnoreCase("R")));
			itemMarcarMaterialFaltante.setVisible(acessoMarcarMaterialFaltante && semResultado);
			itemMarcarRecoleta.setVisible(acessoMarcarRecoleta && semResultado);
		}
	}
	
	// atualiza a marcacao de tubo triado dos exames e das requisicoes
	// os indices sao das requisicoes triadas
	private void atualizarExamesTriados(int[] indices)
	{
		// For each listed requisition re-reads the triage-label flag of every non-excluded exam,
		// copies it onto the matching exam row by exam and material code, and marks the
		// requisition triaged only when all its exams are. The saved row selections are re-added
		// after each repaint, exam rows only when a single requisition was selected.
		Statement st = Conexao.getStatement();
		String SQL	 = "";
		if(st != null)
		{
			try
			{
				int[] rowsReq = tableRequisicoes.getSelectedRows();
				int[] rowsExa = tableExames.getSelectedRows();
				StringBuilder bui = new StringBuilder();
				ModeloResultSet modExa;
				ResultSet res;
				boolean tuboTriado;
				for (Registro req : modeloReq.getRegistros(indices))
				{
					modExa = (ModeloResultSet)req.getValor(MODELO_EXAMES);
					if(modExa != null)
					{
						bui.delete( 0, bui.length() );
						bui.append( "select (exr_dataetqtriagem is not null) as exametriado, exa_codigo, mco_codigo from examerequisicao " );
						bui.append( "where fil_codigo = ").append( Variaveis.filialPadrao );
						bui.append( " and req_codigo = " ).append( req.getString("req_codigo"));
						bui.append( " and exr_excluido = false " );
						res = Conexao.executeQuery(st, SQL = bui.toString());
						while(res.next())
						{
							for (Registro exa2 : modExa.getRegistros())
							{
								if(exa2.getValor("exa_codigo").equals(res.getObject("exa_codigo"))
										&& exa2.getValor("mco_codigo").equals(res.getObject("mco_codigo")))
								{
									exa2.setValor(TUBO_TRIADO, res.getBoolean("exametriado"));
									break;
								}
							}
						}
						tuboTriado = true;
						for (Registro exa2 : modExa.getRegistros())
						{
							if(!exa2.getBoolean(TUBO_TRIADO))
							{
								tuboTriado = false;
								break;
							}
						}
						req.setValor(TUBO_TRIADO, tuboTriado);
						tableRequisicoes.repaint();
						tableExames.repaint();
						tableColeta.repaint();
						tableTriagem.repaint();
						if ( rowsReq != null ) {
							for ( int[] inter : ArraysUtil.getIntervalos( rowsReq ) )
								tableRequisicoes.addRowSelectionInterval( inter[0], inter[1] );
							if ( rowsReq.length == 1 )
								for ( int[] inter : ArraysUtil.getIntervalos( rowsExa ) )
									tableExames.addRowSelectionInterval( inter[0], inter[1] );
						}
					}
				}
			}
			catch(Exception e)
			{
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "ConferenciaLote: 1052");
			}
		}
	}

	/**
	 * Prints collection or triage labels for requisitions of the print target. For triage,
	 * incomplete requisitions and ones with triaged exams are offered in dialogs first; a
	 * cancelled dialog clears the choices. Each requisition then contributes distinct exam and
	 * material pairs: collection takes every tube, triage only conferred tubes not yet triaged or
	 * marked for reprint. Each requisition with pairs prints and commits on its own, then the
	 * triaged flags are refreshed.
	 */
	private void imprimirRequisicoes(int[] indices, int tipo)
	{
		String chaveImp = "campoImprimir";
		List<Registro> list;

//imprimir requisicoes incompletas
		if(tipo == ETQ_TRIAGEM && (list = getRequisicoesIncompletas(indices)) != null)
		{
			ModeloResultSet mod = new ModeloResultSet( "Código", "req_codigo", "Nome", "pac_nome", "Imprimir", chaveImp );
			mod.addRegistros(list);
			mod.setColunaEditavel(chaveImp);
			DialogoRequisicaoIncompleta dri;
			if((dri = DialogoRequisicaoIncompleta.novaInstancia(getTopLevelAncestor(), "Requisições incompletas")) != null)
			{
				dri.setModelo(mod);
				dri.addLinhaDescricao("As requisicões listadas abaixo estão incompletas.");
				dri.addLinhaDescricao(" ");
				dri.addLinhaDescricao("Marque as que deseja imprimir.");
				dri.centralizar();
				dri.setVisible(true);

				// Flags are written only to rows listed in the dialog; other rows keep whatever
				// value they had.
				for (Registro reg : mod.getRegistros())
				{
					reg.setValor(IMPR_INCOMPLETO, dri.ok() && reg.getBoolean(chaveImp));
				}
			}
		}

//pergunta quais requisicoes ja triadas devem ser reimpressas
		if(tipo == ETQ_TRIAGEM && (list = getRequisicoesJaTriadas(indices)) != null)
		{
			ModeloResultSet mod = new ModeloResultSet( "Código", "req_codigo", "Nome", "pac_nome", "Imprimir", chaveImp );
			mod.addRegistros(list);
			mod.setColunaEditavel(chaveImp);
			DialogoRequisicaoIncompleta dri;
			if((dri = DialogoRequisicaoIncompleta.novaInstancia(getTopLevelAncestor(), "Requisições já triados")) != null)
			{
				dri.setModelo(mod);
				dri.addLinhaDescricao("As requisições listadas abaixo contêm etiquetas de triagem já impressas.");
				dri.addLinhaDescricao(" ");
				dri.addLinhaDescricao("Marque as que deseja reimprimir.");
				dri.centralizar();
				dri.setVisible(true);

				for (Registro reg : mod.getRegistros())
				{
					reg.setValor(REIMPRIMIR, dri.ok() && reg.getBoolean(chaveImp));
				}
			}
		}
		try
		{
			ArrayList<String> exames = new ArrayList<String>();
			ArrayList<Integer> materiais = new ArrayList<Integer>();
			ModeloResultSet modExa, modCol;
			for (Registro reg : ((ModeloResultSet)tableReqImpressao.getModel()).getRegistros(indices))
			{
				exames.clear();
				materiais.clear();
				// An incomplete requisition is skipped for triage unless the user ticked it in the
				// dialog.
				if(tipo == ETQ_TRIAGEM && !reg.getBoolean(TUBOS_OK) && !reg.getBoolean(IMPR_INCOMPLETO))
					continue;
				if((modExa = (ModeloResultSet)reg.getValor(MODELO_EXAMES)) != null)
				{
					for (Registro regExa : modExa.getRegistros())
					{
						modCol = (ModeloResultSet)regExa.getValor(MODELO_COLETA);
						for (Registro regCol : modCol.getRegistros())
						{
							if(tipo == ETQ_COLETA
							|| (regCol.getBoolean(TUBO_CONFERIDO)
									&& (!regCol.getBoolean(TUBO_TRIADO) || regCol.getBoolean(REIMPRIMIR))))
							{
								// Pairs are deduplicated because several tubes of one exam would
								// otherwise add the same pair repeatedly.
								if(!contemPar(exames, materiais, regExa.getString("exa_codigo"), new Integer(regExa.getInt("mco_codigo"))))
								{
									exames.add(regExa.getString("exa_codigo"));
									materiais.add(new Integer(regExa.getInt("mco_codigo")));
								}
							}
						}
					}
				}
				if(exames.size() > 0)
				{
					if(tipo == ETQ_TRIAGEM) {
						ImprimirEtiquetasColetaTriagem.imprimir(
		            Variaveis.filialPadrao, reg.getString("req_codigo")//cod req
		          , exames.toArray(new String[exames.size()])	//cod exa
		          , getInteiros(materiais)										//cod mat
		          , reg.getBoolean( REIMPRIMIR )			//reimprimir
		          , Variaveis.login								//código usuario
		          , 2 //triagem 2
		          , false 																//reimpressao parcial
		        );
					}
					else {
						ImprimirEtiquetasColetaTriagem.imprimir(
		            Variaveis.filialPadrao, reg.getString("req_codigo")
		          , exames.toArray(new String[exames.size()])
		          , getInteiros(materiais)
		          , true
		          , Variaveis.login
		          , 1 				//coleta 1
		          , false 																	//reimpressao parcial
		        );
					}
					Conexao.arquivaSQL();
				}
			}
			// Runs after all requisitions so the triaged colors reflect what was just printed.
			atualizarExamesTriados(indices);
		}
		catch(Exception ex)
		{
			anularSQL();
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ConferenciaLote: 1145");
		}
	}

	/**
	 * Finds an exam and material pair in two parallel lists; exam codes compare null-safely. For
	 * example exames [A, B] and materiais [1, 2] contain (B, 2) but not (B, 1).
	 */
	private boolean contemPar(List<String> exames, List<Integer> materiais, String exame, Integer material)
	{
		for (int i = 0; i < exames.size(); i++)
		{
			boolean mesmoExame = exame == null ? exames.get(i) == null : exame.equals(exames.get(i));
			if(mesmoExame && material.equals(materiais.get(i)))
				return true;
		}
		return false;
	}

	/**
	 * Unboxes the list into a primitive array for the print call.
	 */
	private int[] getInteiros(ArrayList<Integer> lista)
	{
		int[] ints = new int[lista.size()];
		for (int i = 0; i < lista.size(); i++)
		{
			ints[i] = lista.get(i).intValue();
		}
		return ints;
	}

	/**
	 * Prints labels for selected or all exams of the selected requisition. For triage, incomplete
	 * exams are listed in an informational dialog and already triaged ones can be ticked for
	 * reprint. Pairs come from collection tubes: every tube for collection, conferred tubes of
	 * exams not triaged or marked for reprint for triage. One print and one commit cover all,
	 * followed by refreshing the triaged flags.
	 */
	private void imprimirExames(int[] indices, int tipo)
	{
		String chaveImp = "campoImprimir";
		List<Registro> list;

//imprimir exames incompletos
		if(tipo == ETQ_TRIAGEM && (list = getExamesIncompletos(indices)) != null)
		{
			ModeloResultSet mod = new ModeloResultSet( "Código", "exa_codigo", "Nome", "exa_descricao" );
			mod.addRegistros(list);
			mod.setColunaEditavel(chaveImp);
			DialogoRequisicaoIncompleta dri;
			if((dri = DialogoRequisicaoIncompleta.novaInstancia(getTopLevelAncestor(), "Exames incompletos")) != null)
			{
				dri.setModelo(mod);
				dri.addLinhaDescricao("Os exames listados abaixo estão incompletos e não serão impressos.");
				dri.setConfirmacaoImpressao(false);
				dri.centralizar();
				dri.setVisible(true);
			}
		}

//pergunta quais exames ja triados devem ser reimpressos
		if(tipo == ETQ_TRIAGEM && (list = getExamesJaTriados(indices)) != null)
		{
			ModeloResultSet mod = new ModeloResultSet( "Código", "exa_codigo", "Nome", "exa_descricao", "Reimprimir", chaveImp );
			mod.addRegistros(list);
			mod.setColunaEditavel(chaveImp);
			DialogoRequisicaoIncompleta dri;
			if((dri = DialogoRequisicaoIncompleta.novaInstancia(getTopLevelAncestor(), "Exames já triados")) != null)
			{
				dri.setModelo(mod);
				dri.addLinhaDescricao("As etiquetas de triagem dos exames listados abaixo já foram impressas.");
				dri.addLinhaDescricao(" ");
				dri.addLinhaDescricao("Marque os que deseja reimprimir.");
				dri.centralizar();
				dri.setVisible(true);

				for (Registro reg : mod.getRegistros()) {
					reg.setValor(REIMPRIMIR, dri.ok() && reg.getBoolean(chaveImp));
				}
			}
		}

		// The requisition is taken from the last focused requisition table; nothing prints without
		// a selected one.
		Registro regReq = ((ModeloResultSet)tableReqImpressao.getModel()).getRegistro( tableReqImpressao.getSelectedRow() );
		if(isNotNull( regReq ))
		{
			try
			{
				ModeloResultSet modExa = (ModeloResultSet)tableExames.getModel();
				ArrayList<String> exames = new ArrayList<String>();
				ArrayList<Integer> materiais = new ArrayList<Integer>();
				ModeloResultSet modCol;
				for (Registro reg : modExa.getRegistros(indices))
				{
					modCol = (ModeloResultSet)reg.getValor(MODELO_COLETA);
					for (Registro regCol : modCol.getRegistros())
					{
						if(tipo == ETQ_COLETA
						|| (regCol.getBoolean(TUBO_CONFERIDO)
								&& (!reg.getBoolean(TUBO_TRIADO) || reg.getBoolean(REIMPRIMIR))))
						{
							exames.add(reg.getString("exa_codigo"));
							materiais.add(new Integer(reg.getInt("mco_codigo")));
						}
					}
				}
				if(tipo == ETQ_TRIAGEM) {
					ImprimirEtiquetasColetaTriagem.imprimir(
	            Variaveis.filialPadrao, regReq.getString("req_codigo")
	          , exames.toArray(new String[exames.size()])
	          , getInteiros(materiais)
	          , true
	          , Variaveis.login
	          , 2
	          , false
	        );
				}
				else {
					ImprimirEtiquetasColetaTriagem.imprimir(
	            Variaveis.filialPadrao, regReq.getString("req_codigo")
	          , exames.toArray(new String[exames.size()])
	          , getInteiros(materiais)
	          , true
	          , Variaveis.login
	          , 1
	          , false
	        );
				}
				Conexao.arquivaSQL();
				atualizarExamesTriados(indices);
			}
			catch(Exception e)
			{
				anularSQL();
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ConferenciaLote: 1236");
			}
		}
	}

	/**
	 * Returns null, not an empty list, when no requisition is incomplete; callers test for null.
	 */
	private List<Registro> getRequisicoesIncompletas(int[] indices)
	{
		List<Registro> list = null;
		Registro reg;
		for (int i : indices)
		{
			reg = ((ModeloResultSet)tableReqImpressao.getModel()).getRegistro(i);
			if(isNotNull( reg ) && !reg.getBoolean( TUBOS_OK ))
			{
				if(list == null)
					list = new ArrayList<Registro>();
				list.add(reg);
			}
		}
		return list;
	}

	/**
	 * Only main-lot requisitions count; an empty lot counts as complete.
	 */
	private boolean todasRequisicoesCompletas()
	{
		for (Registro reg : modeloReq.getRegistros())
		{
			if(!reg.getBoolean(TUBOS_OK))
				return false;
		}
		return true;
	}

	/**
	 * A requisition is listed when any of its exams is triaged; null when none is.
	 */
	private List<Registro> getRequisicoesJaTriadas(int[] indices)
	{
		List<Registro> list = null;
		Registro reg;
		ModeloResultSet modExa;
		for (int i : indices)
		{
			reg = ((ModeloResultSet)tableReqImpressao.getModel()).getRegistro(i);
			if(isNotNull( reg ) && (modExa = (ModeloResultSet)reg.getValor(MODELO_EXAMES)) != null)
			{
				boolean triado = false;
				Registro r;
				for (int j = 0; !triado && j < modExa.getRowCount(); j++)
				{
					r = modExa.getRegistro(j);
					triado = isNotNull( r) && r.getBoolean( TUBO_TRIADO );
				}
				if(triado)
				{
					if(list == null)
						list = new ArrayList<Registro>();
					list.add(reg);
				}
			}
		}
		return list;
	}

	/**
	 * Exam rows of the shown model without TUBOS_OK, or null when all are complete.
	 */
	private List<Registro> getExamesIncompletos(int[] indices)
	{
		List<Registro> list = null;
		ModeloResultSet modExa = (ModeloResultSet)tableExames.getModel();
		Registro reg;
		for (int i : indices)
		{
			reg = modExa.getRegistro(i);
			if(isNotNull( reg ) && !reg.getBoolean( TUBOS_OK ))
			{
				if(list == null)
					list = new ArrayList<Registro>();
				list.add(reg);
			}
		}
		return list;
	}

	/**
	 * Exam rows already triaged, or null when none is.
	 */
	private List<Registro> getExamesJaTriados(int[] indices)
	{
		List<Registro> list = null;
		ModeloResultSet modExa = (ModeloResultSet)tableExames.getModel();
		Registro reg;
		for (int i : indices)
		{
			reg = modExa.getRegistro(i);
			if(isNotNull( reg ) && reg.getBoolean( TUBO_TRIADO ))
			{
				if(list == null)
					list = new ArrayList<Registro>();
				list.add(reg);
			}
		}
		return list;
	}

	/**
	 * Builds the label text as a space, the lot code, a dash and the convenio's trade name, for
	 * example " 123 - Name"; empty when the convenio is missing or the query fails.
	 */
	private String getDescricaoConvenio(DescritorCodigoLote dcl, String tipoBase)
	{
		Statement st = Conexao.getStatement();
		if(st != null && dcl != null)
		{
			try
			{
				StringBuilder bui = new StringBuilder();
				bui.append("select con_fantasia as nome from convenios");
				bui.append(" where fil_codigo = ").append( dcl.getCodigoFilial());
				bui.append(" and con_codigo = ").append( dcl.getCodigoConvenio());

				ResultSet res = Conexao.executeQuery(st, bui.toString());
				if(!res.next())
					return "";
				bui.delete( 0, bui.length() );
				bui.append(" ").append(dcl.getCodigoLote()).append(" - ").append(res.getString( "nome" ));
				return bui.toString();
			}
			catch(Exception e)
			{
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ConferenciaLote: 1376");
			}
		}
		return "";
	}

	/**
	 * Saves the check. If the box is not received it offers to receive it now by clicking the box
	 * button. Then for each requisition of both tables: record the user, add an audit row, set
	 * triage dates for read exams and read tubes, clear the read flags and optionally export to
	 * the interface. Each touched lot is marked triaged, read labels become conferred and one
	 * commit closes it all; any failure rolls back.
	 */
	private void salvarLote()
	{
		Statement st = Conexao.getStatement();
		String SQL	 = "";
		if(st != null)
		{
			try
			{
				StringBuilder bui = new StringBuilder();
				ArrayList<Registro> registros = new ArrayList<Registro>(modeloReq.getRegistros());
				registros.addAll(modeloReqOutro.getRegistros());
				// doClick runs the box handler right away, with its own commit, before the save
				// statements.
				if(!caixaRecebida){
					int resp = Funcoes.mensagem(this,"A caixa não foi recebida para o lote, deseja confirmar o recebimento?",Funcoes.MENSAGEM_PERGUNTA);
					if(resp == JOptionPane.YES_OPTION){
						buttonCaixa.doClick();
					}
				}
				for (Registro req : registros) {
					bui.delete(0, bui.length());
					bui.append( "update requisicao set usr_codigo = '" ).append( Variaveis.login );
					bui.append("' ");
					bui.append( " where fil_codigo = " ).append( req.getString("fil_codigo"));
					bui.append( " and req_codigo = " ).append(req.getString("req_codigo"));
					Conexao.execute(req.getString("fil_codigo"), st, SQL = bui.toString());

					bui.setLength(0);
					bui.append("insert into requisicaousuario (fil_codigo, req_codigo, usr_codigo, reu_data) values (");
					bui.append(req.getString("fil_codigo")).append(", ").append(req.getString("req_codigo")).append(", ");
					bui.append( "'" ).append( Variaveis.login ).append( "', '" ).append( Funcoes.formataData( "yyyy-MM-dd HH:mm:ss.SSS", new Date() ) ).append( "')" );
					Conexao.execute(req.getString("fil_codigo"), st, SQL = bui.toString());

					ModeloResultSet modExa;
					if((modExa = (ModeloResultSet)req.getValor(MODELO_EXAMES)) != null)
					{
						ModeloResultSet modCol;
						for (Registro exa : modExa.getRegistros())
						{
							// Only exams holding read tubes get a triage date, and only their read
							// tubes are stamped; the in-memory tube then becomes conferred and
							// unread so a second save writes nothing for it.
							if(exa.getBoolean(TUBO_LIDO))
							{
								bui.delete(0, bui.length());
								bui.append( "update examerequisicao set exr_datatriagem = current_timestamp, usr_codtriagem = '" ).append( Variaveis.login );
								bui.append( "' where fil_codigo = " ).append( req.getString("fil_codigo"));
								bui.append( " and req_codigo = " ).append(req.getString("req_codigo"));
								bui.append( " and exa_codigo = '" ).append( exa.getString("exa_codigo"));
								bui.append( "' and mco_codigo = " ).append( exa.getString("mco_codigo"));
								Conexao.execute(req.getString("fil_codigo"), st, SQL = bui.toString());

								if((modCol = (ModeloResultSet)exa.getValor(MODELO_COLETA)) != null)
								{
									for (Registro col : modCol.getRegistros())
									{
										if(col.getBoolean(TUBO_LIDO))
										{
											bui.delete(0, bui.length());
											bui.append( "update examerequisicaorecipiente set err_datatriagem = current_timestamp, usr_codtriagem = '" ).append( Variaveis.login );
											bui.append( "' where fil_codigo = " ).append( req.getString("fil_codigo"));
											bui.append( " and req_codigo = " ).append( req.getString("req_codigo"));
											bui.append( " and exa_codigo = '" ).append( exa.getString("exa_codigo"));
											bui.append( "' and mco_codigo = " ).append( exa.getString("mco_codigo"));
											// Tubes are matched with the same coalesce of
											// rec_kodigo and rec_codigo used to load COD_COLETA.
											bui.append( " and coalesce(rec_kodigo, rec_codigo) = " ).append(col.getString(COD_COLETA));
											Conexao.execute(req.getString("fil_codigo"), st, SQL = bui.toString());

											col.setValor(TUBO_CONFERIDO, Boolean.TRUE);
											col.setValor(TUBO_LIDO, Boolean.FALSE);
										}
									}
								}
							}
						}
					}
					// Interface export per requisition happens only when the export parameter is
					// 0.
					if(ParametrosGerais.getExportarInterface() == 0) {
						ExportarInterface.criaInterface( req.getString( "fil_codigo" ), req.getString( "req_codigo" ), "requisicao" );
					}
				}

				// The current lot joins the other lots so one loop marks every lot touched by this
				// session.
				outrosLotes.add( codigoLote );
				for (DescritorCodigoLote lote : outrosLotes)
				{
					bui.delete(0, bui.length());
					bui.append("update loteapoio set lot_datahoratriagem = current_timestamp, lot_triagem = true, usr_codigo = '").append( Variaveis.login ).append("'");
					// The box receipt is recorded on the current lot only when it was not received
					// at load time and the box button is now disabled, which happens after a
					// successful receipt in this session.
					if(lote != null && lote.getCodigoLote() != null && codigoLote != null && codigoLote.getCodigoLote() != null && lote.getCodigoLote() == codigoLote.getCodigoLote()
						&& !caixaRecebida && !buttonCaixa.isEnabled())
					{
						bui.append( " ,usr_codrecebeucaixa = '").append( Variaveis.login).append( "', lot_datarecebeucaixa = '").append( Funcoes.formataData( "MM/dd/yyyy HH:mm:ss", new Date() ) ).append( "'" );
					}
					if(lote != null) {
						bui.append( " where fil_codigo = ").append( lote.getCodigoFilial());
						bui.append( " and con_codigo = ").append( lote.getCodigoConvenio());
						bui.append( " and lot_codigo = ").append( lote.getCodigoLote());
						Conexao.execute(lote.getCodigoFilial(), st, SQL = bui.toString());
					}
				}

				// In-memory state is switched before the commit, so printing becomes available as
				// soon as this runs.
				etqConferidas.addAll( etqLidas );
				etqLidas.clear();
				loteSalvo = true;
				habilitarDesabilitarBotoes();

				Conexao.arquivaSQL();
			}
			catch(Exception e)
			{
				anularSQL();
				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "ConferenciaLote: 1307");
			}
		}
	}

	/**
	 * Recomputes flags bottom-up. An exam is complete when each collection tube is read or
	 * conferred, and read when at least one tube is read; a requisition is complete when all exams
	 * with a collection model are. For example one tube read and one untouched gives exam complete
	 * false, read true, requisition false.
	 */
	private void marcarExamesRequisicoesOk(ModeloResultSet modReq)
	{
		Boolean reqOk;
		Boolean exaOk;
		Boolean exaLido;
		ModeloResultSet modExa, modCol;
		for (Registro req : modReq.getRegistros())
		{
			if((modExa = (ModeloResultSet)req.getValor(MODELO_EXAMES)) != null)
			{
				reqOk = Boolean.TRUE;
				for (Registro exa : modExa.getRegistros())
				{
					if((modCol = (ModeloResultSet)exa.getValor(MODELO_COLETA)) != null)
					{
						exaLido = Boolean.FALSE;
						exaOk   = Boolean.TRUE;
						for (Registro col : modCol.getRegistros())
						{
							if(!col.getBoolean(TUBO_LIDO) && !col.getBoolean(TUBO_CONFERIDO))
								exaOk = Boolean.FALSE;
							if(col.getBoolean(TUBO_LIDO))
								exaLido = Boolean.TRUE;
						}
						exa.setValor( TUBOS_OK, exaOk );
						exa.setValor( TUBO_LIDO, exaLido );
						if(!exaOk)
							reqOk = Boolean.FALSE;
					}
				}
				req.setValor( TUBOS_OK, reqOk );
			}
		}
	}

	/**
	 * Builds the layout: bottom bar with box area, options and automatic checkbox on the left and
	 * action buttons on the right; centre grid with lot row, tube row, requisition tables spanning
	 * two rows, exams, collection over triage tubes, and the color legend. Then reads permissions,
	 * restores the checkbox and sets initial enabling and focus.
	 */
	private void iniciar()
	{
		setLayout(new BorderLayout());
		Funcoes.criaBarraDescricao(this, "Conferência de Lote", "Conferência de Lote", "triagem/conferencia_lote_apoio.jpg");

		GridBagConstraints cons;

		JPanel panel = new JPanel(new BorderLayout());
		add(panel, BorderLayout.SOUTH);

    panel.add(panelCaixa, BorderLayout.NORTH);

		JPanel aux;
		panel.add(aux = new JPanel(new FlowLayout(FlowLayout.LEFT, 3 , 3)), BorderLayout.WEST);
		aux.add(buttonOpcoes);
		aux.add(checkAutomatico);

		panel.add(aux = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 2)), BorderLayout.EAST);
		aux.add(buttonNovo);
		aux.add(buttonSalvar);
		aux.add(buttonImprimir);
		aux.add(buttonFechar);

    cons = new GridBagConstraints();
    cons.gridx = 0;
    cons.anchor = cons.WEST;
    cons.fill = cons.HORIZONTAL;
    cons.weightx = 1.0;
    panelCaixa.add(labelCaixa,cons);
    cons.gridx++;
    cons.anchor = cons.EAST;
    cons.fill = cons.NONE;
    cons.weightx = 0.0;
    panelCaixa.add(buttonCaixa,cons);
    panelCaixa.setVisible(false);

    buttonBuscaLote.setPreferredSize(new Dimension(20, 20));
    buttonBuscaLote.setMaximumSize(new Dimension(20, 20));
    buttonBuscaLote.setMargin(new Insets(0, 0, 0, 0));

		add(panel = new JPanel(new GridBagLayout()), BorderLayout.CENTER);

    // LOTE
    cons = new GridBagConstraints();
    cons.fill = GridBagConstraints.HORIZONTAL;
    cons.weightx = 1.0;
		cons.gridy = 0;
    cons.gridx = 0;
    cons.gridwidth = 3;
    cons.weighty = 0;
		panel.add(aux = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 0)), cons);
		JLabel labelLote = ComponenteFactory.novoJLabel("Lote:", new Dimension( 50, 20 ));
		aux.add(labelLote);
		aux.add(textLote);
    aux.add(buttonBuscaLote);
		aux.add(labelConvenio);
		labelLote.setLabelFor(textLote);
		labelLote.setDisplayedMnemonic('L');
		textLote.addKeyListener(this);
		textLote.setPreferredSize(new Dimension(120,20));

    // TUBO
		cons.gridy = 1;
		panel.add(aux = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1)), cons);
    JLabel labelTubo = ComponenteFactory.novoJLabel("Tubo:", new Dimension( 50, 20 ));
		aux.add(labelTubo);
		aux.add(textTubo);
		labelTubo.setLabelFor(textTubo);
		labelTubo.setDisplayedMnemonic('T');
		textTubo.addKeyListener(this);
		textTubo.setPreferredSize(new Dimension(120,20));

		//REQUISICOES E EXAMES
		cons.fill	 = GridBagConstraints.BOTH;
		cons.insets = new Insets(0, 0, 0, 0);
		cons.weighty = 1.0;
		cons.gridwidth = 1;
    cons.gridheight= 2;
		cons.gridy++;
		panel.add(aux = new JPanel(new BorderLayout()), cons);

		tableRequisicoes.setDefaultRenderer(	Object.class, this);
		tableRequisicoes.addFocusListener(this);
		tableRequisicoes.addKeyListener(this);
		tableReqOutroLote.setDefaultRenderer(	Object.class, this);
		tableReqOutroLote.addFocusListener(this);
		tableReqOutroLote.addKeyListener(this);
		aux.add(novoJPanel(tableRequisicoes, "Requisições"), BorderLayout.CENTER);
		aux.add(panelOutroLote = novoJPanel(tableReqOutroLote, "Requisições de outro lote"), BorderLayout.SOUTH);
		panelOutroLote.setPreferredSize( new Dimension(10, 150) );
    panelOutroLote.setVisible(false);

		cons.weightx = 0.8;
		cons.gridx = 1;
		tableExames.setDefaultRenderer(Object.class, this);
		tableExames.addFocusListener(this);
		tableExames.addKeyListener(this);
		panel.add(novoJPanel(tableExames, "Exames"), cons);

		cons.weightx = 0.4;
		cons.gridx = 2;
    cons.gridheight = 1;
		tableColeta.setRowSelectionAllowed(false);
		tableColeta.setDefaultRenderer(Object.class, this);
		tableColeta.addKeyListener(this);
		panel.add(novoJPanel(tableColeta, "Etiquetas Coleta"), cons);

		cons.gridy++;
		tableTriagem.setRowSelectionAllowed(false);
		tableTriagem.setDefaultRenderer(Object.class, this);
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
    cons.weighty = 0;
    cons.weightx = 1.0;
		panel.add(panelLegenda.getPanel(), cons);

		// Each option permission is read once; habilitarOpcoes combines them with the exam
		// situation.
		acessoMarcarMaterialFaltante = Acesso.getAcesso( 300400301 );
		acessoReceberMaterial				 = Acesso.getAcesso( 300400302 );
		acessoMarcarRecoleta				 = Acesso.getAcesso( 300400303 );
		
		// Without receive permission the checkbox is hidden and forced off so scans never receive
		// material.
		checkAutomatico.setVisible( acessoReceberMaterial );
		if(checkAutomatico.isVisible()) {
						checkAutomatico.setSelected(StringUtil.getBoolean( ParametrosUsuarios.getValor( RECEBER_AUTOMATICO ) ));
		}
		else {
						checkAutomatico.setSelected( false );
		}

		buttonOpcoes.addKeyListener(this);
		buttonNovo.addKeyListener(this);
		buttonSalvar.addKeyListener(this);
		buttonImprimir.addKeyListener(this);
		buttonFechar.addKeyListener(this);
		// Initial state: no lot loaded, so only the lot field and search are enabled.
		habilitarDesabilitarBotoes();
		configurarTeclas();
		redimensionarColunas();
		ScreenUtil.requisitarFoco(textLote);
	}

	/**
	 * Wraps a table in a titled panel with scroll bars shown as needed.
	 */
	private JPanel novoJPanel(JTable tabela, String titulo)
	{
		JPanel panel = ComponenteFactory.novoJPanel( new BorderLayout(), BorderFactory.createTitledBorder(titulo) );
		panel.add(new JScrollPane(tabela, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Enter pressed anywhere in the panel clicks whichever button currently has focus.
	 */
	private void configurarTeclas() {
		//Utilizando o 'enter' sem ser 'default button' do jFrame do lab
		Action action = new AbstractAction() {
					public void actionPerformed( ActionEvent e ) {
						Component owner = FocusManager.getCurrentManager().getFocusOwner();
						if ( owner instanceof JButton )
							((JButton) owner).doClick();
					}
				};
		ScreenUtil.addActionMap( this, KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0, false), "enter", action );
	}

	/**
	 * Column indexes follow the static model definitions; exam column 3, the situation, is kept
	 * narrow at 20 pixels.
	 */
	private void redimensionarColunas()
	{
		//Coluna requisicao
		tableRequisicoes.getColumnModel().getColumn(0).setMaxWidth(60);
		tableRequisicoes.getColumnModel().getColumn(0).setMinWidth(60);
		tableReqOutroLote.getColumnModel().getColumn(0).setMaxWidth(45);
		tableReqOutroLote.getColumnModel().getColumn(0).setMinWidth(45);

		//Colunas codigo, mat e sit
		tableExames.getColumnModel().getColumn(0).setMaxWidth(50);
		tableExames.getColumnModel().getColumn(1).setMaxWidth(50);
		tableExames.getColumnModel().getColumn(3).setMaxWidth(20);
		//Coluna cod coleta
		tableColeta.getColumnModel().getColumn(0).setMaxWidth(45);
		tableColeta.getColumnModel().getColumn(0).setMinWidth(45);
		//Coluna cod triagem
		tableTriagem.getColumnModel().getColumn(0).setMaxWidth(45);
		tableTriagem.getColumnModel().getColumn(0).setMinWidth(45);
	}

	/**
	 * Fills the lot field from a search without loading it. Food-type stations search food lots
	 * filtered by the current convenio when a lot was loaded before. The code is the station
	 * branch padded to 2, the convenio to 4 and the lot to 9 digits, 15 characters in all; the
	 * user still presses Enter to load.
	 */
	private void pesquisarLote() {
		Hashtable resultado = null;
		if(Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {

			String codigoConvenio = "";
			if(null != codigoLote) {codigoConvenio = codigoLote.getCodigoConvenio();}
			resultado = Pesquisas.loteApoioAlimentos(getTopLevelAncestor(), false, codigoConvenio);
		}
		else {
			resultado = Pesquisas.loteapoio( getTopLevelAncestor(), false );
		}
		if(resultado != null) {
			StringBuilder bui = new StringBuilder();
			bui.append( StringUtil.preencheString( Variaveis.filialPadrao, 2, '0', 1) );
			bui.append( StringUtil.preencheString( resultado.get("con_codigo" ).toString(), 4, '0', 1) );
			bui.append( StringUtil.preencheString( resultado.get("lot_codigo" ).toString(), 9, '0', 1) );
			textLote.setText(bui.toString());
		}
		ScreenUtil.requisitarFoco(textLote);
	}
	
	/**
	 * A lot without a box label counts as received and hides the box area; with a label it counts
	 * as received only when a receipt date exists. The button is shown and enabled only while not
	 * received, and the text shows either the sent box or who received it and when.
	 */
	private void controlaCamposCaixa( String caixa, Date dataRecebimentoCaixa, String usuarioRecebimentoCaixa ) {
		if( caixa == null || Funcoes.textoVazio(caixa) ) {
			caixaRecebida = true;
		}
		else{
			caixaRecebida = (dataRecebimentoCaixa != null);
		}

		panelCaixa.setVisible( caixa != null && ! Funcoes.textoVazio( caixa ));
		buttonCaixa.setVisible( ! caixaRecebida );
		buttonCaixa.setEnabled( ! caixaRecebida );
		if(! caixaRecebida ) {
			labelCaixa.setText( "Caixa enviada: " + caixa );
		}else {
			labelCaixa.setText( "Caixa " + caixa + " recebida em " + Funcoes.formataData("dd/MM/yyyy HH:mm", dataRecebimentoCaixa) + " por " + usuarioRecebimentoCaixa );
		}
	}

	/**
	 * Kept empty because all key handling happens on release.
	 */
	@Deprecated
	public void keyPressed(KeyEvent e) { }
	@Deprecated
	public void keyTyped(KeyEvent e) { }
}
