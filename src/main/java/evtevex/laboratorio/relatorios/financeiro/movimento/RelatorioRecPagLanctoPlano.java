/*
 * Builds and prints a report that lists planoconta accounts together with either their
 * receberpagar titles or their lanctocaixa cash entries, depending on the type given to the
 * constructor. The constructor registers the filters for that type, and imprimirPressionado,
 * reached through the listener, turns their values into SQL fragments and runs one query that
 * left-joins every account to its movements. It then rolls the totals up the account tree with
 * arrayValoresPlanoConta and fills a ModeloGridTable with header and detail lines. Per-type extra
 * columns are added, the layout is read from relatoriosistema, and model and filter values go to
 * Gerador for preview. getPlanosAcima and getPlanosAbaixo widen an account selection, and
 * pegaDadosCadastro fills the party columns of a detail line.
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class registers itself as its own ImprimirRelatorioListener, so pressing print runs
 * imprimirPressionado on this instance. The tipoRelatorio chosen at construction decides every
 * branch between the two report kinds.
 */
public class RelatorioRecPagLanctoPlano extends FrmRelPadrao implements ImprimirRelatorioListener{
	
	// Array para armazenar os campos dos itens de filtro do tipo combo
	private static final String[] tipoPlanoConta = new String[]{"Todos", Tipos.tipoPlanoContas("R"), Tipos.tipoPlanoContas("D")};
	/**
	 * The position chosen in this combo indexes camposOrdemRecPag or camposOrdemLancto, so the
	 * three arrays must keep the same length and order. Index 4 sorts by the signed plan value
	 * alias that the select computes.
	 */
	private static final String[] ordem = new String[]{"Código", "Núm. Doc.","Dt. Cadastro", "Dt. Vencimento", "Valor Plano"};	
	private static final String[] camposOrdemRecPag = new String[]{"rpg.rpg_codigo", "rpg.rpg_numerodocumento", "rpg.rpg_datahora", "rpg.rpg_vencimento", "valorReceberPagarPlanoComSinal"};	
	private static final String[] camposOrdemLancto = new String[]{"lcx.lcx_codigo", "lcx.lcx_documento", "lcx.lcx_datahora", "lcx.lcx_vencimento", "valorLancamentoPlanoComSinal"};	
	/**
	 * Index 0 means no single situation. Indices 1 to 5 are mapped in imprimirPressionado to the
	 * codes A, Q, V, T and S, in that order, by comparing the combo text with these entries.
	 */
	private static final String[] situacaoRecPag = new String[]{"Todos", Tipos.tipoSituacaoReceberPagar("A"), Tipos.tipoSituacaoReceberPagar("Q"), Tipos.tipoSituacaoReceberPagar("V"), Tipos.tipoSituacaoReceberPagar("T"), Tipos.tipoSituacaoReceberPagar("S")};
	/**
	 * Index 1 maps to A, and any other choice except index 0 maps to O, both here and in
	 * getSomaLanctoNaoApropriado.
	 */
	private static final String[] situacaoLancto = new String[]{"Todos", Tipos.tipoSituacaoLancamento("A"), Tipos.tipoSituacaoLancamento("O")};
	private static final String[] tipoRecPag = new String[]{"Todos",Tipos.tipoReceberPagar("R"), Tipos.tipoReceberPagar("P")};
	private static final String[] tipoLancto = new String[]{"Todos",Tipos.tipoLancamentoCaixa("C"), Tipos.tipoLancamentoCaixa("D")};

    // Definições de objetos para retorno dos valores dos filtros no relatório
	private static final String FILTRO_PLANO_CONTA = "filtroPlanoConta";
	/**
	 * Each string is used twice: as the widget key when the filter is read, and as the key of its
	 * value in the map given to Gerador. For list filters that value is a comma-separated code
	 * list, so users 3 and 7 give "3, 7".
	 */
	private static final String FILTRO_FILIAL_PLANO_CONTA = "filtroFilialPlanoConta";
	private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private static final String FILTRO_DATA_FINAL = "filtroDataFinal";
	private static final String FILTRO_VALOR_INICIAL = "filtroValorInicial";
	private static final String FILTRO_VALOR_FINAL = "filtroValorFinal";
	private static final String FILTRO_TIPO_PLANO = "filtroTipoPlanoConta";
	private static final String FILTRO_USUARIO = "filtroUsuario";
	private static final String FILTRO_ORIGEM = "filtroOrigem";
	private static final String FILTRO_CAMPO_DATA = "filtroData"; 
	private static final String FILTRO_ORDEM = "filtroOrdem"; 
	private static final String FILTRO_SITUACAO = "filtroSituacao";
	private static final String FILTRO_TIPO = "filtroTipo";
	private static final String FILTRO_CONVENIO = "filtroConvenio";
	private static final String FILTRO_ENTIDADE = "filtroEntidade";
	private static final String FILTRO_PACIENTE = "filtroPaciente";
	private static final String FILTRO_CONTA = "filtroConta";
	/**
	 * The selected index of the date-field combo picks the column at the same index in
	 * CAMPOSDATABANCOLANCTO. For example, index 1 shows Competência and filters on
	 * lcx_competencia, so both arrays must stay parallel.
	 */
	private static final String[] CAMPOSDATALANCTO = {"Vencimento","Competência","Cadastro","Conciliação"};
	private static final String[] CAMPOSDATABANCOLANCTO = {"lcx_vencimento","lcx_competencia","lcx_datahora","lcx_conciliacao"};
	/**
	 * This array is parallel to CAMPOSDATABANCORECPAG. Index 1 shows Documento and filters on
	 * rpg_datadocumento, and index 3 shows Processamento and filters on rpg_dataprocessamento.
	 */
	private static final String[] CAMPOSDATARECPAG = {"Vencimento","Documento","Cadastro","Processamento","Competência"};
	private static final String[] CAMPOSDATABANCORECPAG = {"rpg_vencimento","rpg_datadocumento","rpg_datahora","rpg_dataprocessamento","rpg_competencia"};
	
	/**
	 * These are the only two values the constructor accepts. Any other value shows an error and
	 * leaves the form without filters or listener.
	 */
	public static final int TIPO_RECEBERPAGAR = 0;
	public static final int TIPO_LANCAMENTO = 1;

	/**
	 * Set once by the constructor and read by every branch of imprimirPressionado, getModuloAcesso
	 * and getConfigurarAcesso.
	 */
	private int tipoRelatorio = TIPO_RECEBERPAGAR;
	
	/**
	 * These are the per-account columns of every model line, placed after the branch columns from
	 * Constantes.CAMPOS_FILIAL. Most are read from the main query by this exact alias, so a new
	 * entry needs a matching alias in the select. totalPlanoConta and totalPlanoContaComSinal are
	 * computed by arrayValoresPlanoConta, and both valorSomatorio columns are written after all
	 * lines exist.
	 */
	private String[] camposRelatorio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{"reduzidoPlanoConta", 
																							   "descricaoPlanoConta", 
																							   "contaPlanoConta", 
																							   "tipoPlanoConta", 
																							   "apropriarPlanoConta",
																							   "filialPlanoConta",
																							   "nivelPlanoConta",
																							   "paiPlanoConta",
																							   "totalPlanoConta",
																							   "valorSomatorio",																							   
																							   "totalPlanoContaComSinal",
																							   "valorSomatorioComSinal",
																							   "operacaoPlanoConta"});
	
	/**
	 * These are the detail columns for cash entries, read from the main query by alias. The last
	 * three are selected as empty strings and are overwritten in every line once the whole model
	 * is built.
	 */
	private static final String[] camposLancamento = new String[]{"codigoLancamento", 
																  "tipoPagamentoLancamento", 
																  "contaLancamento", 
																  "documentoLancamento", 
																  "valorLancamento",
																  "valorTotalLancamento",
																  "vencimentoLancamento",
																  "tipoLancamento",
																  "valorLancamentoPlano",
																  "codigoOrigemLancamentoPlano",																  
																  "competenciaLancamento",
																  "conciliacaoLancamento",
																  "emissaoLancamento",
																  "valorLancamentoPlanoComSinal",
																  "situacaoLancamento",
																  "contaCorrente", 
																  "codigoContaCorrente", 
																  "contaCorrente", 
																  "titularContaCorrente", 
																  "tipoContaCorrente", 
																  "agenciaContaCorrente", 
																  "bancoContaCorrente",
																  "contaCorrenteInativa",
																  "somatorioValorLancamentosNaoApropriados",
																  "saldoAnteriorContas",
																  "valorFinalPeriodoContas"
																  };
	
	/**
	 * These are the detail columns for titles. The five entries after the blank line are not in
	 * the main query; they are filled per line from the earliest settlement cash entry after the
	 * model is complete.
	 */
	private static final String[] camposRecPag = new String[]{"codigoReceberPagar", 
															  "vencimentoReceberPagar", 
															  "tipoReceberPagar", 
															  "tipoDocumentoReceberPagar",															 
															  "numeroDocumentoReceberPagar", 
															  "parcelaReceberPagar",
															  "dataDocumentoReceberPagar",
															  "dataProcessamentoReceberPagar",
															  "codigoSerieReceberPagar",
															  "situacaoReceberPagar",
															  "valorReceberPagar",
															  "valorTotalReceberPagar",
															  "valorReceberPagarPlanoComSinal",
															  "valorReceberPagarPlano",
															  "dataHoraReceberPagar",
															  "codigoOrigemReceberPagar",
															  "competenciaReceberPagar",

															  "dataVencimentoLancamentoBaixa",
															  "dataCompetenciaLancamentoBaixa",
															  "dataConciliacaoLancamentoBaixa",
															  "codigoBaixa",
															  "situacaoLancamentoBaixa"
															  };	
	
	/**
	 * pegaDadosCadastro fills these party columns. Each name must exist as an alias in all three
	 * of its queries, because it calls findColumn on the result for every entry.
	 */
	private static final String[] camposCadastros = new String[]{"codigoCadastro", 
																"fantasiaCadastro", 
																"nomeSocialPaciente", 
																"razaoSocialCadastro", 
																"foneCadastro",
																"enderecoCadastro",
																"faxCadastro",
																"complementoCadastro",
																"cepCadastro",
																"numeroEnderecoCadastro",
																"codigoCidadeCadastro",
																"nomeCidadeCadastro",
																"tipoLogradouroCadastro"															  
																};	
	
	/**
	 * Sets the title and image, then registers the filters in form order: shared lookups first,
	 * then type-specific lookups and date-field combo, then dates, values and the remaining
	 * combos. With an unknown type it shows an error and returns before adding the listener, so
	 * print never reaches imprimirPressionado.
	 */
	public RelatorioRecPagLanctoPlano( int tipoRelatorio) {
		this.tipoRelatorio = tipoRelatorio;
		if (this.tipoRelatorio ==  TIPO_RECEBERPAGAR){
			montaBarraDescricao("Relatório de Receber/Pagar por Plano de Contas", 
								"Movimentação de Títulos nos planos de contas", 
								"relatorios/rel_rec_pag_por_plano_de_contas.jpg");
		} else if (this.tipoRelatorio == TIPO_LANCAMENTO){
			montaBarraDescricao("Relatório de Lançamentos por Plano de Contas", 
					"Movimentação nos planos de contas", 
					"relatorios/rel_lancamento_por_plano_de_contas.jpg");
		} else {
			Funcoes.mensagem(this, "Tipo de relatório incorreto.", Funcoes.MENSAGEM_ERRO);
			return;
		}
		adicionaRelatorioListener(this);
		// Branch choices come from filiais_postocoleta. imprimirPressionado refuses more than one,
		// and uses the default branch when none is chosen.
		adicionaItemFiltro(FILTRO_FILIAL_PLANO_CONTA, "Filial", "filiais_postocoleta", "", 1, 
				new String[]{"fil_codigo", "fil_descricao"}, 
				new String[]{"Código","Descrição"}, new int[]{70, 0});
		// Only active users are offered. The chosen codes later go into an IN list that also lets
		// through entries that have no user.
		adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", 
				" usr_inativo = false ", 1, 
				new String[]{"usr_codigo", "usr_nome"}, 
				new String[]{"Código","Nome"}, new int[]{70, 0});
		// The account lookup lists only accounts of the default branch. getPlanosAcima and
		// getPlanosAbaixo also search that branch when they widen the selection.
		adicionaItemFiltro(FILTRO_PLANO_CONTA, "Plano Contas", "planoconta", 
				"fil_codigo = " + Variaveis.filialPadrao, 2, 
				new String[]{"plc_reduzido", "plc_conta", "plc_descricao"}, 
				new String[]{"Código","Conta","Descrição"}, new int[]{70, 120, 0});
		
		// The chosen origins are matched against opc_codigo of the plan split rows, through the
		// lpc alias that the title path rewrites to rpg.
		adicionaItemFiltro(FILTRO_ORIGEM, "Origem", "origemplanocusto", 
				"fil_codigo = " + Variaveis.filialPadrao, 1, 
				new String[]{"opc_codigo", "opc_descricao", "opc_padrao"}, 
				new String[]{"Código","Descrição","Padrão"}, new int[]{70, 0, 50});
		
		if (tipoRelatorio == TIPO_RECEBERPAGAR){
			// Convênio, entidade and paciente are offered only for titles. The query joins their
			// conditions with OR, so a title matches if it fits any of them.
			adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, 
					new String[]{"con_codigo", "con_fantasia"}, 
					new String[]{"Código","Nome Fantasia"}, new int[]{70, 0});
			
			adicionaItemFiltro(FILTRO_ENTIDADE, "Entidade", "entidade", 
					"fil_codigo = " + Variaveis.filialPadrao + 
					" and ent_inativo = false", 1, 
					new String[]{"ent_codigo", "ent_razaosocial"}, 
					new String[]{"Código", "Razão Social"}, new int[]{70, 0});
			
			// When the default branch type is neither A nor V, the patient lookup also shows and
			// searches the nome social column. Both variants register under the same key, so
			// reading the selection does not change.
			if(!Variaveis.tipoFilialPadrao.equalsIgnoreCase("A") && !Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")){
				adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", 
						"fil_codigo = " + Variaveis.filialPadrao, 2, 
						new String[]{"pac_codigo", "pac_nome","pac_nomesocial"}, 
						new String[]{"Código", "Nome","Nome Social"}, new int[]{70, 0,0}, 
						false,
						new int[]{70,0,0});	
			}else{
				adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", 
						"fil_codigo = " + Variaveis.filialPadrao, 2, 
						new String[]{"pac_codigo", "pac_nome"}, 
						new String[]{"Código", "Nome"}, new int[]{70, 0}, 
						false,
						new int[]{70,0});	
			}
			
			// Stores an index into CAMPOSDATARECPAG. The other branch reuses the same key for
			// CAMPOSDATALANCTO, so the meaning of the index depends on tipoRelatorio.
			adicionaFiltroCombo(FILTRO_CAMPO_DATA, "Campo Data:", CAMPOSDATARECPAG,0);
		} else {
			// Only the cash-entry report can restrict by bank account. This filter also limits
			// getSaldoAnteriorContas and getSomaLanctoNaoApropriado.
			adicionaItemFiltro(FILTRO_CONTA, "Conta", "contacorrente", 
				"fil_codigo = " + Variaveis.filialPadrao, 1, 
				new String[]{"cco_reduzido", "cco_conta", "bac_codigo","age_codigo","cco_inativa"}, 
				new String[]{"Código","Conta","Banco","Agência","Inativa"}, new int[]{60, 0, 50, 60,55});
			adicionaFiltroCombo(FILTRO_CAMPO_DATA, "Campo Data:", CAMPOSDATALANCTO,0);
		}
		

		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
		// A blank field leaves the bound off. Typed text is placed into a comparison on
		// lcx_valortotal, which becomes rpg_valortotal after the rewrite for titles.
		adicionaFiltroDecimal(FILTRO_VALOR_INICIAL, "Valor Inicial:", 0);
		adicionaFiltroDecimal(FILTRO_VALOR_FINAL, "Valor Final:", 0);
		
		adicionaFiltroCombo(FILTRO_TIPO_PLANO, "Tipo Plano:", tipoPlanoConta, 0);
		
		if (tipoRelatorio == TIPO_RECEBERPAGAR){
			adicionaFiltroCombo(FILTRO_SITUACAO, "Situação:", situacaoRecPag, 0);
		} else {
			adicionaFiltroCombo(FILTRO_SITUACAO, "Situação:", situacaoLancto, 0);
		}
		
		if (tipoRelatorio == TIPO_RECEBERPAGAR){
			// Registered with a different helper from the situation combo, but imprimirPressionado
			// still reads it with getFiltroCombo and compares its text with the arrays above.
			adicionaRetornaFiltroCombo( FILTRO_TIPO, "Tipo:", tipoRecPag, 0);
		} else {
			adicionaRetornaFiltroCombo( FILTRO_TIPO, "Tipo:", tipoLancto, 0);
		}
		adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
		
		// Both codes come from the static helpers below. The access code is also the rel_codigo
		// used to load the stored layout when printing.
		setModuloConfigurar(getConfigurarAcesso(tipoRelatorio));
		setModuloAcesso(getModuloAcesso(tipoRelatorio));
		if (tipoRelatorio == TIPO_LANCAMENTO){		
			// The configurator receives the same column list, in the same order, that
			// imprimirPressionado gives to ModeloGridTable for this type.
			setCamposConfigurador(ArraysUtil.concatenar(camposRelatorio, camposLancamento));
		} else {
			setCamposConfigurador(ArraysUtil.concatenar(ArraysUtil.concatenar(camposRelatorio, camposRecPag), camposCadastros));
		}
	}

	/**
	 * Runs the whole print flow: it validates the filters, builds two SQL fragments, runs the main
	 * query and rolls totals up the account tree. It then builds the grid model line by line, adds
	 * the per-type extra columns and opens the generator preview. Validation failures, empty
	 * results, a missing layout and exceptions in the query section re-enable the print button
	 * directly. After a successful preview, closing the preview does it instead.
	 */
	@Override
	public void imprimirPressionado() {
		// st carries the main query, the level query, the settlement lookups and the layout query
		// in turn. st2 is kept for pegaDadosCadastro, so reading party data does not close the
		// main result set held on st.
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		
		final String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL_PLANO_CONTA, 0);
		
		// More than one branch is refused because the code below uses filiais[0] alone for the
		// branch condition and the settlement lookup. A null array means no branch was chosen, and
		// the default branch applies.
		if(filiais != null && filiais.length > 1){
			Funcoes.mensagem(this, "Apenas uma filial deve ser selecionada para o relatório.", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;
		}
		
		// The start date is mandatory, and getSaldoAnteriorContas uses it as its cutoff. The end
		// date may stay empty, which leaves the range open.
		if (!Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))){
			Funcoes.mensagem(this, "A data inicial deve ser informada.", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;
		}
		// The wait cursor is set only after validation, so the early returns above leave the
		// cursor untouched.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		// whereRpg holds conditions on the movement itself. whereRpl holds value, origin,
		// bank-account and party conditions. Both are written against the lcx and lpc aliases; for
		// titles they are rewritten to rpg and rpl, and whereRpl then lands in a join condition
		// instead of a subquery.
		StringBuilder whereRpg = new StringBuilder(), whereRpl = new StringBuilder();
		
		// After the check above, filiais is either null or holds exactly one code.
		whereRpg.append(" and lcx.fil_codigo = ").append((filiais == null)? Variaveis.filialPadrao:filiais[0]);
		
		if (tipoRelatorio == TIPO_LANCAMENTO){
			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))){
				// The combo index picks the real column from the parallel array. For example,
				// index 2 yields cast(lcx.lcx_datahora as date) compared with the start day in
				// yyyy-MM-dd form. The cast drops the time part, so the whole end day is included.
				whereRpg.append(" and cast(lcx." + CAMPOSDATABANCOLANCTO[getFiltroComboIndice(FILTRO_CAMPO_DATA)] + " as date) >= '");
				whereRpg.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
				whereRpg.append("'");
			}
			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))){
				whereRpg.append(" and cast(lcx." + CAMPOSDATABANCOLANCTO[getFiltroComboIndice(FILTRO_CAMPO_DATA)] + " as date) <= '");
				whereRpg.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
				whereRpg.append("'");
			}
		} else {
			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))){
				// Titles keep the lcx alias but take the column from CAMPOSDATABANCORECPAG. The
				// later rewrite of lcx to rpg turns cast(lcx.rpg_vencimento as date) into
				// cast(rpg.rpg_vencimento as date).
				whereRpg.append(" and cast(lcx." + CAMPOSDATABANCORECPAG[getFiltroComboIndice(FILTRO_CAMPO_DATA)] + " as date) >= '");
				whereRpg.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
				whereRpg.append("'");
			}
			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))){
				whereRpg.append(" and cast(lcx." + CAMPOSDATABANCORECPAG[getFiltroComboIndice(FILTRO_CAMPO_DATA)] + " as date) <= '");
				whereRpg.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
				whereRpg.append("'");
			}
		}
		
		// For titles the rewrite turns "lcx.lcx_valortotal >= 10" into "rpg.rpg_valortotal >= 10",
		// because the replacement of lcx_valor followed by a space does not apply to
		// lcx_valortotal.
		if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_INICIAL))){
			whereRpl.append(" and lcx.lcx_valortotal >= ");
			whereRpl.append(getFiltroTexto(FILTRO_VALOR_INICIAL));
			whereRpl.append(" ");
		}
		
		if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_FINAL))){
			whereRpl.append(" and lcx.lcx_valortotal <= ");
			whereRpl.append(getFiltroTexto(FILTRO_VALOR_FINAL));
			whereRpl.append(" ");
		}
		final String[] usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
		
		// Chosen users become a quoted IN list. For example, codes 3 and 7 give (lcx.usr_codigo in
		// ('3', '7') OR lcx.usr_codigo IS NULL), so entries without a user always pass.
		if (usuario != null){
			whereRpg.append(" and (lcx.usr_codigo in (");
			for(int i=0; i<usuario.length; i++){
				whereRpg.append("'");
				whereRpg.append(usuario[i]);
				whereRpg.append("'");
				if(i<usuario.length-1)
					whereRpg.append(", ");
			}
			whereRpg.append(") OR lcx.usr_codigo IS NULL)");
		}
		
		if (tipoRelatorio == TIPO_RECEBERPAGAR){
			String combo = getFiltroCombo(FILTRO_SITUACAO).toString();
			if (combo.equals(situacaoRecPag[0])){
				whereRpg.append(" and rpg.rpg_situacao IN('");
				whereRpg.append( "A" );
				whereRpg.append("', '");
				whereRpg.append( "Q" );
				whereRpg.append("', '");
				whereRpg.append( "V" );
				whereRpg.append("', '");
				whereRpg.append( "T" );
				whereRpg.append("', '");
				whereRpg.append( "S" );
				whereRpg.append("') ");
			} else {	
				whereRpg.append(" and rpg.rpg_situacao = ");
				whereRpg.append("'");
				if (combo.equals(situacaoRecPag[1])){
					whereRpg.append( "A" ); 
				} else if (combo.equals(situacaoRecPag[2])){
					whereRpg.append( "Q" ); 
				} else if (combo.equals(situacaoRecPag[3])){
					whereRpg.append( "V" ); 
				} else if (combo.equals(situacaoRecPag[4])){
					whereRpg.append("T"); 
				} else if (combo.equals(situacaoRecPag[5])){
					whereRpg.append( "S" ); 
				}
				whereRpg.append("' ");
			}
		} else {
			String combo = getFiltroCombo(FILTRO_SITUACAO).toString();
			if (combo.equals(situacaoLancto[0])){
				whereRpg.append(" and lcx.lcx_situacao IN('");
				whereRpg.append( "A" );
				whereRpg.append("', '");
				whereRpg.append( "O" );
				whereRpg.append("') ");
			} else {	
				whereRpg.append(" and lcx.lcx_situacao = ");
				whereRpg.append("'");
				if (combo.equals(situacaoLancto[1])){
					whereRpg.append( "A" ); 
				} else {
					whereRpg.append("O");
				}
				whereRpg.append("' ");
			}
		}
		if (tipoRelatorio == TIPO_RECEBERPAGAR){
			String combo = getFiltroCombo(FILTRO_TIPO).toString();
			if (combo.equals(tipoRecPag[0])){
				whereRpg.append(" and rpg.rpg_tipo IN('");
				whereRpg.append( "R" );
				whereRpg.append("', '");
				whereRpg.append("P" );
				whereRpg.append("') ");
			} else {	
				whereRpg.append(" and rpg.rpg_tipo = ");
				whereRpg.append("'");
				if (combo.equals(tipoRecPag[1])){
					whereRpg.append( "R" ); 
				} else {
					whereRpg.append("P" );
				}
				whereRpg.append("' ");
			}
		} else {
			String combo = getFiltroCombo(FILTRO_TIPO).toString();
			if (combo.equals(tipoLancto[0])){
				whereRpg.append(" and lcx.lcx_tipo IN('");
				whereRpg.append( "C" );
				whereRpg.append("', '");
				whereRpg.append("D" );
				whereRpg.append("') ");
			} else {	
				whereRpg.append(" and lcx.lcx_tipo = ");
				whereRpg.append("'");
				if (combo.equals(tipoLancto[1])){
					whereRpg.append( "C" ); 
				} else {
					whereRpg.append("D" );
				}
				whereRpg.append("' ");
			}
		}
		
		// Origins filter through the lpc alias. In the cash path that is the plan split row; in
		// the title path the rewrite turns it into rpg.opc_codigo.
		final String[] origem = getSelecionadosFiltro(FILTRO_ORIGEM, 0);
		
		if (origem != null){
			whereRpl.append(" and lpc.opc_codigo in (");
			for(int i=0; i<origem.length; i++){
				whereRpl.append("'");
				whereRpl.append(origem[i]);
				whereRpl.append("'");
				if(i<origem.length-1)
					whereRpl.append(", ");
			}
			whereRpl.append(")");
		}

		// Convênio, entidade and paciente conditions are joined with OR and wrapped in one AND
		// group, so a title passes when it matches any chosen party. For example, convênio 5 plus
		// patient 9 give "and ( rpg.con_codigo in (5) or  rpg.pac_codigo in (9)) ". Entity codes
		// are quoted; the other two are not.
		final StringBuilder bufCadastros = new StringBuilder();
		
		final String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);

		if (convenio != null){
			bufCadastros.append(" rpg.con_codigo in (");
			for(int i=0; i<convenio.length; i++){
				bufCadastros.append(convenio[i]);
				if(i<convenio.length-1)
					bufCadastros.append(", ");
			}
			bufCadastros.append(")");
		}
		
		final String[] entidade = getSelecionadosFiltro(FILTRO_ENTIDADE, 0);

		if (entidade != null){
			if (bufCadastros.length() > 0){
				bufCadastros.append(" or ");
			}
			bufCadastros.append(" rpg.ent_codigo in (");
			for(int i=0; i<entidade.length; i++){
				bufCadastros.append("'");
				bufCadastros.append(entidade[i]);
				bufCadastros.append("'");
				if(i<entidade.length-1)
					bufCadastros.append(", ");
			}
			bufCadastros.append(")");
		}

		final String[] paciente = getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0);
		
		if (paciente != null){
			if (bufCadastros.length() > 0){
				bufCadastros.append(" or ");
			}
			bufCadastros.append(" rpg.pac_codigo in (");
			for(int i=0; i<paciente.length; i++){
				bufCadastros.append(paciente[i]);
				if(i<paciente.length-1)
					bufCadastros.append(", ");
			}
			bufCadastros.append(")");
		}
		
		// Only the cash-entry report adds the bank-account restriction. It is appended to whereRpl
		// before the party group.
		if (tipoRelatorio == TIPO_LANCAMENTO){
			final StringBuilder bufCadastroConta = new StringBuilder();
			final String[] contas = getSelecionadosFiltro(FILTRO_CONTA, 0);
			if (contas != null){
				bufCadastroConta.append(" and cco.cco_reduzido in (");
				for(int i=0; i<contas.length; i++){
					bufCadastroConta.append(contas[i]);
					if(i<contas.length-1)
						bufCadastroConta.append(", ");
				}
				bufCadastroConta.append(") ");
				whereRpl.append(bufCadastroConta.toString());
			}
		}
		
		if (bufCadastros.length() > 0){
			whereRpl.append(" and (").append(bufCadastros.toString()).append(") ");
		}

		try {
			StringBuilder buf = new StringBuilder();
			
			buf.append("select ");
			
			// Account columns come first for both types. Their aliases must match camposRelatorio
			// because lines are filled by name.
			buf.append("a.plc_reduzido as reduzidoPlanoConta, a.plc_descricao as descricaoPlanoConta, a.plc_conta as contaPlanoConta, ");
			buf.append("a.plc_tipo as tipoPlanoConta, a.plc_apropriar as apropriarPlanoConta, a.fil_codigo as filialPlanoConta, ");
			buf.append("a.plc_nivel as nivelPlanoConta, a.plc_pai as paiPlanoConta, a.plc_operacao as operacaoPlanoConta, ");			
			
			if (tipoRelatorio == TIPO_LANCAMENTO){			
				buf.append("lcx.lcx_codigo as codigoLancamento, ");
				buf.append("lcx.lcx_tipopagamento as tipoPagamentoLancamento, ");
				buf.append("lcx.lcx_conta as contaLancamento, ");
				buf.append("lcx.lcx_documento as documentoLancamento, ");
				buf.append("lcx.lcx_vencimento as vencimentoLancamento, ");
				buf.append("lcx.lcx_datahora as emissaoLancamento, ");				
				buf.append("lcx.lcx_conciliacao as conciliacaoLancamento, ");
				buf.append("lcx.lcx_competencia as competenciaLancamento, ");
				buf.append("lcx.lcx_tipo as tipoLancamento, ");
				buf.append("lcx.opc_codigo as codigoOrigemLancamentoPlano, ");		
				buf.append("lcx.lcx_valor as valorLancamento, ");
				buf.append("lcx.lcx_valortotal as valorTotalLancamento, ");
				buf.append("lcx.lpl_valor as valorLancamentoPlano, ");						
				buf.append("lcx.lcx_situacao as situacaoLancamento, ");						
				// Signed plan value: on a plan of type R a credit C stays positive and anything
				// else turns negative, while on every other plan type the value is negated. A
				// debit of 50 on an R plan gives -50, and a credit of 30 on a D plan gives -30.
				buf.append("CASE WHEN a.plc_tipo = 'R' THEN ");
				buf.append("     (CASE WHEN lcx.lcx_tipo = 'C' THEN "); 
				buf.append("          lcx.lpl_valor ");
				buf.append("     ELSE lcx.lpl_valor * (-1) ");                      
				buf.append("     END) ");
				buf.append("ELSE lcx.lpl_valor * (-1) ");
				buf.append("END as valorLancamentoPlanoComSinal, ");
				buf.append("cco.cco_reduzido as codigoContaCorrente,  ");
				buf.append("cco.cco_conta as contaCorrente,  ");
				buf.append("cco.cco_titular as titularContaCorrente,  ");
				buf.append("cco.cco_tipo as tipoContaCorrente,  ");
				buf.append("cco.age_codigo as agenciaContaCorrente,  ");
				buf.append("cco.bac_codigo as bancoContaCorrente,  ");
				buf.append("cco.cco_inativa as contaCorrenteInativa, ");
				// These placeholders make the result carry every camposLancamento alias. The real
				// figures are computed and written into the model after all lines exist.
				buf.append("'' as somatorioValorLancamentosNaoApropriados, ");
				buf.append("'' as saldoAnteriorContas, ");
				buf.append("'' as valorFinalPeriodoContas, ");
			} else {
				buf.append("rpg.rpg_datahora as dataHoraReceberPagar, ");
				buf.append("rpg.rpg_competencia as competenciaReceberPagar, ");
				buf.append("rpg.rpg_vencimento as vencimentoReceberPagar, ");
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
				buf.append("rpg.rpl_valor as valorReceberPagarPlano, ");
				// Titles take their sign from the plan operation: A keeps rpl_valor and any other
				// operation negates it, so 80 becomes -80.
				buf.append("CASE WHEN a.plc_operacao = 'A' THEN rpg.rpl_valor ELSE rpg.rpl_valor * (-1) END as valorReceberPagarPlanoComSinal, ");
				// tipoCadastro is not a model column; it only tells pegaDadosCadastro which table
				// to read. codigoCadastro picks pac_codigo for P, con_codigo for O and ent_codigo
				// for any other value.
				buf.append(" rpg.rpg_tipocadastro as tipoCadastro, ");
				buf.append(" CASE WHEN rpg.rpg_tipocadastro = '").append("P").append("' THEN rpg.pac_codigo ");
				buf.append("      WHEN rpg.rpg_tipocadastro = '").append("O").append("' THEN rpg.con_codigo ");
				buf.append("      ELSE rpg.ent_codigo END as codigoCadastro, ");					
			}		
			
			buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, ");
			buf.append("filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, ");
			buf.append("filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, ");
			buf.append("cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");		

			// Driving the query from planoconta with left joins keeps every account of the branch
			// in the result even when it has no movement. Such an account yields one row whose
			// movement columns are null.
			buf.append("from planoconta a ");
			
			
			// Cash path: the subquery joins plan splits to their entries and bank accounts, drops
			// situation C and applies both filter fragments. Filtered-out entries therefore
			// disappear before the join to the accounts, while the accounts themselves remain.
			if (tipoRelatorio == TIPO_LANCAMENTO){
				buf.append("left join (select lpc.*, lcx.lcx_tipo, lcx.lcx_tipopagamento, lcx.lcx_conta, lcx.lcx_documento, lcx.lcx_situacao, ");
				buf.append(" lcx.lcx_valor, lcx.lcx_valortotal, lcx.lcx_vencimento, lcx.lcx_competencia, lcx.lcx_datahora, lcx.cco_reduzido, lcx.lcx_conciliacao ");
				buf.append(" from lanctocaixaplanoconta lpc ");
				buf.append(" join lanctocaixa lcx on lpc.fil_codigo = lcx.fil_codigo and lpc.lcx_codigo = lcx.lcx_codigo and lpc.est_codigo = lcx.est_codigo ");
				buf.append(" join contacorrente cco on lcx.fil_codigo = cco.fil_codigo and lcx.cco_reduzido = cco.cco_reduzido ");
				buf.append("and lcx.fil_codigo = lpc.fil_codigo ");
				buf.append("and lcx.lcx_situacao <> '").append("C").append("' ");
				buf.append(whereRpg.toString() + whereRpl.toString());
				buf.append(") as lcx on (a.plc_reduzido = lcx.plc_reduzido and a.fil_codigo = lcx.fil_codigo) ");
				// A second join to contacorrente, matched on branch and reduced code, supplies the
				// cco columns of the select for each joined entry.
				buf.append(" left join (select cco.cco_reduzido, ");
				buf.append(" \t\tcco.cco_conta, ");
				buf.append(" \t\tcco.cco_titular, ");
				buf.append(" \t\tcco.cco_tipo, ");
				buf.append(" \t\tcco.age_codigo, ");
				buf.append(" \t\tcco.bac_codigo, ");
				buf.append(" \t\tcco.cco_inativa, ");
				buf.append(" \t\tcco.fil_codigo ");
				buf.append(" from contacorrente as cco ) as cco ");
				buf.append(" \t on (cco.fil_codigo = lcx.fil_codigo  ");
				buf.append(" \tand cco.cco_reduzido = lcx.cco_reduzido) ");
			} else {
				// Title path: the subquery pairs each plan split with its title, limits titles to
				// the five situations and applies whereRpg after rewriting lcx to rpg.
				buf.append("left join (select rpl.plc_reduzido, rpl.rpl_valor, rpl.opc_codigo, rpg.* from receberpagarplanoconta rpl, receberpagar rpg where rpl.rpg_codigo = rpg.rpg_codigo ");
				buf.append("and rpl.fil_codigo = rpg.fil_codigo and rpg.rpg_situacao IN ('").append("A").append("', '") ;
				buf.append("Q").append("', '");
				buf.append("V").append("', '");
				buf.append("T").append("', '");
				buf.append("S").append("') ");
				buf.append(whereRpg.toString().replaceAll("lcx", "rpg").replaceAll("lpl", "rpl"));
				buf.append(") as rpg on (a.plc_reduzido = rpg.plc_reduzido and a.fil_codigo = rpg.fil_codigo ");
				// whereRpl gets the same rewrite and goes into the ON clause. Value, origin and
				// party filters therefore decide which titles attach to an account, but never
				// which accounts appear.
				buf.append(whereRpl.toString().replaceAll("lcx_valor ", "rpl_valor").replaceAll("lcx" , "rpg" ).replaceAll("lpl" , "rpl").replaceAll("lpc" , "rpg" ));
				buf.append(") ");
				buf.append(" left join notafiscal nfi on (rpg.nfi_codigo = nfi.nfi_codigo and rpg.fil_codigo = nfi.fil_codigo) ");
			}
			
			buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
			buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
			buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			
			// The outer branch condition uses the filial filter directly and falls back to the
			// default branch when nothing is chosen.
			buf.append("where a.fil_codigo ");
			
			if (filiais == null || filiais.length == 0){
				buf.append(" = ").append(Variaveis.filialPadrao);
			} else {
				buf.append(" in (");
				for(int i = 0; i < filiais.length; i++){
					buf.append(filiais[i]);
					if  (i < (filiais.length - 1)){
						buf.append(", ");
					}
				}
				buf.append(")");
			}
			
			// Starts as the deepest level in the whole planoconta table, or 0 if that query fails.
			// When the main query returns rows, this value is recomputed from those rows before it
			// is used.
			int maiorNivel = 0;
			
			ResultSet rs = null;
			
			try{
				rs = Conexao.executeQuery(st, "select MAX(a.plc_nivel) as maiorNivel from planoconta a");
				rs.next();
				maiorNivel = rs.getInt("maiorNivel");
			}catch( Exception ex){
				maiorNivel = 0;
			}			
			
			// A chosen account brings its ancestors and its whole subtree with it, so headers and
			// totals keep the tree intact, and duplicates are skipped. For example, choosing 12,
			// whose parent is 3 and whose child is 40, yields "in (12, 3, 40)".
			final String[] planoconta = getSelecionadosFiltro(FILTRO_PLANO_CONTA, 0);
			
			if (planoconta != null){
			    buf.append(" and a.plc_reduzido in (");
			    ArrayList<Integer> arrayAux = new ArrayList<Integer>();
			    for(int i = 0; i < planoconta.length; i++){
					arrayAux.add(new Integer(planoconta[i]));
			    }
			    // Copies are passed because both helpers clear and refill the list they receive as
			    // their working frontier, while arrayAux must stay intact for the merge.
			    ArrayList<Integer> arrayAcima = getPlanosAcima((ArrayList<Integer>)arrayAux.clone());
			    ArrayList<Integer> arrayAbaixo = getPlanosAbaixo((ArrayList<Integer>)arrayAux.clone());
			    if (arrayAcima != null){
				    for (int i = 0; i < arrayAcima.size(); i++){
				    	if(!arrayAux.contains(arrayAcima.get(i))){
				    		arrayAux.add(arrayAcima.get(i));
				    	}
				    }
			    }
			    if (arrayAbaixo != null){
				    for (int i = 0; i < arrayAbaixo.size(); i++){
				    	if(!arrayAux.contains(arrayAbaixo.get(i))){
				    		arrayAux.add(arrayAbaixo.get(i));
				    	}
				    }
			    }
				for(int i = 0; i < arrayAux.size(); i++){
				    buf.append(arrayAux.get(i));
					if  (i < (arrayAux.size() - 1)){
					    buf.append(", ");
					}
				}
				buf.append(")");
			}
			
			if (!getFiltroCombo(FILTRO_TIPO_PLANO).toString().equals(tipoPlanoConta[0])){
				String combo = getFiltroCombo(FILTRO_TIPO_PLANO).toString();
				buf.append(" and a.plc_tipo = '");
				if (combo.equals(tipoPlanoConta[1])){
					buf.append("R"); 
				} else if (combo.equals(tipoPlanoConta[2])){
					buf.append("D"); 
				} else {
					buf.append("C"); 
				}
				buf.append("'");
			}
			// Lines are ordered by account number first, so all rows of one account are adjacent;
			// the rollup and the header/detail logic below depend on that. The chosen ordering,
			// then the movement code, break ties within an account.
			buf.append(" order by a.plc_conta, ");
			final int indice = getFiltroComboIndice(FILTRO_ORDEM);
			if(tipoRelatorio==TIPO_RECEBERPAGAR){
				buf.append(camposOrdemRecPag[indice]).append(", rpg.rpg_codigo ");
			} else {
				buf.append(camposOrdemLancto[indice]).append(", lcx.lcx_codigo ");
			}
			
			// The cursor later moves with last, first, previous and beforeFirst, so this code
			// needs Conexao to return a scrollable result set.
			rs = Conexao.executeQuery(st, buf.toString());
			
			// Grand totals over every row that has a value, one unsigned and one signed. They end
			// up in valorSomatorio and valorSomatorioComSinal of every line.
			BigDecimal somatorioAux = new BigDecimal(0).setScale(2,RoundingMode.HALF_UP);
			BigDecimal somatorioComSinalAux = new BigDecimal(0).setScale(2,RoundingMode.HALF_UP);
			
			arrayValoresPlanoConta arrayContas = null;
						
			if(rs.next()){
				maiorNivel = 0;
				// getRow on the last row gives the row count, so 42 rows give 42 slots. That is
				// never fewer than the number of distinct accounts in the result.
				rs.last();
				int qtdeLinhas = rs.getRow();
				arrayContas = new arrayValoresPlanoConta(qtdeLinhas);				
				rs.first();
				do{
					// maiorNivel becomes the deepest level present in the result. That can be
					// shallower than in planoconta when filters remove deeper accounts.
					if (rs.getInt("nivelPlanoConta") > maiorNivel){
						maiorNivel = rs.getInt("nivelPlanoConta");
					}
				}while(rs.next());				
				// Levels are processed from deepest to 1, so when an account's first row is
				// handled its slot already holds everything its children passed up. Each pass
				// re-reads the whole result and acts only on rows of level i.
				for(int i = maiorNivel; i > 0; i--){
					// Um plano com várias linhas passa ao pai o total acumulado só na primeira e,
					// nas seguintes, o valor de cada linha.
					ArrayList<Integer> planosRepassados = new ArrayList<Integer>();
					rs.first();
					do{
						if (rs.getInt("nivelPlanoConta") == i){
							if (tipoRelatorio == TIPO_LANCAMENTO){
								// Adds the row's own plan value to its account. For an account
								// with no movement the value is null, which somaValorConta counts
								// as zero.
								arrayContas.somaValorConta(rs.getInt("reduzidoPlanoConta"), rs.getBigDecimal("valorLancamentoPlano"), rs.getBigDecimal("valorLancamentoPlanoComSinal") );
							} else {
								arrayContas.somaValorConta(rs.getInt("reduzidoPlanoConta"), rs.getBigDecimal("valorReceberPagarPlano"), rs.getBigDecimal("valorReceberPagarPlanoComSinal") );
							}
							
							// BigDecimal.add with a null argument throws NullPointerException,
							// which is swallowed here, so rows without movement leave the grand
							// totals unchanged.
							try{
								if (tipoRelatorio == TIPO_LANCAMENTO){
									somatorioAux = somatorioAux.add(rs.getBigDecimal("valorLancamentoPlano"));
									somatorioComSinalAux = somatorioComSinalAux.add(rs.getBigDecimal("valorLancamentoPlanoComSinal"));
								} else {
									somatorioAux = somatorioAux.add(rs.getBigDecimal("valorReceberPagarPlano"));
									somatorioComSinalAux = somatorioComSinalAux.add(rs.getBigDecimal("valorReceberPagarPlanoComSinal"));
								}
							}catch( Exception e){
								
							}							
							
							// An account whose paiPlanoConta is 0 passes nothing upward.
							if (rs.getInt("paiPlanoConta") != 0) {
								// At the deepest level there are no child totals to carry, so each
								// row goes straight to the parent. Worked case: account 10 at
								// level 2 holds 30 from a child, then has rows of 100 and 50. Its
								// first row makes it 130 and passes 130 up; the second row passes
								// 50, so the parent receives 180.
								if (i == maiorNivel || planosRepassados.contains(rs.getInt("reduzidoPlanoConta"))){ 
									if (tipoRelatorio == TIPO_LANCAMENTO){
										arrayContas.somaValorConta(rs.getInt("paiPlanoConta"), rs.getBigDecimal("valorLancamentoPlano") , rs.getBigDecimal("valorLancamentoPlanoComSinal"));
									} else {
										arrayContas.somaValorConta(rs.getInt("paiPlanoConta"), rs.getBigDecimal("valorReceberPagarPlano") , rs.getBigDecimal("valorReceberPagarPlanoComSinal"));
									}
								} else {
									// The two-code overload adds the child's whole stored totals,
									// unsigned and signed, to the parent.
									planosRepassados.add(rs.getInt("reduzidoPlanoConta"));
									arrayContas.somaValorConta(rs.getInt("paiPlanoConta"), rs.getInt("reduzidoPlanoConta"));
								}
							}
						}
					}while(rs.next());
				}						
			}
			
			// On an empty result this leaves no current row, and the no-data branch further down
			// is taken.
			rs.first();
			// Index of reduzidoPlanoConta within camposRelatorio. Its name is used to read the
			// account code when looking up the computed totals.
			int posCampoReduzidoRelatorio = 0;
			for(int i=0; i<camposRelatorio.length;i++){
				if (camposRelatorio[i].equals("reduzidoPlanoConta")){
					posCampoReduzidoRelatorio = i;
					break;
				}
			}
			
			// The second pass builds one model line per row visited. The cursor sometimes steps
			// back, so one row can yield both a header line and a detail line.
			rs.beforeFirst();
			// Remembers the last deepest-level account whose header was written. The value -1
			// means none, which forces a header next.
			int reduzidoPlanoConta = -1;
			boolean imprimeLancto = false;
			if(rs.next()){
				ModeloGridTable modelo = null;
				if (tipoRelatorio == TIPO_LANCAMENTO){
					modelo = new ModeloGridTable(ArraysUtil.concatenar(camposRelatorio, camposLancamento));
				} else {
					modelo = new ModeloGridTable(ArraysUtil.concatenar(ArraysUtil.concatenar(camposRelatorio, camposRecPag), camposCadastros));
				}
				do{
					Object[] o = null;
					if (tipoRelatorio == TIPO_LANCAMENTO){
						o = new Object[camposRelatorio.length + camposLancamento.length];
					} else {
						o = new Object[camposRelatorio.length + camposRecPag.length + camposCadastros.length];
					}
					// Only accounts at the deepest level present get detail lines. Each row above
					// that level produces a header with totals.
					if (rs.getInt("nivelPlanoConta") == maiorNivel){
						// The first time a deepest-level account is met, imprimeLancto is false
						// and a header is written. When the same row is read again after stepping
						// back, the code matches and the row is written as a detail line.
						if (reduzidoPlanoConta == -1){
							imprimeLancto = false;
						} else 
							if (reduzidoPlanoConta == rs.getInt("reduzidoPlanoConta")){
								imprimeLancto = true;
							} else {
								imprimeLancto = false;
							}
						reduzidoPlanoConta = rs.getInt("reduzidoPlanoConta");
						// A detail line fills only the movement columns (plus the party columns
						// for titles). The account columns of that line stay null.
						if (imprimeLancto){
							if (tipoRelatorio == TIPO_LANCAMENTO){
								for(int i=0; i<camposLancamento.length;i++){
									// Coded fields go through Tipos for their display text, and a
									// null type or situation is written as an empty string or
									// null. Every other field is copied by alias.
									if(camposLancamento[i].equals("tipoPagamentoLancamento")){
										o[modelo.findColumn(camposLancamento[i])] = Tipos.tipoPagamento(rs.getString(camposLancamento[i]));
									} else if (camposLancamento[i].equals("tipoLancamento")) {
										if (rs.getString(camposLancamento[i]) != null) {
											o[modelo.findColumn(camposLancamento[i])] = Tipos.tipoLancamentoCaixa(rs.getString(camposLancamento[i]));
										} else {
											o[modelo.findColumn(camposLancamento[i])] = "";
										}
									} else if (camposLancamento[i].equalsIgnoreCase("situacaoLancamento")){
										if (rs.getString(camposLancamento[i]) != null) {
											o[modelo.findColumn(camposLancamento[i])] = Tipos.tipoSituacaoLancamento(rs.getString(camposLancamento[i]));
										} else {
											o[modelo.findColumn(camposLancamento[i])] = null;
										}
									} else {
										o[modelo.findColumn(camposLancamento[i])] = rs.getObject(camposLancamento[i]);
									}
								}
							} else {
								for(int i=0; i<camposRecPag.length;i++){									
									if(camposRecPag[i].equals("tipoDocumentoReceberPagar")){
										o[modelo.findColumn(camposRecPag[i])] = Tipos.tipoDocumento(rs.getString(camposRecPag[i]));
									} else if (camposRecPag[i].equals("tipoReceberPagar")) {
										if (rs.getString(camposRecPag[i]) != null) {
											o[modelo.findColumn(camposRecPag[i])] = Tipos.tipoReceberPagar(rs.getString(camposRecPag[i]));
										} else {
											o[modelo.findColumn(camposRecPag[i])] = "";
										}
									} else if (camposRecPag[i].equalsIgnoreCase("dataVencimentoLancamentoBaixa") || 
											   camposRecPag[i].equalsIgnoreCase("dataCompetenciaLancamentoBaixa") ||  
											   camposRecPag[i].equalsIgnoreCase("dataConciliacaoLancamentoBaixa") ||  
											   camposRecPag[i].equalsIgnoreCase("codigoBaixa")|| 
											   camposRecPag[i].equalsIgnoreCase("situacaoLancamentoBaixa") ) 
									{	
										// preenchidos depois, com os dados da baixa
									} else {
										o[modelo.findColumn(camposRecPag[i])] = rs.getObject(camposRecPag[i]);
									}
									// The party columns are read on st2 so rs on st stays open. A
									// title without tipoCadastro leaves them empty.
									if(rs.getString("tipoCadastro") != null)
										pegaDadosCadastro(st2,o,modelo,rs.getString("tipoCadastro"),rs.getInt("codigoFilial"),rs.getInt("codigoCadastro"));
								}
							}
						} else {
							// Header line: account columns by alias, the two per-account totals
							// taken from arrayContas, and the grand-total columns left for the
							// fill after the loop.
							for(int i=0; i<camposRelatorio.length;i++){
								if (camposRelatorio[i].equals("tipoPlanoConta")){
									o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoPlanoContas(rs.getString(camposRelatorio[i]));
								} else if (camposRelatorio[i].equals("totalPlanoConta")){
									if (arrayContas != null){
										o[modelo.findColumn(camposRelatorio[i])] = arrayContas.getValorConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
									}
								} else if (camposRelatorio[i].equals("totalPlanoContaComSinal")){
									if (arrayContas != null){
										o[modelo.findColumn(camposRelatorio[i])] = arrayContas.getValorContaComSinal(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
									}
								} else if (!camposRelatorio[i].equals("valorSomatorio") && 
										!camposRelatorio[i].equals("valorSomatorioComSinal")) {
									if (camposRelatorio[i].equals("tipoLancamento")) {
										if (rs.getString(camposRelatorio[i]) != null) {
											o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoLancamentoCaixa(rs.getString(camposRelatorio[i]));
										} else {
											o[modelo.findColumn(camposRelatorio[i])] = null;
										}
									} else if (camposRelatorio[i].equalsIgnoreCase("situacaoLancamento")){
										if (rs.getString(camposRelatorio[i]) != null) {
											o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoSituacaoLancamento(rs.getString(camposRelatorio[i]));
										} else {
											o[modelo.findColumn(camposRelatorio[i])] = null;
										}
									} else {
										o[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);	
									}
								}
							}
							// After a header, the cursor sets up what the loop's rs.next will
							// read. If this row has a movement code, it steps back once so the
							// same row is read again as a detail. Otherwise it peeks at the next
							// row. If that row is the same account, it steps back twice so this
							// row is re-read; if not, it steps back once. When no row follows, the
							// cursor stays after the end and the loop stops.
							if (tipoRelatorio == TIPO_LANCAMENTO){
								if (rs.getString("codigoLancamento") != null && !Funcoes.textoVazio(rs.getString("codigoLancamento"))){
									rs.previous();	
								} else 
									if (rs.next()){
										if (reduzidoPlanoConta == rs.getInt("reduzidoPlanoConta")){
											rs.previous();
										}
										rs.previous();
									}
							} else {
									// The same cursor handling as for cash entries, keyed on
									// codigoReceberPagar.
									if (rs.getString("codigoReceberPagar") != null && !Funcoes.textoVazio(rs.getString("codigoReceberPagar"))){
										rs.previous();	
									} else 
										if (rs.next()){
											if (reduzidoPlanoConta == rs.getInt("reduzidoPlanoConta")){
												rs.previous();
											}
											rs.previous();
										}
							}
						}
					} else {
						// A row above the deepest level gets a header only, built the same way.
						// The tracking state is then reset, so the next deepest-level row starts
						// with a header.
						for(int i=0; i<camposRelatorio.length;i++){
							if (camposRelatorio[i].equals("tipoPlanoConta")){
								o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoPlanoContas(rs.getString(camposRelatorio[i]));
							} else if (camposRelatorio[i].equals("totalPlanoConta")){
								if (arrayContas != null){
									o[modelo.findColumn(camposRelatorio[i])] = arrayContas.getValorConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
								}
							} else if (camposRelatorio[i].equals("totalPlanoContaComSinal")){
								if (arrayContas != null){
									o[modelo.findColumn(camposRelatorio[i])] = arrayContas.getValorContaComSinal(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
								}
							} else if (!camposRelatorio[i].equals("valorSomatorio") && 
									!camposRelatorio[i].equals("valorSomatorioComSinal") && 
									!camposRelatorio[i].equalsIgnoreCase("dataVencimentoLancamentoBaixa") &&  
									!camposRelatorio[i].equalsIgnoreCase("dataCompetenciaLancamentoBaixa") &&  
									!camposRelatorio[i].equalsIgnoreCase("dataConciliacaoLancamentoBaixa") &&  
									!camposRelatorio[i].equalsIgnoreCase("codigoBaixa")  &&
									!camposRelatorio[i].equalsIgnoreCase("situacaoLancamentoBaixa")) {
								if (camposRelatorio[i].equalsIgnoreCase("tipoLancamento")) {
									if (rs.getString(camposRelatorio[i]) != null) {
										o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoLancamentoCaixa(rs.getString(camposRelatorio[i]));
									} else {
										o[modelo.findColumn(camposRelatorio[i])] = null;
									}
								} else if (camposRelatorio[i].equalsIgnoreCase("tipoReceberPagar")) {
									if (rs.getString(camposRelatorio[i]) != null) {
										o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoReceberPagar(rs.getString(camposRelatorio[i]));
									} else {
										o[modelo.findColumn(camposRelatorio[i])] = null;
									}
								} else if (camposRelatorio[i].equalsIgnoreCase("situacaoLancamento")){
									if (rs.getString(camposRelatorio[i]) != null) {
										o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoSituacaoLancamento(rs.getString(camposRelatorio[i]));
									} else {
										o[modelo.findColumn(camposRelatorio[i])] = null;
									}
								} else if (camposRelatorio[i].equalsIgnoreCase("situacaoReceberPagar")){
									if (rs.getString(camposRelatorio[i]) != null) {
										o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoSituacaoReceberPagar(rs.getString(camposRelatorio[i]));
									} else {
										o[modelo.findColumn(camposRelatorio[i])] = null;
									}
								} else {
									o[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);
								}
							}
						}
						imprimeLancto = false;
						reduzidoPlanoConta = -1;
					}
					// Each line is as long as the model's column list for this type, and columns
					// left unfilled stay null.
					modelo.addLine(o);
				}while(rs.next());
				
				// Cash report only: the same three balance figures are written into every line.
				if (tipoRelatorio == TIPO_LANCAMENTO){
					
					final BigDecimal somatorioValorLancamentosNaoApropriados = getSomaLanctoNaoApropriado();	
					final BigDecimal saldoAnteriorContas = getSaldoAnteriorContas();
					// The closing figure is the balance before the start date plus the signed
					// total of all rows. A prior balance of 1000 and a signed total of -250 give
					// 750.
					final BigDecimal valorFinalPeriodoContas = saldoAnteriorContas.add(somatorioComSinalAux);
					
					for(int i = 0; i < modelo.getRowCount(); i++){
						modelo.setValueAt(somatorioValorLancamentosNaoApropriados, i, modelo.findColumn("somatorioValorLancamentosNaoApropriados"));
						modelo.setValueAt(saldoAnteriorContas, i, modelo.findColumn("saldoAnteriorContas"));
						modelo.setValueAt(valorFinalPeriodoContas, i, modelo.findColumn("valorFinalPeriodoContas"));
					}
				}
				
				// Grand totals are known only after the whole result has been read, so they are
				// copied into every line afterward, headers and details alike.
				for(int i = 0; i < modelo.getRowCount(); i++){
					modelo.setValueAt(somatorioAux, i, modelo.findColumn("valorSomatorio"));
				}
				
				for(int i = 0; i < modelo.getRowCount(); i++){
					modelo.setValueAt(somatorioComSinalAux, i, modelo.findColumn("valorSomatorioComSinal"));
				}
				
				// For each line, the earliest-due cash entry linked to the title through a
				// settlement not in situation E supplies the five settlement columns. Header lines
				// have a null codigoReceberPagar, which appends the text null; rpg_codigo = null
				// matches nothing in SQL, so those lines stay empty.
				if (tipoRelatorio == TIPO_RECEBERPAGAR){
					//Inclusão em Campos de Recebimento
					for(int i = 0; i < modelo.getRowCount(); i++){
						buf.delete(0, buf.length());
						buf.append(" select lcx.fil_codigo as fil_codigo, ");
						buf.append("  		 rpg.rpg_codigo as rpg_codigo, ");
						buf.append("   	 	lcx.lcx_vencimento as lcx_vencimento, ");
						buf.append("   	 	lcx.lcx_competencia as lcx_competencia, ");
						buf.append(" 	 	lcx.lcx_conciliacao as lcx_conciliacao, ");
						buf.append(" 	 	lcx.lcx_situacao as lcx_situacao, ");
						buf.append(" 	 	bxa.bxa_codigo as bxa_codigo ");
						buf.append(" 	from receberpagar rpg ");
						buf.append(" 	join baixareceberpagar brp on rpg.fil_codigo = brp.fil_codigo and rpg.rpg_codigo = brp.rpg_codigo ");
						buf.append(" 	join baixa bxa on brp.fil_codigo = bxa.fil_codigo and brp.bxa_codigo = bxa.bxa_codigo and bxa.bxa_situacao <> '").append("E").append("' ");
						buf.append(" 	join baixalanctocaixa blc on bxa.fil_codigo = blc.fil_codigo and bxa.bxa_codigo = blc.bxa_codigo ");
						buf.append(" 	join lanctocaixa lcx on blc.fil_codigo = lcx.fil_codigo and blc.lcx_codigo = lcx.lcx_codigo and blc.est_codigo = lcx.est_codigo ");
						buf.append(" where rpg.fil_codigo = ").append((filiais == null)? Variaveis.filialPadrao:filiais[0]);
						buf.append(" 	 and rpg.rpg_codigo = ").append(modelo.getValueAt(i, modelo.findColumn("codigoReceberPagar")));
						buf.append(" order by lcx.lcx_vencimento ");
						buf.append(" limit 1 ");					
						// Running this on st closes the main result set, which is no longer read
						// at this point.
						rs = st.executeQuery(buf.toString());
						
						if(rs.next()){
							modelo.setValueAt(rs.getDate("lcx_vencimento"), i, modelo.findColumn("dataVencimentoLancamentoBaixa"));
							modelo.setValueAt(rs.getDate("lcx_competencia"), i, modelo.findColumn("dataCompetenciaLancamentoBaixa"));
							modelo.setValueAt(rs.getDate("lcx_conciliacao"), i, modelo.findColumn("dataConciliacaoLancamentoBaixa"));
							modelo.setValueAt(rs.getInt("bxa_codigo"), i , modelo.findColumn("codigoBaixa"));
							modelo.setValueAt(rs.getString("lcx_situacao"), i, modelo.findColumn("situacaoLancamentoBaixa"));
						}
					}
				}
				
				// The layout is the rel_xml stored under this report type's access code. If no row
				// exists, nothing is shown and the button is re-enabled.
				buf.delete(0, buf.length());
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				if (tipoRelatorio == TIPO_LANCAMENTO){
					buf.append(getModuloAcesso(TIPO_LANCAMENTO));
				} else {
					buf.append(getModuloAcesso(TIPO_RECEBERPAGAR));
				}
				
				rs = Conexao.executeQuery(st, buf.toString());
				
				if(rs.next()){
					// The preview opens inside panelCentro at zoom 1, using the printer named by
					// the local parameter impressoraRelatorio.
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(1F);
					// Closing the preview clears the panel and re-enables print. This is what
					// restores the button after a successful run.
					gerador.setAcaoFechar(new Runnable() {
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});
					// These are the filter values for the layout, keyed by the FILTRO_ constants.
					// Multi-selections are flattened into comma-separated code lists, and a list
					// with no selection becomes an empty string.
					Map<String,Object> var = new HashMap<String, Object>();
					var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
					var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
					var.put(FILTRO_VALOR_INICIAL, getFiltroDecimal(FILTRO_VALOR_INICIAL));
					var.put(FILTRO_VALOR_FINAL, getFiltroDecimal(FILTRO_VALOR_FINAL));
					var.put(FILTRO_TIPO_PLANO, getFiltroCombo(FILTRO_TIPO_PLANO));
					var.put(FILTRO_CAMPO_DATA, getFiltroCombo(FILTRO_CAMPO_DATA));
					var.put(FILTRO_SITUACAO, getFiltroCombo(FILTRO_SITUACAO)==null?"Todos":getFiltroCombo(FILTRO_SITUACAO));
					var.put(FILTRO_TIPO, getFiltroCombo(FILTRO_TIPO)==null?"Todos":getFiltroCombo(FILTRO_TIPO));
					var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
					var.put(FILTRO_CONTA,getSelecionadosFiltroValores(FILTRO_CONTA, 0, false, false));
					
					buf.delete(0, buf.length());

					if(entidade != null){
						for(int i=0;i < entidade.length; i++){
							buf.append(entidade[i]);
							if(i < entidade.length-1){
								buf.append(", ");
							}
						}
					}
				
					var.put(FILTRO_ENTIDADE, buf.toString());
					
					buf.delete(0, buf.length());
					
					if(paciente != null){
						for(int i=0;i < paciente.length; i++){
							buf.append(paciente[i]);
							if(i < paciente.length-1){
								buf.append(", ");
							}
						}
					}
				
					var.put(FILTRO_PACIENTE, buf.toString());
					
					
					
					
					buf.delete(0, buf.length());
					
					if(convenio != null){
						for(int i=0;i < convenio.length; i++){
							buf.append(convenio[i]);
							if(i < convenio.length-1){
								buf.append(", ");
							}
						}
					}
				
					var.put(FILTRO_CONVENIO, buf.toString());
					
					
					buf.delete(0, buf.length());
					
					// With no branch chosen, the default branch code is reported, which matches
					// what the queries used.
					if(filiais != null){
						for(int i=0;i < filiais.length; i++){
							buf.append(filiais[i]);
							if(i < filiais.length-1){
								buf.append(", ");
							}
						}
					}else{
						buf.append(Variaveis.filialPadrao);
					}
					
					var.put(FILTRO_FILIAL_PLANO_CONTA, buf.toString());
					buf.delete(0, buf.length());
					
					
					if(usuario != null){
						for(int i=0;i < usuario.length; i++){
							buf.append(usuario[i]);
							if(i < usuario.length-1){
								buf.append(", ");
							}
						}
					}
				
					var.put(FILTRO_USUARIO, buf.toString());
					
					buf.delete(0, buf.length());
					
					if(planoconta != null){
						for(int i=0;i < planoconta.length; i++){
							buf.append(planoconta[i]);
							if(i < planoconta.length-1){
								buf.append(", ");
							}
						}
					}
				
					var.put(FILTRO_PLANO_CONTA, buf.toString());
					
					buf.delete(0, buf.length());
					
					if(origem != null){
						for(int i=0;i < origem.length; i++){
							buf.append(origem[i]);
							if(i < origem.length-1){
								buf.append(", ");
							}
						}
					}
					
					var.put(FILTRO_ORIGEM, buf.toString());
					
					gerador.executar(rs.getString("rel_xml"), modelo,var);
					panelCentro.revalidate();
				} else {
					habilitaBotaoImprimir(true);
				}
				
			} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				
			}
			
		} catch( Exception ex){
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		} finally {
			Conexao.fecharStatement(st, st2);
		}
		
		// Restores the cursor on both the normal path and the error path.
		setCursor(Cursor.getDefaultCursor());
	}

	
	/**
	 * Sums the balance just before the start date over the chosen bank accounts, or over every
	 * contacorrente of the branch when none is chosen. For each account it takes the latest
	 * saldocontas row dated before that day. Without one, it falls back to the initial balance,
	 * counted only when the initial date also precedes the start date. For example, a last balance
	 * of 500 plus an earlier initial balance of 200 on another account give 700.
	 */
	private BigDecimal getSaldoAnteriorContas() throws SQLException {
		final String[] contasArray = getSelecionadosFiltro(FILTRO_CONTA, 0);
		List<String> contasList = new ArrayList<String>();
		BigDecimal soma = BigDecimal.ZERO;
		if(contasArray == null){
			StringBuilder sqlContas = new StringBuilder();
			sqlContas.append(" select cco_reduzido as codigoContaCorrente ");
			sqlContas.append("   from contacorrente ");
			sqlContas.append("  where fil_codigo = ").append(getFilial());
			final Statement statementConta = Conexao.getStatement();			
			ResultSet resultSetContas = Conexao.executeQuery(statementConta, sqlContas);
			try {
				while (resultSetContas.next()){
					contasList.add(resultSetContas.getString("codigoContaCorrente"));
				}
			} finally{
				Conexao.fecharStatement(statementConta);
			}
		}
		// contasArray2 holds the branch's accounts, and the loop uses it only when no account is
		// chosen; otherwise it is empty.
		String contasArray2[] = new String[contasList.toArray().length];
		int pos = 0;
		for (Object oContas : contasList.toArray())
			contasArray2[pos++] = oContas.toString();
		// The start date, already validated in imprimirPressionado, is both the cutoff of the
		// saldocontas query and the bound for the initial-balance date.
		final String dataInicialInformada = Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL));
		for (String conta : (contasArray != null ?contasArray : contasArray2)){

			final StringBuilder sql = new StringBuilder();			
			
			sql.append(" select sld_saldo as saldo ");
			sql.append("   from saldocontas ");
			sql.append("  where sld_data < '").append(dataInicialInformada).append("' ");
			sql.append("    and fil_codigo = ").append(getFilial());
			sql.append("    and cco_reduzido = ").append(conta);
			sql.append("  order by sld_data desc ");
			sql.append("  limit 1 ");
			
			// Each account uses its own statement, closed in the finally block, plus a nested one
			// for the initial-balance fallback.
			final Statement stSaldoConta = Conexao.getStatement();
			ResultSet rsSaldoConta = Conexao.executeQuery(stSaldoConta, sql.toString());
			try {
				if (rsSaldoConta.next()) {
					soma = soma.add(rsSaldoConta.getBigDecimal("saldo"));
				} else {
					final StringBuilder bufSaldoIni = new StringBuilder();
					bufSaldoIni.append(" select cco_dtsldinicial as dataInicial ");
					bufSaldoIni.append("       ,cco_sldinicial as saldoInicial ");
					bufSaldoIni.append("   from contacorrente ");
					bufSaldoIni.append("  where fil_codigo = ").append(getFilial());
					bufSaldoIni.append("    and cco_reduzido = ").append(conta);

					final Statement stSaldoInicial = Conexao.getStatement();
					ResultSet rsSaldoInicial = Conexao.executeQuery(stSaldoInicial, bufSaldoIni.toString());
					try {
						if (rsSaldoInicial.next()) {
							// The initial balance counts only when its date is strictly before the
							// start date. An initial date equal to the start date adds nothing.
							if (rsSaldoInicial.getDate("dataInicial") != null && new Date(rsSaldoInicial.getDate("dataInicial").getTime()).compareTo(Funcoes.getData("yyyy-MM-dd", dataInicialInformada)) < 0) {
								soma = soma.add(rsSaldoInicial.getBigDecimal("saldoInicial"));
							}
						}
					} finally {
						Conexao.fecharStatement(stSaldoInicial);
					}
				}
			} finally {
				Conexao.fecharStatement(stSaldoConta);
			}
		}
		return soma; 
	}

	/**
	 * Totals the cash entries that pass the report's date, user, situation, type, value and
	 * bank-account filters but have no row in lanctocaixaplanoconta. Debits count negatively, so a
	 * credit of 100 and a debit of 40 give 60. Origin and party filters are not applied here, and
	 * imprimirPressionado calls this only for the cash report.
	 */
	private BigDecimal getSomaLanctoNaoApropriado() throws SQLException{
		final StringBuilder where = new StringBuilder();	
		final StringBuilder query = new StringBuilder();
		final StringBuilder situacao = new StringBuilder(); 
		
		final String[] usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
		final String comboSituacao = getFiltroCombo(FILTRO_SITUACAO).toString();
		final String comboTipo = getFiltroCombo(FILTRO_TIPO).toString();
		final String[] contas = getSelecionadosFiltro(FILTRO_CONTA, 0);
		
		// The date conditions use CAMPOSDATABANCOLANCTO and the same combo index as the main
		// query, so both totals cover the same period.
		if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))){
			where.append(" and cast(lcx." + CAMPOSDATABANCOLANCTO[getFiltroComboIndice(FILTRO_CAMPO_DATA)] + " as date) >= '");
			where.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
			where.append("'");
		}
		if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))){
			where.append(" and cast(lcx." + CAMPOSDATABANCOLANCTO[getFiltroComboIndice(FILTRO_CAMPO_DATA)] + " as date) <= '");
			where.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
			where.append("'");
		}
		
		// The users are inserted as the list string from getSelecionadosFiltroValores, inside an
		// IN list that also keeps entries with no user.
		if (usuario != null){
			where.append(" and (lcx.usr_codigo in (");
			where.append(getSelecionadosFiltroValores(FILTRO_USUARIO, 0, false, true));
			where.append(") OR lcx.usr_codigo IS NULL)");
		}
		
		// The situation condition is kept in its own builder and placed directly after the branch
		// condition, ahead of the other filters.
		if (comboSituacao.equals(situacaoLancto[0])){
			situacao.append(" and lcx.lcx_situacao IN('");
			situacao.append( "A" );
			situacao.append("', '");
			situacao.append( "O" );
			situacao.append("') ");
		} else {	
			situacao.append(" and lcx.lcx_situacao = ");
			situacao.append("'");
			if (comboSituacao.equals(situacaoLancto[1])){
				situacao.append( "A" ); 
			} else {
				situacao.append("O");
			}
			situacao.append("' ");
		}
		
		if (comboTipo.equals(tipoLancto[0])){
			where.append(" and lcx.lcx_tipo IN('");
			where.append( "C" );
			where.append("', '");
			where.append("D" );
			where.append("') ");
		} else {	
			where.append(" and lcx.lcx_tipo = ");
			where.append("'");
			if (comboTipo.equals(tipoLancto[1])){
				where.append( "C" ); 
			} else {
				where.append("D" );
			}
			where.append("' ");
		}
		
		if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_INICIAL))){
			where.append(" and lcx.lcx_valortotal >= ");
			where.append(getFiltroTexto(FILTRO_VALOR_INICIAL));
			where.append(" ");
		}
		
		if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_FINAL))){
			where.append(" and lcx.lcx_valortotal <= ");
			where.append(getFiltroTexto(FILTRO_VALOR_FINAL));
			where.append(" ");
		}
		
		// The bank-account codes come from getSelecionadosFiltroValores and limit the join to
		// contacorrente.
		if (contas != null){
			where.append(" and cco.cco_reduzido in (");
			where.append(getSelecionadosFiltroValores(FILTRO_CONTA, 0, false, false));
			where.append(") ");
		}
		
		// COALESCE turns an empty sum into zero when no entry qualifies, so the single row always
		// carries a number.
		query.append(" SELECT  COALESCE(SUM(case when lcx.lcx_tipo = 'D' then ((-1) * lcx.lcx_valortotal) else lcx.lcx_valortotal end), 0.0000) as soma ");
		query.append(" FROM lanctocaixa lcx join contacorrente cco on lcx.fil_codigo = cco.fil_codigo and lcx.cco_reduzido = cco.cco_reduzido ");
		query.append(" WHERE lcx.fil_codigo in (").append(getFilial()).append(") ");
		query.append(situacao.toString());
		query.append(where);
		// The row-value NOT IN against lanctocaixaplanoconta keeps only entries that have no plan
		// split with the same branch, code and est_codigo.
		query.append(" AND (lcx.fil_codigo, lcx.lcx_codigo, lcx.est_codigo) not in ");
		query.append("(select fil_codigo, lcx_codigo, est_codigo from lanctocaixaplanoconta where fil_codigo = lcx.fil_codigo ); ");
		final ResultSet rs = Conexao.executeQuery(getStatement(), query.toString());
		if (rs.next()){
			return rs.getBigDecimal("soma");
		}
		return BigDecimal.ZERO;
	}
	
	/**
	 * Returns the chosen branch codes as one list string, or the default branch when none is
	 * chosen. Callers place it after = or inside IN, which works because print accepts at most one
	 * branch.
	 */
	private String getFilial(){
		final String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL_PLANO_CONTA, 0);
		return filiais != null ? getSelecionadosFiltroValores(FILTRO_FILIAL_PLANO_CONTA, 0, false, false) : Variaveis.filialPadrao;
	}
	
	/**
	 * Returns a fixed code per report type, used as the access module and as the rel_codigo of the
	 * stored layout. An unknown type falls back to the cash-entry code. Long.parseLong drops the
	 * leading zero, so the cash code is the number 850802100.
	 */
	public static long getModuloAcesso(int tipoRelatorio){
		if(tipoRelatorio==TIPO_LANCAMENTO){
			return Long.parseLong("0850802100");
		} else 
			if (tipoRelatorio==TIPO_RECEBERPAGAR){
				return Long.parseLong("0850801100");
			} else {
				return Long.parseLong("0850802100");
			}
	}	
	
	/**
	 * Returns the configurator code per type, with the same fallback. For each type it differs
	 * from getModuloAcesso only in the last digit.
	 */
	public long getConfigurarAcesso(int tipoRelatorio) {
		if(tipoRelatorio==TIPO_LANCAMENTO){
			return Long.parseLong("0850802101");
		} else 
			if (tipoRelatorio==TIPO_RECEBERPAGAR){
				return Long.parseLong("0850801101");
			} else {
				return Long.parseLong("0850802101");
			}
	}

	/**
	 * A fixed-size table of per-account totals kept as three parallel arrays. Slot i holds an
	 * account code with its unsigned and signed totals, and every lookup scans the slots linearly.
	 */
	public class arrayValoresPlanoConta{
	    
	    /**
	     * A null code marks a free slot. Slots fill from the front and are never freed.
	     */
	    private Integer[] reduzidoPlanoConta = null;
		private BigDecimal[] valorPlanoConta = null;
		private BigDecimal[] valorPlanoContaComSinal = null;
		
		/**
		 * Capacity is fixed here; imprimirPressionado passes the row count of the main result.
		 */
		public arrayValoresPlanoConta(Integer tamanho){
		    reduzidoPlanoConta = new Integer[tamanho];
		    valorPlanoConta = new BigDecimal[tamanho];
		    valorPlanoContaComSinal = new BigDecimal[tamanho];
		}
		
		/**
		 * Writes a slot directly without checking whether the code already sits elsewhere.
		 * setValorConta calls it only for a free slot.
		 */
		public void setContaValorPosicao(int posicao, int reduzidoPlanoConta, BigDecimal valorPlanoConta, BigDecimal valorPlanoContaComSinal){
		    this.reduzidoPlanoConta[posicao] = reduzidoPlanoConta;
		    this.valorPlanoConta[posicao] = valorPlanoConta;
		    this.valorPlanoContaComSinal[posicao] = valorPlanoContaComSinal;
		}
		
		/**
		 * Replaces the totals of an existing code, or else stores the code in the first free slot.
		 * When every slot holds another code, the values are not stored, and later reads of that
		 * code return zero.
		 */
		public void setValorConta(int reduzidoPlanoConta, BigDecimal valorPlanoConta, BigDecimal valorPlanoContaComSinal){
		    for (int i = 0; i < this.reduzidoPlanoConta.length; i++){
		    	if (this.reduzidoPlanoConta[i] != null && this.reduzidoPlanoConta[i].equals(reduzidoPlanoConta)){
		    		this.valorPlanoConta[i] = valorPlanoConta;
		    		this.valorPlanoContaComSinal[i] = valorPlanoContaComSinal;
		    		return;
		    	}
		    }
		    for (int i = 0; i < this.reduzidoPlanoConta.length; i++){
		    	if(this.reduzidoPlanoConta[i] == null){
		    		setContaValorPosicao(i, reduzidoPlanoConta, valorPlanoConta, valorPlanoContaComSinal);
		    		return;
		    	}
		    }
		}
	
	    /**
	     * A code that is not stored reads as zero, which lets somaValorConta start an account from
	     * nothing.
	     */
	    public BigDecimal getValorConta(int reduzidoPlanoConta){
	    	
		    for (int i = 0; i < this.reduzidoPlanoConta.length; i++){
		    	if (this.reduzidoPlanoConta[i] != null && this.reduzidoPlanoConta[i].intValue() == reduzidoPlanoConta){
		    		return this.valorPlanoConta[i];
		    	}
		    }			
		    return BigDecimal.ZERO;
	    }
	    
	    /**
	     * Same lookup as getValorConta, over the signed totals.
	     */
	    public BigDecimal getValorContaComSinal(int reduzidoPlanoConta){
		    for (int i = 0; i < this.reduzidoPlanoConta.length; i++){	
		    	if (this.reduzidoPlanoConta[i] != null && this.reduzidoPlanoConta[i].intValue() == reduzidoPlanoConta){
		    		return this.valorPlanoContaComSinal[i];
		    	}
		    }			
		    return BigDecimal.ZERO;
	    }	
	    
	    /**
	     * Adds the child's stored totals to the parent's. With child totals 130 and -130 and an
	     * empty parent, the parent ends at 130 and -130.
	     */
	    public void somaValorConta(int reduzidoPlanoConta, int reduzidoFilho){
	    	setValorConta(reduzidoPlanoConta, getValorConta(reduzidoPlanoConta).add(getValorConta(reduzidoFilho)), getValorContaComSinal(reduzidoPlanoConta).add(getValorContaComSinal(reduzidoFilho)));
	    }
	    
	    /**
	     * Null inputs count as zero, so rows of accounts without movement can be added without
	     * checks.
	     */
	    public void somaValorConta(int reduzidoPlanoConta, BigDecimal valorAdicionar, BigDecimal valorAdicionarComSinal){
	    	if (valorAdicionar == null)
	    		valorAdicionar = BigDecimal.ZERO;
	    	if (valorAdicionarComSinal == null)
	    		valorAdicionarComSinal = BigDecimal.ZERO;
	    	setValorConta(reduzidoPlanoConta, getValorConta(reduzidoPlanoConta).add(valorAdicionar), getValorContaComSinal(reduzidoPlanoConta).add(valorAdicionarComSinal));
	    }
	    
	    /**
	     * Raw access by slot; a free slot returns null.
	     */
	    public Integer getContaPosicao(int posicao){
	    	return this.reduzidoPlanoConta[posicao];
	    }
	    
	    public BigDecimal getValorPosicao(int posicao){
	    	return this.valorPlanoConta[posicao];
	    }
	    
	    public BigDecimal getValorComSinalPosicao(int posicao){
	    	return this.valorPlanoContaComSinal[posicao];
	    }
    
	}
	
	/**
	 * Walks up the plan tree one level per round. Each round queries plc_pai for the current
	 * frontier, then adds parents not seen yet to both the result and the next frontier. The walk
	 * stops when the query returns nothing, no new parent appears, or a SQLException occurs. The
	 * list passed in is cleared and reused as the frontier. Only the default branch is searched,
	 * and null is returned when no parent is found.
	 */
	private ArrayList<Integer> getPlanosAcima( ArrayList<Integer> planos){
		Statement st = Conexao.getStatement();
		ArrayList<Integer> resultado = new ArrayList<Integer>();
		StringBuilder planosSql = null;
		StringBuilder buf = null;
		while(planos != null){
			planosSql = new StringBuilder();
			for(int i = 0; i < planos.size() && planos != null; i++){
				planosSql.append(planos.get(i));
				if  (i < (planos.size() - 1)){
					planosSql.append(", ");
				}
			}
			buf = new StringBuilder();
			buf.append(" select plc_pai ");
			buf.append("   from planoconta ");
			// The frontier becomes an IN list, so codes 12 and 40 give "plc_reduzido IN (12, 40)".
			buf.append("  where plc_reduzido IN (").append(planosSql).append(") ");
			buf.append("    and fil_codigo = ").append(Variaveis.filialPadrao);
			
			try{
				ResultSet rs = Conexao.executeQuery(st, buf.toString());
				if(planos != null){
					planos.clear();
				}
				if(rs.next()){
					do{
						// SQL null parents are skipped. Checking resultado keeps each ancestor
						// once, and a round that finds only known parents ends the walk.
						if (rs.getString("plc_pai") != null && !resultado.contains(rs.getInt("plc_pai"))){
							resultado.add(rs.getInt("plc_pai"));
							if(planos != null){	
								planos.add(rs.getInt("plc_pai"));
							}
						}
					}while(rs.next());
				} else {
					planos = null;
				}
			}catch (SQLException e) {
				break;					    					
			}
			// An empty frontier ends the loop.
			if (planos != null && planos.size() == 0){
			    planos = null;
			}
		}
		// The statement is closed whether the loop ended normally or through the break on
		// SQLException.
		Conexao.fecharStatement(st);
		if (resultado.size() == 0){
			return null;
		}
		return resultado;
	}
		
	/**
	 * The mirror of getPlanosAcima, walking down: each round collects the accounts whose plc_pai
	 * is in the frontier, so the result is the whole subtree below the starting accounts. It
	 * searches only the default branch, stops on an empty round or a SQLException, and returns
	 * null when nothing is found.
	 */
	private ArrayList<Integer> getPlanosAbaixo( ArrayList<Integer> planos){
		Statement st = Conexao.getStatement();
		ArrayList<Integer> resultado = new ArrayList<Integer>();
		StringBuilder planosSql = null;
		StringBuilder buf = null;
		while(planos != null){
			planosSql = new StringBuilder();
			for(int i = 0; i < planos.size() && planos != null; i++){
				planosSql.append(planos.get(i));
				if  (i < (planos.size() - 1)){
					planosSql.append(", ");
				}
			}
			buf = new StringBuilder();
			buf.append(" select plc_reduzido ");
			buf.append("   from planoconta ");
			buf.append("  where plc_pai IN (").append(planosSql).append(") ");
			buf.append("    and fil_codigo = ").append(Variaveis.filialPadrao);
			
			try{
				ResultSet rs = Conexao.executeQuery(st, buf.toString());
				if(planos != null){
					planos.clear();
				}
				if(rs.next()){
					do{
						// Each descendant is kept once, and only new codes enter the next
						// frontier.
						if (rs.getString("plc_reduzido") != null && !resultado.contains(rs.getInt("plc_reduzido"))){
							resultado.add(rs.getInt("plc_reduzido"));
							if( planos!= null){
								planos.add(rs.getInt("plc_reduzido"));
							}
						}
					}while(rs.next());
				} else {
					planos = null;
				}
			}catch (SQLException e) {
				break;					    					
			}
			if (planos != null && planos.size() == 0){
			    planos = null;
			}
		}
		Conexao.fecharStatement(st);
		if (resultado.size() == 0){
			return null;
		}
		return resultado;
	}	
	
	/**
	 * Reads one patient (P), one convênio (O) or, for any other code, one entidade by branch and
	 * code, and copies its fields into line o at the model's column positions. All three queries
	 * use the same aliases, so one copy loop serves them, and nomeSocialPaciente is an empty
	 * string outside patients. If no record matches, the line is left as it was.
	 */
	private void pegaDadosCadastro(Statement st, Object[] o, ModeloGridTable modelo, String tipo, int filial, int codigo) throws SQLException {
		
		StringBuilder buf = new StringBuilder();
		
		if (tipo.equalsIgnoreCase("P")){
			buf.append("select ");
			buf.append("pac.pac_codigo as codigoCadastro, pac.pac_nome as fantasiaCadastro,pac.pac_nomesocial as nomeSocialPaciente, pac.pac_nome as razaoSocialCadastro, pac.pac_fone as foneCadastro, ");
			buf.append("pac.pac_endereco as enderecoCadastro, pac.pac_numeroendereco as numeroEnderecoCadastro, pac.pac_tipologradouroendereco as tipoLogradouroCadastro, ");
			buf.append("pac.pac_fax as faxCadastro, pac.pac_complemento as complementoCadastro, pac.pac_cep as cepCadastro, ");
			buf.append("pac.cid_codigo as codigoCidadeCadastro, cidpac.cid_nome as nomeCidadeCadastro ");	
			buf.append("from paciente pac ");
			buf.append("left join cidades cidpac on pac.fil_codigo = cidpac.fil_codigo and pac.cid_codigo = cidpac.cid_codigo ");
			buf.append("where pac.fil_codigo = ").append(filial);
			buf.append(" and pac.pac_codigo = ").append(codigo);
		} else if (tipo.equalsIgnoreCase("O")){
			buf.append("select ");
			buf.append("con.con_codigo as codigoCadastro, con.con_fantasia as fantasiaCadastro,'' as nomeSocialPaciente, con.con_razao as razaoSocialCadastro, con.con_fone as foneCadastro, ");
			buf.append("con.con_endereco as enderecoCadastro, con.con_numeroendereco as numeroEnderecoCadastro, con.con_tipologradouroendereco as tipoLogradouroCadastro, ");
			buf.append("con.con_fax as faxCadastro, con.con_complemento as complementoCadastro, con.con_cep as cepCadastro, ");
			buf.append("con.cid_codigo as codigoCidadeCadastro, cidcon.cid_nome as nomeCidadeCadastro ");	
			buf.append("from convenios con ");
			buf.append("left join cidades cidcon on con.fil_codigo = cidcon.fil_codigo and con.cid_codigo = cidcon.cid_codigo ");
			buf.append("where con.fil_codigo = ").append(filial);
			buf.append(" and con.con_codigo = ").append(codigo);
		} else {
			buf.append("select ");
			buf.append("ent.ent_codigo as codigoCadastro, ent.ent_fantasia as fantasiaCadastro,'' as nomeSocialPaciente, ent.ent_razaosocial as razaoSocialCadastro, ent.ent_fone as foneCadastro, ");
			buf.append("ent.ent_endereco as enderecoCadastro, ent.ent_numeroendereco as numeroEnderecoCadastro, ent.ent_tipologradouroendereco as tipoLogradouroCadastro, ");
			buf.append("ent.ent_fax as faxCadastro, ent.ent_complemento as complementoCadastro, ent.ent_cep as cepCadastro, ");
			buf.append("ent.cid_codigo as codigoCidadeCadastro, cident.cid_nome as nomeCidadeCadastro ");	
			buf.append("from entidade ent ");
			buf.append("left join cidades cident on ent.fil_codigo = cident.fil_codigo and ent.cid_codigo = cident.cid_codigo ");
			buf.append("where ent.fil_codigo = ").append(filial);
			buf.append(" and ent.ent_codigo = ").append(codigo);
		}
		
		ResultSet rs = Conexao.executeQuery(st, buf);
		
		if (rs.next()){
			int pos = -1;
			for (String s: camposCadastros){
				// Copies only names that are both a result column and a model column.
				// tipoLogradouroCadastro is turned into its description through Tipos.
				if (rs.findColumn(s) > 0 && modelo.findColumn(s) > -1){
					pos = modelo.findColumn(s);
					if (modelo.getColumnName(pos).equalsIgnoreCase("tipoLogradouroCadastro")){
						o[pos] = Tipos.tipoLogradouroDescricao(rs.getString(s));
					} else {
						o[pos] = rs.getObject(s);
					}
				}
			}
		}
		
	}

}
