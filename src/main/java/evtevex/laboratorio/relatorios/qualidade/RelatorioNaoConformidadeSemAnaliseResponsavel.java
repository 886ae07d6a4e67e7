/*
 * Lists non-conformities that have no analysis text and no sector-user analysis date, and prints
 * them through a report layout. The constructor registers lookup filters and a date range, and
 * registers the form as its own print listener. When printing, imprimirPressionado gets SQL from
 * getSqlSetoresUsuario, which calls where to add the filter conditions. It copies each result row
 * into a grid model, column by column in the order of campos. It then loads the layout XML from
 * relatoriosistema and hands model, layout and filter values to Gerador for an embedded preview.
 * Each path that shows no preview re-enables the print button itself; the preview re-enables it
 * when closed.
 */
package evtevex.laboratorio.relatorios.qualidade;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioNaoConformidadeSemAnaliseResponsavel extends FrmRelPadrao implements ImprimirRelatorioListener {

	/**
	 * Each key names one filter on the base form, and the same string is reused as a key in the
	 * parameters map passed to Gerador.
	 */
	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final String FILTRO_DATA_FINAL = "filtroDataFinal";
	private final String FILTRO_SETOR = "filtroSetor";
	private final String FILTRO_USUARIO = "filtroUsuario";
	private final String FILTRO_USUARIO_CRIACAO = "filtroUsuarioCriacao";
	private final String FILTRO_ORIGEM = "filtroOrigem";
	private final String FILTRO_PROCEDENCIA = "filtroProcedencia";
	private final String FILTRO_TIPO_NAO_CONFORMIDADE="filtroTipoNaoConformidade";

	/**
	 * Report columns read by label. Each name must equal an alias in the SELECT built by
	 * getSqlSetoresUsuario, because rows are filled with rsDados.getObject(campos[i]). The
	 * CAMPOS_FILIAL prefix must match the filial aliases added to that SELECT.
	 */
	private String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[] { "codigoNaoConformidade",
			"dataNaoConformidade", "fantasiaConvenio", "dataHoraNaoConformidade", "usuarioNaoConformidade",
			"codigoProcedencia", "nomeProcedencia", "codigoRequisicao", "codigoConvenio", "codigoPaciente",
			"crmMedico", "nomeMedico", "razaoSocialConvenio", "dataRequisicao", "nomePaciente", "codigoSetor",
			"descricaoSetor", "usuarioResponsavelSetor", "usuarioNotificado", "descricaoNaoConformidade", "urgente",
			"usuarioConclusao", "usuarioAnalise", "usuarioRegistro", "analiseNaoConformidade",
			"conclusaoNaoConformidade", "dataConclusaoNaoConformidade", "situacaoNaoConformidade",
			"dataAnaliseNaoConformidade", "dataHoraConclusaoNaoConformidade", "dataHoraAnaliseNaoConformidade",
			"tipoConclusaoNaoConformidade", "tipoSetorNaoConformidade", "codigoAcaoNaoConformidade",
			"descricaoAcaoNaoConformidade", "usuarioAcaoNaoConformidade", "dataHoraAcaoNaoConformidade",
			"analiseAcaoNaoConformidade", "tipoRelatorio", "codigoNaoConformidadeChave", "siglaSetor",
			"requisicaoUrgente", "identificadorConclusao", "descricaoProcedencia", "critica",
			"codigoOrigemNaoConformidade", "descricaoOrigemNaoConformidade", "tipoNaoConformidade",
				"codigoTipoNaoConformidade"});

	public RelatorioNaoConformidadeSemAnaliseResponsavel() {
		montaBarraDescricao("Não conformidade sem análise de responsável",
				"Listagem das não conformidades sem análise de responsável",
				"relatorios/rel_qc_nc_rel_naoconformidade_responsavel.jpg");
		adicionaRelatorioListener(this);
		// The sector lookup lists code and description of sectors in the default branch only; its
		// selection feeds the snc.set_codigo condition in where.
		adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1,
				new String[] { "set_codigo", "set_descricao" }, new String[] { "Código", "Descrição" },
				new int[] { 70, 0 });
		// Both user filters use the same list of active users. Where combines them with OR when
		// both have selections and with AND otherwise.
		adicionaItemFiltro(FILTRO_USUARIO, "Usuário envolvido", "usuario", " usr_inativo = false ", 1,
				new String[] { "usr_codigo", "usr_nome" }, new String[] { "Código", "Nome" }, new int[] { 70, 0 });
		adicionaItemFiltro(FILTRO_USUARIO_CRIACAO, "Usuário criação", "usuario", " usr_inativo = false ", 1,
				new String[] { "usr_codigo", "usr_nome" }, new String[] { "Código", "Nome" }, new int[] { 70, 0 });
		adicionaItemFiltro(FILTRO_ORIGEM, "Origem", "origemnaoconformidade", "fil_codigo = " + Variaveis.filialPadrao, 1,
				new String[] { "onc_codigo", "onc_descricao" }, new String[] { "Código", "Descrição" },
				new int[] { 70, 0 });
		adicionaItemFiltro(FILTRO_PROCEDENCIA, "Procedência", "procedencianaoconformidade","fil_codigo = "+Variaveis.filialPadrao, 1, new String[] { "pnc_codigo", "pnc_descricao" },
				new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
			adicionaItemFiltro(FILTRO_TIPO_NAO_CONFORMIDADE, "Tipo", "tiponaoconformidade","fil_codigo = "+Variaveis.filialPadrao, 1, new String[] { "tcf_codigo", "tcf_descricao" },
				new String[] { "Código", "Descrição" }, new int[] { 70, 0 });



		// Both dates are optional; where skips a bound whose text is empty.
		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");

		// The two static module codes are fixed per report; setCamposConfigurador exposes the same
		// column list that the print path reads.
		setModuloConfigurar(getModuloConfigurar());
		setModuloAcesso(getModuloAcesso());
		setCamposConfigurador(campos);
	}

	@Override
	public void imprimirPressionado() {
		// The wait cursor is reset in the finally block, so it is restored even when the query or
		// the generator throws.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// One Statement serves both queries. Running the layout query closes rsDados under JDBC
		// rules, which is why all rows are copied into the model first.
		Statement statement = Conexao.getStatement();
		ModeloGridTable modeloImpressao = new ModeloGridTable(campos);
		try {
			StringBuilder sqlConsulta = new StringBuilder();
			sqlConsulta.append(getSqlSetoresUsuario());
			// Sorting by non-conformity key and then sector keeps each non-conformity's rows
			// together for the layout.
			sqlConsulta.append(" order by codigoNaoConformidadeChave, codigoSetor");
			ResultSet rsDados = Conexao.executeQuery(statement, sqlConsulta.toString());
			if (rsDados.next()) {
				do {
					Object[] o = new Object[campos.length];
					for (int i = 0; i < campos.length; i++) {
						o[i] = rsDados.getObject(campos[i]);
					}
					modeloImpressao.addLine(o);
				} while (rsDados.next());
			}
			// An empty result shows a warning and re-enables printing instead of opening an empty
			// preview.
			if (modeloImpressao.getRowCount() > 0) {
				StringBuilder sqlRel = new StringBuilder();
				// getModuloAcesso parses "0890000400" to the long 890000400, so the query ends
				// with "rel_codigo = 890000400".
				sqlRel.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso());
				ResultSet rsLayout = Conexao.executeQuery(statement, sqlRel.toString());
				if (rsLayout.next()) {
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));

					Map<String, Object> parametros = new HashMap<String, Object>();
					// The current filter selections go to the report as parameters. They are read
					// at the same moment as the values used by where, so the printed filters match
					// the data.
					parametros.put(FILTRO_SETOR, getSelecionadosFiltroValores(FILTRO_SETOR, 0, false, false));
					parametros.put(FILTRO_USUARIO, getSelecionadosFiltroValores(FILTRO_USUARIO, 0, false, false));
					parametros.put(FILTRO_USUARIO_CRIACAO, getSelecionadosFiltroValores(FILTRO_USUARIO_CRIACAO, 0, false, false));
					parametros.put(FILTRO_ORIGEM, getSelecionadosFiltroValores(FILTRO_ORIGEM, 0, false, false));
					parametros.put(FILTRO_PROCEDENCIA, getSelecionadosFiltroValores(FILTRO_PROCEDENCIA, 0, false, false));
					 parametros.put(FILTRO_TIPO_NAO_CONFORMIDADE,getSelecionadosFiltroValores(FILTRO_TIPO_NAO_CONFORMIDADE, 0, false, false));					
					parametros.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
					parametros.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));

					// The preview is drawn inside panelCentro at half zoom instead of a separate
					// window.
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);
					// When the preview closes, the panel is cleared and the print button is
					// re-enabled, which ends the disabled state for the successful path.
					gerador.setAcaoFechar(new Runnable() {
						@Override
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});
					gerador.executar(rsLayout.getString("rel_xml"), modeloImpressao, parametros);
					// panelCentro is revalidated after executar so the layout picks up the added
					// preview.
					panelCentro.revalidate();
				} else {
					Funcoes.mensagem(getTopLevelAncestor(), "Relatório não possui layout.", Funcoes.MENSAGEM_AVISO);
					habilitaBotaoImprimir(true);
				}
			} else {
				Funcoes.mensagem(getTopLevelAncestor(), "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.mostraMensagem(getTopLevelAncestor(),
					"Não foi possível gerar o relatório de não conformidade", e.getStackTrace());
			habilitaBotaoImprimir(true);
		} finally {
			Conexao.fecharStatement(statement);
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Builds a SELECT shaped to campos. Columns that do not apply to this report, such as
	 * requisition, patient and insurer, are filled with typed NULLs or empty strings so every
	 * expected label still exists.
	 */
	private String getSqlSetoresUsuario() {
		StringBuilder sql = new StringBuilder();
		sql.append(" select distinct a.nac_codigo as codigoNaoConformidadeChave, a.nac_data as dataNaoConformidade 				 ");
		sql.append(" ,a.nac_datahora as dataHoraNaoConformidade, a.usr_codigo as usuarioNaoConformidade                            ");
		sql.append(" ,a.pnc_codigo as codigoProcedencia, pnc.pnc_descricao as nomeProcedencia                                      ");
		// NULL is cast to integer or date so the column has a definite type instead of an untyped
		// null.
		sql.append(" ,cast(NULL as integer) as codigoRequisicao, cast(NULL as integer) as codigoConvenio                                         						 ");
		sql.append(" ,'' as razaoSocialConvenio, '' as fantasiaConvenio                                   												");
		sql.append(" ,cast(NULL as integer) as codigoPaciente, '' as nomePaciente, '' as crmMedico                  												 ");
		sql.append(" ,'' as nomeMedico, cast(NULL as date) as dataRequisicao, set.set_codigo as codigoSetor                     								 ");
		sql.append(" ,set.set_descricao as descricaoSetor, snc.usr_codresponsavelsetor as usuarioResponsavelSetor                  ");
		// Aggregates the notified users of this sector entry into one comma-separated string;
		// users 3 and 7 give "3,7".
		sql.append(" ,(select  Array_to_string(Array_agg(usr_codigo) , ',') from																			");
		sql.append(" setoresnaoconformidadeusuario notificado where  notificado.nac_codigo = a.nac_codigo	and notificado.fil_codigo = a.fil_codigo ");
		sql.append(" and snc.sna_codigo = notificado.sna_codigo) AS usuarioNotificado , a.nac_registro as descricaoNaoConformidade ");
		sql.append("  ,(case when nac_urgente is true then 'Sim' else 'Não' end) as urgente                                        ");
		sql.append(" ,a.usr_codconclusao as usuarioConclusao, a.usr_codanalise as usuarioAnalise                                   ");
		sql.append(" ,a.usr_codregistro as usuarioRegistro, a.nac_analise as analiseNaoConformidade                                ");
		sql.append(" ,a.nac_conclusao as conclusaoNaoConformidade, a.nac_dataconclusao as dataConclusaoNaoConformidade             ");
		// Maps the status letter to text: A Aberta, N Análise, C Concluída, L Em Análise. Any
		// other letter yields NULL because the innermost CASE has no ELSE.
		sql.append(" 		,(case when a.nac_situacao = '").append("A")
				.append("' then 'Aberta' else case when a.nac_situacao = '")
				.append("N").append("' then 'Análise'          ");
		sql.append("   		else case when a.nac_situacao = '").append("C")
				.append("' then 'Concluída' else case when a.nac_situacao = '")
				.append("L").append("' then 'Em Análise' end end end end ) as situacaoNaoConformidade            ");
		sql.append(" ,a.nac_dataanalise as dataAnaliseNaoConformidade, a.nac_datahoraconclusao as dataHoraConclusaoNaoConformidade ");
		sql.append(" ,a.nac_datahoraanalise as dataHoraAnaliseNaoConformidade                                                      ");
		// Conclusion type S, C and P map to Simples, Acão Corretiva and Ação Preventiva; other
		// values and NULL yield NULL.
		sql.append(" ,(case when a.nac_tipoconclusao = '").append("S")
				.append("' then 'Simples' else case when a.nac_tipoconclusao = '")
				.append("C").append("' then            ");
		sql.append("  'Acão Corretiva' else case when a.nac_tipoconclusao = '")
				.append("P")
				.append("' then 'Ação Preventiva' end end end ) as tipoConclusaoNaoConformidade ");
		// Sector role R, N and S map to Responsável, Notificado and Envolvido. Each sector row of
		// a non-conformity gives its own row.
		sql.append(" ,(case when snc.sna_tipo = '").append("R")
				.append("' then 'Responsável' else case when snc.sna_tipo = '")
				.append("N")
				.append("' then 'Notificado' else    ");
		sql.append("  case when snc.sna_tipo = '").append("S").append(
				"' then 'Envolvido' end end end) as tipoSetorNaoConformidade, anc.anc_codigo as codigoAcaoNaoConformidade ");
		sql.append(" ,anc.acn_descricaoacao as descricaoAcaoNaoConformidade, anc.acn_datahora as dataHoraAcaoNaoConformidade       ");
		sql.append(" ,anc.acn_analise as analiseAcaoNaoConformidade, anc.usr_codigo as usuarioAcaoNaoConformidade 								");
		sql.append(" , '").append("S")
				.append("' as tipoRelatorio, a.nac_codigo as codigoNaoConformidade, set.set_sigla as siglaSetor                    ");
		sql.append(" ,'' as requisicaoUrgente, a.nac_identificadorconclusao as identificadorConclusao                              ");
		sql.append(" ,a.nac_descricaoprocedencia descricaoProcedencia 																							 ");

		// These aliases supply the branch header columns listed in Constantes.CAMPOS_FILIAL.
		sql.append(" ,")
				.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

		sql.append(" , snc.sna_critica as critica ");
		sql.append(" ,onc.onc_codigo as codigoOrigemNaoConformidade,  onc.onc_descricao as descricaoOrigemNaoConformidade");
		sql.append("       ,tn.tcf_descricao as tipoNaoConformidade ");
		sql.append("       ,tn.tcf_codigo as codigoTipoNaoConformidade ");
		// Every join is a LEFT JOIN, so a non-conformity without sectors, actions or origin still
		// appears with NULL columns. The sncu and usrEnv joins only serve the user filter; no sncu
		// column is selected, so DISTINCT collapses the rows they multiply.
		sql.append(" from naoconformidade a                                                                                        ");
		sql.append(" left join setoresnaoconformidade snc on snc.fil_codigo = a.fil_codigo and snc.nac_codigo = a.nac_codigo     	 ");
		sql.append(" left join setoresnaoconformidadeusuario sncu on sncu.fil_codigo = a.fil_codigo and sncu.nac_codigo = a.nac_codigo     	 ");
		// Each action adds its own row with distinct action columns, so DISTINCT does not merge
		// them.
		sql.append(" left join acoesnaoconformidade anc on anc.fil_codigo = a.fil_codigo and anc.nac_codigo = a.nac_codigo         ");
		sql.append(" left join naoconformidadelote ncl on ncl.fil_codigo = a.fil_codigo and ncl.nac_codigo = anc.nac_codigo        ");
		sql.append(" left join procedencianaoconformidade pnc on pnc.fil_codigo = a.fil_codigo and pnc.pnc_codigo = a.pnc_codigo	 ");
		sql.append(" left join origemnaoconformidade onc on a.fil_codigo = onc.fil_codigo and a.onc_codigo = onc.onc_codigo		 			         ");
		sql.append(" left join setores set on set.fil_codigo = a.fil_codigo and set.set_codigo = snc.set_codigo				         ");
		sql.append(" left join usuario usrCriou on usrCriou.fil_codigo = a.fil_codigo and usrCriou.usr_codigo = a.usr_codigo				         ");
		sql.append(" left join usuario usrEnv on usrEnv.fil_codigo = a.fil_codigo and usrEnv.usr_codigo = sncu.usr_codigo				         ");
						 sql.append(" LEFT JOIN tiponaoconformidade tn on a.fil_codigo = tn.fil_codigo and a.tcf_codigo = tn.tcf_codigo ");
		// Branch, city and neighbourhood are joined per branch code to fill the header columns.
		sql.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
		where(sql);
		return sql.toString();
	}

	/**
	 * Appends the WHERE clause. The base conditions keep items whose analysis is NULL, empty or a
	 * single space, in the default branch, with no sector-user analysis date. Because snc is
	 * left-joined, an item with no sector rows also passes the date test.
	 */
	private void where(StringBuilder sql) {
		sql.append(" where (a.nac_analise is null or  a.nac_analise = '' or a.nac_analise = ' ') ");
		sql.append(" and a.fil_codigo = ").append(Variaveis.filialPadrao);
		sql.append(" and snc.sna_dataanaliseusuario is null ");

		// The sector condition is added only when at least one sector is selected.
		String[] setores = getSelecionadosFiltro(FILTRO_SETOR, 0);
		if (setores != null && setores.length > 0) {
		getSelecionadosFiltroValoresConcat(FILTRO_SETOR, 0, sql, " and snc.set_codigo in ", false, false);
		}
		// With both user filters set, the creation condition opens a parenthesis that the
		// involved-user branch closes. The result is "and ( usrCriou.usr_codigo in (...) or
		// usrEnv.usr_codigo in (...) )", matching either user. These two blocks must stay in this
		// order with the same test, or the parenthesis will not balance.
		if(todoUserInformado()){
			getSelecionadosFiltroValoresConcat(FILTRO_USUARIO_CRIACAO, 0, sql, " and ( usrCriou.usr_codigo in ", false, true);
		}else{
			getSelecionadosFiltroValoresConcat(FILTRO_USUARIO_CRIACAO, 0, sql, " and usrCriou.usr_codigo in ", false, true);
		}
		// Without both selections, the involved-user condition is ANDed on its own, and no
		// parenthesis was opened above.
		if(todoUserInformado()){
			getSelecionadosFiltroValoresConcat(FILTRO_USUARIO, 0, sql, " or usrEnv.usr_codigo in ", false, true);
			sql.append(" ) ");
		}else{
			getSelecionadosFiltroValoresConcat(FILTRO_USUARIO, 0, sql, " and usrEnv.usr_codigo in ", false, true);
		}
		// Origin, procedência and type conditions are appended through the same helper as the user
		// filters, each restricting its own column.
		getSelecionadosFiltroValoresConcat(FILTRO_ORIGEM, 0, sql, " and onc.onc_codigo in ", false, true);
		getSelecionadosFiltroValoresConcat(FILTRO_PROCEDENCIA, 0, sql, " and pnc.pnc_codigo in ", false, true);
		 getSelecionadosFiltroValoresConcat(FILTRO_TIPO_NAO_CONFORMIDADE, 0,sql, " and a.tcf_codigo in ",false, true);
		// Both bounds compare the date part of nac_datahora and are inclusive, so items from the
		// whole final day are included. Dates are formatted as yyyy-MM-dd for the SQL literal.
		if (!Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL))) {
			sql.append(" and cast(a.nac_datahora as date ) >= '")
					.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL))).append("' ");
		}
		if (!Funcoes.textoVazio(getFiltroData(FILTRO_DATA_FINAL))) {
			sql.append(" and cast(a.nac_datahora as date) <= '")
					.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL))).append("' ");
		}
	}

	/**
	 * Returns true only when both selection arrays are non-null and non-empty. Where uses this to
	 * choose between the OR form and the AND form of the user conditions.
	 */
	private boolean todoUserInformado() {
		String[] userCriacao = getSelecionadosFiltro(FILTRO_USUARIO_CRIACAO, 0);
		String[] userEnvolvido = getSelecionadosFiltro(FILTRO_USUARIO, 0);
		// ver se os dois filtros de usuário têm itens selecionados
		return userCriacao != null && userEnvolvido != null && userCriacao.length > 0 && userEnvolvido.length > 0;
	}

	/**
	 * Code 890000400 identifies the layout row in relatoriosistema and is also passed to
	 * setModuloAcesso.
	 */
	public static long getModuloAcesso() {
		return Long.valueOf("0890000400");

	}

	/**
	 * Code 890000401 is passed to setModuloConfigurar in the constructor.
	 */
	public static long getModuloConfigurar() {
		return Long.valueOf("0890000401");

	}
}
