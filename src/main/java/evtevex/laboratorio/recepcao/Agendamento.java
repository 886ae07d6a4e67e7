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

/**
 * Scheduling screen with two day agendas side by side. It listens for agenda date changes,
 * resizing, scrolling of both agenda scroll bars and cash-register events.
 */
@SuppressWarnings("serial")
public class Agendamento extends FrmCadPadraoBean implements ActionListener, LabelDataAgendaListener, ComponentListener, AdjustmentListener, EstornoCaixaListener, CaixaListener {
	/**
	 * Parsed from a string because a Java integer literal with a leading zero is octal; the string
	 * keeps the code decimal, so "0200400100" gives 200400100.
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
	/**
	 * Same code as ACESSO_TERMO_CONSENTIMENTO below, so a check on either constant tests the same
	 * access.
	 */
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
    private static final long ACESSO_TERMO_CONSENTIMENTO = Long.parseLong("0200900128");


	/**
	 * Width in pixels of the pencil icon drawn in the observation area. It is used to place the
	 * icon against the right edge.
	 */
	private final int TAMANHO_LAPIS = 16;
	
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
	private PanelAgendamento agendaEsquerda = new PanelAgendamento(null, null, true);
	private PanelAgendamento agendaDireita = new PanelAgendamento(null, null, true);

	private final JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
	private final JButton buttonRemarcar = ComponenteFactory.novoJButton("Remarcar",'E',this);
	private final JButton buttonExcluir = ComponenteFactory.novoJButton("Excluir", 'x', this);
	private final JButton buttonFinalizar = ComponenteFactory.novoJButton("Finalizar",'z',this);
	private final JButton buttonColetando = ComponenteFactory.novoJButton("Em Coleta", 'C', this);
	private final JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
	private final JButton buttonBloquear = ComponenteFactory.novoJButton("Bloquear hor\u00E1rio", 'B', this);
	private final JButton buttonSenha = ComponenteFactory.novoJButton("Senha \u25BC", this);
	private final JButton buttonOpcoes = ComponenteFactory.novoJButton("Op\u00E7\u00F5es \u25BC", 'O', this);
	private final JButton buttonBuscar = ComponenteFactory.novoJButton("Buscar", 'u', this);
	private final JButton buttonAgendar = ComponenteFactory.novoJButton("Agendar", 'A',this);
	private final JButton buttonHorarioDiferenciado = ComponenteFactory.novoJButton("Hor\u00E1rio Diferenciado", 'H',this);
	
	private final JPopupMenu menuSenha = new JPopupMenu("Senha");
	private final JMenuItem itemSolicitarAtendimento = ComponenteFactory.novoJMenuItem(menuSenha, "Solicitar Atendimento", this);
	private final JMenuItem itemSolicitarFila = ComponenteFactory.novoJMenuItem(menuSenha, "Solicitar Fila", this);
	private final JMenuItem itemRepetirUtimaSenha = ComponenteFactory.novoJMenuItem(menuSenha, "Repetir \u00DAltima Senha", this);
	private final JMenuItem itemChamarPacientePeloNome = ComponenteFactory.novoJMenuItem(menuSenha, "Chamar Paciente Pelo Nome", this);
	private final JMenuItem itemChamarUltimaSenha = ComponenteFactory.novoJMenuItem(menuSenha, "Utilizar Senha:", this);
	
	private final JPopupMenu menuOpcoes = new JPopupMenu("Op\u00E7\u00F5es");
	/**
	 * Submenu of the options menu. The print items below are created inside it, in the order they
	 * are declared.
	 */
	private final JMenuItem itemImprimir  = ComponenteFactory.novoJMenu(menuOpcoes, "Imprimir", 'I');
	private final JMenuItem itemImprimirComprovante = ComponenteFactory.novoJMenuItem(itemImprimir, "Comprovante", this);
	private final JMenuItem itemImprimirRecibo = ComponenteFactory.novoJMenuItem(itemImprimir, "Recibo", this);
	private final JMenuItem itemImprimirCapa = ComponenteFactory.novoJMenuItem(itemImprimir, "Capa", this);
	private final JMenuItem itemImprimirAnexo = ComponenteFactory.novoJMenuItem(itemImprimir, "Anexo de faturamento", this);
	private final JMenuItem itemImprimirColeta = ComponenteFactory.novoJMenuItem(itemImprimir, "Etiqueta de coleta", this);
	private final JMenuItem itemImprimirTriagem = ComponenteFactory.novoJMenuItem(itemImprimir, "Etiqueta de triagem", this);
    private final JMenuItem itemImprimirProtocoloDestino = ComponenteFactory.novoJMenuItem(itemImprimir, "Protocolo de destino", this);
    /**
     * Added straight to the options menu, not to the print submenu.
     */
    private final JMenuItem itemEditarRequisicao = ComponenteFactory.novoJMenuItem(menuOpcoes, "Editar Requisi\u00E7\u00E3o", this);
    private final JMenuItem itemImprimirAnexoCobranca = ComponenteFactory.novoJMenuItem(itemImprimir, "Anexo de cobran\u00E7a", this);
    private final JMenuItem itemImprimirGuia = ComponenteFactory.novoJMenuItem(itemImprimir, "Guia", this);
    private final JMenuItem itemImprimirGuiaExamesSolicitados = ComponenteFactory.novoJMenuItem(itemImprimir, "Guia de exames solicitados", this);
    private JMenuItem itemTermoConsentimento = null;
    private JMenuItem itemDuplicarAgendamento = null; 
    private JMenuItem itemDuplicarAgendamentoHorarioPadrao = null;
    private JMenuItem itemDuplicarAgendamentoHorarioDiferenciado = null;

	/**
	 * The left agenda opens on today.
	 */
	private final LabelDataAgenda labelDataEsquerda = new LabelDataAgenda(this, new Date(), true, 1);
	/**
	 * The right agenda opens on the day after today.
	 */
	private final LabelDataAgenda labelDataDireita = new LabelDataAgenda(this, Funcoes.somaDias(new Date(), 1), true, 0);
	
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
	
	private final LabelSenhaSolicitada lblSenhaGerada = new LabelSenhaSolicitada(true);
	
	private String senhaGerada;

	private final JLabel labelValorDataAdicao = new JLabel();
	private final JLabel labelValorUsuarioAdicao = new JLabel();
	
	private final JLabel labelValorDataColeta = new JLabel();
	private final JLabel labelValorUsuarioColeta = new JLabel();
	
	private final JLabel labelValorDataFinalizado = new JLabel();
	private final JLabel labelValorUsuarioFinalizado = new JLabel();
	
	/**
	 * Declared above areaObservacao because field initializers run in textual order.
	 */
	Image imageLapis = ImagemUtils.carregaImagemEvtevex("lapis.png").getImage();
	private JTextArea areaObservacao = new JTextArea(){
		@Override
		public void paint(Graphics g) {
			// The normal text is painted first so the pencil is drawn on top of it.
			super.paint(g);
			Graphics2D g2 = (Graphics2D) g;
			// Places the icon 4 pixels in from the right edge and 2 from the top. With a width of
			// 200 the image starts at x = 200 - 16 - 4 = 180.
			g2.drawImage(imageLapis, getWidth()-TAMANHO_LAPIS-4, 2, null);
		}
	};
	private final JTextArea areaObsPaciente = new JTextArea();
	/**
	 * Both panels are declared above, so they already exist here. Moving this line above them
	 * would hand null to the split pane.
	 */
	private final JSplitPane splitAgenda = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelEsquerda, panelDireita);
	
	private final TTextField textLocalizar = new TTextField(12, 1);
	private final JComboBox comboSalas = new JComboBox();
	private final JComboBox comboLocalizar = new JComboBox(new String[] { "Requisi\u00E7\u00E3o", "Paciente", "M\u00E9dico" });
	
	/**
	 * Column indexes into modeloExames. The header array below names only columns 0 to 2.
	 */
	private final int COLUNA_CODIGO = 0;
	private final int COLUNA_EXAME = 1;
	private final int COLUNA_MATERIAL = 2;
	private final int COLUNA_OBJETO = 3;
	
	private final ModeloGridTable modeloExames = new ModeloGridTable(new String[] { "Cód.", "Exame", "Material" });
	private final JTable tableExames = new JTable(modeloExames);
	/**
	 * Each agenda sits in its own scroll pane. carregarAgendamento attaches this form to both
	 * vertical scroll bars.
	 */
	private final JScrollPane scrollEsquerda = new JScrollPane(agendaEsquerda);
	private final JScrollPane scrollDireita = new JScrollPane(agendaDireita);
	private final JScrollPane scrollExames = new JScrollPane(tableExames);
	private JScrollPane scrollObservacao = new JScrollPane(areaObservacao);
	private final JScrollPane scrollObsPaciente = new JScrollPane(areaObsPaciente);
	
	private JPopupMenu popNovo = new JPopupMenu();
	private JMenuItem itemNovoNormal = new JMenuItem("Agendamento no horário selecionado");
	private JMenuItem itemNovoDiferenciado = new JMenuItem("Agendamento em horário diferenciado");
	
	private JPopupMenu popRemarcar = new JPopupMenu();
	private JMenuItem itemRemarcarNormal = new JMenuItem("Remarcar em horário padrão");
	private JMenuItem itemRemarcarDiferenciado = new JMenuItem("Remarcar em horário diferenciado");
	
	private JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);

	private boolean adicionandoItens = false;
	private boolean podeFechar = true;
	private AgendamentoBean agendamentoBeanTemp = null;
	private List<ExameRequisicaoVO> exameRequisicaoVOsAgendados = new ArrayList<ExameRequisicaoVO>();
	private List<DadosAdicionais> dadosAdicionaisExames = new ArrayList<DadosAdicionais>();
	private Caixa caixa = new Caixa(this);
	private double saldo = 0;
	private DadosConvenios convenio;
	private DadosConvenios convenioRepasse = null;
	/**
	 * Static reference to the last form that ran carregarAgendamento. Building a new form replaces
	 * it.
	 */
	private static Agendamento instancia = null;
	private boolean deviaGuiaRepasse = false;
    /**
     * Static, so the value is shared by every Agendamento and not held per form.
     */
    private static int confirmaCancelamento;
    private RequisicaoVO requisicaoSelecionado  = null;
    private boolean isRequisicao = false;
    private AbrirAgendamento janela = null;
    private String codigoDestino = "";
    private ArrayList<ExameRequisicaoVO> exameSelecionado;
    private Map<String, Integer> examesImpressos;   
    
    
    
	public static int getConfirmaCancelamento() {
	return confirmaCancelamento;
}



public static void setConfirmaCancelamento(int confirmaCancelamentos) {
	confirmaCancelamento = confirmaCancelamentos;
}



	/**
	 * Keeps the flag and window before loading, so the form has both when carregarAgendamento
	 * runs.
	 */
	public Agendamento(boolean isRequisicao, AbrirAgendamento janela) {
		this.isRequisicao = isRequisicao;
		this.janela = janela;
		carregarAgendamento();
	}

	/**
	 * Leaves isRequisicao false and janela null.
	 */
	public Agendamento() {
		carregarAgendamento();
	}

	/**
	 * Shared setup for both constructors. The splash stays visible until the layout is built and
	 * upper case is set.
	 */
	private void carregarAgendamento() {
		setName("Agendamento");
		// Set before anything else, so the static reference already points here while the screen
		// is built.
		instancia = this;

		SplashMensagem splashMensagem = SplashMensagem.getInstancia(this);
		splashMensagem.mostrar("Carregando agendamentos. Aguarde...");
	
		tableExames.setName("tableExames");
		popNovo.setName("popNovo");
		// The "new" popup only gets the items the user has access to. With neither access it ends
		// up empty.
		if(Acesso.getAcesso(ACESSO_INCLUIR))
			popNovo.add(itemNovoNormal);
		if(Acesso.getAcesso(ACESSO_INCLUIR_DIFERENCIADO)){
			popNovo.add(itemNovoDiferenciado);
			itemNovoDiferenciado.setName("itemNovoDiferenciado");
		}
		popRemarcar.setName("popRemarcar");
		itemRemarcarNormal.setName("itemRemarcarNormal");
        // The standard reschedule item is always added, with no access check.
        popRemarcar.add(itemRemarcarNormal);
		// The different-time reschedule uses the same access as the different-time insert.
		if(Acesso.getAcesso(ACESSO_INCLUIR_DIFERENCIADO)){
			popRemarcar.add(itemRemarcarDiferenciado);
		}	

        this.addComponentListener(this);
		// Listeners are attached even to items left out of the menus. Such items are never shown,
		// so they cannot fire.
		itemNovoDiferenciado.addActionListener(this);
		itemNovoDiferenciado.setName("itemNovoDiferenciado");
		itemNovoNormal.addActionListener(this);
		itemNovoNormal.setName("itemNovoNormal");		
		scrollEsquerda.getVerticalScrollBar().addAdjustmentListener(this);
		scrollDireita.getVerticalScrollBar().addAdjustmentListener(this);
		itemRemarcarDiferenciado.addActionListener(this);
		itemRemarcarDiferenciado.setName("itemRemarcarDiferenciado");		
		itemRemarcarNormal.addActionListener(this);
		itemRemarcarNormal.setName("itemRemarcarNormal");		
		
		// The layout is built after the menus and listeners are set up.
		montaTela();
		// Runs after montaTela so it sees the finished layout.
		Funcoes.defineUpperCase(this,ParametrosGerais.getUpperCase());
		splashMensagem.apagar();
	}

}
