/*
 * Runs a background thread that keeps two Swing lists of laboratory requisitions awaiting
 * collection, urgent and normal, in step with the database. run loops until stop is set. Each
 * cycle, while podeExecutar is on and the owner is not loading a requisition, it notifies the
 * listener, calls atualizaRequisicoes and sleeps. atualizaRequisicoes calls buscaDados to rebuild
 * both list models from a filtered query, then reloads exam data for the selected requisition and
 * warns when another user changed it. The filter fields are read fresh on every refresh, so
 * setters take effect on the next cycle.
 */
package evtevex.laboratorio.recepcao.coletar;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.coletar.salux.FiltroColetaSalux;
import evtevex.laboratorio.recepcao.util.DadosRequisicao;
import evtevex.service.cadastro.ConvenioService;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JList;

public class ThreadDados extends Thread {

	/**
	 * Also installed as the listener in both constructors, so it receives the start and finish
	 * notifications, and its atualizaTableNormal and limpaCampos methods are called after
	 * refreshes.
	 */
	public final ColetarMaterial owner;

	protected JList tableUrgente;

	protected JList tableNormal;

	/**
	 * Read only at the top of the loop, so after setStop(true) the thread still finishes its
	 * current sleep before ending.
	 */
	protected volatile boolean stop = false;
	protected boolean alterarColetado = true;

	/**
	 * Static, so a single setPodeExecutar call enables or pauses refreshing for every instance at
	 * once.
	 */
	protected static volatile boolean podeExecutar = false;

	/**
	 * Comma-separated code lists turned into SQL IN lists by listaSql; a null or blank value adds
	 * no restriction.
	 */
	private String filtroColetas = "";
	protected String filtroAlas = "";
	protected String filtroEstacoes = "";
	protected String filtroConvenios = "";
	/**
	 * Comma-separated situation codes; a requisition whose situation matches one of them, ignoring
	 * case, goes to the urgent list.
	 */
	protected String filtroSituacoesConsiderarUrgente = "";

	/**
	 * When true, results are ordered by the latest exam alteration time instead of requisition
	 * date, time and code.
	 */
	protected boolean ordenarPorAlteracao = false;
	protected boolean acessoColetar = Acesso.getAcesso(Long.parseLong("0200600104"));

	protected ThreadFinalizadaListener listener = null;
	/**
	 * When true, the query keeps only requisitions whose clinical data contains ATENDIMENTO, and
	 * each entry gets its ward code and description.
	 */
	protected boolean isGHosp = false;

	protected FiltroColetaSalux filtroColetaSalux;

	/**
	 * Both lists must start with a DefaultListModel, because buscaDados casts the urgent model to
	 * one on the first refresh. This form leaves isGHosp false.
	 */
	public ThreadDados(ColetarMaterial owner, JList tableUrgente, JList tableNormal, boolean alterarColetado, String filtroColetas, String filtroSituacoesConsiderarUrgente, boolean ordenarPorAlteracao, String filtroEstacoes, String filtroConvenios) {
		super("dados_coleta");
		this.owner = owner;

		this.tableUrgente = tableUrgente;
		this.tableNormal = tableNormal;
		this.setPriority(Thread.NORM_PRIORITY);

		this.alterarColetado = alterarColetado;
		this.filtroColetas = filtroColetas;
		this.filtroEstacoes = filtroEstacoes;
		this.filtroConvenios = filtroConvenios;
		this.filtroSituacoesConsiderarUrgente = filtroSituacoesConsiderarUrgente;
		this.ordenarPorAlteracao = ordenarPorAlteracao;
		this.listener = owner;
	}

	/**
	 * Same as the other constructor, but also sets the isGHosp mode.
	 */
	public ThreadDados(ColetarMaterial owner, JList tableUrgente, JList tableNormal, boolean alterarColetado, String filtroColetas, String filtroSituacoesConsiderarUrgente, boolean ordenarPorAlteracao, String filtroEstacoes, String filtroConvenios, boolean isGHosp) {
		super("dados_coleta");
		this.owner = owner;

		this.tableUrgente = tableUrgente;
		this.tableNormal = tableNormal;
		this.setPriority(Thread.NORM_PRIORITY);

		this.alterarColetado = alterarColetado;
		this.filtroColetas = filtroColetas;
		this.filtroEstacoes = filtroEstacoes;
		this.filtroConvenios = filtroConvenios;
		this.filtroSituacoesConsiderarUrgente = filtroSituacoesConsiderarUrgente;
		this.ordenarPorAlteracao = ordenarPorAlteracao;
		this.isGHosp = isGHosp;
		this.listener = owner;
	}

	public static void setPodeExecutar(boolean podeExecutar) {
		ThreadDados.podeExecutar = podeExecutar;
	}

	public void setOrdenarPorDataAlteracao(boolean b) {
		this.ordenarPorAlteracao = b;
	}

	public void setStop(boolean b) {
		this.stop = b;
	}

	@Override
	public void run() {
		// An interrupt alone does not end the loop, because the catch below only logs it and the
		// loop repeats. Only the stop flag ends the thread.
		while (!this.stop) {
			try {
				if (podeExecutar) {
					// While the owner is loading a requisition, the refresh is skipped and retried
					// after 3 seconds, so the lists are not replaced under it.
					if (!ColetarMaterial.isCarregandoRequisicao) {
						// Indices are read before the refresh to know which list had a selection.
						// buscaDados restores that selection by requisition code.
						int rowNormal = this.tableNormal.getSelectedIndex();
						int rowUrgente = this.tableUrgente.getSelectedIndex();
						// The listener is told before and after the refresh, so the owner can
						// reflect that a refresh is running.
						fireIniciouExecucao();
						this.atualizaRequisicoes(rowNormal, rowUrgente);
						fireFinalizouExecucao();
						// By this point buscaDados has already restored the selection by
						// requisition code. This re-applies the restored index in the new model.
						if (rowNormal > -1)
							this.tableNormal.setSelectedIndex(this.tableNormal.getSelectedIndex());
						else if (rowUrgente < 0) {
							this.tableNormal.setSelectedIndex(0);
							this.owner.atualizaTableNormal();
						}
						if (rowUrgente > -1)
							this.tableUrgente.setSelectedIndex(this.tableUrgente.getSelectedIndex());
						// Waits 60000 ms, which is one minute, between full refreshes.
						sleep(60000);
					} else {
						sleep(3000);
					}
				}
			} catch (InterruptedException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			}
		}
	}

	private void fireFinalizouExecucao() {
		listener.threadFinalizada(null);
	}

	private void fireIniciouExecucao () {
		listener.threadIniciada(null);
	}

	/**
	 * Synchronized so that a refresh started elsewhere cannot interleave with the timed one. The
	 * arguments are replaced by the selection buscaDados restores in the new models.
	 */
	public synchronized void atualizaRequisicoes(int rowNormalAnterior, int rowUrgenteAnterior) {
		this.buscaDados(this.filtrarEstacoes(), this.getFiltroSituacoesConsiderarUrgente(), this.filtrarColetas(), this.filtrarConveios());
		// After buscaDados the old indices are meaningless, because the models were replaced.
		// These re-read the restored selections in the new models.
		rowNormalAnterior = this.tableNormal.getSelectedIndex();
		rowUrgenteAnterior = this.tableUrgente.getSelectedIndex();
		// Read before the exam data is reloaded, so the exam row can be reselected at the end.
		int rowExames = ColetarMaterial.tableExame.getSelectionModel().getMinSelectionIndex();

		DadosRequisicao dados = null;

		boolean isSituacaoAlteradaBanco = false;

		// Replacing the models clears selection, and buscaDados restores it in only one list. So
		// at most one of the two reload blocks runs, and the flag is not overwritten. The normal
		// list also needs an exam row selected.
		if (rowNormalAnterior > -1 && rowExames > -1) {
			dados = (DadosRequisicao) this.tableNormal.getModel().getElementAt(rowNormalAnterior);
			try {

				// Consulta os dados de Situação e código de usuário do banco para atualizar os exames
				ColetarMaterial.carregarDadosExameRequisicao(dados, Acesso.getAcesso(ColetarMaterial.ACESSO_DESMARCAR_COLETADO));

				// The returned flag decides whether the warning about a change by another user is
				// shown below.
				isSituacaoAlteradaBanco = ColetarMaterial.atualizaObjetosExames(dados);

			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Uma situação inesperada ocorreu ao atualizar os dados do exames.\n" + e.getMessage(), e.getStackTrace());
			}
		}

		if (rowUrgenteAnterior > -1) {
			dados = (DadosRequisicao) this.tableUrgente.getModel().getElementAt(rowUrgenteAnterior);
			try {

				// Consulta os dados de Situação e código de usuário do banco para atualizar os exames
				ColetarMaterial.carregarDadosExameRequisicao(dados, Acesso.getAcesso(ColetarMaterial.ACESSO_DESMARCAR_COLETADO));

				isSituacaoAlteradaBanco = ColetarMaterial.atualizaObjetosExames(dados);

			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Uma situação inesperada ocorreu ao atualizar os dados do exames.\n" + e.getMessage(), e.getStackTrace());
			}
		}

		// Restaura a linha selecionada na tabela de exames.
		ColetarMaterial.tableExame.getSelectionModel().setSelectionInterval(rowExames, rowExames);

		// Shown once per refresh, after the exam row selection is put back.
		if (isSituacaoAlteradaBanco)
			Funcoes.mensagem(Laboratorio.getInstancia(), "A situação dos exames foi alterada por outro usuário.\nVerifique os dados novamente.", Funcoes.MENSAGEM_AVISO);

		return;
	}

	public String getFiltroSituacoesConsiderarUrgente() {
		return filtroSituacoesConsiderarUrgente;
	}

	/**
	 * Returns false as soon as any exam row of the requisition lacks either the label date or the
	 * label user. It returns true when all rows have both or there are no rows. Example: three
	 * exams, one with a null label user, gives false.
	 */
	private boolean getRequisicaoPossuiEtiquetaColetaImpressa(int codigoRequisicao) {
		try {
			StringBuilder sql = new StringBuilder();
			sql.append(" select (case when (a.exr_dataetqcoleta is not null and a.usr_codetqcoleta is not null) then true else false end) as etiquetaImpressa ");
			sql.append(" from examerequisicao a where a.req_codigo = ");
			sql.append(codigoRequisicao);
			Statement stEtiqueta = Conexao.getStatement();
			try {
				ResultSet resultSet = Conexao.executeQuery(stEtiqueta, sql.toString());

				// Basta um exame sem etiqueta impressa para considerar a requisição como não impressa
				while (resultSet.next()) {
					if (!resultSet.getBoolean("etiquetaImpressa"))
						return false;
				}
			} finally {
				Conexao.fecharStatement(stEtiqueta);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar informação se a etiqueta de coleta já foi impressa.", e.getStackTrace());
			return true;
		}

		return true;
	}

	public String filtrarEstacoes() {
		return this.filtroEstacoes;
	}

	public String filtrarColetas() {
		return this.filtroColetas;
	}

	public String filtrarConveios() {
		return this.filtroConvenios;
	}

	public void setFiltroColetas(String filtro) {
		this.filtroColetas = filtro;
	}

	public void setFiltroEstacoes(String filtro) {
		this.filtroEstacoes = filtro;
	}

	public void setFiltroConvenios(String filtro) {
		this.filtroConvenios = filtro;
	}

	public String getFiltroAlas() {
		return filtroAlas;
	}

	public void setFiltroAlas(String filtroAlas) {
		this.filtroAlas = filtroAlas;
	}

	public void setFiltroSituacoesConsiderarUrgente(String filtroSituacoesConsiderarUrgente) {
		this.filtroSituacoesConsiderarUrgente = filtroSituacoesConsiderarUrgente;
	}

	/**
	 * Issues one main query, plus a convenio lookup, a label query and an urgent-exam query for
	 * each returned row. It fills fresh urgent and normal models, swaps them into the lists, then
	 * reselects the previously selected requisition by its code. If that requisition is no longer
	 * listed, it asks the owner to clear its fields.
	 */
	private void buscaDados(String filtroEstacoes, String filtroSituacoesConsiderarUrgente, String filtroColetas, String filtroConvenios) {
		Set<Integer> requisicoesNaoRemovidas = new HashSet<Integer>();
		List<DadosRequisicao> dadosRequisicoesAddF2 = new ArrayList<>();
		// Entries flagged as added by F2 are collected from the current urgent model before it is
		// replaced, so they can be carried over.
		DefaultListModel m = (DefaultListModel) this.tableUrgente.getModel();

		for (int i = 0; i < m.getSize(); i++) {
			if (((DadosRequisicao) m.get(i)).isAdicionarPorF2()) {
				dadosRequisicoesAddF2.add(((DadosRequisicao) m.get(i)));
			}
		}

		DefaultListModel modeloUrgente = new DefaultListModel(), modeloNormal = new DefaultListModel();
		// An urgent selection takes precedence. The normal list is checked only when nothing in
		// the urgent list is selected.
		boolean urgenteSelecionado = this.tableUrgente.getSelectedIndex() > -1, normalSelecionado = false;

		String codigoSelecionado = null;
		if (urgenteSelecionado)
			codigoSelecionado = String.valueOf(((DadosRequisicao) this.tableUrgente.getModel().getElementAt(this.tableUrgente.getSelectedIndex())).getCodigo());
		else {
			normalSelecionado = (this.tableNormal.getSelectedIndex() > -1);
			if (normalSelecionado)
				codigoSelecionado = String.valueOf(((DadosRequisicao) this.tableNormal.getModel().getElementAt(this.tableNormal.getSelectedIndex())).getCodigo());
		}

		ResultSet rs = null;
		Statement st = Conexao.getStatement();
		DadosRequisicao d = null;

		try {

			StringBuilder buf = new StringBuilder("");
			buf.append(" select a.req_codigo ");

			buf.append("       ,a.req_urgente ");
			buf.append("       ,c.pac_codigo ");
			buf.append("       ,c.pac_nome ");
			buf.append("       ,c.pac_nomesocial ");
			buf.append("       ,a.req_idade ");
			buf.append("       ,a.req_anomes ");
			buf.append("       ,c.pac_obscoleta");
			buf.append("       ,c.pac_sexo ");
			buf.append("       ,coalesce(c.pac_genero, 0) as pac_genero ");
			buf.append("       ,c.pac_foto ");

			buf.append("       ,d.med_nome ");
			buf.append("       ,e.con_fantasia ");
			buf.append("       ,a.con_codigo ");
			buf.append("       ,a.usr_codabertura ");
			buf.append("       ,a.req_obs ");
			buf.append("       ,a.req_integracaohospital ");

			buf.append("       ,c.pac_digital ");
			buf.append("       ,a.req_boxcoleta ");
			buf.append("       ,a.sit_codigo as situacaoRequisicao ");
			buf.append("       ,f.sit_descricao ");

			buf.append("			 ,a.des_codigo ");
			buf.append("			 ,c.pac_datanasc ");
			buf.append("			 ,a.req_data ");
			buf.append("			 ,a.req_dclinicos ");
			buf.append("			 ,ala.ala_codigo ");
			buf.append("			 ,ala.ala_descricao ");
			buf.append("			 ,a.req_leito ");
			buf.append("			 ,a.req_quarto ");

			// Latest collect date, or material date when that is null, among the requisition's
			// exams in situation T. Used only when ordering by alteration.
			buf.append("     ,(select max(coalesce(exr_datacoletar, exr_datamaterial)) from examerequisicao where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and exr_situacao = '").append("T").append("') as ultimaalteracao ");
			buf.append("   from requisicao a ");
			buf.append("   left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo ");
			buf.append("   left join medico d on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho and upper(a.med_crm) = upper(d.med_crm) and a.med_uf = d.med_uf ");
			buf.append("   left join convenios e on a.fil_codigo = e.fil_codigo and a.con_codigo = e.con_codigo ");
			buf.append("   left join situacao f on a.fil_codigo = f.fil_codigo and a.sit_codigo = f.sit_codigo ");
			buf.append("   left join alahospital ala on a.fil_codigo = ala.fil_codigo and a.ala_codigo = ala.ala_codigo");
			buf.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
			// Keeps requisitions dated from today back the configured number of retrocession days.
			buf.append("    and a.req_data >= current_date  - ").append(String.valueOf(ParametrosGerais.getRetrocessoColeta()));
			buf.append("    and a.req_telacoleta = false ");
			buf.append("    and a.req_excluida = false ");



			// Caso informe um filtro de estações
			if (null != filtroEstacoes && !Funcoes.textoVazio(filtroEstacoes)) {
				buf.append("  and a.est_codigo in (").append(listaSql(filtroEstacoes)).append(") ");
			}

			// Caso informe um filtro de coletas.
			if (null != filtroColetas && !Funcoes.textoVazio(filtroColetas)) {
				buf.append("  and a.col_codigo in (").append(listaSql(filtroColetas)).append(") ");
			}

			// Caso informe um filtro de alas.
			if (null != filtroAlas && !Funcoes.textoVazio(filtroAlas))
				buf.append("  and a.ala_codigo in (").append(listaSql(filtroAlas)).append(") ");

			// Caso informe um filtro de convênios.
			if (null != filtroConvenios && !Funcoes.textoVazio(filtroConvenios))
				buf.append("  and a.con_codigo in (").append(listaSql(filtroConvenios)).append(") ");

			// With this access, when the convenio table has the allow-support-search column,
			// supported insurers are listed only if they allow it. Otherwise supported insurers
			// are excluded. Nulls count as false, so con_apoiado null is listed, while con_apoiado
			// true with the allow flag false is dropped.
			boolean acessoLabApoio = Acesso.getAcesso(Long.parseLong("0200600119")) ;
			// Verifica se o campo de permitir pesquisa de apoio existe na tabela de convênios
			if (acessoLabApoio  && new ConvenioService().getPossuiCampoPermitirPesquisaApoio()) {
				buf.append(" and (COALESCE(e.con_permitirpesquisaapoio, false) OR NOT COALESCE(e.con_apoiado, false))  ");
			} else if (acessoLabApoio) {
				buf.append(" and COALESCE(e.con_apoiado, false) = false ");
			}


			if (this.isGHosp) {
				buf.append(" and a.req_dclinicos ILIKE '%ATENDIMENTO%' ");
			}
			buf.append("  order by ");
			if (!this.ordenarPorAlteracao) {
				buf.append("           a.req_data ");
				buf.append("          ,a.req_hora ");
				buf.append("          ,a.req_codigo ");
			} else {
				buf.append(" ultimaalteracao, a.req_codigo ");
			}

			modeloNormal.clear();
			modeloUrgente.clear();

			rs = Conexao.executeQuery(st, buf.toString());

			if (rs.next()) {
				do {

					DadosConvenios conv = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, rs.getInt("con_codigo"));
					// The label state is computed by a separate query for each row while the main
					// result set is still open.
					d = new DadosRequisicao(rs.getInt("req_codigo"), rs.getString("pac_codigo"), rs.getString("pac_nome"), rs.getString("pac_nomesocial"), rs.getString("req_idade") + " " + Tipos.tipoIdade(rs.getString("req_anomes")), Tipos.tipoSexo(rs.getString("pac_sexo")), rs.getString("pac_genero"), rs.getString("usr_codabertura"), conv, rs.getString("med_nome"), rs.getString("req_obs"), rs.getString("req_integracaohospital"), rs.getString("pac_foto"), rs.getString("pac_digital"), rs.getString("pac_obscoleta"), this.getRequisicaoPossuiEtiquetaColetaImpressa(rs.getInt("req_codigo")), rs.getTimestamp("ultimaalteracao"), rs.getString("sit_descricao"), rs.getString("des_codigo"), rs.getDate("pac_datanasc"), rs.getDate("req_data"), rs.getString("req_dclinicos"));

					if(isGHosp) {
						String codigoAla = rs.getString("ala_codigo");
						String descricaoAla = rs.getString("ala_descricao");

						// A requisition without a ward gets empty code and description, instead of
						// null.
						if(Funcoes.objectIsNull(codigoAla)) {
							codigoAla = "";
							descricaoAla = "";
						}

						d.setAla(codigoAla);
						d.setSetor(descricaoAla);
						d.setGHosp(true);
					}

					if (!DBUtil.campoNull(rs.getString("req_boxcoleta")))
						d.setBoxColeta(rs.getString("req_boxcoleta"));

					// Any non-deleted exam flagged urgent makes the whole requisition urgent.
					boolean exameUrgente = verificaExameUrgente(rs.getString("req_codigo"));

					// Urgent when the requisition flag, any urgent exam or a listed situation
					// applies. Other rows go to the normal list unless they equal an F2 entry,
					// which is re-added to the urgent list below.
					if (rs.getBoolean("req_urgente") || exameUrgente || verificaSituacaoConsiderarUrgente(rs.getString("situacaoRequisicao"))) {
						if (!requisicoesNaoRemovidas.contains(d.getCodigo())) {
							d.setLisBoxParent(this.tableUrgente);
							modeloUrgente.addElement(d);
						}
					} else if (!requisicoesNaoRemovidas.contains(d.getCodigo()) && !dadosRequisicoesAddF2.contains(d)) {
						d.setLisBoxParent(this.tableNormal);
						modeloNormal.addElement(d);

					}
				} while (rs.next());
			}

			boolean jaAdicionada = false;
			DadosRequisicao aux = null;
			DadosRequisicao dadosRequisicao = null;

			// Each F2 entry absent from both new models is appended to the urgent list. This keeps
			// it visible even when the query no longer returns it. The carried object is the old
			// instance, not a fresh row.
			Iterator<DadosRequisicao> it = dadosRequisicoesAddF2.iterator();
			while (it.hasNext()) {
				dadosRequisicao = it.next();

				jaAdicionada = false;
				for (int i = 0; i < modeloUrgente.getSize(); i++) {
					aux = (DadosRequisicao) modeloUrgente.get(i);
					if (aux.equals(dadosRequisicao)) {
						jaAdicionada = true;
						break;
					}
				}

				if (!jaAdicionada) {
					for (int i = 0; i < modeloNormal.getSize(); i++) {
						aux = (DadosRequisicao) modeloNormal.get(i);
						if (aux.equals(dadosRequisicao)) {
							jaAdicionada = true;
							break;
						}
					}
					if (jaAdicionada || requisicoesNaoRemovidas.contains(dadosRequisicao.getCodigo()))
						continue;
					else {
						modeloUrgente.addElement(dadosRequisicao);
					}
				}
			}

			// Setting a new model drops the list's selection, which is restored below by
			// requisition code.
			this.tableUrgente.setModel(modeloUrgente);
			this.tableNormal.setModel(modeloNormal);

		} catch (SQLException ex) {
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (1501)");
		}
		if (codigoSelecionado != null) {
			DadosRequisicao dados = null;
			boolean isRemovido = true;
			if (urgenteSelecionado) {
				for (int i = 0; i < this.tableUrgente.getModel().getSize(); i++) {
					dados = (DadosRequisicao) this.tableUrgente.getModel().getElementAt(i);
					if (String.valueOf(dados.getCodigo()).equalsIgnoreCase(codigoSelecionado)) {
						this.tableUrgente.setSelectedIndex(i);
						isRemovido = false;
						break;
					}

				}

			} else {
				for (int i = 0; i < this.tableNormal.getModel().getSize(); i++) {
					dados = (DadosRequisicao) this.tableNormal.getModel().getElementAt(i);
					if (String.valueOf(dados.getCodigo()).equalsIgnoreCase(codigoSelecionado)) {
						this.tableNormal.setSelectedIndex(i);
						isRemovido = false;
						break;
					}
				}

			}
			// The previously selected requisition is gone from its list, so the owner clears its
			// detail fields.
			if (isRemovido)
				owner.limpaCampos();
		}

		Conexao.fecharStatement(st);

	}

	/**
	 * Splits on commas, trims each item, and strips one pair of surrounding quotes while undoing
	 * doubled quotes. It skips empty items, then escapes backslashes and quotes and wraps each
	 * item in single quotes. Example: "1, '2' ,,o'k" becomes '1','2','o''k'.
	 */
	private static String listaSql(String filtro) {
		StringBuilder lista = new StringBuilder();
		for (String item : filtro.split(",")) {
			String valor = item.trim();
			if (valor.length() >= 2 && valor.startsWith("'") && valor.endsWith("'"))
				valor = valor.substring(1, valor.length() - 1).replace("''", "'");
			if (valor.isEmpty())
				continue;
			if (lista.length() > 0)
				lista.append(',');
			lista.append('\'').append(valor.replace("\\", "\\\\").replace("'", "''")).append('\'');
		}
		return lista.toString();
	}

	/**
	 * Returns true at the first non-deleted urgent exam of the requisition in the default branch,
	 * and false when none is urgent. Result set and statement are closed in finally. An
	 * SQLException propagates into buscaDados' catch and aborts that whole refresh.
	 */
	public Boolean verificaExameUrgente(String codigoRequisicao) throws SQLException {

		Statement stExames = Conexao.getStatement();

		StringBuilder buf2 = new StringBuilder();
		buf2.append(" select coalesce(a.exr_urgente, false) as exr_urgente ");
		buf2.append("   from examerequisicao a ");
		buf2.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
		buf2.append("    and a.req_codigo = ").append(codigoRequisicao);
		buf2.append("    and a.exr_excluido = false ");
		ResultSet rsExames = null;

		try {
			rsExames = stExames.executeQuery(buf2.toString());

			while(rsExames.next()) {
				if (rsExames.getBoolean("exr_urgente")) {
					return true;
				}
			}
		} finally {
			try {
				if (rsExames != null) {
					rsExames.close();
				}
			} finally {
				Conexao.fecharStatement(stExames);
			}
		}

		return false;
	}

	/**
	 * Returns false when either the situation or the configured list is blank. Example: with a
	 * list of "3,5", situation "5" gives true and "7" gives false. A null list from explode also
	 * counts as no match.
	 */
	public boolean verificaSituacaoConsiderarUrgente(String situacaoRequisicao) {
		if (Funcoes.textoVazio(situacaoRequisicao) || Funcoes.textoVazio(filtroSituacoesConsiderarUrgente)) {
			return false;
		} else {
			List<String> lista = StringUtil.explode(filtroSituacoesConsiderarUrgente, ",");
			if (lista != null) {
				for (String aux : lista) {
					if (situacaoRequisicao.equalsIgnoreCase(aux)) {
						return true;
					}
				}
			}
		}

		return false;

	}

	public boolean isOrdenarPorAlteracao() {
		return ordenarPorAlteracao;
	}

	/**
	 * Writes the same field as setOrdenarPorDataAlteracao.
	 */
	public void setOrdenarPorAlteracao(boolean ordenarPorAlteracao) {
		this.ordenarPorAlteracao = ordenarPorAlteracao;
	}

	public void setFiltroColetaSalux(FiltroColetaSalux filtroColetaSalux) {
		this.filtroColetaSalux = filtroColetaSalux;
	}
}
