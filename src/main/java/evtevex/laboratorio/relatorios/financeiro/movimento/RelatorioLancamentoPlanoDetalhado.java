/*
 * Builds a report of cash entries (lanctocaixa) grouped by plan account, with the
 * receivable/payable titles tied to each entry listed under it, and sends the rows to a report
 * generator for on-screen preview. The constructor registers the filter widgets and the ordered
 * list of report fields. Pressing print runs imprimirPressionado. It turns the filters into SQL
 * fragments and runs a first query of entries linked to titles. It then runs a UNION query that
 * adds the remaining entries and empty accounts, and walks that result with a scrollable cursor to
 * emit account, entry and title rows into a ModeloGridTable. ArrayValoresPlanoConta accumulates
 * each account's total and rolls it up the parent chain into a grand total. getPlanosAcima and
 * getPlanosAbaixo widen a chosen account set to its ancestors and descendants. The field-name
 * arrays double as SQL column aliases and grid column names, so they must stay in step.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Relatório de lançamentos de caixa por plano de contas, com os títulos
 * associados impressos logo abaixo de cada lançamento.
 */
public class RelatorioLancamentoPlanoDetalhado extends FrmRelPadrao implements ImprimirRelatorioListener{
	
	//Campos de ordem
	private static final String[] ordem = {"Código", "Documento", "Dt. Cadastro", "Dt. Vencimento", "Valor"};
	/**
	 * Parallel to ordem: the index chosen in the Ordem combo picks the SQL alias used as the
	 * second sort key. For example, index 4 (Valor) sorts by valorLancamentoPlanoComSinal, the
	 * signed share of the entry on the account.
	 */
	private static final String[] CAMPOS_ORDEM = {"codigoLancamento", "documentoLancamento", "emissaoLancamento", "vencimentoLancamento", "valorLancamentoPlanoComSinal"};
	/**
	 * Title sort labels; the chosen index is the second-level key inside each entry.
	 */
	private static final String[] ordemRecPag = {"Código", "Número Doc.", "Código Doc.", "Valor Total"};
	/**
	 * Same index pairing as ordem/CAMPOS_ORDEM: index 3 (Valor Total) sorts titles by their signed
	 * total, index 0 by title code.
	 */
	private static final String[] CAMPOS_ORDEM_RECPAG = {"codigoReceberPagar", "numeroDocumentoReceberPagar",  "codigoDocumentoReceberPagar", "valorTotalReceberPagarComSinal"};
	
	//Campos de tipo
	private static final String[] tipoPlanoConta = {"Todos", Tipos.tipoPlanoContas("R"), Tipos.tipoPlanoContas("D")};
	/**
	 * Situation combo labels; index 0 keeps both codes A and O, and any other chosen label is
	 * compared with these Tipos labels to recover the single code.
	 */
	private static final String[] situacaoLancto = {"Todos", Tipos.tipoSituacaoLancamento("A"), Tipos.tipoSituacaoLancamento("O")};
	/**
	 * Entry type combo, resolved the same way to C or D, or to both when index 0 is chosen.
	 */
	private static final String[] tipoLancto = {"Todos", Tipos.tipoLancamentoCaixa("C"), Tipos.tipoLancamentoCaixa("D")};
	
	//Campos texto do filtro
	private static final String FILTRO_PLANO_CONTA = "filtroPlanoConta";
	/**
	 * Each filter key names its widget in the base form and is reused as the key of the variable
	 * map handed to the report layout at print time.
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
	private static final String FILTRO_ORDEM_RECPAG = "filtroOrdemRecPag";
	private static final String FILTRO_SITUACAO = "filtroSituacao";
	private static final String FILTRO_TIPO = "filtroTipo";
	private static final String FILTRO_NUMERO_DOCUMENTO = "filtroNumeroDocumento";
	private static final String FILTRO_CODIGO_DOCUMENTO = "filtroCodigoDocumento";
	
	//Campo de data do lançamento
	private static final String[] CAMPOSDATALANCTO = {"Vencimento", "Competência", "Cadastro", "Conciliação"};
	/**
	 * Parallel to CAMPOSDATALANCTO: the Campo Data combo index picks the lanctocaixa column the
	 * date range applies to. For example, index 2 (Cadastro) filters on lcx_datahora cast to a
	 * date.
	 */
	private static final String[] CAMPOSDATABANCOLANCTO = {"lcx_vencimento", "lcx_competencia", "lcx_datahora", "lcx_conciliacao"};
	
	/**
	 * Starts as the filial field list and is extended in the constructor. Its order is the grid
	 * column order, and each name must be either a SQL alias read with rs.getObject or a value
	 * computed in imprimirPressionado.
	 */
	private String[] camposRelatorio = Constantes.CAMPOS_FILIAL;
	/**
	 * totalPlanoConta, valorSomatorio and their signed variants are not query columns. They are
	 * filled from ArrayValoresPlanoConta and skipped wherever values are copied straight from the
	 * result set.
	 */
	private static final String[] camposPlanoConta = {"reduzidoPlanoConta", "descricaoPlanoConta", "contaPlanoConta", "tipoPlanoConta", "apropriarPlanoConta", "filialPlanoConta", "nivelPlanoConta", "paiPlanoConta", "totalPlanoConta", "valorSomatorio", "totalPlanoContaComSinal", "valorSomatorioComSinal", "operacaoPlanoConta"};
	/**
	 * All of these are aliases in both selects; the entry line of a deepest-level account is built
	 * only from this list.
	 */
	private static final String[] camposLancamento = {"codigoLancamento", "tipoPagamentoLancamento", "contaLancamento", "documentoLancamento", "valorLancamento", "valorTotalLancamento", "vencimentoLancamento", "tipoLancamento", "valorLancamentoPlano", "codigoOrigemLancamentoPlano", "competenciaLancamento", "conciliacaoLancamento", "emissaoLancamento", "valorLancamentoPlanoComSinal", "situacaoLancamento"};
	/**
	 * Title fields, all aliases in both selects. valorReceberPagarPlano is the title's share on
	 * the account in the first select and the whole title total in the second.
	 */
	private static final String[] camposRecPag = {"codigoReceberPagar", "vencimentoReceberPagar", "tipoReceberPagar", "tipoCadastro", "tipoDocumentoReceberPagar", "numeroDocumentoReceberPagar", "parcelaReceberPagar", "dataDocumentoReceberPagar", "dataProcessamentoReceberPagar", "codigoSerieReceberPagar", "situacaoReceberPagar", "valorReceberPagar", "valorTotalReceberPagar", "dataHoraReceberPagar", "competenciaReceberPagar", "codigoDocumentoReceberPagar", "valorTotalReceberPagarComSinal", "valorReceberPagarPlano"};
	/**
	 * Filled per title by pegaDadosCadastro from the paciente, convenios or entidade table. These
	 * aliases are absent from the main query, so every row copy from that result skips them.
	 */
	private static final String[] camposCadastros = {"codigoCadastro", "fantasiaCadastro", "nomeSocialPaciente", "razaoSocialCadastro", "foneCadastro", "enderecoCadastro", "numeroEnderecoCadastro", "faxCadastro", "complementoCadastro", "cepCadastro", "codigoCidadeCadastro", "nomeCidadeCadastro", "tipoLogradouroCadastro"};
	
	/** Inicializa a tela e cria os componentes da interface gráfica */
	public RelatorioLancamentoPlanoDetalhado(){
		montaBarraDescricao("Relatório de Lançamento por Plano de Contas Detalhado", "Lançamentos e títulos associados nos planos de contas", "relatorios/rel_lancamento_plc_detalhado.jpg");
		
		// Registers this form as its own ImprimirRelatorioListener, whose callback here is
		// imprimirPressionado.
		adicionaRelatorioListener(this);
		
		// Filial picker allows many rows, but imprimirPressionado refuses to run with more than
		// one chosen.
		adicionaItemFiltro(FILTRO_FILIAL_PLANO_CONTA, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
		// Only users with usr_inativo false are offered.
		adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", " usr_inativo = false ", 1, new String[]{"usr_codigo", "usr_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0});		
		// Account and origin pickers list only the default filial, as do getPlanosAcima and
		// getPlanosAbaixo, which expand the chosen accounts.
		adicionaItemFiltro(FILTRO_PLANO_CONTA, "Plano Contas", "planoconta", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"plc_reduzido", "plc_conta", "plc_descricao"}, new String[]{"Código", "Conta", "Descrição"}, new int[]{70, 120, 0});
		adicionaItemFiltro(FILTRO_ORIGEM, "Origem", "origemplanocusto", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"opc_codigo", "opc_descricao", "opc_padrao"}, new String[]{"Código", "Descrição", "Padrão"}, new int[]{70, 0, 50});
		
		adicionaFiltroCombo(FILTRO_CAMPO_DATA, "Campo Data:", CAMPOSDATALANCTO, 0);
		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
		adicionaFiltroDecimal(FILTRO_VALOR_INICIAL, "Valor Inicial:", 0);
		adicionaFiltroDecimal(FILTRO_VALOR_FINAL, "Valor Final:", 0);
		adicionaFiltroTexto(FILTRO_CODIGO_DOCUMENTO, "Código Doc.:", 40);
		adicionaFiltroTexto(FILTRO_NUMERO_DOCUMENTO, "Número Doc.:", 40);
		adicionaFiltroCombo(FILTRO_TIPO_PLANO, "Tipo Plano:", tipoPlanoConta, 0);
		adicionaFiltroCombo(FILTRO_SITUACAO, "Situação:", situacaoLancto, 0);
		adicionaRetornaFiltroCombo(FILTRO_TIPO, "Tipo:", tipoLancto, 0);
		
		adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
		adicionaFiltroCombo(FILTRO_ORDEM_RECPAG, "Ordem Tít.:", ordemRecPag, 0);
		
	    // Both codes come from the static methods at the end of the class; the access code also
	    // selects the layout row in relatoriosistema when printing.
	    this.setModuloConfigurar(RelatorioLancamentoPlanoDetalhado.getConfigurarAcesso());
		this.setModuloAcesso(this.getModuloAcesso());
		
		// Resulting order is filial fields, account, entry, title, then cadastro fields.
		// imprimirPressionado searches this array for reduzidoPlanoConta and creates the grid
		// columns in this order.
		this.camposRelatorio = ArraysUtil.concatenar(ArraysUtil.concatenar(ArraysUtil.concatenar(ArraysUtil.concatenar(this.camposRelatorio, camposPlanoConta), camposLancamento), camposRecPag), camposCadastros);
		this.setCamposConfigurador(camposRelatorio);
	}
	
	/** Metódo de chamada de impressão */
	public void imprimirPressionado(){
		// st carries the main result, which the row walk moves back and forth with first, previous
		// and beforeFirst, so it must be scrollable.
		Statement st = Conexao.getStatement();
		// st2 serves the per-title cadastro lookups, because executing another query on st would
		// close the result being walked.
		Statement st2 = Conexao.getStatement();
		ResultSet rs = null;
		
		//Where de datas para lancamento do caixa e receberpagar
		StringBuilder whereRpg = new StringBuilder();
		// whereRpg gathers conditions on entry and title columns, and whereRpl those on entry
		// value and origin. Both are appended together inside the entry subquery of each select.
		StringBuilder whereRpl = new StringBuilder();
		
		//Informa a data inicial
		if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))){
			// The combo index selects the column. For example, index 0 with 2023-01-05 would add
			// and cast(lcx.lcx_vencimento as date) >= 'yyyy-MM-dd' with that date formatted in.
			whereRpg.append(" and cast(lcx." + CAMPOSDATABANCOLANCTO[getFiltroComboIndice(FILTRO_CAMPO_DATA)] + " as date) >= '");
			whereRpg.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
			whereRpg.append("'");
		}
		//Informa a data final
		if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))){
			whereRpg.append(" and cast(lcx." + CAMPOSDATABANCOLANCTO[getFiltroComboIndice(FILTRO_CAMPO_DATA)] + " as date) <= '");
			whereRpg.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
			whereRpg.append("'");
		}
		//Informa o valor inicial
		if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_INICIAL))){
			// Bounds compare lcx_valortotal, the whole entry total rather than its share on the
			// account. The field text is used as a quoted literal, with single quotes doubled.
			whereRpl.append(" and lcx.lcx_valortotal >= '");
			whereRpl.append(getFiltroTexto(FILTRO_VALOR_INICIAL).trim().replace("'", "''"));
			whereRpl.append("' ");
		}
		//valor final
		if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_FINAL))){
			whereRpl.append(" and lcx.lcx_valortotal <= '");
			whereRpl.append(getFiltroTexto(FILTRO_VALOR_FINAL).trim().replace("'", "''"));
			whereRpl.append("' ");
		}
		//Usuário
		String[] usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
		if (usuario != null) {
			// Entries with a null user also pass. For example, users 3 and 7 give and
			// (lcx.usr_codigo in ('3', '7') OR lcx.usr_codigo IS NULL).
			whereRpg.append(" and (lcx.usr_codigo in (");
			for (int i = 0; i < usuario.length; i++) {
				whereRpg.append("'");
				whereRpg.append(usuario[i]);
				whereRpg.append("'");
				if (i < usuario.length - 1) {
					whereRpg.append(", ");
				}
			}
			whereRpg.append(") OR lcx.usr_codigo IS NULL)");
		}
		
		//Situacao
		String combo = getFiltroCombo(FILTRO_SITUACAO).toString();
		if (combo.equals(situacaoLancto[0])){
			whereRpg.append(" and lcx.lcx_situacao IN('");
			whereRpg.append("A").append("', '").append("O");
			whereRpg.append("') ");
		}else{
			whereRpg.append(" and lcx.lcx_situacao = '");
			if (combo.equals(situacaoLancto[1])){
				whereRpg.append("A");
			}else{
				whereRpg.append("O");
			}
			whereRpg.append("' ");
		}
		//Tipo
		combo = getFiltroCombo(FILTRO_TIPO).toString();
		if (combo.equals(tipoLancto[0])){
			whereRpg.append(" and lcx.lcx_tipo IN('");
			whereRpg.append("C").append("', '").append("D");
			whereRpg.append("') ");
		}else{
			whereRpg.append(" and lcx.lcx_tipo = '");
			if (combo.equals(tipoLancto[1])){
				whereRpg.append("C");
			}else{
				whereRpg.append("D");
			}
			whereRpg.append("' ");
		}
		
		//Codigo
		String codigoDocumento = getFiltroTexto(FILTRO_CODIGO_DOCUMENTO);
		// Document filters test rpg columns, which exist only in the first select's subquery. When
		// either is filled, the UNION part is not built, so only entries tied to titles are
		// reported.
		if (codigoDocumento.length() > 0){
			whereRpg.append(" and rpg.rpg_codigodocumento ilike '%").append(getFiltroTexto(FILTRO_CODIGO_DOCUMENTO).replace("'", "''")).append("%' ");
		}
		
		String numeroDocumento = getFiltroTexto(FILTRO_NUMERO_DOCUMENTO);
		if (numeroDocumento.length() > 0){
			whereRpg.append(" and rpg.rpg_numerodocumento ilike '%").append(getFiltroTexto(FILTRO_NUMERO_DOCUMENTO).replace("'", "''")).append("%' ");
		}

		// The origin filter applies to lpc.opc_codigo, the origin of each entry's share on an
		// account, and lands in whereRpl.
		String[] origem = getSelecionadosFiltro(FILTRO_ORIGEM, 0);
		if (origem != null){
			whereRpl.append(" and lpc.opc_codigo in (");
			for (int i = 0; i < origem.length; i++) {
				whereRpl.append("'");
				whereRpl.append(origem[i]);
				whereRpl.append("'");
				if (i < origem.length - 1) {
					whereRpl.append(", ");
				}
			}
			whereRpl.append(")");
		}
		
		try{
			String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL_PLANO_CONTA, 0);
			// More than one filial is refused before the cursor changes or any query runs; the
			// finally block still closes both statements.
			if (filiais != null && filiais.length > 1){
				Funcoes.mensagem(this, "Apenas uma filial deve ser selecionada para o relatório", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				return;
			}
			
			//Mostra a seta de ampulheta
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			StringBuilder buf = new StringBuilder();
			
			// First select: entries settled through a baixa whose titles are apportioned to the
			// same account, origin and entry through lanctocaixaplanocontarp, giving one row per
			// title. distinct drops repeats that the join chain can produce.
			buf.append("select distinct "); 
				buf.append(" a.plc_reduzido as reduzidoPlanoConta, ");
				buf.append(" a.plc_descricao as descricaoPlanoConta, ");
				buf.append(" a.plc_conta as contaPlanoConta, ");
				buf.append(" a.plc_tipo as tipoPlanoConta, ");
				buf.append(" a.plc_apropriar as apropriarPlanoConta, ");
				buf.append(" a.fil_codigo as filialPlanoConta, ");
				buf.append(" a.plc_nivel as nivelPlanoConta, ");
				buf.append(" a.plc_pai as paiPlanoConta, ");
				buf.append(" a.plc_operacao as operacaoPlanoConta, ");
				
				// The subquery is aliased lcx, so lcx_codigo, opc_codigo and lpl_valor read here
				// come through lpc.* rather than from lanctocaixa itself.
				buf.append(" lcx.lcx_codigo as codigoLancamento, ");
				buf.append(" lcx.lcx_tipopagamento as tipoPagamentoLancamento, ");
				buf.append(" lcx.lcx_conta as contaLancamento, ");
				buf.append(" lcx.lcx_documento as documentoLancamento, ");
				buf.append(" lcx.lcx_vencimento as vencimentoLancamento, ");
				buf.append(" lcx.lcx_datahora as emissaoLancamento, ");
				buf.append(" lcx.lcx_conciliacao as conciliacaoLancamento, ");
				buf.append(" lcx.lcx_competencia as competenciaLancamento, ");
				buf.append(" lcx.lcx_tipo as tipoLancamento, ");
				buf.append(" lcx.opc_codigo as codigoOrigemLancamentoPlano, ");
				buf.append(" lcx.lcx_valor as valorLancamento, ");
				buf.append(" lcx.lcx_valortotal as valorTotalLancamento, ");
				buf.append(" lcx.lpl_valor as valorLancamentoPlano, ");	
				buf.append(" lcx.lcx_situacao as situacaoLancamento, ");				
				// Signed share: lpl_valor as is when the account operation is A, negated
				// otherwise. For example, 100 on an account with another operation gives -100.
				buf.append(" CASE WHEN a.plc_operacao = 'A' THEN lcx.lpl_valor ELSE lcx.lpl_valor * (-1) END as valorLancamentoPlanoComSinal, ");
				
				buf.append(" lcx.rpg_datahora as dataHoraReceberPagar, ");
				buf.append(" lcx.rpg_competencia as competenciaReceberPagar, ");
				buf.append(" lcx.rpg_vencimento as vencimentoReceberPagar, ");
				buf.append(" lcx.rpg_codigo as codigoReceberPagar, ");
				buf.append(" lcx.rpg_tipo as tipoReceberPagar, ");
				buf.append(" lcx.rpg_tipodocumento as tipoDocumentoReceberPagar, ");
				buf.append(" lcx.rpg_parcela as parcelaReceberPagar, ");
				buf.append(" lcx.rpg_datadocumento as dataDocumentoReceberPagar, ");
				buf.append(" lcx.rpg_dataprocessamento as dataProcessamentoReceberPagar, ");
				buf.append(" lcx.ser_codigo as codigoSerieReceberPagar, ");
				buf.append(" lcx.rpg_situacao as situacaoReceberPagar, ");
				buf.append(" lcx.rpg_valor as valorReceberPagar, ");
				buf.append(" lcx.rpg_valortotal as valorTotalReceberPagar, ");
				buf.append(" lcx.rpg_tipocadastro as tipoCadastro, ");
				buf.append(" lcx.rpg_numerodocumento as numeroDocumentoReceberPagar, ");
				buf.append(" lcx.rpg_codigodocumento as codigoDocumentoReceberPagar, ");
				// Title total is kept for type R and negated for any other type, mirroring the
				// account sign rule above.
				buf.append("CASE WHEN lcx.rpg_tipo = 'R' THEN lcx.rpg_valortotal ELSE lcx.rpg_valortotal * (-1) END as valorTotalReceberPagarComSinal, ");
				buf.append(" lcx.codigoCadastro, ");
				// lrp_valor is the title's portion apportioned to this account and entry; the
				// UNION part substitutes the whole rpg_valortotal.
				buf.append(" lcx.lrp_valor as valorReceberPagarPlano, ");
				
				buf.append("filial.fil_codigo as codigoFilial, "); 
				buf.append("filial.fil_descricao as descricaoFilial, ");
				buf.append("filial.fil_cnpj as cnpjFilial, "); 
				buf.append("filial.fil_endereco as enderecoFilial, "); 
				buf.append("filial.fil_complemento as complementoFilial, "); 
				buf.append("filial.fil_cep as cepFilial, "); 
				buf.append("filial.fil_fone as foneFilial, "); 
				buf.append("filial.fil_fax as faxFilial, "); 
				buf.append("filial.fil_razaosocial as razaoSocialFilial, "); 
				buf.append("filial.fil_cnes as CNESFilial, "); 
				buf.append("cidadefilial.cid_codigo as codigoCidadeFilial, "); 
				buf.append("cidadefilial.cid_nome as descricaoCidadeFilial, "); 
				buf.append("cidadefilial.cid_uf as estadoCidadeFilial,");
				buf.append("bairrofilial.bai_codigo as codigoBairroFilial, "); 
				buf.append("bairrofilial.bai_descricao as descricaoBairroFilial ");
				
				buf.append("  from planoconta a ");
				buf.append("  left join (select lpc.*, ");
				buf.append("                    lcx.lcx_tipo, ");
				buf.append("                    lcx.lcx_tipopagamento, ");
				buf.append("                    lcx.lcx_conta, ");
				buf.append("                    lcx.lcx_documento, ");
				buf.append("                    lcx.lcx_situacao, ");
				buf.append("                    lcx.lcx_valor, ");
				buf.append("                    lcx.lcx_valortotal, ");
				buf.append("                    lcx.lcx_vencimento, ");
				buf.append("                    lcx.lcx_competencia, ");
				buf.append("                    lcx.lcx_datahora, ");
				buf.append("                    lcx.lcx_conciliacao, ");
				buf.append("                    lrp.lrp_valor, ");
				buf.append(" 										rpg.rpg_datahora, ");
				buf.append(" 										rpg.rpg_competencia, ");
				buf.append(" 										rpg.rpg_vencimento, ");
				buf.append(" 										rpg.rpg_codigo, ");
				buf.append(" 										rpg.rpg_tipo, ");
				buf.append(" 										rpg.rpg_tipodocumento, ");
				buf.append(" 										rpg.rpg_numerodocumento, ");
				buf.append(" 										rpg.rpg_parcela, ");
				buf.append(" 										rpg.rpg_datadocumento, ");
				buf.append(" 										rpg.rpg_dataprocessamento, ");
				buf.append(" 										rpg.ser_codigo, ");
				buf.append(" 										rpg.rpg_situacao, ");
				buf.append(" 										rpg.rpg_valor, ");
				buf.append(" 										rpg.rpg_valortotal, ");
				buf.append(" 										rpg.rpg_tipocadastro, ");
				buf.append("                    rpg.rpg_codigodocumento, ");
				// codigoCadastro takes pac_codigo for P, con_codigo for O and ent_codigo
				// otherwise. pegaDadosCadastro uses the same split to pick its table.
				buf.append(" 										CASE WHEN rpg.rpg_tipocadastro = '").append("P").append("' THEN rpg.pac_codigo ");
				buf.append("      									 WHEN rpg.rpg_tipocadastro = '").append("O").append("' THEN rpg.con_codigo ");
				buf.append("      									 ELSE rpg.ent_codigo END as codigoCadastro ");
				buf.append("               from lanctocaixaplanoconta lpc ");
				// Entries with situation C never enter either select.
				buf.append(" join lanctocaixa lcx on lpc.fil_codigo = lcx.fil_codigo and lpc.lcx_codigo = lcx.lcx_codigo and lcx.lcx_situacao <> '").append("C").append("' ");
				buf.append(" join baixalanctocaixa blc on lcx.fil_codigo = blc.fil_codigo and lcx.lcx_codigo = blc.lcx_codigo ");
				buf.append(" join baixa bxa on blc.fil_codigo = bxa.fil_codigo and blc.bxa_codigo = bxa.bxa_codigo ");
				buf.append(" join baixareceberpagar brp on bxa.fil_codigo = brp.fil_codigo and bxa.bxa_codigo = brp.bxa_codigo ");
				// This join keeps only titles recorded against the same filial, entry, origin,
				// est_codigo and plan account as the share. A title split across accounts
				// therefore appears under each account it was apportioned to.
				buf.append(" join lanctocaixaplanocontarp lrp on brp.fil_codigo = lrp.fil_codigo and lpc.opc_codigo = lrp.opc_codigo and lcx.lcx_codigo = lrp.lcx_codigo and lcx.est_codigo = lrp.est_codigo and lpc.plc_reduzido = lrp.plc_reduzido ");
				buf.append(" join receberpagar rpg on lrp.fil_codigo = rpg.fil_codigo and lrp.rpg_codigo = rpg.rpg_codigo ");
				// Filters sit inside the subquery, so an account with no matching entry still
				// returns one row of nulls through the outer left join instead of disappearing.
				buf.append(whereRpg.toString() + whereRpl.toString());
				buf.append(") lcx on a.fil_codigo = lcx.fil_codigo and a.plc_reduzido = lcx.plc_reduzido ");
				buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
				buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
				buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
				// Outer filter: the chosen filial, or the default filial when none is chosen.
				// Codes are written unquoted as numbers.
				buf.append("where a.fil_codigo ");
			if (filiais != null && filiais.length != 0){
				buf.append(" in (");
				for(int i = 0; i < filiais.length; i++){
					buf.append(filiais[i]);
					if (i < filiais.length - 1){
						buf.append(", ");
					}
				}
				buf.append(")");
			}else{
				buf.append(" = ").append(Variaveis.filialPadrao);
			}
			
			//Pega o maior nível dos planos de contas
			int maiorNivel = 0;
			rs = null;
			try{
				// maiorNivel is the deepest plc_nivel among the accounts of the first chosen
				// filial, or of the default one. Only rows at that level get the
				// header/entry/title breakdown, and any failure here leaves it at 0.
				PreparedStatement psNivel = Conexao.getPreparedStatement("select MAX(a.plc_nivel) as maiorNivel from planoconta a where a.fil_codigo = ?",
						Integer.valueOf((filiais != null && filiais.length != 0) ? filiais[0] : Variaveis.filialPadrao));
				rs = Conexao.executeQuery(psNivel);
				// MAX without GROUP BY always returns one row, so next() needs no check; a null
				// maximum reads as 0 through getInt.
				rs.next();
				maiorNivel = rs.getInt("maiorNivel");
				Conexao.fecharStatement(psNivel);
			} catch (Exception ex){
				maiorNivel = 0;
			}
			
			// A chosen account also brings in its ancestors and descendants, so the report keeps
			// the path to the root for roll-up and the detail below. For example, choosing 20,
			// whose parent is 10 and child is 30, gives and a.plc_reduzido in (20, 10, 30).
			String[] planoconta = getSelecionadosFiltro(FILTRO_PLANO_CONTA, 0);
			if (planoconta != null){
				buf.append(" and a.plc_reduzido in (");
				
				ArrayList<Integer> arrayAux = new ArrayList<Integer>();
				for (int i = 0; i < planoconta.length; i++){
					arrayAux.add(new Integer(planoconta[i]));
				}
				// Clones are passed because both helpers clear and refill the list they receive.
				ArrayList<Integer> arrayAcima = getPlanosAcima((ArrayList<Integer>)arrayAux.clone());
				ArrayList<Integer> arrayAbaixo = getPlanosAbaixo((ArrayList<Integer>)arrayAux.clone());
				if (arrayAcima != null){
					for(int i = 0; i < arrayAcima.size(); i++){
						if (!arrayAux.contains(arrayAcima.get(i))){
							arrayAux.add(arrayAcima.get(i));
						}
					}
				}
				if (arrayAbaixo != null){
					for(int i = 0; i < arrayAbaixo.size(); i++){
						if (!arrayAux.contains(arrayAbaixo.get(i))){
							arrayAux.add(arrayAbaixo.get(i));
						}
					}
				}
				
				for (int i = 0; i < arrayAux.size(); i++){
					buf.append(arrayAux.get(i));
					if (i < arrayAux.size() - 1){
						buf.append(", ");
					}
				}
				buf.append(")");
			}
			
			//Informa o tipo do plano de contas
			if (!getFiltroCombo(FILTRO_TIPO_PLANO).toString().equals(tipoPlanoConta[0])){
				combo = getFiltroCombo(FILTRO_TIPO_PLANO).toString();
				buf.append(" and a.plc_tipo = '");
				if (combo.equals(tipoPlanoConta[1])){
					buf.append( "R");
				}else if (combo.equals(tipoPlanoConta[2])){
					buf.append( "D");
				}else{
					buf.append( "C");
				}
				buf.append("'");
			}

			
			//Busca os lançamentos de caixa associados a títulos
			rs = Conexao.executeQuery(st, buf.toString());
			
			// arrayContas is created only when this first query returns a row and stays null
			// otherwise.
			ArrayValoresPlanoConta arrayContas = null;
			ArrayList<Integer> listaLanctoRP = new ArrayList<Integer>();
			
			// The empty loop runs the cursor to the end, and first() brings it back to row one, so
			// the do-while below reads every row including the first.
			if (rs.next()){
				arrayContas = new ArrayValoresPlanoConta();
				while (rs.next()){
				}
				rs.first();
				
				do{
					// A null entry code reads as 0 from getInt, so account-only rows add nothing.
					// Each code is kept once.
					if (rs.getInt("codigoLancamento") != 0){
						if (!listaLanctoRP.contains(rs.getInt("codigoLancamento"))){
							listaLanctoRP.add(rs.getInt("codigoLancamento"));
						}
					}
				}while (rs.next());
			}
			
			
			// With no document filter, the first select is wrapped in parentheses and UNIONed with
			// a second one, so entries without apportioned titles and accounts without entries are
			// also listed. UNION also merges rows identical in both parts, such as the all-null
			// row of an empty account.
			if (codigoDocumento.length() == 0 && numeroDocumento.length() == 0){
				buf = new StringBuilder(" (").append(buf.toString()).append(") ");
				buf.append(" UNION ");

				// Same columns, aliases and order as the first select, as UNION needs. Here title
				// data come from a left join through baixa, not through the apportionment table.
				buf.append(" (select ");
					buf.append(" a.plc_reduzido as reduzidoPlanoConta, ");
					buf.append(" a.plc_descricao as descricaoPlanoConta, ");
					buf.append(" a.plc_conta as contaPlanoConta, ");
					buf.append(" a.plc_tipo as tipoPlanoConta, ");
					buf.append(" a.plc_apropriar as apropriarPlanoConta, ");
					buf.append(" a.fil_codigo as filialPlanoConta, ");
					buf.append(" a.plc_nivel as nivelPlanoConta, ");
					buf.append(" a.plc_pai as paiPlanoConta, ");
					buf.append(" a.plc_operacao as operacaoPlanoConta, ");
					
					buf.append(" lcx.lcx_codigo as codigoLancamento, ");
					buf.append(" lcx.lcx_tipopagamento as tipoPagamentoLancamento, ");
					buf.append(" lcx.lcx_conta as contaLancamento, ");
					buf.append(" lcx.lcx_documento as documentoLancamento, ");
					buf.append(" lcx.lcx_vencimento as vencimentoLancamento, ");
					buf.append(" lcx.lcx_datahora as emissaoLancamento, ");
					buf.append(" lcx.lcx_conciliacao as conciliacaoLancamento, ");
					buf.append(" lcx.lcx_competencia as competenciaLancamento, ");
					buf.append(" lcx.lcx_tipo as tipoLancamento, ");
					buf.append(" lcx.opc_codigo as codigoOrigemLancamentoPlano, ");
					buf.append(" lcx.lcx_valor as valorLancamento, ");
					buf.append(" lcx.lcx_valortotal as valorTotalLancamento, ");
					buf.append(" lcx.lpl_valor as valorLancamentoPlano, ");
					buf.append(" lcx.lcx_situacao as situacaoLancamento, ");		
					buf.append(" CASE WHEN a.plc_operacao = 'A' THEN lcx.lpl_valor ELSE lcx.lpl_valor * (-1) END as valorLancamentoPlanoComSinal, ");
					
					buf.append(" rpg.rpg_datahora as dataHoraReceberPagar, ");
					buf.append(" rpg.rpg_competencia as competenciaReceberPagar, ");
					buf.append(" rpg.rpg_vencimento as vencimentoReceberPagar, ");
					buf.append(" rpg.rpg_codigo as codigoReceberPagar, ");
					buf.append(" rpg.rpg_tipo as tipoReceberPagar, ");
					buf.append(" rpg.rpg_tipodocumento as tipoDocumentoReceberPagar, ");
					buf.append(" rpg.rpg_parcela as parcelaReceberPagar, ");
					buf.append(" rpg.rpg_datadocumento as dataDocumentoReceberPagar, ");
					buf.append(" rpg.rpg_dataprocessamento as dataProcessamentoReceberPagar, ");
					buf.append(" rpg.ser_codigo as codigoSerieReceberPagar, ");
					buf.append(" rpg.rpg_situacao as situacaoReceberPagar, ");
					buf.append(" rpg.rpg_valor as valorReceberPagar, ");
					buf.append(" rpg.rpg_valortotal as valorTotalReceberPagar, ");
					buf.append(" rpg.rpg_tipocadastro as tipoCadastro, ");
					buf.append(" rpg.rpg_numerodocumento as numeroDocumentoReceberPagar, ");
					buf.append(" rpg.rpg_codigodocumento as codigoDocumentoReceberPagar, ");
					buf.append("CASE WHEN rpg.rpg_tipo = 'R' THEN rpg.rpg_valortotal ELSE rpg.rpg_valortotal * (-1) END as valorTotalReceberPagarComSinal, ");
					buf.append(" CASE WHEN rpg.rpg_tipocadastro = '").append("P").append("' THEN rpg.pac_codigo ");
					buf.append("      WHEN rpg.rpg_tipocadastro = '").append("O").append("' THEN rpg.con_codigo ");
					buf.append("      ELSE rpg.ent_codigo END as codigoCadastro, ");
					// Without an apportionment row, the title's share on the account is taken as
					// its whole total.
					buf.append(" rpg.rpg_valortotal as valorReceberPagarPlano, ");
					
					buf.append("filial.fil_codigo as codigoFilial, "); 
					buf.append("filial.fil_descricao as descricaoFilial, ");
					buf.append("filial.fil_cnpj as cnpjFilial, "); 
					buf.append("filial.fil_endereco as enderecoFilial, "); 
					buf.append("filial.fil_complemento as complementoFilial, "); 
					buf.append("filial.fil_cep as cepFilial, "); 
					buf.append("filial.fil_fone as foneFilial, "); 
					buf.append("filial.fil_fax as faxFilial, "); 
					buf.append("filial.fil_razaosocial as razaoSocialFilial, "); 
					buf.append("filial.fil_cnes as CNESFilial, "); 
					buf.append("cidadefilial.cid_codigo as codigoCidadeFilial, "); 
					buf.append("cidadefilial.cid_nome as descricaoCidadeFilial, "); 
					buf.append("cidadefilial.cid_uf as estadoCidadeFilial,");
					buf.append("bairrofilial.bai_codigo as codigoBairroFilial, "); 
					buf.append("bairrofilial.bai_descricao as descricaoBairroFilial ");
					
					buf.append("  from planoconta a ");
					buf.append("  left join (select lpc.*, ");
					buf.append("                    lcx.lcx_tipo, ");
					buf.append("                    lcx.lcx_tipopagamento, ");
					buf.append("                    lcx.lcx_conta, ");
					buf.append("                    lcx.lcx_documento, ");
					buf.append("                    lcx.lcx_situacao, ");
					buf.append("                    lcx.lcx_valor, ");
					buf.append("                    lcx.lcx_valortotal, ");
					buf.append("                    lcx.lcx_vencimento, ");
					buf.append("                    lcx.lcx_competencia, ");
					buf.append("                    lcx.lcx_datahora, ");
					buf.append("                    lcx.lcx_conciliacao ");
					// This subquery joins only lpc and lcx, so whereRpg must carry no rpg
					// condition. That holds because this part is built only when both document
					// filters are empty.
					buf.append("               from lanctocaixaplanoconta lpc, ");
					buf.append("                    lanctocaixa lcx ");
					buf.append("              where lcx.lcx_codigo = lpc.lcx_codigo ");
					buf.append("                and lcx.fil_codigo = lpc.fil_codigo ");
					buf.append("                and lcx.lcx_situacao <> '").append("C").append("' ");
					buf.append(whereRpg.toString() + whereRpl.toString());
					// Entries already listed by the first part are excluded by code. For example,
					// listaLanctoRP [5, 8] adds and lpc.lcx_codigo NOT IN(5, 8).
					if (listaLanctoRP.size() > 0){
						buf.append(" and lpc.lcx_codigo NOT IN(");
						for (int i = 0; i < listaLanctoRP.size(); i++){
							buf.append(listaLanctoRP.get(i));
							if (i < listaLanctoRP.size() - 1){
								buf.append(", ");
							}
						}
						buf.append(") ");
					}
					buf.append("            ) as lcx on (a.plc_reduzido = lcx.plc_reduzido and a.fil_codigo = lcx.fil_codigo) ");
					// Titles reached from the entry through baixalanctocaixa, baixa and
					// baixareceberpagar. An entry with no such chain keeps null title columns.
					buf.append(" left join (select rpg.*, ");
					buf.append("                   blc.lcx_codigo ");
					buf.append("              from baixareceberpagar brp ");
					buf.append("              join receberpagar rpg on (brp.fil_codigo = rpg.fil_codigo and brp.rpg_codigo = rpg.rpg_codigo) ");
					buf.append("              join baixa bxa on (brp.fil_codigo = bxa.fil_codigo and brp.bxa_codigo = bxa.bxa_codigo) ");
					buf.append("              join baixalanctocaixa blc on (bxa.fil_codigo = blc.fil_codigo and bxa.bxa_codigo = blc.bxa_codigo)) as rpg on (lcx.fil_codigo = rpg.fil_codigo and lcx.lcx_codigo = rpg.lcx_codigo) ");
					buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
					buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
					buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
					buf.append("where a.fil_codigo ");
				if (filiais != null && filiais.length != 0){
					buf.append(" in (");
					for(int i = 0; i < filiais.length; i++){
						buf.append(filiais[i]);
						if (i < filiais.length - 1){
							buf.append(", ");
						}
					}
					buf.append(")");
				}else{
					buf.append(" = ").append(Variaveis.filialPadrao);
				}
				
				// Same account widening as in the first part, since each select in the UNION has
				// its own where clause.
				if (planoconta != null){
					buf.append(" and a.plc_reduzido in (");
					
					ArrayList<Integer> arrayAux = new ArrayList<Integer>();
					for (int i = 0; i < planoconta.length; i++){
						arrayAux.add(new Integer(planoconta[i]));
					}
					ArrayList<Integer> arrayAcima = getPlanosAcima((ArrayList<Integer>)arrayAux.clone());
					ArrayList<Integer> arrayAbaixo = getPlanosAbaixo((ArrayList<Integer>)arrayAux.clone());
					if (arrayAcima != null){
						for(int i = 0; i < arrayAcima.size(); i++){
							if (!arrayAux.contains(arrayAcima.get(i))){
								arrayAux.add(arrayAcima.get(i));
							}
						}
					}
					if (arrayAbaixo != null){
						for(int i = 0; i < arrayAbaixo.size(); i++){
							if (!arrayAux.contains(arrayAbaixo.get(i))){
								arrayAux.add(arrayAbaixo.get(i));
							}
						}
					}
					
					for (int i = 0; i < arrayAux.size(); i++){
						buf.append(arrayAux.get(i));
						if (i < arrayAux.size() - 1){
							buf.append(", ");
						}
					}
					buf.append(")");
				}
				
				//Informa o tipo do plano de contas
				if (!getFiltroCombo(FILTRO_TIPO_PLANO).toString().equals(tipoPlanoConta[0])){
					combo = getFiltroCombo(FILTRO_TIPO_PLANO).toString();
					buf.append(" and a.plc_tipo = '");
					if (combo.equals(tipoPlanoConta[1])){
						buf.append( "R");
					}else if (combo.equals(tipoPlanoConta[2])){
						buf.append( "D");
					}else{
						buf.append( "C");
					}
					buf.append("'");
				}
				
				// Closes the parenthesised second select, so the order by below applies to the
				// whole union.
				buf.append(" )");
			}
			
			//Associa a ordem do relatorio
			buf.append(" order by contaPlanoConta, ");
			// Sort keys are the account code, then the chosen entry field, then the chosen title
			// field. The row walk below depends on rows of one account and one entry being
			// adjacent.
			buf.append(CAMPOS_ORDEM[getFiltroComboIndice(FILTRO_ORDEM)]).append(", ");
			buf.append(CAMPOS_ORDEM_RECPAG[getFiltroComboIndice(FILTRO_ORDEM_RECPAG)]);
		
			//Executo a query e monto o array dos valores de contas
			rs = Conexao.executeQuery(st, buf.toString());
			
			// Two passes. First every account is registered, so the roll-up finds each parent
			// whatever the row order. Then each entry share is summed.
			if (rs.next()){
				do{
					arrayContas.adicionaConta(rs.getInt("reduzidoPlanoConta"), rs.getInt("paiPlanoConta"));
				}while(rs.next());
				
				// Back to row one for the summing pass.
				rs.first();
				
				do{
					// Only rows with an entry add value. somaValorConta counts each entry once per
					// account and origin, so an entry with a share of 100 listed with three titles
					// adds 100, not 300.
					if (rs.getString("codigoLancamento") != null){
						arrayContas.somaValorConta(rs.getInt("reduzidoPlanoConta"), rs.getBigDecimal("valorLancamentoPlano"), rs.getBigDecimal("valorLancamentoPlanoComSinal"), rs.getInt("paiPlanoConta"), rs.getInt("codigoLancamento"), rs.getString("codigoOrigemLancamentoPlano"));
					}
				}while(rs.next());
			}
			
			rs.first();
			
			// Index of reduzidoPlanoConta in camposRelatorio; the total lookups read the account
			// code through this position.
			int posCampoReduzidoRelatorio = 0;
			for (int i = 0; i < camposRelatorio.length; i++){
				if (camposRelatorio[i].equals("reduzidoPlanoConta")){
					posCampoReduzidoRelatorio = i;
					break;
				}
			}
			
			// Rewinds before the first row, so the do-while's rs.next() starts at row one.
			rs.beforeFirst();
			
			// State carried between rows: the account of the last deepest-level row (-1 at start
			// or after a shallower row), plus the entry and origin whose titles are printing.
			// imprimeLancto tells whether the current account's header is out, and imprimeRecPag
			// whether the current entry line is out.
			int reduzidoPlanoConta = -1;
			int codigoLancto = -1;
			String codigoOrigem = "";
			boolean imprimeLancto = false;
			boolean imprimeRecPag = false;
			
			if (rs.next()){
				//Cria o model da grid
				ModeloGridTable modelo = null;
				modelo = new ModeloGridTable(camposRelatorio);
				do{
					//Cria um array de Objetos para inserir uma linha no modelo
					Object[] o = null;
					o = new Object[camposRelatorio.length];
					
					// Deepest-level accounts give a header row, then for each entry one entry line
					// and one row per title; shallower accounts give one row each. For example,
					// account 10 with entry 5 and titles 100 and 101: row one is read three times
					// (header, entry line, title 100), and row two gives title 101.
					if (rs.getInt("nivelPlanoConta") == maiorNivel){
						// A new account starts with imprimeLancto false, so its first pass prints
						// the header. A repeat of the same account prints entry or title rows.
						if (reduzidoPlanoConta == -1) {
							imprimeLancto = false;
						}else if (reduzidoPlanoConta == rs.getInt("reduzidoPlanoConta")) {
							imprimeLancto = true;
						}else{
							imprimeLancto = false;
							imprimeRecPag = false;
						}

						reduzidoPlanoConta = rs.getInt("reduzidoPlanoConta");

						// 0 marks an entry line built from a row whose entry code was null. The
						// reread of that row is skipped, and continue jumps straight to rs.next()
						// without adding a line.
						if (codigoLancto == 0){
							codigoLancto = -1;
							continue;
						} else {
							// A different entry or origin restarts the entry step, so its entry
							// line is printed before its titles.
							if (codigoLancto != rs.getInt("codigoLancamento") || !codigoOrigem.equalsIgnoreCase(rs.getString("codigoOrigemLancamentoPlano"))){
								imprimeRecPag = false;
								codigoLancto = -1;
								codigoOrigem = "";
							}
						}
						
						// Entry line: payment type, entry type and situation codes become Tipos
						// labels. previous() then makes the loop read the same row again as the
						// first title.
						if (imprimeLancto && !imprimeRecPag) {
							for (int i2 = 0; i2 < camposLancamento.length; i2++){
								if (camposLancamento[i2].equals("tipoPagamentoLancamento")){
									o[modelo.findColumn(camposLancamento[i2])] = Tipos.tipoPagamento(rs.getString(camposLancamento[i2]));
								}else if (camposLancamento[i2].equals("tipoLancamento")){
									if (rs.getString(camposLancamento[i2]) != null){
										o[modelo.findColumn(camposLancamento[i2])] = Tipos.tipoLancamentoCaixa(rs.getString(camposLancamento[i2]));
									}else{
										o[modelo.findColumn(camposLancamento[i2])] = "";
									}
								}else if (camposLancamento[i2].equalsIgnoreCase("situacaoLancamento")){
									if (rs.getString(camposLancamento[i2]) != null){
										o[modelo.findColumn(camposLancamento[i2])] = Tipos.tipoSituacaoLancamento(rs.getString(camposLancamento[i2]));
									}else{
										o[modelo.findColumn(camposLancamento[i2])] = null;
									}
								}else{
									o[modelo.findColumn(camposLancamento[i2])] = rs.getObject(camposLancamento[i2]);
								}
							}
							imprimeRecPag = true;
							codigoLancto = rs.getInt("codigoLancamento");
							codigoOrigem = rs.getString("codigoOrigemLancamentoPlano");
							rs.previous();
						}else{
							// Title line for the current entry; columns outside camposRecPag stay
							// null.
							if (imprimeRecPag){
								//Recebertitulos
								for (int i2 = 0; i2 < camposRelatorio.length; i2++){
									if (ArraysUtil.contem(camposRecPag, camposRelatorio[i2])){
										if (camposRelatorio[i2].equals("tipoDocumentoReceberPagar")){
											o[modelo.findColumn(camposRelatorio[i2])] = Tipos.tipoDocumento(rs.getString(camposRelatorio[i2]));
										}else if (camposRelatorio[i2].equals("tipoReceberPagar")){
											if (rs.getString(camposRelatorio[i2]) != null){
												o[modelo.findColumn(camposRelatorio[i2])] = Tipos.tipoReceberPagar(rs.getString(camposRelatorio[i2]));
											}else{
												o[modelo.findColumn(camposRelatorio[i2])] = "";
											}
										}else if(camposRelatorio[i2].equals("tipoCadastro")){
											if (rs.getString(camposRelatorio[i2]) != null){
												o[modelo.findColumn(camposRelatorio[i2])] = Tipos.tipoCadastro(rs.getString(camposRelatorio[i2]));
											}else{
												o[modelo.findColumn(camposRelatorio[i2])] = "";
											}
										}else{
											o[modelo.findColumn(camposRelatorio[i2])] = rs.getObject(camposRelatorio[i2]);
										}
									}
								}
								
								//pega dados do cadastro para imprimir
								if (rs.getString("tipoCadastro") != null){
									// Runs on st2 so the main result on st stays open; it fills
									// the cadastro columns of this title row.
									pegaDadosCadastro(st2, o, modelo, rs.getString("tipoCadastro"), rs.getInt("codigoFilial"), rs.getInt("codigoCadastro"));
								}
							}else{
								// Account header row: account and filial fields plus the rolled-up
								// account totals. Entry, title and cadastro columns stay empty.
								for (int i2 = 0; i2 < camposRelatorio.length; i2++){
									if (camposRelatorio[i2].equals("tipoPlanoConta")){
										o[modelo.findColumn(camposRelatorio[i2])] = Tipos.tipoPlanoContas(rs.getString(camposRelatorio[i2]));
									}else if (camposRelatorio[i2].equals("totalPlanoConta")){
										if (arrayContas != null) {
											o[modelo.findColumn(camposRelatorio[i2])] = arrayContas.getValorConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
										}
									}else if(camposRelatorio[i2].equals("totalPlanoContaComSinal")){
										if (arrayContas != null) {
											o[modelo.findColumn(camposRelatorio[i2])] = arrayContas.getValorContaComSinal(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
										}									
									}else if (!camposRelatorio[i2].equals("valorSomatorio") && !camposRelatorio[i2].equals("valorSomatorioComSinal") && !ArraysUtil.contem(camposRecPag, camposRelatorio[i2]) && !ArraysUtil.contem(camposLancamento, camposRelatorio[i2]) && !ArraysUtil.contem(camposCadastros, camposRelatorio[i2])) {
										o[modelo.findColumn(camposRelatorio[i2])] = rs.getObject(camposRelatorio[i2]);
									}
								}
								
								// An account row carrying an entry steps back, so the same row is
								// read again as the entry line.
								if (rs.getString("codigoLancamento") != null && !Funcoes.textoVazio(rs.getString("codigoLancamento"))){
										rs.previous();
								}else{
									// With no entry, peek at the next row. If it belongs to the
									// same account, step back twice so the current row is reread
									// on that account; otherwise step back once so the loop moves
									// on to it. Past the last row the loop ends.
									if (rs.next()){
										//Verifica se possui lançamento de caixa na conta, se possuir, deve voltar para vê-los
										if (reduzidoPlanoConta == rs.getInt("reduzidoPlanoConta")){
											rs.previous();
										}
										rs.previous();
									}
								}
							}
						}
						
					}else{
						// Shallower accounts print in one row holding account, entry and title
						// columns together with their totals. Code columns become Tipos labels,
						// while cadastro and somatorio columns are not read from the result set.
						for (int i2 = 0; i2 < camposRelatorio.length; i2++){
							if (camposRelatorio[i2].equals("tipoPlanoConta")){
								o[modelo.findColumn(camposRelatorio[i2])] = Tipos.tipoPlanoContas(rs.getString(camposRelatorio[i2]));
							}else if (camposRelatorio[i2].equals("totalPlanoConta")){
								if (arrayContas != null) {
									o[modelo.findColumn(camposRelatorio[i2])] = arrayContas.getValorConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
								}
							}else if (camposRelatorio[i2].equals("totalPlanoContaComSinal")){
								if (arrayContas != null) {
									o[modelo.findColumn(camposRelatorio[i2])] = arrayContas.getValorContaComSinal(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
								}								
							}else if (!camposRelatorio[i2].equals("valorSomatorio") && !camposRelatorio[i2].equals("valorSomatorioComSinal") && !camposRelatorio[i2].equalsIgnoreCase("dataVencimentoLancamentoBaixa") && !camposRelatorio[i2].equalsIgnoreCase("dataCompetenciaLancamentoBaixa") && !camposRelatorio[i2].equalsIgnoreCase("dataConciliacaoLancamentoBaixa") && !camposRelatorio[i2].equalsIgnoreCase("codigoBaixa") && !camposRelatorio[i2].equalsIgnoreCase("situacaoLancamentoBaixa")){
								if (camposRelatorio[i2].equalsIgnoreCase("tipoLancamento")){
									if (rs.getString(camposRelatorio[i2]) != null){
										o[modelo.findColumn(camposRelatorio[i2])] = Tipos.tipoLancamentoCaixa(rs.getString(camposRelatorio[i2]));
									}else{
										o[modelo.findColumn(camposRelatorio[i2])] = null;
									}
								}else if (camposRelatorio[i2].equalsIgnoreCase("tipoReceberPagar")){
									if (rs.getString(camposRelatorio[i2]) != null){
										o[modelo.findColumn(camposRelatorio[i2])] = Tipos.tipoReceberPagar(rs.getString(camposRelatorio[i2]));
									}else{
										o[modelo.findColumn(camposRelatorio[i2])] = null;
									}
								}else if (camposRelatorio[i2].equalsIgnoreCase("situacaoLancamento")){
									if (rs.getString(camposRelatorio[i2]) != null){
										o[modelo.findColumn(camposRelatorio[i2])] = Tipos.tipoSituacaoLancamento(rs.getString(camposRelatorio[i2]));
									}else{
										o[modelo.findColumn(camposRelatorio[i2])] = null;
									}
								}else if (camposRelatorio[i2].equalsIgnoreCase("situacaoReceberPagar")){
									if (rs.getString(camposRelatorio[i2]) != null){
										o[modelo.findColumn(camposRelatorio[i2])] = Tipos.tipoSituacaoReceberPagar(rs.getString(camposRelatorio[i2]));
									}else{
										o[modelo.findColumn(camposRelatorio[i2])] = null;
									}
								}else if (!ArraysUtil.contem(camposCadastros, camposRelatorio[i2])){
									o[modelo.findColumn(camposRelatorio[i2])] = rs.getObject(camposRelatorio[i2]);
								}
							}
						}
						// Resets so the next deepest-level row starts with its own header.
						imprimeLancto = false;
						reduzidoPlanoConta = -1;
					}
						
					//Adiciona a nova array de objetos na linha atual
					modelo.addLine(o);
				} while(rs.next());
				
				//Coloca o somatório geral em todas as linhas
				for (int i2 = 0; i2 < modelo.getRowCount(); i2++){
					if (arrayContas != null) {
						modelo.setValueAt(arrayContas.somatorioPlanoConta, i2, modelo.findColumn("valorSomatorio"));
					}
				}
				
				for (int i2 = 0; i2 < modelo.getRowCount(); i2++){
					if (arrayContas != null){
						modelo.setValueAt(arrayContas.somatorioPlanoContaComSinal, i2, modelo.findColumn("valorSomatorioComSinal"));
					}
				}

				buf.delete(0, buf.length());
				// The layout is the rel_xml row whose code equals this module's access code.
				// Reusing st here closes the main result, which is no longer needed once the grid
				// is filled.
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				buf.append(this.getModuloAcesso());
				rs = Conexao.executeQuery(st, buf.toString());
				if (rs.next()){
					//Crio e imprimo o relatório
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(1.0F);
					gerador.setAcaoFechar(new Runnable(){
						public void run(){
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});
					
					//Cria o map que possui as variáveis
					Map<String, Object> var = new HashMap<String, Object>();
					// Filter values handed to the layout under the same keys as their widgets.
					var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
					var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
					var.put(FILTRO_VALOR_INICIAL, getFiltroDecimal(FILTRO_VALOR_INICIAL));
					var.put(FILTRO_VALOR_FINAL, getFiltroDecimal(FILTRO_VALOR_FINAL));
					var.put(FILTRO_TIPO_PLANO, getFiltroCombo(FILTRO_TIPO_PLANO));
					var.put(FILTRO_CAMPO_DATA, getFiltroCombo(FILTRO_CAMPO_DATA));
					var.put(FILTRO_SITUACAO, getFiltroCombo(FILTRO_SITUACAO) == null ? "Todos" : getFiltroCombo(FILTRO_SITUACAO));
					var.put(FILTRO_TIPO, getFiltroCombo(FILTRO_TIPO) == null ? "Todos" : getFiltroCombo(FILTRO_TIPO));
					var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
					var.put(FILTRO_ORDEM_RECPAG, getFiltroCombo(FILTRO_ORDEM_RECPAG));
					var.put(FILTRO_CODIGO_DOCUMENTO, codigoDocumento);
					var.put(FILTRO_NUMERO_DOCUMENTO, numeroDocumento);
					
					buf.delete(0, buf.length());
					// Filial list as text, or the default filial when none was chosen.
					if (filiais != null) {
						for (int i2 = 0; i2 < filiais.length; i2++) {
							buf.append(filiais[i2]);
							if (i2 < filiais.length - 1) {
								buf.append(", ");
							}
						}
					}else{
						buf.append(Variaveis.filialPadrao);
					}
					var.put(FILTRO_FILIAL_PLANO_CONTA, buf.toString());
					
					buf.delete(0, buf.length());
					// Users, accounts and origins give empty text when none was chosen. Accounts
					// are listed as chosen, without the added ancestors and descendants.
					if (usuario != null) {
						for (int i2 = 0; i2 < usuario.length; i2++) {
							buf.append(usuario[i2]);
							if (i2 < usuario.length - 1) {
								buf.append(", ");
							}
						}
					}
					var.put(FILTRO_USUARIO, buf.toString());
					
					buf.delete(0, buf.length());
					if (planoconta != null) {
						for (int i2 = 0; i2 < planoconta.length; i2++) {
							buf.append(planoconta[i2]);
							if (i2 < planoconta.length - 1) {
								buf.append(", ");
							}
						}
					}
					var.put(FILTRO_PLANO_CONTA, buf.toString());

					buf.delete(0, buf.length());
					if (origem != null) {
						for (int i2 = 0; i2 < origem.length; i2++) {
							buf.append(origem[i2]);
							if (i2 < origem.length - 1) {
								buf.append(", ");
							}
						}
					}
					var.put(FILTRO_ORIGEM, buf.toString());
					
					//Gera o relatório
					gerador.executar(rs.getString("rel_xml"), modelo, var);
					panelCentro.revalidate();
				} else {
					// No layout row: nothing is shown and print is re-enabled.
					habilitaBotaoImprimir(true);
				}
			}else{
				// No rows at all, not even account rows: warns and re-enables print.
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}			
		} catch (Exception ex){
			// Any failure, including SQL errors and a missing column, is reported and print
			// re-enabled. The finally block closes both statements on every path, including the
			// early return.
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		} finally{
			Conexao.fecharStatement(st, st2);
		}

		//Como terminou a operação, mostra a seta normal
		this.setCursor(Cursor.getDefaultCursor());
	}
	
	/** Classe que possui todas as contas e seus valores */
	public class ArrayValoresPlanoConta{
		//Lançamentos de caixa / títulos já somados aos planos de contas
		private ArrayList<ValorLanctoPlano> arrayLancamentos;
		
		//Classe que associa um valor de lançamento de caixa/pagamento a um plano de contas 
		class ValorLanctoPlano{
			/**
			 * Identity of an entry share already summed: account, entry code and origin.
			 */
			int reduzidoPlano = -1;
			int codigoLancto = -1;
			String codigoOrigem = "";
			
			public ValorLanctoPlano(int reduzidoPlano, int codigoLancto, String codigoOrigem){
				this.reduzidoPlano = reduzidoPlano;
				this.codigoLancto = codigoLancto;
				this.codigoOrigem = codigoOrigem;
			}
			/**
			 * Equal when account and entry code match and the origins match ignoring case;
			 * arrayLancamentos.contains relies on this to reject repeats.
			 */
			@Override
			public boolean equals(Object obj) {
				if (obj instanceof ValorLanctoPlano){
					if (((ValorLanctoPlano)obj).reduzidoPlano == reduzidoPlano &&
						((ValorLanctoPlano)obj).codigoLancto == codigoLancto &&
						((ValorLanctoPlano)obj).codigoOrigem.equalsIgnoreCase(codigoOrigem)){
							return true;
					}
					return false;						
				}
				return false;
			}
		}
		
		/**
		 * Parallel lists indexed together: position i holds account i's code, its parent, and its
		 * accumulated unsigned and signed totals.
		 */
		private ArrayList<Integer> reduzidoPlanoConta = null;
		private ArrayList<Integer> paiPlanoConta = null;
		private ArrayList<BigDecimal> valorPlanoConta = null;
		private ArrayList<BigDecimal> valorPlanoContaComSinal = null;
		/**
		 * Grand totals, raised only when a value reaches an account whose parent is 0.
		 */
		public BigDecimal somatorioPlanoConta = null;
		public BigDecimal somatorioPlanoContaComSinal = null;
		
		public ArrayValoresPlanoConta(){
			reduzidoPlanoConta = new ArrayList<Integer>();
			paiPlanoConta = new ArrayList<Integer>();
			valorPlanoConta = new ArrayList<BigDecimal>();
			valorPlanoContaComSinal = new ArrayList<BigDecimal>();
			arrayLancamentos = new ArrayList<ValorLanctoPlano>();
			
			somatorioPlanoConta = BigDecimal.ZERO;
			somatorioPlanoContaComSinal = BigDecimal.ZERO;
		}
		
		/** Adiciona uma conta dentro do array de Plano de Contas */
		public void adicionaConta(int reduzidoPlanoConta, int paiPlanoConta){
			// Repeats are ignored, so each account keeps one slot however many rows list it.
			if (getPosicaoConta(reduzidoPlanoConta) != -1) return;
			
			this.reduzidoPlanoConta.add(reduzidoPlanoConta);
			this.paiPlanoConta.add(paiPlanoConta);
			this.valorPlanoConta.add(BigDecimal.ZERO);
			this.valorPlanoContaComSinal.add(BigDecimal.ZERO);
		}		
		
		/** Recupera a posição da conta no array de contas */
		private int getPosicaoConta(int conta){
			// Linear search by code; -1 for the -1 code or an unregistered account.
			if (conta == -1) return -1;
			for (int i = 0; i < reduzidoPlanoConta.size(); i++){
				if (reduzidoPlanoConta.get(i) == conta) return i;
			}		
			return -1;
		}
		
		/** Recupera o código de um pai de uma conta do array de contas */
		private int getPaiConta(int conta){
			// Returns -1 for an unregistered account, which makes the caller's next recursive step
			// stop at once.
			if (conta == -1) return -1;
			
			for (int i = 0; i < reduzidoPlanoConta.size(); i++){
				if (reduzidoPlanoConta.get(i) == conta) return paiPlanoConta.get(i);
			}
			return -1;
		}
		
		/** 
		 * Soma o valor à conta da posição informada e, recursivamente,
		 * aos seus pais
		 */
		private void setContaValorPosicao(int posicao, int reduzidoPlanoConta, int paiPlanoConta, BigDecimal valorPlanoConta, BigDecimal valorPlanoContaComSinal){
			// An unregistered account stops the walk, so neither it, its ancestors nor the grand
			// total receive the value.
			if (posicao == -1) return;
			
			//Propaga o valor para o pai; as contas sem pai somam ao total geral
			if (paiPlanoConta != 0){
				//Chama a função para adicionar o valor o seu pai do valor de contas
				setContaValorPosicao(getPosicaoConta(paiPlanoConta), paiPlanoConta, getPaiConta(paiPlanoConta), valorPlanoConta, valorPlanoContaComSinal);
			}else{
				//Soma ao somatório geral o valor
				somatorioPlanoConta = somatorioPlanoConta.add(valorPlanoConta);
				somatorioPlanoContaComSinal = somatorioPlanoContaComSinal.add(valorPlanoContaComSinal);
			}
			
			//Soma o valor ao já acumulado nesta posição
			this.valorPlanoConta.set(posicao, valorPlanoConta.add(getValorConta(reduzidoPlanoConta)));
			this.valorPlanoContaComSinal.set(posicao, valorPlanoContaComSinal.add(getValorContaComSinal(reduzidoPlanoConta)));

		}
		
		/** Retorna o valor de uma determinada conta */
		public BigDecimal getValorConta(int reduzidoPlanoConta){
			// Lookup by code; an unknown account reads as zero.
			for(int i = 0; i < this.reduzidoPlanoConta.size(); i++){
				if (this.reduzidoPlanoConta.get(i) != -1 && this.reduzidoPlanoConta.get(i) == reduzidoPlanoConta){
					return valorPlanoConta.get(i);
				}
			}
			return BigDecimal.ZERO;
		}
		
		/** Retorna o valor de uma determinada conta */
		public BigDecimal getValorContaComSinal(int reduzidoPlanoConta){
			for(int i = 0; i < this.reduzidoPlanoConta.size(); i++){
				if (this.reduzidoPlanoConta.get(i) != -1 && this.reduzidoPlanoConta.get(i) == reduzidoPlanoConta){
					return valorPlanoContaComSinal.get(i);
				}
			}
			return BigDecimal.ZERO;
		}
		
		/** 
		 * Pega o valor atual da conta e soma com o valor que será adicionado e 
		 * checa se têm um pai, chamando a função de trás para frente
		 */
		public void somaValorConta(int reduzidoPlanoConta, BigDecimal valorAdicionar, BigDecimal valorAdicionarComSinal, int paiPlanoConta, int codigoLancamento, String codigoOrigem){
			// Null shares count as zero, so the account is still touched without changing totals.
			if (valorAdicionar == null){
				valorAdicionar = BigDecimal.ZERO;
			}
			if (valorAdicionarComSinal == null){
				valorAdicionarComSinal = BigDecimal.ZERO;
			}
			
			ValorLanctoPlano valorLancto = new ValorLanctoPlano(reduzidoPlanoConta, codigoLancamento, codigoOrigem);
			
			// Every call from imprimirPressionado passes a real entry code, so a repeat of the
			// same account, entry and origin returns before summing. A code of -1 would skip this
			// check.
			if (codigoLancamento != -1){
				if (arrayLancamentos.contains(valorLancto)) return;
				arrayLancamentos.add(valorLancto);
			}
			
			//Localiza a posição desta conta para começar a somar
			this.setContaValorPosicao(getPosicaoConta(reduzidoPlanoConta), reduzidoPlanoConta, paiPlanoConta, valorAdicionar, valorAdicionarComSinal);
		}
	}
	
	/** Retorna um array das contas acima */
	private ArrayList<Integer> getPlanosAcima(ArrayList<Integer> planos){
		// Walks up one level per query: the parents of the current set that were not seen before
		// become the next set. It stops when a query returns no rows or no new parent, and
		// skipping seen parents keeps it finite. From [30] with 30→20→10 it returns [20, 10].
		// Queries the default filial only, returns null when nothing was found, and a SQL error
		// ends the walk with what was gathered.
		Statement st = Conexao.getStatement();
		ArrayList<Integer> resultado = new ArrayList<Integer>();
		StringBuilder planosSql = null;
		StringBuilder buf = null;
		
		while (planos != null){
			planosSql = new StringBuilder();
			for (int i = 0; i < planos.size() && planos != null; i++) {
				planosSql.append(planos.get(i));
				if (i < planos.size() - 1) {
					planosSql.append(", ");
				}
			}

			buf = new StringBuilder();
			buf.append(" select plc_pai ");
			buf.append("   from planoconta ");
			buf.append("  where plc_reduzido IN (").append(planosSql).append(") ");
			buf.append("    and fil_codigo = ").append(Variaveis.filialPadrao);
			
			try{
				ResultSet rs = Conexao.executeQuery(st, buf.toString());
				// Clears the list it was given, which is why the caller passes a clone.
				if (planos != null){
					planos.clear();
				}
				
				if (rs.next()){
					do{
						// getInt reads null as 0, so a null parent is checked as text first and
						// ends that branch.
						if (rs.getString("plc_pai") != null){
							if (!resultado.contains(rs.getInt("plc_pai"))){
								resultado.add(rs.getInt("plc_pai"));
								if (planos != null){
									planos.add(rs.getInt("plc_pai"));
								}
							}
						}
					}while(rs.next());
				}else{
					planos = null;
				}
			}catch (SQLException e){
				break;
			}
			if (planos != null){
				if (planos.size() == 0){
					planos = null;
				}
			}
		}
		Conexao.fecharStatement(st);
		if (resultado.size() == 0){
			return null;
		}
		return resultado;
	}
	
	/** Retorna o array de todos os planos abaixo */
	private ArrayList<Integer> getPlanosAbaixo(ArrayList<Integer> planos) {
		// Mirror walk downward: each query finds accounts whose plc_pai is in the current set.
		// From [10] it collects 10's children, then their children, until none are new; it returns
		// null when there are none.
		Statement st = Conexao.getStatement();
		ArrayList<Integer> resultado = new ArrayList<Integer>();
		StringBuilder planosSql = null;
		StringBuilder buf = null;

		while (planos != null) {
			planosSql = new StringBuilder();
			for (int i = 0; i < planos.size() && planos != null; i++) {
				planosSql.append(planos.get(i));
				if (i < planos.size() - 1) {
					planosSql.append(", ");
				}
			}

			buf = new StringBuilder();
			buf.append(" select plc_reduzido ");
			buf.append("   from planoconta ");
			buf.append("  where plc_pai IN (").append(planosSql).append(") ");
			buf.append("    and fil_codigo = ").append(Variaveis.filialPadrao);

			try {
				ResultSet rs = Conexao.executeQuery(st, buf.toString());
				if (planos != null){
					planos.clear();
				}

				if (rs.next()) {
					do {
						if (rs.getString("plc_reduzido") != null) {
							if (!resultado.contains(rs.getInt("plc_reduzido"))) {
								resultado.add(rs.getInt("plc_reduzido"));
								if (planos != null){
									planos.add(rs.getInt("plc_reduzido"));
								}
							}
						}
					} while (rs.next());
				} else {
					planos = null;
				}
			} catch (SQLException e) {
				break;
			}

			if (planos != null) {
				if (planos.size() == 0) {
					planos = null;
				}
			}
		}
		Conexao.fecharStatement(st);
		if (resultado.size() == 0){
			return null;
		}
		return resultado;
	}
		
	/** Pega os dados de um determinado cadastro */
	private void pegaDadosCadastro(Statement st, Object[] array, ModeloGridTable modelo, String tipo, int filial, int codigo) throws SQLException{
		// Picks the table from the cadastro code: P reads paciente, O reads convenios, anything
		// else entidade. Each select aliases its columns to the camposCadastros names, with
		// nomeSocialPaciente as empty text outside paciente.
		StringBuilder buf = new StringBuilder();
				
		if (tipo.equalsIgnoreCase("P")){
			buf.append("select ");
				buf.append("	pac.pac_codigo as codigoCadastro, pac.pac_nome as fantasiaCadastro,pac.pac_nomesocial as nomeSocialPaciente, pac.pac_nome as razaoSocialCadastro, pac.pac_fone as foneCadastro, ");
				buf.append("	pac.pac_endereco as enderecoCadastro, pac.pac_numeroendereco as numeroEnderecoCadastro, pac.pac_tipologradouroendereco as tipoLogradouroCadastro, ");
				buf.append("	pac.pac_fax as faxCadastro, pac.pac_complemento as complementoCadastro, pac.pac_cep as cepCadastro, ");
				buf.append("	pac.cid_codigo as codigoCidadeCadastro, cidpac.cid_nome as nomeCidadeCadastro ");
			buf.append("from paciente pac ");
					buf.append("	left join cidades cidpac on pac.fil_codigo = cidpac.fil_codigo and pac.cid_codigo = cidpac.cid_codigo ");
				buf.append("where pac.fil_codigo = ").append(filial);
				buf.append(" and pac.pac_codigo = ").append(codigo);
		} else if (tipo.equalsIgnoreCase("O")){
			buf.append("select ");
				buf.append("	con.con_codigo as codigoCadastro, con.con_fantasia as fantasiaCadastro, con.con_razao as razaoSocialCadastro, con.con_fone as foneCadastro, ");
				buf.append("	con.con_endereco as enderecoCadastro, con.con_numeroendereco as numeroEnderecoCadastro, con.con_tipologradouroendereco as tipoLogradouroCadastro, ");
				buf.append("	con.con_fax as faxCadastro, con.con_complemento as complementoCadastro, con.con_cep as cepCadastro, ");
				buf.append("	con.cid_codigo as codigoCidadeCadastro, cidcon.cid_nome as nomeCidadeCadastro, '' as nomeSocialPaciente ");
			buf.append("from convenios con ");
					buf.append("	left join cidades cidcon on con.fil_codigo = cidcon.fil_codigo and con.cid_codigo = cidcon.cid_codigo ");
				buf.append("where con.fil_codigo = ").append(filial);
				buf.append(" and con.con_codigo = ").append(codigo);
		} else{
			buf.append("select ");
				buf.append("	ent.ent_codigo as codigoCadastro, ent.ent_fantasia as fantasiaCadastro, ent.ent_razaosocial as razaoSocialCadastro, ent.ent_fone as foneCadastro, ");
				buf.append("	ent.ent_endereco as enderecoCadastro, ent.ent_numeroendereco as numeroEnderecoCadastro, ent.ent_tipologradouroendereco as tipoLogradouroCadastro, ");
				buf.append("	ent.ent_fax as faxCadastro, ent.ent_complemento as complementoCadastro, ent.ent_cep as cepCadastro, ");
				buf.append("	ent.cid_codigo as codigoCidadeCadastro, cident.cid_nome as nomeCidadeCadastro, '' as nomeSocialPaciente ");
			buf.append("from entidade ent ");
					buf.append("	left join cidades cident on ent.fil_codigo = cident.fil_codigo and ent.cid_codigo = cident.cid_codigo ");
				buf.append("where ent.fil_codigo = ").append(filial);
				buf.append(" and ent.ent_codigo = ").append(codigo);
		}
		
		// Runs on the statement passed in, which the caller keeps apart from the one holding the
		// main result.
		ResultSet rs = Conexao.executeQuery(st, buf);
		if (rs.next()){
			int pos = -1;
			for (String s : camposCadastros){
				// Copies each cadastro field that the grid has. tipoLogradouroCadastro becomes its
				// Tipos label, and with no matching row the fields stay as they were.
				if (rs.findColumn(s) > 0 && modelo.findColumn(s) > -1){
					pos = modelo.findColumn(s);
					if (modelo.getColumnName(pos).equalsIgnoreCase("tipoLogradouroCadastro")){
						array[modelo.findColumn(s)] = Tipos.tipoLogradouroDescricao(rs.getString(s));
					}else{
						array[modelo.findColumn(s)] = rs.getObject(s);
					}
				}
			}
		}
	}
	
	/** Pega o código de acesso do modulo */
	public static long getModuloAcesso(){
		// Parsed from text, so the leading zero is dropped and the value is 850802200. This number
		// also selects the layout row in relatoriosistema.
		return Long.parseLong("0850802200");	
	}
	
	/** Pega o cadastro de configuração deste relatório */
	public static long getConfigurarAcesso(){
		// Configuration code, 850802201 as a number.
		return Long.parseLong("0850802201");	
	}
}
