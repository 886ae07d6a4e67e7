/*
 * Builds SQL for the payment desk by joining text and runs it through Conexao. It updates a
 * patient's payer, updates a request's total paid, reads a patient's person type, and composes the
 * query for a request's payments, which it returns without running. Every numeric key goes through
 * codigoNumerico, so a null or non-numeric code fails before any SQL is sent. Methods that take no
 * Statement get their own and close it in finally. atualizaPagamentoRequisicao uses the caller's
 * Statement and leaves it open.
 */
package evtevex.laboratorio.recepcao.caixa;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.Pagamento;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoRepasse;
import evtevex.util.Funcoes;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * É a classe de interação com a parte física do modelo de dados relaciona com o caixa
 */
public class CaixaDao {


    /**
     * atualiza o cadastro do paciente com um novo pagador
     */
    public boolean atualizaPacientePagador(String textNomePagador, String textCpfPagador, String filial, String codPaciente) throws Exception {
        // Each single quote in the text values is doubled so it stays inside the SQL literal, e.g.
        // O'Neil is written as O''Neil. A null argument becomes the text null through
        // String.valueOf.
        StringBuilder buf = new StringBuilder();
        buf.append(" update paciente ");
        buf.append("    set pac_nomepagador = '").append(String.valueOf(textNomePagador).replace("'", "''")).append("' ");
        buf.append("       ,pac_cpfpagador = '").append(String.valueOf(textCpfPagador).replace("'", "''")).append("' ");
        // Branch and patient codes are parsed to long, so " 15 " is sent as 15 and "abc" throws
        // before any statement is obtained.
        buf.append("  where fil_codigo = ").append(codigoNumerico(filial));
        buf.append("    and pac_codigo = ").append(codigoNumerico(codPaciente));
        java.sql.Statement st = Conexao.getStatement();
        int qtde;
        try {
            // The statement is closed in finally even when the update throws; the row count is
            // checked only afterwards.
            qtde = Conexao.executeUpdate(filial, st, buf.toString());
        } finally {
            Conexao.fecharStatement(st);
        }
        // Zero affected rows means no patient matched that branch and code. The exception message
        // carries the full SQL and Variaveis.filialPadrao.
        if (qtde == 0) {
            throw new Exception("Não foi possível atualizar o pagador no cadastro do paciente.\n" + buf.toString() + "\nFilial padrão: " + Variaveis.filialPadrao);
        }
        return true;
    }

    /**
     * Monta a consulta dos pagamentos feitos na requisição informada no contas a receber ou contas a pagar
     */
    public String buscarPagamentos(String requisicao, String codigoFilial) {
        // The caller runs the returned text. Each row is one active cash entry of the request,
        // linked through its settlement to the receivable/payable and its fiscal note, with
        // columns aliased for reading by name.
        StringBuilder buf = new StringBuilder();
        buf.append(" select distinct req.req_codigo ");
        buf.append("       ,lcx.lcx_datahora as dataHoraLancamento ");
        buf.append("       ,lcx.lcx_tipopagamento as tipoPagamentoLancamento ");
        buf.append("       ,cco.cco_reduzido as reduzidoContaCorrente ");
        buf.append("       ,cco.cco_conta as contaLancamento ");
        buf.append("       ,lcx.usr_codigo as codigoUsuarioLancamento ");
        buf.append("       ,lcx.lcx_valortotal as valorTotalLancamento ");
        buf.append("       ,lcx.lcx_nomepagador as nomePagador ");
        buf.append("       ,lcx.lcx_cpfpagador as cpfPagador ");
        buf.append("       ,lcx.lcx_codigo as codigoLancamento ");
        buf.append("       ,lcx.est_codigo as codigoEstacao ");
        buf.append("       ,nfi.nfi_codigo as codigoNotaFiscal ");
        buf.append("       ,nfi.nfi_numero as numeroNotaFiscal ");
        buf.append("       ,nfi.nfi_numerorps as rpsNotaFiscal ");
        buf.append("       ,nfi.ser_codigo as serieNotaFiscal ");
        buf.append("       ,nfi.nfi_situacao as situacaoNotaFiscal");
        buf.append("   from requisicao             req ");
        buf.append("   join requisicaolanctocaixa  rlc on req.fil_codigo = rlc.fil_codigo and req.req_codigo = rlc.req_codigo ");
        buf.append("   join lanctocaixa            lcx on rlc.fil_codigo = lcx.fil_codigo and rlc.lcx_codigo = lcx.lcx_codigo and rlc.est_codigo = lcx.est_codigo ");
        buf.append("   join contacorrente          cco on lcx.fil_codigo = cco.fil_codigo and lcx.cco_reduzido = cco.cco_reduzido ");
        buf.append("   join baixalanctocaixa  blc on lcx.fil_codigo = blc.fil_codigo and lcx.lcx_codigo = blc.lcx_codigo and lcx.est_codigo = blc.est_codigo ");
        // These are inner joins with cancellation filters in the join conditions. A cash entry
        // with no live settlement, no uncancelled receivable or no accepted fiscal note yields no
        // row at all.
        buf.append("   join baixa             bxa on blc.fil_codigo = bxa.fil_codigo and blc.bxa_codigo = bxa.bxa_codigo and bxa.bxa_datacancelado IS NULL ");
        buf.append("   join baixareceberpagar brp on bxa.fil_codigo = brp.fil_codigo and bxa.bxa_codigo = brp.bxa_codigo ");
        buf.append("   join receberpagar      rpg on brp.fil_codigo = rpg.fil_codigo and brp.rpg_codigo = rpg.rpg_codigo and (rpg.usr_codcancelado IS NULL and rpg.rpg_datacancelado IS NULL) ");
        buf.append("   join notafiscal        nfi on rpg.fil_codigo = nfi.fil_codigo and rpg.nfi_codigo = nfi.nfi_codigo and ((nfi.nfi_numerorps IS NULL and nfi.nfi_situacao IN ('").append("A").append("', '").append("I").append("')) ");
        buf.append("            or (nfi.nfi_numerorps IS NOT NULL and nfi.nfi_situacao IN ('").append("E").append("', '").append("X").append("', '").append("A").append("', '").append("N").append("', '").append("O").append("', '").append("R").append("' ))) ");
        buf.append("  where req.fil_codigo = ").append(codigoNumerico(codigoFilial));
        buf.append("    and req.req_codigo = ").append(codigoNumerico(requisicao));
        // Deleted requests and cancelled cash entries are dropped. Distinct collapses the repeats
        // produced when one entry links to several settlements or receivables.
        buf.append("    and NOT req.req_excluida ");
        buf.append("    and (lcx.usr_codcancelado IS NULL and lcx.lcx_datacancelado IS NULL) ");
        buf.append("  order by req.req_codigo ");
        return buf.toString();
    }

    /**
     * Atualiza o total pago da requisição
     */
    public void atualizaPagamentoRequisicao(String codigoFilial, int codigoRequisicao, Pagamento pagamento, double valorRecebido, java.sql.Statement st) throws SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append(" update requisicao ");
        // The value passed replaces req_totpago rather than adding to it, so the caller supplies
        // the full amount received.
        buf.append("    set req_totpago = ").append(Funcoes.limpaDecimal(String.valueOf(valorRecebido)));
        // Only repasse payments clear req_tipoultpagamento; other types leave that column as it
        // is.
        if (pagamento instanceof PagamentoRepasse) {
            buf.append("       ,req_tipoultpagamento = null ");
        }
        buf.append("  where fil_codigo = ").append(codigoNumerico(codigoFilial));
        buf.append("    and req_codigo = ").append(codigoRequisicao);
        // Runs on the caller's Statement and does not close it. No row count is checked, so a
        // missing request is not reported here.
        Conexao.execute(codigoFilial, st, buf);
    }

    /**
     * verifica se o paciente é pessoa física ou jurídica
     */
    public String pacientePessoaJuridica(String codigoFilial, String codigoPac) throws SQLException {
        // Returns the type letter, not a boolean. A null column comes back as F through coalesce,
        // and an unknown patient gives an empty string.
        String retorno = "";
        java.sql.Statement st = Conexao.getStatement();
        ResultSet rs = null;
        try {
            StringBuilder buf = new StringBuilder();
            buf.append(" select coalesce(p.pac_tipopessoa, 'F') as pac_tipopessoa from paciente p ");
            buf.append("  where p.fil_codigo = ").append(codigoNumerico(codigoFilial));
            buf.append("  and p.pac_codigo = ").append(codigoNumerico(codigoPac));
            rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                retorno = rs.getString("pac_tipopessoa");
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            Conexao.fecharStatement(st);
        }
        return retorno;
    }

    /**
     * Converte um código informado como texto para o valor numérico usado na consulta
     */
    private static long codigoNumerico(String valor) {
        // Null is rejected with its own message. Otherwise Long.parseLong throws
        // NumberFormatException for empty or non-numeric text after trimming.
        if (valor == null) {
            throw new NumberFormatException("Código não informado.");
        }
        return Long.parseLong(valor.trim());
    }

}
