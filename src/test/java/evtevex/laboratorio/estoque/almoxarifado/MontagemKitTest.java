/*
 * Checks that two kits drawing gloves from the same origin cell on the MontagemKit screen cannot
 * together consume more than that cell holds. The test seeds 5 gloves (material 9612) in cell 9611
 * and replaces the screen's cell combos with one origin and two destinations. Each kit line is
 * added by setting private fields and firing the OK button's first listener. After each test,
 * BancoLocal.desfazer runs.
 */
package evtevex.laboratorio.estoque.almoxarifado;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.model.bean.cadastro.material.FichaTecnicaBean;
import evtevex.model.bean.estoque.CelulaEstoqueBean;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.util.ModeloGridTable;
import evtevex.util.TTextField;

import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Montagem de kits na filial 1: dois kits que levam luvas da mesma célula de origem não consomem mais luvas do que a
 * célula tem.
 */
class MontagemKitTest {

    @AfterEach
    void desfaz() throws SQLException {
        BancoLocal.desfazer();
    }

    @Test
    void doisKitsDaMesmaOrigemNaoPassamDoSaldo() throws Exception {
        Variaveis.filialPadrao = "1";
        Variaveis.login = "ANA";
        // 5 luvas na célula 9611
        BancoLocal.executar("insert into lanctoestoque (fil_codigo, lce_codigo, cel_codigo, mat_codigo, lce_datahora, lce_tipoorigem, lce_quantidade, lce_tipo, lce_situacao, lce_conciliacao, usr_codigo)"
            + " values (1, 99611, 9611, 9612, now() - interval '1 day', 'M', 5, 'E', 'O', now() - interval '1 day', 'ANA')");
        ParametrosGerais.carregaParametros();

        MontagemKit tela = new MontagemKit();
        JComboBox origem = (JComboBox) campo(tela, "comboCelulaOrigem");
        JComboBox destino = (JComboBox) campo(tela, "comboCelulaDestino");
        // Clearing both combos makes index 0 and index 1 refer only to the test cells.
        origem.removeAllItems();
        destino.removeAllItems();
        origem.addItem(celula(9611, "ALMOXARIFADO"));
        destino.addItem(celula(9612, "COLETA"));
        destino.addItem(celula(9613, "TRIAGEM"));

        // 3 kits de 1 luva para a coleta: cabem nas 5 luvas
        adicionar(tela, 0);
        // mais 3 para a triagem: só restam 2 luvas, e o aviso de falta recusa a linha
        try {
            adicionar(tela, 1);
        } catch (HeadlessException aviso) {
            // o aviso da falta de estoque
        }

        // Only the first kit line may remain in the grid.
        assertEquals(1, ((ModeloGridTable) campo(tela, "modeloKits")).getRowCount());
    }

    /**
     * Each call puts a fresh kit bean into materialAux, asks for 3 kits from origin index 0, and
     * clicks OK with the chosen destination index.
     */
    private static void adicionar(MontagemKit tela, int destino) throws Exception {
        campo(tela, "materialAux", kit());
        ((TTextField) campo(tela, "textQuantidade")).setText("3");
        ((JComboBox) campo(tela, "comboCelulaOrigem")).setSelectedIndex(0);
        ((JComboBox) campo(tela, "comboCelulaDestino")).setSelectedIndex(destino);
        JButton ok = (JButton) campo(tela, "buttonOk");
        ok.getActionListeners()[0].actionPerformed(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "OK"));
    }

    /**
     * A kit material with a technical sheet whose composition is one row: 1.0 of the glove 9612.
     * Neither the kit nor the glove requests lots.
     */
    private static MaterialBean kit() {
        MaterialVO luva = new MaterialVO();
        luva.setCodigo(9612);
        luva.setDescricao("LUVA TESTE");
        luva.setSolicitarLote(false);
        FichaTecnicaBean ficha = new FichaTecnicaBean();
        ficha.setMaterialFilho(luva);
        ficha.setQuantidade(1.0);
        ArrayList<FichaTecnicaBean> composicao = new ArrayList<FichaTecnicaBean>();
        composicao.add(ficha);
        MaterialBean kit = new MaterialBean();
        kit.setCodigo(9611);
        kit.setDescricao("KIT TESTE");
        kit.setFichaTecnica(true);
        kit.setSolicitarLote(false);
        kit.setMateriaisComposicao(composicao);
        return kit;
    }

    /**
     * A test cell that is not the default and does not deduct automatically.
     */
    private static CelulaEstoqueBean celula(int codigo, String descricao) {
        CelulaEstoqueBean celula = new CelulaEstoqueBean();
        celula.setCodigo(codigo);
        celula.setDescricao(descricao);
        celula.setPadrao(false);
        celula.setBaixarAutomatico(false);
        return celula;
    }

    private static Object campo(MontagemKit tela, String nome) throws Exception {
        Field f = MontagemKit.class.getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(tela);
    }

    /**
     * Writes a private screen field by reflection; this overload is the setter counterpart of
     * campo(tela, nome).
     */
    private static void campo(MontagemKit tela, String nome, Object valor) throws Exception {
        Field f = MontagemKit.class.getDeclaredField(nome);
        f.setAccessible(true);
        f.set(tela, valor);
    }
}
