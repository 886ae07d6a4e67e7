package evtevex.laboratorio.interfaceamento.interfaces.variant2;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * ASTM interface for the Variant II. Its tabs are the default panels, plus result columns on the
 * ready tab.
 */
public class Variant2 extends AbstractASTMInterfaceamento {

    public Variant2(JFrame parent) {

        super(parent);
    }

    /**
     * Monta e retorna a aba de exames não enviados.
     * 
     * @return a aba de exames não enviados
     */
    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {

        // Built once and then reused on later calls.
        if (examesNaoEnviados == null) {

            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        }

        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {

        if (examesPendentes == null) {

            examesPendentes = new AbaDefaultPendentes(parent, this);
        }

        ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);

        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {

        // The ready tab is rebuilt on every call. The exams listed in the old tab are kept and put
        // back into the new one; on the first call there are none (null).
        ArrayList exames = null;

        if (examesProntos != null) {

            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }

        examesProntos = new AbaDefaultProntos(parent, this);

        // Columns are inserted in order right after "Exame". Their keys must match the values in
        // RecordParser.fields.
        int index = examesProntos.getColIndice("Exame");
        examesProntos.addColVisivel(++index, "A1a", "variant2_area_A1a", true);
        examesProntos.addColVisivel(++index, "A1b", "variant2_area_A1b", true);
        examesProntos.addColVisivel(++index, "F", "variant2_area_F", true);
        examesProntos.addColVisivel(++index, "P3", "variant2_area_P3", true);
        examesProntos.addColVisivel(++index, "Ao", "variant2_area_Ao", true);
        examesProntos.addColVisivel(++index, "Total", "variant2_area_total", true);
        examesProntos.addColVisivel(++index, "A1C", "variant2_area_A1c", true);

        // The index starts again at "Exame" so the seven widths line up with the seven columns
        // added above. Keep both lists the same length.
        index = examesProntos.getColIndice("Exame");
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);

        ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos) examesProntos).setExames(exames);

        return examesProntos;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {

        // Unlike the other tabs, a new exceptions tab is created on every call.
        return new AbaExcecoes(parent, this);
    }

    /**
     * retorna uma imagem do logo do equipamento
     * 
     * @return imagem do logo do equipamento
     */
    public ImageIcon getLogoEquipamento() {

        return null;
    }

    /**
     * Retornar um descricao do equipamento para ser usado como nome da aba
     * 
     * @return String contendo a descrição do equipamento
     */
    @Override
    public String getName() {

        return "Variant II/ Variant II Turbo";
    }

    /**
     * Informar ao sistema que este produto é capaz de enviar pedidos para o
     * equipamento on-line.
     * 
     * @return true, sim consegue enviar; false, não consegue enviar os pedidos
     */
    @Override
    public boolean isAutoEnvio() {

        return true;
    }

    /**
     * Este campo indica para o sistema que ele deve ou não solicitar ao usuário
     * uma quantidade de envios consecutivos.
     * 
     * @return true, necessita de uma contagem de pedidos enviados para o
     *         equipamento; false, não necessita de contagem
     */
    @Override
    public boolean isContadorEnvio() {

        return false;
    }

    /**
     * Este campo indica para o sistema que ele deve ou não solicitar ao usuário
     * uma quantidade de leituras óticas indicadas na célula de manipulação.
     * 
     * @return true, necessita informar o número de leituras consecutivas de
     *         uma célula óptica; false o equipamento não necessita este campo
     */
    @Override
    public boolean isContadorCelula() {

        return false;
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {

        return false;
    }
}
