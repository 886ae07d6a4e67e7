/*
 * Shows a modal dialog for changing a title's chart of accounts and cost centres, placing the
 * caller's PanelPlanoContaCentroCusto in the centre and a "Gerar Apropriações" button below it.
 * Pressing the button passes the held ReceberPagarBean and the panel to
 * FinanceiroUtil.gerarApropriacoes and keeps the returned bean in place of the old one. The dialog
 * is sized and gets the button only when a panel is supplied.
 */
package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.bean.financeiro.ReceberPagarBean;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Tela para alteração do plano de contas e centros de custos do título
 */
class TelaPlanoCusto extends AbstractDialogoOKCancelar {

	private PanelPlanoContaCentroCusto panelPlanoTitulos = null;
	/**
	 * Botão para gerar automaticamente as apropriações do título
	 */
	private JButton buttonGerarApropriacoes = new JButton("Gerar Apropriações");
	/**
	 * Title being edited; reassigned by the button listener to whatever gerarApropriacoes returns,
	 * so it can differ from the constructor argument after a click.
	 */
	private ReceberPagarBean bean = null;
	
    /**
     * Construtor da tela
     * @param owner
     * @param recPag
     * @param panelPlanoTitulos
     */
    public TelaPlanoCusto(JFrame owner, ReceberPagarBean recPag, final PanelPlanoContaCentroCusto panelPlanoTitulos) {
        super(owner,"Alterar plano de contas e centros de custo");
        this.setModal(true);
        Dimension d = null;
        this.setResizable(false);
        this.bean = recPag;
        this.panelPlanoTitulos = panelPlanoTitulos;
        this.buttonGerarApropriacoes.setMnemonic('G');
        this.buttonGerarApropriacoes.addActionListener(new ActionListener()
        {
           public void actionPerformed(ActionEvent e) {
        	  // Each click feeds the current bean back in, so repeated clicks chain on the
        	  // previous result; the constant 3 and null are passed through as they stand.
        	  bean = (ReceberPagarBean) FinanceiroUtil.gerarApropriacoes(bean, panelPlanoTitulos, 3, null);
           }
        });
        this.getPanelCentral().setLayout(new BorderLayout());
        // With a null panel the central area stays empty, d stays null and no size is set below.
        if (panelPlanoTitulos != null) {
           this.getPanelCentral().add(this.panelPlanoTitulos, BorderLayout.CENTER);
           d = new Dimension(800,300);
           JPanel painelBotao = new JPanel(new FlowLayout(FlowLayout.LEFT)); //Cria um painel para o botão
           painelBotao.add(this.buttonGerarApropriacoes);
           this.getPanelCentral().add(painelBotao, BorderLayout.SOUTH);
        }
        if (d != null) {
           this.setSize(d);
           this.setPreferredSize(d);
        }
        
        // Centres the dialog on the owner after the size is set, so the centring uses the 800x300
        // size.
        this.setLocationRelativeTo(owner);
    }

    public PanelPlanoContaCentroCusto getPanelTitulo() {
       return this.panelPlanoTitulos;
    }    
}
