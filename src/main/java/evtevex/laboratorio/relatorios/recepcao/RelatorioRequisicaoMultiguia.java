/*
 * Builds and previews a report listing, for each requisition in a date range, the linked multiguia
 * requisitions and how many there are. The constructor registers the filters and the report's
 * configuration and access codes. When Print is pressed, imprimirPressionado checks both dates and
 * builds one grouped SQL query from the filters. It copies each result row into a ModeloGridTable
 * in the order of campos. It then loads the layout XML stored under the access code and passes
 * rows and filter values to Gerador, which shows a preview inside panelCentro.
 */
package evtevex.laboratorio.relatorios.recepcao;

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

import javax.swing.JOptionPane;

/**
 * Relatório de quantidade de multiguias por requisição
 */
@SuppressWarnings("serial")
public class RelatorioRequisicaoMultiguia extends FrmRelPadrao implements ImprimirRelatorioListener {

	/**
	 * These keys register the filters, read them back in imprimirPressionado, and name the filter
	 * values in the parameter map given to the report generator.
	 */
	private static final String FILTRO_FILIAL = "filtroFilial";
	private static final String FILTRO_COLETA = "filtroColeta";
	private static final String FILTRO_DESTINO = "filtroDestino";
	private static final String FILTRO_CONVENIO = "filtroConvenio";
	private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private static final String FILTRO_DATA_FINAL = "filtroDataFinal";

	/**
	 * Row arrays are filled in this order with getObject by column label, so every name here must
	 * match an alias in the select list. A name with no matching alias makes JDBC throw, and the
	 * catch then reports the failure.
	 */
	private String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
			new String[] { "codigoRequisicao", 
					"codigoColeta",
					"codigoDestino",
					"codigoConvenio",
					"codigoPaciente",
					"dataRequisicao",
					"crmMedico",
					"dataFatura",
					"totalPago",
					"valorDesconto",
					"valorTotalTaxa",
					"nomePaciente",
					"nomeSocialPaciente",
					"razaoConvenio",
					"descricaoDestino",
					"descricaoColeta",
					"examesRequisicaoPrincipal",
					"codigoMultiguia",
					"quantidadeMultiguia",
					"nomeSocialPaciente",
					"generoPaciente"});

	/**
	 * Método construtor da classe
	 */
	public RelatorioRequisicaoMultiguia() {
		super();
		setName("RelatorioRequisicaoMultiguia");

		montaBarraDescricao("Relatório de requisições multiguias",
				"Relatório de quantidade de multiguias por requisição",
				"relatorios/rel_requisicao_multiguia.jpg");

		adicionaRelatorioListener(this);

		// The branch filter lists every branch. The three filters below only offer rows whose
		// fil_codigo equals Variaveis.filialPadrao as read when the form is built.
		adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[] { "fil_codigo", "fil_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });

		adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] { "col_codigo", "col_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });

		adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] { "des_codigo", "des_descricao" }, new String[] { "Código", "Destino" }, new int[] { 70, 0 });

		adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] { "con_codigo", "con_fantasia" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });

		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");

		// The access code is also the rel_codigo used to fetch the layout XML when printing.
		setModuloConfigurar(getModuloConfigurar());
		setModuloAcesso(getModuloAcesso());

		// Gives the configurator the same labels the query fills, so configured layouts can refer
		// to them.
		setCamposConfigurador(campos);

	}

	@Override
	public void imprimirPressionado() {
		// The wait cursor and the disabled Print button are restored on every exit path: by hand
		// on the early returns and in the finally block otherwise.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		Statement statement = Conexao.getStatement();
		ModeloGridTable modeloImpressao = new ModeloGridTable(campos);

		//Verificar se a data inicial foi informada
		if (Funcoes.textoVazio(getFiltroData("filtroDataInicial"))) {
			Funcoes.mensagem(this, "Informe a data inicial.", JOptionPane.WARNING_MESSAGE);

			setCursor(Cursor.getDefaultCursor());
			habilitaBotaoImprimir(true);
			
			requisitaFocoComponente(FILTRO_DATA_INICIAL);

			// This return happens before the try, so the finally block does not run; cursor and
			// button were already reset just above.
			return;
		}
		//Verificar se a data final foi informada
		else if (Funcoes.textoVazio(getFiltroData("filtroDataFinal"))) {
			Funcoes.mensagem(this, "Informe a data final.", JOptionPane.WARNING_MESSAGE);

			setCursor(Cursor.getDefaultCursor());
			habilitaBotaoImprimir(true);
			
			requisitaFocoComponente(FILTRO_DATA_FINAL);

			return;
		}

		try {
			StringBuilder sql = new StringBuilder();
			sql.append(" select a.req_codigo as codigoRequisicao 			 ");
			sql.append(" 			, col.col_codigo as codigoColeta           ");
			sql.append(" 			, des.des_codigo as codigoDestino          ");
			sql.append(" 			, con.con_codigo as codigoConvenio         ");
			sql.append(" 			, pac.pac_codigo as codigoPaciente         ");
			sql.append(" 			, pac.pac_nomesocial as nomeSocialPaciente ");
			sql.append(" 			, a.req_data as dataRequisicao           	 ");
			sql.append(" 			, a.med_crm as crmMedico                   ");
			sql.append(" 			, a.req_dtfatura as dataFatura           	 ");
			sql.append(" 			, a.req_totpago as totalPago             	 ");
			sql.append(" 			, a.req_desconto as valorDesconto        	 ");
			sql.append(" 			, a.req_totaltaxa as valorTotalTaxa        ");
			sql.append(" 			, pac.pac_nome as nomePaciente             ");
			sql.append(" 			, pac.pac_nomesocial as nomeSocialPaciente ");
			sql.append(" 			, con.con_razao as razaoConvenio           ");
			sql.append(" 			, des.des_descricao as descricaoDestino    ");
			sql.append(" 			, col.col_descricao descricaoColeta        ");
			// Values are aggregated per grouped requisition. For example, requisition 100 with
			// exams A and B, linked to requisitions 205 and 207, yields examesRequisicaoPrincipal
			// "A,B", codigoMultiguia "205, 207" and quantidadeMultiguia 2; distinct stops the exam
			// join from multiplying the linked codes.
			sql.append(" 			, array_to_string(array_agg(distinct(exr.exa_codigo)), ',') as examesRequisicaoPrincipal            ");
			sql.append(" 			, array_to_string(array_agg(distinct(reqreq.req_kodigo)), ', ') as codigoMultiguia                  ");
			sql.append("		  , count(distinct(reqreq.req_kodigo)) as quantidadeMultiguia ");
			sql.append("      , idg.ige_descricao as generoPaciente ").append(
					", ").append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial").append(" ");
			sql.append(" from requisicao a                                                                                           ");
			// Because these are inner joins, a requisition with no row in requisicaorequisicao, or
			// whose linked requisitions are all excluded, does not appear in the report.
			sql.append("      inner join requisicaorequisicao reqreq  on reqreq.fil_codigo = a.fil_codigo and a.req_codigo = reqreq.req_codigo ");
			sql.append("      inner join requisicao req2 on req2.fil_codigo = reqreq.fil_codigo and req2.req_codigo = reqreq.req_kodigo ");
			sql.append("      inner join examerequisicao exr on a.fil_codigo = exr.fil_codigo and exr.req_codigo = a.req_codigo    ");
			sql.append(" 			inner join paciente pac on exr.fil_codigo = pac.fil_codigo and a.pac_codigo = pac.pac_codigo           ");
			sql.append(" 			inner join convenios con on pac.fil_codigo = con.fil_codigo and a.con_codigo = con.con_codigo          ");
			sql.append(" 			inner join destino des on con.fil_codigo = des.fil_codigo and a.des_codigo = des.des_codigo            ");
			sql.append(" 			inner join coletas col on des.fil_codigo = col.fil_codigo and a.col_codigo = col.col_codigo            ");
			// A patient with a null gender is matched to identity code 0, so the patient still
			// appears as long as code 0 exists in identidadegenero.
			sql.append("			inner join identidadegenero idg on coalesce(pac.pac_genero, 0) = idg.ige_codigo ");
			// Left joins keep the row even when the branch, its city or its district is missing;
			// those columns then come back null.
			sql.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo").append(" ");
			// If no branch is selected, the method returns null and the default branch is used.
			// The same value is later passed to the report as filtroFilial.
			String filiais = getSelecionadosFiltroValores(FILTRO_FILIAL, 0, false, false);
			if (filiais == null) {
				filiais = Variaveis.filialPadrao;
			}
			sql.append(" where a.fil_codigo in ( ").append(	filiais).append(" ) ");
			// BETWEEN includes both ends. Initial 01/03 and final 31/03 become '…-03-01' and
			// '…-03-31', so requisitions dated on either day are included.
			sql.append(" 	 and a.req_data between '").append(	Funcoes.formataData("yyyy-MM-dd",getFiltroData(
							FILTRO_DATA_INICIAL)));
			
			sql.append("'  and '").append(	Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL))).append("' ");
			// Excluded requisitions still count when they came from scheduling; the linked
			// requisition must not be excluded in any case.
			sql.append("   and (a.req_excluida is false or (a.req_excluida and a.req_origemagendamento))  ");
			sql.append("   and req2.req_excluida is false ");
			
			// These calls add IN conditions for the selected codes to the same builder. They must
			// run after the where clause and before group by.
			getSelecionadosFiltroValoresConcat(FILTRO_COLETA, 0, sql, "and col.col_codigo in", false, true);
			getSelecionadosFiltroValoresConcat(FILTRO_DESTINO, 0, sql, "and des.des_codigo in", false, true);
			getSelecionadosFiltroValoresConcat(FILTRO_CONVENIO, 0, sql, "and con.con_codigo in", false, false);
			// Every non-aggregated column in the select list has to appear here, including the
			// branch, city and district columns. Adding a selected column means adding it here
			// too.
			sql.append(" group by a.req_codigo   ");
			sql.append(" 	, col.col_codigo       ");
			sql.append(" 	, des.des_codigo       ");
			sql.append(" 	, con.con_codigo       ");
			sql.append(" 	, pac.pac_codigo       ");
			sql.append(" 	, a.req_data           ");
			sql.append(" 	, a.med_crm            ");
			sql.append(" 	, a.req_dtfatura       ");
			sql.append(" 	, a.req_totpago        ");
			sql.append(" 	, a.req_desconto       ");
			sql.append(" 	, a.req_totaltaxa      ");
			sql.append(" 	, a.fil_codigo         ");
			sql.append(" 	, pac.pac_nome         ");
			sql.append(" 	, pac.pac_nomesocial   ");
			sql.append(" 	, con.con_razao        ");
			sql.append(" 	, des.des_descricao    ");
			sql.append(" 	, col.col_descricao    ");
			sql.append("  , pac.pac_nomesocial    ");
			sql.append("  , idg.ige_descricao    ");
			sql.append(", ").append("filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, filial.fil_complemento, filial.fil_cep, filial.fil_fone, filial.fil_fax, filial.fil_razaosocial, filial.fil_cnes, cidadefilial.cid_codigo, cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, bairrofilial.bai_descricao").append(" ");
			sql.append(" order by a.fil_codigo, a.req_codigo  ");

			ResultSet rsDados = Conexao.executeQuery(statement, sql.toString());

			// Each row becomes an Object[] the length of campos, filled column by column in that
			// order.
			if (rsDados.next()) {
				do {
					Object[] o = new Object[campos.length];

					for (int i = 0; i < campos.length; i++) {
						o[i] = rsDados.getObject(campos[i]);
					}

					modeloImpressao.addLine(o);
				} while (rsDados.next());
			}

			// With no rows, the layout is not loaded; the user gets a warning instead.
			if (modeloImpressao.getRowCount() > 0) {
				StringBuilder sqlRel = new StringBuilder();
				// The layout is looked up by the access code, so the row in relatoriosistema must
				// use the same code as getModuloAcesso.
				sqlRel.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso());

				ResultSet rsLayout = Conexao.executeQuery(statement, sqlRel.toString());

				if (rsLayout.next()) {
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));

					// These values give the report layout the selected filters; entries with no
					// selection hold whatever the getter returns for an empty selection.
					Map<String, Object> var = new HashMap<>();
					var.put(FILTRO_COLETA, getSelecionadosFiltroValores(FILTRO_COLETA, 0,
									false, false));
					var.put(FILTRO_CONVENIO, getSelecionadosFiltroValores(
									FILTRO_CONVENIO,
									0, false, false));
					var.put(FILTRO_DATA_FINAL, getFiltroData(
									FILTRO_DATA_FINAL));
					var.put(FILTRO_DATA_INICIAL, getFiltroData(
									FILTRO_DATA_INICIAL));
					var.put(FILTRO_DESTINO, getSelecionadosFiltroValores(
									FILTRO_DESTINO, 0, false, false));
					var.put(FILTRO_FILIAL, filiais);

					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.50f);
					// When the preview is closed, its content is removed from panelCentro and
					// Print is enabled again.
					gerador.setAcaoFechar(new Runnable() {
						@Override
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});
					gerador.executar(rsLayout.getString("rel_xml"), modeloImpressao, var);
					// Revalidating makes the panel lay out the preview component that the
					// generator added.
					panelCentro.revalidate();
				} else {
					Funcoes.mensagem(getTopLevelAncestor(), "Relatório não possui layout.", JOptionPane.WARNING_MESSAGE);
					setCursor(Cursor.getDefaultCursor());
					habilitaBotaoImprimir(true);
				}
			} else {
				Funcoes.mensagem(getTopLevelAncestor(), "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
				setCursor(Cursor.getDefaultCursor());
				habilitaBotaoImprimir(true);
			}
		} catch (Exception e) {
			// Any failure during query, reading or generation lands here; the finally block still
			// closes the statement and restores the UI.
			ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível gerar o relatório", e.getStackTrace());
		} finally {
			// Closing the statement here also releases both result sets, which are created from
			// it.
			Conexao.fecharStatement(statement);
			setCursor(Cursor.getDefaultCursor());
			habilitaBotaoImprimir(true);
		}
	}

	/**
	 * The code is parsed as a decimal long, so the leading zero has no effect on the value.
	 */
	public static long getModuloAcesso() {
		return Long.valueOf("0823700100");
	}

	/**
	 * Code the form uses for report configuration, set in the constructor through
	 * setModuloConfigurar.
	 */
	public static long getModuloConfigurar() {
		return Long.valueOf("0823700101");
	}
}
