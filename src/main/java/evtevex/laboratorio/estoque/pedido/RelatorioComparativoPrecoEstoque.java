/*
 * Builds and previews a price comparison of purchased materials per supplier for the default
 * branch. The constructor registers the supplier, material, date-range and inactive-material
 * filters and the report field list. imprimirPressionado turns the filter values into a SQL query
 * over entry invoices. It folds consecutive rows of the same supplier and material into report
 * lines holding up to three invoices each, plus the standard deviation of their unit prices. It
 * then loads the layout stored under the access module code and passes it the table and filter
 * values.
 */
package evtevex.laboratorio.estoque.pedido;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelatorioComparativoPrecoEstoque extends FrmRelPadrao {

	/**
	 * Each filter key also serves as a key of the parameter map handed to the report generator, so
	 * renaming one changes what the layout receives.
	 */
	private final String FILTRO_FORNECEDOR = "filtroFornecedor";
	private final String FILTRO_MATERIAL = "filtroMaterial";
	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final String FILTRO_DATA_FINAL = "filtroDataFinal";
	private final String FILTRO_APENAS_INATIVO = "filtroApenasInativo";

	/**
	 * Unnumbered names are read from the result set by the same SQL alias, so each must match an
	 * alias in imprimirPressionado. The numbered value, quantity and date names have no alias and
	 * are filled only by the grouping loop.
	 */
	private final String[] camposMaterial = {
			"dataEmissaoNotaFiscal",
			"serieNotaFiscal",
			"codigoMaterial",
			"descricaoMaterial",
			"materialInativo",
			"codigoFornecedor",
			"fantasiaFornecedor",
			"razaoSocialFornecedor",
			"valorUnitarioMaterialNotaFiscal1",
			"quantidadeMaterialNotaFiscal1",
			"valorUnitarioMaterialNotaFiscal2",
			"quantidadeMaterialNotaFiscal2",
			"valorUnitarioMaterialNotaFiscal3",
			"quantidadeMaterialNotaFiscal3",
			"dataEmissaoNotaFiscal1",
			"dataEmissaoNotaFiscal2",
			"dataEmissaoNotaFiscal3",
			"foneFornecedor",
			"enderecoFornecedor",
			"faxFornecedor",
			"cnpjCpfFornecedor",
			"ieRgFornecedor",
			"complementoFornecedor",
			"desvioPadrao",
			"codigoNotaFiscal",
			"cepFornecedor",
			"dataCancelamentoNotaFiscal",
			"numeroEnderecoFornecedor",
			"tipoLogradouroFornecedor"
	};

	/**
	 * Branch fields come first, then material fields; this array names the table columns, the
	 * configurator fields and the values copied per row.
	 */
	private final String[] camposRelatorio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, camposMaterial);

	public RelatorioComparativoPrecoEstoque() {
		montaBarraDescricao(
				"Relatório comparativo de preços",
				"Listagem dos materiais no período por fornecedor comparadas por valor",
				"relatorios/rel_estoque_pedido_comparativo_preco.jpg"
		);

		// Column 0 of this lookup is ent_codigo, which is what
		// getSelecionadosFiltro(FILTRO_FORNECEDOR, 0) later reads. Only active supplier-type
		// entities of the default branch are offered.
		adicionaItemFiltro(
				FILTRO_FORNECEDOR,
				"Fornecedor",
				"entidade",
				"fil_codigo = "+Variaveis.filialPadrao+" AND ent_tipo = '"+"F"+"'  AND ent_inativo = false",
				1,
				new String[]{"ent_codigo", "ent_fantasia", "ent_razaosocial"},
				new String[]{"Código", "Fantasia", "Razão Social"},
				new int[]{70, 0, 0}
		);

		adicionaItemFiltro(
				FILTRO_MATERIAL,
				"Material",
				"material",
				"fil_codigo = "+Variaveis.filialPadrao,
				1,
				new String[]{"mat_codigo", "mat_descricao"},
				new String[]{"Código", "Descrição"},
				new int[]{70,0}
		);

		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");

		// Unchecked by default, and the query treats unchecked as "only active materials", not
		// "all materials".
		adicionaFiltroCheck(FILTRO_APENAS_INATIVO, "Apenas material inativo", false);

		adicionaRelatorioListener(this);
		setModuloConfigurar(getModuloConfigurar());
		setModuloAcesso(getModuloAcesso());
		setCamposConfigurador(camposRelatorio);

	}

	@Override
	public void imprimirPressionado() {
		// The cursor is reset after the try block, which every path reaches because the catch does
		// not rethrow.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		StringBuilder buf = new StringBuilder();

		buf.append(" SELECT a.ser_codigo 						AS serieNotaFiscal ");
		buf.append("     ,mat.mat_codigo						AS codigoMaterial ");
		buf.append("     ,mat.mat_descricao 				AS descricaoMaterial ");
		buf.append("		 ,mat.mat_inativo 					as materialInativo ");
		buf.append("		 ,nfm.nfm_quantidade        AS quantidadeMaterialNotaFiscal ");
		buf.append("		 ,nfm.nfm_valorunitario     AS valorUnitarioMaterialNotaFiscal ");
		buf.append("     ,a.ent_codigo 							AS codigoFornecedor ");
		buf.append("     ,ent.ent_fantasia 					AS fantasiaFornecedor ");
		buf.append("     ,ent.ent_razaosocial 			AS razaoSocialFornecedor ");
		buf.append("     ,ent.ent_fone 							AS foneFornecedor ");
		buf.append("     ,ent.ent_endereco 					AS enderecoFornecedor ");
		buf.append("     ,ent.ent_numeroendereco		AS numeroEnderecoFornecedor ");
		buf.append("     ,ent.ent_tipologradouroendereco AS tipoLogradouroFornecedor ");
		buf.append("     ,ent.ent_fax 							AS faxFornecedor ");
		buf.append("     ,ent.ent_cpfcnpj 					AS cnpjCpfFornecedor ");
		buf.append("     ,ent.ent_rgie 							AS ieRgFornecedor ");
		buf.append("     ,ent.ent_complemento 			AS complementoFornecedor ");
		buf.append("     ,ent.ent_cep 							AS cepFornecedor ");
		buf.append("		 ,a.nfi_codigo              AS codigoNotaFiscal");
		buf.append("		 ,a.nfi_dataemissao					AS dataEmissaoNotaFiscal");
		buf.append("     ,a.nfi_datahoracancelada 	AS dataCancelamentoNotaFiscal ");
		buf.append("		 ,0.0 	AS valorTotalMaterial ");
		buf.append("		 ,0 		AS desvioPadrao ");
		// Branch columns are aliased to the names expected in Constantes.CAMPOS_FILIAL and must
		// all appear in the GROUP BY below.
		buf.append(", "+"filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
		buf.append("  FROM notafiscal a ");
		buf.append("  LEFT JOIN usuario usrrecpag 		 	ON a.usr_codigo = usrrecpag.usr_codigo ");
		buf.append("  LEFT JOIN entidade ent 					 	ON a.fil_codigo = ent.fil_codigo 		AND a.ent_codigo = ent.ent_codigo ");
		buf.append("  LEFT JOIN notafiscalmaterial nfm 	ON nfm.fil_codigo = a.fil_codigo 		AND nfm.nfi_codigo = a.nfi_codigo ");
		buf.append("  LEFT JOIN material mat 						ON mat.fil_codigo = nfm.fil_codigo 	AND mat.mat_codigo = nfm.mat_codigo ");
		buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
		buf.append("WHERE a.fil_codigo = "+Variaveis.filialPadrao);

		// A null array means nothing was selected, so no restriction is added. Otherwise the codes
		// are joined raw, e.g. {"3","7"} becomes " and ent.ent_codigo in (3,7) ".
		String[] fornecedor = this.getSelecionadosFiltro(FILTRO_FORNECEDOR, 0);
		if (fornecedor != null) {
			buf.append(" and ent.ent_codigo in (");

			for (int i = 0; i < fornecedor.length; i++) {
				buf.append(fornecedor[i]);

				if (i < fornecedor.length - 1) {
					buf.append(",");
				}
			}

			buf.append(") ");
		}

		String[] material = this.getSelecionadosFiltro(FILTRO_MATERIAL, 0);
		if (material != null) {
			buf.append(" and mat.mat_codigo in (");

			for (int i = 0; i < material.length; i++) {
				buf.append(material[i]);

				if (i < material.length - 1) {
					buf.append(",");
				}
			}

			buf.append(") ");
		}

		// Both date bounds are inclusive, and the cast drops the time part, so a note issued late
		// on the final date still matches.
		if(Funcoes.verificaData(this.getFiltroData(FILTRO_DATA_INICIAL))) {
			buf.append(" AND cast(a.nfi_dataemissao as date) >= '"); 
			buf.append(Funcoes.formataData("yyyy/MM/dd", this.getFiltroData(FILTRO_DATA_INICIAL))); 
			buf.append("'"); 
		}

		if(Funcoes.verificaData(this.getFiltroData(FILTRO_DATA_FINAL))) {
			buf.append(" AND cast(a.nfi_dataemissao as date) <= '"); 
			buf.append(Funcoes.formataData("yyyy/MM/dd", this.getFiltroData(FILTRO_DATA_FINAL))); 
			buf.append("'"); 
		}

		// Only entry invoices that were never cancelled are compared.
		buf.append(" AND a.nfi_tipo = '"+"E"+"' ");
		buf.append(" AND (a.nfi_datahoracancelada is null or a.nfi_datahoracancelada = null) ");

		// The checkbox picks one side exclusively; inactive and active materials never appear
		// together.
		if (this.getFiltroCheck(FILTRO_APENAS_INATIVO)) {
			buf.append(" AND mat.mat_inativo = true ");
		} else {
			buf.append(" AND mat.mat_inativo = false ");
		}

		// Every selected non-aggregated expression is grouped, so identical invoice lines collapse
		// into one row.
		buf.append("GROUP BY ");
		buf.append("filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, filial.fil_complemento, filial.fil_cep, filial.fil_fone, filial.fil_fax, filial.fil_razaosocial, filial.fil_cnes, cidadefilial.cid_codigo, cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, bairrofilial.bai_descricao ");
		buf.append(",codigoMaterial ");
		buf.append(",codigoNotaFiscal ");
		buf.append(",serieNotaFiscal ");
		buf.append(",descricaoMaterial ");
		buf.append(",materialInativo ");
		buf.append(",codigoFornecedor ");
		buf.append(",enderecoFornecedor ");
		buf.append(",numeroEnderecoFornecedor ");
		buf.append(",tipoLogradouroFornecedor ");
		buf.append(",fantasiaFornecedor ");
		buf.append(",cnpjCpfFornecedor ");
		buf.append(",faxFornecedor ");
		buf.append(",foneFornecedor ");
		buf.append(",ieRgFornecedor ");
		buf.append(",razaoSocialFornecedor ");
		buf.append(",complementoFornecedor ");
		buf.append(",cepFornecedor ");
		buf.append(",dataCancelamentoNotaFiscal ");
		buf.append(",dataEmissaoNotaFiscal ");
		buf.append(",nfm.nfm_quantidade, nfm.nfm_valorunitario");
		// The folding loop depends on this order. Rows of one supplier and material must be
		// adjacent and ascending by date, so slots 1 to 3 receive the earliest invoices.
		buf.append(" ORDER BY codigoFornecedor, codigoMaterial, dataEmissaoNotaFiscal, codigoNotaFiscal ");

		Statement st = Conexao.getStatement();
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// Moving to the first row doubles as the empty check that chooses between printing and
			// the "no data" message.
			if (rs.next()) {
				ModeloGridTable modelo = new ModeloGridTable(camposRelatorio);
				// A marker of -1 means no group is open, so the next row read starts a new report
				// line.
				int ultimoMaterial = -1;
				int ultimoFornecedor = -1;
				// contadorMaterial is the slot (1 to 3) that the current invoice fills in the
				// line.
				int contadorMaterial = 1;
				// valores collects the unit prices of the current line only and is cleared
				// whenever a line closes.
				List<Double> valores = new ArrayList<Double>();

				do {
					if (ultimoMaterial == -1) {
						ultimoMaterial = rs.getInt("codigomaterial");
					}

					if (ultimoFornecedor == -1) {
						ultimoFornecedor = rs.getInt("codigofornecedor");
					}
					
					// Values are placed by findColumn rather than by loop index, so the array
					// follows the model's column order.
					Object[] o = new Object[camposRelatorio.length];
					for (int i = 0; i < camposRelatorio.length; i++) {
						if(camposRelatorio[i].equalsIgnoreCase("tipoLogradouroFornecedor")) {
							o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoLogradouroDescricao(rs.getString(camposRelatorio[i]));
						} else if (camposRelatorio[i].startsWith("valorUnitarioMaterialNotaFiscal") || 
									   camposRelatorio[i].startsWith("quantidadeMaterialNotaFiscal") || 
									   camposRelatorio[i].startsWith("dataEmissaoNotaFiscal")
									 ) {
							//Ignorando.
						} else {
							o[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);
						}
					}

					// Consumes rows until the group changes, three slots are used, or the data
					// ends. Example: supplier 5 with material 10 on dates d1 and d2, then material
					// 11. Slots 1 and 2 take d1 and d2. On reaching material 11 the line closes
					// with the deviation of both prices, and the cursor steps back one row.
					while (ultimoMaterial > -1) {
						
						Date data = rs.getDate("dataEmissaoNotaFiscal");
						BigDecimal quantidade = rs.getBigDecimal("quantidadeMaterialNotaFiscal");
						// getDouble yields 0 for a SQL NULL price, and that 0 enters the
						// deviation.
						Double valor = rs.getDouble("valorUnitarioMaterialNotaFiscal");
						
						int pos = modelo.findColumn("quantidadeMaterialNotaFiscal" + String.valueOf(contadorMaterial));
						// The null guard keeps a slot from being overwritten; each slot is written
						// at most once per line.
						if(o[pos] == null) {
							o[pos] = quantidade;
						}
						
						pos = modelo.findColumn("valorUnitarioMaterialNotaFiscal" + String.valueOf(contadorMaterial));
						if(o[pos] == null) {
							o[pos] = valor;
							valores.add(valor);
						}
						
						pos = modelo.findColumn("dataEmissaoNotaFiscal" + String.valueOf(contadorMaterial));
						if(o[pos] == null) {
							o[pos] = data;
						}
						
						contadorMaterial++;

						if (rs.next()) {
							// Staying in the loop requires the same material and supplier and a
							// free slot. A fourth invoice of the same pair therefore opens a
							// second line starting at slot 1.
							if (ultimoMaterial == rs.getInt("codigoMaterial") && ultimoFornecedor == rs.getInt("codigofornecedor") && contadorMaterial <= 3) {
								continue;
							}
						} else {
							// At the end of the data the line is completed here and the loop
							// exits. The outer rs.next() then returns false.
							o[modelo.findColumn("desvioPadrao")] = Funcoes.desvioPadrao(valores);
							break;
						}

						//Ao fim das notas do material, calcula o desvio padrão e volta ao registro anterior
						o[modelo.findColumn("desvioPadrao")] = Funcoes.desvioPadrao(valores);

						ultimoMaterial = -1;
						ultimoFornecedor = -1;

						contadorMaterial = 1;
						valores.clear();

						// Steps back so that the outer loop's rs.next() lands again on the row
						// that broke the group and opens the next line with it. This requires a
						// result set that can move backwards.
						rs.previous();
					}

					// Each line is added once, after its inner loop ends.
					modelo.addLine(o);
				} while (rs.next());

				// Running a new query on the same statement closes the first result set, which is
				// fully consumed at this point.
				buf.delete(0, buf.length());
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				// The layout is looked up by the numeric access module code, e.g. 800901000.
				buf.append(this.getModuloAcesso());

				rs = Conexao.executeQuery(st, buf.toString());
				if (rs.next()) {
					// The report opens as a preview at zoom 1 inside panelCentro, on the printer
					// configured under impressoraRelatorio. If no layout row exists, nothing is
					// generated.
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(this.panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(1);
					// Closing the preview empties the panel and re-enables the print button, so a
					// new report can be requested.
					gerador.setAcaoFechar(new Runnable() {
						@Override
						public void run() {
							RelatorioComparativoPrecoEstoque.this.panelCentro.removeAll();
							RelatorioComparativoPrecoEstoque.this.panelCentro.repaint();
							RelatorioComparativoPrecoEstoque.this.habilitaBotaoImprimir(true);
						}
					});

					Map<String, Object> var = new HashMap<String, Object>();
					var.put(FILTRO_DATA_INICIAL, this.getFiltroData(FILTRO_DATA_INICIAL));
					var.put(FILTRO_DATA_FINAL, this.getFiltroData(FILTRO_DATA_FINAL));
					// The checkbox is sent as the text "Sim" or "Não" rather than as a boolean.
					var.put(FILTRO_APENAS_INATIVO, this.getFiltroCheck(FILTRO_APENAS_INATIVO) ? "Sim" : "Não");

					buf.delete(0, buf.length());
					// Codes are joined with ", " for display. Without a selection the parameter is
					// an empty string, not null.
					if (fornecedor != null) {
						for (int i = 0; i < fornecedor.length; i++) {
							buf.append(fornecedor[i]);

							if (i < fornecedor.length - 1) {
								buf.append(", ");
							}
						}
					}
					var.put(FILTRO_FORNECEDOR, buf.toString());

					buf.delete(0, buf.length());
					if (material != null) {
						for (int i = 0; i < material.length; i++) {
							buf.append(material[i]);

							if (i < material.length - 1) {
								buf.append(", ");
							}
						}
					}
					var.put(FILTRO_MATERIAL, buf.toString());

					gerador.executar(rs.getString("rel_xml"), modelo, var);

					this.panelCentro.revalidate();
				}
			} else {
				// With no rows, the button is re-enabled at once because no preview will close
				// later.
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				this.habilitaBotaoImprimir(true);
			}
		} catch (Exception e) {
			// Any SQL or report failure is shown to the user and the button re-enabled, so another
			// attempt is possible.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			habilitaBotaoImprimir(true);
		} finally {
			// Closing the statement here runs whether the report succeeded, found no data or
			// failed.
			Conexao.fecharStatement(st);
		}

		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Parsing drops the leading zero, so the code used is 800901000. getModuloConfigurar differs
	 * from it only in the last digit.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0800901000");
	}

	public static long getModuloConfigurar() {
		return Long.parseLong("0800901001");
	}
}
