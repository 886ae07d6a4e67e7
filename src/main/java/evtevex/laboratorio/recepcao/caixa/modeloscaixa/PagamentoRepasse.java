/*
 * Holds the data of a payment made through a repasse agreement and validates it against the rules
 * of the chosen agreement before the cashier screen accepts it. The data covers the agreement,
 * guide codes and validities, plan, enrollment and billing state. Each check reads Caixa's
 * widgets. A failed check shows a warning over the screen and moves focus to the field to correct,
 * so validation also guides the user.
 */
package evtevex.laboratorio.recepcao.caixa.modeloscaixa;

import evtevex.comum.dados.DadosConvenios;
import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;

import java.util.Date;

import javax.swing.JOptionPane;

public class PagamentoRepasse extends Pagamento {
    
    public DadosConvenios convenio        = null;
    public String         codigoGuia      = null;
    public String         codigoGuiaPrincipal = null;
    public Date           validadeGuia    = null;
    public Date           validadeCarteira= null;
    /**
     * When true, the guide is still owed, and isOk accepts the payment without checking any other
     * field, not even the agreement.
     */
    public boolean        deveGuia        = false;
    public boolean        isFaturado      = false;
    public String         plano           = null;
    public String         matricula       = null;
    public String         usuarioFaturamento  = null;
    public Date           dataFaturamento  = null;
    public boolean        isIBCM          = false;
    
    public PagamentoRepasse(final String usuario, final Date dataHora, final double valor, final String tipoPagamento, final boolean salvo, final boolean faturado, final boolean isIBCM) {
        // Only user, date-time, value, payment type and saved flag reach the superclass. Branch,
        // entry, station, account and invoice data stay null for this kind of payment.
        super(null, null, null, null, usuario, dataHora, null, tipoPagamento, null, valor, salvo, null, null, null);
        this.isFaturado = faturado;
        this.isIBCM = isIBCM;
    }
    
    @Override
    public boolean isOk(final Caixa caixa) {
        if ( deveGuia ) { return true; }
        if ( convenio == null ) {
            Funcoes.mensagem(caixa, "O conv\u00eanio deve ser selecionado.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(caixa.comboRepasse);
            return false;
        }
        if ( convenio.isObrigaNomePlano() && Funcoes.textoVazio(plano) ) {
            Funcoes.mensagem(caixa, "Plano ser preenchido.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(caixa.textPlano);
            return false;
        }
        if ( convenio.getValidadeGuia() && validadeGuia == null ) {
            Funcoes.mensagem(caixa, "A validade da guia deve ser preenchida.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(caixa.textValidadeGuia);
            return false;
        }
        if ( convenio.getExigeCodigoGuia() && Funcoes.textoVazio(codigoGuia) ) {
            Funcoes.mensagem(caixa, "O c\u00F3digo da guia deve ser preenchido.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(caixa.textGuia);
            return false;
        }
        if ( convenio.isObrigaValidadeCarteira() && validadeCarteira == null ) {
            Funcoes.mensagem(caixa, "A validade da carteira deve ser preenchida.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(caixa.textValidadeCartao);
            return false;
        }
        if ( convenio.getExigeMatricula() && Funcoes.textoVazio(matricula) ) {
            Funcoes.mensagem(caixa, "A matr\u00EDcula deve ser preenchida.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(caixa.textMatricula);
            return false;
        }
        return true;
    }
    
}
