/*
 * Builds a balance forecast report for the default branch. On print it checks that at least one
 * account is selected and that both dates are valid, then queries the open receivable and payable
 * entries that fall due in the range. If any entries exist, it also reads the last stored balance
 * of each selected account before the initial date. Those balance rows go first in a grid model,
 * followed by one row per entry with a running balance that starts from the summed balances, adds
 * receipts and subtracts payments. Every row then gets the opening total and the branch data, and
 * the layout stored under the access code is shown as a preview.
 */
package evtevex.laboratorio.relatorios.financeiro.movimento;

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
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as its own report listener in the constructor; imprimirPressionado is the
 * overridden callback that produces the report.
 */
public class RelatorioPrevisaoSaldo extends FrmRelPadrao
{
	/**
	 * Filter keys used to read the panel, and also used as variable names passed to the report
	 * generator for the dates and the account list.
	 */
	private final String FILTRO_CONTA = "filtroConta";
	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final String FILTRO_DATA_FINAL = "filtroDataFinal";
	private final String FILTRO_RECEBER_PAGAR = "filtroReceberPagar";

	/**
	 * Index 0 adds no type condition to the query, index 1 restricts to 'P' and index 2 to 'R';
	 * Tipos.tipoReceberPagar supplies the display text.
	 */
	private final String[] tipo = {"Todos",Tipos.tipoReceberPagar("P"),Tipos.tipoReceberPagar("R")};

	/**
	 * Columns of the opening balance rows; their names match the aliases of the balance query,
	 * because each column is read from that query by name.
	 */
	private final String[] camposSaldo = {"dataSaldo",
			"codigoContaCorrente", "contaCorrente",
			"saldoConta", "totalSaldo","titularContaCorrente","tipoContaCorrente","codigoBanco","descricaoBanco","codigoAgencia","descricaoAgencia"};

	/**
	 * Entry columns, preceded by the branch columns from Constantes. The row loop reads each name
	 * from the entry query, and a name with no matching alias throws inside the inner try, so that
	 * cell stays null unless it is filled afterwards, like somatorioReceber or saldoContas.
	 */
	private final String[] camposRelatorio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{
            "codigoCadastro","fantasiaCadastro","razaoSocialCadastro","foneCadastro","enderecoCadastro",
            "numeroEnderecoCadastro","tipoLogradouroCadastro","faxCadastro","complementoCadastro","cepCadastro",
            "codigoCidadeCadastro","nomeCidadeCadastro","saldoParcial","codigoReceberPagar",
            "dataHoraReceberPagar","dataVencimentoReceberPagar","valorReceberPagar","tipoJurosReceberPagar","tipoReceberPagar",
            "tipoDocumentoReceberPagar","numeroDocumentoReceberPagar","valorTaxaReceberPagar","numeroParcelaReceberPagar",
            "codigoDocumentoReceberPagar","dataDocumentoReceberPagar","dataProcessamentoReceberPagar",
            "observacaoReceberPagar","tipoCadastroReceberPagar","codigoUsuarioReceberPagar","nomeUsuarioReceberPagar",
            "codigoUsuarioCancelamentoReceberPagar","nomeUsuarioCancelamentoReceberPagar","dataCancelamentoReceberPagar",
            "situacaoReceberPagar","valorJuroReceberPagar","valorMultaReceberPagar","valorComTaxaReceberPagar","valorAcrescimoReceberPagar",
            "valorDescontoReceberPagar", "percentualMultaReceberPagar","percentualJuroReceberPagar","percentualAcrescimoReceberPagar",
            "percentualAcrescimoReceberPagar", "codigoSerie","descricaoSerie","valorIrrfReceberPagar","percentualIrrfReceberPagar",
            "valorIssReceberPagar","percentualIssReceberPagar","valorPisReceberPagar","percentualPisReceberPagar","valorCsllReceberPagar",
            "percentualCsllReceberPagar","valorCofinsReceberPagar","percentualCofinsReceberPagar","valorInssReceberPagar","percentualInssReceberPagar",
            "dataCompetenciaReceberPagar","valorImpostosReceberPagar","valorTaxaTotalReceberPagar","valorImpostosReceberPagarComSinal","valorTaxaTotalReceberPagarComSinal",
            "valorDescontoReceberPagarComSinal", "numeroNotaFiscal","situacaoNotaFiscal", "serieNotaFiscal","descricaoFormaPgto","valorTotalReceber",
            "valorTotalPagar","valorIpiReceberPagar","valorIcmsReceberPagar","percentualIpiReceberPagar","percentualIcmsReceberPagar",
            "valorReceber","valorPagar","somatorioReceber","somatorioPagar","saldoContas"});

	/**
	 * Entry columns come first and balance columns after; both kinds of row use this full width,
	 * and the columns a row does not use stay null.
	 */
	private final String[] campos = ArraysUtil.concatenar(camposRelatorio, camposSaldo);

	public RelatorioPrevisaoSaldo()
	{
		montaBarraDescricao(
				"Relatório Previsão de Saldo",
				"Listagem da previsão de saldo de conta no período", 
				"relatorios/rel_previsao_saldo.jpg"
				);
		
		// Account picker over contacorrente of the default branch, showing reduzido, conta and
		// titular at widths 70, 130 and 0; imprimirPressionado reads column 0, the reduzido code,
		// from each selected row.
		adicionaItemFiltro(
				FILTRO_CONTA, "Conta Corrente:",
				"contacorrente",
				"fil_codigo = " + Variaveis.filialPadrao,
				1,
				new String[]
				           {
						"cco_reduzido",
						"cco_conta",
						"cco_titular"
						},
						new String[]
						           {
								"Reduzido",
								"Conta",
								"Titular"
								},
								new int[]{70,130,0},
								new int[]{0,1,2},
								1
				);		

		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data Inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data Final:");
		adicionaFiltroCombo(FILTRO_RECEBER_PAGAR, "Tipo:", tipo, 0);

		adicionaRelatorioListener(this);

		// The configurator gets the full column list, so a layout can reference both entry and
		// balance columns.
		setCamposConfigurador(campos);
		setModuloAcesso(getModuloAcesso());
		setModuloConfigurar(getModuloConfigurar());
	}

	@Override
	public void imprimirPressionado()
	{
		// The reduzido codes are later joined, unquoted, into an SQL IN list, so they must be
		// numeric text.
		String[] contas = getSelecionadosFiltro(FILTRO_CONTA, 0);
		if (contas == null || contas.length == 0)
		{
			Funcoes.mensagem(this, "Pelo menos uma conta deve ser selecionada para o relatório", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;
		}

		// Both dates are required here, so the date conditions added to the query below are always
		// present.
		if( ! Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)) )
		{
			Funcoes.mensagem(this, "Data inicial inválida", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;
		}
		if( ! Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)) )
		{
			Funcoes.mensagem(this, "Data final inválida", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;
		}

		StringBuilder buf = new StringBuilder();

		// Two statements are needed because st holds the entry result while st2 runs the balance
		// query; st is reused afterwards for the layout lookup.
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		ResultSet rs = null;

		// The wait cursor is reset at the end of the method, after either the normal path or the
		// SQL catch.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			buf.append("SELECT a.rpg_valor AS valorReceberPagar, ");
			buf.append("a.rpg_taxa AS valorTaxaReceberPagar, ");
			// Splits rpg_valortotal by type: an 'R' entry of 150 gives valorTotalReceber 150 and
			// valorTotalPagar 0, and a 'P' entry gives the reverse. The running balance reads only
			// the side that matches the entry's type.
			buf.append("case when a.rpg_tipo = '").append("R").append("' then a.rpg_valortotal else 0 end AS valorTotalReceber, ");
			buf.append("case when a.rpg_tipo = '").append("P").append("' then a.rpg_valortotal else 0 end AS valorTotalPagar, ");
			buf.append("a.rpg_valoracrescimo AS valorAcrescimoReceberPagar, ");
			buf.append("Coalesce(a.rpg_valordesconto, 0) AS valorDescontoReceberPagar, ");
			buf.append("a.rpg_codigo AS codigoReceberPagar, ");	
			buf.append("a.rpg_datahora AS dataHoraReceberPagar, ");
			buf.append("a.rpg_vencimento AS dataVencimentoReceberPagar, ");
			buf.append("a.rpg_competencia AS dataCompetenciaReceberPagar, ");
			buf.append("a.rpg_tipojuros AS tipoJurosReceberPagar,");
			buf.append("a.rpg_tipo AS tipoReceberPagar, ");
			buf.append("a.rpg_situacao AS situacaoReceberPagar, ");
			buf.append("a.rpg_tipodocumento AS tipoDocumentoReceberPagar, ");
			buf.append("a.rpg_numerodocumento AS numeroDocumentoReceberPagar, ");
			buf.append("a.rpg_parcela AS numeroParcelaReceberPagar, ");	
			buf.append("a.rpg_codigodocumento AS codigoDocumentoReceberPagar, ");
			buf.append("a.rpg_datadocumento AS dataDocumentoReceberPagar,");
			buf.append("a.rpg_dataprocessamento AS dataProcessamentoReceberPagar,");
			buf.append("a.rpg_obs AS observacaoReceberPagar,");
			buf.append("a.rpg_tipocadastro AS tipoCadastroReceberPagar,");
			buf.append("usrrecpag.usr_codigo AS codigoUsuarioReceberPagar,");
			buf.append("usrrecpag.usr_nome AS nomeUsuarioReceberPagar,");
			buf.append("usuariocancela.usr_codigo AS codigoUsuarioCancelamentoReceberPagar,");
			buf.append("usuariocancela.usr_nome AS nomeUsuarioCancelamentoReceberPagar,");
			buf.append("a.rpg_datacancelado AS dataCancelamentoReceberPagar, ");
			// In SQL a null value or a null fee makes this sum null.
			buf.append("a.rpg_valor + a.rpg_taxa AS valorComTaxaReceberPagar,");
			buf.append("a.rpg_valorjuro AS valorJuroReceberPagar,");
			buf.append("a.rpg_valormulta AS valorMultaReceberPagar,");
			buf.append("a.rpg_percentualmulta AS percentualMultaReceberPagar,");
			buf.append("a.rpg_percentualjuro AS percentualJuroReceberPagar,");
			buf.append("a.rpg_percentualacrescimo AS percentualAcrescimoReceberPagar,");
			buf.append("a.rpg_percentualdesconto AS percentualDescontoReceberPagar,");
			// Same split as valorTotalReceber and valorTotalPagar, exposed under the names the
			// report columns use.
			buf.append(" CASE WHEN a.rpg_tipo = '").append("R").append("' THEN a.rpg_valortotal ELSE 0 END as valorReceber, ");
			buf.append(" CASE WHEN a.rpg_tipo = '").append("P").append("' THEN a.rpg_valortotal ELSE 0 END as valorPagar, ");
			buf.append("a.rpg_ipivalor AS valorIpiReceberPagar, ");
			buf.append("a.rpg_ipipercentual AS percentualIpiReceberPagar, ");
			buf.append("a.rpg_icmsvalor AS valorIcmsReceberPagar, ");
			buf.append("a.rpg_icmspercentual AS percentualIcmsReceberPagar, ");
			buf.append("a.rpg_irrfvalor AS valorIrrfReceberPagar, ");	
			buf.append("a.rpg_irrfpercentual AS percentualIrrfReceberPagar, ");	
			buf.append("a.rpg_issvalor AS valorIssReceberPagar, ");
			buf.append("a.rpg_isspercentual AS percentualIssReceberPagar, ");
			buf.append("a.rpg_pisvalor AS valorPisReceberPagar, ");
			buf.append("a.rpg_pispercentual AS percentualPisReceberPagar, ");
			buf.append("a.rpg_csllvalor AS valorCsllReceberPagar, ");
			buf.append("a.rpg_csllpercentual AS percentualCsllReceberPagar, ");
			buf.append("a.rpg_cofinsvalor AS valorCofinsReceberPagar,");
			buf.append("a.rpg_cofinspercentual AS percentualCofinsReceberPagar,");
			buf.append("a.rpg_inssvalor AS valorInssReceberPagar,");
			buf.append("a.rpg_insspercentual AS percentualInssReceberPagar,");
			// Taxes come from the linked invoice when there is one and from the entry itself
			// otherwise. A null term counts as 0.
			buf.append("Coalesce((CASE WHEN a.nfi_codigo IS NULL THEN ");
			buf.append("Coalesce(a.rpg_irrfvalor, 0) + Coalesce(a.rpg_issvalor, 0) + Coalesce(a.rpg_pisvalor, 0) + Coalesce(a.rpg_csllvalor, 0) + Coalesce(a.rpg_cofinsvalor, 0) + Coalesce(a.rpg_inssvalor, 0) ");
			buf.append("+ Coalesce(a.rpg_ipivalor, 0) + Coalesce(a.rpg_icmsvalor, 0) ELSE Coalesce(nfi.nfi_irrfvalor, 0) + Coalesce(nfi.nfi_issvalor, 0) + Coalesce(nfi.nfi_pisvalor, 0) + ");
			buf.append("Coalesce(nfi.nfi_csllvalor, 0) + Coalesce(nfi.nfi_cofinsvalor, 0) + Coalesce(nfi.nfi_inssvalor, 0) + Coalesce(nfi.nfi_ipivalor, 0) + Coalesce(nfi.nfi_icmsvalor, 0) END ), 0) AS valorImpostosReceberPagar, ");
			// Null parts count as 0: multa 2, acrescimo null and juro 1.5 give 3.5.
			buf.append("Coalesce(a.rpg_valormulta, 0) +  Coalesce(a.rpg_valoracrescimo, 0) + Coalesce(a.rpg_valorjuro, 0)  AS valorTaxaTotalReceberPagar, ");
			buf.append("a.ser_codigo AS codigoSerie, ");
			buf.append("s.ser_descricao      AS descricaoSerie, ");
			// 'O' takes the convenio code and 'P' the patient code; every other code, including
			// unknown ones, falls back to ent_codigo.
			buf.append("case when a.rpg_tipocadastro = '").append("O").append("' then a.con_codigo ");
			buf.append(" when a.rpg_tipocadastro = '").append("P").append("' then a.pac_codigo ");
			buf.append(" when a.rpg_tipocadastro = '").append("U").append("' then a.ent_codigo ");
			buf.append(" when a.rpg_tipocadastro = '").append("F").append("' then a.ent_codigo ");
			buf.append(" when a.rpg_tipocadastro = '").append("C").append("' then a.ent_codigo ");
			buf.append(" when a.rpg_tipocadastro = '").append("R").append("' then a.ent_codigo else a.ent_codigo ");
			buf.append("end as codigoCadastro, ");
			// The name and contact columns are chosen by which key is non-null, not by
			// rpg_tipocadastro: patient first, then entidade, then convenio.
			buf.append("case when a.pac_codigo is not null then pac.pac_nome ");
			buf.append(" when a.ent_codigo is not null then ent.ent_fantasia else con.con_fantasia end as fantasiaCadastro, ");		
			buf.append("case when a.pac_codigo is not null then pac.pac_nomesocial ");
			buf.append(" when a.ent_codigo is not null then ent.ent_razaosocial else con.con_razao end as razaoSocialCadastro, ");
			buf.append("case when a.pac_codigo is not null then pac.pac_fone ");
			buf.append(" when a.ent_codigo is not null then ent.ent_fone else con.con_fone end as foneCadastro, ");
			buf.append("case when a.pac_codigo is not null then pac.pac_endereco ");
			buf.append(" when a.ent_codigo is not null then ent.ent_endereco else con.con_endereco end as enderecoCadastro, ");
			buf.append("case when a.pac_codigo is not null then pac.pac_numeroendereco ");
			buf.append(" when a.ent_codigo is not null then ent.ent_numeroendereco else con.con_numeroendereco end as numeroEnderecoCadastro, ");
			buf.append("case when a.pac_codigo is not null then pac.pac_tipologradouroendereco ");
			buf.append(" when a.ent_codigo is not null then ent.ent_tipologradouroendereco else con.con_tipologradouroendereco end as tipoLogradouroCadastro, ");
			buf.append("case when a.pac_codigo is not null then pac.pac_fax ");
			buf.append(" when a.ent_codigo is not null then ent.ent_fax else con.con_fax end as faxCadastro, ");
			buf.append("case when a.pac_codigo is not null then pac.pac_complemento ");
			buf.append(" when a.ent_codigo is not null then ent.ent_complemento else con.con_complemento end as complementoCadastro, ");
			buf.append("case when a.pac_codigo is not null then pac.pac_cep ");
			buf.append(" when a.ent_codigo is not null then ent.ent_cep else con.con_cep end as cepCadastro, ");
			buf.append("nfi.nfi_numero as numeroNotaFiscal, ");
			buf.append("nfi.ser_codigo as serieNotaFiscal, ");
			buf.append("nfi.nfi_situacao as situacaoNotaFiscal, ");
			buf.append("fpg.fpg_descricao as descricaoFormaPgto, ");	
			// True only when a linked invoice has an RPS number; with no invoice the joined column
			// is null, so the result is false. This column is not in campos, so it never reaches
			// the grid.
			buf.append("nfi.nfi_numerorps IS NOT NULL as isEletronica, ");
			// These aliases are read later by the names in Constantes.CAMPOS_FILIAL, so the two
			// must match.
			buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");	
			// Every join is a left join, so an entry with no user, series, party or invoice still
			// appears, with those columns null; each join also matches fil_codigo so it stays
			// within the branch.
			buf.append("from receberpagar a ");
			buf.append("left join usuario usuariocancela on a.usr_codcancelado = usuariocancela.usr_codigo ");
			buf.append("left join usuario usrrecpag on a.usr_codigo = usrrecpag.usr_codigo ");
			buf.append("left join series s on a.fil_codigo = s.fil_codigo and a.ser_codigo = s.ser_codigo ");
			buf.append("left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
			buf.append("left join convenios con on a.fil_codigo = con.fil_codigo and a.con_codigo = con.con_codigo ");
			buf.append("left join paciente pac on a.fil_codigo = pac.fil_codigo and a.pac_codigo = pac.pac_codigo ");
			buf.append("left join notafiscal nfi on (a.fil_codigo = nfi.fil_codigo and a.nfi_codigo = nfi.nfi_codigo) ");
			// Payment method is reached through the invoice, so entries without an invoice have no
			// descricaoFormaPgto.
			buf.append("left join formapagto fpg on (nfi.fil_codigo = fpg.fil_codigo and nfi.fpg_codigo = fpg.fpg_codigo) ");
			buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
			buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
			buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);

			// The cast drops the time of day, and both bounds are inclusive, so an entry due late
			// on the final date is still included. The filter text is re-emitted as an MM/dd/yyyy
			// literal.
			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)))
				buf.append(" and cast(a.rpg_vencimento as date) >= '").append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL))).append("' ");

			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)))
				buf.append(" and cast(a.rpg_vencimento as date) <= '").append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL))).append("' ");

			// Any combo value other than the 'P' label falls into the 'R' branch.
			if (! getFiltroCombo(FILTRO_RECEBER_PAGAR).equals(tipo[0]))
			{
				if (getFiltroCombo(FILTRO_RECEBER_PAGAR).equals(tipo[1]))
					buf.append(" and a.rpg_tipo = '").append("P").append("' ");
				else
					buf.append(" and a.rpg_tipo = '").append("R").append("' ");
			}

			// Only entries in situation 'A' are forecast.
			buf.append(" and a.rpg_situacao = '").append("A").append("' ");	

			// The running balance builds up in this order, so each entry row shows the forecast
			// balance right after that entry, with ties on the same day broken by entry code.
			buf.append("order by a.rpg_vencimento, a.rpg_codigo ");	

			rs = Conexao.executeQuery(st , buf.toString());
			// totalSaldo first sums the opening balances and then becomes the running balance; the
			// two somatorio values hold cumulative receipts and payments.
			BigDecimal totalSaldo = BigDecimal.ZERO;
			BigDecimal saldoContas = BigDecimal.ZERO;
			BigDecimal somatorioReceber = BigDecimal.ZERO;
			BigDecimal somatorioPagar = BigDecimal.ZERO;
			// The balance query runs only when entries exist; with no entries the report stops
			// with the no-data message even if the accounts have balances.
			if (rs.next())
			{
				ModeloGridTable modelo = new ModeloGridTable(campos);
				int contador = 0;
				String reduzido = "";
				// Builds the IN list, e.g. codes 3, 7 and 12 become "3, 7, 12".
				String[] conta = getSelecionadosFiltro(FILTRO_CONTA, 0);
				for (int i = 0; i < conta.length; i++)
				{
					reduzido += conta[i];		 
					if (i < conta.length-1)
						reduzido += ", ";
				}
				//BUSCA O ÚLTIMO SALDO DAS CONTAS ANTES DA DATA INICIAL E INSERE NAS PRIMEIRAS LINHAS DO RELATÓRIO
				StringBuilder saldos = new StringBuilder();
				// The aliases match camposSaldo. The empty totalSaldo value is never copied,
				// because the fill loop handles that column on its own.
				saldos.append("SELECT sld.sld_saldo AS saldoConta, ");
				saldos.append("MAX(sld.sld_data) AS dataSaldo, ");
				saldos.append("sld.cco_reduzido AS codigoContaCorrente, ");
				saldos.append("'' as totalSaldo, ");
				saldos.append("cco.cco_conta AS contaCorrente, ");
				saldos.append("cco.cco_titular AS titularContaCorrente, ");
				saldos.append("cco.cco_tipo AS tipoContaCorrente, ");
				saldos.append("bac.bac_codigo AS codigoBanco, ");
				saldos.append("bac.bac_descricao AS descricaoBanco, ");
				saldos.append("age.age_codigo AS codigoAgencia, ");
				saldos.append("age.age_descricao AS descricaoAgencia ");
				saldos.append("FROM saldocontas sld ");
				saldos.append("LEFT JOIN contacorrente cco ON sld.fil_codigo = cco.fil_codigo AND sld.cco_reduzido = cco.cco_reduzido ");
				saldos.append("LEFT JOIN banco bac ON sld.fil_codigo = bac.fil_codigo AND cco.bac_codigo = bac.bac_codigo ");
				saldos.append("LEFT JOIN agencia age ON sld.fil_codigo = age.fil_codigo AND bac.bac_codigo = age.bac_codigo AND cco.age_codigo = age.age_codigo ");
				// For each account the subquery picks its own latest date, so accounts whose
				// balances were last stored on different days each contribute their latest value.
				saldos.append("WHERE sld.fil_codigo = ").append(Variaveis.filialPadrao);
				
				//faz o select até o último saldo disponível
				saldos.append(" AND sld.sld_data = (SELECT MAX(sld_data) FROM saldocontas ");
				saldos.append("                     WHERE fil_codigo = ").append(Variaveis.filialPadrao);
				// The filter text is reformatted as yyyy-MM-dd here, unlike the entry query; the
				// strict comparison leaves out a balance stored on the initial date itself.
				saldos.append("                     AND sld_data < ").append("cast('").append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL))).append("' as date) ");
				saldos.append("                     AND cco_reduzido = sld.cco_reduzido ) ");
				
				//o saldo da conta é dado no final do dia que foi calculado...
				//então verfica-se se há saldo cadastrado a menos
				saldos.append("AND sld.sld_data < ").append("cast('").append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL))).append("' as date) ");
		
				saldos.append("AND sld.cco_reduzido in (").append(reduzido).append(") ");
				// Grouping by the detail columns lets MAX(sld_data) stand beside them; the
				// subquery has already fixed the date for each account.
				saldos.append("GROUP BY sld_saldo, sld.cco_reduzido, cco.cco_conta, cco.cco_titular, cco.cco_tipo, bac.bac_codigo, ");
				saldos.append("bac.bac_descricao, age.age_codigo, age.age_descricao");

				// Runs on st2 so rs keeps its position on the entry rows.
				ResultSet rsConta = Conexao.executeQuery(st2 , saldos.toString());		

				if (rsConta.next())
				{
					Date dataVencimentoContas = null;
					// The filter text is parsed as dd/MM/yyyy; subtracting one day places the
					// balance rows just before the first possible entry date, e.g. the 10th gives
					// the 9th.
					dataVencimentoContas = Funcoes.getData("dd/MM/yyyy", getFiltroData(FILTRO_DATA_INICIAL));
					dataVencimentoContas = Funcoes.subtraiDias(dataVencimentoContas, 1);

					do
					{
						// Each column is filled by name with the type the layout expects:
						// dataSaldo as a date, the account code as an Integer, the balance as
						// BigDecimal. Entry-only columns are not in this result and stay null.
						Object[] o = new Object[this.campos.length];
						for (int k=0; k < this.campos.length; k++)
						{
							if (this.campos[k].equalsIgnoreCase("dataSaldo"))
								o[k] = rsConta.getDate("dataSaldo");
							else
								if (this.campos[k].equalsIgnoreCase("codigoContaCorrente"))
									o[k] = Integer.valueOf(rsConta.getInt("codigoContaCorrente"));
								else
									if (this.campos[k].equalsIgnoreCase("saldoConta"))
										o[k] = rsConta.getBigDecimal("saldoConta");
									else
										if (this.campos[k].equalsIgnoreCase("contaCorrente"))
											o[k] = rsConta.getString("contaCorrente");
										else
											if (this.campos[k].equalsIgnoreCase("totalSaldo"))
											{
												// The totalSaldo cell is left null; the balance only
												// feeds the running total, e.g. accounts holding
												// 1000 and -200 give 800.
												totalSaldo = totalSaldo.add(rsConta.getBigDecimal("saldoConta"));
											}
											else
												try
												{
													o[k] = rsConta.getObject(this.campos[k]);
												}
												catch (Exception ex)
												{}
						}

						//a linha do saldo recebe como vencimento o dia anterior à data inicial
						o[modelo.findColumn("dataVencimentoReceberPagar")] = dataVencimentoContas;
						// Balance rows are added before any entry row, so they open the report.
						modelo.addLine(o);
					} while (rsConta.next());
				}

				// Keeps the opening sum; BigDecimal is immutable, so later changes to totalSaldo
				// do not affect this value.
				saldoContas = totalSaldo.add(BigDecimal.ZERO);

				do
				{
					Object[] o = new Object[this.campos.length];
					int pos = -1;
					for (int k=0; k < this.campos.length; k++)
					{
						// The cell position is looked up by name in the model, not taken from the
						// loop index.
						pos = modelo.findColumn( this.campos[k] );
						// The code columns are turned into display text through Tipos; every other
						// column keeps its raw value.
						if (this.campos[k].equalsIgnoreCase("tipoLogradouroCadastro"))
							o[pos] = Tipos.tipoLogradouroDescricao( rs.getString( campos[k] ));
						else
							if (this.campos[k].equals("tipoReceberPagar"))
								o[pos] = Tipos.tipoReceberPagar( rs.getString( campos[k] ));
							else
								if (this.campos[k].equals("valorTotalReceber") || this.campos[k].equals("valorTotalPagar")||
										this.campos[k].equals("valorReceberPagar") || this.campos[k].equals("valorTaxaTotalReceberPagar"))
									o[pos] = rs.getFloat(this.campos[k]);
								else

									if (this.campos[k].equals("valorDescontoReceberPagar"))
									{
										o[pos] = rs.getFloat(this.campos[k]);
										//Adiciona a coluna extra para o desconto que seja com sinal de dedução 
										if (rs.getString("tipoReceberPagar").equals("R"))
										{
											//Sempre inverte o sinal do desconto para receber
											double aux = rs.getDouble(this.campos[k]);
											// The ternary widens to double, so a zero discount
											// stays 0.0 instead of becoming -0.0; e.g. 25 becomes
											// -25.0. The test uses the raw 'R' code from the
											// result set, not the translated text.
											o[modelo.findColumn(campos[k]+"ComSinal")] = aux == 0 ? 0 :  aux*-1;
										} 
										else
										{
											//Se for PAGAR o desconto é mantido sem alterar o sinal
											o[modelo.findColumn(campos[k]+"ComSinal")] = rs.getDouble(this.campos[k]);
										}
									}
									else

										if (this.campos[k].equals("valorImpostosReceberPagar"))
										{
											o[pos] = rs.getFloat(this.campos[k]);
											//Adiciona a coluna extra para os impostos com sinal de dedução 
											double aux = rs.getDouble(this.campos[k]);
											// Taxes are negated for both types, e.g. 40 becomes
											// -40.0, with zero kept as 0.0.
											o[modelo.findColumn(campos[k]+"ComSinal")] = aux == 0 ? 0 :  aux*-1;
										}
										else
											if (this.campos[k].equals("tipoDocumentoReceberPagar"))
												o[pos] = Tipos.tipoDocumento( rs.getString( campos[k]));
											else
												if (this.campos[k].equals("situacaoReceberPagar"))
													o[pos] = Tipos.tipoSituacaoReceberPagar( rs.getString( campos[k]));
												else
													if (this.campos[k].equals("tipoCadastroReceberPagar"))
														o[pos] = Tipos.tipoCadastro(rs.getString( campos[k]));
													else
														if (this.campos[k].equals("saldoParcial"))
														{
															// 'R' adds the receipt and anything else subtracts
															// the payment. Starting from 800, a receipt of 150
															// gives 950 and a following payment of 300 gives
															// 650; that value is stored in this row.
															if (rs.getString("tipoReceberPagar").equals("R"))
															{
																totalSaldo = totalSaldo.add(rs.getBigDecimal("valorTotalReceber"));			
																somatorioReceber = somatorioReceber.add(rs.getBigDecimal("valorTotalReceber"));		
																o[modelo.findColumn( this.campos[k] )] = totalSaldo;
															}
															else
															{
																totalSaldo = totalSaldo.subtract(rs.getBigDecimal("valorTotalPagar"));		
																somatorioPagar = somatorioPagar.add(rs.getBigDecimal("valorTotalPagar"));
																o[pos] = totalSaldo;
															}
														}
														else
															try
															{		
																o[pos] = rs.getObject(this.campos[k]);
															}
															catch (Exception ex)
															{}
					}
					// Cumulative totals up to and including this row, so the last row holds the
					// period totals.
					o[modelo.findColumn( "somatorioPagar" )] = somatorioPagar;
					o[modelo.findColumn( "somatorioReceber" )] = somatorioReceber;
					modelo.addLine(o);
				} while (rs.next()); 

				//Insere o saldo das contas em cada linha do modelo
				for( int i = 0; i < modelo.getRowCount(); i++ )
					modelo.setValueAt(saldoContas, i, modelo.findColumn("saldoContas"));

				// The loop leaves rs past the last row; stepping back lands on the last entry so
				// its branch columns can be read. All entries share one branch because of the
				// where clause, so any row gives the same values.
				rs.previous();

				for(int j = 0; j < modelo.getRowCount(); j++) //pega os dados gerais da filial e insere em cada linha para se ter ele como campo também
					for (int i = 0; i < Constantes.CAMPOS_FILIAL.length; i++)
						modelo.setValueAt( rs.getObject(Constantes.CAMPOS_FILIAL[i]), j, modelo.findColumn(Constantes.CAMPOS_FILIAL[i]));

				try
				{
					StringBuilder rel = new StringBuilder();
					// The layout XML is chosen by the access code from getModuloAcesso.
					rel.append("select rel_xml from relatoriosistema where rel_codigo = ");
					rel.append( getModuloAcesso() );
					// Reusing st replaces rs, which is no longer needed once the model is
					// complete.
					rs = Conexao.executeQuery( st, rel.toString() );

					if (rs.next())
					{
						// The printer comes from the local parameters; the report is previewed at
						// half zoom inside panelCentro instead of being printed directly.
						Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
						gerador.setPai(panelCentro);
						gerador.setPreVisualizar(true);
						gerador.setZoomPreVisualizar(0.5f);

						// On closing the preview the panel is cleared and printing is re-enabled;
						// on the success path this is the only place the button comes back.
						gerador.setAcaoFechar( new Runnable()
						{
							@Override
							public void run()
							{
								panelCentro.removeAll();
								panelCentro.repaint();
								habilitaBotaoImprimir(true);
							}
						});

						// The dates go to the layout as the raw filter text, and the accounts as a
						// comma-separated list such as "3, 7, 12".
						Map<String, Object> var = new HashMap<String, Object>();
						var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
						var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
						rel.delete(0, rel.length());

						if (contas != null)
						{
							for (int i = 0; i < contas.length; i++)
							{
								rel.append(contas[i]);
								if (i < contas.length -1)
									rel.append(", ");

							}
						}
						var.put(FILTRO_CONTA, rel.toString());
						gerador.executar(rs.getString("rel_xml"), modelo, var);
						panelCentro.revalidate();
					}
					else
					{
						// With no stored layout nothing is shown and no message appears; only the
						// button is re-enabled.
						habilitaBotaoImprimir(true);
					}

				}
				catch (Exception ex)
				{
					// Catches any error while fetching the layout or running the generator.
					ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), RelatorioPrevisaoSaldo.class.getSimpleName());
					habilitaBotaoImprimir(true);
				}
				finally
				{
					// Both statements are closed here after the layout step, whether or not it
					// succeeded.
					Conexao.fecharStatement(st, st2);
				}
			}
			else
			{
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}
		}
		catch (SQLException ex)
		{
			// Covers SQL errors from the entry query and from the balance rows, which run outside
			// the inner try.
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), RelatorioPrevisaoSaldo.class.getSimpleName());
			habilitaBotaoImprimir(true);
		}

		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Used both as the access module and as rel_code to pick the stored layout.
	 */
	public static long getModuloAcesso()
	{
		return Long.parseLong("0851800200");
	}

	/**
	 * Passed to setModuloConfigurar in the constructor.
	 */
	public static long getModuloConfigurar()
	{
		return Long.parseLong("0851800201");
	}	
}
