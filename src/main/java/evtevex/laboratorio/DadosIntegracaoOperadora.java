/*
 * A label that stands for one operator integration. Construction shows the stopped icon and starts
 * a TimerIntegracaoOperadora built from the integration and its errors. interrompeIntegracao stops
 * that timer.
 */
package evtevex.laboratorio;

import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.TimerIntegracaoOperadora;

import javax.swing.JLabel;

class DadosIntegracaoOperadora extends JLabel {

    private AbstractIntegracaoOperadora integracao = null;
    private TimerIntegracaoOperadora timer = null;

    public DadosIntegracaoOperadora(AbstractIntegracaoOperadora integracao) {
        this.integracao = integracao;
        this.timer = new TimerIntegracaoOperadora(integracao, integracao.getErros());
        this.setIcon(AbstractIntegracaoOperadora.ICONE_PARADO);
        this.repaint();
        // The timer starts inside the constructor, so creating the label already begins the
        // integration cycle.
        this.timer.start();
    }
    
    public void interrompeIntegracao() {
        if (timer != null) {
            timer.parar();
        }
    }
    
    public AbstractIntegracaoOperadora getIntegracaoOperadora() {
        return integracao;
    }
}
