/*
 * Builds and previews a listing of non-conformities for the current branch. The constructor
 * registers the filters and the field list. When print is pressed, the SQL is assembled from five
 * pieces in fixed order (select, joins, where, group by, order by), and each row is copied into a
 * ModeloGridTable keyed by campos. The layout XML is then looked up under the access module code
 * and handed to Gerador, together with the chosen filter values, for an on-screen preview inside
 * panelCentro. getWhereSql reads the same filter state that imprimirPressionado later passes to
 * the layout, so both reflect one selection.
 */
package evtevex.laboratorio.relatorios.qualidade;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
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

public class RelatorioNaoConformidade extends FrmRelPadrao implements ImprimirRelatorioListener {

	/**
	 * Keys under which each filter is registered in the constructor and later read back. The
	 * literals used in imprimirPressionado and getWhereSql must equal these values.
	 */
	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final String FILTRO_DATA_FINAL = "filtroDataFinal";
	private final String FILTRO_SETOR = "filtroSetor";
	private final String FILTRO_USUARIO_ENVOLVIDO = "filtroUsuarioEnvolvido";
	private final String FILTRO_USUARIO_CRIACAO = "filtroUsuarioCriacao";
	private final String FILTRO_ORIGEM = "filtroOrigem";
	private final String FILTRO_PROCEDENCIA = "filtroProcedencia";
	private final String FILTRO_SITUACAO = "filtroSituacao";
	private final String FILTRO_TIPO_NAO_CONFORMIDADE = "filtroTipoNaoConformidade";

	/**
	 * Long.parseLong drops the leading zero, so this is 890000200. The same number identifies the
	 * screen's access module and is the rel_codigo used to fetch the report layout.
	 */
	private static long MODULO_ACESSO = Long.parseLong("0890000200");
	private static long MODULO_CONFIGURAR = Long.parseLong("0890000201");

	/**
	 * Column labels read from the result set by name, led by the branch fields from
	 * Constantes.CAMPOS_FILIAL. Every entry must match an alias produced by getCamposSql, or
	 * getObject fails for that label and the whole report falls into the catch block. The same
	 * array defines the grid columns and is given to the configurator.
	 */
	private String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, 
			new String[]{"codigoNaoConformidade"
			,"dataNaoConformidade"
			,"dataHoraNaoConformidade"
			,"codigoProcedencia"
			,"descricaoNaoConformidade"
			,"urgente"
			,"usuarioConclusao"
			,"usuarioAnalise"
			,"usuarioRegistro"
			,"analiseNaoConformidade"
			,"conclusaoNaoConformidade"
			,"dataConclusaoNaoConformidade"
			,"situacaoNaoConformidade"
			,"dataAnaliseNaoConformidade"
			,"dataHoraConclusaoNaoConformidade"
			,"dataHoraAnaliseNaoConformidade"
			,"tipoConclusaoNaoConformidade"
			,"codigoNaoConformidade"
			,"identificadorConclusao"
			,"descricaoProcedencia"
			,"criticasSetores"
			,"usuarioResponsavelSetor"
			,"codigosSetores"
			,"descricoesSetores"
			,"siglasSetores"
			,"codigosUsuariosEnvolvidosSetores"
			,"nomesUsuariosEnvolvidosSetores"
			,"codigosAcaoNaoConformidade"
			,"descricoesAcaoNaoConformidade"
			,"analisesAcaoNaoConformidade"
			,"codigosProcedenciaNaoConformidade"
			,"descricoesProcedenciaNaoConformidade"
			,"codigoUsuarioNaoConformidade"
			,"nomeUsuarioNaoConformidade"
			, "codigoOrigemNaoConformidade"
			,"descricaoOrigemNaoConformidade"
			,"tipoNaoConformidade"
			,"codigoTipoNaoConformidade"});

	public RelatorioNaoConformidade() {
		montaBarraDescricao("Não conformidade", "Listagem das não conformidades", "relatorios/rel_qc_nc_rel_naoconformidade.jpg");
		adicionaRelatorioListener(this);

		// Each lookup filter names a table, a WHERE restriction, the key and description columns,
		// and their headers and widths. Sector, origin, procedência and type are limited to the
		// current branch, and the two user filters list only active users.
		adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"set_codigo", "set_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
		adicionaItemFiltro(FILTRO_USUARIO_ENVOLVIDO, "Usuário envolvido", "usuario", " usr_inativo = false ", 1, new String[]{"usr_codigo", "usr_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0});
		adicionaItemFiltro(FILTRO_USUARIO_CRIACAO, "Usuário criação", "usuario", " usr_inativo = false ", 1, new String[]{"usr_codigo", "usr_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0});
		adicionaItemFiltro(FILTRO_ORIGEM, "Origem", "origemnaoconformidade", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"onc_codigo", "onc_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
		adicionaItemFiltro(FILTRO_PROCEDENCIA, "Procedência", "procedencianaoconformidade", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"pnc_codigo", "pnc_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
		adicionaItemFiltro(FILTRO_TIPO_NAO_CONFORMIDADE, "Tipo", "tiponaoconformidade", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"tcf_codigo", "tcf_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
		// Situação is built from a fixed list supplied by Tipos rather than a table. Its
		// selections are descriptions, which getWhereSql turns back into stored codes.
		adicionaItemFiltro(FILTRO_SITUACAO, "Situação", Tipos.getTiposSitucaoNaoConformidade(), new String[]{"Descrição"});


		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");

		// The static getters are used here so the same module numbers drive both access control
		// and the layout lookup in imprimirPressionado.
		setModuloConfigurar(RelatorioNaoConformidade.getModuloConfigurar());
		setModuloAcesso(RelatorioNaoConformidade.getModuloAcesso());
		setCamposConfigurador(campos);
	}

	@Override
	public void imprimirPressionado() {
		// The wait cursor is restored in the finally block, so it is reset on every path,
		// including exceptions.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// One Statement serves both queries and is closed in finally. Under JDBC, running the
		// layout query on it closes rsDados, which is why all data rows are copied into the grid
		// model first.
		Statement statement = Conexao.getStatement();

		try {
			final String sql = getSql();

			ModeloGridTable modeloImpressao = new ModeloGridTable(campos);
			final ResultSet rsDados = Conexao.executeQuery(statement, sql);
			// The if followed by do-while visits each row once and adds nothing when the query
			// returns no rows.
			if (rsDados.next()) {
				do {
					Object[] o = new Object[campos.length];
					for (int i = 0; i < campos.length; i++) {
						// The stored situation code is swapped for its display text via Tipos.
						// Every other column is copied as the driver returns it.
						if (campos[i].equalsIgnoreCase("situacaoNaoConformidade")) {
							o[i] = Tipos.tipoSituacaoNaoConformidade(rsDados.getString(campos[i]));
						}
						else {
							o[i] = rsDados.getObject(campos[i]);
						}
					}
					modeloImpressao.addLine(o);
				} while (rsDados.next());
			}

			// An empty model skips the layout lookup and only shows a warning.
			if (modeloImpressao.getRowCount() > 0) {
				StringBuilder sqlRel = new StringBuilder();
				// The layout is keyed by the access module number, 890000200. A missing row leads
				// to the no-layout warning below.
				sqlRel.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso());
				ResultSet rsLayout = Conexao.executeQuery(statement, sqlRel.toString());

				if (rsLayout.next()) {
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					StringBuilder p = new StringBuilder();
					final Map<String, Object> var = new HashMap<>();
					// These values are passed to the layout as variables so the printed header can
					// show the filters used. They are not used for filtering here; that was
					// already done in getWhereSql.
					var.put("filtroSetor", getSelecionadosFiltroValores("filtroSetor", 0, false, false));
					var.put("filtroUsuarioEnvolvido", getSelecionadosFiltroValores("filtroUsuarioEnvolvido", 0, false, false));
					var.put("filtroUsuarioCriacao", getSelecionadosFiltroValores("filtroUsuarioCriacao", 0, false, false));
					var.put("filtroOrigem", getSelecionadosFiltroValores("filtroOrigem", 0, false, false));
					var.put("filtroProcedencia", getSelecionadosFiltroValores("filtroProcedencia", 0, false, false));
					var.put("filtroTipoNaoConformidade", getSelecionadosFiltroValores("filtroTipoNaoConformidade", 0, false, false));
					var.put("filtroDataInicial", getFiltroData("filtroDataInicial"));
					var.put("filtroDataFinal", getFiltroData("filtroDataFinal"));

					// The selected situation descriptions are joined with ", ". For example, two
					// selections A and B give "A, B". If nothing is selected (null), an empty
					// string is passed.
					String[] situacao = getSelecionadosFiltroArray(FILTRO_SITUACAO);
					p.delete(0, p.length());
					if(situacao != null) {
						for (int i = 0; i < situacao.length; i++) {
							p.append(situacao[i]);
							if (i < situacao.length-1)
								p.append(", ");
						}
					}
					var.put("filtroSituacao", p.toString());

					// The preview is embedded in the central panel at half zoom rather than
					// printed directly.
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5F);
					// On a successful run the print button is re-enabled only when the preview
					// closes. The other branches below re-enable it immediately.
					gerador.setAcaoFechar(new Runnable() {
						@Override
						public void run() {
							// Clearing and repainting panelCentro removes the preview so the
							// filter screen can be used again.
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});
					gerador.executar(rsLayout.getString("rel_xml"), modeloImpressao, var);
					// Revalidation makes the panel lay out the preview components that the
					// generator added to it.
					panelCentro.revalidate();
				}
				else {
					Funcoes.mensagem(getTopLevelAncestor(), "Relatório não possui layout.", Funcoes.MENSAGEM_AVISO);
					habilitaBotaoImprimir(true);
				}
			}
			else {
				Funcoes.mensagem(getTopLevelAncestor(), "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// Any failure in SQL building, the queries or generation ends here. The user sees the
			// message and stack trace, and the button is turned back on.
			ErrorLogger.mostraMensagem(this.getTopLevelAncestor(), "Não foi possível gerar o relatório de não conformidade.\n" + e.getMessage(), e.getStackTrace());
			habilitaBotaoImprimir(true);
		}
		finally {
			Conexao.fecharStatement(statement);
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * The pieces are concatenated without separators, so each one begins with its own leading
	 * space or keyword.
	 */
	private String getSql() {
		StringBuilder sql = new StringBuilder();
		sql.append(getCamposSql());
		sql.append(getJoinSql());
		sql.append(getWhereSql());
		sql.append(getGroupBySql());
		sql.append(getOrderBySql());

		return sql.toString();
	}

	private String getCamposSql() {
		StringBuilder buf = new StringBuilder();
		// Single-valued columns of the non-conformity and its one-to-one lookups. Their aliases
		// are the names that campos reads back.
		buf.append(" SELECT a.nac_codigo as codigoNaoConformidade ");
		buf.append("       ,a.nac_data as dataNaoConformidade ");
		buf.append("       ,a.nac_datahora as dataHoraNaoConformidade ");
		buf.append("       ,a.pnc_codigo as codigoProcedencia ");
		buf.append("       ,a.nac_registro as descricaoNaoConformidade ");
		// The boolean flag becomes the text 'Sim' or 'Não' in SQL, so the layout receives a
		// string.
		buf.append("       ,(case when a.nac_urgente is true then 'Sim' else 'Não' end) as urgente ");
		buf.append("       ,a.usr_codconclusao as usuarioConclusao ");
		buf.append("       ,a.usr_codanalise as usuarioAnalise ");
		buf.append("       ,a.usr_codregistro as usuarioRegistro ");
		buf.append("       ,a.nac_analise as analiseNaoConformidade ");
		buf.append("       ,a.nac_conclusao as conclusaoNaoConformidade ");
		buf.append("       ,a.nac_dataconclusao as dataConclusaoNaoConformidade ");
		buf.append("       ,a.nac_situacao as situacaoNaoConformidade ");
		buf.append("       ,a.nac_dataanalise as dataAnaliseNaoConformidade ");
		buf.append("       ,a.nac_datahoraconclusao as dataHoraConclusaoNaoConformidade ");
		buf.append("       ,a.nac_datahoraanalise as dataHoraAnaliseNaoConformidade ");
		buf.append("       ,a.nac_tipoconclusao as tipoConclusaoNaoConformidade ");
		buf.append("       ,a.nac_codigo as codigoNaoConformidade ");
		buf.append("       ,a.nac_identificadorconclusao as identificadorConclusao ");
		buf.append("       ,a.nac_descricaoprocedencia descricaoProcedencia ");
		// The left joins multiply rows, for example 2 sectors times 3 actions gives 6 rows per
		// non-conformity. array_agg(distinct ...) collapses each list back to unique values joined
		// by commas. Each list is de-duplicated and ordered on its own, so the n-th code and the
		// n-th description in two lists need not come from the same joined row.
		buf.append("       ,array_to_string(array_agg(distinct snc.sna_critica), ',') as criticasSetores ");
		buf.append("       ,array_to_string(array_agg(distinct snc.usr_codresponsavelsetor), ',') as usuarioResponsavelSetor ");

		buf.append("       ,array_to_string(array_agg(distinct set.set_codigo), ',') as codigosSetores ");
		buf.append("       ,array_to_string(array_agg(distinct set.set_descricao), ',') as descricoesSetores ");
		buf.append("       ,array_to_string(array_agg(distinct set.set_sigla), ',') as siglasSetores ");

		buf.append("       ,array_to_string(array_agg(distinct usrEnv.usr_codigo), ',') as codigosUsuariosEnvolvidosSetores ");
		buf.append("       ,array_to_string(array_agg(distinct usrEnv.usr_nome), ',') as nomesUsuariosEnvolvidosSetores ");

		buf.append("       ,array_to_string(array_agg(distinct anc.anc_codigo), ',') as codigosAcaoNaoConformidade ");
		buf.append("       ,array_to_string(array_agg(distinct anc.acn_descricaoacao), ',') as descricoesAcaoNaoConformidade ");
		buf.append("       ,array_to_string(array_agg(distinct anc.acn_analise), ',') as analisesAcaoNaoConformidade ");
		buf.append("       ,array_to_string(array_agg(distinct pnc.pnc_codigo), ',') as codigosProcedenciaNaoConformidade ");
		buf.append("       ,array_to_string(array_agg(distinct pnc.pnc_descricao), ',') as descricoesProcedenciaNaoConformidade ");

		buf.append("       ,usrCriou.usr_codigo as codigoUsuarioNaoConformidade ");
		buf.append("       ,usrCriou.usr_nome as nomeUsuarioNaoConformidade ");
		buf.append("       ,onc.onc_codigo as codigoOrigemNaoConformidade ");
		buf.append("       ,onc.onc_descricao as descricaoOrigemNaoConformidade ");
		buf.append("       ,tn.tcf_descricao as tipoNaoConformidade ");
		buf.append("       ,tn.tcf_codigo as codigoTipoNaoConformidade ");
		// Branch, city and district columns appended as one block. The same columns are repeated
		// in getGroupBySql.
		buf.append(" ,").append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");


		return buf.toString();
	}

	private String getJoinSql() {
		StringBuilder buf = new StringBuilder();
		buf.append(" FROM naoconformidade a ");
		// Every join is LEFT and also matches on fil_codigo, so a non-conformity with no sectors,
		// users or actions still appears, with null or empty aggregate columns.
		buf.append(" LEFT JOIN setoresnaoconformidade snc on a.fil_codigo = snc.fil_codigo and a.nac_codigo = snc.nac_codigo ");
		buf.append(" LEFT JOIN setores set on snc.fil_codigo = set.fil_codigo and snc.set_codigo = set.set_codigo ");

		// Involved users are tied to a specific sector link through sna_codigo, not only to the
		// non-conformity.
		buf.append(" LEFT JOIN setoresnaoconformidadeusuario snu on a.fil_codigo = snu.fil_codigo and a.nac_codigo = snu.nac_codigo and snc.sna_codigo = snu.sna_codigo ");
		buf.append(" LEFT JOIN usuario usrEnv on snu.fil_codigo = usrEnv.fil_codigo and snu.usr_codigo = usrEnv.usr_codigo ");

		buf.append(" LEFT JOIN acoesnaoconformidade anc on a.fil_codigo = anc.fil_codigo and a.nac_codigo = anc.nac_codigo ");
		buf.append(" LEFT JOIN procedencianaoconformidade pnc on a.fil_codigo = pnc.fil_codigo and a.pnc_codigo = pnc.pnc_codigo ");
		buf.append(" LEFT JOIN usuario usrCriou on a.fil_codigo = usrCriou.fil_codigo and a.usr_codigo = usrCriou.usr_codigo ");
		buf.append(" LEFT JOIN origemnaoconformidade onc on a.fil_codigo = onc.fil_codigo and a.onc_codigo = onc.onc_codigo ");
		buf.append(" LEFT JOIN tiponaoconformidade tn on a.fil_codigo = tn.fil_codigo and a.tcf_codigo = tn.tcf_codigo ");
		buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");


		return buf.toString();
	}

	private String getWhereSql() {
		StringBuilder buf = new StringBuilder();
		// Results are always limited to the current branch, Variaveis.filialPadrao, whatever
		// filters are chosen.
		buf.append(" WHERE a.fil_codigo = ").append(Variaveis.filialPadrao);

		String[] setores = getSelecionadosFiltro(FILTRO_SETOR, 0);
		if (setores != null && setores.length > 0) {
			StringBuilder aux = new StringBuilder();
			// The sector filter is a correlated count subquery rather than a condition on the
			// joined rows. A matching non-conformity therefore still lists all of its sectors in
			// the aggregates, not just the selected ones.
			aux.append(" AND (SELECT count(1) ");
			aux.append("        FROM setoresnaoconformidade snc1 ");
			aux.append("       WHERE snc1.fil_codigo = ").append(Variaveis.filialPadrao);
			aux.append("         AND snc1.nac_codigo = a.nac_codigo ");
			aux.append("         AND snc1.set_codigo IN (").append(getSelecionadosFiltroValores("filtroSetor", 0, false, false)).append(" )) > 0 ");
			buf.append(aux.toString());
		}

		String[] usuariosEnvolvidos = getSelecionadosFiltro(FILTRO_USUARIO_ENVOLVIDO, 0);
		if (usuariosEnvolvidos != null && usuariosEnvolvidos.length > 0) {
			StringBuilder aux = new StringBuilder();
			aux.append(" AND (SELECT count(1) ");
			aux.append("        FROM setoresnaoconformidade snc1 ");
			// The same subquery pattern is used for involved users, reaching them through the
			// sector link table. Any selected user on any sector qualifies the non-conformity.
			aux.append("        JOIN setoresnaoconformidadeusuario snu1 on snc1.fil_codigo = snu1.fil_codigo and snc1.nac_codigo = snu1.nac_codigo and snc1.sna_codigo = snu1.sna_codigo");
			aux.append("       WHERE snc1.fil_codigo = ").append(Variaveis.filialPadrao);
			aux.append("         AND snc1.nac_codigo = a.nac_codigo ");
			aux.append("         AND snu1.usr_codigo IN (").append(getSelecionadosFiltroValores("filtroUsuarioEnvolvido", 0, false, true)).append(" )) > 0 ");
			buf.append(aux.toString());
		}

		String[] usuariosCriacao = getSelecionadosFiltro(FILTRO_USUARIO_CRIACAO, 0);
		if (usuariosCriacao != null && usuariosCriacao.length > 0) {
			// The creation-user, origin, procedência and type filters compare columns of the main
			// table directly, so they add an IN clause to buf in place.
			getSelecionadosFiltroValoresConcat("filtroUsuarioCriacao", 0, buf, " AND a.usr_codigo IN ", false, true);
		}

		String[] origens = getSelecionadosFiltro(FILTRO_ORIGEM, 0);
		if (origens != null && origens.length > 0) {
			getSelecionadosFiltroValoresConcat("filtroOrigem", 0, buf, " AND a.onc_codigo IN ", false, false);
		}

		String[] procedencias = getSelecionadosFiltro(FILTRO_PROCEDENCIA, 0);
		if (procedencias != null && procedencias.length > 0) {
			getSelecionadosFiltroValoresConcat("filtroProcedencia", 0, buf, " AND a.pnc_codigo IN ", false, false);
		}

		String[] tipos = getSelecionadosFiltro(FILTRO_TIPO_NAO_CONFORMIDADE, 0);
		if (tipos != null && tipos.length > 0) {
			getSelecionadosFiltroValoresConcat("filtroTipoNaoConformidade", 0, buf, " AND a.tcf_codigo IN ", false, false);
		}

		// Only a null array skips this filter. Each selected description is converted to its code
		// and quoted, for example codes X and Y give " and a.nac_situacao in ('X', 'Y')".
		String[] situacoes = getSelecionadosFiltroArray(FILTRO_SITUACAO);
		if(situacoes != null) {
			buf.append(" and a.nac_situacao in (");
			for (int i = 0; i < situacoes.length; i++) {
				buf.append("'");
				buf.append(Tipos.getCodigoTipoSituacaoNaoConformidade(situacoes[i]));
				buf.append("'");
				if (i < situacoes.length-1)
					buf.append(", ");
			}
			buf.append(")");
		}

		// nac_datahora is cast to date, so both bounds compare by day and are inclusive. A final
		// date includes the whole of that day. Either bound may be left empty.
		if (!Funcoes.textoVazio(this.getFiltroData("filtroDataInicial"))) {
			buf.append(" AND cast(a.nac_datahora as date) >= '").append(Funcoes.formataData("yyyy-MM-dd", this.getFiltroData("filtroDataInicial"))).append("' ");
		}
		if (!Funcoes.textoVazio(this.getFiltroData("filtroDataFinal"))) {
			buf.append(" AND cast(a.nac_datahora as date) <= '").append(Funcoes.formataData("yyyy-MM-dd", this.getFiltroData("filtroDataFinal"))).append("' ");
		}
		return buf.toString();
	}

	/**
	 * Every non-aggregated column in the select list has to be grouped here. Adding a plain column
	 * to getCamposSql means adding it here as well.
	 */
	private String getGroupBySql() {
		StringBuilder buf = new StringBuilder();
		buf.append(" GROUP BY a.nac_codigo ");
		buf.append(" ,a.nac_data ");
		buf.append(" ,a.nac_datahora ");
		buf.append(" ,usrCriou.usr_codigo ");
		buf.append(" ,usrCriou.usr_nome ");
		buf.append(" ,a.pnc_codigo ");
		buf.append(" ,pnc.pnc_descricao ");
		buf.append(" ,a.nac_registro ");
		buf.append(" ,a.nac_urgente ");
		buf.append(" ,a.usr_codconclusao ");
		buf.append(" ,a.usr_codanalise ");
		buf.append(" ,a.usr_codregistro ");
		buf.append(" ,a.nac_analise ");
		buf.append(" ,a.nac_conclusao ");
		buf.append(" ,a.nac_dataconclusao ");
		buf.append(" ,a.nac_situacao ");
		buf.append(" ,a.nac_dataanalise ");
		buf.append(" ,a.nac_datahoraconclusao ");
		buf.append(" ,a.nac_datahoraanalise ");
		buf.append(" ,a.nac_tipoconclusao ");
		buf.append(" ,a.nac_identificadorconclusao ");
		buf.append(" ,a.nac_descricaoprocedencia ");
		buf.append(" ,a.nac_codigo ");
		buf.append(" ,onc.onc_codigo ");
		buf.append(" ,onc.onc_descricao, tn.tcf_descricao,\ttn.tcf_codigo  ");

		buf.append(" ,").append("filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, filial.fil_complemento, filial.fil_cep, filial.fil_fone, filial.fil_fax, filial.fil_razaosocial, filial.fil_cnes, cidadefilial.cid_codigo, cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, bairrofilial.bai_descricao ");

		return buf.toString();
	}

	private String getOrderBySql() {
		// The ordering uses the select aliases. The aggregated columns are comma-joined strings,
		// so they sort as text within each non-conformity code.
		return " ORDER BY codigoNaoConformidade, codigosSetores, codigosAcaoNaoConformidade, codigosProcedenciaNaoConformidade ";
	}

	/**
	 * This getter is static so the module number can be read without creating the screen; the
	 * constructor and the layout query both depend on it.
	 */
	public static long getModuloAcesso() {
		return MODULO_ACESSO;
	}

	public static long getModuloConfigurar() {
		return MODULO_CONFIGURAR;
	}
}
