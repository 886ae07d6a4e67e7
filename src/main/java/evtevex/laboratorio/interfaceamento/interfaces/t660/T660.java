/*
 * Sets up the Coulter T660 interface, supplying its tabs, its logo and its behaviour flags. The
 * ready tab gains quantitative result and repetition columns after "Exame", with fixed widths. The
 * pending tab has its result-available button turned off. The flags switch on automatic sending,
 * send counting and cell counting, and switch off exception search.
 */
package evtevex.laboratorio.interfaceamento.interfaces.t660;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class T660 extends AbstractInterfaceamento {

    /**
     * Set once in the static block and returned by getName.
     */
    private static final String NOME_EQUIPAMENO;

    static {
        NOME_EQUIPAMENO = "Coulter T660";
    }

    public T660(JFrame pai) {
        super(pai);
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
        // Insertion starts one past the current "Exame" index.
        int index = aba.getColIndice("Exame");
        index++;
        // Both columns are passed false as the last argument, where the Sysmex ready tab passes
        // true.
        aba.addColVisivel(index++, "Res.Quanti", "resultado_quantitativo", false);
        aba.addColVisivel(index++, "Rep.Quanti", "repeticao_quantitativo", false);

        // The index is looked up again so that the two 70-pixel widths land on the columns just
        // inserted.
        index = aba.getColIndice("Exame");
        index++;
        aba.forceColSize(index++, 70);
        aba.forceColSize(index++, 70);

        return aba;
    }

    /**
     * The image path is relative to this class's package. A missing file makes getResource return
     * null, and ImageIcon then throws on the null URL. The catch turns that into a message and a
     * null icon.
     */
    public ImageIcon getLogoEquipamento() {
        try {
            return new ImageIcon(T660.class.getResource("imagens/" + "logo_t660.gif"));
        } catch (Exception e) {
            this.novaMensagem("Erro ao carregar logotipo", 1, 5000);
            return null;
        }

    }

    @Override
    public String getName() {
        return NOME_EQUIPAMENO;
    }

    @Override
    public boolean isAutoEnvio() {
        return true;
    }

    @Override
    public boolean isContadorEnvio() {
        // Send counting is on here, unlike the Sysmex socket interface.
        return true;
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
