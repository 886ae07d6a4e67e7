/*
 * Screen for the Sysmex XS1000i that builds the tabs for not-sent, pending, ready and exception
 * exams on the parent window. The ready tab gains WBC, RBC and PLT columns, fed by the field names
 * that RecordParser stores. The overrides turn automatic sending and cell counting on and send
 * counting off, and they turn off the search for exams with exceptions.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sismexxs1000i;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class SismexXS1000i extends AbstractInterfaceamento {

    public SismexXS1000i(JFrame parent) {
        super(parent);
    }

    @Override  
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override  
    public PanelAbaAbstrata getAbaNaoEnviados() {
        // This tab is built once and cached in examesNaoEnviados.
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    @Override  
    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null) {
            // The new tab is not stored in examesPendentes, so while that field stays null, each
            // call builds another tab; its result button is switched off.
            AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
            aba.setBotaoResultadoDisponivel(false);
            return aba;
        }
        return examesPendentes;
    }

    @Override  
    public PanelAbaAbstrata getAbaProntos() {
        if (examesProntos == null) {
            AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
            // The columns go right after Exame: with Exame at index 4, WBC lands at 5, RBC at 6
            // and PLT at 7. Their keys match the names that parseCampoHemograma returns.
            int index = aba.getColIndice("Exame");
            /* Adiciona as novas colunas*/
            aba.addColVisivel(++index, "WBC", "leucocitos", true);
            aba.addColVisivel(++index, "RBC", "hemacias", true);
            aba.addColVisivel(++index, "PLT", "plaquetas", true);
            
            // Sizing restarts from the column after Exame. Widths 65, 65 and 55 go to WBC, RBC and
            // PLT, and 62 goes to the column after PLT.
            index = aba.getColIndice("Exame");
            ++index;
            
            /* Define o tamanho da coluna*/
            aba.forceColSize(index, 65); ++index;
            aba.forceColSize(index, 65); ++index;
            aba.forceColSize(index, 55); ++index;
            aba.forceColSize(index, 62);

            aba.setBotaoResultadoDisponivel(false);
            return aba;
        }
        return examesProntos;
    }

    @Override  
    public boolean isAutoEnvio() {
        return true;
    }

    @Override  
    public boolean isContadorCelula() {
        return true;
    }

    @Override

    public boolean isContadorEnvio() {
        return false;
    }

    @Override
    public String getName() {
        return "Sysmex XS1000i";
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

}
