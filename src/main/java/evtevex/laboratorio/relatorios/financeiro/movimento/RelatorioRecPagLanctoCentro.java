/*
 * Builds and previews a cost-center report of either receivable/payable titles or cash entries,
 * chosen by the int passed to the constructor. The constructor registers the filter widgets and
 * the configurable field list for that type. The print callback turns the filter values into SQL
 * fragments and runs one query that left-joins every cost center of the filial to its filtered
 * movements. It rolls the amounts up the center tree with the inner accumulator class and fills a
 * ModeloGridTable line by line. For titles it then adds registration and first-settlement data per
 * line, loads the report XML from relatoriosistema and hands model and filter texts to Gerador.
 */
package evtevex.laboratorio.relatorios.financeiro.movimento;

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
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RelatorioRecPagLanctoCentro extends FrmRelPadrao implements ImprimirRelatorioListener{

	/**
	 * Keys under which the constructor registers each filter widget and imprimirPressionado reads
	 * its value back. The filial, user, cost center and origin keys are also reused as names in
	 * the parameter map given to the report generator.
	 */
	private static final String FILTRO_CENTRO_CUSTO 				= "filtroCentroCusto";
	private static final String FILTRO_FILIAL_CENTRO_CUSTO 			= "filtroFilialCentroCusto";
	private static final String FILTRO_DATA_INICIAL 				= "filtroDataInicial";
	private static final String FILTRO_DATA_FINAL 					= "filtroDataFinal";
	private static final String FILTRO_VALOR_INICIAL				= "filtroValorInicial";
	private static final String FILTRO_VALOR_FINAL					= "filtroValorFinal";
	private static final String FILTRO_USUARIO						= "filtroUsuario";
	private static final String FILTRO_ORIGEM 						= "filtroOrigem"; 
	private static final String FILTRO_CAMPO_DATA					= "filtroData"; 
	private static final String FILTRO_ORDEM						= "filtroOrdem";
	private static final String FILTRO_SITUACAO						= "filtroSituacao";
	private static final String FILTRO_TIPO							= "filtroTipo";
	private static final String FILTRO_CONVENIO						= "filtroConvenio";
	private static final String FILTRO_ENTIDADE						= "filtroEntidade";
	private static final String FILTRO_PACIENTE						= "filtroPaciente";
	
	/**
	 * Sort labels of the Ordem combo. The chosen index selects the SQL expression at the same
	 * position in camposOrdemRecPag or camposOrdemLancto, so the three arrays must keep the same
	 * length and order; index 3, for example, orders by rpg.rpg_vencimento or lcx.lcx_vencimento.
	 */
	private static final String[] ordem = {"Código", "Núm. Doc.", "Dt. Cadastro", "Dt. Vencimento", "Valor Plano"};
	private static final String[] camposOrdemRecPag = {"rpg.rpg_codigo", "rpg.rpg_numerodocumento", "rpg.rpg_datahora", "rpg.rpg_vencimento", "valorReceberPagarCentroComSinal"};
	private static final String[] camposOrdemLancto = {"lcx.lcx_codigo", "lcx.lcx_documento", "lcx.lcx_datahora", "lcx.lcx_vencimento", "valorLancamentoCentroComSinal"};
	/**
	 * Date field labels for the cash entry report, paired by index with CAMPOSDATABANCOLANCTO;
	 * choosing index 1 filters on lcx_competencia.
	 */
	private static final String[] CAMPOSDATALANCTO = {"Vencimento","Competência","Cadastro","Conciliação"};
	private final String[] CAMPOSDATABANCOLANCTO = {"lcx_vencimento","lcx_competencia","lcx_datahora","lcx_conciliacao"};
	/**
	 * Date field labels for the receivable/payable report, paired by index with
	 * CAMPOSDATABANCORECPAG. Those columns are first written with an lcx. prefix and become rpg.
	 * only when the subquery text is rewritten.
	 */
	private static final String[] CAMPOSDATARECPAG = {"Vencimento","Documento","Cadastro","Processamento","Competência"};
	private static final String[] CAMPOSDATABANCORECPAG = {"rpg_vencimento","rpg_datadocumento","rpg_datahora","rpg_dataprocessamento","rpg_competencia"};
	private static final String[] situacaoRecPag = {"Todos",Tipos.tipoSituacaoReceberPagar("A"),Tipos.tipoSituacaoReceberPagar("Q"),
													Tipos.tipoSituacaoReceberPagar("V"),Tipos.tipoSituacaoReceberPagar("T"),
													Tipos.tipoSituacaoReceberPagar("S")};
	private static final String[] situacaoLancto = {"Todos",Tipos.tipoSituacaoLancamento("A"),Tipos.tipoSituacaoLancamento("O")};
	private static final String[] tipoRecPag = {"Todos",Tipos.tipoReceberPagar("R"),Tipos.tipoReceberPagar("P")};
	private static final String[] tipoLancto = {"Todos",Tipos.tipoLancamentoCaixa("C"),Tipos.tipoLancamentoCaixa("D")};
	
	// controle do tipo de relatório
	public static final int TIPO_RECEBERPAGAR = 0;
	/**
	 * Values of tipoRelatorio: 0 selects the receivable/payable report and 1 the cash entry
	 * report; getModuloAcesso and getConfigurarAcesso map them to module codes.
	 */
	public static final int TIPO_LANCAMENTO = 1;
	
	/**
	 * Tipo de relatorio:
	 * 
	 * Se receber pagar (0)
	 * Se lançamento caixa (1)
	 * 
	 */
	private int tipoRelatorio = TIPO_RECEBERPAGAR;
	
	/**
	 * Cost-center columns shared by both report types, after the filial columns from Constantes.
	 * Names here and in camposLancamento, camposRecPag and camposCadastros are model columns and,
	 * apart from totals, sums and settlement columns, also SQL aliases, because values are read
	 * with rs.getObject by the same name; a new field needs a matching alias.
	 */
	private final String[] camposRelatorio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[] {
		"reduzidoCentroCusto", "descricaoCentroCusto", "contaCentroCusto", "filialCentroCusto", "nivelCentroCusto", "paiCentroCusto", "totalCentroCusto", "valorSomatorio",
		"totalCentroCustoComSinal", "valorSomatorioComSinal", "operacaoCentroCusto"
	});
	
	/**
	 * campos de lancamento de caixa que podem ser customizados para o relatório
	 */
	private static final String[] camposLancamento = new String[] {
		"codigoLancamento", "tipoPagamentoLancamento", "contaLancamento", "documentoLancamento", "valorLancamento", "valorTotalLancamento", "vencimentoLancamento",
		"tipoLancamento", "valorLancamentoCentro", "codigoOrigemLancamentoCentro", "competenciaLancamento", "conciliacaoLancamento", "emissaoLancamento",
		"valorLancamentoCentroComSinal", "situacaoLancamento"
	};
	
	/**
	 * campos de contas a pagar/receber que podem ser customizados para o relatório
	 */
	private static final String[] camposRecPag = new String[] {
		"codigoReceberPagar", "vencimentoReceberPagar", "tipoReceberPagar", "tipoDocumentoReceberPagar", "numeroDocumentoReceberPagar", "parcelaReceberPagar",
		"dataDocumentoReceberPagar", "dataProcessamentoReceberPagar", "codigoSerieReceberPagar", "situacaoReceberPagar", "valorReceberPagar", "valorTotalReceberPagar",
		"valorReceberPagarCentroComSinal", "valorReceberPagarCentro", "dataHoraReceberPagar", "codigoOrigemReceberPagar", "competenciaReceberPagar",
		"dataVencimentoLancamentoBaixa", "dataCompetenciaLancamentoBaixa", "dataConciliacaoLancamentoBaixa", "codigoBaixa", "situacaoLancamentoBaixa"
	};
	
	/**
	 * campos de cadastros que podem ser customizados para o relatório
	 */
	private static final String[] camposCadastros = new String[] {
		"codigoCadastro", "fantasiaCadastro", "nomeSocialPaciente", "razaoSocialCadastro", "foneCadastro", "enderecoCadastro", "numeroEnderecoCadastro",
		"tipoLogradouroCadastro", "faxCadastro", "complementoCadastro", "cepCadastro", "codigoCidadeCadastro", "nomeCidadeCadastro"		
	};
	
	/**
	 * Configures the form for one report type: description bar, filters, access modules and
	 * configurable fields all depend on tipoRelatorio, which is set only here.
	 */
	public RelatorioRecPagLanctoCentro(int tipoRelatorio) {
		this.tipoRelatorio = tipoRelatorio;
		if (this.tipoRelatorio == TIPO_RECEBERPAGAR) {
			montaBarraDescricao("Relatório de Receber/Pagar por Centro de Custo",
								"Movimentação de Títulos nos centros de custo", "relatorios/rel_receber_pagar_centro-de-custo.jpg");
		} else if (this.tipoRelatorio == TIPO_LANCAMENTO) {
			montaBarraDescricao("Relatório de Lançamentos por Centro de Custo",
								"Movimentação nos centros de custo", "relatorios/rel_lancamentos_centro-de-custo.jpg");
		} else {
			// An unknown type shows an error and returns before the listener and any filter are
			// registered.
			Funcoes.mensagem(this, "Tipo de relatório incorreto.", Funcoes.MENSAGEM_ERRO);
			return;
		}
		
		adicionaRelatorioListener(this);
		
		adicionaItemFiltro(FILTRO_FILIAL_CENTRO_CUSTO, "Filial", "filiais_postocoleta", "", 
				1, new String[] {"fil_codigo", "fil_descricao"}, 
				new String[] {"Código", "Descrição"}, new int[] {70, 0});
		// Only active users are offered in the user lookup.
		adicionaItemFiltro(FILTRO_USUARIO,	"Usuário", "usuario"," usr_inativo = false ",
				1, new String[] {"usr_codigo", "usr_nome"},
				new String[] {"Código", "Nome"}, new int[] {70, 0});		
		// The cost center, origin, convenio, entity and patient lookups are restricted to
		// Variaveis.filialPadrao when built, independent of the Filial filter chosen later.
		adicionaItemFiltro(FILTRO_CENTRO_CUSTO, "Centro Custo", "centrocusto", 
				"fil_codigo = " + Variaveis.filialPadrao, 2,
				new String[] {"ccu_reduzido", "ccu_conta", "ccu_descricao"}, new String[] {"Código", "Conta", "Descrição" },
				new int[] {70, 120, 0});
		adicionaItemFiltro(FILTRO_ORIGEM, "Origem", "origemplanocusto", "fil_codigo = " + Variaveis.filialPadrao,
				1, new String[] {"opc_codigo", "opc_descricao", "opc_padrao"}, 
				new String[] {"Código", "Descrição", "Padrão"}, new int[] {70, 0, 50});
		// Cash entries get only the date field combo here; the other branch adds convenio, entity
		// and patient filters, whose codes imprimirPressionado compares with rpg columns, before
		// its own date combo.
		if(tipoRelatorio == TIPO_LANCAMENTO){
			adicionaFiltroCombo(FILTRO_CAMPO_DATA, "Campo Data:", CAMPOSDATALANCTO, 0);
		}else{
			adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao,
					1, new String[] {"con_codigo", "con_fantasia"}, 
					new String[] {"Código", "Nome Fantasia"}, new int[] {70, 0});
			adicionaItemFiltro(FILTRO_ENTIDADE,"Entidade","entidade",
					"fil_codigo = "+Variaveis.filialPadrao+" and ent_inativo = false",
					1,
					new String[] {"ent_codigo", "ent_razaosocial"},
					new String[] {"Código", "Razão Social"},
					new int[] {70, 0});
			// For filial types A or V the patient lookup omits the social name column; any other
			// filial type shows it as a third column.
			if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A") ||
				Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
				adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao,
						2,  new String[] {"pac_codigo", "pac_nome"},
						new String[] {"Código", "Nome"}, new int[] {70, 0}, false, new int[] {70, 0});	
			} else {
				adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao,
						2,  new String[] {"pac_codigo", "pac_nome", "pac_nomesocial"},
						new String[] {"Código", "Nome", "Nome Social"}, new int[] {70, 0, 0}, false, new int[] {70, 0, 0});
			}
			adicionaFiltroCombo(FILTRO_CAMPO_DATA, "Campo Data:", CAMPOSDATARECPAG, 0);
		}
		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
		adicionaFiltroDecimal(FILTRO_VALOR_INICIAL, "Valor Inicial:", 0);
		adicionaFiltroDecimal(FILTRO_VALOR_FINAL, "Valor Final:", 0);
		if(tipoRelatorio == TIPO_RECEBERPAGAR){
			adicionaFiltroCombo(FILTRO_SITUACAO, "Situação:", situacaoRecPag, 0);
		}else{
			adicionaFiltroCombo(FILTRO_SITUACAO, "Situação:", situacaoLancto, 0);
		}
		if(tipoRelatorio == TIPO_RECEBERPAGAR){
			adicionaRetornaFiltroCombo(FILTRO_TIPO, "Tipo:", tipoRecPag, 0);
		}else{
			adicionaRetornaFiltroCombo(FILTRO_TIPO, "Tipo:", tipoLancto, 0);
		}
		adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
		
		// The access module code is also the rel_codigo used later to fetch the report XML, so
		// both follow the same tipoRelatorio.
		setModuloConfigurar(getConfigurarAcesso(this.tipoRelatorio));
		setModuloAcesso(getModuloAcesso(this.tipoRelatorio));
				
		// The configurable field list equals the column list of the ModeloGridTable that
		// imprimirPressionado builds for the same type.
		if (tipoRelatorio == TIPO_LANCAMENTO) {
			setCamposConfigurador(ArraysUtil.concatenar(camposRelatorio, camposLancamento));
		} else {
			setCamposConfigurador(ArraysUtil.concatenar(ArraysUtil.concatenar(camposRelatorio, camposRecPag), camposCadastros));
		}
	}

	/**
	 * Runs the whole report on the print action: check the filial, build WHERE fragments, query,
	 * roll totals up the center tree, fill the model, add settlement data for titles, then
	 * preview. Each exit that shows no report re-enables the print button.
	 */
	@Override
	public void imprimirPressionado() {
		// Two statements are needed because JDBC closes a statement's open ResultSet when it runs
		// another query: st carries the main result while st2 serves the per-line registration
		// lookups in pegaDadosCadastro.
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL_CENTRO_CUSTO, 0);
		// At most one filial is accepted; the settlement lookup further down uses only filiais[0],
		// and with none selected the query falls back to Variaveis.filialPadrao.
		if(filiais != null && filiais.length > 1) {
			Funcoes.mensagem(this, "Apenas uma filial deve ser selecionada para o relatório", 
					Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;
		}
		
		/**
		 * tratamento dos filtros
		 */
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// whereRpg holds conditions on movement rows, whereRcc the amount range and whereOrigem
		// the origin list. All are written against the cash-entry aliases lcx and lcc and start
		// with " and ", so each can be appended right after existing conditions.
		StringBuilder whereRpg = new StringBuilder();
		StringBuilder whereRcc = new StringBuilder();
		StringBuilder whereOrigem = new StringBuilder();
		
		if(tipoRelatorio == TIPO_LANCAMENTO){
			// Date bounds are inclusive and compare the chosen column cast to date, so a timestamp
			// column such as lcx_datahora matches for the whole day; a date that fails
			// Funcoes.verificaData adds no bound.
			if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))){
				whereRpg.append(" and cast(lcx."+CAMPOSDATABANCOLANCTO[getFiltroComboIndice(FILTRO_CAMPO_DATA)]+" as date)");
				whereRpg.append(" >= '");
				whereRpg.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
				whereRpg.append("'");
			}
			
			if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))){
				whereRpg.append(" and cast(lcx."+CAMPOSDATABANCOLANCTO[getFiltroComboIndice(FILTRO_CAMPO_DATA)]+" as date)");
				whereRpg.append(" <= '");
				whereRpg.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
				whereRpg.append("'");
			}
		}else{
			// The title date column also gets the lcx. prefix; the lcx to rpg replacement at query
			// assembly turns lcx.rpg_vencimento into rpg.rpg_vencimento.
			if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))){
				whereRpg.append(" and cast(lcx."+CAMPOSDATABANCORECPAG[getFiltroComboIndice(FILTRO_CAMPO_DATA)]+" as date)");
				whereRpg.append(" >= '");
				whereRpg.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
				whereRpg.append("'");
			}
			
			if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))){
				whereRpg.append(" and cast(lcx."+CAMPOSDATABANCORECPAG[getFiltroComboIndice(FILTRO_CAMPO_DATA)]+" as date)");
				whereRpg.append(" <= '");
				whereRpg.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
				whereRpg.append("'");
			}
		}
		// Amount limits test the entry's total value. numeroSql normalizes the typed text, so
		// 1.5E2 is written as 150.
		if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_INICIAL))) {
			whereRcc.append(" and lcx.lcx_valortotal >= ");
			whereRcc.append(numeroSql(getFiltroTexto(FILTRO_VALOR_INICIAL)));
			whereRcc.append(" ");
		}
		if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_FINAL))) {
			whereRcc.append(" and lcx.lcx_valortotal <= ");
			whereRcc.append(numeroSql(getFiltroTexto(FILTRO_VALOR_FINAL)));
			whereRcc.append(" ");
		}
		
		// Selected users become an IN list of quoted codes, with quotes doubled by textoSql; rows
		// with no user still pass through the IS NULL alternative. Users 5 and 7 give
		// (lcx.usr_codigo in ('5', '7') OR lcx.usr_codigo IS NULL).
		String[] usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
		if(usuario != null){
			whereRpg.append(" and (lcx.usr_codigo in (");
			for (int i = 0; i < usuario.length; i++) {
				whereRpg.append("'");
				whereRpg.append(textoSql(usuario[i]));
				whereRpg.append("'");
				if (i < usuario.length-1)
					whereRpg.append(", ");
			}
			whereRpg.append(") OR lcx.usr_codigo IS NULL)");
		}
		
		if(tipoRelatorio == TIPO_RECEBERPAGAR){
			String combo = getFiltroCombo(FILTRO_SITUACAO).toString();
			if(combo.equals(situacaoRecPag[0])){
				whereRpg.append(" and rpg.rpg_situacao IN('");
				whereRpg.append("A").append("', '");
				whereRpg.append("Q").append("', '");
				whereRpg.append("V").append("', '");
				whereRpg.append("T").append("', '");
				whereRpg.append("S").append("') ");
			}else{
				whereRpg.append(" and rpg.rpg_situacao = '");
				if(combo.equals(situacaoRecPag[1]))
					whereRpg.append("A");
				else if(combo.equals(situacaoRecPag[2]))
					whereRpg.append("Q");
				else if(combo.equals(situacaoRecPag[3]))
					whereRpg.append("V");
				else if(combo.equals(situacaoRecPag[4]))
					whereRpg.append("T");
				else if(combo.equals(situacaoRecPag[5]))
					whereRpg.append("S");
				whereRpg.append("' ");
			}
		}else{
			String combo = getFiltroCombo(FILTRO_SITUACAO).toString();
			if(combo.equals(situacaoLancto[0])){
				whereRpg.append(" and lcx.lcx_situacao IN('");
				whereRpg.append("A").append("', '");
				whereRpg.append("O");
				whereRpg.append("') ");
			}else{
				whereRpg.append(" and lcx.lcx_situacao = '");
				if(combo.equals(situacaoLancto[1]))
					whereRpg.append("A");
				else
					whereRpg.append("O");
				whereRpg.append("' ");
			}
		}
		
		if(tipoRelatorio == TIPO_RECEBERPAGAR){
			String combo = getFiltroCombo(FILTRO_TIPO).toString();
			if(combo.equals(tipoRecPag[0])){
				whereRpg.append(" and rpg.rpg_tipo IN('");
				whereRpg.append("R").append("', '");
				whereRpg.append("P");
				whereRpg.append("') ");
			}else{
				whereRpg.append(" and rpg.rpg_tipo = '");
				if(combo.equals(tipoRecPag[1]))
					whereRpg.append("R");
				else
					whereRpg.append("P");
				whereRpg.append("' ");
			}
		}else{
			String combo = getFiltroCombo(FILTRO_TIPO).toString();
			if(combo.equals(tipoLancto[0])){
				whereRpg.append(" and lcx.lcx_tipo IN('");
				whereRpg.append("C").append("', '");
				whereRpg.append("D");
				whereRpg.append("') ");
			}else{
				whereRpg.append(" and lcx.lcx_tipo = '");
				if(combo.equals(tipoLancto[1]))
					whereRpg.append("C");
				else
					whereRpg.append("D");
				whereRpg.append("' ");
			}
		}
		
		// Origin codes are written against lcc.opc_codigo; for titles the fragment is rewritten to
		// rpg.opc_codigo and placed in the join condition instead of the subquery.
		String[] origem = getSelecionadosFiltro(FILTRO_ORIGEM, 0);
		if (origem != null) {
			whereOrigem.append(" and lcc.opc_codigo in (");
			for (int i = 0; i < origem.length; i++) {
				whereOrigem.append("'");
				whereOrigem.append(textoSql(origem[i]));
				whereOrigem.append("'");
				if (i < origem.length-1)
					whereOrigem.append(", ");
			}
			whereOrigem.append(")");
		}
		
		/**
		 * filtro de codigo dos cadastros
		 */
		StringBuilder bufCadastros = new StringBuilder();
		// Convenio, entity and patient selections are ORed, so a title matches if any selected
		// code is its convenio, entity or patient, and the whole group is ANDed to the other
		// filters as one parenthesized term.
		String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
		if (convenio != null) {
			bufCadastros.append(" rpg.con_codigo in (");
			for (int i = 0; i < convenio.length; i++) {
				bufCadastros.append("'");
				bufCadastros.append(textoSql(convenio[i]));
				bufCadastros.append("'");
				if (i < convenio.length - 1) bufCadastros.append(", ");
			}
			bufCadastros.append(")");
		}
		String[] entidade = getSelecionadosFiltro(FILTRO_ENTIDADE,0);
		if(entidade != null){
			if(bufCadastros.length() > 0) bufCadastros.append(" or ");
			bufCadastros.append(" rpg.ent_codigo in (");
			for(int i = 0;i < entidade.length;i++){
				bufCadastros.append("'");
				bufCadastros.append(textoSql(entidade[i]));
				bufCadastros.append("'");
				if(i < entidade.length - 1) bufCadastros.append(", ");
			}
			bufCadastros.append(")");
		}
		String[] paciente = getSelecionadosFiltroAvancado(FILTRO_PACIENTE,0);
		if(paciente != null){
			if(bufCadastros.length() > 0) bufCadastros.append(" or ");
			bufCadastros.append(" rpg.pac_codigo in (");
			for(int i = 0;i < paciente.length;i++){
				bufCadastros.append("'");
				bufCadastros.append(textoSql(paciente[i]));
				bufCadastros.append("'");
				if(i < paciente.length - 1) bufCadastros.append(", ");
			}
			bufCadastros.append(")");
		}
		
		if(bufCadastros.length() > 0){
			whereRpg.append(" and (").append(bufCadastros.toString()).append(") ");
		}
		
		try {
			/**
			 * query principal
			 */
			StringBuilder buf = new StringBuilder();
			// The selected aliases equal the names in camposRelatorio and the type's field list,
			// which is how the fill loop later reads each value by name.
			buf.append("select ");
			buf.append("a.ccu_reduzido as reduzidoCentroCusto, a.ccu_descricao as descricaoCentroCusto, a.ccu_conta as contaCentroCusto, ");
			buf.append("a.fil_codigo as filialCentroCusto, a.ccu_nivel as nivelCentroCusto, a.ccu_pai as paiCentroCusto, a.ccu_operacao as operacaoCentroCusto, ");
			
			if(tipoRelatorio == TIPO_LANCAMENTO){
				buf.append("lcx.lcx_codigo as codigoLancamento, ");
				buf.append("lcx.lcx_tipopagamento as tipoPagamentoLancamento, ");
				buf.append("lcx.lcx_conta as contaLancamento, ");
				buf.append("lcx.lcx_documento as documentoLancamento, ");
				buf.append("lcx.lcx_vencimento as vencimentoLancamento, ");
				buf.append("lcx.lcx_datahora as emissaoLancamento, ");
				buf.append("lcx.lcx_conciliacao as conciliacaoLancamento, ");
				buf.append("lcx.lcx_competencia as competenciaLancamento, ");
				buf.append("lcx.lcx_tipo as tipoLancamento, ");
				buf.append("lcx.opc_codigo as codigoOrigemLancamentoCentro, ");
				buf.append("lcx.lcx_valor as valorLancamento, ");
				buf.append("lcx.lcx_valortotal as valorTotalLancamento, ");
				buf.append("lcx.lcc_valor as valorLancamentoCentro, ");
				buf.append("lcx.lcx_situacao as situacaoLancamento, ");
				// Signed value: the center amount stays positive when the center's operation is A
				// and is negated otherwise, so 100 under a non-A center becomes -100. Totals carry
				// both versions side by side.
				buf.append("CASE WHEN a.ccu_operacao = 'A' THEN lcx.lcc_valor ELSE lcx.lcc_valor * (-1) END as valorLancamentoCentroComSinal, ");
			}else{
				buf.append("rpg.rpg_datahora as dataHoraReceberPagar, ");
				buf.append("rpg.rpg_vencimento as vencimentoReceberPagar, ");
				buf.append("rpg.rpg_competencia as competenciaReceberPagar, ");
				buf.append("rpg.rpg_codigo as codigoReceberPagar, ");
				buf.append("rpg.rpg_tipo as tipoReceberPagar, ");
				buf.append("rpg.rpg_tipodocumento as tipoDocumentoReceberPagar, ");
				buf.append("rpg.rpg_numerodocumento as numeroDocumentoReceberPagar, ");
				buf.append("rpg.rpg_parcela as parcelaReceberPagar, ");
				buf.append("rpg.rpg_datadocumento as dataDocumentoReceberPagar, ");
				buf.append("rpg.rpg_dataprocessamento as dataProcessamentoReceberPagar, ");
				buf.append("rpg.ser_codigo as codigoSerieReceberPagar, ");
				buf.append("rpg.rpg_situacao as situacaoReceberPagar, ");
				buf.append("rpg.opc_codigo as codigoOrigemReceberPagar, ");
				buf.append("rpg.rpg_valor as valorReceberPagar, ");
				buf.append("rpg.rpg_valortotal as valorTotalReceberPagar, ");
				buf.append("rpg.rcc_valor as valorReceberPagarCentro, ");
				buf.append("CASE WHEN a.ccu_operacao = 'A' THEN rpg.rcc_valor ELSE rpg.rcc_valor * (-1) END as valorReceberPagarCentroComSinal, ");
				buf.append(" rpg.rpg_tipocadastro as tipoCadastro, ");
				// codigoCadastro takes the patient code for registration type P, the convenio code
				// for O and the entity code for anything else, matching the three branches of
				// pegaDadosCadastro.
				buf.append(" CASE WHEN rpg.rpg_tipocadastro = '").append("P").append("' THEN rpg.pac_codigo ");
				buf.append("      WHEN rpg.rpg_tipocadastro = '").append("O").append("' THEN rpg.con_codigo ");
				buf.append("      ELSE rpg.ent_codigo END as codigoCadastro, ");
			}
			
			buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, ");
			buf.append("filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, ");
			buf.append("filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, ");
			buf.append("cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial, ");
			buf.append("bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
			buf.append("from centrocusto a ");
			
			/**
			 * verifica o tipo de relatorio e monta a condição de acordo para o centro de custo
			 */
			if (tipoRelatorio == TIPO_LANCAMENTO) {
				// The left join keeps every cost center of the filial even with no matching
				// movement. Such a center yields one row with null movement columns, while a
				// center with n movements yields n rows. Entries in situation C are excluded here
				// together with the user filters.
				buf.append("left join (select lcc.*, lcx.lcx_tipo, lcx.lcx_tipopagamento, lcx.lcx_conta, lcx.lcx_documento, lcx.lcx_situacao, ");
				buf.append(" lcx.lcx_valor, lcx.lcx_valortotal, lcx.lcx_vencimento, lcx.lcx_competencia, lcx.lcx_datahora, lcx.lcx_conciliacao ");
				buf.append(" from lanctocaixacentrocusto lcc, lanctocaixa lcx where lcx.lcx_codigo = lcc.lcx_codigo ");
				buf.append("and lcx.fil_codigo = lcc.fil_codigo ");
				buf.append("and lcx.lcx_situacao <> '").append("C").append("' ");
				buf.append(whereRpg.toString() + whereRcc.toString() + whereOrigem.toString());
				buf.append(") as lcx on (a.ccu_reduzido = lcx.ccu_reduzido and a.fil_codigo = lcx.fil_codigo) ");
			} else {
				// Titles are limited to situations A, Q, V, T and S inside the subquery whatever
				// the combo says; the combo condition in whereRpg narrows further.
				buf.append("left join (select rcc.ccu_reduzido, rcc.rcc_valor, rcc.opc_codigo, rpg.* from receberpagarcentrocusto rcc, receberpagar rpg where rcc.rpg_codigo = rpg.rpg_codigo ");
				buf.append("and rcc.fil_codigo = rpg.fil_codigo and rpg.rpg_situacao IN ('").append("A").append("', '");
				buf.append("Q").append("', '");
				buf.append("V").append("', '");
				buf.append("T").append("', '");
				buf.append("S").append("') ");
				// Filters are built once with cash-entry aliases and adapted here by text
				// replacement, so any new fragment must stay valid after every lcx becomes rpg and
				// every lcc becomes rcc.
				buf.append(whereRpg.toString().replaceAll("lcx", "rpg").replaceAll("lcc", "rcc"));
				buf.append(") as rpg on (a.ccu_reduzido = rpg.ccu_reduzido and a.fil_codigo = rpg.fil_codigo ");
				// The amount range goes into the ON clause rather than the subquery. " and
				// lcx.lcx_valortotal >= 10 " does not contain "lcx_valor ", so only the lcx to rpg
				// replacement applies, giving " and rpg.rpg_valortotal >= 10 ".
				buf.append(whereRcc.toString().replaceAll("lcx_valor ", "rcc_valor").replaceAll("lcx", "rpg").replaceAll("lcc", "rcc"));
				buf.append(whereOrigem.toString().replaceAll("lcc", "rpg"));
				buf.append(") ");
			}
			
			// para pegar dados da filial
			buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
			buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
			buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			
			// No filial selected means the default filial; one selected filial is written as an IN
			// list with a single value.
			buf.append("where a.fil_codigo ");
			if (filiais == null || filiais.length == 0) {
				buf.append(" = ").append(Variaveis.filialPadrao);
			} else {
				buf.append(" in (");
				for (int i=0; i < filiais.length; i++) {
					buf.append(numeroSql(filiais[i]));
					if (i < filiais.length - 1 ) {
						buf.append(", ");
					}
				}
				buf.append(")");
			}
			/**
			 * pega o maior nivel da tabela de centro de custo
			 */
			int maiorNivel = 0;
			ResultSet rs = null;
			// Deepest level over the whole centrocusto table, or 0 if the query fails. It is
			// replaced by the deepest level among the report rows as soon as the main query
			// returns data.
			try {
				rs = Conexao.executeQuery(st, "select MAX(a.ccu_nivel) as maiorNivel from centrocusto a");
				rs.next();
				maiorNivel = rs.getInt("maiorNivel");
			} catch (Exception ex) {
				// em caso de erro considera o nivel como 0
				maiorNivel = 0;
			}
			/**
			 * filtro de centro de custo
			 */
			String[] centrocusto = getSelecionadosFiltro(FILTRO_CENTRO_CUSTO, 0);
			// Selected centers are extended with all ancestors and descendants, so the printed
			// tree includes the path to the root and the whole subtree. Selecting 3, with parent 1
			// and children 12 and 13, gives IN (3, 1, 12, 13).
			if (centrocusto != null) {
				buf.append(" and a.ccu_reduzido in (");
				ArrayList<Integer> arrayAux = new ArrayList<Integer>();
				for (int i = 0; i < centrocusto.length; i++) {
					arrayAux.add(new Integer(centrocusto[i]));
				}
				// Both helpers clear and refill the list they receive while walking the tree, so
				// each gets its own clone and arrayAux keeps the selected codes.
				ArrayList<Integer> arrayAcima = getCentrosAcima((ArrayList<Integer>)arrayAux.clone());
				ArrayList<Integer> arrayAbaixo = getCentrosAbaixo((ArrayList<Integer>)arrayAux.clone());
				if (arrayAcima != null) {
					for (int i = 0; i < arrayAcima.size(); i++) {
						if (!arrayAux.contains(arrayAcima.get(i))) arrayAux.add(arrayAcima.get(i));
					}
				}
				if (arrayAbaixo != null) {
					for (int i = 0; i < arrayAbaixo.size(); i++) {
						if (!arrayAux.contains(arrayAbaixo.get(i))) arrayAux.add(arrayAbaixo.get(i));
					}
				}
				for (int i = 0; i < arrayAux.size(); i++) {
					buf.append(arrayAux.get(i));
					if (i < arrayAux.size() - 1 ) {
						buf.append(", ");
					}
				}
				buf.append(")");
			}
			// Ordering by account first keeps the rows of each center together, which the print
			// loop needs when it compares a row's center with the previous one; the trailing code
			// breaks ties.
			buf.append(" order by a.ccu_conta, ");
			
			int indice = getFiltroComboIndice(FILTRO_ORDEM);
			if (tipoRelatorio == TIPO_RECEBERPAGAR) {
				buf.append(camposOrdemRecPag[indice]).append(", rpg.rpg_codigo ");
			} else {
				buf.append(camposOrdemLancto[indice]).append(", lcx.lcx_codigo ");
			}
				
			// Running this on st replaces the result of the deepest-level query. The later calls
			// to last, first and previous need a scrollable result set.
			rs = Conexao.executeQuery(st, buf.toString());
			BigDecimal somatorioAux = new BigDecimal(0).setScale(2, RoundingMode.HALF_UP);
			BigDecimal somatorioComSinalAux = new BigDecimal(0).setScale(2, RoundingMode.HALF_UP);
			arrayValoresCentroCusto arrayCentros = null;
			// The accumulator is sized to the row count, which bounds the number of distinct
			// centers in the result. maiorNivel is then recomputed as the deepest nivelCentroCusto
			// among the rows.
			if (rs.next()) {
				maiorNivel = 0;
				rs.last();
				int qtdeLinhas = rs.getRow();				
				arrayCentros = new arrayValoresCentroCusto(qtdeLinhas);
				rs.first();
				do {
					if (rs.getInt("nivelCentroCusto") > maiorNivel) {
						maiorNivel = rs.getInt("nivelCentroCusto");
					}
				} while (rs.next());
				
				// Totals roll up one level per pass, from the deepest level to 1, with a full scan
				// of the result each time. On a deepest-level row, the row value goes both to its
				// own center and directly to the parent. On any higher level, the child's whole
				// accumulated total is added to the parent on its first row, and the values of its
				// later rows are added one by one. Example: leaf 12 under center 3 with
				// rows of 100 and 50 gives 12 = 150, and 3 receives 100, then 50. On the next
				// pass, 3's total of 150 goes to 3's parent.
				for (int i = maiorNivel; i > 0; i--) {
					// centrosRepassados lists the centers of the current level whose accumulated
					// total has already gone to the parent in this pass; it starts empty for each
					// level.
					ArrayList<Integer> centrosRepassados = new ArrayList<Integer>();
					rs.first();
					do {
						if (rs.getInt("nivelCentroCusto") == i) {
							if (tipoRelatorio == TIPO_LANCAMENTO) {
								arrayCentros.somaValorConta(rs.getInt("reduzidoCentroCusto"), rs.getBigDecimal("valorLancamentoCentro"), rs.getBigDecimal("valorLancamentoCentroComSinal"));
							} else {
								arrayCentros.somaValorConta(rs.getInt("reduzidoCentroCusto"), rs.getBigDecimal("valorReceberPagarCentro"), rs.getBigDecimal("valorReceberPagarCentroComSinal"));
							}
							// Grand sums take each row once, in the pass for its own level. A
							// center without movements has null values, BigDecimal.add throws on
							// null and the empty catch skips the row, so it adds nothing.
							try {
								if (tipoRelatorio == TIPO_LANCAMENTO) {
									somatorioAux = somatorioAux.add(rs.getBigDecimal("valorLancamentoCentro"));
									somatorioComSinalAux = somatorioComSinalAux.add(rs.getBigDecimal("valorLancamentoCentroComSinal"));
								} else {
									somatorioAux = somatorioAux.add(rs.getBigDecimal("valorReceberPagarCentro"));
									somatorioComSinalAux = somatorioComSinalAux.add(rs.getBigDecimal("valorReceberPagarCentroComSinal"));
								}								
							} catch (Exception e) {}
							// A parent code of 0, which is also what getInt returns for a null
							// ccu_pai, marks a root, whose total is passed nowhere.
							if (rs.getInt("paiCentroCusto") != 0) {
								// A center can have several rows, so its accumulated total is
								// passed up only on its first row, and each later row value
								// separately. Passing the accumulated total would add it once per
								// row.
								if (i == maiorNivel || centrosRepassados.contains(rs.getInt("reduzidoCentroCusto"))) {
									if (tipoRelatorio == TIPO_LANCAMENTO) {
										arrayCentros.somaValorConta(rs.getInt("paiCentroCusto"), rs.getBigDecimal("valorLancamentoCentro"), rs.getBigDecimal("valorLancamentoCentroComSinal"));
									} else {
										arrayCentros.somaValorConta(rs.getInt("paiCentroCusto"), rs.getBigDecimal("valorReceberPagarCentro"), rs.getBigDecimal("valorReceberPagarCentroComSinal"));
									}
								} else {
									centrosRepassados.add(rs.getInt("reduzidoCentroCusto"));
									arrayCentros.somaValorConta(rs.getInt("paiCentroCusto"), rs.getInt("reduzidoCentroCusto"));
								}
							}
						}
					} while (rs.next());
				}
			}
			/**
			 * um 'for' para pegar o index do campo que contem o reduzido das contas na hora de montar o modelo
			 */
			rs.first();
			// Position of reduzidoCentroCusto in camposRelatorio, used to read a row's center code
			// when looking up its totals; it stays 0 if the name is absent.
			int posCampoReduzidoRelatorio = 0;
			for (int i = 0; i < camposRelatorio.length; i++) {
				if (camposRelatorio[i].equals("reduzidoCentroCusto")) {
					posCampoReduzidoRelatorio = i;
					break;
				}
			}
			
			// Second walk over the same rows to build the model. At the deepest level a center
			// prints as one header line followed by one line per movement; higher levels print a
			// header line per row. reduzidoCentroCusto remembers the center of the previous
			// deepest-level row, and -1 means none.
			rs.beforeFirst();
			int reduzidoCentroCusto = -1;
			boolean imprimeLancto = false;
			if (rs.next()) {
				ModeloGridTable modelo = null;
				
				if (tipoRelatorio == TIPO_LANCAMENTO) {
					modelo = new ModeloGridTable(ArraysUtil.concatenar(camposRelatorio, camposLancamento));
				} else {
					modelo = new ModeloGridTable(ArraysUtil.concatenar(ArraysUtil.concatenar(camposRelatorio, camposRecPag), camposCadastros));
				}
				
				do {
					Object[] o = null;
					if (tipoRelatorio == TIPO_LANCAMENTO) {
						o = new Object[camposRelatorio.length + camposLancamento.length];
					} else {
						o = new Object[camposRelatorio.length + camposRecPag.length + camposCadastros.length];
					}
					/**
					 * se o nivel da linha atual(nivelCentroCusto) for igual ao nivel maximo
					 * deve-se imprimir tambem cada um dos lanctos de caixa do centro de custo
					 * para isso, a variavel 'imprimeLancto' deve ser 'true'
					 */
					if (rs.getInt("nivelCentroCusto") == maiorNivel) {
						// A deepest-level row with no remembered center, or a different one,
						// produces the header; a row that repeats the remembered center produces a
						// movement line.
						if (reduzidoCentroCusto == -1) {
							imprimeLancto = false;
						} else if (reduzidoCentroCusto == rs.getInt("reduzidoCentroCusto")) {
							imprimeLancto = true;
						} else {
							imprimeLancto = false;
						}
						reduzidoCentroCusto = rs.getInt("reduzidoCentroCusto");
						// Movement lines fill only movement and registration columns, and the
						// center columns of o stay null. Payment type and entry type codes become
						// descriptions through Tipos, with an empty text for a null entry type.
						if (imprimeLancto) {
							if (tipoRelatorio == TIPO_LANCAMENTO) {
								for (int i = 0; i < camposLancamento.length; i++) {
									if (camposLancamento[i].equals("tipoPagamentoLancamento")) {
										o[modelo.findColumn(camposLancamento[i])] = Tipos.tipoPagamento(rs.getString(camposLancamento[i]));
									} else if (camposLancamento[i].equals("tipoLancamento")) {
										if (rs.getString(camposLancamento[i]) != null) {
											o[modelo.findColumn(camposLancamento[i])] = Tipos.tipoLancamentoCaixa(rs.getString(camposLancamento[i]));
										} else {
											o[modelo.findColumn(camposLancamento[i])] = "";
										}
									} else {
										o[modelo.findColumn(camposLancamento[i])] = rs.getObject(camposLancamento[i]);
									}
								}
							} else {
								// The five settlement columns are left empty here and filled after
								// the loop by the per-line settlement query.
								for (int i = 0; i < camposRecPag.length; i++) {
									if (camposRecPag[i].equals("tipoDocumentoReceberPagar")) {
										o[modelo.findColumn(camposRecPag[i])] = Tipos.tipoDocumento(rs.getString(camposRecPag[i]));
									} else if (camposRecPag[i].equals("tipoReceberPagar")) {
										if (rs.getString(camposRecPag[i]) != null) {
											o[modelo.findColumn(camposRecPag[i])] = Tipos.tipoReceberPagar(rs.getString(camposRecPag[i]));
										} else {
											o[modelo.findColumn(camposRecPag[i])] = "";
										}
									} else if (camposRecPag[i].equalsIgnoreCase("dataVencimentoLancamentoBaixa")){
									} else if (camposRecPag[i].equalsIgnoreCase("dataCompetenciaLancamentoBaixa")){
									} else if (camposRecPag[i].equalsIgnoreCase("dataConciliacaoLancamentoBaixa")){
									} else if (camposRecPag[i].equalsIgnoreCase("codigoBaixa")){
									} else if (camposRecPag[i].equalsIgnoreCase("situacaoLancamentoBaixa")){
									} else {
										o[modelo.findColumn(camposRecPag[i])] = rs.getObject(camposRecPag[i]);
									}
									// Registration columns come from a separate lookup on st2,
									// keyed by the row's registration type, filial and code; rows
									// without a registration type leave them null.
									if ((rs.getString("tipoCadastro")!= null)) {
										pegaDadosCadastro(st2, o, modelo, rs.getString("tipoCadastro"), rs.getInt("codigoFilial"), rs.getInt("codigoCadastro"));
									}
								}
								
							}						
						} else {
							// pegando os campos do centro de custo
							for (int i = 0; i < camposRelatorio.length; i++) {
								// Header lines take the rolled-up totals from arrayCentros by
								// center code. The grand sums wait for the pass after the loop and
								// the settlement columns stay empty, while every other center and
								// filial column is copied from the row.
								if (camposRelatorio[i].equals("totalCentroCusto")) {
									if (arrayCentros != null)
										o[modelo.findColumn(camposRelatorio[i])] = arrayCentros.getValorConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
								} else if (camposRelatorio[i].equals("totalCentroCustoComSinal")) {
									if (arrayCentros != null)
										o[modelo.findColumn(camposRelatorio[i])] = arrayCentros.getValorContaComSinal(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
								} else if (camposRelatorio[i].equals("valorSomatorio")) {
								} else if (camposRelatorio[i].equals("valorSomatorioComSinal")) {
								} else if (camposRelatorio[i].equalsIgnoreCase("dataVencimentoLancamentoBaixa")){
								} else if (camposRelatorio[i].equalsIgnoreCase("dataCompetenciaLancamentoBaixa")){
								} else if (camposRelatorio[i].equalsIgnoreCase("dataConciliacaoLancamentoBaixa")){
								} else if (camposRelatorio[i].equalsIgnoreCase("codigoBaixa")){
								} else if (camposRelatorio[i].equalsIgnoreCase("situacaoLancamentoBaixa")){
								} else {
									if (camposRelatorio[i].equals("tipoLancamento")) {
										if (rs.getString(camposRelatorio[i]) != null) {
											o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoLancamentoCaixa(rs.getString(camposRelatorio[i]));
										} else {
											o[modelo.findColumn(camposRelatorio[i])] = null;
										}
									} else {
										o[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);
									}
								}
							}							
							// para pular as linhas dos lanctos, se houver
							if (tipoRelatorio == TIPO_LANCAMENTO) {
								// After a header the cursor steps back so the next rs.next()
								// rereads the row as a movement. With a movement code it goes back
								// one row. Without one it peeks ahead: if the same center follows
								// it goes back two rows, so the empty row is reread; if another
								// center follows it goes back one; at the end of the result it
								// stays and the loop ends.
								if (rs.getString("codigoLancamento") != null && !Funcoes.textoVazio(rs.getString("codigoLancamento"))) {
									rs.previous();
								} else if (rs.next()){
									if (reduzidoCentroCusto == rs.getInt("reduzidoCentroCusto")) {
										rs.previous();
									}
									rs.previous();
								}
							} else {
								if (rs.getString("codigoReceberPagar") != null && !Funcoes.textoVazio(rs.getString("codigoReceberPagar"))) {
									rs.previous();
								} else if (rs.next()){
									if (reduzidoCentroCusto == rs.getInt("reduzidoCentroCusto")) {
										rs.previous();
									}
									rs.previous();
								}
							}
						}
					} else {
						// pegando os campos do centro de custo
						for (int i = 0; i < camposRelatorio.length; i++) {
							// Rows above the deepest level print only the center header with its
							// totals, one line per row of that center.
							if (camposRelatorio[i].equals("totalCentroCusto")) {
								if (arrayCentros != null)
									o[modelo.findColumn(camposRelatorio[i])] = arrayCentros.getValorConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
							} else if (camposRelatorio[i].equals("totalCentroCustoComSinal")) {
								if (arrayCentros != null)
									o[modelo.findColumn(camposRelatorio[i])] = arrayCentros.getValorContaComSinal(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
							} else if (camposRelatorio[i].equals("valorSomatorio")) {
							} else if (camposRelatorio[i].equals("valorSomatorioComSinal")) {
							} else {
								if (camposRelatorio[i].equals("tipoLancamento")) {
									if (rs.getString(camposRelatorio[i]) != null) {
										o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoLancamentoCaixa(rs.getString(camposRelatorio[i]));
									} else {
										o[modelo.findColumn(camposRelatorio[i])] = null;
									}
								} else {
									o[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);
								}
							}
							// Only the title query has a tipoCadastro column. For cash entries
							// getString throws SQLException on the unknown name and the empty
							// catch skips the lookup.
							try {
								if (rs.getString("tipoCadastro") != null) {
									pegaDadosCadastro(st2, o, modelo, rs.getString("tipoCadastro"), rs.getInt("codigoFilial"), rs.getInt("codigoCadastro"));
								}
							} catch (Exception e) {}
						}
						// Leaving the deepest level clears the remembered center, so the next
						// deepest-level center starts with its header.
						imprimeLancto = false;
						reduzidoCentroCusto = -1;
					}
					modelo.addLine(o);
				} while (rs.next());
				// preenche as colunas de somatório geral em todas as linhas do modelo
				for (int i = 0; i < modelo.getRowCount(); i++) {
					// The grand sums are written on every model line, headers and movements alike,
					// once all lines exist.
					modelo.setValueAt(somatorioAux, i, modelo.findColumn("valorSomatorio"));
				}
				for (int i = 0; i < modelo.getRowCount(); i++) {
					modelo.setValueAt(somatorioComSinalAux, i, modelo.findColumn("valorSomatorioComSinal"));
				}
				
				/**
				 * Caso o Relatório seja de Receber/Pagar, deve-se colocar os dados
				 * do primeiro lançamento da baixa do título
				 */
				if(tipoRelatorio == TIPO_RECEBERPAGAR){
					// For each model line, the first linked cash entry by due date among the
					// title's settlements not in situation E supplies the five settlement columns.
					// Header lines carry a null codigoReceberPagar, which appends as the text
					// null, and rpg_codigo = null matches no row, so they stay empty.
					for(int i = 0; i < modelo.getRowCount(); i++){						
						buf.delete(0, buf.length());
						buf.append(" select lcx.fil_codigo as fil_codigo, ");
						buf.append("   \t\t  rpg.rpg_codigo as rpg_codigo, ");
						buf.append("       \tlcx.lcx_vencimento as lcx_vencimento, ");
						buf.append("       \tlcx.lcx_competencia as lcx_competencia, ");
						buf.append("      \tlcx.lcx_conciliacao as lcx_conciliacao, ");
						buf.append("      \tlcx.lcx_situacao as lcx_situacao, ");
						buf.append("      \tbxa.bxa_codigo as bxa_codigo ");
						buf.append(" \t from receberpagar rpg ");
						buf.append(" \t join baixareceberpagar brp on rpg.fil_codigo = brp.fil_codigo and rpg.rpg_codigo = brp.rpg_codigo ");
						buf.append(" \t join baixa bxa on brp.fil_codigo = bxa.fil_codigo and brp.bxa_codigo = bxa.bxa_codigo and bxa.bxa_situacao <> '").append("E").append("' ");
						buf.append(" \t join baixalanctocaixa blc on bxa.fil_codigo = blc.fil_codigo and bxa.bxa_codigo = blc.bxa_codigo ");
						buf.append(" \t join lanctocaixa lcx on blc.fil_codigo = lcx.fil_codigo and blc.lcx_codigo = lcx.lcx_codigo and blc.est_codigo = lcx.est_codigo ");
						buf.append("  where rpg.fil_codigo = ").append(filiais == null ? Variaveis.filialPadrao : numeroSql(filiais[0]));
						buf.append("    and rpg.rpg_codigo = ").append(modelo.getValueAt(i, modelo.findColumn("codigoReceberPagar")));
						buf.append("   order by lcx.lcx_vencimento ");
						buf.append("\tlimit 1 ");
						try{		
							// This runs on st, which closes the main result set, so it has to stay
							// after the fill loop; rs is closed after each line.
							rs = st.executeQuery(buf.toString());
							if(rs.next()){
								modelo.setValueAt(rs.getDate("lcx_vencimento"),i,modelo.findColumn("dataVencimentoLancamentoBaixa"));
								modelo.setValueAt(rs.getDate("lcx_competencia"),i,modelo.findColumn("dataCompetenciaLancamentoBaixa"));
								modelo.setValueAt(rs.getDate("lcx_conciliacao"),i,modelo.findColumn("dataConciliacaoLancamentoBaixa"));
								modelo.setValueAt(rs.getInt("bxa_codigo"),i,modelo.findColumn("codigoBaixa"));
								modelo.setValueAt(rs.getString("lcx_situacao"),i,modelo.findColumn("situacaoLancamentoBaixa"));
							}
						}finally {
							if (rs !=null) rs.close();
						}
					}	
				}
				
				// busca o XML do relatório
				buf.delete(0, buf.length());
				// The layout is the XML stored in relatoriosistema under the access module code;
				// without that row nothing is shown and the print button is re-enabled.
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				if (tipoRelatorio == TIPO_LANCAMENTO) {
					buf.append(getModuloAcesso(TIPO_LANCAMENTO));
				} else {
					buf.append(getModuloAcesso(TIPO_RECEBERPAGAR));
				}
				rs = Conexao.executeQuery(st, buf.toString());
				if (rs.next()) {
					// The generator previews inside panelCentro, using the printer named by the
					// local parameter impressoraRelatorio.
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(1.00f);
					// Closing the preview clears the panel and re-enables the print button; on the
					// successful path this is where that happens.
					gerador.setAcaoFechar(new Runnable() {
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}});
					Map<String, Object> parametros = new HashMap<String, Object>();
					parametros.put("filtroDataInicial", getFiltroData(FILTRO_DATA_INICIAL));
					parametros.put("filtroDataFinal", getFiltroData(FILTRO_DATA_FINAL));
					parametros.put("filtroValorInicial", getFiltroDecimal(FILTRO_VALOR_INICIAL));
					parametros.put("filtroValorFinal", getFiltroDecimal(FILTRO_VALOR_FINAL));
					parametros.put("filtroData",getFiltroCombo(FILTRO_CAMPO_DATA));
					parametros.put("filtroOrdem", getFiltroCombo(FILTRO_ORDEM));
					parametros.put("filtroTipo", getFiltroCombo(FILTRO_TIPO) == null ? "Todos": getFiltroCombo(FILTRO_TIPO));
					parametros.put("filtroSituacao", getFiltroCombo(FILTRO_SITUACAO) == null ? "Todos": getFiltroCombo(FILTRO_SITUACAO));
					buf.delete(0, buf.length());
					if(entidade != null){
						for(int i = 0;i < entidade.length;i++){
							buf.append(entidade[i]);
							if(i < entidade.length - 1) buf.append(", ");
						}
					}
					parametros.put("filtroEntidade",buf.toString());
					buf.delete(0, buf.length());
					if(paciente != null){
						for(int i = 0;i < paciente.length;i++){
							buf.append(paciente[i]);
							if(i < paciente.length - 1) buf.append(", ");
						}
					}
					parametros.put("filtroPaciente",buf.toString());
					buf.delete(0, buf.length());
					if(convenio != null){
						for(int i = 0;i < convenio.length;i++){
							buf.append(convenio[i]);
							if(i < convenio.length - 1) buf.append(", ");
						}
					}
					parametros.put("filtroConvenio",buf.toString());
					buf.delete(0, buf.length());
					if(filiais != null){
						for(int i = 0;i < filiais.length;i++){
							buf.append(filiais[i]);
							if(i < filiais.length - 1) buf.append(", ");
						}
					}
					parametros.put(FILTRO_FILIAL_CENTRO_CUSTO,buf.toString());
					buf.delete(0, buf.length());
					if(usuario != null){
						for(int i = 0;i < usuario.length;i++){
							buf.append(usuario[i]);
							if(i < usuario.length - 1) buf.append(", ");
						}
					}
					parametros.put(FILTRO_USUARIO, buf.toString());
					centrocusto = getSelecionadosFiltro(FILTRO_CENTRO_CUSTO, 0);
					buf.delete(0, buf.length());
					if(centrocusto != null){
						for(int i = 0;i < centrocusto.length;i++){
							buf.append(centrocusto[i]);
							if(i < centrocusto.length - 1) buf.append(", ");
						}
					}
					parametros.put(FILTRO_CENTRO_CUSTO, buf.toString());
					buf.delete(0, buf.length());
					if(origem != null){
						for(int i = 0;i < origem.length;i++){
							buf.append(origem[i]);
							if(i < origem.length - 1) buf.append(", ");
						}
					}
					parametros.put(FILTRO_ORIGEM, buf.toString());
					gerador.executar(rs.getString("rel_xml"), modelo, parametros);
					panelCentro.revalidate();
				} else {
					habilitaBotaoImprimir(true);
				}
			} else {
				Funcoes.mensagem(this,"Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}
		} catch (Exception ex) {
			// Any exception from query building, filling the model or starting the generator shows
			// the error dialog with its stack trace and re-enables printing.
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		} finally {
			// Both statements are closed here whatever the outcome; the cursor is restored only
			// after this block.
			Conexao.fecharStatement(st);
			Conexao.fecharStatement(st2);
		}
		setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * @param tipoRelatorio
	 * Como tipo pode ter dois valores:
	 * 0 - quer dizer que é Receber Pagar
	 * 1 - quer dizer que é Lancamento Caixa
	 * 
	 * 
	 * @return
	 * código do modulo de acesso
	 */
	public static long getModuloAcesso(int tipoRelatorio){
		// Module code per report type, parsed from a zero-padded text, so the leading zero is
		// dropped: 0850901100 becomes 850901100. Any type other than 0 or 1 gets the cash entry
		// code.
		if(tipoRelatorio == TIPO_LANCAMENTO) return Long.parseLong("0850902100");
		else if(tipoRelatorio == TIPO_RECEBERPAGAR) return Long.parseLong("0850901100");
		else return Long.parseLong("0850902100");
	}

	/**
	 * Doubles single quotes so a code can sit inside a quoted SQL literal, turning d'agua into
	 * d''agua; null stays null.
	 */
	private static String textoSql(String valor) {
		return valor == null ? null : valor.replace("'", "''");
	}

	/**
	 * Normalizes numeric text through BigDecimal: spaces are trimmed and exponent forms expanded,
	 * so " 1.5E2 " becomes 150. Non-numeric text throws NumberFormatException and null throws
	 * NullPointerException.
	 */
	private static String numeroSql(String valor) {
		return new BigDecimal(valor.trim()).toPlainString();
	}

	public long getConfigurarAcesso(int tipoRelatorio){
		// Configuration module code: the cash entry report has its own code, while the title
		// report reuses its access module code.
		if(tipoRelatorio == TIPO_LANCAMENTO) return Long.parseLong("0850902101");
		else if(tipoRelatorio == TIPO_RECEBERPAGAR) return Long.parseLong("0850901100");
		else return Long.parseLong("0850902101");
	}
	
	/**
	 * Fixed-capacity map from center code to two running totals, plain and signed, held in three
	 * parallel arrays; a slot is in use when its code is non-null. Lookups are linear scans, and
	 * when every slot is taken a new code is not stored, so later reads for it return zero.
	 */
	public class arrayValoresCentroCusto {
		private Integer[] reduzidoCentroCusto = null;
		private BigDecimal[] valorCentroCusto = null;
		private BigDecimal[] valorCentroCustoComSinal = null;
		public arrayValoresCentroCusto(Integer tamanho) {
			reduzidoCentroCusto = new Integer[tamanho];
			valorCentroCusto = new BigDecimal[tamanho];
			valorCentroCustoComSinal = new BigDecimal[tamanho];
		}
		
		/**
		 * @param posicao
		 * @param reduzidoCentroCusto
		 * @param valorCentroCusto
		 * @param valorCentroCustoComSinal
		 */
		public void setContaValorPosicao(int posicao, int reduzidoCentroCusto, BigDecimal valorCentroCusto, BigDecimal valorCentroCustoComSinal) {
			// Writes all three arrays at one index, overwriting whatever that slot held.
			this.reduzidoCentroCusto[posicao] = reduzidoCentroCusto;
			this.valorCentroCusto[posicao] = valorCentroCusto;
			this.valorCentroCustoComSinal[posicao] = valorCentroCustoComSinal;
		}
		/**
		 * Procura o reduzido do centro no array
		 * Se encontrar, muda os valores do centro
		 * Se não encontrar, coloca na primeira posição livre
		 * @param reduzidoCentroCusto
		 * @param valorCentroCusto
		 * @param valorCentroCustoComSinal
		 */
		public void setValorConta(int reduzidoCentroCusto, BigDecimal valorCentroCusto, BigDecimal valorCentroCustoComSinal) {
			// Updates the slot that already holds the code, or else claims the first empty slot.
			// Values are replaced, not added, so callers pass the new totals.
			for (int i =0; i < this.reduzidoCentroCusto.length; i++ ) {
				if (this.reduzidoCentroCusto[i] != null && this.reduzidoCentroCusto[i].equals(reduzidoCentroCusto)) {
					this.valorCentroCusto[i] = valorCentroCusto;
					this.valorCentroCustoComSinal[i] = valorCentroCustoComSinal;
					return;
				}
			}
			for (int i = 0; i < this.reduzidoCentroCusto.length; i++) {
				if (this.reduzidoCentroCusto[i] == null) {
					setContaValorPosicao(i, reduzidoCentroCusto, valorCentroCusto, valorCentroCustoComSinal);
					return;
				}
			}
		}

		/**
		 * @param reduzidoCentroCusto
		 * @return valor do centro, ou zero se não encontrado
		 */
		public BigDecimal getValorConta(int reduzidoCentroCusto) {
			// An unknown code reads as zero, so the first amount added to a center starts from
			// zero.
			for (int i = 0; i < this.reduzidoCentroCusto.length; i++) {
				if (this.reduzidoCentroCusto[i] != null && this.reduzidoCentroCusto[i].intValue() == reduzidoCentroCusto) {
					return valorCentroCusto[i];
				}
			}
			return BigDecimal.ZERO;
		}

		/**
		 * @param reduzidoCentroCusto
		 * @return valor com sinal do centro, ou zero se não encontrado
		 */
		public BigDecimal getValorContaComSinal(int reduzidoCentroCusto) {
			for (int i = 0; i < this.reduzidoCentroCusto.length; i++) {
				if (this.reduzidoCentroCusto[i] != null && this.reduzidoCentroCusto[i].intValue() == reduzidoCentroCusto) {
					return valorCentroCustoComSinal[i];
				}
			}
			return BigDecimal.ZERO;
		}

		/**
		 * Soma ao centro os valores acumulados do centro filho
		 * @param reduzidoCentroCusto
		 * @param reduzidoFilho
		 */
		public void somaValorConta(int reduzidoCentroCusto, int reduzidoFilho) {
			// Adds the child's full accumulated totals to the parent: child 12 at 150 and parent 3
			// at 40 leave 3 at 190, while 12 keeps 150.
			setValorConta(reduzidoCentroCusto, getValorConta(reduzidoCentroCusto).add(getValorConta(reduzidoFilho)), 
						getValorContaComSinal(reduzidoCentroCusto).add(getValorContaComSinal(reduzidoFilho)));
		}
		
		/**
		 * Soma os valores informados (nulos valem zero) aos valores do centro
		 * @param reduzidoCentroCusto
		 * @param valorAdicionar
		 * @param valorAdicionarComSinal
		 */
		public void somaValorConta(int reduzidoCentroCusto, BigDecimal valorAdicionar, BigDecimal valorAdicionarComSinal) {
			// Null amounts, as a center row without movements yields, count as zero but still
			// create the center's slot with a zero total.
			if (valorAdicionar == null) valorAdicionar = BigDecimal.ZERO;
			if (valorAdicionarComSinal == null) valorAdicionarComSinal = BigDecimal.ZERO;
			setValorConta(reduzidoCentroCusto, getValorConta(reduzidoCentroCusto).add(valorAdicionar),
						getValorContaComSinal(reduzidoCentroCusto).add(valorAdicionarComSinal));
			
		}
		
		
		/**
		 * para retornar o reduzido em uma posicao do array
		 */
		public Integer getContaPosicao(int posicao) {
			// Positional reads return null for a slot never used; a position past the capacity
			// throws ArrayIndexOutOfBoundsException.
			return reduzidoCentroCusto[posicao];
		}
		/**
		 * para retornar o valor em uma posicao do array
		 */
		public BigDecimal getValorPosicao(int posicao) {
			return valorCentroCusto[posicao];
		}
		/**
		 * para retornar o valor(com sinal operacional) em uma posicao do array
		 */
		public BigDecimal getValorComSinalPosicao(int posicao) {
			return valorCentroCustoComSinal[posicao]; 
		}
	}
	
	/** pega, nivel a nivel, o reduzido dos centros acima dos centros da lista do
	 *  parametro
	 * @return lista dos centros encontrados, ou null se nenhum
	 */
	private ArrayList<Integer> getCentrosAcima(ArrayList<Integer> planos){
		// Walks up the tree one level per query. Each round asks centrocusto for the parents of
		// the current list, adds parents not seen before to the result and makes them the next
		// list. It stops when a round finds no rows or nothing new, or the query fails. From [12],
		// with 12 under 3, 3 under 1 and 1 without a parent, it returns [3, 1].
		Statement st = Conexao.getStatement();
		ArrayList<Integer> resultado = new ArrayList<Integer>();
		StringBuilder planosSql = null;
		StringBuilder buf = null;
		while(planos != null) {
			planosSql = new StringBuilder();
			for (int i = 0; i < planos.size() && planos != null; i++) {
				planosSql.append(planos.get(i));
				if(i < planos.size()-1) planosSql.append(", ");
			}
			buf = new StringBuilder();
			buf.append(" select ccu_pai ");
			buf.append("   from centrocusto ");
			buf.append("  where ccu_reduzido IN (").append(planosSql).append(") ");
			buf.append("    and fil_codigo = ").append(Variaveis.filialPadrao);
			try{
				ResultSet rs = Conexao.executeQuery(st, buf.toString());
				// planos is the caller's list, cleared and refilled in place each round; an empty
				// list after a round ends the walk.
				if(planos != null) planos.clear();
				if(rs.next()){
					do {
						if(rs.getString("ccu_pai") != null && !resultado.contains(rs.getInt("ccu_pai"))){
							resultado.add(rs.getInt("ccu_pai"));
							if(planos != null) planos.add(rs.getInt("ccu_pai")); 
						} 	
					} while(rs.next());
				} else planos = null;
			}catch (SQLException e) {
				break;
			}
			if(planos != null && planos.size() == 0) planos = null;
		}
		Conexao.fecharStatement(st);
		if(resultado.size() == 0)
			return null;
		return resultado;
	}
	/** pega, nivel a nivel, o reduzido dos centros abaixo dos centros da lista do
	 * parametro
	 * @return lista dos centros encontrados, ou null se nenhum
	 */
	private ArrayList<Integer> getCentrosAbaixo(ArrayList<Integer> planos) {
		// Mirrors getCentrosAcima downwards: each round selects the centers whose ccu_pai is in
		// the current list, so the whole subtree under the given centers is collected breadth
		// first. From [3], with children 12 and 13 and 12 having child 40, it returns 12, 13 and
		// 40.
		Statement st = Conexao.getStatement();
		ArrayList<Integer> resultado = new ArrayList<Integer>();
		StringBuilder planosSql = null;
		StringBuilder buf = null;
		while (planos != null) {
			planosSql = new StringBuilder();
			for (int i = 0; i < planos.size() && planos != null; i++) {
				planosSql.append(planos.get(i));
				if(i < planos.size()-1) planosSql.append(", ");
			}
			buf = new StringBuilder();
			buf.append(" select ccu_reduzido ");
			buf.append("   from centrocusto ");
			buf.append("  where ccu_pai IN (").append(planosSql).append(") ");
			buf.append("    and fil_codigo = ").append(Variaveis.filialPadrao);
			try{
				ResultSet rs = Conexao.executeQuery(st, buf.toString());
				if(planos != null) planos.clear();
				if(rs.next()){
					do {
						if(rs.getString("ccu_reduzido") != null && !resultado.contains(rs.getInt("ccu_reduzido"))){
							resultado.add(rs.getInt("ccu_reduzido"));
							if(planos != null) planos.add(rs.getInt("ccu_reduzido")); 
						} 	
					} while(rs.next());
				} else planos = null;
			}catch (SQLException e) {
				break;
			}
			if(planos != null && planos.size() == 0) planos = null;
		}
		Conexao.fecharStatement(st);
		if(resultado.size() == 0)
			return null;
		return resultado;
	}
	
	/**
	 * Busca cadastro de acordo com o tipo passado e o codigo do cadastro
	 * 
	 * Obs.: se o cadastro for convenio ou entidade, o campo nomeSocial é retornado vazio
	 * 
	 * @param st
	 * @param array
	 * @param modelo
	 * @param tipo
	 * @param filial
	 * @param codigo
	 * @throws SQLException
	 */
	private void pegaDadosCadastro(Statement st, Object[] array, ModeloGridTable modelo, String tipo, int filial, int codigo) throws SQLException {
		// Builds one of three queries from the registration type: P reads the patient, O the
		// convenio and any other type the entity. Each is joined to its city and aliased to the
		// camposCadastros names; for convenio and entity the social name is an empty literal.
		StringBuilder buf = new StringBuilder();
		
		if (tipo.equalsIgnoreCase("P")) {
			buf.append("select ");
			buf.append("	pac.pac_codigo as codigoCadastro, pac.pac_nome as fantasiaCadastro,pac.pac_nomesocial as nomeSocialPaciente, pac.pac_nome as razaoSocialCadastro, pac.pac_fone as foneCadastro, ");
			buf.append("	pac.pac_endereco as enderecoCadastro, pac.pac_numeroendereco as numeroEnderecoCadastro, pac.pac_tipologradouroendereco as tipoLogradouroCadastro, ");
			buf.append("	pac.pac_fax as faxCadastro, pac.pac_complemento as complementoCadastro, pac.pac_cep as cepCadastro, ");
			buf.append("	pac.cid_codigo as codigoCidadeCadastro, cidpac.cid_nome as nomeCidadeCadastro ");
			buf.append("from paciente pac ");
			buf.append("	left join cidades cidpac on pac.fil_codigo = cidpac.fil_codigo and pac.cid_codigo = cidpac.cid_codigo ");
			buf.append("where pac.fil_codigo = ").append(filial);
			buf.append(" and pac.pac_codigo = ").append(codigo);
		} else if (tipo.equalsIgnoreCase("O")) {
			buf.append("select ");
			buf.append("	con.con_codigo as codigoCadastro, con.con_fantasia as fantasiaCadastro, '' as nomeSocialPaciente, con.con_razao as razaoSocialCadastro, con.con_fone as foneCadastro, ");
			buf.append("	con.con_endereco as enderecoCadastro, con.con_numeroendereco as numeroEnderecoCadastro, con.con_tipologradouroendereco as tipoLogradouroCadastro, ");
			buf.append("	con.con_fax as faxCadastro, con.con_complemento as complementoCadastro, con.con_cep as cepCadastro, ");
			buf.append("	con.cid_codigo as codigoCidadeCadastro, cidcon.cid_nome as nomeCidadeCadastro ");
			buf.append("from convenios con ");
			buf.append("	left join cidades cidcon on con.fil_codigo = cidcon.fil_codigo and con.cid_codigo = cidcon.cid_codigo ");
			buf.append("where con.fil_codigo = ").append(filial);
			buf.append(" and con.con_codigo = ").append(codigo);
		} else {
			buf.append("select ");
			buf.append("	ent.ent_codigo as codigoCadastro, ent.ent_fantasia as fantasiaCadastro,'' as nomeSocialPaciente, ent.ent_razaosocial as razaoSocialCadastro, ent.ent_fone as foneCadastro, ");
			buf.append("	ent.ent_endereco as enderecoCadastro, ent.ent_numeroendereco as numeroEnderecoCadastro, ent.ent_tipologradouroendereco as tipoLogradouroCadastro, ");
			buf.append("	ent.ent_fax as faxCadastro, ent.ent_complemento as complementoCadastro, ent.ent_cep as cepCadastro, ");
			buf.append("	ent.cid_codigo as codigoCidadeCadastro, cident.cid_nome as nomeCidadeCadastro ");
			buf.append("from entidade ent ");
			buf.append("	left join cidades cident on ent.fil_codigo = cident.fil_codigo and ent.cid_codigo = cident.cid_codigo ");
			buf.append("where ent.fil_codigo = ").append(filial);
			buf.append(" and ent.ent_codigo = ").append(codigo);
		}
		
		ResultSet rs = Conexao.executeQuery(st, buf);
		// Only the first matching row is used. Each camposCadastros name is copied into array at
		// its model column, with the logradouro type code turned into its description;
		// rs.findColumn throws SQLException for a name the query lacks, which reaches the caller.
		if (rs.next()) {
			int pos = -1;
			for (String s : camposCadastros) {
				if (rs.findColumn(s) > 0 && modelo.findColumn(s) > -1) {
					pos = modelo.findColumn(s);
					if (modelo.getColumnName(pos).equalsIgnoreCase("tipoLogradouroCadastro")) {
						array[pos] = Tipos.tipoLogradouroDescricao(rs.getString(s));
					} else {
						array[pos] = rs.getObject(s);
					}
				}
			}			
		}
	}
}
