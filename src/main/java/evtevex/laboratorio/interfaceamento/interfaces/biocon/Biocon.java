/*
 * Configures the Biocon equipment interface on top of AbstractInterfaceamento. It supplies the
 * four tab panels: not sent, pending, ready and exceptions. The result button is turned off on the
 * pending and ready tabs, and the repeat button on the ready tab. Its capability flags make
 * results go out automatically, with no send counter, no cell counter and no exception exam
 * search.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biocon;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.ImagemUtils;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Biocon extends AbstractInterfaceamento {
    
    public static final String NOME_PROTOCOLO = "Biocon";
    
    public Biocon(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        // Each call builds a new panel, and the result button is disabled before the panel is
        // returned, so this tab never offers it.
        AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
        aba.setBotaoResultadoDisponivel(false);
        return aba; 
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
        // The index ends on the column just after "Exame", which is then forced to a width of 50.
        int index = aba.getColIndice("Exame"); index = aba.getColIndice("Exame"); index++;
        aba.forceColSize(index, 50);
        aba.setBotaoRepeticaoDisponivel(false);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }
    
    public ImageIcon getLogoEquipamento() {
        // Any exception while loading the image is caught, a message is posted through
        // novaMensagem and null is returned, so callers must cope with a missing logo.
        try {
            return ImagemUtils.criaImageIcon("/evtevex/imagens/interfaceamento/logo_uriscan2.gif", this.getClass());
        } catch(Exception ex) {
            novaMensagem("Erro ao carregar logotipo", 1, 5000);
            return null;
        }
    }

    @Override
    public String getName() {
        return "Biocon";
    }

    @Override
    public boolean isAutoEnvio() {
        // Automatic sending is on, while both counter flags and the exception exam search below
        // are off.
        return true;
    }

    @Override
    public boolean isContadorEnvio() {
        return false;
    }

    @Override
    public boolean isContadorCelula() {
        return false;
    }
    
    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }
    
}
