/*
 * Swing screen that books patients into attendance-room time slots and takes each booking through
 * open ("A"), in-collection ("T") and finalized ("F"). Two PanelAgendamento agendas show a day and
 * the day after it for the room picked in comboSalas. Button and menu clicks all go through
 * actionPerformed, which ends by calling controlaCampos. The static
 * RepresentacaoAgendamento.agendamentoSelecionado and Horario.horarioSelecionado carry the current
 * booking and slot between methods. Writes go through the service classes and Conexao and end with
 * Conexao.arquivaSQL, or Conexao.anulaSQL when they fail. Finalizing adds a collection-time
 * dialog, the cashier, web export and automatic printing.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.integracao.painelsenhas.LabelSenhaSolicitada;
import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.requisicao.AbrirAgendamento;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.model.bean.recepcao.AgendamentoBean;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.SplashMensagem;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.impressao.ImprimirTermoConsentimento;
import evtevex.service.cadastro.auxiliares.TermoConsentimentoService;
import evtevex.util.ScreenUtil;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import evtevex.comum.Conexao;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.model.bean.cadastro.SalaAtendimentoBean;
import evtevex.model.bean.recepcao.AgendamentoExameRequisicaoBean;
import evtevex.model.vo.cadastro.SalaAtendimentoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.service.cadastro.SalaAtendimentoService;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.servidor.Cliente;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import javax.swing.JOptionPane;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.laboratorio.util.PushUtil;
import evtevex.laboratorio.util.SMSUtil;
import evtevex.laboratorio.util.TipoPush;
import evtevex.laboratorio.util.TipoWhatsapp;
import evtevex.laboratorio.util.WhatsAppUtil;
import evtevex.model.utils.ThreadDaoException;
import evtevex.service.recepcao.AgendamentoService;
import evtevex.util.DBUtil;
import java.awt.Frame;
import java.sql.ResultSet;
import java.util.HashMap;
import evtevex.util.ConvenioUtil;
import java.math.BigDecimal;
import java.math.RoundingMode;
import evtevex.model.bean.recepcao.PacienteBean;
import evtevex.service.cadastro.PacienteService;
import evtevex.comum.Tipos;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.interfaceamento.ExportarInterface;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.dados.DadosExames;
import evtevex.laboratorio.recepcao.util.MostraCaixa;
import evtevex.laboratorio.recepcao.requisicao.TermoConsentimentoImpressaoAutomatica;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.util.ArraysUtil;
import evtevex.integracao.painelsenhas.ChamadaPaciente;
import evtevex.integracao.painelsenhas.InformacaoSenha;
import evtevex.integracao.painelsenhas.PainelSenhas;
import evtevex.integracao.painelsenhas.SolicitarFila;
import evtevex.integracao.painelsenhas.dto.FilaTotemDTO;
import evtevex.integracao.painelsenhas.dto.SenhaGeradaDTO;
import java.awt.event.ActionEvent;
import javax.swing.JFormattedTextField;
import evtevex.comum.pesquisa.FrmPesquisa;
import evtevex.model.AbstractThreadBean;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ExameUtil;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ComponentEvent;
import javax.swing.BorderFactory;
import evtevex.laboratorio.recepcao.util.SolicitarJejum;
import evtevex.laboratorio.recepcao.util.SolicitarTempoDiurese;
import evtevex.laboratorio.recepcao.util.SolicitarVolume;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import evtevex.comum.informacao.InfoPerguntaExameRequisicao;
import evtevex.util.tabela.Registro;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;
import javax.swing.event.CellEditorListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Each interface ties this screen to a different source: buttons and menu items (ActionListener),
 * the two date headers (LabelDataAgendaListener), resize events (ComponentListener), the agenda
 * scrollbars (AdjustmentListener), and the cashier (CaixaListener, EstornoCaixaListener), whose
 * callbacks are empty near the end of the class. Every button built through ComponenteFactory with
 * "this" reports to the single actionPerformed.
 */
@SuppressWarnings("serial")
public class Agendamento extends FrmCadPadraoBean implements ActionListener, LabelDataAgendaListener, ComponentListener, AdjustmentListener, EstornoCaixaListener, CaixaListener {
	/**
	 * Permission codes passed to Acesso.getAcesso. They decide which buttons are added to the bar,
	 * which popup items exist and which menu items stay visible. Each one is parsed from text
	 * once, when the class loads.
	 */
	private static final long ACESSO_ACESSAR                       = Long.parseLong("0200400100");
	private static final long ACESSO_INCLUIR                       = Long.parseLong("0200400101");
	private static final long ACESSO_REMARCAR                      = Long.parseLong("0200400102");
	private static final long ACESSO_EM_COLETA                     = Long.parseLong("0200400103");
	private static final long ACESSO_FINALIZAR                     = Long.parseLong("0200400104");
	private static final long ACESSO_EXCLUIR                       = Long.parseLong("0200400105");
	private static final long ACESSO_BLOQUEAR                      = Long.parseLong("0200400106");
	private static final long ACESSO_INCLUIR_DIFERENCIADO          = Long.parseLong("0200400107");
	private static final long ACESSO_IMPRIMIR_COMPROVANTE          = Long.parseLong("0200400108");
	private static final long ACESSO_IMPRIMIR_RECIBO               = Long.parseLong("0200400109");
	private static final long ACESSO_IMPRIMIR_TERMO_CONSENTIMENTO  = Long.parseLong("0200900128");
	private static final long ACESSO_IMPRIMIR_CAPA                 = Long.parseLong("0200400110");
	private static final long ACESSO_IMPRIMIR_ANEXO                = Long.parseLong("0200400111");
	private static final long ACESSO_IMPRIMIR_ETQ_COLETA           = Long.parseLong("0200400112");
	private static final long ACESSO_IMPRIMIR_ETQ_TRIAGEM          = Long.parseLong("0200400113");
    private static final long ACESSO_IMPRIMIR_PROTOCOLO_DESTINO    = Long.parseLong("0200400114");
	private static final long ACESSO_EDITAR_REQUISICAO             = Long.parseLong("0200400115");
    private static final long ACESSO_DUPLICAR_AGENDAMENTO          = Long.parseLong("0200400116");
    private static final long ACESSO_MODIFICAR_FINALIZADO          = Long.parseLong("0200400117");
    private static final long ACESSO_IMPRIMIR_ANEXO_COBRANCA       = Long.parseLong("0200400118");
    private static final long ACESSO_IMPRIMIR_GUIA                 = Long.parseLong("0200400119");
    private static final long ACESSO_MOVIMENTAR_CAIXA              = Long.parseLong("0200400120");
    private static final long ACESSO_ALTERAR_DESCONTO              = Long.parseLong("0200400121");
    private static final long ACESSO_ALTERAR_ACRESCIMO             = Long.parseLong("0200400122");
    private static final long ACESSO_ALTERAR_DATA_CAIXA            = Long.parseLong("0200400123");
    private static final long ACESSO_ALTERAR_CONTA_CAIXA           = Long.parseLong("0200400124");
    private static final long ACESSO_ESTORNAR_PAGAMENTO            = Long.parseLong("0200400125");
    private static final long ACESSO_MOVIMENTAR_SEM_PAGAMENTO      = Long.parseLong("0200400126");
    private static final long ACESSO_ESTORNO_REPASSE_CAIXA         = Long.parseLong("0200400127");
    private static final long ACESSO_SALVAR_SEM_PAGADOR = Long.parseLong("0200900115");
    /**
     * Parsed from the same text as ACESSO_IMPRIMIR_TERMO_CONSENTIMENTO, so both names check the
     * same permission. controlaCampos uses this name for the term submenu, and the printing calls
     * pass the other one.
     */
    private static final long ACESSO_TERMO_CONSENTIMENTO = Long.parseLong("0200900128");


	/**
	 * Pixel size of the pencil icon that areaObservacao paints in its top-right corner. The icon
	 * is drawn at x = width - 16 - 4. On a 300 px wide area that is x = 280, which matches the
	 * 16x16 click box at (width - 20, 2) used by the mouse listeners in montaTela.
	 */
	private final int TAMANHO_LAPIS = 16;
	
	/**
	 * Final panels that montaTela fills with GridBagLayout or BorderLayout. panelSala holds the
	 * room combo, panelAgendamento the booking fields and panelExames the exam table.
	 */
	private final JPanel panelSala = new JPanel(new GridBagLayout());
	private final JPanel panelAgendamento = new JPanel(new GridBagLayout());
	private final JPanel panelExames = new JPanel(new BorderLayout());
		
	private final JPanel panelEsquerda = new JPanel(new GridBagLayout());
	private final JPanel panelDireita = new JPanel(new GridBagLayout());
	
	private final JPanel panelLocalizar = new JPanel(new GridBagLayout());
	private JPanel panelBotoesEsquerda = null;
	private JPanel panelBotoesDireita = null;
	private JPanel panelInformacoesAgendamento = null;
	private JPanel panelInformacoesPaciente = new JPanel(new GridBagLayout());
	private JPanel panelInformacoesAdicionais = new JPanel(new GridBagLayout());
	/**
	 * The two day agendas. agendaEsquerda shows the date in labelDataEsquerda and agendaDireita
	 * the date in labelDataDireita. The date-change listeners keep the right date one day after
	 * the left one.
	 */
	private PanelAgendamento agendaEsquerda = new PanelAgendamento(null, null, true);
	private PanelAgendamento agendaDireita = new PanelAgendamento(null, null, true);

	/**
	 * Bottom-bar buttons. Each one is registered with this screen, so a click reaches
	 * actionPerformed. montaTela adds only the ones the user has permission for.
	 */
	private final JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
	private final JButton buttonRemarcar = ComponenteFactory.novoJButton("Remarcar",'E',this);
	private final JButton buttonExcluir = ComponenteFactory.novoJButton("Excluir", 'x', this);
	private final JButton buttonFinalizar = ComponenteFactory.novoJButton("Finalizar",'z',this);
	private final JButton buttonColetando = ComponenteFactory.novoJButton("Em Coleta", 'C', this);
	private final JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
	private final JButton buttonBloquear = ComponenteFactory.novoJButton("Bloquear hor\u00E1rio", 'B', this);
	/**
	 * Opens menuSenha under itself. It is added to the bar only when
	 * Acesso.possuiAcessoPanelAtendimento allows it.
	 */
	private final JButton buttonSenha = ComponenteFactory.novoJButton("Senha \u25BC", this);
	private final JButton buttonOpcoes = ComponenteFactory.novoJButton("Op\u00E7\u00F5es \u25BC", 'O', this);
	private final JButton buttonBuscar = ComponenteFactory.novoJButton("Buscar", 'u', this);
	private final JButton buttonAgendar = ComponenteFactory.novoJButton("Agendar", 'A',this);
	private final JButton buttonHorarioDiferenciado = ComponenteFactory.novoJButton("Hor\u00E1rio Diferenciado", 'H',this);
	
	/**
	 * Items for the waiting-number panel integration. Each one reaches actionPerformed, which
	 * calls the matching painel... method.
	 */
	private final JPopupMenu menuSenha = new JPopupMenu("Senha");
	private final JMenuItem itemSolicitarAtendimento = ComponenteFactory.novoJMenuItem(menuSenha, "Solicitar Atendimento", this);
	private final JMenuItem itemSolicitarFila = ComponenteFactory.novoJMenuItem(menuSenha, "Solicitar Fila", this);
	private final JMenuItem itemRepetirUtimaSenha = ComponenteFactory.novoJMenuItem(menuSenha, "Repetir \u00DAltima Senha", this);
	private final JMenuItem itemChamarPacientePeloNome = ComponenteFactory.novoJMenuItem(menuSenha, "Chamar Paciente Pelo Nome", this);
	/**
	 * Hidden unless a panel identifier is stored. getSenha replaces its text with "Utilizar
	 * Senha:" followed by that identifier.
	 */
	private final JMenuItem itemChamarUltimaSenha = ComponenteFactory.novoJMenuItem(menuSenha, "Utilizar Senha:", this);
	
	private final JPopupMenu menuOpcoes = new JPopupMenu("Op\u00E7\u00F5es");
	/**
	 * "Imprimir" is a submenu, and the print items below are added under it. controlaCampos hides
	 * the whole submenu when none of its children is visible.
	 */
	private final JMenuItem itemImprimir  = ComponenteFactory.novoJMenu(menuOpcoes, "Imprimir", 'I');
	private final JMenuItem itemImprimirComprovante = ComponenteFactory.novoJMenuItem(itemImprimir, "Comprovante", this);
	private final JMenuItem itemImprimirRecibo = ComponenteFactory.novoJMenuItem(itemImprimir, "Recibo", this);
	private final JMenuItem itemImprimirCapa = ComponenteFactory.novoJMenuItem(itemImprimir, "Capa", this);
	private final JMenuItem itemImprimirAnexo = ComponenteFactory.novoJMenuItem(itemImprimir, "Anexo de faturamento", this);
	private final JMenuItem itemImprimirColeta = ComponenteFactory.novoJMenuItem(itemImprimir, "Etiqueta de coleta", this);
	private final JMenuItem itemImprimirTriagem = ComponenteFactory.novoJMenuItem(itemImprimir, "Etiqueta de triagem", this);
    private final JMenuItem itemImprimirProtocoloDestino = ComponenteFactory.novoJMenuItem(itemImprimir, "Protocolo de destino", this);
    private final JMenuItem itemEditarRequisicao = ComponenteFactory.novoJMenuItem(menuOpcoes, "Editar Requisi\u00E7\u00E3o", this);
    private final JMenuItem itemImprimirAnexoCobranca = ComponenteFactory.novoJMenuItem(itemImprimir, "Anexo de cobran\u00E7a", this);
    private final JMenuItem itemImprimirGuia = ComponenteFactory.novoJMenuItem(itemImprimir, "Guia", this);
    private final JMenuItem itemImprimirGuiaExamesSolicitados = ComponenteFactory.novoJMenuItem(itemImprimir, "Guia de exames solicitados", this);
    /**
     * Created in montaTela. Their type and listeners depend on the user's permissions, so they
     * start as null.
     */
    private JMenuItem itemTermoConsentimento = null;
    private JMenuItem itemDuplicarAgendamento = null; 
    private JMenuItem itemDuplicarAgendamentoHorarioPadrao = null;
    private JMenuItem itemDuplicarAgendamentoHorarioDiferenciado = null;

	/**
	 * The left header starts at today and the right one at tomorrow. Both pass this screen as
	 * listener, so calendar picks and day steps call back into calendarioSelecionado, avancarData
	 * and retrocederData.
	 */
	private final LabelDataAgenda labelDataEsquerda = new LabelDataAgenda(this, new Date(), true, LabelDataAgenda.LABEL_ESQUERDA);
	private final LabelDataAgenda labelDataDireita = new LabelDataAgenda(this, Funcoes.somaDias(new Date(), 1), true, LabelDataAgenda.LABEL_DIREITA);
	
	private final JLabel labelSala = new JLabel("Sala de Atendimento:");
	private final JLabel labelDataHora = new JLabel("Data/Hora:");
	private final JLabel labelVlrDataHora = new JLabel();
	private final JLabel labelPaciente = new JLabel("Paciente:");
	private final TAvisoLabel labelVlrPaciente = new TAvisoLabel();
	private final JLabel labelConvenio = new JLabel("Conv\u00EAnio:");
	private final JLabel labelVlrConvenio = new JLabel();
	private final JLabel labelMedico = new JLabel("M\u00E9dico:");
	private final JLabel labelVlrMedico = new JLabel();
	private final JLabel labelRequisicao = new JLabel("Requisi\u00E7\u00E3o:");
	private final JLabel labelVlrRequisicao = new JLabel();
	private final JLabel labelObservacao = new JLabel("Observa\u00E7\u00E3o:");

	private final JLabel labelLocalizar = new JLabel("Localizar:");
	private final JLabel labelEnderecoPaciente = new JLabel("Endere\u00E7o:");
	private final JLabel labelComplementoPaciente = new JLabel("Complemento:");
	private final JLabel labelCidadePaciente = new JLabel("Cidade:");
	private final JLabel labelBairroPaciente = new JLabel("Bairro:");
	private final JLabel labelFonePaciente = new JLabel("Fone:");
	private final JLabel labelCelularPaciente = new JLabel("Celular:");
	private final JLabel labelObsPaciente = new JLabel("Observa\u00E7\u00E3o:");
	private final JLabel labelNomeContatoPaciente = new JLabel("Contato:");
	private final JLabel labelFoneContatoPaciente = new JLabel("Fone:");
	
	private final JLabel labelVlrEnderecoPaciente = new JLabel();
	private final JLabel labelVlrComplementoPaciente = new JLabel();
	private final JLabel labelVlrCidadePaciente = new JLabel();
	private final JLabel labelVlrBairroPaciente = new JLabel();
	private final JLabel labelVlrFonePaciente = new JLabel();
	private final JLabel labelVlrCelularPaciente = new JLabel();
	private final JLabel labelVlrNomeContatoPaciente = new JLabel();
	private final JLabel labelVlrFoneContatoPaciente = new JLabel();
	
	private final JLabel labelPontoReferencia = new JLabel("Ref.:");
	private final JLabel labelVlrPontoReferencia = new JLabel();

	private final JLabel labelDataAdicao = new JLabel("Data/Hora:");
	private final JLabel labelDataColeta = new JLabel("Data/Hora:");
	private final JLabel labelDataFinalizado = new JLabel("Data/Hora:");
	private final JLabel labelUsuarioColeta = new JLabel("Usu\u00E1rio:");
	private final JLabel labelUsuarioAdicao = new JLabel("Usu\u00E1rio:");
	private final JLabel labelUsuarioFinalizado = new JLabel("Usu\u00E1rio:");
	
	/**
	 * Shows the waiting number currently in use. senhaGerada holds the same identifier and is
	 * stored on every requisition that criarAgendamento books.
	 */
	private final LabelSenhaSolicitada lblSenhaGerada = new LabelSenhaSolicitada(true);
	
	private String senhaGerada;

	private final JLabel labelValorDataAdicao = new JLabel();
	private final JLabel labelValorUsuarioAdicao = new JLabel();
	
	private final JLabel labelValorDataColeta = new JLabel();
	private final JLabel labelValorUsuarioColeta = new JLabel();
	
	private final JLabel labelValorDataFinalizado = new JLabel();
	private final JLabel labelValorUsuarioFinalizado = new JLabel();
	
	/**
	 * Pencil icon loaded once. The anonymous JTextArea paints it after super.paint, so it stays on
	 * top of the observation text.
	 */
	Image imageLapis = ImagemUtils.carregaImagemEvtevex("lapis.png").getImage();
	private JTextArea areaObservacao = new JTextArea(){
		@Override
		public void paint(Graphics g) {
			super.paint(g);
			Graphics2D g2 = (Graphics2D) g;
			g2.drawImage(imageLapis, getWidth()-TAMANHO_LAPIS-4, 2, null);
		}
	};
	private final JTextArea areaObsPaciente = new JTextArea();
	/**
	 * Split between the two day panels. montaTela sets resizeWeight 0.5, so extra width is shared
	 * equally between the two days.
	 */
	private final JSplitPane splitAgenda = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelEsquerda, panelDireita);
	
	/**
	 * Starts as a 12-digit integer field because comboLocalizar starts on "Requisição".
	 * selecionarCampoPesquisa switches it to an 80-character text field for the other choices.
	 */
	private final TTextField textLocalizar = new TTextField(12, TTextField.INTEIRO);
	private final JComboBox comboSalas = new JComboBox();
	private final JComboBox comboLocalizar = new JComboBox(new String[] { "Requisi\u00E7\u00E3o", "Paciente", "M\u00E9dico" });
	
	/**
	 * Column indexes of modeloExames. Only three headers exist, but each row carries a fourth
	 * value, the ExameRequisicaoVO at index 3. RendererExame reads that object to color the row.
	 */
	private final int COLUNA_CODIGO = 0;
	private final int COLUNA_EXAME = 1;
	private final int COLUNA_MATERIAL = 2;
	private final int COLUNA_OBJETO = 3;
	
	private final ModeloGridTable modeloExames = new ModeloGridTable(new String[] { "Cód.", "Exame", "Material" });
	private final JTable tableExames = new JTable(modeloExames);
	private final JScrollPane scrollEsquerda = new JScrollPane(agendaEsquerda);
	private final JScrollPane scrollDireita = new JScrollPane(agendaDireita);
	private final JScrollPane scrollExames = new JScrollPane(tableExames);
	private JScrollPane scrollObservacao = new JScrollPane(areaObservacao);
	private final JScrollPane scrollObsPaciente = new JScrollPane(areaObsPaciente);
	
	/**
	 * Filled in carregarAgendamento with only the items the user may use. novo() either shows the
	 * popup or clicks itemNovoNormal directly.
	 */
	private JPopupMenu popNovo = new JPopupMenu();
	private JMenuItem itemNovoNormal = new JMenuItem("Agendamento no horário selecionado");
	private JMenuItem itemNovoDiferenciado = new JMenuItem("Agendamento em horário diferenciado");
	
	/**
	 * Same scheme for rescheduling. The normal item is always present, and the different-time item
	 * is added only with ACESSO_INCLUIR_DIFERENCIADO.
	 */
	private JPopupMenu popRemarcar = new JPopupMenu();
	private JMenuItem itemRemarcarNormal = new JMenuItem("Remarcar em horário padrão");
	private JMenuItem itemRemarcarDiferenciado = new JMenuItem("Remarcar em horário diferenciado");
	
	/**
	 * Holds the Agendamento, Endereço and Adicionais tabs. controlaCampos shows it only while a
	 * booking is selected.
	 */
	private JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);

	/**
	 * Set while buscaSalasAtendimento refills comboSalas. The combo fires actions during
	 * removeAllItems and addItem, and selecionarSala returns early while this is true.
	 */
	private boolean adicionandoItens = false;
	/**
	 * Cleared by criarAgendamento while a booking is in progress, so fechar does nothing until it
	 * is set back to true.
	 */
	private boolean podeFechar = true;
	/**
	 * Booking last shown by setAgendamentoSelecionado. The term-print items, DialogDataHoraColeta
	 * and finalizarAgendamento read their requisition and exams from it.
	 */
	private AgendamentoBean agendamentoBeanTemp = null;
	/**
	 * Filled by the collection dialog's OK button with every exam row in the dialog.
	 * finalizarAgendamento passes it to the service and exportaExamesWebAgendamento sends one web
	 * row per entry.
	 */
	private List<ExameRequisicaoVO> exameRequisicaoVOsAgendados = new ArrayList<ExameRequisicaoVO>();
	/**
	 * Also filled by the dialog's OK. It holds fasting, diuresis, volume and question data per
	 * exam, which atualizarDadosExameRequisicao writes to examerequisicao.
	 */
	private List<DadosAdicionais> dadosAdicionaisExames = new ArrayList<DadosAdicionais>();
	/**
	 * Cashier component. informarDadosCaixa loads it from a requisition row, MostraCaixa shows it,
	 * and its isOK decides whether salvarInformacoesPagamento writes the payment data.
	 */
	private Caixa caixa = new Caixa(this);
	/**
	 * Outstanding balance. getSaldo overwrites it with total minus paid as a side effect, and
	 * mostrarCaixa recomputes it after the cashier closes.
	 */
	private double saldo = 0;
	/**
	 * Agreement data loaded by setAgendamentoSelecionado and informarDadosCaixa. excluir passes it
	 * to validarCotaConvenio, which loads its own copy once the requisition row is found.
	 */
	private DadosConvenios convenio;
	private DadosConvenios convenioRepasse = null;
	/**
	 * Static pointer to the most recently built screen. carregarAgendamento sets it and
	 * getInstancia returns it.
	 */
	private static Agendamento instancia = null;
	private boolean deviaGuiaRepasse = false;
    /**
     * Static answer read in criarAgendamento when the date dialog is cancelled. Only YES_OPTION
     * selects the cancelling unlink. This file only reads it; other code writes it through
     * setConfirmaCancelamento.
     */
    private static int confirmaCancelamento;
    /**
     * Requisition to book when the screen runs in requisition mode. setRequisicao sets it and
     * criarAgendamento uses it instead of asking.
     */
    private RequisicaoVO requisicaoSelecionado  = null;
    /**
     * Requisition mode shows only Agendar, Horário Diferenciado and Fechar, hides the tabs and
     * search bar, and closes itself after booking. janela is the window disposed by fechar in this
     * mode.
     */
    private boolean isRequisicao = false;
    private AbrirAgendamento janela = null;
    private String codigoDestino = "";
    /**
     * Exams picked in JanelaSelecionaExameAgendamento during buscaRequisicao. They are then split
     * into the main requisition's list and the multiguia list.
     */
    private ArrayList<ExameRequisicaoVO> exameSelecionado;
    /**
     * Exam code to material code for labels already sent in the current print run.
     * imprimeEtiquetaAgendamento skips pairs found here, so callers must create the map before
     * calling it.
     */
    private Map<String, Integer> examesImpressos;   
    
    
    
	/**
	 * Static accessor pair for confirmaCancelamento.
	 */
	public static int getConfirmaCancelamento() {
	return confirmaCancelamento;
}



public static void setConfirmaCancelamento(int confirmaCancelamentos) {
	confirmaCancelamento = confirmaCancelamentos;
}



	/**
	 * Requisition-mode constructor. Both fields are set before carregarAgendamento because
	 * montaTela reads isRequisicao to choose the buttons and panels.
	 */
	public Agendamento(boolean isRequisicao, AbrirAgendamento janela) {
		this.isRequisicao = isRequisicao;
		this.janela = janela;
		carregarAgendamento();
	}

	/**
	 * Plain agenda mode, with isRequisicao false and no owning window.
	 */
	public Agendamento() {
		carregarAgendamento();
	}

	/**
	 * Shared setup for both constructors. It records the instance, shows a splash while building,
	 * fills the popups according to permissions, registers listeners, calls montaTela and applies
	 * the upper-case setting.
	 */
	private void carregarAgendamento() {
		setName("Agendamento");
		instancia = this;

		SplashMensagem splashMensagem = SplashMensagem.getInstancia(this);
		splashMensagem.mostrar("Carregando agendamentos. Aguarde...");
	
		tableExames.setName("tableExames");
		popNovo.setName("popNovo");
		// A user without ACESSO_INCLUIR gets no normal item. novo() checks the same permission
		// before showing anything.
		if(Acesso.getAcesso(ACESSO_INCLUIR))
			popNovo.add(itemNovoNormal);
		if(Acesso.getAcesso(ACESSO_INCLUIR_DIFERENCIADO)){
			popNovo.add(itemNovoDiferenciado);
			itemNovoDiferenciado.setName("itemNovoDiferenciado");
		}
		popRemarcar.setName("popRemarcar");
		itemRemarcarNormal.setName("itemRemarcarNormal");
        popRemarcar.add(itemRemarcarNormal);
		if(Acesso.getAcesso(ACESSO_INCLUIR_DIFERENCIADO)){
			popRemarcar.add(itemRemarcarDiferenciado);
		}	

        // Listens to its own size so componentResized can redraw the date headers.
        this.addComponentListener(this);
		itemNovoDiferenciado.addActionListener(this);
		itemNovoDiferenciado.setName("itemNovoDiferenciado");
		itemNovoNormal.addActionListener(this);
		itemNovoNormal.setName("itemNovoNormal");		
		// Both vertical scrollbars report to adjustmentValueChanged, which pauses agenda refreshes
		// while the thumb is dragged.
		scrollEsquerda.getVerticalScrollBar().addAdjustmentListener(this);
		scrollDireita.getVerticalScrollBar().addAdjustmentListener(this);
		itemRemarcarDiferenciado.addActionListener(this);
		itemRemarcarDiferenciado.setName("itemRemarcarDiferenciado");		
		itemRemarcarNormal.addActionListener(this);
		itemRemarcarNormal.setName("itemRemarcarNormal");		
		
		// montaTela runs before Funcoes.defineUpperCase so the upper-case rule reaches every field
		// that montaTela creates.
		montaTela();
		Funcoes.defineUpperCase(this,ParametrosGerais.getUpperCase());
		splashMensagem.apagar();
	}



    /**
     * Builds the whole screen. It places the button bar at the south and painelCentral, a field
     * inherited from FrmCadPadraoBean, in the center. The center rows are the room row, the split
     * agendas, the tabs, the search bar and the legend. It then loads the rooms and bookings,
     * builds the duplicate and term menus, and sets the first button states.
     */
    private void montaTela() {
        this.setName("Agendamento");

        this.setLayout(new BorderLayout());

        Funcoes.criaBarraDescricao(this, "Agendamento", "Agendamento de pacientes para as salas de atendimento", "recepcao/agendamento.jpg");

        // Gives every value label and the split pane the same empty titled border.
        ScreenUtil.setBorda(new JComponent[]{this.labelVlrDataHora, this.labelVlrPaciente, this.labelVlrConvenio, this.labelVlrMedico, this.labelVlrRequisicao,
            this.labelVlrEnderecoPaciente, this.labelVlrComplementoPaciente, this.labelVlrCidadePaciente, this.labelVlrBairroPaciente,
            this.labelVlrFonePaciente, this.labelVlrCelularPaciente, this.labelVlrNomeContatoPaciente, this.labelVlrFoneContatoPaciente, this.splitAgenda,
            this.labelVlrPontoReferencia},
                new TitledBorder(""));

        // Montando panel de botões
        // #### Panel esquerdo ####
        this.panelBotoesEsquerda = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.buttonOpcoes.setName("buttonOpcoes");
        this.buttonBloquear.setName("buttonBloquear");
        this.panelBotoesEsquerda.add(this.buttonOpcoes);
        // Added here and again inside the next if. Swing removes a component from its parent
        // before adding it, so the second add only moves the label after buttonSenha.
        this.panelBotoesEsquerda.add(this.lblSenhaGerada);

        if (Acesso.getAcesso(ACESSO_BLOQUEAR)) {
            this.panelBotoesEsquerda.add(this.buttonBloquear);
        }

        this.buttonSenha.setName("buttonSenha");
        if (Acesso.possuiAcessoPanelAtendimento()) {
            // The "Utilizar Senha" item is visible only while the integration holds an identifier
            // from an earlier call.
            this.itemChamarUltimaSenha.setVisible(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador() != null);
            this.panelBotoesEsquerda.add(this.buttonSenha);
            this.panelBotoesEsquerda.add(this.lblSenhaGerada);
        }

        // #### Panel direito ####
        this.buttonAgendar.setName("buttonAgendar");
        this.buttonHorarioDiferenciado.setName("buttonHorarioDiferenciado");
        this.buttonFechar.setName("buttonFechar");
        this.buttonNovo.setName("buttonNovo");
        this.buttonRemarcar.setName("buttonRemarcar");
        this.buttonColetando.setName("buttonColetando");
        this.buttonFinalizar.setName("buttonFinalizar");
        this.buttonExcluir.setName("buttonExcluir");

        this.panelBotoesDireita = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // Requisition mode needs only booking buttons. The normal bar adds each action button only
        // with its own permission.
        if (this.isRequisicao) {
            this.panelBotoesDireita.add(this.buttonAgendar);
            this.panelBotoesDireita.add(this.buttonHorarioDiferenciado);
            this.panelBotoesDireita.add(this.buttonFechar);
        } else {
            // #### Comum ####
            if (Acesso.getAcesso(ACESSO_INCLUIR) || Acesso.getAcesso(ACESSO_INCLUIR_DIFERENCIADO)) {
                this.panelBotoesDireita.add(this.buttonNovo);
            }
            if (Acesso.getAcesso(ACESSO_REMARCAR)) {
                this.panelBotoesDireita.add(this.buttonRemarcar);
            }

            if (Acesso.getAcesso(ACESSO_EM_COLETA)) {
                this.panelBotoesDireita.add(this.buttonColetando);
            }

            if (Acesso.getAcesso(ACESSO_FINALIZAR)) {
                this.panelBotoesDireita.add(this.buttonFinalizar);
            }

            if (Acesso.getAcesso(ACESSO_EXCLUIR)) {
                this.panelBotoesDireita.add(this.buttonExcluir);
            }
        }
        // Added after both branches. In requisition mode this moves the Fechar already added
        // inside the branch to the end rather than adding a second one.
        this.panelBotoesDireita.add(this.buttonFechar);

        JPanel panelBotoes = new JPanel(new BorderLayout());
        // The left bar, with options, the waiting number and blocking, is left out in requisition
        // mode.
        if (!this.isRequisicao) {
            panelBotoes.add(this.panelBotoesEsquerda, BorderLayout.WEST);
        }
        panelBotoes.add(this.panelBotoesDireita, BorderLayout.EAST);
        this.panelBotoesDireita.setName("panelBotoesDireita");

        this.add(panelBotoes, BorderLayout.SOUTH);
        panelBotoes.setName("panelBotoes");

        // Monta panel central (painelCentral)
        this.add(painelCentral, BorderLayout.CENTER);
        painelCentral.setName("painelCentral");

        // Sets the widths of the Cód., Exame and Material columns. Header mouse clicks go to
        // modeloExames itself.
        this.modeloExames.setColumnSize(new int[]{60, 0, 70}, this.tableExames);
        this.tableExames.getTableHeader().addMouseListener(this.modeloExames);
        this.tableExames.setName("tableExames");

        RendererExame render = new RendererExame();
        this.tableExames.setDefaultRenderer(Object.class, render);

        this.painelCentral.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // #### Panel da sala ##### /
        c.gridx = 0;
        // GridBag rows of painelCentral: room row, agendas (the only row with vertical weight),
        // tabs, search bar, legend. gridy still advances when a row is skipped in requisition
        // mode, so the legend keeps its row.
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.insets = new Insets(1, 1, 1, 1);
        c.fill = GridBagConstraints.HORIZONTAL;
        this.painelCentral.add(this.panelSala, c);
        c.gridy++;

        // #### Split com a agenda esquerda e direita ##### /
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        // Both sides of the split grow equally when the window widens.
        this.splitAgenda.setResizeWeight(0.5);
        this.painelCentral.add(this.splitAgenda, c);
        this.splitAgenda.setName("splitAgenda");

        panelInformacoesAgendamento = new JPanel(new GridBagLayout());
        GridBagConstraints c1 = new GridBagConstraints();

        c1.gridx = 0;
        c1.weightx = 0.5;
        c1.weighty = 1;
        c1.gridwidth = 1;
        c1.fill = GridBagConstraints.BOTH;

        panelInformacoesAgendamento.add(this.panelAgendamento, c1);
        c1.gridx++;
        // Booking fields get weight 0.5 and the exam table 1.0, so extra width is split one third
        // to two thirds. With 300 px extra, that is 100 px and 200 px.
        c1.weightx = 1.0;
        panelInformacoesAgendamento.add(this.panelExames, c1);

        c.gridy++;
        c.weighty = 0;

        this.tabbedPane.addTab("Agendamento", panelInformacoesAgendamento);
        panelInformacoesAgendamento.setName("panelInformacoesAgendamento");

        this.tabbedPane.addTab("Endereço", panelInformacoesPaciente);
        this.panelInformacoesPaciente.setName("panelInformacoesPaciente");

        this.tabbedPane.addTab("Adicionais", panelInformacoesAdicionais);
        this.panelInformacoesAdicionais.setName("panelInformacoesAdicionais");

        this.tabbedPane.setName("tabbedPane");
        // The tabs and the search bar are omitted in requisition mode.
        if (!this.isRequisicao) {
            this.painelCentral.add(this.tabbedPane, c);
        }

        c.gridx = 0;
        c.gridy++;
        c.weightx = 1;
        c.gridwidth = 1;
        c.insets = new Insets(1, 1, 1, 1);
        c.fill = GridBagConstraints.HORIZONTAL;
        if (!this.isRequisicao) {
            this.painelCentral.add(this.panelLocalizar, c);
        }

        // Panel da legenda
        c.gridy++;
        this.painelCentral.add(this.getPanelLegenda(), c);

        this.painelCentral.setName("painelCentral");
        // #### Panel da esquerda (scrollEsquerda + agenda) ##### /
        this.scrollEsquerda.getVerticalScrollBar().setUnitIncrement(5);
        // Scroll arrows move the agendas 5 px per click.
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        this.panelEsquerda.add(this.labelDataEsquerda, c);
        this.labelDataEsquerda.setName("labelDataEsquerda");
        c.gridy++;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        this.panelEsquerda.add(this.scrollEsquerda, c);
        this.panelEsquerda.setName("panelEsquerda");
        // ##### Panel da direita (scrollDireita + agenda) ##### /
        this.scrollDireita.getVerticalScrollBar().setUnitIncrement(5);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.panelDireita.add(this.labelDataDireita, c);
        this.labelDataDireita.setName("labelDataDireita");
        c.gridy++;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        this.panelDireita.add(this.scrollDireita, c);
        this.panelDireita.setName("panelDireita");
        // ##### Panel de pesquisa de sala(panelSala) ##### /
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        // Alt+A focuses the room combo through this label's mnemonic.
        this.labelSala.setDisplayedMnemonic('a');
        this.labelSala.setLabelFor(this.comboSalas);
        this.labelSala.setName("labelSala");
        this.panelSala.add(this.labelSala);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The small preferred size keeps a long room name from widening the row. The combo's width
        // comes from fill and weightx instead.
        this.comboSalas.setMinimumSize(new Dimension(20, 20));
        this.comboSalas.setPreferredSize(new Dimension(20, 20));
        this.panelSala.add(this.comboSalas, c);
        this.panelSala.setName("panelSala");
        this.comboSalas.setName("comboSalas");

        // #### Panel Exames ##### /
        this.panelExames.add(this.scrollExames, BorderLayout.CENTER);

        // ### Panel do Agendamento (panelAgendamento) ##### /
        Insets insets = new Insets(1, 1, 1, 1);
        // Two columns: labels in column 0 and values in column 1, in the same row order of
        // requisition, date/time, patient, agreement, doctor and observation.
        this.panelAgendamento.setLayout(new GridBagLayout());
        c = new GridBagConstraints();
        c.insets = insets;
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        this.panelAgendamento.add(this.labelRequisicao, c);
        this.panelAgendamento.setName("panelAgendamento");

        this.labelRequisicao.setName("labelRequisicao");
        c.gridy++;
        this.panelAgendamento.add(this.labelDataHora, c);
        this.labelDataHora.setName("labelDataHora");
        c.gridy++;
        this.panelAgendamento.add(this.labelPaciente, c);
        this.labelPaciente.setName("labelPaciente");
        c.gridy++;
        this.panelAgendamento.add(this.labelConvenio, c);
        this.labelConvenio.setName("labelConvenio");
        c.gridy++;
        this.panelAgendamento.add(this.labelMedico, c);
        this.labelMedico.setName("labelMedico");
        c.gridy++;
        this.panelAgendamento.add(this.labelObservacao, c);
        this.labelObservacao.setName("labelObservacao");

        c.gridy = 0;
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.labelVlrRequisicao.setPreferredSize(new Dimension(80, 20));
        this.labelVlrRequisicao.setMinimumSize(new Dimension(80, 20));
        this.panelAgendamento.add(this.labelVlrRequisicao, c);
        this.labelVlrRequisicao.setName("labelVlrRequisicao");
        c.gridy++;
        this.labelVlrDataHora.setPreferredSize(new Dimension(20, 20));
        this.labelVlrDataHora.setMinimumSize(new Dimension(20, 20));
        this.panelAgendamento.add(this.labelVlrDataHora, c);
        this.labelVlrDataHora.setName("labelVlrDataHora");
        c.gridy++;
        this.labelVlrPaciente.setPreferredSize(new Dimension(20, 20));
        this.labelVlrPaciente.setMinimumSize(new Dimension(20, 20));
        this.panelAgendamento.add(this.labelVlrPaciente, c);
        this.labelVlrPaciente.setName("labelVlrPaciente");

        c.gridy++;
        this.labelVlrConvenio.setPreferredSize(new Dimension(20, 20));
        this.labelVlrConvenio.setMinimumSize(new Dimension(20, 20));
        this.labelVlrConvenio.setName("labelVlrConvenio");
        this.panelAgendamento.add(this.labelVlrConvenio, c);

        c.gridy++;
        this.labelVlrMedico.setPreferredSize(new Dimension(20, 20));
        this.labelVlrMedico.setMinimumSize(new Dimension(20, 20));
        this.labelVlrMedico.setName("labelVlrMedico");
        this.panelAgendamento.add(this.labelVlrMedico, c);

        // TextArea de Observacao
        c.gridy++;
        // The observation area takes the panel's spare height.
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        this.scrollObservacao.setPreferredSize(new Dimension(20, 40));
        this.scrollObservacao.setMinimumSize(new Dimension(20, 40));
        // Not editable in place. Changes go only through the pencil icon's dialog and
        // salvarObservacao.
        this.areaObservacao.setEditable(false);
        this.areaObservacao.setLineWrap(true);
        this.panelAgendamento.add(this.scrollObservacao, c);
        this.areaObservacao.setName("areaObservacao");

        // ##### MouseListener da area de observação ##### /
        this.areaObservacao.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // Same 16x16 box the paint method draws the pencil in. Only a click inside it
                // opens EditorObservacao with the current text, and OK saves the new text.
                Rectangle rec = new Rectangle(e.getComponent().getWidth() - 20, 2, 16, 16);
                if (ScreenUtil.contemPonto(new Rectangle[]{rec}, new Point(e.getX(), e.getY()))) {
                    EditorObservacao obs = EditorObservacao.novaInstancia((Window) Agendamento.this.getTopLevelAncestor());
                    obs.setObs(Agendamento.this.areaObservacao.getText());
                    obs.setVisible(true);
                    if (obs.isOk()) {
                        Agendamento.this.salvarObservacao(obs.getObs());
                    }
                }
            }
        });

        this.areaObservacao.addMouseMotionListener(new MouseMotionAdapter() {

            @Override
            public void mouseMoved(MouseEvent e) {
                // Shows the hand cursor over the pencil. The cursor is put back to default only if
                // it is currently the hand, so other cursors are left alone.
                Rectangle rec = new Rectangle(e.getComponent().getWidth() - 20, 2, 16, 16);
                if (ScreenUtil.contemPonto(new Rectangle[]{rec}, new Point(e.getX(), e.getY()))) {
                    e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                } else if (e.getComponent().getCursor().equals(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR))) {
                    e.getComponent().setCursor(Cursor.getDefaultCursor());
                }
            }
        });

        // ##### Panel de pesquisa da agenda(panelLocalizar) ##### /
        this.panelLocalizar.setBorder(new TitledBorder(""));
        // Search bar: field choice, search text and Buscar, whose click reaches buscarAgendamento.
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        this.labelLocalizar.setDisplayedMnemonic('L');
        this.labelLocalizar.setLabelFor(this.comboLocalizar);
        this.comboLocalizar.setName("comboLocalizar");
        this.panelLocalizar.add(this.labelLocalizar, c);
        c.gridx++;
        this.comboLocalizar.setPreferredSize(new Dimension(100, 20));
        this.comboLocalizar.setMinimumSize(new Dimension(100, 20));

        this.panelLocalizar.add(this.comboLocalizar, c);
        this.panelLocalizar.setName("panelLocalizar");
        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        this.textLocalizar.setPreferredSize(new Dimension(20, 20));
        this.textLocalizar.setMinimumSize(new Dimension(20, 20));
        this.textLocalizar.setName("textLocalizar");
        this.panelLocalizar.add(this.textLocalizar, c);
        c.gridx++;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        this.buttonBuscar.setPreferredSize(new Dimension(70, 20));
        this.buttonBuscar.setMinimumSize(new Dimension(70, 20));
        this.buttonBuscar.setName("buttonBuscar");
        this.panelLocalizar.add(this.buttonBuscar, c);

        // ###### Panel de informações do paciente ##### /
        c = new GridBagConstraints();
        // Address tab grid of six columns. Endereço spans five, and the complement, city and
        // neighbourhood row, the phone row and the contact row follow. Labels after the first
        // column get a 20 px left inset.
        insets = new Insets(1, 1, 1, 1);
        c.insets = insets;
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        this.panelInformacoesPaciente.add(this.labelEnderecoPaciente, c);
        c.gridx++;
        c.gridwidth = 5;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.labelVlrEnderecoPaciente.setMinimumSize(new Dimension(20, 20));
        this.labelVlrEnderecoPaciente.setPreferredSize(new Dimension(20, 20));
        this.panelInformacoesPaciente.add(this.labelVlrEnderecoPaciente, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        c.weightx = 0;
        this.panelInformacoesPaciente.add(this.labelComplementoPaciente, c);
        c.gridx++;
        c.weightx = 1;
        this.labelVlrComplementoPaciente.setMinimumSize(new Dimension(20, 20));
        this.labelVlrComplementoPaciente.setPreferredSize(new Dimension(20, 20));
        this.panelInformacoesPaciente.add(this.labelVlrComplementoPaciente, c);
        c.gridx++;
        c.weightx = 0;
        insets = new Insets(1, 20, 1, 1);
        c.insets = insets;
        this.panelInformacoesPaciente.add(this.labelCidadePaciente, c);
        c.gridx++;
        c.weightx = 1;
        insets = new Insets(1, 1, 1, 1);
        c.insets = insets;
        this.labelVlrCidadePaciente.setMinimumSize(new Dimension(20, 20));
        this.labelVlrCidadePaciente.setPreferredSize(new Dimension(20, 20));
        this.panelInformacoesPaciente.add(this.labelVlrCidadePaciente, c);
        c.gridx++;
        c.weightx = 0;
        insets = new Insets(1, 20, 1, 1);
        c.insets = insets;
        this.panelInformacoesPaciente.add(this.labelBairroPaciente, c);
        c.gridx++;
        c.weightx = 1;
        insets = new Insets(1, 1, 1, 1);
        c.insets = insets;
        this.labelVlrBairroPaciente.setMinimumSize(new Dimension(20, 20));
        this.labelVlrBairroPaciente.setPreferredSize(new Dimension(20, 20));
        this.panelInformacoesPaciente.add(this.labelVlrBairroPaciente, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        this.panelInformacoesPaciente.add(this.labelFonePaciente, c);
        c.gridx++;
        this.labelVlrFonePaciente.setMinimumSize(new Dimension(20, 20));
        this.labelVlrFonePaciente.setPreferredSize(new Dimension(20, 20));
        this.panelInformacoesPaciente.add(this.labelVlrFonePaciente, c);
        c.gridx++;
        insets = new Insets(1, 20, 1, 1);
        c.insets = insets;
        this.panelInformacoesPaciente.add(this.labelCelularPaciente, c);
        c.gridx++;
        insets = new Insets(1, 1, 1, 1);
        c.insets = insets;
        this.labelVlrCelularPaciente.setMinimumSize(new Dimension(20, 20));
        this.labelVlrCelularPaciente.setPreferredSize(new Dimension(20, 20));
        this.panelInformacoesPaciente.add(this.labelVlrCelularPaciente, c);
        c.gridx++;
        insets = new Insets(1, 20, 1, 1);
        c.insets = insets;
        this.labelPontoReferencia.setMinimumSize(new Dimension(20, 20));
        this.labelPontoReferencia.setPreferredSize(new Dimension(20, 20));
        this.panelInformacoesPaciente.add(this.labelPontoReferencia, c);
        c.gridx++;
        insets = new Insets(1, 1, 1, 1);
        c.insets = insets;
        this.labelVlrPontoReferencia.setMinimumSize(new Dimension(20, 20));
        this.labelVlrPontoReferencia.setPreferredSize(new Dimension(20, 20));
        this.panelInformacoesPaciente.add(this.labelVlrPontoReferencia, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        this.panelInformacoesPaciente.add(this.labelNomeContatoPaciente, c);
        c.gridx++;
        c.gridwidth = 3;
        this.labelVlrNomeContatoPaciente.setMinimumSize(new Dimension(20, 20));
        this.labelVlrNomeContatoPaciente.setPreferredSize(new Dimension(20, 20));
        this.panelInformacoesPaciente.add(this.labelVlrNomeContatoPaciente, c);
        // Moves past the three columns spanned by the contact name before placing the contact
        // phone.
        c.gridx = c.gridx + 3;
        c.gridwidth = 1;
        insets = new Insets(1, 20, 1, 1);
        c.insets = insets;
        this.panelInformacoesPaciente.add(this.labelFoneContatoPaciente, c);
        c.gridx++;
        this.labelVlrFoneContatoPaciente.setMinimumSize(new Dimension(20, 20));
        this.labelVlrFoneContatoPaciente.setPreferredSize(new Dimension(20, 20));
        insets = new Insets(1, 1, 1, 1);
        c.insets = insets;
        this.panelInformacoesPaciente.add(this.labelVlrFoneContatoPaciente, c);
        c.gridy++;
        c.gridx = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        this.panelInformacoesPaciente.add(this.labelObsPaciente, c);
        c.gridx++;
        c.gridwidth = 5;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        this.areaObsPaciente.setEditable(false);
        this.areaObsPaciente.setName("areaObsPaciente");
        this.panelInformacoesPaciente.add(this.scrollObsPaciente, c);

        // ##### Panels de informações adicionais(Tab Adicionais) ##### /
        GridBagConstraints cAdicional = new GridBagConstraints();
        // Adicionais tab: three titled panels side by side for inclusion, collection and
        // finalization, each with date/time and user, and a fixed 80x70 spacer row under them.
        Insets insetsAdicional = new Insets(1, 1, 1, 1);
        cAdicional.insets = insetsAdicional;
        cAdicional.gridx = 0;
        cAdicional.gridy = 0;
        cAdicional.weightx = 1;
        c.gridwidth = 1;
        cAdicional.anchor = GridBagConstraints.WEST;

        // #### panelInclusao ##### /
        JPanel panelInclusao = new JPanel(new GridBagLayout());
        panelInclusao.setBorder(new TitledBorder("Inclusão"));
        c = new GridBagConstraints();
        insets = new Insets(1, 1, 1, 1);
        c.insets = insets;
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        panelInclusao.add(this.labelDataAdicao, c);
        c.gridx++;
        c.gridwidth = 2;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.labelValorDataAdicao.setMinimumSize(new Dimension(200, 20));
        this.labelValorDataAdicao.setPreferredSize(new Dimension(200, 20));
        this.labelValorDataAdicao.setBorder(new TitledBorder(""));
        panelInclusao.add(this.labelValorDataAdicao, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        this.labelUsuarioAdicao.setMinimumSize(new Dimension(100, 20));
        this.labelUsuarioAdicao.setPreferredSize(new Dimension(100, 20));
        panelInclusao.add(this.labelUsuarioAdicao, c);
        c.gridx = 2;
        c.gridwidth = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.labelValorUsuarioAdicao.setMinimumSize(new Dimension(20, 20));
        this.labelValorUsuarioAdicao.setPreferredSize(new Dimension(20, 20));
        this.labelValorUsuarioAdicao.setBorder(new TitledBorder(""));
        panelInclusao.add(this.labelValorUsuarioAdicao, c);

        this.panelInformacoesAdicionais.add(panelInclusao, cAdicional);

        // ### panelColeta ##### /
        JPanel panelColeta = new JPanel(new GridBagLayout());
        panelColeta.setBorder(new TitledBorder("Coleta"));
        c = new GridBagConstraints();
        insets = new Insets(1, 1, 1, 1);
        c.insets = insets;
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        panelColeta.add(this.labelDataColeta, c);
        panelColeta.setName("panelColeta");
        c.gridx++;
        c.gridwidth = 2;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.labelValorDataColeta.setMinimumSize(new Dimension(200, 20));
        this.labelValorDataColeta.setPreferredSize(new Dimension(200, 20));
        this.labelValorDataColeta.setBorder(new TitledBorder(""));
        panelColeta.add(this.labelValorDataColeta, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        this.labelUsuarioColeta.setMinimumSize(new Dimension(100, 20));
        this.labelUsuarioColeta.setPreferredSize(new Dimension(100, 20));
        panelColeta.add(this.labelUsuarioColeta, c);
        c.gridx = 2;
        c.gridwidth = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.labelValorUsuarioColeta.setMinimumSize(new Dimension(20, 20));
        this.labelValorUsuarioColeta.setPreferredSize(new Dimension(20, 20));
        this.labelValorUsuarioColeta.setBorder(new TitledBorder(""));
        panelColeta.add(this.labelValorUsuarioColeta, c);

        cAdicional.gridx++;
        this.panelInformacoesAdicionais.add(panelColeta, cAdicional);

        // ### panelFinalizado ##### /
        JPanel panelFinalizado = new JPanel(new GridBagLayout());
        panelFinalizado.setBorder(new TitledBorder("Finalizado"));
        c = new GridBagConstraints();
        insets = new Insets(1, 1, 1, 1);
        c.insets = insets;
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        panelFinalizado.add(this.labelDataFinalizado, c);
        c.gridx++;
        c.gridwidth = 2;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.labelValorDataFinalizado.setMinimumSize(new Dimension(200, 20));
        this.labelValorDataFinalizado.setPreferredSize(new Dimension(200, 20));
        this.labelValorDataFinalizado.setBorder(new TitledBorder(""));
        panelFinalizado.add(this.labelValorDataFinalizado, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        this.labelUsuarioFinalizado.setMinimumSize(new Dimension(50, 20));
        this.labelUsuarioFinalizado.setPreferredSize(new Dimension(50, 20));
        panelFinalizado.add(this.labelUsuarioFinalizado, c);
        c.gridx = 2;
        c.gridwidth = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.labelValorUsuarioFinalizado.setMinimumSize(new Dimension(20, 20));
        this.labelValorUsuarioFinalizado.setPreferredSize(new Dimension(20, 20));
        this.labelValorUsuarioFinalizado.setBorder(new TitledBorder(""));

        panelFinalizado.add(this.labelValorUsuarioFinalizado, c);

        cAdicional.gridx++;
        this.panelInformacoesAdicionais.add(panelFinalizado, cAdicional);

        // #### Panel vazio ##### /
        cAdicional.gridy++;
        cAdicional.gridx = 0;
        cAdicional.gridwidth = 3;

        JPanel aux = new JPanel();
        aux.setMinimumSize(new Dimension(80, 70));
        aux.setPreferredSize(new Dimension(80, 70));
        this.panelInformacoesAdicionais.add(aux, cAdicional);

        // ##### Addicionando listeners ##### /
        this.labelDataDireita.addListener(this);
        // Both date headers call back into this screen, which implements LabelDataAgendaListener.
        this.labelDataEsquerda.addListener(this);

        // ##### Busca as salas de atendimento ##### /
        this.agendaEsquerda.setVisible(false);
        // The agendas stay hidden until the deferred task below has scrolled them to the current
        // time, and only then are shown.
        this.agendaDireita.setVisible(false);
        // Rooms load first. Bookings are fetched only when at least one room exists, because
        // atualizarDadosAgendas reads the selected room.
        buscaSalasAtendimento();
        if (this.comboSalas.getItemCount() > 0) {
            this.atualizarDadosAgendas();
        }
        // The listener is attached after the first fill, so loading the combo does not call
        // selecionarSala.
        this.comboSalas.addActionListener(this);
        this.comboSalas.setName("comboSalas");
        this.comboLocalizar.addActionListener(this);
        this.comboLocalizar.setName("comboLocalizar");

        // #### Scrolla p/ o horário atual ##### /

        SwingUtilities.invokeLater(() -> {
            // Runs on the event queue after construction finishes. Each agenda scrolls to the
            // current-time rectangle and then becomes visible.
            Agendamento.this.agendaEsquerda.scrollRectToVisible(Agendamento.this.agendaEsquerda.getRetanguloHorarioAtual());
            Agendamento.this.agendaDireita.scrollRectToVisible(Agendamento.this.agendaDireita.getRetanguloHorarioAtual());
            Agendamento.this.agendaEsquerda.setVisible(true);
            Agendamento.this.agendaDireita.setVisible(true);
        });

        // ##### Menu de opções ##### /
        if (Acesso.getAcesso(ACESSO_INCLUIR_DIFERENCIADO)) {
            // With the different-time permission, "Duplicar Agendamento" is a submenu whose two
            // items call duplicarAgendamento directly. Without it, it is a plain item handled by
            // verificaBotaoDuplicar.
            this.itemDuplicarAgendamento = ComponenteFactory.novoJMenu(this.menuOpcoes, "Duplicar Agendamento", 'D');
            this.itemDuplicarAgendamento.setName("itemDuplicarAgendamento");
            this.itemDuplicarAgendamentoHorarioPadrao = ComponenteFactory.novoJMenuItem(this.itemDuplicarAgendamento, "Horário padrão", this);
            this.itemDuplicarAgendamentoHorarioPadrao.setName("itemDuplicarAgendamentoHorarioPadrao");
            this.itemDuplicarAgendamentoHorarioDiferenciado = ComponenteFactory.novoJMenuItem(this.itemDuplicarAgendamento, "Horário diferenciado", this);
            this.itemDuplicarAgendamentoHorarioDiferenciado.setName("itemDuplicarAgendamentoHorarioDiferenciado");
        } else {
            this.itemDuplicarAgendamento = ComponenteFactory.novoJMenuItem(this.menuOpcoes, "Duplicar Agendamento", this);
            this.itemDuplicarAgendamento.setName("itemDuplicarAgendamento");
        }
          
        this.itemTermoConsentimento = ComponenteFactory.novoJMenu(itemImprimir, "Termo de consentimento", 'T');
        this.itemTermoConsentimento.setName("itemTermoConsentimento"); 
        
        // One item per term description from TermoConsentimentoService. Each item also reaches
        // actionPerformed through the factory, which only refreshes controlaCampos.
        List<String> termos = new TermoConsentimentoService().getDescricaoTermos();
        for (String termo : termos) {
            JMenuItem itemTermo = ComponenteFactory.novoJMenuItem(itemTermoConsentimento, termo, this);
            itemTermo.addActionListener(e -> {
                // Prints the chosen term, identified by the item's text, for the requisition and
                // patient of agendamentoBeanTemp. It runs on a new thread so the screen stays
                // responsive, and it needs a booking to have been shown.
                Runnable impressaoTermoSelecionado = new ImprimirTermoConsentimento()
                    .enviarImpressaoRun(getCodigoFilial(), agendamentoBeanTemp.getRequisicao().getCodigo().toString(), itemTermo.getText(), ACESSO_IMPRIMIR_TERMO_CONSENTIMENTO, String.valueOf(agendamentoBeanTemp.getRequisicao().getPaciente().getCodigo()));
                new Thread(impressaoTermoSelecionado).start();
            });
        }         

        // Envia consulta da senha
        this.getSenha();

        // Controla a habilitação dos campos
        this.controlaCampos();
    }


    /**
     * Takes the identifier stored by the waiting-number integration into senhaGerada and shows it
     * in lblSenhaGerada. Nothing changes when no identifier is stored.
     */
    private void utilizarSenha()
    {
    	if ( Variaveis.retornoAtendimentoPainelSenhas.getIdentificador() != null )
    	{
    		lblSenhaGerada.setPreferredSize(new Dimension(150,20));
    		senhaGerada = Variaveis.retornoAtendimentoPainelSenhas.getIdentificador();
			lblSenhaGerada.setSenha(senhaGerada);
			lblSenhaGerada.setDataRetirada(Variaveis.retornoAtendimentoPainelSenhas.getDataHora());
			// Re-adding moves the label to the end of the left bar.
			panelBotoesEsquerda.add(lblSenhaGerada);
			lblSenhaGerada.setVisible(true);
			lblSenhaGerada.repaint();
			panelBotoesEsquerda.repaint();
    	}
    	
    }

    
    /**
     * Returns nothing. It only updates the menu item: with stored identifier "A012" the item
     * becomes visible with text "Utilizar Senha:A012".
     */
    private void getSenha()
    {
    	if (!Funcoes.textoVazio(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador())) {
    		StringBuilder buf = new StringBuilder();
    		buf.append("Utilizar Senha:");
    		buf.append(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador());

    		itemChamarUltimaSenha.setVisible(true);
    		itemChamarUltimaSenha.setText(buf.toString());
        }
    	
    }

    
    private void salvarObservacao(String observacao)
    {
    	// The caret goes back to 0 so the start of the new text is shown.
    	areaObservacao.setText(observacao);
    	areaObservacao.setCaretPosition(0);
    	
    	// Needs a selected booking. The observation area is on tabbedPane, which controlaCampos
    	// shows only while one is selected.
    	AgendamentoBean agendamento = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento();
        agendamento.setObservacao(areaObservacao.getText());
    	
        Statement st = Conexao.getStatement();
    	StringBuilder buf = new StringBuilder();
    	// The text is escaped by StringUtil.textoDBEscape. The key is branch, booking code and
    	// requisition code of the selected booking.
    	buf.append("update agendamento set agd_observacao = " + StringUtil.textoDBEscape(observacao));
    	buf.append(" where fil_codigo = ").append(agendamento.getFilial().getCodigo());
    	buf.append("   and agd_codigo = ").append(agendamento.getCodigo());
    	buf.append("   and req_codigo = ").append(agendamento.getRequisicao().getCodigo());
    	try {
			Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString());
			Conexao.arquivaSQL();
		} catch (SQLException e1) {
			// Undoing failed work has its own message. The save message is shown after it either
			// way.
			try{
				Conexao.anulaSQL();
			} 
			catch (SQLException e) {
				ErrorLogger.mostraMensagem(this, 
						"Não foi possível anular a gravação da observação.\n" +
						e.getMessage(), 
						e.getStackTrace());
			}
			ErrorLogger.mostraMensagem(this, 
					"Não foi possível gravar a observação.\n" +
					e1.getMessage(), 
					e1.getStackTrace());
			return;
		} 
		finally {
			// Closes the statement on every path, including the early return.
			Conexao.fecharStatement(st);
		}
    }

	
    private void buscaSalasAtendimento() {
    	// Blocks selecionarSala while the combo is emptied and refilled. The finally block clears
    	// the flag even when loading fails.
    	this.adicionandoItens = true;
    	comboSalas.removeAllItems();
		try {
			// Only active rooms of the current branch.
			ArrayList<SalaAtendimentoBean> salas = new ArrayList(new SalaAtendimentoService()
					.load(" where fil_codigo = " + Integer.parseInt(Variaveis.filialPadrao) + " and sal_inativa = false"));
			
			// Sorts by description. A pair with a null entry compares as equal, and
			// Collections.sort keeps equal elements in their original order.
			Collections.sort(salas, new Comparator(){
				@Override
				public int compare(Object o1, Object o2)
				{
					if (o1 != null && o2 != null) {
						return (((SalaAtendimentoBean)o1).getDescricao()).compareTo((((SalaAtendimentoBean)o2).getDescricao()));
					}
					return 0;
				}
			});

			if (salas != null && salas.size() > 0){
				for (SalaAtendimentoBean sala : salas) {
					comboSalas.addItem(sala);
				}
			}
		}
		catch (Exception e) {
			ErrorLogger.mostraMensagem(getTopLevelAncestor(), 
					"Não foi possível buscar salas de atendimento.\n" + 
					e.getMessage(), 
					e.getStackTrace());
		}
		finally {
			this.adicionandoItens = false;
		}
    }

    
    /**
     * Copies the room's settings into both agendas: number of collectors, whether slots show
     * counters (a null flag counts as false), and the week-day check for each side's date.
     */
    private void configurarAgendas(SalaAtendimentoBean sala)
    {
    	if (sala != null) {
			// configura a agenda da esquerda
    		agendaEsquerda.setQuantidadeColetadores(sala.getQtdeColetadores());
			agendaEsquerda.setApresentarContador((sala.getApresentarContador() != null 
				   && sala.getApresentarContador()) ? true : false);
			agendaEsquerda.validaDiaSemana(sala, labelDataEsquerda.getData());
			// configura a agenda da direita
			agendaDireita.setQuantidadeColetadores(sala.getQtdeColetadores());
			agendaDireita.setApresentarContador((sala.getApresentarContador() != null 
				   && sala.getApresentarContador()) ? true : false);
			agendaDireita.validaDiaSemana(sala, labelDataDireita.getData());
    	}
    }

    
    private void atualizarDadosAgendas()
    {
    	// Nothing happens without a selected room.
    	SalaAtendimentoBean sala = (SalaAtendimentoBean) comboSalas.getSelectedItem();
    	if(sala == null)
    		return;
    	configurarAgendas(sala);
    	
		try {
			// Both agendas reload the same room and branch, each for its own date. Any error is
			// shown and the panels keep their previous contents.
			agendaEsquerda.buscaAgendamentos(sala, sala.getFilial().getCodigo(), labelDataEsquerda.getData());
			agendaDireita.buscaAgendamentos(sala, sala.getFilial().getCodigo(), labelDataDireita.getData());
			agendaEsquerda.revalidate();
			agendaDireita.revalidate();
			agendaEsquerda.repaint();
			agendaDireita.repaint();
		}
		catch (Exception e) {
			ErrorLogger.mostraMensagem(this, 
					"Não foi possível buscar os agendamentos.\n" + 
					e.getMessage(), 
					e.getStackTrace());
		}
    }

    
    /**
     * Books a requisition into the selected slot. It checks capacity and time, locks the slot,
     * gets the requisition, saves at the slot or at a time chosen in a dialog, refreshes and
     * selects the new booking, releases the lock, sends notifications and resumes refreshes.
     * isDiferenciado always goes through the date dialog.
     */
    public void criarAgendamento(boolean isDiferenciado)
    {
    	// busca a sala de atendimento selecionada
    	SalaAtendimentoBean salaBean = (SalaAtendimentoBean) comboSalas.getSelectedItem();

    	ArrayList<AgendamentoExameRequisicaoBean> agendamentoExameRequisicao = new ArrayList<AgendamentoExameRequisicaoBean>();
    	RequisicaoService requisicaoService = new RequisicaoService();
		// The glass pane is saved only when it is a GlassPaneMensagem, and the end of the method
		// puts it back.
		GlassPaneMensagem glassPaneMensagem = null;
		if(getRootPane().getGlassPane() instanceof GlassPaneMensagem) {
			glassPaneMensagem = ((GlassPaneMensagem)getRootPane().getGlassPane());
		}
		
		// The warning names a "posição" for counter rooms and an "horário" otherwise.
		if (Horario.horarioSelecionado == null) {
			String mensagem =  "Selecione ";
			mensagem += ((salaBean.getApresentarContador()) ? "a posição" : "o horário");
			mensagem += " em uma das agendas.";
			Funcoes.mensagem(this, mensagem, JOptionPane.WARNING_MESSAGE);
			return;
		}

		// Date of the slot's panel with the slot's start hour and minute. Panel day D with slot
		// 14:30 gives D 14:30. Seconds and milliseconds stay as the panel date holds them.
		Calendar calAux = null;
		calAux = Calendar.getInstance();
		calAux.setTime(Horario.horarioSelecionado.getPanelAgendamento().
				getData());
		calAux.set(Calendar.HOUR_OF_DAY, Horario.horarioSelecionado.horaInicial.intValue());
		calAux.set(Calendar.MINUTE, Horario.horarioSelecionado.minutoInicial.intValue());
		Date dataHoraSelecionada = calAux.getTime();
		
		// verifica a quantidade de agendamentos(qtde agendamentos + qtde bloqueado)
		Integer qtdeBloqueada = Cliente.getInstancia().getQuantidadeAgendamentos(salaBean.getCodigo(), dataHoraSelecionada);
		// verifica se é possível fazer mais agendamentos
		if (Horario.horarioSelecionado.getQuantidadeAgendamentos() +
			qtdeBloqueada.intValue() >= salaBean.getQtdeColetadores().intValue()) {
			// Reached when bookings already in the slot plus the server's count fill every
			// collector. With 2 collectors, 1 booking and 1 from the server, 1 + 1 >= 2 refuses.
			String mensagem = "" + "Não é possível fazer mais agendamentos " +
								(salaBean.getApresentarContador() ? "na posição selecionada." : "no horário selecionado.");
			Funcoes.mensagem(this, mensagem, JOptionPane.WARNING_MESSAGE);
			return;
		}

		// bloqueio para não permitir agendar para hora anterior a hora atual
		if ((!salaBean.getApresentarContador()) ) {
			// verifica se o horário selecionado é inferior o horário atual
			if (dataHoraSelecionada.compareTo(new Date()) < 0) {
				// Skipped for counter rooms. Only clock-time rooms reject a slot earlier than now.
				Funcoes.mensagem(this, 
								 "O horário selecionado é anterior ao horário atual.", 
								 JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		
		// bloqueia o horário para que mais nenhum cliente possa utilizar
		// o horário selecionado para agendamento
		Cliente.getInstancia().bloqueiaHorario(salaBean.getCodigo(), dataHoraSelecionada);
		
		// desabilita a atualização das agendas enquanto estiver
		// realizando o agendamento
		setPodeAtualizarAgendas(false);
		// From the lock onward, automatic refreshes stop, Novo is disabled and fechar is blocked
		// until the booking flow ends. Every later path releases the server lock.
		buttonNovo.setEnabled(false);
		podeFechar = false;

		// verifica se o agendamento será por requisição ou por salas de atendimento
		RequisicaoVO requisicao = null;
		// Requisition mode books the requisition given through setRequisicao. Otherwise
		// buscaRequisicao asks the user.
		if(isRequisicao)
		{
			requisicao = this.requisicaoSelecionado;
		}
		else
		{			
			// busca a requisição
			requisicao = buscaRequisicao(glassPaneMensagem, dataHoraSelecionada, salaBean, isDiferenciado);
			// verifica se a requisição selecionada é válida
			if (requisicao == null) {
				// libera o horário bloqueado
				Cliente.getInstancia().liberaHorario(salaBean.getCodigo(), dataHoraSelecionada);
				// A null requisition means the user cancelled, so refreshes and closing come back
				// before returning.
				setPodeAtualizarAgendas(true);
				podeFechar = true;
				return;
			}
		}
		
		if (requisicao != null)
		{
			// Stores the waiting number in use on the requisition.
			requisicao.setSenhaChamada(senhaGerada);
			// verifica se o horário selecionado ainda permite fazer agendamento
			if ((Horario.horarioSelecionado.getQuantidadeAgendamentos() +
				 qtdeBloqueada.intValue()) < salaBean.getQtdeColetadores().intValue() 
				 && !isDiferenciado) 
			{
				// cria o VO da filial
				FilialVO filial = new FilialVO();
				// Same capacity figures as the earlier check. The booking is saved straight into
				// the slot only when there is room and the request is not for a different time.
				filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
				// cria o VO da sala de atendimento
				SalaAtendimentoVO sala = (SalaAtendimentoVO) getSalaAtendimento().toVO();
				// cria o VO do usuário
				UsuarioVO usuario = new UsuarioVO();
				usuario.setFilial(filial);
				usuario.setCodigo(Variaveis.login);
				// cria o agendamento
				AgendamentoBean agendamento = new AgendamentoBean();
				agendamento.setDataHora(new Date());
				agendamento.setDataHoraAgendamento(dataHoraSelecionada);
				agendamento.setFilial(filial);
				agendamento.setRequisicao(requisicao);
				agendamento.setSalaAtendimento(sala);
				// A new booking starts open ("A"), is not a block, and is marked horarioAberto
				// only for different-time bookings.
				agendamento.setSituacao("A");
				agendamento.setUsuario(usuario);
				agendamento.setBloqueado(false);
				agendamento.setHorarioAberto(isDiferenciado);
				// realiza o agendamento
				try {
					// salvaAgendamentoExameRequisicao ends its own unit with Conexao.arquivaSQL.
					// On failure this undoes and shows the error, then still refreshes the
					// agendas.
					salvaAgendamentoExameRequisicao(agendamentoExameRequisicao, requisicaoService, requisicao, filial, agendamento);
				}
				catch (Exception e) {
					try{
						Conexao.anulaSQL();
					}
					catch (Exception ex) {}
					ErrorLogger.mostraMensagem(getTopLevelAncestor(), 
							"Não foi possível salvar agendamento.\n" + 
							e.getMessage(), 
							e.getStackTrace());
				}
				
				// Works out which visible day got the booking by comparing day, month and year
				// with the left date. The right side is matched as left day + 1 in the same month,
				// so left day 31 with a booking on the 1st of the next month matches neither and
				// the last branch refreshes both panels without selecting.
				GregorianCalendar cal = new GregorianCalendar();
				cal.setTime(dataHoraSelecionada);
				int diaAgen = cal.get(Calendar.DAY_OF_MONTH);
				int mesAgen = cal.get(Calendar.MONTH);
				int anoAgen = cal.get(Calendar.YEAR);

				cal.setTime(labelDataEsquerda.getData());
				int diaAux = cal.get(Calendar.DAY_OF_MONTH);
				int mesAux = cal.get(Calendar.MONTH);
				int anoAux = cal.get(Calendar.YEAR);
				
				boolean direita = false;
				boolean esquerda = false;
				if ((diaAgen == diaAux) && (mesAgen == mesAux) && (anoAgen == anoAux)) {
					esquerda = true;
					// atualiza os agendamentos
					agendaEsquerda.atualizaAgendamentos();
					// Selects the first booking on that day whose requisition code matches, which
					// also sets RepresentacaoAgendamento.agendamentoSelecionado.
					for (int i = 0; i < agendaEsquerda.getAgendamentos().size(); i++) {
						RepresentacaoAgendamento aux = agendaEsquerda.getAgendamentos().get(i);
						if (aux.getAgendamento() != null &&
							aux.getAgendamento().getRequisicao() != null &&
							aux.getAgendamento().getRequisicao().getCodigo().intValue() == requisicao.getCodigo().intValue()) {
							aux.selecionar();
							break;
						}
					}
				}
				else if ((diaAgen == (diaAux + 1)) && (mesAgen == mesAux) && (anoAgen == anoAux)) {
					direita = true;
					// atualiza os agendamentos
					agendaDireita.atualizaAgendamentos();
					for (int i = 0; i < agendaDireita.getAgendamentos().size(); i++) {
						RepresentacaoAgendamento aux = agendaDireita.getAgendamentos().get(i);
						if (aux.getAgendamento() != null &&
							aux.getAgendamento().getRequisicao() != null &&
							aux.getAgendamento().getRequisicao().getCodigo().intValue() == requisicao.getCodigo().intValue()) {
							aux.selecionar();
							break;
						}
					}
				}
				else {
					// atualiza os agendamentos
					agendaDireita.atualizaAgendamentos();
					// The booking is on neither visible day, so both panels only reload.
					agendaEsquerda.atualizaAgendamentos();
				}
				
				// rola a agenda até o agendamento selecionado
				if (RepresentacaoAgendamento.agendamentoSelecionado != null) {
    				// Scrolls only the side where the booking was selected.
    				if (direita) {
    					agendaDireita.scrollRectToVisible(RepresentacaoAgendamento.agendamentoSelecionado.getBounds());
    				}
    				else if (esquerda) {
    					agendaEsquerda.scrollRectToVisible(RepresentacaoAgendamento.agendamentoSelecionado.getBounds());
    				}
				}
			}
			else {
				// apresenta a tela para solicitar data/hora do agendamento
				SolicitarDataHoraAgendamento dataHora = 
					new SolicitarDataHoraAgendamento((SalaAtendimentoBean) comboSalas.
							getSelectedItem(), isDiferenciado, true, dataHoraSelecionada, false);
				// ativa o bloqueio de horário enquanto a tela estiver aberta
				Horario.bloqueioHorario = true;
				// torna a tela visível
				dataHora.setVisible(true);
				// desativa o bloqueio de horário
				Horario.bloqueioHorario = false;
				// The dialog's setVisible blocks until it closes, which the isOk check right after
				// depends on. Horario.bloqueioHorario stays true while it is open.
				if (dataHora.isOk()) {
					// cria o VO da filial
					FilialVO filial = new FilialVO();
					filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
					// cria o VO da sala de atendimento
					SalaAtendimentoVO sala = (SalaAtendimentoVO) dataHora.getSalaAtendimento().toVO();
					// cria o VO do usuário
					UsuarioVO usuario = new UsuarioVO();
					usuario.setFilial(filial);
					usuario.setCodigo(Variaveis.login);
					// cria o agendamento
					AgendamentoBean agendamento = new AgendamentoBean();
					agendamento.setDataHora(new Date());
					// The booking uses the room, time and observation chosen in the dialog rather
					// than the clicked slot.
					agendamento.setDataHoraAgendamento(dataHora.getDataHora());
					agendamento.setFilial(filial);
					agendamento.setObservacao(dataHora.getObservacao());
					agendamento.setRequisicao(requisicao);
					agendamento.setSalaAtendimento(sala);
					agendamento.setSituacao("A");
					agendamento.setUsuario(usuario);
					agendamento.setBloqueado(false);
					agendamento.setHorarioAberto(isDiferenciado);
					// realiza o agendamento
					try {
						salvaAgendamentoExameRequisicao(agendamentoExameRequisicao, requisicaoService, requisicao, filial, agendamento);
					}
					catch (Exception e) {
						try{
							Conexao.anulaSQL();
						}
						catch (Exception ex) {}
						ErrorLogger.mostraMensagem(getTopLevelAncestor(), 
								"Não foi possível salvar agendamento.\n" + 
								e.getMessage(), 
								e.getStackTrace());
					}
					
					GregorianCalendar cal = new GregorianCalendar();
					cal.setTime(dataHora.getDataHora());
					int diaAgen = cal.get(Calendar.DAY_OF_MONTH);
					int mesAgen = cal.get(Calendar.MONTH);
					int anoAgen = cal.get(Calendar.YEAR);

					cal.setTime(labelDataEsquerda.getData());
					int diaAux = cal.get(Calendar.DAY_OF_MONTH);
					int mesAux = cal.get(Calendar.MONTH);
					int anoAux = cal.get(Calendar.YEAR);
					
					boolean direita = false;
					boolean esquerda = false;
					if ((diaAgen == diaAux) && (mesAgen == mesAux) && (anoAgen == anoAux)) {
						esquerda = true;
						// atualiza os agendamentos
						agendaEsquerda.atualizaAgendamentos();
						for (int i = 0; i < agendaEsquerda.getAgendamentos().size(); i++) {
							RepresentacaoAgendamento aux = agendaEsquerda.getAgendamentos().get(i);
							if (aux.getAgendamento() != null &&
								aux.getAgendamento().getRequisicao() != null &&
								aux.getAgendamento().getRequisicao().getCodigo().intValue() == requisicao.getCodigo().intValue()) {
								aux.selecionar();
								break;
							}
						}
					}
					else if ((diaAgen == (diaAux + 1)) && (mesAgen == mesAux) && (anoAgen == anoAux)) {
						direita = true;
						// atualiza os agendamentos
						agendaDireita.atualizaAgendamentos();
						for (int i = 0; i < agendaDireita.getAgendamentos().size(); i++) {
							RepresentacaoAgendamento aux = agendaDireita.getAgendamentos().get(i);
							if (aux.getAgendamento() != null &&
								aux.getAgendamento().getRequisicao() != null &&
								aux.getAgendamento().getRequisicao().getCodigo().intValue() == requisicao.getCodigo().intValue()) {
								aux.selecionar();
								break;
							}
						}
					}
					else {
						// atualiza os agendamentos
						agendaDireita.atualizaAgendamentos();
						agendaEsquerda.atualizaAgendamentos();
					}
					
					// rola a agenda até o agendamento selecionado
					if (RepresentacaoAgendamento.agendamentoSelecionado != null) {
        				if (direita) {
        					agendaDireita.scrollRectToVisible(RepresentacaoAgendamento.agendamentoSelecionado.getBounds());
        				}
        				else if (esquerda) {
        					agendaEsquerda.scrollRectToVisible(RepresentacaoAgendamento.agendamentoSelecionado.getBounds());
        				}
					}
				}
				else {
					// usuário não fez agendamento
					try {
						// The cancelling unlink is used only when the static answer is YES and
						// isAgendamento finds req_excluida = 't'. Otherwise the plain unlink runs.
						// Errors in either are undone without a message.
						if((getConfirmaCancelamento() == JOptionPane.YES_OPTION)
							&& isAgendamento(requisicao.getFilial().getCodigo().toString(), 
								requisicao.getCodigo().toString())) {
							new RequisicaoService().desvincularRequisicaoAgendamentoCancelar(requisicao.getFilial().getCodigo().toString(), 
									requisicao.getCodigo().toString());
						}
						else {
							new RequisicaoService().desvincularRequisicaoAgendamento(requisicao.getFilial().getCodigo().toString(), 
									requisicao.getCodigo().toString());
						}
						Conexao.arquivaSQL();
						
					} catch(Exception ex) {
						try{
							Conexao.anulaSQL();
						}
						catch (Exception ex1) {}
					}
				}
			}
		
			// libera o horário bloqueado
			Cliente.getInstancia().liberaHorario(salaBean.getCodigo(), dataHoraSelecionada);
			
			// envia as notificações do agendamento
			try {
				// Reached by every path that had a requisition, including a cancelled dialog or a
				// failed save. Notification errors are shown and do not stop the method.
				enviarNotificacoes( requisicao);
			}
			catch (Exception e) {
				ErrorLogger.mostraMensagem(getTopLevelAncestor(), 
						"Não foi possível enviar agendamento.\n" + 
						e.getMessage(), 
						e.getStackTrace());
			}
		
		}
		
		// restaura o glass pane com a mensagem
		if (glassPaneMensagem != null) {
			// Puts back the glass pane saved at the start, in case a dialog replaced it.
			getRootPane().setGlassPane(glassPaneMensagem);
		}
		
		// habilita a atualização das agendas
		setPodeAtualizarAgendas(true);
		podeFechar = true;
		
		// no agendamento a partir de uma requisição, a tela é fechada ao final
		if(isRequisicao)
		{
			// Requisition mode always ends here: the message, then fechar, which also disposes the
			// owning AbrirAgendamento window.
			Funcoes.mensagem(this, "O agendamento foi realizado com sucesso", Funcoes.MENSAGEM_INFORMACAO);
			fechar();
		}
    }

	
	/**
	 * Reads the branch's four send flags and, for each one enabled, creates a send-log entry of
	 * type AGENDAMENTO for this requisition through SMSUtil, EmailUtil, PushUtil and WhatsAppUtil.
	 * Any error propagates to the caller.
	 */
	private void enviarNotificacoes(RequisicaoVO requisicao) throws Exception
	{
		Statement statement = Conexao.getStatement();
		Statement statement2 = Conexao.getStatement();
		
		StringBuilder buf = new StringBuilder();
		buf.append("select fil_enviaremail, fil_enviarsms, fil_enviarpushapp, fil_enviarwhatsapp ");
		buf.append(" from filiais_postocoleta a ");
		buf.append(" where a.fil_codigo = ");
		buf.append(this.getCodigoFilial());
		ResultSet rsEmailSms = Conexao.executeQuery(statement, buf.toString());
		
		// All four channels default to on when the branch has no row in filiais_postocoleta.
		boolean enviarEmail = true;
		boolean enviarSms = true;
		boolean enviarPush = true;
		boolean enviarWhatsapp = true;
		
		if (rsEmailSms.next())
		{
			enviarEmail = rsEmailSms.getBoolean("fil_enviaremail");
			enviarSms = rsEmailSms.getBoolean("fil_enviarsms");
			enviarPush = rsEmailSms.getBoolean("fil_enviarpushapp");
			enviarWhatsapp = rsEmailSms.getBoolean("fil_enviarwhatsapp");
		}
		
		if (enviarSms)
		{
			SMSUtil.criaLogSmsComDadosRequisicao(this.getCodigoFilial(), requisicao.getCodigo().toString(), ExportaSMS.TipoSMS.AGENDAMENTO,
					statement, statement2, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), 
					ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.isOcultarApenasFaturamento(), false, 
					ParametrosGerais.getConferencia());
		}
		
		if (enviarEmail)
		{
			EmailUtil.criaLogEmail(this.getCodigoFilial(), requisicao.getCodigo().toString(),
					null, EmailUtil.TipoEmail.AGENDAMENTO, statement, ParametrosGerais.getTipoIntegracao(),
					ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(),
					Variaveis.codigoBaseWeb, Variaveis.login, Variaveis.tipoFilialPadrao);
		}
		
		if (enviarPush)
		{
			PushUtil.criaLogPushComDadosRequisicao(this.getCodigoFilial(), requisicao.getCodigo().toString(), TipoPush.AGENDAMENTO, statement, statement2,
					ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(),
					ParametrosGerais.getConferencia());
		}
		
		if (enviarWhatsapp)
		{
			WhatsAppUtil.criaLogWhatsappComDadosRequisicao(this.getCodigoFilial(), requisicao.getCodigo().toString(), TipoWhatsapp.AGENDAMENTO, statement, statement2,
					ParametrosGerais.getConferencia(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(),
					ParametrosGerais.getTipoIntegracao(), DBUtil.buscaBaseWeb(statement, this.getCodigoFilial()));
		}
		
		// Both statements are closed only when every step above succeeded.
		Conexao.fecharStatement(statement, statement2);
	}

	
	/**
	 * Saves one booking and its exam links, then updates the linked requisitions, inside one unit
	 * ended by Conexao.arquivaSQL. Exceptions go to the caller, which undoes. requisicao.getExames
	 * must be non-null, and getExamesMultiguia too when there are multiguia codes.
	 */
	private void salvaAgendamentoExameRequisicao(ArrayList<AgendamentoExameRequisicaoBean> agendamentoExameRequisicao, RequisicaoService requisicaoService, RequisicaoVO requisicao, FilialVO filial, AgendamentoBean agendamento) throws Exception,
			SQLException {
		Integer[] mult = requisicao.getRequisicoesMultiguia();
		// Mode 0 on a new booking. Every exam link below uses agendamento.getCodigo(), read after
		// this call.
		new	AgendamentoService().gravaAutoCopiaSemCommit(agendamento, 0,Variaveis.filialPadrao, null);
		for (int i=0; i< requisicao.getExames().size();i++)
		{
			ExameRequisicaoVO exameRequisicaoVO = requisicao.getExames().get(i);
			AgendamentoExameRequisicaoBean agendamentoExameRequisicaoBean = new AgendamentoExameRequisicaoBean();
			agendamentoExameRequisicaoBean.setFilial(filial);
			agendamentoExameRequisicaoBean.setCodigo(agendamento.getCodigo());
			agendamentoExameRequisicaoBean.setRequisicao(requisicao.getCodigo());
			// One link per main exam. The link carries the booking code, the main requisition
			// code, and the exam and material codes.
			agendamentoExameRequisicaoBean.setExame(exameRequisicaoVO.getExame().getCodigo());
			agendamentoExameRequisicaoBean.setMaterial(exameRequisicaoVO.getMaterial().getCodigo());

			agendamentoExameRequisicao.add(agendamentoExameRequisicaoBean);
			
			new AgendamentoService().insertAgendamentoExame(agendamentoExameRequisicaoBean,agendamento.getCodigo(),Variaveis.filialPadrao, null);
		}
		if (mult != null) { 
			for (int i=0; i< requisicao.getExamesMultiguia().size();i++)
			{
				ExameRequisicaoVO exameRequisicaoVO = requisicao.getExamesMultiguia().get(i);
				AgendamentoExameRequisicaoBean agendamentoExameRequisicaoBean = new AgendamentoExameRequisicaoBean();
				agendamentoExameRequisicaoBean.setFilial(filial);
				agendamentoExameRequisicaoBean.setCodigo(agendamento.getCodigo());
				// Multiguia exams keep the requisition they belong to, not the main one.
				agendamentoExameRequisicaoBean.setRequisicao(exameRequisicaoVO.getRequisicao());
				agendamentoExameRequisicaoBean.setExame(exameRequisicaoVO.getExame().getCodigo());
				agendamentoExameRequisicaoBean.setMaterial(exameRequisicaoVO.getMaterial().getCodigo());
				agendamentoExameRequisicao.add(agendamentoExameRequisicaoBean);
				new AgendamentoService().insertAgendamentoExame(agendamentoExameRequisicaoBean,agendamento.getCodigo(),Variaveis.filialPadrao, null);
			}
		}
		agendamento.setAgendamentoExameRequisicaoBean(agendamentoExameRequisicao);
		// Exams without a result get situação "F", first for the main requisition.
		requisicaoService.atualizarSituacaoExamesSemResultadoSemCommit(agendamento, "F");
		// The service reads the requisition code from the booking, so the code is swapped for each
		// multiguia code and then restored. Main 100 with multiguias [101, 102] runs 101 and 102,
		// then puts 100 back.
		if (!Funcoes.objectIsNull(mult)) {
			int codigoRequisicaoAgendada = agendamento.getRequisicao().getCodigo();
			for (Integer codigoRequisicao : mult) {				
				agendamento.getRequisicao().setCodigo(codigoRequisicao);
				requisicaoService.atualizarSituacaoExamesSemResultadoSemCommit(agendamento, "F");
			}
			agendamento.getRequisicao().setCodigo(codigoRequisicaoAgendada);
		 }
		
		// Calls marcarOrigemRequisicaoAgendamentoSemCommit with false for the main requisition and
		// then for each multiguia code.
		requisicaoService.marcarOrigemRequisicaoAgendamentoSemCommit(requisicao.getFilial().getCodigo().toString(), requisicao.getCodigo().toString(), false);
		
		if (mult != null) {
			for (int i=0; i<mult.length; i++) {
				requisicaoService.marcarOrigemRequisicaoAgendamentoSemCommit(requisicao.getFilial().getCodigo().toString(), mult[i].toString(), false);
			}
		}
		
		Conexao.arquivaSQL();
	}

	
	private RequisicaoVO buscaRequisicao(GlassPaneMensagem glassPaneMensagem, Date dataHoraSelecionada, SalaAtendimentoBean salaBean, boolean isDiferenciado) {
		// Three choices: a new requisition (YES), an existing one (NO), or cancel. Closing the
		// dialog returns CLOSED_OPTION, which takes the cancel branch.
		int resp = JOptionPane.showOptionDialog(this,"Deseja criar uma nova requisição ou utilizar uma requisição já cadastrada?",
					"Requisição a ser agendada",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,
		ImagemUtils.carregaImagemEvtevex("dialog_question.gif"),new String[] { "Criar nova requisição", "Usar requisição existente","Cancelar" }, "Criar nova requisição");
		RequisicaoVO requisicao = null;
		if (resp == JOptionPane.YES_OPTION) { // Criar nova requisição
			// Opens the requisition editor on a new requisition for the chosen time and waits
			// until it closes.
			AbrirRequisicao janela = new AbrirRequisicao((Frame) getTopLevelAncestor(), glassPaneMensagem, true, "A", dataHoraSelecionada);
			janela.novaRequisicao();
			
			// A waiting number in use goes to the new requisition, and the editor's number button
			// is disabled.
			if (!Funcoes.textoVazio(senhaGerada)) {
				janela.requisicao.utilizarSenha(Variaveis.retornoAtendimentoPainelSenhas);
				janela.requisicao.desabilitaButtonSenha();
			}
				
			janela.setVisible(true);
			
			// No code from the editor means it was cancelled, so the slot lock is released here.
			if (janela.requisicao == null || janela.requisicao.getRetornoParaPesquisa() == null || Funcoes.textoVazio(janela.requisicao.getRetornoParaPesquisa())){ //requisicao cancelada
				Cliente.getInstancia().liberaHorario(salaBean.getCodigo(), dataHoraSelecionada);
				return null;
			}
			HashMap<String, Object> chave = new HashMap<String, Object>();
			chave.put("fil_codigo",Integer.parseInt(Variaveis.filialPadrao));
			
			chave.put("req_codigo", Integer.parseInt(janela.requisicao.getRetornoParaPesquisa()));
			
			// The waiting number is used up by the new requisition, so the label is hidden and
			// senhaGerada is cleared.
			removeSenha();
			senhaGerada = null;			
			try {
				// The session flag wraps only the load and is cleared in finally.
				Conexao.setSessaoConexao(true);
				requisicao = (RequisicaoVO)new RequisicaoService().getVO(chave);
			} catch (ThreadDaoException e2) {
				ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados da requisição.\n"
						+ e2.getMessage(), e2.getStackTrace());
				return null;
			} finally {
				Conexao.setSessaoConexao(false);
			}
		} else if (resp == JOptionPane.NO_OPTION) {
			
			// Existing requisition: search, then pick the exams to book.
			requisicao = (RequisicaoVO) new RequisicaoService().pesquisaRequisicoesAgendamentoVO(Laboratorio.getInstancia(), new RequisicaoVO(), "Pesquisando requisições", false);
			if (requisicao != null) {
				requisicao.setSenhaChamada(senhaGerada);
				JanelaSelecionaExameAgendamento dialog = JanelaSelecionaExameAgendamento.novaInstancia(Laboratorio.getInstancia(), requisicao);
				dialog.setVisible(true);
				if (dialog.getOK()) {
					exameSelecionado = dialog.getExameSelecionado();
					// Confirming with no exam picked ends the booking.
					if (exameSelecionado.size() == 0) {
						podeFechar = true;
						return null;
					}
				} else if (dialog.getCancelado()) {
					dialog.setVisible(false);
					podeFechar = true;
					return null;
				}
				try {
					// A positive result means the requisition already has a booking.
					int agendamentoVO = new AgendamentoService().pesquisaAgendamento(requisicao);
					
					if (agendamentoVO > 0) {
						// When the requisition is already scheduled, a no restarts novo()
						// instead of adding to it.
						int resultadoPergunta = Funcoes.mensagem(this, "Já existe agendamento para a requisição selecionada. Deseja adicionar?", Funcoes.MENSAGEM_PERGUNTA);
						if (resultadoPergunta == JOptionPane.NO_OPTION) {
							novo();
							return null;
						}
					}					
				} catch (Exception e) {
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível pesquisar agendamento", e.getStackTrace());
					return null;
				}
				
				List<Integer> requisicoesMultiguia = extrairRequisicoes(exameSelecionado);
				
				ArrayList<ExameRequisicaoVO> exameMultiGuia = new ArrayList<ExameRequisicaoVO>();
				ArrayList<ExameRequisicaoVO> exame = new ArrayList<ExameRequisicaoVO>();

				// Splits the picked exams by requisition. With parent 100 and exams from [100,
				// 101, 100, 102], two go to the main list and two to multiguia, and the multiguia
				// codes become [101, 102].
				Integer reqPai = requisicao.getCodigo();
				for (ExameRequisicaoVO exameSel : exameSelecionado) {
					if (exameSel.getRequisicao().equals(reqPai)) {
						exame.add(exameSel);
					} else {
						exameMultiGuia.add(exameSel);
					}					
				}

				requisicao.setExames(exame);
				requisicoesMultiguia = extrairRequisicoes(exameMultiGuia);
				requisicao.setRequisicoesMultiguia(listOfIntegerToArray(requisicoesMultiguia));
				requisicao.setExamesMultiguia(exameMultiGuia);

			} else {
				// Search cancelled. The lock is released and the null return ends the booking.
				Cliente.getInstancia().liberaHorario(salaBean.getCodigo(), dataHoraSelecionada);
			}
		} else {
			// Cancel re-enables Novo, releases the lock and returns null.
			buttonNovo.setEnabled(true);
			Cliente.getInstancia().liberaHorario(salaBean.getCodigo(), dataHoraSelecionada);
			return null;
		}
		return requisicao;
	}

	
	/**
	 * toArray fills the presized array and returns it.
	 */
	private Integer[] listOfIntegerToArray(List<Integer> lista) {
		Integer[] array = new Integer[lista.size()];
		return lista.toArray(array);
	}


	/**
	 * Distinct requisition codes in first-seen order. A null list gives an empty result.
	 */
	private List<Integer> extrairRequisicoes(ArrayList<ExameRequisicaoVO> listaExames) {
		ArrayList<Integer> requisicoes = new ArrayList<Integer>();
		if (!Funcoes.objectIsNull(listaExames)) {
			for (ExameRequisicaoVO exameReq : listaExames) {
				if (!requisicoes.contains(exameReq.getRequisicao())) {
					requisicoes.add(exameReq.getRequisicao());
				}
			}
		}
		return requisicoes;
	}

	
	/**
	 * True only when the requisition row exists and req_excluida reads "t" in any case. A missing
	 * row or an SQL error gives false.
	 */
	private boolean isAgendamento(String filial, String requisicao) {
		StringBuilder buf = new StringBuilder();
		Statement st = Conexao.getStatement();
		try {
			buf.append("select req_excluida from requisicao");
			buf.append(" where fil_codigo = ").append(Integer.parseInt(filial));
			buf.append(" and req_codigo = ").append(Integer.parseInt(requisicao));
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			if (rs.next() && rs.getString("req_excluida").equalsIgnoreCase("t")) {
				return true;
			} else {
				return false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	
	public SalaAtendimentoBean getSalaAtendimento() { 
		return (SalaAtendimentoBean)comboSalas.getSelectedItem();
	}

	
	/**
	 * Needs ACESSO_INCLUIR. Without the different-time permission, without a room, or for a
	 * counter room, it clicks the normal item, which books into the selected slot.
	 */
	@Override
	public void novo() {				
		if (Acesso.getAcesso(ACESSO_INCLUIR))
		{
			SalaAtendimentoBean sala = (SalaAtendimentoBean) comboSalas.getSelectedItem();
			
			if (!Acesso.getAcesso(ACESSO_INCLUIR_DIFERENCIADO) || sala == null || sala.getApresentarContador())
			{
				itemNovoNormal.doClick();
			}
			else
			{
				// Shows the popup above the button, 20 px per item. Two items put it 40 px above
				// the button's y.
				popNovo.show(panelBotoesDireita, buttonNovo.getX(), buttonNovo.getY() - popNovo.getComponentCount() * 20);
			}
		}
	}

	@Override
	public void excluir() {
		// A booking must be selected, and finalized ("F") bookings cannot be removed.
		if (RepresentacaoAgendamento.agendamentoSelecionado == null)
		{
			Funcoes.mensagem(this, "Nenhum agendamento foi selecionado para exclusão", Funcoes.MENSAGEM_AVISO);
			return;
		}

		if (RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().getSituacao().equals("F")) {
			Funcoes.mensagem(this, "O agendamento já foi finalizado e não pode ser excluído.", Funcoes.MENSAGEM_AVISO);
			return;
		}

		// Removal proceeds on any answer other than no.
		if (Funcoes.mensagem(this, "Deseja excluir o agendamento selecionado?", Funcoes.MENSAGEM_PERGUNTA) != JOptionPane.NO_OPTION) {
			
			try {
				RequisicaoService serviceRequisicao = new RequisicaoService();
				RequisicaoVO requisicao = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().getRequisicao();
				// The quota check runs before the other questions and uses the requisition's own
				// agreement.
				boolean isValidaCotaConvenio = validarCotaConvenio(requisicao.getFilial().getCodigo(), requisicao.getCodigo(), convenio);
				
				//se for a ultima requisicao agendada
				if (serviceRequisicao.getQuantidadeAgendamentos(requisicao.getFilial().getCodigo().toString(), requisicao.getCodigo().toString())==1 && requisicao != null && requisicao.getOrigemAgendamento()) {
					// With nothing paid and an answer other than yes, the requisition's exams are
					// marked excluded instead of being unlinked.
					if (!(requisicao.getTotalPago() > 0) && Funcoes.mensagem(this, "Deseja utilizar a requisição após a remoção do agendamento?", Funcoes.MENSAGEM_PERGUNTA) != JOptionPane.YES_OPTION) {
						// The requisition's exams are marked excluded and the requisition is not
						// unlinked.
						serviceRequisicao.marcarExamesRequisicaoExcluidos(requisicao.getFilial().getCodigo().toString(), requisicao.getCodigo().toString());
					} else {
						if (!isValidaCotaConvenio) {
							// When the quota would be exceeded, a yes cancels the link of the
							// main and all multiguia requisitions; any other answer returns before
							// the scheduling is cancelled.
							if (Funcoes.mensagem(this, "A exclusão da requisição excede o valor da cota do convênio. A requisição não pode ser reutilizada.\nDeseja continuar com a remoção?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
								// When the quota is exceeded and the user confirms, the main
								// requisition and each multiguia are unlinked with the cancelling
								// variant.
								new RequisicaoService().desvincularRequisicaoAgendamentoCancelar(requisicao.getFilial().getCodigo().toString(), requisicao.getCodigo().toString());
								
								//Desvincula as guias múltiplas
								if (requisicao.getRequisicoesMultiguia() != null) {
									for (int i = 0; i < requisicao.getRequisicoesMultiguia().length; i++) {
										Integer reqCodigo = requisicao.getRequisicoesMultiguia()[i];
										new RequisicaoService().desvincularRequisicaoAgendamentoCancelar(requisicao.getFilial().getCodigo().toString(), reqCodigo.toString());
									}
								}
							} else {
								return;
							}
						}
						if (isValidaCotaConvenio) {
							// Paid requisitions get a notice, then the plain unlink.
							if (requisicao.getTotalPago() > 0) {
								Funcoes.mensagem(this, "A requisição possui valor pago em caixa e estará disponível após a remoção do agendamento.", Funcoes.MENSAGEM_INFORMACAO);
							}
							serviceRequisicao.desvincularRequisicaoAgendamento(requisicao.getFilial().getCodigo().toString(), requisicao.getCodigo().toString());
						}
					}
				}
				
				UsuarioVO usuario = new UsuarioVO();
				usuario.setCodigo(Variaveis.login);
				// The booking itself is cancelled in every path that got this far, with the
				// current user and time, and the unit ends with arquivaSQL.
				new AgendamentoService().cancelarAgendamento(RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento(), Variaveis.filialPadrao, usuario, new Date());
				Conexao.arquivaSQL();
			} catch (Exception e) {
				try {
					Conexao.anulaSQL();
				} catch (Exception e1) { }
				ErrorLogger.mostraMensagem(this, "Não foi possível excluir agendamento.\n" + e.getMessage(), e.getStackTrace());
			} 
		} else {
			return;
		}
		
		// Reloads the panel that holds the booking. This also runs after a failed removal.
		RepresentacaoAgendamento.agendamentoSelecionado.getHorario().getPanelAgendamento().atualizaAgendamentos();
	}


  /**
   * Decides whether the requisition still fits its agreement's quota. Policy "C" counts
   * requisitions against valorCota; policy "T" compares exam value against valorCredito. Over the
   * limit, only bloqueio "P" returns false. A non-positive limit returns false, and any other
   * policy returns true.
   */
  private boolean validarCotaConvenio(Integer filial, Integer codigoRequisicao, DadosConvenios convenio) {

      RoundingMode ROUND = RoundingMode.HALF_UP;
      int CASAS = 2;

      BigDecimal valorRequisicao = BigDecimal.ZERO;

      //Buscando o convenio da requisicao para validar a cota de atendimento
      StringBuilder buf = new StringBuilder();
      // Reads the requisition's agreement code and exam value. The agreement data loaded from it
      // replaces the convenio argument.
      buf.append(" select con_codigo, req_vlrexames ");
      buf.append("   from requisicao ");
      buf.append("  where req_codigo = ").append(codigoRequisicao);
      buf.append("    and fil_codigo = ").append(filial);
      try {
          ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
          if (rs.next()) {
              int codigoConvenio = rs.getInt("con_codigo");
              valorRequisicao = rs.getBigDecimal("req_vlrexames");
              convenio = ConvenioUtil.getDadosConvenios(getCodigoFilial(), codigoConvenio);
          }
      } catch (SQLException sqle) {
          ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                  "Não foi possível buscar as informações do convênio.\n" + sqle.getMessage(), sqle.getStackTrace());
      }

      if (convenio.getTipoPolitica().equalsIgnoreCase("C")) {

          Integer valorCota = convenio.getValorCota();
          // A null or non-positive count quota counts as not fitting.
          if ((valorCota == null) || (valorCota <= 0)) {
              return false;
          } else {
              boolean isConsiderarAgendamentoCota = false;
              buf.setLength(0);
              buf.append(" select con_usaragendamentopolitica ");
              buf.append("   from convenios ");
              buf.append("  where con_codigo = ").append(convenio.getCodigo());
              buf.append("    and fil_codigo = ").append(filial);

              try {
                  ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
                  if (rs.next()) {
                      // When con_usaragendamentopolitica is on, the count queries add a left join
                      // on uncancelled bookings.
                      isConsiderarAgendamentoCota = rs.getBoolean("con_usaragendamentopolitica");
                  }
              } catch (SQLException sqle) {
                  ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                          "Não foi possível buscar as informações do convênio.\n" + sqle.getMessage(), sqle.getStackTrace());
              }

              if (convenio.getZerarPolitica().equalsIgnoreCase("M")) {
                  buf.setLength(0);
                  buf.append(" select COUNT(1) as qtde ");
                  buf.append("   from requisicao r");
                  if (isConsiderarAgendamentoCota) {
                      buf.append(" left join agendamento a on r.fil_codigo = a.fil_codigo and r.req_codigo = a.req_codigo and a.agd_datahoracancelamento IS NULL ");
                  }
                  buf.append("  where r.con_codigo = ").append(convenio.getCodigo());
                  buf.append("    and r.fil_codigo = ").append(filial);
                  // Monthly reset ("M") counts non-excluded requisitions of the agreement whose
                  // req_data falls in the current month. The month start is built as "yyyy-MM"
                  // plus "-01".
                  buf.append("    and date_trunc('month', req_data) = cast('").append(Funcoes.formataData("yyyy-MM", new Date())).append("-01' as timestamp) ");
                  buf.append("    and not r.req_excluida");

                  try {
                      ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());

                      if (rs.next()) {
                          int qtde = rs.getInt("qtde");
                          qtde++;//considerando a requisição atual
                          // The count includes the current requisition. For the monthly count,
                          // quota 10 with 9 existing gives 10, which is not under 10, so it is
                          // over.
                          if (qtde < valorCota) {
                              return true;
                          } else {
                              //somente o bloqueio de politica P impede a requisicao
                              if (convenio.getBloqueioPolitica().equalsIgnoreCase("P")) {
                                  return false;
                              } else {
                                  return true;
                              }
                          }
                      }
                  } catch (SQLException sqle) {
                      return false;
                  }

              } else {
                  buf.setLength(0);
                  // Any other reset counts from the latest uncancelled invoice date of the
                  // agreement.
                  buf.append(" select MAX(fat_datahora) as data ");
                  buf.append("   from fatura ");
                  buf.append("  where con_codigo = ").append(convenio.getCodigo());
                  buf.append("    and fil_codigo = ").append(filial);
                  buf.append("    and fat_datacancelamento IS NULL ");

                  try {
                      ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());

                      if (rs.next()) {
                          java.util.Date dataFatura = rs.getDate("data");
                          buf.setLength(0);
                          buf.append(" select COUNT(1) as qtde ");
                          buf.append("   from requisicao a ");
                          buf.append("   left join faturarequisicao b on a.fil_codigo = b.fil_kodigo and a.req_codigo = b.req_codigo ");
                          buf.append("   left join fatura c on b.fil_codigo = c.fil_codigo and b.fat_codigo = c.fat_codigo ");

                          if (isConsiderarAgendamentoCota) {
                              buf.append(" left join agendamento agend on a.fil_codigo = agend.fil_codigo and a.req_codigo = agend.req_codigo and agend.agd_datahoracancelamento IS NULL ");
                          }
                          buf.append("  where a.con_codigo = ").append(convenio.getCodigo());
                          buf.append("    and a.fil_codigo = ").append(filial);
                          buf.append("    and not a.req_excluida ");
                          buf.append("    and c.fat_datacancelamento is null ");
                          buf.append("    and b.req_codigo is null ");

                          // Without any invoice there is no date filter, so all matching
                          // requisitions count.
                          if (dataFatura != null) {
                              buf.append("    and a.req_dtfatura >= '").append(Funcoes.formataData("yyyy-MM-dd", dataFatura)).append("' ");
                          }

                          rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
                          if (rs.next()) {
                              int qtde = rs.getInt("qtde");
                              qtde++;//considerando a requisição atual
                              // This branch allows equality. Quota 10 with 9 existing gives 10 <=
                              // 10, so it fits.
                              if (qtde <= valorCota) {
                                  return true;
                              } else {
                                  //somente o bloqueio de politica P impede a requisicao
                                  if (convenio.getBloqueioPolitica().equalsIgnoreCase("P")) {
                                      return false;
                                  } else {
                                      return true;
                                  }
                              }
                          }
                      }
                  } catch (SQLException sqle) {
                      return false;
                  }

              }

          }
      }

      if (convenio.getTipoPolitica().equalsIgnoreCase("T")) {
          Double valorCredito = convenio.getValorCredito();
          // A null or non-positive credit counts as not fitting.
          if ((valorCredito == null) || (valorCredito <= 0)) {
              return false;
          } else {
              boolean isConsiderarAgendamentoCota = false;
              buf.setLength(0);
              buf.append(" select con_usaragendamentopolitica ");
              buf.append("   from convenios ");
              buf.append("  where con_codigo = ").append(convenio.getCodigo());
              buf.append("    and fil_codigo = ").append(filial);

              try {
                  ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
                  if (rs.next()) {
                      isConsiderarAgendamentoCota = rs.getBoolean("con_usaragendamentopolitica");
                  }
              } catch (SQLException sqle) {
                  ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                          "Não foi possível buscar as informações do convênio.\n" + sqle.getMessage(), sqle.getStackTrace());
              }

              java.util.Date dataFatura = null;
              // Reset "F" limits the sum to items from the last uncancelled invoice onward and
              // skips invoiced exam items.
              if (convenio.getZerarPolitica().equalsIgnoreCase("F")) {
                  buf.setLength(0);
                  buf.append(" select MAX(fat_datahora) as data ");
                  buf.append("   from fatura ");
                  buf.append("  where con_codigo = ").append(convenio.getCodigo());
                  buf.append("    and fil_codigo = ").append(filial);
                  buf.append("    and fat_datacancelamento IS NULL ");

                  try {
                      ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
                      if (rs.next()) {
                          dataFatura = rs.getDate("data");
                      }
                  } catch (SQLException sqle) {
                      return false;
                  }
              }

              buf.setLength(0);
              // Sums each exam item's price through the database function
              // calculaprecototalexamerequisicao, using the branch parameters for decimal places,
              // rounding and method pricing.
              buf.append(" select SUM(calculaprecototalexamerequisicao(req.fil_codigo, req.con_codigo, req.req_codigo, exr.exa_codigo, exr.mco_codigo, false, true, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ").append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ").append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", exr.met_codigo").append(")) as valor ");
              buf.append("   from requisicao req ");
              buf.append("   join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
              buf.append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
              if (isConsiderarAgendamentoCota) {
                  buf.append(" left join agendamento a on req.fil_codigo = a.fil_codigo and req.req_codigo = a.req_codigo and a.agd_datahoracancelamento IS NULL");
              }
              buf.append("  where req.con_codigo = ").append(convenio.getCodigo());
              buf.append("    and req.fil_codigo = ").append(filial);
              buf.append("    and not req.req_excluida");
              buf.append("    and not exr.exr_excluido ");
              if (convenio.getZerarPolitica().equalsIgnoreCase("F")) {
                  buf.append("    and exr.exr_datafatura is null ");
              }
              // Reset "M" limits the sum to the current month. Otherwise the invoice date limits
              // it when one exists.
              if (convenio.getZerarPolitica().equalsIgnoreCase("M")) {
                  buf.append("    and date_trunc('month', req.req_data) = cast('").append(Funcoes.formataData("yyyy-MM", new Date())).append("-01' as timestamp) ");
              } else if (dataFatura != null) {
                  buf.append("    and req.req_dtfatura >= '").append(Funcoes.formataData("yyyy-MM-dd", dataFatura)).append("' ");
              }

              try {
                  ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
                  BigDecimal aux = BigDecimal.ZERO;
                  if (rs.next()) {
                      // A null sum counts as zero.
                      aux = rs.getBigDecimal("valor") == null ? BigDecimal.ZERO : rs.getBigDecimal("valor");
                  }
                  
                  Double requisicaoValor = Double.parseDouble(aux.add(valorRequisicao).setScale(CASAS, ROUND).toString());
                  // Available credit is credit minus the sum rounded to 2 places HALF_UP. Credit
                  // 1000, sum 900 and requisition value 150 gives 100 < 150, so it is over.
                  Double valorDisponivel = (convenio.getValorCredito() - Double.parseDouble(aux.setScale(CASAS, ROUND).toString()));
                  if (valorDisponivel < valorRequisicao.doubleValue()) {
                      //somente o bloqueio de politica P impede a requisicao
                      if (convenio.getBloqueioPolitica().equalsIgnoreCase("P")) {
                          return false;
                      } else {
                          return true;
                      }
                  } else {
                      return true;
                  }
              } catch (SQLException sqle) {
                  return false;
              }
          }
      }
      // Agreements whose policy is neither "C" nor "T" always fit.
      return true;

  }


  /**
   * Remarca a data e horario do agendamento atual
   */
  public void remarcar() {

    // With the different-time permission the user picks from the popup. Otherwise the normal
    // reschedule runs directly.
    if (Acesso.getAcesso(ACESSO_INCLUIR_DIFERENCIADO)) {
      popRemarcar.show(panelBotoesDireita, buttonRemarcar.getX(),
        buttonRemarcar.getY() - popRemarcar.getComponentCount() * 20);
    } else {
      itemRemarcarNormal.doClick();
    }

  }


  /**
   * Efetua a Remarcação da data e horário do agendamento atual
   * 
   * @param isHorarioDiferenciado -
   *          <code>true</code> para remarcar em horário diferenciado
   */
  public void remarcar(boolean isHorarioDiferenciado) {

    // Needs a selected representation with a booking, and the booking must not be finalized.
    if ((RepresentacaoAgendamento.agendamentoSelecionado == null)
      || ((RepresentacaoAgendamento.agendamentoSelecionado != null) && (RepresentacaoAgendamento.agendamentoSelecionado
        .getAgendamento() == null))) {
      Funcoes.mensagem(this, "Nenhum agendamento foi selecionado para edição", Funcoes.MENSAGEM_AVISO);
      return;
    }

    AgendamentoBean agendamento = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento();

    if (agendamento.getSituacao().equals("F")) {
      Funcoes.mensagem(this, "O agendamento já foi finalizado e não pode ser alterado.", Funcoes.MENSAGEM_AVISO);
      return;
    }

    // A atualização das agendas fica suspensa enquanto o diálogo está aberto e a gravação roda;
    // volta em toda saída: cancelamento, falha na gravação ou depois da atualização final.
    setPodeAtualizarAgendas(false);
    // The dialog opens on the current booking's date and time and on the room in the combo.
    SolicitarDataHoraAgendamento dataHora = new SolicitarDataHoraAgendamento((SalaAtendimentoBean) comboSalas
      .getSelectedItem(), isHorarioDiferenciado, true,
      RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().getDataHoraAgendamento(), false);

    // ultima observação preenchida
    if (RepresentacaoAgendamento.agendamentoSelecionado != null) {
      // The previous observation is offered again in the dialog.
      if (RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().getObservacao() != null) {
        dataHora.setObservacao(RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().getObservacao());
      }
    }

    Horario.bloqueioHorario = true;
    dataHora.setVisible(true);
    Horario.bloqueioHorario = false;

    if (dataHora.isOk()) {
      SalaAtendimentoVO sala = (SalaAtendimentoVO) dataHora.getSalaAtendimento().toVO();
      // The old date and time go to remarcarAgendamento along with the updated bean.
      Date dataHoraAnterior = agendamento.getDataHoraAgendamento();

      agendamento.setSalaAtendimento(sala);
      agendamento.setDataHoraAgendamento(dataHora.getDataHora());
      agendamento.setObservacao(dataHora.getObservacao());

      try {
        new AgendamentoService().remarcarAgendamento(agendamento, Variaveis.filialPadrao, dataHoraAnterior, isHorarioDiferenciado);
        Conexao.arquivaSQL();
      } catch (Exception e) {
        try {
          Conexao.anulaSQL();
        } catch (Exception e1) {

        }
        ErrorLogger
          .mostraMensagem(Laboratorio.getInstancia(), "Não foi possível atualizar agendamento.\n" + e.getMessage(), e
            .getStackTrace());
        setPodeAtualizarAgendas(true);
        return;
      }

      SalaAtendimentoBean salaAux = (SalaAtendimentoBean) comboSalas.getSelectedItem();
      // A booking moved to another room no longer appears in these agendas, so the selection and
      // detail fields are cleared.
      if (salaAux.getCodigo().intValue() != sala.getCodigo().intValue()) {
        RepresentacaoAgendamento.agendamentoSelecionado = null;
        limparSelecionado();
      }

      atualizarDadosAgendas();
    }

    setPodeAtualizarAgendas(true);

  }


  /**
   * Fecha a janela atual
   */
  @Override
  public void fechar() {

    // Does nothing while a booking is in progress. Otherwise it stops both agenda threads, clears
    // the shared selection and slot, and hides the screen.
    if (podeFechar) {
      agendaDireita.pararThread();
      agendaEsquerda.pararThread();
      RepresentacaoAgendamento.agendamentoSelecionado = null;
      Horario.horarioSelecionado = null;
      setVisible(false);
      if(isRequisicao && janela != null){
    	  janela.dispose();
      }
    }

  }


  /**
   * Static accessors let other classes check this screen's permission codes without an instance.
   */
  public static long getModuloAcesso() {
    return ACESSO_ACESSAR;
  }


  /**
   * Modo de acesso para identificar se o usuário pode incluir agendamentos
   * 
   * @return {@link #ACESSO_INCLUIR}
   */
  public static long getModuloIncluir() {
    return ACESSO_INCLUIR;
  }


  /**
   * Modo de acesso para identificar se o usuário pode saltear as regras de
   * validação: choque de horário, multiplos horário, horário bloqueado, data
   * anterior a atual
   * 
   * @return {@link #ACESSO_INCLUIR_DIFERENCIADO}
   */
  public static long getModuloIncluirDiferenciado() {
    return ACESSO_INCLUIR_DIFERENCIADO;
  }


  /**
   * Modo de acesso para identificar se o usuário pode remarcar o agendamento
   * 
   * @return {@link #ACESSO_REMARCAR}
   */
  public static long getModuloRemarcar() {
    return ACESSO_REMARCAR;
  }


  /**
   * Modo de acesso para identificar se o usuário pode efetuar a coleta
   * 
   * @return {@link #ACESSO_EM_COLETA}
   */
  public static long getModuloEmColeta() {
    return ACESSO_EM_COLETA;
  }


  /**
   * Modo de acesso para identificar se o usuário pode finalizar o evento
   * 
   * @return {@link #ACESSO_FINALIZAR}
   */
  public static long getModuloFinalizar() {
    return ACESSO_FINALIZAR;
  }


  /**
   * Modo de acesso para identificar se o usuário pode excluir o agendamento
   * 
   * @return {@link #ACESSO_EXCLUIR}
   */
  public static long getModuloExcluir() {
    return ACESSO_EXCLUIR;
  }


  /**
   * Modo de acesso para identificar se o usuário pode bloquear/desbloquear
   * horarios
   * 
   * @return {@link #ACESSO_BLOQUEAR}
   */
  public static long getModuloBloquear() {
    return ACESSO_BLOQUEAR;
  }


  /**
   * Modo de acesso para identificar se o usuário pode imprimir comprovante de
   * atendimento
   * 
   * @return {@link #ACESSO_IMPRIMIR_COMPROVANTE}
   */
  public static long getModuloImprimirComprovante() {
    return ACESSO_IMPRIMIR_COMPROVANTE;
  }


  public static long getModuloImprimirAnexoFaturamento() {
    return ACESSO_IMPRIMIR_ANEXO;
  }


  public static long getModuloImprimirGuia() {
    return ACESSO_IMPRIMIR_GUIA;
  }


  public static long getModuloImprimirAnexoCobranca() {
    return ACESSO_IMPRIMIR_ANEXO_COBRANCA;
  }


  /**
   * Modo de acesso para identificar se o usuário pode imprimir recibo de
   * atendimento
   * 
   * @return {@link #ACESSO_IMPRIMIR_RECIBO}
   */
  public static long getModuloImprimirRecibo() {
    return ACESSO_IMPRIMIR_RECIBO;
  }


  /**
   * Modo de acesso para identificar se o usuário pode imprimir termo
   * consentimento
   *
   * @return {@link #ACESSO_IMPRIMIR_TERMO_CONSENTIMENTO}
   */
  public static long getModuloImprimirTermoConsentimento() {
    return ACESSO_IMPRIMIR_TERMO_CONSENTIMENTO;
  }


  /**
   * Modo de acesso para identificar se o usuário pode imprimir a capa da
   * requisição
   * 
   * @return {@link #ACESSO_IMPRIMIR_CAPA}
   */
  public static long getModuloImprimirCapa() {
    return ACESSO_IMPRIMIR_CAPA;
  }


  /**
   * Modo de acesso para identificar se o usuário pode imprimir a etiqueta de
   * coleta
   * 
   * @return {@link #ACESSO_IMPRIMIR_ETQ_COLETA}
   */
  public static long getModuloImprimirEtiquetaColeta() {
    return ACESSO_IMPRIMIR_ETQ_COLETA;
  }


  /**
   * Modo de acesso para identificar se o usuário pode imprimir a etiqueta de
   * Triagem
   * 
   * @return {@link #ACESSO_IMPRIMIR_ETQ_TRIAGEM}
   */
  public static long getModuloImprimirEtiquetaTriagem() {
    return ACESSO_IMPRIMIR_ETQ_TRIAGEM;
  }


  /**
   * Modo de acesso para identificar se o usuário pode imprimir o protocolo para
   * destino externo
   * 
   * @return {@link #ACESSO_IMPRIMIR_PROTOCOLO_DESTINO}
   */
  public static long getModuloImprimirProtocoloDestino() {
    return ACESSO_IMPRIMIR_PROTOCOLO_DESTINO;
  }


  public static long getModuloEditarRequisicao() {
    return ACESSO_EDITAR_REQUISICAO;
  }


  public static long getModuloDuplicarAgendamento() {
    return ACESSO_DUPLICAR_AGENDAMENTO;
  }


  public static long getModuloModificarFinalizado() {
    return ACESSO_MODIFICAR_FINALIZADO;
  }


	public void setAgendamentoSelecionado(AgendamentoBean agendamento) {
		// Clears the detail fields first. A null booking leaves them empty.
		limparSelecionado();
		if (agendamento != null) {
			agendamentoBeanTemp = agendamento;
			// Shows the main code plus each multiguia code in angle brackets. Main 100 with [101,
			// 102] shows "100, <101>, <102>".
			labelVlrRequisicao.setText(agendamento.getRequisicao().getCodigo().toString());

			if (agendamento.getRequisicao().getRequisicoesMultiguia() != null) {
				for (int i = 0; i < agendamento.getRequisicao().getRequisicoesMultiguia().length; i++) {
					labelVlrRequisicao.setText(labelVlrRequisicao.getText() + ", <"
							+ agendamento.getRequisicao().getRequisicoesMultiguia()[i] + ">");
				}
			}
			try {
				// The agreement is loaded with the session flag on and shown by its trade name. On
				// failure the error is shown and the previous convenio stays.
				Conexao.setSessaoConexao(true);
				convenio = ConvenioUtil.getDadosConvenios(getCodigoFilial(),
						agendamento.getRequisicao().getConvenio().getCodigo());
				Conexao.setSessaoConexao(false);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível buscar os dados do convenio.\n" + e.getMessage(),
						e.getStackTrace());
			}

			// Date and time of the slot.
			labelVlrDataHora.setText(Funcoes.formataData("dd/MM/yyyy HH:mm", agendamento.getDataHoraAgendamento()));
			labelVlrConvenio.setText(convenio != null ? convenio.getFantasia() : "");
			labelVlrMedico.setText(agendamento.getRequisicao().getMedico().getNome());
			areaObservacao.setText(agendamento.getObservacao());
			areaObservacao.setCaretPosition(0);
			codigoDestino = agendamento.getRequisicao().getDestino().getCodigo();

			if (agendamento.getDataHora() != null) {
				labelValorDataAdicao.setText(Funcoes.formataData("dd/MM/yyyy HH:mm", agendamento.getDataHora()));
			}
			if (agendamento.getDataHoraEmColeta() != null) {
				labelValorDataColeta.setText(Funcoes.formataData("dd/MM/yyyy HH:mm", agendamento.getDataHoraEmColeta()));
			}
			if (agendamento.getDataHoraFinalizado() != null) {
				labelValorDataFinalizado
						.setText(Funcoes.formataData("dd/MM/yyyy HH:mm", agendamento.getDataHoraFinalizado()));
			}

			// Each date and user of the Adicionais tab is filled only when the booking has it.
			if (agendamento.getUsuario() != null) {
				labelValorUsuarioAdicao.setText(agendamento.getUsuario().getCodigo());
			}
			if (agendamento.getUsuarioEmColeta() != null) {
				labelValorUsuarioColeta.setText(agendamento.getUsuarioEmColeta().getCodigo());
			}
			if (agendamento.getUsuarioFinalizado() != null) {
				labelValorUsuarioFinalizado.setText(agendamento.getUsuarioFinalizado().getCodigo());
			}

			PacienteBean pacienteBean = new PacienteBean();
			// Patient details for the address tab. On failure pacienteBean stays the blank bean
			// created just above.
			try {
				Conexao.setSessaoConexao(true);
				pacienteBean = (PacienteBean) new PacienteService().get(
						agendamento.getRequisicao().getPaciente().getFilial().getCodigo().toString(),
						agendamento.getRequisicao().getPaciente().getCodigo().toString());
				Conexao.setSessaoConexao(false);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível buscar os dados do paciente.\n" + e.getMessage(),
						e.getStackTrace());
			}

			if (null != pacienteBean) {
				labelVlrPaciente.setText(pacienteBean.getNome());
				labelVlrPaciente.setNomeSocial(pacienteBean.getNomeSocial());
				// Address and number are joined as "<street>, <number>" when a number exists, and
				// the street is trimmed only in that case.
				labelVlrEnderecoPaciente.setText(!Funcoes.textoVazio(pacienteBean.getNumeroEndereco())
						? pacienteBean.getEndereco().trim() + ", " + pacienteBean.getNumeroEndereco()
						: pacienteBean.getEndereco());
				labelVlrComplementoPaciente.setText(pacienteBean.getComplemento());
				labelVlrCidadePaciente
						.setText(pacienteBean.getCidade() != null ? pacienteBean.getCidade().getNome() : "");
				labelVlrBairroPaciente.setText(
						pacienteBean.getBairro() != null ? pacienteBean.getBairro().getDescricao() : "");
				labelVlrFonePaciente.setText(pacienteBean.getFone());
				labelVlrCelularPaciente.setText(pacienteBean.getCelular());
				labelVlrNomeContatoPaciente.setText(pacienteBean.getNomeContato());
				labelVlrFoneContatoPaciente.setText(pacienteBean.getFoneContato());
				labelVlrPontoReferencia.setText(pacienteBean.getPontoReferencia());
				labelVlrPontoReferencia.setToolTipText(pacienteBean.getPontoReferencia());
				areaObsPaciente.setText(pacienteBean.getObservacao());
			}

			// The exam table and buttonColetando are updated on the event queue after the current
			// event.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					modeloExames.clear();

					// A booking has pending exams when any non-excluded main exam, or any
					// multiguia exam, is in situação T, F or R.
					boolean temExamePendente = false;

					ArrayList<ExameRequisicaoVO> exames = agendamento.getRequisicao().getExames();
					for (int i = 0; exames != null && i < exames.size(); i++) {
						ExameRequisicaoVO exameReq = exames.get(i);

						if (!exameReq.getExcluido()) {
							modeloExames.addLine(new Object[] { exameReq.getExame().getCodigo(),
									exameReq.getExame().getDescricao(), exameReq.getMaterial().getDescricao(),
									exameReq });

							if (exameReq.getSituacao().equals("T") || exameReq.getSituacao().equals("F")
									|| exameReq.getSituacao().equals("R")) {
								temExamePendente = true;
							}
						}
					}

					if (agendamento.getRequisicao().getExamesMultiguia() != null) {
						for (int i = 0; exames != null && i < agendamento.getRequisicao().getExamesMultiguia()
								.size(); i++) {
							ExameRequisicaoVO exameReq = agendamento.getRequisicao().getExamesMultiguia().get(i);

							if (exameReq.getSituacao().equals("T") || exameReq.getSituacao().equals("F")
									|| exameReq.getSituacao().equals("R")) {
								temExamePendente = true;
							}
						}
					}

					// A finalized booking can go back to collection only with
					// ACESSO_MODIFICAR_FINALIZADO. Otherwise nothing pending disables the button,
					// and pending exams enable it unless the booking is already T or F.
					if (agendamento != null && agendamento.getSituacao().equalsIgnoreCase("F")
							&& Acesso.getAcesso(ACESSO_MODIFICAR_FINALIZADO)) {
						buttonColetando.setEnabled(true);
					} else {
						if (!temExamePendente) {
							buttonColetando.setEnabled(false);
						} else if (!agendamento.getSituacao().equals("T") && !agendamento.getSituacao().equals("F")) {
							buttonColetando.setEnabled(true);
						}
					}

					// Non-excluded multiguia exams are listed after the main ones.
					ArrayList<ExameRequisicaoVO> examesMulti = agendamento.getRequisicao().getExamesMultiguia();
					for (int i = 0; examesMulti != null && i < examesMulti.size(); i++) {
						ExameRequisicaoVO exameReq = examesMulti.get(i);

						if (!exameReq.getExcluido()) {
							modeloExames.addLine(new Object[] { exameReq.getExame().getCodigo(),
									exameReq.getExame().getDescricao(), exameReq.getMaterial().getDescricao(),
									exameReq });
						}
					}

					// Sorts by the Exame column until the user picks another one. The direction is
					// kept.
					if (modeloExames.getColunaOrdenacao() == -1) {
						modeloExames.ordenarColunaSemTrocarSentido(1);
					} else {
						modeloExames.ordenarColunaSemTrocarSentido(modeloExames.getColunaOrdenacao());
					}
				}
			});
		} else {
			limparSelecionado();
		}
	}


	/**
	 * Blanks the booking and Adicionais fields, including the social-name mark, and empties the
	 * exam table. The address tab is not touched.
	 */
	private void limparSelecionado() {
		labelVlrDataHora.setText("");
		labelVlrPaciente.setText("");
		labelVlrPaciente.setNomeSocial("");
		labelVlrConvenio.setText("");
		labelVlrMedico.setText("");
		labelVlrRequisicao.setText("");
		areaObservacao.setText("");
		labelValorDataAdicao.setText("");
		labelValorDataColeta.setText("");
		labelValorDataFinalizado.setText("");
		labelValorUsuarioAdicao.setText("");
		labelValorUsuarioColeta.setText("");
		labelValorUsuarioFinalizado.setText("");
		modeloExames.clear();
	}

	/**
	 * Finalizes the selected booking. It checks debts, asks collection times per exam, finalizes
	 * the main and multiguia requisitions, marks the booking "F", optionally exports and prints,
	 * saves payment and delivery data, and ends with one arquivaSQL. After any outcome it redraws
	 * the booking and offers to edit the requisition.
	 */
	public void finalizarAgendamento() {

		if (RepresentacaoAgendamento.agendamentoSelecionado == null) {
			Funcoes.mensagem(this, "Nenhum agendamento selecionado.",
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);
		RequisicaoVO reqAux = null;
		try {
			RequisicaoService serviceRequisicao = new RequisicaoService();
			reqAux = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().getRequisicao();

			// May open the cashier for each requisition with a balance before the dialog appears.
			validarSaldoDevedor(reqAux);
			DialogDataHoraColeta dialog = new DialogDataHoraColeta(Laboratorio.getInstancia(),agendamentoBeanTemp);
			dialog.setVisible(true);
			// Cancelling the dialog returns before any finalization write.
			if (!dialog.getOK()) {
				return;
			}

			// Uses the exam list the dialog's OK produced.
			serviceRequisicao.finalizarAgendamentoRequisicaoSemCommit(reqAux.getFilial().getCodigo().toString(), reqAux.getCodigo().toString(), this.exameRequisicaoVOsAgendados, Variaveis.login);
			serviceRequisicao.marcarOrigemRequisicaoAgendamentoSemCommit(reqAux.getFilial().getCodigo().toString(), reqAux.getCodigo().toString(),true);
			serviceRequisicao.atualizaDatasAgendamentoFinalizadoSemCommit(reqAux.getFilial().getCodigo().toString(), reqAux.getCodigo().toString(),Calendar.getInstance().getTime());

            // Writes fasting, diuresis, volume and question answers collected in the dialog.
            this.atualizarDadosExameRequisicao(dadosAdicionaisExames);

			Integer[] mult = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().getRequisicao().getRequisicoesMultiguia();
			if (mult != null) {
				for (Integer req : mult) {
					serviceRequisicao.finalizarAgendamentoRequisicaoSemCommit(reqAux.getFilial().getCodigo().toString(), req.toString(), this.exameRequisicaoVOsAgendados, Variaveis.login);
					serviceRequisicao.marcarOrigemRequisicaoAgendamentoSemCommit(reqAux.getFilial().getCodigo().toString(), req.toString(),true);
					serviceRequisicao.atualizaDatasAgendamentoFinalizadoSemCommit(reqAux.getFilial().getCodigo().toString(), req.toString(),Calendar.getInstance().getTime());
				}
			}

			// The booking object is updated in memory before it is saved with mode 1.
			RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().setSituacao("F");
			RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().setDataHoraFinalizado(new Date());
			RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().setUsuarioFinalizado(usuario);


			new AgendamentoService().gravaAutoCopiaSemCommit(RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento(),1,Variaveis.filialPadrao,null);

			this.atualizarDadosAgendas();

			// The interface export runs only when the branch parameter is 0, for the main
			// requisition and each multiguia.
			if (ParametrosGerais.getExportarInterface() == 0) {

				ExportarInterface.criaInterface(reqAux.getFilial().getCodigo().toString(), reqAux.getCodigo().toString(), "agendamento");
				if (reqAux.getRequisicoesMultiguia() != null) {
					for (Integer req : reqAux.getRequisicoesMultiguia()) {
						ExportarInterface.criaInterface(reqAux.getFilial().getCodigo().toString(), String.valueOf(req), "agendamento");
					}
				}

			}

			String[] comandoExameRequisicao;
			Statement st =  Conexao.getStatement();
			StringBuilder buf = new StringBuilder();
			buf.append("select req_total from requisicao where fil_codigo = ").append(reqAux.getFilial().getCodigo());
			buf.append(" and req_codigo = ").append(reqAux.getCodigo());
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// Stays "0.0" when the requisition row is missing.
			String valorRequisicao = "0.0";
			if (rs.next()) {
				valorRequisicao = rs.getString("req_total");
			}
			// Web export happens only when the requisition's destination has des_enviarweb.
			if(this.isEnviarWeb(reqAux.getCodigo())) {
				String codigoBaseWeb = ExportaWeb.getCodigoBaseWeb(st,reqAux.getFilial().getCodigo().toString());
				// Name/value pairs for a "requisicao" insert into the web export. Fields with no
				// value here are sent as the text "null" or empty.
				comandoExameRequisicao = new String[] { 
						"codigoBase", codigoBaseWeb, 
						"codigoRequisicao",	IntegracaoUtil.formataCodigoRequisicao(reqAux.getFilial().getCodigo().toString(),reqAux.getCodigo().toString(),st), 
						"dataRequisicao", Funcoes.formataData(reqAux.getData()), 
						"horaRequisicao", reqAux.getHora().toString(), 
						"destinoRequisicao", StringUtil.testaTamanhoString(reqAux.getDestino().getDescricao(), 80), 
						"coletaRequisicao", reqAux.getColeta() != null ? reqAux.getColeta().getDescricao() : "null", 
					    "codigoConvenioRequisicao", reqAux.getConvenio().getCodigo().toString(), 
						"idadeRequisicao", reqAux.getIdade() + " " + Tipos.tipoIdade(reqAux.getAnoMes()),
						"dataNascimentoRequisicao",	reqAux.getPaciente().getDataNascimento() != null ? Funcoes.formataData(reqAux.getPaciente().getDataNascimento()) : "",
						"senhaRequisicao", reqAux.getSenhaWeb(), 
						"conselhoMedicoRequisicao",	reqAux.getMedico().getConselho(), 
						"crmMedicoRequisicao", reqAux.getMedico().getCrm(), 
						"ufMedicoRequisicao", reqAux.getMedico().getUf(), 
						"valorPagoRequisicao", Funcoes.limpaDecimal(reqAux.getTotalPago()), 
						"valorRequisicao", Funcoes.limpaDecimal(valorRequisicao), 
						"codigoPacienteRequisicao", reqAux.getPaciente().getCodigo().toString(), 
						"dadosCabecalhoRequisicao",RecepcaoUtil.mapToStringPHP(RecepcaoUtil.getHashDadosCabecalho(reqAux.getFilial().getCodigo().toString(), reqAux.getCodigo().toString())), 
						"codigoDestinoRequisicao", reqAux.getDestino().getCodigo(), 
						"entidadeRequisicao", "null", 
						"resultadoPdfRequisicao", "",
						"dataRecebimentoProdutoRequisicao", "null",
						"dataColetaProdutoRequisicao", "null",
						"horaRecebimentoProdutoRequisicao", "null",
						"horaColetaProdutoRequisicao", "null",
						"descricaoProdutoRequisicao", "null",
						"numeroLoteProdutoRequisicao", "null",
						"lacreProdutoRequisicao", "null"
						};
				DBUtil.insereExportaWebGerarResultadoPDF(this.getCodigoFilial(),st, "requisicao", "I",true,true, comandoExameRequisicao);
				if (reqAux.getRequisicoesMultiguia() != null) {
					for (Integer req : reqAux.getRequisicoesMultiguia()) {
						HashMap<String, Object> chave = new HashMap<String, Object>();
						chave.put("fil_codigo",reqAux.getFilial().getCodigo());
						chave.put("req_codigo",req);
						// Each multiguia requisition is loaded and exported the same way, with the
						// main requisition's total as its value.
						RequisicaoVO reqMult = (RequisicaoVO) new RequisicaoService().getVO(chave);
						codigoBaseWeb = ExportaWeb.getCodigoBaseWeb(st,reqMult.getFilial().getCodigo().toString());
						comandoExameRequisicao = new String[] {
								"codigoBase", codigoBaseWeb,
								"codigoRequisicao",	IntegracaoUtil.formataCodigoRequisicao(reqMult.getFilial().getCodigo().toString(),reqMult.getCodigo().toString(),st),
								"dataRequisicao", Funcoes.formataData(reqMult.getData()),
								"horaRequisicao", reqMult.getHora().toString(),
								"destinoRequisicao", StringUtil.testaTamanhoString(reqMult.getDestino().getDescricao(),80),
								"coletaRequisicao", reqMult.getColeta() != null ? reqMult.getColeta().getDescricao() : "null", 
							    "codigoConvenioRequisicao", reqMult.getConvenio().getCodigo().toString(),
								"idadeRequisicao", reqMult.getIdade() + " " + Tipos.tipoIdade(reqMult.getAnoMes()),
								"dataNascimentoRequisicao",	reqAux.getPaciente().getDataNascimento() != null ? Funcoes.formataData(reqMult.getPaciente().getDataNascimento()) : "", 
								"senhaRequisicao", reqMult.getSenhaWeb(),
								"conselhoMedicoRequisicao",	reqMult.getMedico().getConselho(),
								"crmMedicoRequisicao", reqMult.getMedico().getCrm(),
								"ufMedicoRequisicao", reqMult.getMedico().getUf(),
								"valorPagoRequisicao", Funcoes.limpaDecimal(reqMult.getTotalPago()),
								"valorRequisicao", Funcoes.limpaDecimal(valorRequisicao),
								"codigoPacienteRequisicao", reqMult.getPaciente().getCodigo().toString(),
								"dadosCabecalhoRequisicao",RecepcaoUtil.mapToStringPHP(RecepcaoUtil.getHashDadosCabecalho(reqMult.getFilial().getCodigo().toString(), reqMult.getCodigo().toString())),
								"codigoDestinoRequisicao", reqMult.getDestino().getCodigo(),
								"entidadeRequisicao", "null",
								"resultadoPdfRequisicao", "",
								"dataRecebimentoProdutoRequisicao", "null",
								"dataColetaProdutoRequisicao", "null",
								"horaRecebimentoProdutoRequisicao", "null",
								"horaColetaProdutoRequisicao", "null",
								"descricaoProdutoRequisicao", "null",
								"numeroLoteProdutoRequisicao", "null",
								"lacreProdutoRequisicao", "null"
						};
						DBUtil.insereExportaWebGerarResultadoPDF(this.getCodigoFilial(), st, "requisicao", "I", true, true, comandoExameRequisicao);
					}
				}
				// One exam row per dialog exam, using the last base code computed above.
				this.exportaExamesWebAgendamento(reqAux.getCodigo(), reqAux.getFilial().getCodigo().toString(), codigoBaseWeb);
			}

			// Writes only when the cashier was confirmed during this finalization.
			this.salvarInformacoesPagamento();


			// Records the latest delivery date for the main requisition and each multiguia.
			serviceRequisicao.gravaMaiorDataEntregaSemCommit(this.agendamentoBeanTemp.getRequisicao());
			if (reqAux.getRequisicoesMultiguia() != null) {
				for (Integer req : reqAux.getRequisicoesMultiguia()) {
					HashMap<String, Object> chaves = new HashMap<String, Object>();
					chaves.put("fil_codigo", reqAux.getFilial().getCodigo());
					chaves.put("req_codigo", req);
					RequisicaoVO requisicaoVO = (RequisicaoVO) new RequisicaoService().getVO(chaves);
					serviceRequisicao.gravaMaiorDataEntregaSemCommit(requisicaoVO);
				}
			}

			Conexao.arquivaSQL();
			// Automatic printing for finalization, after the unit has been closed.
			this.impressaoAutomatica(agendamentoBeanTemp.getRequisicao(),this.todosExamesFaltaMaterial(agendamentoBeanTemp.getRequisicao()), false, true);

		} catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (Exception ex) {
			}
			ErrorLogger.mostraMensagem(this, "Não foi possível finalizar agendamento.\n" + e.getMessage(), e.getStackTrace());
		}

		// Redraws the booking whether finalization worked or not.
		RepresentacaoAgendamento.agendamentoSelecionado.montaRepresentacao();
		if (reqAux != null) {
			// Offered whenever the requisition was read, even after an error.
			int resp = Funcoes.mensagem(this, "Deseja editar a requisição?",	Funcoes.MENSAGEM_PERGUNTA, true);
			if (resp == JOptionPane.YES_OPTION) {
				this.editarRequisicao();
			}
		}
	}


	/**
	 * True when the destination joined to this requisition has des_enviarweb. No row, or an SQL
	 * error, gives false.
	 */
	private boolean isEnviarWeb(Integer codigo) {
		boolean destinoEnviaWeb = false;
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder();
		buf.append("select des_enviarweb from destino a ");
		buf.append("left join requisicao b on a.fil_codigo = b.fil_codigo and a.des_codigo = b.des_codigo ");
		buf.append("where a.fil_codigo = ").append(Integer.parseInt(getCodigoFilial()));
		buf.append(" and b.req_codigo = ").append(codigo);
		try {
			ResultSet rs = Conexao.executeQuery(st,buf.toString());
			if (rs.next()) {
				destinoEnviaWeb = rs.getBoolean("des_enviarweb");
			} else {
				return false;
			}

		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return destinoEnviaWeb;
	}


	/**
	 * Queues one "requisicaoexame" insert per exam in exameRequisicaoVOsAgendados. Errors are
	 * shown once and the rest of the loop is skipped.
	 */
	private void exportaExamesWebAgendamento(Integer reqCodigo, String filial, String codigoBaseWeb) {
		Statement st = Conexao.getStatement();
		try {
			for (ExameRequisicaoVO exame : this.exameRequisicaoVOsAgendados) {
				ArrayList<String> list = new ArrayList<String>();
				list.add("codigoBase");list.add(codigoBaseWeb);
				// The code is formatted from each exam's own requisition, so multiguia exams carry
				// their own requisition.
				list.add("codigoRequisicao");String requisicaoCodigo = IntegracaoUtil.formataCodigoRequisicao(filial, exame.getRequisicao().toString(),st); list.add(requisicaoCodigo);
				list.add("codigoExameRequisicao");list.add(exame.getExame().getCodigo());
				list.add("situacaoExameRequisicao");list.add(exame.getSituacao());
				list.add("materialExameRequisicao");list.add(exame.getMaterial().getCodigo().toString());
				list.add("descricaoMaterialExameRequisicao");list.add(exame.getMaterial().getDescricao());
				// Collection date and time come from the label date, or from dataColetar when
				// there is no label date.
				list.add("dataColetaExameRequisicao");list.add(Funcoes.formataData("dd/MM/yyyy",exame.getDataEtiquetaColeta() == null ? exame.getDataColetar() : exame.getDataEtiquetaColeta()));
				list.add("horaColetaExameRequisicao");list.add(Funcoes.formataHora(exame.getDataEtiquetaColeta() == null ? exame.getDataColetar() : exame.getDataEtiquetaColeta(),false));
				list.add("paginaExameRequisicao");list.add("null");
				list.add("ordemExameRequisicao");list.add("null");
				list.add("assinaturaExameRequisicao");list.add("");
				list.add("nomeAssinaturaExameRequisicao");list.add("");
				list.add("resultadoExameRequisicao");list.add("");
				// The text "current_timestamp" is passed as the value.
				list.add("dataEnvioExameRequisicao");list.add("current_timestamp");
				list.add("resultadoTextoExameRequisicao");list.add("");
				// Two bare "null" entries follow the name/value pairs.
				list.add("null");
				list.add("null");
				String comandoExameRequisicao[] = list.toArray(new String[list.size()]);
				DBUtil.insereExportaWebGerarResultadoPDF(this.getCodigoFilial(),st, "requisicaoexame", "I", false, false, comandoExameRequisicao);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this,e.getMessage(),e.getStackTrace());
		}

	}


	/**
	 * Runs only when the cashier was confirmed. It writes requisition totals, updates the web row,
	 * then stores the cashier entries.
	 */
	private void salvarInformacoesPagamento() {
		if (caixa.isOK()) {
			this.atualizaDadosPagamentoRequisicao();
			this.atualizaDadosExportaWeb();
			this.atualizaValoresCaixa();
		}
	}


	private void atualizaValoresCaixa() {
		try {
			// Uses the requisition code the cashier was loaded with. Errors are shown with their
			// own tag.
			caixa.gravarValores(this.getCodigoFilial(),Long.valueOf(caixa.getCodigoRequisicao()),false,true);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this,e.getMessage(),e.getStackTrace(),"EntregaResultado (961)");
		}
	}


	private void atualizaDadosExportaWeb() {
		Statement st =  Conexao.getStatement();
		try {
			// Update ("A") row with total and paid. The requisition code comes from
			// labelVlrRequisicao's text.
			String[] comandoExameRequisicao = new String[] { "codigoBase",Variaveis.codigoBaseWeb, "codigoRequisicao",IntegracaoUtil.formataCodigoRequisicao(this.getCodigoFilial(),this.labelVlrRequisicao.getText(),st), "valorRequisicao", Funcoes.limpaDecimal(String.valueOf(caixa.getValorTotal())), "valorPagoRequisicao", Funcoes.limpaDecimal(String.valueOf(caixa.getValorRecebido())) };
			DBUtil.insereExportaWeb(this.getCodigoFilial(),st, "requisicao", "A", false, comandoExameRequisicao);
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this,e.getMessage(),e.getStackTrace(),"EntregaResultado (962)");
		}
	}





    private void atualizaDadosPagamentoRequisicao() {
        Statement st = Conexao.getStatement();
        // One UPDATE built by getSqlUpdate. On error the unit is undone and the message is shown.
        StringBuilder buf = getSqlUpdate();

        try {
            Conexao.executeUpdate(getCodigoFilial(), st, buf.toString());
        }
        catch (SQLException e) {
            try{
                Conexao.anulaSQL();
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "EntregaResultado (963)");
            }catch (Exception ex) {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "EntregaResultado (964)");
                }
            }
    }


    private StringBuilder getSqlUpdate() {
        StringBuilder buf = new StringBuilder("");
        buf.delete(0, buf.length());
        buf.append("update requisicao set ");
        buf.append("req_notacaixa = '");
        buf.append(StringUtil.textoDB(caixa.getObs()));
        buf.append("', req_totpago = ");
        buf.append(Funcoes.limpaDecimal(String.valueOf(caixa.getValorRecebido())));
        buf.append(", req_total = ");
        // Total is subtotal plus surcharge minus discount through BigDecimal. Subtotal 100.00,
        // surcharge 5.5 and discount 10 give 95.5.
        buf.append(Funcoes.limpaDecimal(String.valueOf(caixa.getSubTotal().add( new BigDecimal(String.valueOf(caixa.getValorAcrescimo()))).subtract(new BigDecimal(String.valueOf(caixa.getValorDesconto()))).doubleValue())));
        buf.append(", req_desconto = ");
        buf.append(Funcoes.limpaDecimal(String.valueOf(caixa.getDesconto())));
        buf.append(", req_vlrdesconto = ");
        buf.append(Funcoes.limpaDecimal(String.valueOf(caixa.getValorDesconto())));
        buf.append(", req_acrescimo = ");
        buf.append(Funcoes.limpaDecimal(String.valueOf(caixa.getAcrescimo())));
        buf.append(", req_vlracrescimo = ");
        buf.append(Funcoes.limpaDecimal(String.valueOf(caixa.getValorAcrescimo())));
        buf.append(", con_codrepasse = ");
        // "null" when no transfer agreement is selected.
        buf.append(caixa.getConvenioRepasseSelecionado() == null ? "null" : caixa.getConvenioRepasseSelecionado().getCodigo());
        buf.append(", req_vlrexames = ");
        buf.append(Funcoes.limpaDecimal(String.valueOf(caixa.getValorExames())));
        buf.append(", req_vlrmateriais = ");
        buf.append(Funcoes.limpaDecimal(String.valueOf(caixa.getValorMateriais())));
        // Not owing the transfer guide records it as received now, by the logged user. Owing it
        // clears the receipt date and user.
        if (!caixa.isDeveGuiaRepasse()) {
            buf.append(",req_deveguiaRepasse = false, ");
            buf.append("req_datarecebeuguiarepasse = '").append(Funcoes.formataData("MM/dd/yyyy HH:mm:ss", new Date())).append("',");
            buf.append("usr_codguiarepasse = '").append(StringUtil.textoDB(Variaveis.login)).append("'");
        } else if (caixa.isDeveGuiaRepasse()) {
            buf.append(",req_deveguiaRepasse = true, ");
            buf.append("req_datarecebeuguiarepasse = null,");
            buf.append("usr_codguiarepasse = null");
        }
        buf.append(", req_guiarepasse = '").append(StringUtil.textoDB(caixa.getGuiaRepasse())).append("', ");
        buf.append("req_guiaprincipalrepasse = '").append(StringUtil.textoDB(caixa.getGuiaPrincipalRepasse())).append("', ");
        buf.append("req_matricularepasse = '").append(StringUtil.textoDB(caixa.getMatriculaRepasse())).append("', ");
        buf.append("req_nomeplanorepasse = '").append(StringUtil.textoDB(caixa.getPlanoRepasse())).append("', ");
        // Both validity dates use MM/dd/yyyy, or SQL null when empty.
        buf.append("req_validadeguiarepasse = ").append(caixa.getValidadeGuiaRepasse() != null ? "'" + Funcoes.formataData("MM/dd/yyyy", caixa.getValidadeGuiaRepasse()) + "'" : "null").append(", ");
        buf.append("req_validadecarteirarepasse = ").append(caixa.getValidadeCarteiraRepasse() != null ? "'" + Funcoes.formataData("MM/dd/yyyy", caixa.getValidadeCarteiraRepasse()) + "'" : "null");

        // Keyed by the branch and the requisition loaded into the cashier.
        buf.append(" where fil_codigo = ");
        buf.append(Integer.parseInt(getCodigoFilial()));
        buf.append(" and req_codigo = ");
        buf.append(caixa.getCodigoRequisicao());
        return buf;
    }



    private void validarSaldoDevedor(RequisicaoVO reqAux) {
        // Clears the balance and the cashier before scanning, so values from an earlier
        // requisition do not carry over.
        saldo = 0.00;
        caixa.limpaValores();
        Statement st = Conexao.getStatement();
        try {
            StringBuilder buf = getConsultaSQL(reqAux);
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // Without ACESSO_MOVIMENTAR_CAIXA the user only gets one warning, for the first row
            // that owes. With it, each row that owes gets its own question.
            if (!Acesso.getAcesso(ACESSO_MOVIMENTAR_CAIXA)) {
                while (rs.next()) {
                    double saldo = getSaldo(rs);
                    if (saldo > 0) {
                        Funcoes.mensagem(this, "A requisição possui saldo devedor", Funcoes.MENSAGEM_AVISO, true);
                        break;
                    }
                }
            } else {
                while (rs.next()) {
                    double saldo = getSaldo(rs);
                    if (saldo > 0) {
                        int retorno = Funcoes.mensagem(this, "A requisição " + rs.getString("reqCodigo") + " está com saldo devedor. Deseja informar o pagamento?", Funcoes.MENSAGEM_PERGUNTA, true);
                        // Only a yes opens the caixa for that requisição. Any other answer
                        // skips it and moves on to the next row.
                        if (retorno == JOptionPane.YES_OPTION) {
                            informarDadosCaixa(rs, rs.getInt("reqCodigo"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível validar Saldo Devedor.", e.getStackTrace());
        } finally {
            // Closes the statement on every path.
            Conexao.fecharStatement(st);
        }
    }




        /**
         * Returns req_total minus req_totpago and also stores it in the field saldo. Total 120 and
         * paid 80 give 40.
         */
        private double getSaldo(ResultSet rs) throws SQLException {
            return saldo = rs.getDouble("req_total") - rs.getDouble("req_totpago");
        }


    private StringBuilder getConsultaSQL(RequisicaoVO reqAux) throws SQLException {
        StringBuilder buf = new StringBuilder();
        // The code list from verificaMultiGuias is used as the IN list.
        Integer[] requisicoes = RecepcaoUtil.verificaMultiGuias(Variaveis.filialPadrao, reqAux.getCodigo().toString(), true);

        buf.append("select a.req_codigo as reqCodigo, d.pac_datanasc, d.fil_codigo as filialpaciente, d.pac_nome, d.pac_cpf, d.pac_datanasc, a.req_idade, a.req_anomes, a.req_total, a.req_totpago, ");
        buf.append("d.pac_sexo, b.con_fantasia, c.med_nome, a.req_notacaixa, a.req_desconto, a.req_vlrdesconto, d.pac_foto, a.req_obs, ");
        buf.append("a.req_avisarpaciente, a.req_dataentregaprev, a.req_horaentregaprev, a.pac_codigo, a.pac_codigo, a.req_deveguia, ");
        buf.append(" a.req_acrescimo, a.req_vlracrescimo, a.req_vlrexames, a.req_vlrmateriais, a.con_codigo, a.req_data, a.req_deveguia, ");
        buf.append("a.des_codigo, des.des_descricao, d.pac_imprimircarteira, d.pac_digital, ");
        buf.append("a.con_codrepasse, a.req_guiarepasse, a.req_matricularepasse, a.req_validadeguiarepasse,  ");
        buf.append("a.req_validadecarteirarepasse, a.req_guiaprincipalrepasse, coalesce(a.req_deveguiarepasse, false) as req_deveguiarepasse, a.req_nomeplanorepasse ");
        buf.append(" ,COALESCE(d.pac_nomepagador, d.pac_nome) as nomePagador, d.pac_cpfpagador as cpfPagador, COALESCE(a.req_totaltaxa, 0.0) as valorTotalTaxa ");

        buf.append(" from requisicao a ");

        buf.append("left join paciente d on a.fil_codigo = d.fil_codigo and a.pac_codigo = d.pac_codigo ");
        buf.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
        buf.append("left join medico c on a.fil_codigo = c.fil_codigo and a.med_conselho = c.med_conselho and a.med_crm = c.med_crm and a.med_uf = c.med_uf ");
        buf.append("left join destino des on a.fil_codigo = des.fil_codigo and a.des_codigo = des.des_codigo ");

        buf.append("where a.fil_codigo = ");
        buf.append(Integer.parseInt(Variaveis.filialPadrao));
        // Codes joined by ", ". [100, 101] gives "in ( 100, 101 )".
        buf.append(" and req_codigo in ( ");

        for (int i = 0; i < requisicoes.length; i++) {
            if (i > 0) {
                buf.append(", ");
            }
            buf.append(requisicoes[i]);
        }

        buf.append(" )");

        return buf;
    }


    /**
     * Fills the cashier from one requisition row: values, payer, repasse data and permission
     * switches. It then opens the cashier, which writes on OK, and refreshes the buttons.
     */
    private void informarDadosCaixa(ResultSet rs, Integer codigoRequisicao) throws Exception {
        Statement st2 = Conexao.getStatement();
        Statement st3 = Conexao.getStatement();

        convenio = ConvenioUtil.getDadosConvenios(getCodigoFilial(), rs.getInt("con_codigo"));
        caixa.setFilial(Variaveis.filialPadrao);
        caixa.setTotalTaxa(new BigDecimal(rs.getDouble("valorTotalTaxa")));
        caixa.setObs(rs.getString("req_notacaixa"));
        // A blank percentage or value becomes 0.00.
        caixa.setPercentualDesconto(Funcoes.textoVazio(rs.getString("req_desconto")) ? 0.00 : rs.getDouble("req_desconto"));
        caixa.setValorDesconto(Funcoes.textoVazio(rs.getString("req_vlrdesconto")) ? 0.00 : rs.getDouble("req_vlrdesconto"));
        caixa.setPercentualAcrescimo(Funcoes.textoVazio(rs.getString("req_acrescimo")) ? 0.00 : rs.getDouble("req_acrescimo"));
        caixa.setValorAcrescimo(Funcoes.textoVazio(rs.getString("req_vlracrescimo")) ? 0.00 : rs.getDouble("req_vlracrescimo"));
        // The payer's CPF is used when it has digits. Otherwise the patient's CPF is used.
        caixa.setDadosPagador(rs.getInt("pac_codigo"), rs.getString("nomePagador"), Funcoes.temNumero(rs.getString("cpfPagador")) ? rs.getString("cpfPagador") : rs.getString("pac_cpf"));
        caixa.setDataRequisicao(rs.getDate("req_data"));
        caixa.setValorExames(rs.getDouble("req_vlrexames"));
        caixa.setValorMateriais(rs.getDouble("req_vlrmateriais"));
        caixa.setGuiaPrincipalRepasse(rs.getString("req_guiaprincipalrepasse"));
        caixa.setGuiaRepasse(rs.getString("req_guiarepasse"));
        caixa.setMatriculaRepasse(rs.getString("req_matricularepasse"));
        caixa.setDeveGuiaRepasse(rs.getBoolean("req_deveguiarepasse"));
        caixa.setValidadeCarteiraRepasse(rs.getDate("req_validadecarteirarepasse"));
        caixa.setValidadeGuiaRepasse(rs.getDate("req_validadeguiarepasse"));
        caixa.setPlanoRepasse(rs.getString("req_nomeplanorepasse"));
        caixa.setCodigoRequisicao(getCodigoFilial(), codigoRequisicao, true);
        caixa.posicionaFoco(Caixa.FOCO_VALOR);
        caixa.setHabilitaAcrescimoPago(Acesso.getAcesso(ACESSO_ALTERAR_ACRESCIMO));
        caixa.setHabilitaDescontoPago(Acesso.getAcesso(ACESSO_ALTERAR_DESCONTO));
        caixa.setPermitirEstornoPagamento(Acesso.getAcesso(ACESSO_ESTORNAR_PAGAMENTO));
        caixa.setMovimentarCaixa(Acesso.getAcesso(ACESSO_MOVIMENTAR_CAIXA));
        caixa.setAlterarData(Acesso.getAcesso(ACESSO_ALTERAR_DATA_CAIXA));
        caixa.setAlterarConta(Acesso.getAcesso(ACESSO_ALTERAR_CONTA_CAIXA));
        caixa.setNaoMovimentarCaixaSemPagamento(Acesso.getAcesso(ACESSO_MOVIMENTAR_SEM_PAGAMENTO));
        caixa.setPermitirEstornarRepasseConvenio(Acesso.getAcesso(ACESSO_ESTORNO_REPASSE_CAIXA));
        // The payer is required only when the DMED parameter is on and the user lacks
        // ACESSO_SALVAR_SEM_PAGADOR. With the parameter on and no permission, saving without payer
        // is refused.
        boolean exigir = ParametrosGerais.getExigirDadosPagadorDmed() ? !Acesso.getAcesso(ACESSO_SALVAR_SEM_PAGADOR) : false;
        caixa.setSalvarSemPagador(!exigir);

        caixa.setConveniosRepasse(ConvenioUtil.getConveniosRepasse(st2, st3, getCodigoFilial(), String.valueOf(convenio.getCodigo())));
        caixa.setDadosConvenio(convenio);
        // A stored transfer agreement is loaded and preselected in the cashier.
        if (!DBUtil.campoNull(rs.getString("con_codrepasse"))) {
            convenioRepasse = ConvenioUtil.getDadosConvenios(getCodigoFilial(), rs.getInt("con_codrepasse"));
            caixa.setConvenioRepasseSelecionado(convenioRepasse);
        }

        deviaGuiaRepasse = rs.getBoolean("req_deveguiarepasse");
        caixa.setGuiaPrincipalRepasse(rs.getString("req_guiaprincipalrepasse"));
        caixa.setGuiaRepasse(rs.getString("req_guiarepasse"));
        caixa.setMatriculaRepasse(rs.getString("req_matricularepasse"));
        caixa.setDeveGuiaRepasse(rs.getBoolean("req_deveguiarepasse"));
        caixa.setValidadeCarteiraRepasse(rs.getDate("req_validadecarteirarepasse"));
        caixa.setValidadeGuiaRepasse(rs.getDate("req_validadeguiarepasse"));
        caixa.setPlanoRepasse(rs.getString("req_nomeplanorepasse"));
        caixa.setCodigoRequisicao(getCodigoFilial(), codigoRequisicao, true);
        caixa.posicionaFoco(Caixa.FOCO_VALOR);
        // MostraCaixa blocks until closed. controlaCampos then refreshes the buttons.
        mostrarCaixa();
        controlaCampos();


    }


    /**
     * Shows the cashier. On OK the balance becomes zero when a transfer agreement is chosen, or
     * total minus received otherwise, and the requisition, web row and cashier entries are
     * written.
     */
    private void mostrarCaixa() {
        MostraCaixa mostraCaixa = new MostraCaixa((Frame) this.getTopLevelAncestor(), caixa);
        mostraCaixa.setVisible(true);

        if (mostraCaixa.isOK()) {
            if (caixa.getConvenioRepasseSelecionado() != null) {
                saldo = 0.00;
            } else {
                saldo = caixa.getValorTotal() - caixa.getValorRecebido();
            }

            atualizaDadosPagamentoRequisicao();
            atualizaDadosExportaWeb();
            atualizaValoresCaixa();
        }
    }


    /**
     * The current branch code from Variaveis.filialPadrao.
     */
    private String getCodigoFilial() {
        return Variaveis.filialPadrao;
    }


    /**
     * Writes each exam's extra data with its own UPDATE. An empty list does nothing. A failed row
     * shows an error and the loop goes on.
     */
    private void atualizarDadosExameRequisicao(List<DadosAdicionais> dados) {
        if (dados.size() == 0) return;

        Statement statement = Conexao.getStatement();
        StringBuilder bui = new StringBuilder();

        for (DadosAdicionais dadosAdicionais : dados) {
            bui.delete(0, bui.length());

            // Empty times become SQL null. Other values are quoted after StringUtil.textoDB.
            String tempoJejum = Funcoes.textoVazio(dadosAdicionais.getTempoJejum()) ? "null" : " '" + StringUtil.textoDB(dadosAdicionais.getTempoJejum()) + "' ";
            String tempoDiurese = Funcoes.textoVazio(dadosAdicionais.getTempoDiurese()) ? "null" : " '" + StringUtil.textoDB(dadosAdicionais.getTempoDiurese()) + "' ";
            DadosExames dadoExame = dadosAdicionais.getDadosExames();


            bui.append(" update examerequisicao set exr_intervalojejum = ").append(tempoJejum);
            bui.append(" ,exr_tempodiurese = ").append(tempoDiurese);
            bui.append(" ,exr_volumediurese = ").append(dadosAdicionais.getValume());

            // The question answer is written only when there is one.
            if (!Funcoes.textoVazio(dadoExame.getRespostaPergunta())) {
                bui.append(" ,exr_resposta = '").append(StringUtil.textoDB(dadoExame.getRespostaPergunta())).append("' ");
            }

            // Keyed by branch, exam code, requisition and collected material.
            bui.append(" where fil_codigo = ").append(dadosAdicionais.getFilial());
            bui.append(" \t\tand exa_codigo = '").append(StringUtil.textoDB(String.valueOf(dadosAdicionais.getExame()))).append("' ");
            bui.append(" \t\tand req_codigo = ").append(dadosAdicionais.getRequisicao());
            bui.append(" \t\tand mco_codigo = ").append(dadosAdicionais.getMaterialcoletado());

            try {
                Conexao.execute(Variaveis.filialPadrao, statement, bui);

            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(this, "Não foi possível atualizar exame", e.getStackTrace());
            }
        }
    }



    public void coletarAgendamento() {


        // Needs a selected booking. Open bookings go to collection. Finalized ones may go back to
        // collection after confirmation. Any other situação is refused.
        if (RepresentacaoAgendamento.agendamentoSelecionado == null) {
            Funcoes.mensagem(this, "Nenhum agendamento selecionado.", Funcoes.MENSAGEM_AVISO);
            return;
        }
        int resp;
        PanelAgendamento agenda = RepresentacaoAgendamento.agendamentoSelecionado.getHorario().getPanelAgendamento();
        AgendamentoBean agendamento = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento();
        boolean ok = true;
        if (agendamento.getSituacao().equalsIgnoreCase("A")) {
            coletarAgendamentoAberto(agendamento);
        } else if (agendamento.getSituacao().equalsIgnoreCase("F")) {
            ok = coletarAgendamentoFinalizado(agendamento);
        } else {
            Funcoes.mensagem(this, String.format("Situação do agendamento não é permitida!\nAgendamento se encontra em situação desconhecida [%s].", agendamento.getSituacao()), Funcoes.MENSAGEM_AVISO);
            return;
        }
        // A finalized booking whose reopening was refused or failed stops here.
        if (!ok) {
            return;
        }

        // With the auto-label parameter on, labels are printed by impressaoAutomatica below
        // instead of asking.
        if (!ParametrosLocais.isTrue("imprimirEtiquetaColetaAoColetarAgendamento")) {
            resp = Funcoes.mensagem(this, "Deseja imprimir as etiquetas de coleta?", Funcoes.MENSAGEM_PERGUNTA, false);
            agenda.revalidate();

            if (resp == JOptionPane.YES_OPTION) {
                try {
                    RequisicaoVO requisicao = agendamento.getRequisicao();

                    // A fresh map, so every exam and material pair can be printed in this run.
                    this.examesImpressos = new HashMap<String, Integer>();
                    imprimeEtiquetaAgendamento(requisicao);
                } catch (Exception e) {
                    ErrorLogger.mostraMensagem(this, "Não foi possível imprimir etiquetas de coleta.\n" + e.getMessage(), e.getStackTrace());
                }
            }
        }

        if (RepresentacaoAgendamento.agendamentoSelecionado != null) {

            RepresentacaoAgendamento.agendamentoSelecionado.montaRepresentacao();
        }
        // Reloads the booking's panel, then runs automatic printing for collection.
        RepresentacaoAgendamento.agendamentoSelecionado.getHorario().getPanelAgendamento().atualizaAgendamentos();
        impressaoAutomatica(agendamento.getRequisicao(), todosExamesFaltaMaterial(agendamento.getRequisicao()), true, false);
    }


    /**
     * True when every main exam is in "F". An empty list also gives true, because 0 equals 0.
     */
    private boolean todosExamesFaltaMaterial(RequisicaoVO requisicaoVO) {
        int count = 0;

        for (ExameRequisicaoVO exameRequisicaoVO : requisicaoVO.getExames()) {
            if (exameRequisicaoVO.getSituacao().equalsIgnoreCase("F")) {
                count++;
            }
        }

        return count == requisicaoVO.getExames().size() ? true : false;
    }


	/**
	 * Prints the documents enabled on the agreement and in the local parameters, for collection or
	 * finalization, for each requisition of the group. Terms print at most once per flag after the
	 * loop. Any error outside the label step ends the run with a message.
	 */
	private void impressaoAutomatica(RequisicaoVO requisicaoVO, boolean todosExamesFaltaMaterial, boolean coleta, boolean finaliza) {
		try{

			Integer[] guias = RecepcaoUtil.verificaMultiGuias(requisicaoVO.getFilial().getCodigo().toString(), requisicaoVO.getCodigo().toString());

			// Multiguia codes come first and the main one last. [101, 102] for 100 gives 101, 102,
			// 100.
			if (guias != null && guias.length != 0){
				guias = ArraysUtil.concatenar(guias, new Integer[]{requisicaoVO.getCodigo()});
			}else{
				guias = new Integer[]{requisicaoVO.getCodigo()};
			}

			// Shared across all iterations. The first call to imprimeEtiquetaAgendamento records
			// every pair, so later calls in the loop find nothing left to print.
			examesImpressos = new HashMap<String, Integer>();

			boolean imprimiuTermoConsentimento = false;

			for (Integer req : guias){

	    		String requisicao = String.valueOf(req);

				// Documentos impressos por requisicao, conforme coleta ou finalizacao do agendamento
				if(requisicaoVO.getConvenio().getImprimirComprovante() && ParametrosLocais.isTrue("imprimirComprovanteAoColetaAgendamento") && coleta){

					Impressao.imprimirComprovante(requisicaoVO.getFilial().getCodigo().toString(), requisicao);

				}else if(requisicaoVO.getConvenio().getImprimirComprovante() && finaliza && ParametrosLocais.isTrue("imprimirComprovanteAoFinalizarAgendamento")){

					Impressao.imprimirComprovante(requisicaoVO.getFilial().getCodigo().toString(), requisicao);

				}

				if(requisicaoVO.getConvenio().getImprimirCapa() && ParametrosLocais.isTrue("imprimirCapaAoColetarAgendamento") && coleta){

					// The cover is printed unless every exam lacks material, or when the parameter
					// allows covers without material.
					if(ParametrosGerais.getCapaSemMaterial() || !todosExamesFaltaMaterial){

						Impressao.imprimirCapa(requisicaoVO.getFilial().getCodigo().toString(), requisicao);
					}

				}else if(requisicaoVO.getConvenio().getImprimirCapa() && finaliza && ParametrosLocais.isTrue("imprimirCapaAoFinalizarAgendamento")){

					if(ParametrosGerais.getCapaSemMaterial() || !todosExamesFaltaMaterial){

						Impressao.imprimirCapa(requisicaoVO.getFilial().getCodigo().toString(), requisicao);
					}
				}

				if(requisicaoVO.getConvenio().getImprimirAnexo() && ParametrosLocais.isTrue("imprimirAnexoFaturamentoAoColetarAgendamento") && coleta){

					Impressao.imprimirAnexo(requisicaoVO.getFilial().getCodigo().toString(), requisicao);

			    }else if(requisicaoVO.getConvenio().getImprimirAnexo() && finaliza && ParametrosLocais.isTrue("imprimirFaturaAoFinalizarAgendamento")){

				    Impressao.imprimirAnexo(requisicaoVO.getFilial().getCodigo().toString(), requisicao);
			    }

				if(requisicaoVO.getConvenio().getImprimirRecibo() && ParametrosLocais.isTrue("imprimirReciboAoColetarAgendamento") && coleta){

					Impressao.imprimirRecibo(requisicaoVO.getFilial().getCodigo().toString(), requisicao);

				}else if(requisicaoVO.getConvenio().getImprimirRecibo() && finaliza && ParametrosLocais.isTrue("imprimirReciboAoFinalizarAgendamento")){

					Impressao.imprimirRecibo(requisicaoVO.getFilial().getCodigo().toString(), requisicao);

				}
				try {
					// Labels are always built from the main VO, which includes the multiguia
					// exams.
					if(ParametrosLocais.isTrue("imprimirEtiquetaColetaAoColetarAgendamento") && coleta && requisicaoVO.getConvenio().getImprimirEtiquetaColeta()){

						imprimeEtiquetaAgendamento(requisicaoVO);

					}else if(ParametrosLocais.isTrue("imprimirEtqColetaAoFinalizarAgendamento") && finaliza && requisicaoVO.getConvenio().getImprimirEtiquetaColeta()){

						imprimeEtiquetaAgendamento(requisicaoVO);
					}

					// Each label attempt closes its unit. A failure is reported and undone without
					// stopping the loop.
					Conexao.arquivaSQL();

				}catch (Exception ex) {

					Funcoes.mensagem(this, "Não foi possível imprimir etiquetas de coleta automáticamente.", Funcoes.MENSAGEM_ERRO);

					try {

						Conexao.anulaSQL();

					}catch (Exception ex1) {

						Funcoes.mensagem(this, "Não foi possível imprimir etiquetas de coleta automáticamente.", Funcoes.MENSAGEM_ERRO);
					}
				}


				if(ParametrosLocais.isTrue("imprimirEtiquetaTriagemAoColetarAgendamento") && coleta && requisicaoVO.getConvenio().getImprimirEtiquetaTriagem()){

					imprimeEtiquetaTriagem(requisicaoVO, requisicao);


				}else if(ParametrosLocais.isTrue("imprimirEtqTriagemAoFinalizarAgendamento") && finaliza && requisicaoVO.getConvenio().getImprimirEtiquetaTriagem()){

					imprimeEtiquetaTriagem(requisicaoVO, requisicao);
				}

				if(ParametrosLocais.isTrue("imprimirMapaAgendamento") && finaliza){

					Impressao.imprimirMapa(requisicaoVO.getFilial().getCodigo().toString(), requisicao, true);

				}
			}


			// Finalization and collection each have their own term flag.
			// imprimiuTermoConsentimento is passed along so a grouped print does not ask twice.
			if(ParametrosLocais.isTrue("imprimirTermoConsentimentoAoFinalizarAgendamento") && finaliza){

				imprimiuTermoConsentimento = imprimirTermoConsentimento(imprimiuTermoConsentimento, requisicaoVO.getCodigo().toString(), requisicaoVO.getPaciente().getCodigo());
			}


			if(ParametrosLocais.isTrue("imprimirTermoConsentimentoAoColetarAgendamento") && coleta){

				imprimiuTermoConsentimento = imprimirTermoConsentimento(imprimiuTermoConsentimento, requisicaoVO.getCodigo().toString(), requisicaoVO.getPaciente().getCodigo());
			}

    		// Cleared again at the end.
    		examesImpressos = new HashMap<String, Integer>();

    	}catch (Exception e) {

    		e.printStackTrace();
    		Funcoes.mensagem(this, "Erro na impressão automática.", Funcoes.MENSAGEM_ERRO);
		}
	}


	/**
	 * Prints one consent term and returns whether it was sent. With no available term, nothing is
	 * printed and it returns false.
	 */
	private boolean imprimirTermoConsentimento(boolean imprimiuTermoConsentimento, String codigoReq, Integer codigoPaciente) throws Exception {

    	TermoConsentimentoImpressaoAutomatica termo = TermoConsentimentoImpressaoAutomatica.novaInstancia(getTopLevelAncestor());

		ArrayList<Integer> listaTermos = new TermoConsentimentoService().getQtdTermosDisponiveis(Variaveis.filialPadrao);

		boolean impresso = false;

		if (termo != null && !listaTermos.isEmpty()){

			// With several terms the picker is shown, except when grouping is on and a term was
			// already printed in this run.
			if (listaTermos.size() > 1) {

				boolean exibeSelecaoTermoConsentimento = ParametrosGerais.getAgruparImpressaoTermo() ? !imprimiuTermoConsentimento : true;

				termo.setVisible(exibeSelecaoTermoConsentimento);
			}

			// A single available term is used without any dialog.
			String codTermo = listaTermos.size() == 1 ? String.valueOf(listaTermos.get(0)) : termo.getTermoSelecionado();

			// A blank choice prints nothing.
			if (!Funcoes.textoVazio(codTermo)) {

				impresso = new ImprimirTermoConsentimento().enviarImpressao(getCodigoFilial(), codigoReq, codTermo, ACESSO_IMPRIMIR_TERMO_CONSENTIMENTO,
																	String.valueOf(codigoPaciente));
			}
		}

		return impresso;

	}


	private void imprimeEtiquetaTriagem(RequisicaoVO requisicaoVO, String requisicao) {

		try {

			ArrayList<String> exames = new ArrayList<String>();

			// Flat list of exam and material codes. Exam X with material 3 and Y with 5 gives
			// ["X", "3", "Y", "5"].
			for (ExameRequisicaoVO exameRequisicaoVO : requisicaoVO.getExames()) {

				exames.add(exameRequisicaoVO.getExame().getCodigo());
				exames.add(String.valueOf(exameRequisicaoVO.getMaterial().getCodigo()));
			}

			if (exames.size() > 0){

				Impressao.imprimirEtiquetaTriagem(requisicaoVO.getFilial().getCodigo().toString(), requisicaoVO.getCodigo().toString(), exames.toArray(new String[exames.size()]), Variaveis.login, true, false);

			}else{
				// Without exams, the agreement flag decides whether a label for the whole
				// requisition is printed.
				if(requisicaoVO.getConvenio().getImprimirEtiquetaTriagem()){

					Impressao.imprimirEtiquetaTriagem(requisicaoVO.getFilial().getCodigo().toString(), requisicao, null, Variaveis.login, false, false);
				}
			}

			Conexao.arquivaSQL();

		}catch (Exception ex) {

			Funcoes.mensagem(this, "Não foi possível imprimir etiquetas de triagem automáticamente.", Funcoes.MENSAGEM_ERRO);

			try {

				Conexao.anulaSQL();

			}catch (Exception ex1) {

				Funcoes.mensagem(this, "Não foi possível imprimir etiquetas de triagem automáticamente.", Funcoes.MENSAGEM_ERRO);
			}
		}
	}


	/**
	 * Collects the exam and material pairs of the main and multiguia exams that have no result and
	 * are not yet in examesImpressos, records them, and prints one collection-label job.
	 */
	private void imprimeEtiquetaAgendamento(RequisicaoVO requisicaoVO)  throws Exception{

		ArrayList<String> exames = new ArrayList<String>();
		ArrayList<Integer> materiais = new ArrayList<Integer>();

		for (ExameRequisicaoVO exameRequisicaoVO : requisicaoVO.getExames()) {

			// The map keeps one material per exam. Exam X with material 3 then 5 prints both, and
			// the map ends at 5.
			if(examesImpressos.get(exameRequisicaoVO.getExame().getCodigo()) != null	&&

					examesImpressos.get(exameRequisicaoVO.getExame().getCodigo()).equals(exameRequisicaoVO.getMaterial().getCodigo())){

				continue;
			}

			// Exams that already have a result get no label.
			if(possuiExamesComResultado(exameRequisicaoVO)){//se o exame possuir resultado, nao imprimir etiqueta

				continue;
			}

			exames.add(exameRequisicaoVO.getExame().getCodigo());
			materiais.add(exameRequisicaoVO.getMaterial().getCodigo());

			examesImpressos.put(exameRequisicaoVO.getExame().getCodigo(), exameRequisicaoVO.getMaterial().getCodigo());
		}

		if(requisicaoVO.getExamesMultiguia() != null) {

			for (ExameRequisicaoVO exameMultiguia : requisicaoVO.getExamesMultiguia()) {

				if(examesImpressos.get(exameMultiguia.getExame().getCodigo()) != null	&&

						examesImpressos.get(exameMultiguia.getExame().getCodigo()).equals(exameMultiguia.getMaterial().getCodigo())){

					continue;
				}

				if(possuiExamesComResultado(exameMultiguia)){//se o exame possuir resultado, nao imprimir etiqueta

					continue;
				}

				exames.add(exameMultiguia.getExame().getCodigo());
				materiais.add(exameMultiguia.getMaterial().getCodigo());

				examesImpressos.put(exameMultiguia.getExame().getCodigo(), exameMultiguia.getMaterial().getCodigo());
			}
		}

		if (exames.size() > 0) {

			// Converts the material codes to an int array in the same order as the exams.
			int[] m = new int[materiais.size()];

			for(int i = 0; i < materiais.size(); i++) m[i] = materiais.get(i);

			if (materiais.size() > 0) {

				Impressao.imprimirEtiquetaColeta(requisicaoVO.getFilial().getCodigo().toString(), requisicaoVO.getCodigo().toString(), exames.toArray(new String[exames.size()]), m , true, false, true);

			}else{

				Impressao.imprimirEtiquetaColeta(requisicaoVO.getFilial().getCodigo().toString(), requisicaoVO.getCodigo().toString(),null, null, false, false, true);
			}
		}
	}


	private boolean possuiExamesComResultado(ExameRequisicaoVO exameRequisicaoVO) {

		return (exameRequisicaoVO.getSituacao().trim().equals("L") || exameRequisicaoVO.getSituacao().equals("P") || exameRequisicaoVO.getSituacao().equals("C") ||
				exameRequisicaoVO.getSituacao().equals("I") || exameRequisicaoVO.getSituacao().equals("E"));
	}


	/**
	 * Marks an open booking as in collection now, by the logged user. It moves exams without
	 * result to "T" for the main and each multiguia requisition, refreshes the collection screen
	 * data, saves the booking with mode 1, and ends the unit.
	 */
	private void coletarAgendamentoAberto(AgendamentoBean agendamento) {

		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);

		agendamento.setSituacao("T");
		agendamento.setDataHoraEmColeta(new Date());
		agendamento.setUsuarioEmColeta(usuario);

		try {

			RequisicaoService serviceRequisicao = new RequisicaoService();

			// Atualiza a situacao dos exames sem resultado
			serviceRequisicao.atualizarSituacaoExamesSemResultadoSemCommit(agendamento,"T");
			serviceRequisicao.atualizaRequisicaoTelaColeta(agendamento.getFilial().getCodigo().toString(),agendamento.getRequisicao().getCodigo().toString());

			if(!Funcoes.objectIsNull(agendamento.getRequisicao().getRequisicoesMultiguia())){

				// The service reads the code from the booking, so each multiguia code is swapped
				// in and then restored.
				int codigoRequisicaoAgendada = agendamento.getRequisicao().getCodigo();

				for (Integer codigoRequisicao :agendamento.getRequisicao().getRequisicoesMultiguia()) {

					agendamento.getRequisicao().setCodigo(codigoRequisicao);
					serviceRequisicao.atualizarSituacaoExamesSemResultadoSemCommit(agendamento,"T");
					serviceRequisicao.atualizaRequisicaoTelaColeta(agendamento.getFilial().getCodigo().toString(),codigoRequisicao.toString());
				}

				agendamento.getRequisicao().setCodigo(codigoRequisicaoAgendada);
			}

			// Each multiguia requisition is also updated through its code as text.
			Integer[] mult = agendamento.getRequisicao().getRequisicoesMultiguia();
			if( mult != null){
				for (int i = 0; i < mult.length; i++){
					serviceRequisicao.atualizarSituacaoExamesSemResultadoSemCommit(agendamento.getRequisicao().getFilial().getCodigo().toString(), String.valueOf(mult[i]),"T");
					serviceRequisicao.atualizaRequisicaoTelaColeta(agendamento.getFilial().getCodigo().toString(), String.valueOf(mult[i]));
				}
			}

			AgendamentoService serviceAgendamento = new AgendamentoService();

			serviceAgendamento.gravaAutoCopiaSemCommit(agendamento, 1, Variaveis.filialPadrao, null);

			// On failure everything is undone and a message is shown.
			Conexao.arquivaSQL();


		}catch(final Exception e) {

			try {Conexao.anulaSQL();} catch (Exception e1) {}

			ErrorLogger.mostraMensagem(this, "Não foi possível marcar o agendamento como em coleta.\n" + e.getMessage(), e.getStackTrace());

		}
	}


	private boolean coletarAgendamentoFinalizado(AgendamentoBean agendamento) {

		// verifica se eh necessario marcar a coleta como de faltar material
		boolean isMarcarColetar = ParametrosLocais.getParametro("marcarAColetar") != null
				&& Integer.parseInt(ParametrosLocais.getParametro("marcarAColetar")) == 1;
		// Parameter marcarAColetar = 1 targets "T" for exams without result. Otherwise the target
		// is "F".
		String marcarColetaFaltaMaterial = isMarcarColetar? "T" : "F";

		// Any answer other than yes leaves the scheduling untouched and returns
		// false.
		int respColetar = Funcoes.mensagem(this, "Deseja retornar a situação do agendamento para EM COLETA?", Funcoes.MENSAGEM_PERGUNTA, false);

		// The default no keeps exam situations unchanged when the second question is never
		// asked.
		int respSituacao = JOptionPane.NO_OPTION;

		if (respColetar==JOptionPane.YES_OPTION){

			// The second question names the target situação through Tipos.tipoSituacaoExame.
			respSituacao = Funcoes.mensagem(this, "Deseja alterar a situação dos exames sem resultado para " + Tipos.tipoSituacaoExame(marcarColetaFaltaMaterial) + " ?", Funcoes.MENSAGEM_PERGUNTA, true);

			UsuarioVO usuario = new UsuarioVO();
			usuario.setCodigo(Variaveis.login);

			// The booking goes back to "T" with the current time and user, whatever the exam
			// answer was.
			agendamento.setSituacao("T");
			agendamento.setDataHoraEmColeta(new Date());
			agendamento.setUsuarioEmColeta(usuario);

			try {

				// Only a yes moves exams to the target situação and may mark requisitions
				// excluded.
				if (respSituacao==JOptionPane.YES_OPTION){

					RequisicaoService serviceRequisicao = new RequisicaoService();

					// altera situacao dos exames sem resultado
					serviceRequisicao.atualizarSituacaoExamesSemResultadoSemCommit(
							agendamento.getRequisicao().getFilial().getCodigo().toString(), agendamento.getRequisicao().getCodigo().toString(), marcarColetaFaltaMaterial);

					if(!Funcoes.objectIsNull(agendamento.getRequisicao().getRequisicoesMultiguia())){

						Integer codigoRequisicaoAgendada = agendamento.getRequisicao().getCodigo();

						for (Integer codigoRequisicao :agendamento.getRequisicao().getRequisicoesMultiguia()) {

							agendamento.getRequisicao().setCodigo(codigoRequisicao);
							// This loop sets multiguia exams to "F" through the swapped booking.
							// The next loop then applies the target to each multiguia code.
							serviceRequisicao.atualizarSituacaoExamesSemResultadoSemCommit(agendamento, "F");
						}

						agendamento.getRequisicao().setCodigo(codigoRequisicaoAgendada);
					}

					Integer[] mult = agendamento.getRequisicao().getRequisicoesMultiguia();
					if( mult != null){
						for (int i = 0; i < mult.length; i++){
							serviceRequisicao.atualizarSituacaoExamesSemResultadoSemCommit(agendamento.getRequisicao().getFilial().getCodigo().toString(), String.valueOf(mult[i]), marcarColetaFaltaMaterial);
						}
					}

					ArrayList<ExameRequisicaoVO> exames = agendamento.getRequisicao().getExames();

					boolean comResultado = false;

					// Any main exam in C, E, I, L, P or T counts as a result.
					if (exames != null){
						for (int i = 0; i < exames.size(); i++){
							ExameRequisicaoVO exame = exames.get(i);
							if (exame.getSituacao() != null && (exame.getSituacao().equalsIgnoreCase("C") || exame.getSituacao().equalsIgnoreCase("E") ||
									exame.getSituacao().equalsIgnoreCase("I") || exame.getSituacao().equalsIgnoreCase("L") ||
									exame.getSituacao().equalsIgnoreCase("P") || exame.getSituacao().equalsIgnoreCase("T"))){
								comResultado = true;
								break;
							}
						}
					}

					// Without such an exam, the main requisition and each multiguia are marked
					// excluded.
					if (!comResultado){
						serviceRequisicao.marcarRequisicaoExcluida(agendamento.getRequisicao().getFilial().getCodigo().toString(), agendamento.getRequisicao().getCodigo().toString());
						if( mult != null){
							for (int i = 0; i < mult.length; i++){
								serviceRequisicao.marcarRequisicaoExcluida(agendamento.getRequisicao().getFilial().getCodigo().toString(), String.valueOf(mult[i]));
							}
						}
					}
				}

				// The collection screen data is refreshed only when the target is "T".
				if 	(marcarColetaFaltaMaterial.equals("T")){
					RequisicaoService serviceRequisicao = new RequisicaoService();

					serviceRequisicao.atualizaRequisicaoTelaColeta(agendamento.getFilial().getCodigo().toString(), agendamento.getRequisicao().getCodigo().toString());
				}

				AgendamentoService serviceAgendamento = new AgendamentoService();

				serviceAgendamento.gravaAutoCopiaSemCommit(agendamento, 1, Variaveis.filialPadrao, null);

				Conexao.arquivaSQL();

			}catch(final Exception e) {

				try {Conexao.anulaSQL();} catch (Exception e1) {}

				ErrorLogger.mostraMensagem(this, "Não foi possível marcar o agendamento como em coleta.\n" + e.getMessage(), e.getStackTrace());

				// false tells coletarAgendamento to skip printing and refresh.
				return false;
			}

			PanelAgendamento agenda = RepresentacaoAgendamento.agendamentoSelecionado.getHorario().getPanelAgendamento();

			if( agenda != null) agenda.revalidate();

			return true;
		}

		return false;
	}


	/**
	 * Dispatches every registered button, menu item and combo by source. It then refreshes button
	 * states for every source except buttonOpcoes, and registers the number-removal callback on
	 * lblSenhaGerada again on every call.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonNovo) {
			novo();
		} else if (e.getSource() == buttonRemarcar) {
			remarcar();
		} else if (e.getSource() == buttonExcluir) {
			excluir();
		} else if (e.getSource() == buttonFechar) {
			fechar();
		} else if (e.getSource() == buttonFinalizar) {
			finalizarAgendamento();
		} else if (e.getSource() == buttonColetando) {
			coletarAgendamento();
		} else if (e.getSource() == buttonBloquear) {
			bloquearAgendamento();
		} else if (e.getSource() == itemNovoNormal) {
			criarAgendamento(false);
		} else if (e.getSource() == itemNovoDiferenciado) {
			criarAgendamento(true);
		} else if (e.getSource() == itemRemarcarNormal) {
			remarcar(false);
		} else if (e.getSource() == itemRemarcarDiferenciado) {
			remarcar(true);
		} else if (e.getSource() == buttonOpcoes) {
			// Opens the options menu under its button.
			menuOpcoes.show(buttonOpcoes.getParent(), buttonOpcoes.getX(), buttonOpcoes.getY() + buttonOpcoes.getHeight());
		} else if (e.getSource() == itemImprimirComprovante) {
			imprimirComprovante();
		} else if (e.getSource() == itemImprimirCapa) {
			imprimirCapa();
		} else if (e.getSource() == itemImprimirAnexo) {
			imprimirAnexo();
		} else if (e.getSource() == itemImprimirGuia) {
			// 0 prints the normal guide and 1 the requested-exams guide.
			imprimirGuia(0);
		} else if (e.getSource() == itemImprimirGuiaExamesSolicitados) {
			imprimirGuia(1);
		} else if (e.getSource() == itemImprimirAnexoCobranca) {
			imprimirAnexoCobranca();
		} else if (e.getSource() == itemImprimirRecibo) {
			imprimirRecibo();
		} else if (e.getSource() == itemImprimirProtocoloDestino) {
			imprimirProtocoloDestino();
		} else if (e.getSource() == itemImprimirColeta) {
			imprimirEtiquetaColeta();
		} else if (e.getSource() == itemImprimirTriagem) {
			imprimirEtiquetaTriagem();
		} else if (e.getSource() == itemEditarRequisicao) {
			editarRequisicao();
		} else if (e.getSource() == buttonBuscar) {
			buscarAgendamento();
		} else if (e.getSource() == comboSalas) {
			selecionarSala();
		} else if (e.getSource() == comboLocalizar) {
			selecionarCampoPesquisa();
		} else if (e.getSource() == itemDuplicarAgendamento) {
			// Acts only for the plain item. The submenu items handle duplication on their own.
			verificaBotaoDuplicar();
		} else if (e.getSource() == itemDuplicarAgendamentoHorarioDiferenciado) {
			duplicarAgendamento(true);
		} else if (e.getSource() == itemDuplicarAgendamentoHorarioPadrao) {
			duplicarAgendamento(false);
		} else if (e.getSource() == this.buttonAgendar) {
			agendarRequisicao();
		} else if (e.getSource() == buttonHorarioDiferenciado) {
			criarAgendamento(true);
		} else if (e.getSource() == buttonSenha) {
			// Updates the "Utilizar Senha" item before the menu appears.
			getSenha();
			menuSenha.show(buttonSenha.getParent(), buttonSenha.getX(), buttonSenha.getY() + buttonSenha.getHeight());
		} else if (e.getSource() == itemSolicitarAtendimento) {
			painelSenhaSolicitarAtendimento();
		} else if (e.getSource() == itemSolicitarFila) {
			painelSenhaSolicitarFila();
		} else if (e.getSource() == itemRepetirUtimaSenha) {
			painelRepetirSenha();
		} else if (e.getSource() == itemChamarPacientePeloNome) {
			painelChamarPacientePorNome();
		} else if (e.getSource() == itemChamarUltimaSenha) {
			// Shows the stored number, then resets the stored identifier so the item stays hidden
			// until a new number arrives.
			utilizarSenha();
			Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
			itemChamarUltimaSenha.setVisible(false);
		}

		if (e.getSource() != buttonOpcoes) {
			controlaCampos();
		}

		// Removing the number from the label hides it and resets the stored identifier.
		lblSenhaGerada.addSenhaRemovidaListener(() -> {
			removeSenha();
			Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
		});
	}


	/**
	 * Hides the label only. senhaGerada keeps its value until something clears it.
	 */
	private void removeSenha() {
		lblSenhaGerada.setVisible(false);
		panelBotoesEsquerda.repaint();
	}


	private void painelChamarPacientePorNome() {
		ChamadaPaciente chamadaPaciente = ChamadaPaciente.novaInstancia(Laboratorio.getInstancia());
		// Prefills the call with the patient name shown in the detail panel.
		if (!Funcoes.textoVazio(labelVlrPaciente.getText())) {
			chamadaPaciente.setPaciente(labelVlrPaciente.getText());
		}
		if (chamadaPaciente != null) {
			chamadaPaciente.setVisible(true);
		}
	}


	private void painelRepetirSenha() {
		PainelSenhas painelSenhas = new PainelSenhas();
		if (painelSenhas.contemConfiguracao()) {
			// true asks the integration to repeat the last call. This result is shown but not
			// stored.
			SenhaGeradaDTO senha = painelSenhas.solicitarAtendimento(true);
			if (senha == null) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Não há senhas na fila de atendimento.", JOptionPane.WARNING_MESSAGE);
				return;
			}
			InformacaoSenha infoSenha = InformacaoSenha.novaInstancia(Laboratorio.getInstancia(), senha);
			if (infoSenha != null) {
				infoSenha.setVisible(true);
			}
		}
	}


	private void painelSenhaSolicitarFila() {
		PainelSenhas painelSenhas = new PainelSenhas();
		if (painelSenhas.contemConfiguracao()) {
			// After OK, utilizarSenha shows whatever identifier the integration then holds.
			List<FilaTotemDTO> filasTotem = painelSenhas.carregarFilasPorTotem();
			SolicitarFila infoSenha = SolicitarFila.novaInstancia(Laboratorio.getInstancia(), filasTotem);
			if (infoSenha != null) {
				infoSenha.setVisible(true);
				if (infoSenha.getOK()) {
					utilizarSenha();
				}
			}
		}
	}


	private void painelSenhaSolicitarAtendimento() {
		PainelSenhas painelSenhas = new PainelSenhas();
		if (painelSenhas.contemConfiguracao()) {
			SenhaGeradaDTO senha = painelSenhas.solicitarAtendimento(false);
			if (senha == null) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Não há senhas na fila de atendimento.", JOptionPane.WARNING_MESSAGE);
				return;
			}
			// Stored before the dialog so utilizarSenha can show it after OK.
			Variaveis.retornoAtendimentoPainelSenhas = senha;
			InformacaoSenha infoSenha = InformacaoSenha.novaInstancia(Laboratorio.getInstancia(), senha);
			if (infoSenha != null) {
				infoSenha.setVisible(true);
				if (infoSenha.getOK()) {
					utilizarSenha();
				}
			}
		}
	}


	/**
	 * The requisition-mode "Agendar" button books into the selected slot.
	 */
	private void agendarRequisicao() {
		criarAgendamento(false);
	}


	/**
	 * Duplicates in the normal way only when the user lacks the different-time permission, because
	 * that is when the item is a plain item.
	 */
	private void verificaBotaoDuplicar() {
		if (!Acesso.getAcesso(ACESSO_INCLUIR_DIFERENCIADO)) {
			duplicarAgendamento(false);
		}
	}


	/**
	 * Creates a second open booking for the selected booking's requisition at a time picked in the
	 * dialog. It links the same exams, commits, and selects the copy when it falls on a visible
	 * day. Refreshes are paused for the whole method.
	 */
	private void duplicarAgendamento(boolean isDiferenciado) {
		setPodeAtualizarAgendas(false);
		RequisicaoVO requisicao = null;
		if (RepresentacaoAgendamento.agendamentoSelecionado != null && RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento() != null) {
			requisicao = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().getRequisicao();
		}
		if (requisicao != null) {
			SolicitarDataHoraAgendamento dataHora = new SolicitarDataHoraAgendamento((SalaAtendimentoBean) comboSalas.getSelectedItem(),
					isDiferenciado, false, RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().getDataHoraAgendamento(), false);
			// Horario.bloqueioHorario is true only while the dialog is open.
			Horario.bloqueioHorario = true;
			dataHora.setVisible(true);
			Horario.bloqueioHorario = false;
			if (dataHora.isOk()) {
				FilialVO filial = new FilialVO();
				filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
				SalaAtendimentoVO sala = (SalaAtendimentoVO) dataHora.getSalaAtendimento().toVO();
				UsuarioVO usuario = new UsuarioVO();
				usuario.setFilial(filial);
				usuario.setCodigo(Variaveis.login);
				AgendamentoBean agendamento = new AgendamentoBean();
				agendamento.setDataHora(new Date());
				agendamento.setDataHoraAgendamento(dataHora.getDataHora());
				agendamento.setFilial(filial);
				agendamento.setObservacao(dataHora.getObservacao());
				agendamento.setRequisicao(requisicao);
				agendamento.setSalaAtendimento(sala);
				agendamento.setSituacao("A");
				agendamento.setUsuario(usuario);
				agendamento.setBloqueado(false);
				// Copies are never marked horarioAberto.
				agendamento.setHorarioAberto(false);

				try {
					// Mode 0 creates the booking record. Exam links for the main and multiguia
					// exams follow in the same unit.
					new evtevex.service.recepcao.AgendamentoService().gravaAutoCopiaSemCommit(agendamento, 0, Variaveis.filialPadrao, null);
					for (int i = 0; i < agendamento.getRequisicao().getExames().size(); i++) {
						ExameRequisicaoVO exameRequisicaoVO = agendamento.getRequisicao().getExames().get(i);
						AgendamentoExameRequisicaoBean agendamentoExameRequisicaoBean = new AgendamentoExameRequisicaoBean();
						agendamentoExameRequisicaoBean.setFilial(agendamento.getFilial());
						agendamentoExameRequisicaoBean.setCodigo(agendamento.getCodigo());
						agendamentoExameRequisicaoBean.setRequisicao(agendamento.getRequisicao().getCodigo());
						agendamentoExameRequisicaoBean.setExame(exameRequisicaoVO.getExame().getCodigo());
						agendamentoExameRequisicaoBean.setMaterial(exameRequisicaoVO.getMaterial().getCodigo());
						new evtevex.service.recepcao.AgendamentoService().insertAgendamentoExame(agendamentoExameRequisicaoBean, agendamento.getCodigo(), Variaveis.filialPadrao, null);
					}
					if (!Funcoes.objectIsNull(agendamento.getRequisicao().getRequisicoesMultiguia())) {
						for (int i = 0; i < agendamento.getRequisicao().getExamesMultiguia().size(); i++) {
							ExameRequisicaoVO exameRequisicaoVO = agendamento.getRequisicao().getExamesMultiguia().get(i);
							AgendamentoExameRequisicaoBean agendamentoExameRequisicaoBean = new AgendamentoExameRequisicaoBean();
							agendamentoExameRequisicaoBean.setFilial(agendamento.getFilial());
							agendamentoExameRequisicaoBean.setCodigo(agendamento.getCodigo());
							agendamentoExameRequisicaoBean.setRequisicao(exameRequisicaoVO.getRequisicao());
							agendamentoExameRequisicaoBean.setExame(exameRequisicaoVO.getExame().getCodigo());
							agendamentoExameRequisicaoBean.setMaterial(exameRequisicaoVO.getMaterial().getCodigo());
							new evtevex.service.recepcao.AgendamentoService().insertAgendamentoExame(agendamentoExameRequisicaoBean, agendamento.getCodigo(), Variaveis.filialPadrao, null);
						}
					}
					Conexao.arquivaSQL();
				} catch (Exception e) {
					try {
						Conexao.anulaSQL();
					} catch (Exception e1) {
					}
					ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível salvar agendamento.\n" + e.getMessage(), e.getStackTrace());
				}
				// Works out the visible day with calendar arithmetic. Left 31 of one month matches
				// a copy on the 1st of the next through cal.add.
				GregorianCalendar cal = new GregorianCalendar();
				cal.setTime(dataHora.getDataHora());
				int diaAgen = cal.get(GregorianCalendar.DAY_OF_MONTH);
				int mesAgen = cal.get(GregorianCalendar.MONTH);
				int anoAgen = cal.get(GregorianCalendar.YEAR);
				cal.setTime(labelDataEsquerda.getData());
				int diaAux = cal.get(GregorianCalendar.DAY_OF_MONTH);
				int mesAux = cal.get(GregorianCalendar.MONTH);
				int anoAux = cal.get(GregorianCalendar.YEAR);
				// dia seguinte ao da agenda esquerda, exibido na agenda direita
				cal.add(GregorianCalendar.DAY_OF_MONTH, 1);
				int diaSeguinte = cal.get(GregorianCalendar.DAY_OF_MONTH);
				int mesSeguinte = cal.get(GregorianCalendar.MONTH);
				int anoSeguinte = cal.get(GregorianCalendar.YEAR);
				boolean direita = false, esquerda = false;

				if (diaAgen == diaAux && mesAgen == mesAux && anoAgen == anoAux) {
					esquerda = true;
					agendaEsquerda.atualizaAgendamentos();
					for (int i = 0; i < agendaEsquerda.getAgendamentos().size(); i++) {
						RepresentacaoAgendamento aux = agendaEsquerda.getAgendamentos().get(i);
						if (aux.getAgendamento() != null && aux.getAgendamento().getRequisicao() != null
								&& aux.getAgendamento().getRequisicao().getCodigo().intValue() == requisicao.getCodigo().intValue()) {
							aux.selecionar();
							break;
						}
					}
				} else if (diaAgen == diaSeguinte && mesAgen == mesSeguinte && anoAgen == anoSeguinte) {
					// Copies outside both visible days cause no reload.
					direita = true;
					agendaDireita.atualizaAgendamentos();
					for (int i = 0; i < agendaDireita.getAgendamentos().size(); i++) {
						RepresentacaoAgendamento aux = agendaDireita.getAgendamentos().get(i);
						if (aux.getAgendamento() != null && aux.getAgendamento().getRequisicao() != null
								&& aux.getAgendamento().getRequisicao().getCodigo().intValue() == requisicao.getCodigo().intValue()) {
							aux.selecionar();
							break;
						}
					}

				}
				if (RepresentacaoAgendamento.agendamentoSelecionado != null) {
					if (direita) {
						agendaDireita.scrollRectToVisible(RepresentacaoAgendamento.agendamentoSelecionado.getBounds());
					} else if (esquerda) {
						agendaEsquerda.scrollRectToVisible(RepresentacaoAgendamento.agendamentoSelecionado.getBounds());
					}
				}

			}
		}
		setPodeAtualizarAgendas(true);
	}


	private void editarRequisicao() {
		// The glass pane must be a GlassPaneMensagem. It is put back after the editor.
		GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem) getRootPane().getGlassPane();
		if (RepresentacaoAgendamento.agendamentoSelecionado != null && RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento() != null
				&& RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().getRequisicao() != null) {
			RequisicaoVO reqAux = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().getRequisicao();
			// Opens the requisition editor in the booking's situação and time, with its multiguia
			// codes, and waits until it closes.
			AbrirRequisicao janela = new AbrirRequisicao((Frame) getTopLevelAncestor(), glassPaneMensagem, false, RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().getSituacao(), RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().getDataHoraAgendamento());
			janela.setRequisicao(reqAux.getFilial().getCodigo().toString(), reqAux.getCodigo().toString(), RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().getRequisicao().getRequisicoesMultiguia());
			janela.setVisible(true);
			HashMap<String, Object> chaves = new HashMap<>();
			chaves.put("fil_codigo", reqAux.getFilial().getCodigo());
			chaves.put("req_codigo", reqAux.getCodigo());
			try {
				
				// Every exam link of the booking is deleted first and rebuilt below from the final
				// exam lists.
				if (reqAux.getExames() != null) {
					for (ExameRequisicaoVO exameRequisicaoVO : reqAux.getExames()) {
						new AgendamentoService().deletarExamesAgendamento(RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento(), exameRequisicaoVO);
					}
				}
				if (reqAux.getExamesMultiguia() != null) {
					for (ExameRequisicaoVO exameRequisicaoVO : reqAux.getExamesMultiguia()) {
						new AgendamentoService().deletarExamesAgendamento(RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento(), exameRequisicaoVO);
					}
				}

				
				Conexao.setSessaoConexao(true);
				ArrayList<ExameRequisicaoVO> listaExamesAdicionados = new ArrayList<>();
				RequisicaoVO requisicao = (RequisicaoVO) new RequisicaoService().getVO(chaves);

				// Unchanged exams keep the lists the booking already had.
				if (!requisicao.getExcluida() && !janela.getRequisicao().isRequisicaoExameAlterada()) {
					requisicao.setExames(reqAux.getExames());
					requisicao.setExamesMultiguia(reqAux.getExamesMultiguia());
				}
				
				boolean exameAlterado = janela.getRequisicao().isRequisicaoExameAlterada();
				// A change in any multiguia editor counts as a change.
				if (!exameAlterado && janela.multiguias != null) {
					for (Object item : janela.multiguias) {
						Requisicao req = (Requisicao) item;
						exameAlterado = req.isRequisicaoExameAlterada();
						if (exameAlterado) {
							break;
						}
					}
				}
				ArrayList<ExameRequisicaoVO> listaEx = new ArrayList<>();
				ArrayList<ExameRequisicaoVO> listaM = new ArrayList<ExameRequisicaoVO>();
				if (exameAlterado) {
					listaEx.addAll(requisicao.getExames());
					if (requisicao.getExamesMultiguia() != null) {
						listaM.addAll(requisicao.getExamesMultiguia());
					}
				} else {
					listaEx.addAll(reqAux.getExames());
					if (reqAux.getExamesMultiguia() != null) {
						listaM.addAll(reqAux.getExamesMultiguia());
					}
				}
				if (!requisicao.getExcluida() && exameAlterado) {
					JanelaSelecionaExameAgendamento dialog = JanelaSelecionaExameAgendamento.novaInstancia(Laboratorio.getInstancia(), requisicao);
					// Cancel is offered only when the booking had exams before.
					dialog.setUsuarioPodeCancelar((!reqAux.getExames().isEmpty() || !reqAux.getExamesMultiguia().isEmpty()));
					dialog.setVisible(true);

					// A confirmed, non-empty pick replaces both lists, split by requisition code.
					// Otherwise the previous lists are kept.
					if (dialog.getOK() && !dialog.getExameSelecionado().isEmpty()) {
						listaEx.clear();
						listaM.clear();

						for (ExameRequisicaoVO exameRequisicaoVO : dialog.getExameSelecionado()) {
							if (requisicao.getCodigo().toString().equals(exameRequisicaoVO.getRequisicao().toString())) {
								listaEx.add(exameRequisicaoVO);
							} else {
								listaM.add(exameRequisicaoVO);
							}
						}
						requisicao.setExames(listaEx);
						requisicao.setExamesMultiguia(listaM);

					} else {
						requisicao.setExames(reqAux.getExames());
						if (reqAux.getExamesMultiguia() != null) {
							requisicao.setExamesMultiguia(reqAux.getExamesMultiguia());
						}
					}
				}
				// A paid requisition is unlinked from scheduling.
				if (requisicao.getTotalPago() > 0) {
					new RequisicaoService().desvincularRequisicaoAgendamento(String.valueOf(requisicao.getFilial().getCodigo()), String.valueOf(requisicao.getCodigo()));
				}

				if (requisicao.getExames() != null) {
					for (ExameRequisicaoVO exameRequisicaoVORetorno : requisicao.getExames()) {
						if (!exameRequisicaoVORetorno.getExcluido()) {
							listaExamesAdicionados.add(exameRequisicaoVORetorno);
						}
					}
				}
				if (requisicao.getExamesMultiguia() != null) {
					for (ExameRequisicaoVO exameRequisicaoVORetorno : requisicao.getExamesMultiguia()) {
						if (!exameRequisicaoVORetorno.getExcluido()) {
							listaExamesAdicionados.add(exameRequisicaoVORetorno);
						}
					}
				}
				// Links are re-added for every non-excluded exam in the final lists.
				for (ExameRequisicaoVO exameRequisicaoVO : listaExamesAdicionados) {
					new AgendamentoService().adicionarExamesAgendamento(RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento(), exameRequisicaoVO);
				}
				RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento().setRequisicao(requisicao);

				AgendamentoBean agd = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento();
				// For an unfinished booking with exams, each exam row is saved with its current
				// situação and collection becomes available again.
				if (!agd.getSituacao().equals("F") && (!requisicao.getExames().isEmpty() || !requisicao.getExamesMultiguia().isEmpty())) {
					for (ExameRequisicaoVO exameRequisicaoVO : requisicao.getExames()) {
						new RequisicaoService().atualizarExameRequisicao(exameRequisicaoVO, exameRequisicaoVO.getSituacao(), Conexao.getStatement());
					}
					if (requisicao.getExamesMultiguia() != null) {
						for (ExameRequisicaoVO exameRequisicaoVO : requisicao.getExamesMultiguia()) {
							new RequisicaoService().atualizarExameRequisicao(exameRequisicaoVO, exameRequisicaoVO.getSituacao(), Conexao.getStatement());
						}
					}
					buttonColetando.setEnabled(true);
				}
				Conexao.arquivaSQL();
				Conexao.setSessaoConexao(false);
			} catch (ThreadDaoException e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível atualizar requisição.\n" + e.getMessage(), e.getStackTrace());
			} catch (Exception e) {
				try {
					Conexao.anulaSQL();
				} catch (SQLException e1) {
				}
				ErrorLogger.mostraMensagem(this, "Não foi possível atualizar requisição.\n" + e.getMessage(), e.getStackTrace());
			}
			// Whatever the outcome, the glass pane is put back and the booking is reselected,
			// redrawn and its panel reloaded.
			getRootPane().setGlassPane(glassPaneMensagem);
			RepresentacaoAgendamento.agendamentoSelecionado.selecionar();
			RepresentacaoAgendamento.agendamentoSelecionado.montaRepresentacao();
			RepresentacaoAgendamento.agendamentoSelecionado.getHorario().getPanelAgendamento().atualizaAgendamentos();
		}
	}


	private void buscarAgendamento() {
		String campo = comboLocalizar.getSelectedItem().toString();
		if (campo.equalsIgnoreCase("Requisição")) {
			// Requisition searches first pass textLocalizar through the inherited
			// processarNumeroTubo.
			processarNumeroTubo(null,textLocalizar);
		}
		// pesquisar returns the chosen booking, or null when nothing is picked.
		final AgendamentoBean agendamento = (AgendamentoBean) pesquisar();
		if (agendamento != null) {
			HashMap<String, Object> chaves = new HashMap<>();
			chaves.put("fil_codigo", agendamento.getSalaAtendimento().getFilial().getCodigo());
			chaves.put("sal_codigo", agendamento.getSalaAtendimento().getCodigo());
			SalaAtendimentoBean salaBean = null;
			try {
				salaBean = (SalaAtendimentoBean) new SalaAtendimentoService().getBean(chaves);
			} catch (ThreadDaoException e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível carregar sala de atendimento.\n" + e.getMessage(), e.getStackTrace());
				return;
			}
			// Selecting the room fires selecionarSala, which clears and reloads.
			comboSalas.setSelectedItem(salaBean);
			// Moves both headers to the booking's day and the next day, then loads the left agenda
			// for that day.
			labelDataEsquerda.setData(agendamento.getDataHoraAgendamento());
			labelDataDireita.setData(Funcoes.somaDias(agendamento.getDataHoraAgendamento(), 1));
			agendaEsquerda.buscaAgendamentos(salaBean, Integer.parseInt(Variaveis.filialPadrao), agendamento.getDataHoraAgendamento());
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					final ArrayList<RepresentacaoAgendamento> agendamentos = agendaEsquerda.getAgendamentos();
					for (int i = 0; i < agendamentos.size(); i++) {
						RepresentacaoAgendamento aux = agendamentos.get(i);
						// Selection and scroll run later, on the event queue, once the left agenda
						// holds the loaded bookings.
						if (aux.getAgendamento().equals(agendamento)) {
							aux.selecionar();
						}
					}
					agendaEsquerda.revalidate();

					if (RepresentacaoAgendamento.agendamentoSelecionado != null) {
						agendaEsquerda.scrollRectToVisible(RepresentacaoAgendamento.agendamentoSelecionado.getHorario().getBounds());
					}
					// Reloads both agendas with the new dates and the room settings.
					atualizarDadosAgendas();
				}
			});
		}
	}


	private void selecionarCampoPesquisa() {
		String campo = comboLocalizar.getSelectedItem().toString();
		if (campo.equalsIgnoreCase("Requisição")) {
			// Requisition searches take up to 12 digits, right-aligned. Patient and doctor take up
			// to 80 characters of text, in upper case when the parameter asks for it.
			textLocalizar.setDocument(12, TTextField.INTEIRO);
			textLocalizar.setHorizontalAlignment(JFormattedTextField.RIGHT);
		} else {
			textLocalizar.setDocument(80, TTextField.TEXTO);
			textLocalizar.setHorizontalAlignment(JFormattedTextField.LEFT);
			textLocalizar.setUpperCase(ParametrosGerais.getUpperCase());
		}
	}


	private void selecionarSala() {
		// Ignored while the combo is being refilled.
		if (adicionandoItens) {
			return;
		}
		// A room change drops the previous selection and detail fields before loading the new
		// room.
		limparSelecionado();
		controlaCampos();
		if (comboSalas.getSelectedItem() != null && comboSalas.getSelectedItem() instanceof SalaAtendimentoBean) {
			atualizarDadosAgendas();
		}
		// After loading, both agendas scroll to the current time.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				agendaEsquerda.scrollRectToVisible(agendaEsquerda.getRetanguloHorarioAtual());
				agendaDireita.scrollRectToVisible(agendaDireita.getRetanguloHorarioAtual());
				agendaEsquerda.setVisible(true);
				agendaDireita.setVisible(true);
			}
		});
	}


	private void imprimirComprovante() {
		// The print methods dereference the selection directly. buttonOpcoes is visible only while
		// a booking is selected.
		AgendamentoBean agendamento = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento();
		if (agendamento != null && agendamento.getRequisicao() != null) {
			try {
				// Prints for the main requisition, then each multiguia, and closes the unit. The
				// anexo, guia, cobrança, recibo, capa and protocolo variants below follow the same
				// order but only report SQL errors.
				Impressao.imprimirComprovante(agendamento.getRequisicao().getFilial().getCodigo().toString(), agendamento.getRequisicao().getCodigo().toString());
				Integer[] mult = agendamento.getRequisicao().getRequisicoesMultiguia();
				if (mult != null) {
					for (int i = 0; i < mult.length; i++) {
						Impressao.imprimirComprovante(agendamento.getRequisicao().getFilial().getCodigo().toString(), String.valueOf(mult[i]));
					}
				}
				Conexao.arquivaSQL();
			} catch (Exception ex) {
				try {
					Conexao.anulaSQL();
				} catch (SQLException e) {
				}
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),"Agendamento (1176)");
			}
		}
	}


	private void imprimirAnexo() {
		AgendamentoBean agendamento = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento();
		if (agendamento != null && agendamento.getRequisicao() != null) {
			try {
				Impressao.imprimirAnexo(agendamento.getRequisicao().getFilial().getCodigo().toString(), agendamento.getRequisicao().getCodigo().toString());
				Integer[] mult = agendamento.getRequisicao().getRequisicoesMultiguia();
				if (mult != null) {
					for (int i = 0; i < mult.length; i++) {
						Impressao.imprimirAnexo(agendamento.getRequisicao().getFilial().getCodigo().toString(), String.valueOf(mult[i]));
					}
				}
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),"Agendamento (1194)");
			}
		}
	}

	
	private void imprimirGuia(int tipoGuia){
		AgendamentoBean agendamento = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento();
		if (agendamento != null && agendamento.getRequisicao() != null) {
			try {
				Impressao.imprimirGuia(getTopLevelAncestor(), agendamento.getRequisicao().getFilial().getCodigo().toString(), agendamento.getRequisicao().getCodigo().toString(),true,tipoGuia);
				Integer[] mult = agendamento.getRequisicao().getRequisicoesMultiguia();
				if (mult != null) {
					for (int i = 0; i < mult.length; i++) {
						Impressao.imprimirGuia(getTopLevelAncestor(), agendamento.getRequisicao().getFilial().getCodigo().toString(), String.valueOf(mult[i]),true,tipoGuia);
					}
				}
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),"Agendamento (2175)");
			}
		}		
	}

	
	private void imprimirAnexoCobranca() {
		AgendamentoBean agendamento = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento();
		if (agendamento != null && agendamento.getRequisicao() != null) {
			try {
				Impressao.imprimirAnexoCobranca(agendamento.getRequisicao().getFilial().getCodigo().toString(), agendamento.getRequisicao().getCodigo().toString());
				Integer[] mult = agendamento.getRequisicao().getRequisicoesMultiguia();
				if (mult != null) {
					for (int i = 0; i < mult.length; i++) {
						Impressao.imprimirAnexoCobranca(agendamento.getRequisicao().getFilial().getCodigo().toString(), String.valueOf(mult[i]));
					}
				}
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			}
		}
	}


	private void imprimirRecibo() {
		AgendamentoBean agendamento = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento();
		if (agendamento != null && agendamento.getRequisicao() != null) {
			try {
				Impressao.imprimirRecibo(agendamento.getRequisicao().getFilial().getCodigo().toString(), agendamento.getRequisicao().getCodigo().toString());
				Integer[] mult = agendamento.getRequisicao().getRequisicoesMultiguia();
				if (mult != null) {
					for (int i = 0; i < mult.length; i++) {
						Impressao.imprimirRecibo(agendamento.getRequisicao().getFilial().getCodigo().toString(), String.valueOf(mult[i]));
					}
				}
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),"Agendamento (1212)");
			}
		}
	}


	private void imprimirCapa() {
		AgendamentoBean agendamento = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento();
		if (agendamento != null && agendamento.getRequisicao() != null) {
			try {
				Impressao.imprimirCapa(agendamento.getRequisicao().getFilial().getCodigo().toString(), agendamento.getRequisicao().getCodigo().toString());
				Integer[] mult = agendamento.getRequisicao().getRequisicoesMultiguia();
				if (mult != null) {
					for (int i = 0; i < mult.length; i++) {
						Impressao.imprimirCapa(agendamento.getRequisicao().getFilial().getCodigo().toString(), String.valueOf(mult[i]));
					}
				}
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),"Agendamento (1230)");
			}
		}
	}


	private void imprimirProtocoloDestino() {
		AgendamentoBean agendamento = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento();
		if (agendamento != null && agendamento.getRequisicao() != null) {
			try {
				// The destination protocol opens in preview only when the local parameter is "1".
				boolean v = ParametrosLocais.getParametro("visualizarProtocoloDestino") != null && ParametrosLocais.getParametro("visualizarProtocoloDestino").equals("1");
				Impressao.imprimirProtocoloDestino(agendamento.getRequisicao().getFilial().getCodigo().toString(), agendamento.getRequisicao().getCodigo().toString(), true, v);
				Integer[] mult = agendamento.getRequisicao().getRequisicoesMultiguia();
				if (mult != null) {
					for (int i = 0; i < mult.length; i++) {
						Impressao.imprimirProtocoloDestino(agendamento.getRequisicao().getFilial().getCodigo().toString(), String.valueOf(mult[i]), true, v);
					}
				}
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),"Agendamento (1254)");
			}
		}
	}

	
	private void imprimirEtiquetaColeta() {
		AgendamentoBean agendamento = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento();
		if (agendamento != null && agendamento.getRequisicao() != null) {
			try {
				// Collection labels cover only the main requisition code.
				Impressao.imprimirEtiquetaColeta(agendamento.getRequisicao().getFilial().getCodigo().toString(), agendamento.getRequisicao().getCodigo().toString());
				Conexao.arquivaSQL();
			} catch (Exception ex) {
				try {
					Conexao.anulaSQL();
				} catch (SQLException e) {
				}
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Agendamento (1260)");
			}
		}
	}

	
	private void imprimirEtiquetaTriagem(){
		
			AgendamentoBean agendamento  = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento();
			if(agendamento != null && agendamento.getRequisicao() != null){
				
				
				try{

					Impressao.imprimirEtiquetaTriagem(agendamento.getRequisicao().getFilial().getCodigo().toString(), agendamento.getRequisicao().getCodigo().toString(), Variaveis.login);
					Integer[] mult = agendamento.getRequisicao().getRequisicoesMultiguia();
					if(mult != null){
						for(int i=0; i < mult.length; i++){
							Impressao.imprimirEtiquetaTriagem(agendamento.getRequisicao().getFilial().getCodigo().toString(), String.valueOf(mult[i]), Variaveis.login);
						}
					}
					
					Conexao.arquivaSQL();
				}
				catch(Exception ex){
					try {
						Conexao.anulaSQL();
					} catch (SQLException e1) {
						
					}
					ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Agendamento (1278)");
				}
			}
	}

	
	private void bloquearAgendamento(){
			// buttonBloquear is enabled only with a slot selected. The panel reloads first, and
			// the slot is read again because the reload may replace it.
			Horario aux = Horario.horarioSelecionado;
			aux.getPanelAgendamento().atualizaAgendamentos();
			aux = Horario.horarioSelecionado;
			// Only a slot with no booking can be blocked or unblocked.
			if(aux != null && aux.getQuantidadeAgendamentos() == 0){
				int resp = JOptionPane.NO_OPTION;
				if(aux.isBloqueado){					
					resp = Funcoes.mensagem(this, "Deseja desbloquear o horário selecionado?", Funcoes.MENSAGEM_PERGUNTA);
				}
				else{					
					resp = Funcoes.mensagem(this, "Deseja bloquear o horário selecionado?", Funcoes.MENSAGEM_PERGUNTA);
				}
				if(resp == JOptionPane.YES_OPTION){
					if(aux.isBloqueado){						
						removerBloqueioHorario(aux);
					}
					else{						
						criarBloqueioHorario(aux);
					}
					aux.getPanelAgendamento().atualizaAgendamentos();
				}
			}
			else{
				Funcoes.mensagem(this, "Não é possível bloquear o horário.\n Horário possui um agendamento.", JOptionPane.WARNING_MESSAGE);
			}
	}


	/**
	 * Unblocks a slot by cancelling every booking held by its representations, then ends the unit.
	 */
	private void removerBloqueioHorario(Horario horario){
		if(horario == null){
			return;
		}
		AgendamentoService service = new AgendamentoService();
		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);
		try {
			ArrayList<RepresentacaoAgendamento> agendamentos = horario.getAgendamentos();
			if(agendamentos != null){
				for(int i=0; i < agendamentos.size(); i++){
					RepresentacaoAgendamento rep = agendamentos.get(i);
					if(rep != null){
						AgendamentoBean bean = rep.getAgendamento();
						if(bean != null){
							service.cancelarAgendamento(bean, Variaveis.filialPadrao, usuario, new Date());
						}
					}
				}
			}
			Conexao.arquivaSQL();
		} catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {
				
			}
			ErrorLogger.mostraMensagem(this, "Não foi possível desbloquear agendamento.\n"+e.getMessage(), e.getStackTrace());
		}
	}

	
	/**
	 * Blocks a slot by saving a booking with no requisition, flagged bloqueado, at the slot's
	 * start time in the selected room.
	 */
	private void criarBloqueioHorario(Horario horario){
		if(horario == null){
			return;
		}
		
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);
		Calendar aux = Calendar.getInstance();
		aux.setTime(horario.getPanelAgendamento().getData());
		aux.set(Calendar.HOUR_OF_DAY, horario.horaInicial);
		aux.set(Calendar.MINUTE, horario.minutoInicial);
		
		SalaAtendimentoVO sala = (SalaAtendimentoVO)((SalaAtendimentoBean)comboSalas.getSelectedItem()).toVO();
		
		// Um agendamento bloqueado, sem requisição, ocupa o horário
		AgendamentoBean agendamento = new AgendamentoBean();
		agendamento.setDataHora(new Date());		
		agendamento.setDataHoraAgendamento(aux.getTime());
		agendamento.setFilial(filial);
		agendamento.setSalaAtendimento(sala);
		agendamento.setSituacao("A");		
		agendamento.setUsuario(usuario);
		agendamento.setHorarioAberto(false);
		agendamento.setBloqueado(true);
		agendamento.setUsuarioBloqueado(usuario);
		
		try {
			new AgendamentoService().gravaAutoCopiaSemCommit(agendamento, 0, Variaveis.filialPadrao, null);
			Conexao.arquivaSQL();
		} catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {

			}
			ErrorLogger.mostraMensagem(this, "Não foi possível bloquear horário.\n"+e.getMessage(), e.getStackTrace());
		}
		
		
	}

	
	/**
	 * Applied to both agendas together, so neither refreshes while the other is paused.
	 */
	private void setPodeAtualizarAgendas(boolean podeAtualizar){
		agendaDireita.setPodeAtualizarAgenda(podeAtualizar);
		agendaEsquerda.setPodeAtualizarAgenda(podeAtualizar);
	}

	
	/**
	 * Sets tab, button and menu state from the current selection and slot. For a booking in "T":
	 * Remarcar on, Em Coleta off, Finalizar on, Excluir on.
	 */
	@Override
	protected void controlaCampos() {	
			boolean isSelecionado = RepresentacaoAgendamento.agendamentoSelecionado != null;
			if(isSelecionado){
				tabbedPane.setVisible(true);
				//refresh
				SwingUtilities.invokeLater(new Runnable(){
					// Deferred to the event queue. When the selected booking's slot is outside the
					// visible part of its agenda, that agenda is revalidated.
					@Override
					public void run(){
						if(RepresentacaoAgendamento.agendamentoSelecionado != null && RepresentacaoAgendamento.agendamentoSelecionado.getHorario() != null){
							Rectangle aux = new Rectangle(0, (int)RepresentacaoAgendamento.agendamentoSelecionado.getHorario().getLocation().getY(), 10, (int)RepresentacaoAgendamento.agendamentoSelecionado.getHorario().getSize().getHeight());
							PanelAgendamento agenda = RepresentacaoAgendamento.agendamentoSelecionado.getHorario().getPanelAgendamento();
							if(agenda != null && !agenda.getVisibleRect().contains(aux)){
								agenda.revalidate();
							}
						}
						
						
					}
				});
			}
			else{
				tabbedPane.setVisible(false);
			}
			
			AgendamentoBean agendamentoAux = RepresentacaoAgendamento.agendamentoSelecionado!= null && isSelecionado?RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento() : null;
			
			boolean isAberto = agendamentoAux != null && isSelecionado && agendamentoAux.getSituacao().equalsIgnoreCase("A");
			boolean isColetando = agendamentoAux!= null && isSelecionado && agendamentoAux.getSituacao().equalsIgnoreCase("T");
			boolean isFinalizado = agendamentoAux != null && isSelecionado && agendamentoAux.getSituacao().equalsIgnoreCase("F");
			Horario aux = Horario.horarioSelecionado;		
			
			// Só considera o horário se pertencer a uma das agendas desta tela
			if(aux != null && aux.getPanelAgendamento() != agendaDireita && aux.getPanelAgendamento() != agendaEsquerda){
				// A slot selected on another screen's agenda is ignored.
				aux = null;
			}
			if(aux != null && aux.isBloqueado){
				buttonBloquear.setText("Desbloquear horário");
			}
			else{
				buttonBloquear.setText("Bloquear horário");
			}
	        Horario horario = Horario.horarioSelecionado;
	        
			// horario is the same object as aux whenever aux is not null, and the && stops before
			// it otherwise.
			buttonNovo.setEnabled(aux != null && !horario.isBloqueado);
			// Block needs an empty slot.
			buttonBloquear.setEnabled(aux != null && aux.getQuantidadeAgendamentos() == 0);
			buttonRemarcar.setEnabled(isSelecionado && !isFinalizado);			
			// Collection is offered for open bookings only.
			buttonColetando.setEnabled(isSelecionado && !isColetando && !isFinalizado);
			buttonFinalizar.setEnabled(isColetando);
			buttonExcluir.setEnabled(isAberto || isColetando);
			
			itemImprimirAnexo.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ANEXO));
			itemImprimirProtocoloDestino.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_PROTOCOLO_DESTINO));
			itemImprimirComprovante.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_COMPROVANTE));
			itemImprimirRecibo.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_RECIBO));
			itemImprimirColeta.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_COLETA));
			itemImprimirTriagem.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_TRIAGEM));
			itemImprimirCapa.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_CAPA));
			itemImprimirGuia.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_GUIA));
			itemImprimirGuiaExamesSolicitados.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_GUIA));
			itemTermoConsentimento.setVisible(Acesso.getAcesso(ACESSO_TERMO_CONSENTIMENTO));
			itemImprimirAnexoCobranca.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ANEXO_COBRANCA));
			// The Imprimir submenu is visible when at least one of its items is.
			boolean mostrarImprimir = itemImprimirAnexo.isVisible() ||
					itemImprimirProtocoloDestino.isVisible() ||
					itemImprimirComprovante.isVisible() ||
					itemImprimirRecibo.isVisible() ||
					itemImprimirColeta.isVisible() ||
					itemImprimirTriagem.isVisible() ||
					itemImprimirCapa.isVisible() ||
					itemImprimirAnexoCobranca.isVisible() ||
					itemImprimirGuia.isVisible() ||
					itemImprimirGuiaExamesSolicitados.isVisible() ||
					itemTermoConsentimento.isVisible();
			
			itemImprimir.setVisible(mostrarImprimir);
			
			// The options menu is available only with a selected booking.
			buttonOpcoes.setVisible(isSelecionado);
			
			itemEditarRequisicao.setVisible(Acesso.getAcesso(ACESSO_EDITAR_REQUISICAO));
			itemDuplicarAgendamento.setVisible(Acesso.getAcesso(ACESSO_DUPLICAR_AGENDAMENTO));
			
	}


	/**
	 * Empty. This screen clears its fields through limparSelecionado.
	 */
	@Deprecated
	@Override
	protected void limparCampos() {
		
		
	}


	/**
	 * Opens the booking search over requisition, booking, patient, doctor, agreement and room. The
	 * chosen row is loaded as an AgendamentoBean by branch and booking code. Cancel or no choice
	 * returns null.
	 */
	@Override
	protected AbstractThreadBean pesquisar() {
		
		Conexao.setSessaoConexao(true);
		FrmPesquisa p = FrmPesquisa.novaInstancia(Laboratorio.getInstancia(), "Pesquisando Requisições de Agendamentos" );
					
		if(p != null){
			
            
			StringBuilder buf = new StringBuilder();
            buf.append(" select req.req_codigo ");
            buf.append("       ,pac.pac_nome ");
            // Branches of type "C" also fetch and show the patient's social name.
            boolean filialAnalisesClinicas = Variaveis.tipoFilialPadrao.equals("C");
            if (filialAnalisesClinicas) {
            	buf.append("       ,pac.pac_nomesocial ");
            }
            buf.append("       ,agd.agd_datahoraagenda ");
            buf.append("       ,sal.sal_descricao ");
            buf.append("\t\t\t ,med.med_nome ");
            buf.append("       ,con.con_fantasia ");
            buf.append("       ,agd.agd_codigo ");
            buf.append("   from requisicao req ");
            buf.append("   join agendamento agd on agd.fil_codigo = req.fil_codigo and agd.req_codigo = req.req_codigo ");
            buf.append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
            buf.append("   join medico med on req.fil_codigo = med.fil_codigo and req.med_conselho = med.med_conselho and req.med_crm = med.med_crm and req.med_uf = med.med_uf ");
            buf.append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
            buf.append("   join salaatendimento sal on agd.fil_codigo = sal.fil_codigo and agd.sal_codigo = sal.sal_codigo ");
            
            
            p.setSql( buf.toString());
            
            p.removerCampos();
            p.adicionaCampo("req.req_codigo", "Código", 1, "", 3);
            p.adicionaCampo("pac_nome", "pac_nomesocial", "Paciente", 8, "", 2, 2, true, false);
            if (filialAnalisesClinicas) {
            	p.adicionaCampo("pac_nomesocial", "Nome Social", 0, "", 2, 1, true, false);
            }
            p.adicionaCampo("agd.agd_datahoraagenda", "Data/Hora", 4, "dd/MM/yyyy HH:mm",0);
            p.adicionaCampo("sal.sal_descricao","Sala Atendimento",0,"",2);
            p.adicionaCampo("med.med_nome","Médico",0,"",2);            
            p.adicionaCampo("con.con_fantasia","Fantasia Convênio",0,"",2);
            p.adicionaCampo("agd.agd_codigo","Agendamento",1,"",3);
            
            
			p.setOrdem("Código");
			
			// With search text, the chosen field and text start the search. Otherwise it opens
			// filtering by patient.
			if(!Funcoes.textoVazio(textLocalizar)){
				p.setFiltroInicial(comboLocalizar.getSelectedItem().toString(), 2);
				p.setValorInicial(textLocalizar.getText());
			}
			else{
				p.setFiltroInicial("Paciente", 2);
			}
			// Exclui agendamentos nas situações "C" e "R"
			p.setFiltro(" agd.fil_codigo = "+Integer.parseInt(Variaveis.filialPadrao)+" and agd_situacao NOT IN(upper('"+"C"+"'), upper('"+"R"+"')) ");
					
			// Blocks until the user closes the search.
			p.setVisible(true);
						
			if (p.selecionouRegistro() && p.getRegistroSelecionado() != null) {	
	            AgendamentoService service = new AgendamentoService();
	            AgendamentoBean bean = null;
	            try {
	            	HashMap<String, Object> chaves = new HashMap<String, Object>();
	            	chaves.put("fil_codigo", Integer.parseInt(Variaveis.filialPadrao));
	            	// Only the booking code is read back from the chosen row.
	            	chaves.put("agd_codigo", Integer.parseInt(p.getRegistroSelecionado().get("agd_codigo").toString()));
	            	
	            	Conexao.setSessaoConexao(true);
					bean = (AgendamentoBean) service.getBean(chaves);
					Conexao.setSessaoConexao(false);
				} catch (ThreadDaoException e) {
					ErrorLogger.mostraMensagem(this, "Não foi possível carregar agendamento.\n"+e.getMessage(), e.getStackTrace());
				}		
				return bean;	
			}
		}
		Conexao.setSessaoConexao(false);
		return null;
	}


	/**
	 * Template hooks of FrmCadPadraoBean that return null or false here. This screen writes
	 * through its own methods instead.
	 */
	@Deprecated
	@Override
	protected AbstractThreadBean getBeanPreenchido() {
		return null;
	}


	@Deprecated
	@Override
	protected void preencherCampos(AbstractThreadBean bean) {

	}


	@Deprecated
	@Override
	protected String getCopiaFiliais() {
		
		return null;
	}


	@Deprecated
	@Override
	public boolean validaCampos() {
		return false;
	}


	@Deprecated
	@Override
	public String getRetornoParaPesquisa() {
	
		
		return null;
	}


	@Deprecated
	@Override
	public String getCampoRetornoParaPesquisa() {

		return null;
	}


    @Override
    public void retrocederData() {
        // Moves both days back by one, re-checks each week day and reloads. The deferred task
        // scrolls to the current time and shows both agendas.
        labelDataDireita.setData(Funcoes.subtraiDias(labelDataDireita.getData(), 1));
        agendaDireita.validaDiaSemana((SalaAtendimentoBean) comboSalas.getSelectedItem(), labelDataDireita.getData());
        agendaDireita.buscaAgendamentos((SalaAtendimentoBean) comboSalas.getSelectedItem(), Integer.parseInt(Variaveis.filialPadrao), labelDataDireita.getData());
        labelDataEsquerda.setData(Funcoes.subtraiDias(labelDataEsquerda.getData(), 1));
        agendaEsquerda.validaDiaSemana((SalaAtendimentoBean) comboSalas.getSelectedItem(), labelDataEsquerda.getData());
        agendaEsquerda.buscaAgendamentos((SalaAtendimentoBean) comboSalas.getSelectedItem(), Integer.parseInt(Variaveis.filialPadrao), labelDataEsquerda.getData());
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                agendaEsquerda.scrollRectToVisible(agendaEsquerda.getRetanguloHorarioAtual());
                agendaDireita.scrollRectToVisible(agendaDireita.getRetanguloHorarioAtual());
                agendaEsquerda.setVisible(true);
                agendaDireita.setVisible(true);
            }
        });
    }


    /**
     * Moves both days forward by one, with the same checks and reloads as going back, and no
     * scroll.
     */
    @Override
    public void avancarData() {
        labelDataDireita.setData(Funcoes.somaDias(labelDataDireita.getData(), 1));
        agendaDireita.validaDiaSemana((SalaAtendimentoBean) comboSalas.getSelectedItem(), labelDataDireita.getData());
        agendaDireita.buscaAgendamentos((SalaAtendimentoBean) comboSalas.getSelectedItem(), Integer.parseInt(Variaveis.filialPadrao), labelDataDireita.getData());
        labelDataEsquerda.setData(Funcoes.somaDias(labelDataEsquerda.getData(), 1));
        agendaEsquerda.validaDiaSemana((SalaAtendimentoBean) comboSalas.getSelectedItem(), labelDataEsquerda.getData());
        agendaEsquerda.buscaAgendamentos((SalaAtendimentoBean) comboSalas.getSelectedItem(), Integer.parseInt(Variaveis.filialPadrao), labelDataEsquerda.getData());
    }


    @Override
    public void calendarioSelecionado(LabelDataAgenda source, Date data) {
        // A date picked on the right puts the left on the previous day, and a date picked on the
        // left puts the right on the next day. Both headers redraw and both agendas reload.
        if (source == labelDataDireita) {
            labelDataDireita.setData(data);
            labelDataDireita.montaPainel();
            labelDataEsquerda.setData(Funcoes.subtraiDias(data, 1));
            labelDataEsquerda.montaPainel();
        } else {
            labelDataEsquerda.setData(data);
            labelDataEsquerda.montaPainel();
            labelDataDireita.setData(Funcoes.somaDias(data, 1));
            labelDataDireita.montaPainel();
        }
        atualizarDadosAgendas();
    }


    /**
     * Both date headers rebuild themselves for the new width.
     */
    @Override
    public void componentResized(ComponentEvent e) {
        labelDataDireita.montaPainel();
        labelDataEsquerda.montaPainel();
    }


    @Override
    @Deprecated
    public void componentMoved(ComponentEvent e) {
    }


    @Override
    @Deprecated
    public void componentShown(ComponentEvent e) {
    }


    @Override
    @Deprecated
    public void componentHidden(ComponentEvent e) {
    }


    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        // Refreshes pause while the scrollbar is being dragged and resume on release.
        if (e.getValueIsAdjusting()) {
            setPodeAtualizarAgendas(false);
        } else {
            setPodeAtualizarAgendas(true);
        }
    }


    /**
     * Legend row: four booking colors, then a stretching empty label, then two exam colors at the
     * right. Each swatch is a 10x10 panel with a 1 px black border, and each text uses a 10 pt
     * plain font.
     */
    private JPanel getPanelLegenda() {
        JPanel panelLegenda = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 1, 1);
        c.weightx = 0;
        c.weighty = 0;
        JPanel pnlCorLegenda = new JPanel();
        pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
        // Uses the first color of each RepresentacaoAgendamento color array.
        pnlCorLegenda.setBackground(RepresentacaoAgendamento.COR_ABERTO[0]);
        pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
        panelLegenda.add(pnlCorLegenda, c);
        JLabel lblLegenda = new JLabel("Aberto");
        Font font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
        lblLegenda.setFont(font);
        c.gridx++;
        panelLegenda.add(lblLegenda, c);
        c.gridx++;
        panelLegenda.add(new JLabel("  "), c);
        pnlCorLegenda = new JPanel();
        pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
        pnlCorLegenda.setBackground(RepresentacaoAgendamento.COR_ATRASADO[0]);
        pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
        c.gridx++;
        panelLegenda.add(pnlCorLegenda, c);
        lblLegenda = new JLabel("Atrasado");
        font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
        lblLegenda.setFont(font);
        c.gridx++;
        panelLegenda.add(lblLegenda, c);
        c.gridx++;
        panelLegenda.add(new JLabel("  "), c);
        pnlCorLegenda = new JPanel();
        pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
        pnlCorLegenda.setBackground(RepresentacaoAgendamento.COR_COLETANDO[0]);
        pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
        c.gridx++;
        panelLegenda.add(pnlCorLegenda, c);
        lblLegenda = new JLabel("Coletando");
        font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
        lblLegenda.setFont(font);
        c.gridx++;
        panelLegenda.add(lblLegenda, c);
        c.gridx++;
        panelLegenda.add(new JLabel("  "), c);
        pnlCorLegenda = new JPanel();
        pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
        pnlCorLegenda.setBackground(RepresentacaoAgendamento.COR_FINALIZADO[0]);
        pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
        c.gridx++;
        panelLegenda.add(pnlCorLegenda, c);
        lblLegenda = new JLabel("Finalizado");
        font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
        lblLegenda.setFont(font);
        c.gridx++;
        panelLegenda.add(lblLegenda, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelLegenda.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        pnlCorLegenda = new JPanel();
        pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
        // Exam colors come from Tipos for "F" and "A".
        pnlCorLegenda.setBackground(Tipos.getCorSituacaoExame("F")[0]);
        pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
        c.gridx++;
        panelLegenda.add(pnlCorLegenda, c);
        lblLegenda = new JLabel("Falta material");
        font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
        lblLegenda.setFont(font);
        c.gridx++;
        panelLegenda.add(lblLegenda, c);
        c.gridx++;
        panelLegenda.add(new JLabel("  "), c);
        pnlCorLegenda = new JPanel();
        pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
        pnlCorLegenda.setBackground(Tipos.getCorSituacaoExame("A")[0]);
        pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
        c.gridx++;
        panelLegenda.add(pnlCorLegenda, c);
        lblLegenda = new JLabel("Apenas Faturamento");
        font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
        lblLegenda.setFont(font);
        c.gridx++;
        panelLegenda.add(lblLegenda, c);
        return panelLegenda;
    }


    /**
     * Dialog shown by finalizarAgendamento. It lists every non-excluded exam of the booking, with
     * a question button column. Double click edits a row's date and time, and SPACE cycles its
     * situação. OK copies the rows into the outer exam and extra-data lists, and Cancel rebuilds
     * the table from agendamentoBeanTemp.
     */
    class DialogDataHoraColeta extends AbstractDialogoOKCancelar {

        private final long ACESSO_ALTERAR_SITUACAO_EXAME = Long.parseLong("0200500129");
        private final JLabel labelData = new JLabel("Data:");
        private final JLabel labelHora = new JLabel("Hora:");
        private final JButton buttonData = new JButton();
        private final TTextField textData = new TTextField(10, TTextField.DATA);
        private final TTextField textHora = new TTextField(5, TTextField.HORA);
        private JLabel labelCodigoExame = new JLabel("Código");
        private JLabel labelVlrCodigoExame = new JLabel();
        private JLabel labelAbrvMaterial = new JLabel("Material");
        private JLabel labelVlrAbrvMaterial = new JLabel();
        private JLabel labelDescExame = new JLabel("Exame");
        private JLabel labelVlrDescExame = new JLabel();
        private JLabel labelDataColeta = new JLabel("Data coleta");
        private JLabel labelHoraColeta = new JLabel("Hora coleta");
        private JLabel labelSituacao = new JLabel("Situação");
        /**
         * Answers asked once and reused for every row that needs them. jejumNaoInformado stops
         * later fasting prompts after the user declines.
         */
        private String jejum = "";
        private String tempoDiurese = "";
        private Double volume = 0d;
        private boolean jejumNaoInformado = false;
        /**
         * True while a row is loaded into the date and time fields. It controls whether the fields
         * are enabled.
         */
        private boolean editando = false;
        /**
         * Column layout. Seven columns have headers; rows also carry the ExameRequisicaoVO (7),
         * DadosAdicionais (8), answer text (9) and DadosExames (10).
         */
        private final int COLUNA_MAT_CODIGO = 0;
        private final int COLUNA_MAT_MATERIAL = 1;
        private final int COLUNA_MAT_EXAME = 2;
        private final int COLUNA_MAT_DATACOLETA = 3;
        private final int COLUNA_MAT_HORACOLETA = 4;
        private final int COLUNA_MAT_SITUACAO = 5;
        private final int COLUNA_PERGUNTA = 6;
        private final int COLUNA_OBJETO_EXAME = 7;
        private final int COLUNA_ADICIONAIS = 8;
        private final int COLUNA_RESPOSTA = 9;
        private final int COLUNA_DADOS_EXAME = 10;
        /**
         * Row last opened by double click or SPACE. The small OK writes its date there.
         */
        private int linhaSelecionada = -1;
        /**
         * The question column reports JButton.class so the table uses ConfiguracaoRenderPergunta
         * for it. Only that column is editable, so clicks reach the button.
         */
        private ModeloGridTable modeloExameReq = new ModeloGridTable(
                new String[]{"Código", "Material", "Exame", "Data coleta", "Hora coleta", "Situação", ""}) {
            @Override
            public Class<?> getColumnClass(int columnIndex) {
                if (columnIndex == COLUNA_PERGUNTA) {
                    return JButton.class;
                }
                return Object.class;
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return columnIndex == COLUNA_PERGUNTA;
            }
        };
        private JTable tableExameReq = new JTable(modeloExameReq);
        private JScrollPane scrollExameReq = new JScrollPane(tableExameReq);
        private JButton jButtonDataColeta = ComponenteFactory.novoJButton("OK", 'K', this);
        AgendamentoBean agendaBean = null;

        /**
         * Parses "dd/MM/yyyy HH:mm" from the two fields. If either is blank, it returns now.
         */
        public Date getDataHora() {
            if (!Funcoes.textoVazio(textData) && !Funcoes.textoVazio(textHora)) {
                return Funcoes.getData("dd/MM/yyyy HH:mm",
                        Funcoes.formataDataHora("dd/MM/yyyy HH:mm", textData.getText() + " " + textHora.getText()));
            }
            return new Date();
        }

        public DialogDataHoraColeta(Dialog pai, AgendamentoBean agendamentoBean) {
            super(pai, "Data/Hora da coleta");
            agendaBean = agendamentoBean;
            montaTela(agendamentoBean);
        }

        public DialogDataHoraColeta(Frame pai, AgendamentoBean agendamentoBean) {
            super(pai, "Data/Hora da coleta");
            agendaBean = agendamentoBean;
            montaTela(agendamentoBean);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == jButtonDataColeta) {
                // A date without an hour is refused.
                if (!Funcoes.textoVazio(textData) && Funcoes.textoVazio(textHora)) {
                    Funcoes.mensagem(this, "Informe a hora de coleta.", Funcoes.MENSAGEM_AVISO);
                    ScreenUtil.requisitarFoco(textHora);
                    return;
                } else {
                    if (linhaSelecionada > -1) {
                        Date dataHora = getDataHora();
                        Integer[] linhasSelecionadas = {linhaSelecionada};
                        // With ignorarMaterialAgendamento, the date goes to every row instead of
                        // just the selected one.
                        if (ParametrosLocais.isTrue("ignorarMaterialAgendamento")) {
                            linhasSelecionadas = new Integer[modeloExameReq.getRowCount()];
                            for (int i = 0; i < modeloExameReq.getRowCount(); i++) {
                                linhasSelecionadas[i] = i;
                            }
                        }
                        for (Integer linha : linhasSelecionadas) {
                            ExameRequisicaoVO exameRequisicaoVOSelecionado = (ExameRequisicaoVO) modeloExameReq.getValueAt(linha, COLUNA_OBJETO_EXAME);
                            exameRequisicaoVOSelecionado.setDataMaterial(dataHora);
                            addLinhaModeloExameReq(exameRequisicaoVOSelecionado, null, linha);
                        }
                    }
                    // addLinhaModeloExameReq clears the fields and editando, so this disables them
                    // again.
                    controlaCampos();
                }
            } else {
                if (e.getSource() == buttonOK) {
                    // Open questions are shown again before OK proceeds.
                    if (!validarMensagemAvisoPergunta()) {
                        return;
                    }
                    // The outer lists are rebuilt from scratch on each OK.
                    exameRequisicaoVOsAgendados.clear();
                    dadosAdicionaisExames.clear();
                    for (int linha = 0; linha < modeloExameReq.getRowCount(); linha++) {
                        ExameRequisicaoVO exameReq = (ExameRequisicaoVO) modeloExameReq.getValueAt(linha, COLUNA_OBJETO_EXAME);
                        DadosAdicionais dados = (DadosAdicionais) modeloExameReq.getValueAt(linha, COLUNA_ADICIONAIS);
                        DadosExames dadosExame = (DadosExames) modeloExameReq.getValueAt(linha, COLUNA_DADOS_EXAME);
                        dados.setDadosExames(dadosExame);
                        // setDadosExames runs just before, so any row whose column 10 holds data
                        // is kept.
                        if (dados.getDadosExames() != null
                                || !Funcoes.textoVazio(dados.getTempoJejum())
                                || !Funcoes.textoVazio(dados.getTempoDiurese())) {
                            dadosAdicionaisExames.add(dados);
                        }
                        exameRequisicaoVOsAgendados.add(exameReq);
                    }
                    super.actionPerformed(e);
                } else {
                    // The VOs were changed in place, so the rebuilt rows show their current
                    // situação and dates.
                    if (e.getSource() == buttonCancelar) {
                        modeloExameReq.clear();
                        adicionarExameRequisicaoAoModelo(agendamentoBeanTemp);
                        super.actionPerformed(e);
                    }
                }
            }
        }

        /**
         * Runs when the dialog opens with marcaColetadoAgendamento. For each row it finds rows
         * with the same material that can still change, or every row with
         * ignorarMaterialAgendamento, and updates them from that row's situação.
         */
        private void atualizarExameRequisicaoAutomatico() {
            if (modeloExameReq.getRowCount() > 0) {
                for (int iterator = 0; iterator < modeloExameReq.getRowCount(); iterator++) {
                    ExameRequisicaoVO exameRequisicaoVO = (ExameRequisicaoVO) modeloExameReq.getValueAt(iterator, COLUNA_OBJETO_EXAME);
                    Integer[] linhasParaAlterar = pesquisaOutrosComMesmoMaterial(exameRequisicaoVO);
                    if (ParametrosLocais.isTrue("ignorarMaterialAgendamento")) {
                        linhasParaAlterar = new Integer[modeloExameReq.getRowCount()];
                        for (int i = 0; i < modeloExameReq.getRowCount(); i++) {
                            linhasParaAlterar[i] = i;
                        }
                    }
                    alterarSituacaoExameAutomatico(linhasParaAlterar, exameRequisicaoVO);
                }
            }
        }

        /**
         * Copies the current row's situação to each target row unless the target is "A". It then
         * asks fasting, diuresis time and volume where the exam needs them (reusing earlier
         * answers), sets situação blank and the material time to now, and rewrites the row.
         */
        private void alterarSituacaoExameAutomatico(Integer[] linhasParaAlterar, ExameRequisicaoVO exameRequisicaoVOAtual) {
            String novaSituacao = exameRequisicaoVOAtual.getSituacao();

            for (int linha : linhasParaAlterar) {

                ExameRequisicaoVO exameRequisicaoVOAlterar = (ExameRequisicaoVO) modeloExameReq.getValueAt(linha, COLUNA_OBJETO_EXAME);
                if (!exameRequisicaoVOAlterar.getSituacao().equalsIgnoreCase("A")) {
                    exameRequisicaoVOAlterar.setSituacao(novaSituacao);
                }

                DadosMaterial material = new DadosMaterial(exameRequisicaoVOAlterar.getMaterial().getCodigo(),
                        exameRequisicaoVOAlterar.getMaterial().getDescricao(), false, false);
                DadosExames dadosExame = null;
                try {
                    dadosExame = ExameUtil.getDadosExame(String.valueOf(exameRequisicaoVOAlterar.getFilial().getCodigo()),
                            String.valueOf(exameRequisicaoVOAlterar.getExame().getCodigo()),
                            material);
                } catch (SQLException e) {
                    ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados dos exames", e.getStackTrace());
                }
                if (exameRequisicaoVOAlterar != null) {
                    DadosAdicionais dadoAdicional = new DadosAdicionais();
                    String tempoJejum = "";
                    if (dadosExame.getJejum()) {
                        if (Funcoes.textoVazio(jejum) && (!jejumNaoInformado)) {
                            tempoJejum = pedirJejum("");
                            jejum = tempoJejum;
                        } else {
                            tempoJejum = jejum;
                        }
                    }
                    String tempo = "";
                    if (dadosExame.getObrigaTempoDiurese()) {
                        if (Funcoes.textoVazio(tempoDiurese)) {
                            tempo = pedirTempoDiurese("");
                            tempoDiurese = tempo;
                        } else {
                            tempo = tempoDiurese;
                        }

                    }
                    double volumeDiurese = 0;
                    if (dadosExame.getObrigaVolume()) {
                        if (volume == 0) {
                            volumeDiurese = pedirVolume(0);
                            volume = volumeDiurese;
                        } else {
                            volumeDiurese = volume;
                        }
                    }
                    dadoAdicional.setTempoJejum(tempoJejum);
                    dadoAdicional.setTempoDiurese(tempo);
                    dadoAdicional.setValume(volumeDiurese);

                    exameRequisicaoVOAlterar.setSituacao("");
                    exameRequisicaoVOAlterar.setDataMaterial(Funcoes.getData("yyyy-MM-dd HH:mm", Funcoes.formataData("yyyy-MM-dd HH:mm", new Date())));
                    addLinhaModeloExameReq(exameRequisicaoVOAlterar, dadoAdicional, linha);
                }
            }
        }
    

		private void atualizarExameRequisicao() {
			// SPACE on a row.
			linhaSelecionada = tableExameReq.getSelectedRow();
			ExameRequisicaoVO exameRequisicaoVO = (ExameRequisicaoVO) modeloExameReq.getValueAt(linhaSelecionada, 7);
			// permiteAlterarDataHoraSituacao is true for C, E, L, I, P and N, and here true means
			// the change is refused.
			if (permiteAlterarDataHoraSituacao(exameRequisicaoVO)) {
				Funcoes.mensagem(Agendamento.this.painelCentral, "Alteração não permitida para situação ( "
						+ Funcoes.obterSituacaoExameRequisicao()[Funcoes.obterSituacaoRegistroExameReq(exameRequisicaoVO
								.getSituacao())] + " ).", Funcoes.MENSAGEM_AVISO);
				return;
			}
			// Same-material rows that can still change, or every row when
			// ignorarMaterialAgendamento is on.
			Integer[] linhasParaAlterar = pesquisaOutrosComMesmoMaterial(exameRequisicaoVO);
			if (ParametrosLocais.isTrue("ignorarMaterialAgendamento")) {
				linhasParaAlterar = new Integer[modeloExameReq.getRowCount()];
				for (int i = 0; i < modeloExameReq.getRowCount(); i++) {
					linhasParaAlterar[i] = i;
				}
			}
			// Asks only when more than one row matches and the parameter is off.
			if (linhasParaAlterar.length > 1 && !ParametrosLocais.isTrue("ignorarMaterialAgendamento")) {
				int resp = Funcoes.mensagem(this,
						"Deseja alterar os outros exames com o mesmo material para a nova situação?", Funcoes.MENSAGEM_PERGUNTA);
				// NO_OPTION limits the change to the selected row only.
				if (resp == JOptionPane.NO_OPTION) {
					linhasParaAlterar = new Integer[] { tableExameReq.getSelectedRow() };
				}
			}
			alterarSituacaoExame(linhasParaAlterar, exameRequisicaoVO);
		}


		private void alterarSituacaoExame(Integer[] linhasParaAlterar, ExameRequisicaoVO exameRequisicaoVOAtual) {
			// Cycles situação on each target row after copying the selected row's situação to it.
			// With marcarAColetar = 1, blank goes to T, then F, then blank. With it off, blank
			// goes to F, then blank.
			String novaSituacao = exameRequisicaoVOAtual.getSituacao();
			for (int linha : linhasParaAlterar) {
				ExameRequisicaoVO exameRequisicaoVOAlterar = (ExameRequisicaoVO) modeloExameReq.getValueAt(linha, 7);
				if (!exameRequisicaoVOAlterar.getSituacao().equalsIgnoreCase("A")) {
					exameRequisicaoVOAlterar.setSituacao(novaSituacao);
				}
				DadosMaterial material = new DadosMaterial(exameRequisicaoVOAlterar.getMaterial().getCodigo(),
						exameRequisicaoVOAlterar.getMaterial().getDescricao(), false, false);
				DadosExames dadosExame = null;
				try {
					dadosExame = ExameUtil.getDadosExame(String.valueOf(exameRequisicaoVOAlterar.getFilial()
							.getCodigo()),
							String.valueOf(exameRequisicaoVOAlterar.getExame().getCodigo()), material);

				} catch (SQLException e) {
					ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados dos exames", e.getStackTrace());
				}
				if (exameRequisicaoVOAlterar != null) {
					DadosAdicionais dadoAdicional = new DadosAdicionais();
					boolean aColetar = ParametrosLocais.getParametro("marcarAColetar") != null  && Integer.parseInt(ParametrosLocais.getParametro("marcarAColetar")) == 1;
					// T always becomes F.
					if (exameRequisicaoVOAlterar.getSituacao().equalsIgnoreCase("T")) {
						exameRequisicaoVOAlterar.setSituacao("F");
					} else if (exameRequisicaoVOAlterar.getSituacao().equalsIgnoreCase("F")) {
						// F becomes blank with the material time set to now, after any needed
						// fasting, diuresis and volume prompts.
						String tempoJejum = "";
						if (dadosExame.getJejum()) {
							if (Funcoes.textoVazio(jejum) && !jejumNaoInformado) {
								tempoJejum = pedirJejum("");
								jejum = tempoJejum;
							} else {
								tempoJejum = jejum;
							}
						}
						String tempo = "";
						if (dadosExame.getObrigaTempoDiurese()) {
							if (Funcoes.textoVazio(tempoDiurese)) {
								tempo = pedirTempoDiurese("");
								tempoDiurese = tempo;
							} else {
								tempo = tempoDiurese;
							}
						}
						double volumeDiurese = 0.0;
						if (dadosExame.getObrigaVolume()) {
							if (volume.doubleValue() == 0.0) {
								volumeDiurese = pedirVolume(0.0);
								volume = volumeDiurese;
							} else {
								volumeDiurese = volume;
							}
						}
						dadoAdicional.setTempoJejum(tempoJejum);
						dadoAdicional.setTempoDiurese(tempo);
						dadoAdicional.setValume(volumeDiurese);
						exameRequisicaoVOAlterar.setSituacao("");
						exameRequisicaoVOAlterar.setDataMaterial(Funcoes.getData("yyyy-MM-dd HH:mm",
								Funcoes.formataData("yyyy-MM-dd HH:mm", new Date())));
					} else {
						// "A" rows are skipped and not redrawn.
						if (exameRequisicaoVOAlterar.getSituacao().equals("A")) {
							continue;
						}
						if (aColetar) {
							exameRequisicaoVOAlterar.setSituacao("T");
						} else {
							exameRequisicaoVOAlterar.setSituacao("F");
						}
					}
					addLinhaModeloExameReq(exameRequisicaoVOAlterar, dadoAdicional, linha);
				}

			}
		}


		/**
		 * Asks a volume, with the dialog parented to the top-level frame or dialog. A positive vol
		 * is preset.
		 */
		private double pedirVolume(double vol) {
			SolicitarVolume volume;
			if (Agendamento.this.getTopLevelAncestor() instanceof Frame) {
				volume = new SolicitarVolume((Frame) Agendamento.this.getTopLevelAncestor());
			} else {
				volume = new SolicitarVolume((Dialog) Agendamento.this.getTopLevelAncestor());
			}
			if (vol > 0) {
				volume.setVolume(vol);
			}
			volume.setVisible(true);
			return volume.getVolume();
		}


		/**
		 * The current time is preset only when Funcoes.verificaIntervaloHora accepts it.
		 */
		private String pedirTempoDiurese(String tempoAtual) {
			SolicitarTempoDiurese tempo;
			if (Agendamento.this.getTopLevelAncestor() instanceof Frame) {
				tempo = new SolicitarTempoDiurese((Frame) Agendamento.this.getTopLevelAncestor());
			} else {
				tempo = new SolicitarTempoDiurese((Dialog) Agendamento.this.getTopLevelAncestor());
			}
			if (Funcoes.verificaIntervaloHora(tempoAtual)) {
				tempo.setTempoDiurese(tempoAtual);
			}
			tempo.setVisible(true);
			return tempo.getTempoDiurese();
		}


		/**
		 * Asks fasting time and records whether the user declined, which stops later prompts in
		 * this dialog.
		 */
		private String pedirJejum(String tempo) {
			String retorno = "";
			SolicitarJejum jejum;
			if (Agendamento.this.getTopLevelAncestor() instanceof Frame) {
				jejum = new SolicitarJejum((Frame) Agendamento.this.getTopLevelAncestor());
			} else {
				jejum = new SolicitarJejum((Dialog) Agendamento.this.getTopLevelAncestor());
			}
			if (Funcoes.verificaHora(tempo)) {
				jejum.setTempoJejum(tempo);
			}
			jejum.setVisible(true);
			retorno = jejum.getTempoJejum();
			jejumNaoInformado = jejum.isJejumNaoInformado();
			return retorno;
		}


		/**
		 * Checa se outros exames possuem o mesmo material
		 * 
		 * @param exameReq
		 *            - ExameRequisicaoVO - Exame atual da seleção
		 * @return - Integer[] - Linhas encontradas com o mesmo material
		 */
		private Integer[] pesquisaOutrosComMesmoMaterial(ExameRequisicaoVO exameReq) {
			// The result includes the exam's own row when its situação is not locked. Locked rows
			// are never included.
			ArrayList<Integer> tmp = new ArrayList<Integer>();
			for (int i = 0; i < modeloExameReq.getRowCount(); i++) {
				ExameRequisicaoVO exameRequisicaoVO = (ExameRequisicaoVO) modeloExameReq.getValueAt(i, 7);
				if (exameRequisicaoVO.getMaterial().getCodigo().equals(exameReq.getMaterial().getCodigo())
						&& !permiteAlterarDataHoraSituacao(exameRequisicaoVO)) {
					tmp.add(i);
				}
			}
			return tmp.toArray(new Integer[tmp.size()]);
		}


		private void montaTela(AgendamentoBean agendamentoBean) {
			setName("DialogDataHoraColeta");
			JPanel panelCentral = getPanelCentral();
			setResizable(false);
			// Fixed size, not resizable.
			setSize(790, 350);
			ScreenUtil.setBorda(new JComponent[] { labelVlrCodigoExame, labelVlrAbrvMaterial, labelVlrDescExame },
					new TitledBorder(""));
			buttonData.setMinimumSize(new Dimension(20, 20));
			buttonData.setPreferredSize(new Dimension(20, 20));
			buttonData.setFocusable(false);
			Funcoes.imagemPesquisa(buttonData);
			// Separate instances serve as renderer and editor for the question column.
			tableExameReq.setDefaultRenderer(JButton.class, new ConfiguracaoRenderPergunta(this));
			tableExameReq.setDefaultEditor(JButton.class, new ConfiguracaoRenderPergunta(this));
			modeloExameReq.setColumnSize(new int[] { 51, 53, 0, 105, 76, 114, 100 }, tableExameReq);
			// The tooltip lists the two gestures wired just below.
			tableExameReq
					.setToolTipText("<html>ESPAÇO - Altera a situação do exame <br>DUPLO CLIQUE - Altera a data e hora da coleta</html>");
			modeloExameReq.ordenarColuna(0);
			tableExameReq.repaint();
			/* ADICIONANDO LISTENERS* */
			buttonData.addActionListener(new ActionListener() {
				// Opens the date picker next to the field.
				public void actionPerformed(ActionEvent e) {
					Funcoes.mostraData(textData, buttonData, panelCentral, true);
				}
			});

			tableExameReq.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					int row = tableExameReq.getSelectedRow();
					if (row > -1) {
						// A double click loads the row for editing.
						if (e.getClickCount() == 2) {
							popularDadosEditar();
						}
					}
				}
			});
			textData.setPreferredSize(new Dimension(90, 20));
			textData.setMinimumSize(new Dimension(90, 20));
			textData.setFocusAccelerator('D');
			textData.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					// F2 in the date field opens the picker.
					if (e.getKeyCode() == KeyEvent.VK_F2) {
						buttonData.doClick();
					}
				}
			});
			tableExameReq.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (tableExameReq.getSelectedRow() > -1) {
						// SPACE cycles the situação of the selected row.
						if (e.getKeyCode() == KeyEvent.VK_SPACE) {
							atualizarExameRequisicao();
						}
					}

				}
			});

			textHora.setMinimumSize(new Dimension(50, 20));
			textHora.setPreferredSize(new Dimension(50, 20));
			textHora.setFocusAccelerator('H');

			/** ORGANIZANDO O PAINEL CENTRAL * */
			panelCentral.setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(1, 2, 0, 1);
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 0;
			c.weighty = 0;
			panelCentral.add(labelCodigoExame, c);
			c.insets = new Insets(1, 0, 0, 1);
			c.gridx++;
			panelCentral.add(labelAbrvMaterial, c);
			c.gridx++;
			panelCentral.add(labelDescExame, c);
			c.gridx++;
			labelDataColeta.setDisplayedMnemonic('D');
			panelCentral.add(labelDataColeta, c);
			c.gridx++;
			panelCentral.add(new JLabel(), c);
			c.gridx++;
			labelHoraColeta.setDisplayedMnemonic('H');
			panelCentral.add(labelHoraColeta, c);
			c.gridx++;
			panelCentral.add(new JLabel(), c);
			c.gridy++;
			c.gridx = 0;
			labelVlrCodigoExame.setPreferredSize(new Dimension(51, 20));
			labelVlrCodigoExame.setMinimumSize(new Dimension(51, 20));
			panelCentral.add(labelVlrCodigoExame, c);
			c.gridx++;
			labelVlrAbrvMaterial.setPreferredSize(new Dimension(53, 20));
			labelVlrAbrvMaterial.setMinimumSize(new Dimension(53, 20));
			panelCentral.add(labelVlrAbrvMaterial, c);
			c.gridx++;

			labelVlrDescExame.setPreferredSize(new Dimension(457, 20));
			labelVlrDescExame.setMinimumSize(new Dimension(457, 20));
			panelCentral.add(labelVlrDescExame, c);
			c.gridx++;
			c.insets = new Insets(1, 0, 0, 0);
			textData.setPreferredSize(new Dimension(85, 21));
			textData.setMinimumSize(new Dimension(85, 21));
			panelCentral.add(textData, c);
			c.insets = new Insets(1, 0, 0, 1);
			c.gridx++;
			buttonData.setPreferredSize(new Dimension(20, 20));
			buttonData.setMinimumSize(new Dimension(20, 20));
			panelCentral.add(buttonData, c);
			c.gridx++;
			c.insets = new Insets(1, 0, 0, 0);
			textHora.setPreferredSize(new Dimension(76, 21));
			textHora.setMinimumSize(new Dimension(76, 21));
			panelCentral.add(textHora, c);
			c.insets = new Insets(1, 0, 0, 1);
			c.gridx++;
			jButtonDataColeta.setPreferredSize(new Dimension(40, 20));
			jButtonDataColeta.setMinimumSize(new Dimension(40, 20));
			panelCentral.add(jButtonDataColeta, c);
			c.gridx = 0;

			c.weightx = 1;
			c.weighty = 1;
			c.gridwidth = 8;
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.WEST;
			c.gridy++;
			scrollExameReq.setPreferredSize(new Dimension(150, 20));
			scrollExameReq.setMinimumSize(new Dimension(150, 20));
			panelCentral.add(scrollExameReq, c);
			Funcoes.montaEnter(panelCentral);
			ScreenUtil.centralizar(this);
			// Starts with the fields disabled, then loads the rows.
			controlaCampos();
			adicionarExameRequisicaoAoModelo(agendamentoBean);
			// Optional automatic marking when the dialog opens.
			if (ParametrosLocais.isTrue("marcaColetadoAgendamento")) {
				atualizarExameRequisicaoAutomatico();
			}
		}


		private boolean validarMensagemAvisoPergunta() {
			boolean isProsseguir = true;
			boolean isMensagem = false;
			for (int i = 0; i < modeloExameReq.getRowCount(); i++) {
				DadosExames dados = (DadosExames) modeloExameReq.getValueAt(i, 10);
				// Checks only rows whose exam has questions and no saved answer.
				if (!Funcoes.textoVazio(dados.getPerguntas()) && Funcoes.textoVazio(dados.getRespostaPergunta())) {
					if (!validarPergunta(i)) {
						tableExameReq.getSelectionModel().setSelectionInterval(i, i);
						// One warning for all rows. Each incomplete row is selected and its
						// questions opened.
						if (!isMensagem) {
							Funcoes.mensagem(this, "Há exames que solicitam pergunta e estão sem reposta.",
									Funcoes.MENSAGEM_AVISO);
							isMensagem = true;
						}
						mostraPerguntas(i, false);
					}
				}
			}
			return isProsseguir;
		}


		/**
		 * Loads the double-clicked row into the editor when its situação allows it.
		 */
		private void popularDadosEditar() {
			editando = true;
			linhaSelecionada = tableExameReq.getSelectedRow();
			if (linhaSelecionada > -1) {
				ExameRequisicaoVO exameRequisicaoVO = (ExameRequisicaoVO) modeloExameReq.getValueAt(linhaSelecionada, 7);
				if (exameRequisicaoVO != null && !permiteAlterarDataHoraSituacao(exameRequisicaoVO)) {
					labelVlrCodigoExame.setText(exameRequisicaoVO.getExame().getCodigo());
					labelVlrAbrvMaterial.setText(exameRequisicaoVO.getMaterial().getAbreviatura());
					labelVlrDescExame.setText(exameRequisicaoVO.getExame().getDescricao());

					// A row with no time that is not F gets the current time, if
					// sugerirDataAgendamento allows.
					if (exameRequisicaoVO.getDataMaterial() == null && !exameRequisicaoVO.getSituacao().equals("F")) {
						sugerirDataAgendamento();
					} else {
						// F rows cannot have a time. The fields are cleared and disabled, and the
						// return skips controlaCampos, so they stay disabled.
						if (exameRequisicaoVO.getSituacao().equals("F")) {
							textData.clear();
							textData.clear();
							textData.setEnabled(false);
							textHora.setEnabled(false);
							buttonData.setEnabled(false);
							return;
						}
						textData.setText(Funcoes.formataData(exameRequisicaoVO.getDataMaterial()));
						textHora.setText(Funcoes.formataHora(exameRequisicaoVO.getDataMaterial(), true));
					}
					ScreenUtil.requisitarFoco(textData);
				} else {
					Funcoes.mensagem(this, "Situação do exame não permite alteração.", Funcoes.MENSAGEM_AVISO);
				}
			}
			// Enables the fields, since editando is now true.
			controlaCampos();
		}


		/**
		 * The date, hour, picker and small OK are enabled only while a row is being edited.
		 */
		public void controlaCampos() {
			textData.setEnabled(editando);
			textHora.setEnabled(editando);
			jButtonDataColeta.setEnabled(editando);
			buttonData.setEnabled(editando);
		}


		private boolean permiteAlterarDataHoraSituacao(ExameRequisicaoVO exameRequisicaoVO) {
			return exameRequisicaoVO.getSituacao().equals("C")
					|| exameRequisicaoVO.getSituacao().equals("E") || exameRequisicaoVO.getSituacao().equals("L")
					|| exameRequisicaoVO.getSituacao().equals("I") || exameRequisicaoVO.getSituacao().equals("P")
					|| exameRequisicaoVO.getSituacao().equals("N");
		}


        /**
         * Adds a row for each non-excluded main exam, then each non-excluded multiguia exam. An
         * exam without a material time gets now.
         */
        private void adicionarExameRequisicaoAoModelo(AgendamentoBean agendamentoBean) {
            if (agendamentoBean != null) {
                RequisicaoVO req = agendamentoBean.getRequisicao();

                for (ExameRequisicaoVO exameRequisicaoVO : req.getExames()) {
                    if (exameRequisicaoVO.getDataMaterial() == null
                            || (exameRequisicaoVO.getDataMaterial() != null && exameRequisicaoVO.getDataMaterial().toString().isEmpty())) {
                        exameRequisicaoVO.setDataMaterial(Calendar.getInstance().getTime());
                    }
                    if (!exameRequisicaoVO.getExcluido()) {
                        // Main exams are tagged with the main requisition code, and multiguia
                        // exams keep their own.
                        exameRequisicaoVO.setRequisicao(req.getCodigo());
                        addLinhaModeloExameReq(exameRequisicaoVO, null, -1);
                    }
                }
                // Adicionar Exames de Multiguias
                Integer[] mult = req.getRequisicoesMultiguia();
                if (mult != null) {
                    for (ExameRequisicaoVO exameRequisicaoVOMult : req.getExamesMultiguia()) {
                        if (exameRequisicaoVOMult.getDataMaterial() == null
                                || (exameRequisicaoVOMult.getDataMaterial() != null && exameRequisicaoVOMult.getDataMaterial().toString().isEmpty())) {
                            exameRequisicaoVOMult.setDataMaterial(Calendar.getInstance().getTime());
                        }
                        if (!exameRequisicaoVOMult.getExcluido()) {
                            exameRequisicaoVOMult.setRequisicao(exameRequisicaoVOMult.getRequisicao());
                            addLinhaModeloExameReq(exameRequisicaoVOMult, null, -1);
                        }
                    }
                }
            }
        }


        private void addLinhaModeloExameReq(
                ExameRequisicaoVO exameRequisicaoVO, DadosAdicionais dadoAdicional,
                int linha) {
            String data = "";
            String hora = "";
            String dataHora = null;

            // F rows show no date or hour.
            if (exameRequisicaoVO.getDataMaterial() != null
                    && !exameRequisicaoVO.getSituacao().equals("F")) {
                data = Funcoes.formataData("dd/MM/yyyy",
                        exameRequisicaoVO.getDataMaterial());
                hora = Funcoes.formataHora(exameRequisicaoVO.getDataMaterial(),
                        false);
                dataHora = Funcoes.formataData(
                        "yyyy-MM-dd HH:mm:ss",
                        exameRequisicaoVO.getDataMaterial());
            }

            if (dadoAdicional == null) {
                dadoAdicional = new DadosAdicionais();
            }

            // The extra-data row carries the exam's key so atualizarDadosExameRequisicao can find
            // it.
            if (!Funcoes.objectIsNull(exameRequisicaoVO.getRequisicao())) {
                dadoAdicional.setRequisicao(exameRequisicaoVO.getRequisicao());
            }
            dadoAdicional.setFilial(exameRequisicaoVO.getFilial().getCodigo());
            dadoAdicional.setExame(exameRequisicaoVO.getExame().getCodigo());
            dadoAdicional.setMaterialcoletado(exameRequisicaoVO.getMaterial().getCodigo());
            // For rows that can change, the material time is reset from the text above. An F row
            // ends with a null time.
            if (!permiteAlterarDataHoraSituacao(exameRequisicaoVO)) {
                exameRequisicaoVO.setDataMaterial(Funcoes.textoVazio(dataHora)
                        ? null : Funcoes.getData("yyyy-MM-dd HH:mm", dataHora));
            }

            // Utilizado nas perguntas
            DadosMaterial material = new DadosMaterial(
                    exameRequisicaoVO.getMaterial().getCodigo(),
                    exameRequisicaoVO.getMaterial().getDescricao(), false, false);
            material.setAbreviatura(exameRequisicaoVO.getMaterial().getAbreviatura());
            material.setShowAbreviatura(true);
            DadosExames dadosExame = null;
            try {
                // Loads exam data for the question column. On failure the row is neither added nor
                // updated.
                dadosExame = ExameUtil.getDadosExame(String.valueOf(exameRequisicaoVO.getFilial().getCodigo()), exameRequisicaoVO.getExame().getCodigo(), material);
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados do exame.\n" + e.getMessage(), e.getStackTrace());
                return;
            }
            // A saved answer is copied into the exam data.
            if (!Funcoes.textoVazio(exameRequisicaoVO.getResposta())) {
                dadosExame.setRespostaPergunta(exameRequisicaoVO.getResposta());
            }

            // Updating keeps columns 6, 9 and 10. A new row gets all eleven values, with the
            // JButton class marker in column 6.
            if (linha > -1) {
                modeloExameReq.setValueAt(exameRequisicaoVO.getExame().getCodigo(), linha, 0);
                modeloExameReq.setValueAt(exameRequisicaoVO.getMaterial().getAbreviatura(), linha, 1);
                modeloExameReq.setValueAt(exameRequisicaoVO.getExame().getDescricao(), linha, 2);
                modeloExameReq.setValueAt(data, linha, 3);
                modeloExameReq.setValueAt(hora, linha, 4);
                modeloExameReq.setValueAt(Funcoes.obterSituacaoExameRequisicao()[Funcoes.obterSituacaoRegistroExameReq(exameRequisicaoVO.getSituacao())], linha, 5);
                modeloExameReq.setValueAt(exameRequisicaoVO, linha, 7);
                modeloExameReq.setValueAt(dadoAdicional, linha, 8);
            } else {
                modeloExameReq.addLine(new Object[]{
                    exameRequisicaoVO.getExame().getCodigo(),
                    exameRequisicaoVO.getMaterial().getAbreviatura(),
                    exameRequisicaoVO.getExame().getDescricao(), data,
                    hora,
                    Funcoes.obterSituacaoExameRequisicao()[Funcoes.obterSituacaoRegistroExameReq(exameRequisicaoVO.getSituacao())],
                    JButton.class, exameRequisicaoVO, dadoAdicional, "",
                    dadosExame
                });
            }
            // Clears the editor after every add or update.
            limparCampos();
        }


        /**
         * Also blanks the outer screen's Adicionais values, and leaves editing mode.
         */
        private void limparCampos() {
            labelVlrCodigoExame.setText("");
            labelVlrAbrvMaterial.setText("");
            labelVlrDescExame.setText("");
            textData.setText("");
            textHora.setText("");
            labelValorDataAdicao.setText("");
            labelValorDataColeta.setText("");
            labelValorDataFinalizado.setText("");
            labelValorUsuarioAdicao.setText("");
            labelValorUsuarioColeta.setText("");
            labelValorUsuarioFinalizado.setText("");
            editando = false;
        }


        private void sugerirDataAgendamento() {
            boolean sugereDataFinalizarAgendamento = numeroParaBoolean(
                    ParametrosLocais.getParametro("sugerirDataColetaFinalizarAgendamento"));
            // Fills now only when the local parameter is "1".
            if (sugereDataFinalizarAgendamento) {
                Date dataAux = new Date();
                String hora = Funcoes.formataHora(dataAux, true);
                String data = Funcoes.formataData("dd/MM/yyyy", dataAux);
                textData.setText(data);
                textHora.setText(hora);
            }
        }


        /**
         * null is false and "1" is true. Text that is not a number throws NumberFormatException.
         */
        private boolean numeroParaBoolean(String s) {
            if (s == null) {
                return false;
            }
            return Integer.parseInt(s) == 1;
        }


        /**
         * Opens the question form for a row. It returns true only when the form was saved with a
         * non-empty answer, and stores that answer in the row's exam data and column 9.
         */
        private boolean mostraPerguntas(int linha, boolean isVisualizar) {
            boolean isRespondido = false;
            DadosExames dadoExame = (DadosExames) modeloExameReq.getValueAt(linha, 10);

            InfoPerguntaExameRequisicao ipergunta;
            if (Agendamento.this.getTopLevelAncestor() instanceof Dialog) {
                ipergunta = new InfoPerguntaExameRequisicao(
                        (Dialog) Agendamento.this.getTopLevelAncestor(), isVisualizar, "Perguntas");
            } else {
                ipergunta = new InfoPerguntaExameRequisicao(
                        (Frame) Agendamento.this.getTopLevelAncestor(), isVisualizar, "Perguntas");
            }
            // The form header uses the exam code and description from columns 0 and 2.
            ipergunta.setExame(tableExameReq.getValueAt(linha, 0).
                    toString(), tableExameReq.getValueAt(linha, 2).
                    toString());

            HashMap<String, Object> map;
            try {
                map = preencheHashDados(linha);
                map.put("dataAtual", new java.util.Date());
                // Report parameters, plus the current time and the layout version read from the
                // questions text, or "1" when none is found.
                map.put("versaoLayout", StringUtil.getValor(dadoExame.getPerguntas(), "versaoExame") != "" ? StringUtil.getValor(dadoExame.getPerguntas(), "versaoExame") : "1");
            } catch (Exception ex) {
                map = null;
                ex.printStackTrace();
            }

            // Viewing with a saved answer shows that answer. Otherwise a saved answer is reopened
            // for editing, or the blank questions are shown.
            if (isVisualizar == true && !Funcoes.textoVazio(dadoExame.getRespostaPergunta())) {
                // Ao visualizar, mostra a resposta previamente salva para esse exame
                ipergunta.setPerguntas(dadoExame.getRespostaPergunta(), map);
                ipergunta.setVisible(true);
            } else {
                if (!Funcoes.textoVazio(dadoExame.getRespostaPergunta())) {
                    ipergunta.setPerguntas(dadoExame.getRespostaPergunta(), map);
                    ipergunta.setVisible(true);
                } else {
                    ipergunta.setPerguntas(dadoExame.getPerguntas(), map);
                    ipergunta.setVisible(true);
                }
                if (ipergunta.getSalvarPressionado()) {
                    isRespondido = !Funcoes.textoVazio(ipergunta.getPergunta());
                    dadoExame.setRespostaPergunta(ipergunta.getPergunta());
                    modeloExameReq.setValueAt(
                            ipergunta.getPergunta(), linha, 9);
                }
            }

            return isRespondido;
        }


        /**
         * Builds the form without showing it, loads any saved answer, and reports whether it is
         * complete.
         */
        private boolean validarPergunta(int linha) {
            DadosExames dadoExame = (DadosExames) modeloExameReq.getValueAt(
                    linha, 10);

            InfoPerguntaExameRequisicao ipergunta;
            if (Agendamento.this.getTopLevelAncestor() instanceof Dialog) {
                ipergunta = new InfoPerguntaExameRequisicao(
                        (Dialog) Agendamento.this.getTopLevelAncestor(), false, "Perguntas");
            } else {
                ipergunta = new InfoPerguntaExameRequisicao(
                        (Frame) Agendamento.this.getTopLevelAncestor(), false, "Perguntas");
            }
            ipergunta.setExame(tableExameReq.getValueAt(linha, 0).
                    toString(), tableExameReq.getValueAt(linha, 2).
                    toString());

            HashMap<String, Object> map;
            try {
                map = preencheHashDados(linha);
                map.put("dataAtual", new java.util.Date());
                map.put("versaoLayout", StringUtil.getValor(dadoExame.getPerguntas(), "versaoExame") != "" ? StringUtil.getValor(dadoExame.getPerguntas(), "versaoExame") : "1");
            } catch (Exception ex) {
                map = null;
                ex.printStackTrace();
            }

            if (!Funcoes.textoVazio(dadoExame.getRespostaPergunta())) {
                ipergunta.setPerguntas(dadoExame.getRespostaPergunta(), map);
            }

            return ipergunta.isResultadoCompleto();
        }


        /*
         * Gathers request, destination, collection site, health unit, branch, doctor,
         * agreement, patient and selected exam data into a map of report parameters.
         */
        private HashMap<String, Object> preencheHashDados(int linha) throws SQLException {
            RequisicaoVO req = agendaBean.getRequisicao();
            ExameRequisicaoVO exameReq = (ExameRequisicaoVO) modeloExameReq.getValueAt(linha, 7);
            HashMap<String, Object> map = new HashMap<>();
            // Requisition fields come straight from the booking's VO.
            map.put("codigoRequisicao", req.getCodigo());
            map.put("dataRequisicao", req.getData());
            map.put("dataFaturaRequisicao", req.getData());
            map.put("urgenteRequisicao", false);
            map.put("dataEntregaRequisicao", req.getData());
            map.put("dadosClinicosRequisicao", req.getDadosClinicos());
            map.put("obsRequisicao", req.getObservacao());
            map.put("totalPagoRequisicao", req.getTotalPago());
            map.put("horaEntregaRequisicao", req.getHora());
            map.put("totalRequisicao", req.getTotalPago());
            map.put("horaFaturaRequisicao", req.getHora());
            map.put("horaRequisicao", req.getHora());
            map.put("gestanteRequisicao", false);
            map.put("dumRequisicao", req.getDum());
            map.put("idadeRequisicao", req.getIdade());
            map.put("anomesRequisicao", req.getAnoMes());
            map.put("matriculaRequisicao", req.getMatricula());
            map.put("avisarPacienteRequisicao", req.getAvisarPaciente());
            map.put("imprimirSeparadoRequisicao", false);
            map.put("senhaWebRequisicao", req.getSenhaWeb());
            map.put("titularRequisicao", req.getPaciente().getNome());
            map.put("pesoRequisicao", req.getPeso());
            map.put("alturaRequisicao", req.getAltura());
            map.put("descontoRequisicao", req.getValorDesconto());
            map.put("valorDescontoRequisicao", req.getDesconto());
            map.put("valorExamesRequisicao", req.getTotalPago());
            map.put("valorMateriaisRequisicao", req.getValorMateriais());
            map.put("acrescimoRequisicao", req.getAcrescimo());
            map.put("valorAcrescimoRequisicao", req.getValorAcrescimo());
            map.put("codigoSituacao", req.getSituacao());
            map.put("descricaoSituacao", "");
            map.put("codigoUsuario", Variaveis.login);
            map.put("nomeUsuario", Variaveis.nomeUsuario);
            // Each lookup below fills its keys from one query, or with blanks when there is no
            // code. Codes match without case, and single quotes are doubled.
            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder();
            if (!Funcoes.textoVazio(req.getDestino().getCodigo())) {
                buf.delete(0, buf.length());
                buf.append("select a.des_codigo, a.des_descricao, a.des_endereco, a.des_complemento, ");
                buf.append("a.des_cep, a.des_fone, a.cid_codigo, a.bai_codigo, b.cid_nome, b.cid_uf, ");
                buf.append("c.bai_codigo, c.bai_descricao from destino a ");
                buf.append("left join cidades b on a.fil_codigo = b.fil_codigo and a.cid_codigo = b.cid_codigo ");
                buf.append("left join bairro c on a.fil_codigo = c.fil_codigo and a.bai_codigo = c.bai_codigo ");
                buf.append(" where a.fil_codigo = ");
                buf.append(req.getFilial().getCodigo());
                buf.append(" and upper(a.des_codigo) = upper('");
                buf.append(String.valueOf(req.getDestino().getCodigo()).replace("'", "''"));
                buf.append("')");
                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    map.put("codigoCidadeDestino", rs.getInt("cid_codigo"));
                    map.put("descricaoCidadeDestino", rs.getString("cid_nome"));
                    map.put("estadoCidadeDestino", rs.getString("cid_uf"));
                    map.put("codigoBairroDestino", rs.getString("bai_codigo"));
                    map.put("descricaoBairroDestino", rs.getString("bai_descricao"));
                    map.put("descricaoDestino", rs.getString("des_descricao"));
                    map.put("enderecoDestino", rs.getString("des_endereco"));
                    map.put("complementoDestino", rs.getString("des_complemento"));
                    map.put("cepDestino", rs.getString("des_cep"));
                    map.put("foneDestino", rs.getString("des_fone"));
                    map.put("codigoDestino", rs.getString("des_codigo"));
                }
            } else {
                map.put("codigoDestino", "");
                map.put("codigoCidadeDestino", "");
                map.put("descricaoCidadeDestino", "");
                map.put("estadoCidadeDestino", "");
                map.put("codigoBairroDestino", "");
                map.put("descricaoBairroDestino", "");
                map.put("descricaoDestino", "");
                map.put("enderecoDestino", "");
                map.put("complementoDestino", "");
                map.put("cepDestino", "");
                map.put("foneDestino", "");
            }
            if (req.getColeta() != null && !Funcoes.textoVazio(req.getColeta().getCodigo())) {
                buf.delete(0, buf.length());
                buf.append("select a.col_codigo, a.col_descricao, a.col_endereco, a.col_complemento, ");
                buf.append("a.col_cep, a.col_fone, a.cid_codigo, a.bai_codigo, b.cid_nome, b.cid_uf, ");
                buf.append("c.bai_codigo, c.bai_descricao from coletas a ");
                buf.append("left join cidades b on a.fil_codigo = b.fil_codigo and a.cid_codigo = b.cid_codigo ");
                buf.append("left join bairro c on a.fil_codigo = c.fil_codigo and a.bai_codigo = c.bai_codigo ");
                buf.append(" where a.fil_codigo = ");
                buf.append(req.getFilial().getCodigo());
                buf.append(" and upper(a.col_codigo) = upper('");
                buf.append(String.valueOf(req.getColeta().getCodigo()).replace("'", "''"));
                buf.append("')");
                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    map.put("codigoColeta", rs.getString("col_codigo"));
                    map.put("descricaoColeta", rs.getString("col_descricao"));
                    map.put("enderecoColeta", rs.getString("col_endereco"));
                    map.put("complementoColeta", rs.getString("col_complemento"));
                    map.put("cepColeta", rs.getString("col_cep"));
                    map.put("foneColeta", rs.getString("col_fone"));
                    map.put("codigoBairroColeta", rs.getString("bai_codigo"));
                    map.put("descricaoBairroColeta", rs.getString("bai_Descricao"));
                    map.put("codigoCidadeColeta", rs.getInt("cid_codigo"));
                    map.put("descricaoCidadeColeta", rs.getString("cid_nome"));
                    map.put("estadoCidadeColeta", rs.getString("cid_uf"));
                }
            } else {
                map.put("codigoColeta", "");
                map.put("descricaoColeta", "");
                map.put("enderecoColeta", "");
                map.put("complementoColeta", "");
                map.put("cepColeta", "");
                map.put("foneColeta", "");
                map.put("codigoBairroColeta", "");
                map.put("descricaoBairroColeta", "");
                map.put("codigoCidadeColeta", "");
                map.put("descricaoCidadeColeta", "");
                map.put("estadoCidadeColeta", "");
            }
            if (!Funcoes.textoVazio(req.getCodigoUnidadeSaude())) {
                buf.delete(0, buf.length());
                buf.append("select a.uns_codigo, a.uns_descricao, a.uns_endereco, a.uns_complemento, ");
                buf.append("a.uns_cep, a.uns_fone, a.cid_codigo, a.bai_codigo, b.cid_nome, b.cid_uf, ");
                buf.append("c.bai_codigo, c.bai_descricao from unidadesaude a ");
                buf.append("left join cidades b on a.fil_codigo = b.fil_codigo and a.cid_codigo = b.cid_codigo ");
                buf.append("left join bairro c on a.fil_codigo = c.fil_codigo and a.bai_codigo = c.bai_codigo ");
                buf.append(" where a.fil_codigo = ");
                buf.append(req.getFilial().getCodigo());
                buf.append(" and upper(a.uns_codigo) = upper('");
                buf.append(String.valueOf(req.getCodigoUnidadeSaude()).replace("'", "''"));
                buf.append("')");
                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    map.put("codigoUnidadeSaude", rs.getString("uns_codigo"));
                    map.put("descricaoUnidadeSaude", rs.getString("uns_descricao"));
                    map.put("enderecoUnidadeSaude", rs.getString("uns_endereco"));
                    map.put("complementoUnidadeSaude", rs.getString("uns_complemento"));
                    map.put("cepUnidadeSaude", rs.getString("uns_cep"));
                    map.put("foneUnidadeSaude", rs.getString("uns_fone"));
                    map.put("codigoBairroUnidadeSaude", rs.getString("bai_codigo"));
                    map.put("descricaoBairroUnidadeSaude", rs.getString("bai_Descricao"));
                    map.put("codigoCidadeUnidadeSaude", rs.getInt("cid_codigo"));
                    map.put("descricaoCidadeUnidadeSaude", rs.getString("cid_nome"));
                    map.put("estadoCidadeUnidadeSaude", rs.getString("cid_uf"));
                }
            } else {
                map.put("codigoUnidadeSaude", "");
                map.put("descricaoUnidadeSaude", "");
                map.put("enderecoUnidadeSaude", "");
                map.put("complementoUnidadeSaude", "");
                map.put("cepUnidadeSaude", "");
                map.put("foneUnidadeSaude", "");
                map.put("codigoBairroUnidadeSaude", "");
                map.put("descricaoBairroUnidadeSaude", "");
                map.put("codigoCidadeUnidadeSaude", "");
                map.put("descricaoCidadeUnidadeSaude", "");
                map.put("estadoCidadeUnidadeSaude", "");
            }
            // Branch data is always queried, and blanks are used when no row exists.
            buf.delete(0, buf.length());
            buf.append("select a.fil_codigo, a.fil_descricao, a.fil_endereco, a.fil_complemento, ");
            buf.append("a.fil_cnpj, a.fil_fax, a.fil_razaosocial, ");
            buf.append("a.fil_cep, a.fil_fone, a.cid_codigo, a.bai_codigo, b.cid_nome, b.cid_uf, ");
            buf.append("c.bai_codigo, c.bai_descricao from filiais_postocoleta a ");
            buf.append("left join cidades b on a.fil_codigo = b.fil_codigo and a.cid_codigo = b.cid_codigo ");
            buf.append("left join bairro c on a.fil_codigo = c.fil_codigo and a.bai_codigo = c.bai_codigo ");
            buf.append(" where a.fil_codigo = ");
            buf.append(req.getFilial().getCodigo());
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                map.put("codigoFilial", rs.getInt("fil_codigo"));
                map.put("descricaoFilial", rs.getString("fil_descricao"));
                map.put("cnpjFilial", rs.getString("fil_cnpj"));
                map.put("enderecoFilial", rs.getString("fil_endereco"));
                map.put("complementoFilial", rs.getString("fil_complemento"));
                map.put("cepFilial", rs.getString("fil_cep"));
                map.put("foneFilial", rs.getString("fil_fone"));
                map.put("faxFilial", rs.getString("fil_fax"));
                map.put("razaoSocialFilial", rs.getString("fil_razaosocial"));
                map.put("codigoCidadeFilial", rs.getInt("cid_codigo"));
                map.put("descricaoCidadeFilial", rs.getString("cid_nome"));
                map.put("estadoCidadeFilial", rs.getString("cid_uf"));
                map.put("codigoBairroFilial", rs.getString("bai_codigo"));
                map.put("descricaoBairroFilial", rs.getString("bai_descricao"));
            } else {
                map.put("codigoFilial", "");
                map.put("descricaoFilial", "");
                map.put("cnpjFilial", "");
                map.put("enderecoFilial", "");
                map.put("complementoFilial", "");
                map.put("cepFilial", "");
                map.put("foneFilial", "");
                map.put("faxFilial", "");
                map.put("razaoSocialFilial", "");
                map.put("codigoCidadeFilial", "");
                map.put("descricaoCidadeFilial", "");
                map.put("estadoCidadeFilial", "");
                map.put("codigoBairroFilial", "");
                map.put("descricaoBairroFilial", "");
            }
            if (!Funcoes.textoVazio(req.getMedico().getCrm())) {
                buf.delete(0, buf.length());
                buf.append("select a.med_crm, a.med_conselho, a.med_uf, a.med_nome, a.med_abrev, a.med_endereco, a.med_complemento, ");
                buf.append("a.med_cep, a.med_fone, a.med_celular, a.med_fax, a.med_email, a.med_site ");
                buf.append("from medico a ");
                buf.append(" where a.fil_codigo = ");
                buf.append(req.getFilial().getCodigo());
                buf.append(" and upper(a.med_crm) = upper('");
                buf.append(String.valueOf(req.getMedico().getCrm()).replace("'", "''"));
                buf.append("') and a.med_uf = '");
                buf.append(String.valueOf(req.getMedico().getUf()).replace("'", "''"));
                buf.append("'");
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    map.put("conselhoMedico", rs.getString("med_conselho"));
                    map.put("crmMedico", rs.getString("med_crm"));
                    map.put("estadoCrmMedico", rs.getString("med_uf"));
                    map.put("nomeMedico", rs.getString("med_nome"));
                    map.put("tratamentoMedico", rs.getString("med_abrev"));
                    map.put("enderecoMedico", rs.getString("med_endereco"));
                    map.put("complementoMedico", rs.getString("med_complemento"));
                    map.put("cepMedico", rs.getString("med_cep"));
                    map.put("foneMedico", rs.getString("med_fone"));
                    map.put("celularMedico", rs.getString("med_celular"));
                    map.put("faxMedico", rs.getString("med_fax"));
                    map.put("emailMedico", rs.getString("med_email"));
                    map.put("siteMedico", rs.getString("med_site"));
                }
            } else {
                map.put("conselhoMedico", "");
                map.put("crmMedico", "");
                map.put("estadoCrmMedico", "");
                map.put("nomeMedico", "");
                map.put("tratamentoMedico", "");
                map.put("enderecoMedico", "");
                map.put("complementoMedico", "");
                map.put("cepMedico", "");
                map.put("foneMedico", "");
                map.put("celularMedico", "");
                map.put("faxMedico", "");
                map.put("emailMedico", "");
                map.put("siteMedico", "");
            }
            // The agreement is queried only for a positive code.
            if (req.getConvenio().getCodigo() > 0) {
                buf.delete(0, buf.length());
                buf.append("select a.con_codigo, a.con_fantasia, a.con_endereco, a.con_razao, a.con_complemento, ");
                buf.append("a.con_endereco, a.con_cep, a.con_fone, a.con_email1, a.con_email2, a.con_site ");
                buf.append("from convenios a ");
                buf.append(" where a.fil_codigo = ");
                buf.append(req.getFilial().getCodigo());
                buf.append(" and a.con_codigo = ");
                buf.append(req.getConvenio().getCodigo());
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    map.put("codigoConvenio", rs.getInt("con_codigo"));
                    map.put("fantasiaConvenio", rs.getString("con_fantasia"));
                    map.put("razaoSocialConvenio", rs.getString("con_razao"));
                    map.put("enderecoConvenio", rs.getString("con_endereco"));
                    map.put("complementoConvenio", rs.getString("con_complemento"));
                    map.put("cepConvenio", rs.getString("con_cep"));
                    map.put("foneConvenio", rs.getString("con_fone"));
                    map.put("email1Convenio", rs.getString("con_email1"));
                    map.put("email2Convenio", rs.getString("con_email2"));
                    map.put("siteConvenio", rs.getString("con_site"));
                }
            } else {
                map.put("codigoConvenio", "");
                map.put("fantasiaConvenio", "");
                map.put("razaoSocialConvenio", "");
                map.put("enderecoConvenio", "");
                map.put("complementoConvenio", "");
                map.put("cepConvenio", "");
                map.put("foneConvenio", "");
                map.put("email1Convenio", "");
                map.put("email2Convenio", "");
                map.put("siteConvenio", "");
            }
            map.put("codigoPaciente", req.getPaciente().getCodigo());
            map.put("nomePaciente", req.getPaciente().getNome());
            map.put("sexoPaciente", req.getPaciente().getSexo());
            map.put("dataNascimentoPaciente", req.getPaciente().getDataNascimento());
            map.put("dumPaciente", req.getDum());
            buf.delete(0, buf.length());
            buf.append("select a.pac_grpsangue, a.pac_fatorrh, a.pac_fatordu, a.pac_cor, a.pac_profissao, a.pac_rg, a.pac_cpf, a.pac_cartaosus, ");
            buf.append("a.pac_estcivil, a.pac_fone, a.pac_celular, a.pac_fax, a.pac_complemento, a.pac_endereco, a.pac_tipologradouroendereco, a.pac_numeroendereco, a.pac_fonecomercial, ");
            buf.append("a.pac_email, a.pac_fonecontato, a.pac_nomecontato, a.cid_codigo, a.bai_codigo, b.cid_nome, b.cid_uf, ");
            buf.append("c.bai_codigo, c.bai_descricao, a.pac_cep from paciente a ");
            buf.append("left join cidades b on a.fil_codigo = b.fil_codigo and a.cid_codigo = b.cid_codigo ");
            buf.append("left join bairro c on a.fil_codigo = c.fil_codigo and a.bai_codigo = c.bai_codigo ");
            buf.append(" where a.fil_codigo = ");
            buf.append(req.getFilial().getCodigo());
            buf.append(" and a.pac_codigo = ");
            buf.append(req.getPaciente().getCodigo());
            rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                map.put("grupoSanguineoPaciente", rs.getString("pac_grpsangue"));
                map.put("fatorrhPaciente", rs.getString("pac_fatorrh"));
                map.put("fatorduPaciente", rs.getString("pac_fatordu"));
                map.put("corPaciente", Tipos.tipoCor(rs.getString("pac_cor")));
                map.put("profissaoPaciente", rs.getString("pac_profissao"));
                map.put("rgPaciente", rs.getString("pac_rg"));
                map.put("cpfPaciente", rs.getString("pac_cpf"));
                map.put("estadoCivilPaciente", Tipos.tipoEstadoCivil(rs.getString("pac_estcivil")));
                map.put("fonePaciente", rs.getString("pac_fone"));
                map.put("celularPaciente", rs.getString("pac_celular"));
                map.put("faxPaciente", rs.getString("pac_fax"));
                map.put("foneComercialPaciente", rs.getString("pac_fonecomercial"));
                map.put("enderecoPaciente", rs.getString("pac_endereco"));
                map.put("tipoLogradouroPaciente", Tipos.tipoLogradouroDescricao(rs.getString("pac_tipologradouroendereco")));
                map.put("numeroEnderecoPaciente", rs.getString("pac_numeroendereco"));
                map.put("complementoPaciente", rs.getString("pac_complemento"));
                map.put("cepPaciente", rs.getString("pac_cep"));
                map.put("emailPaciente", rs.getString("pac_email"));
                map.put("foneContatoPaciente", rs.getString("pac_fonecontato"));
                map.put("contatoPaciente", rs.getString("pac_nomecontato"));
                map.put("codigoCidadePaciente", rs.getInt("cid_codigo"));
                map.put("descricaoCidadePaciente", rs.getString("cid_nome"));
                map.put("estadoCidadePaciente", rs.getString("cid_uf"));
                map.put("descricaoBairroPaciente", rs.getString("bai_descricao"));
                map.put("codigoBairroPaciente", rs.getString("bai_codigo"));
                map.put("cartaosus", rs.getString("pac_cartaosus"));
            } else {
                map.put("grupoSanguineoPaciente", "");
                map.put("fatorrhPaciente", "");
                map.put("fatorduPaciente", "");
                map.put("corPaciente", "");
                map.put("profissaoPaciente", "");
                map.put("rgPaciente", "");
                map.put("cpfPaciente", "");
                map.put("estadoCivilPaciente", "");
                map.put("fonePaciente", "");
                map.put("celularPaciente", "");
                map.put("faxPaciente", "");
                map.put("foneComercialPaciente", "");
                map.put("enderecoPaciente", "");
                map.put("numeroEnderecoPaciente", "");
                map.put("tipoLogradouroPaciente", "");
                map.put("complementoPaciente", "");
                map.put("cepPaciente", "");
                map.put("emailPaciente", "");
                map.put("foneContatoPaciente", "");
                map.put("contatoPaciente", "");
                map.put("codigoCidadePaciente", "");
                map.put("descricaoCidadePaciente", "");
                map.put("estadoCidadePaciente", "");
                map.put("descricaoBairroPaciente", "");
                map.put("codigoBairroPaciente", "");
                map.put("cartaosus", "");
            }
            // Exam values come from the table's selected row, while exameReq comes from linha.
            if (tableExameReq.getSelectedRow() > -1 && (modeloExameReq.getValueAt(tableExameReq.getSelectedRow(), 10) instanceof DadosExames)) {
                DadosExames dados = (DadosExames) modeloExameReq.getValueAt(tableExameReq.getSelectedRow(), 10);
                map.put("valorChExame", dados.getValorCH());
                map.put("codigoExame", dados.getCodigo());
                map.put("descricaoExame", dados.getDescricao());
                map.put("ambExame", dados.getAMB());
                map.put("chExame", dados.getValor());
                map.put("valorExame", dados.getValor());
                map.put("valorMateriaisExame", dados.getValorMaterial());
                map.put("descricaoMaterial", exameReq.getMaterial().getDescricao());
                map.put("codigoMaterial", exameReq.getMaterial().getCodigo());
                map.put("descricaoPrazo", dados.getPrazo());
                map.put("codigoPrazo", dados.getCodPrazo());
                map.put("codigoMetodo", dados.getCodMetodo());
                map.put("descricaoMetodo", dados.getDescMetodo());

                map.put("abreviaturaMaterial", exameReq.getMaterial().getAbreviatura());
                map.put("situacaoExame", exameReq.getSituacao());
                map.put("descricaoSituacaoExame", Tipos.tipoSituacaoExame(exameReq.getSituacao()));
                map.put("dataColetaExame", Funcoes.formataData(exameReq.getDataEtiquetaColeta()));
                map.put("horaColetaExame", exameReq.getDataMaterial() != null ? Funcoes.formataHora(exameReq.getDataMaterial(), true) : "");
                map.put("usuarioColetaExame", Variaveis.login);
                map.put("materialInformadoExame", exameReq.getMaterialInformado());
                map.put("dataEntregaExame", exameReq.getDataEntregaPrevista());
                map.put("horaEntregaExame", exameReq.getDataEntregaPrevista() != null ? Funcoes.formataHora(exameReq.getDataEntregaPrevista(), true) : "");
                map.put("autorizacaoExame", "");
            } else {
                map.put("valorCh", 0);
                map.put("codigoExame", "");
                map.put("descricaoExame", "");
                map.put("ambExame", "");
                map.put("chExame", 0);
                map.put("valorExame", 0);
                map.put("valorMateriaisExame", 0);
                map.put("descricaoMaterial", "");
                map.put("codigoMaterial", "");
                map.put("descricaoPrazo", "");
                map.put("codigoPrazo", "");
                map.put("codigoMetodo", "");
                map.put("descricaoMetodo", "");
                map.put("abreviaturaMaterial", "");
                map.put("situacaoExame", "");
                map.put("descricaoSituacaoExame", "");
                map.put("dataColetaExame", null);
                map.put("horaColetaExame", null);
                map.put("usuarioColetaExame", "");
                map.put("materialInformadoExame", "");
                map.put("dataEntregaExame", null);
                map.put("horaEntregaExame", null);
                map.put("autorizacaoExame", "");
            }

            map.put("codigoUsuarioLogado", Variaveis.login);
            map.put("nomeUsuarioLogado", Variaveis.nomeUsuario);

            // Returns null only for an empty map.
            return map.isEmpty() == true ? null : map;
        }
}


	/**
	 * Question cell for the collection dialog. It shows a "Pergunta" button only on rows whose
	 * exam has questions. The popup offers Responder, which opens the form for editing, and
	 * Visualizar, shown only when an answer exists.
	 */
	class ConfiguracaoRenderPergunta extends JPanel implements TableCellRenderer, TableCellEditor {

		/**
		 * Row from the last render or edit call. The popup actions use it.
		 */
		private int selectedRow = -1;
		private int selectedColumn;
		private DialogDataHoraColeta dataHoraColeta;
		private JButton buttonConfiguracao = new JButton("Pergunta");
		private JPopupMenu menu = null;
		private JMenuItem itemResponder = new JMenuItem("Responder");
		private JMenuItem itemVisualizar = new JMenuItem("Visualizar");
		private boolean isPopupShow = false;

		public ConfiguracaoRenderPergunta(DialogDataHoraColeta dialog) {
			super();
			setName("ConfiguracaoRenderPergunta");
			setOpaque(true);
			this.dataHoraColeta = dialog;
			menu = new JPopupMenu();
			menu.add(itemResponder);
			menu.add(itemVisualizar);
			itemVisualizar.setVisible(true);
			itemResponder.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					boolean isRespondido = dataHoraColeta.mostraPerguntas(selectedRow, false);
					itemVisualizar.setVisible(isRespondido);
				}
			} );
			itemVisualizar.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					dataHoraColeta.mostraPerguntas(selectedRow, true);
				}
			} );
			// A click while the flag is true only resets it, so the next click opens the menu.
			buttonConfiguracao.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (!isPopupShow) {
						Dimension dim = buttonConfiguracao.getPreferredSize();
						menu.show(buttonConfiguracao.getParent(), buttonConfiguracao.getX(), dim.height - 3);
						isPopupShow = true;
					} else {
						isPopupShow = false;
					}
				}
			} );
			menu.addFocusListener(new FocusListener() {
				@Override
				public void focusLost(FocusEvent e) {
					isPopupShow = false;
				}
				@Override
				public void focusGained(FocusEvent e) {
					isPopupShow = true;
				}
			} );

			setLayout(new BorderLayout());
			buttonConfiguracao.setMargin(new Insets(0, 0, 0, 0));
			add(buttonConfiguracao, BorderLayout.CENTER);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			selectedRow = row;
			// Rows without questions get no component.
			if (verificaPergunta(row)) {
				return buttonConfiguracao;
			}
			return null;
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {

			selectedRow = row;
			if (verificaPergunta(row)) {
				return buttonConfiguracao;
			}
			return null;
		}

		private boolean verificaPergunta(int row) {
			DadosExames dadoExame = (DadosExames) dataHoraColeta.modeloExameReq.getValueAt(row, 10);
			if (dadoExame != null && !Funcoes.textoVazio(dadoExame.getPerguntas())) {
				itemVisualizar.setVisible(!Funcoes.textoVazio(dadoExame.getRespostaPergunta()));
				return true;
			}
			return false;
		}
		/**
		 * Empty editor hooks. Editing always stops at once and returns no value.
		 */
		@Override
		public void addCellEditorListener(CellEditorListener l) {

		}

		@Override
		@Deprecated
		public void cancelCellEditing() {
		}

		@Override
		@Deprecated
		public Object getCellEditorValue() {
			return null;
		}

		@Override
		public boolean isCellEditable(EventObject anEvent) {
			return true;
		}

		@Override
		@Deprecated
		public void removeCellEditorListener(CellEditorListener l) {

		}

		@Override
		public boolean shouldSelectCell(EventObject anEvent) {
			return true;
		}

		@Override
		public boolean stopCellEditing() {
			return true;
		}
	}


	/**
	 * Extra collection data for one exam row: branch, requisition, exam and material as the key,
	 * plus fasting time, diuresis time, volume ("valume") and exam data.
	 * atualizarDadosExameRequisicao writes it.
	 */
	private class DadosAdicionais {
		private int filial;
		private int requisicao;
		private String exame;
		private int materialcoletado;
		private String tempoJejum;
		private String tempoDiurese;
		private double valume;
		private DadosExames dadosExames;

		public DadosExames getDadosExames() {
			return dadosExames;
		}
		public void setDadosExames(DadosExames dadosExames) {
			this.dadosExames = dadosExames;
		}
		public double getValume() {
			return valume;
		}
		public void setValume(double valume) {
			this.valume = valume;
		}
		public String getTempoDiurese() {
			return tempoDiurese;
		}
		public void setTempoDiurese(String tempoDiurese) {
			this.tempoDiurese = tempoDiurese;
		}
		public String getTempoJejum() {
			return tempoJejum;
		}
		public void setTempoJejum(String tempoJejum) {
			this.tempoJejum = tempoJejum;
		}
		public int getFilial() {
			return filial;
		}
		public void setFilial(int filial) {
			this.filial = filial;
		}
		public int getRequisicao() {
			return requisicao;
		}
		public void setRequisicao(int requisicao) {
			this.requisicao = requisicao;
		}
		public String getExame() {
			return exame;
		}
		public void setExame(String exame) {
			this.exame = exame;
		}
		public int getMaterialcoletado() {
			return materialcoletado;
		}
		public void setMaterialcoletado(int materialcoletado) {
			this.materialcoletado = materialcoletado;
		}
	}


	 class RendererExame extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {

			Component comp = super.getTableCellRendererComponent(table,
				value, isSelected, hasFocus, row, column);
			// Reads the exam object from column 3 of modeloExames.
			if (modeloExames.getRowCount() > 0) {
				ExameRequisicaoVO exame = (ExameRequisicaoVO) modeloExames.getValueAt(row, 3);
				String situacao = exame.getSituacao();
				boolean cortesia = exame.getDataCortesia() != null;
				boolean materialExterno = exame.getMaterialExterno() != null && exame.getMaterialExterno();
				boolean naoFaturar = exame.getNaoFaturar() != null && exame.getNaoFaturar();
				// Selected rows, by priority: external material, courtesy, situação "A", not
				// billed (underlined), default selection color.
				if (isSelected) {
					if (materialExterno) {
						setBackground(Tipos.COR_MATERIAL_EXTERNO_SELECIONADO);
					} else if (cortesia) {
						setBackground(ScreenUtil.escurecerCor(Color.cyan, 50));
					} else if (situacao.equals("A")) {
						setBackground(ScreenUtil.escurecerCor(Tipos.COR_APENAS_FATURAMENTO[0], 20));
					} else if (naoFaturar) {
						setBackground(table.getSelectionBackground());
						setText("<html><u>" + getText() + "</u></html>");
					} else {
						setBackground(table.getSelectionBackground());
					}
				} else {
					// Unselected rows add recollection (R), repetition (O) and missing material
					// (F) colors after the same priority.
					if (materialExterno) {
						setBackground(Tipos.COR_MATERIAL_EXTERNO);
					}  else if (cortesia) {
						setBackground(Color.cyan);
					} else if (situacao.equals("A")) {
						setBackground(Tipos.COR_APENAS_FATURAMENTO[0]);
					} else if (naoFaturar) {
						setBackground(table.getBackground());
						setText("<html><u>" + getText() + "</u></html>");
					} else if (situacao.equals("R")) {
						setBackground(Tipos.COR_RECOLETA[0]);
					} else if (situacao.equals("O")) {
						setBackground(Tipos.COR_REPETICAO[0]);
					} else if (situacao.equals("F")) {
						setBackground(Tipos.COR_FALTA_MATERIAL[0]);
					} else {
						setBackground(table.getBackground());
					}
				}
				// Urgent exams get red text before situação "A" gets white.
				if (exame.getUrgente() != null && exame.getUrgente()) {
					setForeground(Color.RED);
				} else if (situacao.equals("A")) {
					setForeground(Color.WHITE);
				} else {
					setForeground(table.getForeground());
				}
			}
			return comp;
		}
	}


	/**
	 * Clears the selection on both agendas.
	 */
	public void desselecionarTodosAgendamentos() {
		if (agendaEsquerda != null) {
			agendaEsquerda.desselecionarTodosAgendamentos();
		}
		if (agendaDireita != null) {
			agendaDireita.desselecionarTodosAgendamentos();
		}
	}


	public static Agendamento getInstancia() {
		return instancia;
	}


	/**
	 * Selects the first representation, in left then right, whose booking equals the given one.
	 */
	public void selecionarAgendamento(RepresentacaoAgendamento agendamento) {
		if (agendamento == null) {
			return;
		}
		AgendamentoBean beanAux = agendamento.getAgendamento();
		if (beanAux != null) {
			boolean localizado  = false;
			RepresentacaoAgendamento aux;
			Collection<RepresentacaoAgendamento> agendamentos = agendaEsquerda.getAgendamentos();
			for (Iterator<RepresentacaoAgendamento> iterator = agendamentos.iterator(); iterator.hasNext();) {
				aux = iterator.next();
				if (beanAux.equals(aux.getAgendamento())) {
					aux.selecionar();
					localizado = true;
					break;
				}
			}
			if (!localizado) {
				agendamentos = agendaDireita.getAgendamentos();
				for (Iterator<RepresentacaoAgendamento> iterator = agendamentos.iterator(); iterator.hasNext();) {
					aux = iterator.next();
					if (beanAux.equals(aux.getAgendamento())) {
						aux.selecionar();
						localizado = true;
						break;
					}
				}
			}
		}
	}


	public RequisicaoVO getRequisicao() {
		return requisicaoSelecionado;
	}


	public void setRequisicao(RequisicaoVO requisicao) {
		requisicaoSelecionado = requisicao;
	}


	/**
	 * Scrolls the agenda that holds an equal booking to the given representation's slot.
	 */
	public void posicionarAgendamento(RepresentacaoAgendamento agendamento) {
		if (agendamento == null) {
			return;
		}
		AgendamentoBean beanAux = agendamento.getAgendamento();
		if (beanAux != null) {
			boolean localizado  = false;
			RepresentacaoAgendamento aux;
			Collection<RepresentacaoAgendamento> agendamentos = agendaEsquerda.getAgendamentos();
			for (Iterator<RepresentacaoAgendamento> iterator = agendamentos.iterator(); iterator.hasNext();) {
				aux = iterator.next();
				if (beanAux.equals(aux.getAgendamento())) {
					agendaEsquerda.scrollRectToVisible(agendamento.getHorario().getBounds());
					localizado = true;
					break;
				}
			}
			if (!localizado) {
				agendamentos = agendaDireita.getAgendamentos();
				for (Iterator<RepresentacaoAgendamento> iterator = agendamentos.iterator(); iterator.hasNext();) {
					aux = iterator.next();
					if (beanAux.equals(aux.getAgendamento())) {
						agendaDireita.scrollRectToVisible(agendamento.getHorario().getBounds());
						localizado = true;
						break;
					}
				}
			}
		}
	}


	/**
	 * Cashier callbacks this screen does not use. The payer getter returns null.
	 */
	@Override
	public Registro getDadosPagador() {
		return null;
	}


	@Override
	public void valorEstornado(double valor) { }


	@Override
	public void repasseEstornado(DadosConvenios repasse) { }


	/**
	 * Static accessors for the cashier permission codes, so other classes can read them.
	 */
	public static long getModuloAlterarDescontoPago() {
		return ACESSO_ALTERAR_DESCONTO;
	}


	public static long getAlterarAcrescimoPago() {
		return ACESSO_ALTERAR_ACRESCIMO;
	}


	public static long getMovimentarCaixa() {
		return ACESSO_MOVIMENTAR_CAIXA;
	}


	public static long getAlterarDataCaixa() {
		return ACESSO_ALTERAR_DATA_CAIXA;
	}


	public static long getAlterarContaCaixa() {
		return ACESSO_ALTERAR_CONTA_CAIXA;
	}


	public static long getEstornarPagamento() {
		return ACESSO_ESTORNAR_PAGAMENTO;
	}


	public static long getEstornarRepasseConvenio() {
		return ACESSO_ESTORNO_REPASSE_CAIXA;
	}


	public static long getNaoMovimentarCaixaSemPagamento() {
		return ACESSO_MOVIMENTAR_SEM_PAGAMENTO;
	}


	public static long getSalvarSemPagador() {
		return ACESSO_SALVAR_SEM_PAGADOR;
	}
}
