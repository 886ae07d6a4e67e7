/*
 * Builds a detailed stock movement report from a filter form and shows it as a preview. When print
 * is pressed, imprimirPressionado builds one SQL query from the chosen filters and loads the rows
 * of stock entries into a ModeloGridTable whose columns are camposRelatorio. It then walks those
 * rows in order and keeps a running balance per filial and material, seeding each group with the
 * earlier balance from getSaldoAnterior. Finally it loads the report layout stored under the
 * access module code and passes the table and filter values to Gerador for preview in panelCentro.
 * When cells are chosen, the query leaves out the earlier balance join and its columns, and
 * balance table names are switched to the per-cell table.
 */
package evtevex.laboratorio.relatorios.estoque.almoxarifado;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The form is its own print listener. The validation, no-data and error paths and the preview
 * close action call habilitaBotaoImprimir(true) so printing can be used again.
 */
public class RelatorioMovimentoEstoqueDetalhada extends FrmRelPadrao  implements ImprimirRelatorioListener {

	/**
	 * These filter keys are also the parameter names handed to the report in imprimirPressionado,
	 * so a layout that reads parameters depends on these exact strings.
	 */
	private final static String FILTRO_FILIAL = "filtroFilial";
	private final static String FILTRO_CELULA = "filtroCelula";
	private final static String FILTRO_MATERIAL = "filtroMaterial";
	private final static String FILTRO_TIPO_MATERIAL = "filtroTipoMaterial";
	private final static String FILTRO_ORDENACAO = "filtroOrdenacao";
	private final static String FILTRO_SOMENTE_ESTOQUE = "filtroSomenteEstoque";
	private final static String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final static String FILTRO_DATA_FINAL = "filtroDataFinal";
	private final static String FILTRO_MATERIAL_INATIVO = "filtroMaterialInativo";
	private final static String FILTRO_TIPO_LANCTO = "filtroTipoLancto";
	/**
	 * These are parallel arrays. The ordering combo shows camposOrdenacao, and its selected index
	 * picks the column at the same index in campoBanco for ORDER BY, so both must keep the same
	 * length and order.
	 */
	private final static String[] camposOrdenacao = {"Código", "Descrição"};
	private final static String[] campoBanco = {"a.mat_codigo", "a.mat_descricao"};
	/**
	 * Each name must match a SQL alias in imprimirPressionado or be filled later, because rows are
	 * read by these names and a missing column becomes null. No alias is named
	 * saldoAnteriorAcumulado; the running balance loop writes it.
	 */
	private final static String[] camposEstoque = {"codigoLancto", "tipoLancto", "tipoOrigemLancto", "dataHoraLancto", "quantidadeLancto", "codigoUsuarioLancto",
		"codigoUsuarioConciliacao", "valorUnitLancto", "valorTotalLancto", "valorUnitCMC", "valorUnitUEP", "valorUnitPEP", "dataHoraConciliacao", 
		"valorCMC", "valorUEP", "valorPEP", "saldoAnteriorAcumulado", "dataSaldoAnterior", "saldoAnterior", "analiseCritica"};
	private final static String[] camposMaterial = {"codigoMaterial", "descricaoMaterial", "valorUnitarioMaterial", "valorUltimaCompraMaterial", "dataUltimaCompraMaterial",
		"quantidadeUltimaCompraMaterial", "pontoReposicaoMaterial", "dataUltimaEntregaMaterial", "reposicaoAutomaticaMaterial", "imobilizadoMaterial"
	};
	private final static String[] camposUnidadeMedida = {"codigoUnidadeMedida", "descricaoUnidadeMedida"};
	private final static String[] camposCelula = {"codigoCelula", "descricaoCelula"};
	private final static String[] camposTipoMaterial = {"codigoTipoMaterial", "descricaoTipoMaterial"};

	/**
	 * Item 1 limits entries to type E and item 2 to type S; item 0 adds no condition.
	 */
	private final static String[] comboTipoLancto = {"Todos", "Entrada", "Saída"};

	/**
	 * Built once in the constructor. It serves as the result-set labels to read and as the column
	 * order of the report table.
	 */
	private String[] camposRelatorio = null;

	public RelatorioMovimentoEstoqueDetalhada() {
		montaBarraDescricao("Relatório de Movimentação de Estoque Detalhada", "Movimentação de estoque dos materiais no período detalhado", "relatorios/rel_estoque_almoxarifado_movimentacao_detalhada.jpg");

		// Registering this form makes pressing print call imprimirPressionado.
		adicionaRelatorioListener(this);

		adicionaItemFiltro(FILTRO_FILIAL,
				"Filial",
				"filiais_postocoleta",
				"",
				1,
				new String[]{"fil_codigo", "fil_descricao"},
			new String[]{"Código", "Descrição"},
			new int[]{70, 0});
			
		// The cell, material and material type lookups list only rows of Variaveis.filialPadrao,
		// read when the form is built.
		adicionaItemFiltro(FILTRO_CELULA,
				"Célula Estoque",
				"celulaestoque",
				"fil_codigo = " + Variaveis.filialPadrao,
				1,
				new String[]{"cel_codigo", "cel_descricao", "cel_inativa", "cel_padrao"},
			new String[]{"Código", "Descrição", "Inativa?", "Padrão?"},
			new int[]{60, 0, 60, 60});

		adicionaItemFiltro(FILTRO_MATERIAL,
				"Material",
				"material",
				"fil_codigo = " + Variaveis.filialPadrao,
				1,
				new String[]{"mat_codigo", "mat_descricao"},
			new String[]{"Código", "Descrição"},
			new int[]{70, 0});
			
		adicionaItemFiltro(FILTRO_TIPO_MATERIAL,
				"Tipo Material",
				"tipomaterial",
				"fil_codigo = " + Variaveis.filialPadrao,
				1,
				new String[]{"tpm_codigo", "tpm_descricao"},
			new String[]{"Código", "Descrição"},
			new int[]{70, 0});

			// imprimirPressionado requires only the initial date. The final date is optional and
			// is skipped when it is empty or invalid.
			adicionaFiltroData(FILTRO_DATA_INICIAL, "Data Inicial:");
			adicionaFiltroData(FILTRO_DATA_FINAL, "Data Final:");

			adicionaFiltroCombo(FILTRO_TIPO_LANCTO, "Tipo:", comboTipoLancto, 0);
			adicionaFiltroCombo(FILTRO_ORDENACAO, "Ordem:", camposOrdenacao, 0);

			// Checked keeps only inactive materials and unchecked keeps only active ones, so one
			// report never mixes the two.
			adicionaFiltroCheck(FILTRO_MATERIAL_INATIVO, "Apenas material inativo", false);

		setModuloConfigurar(getModuloConfigurar());
		setModuloAcesso(getModuloAcesso());

		// The concatenation order fixes the table's column order: filial fields, then entry,
		// material, unit, material type and cell fields.
		camposRelatorio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, camposEstoque);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposMaterial);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposUnidadeMedida);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposTipoMaterial);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposCelula);

		setCamposConfigurador(camposRelatorio);
	}

	/**
	 * Long.parseLong drops the leading zero and gives 801000900. The same code also selects the
	 * stored layout in relatoriosistema.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0801000900");
	}

	/**
	 * Parsed the same way, this gives 801000901.
	 */
	public static long getModuloConfigurar() {
		return Long.parseLong("0801000901");
	}

	@Override
	public void imprimirPressionado() {
		// A null or blank initial date stops here with a warning, and printing is re-enabled
		// because no query runs.
		if(getFiltroData(FILTRO_DATA_INICIAL) == null || Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL))){
			Funcoes.mensagem(this, "É necessário informar uma data inicial.", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;
		}

		// filtro de celula
		String[] celulas = this.getSelecionadosFiltro(FILTRO_CELULA, 0);

		// The wait cursor is set only after validation and is reset after the try block, whatever
		// the query does.
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// st runs the main query and the layout lookup. st2 is opened later, only for the earlier
		// balance queries per material.
		Statement st = Conexao.getStatement(), st2 = null;
		StringBuilder buf = new StringBuilder();
		int i;

		// With cells chosen, the select starts straight with the material columns and has no
		// balance columns. Without cells, saldoAnterior and dataSaldoAnterior come from the sdeini
		// join added below.
		if(celulas != null && celulas.length != 0){
			buf.append(" select ");
		} else if (!getFiltroData(FILTRO_DATA_INICIAL).isEmpty()) {
			buf.append(" select COALESCE(sdeini.sde_saldo, 0) as saldoAnterior, ");
			buf.append("        sdeini.sde_data as dataSaldoAnterior, ");
		} else {
			buf.append(" select 0 as saldoAnterior, ");
			buf.append("        cast(sdeini.sde_data as date) - interval '1 day' as dataSaldoAnterior, ");
		}

		buf.append("  a.mat_codigo	 			as codigoMaterial,");
		buf.append("	a.mat_descricao						as descricaoMaterial, ");
		buf.append("	a.mat_valorunit						as valorUnitarioMaterial, ");
		buf.append("	a.mat_valorultcompra 			as valorUltimaCompraMaterial, ");
		buf.append("	a.mat_dataultcompra 			as dataUltimaCompraMaterial, ");
		buf.append("	a.mat_qtdeultcompra				as quantidadeUltimaCompraMaterial, ");
		buf.append("	a.mat_ptoreposicao				as pontoReposicaoMaterial, ");
		buf.append("	a.mat_dataultentrega 			as dataUltimaEntregaMaterial, ");
		buf.append("	a.mat_reposicaoautomatica as reposicaoAutomaticaMaterial, ");
		buf.append("	a.mat_imobilizado 				as imobilizadoMaterial, ");
		buf.append("	lce.lce_codigo					as codigoLancto, ");
		buf.append("	lce.lce_datahora				as dataHoraLancto, ");
		buf.append("	lce.lce_tipo						as tipoLancto, ");
		buf.append("	lce.lce_tipoorigem				as tipoOrigemLancto, ");
		buf.append("	lce.lce_quantidade				as quantidadeLancto, ");
		buf.append("	lce.usr_codigo					as codigoUsuarioLancto, ");
		buf.append("	lce.usr_codconciliacao  	as codigoUsuarioConciliacao, ");
		buf.append("	lce.lce_valorunitario	  	as valorUnitLancto, ");
		buf.append("	lce.lce_valortotal	    	as valorTotalLancto, ");
		buf.append("	lce.lce_conciliacao	    	as dataHoraConciliacao, ");
		buf.append("	lce.lce_analisecritica    as analiseCritica, ");
		buf.append("	cel.cel_codigo 					as codigoCelula, ");
		buf.append("	cel.cel_descricao				as descricaoCelula, ");
		buf.append("	unm.unm_codigo					as codigoUnidadeMedida, ");
		buf.append("	unm.unm_descricao				as descricaoUnidadeMedida, ");
		buf.append("	tpm.tpm_codigo 					as codigoTipoMaterial,	");
		buf.append("	tpm.tpm_descricao				as descricaoTipoMaterial, ");
		buf.append("	cmc.cmc_valor 					as valorCMC, ");
		buf.append("  cmc.cmc_valorunitario		as valorUnitCMC, ");
		// PEP and UEP come from subqueries already summed per entry. The unit values divide value
		// by quantity and give 0 when the quantity sum is null or zero, which avoids dividing by
		// zero. Each round call passes 4 decimal places and the ordinal of the configured rounding
		// mode.
		buf.append("	round(SUM(pep.pep_valor), 4," + ParametrosGerais.getArredondamentoPrecoExame().ordinal() + ") as valorPEP, ");
		buf.append("	round(case when coalesce(sum(pep.pep_quantidade), 0) = 0 then 0 else (SUM(pep.pep_valor) / SUM(pep.pep_quantidade)) end, 4, " + ParametrosGerais.getArredondamentoPrecoExame().ordinal() + ")	as valorUnitPEP, ");
		buf.append("	round(SUM(uep.uep_valor), 4, " + ParametrosGerais.getArredondamentoPrecoExame().ordinal() + ")	as valorUEP, ");
		buf.append("	round(case when coalesce(sum(uep.uep_quantidade), 0) = 0 then 0 else (SUM(uep.uep_valor) / SUM(uep.uep_quantidade)) end, 4, " + ParametrosGerais.getArredondamentoPrecoExame().ordinal() + ")	as valorUnitUEP, ");
		
		// Campo relacionados a filial
		buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
		
		buf.append("FROM   material a ");

		// Without a cell filter, each material is joined to its latest saldoestoque row dated
		// strictly before the initial date. Materials with no such row still appear through the
		// left join, and COALESCE turns their null balance into 0.
		if(celulas == null || celulas.length == 0){
			buf.append("  left join saldoestoque sdeini on (a.fil_codigo = sdeini.fil_codigo and a.mat_codigo = sdeini.mat_codigo ");
			buf.append(" and (sdeini.sde_data = (select MAX(sde_data) ");
			buf.append("                           from saldoestoque ");
			buf.append("                          where fil_codigo = a.fil_codigo ");
			buf.append("                            and mat_codigo = a.mat_codigo ");
			if (!getFiltroData(FILTRO_DATA_INICIAL).isEmpty()) {
				buf.append("                            and sde_data < '").append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL))).append("' ");
			}
			buf.append("                        )");
			buf.append("      or sdeini.sde_data IS NULL) ");
			buf.append(") ");
		}

		// The inner join on lanctoestoque means only materials with at least one matching entry
		// appear. cmc, pep and uep are left joins, so entries without cost records still show,
		// with null values.
		buf.append("			 JOIN lanctoestoque lce    	ON a.fil_codigo = lce.fil_codigo 	  AND a.mat_codigo = lce.mat_codigo   ");
		buf.append("	LEFT JOIN lanctoestoquecmc cmc 	ON lce.fil_codigo = cmc.fil_codigo  AND lce.lce_codigo = cmc.lce_codigo ");
		buf.append("	LEFT JOIN (select fil_codigo, lce_codigo, SUM(pep_valor) as pep_valor, SUM(pep_quantidade) as pep_quantidade from lanctoestoquepeps group by fil_codigo, lce_codigo) pep ON lce.fil_codigo = pep.fil_codigo  AND lce.lce_codigo = pep.lce_codigo ");
		buf.append("	LEFT JOIN (select fil_codigo, lce_codigo, SUM(uep_valor) as uep_valor, SUM(uep_quantidade) as uep_quantidade from lanctoestoqueueps group by fil_codigo, lce_codigo) uep ON lce.fil_codigo = uep.fil_codigo  AND lce.lce_codigo = uep.lce_codigo ");
		// Rows whose material type, unit or entry cell has no match in the same filial are
		// dropped.
		buf.append("			 JOIN tipomaterial  tpm    	ON a.fil_codigo = tpm.fil_codigo    AND a.tpm_codigo = tpm.tpm_codigo   ");
		buf.append("			 JOIN unidademedida unm    	ON a.fil_codigo = unm.fil_codigo    AND a.unm_codigo = unm.unm_codigo   ");
		buf.append("			 JOIN celulaestoque cel    	ON a.fil_codigo = cel.fil_codigo    AND lce.cel_codigo = cel.cel_codigo ");
		
		// Relaciona os campos de filial
		buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
		
		// Limits rows to the chosen filiais, or to Variaveis.filialPadrao when none is chosen. The
		// codes are added unquoted.
		buf.append("WHERE a.fil_codigo  ");

		String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);

		if (filiais != null && filiais.length != 0) {
			buf.append(" in (");
			for (i = 0; i < filiais.length; i++) {
				buf.append(filiais[i]);
				if (i < filiais.length - 1) {
					buf.append(", ");
				}
			}
			buf.append(")");
		} else {
			buf.append(" = ").append(Variaveis.filialPadrao);
		}

		// Material codes are added unquoted; for codes 3 and 7 this adds " and a.mat_codigo in (3,
		// 7)".
		String[] material = getSelecionadosFiltro(FILTRO_MATERIAL, 0);
		if (material != null) {
			buf.append(" and a.mat_codigo in (");
			for (i = 0; i < material.length; i++) {
				buf.append(material[i]);
				if (i < material.length - 1) {
					buf.append(", ");
				}
			}
			buf.append(")");
		}

		
		// Each type code is wrapped in single quotes, so codes A and B give in ('A', 'B').
		String[] tipoMaterial = getSelecionadosFiltro(FILTRO_TIPO_MATERIAL, 0);
		if (tipoMaterial != null) {
			buf.append(" and tpm.tpm_codigo in (");
			for (i = 0; i < tipoMaterial.length; i++) {
				buf.append("'");
				buf.append(tipoMaterial[i]);
				buf.append("'");
				if (i < tipoMaterial.length - 1) {
					buf.append(", ");
				}
			}
			buf.append(")");
		}

		// Filters on the cell recorded on the entry, not on the material.
		if (celulas != null) {
			buf.append(" and cel.cel_codigo in (");
			for (i = 0; i < celulas.length; i++) {
				buf.append(celulas[i]);
				if (i < celulas.length - 1) {
					buf.append(",");
				}
			}
			buf.append(")");
		}

		// The combo text is compared, not its index, so the filter follows the strings in
		// comboTipoLancto.
		if(getFiltroCombo(FILTRO_TIPO_LANCTO).equals(comboTipoLancto[1]))
			buf.append(" and lce.lce_tipo = '").append("E").append("' ");
		else if(getFiltroCombo(FILTRO_TIPO_LANCTO).equals(comboTipoLancto[2]))
			buf.append(" and lce.lce_tipo = '").append("S").append("' ");


		if (getFiltroCheck(FILTRO_MATERIAL_INATIVO)) {
			buf.append(" and a.mat_inativo ");
		} else {
			buf.append(" and a.mat_inativo = false ");
		}

		// Entries that have a cancellation timestamp are always excluded.
		buf.append("  and lce.lce_datahoracancelamento is null");

		// The entry timestamp is cast to a date, so both bounds include whole days. A date that
		// fails Funcoes.verificaData adds no bound.
		if(!Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL)) && Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
			buf.append(" and cast(lce.lce_datahora as date) >= '").append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL))).append("' ");
		}

		if(!Funcoes.textoVazio(getFiltroData(FILTRO_DATA_FINAL)) && Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
			buf.append(" and cast(lce.lce_datahora as date) <= '").append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL))).append("' ");
		}

		// Every column of the select that is not aggregated is listed here. sde_saldo and sde_data
		// are added only when celulas is null.
		buf.append("GROUP  BY a.fil_codigo, 		                ");
		buf.append("	lce.lce_codigo,	 			                 	");
		buf.append("	a.mat_codigo,  																	");
		buf.append("	a.mat_descricao,  															");
		buf.append("	a.mat_valorunit,  															");
		buf.append("	a.mat_valorultcompra, 													");
		buf.append("	a.mat_dataultcompra,  													");
		buf.append("	a.mat_qtdeultcompra,  													");
		buf.append("	a.mat_ptoreposicao,  														");
		buf.append("	a.mat_dataultentrega,  													");
		buf.append("	a.mat_reposicaoautomatica,                      ");
		buf.append("	a.mat_imobilizado,  														");
		buf.append("	lce.lce_codigo,  																");
		buf.append("	lce.lce_datahora,  															");
		buf.append("	lce.lce_tipo,  																	");
		buf.append("	lce.lce_tipoorigem,                             ");
		buf.append("	lce.lce_quantidade,  														");
		buf.append("	lce.usr_codigo,  																");
		buf.append("	lce.usr_codconciliacao,  												");
		buf.append("	lce.lce_valorunitario,  												");
		buf.append("	lce.lce_valortotal,  														");
		buf.append("	lce.lce_conciliacao,  													");
		buf.append("	lce.lce_analisecritica,                         ");
		buf.append("	cel.cel_codigo,  																");
		buf.append("	cel.cel_descricao,  														");
		buf.append("	unm.unm_codigo,  																");
		buf.append("	unm.unm_descricao,  														");
		buf.append("	tpm.tpm_codigo,  																");
		buf.append("	tpm.tpm_descricao,  														");
		buf.append("	cmc.cmc_valor,  																");
		buf.append("	cmc.cmc_valorunitario,  												");
		if (celulas == null) {
			buf.append("	sdeini.sde_saldo, ");
			buf.append("	sdeini.sde_data,");
		}
		buf.append("filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, filial.fil_complemento, filial.fil_cep, filial.fil_fone, filial.fil_fax, filial.fil_razaosocial, filial.fil_cnes, cidadefilial.cid_codigo, cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, bairrofilial.bai_descricao ");

		// Sorting by filial first, and by material code after the chosen column, keeps all entries
		// of one material together and in entry order. The running balance loop relies on this to
		// reset at each change of material.
		buf.append(" order by a.fil_codigo, ");
		buf.append(campoBanco[getFiltroComboIndice(FILTRO_ORDENACAO)]);
		buf.append(" ,a.mat_codigo, lce.lce_codigo ");

		// com filtro de célula, o saldo vem da tabela de saldo por célula
		if (celulas != null) {
			// With a cell filter, every "sde" in the text becomes "ces" and then "saldoestoque"
			// becomes "saldoestoquecelula", so balance table references point to the per-cell
			// table.
			buf = new StringBuilder(buf.toString().replaceAll("sde", "ces"));
			buf = new StringBuilder(buf.toString().replaceAll("saldoestoque", "saldoestoquecelula"));
		}

		try {
			// An empty result shows a warning instead of a report.
			ResultSet rs = Conexao.executeQuery(st, buf.toString());

			if (rs.next()) {
				ModeloGridTable modelo = new ModeloGridTable(camposRelatorio);

				do {
					// Fills one array in camposRelatorio order. With a cell filter the two earlier
					// balance columns stay null because the query does not select them.
					Object[] o = new Object[camposRelatorio.length];

					for (i = 0; i < camposRelatorio.length; i++) {
						if(celulas == null || (!camposRelatorio[i].equalsIgnoreCase("saldoAnterior") && !camposRelatorio[i].equalsIgnoreCase("dataSaldoAnterior"))) {
							// Entry type and origin are stored as display text from Tipos, not as
							// raw codes. The balance loop below compares against that text.
							if(camposRelatorio[i].equalsIgnoreCase("tipoLancto")) {
								o[i] = Tipos.tipoLancamentoEstoque(rs.getString(camposRelatorio[i]));
							} else if(camposRelatorio[i].equalsIgnoreCase("tipoOrigemLancto")) {
								o[i] = Tipos.tipoOrigemLancamentoEstoque(rs.getString(camposRelatorio[i]));
							} else {
								// Columns the query does not return, such as
								// saldoAnteriorAcumulado, become null instead of failing the row.
								o[i] = colunaExiste(rs, camposRelatorio[i]) ? rs.getObject(camposRelatorio[i]) : null;
							}
						}
					}

					modelo.addLine(o);
				} while (rs.next());

				// valorSaldo holds the running balance and saldoInicial the earlier balance of the
				// current material group.
				BigDecimal valorSaldo = BigDecimal.ZERO, saldoInicial = BigDecimal.ZERO;
				HashMap<String, Object> linha;
				Integer codigoMaterial = -1;
				Integer codigoFilialAnterior = -1;

				st2 = Conexao.getStatement();
				
				// Running balance per material. It resets when the filial or material code changes; the -1
				// start forces a reset on the first row. For example, a prior balance of 10, then
				// an entry of 5 and an exit of 3, gives 15 and then 12.
				for (i = 0; i < modelo.getRowCount(); i++) {
					linha = modelo.getLine(i);
					
					// codigoFilial is the alias of filial.fil_codigo in the query.
					Integer filial = (Integer) modelo.getValueAt(i, modelo.findColumn("codigoFilial"));
					
					if (!codigoFilialAnterior.equals(filial) || codigoMaterial.intValue() != ((Integer) linha.get("codigoMaterial")).intValue()) {
						codigoFilialAnterior = filial;
						codigoMaterial = (Integer) linha.get("codigoMaterial");
						valorSaldo = BigDecimal.ZERO;
						saldoInicial = BigDecimal.ZERO;

						// The earlier balance is written only into the first row of each group.
						// With an initial date it comes from getSaldoAnterior for that day, parsed
						// as dd/MM/yyyy; a null result is shown and added as zero.
						if (!getFiltroData(FILTRO_DATA_INICIAL).isEmpty()) {
							saldoInicial = getSaldoAnterior(filial, codigoMaterial, Funcoes.stringToDate("dd/MM/yyyy", getFiltroData(FILTRO_DATA_INICIAL)), celulas, st2);
							modelo.setValueAt(saldoInicial == null ? BigDecimal.ZERO : saldoInicial, i, modelo.findColumn("saldoAnterior"));
						} else {
							modelo.setValueAt(BigDecimal.ZERO, i, modelo.findColumn("saldoAnterior"));
						}
						valorSaldo = valorSaldo.add(saldoInicial == null ? BigDecimal.ZERO : saldoInicial);
					}

					// An entry whose type text equals the text for E adds its quantity, and any
					// other type subtracts it.
					if(linha.get("tipoLancto").toString().equalsIgnoreCase(Tipos.tipoLancamentoEstoque("E"))) {
						valorSaldo = valorSaldo.add((BigDecimal) linha.get("quantidadeLancto"));
					} else {
						valorSaldo = valorSaldo.subtract((BigDecimal) linha.get("quantidadeLancto"));
					}

					// Each row shows the balance after its own entry is applied.
					modelo.setValueAt(valorSaldo, i, modelo.findColumn("saldoAnteriorAcumulado"));
				}

				// Reuses buf to look up the stored layout whose code is the access module code.
				buf.delete(0, buf.length());
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				buf.append(getModuloAcesso());

				rs.close();
				rs = Conexao.executeQuery(st, buf.toString());
				if (rs.next()) {
					Relatorio rel;
					// The generator previews inside panelCentro at zoom 1.0. Closing the preview
					// clears the panel and re-enables printing.
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(1.0f);
					gerador.setAcaoFechar(new Runnable() {
						@Override
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});

					// The filter choices go to the layout under the filter keys. List filters are
					// joined with ", ", and a filter left unused gives an empty string.
					Map<String, Object> parametros = new HashMap<String, Object>();
					parametros.put(FILTRO_ORDENACAO, getFiltroCombo(FILTRO_ORDENACAO));
					parametros.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
					parametros.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
					parametros.put(FILTRO_MATERIAL_INATIVO,  getFiltroCheck(FILTRO_MATERIAL_INATIVO)? "Sim" : "Não");
					parametros.put(FILTRO_TIPO_LANCTO, getFiltroCombo(FILTRO_TIPO_LANCTO));
					
					// Códigos de filiais
					buf.delete(0, buf.length());
					if (filiais != null) {
						for (i = 0; i < filiais.length; i++) {
							buf.append(filiais[i]);
							if (i < filiais.length - 1) {
								buf.append(", ");
							}
						}
					}
					parametros.put(FILTRO_FILIAL, buf.toString());
					
					// Códigos de materiais
					buf.delete(0, buf.length());
					if (material != null) {
						for (i = 0; i < material.length; i++) {
							buf.append(material[i]);
							if (i < material.length - 1) {
								buf.append(", ");
							}
						}
					}
					parametros.put(FILTRO_MATERIAL, buf.toString());
					
					// Códigos de células
					buf.delete(0, buf.length());
					if (celulas != null) {
						for (i = 0; i < celulas.length; i++) {
							buf.append(celulas[i]);
							if (i < celulas.length - 1) {
								buf.append(", ");
							}
						}
					}
					parametros.put(FILTRO_CELULA, buf.toString());
					
					// Códigos de tipo de materiais
					buf.delete(0, buf.length());
					if (tipoMaterial != null) {
						for (i = 0; i < tipoMaterial.length; i++) {
							buf.append(tipoMaterial[i]);
							if (i < tipoMaterial.length - 1) {
								buf.append(", ");
							}
						}
					}
					parametros.put(FILTRO_TIPO_MATERIAL, buf.toString());
					
					// Decimal places and rounding mode come from the same general settings used
					// for rounding in the query.
					rel = new Relatorio(modelo, parametros, ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
					rel.setConfiguracao(rs.getString("rel_xml"));

					gerador.executar(rel);

					panelCentro.revalidate();
				}

			} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}

			// Closes whichever result set is current: the layout lookup, or the empty main query.
			rs.close();
			Conexao.fecharStatement(st);

		} catch (Exception e) {
			// Any failure while querying or building the report is shown through ErrorLogger, and
			// printing is re-enabled.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			habilitaBotaoImprimir(true);
		}
		this.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Returns false when findColumn throws, which JDBC does for an unknown label, so a missing
	 * column reads as null instead of stopping the row.
	 */
	private boolean colunaExiste(ResultSet rs, String campo) {
		try {
			return rs.findColumn(campo) > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Sums, over the cells of one material in one filial, each cell's most recent
	 * saldoestoquecelula balance dated strictly before dataInicial. When celulas is given, only
	 * those cells count. For example, if cell 1 has 8 on day 1 and 12 on day 10, and cell 2 has 3
	 * on day 5, a start on day 15 gives 12 + 3 = 15.
	 */
	private BigDecimal getSaldoAnterior(Integer filial, Integer codigoMaterial, Date dataInicial, String[] celulas, Statement st) throws SQLException {
		int i;
		StringBuilder buf = new StringBuilder();
		ResultSet rs;

		buf.append(" select SUM(COALESCE(ces_saldo, 0)) as saldoAnterior ");
		buf.append("   from saldoestoquecelula ces ");
		buf.append("  where ces.fil_codigo = ").append(filial);
		buf.append("    and ces.mat_codigo = ").append(codigoMaterial);
		// The correlated subquery finds the latest date per cell, so each cell adds its own latest
		// balance even when cells were last recorded on different days.
		buf.append("    and ces.ces_data = (select MAX(ces_data) ");
		buf.append("                          from saldoestoquecelula ");
		buf.append("                         where fil_codigo = ces.fil_codigo ");
		buf.append("                           and mat_codigo = ces.mat_codigo ");
		buf.append("                           and cel_codigo = ces.cel_codigo ");
		buf.append("                           and ces_data < '").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("' ");
		buf.append("                       ) ");

		if (celulas != null) {
			buf.append(" and ces.cel_codigo in (");
			for (i = 0; i < celulas.length; i++) {
				buf.append(celulas[i]);
				if (i < celulas.length - 1) {
					buf.append(", ");
				}
			}
			buf.append(")");
		}

		rs = Conexao.executeQuery(st, buf.toString());
		// An aggregate without GROUP BY returns one row. SUM over no matching rows gives null,
		// which the caller turns into zero.
		if (rs.next()) {
			return rs.getBigDecimal("saldoAnterior");
		} else {
			return BigDecimal.ZERO;
		}

	}

}
