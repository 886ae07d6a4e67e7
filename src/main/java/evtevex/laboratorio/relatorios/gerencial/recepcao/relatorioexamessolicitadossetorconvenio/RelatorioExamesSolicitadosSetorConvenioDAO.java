/*
 * Builds and runs a grouped SQL report over requested exams, totalling counts, prices, CH values
 * and costs per insurer (convênio), default sector, exam and collection material, and returns the
 * rows as a ModeloGridTable. Callers fill the filter arrays, the date range and the ordering
 * through the setters, then call realizaConsulta. That method turns each non-null filter into a
 * WHERE clause, runs the text through Conexao and copies each row's columns, named by the static
 * campos list, into the grid. The constructor fills campos, which every instance shares.
 * getLayoutRelatorio is a separate lookup that reads a stored report layout by code.
 */
package evtevex.laboratorio.relatorios.gerencial.recepcao.relatorioexamessolicitadossetorconvenio;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.digitacao.TabelaSimbolos;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class RelatorioExamesSolicitadosSetorConvenioDAO {

	/**
	 * Each filter array left null drops its clause from the query; a non-null array becomes an IN
	 * list (filial falls back to the default branch instead).
	 */
	private String[] filtroFilial;
	private String[] filtroConvenio;
	private String[] filtroSetor;
	private String[] filtroEstacao;
	private String[] filtroColeta;
	private String[] filtroExame;
	private String[] filtroMaterial;
	private String[] filtroGrupo;
	private String[] filtroMedico;
	private String[] filtroCrm;
	private String[] filtroUf;
	private String[] filtroDestino;
	private String dataInicial;
	private String dataFinal;
	private String ordem;
	/**
	 * Aliases read from each result row, which also serve as the grid's column names. Being
	 * static, every constructor rewrites it and setCampos changes it for all instances.
	 */
	protected static String[] campos;
	private String campoData;
	private boolean filtroIntervaloHora;
	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final String FILTRO_DATA_FINAL = "filtroDataFinal";

	/**
	 * Fills campos before any query, since realizaConsulta sizes and reads every row from it.
	 */
	public RelatorioExamesSolicitadosSetorConvenioDAO() {
		montaCampos();
	}

	/**
	 * Builds the SELECT, joins and filters as one string, then reads every row into a new grid.
	 * Filters combine with AND, and values inside one filter combine with OR through IN.
	 */
	public ModeloGridTable realizaConsulta() throws SQLException {
		StringBuilder bui = new StringBuilder();
		bui.append("select distinct");
		/*Valor custo atual, vindo do cadastro do exame/material (examematcoleta) e não o gravado na requisição*/
		bui.append(" avg(COALESCE(exameMatCol.emc_custosimples,0.0)) as valorCustoSimplesExameAtual, ");
		bui.append(" conv.con_fantasia as fantasiaConvenio, ");
		bui.append(" set.set_descricao as descricaoSetor, ");
		bui.append(" exameReq.exa_codigo as codigoExame, ");
		bui.append(" exa.exa_descricao as descricaoExame, ");
		bui.append(" detTabPreco.dtp_codamb as codigoAMB, ");
		// calculaprecototalexamerequisicao is a database function; valorExame and valorTotalExame
		// pass the same arguments except the eighth, false here and true on the next line. The
		// billed flag is true when the exam has a billing date or a billing user.
		bui.append(" calculaprecototalexamerequisicao(req.fil_codigo, req.con_codigo, req.req_codigo, exameReq.exa_codigo, exameReq.mco_codigo, true, false, false, exameReq.exr_vlrchexame, exameReq.exr_vlrch, exameReq.exr_valorporte, exameReq.exr_valorcusto, exameReq.exr_valoruco, exameReq.exr_vlrbalcaoconvenio, exameReq.exr_datafatura IS NOT NULL OR exameReq.usr_codfatura IS NOT NULL, exameReq.exr_vlrmaterial, exameReq.exr_vlrbalcaoconvenio, conv.con_precosdiferenciados, conv.con_reajuste, conv.con_cobrmaterial, conv.con_percpgtomaterial, conv.con_percpgto, conv.con_tpcalcfatu, conv.con_tpcalcch, conv.con_perguntarpercbalcao, conv.con_acrescimo, conv.con_bonus, conv.tpe_codigo, conv.con_acrescimoporte, conv.con_acrescimouco, conv.con_descontoporte, conv.con_descontouco, conv.con_valorch, 2, 5, false, exameReq.met_codigo) as valorExame, ");
		bui.append(" calculaprecototalexamerequisicao(req.fil_codigo, req.con_codigo, req.req_codigo, exameReq.exa_codigo, exameReq.mco_codigo, true, false, true, exameReq.exr_vlrchexame, exameReq.exr_vlrch, exameReq.exr_valorporte, exameReq.exr_valorcusto, exameReq.exr_valoruco, exameReq.exr_vlrbalcaoconvenio, exameReq.exr_datafatura IS NOT NULL OR exameReq.usr_codfatura IS NOT NULL, exameReq.exr_vlrmaterial, exameReq.exr_vlrbalcaoconvenio, conv.con_precosdiferenciados, conv.con_reajuste, conv.con_cobrmaterial, conv.con_percpgtomaterial, conv.con_percpgto, conv.con_tpcalcfatu, conv.con_tpcalcch, conv.con_perguntarpercbalcao, conv.con_acrescimo, conv.con_bonus, conv.tpe_codigo, conv.con_acrescimoporte, conv.con_acrescimouco, conv.con_descontoporte, conv.con_descontouco, conv.con_valorch, 2, 5, false, exameReq.met_codigo) as valorTotalExame, ");
		// Sums and the count cover all exam rows that fall into one group of the GROUP BY.
		bui.append(" sum(exameReq.exr_vlrmaterial) as valorMaterial, ");
		bui.append(" count(exameReq.exa_codigo) as quantidadeExames, ");
		bui.append(" sum(exameReq.exr_vlrchexame) as valorCHOriginal, ");
		// valorCH sums the CH recomputed by the database function, while valorCHOriginal above
		// sums the value stored on the exam row.
		bui.append(" sum(calculachexamerequisicao(req.fil_codigo, req.con_codigo, req.req_codigo, exameReq.exa_codigo, exameReq.mco_codigo)) as valorCH, ");
		bui.append(" matCol.mco_codigo as codigoMaterial, ");
		bui.append(" matCol.mco_abreviatura as descricaoAbreviadaMaterial, ");
		// Net value takes the valorExame argument list, scales it by the requisition discount
		// percentage and rounds to two places; a discount of 0 gives a multiplier of (100 - 0)/100
		// = 1, so the price is unchanged.
		bui.append(" round(calculaprecototalexamerequisicao(req.fil_codigo, req.con_codigo, req.req_codigo, exameReq.exa_codigo, exameReq.mco_codigo, true, false, false, exameReq.exr_vlrchexame, exameReq.exr_vlrch, exameReq.exr_valorporte, exameReq.exr_valorcusto, exameReq.exr_valoruco, exameReq.exr_vlrbalcaoconvenio, exameReq.exr_datafatura IS NOT NULL OR exameReq.usr_codfatura IS NOT NULL, exameReq.exr_vlrmaterial, exameReq.exr_vlrbalcaoconvenio, conv.con_precosdiferenciados, conv.con_reajuste, conv.con_cobrmaterial, conv.con_percpgtomaterial, conv.con_percpgto, conv.con_tpcalcfatu, conv.con_tpcalcch, conv.con_perguntarpercbalcao, conv.con_acrescimo, conv.con_bonus, conv.tpe_codigo, conv.con_acrescimoporte, conv.con_acrescimouco, conv.con_descontoporte, conv.con_descontouco, conv.con_valorch, 2, 5, false, exameReq.met_codigo) * ((100 - req.req_desconto)/100), 2) as valorLiquidoTotalExame, ");
		// The Agrupado columns sum the simple cost over the group, and the plain columns average
		// it. The Atual columns use the exam/material register instead of the value saved on the
		// exam.
		bui.append(" sum(COALESCE(exameReq.exr_custosimples, 0.0)) as valorCustoSimplesExameAgrupado, ");
		bui.append(" avg(COALESCE(exameReq.exr_custosimples,0.0)) as valorCustoSimplesExame, ");
		bui.append(" sum(COALESCE(exameMatCol.emc_custosimples,0.0)) as valorCustoSimplesExameAgrupadoAtual, ");
		bui.append(" conv.con_codigo as codigoConvenio,   ");
		bui.append(" conv.con_razao as razaoSocialConvenio, ");
		bui.append(" exaSet.set_codigo as codigoSetor, ");
		bui.append(" set.set_codigo as codigoSetor, ");
		bui.append(" filPostoCol.fil_codigo as codigoFilial, ");
		bui.append(" filPostoCol.fil_descricao as descricaoFilial, ");
		bui.append(" filPostoCol.fil_cnpj as cnpjFilial, ");
		bui.append(" filPostoCol.fil_endereco as enderecoFilial, ");
		bui.append(" filPostoCol.fil_complemento as complementoFilial, ");
		bui.append(" filPostoCol.fil_cep as cepFilial, ");
		bui.append(" filPostoCol.fil_cnes as CNESFilial, ");
		bui.append(" filPostoCol.fil_fone as foneFilial, ");
		bui.append(" filPostoCol.fil_fax as faxFilial, ");
		bui.append(" filPostoCol.fil_razaosocial as razaoSocialFilial, ");
		bui.append(" cid.cid_codigo as codigoCidadeFilial, ");
		bui.append(" cid.cid_nome as descricaoCidadeFilial, ");
		bui.append(" cid.cid_uf as estadoCidadeFilial, ");
		bui.append(" bairro.bai_codigo as codigoBairroFilial, ");
		bui.append(" bairro.bai_descricao as descricaoBairroFilial ");
		// Everything starts from examerequisicao and left joins outward. The later WHERE on
		// req.fil_codigo still drops exam rows with no matching requisition, since a null never
		// matches the IN list.
		bui.append(" from examerequisicao exameReq ");
		bui.append(" left join requisicao req  on exameReq.fil_codigo = req.fil_codigo and exameReq.req_codigo = req.req_codigo ");
		bui.append(" left join examematcoleta exameMatCol on exameReq.fil_codigo = exameMatCol.fil_codigo and exameReq.exa_codigo = exameMatCol.exa_codigo and exameReq.mco_codigo = exameMatCol.mco_codigo ");
		bui.append(" left join destino des on req.fil_codigo = des.fil_codigo and req.des_codigo = des.des_codigo ");
		bui.append(" left join exames exa on exameReq.fil_codigo = exa.fil_codigo and exameReq.exa_codigo = exa.exa_codigo ");
		bui.append(" left join convenios conv on req.fil_codigo = conv.fil_codigo and req.con_codigo = conv.con_codigo ");
		// Only the exam's default sector is joined, so the sector columns and the sector filter
		// refer to that one sector.
		bui.append(" left join examesetor exaSet on exameReq.fil_codigo = exaSet.fil_codigo and exameReq.exa_codigo = exaSet.exa_codigo and exaSet.ese_default = true ");
		bui.append(" left join setores set on exaSet.fil_codigo = set.fil_codigo and exaSet.set_codigo = set.set_codigo ");
		bui.append(" left join examematgrupo exaMatGp on exameReq.fil_codigo = exaMatGp.fil_codigo and exameReq.exa_codigo = exaMatGp.exa_codigo and exameReq.mco_codigo = exaMatGp.mco_codigo ");
		bui.append(" left join materialcoleta matCol on exameReq.fil_codigo = matCol.fil_codigo and exameReq.mco_codigo = matCol.mco_codigo ");
		bui.append(" left join grupo gp on exameReq.fil_codigo = gp.fil_codigo and exaMatGp.grp_codigo = gp.grp_codigo ");
		// Price table detail is matched through the insurer's tpe_codigo, so codigoAMB depends on
		// the requisition's insurer.
		bui.append(" left join detalhetabelapreco detTabPreco on exameReq.fil_codigo = detTabPreco.fil_codigo and exameReq.exa_codigo = detTabPreco.exa_codigo and exameReq.mco_codigo = detTabPreco.mco_codigo and conv.tpe_codigo = detTabPreco.tpe_codigo ");
		bui.append(" left join filiais_postocoleta filPostoCol on exameReq.fil_codigo = filPostoCol.fil_codigo ");
		bui.append(" left join cidades cid on filPostoCol.fil_codigo = cid.fil_codigo and filPostoCol.cid_codigo = cid.cid_codigo ");
		bui.append(" left join bairro bairro on filPostoCol.fil_codigo = bairro.fil_codigo and filPostoCol.bai_codigo = bairro.bai_codigo ");

		// A null branch filter is replaced by Variaveis.filialPadrao and stored in the field, so
		// later calls on this instance keep that branch.
		if (getFiltroFilial() == null)//se for nulo, usa a filial padrão
			filtroFilial = new String[] {Variaveis.filialPadrao};
		// Each value is wrapped in single quotes, with any single quote inside it doubled, and
		// commas go between items. For example {"1","2"} gives in ('1', '2').
		bui.append(" where req.fil_codigo in (");
		for (int i = 0; i < filtroFilial.length; i++) {
			bui.append("'");
			bui.append(String.valueOf(filtroFilial[i]).replace("'", "''"));
			bui.append("'");
			if (i < filtroFilial.length -1) {
				bui.append(", ");
			}
		}
		bui.append(") ");

		String[] convenio = getFiltroConvenio();
		if (convenio != null) {
			bui.append(" and conv.con_codigo in (");
			for (int i = 0; i < convenio.length; i++) {
				bui.append("'");
				bui.append(String.valueOf(convenio[i]).replace("'", "''"));
				bui.append("'");
				if (i < convenio.length -1) {
					bui.append(", ");
				}
			}
			bui.append(")");
		}

		String[] setor = getFiltroSetor();
		if (setor != null) {
			bui.append(" and set.set_codigo in (");
			for (int i = 0; i < setor.length; i++) {
				bui.append("'");
				bui.append(String.valueOf(setor[i]).replace("'", "''"));
				bui.append("'");
				if (i < setor.length -1) {
					bui.append(", ");
				}
			}
			bui.append(")");
		}

		String[] estacoes = getFiltroEstacao();
		if (estacoes != null) {
			bui.append(" and req.est_codigo in (");
			for (int i = 0; i < estacoes.length; i++) {
				bui.append("'");
				bui.append(String.valueOf(estacoes[i]).replace("'", "''"));
				bui.append("'");
				if (i < estacoes.length - 1) {
					bui.append(", ");
				}
			}
			bui.append(")");
		}

		String[] coletas = getFiltroColeta();
		if (coletas != null) {
			bui.append(" and req.col_codigo in (");
			for (int i = 0; i < coletas.length; i++) {
				// Collection codes go through StringUtil.textoDBEscape and are appended with no
				// quotes added here, unlike the quoted lists above.
				bui.append(StringUtil.textoDBEscape(coletas[i]));
				if (i < coletas.length - 1) {
					bui.append(", ");
				}
			}
			bui.append(")");
		}

		String[] exames = getFiltroExame();
		if (exames != null) {
			bui.append(" and exa.exa_codigo in (");
			for (int i = 0; i < exames.length; i++) {
				bui.append("'");
				bui.append(String.valueOf(exames[i]).replace("'", "''"));
				bui.append("'");
				if (i < exames.length -1) {
					bui.append(", ");
				}
			}
			bui.append(")");
		}

		String[] materiais = getFiltroMaterial();
		if (materiais != null) {
			// Material filtering reads the code from the exam/material register join, not from
			// matCol.
			bui.append(" and exameMatCol.mco_codigo in (");
			for (int i = 0; i < materiais.length; i++) {
				bui.append("'");
				bui.append(String.valueOf(materiais[i]).replace("'", "''"));
				bui.append("'");
				if (i < materiais.length - 1) {
					bui.append(", ");
				}
			}
			bui.append(")");
		}

		String[] grupos = getFiltroGrupo();
		if (grupos != null) {
			bui.append(" and exaMatGp.grp_codigo in (");
			for (int i = 0; i < grupos.length; i++) {
				// Group codes use StringUtil.textoDBEscape like the collection filter, against the
				// exam/material group join.
				bui.append(StringUtil.textoDBEscape(grupos[i]));
				if (i < grupos.length - 1) {
					bui.append(", ");
				}
			}
			bui.append(")");
		}

		String[] destino = getFiltroDestino();
		if (destino != null) {
			bui.append(" and des.des_codigo in (");
			for (int i = 0; i < destino.length; i++) {
				// Destination codes also go through StringUtil.textoDBEscape.
				bui.append(StringUtil.textoDBEscape(destino[i]));
				if (i < destino.length - 1) {
					bui.append(", ");
				}
			}
			bui.append(")");
		}

		String[] conselho = getFiltroMedico();
		String[] crm = getFiltroCrm();
		String[] uf = getFiltroUf();
		// The doctor filter applies only when both crm and uf are set and crm has no more entries
		// than ParametrosGerais allows. Otherwise no doctor restriction is added at all. The three
		// arrays are read by the same index, so conselho must line up with crm and be at least as
		// long.
		if (crm != null && uf != null && crm.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()) {
			bui.append(" and (");
			// Each index gives one conselho/crm/uf triple, and triples are ORed. For example, two
			// doctors produce and ((... ) or (...)).
			for (int i = 0; i < crm.length; i++) {
				bui.append("(req.med_conselho = '");
				bui.append(String.valueOf(conselho[i]).replace("'", "''"));
				bui.append("' and req.med_crm = '");
				bui.append(String.valueOf(crm[i]).replace("'", "''"));
				bui.append("' and req.med_uf = '");
				bui.append(String.valueOf(uf[i]).replace("'", "''"));
				bui.append("')");
				if (i < crm.length -1) {
					bui.append(" or ");
				}
			}
			bui.append(")");
		}

		// Dates are reformatted to yyyy-MM-dd by Funcoes.formataData, and both bounds are
		// inclusive. An empty or null text skips that bound, leaving the range open on that side.
		if (!Funcoes.textoVazio(dataInicial))
			bui.append(" and req.req_data >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("' ");

		if (!Funcoes.textoVazio(dataFinal))
			bui.append(" and req.req_data <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append("' ");

		// Deleted requisitions and deleted exam lines never count, whatever the other filters say.
		bui.append(" and req.req_excluida = false and ");
		bui.append(" exameReq.exr_excluido = false ");

		// Grouping also names the computed aliases valorExame, valorTotalExame and
		// valorLiquidoTotalExame, so one exam with different computed prices or discounts yields
		// separate lines.
		bui.append(" group by gp.grp_codigo,\texameReq.exa_codigo, exa.exa_descricao, conv.con_fantasia, conv.con_codigo, conv.con_razao, conv.con_codigo, conv.con_razao, detTabPreco.dtp_codamb, valorExame, valorTotalExame, matCol.mco_codigo, matCol.mco_abreviatura, exaSet.set_codigo, set.set_codigo, set.set_descricao, filPostoCol.fil_codigo, filPostoCol.fil_descricao,  filPostoCol.fil_endereco, filPostoCol.fil_complemento, filPostoCol.fil_cep, filPostoCol.fil_cnes, filPostoCol.fil_fone, filPostoCol.fil_fax, filPostoCol.fil_razaosocial, cid.cid_codigo, cid.cid_nome, cid.cid_uf, bairro.bai_codigo, bairro.bai_descricao, req.fil_codigo, valorLiquidoTotalExame");

		// Rows are always ordered by insurer name and then sector description before the chosen
		// key.
		bui.append(" order by ");
		bui.append(" conv.con_fantasia, ");
		bui.append(" set.set_descricao, ");

		// ordem must be set before the query, since equals is called on it. Only Código, Descrição
		// and Quantidade add a third sort key.
		String order = getOrdem();
		if (order.equals("Código"))
			bui.append(" exameReq.exa_codigo ");
		else if (order.equals("Descrição"))
			bui.append(" exa.exa_descricao ");
		else if (order.equals("Quantidade"))
			bui.append(" quantidadeExames ");

		// Statement and query execution go through Conexao.
		Statement st = Conexao.getStatement();
		ResultSet rs = Conexao.executeQuery(st, bui.toString());

		// Each row is read by alias in campos order. Every name in campos must therefore be an
		// alias in the SELECT, or getObject fails for that column.
		ModeloGridTable modelo = new ModeloGridTable(campos);
		while(rs.next()) {
			Object[] o = new Object[campos.length];
			new TabelaSimbolos();
			int pos = -1;
			for(int i = 0; i < campos.length; i++) {
				o[i] = rs.getObject(campos[i]);
			}
			modelo.addLine(o);
		}
		return modelo;
	}

	/**
	 * The branch columns from Constantes.CAMPOS_FILIAL come first, then the report columns. The
	 * order of this array is the grid's column order.
	 */
	private void montaCampos() {
		campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
				new String[] {"codigoExame", "descricaoExame", "valorExame", "valorTotalExame", "codigoAMB",
						"valorMaterial", "quantidadeExames", "valorCHOriginal", "valorCH", "codigoMaterial", "descricaoAbreviadaMaterial",
						"valorLiquidoTotalExame", "valorCustoSimplesExameAgrupado", "valorCustoSimplesExame", "valorCustoSimplesExameAgrupadoAtual",
						"valorCustoSimplesExameAtual", "codigoConvenio", "fantasiaConvenio", "razaoSocialConvenio", "codigoSetor", "descricaoSetor"});
	}

	public String[] getFiltroFilial() {
		return filtroFilial;
	}

	/**
	 * Null here makes realizaConsulta use Variaveis.filialPadrao.
	 */
	public void setFiltroFilial(String[] filtroFilial) {
		this.filtroFilial = filtroFilial;
	}

	public String[] getFiltroConvenio() {
		return filtroConvenio;
	}

	public void setFiltroConvenio(String[] filtroConvenio) {
		this.filtroConvenio = filtroConvenio;
	}

	public String[] getFiltroSetor() {
		return filtroSetor;
	}

	public void setFiltroSetor(String[] filtroSetor) {
		this.filtroSetor = filtroSetor;
	}

	public String[] getFiltroEstacao() {
		return filtroEstacao;
	}

	public void setFiltroEstacao(String[] filtroEstacao) {
		this.filtroEstacao = filtroEstacao;
	}

	public String[] getFiltroColeta() {
		return filtroColeta;
	}

	public void setFiltroColeta(String[] filtroColeta) {
		this.filtroColeta = filtroColeta;
	}

	public String[] getFiltroExame() {
		return filtroExame;
	}

	public void setFiltroExame(String[] filtroExame) {
		this.filtroExame = filtroExame;
	}

	public String[] getFiltroMaterial() {
		return filtroMaterial;
	}

	public void setFiltroMaterial(String[] filtroMaterial) {
		this.filtroMaterial = filtroMaterial;
	}

	public String[] getFiltroGrupo() {
		return filtroGrupo;
	}

	public void setFiltroGrupo(String[] filtroGrupo) {
		this.filtroGrupo = filtroGrupo;
	}

	public String[] getFiltroMedico() {
		return filtroMedico;
	}

	/**
	 * Entries pair by index with setFiltroCrm and setFiltroUf; each index names one doctor by
	 * council, number and state.
	 */
	public void setFiltroMedico(String[] filtroMedico) {
		this.filtroMedico = filtroMedico;
	}

	public String[] getFiltroCrm() {
		return filtroCrm;
	}

	/**
	 * Setting CRM and UF turns on the doctor filter, subject to the ParametrosGerais limit on
	 * entries.
	 */
	public void setFiltroCrm(String[] filtroCrm) {
		this.filtroCrm = filtroCrm;
	}

	public String[] getFiltroUf() {
		return filtroUf;
	}

	public void setFiltroUf(String[] filtroUf) {
		this.filtroUf = filtroUf;
	}

	public String[] getFiltroDestino() {
		return filtroDestino;
	}

	public void setFiltroDestino(String[] filtroDestino) {
		this.filtroDestino = filtroDestino;
	}

	public String getDataInicial() {
		return dataInicial;
	}

	/**
	 * Text is converted by Funcoes.formataData; null or empty leaves the range open at the start.
	 */
	public void setDataInicial(String dataInicial) {
		this.dataInicial = dataInicial;
	}

	public String getDataFinal() {
		return dataFinal;
	}

	/**
	 * Null or empty leaves the range open at the end.
	 */
	public void setDataFinal(String dataFinal) {
		this.dataFinal = dataFinal;
	}

	public String getOrdem() {
		return ordem;
	}

	/**
	 * Expected values are Código, Descrição or Quantidade.
	 */
	public void setOrdem(String ordem) {
		this.ordem = ordem;
	}

	public static String[] getCampos() {
		return campos;
	}

	/**
	 * Replaces the column list for every instance until a constructor runs montaCampos again.
	 */
	public static void setCampos(String[] campos) {
		RelatorioExamesSolicitadosSetorConvenioDAO.campos = campos;
	}

	public String getCampoData() {
		return campoData;
	}

	public void setCampoData(String campoData) {
		this.campoData = campoData;
	}

	public boolean isFiltroIntervaloHora() {
		return filtroIntervaloHora;
	}

	public void setFiltroIntervaloHora(boolean filtroIntervaloHora) {
		this.filtroIntervaloHora = filtroIntervaloHora;
	}

	/**
	 * Looks up the layout XML stored for the given report code in relatoriosistema. The numeric
	 * code is appended directly to the query text. Only the first matching row is read, and null
	 * is returned when no row has that code.
	 */
	public String getLayoutRelatorio(long moduloAcesso) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
		buf.append(moduloAcesso);
		Statement st = Conexao.getStatement();
		ResultSet rs = Conexao.executeQuery(st, buf.toString());
		if(rs.next()) {
			return rs.getString("rel_xml");
		}
		return null;
	}
}
