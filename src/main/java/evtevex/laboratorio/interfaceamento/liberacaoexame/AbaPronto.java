/*
 * Shows, for one equipment, the interface exam results whose situation lies between SIT_PRONTO and
 * SIT_PRONTO_VALIDADO, and lets the user validate or unvalidate them, edit results, mark or
 * reverse repeats, request recollection and export them. loadExames fills tabelaExames from the
 * database, one Object[] per exam, placing each value by column name. Every row action reads the
 * key columns back from the selected row (Código or Código Temp., Exame, Cód. Mat., Tubo,
 * Interface) and splits off the filial prefix. It then writes through the service or BDUtil
 * helpers, calls Conexao.arquivaSQL and reloads the table or the row. The validado flag is shared
 * state: liberarUm turns it on around editarResultado, which reads it to pick the signing user.
 */
package evtevex.laboratorio.interfaceamento.liberacaoexame;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.componentes.PanelBotoes;
import evtevex.laboratorio.interfaceamento.componentes.PanelHistoricos;
import evtevex.laboratorio.interfaceamento.componentes.PanelPaciente;
import evtevex.laboratorio.interfaceamento.exames.Exame;
import evtevex.laboratorio.interfaceamento.resultados.EditarResultado;
import evtevex.laboratorio.interfaceamento.resultados.repeticao.AbstractEditarRepeticao;
import evtevex.laboratorio.interfaceamento.resultados.repeticao.EditarRepeticaoGrupo;
import evtevex.laboratorio.interfaceamento.resultados.repeticao.EditarRepeticaoSimples;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.recepcao.util.SolicitarMotivoRecoleta;
import evtevex.util.DBUtil;
import evtevex.util.DialogUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Relies on members inherited from AbaPadrao: tabelaExames, the column registry behind
 * getColIndice, the layout panels, renderer, popupPronto and the SIT_ situation constants.
 */
public class AbaPronto extends AbaPadrao
{
	/**
	 * Access keys checked in jbInit: MARCAR_REPETICAO controls both the Repetir and Estornar
	 * buttons, and MARCAR_RECOLETA controls Recoleta.
	 */
	public static final Long MARCAR_RECOLETA = new Long(1010070002);
	public static final Long MARCAR_REPETICAO = new Long(1010070003);
	/*
	 * Botoes
	 */
	protected JButton jButtonExportar = new BotaoNavegavel("Exportar");
	/**
	 * Exports only the selected row; validaBotoes enables it only when that row's Sit value parses
	 * to 7.
	 */
	protected JButton jButtonLiberarUm = new BotaoNavegavel("Exportar");
	/**
	 * The Repetir, Estornar and Recoleta buttons are added to button_panel only when the user has
	 * the matching access key, but their listeners are always attached.
	 */
	private JButton buttonRepetir = new BotaoNavegavel("Repetir");
	private JButton buttonEstornar = new BotaoNavegavel("Estornar");
	private JButton buttonRecoleta = new BotaoNavegavel("Recoleta");

	/**
	 * Header panel that holds the bulk export button, which exports every row whose Sit equals
	 * SIT_PRONTO_VALIDADO.
	 */
	protected PanelBotoes checked_panel = new PanelBotoes("Validados");
	
	/**
	 * Filled with the selected row's Valores XML by the selection listener, and again after a
	 * saved edit.
	 */
	protected PanelHistoricos his_panel = new PanelHistoricos(false, false);

	protected JPanel panelPaciente = new JPanel(new BorderLayout());
	/**
	 * Updated only through exibeUltimoExportado.
	 */
	protected PanelPaciente panelPacienteExportado = new PanelPaciente("Último Paciente Exportado");

	/**
	 * Built at the end of jbInit because its constructor takes the column lists that initTable
	 * fills; exportarValidados hands it the rows to export.
	 */
	protected StatusExportacao panelExportacao;
	
	/**
	 * The same list object passed to tabelaExames.setData in the last successful loadExames; it
	 * stays null until the first load succeeds.
	 */
	protected ArrayList exames = null;
	
	/**
	 * Must be set before jbInit runs, since initTable and loadExames decide from it whether the F
	 * column exists and is filled.
	 */
	private boolean mostraColunaFlags;
	
	/**
	 * Signer passed to the edit dialogs; recomputed on every editarResultado call.
	 */
	private String usrCodigo = null;
	
	/**
	 * True only while liberarUm runs; editarResultado reads it to keep the exam's recorded user as
	 * the signer.
	 */
	private boolean validado = false;
	
	/**
	 * Layout errors are shown in a message rather than thrown, so construction always completes
	 * even if the tab is only partly built.
	 */
	public AbaPronto(LiberacaoExameMensagem liberacaoExameMensagem)
	{
		super(liberacaoExameMensagem);
		mostraColunaFlags = true;
		try
		{
			jbInit();
		}
		catch (Exception ex)
		{
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
		}		
	}

	/**
	 * Same as the other constructor, but passes destacarExames on to AbaPadrao.
	 */
	public AbaPronto(LiberacaoExameMensagem liberacaoExameMensagem, boolean destacarExames)
	{
		super(liberacaoExameMensagem, destacarExames);
		mostraColunaFlags = true;
		
		try
		{
			jbInit ();
		}
		catch (Exception ex)
		{
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
		}
	}

	/**
	 * Order matters here: the panels are added first, then the buttons, then initTable registers
	 * the columns that the listeners and StatusExportacao depend on.
	 */
	private void jbInit()
		throws Exception
	{
		panelPaciente.add (panelPacienteExportado, BorderLayout.SOUTH);
		jPanelFoot.add (his_panel,BorderLayout.CENTER);
		jPanelFoot.add (panelPaciente,BorderLayout.SOUTH);
		jPanelHeader.add(checked_panel,BorderLayout.WEST);
		jPanelMain.add(jPanelHeader,BorderLayout.NORTH);

		checked_panel.addButton (jButtonExportar, null, 'E', "Exportar para os exames validados");
		button_panel.addButton (jButtonLiberarUm, null, 'U', "Exportar somente o exame cuja linha está selecionada");
		if (Acesso.getAcesso(MARCAR_REPETICAO))
		{			
			button_panel.addButton(buttonRepetir, null, 'R', "Repetir");
			button_panel.addButton(buttonEstornar, null, 'N', "Estornar");
		}

		if (Acesso.getAcesso(MARCAR_RECOLETA))
		{		
			button_panel.addButton(buttonRecoleta, null, 'C', "Recoleta");
		}

		his_panel.setBorder (new TitledBorder (BorderFactory.createBevelBorder (BevelBorder.LOWERED), "Observações"));
		
		initTable();
		
		// Focus goes back to the table after each action so the keyboard handlers (space, F9/F10,
		// type-to-locate) keep working.
		jButtonExportar.addActionListener (e -> {
			jButtonExportar_actionPerformed(e);
			tabelaExames.grabFocus();
		});
		jButtonLiberarUm.addActionListener (e -> {
			jButtonLiberarUm_actionPerformed(e);
			tabelaExames.grabFocus();
		});
		
		// Does nothing without a selection; otherwise it sets the cell first, then persists the
		// change, and atualizaSituacaoInterfaceExame reloads the whole table.
		buttonRepetir.addActionListener(e -> {
			int row = tabelaExames.getSelectedRow();
			if(row >= 0)
			{
				tabelaExames.setValueAt(SIT_A_REPETIR, row, getColIndice("Sit"));
				atualizaSituacaoInterfaceExame(row, Integer.valueOf(SIT_A_REPETIR));
			}
		});
		
		// Reverses only rows still in SIT_A_REPETIR, returning them to SIT_PRONTO; any other
		// situation means the equipment has already picked up the repeat, so the user gets a
		// warning instead.
		buttonEstornar.addActionListener(e -> {
			int row = tabelaExames.getSelectedRow();
			if(row >= 0)
			{
				String situacao = (String) tabelaExames.getValueAt(row, getColIndice("Sit"));
				if(!situacao.equals(SIT_A_REPETIR))
				{
					Funcoes.mensagem(null, "Ação não realizada. Exame já está em repetição no equipamento.", JOptionPane.WARNING_MESSAGE);
				}
				else
				{
					tabelaExames.setValueAt(SIT_PRONTO, row, getColIndice("Sit"));
					atualizaSituacaoInterfaceExame(row, Integer.valueOf(SIT_PRONTO));
				}
			}
		});
		
		// Opens the recollection reason dialog. Only after OK does it update the requisition,
		// insert a situation history row of type "R" with the reason, and set the interface
		// situation. It then marks the row SIT_A_REPETIR, archives and reloads.
		buttonRecoleta.addActionListener(e -> {
			int row = tabelaExames.getSelectedRow();

			if(row >= 0)
			{
				String codigoExame = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));
				SolicitarMotivoRecoleta recoleta = SolicitarMotivoRecoleta.novaInstancia(Laboratorio.getInstancia(), codigoExame, false, Variaveis.filialPadrao);
				recoleta.setVisible(true);

				if(recoleta.getOK())
				{
					// Total length of a full tube code; for example, with 2 filial, 6 requisition
					// and 2 tube digits this is 10, which getCodigoRequisicao compares against.
					int  qtDigitosTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()+ ParametrosGerais.getDigitosTuboTubo();
					Registro registro = new Registro();
					String material = (String) tabelaExames.getValueAt(row,getColIndice("Cód. Mat."));
					tabelaExames.getRow(row);
					// Under multiguia grouping, loadExames blanks Código on the mother
					// requisition's own row, so the Multiguia column is used as the code instead.
					String codigoReq = StringUtil.isEmpty((String) tabelaExames.getValueAt(row, getColIndice("Código"))) ? (String) tabelaExames.getValueAt(row, getColIndice("Multiguia")) : (String) tabelaExames.getValueAt(row, getColIndice("Código"));
					String requisicao = getCodigoRequisicao (qtDigitosTubo, codigoReq);
					registro.setValor("req_codigo",requisicao);
					registro.setValor("exa_codigo",codigoExame);
					registro.setValor("mco_codigo",material);

					// This statement is used for the recollection update and the interface
					// situation, and is closed in finally; the history insert gets its own
					// statement from Conexao.getStatement.
					Statement statement = Conexao.getStatement();

					try
					{
						LiberacaoExameService servicelib = new LiberacaoExameService();
						servicelib.updateRequisicaoRecoleta( registro,statement,recoleta.getMotivoRecoleta(),recoleta.getCodigoMotivo());

						String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));

						StringBuilder bui = DBUtil.geraInsertExameRequisicaoSituacao(Variaveis.filialPadrao, requisicao, codigoExame, material,
								StringUtil.textoDB(Variaveis.login), "R", String.valueOf(recoleta.getCodigoMotivo()), recoleta.getDescricaoMotivo());

						Conexao.execute(Variaveis.filialPadrao, Conexao.getStatement(), bui.toString());

						DBUtil.setExameSituacaoInterfaceamento(
								statement,
								Variaveis.filialPadrao,
								requisicao,
								codigoExame,
								material,
								12);

						tabelaExames.setValueAt(SIT_A_REPETIR, row, getColIndice("Sit"));
						// Reached only if all three writes succeeded; any exception skips the
						// archive and the reload and is shown to the user.
						Conexao.arquivaSQL();

						reloadExames();
					}
					catch (Exception ex)
					{
						ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace());
					}
					finally
					{
						Conexao.fecharStatement(statement);
					}
				}
			}
		});
		
		// Must come after initTable, because colunasVisiveis and colunasOcultas are read here.
		panelExportacao = new StatusExportacao(colunasVisiveis, colunasOcultas, this);
		
		JPanel pnlAux = new JPanel(new BorderLayout());
		pnlAux.add(panelExportacao, BorderLayout.CENTER);
		
		jPanelHeader.add(pnlAux, BorderLayout.EAST);
	}
	
	/**
	 * Persists a new interface situation for the row's tube. With multiguia grouping it reads the
	 * real code from Código Temp., because Código may be blank. The first getDigitosTuboFilial
	 * characters give the filial; for example, with 2 digits, "01000123" splits into "01" and
	 * "000123".
	 */
	private void atualizaSituacaoInterfaceExame(int row, Integer situacao)
	{
		LiberacaoExameService service = new LiberacaoExameService();
		String reqCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Código"));
		String exaCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));
		String mcoCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));
		String recCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Tubo"));
		String intCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
		
		if(ParametrosGerais.isAgruparGuiasInterface())
		{
			reqCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Código Temp."));
		}
		
		String filCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
		reqCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboFilial());
		
		try
		{
			service.setExmSituacaoTubo(Conexao.getStatement(), filCodigo, intCodigo, reqCodigo, 
					mcoCodigo, exaCodigo, situacao, recCodigo);
			
			Conexao.arquivaSQL();
			reloadExames();
		}
		catch(Exception ex)
		{
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace());
		}
	}
	
	/**
	 * Drops the filial prefix and leading zeros. When the identification has the full tube length,
	 * the trailing tube digits are dropped too. With 2+6+2 digits, "0100012301" becomes
	 * substring(2,8) "000123" and then "123"; an 8-character "01000123" becomes substring(2)
	 * "000123" and then "123".
	 */
	private String getCodigoRequisicao (int qtDigitosTubo, String identificacao)
	{
		// se qtde de digitos do tubo corresponder a identificacao (com ou sem digito verificador de codigo)
		String requisicao;
		
		if (identificacao.length () == qtDigitosTubo)
			requisicao = StringUtil.removeZerosEsquerda(identificacao.substring(ParametrosGerais.getDigitosTuboFilial(),
					identificacao.length() - ParametrosGerais.getDigitosTuboTubo()));
		else
			requisicao = StringUtil.removeZerosEsquerda(identificacao.substring(ParametrosGerais.getDigitosTuboFilial(),
					identificacao.length ()));
		
		return requisicao;
	}
	
	public StatusExportacao getStatusExportacao()
	{
		return panelExportacao;
	}
	
	/**
	 * Registers the visible columns and then the hidden ones. Every later access goes through
	 * getColIndice by name, so a column renamed here must be renamed wherever it is read or
	 * written.
	 */
	protected void initTable()
	{
		// Counts the visible columns registered so far, so that the two result columns are passed
		// the position right after Exame: without multiguia, index is 6 when Res.Quanti is added
		// and 7 for Res.Quali.
		int index = 0;
		if (ParametrosGerais.isAgruparGuiasInterface())
		{
			addColVisivel ("Multiguia");
			index ++;
		}
		addColVisivel ("Código");
		index ++;
		addColVisivel ("Paciente");
		index ++;
		addColVisivel ("Sexo");
		index ++;
		addColVisivel ("Idade");
		index ++;
		addColVisivel ("Mat.");
		index ++;
		addColVisivel ("Exame");
		index ++;
		addColVisivel (index ++, "Res.Quanti", "resultado_quantitativo", false);
		addColVisivel (index ++, "Res.Quali", "resultado_qualitativo", false);
		addColVisivel ("Usuario");
		
		if (mostraColunaFlags)
		{
			addColVisivel ("F");
			index ++;
		}

		addColVisivel("Sit");
		addColOculta("Cód. Mat.");
		addColOculta("Tubo");
		addColOculta("Valores");		
		addColOculta("Previsão");
		addColOculta("Rack");
		addColOculta("Urgente");
		addColOculta("Interface");
		addColOculta("Alternativo");
		addColOculta("Código Temp."); // Essa coluna foi adicionada para o caso da multiguia estar ligada. Desta forma podemos saber qual é o código real armazenado no banco.
		addColOculta("Tubos Filhos");
		addColOculta("Cod. Método");
		addColOculta("Valor Alterado");
		addColOculta("Cod. Apoiado");
		addColOculta("Cod. Método");
		addColOculta("Exame da Rotina");
		addColOculta("Cod. Paciente");

		tabelaExames.forceSize (getColIndice ("Código"), 85);
		tabelaExames.forceSize (getColIndice ("Sexo"), 40);
		tabelaExames.forceSize (getColIndice ("Idade"), 70);
		tabelaExames.forceSize (getColIndice ("Mat."), 50);
		tabelaExames.forceSize (getColIndice ("Exame"), 55);
		
		

		if (ParametrosGerais.isAgruparGuiasInterface())
		{
			tabelaExames.forceSize (getColIndice ("Multiguia"), 80);
		}
		
		// Sizes the two result columns by position, relying on them directly following Exame.
		index = getColIndice("Exame");
		tabelaExames.forceSize (++ index, 80);
		tabelaExames.forceSize (++ index, 80);

		if (mostraColunaFlags)
		{
			tabelaExames.forceSize (getColIndice ("F"), 16);
		}
		tabelaExames.forceSize (getColIndice ("Sit"),20);
		tabelaExames.forceSize (getColIndice ("Usuario"), 60);


		// The renderer is given the indexes of the situation, flag, forecast date, urgency and
		// altered-value columns; the F index is set only when that column exists.
		tabelaExames.setDefaultRenderer(Object.class, renderer);
		tabelaExames.sortRowsByColumn (0, false, true);
		Integer[] cols_centro = {getColIndice ("Código"), getColIndice ("Sexo"), getColIndice ("Idade"), getColIndice ("Mat.")};
		renderer.addColunasCentralizadas (cols_centro);
		renderer.setColunaValidacao (getColIndice ("Sit"));
		if (mostraColunaFlags)
		{
			renderer.setColunaFlag (getColIndice ("F"));
		}
		renderer.setColunaDataPrevisao (getColIndice ("Previsão"));
		renderer.setColunaUrgente (getColIndice ("Urgente"));
		renderer.setColunaValorAlterado(getColIndice ("Valor Alterado"));
		
		// Ignores intermediate selection events; on a settled selection it loads the row's
		// observation history and refreshes the single-export button.
		tabelaExames.getSelectionModel().addListSelectionListener (new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e)
            {
                int row = tabelaExames.getSelectedRow();
                if (row >= 0 && !e.getValueIsAdjusting())
                {
                	his_panel.loadHistoricos ((String) tabelaExames.getValueAt (row,getColIndice ("Valores")));

                	validaBotoes(row);
                }
            }


        });
		
		tabelaExames.addMouseListener (new MouseAdapter(){
			public void mouseClicked(MouseEvent e)
			{
				tabelaExames_mouseClicked (e);
			}
		});
		tabelaExames.addKeyListener (new KeyAdapter(){
			public void keyTyped(KeyEvent e)
			{
				tabelaExames_keyTyped (e);
			}
			public void keyPressed(KeyEvent e)
			{
				tabelaExames_keyPressed (e);
			}
		});

	}
		


	/**
	 * Runs the main query once, then builds one Object[] of getColCount() slots per result row and
	 * places each value by column name. It sets the table data, re-sorts it and keeps the list in
	 * exames. The hourglass is cleared after any exception too, since the catch is inside.
	 */
	protected void loadExames()
	{
		setAmpulheta (true);
		try
		{
			ArrayList dadosTemp = new ArrayList();
			StringBuilder query = new StringBuilder();

			// Query principal
			query.append ("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, ");
			query.append ("a.ier_situacao, a.ier_xmlvalores,a.usr_codigo, b.req_anomes, b.req_idade, ");
			query.append ("c.pac_nome, c.pac_sexo, d.mco_abreviatura, a.ier_rackpos, ");
			query.append ("a.int_codigo,  f.met_codigo, ");
			// An exam counts as urgent when the requisition is urgent or pegaUrgenteExame returns
			// true; coalesce turns a null from the function into false.
			query.append ("(b.req_urgente or (coalesce(pegaUrgenteExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo), false))) as req_urgente, ");
			query.append (" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev, ");
			query.append (" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, a.ier_resultadoalterado, ");
			query.append (" examedesmembrado(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as exameDesm, ");
			query.append (" pegatubodesmembrado(a.fil_codigo, a.req_codigo, a.rec_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as tubos ");
			// The multiguia alias is selected only when grouping is on; the ORDER BY below sorts
			// by it in that same case.
			if (ParametrosGerais.isAgruparGuiasInterface())
			{
				query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
			}
			
			query.append ("from interfaceexamerequisicao a ");
			query.append ("join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
			query.append ("join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
			query.append ("left join examematinterface f on a.fil_codigo=f.fil_codigo and a.exa_codigo=f.exa_codigo and a.mco_codigo=f.mco_codigo and a.int_codigo=f.int_codigo ");
			query.append ("join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
			query.append ("join examerequisicao e on a.fil_codigo=e.fil_codigo and a.req_codigo=e.req_codigo and a.exa_codigo=e.exa_codigo and a.mco_codigo=e.mco_codigo ");
			query.append ("where ");
			// Limits rows to this equipment and to the interface situation range
			// SIT_PRONTO..SIT_PRONTO_VALIDADO; the NOT IN list then drops exam requests in those
			// request situations.
			query.append (" a.int_codigo = ").append (equipamento);
			query.append (" and a.ier_situacao >= ").append (SIT_PRONTO);
			query.append (" and a.ier_situacao <= ").append (SIT_PRONTO_VALIDADO);
			query.append (" and e.exr_situacao not in ( ");
			query.append ("'").append ("T").append("', ");
			query.append ("'").append ("A").append("', ");
			query.append ("'").append ("F").append("', ");
			query.append ("'").append ("R").append("', ");
			query.append ("'").append ("N").append("', ");
			query.append ("'").append ("C").append("', ");
			query.append ("'").append ("L").append("', ");
			query.append ("'").append ("E").append("', ");
			query.append ("'").append ("I").append("' ");
			query.append (") ");
			query.append (" and e.exr_excluido = false and b.req_excluida = false ");
			if (ParametrosGerais.isAgruparGuiasInterface())
			{
				query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.exa_codigo");
			}
			else
			{
				query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.exa_codigo");
			}

			// rs is closed in the inner finally; ps and psFilhos are closed only on the normal
			// path.
			PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
            ResultSet rs = null;
            try
			{
				rs = ps.executeQuery();
				
				//Preparando a query para filhos
				query.delete(0, query.length());
				// The same builder is reused for the child query only after the main query has
				// executed, so the main ResultSet is unaffected.
				query.append("select b.ier_xmlvalores from interfaceexamerequisicaodesm a");
				query.append(" join interfaceexamerequisicao b on a.fil_codigo = b.fil_codigo and a.int_codigo = b.int_codigo");
				query.append("   and a.exa_kodigo = b.exa_codigo and a.mco_kodigo = b.mco_codigo and a.req_codigo = b.req_codigo");
				query.append("   and a.rec_kodigo = b.rec_codigo");
				query.append(" where a.fil_codigo = ? and a.int_codigo = ? and a.exa_codigo = ? and a.mco_codigo = ?");
				query.append("   and a.req_codigo = ? and a.rec_codigo = ?");
				
				// Prepared once before the loop and rebound for each split exam whose own XML has
				// no flags.
				PreparedStatement psFilhos = Conexao.getPreparedStatement(query.toString());
				ResultSet rsFilhos = null;
				
				while (rs != null && rs.next())
				{
					Object[] linha = new Object[getColCount()];

					String reqCodigo;
					String idade; // Pega ano/mes e converte para idade
					String nome;

					// codigo da requisicao
					reqCodigo = Funcoes.preencheZero (rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
					// Código is the zero-padded filial followed by the zero-padded requisition;
					// for example, filial 1 with 2 digits and requisition 123 with 6 digits gives
					// "01000123".
					reqCodigo = reqCodigo + Funcoes.preencheZero(rs.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao ());			   
					// idade do paciente
					idade = rs.getInt("req_idade") + " " + Tipos.tipoIdade(rs.getString("req_anomes"));
					// nome do paciente
					nome = rs.getString("pac_nome");
					// A blank patient name is replaced with a text that starts with the
					// requisition code, so the row can still be identified.
					if (Funcoes.textoVazio(nome.trim()))
						nome = reqCodigo + " Nome nao compativel com interfaceamento";

					// campos obrigatorios:
					// "Código", "Paciente", "Sexo", "Idade", "Exame", "Situação"

					linha[getColIndice("Código")]       = reqCodigo;
					linha[getColIndice("Paciente")]     = nome;
					linha[getColIndice("Sexo")]         = rs.getString("pac_sexo");
					linha[getColIndice("Idade")]        = idade;
					linha[getColIndice("Exame")]        = rs.getString("exa_codigo");
					linha[getColIndice("Usuario")]      = rs.getString("usr_codigo");
					linha[getColIndice("Sit")]          = rs.getString("ier_situacao");

					// Campos Extras
					linha[getColIndice("Mat.")]        = rs.getString("mco_abreviatura");
					linha[getColIndice("Cód. Mat.")]    = rs.getString("mco_codigo");
					linha[getColIndice("Tubo")]         = rs.getString("rec_codigo");
					linha[getColIndice("Valor Alterado")]         = rs.getInt("ier_resultadoalterado");

					String xml = rs.getString("ier_xmlvalores");
					linha[getColIndice("Valores")]         		= xml;

					linha[getColIndice("Previsão")]     = rs.getTimestamp("exr_dataentregaprev");


					// Enviar-lhe-emos o numero da posicao no rack, quando estiver operando com robos / analisadores
					if (getColIndice("Contador") > -1)
					{
						// Contador and Rack both receive ier_rackpos; each write is skipped when
						// getColIndice gives a negative index for that name.
						linha[getColIndice("Contador")] = rs.getString("ier_rackpos");
					}
					if (getColIndice("Rack") > -1)
					{
						linha[getColIndice("Rack")] = rs.getString("ier_rackpos");
					}
					if (getColIndice("Urgente") > -1)
					{
						linha[getColIndice("Urgente")] = rs.getBoolean("req_urgente");
					}

					linha[getColIndice("Interface")] = rs.getString("int_codigo");
					linha[getColIndice("Alternativo")] = rs.getString("emi_alternativo");
					linha[getColIndice("Cod. Método")] = rs.getString("met_codigo");

					if (ParametrosGerais.isAgruparGuiasInterface())
					{
						// Multiguia is the filial plus the mother requisition code. The row's own
						// code is kept in Código Temp., and Código is blanked on the mother's own
						// row; this is why the other methods read Código Temp. when grouping is
						// on.
						String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
						multiguia = multiguia + Funcoes.preencheZero(rs.getInt("multiguia"), ParametrosGerais.getDigitosTuboRequisicao ());
						linha[getColIndice ("Multiguia")] = multiguia;
						linha[getColIndice ("Código Temp.")] = reqCodigo;
						
						if (reqCodigo.equalsIgnoreCase(multiguia))
						{
							linha[getColIndice ("Código")] = "";
						}
					}

					// For split exams, Tubos Filhos holds the comma-separated child tubes as a
					// list, or an empty list when the text is empty; other exams leave the cell
					// null.
					if(rs.getBoolean("exameDesm"))
					{
						String tubos = rs.getString("tubos");
						List<String> tubosFilho = new ArrayList<String>();
						if(!Funcoes.textoVazio(tubos))
						{
							tubosFilho = Arrays.asList(tubos.split(","));
						}
						linha[getColIndice("Tubos Filhos")] = tubosFilho;
					}

					// Todavia, os campos de valores ficam todos agrupados no campo "Valores" (xml)
					// para utilizar deste campo, precisaremos converter para um mapa e separar
					// cada campo pelo nome de suas chaves
					if (xml != null)
					{
						// When the XML is null, F and all the mapped result columns stay null.
						Map<String, Object> dados = StringUtil.getMapDeXML(xml);

						if (mostraColunaFlags)
						{
							// F is true when the exam's own flag list is non-empty. Otherwise, for
							// a split exam, the children's XML is checked, and the first child
							// with flags sets F and stops the scan.
							List<String> flags = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String) dados.get("flag")));
							if (flags != null && !flags.isEmpty())
								linha[getColIndice("F")] = true;
							else if(rs.getBoolean("exameDesm"))
							{
								//Preparando lista de filhos, caso agrupados
								psFilhos.setInt(1, rs.getInt("fil_codigo"));
								// Parameters are bound in placeholder order: filial, interface,
								// exam, material, requisition, tube.
								psFilhos.setInt(2, rs.getInt("int_codigo"));
								psFilhos.setString(3, rs.getString("exa_codigo"));
								psFilhos.setInt(4, rs.getInt("mco_codigo"));
								psFilhos.setLong(5, rs.getLong("req_codigo"));
								psFilhos.setLong(6, rs.getLong("rec_codigo"));
								try
								{
									rsFilhos = psFilhos.executeQuery();
									while(rsFilhos.next())
									{
										Map<String, Object> dadosFilho = StringUtil.getMapDeXML(rsFilhos.getString("ier_xmlvalores"));
										List<String> flagsFilho = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String) dadosFilho.get("flag")));
										if (flagsFilho != null && !flagsFilho.isEmpty()){
											linha[getColIndice("F")] = true;
											break;
										}
									}
								}
								finally
								{
									if(rsFilhos != null)
									{
										rsFilhos.close();
									}
								}
							}
						}

						 //enumerando o array de nomes de colunas que o manipulador de interfaces inclui no map

						for (Coluna c:colunas)
						{
							// Each Coluna maps a table column to a key in the XML map; missing
							// values go through notNull before being stored.
							int index = getColIndice(c.getNomeColuna());
							String campo = c.getNomeCampo();
							String valor = notNull((String)dados.get(campo));
							linha[index] = valor;
						}

					}
					dadosTemp.add(linha);

				}

				// Re-sorts by the column that is currently sorted, so the user's chosen order
				// survives each reload.
				tabelaExames.setData (dadosTemp);
				tabelaExames.sortRowsByColumn (tabelaExames.getColunaOrdenada	(), false,false);
				exames = dadosTemp;
				Conexao.fecharStatement(psFilhos);
			}
			finally
			{
				if (rs != null)
				{
					rs.close();
				}
				
			}
			ps.close();
			
			
		}
		catch (Exception ex)
		{
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
		}
		
		setAmpulheta (false);
	}

	/**
	 * Runs later on the event thread, so the row is checked against the row count at that time; a
	 * reload in between may have shrunk the table. Only a Sit of "7", the value setValidado writes
	 * for a validated exam, enables single export.
	 */
	public void validaBotoes(int row)
	{
		SwingUtilities.invokeLater(() -> {
					
			if(row < tabelaExames.getRowCount())
        	{
    			int sit = Integer.parseInt((String)tabelaExames.getValueAt(row, getColIndice("Sit")));
    			jButtonLiberarUm.setEnabled(sit == 7);
        	}
		});
	}

	/**
	 * Double-click on Sit toggles validation, with Ctrl held to unvalidate, but not for repeating
	 * or with-repetition exams. A double-click elsewhere opens the editor only for
	 * SIT_COM_REPETICAO or SIT_PRONTO; any other situation gets a warning.
	 */
	void tabelaExames_mouseClicked(MouseEvent e)
	{
		if (e.getClickCount () == 2)
		{
			Point p = e.getPoint();
			int row = tabelaExames.rowAtPoint(p);
			// clique fora das linhas da tabela
			if (row < 0)
				return;
            int column = tabelaExames.columnAtPoint(p);
            int col_situacao = getColIndice("Sit");
            String sit =  (String)tabelaExames.getValueAt(row, col_situacao);
            //duplo click na situacao (coluna)
            if (column == col_situacao){
            	if (!sit.equals (SIT_REPETINDO) && !sit.equals (SIT_COM_REPETICAO))
					setValidado (row,!e.isControlDown ());
				else
					Funcoes.mensagem(null, sit.equals (SIT_REPETINDO)?"Exames em repetição não podem ser validados.":
						                   "Exames com resultados de repetição devem ser editados antes de serem validados." ,JOptionPane.WARNING_MESSAGE);
            }
            else if (!sit.equals (SIT_COM_REPETICAO) && !sit.equals (SIT_PRONTO))
            {
                String msg = sit.equals (SIT_REPETINDO)?"O exame está aguardando resultados da repetição e não pode ser editado.":
                                                  "O exame está validado para exportação e não pode ser editado. Desmarque-o e tente novamente.";
                Funcoes.mensagem(null,msg, JOptionPane.WARNING_MESSAGE);
            }
            else
            {
                editarResultado (row,false);
            }

		}
	}

	/**
	 * Alt combinations are consumed, space edits the selected row, and letters or digits open the
	 * locate prompt with that character.
	 */
	public void tabelaExames_keyTyped(KeyEvent e)
	{
		if (e.isAltDown())
		{
			e.consume();
		}
		else if (e.getKeyChar () == ' ')
		{
			int row = tabelaExames.getSelectedRow();
			if (row >= 0 && tabelaExames.getRowCount() > 0)
			{
				editarResultado (row,false);
			}
			tabelaExames.grabFocus ();
		}
		else if (Character.isLetterOrDigit(e.getKeyChar ()))
		{
			showLocalizar(e.getKeyChar ());
		}
		else
		{
			tabelaExames.grabFocus ();
		}
	}

	/**
	 * F9 and F10 behave like a double-click on the Sit column: they validate, or unvalidate with
	 * Ctrl, except for exams that are repeating or carry repetition results.
	 */
	void tabelaExames_keyPressed(KeyEvent e)
	{
		int row = tabelaExames.getSelectedRow();

		if ((e.getKeyCode () == KeyEvent.VK_F10 || e.getKeyCode () == KeyEvent.VK_F9) && tabelaExames.getRowCount() > 0 && row >= 0)
		{
			String sit =  (String)tabelaExames.getValueAt(row, getColIndice("Sit"));

			if (!sit.equals (SIT_REPETINDO) && !sit.equals (SIT_COM_REPETICAO))
				setValidado (row,!e.isControlDown ());
			else
				Funcoes.mensagem(null, sit.equals (SIT_REPETINDO)?"Exames em repetição não podem ser validados.":
					                   "Exames com resultados de repetição devem ser editados antes de serem validados." ,JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Needs access key 1001003002 and a Yes answer. Validated rows are moved out of the table into
	 * examesProntos before export, then the table is reloaded from the database.
	 */
	void jButtonExportar_actionPerformed(ActionEvent e)
	{
		if (Acesso.getAcesso(1001003002L))
		{
			int col_situacao = getColIndice("Sit");
			ArrayList<Object[]> examesProntos = new ArrayList<Object[]> ();
			int row = 0;

			int resposta = Funcoes.showPerguntaSimNao(Laboratorio.getInstancia(), "Exportar exames", "Exportar exames validados?");
			if (resposta != JOptionPane.YES_OPTION) return;

			// exporta somente as linhas validadas
			while (row < tabelaExames.getRowCount ())
			{
				// The row index advances only when nothing was deleted, because deleteRow shifts
				// the following rows up; for rows [validated, validated, pronto], row 0 is removed
				// twice, then row 0 is checked and skipped.
				if (((String)tabelaExames.getValueAt(row,col_situacao)).equals (SIT_PRONTO_VALIDADO))
				{
					examesProntos.add (tabelaExames.getRow (row));
					tabelaExames.deleteRow (row);
				}
				else
				{
					++row;
				}
			}
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			exportarValidados (examesProntos);
			setCursor(Cursor.getDefaultCursor());

			reloadExames();
		}
		else
		{
			Funcoes.mensagem(null, "Você não possuí acesso para liberar exames!", JOptionPane.WARNING_MESSAGE);
		}

		// Libera Memoria
		setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
		// Runs on both the access and no-access paths.
		System.gc();
		setCursor (Cursor.getDefaultCursor());
	}

	/**
	 * Needs access key 1001003003, a selected row within range and a Yes answer; the export itself
	 * happens in liberarUm.
	 */
	void jButtonLiberarUm_actionPerformed(ActionEvent e)
	{
		if (Acesso.getAcesso(1001003003L))
		{
			int row = tabelaExames.getSelectedRow ();
			if (row >= 0 && row < tabelaExames.getRowCount ())
			{
				int resposta = Funcoes.showPerguntaSimNao(Laboratorio.getInstancia(), "Exportar exame único", "Exportar o exame selecionado?");
				if (resposta == JOptionPane.YES_OPTION)
				{
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					liberarUm(row);
					reloadExames();
					setCursor(Cursor.getDefaultCursor());
				}
			}
		}
		else
		{
			Funcoes.mensagem(null, "Você não possuí acesso para liberar exames!", JOptionPane.WARNING_MESSAGE);
		}
	}	
	
	/**
	 * Writes the situation and signer for the exam, and for all its children when the exam is
	 * split; it then updates the Sit and Usuario cells and calls stepSelection. On SQLException it
	 * calls anulaSQL and reloads; a row outside the table does nothing.
	 */
	public void setValidado (int row, boolean validacao)
	{
		setAmpulheta (true);
		if (row >= 0 && row < tabelaExames.getRowCount())
		{
			try
			{
				Statement st = Conexao.getStatement();

				// true gives 7, which validaBotoes and the bulk export treat as validated; false
				// gives 2.
				int situacao = validacao ? 7 : 2;
				String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código"));	
				String exa_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));	
				String mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));					
				String rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Tubo"));
				String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));

				String user_code =  Variaveis.login;
				if(ParametrosGerais.isAgruparGuiasInterface())
				{
					req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código Temp."));
				}
				String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
				req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
				
				BDUtil.setExmSituacaoEAssinatura (st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, situacao, user_code);

				if(BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exa_codigo, mco_codigo))
				{
					BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, situacao);
				}

				Conexao.arquivaSQL();
				tabelaExames.setValueAt(String.valueOf(situacao), row, getColIndice("Sit"));
				tabelaExames.setValueAt(String.valueOf(user_code), row, getColIndice("Usuario"));
				tabelaExames.stepSelection ();
				st.close();
			}
			catch (SQLException e)
			{
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
				try
				{
					Conexao.anulaSQL();
					reloadExames();
				}
				catch (SQLException ex)
				{
					ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
				}
			}
		}
		setAmpulheta (false);
	}

	/**
	 * Needs access key 1001003005. Saving is turned off for repeating or to-be-repeated exams. The
	 * repetition dialog, when needed, runs first, and returning without OK stops here. A plain
	 * save reloads only this row, while save-and-export reloads the whole table.
	 */
	public void editarResultado (int row, boolean exportando)
	{
		if(Acesso.getAcesso(1001003005L))
		{
			try
			{
				// An empty table ends the call before any cell is read.
				if (tabelaExames.getRowCount() <= 0) return;
	
				String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice ("Código"));
				String pac_nome = (String) tabelaExames.getValueAt(row, getColIndice ("Paciente"));
				String pac_sexo = (String) tabelaExames.getValueAt(row, getColIndice ("Sexo"));
				String exa_codigo = (String) tabelaExames.getValueAt(row, getColIndice ("Exame"));	
				String mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice ("Cód. Mat."));
				String rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice ("Tubo"));
				String situacao = (String) tabelaExames.getValueAt(row, getColIndice ("Sit"));
				String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice ("Interface"));
				String metCodigo = (String) tabelaExames.getValueAt(row, getColIndice ("Cod. Método"));
					
				if(ParametrosGerais.isAgruparGuiasInterface())
				{
					req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código Temp."));
				}
	
				boolean permiteSalvar = true;
				if(situacao.equals(SIT_REPETINDO) || situacao.equals(SIT_A_REPETIR))
				{
					permiteSalvar = false;
				}
	
				String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
				req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
				
				Exame exame = new Exame(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
				// The exam's recorded user signs only while liberarUm has set validado; otherwise
				// the logged-in user signs.
				if(!Funcoes.textoVazio(exame.getUsuarioExame()) && validado)
				{
					usrCodigo = exame.getUsuarioExame();
					
				}
				else
				{
					usrCodigo = Variaveis.login;
				}
	
				Statement st = Conexao.getStatement();
				// Access key 1001003009 bypasses the situation check; without it, validated or
				// repeating exams are refused with a message.
				if(Acesso.getAcesso(1001003009L) || (!situacao.equals(SIT_PRONTO_VALIDADO) && !situacao.equals(SIT_REPETINDO)))
				{
					if (situacao.equals (SIT_COM_REPETICAO))
					{
						// Split exams get the group repetition dialog, others the simple one; the
						// row is reloaded whatever the dialog outcome.
						boolean is_grupo = BDUtil.isExameDesmembrado (fil_codigo, int_codigo, exa_codigo, mco_codigo);
						AbstractEditarRepeticao dlg = (is_grupo ?
								(AbstractEditarRepeticao) new EditarRepeticaoGrupo (Laboratorio.getInstancia (),  fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, pac_nome, this.usrCodigo) :
								(AbstractEditarRepeticao) new EditarRepeticaoSimples (Laboratorio.getInstancia (), fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, pac_nome, this.usrCodigo));
	
						DialogUtil.centerAndShow (dlg,true, false);
	
						reloadLinha(row);
						validaBotoes(row);
	
						if (! dlg.fechouOK ())
							return;
					}
					
					EditarResultado dlg = exportaExame(exportando, req_codigo, pac_nome, pac_sexo, exa_codigo, mco_codigo, rec_codigo, int_codigo, permiteSalvar, fil_codigo, this.usrCodigo, st, metCodigo);
					
					if (dlg != null){
						if (dlg.fechouSalvar())
						{
							reloadLinha(row);
							validaBotoes(row);
							if (getColIndice("Valores") < tabelaExames.getColumnCount() && null != tabelaExames.getValueAt(row, getColIndice("Valores")))
							{
								his_panel.loadHistoricos ((String) tabelaExames.getValueAt(row, getColIndice("Valores")));
							}
							tabelaExames.stepSelection ();
						}
						else if (dlg.fechouSalvarEExportar())
						{
							reloadExames();
						}
					}
				}
				else
				{
					String msg = situacao.equals(SIT_PRONTO_VALIDADO) ? "Exame já validado! Somente exames não validados podem ser editados." 
							: "O sistema está aguardando o resultado da repetição pelo equipamento.";
					Funcoes.mensagem(null, msg, JOptionPane.WARNING_MESSAGE);
				}
			}
			catch (SQLException ex)
			{
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			}
			catch (Exception e)
			{
				// In exporting mode the error is rethrown so that liberarUm's catch runs anulaSQL
				// and reloads; interactive edits only show it.
				if (exportando)
					throw new RuntimeException(e.getMessage(), e);
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			}
		}
		else
		{
			Funcoes.mensagem(null, "Você não possui permissão para editar resultados", JOptionPane.WARNING_MESSAGE);
		}
	}	
	
	/**
	 * Returns null when the dialog could not be built. Interactive mode shows the dialog.
	 * Exporting mode saves and exports without showing it, but only when
	 * Funcoes.permiteConferirGerarPdf allows it for the filial; otherwise the unused dialog is
	 * returned.
	 */
	public EditarResultado exportaExame(boolean exportando, String req_codigo, String pac_nome, String pac_sexo, String exa_codigo, String mco_codigo,
			String rec_codigo, String int_codigo, boolean permiteSalvar, String fil_codigo, String usr_codigo, Statement st, String metCodigo)
	{
		EditarResultado dlg = new EditarResultado (Laboratorio.getInstancia (), st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, pac_nome, pac_sexo, usr_codigo, null, permitirContadorCelulas, permiteSalvar, exportando, metCodigo);
		if (!dlg.isMontada())
		{
			return null;
		}
		if (!exportando)
		{
			DialogUtil.centerAndShow (dlg,true, false);
		}
		else
		{
			if(!Funcoes.permiteConferirGerarPdf (fil_codigo))
			{
				return dlg;
			}
			dlg.acaoSalvarEExportar();
		}
		return dlg;
	}
	/**
	 * Both export buttons stay disabled while the rows are handed to panelExportacao. On failure
	 * it calls anulaSQL and builds an error text. The buttons are re-enabled on every path.
	 */
	private String exportarValidados (ArrayList<Object[]> examesProntos )
	{
		jButtonExportar.setEnabled(false);			// desabilita botao
		jButtonLiberarUm.setEnabled(false);

		String retorno = "Exames exportados com sucesso";
		
		try
		{
			panelExportacao.addExames (examesProntos);
			panelExportacao.restart ();
		}
		catch (Exception ex)
		{
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			try
			{
				Conexao.anulaSQL();
				retorno = "Erro: Os exames não puderam ser exportados. " + ex.getMessage();
			}
			catch (SQLException ex2)
			{
				ErrorLogger.mostraMensagem(this, ex2.getMessage(), ex2.getStackTrace());
			}
		}

		jButtonExportar.setEnabled(true);			// habilita botao
		jButtonLiberarUm.setEnabled(true);		// habilita botao

		return retorno;
	}

	private String liberarUm (int row)
	{
		String retorno = "";
		setAmpulheta (true);
		try
		{
			// This sets the validado flag, not the row situation, so editarResultado keeps the
			// exam's user as signer. The flag is cleared again at the end.
			setValidado (true);
			// Exporting mode makes editarResultado save and export without showing the editor; its
			// exceptions reach the catch below.
			editarResultado (row, true);
		}
		catch (Exception ex)
		{
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			try
			{
				retorno = "Erro: O exame não pôde ser exportado. " + ex.getLocalizedMessage();
				Conexao.anulaSQL();
				reloadExames();
			}
			catch (SQLException ex2)
			{
				ErrorLogger.mostraMensagem(this, ex2.getMessage(), ex2.getStackTrace());
			}
		}
		// Runs after both success and failure, since the catch handles every Exception.
		setValidado (false);
		setAmpulheta (false);
		return retorno;
	}
	
	/**
	 * Shortcut hint text for this tab.
	 */
	public String getAtalhos()
	{
		return "[ESP]-Resultado";
	}


	public ArrayList getExames()
	{
		return exames;
	}

	/**
	 * Only the requisition code and patient name are shown; the other parameters are ignored.
	 */
	@Override
	public void exibeUltimoExportado(String req_codigo, String pac_nome, String pac_sexo, String req_idade, String req_data, String req_hora, String pac_exames)
	{
		panelPacienteExportado.showPacInfo(req_codigo, pac_nome);
	}
	
	@Override
	public void showPopupMenu(MouseEvent e)
	{
		popupPronto.show(e.getComponent(), e.getX(), e.getY());

	}
	
	/**
	 * Flag setter, distinct from setValidado(int, boolean), which writes the situation to the
	 * database.
	 */
	public void setValidado(boolean validado)
	{
		this.validado = validado;
	}
	
	public boolean getValidado()
	{
		return this.validado;
	}

}
