/*
 * Inserts a support lab (code 901, protocol HPardini) for branch 1, builds the system menu and
 * checks that exactly two menu items belong to that lab, opening the exam importer and then the
 * result importer. The private menu field is read by reflection, and its tree is walked
 * recursively by entradasDoLaboratorio. BancoLocal.desfazer undoes the insert after each test.
 */
package evtevex.laboratorio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.pardini.ImportacaoHPardini;
import evtevex.laboratorio.util.parsers.pardini.ImportacaoResultadoHPardini;
import evtevex.util.menu.ItemMenu;
import evtevex.util.menu.LabExternoConstraints;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * O menu de um laboratório de apoio cadastrado na filial: as entradas "Importar exames" e "Importar resultados" do
 * grupo Lab. Apoio, cada uma abrindo o importador do protocolo do laboratório, como o clique no menu as abre.
 */
class MenuSistemaTest {

    @AfterEach
    void desfazer() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void laboratorioDeApoioCadastradoAbreSeusImportadoresPeloMenu() throws Exception {
        BancoLocal.executar("insert into labexterno (fil_codigo, lae_codigo, lae_descricao, lae_protocolo, lae_inativo, lae_configuracao)"
            + " values (1, 901, 'Apoio Pardini', 'HPardini', false, '')");
        // The lab was inserted for branch 1, so the default branch is set to it before the menu is
        // built.
        Variaveis.filialPadrao = "1";
        MenuSistema menuSistema = new MenuSistema(new JPanel());

        Field f = MenuSistema.class.getDeclaredField("menu");
        f.setAccessible(true);
        List<ItemMenu> apoio = new ArrayList<ItemMenu>();
        entradasDoLaboratorio(((evtevex.util.menu.Menu) f.get(menuSistema)).getItens(), 901, apoio);
        assertEquals(2, apoio.size());
        // getTela returns an array; its element at index 1 is the screen whose class identifies
        // the importer.
        assertEquals(ImportacaoHPardini.class, menuSistema.getTela(apoio.get(0))[1].getClass());
        assertEquals(ImportacaoResultadoHPardini.class, menuSistema.getTela(apoio.get(1))[1].getClass());
    }

    /**
     * Depth-first walk: an item is added when its LabExternoConstraints code matches, then its
     * children are searched, so results follow menu order with each parent before its children.
     */
    private static void entradasDoLaboratorio(ItemMenu[] itens, int laboratorio, List<ItemMenu> entradas) {
        for (ItemMenu i : itens) {
            LabExternoConstraints c = i.getConstraint(LabExternoConstraints.class);
            if (c != null && c.getCodigo() == laboratorio) {
                entradas.add(i);
            }
            entradasDoLaboratorio(i.getItens(), laboratorio, entradas);
        }
    }
}
