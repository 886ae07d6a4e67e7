/*
 * Shows a report that compares regular and differentiated exam prices for one convênio over a date
 * range. It first checks that both dates and exactly one convênio are chosen. It then builds a
 * single SQL query that groups exam rows by exam, material and convênio. Four price sums come from
 * the database function calculaprecototalexamerequisicao, called with different flag combinations.
 * The rows are copied into a ModeloGridTable by the field names set up in the constructor. The
 * layout XML is loaded from relatoriosistema and, with the filter values, passed to Gerador for a
 * preview inside panelCentro.
 */
package evtevex.laboratorio.relatorios.gerencial;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.laboratorio.relatorios.util.RelatorioUtil;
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

public class RelatorioComparativoPrecosDiferenciados extends FrmRelPadrao {
	/**
	 * Given to setModuloAcesso, and also used as rel_codigo when the layout XML is looked up, so
	 * the stored layout must be keyed by this same value.
	 */
	private static final long ACESSO_ACESSAR = Long.parseLong("0880400600");
	private static final long ACESSO_CONFIGURAR = Long.parseLong("0880400601");
	
	/**
	 * These keys register the filters, read them back, and also name the parameters passed to
	 * Gerador, so the layout must use the same names.
	 */
	private final String FILTRO_FILIAL = "filtroFilial";
	private final String FILTRO_CONVENIO = "filtroConvenio";
	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final String FILTRO_DATA_FINAL = "filtroDataFinal";
	
	/**
	 * Each name must match a column alias in the query. A name with no matching column stays null
	 * in the grid row.
	 */
	private final String[] CAMPOS_EXAME = new String[] {
			 "codigoExame"
			,"descricaoExame"
			,"valorExame"
			,"valorExameDiferenciado"
			,"valorTotalExame"
			,"valorTotalExameDiferenciado"
			,"quantidadeExames"
			,"valorCustoSimplesExameHistorico"
			,"valorCustoSimplesExameAtual"
	};
	private final String[] CAMPOS_MATERIAL = new String[] {
			 "codigoMaterial"
			,"descricaoMaterial"
			,"abreviaturaMaterial"
	};
	private final String[] CAMPOS_CONVENIO = new String[] {
			 "codigoConvenio"
			,"fantasiaConvenio"
			,"razaoSocialConvenio"
	};
	/**
	 * Starts with the filial fields, and the constructor appends the exam, material and convênio
	 * lists to it. The final order sets the grid column order.
	 */
	private String[] campos = Constantes.CAMPOS_FILIAL;
	
	public RelatorioComparativoPrecosDiferenciados() {
		this.montaBarraDescricao(
				"Relatório comparativo de preços diferenciados"
				,"Listagem das requisições solicitadas no período por convênio comparadas por valor diferenciado"
				,"relatorios/rel_ger_analitico_preco_diferente.jpg"
		);
		this.adicionaRelatorioListener(this);
		
		this.adicionaItemFiltro(
				FILTRO_FILIAL
				,"Filial"
				,"filiais_postocoleta"
				,""
				,1
				,new String[] {"fil_codigo", "fil_descricao"}
				,new String[] {"Código", "Descrição"}
				,new int[] {70, 0}
		);
		// The convênio lookup is limited to Variaveis.filialPadrao as it stands when the screen is
		// built, not to the filial picked in the first filter.
		this.adicionaItemFiltro(
				FILTRO_CONVENIO
				,"Convênio"
				,"convenios"
				,"fil_codigo = " + Variaveis.filialPadrao
				,1
				,new String[] {"con_codigo", "con_fantasia"}
				,new String[] {"Código", "Fantasia"}
				,new int[] {70, 0}
		);
		this.adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
		this.adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
		this.setModuloAcesso(getModuloAcesso());
		
		this.setModuloConfigurar(getModuloConfigurar());
		// Concatenation order is filial, exam, material, convênio. The same array later builds the
		// grid model, so the configurator and the data columns share names and order.
		this.campos = ArraysUtil.concatenar(this.campos, this.CAMPOS_EXAME);
		this.campos = ArraysUtil.concatenar(this.campos, this.CAMPOS_MATERIAL);
		this.campos = ArraysUtil.concatenar(this.campos, this.CAMPOS_CONVENIO);
		this.setCamposConfigurador(this.campos);
	}

	@Override
	public void imprimirPressionado() {
		// Only emptiness is checked here. A filled but invalid date passes, and later verificaData
		// simply leaves it out of the WHERE clause.
		if (Funcoes.textoVazio(this.getFiltroData(FILTRO_DATA_INICIAL))) {
			Funcoes.mensagem(this, "A data inicial deve ser informada.", Funcoes.MENSAGEM_AVISO);
			
			this.habilitaBotaoImprimir(true);
			
			return;
		} else if (Funcoes.textoVazio(this.getFiltroData(FILTRO_DATA_FINAL))) {
			Funcoes.mensagem(this, "A data final deve ser informada.", Funcoes.MENSAGEM_AVISO);
			
			this.habilitaBotaoImprimir(true);
			
			return;
		}
		
		// Column 0 of the selection holds the codes, and null means nothing was selected. Exactly
		// one code is accepted, so the report always covers a single convênio.
		final String[] convenio = this.getSelecionadosFiltro(FILTRO_CONVENIO, 0);
		
		if (convenio == null) {
			Funcoes.mensagem(this, "O convênio deve ser informado.", Funcoes.MENSAGEM_AVISO);
			
			this.habilitaBotaoImprimir(true);
			
			return;
		} else if (convenio.length > 1) {
			Funcoes.mensagem(this, "Somente um convênio pode ser selecionado.", Funcoes.MENSAGEM_AVISO);
			
			this.habilitaBotaoImprimir(true);
			
			return;
		}
		
		// The wait cursor is set back in the finally block on every path.
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		Statement st = Conexao.getStatement();
		
		try {
			StringBuilder buf = new StringBuilder();
			
			// Montagem dos campos
			buf.append(" select a.exa_codigo as codigoExame ");
			buf.append("       ,exa.exa_descricao as descricaoExame ");
			buf.append("       ,mco.mco_codigo as codigoMaterial ");
			buf.append("       ,mco.mco_descricao as descricaoMaterial ");
			buf.append("       ,mco.mco_abreviatura as abreviaturaMaterial ");
			buf.append("       ,con.con_codigo as codigoConvenio ");
			buf.append("       ,con.con_fantasia as fantasiaConvenio ");
			buf.append("       ,con.con_razao as razaoSocialConvenio ");
			buf.append("\t\t\t ,emc.emc_custosimples as valorCustoSimplesExameAtual ");
			// a.exr_custosimples is also in the GROUP BY. The same exam, material and convênio
			// therefore yields one row per distinct historic cost, and this sum adds up only the
			// rows that share that cost.
			buf.append("\t\t\t ,SUM(a.exr_custosimples) as valorCustoSimplesExameHistorico ");
			buf.append("       ,COUNT(a.exa_codigo) as quantidadeExames ");
			// The four SUM columns differ in only two boolean arguments: the one after
			// a.mco_codigo's two leading flags, and the one after the second
			// a.exr_vlrbalcaoconvenio. Their values are false/false for valorExame, true/false for
			// valorTotalExame, false/true for valorExameDiferenciado and true/true for
			// valorTotalExameDiferenciado. Decimal places, the rounding enum's ordinal and the
			// methodology flag are written into the SQL as literals, so reordering that enum
			// changes what the function receives.
			buf.append("       ,SUM(calculaprecototalexamerequisicao(req.fil_codigo, req.con_codigo, req.req_codigo, a.exa_codigo, a.mco_codigo, true, false, false, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, false, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ")
							.append(ParametrosGerais.getCasasPrecoExame())
							.append(", ")
							.append(ParametrosGerais.getArredondamentoPrecoExame().ordinal())
							.append(", ")
							.append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false")
							.append(", a.met_codigo")
					.append(")) as valorExame ");
			buf.append("       ,SUM(calculaprecototalexamerequisicao(req.fil_codigo, req.con_codigo, req.req_codigo, a.exa_codigo, a.mco_codigo, true, false, true, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, false, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ")
							.append(ParametrosGerais.getCasasPrecoExame())
							.append(", ")
							.append(ParametrosGerais.getArredondamentoPrecoExame().ordinal())
							.append(", ")
							.append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false")
							.append(", a.met_codigo")
					.append(")) as valorTotalExame ");
			buf.append("       ,SUM(calculaprecototalexamerequisicao(req.fil_codigo, req.con_codigo, req.req_codigo, a.exa_codigo, a.mco_codigo, true, false, false, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, true, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ")
							.append(ParametrosGerais.getCasasPrecoExame())
							.append(", ")
							.append(ParametrosGerais.getArredondamentoPrecoExame().ordinal())
							.append(", ")
							.append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false")
							.append(", a.met_codigo")
					.append(")) as valorExameDiferenciado ");
			buf.append("       ,SUM(calculaprecototalexamerequisicao(req.fil_codigo, req.con_codigo, req.req_codigo, a.exa_codigo, a.mco_codigo, true, false, true, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, true, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ")
							.append(ParametrosGerais.getCasasPrecoExame())
							.append(", ")
							.append(ParametrosGerais.getArredondamentoPrecoExame().ordinal())
							.append(", ")
							.append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false")
							.append(", a.met_codigo")
					.append(")) as valorTotalExameDiferenciado ");
			buf.append("       ,SUM(a.exr_vlrmaterial) as valorMaterial ");
			// The filial, city and neighbourhood columns come through left joins, so a missing
			// city or neighbourhood gives nulls instead of dropping the row. Each of these columns
			// is repeated in the GROUP BY.
			buf.append("       ,").append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
			// Fim da montagem dos campos
			// Montagem das tabelas
			buf.append("   from examerequisicao a ");
			// These are inner joins, so an exam row with no matching requisition, exam, convênio,
			// material or examematcoleta row is left out of every total.
			buf.append("   join requisicao      req on a.fil_codigo = req.fil_codigo and a.req_codigo = req.req_codigo ");
			buf.append("   join exames          exa on a.fil_codigo = exa.fil_codigo and a.exa_codigo = exa.exa_codigo ");
			buf.append("   join convenios       con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
			buf.append("   join materialcoleta  mco on a.fil_codigo = mco.fil_codigo and a.mco_codigo = mco.mco_codigo ");
			buf.append("   join examematcoleta  emc on a.fil_codigo = emc.fil_codigo and a.exa_codigo = emc.exa_codigo and a.mco_codigo = emc.mco_codigo ");
			buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			// Fim da montagem das tabelas
			// Montagem do WHERE
			final StringBuilder bufWhere = new StringBuilder();
			// With no filial chosen, the default filial is used, so filiais is never null from
			// here on. The codes are written into the IN list without quotes.
			String[] filiais = this.getSelecionadosFiltro(FILTRO_FILIAL, 0);
			if(filiais == null){
				filiais = new String[]{ Variaveis.filialPadrao };
			}
			bufWhere.append(" where a.fil_codigo in (");
			for (int i = 0; i < filiais.length; i++) {
				bufWhere.append(filiais[i]);

				if (i < (filiais.length - 1)) {
					bufWhere.append(", ");
				}
			}
			bufWhere.append(") ");
			
			// The earlier check guarantees exactly one code here, so this IN list has a single
			// element.
			if (convenio != null) {
				bufWhere.append(" and con.con_codigo in (");
				
				for (int i = 0; i < convenio.length; i++) {
					bufWhere.append(convenio[i]);
					
					if (i < (convenio.length - 1)) {
						bufWhere.append(", ");
					}
				}
				
				bufWhere.append(")");
			}
			
			// Both bounds are inclusive and compared as yyyy-MM-dd strings. For example, 01/03 to
			// 31/03 keeps requisitions dated on both end days.
			if (Funcoes.verificaData(this.getFiltroData(FILTRO_DATA_INICIAL))) {
				bufWhere.append(" and req.req_data >= '").append(Funcoes.formataData("yyyy-MM-dd", this.getFiltroData(FILTRO_DATA_INICIAL))).append("' ");
			}
			
			if (Funcoes.verificaData(this.getFiltroData(FILTRO_DATA_FINAL))) {
				bufWhere.append(" and req.req_data <= '").append(Funcoes.formataData("yyyy-MM-dd", this.getFiltroData(FILTRO_DATA_FINAL))).append("' ");
			}
			
			// Requisitions and exam rows flagged as excluded are left out of the sums and the
			// count.
			bufWhere.append(" and req.req_excluida = false ");
			bufWhere.append(" and a.exr_excluido = false ");
			buf.append(bufWhere.toString());
			// Fim da montagem do WHERE
			// Montagem do GROUP BY
			buf.append(" group by a.exa_codigo ");
			buf.append("         ,exa.exa_descricao ");
			buf.append("         ,mco.mco_codigo ");
			buf.append("         ,mco.mco_descricao ");
			buf.append("         ,mco.mco_abreviatura ");
			buf.append("         ,con.con_codigo ");
			buf.append("         ,con.con_fantasia ");
			buf.append("         ,con.con_razao ");
			buf.append("\t\t\t   ,a.exr_custosimples ");
			buf.append("\t\t\t   ,emc.emc_custosimples ");
			buf.append("         ,").append("filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, filial.fil_complemento, filial.fil_cep, filial.fil_fone, filial.fil_fax, filial.fil_razaosocial, filial.fil_cnes, cidadefilial.cid_codigo, cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, bairrofilial.bai_descricao ");
			// Fim da montagem do GROUP BY
			// Montagem do ORDER BY
			buf.append(" order by a.exa_codigo ");
			buf.append("         ,exa.exa_descricao ");
			buf.append("         ,mco.mco_codigo ");
			buf.append("         ,mco.mco_descricao ");
			buf.append("         ,mco.mco_abreviatura ");
			buf.append("         ,con.con_codigo ");
			buf.append("         ,con.con_fantasia ");
			buf.append("         ,con.con_razao ");
			// Fim da montagem do ORDER BY
			
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			
			// An empty result shows a message and re-enables printing, and no layout lookup is
			// made.
			if (rs.next()) {
				ModeloGridTable modelo = new ModeloGridTable(this.campos);
				
				do {
					// Each row is sized to campos. A field is filled only when possuiColuna
					// reports a positive value for that name, so fields missing from the result
					// stay null.
					Object[] o = new Object[this.campos.length];
					
					for (int i = 0; i < this.campos.length; i++) {
						if(RelatorioUtil.possuiColuna(rs, this.campos[i])>0){
							o[i] = rs.getObject(this.campos[i]);
						}
					}
					
					modelo.addLine(o);
				} while (rs.next());
				
				// The buffer and statement are reused for the layout lookup, keyed by the access
				// code.
				buf.delete(0, buf.length());
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				buf.append(getModuloAcesso());
				
				rs = Conexao.executeQuery(st, buf.toString());
				
				if (rs.next()) {
					// The printer comes from a local parameter. The report opens as a preview at
					// half zoom inside panelCentro, not as a direct print.
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(this.panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5F);
					// On the success path this close action is the only place where printing is
					// re-enabled. Removing it would leave the button disabled after a preview.
					gerador.setAcaoFechar(new Runnable() {
						@Override
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();

							habilitaBotaoImprimir(true);
						}
					});

					// The dates are passed as the raw filter text, not as the yyyy-MM-dd form used
					// in the query.
					Map<String, Object> parametros = new HashMap<String, Object>();
					parametros.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
					parametros.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
					
					buf.delete(0, buf.length());
					// This produces the same list used in the IN clause, including the default
					// filial when none was chosen, joined with ", ".
					if(filiais != null){
						for (int i = 0; i < filiais.length; i++) {
							buf.append(filiais[i]);
							if (i < (filiais.length - 1)) {
								buf.append(", ");
							}
						}
					}
					parametros.put(FILTRO_FILIAL, buf.toString());
					
					buf.delete(0, buf.length());
					if (convenio != null) {
						for (int i = 0; i < convenio.length; i++) {
							buf.append(convenio[i]);
							if (i < (convenio.length - 1)) {
								buf.append(", ");
							}
						}
					}
					// With one convênio selected, this holds just that code.
					parametros.put(FILTRO_CONVENIO, buf.toString());

					gerador.executar(rs.getString("rel_xml"), modelo, parametros);
					
					this.panelCentro.revalidate();
				} else {
					// A missing layout still needs the button re-enabled, because no preview and
					// so no close action will run.
					Funcoes.mensagem(this, "Layout do relatório não encontrado.", Funcoes.MENSAGEM_AVISO);
					
					this.habilitaBotaoImprimir(true);
				}
			} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				
				this.habilitaBotaoImprimir(true);
			}
			
			// Closes the result set from the layout lookup. The statement itself is closed in
			// finally, even when an exception skips this line.
			rs.close();
		} catch (Exception ex) {
			// Any failure, SQL or layout, is printed, shown through ErrorLogger, and then printing
			// is re-enabled so the user can try again.
			ex.printStackTrace();

			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			
			this.habilitaBotaoImprimir(true);
		} finally {
			Conexao.fecharStatement(st);
			
			this.setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Static so the access code can be read without creating the screen. The constructor and the
	 * layout lookup both depend on it.
	 */
	public static long getModuloAcesso() {
		return ACESSO_ACESSAR;
	}

	public static long getModuloConfigurar() {
		return ACESSO_CONFIGURAR;
	}
}
