package evtevex.laboratorio.recepcao.caixa;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.Pagamento;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoBoleto;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoCartao;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoCaucao;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoCheque;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoChequePreDatado;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoDeposito;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoFuncionario;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoPix;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoPromissoria;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoRepasse;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoTransferenciaBancaria;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.service.financeiro.LancamentoService;
import evtevex.util.ConvenioUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import javax.swing.DefaultListModel;

public class Caixa extends FrmPadrao {

    private CaixaService service;

    /**
     * Defaults to the standard filial until setCodigoRequisicao sets a real one.
     */
    private String codigoFilial = Variaveis.filialPadrao;
    /**
     * -1 means no requisition is loaded; setCodigoRequisicao only stores codes greater than zero.
     */
    private int codigoRequisicao = -1;

    private DadosConvenios convenio;

    /**
     * Rebuilt on every load with the rows that were read, as an XML record of them.
     */
    private XMLStringBuilder xmlLog = new XMLStringBuilder();

//<editor-fold defaultstate="collapsed" desc="Campos">
    public DefaultListModel modeloListaAnteriores = new DefaultListModel<>();

    boolean isEdicao = false;
//</editor-fold>

    public void setCodigoRequisicao(String filial, int codigo, boolean isEdicao) {
        // Loads the payments already recorded for requisition codigo of filial into
        // modeloListaAnteriores, and rebuilds xmlLog from the rows read. A codigo of zero or less
        // returns at once, so the form keeps the filial, requisition and edit flag it had before.
        if (codigo <= 0) {
            return;
        }
        codigoFilial = filial;
        codigoRequisicao = codigo;
        this.isEdicao = isEdicao;
        Statement st = Conexao.getStatement();
        Statement stTransf = Conexao.getStatement();
        PreparedStatement psLancamentos = null;
        PreparedStatement psRepasse = null;
        try {
            //Carrega os lançamentos do caixa
            StringBuilder buf = new StringBuilder();
            buf.append(" select a.fil_codigo ");
            buf.append("       ,a.lcx_codigo ");
            buf.append("       ,b.est_codigo ");
            buf.append("       ,r.con_codrepasse ");
            buf.append("       ,r.req_guiarepasse ");
            buf.append("       ,r.req_guiaprincipalrepasse ");
            buf.append("       ,r.req_validadeguiarepasse ");
            buf.append("       ,r.req_validadecarteirarepasse ");
            buf.append("       ,r.req_matricularepasse ");
            buf.append("       ,r.req_nomeplanorepasse ");
            buf.append("       ,r.req_deveguiarepasse ");
            buf.append("       ,r.req_acrescimo ");
            buf.append("       ,r.req_desconto ");
            buf.append("       ,e.fat_datahora as dataFaturamento ");
            buf.append("       ,e.usr_codigo as usuarioFaturamento ");
            buf.append("       ,(select count(1) from lanctocaixa lcx ");
            buf.append("          where lcx.fil_codigo = b.fil_codigo ");
            buf.append("            and lcx.lcx_kodigo = b.lcx_codigo ");
            buf.append("            and lcx.est_kodigo = b.est_codigo ");
            buf.append("            and lcx.lcx_situacao <> '" + "C" + "') > 0 as lancamentoTransferido ");
            buf.append("   from requisicaolanctocaixa a ");
            buf.append("   join lanctocaixa        b on a.fil_codigo = b.fil_codigo and a.lcx_codigo = b.lcx_codigo and a.est_codigo = b.est_codigo ");
            buf.append("   join requisicao         r on a.fil_codigo = r.fil_Codigo and a.req_codigo = r.req_codigo ");
            buf.append("   left join contacorrente c on b.fil_codigo = c.fil_codigo and b.cco_reduzido = c.cco_reduzido ");
            buf.append("   left join faturarequisicao d on r.fil_codigo = d.fil_codigo and r.req_codigo = d.req_codigo and r.con_codrepasse = d.con_codigo ");
            // The fatura is joined only when it has neither a cancelling user nor a cancellation
            // date; for anything else the fatura columns are null.
            buf.append("   left join fatura           e on d.fil_codigo = e.fil_codigo and d.fat_codigo = e.fat_codigo and NOT (e.usr_codcancelamento IS NOT NULL OR e.fat_datacancelamento IS NOT NULL)");
            buf.append("   where a.fil_codigo = ? ");
            buf.append("    and a.req_codigo = ? ");
            buf.append("    and b.lcx_tipo = '" + "C" + "' ");
            buf.append("    and b.lcx_tipoorigem <> '" + "P" + "' ");
            // Cancelled entries are kept only when some non-cancelled entry points back to them
            // through lcx_kodigo/est_kodigo. The same test, repeated in the select list, fills
            // lancamentoTransferido.
            buf.append("    and (b.lcx_situacao <> '" + "C" + "' ");
            buf.append("         or (select count(1) ");
            buf.append("               from lanctocaixa lcx ");
            buf.append("              where lcx.fil_codigo = b.fil_codigo ");
            buf.append("            and lcx.lcx_kodigo = b.lcx_codigo ");
            buf.append("            and lcx.est_kodigo = b.est_codigo ");
            buf.append("            and lcx.lcx_situacao <> '" + "C" + "') > 0) ");
            buf.append("  order by b.lcx_datahora ");

            psLancamentos = st.getConnection().prepareStatement(buf.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // The filial arrives as a String but is bound as NUMERIC, so it must hold digits only.
            psLancamentos.setObject(1, filial, Types.NUMERIC);
            psLancamentos.setInt(2, codigo);
            ResultSet rs = psLancamentos.executeQuery();

            // The list and the XML log are emptied before reading, so loading again replaces the
            // previous entries instead of appending to them.
            modeloListaAnteriores.clear();

            xmlLog.limpar();

            LancamentoService lanctoService = new LancamentoService();

            // This next() already moves onto the first row, which is why the else branch reads
            // with do-while: a plain while loop would skip the first payment. With no rows, the
            // requisition is read for a repasse instead.
            if (!rs.next()) {
                buf.setLength(0);
                buf.append(" select req.req_guiarepasse ");
                buf.append("       ,req.req_guiaprincipalrepasse ");
                buf.append("       ,req.req_validadeguiarepasse ");
                buf.append("       ,req.req_validadecarteirarepasse ");
                buf.append("       ,req.req_matricularepasse ");
                buf.append("       ,req.req_nomeplanorepasse ");
                buf.append("       ,req.req_deveguiarepasse ");
                buf.append("       ,fat.usr_codigo ");
                buf.append("       ,fat.fat_dtemis ");
                buf.append("       ,req.con_codrepasse ");
                buf.append("       ,req.fil_codigo ");
                buf.append("       ,req.req_totpago ");
                buf.append("       ,req.req_datarecebeuguiarepasse ");
                buf.append("       ,req.usr_codguiarepasse ");
                buf.append("   from requisicao req ");
                buf.append("   left join faturarequisicao fre on req.fil_codigo = fre.fil_kodigo and req.req_codigo = fre.req_codigo and req.con_codrepasse = fre.con_codigo ");
                // Only faturas with neither a cancelling user nor a cancellation date are joined.
                // For the others, fat_dtemis and usr_codigo come back null.
                buf.append("   left join fatura           fat on fre.fil_codigo = fat.fil_codigo and fre.fat_codigo = fat.fat_codigo and fat.usr_codcancelamento IS NULL AND fat.fat_datacancelamento IS NULL ");
                buf.append("  where req.fil_codigo = ? ");
                buf.append("    and req.req_codigo = ? ");
                // Requisitions with nothing paid return no rows, so the repasse path then adds no
                // payment.
                buf.append("    and req.req_totpago > 0 ");
                // This result set must stay TYPE_SCROLL_INSENSITIVE, because it is read twice and
                // rewound with beforeFirst below; a forward-only cursor would fail there.
                psRepasse = st.getConnection().prepareStatement(buf.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                psRepasse.setObject(1, filial, Types.NUMERIC);
                psRepasse.setInt(2, codigoRequisicao);
                rs = psRepasse.executeQuery();

                // First pass: if any linked fatura has an emission date, the requisition counts as
                // billed. The second pass then drops rows without one.
                boolean isFaturado = false;
                while (rs.next()) {
                    if (rs.getObject("fat_dtemis") != null) {
                        isFaturado = true;
                        break;
                    }
                }

                // XML layout: lancamentosRepasse > lancamentoRepasse > campo(nome, valor). A null
                // column is written as an empty valor.
                xmlLog.abrir("lancamentosRepasse");
                rs.beforeFirst();
                while (rs.next()) {
                    //Ignora caso já esteja faturado, e o repasse ainda não esteja faturado
                    if (isFaturado && rs.getObject("fat_dtemis") == null) {
                        continue;
                    }

                    xmlLog.abrir("lancamentoRepasse");
                    for (int i = 1; i < rs.getMetaData().getColumnCount(); i++) {
                        String coluna = rs.getMetaData().getColumnName(i);
                        Object valor = rs.getObject(coluna);
                        rs.getMetaData().getColumnType(i);

                        xmlLog.abrir("campo");
                        xmlLog.escrever("nome", coluna);
                        if (valor != null) {
                            xmlLog.escrever("valor", valor.toString());
                        } else {
                            xmlLog.escrever("valor", "");
                        }

                        try {
                            xmlLog.fechar("campo");
                        } catch (XMLStringBuilderException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        xmlLog.fechar("lancamentoRepasse");
                    } catch (XMLStringBuilderException e) {
                        e.printStackTrace();
                    }

                    DadosConvenios convenio = ConvenioUtil.getDadosConvenios(filial, rs.getInt("con_codrepasse"));
                    Pagamento aux = new PagamentoRepasse(rs.getString("usr_codguiarepasse"),
                            rs.getTimestamp("req_datarecebeuguiarepasse"), rs.getDouble("req_totpago"),
                            TipoPagamento.REPASSE.tipo, true, rs.getObject("fat_dtemis") != null, false);
                    ((PagamentoRepasse) aux).convenio = convenio;
                    ((PagamentoRepasse) aux).isIBCM = service.isProtocoloIBCM(convenio);

                    ((PagamentoRepasse) aux).codigoGuia = rs.getString("req_guiarepasse");
                    ((PagamentoRepasse) aux).codigoGuiaPrincipal = rs.getString("req_guiaprincipalrepasse");
                    ((PagamentoRepasse) aux).validadeGuia = rs.getDate("req_validadeguiarepasse");
                    ((PagamentoRepasse) aux).validadeCarteira = rs.getDate("req_validadecarteirarepasse");
                    ((PagamentoRepasse) aux).matricula = rs.getString("req_matricularepasse");
                    ((PagamentoRepasse) aux).plano = rs.getString("req_nomeplanorepasse");

                    ((PagamentoRepasse) aux).deveGuia = rs.getBoolean("req_deveguiarepasse");

                    ((PagamentoRepasse) aux).usuarioFaturamento = rs.getString("usr_codigo");
                    ((PagamentoRepasse) aux).dataFaturamento = rs.getDate("fat_dtemis");

                    modeloListaAnteriores.addElement(aux);

                    recalculaValores();
                    controlaCampos();

                    // Only the first row that passes the filter becomes a payment, so the repasse
                    // path adds at most one entry to the list.
                    break;
                }

                try {
                    xmlLog.fechar("lancamentosRepasse");
                } catch (XMLStringBuilderException e) {
                    e.printStackTrace();
                }
            } else {
                // XML layout for recorded entries: lancamentos > lancamento, with the content
                // written by preencheRegistro.
                xmlLog.abrir("lancamentos");
                do {
                    LancamentoBean lancamento = null;
                    xmlLog.abrir("lancamento");
                    try {
                        lancamento = (LancamentoBean) lanctoService.get(rs.getString("fil_codigo"), rs.getString("lcx_codigo"), rs.getString("est_codigo"));

                        if (lancamento == null) {
                            // In a do-while, continue jumps to the rs.next() test, so the row is
                            // simply skipped.
                            continue;
                        }

                        if (lancamento != null) {
                            if (rs.getBoolean("lancamentoTransferido")) {
                                // Only transferred entries get their destination payment attached.
                                // preencheRegistro then sees the destination too.
                                lancamento.setLancamentoDestinoTransferencia(lanctoService.getPagamentoDestinoNaoCancelado(lancamento));
                            }
                        }

                        preencheRegistro(lancamento, xmlLog);
                    } catch (Exception e) {
                        ErrorLogger.mostraMensagem(this, "Não foi possível carregar os lançamentos de pagamento.\n" + e.getMessage(), e.getStackTrace());
                    }

                    if (lancamento == null) {
                        continue;
                    }

                    Pagamento aux = null;
                    // lancamento cannot be null here because of the check just above. The type is
                    // matched ignoring case. Cash, automatic debit and online payments all become
                    // a plain Pagamento.
                    if (lancamento != null && lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.DINHEIRO.tipo)
                            || lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.TIPO_PGTO_DEBITO_AUTOMATICO.tipo)
                            || lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.TIPO_PGTO_ONLINE.tipo)) {
                        aux = new Pagamento(lancamento, lancamento.getSituacao(), true);
                    } else if (lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.CARTAO_CREDITO.tipo)
                            || lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.CARTAO_DEBITO.tipo)) {
                        aux = new PagamentoCartao(lancamento, true);
                        ((PagamentoCartao) aux).bandeira = lancamento.getCartaoCredito();
                        ((PagamentoCartao) aux).numero = lancamento.getNumeroCartao();
                        ((PagamentoCartao) aux).validade = lancamento.getValidadeCartao();
                    } else if (lancamento != null && lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.CHEQUE.tipo)) {
                        aux = new PagamentoCheque(lancamento, true);
                        ((PagamentoCheque) aux).banco = lancamento.getBanco().toString();
                        ((PagamentoCheque) aux).agencia = lancamento.getAgencia();
                        ((PagamentoCheque) aux).conta = lancamento.getConta();
                        ((PagamentoCheque) aux).numeroCheque = lancamento.getNumeroCheque();
                    } else if (lancamento != null && lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.CAUCAO.tipo)) {
                        aux = new PagamentoCaucao(lancamento, true);
                        ((PagamentoCaucao) aux).banco = lancamento.getBanco().toString();
                        ((PagamentoCaucao) aux).agencia = lancamento.getAgencia();
                        ((PagamentoCaucao) aux).conta = lancamento.getConta();
                        ((PagamentoCaucao) aux).numeroCheque = lancamento.getNumeroCheque();
                    } else if (lancamento != null && lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.PREDATADO.tipo)) {
                        aux = new PagamentoChequePreDatado(lancamento, true);
                        ((PagamentoChequePreDatado) aux).banco = lancamento.getBanco().toString();
                        ((PagamentoChequePreDatado) aux).agencia = lancamento.getAgencia();
                        ((PagamentoChequePreDatado) aux).conta = lancamento.getConta();
                        ((PagamentoChequePreDatado) aux).numeroCheque = lancamento.getNumeroCheque();
                        ((PagamentoChequePreDatado) aux).data = lancamento.getDataVencimento();
                    } else if (lancamento != null && lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.PROMISSORIA.tipo)) {
                        aux = new PagamentoPromissoria(lancamento, true);
                        ((PagamentoPromissoria) aux).numero = lancamento.getNumeroDocumento();
                    } else if (lancamento != null && lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.BOLETO.tipo)) {
                        aux = new PagamentoBoleto(lancamento, true);
                        ((PagamentoBoleto) aux).data = lancamento.getDataVencimento();
                        ((PagamentoBoleto) aux).documento = lancamento.getNumeroDocumento();
                    } else if (lancamento != null && lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.DEPOSITO.tipo)) {
                        aux = new PagamentoDeposito(lancamento, true);
                        ((PagamentoDeposito) aux).banco = lancamento.getBanco().toString();
                        ((PagamentoDeposito) aux).agencia = lancamento.getAgencia();
                        ((PagamentoDeposito) aux).conta = lancamento.getConta();
                        ((PagamentoDeposito) aux).data = lancamento.getDataVencimento();
                    } else if (lancamento != null && lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.TIPO_PGTO_DESCONTO_FOLHA.tipo)) {
                        aux = new PagamentoFuncionario(lancamento, true);
                        ((PagamentoFuncionario) aux).setNome(lancamento.getNomeDescFolha());
                        ((PagamentoFuncionario) aux).setSetor(lancamento.getSetorDescFolha());
                        ((PagamentoFuncionario) aux).setAutorizadoPor(lancamento.getAutorizadoDescFolha());
                    } else if (lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.TRANSFERENCIA_BANCARIA.tipo)) {
                        aux = new PagamentoTransferenciaBancaria(lancamento, true);
                        ((PagamentoTransferenciaBancaria) aux).banco = lancamento.getBanco().toString();
                        ((PagamentoTransferenciaBancaria) aux).agencia = lancamento.getAgencia();
                        ((PagamentoTransferenciaBancaria) aux).conta = lancamento.getConta();
                        ((PagamentoTransferenciaBancaria) aux).data = lancamento.getDataVencimento();
                        ((PagamentoTransferenciaBancaria) aux).transferencia = lancamento.getTipoTransferencia();
                    } else if (lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.PIX.tipo)) {
                        aux = new PagamentoPix(lancamento, true);
                        // banco is copied only when present; otherwise the field keeps its
                        // default.
                        if (null != lancamento.getBanco()) {
                            ((PagamentoPix) aux).banco = lancamento.getBanco().toString();
                        }
                        ((PagamentoPix) aux).agencia = lancamento.getAgencia();
                        ((PagamentoPix) aux).conta = lancamento.getConta();
                        ((PagamentoPix) aux).data = lancamento.getDataVencimento();
                        ((PagamentoPix) aux).pix = lancamento.getPix();
                    }

                    modeloListaAnteriores.addElement(aux);

                    recalculaValores();
                    controlaCampos();

                    try {
                        xmlLog.fechar("lancamento");
                    } catch (XMLStringBuilderException e) {
                        e.printStackTrace();
                    }
                } while (rs.next());

                try {
                    xmlLog.fechar("lancamentos");
                } catch (XMLStringBuilderException e) {
                    e.printStackTrace();
                }
            }

            // The totals are computed again after the loop, so they also reflect an empty list, or
            // a repasse path where no row passed the filter.
            recalculaValores();

            rs.close();

            controlaCampos();
        } catch (SQLException ex) {
            // SQL errors are shown without a parent window. Whatever was loaded before the failure
            // stays in the list.
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
        } finally {
            // Both prepared statements are closed even when the query failed. The one never
            // created is null and is ignored.
            fecharPreparado(psRepasse);
            fecharPreparado(psLancamentos);
            Conexao.fecharStatement(st, stTransf);
        }

        Conexao.fecharStatement(st);
    }

    /**
     * Closes ps when it is not null. A failure while closing is printed, not thrown, so closing
     * one statement never stops the others from being closed.
     */
    private static void fecharPreparado(PreparedStatement ps) {
        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
