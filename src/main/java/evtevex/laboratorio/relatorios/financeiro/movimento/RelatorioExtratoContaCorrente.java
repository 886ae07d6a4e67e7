/*
 * Builds and prints a bank-account statement report. A filter panel collects one branch, one or
 * more accounts, a date range and two date-column choices, and the print handler turns them into
 * SQL. It first reads each account's last stored balance before the start date, falling back to
 * the account's opening balance. It then optionally sums still-open entries dated before the
 * start, and reads reconciled entries joined to the daily balance table, optionally unioned with
 * open entries. Rows are copied into a grid model in a fixed column order while an inner
 * per-account holder accumulates running to-release amounts and latest balances; later passes fill
 * gaps, derived balances and grand totals before the layout is previewed.
 */
package evtevex.laboratorio.relatorios.financeiro.movimento;

import evtevex.comum.Acesso;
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
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Registers itself as the print listener in the constructor, so the base form calls
 * imprimirPressionado when printing is requested.
 */
public class RelatorioExtratoContaCorrente
	extends FrmRelPadrao
	implements ImprimirRelatorioListener {
	
	/**
	 * Keys under which each filter widget is registered and read back; the same keys are reused as
	 * parameter names passed to the report layout.
	 */
	private final String FILTRO_FILIAL                    = "filtroFilial";
	private final String FILTRO_DATA_INICIAL              = "filtroDataInicial";
	private final String FILTRO_DATA_FINAL                = "filtroDataFinal";
	private final String FILTRO_CONTA_CORRENTE            = "filtroContaCorrente";
	private final String FILTRO_SALDO_A_LIBERAR           = "filtroSaldoALiberar";
	private final String FILTRO_CAMPO_DATA_LANCTO_NAO_CONC = "filtroCampoDataLanctoNaoConc";
	private final String FILTRO_CAMPO_DATA_LANCTO_CONC = "filtroCampoDataLanctoConc";
	/**
	 * Labels of the first date combo; the print handler compares the selected text with
	 * "Conciliação" to choose columns, tables and filters, so any other text switches every query
	 * to the due-date variant.
	 */
	private final String[] CAMPOS_DATA_CONCILIADOS = new String[] {"Conciliação", "Vencimento"};
	/**
	 * Labels of the to-release date combo; the selected index is used directly in
	 * CAMPOS_BANCO_DATA, so both arrays must keep the same length and order (index 0 is the
	 * due-date column, index 1 the competence column).
	 */
	private final String[] CAMPOS_DATA = new String[] {"Vencimento", "Competência"};
	private final String[] CAMPOS_BANCO_DATA = new String[] {"lcx.lcx_vencimento", "lcx.lcx_competencia"};
	/**
	 * Column names of the grid model, in the order each row is filled. The order matters:
	 * valorCredito and valorDebito update the running to-release amount before valorSaldoLiberar
	 * and saldoFinalDisponivel read it, and valorSaldo records the balance before
	 * valorSaldoAnterior tests it. Names not computed in the row loop must match SQL aliases.
	 */
	private static final String[] camposRelatorio =
			ArraysUtil.concatenar (Constantes.CAMPOS_FILIAL,
													new String[]
													 {"dataConciliacaoApenasUmaLinha",
														"observacaoLancamento",
														"valorCredito",
														"valorDebito",
														"valorSaldo",
														"dataConciliacao",
														"codigoLancamento",
														"codigoHistoricoPadrao",
														"descricaoHistoricoPadrao",
														"valorSaldoLiberar",
														"tipoLancamento",
														"isAberto",
														"dataSaldoAnterior",
														"valorSaldoAnterior",
														"valorSaldoAnteriorALiberar",
														"saldoFinalDisponivel",
														"descricaoHistoricoUsuario",
														"identificacaoPagamentoLancamento",
														"tipoPagamentoLancamento",
														"codigoConta",
														"contaConta",
														"codigoBancoConta",
														"emissaoLancamento",
														"vencimentoLancamento",
														"conciliacaoLancamento",
														"competenciaLancamento",
														"saldoTotal",
														"saldoALiberarTotal",
														"saldoDisponivelTotal",
														"saldoAnterior",
														"saldo",
														"identificacaoPagamentoLancamentoComObservacao"
													 }
			 );
	/**
	 * Kept as fields so the anonymous change listener can read the checkbox and toggle the
	 * to-release date combo.
	 */
	private JComboBox auxComboListener;
	private JCheckBox auxCheckListener;
	public RelatorioExtratoContaCorrente () {
		montaBarraDescricao ("Extrato de conta", "Listagem da movimentação nas contas correntes", "relatorios/rel_financeiro_movimento_extrato_conta.jpg");
		adicionaRelatorioListener (this);
		// The branch filter is added only when the access check does not forbid it; otherwise the
		// default branch is used in every query.
		if (! naoPermiteFiltrarFilial ()) {
			adicionaItemFiltro (FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1,
													new String[] {"fil_codigo", "fil_descricao"},
													new String[] {"Código", "Descrição"},
													new int[] {70, 0});
		}
		// Account choices are limited to the default branch by this fixed condition, whatever
		// branch is picked in the branch filter.
		adicionaItemFiltro (FILTRO_CONTA_CORRENTE, "Conta", "contacorrente", "fil_codigo = " + Variaveis.filialPadrao, 1,
												new String[] {"cco_reduzido", "cco_conta", "bac_codigo", "age_codigo", "cco_inativa"},
												new String[] {"Código", "Conta", "Banco", "Agência", "Inativa"},
												new int[] {60, 0, 50, 60, 55});
		adicionaFiltroCombo (FILTRO_CAMPO_DATA_LANCTO_CONC, "Campo Data:", CAMPOS_DATA_CONCILIADOS, 0);
		adicionaFiltroData (FILTRO_DATA_INICIAL, "Data inicial:");
		adicionaFiltroData (FILTRO_DATA_FINAL, "Data final:");
		// Checked by default, so the to-release part of the report and its date combo start
		// enabled.
		auxCheckListener = adicionaRetornaFiltroCheck (FILTRO_SALDO_A_LIBERAR, "Mostrar Saldo a Liberar", true);

		auxComboListener = adicionaRetornaFiltroCombo(FILTRO_CAMPO_DATA_LANCTO_NAO_CONC, "Data a Liberar:", CAMPOS_DATA, 0);

		// Enables the to-release date combo only while the checkbox is selected; the source test
		// ignores events from other components.
		ChangeListener listenerCheck = new ChangeListener() {
			public void stateChanged (ChangeEvent e) {
				if (e.getSource() == auxCheckListener) {
					JCheckBox aux = (JCheckBox) e.getSource();
					if (aux.isSelected()) {
						auxComboListener.setEnabled(true);
					}
					else{
						auxComboListener.setEnabled(false);
					}
				}
			}
		};

		auxCheckListener.addChangeListener(listenerCheck);


		// Access and configuration modules for this form; the configurator receives the same
		// column list the grid uses.
		setModuloAcesso(Long.parseLong("0851800100"));
		setModuloConfigurar(Long.parseLong("0851800101"));
		setCamposConfigurador(camposRelatorio);
	}

	/**
	 * Validates the filters, runs up to five queries, builds the grid and opens a preview; every
	 * early exit and failure re-enables the print button so the user can retry.
	 */
	public void imprimirPressionado () {
		Statement st = null;
		try {
			String[] filiais = null;
			// Only one branch may be selected; with more, the user is warned and nothing runs.
			if (! naoPermiteFiltrarFilial ()) {
				filiais = getSelecionadosFiltro (FILTRO_FILIAL, 0);
				if (filiais != null && filiais.length > 1) {
					Funcoes.mensagem (this, "Apenas uma filial deve ser selecionada para o relatório", 2);
					habilitaBotaoImprimir (true);
					return;
				}
			}
			// A start date is required because every prior-balance query compares dates with it.
			if (Funcoes.textoVazio (getFiltroData (FILTRO_DATA_INICIAL))) {
				Funcoes.mensagem (this, "Insira uma data inicial para o relatório", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				return;
			}
			String[] contacorrente = getSelecionadosFiltro (FILTRO_CONTA_CORRENTE, 0);
			// A null selection means no account was picked; the account IN lists below need at
			// least one code.
			if (contacorrente == null) {
				Funcoes.mensagem (this, "Selecione pelo menos uma conta para o relatório", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				return;
			}
			boolean mostrarALiberar = getFiltroCheck(FILTRO_SALDO_A_LIBERAR);
			String campoBanco = null;
			// The index picks the SQL column for the to-release branch; a negative index leaves
			// campoBanco null.
			int indiceCombo = getFiltroComboIndice (FILTRO_CAMPO_DATA_LANCTO_NAO_CONC);
			if (indiceCombo >= 0) {
				campoBanco = CAMPOS_BANCO_DATA[indiceCombo];
			}

			// The wait cursor is set only after validation, so early returns leave the cursor
			// untouched; it is reset after the try block.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// buf holds the reconciled-entry query, bufNaoConc the open-entry branch,
			// bufSaldoAnterior the sum of open entries before the start date, and bufAux reusable
			// fragments appended to several of them.
			StringBuilder buf = new StringBuilder(),
										bufNaoConc = new StringBuilder(),
										bufAux = new StringBuilder(),
										bufSaldoAnterior = new StringBuilder();
			// The grouping date is the reconciliation date or the due date, matching the balance
			// table joined below; rows are ordered by it and it is shown once per date.
			if (getFiltroCombo(FILTRO_CAMPO_DATA_LANCTO_CONC).equals("Conciliação")) {
				buf.append("select lcx.lcx_conciliacao as dataConciliacaoApenasUmaLinha ");
			}
			else {
				buf.append("select lcx.lcx_vencimento as dataConciliacaoApenasUmaLinha ");
			}
			buf.append("\t\t\t,lcx.lcx_datahora    as emissaoLancamento ");
			buf.append("\t\t\t,lcx.lcx_vencimento  as vencimentoLancamento ");
			buf.append("\t\t\t,lcx.lcx_conciliacao as conciliacaoLancamento ");
			buf.append("\t\t\t,lcx.lcx_competencia as competenciaLancamento ");
			buf.append("\t\t\t,UPPER(lcx.lcx_obs)  as observacaoLancamento ");
			buf.append("\t\t\t,lcx.lcx_tipo        as tipoLancamento ");
			buf.append("\t\t\t,lcx.lcx_valortotal  as valorTotalLancamento ");
			// The balance comes from the daily balance table joined below under the alias sld:
			// sld_saldo for reconciliation dates, slv_saldo for due dates.
			if (getFiltroCombo(FILTRO_CAMPO_DATA_LANCTO_CONC).equals("Conciliação")) {
				buf.append("      ,sld.sld_saldo       as valorSaldo ");
			}
			else {
				buf.append("      ,sld.slv_saldo       as valorSaldo ");
			}
			buf.append("      ,lcx.lcx_codigo      as codigoLancamento ");
			buf.append("      ,lcx.lcx_tipopagamento as tipoPagamentoLancamento ");
			// Builds a label of a short prefix plus cheque number, card number or document, chosen
			// by payment-type code; other codes fall back to the observation. The second CASE
			// appends the observation after " - ".
			buf.append("      ,CASE WHEN lcx.lcx_tipopagamento IN ('H', 'A', 'T', 'P') THEN ");
			buf.append("                      'CHQ ' || lcx.lcx_nrcheque ");
			buf.append("            WHEN lcx.lcx_tipopagamento = 'C' THEN ");
			buf.append("                      'CAR ' || lcx.lcx_nrcartao ");
			buf.append("            WHEN lcx.lcx_tipopagamento = 'I' THEN ");
			buf.append("                      'CAD ' || lcx.lcx_nrcartao ");
			buf.append("            WHEN lcx.lcx_tipopagamento = 'O' THEN ");
			buf.append("                      'CAC ' || lcx.lcx_nrcartao ");
			buf.append("            WHEN lcx.lcx_tipopagamento = 'Z' THEN ");
			buf.append("                      'AUT ' || lcx.lcx_documento ");
			buf.append("            ELSE lcx.lcx_obs END as identificacaoPagamentoLancamento ");
			buf.append("      ,CASE WHEN lcx.lcx_tipopagamento IN ('H', 'A', 'T', 'P') THEN ");
			buf.append("                      'CHQ ' || lcx.lcx_nrcheque || ' - ' || lcx.lcx_obs ");
			buf.append("            WHEN lcx.lcx_tipopagamento = 'C' THEN ");
			buf.append("                      'CAR ' || lcx.lcx_nrcartao || ' - ' || lcx.lcx_obs ");
			buf.append("            WHEN lcx.lcx_tipopagamento = 'I' THEN ");
			buf.append("                      'CAD ' || lcx.lcx_nrcartao || ' - ' || lcx.lcx_obs ");
			buf.append("            WHEN lcx.lcx_tipopagamento = 'O' THEN ");
			buf.append("                      'CAC ' || lcx.lcx_nrcartao || ' - ' || lcx.lcx_obs ");
			buf.append("            WHEN lcx.lcx_tipopagamento = 'Z' THEN ");
			buf.append("                      'AUT ' || lcx.lcx_documento || ' - ' || lcx.lcx_obs ");
			buf.append("            ELSE lcx.lcx_obs END as identificacaoPagamentoLancamentoComObservacao ");
			buf.append("      ,lcx.lcx_descricaohistorico as descricaoHistoricoUsuario ");
			buf.append("      ,hpa.hpa_codigo      as codigoHistoricoPadrao ");
			buf.append("      ,hpa.hpa_descricao   as descricaoHistoricoPadrao ");
			// Flags open entries; the row loop uses it to add credits to and subtract debits from
			// the running to-release amount.
			buf.append("      ,case when lcx.lcx_situacao = '").append("A").append("' then true else false end as isAberto ");
			buf.append("      ,a.cco_reduzido as codigoConta ");							
			buf.append("      ,a.cco_conta as contaConta ");									
			buf.append("      ,a.bac_codigo as codigoBancoConta "  );
			buf.append("      ,");
			// These aliases must match the names in Constantes.CAMPOS_FILIAL so the generic branch
			// of the row loop can copy them by name.
			buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
			buf.append("\t\tfrom contacorrente a ");
			buf.append("    join lanctocaixa   lcx on (lcx.cco_reduzido = a.cco_reduzido and lcx.fil_codigo = a.fil_codigo) ");
			buf.append("    left join historicopadrao hpa on (lcx.hpa_codigo = hpa.hpa_codigo and lcx.fil_codigo = hpa.fil_codigo) ");
			// The open-entry branch copies the select list and joins built so far, before the
			// balance join is added. Every occurrence of the chosen date column is replaced with
			// campoBanco, so in Conciliação mode both dataConciliacaoApenasUmaLinha and
			// conciliacaoLancamento take it, and the balance becomes null because this branch has
			// no balance table. replaceAll treats its first argument as a regex.
			if (mostrarALiberar) {
				String aux = buf.toString ();
				if (getFiltroCombo (FILTRO_CAMPO_DATA_LANCTO_CONC).equals("Conciliação")) {
					aux = aux.replaceAll("lcx.lcx_conciliacao", campoBanco);
					aux = aux.replaceAll("sld.sld_saldo", "null");
				}
				else {
					aux = aux.replaceAll("lcx.lcx_vencimento", campoBanco);
					aux = aux.replaceAll("sld.slv_saldo", "null");
				}
				bufNaoConc.append (aux);
			}

			// Inner join on the balance row for the entry's date, so reconciled entries appear
			// only when the balance table has a row for that account, branch and date.
			if (getFiltroCombo(FILTRO_CAMPO_DATA_LANCTO_CONC).equals("Conciliação")) {
				buf.append(" join saldocontas sld on (sld.cco_reduzido = a.cco_reduzido and sld.fil_codigo = a.fil_codigo and sld.sld_data = lcx.lcx_conciliacao) ");
				buf.append ("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			}
			else {
				buf.append(" join saldocontasvencimento sld on (sld.cco_reduzido = a.cco_reduzido and sld.fil_codigo = a.fil_codigo and sld.slv_data = lcx.lcx_vencimento) ");
				buf.append ("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			}

			// The open branch keeps only situation 'A'; the prior-to-release query starts with the
			// same condition and gets its select prepended later.
			if (mostrarALiberar) {
				bufNaoConc.append ("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
				bufNaoConc.append(" where ");
				bufNaoConc.append(" lcx.lcx_situacao = '").append("A").append("' ");
				bufSaldoAnterior.append(" lcx.lcx_situacao = '").append("A").append("' ");
			}

			// Reconciled branch: entries with a reconciliation date and a situation other than
			// 'C', in both date modes.
			buf.append("   where (lcx.lcx_conciliacao is not null and lcx.lcx_situacao <> '").append("C").append("') ");
			buf.append("     and a.fil_codigo = ");
			// Branch and account conditions go into all three queries, bufNaoConc included even
			// when it will not be used.
			bufNaoConc.append(" and a.fil_codigo = ");
			bufSaldoAnterior.append(" and a.fil_codigo = ");

			// Uses the first selected branch when the user may filter and picked one; otherwise
			// the default branch.
			if (filiais != null && filiais.length != 0 && ! naoPermiteFiltrarFilial ()) {
				bufAux.append(filiais[0]);
			} else {
				bufAux.append(Variaveis.filialPadrao);
			}
			buf.append(bufAux.toString());
			bufNaoConc.append(bufAux.toString());
			bufSaldoAnterior.append(bufAux.toString());
			bufAux = new StringBuilder();
			// Account codes are joined with ", ", e.g. {"3","7"} gives " and a.cco_reduzido in(3,
			// 7)".
			bufAux.append(" and a.cco_reduzido in(");
			for (int i = 0; i < contacorrente.length; i++) {
				bufAux.append(contacorrente[i]);
				if (i < contacorrente.length - 1) {
					bufAux.append(", ");
				}
			}
			bufAux.append(")");
			buf.append(bufAux.toString());
			bufNaoConc.append(bufAux.toString());
			bufSaldoAnterior.append(bufAux.toString());

			// Prepending the select turns the conditions gathered so far into its WHERE. It sums
			// open entries due before the start date per account, credits positive and debits
			// negative; e.g. an open credit of 100 and an open debit of 30 give 70. It uses the
			// due date whatever combo is chosen.
			if (mostrarALiberar) {
				bufAux = new StringBuilder();
				bufAux.append(" select a.cco_reduzido as codigoConta, SUM(CASE WHEN lcx.lcx_tipo = \'C\' THEN lcx.lcx_valortotal ELSE lcx.lcx_valortotal * (-1) END) as valorSaldoAnteriorALiberar ");
				bufAux.append("   from contacorrente a ");
				bufAux.append("   join lanctocaixa lcx on (lcx.cco_reduzido = a.cco_reduzido and lcx.fil_codigo = a.fil_codigo) ");
				bufAux.append("  where  ");

				bufSaldoAnterior.insert(0, bufAux.toString());

				bufSaldoAnterior.append(" and ");
					bufSaldoAnterior.append(" cast(lcx.lcx_vencimento as date) < '");
					bufSaldoAnterior.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData (FILTRO_DATA_INICIAL)));
					bufSaldoAnterior.append("'");

				bufSaldoAnterior.append(" group by a.cco_reduzido ");

			}

			bufAux = new StringBuilder();
			// The start filter applies to the chosen date column. For the open branch only the
			// reconciliation column is swapped for campoBanco, so in due-date mode that branch
			// also filters on lcx_vencimento.
			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
				bufAux.append(" and ");
				if (getFiltroCombo(FILTRO_CAMPO_DATA_LANCTO_CONC).equals("Conciliação")) {
					bufAux.append(" cast(lcx.lcx_conciliacao as date) >= '");
				}
				else {
					bufAux.append(" cast(lcx.lcx_vencimento as date) >= '");
				}
				bufAux.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
				bufAux.append("'");
			}
			buf.append(bufAux.toString());
			bufNaoConc.append (bufAux.toString().replaceAll("lcx.lcx_conciliacao", campoBanco));

			bufAux = new StringBuilder();
			// Same as the start filter for the end date; when the date check fails no upper bound
			// is added.
			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
				bufAux.append(" and ");
				if (getFiltroCombo (FILTRO_CAMPO_DATA_LANCTO_CONC).equals ("Conciliação")) {
					bufAux.append(" cast(lcx.lcx_conciliacao as date) <= '");
				}
				else {
					bufAux.append(" cast(lcx.lcx_vencimento as date) <= '");
				}
				bufAux.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
				bufAux.append("'");
			}
			buf.append(bufAux.toString());
			bufNaoConc.append (bufAux.toString().replaceAll("lcx.lcx_conciliacao", campoBanco));
			// UNION combines the two branches, which share the same column list; the ordering
			// appended later applies to the combined rows.
			if (mostrarALiberar) {
				buf.append(" UNION ").append(bufNaoConc.toString());
			}
			st = Conexao.getStatement ();
			StringBuilder bufSaldo = new StringBuilder ();
			ResultSet rs;
			// Per-account state for this print only; filled from the prior-balance queries before
			// the entry query runs.
			ArrayDadosIniciaisConta arrayContas = new ArrayDadosIniciaisConta ();
			// Latest balance row strictly before the start date per account, from the table
			// matching the chosen date mode; the tuple IN keeps the row whose date equals the
			// account's MAX date. Each found account is registered with zero to-release amounts
			// and no current balance.
			if (getFiltroCombo(FILTRO_CAMPO_DATA_LANCTO_CONC).equals("Conciliação")) {
				bufSaldo.append (" select sld_data as data, ");
				bufSaldo.append ("        sld_saldo as valor, ");
				bufSaldo.append ("        cco_reduzido as codigoConta ");
				bufSaldo.append ("   from saldocontas sld ");
				bufSaldo.append ("  where ");
				if (filiais != null) {
					bufSaldo.append ("   sld.fil_codigo = ").append (filiais[0]);
				}
				else {
					bufSaldo.append ("   sld.fil_codigo = ").append (Variaveis.filialPadrao);
				}
				bufSaldo.append ("        and (sld.sld_data, sld.cco_reduzido) IN ( ");
				bufSaldo.append ("        select MAX(sld_data), ");
				bufSaldo.append ("               cco_reduzido ");
				bufSaldo.append ("          from saldocontas ");
				bufSaldo.append ("         where cast(sld_data as date) < '");
				bufSaldo.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
				bufSaldo.append ("'");
				bufSaldo.append ("   and cco_reduzido IN (");
				for (int i = 0; i < contacorrente.length; i++) {
					bufSaldo.append(contacorrente[i]);
					if (i < contacorrente.length - 1) {
						bufSaldo.append(", ");
					}
				}
				bufSaldo.append(")");
				if (filiais != null) {
					bufSaldo.append ("   and fil_codigo = ").append (filiais[0]);
				}
				else {
					bufSaldo.append ("   and fil_codigo = ").append (Variaveis.filialPadrao);
				}
				bufSaldo.append (" group by cco_reduzido) ");
			}
			else {
				bufSaldo.append (" select slv_data as data, ");
				bufSaldo.append ("        slv_saldo as valor, ");
				bufSaldo.append ("        cco_reduzido as codigoConta ");
				bufSaldo.append ("   from saldocontasvencimento slv ");
				bufSaldo.append ("  where ");
				if (filiais != null) {
					bufSaldo.append ("   slv.fil_codigo = ").append (filiais[0]);
				}
				else {
					bufSaldo.append ("   slv.fil_codigo = ").append (Variaveis.filialPadrao);
				}
				bufSaldo.append ("     and  (slv.slv_data, slv.cco_reduzido) IN ( ");
				bufSaldo.append ("        select MAX(slv_data), ");
				bufSaldo.append ("               cco_reduzido ");
				bufSaldo.append ("          from saldocontasvencimento ");
				bufSaldo.append ("         where cast(slv_data as date) < '");
				bufSaldo.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
				bufSaldo.append ("'");
				bufSaldo.append ("   and cco_reduzido IN (");
				for (int i = 0; i < contacorrente.length; i++) {
					bufSaldo.append(contacorrente[i]);
					if (i < contacorrente.length - 1) {
						bufSaldo.append(", ");
					}
				}
				bufSaldo.append(")");
				if (filiais != null) {
					bufSaldo.append ("   and fil_codigo = ").append (filiais[0]);
				}
				else {
					bufSaldo.append ("   and fil_codigo = ").append (Variaveis.filialPadrao);
				}
				bufSaldo.append (" group by cco_reduzido) ");
			}
			rs = Conexao.executeQuery (st, bufSaldo.toString ());
			// Reads every row; each account appears at most once because the subquery groups by
			// account.
			if (rs.next ()) {
				do {
					arrayContas.adicionaDadosIniciais (rs.getInt("codigoConta"),
																						 rs.getDate("data"),
																						 rs.getBigDecimal("valor"),
																						 BigDecimal.ZERO, BigDecimal.ZERO, null);
				} while (rs.next ());
			}
			// Fallback for accounts without an earlier balance row: the account's opening balance
			// and date. Accounts already registered are skipped, so a stored balance wins.
			bufSaldo.setLength (0);
			bufSaldo.append ("select cco_sldinicial as valor ");
			bufSaldo.append ("      ,cco_dtsldinicial as data ");
			bufSaldo.append ("      ,cco_reduzido as codigoConta ");
			bufSaldo.append ("  from contacorrente ");
			bufSaldo.append (" where cco_reduzido IN (");
			for (int i = 0; i < contacorrente.length; i++) {
				bufSaldo.append(contacorrente[i]);
				if (i < contacorrente.length - 1) {
					bufSaldo.append(", ");
				}
			}
			bufSaldo.append(")");
			if (filiais != null) {
				bufSaldo.append (" and fil_codigo = ").append (filiais[0]);
			}
			else {
				bufSaldo.append (" and fil_codigo = ").append (Variaveis.filialPadrao);
			}
			rs = Conexao.executeQuery (st, bufSaldo.toString ());
			if (rs.next ()) {
				do {
					if (arrayContas.getSaldoInicialConta (rs.getInt ("codigoConta")) == null) {
						arrayContas.adicionaDadosIniciais (rs.getInt("codigoConta"),
																							 rs.getDate("data"),
																							 rs.getBigDecimal("valor"),
																							 BigDecimal.ZERO, BigDecimal.ZERO, null);
					}
				} while (rs.next ());
			}
			// Sets the prior to-release sum on registered accounts; the setter drops sums for
			// accounts not registered.
			if (mostrarALiberar) {
				rs = Conexao.executeQuery (st, bufSaldoAnterior.toString ());
				if (rs.next ()) {
					do {
						arrayContas.setSaldoInicialALiberarConta (rs.getInt ("codigoConta"), rs.getBigDecimal("valorSaldoAnteriorALiberar"));
					} while (rs.next ());
				}
			}
			// Ordering by account, grouping date and entry code is needed by the row loop and the
			// second pass, which both detect account changes between consecutive rows.
			buf.append (" order by codigoConta, dataConciliacaoApenasUmaLinha, codigoLancamento ");

			rs = Conexao.executeQuery(st, buf.toString ());
			if (rs.next()) {
				ModeloGridTable modelo = new ModeloGridTable (camposRelatorio);
				// dataAnt starts as empty text and contaAnt as -1 so the first row shows its date.
				Object dataAnt = "";
				int contaAnt = -1;
				Object[] linha = new Object[camposRelatorio.length];
				do {
					linha = new Object[camposRelatorio.length];
					for (int i = 0; i < camposRelatorio.length; i++) {
						// dataConciliacao always holds the date, while
						// dataConciliacaoApenasUmaLinha is filled only when the date or account
						// differs from the previous row; e.g. rows dated 05, 05, 06 in one account
						// show 05, blank, 06.
						if (camposRelatorio[i].equals("dataConciliacao")) {
							linha[modelo.findColumn(camposRelatorio[i])] = rs.getObject("dataConciliacaoApenasUmaLinha");
						}
						else if (camposRelatorio[i].equals ("dataConciliacaoApenasUmaLinha")) {
							if (!rs.getString (camposRelatorio[i]).toString ().equals (dataAnt.toString ()) ||
									contaAnt != rs.getInt("codigoConta")) {
								linha[modelo.findColumn(camposRelatorio[i])] = rs.getObject (camposRelatorio[i]);
							}
							dataAnt = rs.getObject (camposRelatorio[i]);
							contaAnt = rs.getInt ("codigoConta");
						}
						else if (camposRelatorio[i].equals ("valorCredito")) {
							if (rs.getString("tipoLancamento") != null && rs.getString ("tipoLancamento").equals ("C")) {
								linha[modelo.findColumn(camposRelatorio[i])] = rs.getBigDecimal ("valorTotalLancamento");
								if (rs.getBoolean("isAberto")) {
									int conta = rs.getInt("codigoConta");
									if (rs.getBigDecimal ("valorTotalLancamento") != null) {
										arrayContas.setSaldoALiberarConta(
											conta,
											arrayContas.getSaldoALiberarConta(conta).add(rs.getBigDecimal ("valorTotalLancamento"))
										);
									}
								}
							}
							else {
								linha[modelo.findColumn(camposRelatorio[i])] = 0f;
							}
						}
						else if (camposRelatorio[i].equals ("valorDebito")) {
							if (rs.getString("tipoLancamento") != null && rs.getString ("tipoLancamento").equals ("D")) {
								linha[modelo.findColumn(camposRelatorio[i])] = rs.getBigDecimal ("valorTotalLancamento");
								if (rs.getBoolean("isAberto")) {
									int conta = rs.getInt("codigoConta");
									if (rs.getBigDecimal ("valorTotalLancamento") != null) {
										arrayContas.setSaldoALiberarConta(
											conta,
											arrayContas.getSaldoALiberarConta(conta).subtract(rs.getBigDecimal ("valorTotalLancamento"))
										);
									}
								}
							}
							else {
								linha[modelo.findColumn(camposRelatorio[i])] = 0f;
							}
						}
						else if(camposRelatorio[i].equals ("valorSaldo")) {
							BigDecimal saldo = rs.getBigDecimal("valorSaldo");
							linha[modelo.findColumn(camposRelatorio[i])] = saldo;
							if (saldo != null) {
								arrayContas.setSaldo (rs.getInt("codigoConta"), saldo);
							}
						}
						else if (camposRelatorio[i].equals ("valorSaldoLiberar")) {
							linha[modelo.findColumn("valorSaldoLiberar")] = arrayContas.getSaldoALiberarConta (rs.getInt ("codigoConta"));
						}
						else if (camposRelatorio[i].equals ("saldoFinalDisponivel")) {
							if (rs.getBigDecimal ("valorSaldo") != null) {
								linha[modelo.findColumn("saldoFinalDisponivel")] =
										rs.getBigDecimal ("valorSaldo").add (
										arrayContas.getSaldoALiberarConta (rs.getInt ("codigoConta")));
							}
							else {
								linha[modelo.findColumn("saldoFinalDisponivel")] = null;
							}
						}
						else if (camposRelatorio[i].equals ("dataSaldoAnterior")) {
							linha[modelo.findColumn ("dataSaldoAnterior")] = arrayContas.getDataInicialConta (rs.getInt("codigoConta"));
						}
						else if (camposRelatorio[i].equals ("valorSaldoAnterior")) {
							int conta = rs.getInt ("codigoConta");
							BigDecimal saldoInicial = arrayContas.getSaldoInicialConta (conta);
							linha[modelo.findColumn ("valorSaldoAnterior")] = saldoInicial;
							if (arrayContas.getSaldo (conta) == null) {
								arrayContas.setSaldo (conta, saldoInicial);
							}
						}
						else if (camposRelatorio[i].equals ("valorSaldoAnteriorALiberar")) {
							linha[modelo.findColumn("valorSaldoAnteriorALiberar")] = arrayContas.getSaldoInicialALiberarConta (rs.getInt("codigoConta"));
						}
						else if (camposRelatorio[i].equals ("tipoPagamentoLancamento")) {
							linha[modelo.findColumn("tipoPagamentoLancamento")] = Tipos.tipoPagamento(rs.getString(camposRelatorio[i]));
						}
						else if (camposRelatorio[i].equals ("identificacaoPagamentoLancamento")) {
							linha[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);
						}
						else if (camposRelatorio[i].equals ("saldoTotal") ||
										 camposRelatorio[i].equals ("saldoALiberarTotal") ||
										 camposRelatorio[i].equals ("saldoDisponivelTotal") ||
										 camposRelatorio[i].equals ("saldoAnterior") ||
										 camposRelatorio[i].equals ("saldo")) {
							//preenchidos depois da leitura de todas as linhas

						}
						else {
							// Any other column is read by its alias; getObject throws on a label
							// the query does not return.
							linha[modelo.findColumn(camposRelatorio[i])] = rs.getObject (camposRelatorio[i]);
						}
					}
					modelo.addLine(linha);
				} while (rs.next ());
				// Second pass: saldoInicial carries the balance forward within one account,
				// starting from the prior balance and then taking each row's balance.
				BigDecimal saldoInicial = null, saldoInicialALiberar = null;
				Integer contaAux = -1;
				for (int i = 0; i < modelo.getRowCount(); i++) {
					// When the account changes, the carried values are cleared and i-- makes the
					// loop revisit this row through the else branch, which loads the new account's
					// starting values. While the carried balance is null, the else branch runs on
					// every row.
					if (saldoInicial != null && contaAux.intValue () != -1) {
						if (contaAux.intValue () != ((Integer) modelo.getValueAt(i, modelo.findColumn("codigoConta"))).intValue ()) {
							//mudou de conta: reinicia e reprocessa a linha
							contaAux = -1;
							saldoInicial = null;
							saldoInicialALiberar = null;
							i--;
							continue;
						}
					}
					else {
						contaAux = (Integer) modelo.getValueAt(i, modelo.findColumn("codigoConta"));
						saldoInicial = arrayContas.getSaldoInicialConta (contaAux);
						saldoInicialALiberar = arrayContas.getSaldoInicialALiberarConta (contaAux);
					}
					// Rows without a balance take the carried one, e.g. an open entry after a
					// reconciled row with balance 500 shows 500; a first row shows the prior
					// balance.
					if (modelo.getValueAt(i, modelo.findColumn("valorSaldo")) == null) {
						modelo.setValueAt(saldoInicial, i, modelo.findColumn("valorSaldo"));
					}
					if (mostrarALiberar) {
						if (modelo.getValueAt(i, modelo.findColumn("valorSaldoAnteriorALiberar")) == null) {
							modelo.setValueAt(saldoInicialALiberar, i, modelo.findColumn("valorSaldoAnteriorALiberar"));
						}
					}
					// Computed now that valorSaldo is filled: balance plus running to-release.
					if (modelo.getValueAt(i, modelo.findColumn("saldoFinalDisponivel")) == null) {
						modelo.setValueAt( ( (BigDecimal) modelo.getValueAt(i, modelo.findColumn("valorSaldo")) ).
															 add( (BigDecimal) modelo.getValueAt(i, modelo.findColumn("valorSaldoLiberar")) ), i , modelo.findColumn("saldoFinalDisponivel"));
					}
					// Carries this row's balance into the next row of the same account.
					saldoInicial = new BigDecimal ( ( ( (BigDecimal) modelo.getValueAt(i, modelo.findColumn("valorSaldo")) ).doubleValue () ) );

					// saldoAnterior adds the prior balance to open entries before the start, e.g.
					// 1000 + 70 = 1070.
					BigDecimal saldoAnterior = (BigDecimal)modelo.getValueAt(i, modelo.findColumn("valorSaldoAnterior")),
										 saldoAnteriorALiberar = (BigDecimal)modelo.getValueAt(i, modelo.findColumn("valorSaldoAnteriorALiberar"));
					modelo.setValueAt (saldoAnterior.add (saldoAnteriorALiberar), i, modelo.findColumn("saldoAnterior"));

					// saldo is balance plus running to-release plus prior to-release, e.g. 500 +
					// 40 + 70 = 610.
					BigDecimal saldoLiberar = (BigDecimal)modelo.getValueAt(i, modelo.findColumn ("valorSaldoLiberar"));
					modelo.setValueAt(saldoInicial.add(saldoLiberar).add(saldoAnteriorALiberar), i, modelo.findColumn ("saldo"));
				}
				//parte para atualizar os saldos totais:
				BigDecimal saldoTotal = BigDecimal.ZERO,
									 saldoALiberarTotal = BigDecimal.ZERO,
									 saldoDisponivelTotal = BigDecimal.ZERO;

				// Grand totals over every selected account: available is the latest balance,
				// to-release is the running amount plus the prior open sum, and the total adds
				// both; e.g. 500 with 40 and 70 gives 610. Null values count as zero.
				for (int i = 0; i < contacorrente.length; i++) {
					Integer conta = Integer.parseInt (contacorrente[i]);
					saldoDisponivelTotal = saldoDisponivelTotal.add ( arrayContas.getSaldo (conta) == null ? BigDecimal.ZERO : arrayContas.getSaldo (conta) );
					saldoALiberarTotal = saldoALiberarTotal.add ( arrayContas.getSaldoALiberarConta (conta) == null ? BigDecimal.ZERO : arrayContas.getSaldoALiberarConta (conta) ).
															 add ( arrayContas.getSaldoInicialALiberarConta (conta) == null ? BigDecimal.ZERO : arrayContas.getSaldoInicialALiberarConta (conta) );
					saldoTotal = saldoTotal.add ( arrayContas.getSaldo (conta) == null ? BigDecimal.ZERO : arrayContas.getSaldo (conta) ).
															 add ( arrayContas.getSaldoALiberarConta (conta) == null ? BigDecimal.ZERO : arrayContas.getSaldoALiberarConta (conta) ).
															 add ( arrayContas.getSaldoInicialALiberarConta (conta) == null ? BigDecimal.ZERO : arrayContas.getSaldoInicialALiberarConta (conta) );
				}
				// The same totals go on every row so the layout can read them from any row.
				for (int i = 0; i < modelo.getRowCount (); i++) {
						modelo.setValueAt( saldoTotal, i, modelo.findColumn("saldoTotal"));
						modelo.setValueAt( saldoALiberarTotal, i, modelo.findColumn("saldoALiberarTotal"));
						modelo.setValueAt( saldoDisponivelTotal, i, modelo.findColumn("saldoDisponivelTotal"));
				}
				buf.delete (0, buf.length ());
				// The layout is looked up by code: getModuloAcesso when the to-release option is
				// off, otherwise a fixed code.
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				if (! mostrarALiberar) {
					buf.append(getModuloAcesso());
				}
				else {
					buf.append(Long.parseLong("0851800100"));
				}
				rs = Conexao.executeQuery(st, buf.toString());
				if (rs.next()) {
					// Preview opens inside panelCentro; closing it clears the panel and re-enables
					// printing.
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(1.0f);
					gerador.setAcaoFechar(new Runnable() {
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});
					// Parameters repeat the filter values: labels of both combos rather than
					// indexes, and branch and account codes joined with ", ".
					Map<String, Object> parametros = new HashMap<String, Object>();
					parametros.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
					parametros.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
					parametros.put(FILTRO_CAMPO_DATA_LANCTO_CONC, CAMPOS_DATA_CONCILIADOS[getFiltroComboIndice (FILTRO_CAMPO_DATA_LANCTO_CONC)]);
					parametros.put (FILTRO_CAMPO_DATA_LANCTO_NAO_CONC, CAMPOS_DATA[getFiltroComboIndice (FILTRO_CAMPO_DATA_LANCTO_NAO_CONC)]);
					if (getFiltroCheck (FILTRO_SALDO_A_LIBERAR)) {
						parametros.put (FILTRO_SALDO_A_LIBERAR, true);
					}
					else {
						parametros.put (FILTRO_SALDO_A_LIBERAR, false);
					}
					buf.delete(0, buf.length());
					if (filiais != null) {
						for (int i = 0; i < filiais.length; i++) {
							buf.append(filiais[i]);
							if (i < filiais.length - 1) {
								buf.append(", ");
							}
						}
					}
					// With no branch selection the default branch is reported.
					if (buf.length() == 0) {
						buf.append(Variaveis.filialPadrao);
					}
					parametros.put(FILTRO_FILIAL, buf.toString());
					buf.delete(0, buf.length());
					if (contacorrente != null) {
						for (int i = 0; i < contacorrente.length; i++) {
							buf.append( contacorrente[i]);
							if (i < contacorrente.length - 1) {
								buf.append(", ");
							}
						}
					}
					parametros.put(FILTRO_CONTA_CORRENTE, buf.toString());
					gerador.executar(rs.getString("rel_xml"), modelo, parametros);
					panelCentro.revalidate();
				} else {
					habilitaBotaoImprimir(true);
				}
			}
			else {
				// The entry query returned no rows.
				Funcoes.mensagem (this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir (true);
			}
		}catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		}
		finally {
			if (st != null) {
				Conexao.fecharStatement (st);
			}
		}
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Module code also used to pick the report layout when the to-release option is off.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0850300100");
	}

	public long getConfigurarAcesso() {
		return Long.parseLong("0850300101");
	}

	/**
	 * Per-account state kept in six parallel lists sharing an index, one entry per
	 * adicionaDadosIniciais call. Unknown accounts read as null for the date and starting amounts
	 * but ZERO for the running to-release amount and balance, and setters ignore them, so an
	 * account must be added before its values can change.
	 */
	class ArrayDadosIniciaisConta {
		ArrayList<Integer> codigoConta = null;
		ArrayList<Date>		 dataInicial = null;
		ArrayList<BigDecimal> saldoInicial = null, saldoInicialALiberar = null, saldoALiberar = null, saldo = null;

		public ArrayDadosIniciaisConta () {
			this.codigoConta = new ArrayList<Integer> ();
			this.dataInicial = new ArrayList<Date> ();
			this.saldoInicial = new ArrayList<BigDecimal> ();
			this.saldoInicialALiberar = new ArrayList<BigDecimal> ();
			this.saldoALiberar = new ArrayList<BigDecimal> ();
			this.saldo = new ArrayList<BigDecimal> ();
		}

		public void adicionaDadosIniciais (Integer codigoConta, Date dataInicial, BigDecimal saldoInicial,
																			 BigDecimal saldoInicialALiberar, BigDecimal saldoALiberar, BigDecimal saldo) {
			this.codigoConta.add (codigoConta);
			this.dataInicial.add (dataInicial);
			this.saldoInicial.add (saldoInicial);
			this.saldoInicialALiberar.add (saldoInicialALiberar);
			this.saldoALiberar.add (saldoALiberar);
			this.saldo.add (saldo);
		}

		/**
		 * Linear search returning the first match, so an account added twice keeps using its first
		 * entry; -1 when absent.
		 */
		private int getPosicaoConta (Integer conta) {
			for (int i = 0; i < this.codigoConta.size (); i++) {
				if (this.codigoConta.get (i).intValue () == conta.intValue ()) {
					return i;
				}
			}
			return -1;
		}

		public Date getDataInicialConta (Integer conta) {
			int posicao = getPosicaoConta (conta);
			return posicao != -1 ? this.dataInicial.get (posicao) : null;
		}

		public BigDecimal getSaldoInicialConta (Integer conta) {
			int posicao = getPosicaoConta (conta);
			return posicao != -1 ? this.saldoInicial.get (posicao) : null;
		}

		public BigDecimal getSaldoInicialALiberarConta (Integer conta) {
			int posicao = getPosicaoConta (conta);
			return posicao != -1 ? this.saldoInicialALiberar.get (posicao) : null;
		}

		/**
		 * ZERO for unknown accounts lets callers add to it without a null check.
		 */
		public BigDecimal getSaldoALiberarConta (Integer conta) {
			int posicao = getPosicaoConta (conta);
			return posicao != -1 ? this.saldoALiberar.get (posicao) : BigDecimal.ZERO;
		}
		public BigDecimal getSaldo (Integer conta) {
			int posicao = getPosicaoConta (conta);
			return posicao != -1 ? this.saldo.get (posicao) : BigDecimal.ZERO;
		}
		public void setDataInicialConta (Integer conta, Date dataInicial){
			int posicao = getPosicaoConta (conta);
			if (posicao != -1) {
				this.dataInicial.set (posicao, dataInicial);
			}
		}
		public void setSaldoInicialConta (Integer conta, BigDecimal saldoInicial) {
			int posicao = getPosicaoConta (conta);
			if (posicao != -1) {
				this.saldoInicial.set (posicao, saldoInicial);
			}
		}

		public void setSaldoInicialALiberarConta (Integer conta, BigDecimal saldoInicialALiberar) {
			int posicao = getPosicaoConta(conta);
			if (posicao != -1) {
				this.saldoInicialALiberar.set(posicao, saldoInicialALiberar);
			}
		}
		public void setSaldoALiberarConta (Integer conta, BigDecimal saldoInicialALiberar) {
			int posicao = getPosicaoConta (conta);
			if (posicao != -1) {
				this.saldoALiberar.set (posicao, saldoInicialALiberar);
			}
		}
		public void setSaldo (Integer conta, BigDecimal saldo) {
			int posicao = getPosicaoConta(conta);
			if (posicao != -1) {
				this.saldo.set(posicao, saldo);
			}
		}
	}

	/**
	 * Access module that, when granted, removes branch filtering.
	 */
	public static long getModuloAcessoNaoPermiteFiltrarFilial () {
		return Long.parseLong("0851800102");
	}

	/**
	 * True when the user holds that module; the constructor then omits the branch filter and
	 * printing falls back to the default branch.
	 */
	public boolean naoPermiteFiltrarFilial () {
		return Acesso.getAcesso (getModuloAcessoNaoPermiteFiltrarFilial ());
	}

}
