/*
 * Builds and previews a yearly report of material received through entry invoices, with one row
 * per material and branch and, for each month, the quantity, the average unit value and the
 * supplier codes. The constructor registers the filters; imprimirPressionado validates the year,
 * assembles one PostgreSQL query from those filters, copies each result row into a ModeloGridTable
 * in the order of camposRelatorio and hands that model, the layout XML stored in relatoriosistema
 * and the filter values to Gerador for an on-screen preview. The filter key constants serve both
 * as filter identifiers and as report parameter names.
 */
package evtevex.laboratorio.relatorios.estoque.pedido;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.SplashMensagem;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RelatorioEntradaMaterialAnualDetalhado extends FrmRelPadrao {
	/**
	 * Index of the selection column read from every filter; it is the first column each filter
	 * registers, the code column.
	 */
	private static final int COLUNA_FILTRO = 0;
	/**
	 * Value compared case-insensitively against nfi_tipo so that only entry invoices are counted.
	 */
	private static final String NOTA_ENTRADA = "E";
	/**
	 * Start offset used to empty the SQL buffer in the finally block of imprimirPressionado.
	 */
	private static final int POSICAO_INICIAL_CONTEUDO_SQL = 0;
	private static final String FILTRO_INATIVO = "filtroInativo";
	private final String FILTRO_FILIAL = "filtroFilial";
	private final String FILTRO_MATERIAL = "filtroMaterial";
	private static final String FILTRO_TIPO_MATERIAL = "filtroTipoMaterial";
	private final String FILTRO_FORNECEDOR = "filtroFornecedor";
	/**
	 * Key of the year filter; its text is read by anoInformado and is also the report parameter
	 * name for the year.
	 */
	private final String FILTRO_ANO = "filtroData";
	private final String FILTRO_POR_MOVIMENTO = "filtroPorMovimento";

	/**
	 * Column order of the material part of the grid; each name must match an alias in the SELECT,
	 * because rows are read with getObject by name, and the label lookup ignores case while
	 * PostgreSQL folds unquoted aliases to lower case. Every month contributes three columns:
	 * quantity, unit value and suppliers.
	 */
	private final String[] camposMaterial = new String[]{"codigoMaterial", "descricaoMaterial", "quantidadeJaneiro",
			"valorUnitarioJaneiro", "entidadeJaneiro", "quantidadeFevereiro", "valorUnitarioFevereiro",
			"entidadeFevereiro", "quantidadeMarco", "valorUnitarioMarco", "entidadeMarco", "quantidadeAbril",
			"valorUnitarioAbril", "entidadeAbril", "quantidadeMaio", "valorUnitarioMaio", "entidadeMaio",
			"quantidadeJunho", "valorUnitarioJunho", "entidadeJunho", "quantidadeJulho", "valorUnitarioJulho",
			"entidadeJulho", "quantidadeAgosto", "valorUnitarioAgosto", "entidadeAgosto", "quantidadeSetembro",
			"valorUnitarioSetembro", "entidadeSetembro", "quantidadeOutubro", "valorUnitarioOutubro", "entidadeOutubro",
			"quantidadeNovembro", "valorUnitarioNovembro", "entidadeNovembro", "quantidadeDezembro",
			"valorUnitarioDezembro", "entidadeDezembro"};

	/**
	 * Full grid layout with the branch columns first and then the material columns; the same array
	 * sizes each row, selects values from the result set and is given to the configurator.
	 */
	private final String[] camposRelatorio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, camposMaterial);


    public RelatorioEntradaMaterialAnualDetalhado() {
        super();
    	montaBarraDescricao("Relatório de entrada de material anual", "Relatório de entrada de material anual", "relatorios/rel_estoque_pedido_entrada_anual.jpg");

        // Branch filter over filiais_postocoleta with no extra condition; leaving it empty makes
        // the query fall back to Variaveis.filialPadrao.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1,
                new String[]{"fil_codigo", "fil_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});

		// Supplier choices are limited to the default branch, entities of type F and active
		// entities only.
		adicionaItemFiltro(FILTRO_FORNECEDOR, "Fornecedor", "entidade",
				"fil_codigo = " + Variaveis.filialPadrao +  " AND ent_tipo = '" + "F" + "' "
				 + " AND ent_inativo = false",
							   1, new String[]{"ent_codigo", "ent_fantasia", "ent_razaosocial"},
							   new String[]{"Código", "Fantasia", "Razão Social"},
							   new int[]{70, 0, 0});

		// Material and material type choices are both limited to the default branch.
		adicionaItemFiltro(FILTRO_MATERIAL, "Material", "material", "fil_codigo = " +  Variaveis.filialPadrao, 1,
				new String[]{"mat_codigo", "mat_descricao"},
				new String[]{"Código", "Descrição"},
				new int[]{70, 0});

        adicionaItemFiltro(FILTRO_TIPO_MATERIAL, "Tipo material", "tipomaterial", "fil_codigo = " +  Variaveis.filialPadrao, 1,
                new String[]{"tpm_codigo", "tpm_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});

        // Numeric year field; its text goes into the SQL literally and must pass validarCampo
        // before any query runs.
        adicionaFiltroNumero(FILTRO_ANO, "Ano:", 4);

        adicionaFiltroCheck(FILTRO_INATIVO, "Mostrar inativos", false);
        adicionaFiltroCheck(FILTRO_POR_MOVIMENTO, "Somente com movimento", false);

        adicionaRelatorioListener(this);

		// The static module codes are given to the base form, and the access code is later also
		// the key of the report layout.
		setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(camposRelatorio);
    }

    @Override
    public void imprimirPressionado() {
        // Stops here when the year is empty or below 1900; validarCampo has already warned the
        // user and re-enabled the print button.
        if (validarCampo()) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Statement statement = Conexao.getStatement();
            ModeloGridTable modelo = new ModeloGridTable(camposRelatorio);
			StringBuffer sql = new StringBuffer();

            ResultSet resultSetRelatorio = null;
            try {

				sql.append(" select Array_to_string(Array_agg(ent.ent_codigo) , null) as entidade, ");
				sql.append(" mat.mat_codigo as codigoMaterial, upper(mat.mat_descricao) as descricaoMaterial, ");

				// Quantity uses ELSE 0, so a month without entries sums to 0 instead of null.
				sql.append("  Sum(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 1 THEN nfm.nfm_quantidade ELSE 0 END) AS quantidadeJaneiro,            ");
				// Unit value is the sum of the month's unit prices divided by the number of month
				// rows that carry a supplier, giving an average; for example, January lines at
				// 10.00 and 14.00 give 24.00 / 2 = 12.00. A month with no rows sums only nulls, so
				// the value is null.
				sql.append("  Sum(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 1 THEN nfm.nfm_valorunitario ELSE null                               ");
				sql.append("  	 END) /  Count(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 1 THEN   (ent.ent_codigo)                           ");
				sql.append("     ELSE null END) AS valorUnitarioJaneiro,                                                                                   ");
				// array_agg collects a supplier code for rows of the month and null otherwise;
				// array_to_string skips the nulls and joins with '- ', the separator split on in
				// getListaCodigoFornecedor, so a month with no entries yields an empty string.
				sql.append("  array_to_string(array_agg((CASE WHEN Extract(month FROM a.nfi_dataemissao) = 1 THEN (ent.ent_codigo) ELSE null END)), '- ') as entidadeJaneiro,  ");
				sql.append("                                                                                                                               ");
				sql.append("  Sum(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 2 THEN nfm.nfm_quantidade ELSE 0 END) AS quantidadeFevereiro,          ");
				sql.append("  Sum(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 2 THEN nfm.nfm_valorunitario ELSE null                                ");
				sql.append("  	 END) /  Count(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 2 THEN   (ent.ent_codigo)                            ");
				sql.append("     ELSE null END) AS valorUnitarioFevereiro,                                                                                   ");
				sql.append(" array_to_string(array_agg((CASE WHEN Extract(month FROM a.nfi_dataemissao) = 2 THEN (ent.ent_codigo) ELSE null END)), '- ') as entidadeFevereiro, ");
				sql.append("                                                                                                                               ");
				sql.append("  Sum(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 3 THEN nfm.nfm_quantidade ELSE 0 END) AS quantidadeMarco,              ");
				sql.append("  Sum(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 3 THEN nfm.nfm_valorunitario ELSE null                                ");
				sql.append("  	 END) /  Count(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 3 THEN   (ent.ent_codigo)                            ");
				sql.append("     ELSE null END) AS valorUnitarioMarco,                                                                                   ");
				sql.append("  array_to_string(array_agg((CASE WHEN Extract(month FROM a.nfi_dataemissao) = 3 THEN (ent.ent_codigo) ELSE null END)), '- ') as entidadeMarco,  ");
				sql.append("                                                                                                                               ");
				sql.append("  Sum(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 4 THEN nfm.nfm_quantidade ELSE 0 END) AS quantidadeAbril,              ");
				sql.append("  Sum(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 4 THEN nfm.nfm_valorunitario ELSE null                                ");
				sql.append("  	 END) /  Count(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 4 THEN   (ent.ent_codigo)                           ");
				sql.append("     ELSE null END) AS valorUnitarioAbril,                                                                                   ");
				sql.append("  array_to_string(array_agg((CASE WHEN Extract(month FROM a.nfi_dataemissao) = 4 THEN (ent.ent_codigo) ELSE null END)), '- ') as entidadeAbril,  ");
				sql.append("                                                                                                                               ");
				sql.append("  Sum(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 5 THEN nfm.nfm_quantidade ELSE 0 END) AS quantidadeMaio,               ");
				sql.append("  Sum(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 5 THEN nfm.nfm_valorunitario ELSE null                                ");
				sql.append("  	 END) /  Count(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 5 THEN   (ent.ent_codigo)                            ");
				sql.append("     ELSE null END) AS valorUnitarioMaio,                                                                                   ");
				sql.append("  array_to_string(array_agg((CASE WHEN Extract(month FROM a.nfi_dataemissao) = 5 THEN (ent.ent_codigo) ELSE null END)), '- ') as entidadeMaio,  ");
				sql.append("                                                                                                                               ");
				sql.append("  Sum(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 6 THEN nfm.nfm_quantidade ELSE 0 END) AS quantidadeJunho,              ");
				sql.append("  Sum(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 6 THEN nfm.nfm_valorunitario ELSE null                                ");
				sql.append("  	 END) /  Count(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 6 THEN   (ent.ent_codigo)                          ");
				sql.append("     ELSE null END) AS valorUnitarioJunho,                                                                                   ");
				sql.append("  array_to_string(array_agg((CASE WHEN Extract(month FROM a.nfi_dataemissao) = 6 THEN (ent.ent_codigo) ELSE null END)), '- ') as entidadeJunho,  ");
				sql.append("                                                                                                                               ");
				sql.append("  Sum(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 7 THEN nfm.nfm_quantidade ELSE 0 END) AS quantidadeJulho,              ");
				sql.append("  Sum(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 7 THEN nfm.nfm_valorunitario ELSE null                                ");
				sql.append("  	 END) /  Count(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 7 THEN   (ent.ent_codigo)                          ");
				sql.append("     ELSE null END) AS valorUnitarioJulho,                                                                                   ");
				sql.append("  array_to_string(array_agg((CASE WHEN Extract(month FROM a.nfi_dataemissao) = 7 THEN (ent.ent_codigo) ELSE null END)), '- ') as entidadeJulho, ");
				sql.append("                                                                                                                               ");
				sql.append("  Sum(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 8 THEN nfm.nfm_quantidade ELSE 0 END) AS quantidadeAgosto,             ");
				sql.append("  Sum(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 8 THEN nfm.nfm_valorunitario ELSE null                                ");
				sql.append("  	 END) /  Count(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 8 THEN   (ent.ent_codigo)                           ");
				sql.append("     ELSE null END) AS valorUnitarioAgosto,                                                                                   ");
				sql.append(" array_to_string(array_agg((CASE WHEN Extract(month FROM a.nfi_dataemissao) = 8 THEN (ent.ent_codigo) ELSE null END)), '- ') as entidadeAgosto,  ");
				sql.append("                                                                                                                               ");
				sql.append("  Sum(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 9 THEN nfm.nfm_quantidade ELSE 0 END) AS quantidadeSetembro,           ");
				sql.append("  Sum(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 9 THEN nfm.nfm_valorunitario ELSE null                                ");
				sql.append("  	 END) /  Count(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 9 THEN   (ent.ent_codigo)                            ");
				sql.append("     ELSE null END) AS valorUnitarioSetembro,                                                                                   ");
				sql.append("  array_to_string(array_agg((CASE WHEN Extract(month FROM a.nfi_dataemissao) = 9 THEN (ent.ent_codigo) ELSE null END)), '- ') as entidadeSetembro,  ");
				sql.append("                                                                                                                               ");
				sql.append("  Sum(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 10 THEN nfm.nfm_quantidade ELSE 0 END) AS quantidadeOutubro,           ");
				sql.append("  Sum(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 10 THEN nfm.nfm_valorunitario ELSE null                                ");
				sql.append("  	 END) /  Count(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 10 THEN   (ent.ent_codigo)                            ");
				sql.append("     ELSE null END) AS valorUnitarioOutubro,                                                                                   ");
				sql.append(" array_to_string(array_agg((CASE WHEN Extract(month FROM a.nfi_dataemissao) = 10 THEN (ent.ent_codigo) ELSE null END)), '- ') as entidadeOutubro, ");
				sql.append("                                                                                                                               ");
				sql.append("  Sum(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 11 THEN nfm.nfm_quantidade ELSE 0 END) AS quantidadeNovembro,          ");
				sql.append("  Sum(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 11 THEN nfm.nfm_valorunitario ELSE null                                ");
				sql.append("  	 END) /  Count(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 11 THEN   (ent.ent_codigo)                            ");
				sql.append("     ELSE null END) AS valorUnitarioNovembro,                                                                                   ");
				sql.append("  array_to_string(array_agg((CASE WHEN Extract(month FROM a.nfi_dataemissao) = 11 THEN (ent.ent_codigo) ELSE null END)), '- ') as entidadeNovembro,  ");
				sql.append("                                                                                                                               ");
				sql.append("  Sum(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 12 THEN nfm.nfm_quantidade ELSE 0 END) AS quantidadeDezembro,          ");
				sql.append("  Sum(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 12 THEN nfm.nfm_valorunitario ELSE null                                ");
				sql.append("  	 END) /  Count(CASE WHEN Extract(month FROM a.nfi_dataemissao) = 12 THEN   (ent.ent_codigo)                            ");
				sql.append("     ELSE null END) AS valorUnitarioDezembro,                                                                                   ");
				sql.append(" array_to_string(array_agg((CASE WHEN Extract(month FROM a.nfi_dataemissao) = 12 THEN (ent.ent_codigo) ELSE null END)), '- ') as entidadeDezembro, ");

				// Branch, city and neighbourhood columns of the invoice's branch feed the report
				// header; each one must also appear in the GROUP BY.
				sql.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, " +
						"filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, " +
						"filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, " +
						"filial.fil_cnes as CNESFilial, " +
						"cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as" +
						" estadoCidadeFilial," +
						"bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

				// Starts from the invoice and joins supplier, invoice items, material and material
				// type, each matched on the branch code as well as the key.
				sql.append(" from notafiscal a ");
				sql.append("  left join entidade ent on ent.fil_codigo = a.fil_codigo and ent.ent_codigo = a.ent_codigo ");
				sql.append("  left join notafiscalmaterial nfm on nfm.fil_codigo = a.fil_codigo and nfm.nfi_codigo = a.nfi_codigo ");
				sql.append("  left join material mat on mat.fil_codigo = nfm.fil_codigo and mat.mat_codigo = nfm.mat_codigo ");
				sql.append("  left join tipomaterial tm on tm.fil_codigo = mat.fil_codigo and tm.tpm_codigo = mat.tpm_codigo ");


				// City and neighbourhood are matched on the branch code plus their own codes, in
				// the same way as the other joins.
				sql.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo " +
						"left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = " +
						"cidadefilial.cid_codigo " +
						"left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and " +
						"filial.bai_codigo = bairrofilial.bai_codigo ");

				// The year text is compared as a quoted literal with the extracted year of the
				// issue date, so only invoices issued in that year count.
				sql.append(" where extract(YEAR from a.nfi_dataemissao) = '").append(anoInformado()).append("'");
				sql.append("   and upper(nfi_tipo) = upper('").append(NOTA_ENTRADA).append("') ");

				// filtro filial
				sql.append(" and a.fil_codigo ");
				// Completes the clause started on the previous line with either an equality on the
				// default branch or an IN list of the chosen branches.
				addFiltroFilial(sql);

				// filtro fornecedor (a entidade da NF)
				if (getSelecionadosFiltro(FILTRO_FORNECEDOR, COLUNA_FILTRO) != null) {
					sql.append("   and a.ent_codigo ");
					addFiltroSelecionado(sql, FILTRO_FORNECEDOR);
				}

				// filtro material
				if (getSelecionadosFiltro(FILTRO_MATERIAL, COLUNA_FILTRO) != null) {
					sql.append("   and mat.mat_codigo ");
					addFiltroSelecionado(sql, FILTRO_MATERIAL);
				}

				// filtro tipo material
				if (getSelecionadosFiltro(FILTRO_TIPO_MATERIAL, COLUNA_FILTRO) != null) {
					sql.append("   and tm.tpm_codigo ");
					addFiltroSelecionado(sql, FILTRO_TIPO_MATERIAL);
				}

				// filtro somente com movimento
				if (produtoMovimentado()) {
					// Keeps a material only when at least one stock posting exists for it in the
					// same branch during the chosen year, whatever the kind of posting.
					sql.append(" and (select count(1) from lanctoestoque lce where lce.fil_codigo = a.fil_codigo and ");
					sql.append(" lce.mat_codigo = mat.mat_codigo" +
							" and Extract(year FROM lce.lce_datahora) = '" + anoInformado() + "') > 0");
				}

				// inativo
				if (!mostraInativos()) {
					// Without the inactive checkbox, only materials with mat_inativo false are
					// kept.
					sql.append(" and mat.mat_inativo = false ");
				}

				// Grouping by material and by all the branch columns gives one row per material
				// and branch, across which the CASE expressions split the year into months.
				sql.append(" group by mat.mat_codigo, mat.mat_descricao ");
				sql.append(", filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, " +
						"filial.fil_endereco, filial.fil_complemento, filial.fil_cep, " +
						"filial.fil_fone, filial.fil_fax, filial.fil_razaosocial, filial.fil_cnes, cidadefilial.cid_codigo, " +
						"cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, bairrofilial.bai_descricao ");
				// Sorted by material code so the report lists materials in code order.
				sql.append(" order by mat.mat_codigo ");

                resultSetRelatorio = Conexao.executeQuery(statement, sql.toString());

                // Each row becomes an Object array in camposRelatorio order; the if followed by
                // do-while visits every row once, just as a plain while loop would.
                if (resultSetRelatorio.next()) {
                    do {
						Object[] objectsResult = new Object[camposRelatorio.length];
						for (int i = 0; i < camposRelatorio.length; i++) {
							// Any column whose name contains "entidade" is turned into a
							// deduplicated, comma-separated list; every other column is copied
							// unchanged.
							if(camposRelatorio[i].trim().contains("entidade")) {
								objectsResult[i] = getListaCodigoFornecedor(resultSetRelatorio.getObject(camposRelatorio[i]));
							} else {
								objectsResult[i] = resultSetRelatorio.getObject(camposRelatorio[i]);
							}
						}
						modelo.addLine(objectsResult);
                    } while (resultSetRelatorio.next());
                }

                StringBuffer relatorio = new StringBuffer();
                relatorio.append("select rel_xml from relatoriosistema where rel_codigo = ");
                // The layout row is found by the access module code.
                relatorio.append(RelatorioEntradaMaterialAnualDetalhado.getModuloAcesso());

                ResultSet resultSetLayout = Conexao.executeQuery(statement, relatorio.toString());
				// The row count is checked before the layout, so an empty result always gives the
				// no-data message, even when no layout exists.
				if (modelo.getRowCount() > 0) {
					if (resultSetLayout.next()) {
						Gerador gerador = new Gerador(
								ParametrosLocais.getParametro("impressoraRelatorio"));
						// The preview is drawn inside panelCentro at half zoom instead of being
						// sent straight to the printer named in the local parameters.
						gerador.setPai(panelCentro);
						gerador.setPreVisualizar(true);
						gerador.setZoomPreVisualizar(0.5f);

						// Closing the preview clears the panel and re-enables printing; on this
						// path that is the only place the button comes back.
						gerador.setAcaoFechar(new Runnable() {
							@Override
							public void run() {
								panelCentro.removeAll();
								panelCentro.repaint();
								habilitaBotaoImprimir(true);
							}
						});

						Map<String, Object> parametros = new HashMap<String, Object>();
						// The branch parameter falls back to the default branch when none was
						// chosen, matching the condition built by addFiltroFilial.
						parametros.put(FILTRO_FILIAL, (getSelecionadosFiltro(FILTRO_FILIAL, COLUNA_FILTRO) != null ? getSelecionadosFiltro(FILTRO_FILIAL, COLUNA_FILTRO) : Variaveis.filialPadrao));
						parametros.put(FILTRO_FORNECEDOR,
								getSelecionadosFiltro(FILTRO_FORNECEDOR, COLUNA_FILTRO));
						parametros.put(FILTRO_MATERIAL,
								getSelecionadosFiltro(FILTRO_MATERIAL, COLUNA_FILTRO));
						parametros.put(FILTRO_TIPO_MATERIAL,
								getSelecionadosFiltro(FILTRO_TIPO_MATERIAL, COLUNA_FILTRO));
						parametros.put(FILTRO_ANO, anoInformado());
						// Checkbox states reach the report as the texts Sim or Não rather than as
						// booleans.
						parametros.put(FILTRO_INATIVO, this.getFiltroCheck(FILTRO_INATIVO) ? "Sim" : "Não");
						parametros.put(FILTRO_POR_MOVIMENTO, this.getFiltroCheck(FILTRO_POR_MOVIMENTO) ? "Sim" : "Não");

						// Runs the stored layout XML against the grid model with the filter
						// parameters.
						gerador.executar(resultSetLayout.getString("rel_xml"), modelo, parametros);

						// Revalidates the panel so that the newly added preview is laid out and
						// shown.
						panelCentro.revalidate();
						resultSetLayout.close();
						resultSetRelatorio.close();
					} else {
						// A missing layout row for this module code ends with a warning and a
						// re-enabled button.
						Funcoes.mensagem(this, "O layout do relatório não foi encontrado.", Funcoes.MENSAGEM_AVISO);
						habilitaBotaoImprimir(true);
					}
				} else {
					Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
					// With no data, focus returns to the year field, since the year is the only
					// required filter.
					requisitaFocoComponente(FILTRO_ANO);
					habilitaBotaoImprimir(true);
				}
            } catch (Exception e) {
                // SQL, parsing and report errors all end in this single message that includes the
                // exception text, and the button is re-enabled.
                Funcoes.mensagem(this, "Relatório de entrada de material anual. " + e, Funcoes.MENSAGEM_ERRO);
               habilitaBotaoImprimir(true);
            } finally {
				// Runs on every path: empties the SQL buffer, closes the shared statement and
				// restores the default cursor.
				sql.delete(POSICAO_INICIAL_CONTEUDO_SQL, sql.length());
                Conexao.fecharStatement(statement);

                System.gc();
                setCursor(Cursor.getDefaultCursor());
            }
        }
    }

	/**
	 * Retorna os códigos de entidades (fornecedores) retornadas do banco e
	 * insere em um SET para remover possíveis códigos duplicados.
	 * @param fornecedor Objeto com lista de códigos de fornecedores
	 * @return Objeto com a lista de códigos de fornecedores
	 */
	private Object getListaCodigoFornecedor(Object fornecedor) {
		// A HashSet drops repeated codes, so a supplier with several invoices in one month appears
		// once; iteration order is unspecified, so codes may come back reordered.
		Set<String> lista = new HashSet<>();
		// Null or blank input leaves the set empty, and the method then returns an empty string.
		if(fornecedor != null && !fornecedor.toString().trim().isEmpty()) {
			// Splits on the same '- ' separator used by array_to_string in the query; for example
			// "12- 7- 12" gives the elements 12, 7 and 12.
			String[] vetorFornecedor = fornecedor.toString().trim().split("- ");
			if(vetorFornecedor.length > 0) {
				for(String fornCod : vetorFornecedor) {
					lista.add(fornCod);
				}
			}
		}
		// The set's toString gives text such as "[12, 7]"; removing the brackets leaves "12, 7"
		// for the report.
		return lista.toString().replace("[", "").replace("]", "");
	}

	/**
	 * Appends the branch condition after the column name already written by the caller; codes go
	 * in without quotes, so {"1", "3"} gives " in (1, 3)", and no selection gives " = " followed
	 * by the default branch.
	 */
	private void addFiltroFilial(StringBuffer sql) {
		String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, COLUNA_FILTRO);

		StringBuilder bufFilial = new StringBuilder();
		if(nenhumaFilialInformada(filiais)) {
			bufFilial.append(" = ").append(Variaveis.filialPadrao);
		} else {
			bufFilial.append(" in (");
			for (int i = 0; i < filiais.length; i++) {
				bufFilial.append(filiais[i]);
				if (quantidadeMenorQueTotal(filiais, i)) {
					bufFilial.append(", ");
				}
			}
			bufFilial.append(")");
		}
		sql.append(bufFilial.toString());
	}

	/**
	 * True for null as well as for an empty array, and both cases select the default branch.
	 */
	private boolean nenhumaFilialInformada(String[] filiais) {
		return filiais == null || filiais.length == 0;
	}

	/**
	 * Appends a quoted IN list for the named filter, so {"5", "9"} gives " in ('5', '9')"; a null
	 * selection appends nothing, which is why callers check it first.
	 */
	private void addFiltroSelecionado(StringBuffer sql, String filtro) {
		String[] selecionados = getSelecionadosFiltro(filtro, COLUNA_FILTRO);

		StringBuffer bufSelecionado = new StringBuffer();
		if(selecionados != null) {
			bufSelecionado.append(" in (");
			for (int i = 0; i < selecionados.length; i++) {
				bufSelecionado.append("'");
				bufSelecionado.append(selecionados[i]);
				bufSelecionado.append("'");
				if (quantidadeMenorQueTotal(selecionados, i)) {
					bufSelecionado.append(", ");
				}
			}
			bufSelecionado.append(")");
		}
		sql.append(bufSelecionado.toString());
	}

	/**
	 * True for every index except the last, so the comma separator goes only between items and
	 * never after the final one.
	 */
	private boolean quantidadeMenorQueTotal(String[] selecionados, int i) {
		return i < selecionados.length - 1;
	}

	/**
	 * Calls apagar on the given splash only when one was supplied.
	 */
	private void apagarSplash(SplashMensagem splashMensagem) {
		if (splashMensagem != null) {
			splashMensagem.apagar();
		}
	}

    /**
     * Warns, re-enables the print button and focuses the year field on each failure, so the caller
     * only has to stop when false is returned.
     */
    private boolean validarCampo() {
		if(Funcoes.textoVazio(anoInformado())) {
			Funcoes.mensagem(this, "O ano deve ser informado.", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			requisitaFocoComponente(FILTRO_ANO);
			return false;
		}

		if(!Funcoes.textoVazio(anoInformado())) {
			// Reads the same filter text as anoInformado and parses it as an integer; for example,
			// 1899 is rejected while 2000 passes.
			Integer ano = Integer.parseInt(getFiltroTexto(FILTRO_ANO));
			if(ano < 1900){
				Funcoes.mensagem(this, "Ano inválido.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				requisitaFocoComponente(FILTRO_ANO);
				return false;
			}
		}
		return true;
	}

    /**
     * Returns the raw text of the year filter, which is used in the SQL, in the stock subquery and
     * as a report parameter.
     */
    private String anoInformado() {
        return getFiltroTexto(FILTRO_ANO);
    }

    private boolean mostraInativos() {
        return getFiltroCheck(FILTRO_INATIVO);
    }

    /**
     * True when only materials with stock postings in the chosen year should be listed.
     */
    private boolean produtoMovimentado() {
        return getFiltroCheck(FILTRO_POR_MOVIMENTO);
    }

    /**
     * Code of the access module; the constructor registers it and imprimirPressionado uses it as
     * rel_codigo to load the layout.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0800901200");
    }

    /**
     * Code of the configuration module, given to the base form in the constructor.
     */
    public static long getModuloConfigurar() {
        return Long.parseLong("0800901201");
    }
}
