/*
 * A label that stands for one hospital integration. The constructor reads the web service address,
 * login and password from the Registro. It builds a TimerIntegracaoHospital with them and a new
 * error holder, shows the stopped icon and starts the timer. interrompeIntegracao stops it.
 */
package evtevex.laboratorio;

import evtevex.integracaohospitais.sistemas.IntegracaoHospital;
import evtevex.integracaohospitais.util.ErrosIntegracaoHospital;
import evtevex.integracaohospitais.util.TimerIntegracaoHospital;
import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.util.tabela.Registro;

import javax.swing.JLabel;

public class DadosIntegradoraHospital extends JLabel {

    private IntegracaoHospital integracao = null;
    private TimerIntegracaoHospital timer = null;
    /**
     * The field is static, so each new instance replaces the error holder for all instances; only
     * the one made last stays here.
     */
    private static  ErrosIntegracaoHospital errosIntegracaoHospital; 

    public DadosIntegradoraHospital(IntegracaoHospital integracao, Registro registro) {
        this.integracao = integracao;

        // The Registro must supply "webService", "login" and "senha". Its error holder is created
        // inline and also stored in the static field.
        this.timer = new TimerIntegracaoHospital("5", integracao, errosIntegracaoHospital = new ErrosIntegracaoHospital(), 
              registro.getString("webService"),registro.getString("login"), registro.getString("senha"));
        
        this.setIcon(AbstractIntegracaoOperadora.ICONE_PARADO);
        this.repaint();
        this.timer.start();
    }
    
    public void interrompeIntegracao() {
        if (timer != null) {
            timer.parar();
        }
    }
    
    public IntegracaoHospital getIntegracaoOperadora() {
        return integracao;
    }
}
