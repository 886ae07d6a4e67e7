/*
 * Renders each Pagamento in a Swing list as a multi-line HTML label, reusing this one JLabel for
 * every cell. Common fields come first. Then come the blocks for the concrete payment class,
 * chosen by instanceof checks, then the amount, and the destination entry's details if the payment
 * was moved. Once exibirInfoAdicionais is switched on, each render may look up the cash entry
 * through LancamentoService to show the payer name, storing the result on the payment. Colours
 * mark selection and entries of type D, and the label height comes from the number of line breaks.
 */
package evtevex.laboratorio.recepcao.caixa;

import evtevex.comum.Tipos;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.Pagamento;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoBoleto;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoCartao;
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
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.MatteBorder;

/**
 * ListRenderer para a listagem de pagamentos.
 */
public class ListRenderer extends JLabel implements ListCellRenderer {

    /**
     * Starts false and is only set to true, by exibirInfoAdicionais(). From then on every render
     * adds the payer name and the time of day.
     */
    private boolean exibirInfoAdicionais = false; //indica que devera ser exibidas informacoes adicionais

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        if (value != null) {
            // The cast expects the list model to hold only Pagamento objects; any other type
            // throws ClassCastException.
            Pagamento aux = (Pagamento) value;

            // The font is rebuilt at 11 points plain on each call because the same label is reused
            // for all cells.
            setFont(new Font(getFont().getName(), Font.PLAIN, 11));
            StringBuilder buf = new StringBuilder("");
            buf.append("<html>");
            if (exibirInfoAdicionais && aux != null) {
                pegaNomePagador(aux, buf);
            }
            // Each common field is written only when present, so a missing value drops its line
            // instead of printing null.
            if (aux != null && aux.tipoPagamento != null) buf.append("<b>Tipo:</b> ").append(Tipos.tipoPagamento(aux.tipoPagamento)).append("<br>");
            if (aux != null && aux.dataHora != null) {
                // Extra-info mode shows date and time; otherwise only the date.
                if(exibirInfoAdicionais) {
                    buf.append("<b>Data/Hora:</b> ").append(Funcoes.formataData("dd/MM/yyyy - HH:mm", aux.dataHora)).append("<br>");
                } else {
                    buf.append("<b>Data:</b> ").append(Funcoes.formataData("dd/MM/yyyy", aux.dataHora)).append("<br>");
                }
            }
            if (aux != null && aux.contaCaixa != null) buf.append("<b>Conta:</b> ").append(aux.contaCaixa.getConta()).append("<br>");
            if (aux != null && aux.usuario != null) buf.append("<b>Usuário:</b> ").append(aux.usuario).append("<br>");
            // The subclass blocks are separate ifs, not else-if. An object that is an instance of
            // more than one of these classes gets every matching block.
            if (aux instanceof PagamentoCartao) {
                buf.append("<b>Bandeira:</b> ").append(((PagamentoCartao) aux).bandeira).append("<br>");
                buf.append("<b>Núm.:</b> ").append(((PagamentoCartao) aux).numero).append("<br>");
                buf.append("<b>Validade:</b> ").append(Funcoes.formataData("MM/yy", ((PagamentoCartao) aux).validade)).append("<br>");
            }
            if (aux instanceof PagamentoTransferenciaBancaria) {
                buf.append("<b>Banco:</b> ").append(((PagamentoTransferenciaBancaria) aux).banco).append("<br>");
                buf.append("<b>Agência:</b> ").append(((PagamentoTransferenciaBancaria) aux).agencia).append("<br>");
                buf.append("<b>Conta:</b> ").append(((PagamentoTransferenciaBancaria) aux).conta).append("<br>");
                buf.append("<b>Transferência:</b> ").append(((PagamentoTransferenciaBancaria) aux).transferencia).append("<br>");
            }
            if (aux instanceof PagamentoCheque) {
                buf.append("<b>Banco:</b> ").append(((PagamentoCheque) aux).banco).append("<br>");
                buf.append("<b>Agência:</b> ").append(((PagamentoCheque) aux).agencia).append("<br>");
                buf.append("<b>Conta:</b> ").append(((PagamentoCheque) aux).conta).append("<br>");
                buf.append("<b>Número:</b> ").append(((PagamentoCheque) aux).numeroCheque).append("<br>");
            }
            if (aux instanceof PagamentoChequePreDatado) {
                buf.append("<b>Vencimento:</b> ").append(Funcoes.formataData("dd/MM/yyyy", ((PagamentoChequePreDatado) aux).data)).append("<br>");
            }
            if (aux instanceof PagamentoPromissoria) {
                buf.append("<b>Número:</b> ").append(((PagamentoPromissoria) aux).numero).append("<br>");
            }
            if (aux instanceof PagamentoBoleto) {
                buf.append("<b>Documento:</b> ").append(((PagamentoBoleto) aux).documento).append("<br>");
                buf.append("<b>Vencimento:</b> ").append(Funcoes.formataData("dd/MM/yyyy", ((PagamentoBoleto) aux).data)).append("<br>");
            }
            if (aux instanceof PagamentoRepasse) {
                // A repasse without a convenio shows dashes in place of the company name.
                buf.append("<b>Convênio:</b> ").append(((PagamentoRepasse) aux).convenio != null ? ((PagamentoRepasse) aux).convenio.getRazaoSocial() : "--------").append("<br>");
                // isIBCM changes only the label to Cat.IPE; the value shown is still plano.
                if (((PagamentoRepasse) aux).isIBCM) {
                    buf.append("<b>Cat.IPE:</b> ").append(((PagamentoRepasse) aux).plano).append("<br>");
                } else {
                    buf.append("<b>Plano:</b> ").append(((PagamentoRepasse) aux).plano).append("<br>");
                }
                buf.append("<b>Validade Guia:</b> ").append(Funcoes.formataData("dd/MM/yyyy", ((PagamentoRepasse) aux).validadeGuia)).append("<br>");
                buf.append("<b>Guia:</b> ").append(((PagamentoRepasse) aux).codigoGuia).append("<br>");
                buf.append("<b>Val. Carteira:</b> ").append(Funcoes.formataData("dd/MM/yyyy", ((PagamentoRepasse) aux).validadeCarteira)).append("<br>");
                buf.append("<b>Guia Principal:</b> ").append(((PagamentoRepasse) aux).codigoGuiaPrincipal).append("<br>");
                buf.append("<b>Matrícula:</b> ").append(((PagamentoRepasse) aux).matricula).append("<br>");
                // deveGuia adds a bare label line with no value after it.
                if (((PagamentoRepasse) aux).deveGuia) {
                    buf.append("<b>Deve guia:</b>").append("<br>");
                }
                // Billed repasse payments show the billing date and user inside a red font span
                // that closes after the user line.
                if(((PagamentoRepasse) aux).isFaturado) {
                    buf.append("<font color = RED><b>Data Fat.:</b> ").append(Funcoes.formataData("dd/MM/yyyy", ((PagamentoRepasse) aux).dataFaturamento)).append("<br>");
                    buf.append("<b>Usuário Fat.:</b> ").append(((PagamentoRepasse) aux).usuarioFaturamento).append("</font><br>");
                }
            }
            if (aux instanceof PagamentoDeposito) {
                buf.append("<b>Banco:</b> ").append(((PagamentoDeposito) aux).banco).append("<br>");
                buf.append("<b>Agência:</b> ").append(((PagamentoDeposito) aux).agencia).append("<br>");
                buf.append("<b>Conta:</b> ").append(((PagamentoDeposito) aux).conta).append("<br>");
                buf.append("<b>Vencimento:</b> ").append(Funcoes.formataData("dd/MM/yyyy", ((PagamentoDeposito) aux).data)).append("<br>");
            }
            if (aux instanceof PagamentoFuncionario) {
                buf.append("<b>Nome Func.:</b>").append(((PagamentoFuncionario) aux).getNome()).append("<br>");
                buf.append("<b>Setor:</b> ").append(((PagamentoFuncionario) aux).getSetor()).append("<br>");
                buf.append("<b>Autorizado por:</b> ").append(((PagamentoFuncionario) aux).getAutorizadoPor()).append("<br>");
            }
            // Any tipoLancamento other than C, in either case, is labelled as a reversal. A null
            // tipoLancamento falls to the paid label.
            if (aux != null && aux.tipoLancamento != null && !aux.tipoLancamento.equalsIgnoreCase("C")) {
                buf.append("<b>Valor Estornado:</b> R$ ").append(Funcoes.formataDecimal(aux.valor.doubleValue())).append("<br>");
            } else {
                buf.append("<b>Valor Pago:</b> R$ ").append(Funcoes.formataDecimal(aux.valor.doubleValue())).append("<br>");
            }
            // The transferred block calls getEstacao, getUsuario and getContaCorrente without null
            // checks. The destination entry therefore needs all three set.
            if (aux.lancamentoDestino != null) {
                buf.append("<font color = RED><b>Pagamento transferido</b><br>");
                // &#8195; is an em space that indents the details of the destination entry.
                buf.append("&#8195;<b>Código:</b> ").append(aux.lancamentoDestino.getCodigo()).append("<br>");
                buf.append("&#8195;<b>Estação:</b> ").append(aux.lancamentoDestino.getEstacao().getCodigo()).append("<br>");
                buf.append("&#8195;<b>Data:</b> ").append(Funcoes.formataData(aux.lancamentoDestino.getDataHora())).append("<br>");
                buf.append("&#8195;<b>Usuário:</b> ").append(aux.lancamentoDestino.getUsuario().getCodigo()).append("<br>");
                buf.append("&#8195;<b>Conta:</b> ").append(aux.lancamentoDestino.getContaCorrente().getConta());
            }
            if (aux instanceof PagamentoPix) {
                // An empty Pix bank is shown as blank.
                buf.append("<b>Banco:</b> ").append(!Funcoes.textoVazio(((PagamentoPix) aux).banco)?((PagamentoPix) aux).banco : "").append("<br>");
                buf.append("<b>Agência:</b> ").append(((PagamentoPix) aux).agencia).append("<br>");
                buf.append("<b>Conta:</b> ").append(((PagamentoPix) aux).conta).append("<br>");
            }
            buf.append("</html>");

            setText(buf.toString());

            if (aux.salvo) {
                setBackground(list.getSelectionBackground());
            } else {
                setBackground(list.getBackground());
            }
            Color corBorda = Color.BLACK;
            setBorder(new MatteBorder(0, 0, 1, 0, corBorda));
            // Entries whose tipoLancamento is D are drawn in red whether selected or not. Other
            // entries use the list's normal or selection foreground.
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(aux != null && aux.tipoLancamento != null && aux.tipoLancamento.equalsIgnoreCase("D") ? Color.RED : list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(aux != null && aux.tipoLancamento != null && aux.tipoLancamento.equalsIgnoreCase("D") ? Color.RED : list.getForeground());
            }
        }
        // Height is one line per <br> plus one, at 10 pixels each. For example, 9 breaks give 10
        // lines and a size of 20 by 100. When value is null, the text left over from the previous
        // cell is counted.
        int qtdeLinhas = StringUtil.contaOcorrencias(getText(), "<br>");
        qtdeLinhas++;
        setSize(20, qtdeLinhas * 10);
        // A JLabel is transparent by default, so the backgrounds set above are painted only
        // because of this.
        setOpaque(true);
        return this;
    }

    /**
     * Ativa a exibição das informações adicionais
     */
    public void exibirInfoAdicionais() {
        this.exibirInfoAdicionais = true;
    }

    /**
     * Adiciona o nome do pagador do lançamento ao texto, buscando o lançamento se necessário
     */
    private void pegaNomePagador(Pagamento aux, StringBuilder buf) {
        try {
            // A payer name already on the stored lancamento is used with no lookup.
            if (aux.lancamento != null && !Funcoes.textoVazio(aux.lancamento.getNomePagador())) { //O lancamento ja possui o nomepagador
                buf.append("<b>Nome do Pagador:</b> ").append(aux.lancamento.getNomePagador()).append("<br>");
            } else {//O lancamento ainda nao possui o nomePagador
                // Otherwise the entry is fetched by branch, code and station, all passed as text.
                // A bean found is stored on the payment so later renders can reuse its name.
                LancamentoBean lanctoBean = (LancamentoBean) new LancamentoService().get(String.valueOf(aux.codigoFilial), String.valueOf(aux.codigoLancamento), String.valueOf(aux.codigoEstacao));
                if (lanctoBean != null) {
                    aux.lancamento = lanctoBean;
                    if (!Funcoes.textoVazio(lanctoBean.getNomePagador())) {
                        buf.append("<b>Nome do Pagador:</b> ").append(lanctoBean.getNomePagador()).append("<br>");
                    }
                }
            }
        } catch (Exception e) {
            // A failed lookup is reported through ErrorLogger, and the cell is still drawn without
            // the payer line.
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Falha ao buscar dados do pagador", e.getStackTrace());
        }
    }
    
}
