/*
 * Represents a payment by bank transfer and, on top of the generic payment checks, verifies that
 * the transfer details typed on the cashier screen are present. It can be built from an existing
 * LancamentoBean or from loose values. Both constructors pass the same fixed "A" code to the
 * superclass.
 */
package evtevex.laboratorio.recepcao.caixa.modeloscaixa;

import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;

import java.util.Date;

import javax.swing.JOptionPane;

public class PagamentoTransferenciaBancaria extends Pagamento {
    
    public String transferencia = null;
    public Date   data          = null;
    public String banco         = null;
    public String conta         = null;
    public String agencia       = null;
    
    public PagamentoTransferenciaBancaria(LancamentoBean lancamento, boolean salvo) {
        super(lancamento, "A", salvo);
    }
    
    public PagamentoTransferenciaBancaria(final int codigoFilial, final int codigoLancamento, final int codigoEstacao, final ContaCorrente contaCaixa, final String usuario, final Date dataHora, final String tipoLancamento, final String tipoPagamento, final double valor, final boolean salvo, final String codigoNotaFiscal, final String numeroNotaFiscal, final String serieNotaFiscal) {
        super(Integer.valueOf(codigoFilial), Integer.valueOf(codigoLancamento), Integer.valueOf(codigoEstacao), contaCaixa, usuario, dataHora, tipoLancamento, tipoPagamento, "A", valor, salvo, codigoNotaFiscal, numeroNotaFiscal, serieNotaFiscal);
    }
    
    @Override
    public boolean isOk(final Caixa caixa) {
        // Generic payment checks come first. If they fail, the method returns at once and none of
        // the transfer-specific warnings are shown.
        if ( !super.isOk(caixa) ) return false;
        
        // Fields are checked in the order date, bank, agency, account, transfer identifier. The
        // first missing one triggers a warning, moves focus and ends the check. For example, a
        // form missing both bank and account reports only the bank.
        if ( Funcoes.objectIsNull(data) ) {
            Funcoes.mensagem(caixa, "A data da transfer\u00eancia deve ser preenchida.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(caixa.textDataTransferenciaBancaria);
            return false;
        } else if ( Funcoes.textoVazio(banco) ) {
            Funcoes.mensagem(caixa, "O banco deve ser preenchido.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(caixa.textBanco);
            return false;
        } else if ( Funcoes.textoVazio(agencia) ) {
            Funcoes.mensagem(caixa, "A ag\u00EAncia deve ser preenchida.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(caixa.textAgencia);
            return false;
        } else if ( Funcoes.textoVazio(conta) ) {
            Funcoes.mensagem(caixa, "A conta corrente deve ser preenchida.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(caixa.textContaCorrente);
            return false;
        } else if ( Funcoes.textoVazio(transferencia) ) {
            Funcoes.mensagem(caixa, "O campo transfer\u00EAncia deve ser preenchido.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(caixa.textContaCorrente);
            return false;
        }
        return true;
    }
    
    
}
