/*
 * OK/Cancel dialog for assigning chart-of-accounts and cost-center entries to one
 * receivable/payable installment. A label above the tabs shows the installment's amounts, taxes
 * and dates; one tab holds a PanelPlanoContaCentroCusto and the other an HTML summary. The panel
 * gets its installment by calling buscaBeanPreenchido on this dialog, which returns whatever
 * setReceberPagar last stored. atualizarPlanosCustos passes that same stored installment to the
 * panel, and the getters read the panel's chosen accounts and centers back.
 */
package evtevex.laboratorio.financeiro;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.service.financeiro.ReceberPagarService;
import evtevex.util.Funcoes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

@SuppressWarnings("serial")
class ParcelaPlanoCusto extends AbstractDialogoOKCancelar implements BuscaBeanPreenchido{

    /**
     * Built before montaTela runs, because montaTela places it in the first tab; this dialog is
     * passed as its bean source.
     */
    private PanelPlanoContaCentroCusto plc=null;
    private JEditorPane editor=new JEditorPane();
    /**
     * Null until setReceberPagar; shared with the panel through buscaBeanPreenchido and
     * atualizarPlanosCustos.
     */
    private ReceberPagarBean bean=null;
    private JLabel labelDadosParcela=new JLabel();

    public ParcelaPlanoCusto(Dialog owner,String filial){
        super(owner,"Plano de contas/Centros de custo");
        plc=new PanelPlanoContaCentroCusto(this, PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, -1L,-1L,filial);
        montaTela(owner);
    }

    public ParcelaPlanoCusto(Frame owner,String filial){
        super(owner,"Plano de contas/Centros de custo");
        plc=new PanelPlanoContaCentroCusto(this, PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, -1L,-1L,filial);
        montaTela(owner);
    }

    /**
     * Returns null for any owner that is neither a Frame nor a Dialog, including a null owner, so
     * the caller must check the result.
     */
    public static ParcelaPlanoCusto novaInstancia(Object pai,String filial){
        if(pai instanceof Frame)
            return new ParcelaPlanoCusto((Frame)pai,filial);
        else if(pai instanceof Dialog)
            return new ParcelaPlanoCusto((Dialog)pai,filial);
        return null;
    }

    /**
     * owner is cast to Component for centering; both constructors pass a Frame or Dialog, which
     * are Components.
     */
    private void montaTela(Object owner){
        setSize(new Dimension(750,400));
        setLocationRelativeTo((Component)owner);
        getPanelCentral().setLayout(new BorderLayout());

        JTabbedPane tab=new JTabbedPane();
        tab.addTab("Plano/Centro", plc);
        tab.addTab("Resumo Fatura", new JScrollPane(editor));

        // The fixed 60 px height gives the three-row HTML table room in the NORTH area.
        labelDadosParcela.setPreferredSize(new Dimension(100,60));
        
        getPanelCentral().add(labelDadosParcela,BorderLayout.NORTH);
        getPanelCentral().add(tab,BorderLayout.CENTER);
    }

    /**
     * The bean is stored even when null, but the label is rebuilt only for a non-null bean, so
     * null keeps the previous text.
     */
    public void setReceberPagar(ReceberPagarBean bean){
        this.bean=bean;

        if(bean!=null){
            StringBuilder buf=new StringBuilder();
            // A JLabel whose text starts with "<html>" renders it as HTML; the empty cells act as
            // spacers between label/value pairs.
            buf.append("<html><table cellspacing=0>");
                buf.append("<tr>");
                    buf.append("<td>Parcela:</td><td>").append(bean.getParcela()).append("</td><td> </td>");
                    // Gross value is unboxed without a null check, unlike the taxes, so getValor
                    // must be non-null here.
                    buf.append("<td>Vl. Bruto:</td><td>").append(Funcoes.formataDecimal(bean.getValor().doubleValue())).append("</td><td> </td>");
                    // A missing tax value is shown as a formatted 0.0 instead of being left blank.
                    buf.append("<td>ISSQN:</td><td>").append(Funcoes.formataDecimal(bean.getIssValor()==null?0.0:bean.getIssValor().doubleValue())).append("</td><td> </td>");
                    buf.append("<td>CSLL:</td><td>").append(Funcoes.formataDecimal(bean.getCsllValor()==null?0.0:bean.getCsllValor().doubleValue())).append("</td><td> </td>");
                    buf.append("<td>IRRF:</td><td>").append(Funcoes.formataDecimal(bean.getIrrfValor()==null?0.0:bean.getIrrfValor().doubleValue())).append("</td><td> </td>");
                    buf.append("<td>ISS ret.:</td><td>").append(Funcoes.formataDecimal(bean.getIssRetidoValor()==null?0.0:bean.getIssRetidoValor().doubleValue())).append("</td>");
                buf.append("</tr>");
                buf.append("<tr>");
                    buf.append("<td>Emissão:</td><td>").append(Funcoes.formataData(bean.getDataHora())).append("</td><td> </td>");
                    // Net value is also unboxed directly, so getValorTotal must be non-null.
                    buf.append("<td>Vl. Líquido:</td><td>").append(Funcoes.formataDecimal(bean.getValorTotal().doubleValue())).append("</td><td> </td>");
                    buf.append("<td>COFINS:</td><td>").append(Funcoes.formataDecimal(bean.getCofinsValor()==null?0.0:bean.getCofinsValor().doubleValue())).append("</td><td> </td>");
                    buf.append("<td>INSS:</td><td>").append(Funcoes.formataDecimal(bean.getInssValor()==null?0.0:bean.getInssValor().doubleValue())).append("</td><td> </td>");
                    buf.append("<td>PIS:</td><td>").append(Funcoes.formataDecimal(bean.getPisValor()==null?0.0:bean.getPisValor().doubleValue())).append("</td><td> </td>");
                buf.append("</tr>");
                buf.append("<tr>");
                    // Third row carries only the due date.
                    buf.append("<td>Vencimento:</td><td>").append(Funcoes.formataData(bean.getDataVencimento())).append("</td>");
                buf.append("</tr>");

            buf.append("</table></html>");

            labelDadosParcela.setText(buf.toString());
        }
    }

    @Override
    public AbstractThreadBean buscaBeanPreenchido(PanelPlanoContaCentroCusto source) {
        // Returns null if called before setReceberPagar.
        return bean;
    }

    public ArrayList<AbstractThreadBean> getPlanoConta(){
        return plc.getPlanoContas();
    }

    public ArrayList<AbstractThreadBean> getCentroCusto(){
        return plc.getCentrosCusto();
    }

    /**
     * A null set is ignored, leaving the panel's current plans untouched.
     */
    public void setPlanoContas(Set plano){
        if(plano!=null)
            plc.setPlanoContas(plano);
    }

    /**
     * A null set is ignored, leaving the panel's current cost centers untouched.
     */
    public void setCentroCusto(Set centro){
        if(centro!=null)
            plc.setCentrosCusto(centro);
    }

    public void setService(ReceberPagarService s){
        plc.setService(s);
    }

    /**
     * A null argument leaves the previous summary; content type is set before the text so it is
     * parsed as HTML, and the caret goes to 0 so the view starts at the top.
     */
    public void setResumo(String html){
        if(html!=null){
            editor.setContentType("text/html");
            editor.setText(html);
            editor.setEditable(false);
            editor.setCaretPosition(0);
        }
    }

    public void atualizarPlanosCustos(){
        // Passes the stored installment, which may be null if setReceberPagar was never called.
        plc.atualizar(bean);
    }
}
