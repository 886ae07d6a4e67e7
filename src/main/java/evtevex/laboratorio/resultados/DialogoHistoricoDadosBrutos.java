/*
 * Shows the stored raw-data records for one exam of a requisition as a read-only history.
 * setPaciente loads the records ordered by eda_datahora and lists each one's date and user in the
 * left table. The same rows also keep each record bean and the caller's Registro in extra columns.
 * Selecting a row fires the table's selection listener, which calls buscaExames to rebuild a
 * Digitacao form from that record and show it in a single tab. setPaciente selects row 0 itself,
 * so the first record is already displayed when it returns true.
 */
package evtevex.laboratorio.resultados;

import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.model.bean.recepcao.ExameRequisicaoDadosBrutosBean;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.recepcao.ExameRequisicaoDadosBrutosService;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DialogoHistoricoDadosBrutos extends AbstractDialogoOKCancelar {

	private JPanel panelExames = new JPanel(new BorderLayout());

	/**
	 * Tab strip that paints a small marker inside the left edge of each tab after the normal
	 * painting. The marker is filled with the first color Tipos.getCorSituacaoExame returns for
	 * the exr_situacao of a newly built Registro, then outlined in black.
	 */
	private JTabbedPane tabbedExames = new JTabbedPane() {
		
		@Override
		public void paint(Graphics g) {
			
			super.paint(g);
			
			for (int i = 0; i < this.getTabCount(); i++) {
				
				Registro exa = new Registro();
				
				Rectangle rec = this.getBoundsAt(i);
				
				if (exa != null && rec != null) {
					
					g.setColor(Tipos.getCorSituacaoExame(exa.getString("exr_situacao"))[0]);
					
					// The marker is 5 pixels wide, starts 3 pixels in and 8 pixels down, and is 11
					// pixels shorter than the tab: for a tab at x=100, y=0 that is 30 pixels high,
					// it covers x 103 to 107 and y 8 to 26.
					g.fillRect(rec.x + 3, rec.y + 8, 5, rec.height - 11);
					
					g.setColor(Color.black);
					
					g.drawRect(rec.x + 3, rec.y + 8, 5, rec.height - 11);
				}
			}
		}
	};

	private JPanel panelDadosRequisicao = new JPanel(new GridBagLayout());
	/**
	 * Only two columns have headers, but each row added by setPaciente carries four values; the
	 * last two are read back through COLUNA_OBJETO and COLUNA_REGISTRO.
	 */
	private ModeloGridTable modeloRequisicoes = new ModeloGridTable(new String[] { "Data", "Usuário" });
	private JTable tabelaRequisicoes = new JTable(modeloRequisicoes);
	private JPanel panelRequisicoes = ComponenteFactory.novoJPanelBorderLayout("Mudanças",
			new JScrollPane(tabelaRequisicoes));

	/**
	 * Starts at Variaveis.filialPadrao and is replaced by the filial passed to setPaciente.
	 */
	private String filialSelecionada = Variaveis.filialPadrao;

	/**
	 * Indices into each row of modeloRequisicoes: 0 is the formatted date used for sorting, 2 is
	 * the ExameRequisicaoDadosBrutosBean and 3 is the Registro passed to setPaciente.
	 */
	final static int COLUNA_DATA = 0;
	final static int COLUNA_OBJETO = 2;
	final static int COLUNA_REGISTRO = 3;
	private RequisicaoVO requisicaoVO = null;
	private ExameRequisicaoDadosBrutosService exameRequisicaoDadosBrutosService;
	public DialogoHistoricoDadosBrutos(java.awt.Dialog pai, String titulo) {

		super(pai, titulo);

		 exameRequisicaoDadosBrutosService = new ExameRequisicaoDadosBrutosService();

		this.iniciar();
	}

	public DialogoHistoricoDadosBrutos(java.awt.Frame pai, String titulo) {

		super(pai, titulo);
		
		 exameRequisicaoDadosBrutosService = new ExameRequisicaoDadosBrutosService();

		this.iniciar();
	}
	
	/**
	 * Picks the constructor by owner type; any owner that is not a Frame is cast to Dialog, so an
	 * owner of some other type raises ClassCastException.
	 */
	public static DialogoHistoricoDadosBrutos novaInstancia(Object owner) {

		if (owner instanceof java.awt.Frame)

			return new DialogoHistoricoDadosBrutos((java.awt.Frame) owner, "Histórico dados brutos");

		else

			return new DialogoHistoricoDadosBrutos((java.awt.Dialog) owner, "Histórico dados brutos");
	}

	/**
	 * Inicia a instância
	 */
	private void iniciar() {

		this.setSize(new Dimension(720, 550));

		this.setLocationRelativeTo(this.getParent());
		
		// Sets the date column to 140 pixels; the user column gets 0.
		modeloRequisicoes.setColumnSize(new int[] { 140, 0 }, tabelaRequisicoes);

		tabelaRequisicoes.setDefaultRenderer(Object.class, new RenderHistoricoDadosBrutos());
		
		tabbedExames.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

		this.getBotaoCancelar().setVisible(false);

		JPanel panelCentro = this.getPanelCentral();

		panelCentro.setLayout(new BorderLayout());

		panelRequisicoes.setPreferredSize(new Dimension(270, 100));

		panelRequisicoes.setMinimumSize(panelRequisicoes.getPreferredSize());

		panelCentro.add(panelRequisicoes, BorderLayout.WEST);

		panelCentro.add(panelExames, BorderLayout.CENTER);

		// Every selection change, including the row 0 selection made by setPaciente, rebuilds the
		// exam tab through buscaExames.
		tabelaRequisicoes.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {

				buscaExames();
			}
		});
	}

	/**
	 * Reads the bean and Registro kept in the extra columns of the selected row and turns the
	 * bean's raw data into a Digitacao form. All of the form's action buttons and its print
	 * checkbox are hidden, and the form goes into the only tab, titled by getTituloAba.
	 */
	private void buscaExames() {

		int linha = tabelaRequisicoes.getSelectedRow();

		// Guards against -1 when nothing is selected and against an index beyond the current row
		// count; in either case the right-hand area is left unchanged.
		if (linha >= 0 && tabelaRequisicoes.getRowCount() > linha) {
			
			SplashMensagem splash = SplashMensagem.getInstancia(this);
			
			splash.mostrar("Pesquisando histórico. Aguarde...");
			
			try {

				ExameRequisicaoDadosBrutosBean dadosBrutosBean = (ExameRequisicaoDadosBrutosBean) modeloRequisicoes.getValueAt(linha,
						DialogoHistoricoDadosBrutos.COLUNA_OBJETO);

				Registro registro = (Registro) modeloRequisicoes.getValueAt(linha,
						DialogoHistoricoDadosBrutos.COLUNA_REGISTRO);

				// Tabs from the previous selection are removed first, so at most one tab is shown;
				// with a null bean the tab strip stays empty.
				tabbedExames.removeAll();

				

				if (dadosBrutosBean != null) {
					Digitacao dig = new Digitacao();
					
					dig.carregarCampos(dadosBrutosBean.getDadosBrutos());
					
					dig.exibirBotaoFechar(false);

					dig.exibirBotaoImprimir(false);

					dig.exibirBotaoSalvar(false);

					dig.exibirBotaoSalvarParcial(false);

					dig.exibirCheckBoxImprimir(false);

					tabbedExames.add(dig, this.getTituloAba(registro));
				}
				
				splash.apagar();
				
				panelExames.removeAll();
				
				// The panel is emptied now and refilled later on the event thread, after the
				// current selection event has finished. revalidate and repaint make the re-added
				// children lay out and appear.
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						
							panelExames.add(panelDadosRequisicao, BorderLayout.NORTH);

							panelExames.add(tabbedExames, BorderLayout.CENTER);

							panelExames.revalidate();

							panelExames.repaint();
					}
				});

				
			}

			catch (Exception e) {

				// The splash is closed here as well, so a failure does not leave it on screen.
				splash.apagar();
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			}
		}
	}

	/**
	 * Carrega o histórico de dados brutos do exame da requisição e seleciona o primeiro registro
	 */
	public boolean setPaciente(String filial, String requisicaoAtual, Registro registro) {

		// Cleared first, so a failed or empty load leaves no rows from an earlier call.
		modeloRequisicoes.clear();

		Statement st = Conexao.getStatement();
		
		filialSelecionada = filial;

		try {
		
			Map<String, Object> chaves = new HashMap<String, Object>();
			
			chaves.put("fil_codigo", filial);
			
			chaves.put("req_codigo", requisicaoAtual);

			// The requisition must exist; otherwise the method returns false with no message, and
			// the finally block still closes the statement.
			requisicaoVO = (RequisicaoVO) new RequisicaoService().getVO(chaves);
			
			if(requisicaoVO == null) return false;
			
			// Filial, requisition and material code go through numero, so a non-numeric value
			// throws and is handled by the catch below. The exam code is quoted after
			// StringUtil.textoDB.
			Set<ExameRequisicaoDadosBrutosBean> brutosBeans= exameRequisicaoDadosBrutosService.load(
					" where fil_codigo = "+numero(filial)
					+ " and req_codigo = "+numero(requisicaoAtual)
					+ " and mco_codigo = "+numero(registro.getValor("codigomaterial"))
					+ " and exa_codigo = '"+StringUtil.textoDB(String.valueOf(registro.getValor("codigoexame")))
					+"' order by eda_datahora " );
			
			if(brutosBeans !=null) {
				for(ExameRequisicaoDadosBrutosBean exameRequisicaoDadosBrutosBean:brutosBeans) {
					
					// Each bean yields one row holding the formatted date, the user code, the bean
					// itself and the caller's Registro, so buscaExames can rebuild the form
					// without another query.
					modeloRequisicoes.addLine(
							new Object[] {
									Funcoes.formataData("dd/MM/yyyy HH:mm:ss", exameRequisicaoDadosBrutosBean.getDataHora()),
									exameRequisicaoDadosBrutosBean.getUsuario().getCodigo(),
							        exameRequisicaoDadosBrutosBean,
									registro});
					
				}
			}
			
			// Sorts on the formatted date text in column 0.
			modeloRequisicoes.ordenarColuna(DialogoHistoricoDadosBrutos.COLUNA_DATA);

			if (modeloRequisicoes.getRowCount() > 0) {

				// Selecting the first row fires the listener, so the first record's form is built
				// before the method returns true.
				tabelaRequisicoes.setRowSelectionInterval(0, 0);

				this.setTitle("Visualizando histórico de dados brutos");

				ScreenUtil.requisitarFoco(tabelaRequisicoes);

				return true;

			}

			// Reached only when no rows were added; the warning is parented to the Laboratorio
			// window, and the method then falls through to return false.
			Funcoes.mensagem(Laboratorio.getInstancia(), "Não há históricos anteriores.", Funcoes.MENSAGEM_AVISO);

		}

		catch (Exception e) {

			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),
					"DialogoResultadosAnteriores: 85");
		}

		finally {
			Conexao.fecharStatement(st);
		}
		
		return false;
		
	}

	/**
	 * Normalises a numeric key through Long, so " 0042 " becomes "42". Blank, non-numeric or
	 * out-of-range text throws NumberFormatException, and a null value becomes the text "null",
	 * which also throws.
	 */
	private static String numero(Object valor) {

		return String.valueOf(Long.parseLong(String.valueOf(valor).trim()));
	}

	/**
	 * Builds a three-line HTML tab title: the exam code with the material abbreviation in red
	 * parentheses, then the material description, then the situation name from
	 * Tipos.tipoSituacaoExame. Description and situation are cut to 14 characters, so "Sangue
	 * total EDTA" shows as "Sangue total E"; a null Registro gives an empty title.
	 */
	private String getTituloAba(Registro reg) {

		StringBuilder str = new StringBuilder();

		if (reg != null) {

			str.append("<html><font size=2>");

			str.append(reg.getValor("codigoexame"));

			str.append(" (<font color=#FF0000>");

			str.append(reg.getValor("abreviaturamaterial"));

			str.append("</font>)<br>");

			// A blank descricaomaterial falls back to mco_descricao.
			String tmp = (reg.getString("descricaomaterial").trim().length() == 0 ? reg.getString("mco_descricao")
					: reg.getString("descricaomaterial"));

			str.append(tmp.length() > 14 ? tmp.substring(0, 14) : tmp);

			str.append("<br>");

			tmp = Tipos.tipoSituacaoExame(reg.getString("situacaoexamerequisicao"));

			str.append(tmp.length() > 14 ? tmp.substring(0, 14) : tmp);

			str.append("</font></html>");
		}

		return str.toString();
	}
}
