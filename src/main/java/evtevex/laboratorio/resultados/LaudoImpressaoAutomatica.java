/*
 * Builds a Swing frame that prints lab result reports automatically for requisitions matching the
 * filters the user picks. Pressing Imprimir saves the filter, builds a requisition SELECT in
 * getSelect and hands it to a ThreadImpressaoAutomatica. That thread calls back through
 * ThreadImpAutoListener in this order: iniciouExecucao, executouConsulta with the rows,
 * processouRegistro once per row, processouTodos, and finally terminouExecucao. For each row,
 * validaRequisicao runs its own queries and, if they pass, ImpressaoResultados prints the exams.
 * The running thread, the remembered printer and the stopwatch seconds are state shared across
 * those callbacks. The filter is kept as a tagged string in the user parameters, so it is restored
 * when the frame opens.
 */
package evtevex.laboratorio.resultados;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.ControlaTempoInativo;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class LaudoImpressaoAutomatica extends FrmPadrao implements ActionListener,
																   ThreadImpAutoListener,
																   DisposeListener
{
	/**
	 * Key in ParametrosUsuarios under which getAtributos stores the filter and setAtributos reads
	 * it back.
	 */
	private static final String ULTIMO_FILTRO = "LaudoImpressaoAutomatica.ultimoFiltro";
	private JLabel labelDataIni = new JLabel("Data Inicial:"),
				   labelDataFin = new JLabel("Data Final:"),
				   labelData = new JLabel(),
				   labelRequisicao = new JLabel(),
				   labelPaciente = new JLabel(),
				   labelTempo = new JLabel("00:00:00", SwingConstants.RIGHT),
				   labelMensagem = new JLabel("", JLabel.CENTER);
	private TTextField textDataIni = new TTextField(0, SwingConstants.RIGHT),
					   textDataFin = new TTextField(0, SwingConstants.RIGHT);
	private JProgressBar progress = ComponenteFactory.novoJProgressBar("Imprimindo : ");
	private JCheckBox checkAutomatico = new JCheckBox("Automático", true);
	private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I',
			this, null, null),
					buttonParar = ComponenteFactory.novoJButton("Parar", 'P',
							this, null, null),
					buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F',
							this, null, null),
					buttonDataIni = ComponenteFactory.novoJButton(this, null,
							new Dimension(20, 20), true),
					buttonDataFin = ComponenteFactory.novoJButton(this, null,
							new Dimension(20, 20), true);
	private CheckItemFiltro itemFilial, itemColeta, itemSetor, itemConvenio, itemDestino, itemSituacao, itemPrioridade, itemMedico, itemExame, itemGrupoExame;
	/**
	 * Elapsed seconds shown in labelTempo; cronometro resets it to zero on start and adds one on
	 * each tick.
	 */
	private int tempo;
	/**
	 * The print run in progress, or null when none is running; Parar and dispose stop it and clear
	 * it, and processouRegistro checks it before pausing.
	 */
	private ThreadImpressaoAutomatica thread;
	/**
	 * brDate reads the dd/MM/yyyy text typed in the date fields; usDate rewrites that same date as
	 * MM/dd/yyyy for the SQL literal in getSelect, so day and month swap places.
	 */
	private SimpleDateFormat brDate = new SimpleDateFormat("dd/MM/yyyy"),
						     usDate = new SimpleDateFormat("MM/dd/yyyy");
	private JTextArea areaHistorico = new JTextArea();
	private JScrollPane scrollHistorico = new JScrollPane(areaHistorico);
	/**
	 * When acessoImprimirDevedor is false, getSelect keeps only requisitions whose total minus
	 * amount paid is zero or less and whose req_deveguia is false.
	 */
	private boolean acessoImprimirDevedor = Acesso.getAcesso(400500104L),
					acessoFiltrarFilial = Acesso.getAcesso(400500108L);
	/**
	 * Starts null; the first print that asks for a printer fills it from the print result, and
	 * every later record in this frame reuses it.
	 */
	private String impressoraSelecionada;
	/**
	 * Shows the filial filter when the integration type is not "N" or when the user has the filial
	 * access; otherwise the query falls back to the default filial unless a saved filial selection
	 * was restored.
	 */
	private boolean filtrarFilial = !ParametrosGerais.getTipoIntegracao().equals("N") ||
									acessoFiltrarFilial;
	/**
	 * Ticks every 1000 ms to show elapsed time; the overridden start zeroes the counter first and
	 * stop puts the label back to zero.
	 */
	private Timer cronometro = new Timer(1000, new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			labelTempo.setText(StringUtil.formataSegundos(++tempo));
		}
	})
	{
		public void start()
		{
			tempo = 0;
			super.start();
		}
		public void stop()
		{
			labelTempo.setText(StringUtil.formataSegundos(0L));
			super.stop();
		}
	};
	/**
	 * When true, itemConvenio is never created and stays null, so every use of it is guarded by
	 * this flag.
	 */
	private boolean ocultarConvenio;

	public LaudoImpressaoAutomatica()
	{
		iniciar();
	}
	
	public static long getModuloAcesso(){
		return 400500101L;
	}

	//inicializacao do frame
	private void iniciar()
	{
		// Read before the convenio item is built, since it decides whether that item exists at
		// all.
		ocultarConvenio = Acesso.getAcesso(Long.valueOf("0400500120"));
		// Registers with the Laboratorio instance as a DisposeListener, which is how dispose below
		// can be reached from outside this frame.
		Laboratorio.getInstancia().addDisposeListener(this);
		setLayout(new BorderLayout());
		Funcoes.criaBarraDescricao(this, "Impressão automática",
				"Impressão automática de laudos",
				"recepcao/impressao_automatica.jpg");
		//configura campos e botoes
		checkAutomatico.setMargin(new Insets(0, 0, 0, 0));
		textDataIni.setPreferredSize(new Dimension(10, 20));
		textDataFin.setPreferredSize(new Dimension(10, 20));
		Dimension dimensaoItem = new Dimension(186, 20);
		itemFilial = new CheckItemFiltro("Filial", "Filtrar", "Filtrando filiais", "");
		itemFilial.setDados("filiais_postocoleta", new String[] {"fil_codigo", "fil_descricao"},
				new String[] {"Código", "Descrição"}, new int[] {70, 0});
		itemFilial.setColunaHint(1);
		itemFilial.setMinimumSize(dimensaoItem);
		itemFilial.setPreferredSize(dimensaoItem);
		// Every item except filial gets a fil_codigo condition on Variaveis.filialPadrao as its
		// fourth argument; the filial item gets an empty one.
		itemColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando coletas", "fil_codigo = " + Variaveis.filialPadrao);
		itemColeta.setDados("coletas", new String[] {"col_codigo", "col_descricao"},
				new String[] {"Código", "Descrição"}, new int[] {70, 0});
		itemColeta.setColunaHint(1);
		itemColeta.setMinimumSize(dimensaoItem);
		itemColeta.setPreferredSize(dimensaoItem);
		itemDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando destinos", "fil_codigo = " + Variaveis.filialPadrao);
		itemDestino.setDados("destino", new String[] {"des_codigo", "des_descricao"},
				new String[] {"Código", "Descrição"}, new int[] {70, 0});
		itemDestino.setColunaHint(1);
		itemDestino.setMinimumSize(dimensaoItem);
		itemDestino.setPreferredSize(dimensaoItem);

		if( ! ocultarConvenio ) {
			itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao);
			itemConvenio.setDados("convenios", new String[] {"con_codigo", "con_fantasia"},
					new String[] {"Código", "Fantasia"}, new int[] {70, 0});
			itemConvenio.setColunaHint(1);
			itemConvenio.setMinimumSize(dimensaoItem);
			itemConvenio.setPreferredSize(dimensaoItem);
		}
		
		itemSetor = new CheckItemFiltro("Setor", "Filtrar", "Filtrando setores", "fil_codigo = " + Variaveis.filialPadrao);
		itemSetor.setDados("setores", new String[] {"set_codigo", "set_descricao"},
				new String[] {"Código", "Descrição"}, new int[] {70, 0});
		itemSetor.setColunaHint(1);
		itemSetor.setMinimumSize(dimensaoItem);
		itemSetor.setPreferredSize(dimensaoItem);
		itemExame = new CheckItemFiltro("Exame", "Filtrar", "Filtrando exames", "fil_codigo = " + Variaveis.filialPadrao);
		itemExame.setDados("exames", new String[] {"exa_codigo", "exa_descricao"},
				new String[] {"Código", "Descrição"}, new int[] {80, 0});
		itemExame.setColunaHint(1);
		itemExame.setMinimumSize(dimensaoItem);
		itemExame.setPreferredSize(dimensaoItem);
		// The medico item is keyed on three columns (conselho, crm, uf), so getExpressaoWhere and
		// getAtributosFiltro read its selections column by column.
		itemMedico = new CheckItemFiltro("Médico", "Filtrar", "Filtrando médicos", "fil_codigo = " + Variaveis.filialPadrao, new int[] {0, 1, 2}, true);
		itemMedico.setDados("medico", new String[] {"med_conselho", "med_crm", "med_uf", "med_nome"},
				new String[] {"Conselho", "Código", "UF", "Nome"}, new int[] {30, 70, 30, 0}, 4, false, true, false);
		itemMedico.setColunaHint(3);
		itemMedico.setMinimumSize(dimensaoItem);
		itemMedico.setPreferredSize(dimensaoItem);
		itemSituacao = new CheckItemFiltro("Situação", "Filtrar", "Filtrando situações", "fil_codigo = " + Variaveis.filialPadrao);
		itemSituacao.setDados("situacao", new String[] {"sit_codigo", "sit_descricao"},
				new String[] {"Código", "Descrição"}, new int[] {70, 0});
		itemSituacao.setColunaHint(1);
		itemSituacao.setMinimumSize(dimensaoItem);
		itemSituacao.setPreferredSize(dimensaoItem);
		itemPrioridade = new CheckItemFiltro("Prioridade", "Filtrar", "Filtrando prioridades", "fil_codigo = " + Variaveis.filialPadrao);
		itemPrioridade.setDados("prioridade", new String[] {"pri_codigo", "pri_descricao"},
				new String[] {"Código", "Descrição"}, new int[] {70, 0});
		itemPrioridade.setColunaHint(1);
		itemPrioridade.setMinimumSize(dimensaoItem);
		itemPrioridade.setPreferredSize(dimensaoItem);
		itemGrupoExame = new CheckItemFiltro("Grupo", "Filtrar", "Filtrando grupos", "fil_codigo = " + Variaveis.filialPadrao);
		itemGrupoExame.setDados("grupo", new String[] {"grp_codigo", "grp_descricao"},
				new String[] {"Código", "Descrição"}, new int[] {70, 0});
		itemGrupoExame.setColunaHint(1);
		itemGrupoExame.setMinimumSize(dimensaoItem);
		itemGrupoExame.setPreferredSize(dimensaoItem);
		//painel a direita
		JPanel panelDireita = new JPanel(new BorderLayout());
		add(panelDireita, BorderLayout.CENTER);
		//painel de informacoes de impressao
		JPanel panelTemp = new JPanel(new GridBagLayout());
		panelTemp.setBorder(BorderFactory.createTitledBorder("Impressão"));
		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.BOTH;
		cons.insets = new Insets(0, 5, 5, 5);
		cons.gridx = 0;
		cons.gridy = 0;
		panelTemp.add(new JLabel("Data:"), cons);
		cons.gridy = 1;
		panelTemp.add(new JLabel("Requisição:"), cons);
		cons.gridy = 2;
		panelTemp.add(new JLabel("Paciente:"), cons);
		cons.gridx = 1;
		cons.gridy = 0;
		cons.weightx = 0.5;
		panelTemp.add(labelData, cons);
		cons.gridy = 1;
		panelTemp.add(labelRequisicao, cons);
		cons.gridy = 2;
		panelTemp.add(labelPaciente, cons);
		cons.weighty = 0.5;
		cons.gridwidth = 2;
		cons.gridx = 0;
		cons.gridy = 3;
		panelTemp.add(labelMensagem, cons);
		cons.insets = new Insets(0, 0, 5, 5);
		cons.gridx = 1;
		cons.gridy = 4;
		cons.weighty = 0;
		panelTemp.add(labelTempo, cons);
		cons.insets = new Insets(0, 0, 0, 0);
		cons.gridx = 0;
		cons.gridy = 5;
		panelTemp.add(progress, cons);
		panelDireita.add(panelTemp, BorderLayout.CENTER);
		//painel de historico
		panelTemp = new JPanel(new GridBagLayout());
		panelTemp.setBorder(BorderFactory.createTitledBorder("Histórico"));
		cons.fill = GridBagConstraints.BOTH;
		cons.insets = new Insets(1, 1, 1, 1);
		cons.weightx = 1;
		cons.weighty = 1;
		areaHistorico.setEditable(false);
		panelTemp.add(scrollHistorico, cons);
		//painel de informacoes do filtro
		Dimension dimensaoData = new Dimension(90, 20),
		dimensaoBotaoData = new Dimension(20, 20);
		panelTemp = new JPanel(new GridBagLayout());
		panelTemp.setBorder(BorderFactory.createTitledBorder("Filtro"));
		add(panelTemp, BorderLayout.WEST);
		cons.anchor = GridBagConstraints.WEST;
		cons.fill = GridBagConstraints.NONE;
		cons.gridheight = 1;
		cons.gridwidth = 3;
		cons.gridx = 0;
		cons.gridy = 0;
		cons.insets = new Insets(1, 0, 0, 0);
		cons.weightx = 0;
		cons.weighty = 0;
		// The filial row is added only when filtrarFilial is true, and it moves every row below it
		// down by one.
		if (filtrarFilial){panelTemp.add(itemFilial, cons); cons.gridy++;}
		panelTemp.add(itemColeta, cons);
		cons.gridy++;
		panelTemp.add(itemSetor, cons);
		cons.gridy++;
		panelTemp.add(itemExame, cons);
		if( !ocultarConvenio ) {
			cons.gridy++;
			panelTemp.add(itemConvenio, cons);
		}
		cons.gridy++;
		panelTemp.add(itemDestino, cons);
		cons.gridy++;
		panelTemp.add(itemSituacao, cons);
		cons.gridy++;
		panelTemp.add(itemPrioridade, cons);
		cons.gridy++;
		panelTemp.add(itemMedico, cons);
		cons.gridy++;
		panelTemp.add(itemGrupoExame, cons);
		cons.gridy++;
		cons.gridwidth = 1;
		cons.insets = new Insets(1, 1, 0, 0);
		panelTemp.add(labelDataIni, cons);
		cons.gridx++;
		textDataIni.setPreferredSize(dimensaoData);
		textDataIni.setMinimumSize(dimensaoData);
		panelTemp.add(textDataIni, cons);
		cons.gridx++;
		buttonDataIni.setFocusable(false);
		buttonDataIni.setPreferredSize(dimensaoBotaoData);
		buttonDataIni.setMinimumSize(dimensaoBotaoData);
		panelTemp.add(buttonDataIni, cons);
		cons.gridy++;
		cons.gridx = 0;
		panelTemp.add(labelDataFin, cons);
		cons.gridx++;
		textDataFin.setPreferredSize(dimensaoData);
		textDataFin.setMinimumSize(dimensaoData);
		panelTemp.add(textDataFin, cons);
		cons.gridx++;
		buttonDataFin.setFocusable(false);
		buttonDataFin.setPreferredSize(dimensaoBotaoData);
		buttonDataFin.setMinimumSize(dimensaoBotaoData);
		panelTemp.add(buttonDataFin, cons);
		cons.gridy++;
		cons.gridx = 0;
		cons.gridwidth = 3;
		panelTemp.add(checkAutomatico, cons);
		cons.gridy++;
		cons.gridx = 0;
		cons.weightx = 1;
		cons.weighty = 1;
		// This empty label takes all the extra weight, so the Imprimir button sits at the bottom
		// of the filter panel.
		panelTemp.add(new JLabel(), cons);
		cons.gridy++;
		cons.weightx = 0;
		cons.weighty = 0;
		cons.anchor = GridBagConstraints.EAST;
		panelTemp.add(buttonImprimir, cons);
		//painel de botoes para o sul
		panelTemp = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
		panelTemp.add(buttonParar);
		panelTemp.add(buttonFechar);
		add(panelTemp, BorderLayout.SOUTH);
		carregarParametros();
	}
	
	/**
	 * Overridden with an empty body, so any window listener passed to this frame is silently
	 * ignored, and so is its removal.
	 */
	@Override
	@Deprecated
	public void addWindowListener(WindowListener l) {}
	
	@Override
	@Deprecated
	public void removeWindowListener(WindowListener l) {}

	//implementacao de listeners
	public void dispose()
	{
		if (thread != null)
		{
			thread.parar();
			thread = null;
			SplashMensagem splash = SplashMensagem.getInstancia(this);
			splash.mostrar("A impressão automática de laudo foi interrompida");
			try
			{
				Thread.sleep(10000L);
			} catch (Exception ex)
			{}
			splash.apagar();
		}
	}

	/**
	 * Sends each button to its action; any exception first runs Conexao.anulaSQL and then shows an
	 * error, and a failure in anulaSQL is reported as well.
	 */
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			Object o = e.getSource();
			if (o == buttonDataIni)
				Funcoes.mostraData(textDataIni, buttonDataIni,
						(JPanel) buttonDataIni.getParent(), false);
			else if (o == buttonDataFin)
				Funcoes.mostraData(textDataFin, buttonDataFin,
						(JPanel) buttonDataFin.getParent(), false);
			else if (o == buttonImprimir)
			{
				areaHistorico.setText("");
				// Saves the filter without committing, then starts a fresh thread built from the
				// current SELECT and the Automático flag.
				gravarParametros(false);
				thread = new ThreadImpressaoAutomatica(getSelect(),
						checkAutomatico.isSelected());
				thread.addThreadImpAutoListener(this);
				thread.iniciar();
			}
			else if (o == buttonParar)
			{
				if (thread != null)
				{
					thread.parar();
					thread = null;
				}
			}
			else if (o == buttonFechar)
			{
				// Hides the frame and then saves the filter with commit enabled.
				setVisible(false);
				gravarParametros(true);
			}
		} catch (Exception ex)
		{
			try {
				Conexao.anulaSQL();
			} catch (Exception ex2) {
				ErrorLogger.mostraMensagem(this, ex2.getMessage(), ex2.getStackTrace(), "LaudoImpressaoAutomatica: 123");	
			}
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "LaudoImpressaoAutomatica: 125");
		}
	}

	/**
	 * Sets the progress bar maximum to the row count; for example, 5 rows make the bar go from 0
	 * to 5 as processouRegistro reports each position.
	 */
	public void executouConsulta(Registro[] registros)
	{
		progress.setMaximum(registros.length);
		progress.setValue(0);
		labelData.setText("");
		labelRequisicao.setText("");
		labelPaciente.setText("");
		//agrupa as requisicoes por paciente
		agruparRequisicoesPaciente(registros);
	}

	/**
	 * Starts the stopwatch, locks the filter controls and pauses the inactivity control for the
	 * length of the run; terminouExecucao undoes all three.
	 */
	public void iniciouExecucao()
	{
		cronometro.start();
		habilitarDesabilitar(false);
		ControlaTempoInativo.parar();
	}

	public void processouRegistro(Registro reg, int posicao)
	throws Exception
	{
		// posicao counts from zero, so the first record sets the bar to 1.
		progress.setValue(posicao + 1);
		// Every record adds one history line: the code padded to 10 characters, then the
		// validation and print outcome, then a newline at the end.
		areaHistorico.append("REQ. CÓD: \"" + Funcoes.preencheVazio(reg.getString("req_codigo"), 10, Funcoes.ESQUERDA) + "\"");
		if (validaRequisicao(reg))
		{
			areaHistorico.append(" - validação OK");
			labelData.setText(brDate.format(reg.getDate("req_data")));
			labelRequisicao.setText(reg.getString("req_codigo"));
			// The paciente label and the naoMostrarNomePaciente flag sent to the print both come
			// from this same access check.
			if(Acesso.getAcesso(Long.valueOf("0400500113"))){
				labelPaciente.setText("Visualização não permitida");
			} else{
				labelPaciente.setText(reg.getString("pac_nome"));
			}
			boolean naoMostrarNomePaciente = Acesso.getAcesso(Long.parseLong("0400500113",10));
			// Prints the requisition's exams, limited to the sectors, exams and groups chosen in
			// the filters, and uses getConferencia in the same way as validaRequisicao.
			RetornoImpressaoResultados retorno = ImpressaoResultados.
				imprimirExames(impressoraSelecionada,
						getTopLevelAncestor(),
						reg.getString("fil_codigo"),
						reg.getString("req_codigo"),
						false,
						ParametrosGerais.getConferencia(),
						itemSetor.getSelecionados(0),
						itemExame.getSelecionados(0),
						null,
						false,
						"",
						false,
						false,
						itemGrupoExame.getSelecionados(0),
						false, "", naoMostrarNomePaciente);
			// Keeps the printer picked during this print when none was set yet or only the
			// placeholder text was, so later records skip that step.
			if ((Funcoes.textoVazio(impressoraSelecionada)) ||
				(impressoraSelecionada.equalsIgnoreCase("Selecionar Impressora")))
				impressoraSelecionada = retorno.getImpressoraSelecionada();
			if (retorno.isImprimiuResultado())
			{
				areaHistorico.append(" - enviado para impressão.");
				// Conexao.arquivaSQL runs only after a successful print, and so does the optional
				// garbage collection.
				Conexao.arquivaSQL();
				if (ParametrosLocais.isTrue("executarGCImpressaoAutomatica"))
				{
					System.gc();
				}
				String tempo = ParametrosLocais.getParametro("tempoImpressaoLaudo");
				if(thread != null){
					// The pause comes from tempoImpressaoLaudo when that value is all digits, so
					// "250" gives 250; a missing value or something like "2s" gives 100.
					thread.esperar((tempo != null && tempo.matches("\\d+"))? Integer.parseInt(tempo) : 100);//espera entre uma impressão e outra (padrão de 100)
				}
			}
			else
				areaHistorico.append(" - Não foi possível enviar para impressão.");
		}
		else{
			areaHistorico.append(" - Não foi possível concluir a validação.");
		}
		areaHistorico.append("\n");
	}

	/**
	 * Clears the bar once every row has been handled.
	 */
	public void processouTodos()
	{
		progress.setValue(0);
	}

	public void terminouExecucao()
	{
		habilitarDesabilitar(true);
		labelData.setText("");
		labelRequisicao.setText("");
		labelPaciente.setText("");
		progress.setValue(0);
		progress.setString("");
		cronometro.stop();
		// The completion message appears only when Automático is off.
		if (!checkAutomatico.isSelected())
			labelMensagem.setText("Impressão concluída.");
		ControlaTempoInativo.iniciar();
	}

	//retorna a expressao de select
	private String getSelect()
	throws Exception
	{
		StringBuilder bui = new StringBuilder(ImpressaoResultados.SELECT_REQUISICAO);
		bui.append("where \n");
		if (!itemFilial.vazio())
			bui.append("a.fil_codigo in ").append(getExpressaoWhere(itemFilial)).append(" \n");
		else
			bui.append("a.fil_codigo = ").append(Variaveis.filialPadrao).append(" \n");
		bui.append(" and a.req_excluida = false ");
		// A date field adds its bound only when Funcoes.verificaData accepts its text; otherwise
		// that side of the range has no limit.
		if (Funcoes.verificaData(textDataIni.getText()))
		{
			bui.append("and a.req_data >= '");
			bui.append(usDate.format(brDate.parse(textDataIni.getText())));
			bui.append("' \n");
		}
		if (Funcoes.verificaData(textDataFin.getText()))
		{
			bui.append("and a.req_data <= '");
			bui.append(usDate.format(brDate.parse(textDataFin.getText())));
			bui.append("' \n");
		}
		if (!acessoImprimirDevedor)
			bui.append("and (a.req_total - a.req_totpago) <= 0 and a.req_deveguia = false \n");
		if (!itemColeta.vazio())
			bui.append("and a.col_codigo in ").append(getExpressaoWhere(itemColeta)).append(" \n");
		// The flag is tested first so that itemConvenio, which is null when hidden, is never
		// dereferenced.
		if ( !ocultarConvenio && !itemConvenio.vazio())
			bui.append("and a.con_codigo in ").append(getExpressaoWhere(itemConvenio)).append(" \n");
		if (!itemDestino.vazio())
			bui.append("and a.des_codigo in ").append(getExpressaoWhere(itemDestino)).append(" \n");
		if (!itemSituacao.vazio())
			bui.append("and a.sit_codigo in ").append(getExpressaoWhere(itemSituacao)).append(" \n");
		// Aliases b and c come from ImpressaoResultados.SELECT_REQUISICAO, which this method only
		// extends.
		if (!itemPrioridade.vazio())
			bui.append("and b.pri_codigo in ").append(getExpressaoWhere(itemPrioridade)).append(" \n");
		// The medico filter depends on isSelected, not vazio, and getExpressaoWhere supplies its
		// own leading "and", or an empty string when the column arrays do not line up.
		if (itemMedico.isSelected())
			bui.append(getExpressaoWhere(itemMedico)).append(" \n");
		bui.append(" and c.des_naoimprimir = false ");
		// Rows come back ordered by convenio and then date; agruparRequisicoesPaciente then pulls
		// records of the same patient together.
		bui.append("order by a.con_codigo, a.req_data");
		return bui.toString();
	}
	//retorna a expressao de where utilizando parenteses e virgulas
	private String getExpressaoWhere(CheckItemFiltro item)
	{
		StringBuilder bui = new StringBuilder();
		if (item == itemMedico)
		{
			String conselho[] = item.getSelecionadosAvancado(0),
				   crm[] = item.getSelecionadosAvancado(1),
				   uf[] = item.getSelecionadosAvancado(2);
			// Returns an empty string when any medico column is null, when no CRM is selected, or
			// when the CRM and UF counts differ.
			if ((conselho == null) || (crm == null) || (uf == null) ||
				(crm.length < 1) || (crm.length != uf.length))
				return bui.toString();
			bui.append(" and ");
			// The outer parentheses, added only when there is more than one medico, keep the
			// or-chain from escaping the and-conditions of the query.
			if (crm.length > 1)
				bui.append('(');
			bui.append("(a.med_conselho = ").append(literal(conselho[0], true));
			bui.append(" and a.med_crm = ").append(literal(crm[0], true));
			bui.append(" and a.med_uf = ").append(literal(uf[0], true)).append(")");
			for (int i = 1; i < crm.length; i++)
			{
				bui.append(" or (a.med_conselho = ").append(literal(conselho[i], true));
				bui.append(" and a.med_crm = ").append(literal(crm[i], true));
				bui.append(" and a.med_uf = ").append(literal(uf[i], true)).append(")");
			}
			if (crm.length > 1)
				bui.append(')');
			bui.append(" \n");
		}
		else
		{
			// Coleta and destino codes are always quoted; codes from the other filters are quoted
			// only when they are not plain integers.
			boolean asps = (item == itemColeta || item == itemDestino);
			String sel[] = item.getSelecionados(0);
			// An empty selection gives an empty string; getSelect only calls this after vazio()
			// reports that something is selected.
			if ((sel != null) && (sel.length > 0))
			{
				bui.append('(').append(literal(sel[0], asps));
				for (int i = 1; i < sel.length; i++)
					bui.append(", ").append(literal(sel[i], asps));
				bui.append(')');
			}
		}
		return bui.toString();
	}
	//retorna o valor como literal sql
	private static String literal(String valor, boolean aspas)
	{
		if (!aspas && (valor == null || valor.matches("-?\\d+")))
			return String.valueOf(valor);
		return "'" + String.valueOf(valor).replace("'", "''") + "'";
	}

	//verifica se a requisicao pode ser impressa
	private boolean validaRequisicao(Registro reg)
	{
		boolean retorno = true;
		Statement st = Conexao.getStatement();
		if (st != null)
		{
			try {
				// The first query looks for exams of the requisition that are still pending: not
				// signed when conferencia is on, otherwise not typed, with situation other than A
				// and not deleted.
				StringBuilder buf = new StringBuilder("select exa_codigo from examerequisicao where ");
				if(ParametrosGerais.getConferencia()){
					buf.append("exr_dataassina is null and ");	
				} else {
					buf.append("exr_datadigita is null and ");
				}
				//Verifica se todos os exames estão validados independente da configuração//
				buf.append(" exr_situacao <> '").append("A").append("' ");
				
				buf.append("and fil_codigo = ").append(reg.getString("fil_codigo"));
				buf.append(" and req_codigo = ").append(reg.getString("req_codigo"));
				buf.append(" and exr_excluido = false ");
				ResultSet tmp = Conexao.executeQuery(st, buf.toString());
				// A pending exam blocks printing unless the priority or the requisition is marked
				// to print separately.
				if (tmp.next() && !reg.getBoolean("pri_separar") && !reg.getBoolean("req_imprimirseparado"))
					retorno = false;
				// Groups the unprinted exams by expected delivery date, then counts the ready ones
				// in each date; the record passes when at least one date has all of its unprinted
				// exams ready. For example, if D1 has 3 unprinted and 3 ready, it passes; if D1
				// has 3 and 2, the next date is checked.
				if(ParametrosGerais.isAgruparImpressaoParcialPorData() && retorno){
					buf.delete(0, buf.length());
					buf.append("select count(exa_codigo) as qtde, cast(exr_dataentregaprev as date) as data from examerequisicao ");
				    buf.append("where fil_codigo = ").append(reg.getString("fil_codigo"));
					buf.append(" and req_codigo = ").append(reg.getString("req_codigo"));
					buf.append(" and exr_dataimpresso is null ");
					buf.append(" and exr_situacao != '").append("A").append("' ");
					buf.append(" and exr_excluido = false ");
					buf.append(" group by cast(exr_dataentregaprev as date) order by 2");
					tmp = Conexao.executeQuery(st,buf);
					Map<Date, Integer> contagem = new HashMap<Date, Integer>();
					while(tmp.next()){
						contagem.put(tmp.getDate("data"), tmp.getInt("qtde"));
					}
					buf.delete(0, buf.length());
					buf.append("select count(exa_codigo) as qtde, cast(exr_dataentregaprev as date) as data from examerequisicao ");
				    buf.append("where fil_codigo = ").append(reg.getString("fil_codigo"));
					buf.append(" and req_codigo = ").append(reg.getString("req_codigo"));
					buf.append(" and exr_dataimpresso is null and ");
				    if(ParametrosGerais.getConferencia()){
				    	buf.append("exr_dataassina is not null ");
				    }else{
					    buf.append("exr_datadigita is not null ");
				    }
					buf.append(" and exr_situacao != '").append("A").append("' ");
					buf.append(" and exr_excluido = false ");
					buf.append(" group by cast(exr_dataentregaprev as date) order by 2");
					tmp = Conexao.executeQuery(st, buf);
					// This assigns and tests at once: with no ready rows the record fails;
					// otherwise it fails unless some date's counts match.
					if(retorno = tmp.next()){
						retorno = false;
						do{
							// Each ready group also matches the filter of the first query, so its
							// date is always found in contagem.
							int qtde = contagem.get(tmp.getDate("data")).intValue();
							if(qtde == tmp.getInt("qtde")){
								retorno = true;
								break;
							}
						}while(tmp.next());
					}
				}else if(ParametrosGerais.isAgruparSetorImpressaoAutomatica() && retorno){
					buf.delete(0, buf.length());
					buf.append("select count(a.exa_codigo) as qtde, b.set_codigo from examerequisicao a ");
				    buf.append("left join examesetor b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and b.ese_default = true ");
				    buf.append("where a.fil_codigo = ").append(reg.getString("fil_codigo"));
					buf.append(" and a.req_codigo = ").append(reg.getString("req_codigo"));
					buf.append(" and a.exr_dataimpresso is null ");
					buf.append(" and a.exr_situacao != '").append("A").append("' ");
					buf.append(" and a.exr_excluido = false ");
					buf.append(" group by b.set_codigo order by 2");
					tmp = Conexao.executeQuery(st, buf);
					Map<Integer, Integer> contagem = new HashMap<Integer, Integer>();
					while(tmp.next()){
						contagem.put(tmp.getInt("set_codigo"), tmp.getInt("qtde"));
					}
					buf.delete(0, buf.length());
					buf.append("select count(a.exa_codigo) as qtde, b.set_codigo from examerequisicao a ");
				    buf.append("left join examesetor b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and b.ese_default = true ");
					buf.append("where a.fil_codigo = ").append(reg.getString("fil_codigo"));
					buf.append(" and a.req_codigo = ").append(reg.getString("req_codigo"));
					buf.append(" and a.exr_dataimpresso is null and ");
				    if(ParametrosGerais.getConferencia()){
				    	buf.append("a.exr_dataassina is not null ");
				    }else{
					    buf.append("a.exr_datadigita is not null ");
				    }
					buf.append(" and a.exr_situacao != '").append("A").append("' ");
					buf.append(" and a.exr_excluido = false ");
					buf.append(" group by b.set_codigo order by 2");
					tmp = Conexao.executeQuery(st, buf);
					if(retorno = tmp.next()){
						retorno = false;
						do{
							int qtde = contagem.get(tmp.getInt("set_codigo")).intValue();
							if(qtde == tmp.getInt("qtde")){
								retorno = true;
								break;
							}
						}while(tmp.next());
					}
				}
				//Por fim verifica se existe algum exame liberado ainda não impresso.
			    else if(retorno){
			    	buf.delete(0, buf.length());
					buf.append("select exa_codigo from examerequisicao where ");
				    if(ParametrosGerais.getConferencia()){
				    	buf.append("exr_dataassina is not null and ");	
				    }
				    
				    buf.append("exr_dataimpresso is null and fil_codigo = ");
					buf.append(reg.getString("fil_codigo"));
					buf.append(" and req_codigo = ");
					buf.append(reg.getString("req_codigo"));
					buf.append(" and exr_excluido = false ");

					tmp = Conexao.executeQuery(st, buf.toString());
					if (!tmp.next())
						retorno = false;
				}
			} catch (Exception ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "FrmImpressaoAutomatica: 640");
			} finally {
				Conexao.fecharStatement(st);
			}
		}
		return retorno;
	}
	//agrupa as requisicoes por paciente
	private void agruparRequisicoesPaciente(Registro[] regs)
	{
		int pac, i, j;
		Registro tmp;
		for (i = 0; i < (regs.length - 2); i++)
		{
			pac = regs[i].getInt("pac_codigo");
			for (j = i + 1; j < regs.length; j++)
				if (pac == regs[j].getInt("pac_codigo"))
					break;
			if (j < regs.length && j > i + 1)
			{
				tmp = regs[j];
				// Shifting instead of swapping keeps the records that sit in between in their
				// original order.
				System.arraycopy(regs, i + 1, regs, i + 2, j - i - 1);
				regs[i + 1] = tmp;
			}
		}
	}
	//habilita ou desabilita os componentes
	private void habilitarDesabilitar(boolean valor)
	{
		buttonImprimir.setEnabled(valor);
		buttonFechar.setEnabled(valor);
		buttonParar.setEnabled(!valor);
		buttonDataIni.setEnabled(valor);
		buttonDataFin.setEnabled(valor);

		labelDataIni.setEnabled(valor);
		labelDataFin.setEnabled(valor);

		textDataIni.setEnabled(valor);
		textDataFin.setEnabled(valor);

		itemColeta.setEnabled(valor);
		itemFilial.setEnabled(valor);
		itemSetor.setEnabled(valor);
		itemExame.setEnabled(valor);
		itemGrupoExame.setEnabled(valor);
		if (!ocultarConvenio)
		{
			itemConvenio.setEnabled(valor);
			
		}
		
		itemDestino.setEnabled(valor);
		itemSituacao.setEnabled(valor);
		itemPrioridade.setEnabled(valor);
		itemMedico.setEnabled(valor);
		checkAutomatico.setEnabled(valor);
	}
	
	/**
	 * The flag goes straight to salvarParametros: Imprimir saves with false and Fechar with true.
	 */
	private void gravarParametros(boolean executarCommitParametros)
	{
		ParametrosUsuarios.setValor(ULTIMO_FILTRO, getAtributos());
		ParametrosUsuarios.salvarParametros(executarCommitParametros);
	}
	
	private void carregarParametros()
	{
		setAtributos(ParametrosUsuarios.getValor(ULTIMO_FILTRO));
	}
	
	/**
	 * Nests everything in a filtro tag: automatico, one tag per filter, then dataInicial and
	 * dataFinal; the convenio tag is left out when that filter is hidden.
	 */
	private String getAtributos()
	{
		StringBuilder bui = new StringBuilder();
		bui.append(StringUtil.getTag("automatico", String.valueOf(checkAutomatico.isSelected())));
		bui.append(getAtributosFiltro(itemFilial, "filial"));
		bui.append(getAtributosFiltro(itemColeta, "coleta"));
		bui.append(getAtributosFiltro(itemSetor, "setor"));
		bui.append(getAtributosFiltro(itemExame, "exame"));
		if( !ocultarConvenio )
			bui.append(getAtributosFiltro(itemConvenio, "convenio"));
		bui.append(getAtributosFiltro(itemDestino, "destino"));
		bui.append(getAtributosFiltro(itemSituacao, "situacao"));
		bui.append(getAtributosFiltro(itemPrioridade, "prioridade"));
		bui.append(getAtributosFiltro(itemMedico, "medico"));
		bui.append(getAtributosFiltro(itemGrupoExame, "grupoexame"));
		bui.append(StringUtil.getTag("dataInicial", textDataIni.getText()));
		bui.append(StringUtil.getTag("dataFinal", textDataFin.getText()));
		return StringUtil.getTag("filtro", bui.toString());
	}
	private void setAtributos(String atr)
	{
		// A missing automatico tag means checked, which matches the checkbox default.
		String str = StringUtil.getValor(atr, "filtro");
		if (StringUtil.getValor(str, "automatico").length() == 0)
			checkAutomatico.setSelected(true);
		else
			checkAutomatico.setSelected(StringUtil.getBoolean(str, "automatico"));
		setAtributosFiltro(itemFilial, StringUtil.getValor(str, "filial"));
		setAtributosFiltro(itemColeta, StringUtil.getValor(str, "coleta"));
		setAtributosFiltro(itemSetor, StringUtil.getValor(str, "setor"));
		setAtributosFiltro(itemExame, StringUtil.getValor(str, "exame"));
		if( !ocultarConvenio )
			setAtributosFiltro(itemConvenio, StringUtil.getValor(str, "convenio"));
		setAtributosFiltro(itemDestino, StringUtil.getValor(str, "destino"));
		setAtributosFiltro(itemSituacao, StringUtil.getValor(str, "situacao"));
		setAtributosFiltro(itemPrioridade, StringUtil.getValor(str, "prioridade"));
		setAtributosFiltro(itemMedico, StringUtil.getValor(str, "medico"));
		setAtributosFiltro(itemGrupoExame, StringUtil.getValor(str, "grupoexame"));
		textDataIni.setText(StringUtil.getValor(str, "dataInicial"));
		textDataFin.setText(StringUtil.getValor(str, "dataFinal"));
	}
	private String getAtributosFiltro(CheckItemFiltro item, String nome)
	{
		// Column 0 is stored as item for every filter; medico also stores columns 1 and 2 as crm
		// and uf, to rebuild its three-part key.
		StringBuilder bui = new StringBuilder();
		bui.append(StringUtil.getTag("sel", String.valueOf(item.isSelected())));
		bui.append(StringUtil.getTag("item", item.getSelecionados(0)));
		if (item == itemMedico)
		{
			bui.append(StringUtil.getTag("crm", item.getSelecionados(1)));
			bui.append(StringUtil.getTag("uf", item.getSelecionados(2)));
		}
		return StringUtil.getTag(nome, bui.toString());
	}
	private void setAtributosFiltro(CheckItemFiltro item, String atributos)
	{
		// Only a filter saved as selected is restored; if sel is false or missing, the item keeps
		// its current state and is not cleared.
		if (StringUtil.getBoolean(atributos, "sel"))
		{
			item.setSelected(true);
			item.setSelecionados(StringUtil.getValores(atributos, "item"));
			if (item == itemMedico)
			{
				item.setSelecionados(StringUtil.getValores(atributos, "crm"), 1);
				item.setSelecionados(StringUtil.getValores(atributos, "uf"), 2);
			}
		}
	}
}
