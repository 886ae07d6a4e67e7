/*
 * Configures the Coulter GenS screen on top of AbstractInterfaceamento using rack-style tabs.
 * Every tab getter builds a new panel on each call, so column and button settings are applied
 * afresh each time. The ready tab shows WBC, RBC and PLT columns after Exame, with the repeat and
 * result buttons disabled. The flags turn automatic sending and the send counter off and the cell
 * counter on.
 */
package evtevex.laboratorio.interfaceamento.interfaces.gens;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.util.AbaExamesNaoEnviadosRack;
import evtevex.laboratorio.interfaceamento.util.AbaExamesPendentesRack;
import evtevex.laboratorio.interfaceamento.util.AbaExamesProntoRack;
import evtevex.util.ImagemUtils;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class GenS extends AbstractInterfaceamento {
    
    public GenS(JFrame parent) {
        super(parent);
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        // A new rack tab is returned on each call, with null passed as its third argument.
        return new AbaExamesNaoEnviadosRack(parent, this, null);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        return new AbaExamesPendentesRack(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        AbaExamesProntoRack aba = new AbaExamesProntoRack(parent, this);
        
        // Pre-incrementing from the Exame index puts WBC, RBC and PLT directly after it: Exame at
        // 3 gives 4, 5 and 6. The reset index then walks the same slots to fix their widths.
        int index = aba.getColIndice("Exame");
        aba.addColVisivel(++index, "WBC", "leucocitos", true);
        aba.addColVisivel(++index, "RBC", "hemacias", true);
        aba.addColVisivel(++index, "PLT", "plaquetas", true);        
        
        index = aba.getColIndice("Exame");
        aba.forceColSize(++index, 50); //WBC
        aba.forceColSize(++index, 50); //RBC
        aba.forceColSize(++index, 50); //PLT
        
        aba.setBotaoRepeticaoDisponivel(false);
        aba.setBotaoResultadoDisponivel(false);        
        
        return aba;
    }
    
    /**
     * Loaded from the classpath relative to this class. Any failure posts a message and returns
     * null, so callers must cope with a missing logo.
     */
    public ImageIcon getLogoEquipamento() {
        try{
            return ImagemUtils.criaImageIcon("/evtevex/imagens/interfaceamento/logo_gens.gif", this.getClass());
        }catch(Exception ex) {
            this.novaMensagem("Erro ao carregar logotipo", 1, 5000);
            return null;
        }        
    }
    
    @Override
    public String getName() {
        return "Coulter GenS";
    }   
    
    @Override
    public boolean isAutoEnvio() {
        return false;
    }   
    
    @Override
    public boolean isContadorEnvio() {
        return false;
    }

    @Override
    public boolean isContadorCelula() {
        return true;
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }
}
