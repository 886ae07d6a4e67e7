/*
 * Builds a daily stock balance report for each storage cell and material of one branch, and shows
 * it in the report generator's preview. The constructor registers the filter widgets and makes the
 * screen its own print listener. imprimirPressionado reads the filters, loads the cells and the
 * materials, and for each cell × material pair collects the last balance before the start date and
 * every daily balance in the period into DadosCelula and DadosSaldoEstoqueCelulaMaterial holders.
 * Those holders are then flattened into a ModeloGridTable whose columns are camposRelatorio. The
 * branch, material and unit columns are read back from the material result set, and the layout XML
 * comes from relatoriosistema keyed by getModuloAcesso.
 */
package evtevex.laboratorio.relatorios.estoque.almoxarifado;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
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
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
* Tela para exibição do relatório de saldo de estoque de material por células
*
*/
public class RelatorioSaldoEstoqueCelula extends FrmRelPadrao implements ImprimirRelatorioListener {
/**
 * These keys name the filter widgets and are reused as variable names in the map handed to the
 * report generator, so a layout that refers to them depends on these exact strings.
 */
private final String FILTRO_DATAINICIAL = "filtroDataInicial";
private final String FILTRO_DATAFINAL = "filtroDataFinal";
private final String FILTRO_MATERIAL = "filtroMaterial";
private final String FILTRO_FILIAL = "filtroFilial";
private final String FILTRO_CELULA = "filtroCelula";
private final String FILTRO_SOMENTE_COM_MOVIMENTACAO = "filtroSomenteComMovimentacao";
private final String FILTRO_MATERIAL_INATIVO = "filtroMaterialInativo";

/**
 * These names match the SQL aliases of the material query, because the row builder reads them from
 * rsFilialMaterial by name with getObject.
 */
private static final String[] camposMaterial = new String[] {"codigoMaterial", "descricaoMaterial"};
private static final String[] camposUnidadeMedida = new String[] {"codigoUnidadeMedida", "descricaoUnidadeMedida"};
private static final String[] camposSaldos = new String[] {"dataSaldo", "saldoEstoque", "valorEntrada", "valorSaida", 
"saldoEstoqueDisponivel", "mensagemSaldo", "mensagemSaldoDisponivel", "valorPeps", "valorUeps", "valorCmc", "valorFinalPeps", "valorFinalUeps", "valorFinalCmc"};
private static final String[] camposCelula = new String[] { "codigoCelula", "descricaoCelula", "inativaCelula", "padraoCelula",
"dataSaldoAnterior", "saldoEstoqueAnterior", "valorEntradaAnterior", "mensagemSaldoAnterior", "valorPepsAnterior", "valorUepsAnterior", "valorCmcAnterior", "valorUnitarioCmc"};
/**
 * Every column name written into a row through modelo.findColumn must appear in this list. The
 * same list is handed to the configurator.
 */
private static final String[] camposRelatorio =  ArraysUtil.concatenar(ArraysUtil.concatenar(ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, camposSaldos), ArraysUtil.concatenar(camposCelula, camposMaterial)), camposUnidadeMedida);

/**
 * Every BigDecimal written into a report row is brought to four decimal places.
 */
private final int CASAS_MAIOR = 4;
/**
 * The rounding mode is read from the general parameters once per screen instance. It is used both
 * for setScale and for the unit-cost division.
 */
private final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame(); 

/** Cria uma nova instância do relatório de saldo de estoque */
public RelatorioSaldoEstoqueCelula() {
	montaBarraDescricao("Relatório de saldo de estoque por célula",
		"Listagem diária do saldo de estoque de materiais por célula", "relatorios/rel_estoque_almoxarifado_rel_saldo_estoque_por_celula.jpg");
	adicionaRelatorioListener(this);
	adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo","fil_descricao"}, new String[]{"Código","Descrição"}, new int[]{70,0});
	// The cell and material lookups are limited to Variaveis.filialPadrao, while the report
	// queries use the branch picked in the branch filter.
	adicionaItemFiltro(FILTRO_CELULA , "Célula", "celulaestoque", "fil_codigo = " + Variaveis.filialPadrao, 1,
		new String[] { "cel_codigo", "cel_descricao", "cel_inativa", "cel_padrao"},
		new String[] { "Código", "Descrição", "Inativa?", "Padrão?"}, new int[] { 70, 0, 60, 60});
	adicionaItemFiltro(FILTRO_MATERIAL , "Material", "material", "fil_codigo = " + Variaveis.filialPadrao, 1,
		new String[] { "mat_codigo", "mat_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });

	adicionaFiltroData(FILTRO_DATAINICIAL, "Data inicial:");
	adicionaFiltroData(FILTRO_DATAFINAL, "Data final:");
	adicionaFiltroCheck(FILTRO_SOMENTE_COM_MOVIMENTACAO, "Somente com movimento", false);	
	adicionaFiltroCheck(FILTRO_MATERIAL_INATIVO, "Mostrar material inativo", false);
	
	// Both codes come from the static methods at the end of the class. The access code is also the
	// key used to fetch the report layout.
	setModuloConfigurar(getModuloConfigurar());
	setModuloAcesso(getModuloAcesso());

	setCamposConfigurador(camposRelatorio);
}

/**
 * Runs when the print button is pressed. Every exit path re-enables the button except a successful
 * preview, where the close action of the preview re-enables it instead.
 */
public void imprimirPressionado() {
	String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
	String codigoFilial = null;
	// A null selection means no branch was picked, so the default branch is used. More than one
	// branch is rejected because every query filters by a single fil_codigo.
	if (filiais != null) {
		if (filiais.length > 1) {
			Funcoes.mensagem(this, "Apenas uma filial deve ser selecionada para o relatório", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;
		}
		codigoFilial = filiais[0];
	} else
		codigoFilial = Variaveis.filialPadrao;
	// A null cell or material selection means no restriction, and the IN clause is left out of the
	// query.
	String[] celula = getSelecionadosFiltro(FILTRO_CELULA, 0);
	String[] material = getSelecionadosFiltro(FILTRO_MATERIAL, 0);
	// Only the start date is required. With no end date, the period runs to the latest stored
	// balance.
	if (Funcoes.textoVazio(getFiltroData(FILTRO_DATAINICIAL))) {
		Funcoes.mensagem(this, "Insira uma data inicial para o relatório", Funcoes.MENSAGEM_AVISO);
		habilitaBotaoImprimir(true);
		return;
	}
	boolean somenteComMovimentacao = getFiltroCheck(FILTRO_SOMENTE_COM_MOVIMENTACAO);

	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	ArrayList<DadosCelula> listaCelulas = new ArrayList<DadosCelula>();
	// Running a new query on a JDBC Statement closes that statement's open ResultSet, so each
	// result set that stays open across the nested loops needs its own statement. stCelula holds
	// the cells, stMaterial holds the materials, st holds the balances and st2 holds the
	// pending-entry totals inside the balance loop.
	Statement st = Conexao.getStatement();
	Statement st2 = Conexao.getStatement();
	Statement stCelula = Conexao.getStatement();
	Statement stMaterial = Conexao.getStatement();
	StringBuilder buf = new StringBuilder();
	ResultSet rs = null;
	try {
		StringBuilder bufAux = new StringBuilder();		
		bufAux.append(" select cel.cel_codigo 	as codigoCelula, ");
		bufAux.append("        cel.cel_descricao as descricaoCelula, ");
		bufAux.append("        cel.cel_inativa 	as inativaCelula, ");
		bufAux.append("        cel.cel_padrao 	as padraoCelula ");
		bufAux.append("   from celulaestoque cel ");
		// Cells and materials are listed from the selected branch, as the balance and movement
		// queries use.
		bufAux.append("  where cel.fil_codigo = ").append(Long.parseLong(codigoFilial.trim()));
		// Each code is parsed with Long.parseLong, so a non-numeric code throws and is reported by
		// the outer catch. For example, the selection ["3", " 7"] becomes "IN (3, 7) ".
		if (celula != null) {
			bufAux.append("    and cel.cel_codigo IN (");
			for (int i = 0; i < celula.length; i++)
				if (i != (celula.length - 1))
					bufAux.append(Long.parseLong(celula[i].trim())).append(", ");
				else
					bufAux.append(Long.parseLong(celula[i].trim()));
			bufAux.append(") ");			
		}
		bufAux.append(" order by cel.cel_codigo ");
		long filialConsulta = Long.parseLong(codigoFilial.trim());
		// Dates arrive as dd/MM/yyyy text and are reformatted to yyyy-MM-dd when written into the
		// SQL literals.
		Date dataInicial = Funcoes.getData("dd/MM/yyyy", getFiltroData(FILTRO_DATAINICIAL));
		Date dataFinal = !Funcoes.textoVazio(getFiltroData(FILTRO_DATAFINAL)) ? Funcoes.getData("dd/MM/yyyy", getFiltroData(FILTRO_DATAFINAL)) : null;
		// The cell query must run before bufAux is cleared and reused for the material query.
		ResultSet rsCelula = Conexao.executeQuery(stCelula, bufAux.toString());
		
		bufAux.setLength(0);
		bufAux.append(" select a.mat_codigo as codigoMaterial, ");
		bufAux.append("        a.mat_descricao as descricaoMaterial, ");
		bufAux.append("        unm.unm_codigo  as codigoUnidadeMedida, ");
		bufAux.append("        unm.unm_descricao as descricaoUnidadeMedida, ");	
		// These branch aliases are read later by name through Constantes.CAMPOS_FILIAL, so they
		// must match that list.
		bufAux.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
		bufAux.append(" from material a ");
		// Left joins keep materials that have no unit, branch, city or district row, leaving those
		// columns null.
		bufAux.append(" left join unidademedida unm on (a.fil_codigo = unm.fil_codigo and a.unm_codigo = unm.unm_codigo) ");
		bufAux.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");		
		bufAux.append("  where a.fil_codigo = ").append(filialConsulta);
		if (material != null) {
			bufAux.append("    and a.mat_codigo IN (");
			for (int i = 0; i < material.length; i++)
				if (i != (material.length - 1))
					bufAux.append(Long.parseLong(material[i].trim())).append(", ");
				else
					bufAux.append(Long.parseLong(material[i].trim()));
			bufAux.append(") ");			
		}
		// Inactive materials are dropped unless the checkbox asks for them.
		if (!getFiltroCheck(FILTRO_MATERIAL_INATIVO))
			bufAux.append(" and a.mat_inativo = false ");
		bufAux.append(" order by a.mat_codigo ");
		// The material rows are rewound with beforeFirst for every cell and again while the rows
		// are built. beforeFirst needs a scrollable result set, so the statement must provide one.
		ResultSet rsFilialMaterial = Conexao.executeQuery(stMaterial, bufAux.toString());
		BigDecimal[] valores;
		
		// Cells form the outer loop and materials the inner loop, so listaCelulas is ordered by
		// cell first and then by material.
		while (rsCelula.next()) {
			rsFilialMaterial.beforeFirst();
			while (rsFilialMaterial.next()) {
				// With the movement filter on, a pair whose entry and exit totals in the period
				// are both zero is skipped. For example, entries 0 and exits 5 keeps the pair.
				if (somenteComMovimentacao) {
					valores = getValorMovimentoCelula(codigoFilial, rsFilialMaterial.getInt("codigoMaterial"), 
									  dataInicial, 
									  dataFinal,
									  rsCelula.getInt("codigoCelula"));
					
					if (valores[0].compareTo(BigDecimal.ZERO) == 0 && valores[1].compareTo(BigDecimal.ZERO) == 0)
						continue;
				}
				
				// One holder is created for each cell × material pair that is kept, and its
				// balances are added in report order.
				DadosCelula dadosCelula = new DadosCelula(rsCelula.getInt("codigoCelula"), rsCelula.getString("descricaoCelula"), 
						rsFilialMaterial.getInt("codigoMaterial"), rsCelula.getBoolean("inativaCelula"), rsCelula.getBoolean("padraoCelula"));
				
				// The query is ordered by date descending and only its first row is read, which
				// gives the latest stored balance before the start date.
				StringBuilder bufAnterior = new StringBuilder();
				bufAnterior.append(" select ces.ces_data as dataAnterior ");
				bufAnterior.append("       ,ces.ces_saldo as estoqueDisponivelAnterior ");
				bufAnterior.append("       ,COALESCE(ces.ces_totalpeps, 0) as valorPeps ");
				bufAnterior.append("       ,COALESCE(ces.ces_totalueps, 0) as valorUeps ");
				bufAnterior.append("       ,COALESCE(ces.ces_totalcmc, 0) as valorCmc ");				
				bufAnterior.append("   from saldoestoquecelula ces ");
				bufAnterior.append("  where ces.fil_codigo = ").append(filialConsulta);
				bufAnterior.append("    and ces.mat_codigo = ").append(rsFilialMaterial.getInt("codigoMaterial"));
				bufAnterior.append("    and ces.ces_data < '").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("' ");
				bufAnterior.append("    and ces.cel_codigo = ").append(dadosCelula.getCodigoCelula());
				bufAnterior.append("  order by ces.ces_data desc ");
				
				// Dados do saldo anterior
				Date dataAnterior = null;
				// Each row takes its own query result, because every query already returns the
				// total pending at that date.
				BigDecimal valorEntradaLiberar = BigDecimal.ZERO;
				// This stays zero in both queries below, because they select the constant 0 as
				// valorSaidaLiberar.
				BigDecimal valorSaidaLiberar = BigDecimal.ZERO;
				DadosSaldoEstoqueCelulaMaterial dados = null;
				DadosSaldoEstoqueCelulaMaterial dadosAnteriores = null;
				// Records whether any balance row was added, so a placeholder can be added
				// otherwise.
				boolean inseriu = false;
				
				rs = Conexao.executeQuery(st, bufAnterior.toString());
				// This previous balance is flagged with true, which later prints as "ESTOQUE
				// ANTERIOR".
				if (rs.next()) {
					dataAnterior = rs.getDate("dataAnterior");
					dadosAnteriores = new DadosSaldoEstoqueCelulaMaterial(dataAnterior, rs.getBigDecimal("estoqueDisponivelAnterior"), rs.getBigDecimal("valorPeps"), 
																		  rs.getBigDecimal("valorUeps"), rs.getBigDecimal("valorCmc"), true);
				}
				// Soma as entradas anteriores à data inicial ainda não conciliadas nessa data
				// As saídas não são consideradas nessa soma 
				if (dadosAnteriores != null) {
					// Reusing st here closes the previous-balance result set, which has already
					// been read.
					bufAnterior.setLength(0);
					bufAnterior.append(" select 0 as valorSaidaLiberar, ");
					bufAnterior.append("        SUM(CASE WHEN lce.lce_tipo = '"+ "E" +"'");
					bufAnterior.append(" THEN COALESCE(lce.lce_quantidade, 0) ELSE 0 END) as valorEntradaLiberar ");
					bufAnterior.append("   from lanctoestoque lce ");
					bufAnterior.append("  where lce.fil_codigo = ").append(filialConsulta);
					bufAnterior.append("    and lce.mat_codigo = ").append(rsFilialMaterial.getInt("codigoMaterial"));
					// Somente lançamentos não conciliados ou conciliados a partir da data inicial
					bufAnterior.append("    and (lce.lce_conciliacao IS NULL OR cast(lce.lce_conciliacao as date) >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("') ");
					// Somente lançamentos anteriores à data inicial
					bufAnterior.append("    and cast(lce.lce_datahora as date) < '").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("' ");
					bufAnterior.append("    and lce.cel_codigo = ").append(dadosCelula.getCodigoCelula());
					bufAnterior.append("    and lce.lce_tipo = '"+ "E" +"' ");					
					// An aggregate without GROUP BY returns one row. SUM over no matching launches
					// gives null, so null is treated as zero.
					rs = Conexao.executeQuery(st, bufAnterior.toString());				
					if (rs.next()) {
						valorEntradaLiberar = valorEntradaLiberar.add((rs.getBigDecimal("valorEntradaLiberar") == null ? BigDecimal.ZERO : rs.getBigDecimal("valorEntradaLiberar")));
						valorSaidaLiberar = valorSaidaLiberar.add((rs.getBigDecimal("valorSaidaLiberar") == null ? BigDecimal.ZERO : rs.getBigDecimal("valorSaidaLiberar")));
						dadosAnteriores.setValorEntradaLiberar(valorEntradaLiberar);
						dadosAnteriores.setValorSaidaLiberar(valorSaidaLiberar);
						// saldoEstoque keeps the stored balance, and the available balance becomes
						// stored + pending entries − pending exits. For example, stored 10 and
						// pending entries 3 give saldoEstoque 10 and disponível 13.
						dadosAnteriores.setSaldoEstoque(dadosAnteriores.getSaldoEstoqueDisponivel());
						dadosAnteriores.setSaldoEstoqueDisponivel(dadosAnteriores.getSaldoEstoqueDisponivel().add(dadosAnteriores.getValorEntradaLiberar()).subtract(dadosAnteriores.getValorSaidaLiberar()));
					} else {
						dadosAnteriores.setSaldoEstoqueDisponivel(dadosAnteriores.getSaldoEstoque());						
					}
					
					// The previous balance is added before the period balances, so it is always
					// the first entry of the holder when it exists.
					dadosCelula.addDadoSaldoEstoqueCelula(dadosAnteriores);
					inseriu = true;
				}
				
				// Saldos dentro do período do filtro
				buf = new StringBuilder();
				// Period balances are read in ascending date order. The upper bound is added only
				// when an end date was given.
				buf.append(" select ces.ces_data as dataSaldo ");
				buf.append("       ,ces.ces_saldo as estoqueDisponivel ");
				buf.append("       ,COALESCE(ces.ces_totalpeps, 0) as valorPeps ");
				buf.append("       ,COALESCE(ces.ces_totalueps, 0) as valorUeps ");
				buf.append("       ,COALESCE(ces.ces_totalcmc, 0) as valorCmc ");				
				buf.append("   from saldoestoquecelula ces ");
				buf.append("  where ces.fil_codigo = ").append(filialConsulta);
				buf.append("    and ces.mat_codigo = ").append(rsFilialMaterial.getInt("codigoMaterial"));
				buf.append("    and ces.ces_data >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("' ");
				buf.append("    and ces.cel_codigo = ").append(dadosCelula.getCodigoCelula());
				if (dataFinal != null)
					buf.append("    and ces.ces_data <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append("' ");
				buf.append("  order by ces.ces_data");
				
				rs = Conexao.executeQuery(st, buf.toString());				
				// st stays open on this loop, which is why the pending-entry query below runs on
				// st2.
				while(rs.next()) {					
					dados = new DadosSaldoEstoqueCelulaMaterial(rs.getDate("dataSaldo"), rs.getBigDecimal("estoqueDisponivel"),
							rs.getBigDecimal("valorPeps"), rs.getBigDecimal("valorUeps"), rs.getBigDecimal("valorCmc"), false);
					
					// Soma as entradas da célula ainda não conciliadas na data do saldo					
					buf.setLength(0);
					buf.append(" select 0 as valorSaidaLiberar, ");
					buf.append("        SUM(CASE WHEN lce.lce_tipo = '"+ "E" +"'");
					buf.append(" THEN lce.lce_quantidade ELSE 0 END) as valorEntradaLiberar ");
					buf.append("   from lanctoestoque lce ");
					buf.append("  where lce.fil_codigo = ").append(filialConsulta);
					buf.append("    and lce.mat_codigo = ").append(rsFilialMaterial.getInt("codigoMaterial"));
					// Somente lançamentos até a data do saldo
					buf.append("    and cast(lce.lce_datahora as date) <= '").append(Funcoes.formataData("yyyy-MM-dd", dados.getData())).append("' ");					
					// An entry counts as pending on a balance date when it was launched on or
					// before that date and was not reconciled by then. For example, an entry of
					// the 5th reconciled on the 8th counts for the balance of the 6th but not for
					// the balance of the 8th.
					buf.append("    and (lce.lce_conciliacao IS NULL OR cast(lce.lce_conciliacao as date) > '").append(Funcoes.formataData("yyyy-MM-dd", dados.getData())).append("') ");					
					buf.append("    and lce.cel_codigo = ").append(dadosCelula.getCodigoCelula());
					buf.append("    and lce.lce_tipo = '"+ "E" +"' ");
					
					ResultSet rsLiberar = Conexao.executeQuery(st2, buf.toString());
					if (rsLiberar.next()) {
						// Here the totals replace the running values instead of adding to them.
						// saldoEstoque copies the stored balance and the available balance is left
						// unchanged, so pending entries show only in valorEntrada.
						valorEntradaLiberar = (rsLiberar.getBigDecimal("valorEntradaLiberar") == null ? BigDecimal.ZERO : rsLiberar.getBigDecimal("valorEntradaLiberar"));
						valorSaidaLiberar = (rsLiberar.getBigDecimal("valorSaidaLiberar") == null ? BigDecimal.ZERO : rsLiberar.getBigDecimal("valorSaidaLiberar"));
						dados.setValorEntradaLiberar(valorEntradaLiberar);
						dados.setValorSaidaLiberar(valorSaidaLiberar);
						dados.setSaldoEstoque(dados.getSaldoEstoqueDisponivel());
					} else 
						dados.setSaldoEstoque(dados.getSaldoEstoqueDisponivel());
					
					dadosCelula.addDadoSaldoEstoqueCelula(dados);
					inseriu = true;
				}
				
				// When the movement filter is off and the pair has no stored balance, a row with a
				// null date and zero values is added so the pair still prints one line.
				if (!inseriu && !somenteComMovimentacao)
					dadosCelula.addDadoSaldoEstoqueCelula(new DadosSaldoEstoqueCelulaMaterial(null, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, false));
								
				// With the movement filter on, a pair may be added with an empty balance list.
				// Such a pair contributes no report rows.
				listaCelulas.add(dadosCelula);
			}
		}

		ModeloGridTable modelo = new ModeloGridTable(camposRelatorio);
		// Remembers which material the rsFilialMaterial cursor sits on, so the cursor is only
		// rewound and scanned when the material changes.
		int materialAnterior = -1;
		for (int k = 0; k < listaCelulas.size(); k++) {
			DadosCelula celulaAux = listaCelulas.get(k);
			if (celulaAux.getCodigoMaterial().intValue() != materialAnterior) {
				rsFilialMaterial.beforeFirst();
				while (rsFilialMaterial.next()) {
					materialAnterior = rsFilialMaterial.getInt("codigoMaterial");
					if (materialAnterior == celulaAux.getCodigoMaterial().intValue())
						break;
				}
			}			
			for (int i = 0; i < celulaAux.getSaldosCelula().size(); i++) {
				// Each balance of a pair becomes one report row.
				Object[] o = new Object[camposRelatorio.length];
				DadosSaldoEstoqueCelulaMaterial saldoAux = celulaAux.getSaldosCelula().get(i);								
				o[modelo.findColumn("dataSaldo")] = saldoAux.getData();
				o[modelo.findColumn("saldoEstoque")] = saldoAux.getSaldoEstoque().setScale(CASAS_MAIOR, ROUND);
				o[modelo.findColumn("valorEntrada")] = saldoAux.getValorEntradaLiberar().setScale(CASAS_MAIOR, ROUND);
				o[modelo.findColumn("valorSaida")] = saldoAux.getValorSaidaLiberar().setScale(CASAS_MAIOR, ROUND);
				o[modelo.findColumn("valorPeps")] = saldoAux.getValorPeps().setScale(CASAS_MAIOR, ROUND);
				o[modelo.findColumn("valorUeps")] = saldoAux.getValorUeps().setScale(CASAS_MAIOR, ROUND);
				o[modelo.findColumn("valorCmc")] = saldoAux.getValorCmc().setScale(CASAS_MAIOR, ROUND);				
				o[modelo.findColumn("saldoEstoqueDisponivel")] = saldoAux.getSaldoEstoqueDisponivel().setScale(CASAS_MAIOR, ROUND);
				// The unit CMC is valorCmc / saldoEstoque, using zero when the balance is zero to
				// avoid dividing by zero. divide keeps the dividend's scale before setScale widens
				// it, so 10.00 / 3 rounds to 3.33 and then shows as 3.3300.
				if (saldoAux.getSaldoEstoque().compareTo(BigDecimal.ZERO) == 0)
					o[modelo.findColumn("valorUnitarioCmc")] = BigDecimal.ZERO.setScale(CASAS_MAIOR, ROUND);
				else
					o[modelo.findColumn("valorUnitarioCmc")] = saldoAux.getValorCmc().divide(saldoAux.getSaldoEstoque(), ROUND).setScale(CASAS_MAIOR, ROUND);
				o[modelo.findColumn("mensagemSaldo")] = (saldoAux.isSaldoAnterior() ? "ESTOQUE ANTERIOR" : "ESTOQUE");
				o[modelo.findColumn("mensagemSaldoDisponivel")] = "ESTOQUE DISPONÍVEL";					
				o[modelo.findColumn("codigoCelula")] = celulaAux.getCodigoCelula();
				o[modelo.findColumn("descricaoCelula")] = celulaAux.getDescricaoCelula();
				o[modelo.findColumn("inativaCelula")] = celulaAux.isInativa();
				o[modelo.findColumn("padraoCelula")] = celulaAux.isPadrao();
				// The branch, material and unit columns come from the current cursor row, so the
				// repositioning above must happen first.
				for (int j = 0; j < Constantes.CAMPOS_FILIAL.length; j++)
					o[modelo.findColumn(Constantes.CAMPOS_FILIAL[j])] = rsFilialMaterial.getObject(Constantes.CAMPOS_FILIAL[j]); 
				for (int j = 0; j < camposMaterial.length; j++)
					o[modelo.findColumn(camposMaterial[j])] = rsFilialMaterial.getObject(camposMaterial[j]);
				for (int j = 0; j < camposUnidadeMedida.length; j++)
					o[modelo.findColumn(camposUnidadeMedida[j])] = rsFilialMaterial.getObject(camposUnidadeMedida[j]); 
				
				// Only the last balance of a pair carries its PEPS, UEPS and CMC values into the
				// final columns, and every earlier row gets zero. Summing a final column over a
				// pair therefore yields just its closing value.
				if (i == (celulaAux.getSaldosCelula().size() -1)) {
					o[modelo.findColumn("valorFinalPeps")] = o[modelo.findColumn("valorPeps")];
					o[modelo.findColumn("valorFinalUeps")] = o[modelo.findColumn("valorUeps")];
					o[modelo.findColumn("valorFinalCmc")] = o[modelo.findColumn("valorCmc")];
				} else {
					o[modelo.findColumn("valorFinalPeps")] = BigDecimal.ZERO.setScale(CASAS_MAIOR, ROUND);
					o[modelo.findColumn("valorFinalUeps")] = BigDecimal.ZERO.setScale(CASAS_MAIOR, ROUND);
					o[modelo.findColumn("valorFinalCmc")] = BigDecimal.ZERO.setScale(CASAS_MAIOR, ROUND);				
				}
				
				modelo.addLine(o);
			}
		}

		buf.delete(0, buf.length());
		// The layout XML is looked up by the access code and read from the same result set that is
		// passed to the generator below.
		buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso());
		rs = Conexao.executeQuery(st, buf.toString());
		// The preview opens only when a layout row exists and at least one report row was built.
		// Otherwise the user sees a no-data warning.
		if (rs.next() && modelo.getRowCount() > 0) {
			Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
			gerador.setPai(panelCentro);
			gerador.setPreVisualizar(true);
			gerador.setZoomPreVisualizar(1f);
			// Closing the preview clears the panel and re-enables the print button, which
			// completes the successful path.
			gerador.setAcaoFechar(new Runnable() {
				public void run() {
					panelCentro.removeAll();
					panelCentro.repaint();
					habilitaBotaoImprimir(true);
				}
			});
			// These filter values are passed to the layout as text. The checkboxes become "Sim" or
			// "Não".
			Map<String,Object> var = new HashMap<String,Object>();
			var.put(FILTRO_DATAINICIAL, getFiltroData(FILTRO_DATAINICIAL));
			var.put(FILTRO_DATAFINAL, getFiltroData(FILTRO_DATAFINAL));
			var.put(FILTRO_SOMENTE_COM_MOVIMENTACAO, getFiltroCheck(FILTRO_SOMENTE_COM_MOVIMENTACAO) ? "Sim" : "Não");
			var.put(FILTRO_MATERIAL_INATIVO, getFiltroCheck(FILTRO_MATERIAL_INATIVO) ? "Sim" : "Não");			
			var.put(FILTRO_FILIAL, codigoFilial);
			// Para mostrar os materiais escolhidos
			buf.delete(0, buf.length());
			// The selected codes are joined with ", ", and an empty string is used when nothing
			// was selected.
			if (material != null) {
				for (int i = 0; i < material.length; i++) {
					buf.append(material[i]);
					if (i < (material.length -1))
						buf.append(", ");
				}
			}
			var.put(FILTRO_MATERIAL, buf.toString());
			buf.delete(0, buf.length());
			if (celula != null) {
				for (int i = 0; i < celula.length; i++) {
					buf.append(celula[i]);
					if (i < (celula.length -1))
						buf.append(", ");
				}
			}
			var.put(FILTRO_CELULA, buf.toString());

			gerador.executar(rs.getString("rel_xml"), modelo, var);

			panelCentro.revalidate();
		} else {
			Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
		}
	} catch (Exception ex) {
		ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
		habilitaBotaoImprimir(true);
	} finally {
		// st and st2 are closed through Conexao.fecharStatement.
		if (st != null)
			Conexao.fecharStatement(st, st2);
	}
	// Runs after the finally block on every path that does not return early, including after a
	// caught exception.
	setCursor(Cursor.getDefaultCursor());
}

/** Dados referentes a célula */
class DadosCelula {
/**
 * The -1 defaults are always overwritten by the only constructor.
 */
private Integer codigoCelula = Integer.valueOf(-1);
private Integer codigoMaterial = Integer.valueOf(-1);
private String descricaoCelula = "";
private boolean inativa = false;
private boolean padrao = false;

public boolean isInativa() {
	return inativa;
}

public void setInativa(boolean inativa) {
	this.inativa = inativa;
}

public boolean isPadrao() {
	return padrao;
}

public void setPadrao(boolean padrao) {
	this.padrao = padrao;
}

/**
 * Insertion order is report order: the previous balance first, then period balances by date. The
 * last element supplies the final-value columns.
 */
private ArrayList<DadosSaldoEstoqueCelulaMaterial> saldosCelula = new ArrayList<DadosSaldoEstoqueCelulaMaterial>();

public Integer getCodigoCelula() {
	return codigoCelula;
}

public Integer getCodigoMaterial() {
	return codigoMaterial;
}

public String getDescricaoCelula() {
	return descricaoCelula;
}

public void setDescricaoCelula(String descricaoCelula) {
	this.descricaoCelula = descricaoCelula;
}

public ArrayList<DadosSaldoEstoqueCelulaMaterial> getSaldosCelula() {
	return saldosCelula;
}

public void addDadoSaldoEstoqueCelula(DadosSaldoEstoqueCelulaMaterial dado) {
	this.saldosCelula.add(dado);
}

/**
 * The caller passes inativa before padrao, matching this parameter order.
 */
public DadosCelula(Integer codigoCelula, String descricaoCelula, Integer codigoMaterial, boolean inativa, boolean padrao) {
	this.codigoCelula = codigoCelula;
	this.descricaoCelula = descricaoCelula;
	this.codigoMaterial = codigoMaterial;
	this.padrao = padrao;
	this.inativa = inativa;
}
}

/** Dados para o saldo da célula */
class DadosSaldoEstoqueCelulaMaterial {
private Date data = null;
/**
 * Zero defaults at scale 4. The constructor never sets saldoEstoque, so it stays zero until
 * setSaldoEstoque is called.
 */
private BigDecimal saldoEstoque = BigDecimal.ZERO.setScale(CASAS_MAIOR);
private BigDecimal valorPeps = BigDecimal.ZERO.setScale(CASAS_MAIOR);
private BigDecimal valorUeps = BigDecimal.ZERO.setScale(CASAS_MAIOR);
private BigDecimal valorCmc = BigDecimal.ZERO.setScale(CASAS_MAIOR);
/**
 * The pending totals default to zero, so placeholder rows and rows with no pending query report
 * zero entries and exits.
 */
private BigDecimal valorEntradaLiberar = BigDecimal.ZERO.setScale(CASAS_MAIOR);
private BigDecimal valorSaidaLiberar = BigDecimal.ZERO.setScale(CASAS_MAIOR);
private BigDecimal saldoEstoqueDisponivel = BigDecimal.ZERO.setScale(CASAS_MAIOR);
private boolean isSaldoAnterior = false;

public Date getData() {
	return data;
}

public void setData(Date data) {
	this.data = data;
}

public BigDecimal getSaldoEstoque() {
	return saldoEstoque;
}

public BigDecimal getValorPeps() {
	return valorPeps;
}

public BigDecimal getValorUeps() {
	return valorUeps;
}

public BigDecimal getValorCmc() {
	return valorCmc;
}

public void setSaldoEstoque(BigDecimal saldoEstoque) {
	this.saldoEstoque = saldoEstoque;
}

public BigDecimal getValorEntradaLiberar() {
	return valorEntradaLiberar;
}

public void setValorEntradaLiberar(BigDecimal valorEntradaLiberar) {
	this.valorEntradaLiberar = valorEntradaLiberar;
}

public BigDecimal getValorSaidaLiberar() {
	return valorSaidaLiberar;
}

public void setValorSaidaLiberar(BigDecimal valorSaidaLiberar) {
	this.valorSaidaLiberar = valorSaidaLiberar;
}

public BigDecimal getSaldoEstoqueDisponivel() {
	return saldoEstoqueDisponivel;
}

public void setSaldoEstoqueDisponivel(BigDecimal saldoEstoqueDisponivel) {
	this.saldoEstoqueDisponivel = saldoEstoqueDisponivel;
}

public void setSaldoAnterior(boolean isSaldoAnterior) {
	this.isSaldoAnterior = isSaldoAnterior;
}

public boolean isSaldoAnterior() {
	return isSaldoAnterior;
}

/**
 * The stored balance goes into saldoEstoqueDisponivel. The caller derives saldoEstoque afterwards.
 */
public DadosSaldoEstoqueCelulaMaterial(Date data, BigDecimal saldoEstoqueDisponivel, BigDecimal valorPeps, BigDecimal valorUeps, BigDecimal valorCmc, boolean isSaldoAnterior) {
	this.data = data;
	this.saldoEstoqueDisponivel = saldoEstoqueDisponivel;
	this.valorPeps = valorPeps;
	this.valorUeps = valorUeps;
	this.valorCmc = valorCmc;
	this.isSaldoAnterior = isSaldoAnterior;
}
}

/** Obtem o valor do movimento de um material em uma célula */
private BigDecimal[] getValorMovimentoCelula(String filial, Integer codigoMaterial, Date dataInicial, Date dataFinal, Integer celula) throws SQLException {
	// Sums the quantities of entries ('E') and exits ('S') with situation 'O' for one cell and
	// material, each bounded by the dates that are not null. COALESCE turns an empty set into
	// zero, and the single aggregate row is returned as {entradas, saidas}.
	StringBuilder buf = new StringBuilder();

	buf.append(" select COALESCE(SUM(CASE WHEN lce.lce_tipo = '" + "E" + "' THEN lce.lce_quantidade ELSE 0 END), 0) as entradas, ");
	buf.append("        COALESCE(SUM(CASE WHEN lce.lce_tipo = '" + "S" + "' THEN lce.lce_quantidade ELSE 0 END), 0) as saidas ");
	buf.append("   from lanctoestoque lce ");
	buf.append("  where lce.fil_codigo = ").append(Long.parseLong(filial.trim()));
	buf.append("    and lce.mat_codigo = ").append(codigoMaterial);
	buf.append("    and lce.lce_situacao = '" + "O" + "' ");
	buf.append("    and lce.cel_codigo = ").append(celula);
	if (dataInicial != null)
		buf.append("    and date_trunc('day', lce.lce_datahora) >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("' ");
	if (dataFinal != null)
		buf.append("    and date_trunc('day', lce.lce_datahora) <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append("' ");
	
	Statement st = Conexao.getStatement();
	ResultSet rs = Conexao.executeQuery(st, buf.toString());
	
	// The values are copied out of the result set before the finally block closes this method's
	// own statement.
	try {
		if (!rs.next())
			return null;
		return new BigDecimal[] { rs.getBigDecimal("entradas"), rs.getBigDecimal("saidas") };
	} finally {
		st.close();
	}
}

/**
 * The code is parsed from text into a long, so its leading zero is not kept. It serves as the
 * access module and as rel_codigo for the layout lookup.
 */
public static long getModuloAcesso() {
	return Long.parseLong("0801000400");
}

/**
 * Parsed the same way and passed to setModuloConfigurar in the constructor.
 */
public static long getModuloConfigurar() {
	return Long.parseLong("0801000401");
}
}
