/*
 * Swing panel for tube triage: the operator scans tube labels into the tube field, and each scan
 * is parsed, checked against the tube registry and merged into a requisition row. That row's
 * record holds read and unread exam models, and each exam record holds collection and triage tube
 * models. Selection listeners swap those nested models into the detail tables, while one shared
 * renderer colors rows from the read, checked and triaged flags. Print paths write triage user and
 * dates to examerequisicaorecipiente and examerequisicao before printing labels or maps. The
 * options menu changes exam situations and queues export and notification records.
 */
package evtevex.laboratorio.triagem;

import evtevex.apoio.util.Util;
import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.recepcao.util.SolicitarJejum;
import evtevex.laboratorio.recepcao.util.SolicitarMotivoRecoleta;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.laboratorio.triagem.apoio.DialogoRequisicaoIncompleta;
import evtevex.laboratorio.triagem.soroteca.util.TuboDao;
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
import evtevex.laboratorio.util.impressao.ImprimirMapa;
import evtevex.relatorio.Editor;
import evtevex.util.ArraysUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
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
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * The panel is its own listener for buttons, menu items, keys, focus and table selection, and the
 * cell renderer of every table, so each handler dispatches by comparing the event source by
 * identity. Scanning is possible only after novo has run; iniciar disables the controls and then
 * clicks Novo to enable them.
 */
public class Triagem extends JPanel implements ActionListener, KeyListener, ListSelectionListener, FocusListener, TableCellRenderer{
    /**
     * Keys under which per-user preferences are kept in ParametrosUsuarios; the handlers write
     * them as "true" or "false" strings and iniciar reads them back when the panel is built.
     */
    private final static String ETIQUETA_AUTOMATICA = "Triagem.etiquetaAutomatica";
    private final static String MAPA_AUTOMATICO = "Triagem.mapaAutomatico";
    private final static String OCULTAR_INSTRUCOES = "Triagem.ocultarInstrucoes";
    private final static String OCULTAR_LEGENDA = "Triagem.ocultarLegenda";
    private final static String MAPA_APENAS_SELECIONADO = "Triagem.imprimirMapaSelecionado";
    private static final int IMPR_REQ = 0;
    private static final int IMPR_EXA = 1;
    /**
     * Boolean keys read from requisition records when choosing what to print; REIMPRIMIR is copied
     * from the checkbox column of the confirmation dialogs in the print methods.
     */
    private static final String IMPR_INCOMPLETO = "imprimirIncompleto";
    private static final String REIMPRIMIR = "reimprimir";
    
    /**
     * Flag keys stored on requisition, exam and tube records. TUBO_LIDO marks a scanned tube or an
     * exam whose tubes are all read. TUBO_CONFERIDO marks tubes that already have a triage date or
     * were stamped here. TUBO_TRIADO drives the triaged color in the renderer.
     */
    private static final String TUBO_LIDO = "tuboLido";
    private static final String TUBO_CONFERIDO = "tuboConferido";
    private static final String TUBO_TRIADO = "tuboTriado";
    /**
     * Keys of the nested models: a requisition record holds MODELO_EXAMES_LIDO and MODELO_EXAMES,
     * and each exam record holds MODELO_COLETA and MODELO_TRIAGEM. Every selection and print
     * method reaches its data through these keys.
     */
    private static final String MODELO_EXAMES_LIDO = "modelo_exames_lido";
    private static final String MODELO_EXAMES = "modelo_exames";
    private static final String MODELO_COLETA = "modelo_coleta";
    private static final String MODELO_TRIAGEM = "modelo_triagem";
    /**
     * These names are both column aliases in the SQL of adicionarRequisicao and field names of the
     * tube records, so the query and the records must change together.
     */
    private static final String COD_COLETA = "cod_coleta";
    private static final String DES_COLETA = "des_coleta";
    private static final String COD_TRIAGEM = "cod_triagem";
    private static final String DES_TRIAGEM = "des_triagem";
    
    /**
     * Row backgrounds used by the renderer: COR_TRIADO takes precedence over COR_LIDO, and
     * selected flagged rows get a darker shade of the same color.
     */
    private static final Color COR_LIDO = new Color(180, 255, 180);
    private static final Color COR_TRIADO = new Color(130, 235, 255);
    /**
     * Label types for the print methods; imprimirExames also passes them on as an argument to
     * ImprimirEtiquetasColetaTriagem.imprimir.
     */
    private final int ETIQUETAS_COLETA = 1;
    private final int ETIQUETAS_TRIAGEM = 2;
    /**
     * Values of tabelaSelecionada, set in focusGained, that route the print menu items to
     * imprimirRequisicoes or imprimirExames. EXAME has the value 2, the same as ETIQUETAS_TRIAGEM,
     * which matters when Salvar passes EXAME as the label type.
     */
    private final int REQUISICAO = 1;
    private final int EXAME = 2;
    private int tabelaSelecionada = 1;
    /**
     * Reused as the rel_codigo key of the report layout that configurarRelatorio reads from and
     * writes to relatoriosistema.
     */
    private final long codigoAcesso = 300300106L;
    /**
     * Evaluated when the instance is created; when it is false the Salvar button is never added to
     * the layout, and the label checkbox gets its longer caption.
     */
    private final boolean acessoBotaoSalvar = Acesso.getAcesso(getAcessoBotaoSalvar());
    
    
    
    
    /**
     * Borders swapped by focusGained and focusLost on the requisition and read-exam tables; the
     * highlighted one is the look and feel's focus cell border.
     */
    private static Border bordaSimples = BorderFactory.createEmptyBorder(1, 1, 1, 1);
    private static Border bordaSelecionada = UIManager.getBorder("Table.focusCellHighlightBorder");
    
    /**
     * One static JLabel renders every cell of every table, so each call must set every property it
     * relies on. Alignment and tooltip are only set in some branches and otherwise keep the value
     * from the previous cell.
     */
    private static final JLabel labelRenderer = new JLabel();
    /**
     * Static template models that give the column layout; they are cloned for each requisition and
     * exam, and are installed unchanged as empty models when several rows are selected.
     */
    private static final ModeloResultSet modeloExaLido;
    private static final ModeloResultSet modeloExa;
    private static final ModeloResultSet modeloCol;
    private static final ModeloResultSet modeloTri;
    /**
     * Requisition table model. Each record also carries the nested exam models and the read and
     * triaged flags, so rows are removed through removerRegistroRequisicao, which clears the
     * nested models first.
     */
    private final ModeloResultSet modeloReq = new ModeloResultSet("Fil.", "fil_codigo", "Código", "req_codigo", "Paciente", "pac_nome");
    
    /**
     * The field length is the sum of the configured filial, requisition and tube digit counts, the
     * same layout adicionarRequisicao rebuilds for guide descriptors; for example 2, 6 and 2
     * digits give a 10-digit integer field.
     */
    private final TTextField textTubo = new TTextField(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo(),TTextField.INTEIRO);
    private final JLabel labelConvenio = new JLabel();
    private final JTable tableRequisicoes = ComponenteFactory.novoJTable(modeloReq, this);    
    private final JTable tableExamesLido = ComponenteFactory.novoJTable(modeloExaLido, this);
    private final JTable tableExames = ComponenteFactory.novoJTable(modeloExa, this);    
    private final JTable tableColeta = ComponenteFactory.novoJTable(modeloCol, this);
    private final JTable tableTriagem = ComponenteFactory.novoJTable(modeloTri);
    private final JButton buttonOpcoes = ComponenteFactory.novoJButton("Opções ▼", 'O', this, null, null);
    private final JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this, null, null);
    private final JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this, null, null);
    private final JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar",'C',this, null,null );
    private final JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this, null, null);
    private final JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);
    /**
     * The selected state is restored from ETIQUETA_AUTOMATICA in iniciar. When it is on,
     * adicionarEtiqueta queues a triage-label print as soon as a requisition becomes fully read.
     */
    private final JCheckBox checkEtiquetaAutomatica = ComponenteFactory.novoJCheckBox(acessoBotaoSalvar ? "Imprimir etiq." : "Imprimir etiquetas", 'm', this, null, true, "Imprimir etiquetas de triagem ao finalizar a conferência do tubo");
    /**
     * When it is on, adicionarEtiqueta queues imprimirMapas for a fully read requisition; toggling
     * it also shows or hides itemImprimirMapaSelecionado in the options menu.
     */
    private final JCheckBox checkMapaAutomatico = ComponenteFactory.novoJCheckBox("Imprimir mapas", 'p', this, null, true, "Imprimir mapas ao finalizar a conferência do tubo");
    private final JPanel panelInstrucoes = ComponenteFactory.novoJPanel(new BorderLayout(), new TitledBorder("Instruções"));
    private final JTextArea textInstrucoes = new JTextArea();
    private final JScrollPane scrollInstrucoes = new JScrollPane(textInstrucoes);
    /**
     * iniciar replaces this panel with a new one, and only that later instance is laid out and
     * toggled by the legend menu item.
     */
    private JPanel panelCores = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
    /**
     * Legend entries matching the renderer: gray is the background of exam rows in situation T,
     * red is the text of urgent requisitions, and underlined text marks exams with an external-lab
     * lot.
     */
    private final LabelLegenda legendaTriado = new LabelLegenda(COR_TRIADO, "Triado/Conferido",false);
    private final LabelLegenda legendaLido = new LabelLegenda(COR_LIDO, "Lido",false);
    private final LabelLegenda legendaUrgente = new LabelLegenda(Color.RED, "Urgente",false);
    private final LabelLegenda legendaNaoColetado = new LabelLegenda(Color.GRAY,"Não Coletado",false);
    private final LabelLegenda legendaLabExterno = new LabelLegenda(Color.WHITE,"Lab. Externo",true);
    private final JPopupMenu menuImprimir = new JPopupMenu();
    private final JMenuItem subImprimirTodos = ComponenteFactory.novoJMenu(menuImprimir, "Imprimir Todos",'\0');
    private final JMenuItem subImprimir = ComponenteFactory.novoJMenu(menuImprimir, "",'\0');
    private final JMenuItem itemImprimirTodosColeta = ComponenteFactory.novoJMenuItem(subImprimirTodos, "Etiqueta coleta", this);
    private final JMenuItem itemImprimirTodosTriagem = ComponenteFactory.novoJMenuItem(subImprimirTodos, "Etiqueta triagem", this);
    private final JMenuItem itemImprimirColeta = ComponenteFactory.novoJMenuItem(subImprimir, "Etiqueta coleta", this);
    private final JMenuItem itemImprimirTriagem = ComponenteFactory.novoJMenuItem(subImprimir, "Etiqueta triagem", this);
    private final JMenuItem itemImprimirTodasRelatorioRequisicoes = ComponenteFactory.novoJMenuItem(subImprimirTodos, "Relatório de todas as requisições", this);
    private final JMenuItem itemImprimirRelatorioRequisicoes = ComponenteFactory.novoJMenuItem(subImprimir, "Relatório das requisições selecionadas", this);    
    /**
     * Visibility of the situation items is set per selected exam in habilitarOpcoes, and the
     * observation item only while the read-exam table has focus.
     */
    private final JPopupMenu menuOpcoes = new JPopupMenu();
    private final JMenuItem itemReceberMaterial = ComponenteFactory.novoJMenuItem(menuOpcoes, "Receber material", this);
    private final JMenuItem itemMarcarMaterialFaltante = ComponenteFactory.novoJMenuItem(menuOpcoes, "Marcar como material faltante", this);
    private final JMenuItem itemMarcarRecoleta = ComponenteFactory.novoJMenuItem(menuOpcoes, "Marcar como recoleta", this);
    private final JMenuItem itemObservacaoExame = ComponenteFactory.novoJMenuItem(menuOpcoes, "Observação do exame", this);
    private final JMenuItem itemOcultarInstrucoes = ComponenteFactory.novoJMenuItem(menuOpcoes, "Ocultar instruções", this);
    private final JMenuItem itemOcultarLegenda = ComponenteFactory.novoJMenuItem(menuOpcoes, "Ocultar legenda", this);
    private final JMenuItem itemConfigurarRelatorio = ComponenteFactory.novoJMenuItem(menuOpcoes, "Configurar relatório", this);
    /**
     * Added to menuOpcoes in iniciar and shown only while checkMapaAutomatico is selected. When it
     * is checked, imprimirMapas passes the read exam and material codes to ImprimirMapa instead of
     * null.
     */
    private final JCheckBoxMenuItem itemImprimirMapaSelecionado = new JCheckBoxMenuItem("Imprimir mapas de tubos selecionados");    
    
    private final JPanel panel = new JPanel(new BorderLayout());
    /**
     * Descriptors of the labels scanned in the current batch, used to reject repeated scans.
     * removerEtiquetas prunes them by requisition, and adicionarRequisicao adds one descriptor per
     * guide of a multi-guide group.
     */
    private final ArrayList<DescritorCodigoEtiqueta> etiquetas = new ArrayList<DescritorCodigoEtiqueta>();
    /**
     * Set by marcarRecoleta when its dialog is cancelled. The itemMarcarRecoleta handler reads it
     * once and resets it, showing an empty situation instead of R.
     */
    private boolean acaoCancelar = false;
    public static long getAcessoBotaoSalvar() { return 300300108L;  }
    
    
    /**
     * Access flags read once when the instance is created. habilitarOpcoes and focusGained use
     * them to show menu items, and acessoRequisicaoNaoColetada lets scans of requisitions with no
     * collected exam through.
     */
    private final boolean acessoMarcarMaterialFaltante = Acesso.getAcesso(300300101L);
    private final boolean acessoReceberMaterial = Acesso.getAcesso(300300102L);
    private final boolean acessoObservacaoExame = Acesso.getAcesso(300300103L);
    private final boolean acessoRequisicaoNaoColetada = Acesso.getAcesso(300300104L);
    private final boolean acessoMarcarRecoleta = Acesso.getAcesso(300300105L);
    private final boolean acessoImprimirRelatorio = Acesso.getAcesso(300300106L);
    
    /**
     * All layout and initial state come from iniciar, which ends by clicking Novo so that the tube
     * field is enabled and focused.
     */
    public Triagem(){
        iniciar();
    }
    
    public static long getModuloAcesso(){
        return 300300100L;
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
        // A null cell renders as empty text, so toString is never called on null.
        value = value == null ? "" : value;
        labelRenderer.setText(value.toString());
        if (table != null)
        {
            labelRenderer.setFont(table.getFont());
            // Row height depends on the main window: 16 pixels when it is maximized, 32 otherwise,
            // applied to the requisition, collection and triage tables.
            if (Laboratorio.getInstancia().getExtendedState() == Frame.MAXIMIZED_BOTH){redimensionarLinhas(16);}
            else {redimensionarLinhas(32);}
            ModeloResultSet mod = (ModeloResultSet)table.getModel();
            Registro reg = mod.getRegistro(row);
            // Underlining marks exams with an open external-lab lot, loaded as existeLote in
            // adicionarRequisicao; the Lab. Externo legend entry stands for it.
            if((table == tableExames || table == tableExamesLido) && reg.getBoolean("existeLote")){
                labelRenderer.setText("<html><u>" + value.toString() + "</u></html>");
            }
            Color corTmp = COR_TRIADO;
            // The triaged flag is checked first; only when it is false is the read flag checked,
            // and the candidate color switches to COR_LIDO.
            boolean ok = (reg != null && reg.getBoolean(TUBO_TRIADO));            
            if (!ok)
            {
                ok = (reg != null && reg.getBoolean(TUBO_LIDO));
                corTmp = COR_LIDO;
            }
            // For example, a selected read row gets white text on COR_LIDO passed through
            // ScreenUtil.escurecerCor with 120. An unselected read row keeps the table foreground
            // on COR_LIDO, and an unflagged row uses the table's own selection or normal colors.
            Color fore = isSelected ? ok ? Color.WHITE : table.getSelectionForeground() : table.getForeground();
            Color back = isSelected ? ok ? ScreenUtil.escurecerCor(corTmp, 120) : table.getSelectionBackground() : ok ? corTmp : table.getBackground();
            // Urgent requisitions change only the text color to red and keep the flag background.
            if (table == tableRequisicoes && reg.getBoolean("req_urgente"))
            {
                fore = Color.RED;
            }
            else if (table == tableExames)
            {
                // Exams in situation T are painted gray whatever their flags, matching the Não
                // Coletado legend; rows with a lot show the lab description as tooltip.
                if (reg.getString("exr_situacao").equals("T")){back = Color.GRAY;}
                if (reg.getBoolean("existeLote")){
                    String labExterno = reg.getValor("descricaoLoteLabExterno").toString();
                    labelRenderer.setToolTipText(labExterno);
                }
            }
            else if (table == tableExamesLido)
            {
                // Only the third column, the description, gets a tooltip: the situation name from
                // Tipos.tipoSituacaoExame, plus the lab description on a new line when a lot
                // exists.
                if (column == 2)
                {
                    String labExterno = reg.getBoolean("existeLote") ? "\n" + reg.getValor("descricaoLoteLabExterno") : "";
                    labelRenderer.setToolTipText(Tipos.tipoSituacaoExame(reg.getString("exr_situacao")) + labExterno);
                    labelRenderer.setHorizontalAlignment(SwingConstants.LEFT);
                }
            }
            else if (table == tableRequisicoes){
                labelRenderer.setVerticalAlignment(SwingConstants.TOP);
            }else if (table == tableColeta)
            {
                // Collection tube cells are top-aligned and left-aligned, and take the table's own
                // tooltip text.
                labelRenderer.setVerticalAlignment(SwingConstants.TOP);
                if (table == tableTriagem)
                {
                    labelRenderer.setVerticalAlignment(SwingConstants.TOP);
                }
                else
                {
                    labelRenderer.setToolTipText(table.getToolTipText());
                }
                labelRenderer.setHorizontalAlignment(SwingConstants.LEFT);
            }
            // Column proportions are applied again on every cell render, so widths changed
            // elsewhere are replaced at the next paint.
            modeloExa.setTamanhoColunas(tableExames, 50, 30, 0,20);
            modeloReq.setTamanhoColunas(tableRequisicoes, 20, 55, 0 );
            modeloExaLido.setTamanhoColunas(tableExamesLido, 50, 30, 0, 20);
            labelRenderer.setBackground(back);
            labelRenderer.setForeground(fore);
        }
        return labelRenderer;
    }
    
    @Override
    public void actionPerformed(ActionEvent e){
        try{
            Object o = e.getSource();
            if (o == buttonFechar)
            {
                // Closing removes every child of the parent container, not only this panel, and
                // then hides the panel.
                if (getParent() != null)getParent().removeAll();
                setVisible(false);
            }
            else
            {
                if (o == buttonNovo)
                {
                    novo();
                }
                else if (o == buttonCancelar)
                {
                    // Cancel only resets the screen and the button states; nothing that earlier
                    // scans or prints wrote to the database is touched here.
                    if (Funcoes.mensagem(this, "Deseja cancelar a triagem?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
                    {
                        limparTela();
                        habilitarDesabilitarEstado(false);
                        buttonFechar.setEnabled(true);
                        ScreenUtil.requisitarFoco(buttonNovo);
                    }
                }
                else if (o == buttonImprimir)
                {
                    // Popups open just above their button: y is the button's top minus the menu's
                    // preferred height minus one pixel.
                    menuImprimir.show(buttonImprimir.getParent(), buttonImprimir.getX(), buttonImprimir.getY() - menuImprimir.getPreferredSize().height - 1);
                }
                else if (o == buttonOpcoes)
                {
                    menuOpcoes.show(buttonOpcoes.getParent(), buttonOpcoes.getX(), buttonOpcoes.getY() - menuOpcoes.getPreferredSize().height - 1);
                }
                else if (o == itemMarcarMaterialFaltante)
                {
                    // Option items act on the selected row of the read-exam table; when
                    // getRegistro returns no record, nothing happens.
                    int row = tableExamesLido.getSelectedRow();
                    ModeloResultSet mod = (ModeloResultSet) tableExamesLido.getModel();
                    Registro reg = mod.getRegistro(row);
                    if (reg != null)
                    {
                        marcarMaterialFaltante(reg);
                        // After the database update the in-memory situation becomes F and the
                        // model is refreshed. A full data change clears the JTable selection, so
                        // the row is selected again.
                        reg.setValor("exr_situacao", "F");
                        mod.fireTableDataChanged();
                        tableExamesLido.setRowSelectionInterval(row, row);
                    }
                }
                else if(o == buttonSalvar){
                    // Salvar passes buttonSalvar as origin, which makes imprimirRequisicoes stamp
                    // triage data for every read tube of every row without any dialog. Because
                    // EXAME equals ETIQUETAS_TRIAGEM, the triage-label branch is the one taken.
                    imprimirRequisicoes(ArraysUtil.getArrayIndexado(tableRequisicoes.getRowCount()), EXAME, false, o);
                    // novo is queued with invokeLater so that it runs after the current event
                    // completes; it clears the screen because rows exist.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            novo();
                        }
                    });
                    buttonFechar.setEnabled(true);
                }
                else if (o == itemMarcarRecoleta)
                {
                    int row = tableExamesLido.getSelectedRow();
                    ModeloResultSet mod = (ModeloResultSet) tableExamesLido.getModel();
                    Registro reg = mod.getRegistro(row);
                    if (reg != null)
                    {
                        // marcarRecoleta shows a modal dialog. When that dialog is cancelled it
                        // sets acaoCancelar, and the flag decides whether the row shows R or an
                        // empty situation.
                        marcarRecoleta(reg);
                        if(!acaoCancelar){
                            reg.setValor("exr_situacao", "R");
                        }
                        else{
                            reg.setValor("exr_situacao", "");
                            acaoCancelar = false;
                        }
                        mod.fireTableDataChanged();
                        tableExamesLido.setRowSelectionInterval(row, row);
                    }
                }
                else if (o == itemReceberMaterial)
                {
                    int row = tableExamesLido.getSelectedRow();
                    ModeloResultSet mod = (ModeloResultSet) tableExamesLido.getModel();
                    Registro reg = mod.getRegistro(row);
                    if (reg != null)                 {      
                        // The true argument lets receberMaterial ask for fasting time when the
                        // exam requires it. The situation is then cleared in memory, matching the
                        // empty string written to examerequisicao.
                        receberMaterial(reg, true);
                        reg.setValor("exr_situacao", null);
                        mod.fireTableDataChanged();
                        tableExamesLido.setRowSelectionInterval(row, row);
                    }
                }
                else if (o == itemObservacaoExame){
                    int row = tableExamesLido.getSelectedRow();
                    ModeloResultSet mod = (ModeloResultSet) tableExamesLido.getModel();
                    Registro reg = mod.getRegistro(row);
                    if (reg != null)
                    {
                        // The observation dialog is modal and receives the exam's key fields. This
                        // handler only copies the text back into the in-memory record when the
                        // dialog reports OK.
                        Observacao obs = new Observacao((Frame)getTopLevelAncestor());
                        obs.setExame(reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("exa_descricao"), String.valueOf(reg.getInt("mco_codigo")));
                        obs.setObs(reg.getString("exr_obs"));
                        obs.setVisible(true);
                        if (obs.isOK())
                        {
                            reg.setValor("exr_obs", obs.getObs());
                        }
                    }
                }
                else if (o == itemOcultarInstrucoes)
                {
                    // Toggles visibility and stores the opposite as the hide preference; for
                    // example, showing the panel stores "false". alterarTextoOcultar then renames
                    // the item from the stored value.
                    panelInstrucoes.setVisible(!panelInstrucoes.isVisible());
                    ParametrosUsuarios.setValor(OCULTAR_INSTRUCOES, panelInstrucoes.isVisible() ? "false" : "true");
                    alterarTextoOcultar();
                }
                else if (o == itemOcultarLegenda)
                {
                    panelCores.setVisible(!panelCores.isVisible());
                    ParametrosUsuarios.setValor(OCULTAR_LEGENDA, panelCores.isVisible() ? "false" : "true");
                    alterarTextoOcultar();
                }
                else if (o == itemConfigurarRelatorio)
                {
                    configurarRelatorio();
                }
                else if (o == itemImprimirTodosColeta)
                {
                    // Print-all items act on the table that last gained focus. For requisitions
                    // every index from 0 to rowCount-1 is passed and the screen is cleared
                    // afterwards; for exams, every row of the read-exam model currently shown.
                    if (tabelaSelecionada == REQUISICAO)
                    {
                        imprimirRequisicoes(ArraysUtil.getArrayIndexado(tableRequisicoes.getRowCount()), ETIQUETAS_COLETA, true);
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                novo();
                            }
                        });
                    }
                    else if (tabelaSelecionada == EXAME)
                    {
                        imprimirExames(ArraysUtil.getArrayIndexado(tableExamesLido.getRowCount()), ETIQUETAS_COLETA);
                    }
                }
                else if (o == itemImprimirTodosTriagem)
                {
                    if (tabelaSelecionada == REQUISICAO)
                    {
                        imprimirRequisicoes(ArraysUtil.getArrayIndexado(tableRequisicoes.getRowCount()), ETIQUETAS_TRIAGEM, true);
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                novo();
                            }
                        });
                    }
                    else if (tabelaSelecionada == EXAME)
                    {
                        imprimirExames(ArraysUtil.getArrayIndexado(tableExamesLido.getRowCount()), ETIQUETAS_TRIAGEM);
                    }
                }
                else if (o == itemImprimirColeta)
                {
                    // Print-selected items pass only the selected row indices of the focused
                    // table.
                    if (tabelaSelecionada == REQUISICAO)
                    {
                        imprimirRequisicoes(tableRequisicoes.getSelectedRows(), ETIQUETAS_COLETA, true);
                    }
                    else if (tabelaSelecionada == EXAME)
                    {
                        imprimirExames(tableExamesLido.getSelectedRows(), ETIQUETAS_COLETA);
                    }
                }
                else if (o == itemImprimirTriagem)
                {
                    if (tabelaSelecionada == REQUISICAO)
                    {
                        imprimirRequisicoes(tableRequisicoes.getSelectedRows(), ETIQUETAS_TRIAGEM, true);
                    }
                    else if (tabelaSelecionada == EXAME)
                    {
                        imprimirExames(tableExamesLido.getSelectedRows(), ETIQUETAS_TRIAGEM);
                    }
                }
                else if (o == itemImprimirRelatorioRequisicoes)
                {
                    imprimirRelatorioRequisicoes(tableRequisicoes.getSelectedRows());
                }else if(o == itemImprimirTodasRelatorioRequisicoes){
                    // selectAll changes the visible selection before every index is collected.
                    tableRequisicoes.selectAll();
                    imprimirRelatorioRequisicoes(tableRequisicoes.getSelectedRows());
                }
                else if (o == checkEtiquetaAutomatica)
                {
                    // The preference is written through invokeLater and saved immediately with
                    // salvarParametros(true).
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            ParametrosUsuarios.setValor(ETIQUETA_AUTOMATICA, String.valueOf(checkEtiquetaAutomatica.isSelected()));
                            ParametrosUsuarios.salvarParametros(true);
                        }
                    });
                }
                else if (o == checkMapaAutomatico)
                {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            ParametrosUsuarios.setValor(MAPA_AUTOMATICO, String.valueOf(checkMapaAutomatico.isSelected()));
                            // Also stores the selected-only map flag, and hides that menu item
                            // whenever automatic maps are off.
                            ParametrosUsuarios.setValor(MAPA_APENAS_SELECIONADO, String.valueOf(itemImprimirMapaSelecionado.isSelected()));
                            ParametrosUsuarios.salvarParametros(true);
                            itemImprimirMapaSelecionado.setVisible(checkMapaAutomatico.isSelected());
                        }
                    });
                }else if(o == itemImprimirMapaSelecionado){
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            ParametrosUsuarios.setValor(MAPA_APENAS_SELECIONADO, String.valueOf(itemImprimirMapaSelecionado.isSelected()));
                            ParametrosUsuarios.salvarParametros(true);
                        }
                    });
                    
                }
            }
        } catch (Exception ex){
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Triagem");
        }
    }
    
    /**
     * Starts a new batch: the screen is cleared only when requisitions are loaded, then the
     * scanning controls are enabled and the tube field gets focus.
     */
    private void novo(){
        if (tableRequisicoes.getRowCount() > 0){
            limparTela();
        }
        habilitarDesabilitarEstado(true);
        ScreenUtil.requisitarFoco(textTubo);
    }
    
    /**
     * Resets the tube field, the convenio label, the scanned-label list and every requisition
     * together with its nested models.
     */
    private void limparTela(){
        textTubo.clear();
        labelConvenio.setText("");
        etiquetas.clear();
        limparModelos();
    }
    
    @Override
    public void keyReleased(KeyEvent e) {
        Object o = e.getSource();
        if (o == textTubo && e.getKeyCode() == KeyEvent.VK_ENTER){
            adicionarEtiqueta(textTubo.getText());
            textTubo.setText("");
            buttonFechar.setEnabled(false);
            ScreenUtil.requisitarFoco(textTubo);
        } else if (o == tableRequisicoes && e.getKeyCode() == KeyEvent.VK_DELETE) {
            int indice = tableRequisicoes.getSelectedRow();
            Registro reg = modeloReq.getRegistro(indice);
            if (reg != null) {
                String req = reg.getString("req_codigo");
                if (Funcoes.mensagem(this, "Deseja remover a requisição " + req +  " ?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
                {
                    removerRegistroRequisicao(indice);                    
                    removerEtiquetas(req);
                    // The selection moves to the same index, or to the new last row when the last
                    // row was removed; for example, deleting row 4 of 5 selects row 3. With no
                    // rows left the index is -1 and focus returns to the tube field.
                    indice = indice > modeloReq.getRowCount() - 1 ? modeloReq.getRowCount() - 1 : indice;
                    if (indice > -1)
                    {
                        tableRequisicoes.setRowSelectionInterval(indice, indice);
                    }
                    else
                    {
                        ScreenUtil.requisitarFoco(textTubo);
                    }
                    buttonImprimir.setEnabled(tableRequisicoes.getRowCount() > 0);
                }
            }
        }
        else if (o == tableRequisicoes && e.getKeyCode() == KeyEvent.VK_RIGHT)
        {
            ScreenUtil.requisitarFoco(tableExamesLido);
        }
        else if (o == tableExamesLido && e.getKeyCode() == KeyEvent.VK_LEFT)
        {
            ScreenUtil.requisitarFoco(tableRequisicoes);
        }
    }
    
    @Override
    public void focusGained(FocusEvent e) {
        Object o = e.getSource();
        itemObservacaoExame.setVisible(o == tableExamesLido && acessoObservacaoExame);
        if (o == tableRequisicoes || o == tableExamesLido){
            JTable table = (JTable)o;
            table.setBorder(bordaSelecionada);
            atualizarTextoBotaoImprimir((JTable)o);
            tabelaSelecionada = o == tableRequisicoes ? REQUISICAO : EXAME;
        }
    }
    
    @Override
    public void focusLost(FocusEvent e) {
        Object o = e.getSource();
        if (o == tableRequisicoes || o == tableExamesLido){
            JTable table = (JTable)o;
            table.setBorder(bordaSimples);
        }
    }
    
    @Override
    public void valueChanged(ListSelectionEvent e) {
        Object o = e.getSource();
        if (o != tableColeta.getSelectionModel() && o != tableTriagem.getSelectionModel()){
            textInstrucoes.setText("");
        }
        if (o == tableRequisicoes.getSelectionModel()){
            if (tableRequisicoes.getSelectedRowCount() > 1)
            {
                // With several requisitions selected, the empty static templates are installed, so
                // no single requisition's details are shown.
                tableExamesLido.setModel(modeloExaLido);
                tableExames.setModel(modeloExa);
                tableColeta.setModel(modeloCol);
                tableTriagem.setModel(modeloTri);                
            }
            else
            {
                Registro reg;
                ModeloResultSet mrsExaLido;
                // The models are replaced only when the requisition already has a read-exam model;
                // afterwards the first read exam is selected.
                if ((reg = modeloReq.getRegistro(tableRequisicoes.getSelectedRow())) != null
                        && (mrsExaLido = (ModeloResultSet)reg.getValor(MODELO_EXAMES_LIDO)) != null)
                {
                    tableExamesLido.setModel(mrsExaLido);
                    ModeloResultSet mrsExa;
                    if ((mrsExa = (ModeloResultSet)reg.getValor(MODELO_EXAMES)) != null)
                    {
                        tableExames.setModel(mrsExa);
                    }
                    if (mrsExaLido.getRowCount() > 0){
                        tableExamesLido.setRowSelectionInterval(0, 0);
                    }
                }
            }
            atualizarTextoBotaoImprimir(tableRequisicoes);
        } else if (o == tableExamesLido.getSelectionModel()){
            ModeloResultSet modExaLido = (ModeloResultSet) tableExamesLido.getModel();
            if (modExaLido != null){
                Registro reg = modExaLido.getRegistro(tableExamesLido.getSelectedRow());
                // Several selected exams show the empty tube templates; one exam shows its own
                // collection model, and its triage model only when a collection model exists.
                if (tableExamesLido.getSelectedRowCount() > 1){
                    tableColeta.setModel(modeloCol);
                    tableTriagem.setModel(modeloTri);
                } else{                
                    ModeloResultSet mrsExaLido;
                    if (reg != null && (mrsExaLido = (ModeloResultSet)reg.getValor(MODELO_COLETA)) != null){
                        tableColeta.setModel(mrsExaLido);
                        if (reg != null && (mrsExaLido = (ModeloResultSet)reg.getValor(MODELO_TRIAGEM)) != null){
                            tableTriagem.setModel(mrsExaLido);
                        }
                    }
                }
                if(reg != null){
                    textInstrucoes.setText(reg.getString("emc_prepamostra"));
                }
                // Option items follow the situation of the exam at the selected row through
                // habilitarOpcoes.
                habilitarOpcoes(modExaLido.getRegistro(tableExamesLido.getSelectedRow()));
            }
            atualizarTextoBotaoImprimir(tableExamesLido);
            // Widths are applied again because replacing a JTable model rebuilds its columns when
            // they are created from the model.
            redimensionarColunas();
        }
    }
    
    /**
     * Returns true when at least one exam row of the requisition has a situation other than T,
     * including a null situation from the left join when there are no exams. For example, T, T and
     * empty give true, while T and T give false. A query error is shown and returns false.
     */
    private boolean requisicaoColetada(String filial, String requisicao){
        boolean retorno = false;
        Statement st = Conexao.getStatement();
        try{
            StringBuilder buf = new StringBuilder("select a.req_telacoleta, b.exr_situacao from requisicao a ");
            buf.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            buf.append("where a.fil_codigo = ").append(filial);
            buf.append(" and a.req_codigo = ").append(requisicao);
            ResultSet rs = Conexao.executeQuery(st, buf);
            while(rs.next()){
                if ( !"T".equals(rs.getString("exr_situacao"))){
                    retorno = true;                    
                }
            }
        } catch(Exception ex){
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Triagem (505)");
            return retorno;
        } finally {
            Conexao.fecharStatement(st);
        }
        return retorno;
    }
    
    /**
     * Returns true unless some exam is in situation T, so a requisition with no exam rows counts
     * as fully collected. filial and requisicao are placed into the SQL as text and must hold
     * numeric codes.
     */
    private boolean todosExamesColetados(String filial, String requisicao){
        boolean retorno = true;
        Statement st = Conexao.getStatement();
        try{
            StringBuilder buf = new StringBuilder("select a.req_telacoleta, b.exr_situacao from requisicao a ");
            buf.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            buf.append("where a.fil_codigo = ").append(filial);
            buf.append(" and a.req_codigo = ").append(requisicao);
            ResultSet rs = Conexao.executeQuery(st, buf);
            while(rs.next()){
                if ("T".equals(rs.getString("exr_situacao"))){
                    retorno = false;                    
                }
            }
        } catch(Exception ex){
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Triagem (505)");
            return retorno;
        } finally {
            Conexao.fecharStatement(st);
        }
        return retorno;
    }
    
    /**
     * Handles one scanned label: parse it, check that it is registered, reject repeats, and reject
     * requisitions without a collected exam unless access allows. The requisition is loaded
     * through adicionarRequisicao. Then the tube is marked read in every guide of the group, and
     * read and triaged flags are recomputed, with labels and maps printed when a requisition
     * becomes fully read.
     */
    private void adicionarEtiqueta(String etiqueta){
        DescritorCodigoEtiqueta dce = DescritorCodigoEtiqueta.getDescritor(etiqueta);        
        if(Funcoes.textoVazio(etiqueta)){
            return;
        }
        if (dce == null){
            Funcoes.mensagem(this,"A etiqueta \"" + etiqueta + "\" não é válida"  ,JOptionPane.INFORMATION_MESSAGE);
        } else{
            TuboDao tubo = new TuboDao();            
            if (!tubo.contemCadastro(dce)){                
                Funcoes.mensagem(this,"A etiqueta \"" + etiqueta + "\" não está cadastrada"  ,JOptionPane.INFORMATION_MESSAGE);
            }else {
                // A label already scanned in this batch is rejected by comparing its descriptor
                // with the stored ones.
                if (etiquetas.contains(dce)){
                    Funcoes.mensagem(this,"A etiqueta \"" + etiqueta + "\" já foi adicionada"  ,JOptionPane.INFORMATION_MESSAGE);
                }else{
                    if(requisicaoColetada(dce.getFilial(), dce.getRequisicao()) || acessoRequisicaoNaoColetada){
                        String msg = adicionarRequisicao(dce.getFilial(), dce.getRequisicao(), dce.getTubo(), etiqueta);
                        // A non-empty message means the tube has the wrong label type or none of
                        // its exams was collected. The label is then not added to etiquetas, so it
                        // can be scanned again.
                        if(!Funcoes.textoVazio(msg)){
                            Funcoes.mensagem(this, msg, JOptionPane.WARNING_MESSAGE);
                            return;
                        }
                        // The row is found by requisition code only; when no row exists (index -1)
                        // the scan ends here without a message.
                        int indice = modeloReq.getIndice("req_codigo", dce.getRequisicao());
                        if (indice >= 0){
                            etiquetas.add(dce);
                            String codigosRequisicoes = buscaCodigoMultiguia(dce.getFilial(), dce.getRequisicao());
                            Registro regReq;
                            ModeloResultSet modExaLido;
                            boolean requisicoesImprimiuEtiqueta = false;
                            // Each guide code from buscaCodigoMultiguia is visited; the codes are
                            // separated by a comma and a space, hence trim.
                            for (String codigoRequisicao : codigosRequisicoes.split(",")) {
                                codigoRequisicao = codigoRequisicao.trim();
                                regReq = modeloReq.getRegistro(modeloReq.getIndice("req_codigo",codigoRequisicao));
                                if (regReq != null
                                    && (modExaLido = (ModeloResultSet)regReq.getValor(MODELO_EXAMES_LIDO)) != null){
                                    boolean reqLida = true;
                                    boolean reqTriada = true;
                                    // An exam is read when all its collection tubes are read; a
                                    // requisition is read when all its read-list exams are, and
                                    // triaged when every collection tube is checked. For example,
                                    // an exam with tube 01 read and tube 03 unread stays unread
                                    // and keeps the whole requisition unread.
                                    for (Registro regExa : modExaLido.getRegistros()){
                                        boolean exaOk = true;
                                        ModeloResultSet modCol;
                                        if ((modCol = (ModeloResultSet)regExa.getValor(MODELO_COLETA)) != null){
                                            for (Registro regCol : modCol.getRegistros()){
                                                if (dce.getTubo().equals(regCol.getValor(COD_COLETA))) {
                                                    regCol.setValor(TUBO_LIDO, Boolean.TRUE);
                                                }
                                                exaOk = exaOk && regCol.getBoolean(TUBO_LIDO);
                                                if(!regCol.getBoolean(TUBO_CONFERIDO)){
                                                    reqTriada = false;
                                                }                            
                                            }
                                        }
                                        if(exaOk){
                                            regExa.setValor(TUBO_LIDO, Boolean.TRUE);
                                            // A fully read exam is also marked checked, which is
                                            // the flag imprimirRequisicoes uses to choose the
                                            // exams it labels.
                                            regExa.setValor(TUBO_CONFERIDO, Boolean.TRUE);
                                        }
                                        else{
                                            reqLida = false;
                                        }
                                    }
                                    regReq.setValor(TUBO_LIDO, reqLida);
                                    regReq.setValor(TUBO_TRIADO, reqTriada);
                                    // The guard flag is set only when labels are printed, so with
                                    // labels off a map print is queued for each fully read guide.
                                    // Both prints run later through invokeLater with the index of
                                    // the scanned requisition's row.
                                    if (reqLida && !requisicoesImprimiuEtiqueta)
                                    {
                                        if (checkEtiquetaAutomatica.isSelected())
                                        {
                                            requisicoesImprimiuEtiqueta = true;
                                            SwingUtilities.invokeLater(new Runnable() {
                                                @Override
                                                public void run() {                                            
                                                    imprimirRequisicoes(new int[]{indice}, ETIQUETAS_TRIAGEM, true);
                                                }
                                            });
                                        }
                                        if (checkMapaAutomatico.isSelected())
                                        {
                                            SwingUtilities.invokeLater(new Runnable() {
                                                @Override
                                                public void run() {
                                                    imprimirMapas(indice);
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                            // Repaints are needed because the flags changed inside records without
                            // any model event being fired.
                            tableRequisicoes.repaint();
                            tableExamesLido.repaint();
                            tableExames.repaint();
                            tableColeta.repaint();                            
                            if (indice > -1)
                            {
                                tableRequisicoes.setRowSelectionInterval(indice, indice);
                            }
                            buttonImprimir.setEnabled(tableRequisicoes.getRowCount() > 0);
                            buttonSalvar.setEnabled(tableRequisicoes.getRowCount() > 0);
                        }
                    }
                    else{
                        Funcoes.mensagem(this, "A requisição " + dce.getRequisicao() + " não pode ser incluída pois ainda não foi coletada", JOptionPane.INFORMATION_MESSAGE);
                    }
                }                               
            }
        }            
    }
    
    /**
     * Loads the exams behind a scanned tube for the requisition and its guide group, building one
     * requisition record per guide with read and unread exam models and tube lists per exam.
     * Returns an empty string on success or a warning text; on an exception the error is shown and
     * the current message is returned.
     */
    private String adicionarRequisicao(String filial, String requisicao, String tubo, String etiquetaDigitada){
        Statement st = Conexao.getStatement();        
        Statement st2 = Conexao.getStatement();
        String retorno = "";       
        String codigosMultiguia = "";
        // colunaRequisicaoPai is reset to 0, so the first code of the group list is treated as the
        // parent guide.
        colunaRequisicaoPai = 0;
        if (st != null){
            try{
                codigosMultiguia = buscaCodigoMultiguia(filial, requisicao);
                // The scanned requisition is replaced by the first code of its group; for example,
                // the list "1050, 1052" continues with 1050.
                requisicao = codigosMultiguia.split(",")[colunaRequisicaoPai].trim();                
                Registro regReq = null;                
                if(modeloReq.contemValor("req_codigo", requisicao)){
                    regReq = modeloReq.getRegistro(modeloReq.getIndice("req_codigo",requisicao));
                }                
                // The recipient type filter is C when getAgruparInterface returns 0 and T
                // otherwise; the same choice switches the joins below between recipcoleta and
                // reciptriagem.
                String tipoRecipiente = "C";
                boolean isAgruparColeta = (ParametrosGerais.getAgruparInterface() == 0);
                if (!isAgruparColeta)
                {
                    tipoRecipiente = "T";
                }                
                StringBuilder bui = new StringBuilder();
                bui.append(" select a.fil_codigo ");
                bui.append("       ,a.req_codigo as codigo ");
                bui.append("       ,a.exa_codigo ");
                bui.append("       ,a.mco_codigo ");
                bui.append("   from examerequisicaorecipiente a ");
                bui.append("   left join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
                bui.append("   left join recipientes f on a.fil_codigo = f.fil_codigo and a.rec_kodigo = f.rec_codigo ");
                bui.append("  where a.fil_codigo = ").append(filial);
                bui.append("    and a.req_codigo IN (").append(codigosMultiguia).append(") ");
                bui.append("    and (not b.req_excluida or b.req_origemagendamento) ");
                bui.append("    and f.rec_tipo = '").append(tipoRecipiente).append("' ");
                // The first query collects the (filial, requisition, exam, material) keys of tubes
                // of that type, and these become a tuple list for the IN filter of the main query.
                // For example, two rows give ( (1, 1050, 'GLI', 3) , (1, 1050, 'HB', 4) ).
                ResultSet rsChave = Conexao.executeQuery(Conexao.getStatement(), bui.toString());
                int i = 0;
                StringBuilder chave = new StringBuilder(" (");
                boolean possuiEtiqueta = false;                       
                while (rsChave.next()) {
                    if(i++ > 0){
                        chave.append(", ");                        
                    }
                    possuiEtiqueta = true;
                    chave.append(" (").append(rsChave.getInt("fil_codigo")).append(", ").append(rsChave.getInt("codigo")).append(", '").append(rsChave.getString("exa_codigo")).append("', ").append(rsChave.getInt("mco_codigo")).append(") ");                   
                }
                chave.append(") ");
                // Without any key the main query is skipped and an empty string is returned, so
                // the caller proceeds only if the requisition was already on screen.
                if(possuiEtiqueta){
                    bui.setLength(0);
                    // The main query joins each exam and tube row with requisition, patient, exam,
                    // collection and triage recipient, preparation and material data. It is
                    // limited to the keys above and to exams not excluded, and ordered by exam,
                    // material and tube codes so that rows of the same exam are adjacent.
                    bui.append(" select distinct aux.* ");
                    bui.append("       ,i.exr_situacao ");
                    bui.append("       ,i.exr_dataetqtriagem ");
                    bui.append("       ,i.exr_codigoapoiado ");
                    bui.append("       ,(aux.req_urgente or coalesce(i.exr_urgente, false)) as req_urgente ");
                    bui.append("       ,i.exr_obs ");
                    bui.append("  from examerequisicao i ");
                    bui.append("  join (select a.fil_codigo ");
                    bui.append("       \t\t\t\t,codreq.requisicao as req_codigo ");
                    bui.append("       \t\t\t\t,a.exa_codigo ");
                    bui.append("       \t\t\t\t,a.mco_codigo ");
                    bui.append("       \t\t\t\t,a.err_datatriagem ");                    
                    bui.append("       \t\t\t\t,c.pac_nome ");
                    bui.append("       \t\t\t\t,d.exa_descricao ");
                    bui.append("       \t\t\t\t,a.rec_codigo ");
                    bui.append("       \t\t\t\t,a.ere_tipo ");
                    bui.append("       \t\t\t\t,f.rec_codigo as ").append(COD_COLETA);
                    bui.append("       \t\t\t\t,f.rec_descricao as ").append(DES_COLETA);    
                    bui.append("       \t\t\t\t,h.rec_codigo as ").append(COD_TRIAGEM);
                    bui.append("       \t\t\t\t,h.rec_descricao as ").append(DES_TRIAGEM);                   
                    bui.append("       \t\t\t\t,j.prz_codigo ");    
                    bui.append("       \t\t\t\t,j.emc_solicitarjejum ");    
                    bui.append("       \t\t\t\t,b.con_codigo ");              
                    bui.append("       \t\t\t\t,j.emc_prepamostra ");                    
                    bui.append("       \t\t\t\t,b.des_codigo ");
                    bui.append("       \t\t\t\t,b.req_telacoleta ");
                    bui.append("       \t\t\t\t,k.mco_abreviatura ");
                    bui.append("                    ,b.req_urgente ");
                    bui.append("   \t\t\t\tfrom examerequisicaorecipiente a ");
                    bui.append("   \t\t\t\tleft join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
                    bui.append("   \t\t\t\tleft join paciente c on b.fil_codigo = c.fil_codigo and b.pac_codigo = c.pac_codigo ");
                    bui.append("   \t\t\t\tleft join exames d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo ");
                    if (isAgruparColeta){
                        bui.append("   \t\t\t\tleft join recipcoleta e on a.fil_codigo = e.fil_codigo and a.rec_codigo = e.rec_codigo and a.exa_codigo = e.exa_codigo and a.mco_codigo = e.mco_codigo ");
                    } else {
                        bui.append("   \t\t\t\tleft join reciptriagem e on a.fil_codigo = e.fil_codigo and a.rec_codigo = e.rec_codigo and a.exa_codigo = e.exa_codigo and a.mco_codigo = e.mco_codigo ");
                    }                        
                    // The codreq subquery pairs each requisition of the group with the recipients
                    // its exams use in the chosen recipient table, and the join keeps only tube
                    // rows matching such a pair.
                    bui.append("                join (select MIN(exr.req_codigo) as requisicao ");
                    bui.append("                            ,rco.rec_codigo as recipiente ");
                    bui.append("                        from examerequisicao exr ");                     
                    if (isAgruparColeta){
                        bui.append("                        join recipcoleta rco on exr.fil_codigo = rco.fil_codigo and exr.exa_codigo = rco.exa_codigo and exr.mco_codigo = rco.mco_codigo ");
                    } else {
                        bui.append("                        join reciptriagem rco on exr.fil_codigo = rco.fil_codigo and exr.exa_codigo = rco.exa_codigo and exr.mco_codigo = rco.mco_codigo ");
                    }    
                    bui.append("                       where exr.fil_codigo = ").append(filial);                 
                    bui.append("                         and exr.req_codigo IN (").append(codigosMultiguia).append(") ");
                    bui.append("                    group by exr.req_codigo,rco.rec_codigo) codreq on e.rec_codigo = codreq.recipiente and a.req_codigo = codreq.requisicao ");                    
                    bui.append("   \t\t\t\tleft join recipientes f on a.fil_codigo = f.fil_codigo and a.rec_kodigo = f.rec_codigo ");
                    bui.append("   \t\t\t\tleft join reciptriagem g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo ");
                    bui.append("   \t\t\t\tleft join recipientes h on g.fil_codigo = h.fil_codigo and g.rec_codigo = h.rec_codigo ");
                    bui.append("   \t\t\t\tleft join examerequisicao i on a.fil_codigo = i.fil_codigo and a.req_codigo = i.req_codigo and a.exa_codigo = i.exa_codigo and a.mco_codigo = i.mco_codigo ");
                    bui.append("   \t\t\t\tleft join examematcoleta j on a.fil_codigo = j.fil_codigo and a.exa_codigo = j.exa_codigo and a.mco_codigo = j.mco_codigo ");
                    bui.append("   \t\t\t\tleft join materialcoleta k on a.fil_codigo = k.fil_codigo and a.mco_codigo = k.mco_codigo ");                    
                    bui.append("  \t\t\t where a.fil_codigo = ").append(filial);
                    bui.append("    \t\t\t and a.req_codigo IN (").append(codigosMultiguia).append(") ");                    
                    bui.append("    \t\t\t and (not b.req_excluida or b.req_origemagendamento) ");
                    bui.append("           and f.rec_tipo ='").append(tipoRecipiente).append("' ");
                    bui.append("           and (i.fil_codigo, i.req_codigo, i.exa_codigo, i.mco_codigo) in ").append(chave.toString());                    
                    bui.append("       ) aux on aux.fil_codigo = i.fil_codigo and i.req_codigo IN ("+codigosMultiguia+") and aux.exa_codigo = i.exa_codigo and aux.mco_codigo = i.mco_codigo ");                    
                    bui.append("   where i.exr_excluido = false ");
                    bui.append("  order by aux.exa_codigo, aux.mco_codigo, ");
                    bui.append(COD_COLETA).append(", ").append(COD_TRIAGEM);
                    ResultSet res = Conexao.executeQuery(st, bui.toString());                    
                    ArrayList<String> tubosColetado = new ArrayList<String>();
                    // Scanning a tube of the other type stops with a message: with grouping on, a
                    // T entry for the scanned tube is rejected, otherwise a C entry. The loop also
                    // collects the distinct collection tube codes of the result.
                    while(res.next()){
                        if(tubo.equals(res.getString("rec_codigo")) && isAgruparColeta && res.getString("ere_tipo").equals("T")){
                            retorno = "A etiqueta digitada não foi encontrada ou não é uma etiqueta de coleta.";
                            return retorno;
                        } else if(tubo.equals(res.getString("rec_codigo")) && !isAgruparColeta && res.getString("ere_tipo").equals("C")){
                            retorno = "A etiqueta digitada não foi encontrada ou não é uma etiqueta de triagem.";
                            return retorno;
                        }
                        if (!tubosColetado.contains(res.getString("cod_coleta"))){
                            tubosColetado.add(res.getString("cod_coleta"));
                        }
                    }
                    Registro exame;
                    ModeloResultSet modExaLido;
                    ModeloResultSet modExa;
                    ModeloResultSet modCol;
                    ModeloResultSet modTri;
                    Object chaveExame;
                    Object chaveColeta;
                    Object chaveTriagem;
                    boolean requisicoesContemTubo = false;
                    // One pass per guide code, and only when the scanned tube is among the
                    // collected tubes. Each pass rewinds the result with first() and walks it to
                    // the end, so the statement must give a scrollable ResultSet.
                    for (String codigoRequisicao : codigosMultiguia.split(",")) {
                        codigoRequisicao = codigoRequisicao.trim();
                        regReq = null;
                        if(modeloReq.contemValor("req_codigo", codigoRequisicao)){
                            regReq = modeloReq.getRegistro(modeloReq.getIndice("req_codigo", codigoRequisicao));
                        }
                        if (tubosColetado.contains(tubo) && res.first()){
                            StringBuilder strComQuebra = new StringBuilder("<html>");
                            strComQuebra.append(res.getString("pac_nome")).append("</html>");                            
                            // A new requisition record is built on every pass; it is added to
                            // modeloReq only when the guide is not listed yet and has read exams.
                            Registro reg = new Registro();
                            reg.setValor("fil_codigo", res.getString("fil_codigo"));
                            reg.setValor("req_codigo", codigoRequisicao);
                            reg.setValor("pac_nome", strComQuebra.toString());
                            reg.setValor("req_urgente", res.getBoolean("req_urgente"));
                            ArrayList listExa = new ArrayList();
                            exame = null;                            
                            modExaLido = (ModeloResultSet)modeloExaLido.clone();
                            modExa =  (ModeloResultSet)modeloExa.clone();
                            modCol =  null;
                            modTri =  null;
                            // When the guide is already loaded, its existing models are reused and
                            // their exam keys (exam code plus material code) are seeded into
                            // listExa, so exams from earlier scans are merged instead of
                            // duplicated.
                            if(regReq != null && regReq.getString("req_codigo").equals(codigoRequisicao)){
                                modExaLido = (ModeloResultSet)regReq.getValor(MODELO_EXAMES_LIDO);
                                modExa = (ModeloResultSet)regReq.getValor(MODELO_EXAMES);
                                for(Registro r : modExaLido.getRegistros()){
                                    listExa.add(r.getString("exa_codigo") + r.getString("mco_codigo"));
                                }
                            }
                            do {
                                chaveExame = res.getString("exa_codigo") + res.getString("mco_codigo");
                                // The key is the exam code followed by the material code; for
                                // example, "GLI" and 3 give "GLI3". pos is that exam's row in the
                                // read list, or -1.
                                int pos = modExaLido.getIndice("chave", res.getString("exa_codigo") + res.getString("mco_codigo"));
                                // A row is processed when its exam is new to this guide or already
                                // in the read list; exams known only from the unread list are not
                                // rebuilt here.
                                if(!listExa.contains(chaveExame) || pos > -1){
                                    if (pos > -1){
                                        exame = modExaLido.getRegistro(pos);
                                        modCol = (ModeloResultSet) exame.getValor(MODELO_COLETA);
                                        modTri = (ModeloResultSet) exame.getValor(MODELO_TRIAGEM);
                                    }else{                                        
                                        exame = new Registro();
                                        exame.setValor(MODELO_COLETA, (modCol = (ModeloResultSet)modeloCol.clone()));
                                        exame.setValor(MODELO_TRIAGEM, (modTri = (ModeloResultSet)modeloTri.clone()));
                                    }
                                    // An exam that is already fully read is left as it is;
                                    // continue inside a do-while goes straight to the res.next()
                                    // condition.
                                    if(exame.getBoolean(TUBO_LIDO)){
                                        continue;
                                    }
                                    exame.setValor("exa_codigo", res.getString("exa_codigo"));
                                    exame.setValor("mco_codigo", res.getObject("mco_codigo"));
                                    exame.setValor("rec_codigo", res.getString("rec_codigo"));
                                    exame.setValor("mco_abreviatura", res.getObject("mco_abreviatura"));
                                    exame.setValor("exa_descricao", res.getString("exa_descricao"));                            
                                    exame.setValor("exr_situacao", res.getString("exr_situacao"));                         
                                    exame.setValor("fil_codigo", res.getString("fil_codigo"));
                                    exame.setValor("req_codigo", res.getString("req_codigo"));
                                    exame.setValor("prz_codigo", res.getString("prz_codigo"));       
                                    exame.setValor("emc_solicitarjejum", res.getBoolean("emc_solicitarjejum"));       
                                    exame.setValor(TUBO_TRIADO, res.getObject("err_datatriagem") != null);
                                    exame.setValor("exr_obs", res.getString("exr_obs"));
                                    exame.setValor("con_codigo", res.getString("con_codigo"));
                                    exame.setValor("emc_prepamostra", res.getString("emc_prepamostra"));
                                    exame.setValor("exr_situacao", res.getString("exr_situacao"));
                                    exame.setValor("exr_dataetqtriagem", res.getString("exr_dataetqtriagem"));
                                    exame.setValor("chave", res.getString("exa_codigo") + res.getString("mco_codigo"));
                                    exame.setValor("codigoDestino", res.getString("des_codigo"));
                                    exame.setValor("codigoApoiado", res.getString("exr_codigoapoiado"));
                                    // Looks up an open external-lab lot (no reversal time) for
                                    // this exam in this guide. A match sets existeLote and the lab
                                    // description that the renderer uses for underline and
                                    // tooltip.
                                    StringBuilder buf = new StringBuilder();
                                    buf.append("select a.lex_codigo, lbex.lae_descricao as descricaoLabExterno, ler.leq_dataestorno, a.fil_codigo, lbex.lae_protocolo, ler.leq_sequencialrequisicao from loteexternoexamerequisicao a");
                                    buf.append(" inner join labexterno lbex on a.lae_codigo = lbex.lae_codigo and a.fil_codigo = lbex.fil_codigo ");
                                    buf.append(" inner join loteexternorequisicao ler on a.fil_codigo = ler.fil_codigo and a.lex_codigo = ler.lex_codigo and a.req_codigo = ler.req_codigo and a.fil_kodigo = ler.fil_kodigo ");
                                    buf.append(" where a.fil_kodigo = ").append(res.getString("fil_codigo"));
                                    buf.append(" and a.req_codigo = ").append(codigoRequisicao);
                                    buf.append(" and exa_codigo = '");
                                    buf.append(res.getString("exa_codigo")).append("'");
                                    buf.append(" and mco_codigo = ");
                                    buf.append(res.getObject("mco_codigo"));
                                    buf.append(" and a.ler_datahoraestorno is null");
                                    ResultSet resLab = Conexao.executeQuery(st2, buf.toString());
                                    if (resLab.next()){                                  
                                        exame.setValor("existeLote", true);
                                        exame.setValor("descricaoLoteLabExterno", resLab.getString("descricaoLabExterno"));
                                    } else {
                                        exame.setValor("existeLote", false);
                                    }
                                    listExa.add(chaveExame);
                                }
                                // Tubes are attached only when the exam belongs to this guide;
                                // otherwise its key is removed from listExa so that a later guide
                                // can process it.
                                if (exame != null && exame.getString("req_codigo").equals(codigoRequisicao) && 
                                        (Funcoes.objectIsNull(regReq) || 
                                        (!Funcoes.objectIsNull(regReq) && regReq.getString("req_codigo").equals(codigoRequisicao)))){                                    
                                    chaveColeta = res.getString("cod_coleta");
                                    if (chaveColeta != null && !modCol.contemValor(COD_COLETA, res.getString("cod_coleta"))){
                                        strComQuebra.setLength(0);
                                        strComQuebra.append("<html>").append(res.getString(DES_COLETA)).append("</html>");                                
                                        Registro coleta = new Registro();
                                        coleta.setValor(COD_COLETA, chaveColeta);
                                        coleta.setValor(DES_COLETA, strComQuebra.toString());
                                        // A collection tube is read when it is the scanned tube,
                                        // or when the exam's supporting-lab code equals the typed
                                        // label. It counts as checked when err_datatriagem is
                                        // present.
                                        if (tubo.equals(chaveColeta)){
                                            coleta.setValor(TUBO_LIDO, Boolean.TRUE);
                                        }else if(exame.getString("codigoApoiado") != null && exame.getString("codigoApoiado").equals(etiquetaDigitada)){
                                            coleta.setValor(TUBO_LIDO, Boolean.TRUE);
                                        }
                                        coleta.setValor(TUBO_CONFERIDO, res.getObject("err_datatriagem") != null);
                                        if(!modCol.contemValor(COD_COLETA, res.getString("cod_coleta"))){
                                            modCol.addRegistro(coleta);
                                        }                                    
                                    }
                                    chaveTriagem = res.getString(COD_TRIAGEM);
                                    if (chaveTriagem != null && !modTri.contemValor(COD_TRIAGEM, res.getString(COD_TRIAGEM))){
                                        Registro triagem = new Registro();
                                        strComQuebra.setLength(0);
                                        strComQuebra.append("<html>").append(res.getString(DES_TRIAGEM)).append("</html>");                                
                                        triagem.setValor(COD_TRIAGEM, chaveTriagem);
                                        triagem.setValor(DES_TRIAGEM, strComQuebra.toString());                            
                                        triagem.setValor(TUBO_TRIADO, res.getObject("err_datatriagem") != null);
                                        if(!modTri.contemValor(COD_TRIAGEM, res.getString(COD_TRIAGEM))){
                                            modTri.addRegistro(triagem);
                                        }                                    
                                    }
                                    if (exame != null){
                                        // Exams whose tube matches the scan go to the read list,
                                        // except exams in situation T without access, which go to
                                        // the unread list. All others go to the unread list, and
                                        // removeNaoLido drops an exam from it once all its tubes
                                        // count as read.
                                        if (tubosColetado.contains(res.getString("cod_coleta"))
                                            && res.getString("cod_coleta") != null
                                            && (res.getString("cod_coleta").equals(tubo)                                               
                                                || (res.getString("exr_codigoapoiado") != null
                                                    && res.getString("exr_codigoapoiado").equals(etiquetaDigitada)))){
                                            if (!acessoRequisicaoNaoColetada && "T".equals(res.getString("exr_situacao"))){
                                                if (modExa.getIndice("chave", exame.getValor("chave")) == -1){
                                                    modExa.addRegistro(exame);
                                                }
                                            }
                                            else{
                                                // pos < 0 keeps an exam that is already in the read
                                                // list from being added a second time.
                                                if (pos < 0){
                                                    modExaLido.addRegistro(exame);
                                                    removeNaoLido(exame, modExa, modExaLido, tubo);
                                                }
                                            }
                                        }else{
                                            if (modExa.getIndice("chave", exame.getValor("chave")) == -1){
                                                modExa.addRegistro(exame);
                                            }
                                            removeNaoLido(exame, modExa, modExaLido, tubo);
                                        }
                                    }
                                }
                                else{                                                    
                                    listExa.remove(chaveExame);
                                }
                            } while(res.next());                
                            reg.setValor(MODELO_EXAMES_LIDO, modExaLido);
                            reg.setValor(MODELO_EXAMES, modExa);            
                            // A guide with no read exams is not listed. The "not collected"
                            // message is returned only when that guide is the parent, guides are
                            // not grouped by setting, and no earlier guide in this call was added.
                            if (!modeloReq.contemValor("req_codigo", reg.getString("req_codigo")) && modExaLido.getRowCount() > 0){
                                modeloReq.addRegistro(reg);
                                requisicoesContemTubo = true;
                            } else if (modExaLido.getRowCount() == 0 
                                        && (codigosMultiguia.split(",")[colunaRequisicaoPai].trim().equals(codigoRequisicao))
                                        && !ParametrosGerais.isAgruparGuiasInterface()
                                        && !requisicoesContemTubo){
                                retorno = "Os exames do tubo digitado ainda não foram coletados!";
                            }
                            modeloReq.fireTableDataChanged();                
                            modeloExa.fireTableDataChanged();
                            modeloExaLido.fireTableDataChanged();                        
                        }
                        // For a group of several guides, a descriptor is built per guide from
                        // filial, guide and tube padded with preencheZero to the configured digit
                        // counts, so etiquetas also holds an entry for each guide of the group.
                        if(codigosMultiguia.split(",").length > 1){
                            codigoRequisicao = new StringBuilder(Funcoes.preencheZero(filial, ParametrosGerais.getDigitosTuboFilial())).append(Funcoes.preencheZero(codigoRequisicao, ParametrosGerais.getDigitosTuboRequisicao())).append(Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo())).toString();
                            DescritorCodigoEtiqueta dce = DescritorCodigoEtiqueta.getDescritor(codigoRequisicao);
                            if (!etiquetas.contains(dce)){
                                etiquetas.add(dce);                                
                            }
                        }
                    }
                }                
                return retorno;
            }catch(Exception e){
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Triagem (679)");
            } finally {
                Conexao.fecharStatement(st);
            }
        }
        return retorno;
    }
    
    /**
     * Position of the parent guide in a comma list of guide codes; adicionarRequisicao and
     * imprimirRequisicoes set it to 0 before use.
     */
    private int colunaRequisicaoPai = 0;
    
    static {
        // The shared renderer label must be opaque for its background to show; the templates
        // define the columns of the exam and tube tables.
        labelRenderer.setOpaque(true);
        labelRenderer.setBorder(bordaSimples);
        modeloExaLido = new ModeloResultSet("Código", "exa_codigo", "Mat.", "mco_abreviatura", "Descrição", "exa_descricao", "Sit", "exr_situacao");
        modeloExa = new ModeloResultSet("Código", "exa_codigo", "Mat.", "mco_abreviatura", "Descrição", "exa_descricao", "Sit", "exr_situacao");
        modeloCol = new ModeloResultSet("Cód", "cod_coleta", "Descrição", "des_coleta");
        modeloTri = new ModeloResultSet("Cód", "cod_triagem", "Descrição", "des_triagem");
    }
    
    /**
     * Returns the guide codes of a requisition separated by a comma and a space. With grouping by
     * setting, or when possuiLabExterno holds, every code from verificaMultiGuias is kept;
     * otherwise only codes found in modeloReq's column 1 or equal to the requisition itself.
     * Errors are shown and give an empty string, which split turns into one empty element.
     */
    private String buscaCodigoMultiguia(String filial, String requisicao) {
        StringBuilder codigosMultiguia = new StringBuilder();
        try {
            if (ParametrosGerais.isAgruparGuiasInterface() || possuiLabExterno(filial, requisicao)) {
                Integer[] aux = RecepcaoUtil.verificaMultiGuias(String.valueOf(filial), String.valueOf(requisicao), true);
                for (int i = 0; i < aux.length; i++) {
                    codigosMultiguia.append(aux[i]);
                    if (i < aux.length - 1) {
                        codigosMultiguia.append(", ");
                    }
                }
            } else {
                Integer[] integers = RecepcaoUtil.verificaMultiGuias(filial, requisicao, true);
                for (int requisicaoAtual : integers) {
                    if (modeloReq.contemValor(modeloReq.getColumnName(1), String.valueOf(requisicaoAtual)) || String.valueOf(requisicaoAtual).equals(requisicao)) {
                        if (!codigosMultiguia.toString().isEmpty()) {
                            codigosMultiguia.append(", ");
                        }
                        codigosMultiguia.append(requisicaoAtual);
                    }
                }
            }           
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Triagem (690)");
        }
        return codigosMultiguia.toString();
    }
    
    /**
     * Returns the result of the lot check only when the multi-guide external-lab check passes
     * first; otherwise returns false.
     */
    private boolean possuiLabExterno(String filial, String requisicao) throws SQLException {
        if (DBUtil.requisicaoAgrupaMultiguiasLabExterno(Conexao.getStatement(), filial, requisicao)) {
            return DBUtil.requisicaoAgrupaMultiguiasLabExternoLote(Conexao.getStatement(), filial, requisicao);
        } else {
            return false;
        }
    }
    
        
    /**
     * Starts from the number of collection tubes and subtracts each tube that is read or equals
     * the given tube; returns true when none are left. For example, tube 01 read and tube 02
     * unread, with 02 given: the count goes from 2 to 0, so the result is true.
     */
    private boolean todosLidos(String tubo, Registro exame){        
        int todosLidos = ((ModeloResultSet)exame.getValor(MODELO_COLETA)).getRowCount();
        for (Registro r : ((ModeloResultSet)exame.getValor(MODELO_COLETA)).getRegistros()){
            if (!r.getBoolean(TUBO_LIDO) && (r.getBoolean(TUBO_LIDO) || !r.getValor(COD_COLETA).equals(tubo))){
                continue;
            }
            todosLidos--;
        }
        return (todosLidos == 0);
    }    
    
    /**
     * Removes the exam from the unread list by its key once every tube counts as read; an exam
     * missing from that list is left alone.
     */
    private void removeNaoLido(Registro exame, ModeloResultSet modExa, ModeloResultSet modExaLido, String tubo){
        final int exc = modExa.getIndice("chave", exame.getValor("chave"));
        if (exc > -1){
            if (todosLidos(tubo, exame)){
                modExa.removerRegistro(exc);
            }
        }
    }
    /**
     * Submenu captions follow the given table and switch to plural when more than one row is
     * selected.
     */
    private void atualizarTextoBotaoImprimir(JTable table){
        if (table == tableRequisicoes){
            subImprimirTodos.setText("Imprimir Todas as Requisições");
            subImprimir.setText(table.getSelectedRowCount() > 1 ? "Imprimir Requisições" : "Imprimir Requisição");
        }else if (table == tableExamesLido){
            subImprimirTodos.setText("Imprimir Todos os Exames");
            subImprimir.setText(table.getSelectedRowCount() > 1 ? "Imprimir Exames" : "Imprimir Exame");
        }        
    }
    
    /**
     * Switches between the idle and scanning states; Salvar and Imprimir also need at least one
     * requisition row.
     */
    private void habilitarDesabilitarEstado(boolean triando){
        textTubo.setEnabled(triando);
        checkEtiquetaAutomatica.setEnabled(triando);
        checkMapaAutomatico.setEnabled(triando);
        buttonNovo.setEnabled(!triando);
        buttonCancelar.setEnabled(triando);
        buttonOpcoes.setEnabled(triando);
        buttonSalvar.setEnabled(triando && tableRequisicoes.getRowCount() > 0);
        buttonImprimir.setEnabled(triando && tableRequisicoes.getRowCount() > 0);      
    }
    
    private void limparModelos(){
        // Always removes index 0 so that each record's nested models are cleared, and stops when
        // getRegistro(0) returns null.
        while(modeloReq.getRegistro(0) != null){
            removerRegistroRequisicao(0);
        }
    }
    
    /**
     * The exam models are emptied before the row leaves modeloReq, then the table is refreshed.
     */
    private void removerRegistroRequisicao(int indice){
        Registro reg = modeloReq.getRegistro(indice);
        if (reg != null){   
            limpaModeloExame((ModeloResultSet)reg.getValor(MODELO_EXAMES_LIDO));
            limpaModeloExame((ModeloResultSet)reg.getValor(MODELO_EXAMES));
            modeloReq.removerRegistro(indice);
            modeloReq.fireTableDataChanged();
        }
    }
    
    /**
     * Empties each exam's collection and triage tube models before the exam model itself, so no
     * tube rows are left under a cleared exam.
     */
    private void limpaModeloExame(ModeloResultSet exa){
        ModeloResultSet mod;
        if (exa != null){
            for (Registro tmp : exa.getRegistros())
            {
                mod = (ModeloResultSet)tmp.getValor(MODELO_COLETA);
                if (mod != null)
                {
                    mod.limpar();
                }

                mod = (ModeloResultSet)tmp.getValor(MODELO_TRIAGEM);
                if (mod != null)
                {
                    mod.limpar();
                }
            }
            exa.limpar();
        }
    }
    
    /**
     * Matching descriptors are collected first and removed afterwards, so etiquetas is never
     * changed while it is being iterated. Matching uses the requisition code only.
     */
    private void removerEtiquetas(String requisicao){
        if (requisicao != null){
            DescritorCodigoEtiqueta dce;
            ArrayList<DescritorCodigoEtiqueta> tmp = new ArrayList<DescritorCodigoEtiqueta>();
            Iterator<DescritorCodigoEtiqueta> e = etiquetas.iterator();
            while(e.hasNext()){
                if ((dce = e.next()).getRequisicao().equals(requisicao)){
                    tmp.add(dce);
                }
            }
            e = tmp.iterator();
            while(e.hasNext()){
                dce = e.next();
                etiquetas.remove(dce);
            }
        }
    }
    
    /**
     * Asks for a recollection reason. On OK it writes situation R with date, user, reason and an
     * optional reason code, logs the change, and queues web, filial and support-lab updates. It
     * then queues SMS, e-mail, push and WhatsApp records and calls Conexao.arquivaSQL. Each
     * notification failure is swallowed, so the others still run.
     */
    private void marcarRecoleta(Registro reg){
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        if (st != null && reg != null){
            try{
                String justificativa = "";
                String motivoRecoleta = "";
                int codigoMotivo = 0;
                // The dialog receives the row's filial, or the default filial when the row has
                // none.
                SolicitarMotivoRecoleta recoleta = SolicitarMotivoRecoleta.novaInstancia(getTopLevelAncestor(), false, !Funcoes.textoVazio(reg.getString("fil_codigo")) ? reg.getString("fil_codigo") : Variaveis.filialPadrao);
                recoleta.setVisible(true);
                if(recoleta.getOK()){
                    justificativa = recoleta.getDescricaoMotivo();
                    codigoMotivo = recoleta.getCodigoMotivo();
                    motivoRecoleta = recoleta.getMotivoRecoleta();
                    StringBuilder bui = new StringBuilder("update examerequisicao set exr_situacao = '");
                    bui.append("R");
                    // This date is written month first, while receberMaterial and the triage
                    // updates use year first.
                    bui.append("', exr_datarecoleta = '").append(Funcoes.formataData("MM/dd/yyyy HH:mm", new Date())).append("', ");
                    bui.append(" usr_codrecoleta = '").append(StringUtil.textoDB(Variaveis.login)).append("', ");
                    bui.append(" exr_motivorecoleta = '").append(StringUtil.textoDB(justificativa)).append("' ");
                    // The reason code is written only when it is positive, so 0 from the dialog
                    // leaves mrc_codigo as it was.
                    if (codigoMotivo > 0){ bui.append(" ,mrc_codigo = '").append(codigoMotivo).append("' ");  }
                    bui.append(" where fil_codigo = ").append(reg.getString("fil_codigo"));
                    bui.append(" and req_codigo = ").append(reg.getString("req_codigo"));
                    bui.append(" and exa_codigo = '").append(reg.getString("exa_codigo"));
                    bui.append("' and mco_codigo = ").append(reg.getString("mco_codigo"));            
                    // The situation log is written before the update, both through st.
                    DBUtil.gravaLogSituacaoExameRequisicao(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), "R", false);                
                    Conexao.executeUpdate(reg.getString("fil_codigo"), st, bui.toString());
                    if (exportarParaWeb()){
                        alterarExameRequisicaoWeb(st,reg, "situacaoExameRequisicao", "R", "dataColetaExameRequisicao", "", "horaColetaExameRequisicao", "");
                    }
                    ExportaFiliais.gravaRequisicao(Integer.parseInt(reg.getString("fil_codigo")), Integer.parseInt(reg.getString("req_codigo")), reg.getString("exa_codigo"), reg.getInt("mco_codigo"), "U", "U", st);
                    Util.gravaAlteracaoExameRequisicaoParaApoio(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"));
                    try {
                        if (!SMSUtil.isBloquearSMSRecoleta(reg.getString("fil_codigo"), reg.getString("req_codigo"), st2)) {
                            SMSUtil.criaLogSmsComDadosRequisicao(reg.getString("fil_codigo"), reg.getString("req_codigo"), ExportaSMS.TipoSMS.RECOLETA, st, st2, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.isOcultarApenasFaturamento(), false, ParametrosGerais.getConferencia());
                        }
                    }
                    catch(Exception ignored) {}
                    try{
                        if (!EmailUtil.isBloquearEmailRecoleta(reg.getString("fil_codigo"), reg.getString("req_codigo"), st2))
                        {
                            String fil = reg.getString("fil_codigo");
                            EmailUtil.criaLogEmail(fil, reg.getString("req_codigo"), null, EmailUtil.TipoEmail.RECOLETA, st, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), DBUtil.buscaBaseWeb(st, fil), Variaveis.login, DBUtil.buscaTipoBase(st, fil));
                        }
                    }
                    catch(Exception ignored) {}
                    try{
                        if (!PushUtil.isBloquearPushRecoleta(reg.getString("fil_codigo"), reg.getString("req_codigo"), st2)){
                            PushUtil.criaLogPushComDadosRequisicao(reg.getString("fil_codigo"), reg.getString("req_codigo"), TipoPush.RECOLETA, st, st2, ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getConferencia());
                        }
                    } catch (Exception ignored) {}
                    enviarMensagemWhatsappRecoleta(reg, st, st2);
                    Conexao.arquivaSQL();
                }else if(recoleta.getCancelado() || recoleta.isMarcarRecoleta()){
                    acaoCancelar = true;                    
                }
            }catch(Exception e){
                Conexao.fecharStatement(st);
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Triagem (882)");
            }
            finally
            {
                Conexao.fecharStatement(st, st2);
            }
        }
    }
    
    /**
     * Queues the WhatsApp recollection record unless the requisition blocks it; any failure is
     * swallowed.
     */
    private void enviarMensagemWhatsappRecoleta(Registro reg, Statement st, Statement st2){
        try{
            if (!WhatsAppUtil.isBloquearWhatsappRecoleta(reg.getString("fil_codigo"), reg.getString("req_codigo"), st2)){
                WhatsAppUtil.criaLogWhatsappComDadosRequisicao(reg.getString("fil_codigo"), reg.getString("req_codigo"), TipoWhatsapp.RECOLETA, st, st2, ParametrosGerais.getConferencia(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), DBUtil.buscaBaseWeb(st, reg.getString("fil_codigo")));
            }
        } catch(Exception ignored){ }
    }
    
    /**
     * Sets situation F and clears material date, user, expected delivery and fasting interval of
     * one exam. It then logs the change, queues web, filial and support-lab updates and calls
     * Conexao.arquivaSQL.
     */
    private void marcarMaterialFaltante(Registro reg){
        Statement st = Conexao.getStatement();
        if (st != null && reg != null){
            try{
                StringBuilder bui = new StringBuilder("update examerequisicao set exr_situacao = '");
                bui.append("F");
                bui.append("', exr_datamaterial = null, usr_codmaterial = null, exr_dataentregaprev = null, exr_intervalojejum = null where fil_codigo = ");
                bui.append(reg.getString("fil_codigo"));
                bui.append(" and req_codigo = ");
                bui.append(reg.getString("req_codigo"));
                bui.append(" and exa_codigo = '");
                bui.append(reg.getString("exa_codigo"));
                bui.append("' and mco_codigo = ");
                bui.append(reg.getString("mco_codigo"));
                DBUtil.gravaLogSituacaoExameRequisicao(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), "F", false);
                Conexao.executeUpdate(reg.getString("fil_codigo"), st, bui.toString());
                
                if (exportarParaWeb()){
                    alterarExameRequisicaoWeb(st, reg,"situacaoExameRequisicao", "F", "dataColetaExameRequisicao", "", "horaColetaExameRequisicao", "");
                }
                ExportaFiliais.gravaRequisicao(Integer.parseInt(reg.getString("fil_codigo")), Integer.parseInt(reg.getString("req_codigo")), reg.getString("exa_codigo"), reg.getInt("mco_codigo"), "U", "U", st);
                Util.gravaAlteracaoExameRequisicaoParaApoio(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"));
                Conexao.arquivaSQL();
            } catch(Exception e){
                Conexao.fecharStatement(st);
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Triagem");
            } finally {
                DBUtil.fecharStatement(st);
            }
        }
    }
    
    /**
     * Records receipt of material: computes the expected delivery date, optionally asks for
     * fasting time, clears the situation and stamps material date and user. It then sets
     * req_telacoleta when no exam remains in situation T. On error Conexao.anulaSQL is called
     * through anularSQL.
     */
    private void receberMaterial(Registro reg, boolean perguntarJejum){
        Statement st = Conexao.getStatement();
        String dataEntrega;
        String tempoJejum;
        if (st != null && reg != null)
        {
            try
            {
                Date entrega = ExameUtil.calculaDataEntrega(reg.getString("fil_codigo"), reg.getString("prz_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), reg.getString("con_codigo"), reg.getString("codigoDestino"));
                StringBuilder buf;
                
                // A missing delivery date writes SQL null. The fasting column is written only when
                // a time was typed; for example, typing 8 writes exr_intervalojejum = '8'.
                dataEntrega = entrega != null ? Funcoes.formataData("MM/dd/yyyy HH:mm", entrega) : null;                
                tempoJejum = null;
                
                if (perguntarJejum && reg.getBoolean("emc_solicitarjejum"))
                {
                    String solicitarJejum = solicitarJejum();
                    if (!Funcoes.textoVazio(solicitarJejum))
                    {
                        tempoJejum = "'" + solicitarJejum + "'";
                    }
                    else
                    {
                        tempoJejum = null;
                    }
                }
                
                buf = new StringBuilder("update examerequisicao set exr_situacao = '', ");
                buf.append("exr_datamaterial = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm", new Date())).append("', ");
                buf.append("usr_codmaterial = '");
                buf.append(Variaveis.login);
                buf.append("', exr_dataentregaprev = ");
                if (dataEntrega != null)
                {
                    buf.append("'").append(dataEntrega).append("'");
                }
                else
                {
                    buf.append("null");
                }
                if (tempoJejum != null)
                {
                    buf.append(", exr_intervalojejum = ");
                    buf.append(tempoJejum);
                }
                buf.append(" where fil_codigo = ").append(reg.getString("fil_codigo"));                
                buf.append(" and req_codigo = ");
                buf.append(reg.getString("req_codigo"));
                buf.append(" and exa_codigo = '");
                buf.append(reg.getString("exa_codigo"));
                buf.append("' and mco_codigo = ");
                buf.append(reg.getString("mco_codigo"));
                
                DBUtil.gravaLogSituacaoExameRequisicao(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), "", false);
                
                Conexao.executeUpdate(reg.getString("fil_codigo"), st, buf.toString());
                // Placed after the exam update, so the check is made against this exam's new
                // situation.
                salvarTelaColeta(reg.getString("fil_codigo"), reg.getString("req_codigo"));
                if (exportarParaWeb())
                {
                    alterarExameRequisicaoWeb(st, reg,"situacaoExameRequisicao", "", "dataColetaExameRequisicao", Funcoes.formataData("dd/MM/yyyy", new Date()), "horaColetaExameRequisicao", Funcoes.formataData("HH:mm", new Date()));
                }
                Util.gravaAlteracaoExameRequisicaoParaApoio(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"));
                Conexao.arquivaSQL();
            }
            catch(Exception e)
            {
                anularSQL();
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Triagem (838)");
            } finally {
                Conexao.fecharStatement(st);
            }
        }
    }
    
    private void salvarTelaColeta(String filial, String requisicao) throws SQLException{
        if (todosExamesColetados(filial, requisicao)){
            Statement st = Conexao.getStatement();
            if (st != null){
                final StringBuilder bui = new StringBuilder("update requisicao set req_telacoleta = ");
                
                bui.append(true);
                bui.append(" where fil_codigo = ");
                bui.append(filial);
                bui.append(" and req_codigo = ");
                bui.append(requisicao);
                Conexao.executeUpdate(filial, st, bui.toString());
            }
        }
    }
    
    /**
     * Returns the trimmed fasting time, or an empty string when no dialog instance is available.
     */
    private String solicitarJejum(){
        SolicitarJejum sj = SolicitarJejum.novaInstancia(getTopLevelAncestor());
        if (sj != null)
        {
            sj.setVisible(true);
            return sj.getTempoJejum().trim();
        }
        return "";
    }
    
    /**
     * Calls Conexao.anulaSQL and shows any failure instead of throwing.
     */
    private void anularSQL(){
        try{
            Conexao.anulaSQL();
        }catch(Exception e1){
            ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace(), "Triagem (866)");
        }
    }
    
    /**
     * Builds a flat list of name and value pairs for the web export row: formatted requisition
     * code, base, exam, material and send time, then the caller's pairs such as
     * situacaoExameRequisicao and R. Nothing is queued when no web base is set.
     */
    private void alterarExameRequisicaoWeb(Statement st, Registro reg, String ... campos) throws Exception{
        String baseWeb = getBaseWeb();
        if (baseWeb != null){
            ArrayList<String> tmp = new ArrayList<String>();
            tmp.add("codigoRequisicao");
            tmp.add(IntegracaoUtil.formataCodigoRequisicao(reg.getString("fil_codigo"), reg.getString("req_codigo"), st));
            tmp.add("codigoBase");
            tmp.add(baseWeb);
            tmp.add("codigoExameRequisicao");
            tmp.add(reg.getString("exa_codigo"));
            tmp.add("materialExameRequisicao");
            tmp.add(reg.getString("mco_codigo"));
            tmp.add("dataEnvioExameRequisicao");
            tmp.add("current_timestamp");
            for(String campo : campos){
                tmp.add(campo);
            }
            DBUtil.insereExportaWeb(reg.getString("fil_codigo"), st, "requisicaoexame", "A", true, tmp.toArray(new String[tmp.size()]));
        }
    }

    private String getBaseWeb(){
        return Funcoes.textoVazio(Variaveis.codigoBaseWeb) ? null : Variaveis.codigoBaseWeb;
    }

    private boolean exportarParaWeb(){
        return !Funcoes.textoVazio(Variaveis.codigoBaseWeb);
    }
    
    /**
     * Receive is offered for situations F or T, faltante and recoleta only for an empty situation,
     * each also subject to access. The options button is enabled only when receive or faltante is
     * visible.
     */
    private void habilitarOpcoes(Registro reg){
        if (reg != null){
            String s = reg.getString("exr_situacao").trim();
            boolean semResultado = s.length() == 0;
            itemReceberMaterial.setVisible(acessoReceberMaterial && (s.equalsIgnoreCase("F") || s.equalsIgnoreCase("T")));
            itemMarcarMaterialFaltante.setVisible(acessoMarcarMaterialFaltante && semResultado);
            itemMarcarRecoleta.setVisible(acessoMarcarRecoleta && semResultado);
            itemImprimirTodasRelatorioRequisicoes.setVisible(acessoImprimirRelatorio);
            itemImprimirRelatorioRequisicoes.setVisible(acessoImprimirRelatorio);
            buttonOpcoes.setEnabled(itemReceberMaterial.isVisible() || itemMarcarMaterialFaltante.isVisible());
        }
    }
    
    /**
     * Recomputes the triaged flag of each selected requisition from its read exams, true only when
     * all are triaged, and queues a repaint. It then adds the earlier row selections back, and
     * restores the exam selection only when one requisition was selected.
     */
    private void atualizarExamesTriados(int [] indices){
        ModeloResultSet modExaLido;
        Statement st = Conexao.getStatement();
        if (st != null) {
            try {
                int[] rowsReq = tableRequisicoes.getSelectedRows();
                int[] rowsExa = tableExamesLido.getSelectedRows();
                for (Registro req : modeloReq.getRegistros(rowsReq)) {
                    modExaLido = (ModeloResultSet) req.getValor(MODELO_EXAMES_LIDO);
                    if (modExaLido != null) {
                        boolean tuboTriado = true;
                        for (Registro exa : modExaLido.getRegistros()) {
                            if (!exa.getBoolean(TUBO_TRIADO)) {
                                tuboTriado = false;
                                break;
                            }
                        }
                        req.setValor(TUBO_TRIADO, tuboTriado);
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {                                
                                tableRequisicoes.repaint();
                                tableExamesLido.repaint();
                                tableExames.repaint();
                                tableColeta.repaint();
                                tableTriagem.repaint();
                            }
                        });
                        for (int[] inter : ArraysUtil.getIntervalos(rowsReq))
                        {
                            tableRequisicoes.addRowSelectionInterval(inter[0], inter[1]);
                        }
                        if (rowsReq.length == 1)
                        {
                            for (int[] inter : ArraysUtil.getIntervalos(rowsExa))
                            {
                                tableExamesLido.addRowSelectionInterval(inter[0], inter[1]);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Triagem (984)");
            } 
        }
    }
    
    /**
     * Overload with no origin, used by the menu items and by automatic printing.
     */
    private void imprimirRequisicoes(final int[] indices, final int etiqueta, boolean isImprimir){
        imprimirRequisicoes(indices, etiqueta, isImprimir, null);
    }
    
    /**
     * Prints triage or collection labels for the given requisition rows. With isImprimir, dialogs
     * let the user tick rows to print and rows already triaged or collected to reprint; cancelling
     * either turns printing off. Each row may then get triage stamps and labels, skipping guides
     * of a group already printed in this call.
     */
    private void imprimirRequisicoes(final int[] indices, final int etiqueta, boolean isImprimir, final Object origem){
        final String chaveImp = "campoImprimir";
        Statement st = Conexao.getStatement();
        ModeloResultSet mod;
        List<Registro> list;
        DialogoRequisicaoIncompleta dri;
        // getRequisicoesNaoTriadas returns every row that exists for the indices, so this dialog
        // appears whenever at least one index is valid.
        if (isImprimir && (list = getRequisicoesNaoTriadas(indices)) != null)
        {
            mod = new ModeloResultSet("Código", "req_codigo", "Nome", "pac_nome", "Imprimir", chaveImp);
            mod.addRegistros(list);
            mod.setColunaEditavel(chaveImp);
            if ((dri = DialogoRequisicaoIncompleta.novaInstancia(getTopLevelAncestor(), "Requisições para imprimir")) != null)
            {
                dri.setModelo(mod);
                dri.addLinhaDescricao("Marque as requisições que deseja imprimir.");
                dri.centralizar();
                dri.setVisible(true);
                if (!dri.ok())
                {
                    isImprimir = false;
                }
                else
                {
                    for (Registro reg : mod.getRegistros())
                    {
                        // Inside the OK branch dri.ok() is true, so REIMPRIMIR simply copies the
                        // ticked checkbox.
                        reg.setValor(REIMPRIMIR, dri.ok() ? reg.getBoolean(chaveImp) : false);
                    }
                }
            }
        }
        if (isImprimir && (etiqueta == ETIQUETAS_TRIAGEM) && (list = getRequisicoesJaTriadas(indices)) != null)
        {
            mod = new ModeloResultSet("Código", "req_codigo", "Nome", "pac_nome", "Reimprimir", chaveImp);
            mod.addRegistros(list);
            mod.setColunaEditavel(chaveImp);
            if ((dri = DialogoRequisicaoIncompleta.novaInstancia(getTopLevelAncestor(), "Requisições já triadas")) != null)
            {
                dri.setMarcarTodas(false);
                dri.setModelo(mod);
                dri.addLinhaDescricao("As requisições listadas abaixo contêm etiquetas de triagem já impressas.");
                dri.addLinhaDescricao(" ");
                dri.addLinhaDescricao("Marque as que deseja reimprimir.");
                dri.centralizar();
                dri.setVisible(true);
                if (!dri.ok())
                {
                    isImprimir = false;
                }
                else
                { 
                    for (Registro reg : mod.getRegistros())
                    {
                        reg.setValor(REIMPRIMIR, dri.ok() ? reg.getBoolean(chaveImp) : false);
                    }
                }
            }
        }
        if (isImprimir && (etiqueta == ETIQUETAS_COLETA) && (list = getRequisicoesJaColetadas(indices)) != null)
        {
            mod = new ModeloResultSet("Código", "req_codigo", "Nome", "pac_nome", "Reimprimir", chaveImp);
            mod.addRegistros(list);
            mod.setColunaEditavel(chaveImp);
            if ((dri = DialogoRequisicaoIncompleta.novaInstancia(getTopLevelAncestor(), "Requisições já coletadas")) != null)
            {
                dri.setMarcarTodas(false);
                dri.setModelo(mod);
                dri.addLinhaDescricao("As requisições listadas abaixo contêm etiquetas de coleta já impressas.");
                dri.addLinhaDescricao(" ");
                dri.addLinhaDescricao("Marque as que deseja reimprimir.");
                dri.centralizar();
                dri.setVisible(true);
                if (!dri.ok())
                {
                    isImprimir = false;
                }
                else
                { 
                    for (Registro reg : mod.getRegistros())
                    {
                        reg.setValor(REIMPRIMIR, dri.ok() ? reg.getBoolean(chaveImp) : false);
                    }
                }
            }
        }
        try{
            ModeloResultSet modExa;
            ModeloResultSet modCol;
            ArrayList<String> exames = new ArrayList<String>();
            ArrayList<Integer> materiais = new ArrayList<Integer>();            
            List<String> multiguias = new ArrayList<String>();
            for(Registro reg : modeloReq.getRegistros(indices)){
                colunaRequisicaoPai = 0;
                int linhaSelecionada = modeloReq.getIndice("req_codigo", reg.getString("req_codigo"));
                int [] indiceSelecionado = new int [0];
                if(linhaSelecionada > -1){
                    indiceSelecionado = new int[]{linhaSelecionada};
                }
                // A row is handled when it is checked, read, marked incomplete or marked for
                // reprint. exames and materiais gather the checked read exams in matching order
                // for the collection-label call.
                if(reg.getBoolean(TUBO_CONFERIDO) || reg.getBoolean(TUBO_LIDO) || reg.getBoolean(IMPR_INCOMPLETO) || reg.getBoolean(REIMPRIMIR)){
                    exames.clear();
                    materiais.clear();
                    if ((modExa = (ModeloResultSet)reg.getValor(MODELO_EXAMES_LIDO)) != null){
                        for (Registro regExa : modExa.getRegistros()){
                            if (regExa.getBoolean(TUBO_CONFERIDO)){
                                exames.add(regExa.getString("exa_codigo"));
                                materiais.add(regExa.getInt("mco_codigo"));
                            }
                        }
                    }
                    int[] mat = new int[materiais.size()];
                    int pos = 0;
                    for (int i : materiais){
                        mat[pos++] = i;
                    }
                    // Stamping runs when the setting treats the label as triage, or when the call
                    // came from Salvar. Each read collection tube that is not yet checked is
                    // stamped through atualizarDadosEtqTriagem for all guides of the group, and
                    // its exam and triage tubes are flagged triaged in memory.
                    if ((ParametrosGerais.isEtiquetaComoTriado() || (!Funcoes.objectIsNull(origem) && origem == buttonSalvar)) && (modExa = (ModeloResultSet)reg.getValor(MODELO_EXAMES_LIDO)) != null)                 {                    
                        for (Registro regExa : modExa.getRegistros()){
                            if ((modCol = (ModeloResultSet)regExa.getValor(MODELO_COLETA)) != null){
                                for (Registro regCol : modCol.getRegistros()){
                                    if (regCol.getValor(TUBO_LIDO) != null && (Boolean)regCol.getValor(TUBO_LIDO)){
                                        if (!(Boolean)regCol.getValor(TUBO_CONFERIDO)){
                                            String codigosRequisicoes = buscaCodigoMultiguia(reg.getString("fil_codigo"), reg.getString("req_codigo"));
                                            atualizarDadosEtqTriagem(st, reg.getString("fil_codigo"), codigosRequisicoes, regExa.getString("exa_codigo"), regExa.getString("mco_codigo"), regCol.getString(COD_COLETA), Variaveis.login, isImprimir);
                                        }                                        
                                        ModeloResultSet tubosLido = (ModeloResultSet)regExa.getValor(MODELO_TRIAGEM);
                                        if(tubosLido != null){
                                            for(Registro tubo : tubosLido.getRegistros()){
                                                tubo.setValor(TUBO_TRIADO, true);
                                            }    
                                        }
                                        regExa.setValor(TUBO_TRIADO, true);
                                    }
                                }
                            }
                        }
                    }
                    if(isImprimir || ParametrosGerais.isEtiquetaComoTriado()){
                        if (exames.size() > 0 && etiqueta == ETIQUETAS_TRIAGEM){
                            // campoImprimir is set by the first dialog, and multiguias collects
                            // every guide of a printed group so that the group is printed once.
                            // For example, with rows 1050 and 1052 of one group, 1050 prints and
                            // adds both codes, so 1052 is skipped.
                            if(reg.getBoolean(chaveImp) && !multiguias.contains(reg.getString("req_codigo"))){
                                Impressao.imprimirEtiquetaTriagem(reg.getString("fil_codigo"), reg.getString("req_codigo"), null, Variaveis.login, reg.getBoolean(REIMPRIMIR), true);
                                atualizarMultiguias(reg, multiguias);                                
                            }                            
                        }else if(exames.size() > 0 && etiqueta == ETIQUETAS_COLETA){
                            if(reg.getBoolean(chaveImp) && !multiguias.contains(reg.getString("req_codigo"))){                                
                                ImprimirEtiquetasColetaTriagem.imprimir(reg.getString("fil_codigo"), reg.getString("req_codigo"), exames.toArray(new String[exames.size()]), mat, reg.getBoolean(REIMPRIMIR), Variaveis.login, 1, false);                                
                                atualizarMultiguias(reg, multiguias);
                            }
                        }
                    }
                    // Conexao.arquivaSQL is called once per handled row, before the next row is
                    // processed.
                    Conexao.arquivaSQL();
                }
                // The first index passed in is selected again after every row, and
                // atualizarExamesTriados recomputes flags from that selection.
                tableRequisicoes.setRowSelectionInterval(indices[0], indices[0]);
                atualizarExamesTriados(indiceSelecionado);                
                colunaRequisicaoPai++;
            }            
            colunaRequisicaoPai = 0;
        }catch(Exception e){
            try{
                Conexao.anulaSQL();
            }catch(Exception e1){
                ErrorLogger.mostraMensagem(this, e1.getMessage(), e.getStackTrace(), "Triagem (1081)");
            }
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Triagem (1083)");
        }
    }
    
    /**
     * Adds every guide code of the record's group to the list, but only when the group has more
     * than one guide.
     */
    private void atualizarMultiguias(Registro reg, List<String> multiguias) {
        String codigoRequisicao;
        String codigosRequisicoes = buscaCodigoMultiguia(reg.getString("fil_codigo"), reg.getString("req_codigo"));
        final String[] codigosRequisicoesSeparadas = codigosRequisicoes.split(",");
        if (codigosRequisicoesSeparadas.length > 1) {
            for (String s : codigosRequisicoesSeparadas) {
                codigoRequisicao = s.trim();
                multiguias.add(codigoRequisicao);
            }
        }
    }
    
    /**
     * Prints labels for rows of the read-exam table of the selected requisition. A first dialog
     * over untriaged exams sets imp from its OK, and the reprint dialogs set REIMPRIMIR. An exam
     * is printed only when it passes three flag tests; for triage labels its read tubes are
     * stamped and flagged before printing.
     */
    private void imprimirExames(int[] indices, int etiqueta){
        Statement st = Conexao.getStatement();
        ModeloResultSet mod;
        List<Registro> list;
        DialogoRequisicaoIncompleta dri;
        final String chaveImp = "campoImprimir";
        boolean imp =  false;
        if ((list = getExamesNaoTriados(indices)) != null)
        {
            mod = new ModeloResultSet("Código", "exa_codigo", "Nome", "exa_descricao");
            mod.addRegistros(list);
            mod.setColunaEditavel(chaveImp);
            if ((dri = DialogoRequisicaoIncompleta.novaInstancia(getTopLevelAncestor(), "Exames para imprimir")) != null)
            {
                dri.setModelo(mod);
                dri.setConfirmacaoImpressao(false);
                dri.setConfirmaCancela(true);
                dri.centralizar();
                dri.setVisible(true);
                if (!dri.ok())
                {
                    imp = false;
                }
                imp = dri.ok();
            }
        }
        if (etiqueta == ETIQUETAS_TRIAGEM && (list = getExamesJaTriados(indices)) != null)
        {
            mod = new ModeloResultSet("Código", "exa_codigo", "Nome", "exa_descricao", "Reimprimir", chaveImp);
            mod.addRegistros(list);
            mod.setColunaEditavel(chaveImp);
            if ((dri = DialogoRequisicaoIncompleta.novaInstancia(getTopLevelAncestor(), "Exames já triados")) != null)
            {
                dri.setMarcarTodas(false);
                dri.setModelo(mod);
                dri.addLinhaDescricao("As etiquetas de triagem dos exames listados abaixo já foram impressas.");
                dri.addLinhaDescricao(" ");
                dri.addLinhaDescricao("Marque os que deseja reimprimir.");
                dri.centralizar();
                dri.setVisible(true);
                if (!dri.ok())
                {
                    imp = false;
                }
                else
                {
                    for (Registro reg : mod.getRegistros())
                    {
                        reg.setValor(REIMPRIMIR, dri.ok() ? reg.getBoolean(chaveImp) : false);
                    }
                }
            }
        }
        if (etiqueta == ETIQUETAS_COLETA && (list = getExamesJaColetados(indices)) != null)
        {
            mod = new ModeloResultSet("Código", "exa_codigo", "Nome", "exa_descricao", "Reimprimir", chaveImp);
            mod.addRegistros(list);
            mod.setColunaEditavel(chaveImp);
            if ((dri = DialogoRequisicaoIncompleta.novaInstancia(getTopLevelAncestor(), "Exames já triados")) != null)
            {
                dri.setMarcarTodas(false);
                dri.setModelo(mod);
                dri.addLinhaDescricao("As etiquetas de coleta dos exames listados abaixo já foram impressas.");
                dri.addLinhaDescricao(" ");
                dri.addLinhaDescricao("Marque os que deseja reimprimir.");
                dri.centralizar();
                dri.setVisible(true);
                if (!dri.ok())
                {
                    imp = false;
                }
                else
                {
                    for (Registro reg : mod.getRegistros())
                    {
                        reg.setValor(REIMPRIMIR, dri.ok() ? reg.getBoolean(chaveImp) : false);
                    }
                }
            }
        }
        Registro regReq = modeloReq.getRegistro(tableRequisicoes.getSelectedRow());
        if (regReq != null){
            try{
                ModeloResultSet modExa = (ModeloResultSet)tableExamesLido.getModel();
                ArrayList<String> exames = new ArrayList<String>();
                ArrayList<Integer> materiais = new ArrayList<Integer>();
                ModeloResultSet tubosLido;
                for (Registro reg : modExa.getRegistros(indices)){
                    // The condition reads: (checked or imp) and (not triaged or reprint) and
                    // (reprint or a triage print with imp). For example, a checked, untriaged exam
                    // with imp true is printed with triage labels, but the same exam with
                    // collection labels also needs REIMPRIMIR.
                    if (!(!reg.getBoolean(TUBO_CONFERIDO) && !imp) && !(reg.getBoolean(TUBO_TRIADO) && !reg.getBoolean(REIMPRIMIR)) && !((!reg.getBoolean(REIMPRIMIR)) && (!(etiqueta == ETIQUETAS_TRIAGEM && imp)))){
                        exames.add(reg.getString("exa_codigo"));
                        materiais.add(reg.getInt("mco_codigo"));
                    }
                }
                int[] mat = new int[materiais.size()];
                int pos = 0;
                for (int i : materiais){
                    mat[pos++] = i;
                }
                ModeloResultSet modCol;
                if (exames.size() > 0 && etiqueta == ETIQUETAS_TRIAGEM){
                    for (Registro regExa : modExa.getRegistros()){
                        // Matching uses the exam code only, so every material of a listed exam
                        // code has its read tubes stamped.
                        if (exames.contains(regExa.getString("exa_codigo")) && (modCol = (ModeloResultSet)regExa.getValor(MODELO_COLETA)) != null){
                            boolean todosTriados = true;
                            for (Registro regCol : modCol.getRegistros()){
                                if (regCol.getValor(TUBO_LIDO) != null && (Boolean)regCol.getValor(TUBO_LIDO)){
                                    atualizarDadosEtqTriagem(st, regReq.getString("fil_codigo"), regReq.getString("req_codigo"), regExa.getString("exa_codigo"), regExa.getString("mco_codigo"), regCol.getString(COD_COLETA), Variaveis.login, imp);
                                    regCol.setValor(TUBO_CONFERIDO, true);
                                }
                                if(regCol.getValor(TUBO_CONFERIDO) == null || !(Boolean)regCol.getValor(TUBO_CONFERIDO)){
                                    todosTriados = false;
                                }
                                tubosLido = (ModeloResultSet)regExa.getValor(MODELO_TRIAGEM);
                                if(tubosLido != null){
                                    for(Registro tubo : tubosLido.getRegistros()){
                                        tubo.setValor(TUBO_TRIADO, true);
                                    }    
                                }
                            }
                            if (todosTriados){
                                regExa.setValor(TUBO_TRIADO, true);
                            }
                        }
                    }
                     // ETIQUETAS_TRIAGEM is passed as the argument here, and ETIQUETAS_COLETA in
                     // the collection branch below.
                     ImprimirEtiquetasColetaTriagem.imprimir(regReq.getString("fil_codigo"), regReq.getString("req_codigo"), exames.toArray(new String[exames.size()]), mat, true, Variaveis.login,ETIQUETAS_TRIAGEM, false);
                }
                else if (exames.size() > 0 && etiqueta == ETIQUETAS_COLETA){
                    ImprimirEtiquetasColetaTriagem.imprimir(regReq.getString("fil_codigo"), regReq.getString("req_codigo"), exames.toArray(new String[exames.size()]), mat, true, Variaveis.login, ETIQUETAS_COLETA, false);
                }                
                Conexao.arquivaSQL();
                atualizarExamesTriados(indices);
            }catch(Exception e){
                try{
                    Conexao.anulaSQL();
                }catch(Exception e1){
                    ErrorLogger.mostraMensagem(this, e1.getMessage(), e.getStackTrace(), "Triagem (1172)");
                }
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Triagem (1174)");
            }
        }
    }
    
    /**
     * Builds a SQL filter over aliases a, b and err for RelatorioTriagem: for each requisition its
     * filial and code, and for each read exam its read collection tubes, joined with or. The
     * report is then shown in a modal 700 by 500 dialog that its callback disposes.
     */
    private void imprimirRelatorioRequisicoes(int[] indices){
        JDialog dialogo;
        JPanel panel;
        RelatorioTriagem relatorioTriagem;
        String[] fil;
        StringBuilder buf = new StringBuilder("(");
        ArrayList<String> filiais = new ArrayList<String>();
        for (int i : indices){
            if(!filiais.contains(modeloReq.getRegistro(i).getString("fil_codigo"))){
               filiais.add(modeloReq.getRegistro(i).getString("fil_codigo"));
            }
            ModeloResultSet modExaLido, modCol;
            buf.append("((a.fil_codigo = ").append(modeloReq.getRegistro(i).getString("fil_codigo"));
            buf.append(" and a.req_codigo = ").append(modeloReq.getRegistro(i).getString("req_codigo")).append(" ) and (");
            modExaLido = (ModeloResultSet)modeloExaLido.clone();
            modExaLido = (ModeloResultSet)modeloReq.getRegistro(i).getValor(MODELO_EXAMES_LIDO);            
            for(Registro r : modExaLido.getRegistros()){
                modCol = (ModeloResultSet)((ModeloResultSet)r.getValor(MODELO_COLETA)).clone();
                // The filter is applied to a clone, leaving the exam's own tube model unfiltered.
                // A closing parenthesis follows the last tube of an exam, or the only tube;
                // otherwise "or" joins the tubes.
                modCol.filtrar(this.TUBO_LIDO, String.valueOf(Boolean.TRUE));
                buf.append(" (");
                for (Registro coleta : modCol.getRegistros()){                    
                    if(coleta.getBoolean(this.TUBO_LIDO)){                            
                        buf.append("( b.exa_codigo = '").append(r.getString("exa_codigo")).append("' and ");
                        buf.append("  b.mco_codigo = ").append(r.getString("mco_codigo")).append(" and ");
                        buf.append("err.rec_codigo = ").append(coleta.getString(this.COD_COLETA)).append(" ) ");

                        if(modCol.getRegistro(modCol.getRowCount()-1).equals(coleta) || modCol.getRowCount() <= 1){
                            buf.append(")");
                        }
                        else{
                            buf.append(" or ");
                        }
                    }
                }
                if(modExaLido.getRegistro(modExaLido.getRowCount()-1).equals(r) || modExaLido.getRowCount() <= 1){
                    buf.append(")");
                }
                else{
                    buf.append(" or ");
                }
            }
            buf.append(")");            
            // Requisition groups are joined with ") or (" except after the last index of the
            // array.
            if(indices[indices.length-1] != i){
                buf.append(") or (");
            }
        }
        buf.append(")");
        fil = new String[filiais.size()];
        for(int i = 0; i < filiais.size(); i++){
            fil[i] = filiais.get(i);
        }
        dialogo = new JDialog((JFrame)getTopLevelAncestor(), "Listagem de requisições triadas", true);            
        panel = new JPanel(new BorderLayout());            
        dialogo.add(panel, BorderLayout.CENTER);                
        relatorioTriagem = new RelatorioTriagem();            
        relatorioTriagem.imprimirPressionado(buf.toString(), panel, dialogo, new Runnable() {
                @Override
                public void run() {
                    dialogo.dispose();
                }
            });
        dialogo.setSize(new Dimension(700, 500));
        dialogo.setVisible(true);
    }
    
    /**
     * Loads the stored layout XML for codigoAcesso and opens the report editor with
     * RelatorioTriagem's fields. On OK it updates or inserts the row, logs the same SQL for each
     * other integration filial, then calls Conexao.arquivaSQL.
     */
    private void configurarRelatorio(){
        try{
            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder("select rel_xml from relatoriosistema where rel_codigo = ");
            buf.append(codigoAcesso);
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            String modelo = "";            
            if (rs.next()){
                modelo = rs.getString("rel_xml");
            }
            Editor editor = new Editor((JFrame)getTopLevelAncestor(), "Configurando relatório", true);
            if (RelatorioTriagem.campos != null){
                editor.setCamposDoBanco(RelatorioTriagem.campos);
            }
            if(!Funcoes.textoVazio(modelo)){
                editor.setAtributos(rs.getString("rel_xml"));
            }
            editor.setVariaveis(null);
            editor.setVisible(true);
            if (editor.ok()){
                buf.delete(0, buf.length());
                buf.append("select rel_codigo from relatoriosistema where rel_codigo = ");
                buf.append(codigoAcesso);
                rs = Conexao.executeQuery(st, buf.toString());
                buf.delete(0, buf.length());
                if (rs.next()){
                    buf.append("update relatoriosistema set rel_xml = '");
                    buf.append(StringUtil.textoDB(editor.getAtributos()));
                    buf.append("' where rel_codigo = ");
                    buf.append(codigoAcesso);
                }else{
                    buf.append("insert into relatoriosistema(rel_codigo, rel_xml) values (");
                    buf.append(codigoAcesso);
                    buf.append(", '");
                    buf.append(StringUtil.textoDB(editor.getAtributos()));
                    buf.append("')");
                }
                try{
                    Conexao.execute(Variaveis.filialPadrao, st, buf.toString());
                    String[] filiaisIntegracao = IntegracaoUtil.filiaisParaIntegrar(st);
                    
                    for(String filial : filiaisIntegracao){
                        if (!filial.equals(Variaveis.filialPadrao)){
                            IntegracaoUtil.insereComandoLog(st, Variaveis.filialPadrao, filial, buf.toString());
                        }
                    }
                    
                    Conexao.arquivaSQL();
                }catch(Exception e){
                    try{
                        Conexao.anulaSQL();
                        ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "FrmRelPadrao");
                    }catch(Exception e1){  }
                }
            }
        }catch(Exception e){
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "FrmRelPadrao");
        }
    }
    
    /**
     * Prints maps for the selected requisition row, expanded to its guide group when grouping
     * applies, in ascending code order. After each successful print it waits tempoImpressaoMapa
     * milliseconds.
     */
    private void imprimirMapas(int indice) {
        boolean naoPermiteVisualizarPaciente = Acesso.getAcesso(Long.parseLong("0300100302"));
        Registro regReq = modeloReq.getRegistro(tableRequisicoes.getSelectedRow());
        if(regReq != null){
            try {
                Integer[] guias = new Integer[]{
                    Integer.parseInt(regReq.getString("req_codigo"))
                };
                boolean agruparMultiguias = ParametrosGerais.isAgruparGuiasInterface() || DBUtil.requisicaoAgrupaMultiguiasLabExterno(Conexao.getStatement(), regReq.getString("fil_codigo"), guias);
                if(agruparMultiguias){
                    guias = RecepcaoUtil.verificaMultiGuias(regReq.getString("fil_codigo"), regReq.getString("req_codigo"));
                    if (guias != null && guias.length != 0) {
                        // The selected requisition is joined with its guides, or used alone when
                        // verificaMultiGuias returns nothing.
                        guias = ArraysUtil.concatenar(guias, new Integer[]{Integer.parseInt(regReq.getString("req_codigo"))});
                    }
                    else{
                        guias = new Integer[]{Integer.parseInt(regReq.getString("req_codigo"))};
                    }
                }
                if(guias != null && guias.length > 1){
                    Arrays.sort(guias);
                }
                if (guias != null) {
                    String[] exames;
                    for (Integer req : guias) {
                        exames = null;
                        // With the selected-only option, exam and material codes are passed as
                        // alternating pairs, for example GLI, 3, HB, 4, taken from the selected
                        // requisition's read exams for every guide.
                        if (this.itemImprimirMapaSelecionado.isSelected()){
                            final ModeloResultSet mrs = (ModeloResultSet) regReq.getValor("modelo_exames_lido");
                            if (mrs != null) {
                                ArrayList<String> list = new ArrayList<String>();
                                Registro r;
                                for (int i = 0; i < mrs.getRowCount(); i ++) {
                                    r = mrs.getRegistro(i);
                                    list.add(r.getString("exa_codigo"));
                                    list.add(r.getString("mco_codigo"));
                                }
                                exames = list.toArray(new String[list.size()]);
                            }
                        }
                        if (ImprimirMapa.imprimir(regReq.getString("fil_codigo"), String.valueOf(req), exames, null, false, false, naoPermiteVisualizarPaciente, -1)) {
                            String tempo = ParametrosLocais.getParametro("tempoImpressaoMapa");
                            // The delay comes from the local tempoImpressaoMapa parameter; a
                            // missing value or one that is not all digits means no wait. When
                            // called through invokeLater, the sleep blocks the Swing event thread.
                            Thread.sleep(tempo != null && tempo.matches("\\d+") ? Integer.parseInt(tempo) : 0);
                        }
                    }
                }
                Conexao.arquivaSQL();
            } catch (Exception e) {
                try{
                    Conexao.anulaSQL();
                }catch(Exception e1){}
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Triagem (1288)");
            }
        }
    }
    
    /**
     * Like the other list helpers, it returns null instead of an empty list when no row matches,
     * and callers test for null.
     */
    private List<Registro> getRequisicoesIncompletas(int[] indices){
        Registro reg;
        List<Registro> list = null;
        
        for (int i : indices){
            reg = modeloReq.getRegistro(i);
            if (reg != null && !reg.getBoolean(TUBO_TRIADO)){
                if (list == null){
                    list = new ArrayList<Registro>();
                }
                list.add(reg);
            }
        }
        return list;
    }
    
    /**
     * Collects every existing row for the indices, with no flag test.
     */
    private List<Registro> getRequisicoesNaoTriadas(int[] indices){
        Registro reg;
        List<Registro> list = null;
        
        for (int i : indices){
            reg = modeloReq.getRegistro(i);
            if (reg != null){
                if (list == null){
                    list = new ArrayList<Registro>();
                }
                list.add(reg);
            }
        }
        return list;
    }
    
    /**
     * True only when every requisition row is checked; an empty table also gives true.
     */
    private boolean todasRequisicoesCompletas(){
        for (Registro reg : modeloReq.getRegistros()){
            if (!reg.getBoolean(TUBO_CONFERIDO)){
                return false;
            }
        }
        return true;
    }
    
    /**
     * A requisition counts as triaged as soon as one read exam is triaged or has err_datatriagem;
     * the loop stops at the first such exam.
     */
    private List<Registro> getRequisicoesJaTriadas(int[] indices){
        ModeloResultSet modExa;
        Registro reg, r;
        boolean triado;
        List<Registro> list = null;
        int j;
        for (int i : indices){
            reg = modeloReq.getRegistro(i);
            if (reg != null && (modExa = (ModeloResultSet)reg.getValor(MODELO_EXAMES_LIDO)) != null){
                triado = false;
                j = 0;
                while(!triado && j < modExa.getRowCount()){
                    r = modExa.getRegistro(j++);
                    triado = (r != null && (r.getBoolean(TUBO_TRIADO) || r.getValor("err_datatriagem") != null));
                }
                if (triado){
                    if (list == null){
                        list = new ArrayList<Registro>();
                    }
                    list.add(reg);
                }
            }
        }
        return list;
    }
    
    /**
     * A requisition counts as collected as soon as one read exam has TUBO_LIDO.
     */
    private List<Registro> getRequisicoesJaColetadas(int[] indices){
        ModeloResultSet modExa;
        Registro reg, r;
        boolean coletado;
        List<Registro> list = null;
        int j;
        for (int i : indices){
            reg = modeloReq.getRegistro(i);
            if (reg != null && (modExa = (ModeloResultSet)reg.getValor(MODELO_EXAMES_LIDO)) != null){
                coletado = false;
                j = 0;
                while(!coletado && j < modExa.getRowCount()){
                    r = modExa.getRegistro(j++);
                    coletado = (r != null && r.getBoolean(TUBO_LIDO));
                }
                if (coletado){
                    if (list == null){
                        list = new ArrayList<Registro>();
                    }
                    list.add(reg);
                }
            }
        }
        return list;
    }
    
    /**
     * Indices refer to the read-exam model currently shown, not to a given requisition; exams with
     * none of the three flags are returned.
     */
    private List<Registro> getExamesIncompletos(int[] indices){
        ModeloResultSet modExa;
        Registro reg;
        List<Registro> list = null;

        modExa = (ModeloResultSet)tableExamesLido.getModel(); 
        for (int i : indices){
            reg = modExa.getRegistro(i);
            if (reg != null && !reg.getBoolean(TUBO_LIDO) && !reg.getBoolean(TUBO_TRIADO) && !reg.getBoolean(TUBO_CONFERIDO)){
                if (list == null){
                    list = new ArrayList<Registro>();
                }
                list.add(reg);
            }
        }
        return list;
    }
    
    /**
     * Returns the exams of the shown read-exam model that are not triaged.
     */
    private List<Registro> getExamesNaoTriados(int[] indices){
        ModeloResultSet modExa;
        Registro reg;
        List<Registro> list = null;

        modExa = (ModeloResultSet)tableExamesLido.getModel(); 
        for (int i : indices){
            reg = modExa.getRegistro(i);
            if (reg != null && !reg.getBoolean(TUBO_TRIADO)){
                if (list == null){
                    list = new ArrayList<Registro>();
                }
                list.add(reg);
            }
        }
        return list;
    }
    
    /**
     * An exam counts as triaged when flagged, or when it holds err_datatriagem.
     */
    private List<Registro> getExamesJaTriados(int[] indices){
        ModeloResultSet modExa;
        Registro reg;
        List<Registro> list = null;

        modExa = (ModeloResultSet)tableExamesLido.getModel(); 
        for (int i : indices){
            reg = modExa.getRegistro(i);
            if (reg != null && (reg.getBoolean(TUBO_TRIADO) || reg.getValor("err_datatriagem") != null)){
                if (list == null){
                    list = new ArrayList<Registro>();
                }
                list.add(reg);
            }
        }
        return list;
    }
    
    /**
     * Returns the exams of the shown read-exam model that have TUBO_LIDO.
     */
    private List<Registro> getExamesJaColetados(int[] indices){
        ModeloResultSet modExa;
        Registro reg;
        List<Registro> list = null;
        
        modExa = (ModeloResultSet)tableExamesLido.getModel(); 
        for (int i : indices){
            reg = modExa.getRegistro(i);
            if (reg != null && reg.getBoolean(TUBO_LIDO)){
                if (list == null){
                    list = new ArrayList<Registro>();
                }
                list.add(reg);
            }
        }
        return list;
    }
    
    /**
     * Builds the layout: buttons at the bottom, then a grid with the tube field on row 0,
     * requisitions two rows tall in column 0, read and other exams stacked in column 1, tube
     * tables and instructions in column 2, and the legend on row 3. It then restores preferences,
     * sets widths and clicks Novo.
     */
    private void iniciar(){
        setLayout(new BorderLayout());
        Funcoes.criaBarraDescricao(
            this,
            "Triagem",
            "Triagem de etiquetas",
            "triagem/triagem_etiquetas.jpg"
        );
        JPanel panelBotoes = new JPanel(new BorderLayout());
        JPanel aux;
        add(panelBotoes, BorderLayout.SOUTH);
        panelBotoes.add(aux = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3)), BorderLayout.WEST);
        aux.add(buttonOpcoes);
        aux.add(checkEtiquetaAutomatica);
        aux.add(checkMapaAutomatico);
        panelBotoes.add(aux, BorderLayout.WEST);
        panelBotoes.add(aux = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 2)), BorderLayout.EAST);
        aux.add(buttonNovo);
        if (acessoBotaoSalvar){
            aux.add(buttonSalvar);
        }
        aux.add(buttonCancelar);
        aux.add(buttonImprimir);
        aux.add(buttonFechar);
        panelBotoes.add(aux, BorderLayout.EAST);
        add(aux = new JPanel(new BorderLayout()));
        
        JPanel panelCentral = new JPanel();
        aux.add(panelCentral, BorderLayout.CENTER);
        GridBagLayout gbl_panelCentral = new GridBagLayout();
        panelCentral.setLayout(gbl_panelCentral);
	
        tableRequisicoes.setDefaultRenderer(Object.class, this);  
	tableRequisicoes.addFocusListener(this);
	tableRequisicoes.addKeyListener(this);
        JPanel panelRequisicao = novoJPanel(tableRequisicoes, "Requisições");
        GridBagConstraints cons = new GridBagConstraints();
        cons.fill = GridBagConstraints.BOTH;
        cons.weightx = 1.25;
        cons.weighty = 1;
        cons.gridheight = 2;
        cons.insets = new Insets(0, 0, 0, 0);
        cons.anchor = GridBagConstraints.WEST;
        cons.gridx = 0;
        cons.gridy = 1;
        panelCentral.add(panelRequisicao, cons);
        
        tableExamesLido.setDefaultRenderer(Object.class, this);  
	tableExamesLido.addFocusListener(this);
	tableExamesLido.addKeyListener(this);
        JPanel panelExamesLidos = novoJPanel(tableExamesLido, "Exames Lidos");        
        cons = new GridBagConstraints();
        cons.weighty = 1;
        cons.weightx = 1.4;
        cons.insets = new Insets(0, 0, 0, 0);
        cons.fill = GridBagConstraints.BOTH;
	cons.gridx = 1;
	cons.gridy = 1;
        panelCentral.add(panelExamesLidos, cons);        
        
        tableExames.setDefaultRenderer(Object.class, this); 
	tableExames.addFocusListener(this);
	tableExames.addKeyListener(this);
        JPanel panelOutrosExames = novoJPanel(tableExames, "Exames da Requisição");
        cons = new GridBagConstraints();
        cons.weighty = 1;
        cons.weightx = 1.4;
        cons.insets = new Insets(0, 0, 0, 0);
        cons.fill = GridBagConstraints.BOTH;
	cons.gridx = 1;
	cons.gridy = 2;
        panelCentral.add(panelOutrosExames, cons);
        
        aux = new JPanel();
        
        cons = new GridBagConstraints();
        cons.weighty = 1;
        cons.weightx = 1.35;
        cons.insets = new Insets(0, 0, 0, 0);
        cons.fill = GridBagConstraints.BOTH;
	cons.gridx = 2;
	cons.gridy = 1;
        cons.gridheight = 2;
        panelCentral.add(aux, cons);        
        aux.setLayout(new GridBagLayout());
        JPanel panelTubos = new JPanel();
        cons = new GridBagConstraints();
        cons.weighty = 1;
        cons.weightx = 1;
        cons.insets = new Insets(0, 0, 0, 0);
        cons.fill = GridBagConstraints.BOTH;
        cons.gridx = 0;
        cons.gridy = 0;
        aux.add(panelTubos, cons);
        panelTubos.setLayout(new GridBagLayout());
        cons = new GridBagConstraints();
        cons.weighty = 1;
        cons.weightx = 0.5;
        cons.insets = new Insets(0, 0, 0, 0);
        cons.fill = GridBagConstraints.BOTH;
	cons.gridx = 0;
	cons.gridy = 0;
        tableColeta.setRowSelectionAllowed(false);
        tableColeta.setDefaultRenderer(Object.class, this);
        panelTubos.add(novoJPanel(tableColeta, "Etiquetas Coleta"), cons);
        cons = new GridBagConstraints();
        cons.weighty = 1;
        cons.weightx = 0.5;
        cons.insets = new Insets(0, 0, 0, 0);
        cons.fill = GridBagConstraints.BOTH;
	cons.gridx = 1;
	cons.gridy = 0;
        tableTriagem.setRowSelectionAllowed(false);
        tableTriagem.setDefaultRenderer(Object.class, this);
        panelTubos.add(novoJPanel(tableTriagem, "Etiquetas Triagem"), cons);        
        cons = new GridBagConstraints();
        cons.insets = new Insets(0, 0, 0, 0);
        cons.weighty = 1;
        cons.weightx = 1;
        cons.fill = GridBagConstraints.BOTH;
        cons.gridx = 0;
        cons.gridy = 1;
        aux.add(panelInstrucoes, cons);        
        panelInstrucoes.add(scrollInstrucoes, BorderLayout.CENTER);
        textInstrucoes.setEditable(false);
        textInstrucoes.setLineWrap(true);
        textInstrucoes.setWrapStyleWord(true);
	
        JPanel panelPesquisa = new JPanel();
        cons = new GridBagConstraints();
	cons.insets = new Insets(0, 0, 0, 0);
	cons.weightx = 1;
	cons.gridwidth = 3;
        cons.fill = GridBagConstraints.HORIZONTAL;
	cons.gridx = 0;
	cons.gridy = 0;
        panelCentral.add(panelPesquisa, cons);
	panelPesquisa.setLayout(new BorderLayout(0, 0));
	panelPesquisa.add(aux = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1)));
	JLabel label = ComponenteFactory.novoJLabel("Tubo:", new Dimension(50, 20));
	aux.add(label);
	aux.add(textTubo);
        label.setLabelFor(textTubo);
	label.setDisplayedMnemonic('T');
	textTubo.addKeyListener(this);
	textTubo.setPreferredSize(new Dimension(120, 20));
        
        cons = new GridBagConstraints();
        cons.gridwidth = 3;
        cons.weightx = 1;
        cons.insets = new Insets(0, 0, 0, 0);
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.gridx = 0;
        cons.gridy = 3;
        panelCentral.add(panelCores = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)), cons); 
        panelCores.add(legendaLido);
        panelCores.add(legendaTriado);
        panelCores.add(legendaUrgente);
        panelCores.add(legendaNaoColetado);
        panelCores.add(legendaLabExterno);
        // A new component is visible by default, so these lines read the stored preferences; the
        // visibility of the selected-map item is set afterwards from the map checkbox.
        checkEtiquetaAutomatica.setSelected(checkEtiquetaAutomatica.isVisible() && StringUtil.getBoolean(ParametrosUsuarios.getValor(ETIQUETA_AUTOMATICA)));
        checkMapaAutomatico.setSelected(checkMapaAutomatico.isVisible() && StringUtil.getBoolean(ParametrosUsuarios.getValor(MAPA_AUTOMATICO)));
        itemImprimirMapaSelecionado.setSelected(itemImprimirMapaSelecionado.isVisible() && StringUtil.getBoolean(ParametrosUsuarios.getValor(MAPA_APENAS_SELECIONADO)));        
        itemObservacaoExame.setVisible(false);
        itemImprimirMapaSelecionado.addActionListener(this);
        itemImprimirMapaSelecionado.setVisible(checkMapaAutomatico.isVisible() && checkMapaAutomatico.isSelected());
        menuOpcoes.add(itemImprimirMapaSelecionado);        
        panelInstrucoes.setVisible(!Boolean.parseBoolean(ParametrosUsuarios.getValor(OCULTAR_INSTRUCOES)));
        panelCores.setVisible(!Boolean.parseBoolean(ParametrosUsuarios.getValor(OCULTAR_LEGENDA)));        
        modeloExaLido.setTamanhoColunas(tableExamesLido, 60, 30,0,20);
        modeloExa.setTamanhoColunas(tableExames, 60, 30,0,20);
        modeloReq.setTamanhoColunas(tableRequisicoes, 20, 55,0);
        alterarTextoOcultar();
        habilitarDesabilitarEstado(false);        
        redimensionarColunas();  
        redimensionarLinhas(32);
        // doClick goes through actionPerformed, so novo enables scanning and focuses the tube
        // field.
        buttonNovo.doClick();
    }
    /**
     * Captions follow the stored preference, not the panel state, so this must run after the
     * preference is written.
     */
    private void alterarTextoOcultar(){
        if (Boolean.parseBoolean(ParametrosUsuarios.getValor(OCULTAR_INSTRUCOES)))
        {
            itemOcultarInstrucoes.setText("Mostrar instruções");
        }
        else
        {
            itemOcultarInstrucoes.setText("Ocultar instruções");
        }
        if (Boolean.parseBoolean(ParametrosUsuarios.getValor(OCULTAR_LEGENDA)))
        {
            itemOcultarLegenda.setText("Mostrar legenda");
        }
        else
        {
            itemOcultarLegenda.setText("Ocultar legenda");
        }
    }
    
    private JPanel novoJPanel(JTable tabela, String titulo){
        JPanel panel = ComponenteFactory.novoJPanel(new BorderLayout(), BorderFactory.createTitledBorder(titulo));
            panel.add(new JScrollPane(tabela), BorderLayout.CENTER);
        return panel;
    }
    
    /**
     * Sets width limits on the narrow columns; column 3 of both exam tables is the situation
     * column.
     */
    private void redimensionarColunas(){
        tableRequisicoes.getColumnModel().getColumn(0).setMaxWidth(20);
        tableRequisicoes.getColumnModel().getColumn(0).setMaxWidth(20);
        tableRequisicoes.getColumnModel().getColumn(1).setMaxWidth(45);
        tableRequisicoes.getColumnModel().getColumn(1).setMinWidth(45);
        tableExamesLido.getColumnModel().getColumn(0).setMaxWidth(45);
        tableExamesLido.getColumnModel().getColumn(1).setMaxWidth(30);
        tableExamesLido.getColumnModel().getColumn(3).setMaxWidth(20);        
        tableExames.getColumnModel().getColumn(0).setMaxWidth(45);
        tableExames.getColumnModel().getColumn(1).setMaxWidth(30);
        tableExames.getColumnModel().getColumn(3).setMaxWidth(20);
        tableColeta.getColumnModel().getColumn(0).setMaxWidth(30);
        tableColeta.getColumnModel().getColumn(0).setMinWidth(30);
        tableTriagem.getColumnModel().getColumn(0).setMaxWidth(30);
        tableTriagem.getColumnModel().getColumn(0).setMinWidth(30);
    }
    
    /**
     * Only the requisition and tube tables change row height; the exam tables keep theirs.
     */
    private void redimensionarLinhas(int size){
	tableRequisicoes.setRowHeight(size);
	tableColeta.setRowHeight(size);
        tableTriagem.setRowHeight(size);
    }
    
    @Override
    public void keyPressed(KeyEvent e) {}
    
    @Override
    public void keyTyped(KeyEvent e) {}
    
    /**
     * Stamps triage user and date first on the exam-tube rows of one tube, then on the exam rows,
     * for every requisition in the list given. With imprimir it also sets the triage-label date
     * and user. requisicao is placed inside IN, so it may be one code or a list such as "1050,
     * 1052".
     */
    private void atualizarDadosEtqTriagem(Statement st, String filial, String requisicao, String exame, String material, String tubo, 
        String usuario, boolean imprimir) throws SQLException{
        StringBuilder sql = new StringBuilder();       
        sql.append(" update examerequisicaorecipiente ");
        sql.append("    set usr_codtriagem = '").append(usuario).append("' ");
        sql.append("       ,err_datatriagem =  '").append(Funcoes.formataData("yyyy-MM-dd HH:mm", new Date())).append("' ");
        sql.append("  where fil_codigo = ").append(filial);
        sql.append("    and req_codigo IN (").append(requisicao).append(")");
        sql.append("    and exa_codigo = '").append(exame).append("' ");
        sql.append("    and mco_codigo = ").append(material);
        sql.append("    and rec_codigo = ").append(tubo);
        Conexao.executeUpdate(filial, st, sql);
        sql.setLength(0);
        sql.append(" update examerequisicao ");
        sql.append("    set usr_codtriagem = '").append(usuario).append("' ");
        sql.append("       ,exr_datatriagem =  '").append(Funcoes.formataData("yyyy-MM-dd HH:mm", new Date())).append("' ");
        if(imprimir){
            sql.append("       ,exr_dataetqtriagem =  '").append(Funcoes.formataData("yyyy-MM-dd HH:mm", new Date())).append("' ");
            sql.append("       ,usr_codetqtriagem = '").append(usuario).append("' ");
        }
        sql.append("  where fil_codigo = ").append(filial);
        sql.append("    and req_codigo IN (").append(requisicao).append(")");
        sql.append("    and exa_codigo = '").append(exame).append("' ");
        sql.append("    and mco_codigo = ").append(material);
        Conexao.executeUpdate(filial, st, sql);
    }
    
}
