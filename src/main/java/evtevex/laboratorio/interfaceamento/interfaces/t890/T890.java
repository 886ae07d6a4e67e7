/*
 * Sets up the T890 integration screen by building the exceptions tab and the rack-based tabs for
 * unsent, pending and ready exams, loading the equipment logo and reporting fixed capability
 * flags. Automatic sending and the send counter are off, while the cell counter is on.
 */
package evtevex.laboratorio.interfaceamento.interfaces.t890;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.util.AbaExamesNaoEnviadosRack;
import evtevex.laboratorio.interfaceamento.util.AbaExamesPendentesRack;
import evtevex.laboratorio.interfaceamento.util.AbaExamesProntoRack;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class T890  extends AbstractInterfaceamento {
    
    public T890(JFrame host) {
        super(host);
    }
    
    @Override
    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }
    
    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaExamesNaoEnviadosRack(parent, this, null);
    }
    
    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        // The pending and ready tabs both turn off their result-available button.
        AbaExamesPendentesRack aba = new AbaExamesPendentesRack(parent, this);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        AbaExamesProntoRack aba = new AbaExamesProntoRack(parent, this);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }
    
    public ImageIcon getLogoEquipamento() {
        try {
            // The name is resolved relative to this class's package, so the GIF must sit in an
            // imagens folder next to it.
            return new ImageIcon(T890.class.getResource(new StringBuilder("imagens/").append("logo_t660.gif").toString()));
        } catch (Exception ex) {
            // A missing resource makes getResource return null and the ImageIcon constructor
            // throw, so the user gets a five-second message and no logo.
            novaMensagem("Erro ao carregar logotipo", 1, 5000);
            return null;
        }
    }

    @Override
    public String getName() {
        return "Coulter OpTmize T890";
    }

    public boolean isAutoEnvio() {
        return false;
    }

    public boolean isContadorEnvio() {
        return false;
    }

    public boolean isContadorCelula() {
        return true;
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }
}
